/*
 * Maps the two ends of a range to the keys "from" and "to".
 */
package jp.co.solnevan.shiftboard;

/** 範囲指定 */
public enum RangeBound {
  FROM("from"),
  TO("to");

  private final String key;

  RangeBound(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
