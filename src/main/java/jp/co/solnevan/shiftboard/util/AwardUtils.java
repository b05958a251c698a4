/*
 * Static helpers for the award part of a schedule cell; no fields are kept between calls. Three
 * pickers scan the day, month and other award lists. Each keeps only kinds in a fixed range (1–5,
 * 20–24, 31–38) and returns the smallest one, or for other awards the award that holds it.
 * hasAwardOrComment runs all three pickers and a comment check to decide whether a record has
 * anything to show. getAwardStyle maps an other award, a text amount and a comment to a cell style
 * from 0 to 3. The label builders fit award strings into a column count, and the applyMsgNNIcons
 * methods fill a strip of three ImageViews with drawables.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.schedule.AwardParamDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardDayModDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardMonModDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleAwardOtherDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordWsDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.SpecifyCmntDto;

/**
 * アワード関連の共通util
 */
public class AwardUtils {

    /**
     * 月アワードの最小種別番号取得
     * @param awardList 月アワードリスト
     * @return 最小アワード種別
     */
    public static int minMonAwardKind(List<ScheduleAwardMonModDto> awardList) {

        // Collects only the month kinds 20 to 24. For example, awardKind values "24", "7" and "21"
        // leave [24, 21], which sorts to [21, 24], so 21 is returned. A non-numeric awardKind
        // makes parseInt throw NumberFormatException, and nothing here catches it.
        List<Integer> kindList = new ArrayList<Integer>();

        for (ScheduleAwardMonModDto award : awardList) {
            int kind = Integer.parseInt(award.awardKind);
            switch (kind) {
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    kindList.add(kind);
                    break;

                default:
                    // 対象外の種別は追加しない
                    break;
            }
        }

        // 0 lies outside 20–24, so callers such as hasAwardOrComment read it as "no month award".
        if (kindList.size() == 0) {
            // 対象が無ければアワード無しを返す
            return 0;
        }

        // If sorting throws ConcurrentModificationException, the exception is reported to
        // Crashlytics and the method carries on. In that case the first collected kind is
        // returned, which is not necessarily the smallest.
        try {
            // 種別の昇順でソート
            Collections.sort(kindList);
        } catch (ConcurrentModificationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // 先頭を返す
        return kindList.get(0);
    }

    /**
     * 日アワードの最小種別番号取得
     * @param awardList 日アワードリスト
     * @return 最小アワード種別
     */
    public static int minDayAwardKind(List<ScheduleAwardDayModDto> awardList) {

        // Same scan as minMonAwardKind but for the day kinds 1 to 5. For example, "3", "9" and "1"
        // give [3, 1], and 1 is returned.
        List<Integer> kindList = new ArrayList<Integer>();

        for (ScheduleAwardDayModDto award : awardList) {
            int kind = Integer.parseInt(award.awardKind);
            switch (kind) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    kindList.add(kind);
                    break;

                default:
                    // 対象外の種別は追加しない
                    break;
            }
        }

        // 0 is not one of the day kinds 1–5, so hasAwardOrComment can compare against it to mean
        // "none".
        if (kindList.size() == 0) {
            // 対象が無ければアワード無しを返す
            return 0;
        }

        // 種別の昇順でソート
        try {
            Collections.sort(kindList);
        } catch (ConcurrentModificationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // 先頭を返す
        return kindList.get(0);
    }

    /**
     * 画面幅の半分に入る文字数(11sp換算)を取得
     * @param activity アクティビティ
     * @return 文字数
     */
    public static int getHalfScreenColumnSize(Activity activity) {
        // getSize gives the display width in pixels. One character is taken as 11sp scaled by
        // scaledDensity, so the user's font scale changes the count. For example, 1080 px at
        // scaledDensity 3.0 gives charWidth 33; then 540 / 33 = 16.36, and adding 0.5 before the
        // cast gives 16.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float charWidth = activity.getResources().getDisplayMetrics().scaledDensity * 11.0F;
        return (int) (size.x / 2.0F / charWidth + 0.5F);
    }

    /**
     * セルの種別を取得
     * @param memoSize 文言量
     * @param comment 特記
     * @param award その他アワード
     * @return セル種別(0〜3)
     */
    public static int getAwardStyle(int memoSize, String comment, ScheduleAwardOtherDto award) {

        // With an other award, the style depends on its kind, its "04" parameter and memoSize.
        // Without one, it depends only on memoSize and whether comment is non-null; an empty
        // comment string still counts.
        if ((award != null) && (award.awardKind != null)) {

            // その他アワードがある場合

            // 種別コード"04"のパラメータ値
            int kind04Value = 0;
            // If several parameters have kindCd "04", the last one's text wins. Its text must
            // parse as an int, or NumberFormatException is thrown.
            for (AwardParamDto param : award.awardParam) {
                if (param.kindCd.equals("04")) {
                    kind04Value = Integer.parseInt(param.text);
                }
            }

            int kind = Integer.parseInt(award.awardKind);

            // Kinds 31–33 give 3 regardless of memoSize and comment. Kind 34 does the same only
            // when its "04" parameter is 1.
            if ((31 == kind) ||
                (32 == kind) ||
                (33 == kind) ||
                (kind04Value == 1 && 34 == kind)) {

                return 3;

            } else {

                // 文言量
                if (memoSize != 0) {

                    // Here any nonzero memoSize gives 1, with no upper limit, unlike the branch
                    // without an other award.
                    return 1;

                } else if (34 == kind) {

                    // Kind 34 whose "04" value is not 1 still gives 3 when there is no text.
                    return 3;

                } else if (comment != null) {

                    // For example, kind 35 with memoSize 0 and a comment gives 2. The same award
                    // with no comment falls through to the 35–38 check and gives 3.
                    return 2;

                } else {

                    if ((35 == kind) ||
                        (36 == kind) ||
                        (37 == kind) ||
                        (38 == kind)) {

                        return 3;

                    } else {

                        // A kind outside 31–38, with no text and no comment, gives 0.
                        return 0;
                    }
                }
            }
        } else {

            // その他アワードが無い場合

            if (memoSize != 0 && memoSize < 6) {

                // Without an other award, only memoSize values below 6, including negative ones,
                // give 1. For example, 3 gives 1, while 8 falls through to the comment check.
                return 1;
            } else if (comment != null) {

                return 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * その他アワードの最小種別のアワード取得
     * @param awardList その他アワードリスト
     * @return 最小種別のアワード
     */
    public static ScheduleAwardOtherDto getFirstOtherAward(List<ScheduleAwardOtherDto> awardList) {

        // Keeps the award objects themselves, not their kinds, for kinds that parse to 31–38.
        List<ScheduleAwardOtherDto> kindList = new ArrayList<ScheduleAwardOtherDto>();

        for (ScheduleAwardOtherDto award : awardList) {
            int value = Integer.parseInt(award.awardKind);
            switch (value) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                    kindList.add(award);
                    break;

                default:
                    // 対象外の種別は追加しない
                    break;
            }
        }

        // The result is an award object, so "none" is null rather than 0; hasAwardOrComment tests
        // for null.
        if (kindList.size() == 0) {
            // 対象が無ければアワード無しを返す
            return null;
        }

        try {
            // 種別の昇順でソート
            Collections.sort(kindList,new Comparator<ScheduleAwardOtherDto>() {
                @Override
                public int compare(final ScheduleAwardOtherDto object1, final ScheduleAwardOtherDto object2) {
                    // Orders by the awardKind strings, not their parsed values. For two-digit
                    // codes such as "31" and "35" the string order equals the numeric order, so
                    // element 0 holds the smallest kind.
                    return object1.awardKind.compareTo(object2.awardKind);
                }
            });
        } catch (ConcurrentModificationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // 先頭を返す
        return kindList.get(0);
    }

    /**
     * 表示文字列組み立て
     * @param dayAward 日付アワード
     * @param monAward 月次アワード
     * @param columnSize 表示可能な文字数
     * @return 表示文字列
     */
    public static String buildLabel(String dayAward, String monAward, int columnSize) {

        // With otherText empty, the label is dayAward + monAward when both fit. Otherwise it drops
        // to the month-only branch: day "AB", mon "CDE" and columnSize 4 give " DE ".
        return buildTruncatedLabel(dayAward, monAward, "", columnSize);
    }

    /**
     * 表示可能な文字数に合わせた表示文字列組み立て
     * @param dayAward 日付アワード
     * @param monAward 月次アワード
     * @param otherText その他の文字列
     * @param columnSize 表示可能な文字数
     * @return 表示文字列
     */
    public static String buildTruncatedLabel(String dayAward, String monAward, String otherText, int columnSize) {

        // Example of the second branch: day "AB", mon "CD", other "xyz", columnSize 5. All 7
        // characters do not fit but the 4 award characters do, so the label is "ABCD<br>yz".
        String label;

        // Any null part yields a null label instead of an exception.
        if (dayAward == null || monAward == null || otherText == null) {
            label = null;
        } else if (columnSize >= (dayAward.length() + monAward.length() + otherText.length())) {
            // 全て入る場合

            label = dayAward + monAward + otherText;

        } else if (columnSize >= (dayAward.length() + monAward.length())) {
            // アワード部分は入るが、その他の文字列は入り切らない場合
            // 改行してその他の文字列の先頭1文字を除いたもの

            label = dayAward + monAward + "<br>" + otherText.substring(1);

        } else if (columnSize >= (monAward.length() + otherText.length())) {
            // 月次アワードとその他の文字列が入る場合

            String temp = monAward + otherText;

            // Leaves out the day award, drops the first character of monAward + otherText and pads
            // one space on each side. For example, "CD" + "xy" becomes " Dxy ".
            label = " " + temp.substring(1,temp.length()) + " ";

        } else {
            // いずれも入り切らない場合

            String temp = monAward + otherText;

            label = " " + temp.substring(1,temp.length()) + " ";

        }

        return label;
    }

    /**
     * 日時表示フォーマット
     * @param time 日時
     * @return フォーマット済み日時
     */
    public static String formatTime(final String time) {
        // Parses the string with DateUtils, then formats it with DateUtils.formatMonthDay; the
        // output pattern is defined in DateUtils.
        Date value = DateUtils.parseDateTime(time);
        return DateUtils.formatMonthDay(value);
    }

    /**
     * 日時範囲表示フォーマット
     * @param startTime 開始日時
     * @param endTime 終了日時
     * @return フォーマット済み日時範囲
     */
    public static String formatTimeRange(final String startTime, final String endTime) {
        Date startDate = DateUtils.parseDateTime(startTime);
        Date endDate = DateUtils.parseDateTime(endTime);
        // Only the start goes through the Japanese date formatter. The end goes through the
        // hour-minute formatter, so its date part is not shown.
        return DateUtils.formatDateJapanese(startDate)
                + "\uff5e" // 全角チルダ
                + DateUtils.formatHourMinute(endDate);
    }

    /**
     * 分を時間に変換
     * @param timeStr 分
     * @return 時間
     */
    public static String minutesToHours(String timeStr) {
        int time = Integer.parseInt(timeStr);
        // Integer division truncates toward zero: "135" gives "2", "59" gives "0" and "-90" gives
        // "-1". A non-numeric string throws NumberFormatException.
        int result = time / 60; // 切り捨て
        return Integer.toString(result);
    }

    /**
     * <br>の位置を取得
     * @param text 本文
     * @return <br>までの文字列indexの終端（見つからない場合、本文の文字数）
     */
    public static int findLineEnd(String text) {
        int result;

        // For example, "ab<br>cd" gives 2 and "abc" gives 3, so text.substring(0, result) is the
        // text before the first <br>.
        result = text.indexOf("<br>");

        if (result == -1) {
            result = text.length();
        }
        return result;
    }

    /**
     * 特記リストの最初のコメントHTML文字列生成
     * @param commentList 特記リスト
     * @return 最初のコメントHTML文字列
     */
    public static String buildFirstCommentHtml(List<SpecifyCmntDto> commentList) {
        // Sorts the caller's list in place by ordr, so its new order remains after the call. An
        // empty list makes get(0) throw IndexOutOfBoundsException.
        try {
            // 表示順にソート
            Collections.sort(commentList, new Comparator<SpecifyCmntDto>() {
                @Override
                public int compare(final SpecifyCmntDto object1, final SpecifyCmntDto object2) {
                    return object1.ordr.compareTo(object2.ordr);
                }
            });
        } catch (ConcurrentModificationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // For example, cmnt "A\nB" becomes "<b>A<br>B</b>".
        String comment = commentList.get(0).cmnt;

        // HTML生成
        comment = "<b>" +
            comment.replaceAll("\n", "<br>") + // 改行コードは<br>に置き換える
            "</b>";

        return comment;
    }

    /**
     * 文字列を一文字ずつ分解し、逆順にして返す
     * @param s 対象文字列（nullの場合は"0"）
     * @return 文字列リスト
     * <pre>
     * splitCharsReversed("12345") ⇒ ["5", "4", "3", "2", "1"]
     * </pre>
     */
    public static List<String> splitCharsReversed(String s) {
        if (s == null) {
            s = "0";
        }
        // remove("") drops the first empty entry split("") returns, if there is one. For s = ""
        // this leaves an empty list, and null input yields ["0"]. The reversed list is a new
        // ArrayList that the caller may change.
        String[] charArray = s.split("");
        // 空文字が含まれる場合は削除する
        List<String> charList = new ArrayList<String>(Arrays.asList(charArray));
        charList.remove("");
        Collections.reverse(charList);
        return charList;
    }

    /**
     * スケジュール情報にアワードやコメントがあるかどうか
     * @param record スケジュール情報
     * @return true:アワードかコメントがある, false:ない
     */
    public static boolean hasAwardOrComment(ScheduleRecordWsDto record) {
        // 日ごとのアワードがあるかどうか
        List<ScheduleAwardDayModDto> scheduleAwardDayMod = record.scheduleAwardDayMod;
        // The checks run in the order day awards, comment, other awards, month awards, and return
        // at the first hit. Null lists are skipped because a pick over null would throw
        // NullPointerException in its for-each loop.
        if (scheduleAwardDayMod != null && AwardUtils.minDayAwardKind(scheduleAwardDayMod) != 0) {
            return true;
        }

        // 特記事項があるかどうか
        if (record.specifyCmnt != null) {
            // Any non-null specifyCmnt counts, whatever it contains.
            return true;
        }

        // その他アワードがあるかどうか
        List<ScheduleAwardOtherDto> scheduleAwardOther = record.scheduleAwardOther;
        if (scheduleAwardOther != null && AwardUtils.getFirstOtherAward(scheduleAwardOther) != null) {
            return true;
        }

        // 月ごとのアワードがあるかどうか
        List<ScheduleAwardMonModDto> scheduleAwardMonMod = record.scheduleAwardMonMod;
        if (scheduleAwardMonMod != null && AwardUtils.minMonAwardKind(scheduleAwardMonMod) != 0) {
            return true;
        }

        return false;
    }

    /**
     * msg_11系のアイコン配置
     * @param level 文言量（1の場合は[2]を非表示）
     * @param kind 1:long, それ以外:short
     * @param imageViews アワードアイコン 3個分
     */
    public static void applyMsg11Icons(int level, int kind, ImageView[] imageViews) {

        // kind 1 selects the long drawables and any other value the short ones. Level 1 uses the
        // "1" variants for views 0 and 1 and hides view 2 with GONE. Other levels keep view 2's
        // drawable and pass the level to setImageLevel, which picks the item of a level-list
        // drawable. The array needs at least three views or indexing throws.
        if (kind == 1) {

            // long
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_11_1long1);
                imageViews[1].setImageResource(R.drawable.msg_11_1long2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_11_long1);
                imageViews[1].setImageResource(R.drawable.msg_11_long2);
                imageViews[2].setImageLevel(level);
            }
        } else {

            // short
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_11_1short1);
                imageViews[1].setImageResource(R.drawable.msg_11_1short2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_11_short1);
                imageViews[1].setImageResource(R.drawable.msg_11_short2);
                imageViews[2].setImageLevel(level);
            }
        }
    }

    /**
     * msg_10系のアイコン配置
     * @param level 文言量（1の場合は[2]を非表示）
     * @param kind 1:long, それ以外:short
     * @param imageViews アワードアイコン 3個分
     */
    public static void applyMsg10Icons(int level, int kind, ImageView[] imageViews) {

        // Same scheme as applyMsg11Icons, using the msg_10 drawables.
        if (kind == 1) {

            // long
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_10_long1);
                imageViews[1].setImageResource(R.drawable.msg_10_1long2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_10_long1);
                imageViews[1].setImageResource(R.drawable.msg_10_long2);
                imageViews[2].setImageLevel(level);
            }
        } else {
            // short
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_10_1short1);
                imageViews[1].setImageResource(R.drawable.msg_10_1short2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_10_short1);
                imageViews[1].setImageResource(R.drawable.msg_10_short2);
                imageViews[2].setImageLevel(level);
            }
        }
    }

    /**
     * msg_13系のアイコン配置
     * @param level 文言量（1の場合は[2]を非表示）
     * @param kind 1:long, それ以外:short
     * @param imageViews アワードアイコン 3個分
     */
    public static void applyMsg13Icons(int level, int kind, ImageView[] imageViews) {

        // Same scheme as applyMsg11Icons, using the msg_13 drawables.
        if (kind == 1) {

            // long
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_13_1long1);
                imageViews[1].setImageResource(R.drawable.msg_13_1long2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_13_long1);
                imageViews[1].setImageResource(R.drawable.msg_13_long2);
                imageViews[2].setImageLevel(level);
            }
        } else {

            // short
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_13_1short1);
                imageViews[1].setImageResource(R.drawable.msg_13_1short2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_13_short1);
                imageViews[1].setImageResource(R.drawable.msg_13_short2);
                imageViews[2].setImageLevel(level);
            }
        }
    }

    /**
     * msg_12系のアイコン配置
     * @param level 文言量（1の場合は[2]を非表示）
     * @param kind 1:long, それ以外:short
     * @param imageViews アワードアイコン 3個分
     */
    public static void applyMsg12Icons(int level, int kind, ImageView[] imageViews) {

        // Same scheme as applyMsg11Icons, using the msg_12 drawables.
        if (kind == 1) {

            // long
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_12_1long1);
                imageViews[1].setImageResource(R.drawable.msg_12_1long2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_12_long1);
                imageViews[1].setImageResource(R.drawable.msg_12_long2);
                imageViews[2].setImageLevel(level);
            }
        } else {
            // short
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_12_1short1);
                imageViews[1].setImageResource(R.drawable.msg_12_1short2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_12_short1);
                imageViews[1].setImageResource(R.drawable.msg_12_short2);
                imageViews[2].setImageLevel(level);
            }
        }
    }

    /**
     * msg_15系のアイコン配置
     * @param level 文言量（1の場合は[2]を非表示）
     * @param kind 1:long, それ以外:short
     * @param imageViews アワードアイコン 3個分
     */
    public static void applyMsg15Icons(int level, int kind, ImageView[] imageViews) {

        // Same scheme as applyMsg11Icons, using the msg_15 drawables.
        if (kind == 1) {

            // long
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_15_1long1);
                imageViews[1].setImageResource(R.drawable.msg_15_1long2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_15_long1);
                imageViews[1].setImageResource(R.drawable.msg_15_long2);
                imageViews[2].setImageLevel(level);
            }
        } else {

            // short
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_15_1short1);
                imageViews[1].setImageResource(R.drawable.msg_15_1short2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_15_short1);
                imageViews[1].setImageResource(R.drawable.msg_15_short2);
                imageViews[2].setImageLevel(level);
            }
        }
    }

    /**
     * msg_14系のアイコン配置
     * @param level 文言量（1の場合は[2]を非表示）
     * @param kind 1:long, それ以外:short
     * @param imageViews アワードアイコン 3個分
     */
    public static void applyMsg14Icons(int level, int kind, ImageView[] imageViews) {

        // Same scheme as applyMsg11Icons, using the msg_14 drawables.
        if (kind == 1) {

            // long
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_14_1long1);
                imageViews[1].setImageResource(R.drawable.msg_14_1long2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_14_long1);
                imageViews[1].setImageResource(R.drawable.msg_14_long2);
                imageViews[2].setImageLevel(level);
            }
        } else {

            // short
            if (level == 1) {

                imageViews[0].setImageResource(R.drawable.msg_14_1short1);
                imageViews[1].setImageResource(R.drawable.msg_14_1short2);
                imageViews[2].setVisibility(View.GONE);
            } else {

                imageViews[0].setImageResource(R.drawable.msg_14_short1);
                imageViews[1].setImageResource(R.drawable.msg_14_short2);
                imageViews[2].setImageLevel(level);
            }
        }
    }
}
