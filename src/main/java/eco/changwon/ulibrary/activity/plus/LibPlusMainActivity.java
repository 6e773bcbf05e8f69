/*
 * Runs a search home screen with a query box, a search-field option button, a library picker
 * button and a grid of extra menu buttons loaded from the local database. onCreate wires the
 * views, labels the library button from the saved library code and fills the menu buttons, while
 * one shared click listener routes option, search and menu clicks. search builds either a library
 * search fragment or an integrated search fragment from the query, the chosen searchType and the
 * library button's text, then hands it to FragmentNavigator. The library picker saves a chosen
 * code to preferences and relabels the button from the database.
 */
package eco.changwon.ulibrary.activity.plus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment2;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.dialog.StateRouter;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.ContactRecord;
import app.common.AppUtil;

import java.util.ArrayList;

public class LibPlusMainActivity extends MainActivity
{
	/**
	 * Created in onCreate and used afterwards by the picker, menu loading and button refresh, so
	 * none of those can run before onCreate.
	 */
	private LibraryDb libraryDb = null;
	private Button optionButton = null;
	private EditText searchEdit = null;
	private Button libButton = null;
	/**
	 * Option index as a string from "0" to "3", matching positions in the list in
	 * showSearchOptions; it is passed to both search fragments and parsed back as the dialog's
	 * checked item.
	 */
	private String searchType = "0";
	private String selectedLibName = "";
	private String libCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lib_plus_main);

		initViews();

		// Has to exist before the getLibrary lookup below and before loadPlusMenus at the end of
		// onCreate.
		libraryDb = new LibraryDb(getBaseContext());

		libButton = (Button)findViewById(R.id.btnMyLibrary2);
		libButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				showLibPicker(true);
			}
		});

		libCode = AppUtil.getLibCode(this);
		// No saved code, or one absent from the database, gives no record: the prompt text is shown.
		LibRecord lib = libraryDb.getLibrary(libCode);

		selectedLibName = lib == null ? null : lib.getLibName();
		if (selectedLibName == null || selectedLibName.trim().length() == 0)
			selectedLibName = "도서관 선택";

		libButton.setText(selectedLibName);

		searchEdit = (EditText) this.findViewById(R.id.editSearch);
		optionButton = (Button)findViewById(R.id.btnOption);

		findViewById(R.id.btnSearch).setOnClickListener(buttonClickListener);

		findViewById(R.id.btnSearchIll).setOnClickListener(buttonClickListener);

		optionButton.setOnClickListener(buttonClickListener);
		optionButton.setText("전체");

		hideMyLibButton();

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The event is null for plain IME actions, so it is checked before the key code is
				// read; either the search action or Enter runs the same search as the search
				// button and consumes the event.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// search
					search("0");

					return (true);
				}

				return (false);
			}
		});

		loadPlusMenus();
	}


	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnOption:
					showSearchOptions();
					break;
				case R.id.btnSearch:
					search("0");
					break;
				case R.id.btnSearchIll:
					search("1");
					break;
				default:
					// Plus-menu layouts carry the menu id tag set in showPlusButtons; untagged
					// views fall through with no effect. Hiding the keyboard is wrapped so that a
					// failure there cannot stop the StateRouter call.
					if (v.getTag() != null)
					{
						refreshLibraryButton();
						try
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
						}
						catch (Exception e) { }

						String title = (String)v.getTag();

						StateRouter.handleState(LibPlusMainActivity.this, title);
					}
					break;
			}
		}
	};


	private void search(String searchScope)
	{
		String searchTextStr = searchEdit.getText().toString().trim();

		// Whitespace-only input trims to empty, so "  " shows the alert and no fragment is
		// created.
		if (searchTextStr.length() == 0)
		{
			AppUtil.showAlert(this, "알림", "검색어를 입력하세요.", "확인");
			return;
		}

		String title = "";
		BaseContentFragment contentFragment = null;

		// Only "1" selects the integrated search; "0", null or any other value takes the library
		// search branch.
		if (searchScope != null && searchScope.equals("1"))
		{
			contentFragment = new BookSearchFragment2("1", searchTextStr, searchType);

			title = "통합검색";
		}
		else
		{
			// Only the text "전체" on this screen's library button switches the code to "ALL".
			String code = AppUtil.getLibCode(getBaseContext());
			if (libButton.getText().equals("전체"))
				code = "ALL";
			contentFragment = new BookSearchFragment(code, searchTextStr, searchType, false, false);
			title = "도서검색";
		}

		FragmentNavigator.resetAndShowFragment(this, contentFragment, title);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}


	private void showPlusButtons(ArrayList<ContactRecord> plusMenus)
	{
		// Menu i goes into the layout named layoutPlusMain{i}; a null record leaves that layout's
		// visibility and content as the XML defines them.
		for (int i = 0; i < plusMenus.size(); i++)
		{
			LinearLayout llBtnLayout = getPlusLayout(i);

			ImageView imageView = (ImageView)llBtnLayout.getChildAt(0);
			TextView textView = (TextView)llBtnLayout.getChildAt(1);
			ContactRecord record = plusMenus.get(i);

			if (record != null)
			{
				llBtnLayout.setVisibility(View.VISIBLE);
				// The icon name names the icon drawable, the description is the
				// content description, the menu name the label and the menu id the tag for StateRouter.
				imageView.setImageDrawable(AppUtil.getDrawableByName(getBaseContext(), record.getMenuIconName()));
				imageView.setContentDescription(record.getMenuDescription());
				textView.setText(record.getMenuName());
				llBtnLayout.setTag(record.getMenuId());
				llBtnLayout.setOnClickListener(buttonClickListener);
			}
		}
	}


	private void showLibPicker(boolean showSettings)
	{
		final ArrayList<LibRecord> libs = libraryDb.getLibraryList(2);

		// A null list opens no dialog; if the saved code matches no entry, selectedIndex stays -1
		// and nothing is preselected.
		if (libs == null)
			return;

		String savedCode = AppUtil.getLibCode(getBaseContext());
		int selectedIndex = -1;

		String[] names = new String[libs.size()];
		for (int i = 0; i < libs.size(); i++)
		{
			names[i] = libs.get(i).getLibName();
			if (savedCode.equals(libs.get(i).getLibCode()))
				selectedIndex = i;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("도서관을 선택하세요.");

		builder.setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// which can index libs directly because names was filled in the same order.
				onLibrarySelected(libs.get(which).getLibCode());
			}
		});

		builder.create();
		builder.show();
	}


	private LinearLayout getPlusLayout(int index)
	{
		Context context = getBaseContext();
		// For index 2 this looks up the id named "layoutPlusMain2".
		int resId = AppUtil.getResourceId(context, "layoutPlusMain" + index);

		return ((LinearLayout)findViewById(resId));
	}


	private void onLibrarySelected(String code)
	{
		if (code == null || code.trim().length() == 0)
		{
			AppUtil.showAlert(this, "알림", "도서관을 선택하세요", "확인");
		}
		else
		{
			// A code containing "전체" only relabels the button and saves nothing, so search then
			// uses "ALL" while the stored code stays as it was; any other code is saved and the
			// label is reloaded from the database.
			if (code.contains("전체"))
			{
				libButton.setText("전체");
			}
			else
			{
				AppUtil.setPreference(this, getString(R.string.lib_code), code);
				refreshMyLibraryButton();
			}
		}
	}


	private void refreshMyLibraryButton()
	{
		if (libButton == null)
			return;

		String savedCode = AppUtil.getLibCode(getApplicationContext());

		// An empty saved code, a code absent from the database or a blank library name all fall
		// back to the prompt label.
		if (savedCode == null || savedCode.trim().length() == 0)
		{
			libButton.setText("도서관 선택");
			return;
		}

		LibRecord l = libraryDb.getLibrary(savedCode);

		if (l == null || l.getLibName() == null || l.getLibName().trim().length() == 0)
			libButton.setText("도서관 선택");
		else
			libButton.setText(l.getLibName());
	}


	private void loadPlusMenus()
	{
		ArrayList<ContactRecord> menus = libraryDb.getMenus("1", null);
		// With no menus, the layouts keep their layout-file state and no menu clicks are wired.
		if (menus == null || menus.size() == 0)
			return;

		showPlusButtons(menus);
	}


	private void showSearchOptions()
	{
		CharSequence[] list = { "전체", "도서명", "저자", "출판사" };

		int index = -1;

		// The stored type doubles as the checked index: choosing 저자 gives which 2, so type becomes
		// "2" and the dialog reopens with index 2 checked.
		if (searchType != null && searchType.trim().length() != 0)
			index = Integer.parseInt(searchType);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("검색 옵션을 선택하세요");

		builder.setSingleChoiceItems(list, index, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				String type = "0";

				if (which == 0)
				{
					optionButton.setText("전체");
					type = "0";
				}
				else if (which == 1)
				{
					optionButton.setText("도서명");
					type = "1";
				}
				else if (which == 2)
				{
					optionButton.setText("저자");
					type = "2";
				}
				else
				{
					optionButton.setText("출판사");
					type = "3";
				}

				optionButton.setTag(type);
				searchType = type;
			}
		});

		builder.create();
		builder.show();
	}
}
