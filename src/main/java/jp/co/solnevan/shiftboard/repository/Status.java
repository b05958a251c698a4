package jp.co.solnevan.shiftboard.repository;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parcelable value holding two agreement flags, one for the privacy policy and one for the terms.
 * It can be passed in intents or bundles. Each flag is written as an int, 1 or 0, and read back in
 * the same order. Equality and hash use both flags.
 */
public final class Status implements Parcelable {
    public Status(boolean privacyPolicyFlag, boolean termsFlag) {
        this.privacyPolicyFlag = privacyPolicyFlag;
        this.termsFlag = termsFlag;
    }

    public final boolean privacyPolicyFlag;

    public final boolean termsFlag;

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the first int goes to privacyPolicyFlag
            // and the second to termsFlag. This matches the write order in writeToParcel, and any
            // non-zero int reads as true.
            return new Status(parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // This order must stay in step with createFromParcel, or the two flags come back swapped.
        out.writeInt(privacyPolicyFlag ? 1 : 0);
        out.writeInt(termsFlag ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Status)) {
            return false;
        }
        Status that = (Status) obj;
        if (privacyPolicyFlag != that.privacyPolicyFlag) {
            return false;
        }
        return termsFlag == that.termsFlag;
    }

    @Override
    public int hashCode() {
        // Each combination gets a distinct hash. For example, (true, false) gives 31, (false,
        // true) gives 1 and (true, true) gives 32.
        return ((privacyPolicyFlag ? 1 : 0) * 31) + (termsFlag ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Status(privacyPolicyFlag=" + privacyPolicyFlag + ", termsFlag=" + termsFlag + ')';
    }
}
