/*
 * Shows the signed-in user's list of book requests between libraries in a paged ListView and lets
 * the user cancel a request. The type argument decides which service list is fetched and which row
 * adapter draws it: "1" gets the cancelled list, any other value gets the request list with cancel
 * buttons. LoadTask fetches one page of 10 into the shared books list. The adapters start the next
 * page when the last row is drawn. CancelTask sends a cancel request, reloads this list and
 * broadcasts "action_cancel_refresh", which makes any type "1" instance of this fragment reset and
 * reload too. The idle flag keeps a second load or cancel from starting while a task is running.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryBookInfo;
import eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;
import app.common.AppUtil;
import image.loader.ImageLoader;

public class ReserveFragment2 extends BaseContentFragment {

    private LinearLayout progressLayout = null;

    /**
     * Backing list shared with whichever adapter is created; LoadTask appends each fetched page to
     * it and resetList empties it, so the adapter always draws this same object.
     */
    private ArrayList<LibraryBookInfo> books = new ArrayList<LibraryBookInfo>();

    private ArrayAdapter<LibraryBookInfo> adapter = null;
    private ListView listView = null;
    private TextView noDataText = null;
    private LinearLayout noDataLayout = null;
    private TextView countText = null;

    /**
     * Loading row appended under the list while more pages remain; it is added when the adapter is
     * built and removed once every row is loaded or a load fails.
     */
    private View footerView = null;

    /**
     * Total row count reported by the server, compared with books.size() to decide whether another
     * page exists.
     */
    private int totalCount = 0;
    /**
     * One-based page number sent as currentCount; the adapters raise it before a next-page load
     * and LoadTask lowers it again when that page returns nothing.
     */
    private int pageIndex = 1;

    /**
     * True until the first LoadTask after creation or a reset starts, so the full-screen progress
     * layout is shown only for a first page, not for later pages.
     */
    private boolean firstLoad = true;
    /**
     * Set false in both tasks' onPreExecute and set true again in their onPostExecute; CancelTask
     * also sets it true again when cancelled.
     */
    private boolean idle = true; // 새로 고침을 막기 위해 사용.

    /**
     * "1" selects the cancelled-list service and CancelListAdapter; any other value selects the
     * request-list service and ReserveListAdapter.
     */
    private String type = null;

    /**
     * No-argument constructor used when the system recreates the fragment; type then comes from
     * the saved arguments in onCreateView.
     */
    public ReserveFragment2() {
        type = "";
    }

    /**
     * Stores type both in the field and in the arguments Bundle, because only the arguments are
     * kept when the system recreates the fragment through the no-argument constructor.
     */
    public ReserveFragment2(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.mylibrary_fragment_reserve, container, false);
        // Arguments win over the field so a recreated fragment gets back its original type.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }

        ((MainActivity) getActivity()).hideMyLibButton();

        noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);
        progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
        listView = (ListView) view.findViewById(R.id.listBook);
        noDataText = (TextView) view.findViewById(R.id.textNoData);
        countText = (TextView) view.findViewById(R.id.textCount);

        // Inflated without a parent because ListView adds it as a footer itself later.
        footerView = inflater.inflate(R.layout.listfooter, null);

        listView.setOnItemClickListener(itemClickListener);
        listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
        listView.setDividerHeight(2);

        // Only the cancelled list listens for the cancel broadcast, because a cancel made from the
        // request list changes what the cancelled list should show.
        if (type != null && type.equalsIgnoreCase("1")) {
            getActivity().registerReceiver(cancelReceiver, new IntentFilter(
                    "action_cancel_refresh"));
        }

        // Starts loading page 1 right away; the adapter and footer are attached when this first
        // result arrives.
        new LoadTask().execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MainActivity) getActivity()).showMyLibButton();
        ((MainActivity) getActivity()).updateTitleBar();

        // Uses the same type test as the registration in onCreateView, so the receiver is
        // unregistered only when it was registered.
        if (type != null && type.equalsIgnoreCase("1") && cancelReceiver != null) {
            getActivity().unregisterReceiver(cancelReceiver);
        }
    }

    /**
     * On "action_cancel_refresh" it drops all loaded rows and fetches from page 1 again, so a
     * cancel done elsewhere shows up here.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equalsIgnoreCase("action_cancel_refresh")) {
                    resetList();
                    new LoadTask().execute();
                }
            }
        }
    };

    /**
     * Returns the paging state to its starting values so the next LoadTask behaves like a first
     * load: page 1, progress layout shown, footer added again and a new adapter built.
     */
    private void resetList() {
        pageIndex = 1;
        firstLoad = true;
        books.clear();
        if (listView != null) {
            // The footer is taken off here because LoadTask adds it again when it builds the new
            // adapter; without this step a second footer would be added.
            listView.removeFooterView(footerView);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Notifying before dropping the adapter makes the list redraw with the now empty data;
            // setting it to null tells LoadTask to build and attach a fresh adapter.
            adapter = null;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    };

    /**
     * Click handler for the cancel button in ReserveListAdapter rows; the row's LibraryBookInfo
     * arrives in the button's tag.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnCancel) {

                if (!idle) { // 로딩 중 클릭 방지
                    return;
                }
                
                // Only a stored certify flag of "y", in any case, lets the cancel go on; a null or
                // other value shows the login prompt and stops.
                LibraryDb libDb = new LibraryDb(getActivity().getBaseContext());
                String certifyYn = libDb.getCertifyYn();
                if (certifyYn == null || !certifyYn.equalsIgnoreCase("y")) {
                    AppUtil.showLoginConfirmDialog(getActivity());
                    return;
                }

                // ReserveListAdapter sets the tag only on rows whose cancel flag is "y", and a
                // request is shown only when the cancel URL is not blank.
                if (view.getTag() != null) {
                    LibraryBookInfo info = (LibraryBookInfo) view.getTag();
                    if (info != null) {
                        if (info.getCancelServiceUrl() != null
                                && info.getCancelServiceUrl().trim().length() != 0) {
                            showCancelConfirm(info);
                        }
                    }
                }
            }
        }
    };

    /**
     * Asks the user to confirm the cancel of one book; only the positive button starts CancelTask,
     * with the book's cancel URL as its only parameter.
     */
    private void showCancelConfirm(final LibraryBookInfo info) {

        // BadTokenException comes when the activity window is already gone; catching it means the
        // dialog is just not shown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage(info.getBookTitle() + " 도서를 타관대출취소 하시겠습니까?");
            builder.setPositiveButton("타관대출취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is closed before the task starts so it does not stay on screen
                    // together with CancelTask's progress dialog.
                    new CancelTask().execute(info.getCancelServiceUrl());
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
            
        } catch (WindowManager.BadTokenException e) {}
    }

    /**************************************************************************/
    /* 취소 */
    /**************************************************************************/

    private class CancelTask extends AsyncTask<String, Integer, RecordBean> {

        /**
         * Spinner shown while the cancel request runs; the user can cancel it with the back key,
         * which cancels the task.
         */
        private ProgressDialog progressDialog = null;

        @Override
        protected RecordBean doInBackground(String... params) {
            // With no URL there is nothing to call, and onPostExecute then treats the null result
            // as a communication failure.
            if (params == null || params.length == 0) {
                return null;
            }

            // The full package name is needed because the simple name LibraryResponseParser is
            // already imported from the mylibrary parser package.
            return eco.changwon.ulibrary.api.LibraryResponseParser.parseResultOnly(params[0]);
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // The dialog is closed only when it still shows and the task was not cancelled; a
            // cancel through the dialog has already closed it. Window errors from a gone activity
            // are ignored.
            if (progressDialog != null && progressDialog.isShowing() && !isCancelled()) {
                try {
                    progressDialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                } catch (IllegalArgumentException e) {}
            }

            // Set before the isAdded check so cancel clicks work again even when the result is
            // dropped.
            idle = true;

            // A fragment that is no longer attached cannot reach its resources or activity, so the
            // result is dropped.
            if (isCancelled() || !isAdded()) {
                return;
            }

            // A null result or one marked unsuccessful counts as a failed request and shows the
            // shared communication error message.
            if (result == null || !result.isSuccess()) {
                String msg = getResources().getString(R.string.msg_can_not_communication);
                AppUtil.showAlert(getActivity(), "", msg, "");
                return;
            }

            // The request reached the server but only a result code of exactly "Y" means the
            // cancel took place; otherwise the server's message is shown, or an empty one.
            if (result.getResultCode() == null || !result.getResultCode().equals("Y")) {
                String msg = "";
                if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
                    msg = result.getResultMessage();
                }
                AppUtil.showAlert(getActivity(), "", msg, "");
                return;
            }

            AppUtil.showAlert(getActivity(), "", "타관대출 취소 되었습니다.", "");

            // After a cancel that worked, this list is reloaded from page 1 so the row shows its
            // new state.
            resetList();
            new LoadTask().execute();

            // Lets any registered cancelled-list fragment reload too; the request list does not
            // register the receiver, so it is not reloaded a second time.
            getActivity().sendBroadcast(new Intent("action_cancel_refresh"));
        }

        /**
         * A task cancelled through the dialog never reaches onPostExecute, so idle must be set
         * true here or no further clicks or loads could start.
         */
        protected void onCancelled() {
            super.onCancelled();
            idle = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            idle = false;

            // Built in onPreExecute because it runs on the UI thread before doInBackground starts.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("타관대출 취소 중입니다.");

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Passing true also interrupts the background thread if the request is still
                    // running.
                    CancelTask.this.cancel(true);
                }
            });

            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {} catch (IllegalArgumentException e) {}
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**************************************************************************/
    /* Loader */
    /**************************************************************************/

    private class LoadTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected RecordBean doInBackground(String... params) {
            // Stops early if the task was cancelled or the fragment detached before the background
            // work began; getActivity() and getResources() are used below.
            if (isCancelled() || !isAdded()) {
                return null;
            }

            // The service name is the only part of the URL that depends on type; both lists use
            // the same parameters after it.
            String serviceName = "";
            if (type.equals("1")) {
                serviceName = "MB_07_01_05_SERVICE";
            } else {
                serviceName = "MB_07_01_03_SERVICE";
            }

            // The stored familyCode preference decides which user number is sent.
            String familyCode = AppUtil.getPreference(getActivity().getBaseContext(), "familyCode");

            if (isCancelled() || !isAdded()) {
                return null;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append(getResources().getString(R.string.url_changwon_web));
            buffer.append("serviceName=" + serviceName);

            // With a non-blank familyCode that code is sent with familyYn=N; otherwise the user
            // number from AppUtil.getLibUserNo is sent with familyYn=Y.
            if (familyCode != null && familyCode.trim().length() != 0) {
                buffer.append("&libUserNo=" + familyCode);
                buffer.append("&familyYn=N");
            } else {
                buffer.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(), true));
                buffer.append("&familyYn=Y");
            }

            // Asks for one page of 10 rows; for example pageIndex 3 sends
            // currentCount=3&pageCount=10.
            buffer.append("&currentCount=" + pageIndex);
            buffer.append("&pageCount=" + 10);
            buffer.append("&deviceType=" + getResources().getString(R.string.device_type));
            // The parser receives the full request URL and type, and returns the book rows as
            // payload along with the total count and result fields.
            return LibraryResponseParser.parseIllTransList(type, buffer.toString());
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // Hidden on every result, since only a first load shows it.
            progressLayout.setVisibility(View.GONE);

            // Set before the isAdded check so a later scroll or cancel can start a task even if
            // this result is dropped.
            idle = true;

            if (isCancelled() || !isAdded()) {
                return;
            }

            // New rows are added before any result code check, so a page that arrives with a
            // non-"Y" code is still put into books.
            if (result != null && result.getPayload() != null) {
                ArrayList<LibraryBookInfo> newBook = (ArrayList<LibraryBookInfo>) result
                        .getPayload();

                for (int i = 0; i < newBook.size(); i++) {
                    books.add(newBook.get(i));
                }

                // The count text is refreshed only when the server sends a total; otherwise the
                // last known totalCount is kept.
                if (result.getTotalCount() != null) {
                    totalCount = Integer.parseInt(result.getTotalCount());
                    countText.setText("" + totalCount + " 권 최근 1년 기준");
                    countText.setVisibility(View.VISIBLE);
                }
            } else {
                countText.setText("");
                countText.setVisibility(View.GONE);
                // The page was not loaded, so the next load asks for it again.
                if (pageIndex > 1) pageIndex--;
            }

            // The adapter is built only on the first result after creation or a reset; later pages
            // only add to books and notify.
            if (adapter == null) {
                // The footer is added before setAdapter because older ListView versions accept
                // footer views only before an adapter is set.
                listView.addFooterView(footerView);
                if (type.equals("1")) {
                    adapter = new CancelListAdapter(getActivity().getBaseContext(),
                            R.layout.mylibrary_fragment_reserve_ill_cancel_cell, books);
                } else {
                    adapter = new ReserveListAdapter(getActivity().getBaseContext(),
                            R.layout.mylibrary_fragment_reserve_ill_cell, books);
                }
                listView.setAdapter(adapter);
            }

            // Once every reported row is loaded the footer goes; for example a total of 23 keeps
            // it after 10 and 20 rows and removes it at 23.
            if (totalCount <= books.size()) {
                listView.removeFooterView(footerView);
            }

            // A failed request hides the list and shows the communication error in the empty-state
            // layout; removing a footer that is not attached is caught and ignored.
            if (result == null || !result.isSuccess()) {
                try {
                    listView.removeFooterView(footerView);
                } catch (Exception e) { }
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
                return;
            }

            // A server answer with a code other than "Y" also hides the list, showing the server's
            // message, or an empty one if there is none.
            if (result.getResultCode() == null || !result.getResultCode().equals("Y")) {
                String msg = "";
                if (result.getResultMessage() != null
                        && result.getResultMessage().length() != 0) {
                    msg = result.getResultMessage();
                }
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(msg);
                return;
            }

            // With a successful call and no rows at all, the server's message is shown if it has
            // one, otherwise the shared no-data text.
            if (books.size() == 0) {
                String msg;
                if (result.getResultMessage() != null
                        && result.getResultMessage().length() != 0) {
                    msg = result.getResultMessage();
                } else {
                    msg = getResources().getString(R.string.msg_no_data);
                }
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(msg);
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }

            // Redraws the list after the new rows are in; this also covers the earlier adapter
            // creation.
            adapter.notifyDataSetChanged();
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            idle = false;

            // The full-screen progress layout appears only for the first page; later pages rely on
            // the list footer.
            if (firstLoad) {
                firstLoad = false;
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**************************************************************************/
    /* 신청 */
    /**************************************************************************/

    private class ReserveListAdapter extends ArrayAdapter<LibraryBookInfo> {

        /**
         * Same list object as the fragment's books field, passed in by LoadTask, so rows appended
         * there are seen here.
         */
        private ArrayList<LibraryBookInfo> books;
        private int layoutRes;

        public ReserveListAdapter(Context context, int textViewResourceId,
                ArrayList<LibraryBookInfo> objects) {
            super(context, textViewResourceId, objects);
            this.books = objects;
            this.layoutRes = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ReserveViewHolder holder;

            // A new row view is inflated only when no recycled view is given; the holder stored in
            // its tag saves the findViewById lookups when the view is reused.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutRes, parent, false);
                holder = new ReserveViewHolder();
                holder.imageBook = (ImageView) v.findViewById(R.id.imageBook);
                holder.textTitle = (TextView) v.findViewById(R.id.textTitle);
                holder.textAuthor = (TextView) v.findViewById(R.id.textAuthor);
                holder.textPublisher = (TextView) v.findViewById(R.id.textPublisher);
                holder.textPublishDate = (TextView) v.findViewById(R.id.textPublishDate);
                holder.textIsbn = (TextView) v.findViewById(R.id.textIsbn);
                holder.textApplyDate = (TextView) v.findViewById(R.id.textApplyDate);
                holder.textReceiveLibName = (TextView) v.findViewById(R.id.textReceiveLibName);
                holder.textHaveLibName = (TextView) v.findViewById(R.id.textHaveLibName);
                holder.textState = (TextView) v.findViewById(R.id.textState);
                holder.btnCancel = (Button) v.findViewById(R.id.btnCancel);
                v.setTag(holder);
            } else {
                holder = (ReserveViewHolder) v.getTag();
            }

            // The position is checked against the list size; a row with no matching entry keeps
            // whatever the recycled view held.
            if (books.size() > position) {
                LibraryBookInfo info = books.get(position);

                if (info != null) {

                    // A non-empty image URL is handed to the image loader; otherwise the
                    // placeholder drawable is set so a recycled view does not keep another book's
                    // cover.
                    if (info.getImageUrl() != null
                            && info.getImageUrl().length() != 0) {
                        ImageLoader.load(info.getImageUrl(), holder.imageBook);
                    } else {
                        holder.imageBook.setImageResource(R.drawable.bg_no_book);
                    }

                    if (info.getBookTitle() != null) {
                        holder.textTitle.setText(info.getBookTitle());
                    } else {
                        holder.textTitle.setText("");
                    }

                    if (info.getAuthorName() != null) {
                        holder.textAuthor.setText(info.getAuthorName());
                    } else {
                        holder.textAuthor.setText("");
                    }

                    if (info.getPublisherName() != null) {
                        holder.textPublisher.setText(info.getPublisherName());
                    } else {
                        holder.textPublisher.setText("");
                    }

                    if (info.getPublishDate() != null) {

                        String devider = "";
                        if (info.getPublishDate() != null
                                && info.getPublishDate().trim().length() != 0
                                && info.getIsbn() != null
                                && info.getIsbn().trim().length() != 0) {
                            devider = " / ";
                        }
                        holder.textPublishDate.setText(info.getPublishDate() + devider);
                    } else {
                        holder.textPublishDate.setText("");
                    }

                    if (info.getIsbn() != null) {
                        holder.textIsbn.setText(info.getIsbn());
                    } else {
                        holder.textIsbn.setText("");
                    }
                    
                    if (info.getRequestDate() != null) {
                        holder.textApplyDate.setText(info.getRequestDate());
                    } else {
                        holder.textApplyDate.setText("");
                    }

                    if (info.getRequestLibraryName() != null) {
                        holder.textReceiveLibName.setText(info.getRequestLibraryName());
                    } else {
                        holder.textReceiveLibName.setText("");
                    }
                    
                    if (info.getProvideLibraryName() != null) {
                        holder.textHaveLibName.setText(info.getProvideLibraryName());
                    } else {
                        holder.textHaveLibName.setText("");
                    }

                    if (info.getIllTransStatus() != null) {
                        holder.textState.setText(info.getIllTransStatus());
                    } else {
                        holder.textState.setText("");
                    }

                    // The cancel button shows only when the row's cancel flag is "y" in any case;
                    // the tag carries the row's data for cancelClickListener.
                    if (info.getCancelUseYn() != null
                            && info.getCancelUseYn().equalsIgnoreCase("y")) { // 취소 가능
                        holder.btnCancel.setVisibility(View.VISIBLE);
                        holder.btnCancel.setOnClickListener(cancelClickListener);
                        holder.btnCancel.setTag(info);
                    } else {
                        // Recycled views may still hold a listener and tag from an earlier row, so
                        // the listener is cleared as well as the button being hidden.
                        holder.btnCancel.setOnClickListener(null);
                        holder.btnCancel.setVisibility(View.GONE);
                    }
                }
            }

            // Next-page trigger: it fires only when at least 10 rows are loaded, the server
            // reports more, the last row is being drawn and no task is running.
            int listCount = books.size();
            if (listCount >= 10) {
                if (totalCount > listCount) {
                    if (position == listCount - 1) {
                        if (idle) { // 로딩 중 스크롤 방지
                            // The page number rises before the load so LoadTask asks for the
                            // following page; LoadTask lowers it again when that page fails.
                            pageIndex++;
                            new LoadTask().execute();
                        }
                    }
                }
            }
            return v;
        }

        /**
         * Cached child views of one request row, stored in the row view's tag.
         */
        public class ReserveViewHolder {
            public ImageView imageBook;
            public TextView textTitle;
            public TextView textAuthor;
            public TextView textPublisher;
            public TextView textPublishDate;
            public TextView textApplyDate;
            public TextView textReceiveLibName;
            public TextView textHaveLibName;
            public TextView textState;
            public TextView textIsbn;
            public Button btnCancel;
        }
    }

    /**************************************************************************/
    /* 취소 */
    /**************************************************************************/

    private class CancelListAdapter extends ArrayAdapter<LibraryBookInfo> {

        /**
         * Same list object as the fragment's books field, given by LoadTask when type is "1".
         */
        private ArrayList<LibraryBookInfo> books;
        private int layoutRes;

        public CancelListAdapter(Context context, int textViewResourceId,
                ArrayList<LibraryBookInfo> objects) {
            super(context, textViewResourceId, objects);
            this.books = objects;
            this.layoutRes = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            CancelViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutRes, parent, false);
                holder = new CancelViewHolder();
                holder.imageBook = (ImageView) v.findViewById(R.id.imageBook);
                holder.textTitle = (TextView) v.findViewById(R.id.textTitle);
                holder.textAuthor = (TextView) v.findViewById(R.id.textAuthor);
                holder.textPublisher = (TextView) v.findViewById(R.id.textPublisher);
                holder.textPublishDate = (TextView) v.findViewById(R.id.textPublishDate);
                holder.textIsbn = (TextView) v.findViewById(R.id.textIsbn);
                holder.textApplyDate = (TextView) v.findViewById(R.id.textApplyDate);
                holder.textCancelDate = (TextView) v.findViewById(R.id.textCancelDate);
                holder.textReceiveLibName = (TextView) v.findViewById(R.id.textReceiveLibName);
                holder.textHaveLibName = (TextView) v.findViewById(R.id.textHaveLibName);
                v.setTag(holder);
            } else {
                holder = (CancelViewHolder) v.getTag();
            }

            // Fills a row like ReserveListAdapter does, with a cancel date instead of the status
            // text and no cancel button.
            if (books.size() > position) {
                LibraryBookInfo info = books.get(position);

                if (info != null) {

                    if (info.getImageUrl() != null
                            && info.getImageUrl().length() != 0) {
                        ImageLoader.load(info.getImageUrl(), holder.imageBook);
                    } else {
                        holder.imageBook.setImageResource(R.drawable.bg_no_book);
                    }

                    if (info.getBookTitle() != null) {
                        holder.textTitle.setText(info.getBookTitle());
                    } else {
                        holder.textTitle.setText("");
                    }

                    if (info.getAuthorName() != null) {
                        holder.textAuthor.setText(info.getAuthorName());
                    } else {
                        holder.textAuthor.setText("");
                    }

                    if (info.getPublisherName() != null) {
                        holder.textPublisher.setText(info.getPublisherName());
                    } else {
                        holder.textPublisher.setText("");
                    }

                    if (info.getPublishDate() != null) {

                        String devider = "";
                        if (info.getPublishDate() != null
                                && info.getPublishDate().trim().length() != 0
                                && info.getIsbn() != null
                                && info.getIsbn().trim().length() != 0) {
                            devider = " / ";
                        }
                        holder.textPublishDate.setText(info.getPublishDate() + devider);
                    } else {
                        holder.textPublishDate.setText("");
                    }

                    if (info.getIsbn() != null) {
                        holder.textIsbn.setText(info.getIsbn());
                    } else {
                        holder.textIsbn.setText("");
                    }

                    // Every text field is set on each call, to an empty string when null, so
                    // recycled views never show another row's values.
                    if (info.getCancelDate() != null) {
                        holder.textCancelDate.setText(info.getCancelDate());
                    } else {
                        holder.textCancelDate.setText("");
                    }

                    if (info.getRequestDate() != null) {
                        holder.textApplyDate.setText(info.getRequestDate());
                    } else {
                        holder.textApplyDate.setText("");
                    }

                    if (info.getRequestLibraryName() != null) {
                        holder.textReceiveLibName.setText(info.getRequestLibraryName());
                    } else {
                        holder.textReceiveLibName.setText("");
                    }

                    if (info.getProvideLibraryName() != null) {
                        holder.textHaveLibName.setText(info.getProvideLibraryName());
                    } else {
                        holder.textHaveLibName.setText("");
                    }
                }
            }

            // Uses the same next-page rule as ReserveListAdapter: 10 or more rows loaded, more on
            // the server, last row drawn and idle true.
            int listCount = books.size();
            if (listCount >= 10) {
                if (totalCount > listCount) {
                    if (position == listCount - 1) {
                        if (idle) { // 로딩 중 스크롤 방지
                            pageIndex++;
                            new LoadTask().execute();
                        }
                    }
                }
            }
            return v;
        }

        /**
         * Cached child views of one cancelled-list row, stored in the row view's tag.
         */
        public class CancelViewHolder {
            public ImageView imageBook;
            public TextView textTitle;
            public TextView textAuthor;
            public TextView textPublisher;
            public TextView textPublishDate;
            public TextView textIsbn;
            public TextView textApplyDate;
            public TextView textCancelDate;
            public TextView textReceiveLibName;
            public TextView textHaveLibName;
        }
    }
}
