/*
 * Immutable value object that pairs a group salary total with the no-group salary list response.
 * GroupSalaryLoader builds it only after both requests have succeeded and hands it to its
 * callback. Equality covers both fields, and the hash combines them in a fixed order.
 */
package jp.co.solnevan.shiftboard.repository.groupsalary;

import java.util.Objects;

import jp.co.solnevan.shiftboard.api.group_0061.NoGroupSalaryListResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;

/**
 * The MagicNumber suppression covers the 31 multiplier used in hashCode.
 */
@SuppressWarnings("MagicNumber")
public final class GroupSalaryBundle {
    private final GroupSalaryTotalDto groupSalaryTotalDto;
    private final NoGroupSalaryListResponseDto noGroupSalaryListResponseDto;

    public GroupSalaryBundle(GroupSalaryTotalDto groupSalaryTotalDto,
                             NoGroupSalaryListResponseDto noGroupSalaryListResponseDto) {
        this.groupSalaryTotalDto = groupSalaryTotalDto;
        this.noGroupSalaryListResponseDto = noGroupSalaryListResponseDto;
    }

    public final GroupSalaryTotalDto getGroupSalaryTotalDto() {
        return groupSalaryTotalDto;
    }

    public final NoGroupSalaryListResponseDto getNoGroupSalaryListResponseDto() {
        return noGroupSalaryListResponseDto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null fails this test and returns false; because the class is final, instanceof here
        // means the exact same class.
        if (!(o instanceof GroupSalaryBundle)) {
            return false;
        }
        GroupSalaryBundle other = (GroupSalaryBundle) o;
        if (!Objects.equals(groupSalaryTotalDto, other.groupSalaryTotalDto)) {
            return false;
        }
        if (!Objects.equals(noGroupSalaryListResponseDto, other.noGroupSalaryListResponseDto)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The total's hash is weighted by 31 before the list's hash is added, so swapping the two
        // field values gives a different hash.
        return groupSalaryTotalDto.hashCode() * 31 + noGroupSalaryListResponseDto.hashCode();
    }

    @Override
    public String toString() {
        return "GroupSalaryBundle(groupSalaryTotalDto=" + groupSalaryTotalDto
                + ", noGroupSalaryListResponseDto=" + noGroupSalaryListResponseDto + ")";
    }
}
