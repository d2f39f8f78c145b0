/*
 * Holds one location reading as strings. Coordinates, accuracy, altitude, bearing and speed
 * default to "0.0", while username, provider and address start as null. The class is Serializable,
 * and toString prints every field.
 */
package com.dorvito.function.location;

import java.io.Serializable;

public class LocationItem implements Serializable {
	public String username;
	public String lon = "0.0";
	public String lat = "0.0";
	public String provider;
	public String accuracy = "0.0";
	public String altitude = "0.0";
	public String bearing = "0.0";
	public String speed = "0.0";
	public String address;
	
	@Override
	public String toString() {
		return "LocationItem ["
				+ "username=" + username
				+ ", lon=" + lon
				+ ", lat=" + lat
				+ ", provider=" + provider
				+ ", accuracy=" + accuracy
				+ ", altitude=" + altitude
				+ ", bearing=" + bearing
				+ ", speed=" + speed
				+ ", address=" + address
				+ "]";
	}
}
