/*
 * Hosts a WebView for browsing novel search and reader pages, and records the book being viewed
 * into local stores. The WebViewClient inspects each resource request; metadata requests are
 * fetched a second time, parsed from JSON into a PegasusBookdetail and saved through
 * PegasusBookRecordDao. Finished detail or search pages record a detail URL, and finished reader
 * content pages record a read URL plus a bookshelf entry through BookShelfDao. The field detail
 * links these steps, so URL updates persist only once metadata has been parsed or a record was
 * loaded from the incoming bid.
 */
package com.telsario.chatreader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.PegasusBookdetail;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.dao.PegasusBookRecordDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.listener.MyWebViewDownLoadListener;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private WebView webView;
	private String url;
	/**
	 * Current book record: null until loaded from the bid extra in onCreate or parsed in
	 * json2Bean, and the update methods do nothing while it is null.
	 */
	private PegasusBookdetail detail = null;
	private String bid = null;
	/**
	 * Last detail or search page URL seen; json2Bean copies it into newly parsed metadata, because
	 * the page can finish loading before the metadata response arrives.
	 */
	private String bookUrl;
	/**
	 * Title prefix captured in back() and copied into BookInfo.reading by changeBook.
	 */
	private String reading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult, true);
		mContext = this;
		url = getIntent().getStringExtra("url");
		bid = getIntent().getStringExtra("bid");
		// Preloading an existing record lets URL updates persist before any metadata request is
		// seen.
		if (bid != null) {
			detail = PegasusBookRecordDao.getInstance(mContext).getBookByBid(bid);
		}
		// initView must run before intData because it assigns webView, which intData loads into.
		initView();
		initListenners();
		intData();
		ivBack.setOnClickListener(this);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
		webViewConfig();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void webViewConfig() {
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cached copies are served when present, even if stale, and the network is used only on a
		// cache miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);
		// Images load automatically only on API 19 and above; below that, automatic image loading
		// is switched off.
		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.setDownloadListener(new MyWebViewDownLoadListener(this));

	}

	private void initListenners() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() runs first so reading progress is saved on every back press; the key is consumed
		// only if the WebView has history, otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	private void intData() {
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				if (request != null && request.getUrl() != null) {
					String url = request.getUrl().toString();
					getBookDetail(url);
				}
				return null;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				System.out.println("url----  " + url);
				// URLs without a scheme are skipped before looking for metadata requests.
				if (!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null) {
					getBookDetail(url);
				}
				return null;
			}

			public void onPageFinished(WebView view, String url) {
				// Detail and search pages update the detail URL; the reader check below is
				// separate, so a URL can match both.
				if (url.contains("http://m.sm.cn/novel/reader.php?uc_param_str=dnntnwvepffrgibijbprsv&#index/")
						|| url.contains("http://m.sm.cn/novel/index.php?uc_param_str=dnntnwvepffrgibijbprsv&#s/")) {
					updateDetailUrl(url);
				}
				if (url.contains("http://m.sm.cn/novel/reader.php?uc_param_str=dnntnwvepffrgibijbprsv&#text/content")) {
					updateReadUrl(url);
				}
				super.onPageFinished(view, url);
			};

			// Only metadata requests are handled: the URL is opened again on a new connection and
			// its whole body is parsed, while the page's own request proceeds on its own. Any
			// failure is printed and leaves detail unchanged.
			private void getBookDetail(String url) {
				if (url.contains("http://read.xiaoshuo1-sm.com/novel/i.php?do=vs_meta")) {
					try {
						URL u = new URL(url);
						URLConnection connection = u.openConnection();
						WebResourceResponse responce = new WebResourceResponse(connection.getContentType(),
								connection.getHeaderField("encoding"), connection.getInputStream());
						json2Bean(stream2String(responce.getData()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads the stream in 1 KB chunks until read returns -1 and decodes the bytes with the
	 * platform default charset. If an IOException occurs, the result stays "", which json2Bean
	 * then rejects with a caught JSONException.
	 */
	private static String stream2String(InputStream inputStream) {
		String jsonString = "";
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try {
			while (true) {
				int len = inputStream.read(data);
				if (len == -1) {
					break;
				}
				outStream.write(data, 0, len);
			}
			jsonString = new String(outStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Expects an object holding data.meta and data.info.total. JSONObject.get throws on a missing
	 * key, and that JSONException is caught here, so the record is then not saved.
	 */
	public void json2Bean(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj != null) {
				JSONObject obj = (JSONObject) jsonObj.get("data");
				if (obj != null) {
					JSONObject meta = (JSONObject) obj.get("meta");
					if (meta != null) {
						detail = new Gson().fromJson(meta.toString(), PegasusBookdetail.class);
					}
					if (detail != null) {
						JSONObject info = (JSONObject) obj.get("info");
						detail.total = info.getString("total");
						// The id is built from title and author, e.g. title "A" and author "B"
						// give "A|B"; this is also the key used for lookups below.
						detail.id = detail.title + "|" + detail.author;
						if (StringUtil.isNotBlank(bookUrl)) {
							detail.detailUrl = bookUrl;
						}
						// URLs already stored for this id take precedence over bookUrl.
						PegasusBookdetail item = PegasusBookRecordDao.getInstance(mContext).getBookByBid(detail.id);
						if (item != null) {
							detail.readUrl = item.readUrl;
							detail.detailUrl = item.detailUrl;
						}
						PegasusBookRecordDao.getInstance(mContext).insertOrUpdateBook(detail);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The URL is kept in bookUrl even when detail is still null, so json2Bean can apply it once
	 * metadata arrives.
	 */
	private void updateDetailUrl(String url) {
		bookUrl = url;
		if (detail != null) {
			detail.detailUrl = url;
			PegasusBookRecordDao.getInstance(mContext).insertOrUpdateBook(detail);
		}
	}

	private void updateReadUrl(String url) {
		if (detail != null) {
			// The stored record is read before readUrl changes, so its detailUrl can be carried
			// over.
			PegasusBookdetail item = PegasusBookRecordDao.getInstance(mContext).getBookByBid(detail.id);
			detail.readUrl = url;
			if (item != null) {
				detail.detailUrl = item.detailUrl;
			}
			// The bookshelf entry is written before the record, and both use the updated readUrl.
			insertBookRecord();
			PegasusBookRecordDao.getInstance(mContext).insertOrUpdateBook(detail);
		}
	}

	public void insertBookRecord() {
		if (detail != null) {
			BookInfo record = changeBook();
			// The same BookInfo goes into both the record and the book tables of BookShelfDao.
			BookShelfDao.getInstance(mContext).insertOrUpdateBookRecord(record);
			BookShelfDao.getInstance(mContext).insertOrUpdateBook(record);
		}
	}

	/**
	 * Requires detail.latest_chapter and ChatReaderApplication.userInfo to be non-null. All three
	 * cover sizes use cover, or cover_bak when cover is blank.
	 */
	private BookInfo changeBook() {
		BookInfo book = new BookInfo();
		book.id = detail.id;
		book.title = detail.title;
		book.large_cover = StringUtil.isNotBlank(detail.cover) ? detail.cover : detail.cover_bak;
		book.small_cover = StringUtil.isNotBlank(detail.cover) ? detail.cover : detail.cover_bak;
		book.thumb_cover = StringUtil.isNotBlank(detail.cover) ? detail.cover : detail.cover_bak;
		book.chapter_total = detail.total;
		book.author = detail.author;
		book.detailUrl = detail.detailUrl;
		book.readUrl = detail.readUrl;
		book.lastchaptercode = detail.latest_chapter.cid;
		book.lastchaptername = detail.latest_chapter.cname;
		book.lastupdatetime = detail.latest_chapter.time;
		book.lastchapterupdatetime = detail.latest_chapter.time;
		// Status "0" maps to the finished label; any other status, or a blank one, maps to the
		// ongoing label.
		book.updatestatus = StringUtil.isNotBlank(detail.status) ? "0".equals(detail.status) ? "已完结" : "连载中" : "连载中";
		book.shortdesc = detail.desc;
		book.searchType = "1";
		book.userId = String.valueOf(ChatReaderApplication.userInfo.id);
		book.userName = ChatReaderApplication.userInfo.username;
		book.reading = reading;
		return book;
	}

	public static void LauncherActivity(Context ctx, String keyword, String url, String bid) {
		// A toast is shown only when both keyword and url are empty; a non-empty keyword with a
		// blank url builds a search URL, e.g. keyword "abc" gives the search page prefix followed
		// by "abc".
		if (StringUtil.isEmpty(keyword) && StringUtil.isEmpty(url)) {
			ToolUtil.Toast(ctx, "搜索关键字不能为空〜");
		} else {
			Intent intent = new Intent(ctx, SearchResultActivity.class);
			if (StringUtil.isBlank(url)) {
				intent.putExtra("url", "http://m.sm.cn/novel/index.php?uc_param_str=dnntnwvepffrgibijbprsv&#s/" + keyword);
			} else {
				intent.putExtra("url", url);
			}
			intent.putExtra("bid", bid);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Only on reader content pages, reading takes the title up to and including the first '%',
	 * e.g. "Ch 3 45% done" gives "Ch 3 45%"; a title without '%' gives "". The bookshelf-change
	 * broadcast is sent on every call.
	 */
	private void back() {
		String title = webView.getTitle();
		String url = webView.getUrl();
		if (url.contains("http://m.sm.cn/novel/reader.php?uc_param_str=dnntnwvepffrgibijbprsv&#text/content")) {
			reading = title.substring(0, title.indexOf("%") + 1);
			updateReadUrl(url);
		}
		mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
	}

	@Override
	public void onClick(View v) {
		// The back button saves progress, then steps back in WebView history or finishes the
		// activity when there is none.
		switch (v.getId()) {
		case R.id.ivBack:
			back();
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		}
	}

}
