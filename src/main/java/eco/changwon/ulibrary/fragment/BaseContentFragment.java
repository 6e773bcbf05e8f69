/*
 * Abstract base for content fragments: its onCreateView turns on the options menu, and each
 * concrete subclass must supply setTitle.
 */
package eco.changwon.ulibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract void setTitle(String inTitle);

}
