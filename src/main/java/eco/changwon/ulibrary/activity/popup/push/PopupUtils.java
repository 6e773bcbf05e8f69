/*
 * Static helper class with one method, closePopup, taking an Activity.
 */
package eco.changwon.ulibrary.activity.popup.push;

import android.app.Activity;

public class PopupUtils {

	public static void closePopup(Activity act) {
	}
}
