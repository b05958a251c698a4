/*
 * Takes the notice list passed to onResult after the parent class has handled it, and splits the
 * list by each notice's "type" property. Type "0" becomes a system maintenance notice stored as
 * JSON in preferences; type "1" entries become campaign DTOs in a static list. An empty list
 * removes both preference keys. The campaign list is shared by all instances and is read through
 * getCampaignNotices.
 */
package jp.co.solnevan.shiftboard;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.crash.dialog.DefaultNotification;
import app.key.VersionChecker;
import app.json.JsonUtils;
import jp.co.solnevan.shiftboard.dto.notice.NoticeCampaignDto;
import jp.co.solnevan.shiftboard.dto.ws.NoticeSystemMaintenanceDto;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * お知らせ一覧からシステムメンテナンス情報とキャンペーン情報を取り出して保持するハンドラです。
 */
public class NoticeHandler extends DefaultNotification {

  /**
   * Static, so the list outlives any one instance. handleCampaignNotices empties it before each
   * refill, and getCampaignNotices hands out this same list rather than a copy.
   */
  private static final List<NoticeCampaignDto> campaignNotices = new ArrayList<>();

  public NoticeHandler(Context context) {
    super(context);
    // Stores the context in the inherited field that the preference calls below read.
    this.context = context;
  }

  @Override
  public void onResult(List<VersionChecker.VersionInfo> newVersionList, List<VersionChecker.NotificationInfo> newNoticeList) {
    super.onResult(newVersionList, newNoticeList);

    // newNoticeList must not be null here, since isEmpty is called on it directly.
    if(!newNoticeList.isEmpty()) {
      handleSystemMaintenance(newNoticeList);
      handleCampaignNotices(newNoticeList);
    } else {
      clearMaintenanceNotice();
      clearCampaignNotice();
    }
  }

  private void handleSystemMaintenance(List<VersionChecker.NotificationInfo> newNoticeList) {
    boolean isMaintenance = false;
    // Only the first notice of type "0" is used; any later maintenance notice in the same list is
    // ignored.
    for(int i = 0; i< newNoticeList.size(); i++) {
      if("0".equals(newNoticeList.get(i).getProperty("type"))) {
        saveMaintenanceNotice(newNoticeList.get(i));
        isMaintenance = true;
        break;
      }
    }
    if(!isMaintenance) clearMaintenanceNotice();
  }

  private void handleCampaignNotices(List<VersionChecker.NotificationInfo> newNoticeList) {
    // Clearing first makes each refresh replace the list rather than append to it. For example,
    // three earlier notices followed by two new type "1" notices leaves two.
    campaignNotices.clear();
    for(int i = 0; i< newNoticeList.size(); i++) {
      VersionChecker.NotificationInfo info = newNoticeList.get(i);
      if("1".equals(info.getProperty("type"))) {
        addCampaignNotice(info);
      }
    }
  }

  private void clearCampaignNotice() {
    PreferenceHelper.removePreference(context, "KEY_NOTICE_CAMPAIGN");
  }

  private void clearMaintenanceNotice() {
    PreferenceHelper.removePreference(context, "KEY_NOTICE_SYSTEM_MAINTENANCE");
  }

  public static List<NoticeCampaignDto> getCampaignNotices() {
    return campaignNotices;
  }

  private void addCampaignNotice(VersionChecker.NotificationInfo noticeInfo) {
    NoticeCampaignDto noticeDto = new NoticeCampaignDto();
    noticeDto.id = noticeInfo.number;
    noticeDto.title = noticeInfo.getProperty("message");
    noticeDto.message = noticeInfo.getProperty("sub_message");
    noticeDto.imageUrl = noticeInfo.getProperty("type");
    noticeDto.linkUrl = noticeInfo.getProperty("page_title");
    noticeDto.label = noticeInfo.getProperty("url");
    noticeDto.publishDate = noticeInfo.termFrom;
    campaignNotices.add(noticeDto);
  }

  private void saveMaintenanceNotice(VersionChecker.NotificationInfo info) {
    if (info == null) {
      clearMaintenanceNotice();
      return;
    }
    NoticeSystemMaintenanceDto dto = new NoticeSystemMaintenanceDto();
    dto.number = info.number;
    dto.title = info.getProperty("title");
    dto.content = info.getProperty("content");
    dto.type = info.getProperty("type");
    dto.dateFrom = DateUtils.formatDateHourMinute(info.termFrom);
    dto.dateTo = DateUtils.formatDateHourMinute(info.termTo);
    // The notice is stored only when title, content and type are all non-empty; if any is empty, a
    // previously saved notice is removed instead.
    if (!(!TextUtils.isEmpty(dto.title) && !TextUtils.isEmpty(dto.content) && !TextUtils.isEmpty(dto.type))) {
      clearMaintenanceNotice();
      return;
    }
    // A period whose start and end print the same is treated as no maintenance and clears the
    // saved notice. termFrom and termTo must not be null here.
    if (info.termFrom.toString().equals(info.termTo.toString())) {
      clearMaintenanceNotice();
      return;
    }
    // Saves the DTO as JSON under the maintenance key, which replaces any earlier notice stored
    // there.
    PreferenceHelper.putStringPreference(context, "KEY_NOTICE_SYSTEM_MAINTENANCE", JsonUtils.toJson(dto));
    showMaintenanceDialog();
  }

  /**
   * Sets the settings sync flag to false and persists all preferences; nothing here displays any
   * UI.
   */
  private void showMaintenanceDialog() {
    AppPreferences settings = new AppPreferences(context);
    settings.setSettingsSyncFlag(false);
    settings.saveAll();
  }

}
