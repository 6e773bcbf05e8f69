/*
 * Stand-in for the libraries' web service, part of StandIn: the plus area's services (library details, the small
 * libraries), answered from the data with the keys the app's parsers read.
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PlusServices {

	private PlusServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("MB_01_01_02_SERVICE", PlusServices::libraryDetail);
		services.put("MB_01_01_05_SERVICE", PlusServices::smallLibraries);
	}

	/** Library details by libCode: what the data holds of name, address, phone, homepage, seats, hours, closed days, place. */
	private static JSONObject libraryDetail(Map<String, String> q) throws JSONException {
		JSONObject library = StandIn.find("libraries", "LibraryCode", q.get("libCode"));
		if (library == null) {
			return StandIn.refuse("도서관 정보가 없습니다.");
		}
		return StandIn.ok(StandIn.pick(library, "LibraryName", "LibraryTelePhone", "LibraryEmail", "LibraryHomePageUrl",
				"LibraryAddress", "LibraryLatitude", "LibraryLongitude", "LibraryUseTime", "LibraryBookState", "LibrarySeatCount",
				"LibraryCloseDayInfo", "LibraryPanoramaImage", "LibraryManageCode", "LibraryCloseDay"));
	}

	/** Small libraries: the libraries marked SmallLibraryYn "Y". */
	private static JSONObject smallLibraries(Map<String, String> q) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray all = StandIn.data().getJSONArray("libraries");
		for (int i = 0; i < all.length(); i++) {
			if ("Y".equals(all.getJSONObject(i).optString("SmallLibraryYn"))) {
				list.put(StandIn.pick(all.getJSONObject(i), "LibraryCode", "LibraryName", "LibrarySortNo", "LibraryLatitude",
						"LibraryLongitude", "LibraryNoticeURL", "LibrarySeatURL"));
			}
		}
		return StandIn.ok(new JSONObject().put("LibraryInfoList", list));
	}
}
