/*
 * Gson-mapped shift record with shop name, staff, group and shift ids, base date and two flags as
 * strings, plus the last update time. preUpdtDtLong is a primitive long, so a value absent from
 * the JSON leaves it at 0, not null as with the Long in LinkedShiftDto.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

final public class ConfirmedDayOffDto extends BaseWebServiceResponse {

    /** 所属名称 */
    @SerializedName("shopNm")
    public String shopNm;
    /** スタッフID */
    @SerializedName("staffId")
    public String staffId;
    /** 所属ID */
    @SerializedName("groupId")
    public String groupId;
    /** 基準日付 */
    @SerializedName("baseDateYmd")
    public String baseDateYmd;
    /** シフトID（スケジュールID） */
    @SerializedName("sftId")
    public String sftId;
    /** 連携解除フラグ */
    @SerializedName("linkCancelledFlg")
    public String linkCancelledFlg;
    /** コピーフラグ */
    @SerializedName("copiedFlg")
    public String copiedFlg;
    /** シフトの最終更新日時 */
    @SerializedName("preUpdtDtLong")
    public long preUpdtDtLong;
}
