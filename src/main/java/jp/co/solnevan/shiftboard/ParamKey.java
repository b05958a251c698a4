/*
 * Holds the parameter key string for the password field.
 */
package jp.co.solnevan.shiftboard;

public enum ParamKey {
  PASSWORD("password");

  private final String key;

  ParamKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
