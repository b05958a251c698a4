/*
 * Stand-in server (not the maker's code): everything the stand-in keeps, in memory, for as long as
 * it runs. The frame calls every handler while holding this object's lock, so handlers need no
 * locking of their own. Areas keep data that only they use in their own fields.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Db {
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        final String id;
        /** The enciphered form of id, learnt from this user's own requests (never computed). */
        String encId;
        String deviceId;
        String mailAddr;
        String accountId;
        String pwSalt;
        String pwHash;
        String lastNm;
        String firstNm;
        String telNo;
        LocalDate birthday;
        String imgId;
        String privacyPolicyStatus = "0";

        User(String id) {
            this.id = id;
        }

        boolean registered() {
            return mailAddr != null;
        }

        void setPassword(String pw) {
            pwSalt = token();
            pwHash = hash(pwSalt + pw);
        }

        boolean passwordIs(String pw) {
            return pwHash != null && pw != null && pwHash.equals(hash(pwSalt + pw));
        }
    }

    static final class Session {
        final String token;
        final String userId;
        Instant expires;

        Session(String token, String userId, Instant expires) {
            this.token = token;
            this.userId = userId;
            this.expires = expires;
        }
    }

    /** A store on the business side, known by its 13-digit airStoreNo. */
    static final class Store {
        final String airStoreNo;
        String shopNm;
        final Set<String> staffUserIds = new LinkedHashSet<>();
        /** Join requests sent with account/cooperate, by user id. */
        final Map<String, Map<String, Object>> joinRequests = new LinkedHashMap<>();
        /** How the app knows this linked store and its staff: GroupDto.groupId and staffId (see groupIdOf, staffIdOf). */
        String groupId;
        final Map<String, String> staffIds = new LinkedHashMap<>();
        /** Users the store released (account link cancelled): their rooms stay, frozen; their shifts may be copied. */
        final Set<String> releasedUserIds = new LinkedHashSet<>();

        Store(String airStoreNo, String shopNm) {
            this.airStoreNo = airStoreNo;
            this.shopNm = shopNm;
        }
    }

    /**
     * A store as one user keeps it (stores area). Own store: groupType "4", key groupId. A linked
     * store: airStoreNo set, key staffId; its groupType follows the Store ("1" staff, "2" applied,
     * "3" released). f holds the GroupDto fields as the app names them (shopNm, groupNm, locationCd,
     * telNo, bizcndCd, sftGroupColorKbn and the base wage terms salCtgry, salary, payday, cutOffDate,
     * transp, transpCalcType, holSalary, holidaySetupF, night*, holNight*, presWorkTime, allowance*);
     * terms are the later wage terms (GroupSalaryTermDto fields), newest first.
     */
    static final class Group {
        final String userId;
        final String groupId;
        String staffId;
        String airStoreNo;
        String quitFlg = "0";
        String copiedFlag = "0";
        final Map<String, Object> f = new LinkedHashMap<>();
        final List<Map<String, Object>> terms = new ArrayList<>();
        long updt = System.currentTimeMillis();

        Group(String userId, String groupId) {
            this.userId = userId;
            this.groupId = groupId;
        }

        String key() {
            return airStoreNo == null ? groupId : staffId;
        }
    }

    /**
     * A shift (shifts area). kind: "schedule" (own), "pref" (wish), "linked" (a store's),
     * "dayOff". f holds the fields as ScheduleDto / LinkedShiftDto name them: startDt, endDt
     * (yyyy-MM-dd'T'HH:mm:ss, Japan time), groupId, staffId, breakTime (sftBreakTime for linked),
     * nightBreakTime, status, sftAddKind, sftIndvSalary, sftSalary, sftRecalcF, sbDelFlg
     * ("1" = deleted), preUpdtDtLong, and for a one-shot shift payDay (yyyyMMdd) with its own
     * salary, salCtgry, nightSalary, nightWorkStart, nightWorkEnd, transp, presWorkTime,
     * allowanceKind, allowance.
     */
    static final class Shift {
        final String sftId;
        final String userId;
        String kind;
        final Map<String, String> f = new LinkedHashMap<>();

        Shift(String sftId, String userId, String kind) {
            this.sftId = sftId;
            this.userId = userId;
            this.kind = kind;
        }
    }

    /** Stores as users keep them, by Group.key(); shifts by sftId. */
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Shift> shifts = new LinkedHashMap<>();
    private long nextShiftId = 30000001;

    String newGroupId() {
        return String.valueOf(nextGroupId++);
    }

    String newShiftId() {
        return String.valueOf(nextShiftId++);
    }

    static final class Image {
        final byte[] bytes;
        final String type;

        Image(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Store> stores = new LinkedHashMap<>();
    final Map<String, Image> images = new HashMap<>();
    /** The notice tab's entries of every user, oldest first (NoticeArea.add makes them on any area's event). */
    final List<Map<String, Object>> notices = new ArrayList<>();
    private long nextUserId = 100001;
    private long nextGroupId = 700001;
    private long nextStaffId = 500001;

    /** The linked store's groupId, given the first time it is asked for. */
    String groupIdOf(Store s) {
        if (s.groupId == null) s.groupId = String.valueOf(nextGroupId++);
        return s.groupId;
    }

    /** A user's staffId in a store, given the first time it is asked for and kept after the user leaves. */
    String staffIdOf(Store s, User u) {
        return s.staffIds.computeIfAbsent(u.id, k -> String.valueOf(nextStaffId++));
    }

    Store storeByGroupId(String groupId) {
        for (Store s : stores.values()) {
            if (groupId != null && groupId.equals(s.groupId)) return s;
        }
        return null;
    }

    User newUser() {
        User u = new User(String.valueOf(nextUserId++));
        users.put(u.id, u);
        return u;
    }

    User userByEncId(String encId) {
        for (User u : users.values()) {
            if (encId != null && encId.equals(u.encId)) return u;
        }
        return null;
    }

    Session newSession(User u, long days) {
        Session s = new Session(token(), u.id, Instant.now().plusSeconds(days * 86400));
        sessions.put(s.token, s);
        return s;
    }

    void deleteUser(User u) {
        users.remove(u.id);
        sessions.values().removeIf(s -> s.userId.equals(u.id));
        if (u.imgId != null) images.remove(u.imgId);
        for (Store st : stores.values()) {
            st.staffUserIds.remove(u.id);
            st.joinRequests.remove(u.id);
        }
    }

    /** Keeps an uploaded image and gives its id, served at /img/{id}. */
    String putImage(byte[] bytes, String type) {
        String id = token();
        images.put(id, new Image(bytes, type));
        return id;
    }

    static String imageUrl(Req r, String imgId) {
        return imgId == null ? null : "https://" + r.hostHeader + "/img/" + imgId;
    }

    List<Store> storesOf(User u) {
        List<Store> out = new ArrayList<>();
        for (Store s : stores.values()) {
            if (s.staffUserIds.contains(u.id)) out.add(s);
        }
        return out;
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
