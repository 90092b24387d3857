/*
 * Follows one web node: creating it places a WebView in the shared layout at the given pixels, a
 * load reaches the view, the view's client reports page events to the engine with the node's id,
 * and removing it takes the view out. Each step idles the main looper, since WebNode posts its
 * view work there.
 */
package com.alnetia.tf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebNodeTest
{
	@Test
	public void webNodeShowsAPageAndReportsToTheEngine()
	{
		Robolectric.setupActivity(MainActivity.class);
		int id = WebNode.create_web_node(10, 20, 300, 200);
		shadowOf(Looper.getMainLooper()).idle();
		// Until that idle the map holds no view for the id.
		WebView view = WebNode.node_id_to_view.get(id);
		assertSame(JNILib.root, view.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(asList(10, 20, 300, 200), asList(params.leftMargin, params.topMargin, params.width, params.height));

		String url = "http://localhost/page";
		WebNode.web_node_load_url(id, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(view).getLastLoadedUrl());

		ShadowJNILib.calls.clear();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The client's callbacks are called directly, and a page start is reported as
		// webNodeLoadUrl.
		client.onPageStarted(view, url, null);
		client.onPageFinished(view, url);
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "not found", url);
		assertEquals(asList("webNodeLoadUrl(" + id + ", " + url + ")", "webNodePageFinished(" + id + ", " + url + ")",
				"webNodeReceivedError(" + id + ", not found)"), ShadowJNILib.calls);

		WebNode.remove_web_node(id);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getParent());
	}
}
