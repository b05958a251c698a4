package jp.co.solnevan.shiftboard.activity.stafflist.adapter;

/**
 * One row of the staff list: a member of the group that a shift change can be asked of.
 */
public class StaffItem {
    /** スタッフID */
    public String staffId;
    /** 名 */
    public String firstName;
    /** 姓 */
    public String lastName;
    /** 表示名（姓 名） */
    public String displayName;
    /** ニックネーム */
    public String nickname;
    /** アイコン画像のURL */
    public String image;
}
