/*
 * Exposes the master tables (work genre, prefecture, city, holiday) through the shared
 * content-provider base, which gets its URI table and database helper from this subclass.
 */
package jp.co.solnevan.shiftboard.ds.master.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.solnevan.shiftboard.database.BaseContentProvider;
import jp.co.solnevan.shiftboard.ds.masterdb.MasterDbHelper;

/**
 * マスタデータのProviderの実装クラス
 */
public class MasterContentProvider extends BaseContentProvider {

	/**
	 * Each table path under the authority maps to its own match code, and the codes must not
	 * repeat.
	 */
	@Override
	protected void setupUriMatcher(UriMatcher uriMatcher) {
		// 職種
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.master", "MT_WK_GEN", 1);
		// 都道府県
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.master", "MT_PFE", 5);
		// 市区町村
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.master", "MT_CTY", 6);
        // 祝日
        uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.master", "MT_HOLIDAY", 10);
	}

	@Override
	protected SQLiteOpenHelper createDbHelper() {
		// Returns the helper from MasterDbHelper.getInstance instead of creating a new one.
		return MasterDbHelper.getInstance(this.getContext());
	}

}
