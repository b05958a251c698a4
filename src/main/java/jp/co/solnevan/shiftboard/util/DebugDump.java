/*
 * Renders Bundle, Intent and TabDto contents as one-line strings for debugging, and offers log
 * entry points whose bodies are empty. dumpIntent writes its core fields and passes its extras to
 * dumpBundle. dumpBundle hands values stored under the canonical class name of TabDto,
 * GroupSelectionDto or ManagerDto to a type-specific dumper, and appends any other value through
 * its string form. The app's package prefix is stripped from keys and class names to shorten the
 * output.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.solnevan.shiftboard.dto.common.ManagerDto;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.dto.group.GroupSelectionDto;

/**
 * デバッグ用ユーティリティです。<br>
 * ログ出力の入口とダンプ処理を提供します。
 */
public final class DebugDump {

    /**
     * エラーログ出力の入口です(現在は何も出力しません)
     * @param clazz 呼び出し元クラス
     * @param message エラーメッセージ
     * @param e 発生した例外
     */
    public static void logError(Class<?> clazz, String message, Throwable e) {
    }

    /**
     * 情報ログ出力の入口です(現在は何も出力しません)
     * @param clazz 呼び出し元クラス
     * @param message 情報メッセージ
     */
    public static void logDebug(Class<?> clazz, String message) {
    }

    /**
     * 詳細ログ出力の入口です(現在は何も出力しません)
     * @param clazz 呼び出し元クラス
     * @param message 情報メッセージ
     */
    public static void logVerbose(Class<?> clazz, String message) {
    }

    /**
     * 例外出力の入口です(現在は何も出力しません)
     * @param clazz 呼び出し元クラス
     * @param e 発生した例外
     */
    public static void logException(Class<?> clazz, Throwable e) {
    }

    /**
     * 警告ログ出力の入口です(現在は何も出力しません)
     * @param clazz 呼び出し元クラス
     * @param message 警告メッセージ
     */
    public static void logWarning(Class<?> clazz, String message) {
    }

	/**
	 * Bundle の中身をダンプする（デバッグ用）
	 * @param b Bundle
	 * @return 文字列
	 */
	public static String dumpBundle(Bundle b) {
		// A null Bundle yields "NULL", and an empty one yields "{}".
		if (b == null) return "NULL";

		// buf stays null until the first key, so ", " is written only between entries. The check
		// after the loop supplies "{" when there were no keys.
		StringBuilder buf = null;
		for (String key : b.keySet()) {
			if (buf == null) {
				buf = new StringBuilder("{");
			} else {
				buf.append(", ");
			}

			if (key == null) {
				buf.append("NULL");
			} else {
				buf.append(key.replace("jp.co.solnevan.shiftboard.", ""));
			}
			buf.append("=");

			Object value = b.get(key);
			// Entries are matched by the key equal to the class's canonical name. The cast assumes
			// the value has that type, so any other type under such a key throws
			// ClassCastException.
			if (TextUtils.equals(key, TabDto.class.getCanonicalName())) {
				buf.append(dumpTab((TabDto) value));
			} else if (TextUtils.equals(key, GroupSelectionDto.class.getCanonicalName())) {
				buf.append(dumpGroupSelection((GroupSelectionDto) value));
			} else if (TextUtils.equals(key, ManagerDto.class.getCanonicalName())) {
                buf.append(dumpManager((ManagerDto) value));
			} else {
				// StringBuilder.append(Object) writes "null" for a null value.
				buf.append(value);
			}
		}

		if (buf == null) {
			buf = new StringBuilder("{");
		}
		buf.append("}");
		return buf.toString();
	}
	
	/**
	 * Intent の中身をダンプする（デバッグ用）
	 * @param i Intent
	 * @return 文字列
	 */
	public static String dumpIntent(Intent i) {
		if (i == null) return "NULL";
		
		StringBuilder buf = new StringBuilder("{");
		buf.append("component=");
		buf.append(i.getComponent());
		buf.append(", action=");
		buf.append(i.getAction());
		buf.append(", flags=");
		// Flags are shown as eight zero-padded hex digits, for example 0x10000000.
		buf.append(String.format("0x%08x", i.getFlags()));
		buf.append(", scheme=");
		buf.append(i.getScheme());
		buf.append(", data=");
		buf.append(i.getDataString());
		buf.append(", extras=");
		// Extras go through dumpBundle, so an Intent without extras shows "extras=NULL".
		buf.append(dumpBundle(i.getExtras()));
		
		buf.append("}");
		return buf.toString();
	}
	
	/**
	 * TabDto の中身をダンプする（デバッグ用）
	 * bottomActivity は遷移先
	 * @param tab TabDto
	 * @return 文字列
	 */
	public static String dumpTab(TabDto tab) {
		if (tab == null) return "NULL";
		
		// The labels differ from the field names. buttonId prints as tabId, topActivity as
		// tabClazz, bottomActivity as destClazz and returnActivity as srcClazz. selected, reuseTop
		// and notified print as isFinish, isNoClearTop and isFinishAll.
		StringBuilder buf = new StringBuilder();
		buf.append("{");
		buf.append("tabId=");
		buf.append(tab.buttonId);
		
		buf.append(", tabClazz=");
		if (tab.topActivity == null) {
			buf.append("NULL"); 
		} else {
			buf.append(tab.topActivity.toString().replace("jp.co.solnevan.shiftboard.", ""));
		}
		
		buf.append(", destClazz=");
		if(tab.bottomActivity == null) {
			buf.append("NULL");
		} else {
			buf.append(tab.bottomActivity.toString().replace("jp.co.solnevan.shiftboard.", ""));
		}
		
		buf.append(", srcClazz=");
		if(tab.returnActivity == null) {
			buf.append("NULL");
		} else {
			buf.append(tab.returnActivity.toString().replace("jp.co.solnevan.shiftboard.", ""));
		}
		
		buf.append(", isFinish=");
		buf.append(tab.selected);
		
		buf.append(", isNoClearTop=");
		buf.append(tab.reuseTop);
		
		buf.append(", isFinishAll=");
		buf.append(tab.notified);
		
		buf.append("}");
		return buf.toString();
	}

    /**
     * Returns an empty string, so such Bundle entries print as "key=" with nothing after it.
     */
    private static String dumpGroupSelection(GroupSelectionDto dto) {
        return "";
    }

    private static String dumpManager(ManagerDto dto) {
        return "";
    }

}
