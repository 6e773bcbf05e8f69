/*
 * Shows the detail of one recommended book, fetched from a URL given at construction. The URL is
 * kept in the arguments so it survives re-creation. onCreateView reads it back and starts a
 * DetailLoadTask, which parses the response on a background thread. On success, bindBookDetail
 * fills the image, title, author, publisher and description. Otherwise the no-data layout shows an
 * error message.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibDetail;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

/**
 * 추천도서 상세 정보
 */
public class RecommendDetailFragment extends BaseContentFragment {

    /**
     * Set only by a successful task. bindBookDetail reads it and must not run while it is null.
     */
    private LibDetail bookDetail = null;

    /**
     * Kept so that bindBookDetail can look up its views after the task finishes.
     */
    private View rootView = null;

    private LinearLayout bookInfoLayout = null;
    private LinearLayout progressLayout = null;
    private LinearLayout noDataLayout = null;
    private TextView noDataText = null;

    private String detailUrl = null;

    /**
     * Used when the system re-creates the fragment. The URL then comes only from the arguments.
     */
    public RecommendDetailFragment() {
    }

    /**
     * The detail URL given here is passed to DetailLoadTask when the view is created.
     */
    public RecommendDetailFragment(String detailUrl) {
        this.detailUrl = detailUrl;

        // 시스템이 화면을 다시 만들 때 빈 생성자를 쓰므로 arguments 에도 둔다.
        Bundle args = new Bundle();
        // The URL is stored under the "isbn" key, and onCreateView reads the same key back.
        args.putString("isbn", detailUrl);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lib_plus_fragment_recommend_detail, container, false);
        ((MainActivity) getActivity()).hideMyLibButton(); // 내서재 버튼 숨김

        if (getArguments() != null) {
            // The argument overrides the field, so a re-created instance still gets the URL.
            detailUrl = getArguments().getString("isbn");
        }

        progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoData);
        noDataText = (TextView) rootView.findViewById(R.id.textNoData);
        bookInfoLayout = (LinearLayout) rootView.findViewById(R.id.layoutBookInfo);


        // The detail is fetched again every time the view is rebuilt, and the URL is passed even
        // when it is null.
        new DetailLoadTask().execute(detailUrl);

        return rootView;
    }


    /**
     * Each blank or null field shows empty text. The description is rendered as HTML, and a
     * missing description shows a fixed message.
     */
    private void bindBookDetail() {

        // A blank image URL shows the no-book drawable instead of loading an image.
        if (bookDetail.getImageUrl() == null || bookDetail.getImageUrl().trim().length() == 0) {
            ((ImageView) rootView.findViewById(R.id.imageBook)).setImageResource(R.drawable.bg_no_book);
        } else {
            ImageLoader.load(bookDetail.getImageUrl(), (ImageView) rootView.findViewById(R.id.imageBook));
        }

        if (bookDetail.getTitle() == null || bookDetail.getTitle().trim().length() == 0) {
            ((TextView) rootView.findViewById(R.id.textBookTitle)).setText("");
        } else {
            ((TextView) rootView.findViewById(R.id.textBookTitle)).setText(bookDetail.getTitle());
        }

        if (bookDetail.getAuthor() == null || bookDetail.getAuthor().trim().length() == 0) {
            ((TextView) rootView.findViewById(R.id.textBookAuthor)).setText("");
        } else {
            ((TextView) rootView.findViewById(R.id.textBookAuthor)).setText(bookDetail.getAuthor());
        }

        if (bookDetail.getPublisher() == null || bookDetail.getPublisher().trim().length() == 0) {
            ((TextView) rootView.findViewById(R.id.textPublisher)).setText("");
        } else {
            ((TextView) rootView.findViewById(R.id.textPublisher)).setText(bookDetail.getPublisher());
        }

        if (bookDetail.getDescription() == null || bookDetail.getDescription().trim().length() == 0) {
            ((TextView) rootView.findViewById(R.id.textContent)).setText("도서 소개가 없습니다.");
        } else {
            ((TextView) rootView.findViewById(R.id.textContent)).setText(Html.fromHtml(bookDetail.getDescription()));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if(!(getActivity() instanceof LibPlusMainActivity)) {
            ((MainActivity) getActivity()).showMyLibButton(); // 내서재 버튼 보기
        }
        ((MainActivity) getActivity()).updateTitleBar();
    }

    @Override
    public void setTitle(String title) {
    }

    //도서소개 Task
    private class DetailLoadTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected RecordBean doInBackground(String... urls) {

            // Called with no argument, the task returns null, and onPostExecute shows the
            // communication error.
            if (urls.length == 0) {
                return null;
            }

            // The string is passed to the parser as it stands, so a null URL goes to the parser.
            return ResponseParser.parseBookDetail(urls[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... p) {
        }

        @Override
        protected void onPostExecute(RecordBean bean) {

            // 요청 중에 화면을 떠났다면 결과를 버린다.
            if (!isAdded()) {
                return;
            }

            progressLayout.setVisibility(View.GONE);

            // Both a null response and an unsuccessful one show the communication error and hide
            // the info block.
            if (bean == null || !bean.isSuccess()) {

                noDataLayout.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));

            } else if (bean.getResultCode() != null && bean.getResultCode().equals("Y")) { //성공

                // The result code "Y" marks success. A success without a payload just hides the info
                // block and leaves the no-data view hidden.
                bookDetail = (LibDetail) bean.getPayload();

                if (bookDetail != null) {
                    bindBookDetail();
                } else {
                    bookInfoLayout.setVisibility(View.GONE);
                }
            } else { //오류처리

                // A failure code shows the server's result message when one is present, and otherwise a
                // generic error text.
                String message = null;
                if (bean.getResultMessage() == null || bean.getResultMessage().length() == 0) {
                    message = "오류입니다.";
                } else {
                    message = bean.getResultMessage();
                }

                noDataLayout.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
