/*
 * Stand-in server (not the maker's code): accounts, login and sessions. Field names follow the
 * app's DTOs: AccountCreateDto, SendLoginDto, ResponseDto, AccountReferenceDto/AccountDto,
 * AccountCheckFirstLoginOverlapResponseDto, PrivacyPolicyDto, AccountProfileDto. Field-error codes
 * are the ones util/ValidationError names where the app names the case.
 */
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;

/**
 * Serves account, login, logout, session-refresh, agreement and profile paths through Routes.api,
 * and Routes.control paths that seed users, A/B parameters and terms revisions or read back server
 * state. Users, sessions, stores and images live in the shared Db; app versions, A/B parameters,
 * agreements and revision counters live in this object's own maps. Where an Api.Errors collects
 * input errors, writes come after its check() call. Mail and account-id clashes are found by a
 * case-insensitive scan of the other users. agree/get flags a revision published since the user's
 * last call, then records it as told, so each is flagged once.
 */
final class AccountArea implements Routes.Area {
    static final long SESSION_DAYS = 30;
    /** By user id: the app version last reported, and the A/B parameters given. */
    private final Map<String, String> appVersions = new java.util.HashMap<>();
    private final Map<String, java.util.List<Map<String, Object>>> abParams = new java.util.HashMap<>();
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("yyyy/MM/dd 00:00:00");
    /** userId -> termSetId -> {screenId, agreedAt}. */
    private final Map<String, Map<String, Object>> agreements = new java.util.concurrent.ConcurrentHashMap<>();
    /** Revisions published of the terms [0] and the privacy policy [1], and how far each user was told. */
    private final int[] revisions = new int[2];
    private final Map<String, int[]> toldRevisions = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void register(Routes routes, Db db) {
        routes.api("account/crtSftId/", Routes.Auth.OPTIONAL, r -> {
            if (r.str("deviceId").isEmpty()) throw Api.invalid("deviceId", "required", "端末IDがありません。");
            Db.User u = db.newUser();
            u.deviceId = r.str("deviceId");
            Db.Session s = db.newSession(u, SESSION_DAYS);
            return Json.obj("sftUserId", u.id, "sftAccessToken", s.token);
        });

        routes.api("login/do/", Routes.Auth.OPTIONAL, r -> {
            String loginId = r.str("loginId");
            String password = r.get("password");
            Api.Errors e = new Api.Errors();
            if (loginId.isEmpty()) e.add("loginId", "required", "メールアドレスを入力してください。");
            if (password == null || password.isEmpty()) e.add("password", "required", "パスワードを入力してください。");
            e.check();
            Db.User found = null;
            for (Db.User u : db.users.values()) {
                String id = "4".equals(r.str("loginKind")) ? u.mailAddr : u.accountId;
                if (id != null && id.equalsIgnoreCase(loginId)) found = u;
            }
            if (found == null || !found.passwordIs(password)) {
                throw Api.invalid("password", "TSFT_PRME0024", "メールアドレスまたはパスワードが正しくありません。");
            }
            if (!r.str("deviceId").isEmpty()) found.deviceId = r.str("deviceId");
            Db.Session s = db.newSession(found, SESSION_DAYS);
            return Json.obj("sftAccessToken", s.token, "sftUserId", found.id, "userState", "2");
        });

        routes.api("logout/do/", Routes.Auth.SESSION, r -> {
            db.sessions.remove(r.session.token);
            return null;
        });

        routes.api("login/termUpdt/", Routes.Auth.OPTIONAL, r -> {
            if (r.session == null) {
                // Nothing to refresh before any session exists; a token we don't know has ended.
                if (!r.str("sftAccessToken").isEmpty()) throw Api.sessionGone();
                return null;
            }
            r.session.expires = Instant.now().plusSeconds(SESSION_DAYS * 86400);
            return null;
        });

        // The app reports its version once per new version (DialogHelper.syncIfNeeded); kept per user.
        routes.api("account/appVersion/", Routes.Auth.SESSION, r -> {
            appVersions.put(r.user.id, r.str("appVersion"));
            return null;
        });
        // The A/B parameters a user is given (DialogHelper.fetchAbTestList): those the control path put in.
        routes.api("account/abTest/", Routes.Auth.SESSION,
                r -> Json.obj("validAbParames", abParams.getOrDefault(r.user.id, java.util.List.of())));
        routes.control("POST", "account/abTest", r -> {
            Map<String, Object> p = Json.obj("abTestType", r.str("abTestType"), "abTestParam", r.str("abTestParam"));
            abParams.computeIfAbsent(r.str("sftUserId"), k -> new java.util.ArrayList<>()).add(p);
            return p;
        });
        routes.control("GET", "account/appVersions", r -> appVersions);

        routes.api("account/ref/", Routes.Auth.SESSION, r -> Json.obj("account", account(db, r, r.user)));

        routes.api("account/mod/", Routes.Auth.SESSION, r -> {
            modify(db, r, r.user);
            return null;
        });

        routes.api("account/del/", Routes.Auth.SESSION, r -> {
            if (!db.storesOf(r.user).isEmpty()) {
                throw Api.invalid("account", "linked", "お店と連携中のため、アカウントを削除できません。");
            }
            db.deleteUser(r.user);
            return null;
        });

        routes.api("account/passwordAuth/", Routes.Auth.SESSION, r -> {
            if (!r.user.passwordIs(r.get("password"))) {
                throw new Api.Fail("404", "パスワード確認", "パスワードが正しくありません。", null);
            }
            return null;
        });

        routes.api("account/check/firstLoginOverlap/", Routes.Auth.OPTIONAL, r -> {
            String value = r.str("inputValue");
            Api.Errors e = new Api.Errors();
            boolean mail = "2".equals(r.str("itemKind"));
            if (mail) checkMail(e, "inputValue", value);
            else if ("1".equals(r.str("itemKind"))) checkAccountId(e, "inputValue", value);
            else e.add("itemKind", "format", "確認する項目の種類が正しくありません。");
            e.check();
            boolean taken = false;
            for (Db.User u : db.users.values()) {
                String v = mail ? u.mailAddr : u.accountId;
                if (u != r.user && v != null && v.equalsIgnoreCase(value)) taken = true;
            }
            return Json.obj("checkResult", taken ? "NG" : "OK");
        });

        routes.api("account/privacyPolicy/ref", Routes.Auth.SESSION,
                r -> Json.obj("msgPrivacyPolicyStatus", r.user.privacyPolicyStatus));

        routes.api("account/privacyPolicy/mod", Routes.Auth.SESSION, r -> {
            String status = r.str("msgPrivacyPolicyStatus");
            if (!Set.of("0", "1", "2").contains(status)) {
                throw Api.invalid("msgPrivacyPolicyStatus", "format", "同意の状態が正しくありません。");
            }
            r.user.privacyPolicyStatus = status;
            return null;
        });

        routes.api("account/cooperate/", Routes.Auth.SESSION, r -> {
            Api.Errors e = new Api.Errors();
            Db.Store store = db.stores.get(r.str("airStoreNo"));
            if (r.str("airStoreNo").isEmpty()) e.add("airStoreNo", "required", "店舗IDを入力してください。");
            else if (store == null) e.add("airStoreNo", "notFound", "この店舗IDのお店は見つかりません。");
            else if (store.staffUserIds.contains(r.user.id)) e.add("airStoreNo", "linked", "このお店とはすでに連携しています。");
            if (r.str("lastName").isEmpty()) e.add("lastName", "required", "姓を入力してください。");
            if (r.str("firstName").isEmpty()) e.add("firstName", "required", "名を入力してください。");
            checkTel(e, "telNo", r.str("telNo"));
            e.check();
            byte[] img = r.files.get("imgFile");
            String imgId = img != null && img.length > 0 ? db.putImage(img, "image/jpeg") : r.user.imgId;
            store.joinRequests.put(r.user.id, Json.obj("sftUserId", r.user.id, "lastName", r.str("lastName"),
                    "firstName", r.str("firstName"), "telNo", r.str("telNo"), "imgId", imgId,
                    "requestedAt", Instant.now().toString()));
            return Json.obj("sftUserImgUrl", Db.imageUrl(r, imgId));
        });

        // Agreement records (acunt_0034/0035): add keeps which term set a user agreed to on which
        // screen; get tells, once each, of the terms or privacy-policy revisions published (by the
        // control path below) since the user was last told.
        routes.api("account/agree/add/", Routes.Auth.SESSION, r -> {
            Api.Errors e = new Api.Errors();
            if (r.str("termSetId").isEmpty()) e.add("termSetId", "required", "同意項目がありません。");
            if (r.str("screenId").isEmpty()) e.add("screenId", "required", "画面IDがありません。");
            e.check();
            agreements.computeIfAbsent(r.user.id, k -> new java.util.LinkedHashMap<>())
                    .put(r.str("termSetId"), Json.obj("screenId", r.str("screenId"), "agreedAt", Instant.now().toString()));
            return null;
        });
        routes.api("account/agree/get/", Routes.Auth.SESSION, r -> {
            int[] told = toldRevisions.computeIfAbsent(r.user.id, k -> new int[2]);
            Map<String, Object> out = Json.obj("termsF", told[0] < revisions[0] ? "1" : "0",
                    "privacyPolicyF", told[1] < revisions[1] ? "1" : "0");
            told[0] = revisions[0];
            told[1] = revisions[1];
            return out;
        });
        routes.control("POST", "account/agreeRevision", r -> {
            revisions["privacyPolicy".equals(r.str("kind")) ? 1 : 0]++;
            return Json.obj("terms", revisions[0], "privacyPolicy", revisions[1]);
        });
        routes.control("GET", "account/agreements", r -> agreements);

        // Control paths (loopback only). A user as one made on another phone would be: with mail and
        // password, or without them (used without registering); names and birthday (yyyyMMdd) if given;
        // session=1 also hands out a session.
        routes.control("POST", "account", r -> {
            Api.Errors e = new Api.Errors();
            boolean mail = !r.str("mailAddr").isEmpty();
            if (mail) checkMail(e, "mailAddr", r.str("mailAddr"));
            if (mail) checkPassword(e, "password", r.str("password"));
            if (!e.list.isEmpty() || (mail && taken(db, null, r.str("mailAddr"), true))) {
                return Routes.Reply.json(400, Json.obj("error", e.list.isEmpty() ? "mailAddr taken" : e.list));
            }
            Db.User u = db.newUser();
            if (mail) {
                u.mailAddr = r.str("mailAddr");
                u.setPassword(r.str("password"));
                u.accountId = "sb" + u.id;
            }
            if (!r.str("lastNm").isEmpty()) u.lastNm = r.str("lastNm");
            if (!r.str("firstNm").isEmpty()) u.firstNm = r.str("firstNm");
            if (!r.str("birthday").isEmpty()) u.birthday = LocalDate.parse(r.str("birthday"), YMD);
            Map<String, Object> out = control(db, u);
            if ("1".equals(r.str("session"))) out.put("sftAccessToken", db.newSession(u, SESSION_DAYS).token);
            return out;
        });
        // Every user as the server keeps it, with the sessions it holds.
        routes.control("GET", "accounts", r -> {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Db.User u : db.users.values()) out.add(control(db, u));
            return Json.obj("accounts", out);
        });
    }

    private static Map<String, Object> control(Db db, Db.User u) {
        int sessions = 0;
        for (Db.Session s : db.sessions.values()) {
            if (s.userId.equals(u.id) && s.expires.isAfter(Instant.now())) sessions++;
        }
        Db.Image img = u.imgId == null ? null : db.images.get(u.imgId);
        return Json.obj("sftUserId", u.id, "deviceId", u.deviceId, "mailAddr", u.mailAddr, "accountId", u.accountId,
                "hasPassword", u.pwHash != null, "lastNm", u.lastNm, "firstNm", u.firstNm, "telNo", u.telNo,
                "birthday", u.birthday == null ? null : u.birthday.format(YMD),
                "imgBytes", img == null ? 0 : img.bytes.length, "sessions", sessions);
    }

    /** AccountDto as account/ref answers it. */
    static Map<String, Object> account(Db db, Req r, Db.User u) {
        boolean named = u.lastNm != null && u.firstNm != null;
        return Json.obj(
                "accountStatus", u.registered() ? "1" : "0",
                "accountId", u.accountId,
                "lastNm", u.lastNm,
                "firstNm", u.firstNm,
                "mailAddr", u.mailAddr,
                "birthday", u.birthday == null ? null : u.birthday.format(BIRTHDAY),
                "birthdayLong", u.birthday == null ? null
                        : String.valueOf(u.birthday.atStartOfDay(Db.JST).toInstant().toEpochMilli()),
                "snsAccountImg", Db.imageUrl(r, u.imgId),
                "telNo", u.telNo,
                "nmUpdtStatus", named ? "1" : "0",
                "linkStatus", db.storesOf(u).isEmpty() ? "0" : "1");
    }

    /** account/mod: prcessKind 1 registers mail and password; 2 edits the account (form or multipart). */
    private static void modify(Db db, Req r, Db.User u) {
        Api.Errors e = new Api.Errors();
        String kind = r.str("prcessKind");
        String mail = r.str("mailAddr");
        String newPassword = r.get("newPassword") == null ? "" : r.get("newPassword");
        checkMail(e, "mailAddr", mail);
        if (!e.has("mailAddr") && taken(db, u, mail, true)) {
            e.add("mailAddr", "TSFT_PRME0056", "このメールアドレスはすでに登録されています。");
        }
        if ("1".equals(kind)) {
            checkPassword(e, "newPassword", newPassword);
            e.check();
            u.mailAddr = mail;
            u.setPassword(newPassword);
            if (u.accountId == null) u.accountId = "sb" + u.id;
            return;
        }
        if (!"2".equals(kind)) e.add("prcessKind", "format", "処理の種類が正しくありません。");
        String accountId = r.str("accountId");
        checkAccountId(e, "accountId", accountId);
        if (!e.has("accountId") && taken(db, u, accountId, false)) {
            e.add("accountId", "duplicate", "このアカウントIDはすでに使われています。");
        }
        if (r.str("lastNm").isEmpty()) e.add("lastNm", "required", "姓を入力してください。");
        if (r.str("firstNm").isEmpty()) e.add("firstNm", "required", "名を入力してください。");
        checkTel(e, "telNo", r.str("telNo"));
        LocalDate birthday = null;
        if (!r.str("birthday").isEmpty()) {
            try {
                birthday = LocalDate.parse(r.str("birthday"), YMD);
            } catch (Exception x) {
                e.add("birthday", "format", "生年月日が正しくありません。");
            }
        }
        if (!newPassword.isEmpty()) {
            if (!u.passwordIs(r.get("nowPassword"))) e.add("nowPassword", "mismatch", "現在のパスワードが正しくありません。");
            checkPassword(e, "newPassword", newPassword);
        }
        e.check();
        u.mailAddr = mail;
        u.accountId = accountId;
        u.lastNm = r.str("lastNm");
        u.firstNm = r.str("firstNm");
        u.telNo = r.str("telNo").isEmpty() ? null : r.str("telNo");
        if (birthday != null) u.birthday = birthday;
        if (!newPassword.isEmpty()) u.setPassword(newPassword);
        byte[] img = r.files.get("imgFile");
        if (img != null && img.length > 0) {
            if (u.imgId != null) db.images.remove(u.imgId);
            u.imgId = db.putImage(img, "image/jpeg");
        }
    }

    private static boolean taken(Db db, Db.User self, String value, boolean mail) {
        for (Db.User o : db.users.values()) {
            String v = mail ? o.mailAddr : o.accountId;
            if (o != self && v != null && v.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    static void checkMail(Api.Errors e, String param, String mail) {
        if (mail.isEmpty()) e.add(param, "required", "メールアドレスを入力してください。");
        else if (mail.length() > 256) e.add(param, "TSFT_PRME0041", "メールアドレスが長すぎます。");
        else if (!mail.matches("[\\x21-\\x7e]+")) e.add(param, "TSFT_PRME0003", "メールアドレスに使えない文字が含まれています。");
        else if (!mail.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")) {
            e.add(param, "TSFT_PRME0042", "メールアドレスの形式が正しくありません。");
        }
    }

    /** The app's own rules (AppUtils.validatePassword): 6 to 12 half-width letters and digits, both kinds. */
    static void checkPassword(Api.Errors e, String param, String pw) {
        if (pw.isEmpty()) e.add(param, "required", "パスワードを入力してください。");
        else if (pw.length() < 6 || pw.length() > 12) e.add(param, "TSFT_PRME0040", "パスワードは6〜12文字で入力してください。");
        else if (!pw.matches("[a-zA-Z0-9]+")) e.add(param, "TSFT_PRME0050", "パスワードに使えない文字が含まれています。半角英数字で入力してください。");
        else if (pw.matches("[a-zA-Z]+") || pw.matches("[0-9]+")) e.add(param, "TSFT_PRME0051", "パスワードは英字と数字を組み合わせてください。");
    }

    /** ValidationPattern.ACCOUNT_ID, InputMaxLength.ACCOUNT_ID. */
    static void checkAccountId(Api.Errors e, String param, String id) {
        if (id.isEmpty()) e.add(param, "required", "アカウントIDを入力してください。");
        else if (id.length() > 50) e.add(param, "length", "アカウントIDは50文字以内で入力してください。");
        else if (!id.matches("[a-zA-Z0-9._-]+")) e.add(param, "format", "アカウントIDに使えない文字が含まれています。");
    }

    /** Optional; InputMaxLength.TEL_NUMBER. */
    static void checkTel(Api.Errors e, String param, String tel) {
        if (!tel.isEmpty() && !tel.matches("[0-9-]{1,13}")) e.add(param, "format", "電話番号は13文字以内の数字で入力してください。");
    }
}
