/*
 * Sorts notice tab entries newest first by their parsed ISO creation time. An entry that is not a
 * NoticeTabInfoEntryDto, or whose parsed date is null, sorts after every entry with a date, and
 * two such entries compare equal.
 */
package jp.co.solnevan.shiftboard.util;

import java.util.Comparator;
import java.util.Date;

import jp.co.solnevan.shiftboard.dto.notice.NoticeTabInfoEntryDto;

public class NoticeTabInfoComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {

        Date dateLhs = null;
        Date dateRhs = null;
        if (lhs instanceof NoticeTabInfoEntryDto) {
            dateLhs = DateUtils.parseIsoDateTime(((NoticeTabInfoEntryDto) lhs).createdDateIso);
        }
        if (rhs instanceof NoticeTabInfoEntryDto) {
            dateRhs = DateUtils.parseIsoDateTime(((NoticeTabInfoEntryDto) rhs).createdDateIso);
        }

        if(dateLhs != null) {
            if(dateRhs != null) {
                // The operands are swapped to give descending order: lhs at 10:00 and rhs at 12:00
                // returns a positive value, so rhs comes first.
                return dateRhs.compareTo(dateLhs);
            }
            // dateRhsが取れなかったときはlhsが先
            else {
                return -1;
            }
        }
        // dateLhsが取れなかったときはrhsが先
        else if(dateRhs != null) {
            return 1;
        }
        return 0 ;
    }

}
