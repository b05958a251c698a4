package jp.co.solnevan.shiftboard.util;

import android.annotation.SuppressLint;
import android.app.Application;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 既知のホスト一覧を保持するレジストリです。
 */
public final class HostRegistry {

    // 環境名とホスト名の対応表
    public static final Map<String, String> hosts = Collections.unmodifiableMap(new LinkedHashMap<String, String>(9) {{
        // Keys are environment names and values are host names. The map is unmodifiable, and
        // LinkedHashMap keeps insertion order.
        put("input", "");
        put("dev0", "dev0-app.env.corp.example");
        put("dev1", "dev1-app.env.corp.example");
        put("dev2", "dev2-app.env.corp.example");
        put("stg1", "stg1-app.env.corp.example");
        put("stg2", "stg2-app.env.corp.example");
        put("mnt", "mnt-app.env.corp.example");
        put("prd", "prd-app.env.corp.example");
        put("dev02shiftboard", "dev02app.dev.corp.example");
        put("shiftboard", "app.example");
    }});

    /**
     * 指定されたホスト名が許可リストに含まれるか判定
     * @param host ホスト名（ドメイン/サブドメイン）
     * @return {@code true} のとき許可済み
     */
    public static boolean isKnownHost(String host) {
        // The check runs against the values, not the keys. It needs an exact, case-sensitive
        // match, so a subdomain of a listed host is rejected.
        return hosts.containsValue(host);
    }

    /**
     * URL から host 部を抽出して {@link #isKnownHost(String)} で判定。
     *
     * @param url 完全URL（例: {@code https://prd-app.env.corp.example/path}）
     * @return {@code true} のとき許可済み
     */
    public static boolean isKnownHostUrl(String url) {
        if (url == null) return false;
        // Only lower-case http or https is accepted. Group 2 ends at a port or the first "/". A
        // query without a path, or user info, stays in the host part and fails the match.
        Pattern p = Pattern.compile("^(http|https)://(.+?)(:\\d+)?(/.*)?$");
        Matcher m = p.matcher(url);
        return m.find() && isKnownHost(m.group(2));
    }

    /**
     * 初期化処理の入口。<br>
     * 現在は空実装で、呼び出しても何もしません。
     *
     * @param application アプリケーション
     */
    @SuppressLint("Unchecked")
    public static void setUp(Application application) {
    }

    /**
     * 常に false を返します。
     * @param application アプリケーション
     * @return {@code false} のとき無効
     */
    @SuppressLint("Unchecked")
    public static boolean isMockEnabled(Application application) {
        // Always false, whatever application is passed.
        return false;
    }
}
