/*
 * Stand-in server (not the maker's code): pay. Sums are computed from the stored shifts (Db.shifts)
 * and each store's wage terms (Db.groups), with the rules of the app's own estimate
 * (ShiftBulkRequestAdapter.computeShiftPay): hourly pay by half-hour slots with a night window and
 * its rate, holiday rates on the weekdays / public holidays of holidaySetupF, daily pay ("02") once
 * per shift, overtime past presWorkTime (kind "0" yen per hour, else percent of the rate), breaks
 * taken off the start. A shift counts on the date it starts (Japan time); its pay falls in the
 * month of its payday: the period closes on cutOffDate (1-28, 99 = month end) and is paid on
 * payday (1-28 that month, 99/90/91 month end this/next/after next, 1dd/2dd day dd next/after
 * next). Transport: transpCalcType "1" once a month, otherwise once a work day; a one-shot shift
 * (payDay set) carries its own rates, transport and payday and is counted as "noGroup".
 * DTOs: GroupSalaryTotalDto, GroupSalaryActualDto, NoGroupSalaryListResponseDto, GoalListDto,
 * RevenuePlanAllListDto.
 */
package server;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class SalaryArea implements Routes.Area {
    static final String NO_GROUP = "noGroup";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Per user: actual pay by "key/year/month", goals, revenue plans by year, survey answers, last display. */
    private final Map<String, Map<String, String>> actuals = new HashMap<>();
    private final Map<String, Goals> goals = new HashMap<>();
    private final Map<String, TreeMap<Integer, Map<String, Object>>> plans = new HashMap<>();
    private final Map<String, Map<String, String>> research = new HashMap<>();
    private final Map<String, Shown> shown = new HashMap<>();

    static final class Goals {
        String yearLast, yearLastSetYear, monthLast, monthLastSetYear, monthLastSetMonth;
        final TreeMap<Integer, String> year = new TreeMap<>();
        final TreeMap<Integer, TreeMap<Integer, String>> month = new TreeMap<>();
    }

    /** What the salary screen last showed (salary/finalDispDate), for the "increased" amounts. */
    static final class Shown {
        String monthAt, yearAt;
        Map<String, Long> months;
        Map<String, Long> years;
    }

    /** One counted shift: what it earned and where its pay falls. */
    static final class Item {
        String key;
        Db.Group group;
        LocalDateTime start;
        LocalDateTime end;
        YearMonth payMonth;
        String payDay;
        long salary;
        long minutes;
        long transp;
        long transpRate;
        String transpType;
    }

    @Override
    public void register(Routes routes, Db db) {
        routes.api("group/salary/sum/", Routes.Auth.SESSION, r -> sum(db, r));
        routes.api("group/salary/actual/", Routes.Auth.SESSION, r -> actual(db, r));

        routes.api("noGroup/salaryList/", Routes.Auth.SESSION, r -> {
            TreeMap<String, Long> byDay = new TreeMap<>();
            for (Item i : items(db, r.user, true)) {
                if (i.group == null) byDay.merge(i.payDay, i.salary + i.transp, Long::sum);
            }
            List<Object> list = new ArrayList<>();
            byDay.forEach((d, v) -> list.add(Json.obj("payday", d, "salary", v)));
            return Json.obj("paydayList", list);
        });

        routes.api("salary/actual/mod/", Routes.Auth.SESSION, r -> {
            Api.Errors e = new Api.Errors();
            String groupId = r.str("groupId");
            String key = r.str("staffId").isEmpty() ? groupId : r.str("staffId");
            if (groupId.isEmpty()) e.add("groupId", "required", "店舗がありません。");
            else if (!NO_GROUP.equals(key) && !ownedBy(db.groups.get(key), r.user)) e.add("groupId", "notFound", "この店舗は見つかりません。");
            int y = num(r.str("year"), -1), m = num(r.str("month"), -1);
            if (y < 2012 || y > 2033) e.add("year", "format", "年が正しくありません。");
            if (m < 1 || m > 12) e.add("month", "format", "月が正しくありません。");
            String salary = r.str("salary");
            if (!salary.isEmpty() && !salary.matches("\\d{1,9}")) e.add("salary", "format", "金額は数字で入力してください。");
            e.check();
            Map<String, String> mine = actuals.computeIfAbsent(r.user.id, k -> new HashMap<>());
            if (salary.isEmpty()) mine.remove(key + "/" + y + "/" + m);
            else mine.put(key + "/" + y + "/" + m, String.valueOf(Long.parseLong(salary)));
            return null;
        });

        routes.api("salary/finalDispDate/", Routes.Auth.SESSION, r -> {
            String kind = r.str("periodKind");
            if (!Set.of("0", "1").contains(kind)) throw Api.invalid("periodKind", "format", "表示期間の種類が正しくありません。");
            Shown s = shown.computeIfAbsent(r.user.id, k -> new Shown());
            List<Map<String, Long>> earned = earnedToDate(db, r.user);
            String now = LocalDateTime.now(Db.JST).format(ISO);
            if ("1".equals(kind)) {
                s.months = earned.get(0);
                s.monthAt = now;
            } else {
                s.years = earned.get(1);
                s.yearAt = now;
            }
            return null;
        });

        routes.api("salary/revenuePlan/ref/", Routes.Auth.SESSION, r -> {
            int from = num(r.str("start"), 2017), to = num(r.str("end"), 2033);
            TreeMap<Integer, Map<String, Object>> mine = plans.get(r.user.id);
            List<Object> list = new ArrayList<>();
            for (int y = from; mine != null && y <= to; y++) {
                Map<String, Object> p = mine.get(y);
                if (p == null) {
                    p = Json.obj("year", String.valueOf(y), "taxKbn", "0");
                    for (int m = 1; m <= 12; m++) p.put(String.format("revenueMonth%02d", m), "0");
                }
                list.add(p);
            }
            return Json.obj("revenuePlans", list);
        });

        routes.api("salary/revenuePlan/mod/", Routes.Auth.SESSION, r -> {
            Api.Errors e = new Api.Errors();
            TreeMap<Integer, Map<String, Object>> got = new TreeMap<>();
            for (String v : r.all("revenuePlans")) {
                Map<String, Object> in = jsonObject(v);
                int y = in == null ? -1 : num(String.valueOf(in.get("year")), -1);
                if (y < 2017 || y > 2033) {
                    e.add("revenuePlans", "format", "年が正しくありません。");
                    continue;
                }
                String tax = String.valueOf(in.get("taxKbn"));
                if (!Set.of("0", "1", "2").contains(tax)) e.add("taxKbn", "format", "扶養の区分が正しくありません。");
                Map<String, Object> p = Json.obj("year", String.valueOf(y), "taxKbn", tax);
                for (int m = 1; m <= 12; m++) {
                    String k = String.format("revenueMonth%02d", m);
                    String amount = in.get(k) == null ? "0" : String.valueOf(in.get(k));
                    if (!amount.matches("\\d{1,9}")) e.add(k, "format", "金額は数字で入力してください。");
                    p.put(k, amount);
                }
                got.put(y, p);
            }
            if (got.isEmpty() && !e.has("revenuePlans")) e.add("revenuePlans", "required", "収入の計画がありません。");
            e.check();
            plans.computeIfAbsent(r.user.id, k -> new TreeMap<>()).putAll(got);
            return null;
        });

        routes.api("goal/targetFigureList/", Routes.Auth.SESSION, r -> {
            Goals g = goals.computeIfAbsent(r.user.id, k -> new Goals());
            TreeSet<Integer> years = new TreeSet<>(g.year.keySet());
            years.addAll(g.month.keySet());
            List<Object> list = new ArrayList<>();
            for (int y : years) {
                List<Object> months = new ArrayList<>();
                g.month.getOrDefault(y, new TreeMap<>()).forEach((m, v) -> months.add(Json.obj("month", String.valueOf(m), "targetFigure", v)));
                list.add(Json.obj("year", String.valueOf(y), "targetFigure", g.year.get(y), "targetFigureMonthList", months));
            }
            return Json.obj("yearDefTargetFigure", null, "yearLastTargetFigureYear", g.yearLast,
                    "yearLastTargetFigureSetYear", g.yearLastSetYear, "monthDefTargetFigure", null,
                    "monthLasttargetFigure", g.monthLast, "monthLastTargetFigureSetYear", g.monthLastSetYear,
                    "monthLastTargetFigureSetMonth", g.monthLastSetMonth, "targetFigureYearList", list);
        });

        routes.api("goal/targetFigureAdd/", Routes.Auth.SESSION, r -> {
            Api.Errors e = new Api.Errors();
            int y = num(r.str("year"), -1);
            boolean monthly = r.get("month") != null;
            int m = monthly ? num(r.str("month"), -1) : 0;
            String figure = r.str("targetFigure");
            String kind = r.str("processKind");
            if (y < 2012 || y > 2033) e.add("year", "format", "年が正しくありません。");
            if (monthly && (m < 1 || m > 12)) e.add("month", "format", "月が正しくありません。");
            if (!figure.matches("\\d{1,9}")) e.add("targetFigure", "format", "目標は数字で入力してください。");
            if (!Set.of("0", "1").contains(kind)) e.add("processKind", "format", "処理の種類が正しくありません。");
            e.check();
            figure = String.valueOf(Long.parseLong(figure));
            Goals g = goals.computeIfAbsent(r.user.id, k -> new Goals());
            if (monthly) {
                g.month.computeIfAbsent(y, k -> new TreeMap<>()).put(m, figure);
                if ("1".equals(kind)) {
                    // From this month on the figure is the default: later months set before give way.
                    g.monthLast = figure;
                    g.monthLastSetYear = String.valueOf(y);
                    g.monthLastSetMonth = String.valueOf(m);
                    final int fy = y, fm = m;
                    g.month.forEach((yy, ms) -> ms.keySet().removeIf(mm -> yy > fy || (yy == fy && mm > fm)));
                }
            } else {
                g.year.put(y, figure);
                if ("1".equals(kind)) {
                    g.yearLast = figure;
                    g.yearLastSetYear = String.valueOf(y);
                    g.year.keySet().removeIf(yy -> yy > y);
                }
            }
            return null;
        });

        routes.api("research/exemDepend/", Routes.Auth.SESSION, r -> {
            Map<String, String> answers = new LinkedHashMap<>();
            for (String k : List.of("age", "job", "aboutSchool", "employNum", "employPeriod", "aveWorkHour")) {
                if (r.str(k).isEmpty()) throw Api.invalid(k, "required", "未回答の質問があります。");
                answers.put(k, r.str(k));
            }
            research.put(r.user.id, answers);
            return null;
        });

        // Control path (loopback only): what this area keeps for a user, for tests.
        routes.control("GET", "salary", r -> {
            String id = r.str("sftUserId");
            Db.User u = db.users.get(id);
            if (u == null) return Routes.Reply.json(404, Json.obj("error", "no such user: " + id));
            List<Object> shifts = new ArrayList<>();
            for (Item i : items(db, u, true)) {
                shifts.add(Json.obj("key", i.key, "start", i.start.format(ISO), "payMonth", i.payMonth.toString(),
                        "payDay", i.payDay, "salary", i.salary, "minutes", i.minutes, "transp", i.transp));
            }
            return Json.obj("items", shifts, "actuals", actuals.get(id), "plans", plans.get(id), "research", research.get(id));
        });
    }

    // ------------------------------------------------------------------ sums

    private Map<String, Object> sum(Db db, Req r) {
        boolean withNoGroup = "1".equals(r.str("getNoGroupInfoFlg"));
        List<Item> items = items(db, r.user, withNoGroup);
        Map<String, String> act = actuals.getOrDefault(r.user.id, Map.of());
        // year -> month -> key -> sums {salary, transp, minutes}
        TreeMap<Integer, TreeMap<Integer, Map<String, long[]>>> t = new TreeMap<>();
        Map<String, Item> sample = new HashMap<>();
        for (Item i : items) {
            if (!validYear(i.payMonth.getYear())) continue;
            long[] s = t.computeIfAbsent(i.payMonth.getYear(), k -> new TreeMap<>())
                    .computeIfAbsent(i.payMonth.getMonthValue(), k -> new LinkedHashMap<>())
                    .computeIfAbsent(i.key, k -> new long[3]);
            s[0] += i.salary;
            s[1] += i.transp;
            s[2] += i.minutes;
            sample.putIfAbsent(i.key + "/" + i.payMonth, i);
        }
        for (String k : act.keySet()) {
            String[] p = k.split("/");
            if (NO_GROUP.equals(p[0]) && !withNoGroup) continue;
            t.computeIfAbsent(Integer.parseInt(p[1]), x -> new TreeMap<>())
                    .computeIfAbsent(Integer.parseInt(p[2]), x -> new LinkedHashMap<>())
                    .computeIfAbsent(p[0], x -> new long[3]);
        }
        long all0 = 0, all1 = 0, all2 = 0;
        List<Object> years = new ArrayList<>();
        for (int y : t.keySet()) {
            long y0 = 0, y1 = 0, y2 = 0;
            Long yAct = null;
            List<Object> months = new ArrayList<>();
            for (int m = 1; m <= 12; m++) {
                long m0 = 0, m1 = 0, m2 = 0;
                Long mAct = null;
                List<Object> entries = new ArrayList<>();
                for (Map.Entry<String, long[]> e : t.get(y).getOrDefault(m, new TreeMap<>()).entrySet()) {
                    long[] s = e.getValue();
                    String a = act.get(e.getKey() + "/" + y + "/" + m);
                    Db.Group g = db.groups.get(e.getKey());
                    Item i = sample.get(e.getKey() + "/" + YearMonth.of(y, m));
                    entries.add(Json.obj("groupId", g == null ? NO_GROUP : g.groupId,
                            "staffId", g == null ? NO_GROUP : g.key(),
                            "salarySumGroupMonth", String.valueOf(s[0]), "transpSumGroupMonth", String.valueOf(s[1]),
                            "workMinutesSumGroupMonth", String.valueOf(s[2]),
                            "payDay", i == null ? (g == null ? null : payDayCode(g)) : g == null ? String.valueOf(num(i.payDay.substring(6), 0)) : i.payDay,
                            "groupNm", g == null ? null : g.f.get("groupNm"),
                            "shopNm", g == null ? null : StoreArea.shopNm(db, g),
                            "groupType", g == null ? "4" : StoreArea.groupType(db, g),
                            "salaryActualSumGroupMonth", a));
                    m0 += s[0];
                    m1 += s[1];
                    m2 += s[2];
                    if (a != null) mAct = (mAct == null ? 0 : mAct) + Long.parseLong(a);
                }
                months.add(Json.obj("month", String.valueOf(m), "workMinutesSumMonth", String.valueOf(m2),
                        "salarySumMonth", String.valueOf(m0), "transpSumMonth", String.valueOf(m1),
                        "salarySumGroupMonthList", entries, "salaryActualSumMonth", mAct == null ? null : String.valueOf(mAct)));
                y0 += m0;
                y1 += m1;
                y2 += m2;
                if (mAct != null) yAct = (yAct == null ? 0 : yAct) + mAct;
            }
            years.add(Json.obj("year", String.valueOf(y), "workMinutesSumYear", String.valueOf(y2),
                    "salarySumYear", String.valueOf(y0), "transpSumYear", String.valueOf(y1),
                    "salarySumMonthList", months, "salaryActualSumYear", yAct == null ? null : String.valueOf(yAct)));
            all0 += y0;
            all1 += y1;
            all2 += y2;
        }
        return Json.obj("salarySumAll", String.valueOf(all0), "transpSumAll", String.valueOf(all1),
                "workMinutesSumAll", String.valueOf(all2), "salarySumYearList", years);
    }

    /**
     * Pay earned so far (shifts that have ended), by payday month ("cutOff") and by the month the
     * work was done ("begin"); lastUpdateShiftSumMoney* is what was added since the salary screen
     * last showed that period (salary/finalDispDate), 0 before it ever did.
     */
    private Map<String, Object> actual(Db db, Req r) {
        List<Item> items = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(Db.JST);
        for (Item i : items(db, r.user, true)) if (!i.end.isAfter(now)) items.add(i);
        Map<String, long[]> cut = new HashMap<>(), begin = new HashMap<>();
        TreeMap<Integer, Set<String>> keysByYear = new TreeMap<>();
        long s0 = 0, s1 = 0, s2 = 0;
        for (Item i : items) {
            YearMonth w = YearMonth.from(i.start);
            for (Object[] b : new Object[][] {{cut, i.payMonth}, {begin, w}}) {
                @SuppressWarnings("unchecked") Map<String, long[]> to = (Map<String, long[]>) b[0];
                YearMonth ym = (YearMonth) b[1];
                if (!validYear(ym.getYear())) continue;
                for (String k : List.of(ym.getYear() + "", ym.getYear() + "/" + ym.getMonthValue(), ym.getYear() + "/" + ym.getMonthValue() + "/" + i.key)) {
                    long[] s = to.computeIfAbsent(k, x -> new long[4]);
                    s[0] += i.salary;
                    s[1] += i.transp;
                    s[2]++;
                    s[3] += i.minutes;
                }
                keysByYear.computeIfAbsent(ym.getYear(), x -> new TreeSet<>()).add(ym.getMonthValue() + "/" + i.key);
            }
            s0 += i.salary;
            s1 += i.transp;
            s2 += i.minutes;
        }
        Shown sh = shown.getOrDefault(r.user.id, new Shown());
        List<Object> years = new ArrayList<>();
        for (int y : keysByYear.keySet()) {
            List<Object> months = new ArrayList<>();
            for (int m = 1; m <= 12; m++) {
                List<Object> groups = new ArrayList<>();
                for (String mk : keysByYear.get(y)) {
                    String[] p = mk.split("/", 2);
                    if (Integer.parseInt(p[0]) != m) continue;
                    Db.Group g = db.groups.get(p[1]);
                    Map<String, Object> e = Json.obj("staffId", g == null ? null : g.staffId, "groupId", g == null ? NO_GROUP : g.groupId);
                    fill(e, "GroupMonth", cut.get(y + "/" + m + "/" + p[1]), begin.get(y + "/" + m + "/" + p[1]));
                    groups.add(e);
                }
                Map<String, Object> mo = Json.obj("month", String.valueOf(m), "actualSalaryGroupMonthList", groups);
                fill(mo, "Month", cut.get(y + "/" + m), begin.get(y + "/" + m));
                mo.put("lastUpdateShiftSumMoneyMonth", String.valueOf(increase(sh.months, y + "/" + m, cut.get(y + "/" + m))));
                months.add(mo);
            }
            Map<String, Object> yo = Json.obj("year", String.valueOf(y), "actualSalaryMonthList", months);
            fill(yo, "Year", cut.get(y + ""), begin.get(y + ""));
            yo.put("lastUpdateShiftSumMoneyYear", String.valueOf(increase(sh.years, y + "", cut.get(y + ""))));
            years.add(yo);
        }
        return Json.obj("lastDispDateMonth", sh.monthAt, "lastDispDateYear", sh.yearAt,
                "salarySumAll", String.valueOf(s0), "transpSumAll", String.valueOf(s1), "workMinutesSumAll", String.valueOf(s2),
                "actualSalaryYearList", years);
    }

    private static void fill(Map<String, Object> o, String suffix, long[] cut, long[] begin) {
        String[] names = {"SalarySum", "TranspSum", "ShiftCntSum", "WorkMinutesSum"};
        for (int i = 0; i < 4; i++) {
            o.put("cutOff" + names[i] + suffix, String.valueOf(cut == null ? 0 : cut[i]));
            o.put("begin" + names[i] + suffix, String.valueOf(begin == null ? 0 : begin[i]));
        }
    }

    private static long increase(Map<String, Long> before, String k, long[] now) {
        if (before == null) return 0;
        long v = now == null ? 0 : now[0];
        return Math.max(0, v - before.getOrDefault(k, 0L));
    }

    /** [0] month sums by "y/m", [1] year sums by "y", of pay earned so far, by payday month. */
    private static List<Map<String, Long>> earnedToDate(Db db, Db.User u) {
        Map<String, Long> months = new HashMap<>(), years = new HashMap<>();
        LocalDateTime now = LocalDateTime.now(Db.JST);
        for (Item i : items(db, u, true)) {
            if (i.end.isAfter(now)) continue;
            months.merge(i.payMonth.getYear() + "/" + i.payMonth.getMonthValue(), i.salary, Long::sum);
            years.merge(i.payMonth.getYear() + "", i.salary, Long::sum);
        }
        return List.of(months, years);
    }

    // ------------------------------------------------------------------ counting shifts

    /** The user's counted shifts, each with its pay, minutes, payday and share of transport. */
    static List<Item> items(Db db, Db.User u, boolean withNoGroup) {
        List<Item> out = new ArrayList<>();
        for (Db.Shift s : db.shifts.values()) {
            if (!u.id.equals(s.userId) || !ShiftArea.live(s)) continue;
            Item i = item(db, s);
            if (i != null && (i.group != null || withNoGroup)) out.add(i);
        }
        out.sort(Comparator.comparing((Item i) -> i.start));
        // Transport: once a work day (or a month, "1") per store; a one-shot shift has its own.
        Set<String> paid = new HashSet<>();
        for (Item i : out) {
            if (i.group == null) i.transp = i.transpRate;
            else if (paid.add(i.key + ("1".equals(i.transpType) ? "/m" + i.payMonth : "/d" + i.start.toLocalDate()))) i.transp = i.transpRate;
        }
        return out;
    }

    /** The pay of one stored shift (what schedule DTOs call sftSalary), or null when it earns nothing. */
    static Long payOf(Db db, Db.Shift s) {
        Item i = item(db, s);
        return i == null ? null : i.salary;
    }

    private static Item item(Db db, Db.Shift s) {
        if (!"schedule".equals(s.kind) && !"linked".equals(s.kind)) return null;
        LocalDateTime start = time(s.f.get("startDt")), end = time(s.f.get("endDt"));
        if (start == null || end == null) return null;
        Item i = new Item();
        i.start = start;
        i.end = end;
        Map<String, Object> terms;
        String payDay = s.f.get("payDay");
        if ("schedule".equals(s.kind) && payDay != null && payDay.matches("\\d{8}")) {
            // One-shot: its own rates and payday.
            terms = new HashMap<>(s.f);
            terms.putIfAbsent("salCtgry", "02");
            terms.putIfAbsent("salary", "8000");
            terms.remove("holidaySetupF");
            i.key = NO_GROUP;
            i.payMonth = YearMonth.of(num(payDay.substring(0, 4), 2012), num(payDay.substring(4, 6), 1));
            i.payDay = payDay;
            i.transpType = "shift";
        } else {
            String key = "linked".equals(s.kind) ? s.f.get("staffId") : s.f.get("groupId");
            Db.Group g = key == null ? null : db.groups.get(key);
            if (g == null && "linked".equals(s.kind) && db.users.get(s.userId) != null) {
                StoreArea.sync(db, db.users.get(s.userId));
                g = db.groups.get(key);
            }
            if (g == null || !s.userId.equals(g.userId) || !ShiftArea.counts(s)) return null;
            if ("linked".equals(s.kind) && (g.airStoreNo == null || "1".equals(g.copiedFlag))) return null;
            if ("schedule".equals(s.kind) && g.airStoreNo != null) return null;
            i.group = g;
            i.key = g.key();
            terms = termAt(g, start.toLocalDate());
            i.payMonth = payMonth(start.toLocalDate(), num(str(g.f.get("cutOffDate")), 99), num(str(g.f.get("payday")), 99));
            i.payDay = payDayCode(g);
            i.transpType = str(terms.get("transpCalcType"));
        }
        int brk = ShiftArea.breakOf(s);
        int nightBrk = num(s.f.get("nightBreakTime"), 0);
        long[] pay = pay(terms, start, end, brk, nightBrk, isHoliday(terms, start.toLocalDate()));
        i.salary = pay[0];
        i.minutes = pay[1];
        String own = s.f.get("sftIndvSalary");
        if (own == null && "1".equals(s.f.get("sftRecalcF"))) own = s.f.get("sftSalary");
        if (own != null && own.matches("\\d{1,9}")) i.salary = Long.parseLong(own);
        i.transpRate = num(str(terms.get("transp")), 0);
        return i;
    }

    /** The wage terms in force on a day: the newest term started by then, else the store's own. */
    static Map<String, Object> termAt(Db.Group g, LocalDate day) {
        String ymd = day.toString().replace("-", "");
        for (Map<String, Object> t : g.terms) {
            if (str(t.get("salaryStartDate")).compareTo(ymd) <= 0) return t;
        }
        return g.f;
    }

    /** The month whose payday pays for work on this day. */
    static YearMonth payMonth(LocalDate day, int cutOff, int payday) {
        YearMonth closing = YearMonth.from(day);
        if (cutOff >= 1 && cutOff <= 28 && day.getDayOfMonth() > cutOff) closing = closing.plusMonths(1);
        int later = payday == 90 || (payday >= 100 && payday < 200) ? 1 : payday == 91 || payday >= 200 ? 2 : 0;
        return closing.plusMonths(later);
    }

    /** The payday's day of month as SalarySumGroupMonthListDto.payDay: "1".."28", or "99" for month end. */
    static String payDayCode(Db.Group g) {
        int p = num(str(g.f.get("payday")), 99);
        return p == 99 || p == 90 || p == 91 ? "99" : String.valueOf(p % 100);
    }

    private static boolean isHoliday(Map<String, Object> t, LocalDate day) {
        if (str(t.get("holSalary")).isEmpty() || !(t.get("holidaySetupF") instanceof List)) return false;
        List<?> set = (List<?>) t.get("holidaySetupF");
        return set.contains(String.valueOf(day.getDayOfWeek().getValue() % 7)) || (set.contains("7") && CommonArea.isHoliday(day));
    }

    /**
     * {pay, worked minutes} of one shift under one set of wage terms, as the app reckons it: hourly
     * pay by half-hour slots of the time of day, night slots at the night rate, whole days added
     * for shifts of 24 hours or more; daily pay once; then overtime.
     */
    static long[] pay(Map<String, Object> t, LocalDateTime start, LocalDateTime end, int brk, int nightBrk, boolean holiday) {
        int rate = num(str(t.get("salary")), 1000);
        String ns = str(t.get("nightWorkStart")), ne = str(t.get("nightWorkEnd"));
        int nightRate = num(str(t.get("nightSalary")), rate);
        if (holiday) {
            ns = str(t.get("holNightWorkStart"));
            ne = str(t.get("holNightWorkEnd"));
            rate = num(str(t.get("holSalary")), rate);
            nightRate = num(str(t.get("holNightSalary")), rate);
        }
        long minutes = Duration.between(start, end).toMinutes() - brk - nightBrk;
        if (minutes < 0) return new long[] {0, 0};
        if ("02".equals(str(t.get("salCtgry")))) return new long[] {rate, minutes};
        int[] night = !ns.isEmpty() && !ne.isEmpty() ? slots(ns, ne) : null;
        if (night == null) night = new int[48];
        if (ns.isEmpty() || ne.isEmpty() || minuteOfDay(ns) == minuteOfDay(ne)) {
            return new long[] {overtime(minutes * rate / 60D, minutes, rate, t), minutes};
        }
        LocalDateTime from = start.plusMinutes(brk + nightBrk);
        int[] work = slots(String.format("%02d%02d", from.getHour(), from.getMinute()), String.format("%02d%02d", end.getHour(), end.getMinute()));
        if (work == null) work = new int[48];
        double pay = 0, oneDay = 0;
        for (int k = 0; k < 48; k++) {
            int r = night[k] != 0 ? nightRate : rate;
            pay += work[k] * (double) r / 60;
            oneDay += r / 2D;
        }
        if (minutes >= 1440) pay += oneDay * (minutes / 1440);
        pay = Math.round(pay * 100000.0) / 100000.0;
        return new long[] {overtime(pay, minutes, rate, t), minutes};
    }

    private static long overtime(double pay, long minutes, int rate, Map<String, Object> t) {
        String kind = str(t.get("allowanceKind")), pres = str(t.get("presWorkTime")), allowance = str(t.get("allowance"));
        if (kind.isEmpty() || pres.isEmpty() || "0".equals(pres) || allowance.isEmpty() || "0".equals(allowance)) return (long) pay;
        double extra = minutes - num(pres, 0);
        if (extra > 0) {
            if ("0".equals(kind)) pay += extra / 60 * num(allowance, 0);
            else pay += extra / 60 * rate * num(allowance, 0) / 100;
        }
        return (int) pay;
    }

    /** Minutes of each half-hour of the day covered by HHmm..HHmm (across midnight when end < start). */
    private static int[] slots(String startHm, String endHm) {
        int start = minuteOfDay(startHm), end = minuteOfDay(endHm);
        if (start > 1439 || end > 1439) return null;
        int[] s = new int[48];
        if (start == end) return s;
        int sh = start / 30, sm = start % 30, eh = end / 30, em = end % 30;
        if (start < end) {
            if (sh == eh) {
                s[sh] = em - sm;
            } else {
                s[sh] = 30 - sm;
                for (int k = sh + 1; k < eh; k++) s[k] = 30;
                s[eh] = em;
            }
            return s;
        }
        for (int k = 0; k < eh; k++) s[k] = 30;
        if (sh != eh) {
            s[eh] = em;
            if (sm != 0) s[sh++] = 30 - sm;
        } else {
            s[eh] = em + (30 - sm);
            sh = eh + 1;
        }
        for (int k = sh; k < 48; k++) s[k] = 30;
        return s;
    }

    private static int minuteOfDay(String hm) {
        if (hm.length() != 4 || !hm.matches("\\d{4}")) return 0;
        return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(2));
    }

    // ------------------------------------------------------------------ small helpers

    static boolean validYear(int y) {
        return y >= 2012 && y <= 2033;
    }

    static boolean ownedBy(Db.Group g, Db.User u) {
        return g != null && u.id.equals(g.userId);
    }

    static LocalDateTime time(String s) {
        try {
            return s == null ? null : LocalDateTime.parse(s.length() > 19 ? s.substring(0, 19) : s, ISO);
        } catch (Exception e) {
            return null;
        }
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o).trim();
    }

    static int num(String s, int dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A form field holding a JSON object, or a JSON array of one object (how the app sends them). */
    static Map<String, Object> jsonObject(String v) {
        try {
            Object o = v == null ? null : Json.parse(v);
            if (o instanceof List && !((List<?>) o).isEmpty()) o = ((List<?>) o).get(0);
            if (!(o instanceof Map)) return null;
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
            return m;
        } catch (Exception e) {
            return null;
        }
    }
}
