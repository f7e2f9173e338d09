/*
 * Runs an update check for an AppUpdateChecker off the main thread and opens a confirmation dialog
 * when a newer build with a download link is found. doInBackground waits briefly for the speech
 * service, posts device and version details to a check URL, and on a successful newer reply asks a
 * second endpoint for the download path; results go into the owner's fields, which onPostExecute
 * reads to build the prompt.
 */
package com.elvator.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.elvator.common.DeviceInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckTask extends AsyncTask {
	final AppUpdateChecker owner;

	private UpdateCheckTask(AppUpdateChecker owner) {
		this.owner = owner;
	}

	UpdateCheckTask(AppUpdateChecker owner, byte unused) {
		this(owner);
	}

	private Boolean checkUpdate() {
		// 等待朗读服务就绪
		int retry = 150;
		while ((retry > 0)
				&& (SpeakManager.getInstance().getService() == null)) {
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			retry--;
		}
		String imei = DeviceInfo.getImei(this.owner.activity);
		String mac = SpeakManager.getInstance().getDeviceInfo();
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The URL setting read through SpeakManager overrides the owner's checkUrl, which
			// serves only as the default.
			HttpPost httpPost = new HttpPost(SpeakManager.getInstance().getString("app_update_check_url", this.owner.checkUrl));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Sends only the last segment of the package name, so a package a.b.notes is reported
			// as notes.
			nvps.add(new BasicNameValuePair("name", this.owner.packageName
					.substring(1 + this.owner.packageName.lastIndexOf("."))));
			nvps.add(new BasicNameValuePair("version",
					AppUtils.getVersionName(this.owner.activity, owner.packageName)));

			nvps.add(new BasicNameValuePair("buildkey", DeviceInfo
					.getDeviceSignature()));
			nvps.add(new BasicNameValuePair("androidversion",
					Build.VERSION.RELEASE));
			nvps.add(new BasicNameValuePair("imei", imei));
			nvps.add(new BasicNameValuePair("mac", mac));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return HandleHttpResponse(httpClient, httpResponse);
			}
			// Any non-200 status, network error or JSON failure ends as false, so no dialog is
			// shown.
			return Boolean.valueOf(false);
		} catch (Exception e) {
			e.printStackTrace();
		}return Boolean.valueOf(false);
	}

	private Boolean HandleHttpResponse(DefaultHttpClient httpClient, HttpResponse httpResponse)
			throws ParseException, IOException, JSONException {
		String responseStr = EntityUtils.toString(httpResponse.getEntity());

		JSONObject obj = new JSONObject(responseStr);
		// A missing key makes getString, getInt or getLong throw JSONException, which reaches
		// checkUpdate's catch and gives false.
		if (obj.getBoolean("success")) {
			this.owner.latestVersionName = obj.getString("version");
			this.owner.latestVersionCode = obj.getInt("code");
			this.owner.latestDownloadName = obj.getString("desc");
			this.owner.fileSize = obj.getLong("size");
			this.owner.expectedMd5 = obj.getString("md5");

			SpeakManager.getInstance().removeExpiredUserKey(
					this.owner.activity);
			// The last-check time is stored whenever the server reports success, even when no
			// newer version exists.
			this.owner.prefs
					.edit()
					.putString(this.owner.packageName + "LastCheck",
							String.valueOf(System.currentTimeMillis()))
					.commit();
			// The second request is made only when the server's code exceeds the owner's current
			// code and the warning setting is on, which defaults to true.
			if (this.owner.latestVersionCode > this.owner.currentVersionCode) {
				if (SpeakManager.getInstance().getBool("AppUpdateWarnning",
						true)) {
					HttpPost httpPost = new HttpPost(SpeakManager.getInstance().getString(
							"app_update_getfullurl_url", "http://update.example:8080/MarketSite/getfullurl.do"));
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("package",
							this.owner.packageName));
					nvps.add(new BasicNameValuePair("from", "checkUpdate"));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps));
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						responseStr = EntityUtils.toString(httpResponse
								.getEntity());
						obj = new JSONObject(responseStr);
						String downloadUrl = obj.getString("filePath");
						String mirror = obj.getString("mirror");
						if ((downloadUrl != null) && (downloadUrl.length() > 0)) {
							// The download URL is the mirror prefix followed by the URL-encoded
							// file path, so slashes in the path become %2F.
							this.owner.downloadUrl = (mirror + URLEncoder
									.encode(downloadUrl, "utf-8"));

							return Boolean.valueOf(true);
						}
					}
				}
			}
		}

		return Boolean.valueOf(false);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return checkUpdate();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The prompt text comes from owner fields filled in the background step; the dialog's
		// answer returns to the owner activity under request code 1000.
		if (((Boolean) result).booleanValue()) {
			Intent intent = new Intent(this.owner.activity,
					DialogActivity.class);
			intent.putExtra(
					"PromptString",
					"检测到新版本" + this.owner.latestVersionName + ",\n"
							+ this.owner.latestDownloadName + "您确定要升级吗？");
			this.owner.activity.startActivityForResult(intent, 1000);
		}	
	}
}
