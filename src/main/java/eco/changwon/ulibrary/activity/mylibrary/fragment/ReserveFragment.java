/*
 * Shows a paged list of the user's library reservations, fetched ten items per request from a web
 * service and drawn in a ListView. onCreateView starts LoadListTask, which appends each page to
 * the shared books list; the first result creates one of two ArrayAdapters over that same list,
 * and serviceType picks which one. Each adapter's getView asks for the next page when the last row
 * is drawn and the server total says more remain. The requestEnabled flag blocks a new request
 * while a load or cancel is running. A cancel button passes a login check and a confirm dialog,
 * then runs CancelTask, which on success clears the list and reloads it from page 1.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryLoanInfo;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

/**
 * 예약중인 도서 목록
 */
public class ReserveFragment extends BaseContentFragment {

    /**
     * Made visible only on the first load of a list, as firstLoad decides; every load result hides
     * it again.
     */
    private LinearLayout progressLayout = null;

    /**
     * Backing list shared with whichever adapter is created, since both adapters receive this same
     * instance. Appending here and then calling notifyDataSetChanged is how new pages reach the
     * screen, and resetList empties it.
     */
    private ArrayList<LibraryLoanInfo> books = new ArrayList<LibraryLoanInfo>();
    /**
     * Null means no adapter is attached yet. The next LoadListTask result then creates one and
     * adds the footer, and resetList sets it back to null so a reload builds a fresh one.
     */
    private ArrayAdapter<LibraryLoanInfo> adapter = null;
    private ListView listView = null;

    private TextView noDataText = null;
    private LinearLayout noDataLayout = null;

    private TextView countText = null;

    /**
     * Footer shown under the rows while more pages remain. It is removed once totalCount no longer
     * exceeds books.size(), when a load fails, or on reset.
     */
    private View footerView = null;

    /**
     * Total number of items reported by the server. The adapters compare it with books.size() to
     * decide whether another page exists.
     */
    private int totalCount = 0;
    /**
     * One-based page counter sent as currentCount. getView raises it before a next-page load, and
     * a failed load beyond page 1 lowers it again.
     */
    private int page = 1;

    private boolean firstLoad = true;

    /**
     * Set to false by onPreExecute of either task and back to true in onPostExecute or
     * onCancelled. While it is false, cancel taps and next-page requests are ignored.
     */
    private boolean requestEnabled = true;

    /**
     * "1" selects the second service name and CancelCellAdapter; any other value selects the
     * default service and ReserveCellAdapter.
     */
    private String serviceType = null;

    /**
     * Defaults to "0", but onCreateView overwrites the value whenever arguments are present.
     */
    public ReserveFragment() {
        serviceType = "0";
    }

    /**
     * The value is also put into the arguments Bundle. That Bundle survives when the system
     * re-creates the fragment through the no-argument constructor, and onCreateView reads
     * serviceType back from it.
     */
    public ReserveFragment(String serviceType){
        this.serviceType = serviceType;
        Bundle args = new Bundle();
        args.putString("serviceType", serviceType);
        setArguments(args);
    }

    //예약 취소 클릭
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reacts only to the cancel button, and not while another request runs. The
            // certification flag from LibraryDb must equal "y" in any case; a null or other value
            // shows the login confirmation dialog instead.
            if (view.getId() == R.id.btnCancel) {
                if (!requestEnabled) return;
                LibraryDb libraryDb = new LibraryDb(getActivity().getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();
                if(certifyYn == null || !certifyYn.equalsIgnoreCase("y")){
                    AppUtil.showLoginConfirmDialog(getActivity());
                    return;
                }
                // The tag is the row's LibraryLoanInfo. ReserveCellAdapter sets it only on rows
                // whose cancelYn is "y".
                if (view.getTag() != null) {
                    final LibraryLoanInfo item = (LibraryLoanInfo) view.getTag();
                    if (item != null) {
                        // Rows without a cancel URL cannot be cancelled, so the tap does nothing.
                        if (item.getCancelUrl() == null || item.getCancelUrl().trim().length() == 0) return; //취소불가
                        showCancelConfirm(item);
                    }
                }
            }
        }
    };

    /**
     * Asks for confirmation with the book title in the message. The positive button starts
     * CancelTask with the item's cancel URL, and the negative button only closes the dialog. A
     * BadTokenException, raised when the activity window is no longer valid, is swallowed and no
     * dialog appears.
     */
    private void showCancelConfirm(final LibraryLoanInfo item) {
        try {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
            alert_confirm.setTitle("알림");
            alert_confirm.setMessage(item.getTitle() + " 도서를 예약취소 하시겠습니까?");
            alert_confirm.setPositiveButton("예약취소",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new CancelTask().execute(item.getCancelUrl());
                        }
                    });
            alert_confirm.setNegativeButton("취소",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert_confirm.create();
            // Builder.show() creates and shows its own dialog.
            alert_confirm.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }


    //아이템 클릭 리스너
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };


    @Override
    public void setTitle(String title) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mylibrary_fragment_reserve, container, false);
        // Arguments take precedence over the field set by a constructor. This has to happen before
        // LoadListTask starts below, because doInBackground chooses the service by serviceType.
        // The host activity must be a MainActivity, since the next line casts it.
        if (getArguments() != null) {
            serviceType = getArguments().getString("serviceType");
        }
        ((MainActivity) getActivity()).hideMyLibButton();
        noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);

        progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
        listView = (ListView) view.findViewById(R.id.listBook);
        noDataText = (TextView) view.findViewById(R.id.textNoData);
        countText = (TextView) view.findViewById(R.id.textCount);

        // Inflated without a parent and attached to the list only when an adapter is created in
        // LoadListTask.onPostExecute.
        footerView = inflater.inflate(R.layout.listfooter, null);
        listView.setOnItemClickListener(itemClickListener);
        listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
        listView.setDividerHeight(2);

        // Loads the page held in page, which is 1 for a new fragment.
        new LoadListTask().execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Brings back the button hidden in onCreateView and refreshes the title bar. This relies
        // on the host still being a MainActivity.
        super.onDestroyView();
        ((MainActivity) getActivity()).showMyLibButton();
        ((MainActivity) getActivity()).updateTitleBar();
    }

    /**
     * Returns to page 1 with an empty list and removes the footer. The old adapter is notified
     * before it is dropped so that the visible rows clear at once. The next LoadListTask result
     * then builds a new adapter and adds the footer back.
     */
    private void resetList() {
        page = 1;
        firstLoad = true;
        books.clear();
        if (listView != null) {
            listView.removeFooterView(footerView);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    /**
     * Fetches one page of the list in the background and merges it into books and the screen on
     * the UI thread.
     */
    private class LoadListTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected RecordBean doInBackground(String... strings) {
            // The service name depends only on serviceType: "1" picks MB_02_03_03_SERVICE, and
            // anything else keeps MB_02_03_01_SERVICE.
            String serviceName = "MB_02_03_01_SERVICE";
            if (serviceType.equals("1"))
                serviceName = "MB_02_03_03_SERVICE";
            String familyCode = AppUtil.getPreference(getActivity().getBaseContext(), "familyCode");
            // When the task was cancelled or the fragment is detached, no request is made and null
            // is returned. If the fragment is still added, onPostExecute then takes the
            // communication-error path.
            if (!isCancelled() && isAdded()) {
                // The request is the base URL resource followed by parameters. For example, page 2
                // without a family code gives
                // serviceName=MB_02_03_01_SERVICE&libUserNo=<user>&familyYn=Y&currentCount=2&pageCount=10&deviceType=<type>.
                StringBuffer request = new StringBuffer();
                request.append(getResources().getString(R.string.url_changwon_web));
                request.append("serviceName=" + serviceName);
                // With no stored familyCode, the user number from AppUtil.getLibUserNo is sent
                // with familyYn=Y. Otherwise the family code is sent as libUserNo with familyYn=N.
                if (familyCode == null || familyCode.trim().length() == 0) {
                    request.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(), true));
                    request.append("&familyYn=Y");
                } else {
                    request.append("&libUserNo=" + familyCode);
                    request.append("&familyYn=N");
                }

                request.append("&currentCount=" + page);
                request.append("&pageCount=10");
                request.append("&deviceType=" + getResources().getString(R.string.device_type));
                // Uses the parser in the mylibrary parser package, not the imported
                // LibraryResponseParser that CancelTask calls. The serviceType is passed along
                // with the URL.
                return eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser.parseReservationList(serviceType, request.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Blocks other requests for the duration of the load. Only the first load shows the
            // full progress layout, and later pages have only the footer beneath the rows.
            super.onPreExecute();
            requestEnabled = false;
            if (firstLoad) {
                firstLoad = false;
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(RecordBean record) {
            // The spinner is hidden and requestEnabled is restored before the cancelled and
            // detached checks, so those early returns cannot leave new requests blocked.
            progressLayout.setVisibility(View.GONE);
            requestEnabled = true;
            if (isCancelled()) return;
            if (!isAdded()) return;
            String message = null;
            // A page is merged only when the record carries a payload. For example, with 10 books
            // already shown and a second page of 10, books grows to 20 and the adapter shows all
            // 20.
            if (record != null && record.getPayload() != null) {
                //받은 항목을 목록에 추가
                ArrayList<LibraryLoanInfo> list = (ArrayList<LibraryLoanInfo>) record.getPayload();
                for (int i = 0; i < list.size(); i++) books.add(list.get(i));

                if (record.getTotalCount() != null) {
                    // The server's total count comes as text; a non-numeric count throws
                    // NumberFormatException here. totalCount is kept from the last page that had a
                    // total count, so a page without one leaves the old total in force.
                    totalCount = Integer.parseInt(record.getTotalCount());
                    countText.setText("총 " + totalCount + " 권");
                    countText.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a payload, the count line is cleared and hidden.
                countText.setText("");
                countText.setVisibility(View.GONE);
                // The page was not loaded, so the next load asks for it again.
                if (page > 1) page--;
            }
            //어댑터가 없으면 생성
            if (adapter == null) {
                // The footer is added before setAdapter; older ListView versions accept footers
                // only in that order. A new adapter is created only on the first result after
                // creation or reset.
                listView.addFooterView(footerView);
                if (serviceType.equals("1")) {
                    adapter = new CancelCellAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_reserve_cancel_cell, books);
                } else {
                    adapter = new ReserveCellAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_reserve_cell, books);
                }
                listView.setAdapter(adapter);
            }
            //모두 다 로딩 되었으면 푸터 뷰 삭제
            if (totalCount <= books.size()) {
                // For example, with totalCount 23, page 3 brings books to 23, so 23 <= 23 and the
                // footer goes. When no total was ever received, totalCount stays 0 and the footer
                // is removed after the first page.
                listView.removeFooterView(footerView);
            }
            // A null record or one whose isSuccess is false counts as a communication failure. A
            // successful record is then checked for the "Y" result code.
            boolean success = false;
            if (record != null && record.isSuccess()) success = true;
            //응답을 받았을 때
            if (success) {
                // A successful response whose result code is not "Y" counts as a server-side failure; its
                // result message, or a generic error text, is shown and the list is left as it was.
                if (record.getResultCode() == null || !record.getResultCode().equals("Y")) {
                    if (record.getResultMessage() != null && record.getResultMessage().length() != 0) {
                        message = record.getResultMessage();
                    } else {
                        message = "오류입니다.";
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(message);
                    return;
                }
                //성공이면 - 만일 리스트가 없으면 - (정상적인 작업이었으나 숫자가 0인 경우)
                if (books.size() == 0) {
                    // The call worked but nothing was found, so the list is hidden. The server's
                    // result message is shown, or msg_no_data when it gives none.
                    if (record.getResultMessage() != null && record.getResultMessage().length() != 0) {
                        message = record.getResultMessage();
                    } else {
                        message = getResources().getString(R.string.msg_no_data);
                    }
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(message);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
                // Runs in both branches, so newly appended rows are drawn whether or not the list
                // was empty.
                adapter.notifyDataSetChanged();
            } else {
                try {
                    // The footer may not be attached at this point, and any exception from
                    // removing it is ignored. Rows loaded earlier stay in books; only the message
                    // layout with msg_can_not_communication is shown.
                    listView.removeFooterView(footerView);
                } catch (Exception e) { }
                message = getResources().getString(R.string.msg_can_not_communication);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Sends one cancel request to a reservation's cancel URL while a spinner dialog is shown, then
     * reports the outcome in an alert.
     */
    private class CancelTask extends AsyncTask<String, Integer, RecordBean> {

        /**
         * Created in onPreExecute and closed in onPostExecute. It can be cancelled with the back
         * key, which cancels the task.
         */
        private ProgressDialog progressDialog = null;

        @Override
        protected RecordBean doInBackground(String... strings) {
            // The cancel URL is the first argument; without one no request is made and
            // onPostExecute shows the communication error.
            if (strings == null || strings.length == 0) return null;
            // The imported api parser reads only the result of the call into a RecordBean: success
            // flag, result code and message.
            return LibraryResponseParser.parseResultOnly(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestEnabled = false;
            // The dialog is attached to the current activity. If showing it fails, the exception
            // is swallowed and the task still runs without a visible dialog.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("예약 취소 중입니다.");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Backing out of the dialog cancels the task. onPostExecute then does not run,
                    // so onCancelled sets requestEnabled back to true.
                    cancel(true);
                }
            });
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            } catch (IllegalArgumentException e) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(RecordBean record) {

            // The dialog is closed only if it is still showing. Exceptions from a window that is
            // already gone are ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (isCancelled() == false) {
                    try {
                        progressDialog.dismiss();
                    } catch (WindowManager.BadTokenException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            // Requests are allowed again before the cancelled and detached checks, so the early
            // return cannot leave them blocked.
            requestEnabled = true;
            if (isCancelled() || !isAdded()) return;

            boolean success = false;
            if (record != null && record.isSuccess())
                success = true;

            if (success) {
                // A result code of "Y" means the cancel went through. The list is then rebuilt
                // from page 1: resetList runs before the new LoadListTask so it starts at page 1
                // with firstLoad set and the progress layout shown.
                if (record.getResultCode() != null && record.getResultCode().equals("Y"))
                {
                    AppUtil.showAlert(getActivity(), "알림", "예약 취소 되었습니다.", "확인");
                    resetList();
                    new LoadListTask().execute();
                    return;
                }
                // Any other result code is reported with the server's message, or the generic
                // error text when the message is empty.
                String message;
                if (record.getResultMessage() != null && record.getResultMessage().length() != 0)
                    message = record.getResultMessage();
                else
                    message = "오류입니다.";
                AppUtil.showAlert(getActivity(), "알림", message, "확인");

            } else {
                // No record or a record whose isSuccess is false is reported as a communication
                // error. The list is left unchanged.
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            requestEnabled = true;
        }
    }

    /**
     * Adapter used when serviceType is "1". Its rows show book details, the reserve date, library
     * name and cancel date, with no cancel button.
     */
    private class CancelCellAdapter extends ArrayAdapter<LibraryLoanInfo> {
        private ArrayList<LibraryLoanInfo> items = null;
        private int layoutId = 0;

        /**
         * items is the fragment's books list itself. Pages appended there appear after
         * notifyDataSetChanged.
         */
        public CancelCellAdapter(Context context, int resourceId, ArrayList<LibraryLoanInfo> objects) {
            super(context, resourceId, objects);
            items = objects;
            this.layoutId = resourceId;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CancelCellHolder holder;
            // A new row is inflated and its views are looked up once and cached in a holder stored
            // as the view's tag. A recycled row reuses that holder, so every field must be set
            // again below.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutId, viewGroup, false);
                holder = new CancelCellHolder();
                holder.cover = (ImageView) view.findViewById(R.id.imageBook);
                holder.titleText = (TextView) view.findViewById(R.id.textTitle);
                holder.authorText = (TextView) view.findViewById(R.id.textAuthor);
                holder.publisherText = (TextView) view.findViewById(R.id.textPublisher);
                holder.publishDateText = (TextView) view.findViewById(R.id.textPublishDate);
                holder.isbnText = (TextView) view.findViewById(R.id.textIsbn);
                holder.reserveDateText = (TextView) view.findViewById(R.id.textReserveDate);
                holder.libNameText = (TextView) view.findViewById(R.id.textLibName);
                holder.cancelDateText = (TextView) view.findViewById(R.id.textReserveCancelDate);
                view.setTag(holder);
            } else {
                holder = (CancelCellAdapter.CancelCellHolder) view.getTag();
            }
            // Guards against positions past the end of the list. Every null field is written as an
            // empty string, so a recycled row never keeps the previous book's text.
            if (items.size() > i) {
                LibraryLoanInfo item = items.get(i);
                if (item != null) {
                    //표지
                    if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                        ImageLoader.load(item.getImageUrl(), holder.cover);
                    } else {
                        holder.cover.setImageResource(R.drawable.bg_no_book);
                    }
                    //제목
                    if (item.getTitle() != null) holder.titleText.setText(item.getTitle());
                    else holder.titleText.setText("");
                    //지은이
                    if (item.getAuthor() != null) holder.authorText.setText(item.getAuthor());
                    else holder.authorText.setText("");
                    //출판사
                    if (item.getPublisher() != null) holder.publisherText.setText(item.getPublisher());
                    else holder.publisherText.setText("");
                    //출판일/ISBN
                    if (item.getPublishDate() != null) {
                        // The separator is added only when both the date and the ISBN are
                        // non-blank, because the ISBN goes in its own text view. A date with a
                        // blank or missing ISBN is shown alone.
                        String add = "";
                        if (item.getPublishDate().trim().length() == 0 || item.getIsbn() == null || item.getIsbn().trim().length() == 0)
                            add = "";
                        else
                            add = " / ";
                        holder.publishDateText.setText(item.getPublishDate() + add);
                    } else {
                        holder.publishDateText.setText("");
                    }
                    if (item.getIsbn() != null) holder.isbnText.setText(item.getIsbn());
                    else holder.isbnText.setText("");
                    //예약신청일
                    if (item.getReserveDate() != null) holder.reserveDateText.setText(item.getReserveDate());
                    else holder.reserveDateText.setText("");
                    //대출도서관
                    if (item.getLibName() != null) holder.libNameText.setText(item.getLibName());
                    else holder.libNameText.setText("");
                    //취소일
                    if (item.getCancelDate() != null) holder.cancelDateText.setText(item.getCancelDate());
                    else holder.cancelDateText.setText("");
                }
            }
            //마지막 항목이 보이면 다음 페이지 요청
            int listSize = books.size();
            // Next-page trigger. For example, with 10 books and totalCount 23, drawing position 9
            // raises page to 2 and starts a load. Fewer than 10 books means the first page held
            // everything. The requestEnabled check stops repeated draws of the last row from
            // starting duplicate loads while one runs.
            if (listSize >= 10) {
                if (totalCount > listSize) {
                    if (i == listSize - 1) {
                        if (!requestEnabled) return view;
                        page = page + 1;
                        new LoadListTask().execute();
                    }
                }
            }
            return view;
        }

        /**
         * Views of one cancel-list row, cached in the row's tag.
         */
        public class CancelCellHolder {
            public ImageView cover;
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView publishDateText; //출판일
            public TextView isbnText;
            public TextView reserveDateText;            //예약신청일
            public TextView libNameText;                //대출 도서관
            public TextView cancelDateText;
        }
    }

    /**
     * Default adapter for current reservations. Its rows add the waiting number, expiry date and a
     * cancel button.
     */
    private class ReserveCellAdapter extends ArrayAdapter<LibraryLoanInfo> {
        private ArrayList<LibraryLoanInfo> items = null;
        private int layoutId = 0;

        public ReserveCellAdapter(Context context, int resourceId, ArrayList<LibraryLoanInfo> objects) {
            // Shares the fragment's books list, like CancelCellAdapter.
            super(context, resourceId, objects);
            items = objects;
            this.layoutId = resourceId;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ReserveCellHolder holder;

            // Same holder scheme as CancelCellAdapter, with the extra reservation fields and the
            // cancel button.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutId, viewGroup, false);
                holder = new ReserveCellHolder();
                holder.cover = (ImageView) view.findViewById(R.id.imageBook);
                holder.titleText = (TextView) view.findViewById(R.id.textTitle);
                holder.authorText = (TextView) view.findViewById(R.id.textAuthor);
                holder.publisherText = (TextView) view.findViewById(R.id.textPublisher);
                holder.publishDateText = (TextView) view.findViewById(R.id.textPublishDate);
                holder.isbnText = (TextView) view.findViewById(R.id.textIsbn);
                holder.loanDateText = (TextView) view.findViewById(R.id.textLoanDate);
                holder.reserveCountText = (TextView) view.findViewById(R.id.textReserveCount);
                holder.remainDateText = (TextView) view.findViewById(R.id.textRemainDate);
                holder.libNameText = (TextView) view.findViewById(R.id.textLibName);
                holder.cancelButton = (Button) view.findViewById(R.id.btnCancel);
                view.setTag(holder);
            } else {
                holder = (ReserveFragment.ReserveCellAdapter.ReserveCellHolder) view.getTag();
            }
            // Same bounds check and empty-string defaults as the other adapter.
            if (items.size() > i) {
                LibraryLoanInfo item = items.get(i);
                if (item != null) {
                    //표지
                    if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                        ImageLoader.load(item.getImageUrl(), holder.cover);
                    } else {
                        holder.cover.setImageResource(R.drawable.bg_no_book);
                    }
                    //제목
                    if (item.getTitle() != null) holder.titleText.setText(item.getTitle());
                    else holder.titleText.setText("");
                    //지은이
                    if (item.getAuthor() != null) holder.authorText.setText(item.getAuthor());
                    else holder.authorText.setText("");
                    //출판사
                    if (item.getPublisher() != null) holder.publisherText.setText(item.getPublisher());
                    else holder.publisherText.setText("");
                    //출판일/ISBN
                    if (item.getPublishDate() != null) {
                        // Same separator rule as CancelCellAdapter: " / " only when both the date
                        // and the ISBN are non-blank.
                        String add = "";
                        if (item.getPublishDate().trim().length() == 0 || item.getIsbn() == null || item.getIsbn().trim().length() == 0)
                            add = "";
                        else
                            add = " / ";
                        holder.publishDateText.setText(item.getPublishDate() + add);
                    } else {
                        holder.publishDateText.setText("");
                    }
                    if (item.getIsbn() != null) holder.isbnText.setText(item.getIsbn());
                    else holder.isbnText.setText("");
                    //예약신청일
                    if (item.getReserveDate() != null) holder.loanDateText.setText(item.getReserveDate());
                    else holder.loanDateText.setText("");
                    //예약순위 대기번호
                    if (item.getWaitingNum() != null) holder.reserveCountText.setText("대기번호 : " + item.getWaitingNum() + "번");
                    else holder.reserveCountText.setText("");
                    //예약만기일
                    if (item.getExpireDate() != null) holder.remainDateText.setText(item.getExpireDate());
                    else holder.remainDateText.setText("");
                    //대출도서관
                    if (item.getLibName() != null) holder.libNameText.setText(item.getLibName());
                    else holder.libNameText.setText("");
                    //예약 취소 가능할 때만 취소 버튼 표시
                    if (item.getCancelYn() != null && item.getCancelYn().equalsIgnoreCase("y")) {
                        // The button appears, with the shared listener and the item as its tag,
                        // only when cancelYn is "y". Otherwise it becomes INVISIBLE, which keeps
                        // its space in the row. Its listener is also cleared, so a recycled row
                        // does not keep the listener of the row it showed before.
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.cancelButton.setOnClickListener(cancelClickListener);
                        holder.cancelButton.setTag(item);
                    } else {
                        holder.cancelButton.setVisibility(View.INVISIBLE);
                        holder.cancelButton.setOnClickListener(null);
                    }
                }
            }
            //마지막 항목이 보이면 다음 페이지 요청
            int listSize = books.size();
            // Same paging rule as CancelCellAdapter: once at least 10 books are shown and the
            // total says more remain, drawing the last row loads the next page.
            if (listSize >= 10) {
                if (totalCount > listSize) {
                    if (i == listSize - 1) {
                        if (!requestEnabled) return view;
                        page = page + 1;
                        new LoadListTask().execute();
                    }
                }
            }
            return view;
        }

        /**
         * Views of one reservation row, cached in the row's tag; cancelButton carries the item as
         * its own tag.
         */
        public class ReserveCellHolder {
            public ImageView cover;
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView publishDateText; //출판일
            public TextView isbnText;
            public TextView loanDateText;               //예약신청일
            public TextView reserveCountText;           //대기번호
            public TextView remainDateText;           //예약만기일
            public TextView libNameText;                //대출 도서관
            public Button cancelButton;
        }
    }
}
