/*
 * One entry of a notification tab list, read by Gson. It says which cassette and notice kind the
 * entry is, its read state, group and shop, display string and creation times, plus the user
 * involved, a link and an image. The nested CASSETTE_KIND class holds the string codes defined for
 * cassetteKind.
 */
package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

public class NoticeTabInfoEntryWsDto {
    /**
     * number has no SerializedName, so its JSON key, if any, follows the field naming policy of
     * the Gson instance. Callers may also set it themselves after parsing.
     */
    public int number;

    @SerializedName("cassetteId")
    public String cassetteId;
    /**
     * Read state arrives as a string in readF rather than a boolean, so checks must compare
     * strings.
     */
    @SerializedName("readF")
    public String readF;
    /**
     * noticeKind is an int while cassetteKind is a string code. The two are separate fields, and
     * the CASSETTE_KIND constants apply only to cassetteKind.
     */
    @SerializedName("noticeKind")
    public int noticeKind;
    @SerializedName("cassetteKind")
    public String cassetteKind;
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("dispStr")
    public String dispStr;

    /**
     * All three date fields are strings and none is parsed here, so any ordering or date
     * arithmetic needs parsing by the caller.
     */
    @SerializedName("crtDt")
    public String crtDt;
    @SerializedName("crtDtIso")
    public String crtDtIso;
    @SerializedName("preUpdtDtLong")
    public String preUpdtDtLong;
    /**
     * The group, shop and user of the entry come as separate strings, with first and last names
     * split rather than joined into one name.
     */
    @SerializedName("groupNm")
    public String groupNm;
    @SerializedName("shopNm")
    public String shopNm;
    @SerializedName("sftUserId")
    public String sftUserId;
    @SerializedName("firstNm")
    public String firstNm;
    @SerializedName("lastNm")
    public String lastNm;
    @SerializedName("url")
    public String url;
    /**
     * url and userImg are kept as plain strings, and nothing here checks or resolves them.
     */
    @SerializedName("userImg")
    public String userImg;

    /**********************************************************
     * NOTIFICATION KIND
     **********************************************************/
    public final static class CASSETTE_KIND {
        /**
         * シフト交代申請
         */
        public final static String SHIFT_SWITCH_REQUEST = "00_000";
        /**
         * シフト交代コメント
         */
        public final static String SHIFT_SWITCH_COMMENT = "00_101";
        /**
         * シフト交代完了
         */
        public final static String SHIFT_SWITCH_COMPLETED = "00_102";
        /**
         * コミュニケーションお知らせに投稿をしました
         */
        public final static String COMMUNICATION_POST_IMPORTANCE = "01_010";
        /**
         * コミュニケーションお知らせに修正をお願いしました
         */
        public final static String COMMUNICATION_MOD_IMPORTANCE = "01_011";
        /**
         * コミュニケーションお知らせにOKをしました
         */
        public final static String COMMUNICATION_OK = "01_100";
        /**
         * コミュニケーションお知らせにコメントをしました
         */
        public final static String COMMUNICATION_COMMENT = "01_101";
        /**
         * コミュニケーションお知らせにOKをしました。返信を求めています
         */
        public final static String COMMUNICATION_OK_IMPORTANCE = "01_110";
        /**
         * コミュニケーションお知らせにコメントをしました。返信を求めています
         */
        public final static String COMMUNICATION_COMMENT_IMPORTANCE = "01_111";
        /**
         * シフトログ通知
         */
        public final static String SCHEDULE_SHIFT_LOG = "04_001";
        /**
         * シフトコメント
         */
        public final static String SCHEDULE_SHIFT_COMMENT = "04_000";
        /**
         * シフトコメント（過去データ）
         */
        public final static String SCHEDULE_SHIFT_COMMENT_PAST = "04_002";
        /**
         * 連携シフトログ通知
         */
        public final static String LINKED_SHIFT_LOG = "04_003";
        /**
         * 申請者からのメッセージ
         */
        public final static String NOTICE_APPLICANT = "03_001";
        /**
         * 申請完了
         */
        public final static String NOTICE_APPLICANT_COMPLETED = "03_002";
        /**
         * グループ招待OK
         */
        public final static String NOTIFICATION_GROUP_INVITE_OK = "03_003";
        /**
         * 人件費再計算通知
         */
        public final static String SALARY_RECALCULATION = "03_009";
        /**
         * グループ招待通知
         */
        public final static String NOTICE_GROUP_INVITE = "03_006";
        /**
         * キャンペーン
         */
        public final static String CAMPAIGN = "10_000";
        /**
         * アカウント連携解除
         */
        public final static String ACCOUNT_UNLINK = "20_000";
        /**
         * アカウント連携解除(再登録)
         */
        public final static String ACCOUNT_RELEASE = "20_001";
        /**
         * 店舗コピー完了
         */
        public final static String STORE_COPY_COMPLETE = "20_002";
        /**
         * Admin通知
         */
        public final static String SDS_NOTICE = "21_000";
    }
}
