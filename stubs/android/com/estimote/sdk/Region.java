package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's Region: the beacons with its major and minor, of any UUID.
 */
public class Region {
	final String identifier;
	private final Integer major, minor;

	public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
		this.identifier = identifier;
		this.major = major;
		this.minor = minor;
	}

	boolean matches(Beacon beacon) {
		return major == beacon.getMajor() && minor == beacon.getMinor();
	}
}
