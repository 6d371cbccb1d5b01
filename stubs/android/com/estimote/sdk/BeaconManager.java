package com.estimote.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the beacon SDK's BeaconManager and the phone's Bluetooth radio, which beaconsInRange
 * plays. Regions are kept by identifier.
 */
public class BeaconManager {

	public interface ServiceReadyCallback {
		void onServiceReady();
	}

	public interface MonitoringListener {
		void onEnteredRegion(Region region, List<Beacon> beacons);

		void onExitedRegion(Region region);
	}

	private final Map<String, Region> monitored = new LinkedHashMap<String, Region>();
	private MonitoringListener listener;

	public BeaconManager(Context context) {
	}

	public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
	}

	public void connect(ServiceReadyCallback callback) {
		callback.onServiceReady();
	}

	public void setMonitoringListener(MonitoringListener listener) {
		this.listener = listener;
	}

	public void startMonitoring(Region region) {
		monitored.put(region.identifier, region);
	}

	public void stopMonitoring(String regionId) {
		monitored.remove(regionId);
	}

	public Collection<Region> getMonitoredRegions() {
		return monitored.values();
	}

	/** Enters each monitored region that covers some of these beacons, with those beacons. */
	public void beaconsInRange(Beacon... beacons) {
		for (Region region : new ArrayList<Region>(monitored.values())) {
			List<Beacon> inRegion = new ArrayList<Beacon>();
			for (Beacon beacon : beacons)
				if (region.matches(beacon))
					inRegion.add(beacon);
			if (!inRegion.isEmpty())
				listener.onEnteredRegion(region, inRegion);
		}
	}
}
