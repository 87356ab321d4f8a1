/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapsInitializer). The closed SDK loads its
 * native renderer here; the stand-in map draws nothing, so there is nothing to load.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {

    public static void initialize(Context context) throws RemoteException {
    }
}
