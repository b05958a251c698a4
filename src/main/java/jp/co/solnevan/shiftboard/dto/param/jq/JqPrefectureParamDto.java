/*
 * Carries a list of string-string-boolean triples for prefectures. Like the area list, it is
 * parcelled as a count and then each kotlin Triple as a Serializable. It adds value equality,
 * hashing and a readable toString over that list.
 */
package jp.co.solnevan.shiftboard.dto.param.jq;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

public final class JqPrefectureParamDto implements Parcelable {

    /**
     * Held by reference; the list passed in is the one getPrefectures returns and the one equals
     * and hashCode read.
     */
    private final List<Triple<String, String, Boolean>> prefectures;

    public JqPrefectureParamDto(List<Triple<String, String, Boolean>> prefectures) {
        this.prefectures = prefectures;
    }

    public final List<Triple<String, String, Boolean>> getPrefectures() {
        return prefectures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        List<Triple<String, String, Boolean>> prefectures = this.prefectures;

        out.writeInt(prefectures.size());
        for (Triple<String, String, Boolean> v : prefectures) {
            out.writeSerializable(v);
        }
    }

    public static final Creator<JqPrefectureParamDto> CREATOR = new Creator<JqPrefectureParamDto>() {
        @Override
        public JqPrefectureParamDto createFromParcel(Parcel parcel) {
            // prefecture list
            int size = parcel.readInt();
            List<Triple<String, String, Boolean>> prefectures = new ArrayList<>(size);
            for (int i = 0; i != size; ++i) {
                Triple<String, String, Boolean> p = (Triple<String, String, Boolean>) parcel.readSerializable();
                prefectures.add(p);
            }

            return new JqPrefectureParamDto(prefectures);
        }

        @Override
        public JqPrefectureParamDto[] newArray(int size) {
            return new JqPrefectureParamDto[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JqPrefectureParamDto)) return false;

        JqPrefectureParamDto that = (JqPrefectureParamDto) o;

        // Intrinsics.areEqual is a null-safe equals, so two instances with null lists are equal;
        // otherwise the lists compare by List.equals, element by element in order.
        if (!Intrinsics.areEqual(prefectures, that.prefectures)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Unlike equals, this calls the list directly and throws on a null list.
        return prefectures.hashCode();
    }

    @Override
    public String toString() {
        // For one element this prints like JqPrefectureParamDto(prefectures=[(a, b, true)]), using
        // the list's and Triple's own toString.
        return "JqPrefectureParamDto(prefectures=" + prefectures + ')';
    }
}
