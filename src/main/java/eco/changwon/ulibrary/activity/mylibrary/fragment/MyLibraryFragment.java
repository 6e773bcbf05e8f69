/*
 * Shows up to three favourite libraries as slots, lets the user add one from a chooser dialog or
 * delete one in edit mode, and keeps the local LibraryDb in step with the server. onCreateView
 * starts LoadMyLibraryTask, which fetches the server list, saves it to libraryStore and redraws
 * the slots through refreshLibrarySlots. Adding runs showLibraryChooser, then registerLibrary,
 * then RegisterLibraryTask with type "0". Deleting runs the click listener's default branch, then
 * RegisterLibraryTask with type "1". A confirmed result chains into LoadMyLibraryTask. The
 * clickable flag is shared by all of these: it is cleared when a request starts and set again when
 * it ends or is refused, so delete and register taps during a request are ignored.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

public class MyLibraryFragment extends BaseContentFragment {

	/**
	 * Local store read for the slot list, the chooser list, the sign-in flag and user library
	 * codes; it is created in onCreateView, so listeners and tasks depend on the view having been
	 * created first.
	 */
	private LibraryDb libraryStore = null;
	
	private LinearLayout progressLayout = null;
	private LinearLayout libraryListLayout = null;
	
	/**
	 * Gate on delete taps and registerLibrary: false while a task runs, and set true again in each
	 * task's onPostExecute, on the refusal paths and at the end of refreshLibrarySlots.
	 */
	private boolean clickable = true;
	/**
	 * Toggled by btnMyLibrary; while true, refreshLibrarySlots shows a delete icon on each filled
	 * slot.
	 */
	private boolean editMode = false;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				// The cap is checked before the chooser opens, so with three saved libraries the
				// dialog never appears.
				case R.id.btnRegist:
					if(libraryStore.getLibraryList(0).size() >= 3) {
						clickable = true;
						AppUtil.showAlert(getActivity(), "알림", "자주가는 도서관은 3개 까지 추가할 수 있습니다.", "확인");
					} else {
						showLibraryChooser();
					}
					break;
				case R.id.btnMyLibrary:
					if(editMode) {
						editMode = false;
					} else {
						editMode = true;
					}
					refreshLibrarySlots();
					break;
				case R.id.layoutClose:
					FragmentNavigator.popBackStack(getActivity());
					break;
				// Other views, here a slot's delete icon wired in refreshLibrarySlots, whose tag
				// is that slot's LibRecord. Deleting requires sign-in (certify flag "y", any
				// case); otherwise the login prompt is shown.
				default:	
					if(clickable == false) return;
					LibraryDb store = new LibraryDb(getActivity().getBaseContext());
					String certifyYn = store.getCertifyYn();
					if(certifyYn == null || !certifyYn.equalsIgnoreCase("y")) {
						AppUtil.showLoginConfirmDialog(getActivity());
					} else {
						clickable = false;
						String libCode;
						ArrayList<LibRecord> libList = libraryStore.getLibraryList(0);
						// Refuses to delete the last favourite: with one saved library, 1 <= 1
						// shows the alert and restores clickable.
						if(libList.size() <= 1) {
							clickable = true;
							AppUtil.showAlert(getActivity(), "알림", "자주가는 도서관은 1개 이상이어야 합니다.", "확인");
							return;
						}
						if(v.getTag() == null) {
							clickable = true;
							AppUtil.showAlert(getActivity(), "알림", "도서관 정보를 확인 할 수 없습니다.", "확인");
							return;
						}
						libCode = ((LibRecord)v.getTag()).getLibCode();
						if(libCode == null || libCode.trim().length() == 0) {
							clickable = true;
							AppUtil.showAlert(getActivity(), "알림", "도서관부호를 알 수 없습니다.", "확인");
							return;
						}
						// Type "1" selects the delete service; the local row is removed only after
						// the server answers.
						new RegisterLibraryTask().execute(new String[]{"1", libCode});
					}
										
			}
		}
	};
	
	/**
	 * Called from the chooser with the picked code. It checks sign-in, a non-blank code, the
	 * three-library cap and duplicates via countUserLib, in that order, before starting
	 * RegisterLibraryTask with type "0"; each refusal restores clickable so later taps still work.
	 */
	private void registerLibrary(String libCode) {
		if(clickable == false) return;
		LibraryDb store = new LibraryDb(getActivity().getBaseContext());
		String certifyYn = store.getCertifyYn();
		if(certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
			clickable = false;
			if(libCode != null && libCode.trim().length() != 0) {
				if(libraryStore.getLibraryList(0).size() >= 3) {
					clickable = true;
					AppUtil.showAlert(getActivity(), "알림", "자주가는 도서관은 3개 까지 추가할 수 있습니다.", "확인");
				} else if(libraryStore.countUserLib(libCode)  > 0) {
					clickable = true;
					AppUtil.showAlert(getActivity(), "알림", "이미 추가한 도서관입니다.", "확인");
				} else {
					new RegisterLibraryTask().execute(new String[]{"0", libCode});
				}
			} else {
				clickable = true;
				AppUtil.showAlert(getActivity(), "알림", "도서관을 선택하세요", "확인");
			}
		} else {
			AppUtil.showLoginConfirmDialog(getActivity());
		}
	}
	
	/**
	 * Redraws three fixed slot rows from list 0. Slot rows sit at even child indices (0, 2, 4) of
	 * libraryListLayout, each holding the icon, title and delete icon as children 0 to 2. With two
	 * saved libraries, slots 0 and 1 are filled and slot 2 is blanked.
	 */
	private void refreshLibrarySlots() {
		LinearLayout libLayout;
		ImageView iconImage;
		TextView libTitle;
		ImageView deleteImage;
		
		// Preference holding the default library code; the slot whose code matches it gets the
		// selected icon.
		String defaultApiLibCode = AppUtil.getPreference(getActivity().getBaseContext(), MyLibraryFragment.this.getResources().getString(R.string.lib_code));

		ArrayList<LibRecord> libList = libraryStore.getLibraryList(0);
		LibRecord libraryBean = null;
		
		for(int i = 0 ; i < 3 ; i++) {
			libLayout = (LinearLayout)libraryListLayout.getChildAt(i * 2);
			iconImage = (ImageView)libLayout.getChildAt(0);
			libTitle = (TextView)libLayout.getChildAt(1);
			deleteImage = (ImageView)libLayout.getChildAt(2);
			
			if(libList.size() > i) {
				
				libraryBean = libList.get(i);
				
				libTitle.setText(libraryBean.getLibName());

				deleteImage.setVisibility(View.VISIBLE);
				deleteImage.setOnClickListener(clickListener);
				deleteImage.setTag(libraryBean);
				if(defaultApiLibCode != null && libraryBean.getLibCode() != null && defaultApiLibCode.equals(libraryBean.getLibCode())) {
					iconImage.setImageResource(R.drawable.icon_open_lib_selected);
				} else {
					iconImage.setImageResource(R.drawable.icon_open_lib_normal);
				}
			} else {
				libTitle.setText("");
				
				deleteImage.setVisibility(View.INVISIBLE);
				deleteImage.setOnClickListener(null);
				
				iconImage.setImageResource(0);
			}
			
			// This block decides the delete icon's final state: it is visible and clickable only
			// in edit mode on a filled slot, whatever was set above.
			if(editMode && libList.size() > i) {
				deleteImage.setVisibility(View.VISIBLE);
				deleteImage.setOnClickListener(clickListener);
				deleteImage.setTag(libraryBean);
			} else {
				deleteImage.setVisibility(View.INVISIBLE);
				deleteImage.setOnClickListener(null);
			}

		}
		
		// Re-enables taps after every redraw, including the redraw that ends LoadMyLibraryTask.
		clickable = true;
	}
	
	/**
	 * Puts the names from list 2 in a single-choice dialog with nothing preselected (-1). A pick
	 * closes the dialog and passes that index's code to registerLibrary; a null list returns
	 * without showing anything.
	 */
	private void showLibraryChooser() {
		final ArrayList<LibRecord> libraries = libraryStore.getLibraryList(2);
		
		if(libraries == null)
			return;
		
		String[] libNames = new String[libraries.size()];
		for(int i = 0 ; i < libraries.size() ; i++) {
			libNames[i] = libraries.get(i).getLibName();
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("도서관을 선택하세요.");
		dialog.setSingleChoiceItems(libNames, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int items) {

				dialogInterface.dismiss();
				registerLibrary(libraries.get(items).getLibCode());
			}
		});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Sends a register (params[0] "0") or delete (other values, used with "1") request for
	 * params[1], and on a "Y" result reloads the list through LoadMyLibraryTask. An empty params
	 * array returns null, which onPostExecute shows as a communication error.
	 */
	private class RegisterLibraryTask extends AsyncTask<String, Integer, RecordBean> {
		
		private String libCode = null, serviceType = null;
		protected RecordBean doInBackground(String... params) {
			if(isCancelled()) //취소된 상태면...
				return null;
			
			if(!isAdded())
				return null;
			
			if(params.length == 0) return null;
			
			serviceType = params[0];
			libCode = params[1];
			// The service name is picked by type: "0" registers, and any other value deletes.
			String serviceName = params[0].equals("0")?"MB_04_02_01_SERVICE":"MB_04_02_02_SERVICE";
			StringBuffer apiUrlBuffer = new StringBuffer();
			apiUrlBuffer.append(MyLibraryFragment.this.getResources().getString(R.string.url_changwon_web))
					.append("serviceName="+serviceName)
					.append("&libUserNo="+AppUtil.getLibUserNo(getActivity().getBaseContext(), true))
					.append("&libCode="+libCode)
					.append("&deviceType="+MyLibraryFragment.this.getResources().getString(R.string.device_type));
			
			return eco.changwon.ulibrary.api.LibraryResponseParser.parseResultOnly(apiUrlBuffer.toString());
		}
		
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		protected void onPostExecute(RecordBean rBean) {
			progressLayout.setVisibility(View.GONE);
			
			clickable = true;
			
			if(isCancelled())
				return;
			
			if(!isAdded())
				return;
			
			String message = null;
			
			// A null result covers cancellation, a detached fragment, no params and parser
			// failure; all of these show the same communication alert.
			if(rBean == null || !rBean.isSuccess()) {
				AppUtil.showAlert(getActivity(), "알림", MyLibraryFragment.this.getResources().getString(R.string.msg_can_not_communication), "확인");
				return;
			}
			
			if(rBean.getResultCode() != null && rBean.getResultCode().equals("Y")) {
				
				if(serviceType.equalsIgnoreCase("1")) {
					//삭제된 경우에는 자주가는도서관 설정된게 없을 수 있다. 
					// The local row goes only once the server has confirmed the delete.
					libraryStore.deleteUserLib(libCode);
					// Passing the deleted code lets LoadMyLibraryTask reset the default-library
					// preference if it pointed at that library.
					new LoadMyLibraryTask().execute(libCode);
				} else {
					new LoadMyLibraryTask().execute();
				}
			} else {
				// A non-"Y" result shows the server's message, or a generic error text when that
				// message is empty.
				if(rBean.getResultMessage() == null || rBean.getResultMessage().length() ==0) {
					message = "오류입니다.";
				} else {
					message = rBean.getResultMessage();
				}
				
				AppUtil.showAlert(getActivity(), "알림", message, "확인");
			}
		}
		
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Blocks taps and shows the progress overlay before the background call; onPostExecute
			// undoes both before any early return.
			clickable = false;
			
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fetches the user's favourite libraries, saves them to libraryStore and redraws the slots. An
	 * optional params[0] names a library code that was just deleted.
	 */
	private class LoadMyLibraryTask extends AsyncTask<String, Integer, RecordBean> {
		
		private String libCode = null;
		protected RecordBean doInBackground(String... params) {
			if(isCancelled()) //취소된 상태면...
				return null;
			
			if(!isAdded())
				return null;
			
			if(params.length>0)
				libCode = params[0];
			
			StringBuffer apiUrlBuffer = new StringBuffer();
			apiUrlBuffer.append(MyLibraryFragment.this.getResources().getString(R.string.url_changwon_web))
						.append("serviceName=MB_04_02_03_SERVICE")
						.append("&libUserNo="+AppUtil.getLibUserNo(getActivity(), true))
						.append("&deviceType="+MyLibraryFragment.this.getResources().getString(R.string.device_type));
			
			return LibraryResponseParser.parseFavoriteLibraries(apiUrlBuffer.toString());
		}
		
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		protected void onPostExecute(RecordBean rBean) {
			progressLayout.setVisibility(View.GONE);
			
			clickable = true;
			
			if(isCancelled()) //이미 취소된 상태면...
				return;
			
			if(!isAdded())
				return;

			// The list is saved only when the parser returned a payload; otherwise the slots are
			// redrawn from the existing local data.
			if(rBean != null && rBean.getPayload() != null) {
				ArrayList<LibRecord> libList = (ArrayList<LibRecord>)rBean.getPayload();
				libraryStore.saveUserLibs(libList);
			}
			
			// If the deleted library was the default, the default falls back to getUserLibCode, or
			// to the first entry of list 2 when that is blank, and the main activity's library
			// button is refreshed.
			if(libCode != null) {
				String defaultApiLibCode = AppUtil.getPreference(getActivity().getBaseContext(), MyLibraryFragment.this.getResources().getString(R.string.lib_code));
				if(defaultApiLibCode != null && defaultApiLibCode.equals(libCode)) {
					String userLibCode = libraryStore.getUserLibCode();
					if(userLibCode == null || userLibCode.trim().length() == 0) {
						ArrayList<LibRecord> libraries = libraryStore.getLibraryList(2);
						if(libraries!=null&&libraries.size()>0)
							userLibCode = libraries.get(0).getLibCode();
					}
					AppUtil.setPreference(getActivity().getBaseContext(), getResources().getString(R.string.lib_code), userLibCode);
					
					MainActivity mainActivity = ((MainActivity)getActivity());
					mainActivity.refreshLibraryButton();
				}

			}
			
			refreshLibrarySlots();
		}
		
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			clickable = false;
			
			progressLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Hides the activity title bar, which onDestroyView restores, builds libraryStore and the
	 * views, then starts the first load; libraryStore and progressLayout must exist before any
	 * task or listener runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mainview = inflater.inflate(R.layout.lib_plus_fragment_openly_lib, container, false);
		((MainActivity)getActivity()).hideTitleBar();
		
		libraryStore = new LibraryDb(getActivity().getBaseContext());
		
		progressLayout = (LinearLayout)mainview.findViewById(R.id.layoutProgress);
		libraryListLayout = (LinearLayout)mainview.findViewById(R.id.layoutLibs);
		
		mainview.findViewById(R.id.btnRegist).setOnClickListener(clickListener);
		mainview.findViewById(R.id.layoutClose).setOnClickListener(clickListener);

		mainview.findViewById(R.id.layoutClose).setVisibility(View.VISIBLE);
		((TextView)mainview.findViewById(R.id.textMenuTitle)).setText("자주가는도서관");
		
		Button btnMyLib = (Button)mainview.findViewById(R.id.btnMyLibrary);
		btnMyLib.setBackgroundResource(R.drawable.btn_edit);
		btnMyLib.setOnClickListener(clickListener);

		new LoadMyLibraryTask().execute();
		
		return mainview;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).showTitleBar();
		((MainActivity)getActivity()).updateTitleBar();
	}
	
	/**
	 * Left empty, since this screen sets its own heading text in onCreateView.
	 */
	@Override
	public void setTitle(String title) {
		
	}
}
