/*
 * Plays the configured short notification tone once. getInstance keeps a single player but
 * replaces its context on every call. playDefaultRingtone reads the "Sms_key_ringtone" setting,
 * treats the "sms_key_ringtone_unset" value or a URI without file data as missing, and falls back
 * to the system default notification tone. The player is released when playback completes or
 * fails, or when setup throws.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.elvator.common.SpeakManager;

public final class RingtonePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private MediaPlayer mediaPlayer;
	private Context context;

	private static RingtonePlayer instance;

	private RingtonePlayer(Context ctx) {
		this.context = ctx;
	}

	public static RingtonePlayer getInstance(Context ctx) {
		if (instance == null) {
			instance = new RingtonePlayer(ctx);
		} else {
			instance.context = ctx;
		}
		return instance;
	}

	/**
	 * A null URI gives false. Before API 11, and for internal-storage audio URIs, any non-null URI
	 * is accepted without a query. Otherwise the URI must resolve to a row with a non-empty DATA
	 * path; a null cursor, no rows or an exception all give false.
	 */
	private static boolean hasFileData(Context ctx, Uri uri) {
		boolean b = false;
		if (uri != null) {
			b = true;
			if (Build.VERSION.SDK_INT >= 11) {
				if (!uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
					try {
						Cursor c = ctx.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
						if(c != null && c.moveToFirst()) {
							String data = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
							b = (data != null && !"".equals(data));
						} else {
							b = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						b = false;
					}
				}
			}
		}
		return b;
	}

	public final void playDefaultRingtone() {
		String ringtoneSetting = SpeakManager.getInstance().getString("Sms_key_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		// Each call creates a new player and overwrites the field; the listeners below release
		// each player on its own.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.reset();
		try {
			Uri u = null;
			if (!ringtoneSetting.equals("sms_key_ringtone_unset")) {
				u = Uri.parse(ringtoneSetting);
			}
			
			if (!hasFileData(context, u)) {
				u = null;
			}
			
			if (u == null) {
				u = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			if (u != null) {
				mediaPlayer.setDataSource(context, u);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				mediaPlayer.release();
			}
		} catch (Exception e) {
			mediaPlayer.release();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.release();
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		mp.release();
		return false;
	}
}
