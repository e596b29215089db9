/*
 * Holds RxJava subscriptions in one lazily created composite that subclasses feed through
 * addDisposable, and clears it on detach so pending streams stop.
 */
package com.obmeria.zdmfxs.ui.fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected CompositeDisposable disposables;

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (disposables != null){
            // clear() disposes every held subscription but keeps the composite usable for later
            // additions.
            disposables.clear();
        }
    }
}
