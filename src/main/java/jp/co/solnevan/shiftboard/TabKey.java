/*
 * Maps the "other" tab and mail login to their string keys.
 */
package jp.co.solnevan.shiftboard;

public enum TabKey {
  TAB_OTHER("tabOther"),
  MAIL_LOGIN("mailLogin");

  private final String key;

  TabKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
