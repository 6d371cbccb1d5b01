package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's Beacon: one beacon that the radio sees.
 */
public class Beacon {
	private final int major, minor;

	public Beacon(int major, int minor) {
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
