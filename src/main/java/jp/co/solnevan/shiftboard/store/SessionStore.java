/*
 * A single eagerly made instance offers three separate clears: values held statically on
 * ShiftboardApplication, the HTTP response cache, and requests still running. Each clear delegates
 * to one static helper.
 */
package jp.co.solnevan.shiftboard.store;

import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.image.net.HttpClientFactory;
import jp.co.solnevan.shiftboard.request.ApiRequests;

/**
 * メモリ上に保持しているセッション中のデータ.<br>
 * ローカルデータの全削除（ログアウト・セッション切れ）時に、前のセッションのものを残さないように消す。
 */
public final class SessionStore {

    /**
     * Created when the class loads; the object holds no state of its own.
     */
    private static final SessionStore instance = new SessionStore();

    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return instance;
    }

    /**
     * 保持しているグループ一覧・給与集計・給与実績・目標一覧を消す
     */
    public void clear() {
        ShiftboardApplication.setGroups(null);
        ShiftboardApplication.setSalaryTotal(null);
        ShiftboardApplication.setSalaryActual(null);
        ShiftboardApplication.setGoalList(null);
    }

    /**
     * 通信のレスポンスキャッシュを消す
     */
    public void clearCache() {
        HttpClientFactory.evictCache();
    }

    /**
     * 実行中の通信をすべてキャンセルする
     */
    public void clearState() {
        ApiRequests.cancelAll();
    }
}
