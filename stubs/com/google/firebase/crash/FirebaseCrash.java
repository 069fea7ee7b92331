// Stand-in for Firebase Crash Reporting, which no registry here serves: it writes the report to
// the log instead of sending it.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
