/*
 * Activity showing a web page in a WebView: the URL passed in the show_url extra, or a default
 * privacy page. Back steps through page history before closing, while the up button closes at
 * once. A custom WebViewClient routes every link the page opens.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elvator.phonepackage.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
	private WebView webView;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		webView = findViewById(R.id.webview);
		String url = getIntent().getStringExtra("show_url");

		// An absent or empty extra falls back to the built-in privacy page address.
		if (TextUtils.isEmpty(url)) {
			url = "http://privacy.example/privacy.html";
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// File access is turned off while JavaScript and DOM storage stay on, and the cache is
		// bypassed so pages load from the network.
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			// Returns true for every URL, so the WebView never navigates on its own. The listed
			// app schemes open through an external ACTION_VIEW intent, and a toast names the
			// missing app if that fails. http and https links load in this same view, and any
			// other scheme is dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("Util_", "访问的url地址：" + url);
				if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(PrivacyPolicyActivity.this,
								"未安装" + (url.startsWith("weixin") ? "微信" : "支付宝"),
								Toast.LENGTH_SHORT).show();
					}
					return true;
				} else if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
