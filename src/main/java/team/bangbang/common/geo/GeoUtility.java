/*
 * Point-in-polygon test on longitude and latitude taken as flat x and y.
 */
package team.bangbang.common.geo;

import java.util.List;

/**
 * 地理坐标相关计算
 */
public final class GeoUtility {

	private GeoUtility() {
	}

	/**
	 * 判断点是否在多边形内（射线法）
	 * 
	 * @param point 点
	 * @param scope 多边形的顶点
	 * @return 在多边形内返回true
	 */
	public static boolean isInScope(GeoPoint point, List<GeoPoint> scope) {
		// Fewer than three vertices cannot enclose an area, so the result is false.
		if (point == null || scope == null || scope.size() < 3) return false;
		boolean inside = false;
		double x = point.getLng(), y = point.getLat();
		for (int i = 0, j = scope.size() - 1; i < scope.size(); j = i++) {
			GeoPoint a = scope.get(i), b = scope.get(j);
			// Each edge that straddles the point's latitude and crosses the ray toward larger
			// longitude flips inside. The straddle test guarantees the two latitudes differ, so
			// the division is never by zero.
			if ((a.getLat() > y) != (b.getLat() > y)
					&& x < (b.getLng() - a.getLng()) * (y - a.getLat()) / (b.getLat() - a.getLat()) + a.getLng()) {
				inside = !inside;
			}
		}
		return inside;
	}
}
