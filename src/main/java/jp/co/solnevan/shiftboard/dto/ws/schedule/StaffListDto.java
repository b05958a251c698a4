package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

/**
 * スケジュール交代入力-トークで交代登録時のメンバーリスト
 */
public class StaffListDto {
    // メンバーID
    @b_2("staffId")
    public String staffId;

    // 名前
    @b_2("lastName")
    public String lastName;

    // 名前
    @b_2("firstName")
    public String firstName;

    // ニックネーム
    @b_2("nickname")
    public String nickname;

    // 画像
    @b_2("image")
    public String image;

}
