package jp.co.solnevan.shiftboard.listener;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle callbacks that an activity (ActivityController, BaseFragmentActivity.addListener) and a
 * tab page (BaseTabFragment.addListener) forward to the objects registered with them.
 * <br>
 * The activity sends onCreate, onActivityResult, onAttachHeader, onStop and onDestroy; the tab
 * page sends onCreateView, onDestroyView, onResume and onPause. A listener registered with both
 * (TaskManager) gets the calls of both.
 */
public interface ActivityListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Sent after the activity attached its header and ran the version check. Nothing to do for a
     * listener that does not draw into the header.
     */
    default void onAttachHeader() {
    }

    /**
     * Sent when a tab page has created its view. Nothing to do for a listener that holds no views.
     */
    default void onCreateView(Bundle savedInstanceState) {
    }

    /**
     * Sent when a tab page drops its view; the page forgets its listeners right after.
     */
    default void onDestroyView() {
    }
}
