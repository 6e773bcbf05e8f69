/*
 * Whenever Firebase reports a token refresh, fetches the current instance ID token and stores it
 * under the "pushToken" preference through AppUtil; a null token is passed on as is.
 */
package eco.changwon.ulibrary.common.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.common.AppUtil;

public class FCMRegistService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("token", "refreshed");
        AppUtil.setPreference(this, "pushToken", refreshedToken);
    }
}
