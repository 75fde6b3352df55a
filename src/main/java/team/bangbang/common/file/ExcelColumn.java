/*
 * Field annotation, kept at runtime, that records a spreadsheet column index, an expected POI cell
 * type, int bounds and whether a value is required.
 */
package team.bangbang.common.file;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.poi.ss.usermodel.CellType;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelColumn {
	
	int index() default 0;
	
	CellType type() default CellType.BLANK;
	
	/**
	 * Unset bounds default to the full int range.
	 */
	int min() default Integer.MIN_VALUE;
	
	int max() default Integer.MAX_VALUE;
	
	boolean required() default false;
	
}
