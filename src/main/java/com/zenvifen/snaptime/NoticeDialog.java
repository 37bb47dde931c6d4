/*
 * Dialog that shows the raw notice resource as HTML in a WebView. NoticeWebViewClient handles link
 * clicks. The resource is read into a single string before it is loaded.
 */
package com.zenvifen.snaptime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NoticeDialog extends Dialog {
	// Constructor
	public NoticeDialog(Context context) {
		super(context);
		// The field initializer to null runs before this constructor body, so this assignment
		// holds even though the field is declared below.
		this.context = context;
	}

    private Context context = null;

    /**
     * Lines are joined without their line breaks, which HTML rendering tolerates. A read error
     * returns null, and the reader is closed in both cases.
     */
    private String readRawResource(int fileId) {
        InputStream inputStream = context.getResources().openRawResource(fileId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while((line = buffreader.readLine()) != null){
                sb.append(line);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webviewdlg);

		// Load notice text.
		WebView webView = findViewById(R.id.webView);
		webView.setWebViewClient(new NoticeWebViewClient(this));
		// The page is loaded as inline data, so it has no base URL, and every link click goes
		// through NoticeWebViewClient.
		webView.loadData(readRawResource(R.raw.notice), "text/html; charset=utf-8", "utf-8");
	}
}
