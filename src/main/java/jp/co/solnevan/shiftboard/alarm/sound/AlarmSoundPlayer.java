/*
 * Plays one alarm sound at a time from a fixed set of raw resources; the constructor's mode picks
 * the set, and the selected sound id is kept in a shared preference. play, togglePlay, stop and
 * both listener callbacks share one MediaPlayer field. stop releases that player and sets the
 * field to null, and play calls stop first, so at most one player is alive at once. Lookups by id
 * fall back to the first sound, and nextSound walks the set in order through a cursor that is
 * never reset.
 */
package jp.co.solnevan.shiftboard.alarm.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

public class AlarmSoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

	private final Context		context;
	private MediaPlayer			player;
	/**
	 * Built once in the constructor and never empty in any mode, so sounds[0] is always a valid
	 * fallback.
	 */
	private AlarmSound[]		sounds;
	/**
	 * Cursor for nextSound; it starts at 0 and only grows.
	 */
	private int					currentIndex;
	/**
	 * Id of the sound the current player was started with; togglePlay compares against it, and it
	 * keeps its last value after stop.
	 */
	private int					playingId;
	private MediaPlayer.OnCompletionListener	completionListener;
	private MediaPlayer.OnErrorListener		errorListener;

	private final AlarmSoundPlayer	self	= this;


	public AlarmSoundPlayer(Context context, int mode)
	{
		this.context = context;
		buildSounds(context, mode);
	}


	private void buildSounds(Context context, int mode)
	{
		// Mode 1 gives only the default sound. Mode 3 swaps in looping resources for ids 1 to 3.
		// Any other mode, 2 included, falls to default with five sounds; in every set each id
		// equals its array position.
		switch (mode)
		{
			case 1:
				sounds = new AlarmSound[]
					{
							new AlarmSound(context, 0, R.string.sound_alarm_title_0_default,
									R.raw.sound_alarm_0_default)
					};
				break;
			default:
				sounds = new AlarmSound[]
					{
							new AlarmSound(context, 0, R.string.sound_alarm_title_0_default,
									R.raw.sound_alarm_0_default),
							new AlarmSound(context, 1, R.string.sound_alarm_title_1_electronic,
									R.raw.sound_alarm_1_electronic),
							new AlarmSound(context, 2, R.string.sound_alarm_title_2_siren,
									R.raw.sound_alarm_2_siren),
							new AlarmSound(context, 3, R.string.sound_alarm_title_3_small_drum,
									R.raw.sound_alarm_3_small_drum),
							new AlarmSound(context, 4, R.string.sound_alarm_title_4_up_tempo,
									R.raw.sound_alarm_4_up_tempo)
					};
				break;
			case 3:
				sounds = new AlarmSound[]
					{
							new AlarmSound(context, 0, R.string.sound_alarm_title_0_default,
									R.raw.sound_alarm_0_default),
							new AlarmSound(context, 1, R.string.sound_alarm_title_1_electronic,
									R.raw.sound_alarm_1_electronic_loop),
							new AlarmSound(context, 2, R.string.sound_alarm_title_2_siren,
									R.raw.sound_alarm_2_siren_loop),
							new AlarmSound(context, 3, R.string.sound_alarm_title_3_small_drum,
									R.raw.sound_alarm_3_small_drum_loop),
							new AlarmSound(context, 4, R.string.sound_alarm_title_4_up_tempo,
									R.raw.sound_alarm_4_up_tempo)
					};
				break;
		}

	}


	private void play()
	{
		// Releasing the previous player first keeps only one MediaPlayer alive.
		if (player != null)
			stop();

		// The sound comes from the stored preference, not from the id a caller passed to
		// togglePlay.
		AlarmSound sound = getSelectedSound();
		playingId = sound.id;
		player = MediaPlayer.create(context, sound.resId);
		// Both callbacks go through this object, so the end of playback or an error releases the
		// player via stop.
		player.setOnCompletionListener(self);
		player.setOnErrorListener(self);
		player.start();
	}


	public AlarmSound getSelectedSound()
	{
		return findSound(PreferenceHelper.getIntPreference(context, "KEY_SOUNDS_ALARM_ID"));
	}


	public AlarmSound findSound(int id)
	{
		// Linear scan by id; an unknown id, e.g. 3 when mode 1 built only id 0, returns sounds[0],
		// so the result is never null.
		for (AlarmSound sound : sounds)
		{
			if (id == sound.id)
				return sound;
		}
		return sounds[0];
	}


	public AlarmSound nextSound()
	{
		// Returns the element at currentIndex and advances it: the first call gives sounds[0] and
		// sets the index to 1; once the index reaches sounds.length, every call returns null.
		int loopCount = 0;
		for (AlarmSound sound : sounds)
		{
			if (loopCount == currentIndex)
			{
				currentIndex++;
				return sound;
			}

			loopCount++;
		}

		return null;
	}


	public String getSelectedSoundTitle()
	{
		return getSoundTitle(PreferenceHelper.getIntPreference(context, "KEY_SOUNDS_ALARM_ID"));
	}


	public String getSoundTitle(int id)
	{
		AlarmSound sound = findSound(id);
		if (sound == null)
			sound = sounds[0];
		return sound.title;
	}


	public Uri getSelectedSoundUri()
	{
		return getSoundUri(PreferenceHelper.getIntPreference(context, "KEY_SOUNDS_ALARM_ID"));
	}


	public Uri getSoundUri(int id)
	{
		AlarmSound sound = findSound(id);
		if (sound == null)
			sound = sounds[0];
		return sound.uri;
	}


	public void stop()
	{
		// Does nothing when no player exists, so play and the callbacks can call it without
		// checking first.
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
	}


	/**
	 * @return 音が流れた場合-true / 音が停止した場合-false
	 */
	public boolean togglePlay(int id)
	{
		// With nothing playing it starts the stored sound; while one plays, an id equal to
		// playingId stops it, and any other id restarts playback of the stored selection, not of
		// that id.
		if (player == null)
		{
			// 停止中の場合
			play();
			return true;
		}
		else
		{
			if (id == playingId)
			{
				// 同じアラーム音を鳴らしてる場合は停止
				stop();
				return false;
			}
			else
			{
				//違う音の場合は新しい音を再生
				play();
				return true;
			}
		}
	}


	public void setSelectedSound(int soundId)
	{
		// Only persists the id; a sound already playing keeps going until the next play or stop.
		PreferenceHelper.putIntPreference(context, "KEY_SOUNDS_ALARM_ID", soundId);
	}


	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The player is released before the outer listener runs, so the mp handed on has already
		// been released.
		stop();
		if (completionListener != null)
			completionListener.onCompletion(mp);
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		stop();
		if (errorListener != null)
			errorListener.onError(mp, what, extra);
		// The player is released first, and false is returned whatever errorListener returns.
		return false;
	}

	public static final class AlarmSound
	{
		public int					id;
		public String				title;
		public int					resId;
		public Uri					uri;


		public AlarmSound(Context context, int id, int titleResId, int resId)
		{
			this.id = id;
			title = context.getString(titleResId);
			this.resId = resId;
			// The Uri is derived from the same raw resource id that play uses, so both refer to
			// one resource.
			uri = AppUtils.resourceIdToUri(resId);
		}
	}

}
