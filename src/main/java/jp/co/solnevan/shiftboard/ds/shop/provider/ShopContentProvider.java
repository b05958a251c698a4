/*
 * Exposes the shop database from ShopDbHelper through BaseContentProvider, routing the WorkPlace
 * path to code 1 and the ShiftPattern path to code 2 under one authority.
 */
package jp.co.solnevan.shiftboard.ds.shop.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.solnevan.shiftboard.database.BaseContentProvider;
import jp.co.solnevan.shiftboard.ds.shop.db.ShopDbHelper;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.shop.entity.WorkPlace;

public class ShopContentProvider extends BaseContentProvider {

	@Override
	protected void setupUriMatcher(UriMatcher uriMatcher) {
		// Paths come from each entity's TABLE_NAME, so they follow any change to those constants.
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.shop",
				WorkPlace.TABLE_NAME, 1);
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.shop",
				ShiftPattern.TABLE_NAME, 2);
	}

	@Override
	protected SQLiteOpenHelper createDbHelper() {
		return new ShopDbHelper(getContext());
	}

}
