/*
 * Settings screen with three entries: login settings, quick-menu setup and a push on/off toggle.
 * onCreate wires one shared click listener to the menu images and the check mark, and shows the
 * mark selected when the stored push preference is "Y". The quick menu and the push toggle both
 * require the card certification flag from LibraryDb to be "y"; the toggle then flips the mark,
 * asks for confirmation, and starts EnablePushTask or DisablePushTask, which write the preference
 * and reset AppConfig.pushIdle when they finish.
 */
package eco.changwon.ulibrary.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.common.AppUtil;
import app.config.AppConfig;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.popup.push.DisablePushTask;
import eco.changwon.ulibrary.activity.popup.push.EnablePushTask;
import eco.changwon.ulibrary.activity.setting.fragment.QuickMenuSettingFragment;
import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.FragmentNavigator;

public class SettingsMainActivity extends MainActivity {
	private ImageView checkView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		
		initViews();
		
        // INVISIBLE rather than GONE, so the button still takes up its layout space.
        findViewById(R.id.btnMyLibrary).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageSettingsLogin).setOnClickListener(menuClickListener);
        findViewById(R.id.imageSettingsQuick).setOnClickListener(menuClickListener);
        findViewById(R.id.imageSettingsPush).setOnClickListener(menuClickListener);
        
        checkView = (ImageView)findViewById(R.id.imageCheck);
        checkView.setOnClickListener(menuClickListener);

		String savedValue = AppUtil.getPreference(getBaseContext(), getResources().getString(R.string.changwon_push_use));
		// A missing preference (null) counts as off, so the mark starts unselected.
		checkView.setSelected((savedValue != null && savedValue.equalsIgnoreCase("Y")));
	}
	
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.imageSettingsLogin:
				{
					// Opens login settings with isMainWindow true and menu number 0, finishes this
					// screen, and passes 0, 0 to overridePendingTransition so the switch runs
					// without animation.
					Intent intent = new Intent(SettingsMainActivity.this, SettingsLoginActivity.class);
					intent.putExtra("isMainWindow", true);
					intent.putExtra("menuNum", 0);
					SettingsMainActivity.this.startActivity(intent);
					SettingsMainActivity.this.finish();
					SettingsMainActivity.this.overridePendingTransition(0, 0);
				}
				break;
			// Tapping the push row or the check mark itself leads to the same toggle.
			case R.id.imageSettingsPush:
			case R.id.imageCheck:
				{
					togglePush();
				}
				break;
			case R.id.imageSettingsQuick:
				{
					LibraryDb db = new LibraryDb(SettingsMainActivity.this.getBaseContext());
					String libraryCardRegistYn = db.getCertifyYn();
					
					// A null flag, or any value other than "y" in any case, counts as not
					// certified and shows the login prompt instead of the quick menu.
					if(libraryCardRegistYn == null || !libraryCardRegistYn.equalsIgnoreCase("y"))
					{
						AppUtil.showLoginConfirmDialog(SettingsMainActivity.this);
					}
					else
					{
						QuickMenuSettingFragment quickFrag = new QuickMenuSettingFragment();
						FragmentNavigator.resetAndShowFragment(SettingsMainActivity.this, quickFrag, "빠른메뉴설정");
					}
				}
				break;
			}
		}
	};
	
	/* 회원*/
	private void togglePush() {
		LibraryDb db = new LibraryDb(getBaseContext());
		String libraryCardRegistYn = db.getCertifyYn();
		if(libraryCardRegistYn == null || !libraryCardRegistYn.equalsIgnoreCase("y")) {
			AppUtil.showLoginConfirmDialog(SettingsMainActivity.this);
		} else {
			String pushMsg = "";
			
			// Below API level 8 the toggle is refused and only an alert is shown.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				// AppConfig.pushIdle is cleared here and set back on cancel or in
				// the push tasks' onPostExecute, so a second tap while a request runs shows a
				// "please wait" alert.
				if(AppConfig.pushIdle)
				{
					AppConfig.pushIdle = false;
					
					// The mark changes before the user confirms, so a currently selected mark
					// means the request is to disable.
					if(checkView.isSelected()) {
						checkView.setSelected(false);
						pushMsg = "푸시 알림 설정을 해제 합니다.\n\n반납예정일/연체자료/예약자료도착 알림 등을 받을 수 없습니다.";
						showPushDialog(pushMsg, DISABLE_PUSH);
					} else {
						checkView.setSelected(true);
						pushMsg = "푸시 알림을 사용함으로 설정합니다.\n\n반납예정일/연체자료/예약자료도착 알림 등을 받을 수 있습니다.";
						showPushDialog(pushMsg, ENABLE_PUSH);
					}
					return;
				} else {
					pushMsg = "처리 중입니다.\n잠시만 기다리세요.";
				}
			} else {
				pushMsg = "해당 OS 버전은 알림 설정을 이용할 수 없습니다.";
			}
			
			AppUtil.showAlert(this, "알림", pushMsg, "확인");
			
		}
	}
	
	/**
	 * Modes for showPushDialog; the cancel listener restores the mark to selected exactly when
	 * mode is DISABLE_PUSH.
	 */
	private final int DISABLE_PUSH = 0;
	private final int ENABLE_PUSH = 1;
	private void showPushDialog(final String msg, final int mode) {
		// Read once when the dialog is built and passed to whichever task runs; EnablePushTask
		// sends nothing unless it is non-blank.
		final String pushToken = AppUtil.getPreference(this, "pushToken");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("알림");
		builder.setMessage(msg);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mode == DISABLE_PUSH) {					
					new DisablePushTask(SettingsMainActivity.this).execute(pushToken);
				} else {
					new EnablePushTask(SettingsMainActivity.this).execute(pushToken);
				}
				
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Nothing was sent: the mark flips back and the toggle is free again.
				checkView.setSelected(mode == DISABLE_PUSH);
				AppConfig.pushIdle = true;
			}
		});
		
		builder.create();
		
		builder.show();
	}
}
