/*
 * Stand-in for a class of Play Services' measurement library, which is not served to this build.
 * It holds only what this project calls.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface w0_2 {
    /** Receives a reply bundle, or null when there is no value. */
    void d(Bundle bundle) throws RemoteException;
}
