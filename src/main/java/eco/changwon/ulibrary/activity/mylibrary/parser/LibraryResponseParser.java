/*
 * Fetches JSON from a caller-supplied URL and maps one list of a user's library data into a
 * RecordBean: interest books, inter-library transfers, favourite libraries, reservations,
 * favourite menus, loans or purchase requests. Every method takes the same path. It makes an HTTP
 * fetch, records the success flag, reads the Result block's ResultCode and ResultMessage, and
 * stops on code "N". Otherwise it turns each element of one array under Contents into a model
 * object, and the finished list becomes the payload. No state is shared between calls, since each
 * one creates its own fetcher and bean.
 */
package eco.changwon.ulibrary.activity.mylibrary.parser;

import common.net.http.client.fetch.HttpFetcher;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryBookInfo;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryLoanInfo;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryBookDetail;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryBookStatus;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls are independent and can run in any order. Each
 * method returns a new bean that the caller owns.
 */
public class LibraryResponseParser {

	/**
	 * Returns a bean whose payload, when parsing completes, is a list of LibBase built from
	 * UserInterestData, one entry per array element in array order.
	 */
	public static RecordBean parseInterestBooks (String url) {
		RecordBean bean = new RecordBean();
		
		// A new fetcher per call, so the success flag read below belongs to this request alone.
		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		// Success is recorded before the empty-response check, so a caller can tell a failed
		// transport (false) from a successful fetch that returned only whitespace (true, but no
		// result code).
		bean.setSuccess(f.isSuccess());
		// Three early exits: the fetch failed, it returned null, or the body is blank after
		// trimming, as with "   ". In each case nothing is parsed and the bean carries only the
		// success flag.
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			// A missing Result or Contents object, or a missing ResultCode, ResultMessage or
			// TotalCount, makes org.json throw JSONException, which the catch below absorbs.
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			// The code and message are stored first so the caller sees the server's message even
			// on refusal. The comparison ignores case, so "n" also stops here; any other code,
			// such as "Y", goes on to read Contents.
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
			// The count is taken as a string exactly as sent and is set before the array is read.
			// If the array later fails, the count is already on the bean, but the payload is not.
			bean .setTotalCount(json_contents.getString("TotalCount"));
        	JSONArray json_array = json_contents.getJSONArray("UserInterestData");
        	ArrayList<LibBase> array = new ArrayList<LibBase>();
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_book = json_array.getJSONObject(i);
                // Each entry is built as a LibraryBookDetail but held as LibBase, so only setters
                // reachable through LibBase are used. The payload's element type is LibBase.
                LibBase l = new LibraryBookDetail();
                
				// Every key is optional. A missing key leaves that field as the new object has it,
				// and the element is still added, so the list length always equals the array
				// length.
				if (json_book.has("RecKey"))
					l.setRecKey(json_book.getString("RecKey"));
                
                if (json_book.has("BookKey"))
                	l.setBookKey(json_book.getString("BookKey"));
                
                if (json_book.has("Title"))
                	l.setTitle(json_book.getString("Title"));
                
                if (json_book.has("Author"))
                	l.setAuthor(json_book.getString("Author"));
                
                if (json_book.has("Publisher"))
					l.setPublisher(json_book.getString("Publisher"));
                
                if (json_book.has("PubYear"))
					l.setPubYear(json_book.getString("PubYear"));
                
                if (json_book.has("Isbn"))
                	l.setIsbn(json_book.getString("Isbn"));
                
                if (json_book.has("ThumbnailURL"))
                	l.setImageUrl(json_book.getString("ThumbnailURL"));
                
                if (json_book.has("CallNo"))
					l.setCallNo(json_book.getString("CallNo"));

                if (json_book.has("RegNo"))
					l.setRegNo(json_book.getString("RegNo"));
                
                if (json_book.has("RegDate"))
					l.setRegDate(json_book.getString("RegDate"));
                
                // The JSON key names differ from the setter names here and below (ThumbnailURL to
                // setImageUrl, LibrarySearchDetailURL to setDetailUrl), so renaming a key means
                // editing the literal in this method.
                if (json_book.has("LibrarySearchDetailURL"))
					l.setDetailUrl(json_book.getString("LibrarySearchDetailURL"));
                
                if (json_book.has("LibraryBookLocationRoom"))
					l.setLocationRoom(json_book.getString("LibraryBookLocationRoom"));
                
                if (json_book.has("WorkingStatus"))
					l.setWorkingStatus(json_book.getString("WorkingStatus"));
                
                array.add(l);
            }
            // The payload is set only after the loop ends. An exception on any element leaves this
            // call with no payload set rather than a partial list.
            bean.setPayload(array);
		} catch (JSONException e) {
			// The exception is only printed, not rethrown. The bean still returns with success
			// true and whatever code, message and count were read before the failure, so callers
			// should check the payload too.
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * listType "1" reads the cancelled inter-library transfers, and any other value, including
	 * null, reads the current ones. Both arrays are mapped into LibraryBookInfo with the same
	 * keys.
	 */
	public static RecordBean parseIllTransList (String listType, String url) {
		// Same fetch, check and Result handling as the other methods; only the Contents array and
		// the model differ.
		RecordBean bean = new RecordBean();
		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		bean.setSuccess(f.isSuccess());
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
			bean.setTotalCount(json_contents.getString("TotalCount"));
        	// The match is exact and untrimmed: "1" selects the cancel list, while " 1" or "01"
        	// select the data list. Both arrays must exist under Contents for their type, or
        	// JSONException ends the parse.
        	JSONArray json_array = json_contents.getJSONArray(((listType != null && listType.equals("1"))) ? "UserIllTransCancelList" : "UserIllTransDataList");
        	ArrayList<LibraryBookInfo> array = new ArrayList<LibraryBookInfo>();
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_book = json_array.getJSONObject(i);
                // One LibraryBookInfo per element, and elements lacking every key are still added
                // with default fields.
                LibraryBookInfo b = new LibraryBookInfo();
                
                if (json_book.has("RequestRejectCause"))
                	b.setRequestRejectCause(json_book.getString("RequestRejectCause"));
                
                if (json_book.has("SendRejectCause"))
                	b.setSendRejectCause(json_book.getString("SendRejectCause"));
                
                if (json_book.has("TransactionNo"))
                	b.setTransactionNo(json_book.getString("TransactionNo"));
                
                // Key and setter names differ throughout this loop, for example
                // IsIllTransCancelUseYn to setCancelUseYn and IllTransBookStatus to
                // setIllTransStatus. Changing either side means updating the literal here.
                if (json_book.has("IsIllTransCancelUseYn"))
                	b.setCancelUseYn(json_book.getString("IsIllTransCancelUseYn"));
                
                if (json_book.has("IllTransCancelServiceURL"))
					b.setCancelServiceUrl(json_book.getString("IllTransCancelServiceURL"));
                
                if (json_book.has("RequestLibraryName"))
					b.setRequestLibraryName(json_book.getString("RequestLibraryName"));
                
                if (json_book.has("ProvideLibraryName"))
                	b.setProvideLibraryName(json_book.getString("ProvideLibraryName"));
                
                if (json_book.has("IllTransBookStatus"))
                	b.setIllTransStatus(json_book.getString("IllTransBookStatus"));
                
                if (json_book.has("IllTransRequestDate"))
                	b.setRequestDate(json_book.getString("IllTransRequestDate"));
                
                if (json_book.has("BookAuthor"))
                	b.setAuthorName(json_book.getString("BookAuthor"));
                
                if (json_book.has("BookThumbnailURL"))
                	b.setImageUrl(json_book.getString("BookThumbnailURL"));
                
                if (json_book.has("BookPublisherYear"))
                	b.setPubYear(json_book.getString("BookPublisherYear"));
                
                if (json_book.has("BookPublisher"))
                	b.setPublisherName(json_book.getString("BookPublisher"));
                
                if (json_book.has("BookTitle"))
					b.setBookTitle(json_book.getString("BookTitle"));

                if (json_book.has("BookISBN"))
					b.setIsbn(json_book.getString("BookISBN"));
                
                // Read for both list types alike; entries without this key keep the default cancel
                // date.
                if (json_book.has("IllTransCancelDate"))
					b.setCancelDate(json_book.getString("IllTransCancelDate"));
                
                array.add(b);
            }
            // Payload is a list of LibraryBookInfo, not LibBase, so callers must cast according to
            // which method produced the bean.
            bean.setPayload(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Returns LibRecord entries from FavoritesLibList. Unlike most methods here, it reads no
	 * TotalCount, so this call never sets the bean's count.
	 */
	public static RecordBean parseFavoriteLibraries (String url) {
		RecordBean bean = new RecordBean();
		
		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		bean.setSuccess(f.isSuccess());
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
        	ArrayList<LibRecord> array = new ArrayList<LibRecord>();
        	JSONArray json_array = json_contents.getJSONArray("FavoritesLibList");
            for (int i = 0; i < json_array.length(); i++) {
                // Only the library code is filled. An element without LibraryCode still yields a
                // LibRecord with a default code.
                LibRecord l = new LibRecord();
                JSONObject json_book = json_array.getJSONObject(i);
                if (json_book.has("LibraryCode"))
					l.setLibCode(json_book.getString("LibraryCode"));
                
                array.add(l);
            }
            // As elsewhere, a JSONException inside the loop skips this line, leaving no payload
            // from this call.
            bean.setPayload(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * listType "1" reads UserReservCancelList, and any other value, including null, reads
	 * UserReservStateList. The match is exact and untrimmed.
	 */
	public static RecordBean parseReservationList (String listType, String url) {
		// Same fetch, result-code and error handling as the interest-book method, with
		// LibraryLoanInfo entries.
		RecordBean bean = new RecordBean();

		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		bean.setSuccess(f.isSuccess());
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
			// TotalCount is required here. If it is absent, JSONException is thrown before the
			// list is chosen, and the bean keeps only success, code and message.
			bean.setTotalCount(json_contents.getString("TotalCount"));
        	JSONArray json_array = json_contents.getJSONArray(((listType != null) && (listType.equals("1"))) ? "UserReservCancelList" : "UserReservStateList");
        	ArrayList<LibraryLoanInfo> array = new ArrayList<LibraryLoanInfo>();
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_book = json_array.getJSONObject(i);
                // One LibraryLoanInfo per element of whichever list was chosen; both lists share
                // this single key mapping.
                LibraryLoanInfo b = new LibraryLoanInfo();
                
                if (json_book.has("LibraryName"))
                	b.setLibName(json_book.getString("LibraryName"));
                
                // The Yn-style values are stored as sent, with no conversion to boolean;
                // interpreting them is left to the model or its callers.
                if (json_book.has("ReservationCancelUseYn"))
                	b.setCancelUseYn(json_book.getString("ReservationCancelUseYn"));
                
                if (json_book.has("ReservationExpireDate"))
                	b.setExpireDate(json_book.getString("ReservationExpireDate"));
                
                if (json_book.has("BookPage"))
                	b.setBookPage(json_book.getString("BookPage"));
                
                if (json_book.has("ReservationDate"))
                	b.setReservationDate(json_book.getString("ReservationDate"));
                
                if (json_book.has("LoanUserName"))
					b.setLoanUserName(json_book.getString("LoanUserName"));
                
                if (json_book.has("LoanKey"))
                	b.setLoanKey(json_book.getString("LoanKey"));

                if (json_book.has("BookWorkingStatus"))
					b.setWorkingStatus(json_book.getString("BookWorkingStatus"));
                
                if (json_book.has("BookAuthor"))
					b.setAuthor(json_book.getString("BookAuthor"));
                
                if (json_book.has("BookThumbnailURL"))
					b.setImageUrl(json_book.getString("BookThumbnailURL"));
                
                if (json_book.has("BookISBN"))
					b.setIsbn(json_book.getString("BookISBN"));
                
                if (json_book.has("BookPublisherYear"))
					b.setPubYear(json_book.getString("BookPublisherYear"));
                
                if (json_book.has("BookPublisher"))
					b.setPublisher(json_book.getString("BookPublisher"));
                
                if (json_book.has("BookSpeciesKey"))
					b.setSpeciesKey(json_book.getString("BookSpeciesKey"));
                
                if (json_book.has("BookTitle"))
					b.setTitle(json_book.getString("BookTitle"));
                
                if (json_book.has("ReservationCancelURL"))
					b.setCancelUrl(json_book.getString("ReservationCancelURL"));
                
                if (json_book.has("ReservationCancelURL"))
					b.setCancelUrl(json_book.getString("ReservationCancelURL"));
                
                if (json_book.has("ReservationCancelDate"))
					b.setCancelDate(json_book.getString("ReservationCancelDate"));
                
                if (json_book.has("SelfLoanStationInfo"))
					b.setSelfLoanStationInfo(json_book.getString("SelfLoanStationInfo"));
                
                // The waiting count is kept as a string, so no number parsing can fail here.
                if (json_book.has("WaitingNum"))
					b.setWaitingNum(json_book.getString("WaitingNum"));
                
                array.add(b);
            }
			// Payload is a list of LibraryLoanInfo.
			bean.setPayload(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Returns ContactRecord entries from FavoritesMenuList, filling only the menu id. No
	 * TotalCount is read.
	 */
	public static RecordBean parseFavoriteMenus (String url) {
		RecordBean bean = new RecordBean();

		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		bean.setSuccess(f.isSuccess());
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
        	ArrayList<ContactRecord> array = new ArrayList<ContactRecord>();
        	
        	JSONArray json_array = json_contents.getJSONArray("FavoritesMenuList");
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_book = json_array.getJSONObject(i);
                // An element without FavoriteMenuId is still added, with a default menu id.
                ContactRecord b = new ContactRecord();
                
				if (json_book.has("FavoriteMenuId"))
					b.setMenuId(json_book.getString("FavoriteMenuId"));
                
                array.add(b);
            }
            // Set only when every element was read without a JSONException.
            bean.setPayload(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * listType is trimmed before comparing, so " 1" also selects UserLoanHistoryList. Other values,
	 * including null, select UserLoanStateList.
	 */
	public static RecordBean parseLoanList (String listType, String url) {
		// Same flow as the reservation method, with LibraryBookDetail entries.
		RecordBean bean = new RecordBean();
		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		bean.setSuccess(f.isSuccess());
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
			bean.setTotalCount(json_contents.getString("TotalCount"));
        	// Unlike the transfer and reservation methods, the type is trimmed before the match,
        	// so "1 " also selects the history list, while "2" or null select the state list.
        	JSONArray json_array = json_contents.getJSONArray((listType != null &&  listType.trim().equals("1")) ? "UserLoanHistoryList" : "UserLoanStateList");
        	ArrayList<LibraryBookDetail> array = new ArrayList<LibraryBookDetail>();
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_book = json_array.getJSONObject(i);
                LibraryBookDetail b = new LibraryBookDetail();

                if (json_book.has("LibraryName"))
                	b.setLibName(json_book.getString("LibraryName"));
                
                // IsReturnDelayUseYn and ReturnDelayYn go to two different setters, so each flag
                // arrives only from its own key.
                if (json_book.has("IsReturnDelayUseYn"))
                	b.setReturnDelayUseYn(json_book.getString("IsReturnDelayUseYn"));
                
                // both keys fill the same return date field
                if (json_book.has("ReturnPlanDate"))
                	b.setReturnDate(json_book.getString("ReturnPlanDate"));
                
                // When both keys are present, this one is applied second and wins. For example,
                // ReturnPlanDate "A" and BookReturnDate "B" leave the return date as "B".
                if (json_book.has("BookReturnDate"))
                	b.setReturnDate(json_book.getString("BookReturnDate"));
                
                if (json_book.has("BookPage"))
                	b.setBookPage(json_book.getString("BookPage"));
                
                if (json_book.has("BookLoanDate"))
                	b.setLoanDate(json_book.getString("BookLoanDate"));
                
                if (json_book.has("LoanUserName"))
					b.setLoanUserName(json_book.getString("LoanUserName"));
                
                if (json_book.has("LoanKey"))
                	b.setLoanKey(json_book.getString("LoanKey"));

                if (json_book.has("BookWorkingStatus"))
					b.setWorkingStatus(json_book.getString("BookWorkingStatus"));
                
                if (json_book.has("BookAuthor"))
					b.setAuthor(json_book.getString("BookAuthor"));
                
                if (json_book.has("BookThumbnailURL"))
					b.setImageUrl(json_book.getString("BookThumbnailURL"));
                
                if (json_book.has("BookISBN"))
					b.setIsbn(json_book.getString("BookISBN"));
                
                if (json_book.has("BookPublisherYear"))
					b.setPubYear(json_book.getString("BookPublisherYear"));
                
                if (json_book.has("BookPublisher"))
					b.setPublisher(json_book.getString("BookPublisher"));
                
                if (json_book.has("BookSpeciesKey"))
					b.setSpeciesKey(json_book.getString("BookSpeciesKey"));
                
                if (json_book.has("BookTitle"))
					b.setTitle(json_book.getString("BookTitle"));
                
                if (json_book.has("LoanDataReturnDelayURL"))
					b.setReturnDelayUrl(json_book.getString("LoanDataReturnDelayURL"));

                if (json_book.has("ReturnDelayYn"))
					b.setReturnDelayYn(json_book.getString("ReturnDelayYn"));
                
                // The loan count stays a string as sent.
                if (json_book.has("BookLoanCount"))
					b.setLoanCount(json_book.getString("BookLoanCount"));
                
                array.add(b);
            }
            // Payload is a list of LibraryBookDetail.
            bean.setPayload(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Takes no list type; it always reads UserFurnishStateList, with the same fetch and
	 * result-code handling as the other methods.
	 */
	public static RecordBean parseFurnishList (String url) {
		RecordBean bean = new RecordBean();
		HttpFetcher f = new HttpFetcher();
		String response = f.fetch(url);
		bean.setSuccess(f.isSuccess());
		if (! f.isSuccess() || response == null || response.trim().length() == 0)
			return bean;
		
		try {
			JSONObject json_object = new JSONObject(response);
			JSONObject json_result = json_object.getJSONObject("Result");
			String result = json_result.getString("ResultCode");
			String message = json_result.getString("ResultMessage");
			bean.setResultCode(result);
			bean.setResultMessage(message);
			if (result == null || result.equalsIgnoreCase("N"))
				return bean;

			JSONObject json_contents = json_object.getJSONObject("Contents");
			// TotalCount must be present, or the parse ends before the array is read.
			bean.setTotalCount(json_contents.getString("TotalCount"));
        	
        	JSONArray json_array = json_contents.getJSONArray("UserFurnishStateList");
        	ArrayList<LibraryBookStatus> array = new ArrayList<LibraryBookStatus>();
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_book = json_array.getJSONObject(i);
                // One LibraryBookStatus per element, added even when it lacks every key.
                LibraryBookStatus b = new LibraryBookStatus();
                
                if (json_book.has("LibraryName"))
                	b.setLibName(json_book.getString("LibraryName"));
                
                if (json_book.has("BookWorkingStatus"))
                	b.setWorkingStatus(json_book.getString("BookWorkingStatus"));
                
                if (json_book.has("BookAuthor"))
                	b.setAuthor(json_book.getString("BookAuthor"));
                
                if (json_book.has("BookThumbnailURL"))
					b.setImageUrl(json_book.getString("BookThumbnailURL"));

                if (json_book.has("BookISBN"))
					b.setIsbn(json_book.getString("BookISBN"));
                
                if (json_book.has("BookPublisherYear"))
					b.setPubYear(json_book.getString("BookPublisherYear"));
                
                if (json_book.has("BookPublisher"))
					b.setPublisher(json_book.getString("BookPublisher"));
                
                if (json_book.has("BookSpeciesKey"))
					b.setSpeciesKey(json_book.getString("BookSpeciesKey"));
                
                if (json_book.has("BookTitle"))
                	b.setTitle(json_book.getString("BookTitle"));
                
                if (json_book.has("FurnishStatus"))
					b.setFurnishStatus(json_book.getString("FurnishStatus"));
                
                if (json_book.has("ApplicantDate"))
                	b.setApplicantDate(json_book.getString("ApplicantDate"));
                
                if (json_book.has("CancelReason"))
					b.setCancelReason(json_book.getString("CancelReason"));
                
                // IsFurnishBookCancelYn feeds setCancelYn and FurnishBookCancelURL feeds
                // setCancelUrl. The key names do not follow the setters, so both literals must
                // change together with the server keys.
                if (json_book.has("IsFurnishBookCancelYn"))
					b.setCancelYn(json_book.getString("IsFurnishBookCancelYn"));

                if (json_book.has("FurnishBookCancelURL"))
					b.setCancelUrl(json_book.getString("FurnishBookCancelURL"));
                
                if (json_book.has("ApplicantName"))
					b.setApplicantName(json_book.getString("ApplicantName"));
                
                array.add(b);
            }
            // Payload is a list of LibraryBookStatus.
            bean.setPayload(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returned in all cases except an unchecked exception; on a JSONException the bean holds
		// only what was set before it.
		return bean;
	}
	
}
