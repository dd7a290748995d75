// Stand-in for the Baidu location client (SDK not served by any registry). It hands on to
// android.location.LocationManager: fixes from the GPS provider (and the network provider when GPS
// is not asked for) reach the registered listeners as BDLocation, with the address from
// android.location.Geocoder when one is asked for and known.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private String provider() {
		return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			manager().requestLocationUpdates(provider(), Math.max(option.scanSpan, 1000), 0,
					androidListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			started = false;
		}
	}

	public void stop() {
		if (started) {
			manager().removeUpdates(androidListener);
			started = false;
		}
	}

	/** Delivers the last known fix at once, if there is one. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		try {
			Location last = manager().getLastKnownLocation(provider());
			if (last != null) {
				deliver(last);
			}
		} catch (SecurityException e) {
			return 2;
		}
		return 0;
	}

	private void deliver(Location location) {
		String addr = null, city = null;
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					addr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getThoroughfare();
					city = a.getLocality();
				}
			} catch (Exception e) {
				// no address known for this fix
			}
		}
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), type, addr, city);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(fix);
		}
	}
}
