/*
 * Shows the signed-in user's book reservations from the library web service as a paged list, and
 * lets the user cancel a reservation. onCreateView starts a LoadTask, which builds a request URL
 * from serviceType and currentPage, parses the response off the UI thread and appends the rows to
 * the shared books list. The first response also attaches one of two adapters, chosen by
 * serviceType. When an adapter draws the last row and the server reports more, it starts the next
 * page's LoadTask. A cancel button leads, after a certification check and a confirm dialog, to a
 * CancelTask; on success the list is reset and reloaded from page one. The loadEnabled flag is
 * shared by both tasks, the cancel button and the paging check, and it stops new work from
 * starting while a task runs.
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
import eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

/**
 * Every field below is read and written only from UI-thread callbacks: lifecycle methods, click
 * listeners, getView, and AsyncTask's onPreExecute and onPostExecute.
 */
public class ReserveFragment3 extends BaseContentFragment {

    private LinearLayout progressLayout = null;

    /**
     * The single list that every page is appended to. Both adapters wrap this same list, so adding
     * or clearing here changes what the ListView shows after notifyDataSetChanged.
     */
    private ArrayList<LibraryLoanInfo> books = new ArrayList<>();
    private ArrayAdapter<LibraryLoanInfo> adapter = null;
    private ListView listView = null;
    private TextView noDataText = null;
    private LinearLayout noDataLayout = null;
    private TextView countText = null;

    private View footerView = null;

    /**
     * Total reported by the server, used to stop paging and to remove the footer. It stays 0 until
     * a response carries a total, and with 0 the footer is removed as soon as the adapter exists.
     */
    private int totalCount = 0;
    /**
     * One-based page number, sent as currentCount. Paging increments it before a load, a failed
     * load decrements it again, and resetList sets it back to 1.
     */
    private int currentPage = 1;
    /**
     * The full-screen progress layout appears only for the first load after creation or after
     * resetList. Later pages rely on the list footer instead.
     */
    private boolean firstLoad = true;
    /**
     * False from a task's onPreExecute until its onPostExecute. While it is false, the cancel
     * button and paging do nothing.
     */
    private boolean loadEnabled = true;

    /**
     * "1" selects the second service name and the CancelReserveAdapter. Any other value gets the
     * first service name and the NaruReserveAdapter with its cancel buttons.
     */
    private String serviceType = null;

    /**
     * Sets no arguments bundle, so onCreateView keeps this default of "0", which takes the non-"1"
     * path.
     */
    public ReserveFragment3() {
        super();

        this.serviceType = "0";
    }

    /**
     * The value also goes into the arguments bundle. Android restores a fragment's arguments when
     * it recreates the fragment, so onCreateView can read the value back even after recreation
     * through the no-argument constructor.
     */
    public ReserveFragment3(String serviceType) {
        super();

        this.serviceType = serviceType;
        Bundle args = new Bundle();
        args.putString("serviceType", serviceType);
        setArguments(args);
    }

    /**
     * Left empty on purpose: the title is driven through MainActivity.updateTitleBar in onResume.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    public void onResume() {
        // onCreateView hides the my-library button and onResume, which runs after it, shows it
        // again. The button is therefore visible whenever this fragment is resumed.
        super.onResume();

        ((MainActivity) getActivity()).showMyLibButton();
        ((MainActivity) getActivity()).updateTitleBar();
    }

    /**
     * One listener is shared by every cancel button. The row's item reaches it through the button
     * tag, which NaruReserveAdapter sets.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View btn) {
            if (btn.getId() == R.id.btnCancel) {
                // A tap during a running load or cancel is ignored, so two cancel requests cannot
                // overlap.
                if (loadEnabled == false) return;

                // only a certified user may cancel
                LibraryDb libraryDb = new LibraryDb(getActivity().getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();
                // The comparison ignores case. A null value, or anything other than "y", opens the
                // login prompt and stops here.
                if (certifyYn == null || certifyYn.equalsIgnoreCase("y") == false) {
                    AppUtil.showLoginConfirmDialog(getActivity());
                    return;
                }

                if (btn.getTag() != null) {
                    LibraryLoanInfo info = (LibraryLoanInfo) btn.getTag();
                    // The button tag is the row's item, set only when the row allows cancelling. A
                    // blank cancel URL sends no request.
                    if (info != null && info.getCancelUrl() != null && info.getCancelUrl().trim().length() != 0) {
                        showCancelConfirm(info);
                    }
                }
            }
        }
    };

    /**
     * Row taps are wired up, but the handler does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mylibrary_fragment_reserve, container, false);
        // An argument, when present, overrides the value set by the constructor.
        if (getArguments() != null) {
            serviceType = getArguments().getString("serviceType");
        }

        ((MainActivity) getActivity()).hideMyLibButton();

        // initialize
        noDataLayout = (LinearLayout) v.findViewById(R.id.layoutNoData);
        progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);
        listView = (ListView) v.findViewById(R.id.listBook);
        noDataText = (TextView) v.findViewById(R.id.textNoData);
        countText = (TextView) v.findViewById(R.id.textCount);

        // Inflated once with no parent so it can be added and removed more than once. It is added
        // only when an adapter is first created.
        footerView = inflater.inflate(R.layout.listfooter, null);

        // set event
        listView.setOnItemClickListener(itemClickListener);
        listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
        listView.setDividerHeight(2);

        // call
        new LoadTask().execute();

        return v;
    }

    /**
     * Loads the page given by currentPage. No execute parameters are used, and every call site
     * calls execute() with none.
     */
    private class LoadTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // execute() runs onPreExecute synchronously on the UI thread. The flag is therefore
            // false before the next getView, which keeps one redraw from starting two loads for
            // the same page.
            loadEnabled = false;

            if (firstLoad) {
                firstLoad = false;
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected RecordBean doInBackground(String... params) {

            // getResources and getActivity need an attached fragment. A detached fragment returns
            // null, and onPostExecute then returns early.
            if (isCancelled() || isAdded() == false) return null;

            String serviceName = "MB_08_01_03_SERVICE";
            if (serviceType.equals("1")) {
                serviceName = "MB_08_01_04_SERVICE";
            }
            if (isCancelled() || isAdded() == false) return null;

            // Example: with serviceType "0" and currentPage 2, the query reads
            // serviceName=MB_08_01_03_SERVICE, then the user number, currentCount=2, pageCount=10
            // and the device type, appended to the base URL resource.
            StringBuffer sb = new StringBuffer();
            sb.append(getResources().getString(R.string.url_changwon_web));
            sb.append("serviceName=" + serviceName);
            sb.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(), true));
            sb.append("&currentCount=" + currentPage);
            // Ten rows per page. This matches the 10 <= listCount threshold in both adapters'
            // paging checks.
            sb.append("&pageCount=" + 10);
            sb.append("&deviceType=" + getResources().getString(R.string.device_type));

            // The network call and parsing both run on this background thread. The result carries
            // the payload, the total count and the result fields read in onPostExecute.
            return LibraryResponseParser.parseReservationList(serviceType, sb.toString());
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // 취소가 되도 프로그레스바 숨김
            progressLayout.setVisibility(View.GONE);

            // Reset before the attachment check, so a fragment detached during the load is not
            // left with paging and cancel locked.
            loadEnabled = true;

            if (isCancelled() || isAdded() == false) return;

            if (result != null && result.getPayload() != null) {
                // Rows are appended in server order after the rows already shown.
                ArrayList<LibraryLoanInfo> books = (ArrayList<LibraryLoanInfo>) result.getPayload();
                for (int i = 0; i < books.size(); i++) {
                    ReserveFragment3.this.books.add(books.get(i));
                }

                if (result.getTotalCount() != null) {
                    totalCount = Integer.parseInt(result.getTotalCount());
                    // For example, a total of 25 shows as "총 25 권".
                    countText.setText("총 " + totalCount + " 권");
                    countText.setVisibility(View.VISIBLE);
                }
            } else {
                countText.setText("");
                countText.setVisibility(View.GONE);
                // The page was not loaded, so the next load asks for it again.
                if (currentPage > 1) currentPage--;
            }

            // The adapter is null on the first load and after resetList. The footer is added
            // before setAdapter, which older ListView versions require.
            if (adapter == null) {
                listView.addFooterView(footerView);
                if (serviceType.equals("1")) {
                    adapter = new CancelReserveAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_reserve_cancel_cell, ReserveFragment3.this.books);
                } else {
                    adapter = new NaruReserveAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_reserve_naru_cell, ReserveFragment3.this.books);
                }
                listView.setAdapter(adapter);
            }

            // Example: with a total of 25, the third page brings the list to 25 rows and the
            // footer is removed. After a failed first load, totalCount is 0, so the footer is
            // removed right away.
            if (totalCount <= ReserveFragment3.this.books.size()) {
                listView.removeFooterView(footerView);
            }

            String msg = "";
            // There are three outcomes: success with result code "Y", success with any other code,
            // and a null or unsuccessful result.
            if (result != null && result.isSuccess()) {
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
                    // An empty list shows the server's message if it sent one, otherwise the
                    // default no-data text.
                    if (ReserveFragment3.this.books.size() == 0) {
                        if (result.getResultMessage() != null && result.getResultMessage().length() != 0)
                            msg = result.getResultMessage();
                        else
                            msg = getResources().getString(R.string.msg_no_data);

                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(msg);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }

                    // The redraw also calls getView, which may start the next page's load.
                    adapter.notifyDataSetChanged();
                } else {
                    if (result.getResultMessage() != null && result.getResultMessage().length() != 0)
                        msg = result.getResultMessage();
                    else
                        msg = "오류입니다.";

                    // The list keeps its current visibility, and the no-data layout shows the
                    // server message or a generic error.
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(msg);
                }
            } else {
                // Any exception from removing the footer is swallowed, so the communication-error
                // text below still shows.
                try {
                    listView.removeFooterView(footerView);
                } catch (Exception e) {
                }

                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Sends one cancel request and shows a modal spinner while it runs. On success it clears the
     * list and reloads from page one.
     */
    private class CancelTask extends AsyncTask<String, Integer, RecordBean> {
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadEnabled = false;
            // Uses the activity, not the base context, because a dialog needs a window token.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("예약 취소 중입니다.");
            // Backing out of the dialog cancels the task. AsyncTask then calls onCancelled, which
            // sets loadEnabled back, instead of onPostExecute.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

            // If the activity's window is gone, show throws and is caught. The task still runs,
            // just without a visible spinner.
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
        protected RecordBean doInBackground(String... params) {
            // The cancel URL is the first execute argument. With none given, null is returned,
            // which onPostExecute reports as a communication error.
            if (params == null || params.length == 0)
                return null;

            // This parser is the one in the api package, not the imported one of the same name, so
            // the fully qualified name is required.
            return eco.changwon.ulibrary.api.LibraryResponseParser.parseResultOnly(params[0]);
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // After a back-press cancel, the dialog has already closed itself, so dismissal
            // happens only on a normal finish.
            if (progressDialog != null && progressDialog.isShowing() && isCancelled() == false) {
                try {
                    progressDialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                } catch (IllegalArgumentException e) {
                }
            }

            loadEnabled = true;

            // Past this point, getActivity and getResources need the fragment to be attached.
            if (isCancelled() || !isAdded()) return;

            String msg = "";
            if (result != null && result.isSuccess()) {
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
                    AppUtil.showAlert(getActivity(), "알림", "예약 취소 되었습니다.", "확인");
                    // resetList sets firstLoad back to true, so the reload shows the full-screen
                    // progress layout again and starts from page 1 with a new adapter.
                    resetList();
                    new LoadTask().execute();
                } else {
                    if (result.getResultMessage() != null && result.getResultMessage().length() != 0)
                        msg = result.getResultMessage();
                    else
                        msg = "오류입니다.";

                    AppUtil.showAlert(getActivity(), "알림", msg, "확인");
                }
            } else {
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadEnabled = true;
        }
    }

    /**
     * Asks for confirmation, using the book title in the message. The positive button starts a
     * CancelTask with the row's cancel URL; the negative button only closes the dialog.
     */
    private void showCancelConfirm(final LibraryLoanInfo info) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("알림");
            alert.setMessage(info.getTitle() + " 도서를 예약취소 하시겠습니까?");

            alert.setPositiveButton("예약취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    new CancelTask().execute(info.getCancelUrl());
                }
            });
            alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert.create();
            // Showing the dialog while the activity's window is gone throws BadTokenException. The
            // catch below swallows it, and no dialog appears.
            alert.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Returns the list to its state before the first load. The next LoadTask's onPostExecute then
     * adds the footer again and builds a new adapter over the same, now empty, books list.
     */
    private void resetList() {
        currentPage = 1;
        firstLoad = true;
        books.clear();

        if (listView != null)
            listView.removeFooterView(footerView);

        if (adapter != null) {
            // Notify before dropping the reference, so the ListView redraws empty until the new
            // adapter is set.
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    /**
     * Draws rows when serviceType is not "1". Only these rows carry a cancel button.
     */
    private class NaruReserveAdapter extends ArrayAdapter<LibraryLoanInfo> {
        private ArrayList<LibraryLoanInfo> items;
        private int layoutRes;

        public NaruReserveAdapter(Context context, int layoutRes, ArrayList<LibraryLoanInfo> items) {
            super(context, layoutRes, items);

            this.items = items;
            this.layoutRes = layoutRes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            NaruViewHolder itemViewHolder;

            // View-holder pattern: the views are looked up once per inflated row and reached
            // through the tag when the row is reused.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutRes, parent, false);

                itemViewHolder = new NaruViewHolder();
                itemViewHolder.imageView = (ImageView) v.findViewById(R.id.imageBook);
                itemViewHolder.titleText = (TextView) v.findViewById(R.id.textTitle);
                itemViewHolder.authorText = (TextView) v.findViewById(R.id.textAuthor);
                itemViewHolder.publisherText = (TextView) v.findViewById(R.id.textPublisher);
                itemViewHolder.publishDateText = (TextView) v.findViewById(R.id.textPublishDate);
                itemViewHolder.isbnText = (TextView) v.findViewById(R.id.textIsbn);
                itemViewHolder.loanDateText = (TextView) v.findViewById(R.id.textLoanDate);
                itemViewHolder.remainDateText = (TextView) v.findViewById(R.id.textRemainDate);
                itemViewHolder.libNameText = (TextView) v.findViewById(R.id.textLibName);
                itemViewHolder.receiveDeviceText = (TextView) v.findViewById(R.id.textReceiveDevice);
                itemViewHolder.cancelButton = (Button) v.findViewById(R.id.btnCancel);

                v.setTag(itemViewHolder);
            } else {
                itemViewHolder = (NaruViewHolder) v.getTag();
            }

            // A position beyond the list, such as one reached after resetList, leaves the reused
            // row's content unchanged.
            if (items.size() > position) {
                LibraryLoanInfo item = items.get(position);

                if (item != null) {
                    // Each branch sets an image, so a reused row does not keep the previous book's
                    // placeholder.
                    if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                        ImageLoader.load(item.getImageUrl(), itemViewHolder.imageView);
                    } else {
                        itemViewHolder.imageView.setImageResource(R.drawable.bg_no_book);
                    }

                    // Each field is set to "" when its value is null, so a reused row never shows
                    // text from another book.
                    if (item.getTitle() != null) {
                        itemViewHolder.titleText.setText(item.getTitle());
                    } else {
                        itemViewHolder.titleText.setText("");
                    }

                    if (item.getAuthor() != null) {
                        itemViewHolder.authorText.setText(item.getAuthor());
                    } else {
                        itemViewHolder.authorText.setText("");
                    }

                    if (item.getPublisher() != null) {
                        itemViewHolder.publisherText.setText(item.getPublisher());
                    } else {
                        itemViewHolder.publisherText.setText("");
                    }

                    if (item.getPublishDate() != null) {
                        String add = "";
                        // Example: publish date "P" with ISBN "I" shows "P / " beside "I". A blank
                        // date, or a missing or blank ISBN, gets no separator.
                        if (item.getPublishDate().trim().length() != 0 && item.getIsbn() != null && item.getIsbn().trim().length() != 0)
                            add = " / ";

                        itemViewHolder.publishDateText.setText(item.getPublishDate() + add);
                    } else {
                        itemViewHolder.publishDateText.setText("");
                    }

                    if (item.getIsbn() != null) {
                        itemViewHolder.isbnText.setText(item.getIsbn());
                    } else {
                        itemViewHolder.isbnText.setText("");
                    }

                    // The reserve date goes into the view named for loans, and the expire date
                    // into the view named for remaining time.
                    if (item.getReserveDate() != null) {
                        itemViewHolder.loanDateText.setText(item.getReserveDate());
                    } else {
                        itemViewHolder.loanDateText.setText("");
                    }

                    if (item.getExpireDate() != null) {
                        itemViewHolder.remainDateText.setText(item.getExpireDate());
                    } else {
                        itemViewHolder.remainDateText.setText("");
                    }

                    if (item.getLibName() != null) {
                        itemViewHolder.libNameText.setText(item.getLibName());
                    } else {
                        itemViewHolder.libNameText.setText("");
                    }

                    if (item.getSelfLoanStationInfo() != null) {
                        // The pickup station text gets a fixed prefix, "수령처 : ".
                        itemViewHolder.receiveDeviceText.setText("수령처 : " + item.getSelfLoanStationInfo());
                    } else {
                        itemViewHolder.receiveDeviceText.setText("");
                    }

                    // The button appears only when cancelYn is "y", in any case. INVISIBLE keeps
                    // the row layout the same. Clearing the listener stops a reused button from
                    // acting on an old tag.
                    if (item.getCancelYn() != null && item.getCancelYn().equalsIgnoreCase("y")) {
                        itemViewHolder.cancelButton.setVisibility(Button.VISIBLE);
                        itemViewHolder.cancelButton.setOnClickListener(cancelClickListener);
                        itemViewHolder.cancelButton.setTag(item);
                    } else {
                        itemViewHolder.cancelButton.setVisibility(Button.INVISIBLE);
                        itemViewHolder.cancelButton.setOnClickListener(null);
                    }
                }
            }

            // paging
            int listCount = ReserveFragment3.this.books.size();
            // Example: with 10 rows loaded and a total of 25, drawing position 9 while no task
            // runs moves currentPage to 2 and loads. A list shorter than 10 rows never pages.
            if (10 <= listCount && totalCount > listCount) {
                if (position == listCount - 1) {
                    if (loadEnabled == true) {
                        currentPage++;
                        new LoadTask().execute();
                    }
                }
            }

            return v;
        }

        /**
         * Holds the row's views so getView can skip findViewById on reused rows.
         */
        public class NaruViewHolder {
            public ImageView imageView;
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView publishDateText;
            public TextView isbnText;
            public TextView loanDateText;
            public TextView remainDateText;
            public TextView libNameText;
            public TextView receiveDeviceText;
            public Button cancelButton;
        }
    }

    /**
     * Draws rows when serviceType is "1". It shows a cancel date and has no cancel button.
     */
    private class CancelReserveAdapter extends ArrayAdapter<LibraryLoanInfo> {
        private ArrayList<LibraryLoanInfo> items;
        private int layoutRes;

        public CancelReserveAdapter(Context context, int layoutRes, ArrayList<LibraryLoanInfo> items) {
            super(context, layoutRes, items);

            this.items = items;
            this.layoutRes = layoutRes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            CancelViewHolder itemViewHolder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutRes, parent, false);

                itemViewHolder = new CancelViewHolder();
                itemViewHolder.imageView = (ImageView) v.findViewById(R.id.imageBook);
                itemViewHolder.titleText = (TextView) v.findViewById(R.id.textTitle);
                itemViewHolder.authorText = (TextView) v.findViewById(R.id.textAuthor);
                itemViewHolder.publisherText = (TextView) v.findViewById(R.id.textPublisher);
                itemViewHolder.publishDateText = (TextView) v.findViewById(R.id.textPublishDate);
                itemViewHolder.isbnText = (TextView) v.findViewById(R.id.textIsbn);
                itemViewHolder.reserveDateText = (TextView) v.findViewById(R.id.textReserveDate);
                itemViewHolder.libNameText = (TextView) v.findViewById(R.id.textLibName);
                itemViewHolder.reserveCancelDateText = (TextView) v.findViewById(R.id.textReserveCancelDate);

                v.setTag(itemViewHolder);
            } else {
                itemViewHolder = (CancelViewHolder) v.getTag();
            }

            // Same guard as in NaruReserveAdapter: an out-of-range position leaves the reused row
            // as it was.
            if (items.size() > position) {
                LibraryLoanInfo item = items.get(position);

                if (item != null) {
                    if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                        ImageLoader.load(item.getImageUrl(), itemViewHolder.imageView);
                    } else {
                        itemViewHolder.imageView.setImageResource(R.drawable.bg_no_book);
                    }

                    if (item.getTitle() != null) {
                        itemViewHolder.titleText.setText(item.getTitle());
                    } else {
                        itemViewHolder.titleText.setText("");
                    }

                    if (item.getAuthor() != null) {
                        itemViewHolder.authorText.setText(item.getAuthor());
                    } else {
                        itemViewHolder.authorText.setText("");
                    }

                    if (item.getPublisher() != null) {
                        itemViewHolder.publisherText.setText(item.getPublisher());
                    } else {
                        itemViewHolder.publisherText.setText("");
                    }

                    // Same separator rule: " / " only when both the date and the ISBN are
                    // non-blank.
                    if (item.getPublishDate() != null) {
                        String add = "";
                        if (item.getPublishDate().trim().length() != 0 && item.getIsbn() != null && item.getIsbn().trim().length() != 0)
                            add = " / ";

                        itemViewHolder.publishDateText.setText(item.getPublishDate() + add);
                    } else {
                        itemViewHolder.publishDateText.setText("");
                    }

                    if (item.getIsbn() != null) {
                        itemViewHolder.isbnText.setText(item.getIsbn());
                    } else {
                        itemViewHolder.isbnText.setText("");
                    }

                    if (item.getReserveDate() != null) {
                        itemViewHolder.reserveDateText.setText(item.getReserveDate());
                    } else {
                        itemViewHolder.reserveDateText.setText("");
                    }

                    if (item.getLibName() != null) {
                        itemViewHolder.libNameText.setText(item.getLibName());
                    } else {
                        itemViewHolder.libNameText.setText("");
                    }

                    // A null cancel date blanks the view so a reused row does not keep another
                    // book's date.
                    if (item.getCancelDate() != null) {
                        itemViewHolder.reserveCancelDateText.setText(item.getCancelDate());
                    } else {
                        itemViewHolder.reserveCancelDateText.setText("");
                    }
                }
            }

            // paging
            int listCount = ReserveFragment3.this.books.size();
            // Same paging rule as in NaruReserveAdapter: the last row of a list of at least 10
            // rows, with more on the server, loads the next page.
            if (10 <= listCount && totalCount > listCount) {
                if (position == listCount - 1) {
                    if (loadEnabled == true) {
                        currentPage++;
                        new LoadTask().execute();
                    }
                }
            }

            return v;
        }

        /**
         * Holds this layout's views, which differ from NaruViewHolder's: reserve and cancel dates
         * instead of loan dates and a button.
         */
        public class CancelViewHolder {
            public ImageView imageView;
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView publishDateText;
            public TextView isbnText;
            public TextView reserveDateText;
            public TextView libNameText;
            public TextView reserveCancelDateText;
        }
    }
}
