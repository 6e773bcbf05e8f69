/*
 * Fetches one block of text from a remote service on a background task and shows it in a single
 * text view. onCreateView restores the content type from the arguments, binds the progress and
 * text views, and starts LoadContentTask. The task builds the request URL from string resources
 * and passes it to ResponseParser.parseReservationGuide. Back on the UI thread, a "Y" result code
 * shows the extra field for type "0" or the content field for type "1"; other codes show the
 * server message or a fixed fallback text.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

public class ContentFragment extends BaseContentFragment {

	private LinearLayout progressLayout = null;
	private TextView contentView = null;

	/**
	 * Type "0" selects the result's extra field and "1" its content field; any other value leaves
	 * the text unset.
	 */
	private String contentType = "0";
	
    public ContentFragment() {
    	contentType = "0";
    }
    
    public ContentFragment(String type) {
    	contentType = type;

    	// Kept in the arguments too, since a fragment the system recreates uses the no-argument
    	// constructor.
    	Bundle args = new Bundle();
    	args.putString("contentType", type);
    	setArguments(args);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lib_plus_fragment_surae, container, false);

		if (getArguments() != null) {
			// A bundle without the key yields null here, and a null type matches neither branch in
			// onPostExecute, so a "Y" result then sets no text.
			contentType = getArguments().getString("contentType");
		}
		
        ((MainActivity) getActivity()).hideMyLibButton();
        
		progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
		contentView = (TextView) rootView.findViewById(R.id.textContent);
		
        // The views must be bound first, because onPreExecute makes progressLayout visible as soon
        // as execute is called.
        new LoadContentTask().execute();

        return rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// In LibPlusMainActivity the button stays hidden, as onCreateView left it; in any other
		// host it is shown again on every resume.
		if (getActivity() instanceof LibPlusMainActivity) {
			;
		} else {
			((MainActivity) getActivity()).showMyLibButton();
		}
		
		((MainActivity) getActivity()).updateTitleBar();
	}

	/**
	 * The text does not depend on a library code, so a new code needs no reload.
	 */
	@Override public void setTitle (String libCode) {; }
	
	private class LoadContentTask extends AsyncTask<String, Integer, RecordBean> {
	
		@Override
		protected RecordBean doInBackground(String... arg0) {
		
			StringBuffer sb = new StringBuffer();
			
			// The URL is the base address from resources followed by query parameters; no library
			// code is sent.
			sb.append(getResources().getString(R.string.url_changwon_web));
			sb.append("serviceName=MB_07_01_06_SERVICE");
			sb.append("&deviceType=" + getResources().getString(R.string.device_type));
			
			return ResponseParser.parseReservationGuide(sb.toString());
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
	
		}
		
		@Override
		protected void onPostExecute(RecordBean result) {
			// The user may have left the screen while the request ran.
			if (!isAdded()) {
				return;
			}

			// Progress is hidden for every outcome, including a failed request.
			progressLayout.setVisibility(View.GONE);
			
			// 결과를 정상적으로 받아왔다면...
			if (result != null && result.isSuccess()) {
				
				if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
					if (contentType != null && contentType.equals("0")) {
						if (result.getExtra() != null) {
							contentView.setText((String) result.getExtra());
						}
					} else if (contentType != null && contentType.equals("1")) {
						if (result.getContent() != null) {
							contentView.setText((String) result.getContent());
						}
					}
				} else {
					String msg;
					
					if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
						msg = result.getResultMessage();
					} else {
						msg = "\uc624\ub958\uc785\ub2c8\ub2e4.";
					}
					contentView.setText(msg);
				}
			} else {
				// A null or unsuccessful result means the request itself failed, so the
				// communication-failure text is shown instead of any server message.
				contentView.setText(getResources().getString(R.string.msg_can_not_communication));
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
}
