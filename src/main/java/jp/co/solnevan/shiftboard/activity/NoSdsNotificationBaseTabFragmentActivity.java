/*
 * Adds nothing to BaseTabFragmentActivity; it is an empty subclass.
 */
package jp.co.solnevan.shiftboard.activity;

public class NoSdsNotificationBaseTabFragmentActivity extends BaseTabFragmentActivity {
}
