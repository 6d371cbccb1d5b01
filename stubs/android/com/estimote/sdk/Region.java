package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's Region. A null UUID, major or minor matches any.
 */
public class Region {
	final String identifier;
	private final String proximityUUID;
	private final Integer major, minor;

	public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
		this.identifier = identifier;
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	boolean matches(Beacon beacon) {
		return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.proximityUUID))
				&& (major == null || major == beacon.getMajor()) && (minor == null || minor == beacon.getMinor());
	}
}
