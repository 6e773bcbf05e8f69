/*
 * Settings screen where the user picks between four and seven quick-menu entries from a grid of
 * tappable cells. On creation it starts LoadQuickMenuTask, which fetches favorite menus from the
 * web service, stores them in LibraryDb, reads the menu list back and rebuilds the grid, seeding
 * selectedIds from each menu's favorite flag. Taps on cells add ids to or remove them from
 * selectedIds. The save button sends that set as a comma-joined list through SaveQuickMenuTask,
 * and the reset button sends a fixed list after a confirmation dialog. A save answered with result
 * code "Y" starts a fresh load, and actionEnabled is shared by the listener, the dialog and both
 * tasks to ignore input while work is pending.
 */
package eco.changwon.ulibrary.activity.setting.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtil;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;
import java.util.HashSet;

public class QuickMenuSettingFragment extends BaseContentFragment {
    /**
     * Ids of the menus currently marked as quick menus. Being a set, repeated ids collapse, and
     * its iteration order, not the tap order, decides the order of the comma list sent on save.
     */
    private HashSet<String> selectedIds = new HashSet<>();
    /**
     * Written in LoadQuickMenuTask.doInBackground on the background thread and read in its
     * onPostExecute on the UI thread.
     */
    private ArrayList<ContactRecord> quickMenuItems = null;
    private LibraryDb quickMenuStore = null;// 즐겨찾기 메뉴를 저장하는 db.

    private LinearLayout progressLayout = null;// 작업 진행을 보여주는 화면.
    private LinearLayout plusLayout = null,// 자주 사용하는 서비스
            myLibLayout = null;// 나의 도서관 서비스
    /**
     * Input gate: cleared when a save, reset or load starts, and set back when a task finishes,
     * the dialog is cancelled or a range alert is shown.
     */
    private boolean actionEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_quick, container, false);
        ((MainActivity) getActivity()).hideMyLibButton();

        quickMenuStore = new LibraryDb(getActivity().getBaseContext());

        // quick menu settings.
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
        plusLayout = (LinearLayout) rootView.findViewById(R.id.layoutPlus);
        myLibLayout = (LinearLayout) rootView.findViewById(R.id.layoutMyLib);
        rootView.findViewById(R.id.btnQuickSave).setOnClickListener(quickClickListener);
        rootView.findViewById(R.id.btnInitQuickMenu).setOnClickListener(quickClickListener);

        // load views.
        new LoadQuickMenuTask().execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showMyLibButton();
        ((MainActivity) getActivity()).updateTitleBar();
    }

    @Override
    public void setTitle(String title) {
        // nothing to do!
    }

    /**
     * One listener serves the save button, the reset button and every menu cell registered in
     * addQuickCells. The two button ids return inside the switch; any other view reaches the
     * toggle code only if it carries a quick-id tag.
     */
    private View.OnClickListener quickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnQuickSave:// 변경 내용 저장.
                    if (!actionEnabled) {
                        return;
                    }
                    actionEnabled = false;

                    // Saving is accepted only for 4 to 7 selected ids; with 3 selected, the alert
                    // is shown and the gate reopens without contacting the server.
                    if (selectedIds.size() >= 4 && selectedIds.size() <= 7) {
                        new SaveQuickMenuTask().execute();
                    } else {
                        actionEnabled = true;
                        AppUtil.showAlert(getActivity(), "알림",
                                "빠른 메뉴는 4개 이상 7개 이하로 설정해 주시기 바랍니다." ,
                                "확인");
                    }
                    return;
                case R.id.btnInitQuickMenu:// 전체 메뉴 초기화
                    if (!actionEnabled) {
                        return;
                    }
                    // The gate stays closed until a dialog button is pressed; the positive button
                    // hands it to SaveQuickMenuTask, the negative button reopens it.
                    actionEnabled = false;
                    confirmInitQuickMenu();
                    return;
            }
            // 퀵메뉴항목을 클릭하면 선택 상태를 변경한다.
            if (actionEnabled && v.getTag(R.string.key_quick_id) != null) {
                String quickId = (String) v.getTag(R.string.key_quick_id);
                String quickName = (String) v.getTag(R.string.key_quick_name);
                // Relies on the cell layout used by addQuickCells: child 0 is the icon, child 1 is
                // the label.
                LinearLayout cellLayout = (LinearLayout) v;
                TextView textView = (TextView) cellLayout.getChildAt(1);
                ImageView imageView = (ImageView) cellLayout.getChildAt(0);

                // The icon's selected state, not selectedIds, decides whether this tap deselects
                // or selects.
                if (imageView.isSelected()) {// 기존 선택된 항목의 선택을 해제한다.
                    // 4개 미만 선택방지.
                    if (selectedIds.size() < 5) {
                        actionEnabled = true;
                        AppUtil.showAlert(getActivity(), "알림",
                                "빠른 메뉴는 4개 이상 7개 이하로 설정해 주시기 바랍니다." ,
                                "확인");
                        return;
                    }
                    // Grey label marks an unselected cell and black a selected one, matching the
                    // colors set when the grid is built.
                    textView.setTextColor(Color.parseColor("#8a8a8a"));
                    cellLayout.setSelected(false);
                    imageView.setSelected(false);
                    String msg = quickName + "빠른 메뉴에서 해제됨";
                    imageView.setContentDescription(msg);
                    selectedIds.remove(quickId);
                    actionEnabled = true;

                } else {// 선택되지 않은 항목을 선택으로 만든다.
                    // 7개 초과 선택방지.
                    if (selectedIds.size() > 6) {
                        actionEnabled = true;
                        AppUtil.showAlert(getActivity(), "알림",
                                "빠른 메뉴는 4개 이상 7개 이하로 설정해 주시기 바랍니다." ,
                                "확인");
                        return;
                    }
                    textView.setTextColor(Color.parseColor("#000000"));
                    cellLayout.setSelected(true);
                    imageView.setSelected(true);
                    String msg = quickName + "빠른 메뉴로 설정됨";
                    imageView.setContentDescription(msg);
                    selectedIds.add(quickId);
                    actionEnabled = true;
                }
            }
        }
    };

    /**
     * 즐겨찾기 화면의 퀵메뉴를 초기화 한다.
     */
    private void clearQuickViews() {
        // Both containers are emptied so a reload after saving does not append a second copy of
        // the rows.
        plusLayout.removeAllViews();
        myLibLayout.removeAllViews();

    }

    /**
     * 초기화 여부를 묻고 작업을 수행한다.
     */
    private void confirmInitQuickMenu() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle("알림");
            // Setting Dialog Message
            alertDialog.setMessage("전체 메뉴를 초기화 하시겠습니까?");
            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton("초기화", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The reset sends a fixed list of eight ids as params[0], bypassing
                    // selectedIds and the 4 to 7 check made by the save button.
                    new SaveQuickMenuTask().execute("LIB_INFO,LIB_NEW_BOOK,LIB_LOAN_BEST,LIB_LOAN_STATE,LIB_RESERVE_STATE,EBOOK_LOAN_STATE,ILL_TRANS_STATE,ILL_LIB_LOAN_STATE");
                }
            });
            // Setting Negative "NO" Button
            alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    actionEnabled = true;
                }
            });
            // Showing Alert Message
            alertDialog.create();
            // If the activity window can no longer show dialogs, the BadTokenException below is
            // swallowed and no dialog appears.
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * 즐겨찾기 화면의 퀵메뉴를 추가한다.
     *
     * @param parent        메뉴를 추가할 부모뷰
     * @param launchMenuList 추가할 메뉴 리스트
     */
    private void addQuickCells(LinearLayout parent, ArrayList<ContactRecord> launchMenuList) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Three cells per row, rounded up: 8 menus give ceil(8 / 3.0) = 3 rows, the last with two
        // filled cells.
        int gridCount = (int) Math.ceil(launchMenuList.size() / 3.0);

        for (int i = 0; i < gridCount; i++) {
            LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.settings_fragment_quick_cell, null);

            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;

                // Cells past the end of the list in the last row keep their layout defaults and
                // get no tags or listener.
                if (launchMenuList.size() > index) {
                    ContactRecord menu = launchMenuList.get(index);
                    LinearLayout cellLayout = (LinearLayout) rowLayout.getChildAt(j);
                    TextView textView = (TextView) cellLayout.getChildAt(1);
                    textView.setText(menu.getMenuName());

                    // Only menus with a quick icon name get an icon, tags and the click listener;
                    // others show their name but cannot be toggled.
                    if (menu.getMenuIconNameQuick() != null) {
                        ImageView imageView = (ImageView) cellLayout.getChildAt(0);
                        Drawable d = AppUtil.getDrawableByName(getActivity(), menu.getMenuIconNameQuick());
                        imageView.setBackgroundDrawable(d);
                        // A favorite flag of "Y" marks a menu that is already on the quick menu;
                        // these ids seed selectedIds, which is why onPostExecute clears the set
                        // before rebuilding.
                        if (menu != null && menu.getMenuFavorite().equals("Y")) {
                            imageView.setSelected(true);
                            textView.setTextColor(Color.parseColor("#000000"));
                            String msg = menu.getMenuName() + "빠른 메뉴 설정됨";
                            imageView.setContentDescription(msg);
                            selectedIds.add(menu.getMenuId());
                        } else {
                            imageView.setSelected(false);
                            textView.setTextColor(Color.parseColor("#8a8a8a"));
                            String msg = menu.getMenuName() + "빠른 메뉴에서 해제됨";
                            imageView.setContentDescription(msg);
                        }
                        // These tags are what the click listener reads back to know which menu a
                        // cell stands for.
                        cellLayout.setTag(R.string.key_quick_id, menu.getMenuId());
                        cellLayout.setTag(R.string.key_quick_name, menu.getMenuName());
                        cellLayout.setOnClickListener(quickClickListener);
                    }
                }
            }

            parent.addView(rowLayout);
        }
    }


    private class LoadQuickMenuTask extends AsyncTask<String, Integer, RecordBean> {
        @Override
        protected RecordBean doInBackground(String... params) {
            // Stops before getResources and getActivity are used when the fragment is no longer
            // attached.
            if (!isAdded())
                return null;

            // Load request: base URL resource plus service name, the user number and the device
            // type.
            String url = new StringBuffer().append(getResources().getString(R.string.url_changwon_web)).append("serviceName=MB_04_02_06_SERVICE").
                    append("&libUserNo=" + AppUtil.getUserNo(getActivity())).
                    append("&deviceType=" + getResources().getString(R.string.device_type)).toString();
            RecordBean record = LibraryResponseParser.parseFavoriteMenus(url);

            // On a null record or payload the store is left as it was, yet the list is still read
            // back below, so the grid shows the last stored menus.
            if (record != null && record.getPayload() != null) {
                ArrayList<ContactRecord> menus = (ArrayList<ContactRecord>) record.getPayload();
                quickMenuStore.saveFavorites(menus);
            }

            quickMenuItems = quickMenuStore.getMenus(null, null);
            return null;
        }

        @Override
        protected void onPostExecute(RecordBean record) {
            // The fragment may have been detached while the request ran; then no views are
            // touched.
            if (!isAdded())
                return;

            progressLayout.setVisibility(View.GONE);
            // Cleared first because addQuickCells re-adds every menu whose favorite flag is "Y".
            selectedIds.clear();
            clearQuickViews();
            addQuickCells(plusLayout, quickMenuItems);
            actionEnabled = true;

            // Only when hosted by LibMainActivity is its menu pager refreshed to reflect the new
            // quick menus.
            if (getActivity() instanceof LibMainActivity) {
                ((LibMainActivity) getActivity()).updateMenuPager();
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
            // Blocks taps and shows progress before the network call starts.
            actionEnabled = false;
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private class SaveQuickMenuTask extends AsyncTask<String, Integer, RecordBean> {
        @Override
        protected RecordBean doInBackground(String... params) {
            if (isCancelled() || !isAdded())
                return null;

            StringBuffer menuIds = new StringBuffer();

            // A reset passes the fixed list; a save passes nothing, so the selected ids are
            // joined, for example {"A","B"} becomes "A,B" in set order.
            if (params.length > 0)
                menuIds.append(params[0]);
            else {
                int i = 0;
                for (String id : selectedIds) {
                    if (i > 0)
                        menuIds.append(",");
                    menuIds.append(id);
                    i++;
                }
            }

            // The joined id list is URL-encoded because it holds commas; the rest matches the load
            // request apart from the service name.
            String url = new StringBuffer().append(getResources().getString(R.string.url_changwon_web)).append("serviceName=MB_04_02_05_SERVICE").
                    append("&libUserNo=" + AppUtil.getUserNo(getActivity().getBaseContext())).
                    append("&menuId=" + AppUtil.urlEncode(menuIds.toString())).
                    append("&deviceType=" + getResources().getString(R.string.device_type)).toString();
            // Uses the parser from the api package, not the mylibrary parser used by the load
            // task.
            return eco.changwon.ulibrary.api.LibraryResponseParser.parseResultOnly(url);
        }

        @Override
        protected void onPostExecute(RecordBean record) {
            // Progress is hidden and the gate reopened before the attachment check, so both happen
            // even when the result is then discarded.
            progressLayout.setVisibility(View.GONE);
            actionEnabled = true;

            if (isCancelled() || !isAdded())
                return;

            // isSuccess() false or a null record is reported as a communication failure; only
            // result code "Y" counts as a saved menu, and only then is the list reloaded.
            if (record != null && record.isSuccess()) {
                if (record.getResultCode() != null && record.getResultCode().equals("Y")) {
                    // 저장 성공.
                    new LoadQuickMenuTask().execute();
                } else {
                    // Falls back to a generic message when the server returns an empty or missing
                    // result message.
                    String msg = record.getResultMessage() != null && record.getResultMessage().length() != 0 ? record.getResultMessage() : "오류입니다.";
                    AppUtil.showAlert(getActivity(), "알림",
                            msg,
                            "확인");
                }
            } else {
                AppUtil.showAlert(getActivity(), "알림",
                        getResources().getString(R.string.msg_can_not_communication),
                        "확인");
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
            actionEnabled = false;
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
