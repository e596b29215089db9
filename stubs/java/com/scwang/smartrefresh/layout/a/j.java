// Stand-in for the SmartRefreshLayout library (its refresh-layout interface), written for this app.
package com.scwang.smartrefresh.layout.a;

/**
 * The refresh layout handed to the refresh and load-more listeners.
 */
public interface j {

    /** Ends a refresh. */
    void ja();

    /** Ends a load-more. */
    void jb();
}
