/*
 * Holds one public static string flag, initially "frozen", that any class may reassign.
 */
package jp.co.solnevan.shiftboard;

public class StateFlags {

  public static String value = "frozen";
}
