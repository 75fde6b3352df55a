/*
 * Checks point-in-polygon testing on a four-corner shape. (1, 0.99898), just below the top edge,
 * is inside; (0.5, 0.9), above the sloped edge, and (3, 0.5), to the right, are outside.
 */
package team.bangbang.common.geo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GeoUtilityTest {

	@Test
	public void pointInsideAndOutsideAPolygon() {
		List<GeoPoint> scope = Arrays.asList(new GeoPoint(0, 0), new GeoPoint(1, 1), new GeoPoint(2, 1), new GeoPoint(2, 0));
		assertTrue(GeoUtility.isInScope(new GeoPoint(1, 0.99898), scope));
		assertFalse(GeoUtility.isInScope(new GeoPoint(0.5, 0.9), scope));
		assertFalse(GeoUtility.isInScope(new GeoPoint(3, 0.5), scope));
	}
}
