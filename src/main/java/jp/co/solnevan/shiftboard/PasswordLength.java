/*
 * Holds one password digit-count constant, six, read through getLength.
 */
package jp.co.solnevan.shiftboard;

/** パスワードの桁数 */
public enum PasswordLength {
  PASSWORD(6);

  private final int length;

  PasswordLength(int length) {
    this.length = length;
  }

  public int getLength() {
    return length;
  }
}
