/*
 * Shows one library book's details and runs the actions offered for it: reservation, unmanned
 * reservation, inter-library loan and adding a favorite. onCreateView starts BookLoadTask with the
 * detail URL. A successful load stores bookInfo, lets bindBookInfo fill the views and enable the
 * buttons, and then starts MemberListTask, which fills members and hasMultipleMembers. Taps go
 * through clickListener, which checks the shared idle flag, bookInfo and, for three of the
 * buttons, the stored certification flag. It then opens a dialog, opens another fragment, or
 * starts ReserveTask or FavoriteAddTask. Reservation relies on the member list loaded earlier to
 * decide whether the user must pick a family member first.
 */
package eco.changwon.ulibrary.activity.lib.bestbooks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibDetail;
import eco.changwon.ulibrary.activity.lib.model.LibSummary;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

public class BookDetailFragment extends BaseContentFragment {
    /**
     * Set only by BookLoadTask when the result code is "Y" and the payload is non-null, so it
     * stays null until a load succeeds. Every click case checks it for null first. ReserveTask and
     * FavoriteAddTask read its library code from their background threads.
     */
    private LibDetail bookInfo = null;
    /**
     * Payload of MemberListTask, cast to a list of LibSummary. It stays null until that task gets
     * a "Y" result. The family-member chooser in showReserveDialog indexes it by the tapped
     * position.
     */
    private ArrayList<LibSummary> members=null;

    /**
     * Inflated in onCreateView. bindBookInfo and disableActionButtons look up every view they
     * change through it, so neither may run before onCreateView.
     */
    private View rootView = null;
    private LinearLayout bookInfoLayout = null;
    /**
     * Shared by BookLoadTask and MemberListTask. Each shows it in onPreExecute and hides it in
     * onPostExecute, so after a load it stays visible until the member list also returns.
     */
    private LinearLayout progressLayout = null;
    private LinearLayout noDataLayout = null;
    private TextView noDataText = null;

    /**
     * Stored in the arguments under the key "bookKey" and read back from there in onCreateView.
     * BookLoadTask passes it to ResponseParser.parseBookDetail.
     */
    private String detailUrl = null;

    /**
     * Busy flag shared by all tasks. Each task's onPreExecute sets it false and its onPostExecute
     * (or onCancelled, for a cancelled one) sets it true again. Every button handler ignores taps
     * while it is false, so only one request runs at a time.
     */
    private boolean idle = true;
    /**
     * Set true only when MemberListTask returns more than one member. While false, confirming a
     * reservation goes straight to ReserveTask without a member chooser.
     */
    private boolean hasMultipleMembers=false;

    /**
     * Leaves detailUrl null. onCreateView then takes the URL from the arguments, if any were set.
     */
    public BookDetailFragment(){

    }

    /**
     * The URL is used once by the load started in onCreateView, and kept in the arguments for the
     * fragment the system recreates with the no-argument constructor.
     */
    public BookDetailFragment(String detailUrl){
        this.detailUrl = detailUrl;
        Bundle args = new Bundle();
        args.putString("bookKey", detailUrl);
        setArguments(args);
    }

    /**
     * Asks the user to confirm the reservation and chooses which library user number goes to
     * ReserveTask. Without multiple members, or with a null or empty member list, it passes null,
     * so the task falls back to the stored user number. Otherwise a second dialog lists the
     * members. A BadTokenException, raised when the activity window can no longer show dialogs, is
     * swallowed and nothing is reserved.
     */
    private void showReserveDialog(String bookTitle) {
        try {
            AlertDialog.Builder reserve_dialog = new AlertDialog.Builder(getActivity());
            reserve_dialog.setTitle("알림");
            String msg = bookTitle + " 도서를 예약 하시겠습니까?";
            reserve_dialog.setMessage(msg);
            reserve_dialog.setPositiveButton("예약", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (!hasMultipleMembers) {
                        // A null second parameter makes ReserveTask look up the signed-in user's
                        // number through AppUtil.getLibUserNo.
                        new ReserveTask().execute(bookInfo.getBookKey(), null);
                    }else if (hasMultipleMembers) {
                        if (members==null || members.isEmpty()) {
                            new ReserveTask().execute(bookInfo.getBookKey(), null);
                        }
                        else {
                            // Each entry shows the member's name and available
                            // reservation count, in the same order as members, so which indexes
                            // members directly.
                            String[] items = new String[members.size()];
                            for (int i = 0; i < members.size(); i++) {
                                items[i] = members.get(i).getName() + " (예약가능건수 : " + members.get(i).getAvailableCount() + "건)";
                            }

                            AlertDialog.Builder reserve_dialog = new AlertDialog.Builder(getActivity());
                            reserve_dialog.setTitle("가족회원을 선택하세요.");
                            // -1 means no row is preselected. Tapping a row closes the chooser and
                            // acts at once, with no separate confirm button.
                            reserve_dialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // "Y" (any case) reserves for that member's own library user
                                    // number. "N" shows an alert, and any other value closes the
                                    // chooser without doing anything.
                                    if (members.get(which).getReservableYn().equalsIgnoreCase("Y")) {
                                        new ReserveTask().execute(bookInfo.getBookKey(), members.get(which).getLibUserNo());
                                    } else if (members.get(which).getReservableYn().equalsIgnoreCase("N")) {

                                        // The alert only closes itself. To pick another member the
                                        // user must tap the reservation button again and go
                                        // through both dialogs.
                                        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(getActivity());
                                        alert_dialog.setTitle("예약불가 회원");
                                        alert_dialog.setMessage("선택한 회원은 예약이 불가능합니다. 다른회원을 선택해주세요.");
                                        alert_dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                return;
                                            }
                                        });
                                        alert_dialog.create();
                                        alert_dialog.show();
                                    }
                                }
                            });

                            reserve_dialog.create();
                            reserve_dialog.show();
                        }
                    }else{
                        dialog.dismiss();
                    }
                }
            });

            reserve_dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            reserve_dialog.create();
            reserve_dialog.show();
        }catch (WindowManager.BadTokenException e) {

        }
    }

    // 예약  텍스트
    private String buildReservationText() {
        // Returns an HTML fragment for Html.fromHtml. For example, a count of "3" gives "[<font
        // color=#0000FF>예약:3명</font>]", which displays in blue. A blank count gives an empty
        // string.
        String text="";

        // trim() needs a non-null count. bindBookInfo calls this only after checking that the
        // count is neither null nor blank.
        if (bookInfo.getReservationCount().trim().length()!=0) {
            text="[<font color=#0000FF>예약:"+bookInfo.getReservationCount()+"명</font>]";
        }

        return text;
    }

    // 반납예정  텍스트
    private String buildReturnDateText() {
        // Wraps the return date in brackets with no HTML tags, so Html.fromHtml shows it as plain
        // text. bindBookInfo calls it only when the date is non-null and non-blank.
        String text="";

        if (bookInfo.getReturnDate().trim().length()!=0) {
            text="[반납예정:"+bookInfo.getReturnDate()+"]";
        }

        return text;
    }

    // 액션 버튼 비활성화
    private void disableActionButtons(){

        // Runs after a successful reservation. It removes the listeners and greys the reservation
        // and inter-library-loan buttons so the same book can't be sent again from this screen.
        // The unmanned and favorite buttons keep their listeners.
        rootView.findViewById(R.id.btnReservation).setOnClickListener(null);
        rootView.findViewById(R.id.btnReservation).setBackgroundColor(Color.parseColor("#e5e5e5"));

        rootView.findViewById(R.id.btnIll).setOnClickListener(null);
        rootView.findViewById(R.id.btnIll).setBackgroundColor(Color.parseColor("#e5e5e5"));

    }
    /**
     * Copies each bookInfo field into its view, writing an empty string when the field is null or
     * blank. It then picks the status line and enables each action button according to its "Y"
     * flag. The views persist, so every field is set explicitly on each call, including the empty
     * case.
     */
    private void bindBookInfo(){

        if (bookInfo.getImageUrl() != null && bookInfo.getImageUrl().trim().length() != 0) {
            // A non-blank image URL goes to ImageLoader; otherwise the placeholder drawable is
            // shown.
            ImageLoader.load(bookInfo.getImageUrl(), (ImageView) rootView.findViewById(R.id.imageBook));
        } else {
            ((ImageView) rootView.findViewById(R.id.imageBook)).setImageResource(R.drawable.bg_no_book);
        }

        if (bookInfo.getTitle() != null && bookInfo.getTitle().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textBookTitle)).setText(bookInfo.getTitle());
        } else {
            ((TextView) rootView.findViewById(R.id.textBookTitle)).setText("");
        }
        if (bookInfo.getAuthor() != null && bookInfo.getAuthor().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textBookAuthor)).setText(bookInfo.getAuthor());
        } else {
            ((TextView) rootView.findViewById(R.id.textBookAuthor)).setText("");
        }
        if (bookInfo.getPublisher() != null && bookInfo.getPublisher().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textPublisher)).setText(bookInfo.getPublisher());
        } else {
            ((TextView) rootView.findViewById(R.id.textPublisher)).setText("");
        }
        if (bookInfo.getRegistNo() != null && bookInfo.getRegistNo().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textRegistNo)).setText(bookInfo.getRegistNo());
        } else {
            ((TextView) rootView.findViewById(R.id.textRegistNo)).setText("");
        }

        if (bookInfo.getIsbn()!=null && bookInfo.getIsbn().trim().length()!=0) {
            ((TextView) rootView.findViewById(R.id.textIsbnNo)).setText(bookInfo.getIsbn());
        } else {
            ((TextView) rootView.findViewById(R.id.textIsbnNo)).setText("");
        }

        // The extra line under the status depends on the status text. If the status contains
        // "대출중", it shows the return date. Otherwise it shows the reservation count. In both cases
        // the line is hidden when its source value is blank. For example, a status without that
        // word and a count of "2" shows the blue reservation text, while a status containing it
        // with an empty return date hides the line.
        if (bookInfo.getWorkingStatus() != null && bookInfo.getWorkingStatus().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textBookStatus)).setText(bookInfo.getWorkingStatus());

            //대출중 일때
            if (bookInfo.getWorkingStatus()!=null && bookInfo.getWorkingStatus().contains("대출중")) {
                if (bookInfo.getReturnDate()==null || bookInfo.getReturnDate().trim().length()==0) {
                    rootView.findViewById(R.id.textReturnDate).setVisibility(View.GONE);
                }
                else{
                    rootView.findViewById(R.id.textReturnDate).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.textReturnDate)).setText(Html.fromHtml(buildReturnDateText()));
                }
            }else{
                if (bookInfo.getReservationCount() == null || bookInfo.getReservationCount().trim().length() == 0) {
                    rootView.findViewById(R.id.textReturnDate).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.textReturnDate).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.textReturnDate)).setText(Html.fromHtml(buildReservationText()));
                }
            }
        } else {
            ((TextView) rootView.findViewById(R.id.textBookStatus)).setText("");
            // With no status, the line is hidden so text from an earlier bind doesn't linger.
            rootView.findViewById(R.id.textReturnDate).setVisibility(View.GONE);
        }

        if (bookInfo.getCallNo() != null && bookInfo.getCallNo().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textCallNo)).setText(bookInfo.getCallNo());
        } else {
            ((TextView) rootView.findViewById(R.id.textCallNo)).setText("");
        }

        if (bookInfo.getLocation() != null && bookInfo.getLocation().trim().length() != 0) {
            ((TextView) rootView.findViewById(R.id.textLocation)).setText(bookInfo.getLocation());
        } else {
            ((TextView) rootView.findViewById(R.id.textLocation)).setText("");
        }

        // Each action button is either green with clickListener attached or grey with no listener.
        // The flag is compared case-insensitively, so "y" also enables the button, and null or any
        // other value disables it.
        if (bookInfo.isReservable()!=null && bookInfo.isReservable().equalsIgnoreCase("Y")){
            rootView.findViewById(R.id.btnReservation).setBackgroundColor(Color.parseColor("#6cb740"));
            rootView.findViewById(R.id.btnReservation).setOnClickListener(clickListener);
        }
        else{
            rootView.findViewById(R.id.btnReservation).setBackgroundColor(Color.parseColor("#e5e5e5"));
            rootView.findViewById(R.id.btnReservation).setOnClickListener(null);
        }

        // Unmanned reservation follows the same rule, using the unmanned-reservable flag.
        if (bookInfo.isUnmannedReservable()!=null && bookInfo.isUnmannedReservable().equalsIgnoreCase("Y")){
            rootView.findViewById(R.id.btnUnMan).setBackgroundColor(Color.parseColor("#6cb740"));
            rootView.findViewById(R.id.btnUnMan).setOnClickListener(clickListener);
        }
        else{
            rootView.findViewById(R.id.btnUnMan).setOnClickListener(null);
            rootView.findViewById(R.id.btnUnMan).setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        // Inter-library loan follows the same rule, using the inter-loanable flag.
        if (bookInfo.isInterLoanable()!=null  && bookInfo.isInterLoanable().equalsIgnoreCase("Y")){
            rootView.findViewById(R.id.btnIll).setBackgroundColor(Color.parseColor("#6cb740"));
            rootView.findViewById(R.id.btnIll).setOnClickListener(clickListener);

        }
        else{
            rootView.findViewById(R.id.btnIll).setOnClickListener(null);
            rootView.findViewById(R.id.btnIll).setBackgroundColor(Color.parseColor("#e5e5e5"));

        }

        // The favorite button is always wired. Its library code and book key are checked only when
        // it is tapped.
        rootView.findViewById(R.id.btnFavorite).setOnClickListener(clickListener);
    }
    /**
     * One listener serves all four buttons and dispatches on the view id. Every case does nothing
     * while idle is false or bookInfo is null. Reservation, unmanned reservation and inter-library
     * loan also need the certification flag from LibraryDb to equal "y" in any case; otherwise the
     * login confirmation dialog opens. The favorite case skips the certification check.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReservation:
                    if (idle) {
                        if (bookInfo != null) {
                            // A new LibraryDb is created on each tap, so the flag reflects a login
                            // that happened after the screen was opened.
                            String certifyYn=new LibraryDb(getActivity().getBaseContext()).getCertifyYn();
                            if (certifyYn!=null && certifyYn.equalsIgnoreCase("y")) {
                                if (bookInfo != null) {
                                    // A blank library code or book key stops here with an alert,
                                    // before any dialog opens. Both values are needed later in the
                                    // reservation request.
                                    if (bookInfo.getLibCode() == null || bookInfo.getLibCode().trim().length() == 0) {
                                        AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                        return;
                                    }
                                    if (bookInfo.getBookKey() == null || bookInfo.getBookKey().trim().length() == 0) {
                                        AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                        return;
                                    }
                                    showReserveDialog(bookInfo.getTitle());
                                } else {
                                    AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                }
                            }
                            else{
                                AppUtil.showLoginConfirmDialog(getActivity());
                            }
                        }
                    }
                    break;
                case R.id.btnUnMan:
                    if(idle)
                    {
                        if(bookInfo!=null){
                            String certifyYn=new LibraryDb(getActivity().getBaseContext()).getCertifyYn();
                            if (certifyYn!=null && certifyYn.equalsIgnoreCase("y")) {
                                if(bookInfo.getLibCode()==null || bookInfo.getLibCode().trim().length()==0){
                                    AppUtil.showAlert(getActivity(), "알림", "도서관 정보를 찾을 수 없습니다.", "확인");
                                    return;
                                }
                                if(bookInfo.getBookKey()==null || bookInfo.getBookKey().trim().length()==0){
                                    AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                    return;
                                }

                                // Opens the unmanned reservation screen. The argument order is
                                // title, author, publisher, library name, book key, library code.
                                // Note that the library code comes last here.
                                FragmentNavigator.showFragment(getActivity(),
                                        new BookDetailFragment2(bookInfo.getTitle(), bookInfo.getAuthor(), bookInfo.getPublisher(), bookInfo.getLibName(), bookInfo.getBookKey(),bookInfo.getLibCode() ),
                                        "무인예약현황");
                            }
                            else{
                                AppUtil.showLoginConfirmDialog(getActivity());
                            }

                        }

                    }
                    break;
                case R.id.btnIll:
                    if(idle)
                    {
                        if(bookInfo!=null){
                            String certifyYn=new LibraryDb(getActivity().getBaseContext()).getCertifyYn();
                            if (certifyYn!=null && certifyYn.equalsIgnoreCase("y")) {
                                if(bookInfo.getLibCode()==null || bookInfo.getLibCode().trim().length()==0){
                                    AppUtil.showAlert(getActivity(), "알림", "도서관 정보를 찾을 수 없습니다.", "확인");
                                    return;
                                }
                                if(bookInfo.getBookKey()==null || bookInfo.getBookKey().trim().length()==0){
                                    AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                    return;
                                }

                                // The inter-library-loan screen takes the library code before the
                                // library name, unlike BookDetailFragment2 above. Keep each
                                // constructor's order when editing.
                                FragmentNavigator.showFragment(getActivity(),
                                        new InterLibraryLoanFragment(bookInfo.getTitle(), bookInfo.getAuthor(), bookInfo.getPublisher(), bookInfo.getLibCode(), bookInfo.getLibName(), bookInfo.getBookKey()),
                                        "타관대출");
                            }
                            else{
                                AppUtil.showLoginConfirmDialog(getActivity());
                            }

                        }

                    }
                    break;
                case R.id.btnFavorite:
                    if(idle){
                        if(bookInfo!=null) {
                            if(bookInfo.getLibCode()==null || bookInfo.getLibCode().trim().length()==0){
                                AppUtil.showAlert(getActivity(), "알림", "도서관 정보를 찾을 수 없습니다.", "확인");
                                return;
                            }
                            if(bookInfo.getBookKey()==null || bookInfo.getBookKey().trim().length()==0){
                                AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                return;
                            }
                            if(bookInfo !=null) {
                                if(bookInfo.getLibCode()==null || bookInfo.getLibCode().trim().length()==0){
                                    AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                    return;
                                }
                                if(bookInfo.getBookKey()==null || bookInfo.getBookKey().trim().length()==0){
                                    AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                    return;
                                }
                            }else{
                                AppUtil.showAlert(getActivity(), "알림", "도서 정보를 찾을 수 없습니다.", "확인");
                                return;
                            }

                            // Only the book key is passed. The task reads the library code from
                            // bookInfo and the user number from AppUtil itself.
                            new FavoriteAddTask().execute(bookInfo.getBookKey());
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends a reservation request. params[0] is the book key and params[1] is a member's library
     * user number, or null for the signed-in user. The result code "Y" means reserved. Any other
     * code shows the server's message, and a null or unsuccessful result shows the communication
     * error.
     */
    private class ReserveTask extends AsyncTask<String, Integer, RecordBean> {
        /**
         * Created in onPreExecute. Cancelling it with the back key cancels the task through its
         * cancel listener.
         */
        private ProgressDialog progressDialog = null;

        @Override
        protected RecordBean doInBackground(String... params) {
            String libUserNo;
            if(params[1]!=null) {
                libUserNo = params[1];

            }else{
                libUserNo=AppUtil.getLibUserNo(getActivity().getBaseContext(), true);
            }
            Log.e("bookDetailreserve",libUserNo);
            // Query parameters are appended directly to the base URL string from resources. For
            // example, the result looks like base +
            // "serviceName=MB_02_03_02_SERVICE&libUserNo=U&libCode=L&bookKey=K&deviceType=D". The
            // base string must therefore end where the first parameter can follow.
            StringBuffer request = new StringBuffer()
                    .append(getResources().getString(R.string.url_changwon_web))
                    .append("serviceName=MB_02_03_02_SERVICE")
                    .append("&libUserNo=" + libUserNo)
                    .append("&libCode=" + bookInfo.getLibCode())
                    .append("&bookKey=" + params[0])
                    .append("&deviceType=" + getResources().getString(R.string.device_type));
            // parseResultOnly turns the response into a RecordBean. onPostExecute treats null the
            // same as a result whose isSuccess is false.
            return LibraryResponseParser.parseResultOnly(request.toString());
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // Dismissal exceptions from a window that is already gone are swallowed so that the
            // rest of onPostExecute still runs.
            if (progressDialog != null && progressDialog.isShowing() && !isCancelled()) {
                try {
                    progressDialog.dismiss();
                }catch (WindowManager.BadTokenException e) {
                }catch (IllegalArgumentException e) {
                }
            }

            // A cancelled request never gets here; onCancelled re-enables the buttons instead.
            idle = true;
            if (isCancelled())
                return;

            if (result != null && result.isSuccess()) {
                // Only an exact "Y" counts as success. In that case the reservation and
                // inter-library-loan buttons are disabled before the confirmation alert.
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
                    disableActionButtons();
                    AppUtil.showAlert(getActivity(), "알림", "예약 되었습니다.", "확인");
                }
                else{
                    String msg="오류입니다.";
                    // The server's result message replaces the generic error text only when it is
                    // non-empty.
                    if(result.getResultMessage()!=null && result.getResultMessage().length()!=0){
                        msg=result.getResultMessage();
                    }
                    AppUtil.showAlert(getActivity(), "알림", msg, "확인");
                }
            }
            else {
                // Covers a null result and a result whose isSuccess is false. Both show the same
                // communication error text.
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Needed because a cancelled task skips onPostExecute. Without this, idle would stay
            // false and every button would ignore taps.
            idle = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the dialog is built, so taps that arrive while the request runs are
            // dropped by clickListener.
            idle = false;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("예약 중입니다.");
            // Cancelling the dialog calls cancel(true), which may interrupt doInBackground. The
            // framework then calls onCancelled instead of onPostExecute.
            progressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ReserveTask.this.cancel(true);
                }
            });
            // If show() fails because the activity window is gone, the request still runs, just
            // without a visible spinner.
            try{
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
            }catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Loads the detail for the URL given to execute. On success the detail is bound and the member
     * list is requested next.
     */
    private class BookLoadTask extends AsyncTask<String, Integer, RecordBean> {
        /**
         * An empty parameter array returns null, which onPostExecute shows as the communication
         * error. onCreateView always passes exactly one element, even when the URL is null.
         */
        @Override
        protected RecordBean doInBackground(String... params) {
            if (params.length == 0)
                return null;
            return ResponseParser.parseBookDetail(params[0]);
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // Nothing is touched once the fragment is detached, because the views and resources
            // below need an attached fragment.
            if (!isAdded())
                return;
            progressLayout.setVisibility(View.GONE);
            idle = true;
            if (result != null && result.isSuccess()) {
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
                    if (result.getPayload() != null) {
                        // The payload is cast to LibDetail. Any other type would throw a
                        // ClassCastException here.
                        bookInfo = (LibDetail) result.getPayload();
                        if (bookInfo != null) {
                            bindBookInfo();

                            // The member list is requested only when a stored library user number
                            // exists. Without one, members stays null and reservation uses the
                            // single-user path.
                            if (AppUtil.getLibUserNo(getContext(), true)!=null) {

                                // MemberListTask's onPreExecute clears idle and shows the progress
                                // layout again, so the buttons ignore taps until the member list
                                // returns.
                                new MemberListTask().execute(AppUtil.getLibUserNo(getContext(), true));
                            }
                            return;
                        }
                    }
                    // A "Y" result code without a usable payload hides the detail without showing the
                    // no-data message.
                    bookInfoLayout.setVisibility(View.GONE);

                } else {
                    // Any result code other than "Y" shows the server's message, or the generic
                    // error text when the message is null or empty, in the no-data area in place
                    // of the detail.
                    String msg="오류입니다.";
                    if(result.getResultMessage()!=null && result.getResultMessage().length()!=0){
                        msg=result.getResultMessage();
                    }

                    noDataLayout.setVisibility(View.VISIBLE);
                    bookInfoLayout.setVisibility(View.GONE);
                    noDataText.setText(msg);

                }
            } else {
                // A null or unsuccessful result hides the detail and shows the communication error
                // text from resources.
                noDataLayout.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
           }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches the signed-in user's family members and their reservation status, which
     * showReserveDialog uses to offer a member choice. params[0] is the library user number. A
     * null number skips the request and returns null, which onPostExecute reports as a
     * communication error.
     */
    private class MemberListTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected RecordBean doInBackground(String... params) {
            RecordBean result=null;
            if (params.length == 0)
                return null;
            String libUserNo=params[0];

            if (libUserNo!=null) {
                // Uses the same base-URL-plus-query pattern as the other requests, with
                // serviceName=MB_07_01_07_SERVICE, and parses the reply with
                // parseFamilyReserveStatus.
                StringBuffer request = new StringBuffer()
                        .append(getResources().getString(R.string.url_changwon_web))
                        .append("serviceName=MB_07_01_07_SERVICE")
                        .append("&deviceType=" + getResources().getString(R.string.device_type))
                        .append("&libUserNo=" + libUserNo);
                result=LibraryResponseParser.parseFamilyReserveStatus(request.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            if (!isAdded())
                return;
            progressLayout.setVisibility(View.GONE);
            idle = true;
            if (result != null && result.isSuccess()) {
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
                    // An unchecked cast. A null payload leaves members null, and showReserveDialog
                    // then reserves for the signed-in user.
                    members=(ArrayList<LibSummary>)result.getPayload();
                    // Exactly one member leaves the flag false. A result code other than "Y" resets it.
                    // A failed response keeps the previous value and only shows an alert.
                    if(members!=null && members.size()>1){
                        hasMultipleMembers=true;
                    }
                }else{
                    hasMultipleMembers=false;
                }
            } else {
                // Only an alert is shown; the detail that is already bound stays on screen.
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the book to the user's favorites. params[0] is the book key, the user number comes from
     * AppUtil and the library code from bookInfo. Success, server error and communication failure
     * are reported in the same three ways as in ReserveTask, except that success disables no
     * buttons, so the book can be added again.
     */
    private class FavoriteAddTask extends AsyncTask<String, Integer, RecordBean> {
        private ProgressDialog progressDialog = null;

        @Override
        protected RecordBean doInBackground(String... params) {
            // For example, the request looks like base +
            // "serviceName=MB_02_06_02_SERVICE&libUserNo=U&libCode=L&bookKey=K&deviceType=D".
            StringBuffer request = new StringBuffer().append(getResources().getString(R.string.url_changwon_web))
                    .append("serviceName=MB_02_06_02_SERVICE")
                    .append("&libUserNo=" + AppUtil.getLibUserNo(getActivity().getBaseContext(), true))
                    .append("&libCode=" + bookInfo.getLibCode())
                    .append("&bookKey=" + params[0])
                    .append("&deviceType=" + getResources().getString(R.string.device_type));
            return LibraryResponseParser.parseResultOnly(request.toString());
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // Handles dismissal the same way ReserveTask does: only for a showing, uncancelled
            // dialog, swallowing exceptions from a window that is gone.
            if (progressDialog != null && progressDialog.isShowing() && !isCancelled()) {
                try {
                    progressDialog.dismiss();
                }catch (WindowManager.BadTokenException e) {
                }catch (IllegalArgumentException e) {
                }
            }

            // As in ReserveTask, a cancelled request is re-enabled in onCancelled.
            idle = true;
            if (isCancelled())
                return;

            if (result != null && result.isSuccess()) {
                // Only an exact "Y" result code counts as added.
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
                    AppUtil.showAlert(getActivity(), "알림", "추가되었습니다.", "확인");
                }
                else{
                    String msg="오류입니다.";
                    if(result.getResultMessage()!=null && result.getResultMessage().length()!=0){
                        msg=result.getResultMessage();
                    }
                    AppUtil.showAlert(getActivity(), "알림", msg, "확인");
                }
            }
            else {
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Restores idle after a cancel, since onPostExecute is skipped for cancelled tasks.
            idle = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("관심도서 추가중입니다.");
            // Backing out of the spinner cancels the request the same way ReserveTask's dialog
            // does.
            progressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FavoriteAddTask.this.cancel(true);
                }
            });
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
            }catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The my-library button is hidden here and shown again in onDestroyView.
        rootView = inflater.inflate(R.layout.lib_fragment_book_detail, container, false);
        // The arguments take precedence over the field, which is how a fragment recreated through
        // the no-argument constructor gets its URL back.
        if (getArguments() != null)
            detailUrl = getArguments().getString("bookKey");
        ((MainActivity) getActivity()).hideMyLibButton();

        // These views must be looked up before the task starts, because execute runs onPreExecute
        // immediately on this thread and it shows progressLayout.
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
        noDataLayout=(LinearLayout) rootView.findViewById(R.id.layoutNoData);
        noDataText=(TextView)rootView.findViewById(R.id.textNoData);
        bookInfoLayout = (LinearLayout) rootView.findViewById(R.id.layoutBookInfo);

       // Each new view starts a new load, so returning to this fragment refetches the detail and
       // the member list.
       new BookLoadTask().execute(detailUrl);
        return rootView;
    }

    /**
     * Intentionally empty. Titles passed to this fragment are ignored.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onDestroyView() {
        // Casts the host to MainActivity, as onCreateView does, so this fragment works only inside
        // that activity. Refreshing the title bar happens after the my-library button is shown
        // again.
        super.onDestroyView();
        ((MainActivity) getActivity()).showMyLibButton();
        ((MainActivity) getActivity()).updateTitleBar();
    }
}
