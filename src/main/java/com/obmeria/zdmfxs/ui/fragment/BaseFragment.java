package com.obmeria.zdmfxs.ui.fragment;

import a.a.c.b_2;
import a.a.c.c;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected b_2 disposables;

    /**
     * Creates the holder lazily on first use, so a fragment that never subscribes never allocates
     * it.
     */
    public void addDisposable(c disposable) {
        if (disposables == null) {
            disposables = new b_2();
        }
        disposables.c(disposable);
    }

    @Override
    public void onDetach() {
        // The holder is cleared on detach, so pending results are not delivered to a fragment that
        // has left its activity.
        super.onDetach();
        if (disposables != null){
            disposables.clear();
        }
    }
}
