/*
 * Acts as the shared shell for the app's main screens: a title bar, a library selector button and
 * a row of bottom tabs, while content fragments are stacked through FragmentNavigator. initViews
 * must run after the layout is in place, because it reads the "menuNum" intent extra, creates the
 * LibraryDb and looks up every view the other methods use. Choosing a library goes from the picker
 * dialog to selectLibrary, which saves the code under the R.string.lib_code preference, retitles
 * the top fragment and refreshes the button from the database. Tab clicks either act in place or
 * start another main activity with its own "menuNum" and finish this one. The back key pops
 * fragments and, at the root, needs two presses within two seconds to exit.
 */
package eco.changwon.ulibrary.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.AppUtil;
import app.common.LocationFinder;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.mylibrary.MyLibraryMainActivity;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.setting.SettingsMainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends FragmentActivity {
    private LocationFinder locator = null;
    protected Location lastLocation = null;
    /**
     * Index of the current tab, read from the "menuNum" intent extra: 0 library, 1 my library, 2
     * e-book, 3 plus, 4 settings, matching highlightSelectedTab and the extras set in tabBtnClick;
     * it is -1 when the extra is absent.
     */
    private int menuNum = 0;
    private View bgImage = null;
    private View closeLayout = null;
    private View titleLayout = null;
    private TextView menuTitle = null;
    private LinearLayout titleBar = null;
    private LinearLayout myLibButtonLayout = null;
    private Button myLibraryButton = null;
    private TextView selectedLibText = null;
    /**
     * Created in initViews and null before it, yet showLibraryPicker and updateLibraryButton query
     * it.
     */
    private LibraryDb repository = null;
    /**
     * Set by the first back press at the root and cleared two seconds later; a second press while
     * it is set closes the activity.
     */
    private boolean exitArmed = false;
    /**
     * Blocks repeated tab taps while a tab action runs; every path in tabBtnClick that keeps this
     * activity alive sets it back to true.
     */
    private boolean tabClickable = true;

    public MainActivity() {
        // Waits up to 5 seconds for a location fix, then stops the finder.
        Runnable locationTask = new Runnable() {
            public void run() {
                locator = new LocationFinder();
                locator.start(getBaseContext(), locationListener);
                Long startTime = Calendar.getInstance().getTimeInMillis();
                while(Calendar.getInstance().getTimeInMillis() - startTime < 5 * 1000) {
                    try {
                        if(lastLocation != null) {
                            break;
                        } else {
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                locator.stop();
            }
        };
    }

    /**
     * Shared by the my-library button layout and the close layout; views are told apart by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.LayoutMyLibBtn: {
                    // The keyboard is hidden before the picker opens; any failure here is ignored
                    // so the picker still appears.
                    try {
                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(myLibButtonLayout.getWindowToken(), 0);
                    } catch (Exception ignored) {
                    }

                    // The "전체" (all libraries) entry is offered only at the root, with an empty
                    // back stack, or when a BookSearchFragment is on top.
                    if(FragmentNavigator.getBackStackCount(MainActivity.this) == 0 || FragmentNavigator.getTopContentFragment(MainActivity.this) instanceof BookSearchFragment) {
                        showLibraryPicker(true);
                    } else {
                        showLibraryPicker(false);
                    }
                }
                break;
                case R.id.layoutClose:
                    // The close control removes only the top content fragment.
                    FragmentNavigator.popBackStack(MainActivity.this);
                    break;
            }
        }
    };

    public LocationFinder.LocationListener locationListener = new LocationFinder.LocationListener() {
        public void onLocationChanged(Location loc) {
            // The fix is copied with the Location copy constructor, so lastLocation keeps its own
            // values.
            lastLocation = new Location(loc);
        }
    };

    /**
     * A blank or null code only shows an alert and saves nothing; a code containing "전체" clears
     * the saved code, and any other code is saved and shown through updateLibraryButton.
     */
    private void selectLibrary(String libraryCode) {
        if (libraryCode == null || libraryCode.trim().length() == 0) {
            AppUtil.showAlert(this, "알림", "우측 상단의 도서관을 선택하세요", "확인");
            return;
        }

        // This uses contains, not equals, so any code containing "전체" is treated as the
        // all-libraries choice.
        if(libraryCode.contains("전체")) {
            myLibraryButton.setText("전체");
            // An empty saved code is what updateLibraryButton and showLibraryPicker read back as
            // the current choice; the blank branch of updateLibraryButton then labels the button
            // "전체".
            AppUtil.setPreference(getApplicationContext(), getResources().getString(R.string.lib_code), "");

            if(selectedLibText != null) {
                selectedLibText.setText("전체");
            }
            // The search on top reloads for all libraries ("전체" is offered only there or at root).
            BaseContentFragment allContent = FragmentNavigator.getTopContentFragment(MainActivity.this);
            if (allContent != null) {
                allContent.setTitle(libraryCode);
            }
        } else {
            // The fragment title is set to the raw code, while the button gets the library name
            // looked up by updateLibraryButton from the value saved here.
            AppUtil.setPreference(getApplicationContext(), getResources().getString(R.string.lib_code), libraryCode);
            BaseContentFragment currentContent = FragmentNavigator.getTopContentFragment(MainActivity.this);
            if (currentContent != null) {
                currentContent.setTitle(libraryCode);
            }
            updateLibraryButton();
        }
    }

    private void showLibraryPicker(boolean enableAllLib) {
        // A null list means no dialog is shown at all.
        final ArrayList<LibRecord> libs = repository.getLibraryList(2);
        if (libs == null) return;

        if(enableAllLib) {
            LibRecord allLib = new LibRecord();
            allLib.setLibName("전체");
            allLib.setLibCode("전체");
            // The entry is inserted at index 0, and libNames is filled from this same list, so the
            // dialog's "which" index still maps straight to libs.
            libs.add(0, allLib);
        }

        // -1 leaves no item checked when the saved code matches no entry. With libs [전체, A, B] and
        // a saved code of "B", the loop sets selectedIndex to 2. If codes repeat, the last match
        // wins.
        int selectedIndex = -1;
        String saved = AppUtil.getLibCode(getBaseContext());
        String libNames[] = new String[libs.size()];

        for (int i = 0; i < libs.size(); i++) {
            libNames[i] = libs.get(i).getLibName();
            if (saved.equals(libs.get(i).getLibCode())) {
                selectedIndex = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("도서관을 선택하세요.");
        builder.setSingleChoiceItems(libNames, selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed first, then the chosen code goes through selectLibrary.
                dialog.dismiss();
                selectLibrary(libs.get(which).getLibCode());
            }
        });
        builder.create();
        builder.show();
    }

    private void applyBackground(String libraryCode) {
        if (bgImage != null) {
        }
    }

    /**
     * Does nothing until initViews has set up the button, which happens only for menus 0 and 3.
     * The saved code is shown by its database name, and "전체" is the fallback when no code is saved
     * or the lookup gives no usable name.
     */
    private void updateLibraryButton() {
        if (myLibraryButton == null) return;

        String name = AppUtil.getUserName(getBaseContext());
        String number = AppUtil.getUserNo(getBaseContext());

        if(name != null && name.trim().length() != 0 && number != null && number.trim().length() != 0) {
        }

        String savedLibrary = AppUtil.getLibCode(getBaseContext());
        if (savedLibrary != null && savedLibrary.trim().length() != 0) {
            LibRecord lr = repository.getLibrary(savedLibrary);
            if (lr != null && lr.getLibName() != null && lr.getLibName().trim().length() != 0) {
                myLibraryButton.setText(lr.getLibName());
                applyBackground(savedLibrary);
                return;
            }
        }
        myLibraryButton.setText("전체");
    }

    /**
     * Example: a press at t=0 arms the exit and shows the toast; a press at t=1500 ms finishes the
     * activity; a press at t=2500 ms only arms it again.
     */
    private void confirmExit() {
        if (exitArmed) {
            finish();
            return;
        }

        exitArmed = true;
        Toast.makeText(getApplicationContext(), "뒤로가기를 한번 더 누르면 어플이 종료됩니다.", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                exitArmed = false;
            }
        }, 2000);
    }

    /**
     * Selects the tab button for menuNum; -1 or any value outside 0 to 4 selects nothing.
     */
    private void highlightSelectedTab() {
        switch (menuNum) {
            case 0:
                findViewById(R.id.btnMainLib).setSelected(true);
                break;
            case 1:
                findViewById(R.id.btnMainMyLib).setSelected(true);
                break;
            case 2:
                findViewById(R.id.btnMainEbook).setSelected(true);
                break;
            case 3:
                findViewById(R.id.btnMainLibPlus).setSelected(true);
                break;
            case 4:
                findViewById(R.id.btnMainSetting).setSelected(true);
                break;
        }
    }

    /**
     * At the root, shows the title background image, hides the close control and uses the app
     * name. Otherwise, shows a solid color, shows close and uses the name of the newest back-stack
     * entry for both the title text and the activity title. closeLayout is used without a null
     * check, so it depends on initViews having run.
     */
    public void updateTitleBar()
    {
        if(titleLayout != null && menuTitle != null)
        {
            String str = null;
            if(FragmentNavigator.getBackStackCount(this) == 0) {
                titleLayout.setBackgroundResource(R.drawable.title_back);
                menuTitle.setText("");
                closeLayout.setVisibility(View.GONE);
                str = getResources().getString(R.string.app_name);
            } else {
                titleLayout.setBackgroundColor(Color.parseColor("#29649E"));
                closeLayout.setVisibility(View.VISIBLE);

                FragmentManager fm = getSupportFragmentManager();
                // The last index, count minus one, is the most recent entry, and this branch runs
                // only when the navigator reports a non-empty stack.
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                menuTitle.setText(entry.getName());
                str = entry.getName();
            }

            this.setTitle(str);
        }
    }

    public int getMenuNum() {
        return menuNum;
    }

    public void hideMyLibButton() {
        if(myLibButtonLayout != null) {
            myLibButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Back is always consumed here: at the root it goes through the double-press exit, otherwise
     * the navigator steps back one fragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(FragmentNavigator.getBackStackCount(this) == 0) {
                confirmExit();
            } else {
                FragmentNavigator.goBack(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Any exception from stopping the finder, including when none was created, is ignored so
        // onStop completes.
        try {
            locator.stop();
        } catch(Exception ignored) {

        }
    }

    /**
     * The tab highlight is reapplied each time the window gains focus, not when it loses focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            return;
        }

        highlightSelectedTab();
    }

    public void hideTitleBar() {
        if(titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the content view is set, since every findViewById here depends on it. It
     * fills the fields that the click, title and button methods read.
     */
    public void initViews() {
        if (getIntent().hasExtra("menuNum")) {
            menuNum = getIntent().getIntExtra("menuNum", -1);
        } else {
            menuNum = -1;
        }

        repository = new LibraryDb(getApplicationContext());
        bgImage = findViewById(R.id.imageBgMain);
        findViewById(R.id.viewPopupBg);
        titleLayout = findViewById(R.id.layoutTitle);
        closeLayout = findViewById(R.id.layoutClose);
        titleBar = (LinearLayout)findViewById(R.id.layoutTitleBar);
        menuTitle = (TextView)findViewById(R.id.textMenuTitle);
        selectedLibText = (TextView)findViewById(R.id.selectedLib);
        closeLayout.setOnClickListener(clickListener);
        // Example: with menuNum 1, myLibButtonLayout and myLibraryButton stay null, so
        // showMyLibButton, hideMyLibButton and refreshLibraryButton do nothing.
        if (menuNum == 3 || menuNum == 0) {
            myLibButtonLayout = (LinearLayout) findViewById(R.id.LayoutMyLibBtn);
            myLibraryButton = (Button) findViewById(R.id.btnMyLibrary);
            myLibButtonLayout.setOnClickListener(clickListener);
            updateLibraryButton();
        }

        tabClickable = true;
    }

    public void refreshLibraryButton() {
        updateLibraryButton();
    }

    public void showMyLibButton() {
        if(myLibButtonLayout != null) {
            myLibButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showTitleBar() {
        if(titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void tabBtnClick(View v) {
        // 탭 처리 중에는 추가 클릭을 무시한다.
        if(tabClickable == false) {
            return;
        }

        // The flag is cleared before any work, so a second tap during a dialog or an activity
        // switch is ignored.
        tabClickable = false;

        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnMainLib:
                String certifyYn = new LibraryDb(getBaseContext()).getCertifyYn();

                // These tabs open only when the stored certification flag equals "y", ignoring case.
                // Any other value, including null, shows the login prompt instead.
                if (certifyYn == null || !certifyYn.equalsIgnoreCase("y")) {
                    AppUtil.showLoginConfirmDialog(this);
                    tabClickable = true;
                    return;
                }
                // Already on the library tab, so the fragment stack is cleared back to the root
                // instead of the activity being restarted.
                if(getMenuNum() == 0) {
                    FragmentNavigator.clearBackStack(this);
                    tabClickable = true;
                    return;
                }
                intent = new Intent().setClass(getApplication(), LibMainActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 0);
                break;
            case R.id.btnMainMyLib:
                certifyYn = new LibraryDb(getBaseContext()).getCertifyYn();
                if (certifyYn == null || !certifyYn.equalsIgnoreCase("y")) {
                    AppUtil.showLoginConfirmDialog(this);
                    tabClickable = true;
                    return;
                }

                intent = new Intent().setClass(getApplication(), MyLibraryMainActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 1);
                break;
            case R.id.btnMainLibPlus:
                intent = new Intent().setClass(getApplication(), LibPlusMainActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 3);
                break;
            case R.id.btnMainEbook:
                // The e-book tab opens no activity of its own; after confirmation it hands this
                // resource URL to whatever app handles ACTION_VIEW.
                final String url = getString(R.string.url_web_ebook);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("외부 링크 이동");
                builder.setMessage("전자책 메뉴 이용을 위해 브라우저가 실행됩니다.\n이동하시겠습니까?");
                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch(Exception e) {
                            System.out.println("예외 발생");
                        }
                    }
                });

                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();    // 알림창 객체 생성
                dialog.show();    // 알림창 띄우기

                // Re-enabled right away, because this activity stays in front while the dialog is
                // shown.
                tabClickable = true;

                return;
            case R.id.btnMainSetting:
                intent = new Intent().setClass(getApplication(), SettingsMainActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 4);
        }

        if(intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // This activity finishes so the new tab replaces it rather than stacking on it. The
            // flag and the zero transition suppress the switch animation.
            finish();
            overridePendingTransition(0, 0);
            // Only the library and my-library tabs re-enable clicks here; for the other tabs the
            // flag stays false as this activity finishes.
            if (v.getId() == R.id.btnMainLib || v.getId() == R.id.btnMainMyLib) {
                tabClickable = true;
            }
        }
    }
}
