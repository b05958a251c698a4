/*
 * Stand-in server (not the maker's code): the web pages the app opens in its WebView or a browser
 * on https://{defines_sft_domain} (SBWebViewActivity, CommonWebViewActivity, the message
 * guideline, and the R.string URLs under https://app.example/), each a small plain page with a
 * title and one sentence. A campaign page /lp/campaign/{noticeKind}/ shows the web notice of that
 * kind that was put in (NoticeArea); other kinds are not found.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Serves each fixed page in PAGES and answers /lp/campaign/ paths by removing every slash from the
 * rest of the path (so /lp/campaign/5/ gives kind "5"). It then scans db.notices from the last
 * entry back, so the most recently added campaign notice of that kind wins. page builds the
 * escaped HTML, and if no notice matches it returns a 404 page.
 */
final class WebArea implements Routes.Area {
    static final Map<String, String[]> PAGES = Map.ofEntries(
            Map.entry("/help", new String[] {"使い方", "アプリの使い方をご案内します。"}),
            Map.entry("/help/fee", new String[] {"給料計算の使い方", "シフトから給料を計算する方法をご案内します。"}),
            Map.entry("/help/paymenterror", new String[] {"お支払いエラーについて", "お支払いができなかったときの確認方法をご案内します。"}),
            Map.entry("/help/airshift", new String[] {"シフト時間の変更について", "お店のシフトの時間を変更する方法をご案内します。"}),
            Map.entry("/help/myshift", new String[] {"自分のシフトの使い方", "自分のシフトを登録する方法をご案内します。"}),
            Map.entry("/help/group", new String[] {"お店の使い方", "お店を登録して管理する方法をご案内します。"}),
            Map.entry("/help/other", new String[] {"その他の使い方", "そのほかの機能の使い方をご案内します。"}),
            Map.entry("/help/faq", new String[] {"よくある質問", "よくいただく質問とその答えです。"}),
            Map.entry("/help/contact", new String[] {"お問い合わせ", "ご質問やご意見はこちらからお送りください。"}),
            Map.entry("/contact", new String[] {"お問い合わせ", "ご質問やご意見はこちらからお送りください。"}),
            Map.entry("/terms", new String[] {"利用規約", "このアプリをご利用いただくための約束事です。"}),
            Map.entry("/privacy", new String[] {"プライバシーポリシー", "お預かりする個人情報の取り扱いについて説明します。"}),
            Map.entry("/message_privacypolicy", new String[] {"メッセージのプライバシーポリシー", "メッセージの内容の取り扱いについて説明します。"}),
            Map.entry("/sft/pswdreset", new String[] {"パスワードの再設定", "登録したメールアドレスに再設定の案内をお送りします。"}),
            Map.entry("/lp/twitter", new String[] {"Twitterでシェア", "シフトの記録をTwitterでシェアできます。"}),
            Map.entry("/jq/terms", new String[] {"お仕事探しの利用規約", "お仕事探しをご利用いただくための約束事です。"}),
            Map.entry("/jq/help/kantan_payment", new String[] {"かんたん払いについて", "お給料をすぐに受け取れるしくみをご案内します。"}));

    @Override
    public void register(Routes routes, Db db) {
        PAGES.forEach((path, page) -> routes.raw("GET", Routes.API_HOST, path, r -> page(200, page[0], page[1])));
        routes.prefix("GET", Routes.API_HOST, "/lp/campaign", r -> {
            String kind = r.path.substring("/lp/campaign/".length()).replace("/", "");
            for (int i = db.notices.size() - 1; i >= 0; i--) {
                Map<String, Object> n = db.notices.get(i);
                if (NoticeArea.CAMPAIGN.equals(n.get("cassetteKind")) && kind.equals(String.valueOf(n.get("noticeKind")))) {
                    return page(200, String.valueOf(n.get("dispStr")), String.valueOf(n.get("body")));
                }
            }
            return page(404, "ページが見つかりません", "このキャンペーンは終了したか、存在しません。");
        });
    }

    static Routes.Reply page(int status, String title, String sentence) {
        String html = "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>\n"
                + "<body><h1>" + esc(title) + "</h1>\n<p>" + esc(sentence) + "</p></body></html>\n";
        return new Routes.Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
