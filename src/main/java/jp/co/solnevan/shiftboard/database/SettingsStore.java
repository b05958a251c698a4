/*
 * Declares, without behavior, access to named string settings with defaults, to shift data and to
 * shift patterns per group, to the work place, and to filtering a list of groups.
 */
package jp.co.solnevan.shiftboard.database;

import java.util.List;

import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.shop.entity.WorkPlace;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

public interface SettingsStore {

    List<String> getNames();

    List<ShiftData> getShiftData();

    List<GroupDto> filterGroups(List<GroupDto> groups);

    String getValue(String name, String defaultValue);

    void putValue(String name, String value);

    void clearValues();

    WorkPlace getWorkPlace();

    List<ShiftPattern> getPatterns(String group);
}
