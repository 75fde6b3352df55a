/*
 * Writes a value into an object graph addressed by a dotted property path, converting it to the
 * type the target declares. writeField resolves the first segment as a public field and passes the
 * rest of the path to executeExpression. executeExpression walks the remaining segments
 * recursively through public fields or get/set methods, creating missing intermediate objects with
 * their no-arg constructors. toObject converts values to String, Integer, Long, Boolean, Double,
 * Date or primitives, and parseDate with its helpers reads loose date-time text. writeField
 * swallows every exception, while executeExpression lets failures on its getter path propagate to
 * the caller.
 */
package team.bangbang.common.data.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import team.bangbang.common.utility.LogicUtility;

public class DataShaper {
	/**
	 * @param objData 对象实例
	 * @param sExp 对象的属性表达式
	 * @param o 属性的值
	 */
	public static void writeField( Object objData, String sExp, Object o ){
		// An index of 0 or less means there is no dot, or only a leading one, and the whole
		// expression is used as the name. For example, "a.b" gives index 1 and the name "a".
		int nIndex = sExp.indexOf( "." );
		
		String objectName;
		if( nIndex <= 0 ){
			objectName = sExp;
		}else{
			objectName = sExp.substring( 0, nIndex );
		}

		Class<?> cls = objData.getClass();
		Field f = null;
		
		try{
			// getField sees only public fields, inherited ones included. A miss throws, which
			// leaves f null.
			f = cls.getField( objectName );
		} catch( Exception e ){
		}

		// Without a public field, the full path goes to executeExpression, which can also use
		// setters. Any failure there is ignored.
		if( f == null ){
			try{
				executeExpression( objData, sExp, o );
			} catch( Exception e ){}
			return;
		}

		if( nIndex <= 0 ){
			try{
				// If toObject yields null for a primitive field, set throws, the exception is
				// ignored and the field keeps its old value.
				f.set( objData, toObject( f.getType(), o ) );
			} catch( Exception e ){}

			return;
		}

		Object objField = null;

		try{
			objField = f.get( objData );
		} catch( Exception e ){}

		// Unlike executeExpression, this path never creates a missing intermediate object, so the
		// write is silently dropped.
		if( objField == null ){
			return;
		}

		try{
			executeExpression( objField, sExp.substring( nIndex + 1 ), o );
		} catch( Exception e ){}
	}

	public static void executeExpression( Object objField, String strKey, Object objValue ) throws Exception{
		int nIndex = strKey.indexOf( "." );

		if( nIndex <= 0 ){
			Field f = null;

			try{
				f = objField.getClass().getField( strKey );
			} catch( Exception e ){}

			if( f != null ){
				objValue = toObject( f.getType(), objValue );
				f.set( objField, objValue );
			}else{
				// For example, "name" gives "setName". Every public one-argument method with that
				// name is invoked, each with the value converted to its own parameter type, so
				// with overloads the last one called wins.
				String mtdSetName = "set" + upperFirst( strKey );
				Method[ ] mtds = objField.getClass().getMethods();

				for( Method m : mtds ){
					Class<?>[ ] csP = m.getParameterTypes();

					if( !mtdSetName.equals( m.getName() ) ){
						continue;
					}

					if( csP == null || ( csP.length != 1 ) ){
						continue;
					}

					try{
						m.invoke( objField, toObject( csP[ 0 ], objValue ) );
					} catch( Exception e ){}
				}
			}

			return;
		}

		Field f = null;
		try{
			f = objField.getClass().getField( strKey.substring( 0, nIndex ) );
		} catch( Exception e ){}

		if( f != null ){
			Object fieldValue = f.get( objField );

			if( fieldValue == null ){
				Class<?> cls = f.getType();
				
				// Throws, and propagates, for interfaces, abstract types or classes with no
				// accessible no-arg constructor.
				fieldValue = cls.newInstance();
				if( fieldValue != null ){
					f.set( objField, fieldValue );
				}
			}

			if( fieldValue != null ){
				strKey = strKey.substring( nIndex + 1 );
				executeExpression( fieldValue, strKey, objValue );
				return;
			}
		}

		// Reached only when the segment is not a public field. A missing getter throws
		// NoSuchMethodException to the caller.
		String mtdGetName = "get" + upperFirst( strKey.substring( 0, nIndex ) );
		Method mtdGet = objField.getClass().getMethod( mtdGetName );
		Object fieldValue = mtdGet.invoke( objField );

		if( fieldValue == null ){
			Class<?> cls = mtdGet.getReturnType();
			
			if( cls == null ){
				return;
			}
			
			fieldValue = cls.newInstance();
			if( fieldValue == null ){
				return;
			}
			
			String mtdSetName = "set" + upperFirst( strKey.substring(0, nIndex ) );
			// The setter must take exactly the getter's return type, or getMethod throws.
			Method mtdSet = objField.getClass().getMethod( mtdSetName, cls );
			mtdSet.invoke( objField, fieldValue );
		}
		
		strKey = strKey.substring( nIndex + 1 );
		executeExpression( fieldValue, strKey, objValue );
	}

	private static String upperFirst( String str ){
		if( ( str == null ) || ( str.length() == 0 ) ){
			return str;
		}

		return str.substring( 0, 1 ).toUpperCase() + str.substring( 1 );
	}
	
	/**
	 * Dispatches on exact class equality. Wrapper targets give null for null, blank or unparseable
	 * input, and types not listed are returned unchanged.
	 */
	public static Object toObject(Class<?> clsF, Object objValue) throws ParseException {
		if( clsF.equals( String.class ) ){
			return toStringObject( objValue  );
		}
		
		if( clsF.equals( Integer.class ) ){
			return toIntegerObject( objValue );
		}

		if( clsF.equals( int.class ) ){
			try{
				// The input is not trimmed, so " 5" fails to parse and yields null. A null value
				// becomes "null" and also yields null.
				return Integer.parseInt( String.valueOf( objValue ) );
			}catch( Exception e ){
				return null;
			}
		}

		if( clsF.equals( Long.class ) ){
			return toLongObject( objValue );
		}

		if( clsF.equals( long.class ) ){
			try{
				return Long.parseLong( String.valueOf( objValue ) );
			}catch( Exception e ){
				return null;
			}
		}
		
		if( clsF.equals( Boolean.class ) ){
			return toBooleanObject( objValue );
		}

		if( clsF.equals( boolean.class ) ){
			try{
				// parseBoolean never throws; any text other than "true" in any case gives false.
				return Boolean.parseBoolean( String.valueOf( objValue ) );
			}catch( Exception e ){
				return null;
			}
		}

		if( clsF.equals( Double.class ) ){
			try{
				if( objValue == null ){
					return null;
				}

				String s;
				s = String.valueOf( objValue );

				s = s.trim();
				if( s.length() == 0 ){
					return null;
				}
				
				double d = Double.parseDouble( s );
				
				return new Double( d );
			}catch( Exception e ){
				return null;
			}
		}

		if( clsF.equals( double.class ) ){
			try{
				return Double.parseDouble( String.valueOf( objValue ) );
			}catch( Exception e ){
				return null;
			}
		}

		
		if( clsF.equals( Date.class ) ){
			try{
				if( objValue == null ){
					return null;
				}

				String s;
				s = String.valueOf( objValue );

				s = s.trim();
				if( s.length() == 0 ){
					return null;
				}
				
				return parseDate( s );
			}catch( Exception e ){
				return null;
			}
		}
		
		return objValue;
	}
	
	/**
	 * Accepts only "true" or "false", ignoring case and surrounding whitespace. Anything else,
	 * such as "1", gives null.
	 */
	private static Object toBooleanObject(Object objValue) {
		try{
			if( objValue == null ){
				return null;
			}
			
			String s = String.valueOf( objValue ).trim();
			if( s.length() == 0 ){
				return null;
			}
			
			s = s.toLowerCase();
			if( "true".equals( s ) ) {
				return true;
			}

			if( "false".equals( s ) ) {
				return false;
			}
		}catch( Exception e ){
		}
		
		return null;
	}

	private static Object toLongObject(Object objValue) {
		try{
			if( objValue == null ){
				return null;
			}
			
			String s = String.valueOf( objValue ).trim();
			if( s.length() == 0 ){
				return null;
			}
			
			long l = Long.parseLong( s );
			return new Long( l );
		}catch( Exception e ){
		}
		
		return null;
	}

	private static Object toIntegerObject(Object objValue) {
		try{
			if( objValue == null ){
				return null;
			}
			
			String s = String.valueOf( objValue ).trim();
			if( s.length() == 0 ){
				return null;
			}
			
			int n = Integer.parseInt( s );
			return new Integer( n );
		}catch( Exception e ){
		}
		
		return null;
	}

	private static String toStringObject(Object objValue) {
		if( objValue == null ){
			return null;
		}
		
		// Array elements are joined with commas, so {1,2,3} becomes "1,2,3".
		if( objValue.getClass().isArray() ){
			int len = Array.getLength( objValue );
			StringBuffer sb = new StringBuffer();
			Object vo;
			for( int i = 0; i < len; i++ ){
				if( sb.length() > 0 ){
					sb.append( "," );
				}
				
				vo = Array.get( objValue, i );
				sb.append( vo );
			}
			
			return sb.toString();
		}
		
		return objValue.toString();
	}
	
	private static Date parseDate( String str ){
		if( str == null ){
			return null;
		}
		
		str = str.trim();
		if( str.length() == 0 ){
			return null;
		}
		
		// Slashes and backslashes become dashes, so "2020/3/5 8:30" splits into "2020-3-5" and
		// "8:30".
		str = str.replace( '/', '-' );
		str = str.replace( '\\', '-' );
		
		String[ ] sa = str.split( "\\s+" );
		if( sa == null || sa.length == 0 ){
			return null;
		}
		
		String s1 = null;
		String s2 = null;
		
		// A lone token with a colon after its first character is a time; otherwise it is a date.
		if( sa.length == 1 ){
			if( sa[ 0 ].indexOf( ":" ) > 0 ){
				s2 = sa[ 0 ];
			} else{
				s1 = sa[ 0 ];
			}
		}
		
		// Only the first two tokens are read. A token with a colon is the time, and once a date is
		// set any later token is the time, so "8:30 2020-3-5" still parses.
		if( sa.length >= 2 ){
			for( int i = 0; sa != null && i < 2 && i < sa.length; i++ ){
				if( sa[ i ].indexOf( ":" ) > 0 || s1 != null ){
					s2 = sa[ i ];
				} else{
					s1 = sa[ i ];
				}
			}
		}
		
		// A missing date defaults to 1900-01-01 and a missing time to midnight.
		if( s1 == null ){
			s1 = "1900-01-01";
		}
		
		if( s2 == null ){
			s2 = "00:00:00";
		}
		
		int[ ] ymd = getYmd( s1 );
		int[ ] hms = getHms( s2 );
		
		Calendar cal = Calendar.getInstance();
		
		// Calendar months are zero-based, hence the minus one. The default Calendar is lenient, so
		// month 13 rolls into January of the next year.
		cal.set( ymd[ 0 ], ymd[ 1 ] - 1, ymd[ 2 ], hms[ 0 ], hms[ 1 ], hms[ 2 ] );
		cal.set( Calendar.MILLISECOND, 0 );
		
		return cal.getTime();
	}
	
	/**
	 * Splits on the first two colons, passing each piece to LogicUtility.parseInt with the current
	 * slot value as its second argument. For "8:30", the hour comes from "8" and the minute from
	 * "30"; then nStart equals the length, so seconds stay 0.
	 */
	private static int[ ] getHms( String s2 ){
		int[ ] hms = new int[ ]{ 0, 0, 0 };
		int nEnd = s2.indexOf( ":" );
		if( nEnd < 0 ){
			hms[ 0 ] = LogicUtility.parseInt( s2, hms[ 0 ] );
			return hms;
		}

		int nStart = 0;
		hms[ 0 ] = LogicUtility.parseInt( s2.substring( nStart, nEnd ), hms[ 0 ] );

		nStart = nEnd + 1;
		// A trailing colon, as in "8:", stops here with minutes and seconds left at 0.
		if( nStart >= s2.length() ){
			return hms;
		}

		nEnd = s2.indexOf( ":", nStart );
		if( nEnd < 0 ){
			hms[ 1 ] = LogicUtility.parseInt( s2.substring( nStart ), hms[ 1 ] );
			// Moving nEnd to the end makes the next start pass the length, so no seconds are read.
			nEnd = s2.length();
		} else{
			hms[ 1 ] = LogicUtility.parseInt( s2.substring( nStart, nEnd ), hms[ 1 ] );
		}

		nStart = nEnd + 1;
		if( nStart >= s2.length() ){
			return hms;
		}

		hms[ 2 ] = LogicUtility.parseInt( s2.substring( nStart ), hms[ 2 ] );
		return hms;
	}
	
	/**
	 * Mirrors getHms with dashes. For "2020-3", the year becomes 2020, the month 3, and the day
	 * stays 1.
	 */
	private static int[ ] getYmd( String s1 ){
		int[ ] ymd = new int[ ]{ 1900, 1, 1 };
		int nEnd = s1.indexOf( "-" );
		if( nEnd < 0 ){
			ymd[ 0 ] = LogicUtility.parseInt( s1, ymd[ 0 ] );
			return ymd;
		}

		int nStart = 0;
		ymd[ 0 ] = LogicUtility.parseInt( s1.substring( nStart, nEnd ), ymd[ 0 ] );

		nStart = nEnd + 1;
		if( nStart >= s1.length() ){
			return ymd;
		}

		nEnd = s1.indexOf( "-", nStart );
		if( nEnd < 0 ){
			ymd[ 1 ] = LogicUtility.parseInt( s1.substring( nStart ), ymd[ 1 ] );
			nEnd = s1.length();
		} else{
			ymd[ 1 ] = LogicUtility.parseInt( s1.substring( nStart, nEnd ), ymd[ 1 ] );
		}

		nStart = nEnd + 1;
		if( nStart >= s1.length() ){
			return ymd;
		}

		ymd[ 2 ] = LogicUtility.parseInt( s1.substring( nStart ), ymd[ 2 ] );
		return ymd;
	}
}
