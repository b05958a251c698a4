/*
 * Holds one group as shown in a selection list. Its id, names, business code and salary come from
 * a GroupDto, and its display flags and titles are set afterwards. It is Parcelable so it can be
 * passed between screens, with writeToParcel and the Parcel constructor handling the fifteen
 * fields in the same order.
 */
package jp.co.solnevan.shiftboard.dto.group;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.util.AppUtils;

/**
 * グループ選択情報クラス
 */
public class GroupSelectionDto implements Parcelable {

    /**
     * 選択区分
     */
    public int selectionType;

    // GroupDto 拡張
    /**
     * グループId
     */
    public String groupId;

    /**
     * グループ名称
     */
    public String groupName;

    /**
     * 事業所名称
     */
    public String shopName;

    /**
     * 業務形態コード
     */
    public String businessCode;

    /**
     * 選択フラグ
     */
    public boolean selected;

    /**
     * グループ名称表示フラグ
     */
    public boolean showName = true;

    /**
     * グループコード表示フラグ
     */
    public boolean showCode = true;

    /**
     * グループ展開フラグ
     */
    public boolean expanded;

    /**
     * グループチェックフラグ
     */
    public boolean checkable;

    /**
     * タイトル
     */
    public String title;

    /**
     * サブタイトル
     */
    public String subtitle;

    /**
     * 複数選択フラグ
     */
    public boolean multiSelect;

    /**
     * 非表示フラグ
     */
    public boolean hidden;

    /**
     * 給与
     */
    public String salary;

    /**
     * item must not be null, since its fields are read directly. Only the group id, names,
     * business code and salary are copied. selectionType stays 0, title and subtitle stay null,
     * showName and showCode keep their default of true, and the remaining flags stay false until
     * the caller sets them.
     */
    public GroupSelectionDto(GroupDto item, boolean selected) {
        this.groupId = item.groupId;
        this.groupName = item.groupNm;
        this.shopName = item.shopNm;
        this.businessCode = item.bizcndCd;
        this.selected = selected;
        this.salary = item.salary;
    }

    /**
     * パーセル変換用
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * パーセル変換用
     * @param dest Parcel
     * @param flags 書き込みフラグ
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is selectionType, four group strings, five flags, title, subtitle, two flags,
        // then salary. The Parcel constructor reads in exactly this order, so a change on one side
        // must be made on the other.
        dest.writeInt(this.selectionType);
        // The strings may be null, since writeString and readString carry null through.
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.shopName);
        dest.writeString(this.businessCode);
        AppUtils.writeBoolean(dest, this.selected);
        AppUtils.writeBoolean(dest, this.showName);
        AppUtils.writeBoolean(dest, this.showCode);
        AppUtils.writeBoolean(dest, this.expanded);
        AppUtils.writeBoolean(dest, this.checkable);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        AppUtils.writeBoolean(dest, this.multiSelect);
        AppUtils.writeBoolean(dest, this.hidden);
        dest.writeString(this.salary);
    }

    protected GroupSelectionDto(Parcel in) {
        // Each read must line up with the matching write in writeToParcel. A skipped or reordered
        // read shifts every later value into the wrong field.
        this.selectionType = in.readInt();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.shopName = in.readString();
        this.businessCode = in.readString();
        this.selected = AppUtils.readBoolean(in);
        // The stored values replace the default of true for showName and showCode, so an
        // unparcelled group keeps the visibility it had when written.
        this.showName = AppUtils.readBoolean(in);
        this.showCode = AppUtils.readBoolean(in);
        this.expanded = AppUtils.readBoolean(in);
        this.checkable = AppUtils.readBoolean(in);
        this.title = in.readString();
        this.subtitle = in.readString();
        this.multiSelect = AppUtils.readBoolean(in);
        this.hidden = AppUtils.readBoolean(in);
        // salary is the last value written, so it is read last.
        this.salary = in.readString();
    }

    /**
     * インスタンス生成用Creator
     */
    public static final Creator<GroupSelectionDto> CREATOR = new Creator<GroupSelectionDto>() {
        @Override
        public GroupSelectionDto createFromParcel(Parcel source) {
            return new GroupSelectionDto(source);
        }

        @Override
        public GroupSelectionDto[] newArray(int size) {
            return new GroupSelectionDto[size];
        }
    };
}
