/*
 * Shows the notification sounds as a list, plays a preview of the one tapped, and hands the chosen
 * sound id back to the calling screen. onCreate builds an AlarmSoundPlayer, starts soundDto from
 * the player's stored selection, and fills the adapter by calling nextSound until it returns null.
 * Each tap reaches onSoundSelected, which updates soundDto, the player and the adapter highlight,
 * then sends an analytics event. The choice is returned only on back press, through
 * sendSoundResult. onPause stops any preview that is still playing.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.setting.adapter.NotificationSoundAdapter;
import jp.co.solnevan.shiftboard.dto.setting.notification.NotificationSettingSelectSoundDto;
import jp.co.solnevan.shiftboard.alarm.sound.AlarmSoundPlayer;
import jp.co.solnevan.shiftboard.alarm.sound.AlarmSoundPlayer.AlarmSound;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceKey;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;

/**
 * 通知音選択画面
 */
public class NotificationSettingSelectSoundActivity extends BaseTabFragmentActivity implements
		NotificationSoundAdapter.SoundSelectListener {
	
	private NotificationSoundAdapter soundAdapter;
	
	private AlarmSoundPlayer soundStore;
	
	/**
	 * Holds the id the user last picked. It starts from the player's stored selection and is what
	 * onBackPressed returns.
	 */
	NotificationSettingSelectSoundDto soundDto;
	
	/**
	 * Analytics labels indexed by sound id: id 0 sends the first entry and id 4 the last, so the
	 * order has to match the ids the player hands out.
	 */
	private static final String[] soundNames = {
		"original",
		"electoric",
		"silen",
		"miniDrum",
		"upTempo"
	};
	
	@Override
	public void onSoundSelected(View parent, AlarmSound selectedSound) {
		// The same id goes to the DTO, to the player (stored selection and preview toggle) and to
		// the adapter, so the highlight and the returned result agree.
		soundDto.soundId = selectedSound.id;
		soundStore.setSelectedSound(selectedSound.id);
		soundStore.togglePlay(selectedSound.id);
		soundAdapter.setSelectedPosition(selectedSound.id);
		
		Map<Integer, String> map = new HashMap<Integer, String>();
		// The key is the notice-sound preference id and the value is this id's label; for example,
		// id 1 sends the second name.
		map.put(PreferenceKey.SETTING_NOTICE_SOUND.getId(), soundNames[selectedSound.id]);
		
		AnalyticsTracker2.sendEventWithMap(
									ScreenCode.SB_SET_028.getLabel(),
									TrackingEvent.GOTO_NOTICE_SOUND.getValue(),
									NotificationEvent.TOUCH.getValue(),
									null,
									map);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, because a result set
		// after finishing never reaches the caller.
		sendSoundResult(soundDto.soundId);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_setting_select_sound);

		soundStore = new AlarmSoundPlayer(this, 2);
		
		// The initial id comes from the player, so reopening the screen shows the previously
		// stored choice.
		soundDto = new NotificationSettingSelectSoundDto(soundStore.getSelectedSound().id);

		ListView lv = (ListView)findViewById(R.id.activity_notification_setting_select_sound_list);
		soundAdapter = new NotificationSoundAdapter(this, R.layout.adapter_notification_setting_select_sound, this);
		soundAdapter.setSelectedPosition(soundDto.soundId);
		// The player works like an iterator: each nextSound call yields the next sound, and null
		// ends the loop.
		while (true) {
			AlarmSound sound = soundStore.nextSound();
			if (sound == null) {
				break;
			}
			
			soundAdapter.add(sound);
		}
		lv.setAdapter(soundAdapter);
	}

	@Override
	protected void onPause() {
		// Stopping here keeps a preview from playing on after the screen leaves the foreground.
		soundStore.stop();
		super.onPause();
	}
	
	/**
	 * 選択したアラームの情報を送る
	 */
	protected void sendSoundResult(int soundId) {
		Intent data = new Intent();
		// The DTO is stored under its class's canonical name, so the caller has to read it back
		// with that same key.
		data.putExtra(NotificationSettingSelectSoundDto.class.getCanonicalName(), new NotificationSettingSelectSoundDto(soundId));
		setResult(Activity.RESULT_OK, data);
	}
}
