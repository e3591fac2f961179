/* Stand-in for the location SDK's BDLocation: with no fix, latitude and longitude are Double.MIN_VALUE. */
package com.baidu.location;

public class BDLocation {
	private double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE;
	private float radius;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
