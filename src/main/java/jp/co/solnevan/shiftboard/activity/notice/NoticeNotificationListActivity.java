/*
 * Shows a notice list that combines server notices fetched through ApiRequests with campaign
 * notices held by NoticeHandler, in one list that NoticeTabAdapter reads directly. onResume and
 * pull-to-refresh rebuild the list with a full request for returnNum rows. Reaching the bottom
 * fetches further pages, using bottomUpdtDt as a cursor, and appends them. Campaign entries get
 * kind 20, a read flag from the ALREADY_READ preference list and a computed display date. Each
 * rebuild or append re-sorts the list and notifies the adapter, and tapping an entry opens a
 * screen chosen by its kind.
 */
package jp.co.solnevan.shiftboard.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import jp.co.solnevan.shiftboard.NoticeHandler;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.notice.adapter.NoticeTabAdapter;
import jp.co.solnevan.shiftboard.activity.shiftlog.ShiftLogActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.notice.NoticeCampaignDto;
import jp.co.solnevan.shiftboard.dto.notice.NoticeTabInfoEntryDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabInfoListWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NoticeTabInfoComparator;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.SBPoppyViewHelper;

/**
 * お知らせ通知一覧画面<br>
 */
public class NoticeNotificationListActivity extends BaseTabFragmentActivity
		implements SwipeRefreshLayout.OnRefreshListener, SBPoppyViewHelper.OnSBPoppyViewListener,
		NoticeTabAdapter.NoticeItemClickListener {

	/** お知らせ一覧 */
	private final List<NoticeTabInfoEntryDto> noticeList = new ArrayList<>();

	/** ローカルキャンペーンお知らせリスト */
	private final List<NoticeTabInfoEntryDto> campaignNoticeList = new ArrayList<>();

	// 初回読み込み中
	private boolean isInitialLoading;
	/**
	 * Row count for full list requests. Each accepted load-more adds 10, up to 500, so a later
	 * resume reloads as many rows as have been paged in (10, then 20, then 30). Pull-to-refresh
	 * sets it back to 10.
	 */
	private int returnNum = 10;
	private SwipeRefreshLayout refreshLayout;
	private SBPoppyViewHelper poppyViewHelper;

	// 続きの読み込み可否
	private boolean hasMore;
	private NoticeTabAdapter adapter;
	/**
	 * Paging cursor: the preUpdtDtLong of the last row in the latest response. It is null while a
	 * full reload has reset it, and empty or null stops requestMoreNotices.
	 */
	private String bottomUpdtDt;

	/**
	 * Kept so a new full request can cancel one still pending; load-more requests are not stored
	 * here.
	 */
	FragmentApiTask<NoticeTabInfoListWsDto> noticeListTask;

	/**
	 * 続きのお知らせ一覧データをリストに追加
	 */
	private void onLoadMoreSuccess(NoticeTabInfoListWsDto dto, String updtDt) {
		List<NoticeTabInfoEntryDto> entries = NoticeTabInfoEntryDto
				.fromWsDtos(dto.tabInfoList);
		// A page is applied only if the cursor it was requested with is still current. A full
		// reload or an earlier page moves the cursor, so late or repeated responses for the same
		// bottom are dropped instead of appended twice.
		if (!TextUtils.isEmpty(updtDt) && updtDt.equals(bottomUpdtDt)) {
			returnNum += 10;
			if (returnNum > 500) {
				returnNum = 500;
			}
			// 末尾と重複する先頭のエントリを除外
			if (!entries.isEmpty() && !noticeList.isEmpty()
					&& AppUtils.firstOrNull(entries).isSameEntry(AppUtils.lastOrNull(noticeList))) {
				// Load-more asks for 11 rows from the cursor, so its first row can repeat the
				// current last entry; it is removed only when isSameEntry confirms this.
				entries.remove(0);
			}
			noticeList.addAll(entries);
			updateDisplayDatesAndSort();
			if (!dto.tabInfoList.isEmpty()) {
				int size = dto.tabInfoList.size();
				// Fewer than 10 rows means nothing lies beyond this page.
				hasMore = size >= 10;
				bottomUpdtDt = dto.tabInfoList.get(size -1).preUpdtDtLong;
				// If no row became a list entry, nothing was appended, so the next page is
				// requested at once with the new cursor.
				if (hasMore && entries.size() <= 0) {
					requestMoreNotices(bottomUpdtDt);
				}
			} else {
				hasMore = false;
			}
			refreshList();
		}
	}

	/**
	 * キャンペーンお知らせとWSのお知らせ一覧データでリストを作り直す
	 */
	private void onNoticeListSuccess(NoticeTabInfoListWsDto dto, int pageSize) {
		// The badge and the stored unread count are cleared only after a successful full load.
		if (getTabHost() != null) {
			getTabHost().clearNotificationBadge();
			getTabHost().refreshTabBadge();
		}
		PreferenceHelper.putIntPreference(
				this,
				"KEY_UNREAD_NOTIFICATION_COUNT", 0);
		refreshLayout.setRefreshing(false);
		// Pull-to-refresh stays off until the first full load finishes, fails or is cancelled.
		if (isInitialLoading) {
			isInitialLoading = false;
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setRefreshing(false);
		}
		List<NoticeTabInfoEntryDto> entries = NoticeTabInfoEntryDto
				.fromWsDtos(dto.tabInfoList);
		// Paging is reset because the list is rebuilt from scratch.
		hasMore = true;
		bottomUpdtDt = null;
		// リストをクリア
		noticeList.clear();
		// CampaignNoticeをアダプターに設定
		noticeList.addAll(campaignNoticeList);
		// Campaign entries go in first and server entries after; the sort then sets the final
		// order.
		noticeList.addAll(entries);
		updateDisplayDatesAndSort();
		int size = AppUtils.sizeOf(dto.tabInfoList);
		if (size > 0) {
			// pageSize is the returnNum sent with the request. Example: asking for 20 and
			// receiving 20 rows leaves hasMore true; receiving 15 sets it false.
			hasMore = size >= pageSize;
			bottomUpdtDt = dto.tabInfoList.get(size -1).preUpdtDtLong;
			if (entries.isEmpty()) {
				requestMoreNotices(bottomUpdtDt);
			}
		} else {
			hasMore = false;
		}
		refreshList();
	}

	/**
	 * Parses cassetteId as an int, which matches kind-20 entries built from campaign ids. Returns
	 * an empty NoticeCampaignDto when no campaign matches, and marks the id read in either case.
	 */
	private NoticeCampaignDto findCampaign(NoticeTabInfoEntryDto dto) {
		NoticeCampaignDto resultDto = new NoticeCampaignDto();
		int pushId = Integer.parseInt(dto.cassetteId);
		for (NoticeCampaignDto cPage : NoticeHandler.getCampaignNotices()) {
			if (pushId == cPage.id) {
				resultDto = cPage;
				break;
			}
		}
		markAsRead(dto);
		return resultDto;
	}

	/**
	 * The adapter reads noticeList directly, so every change must be followed by this
	 * notification.
	 */
	private void refreshList() {
		adapter.notifyDataSetChanged();
		poppyViewHelper.resetIdleTimer();
	}

	private void updateNoRecordView() {
		if (!noticeList.isEmpty()) {
			findViewById(R.id.activity_new_notification_list_no_record).setVisibility(View.GONE);
		} else {
			findViewById(R.id.activity_new_notification_list_no_record).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the id as a boxed Integer, which loadCampaignNotices casts back to int. An id already
	 * present is not added again, and the list is written back on every call.
	 */
	private void markAsRead(NoticeTabInfoEntryDto dto) {
		int pushId = Integer.parseInt(dto.cassetteId);
		List<Object> aList = PreferenceHelper.getPreferenceList(this, "ALREADY_READ");
		if (!aList.contains(pushId)) {
			aList.add(pushId);
		}
		PreferenceHelper.putPreferenceList(this, "ALREADY_READ", aList);
	}

	private void updateDisplayDatesAndSort() {
		for (NoticeTabInfoEntryDto entry : noticeList) {
			// Only campaign entries get a computed date; server entries keep the text they arrived
			// with.
			if (20 == entry.kindIndex) {
				ShiftCalendar today = new ShiftCalendar();
				ShiftCalendar entryDate = new ShiftCalendar(Long.parseLong(entry.preUpdateDateLong));
				final ShiftCalendar yesterday = new ShiftCalendar(today);
				yesterday.addDays(-1);
				// An entry from today shows its hour and minute, one from yesterday shows the
				// yesterday string, and anything older shows getMonth() and getDayOfMonth() joined
				// by a slash.
				if (entryDate.isSameDay(today)) {
					entry.createdDate = DateUtils.formatHourMinute(entryDate.getTime());
				} else if (entryDate.isSameDay(yesterday)) {
					entry.createdDate = getString(R.string.message_list_yesterday);
				} else {
					entry.createdDate = entryDate.getMonth()+"/"+entryDate.getDayOfMonth();
				}
			}
		}
		// If the sort throws, the exception is reported and the list keeps its previous order.
		try {
			Collections.sort(noticeList, new NoticeTabInfoComparator());
		} catch (ConcurrentModificationException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * The result for request code 1023 is not acted on in onActivityResult.
	 */
	private void startCopyComplete(NoticeTabInfoEntryDto dto) {
		final Intent intent = new Intent(this, NoticeCopyCompleteActivity.class);
		intent.putExtra("shiftboard.KEY_CASSETTE_ID", dto.cassetteId);
		startActivityForResult(intent, 1023);
	}

	private void startDenial(NoticeTabInfoEntryDto dto) {
		final Intent intent = new Intent(this, NoticeDenialActivity.class);
		intent.putExtra("shiftboard.KEY_CASSETTE_ID", dto.cassetteId);
		startActivityForResult(intent, 1022);
	}

	/**
	 * findCampaign records the read state only in preferences. The list entry shows as read after
	 * the next full reload, which copies the rebuilt campaignNoticeList.
	 */
	private void startCampaignWebView(NoticeTabInfoEntryDto dto) {
		NoticeCampaignDto campaignDto = findCampaign(dto);
		Intent i = new Intent(this, SBWebViewActivity.class);
		i.putExtra(NoticeCampaignDto.class.getName(), campaignDto);
		i.putExtra("shiftboard.KEY_WEB_VIEW_KIND_SDS", true);
		startActivity(i);
	}

	/**
	 * お知らせキャンペーンリストとLocal_Wsお知らせ一覧データを集計
	 */
	private void mergeCampaignNotices() {
		// A campaign entry is added only if no listed entry matches it on kind, id, both dates and
		// text. The read flag is not compared, so an existing match stays as it is.
		for (NoticeTabInfoEntryDto local : campaignNoticeList) {
			boolean isExist = false;
			for (NoticeTabInfoEntryDto ws : noticeList) {
				if (ws.kindIndex == local.kindIndex
						&& TextUtils.equals(ws.cassetteId, local.cassetteId)
						&& TextUtils.equals(ws.preUpdateDateLong, local.preUpdateDateLong)
						&& TextUtils.equals(ws.createdDateIso, local.createdDateIso)
						&& TextUtils.equals(ws.displayText, local.displayText)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				noticeList.add(local);
			}
		}
	}

	/**
	 * キャンペーンお知らせからリスト用のデータを作成して一覧に集計
	 *
	 * @see #mergeCampaignNotices()
	 */
	private void loadCampaignNotices() {
		// Rebuilt from NoticeHandler on every call, so campaigns removed there disappear at the
		// next full reload.
		campaignNoticeList.clear();
		for (NoticeCampaignDto local : NoticeHandler.getCampaignNotices()) {
			DebugDump.logDebug(getClass(), local.title);
			NoticeTabInfoEntryDto localNoticeTabInfoEntryDto = new NoticeTabInfoEntryDto();
			localNoticeTabInfoEntryDto.displayText = local.title;
			localNoticeTabInfoEntryDto.kindIndex = 20;
			localNoticeTabInfoEntryDto.cassetteId = String.valueOf(local.id);
			// Epoch milliseconds as text, the form that updateDisplayDatesAndSort parses with
			// Long.parseLong.
			localNoticeTabInfoEntryDto.preUpdateDateLong = String.valueOf(local.publishDate.getTime());
			localNoticeTabInfoEntryDto.createdDateIso = DateUtils.formatIsoDateTime(local.publishDate);
			localNoticeTabInfoEntryDto.detail = local.message;
			localNoticeTabInfoEntryDto.userImage = local.imageUrl;

			// 既読済みのキャンペーンか確認
			List<Object> alreadyReadList = PreferenceHelper.getPreferenceList(this, "ALREADY_READ");
			for (Object obj : alreadyReadList) {
				int pushId = (int) obj;
				if (pushId == local.id) {
					localNoticeTabInfoEntryDto.read = true;
					break;
				}
			}
			campaignNoticeList.add(localNoticeTabInfoEntryDto);
		}
		// Merging into the current list lets campaign entries appear before the server response
		// arrives.
		mergeCampaignNotices();
		try {
			Collections.sort(noticeList, new NoticeTabInfoComparator());
		} catch (ConcurrentModificationException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * pageSize is used only for the hasMore check; the request itself sends the current returnNum
	 * field.
	 */
	private void requestNoticeList(int pageSize, final boolean showErrorDialog) {
		List params = Pairs
				.newBuilder()
				.add("returnNum", String.valueOf(returnNum))
				.build();
		// Cancelling the pending request keeps an older full response from replacing a newer one.
		if (noticeListTask != null) {
			noticeListTask.cancel();
			noticeListTask = null;
		}
		noticeListTask = ApiRequests.requestNoticeTabInfoList(this,
				new FragmentApiTask.ResultListener<NoticeTabInfoListWsDto>() {
					@Override
					public void onSuccess(NoticeTabInfoListWsDto result) {
						onNoticeListSuccess(result, pageSize);
						updateNoRecordView();
					}

					@Override
					public void onError(int statusCode, NoticeTabInfoListWsDto resultDto) {
						onNoticeListError(resultDto, statusCode, showErrorDialog);
						updateNoRecordView();
					}

					@Override
					public void onCancelled() {
						onNoticeListCancelled();
						updateNoRecordView();
					}
				}, params);
	}

	private void requestMoreNotices(final String updtDt) {
		// The request sends the field bottomUpdtDt, and updtDt travels with the callback only for
		// the staleness check. Errors and cancels change nothing, so hasMore stays set and the
		// next bottom event retries.
		if (!TextUtils.isEmpty(bottomUpdtDt)) {
			List params = Pairs
					.newBuilder()
					.add("returnNum", "11")
					.add("bottomUpdtDt", bottomUpdtDt)
					.build();
			ApiRequests.requestNoticeTabInfoList(this,
					new FragmentApiTask.ResultListener<NoticeTabInfoListWsDto>() {
						@Override
						public void onSuccess(NoticeTabInfoListWsDto resultDto) {
							onLoadMoreSuccess(resultDto, updtDt);
						}

						@Override
						public void onError(int statusCode, NoticeTabInfoListWsDto block) {
							// 何もしない
						}

						@Override
						public void onCancelled() {
							// 何もしない
						}
					}, params);
		}
	}

	/**
	 * Restores the refresh control as success does, but leaves the list untouched.
	 */
	private void onNoticeListCancelled() {
		if (isInitialLoading) {
			isInitialLoading = false;
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * onResume passes isInitialLoading, so dialogs appear only for the first load or a
	 * pull-to-refresh. A server DTO selects the default error dialog; otherwise the status code is
	 * shown.
	 */
	private void onNoticeListError(NoticeTabInfoListWsDto dto, int statusCode, boolean showErrorDialog) {
		refreshLayout.setRefreshing(false);
		if (isInitialLoading) {
			isInitialLoading = false;
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setRefreshing(false);
		}
		if (showErrorDialog) {
			if (dto != null) {
				DialogHelper.showDefaultErrorDialog(this, dto);
			} else {
				DialogHelper.showSystemErrorDialog(this, statusCode);
			}
		}
	}

	/**
	 * Together with the two scroll callbacks, this allows pull-to-refresh only while the list is
	 * at its top.
	 */
	@Override
	public void onAtTop() {
		refreshLayout.setEnabled(true);
	}

	@Override
	public void onScrollDown() {
		refreshLayout.setEnabled(false);
	}

	@Override
	public void onScrollUp() {
		refreshLayout.setEnabled(false);
	}

	@Override
	public void onHideView() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any result other than OK for this request closes the screen.
			case 1010: {
				if (resultCode != Activity.RESULT_OK) {
					finish();
				}
				break;
			}
			// Code 1003 comes from ShiftLogActivity (kinds 13 and 21) and 1022 from
			// NoticeDenialActivity.
			case 1003:
			case 1022: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					String id = data.getStringExtra("shiftboard.KEY_CASSETTE_ID");
					if (id != null) {
						// Kind 21 sends "LINK" plus the id, so every "LINK" is stripped to match
						// the plain cassetteId.
						id = id.replace("LINK", "");
					}
					int index = 0;
					// Only the first entry with that id is flagged read, followed by a refresh.
					for (NoticeTabInfoEntryDto t : noticeList) {
						if (TextUtils.equals(t.cassetteId, id)) {
							noticeList.get(index).read = true;
							refreshList();
							break;
						}
						index++;
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notification_list);

		// Expects the launch intent to carry extras. A forwarded Intent is started only if it
		// resolves to an activity in this package, with the URI grant flags cleared first.
		if (getIntent().getExtras().containsKey("shiftboard.KEY_TRANSITION")) {
			final Intent intent = getIntent().getParcelableExtra("shiftboard.KEY_TRANSITION");
			if (isOwnActivityIntent(intent)) {
				intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
				startActivity(intent);
			}
			// Removed so reading the same launch Intent again does not forward it a second time.
			getIntent().removeExtra("shiftboard.KEY_TRANSITION");
		}

		// 初回読み込みが終わるまではリフレッシュ操作を受け付けない
		isInitialLoading = true;
		// noticeList is handed to the adapter here and stays the same instance, which is why it is
		// cleared and refilled rather than reassigned.
		refreshLayout = ViewHelper.setupRefreshLayout(this,
				R.id.activity_notice_notification_list_refresh_layout, this);
		final ListView lv = (ListView) findViewById(R.id.activity_notice_notification_list_listview);
		adapter = new NoticeTabAdapter(this, R.layout.adapter_notice_notification_list_item, noticeList, this);
		lv.setAdapter(adapter);
		// The helper supplies the onAtTop, onScroll and onAtBottom callbacks that drive
		// pull-to-refresh and paging.
		poppyViewHelper = new SBPoppyViewHelper(this, this);
		poppyViewHelper.attachTo(lv);

		if (!DialogHelper.isLoggedIn(this)) {
			DialogHelper.startAccountRegistrationInstruct(this, null, null, false);
		}
	}

	private boolean isOwnActivityIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		android.content.ComponentName target = intent.resolveActivity(getPackageManager());
		return target != null && getPackageName().equals(target.getPackageName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While logged out, onResume loads nothing. Campaign entries load first, and then the full
		// request runs with dialogs shown only during the initial load.
		if (DialogHelper.isLoggedIn(this)) {
			loadCampaignNotices();
			requestNoticeList(returnNum, isInitialLoading);
			AppPreferences prefs = new AppPreferences(this);
			prefs.setNoticeCampaignPush(false);
			prefs.saveAll();
		}
	}

	@Override
	public void onRefresh() {
		// Starting again at 10 rows discards the page depth built up by load-more; errors always
		// show a dialog here.
		returnNum = 10;
		loadCampaignNotices();
		requestNoticeList(returnNum, true);
	}

	@Override
	public void onAtBottom(int position) {
		// Pull-to-refresh is disabled while a page loads; once hasMore is false, bottom events do
		// nothing.
		if (hasMore) {
			refreshLayout.setEnabled(false);
			requestMoreNotices(bottomUpdtDt);
		}
	}

	@Override
	public void onNoticeClick(NoticeTabInfoEntryDto dto) {
		// Kinds 13 and 21 both open ShiftLogActivity under request code 1003, with 21 adding the
		// LINK prefix. 18 and 19 open the denial screen, 22 opens copy-complete, and other kinds
		// are ignored.
		switch (dto.kindIndex) {
		case 13:
			Intent intent = new Intent(this, ShiftLogActivity.class);
			intent.putExtra("shiftboard.KEY_CASSETTE_ID", dto.cassetteId);
			startActivityForResult(intent, 1003);
			break;
		case 17:
			AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.campaignNotificationTap);
			DialogHelper.startWebViewActivity(this, dto.noticeKind, null);
			break;
		case 18:
		case 19:
			startDenial(dto);
			break;
		case 20:
			startCampaignWebView(dto);
			break;
		case 21:
			intent = new Intent(this, ShiftLogActivity.class);
			intent.putExtra("shiftboard.KEY_CASSETTE_ID", "LINK"+dto.cassetteId);
			startActivityForResult(intent, 1003);
			break;
		case 22:
			startCopyComplete(dto);
			break;
		default:
			break;
		}
	}
}
