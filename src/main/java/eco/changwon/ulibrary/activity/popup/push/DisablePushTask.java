/*
 * Background task that asks the library server to turn push off for the current library user.
 * doInBackground builds a GET URL from the base URL resource plus the service name, user number,
 * pushUseYn=N and device type, and keeps only the parsed result code; onPostExecute, on the UI
 * thread, stores "N" on success and sets AppConfig.pushIdle back to true in every case, releasing
 * the toggle lock that SettingsMainActivity set before starting it.
 */
package eco.changwon.ulibrary.activity.popup.push;

import android.content.Context;
import android.os.AsyncTask;

import app.common.AppUtil;
import app.config.AppConfig;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.model.RecordBean;

public class DisablePushTask extends AsyncTask<String, Integer, RecordBean> {
	private Context context = null;
	
	public DisablePushTask(Context context) {
		this.context = context;
	}

	@Override
	protected RecordBean doInBackground(String... params) {
		RecordBean result = null;
		
		try {
			StringBuffer url = new StringBuffer();
			url.append(context.getResources().getString(R.string.url_changwon_web));
			url.append("serviceName=MB_04_01_01_SERVICE");
			url.append("&libUserNo=" + AppUtil.getLibUserNo(context.getApplicationContext(), true));
			url.append("&pushUseYn=N");
			url.append("&deviceType=" + context.getResources().getString(R.string.device_type));
			
			// Any exception leaves result null, which onPostExecute treats as failure.
			result = LibraryResponseParser.parseResultOnly(url.toString()); 
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result; 
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onPostExecute(RecordBean result) {
		// The stored setting becomes "N" only on a "Y" result code; otherwise it is left as is.
		if(result != null && result.getResultCode() != null && result.getResultCode().equalsIgnoreCase("Y"))
		{
			AppUtil.setPreference(context, context.getResources().getString(R.string.changwon_push_use), "N");
		}
		
		AppConfig.pushIdle = true;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
