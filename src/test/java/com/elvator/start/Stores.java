package com.elvator.start;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.internal.telephony.IIccPhoneBook;
import com.elvator.cloud.CloudClipServer;
import com.elvator.inputmethod.ClipProviderStandIn;
import com.elvator.notepad.NoteProviderStandIn;
import com.elvator.phoneapp.SpeakServiceStandIn;
import com.elvator.phonepackage.CallLogStandIn;
import com.elvator.phonepackage.ContactsProviderFixture;
import com.elvator.phonepackage.MediaStoreStandIn;
import com.elvator.phonepackage.SimPhoneBookStandIn;
import com.elvator.phonepackage.SmsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/** Puts the phone's stores and the other apps' stores (their stand-ins in stubs/) into a Robolectric run. */
public final class Stores {
	private Stores() {}

	public static ContactsProviderFixture contacts() {
		return Robolectric.setupContentProvider(ContactsProviderFixture.class, "com.android.contacts");
	}

	/** Both SIMs' phone books on content://icc, the same records the simphonebook service reads. */
	public static SimPhoneBookStandIn simPhoneBooks() {
		SimPhoneBookStandIn sims = Robolectric.setupContentProvider(SimPhoneBookStandIn.class, "icc");
		ShadowServiceManager.addBinderService("simphonebook", IIccPhoneBook.class, sims.phoneBook);
		return sims;
	}

	public static CallLogStandIn callLog() {
		return Robolectric.setupContentProvider(CallLogStandIn.class, "call_log");
	}

	public static SmsProviderStandIn messages() {
		SmsProviderStandIn provider = Robolectric.setupContentProvider(SmsProviderStandIn.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms", provider);
		ShadowContentResolver.registerProviderInternal("mms-sms", provider);
		return provider;
	}

	/**
	 * The media store with three ringtones, short WAV tones in the storage's Ringtones folder (after
	 * StandIns.storage); the media player takes a data source (a path, a file's descriptor or a media
	 * store row) that is a WAV file.
	 */
	public static void media() throws IOException {
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		dir.mkdirs();
		String[] titles = { "叮咚", "晨光", "清风" };
		for (int i = 0; i < titles.length; i++) {
			File file = new File(dir, titles[i] + ".wav");
			tone(file, 440 * (i + 2), 500);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getPath());
			values.put(MediaStore.Audio.Media.TITLE, titles[i]);
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
			values.put(MediaStore.Audio.Media.DURATION, 500);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
			media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			long ms = wavMillis(new FileInputStream(fd).getChannel(), offset);
			return ms < 0 ? fd + "@" + offset : "wav:" + ms;
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String s = ReflectionHelpers.getField(source, "dataSource");
			long ms = -1;
			if (s.startsWith("wav:")) {
				ms = Long.parseLong(s.substring(4));
			} else {
				if (s.startsWith("content:")) {
					try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(s),
							new String[] { MediaStore.Audio.Media.DATA }, null, null, null)) {
						s = c != null && c.moveToFirst() ? c.getString(0) : "";
					}
				}
				try (FileChannel in = FileChannel.open(Path.of(s.replaceFirst("^file://", "")))) {
					ms = wavMillis(in, 0);
				} catch (IOException | RuntimeException e) {
					ms = -1;
				}
			}
			return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
		});
	}

	/**
	 * The media store's volume of a file: the run's storage stands for the phone's
	 * /storage/emulated/0, so its files lie on the primary external volume, as they do there.
	 */
	@Implements(MediaStore.class)
	public static class Volumes extends ShadowMediaStore {
		@Implementation
		protected static String getVolumeName(File file) {
			return file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/")
					? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_INTERNAL;
		}
	}

	/** Writes a mono 8 kHz 8-bit WAV file of a sine tone. */
	public static void tone(File file, int hz, int ms) throws IOException {
		int n = 8 * ms;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000)));
		}
		Files.write(file.toPath(), b.array());
	}

	/** The length of the PCM WAV data at the offset of the channel, -1 when it is not one. */
	private static long wavMillis(FileChannel in, long offset) {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		try {
			in.read(h, offset);
		} catch (IOException e) {
			return -1;
		}
		if (h.position() < 44 || !new String(h.array(), 0, 4).equals("RIFF") || !new String(h.array(), 8, 8).equals("WAVEfmt ")
				|| !new String(h.array(), 36, 4).equals("data") || h.getInt(28) <= 0) {
			return -1;
		}
		return h.getInt(40) * 1000L / h.getInt(28);
	}

	/**
	 * The notes app's and the input method's providers that the editor writes to, printing what they
	 * keep on out. The input method keeps three clips, ids 1-3: 会议改到周五下午三点, 13800138000,
	 * 北京市海淀区中关村大街1号.
	 */
	public static void notesAndClips(PrintStream out) {
		Robolectric.setupContentProvider(NoteProviderStandIn.class, "dmnote").out = out;
		ClipProviderStandIn clips = Robolectric.setupContentProvider(ClipProviderStandIn.class, "com.elvator.inputmethod");
		for (String text : new String[] { "会议改到周五下午三点", "13800138000", "北京市海淀区中关村大街1号" }) {
			ContentValues values = new ContentValues();
			values.put("content", text);
			clips.insert(Uri.parse("content://com.elvator.inputmethod/clips"), values);
		}
		clips.out = out;
	}

	/** The cloud clipboard server on this machine, the editor's URL setting pointed at it; it prints on the host's out. */
	public static CloudClipServer cloud(SpeakServiceStandIn host) throws IOException {
		CloudClipServer server = new CloudClipServer();
		server.out = host.out;
		host.settings.put("supperedit_cloud_clip_url", server.url());
		return server;
	}
}
