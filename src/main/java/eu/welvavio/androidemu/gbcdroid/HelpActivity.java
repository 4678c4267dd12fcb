/*
 * Builds a WebView as the activity's whole content and loads into it whatever URL the starting
 * intent carries as its data.
 */
package eu.welvavio.androidemu.gbcdroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by its intent's data.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		setContentView(view);
		view.loadUrl(getIntent().getDataString());
	}
}
