package com.obmeria.zdmfxs.ui.activity;

import a.a.c.b_2;
import a.a.c.c;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class RxActivity extends AppCompatActivity {
    protected b_2 disposables;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The container is created lazily on the first add; onDestroy disposes it only if something
     * was added.
     */
    public void addDisposable(c disposable) {
        if (disposables == null) {
            disposables = new b_2();
        }
        disposables.c(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
