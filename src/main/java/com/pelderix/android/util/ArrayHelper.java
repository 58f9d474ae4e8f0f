/*
 * Static helpers that turn number arrays, object arrays or collections into divider-separated
 * strings, and parse string arrays into int or long arrays. Every join overload appends each
 * element followed by the divider and then cuts off the final divider. The convert methods either
 * put a default in place of blank entries or drop them and shrink the result.
 */
package com.pelderix.android.util;

import java.util.Collection;

public class ArrayHelper {

	public static String join ( String divider , int[] arr ) {
		StringBuilder sb = new StringBuilder ( arr.length * 16 );
		if ( arr.length > 0 ) {
			for ( int i : arr ) {
				sb.append ( i ).append ( divider );
			}
			// Removes the trailing divider: for {1,2,3} with "," the builder holds "1,2,3," (6
			// chars) and is cut to "1,2,3". Empty input skips this step and gives "".
			sb.setLength ( sb.length ( ) - divider.length ( ) );
		}
		return sb.toString ( );
	}

	public static String join ( String divider , long[] arr ) {
		StringBuilder sb = new StringBuilder ( arr.length * 32 );
		if ( arr.length > 0 ) {
			for ( long i : arr ) {
				sb.append ( i ).append ( divider );
			}
			sb.setLength ( sb.length ( ) - divider.length ( ) );
		}
		return sb.toString ( );
	}

	public static String join ( String divider , Object[] arr ) {
		StringBuilder sb = new StringBuilder ( arr.length * 128 );
		if ( arr.length > 0 ) {
			for ( Object e : arr ) {
				// A null element is appended as the text "null".
				sb.append ( e ).append ( divider );
			}
			sb.setLength ( sb.length ( ) - divider.length ( ) );
		}
		return sb.toString ( );
	}

	public static String join ( String divider , Collection<?> arr ) {
		StringBuilder sb = new StringBuilder ( arr.size ( ) * 128 );
		if ( arr.size ( ) > 0 ) {
			for ( Object e : arr ) {
				sb.append ( e ).append ( divider );
			}
			sb.setLength ( sb.length ( ) - divider.length ( ) );
		}
		return sb.toString ( );
	}

	public static int[] convertToInt ( String[] arr , Integer defaultValue ) throws NumberFormatException {
		int[] result = new int[arr.length];
		int r = 0;
		if ( defaultValue != null ) {
			for ( String n : arr ) {
				// Null or empty strings take the default; any other string that is not a valid
				// integer throws NumberFormatException.
				result[r++] = ( n != null && n.length ( ) != 0 ) ? Integer.parseInt ( n ) : defaultValue;
			}
		} else {
			for ( String n : arr ) {
				if ( n != null && n.length ( ) != 0 ) {
					result[r++] = Integer.parseInt ( n );
				}
			}
		}
		// The array shrinks only when blanks were skipped: {"4","","7"} with no default gives r=2
		// and returns {4,7}, while a default of 0 gives {4,0,7}.
		if ( r != arr.length ) {
			int[] result2 = new int[r];
			System.arraycopy ( result , 0 , result2 , 0 , r );
			result = result2;
		}
		return result;
	}

	public static long[] convertToLong ( String[] arr , Long defaultValue ) throws NumberFormatException {
		long[] result = new long[arr.length];
		int r = 0;
		if ( defaultValue != null ) {
			for ( String n : arr ) {
				result[r++] = ( n != null && n.length ( ) != 0 ) ? Long.parseLong ( n ) : defaultValue;
			}
		} else {
			for ( String n : arr ) {
				if ( n != null && n.length ( ) != 0 ) {
					result[r++] = Long.parseLong ( n );
				}
			}
		}
		if ( r != arr.length ) {
			long[] result2 = new long[r];
			System.arraycopy ( result , 0 , result2 , 0 , r );
			result = result2;
		}
		return result;
	}

}
