package com.alnetia.tf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static bridge between native code and web views in the shared layout. TfActivity.onCreate sets
 * activity, main_handler and view_group, and every method needs them set.
 */
public class WebNode {
	public static Activity activity;
	public static Handler main_handler;
	public static RelativeLayout view_group;
	public static int next_node_id = 0;
	public static Map<Integer, WebView> node_id_to_view = new ConcurrentHashMap<Integer, WebView>();

	/**
	 * x, y, w and h are the left, top, width and height in pixels. As with Ad, the view is built
	 * later on the main thread, and calls for the id made before that do nothing.
	 */
	public static int create_web_node(final int x, final int y, final int w, final int h) {
		final int node_id = ++next_node_id;
		main_handler.post(new Runnable() {
			public void run() {
				WebView wv = new WebView(activity);
				wv.setWebViewClient(new TfWebViewClient(node_id));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.leftMargin = x;
				params.topMargin = y;
				view_group.addView(wv, params);
				node_id_to_view.put(node_id, wv);
			}
		});
		return node_id;
	}

	public static void web_node_load_url(int node_id, final String url) {
		final WebView wv = node_id_to_view.get(node_id);
		if (wv != null) {
			main_handler.post(new Runnable() {
				public void run() {
					wv.loadUrl(url);
				}
			});
		}
	}

	public static void remove_web_node(int node_id) {
		final WebView wv = node_id_to_view.remove(node_id);
		if (wv != null) {
			main_handler.post(new Runnable() {
				public void run() {
					view_group.removeView(wv);
				}
			});
		}
	}

	private static class TfWebViewClient extends WebViewClient {
		private final int node_id;

		TfWebViewClient(int node_id) {
			this.node_id = node_id;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			JNILib.webNodeLoadUrl(node_id, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			JNILib.webNodePageFinished(node_id, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			JNILib.webNodeReceivedError(node_id, description);
		}
	}
}
