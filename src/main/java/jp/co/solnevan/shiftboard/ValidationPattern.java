/*
 * Holds regular expressions for account IDs and passwords. Each is anchored with ^ and $ and uses
 * +, so the whole input must match and an empty string never does. The registration pattern also
 * admits printable ASCII symbols and the yen and euro signs.
 */
package jp.co.solnevan.shiftboard;

/** バリデーションのパターン */
public enum ValidationPattern {
  /** アカウントID */
  ACCOUNT_ID("^[a-zA-Z0-9._-]+$"),

  /** パスワード */
  PASSWORD("^[a-zA-Z0-9]+$"),

  /** パスワード_英字のみ */
  PASSWORD_ONLY_ALPHABET("^[a-zA-Z]+$"),

  /** パスワード_数字のみ */
  PASSWORD_ONLY_NUMBER("^[0-9]+$"),

  /** パスワード_登録用パターン */
  PASSWORD_REGISTRATION("^[a-zA-Z0-9 -/:-@\\[-`\\{-~¥€]+$");

  private final String pattern;

  ValidationPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }
}
