// Stand-in for the location library's fix: latitude/longitude of an Android Location plus a city code from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mCityCode;

	public BDLocation(Context context, Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mCityCode = findCityCode(context, mLatitude, mLongitude);
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 城市编码: the postal code of the Geocoder's first address, or "" when there is none. */
	public String getCityCode() {
		return mCityCode;
	}

	private static String findCityCode(Context context, double lat, double lng) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> list = new Geocoder(context).getFromLocation(lat, lng, 1);
			if (list != null && !list.isEmpty() && list.get(0).getPostalCode() != null) {
				return list.get(0).getPostalCode();
			}
		} catch (Exception e) {
			// 无网络或服务不可用
		}
		return "";
	}
}
