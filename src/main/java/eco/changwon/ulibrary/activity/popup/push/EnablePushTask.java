/*
 * Background task that registers the device's push token with the library server for the current
 * library user, turning push on. The token comes in as the single execute parameter;
 * doInBackground builds the request URL from the base URL resource, service name, user number,
 * token and device type, and onPostExecute records "Y" on success and in every case sets
 * AppConfig.pushIdle back to true, the busy flag SettingsMainActivity cleared before starting the
 * task.
 */
package eco.changwon.ulibrary.activity.popup.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.common.AppUtil;
import app.config.AppConfig;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.model.RecordBean;

public class EnablePushTask extends AsyncTask<String, Integer, RecordBean> {
	
	private Context context = null;
	
	public EnablePushTask(Context context) {
		this.context = context;
	}

	@Override
	protected RecordBean doInBackground(String... params) {
		RecordBean result = null;
		
		try {
			// Exactly one parameter is expected; none or several, or a null or blank token, return
			// null without any request, so onPostExecute keeps the old preference but still frees
			// the toggle.
			if(params.length != 1) {
	    		return null;
	    	}
	    	
	    	String deviceKey = params[0];
	    	
	    	if(deviceKey == null || deviceKey.trim().length() == 0) {
	    		return null;
	    	}
	    	
	    	StringBuffer url = new StringBuffer();
			url.append(context.getResources().getString(R.string.url_changwon_web));
			url.append("serviceName=MB_04_01_02_SERVICE");
			url.append("&libUserNo=" + AppUtil.getLibUserNo(context.getApplicationContext(), true));
			url.append("&pushTokenId=" + deviceKey);
			url.append("&deviceType=" + context.getResources().getString(R.string.device_type));
			
			Log.d("pushToken", "registering push token");
			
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
		// The preference is set to "Y" only when the server's result code is "Y", ignoring case; on any
		// failure it keeps its old value.
		if(result != null && result.getResultCode() != null && result.getResultCode().equalsIgnoreCase("Y")) {			
			AppUtil.setPreference(context, context.getResources().getString(R.string.changwon_push_use), "Y");			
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
