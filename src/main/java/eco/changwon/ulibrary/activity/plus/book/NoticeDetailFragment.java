package eco.changwon.ulibrary.activity.plus.book;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.plus.card.CardUserInfo;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

public class NoticeDetailFragment extends BaseContentFragment {

	private View rootView = null;
	private LinearLayout noticeInfoLayout = null;
	private LinearLayout progressLayout = null;
	private TextView noDataText = null;
	private WebView contentWebView = null;
	private String detailUrl = null;
	
	public NoticeDetailFragment() {
		super();
	}

	/**
	 * The detail URL is kept in the arguments too, since a fragment the system recreates uses
	 * the no-argument constructor.
	 */
	public NoticeDetailFragment(String detailUrl) {
		super();
		
		this.detailUrl = detailUrl;

		Bundle args = new Bundle();
		args.putString("noticeId", detailUrl);
		setArguments(args);
	}

	/**
	 * @Method Name : showNotice
	 * @
	 * @Method 설명 : 공지 상세정보를 화면에 표시한다.
	 * @param notice
	 */
	private void showNotice(CardUserInfo notice) {
		if(notice.getBoardTitle() != null) {
			((TextView)rootView.findViewById(R.id.textNoticeTitle)).setText(notice.getBoardTitle());
		} else {
			((TextView)rootView.findViewById(R.id.textNoticeTitle)).setText("");
		}

		if(notice.getBodyContents() != null) {
			if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On API 14 and below the charset goes in the encoding argument; later versions
				// take it in the MIME type and a null encoding, so non-ASCII body text is decoded
				// as UTF-8 on both paths.
				contentWebView.loadData(notice.getBodyContents(), "text/html", "utf-8");
			} else {
				contentWebView.loadData(notice.getBodyContents(), "text/html; charset=UTF-8", null);
			}
		} else {
			// An empty document still replaces whatever the WebView showed before.
			contentWebView.loadData("", "text/html", "utf-8");
		}

		if(notice.getWriteDate() != null) {
			((TextView)rootView.findViewById(R.id.textDate)).setText(notice.getWriteDate());
		} else {
			((TextView)rootView.findViewById(R.id.textDate)).setText("");
		}

		if(notice.getWriteName() != null) {
			((TextView)rootView.findViewById(R.id.textWriter)).setText(notice.getWriteName());
		} else {
			((TextView)rootView.findViewById(R.id.textWriter)).setText("");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).hideMyLibButton();

		if(getArguments() != null) {
			detailUrl = getArguments().getString("noticeId");
		}
		
		rootView = inflater.inflate(R.layout.lib_plus_fragment_notice_detail, container, false);

		progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
		noDataText = (TextView) rootView.findViewById(R.id.textNoData);
		noticeInfoLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoticeInfo);
		contentWebView = (WebView) rootView.findViewById(R.id.webviewContent);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.setWebChromeClient(new NoticeWebChromeClient());
		// 공지사항 상세정보 불러오기
		new NoticeLoadTask().execute();
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(!(getActivity() instanceof LibPlusMainActivity)) {
			((MainActivity)getActivity()).showMyLibButton();
		}
		
		((MainActivity) getActivity()).updateTitleBar();
	}
	
	private class NoticeWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
		{
			try {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ok만 있는 알럿창
						result.confirm();
					};
				});
				b.setCancelable(false);
				b.create();
				b.show();
			} catch(Exception e) {
				result.confirm();
			}

			// Returning true tells the WebView the alert is handled here; the JsResult is
			// confirmed from the OK button, or at once when the dialog cannot be shown, and the
			// dialog cannot be cancelled, so the page waits until OK is pressed.
			return true;
		};
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(view == null) {
				return;
			}

			// Progress of 100 or more hides the spinner; anything lower shows it. The visibility
			// checks skip redundant updates.
			if(newProgress >= 100) {
				if(progressLayout == null) {
					return;
				} else{
					if(progressLayout.getVisibility() == View.GONE){
						return;
					}
				}
				progressLayout.setVisibility(View.GONE);
			} else {
				if(progressLayout == null) {
					return;
				} else {
					if(progressLayout.getVisibility() == View.VISIBLE){
						return ;
					}
				}
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setTitle(String title) {		
	}
	
	private class NoticeLoadTask extends AsyncTask<String, Integer, RecordBean> {

		@Override
		protected RecordBean doInBackground(String... params) {
			return ResponseParser.parseBoardDetail(detailUrl);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		};

		@Override
		protected void onPostExecute(RecordBean result) {
			// The user may have left the screen while the request ran.
			if(!isAdded()) {
				return;
			}

			progressLayout.setVisibility(View.GONE);

			// A null result or an unchecked one means communication failed, and only the error
			// text is shown.
			if(result == null || !result.isSuccess()) {
				noDataText.setVisibility(View.VISIBLE);
				noticeInfoLayout.setVisibility(View.GONE);

				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
			} else {
				// Result code "Y" marks success; any other code shows the server result message, or a fixed
				// error text when the message is empty.
				if(result.getResultCode() != null && result.getResultCode().equals("Y")) {
					CardUserInfo notice = null;
					if(result.getPayload() == null) {
						noticeInfoLayout.setVisibility(View.GONE);
					} else {
						notice = (CardUserInfo)(result.getPayload());
						if(notice != null) {
							noticeInfoLayout.setVisibility(View.VISIBLE);
							showNotice(notice);
						} else {
							noticeInfoLayout.setVisibility(View.GONE);
						}
					}
				} else {
					String message = null;
					
					if(result.getResultMessage() == null || result.getResultMessage().length() == 0) {
						message = "오류입니다.";
					} else {
						message = result.getResultMessage();
					}

					noDataText.setVisibility(View.VISIBLE);
					noticeInfoLayout.setVisibility(View.GONE);

					noDataText.setText(message);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows before the request starts and is hidden in onPostExecute,
			// whatever the outcome.
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
}
