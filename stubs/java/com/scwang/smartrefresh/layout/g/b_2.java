// Stand-in for the SmartRefreshLayout library (its load-more listener), written for this app.
package com.scwang.smartrefresh.layout.g;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Called when a load-more starts.
 */
public interface b_2 {
    void b(@NonNull j refreshLayout);
}
