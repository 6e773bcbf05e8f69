/*
 * Shows a received push message in a dialog-style screen: the "ticker" extra becomes the title,
 * "msg" the body, and the single button closes the activity. On creation it also cancels the
 * notification with id 18160 so that tray entry is removed once the message is on screen.
 */
package eco.changwon.ulibrary.activity.popup;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eco.changwon.ulibrary.R;

public class PushMsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg);
		
		//파라미터 수신
		String msg = "";
		String ticker = "";
		
		// An absent extra leaves an empty string, so that text view shows blank.
		if(getIntent().hasExtra("msg")) {
			msg = getIntent().getStringExtra("msg");
		}
		
		if(getIntent().hasExtra("ticker")) {
			ticker = getIntent().getStringExtra("ticker");
		}
		
		((TextView)findViewById(R.id.textLoginTitle)).setText(ticker);
		((TextView)findViewById(R.id.loginWinMsgText)).setText(msg);
		((Button)findViewById(R.id.btnLogin)).setText("확인");
		
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		NotificationManager notificationManager =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.cancel(18160);
	}

}
