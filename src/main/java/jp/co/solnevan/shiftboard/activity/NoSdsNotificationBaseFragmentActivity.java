/*
 * Adds nothing to BaseFragmentActivity; it is an empty subclass.
 */
package jp.co.solnevan.shiftboard.activity;

public class NoSdsNotificationBaseFragmentActivity extends BaseFragmentActivity {
}
