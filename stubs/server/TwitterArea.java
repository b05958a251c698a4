/*
 * Stand-in server (not the maker's code): Twitter's API, which can't be had here, as far as the
 * app's twitter4j calls reach it (task.TwitterAuth). twitter4j is pointed here by its own
 * configuration (twitter4j.properties: restBaseURL and the oauth.* URLs on api.twitter.example).
 *
 * OAuth 1.0a as Twitter runs it: POST oauth/request_token (the consumer's key and oauth_callback)
 * gives a request token; the user signs in on GET/POST oauth/authorize (session[username_or_email],
 * session[password]) and is sent back to the callback with oauth_token and oauth_verifier (a page
 * that redirects, as Twitter's does); POST oauth/access_token trades the request token and its
 * verifier, once, for the user's access token. The REST calls are taken with an access token in
 * the OAuth header: GET 1.1/account/verify_credentials.json (the user), POST
 * 1.1/statuses/update.json and update_with_media.json (status, media[]) keep the status and its
 * image; a status the same as the user's last one is refused with code 187. The images are served
 * back at /media/{id}.jpg. Signatures are not checked (the consumer secret is the app's own).
 *
 * Control paths (loopback only, on app.example): POST twitter/account (screen_name, name,
 * password) makes an account; GET twitter/statuses lists the statuses kept, oldest first.
 */
package server;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TwitterArea implements Routes.Area {
    static final String HOST = "api.twitter.example";
    static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    private static final class Account {
        final long id;
        final String screenName, name, passwordHash, createdAt;
        int statuses;

        Account(long id, String screenName, String name, String passwordHash) {
            this.id = id;
            this.screenName = screenName;
            this.name = name;
            this.passwordHash = passwordHash;
            this.createdAt = now();
        }
    }

    /** A request token: its consumer and callback, then the account that approved it and the verifier. */
    private static final class Pending {
        final String consumerKey, secret, callback;
        Account approvedBy;
        String verifier;

        Pending(String consumerKey, String secret, String callback) {
            this.consumerKey = consumerKey;
            this.secret = secret;
            this.callback = callback;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Pending> requestTokens = new HashMap<>();
    /** Access token: the consumer it was given to and the account. */
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    /** The statuses kept, oldest first, and beside each the text as it was posted (by index). */
    private final List<Map<String, Object>> statuses = new ArrayList<>();
    private final List<String> posted = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private long nextId = 1000000000000000000L;

    @Override
    public void register(Routes routes, Db db) {
        routes.raw("POST", HOST, "/oauth/request_token", this::requestToken);
        routes.raw("GET", HOST, "/oauth/authorize", r -> signInPage(r.str("oauth_token"), null));
        routes.raw("POST", HOST, "/oauth/authorize", this::authorize);
        routes.raw("POST", HOST, "/oauth/access_token", this::accessToken);
        routes.raw("GET", HOST, "/1.1/account/verify_credentials.json", r -> {
            Account a = caller(r);
            return a == null ? invalidToken() : user(a);
        });
        routes.raw("POST", HOST, "/1.1/statuses/update.json", this::update);
        routes.raw("POST", HOST, "/1.1/statuses/update_with_media.json", this::update);
        routes.prefix("GET", HOST, "/media", r -> {
            byte[] b = media.get(r.path.substring("/media/".length()));
            return b == null ? error(404, 34, "Sorry, that page does not exist.") : new Routes.Reply(200, "image/jpeg", b);
        });
        routes.control("POST", "twitter/account", r -> {
            String screenName = r.str("screen_name");
            if (screenName.isEmpty() || r.str("password").isEmpty() || accounts.containsKey(screenName.toLowerCase())) {
                return Routes.Reply.json(400, Json.obj("error", "screen_name (new) and password are needed"));
            }
            Account a = new Account(nextId++, screenName, r.str("name").isEmpty() ? screenName : r.str("name"), Db.hash(r.str("password")));
            accounts.put(screenName.toLowerCase(), a);
            return user(a);
        });
        routes.control("GET", "twitter/statuses", r -> Json.obj("statuses", statuses));
    }

    private Object requestToken(Req r) {
        Map<String, String> oauth = oauth(r);
        String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : r.str("oauth_callback");
        if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_signature") == null) return error(401, 32, "Could not authenticate you.");
        if (callback.isEmpty()) return error(401, 417, "Desktop applications only support the oauth_callback value 'oob'");
        String token = Db.token();
        Pending p = new Pending(oauth.get("oauth_consumer_key"), Db.token(), callback);
        requestTokens.put(token, p);
        return form("oauth_token", token, "oauth_token_secret", p.secret, "oauth_callback_confirmed", "true");
    }

    /** The sign-in form posted: the account approves the request token and goes back to the callback. */
    private Object authorize(Req r) {
        String token = r.str("oauth_token");
        Pending p = requestTokens.get(token);
        if (p == null) return WebArea.page(403, "Twitter", "This page is no longer valid.");
        Account a = accounts.get(r.str("session[username_or_email]").toLowerCase());
        if (a == null || !a.passwordHash.equals(Db.hash(r.str("session[password]")))) return signInPage(token, "The username and password you entered did not match our records.");
        p.approvedBy = a;
        p.verifier = Db.token();
        String back = p.callback + (p.callback.contains("?") ? "&" : "?") + "oauth_token=" + enc(token) + "&oauth_verifier=" + enc(p.verifier);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + back
                + "\"><title>Twitter</title></head>\n<body><p>Redirecting you back to the application.</p><a href=\"" + back + "\">"
                + back + "</a></body></html>\n";
        return new Routes.Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object accessToken(Req r) {
        Map<String, String> oauth = oauth(r);
        Pending p = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
        String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : r.str("oauth_verifier");
        if (p == null || p.verifier == null || !p.verifier.equals(verifier) || !p.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            return error(401, 89, "Invalid request token.");
        }
        requestTokens.remove(oauth.get("oauth_token"));
        String token = p.approvedBy.id + "-" + Db.token();
        accessTokens.put(token, new Object[] {p.consumerKey, p.approvedBy});
        return form("oauth_token", token, "oauth_token_secret", Db.token(), "user_id", String.valueOf(p.approvedBy.id),
                "screen_name", p.approvedBy.screenName);
    }

    /** statuses/update(_with_media): status, and media[] for the image. */
    private Object update(Req r) {
        Account a = caller(r);
        if (a == null) return invalidToken();
        String text = r.str("status");
        byte[] image = r.files.get("media[]");
        if (text.isEmpty() && image == null) return error(403, 170, "Missing required parameter: status.");
        for (int i = statuses.size() - 1; i >= 0; i--) {
            Map<String, Object> s = statuses.get(i);
            if (((Map<?, ?>) s.get("user")).get("id").equals(a.id)) {
                if (text.equals(posted.get(i))) return error(403, 187, "Status is a duplicate.");
                break;
            }
        }
        long id = nextId++;
        Map<String, Object> entities = Json.obj("hashtags", List.of(), "symbols", List.of(), "user_mentions", List.of(), "urls", List.of());
        Map<String, Object> status = Json.obj("created_at", now(), "id", id, "id_str", String.valueOf(id), "text", text,
                "truncated", false, "user", null,
                "entities", entities,
                "retweet_count", 0, "favorite_count", 0, "favorited", false, "retweeted", false, "lang", "ja");
        if (image != null) {
            java.awt.image.BufferedImage img;
            try {
                img = javax.imageio.ImageIO.read(new ByteArrayInputStream(image));
            } catch (java.io.IOException e) {
                img = null;
            }
            if (img == null) return error(400, 324, "Image file is invalid.");
            long mediaId = nextId++;
            media.put(mediaId + ".jpg", image);
            String page = "https://" + HOST + "/" + a.screenName + "/status/" + id + "/photo/1";
            String full = text.isEmpty() ? page : text + " " + page;
            Map<String, Object> size = Json.obj("w", img.getWidth(), "h", img.getHeight(), "resize", "fit");
            status.put("text", full);
            entities.put("media", List.of(Json.obj("id", mediaId, "id_str", String.valueOf(mediaId),
                    "indices", List.of(full.codePointCount(0, full.length() - page.length()), full.codePointCount(0, full.length())),
                    "media_url", "http://" + HOST + "/media/" + mediaId + ".jpg", "media_url_https", "https://" + HOST + "/media/" + mediaId + ".jpg",
                    "url", page, "display_url", page.substring("https://".length()), "expanded_url", page, "type", "photo",
                    "sizes", Json.obj("thumb", size, "small", size, "medium", size, "large", size))));
        }
        a.statuses++;
        status.put("user", user(a));
        statuses.add(status);
        posted.add(text);
        return status;
    }

    private Account caller(Req r) {
        Map<String, String> oauth = oauth(r);
        Object[] t = accessTokens.get(oauth.getOrDefault("oauth_token", ""));
        return t == null || !t[0].equals(oauth.get("oauth_consumer_key")) || oauth.get("oauth_signature") == null ? null : (Account) t[1];
    }

    private static Map<String, Object> user(Account a) {
        return Json.obj("id", a.id, "id_str", String.valueOf(a.id), "name", a.name, "screen_name", a.screenName,
                "location", "", "description", "", "url", null, "protected", false, "followers_count", 0, "friends_count", 0,
                "listed_count", 0, "created_at", a.createdAt, "favourites_count", 0, "verified", false, "statuses_count", a.statuses,
                "lang", null, "default_profile", true, "default_profile_image", true,
                "profile_image_url_https", "https://" + HOST + "/sticky/default_profile_images/default_profile_normal.png");
    }

    /** The OAuth parameters of the Authorization header ("OAuth k="v", ..."), decoded. */
    private static Map<String, String> oauth(Req r) {
        Map<String, String> out = new HashMap<>();
        String h = r.authorization;
        if (h == null || !h.regionMatches(true, 0, "OAuth ", 0, 6)) return out;
        for (String part : h.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String v = part.substring(eq + 1).trim();
            if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
            out.put(part.substring(0, eq).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static Routes.Reply signInPage(String token, String problem) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Twitter / Authorize an application</title></head>\n<body>"
                + (problem == null ? "" : "<p>" + problem + "</p>")
                + "<form action=\"/oauth/authorize\" method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + enc(token) + "\">"
                + "<input name=\"session[username_or_email]\"><input type=\"password\" name=\"session[password]\">"
                + "<input type=\"submit\" value=\"Authorize app\"></form></body></html>\n";
        return new Routes.Reply(problem == null ? 200 : 403, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Routes.Reply form(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) sb.append(i == 0 ? "" : "&").append(enc(kv[i])).append('=').append(enc(kv[i + 1]));
        return new Routes.Reply(200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Routes.Reply invalidToken() {
        return error(401, 89, "Invalid or expired token.");
    }

    private static Routes.Reply error(int status, int code, String message) {
        return Routes.Reply.json(status, Json.obj("errors", List.of(Json.obj("code", code, "message", message))));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(CREATED_AT);
    }
}
