/*
 * Guards a shared content provider. Every insert, bulk insert, update, delete and query first
 * checks that the calling app's package is listed and that its single signing certificate hashes
 * to the expected SHA-256 value. Only then does the call pass to BaseContentProvider, which works
 * on the database opened by SharedDbHelper. Rejected calls do not throw; they return 0, an empty
 * Uri or null. The table of allowed packages is built on the first check and kept for later calls.
 */
package jp.co.solnevan.shiftboard.ds.shared.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.shiftboard.database.BaseContentProvider;
import jp.co.solnevan.shiftboard.ds.shareddb.SharedDbHelper;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.HashUtil;

public class SharedContentProvider extends BaseContentProvider {

	/** 呼出を許可するPackage名と署名ハッシュ(SHA-256)の対応表 */
	private volatile Map<String, String> signatureHashes;

	/**
	 * Callerのホワイトリストチェック
	 * 
	 * @return true:成功、false:失敗
	 */
	private boolean isCallerWhitelisted() {
		Context context = getContext();
		if (null == context) {
			return false;
		}
		if (null == signatureHashes) {
			Map<String, String> hashes = new HashMap<String, String>();
			hashes.put(
					"jp.co.solnevan.shiftboard",
					"8a3ccf6956cea14c788a4878c5c6e335755fe912ab4397df59f2299dcc680262");
			hashes.put(
					"jp.co.solnevan.JobQuicker.JobQuickerCustomer.android",
					"adb4d4c1ff923845d8ea67f755f2210166809a91a8aeb232f3f65373b201655e");
			signatureHashes = hashes;
		}
		try {
			// The package is that of the process making the current IPC call; a package missing
			// from the table gives a null signature, which fails the isEmpty test below.
			String callingPackageName = getCallingPackageName(getContext());
			String signature = signatureHashes.get(callingPackageName);
			PackageManager pm = getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(callingPackageName,
					PackageManager.GET_SIGNATURES);
			// Apps with zero or several signing certificates are refused outright, so only
			// signatures[0] ever needs comparing.
			if (packageInfo.signatures.length != 1) {
				return false;
			}
			// If the caller is not installed, getPackageInfo throws NameNotFoundException, which
			// is logged, sent to Crashlytics and ends in false.
			return (!TextUtils.isEmpty(signature) && signature.equals(
					HashUtil.digestToHex(packageInfo.signatures[0].toByteArray(), "SHA-256")));
		} catch (PackageManager.NameNotFoundException e) {
			DebugDump.logError(SharedContentProvider.class, "[checkWhiteList]",
					e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return false;
	}

	/**
	 * 呼出元のPackage名を取得
	 * 
	 * @return Package名
	 */
	private String getCallingPackageName(Context context) {
		return super.getCallingPackage();
	}

	@Override
	protected void setupUriMatcher(UriMatcher uriMatcher) {
		// The provider answers only the JOB_QUICKER path under its authority, matched as code 0.
		uriMatcher.addURI("jp.co.solnevan.shiftboard.ds.shared",
				"JOB_QUICKER", 0);
	}

	/**
	 * Each data method is final and runs the caller check before delegating, so a subclass cannot
	 * bypass it.
	 */
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values) {
		if (!isCallerWhitelisted()) {
			return 0;
		}
		return super.bulkInsert(uri, values);
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!isCallerWhitelisted()) {
			return 0;
		}
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	protected SQLiteOpenHelper createDbHelper() {
		return new SharedDbHelper(getContext());
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		if (!isCallerWhitelisted()) {
			return Uri.parse("");
		}
		return super.insert(uri, values);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (!isCallerWhitelisted()) {
			return null;
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!isCallerWhitelisted()) {
			return 0;
		}
		return super.update(uri, values, selection, selectionArgs);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
		if (!isCallerWhitelisted()) {
			return null;
		}
		return super.query(uri, projection, queryArgs, cancellationSignal);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
		if (!isCallerWhitelisted()) {
			return null;
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
	}
}
