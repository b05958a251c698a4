/*
 * Holds target figures from a web service response and works out the figure for a given year or
 * month. getTargetFigure looks for an explicit entry in targetFigureYearList. If it finds none, or
 * finds only null or "0", it falls back to getDefaultFigure, which picks the default or the last
 * changed value through isLastTargetFigureYear or isLastTargetFigureMonth. Every figure is a
 * string; years and months are parsed as integers only in those two checks.
 */
package jp.co.solnevan.shiftboard.dto.ws.goal;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GoalListDto extends BaseWebServiceResponse {

	@SerializedName("yearDefTargetFigure")
	public String yearDefTargetFigure;

	@SerializedName("yearLastTargetFigureYear")
	public String yearLastTargetFigureYear;

	@SerializedName("yearLastTargetFigureSetYear")
	public String yearLastTargetFigureSetYear;

	@SerializedName("monthDefTargetFigure")
	public String monthDefTargetFigure;

	@SerializedName("monthLasttargetFigure")
	public String monthLasttargetFigure;

	@SerializedName("monthLastTargetFigureSetYear")
	public String monthLastTargetFigureSetYear;

	@SerializedName("monthLastTargetFigureSetMonth")
	public String monthLastTargetFigureSetMonth;

	@SerializedName("targetFigureYearList")
	public List<GoalYearDto> targetFigureYearList;

	/**
	 * subjectIndex 0 asks for a year figure; any other value searches the month list of the
	 * matching year. A stored "0" counts as unset, so it gives the default rather than zero.
	 */
	public String getTargetFigure(int subjectIndex, String year, String month) {
		// 目標金額が設定されていない時はデフォルト値を返す。
		if (targetFigureYearList == null) {
			return getDefaultFigure(subjectIndex, year, month);
		}

		// If a matched year has a null figure, the loop moves on to later entries, so another
		// entry for the same year can still supply the value.
		for (GoalYearDto goalDto : targetFigureYearList) {
			// 指定年を探す
			if (goalDto.year.equals(year)) {
				if (subjectIndex == 0) {
					// 年目標
					if (goalDto.targetFigure != null) {
						if ("0".equals(goalDto.targetFigure)) {
							return getDefaultFigure(subjectIndex, year, month);
						}
						return goalDto.targetFigure;
					}
				} else {
					// 月目標
					for (GoalMonthDto goalMDto : goalDto.targetFigureMonthList) {
						// 指定月を探す
						if (goalMDto.month.equals(month)) {
							if (goalMDto.targetFigure != null) {
								if ("0".equals(goalMDto.targetFigure)) {
									return getDefaultFigure(subjectIndex, year, month);
								}
								return goalMDto.targetFigure;
							}
						}
					}
				}
			}
		}

		return getDefaultFigure(subjectIndex, year, month);
	}

	/**
	 * Index 1 picks the monthly values and any other index the yearly ones. A null choice becomes
	 * "0", so this method never returns null.
	 */
	public String getDefaultFigure(int subjectIndex, String year, String month) {
		String targetFigure = null;

		if (subjectIndex != 1) {
			if (isLastTargetFigureYear(year)) {
				// 変更時点以降は変更後の値をデフォルトとする。
				if (yearLastTargetFigureYear != null) {
					targetFigure = yearLastTargetFigureYear;
				} else {
					targetFigure = yearDefTargetFigure;
				}
			} else {
				targetFigure = yearDefTargetFigure;
			}
		} else {
			if (isLastTargetFigureMonth(year, month)) {
				if (monthLasttargetFigure != null) {
					targetFigure = monthLasttargetFigure;
				} else {
					targetFigure = monthDefTargetFigure;
				}
			} else {
				targetFigure = monthDefTargetFigure;
			}
		}

		return (targetFigure == null) ? "0" : targetFigure;
	}

	/**
	 * True when the year of the last change is at or before the target year: a change year equal
	 * to the target gives true, and one above it gives false. A blank year or a null change year
	 * gives false.
	 */
	public boolean isLastTargetFigureYear(String year) {
		if (!StringUtils.isBlank(year) && yearLastTargetFigureSetYear != null) {
			int lastSetYear = Integer.parseInt(yearLastTargetFigureSetYear);
			int targetYear = Integer.parseInt(year);
			if (lastSetYear <= targetYear) {
				return true;
			}
		}
		return false;
	}

	public boolean isLastTargetFigureMonth(String year, String month) {
		if (!StringUtils.isBlank(year) && !StringUtils.isBlank(month)) {
			if (StringUtils.isBlank(monthLastTargetFigureSetYear)
							&& StringUtils.isBlank(monthLastTargetFigureSetMonth)) {
				return false;
			}
			int lastSetYear = Integer.parseInt(monthLastTargetFigureSetYear);
			int targetYear = Integer.parseInt(year);
			int lastSetMonth = Integer.parseInt(monthLastTargetFigureSetMonth);
			int targetMonth = Integer.parseInt(month);
			// Compares years first and months only within the same year. With a change at month 4,
			// month 3 of that year gives false and month 5 gives true; any later year gives true
			// whatever the month.
			if (lastSetYear < targetYear) {
				return true;
			} else if (lastSetYear == targetYear) {
				if (lastSetMonth <= targetMonth) {
					return true;
				}
			}
		}
		return false;
	}
}
