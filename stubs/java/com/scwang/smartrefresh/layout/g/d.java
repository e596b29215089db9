// Stand-in for the SmartRefreshLayout library (its refresh listener), written for this app.
package com.scwang.smartrefresh.layout.g;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Called when a refresh starts.
 */
public interface d {
    void c(@NonNull j refreshLayout);
}
