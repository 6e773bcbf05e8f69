/*
 * Shows the details of one library chosen from a list that is read from a local database, in one
 * of three list modes held in searchMode. A button click or the saved library code starts
 * LibraryListTask, which refills the shared libraries list. Its onPostExecute then builds name
 * tabs, either after LocationLoadTask sorts the list by distance or straight away, or it builds an
 * all-libraries grid. Tapping a name runs LibraryDetailTask, whose parsed LibRecord goes to
 * showLibrary to fill the text views, the seat web view and the map marker. Each task clears
 * touchEnabled in onPreExecute and sets it again in onPostExecute, which blocks clicks while work
 * is running. pendingLibrary holds a record when details arrive before the map is ready.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.common.AppUtil;
import app.common.LocationFinder;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.common.web.link.LinkHandler;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * @description 도서관 정보 화면
 */
public class LibraryInfoFragment extends BaseContentFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Shared between the tasks and the fill methods: LibraryListTask clears and refills it on a
     * worker thread, LocationLoadTask sorts it in place, and fillLibNameTabs and fillAllLibraries
     * read it on the UI thread.
     */
    private ArrayList<LibRecord> libraries = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * Created inside LocationLoadTask and stopped there; onDestroyView stops it again in case the
     * view is torn down while the task is still polling.
     */
    private LocationFinder locationHelper = null;
    /**
     * Written by locationListener as fixes arrive and polled by LocationLoadTask to decide when to
     * stop waiting and whether a distance sort is possible.
     */
    protected Location lastLocation = null;
    private LibraryDb libraryDao = null;


    private ScrollView scrollView = null;
    private LinearLayout allLibsLayout = null;
    private LinearLayout libNamesLayout = null;
    private LinearLayout contentLayout = null;
    private Button nearButton = null;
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
     * Click gate: each click branch returns early while it is false, and the tasks switch it off
     * in onPreExecute and back on in onPostExecute.
     */
    private boolean touchEnabled = true;


    private SupportMapFragment mapFragment = null;

    /**
     * Mode selector read by LibraryListTask and the click handler: "0" loads database list type 0
     * and shows tabs, "1" loads list type 2 and sorts it by location into tabs, "2" loads list
     * type 2 into the full grid.
     */
    private String searchMode = "0";

    private GoogleMap googleMap = null;
    /**
     * Record whose marker is drawn in onMapReady when details were shown before the map existed.
     */
    private LibRecord pendingLibrary = null;


    /**
     * Connected in onCreateView and disconnected in onDestroyView; its connection callbacks in
     * this class do nothing.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    /**
     * Dispatches by view id; the default branch handles the library-name TextViews built by
     * fillLibNameTabs and fillAllLibraries, whose tag holds a library code.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnNearLib:   // 현제 위치 도서관

                    if (!touchEnabled) {
                        return;
                    }

                    // A second tap on the already selected nearby button is ignored, so the list
                    // is not reloaded.
                    if (nearButton.isSelected()) {
                        return;
                    }

                    // Location consent is kept as a preference: null (never asked) or "N" shows
                    // the consent dialog instead, so after a refusal the dialog appears again on
                    // every tap.
                    String value = AppUtil.getPreference(getActivity().getBaseContext(), getResources().getString(R.string.changwon_location_use));
                    if (value == null || value.trim().equalsIgnoreCase("N")) {
                        showLocationDialog();
                        return;
                    }

                    showNearLibraries();
                    break;

                case R.id.btnDriectInput:     // 직접 입력
                    if (!touchEnabled) {
                        return;
                    }

                    // Set here as well as in LibraryListTask.onPreExecute, so a second tap cannot
                    // slip in before the task starts.
                    touchEnabled = false;
                    nearButton.setSelected(false);
                    directInputButton.setSelected(true);

                    nearButton.setTextColor(Color.parseColor("#a2a2a2"));
                    directInputButton.setTextColor(Color.parseColor("#000000"));

                    // Shows the grid and empties the tabs; fillAllLibraries keeps an already built
                    // grid, so only the first visit creates the cells.
                    scrollView.smoothScrollTo(0, 0);
                    allLibsLayout.setVisibility(View.VISIBLE);
                    libNamesLayout.removeAllViews();
                    libNamesLayout.setVisibility(View.GONE);
                    searchMode = "2";

                    new LibraryListTask().execute();

                    break;
                case R.id.layoutHomepage:
                    if (!touchEnabled) {
                        return;
                    }

                    // The tag is the raw homepage string set by showLibrary, or null when the
                    // record has no homepage.
                    if (v.getTag() == null) return;

                    String url = (String) v.getTag();
                    if (url == null || url.trim().length() == 0) return;

                    LinkHandler linkHandler = new LinkHandler(getActivity());
                    linkHandler.openWebView(url);

                    break;
                case R.id.layoutAddress:
                    if (!touchEnabled) {
                        return;
                    }

                    // The address row only takes the click here; no action follows.
                    break;
                case R.id.layoutPhone:
                    if (!touchEnabled) {
                        return;
                    }

                    // The tag is the raw phone string set by showLibrary, or null when the record
                    // has none.
                    if (v.getTag() == null) return;

                    String number = (String) v.getTag();
                    if (number == null || number.trim().length() == 0) return;

                    LinkHandler linkHandler2 = new LinkHandler(getActivity());
                    linkHandler2.dial(number);

                    break;

                default:
                    // Empty grid cells have a null tag and no listener, so only cells that hold a
                    // library get here.
                    if (v.getTag() == null || !touchEnabled) {
                        return;
                    }

                    String libCode = (String) v.getTag();

                    // 도서관명이 없으면 보여주지 않는다.
                    if (libCode == null || libCode.trim().length() == 0) {
                        return;
                    }

                    // In grid mode the grid is hidden after a choice so the details below it come
                    // into view; the built cells stay in place for the next direct-input tap.
                    if (searchMode.equals("2")) {
                        allLibsLayout.setVisibility(View.GONE);
                    }

                    // In tab modes all three tabs are reset to black first, and then the tapped
                    // one is coloured green.
                    if (!searchMode.equals("2")) {
                        clearTabHighlight();
                        ((TextView) v).setTextColor(Color.parseColor("#6dbf31"));
                    }

                    LibraryDetailTask task = new LibraryDetailTask();
                    task.execute(libCode);
            }
        }
    };


    /**
     * Replaces the field's "0" with "1", so an empty saved library code in onCreateView sends
     * LibraryListTask down the location-based path.
     */
    public LibraryInfoFragment() {
        searchMode = "1";
    }


    /**
     * Null fields are shown as empty text, and for homepage and phone the row tag is cleared, so
     * the click handler ignores taps on those rows.
     */
    private void showLibrary(LibRecord record) {
        if (record == null) {
            return;
        }


        // Before onMapReady the map field is null, so the record is stored and the marker is drawn
        // once the map arrives.
        if (googleMap != null) {
            showLibraryMarker(record);
        } else {
            pendingLibrary = record;
        }

        if (record.getLibName() != null) {
            libNameText.setText(record.getLibName());
        } else {
            libNameText.setText("");
        }

        // Html.fromHtml renders markup for display, while the row tag keeps the raw string that is
        // handed to LinkHandler on tap.
        if (record.getHomepage() != null) {
            homepageText.setText(Html.fromHtml(record.getHomepage()));
            homepageLayout.setTag(record.getHomepage());
        } else {
            homepageText.setText("");
            homepageLayout.setTag(null);
        }

        if (record.getAddress() != null) {
            addressText.setText(Html.fromHtml(record.getAddress()));
        } else {
            addressText.setText("");
        }

        if (record.getPhone() != null) {
            phoneText.setText(Html.fromHtml(record.getPhone()));
            phoneLayout.setTag(record.getPhone());
        } else {
            phoneText.setText("");
            phoneLayout.setTag(null);
        }

        if (record.getSeatInfo() != null) {
            // On API level 14 and below, the data is URL-encoded before loading. URLEncoder turns
            // spaces into '+', so these are turned back into spaces to keep the text readable.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    seatInfoWebView.loadData(URLEncoder.encode(record.getSeatInfo(), "UTF-8").replaceAll("\\+", " "), "text/html", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                seatInfoWebView.loadData(record.getSeatInfo(), "text/html; charset=UTF-8", null);
            }
        } else {
            // Loading empty data clears the seat info left over from the previously shown library.
            seatInfoWebView.loadData("", "text/html", "UTF-8");
        }

        if (record.getHoliday() != null) {
            holidayText.setText(Html.fromHtml(record.getHoliday()));
        } else {
            holidayText.setText("");
        }

        if (record.getDetailHoliday() != null) {
            detailHolidayText.setText(Html.fromHtml(record.getDetailHoliday()));
        } else {
            detailHolidayText.setText("");
        }

        if (record.getUseTime() != null) {
            useTimeText.setText(Html.fromHtml(record.getUseTime()));
        } else {
            useTimeText.setText("");
        }


    }

    /**
     * Clears every marker first, so at most one library is marked; if coordinates, address or name
     * is missing, the map is left empty.
     */
    private void showLibraryMarker(LibRecord record) {

        if (googleMap == null) return;

        googleMap.clear();

        if (record.getLatitude() != null && record.getLongitude() != null && record.getAddress() != null && record.getLibName() != null) {
            try {
                MarkerOptions mark = new MarkerOptions();
                // Both coordinates are strings; for example "35.2" parses, but a non-numeric value
                // throws before any marker is added, which leads to the catch branch.
                mark.position(new LatLng(Double.parseDouble(record.getLatitude()), Double.parseDouble(record.getLongitude())));
                mark.title(record.getLibName());
                mark.snippet(record.getAddress());
                mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.now_position));
                googleMap.addMarker(mark);
                // Zoom 16 centers the camera closely on the library; the catch branch below adds
                // its 0,0 marker without moving the camera.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(record.getLatitude()), Double.parseDouble(record.getLongitude())), 16);
                googleMap.moveCamera(cameraUpdate);
            } catch (NumberFormatException e) {
                e.printStackTrace();

                // 위치 정보가 없는 경우는 0, 0의 위치로 설정한다.
                MarkerOptions mark = new MarkerOptions();
                mark.position(new LatLng(0, 0));
                mark.title(record.getLibName());
                mark.snippet(record.getAddress());
                mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.now_position));
                googleMap.addMarker(mark);
            }
        }
    }


    /**
     * 현 위치 도서관 목록을 선택한 경우 호출
     */
    private void showNearLibraries() {
        // Clicks stay blocked from here until LibraryListTask, and then LocationLoadTask, finish.
        touchEnabled = false;
        nearButton.setSelected(true);
        directInputButton.setSelected(false);

        nearButton.setTextColor(Color.parseColor("#000000"));
        directInputButton.setTextColor(Color.parseColor("#a2a2a2"));

        scrollView.smoothScrollTo(0, 0);


        // Only the visibility of the grid changes, so its built cells survive for a later
        // direct-input tap.
        libNamesLayout.setVisibility(View.VISIBLE);
        allLibsLayout.setVisibility(View.GONE);

        searchMode = "1";
        new LibraryListTask().execute();
    }


    /**
     * 특정 선택된 도서관의 TextView의 글자색을 선택되 글자색으로 변경하기 위하여 텍스트 색을 모두 검정색으로 변경한다.
     */
    private void clearTabHighlight() {
        // Nothing to reset before the first fillLibNameTabs call.
        if (libNamesLayout.getChildCount() <= 0) {
            return;
        }

        // The cell layout's first child is the row; the name views sit at child indexes 0, 2 and
        // 4, so a row with fewer than five children is skipped.
        LinearLayout layout = (LinearLayout) libNamesLayout.getChildAt(0);
        LinearLayout row = (LinearLayout) layout.getChildAt(0);

        if (row.getChildCount() < 5) {
            return;
        }

        // i * 2 walks indexes 0, 2 and 4, skipping the odd-indexed children between the names.
        for (int i = 0; i < 3; i++) {
            TextView tv = (TextView) row.getChildAt((i * 2));
            if (tv == null) {
                continue;
            }
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * 도서관 명 Tab에 최대 3개의 도서관 이름을 설정하고 첫 번째 도서관의 상세 정보를 요청한다.
     */
    private void fillLibNameTabs() {

        // Tabs are rebuilt from scratch on each call, so the old names and listeners are dropped.
        libNamesLayout.removeAllViews();

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.lib_plus_fragment_info_cell, null);
        LinearLayout row = (LinearLayout) layout.getChildAt(0);

        // Fills at most three cells: with five libraries, entries 0, 1 and 2 go to children 0, 2
        // and 4, and the break at i == 2 stops the loop. With fewer libraries, the remaining cells
        // keep no tag and no listener.
        for (int i = 0; i < libraries.size(); i++) {
            TextView tv = (TextView) row.getChildAt((i * 2));
            tv.setText(libraries.get(i).getLibName());
            tv.setTag(libraries.get(i).getLibCode());
            tv.setOnClickListener(buttonClickListener);
            // The first tab starts green because its details are requested at the end of this
            // method.
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#6dbf31"));
            }

            if (i == 2) {
                break;
            }
        }

        libNamesLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.activty_title_tab_height)));

        // In nearby mode the list was sorted beforehand, so this requests the nearest library.
        if (libraries.size() > 0) {
            LibraryDetailTask task = new LibraryDetailTask();
            task.execute(libraries.get(0).getLibCode());
        }
    }

    /**
     * 전체 도서관 목록을 한 줄에 3개씩 구성한다. 전체도서관을 선택할 경우 호출
     */
    private void fillAllLibraries() {

        // 이미 초기화 되었으면 다시 초기화 하지 않는다.
        if (allLibsLayout.getChildCount() != 0) {
            return;
        }

        // Three libraries per row, rounded up: 7 libraries give ceil(7 / 3.0) = 3 rows, and the
        // last row holds only index 6.
        int numberOfRow = (int) Math.ceil(libraries.size() / 3.0);

        for (int i = 0; i < numberOfRow; i++) {

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.lib_plus_fragment_info_cell, null);
            LinearLayout row = (LinearLayout) layout.getChildAt(0);


            for (int j = 0; j < 3; j++) {
                // Row-major index: row 2, column 0 is library 6, and columns 1 and 2 of that row
                // fall past a size of 7.
                int index = (i * 3) + j;

                TextView textView = (TextView) row.getChildAt((j * 2));

                if (libraries.size() > index) {

                    textView.setText(libraries.get(index).getLibName());
                    textView.setTag(libraries.get(index).getLibCode());
                    textView.setOnClickListener(buttonClickListener);

                } else {
                    // Trailing cells are blanked and lose their tag and listener, so taps on them
                    // are ignored by the click handler.
                    textView.setText("");
                    textView.setTag(null);
                    textView.setOnClickListener(null);
                }
            }

            allLibsLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.activty_title_tab_height)));
        }

    }


    /**
     * 위치 정보 서비스를 신청하는 Dialog를 보여줌
     */
    private void showLocationDialog() {

        // BadTokenException is caught so a dialog requested while the window is gone is dropped
        // instead of crashing.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("알림");
            builder.setMessage(getResources().getString(R.string.msg_use_location));
            // Approval stores "Y" and enters nearby mode right away; later taps then skip the
            // dialog.
            builder.setPositiveButton("승인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    AppUtil.setPreference(getActivity().getBaseContext(), getResources().getString(R.string.changwon_location_use), "Y");

                    showNearLibraries();
                }
            });

            // Refusal stores "N" and leaves the current mode unchanged.
            builder.setNegativeButton("허용안함", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    AppUtil.setPreference(getActivity().getBaseContext(), getResources().getString(R.string.changwon_location_use), "N");
                }
            });

            // Not cancelable, so back or an outside tap cannot close it without a choice.
            builder.setCancelable(false);
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }


    /**
     * The base class title hook is overridden to do nothing for this screen.
     */
    @Override
    public void setTitle(String title) {

    }


    /**
     * The host activity must be a MainActivity or a subclass of it; the casts here and in
     * onDestroyView throw otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lib_plus_fragment_info, container, false);
        ((MainActivity) getActivity()).hideMyLibButton();

        // Kept for inflating the tab and grid cells later, outside this method's inflater
        // parameter.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        libraryDao = new LibraryDb(getActivity().getBaseContext());

        noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);
        progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
        noDataText = (TextView) view.findViewById(R.id.textNoData);

        scrollView = (ScrollView) view.findViewById(R.id.scrollInfo);
        nearButton = (Button) view.findViewById(R.id.btnNearLib);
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


        homepageLayout.setOnClickListener(buttonClickListener);
        addressLayout.setOnClickListener(buttonClickListener);
        phoneLayout.setOnClickListener(buttonClickListener);

        nearButton.setOnClickListener(buttonClickListener);
        directInputButton.setOnClickListener(buttonClickListener);


        // Matches the constructor's mode "1" so the nearby button starts highlighted.
        nearButton.setSelected(true);


        // The map fragment must exist in the layout as a child; getMapAsync calls onMapReady later
        // on the UI thread.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        locationRequest = LocationRequest.create();
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000L);

        // The client is built with this fragment as both connection and failure listener and is
        // connected immediately.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();
        apiClient.connect();


        seatInfoWebView.getSettings().setDefaultTextEncodingName("UTF-8");


        // The saved code picks the first screen: empty runs the list task in the current mode,
        // "전체" reuses the direct-input click path, and any other value loads that library's
        // details directly.
        String libCode = AppUtil.getLibCode(getActivity().getBaseContext());

        // 저장된 도서관이 없다면 기본 정보를 보여줌
        if (libCode == null || libCode.trim().length() == 0) {
            new LibraryListTask().execute();
        } else if (libCode.equals("전체")) {
            // The launcher stores "전체" (all libraries) on first run: the all-libraries grid is shown.
            directInputButton.performClick();
        } else {
            // Only the button look and tab visibility change for a saved library; searchMode keeps
            // its value.
            nearButton.setSelected(false);
            directInputButton.setSelected(true);

            nearButton.setTextColor(Color.parseColor("#a2a2a2"));
            directInputButton.setTextColor(Color.parseColor("#000000"));

            libNamesLayout.setVisibility(View.GONE);

            LibraryDetailTask task = new LibraryDetailTask();
            task.execute(libCode);
        }

        return view;
    }

    /**
     * These callbacks are empty: locations reach this screen only through locationListener.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onConnected(Bundle bundle) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * The listeners and adapter are installed first; the pending marker is drawn only after the
     * permission check, so without a location permission pendingLibrary stays undrawn until
     * showLibrary runs again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (this.googleMap == null) return;

        this.googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);

        // Returns when neither fine nor coarse location is granted, because setMyLocationEnabled
        // needs one of them.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(true);
        if (pendingLibrary != null) {
            showLibraryMarker(pendingLibrary);
        }
    }

    /**
     * Bounces the tapped marker: it starts 100 screen pixels above its place, converted back to a
     * LatLng, and falls back along a BounceInterpolator curve over 1500 ms.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final LatLng markerLatLng = marker.getPosition();


        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Normalised time, for example 750 ms elapsed gives an input of 0.5 before the
                // bounce curve is applied.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Linear blend between the two positions: t = 0 puts the marker at the raised
                // start, and t = 1 puts it back at its own position.
                double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Frames repeat about every 16 ms until the curve reaches its end value.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });

        // Returning false keeps the map's default marker handling, so the info window still opens
        // and the camera still moves.
        return false;
    }


    @Override
    public void onInfoWindowClick(final Marker marker) {
        // Tapping the info window only closes it.
        marker.hideInfoWindow();
    }


    @Override
    public void onResume() {
        super.onResume();
        libNameText.requestFocus();
    }


    /**
     * Tears down in a set order: the API client is disconnected, then the location finder is
     * stopped with any exception ignored, then the host's title bar and my-library button are
     * restored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (apiClient != null) {
            apiClient.disconnect();
        }

        try {
            if (locationHelper != null) {
                locationHelper.stop();
            }

        } catch (Exception e) {

        }

        // The my-library button hidden in onCreateView is shown again except under
        // LibPlusMainActivity.
        if (!(getActivity() instanceof LibPlusMainActivity)) {
            ((MainActivity) getActivity()).showMyLibButton();
        }

        ((MainActivity) getActivity()).updateTitleBar();
    }


    /**
     * @description 얼마 동안 위치 정보를 자동으로 얻어오기 위해서 기다리면서 로딩 화면을 보여주고, 동작이 완료되었을 때 로딩 화면을 사라지게 하는 역활
     */
    private class LocationLoadTask extends AsyncTask<Context, Void, Void> {
        /**
         * Starts LocationFinder and polls lastLocation once a second until a fix arrives or 5
         * seconds pass. Without a fix, checks run near 0, 1, 2, 3 and 4 seconds, and the loop ends
         * on the next check at 5000 ms or more.
         */
        @Override
        protected Void doInBackground(Context... params) {

            locationHelper = new LocationFinder();
            locationHelper.start(getActivity().getBaseContext(), locationListener);

            Long start = Calendar.getInstance().getTimeInMillis();

            while (true) {

                long diff = (Calendar.getInstance().getTimeInMillis() - start);

                if (diff >= (1000 * 5)) {
                    break;
                }

                try {
                    if (lastLocation == null) {
                        Thread.sleep(1000);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();

                    continue;
                }
            }


            // Stopped on both exits from the loop, with or without a fix.
            locationHelper.stop();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Progress and touch are restored before the cancel check, so a cancelled or detached
            // run does not leave the screen blocked.
            progressLayout.setVisibility(View.GONE);
            touchEnabled = true;

            if (isCancelled() || !isAdded()) {
                return;
            }

            // With a fix the shared list is sorted by distance, so the tabs show the nearest three
            // and the nearest one's details load.
            if (lastLocation != null) {
                AppUtil.sortByDistance(libraries, lastLocation);
                fillLibNameTabs();
            } else {
                // Without a fix only the message panel is shown, and no tabs are built.
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText("현재 위치를 찾을 수 없습니다.");
            }

        }


        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            touchEnabled = false;
        }
    }

    /**
     * @description 위치 정보가 변경될 경우 호출
     */
    public LocationFinder.LocationListener locationListener = new LocationFinder.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A copy is stored, so later changes to the object passed by LocationFinder do not
            // affect lastLocation.
            lastLocation = new Location(location);
        }
    };


    /**
     * @description 도서관 목록을 DB에서 비동기로 가져온다.
     */
    private class LibraryListTask extends AsyncTask<String, Integer, RecordBean> {
        /**
         * Runs on a worker thread and always returns null; onPostExecute reads the refilled shared
         * list instead of the result.
         */
        @Override
        protected RecordBean doInBackground(String... params) {

            if (isCancelled() || !isAdded()) {
                return null;
            }

            // Cleared before loading, so a mode switch never mixes old and new entries.
            libraries.clear();

            ArrayList<LibRecord> records;
            if (searchMode != null && searchMode.equals("0")) {                 // 자주가는 도서관
                records = libraryDao.getLibraryList(0);
            } else {                                                            // 전체도서관, 내 주변 도서관인 경우 전체 도서관의 정보를 응답받는다.
                records = libraryDao.getLibraryList(2);
            }

            for (int i = 0; i < records.size(); i++) {
                libraries.add(records.get(i));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(RecordBean result) {

            // Progress and touch are restored before the cancel check so a detached fragment does
            // not leave clicks blocked.
            progressLayout.setVisibility(View.GONE);
            touchEnabled = true;

            if (isCancelled() || !isAdded()) {
                return;
            }


            // An empty list hides the details and clears the tabs; the message depends on whether
            // the favourites list (mode "0") was loaded.
            if (libraries.size() == 0) {

                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

                if (searchMode.equals("0")) {
                    noDataText.setText("자주가는 도서관이 없습니다. 가까운도서관 또는 전체도서관을 이용하세요.");
                } else {
                    noDataText.setText("도서관을 찾을 수 없습니다.");
                }

                libNamesLayout.removeAllViews();


            } else {
                contentLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                noDataText.setText("");


                // Only mode "1" waits for a location before building tabs; mode "0" keeps database
                // order; any other mode builds the grid.
                if (searchMode != null && searchMode.equals("1")) {         // 내 위치 주변 도서관 정보를 보여줌
                    LocationLoadTask task = new LocationLoadTask();
                    task.execute();
                } else if (searchMode != null && searchMode.equals("0")) {  // 자주가는 도서관 목록을 보여줌
                    fillLibNameTabs();
                } else {                                                    // 전체도서관 정보를 보여줌
                    fillAllLibraries();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            touchEnabled = false;
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description 도서관의 상세 정보를 비동기 통신으로 가져온다.
     */
    private class LibraryDetailTask extends AsyncTask<String, Integer, RecordBean> {
        /**
         * The request URL is the base URL resource followed by the service name, the library code
         * and the device type; libCode is appended as given. The result is whatever
         * ResponseParser.parseLibraryInfo returns for that URL.
         */
        @Override
        protected RecordBean doInBackground(String... values) {

            if (isCancelled() || !isAdded()) {
                return null;
            }

            // With no code the task yields null, and onPostExecute shows the communication error
            // text.
            if (values.length == 0) {
                return null;
            }

            String libCode = values[0];

            StringBuffer requestUrl = new StringBuffer();
            requestUrl.append(getActivity().getResources().getString(R.string.url_changwon_web));
            requestUrl.append("serviceName=MB_01_01_02_SERVICE");
            requestUrl.append("&libCode=" + libCode);
            requestUrl.append("&deviceType=" + getResources().getString(R.string.device_type));


            return ResponseParser.parseLibraryInfo(requestUrl.toString());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Three outcomes: a null or unsuccessful bean shows the communication error, a result code
         * other than "Y" shows the server message, and a payload is shown through showLibrary.
         */
        @Override
        protected void onPostExecute(RecordBean result) {

            touchEnabled = true;
            progressLayout.setVisibility(View.GONE);


            if (isCancelled() || !isAdded()) {
                return;
            }


            if (result == null || !result.isSuccess()) {
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));

                return;
            }


            // Only the result code "Y" counts as success. Otherwise the server result message is shown if it is
            // not empty, and a generic error text is shown if it is.
            if (result.getResultCode() == null || !result.getResultCode().equals("Y")) {

                String msg = "오류입니다.";
                if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
                    msg = result.getResultMessage();
                }

                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

                noDataText.setText(msg);
                return;
            }

            // With code "Y" but no payload, the panels keep their earlier state and only progress
            // and touch are reset.
            if (result.getPayload() != null) {
                contentLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);

                // The payload must be a LibRecord for this service, otherwise the cast throws.
                LibRecord record = (LibRecord) result.getPayload();
                showLibrary(record);
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressLayout.setVisibility(View.VISIBLE);
            touchEnabled = false;

        }
    }

    /**
     * @description 상세 정보 표현을 위한 MapView 안에 마커를 설정해주기 위한 어답터
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once and refilled for every marker, so each info window reuses the same view.
         */
        private final View infoView;

        MarkerInfoAdapter() {
            infoView = getActivity().getLayoutInflater().inflate(R.layout.lib_map_lib_info_contents, null);
        }

        /**
         * Returning null makes the map keep its default window frame and ask getInfoContents for
         * the inner content.
         */
        @Override
        public View getInfoWindow(final Marker marker) {
            return null;
        }


        @Override
        public View getInfoContents(final Marker marker) {
            fillInfoView(marker, infoView);
            return infoView;
        }


        /**
         * Sets the badge icon and copies the marker's title and snippet into the view; a null
         * title or snippet becomes empty text, so no text from a previous marker remains.
         */
        private void fillInfoView(final Marker marker, final View view) {

            ImageView icon = (ImageView) view.findViewById(R.id.badge);
            icon.setImageResource(R.drawable.icon_adress);


            String title = marker.getTitle();
            TextView titleView = (TextView) view.findViewById(R.id.title);
            if (title != null) {
                SpannableString titleText = new SpannableString(title);
                // The span covers the whole title, from 0 to its length, and colours it magenta;
                // the snippet below gets the same treatment in black.
                titleText.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, titleText.length(), 0);
                titleView.setText(titleText);
            } else {
                titleView.setText("");
            }


            String snippet = marker.getSnippet();
            TextView snippetView = (TextView) view.findViewById(R.id.snippet);
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippetText.length(), 0);
                snippetView.setText(snippetText);
            } else {
                snippetView.setText("");
            }
        }
    }


}
