/*
 * Level-filtered wrapper over android.util.Log whose settings are static fields shared by the
 * whole process. setLevel clamps or parses the threshold, and every log call compares that
 * threshold with its own level before forwarding, with the prefix put in front of the tag. The
 * is…Enabled checks repeat the same comparisons, so callers can skip building costly messages.
 */
package com.pelderix.android.util;

/**
 * Provides an ability to filter its output depending on desired/required level. For example, in non-production configuration you can log with {@link #VERBOSE}
 * or {@link #DEBUG} levels. In contrast, in production configuration use {@link #INFO} or {@link #WARN} and if your exception handling mechanism permits -
 * even higher level like {@link #ERROR} is reasonable.
 */
public class Logger {
	// log levels
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	/**
	 * Far above every real level, so no comparison of the form level <= X passes and nothing is
	 * logged.
	 */
	public static final int SILENT = 666;

	private static String prefix = "";
	/**
	 * Starts at ERROR, so only error messages appear until setLevel is called.
	 */
	private static int level = ERROR;

	// getters and setters

	public static String getPrefix () {
		return prefix;
	}

	public static void setPrefix ( String prefix ) {
		// Null is stored as an empty string, so prefix + tag never produces the text "null".
		Logger.prefix = prefix == null ? "" : prefix;
	}

	public static int getLevel () {
		return level;
	}

	public static void setLevel ( int level ) {
		// Out-of-range values are clamped, not rejected: 0 becomes VERBOSE and 10 becomes ERROR,
		// while exactly 666 is kept as SILENT. Values 1 to 5 pass through unchanged.
		if ( level < VERBOSE ) {
			level = VERBOSE;
		} else if ( level > ERROR && level != SILENT ) {
			level = ERROR;
		}
		Logger.level = level;
	}

	public static void setLevel ( String level ) {
		if ( "VERBOSE".equalsIgnoreCase ( level ) ) {
			setLevel ( Logger.VERBOSE );
		} else if ( "DEBUG".equalsIgnoreCase ( level ) ) {
			setLevel ( Logger.DEBUG );
		} else if ( "INFO".equalsIgnoreCase ( level ) ) {
			setLevel ( Logger.INFO );
		} else if ( "WARN".equalsIgnoreCase ( level ) ) {
			setLevel ( Logger.WARN );
		} else if ( "ERROR".equalsIgnoreCase ( level ) ) {
			setLevel ( Logger.ERROR );
		} else if ( "SILENT".equalsIgnoreCase ( level ) ) {
			setLevel ( Logger.SILENT );
		} else {
			// Matching ignores case, so "warn" works; a null or unknown name matches nothing and
			// ends here.
			throw new IllegalArgumentException ( "Specified log level not supported: " + level );
		}
	}

	public static boolean isVerboseEnabled () {
		// Equality works the same as <= here, because after clamping the level can never be below
		// VERBOSE.
		return level == VERBOSE;
	}

	/**
	 * Log message with {@link #VERBOSE} level. This is lightest-weight logging, for most verbose messages.
	 */
	public static void verbose ( String tag , String message ) {
		if ( level == VERBOSE ) {
			android.util.Log.v ( prefix + tag , message );
		}
	}

	/**
	 * Log message with {@link #VERBOSE} level. This is lightest-weight logging, for most verbose messages.
	 */
	public static void verbose ( String tag , String message , final Exception ex ) {
		if ( level == VERBOSE ) {
			android.util.Log.v ( prefix + tag , message , ex );
		}
	}

	public static boolean isDebugEnabled () {
		return level <= DEBUG;
	}

	/**
	 * Log message with {@link #DEBUG} level. This is directly used for debugging messages.
	 */
	public static void debug ( String tag , String message ) {
		// DEBUG or VERBOSE enables this; every method below follows the same rule, logging when
		// the threshold is at or below its own level.
		if ( level <= DEBUG ) {
			android.util.Log.d ( prefix + tag , message );
		}
	}

	/**
	 * Log message with {@link #DEBUG} level. This is directly used for debugging messages.
	 */
	public static void debug ( String tag , String message , final Exception ex ) {
		if ( level <= DEBUG ) {
			android.util.Log.d ( prefix + tag , message , ex );
		}
	}

	public static boolean isInfoEnabled () {
		return level <= INFO;
	}

	/**
	 * Log message with {@link #INFO} level. This is used for regular messages, mainly used for informational messages.
	 */
	public static void info ( String tag , String message ) {
		if ( level <= INFO ) {
			android.util.Log.i ( prefix + tag , message );
		}
	}

	/**
	 * Log message with {@link #INFO} level. This is used for regular messages, mainly used for informational messages.
	 */
	public static void info ( String tag , String message , final Exception ex ) {
		if ( level <= INFO ) {
			android.util.Log.i ( prefix + tag , message , ex );
		}
	}

	public static boolean isWarnEnabled () {
		return level <= WARN;
	}

	/**
	 * Log message with {@link #WARN} level.
	 */
	public static void warn ( String tag , String message ) {
		if ( level <= WARN ) {
			android.util.Log.w ( prefix + tag , message );
		}
	}

	/**
	 * Log message with {@link #WARN} level.
	 */
	public static void warn ( String tag , String message , final Exception ex ) {
		if ( level <= WARN ) {
			android.util.Log.w ( prefix + tag , message , ex );
		}
	}

	public static boolean isErrorEnabled () {
		// False only when the level is SILENT, since setLevel keeps every other value at ERROR or
		// below.
		return level <= ERROR;
	}

	/**
	 * Log message with {@link #ERROR} level.
	 */
	public static void error ( String tag , String message ) {
		if ( level <= ERROR ) {
			android.util.Log.e ( prefix + tag , message );
		}
	}

	/**
	 * Log message with {@link #ERROR} level.
	 */
	public static void error ( String tag , String message , final Exception ex ) {
		if ( level <= ERROR ) {
			android.util.Log.e ( prefix + tag , message , ex );
		}
	}

}
