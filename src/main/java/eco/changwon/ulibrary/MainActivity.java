/*
 * Drives the launch sequence as a chain of background tasks, each starting the next from its
 * UI-thread callback: a permission check, a version check against the server, an optional
 * auto-login, a download of the library list into the local store, and a notice check. Success,
 * failure and cancel paths of each task lead on to the next step. The chain also stops early when
 * the phone-state permission is denied or the user chooses to open the store for an update. It
 * normally ends in openNextScreen, which picks the login screen or the library main screen and
 * finishes this activity. libraryStore is created in onCreate before any task runs, and the later
 * tasks rely on it.
 */
package eco.changwon.ulibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import app.common.AppUtil;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.model.RecordBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Local store of user info and libraries, shared by the auto-login, login and library-loading
	 * steps.
	 */
	private LibraryDb libraryStore = null;
	private String currentAppVersion;

	/**
	 * Fetches the newest version numbers from the server in the background, then on the UI thread
	 * compares them with the installed versionName to choose between an update prompt and
	 * auto-login.
	 */
	private class VersionCheckTask extends AsyncTask<String, Void, int[]> {
		
		private ProgressDialog dialog = null;

		@Override
		protected int[] doInBackground(String... params) {
			
			// Stays {0,0,0} if the request or parsing fails, which is never newer than an
			// installed version with non-negative parts, so a failed check falls through to
			// auto-login.
			int[] latest = new int[] { 0, 0, 0 };
			
			try {
				
			String version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
			StringBuffer url = 
					new StringBuffer();
			url.append(getResources().getString(R.string.url_changwon_web));
			url.append("serviceName=MB_10_01_05_SERVICE");
			url.append("&ver=" + version);
			
			RecordBean recordBean = ResponseParser.parseVersion(url.toString());

			// The three parts arrive in the extra, content and meta fields and are compared in
			// that order; a non-numeric field throws and leaves that part and the later ones at
			// zero.
			latest[0] = Integer.parseInt(String.valueOf(recordBean.getExtra()));
			latest[1] = Integer.parseInt(String.valueOf(recordBean.getContent()));
			latest[2] = Integer.parseInt(String.valueOf(recordBean.getMeta()));
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return latest;
		}
		
		@Override
		protected void onPostExecute(int[] result) {
			// Dismissing can throw when the activity's window is already gone, so both exceptions
			// are swallowed.
			if (dialog != null && dialog.isShowing() && !this.isCancelled()) {
				try { dialog.dismiss(); } catch (WindowManager.BadTokenException e) { } catch (IllegalArgumentException e) { }
			}
			
			int[] local = null;
			
			 try {
				 String versionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				 // A versionName like "1.4.2" splits into {1, 4, 2}; the dot is escaped because
				 // split takes a regex.
				 String[] token = versionName.split("\\.");
				 local = new int[token.length];
				 for (int i = 0; i < token.length; i++) {
	                    local[i] = Integer.valueOf(token[i]);
	                }
	        } catch (PackageManager.NameNotFoundException e) {
	                local = new int[] { 0, 0, 0 };
	        }
			
			// Compares part by part: installed 1.2.9 against server 1.3.0 hits the second clause
			// (1 equals 1, 2 is less than 3) and prompts, while 1.3.0 against 1.3.0 matches no
			// clause and goes to auto-login.
			if (result != null && (
					local[0] < result[0]
					|| (local[0] == result[0] && local[1] < result[1])
					|| (local[0] == result[0] && local[1] == result[1] && local[2] < result[2])
					)
				) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
				alertBuilder.setTitle("업데이트 알림");
				alertBuilder.setMessage("최신버전의 앱이 존재합니다.\n마켓으로 이동하시겠습니까?");
				alertBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent_market = new Intent(Intent.ACTION_VIEW);

						// 애플리케이션 패키지로 마켓이동
						String uri = "market://details?id="+getApplicationContext().getPackageName();
						intent_market.setData(Uri.parse(uri));

						startActivity(intent_market);

						dialog.dismiss();
						// The activity closes after opening the store, so no further launch step
						// runs.
						finish();
					}
				});
				alertBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining the update continues exactly as when no newer version exists.
						autoLogin();
					}
				});
				// Not cancelable, so the user must pick a button and the chain always continues
				// from one of the two handlers.
				alertBuilder.setCancelable(false);
				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			} else {
				// 업데이트된 버전이 없는겨우는 자동로그인 동작으로
				autoLogin();
			}	
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			autoLogin();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("버전 체크 중입니다.");
			// Cancelling the spinner cancels the task, which runs onCancelled instead of
			// onPostExecute and still proceeds to auto-login.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						VersionCheckTask.this.cancel(true);
					}
				});
			try { dialog.show(); } catch (WindowManager.BadTokenException e) { } catch (IllegalArgumentException e) { }
		}
	}

	/**
	 * Re-authenticates the stored library user in the background; whatever the outcome, it then
	 * starts LoadLibraryTask.
	 */
	private class LoginTask extends AsyncTask<String, Integer, RecordBean> {

		private ProgressDialog dialog = null;
		private String userName = null;
		private String userNumber = null;

		@Override
		protected RecordBean doInBackground(String... params) {
			RecordBean recordBean = null;
			try {
				this.userName = AppUtil.getUserName(getBaseContext());
				this.userNumber = AppUtil.getUserNo(getBaseContext());
				// With no stored name or number the task returns null without a request, which
				// onPostExecute treats as no verdict, leaving stored data untouched.
				if (userName == null || userName.trim().length() == 0 || userNumber == null || userNumber.trim().length() == 0) {
					return recordBean;
				}
				
				// Both values are URL-encoded so spaces or non-ASCII characters in them do not
				// break the query string.
				String nameRest = AppUtil.urlEncode(userName);
				String numberRest = AppUtil.urlEncode(userNumber);
				
				StringBuffer url = 
						new StringBuffer();
				url.append(getResources().getString(R.string.url_changwon_web));
				url.append("serviceName=MB_03_01_01_SERVICE");
				url.append("&libUserNo=" + numberRest);
				url.append("&libUserName=" + nameRest);
				url.append("&deviceType=" + getResources().getString(R.string.device_type));
				recordBean = ResponseParser.parseEbookAndFavorites(url.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return recordBean;
		}

		@Override
		protected void onPostExecute(RecordBean result) {
			if (dialog != null && dialog.isShowing() && !this.isCancelled()) {
				try { dialog.dismiss(); } catch (WindowManager.BadTokenException e) { } catch (IllegalArgumentException e) { }
			}

			// Only an explicit "N" result code clears stored user info and turns auto-login off; null
			// results or network errors keep the saved credentials.
			if (result != null && result.getResultCode() != null && result.getResultCode().equalsIgnoreCase("N")) {
				// 자동로그인 실패
				libraryStore.clearUserInfo();
				AppUtil.setPreference(getApplicationContext(), getResources().getString(R.string.auto_login), "N");
			}

			new LoadLibraryTask().execute();
		}

		@Override
		protected void onProgressUpdate(Integer... values){
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Cancelling the progress dialog skips the login result but still loads the libraries.
			new LoadLibraryTask().execute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("인증 중입니다.");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoginTask.this.cancel(true);
				}
			});

			try { dialog.show(); } catch (WindowManager.BadTokenException e) { } catch (IllegalArgumentException e) { }
		}
	}
	
	/**
	 * Refreshes the local library table from the server and resets the selected-library preference
	 * when the stored one is blank or not in the store.
	 */
	private class LoadLibraryTask extends AsyncTask<String, Integer, Boolean> {
		
		private ProgressDialog dialog = null;
		
		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = false;
			
			// Runs before the network call so the menu data exists even when the fetch fails.
			libraryStore.initMenuIfEmpty();
			
			StringBuffer url = new StringBuffer();
			url.append(getResources().getString(R.string.url_changwon_web));
			url.append("&serviceName=MB_01_01_01_SERVICE");
			url.append("&deviceType=" + getResources().getString(R.string.device_type));
			url.append("&deviceNumber=" + AppUtil.getDeviceId(getBaseContext()));
			
			RecordBean recordBean = LibraryResponseParser.parseLibraryList(url.toString());
			// result becomes true whenever the response carries a payload, even if the list turns
			// out empty.
			if (recordBean != null && recordBean.getPayload() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<LibRecord> list = (ArrayList<LibRecord>) recordBean.getPayload();

				if (list != null && list.size() != 0) {
					// Saved before the libCode check so hasLibrary below sees the fresh list.
					libraryStore.saveLibraries(list);

					String libCode = AppUtil.getLibCode(getBaseContext());

					// Example: a stored libCode that is absent from the new list, with a first
					// entry that has both code and name, replaces the preference with the fixed
					// value below; a blank stored code is replaced the same way.
					if (list.get(0).getLibCode() != null && list.get(0).getLibName() != null &&

							(libCode == null || libCode.trim().length() == 0 || !libraryStore.hasLibrary(libCode))) {

						AppUtil.setPreference(getApplicationContext(),
								getResources().getString(R.string.lib_code),
								"전체");

					}
				}

				result = true;
			}
			
			if (recordBean != null && recordBean.getExtra() != null) {
				currentAppVersion = (String) recordBean.getExtra();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing() && !this.isCancelled()) {
				try { dialog.dismiss(); } catch (WindowManager.BadTokenException e) { } catch (IllegalArgumentException e) { }
			}
			
			// Reads from the store rather than the download, so libraries saved on an earlier run
			// still count when this fetch failed.
			ArrayList<LibRecord> list = libraryStore.getLibraryList(2);
			if (list == null || list.size() == 0) {
				// Even with no libraries the chain continues to the notice check once the user
				// confirms the dialog.
				showNoLibDialog();
			} else {
				// 공지를 가져온다.
				restartNoticeCheck();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("도서관 정보 생성 중입니다.");
			// Not cancelable, so this step cannot be skipped from the dialog.
			dialog.setCancelable(false);
			try { dialog.show(); } catch (WindowManager.BadTokenException e) { } catch (IllegalArgumentException e) { }
		}
	}
	
	/**
	 * Fetches the notice settings and either opens NoticeActivity with request code 9 or goes
	 * straight to openNextScreen; every path through onPostExecute ends in one of the two.
	 */
	private class NoticeTask extends AsyncTask<String, Integer, RecordBean> {

		@Override
		protected RecordBean doInBackground(String... params) {
			return ResponseParser.parseNotice("https://library.example:8443/WebService/notice/html/versionInfo.jsp");
		}

		@Override
		protected void onPostExecute(RecordBean result) {

			// The payload carries the notice version, the extra the Y/N switch and the content the
			// end time in "yyyy-MM-dd HH" form; a failed response or a null end time skips the
			// notice.
			if (result != null && result.isSuccess()) {
				String version = (String) result.getPayload();
				String useYn = (String) result.getExtra();
				String enddate = (String) result.getContent();

				try {
					if (enddate != null) {

						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
						Date endDate = df.parse(enddate);

						Date sysdate = new Date(System.currentTimeMillis());
						
						// A missing switch counts as off.
						if (useYn == null) {
							useYn = "N";
						}

						String savedVersion = AppUtil.getPreference(getApplicationContext(), "noticeVersion");
						
						// First rule: an enabled, unexpired notice with a version newer than the
						// saved one is shown even if an older one was hidden. Example: saved "3",
						// server "4" saves "4", resets hideNotice to "N" and opens the notice; the
						// comparison is numeric, so "10" beats "9".
						if (	useYn.equalsIgnoreCase("Y")
								&& (
										savedVersion == null
										|| savedVersion.trim().equals("")
										|| (version != null && (Integer.valueOf(version) > Integer.valueOf(savedVersion)))
										)
								&& sysdate.getTime() < endDate.getTime()) {

							AppUtil.setPreference(getApplicationContext(), "noticeVersion", version);
							AppUtil.setPreference(getApplicationContext(), "hideNotice", "N");
							Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
							intent.putExtra("url", "https://library.example:8443/WebService/notice/html/notice.html");
							startActivityForResult(intent, 9);
							return;
						}
						
						String hideNotice = AppUtil.getPreference(getApplicationContext(), "hideNotice");

						// Second rule: the already-seen version is shown again only while
						// hideNotice is "N" or empty; "Y" or a null preference skips it.
						if (	useYn.equalsIgnoreCase("Y")
								&& (hideNotice != null && (hideNotice.equalsIgnoreCase("N") || hideNotice.equalsIgnoreCase("")))
								&& sysdate.getTime() < endDate.getTime()) {

							Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
							intent.putExtra("url", "https://library.example:8443/WebService/notice/html/notice.html");
							startActivityForResult(intent, 9);
							return;
						}
					}
				} catch (ParseException e) {
					// An end time that does not parse skips the notice instead of stopping the
					// launch.
					openNextScreen();
					return;
				}
			}
			openNextScreen();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from NoticeActivity; whatever it returns, the chain moves on to openNextScreen.
		if (requestCode == 9) {

			// data or its extras are null if the notice screen closes without a result; the hide
			// choice is then left as it was.
			Bundle bundle = data != null ? data.getExtras() : null;
			if (bundle != null && bundle.containsKey("check")) {
				// A checked box stores "Y", which makes the second rule in NoticeTask skip this
				// notice version until a newer one arrives.
				boolean check = bundle.getBoolean("check");
				if (check) {
					AppUtil.setPreference(getApplicationContext(), "hideNotice", "Y");
				} else {
					AppUtil.setPreference(getApplicationContext(), "hideNotice", "N");
				}
			}

			openNextScreen();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void checkNotice() {
		new NoticeTask().execute();
	}
	
	private void restartNoticeCheck() {
		checkNotice();
	}
	
	private void checkVersion() {
		new VersionCheckTask().execute();
	}
	
	/**
	 * Tells the user no library is available; confirming still continues to the notice check.
	 */
	private void showNoLibDialog() {
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("알림");
			alertBuilder.setMessage(getResources().getString(R.string.msg_no_lib));
			alertBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					restartNoticeCheck();
				}
			});
			alertBuilder.setCancelable(false);
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
		} catch (WindowManager.BadTokenException e) {
			
		}
	}

	/**
	 * Routes by stored credentials: a blank number or name opens SettingsLoginActivity, otherwise
	 * LibMainActivity. menuNum 0 is passed either way, and finish removes this screen from the
	 * back stack.
	 */
	private void openNextScreen() {

		String number = AppUtil.getUserNo(getBaseContext());
		String name = AppUtil.getUserName(getBaseContext());

		Intent intent = null;
		if (number == null || number.trim().length() == 0 || name == null || name.trim().length() == 0) {
			intent = new Intent(MainActivity.this, SettingsLoginActivity.class);
		} else {
			intent = new Intent(MainActivity.this, LibMainActivity.class);
		}

		intent.putExtra("menuNum", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Only the exact value "Y" starts LoginTask; any other value, including null, clears stored
	 * user info and goes straight to the library load.
	 */
	private void autoLogin() {

		String autoLogin = AppUtil.getPreference(getBaseContext(), this.getResources().getString(R.string.auto_login));

		if (autoLogin == null || !autoLogin.equals("Y")) {

			// 자동로그인 미설정
			libraryStore.clearUserInfo();
			new LoadLibraryTask().execute();

		} else {
			new LoginTask().execute();
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		libraryStore = new LibraryDb(getBaseContext());

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any shown notification posted under this id when the app is launched.
		notificationManager.cancel(18160);

		// The version check, and with it the rest of the launch chain, starts from the permission
		// callbacks rather than directly from onCreate.
		TedPermission.with(this)
				.setRationaleMessage("한빛시 도서관 앱에서는 다음과 같은 권한을 사용합니다.\n" +
						"\n" +
						"위치 정보\n" +
						"도서관 정보의 지도에서 내 위치를 표시하기 위해 사용됩니다.\n" +
						"\n" +
						"전화 걸기 및 관리\n" +
						"기기의 고유ID를 사용하기 위한 권한입니다.\n" +
						"\n" +
						"UUID\n" +
						"이용자에게 푸시서비스를 제공하기 위해 사용됩니다.\n" +
						"\n" +
						"이름, 대출자번호\n" +
						"로그인, 도서대출 서비스를 이용하기 위해 이용자의 데이터를 액세스, 수집, 사용, 공유 할 수 있습니다\n")
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {
						// Denying READ_PHONE_STATE stops the chain at an alert; denying only the
						// location permissions still continues to the version check.
						for (int i=0; i<deniedPermissions.size(); i++) {
							if (deniedPermissions.get(i).equalsIgnoreCase("android.permission.READ_PHONE_STATE")) {
								AppUtil.showAlert(MainActivity.this, "알림", "전화걸기 및 계정 권한은 필수 권한입니다. 해당 권한을 허용 해 주셔야 앱 이용이 가능합니다.", "확인");
								return;
							}
						}
						checkVersion();
					}

					@Override
					public void onPermissionGranted() {
						checkVersion();
					}
				})
				.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
				.check();

	}

}
