/*
 * Stand-in for the libraries' web service, part of StandIn: the launch and login services (version check, login,
 * library list), answered from the data with the keys the app's parsers read.
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CoreServices {

	private CoreServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("MB_10_01_05_SERVICE", CoreServices::version);
		services.put("MB_03_01_01_SERVICE", CoreServices::login);
		services.put("MB_01_01_01_SERVICE", CoreServices::libraries);
	}

	/** Version check: the data's version "release.major.minor", which the launcher compares with its versionName. */
	private static JSONObject version(Map<String, String> q) throws JSONException {
		String[] parts = StandIn.data().getString("version").split("\\.");
		return StandIn.ok(new JSONObject().put("ReleaseVersion", parts[0]).put("MajorVersion", parts[1]).put("MinorVersion", parts[2]));
	}

	/** Login: name and number must match a user; then the user's e-book account, favourite libraries and menus. */
	private static JSONObject login(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		if (user == null || !user.getString("LibraryUserName").equals(q.get("libUserName"))) {
			return StandIn.refuse("이름 또는 이용자번호가 일치하지 않습니다.");
		}
		JSONArray menus = new JSONArray();
		JSONArray ids = user.getJSONArray("FavoritesMenuList");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject menu = StandIn.find("menus", "FavoriteMenuId", ids.getString(i));
			if (menu != null) {
				menus.put(menu);
			}
		}
		return StandIn.ok(StandIn.pick(user, "LibraryUserNo", "LibraryUserName", "EbookId", "EbookPw")
				.put("FavoritesLibList", StandIn.favoriteLibraries(user)).put("FavoritesMenuList", menus));
	}

	/** Library list: every library, and the current app version. */
	private static JSONObject libraries(Map<String, String> q) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray all = StandIn.data().getJSONArray("libraries");
		for (int i = 0; i < all.length(); i++) {
			list.put(StandIn.pick(all.getJSONObject(i), "LibraryCode", "LibraryName", "LibrarySortNo", "LibraryLatitude",
					"LibraryLongitude", "LibraryNoticeURL", "LibrarySeatURL"));
		}
		return StandIn.ok(new JSONObject().put("LibraryInfoList", list).put("CurrentAppVersion", StandIn.data().getString("version")));
	}
}
