/*
 * Carries a list of string pairs for prefectures, parcelled as a count followed by each kotlin
 * Pair written as a Serializable. createFromParcel reads the count, then that many pairs, and
 * rebuilds the list.
 */
package jp.co.solnevan.shiftboard.dto.param.jq;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class JqAreaParamDto implements Parcelable {

    /**
     * The list is kept by reference, not copied, and getPrefectures returns that same list.
     */
    private final List<Pair<String, String>> prefectures;

    public JqAreaParamDto(List<Pair<String, String>> prefectures) {
        this.prefectures = prefectures;
    }

    public final List<Pair<String, String>> getPrefectures() {
        return prefectures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        List<Pair<String, String>> prefectures = this.prefectures;

        // The count goes first so the reader knows how many pairs follow; an empty list writes 0
        // and reads back as an empty list, while a null list throws here.
        out.writeInt(prefectures.size());
        for (Pair<String, String> v : prefectures) {
            out.writeSerializable(v);
        }
    }

    public static final Creator<JqAreaParamDto> CREATOR = new Creator<JqAreaParamDto>() {
        @Override
        public JqAreaParamDto createFromParcel(Parcel parcel) {
            // prefecture list
            int size = parcel.readInt();
            List<Pair<String, String>> prefectures = new ArrayList<>(size);
            for (int i = 0; i != size; ++i) {
                Pair<String, String> p = (Pair<String, String>) parcel.readSerializable();
                prefectures.add(p);
            }

            return new JqAreaParamDto(prefectures);
        }

        @Override
        public JqAreaParamDto[] newArray(int size) {
            return new JqAreaParamDto[size];
        }
    };
}
