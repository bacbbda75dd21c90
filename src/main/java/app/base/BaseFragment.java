/*
 * Fragment template. onCreate stores the host activity as hostContext and calls onFragmentCreated
 * before any view exists. onCreateView inflates getLayoutResId, and onViewCreated passes the new
 * view to initViews and then calls afterViewReady.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public Context hostContext;

    public abstract int getLayoutResId();
    public abstract void initViews(View view);
    public abstract void onFragmentCreated();
    public abstract void afterViewReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Not attached here, because the fragment manager adds the returned view itself.
       return  inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostContext = getActivity();
        onFragmentCreated();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        afterViewReady();
    }
}
