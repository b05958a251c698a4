package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * スケジュール交代入力-トークで交代登録時のメンバーリスト
 */
public class StaffListDto {
    // メンバーID
    @SerializedName("staffId")
    public String staffId;

    // 名前
    @SerializedName("lastName")
    public String lastName;

    // 名前
    @SerializedName("firstName")
    public String firstName;

    // ニックネーム
    @SerializedName("nickname")
    public String nickname;

    // 画像
    @SerializedName("image")
    public String image;

}
