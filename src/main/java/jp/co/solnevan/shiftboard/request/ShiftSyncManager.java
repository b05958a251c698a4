/*
 * Keeps the device's shift records and the server in step in two stages, which run one after the
 * other through asynchronous callbacks. The upload stage sends local records in slices of 500: new
 * schedules, then new preference shifts, then edits to schedules, preferences and linked shifts,
 * then four kinds of deletions, with runStep handing each phase on to the next by a step name. The
 * download stage runs after the last phase when retrySync is set. It pages through six server
 * lists 500 items at a time into a temporary store, then on a background task replaces the local
 * shifts with them, moves the next-shift alarm and mirrors the shifts into the device calendar. A
 * static registry lets later callers join a run that is already going, and both finishing paths
 * notify and then clear every caller in it.
 */
package jp.co.solnevan.shiftboard.request;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pair;
import app.util.Pairs;
import app.util.StringUtils;

import app.res.db.QueryBuilder.LoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.AddPrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ConfirmedDayOffDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.LinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.PrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleIndividualListDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRegistrationDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdateLinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdatePrefShiftDto;
import jp.co.solnevan.shiftboard.ds.local.dao.CalendarShiftStore;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.local.dao.TempShiftDataDao;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.exception.AppException;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftAlarmHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.widget.ShiftboardWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance drives one sync. The activity it is given is the context for every store and
 * request, the owner of its dialogs, and, through isFinishing, the test for whether its listener
 * hears the outcome.
 */
public class ShiftSyncManager {

    /**
     * finishSyncSuccess calls onSyncDone and finishSyncWithError calls onSyncError on each
     * registered manager whose activity is not finishing. After either call the registry is
     * cleared, so an entry hears only the first outcome that reaches it.
     */
    public interface SyncListener {
        void onSyncDone();
        void onSyncError();
    }

    /**
     * Guards RUNNING_SYNCS in startSync, setRangeAndSync and both finishing methods.
     */
    private static final Object LOCK = new Object();

    /**
     * Managers waiting on the current run. The first one added drives it, and any manager added
     * while the list is non-empty only returns. The later ones still get their listener called
     * when the run ends, because both finishing methods walk this list before clearing it. The
     * list is static, so one run is shared by every activity in the process.
     */
    private static final List<ShiftSyncManager> RUNNING_SYNCS = new ArrayList<>();

    private final FragmentActivity activity;
    private final SyncListener listener;
    /**
     * Runs the flag request that starts the upload stage, handing it syncCallback together with a
     * fresh SyncBatch.
     */
    private final TaskManager syncClient;
    /**
     * Created once in the constructor and used for the upload-phase queries and for writing server
     * replies back.
     */
    private final ShiftDataDao localDb;
    /**
     * Passed to the flag request and to the schedule-add request. The constructor forces it to
     * false whenever showProgress is set.
     */
    private final boolean autoSync;
    /**
     * When set, failures in the new-record phases and in the list request show a dialog, and the
     * run ends only when the user clicks it. finishSyncWithError also reports this flag back to
     * its caller.
     */
    private final boolean showErrors;
    private final boolean cancelable;
    /**
     * Passed to the flag request only; the three-argument-shorter constructors give null.
     */
    private final DialogInterface.OnCancelListener cancelListener;

    /**
     * Created on first use by showProgressDialog and reused for later runs of the same instance.
     */
    private AlertDialog progressDialog;
    /**
     * Records of the update or delete phase now running, set by that phase's load method;
     * batchOffset walks it in slices of 500.
     */
    private List<ShiftData> shiftList;
    /**
     * Slice of shiftList sent by the latest request. The delete success handlers read it back to
     * update exactly the rows that were sent.
     */
    private List<ShiftData> currentBatch;
    /**
     * Target store for the final local shifts, created again at the start of each download stage.
     */
    private ShiftDataDao shiftDb;
    /**
     * Temporary store that gathers every downloaded page. It is emptied before paging starts and
     * again once its contents have been copied into shiftDb.
     */
    private TempShiftDataDao scheduleDb;
    /**
     * Offset shared by the phases that walk shiftList; each phase sets it back to 0 when it runs
     * out of items, and runStep sets it back to 0 when a phase ends early on an error or cancel.
     */
    private int batchOffset = 0;

    /**
     * When set, the end of the last delete phase starts the download stage instead of finishing,
     * whether that phase succeeds, fails or is cancelled.
     */
    private boolean retrySync = false;
    /**
     * Shows the progress dialog from startSync and marks which managers finishSyncWithError
     * dismisses a dialog for.
     */
    private boolean showProgress = false;
    /**
     * Created with the thread that builds the manager, so syncRunnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Once all pages are stored, chooses mergeFromCalendar over buildAndSaveLocalShifts.
     */
    private boolean fromCalendar = false;
    /**
     * Set only by setRangeAndSync. When both ends are set, the list request is limited by
     * checkStartDt and checkEndDt, and only local records in this span are replaced.
     */
    private ShiftCalendar rangeStart;
    private ShiftCalendar rangeEnd;

    /**
     * Receives each page of the schedule list request, and can also serve as a dialog click or
     * cancel listener.
     */
    private final SyncResultHandler resultHandler;
    /**
     * Bottom cursors for the six lists: the id and update time of the last item each list returned
     * on the latest page. fetchPage sends them with the next request, leaving a parameter out
     * while its id is blank or its time is zero.
     */
    private String lastScheduleSftId;
    private Long lastScheduleUpdtDt;
    /**
     * Counts of items returned on the latest page, one for each list, or -1 before the first page.
     * Paging stops only once all six are known and each is below 500.
     */
    private int scheduleCount;
    private String lastPrefSftId;
    private Long lastPrefUpdtDt;
    private int prefCount;
    private String lastLinkedSftId;
    private Long lastLinkedUpdtDt;
    private int linkedCount;
    private String lastCancelledPrefSftId;
    private Long lastCancelledPrefUpdtDt;
    private int cancelledPrefCount;
    private String lastCancelledSftId;
    private Long lastCancelledUpdtDt;
    private int cancelledCount;
    private String lastDayOffSftId;
    private Long lastDayOffUpdtDt;
    private int dayOffCount;

    /**
     * Posted by setRangeAndSync with a delay, and removed again by cancelSync if it has not yet
     * run.
     */
    private Runnable syncRunnable;
    /**
     * Bridges the flag request to the upload chain: its result starts the new-schedule phase, and
     * any failure ends every registered run.
     */
    private final WaitCallback<Boolean> syncCallback;
    /**
     * Shared by every slice of the schedule update phase; pushScheduleBatch sends each request
     * with it.
     */
    private FragmentApiTask.ResultListener<ScheduleRegistrationDto> scheduleRegistrationCallback;
    /**
     * Shared by every slice of the preference update phase.
     */
    private FragmentApiTask.ResultListener<UpdatePrefShiftDto> updatePrefCallback;
    /**
     * Shared by every slice of the linked-shift update phase.
     */
    private FragmentApiTask.ResultListener<UpdateLinkedShiftDto> updateLinkedCallback;

    /**
     * All public and package constructors delegate here.
     */
    private ShiftSyncManager(FragmentActivity activity, TaskManager syncClient, SyncListener listener,
                             boolean autoSync, boolean showErrors, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener,
                             boolean retrySync, boolean showProgress, boolean fromCalendar) {
        // The handler holds this manager, so each list page updates this instance's counters and
        // cursors.
        this.resultHandler = new SyncResultHandler(this);
        this.lastScheduleSftId = "";
        this.lastScheduleUpdtDt = 0L;
        // -1 marks every list as not yet fetched, so the first fetchPage always sends a request.
        this.scheduleCount = -1;
        this.lastPrefSftId = "";
        this.lastPrefUpdtDt = 0L;
        this.prefCount = -1;
        this.lastLinkedSftId = "";
        this.lastLinkedUpdtDt = 0L;
        this.linkedCount = -1;
        this.lastCancelledPrefSftId = "";
        this.lastCancelledPrefUpdtDt = 0L;
        this.cancelledPrefCount = -1;
        this.lastCancelledSftId = "";
        this.lastCancelledUpdtDt = 0L;
        this.cancelledCount = -1;
        this.lastDayOffSftId = "";
        this.lastDayOffUpdtDt = 0L;
        this.dayOffCount = -1;
        // Runs 1000 ms after setRangeAndSync. It clears the cursors, counters and temporary store,
        // then starts the upload stage just as startSync does, but without showing the progress
        // dialog.
        this.syncRunnable = new Runnable() {
            @Override
            public void run() {
                DebugDump.logDebug(getClass(), "syncGetData Start Sync!!");
                resetSyncState();
                shiftDb = new ShiftDataDao(activity);
                scheduleCount = -1;
                prefCount = -1;
                linkedCount = -1;
                cancelledPrefCount = -1;
                cancelledCount = -1;
                dayOffCount = -1;
                scheduleDb = new TempShiftDataDao(activity);
                scheduleDb.deleteAll();
                // The batch starts with no list; shouldRetry fills it before onResult runs.
                syncClient.requestFlagWithCancel(syncCallback, new SyncBatch(activity, 500),
                        ShiftSyncManager.this.autoSync, ShiftSyncManager.this.showErrors,
                        ShiftSyncManager.this.cancelable, ShiftSyncManager.this.cancelListener);
            }
        };
        this.syncCallback = new WaitCallback<Boolean>() {
            // Fills the batch with the local records that findUnsyncedUnlinked returns, and always
            // answers that the request should be tried again.
            @Override
            public boolean shouldRetry(Boolean b, Object o) {
                ((SyncBatch) o).shiftList = localDb.findUnsyncedUnlinked();
                return true;
            }

            // Starts the upload chain with the first slice of new schedules.
            @Override
            public boolean onResult(Boolean b, Object o) {
                SyncBatch batch = (SyncBatch) o;
                pushScheduleRegistration(batch);
                return true;
            }

            // Ends every registered run with an error. It returns true only when none of those
            // managers has showErrors set, inverting what finishSyncWithError returns.
            @Override
            public boolean handleFailure(int connectionState, Object o) {
                return !ShiftSyncManager.finishSyncWithError();
            }

            // Ends every registered run with an error once the flag request is done.
            @Override
            public void onDone(Object o) {
                ShiftSyncManager.finishSyncWithError();
            }
        };
        // Handles one slice of the schedule update phase. An error or a cancel drops the rest of
        // the slices and moves on to the preference update phase.
        this.scheduleRegistrationCallback = new FragmentApiTask.ResultListener<ScheduleRegistrationDto>() {
            @Override
            public void onError(int connectionState, ScheduleRegistrationDto dto) {
                runStep("update_pref_list");
            }

            @Override
            public void onSuccess(ScheduleRegistrationDto dto) {
                // Each returned schedule is looked up with findShiftById, merged with the reply
                // and written back by shift id. When the reply carries a list, the next slice
                // follows.
                List<ScheduleDto> scheduleDtos = dto.scheduleList;
                if (scheduleDtos != null) {
                    CalendarShiftStore database = new ShiftDataDao(activity);
                    for (ScheduleDto item : scheduleDtos) {
                        ShiftData data = new ShiftData();
                        ShiftData ref = DialogHelper.findShiftById(activity, item.sftId, data);
                        ref.applyScheduleDto(item);
                        // The three flags return to 0 once the server has accepted the edit.
                        // markBatchSynced sets syncFlag to 1 instead.
                        ref.editOutOfRange = 0;
                        ref.entryFlag = 0;
                        ref.syncFlag = 0;
                        database.updateByShiftId(ref);
                    }
                    // batchOffset was already advanced when this slice was sent, so this call
                    // sends the following slice or ends the phase.
                    pushScheduleBatch();
                }
            }

            @Override
            public void onCancelled() {
                runStep("update_pref_list");
            }
        };
        // Handles one slice of the preference update phase. The reply item itself, turned into a
        // ShiftData, is given to findShiftById, and an error or a cancel moves on to the
        // linked-shift phase.
        this.updatePrefCallback = new FragmentApiTask.ResultListener<UpdatePrefShiftDto>() {
            @Override
            public void onError(int connectionState, UpdatePrefShiftDto updatePrefShiftDto) {
                runStep("update_linked_list");
            }

            @Override
            public void onSuccess(UpdatePrefShiftDto dto) {
                List<PrefShiftDto> prefDtos = dto.sftPrefList;
                if (prefDtos != null) {
                    CalendarShiftStore database = new ShiftDataDao(activity);
                    for (PrefShiftDto item : prefDtos) {
                        ShiftData data = new ShiftData(item);
                        ShiftData ref = DialogHelper.findShiftById(activity, item.sftId, data);
                        ref.editOutOfRange = 0;
                        ref.entryFlag = 0;
                        ref.syncFlag = 0;
                        database.updateByShiftId(ref);
                    }
                    pushPrefBatch();
                }
            }

            @Override
            public void onCancelled() {
                runStep("update_linked_list");
            }
        };
        // Handles one slice of the linked-shift phase. Each stored record is rebuilt wholly from
        // the reply and written by shift id without a lookup, and an error or a cancel moves on to
        // the first delete phase.
        this.updateLinkedCallback = new FragmentApiTask.ResultListener<UpdateLinkedShiftDto>() {
            @Override
            public void onError(int connectionState, UpdateLinkedShiftDto updateLinkedShiftDto) {
                runStep("delete");
            }

            @Override
            public void onSuccess(UpdateLinkedShiftDto dto) {
                List<LinkedShiftDto> linkedDtos = dto.shiftList;
                if (linkedDtos != null) {
                    CalendarShiftStore database = new ShiftDataDao(activity);
                    for (LinkedShiftDto item : linkedDtos) {
                        ShiftData data = new ShiftData(item);
                        data.editOutOfRange = 0;
                        data.entryFlag = 0;
                        data.syncFlag = 0;
                        database.updateByShiftId(data);
                    }
                    pushLinkedBatch();
                }
            }

            @Override
            public void onCancelled() {
                runStep("delete");
            }
        };
        // The callbacks above read these fields only when they are invoked, which is after
        // construction has finished.
        this.syncClient = syncClient;
        this.activity = activity;
        this.listener = listener;
        this.showErrors = showErrors;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
        this.retrySync = retrySync;
        this.showProgress = showProgress;
        // A run that shows the progress dialog never runs in autoSync mode. For example,
        // showProgress true and autoSync true give autoSync false.
        this.autoSync = !showProgress && autoSync;
        this.fromCalendar = fromCalendar;
        // Used both for queries and for writes by the phases and by applyScheduleUpdates and
        // savePrefShifts.
        localDb = new ShiftDataDao(activity);
    }

    /**
     * Package shorthand with no cancel listener, no retry, no progress dialog and no calendar
     * merge.
     */
    ShiftSyncManager(FragmentActivity activity, TaskManager syncClient, SyncListener listener,
                     boolean autoSync, boolean showErrors, boolean cancelable) {
        this(activity, syncClient, listener, autoSync, showErrors, cancelable, null, false, false, false);
    }

    /**
     * Package shorthand that keeps a cancel listener for the flag request.
     */
    ShiftSyncManager(FragmentActivity activity, TaskManager syncClient, SyncListener listener,
                     boolean autoSync, boolean showErrors, boolean cancelable,
                     DialogInterface.OnCancelListener cancelListener) {
        this(activity, syncClient, listener, autoSync, showErrors, cancelable, cancelListener, false, false, false);
    }

    /**
     * Public form with retry and progress options but no calendar merge.
     */
    public ShiftSyncManager(FragmentActivity activity, TaskManager syncClient, SyncListener listener,
                            boolean autoSync, boolean showErrors, boolean cancelable,
                            boolean retrySync, boolean showProgress) {
        this(activity, syncClient, listener, autoSync, showErrors, cancelable, null, retrySync, showProgress, false);
    }

    /**
     * Public form exposing every option except the cancel listener.
     */
    public ShiftSyncManager(FragmentActivity activity, TaskManager syncClient, SyncListener listener,
                            boolean autoSync, boolean showErrors, boolean cancelable,
                            boolean retrySync, boolean showProgress, boolean fromCalendar) {
        this(activity, syncClient, listener, autoSync, showErrors, cancelable, null, retrySync, showProgress, fromCalendar);
    }

    /**
     * Static because any callback may end the whole run. It returns true when at least one
     * registered manager has showErrors set. With an empty registry, as after cancelSync, nobody
     * is notified and the result is false.
     */
    private static boolean finishSyncWithError() {
        boolean hasError = false;
        synchronized (LOCK) {
            for (ShiftSyncManager manager : RUNNING_SYNCS) {
                // A manager with a null listener is neither notified nor has its dialog dismissed
                // here.
                if (manager.listener != null) {
                    if (!manager.activity.isFinishing()) {
                        manager.listener.onSyncError();
                    }
                    if (manager.showProgress) {
                        manager.dismissProgress();
                    }
                }
                // Once one manager asks for errors, the result stays true for the rest of the
                // loop.
                if (!hasError && manager.showErrors) {
                    hasError = true;
                }
            }
            // Clearing under the lock lets the next startSync or setRangeAndSync start a fresh
            // run.
            RUNNING_SYNCS.clear();
            DebugDump.logDebug(ShiftSyncManager.class, "syncGetData finish Sync Error!!");
        }
        return hasError;
    }

    /**
     * Unlike the error path, only this instance's dialog is dismissed, while every registered
     * listener still gets onSyncDone. The home widget is then told to refresh.
     */
    private void finishSyncSuccess() {
        synchronized (LOCK) {
            for (ShiftSyncManager manager : RUNNING_SYNCS) {
                if (manager.listener != null) {
                    if (!manager.activity.isFinishing()) {
                        manager.listener.onSyncDone();
                    }
                }
            }
            RUNNING_SYNCS.clear();
            if (showProgress) {
                dismissProgress();
            }
            refreshWidget();
            DebugDump.logDebug(ShiftSyncManager.class, "syncGetData finish Sync Success!!");
        }
    }

    /**
     * Clears the six bottom cursors so that the next list request starts from the first page. The
     * counters are reset separately by the callers.
     */
    private void resetSyncState() {
        lastScheduleSftId = "";
        lastScheduleUpdtDt = 0L;
        lastPrefSftId = "";
        lastPrefUpdtDt = 0L;
        lastLinkedSftId = "";
        lastLinkedUpdtDt = 0L;
        lastCancelledPrefSftId = "";
        lastCancelledPrefUpdtDt = 0L;
        lastCancelledSftId = "";
        lastCancelledUpdtDt = 0L;
        lastDayOffSftId = "";
        lastDayOffUpdtDt = 0L;
    }

    /**
     * Second upload phase. It loads unsynced preference shifts and sends them through a fresh
     * SyncBatch of 500, and pushAddPrefBatch moves on to the update phase once that batch is done,
     * which includes the case where the loaded list is empty.
     */
    private void loadAndPushNewPrefs() {
        localDb.loadUnsyncedHopeBefore(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> shiftDatas) {
                SyncBatch batch = new SyncBatch(activity, 500);
                batch.shiftList = shiftDatas;
                pushAddPrefBatch(batch);
            }
        });
    }

    /**
     * Loads the schedules for the update phase. An empty result goes straight to the preference
     * update phase, and a non-empty one becomes shiftList and is sent in slices starting at offset
     * 0, since runStep has just reset it.
     */
    private void loadScheduleThenPush() {
        new ShiftDataDao(activity).loadLinkedNormalOrNotSet(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                refreshWidget();
                if (!data.isEmpty()) {
                    shiftList = data;
                    pushScheduleBatch();
                } else {
                    runStep("update_pref_list");
                }
            }
        }, null);
    }

    /**
     * Loads the preference shifts for the update phase. An empty result goes on to the
     * linked-shift phase.
     */
    private void loadPrefShiftsThenPush() {
        localDb.loadLinkedHopeBefore(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                refreshWidget();
                if (!data.isEmpty()) {
                    shiftList = data;
                    pushPrefBatch();
                } else {
                    runStep("update_linked_list");
                }
            }
        }, null);
    }

    /**
     * Loads the linked shifts for the update phase. An empty result goes on to the first delete
     * phase.
     */
    private void loadLinkedShiftsThenPush() {
        localDb.loadLinkedConfirmedAll(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                refreshWidget();
                if (!data.isEmpty()) {
                    shiftList = data;
                    pushLinkedBatch();
                } else {
                    runStep("delete");
                }
            }
        }, null);
    }

    /**
     * Pairs each reply item with the shift sent at the same position, so it relies on the reply
     * listing at most as many items as the slice, in the order they were sent.
     */
    private void applyScheduleUpdates(List<ShiftData> data, List<ScheduleDto> dtos) {
        for (int i = 0; i < dtos.size(); i++) {
            // The previous update time is cleared on the reply item before it is applied, so that
            // value is not copied onto the stored shift.
            dtos.get(i).preUpdtDt = null;
            ShiftData shift = data.get(i);
            shift.applyScheduleDto(dtos.get(i));
            // When the first update reports no rows changed, the record is written again keyed by
            // shift id.
            if (localDb.updateShiftRecord(shift) == 0) {
                localDb.updateByShiftId(shift);
            }
        }
    }

    /**
     * Saves each returned preference shift as a new ShiftData, with the same by-shift-id fallback
     * when the first update changes no rows.
     */
    private void savePrefShifts(List<PrefShiftDto> dtos) {
        for (int i = 0; i < dtos.size(); i++) {
            ShiftData shift = new ShiftData(dtos.get(i));
            if (localDb.updateShiftRecord(shift) == 0) {
                localDb.updateByShiftId(shift);
            }
        }
    }

    // Each entry becomes its own "sftPrefList" parameter holding a one-element JSON array
    private static void addPrefShiftJson(List<Pair<String, String>> params, List<List<Pair<String, String>>> entries) {
        // A JSONException stops the loop, leaving params with the entries added before it.
        try {
            for (List<Pair<String, String>> entry : entries) {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                for (Pair<String, String> pair : entry) {
                    object.put(pair.getKey(), pair.getValue());
                }
                array.put(object);
                params.add(new Pair<>("sftPrefList", array.toString()));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Loads the preference shifts for the preference delete phase. An empty result moves on to the
     * linked delete phase.
     */
    private void loadPrefDeletes() {
        localDb.loadLinkedHopeBeforeAfterCutoff(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                if (!data.isEmpty()) {
                    shiftList = data;
                    deletePrefBatch();
                } else {
                    runStep("delete_link_list");
                }
            }
        }, null);
    }

    /**
     * Loads the records for the linked delete phase. An empty result moves on to the confirmed
     * day-off delete phase.
     */
    private void loadConfirmedDayOffDeletes() {
        localDb.loadLinkedConfirmedAfterCutoff(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                refreshWidget();
                if (!data.isEmpty()) {
                    shiftList = data;
                    deleteLinkBatch();
                } else {
                    runStep("delete_link_confirmed_day_off_list");
                }
            }
        }, null);
    }

    /**
     * Loads the confirmed day-off records for the last phase. An empty result ends the upload
     * stage here: the download stage starts when retrySync is set, and otherwise the run finishes
     * successfully.
     */
    private void loadConfirmedDayOffThenDelete() {
        localDb.loadLinkedConfirmedDayOff(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                refreshWidget();
                if (!data.isEmpty()) {
                    shiftList = data;
                    deleteConfirmedDayOffBatch();
                } else if (retrySync) {
                    runStep("getData");
                } else {
                    finishSyncSuccess();
                }
            }
        }, null);
    }

    /**
     * Loads the records for the first delete phase. An empty result moves on to the preference
     * delete phase.
     */
    private void loadLinkedDeletes() {
        localDb.loadLinkedPastCutoff(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int type, List<ShiftData> data) {
                refreshWidget();
                if (!data.isEmpty()) {
                    shiftList = data;
                    deleteScheduleBatch();
                } else {
                    runStep("delete_pref_list");
                }
            }
        }, null);
    }

    // Dispatches the next step of the upload/delete chain by its step name
    private void runStep(String step) {
        batchOffset = 0;
        // Step order after the two new-record phases: update, update_pref_list,
        // update_linked_list, delete, delete_pref_list, delete_link_list,
        // delete_link_confirmed_day_off_list, and then getData or success. A name matching no case
        // starts nothing.
        switch (step) {
            case "update":
                loadScheduleThenPush();
                break;
            case "update_pref_list":
                loadPrefShiftsThenPush();
                break;
            case "update_linked_list":
                loadLinkedShiftsThenPush();
                break;
            case "insert_pref_list":
                loadAndPushNewPrefs();
                break;
            case "delete":
                loadLinkedDeletes();
                break;
            case "delete_pref_list":
                loadPrefDeletes();
                break;
            case "delete_link_list":
                loadConfirmedDayOffDeletes();
                break;
            case "delete_link_confirmed_day_off_list":
                loadConfirmedDayOffThenDelete();
                break;
            case "getData":
                startFullSync();
                break;
        }
    }

    private void dismissProgress() {
        // Dismisses the progress dialog through AppUtils, passing the activity along with it.
        AppUtils.dismissDialogSafely(activity, progressDialog, false);
    }

    /**
     * First delete phase. Each record is sent by shift id, or by creation time when it has no id,
     * and a record with neither is left out of the request. On success every sent record is passed
     * to countMatching and the next slice follows; an error or a cancel skips the rest and moves
     * to the preference delete phase.
     */
    private void deleteScheduleBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            runStep("delete_pref_list");
            batchOffset = 0;
            return;
        }

        // Slice bounds: with 1,120 records the slices are 0–500, 500–1000 and 1000–1120. The
        // fourth call then finds batchOffset 1500 ≥ 1120 and moves on.
        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();

        for (ShiftData shift : currentBatch) {
            if (shift.shiftId != null) {
                params.add(new Pair<>("sftId", shift.shiftId));
            } else if (shift.createTimeLong != 0) {
                params.add(new Pair<>("sftCreatDtLong", String.valueOf(shift.createTimeLong)));
            }
        }

        FragmentApiTask.ResultListener<ResponseDto> listener = new FragmentApiTask.ResultListener<ResponseDto>() {
            @Override
            public void onError(int errorType, ResponseDto message) {
                runStep("delete_pref_list");
            }

            @Override
            public void onSuccess(ResponseDto reply) {
                CalendarShiftStore database = new ShiftDataDao(activity);
                for (ShiftData shift : currentBatch) {
                    database.countMatching(shift);
                }
                // Here the offset moves only after the server accepts the slice, while the push
                // methods move it right after sending.
                batchOffset = batchOffset + 500;
                deleteScheduleBatch();
            }

            @Override
            public void onCancelled() {
                runStep("delete_pref_list");
            }
        };

        ApiRequests.requestScheduleDelete(activity, listener, params, false);
    }

    /**
     * Last delete phase, and only records with a shift id are sent. Unlike the earlier delete
     * phases, an error or a cancel here ends every run with an error, unless retrySync is set, in
     * which case the download stage starts anyway.
     */
    private void deleteConfirmedDayOffBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            if (retrySync) {
                runStep("getData");
            } else {
                finishSyncSuccess();
            }
            batchOffset = 0;
            return;
        }

        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();

        for (ShiftData shift : currentBatch) {
            if (shift.shiftId != null) {
                params.add(new Pair<>("sftId", shift.shiftId));
            }
        }

        FragmentApiTask.ResultListener<BaseWebServiceResponse> listener = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
            @Override
            public void onError(int errorType, BaseWebServiceResponse message) {
                if (retrySync) {
                    runStep("getData");
                } else {
                    ShiftSyncManager.finishSyncWithError();
                }
            }

            @Override
            public void onSuccess(BaseWebServiceResponse reply) {
                CalendarShiftStore database = new ShiftDataDao(activity);
                for (ShiftData shift : currentBatch) {
                    database.countMatching(shift);
                }
                batchOffset = batchOffset + 500;
                // On success this goes on with the next slice, and it reaches success or getData
                // only through the empty-list check at the top.
                deleteConfirmedDayOffBatch();
            }

            @Override
            public void onCancelled() {
                if (retrySync) {
                    runStep("getData");
                } else {
                    ShiftSyncManager.finishSyncWithError();
                }
            }
        };

        ApiRequests.requestConfirmedDayOffDelete(activity, listener, params, false);
    }

    /**
     * Linked delete phase. Only records with a shift id are sent, and an error or a cancel moves
     * on to the confirmed day-off delete phase.
     */
    private void deleteLinkBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            runStep("delete_link_confirmed_day_off_list");
            batchOffset = 0;
            return;
        }

        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();

        for (ShiftData shift : currentBatch) {
            if (shift.shiftId != null) {
                params.add(new Pair<>("sftId", shift.shiftId));
            }
        }

        FragmentApiTask.ResultListener<BaseWebServiceResponse> listener = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
            @Override
            public void onError(int errorType, BaseWebServiceResponse message) {
                runStep("delete_link_confirmed_day_off_list");
            }

            @Override
            public void onSuccess(BaseWebServiceResponse reply) {
                CalendarShiftStore database = new ShiftDataDao(activity);
                for (ShiftData shift : currentBatch) {
                    database.countMatching(shift);
                }
                batchOffset = batchOffset + 500;
                deleteLinkBatch();
            }

            @Override
            public void onCancelled() {
                runStep("delete_link_confirmed_day_off_list");
            }
        };

        ApiRequests.requestLinkedShiftDelete(activity, listener, params, false);
    }

    /**
     * Preference delete phase. Records are sent by shift id or by creation time, as in the first
     * delete phase, and an error or a cancel moves on to the linked delete phase.
     */
    private void deletePrefBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            runStep("delete_link_list");
            batchOffset = 0;
            return;
        }

        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();

        for (ShiftData shift : currentBatch) {
            if (shift.shiftId != null) {
                params.add(new Pair<>("sftId", shift.shiftId));
            } else if (shift.createTimeLong != 0) {
                params.add(new Pair<>("sftCreatDtLong", String.valueOf(shift.createTimeLong)));
            }
        }

        FragmentApiTask.ResultListener<BaseWebServiceResponse> listener = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
            @Override
            public void onError(int errorType, BaseWebServiceResponse message) {
                runStep("delete_link_list");
            }

            @Override
            public void onSuccess(BaseWebServiceResponse reply) {
                CalendarShiftStore database = new ShiftDataDao(activity);
                for (ShiftData shift : currentBatch) {
                    database.countMatching(shift);
                }
                batchOffset = batchOffset + 500;
                deletePrefBatch();
            }

            @Override
            public void onCancelled() {
                runStep("delete_link_list");
            }
        };

        ApiRequests.requestPrefShiftDelete(activity, listener, params, false);
    }

    /**
     * Schedule update phase. Each record in the slice becomes one entry of the multi-update
     * request. Shifts whose status equals the ONESHOT code carry the full pay fields, and all
     * others carry outOfRangeFlg instead.
     */
    private void pushScheduleBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            batchOffset = 0;
            runStep("update_pref_list");
            return;
        }

        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<List<Pair<String, String>>> entries = new ArrayList<>();
        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();
        List<Pair<String, String>> entry;

        for (ShiftData shift : currentBatch) {
            if (ShiftType.ONESHOT.getCode().equals(shift.status)) {
                entry = Pairs.<String, String>newBuilder()
                        .add("sftId", shift.shiftId).add("sftNm", shift.shiftName)
                        .add("startDt", DateUtils.formatIsoDateTime(shift.startTime))
                        .add("endDt", DateUtils.formatIsoDateTime(shift.endTime))
                        .add("breakTime", String.valueOf(shift.breakTime))
                        .add("groupId", shift.groupId)
                        .add("sftCmnt", shift.memo)
                        .add("salary", shift.dailySalary)
                        .add("salCtgry", shift.salaryCategory)
                        .add("nightSalary", shift.nightSalary)
                        .add("nightWorkStart", shift.nightWorkStart)
                        .add("nightWorkEnd", shift.nightWorkEnd)
                        .add("payDay", shift.payDay)
                        .add("transp", shift.transport)
                        .add("presWorkTime", shift.presWorkTime)
                        .add("allowanceKind", shift.allowanceKind)
                        .add("allowance", shift.allowance)
                        .build();
            } else {
                entry = Pairs.<String, String>newBuilder()
                        .add("sftId", shift.shiftId).add("sftNm", shift.shiftName)
                        .add("startDt", DateUtils.formatIsoDateTime(shift.startTime))
                        .add("endDt", DateUtils.formatIsoDateTime(shift.endTime))
                        .add("breakTime", String.valueOf(shift.breakTime))
                        .add("groupId", shift.groupId)
                        .add("sftCmnt", shift.memo)
                        .add("outOfRangeFlg", String.valueOf(shift.editOutOfRange))
                        .build();
            }

            // An individual salary is sent only when recalcFlag passes isNotBlank and is not "0".
            // For example, recalcFlag "1" adds sftIndvSalary, while "0" leaves it out.
            if (StringUtils.isNotBlank(shift.recalcFlag) && !"0".equals(shift.recalcFlag)) {
                entry.add(new Pair<>("sftIndvSalary", shift.shiftSalary));
            }

            entries.add(entry);
        }

        // params stays empty and the per-shift data travels in entries. The offset moves right
        // after sending, so the callback's next call to this method picks up the following slice.
        ApiRequests.requestScheduleModMulti(activity, scheduleRegistrationCallback, params, entries, false);
        batchOffset = batchOffset + 500;
    }

    /**
     * Linked-shift update phase. Only the id, passed through stripPrefix, the break time, the memo
     * and an optional individual salary are sent for each record.
     */
    private void pushLinkedBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            batchOffset = 0;
            runStep("delete");
            return;
        }

        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<List<Pair<String, String>>> entries = new ArrayList<>();
        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();
        List<Pair<String, String>> entry;

        for (ShiftData shift : currentBatch) {
            entry = Pairs.<String, String>newBuilder()
                    .add("sftId", DialogHelper.stripPrefix(shift.shiftId))
                    .add("breakTime", String.valueOf(shift.breakTime))
                    .add("sftCmnt", shift.memo)
                    .build();

            if (StringUtils.isNotBlank(shift.recalcFlag) && !"0".equals(shift.recalcFlag)) {
                entry.add(new Pair<>("sftIndvSalary", shift.shiftSalary));
            }

            entries.add(entry);
        }

        // Unlike the schedule request, entries come before params in this call.
        ApiRequests.requestLinkedShiftsModMulti(activity, updateLinkedCallback, entries, params, false);
        batchOffset = batchOffset + 500;
    }

    /**
     * Preference update phase. Every shift in the slice is sent as its own sftPrefList parameter
     * through addPrefShiftJson.
     */
    private void pushPrefBatch() {
        if (shiftList == null || shiftList.isEmpty() || batchOffset >= shiftList.size()) {
            batchOffset = 0;
            runStep("update_linked_list");
            return;
        }

        int end = batchOffset + 500;
        if (end > shiftList.size()) {
            end = shiftList.size();
        }
        currentBatch = shiftList.subList(batchOffset, end);

        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();
        List<List<Pair<String, String>>> entries = new ArrayList<>();
        List<Pair<String, String>> entry;

        for (ShiftData shift : currentBatch) {
            // A missing base date is filled in on the shift object itself from its start time, as
            // an eight-digit year-month-day string.
            if (TextUtils.isEmpty(shift.baseDateYmd)) {
                shift.baseDateYmd = DateFormat.format("yyyyMMdd", shift.startTime).toString();
            }

            entry = Pairs.<String, String>newBuilder()
                    .add("sftId", DialogHelper.stripPrefix(shift.shiftId))
                    .add("groupId", shift.groupId)
                    .add("baseDateYmd", shift.baseDateYmd)
                    .add("startDt", DateUtils.formatIsoDateTime(shift.startTime))
                    .add("endDt", DateUtils.formatIsoDateTime(shift.endTime))
                    .add("sftAddKind", shift.addKind)
                    .add("sftCreatDtLong", String.valueOf(shift.createTimeLong))
                    .build();

            // The two status checks add all-day and day-off markers. A status matching neither
            // code sends just the times.
            if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shift.status)) {
                entry.add(new Pair<>("allDayFlg", "1"));
            }
            if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shift.status)) {
                entry.add(new Pair<>("dayOffFlg", "1"));
            }

            entries.add(entry);
        }

        // Every entry is added as a JSON parameter, so params is no longer empty when the request
        // goes out.
        addPrefShiftJson(params, entries);
        ApiRequests.requestPrefShiftsModMulti(activity, updatePrefCallback, params);
        batchOffset = batchOffset + 500;
    }

    /**
     * Sends new preference shifts one slice of the batch at a time. Success saves the reply and
     * sends the next slice, and a finished batch is reset and moves on to the update phase.
     */
    private void pushAddPrefBatch(final SyncBatch batch) {
        if (batch.isDone()) {
            batch.reset();
            runStep("update");
            return;
        }

        List<ShiftData> data = batch.nextBatch();

        List<List<Pair<String, String>>> entries = new ArrayList<>();
        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();
        List<Pair<String, String>> entry;

        for (ShiftData shift : data) {
            if (TextUtils.isEmpty(shift.baseDateYmd)) {
                shift.baseDateYmd = DateFormat.format("yyyyMMdd", shift.startTime).toString();
            }

            entry = Pairs.<String, String>newBuilder()
                    .add("groupId", shift.groupId)
                    .add("baseDateYmd", shift.baseDateYmd)
                    .add("startDt", DateUtils.formatIsoDateTime(shift.startTime))
                    .add("endDt", DateUtils.formatIsoDateTime(shift.endTime))
                    .add("sftAddKind", shift.addKind)
                    .add("sftCreatDtLong", String.valueOf(shift.createTimeLong))
                    .build();

            if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shift.status)) {
                entry.add(new Pair<>("allDayFlg", "1"));
            }
            if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shift.status)) {
                entry.add(new Pair<>("dayOffFlg", "1"));
            }

            entries.add(entry);
            // A zero creation time is reported as a non-fatal Crashlytics exception, and the shift
            // is still sent.
            if (shift.createTimeLong == 0) {
                reportUnexpectedValues(shift.getContentValues());
            }
        }

        addPrefShiftJson(params, entries);

        FragmentApiTask.ResultListener<AddPrefShiftDto> listener = new FragmentApiTask.ResultListener<AddPrefShiftDto>() {
            @Override
            public void onError(int errorType, AddPrefShiftDto addData) {
                // These status codes mark the slice as synced locally and end every run with an
                // error.
                if (addData != null) {
                    switch (addData.statusCd) {
                        case "202":
                        case "024":
                        case "023":
                        case "022":
                        case "021":
                            batch.markBatchSynced();
                            ShiftSyncManager.finishSyncWithError();
                            break;
                        default:
                            // Any other status skips this slice and sends the next, because
                            // nextBatch already moved the batch's offset.
                            pushAddPrefBatch(batch);
                            break;
                    }
                } else if (showErrors && activity != null) {
                    DialogHelper.showSystemErrorDialogWithListener(activity, errorType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ShiftSyncManager.finishSyncWithError();
                        }
                    });
                } else {
                    ShiftSyncManager.finishSyncWithError();
                }
            }

            @Override
            public void onSuccess(AddPrefShiftDto addData) {
                // The reply may be empty; either way the next slice is sent.
                if (addData.sftPrefList != null && !addData.sftPrefList.isEmpty()) {
                    savePrefShifts(addData.sftPrefList);
                }
                pushAddPrefBatch(batch);
            }

            @Override
            public void onCancelled() {
                // A cancel ends the whole run rather than moving on as the update phases do.
                ShiftSyncManager.finishSyncWithError();
            }
        };

        ApiRequests.requestPrefShiftAdd(activity, listener, params);
    }

    /**
     * First upload phase: sends new schedules one slice of the batch at a time, with the same
     * status-code and cancel handling as pushAddPrefBatch. A finished batch is reset and moves on
     * to the new-preference phase.
     */
    private void pushScheduleRegistration(final SyncBatch batch) {
        if (batch.isDone()) {
            batch.reset();
            runStep("insert_pref_list");
            return;
        }

        List<ShiftData> data = batch.nextBatch();

        List<Pair<String, String>> entry;
        List<Pair<String, String>> params = Pairs.<String, String>newBuilder().build();
        List<List<Pair<String, String>>> entries = new ArrayList<>();

        for (ShiftData shift : data) {
            // A shift with a pay day carries the full pay fields. Without one, only the name,
            // times, group, break, kind, memo and creation time are sent.
            if (shift.payDay != null) {
                entry = Pairs.<String, String>newBuilder()
                        .add("sftNm", shift.shiftName).add("startDt", DateUtils.formatIsoDateTime(shift.startTime))
                        .add("endDt", DateUtils.formatIsoDateTime(shift.endTime))
                        .add("groupId", shift.groupId)
                        .add("breakTime", String.valueOf(shift.breakTime))
                        .add("sftAddKind", shift.addKind)
                        .add("sftCmnt", shift.memo)
                        .add("sftCreatDtLong", String.valueOf(shift.createTimeLong))
                        .add("salary", shift.dailySalary)
                        .add("salCtgry", shift.salaryCategory)
                        .add("nightSalary", shift.nightSalary)
                        .add("nightWorkStart", shift.nightWorkStart)
                        .add("nightWorkEnd", shift.nightWorkEnd)
                        .add("payDay", shift.payDay)
                        .add("transp", shift.transport)
                        .add("presWorkTime", shift.presWorkTime)
                        .add("allowanceKind", shift.allowanceKind)
                        .add("allowance", shift.allowance)
                        .build();
            } else {
                entry = Pairs.<String, String>newBuilder()
                        .add("sftNm", shift.shiftName).add("startDt", DateUtils.formatIsoDateTime(shift.startTime))
                        .add("endDt", DateUtils.formatIsoDateTime(shift.endTime))
                        .add("groupId", shift.groupId)
                        .add("breakTime", String.valueOf(shift.breakTime))
                        .add("sftAddKind", shift.addKind)
                        .add("sftCmnt", shift.memo)
                        .add("sftCreatDtLong", String.valueOf(shift.createTimeLong))
                        .build();
            }

            if (StringUtils.isNotBlank(shift.recalcFlag) && !"0".equals(shift.recalcFlag)) {
                entry.add(new Pair<>("sftIndvSalary", shift.shiftSalary));
            }

            entries.add(entry);
        }

        FragmentApiTask.ResultListener<ScheduleRegistrationDto> listener = new FragmentApiTask.ResultListener<ScheduleRegistrationDto>() {
            @Override
            public void onError(int errorType, ScheduleRegistrationDto addData) {
                if (addData != null) {
                    switch (addData.statusCd) {
                        case "202":
                        case "024":
                        case "023":
                        case "022":
                        case "021":
                            batch.markBatchSynced();
                            ShiftSyncManager.finishSyncWithError();
                            break;
                        default:
                            pushScheduleRegistration(batch);
                            break;
                    }
                } else if (showErrors && activity != null) {
                    DialogHelper.showSystemErrorDialogWithListener(activity, errorType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ShiftSyncManager.finishSyncWithError();
                        }
                    });
                } else {
                    ShiftSyncManager.finishSyncWithError();
                }
            }

            @Override
            public void onSuccess(ScheduleRegistrationDto addData) {
                if (addData.scheduleList != null && !addData.scheduleList.isEmpty()) {
                    // currentBatch is still the slice this reply answers, because nextBatch is not
                    // called again until pushScheduleRegistration runs.
                    applyScheduleUpdates(batch.currentBatch, addData.scheduleList);
                }
                pushScheduleRegistration(batch);
            }

            @Override
            public void onCancelled() {
                ShiftSyncManager.finishSyncWithError();
            }
        };

        // Only this request carries the autoSync flag.
        ApiRequests.requestScheduleAdd(activity, listener, params, entries, autoSync);
    }

    /**
     * Replaces the local shifts with everything in the temporary store. With a range, existing
     * calendar links are gathered first; without one, calendar events are removed. Then the old
     * rows are deleted, the new ones inserted, the alarm moved and the calendar updated.
     */
    private void buildAndSaveLocalShifts() {
        List<ShiftData> shifts = scheduleDb.queryList(null, null, null);

        Map<String, ShiftData> calendarByShiftId = new HashMap<>();
        Map<String, ShiftData> calendarByShiftIdSearch = new HashMap<>();
        boolean calendarSyncEnabled = DialogHelper.isCalendarSyncEnabled(activity);

        // calendarByShiftIdSearch holds every stored shift in the range. calendarByShiftId holds
        // only those with a calendar event, and only when calendar sync is on and reading the
        // calendar is allowed.
        if (rangeStart != null && rangeEnd != null) {
            List<ShiftData> rangeResults = shiftDb.findCalendarShifts(rangeStart, rangeEnd);
            for (ShiftData shift : rangeResults) {
                calendarByShiftIdSearch.put(shift.shiftId, shift);
            }

            if (calendarSyncEnabled) {
                if (DialogHelper.hasPermission(activity, "android.permission.READ_CALENDAR")) {
                    rangeResults = shiftDb.findCalendarShifts(rangeStart, rangeEnd);
                    for (ShiftData shift : rangeResults) {
                        if (shift.calendarId != 0) {
                            calendarByShiftId.put(shift.shiftId, shift);
                        }
                    }
                }
            }
        } else {
            // Without a range no map is filled, so every fetched shift is treated as having no
            // existing calendar event.
            localDb.removeCalendarEvents();
        }

        // Keep the local update time of already-known "after" hope shifts
        if (calendarByShiftIdSearch.size() > 0) {
            for (ShiftData shift : shifts) {
                if (!ShiftType.HOPE_AFTER_TIME.getCode().equals(shift.status) &&
                        !ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shift.status) &&
                        !ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shift.status)) {
                    continue;
                }
                if (calendarByShiftIdSearch.containsKey(shift.shiftId)) {
                    shift.updateTime = calendarByShiftIdSearch.get(shift.shiftId).updateTime;
                }
            }
        }

        // A ranged run deletes only in its span, while an unranged run calls deleteUnsynced before
        // inserting.
        if (rangeStart != null && rangeEnd != null) {
            shiftDb.deleteSyncedBetween(rangeStart, rangeEnd);
        } else {
            shiftDb.deleteUnsynced();
        }
        shiftDb.insertAll(shifts);
        // The alarm is set for the shift findFirstShift returns after the insert.
        ShiftData next = shiftDb.findFirstShift();
        ShiftAlarmHelper.updateAlarmForShift(activity, next);
        // Runs before the temporary store is emptied, so each fetched shift still carries the
        // calendarId copied from its stored record.
        syncCalendarEvents(shifts, calendarByShiftId);
        scheduleDb.deleteAll();
    }

    /**
     * Calendar-screen form of the final merge. It does nothing without a range, and only fetched
     * shifts inside the range are used.
     */
    private void mergeFromCalendar() {
        if (rangeStart == null || rangeEnd == null) {
            return;
        }

        List<ShiftData> shifts = scheduleDb.findCalendarShifts(rangeStart, rangeEnd);

        Map<String, ShiftData> calendarByShiftId = new HashMap<>();
        Map<String, ShiftData> calendarByShiftIdSearch = new HashMap<>();
        boolean calendarSyncEnabled = DialogHelper.isCalendarSyncEnabled(activity);

        // The override map is filled only when calendar sync is on and reading the calendar is
        // allowed. Without both, the fetched shifts are saved as they are.
        if (calendarSyncEnabled) {
            if (DialogHelper.hasPermission(activity, "android.permission.READ_CALENDAR")) {
                List<ShiftData> rangeResults = shiftDb.findCalendarShifts(rangeStart, rangeEnd);
                for (ShiftData shift : rangeResults) {
                    // Only stored shifts with entryFlag 1 or 2 can replace a fetched one.
                    if (shift.entryFlag == 1 || shift.entryFlag == 2) {
                        calendarByShiftIdSearch.put(shift.shiftId, shift);
                    }
                    if (shift.calendarId != 0) {
                        calendarByShiftId.put(shift.shiftId, shift);
                    }
                }
            }
        }

        // Locally edited entries take precedence over the fetched ones
        for (int i = 0; i < shifts.size(); i++) {
            ShiftData shift = shifts.get(i);
            if (calendarByShiftIdSearch.containsKey(shift.shiftId)) {
                shifts.set(i, calendarByShiftIdSearch.get(shift.shiftId));
            }
        }

        // Everything in the range is deleted before insertion, so stored shifts the server no
        // longer returns disappear from it.
        shiftDb.deleteEntriesBetween(rangeStart, rangeEnd);
        shiftDb.insertAll(shifts);
        ShiftData next = shiftDb.findFirstShift();
        ShiftAlarmHelper.updateAlarmForShift(activity, next);
        syncCalendarEvents(shifts, calendarByShiftId);
        scheduleDb.deleteAll();
    }

    /**
     * Runs on FetchTask's background thread. It turns one page of all six lists into ShiftData,
     * keeps local-only fields from stored records with the same id, moves each list's bottom
     * cursor to its last item, and appends the page to the temporary store.
     */
    private void storeFetchedSchedules(ScheduleIndividualListDto dto) {
        List<ScheduleDto> scheduleDtos = dto.scheduleList;
        List<PrefShiftDto> prefDtos = dto.prefList;
        List<LinkedShiftDto> linkedDtos = dto.linkedList;
        List<PrefShiftDto> cancelledPrefDtos = dto.linkCancelledPrefList;
        List<LinkedShiftDto> cancelledLinkedDtos = dto.linkCancelledList;
        List<ConfirmedDayOffDto> dayOffDtos = dto.confirmedDayOffList;

        List<ShiftData> shifts = new ArrayList<>();

        if (scheduleDtos != null) {
            for (ScheduleDto scheduleDto : scheduleDtos) {
                ShiftData shift = new ShiftData();
                shift.applyScheduleDto(scheduleDto);
                // Records with no shift id skip the lookup and keep the calendar id and history
                // values the DTO gave them.
                if (!TextUtils.isEmpty(shift.shiftId)) {
                    ShiftData existing = shiftDb.findByShiftId(shift.shiftId);
                    if (existing != null) {
                        // For schedules the stored calendarId is copied even when it is 0. The
                        // linked, cancelled and day-off lists copy it only when it is non-zero.
                        shift.calendarId = existing.calendarId;
                        shift.historyNotOutput = existing.historyNotOutput;
                    }
                }
                shifts.add(shift);
                // The alarm helper is called for every schedule, linked, cancelled-linked and
                // day-off shift as it is built. Preference shifts skip it.
                ShiftAlarmHelper.updateAlarmForShift(activity, shift);
            }
            // An empty list leaves its cursor as it was, so the next request repeats the previous
            // bottom for that list.
            if (!scheduleDtos.isEmpty()) {
                ScheduleDto lastItem = scheduleDtos.get(scheduleDtos.size() - 1);
                lastScheduleSftId = lastItem.sftId;
                lastScheduleUpdtDt = lastItem.preUpdtDtLong;
            }
        }

        if (prefDtos != null) {
            for (PrefShiftDto prefDto : prefDtos) {
                ShiftData shift = new ShiftData(prefDto);
                if (!TextUtils.isEmpty(shift.shiftId)) {
                    ShiftData existing = shiftDb.findByShiftId(shift.shiftId);
                    if (existing != null) {
                        shift.historyNotOutput = existing.historyNotOutput;
                    }
                }
                shifts.add(shift);
            }
            if (!prefDtos.isEmpty()) {
                PrefShiftDto lastItem = prefDtos.get(prefDtos.size() - 1);
                lastPrefSftId = lastItem.sftId;
                lastPrefUpdtDt = lastItem.preUpdtDtLong;
            }
        }

        if (linkedDtos != null) {
            for (LinkedShiftDto linkedDto : linkedDtos) {
                ShiftData shift = new ShiftData(linkedDto);
                if (!TextUtils.isEmpty(shift.shiftId)) {
                    ShiftData existing = shiftDb.findByShiftId(shift.shiftId);
                    if (existing != null) {
                        if (existing.calendarId != 0) {
                            shift.calendarId = existing.calendarId;
                        }
                        shift.historyNotOutput = existing.historyNotOutput;
                        shift.checkedRecord = existing.checkedRecord;
                    }
                }
                shifts.add(shift);
                ShiftAlarmHelper.updateAlarmForShift(activity, shift);
            }
            if (!linkedDtos.isEmpty()) {
                LinkedShiftDto lastItem = linkedDtos.get(linkedDtos.size() - 1);
                lastLinkedSftId = lastItem.sftId;
                lastLinkedUpdtDt = lastItem.preUpdtDtLong;
            }
        }

        if (cancelledPrefDtos != null) {
            for (PrefShiftDto cancelledDto : cancelledPrefDtos) {
                ShiftData shift = new ShiftData(cancelledDto);
                // Items from the two cancelled lists are stored with linkCancelledFlag "1" so they
                // stay apart from live ones.
                shift.linkCancelledFlag = "1";
                if (!TextUtils.isEmpty(shift.shiftId)) {
                    ShiftData existing = shiftDb.findByShiftId(shift.shiftId);
                    if (existing != null) {
                        shift.historyNotOutput = existing.historyNotOutput;
                    }
                }
                shifts.add(shift);
            }
            if (!cancelledPrefDtos.isEmpty()) {
                PrefShiftDto lastItem = cancelledPrefDtos.get(cancelledPrefDtos.size() - 1);
                lastCancelledPrefSftId = lastItem.sftId;
                lastCancelledPrefUpdtDt = lastItem.preUpdtDtLong;
            }
        }

        if (cancelledLinkedDtos != null) {
            for (LinkedShiftDto cancelledDto : cancelledLinkedDtos) {
                ShiftData shift = new ShiftData(cancelledDto);
                shift.linkCancelledFlag = "1";
                if (!TextUtils.isEmpty(shift.shiftId)) {
                    ShiftData existing = shiftDb.findByShiftId(shift.shiftId);
                    if (existing != null) {
                        if (existing.calendarId != 0) {
                            shift.calendarId = existing.calendarId;
                        }
                        shift.historyNotOutput = existing.historyNotOutput;
                        shift.checkedRecord = existing.checkedRecord;
                    }
                }
                shifts.add(shift);
                ShiftAlarmHelper.updateAlarmForShift(activity, shift);
            }
            if (!cancelledLinkedDtos.isEmpty()) {
                LinkedShiftDto lastItem = cancelledLinkedDtos.get(cancelledLinkedDtos.size() - 1);
                lastCancelledSftId = lastItem.sftId;
                lastCancelledUpdtDt = lastItem.preUpdtDtLong;
            }
        }

        if (dayOffDtos != null) {
            for (ConfirmedDayOffDto dayOffDto : dayOffDtos) {
                ShiftData shift = new ShiftData(dayOffDto);
                if (!TextUtils.isEmpty(shift.shiftId)) {
                    ShiftData existing = shiftDb.findByShiftId(shift.shiftId);
                    if (existing != null) {
                        if (existing.calendarId != 0) {
                            shift.calendarId = existing.calendarId;
                        }
                        shift.historyNotOutput = existing.historyNotOutput;
                        shift.checkedRecord = existing.checkedRecord;
                    }
                }
                shifts.add(shift);
                ShiftAlarmHelper.updateAlarmForShift(activity, shift);
            }
            if (!dayOffDtos.isEmpty()) {
                ConfirmedDayOffDto lastItem = dayOffDtos.get(dayOffDtos.size() - 1);
                lastDayOffSftId = lastItem.sftId;
                lastDayOffUpdtDt = lastItem.preUpdtDtLong;
            }
        }

        // Nothing is written for a page where every list is empty or missing.
        if (!shifts.isEmpty()) {
            scheduleDb.insertAll(shifts);
        }
    }

    /**
     * Builds one message from every column of the shift except SFT_NAME and SHOP_NAME, and records
     * it as a non-fatal Crashlytics exception. Null values appear as "null".
     */
    private void reportUnexpectedValues(ContentValues values) {
        String message = "sftCreatDtLong=0問題 ";

        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String key = entry.getKey();
            if ("SFT_NAME".equals(key) || "SHOP_NAME".equals(key)) {
                continue;
            }
            Object value = entry.getValue();
            message += key + " = " + (value == null ? null : value.toString()) + " ";
        }

        Exception exception = new Exception(message);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Does nothing when the activity is null; otherwise it sends the widget update broadcast with
     * the application context.
     */
    private void refreshWidget() {
        if (activity != null) {
            ShiftboardWidget.sendUpdateBroadcast(activity.getApplicationContext());
        }
    }

    /**
     * The dialog cannot be closed by the user, and calling this again while it is showing does
     * nothing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createSynchronizeDialog(activity, null);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Entry to the download stage from the getData step. Unlike syncRunnable it does not clear the
     * cursors, and paging starts once the counters are back at -1.
     */
    private void startFullSync() {
        shiftDb = new ShiftDataDao(activity);
        scheduleCount = -1;
        prefCount = -1;
        cancelledPrefCount = -1;
        linkedCount = -1;
        cancelledCount = -1;
        dayOffCount = -1;
        scheduleDb = new TempShiftDataDao(activity);
        scheduleDb.deleteAll();
        fetchPage();
    }

    // Walks a list of shifts in fixed-size slices
    private static final class SyncBatch {
        /**
         * Number of records per nextBatch slice; every caller here uses 500.
         */
        private final int batchSize;
        private final Context context;
        /**
         * Start of the next slice. nextBatch moves it as soon as a slice is taken, before that
         * slice's request is answered.
         */
        private int offset;
        /**
         * The slice most recently taken, used by markBatchSynced and by the schedule-add success
         * handler.
         */
        private List<ShiftData> currentBatch;
        private List<ShiftData> shiftList;

        /**
         * reset runs before the final fields are set; it touches only the mutable ones.
         */
        private SyncBatch(Context context, int batchSize) {
            this.reset();
            this.context = context;
            this.batchSize = batchSize;
        }

        private void reset() {
            this.shiftList = null;
            this.currentBatch = null;
            this.offset = 0;
        }

        /**
         * Sets syncFlag to 1 on every record of the last slice and saves them by shift id. It does
         * nothing when no slice has been taken.
         */
        private void markBatchSynced() {
            if (currentBatch == null || currentBatch.isEmpty()) {
                return;
            }
            CalendarShiftStore database = new ShiftDataDao(context);
            for (ShiftData data : currentBatch) {
                data.syncFlag = 1;
                database.updateByShiftId(data);
            }
        }

        /**
         * Takes the next slice and moves the offset past it. With 1,200 records and a size of 500
         * the slices are 0–500, 500–1000 and 1000–1200, after which isDone is true. It must be
         * called only when isDone is false, because it reads shiftList.size().
         */
        private List<ShiftData> nextBatch() {
            int end = offset + batchSize;
            if (end > shiftList.size()) {
                end = shiftList.size();
            }
            currentBatch = shiftList.subList(offset, end);
            offset = end;
            return currentBatch;
        }

        /**
         * True for a null list, an empty list, or an offset at or past the end.
         */
        private boolean isDone() {
            return shiftList == null || shiftList.isEmpty() || offset >= shiftList.size();
        }
    }

    // Requests the next page of every list until each one returns fewer than 500 items
    private void fetchPage() {
        // After a first page reporting 500 schedules and 37 of every other list, this check fails
        // because scheduleCount is not below 500, so another request goes out with the 500th
        // schedule's cursor. If that page reports 12 schedules and 0 of the rest, all six counts
        // are below 500 and SyncTask runs.
        if (scheduleCount != -1 && prefCount != -1 && linkedCount != -1
                && scheduleCount < 500 && prefCount < 500 && linkedCount < 500
                && dayOffCount != -1 && dayOffCount < 500
                && cancelledPrefCount != -1 && cancelledPrefCount < 500
                && cancelledCount != -1 && cancelledCount < 500) {
            new SyncTask(this).execute();
            return;
        }

        // Asks for up to 500 items from each list, matching the threshold in the check above.
        List<Pair<String, String>> params = Pairs.<String, String>newBuilder()
                .add("scheduleListReturnNum", String.valueOf(500))
                .add("prefListReturnNum", String.valueOf(500))
                .add("linkedListReturnNum", String.valueOf(500))
                .add("confirmedDayOffListReturnNum", String.valueOf(500))
                .add("linkCancelledListReturnNum", String.valueOf(500))
                .add("linkCancelledPrefListReturnNum", String.valueOf(500))
                .build();

        // Cursors are added only once a list has returned something, so the first request carries
        // none.
        if (!StringUtils.isBlank(lastScheduleSftId)) {
            params.add(new Pair<>("scheduleListBottomSftId", lastScheduleSftId));
        }
        if (lastScheduleUpdtDt != 0) {
            params.add(new Pair<>("scheduleListBottomUpdtDt", String.valueOf(lastScheduleUpdtDt)));
        }
        if (!StringUtils.isBlank(lastPrefSftId)) {
            params.add(new Pair<>("prefListBottomSftId", lastPrefSftId));
        }
        if (lastPrefUpdtDt != 0) {
            params.add(new Pair<>("prefListBottomUpdtDt", String.valueOf(lastPrefUpdtDt)));
        }
        if (!StringUtils.isBlank(lastLinkedSftId)) {
            params.add(new Pair<>("linkedListBottomSftId", lastLinkedSftId));
        }
        if (lastLinkedUpdtDt != 0) {
            params.add(new Pair<>("linkedListBottomUpdtDt", String.valueOf(lastLinkedUpdtDt)));
        }
        if (!StringUtils.isBlank(lastCancelledPrefSftId)) {
            params.add(new Pair<>("linkCancelledPrefListBottomSftId", lastCancelledPrefSftId));
        }
        if (lastCancelledPrefUpdtDt != 0) {
            params.add(new Pair<>("linkCancelledPrefListBottomUpdtDt", String.valueOf(lastCancelledPrefUpdtDt)));
        }
        if (!StringUtils.isBlank(lastCancelledSftId)) {
            params.add(new Pair<>("linkCancelledListBottomSftId", lastCancelledSftId));
        }
        if (lastCancelledUpdtDt != 0) {
            params.add(new Pair<>("linkCancelledListBottomUpdtDt", String.valueOf(lastCancelledUpdtDt)));
        }
        if (!StringUtils.isBlank(lastDayOffSftId)) {
            params.add(new Pair<>("confirmedDayOffListBottomSftId", lastDayOffSftId));
        }
        if (lastDayOffUpdtDt != 0) {
            params.add(new Pair<>("confirmedDayOffListBottomUpdtDt", String.valueOf(lastDayOffUpdtDt)));
        }
        // A ranged run asks the server to limit its lists to the span between the two times.
        if (rangeStart != null && rangeEnd != null) {
            params.add(new Pair<>("checkStartDt", DateUtils.formatIsoDateTime(rangeStart.getTime())));
            params.add(new Pair<>("checkEndDt", DateUtils.formatIsoDateTime(rangeEnd.getTime())));
        }

        // The reply goes to resultHandler, which stores the page and calls this method again.
        ApiRequests.requestScheduleList(activity, resultHandler, params);
    }

    private void startFetchTask(ScheduleIndividualListDto data) {
        // The page is stored off the main thread, and paging continues only after that store
        // finishes.
        new FetchTask(this).execute(data);
    }

    /**
     * Stores one page in the background, then calls fetchPage on the main thread, so pages are
     * requested and stored strictly one after another.
     */
    private static class FetchTask extends AsyncTask<ScheduleIndividualListDto, Void, Void> {
        ShiftSyncManager owner;

        FetchTask(ShiftSyncManager owner) {
            this.owner = owner;
        }

        @Override
        protected final Void doInBackground(ScheduleIndividualListDto... data) {
            owner.storeFetchedSchedules(data[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            owner.fetchPage();
        }
    }

    /**
     * Runs the final merge in the background, then reports success on the main thread.
     */
    private static class SyncTask extends AsyncTask<Void, Void, Void> {
        ShiftSyncManager owner;

        SyncTask(ShiftSyncManager owner) {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (owner.fromCalendar) {
                owner.mergeFromCalendar();
            } else {
                owner.buildAndSaveLocalShifts();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            owner.finishSyncSuccess();
        }
    }

    /**
     * Routes the list request's outcome back to its owner. Errors end every run, success stores
     * the page, a dialog click requests the same page again, and a dialog cancel ends the run as a
     * success.
     */
    private static class SyncResultHandler implements FragmentApiTask.ResultListener<ScheduleIndividualListDto>,
            DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        ShiftSyncManager owner;

        SyncResultHandler(ShiftSyncManager owner) {
            this.owner = owner;
        }

        @Override
        public void onError(int errorType, ScheduleIndividualListDto data) {
            // With a reply body, the dialog is dismissed first and the server's error is shown
            // when errors are wanted. The run ends with an error once the user clicks, or at once
            // otherwise.
            if (data != null) {
                owner.dismissProgress();
                if (owner.showErrors) {
                    DialogHelper.showErrorDialogWithListener(owner.activity, data, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ShiftSyncManager.finishSyncWithError();
                        }
                    });
                } else {
                    ShiftSyncManager.finishSyncWithError();
                }
            } else if (owner.showErrors) {
                // With no reply body, a system error dialog for the error type is shown, and the
                // run ends when the user clicks it.
                DialogHelper.showSystemErrorDialogWithListener(owner.activity, errorType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShiftSyncManager.finishSyncWithError();
                    }
                });
            } else {
                ShiftSyncManager.finishSyncWithError();
            }
        }

        @Override
        public void onSuccess(ScheduleIndividualListDto data) {
            // When the activity is finishing, the page is ignored and nothing more happens in this
            // run.
            if (!owner.activity.isFinishing()) {
                // A missing schedule count is treated as a failed page. Otherwise all six counts
                // are parsed as integers before the page is stored.
                if (data.scheduleListReturnNum != null) {
                    owner.scheduleCount = Integer.parseInt(data.scheduleListReturnNum);
                    owner.prefCount = Integer.parseInt(data.prefListReturnNum);
                    owner.linkedCount = Integer.parseInt(data.linkedListReturnNum);
                    owner.dayOffCount = Integer.parseInt(data.confirmedDayOffListReturnNum);
                    owner.cancelledPrefCount = Integer.parseInt(data.linkCancelledPrefListReturnNum);
                    owner.cancelledCount = Integer.parseInt(data.linkCancelledListReturnNum);
                    owner.startFetchTask(data);
                } else {
                    ShiftSyncManager.finishSyncWithError();
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Cancelling a dialog built with this handler ends every run as a success and notifies
            // all listeners with onSyncDone.
            owner.finishSyncSuccess();
        }

        @Override
        public void onCancelled() {
            // The dialog goes away and every registered run ends through the error path.
            owner.dismissProgress();
            ShiftSyncManager.finishSyncWithError();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Asks for the same page again, since the cursors only move after a page is stored.
            owner.fetchPage();
        }
    }

    /**
     * Mirrors shifts into the device calendar and does nothing without the write permission. An
     * unranged run removes existing events first. Shifts with no event get one, shifts with an
     * event have it updated, and events whose shift was not in this list are deleted.
     */
    private void syncCalendarEvents(List<ShiftData> shifts, Map<String, ShiftData> existingEvents) {
        if (!DialogHelper.hasPermission(activity, "android.permission.WRITE_CALENDAR")) {
            return;
        }

        if (rangeStart == null || rangeEnd == null) {
            shiftDb.removeCalendarEvents();
        }

        boolean calendarSyncEnabled = DialogHelper.isCalendarSyncEnabled(activity);
        if (calendarSyncEnabled) {
            if (DialogHelper.hasPermission(activity, "android.permission.READ_CALENDAR")) {
                try {
                    // Its result is unused here; an AppException it or a later call throws is
                    // caught below.
                    shiftDb.findGmailCalendarId();
                    for (ShiftData shift : shifts) {
                        // Removing matched shifts leaves only events with no fetched shift, which
                        // the loop after this one deletes.
                        if (existingEvents.containsKey(shift.shiftId)) {
                            existingEvents.remove(shift.shiftId);
                        }
                        // A shift with calendarId 0 gets a new event, and the id returned by
                        // insertShift is stored on it.
                        if (shift.calendarId == 0) {
                            shift.calendarId = shiftDb.insertShift(shift);
                        } else {
                            shiftDb.updateShift(shift);
                        }
                        // The shift is written back by shift id after its id is set to 0.
                        shift.id = 0;
                        shiftDb.updateByShiftId(shift);
                    }

                    // Events left over no longer have a matching shift
                    if (existingEvents.size() > 0) {
                        for (Map.Entry<String, ShiftData> entry : existingEvents.entrySet()) {
                            ShiftData shift = entry.getValue();
                            shiftDb.deleteById(shift);
                        }
                    }
                } catch (AppException e) {
                    // On an AppException the calendar-sync preference is removed, and the rest of
                    // the shifts are left without calendar changes.
                    PreferenceHelper.removePreference(activity, "KEY_ENABLE_SYNIC");
                }
            }
        }
    }

    /**
     * Empties the registry so that finishing methods notify nobody, and removes a pending
     * syncRunnable. It does not take LOCK, and the request chain already in progress keeps
     * running.
     */
    public void cancelSync() {
        if (RUNNING_SYNCS.size() > 0) {
            DebugDump.logDebug(ShiftSyncManager.class, "syncGetData cancel Sync!!");
            RUNNING_SYNCS.clear();
            handler.removeCallbacks(syncRunnable);
        }
    }

    /**
     * Joins or starts a run. Only the first caller shows the dialog and sends the flag request;
     * later callers just wait in the registry.
     */
    public void startSync() {
        synchronized (LOCK) {
            DebugDump.logDebug(getClass(), "startSyncShift Start! From " + activity.getClass());
            RUNNING_SYNCS.add(this);
            // A second entry means a run is already going, so this one returns and is notified
            // when that run finishes.
            if (RUNNING_SYNCS.size() >= 2) {
                DebugDump.logDebug(getClass(), "startSyncShift Already Called!! count=" + RUNNING_SYNCS.size());
                return;
            }
            if (showProgress) {
                showProgressDialog();
            }
            // Uses the same callback and a fresh batch as syncRunnable, but without clearing the
            // cursors or the temporary store first.
            syncClient.requestFlagWithCancel(syncCallback, new SyncBatch(activity, 500),
                    autoSync, showErrors, cancelable, cancelListener);
        }
    }

    /**
     * Ranged form of startSync. Only the first caller stores the range, and the run starts after a
     * 1000 ms delay; later callers keep their range unset and wait in the registry.
     */
    public void setRangeAndSync(ShiftCalendar start, ShiftCalendar end) {
        synchronized (LOCK) {
            RUNNING_SYNCS.add(this);
            if (RUNNING_SYNCS.size() >= 2) {
                DebugDump.logDebug(getClass(), "syncGetData Already Called!!");
                return;
            }
            rangeStart = start;
            rangeEnd = end;
            // A cancelSync during this delay removes the runnable before it starts.
            handler.postDelayed(syncRunnable, 1000);
        }
    }
}
