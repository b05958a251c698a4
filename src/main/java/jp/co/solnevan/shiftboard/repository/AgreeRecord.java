package jp.co.solnevan.shiftboard.repository;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable pair of a term-set id and a screen id, both rejected if null at construction. It has
 * value equality and a hash code built from both fields, which suits it for comparison or as a map
 * or set key.
 */
public final class AgreeRecord {
    private final String screenId;
    private final String termSetId;

    public AgreeRecord(String termSetId, String screenId) {
        // These checks throw on null, and hashCode relies on that because it calls hashCode on
        // both fields directly.
        Intrinsics.checkNotNullParameter(termSetId, "termSetId");
        Intrinsics.checkNotNullParameter(screenId, "screenId");
        this.termSetId = termSetId;
        this.screenId = screenId;
    }

    public final String getScreenId() { return screenId; }

    public final String getTermSetId() { return termSetId; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AgreeRecord)) {
            return false;
        }
        AgreeRecord that = (AgreeRecord) obj;
        if (!Intrinsics.areEqual(termSetId, that.termSetId)) {
            return false;
        }
        return Intrinsics.areEqual(screenId, that.screenId);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31 multiplier, so swapping the two ids generally gives a different hash,
        // matching equals, which compares the fields by position.
        return (termSetId.hashCode() * 31) + screenId.hashCode();
    }

    @Override
    public String toString() {
        return "AgreeRecord(termSetId=" + termSetId + ", screenId=" + screenId + ')';
    }
}
