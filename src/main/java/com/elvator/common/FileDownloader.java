/*
 * Downloads one URL into a file on a worker thread and reports through an optional Handler: what 2
 * carries progress in tens of percent, what 1 reports completion and what 3 carries an error text.
 * run follows up to three redirects, and after a read timeout it reconnects with a Range header so
 * the transfer continues from the bytes already written. A 200 reply restarts the file from zero,
 * while a 206 reply appends to the stream kept open from the previous attempt.
 */
package com.elvator.common;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * FileDownloader 需要参数 下载地址 URL 本地目录 destDir
 * 
 */
public final class FileDownloader extends Thread {
	/**
	 * Bytes written so far across all attempts; it feeds both the Range header and the progress
	 * calculation.
	 */
	private long downloaded;
	private String url;
	private String destDir;
	private String fileName;
	final int maxRetries = 10;
	private int contentLength;
	private int progressStep;
	private int lastProgress;
	private  Handler handler;
	private boolean succeeded;

	public FileDownloader(String url, String dir, String filename,
			Handler handler) {
		this.downloaded = 0;
		this.succeeded = false;
		this.contentLength = -1;
		this.progressStep = -1;
		this.lastProgress = -1;
		this.handler = null;
		this.url = url;
		this.destDir = dir;
		this.fileName = filename;
		this.handler = handler;
	}

	public FileDownloader(String url, String dir, String filename,
			Handler handler, byte unused) {
		this(url, dir, filename, handler);
		this.contentLength = -1;
	}

	/**
	 * Without a Handler every report is dropped silently; arg2 is always -1.
	 */
	private void sendMessage(int what, int arg1, Object obj) {
		if (this.handler != null)
			this.handler.obtainMessage(what, arg1, -1, obj)
					.sendToTarget();
	}

	@Override
	public final void run() {
		BufferedOutputStream outputStream = null;
		byte[] buffer = new byte[8192];
		long lastTimeoutPosition = -1;
		int redirectCount = 0;
		boolean resume = false;
		while (true) {
			try {
				while (true) {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							this.url).openConnection();
					if (connection == null) {
						break;
					}

					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);

					connection.setUseCaches(false);

					// 超时后从已下载的位置继续下载
					if (resume) {
						// downloaded holds the next byte to fetch, so after 4096 bytes the header
						// reads bytes=4096-.
						connection.setRequestProperty("Range",
								String.format("bytes=%d-",
										Long.valueOf(this.downloaded)));
					}

					int responseCode = connection.getResponseCode();
					Log.e("Util_", "=========respCode:" + responseCode);
					if ((responseCode == 200) || (responseCode == 206)) {
						File dir = new File(this.destDir);

						if (!dir.exists()) {
							dir.mkdirs();
						}
						if (responseCode == 200) {
							this.contentLength = connection.getContentLength();
							this.downloaded = 0;
						}
						// With a length of 1,000,000 the step is 100,000, so 250,000 bytes give
						// progress 2 and arg1 20; an unknown length (-1) or one under 10 leaves
						// the step at or below 0 and no progress is sent.
						if (this.contentLength > 0) {
							this.progressStep = (this.contentLength / 10);
						}
						BufferedInputStream inputStream = new BufferedInputStream(
								connection.getInputStream(), 8192);

						// 完整响应时重新写入文件，断点续传时沿用已打开的输出流
						if ((outputStream == null) || (responseCode == 200)) {
							outputStream = new BufferedOutputStream(
									new FileOutputStream(new File(this.destDir,
											this.fileName)));
						}
						while (true) {
							int read = inputStream.read(buffer);
							if (read == -1) {
								break;
							}
							this.downloaded += read;
							outputStream.write(buffer, 0, read);
							if (this.progressStep > 0) {
								int progress = (int) this.downloaded / this.progressStep;
								// Only a change of step is reported, so each tenth is sent once.
								if (this.lastProgress != progress) {
									this.lastProgress = progress;
									sendMessage(2, this.lastProgress * 10, null);
								}
							}
						}
						inputStream.close();

						outputStream.close();

						sendMessage(
								1,
								this.succeeded ? 1 : 0,
								"Success to download file as "
										+ this.destDir + "/" + this.fileName);
					} else {
						if (((responseCode == 301) || (responseCode == 302)
								|| (responseCode == 303) || (responseCode == 307))
								&& (redirectCount < 3)) {
							redirectCount++;
							String location = connection.getHeaderField("Location");
							if (location != null) {
								this.url = new URL(new URL(this.url), location).toString();
							}
							connection.disconnect();
							continue;
						}
						sendMessage(3, -1, "Error Code: " + responseCode);
					}
					connection.disconnect();
					break;
				}
				this.succeeded = true;
				return;
			} catch (MalformedURLException e) {
				this.succeeded = false;
				sendMessage(3, -1, e.getMessage());
			} catch (SocketTimeoutException e) {
				// lastTimeoutPosition starts at -1, so the first timeout always retries, even at 0
				// bytes; a later timeout retries only if more bytes arrived since the previous
				// one, otherwise it is reported as an error.
				if (this.downloaded > lastTimeoutPosition) {
					lastTimeoutPosition = this.downloaded;
					resume = true;
					continue;
				}
				this.succeeded = false;
				sendMessage(3, -1, e.getMessage());
			} catch (Exception e) {
				this.succeeded = false;
				sendMessage(3, -1, e.getMessage());
			}
			return;
		}
	}
}
