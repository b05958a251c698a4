/*
 * Lists seventeen year labels, 2017 through 2033, each a year number followed by the Japanese
 * character for year.
 */
package jp.co.solnevan.shiftboard;

/** 年テキスト */
public final class YearLabels {
  public static final String[] years =
      new String[] {
        "2017年", "2018年", "2019年", "2020年", "2021年", "2022年", "2023年", "2024年", "2025年", "2026年",
        "2027年", "2028年", "2029年", "2030年", "2031年", "2032年", "2033年"
      };
}
