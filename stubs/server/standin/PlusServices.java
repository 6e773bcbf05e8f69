/*
 * Stand-in for the libraries' web service, part of StandIn: the plus area's services (library details, the small
 * libraries, wish-book requests, notices, recommended books, the guide texts), answered from the data with the keys
 * the app's parsers read.
 *
 * Wish books: a device in wishBarredDevices may not request; the search looks in wishCatalog (books the libraries
 * don't hold); a request needs a title, author and publisher, and no pending request (not cancelled) of the user for
 * the same ISBN; it is appended to wishRequests. Notices: section notices, newest first, with their detail service;
 * recommended books: section recommendations (book keys), each with its book's keys; guides: section guides.
 * libCode ALL or blank asks for every library.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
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
		services.put("MB_05_01_07_SERVICE", PlusServices::wishAllowed);
		services.put("MB_05_01_02_SERVICE", PlusServices::wishSearch);
		services.put("MB_05_01_04_SERVICE", PlusServices::wishLibraries);
		services.put("MB_05_01_01_SERVICE", PlusServices::wishRequest);
		services.put("MB_01_03_03_SERVICE", PlusServices::notices);
		services.put("NOTICE_DETAIL_SERVICE", PlusServices::notice);
		services.put("MB_01_04_01_SERVICE", PlusServices::recommendations);
		services.put("MB_07_01_06_SERVICE", q -> StandIn.ok(StandIn.pick(StandIn.data().getJSONObject("guides"),
				"UnmandedReservationGuide", "IllTransReservationGuide")));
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

	/** Whether the device (deviceNumber) may request wish books: not if it is in wishBarredDevices. */
	private static JSONObject wishAllowed(Map<String, String> q) throws JSONException {
		JSONArray barred = StandIn.data().getJSONArray("wishBarredDevices");
		for (int i = 0; i < barred.length(); i++) {
			if (barred.getString(i).equals(q.get("deviceNumber"))) {
				return StandIn.refuse("이 기기에서는 희망도서를 신청할 수 없습니다.");
			}
		}
		return StandIn.ok(null);
	}

	/** Wish-book search: the books of wishCatalog whose title, author or publisher holds searchKeyword, or whose ISBN is bookIsbn. */
	private static JSONObject wishSearch(Map<String, String> q) throws JSONException {
		String keyword = q.getOrDefault("searchKeyword", "").trim();
		JSONArray rows = new JSONArray();
		JSONArray books = StandIn.data().getJSONArray("wishCatalog");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (!keyword.isEmpty() && (book.optString("BookTitle").contains(keyword) || book.optString("BookAuthor").contains(keyword)
					|| book.optString("BookPublisher").contains(keyword) || book.optString("BookISBN").equals(q.get("bookIsbn")))) {
				rows.put(StandIn.pick(book, "BookTitle", "BookAuthor", "BookPublisher", "BookPublisherYear", "BookISBN", "bookPrice",
						"BookThumbnailURL"));
			}
		}
		return StandIn.ok(StandIn.page("WebSearchList", rows, q));
	}

	/** The libraries that receive wish books: all but the small libraries. */
	private static JSONObject wishLibraries(Map<String, String> q) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray all = StandIn.data().getJSONArray("libraries");
		for (int i = 0; i < all.length(); i++) {
			if (!"Y".equals(all.getJSONObject(i).optString("SmallLibraryYn"))) {
				list.put(StandIn.pick(all.getJSONObject(i), "LibraryCode", "LibraryName", "LibrarySortNo"));
			}
		}
		return StandIn.ok(new JSONObject().put("LibraryInfoList", list));
	}

	/** A wish-book request of the user (libUserNo) to a library: checked, then appended to wishRequests as pending. */
	private static JSONObject wishRequest(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		JSONObject library = StandIn.find("libraries", "LibraryCode", q.get("libCode"));
		if (user == null || library == null) {
			return StandIn.refuse(user == null ? "이용자 정보가 없습니다." : "도서관 정보가 없습니다.");
		}
		for (String key : new String[] {"bookTitle", "bookAuthor", "bookPublisher"}) {
			if (q.getOrDefault(key, "").trim().isEmpty()) {
				return StandIn.refuse("도서명, 저자, 출판사를 입력해 주세요.");
			}
		}
		String isbn = q.getOrDefault("bookIsbn", "").trim();
		JSONArray wishes = StandIn.data().getJSONArray("wishRequests");
		for (int i = 0; i < wishes.length(); i++) {
			JSONObject wish = wishes.getJSONObject(i);
			if (!isbn.isEmpty() && wish.optString("LibraryUserNo").equals(q.get("libUserNo")) && wish.optString("BookISBN").equals(isbn)
					&& !"취소".equals(wish.optString("FurnishStatus"))) {
				return StandIn.refuse("이미 신청한 도서입니다.");
			}
		}
		wishes.put(new JSONObject().put("LibraryUserNo", q.get("libUserNo")).put("FurnishKey", BookServices.newKey("wishRequests", "FurnishKey", "F"))
				.put("BookTitle", q.get("bookTitle").trim()).put("BookAuthor", q.get("bookAuthor").trim())
				.put("BookPublisher", q.get("bookPublisher").trim()).put("BookPublisherYear", q.getOrDefault("bookPubYear", "").trim())
				.put("BookISBN", isbn).put("LibraryName", library.getString("LibraryName"))
				.put("ApplicantName", user.getString("LibraryUserName")).put("ApplicantDate", LocalDate.now().toString())
				.put("FurnishStatus", "신청중").put("IsFurnishBookCancelYn", "Y"));
		return StandIn.ok(null);
	}

	/** Notices of a library (or all), newest first, paged; RowNumber counts down from the newest. */
	private static JSONObject notices(Map<String, String> q) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = StandIn.data().getJSONArray("notices");
		for (int i = 0; i < all.length(); i++) {
			if (ofLibrary(all.getJSONObject(i), q.get("libCode"))) {
				found.add(all.getJSONObject(i));
			}
		}
		JSONArray rows = new JSONArray();
		for (int i = 0; i < found.size(); i++) {
			JSONObject notice = found.get(i);
			JSONObject library = StandIn.find("libraries", "LibraryCode", notice.getString("LibraryCode"));
			rows.put(StandIn.pick(notice, "SeqNo", "WriteDate", "ReadNumber", "WriteName", "BoardTitle")
					.put("LibManageCode", notice.getString("LibraryCode")).put("LibraryName", library.getString("LibraryName"))
					.put("RowNumber", String.valueOf(found.size() - i))
					.put("DetailLinkURL", StandIn.SERVICE_URL + "serviceName=NOTICE_DETAIL_SERVICE&seqNo=" + notice.getString("SeqNo")));
		}
		return StandIn.ok(StandIn.page("LibraryBoardList", rows, q));
	}

	/** One notice (the list's DetailLinkURL), read once more. */
	private static JSONObject notice(Map<String, String> q) throws JSONException {
		JSONObject notice = StandIn.find("notices", "SeqNo", q.get("seqNo"));
		if (notice == null) {
			return StandIn.refuse("게시글이 없습니다.");
		}
		notice.put("ReadNumber", String.valueOf(Integer.parseInt(notice.getString("ReadNumber")) + 1));
		return StandIn.ok(StandIn.pick(notice, "SeqNo", "WriteDate", "ReadNumber", "WriteName", "BoardTitle", "BodyContents")
				.put("LibManageCode", notice.getString("LibraryCode")));
	}

	/** Recommended books of a library (or all), paged, each with its book's keys and detail URL. */
	private static JSONObject recommendations(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray all = StandIn.data().getJSONArray("recommendations");
		for (int i = 0; i < all.length(); i++) {
			JSONObject book = StandIn.find("books", "BookKey", all.getJSONObject(i).getString("BookKey"));
			if (book != null && ofLibrary(book, q.get("libCode"))) {
				rows.put(StandIn.pick(book, "BookAuthor", "BookThumbnailURL", "BookPublisherYear", "BookPublisher", "BookTitle",
						"BookRegDate").put("DetailLinkURL", LibServices.DETAIL_URL + book.getString("BookKey")));
			}
		}
		return StandIn.ok(StandIn.page("LibraryRecommendList", rows, q));
	}

	/** Whether a record belongs to the library libCode; ALL or a blank code takes every library. */
	static boolean ofLibrary(JSONObject record, String libCode) {
		return libCode == null || libCode.isEmpty() || libCode.equals("ALL") || record.optString("LibraryCode").equals(libCode);
	}
}
