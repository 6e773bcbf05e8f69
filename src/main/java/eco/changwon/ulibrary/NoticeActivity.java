package eco.changwon.ulibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Notice popup of the launch screen: shows the page at the "url" extra. Its result carries the
 * "check" extra, true when the user asks not to see the notice again.
 */
public class NoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_popup);

		// The result is set at once and again on each change, so whichever way the popup is
		// closed the launcher gets the "check" extra.
		returnCheck(false);
		((CheckBox)findViewById(R.id.checkNotice)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				returnCheck(isChecked);
			}
		});
		((WebView)findViewById(R.id.webNotice)).loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Each call replaces the previous result, so the launcher gets the checkbox state at the
	 * moment the popup closes.
	 */
	private void returnCheck(boolean check) {
		Intent result = new Intent();
		result.putExtra("check", check);
		setResult(RESULT_OK, result);
	}
}
