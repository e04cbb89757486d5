// Stand-in for the location library's listener interface: receives each fix as a BDLocation.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
