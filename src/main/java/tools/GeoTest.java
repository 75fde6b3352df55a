/*
 * Builds a four-vertex polygon (0,0), (1,1), (2,1), (2,0) and asks GeoUtility.isInScope whether a
 * test point lies inside it. It then prints the boolean result.
 */
package tools;

import java.util.ArrayList;
import java.util.List;

import team.bangbang.common.geo.GeoPoint;
import team.bangbang.common.geo.GeoUtility;

public class GeoTest {
	
	public static void main(String[] args) {
		// The test point sits just off the vertex (1,1), so it checks how points very near the
		// boundary are handled.
		GeoPoint gp = new GeoPoint(1d, 0.99898);
		List<GeoPoint> gpScope = new ArrayList<>();
		GeoPoint gp1 = new GeoPoint(0d, 0d);
		gpScope.add(gp1);
		gp1 = new GeoPoint(1d, 1d);
		gpScope.add(gp1);
		gp1 = new GeoPoint(2d, 1d);
		gpScope.add(gp1);
		gp1 = new GeoPoint(2d, 0d);
		gpScope.add(gp1);
		boolean inScope = GeoUtility.isInScope(gp, gpScope);
		System.out.println(inScope);
	}

}
