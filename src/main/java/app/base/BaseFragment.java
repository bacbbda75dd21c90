package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base fragment that inflates a layout id, then hands the view to subclasses in set steps.
 */
public abstract class BaseFragment extends Fragment {

    public Context hostContext;

    public abstract int getLayoutResId();
    public abstract void initViews(View view);
    public abstract void onFragmentCreated();
    public abstract void afterViewReady();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return  inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // The host is captured before onFragmentCreated so subclasses can use hostContext there.
        this.hostContext = q();
        onFragmentCreated();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        // initViews runs before afterViewReady so the views are bound by the time it runs.
        initViews(view);
        afterViewReady();
    }
}
