/*
 * Gives the maximum number of characters for the account ID, password and phone number inputs: 50,
 * 12 and 13.
 */
package jp.co.solnevan.shiftboard;

/** Inputエディットボックスの最大入力文字数 */
public enum InputMaxLength {

  /** アカウントID */
  ACCOUNT_ID(50),

  /** パスワード */
  PASSWORD(12),

  /** 電話番号 */
  TEL_NUMBER(13);

  private final int maxLength;

  private InputMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public int getMaxLength() {
    return maxLength;
  }
}
