/*
 * Stand-in server (not the maker's code): common/holidayList. The holiday master is computed at
 * start from Japan's public-holiday rules for the years the app accepts (2012 to 2033), and its
 * changeHistory is a digest of that list: a client that sends the same changeHistory gets an
 * empty list (HolidayListDto: changeHistory, holidayList[holiday, holidayName]).
 */
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CommonArea implements Routes.Area {
    static final int FIRST_YEAR = 2012;
    static final int LAST_YEAR = 2033;

    private static final TreeMap<LocalDate, String> holidays = new TreeMap<>();
    private String changeHistory;

    @Override
    public void register(Routes routes, Db db) {
        for (int y = FIRST_YEAR; y <= LAST_YEAR; y++) addYear(y);
        changeHistory = Db.hash(holidays.toString()).substring(0, 12);

        routes.api("common/holidayList/", Routes.Auth.OPTIONAL, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (!changeHistory.equals(r.str("changeHistory"))) {
                holidays.forEach((d, name) -> list.add(Json.obj("holiday", d + "T00:00:00", "holidayName", name)));
            }
            return Json.obj("changeHistory", changeHistory, "holidayList", list);
        });
    }

    /** For the pay rules (SalaryArea): a public holiday of the computed master. */
    static boolean isHoliday(LocalDate d) {
        return holidays.containsKey(d);
    }

    private void addYear(int y) {
        put(y, 1, 1, "元日");
        put(nthMonday(y, Month.JANUARY, 2), "成人の日");
        put(y, 2, 11, "建国記念の日");
        if (y >= 2020) put(y, 2, 23, "天皇誕生日");
        put(y, 3, equinoxDay(y, 20.8431), "春分の日");
        put(y, 4, 29, "昭和の日");
        put(y, 5, 3, "憲法記念日");
        put(y, 5, 4, "みどりの日");
        put(y, 5, 5, "こどもの日");
        // 2020 and 2021 moved three holidays for the Olympic Games.
        put(y == 2020 ? LocalDate.of(y, 7, 23) : y == 2021 ? LocalDate.of(y, 7, 22) : nthMonday(y, Month.JULY, 3), "海の日");
        if (y >= 2016) put(y == 2020 ? LocalDate.of(y, 8, 10) : y == 2021 ? LocalDate.of(y, 8, 8) : LocalDate.of(y, 8, 11), "山の日");
        put(nthMonday(y, Month.SEPTEMBER, 3), "敬老の日");
        put(y, 9, equinoxDay(y, 23.2488), "秋分の日");
        put(y == 2020 ? LocalDate.of(y, 7, 24) : y == 2021 ? LocalDate.of(y, 7, 23) : nthMonday(y, Month.OCTOBER, 2),
                y >= 2020 ? "スポーツの日" : "体育の日");
        put(y, 11, 3, "文化の日");
        put(y, 11, 23, "勤労感謝の日");
        if (y <= 2018) put(y, 12, 23, "天皇誕生日");
        if (y == 2019) {
            put(y, 5, 1, "即位の日");
            put(y, 10, 22, "即位礼正殿の儀");
        }
        // A day between two holidays is a holiday (国民の休日).
        for (LocalDate d = LocalDate.of(y, 1, 2); d.getYear() == y; d = d.plusDays(1)) {
            if (!holidays.containsKey(d) && holidays.containsKey(d.minusDays(1)) && holidays.containsKey(d.plusDays(1))
                    && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                holidays.put(d, "国民の休日");
            }
        }
        // A holiday on a Sunday moves to the next day that is not a holiday (振替休日).
        for (LocalDate d : new ArrayList<>(holidays.subMap(LocalDate.of(y, 1, 1), LocalDate.of(y + 1, 1, 1)).keySet())) {
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                LocalDate s = d.plusDays(1);
                while (holidays.containsKey(s)) s = s.plusDays(1);
                holidays.put(s, "振替休日");
            }
        }
    }

    private void put(int y, int m, int d, String name) {
        put(LocalDate.of(y, m, d), name);
    }

    private void put(LocalDate d, String name) {
        holidays.put(d, name);
    }

    private static LocalDate nthMonday(int y, Month m, int n) {
        return LocalDate.of(y, m, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, DayOfWeek.MONDAY));
    }

    /** The usual approximation for the equinox day, good from 1980 to 2099. */
    private static int equinoxDay(int y, double base) {
        return (int) Math.floor(base + 0.242194 * (y - 1980) - Math.floor((y - 1980) / 4.0));
    }
}
