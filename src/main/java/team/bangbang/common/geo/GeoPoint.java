/*
 * Immutable longitude/latitude pair; GeoUtility treats lng as x and lat as y.
 */
package team.bangbang.common.geo;

/**
 * 地理坐标点
 */
public class GeoPoint {
	/** 经度 */
	private double lng = 0;
	/** 纬度 */
	private double lat = 0;

	public GeoPoint(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}
}
