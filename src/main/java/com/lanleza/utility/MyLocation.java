/*
 * Gets one location fix from whichever of the GPS and network providers is enabled, with both
 * listeners and the callback on the main looper. The first fix from a listener goes through
 * Deliver, which lets only one result through, stops updates and the timer, and posts the
 * callback. If no fix arrives, a Timer task reads the last known locations after TIMEOUT and
 * delivers the newer one, or null.
 */
package com.lanleza.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot device location: listens to the GPS and network providers and hands the first
 * fix to the LocationResult; after a timeout it hands the newest last known location (or null).
 */
public class MyLocation {

	/**
	 * Milliseconds before the last-known fallback runs, so 20 seconds.
	 */
	private static final long TIMEOUT = 20000;

	public Timer timer1;
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	/**
	 * Reset by each getLocation; read and set only inside the synchronized Deliver, because
	 * listeners call it on the main thread and the fallback calls it on the Timer thread.
	 */
	private boolean delivered = false;
	/**
	 * The callback is always posted here, so it runs on the main thread even when Deliver runs on
	 * the Timer thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		delivered = false;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return false;

		// A provider check that throws counts as disabled rather than failing the request.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			gps_enabled = false;
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			network_enabled = false;
		}
		// With no provider, false is returned with no timer started, so the callback is never
		// called.
		if (!gps_enabled && !network_enabled)
			return false;

		// If the network request throws after the GPS listener was registered, Stop removes that
		// listener too.
		try {
			if (gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps, Looper.getMainLooper());
			if (network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork, Looper.getMainLooper());
		} catch (SecurityException ex) {
			// location permission not granted
			Stop();
			return false;
		}

		// Cancelling the earlier Timer stops a previous request's timeout from running alongside
		// this one.
		if (timer1 != null)
			timer1.cancel();
		timer1 = new Timer();
		timer1.schedule(new GetLastLocation(), TIMEOUT);
		return true;
	}

	public void Stop() {
		if (timer1 != null)
			timer1.cancel();
		if (lm != null) {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
		}
	}

	/**
	 * The first caller wins, whether listener or timer; later fixes and the timeout are dropped
	 * until getLocation resets the flag.
	 */
	private synchronized void Deliver(final Location location) {
		if (delivered)
			return;
		delivered = true;
		Stop();
		final LocationResult result = locationResult;
		if (result == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				result.gotLocation(location);
			}
		});
	}

	private LocationListener locationListenerGps = new SimpleLocationListener();

	private LocationListener locationListenerNetwork = new SimpleLocationListener();

	private class SimpleLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			Deliver(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			Location net_loc = null, gps_loc = null;
			try {
				if (gps_enabled)
					gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (network_enabled)
					net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (SecurityException ex) {
			}

			// Newer by fix time wins: GPS at 1000 ms and network at 2000 ms gives network, and
			// equal times also give network; with both null, gotLocation receives null.
			if (gps_loc != null && net_loc != null)
				Deliver(gps_loc.getTime() > net_loc.getTime() ? gps_loc : net_loc);
			else
				Deliver(gps_loc != null ? gps_loc : net_loc);
		}
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
