/*
 * Intercepts every link in the notice. A mailto link opens a send intent, and any other URL
 * replaces the page with the URL text itself. Returning true always stops the WebView from loading
 * the link.
 */
package com.zenvifen.snaptime;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class NoticeWebViewClient extends WebViewClient
{
  final NoticeDialog dialog;
	
	NoticeWebViewClient(NoticeDialog dialog)
	{
		this.dialog = dialog;
	}

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (url.startsWith("mailto:"))
    {
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
      dialog.getContext().startActivity(intent);
    }
    else
    {
      // Show the link text in place instead of navigating to it.
      view.loadData("<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" + url, "text/html", "utf-8");
    }
    return true;
  }
}
