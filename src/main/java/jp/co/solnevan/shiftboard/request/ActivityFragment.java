/*
 * Subclass of TaskManager that only passes the activity to its constructor.
 */
package jp.co.solnevan.shiftboard.request;

import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;

public class ActivityFragment extends TaskManager {
   public ActivityFragment(final BaseFragmentActivity activity) {
      super(activity);
   }
}
