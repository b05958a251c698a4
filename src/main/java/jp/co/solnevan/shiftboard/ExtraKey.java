/*
 * Maps two intent extra names, item kind and input value, to their string keys.
 */
package jp.co.solnevan.shiftboard;

public enum ExtraKey {
  ITEM_KIND("itemKind"),
  INPUT_VALUE("inputValue");

  private final String key;

  ExtraKey(String value) {
    key = value;
  }

  public String getKey() {
    return key;
  }
}
