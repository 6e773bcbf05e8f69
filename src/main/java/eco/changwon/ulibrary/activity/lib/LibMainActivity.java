/*
 * Shows the library home screen: a search box with a field option, a paged grid of favourite menus
 * three per page, and the user's library card summary. onCreate binds the views, fills the menu
 * pager from LibraryDb and starts MenuLoadTask, which fetches the card off the UI thread and hands
 * it to showUserCard. Button, arrow, barcode and menu clicks all go through menuClickListener,
 * which starts a search, moves the pager, opens the card popup or passes a menu id to StateRouter.
 * menuItems and pageCount are shared by updateMenuPager, the pager adapter and the page listener.
 */
package eco.changwon.ulibrary.activity.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment2;
import eco.changwon.ulibrary.activity.lib.model.LibCover;
import eco.changwon.ulibrary.activity.lib.model.LibMember;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.activity.popup.LibCardOnTopActivity;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.db.UserCardDb;
import eco.changwon.ulibrary.dialog.StateRouter;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;
import app.common.AppUtil;

import java.util.ArrayList;

public class LibMainActivity extends MainActivity
{

	/**
	 * Pager menu entries in display order, three per page; updateMenuPager refills this list in
	 * place and the adapter reads it directly.
	 */
	private ArrayList<ContactRecord> menuItems = new ArrayList<ContactRecord>();
	private LibraryDb libDatabase = null;
	private TextView loanCountView = null;
	private TextView reserveCountView = null;
	private TextView userStatusView = null;
	private TextView userNameView = null;
	private TextView memberStatusView = null;
	private TextView familyLoanView = null;
	private ImageView barCodeView = null;
	/**
	 * Number of pager pages cached by updateMenuPager, which onPageScrolled uses to decide whether
	 * the right arrow is lit.
	 */
	private int pageCount = 0;
	private PagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private Button optionButton = null;
	private EditText searchEdit = null;
	private UserCardDb cardStore = null;
	/**
	 * Index string "0" to "3" into the option list of showOptionDialog, passed unchanged to both
	 * search fragments.
	 */
	private String searchOption = "0";

	/**
	 * Trims the keyword and refuses a blank one with an alert; otherwise replaces the fragment
	 * stack with a search fragment and then hides the soft keyboard.
	 */
	private void doSearch(String which)
	{
		String keyword = searchEdit.getText().toString().trim();
		if (keyword.length() == 0) {
			AppUtil.showAlert(LibMainActivity.this, "알림", "검색어를 입력하세요.", "확인");
			return;
		} else {
			BaseContentFragment fragment = null;
			String tag = "";

			// Any value except "1", including null, runs the normal book search; "1" runs the
			// inter-library loan search, which ignores the library selection.
			if (which == null || !which.equals("1")) {
				Button libraryButton = (Button) findViewById(R.id.btnMyLibrary);
				String libraryCode = AppUtil.getLibCode(getBaseContext());

				// The library code comes from AppUtil unless the library button's label reads
				// "전체", in which case "ALL" is sent instead.
				if (libraryButton.getText().equals("전체")) {
					libraryCode = "ALL";
				}

				fragment = new BookSearchFragment(libraryCode, keyword, searchOption, false, false);
				tag = "도서검색";
			} else {
				fragment = new BookSearchFragment2("1", keyword, searchOption);
				tag = "도서타관대출검색";
			}

			FragmentNavigator.resetAndShowFragment(LibMainActivity.this, fragment, tag);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	private void showOptionDialog()
	{
		// The array position of each label is the option code, so the dialog index and
		// searchOption stay interchangeable.
		CharSequence options[] =
		{"전체", "도서명", "저자", "출판사"};
		AlertDialog.Builder ad = null;
		int selIdx = -1;
		// The stored option code becomes the preselected row, so choosing row 2 saves "2" and the
		// next dialog opens with row 2 checked; a blank code leaves no row checked.
		if (searchOption != null && searchOption.trim().length() != 0) {
			selIdx = Integer.parseInt(searchOption);
		}

		ad = new AlertDialog.Builder(LibMainActivity.this);
		ad.setTitle("검색 옵션을 선택하세요");
		ad.setSingleChoiceItems(options, selIdx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (which == 0)	{
					optionButton.setText("전체");
					optionButton.setTag("0");
				} else if (which == 1) {
					optionButton.setText("도서명");
					optionButton.setTag("1");
				} else if (which == 2) {
					optionButton.setText("저자");
					optionButton.setTag("2");
				} else {
					optionButton.setText("출판사");
					optionButton.setTag("3");
				}

				// searchOption is read back from the button tag, so button label, tag and option
				// stay in step.
				searchOption = (String) optionButton.getTag();
			}
		});
		ad.create();
		ad.show();
	}

	/**
	 * Fills the card area from a LibCover; a null cover leaves every view as it was. Each field
	 * that is null is shown as blank or as its plain label, and any exception stops the remaining
	 * fields from updating.
	 */
	public void showUserCard(LibCover cover)
	{
		if (cover != null) {
			try {
				// 사용자 이름 저장
				AppUtil.setPreference(getApplicationContext(), "userName", AppUtil.urlEncode(cover.getUserName()));

				if (cover.getBarcodeImage() != null) {
					// The cover is stored as the barcode view's tag so the barcode click handler
					// can read the card data without another fetch.
					barCodeView.setImageBitmap(cover.getBarcodeImage());
					barCodeView.setTag(cover);
				}

				// 사용자 이름, 아이디
				if (cover.getUserNo() != null && cover.getUserName() != null) {
					userNameView.setText(cover.getUserName() + " " + cover.getUserNo());
				} else {
					userNameView.setText("");
				}

				// 회원 상태
				if (cover.getMemberActive() != null && cover.getMemberActive().equals("Y")) {
					memberStatusView.setText(cover.getMemberStatusText());
				} else {
					memberStatusView.setText("");
				}

				// 대출 건수
				if (cover.getLoanCount() != null) {
					loanCountView.setText(cover.getLoanCount() + "권");
				} else {
					loanCountView.setText("");
				}

				// 예약 건수
				if (cover.getReserveCount() != null) {
					reserveCountView.setText(cover.getReserveCount() + "권");
				} else {
					reserveCountView.setText("");
				}

				// 상태 정보
				if (cover.getStatus() != null) {
					String status = cover.getStatus();
					// A loan stop date is added only when it holds more than blank space, and shows
					// as two extra lines under the status.
					if (cover.getLoanStopDate() != null && cover.getLoanStopDate().trim().length() > 0) {
						status += "\n" + cover.getLoanStopDate() + "\n까지";
					}
					userStatusView.setText(status);
					// Any status text without "정상" is drawn in red, others in white.
					if (!cover.getStatus().contains("정상")) {
						userStatusView.setTextColor(Color.RED);
					} else {
						userStatusView.setTextColor(Color.parseColor("#FFFFFF"));
					}
				} else {
					userStatusView.setText("");
				}

				// 가족회원 대출 가능 건
				if (cover.getFamilyLoanCount() != null) {
					familyLoanView.setText("가족회원대출가능건수" + "(" + cover.getFamilyLoanCount() + "건)");
				} else {
					familyLoanView.setText("가족회원대출가능건수");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Views must be looked up after setContentView, and libDatabase, viewPager and both arrows
	 * must be assigned before updateMenuPager, which reads them all.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lib_main);

		initViews();

		libDatabase = new LibraryDb(getBaseContext());

		searchEdit = (EditText)findViewById(R.id.editSearch);
		optionButton = (Button)findViewById(R.id.btnOption);
		cardStore = new UserCardDb(this);
		loanCountView = (TextView)findViewById(R.id.loanCount);
		reserveCountView = (TextView)findViewById(R.id.reserveCount);

		// The whole parent row of each count is made clickable, not only the number text.
		View loanCountParent = (View)loanCountView.getParent();
		loanCountParent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StateRouter.handleState(LibMainActivity.this, "LIB_LOAN_STATE");
            }
        });

        View reserveCountParent = (View)reserveCountView.getParent();
        reserveCountParent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StateRouter.handleState(LibMainActivity.this, "LIB_RESERVE_STATE");
            }
        });

		familyLoanView = (TextView)findViewById(R.id.familyLoanCount);
		userStatusView = (TextView)findViewById(R.id.userStatus);
		userNameView = (TextView)findViewById(R.id.userIdName);
		memberStatusView = (TextView)findViewById(R.id.userMemStatus);
		barCodeView = (ImageView)findViewById(R.id.barCode);
		viewPager = (ViewPager)findViewById(R.id.pager);
		// The page listener keeps the arrow images in step when the user swipes.
		viewPager.setOnPageChangeListener(pageChangeListener);
		leftArrow = (ImageView)findViewById(R.id.imageLeft);
		rightArrow = (ImageView)findViewById(R.id.imageRight);

		// Search buttons, option button, arrows and barcode share one listener that tells them
		// apart by view id.
		findViewById(R.id.btnSearch).setOnClickListener(menuClickListener);
		findViewById(R.id.btnSearchIll).setOnClickListener(menuClickListener);
		optionButton.setOnClickListener(menuClickListener);

		leftArrow.setOnClickListener(menuClickListener);
		rightArrow.setOnClickListener(menuClickListener);
		barCodeView.setOnClickListener(menuClickListener);
		optionButton.setText("전체");

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the keyboard's search action and a hardware Enter key (on its key-down only)
				// run the normal search; all other actions return false and are left to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						doSearch("0");
					}
					return true;
				}

				return false;
			}
		});

		updateMenuPager();
		// The card is loaded only after the menu pager is built, so the screen is usable while the
		// network request runs.
		new MenuLoadTask().execute();
	}

	/**
	 * Rebuilds the menu pages from the favourite menus in LibraryDb and appends a quick-menu
	 * settings entry last; if the query returns null the old list is kept and no entry is added.
	 * For example, 7 favourites plus the settings entry give 8 items, which is 3 pages.
	 */
	public void updateMenuPager()
	{
		ArrayList<ContactRecord> menuList = libDatabase.getMenus(null, "Y");
		if (menuList != null) {
			menuItems.clear();
			for (int i = 0; i < menuList.size(); i++) {
				menuItems.add(menuList.get(i));
			}

			// 빠른 메뉴 설정 버튼 추가
			ContactRecord record = new ContactRecord();
			record.setMenuFavorite("Y");
			record.setMenuIconName("btn_quick_go_to_setting");
			record.setMenuName("빠른메뉴\n설정");
			record.setMenuId("QUICK_MENU_SETTING");

			menuItems.add(record);
		}

		// The adapter is created once; later calls only notify it, and its POSITION_NONE answer
		// makes the pager rebuild every page.
		if (pagerAdapter == null) {
			pagerAdapter = new MenuPagerAdapter(getApplicationContext());
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}

		pageCount = pagerAdapter.getCount();
		leftArrow.setImageResource(R.drawable.arrow_left_off);
		if (pageCount > 1) {
			rightArrow.setImageResource(R.drawable.arrow_right_on);
		} else {
			rightArrow.setImageResource(R.drawable.arrow_right_off);
		}

		// After a rebuild the pager returns to the first page, matching the left arrow set to off
		// just above.
		viewPager.setCurrentItem(0);
	}

	private OnClickListener menuClickListener = new OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) {
			case R.id.btnSearch:
				doSearch("0");
				break;
			case R.id.btnSearchIll:
				doSearch("1");
				break;
			case R.id.btnOption:
				showOptionDialog();
				break;
			case R.id.imageLeft:
			{
				// The arrows step one page and do nothing at either end.
				if (pagerAdapter == null) {
					return;
				}

				int currentPage = viewPager.getCurrentItem();
				if (currentPage == 0) {
					return;
				} else {
					viewPager.setCurrentItem(currentPage - 1);
					break;
				}
			}
			case R.id.imageRight:
			{
				if (pagerAdapter == null) {
					return;
				}

				int currentPage = viewPager.getCurrentItem();
				if (currentPage == pagerAdapter.getCount() - 1) {
					return;
				} else {
					viewPager.setCurrentItem(currentPage + 1);
					break;
				}
			}
			case R.id.barCode:
				// Reads the LibCover that showUserCard attached as the tag; without barcode bytes
				// the popup is not opened.
				LibCover cover = (LibCover)v.getTag();

				if (cover == null || cover.getBarcodeBytes() == null) {
					AppUtil.showAlert(LibMainActivity.this, "알림", "바코드가 다운로드 되지 않았습니다.", "확인");
				} else {
					Intent cardPopup = new Intent(LibMainActivity.this, LibCardOnTopActivity.class);
					cardPopup.putExtra("userName", cover.getUserName());
					cardPopup.putExtra("userNoShowType", cover.getUserNoShowType());
					cardPopup.putExtra("userNo", cover.getUserNo());
					cardPopup.putExtra("barcode", cover.getBarcodeBytes());

					startActivity(cardPopup);
				}

				break;
			default:
				// 공통 버튼 먼저 처리
				if (v.getTag() != null) {
					refreshLibraryButton();
					
					// 키보드 내려보냄
					try {
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					} catch (Exception e) {}

					// 공통 화면 실행
					String state = (String)v.getTag();
					StateRouter.handleState(LibMainActivity.this, state);
				}
				break;
			}
		}
	};

	/**
	 * Builds one three-slot row per page from menuItems; it keeps no page state of its own.
	 */
	private class MenuPagerAdapter extends PagerAdapter
	{

		private LayoutInflater inflater;

		public MenuPagerAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.lib_main_menu, null);
			LinearLayout boxView = null;
			ImageView iconView = null;
			TextView textView = null;

			for (int i = 0; i < 3; i++) {
				// 마지막 형제 확인
				int index = position * 3 + i;
				// Slot i of page p shows item p*3+i; with 8 items, page 2 fills slots 0 and 1 from
				// items 6 and 7 and leaves slot 2 as inflated.
				if (index > menuItems.size()-1) {
					break;
				} else {
					ContactRecord record = menuItems.get(index);
					if (record != null) {
						boxView = (LinearLayout)view.getChildAt(i);
						iconView = (ImageView)boxView.getChildAt(0);
						textView = (TextView)boxView.getChildAt(1);

						iconView.setImageDrawable(AppUtil.getDrawableByName(getBaseContext(), record.getMenuIconName()));
						textView.setText(record.getMenuName());
						boxView.setTag(record.getMenuId());
						// Each filled box is given the shared click listener, which reaches the
						// default branch with the menu id as tag.
						boxView.setOnClickListener(menuClickListener);
					}
				}
			}

			// Every page is added at child index 0, and destroyItem later removes that same view
			// object.
			container.addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			int count = 0;
			if (menuItems != null) {
				// Pages are the item count divided by three, rounded up: 8 items give ceil(2.67),
				// which is 3 pages.
				count = (int)Math.ceil((double)menuItems.size() / (double)3);
			}

			return count;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int pos)
		{
		}

		@Override
		public void onPageScrolled(int pos, float offset, int offsetPixels)
		{
			if (pagerAdapter == null) {
				return;
			}

			// pos is the leftmost page visible during a scroll, so arrows light up while the user
			// drags and settle when the scroll ends.
			if (pos == 0) {
				leftArrow.setImageResource(R.drawable.arrow_left_off);
			} else {
				leftArrow.setImageResource(R.drawable.arrow_left_on);
			}

			// The arrows are updated from pageCount, which is set in updateMenuPager, so it
			// must be refreshed there whenever the menu list changes.
			if (pos == pageCount-1) {
				rightArrow.setImageResource(R.drawable.arrow_right_off);
			} else {
				rightArrow.setImageResource(R.drawable.arrow_right_on);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	/**
	 * Loads the user's card on a background thread and shows it on the UI thread in onPostExecute.
	 */
	private class MenuLoadTask extends AsyncTask<String, Integer, LibCover>
	{
		@Override
		protected LibCover doInBackground(String... params)
		{
			if (isCancelled()) {
				return null;
			}

			LibCover cover = null;

			// Get user card
			try {
				// Without a stored user number no request is made and null is returned, so the
				// card area stays unchanged.
				LibraryDb dbSupport = new LibraryDb(LibMainActivity.this);
				String userNo = dbSupport.getUserNo();
				if (userNo != null && userNo.trim().length() != 0) {
					// The request URL is the configured base URL followed by the service name,
					// user number and device type parameters.
					StringBuffer targetUrl = new StringBuffer();
					targetUrl.append(getResources().getString(R.string.url_changwon_web));
					targetUrl.append("serviceName=MB_03_02_01_SERVICE");
					targetUrl.append("&libUserNo=" + userNo);
					targetUrl.append("&deviceType=" + getResources().getString(R.string.device_type));

					RecordBean result = ResponseParser.parseUserLoanInfo(targetUrl.toString());
					// A response counts only when parsing succeeded, the result code is "y" in any
					// case and a payload is present; otherwise the card saved in UserCardDb is
					// shown instead.
					if (result != null && result.isSuccess()
							&& result.getResultCode() != null && result.getResultCode().trim().equalsIgnoreCase("y") && result.getPayload() != null) {
						LibMember response = (LibMember)result.getPayload();
						if (response != null) {
							cover = new LibCover();
							cover.setLoanCount(response.getLoanCount());
							cover.setReserveCount(response.getReserveCount());
							cover.setStatus(response.getStatus());
							cover.setUserNo(userNo);
							cover.setFamilyLoanCount(response.getFamilyLoanCount());
							cover.setUserName(response.getName());
							cover.setBarcode(response.getBarcodeData());
							cover.setLoanStopDate(response.getLoanStopDate());
							cover.setUserNoShowType(response.getUserNoShowType());
							cover.setLibraryName(response.getLibraryName());
							cover.setMemberActive(response.getActiveFlag()); // 회원 사용 여부
							cover.setMemberStatusText(response.getMemberStatusText()); // 회원 사용 여부에 대한 상태 문자열

							String barData = response.getBarcodeData();
							String qrData = response.getQrCodeData();

							byte[] barcodeData = null;
							byte[] qrCodeData = null;

							// Barcode and QR strings are decoded to raw image bytes; a missing
							// string leaves its bytes null.
							if (barData != null) {
								barcodeData = AppUtil.decodeBytes(barData.getBytes());
							}
							if (qrData != null) {
								qrCodeData = AppUtil.decodeBytes(qrData.getBytes());
							}

							// The stored card is replaced only when both barcode and QR code bytes
							// decoded; if either is missing, the earlier card stays in the store.
							if (barcodeData != null && qrCodeData != null) {
								cardStore.clearCards();
								cardStore.insertCard(LibMainActivity.this, cover.getUserName(), cover.getUserNo(), "Y",
										cover.getUserNoShowType(), barcodeData, qrCodeData);
							}

							// Bitmaps are decoded here, off the UI thread, so showUserCard only
							// has to set them.
							if (qrCodeData != null) {
								cover.setQrImage(BitmapFactory.decodeByteArray(qrCodeData, 0, qrCodeData.length));
							}

							if (barcodeData != null) {
								cover.setBarcodeImage(BitmapFactory.decodeByteArray(barcodeData, 0, barcodeData.length));
								// The raw barcode bytes are kept alongside the bitmap because the
								// card popup is passed bytes, not the image.
								cover.setBarcodeBytes(barcodeData);
							}
						}
					} else {
						cover = cardStore.getCard(LibMainActivity.this);
					}

					return cover;
				}
			} catch (Exception e) {
				// On any exception the cover built so far is returned, which may be null or partly
				// filled.
				e.printStackTrace();
			}

			return cover;
		}

		@Override
		protected void onPostExecute(LibCover result)
		{
			// Runs on the UI thread, so showUserCard can touch views; a null result is ignored
			// there.
			showUserCard(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}
