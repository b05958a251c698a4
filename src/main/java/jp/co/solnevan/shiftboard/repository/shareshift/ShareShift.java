/*
 * Immutable value object for one shift in a share listing: its id, start and end times, and a
 * display shop name. ShareShiftRepository builds these from stored shift data. Equality and
 * hashing use all four fields, including shiftId, which has no getter.
 */
package jp.co.solnevan.shiftboard.repository.shareshift;

import java.util.Date;
import java.util.Objects;

/**
 * The MagicNumber suppression covers the 31 multipliers in hashCode.
 */
@SuppressWarnings("MagicNumber")
public final class ShareShift {
    private final String shiftId;
    private final Date startDate;
    private final Date endDate;
    private final String shopName;

    public ShareShift(String shiftId, Date startDate, Date endDate, String shopName) {
        this.shiftId = shiftId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.shopName = shopName;
    }

    public final Date getEndDate() {
        return endDate;
    }

    public final String getShopName() {
        return shopName;
    }

    public final Date getStartDate() {
        return startDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShareShift)) {
            return false;
        }
        ShareShift other = (ShareShift) o;
        // Objects.equals treats two null values as equal, so two shifts without ids can still
        // match.
        if (!Objects.equals(shiftId, other.shiftId)) {
            return false;
        }
        if (!Objects.equals(startDate, other.startDate)) {
            return false;
        }
        if (!Objects.equals(endDate, other.endDate)) {
            return false;
        }
        if (!Objects.equals(shopName, other.shopName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields fold in the order id, start, end, shop, and the running value is multiplied by 31
        // before each next field is added. A null shiftId contributes 0.
        return (((shiftId == null ? 0 : shiftId.hashCode()) * 31 + startDate.hashCode()) * 31
                + endDate.hashCode()) * 31 + shopName.hashCode();
    }

    @Override
    public String toString() {
        return "ShareShift(shiftId=" + shiftId + ", startDate=" + startDate + ", endDate=" + endDate
                + ", shopName=" + shopName + ")";
    }
}
