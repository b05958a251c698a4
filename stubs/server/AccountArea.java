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

final class AccountArea implements Routes.Area {
    static final long SESSION_DAYS = 30;
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("yyyy/MM/dd 00:00:00");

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
