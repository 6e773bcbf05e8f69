/*
 * Searches a book web service by keyword, shows the results ten at a time in a list, and opens
 * BookApplyFragment for a chosen book. A search starts from the search button or the keyboard's
 * search or Enter key. search() checks the keyword, stores it, clears the list through
 * resetResults and starts a SearchTask. The task's doInBackground builds the request URL from
 * keyword and currentPage and parses it. Its onPostExecute appends the rows to books, records
 * totalCount and attaches the adapter on the first result. BookListAdapter.getView starts the next
 * page when the last row is drawn, and the loadable flag keeps only one task running at a time.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;

/**
 * 웹도서 검색
 */
public class BookSearchFragment extends BaseContentFragment {

    /**
     * Kept so that BookListAdapter.getView can inflate rows. It is set in onCreateView, so rows
     * can only be built after the view exists.
     */
    private LayoutInflater inflater = null;

    private LinearLayout progressLayout = null;
    private LinearLayout noDataLayout = null;

    // 도서 정보
    private ArrayList<LibBase> books = new ArrayList<LibBase>();
    /**
     * Null until the first task after a reset finishes. onPostExecute creates it and adds the
     * footer at that moment, and resetResults sets it back to null.
     */
    private ArrayAdapter<LibBase> adapter = null;

    private ListView listView = null;
    private TextView noDataText = null;
    // 검색결과 수
    private LinearLayout countLayout = null;
    private TextView countText = null;
    // 검색 영역
    private EditText searchEdit = null;

    // 검색 영역 배경 이미지
    private LinearLayout imageBgLayout = null;
    /**
     * Loading row shown under the list while more pages remain. It is added once, when the adapter
     * is created, and removed when every result is loaded, when a request fails, or on reset.
     */
    private View footerView = null;
    // 비치 안내 문구
    private TextView noticeText = null;

    /**
     * Match count reported by the server. getView keeps requesting pages while fewer books than
     * this are loaded.
     */
    private int totalCount = 0;
    /**
     * One-based page number, sent as currentCount. getView raises it before a page load, and
     * onPostExecute lowers it again when that page returns no payload.
     */
    private int currentPage = 1;

    /**
     * Only the first task after a reset shows the full-screen progress layout. Later pages rely on
     * the footer row instead.
     */
    private boolean firstLoad = true;
    /**
     * False from a task's onPreExecute until its onPostExecute. While it is false, search() and
     * the paging in getView do nothing.
     */
    private boolean loadable = true;
    /**
     * Last submitted query. setTitle reruns it, and it refills the search box when the view is
     * rebuilt on the same instance.
     */
    private String keyword = "";
    /**
     * Most recent task. resetResults cancels it before a new search begins.
     */
    private SearchTask searchTask = null;

    public BookSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_plus_fragment_book_web_search, container, false);
        ((MainActivity) getActivity()).hideMyLibButton(); // 내서재 버튼 숨김

        // The inflater comes from the system service, not from the parameter, and is stored for
        // the adapter's rows.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);
        noDataLayout = (LinearLayout) v.findViewById(R.id.layoutNoData);
        listView = (ListView) v.findViewById(R.id.listViewBook);

        noDataText = (TextView) v.findViewById(R.id.textNoData);
        countLayout = (LinearLayout) v.findViewById(R.id.layoutCount);
        countText = (TextView) v.findViewById(R.id.textCount);

        searchEdit = (EditText) v.findViewById(R.id.editSearch);
        imageBgLayout = (LinearLayout) v.findViewById(R.id.layoutImageBg);

        noticeText = v.findViewById(R.id.tv_furnish_notice);
        // The notice is an HTML string resource. The scrolling movement method lets long text
        // scroll inside its own TextView.
        noticeText.setText(Html.fromHtml(getString(R.string.notice_furnish_book)));
        noticeText.setMovementMethod(new ScrollingMovementMethod());

        v.findViewById(R.id.btnSearch).setOnClickListener(searchClickListener);
        v.findViewById(R.id.btnOption).setVisibility(View.GONE);
        v.findViewById(R.id.btnSearchIll).setVisibility(View.GONE);

        // Inflated with no parent because it is attached only later, through addFooterView.
        footerView = inflater.inflate(R.layout.listfooter, null);

        listView.setOnItemClickListener(itemClickListener);
        searchEdit.setText(keyword);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboards report IME_ACTION_SEARCH and may pass a null event, while a
                // hardware Enter key arrives as a key event. Either one starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) // 하드키패드
                ) {
                    search();
                    // Returning true consumes the action so the editor does nothing further with
                    // it.
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!(getActivity() instanceof LibPlusMainActivity)) {
            ((MainActivity) getActivity()).showMyLibButton(); // 내서재 버튼 보기
        }
        ((MainActivity) getActivity()).updateTitleBar();
    }

    @Override
    public void setTitle(String title) {

        if (title == null || title.trim().length() == 0) {
            //Do nothing
        } else {
            // 리스트 초기화
            resetResults();
            // 첫화면 배경이 숨겨져 있으면 검색 실행
            if (imageBgLayout != null && imageBgLayout.getVisibility() == View.GONE) {
                searchTask = new SearchTask();
                searchTask.execute();
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The footer row sits at position books.size(), so tapping it is ignored. For example,
            // with 10 books the footer is position 10, and 10 > 10 is false.
            if (books.size() > position) {

                // 인증여부 확인
                LibraryDb libDb = new LibraryDb(getActivity().getBaseContext());
                String cerYn = libDb.getCertifyYn();

                // Only a stored certify flag of "y", in either case, allows a request. A null or
                // any other value opens the login confirm dialog instead.
                if (cerYn == null || !cerYn.equalsIgnoreCase("y")) {
                    // 인증 필요 알림
                    AppUtil.showLoginConfirmDialog(getActivity());
                } else {
                    // If hiding the keyboard fails, the failure is ignored so the navigation still
                    // happens.
                    try {
                        // 키보드 가림 방지
                        ((InputMethodManager) BookSearchFragment.this.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    } catch (Exception e) {}

                    LibBase book = books.get(position);
                    // A request needs a non-blank ISBN, so a book without one only gets an alert.
                    if (book == null || book.getIsbn() == null || book.getIsbn().trim().length() == 0) {
                        AppUtil.showAlert(getActivity(), "알림", "ISBN을 찾을 수 없어 희망도서 신청을 할 수 없습니다.", "확인");
                    } else {
                        // 희망도서 신청
                        BookApplyFragment fragment = new BookApplyFragment(book.getIsbn(), book.getTitle(), book.getAuthor(), book.getPublisher(), book.getPublishDate(), book.getPrice());
                        FragmentNavigator.showFragment(getActivity(), fragment, "비치희망도서신청");
                    }
                }
            }
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnSearch) {
                search();
            }
        }
    };

    // 검색
    private void search() {
        // A tap while a task is running is dropped rather than queued.
        if (!loadable) {
            return;
        }

        // The notice is hidden even when the keyword then proves to be empty.
        noticeText.setVisibility(View.GONE);

        // 검색어 얻기
        String keyword = searchEdit.getText().toString().trim();
        // 검색어가 없을 경우 alert 출력
        if (keyword.length() == 0) {
            AppUtil.showAlert(getActivity(), "알림", "검색어를 입력하세요.", "확인");
            return;
        }

        // 첫화면 배경 이미지 숨김
        imageBgLayout.setVisibility(View.GONE);

        // 키보드 감추기
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        // The trimmed text becomes the query used by fetchSearchResult and by any later page loads,
        // until the next search replaces it.
        this.keyword = keyword;

        // 리스트 초기화
        resetResults();

        // An AsyncTask can run only once, so each search creates a new one.
        searchTask = new SearchTask();
        searchTask.execute();
    }

    /**
     * Returns to page 1 with an empty list. Nulling the adapter makes the next completed task
     * re-add the footer and attach a fresh adapter. A search still running is dropped.
     */
    private void resetResults() {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its results are
        // never appended to the new list.
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        currentPage = 1;
        firstLoad = true;
        books.clear();

        if (listView != null) {
            // The footer is removed here so the next adapter creation can add it exactly once.
            listView.removeFooterView(footerView);
        }

        if (adapter != null) {
            // The old adapter is told the list is empty before it is dropped, so the rows
            // disappear at once.
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    //API URL 구성 후 결과 파싱
    private RecordBean fetchSearchResult() {

        // A blank keyword leaves this null, and onPostExecute then shows the communication error.
        RecordBean bean = null;

        String keyword = this.keyword.trim();
        if (keyword != null && keyword.length() != 0) {

            // The same encoded keyword is sent both as the search keyword and as the ISBN
            // parameter.
            keyword = AppUtil.urlEncode(keyword);
            StringBuffer params = new StringBuffer();
            // The parameters are appended straight after the base URL string from resources.
            params.append(this.getResources().getString(R.string.url_changwon_web));

            // 서비스명
            params.append("serviceName=" + "MB_05_01_02_SERVICE");
            // 검색어
            params.append("&searchKeyword=" + keyword);
            // 도서ISBN
            params.append("&bookIsbn=" + keyword);
            // 현재위치
            params.append("&currentCount=" + currentPage);
            // Fixed page size of 10. It matches the threshold of 10 that getView checks before
            // loading more.
            params.append("&pageCount=10");

            // 디바이스 구분
            params.append("&deviceType=" + getResources().getString(R.string.device_type));

            // 파싱
            bean = ResponseParser.parseWebSearch(params.toString());
        }

        return bean;
    }

    // 도서정보 리스트
    private class BookListAdapter extends ArrayAdapter<LibBase> {

        /**
         * onPostExecute passes the fragment's own books list, so rows appended there appear after
         * notifyDataSetChanged.
         */
        private ArrayList<LibBase> books;
        private int layoutResId;

        public BookListAdapter(Context context, int rid, ArrayList<LibBase> books) {
            super(context, rid, books);

            this.books = books;
            this.layoutResId = rid;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only for new
            // rows.
            if (v == null) {
                v = inflater.inflate(layoutResId, parent, false);

                holder = new ViewHolder();

                holder.imageView = (ImageView) v.findViewById(R.id.imageBook);
                holder.titleText = (TextView) v.findViewById(R.id.textTitle);
                holder.authorText = (TextView) v.findViewById(R.id.textAuthor);
                holder.publisherText = (TextView) v.findViewById(R.id.textPublisher);
                holder.locationText = (TextView) v.findViewById(R.id.textLocation);
                holder.typeText = (TextView) v.findViewById(R.id.textType);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            if (books.size() > position) {
                LibBase bean = books.get(position);
                if (bean != null) {

                    // A null or empty image URL shows the no-book drawable instead of loading an
                    // image.
                    if (bean.getImageUrl() != null && bean.getImageUrl().length() != 0) {
                        ImageLoader.load(bean.getImageUrl(), holder.imageView);
                    } else {
                        holder.imageView.setImageResource(R.drawable.bg_no_book);
                    }

                    if (bean.getTitle() != null) {
                        holder.titleText.setText(bean.getTitle());
                    } else {
                        holder.titleText.setText("");
                    }

                    if (bean.getAuthor() != null) {
                        holder.authorText.setText(bean.getAuthor());
                    } else {
                        holder.authorText.setText("");
                    }

                    // Builds "publisher ; date", for example "A ; 2020". With no publisher the
                    // text becomes " ; 2020", and with no date it is just the publisher.
                    String pub = "";

                    if (bean.getPublisher() != null) {
                        pub = bean.getPublisher();
                    }

                    if (bean.getPublishDate() != null) {
                        pub = pub + " ; " + bean.getPublishDate();
                    }
                    holder.publisherText.setText(pub);


                    if (bean.getLocation() != null) {
                        holder.locationText.setText(bean.getLocation());
                    } else {
                        holder.locationText.setText("");
                    }
                    String type = bean.getWorkingStatus();
                    if (type != null) {
                        holder.typeText.setText(bean.getWorkingStatus());
                    } else {
                        holder.typeText.setText("");
                    }
                }
            }

            // 마지막 항목 표시 시 다음 페이지 로드
            int totalSize = books.size();
            // Loading continues only once 10 or more rows exist and the server reports more. With
            // totalCount 25, showing row 9 fetches page 2 and showing row 19 fetches page 3. At 25
            // rows, 25 > 25 is false, so paging stops.
            if (10 <= totalSize && totalCount > totalSize) {
                // Rebinding the last row while a page is still loading does not request it twice.
                if (position == totalSize - 1 && loadable) {

                    // The page is raised before the task starts because fetchSearchResult reads
                    // currentPage.
                    currentPage = currentPage + 1;
                    searchTask = new SearchTask();
                    searchTask.execute();

                }
            }

            return v;
        }

        public class ViewHolder {
            public ImageView imageView;
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView locationText;
            public TextView typeText;
        }
    }

    // 도서 검색 Task
    private class SearchTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set on the main thread before the background work, so a second search or page
            // trigger is blocked at once.
            loadable = false;

            if (firstLoad) {
                firstLoad = false;
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected RecordBean doInBackground(String... params) {

            RecordBean bean = null;
            // The fragment must still be attached, because fetchSearchResult reads resources.
            if (!isCancelled() && isAdded()) {
                bean = fetchSearchResult();
            }

            return bean;
        }

        @Override
        protected void onProgressUpdate(Integer... p) {
        }

        @Override
        protected void onPostExecute(RecordBean bean) {

            // These two lines run before the attached check, so the spinner hides and searching is
            // allowed again even when the result is discarded.
            progressLayout.setVisibility(View.GONE);
            loadable = true;

            if (!isCancelled() && isAdded()) {


                // ArrayList<LibBase>
                if (bean != null && bean.getPayload() != null) {
                    // The payload is used as a list of LibBase, and its rows are appended after
                    // those already loaded.
                    ArrayList<LibBase> books = (ArrayList<LibBase>) bean.getPayload();

                    for (int i = 0; i < books.size(); i++) {
                        BookSearchFragment.this.books.add(books.get(i));
                    }

                    if (bean.getTotalCount() != null) {
                        // The total count is the number of matches as a decimal string. It drives
                        // both the count label and the paging limit.
                        totalCount = Integer.parseInt(bean.getTotalCount());
                        countText.setText("총 " + totalCount + " 권");
                        countLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Example: page 3 comes back without a payload, so currentPage returns to 2
                    // and the next trigger asks for page 3 again.
                    countLayout.setVisibility(View.GONE);
                    // 실패한 페이지는 다음에 다시 요청한다.
                    if (currentPage > 1) {
                        currentPage = currentPage - 1;
                    }
                }

                // The footer is added before setAdapter, because older ListView versions accept
                // footers only before an adapter is set.
                if (adapter == null) {

                    listView.addFooterView(footerView);

                    adapter = new BookListAdapter(getActivity(), R.layout.lib_list_book_cell, books);
                    listView.setAdapter(adapter);
                }

                // 목록이 더 이상 없으면 footer view 제거
                if (totalCount <= books.size()) {
                    listView.removeFooterView(footerView);
                }

                // A missing or unsuccessful response shows the communication error, whatever rows
                // are already listed.
                if (bean == null || !bean.isSuccess()) {

                    try {
                        listView.removeFooterView(footerView);
                    } catch (Exception e) {
                    }

                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(getResources().getString(R.string.msg_can_not_communication));

                } else if (bean.getResultCode() != null && bean.getResultCode().equals("Y")) { // 성공

                    // A successful search with no rows shows the server message, or the default
                    // no-data text. It also offers to open BookRequestFragment.
                    if (books.size() == 0) {

                        String message = null;
                        if (bean.getResultMessage() == null || bean.getResultMessage().length() == 0) {
                            message = getResources().getString(R.string.msg_no_data);
                        } else {
                            message = bean.getResultMessage();
                        }

                        countLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(message);

                        AppUtil.showConfirmDialog(getActivity(), "알림", "검색 결과가 없습니다.\n직접신청 페이지로 이동하시겠습니까?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookRequestFragment fragment = new BookRequestFragment();
                                FragmentNavigator.showFragment(getActivity(), fragment, "비치희망도서신청");
                            }
                        });
                    } else {
                        countLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }

                    // Shows the rows just appended to the list the adapter shares with the
                    // fragment.
                    adapter.notifyDataSetChanged();

                } else {

                    // 오류처리
                    String message = null;
                    // A failure code shows the server's result message, or a generic error text
                    // when that message is empty.
                    if (bean.getResultMessage() == null || bean.getResultMessage().length() == 0) {
                        message = "오류입니다.";
                    } else {
                        message = bean.getResultMessage();
                    }

                    countLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(message);
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }
}
