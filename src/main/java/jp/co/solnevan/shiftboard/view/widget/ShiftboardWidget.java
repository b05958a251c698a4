/*
 * App widget provider that renders one layout for every placed instance. Until the start guide is
 * done it shows how-to text. After that it shows the shift returned by
 * ShiftDataDao.findLastShiftOfDay, or a no-shift message. A button opens StartFromWidgetActivity.
 * Redrawing happens on the system's onUpdate and on the custom update broadcast sent by
 * sendUpdateBroadcast, which BaseTabFragment.refreshWidget calls.
 */
package jp.co.solnevan.shiftboard.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.StartFromWidgetActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AppUtils;

public class ShiftboardWidget extends AppWidgetProvider {
    /**
     * Must match the action set in sendUpdateBroadcast; onReceive redraws only for this action.
     */
    private static final String ACTION_UPDATE
            = "jp.co.solnevan.shiftboard.view.widget.ShiftboardWidget.Update";

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions, so a system update still reaches onUpdate.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // An explicit intent may carry no action, hence the null check before equals.
        if (action != null && action.equals(ACTION_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(context, appWidgetManager);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // appWidgetIds is ignored because updateWidget pushes the same views to every instance
        // through the provider's ComponentName.
        updateWidget(context, appWidgetManager);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_shiftboard_layout);
        // One intent serves all three branches; in the guide branch it gets no shift extra.
        Intent intent = new Intent(context, StartFromWidgetActivity.class);


        // When isStartGuideDone is false, the widget shows the two how-to-use strings and no
        // shift is loaded.
        if (!AppUtils.isStartGuideDone(context)) {
            views.setViewVisibility(R.id.widget_shift_time, View.VISIBLE);
            views.setTextViewText(R.id.widget_shift_time, context.getString(R.string.how_to_use_widget_1));
            views.setTextViewText(R.id.widget_shift_title, context.getString(R.string.how_to_use_widget_2));
        } else {
            ShiftData shiftData = loadNextShift(context);
            // Put even when shiftData is null, so the activity sees the key with a null value.
            intent.putExtra("shiftboard.KEY_WIDGET_SELECTED_SHIFT", shiftData);
            if (shiftData == null) {
                views.setViewVisibility(R.id.widget_shift_time, View.VISIBLE);
                views.setTextViewText(R.id.widget_shift_time, context.getString(R.string.noShiftWithin24hours1));
                views.setTextViewText(R.id.widget_shift_title, context.getString(R.string.noShiftWithin24hours2));
            } else {
                views.setViewVisibility(R.id.widget_shift_time, View.VISIBLE);
                views.setTextViewText(R.id.widget_shift_time, shiftData.getTimeText(context));
                views.setTextViewText(R.id.widget_shift_title, shiftData.getDisplayName(context));
            }
        }

        PendingIntent editEventIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_shift_create_newly_button, editEventIntent);

        // Replaces the views of all instances of this provider at once.
        appWidgetManager.updateAppWidget(new ComponentName(context, ShiftboardWidget.class), views);
    }

    private ShiftData loadNextShift(Context context) {
        // A new DAO per redraw; the widget keeps no state between broadcasts.
        ShiftDataDao dao = new ShiftDataDao(context);
        return dao.findLastShiftOfDay();
    }

    /**
     * Explicit component intent, so the broadcast is delivered only to this provider.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(context, ShiftboardWidget.class);
        intent.setAction("jp.co.solnevan.shiftboard.view.widget.ShiftboardWidget.Update");
        context.sendBroadcast(intent);
    }

}
