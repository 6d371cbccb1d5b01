package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's Beacon: one beacon that the radio sees.
 */
public class Beacon {
	final String proximityUUID;
	private final int major, minor;

	public Beacon(String proximityUUID, int major, int minor) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
