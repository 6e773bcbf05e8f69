/*
 * Shows details for a chosen library in two modes: a grid of all libraries, or tabs for the three
 * libraries closest to the device. onCreateView wires the views and asks for the map
 * asynchronously, then simulates a tap on the direct-input button, which starts the first
 * LibListTask. That task's onPostExecute reads searchType and either builds the grid, builds the
 * name tabs, or first runs LocationTask to sort libList by distance. Tapping a name runs
 * LibDetailTask, and showLibDetail fills the text views, the seat-info WebView and the map marker.
 * The isIdle flag is shared by all three tasks and the click handler, so taps made while a task
 * runs are ignored.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.common.web.link.LinkHandler;
import eco.changwon.ulibrary.model.RecordBean;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import app.common.AppUtil;
import app.common.LocationFinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Of the map and location-client callbacks this class implements, only map-ready, marker-click and
 * info-window-click do any work; the location and connection callbacks have empty bodies.
 */
public class LibInfoFragment extends BaseContentFragment implements
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Library records from the last list response. LibListTask clears this list in the background
	 * and then replaces it with the payload on success. LocationTask sorts it by distance, and
	 * both cell builders read it by index.
	 */
	private ArrayList<LibRecord> libList =
	        new ArrayList<LibRecord>();
	/**
	 * Taken from the activity's layout-inflater service in onCreateView and used to inflate each
	 * row of name cells.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Each LocationTask creates a new finder. It is stopped when the task ends and again in
	 * onDestroyView, in case the view is torn down while a task is still polling.
	 */
	private LocationFinder locationFinder = null;
	/**
	 * Written by locationListener on each fix and polled by LocationTask. Nothing here resets it
	 * to null, so a later near-library search finds the earlier fix at once and skips the wait.
	 */
	protected Location currentLocation = null;

	private ScrollView scrollView = null;
	private LinearLayout allLibsLayout = null;
	private LinearLayout libNamesLayout = null;
	private LinearLayout contentLayout = null;
	private Button nearLibButton = null;
	private Button directInputButton = null;

	private LinearLayout progressLayout = null;
	private TextView noDataText = null;
	private LinearLayout noDataLayout = null;

	private LinearLayout homepageLayout = null;
	private LinearLayout addressLayout = null;
	private LinearLayout phoneLayout = null;
	private TextView libNameText = null;
	private TextView homepageText = null;
	private TextView addressText = null;
	private TextView phoneText = null;
	private WebView seatInfoWebView = null;
	private TextView holidayText = null;
	private TextView useTimeText = null;
	private TextView detailHolidayText = null;

	/**
	 * False from a task's onPreExecute until its onPostExecute. Each click branch returns early
	 * while it is false, so taps made during loading have no effect.
	 */
	private boolean isIdle = true;
	/**
	 * "2" selects the all-libraries grid, "1" the nearest libraries found by location, and "0"
	 * plain name tabs with no location step. LibListTask.onPostExecute chooses its branch from
	 * this value, and the default click branch uses it to decide whether to hide the grid or
	 * recolour the tabs.
	 */
	private String searchType = "2";

	/**
	 * Built and connected in onCreateView and disconnected in onDestroyView. Its connection
	 * callbacks on this class do nothing, so location fixes reach the fragment through
	 * LocationFinder instead.
	 */
	private GoogleApiClient apiClient;
	private LocationRequest locationRequest;

	private SupportMapFragment mapFragment = null;
	/**
	 * Stays null until onMapReady. showLibDetail checks it to choose between drawing now and
	 * deferring to pendingLib.
	 */
	private GoogleMap googleMap = null;
	/**
	 * The last record that arrived before the map was ready. onMapReady draws it once the map
	 * exists.
	 */
	private LibRecord pendingLib = null;

	/**
	 * One listener serves the two mode buttons, the homepage, address and phone rows, and every
	 * generated name cell. Generated cells have no fixed id, so they fall through to the default
	 * branch, which reads the library code from the view's tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			// Switches to the all-libraries grid, shows the grid and its parent, removes the
			// near-library tabs and reloads the list with type "2". onCreateView calls this branch
			// through performClick, so it also performs the first load.
			case R.id.btnDriectInput:

				// 검색 중에는 이동을 금지한다.
				if(!isIdle) return;

				isIdle = false;

				nearLibButton.setSelected(false);
				directInputButton.setSelected(true);
				nearLibButton.setTextColor(Color.parseColor("#a2a2a2"));
				directInputButton.setTextColor(Color.parseColor("#000000"));

				// Scrolls back to the top so the grid and the mode buttons are in view after the
				// switch.
				scrollView.smoothScrollTo(0, 0);
				((View) allLibsLayout.getParent()).setVisibility(View.VISIBLE);
				allLibsLayout.setVisibility(View.VISIBLE);
				libNamesLayout.removeAllViews();
				libNamesLayout.setVisibility(View.GONE);

				searchType = "2";
				// The list is fetched again on every tap. However, fillAllLibraries returns early
				// once the grid has rows, so the first grid that was built stays on screen.
				new LibListTask().execute();

				break;
			case R.id.btnNearLib:

				// 검색 중, 이미 선택되어 있을 경우에는 이동을 금지한다.
				if (!isIdle) return;
				// Tapping the near-library button while it is already selected does nothing, which
				// avoids starting a second location search.
				if(nearLibButton.isSelected()) return;

				// 위치 기반 이용을 허용하였는지 확인하다
				String locationUse = AppUtil.getPreference(
						getActivity().getBaseContext(),
						getResources().getString(R.string.changwon_location_use));

				// Shows the consent dialog when the preference is missing or equals "N" after
				// trimming, in any case. For example, " n " shows the dialog. Any other stored
				// value goes straight to the near-library search.
				if (locationUse == null ||
				    locationUse.trim().equalsIgnoreCase("N")) {
					showLocationDialog();
				} else {
					showNearLibs();
				}

				break;
			case R.id.layoutHomepage:

				// 검색 중에는 이동을 금지한다.
				if(!isIdle) return;
				// showLibDetail sets this tag to the raw homepage string, or to null when the
				// record has none. A null tag means the tap is ignored.
				if(view.getTag() == null) return;

				String homepage = (String) view.getTag();
				if(homepage != null && homepage.trim().length() != 0) {
					new LinkHandler(getActivity()).openWebView(homepage);
				}

				break;
			// This branch only checks isIdle; tapping the address row takes no further action.
			case R.id.layoutAddress:

				// 검색 중에는 이동을 금지한다.
				if(!isIdle) return;

				break;
			case R.id.layoutPhone:

				// 검색 중에는 이동을 금지한다.
				if(!isIdle) return;
				// The tag holds the raw phone string that showLibDetail copied from the record. It
				// is passed to dial only if it is non-blank.
				if(view.getTag() == null) return;

				String phone = (String) view.getTag();
				if(phone != null && phone.trim().length() != 0) {
					new LinkHandler(getActivity()).dial(phone);
				}

				break;
			default:

				// 검색 중에는 이동을 금지한다.
				if(view.getTag() == null || !isIdle) return;

				String code = (String) view.getTag();
				if(code != null && code.trim().length() != 0) {

					// 전체 도서관 목록을 닫는다.
					if(searchType.equals("2")) {
						allLibsLayout.setVisibility(View.GONE);
						((View) allLibsLayout.getParent()).setVisibility(View.GONE);
					}

					// 도서관 탭의 선택 글자색을 변경한다. (전체 도서관은 제외)
					if(!searchType.equals("2")) {
						resetNameColors();
						((TextView) view).setTextColor(Color.parseColor("#6dbf31"));
					}

					// 도서관 정보를 로딩한다.
					new LibDetailTask().execute(code);
				}

				break;
			}
		}
	};

	public LocationFinder.LocationListener locationListener = new LocationFinder.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A new Location object is made from each fix rather than keeping the listener's
			// argument. LocationTask's loop ends once this field is non-null.
			currentLocation = new Location(location);
		}
	};
	
	public LibInfoFragment() {
		searchType = "2";
	}

	/*=========================================================================*/
	// Fragment Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_plus_fragment_small_info, container, false);

		((MainActivity)getActivity()).hideMyLibButton();

		this.inflater = (LayoutInflater) getActivity().
            		   getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		new LibraryDb(getActivity().getBaseContext());

		noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);
		progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
		noDataText = (TextView) view.findViewById(R.id.textNoData);
		scrollView = (ScrollView) view.findViewById(R.id.scrollInfo);
		nearLibButton = (Button) view.findViewById(R.id.btnNearLib);
		directInputButton = (Button) view.findViewById(R.id.btnDriectInput);
		allLibsLayout = (LinearLayout) view.findViewById(R.id.layoutAllLibs);
		libNamesLayout = (LinearLayout) view.findViewById(R.id.layoutLibNames);
		contentLayout = (LinearLayout) view.findViewById(R.id.layoutContent);
		homepageLayout = (LinearLayout) view.findViewById(R.id.layoutHomepage);
		addressLayout = (LinearLayout) view.findViewById(R.id.layoutAddress);
		phoneLayout = (LinearLayout) view.findViewById(R.id.layoutPhone);
		libNameText = (TextView) view.findViewById(R.id.textLibName);
		homepageText = (TextView) view.findViewById(R.id.textHomepageUrl);
		addressText = (TextView) view.findViewById(R.id.textAddress);
		phoneText = (TextView) view.findViewById(R.id.textPhone);
		seatInfoWebView = (WebView) view.findViewById(R.id.webviewSeatInfo);
		holidayText = (TextView) view.findViewById(R.id.textHoliday);
		detailHolidayText = (TextView) view.findViewById(R.id.textDetailHoliday);
		useTimeText = (TextView) view.findViewById(R.id.textUseTime);

		homepageLayout.setOnClickListener(clickListener);
		addressLayout.setOnClickListener(clickListener);
		phoneLayout.setOnClickListener(clickListener);
		nearLibButton.setOnClickListener(clickListener);
		directInputButton.setOnClickListener(clickListener);
		// The near button starts out selected, but the performClick at the end of onCreateView
		// switches the selection to direct input.
		nearLibButton.setSelected(true);

		// The map is delivered later through onMapReady. A detail record can therefore arrive
		// before the map does, which is the case pendingLib handles.
		mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		// 위치 서비스 관련 설정
		locationRequest = LocationRequest.create();
		locationRequest.setFastestInterval(5 * 1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(1 * 1000);

		// API Client 생성
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
		builder.addApi(com.google.android.gms.location.LocationServices.API);
		builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
		builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
		apiClient = builder.build();
		// API Client 연결
		apiClient.connect();

		// Sets the default text encoding for the seat-info WebView; the branches in showLibDetail
		// also pass a charset when they load content.
		seatInfoWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		// Must come after all view lookups and listener setup, because the direct-input branch
		// uses those fields and starts the first LibListTask.
		directInputButton.performClick();
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		libNameText.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Any exception while removing the map fragment is swallowed, so the client disconnect and
		// the title-bar update below still run.
		try {
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.map);
			FragmentTransaction transaction =
			  getActivity().getSupportFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		} catch (Exception e) {
		}

		if(apiClient != null) {
			apiClient.disconnect();
		}
		try {
			// Stops a finder that LocationTask may still be running when the view goes away.
			if(locationFinder != null) {
				locationFinder.stop();
			}
		} catch (Exception e) {
		}

		// Shows the my-library button again, which onCreateView hid, unless the host is
		// LibPlusMainActivity. The title-bar call after this casts the host to MainActivity in
		// both cases.
		if (!(getActivity() instanceof LibPlusMainActivity)) {
			MainActivity ac = (MainActivity)getActivity();
			ac.showMyLibButton();
		}
		((MainActivity)getActivity()).updateTitleBar();
	}
	/*=========================================================================*/

	private class LibListTask extends AsyncTask<String, Integer, RecordBean> {

		/**
		 * 전처리 작업으로, 로딩화면을 띄우고 Toggle Flag를 세팅한다.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the flag is already false when the
			// first background step starts.
			isIdle = false;
			progressLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * 백그라운드 작업으로, 도서관 목록 정보를 가져온다.
		 */
		protected RecordBean doInBackground(String... params) {

			// AsyncTask를 취소한다.
			if(isCancelled() || !isAdded()) return null;

			// The shared list is emptied before the request. If the response fails, libList stays
			// empty and onPostExecute leaves the screen unchanged.
			libList.clear();

			// The request URL is the base URL resource followed by the list service name, the
			// device type and this device's id. It is handed to parseLibraryList as one string.
			StringBuffer sb = new StringBuffer();
			sb.append(getResources().getString(R.string.url_changwon_web));
			sb.append("&serviceName=MB_01_01_05_SERVICE");
			sb.append("&deviceType=" + getResources().getString(R.string.device_type));
			sb.append("&deviceNumber=" + AppUtil.getDeviceId(getActivity()));
			return LibraryResponseParser.parseLibraryList(sb.toString());
		}

		/**
		 * 진행상황 UI를 갱신한다.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * 후처리 작업으로, 도서관 목록 정보를 화면에 보여준다.
		 */
		@Override
		protected void onPostExecute(RecordBean bean) {
			// The progress view and the idle flag are restored before the cancellation check, so a
			// discarded result never leaves the screen locked.
			progressLayout.setVisibility(View.GONE);
			isIdle = true;

			// AsyncTask를 취소하거나 Fragment가 Activity에 연결되어 있지 않다면 작업을 수행하지 않는다.
			if(isCancelled() || !isAdded()) return;

			// 데이터가 없거나, 도서관 목록이 없을 경우
			if(bean == null ||
			   bean.getPayload() == null) return;

			// An unchecked cast; the list parser's payload is used as an ArrayList of LibRecord.
			libList = (ArrayList<LibRecord>) bean.getPayload();
			contentLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			noDataText.setText("");

			// 근처 도서관을 클릭했을 경우에는 위치 서비스를 이용한다.
			if(searchType != null && searchType.equals("1")) {
				// In near mode the list is first sorted by distance, and LocationTask then builds
				// the tabs. Until then nothing new is shown.
				new LocationTask().execute();

			// 도서관 목록화(기존)
			} else if(searchType != null && searchType.equals("0")) {
				fillLibNameTabs();

			// 전체 도서관을 클릭했을 경우에는 전체 도서관 목록을 전시한다.
			} else {
				fillAllLibraries();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 현재 위치를 구한다.
	 */
	private class LocationTask extends AsyncTask<Context, Void, Void> {

		@Override
		protected void onPreExecute() {
			// isIdle stays false for the whole location wait, which can last about five seconds.
			progressLayout.setVisibility(View.VISIBLE);
			isIdle = false;
		}

		@Override
		protected Void doInBackground(Context... params) {
			// 위치 정보를 불러온다.
			locationFinder = new LocationFinder();
			locationFinder.start(getActivity().getBaseContext(), locationListener);
			// Polls for a fix for at most five seconds, checking once a second. For example, a fix
			// that arrives at 2.3 s is noticed at the 3 s check. An interrupt is printed, and
			// polling goes on until the time limit.
			Long begin = Calendar.getInstance().getTimeInMillis();
			while((Calendar.getInstance().getTimeInMillis() - begin) < 5000) {
				try {
					if(currentLocation == null) {
						Thread.sleep(1000);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The finder is stopped whether or not a fix arrived, so updates do not keep running
			// after the wait.
			locationFinder.stop();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressLayout.setVisibility(View.GONE);
			isIdle = true;

			// AsyncTask를 취소하거나 Fragment가 Activity에 연결되어 있지 않다면 작업을 수행하지 않는다.
			if(isCancelled() || !isAdded()) return;

			// 현재 위치를 찾았을 경우와 아닐경우
			if(currentLocation != null) {
				// Sorts libList by distance from the fix so that the three tab cells show the
				// nearest libraries, nearest first.
				AppUtil.sortByDistance(libList, currentLocation);
				fillLibNameTabs();
			} else {
				// Without a fix, only a message is shown. libList keeps its server order and no
				// tabs are built.
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText("현재 위치를 찾을 수 없습니다.");
			}
		}
	}

	private class LibDetailTask extends AsyncTask<String, Integer, RecordBean> {

		/**
		 * 전처리 작업으로, 로딩화면을 띄우고 Toggle Flag를 세팅한다.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressLayout.setVisibility(View.VISIBLE);
			isIdle = false;
		}

		/**
		 * 백그라운드 작업으로, 도서관 상세 정보를 가져온다.
		 */
		protected RecordBean doInBackground(String... params) {

			// AsyncTask를 취소한다.
			if(isCancelled() || !isAdded()) return null;

			// With no code there is no request. The null result makes onPostExecute show the
			// communication-failure message.
			if(params.length == 0) return null;
			String libCode = params[0];

			StringBuffer sb = new StringBuffer();
			sb.append(getActivity().getResources().getString(R.string.url_changwon_web));
			// The detail request adds the detail service name, the library code and the device
			// type to the same base URL used by the list.
			sb.append("serviceName=MB_01_01_02_SERVICE");
			sb.append("&libCode=" + libCode);
			sb.append("&deviceType=" + getResources().getString(R.string.device_type));
			return ResponseParser.parseLibraryInfo(sb.toString());
		}

		/**
		 * 진행상황 UI를 갱신한다.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * 후처리 작업으로, 서버로부터 받아온 결과를 화면에 전시한다.
		 */
		@Override
		protected void onPostExecute(RecordBean bean) {
			// The idle flag and progress view are restored first so that every exit path below
			// leaves the screen usable.
			isIdle = true;
			progressLayout.setVisibility(View.GONE);

			// AsyncTask를 취소하거나 Fragment가 Activity에 연결되어 있지 않다면 작업을 수행하지 않는다.
			if(isCancelled() || !isAdded()) return;

			// 서버와 통신할 수 없을 경우
			if(bean == null || !bean.isSuccess()) {
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));

			// 서버응답 실패를 의미한다.
			} else if(bean.getResultCode() == null || !bean.getResultCode().equals("Y")) {

				String msg = "오류입니다.";
				if(bean.getResultMessage() != null && bean.getResultMessage().length() != 0) {
					msg = bean.getResultMessage();
				}

				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(msg);

			// 응답데이터가 있을 경우
			} else if(bean.getPayload() != null) {
				contentLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				LibRecord libBean = (LibRecord) bean.getPayload();
				showLibDetail(libBean);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void showLibDetail(LibRecord libBean) {

		// 도서관 정보가 없을 경우
		if(libBean == null) return;

		// 지도에 도서관 정보를 출력한다.
		if(googleMap != null) {
			// With the map ready the marker is drawn now. Otherwise the record waits in
			// pendingLib, and only the most recent one is kept.
			showOnMap(libBean);
		} else {
			pendingLib = libBean;
		}

		// 도서관 명
		if(libBean.getLibName() != null) {
			libNameText.setText(libBean.getLibName());

		} else {
			libNameText.setText("");
		}

		// 홈페이지 주소
		if(libBean.getHomepage() != null) {
			// The text is rendered from HTML, while the raw string is kept as the row's tag for
			// the click handler to open.
			homepageText.setText(Html.fromHtml(libBean.getHomepage()));
			homepageLayout.setTag(libBean.getHomepage());
		} else {
			homepageText.setText("");
			homepageLayout.setTag(null);
		}

		// 주소
		if(libBean.getAddress() != null) {
			addressText.setText(Html.fromHtml(libBean.getAddress()));
		} else {
			addressText.setText("");
		}

		// 전화번호
		if(libBean.getPhone() != null) {
			phoneText.setText(Html.fromHtml(libBean.getPhone()));
			// The raw phone string becomes the tag that the phone branch of the click handler
			// dials.
			phoneLayout.setTag(libBean.getPhone());
		} else {
			phoneText.setText("");
			phoneLayout.setTag(null);
		}

		// 열람석 정보
		if(libBean.getSeatInfo() != null) {
			// On ICE_CREAM_SANDWICH and older, the HTML is URL-encoded and each "+" is turned back
			// into a space before loading with UTF-8; for example "a b" encodes to "a+b" and is
			// restored to "a b". Newer versions pass the charset in the MIME type instead.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					seatInfoWebView.loadData(
					  URLEncoder.encode(libBean.getSeatInfo(), "UTF-8").
					  replaceAll("\\+", " "), "text/html", "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				seatInfoWebView.loadData(libBean.getSeatInfo(), "text/html; charset=UTF-8", null);
			}
		} else {
			// Loading an empty page clears the seat information left by the previously shown
			// library.
			seatInfoWebView.loadData("", "text/html", "UTF-8");
		}

		// 휴관일
		if(libBean.getHoliday() != null) {
			holidayText.setText(Html.fromHtml(libBean.getHoliday()));
		} else {
			holidayText.setText("");
		}

		// 세부 휴관일
		if(libBean.getDetailHoliday() != null) {
			detailHolidayText.setText(Html.fromHtml(libBean.getDetailHoliday()));
		} else {
			detailHolidayText.setText("");
		}

		// 운영시간
		if(libBean.getUseTime() != null) {
			useTimeText.setText(Html.fromHtml(libBean.getUseTime()));
		} else {
			useTimeText.setText("");
		}
	}

	private void showOnMap(LibRecord libBean) {
		if(googleMap == null) return;
		// Clears earlier markers so that the map holds at most one library marker at a time.
		googleMap.clear();

		// 도서관 정보를 가져온다.
		String title = libBean.getLibName();
		String position = libBean.getAddress();
		String latitude = libBean.getLatitude();
		String longitude = libBean.getLongitude();


		// A marker is added only when name, address and both coordinates are present. If a
		// coordinate cannot be parsed, the marker is placed at (0, 0) instead, and the camera step
		// below fails on the same parse and leaves the view where it was.
		if(latitude != null && longitude != null &&
		   position != null && title != null) {
			try {
				googleMap.addMarker(new MarkerOptions().
				  position(new LatLng(Double.parseDouble(latitude),
				  Double.parseDouble(longitude))).
				  title(title).snippet(position).
				  icon(BitmapDescriptorFactory.
				  fromResource(R.drawable.now_position)));
			} catch(NumberFormatException e) {
				e.printStackTrace();
				googleMap.addMarker(new MarkerOptions().
						  position(new LatLng(0, 0)).
						  title(title).snippet(position).
						  icon(BitmapDescriptorFactory.
						  fromResource(R.drawable.now_position)));
			}
		}

		// The camera moves to the coordinates at zoom 16 even when the name or address is missing
		// and no marker was drawn.
		if(latitude != null && longitude != null) {
			try {
				googleMap.moveCamera(CameraUpdateFactory.
						newLatLngZoom(new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude)), 16.0f));
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 근처 도서관을 TAB 형태로 보여준다.
	 */
	private void fillLibNameTabs() {

		// 기존 도서관 목록은 삭제한다.
		libNamesLayout.removeAllViews();

		// 탭 레이아웃을 생성한다.
		LinearLayout layout = (LinearLayout) inflater.
		  inflate(R.layout.lib_plus_fragment_info_cell, null);
		// Names go into the children at even indexes, 0, 2 and 4, of the row's inner layout; the
		// odd children are not touched.
		LinearLayout sublayout = (LinearLayout) layout.getChildAt(0);

		// 가장 가까운 3곳의 도서관만 출력한다.
		for(int i = 0; i < libList.size(); i++) {
			TextView text = (TextView) sublayout.getChildAt(i * 2);
			text.setText(libList.get(i).getLibName());
			text.setTag(libList.get(i).getLibCode());
			text.setOnClickListener(clickListener);
			if(i == 0) {
				// The first tab is coloured green because its detail is loaded automatically
				// below.
				text.setTextColor(Color.parseColor("#6dbf31"));
			}

			// 3곳만 전시한다.
			if(i == 2) break;
		}

		// 레이아웃을 출력한다.
		libNamesLayout.addView(layout, new ViewGroup.LayoutParams(
		  ViewGroup.LayoutParams.MATCH_PARENT,
		  (int) getResources().getDimension(R.dimen.activty_title_tab_height)));

		// 가장 가까운 거리의 도서관 정보만 자동으로 보여준다.
		if(libList.size() > 0) {
			// Loads the detail of the first record, which is the nearest one after LocationTask's
			// sort.
			new LibDetailTask().execute(libList.get(0).getLibCode());
		}			
	}
	
	private void fillAllLibraries() {

		// 이미 기존 도서관 목록이 있을 경우에는 화면에 다시 전시하지 않는다.
		if(allLibsLayout.getChildCount() != 0) return;

		// 한 줄에 3곳씩 전시한다.
		int row = (int) Math.ceil(libList.size() / 3.0);
		for(int i = 0; i < row; i++) {
			LinearLayout layout = (LinearLayout) inflater.
					  inflate(R.layout.lib_plus_fragment_info_cell, null);
			LinearLayout sublayout = (LinearLayout) layout.getChildAt(0);

			for(int j = 0; j < 3; j++) {
				int index = i * 3 + j;
				TextView text = (TextView) sublayout.getChildAt(j * 2);
				if(libList.size() > index) {
					text.setText(libList.get(index).getLibName());
					text.setTag(libList.get(index).getLibCode());
					text.setOnClickListener(clickListener);
				} else {
					// Blank cells lose their tag and listener, so tapping them does nothing.
					text.setText("");
					text.setTag(null);
					text.setOnClickListener(null);
				}
			}

			allLibsLayout.addView(layout, new ViewGroup.LayoutParams(
					  ViewGroup.LayoutParams.MATCH_PARENT,
					  (int) getResources().getDimension(R.dimen.activty_title_tab_height)));			
		}
	}

	/**
	 * 근처 도서관 탭으로 전환하고 도서관 목록을 불러온다.
	 */
	private void showNearLibs() {

		isIdle = false;

		nearLibButton.setSelected(true);
		directInputButton.setSelected(false);
		nearLibButton.setTextColor(Color.parseColor("#000000"));
		directInputButton.setTextColor(Color.parseColor("#a2a2a2"));

		scrollView.smoothScrollTo(0, 0);
		libNamesLayout.setVisibility(View.VISIBLE);
		allLibsLayout.setVisibility(View.GONE);
		((View) allLibsLayout.getParent()).setVisibility(View.GONE);

		searchType = "1";
		new LibListTask().execute();
	}

	/**
	 * 도서관 탭의 글자색을 초기화한다.
	 */
	private void resetNameColors() {
		// The tab row is the only child of libNamesLayout, and its first child holds the name
		// cells at even indexes.
		if(libNamesLayout.getChildCount() > 0) {
			LinearLayout layout = (LinearLayout) ((LinearLayout)
			  libNamesLayout.getChildAt(0)).getChildAt(0);

			// 텍스트로 보여질 경우에는 색을 입히지 않는다.
			if(layout.getChildCount() < 5) return;

			// 전체 3개의 Tab으로 나뉘어진다.
			for(int i = 0; i < 3; i++) {
				TextView textView = (TextView) layout.getChildAt(i * 2);
				if(textView != null) {
					textView.setTextColor(Color.BLACK);
				}
			}
		}
	}

	/**
	 * 위치 기반 이용 허용 정보를 보여준다.
	 */
	private void showLocationDialog() {
		// If the activity's window is no longer valid, show throws BadTokenException; it is caught
		// and the dialog is simply not shown.
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("알림");
			alert.setMessage(getResources().getString(R.string.msg_use_location));
			// Approving saves "Y", so later taps skip the dialog, and then runs the near-library
			// search.
			alert.setPositiveButton("승인", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AppUtil.setPreference(getActivity().getBaseContext(),
					  getResources().getString(R.string.changwon_location_use), "Y");

					// 근처 도서관 출력
					showNearLibs();
				}
			});

			// Declining saves "N", so the dialog appears again on the next tap, and the
			// direct-input mode stays as it is.
			alert.setNegativeButton("허용안함", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AppUtil.setPreference(getActivity().getBaseContext(),
					  getResources().getString(R.string.changwon_location_use), "N");
				}
			});

			// The dialog cannot be dismissed without a choice, so a preference is always saved
			// once it appears.
			alert.setCancelable(false);
			alert.create();
			alert.show();
		} catch(WindowManager.BadTokenException e) {
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The field is set before the null check, so showLibDetail keeps deferring to pendingLib
		// while the map is null.
		this.googleMap = googleMap;
		if(googleMap == null) return;

		// 사용자 정의 정보창을 설정한다.
		googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());

		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnInfoWindowClickListener(this);
		// The device's own location is shown only with fine or coarse location permission; a
		// record that arrived early is drawn either way.
		if(androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
				android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
				androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		}

		// Draws a record that arrived before the map was ready.
		if(pendingLib != null) {
			showOnMap(pendingLib);
		}
	}

	class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One view is inflated once and refilled for every marker, instead of inflating a new view
		 * each time.
		 */
		private final View contentsView;

		MarkerInfoAdapter() {
			contentsView = getActivity().getLayoutInflater()
			  .inflate(R.layout.lib_map_lib_info_contents, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame, so the map calls getInfoContents for
			// the inner content.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			fillInfo(marker, contentsView);
			return contentsView;
		}

		private void fillInfo(Marker marker, View view) {

			// 상태 이미지
			((ImageView) view.findViewById(R.id.badge)).
			  setImageResource(R.drawable.icon_adress);

			// 제목 설정
			String markerTitle = marker.getTitle();
			TextView titleUi = (TextView) view.findViewById(R.id.title);
			if (markerTitle != null) {
				SpannableString titleText = new SpannableString(markerTitle);
				// The title is drawn in magenta and the address snippet below it in black. A
				// missing value clears the text left by an earlier marker.
				titleText.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0,
						titleText.length(), 0);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			// 주소 설정
			String markerSnippet = marker.getSnippet();
			TextView snippetUi = (TextView) view.findViewById(R.id.snippet);
			if (markerSnippet != null) {
				SpannableString snippetText = new SpannableString(markerSnippet);
				snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						snippetText.length(), 0);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}
	}

	/**
	 * Play services location updates are not used here; fixes come through locationListener and
	 * LocationFinder.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

	    // Bounce animation: the start point is found by moving the marker's screen point up 100
	    // pixels and converting it back to a LatLng. Each frame, 16 ms apart, blends the two
	    // positions using BounceInterpolator over 1500 ms.
	    final Handler handler = new Handler();
	    final long startTime = SystemClock.uptimeMillis();
	    final LatLng markerPosition = marker.getPosition();
	    Projection projection = googleMap.getProjection();
	    Point markerPoint = projection.toScreenLocation(markerPosition);
	    markerPoint.offset(0, -100);
	    final LatLng targetPosition = projection.fromScreenLocation(markerPoint);
	    final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
             @Override
             public void run() {
                 long elapsed = SystemClock.uptimeMillis() - startTime;
                 // At elapsed 0, t is 0 and the marker sits at the raised point; by 1500 ms t
                 // reaches 1 and the marker is back at its real position, which ends the frames.
                 float t = interpolator.getInterpolation((float) elapsed / 1500);
                 double lng = t * markerPosition.longitude + (1 - t) * targetPosition.longitude;
                 double lat = t * markerPosition.latitude + (1 - t) * targetPosition.latitude;
                 marker.setPosition(new LatLng(lat, lng));
                 if (t < 1.0) {
                      handler.postDelayed(this, 16);
                 }
             }
        });
	    // Returning false keeps the map's default marker handling, which moves the camera to the
	    // marker and opens its info window.
	    return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the info window only closes it.
		marker.hideInfoWindow();
	}

	/**
	 * Title changes requested through the base fragment are ignored here.
	 */
	@Override
	public void setTitle(String title) {

	}
}
