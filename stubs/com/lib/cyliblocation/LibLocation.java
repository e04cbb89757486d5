// Stand-in for the location helper library: fixes from Android's LocationManager (GPS and network) handed on as BDLocation.
package com.lib.cyliblocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class LibLocation {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private static LocationManager sManager;
	private static LocationListener sListener;

	public static synchronized void startLocation(Context context, final BDLocationListener listener) {
		stopLocation();
		final Context app = context.getApplicationContext();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null || listener == null) {
			return;
		}
		LocationListener ll = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onReceiveLocation(new BDLocation(app, location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		sManager = lm;
		sListener = ll;
		Location last = null;
		try {
			for (String p : PROVIDERS) {
				if (!lm.isProviderEnabled(p)) {
					continue;
				}
				lm.requestLocationUpdates(p, 1000, 0, ll, Looper.getMainLooper());
				Location loc = lm.getLastKnownLocation(p);
				if (loc != null && (last == null || loc.getTime() > last.getTime())) {
					last = loc;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限: no fix
			stopLocation();
			return;
		}
		if (last != null) {
			ll.onLocationChanged(last);
		}
	}

	public static synchronized void stopLocation() {
		if (sManager != null && sListener != null) {
			sManager.removeUpdates(sListener);
		}
		sManager = null;
		sListener = null;
	}
}
