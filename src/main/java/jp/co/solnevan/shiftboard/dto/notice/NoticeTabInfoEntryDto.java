/*
 * Turns web-service notice-tab entries into parcelable list items. fromWsDtos walks the service
 * list and looks up each entry's cassetteKind in a fixed table to get kindIndex. It flags the
 * entry special when the kind is in a smaller table, and copies the remaining fields under renamed
 * names. Read state comes from a "1" flag. The Parcel constructor and writeToParcel must keep the
 * same field order, and isSameEntry matches entries by cassette id and previous update stamp.
 */
package jp.co.solnevan.shiftboard.dto.notice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabInfoEntryWsDto;
import jp.co.solnevan.shiftboard.util.AppUtils;

public class NoticeTabInfoEntryDto implements Parcelable {

    /**
     * kindIndex is an entry's position in this table, so reordering or inserting items changes the
     * index every existing kind maps to; "00_000" gives 0 and "20_002" gives 22.
     */
    private static final String[] cassetteKinds = {
            "00_000",
            "00_101",
            "00_102",
            "01_100",
            "01_101",
            "01_010",
            "01_011",
            "01_110",
            "01_111",
            "03_001",
            "03_002",
            "03_003",
            "03_006",
            "04_001",
            "04_000",
            "04_002",
            "03_009",
            "10_000",
            "20_000",
            "20_001",
            "21_000",
            "04_003",
            "20_002",
    };

    /**
     * Each kind here also appears in cassetteKinds, at positions 5 to 8.
     */
    private static final String[] specialCassetteKinds = {
            "01_010",
            "01_011",
            "01_110",
            "01_111",
    };

    public int kindIndex;
    public boolean special;

    public String cassetteId;
    public String groupId;
    public String groupName;
    public String shopName;

    public String sftUserId;
    public String userImage;
    public String lastName;
    public String firstName;
    public String createdDateIso;
    public String createdDate;

    public String displayText;
    public boolean read;

    public String preUpdateDateLong;
    public int noticeKind;
    public int number;
    public String detail;
    public String url;

    /**
     * A null input yields an empty list rather than null, and the output keeps input order with
     * one item per service entry, duplicates included.
     */
    public static List<NoticeTabInfoEntryDto> fromWsDtos(List<NoticeTabInfoEntryWsDto> wsDtos) {
        List<NoticeTabInfoEntryDto> dtos = new ArrayList<>();
        if (wsDtos == null) {
            return dtos;
        }
        for (NoticeTabInfoEntryWsDto wsDto : wsDtos) {
            int kindIndex = indexOfCassetteKind(wsDto.cassetteKind);
            NoticeTabInfoEntryDto dto = new NoticeTabInfoEntryDto(wsDto, kindIndex);
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Searches the table in order with TextUtils.equals; for example "01_011" gives 6, while a
     * kind not in the table, including null, gives -1.
     */
    private static int indexOfCassetteKind(String kind) {
        int i = 0;
        for (String k : cassetteKinds) {
            if (TextUtils.equals(k, kind)) {
                return i;
            }
            i ++;
        }
        return -1;
    }

    /**
     * True only for the four kinds in specialCassetteKinds; a null cassetteKind gives false.
     */
    private static boolean isSpecialKind(NoticeTabInfoEntryWsDto dto) {
        for (String kind : specialCassetteKinds) {
            if (TextUtils.equals(kind, dto.cassetteKind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two entries match when both cassetteId and preUpdateDateLong are equal, with two nulls
     * counting as equal; dto must not be null.
     */
    public boolean isSameEntry(NoticeTabInfoEntryDto dto) {
        return TextUtils.equals(cassetteId, dto.cassetteId) &&
                TextUtils.equals(preUpdateDateLong, dto.preUpdateDateLong);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must mirror the parcel constructor field by field; booleans go
        // through AppUtils.writeBoolean and are read back with AppUtils.readBoolean.
        dest.writeInt(kindIndex);
        AppUtils.writeBoolean(dest, special);
        dest.writeString(cassetteId);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(shopName);
        dest.writeString(sftUserId);
        dest.writeString(userImage);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(createdDateIso);
        dest.writeString(createdDate);
        dest.writeString(displayText);
        AppUtils.writeBoolean(dest, read);
        dest.writeString(preUpdateDateLong);
        dest.writeInt(noticeKind);
        dest.writeInt(number);
        dest.writeString(detail);
        dest.writeString(url);
    }

    public static final Creator<NoticeTabInfoEntryDto> CREATOR = new Creator<NoticeTabInfoEntryDto>() {

        @Override
        public NoticeTabInfoEntryDto createFromParcel(Parcel source) {
            return new NoticeTabInfoEntryDto(source);
        }

        @Override
        public NoticeTabInfoEntryDto[] newArray(int size) {
            return new NoticeTabInfoEntryDto[size];
        }
    };

    public NoticeTabInfoEntryDto() {
    }

    /**
     * kindIndex arrives already looked up, while special is derived here; detail is not set from
     * the service entry and stays null.
     */
    private NoticeTabInfoEntryDto(NoticeTabInfoEntryWsDto wsDto, int kindIndex) {
        this.kindIndex = kindIndex;
        special = isSpecialKind(wsDto);

        cassetteId = wsDto.cassetteId;
        groupId = wsDto.groupId;
        groupName = wsDto.groupNm;
        shopName = wsDto.shopNm;

        sftUserId = wsDto.sftUserId;
        userImage = wsDto.userImg;
        lastName = wsDto.lastNm;
        firstName = wsDto.firstNm;

        createdDateIso = wsDto.crtDtIso;
        createdDate = wsDto.crtDt;
        displayText = wsDto.dispStr;
        // Only the exact string "1" marks the entry read; "0", null or any other value gives
        // false.
        read = TextUtils.equals(wsDto.readF, "1");

        preUpdateDateLong = wsDto.preUpdtDtLong;

        noticeKind = wsDto.noticeKind;
        number = wsDto.number;
        url = wsDto.url;
    }

    private NoticeTabInfoEntryDto(Parcel source) {
        kindIndex = source.readInt();
        special = AppUtils.readBoolean(source);
        cassetteId = source.readString();
        groupId = source.readString();
        groupName = source.readString();
        shopName = source.readString();
        sftUserId = source.readString();
        userImage = source.readString();
        lastName = source.readString();
        firstName = source.readString();
        createdDateIso = source.readString();
        createdDate = source.readString();
        displayText = source.readString();
        read = AppUtils.readBoolean(source);
        preUpdateDateLong = source.readString();
        noticeKind = source.readInt();
        number = source.readInt();
        detail = source.readString();
        url = source.readString();
    }
}
