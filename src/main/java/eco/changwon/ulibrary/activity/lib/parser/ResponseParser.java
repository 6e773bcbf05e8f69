/*
 * Each public method fetches one URL through its own HttpFetcher and turns the JSON reply into a
 * new RecordBean, which it always returns, even when the fetch or parse fails. Most methods follow
 * the same path: read Result.ResultCode and Result.ResultMessage, then read Contents only when the
 * code is not "N" in any case, and copy keys into model objects, skipping each optional key with
 * has(). The success flag mirrors the fetch result, so a reply with code "N" still reports
 * success, and callers must check the result code as well. A JSONException is caught and printed,
 * leaving whatever fields were set before it. No state is shared between calls, so the methods may
 * be called in any order.
 */
package eco.changwon.ulibrary.activity.lib.parser;

import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.lib.model.LibCategory;
import eco.changwon.ulibrary.activity.lib.model.LibDetail;
import eco.changwon.ulibrary.activity.lib.model.LibInfo;
import eco.changwon.ulibrary.activity.lib.model.LibLocation;
import eco.changwon.ulibrary.activity.lib.model.LibMember;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.lib.model.BookItem;
import eco.changwon.ulibrary.activity.lib.model.SearchResult;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;
import common.net.http.client.fetch.HttpFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 용도: 응답의 JSON 객체를 파싱, 텍스트를 추출
 */
public class ResponseParser
{
	public static RecordBean parseAppendixList(String url) {
		// The bean is created before the fetch so the caller gets a non-null result even when the
		// request fails.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		// Success comes only from the transport, so a reply whose ResultCode is "N" still reports
		// success true.
		r.setSuccess(hf.isSuccess());

		// Skipping null or whitespace-only bodies keeps new JSONObject from throwing on them; such
		// a reply returns a bean with only the success flag set.
		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root = null;
			try {
				root = new JSONObject(json);

				JSONObject result;
				// getJSONObject throws when Result is missing or is not an object, so a reply
				// without it yields a bean with only success set.
				result = root.getJSONObject("Result");

				// Both strings are read before either is stored, so if ResultMessage is missing,
				// neither the code nor the message reaches the bean.
				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				// The comparison ignores case, so "n" is also treated as no data, while any other
				// code, for example "Y", goes on to read Contents.
				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					// TotalCount and AppendixList are both required once the code is not "N"; if
					// either is missing, total count or data stays unset and the exception is only
					// printed.
					String totalCount = contents.getString("TotalCount");
					// The total count is kept as the server's string and is not parsed; it is
					// stored before the list is read.
					r.setTotalCount(totalCount);

					JSONArray appendixList;
					appendixList = contents.getJSONArray("AppendixList");

					ArrayList<LibInfo> list = new ArrayList<LibInfo>();
					// Items keep the server's order; for an AppendixList of two objects where the
					// second lacks description, two LibInfo objects result and only the second has
					// no description.
					for (int i = 0; i < appendixList.length(); i++)
					{
						// getJSONObject(i) throws if an entry is not an object, and the whole list
						// is then dropped, because the payload is set only after the loop.
						JSONObject element = appendixList.getJSONObject(i);

						LibInfo lc = new LibInfo();

						// Each key is optional, so a missing one leaves that LibInfo field at its
						// default value.
						if (element.has("titleInfo"))
							lc.setName(element.getString("titleInfo"));
						if (element.has("appendixKey"))
							lc.setId(element.getString("appendixKey"));
						if (element.has("description"))
							lc.setDescription(element.getString("description"));
						list.add(lc);
					}

					// The payload is an ArrayList of LibInfo and is only set after every element
					// is read, so callers never see a partial list.
					r.setPayload(list);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: 기간별대출베스트 또는 '도서관자료찾기'에서 받은 응답을 분석함
	 */
	public static RecordBean parseBookSearch(String url, String whichSearch) {
		// Besides the URL, the caller passes a selector that picks which array inside Contents
		// holds the books; the payload becomes an ArrayList of LibBase.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root = null;
			try {
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					String totalCount = contents.getString("TotalCount");
					r.setTotalCount(totalCount);

					JSONArray bookList;

					// Only the exact string "0" selects LibraryLoanBestList; any other value,
					// including null, selects LibraryDataSearchList, so "1" reads the data search
					// array.
					if (whichSearch != null && whichSearch.equals("0"))
						bookList = contents.getJSONArray("LibraryLoanBestList");
					else
						bookList = contents.getJSONArray("LibraryDataSearchList");

					ArrayList<LibBase> list = new ArrayList<LibBase>();
					for (int i = 0; i < bookList.length(); i++)
					{
						JSONObject element = bookList.getJSONObject(i);

						// The same set of keys is tried for both arrays, so a key that one array
						// lacks, such as BookLoanCount, simply leaves that LibBase field unset.
						LibBase lc = new LibBase();

						if (element.has("BookLoanCount"))
							lc.setLoanCount(element.getString("BookLoanCount"));

						if (element.has("LibrarySearchDetailURL"))
							lc.setDetailUrl(element.getString("LibrarySearchDetailURL"));

						if (element.has("BookAuthor"))
							lc.setAuthor(element.getString("BookAuthor"));

						if (element.has("BookThumbnailURL"))
							lc.setImageUrl(element.getString("BookThumbnailURL"));

						if (element.has("BookPublisherYear"))
							lc.setPubYear(element.getString("BookPublisherYear"));

						if (element.has("BookPublisher"))
							lc.setPublisher(element.getString("BookPublisher"));

						if (element.has("BookSpeciesKey"))
							lc.setSpeciesKey(element.getString("BookSpeciesKey"));

						if (element.has("BookTitle"))
							lc.setTitle(element.getString("BookTitle"));

						if (element.has("BookWorkingStatus"))
							lc.setWorkingStatus(element.getString("BookWorkingStatus"));

						if (element.has("LibraryBookLocationRoom"))
							lc.setLocationRoom(element.getString("LibraryBookLocationRoom"));

						if (element.has("LibraryName"))
							lc.setLibName(element.getString("LibraryName"));

						list.add(lc);
					}

					// When the chosen array key is absent, getJSONArray throws first and this line
					// is never reached, leaving total count set but no payload.
					r.setPayload(list);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: 도서 상세정보 응답을 분석함
	 */
	public static RecordBean parseBookDetail(String url) {
		// Builds a single LibDetail from the Contents object itself, with no TotalCount and no
		// list, and stores it as the payload.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root;
			try {
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					// All fields are optional, so a Contents object with no known keys still
					// produces an empty LibDetail payload.
					LibDetail record = new LibDetail();

					if (contents.has("BookThumbnailURL"))
						record.setImageUrl(contents.getString("BookThumbnailURL"));

					if (contents.has("IsUnmanReservationUseYn"))
						record.setUnmannedReservationUseYn(contents.getString("IsUnmanReservationUseYn"));

					if (contents.has("IsIllTransUseYn"))
						record.setIllTransUseYn(contents.getString("IsIllTransUseYn"));

					if (contents.has("LibraryBookLocationRoom"))
						record.setLocationRoom(contents.getString("LibraryBookLocationRoom"));

					if (contents.has("BookISBN"))
						record.setIsbn(contents.getString("BookISBN"));

					if (contents.has("BookSeparateShelf"))
						record.setSeparateShelf(contents.getString("BookSeparateShelf"));

					if (contents.has("BookMatCode"))
						record.setMatCode(contents.getString("BookMatCode"));

					if (contents.has("BookFormCode"))
						record.setFormCode(contents.getString("BookFormCode"));

					if (contents.has("BookPrice"))
						record.setPrice(contents.getString("BookPrice"));

					if (contents.has("ReservationUserCount"))
						record.setReservationUserCount(contents.getString("ReservationUserCount"));

					if (contents.has("BookTitle"))
						record.setTitle(contents.getString("BookTitle"));

					if (contents.has("BookRegNo"))
						record.setRegNo(contents.getString("BookRegNo"));

					if (contents.has("IsReservationUseYn"))
						record.setReservationUseYn(contents.getString("IsReservationUseYn"));

					if (contents.has("BookPublisherYear"))
						record.setPubYear(contents.getString("BookPublisherYear"));

					if (contents.has("BookKey"))
						record.setBookKey(contents.getString("BookKey"));

					if (contents.has("BookPublisher"))
						record.setPublisher(contents.getString("BookPublisher"));

					if (contents.has("BookWorkingStatus"))
						record.setWorkingStatus(contents.getString("BookWorkingStatus"));

					if (contents.has("BookPage"))
						record.setBookPage(contents.getString("BookPage"));

					// The return date is copied as the raw string from the reply and is not parsed
					// into a date.
					if (contents.has("ReturnPlanDate"))
						record.setReturnDate(contents.getString("ReturnPlanDate"));

					if (contents.has("BookRegCode"))
						record.setRegCode(contents.getString("BookRegCode"));

					if (contents.has("LibraryName"))
						record.setLibName(contents.getString("LibraryName"));

					if (contents.has("BookCallNo"))
						record.setCallNo(contents.getString("BookCallNo"));

					if (contents.has("BookAuthor"))
						record.setAuthor(contents.getString("BookAuthor"));

					if (contents.has("LibraryCode"))
						record.setLibCode(contents.getString("LibraryCode"));

					// The BookReview text is stored as the detail's description.
					if (contents.has("BookReview"))
						record.setDescription(contents.getString("BookReview"));

					// The payload is set only if every present key was read without an exception;
					// otherwise the bean carries only success, code and message.
					r.setPayload(record);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: '도서관자료찾기'에서 받은 응답을 분석함
	 */
	public static RecordBean parseBookSearchList(String url) {
		// Always reads LibraryDataSearchList; compared with parseBookSearch it also reads
		// BookCallNo and BookISBN but does not read BookLoanCount.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);
		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root = null;
			try
			{
				root = new JSONObject(json);

				JSONObject result = null;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents = null;
					contents = root.getJSONObject("Contents");

					String totalCount = contents.getString("TotalCount");
					// TotalCount is required here; if it is missing, the exception stops the parse
					// before any list is built.
					r.setTotalCount(totalCount);

					JSONArray bookList = null;
					bookList = contents.getJSONArray("LibraryDataSearchList");

					ArrayList<LibBase> list = new ArrayList<LibBase>();
					for (int i = 0; i < bookList.length(); i++)
					{
						JSONObject element = bookList.getJSONObject(i);

						LibBase lc = new LibBase();

						if (element.has("BookWorkingStatus"))
							lc.setWorkingStatus(element.getString("BookWorkingStatus"));

						if (element.has("BookAuthor"))
							lc.setAuthor(element.getString("BookAuthor"));

						if (element.has("LibrarySearchDetailURL"))
							lc.setDetailUrl(element.getString("LibrarySearchDetailURL"));

						if (element.has("BookCallNo"))
							lc.setCallNo(element.getString("BookCallNo"));

						if (element.has("BookThumbnailURL"))
							lc.setImageUrl(element.getString("BookThumbnailURL"));

						if (element.has("BookISBN"))
							lc.setIsbn(element.getString("BookISBN"));

						if (element.has("LibraryName"))
							lc.setLibName(element.getString("LibraryName"));

						if (element.has("LibraryBookLocationRoom"))
							lc.setLocationRoom(element.getString("LibraryBookLocationRoom"));

						if (element.has("BookPublisherYear"))
							lc.setPubYear(element.getString("BookPublisherYear"));

						if (element.has("BookPublisher"))
							lc.setPublisher(element.getString("BookPublisher"));

						if (element.has("BookSpeciesKey"))
							lc.setSpeciesKey(element.getString("BookSpeciesKey"));

						if (element.has("BookTitle"))
							lc.setTitle(element.getString("BookTitle"));

						// Each element adds exactly one LibBase, even when none of its keys are
						// present.
						list.add(lc);
					}

					r.setPayload(list);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: 도서관 목록 응답을 분석함
	 */
	public static RecordBean parseLibraryList(String url)
	{
		// Payload is an ArrayList of LibCategory; no TotalCount is read, so the bean's total count
		// is never set by this method.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		// Unlike most parsers here, a blank body is not screened out: an empty or whitespace-only
		// string reaches new JSONObject, which throws a JSONException and returns a bean with
		// success true but no result code or data.
		if (hf.isSuccess() == true && json != null)
		{
			JSONObject root = null;
			try
			{
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					JSONArray libraryList;
					// LibraryList is required once the code is not "N"; if it is missing, only
					// success, code and message are set.
					libraryList = contents.getJSONArray("LibraryList");

					ArrayList<LibCategory> list = new ArrayList<LibCategory>();
					for (int i = 0; i < libraryList.length(); i++)
					{
						JSONObject element = libraryList.getJSONObject(i);

						LibCategory lc = new LibCategory();

						// Library name goes into the label and library code into the code, so each
						// entry can serve as a label/code pair.
						if (element.has("LibraryName"))
							lc.setLabel(element.getString("LibraryName"));
						if (element.has("LibraryCode"))
							lc.setCode(element.getString("LibraryCode"));
						// IllTransGroupNo is stored in the hint field of each entry.
						if (element.has("IllTransGroupNo"))
							lc.setHint(element.getString("IllTransGroupNo"));

						list.add(lc);
					}

					r.setPayload(list);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: 회원의 대출 현황 응답을 분석함
	 */
	public static RecordBean parseUserLoanInfo(String url)
	{
		// Builds one LibMember from Contents describing the member's loan state and stores it as
		// the payload.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root = null;
			try {
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					// Every key is optional, so a Contents object with none of them still yields
					// an empty LibMember payload.
					LibMember record = new LibMember();

					// Counts are stored as the reply's strings, with no numeric check.
					if (contents.has("UserLoanCount"))
						record.setLoanCount(contents.getString("UserLoanCount"));

					if (contents.has("UserReservCount"))
						record.setUserReservCount(contents.getString("UserReservCount"));

					if (contents.has("UserStatus"))
						record.setUserStatus(contents.getString("UserStatus"));

					// The QR and barcode card values are copied as returned, with no decoding.
					if (contents.has("MemberQrCodeCard"))
						record.setQrCodeCard(contents.getString("MemberQrCodeCard"));

					if (contents.has("MemberBarCodeCard"))
						record.setBarCodeCard(contents.getString("MemberBarCodeCard"));

					if (contents.has("LibraryUserName"))
						record.setName(contents.getString("LibraryUserName"));

					if (contents.has("IsLibUserNoShowYn"))
						record.setUserNoShowYn(contents.getString("IsLibUserNoShowYn"));

					if (contents.has("LibraryName"))
						record.setLibraryName(contents.getString("LibraryName"));

					if (contents.has("UserStatusMessage"))
						record.setUserStatusMessage(contents.getString("UserStatusMessage"));

					if (contents.has("FamilyLoanCount"))
						record.setFamilyLoanCount(contents.getString("FamilyLoanCount"));

					// LoanStopDate is stored as text, unparsed.
					if (contents.has("LoanStopDate"))
						record.setLoanStopDate(contents.getString("LoanStopDate"));

					if (contents.has("klMemberYn"))
						record.setKlMemberYn(contents.getString("klMemberYn"));

					// UserStatusMessage is read a second time into the same status text.
					if (contents.has("UserStatusMessage"))
						record.setUserStatusMessage(contents.getString("UserStatusMessage"));

					r.setPayload(record);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: '회원ID정보'와 '즐겨찾기정보'에서 받은 응답을 분석함
	 */
	public static RecordBean parseEbookAndFavorites(String url)
	{
		// Returns three results in one bean: the payload is a LibLocation holding e-book account
		// and user data, extra holds the favourite libraries and content holds the favourite
		// menus.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root;
			try {
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					// All three containers are created before any key is read, so they exist even
					// when every optional key is absent.
					LibLocation record = new LibLocation();
					ArrayList<LibRecord> list = new ArrayList<LibRecord>();
					ArrayList<ContactRecord> menu = new ArrayList<ContactRecord>();

					// The e-book ID and password are copied straight into the record for the
					// caller.
					if (contents.has("EbookId"))
						record.setEbookId(contents.getString("EbookId"));

					if (contents.has("EbookPw"))
						record.setEbookPw(contents.getString("EbookPw"));

					if (contents.has("LibraryUserNo"))
						record.setUserNo(contents.getString("LibraryUserNo"));

					if (contents.has("LibraryUserName"))
						record.setUserName(contents.getString("LibraryUserName"));

					// Both favourite lists are optional; when a key is absent its list stays empty
					// rather than null, so setExtra and setContent always receive a list once
					// ResultCode is not "N".
					if (contents.has("FavoritesLibList"))
					{
						JSONArray favorLibList;
						favorLibList = contents.getJSONArray("FavoritesLibList");

						for (int i = 0; i < favorLibList.length(); i++)
						{
							// Each favourite library entry carries only its library code.
							LibRecord lr = new LibRecord();
							JSONObject element = favorLibList.getJSONObject(i);

							if (element.has("LibraryCode"))
								lr.setLibCode(element.getString("LibraryCode"));

							list.add(lr);
						}
					}

					if (contents.has("FavoritesMenuList"))
					{
						JSONArray favorMenuList;
						favorMenuList = contents.getJSONArray("FavoritesMenuList");

						for (int i = 0; i < favorMenuList.length(); i++)
						{
							// Each favourite menu becomes a ContactRecord holding its description
							// and id; a missing key leaves that field unset.
							ContactRecord cr = new ContactRecord();
							JSONObject element = favorMenuList.getJSONObject(i);

							if (element.has("FavoriteMenuDesc"))
								cr.setMenuDescription(element.getString("FavoriteMenuDesc"));

							if (element.has("FavoriteMenuId"))
								cr.setMenuId(element.getString("FavoriteMenuId"));

							menu.add(cr);
						}
					}

					// The three values are set together after both lists finish, so an exception
					// in either list leaves all three unset.
					r.setPayload(record);
					r.setExtra(list);
					r.setContent(menu);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: '무인예약'에서 받은 응답을 분석함
	 */
	public static RecordBean parseUnmannedReservation(String url) {
		// Builds a SearchResult with the user's phone number, request name, guide flag, guide text
		// and a list of pickup devices, and stores it as the payload.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		// A blank body is not screened out here either, so it ends in the JSONException branch
		// with success true and no data set.
		if (hf.isSuccess() == true && json != null)
		{
			JSONObject root;
			try {
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					// Every key is optional, so a Contents object without any of them still yields
					// an empty SearchResult.
					SearchResult sr = new SearchResult();

					if (contents.has("UserHandPhoneNum"))
						sr.setPhoneNumber(contents.getString("UserHandPhoneNum"));

					if (contents.has("UnmandResrvRequestName"))
						sr.setRequestName(contents.getString("UnmandResrvRequestName"));

					if (contents.has("IsUserGuideDisplayYn"))
						sr.setGuideDisplayYn(contents.getString("IsUserGuideDisplayYn"));

					// Unlike the favourite lists, the place list is only set when the key exists,
					// so a reply without ResrvTakePlaceList leaves it unset.
					if (contents.has("ResrvTakePlaceList"))
					{
						ArrayList<LibCategory> list = new ArrayList<>();
						JSONArray place = contents.getJSONArray("ResrvTakePlaceList");

						for (int i = 0; i < place.length(); i++)
						{
							JSONObject element = place.getJSONObject(i);

							LibCategory lc = new LibCategory();
							// Device key goes into code and device name into label, the same
							// pairing used for libraries in parseLibraryList.
							if (element.has("UnmandResrvDeviceKey"))
								lc.setCode(element.getString("UnmandResrvDeviceKey"));
							if (element.has("UnmandResrvDeviceName"))
								lc.setLabel(element.getString("UnmandResrvDeviceName"));

							list.add(lc);
						}

						sr.setPlaceList(list);
					}

					// The guide text is read after the place list, so an exception inside the list
					// also stops the guide, and the payload is never set.
					if (contents.has("UserGuide"))
						sr.setUserGuide(contents.getString("UserGuide"));

					r.setPayload(sr);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return r;
	}

	/**
	 * 용도: 버전 정보 파싱
	 */
	public static RecordBean parseVersion(String url)
	{
		// Stores three version values from Contents in the bean's extra, content and meta slots
		// instead of the payload.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			try {
				JSONObject root;
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					// get returns the value as JSON typed it, so a number such as 2 arrives as a
					// number object while "2" arrives as a String, and callers must handle either.
					// get also throws on a missing key, so a missing MinorVersion still leaves
					// release and major set.
					r.setExtra(contents.get("ReleaseVersion"));
					r.setContent(contents.get("MajorVersion"));
					r.setMeta(contents.get("MinorVersion"));

					// This line only re-asserts success, since success was already true from the
					// fetch; a ResultCode of "N" leaves the version fields unset while success
					// stays true.
					r.setSuccess(true);
				}
			} catch (JSONException e) {
				// On a parse failure this method prints a fixed message instead of a stack trace,
				// and the bean keeps success true from the fetch with only what was set before the
				// failure.
				System.out.println("\uc608\uc678 \ubc1c\uc0dd");
			}
		}

		return r;
	}

	/**
	 * 용도: 공지 정보 파싱
	 */
	public static RecordBean parseNotice(String url)
	{
		// Notice fields sit at the root of the reply, not under Result or Contents, so no result
		// code or message is ever set.
		HttpFetcher hf = new HttpFetcher();
		RecordBean r = new RecordBean();

		String json = hf.fetch(url);

		// success is never set from the fetch here; it becomes true only after all three notice
		// fields parse, so false means either a failed fetch or a malformed body.
		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			try {
				// Unlike the other methods, a reply body of exactly {} still parses here and then
				// fails at the first get.
				JSONObject root = new JSONObject(json);

				// get throws if Notice_Version or Notice_Show_YN is missing, leaving success
				// false, while optString turns a missing Notice_EndDate into an empty string
				// instead of failing.
				r.setPayload(root.get("Notice_Version"));
				r.setExtra(root.get("Notice_Show_YN"));
				r.setContent(root.optString("Notice_EndDate"));

				// Success is set last, so it is true only when both required fields were read.
				r.setSuccess(true);

			} catch (JSONException e) {
				System.out.println("\uc608\uc678 \ubc1c\uc0dd");
			}
		}

		return r;
	}

	/**
	 * 용도: 검색 항목의 개수 정보 파싱 (도서관 코드, 이름, 소장권수)
	 */
	public static RecordBean parseLibraryBookCount(String url)
	{
		// Builds a per-library list of BookItem holding library name, code and count, plus the
		// overall TotalCount.
		RecordBean r = new RecordBean();

		HttpFetcher hf = new HttpFetcher();
		String json = hf.fetch(url);

		r.setSuccess(hf.isSuccess());

		if (hf.isSuccess() == true && json != null && json.trim().length() != 0)
		{
			JSONObject root = null;
			try
			{
				root = new JSONObject(json);

				JSONObject result;
				result = root.getJSONObject("Result");

				String code = result.getString("ResultCode");
				String message = result.getString("ResultMessage");

				r.setResultCode(code);
				r.setResultMessage(message);

				if (code != null && !code.equalsIgnoreCase("N"))
				{
					JSONObject contents;
					contents = root.getJSONObject("Contents");

					String totalCount = contents.getString("TotalCount");
					r.setTotalCount(totalCount);

					JSONArray bookCountList;
					// LibrarySearchBookCount is required once the code is not "N"; if it is
					// missing, only the total count is set.
					bookCountList = contents.getJSONArray("LibrarySearchBookCount");

					ArrayList<BookItem> list = new ArrayList<BookItem>();
					for (int i = 0; i < bookCountList.length(); i++)
					{
						JSONObject element = bookCountList.getJSONObject(i);

						BookItem bi = new BookItem();

						if (element.has("LibraryName"))
							bi.setLibraryName(element.getString("LibraryName"));
						if (element.has("LibraryCode"))
							bi.setLibraryCode(element.getString("LibraryCode"));
						// Each BookCount is kept as a string; for a reply with two libraries, the
						// payload is a two-item list in the server's order.
						if (element.has("BookCount"))
							bi.setBookCount(element.getString("BookCount"));

						list.add(bi);
					}

					r.setPayload(list);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Callers read the list from the payload and the total from the total count, after
		// checking both success and the result code.
		return r;
	}
}
