/*
 * Holds one public static string flag, initially "1", that any class may reassign.
 */
package jp.co.solnevan.shiftboard;

public class DisplayFlags {

  public static String value = "1";
}
