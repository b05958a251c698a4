/*
 * Exposes the transaction database from TransactionDatabaseHelper through BaseContentProvider,
 * matching TS_SHIFT_DATA as code 1 and TS_SHIFT_DATA_TEMP as code 2 under its authority.
 */
package jp.co.solnevan.shiftboard.ds.transaction.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.solnevan.shiftboard.database.BaseContentProvider;
import jp.co.solnevan.shiftboard.ds.database.TransactionDatabaseHelper;

public class TransactionContentProvider extends BaseContentProvider {

	@Override
	protected void setupUriMatcher(UriMatcher uriMatcher) {
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.transaction",
				"TS_SHIFT_DATA", 1);
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.transaction",
				"TS_SHIFT_DATA_TEMP", 2);
	}

	@Override
	protected SQLiteOpenHelper createDbHelper() {
		return new TransactionDatabaseHelper(getContext());
	}

}
