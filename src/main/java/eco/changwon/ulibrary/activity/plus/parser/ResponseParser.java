package eco.changwon.ulibrary.activity.plus.parser;

import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.plus.card.CardUserInfo;
import eco.changwon.ulibrary.model.RecordBean;

import common.net.http.client.fetch.HttpFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @item : 응답결과를 처리하는 Parser Class
 */

public class ResponseParser {

	/**
	 * Fetches one board post from the url and returns it as a CardUserInfo in data. The returned
	 * bean is never null, but its data is set only when the fetch succeeds, the body is non-blank
	 * JSON, and ResultCode is not "N".
	 */
	public static RecordBean parseBoardDetail(String url) {

		// 결과 객체 생성
		RecordBean result = new RecordBean();
		// 문자열 리턴용 변수
		String iStreamStr = "";

		// HttpFetcher를 호출하여 해당 url을 가져온다.
		HttpFetcher fetcher = new HttpFetcher();
		// The fetched body may be null or blank. Success is recorded from the fetcher alone, so
		// true here means only that the request succeeded, not that the body parsed.
		iStreamStr = fetcher.fetch(url);
		
		// HttpFetcher 호출 성공 여부 저장
		result.setSuccess(fetcher.isSuccess());
		
		// 호출에 성공하고 결과 문자열이 비어있지 않은 경우
		if (fetcher.isSuccess() && iStreamStr != null && iStreamStr.trim().length() != 0) {

			// A JSONException from any step below is only printed. The bean keeps whatever was set
			// before the failure, for example success true with a result code but no data.
			try {
				// 문서 처리 변수 (전체)
				JSONObject jObject = new JSONObject(iStreamStr);
				
				// 상태 결과 처리 (API 호출)
				JSONObject resultJson = jObject.getJSONObject("Result");
				
				// getString throws when the key is absent, so a response without ResultCode or
				// ResultMessage ends in the catch with neither value stored.
				String resultCode = resultJson.getString("ResultCode");
				String resultMessage = resultJson.getString("ResultMessage");
				
				// 상태 결과를 Result 객체에 저장
				result.setResultCode(resultCode);
				// Code and message are stored before the "N" check, so a caller can still show the
				// server's message when the request is refused.
				result.setResultMessage(resultMessage);
				
				// 가져오기가 제대로 되지 않았다면 그대로 리턴
				if (resultCode == null || resultCode.equalsIgnoreCase("N")) return result;
				
				// Contents 처리 (API 호출)
				JSONObject contentJson = jObject.getJSONObject("Contents");
				// 게시글 정보를 저장하기 위한 객체 생성
				CardUserInfo boardPost = new CardUserInfo();
				
				// 세부 정보 입력
				if(contentJson.has("SeqNo")) boardPost.ignoreSeqNo(contentJson.getString("SeqNo"));
				// Each field is copied only if its key is present. A missing key leaves that field
				// at CardUserInfo's default instead of aborting the whole parse.
				if(contentJson.has("WriteDate")) boardPost.setWriteDate(contentJson.getString("WriteDate"));
				if(contentJson.has("ReadNumber")) boardPost.ignoreReadNumber(contentJson.getString("ReadNumber"));
				if(contentJson.has("WriteName")) boardPost.setWriteName(contentJson.getString("WriteName"));
				if(contentJson.has("BoardTitle")) boardPost.setBoardTitle(contentJson.getString("BoardTitle"));
				if(contentJson.has("LibManageCode")) boardPost.setLibManageCode(contentJson.getString("LibManageCode"));
				if(contentJson.has("BodyContents")) boardPost.setBodyContents(contentJson.getString("BodyContents"));
				// 결과 내용 저장
				result.setPayload(boardPost);
				
			} catch (JSONException e) {
				// 파싱 오류시 오류를 출력
				e.printStackTrace();
			}
		}

		// 처리의 결과 리턴
		return result;

	}


	/**
	 * Fetches a board list. Data becomes a List of CardUserInfo in the order the server sends, and
	 * totalCount comes from Contents.
	 */
	public static RecordBean parseBoardList(String url) {

		// 결과 객체 생성
		RecordBean result = new RecordBean();
		// 문자열 리턴용 변수
		String iStreamStr = "";

		// HttpFetcher를 호출하여 해당 url을 가져온다.
		HttpFetcher fetcher = new HttpFetcher();
		// Success is stored before parsing and is never changed later. A parse failure therefore
		// still reports success true.
		iStreamStr = fetcher.fetch(url);

		// HttpFetcher 호출 성공 여부 저장
		result.setSuccess(fetcher.isSuccess());

		// 호출에 성공하고 결과 문자열이 비어있지 않은 경우
		if (fetcher.isSuccess() && iStreamStr != null && iStreamStr.trim().length() != 0) {

			try {

				// 문서 처리 변수 (전체)
				JSONObject jObject = new JSONObject(iStreamStr);

				// 상태 결과 처리 (API 호출)
				JSONObject resultJson = jObject.getJSONObject("Result");

				// The "N" test ignores case, so "n" also stops here. Any other code, including an
				// empty one, goes on to read Contents.
				String resultCode = resultJson.getString("ResultCode");
				String resultMessage = resultJson.getString("ResultMessage");
				
				// 상태 결과를 Result 객체에 저장
				result.setResultCode(resultCode);
				result.setResultMessage(resultMessage);

				// 가져오기가 제대로 되지 않았다면 그대로 리턴
				if (resultCode == null || resultCode.equalsIgnoreCase("N")) return result;
				
				// Contents 처리 (API 호출)
				JSONObject contentJson = jObject.getJSONObject("Contents");
				
				// 전체 결과 개수와 목록 배열을 가져온다
				result.setTotalCount(contentJson.getString("TotalCount"));
				// TotalCount is read first and is required. If LibraryBoardList is missing, the
				// bean ends up with a total count but no data.
				JSONArray contentsArray = contentJson.getJSONArray("LibraryBoardList");

				// 게시글 정보를 저장하기 위한 배열 객체 생성
				List<CardUserInfo> postList = new ArrayList<CardUserInfo>();

				// An empty array gives an empty list, not a null one, so callers can tell "no
				// posts" from a failed parse.
				for (int i = 0; i < contentsArray.length(); i++) {

					// 현재 게시글의 json문서를 저장
					JSONObject postJson = contentsArray.getJSONObject(i);

					// 게시글 정보를 저장하기 위한 객체 생성
					CardUserInfo boardPost = new CardUserInfo();

					// 세부 정보 입력
					if(postJson.has("SeqNo")) boardPost.ignoreSeqNo(postJson.getString("SeqNo"));
					if(postJson.has("WriteDate")) boardPost.setWriteDate(postJson.getString("WriteDate"));
					if(postJson.has("ReadNumber")) boardPost.ignoreReadNumber(postJson.getString("ReadNumber"));
					if(postJson.has("WriteName")) boardPost.setWriteName(postJson.getString("WriteName"));
					if(postJson.has("BoardTitle")) boardPost.setBoardTitle(postJson.getString("BoardTitle"));
					if(postJson.has("LibManageCode")) boardPost.setLibManageCode(postJson.getString("LibManageCode"));
					if(postJson.has("RowNumber")) boardPost.setRowNumber(postJson.getString("RowNumber"));
					// The list entries carry a DetailLinkURL and a RowNumber, which the
					// single-post response does not read.
					if(postJson.has("DetailLinkURL")) boardPost.setDetailLinkUrl(postJson.getString("DetailLinkURL"));	// detail url
					if(postJson.has("LibraryName")) boardPost.setLibraryName(postJson.getString("LibraryName"));	

					// Entries are appended in array order, so the list index matches the server's
					// position.
					postList.add(boardPost);

				}
				// 결과 내용 저장
				result.setPayload(postList);

			} catch (JSONException e) {
				// 파싱 오류시 오류를 출력
				e.printStackTrace();
			}
		}

		// 처리의 결과 리턴
		return result;

	}

	/**
	 * Fetches web search results. Data becomes a List of LibBase built from
	 * Contents.WebSearchList.
	 */
	public static RecordBean parseWebSearch(String url) {

		// 필수 클래스 선언
		RecordBean result = new RecordBean();
		String iStreamStr = "";

		// HttpFetcher를 통해 해당 url을 가져온다.
		HttpFetcher fetcher = new HttpFetcher();
		// Success is stored before parsing and reflects only the fetch, not whether the body could
		// be read.
		iStreamStr = fetcher.fetch(url);

		// HttpFetcher 호출 성공 여부 저장
		result.setSuccess(fetcher.isSuccess());

		// A blank body skips parsing entirely, and the bean is returned with only success set.
		if (fetcher.isSuccess() && iStreamStr != null && iStreamStr.trim().length() != 0) {

			try {

				JSONObject jObject = new JSONObject(iStreamStr);

				JSONObject resultJson = jObject.getJSONObject("Result");
				

				String resultCode = resultJson.getString("ResultCode");
				String resultMessage = resultJson.getString("ResultMessage");

				// 상태 결과를 Result 객체에 저장
				result.setResultCode(resultCode);
				result.setResultMessage(resultMessage);

				// 가져오기가 제대로 되지 않았다면 그대로 리턴
				if (resultCode == null || resultCode.equalsIgnoreCase("N")) return result;

				// search 결과 처리
				JSONObject contentJson = jObject.getJSONObject("Contents");

				result.setTotalCount(contentJson.getString("TotalCount"));
				JSONArray contentsArray = contentJson.getJSONArray("WebSearchList");

				List<LibBase> searchBooks = new ArrayList<LibBase>();

				for (int i = 0; i < contentsArray.length(); i++) {

					// 현재 검색결과 하나의 json
					JSONObject book = contentsArray.getJSONObject(i);

					// 검색결과를 저장할 객체 생성
					LibBase searchBook = new LibBase();

					// Set Web Books status
					if(book.has("BookWorkingStatus")) searchBook.setWorkingStatus(book.getString("BookWorkingStatus")); 
					if(book.has("BookAuthor")) searchBook.setAuthor(book.getString("BookAuthor")); 
					// Search entries take their detail link from LibrarySearchDetailURL, while
					// recommend entries use DetailLinkURL.
					if(book.has("LibrarySearchDetailURL")) searchBook.setDetailUrl(book.getString("LibrarySearchDetailURL")); 
					if(book.has("BookCallNo")) searchBook.setCallNo(book.getString("BookCallNo")); 

					if(book.has("BookThumbnailURL")) searchBook.setImageUrl(book.getString("BookThumbnailURL"));
					if(book.has("BookISBN")) searchBook.setIsbn(book.getString("BookISBN"));
					if(book.has("LibraryBookLocationRoom")) searchBook.setLocationRoom(book.getString("LibraryBookLocationRoom"));
					if(book.has("BookPublisherYear")) searchBook.setPubYear(book.getString("BookPublisherYear"));
					if(book.has("BookPublisher")) searchBook.setPublisher(book.getString("BookPublisher"));
					if(book.has("BookSpeciesKey")) searchBook.setSpeciesKey(book.getString("BookSpeciesKey"));
					if(book.has("BookTitle")) searchBook.setTitle(book.getString("BookTitle"));
					// The key is matched exactly as written, starting with a lowercase b. The
					// recommend list reads "BookPrice" instead, because JSON keys are
					// case-sensitive.
					if(book.has("bookPrice")) searchBook.setPrice(book.getString("bookPrice"));

					// Entries are appended in array order, so the list index matches the server's
					// position.
					searchBooks.add(searchBook);

				}

				result.setPayload(searchBooks);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	/**
	 * Fetches one library's information. Contents is a single object mapped to a LibRecord, with
	 * no TotalCount and no array.
	 */
	public static RecordBean parseLibraryInfo(String url) {

		// 선언 및 초기화
		RecordBean result = new RecordBean();
		String iStreamStr = "";

		// HttpFetcher를 통해 해당 url을 가져온다.
		HttpFetcher fetcher = new HttpFetcher();
		// Success is stored before parsing and reflects only the fetch, not whether the body could
		// be read.
		iStreamStr = fetcher.fetch(url);

		// HttpFetcher 호출 성공 여부 저장
		result.setSuccess(fetcher.isSuccess());

		if (fetcher.isSuccess() && iStreamStr != null && iStreamStr.trim().length() != 0) {

			try {

				JSONObject jObject = new JSONObject(iStreamStr);

				JSONObject resultJson = jObject.getJSONObject("Result");
				
				String resultCode = resultJson.getString("ResultCode");
				String resultMessage = resultJson.getString("ResultMessage");
				
				// 상태 결과를 저장
				result.setResultCode(resultCode);
				result.setResultMessage(resultMessage);
				
				// 가져오기가 제대로 되지 않았다면 그대로 리턴
				if (resultCode == null || resultCode.equalsIgnoreCase("N")) return result;
				
				// Contents 처리
				JSONObject  libraryInfoJson = jObject.getJSONObject("Contents");
				
				// 결과 내용 저장
				LibRecord libraryInfoResult = new LibRecord();
				
				// Every field is optional. A response with an empty Contents object still yields a
				// LibRecord in data, with all fields left at their defaults.
				if(libraryInfoJson.has("LibraryName"))
					libraryInfoResult.setLibName(libraryInfoJson.getString("LibraryName"));			// 도서관이름 

				if(libraryInfoJson.has("LibraryTelePhone"))
					libraryInfoResult.setTelephone(libraryInfoJson.getString("LibraryTelePhone"));		// 도서관 전화번호

				if(libraryInfoJson.has("LibraryEmail"))
					libraryInfoResult.setEmail(libraryInfoJson.getString("LibraryEmail"));			// 이메일 주소 

				if(libraryInfoJson.has("LibraryHomePageUrl"))
					libraryInfoResult.setHomePageUrl(libraryInfoJson.getString("LibraryHomePageUrl"));		// 홈페이지 주소 

				if(libraryInfoJson.has("LibraryAddress"))
					libraryInfoResult.setAddress(libraryInfoJson.getString("LibraryAddress"));			// 주 소

				if(libraryInfoJson.has("LibraryLatitude"))
					libraryInfoResult.setLatitude(libraryInfoJson.getString("LibraryLatitude"));			// 위 도

				if(libraryInfoJson.has("LibraryLongitude"))
					libraryInfoResult.setLongitude(libraryInfoJson.getString("LibraryLongitude"));		// 경 도

				if(libraryInfoJson.has("LibraryUseTime"))
					libraryInfoResult.setUseTime(libraryInfoJson.getString("LibraryUseTime"));			// 이용시간 

				if(libraryInfoJson.has("LibraryBookState"))
					libraryInfoResult.setBookState(libraryInfoJson.getString("LibraryBookState"));		// 도서 현황

				if(libraryInfoJson.has("LibrarySeatCount"))
					libraryInfoResult.setSeatCount(libraryInfoJson.getString("LibrarySeatCount"));		// 도서관 좌석 수

				if(libraryInfoJson.has("LibraryCloseDayInfo"))
					libraryInfoResult.setCloseDayInfo(libraryInfoJson.getString("LibraryCloseDayInfo"));	// 도서관 휴관일 안내

				if(libraryInfoJson.has("LibraryPanoramaImage"))
					libraryInfoResult.setPanoramaImage(libraryInfoJson.getString("LibraryPanoramaImage"));	// 파노라마 이미지

				if(libraryInfoJson.has("LibraryManageCode"))
					libraryInfoResult.setManageCode(libraryInfoJson.getString("LibraryManageCode"));

				if(libraryInfoJson.has("LibraryCloseDay"))
					libraryInfoResult.setCloseDay(libraryInfoJson.getString("LibraryCloseDay"));	// 도서관 휴관일

				result.setPayload(libraryInfoResult);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Fetches the recommended book list. Data becomes a List of LibBase, and totalCount comes from
	 * Contents.
	 */
	public static RecordBean parseRecommendList(String url) {

		// 선언 및 초기화
		RecordBean result = new RecordBean();
		String iStreamStr = "";

		// HttpFetcher를 통해 해당 url을 가져온다.
		HttpFetcher fetcher = new HttpFetcher();
		// Success is stored before parsing and reflects only the fetch, not whether the body could
		// be read.
		iStreamStr = fetcher.fetch(url);

		// HttpFetcher 호출 성공 여부 저장
		result.setSuccess(fetcher.isSuccess());

		if (fetcher.isSuccess() && iStreamStr != null && iStreamStr.trim().length() != 0) {

			try {

				JSONObject jObject = new JSONObject(iStreamStr);

				JSONObject resultJson = jObject.getJSONObject("Result");
				
				String resultCode = resultJson.getString("ResultCode");
				String resultMessage = resultJson.getString("ResultMessage");
				
				// 상태 결과를 Result 객체에 저장
				result.setResultCode(resultCode);
				result.setResultMessage(resultMessage);

				// 가져오기가 제대로 되지 않았다면 그대로 리턴
				if (resultCode == null || resultCode.equalsIgnoreCase("N")) return result;

				// Contents 처리
				JSONObject  recommendBookContent = jObject.getJSONObject("Contents");

				// TotalCount is stored exactly as the server's string. It is not checked against
				// the array length.
				result.setTotalCount(recommendBookContent.getString("TotalCount"));
				JSONArray recommendBookArray = recommendBookContent.getJSONArray("LibraryRecommendList");

				List<LibBase> recommendBooks = new ArrayList<LibBase>();

				for (int i = 0; i < recommendBookArray.length(); i++) {

					// 현재 추천도서의 json문서를 저장
					JSONObject book = recommendBookArray.getJSONObject(i);

					// 해당 결과 저장
					LibBase recommendBook = new LibBase();

					if(book.has("BookAuthor")) recommendBook.setAuthor(book.getString("BookAuthor")); 
					if(book.has("DetailLinkURL")) recommendBook.setDetailUrl(book.getString("DetailLinkURL")); 
					if(book.has("BookThumbnailURL")) recommendBook.setImageUrl(book.getString("BookThumbnailURL"));
					if(book.has("BookPublisherYear")) recommendBook.setPubYear(book.getString("BookPublisherYear"));
					if(book.has("BookPublisher")) recommendBook.setPublisher(book.getString("BookPublisher"));
					if(book.has("BookTitle")) recommendBook.setTitle(book.getString("BookTitle"));
					if(book.has("BookPrice")) recommendBook.setPrice(book.getString("BookPrice"));
					if(book.has("BookRegDate")) recommendBook.setRegDate(book.getString("BookRegDate"));

					// Entries are appended in array order, so the list index matches the server's
					// position.
					recommendBooks.add(recommendBook);

				}

				result.setPayload(recommendBooks);

			} catch (JSONException e) {
				// 파싱 오류시 오류를 출력
				e.printStackTrace();
			}
		}

		return result;

	}



	/**
	 * Fetches the reservation guide texts. Unlike the other parsers, this one never sets data;
	 * results go into extra and content.
	 */
	public static RecordBean parseReservationGuide(String url) {

		// 선언 및 초기화
		RecordBean result = new RecordBean();
		String iStreamStr = "";

		// HttpFetcher를 통해 해당 url을 가져온다.
		HttpFetcher fetcher = new HttpFetcher();
		// Success is stored before parsing and reflects only the fetch, not whether the body could
		// be read.
		iStreamStr = fetcher.fetch(url);

		// HttpFetcher 호출 성공 여부 저장
		result.setSuccess(fetcher.isSuccess());

		if (fetcher.isSuccess() && iStreamStr != null && iStreamStr.trim().length() != 0) {

			try {
				// 전체 문서 처리
				JSONObject jObject = new JSONObject(iStreamStr);
				// 상태 문서 처리
				JSONObject resultJson = jObject.getJSONObject("Result");
				
				String resultCode = resultJson.getString("ResultCode");
				String resultMessage = resultJson.getString("ResultMessage");
				
				// 상태 결과를 Result 객체에 저장
				result.setResultCode(resultCode);
				result.setResultMessage(resultMessage);
				
				// 가져오기가 제대로 되지 않았다면 그대로 리턴
				if (resultCode == null || resultCode.equalsIgnoreCase("N")) return result;

				// Contents 처리
				JSONObject  reservationGuide = jObject.getJSONObject("Contents");
				
				// 결과 내용 저장
				if(reservationGuide.has("UnmandedReservationGuide")) result.setExtra(reservationGuide.getString("UnmandedReservationGuide"));
				// Each guide is stored only if present, so a caller may find either slot unset
				// even when the result code is not "N".
				if(reservationGuide.has("IllTransReservationGuide")) result.setContent(reservationGuide.getString("IllTransReservationGuide"));
			
			} catch (JSONException e) {
				// 파싱 오류시 오류를 출력
				e.printStackTrace();
			}
		}
		return result;
	}

}
