/*
 * Stand-in for the libraries' web service, part of StandIn: the settings services (push on/off with the device's
 * push token, the user's quick menu), answered from the data with the keys the app's parsers read.
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SettingServices {

	private SettingServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("MB_04_01_01_SERVICE", SettingServices::pushOff);
		services.put("MB_04_01_02_SERVICE", SettingServices::pushOn);
		services.put("MB_04_02_05_SERVICE", SettingServices::saveMenus);
		services.put("MB_04_02_06_SERVICE", SettingServices::menus);
	}

	/** Push on: the user's push record (section push) takes the token and PushUseYn Y. */
	private static JSONObject pushOn(Map<String, String> q) throws JSONException {
		String token = q.get("pushTokenId");
		if (token == null || token.trim().isEmpty()) {
			return StandIn.refuse("푸시 토큰이 없습니다.");
		}
		JSONObject push = push(q.get("libUserNo"));
		if (push == null) {
			return unknownUser();
		}
		push.put("PushTokenId", token).put("PushUseYn", "Y");
		return StandIn.ok(null);
	}

	/** Push off: the user's push record takes pushUseYn (N). */
	private static JSONObject pushOff(Map<String, String> q) throws JSONException {
		JSONObject push = push(q.get("libUserNo"));
		if (push == null) {
			return unknownUser();
		}
		push.put("PushUseYn", q.getOrDefault("pushUseYn", "N"));
		return StandIn.ok(null);
	}

	/** Quick menu save: the user's FavoritesMenuList becomes the comma-separated ids of menuId. */
	private static JSONObject saveMenus(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		if (user == null) {
			return unknownUser();
		}
		JSONArray ids = new JSONArray();
		for (String id : q.getOrDefault("menuId", "").split(",")) {
			if (!id.isEmpty()) {
				ids.put(id);
			}
		}
		if (ids.length() == 0) {
			return StandIn.refuse("빠른 메뉴를 선택해 주세요.");
		}
		user.put("FavoritesMenuList", ids);
		return StandIn.ok(null);
	}

	/** Quick menu: the user's FavoritesMenuList as [{FavoriteMenuId}]. */
	private static JSONObject menus(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		if (user == null) {
			return unknownUser();
		}
		JSONArray menus = new JSONArray();
		JSONArray ids = user.getJSONArray("FavoritesMenuList");
		for (int i = 0; i < ids.length(); i++) {
			menus.put(new JSONObject().put("FavoriteMenuId", ids.getString(i)));
		}
		return StandIn.ok(new JSONObject().put("FavoritesMenuList", menus));
	}

	/** The user's record in section push (made on first use), or null for an unknown user. */
	private static JSONObject push(String no) throws JSONException {
		if (StandIn.user(no) == null) {
			return null;
		}
		JSONObject push = StandIn.find("push", "LibraryUserNo", no);
		if (push == null) {
			push = new JSONObject().put("LibraryUserNo", no);
			StandIn.data().getJSONArray("push").put(push);
		}
		return push;
	}

	private static JSONObject unknownUser() throws JSONException {
		return StandIn.refuse("이용자 정보가 없습니다.");
	}
}
