/*
 * Stand-in for the libraries' web service, part of StandIn: the my-library services (family members, interest books,
 * wish-book request status and its cancel, frequently used libraries), answered from the data with the keys the
 * app's parsers read.
 *
 * A list asked for with familyYn=Y holds the records of the user and of his family (the app's "전체"); with
 * familyYn=N those of the one member whose number is sent.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MyLibraryServices {

	/** Reservations a member may hold at once. */
	static final int RESERVE_LIMIT = 5;
	/** Frequently used libraries a user may have. */
	private static final int LIBRARY_LIMIT = 3;

	private MyLibraryServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("MB_07_01_07_SERVICE", MyLibraryServices::family);
		services.put("MB_02_06_01_SERVICE", MyLibraryServices::interestBooks);
		services.put("MB_02_06_03_SERVICE", MyLibraryServices::deleteInterestBooks);
		services.put("MB_05_01_05_SERVICE", MyLibraryServices::wishRequests);
		services.put("FURNISH_CANCEL_SERVICE", MyLibraryServices::cancelWishRequest);
		services.put("MB_04_02_03_SERVICE", MyLibraryServices::libraries);
		services.put("MB_04_02_01_SERVICE", MyLibraryServices::addLibrary);
		services.put("MB_04_02_02_SERVICE", MyLibraryServices::deleteLibrary);
	}

	/** Family members: the user first, then each of his FamilyList, with their inter-library loans and reservations. */
	private static JSONObject family(Map<String, String> q) throws JSONException {
		if (StandIn.user(q.get("libUserNo")) == null) {
			return StandIn.refuse("이용자 정보가 없습니다.");
		}
		JSONArray members = new JSONArray();
		for (String no : familyOf(q.get("libUserNo"))) {
			JSONObject member = StandIn.user(no);
			if (member == null) {
				continue;
			}
			int ill = count("illRequests", no, "IllTransCancelDate");
			int reserved = count("reservations", no, "ReservationCancelDate");
			int reservable = Math.max(RESERVE_LIMIT - reserved, 0);
			members.put(new JSONObject().put("FamilyUserNo", no).put("FamilyUserName", member.getString("LibraryUserName"))
					.put("FamilyIllYn", yn(ill > 0)).put("FamilyIllCount", String.valueOf(ill))
					.put("FamilyReservYn", yn(reserved > 0)).put("FamilyReservCount", String.valueOf(reserved))
					.put("ReservableYn", yn(reservable > 0)).put("ReservableCount", String.valueOf(reservable)));
		}
		return StandIn.ok(new JSONObject().put("FamilyList", members));
	}

	/** Interest books of the user (and family, familyYn=Y), paged. */
	private static JSONObject interestBooks(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject book : records("interestBooks", owners(q))) {
			rows.put(StandIn.pick(book, "RecKey", "BookKey", "Title", "Author", "Publisher", "PubYear", "Isbn", "ThumbnailURL",
					"CallNo", "RegNo", "RegDate", "LibrarySearchDetailURL", "LibraryBookLocationRoom", "WorkingStatus"));
		}
		return StandIn.ok(StandIn.page("UserInterestData", rows, q));
	}

	/** Deletes the interest books whose RecKey is in recKey (comma-separated) of the user or his family. */
	private static JSONObject deleteInterestBooks(Map<String, String> q) throws JSONException {
		Set<String> owners = familyOf(q.get("libUserNo"));
		Set<String> keys = new HashSet<>();
		for (String key : String.valueOf(q.get("recKey")).split(",")) {
			keys.add(key.trim());
		}
		JSONArray books = StandIn.data().getJSONArray("interestBooks");
		int deleted = 0;
		for (int i = books.length() - 1; i >= 0; i--) {
			JSONObject book = books.getJSONObject(i);
			if (keys.contains(book.optString("RecKey")) && owners.contains(book.optString("LibraryUserNo"))) {
				books.remove(i);
				deleted++;
			}
		}
		return deleted == 0 ? StandIn.refuse("삭제할 관심도서가 없습니다.") : StandIn.ok(null);
	}

	/** Wish-book requests of the user (and family, familyYn=Y), paged; a cancellable one carries its cancel URL. */
	private static JSONObject wishRequests(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject wish : records("wishRequests", owners(q))) {
			JSONObject row = StandIn.pick(wish, "LibraryName", "BookWorkingStatus", "BookAuthor", "BookThumbnailURL", "BookISBN",
					"BookPublisherYear", "BookPublisher", "BookSpeciesKey", "BookTitle", "FurnishStatus", "ApplicantDate",
					"CancelReason", "IsFurnishBookCancelYn", "ApplicantName");
			if ("Y".equals(wish.optString("IsFurnishBookCancelYn"))) {
				row.put("FurnishBookCancelURL", StandIn.SERVICE_URL + "serviceName=FURNISH_CANCEL_SERVICE&furnishKey=" + wish.getString("FurnishKey"));
			}
			rows.put(row);
		}
		return StandIn.ok(StandIn.page("UserFurnishStateList", rows, q));
	}

	/** Cancels a wish-book request (the list's FurnishBookCancelURL) while it is still cancellable. */
	private static JSONObject cancelWishRequest(Map<String, String> q) throws JSONException {
		JSONObject wish = StandIn.find("wishRequests", "FurnishKey", q.get("furnishKey"));
		if (wish == null || !"Y".equals(wish.optString("IsFurnishBookCancelYn"))) {
			return StandIn.refuse("취소할 수 없는 신청입니다.");
		}
		wish.put("FurnishStatus", "취소").put("CancelReason", "신청자 취소").put("IsFurnishBookCancelYn", "N");
		return StandIn.ok(null);
	}

	/** The user's frequently used libraries (FavoritesLibList, in its order). */
	private static JSONObject libraries(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		if (user == null) {
			return StandIn.refuse("이용자 정보가 없습니다.");
		}
		return StandIn.ok(new JSONObject().put("FavoritesLibList", StandIn.favoriteLibraries(user)));
	}

	/** Adds a library to the user's list: an existing library, not there yet, at most LIBRARY_LIMIT. */
	private static JSONObject addLibrary(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		String code = q.get("libCode");
		if (user == null || StandIn.find("libraries", "LibraryCode", code) == null) {
			return StandIn.refuse("도서관 정보가 없습니다.");
		}
		JSONArray codes = user.getJSONArray("FavoritesLibList");
		if (indexOf(codes, code) >= 0) {
			return StandIn.refuse("이미 추가한 도서관입니다.");
		}
		if (codes.length() >= LIBRARY_LIMIT) {
			return StandIn.refuse("자주가는 도서관은 3개 까지 추가할 수 있습니다.");
		}
		codes.put(code);
		return StandIn.ok(null);
	}

	/** Removes a library from the user's list. */
	private static JSONObject deleteLibrary(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		int at = user == null ? -1 : indexOf(user.getJSONArray("FavoritesLibList"), q.get("libCode"));
		if (at < 0) {
			return StandIn.refuse("자주가는 도서관이 아닙니다.");
		}
		user.getJSONArray("FavoritesLibList").remove(at);
		return StandIn.ok(null);
	}

	/** Whose records a list holds: familyYn=Y the user and his family, else the one number sent. */
	static Set<String> owners(Map<String, String> q) throws JSONException {
		if ("Y".equals(q.get("familyYn"))) {
			return familyOf(q.get("libUserNo"));
		}
		Set<String> one = new HashSet<>();
		one.add(q.get("libUserNo"));
		return one;
	}

	/** The user's number, then his family's (none if no such user). */
	private static Set<String> familyOf(String no) throws JSONException {
		Set<String> nos = new LinkedHashSet<>();
		JSONObject user = StandIn.user(no);
		if (user != null) {
			nos.add(no);
			JSONArray family = user.getJSONArray("FamilyList");
			for (int i = 0; i < family.length(); i++) {
				nos.add(family.getString(i));
			}
		}
		return nos;
	}

	/** The records of a section (absent: none) that belong to one of the owners, in their order. */
	private static List<JSONObject> records(String section, Set<String> owners) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = StandIn.data().optJSONArray(section);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (owners.contains(all.getJSONObject(i).optString("LibraryUserNo"))) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** How many records of a section (absent: none) belong to the user, leaving out those whose closedKey is filled. */
	static int count(String section, String no, String closedKey) throws JSONException {
		int n = 0;
		for (JSONObject record : records(section, Collections.singleton(no))) {
			if (closedKey == null || record.optString(closedKey).isEmpty()) {
				n++;
			}
		}
		return n;
	}

	private static int indexOf(JSONArray values, String value) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static String yn(boolean yes) {
		return yes ? "Y" : "N";
	}
}
