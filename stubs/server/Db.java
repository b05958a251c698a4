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

        Store(String airStoreNo, String shopNm) {
            this.airStoreNo = airStoreNo;
            this.shopNm = shopNm;
        }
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
    private long nextUserId = 100001;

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
