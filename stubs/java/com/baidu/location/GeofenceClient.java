// Stand-in for the Baidu geofence client (SDK not served by any registry); the app only creates it.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
