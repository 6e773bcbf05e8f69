/*
 * Shows the "my library" screen. It fills a grid of menu tiles from menu rows read through
 * LibraryDb, and in the background it fetches the user's family members from the web service so
 * one of them can be picked. onCreate wires the views, resets the stored family choice, starts
 * FamilySearchTask and draws the menu. The task's onPostExecute sets familyList and the flags that
 * showFamilyDialog reads when the family button is tapped. selectFamily saves the picked member to
 * the "familyCode" preference, and one shared click listener handles the buttons and the menu
 * tiles.
 */
package eco.changwon.ulibrary.activity.mylibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibSummary;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.dialog.StateRouter;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;
import app.common.AppUtil;

import java.util.ArrayList;

public class MyLibraryMainActivity extends MainActivity {

		
	private LibraryDb 		libraryService		= null;
	private ArrayList<LibSummary> familyList			= null;
	private Button 			optionButton		= null;
	private Button 			familyButton		= null;
	private EditText 		searchInput			= null;
	private String 			savedFamilyCode		= "";

	/**
	 * False while the family request runs: onPreExecute clears it and onPostExecute sets it again,
	 * so taps on the family button during the request are ignored.
	 */
	private boolean 		canSelectFamily		= true;
	/**
	 * Set true only when the service returns more than one family member; showFamilyDialog does
	 * nothing while it is false.
	 */
	private boolean hasFamilyChoices			= false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylibrary_main);
		initViews();
		libraryService = new LibraryDb(getBaseContext());
		searchInput = (EditText) findViewById(R.id.editSearch);		
		optionButton = (Button)findViewById(R.id.btnOption);		
		familyButton = (Button)findViewById(R.id.btnMyFamily);		
		findViewById(R.id.btnSearch).setOnClickListener(clickListener);
		findViewById(R.id.btnMyFamily).setOnClickListener(clickListener);
		
		findViewById(R.id.LayoutMyLibBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.layoutSearch).setVisibility(View.GONE);		
		
		// savedFamilyCode is "" here, so this takes the empty branch: the stored "familyCode"
		// preference is cleared and the button shows the default prompt.
		selectFamily(savedFamilyCode);
		optionButton.setOnClickListener(clickListener);
		familyButton.setOnClickListener(clickListener);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the keyboard's search action and a hardware Enter key count as a search;
				// returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					updateLibraryButton();
					return true;
				}
				return false;
			}
		});
		
		//가족회원 목록을 조회한다.
		new FamilySearchTask().execute(new String[] { AppUtil.getLibUserNo(getBaseContext(), true) });
		
		showMenuRows();
		
	}
	
	private class FamilySearchTask extends AsyncTask<String, Integer, RecordBean> {

		/**
		 * Builds the request URL from the web base URL resource, a fixed service name, the device
		 * type and the user number, then parses the response. It returns null when no argument is
		 * given or the number is null, and onPostExecute reports that case as a communication
		 * failure.
		 */
		protected RecordBean doInBackground(String... userNos) {
			RecordBean record = null;
			if (userNos.length == 0) {
				return null;
			}
			String userNo 	  = userNos[0];
			if (userNo != null) {
				StringBuffer stringbuffer = new StringBuffer();
				stringbuffer.append(getResources().getString(R.string.url_changwon_web)).append("serviceName=MB_07_01_07_SERVICE") 
				.append("&deviceType="+getResources().getString(R.string.device_type)).append("&libUserNo="+ userNo);
				record = LibraryResponseParser.parseFamilyIllStatus(stringbuffer.toString());
			}
			return record;
		}

		protected void onPostExecute(RecordBean result) {			
			// Re-enabled before the early return, so the family button works again even after a
			// failed request.
			canSelectFamily = true;
			
			if (result == null || result.isSuccess() == false) {
				AppUtil.showAlert(MyLibraryMainActivity.this, "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
				return;
			}
			
			// A result code of "Y" means the payload holds the family member list.
			if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
				familyList = (ArrayList) result.getPayload();
				
				// Only lists of two or more members get an "all" entry at index 0, so 2 members
				// become 3 choices, and the button becomes visible. With a single member the list
				// is kept, but hasFamilyChoices is not set.
				if (familyList != null && familyList.size() > 1) {
					
					LibSummary summary = new LibSummary();
					summary.setUserNo("전체");
					summary.setUserName("전체");
					familyList.add(0, summary);
					hasFamilyChoices = true;
					familyButton.setVisibility(View.VISIBLE);					
					
				}
				
			} 
			else {
				hasFamilyChoices = false;
			}			
			
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			canSelectFamily = false;
		}

	}
	
	
	/**
	 * A blank or null code clears the preference and resets the label. A code containing "전체" (the
	 * prepended entry) also stores "" but labels the button "전체". Any other code is stored as
	 * given, and the button label is set by the caller.
	 */
	private void selectFamily(String familyCode) {
		if(familyCode == null || familyCode.trim().length() == 0) {
			AppUtil.setPreference(getApplicationContext(), "familyCode", "");
			familyButton.setText("가족회원 선택");
		}			
		else {
			if (familyCode.contains("전체")) {
				AppUtil.setPreference(getApplicationContext(), "familyCode", "");
				familyButton.setText("전체");
			}
			else {
				AppUtil.setPreference(getApplicationContext(), "familyCode", familyCode);
			}
		}
	}
	
	private void updateLibraryButton() {
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View pView) {
			
			switch (pView.getId()) {
			
			case R.id.btnSearch:
				updateLibraryButton();
				break;
							
			case R.id.btnMyFamily:					
				if(canSelectFamily == false) {
					return;
				}
				else {
					showFamilyDialog();
				}
				break;
			
			// Menu tiles carry their menu id as the tag, which is handed to StateRouter to open
			// the matching screen.
			default:
				if (pView.getTag() != null) {
					String s = (String) pView.getTag();
					StateRouter.handleState(MyLibraryMainActivity.this, s);
				}
				break;
			}
		}
	};
	
	private void showFamilyDialog() {
				
		if (hasFamilyChoices == false || familyList == null || familyList.isEmpty()) {
			return;
		}
		
		String[] arrFamily = new String[familyList.size()];
		
		for (int i = 0; i < familyList.size(); i++) {			
			arrFamily[i] = familyList.get(i).getName();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("가족회원을 선택하세요");
		// -1 leaves no item preselected. Index `which` lines up with familyList because the array
		// was built in the same order.
		builder.setSingleChoiceItems(arrFamily, -1, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				if (familyList.size() > which) {
					familyButton.setText(familyList.get(which).getName());	
				}
				
				selectFamily(familyList.get(which).getLibUserNo());
				
			}
			
		});		
		
		builder.create();
		builder.show();
				
	}
	
	private void showMenuRows() {
		ArrayList<ContactRecord> menuListRow = libraryService.getMenus("2", null);
		if (menuListRow == null || menuListRow.size() == 0) {
			return;
		}
		else {
			showItems(menuListRow);
		}
	}
	
	/**
	 * Finds the tile layout by resource name, so index 3 resolves "layoutPlusMain3".
	 */
	private LinearLayout getItemLayout(int pintIdx) {
		return (LinearLayout) findViewById(AppUtil.getResourceId(getBaseContext(), "layoutPlusMain" + pintIdx));
	}

	private void showItems(ArrayList<ContactRecord> pArrListRecord) {
		try {
			
			int cnt = 0;
			
			// Record i fills tile i; each tile layout holds the icon at child 0 and the label at
			// child 1.
			while (cnt < pArrListRecord.size()) {
				
				// 데이터 얻어오기
				LinearLayout layoutList = getItemLayout(cnt);
				
				// 기본메뉴를 셋팅해준다.
				ImageView img 		= (ImageView) layoutList.getChildAt(0);
				TextView textview 	= (TextView) layoutList.getChildAt(1);
				
				ContactRecord menu = pArrListRecord.get(cnt);
				
				if (menu != null) {
					
					layoutList.setVisibility(View.VISIBLE);
					img.setImageDrawable(AppUtil.getDrawableByName(getBaseContext(), menu.getMenuIconName()));
					img.setContentDescription(menu.getMenuDescription());
					// Line breaks in menu names become spaces so the label stays on one line.
					textview.setText(menu.getMenuName().replace("\n", " "));
					// The tag stores the menu id that the click listener's default branch routes
					// on.
					layoutList.setTag(menu.getMenuId());
					layoutList.setOnClickListener(clickListener);
					
				}
				
				cnt++;
				
			}
			
		} catch (Exception ex) {
			
		}
	}

}
