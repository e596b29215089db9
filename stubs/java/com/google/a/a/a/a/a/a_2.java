// Stand-in for the obfuscated exception-printing helper the app calls, written for this app.
package com.google.a.a.a.a.a;

public class a_2 {
    /** Prints the throwable's stack trace. */
    public static void n(Throwable throwable) {
        throwable.printStackTrace();
    }
}
