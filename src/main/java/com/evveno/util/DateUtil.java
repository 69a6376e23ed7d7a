package com.evveno.util;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Static helpers for dates and for durations kept as seconds. The DateFormat fields are single
 * static instances; methods reset their calendar and leniency before use.
 */
public class DateUtil {
	
	// date pattern to use to parse and format dates
	public static final String DATE_PATTERN = "MM/dd/yyyy";
        
	// time pattern to use to parse and format time (no date)
	public static final String TIME_PATTERN = "HH:mm:ss";
	
	// date + time pattern to use to parse and format dates w/ times
	private static final String DATE_TIME_PATTERN = DATE_PATTERN + " h:mm:ss a";
        
	// formatters
	private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        public static final DateFormat TIME_FORMAT = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        
	// ISO Dates
	public static final String ISO_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
        public static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
        
	// minimum date used for beginning of time (1/26/1957)
	public static final String MIN_DATE_STRING = "01/26/1957";	
	
	// maximum date used for end of time (1/26/2057)
	public static final String MAX_DATE_STRING = "01/26/2057";	
        
	// HTTP style date format:
	// {day of week}, {day of month, 2 digits} {Jan, Feb, ...} {year, 4 digit} 
	// {HH}:{mm}:{ss} followed by a space
	public static final DateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        
	public final static long MILLIS_PER_SECOND = 1000L;

	public final static long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

	public final static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public final static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;	
	
	public static final DateFormat DATE_TIME_LOCALE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, Locale.US);
	
	public static final DateFormat DATE_LOCALE_FORMAT = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);
	
        public static final DateFormat COMPACT_FORMAT = new SimpleDateFormat("yyyyMMddHHmm.ss", Locale.US);
        
	private static final int SECONDS_PER_SECOND = 1;
	private static final int SECONDS_PER_MINUTE = SECONDS_PER_SECOND * 60;
	private static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
	private static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
	private static final int SECONDS_PER_WEEK = SECONDS_PER_DAY * 7;
	/**
	 * A month is counted as 31 days, which is 2,678,400 seconds, so MONTH_IN_MILLIS is
	 * 2,678,400,000.
	 */
	private static final int SECONDS_PER_MONTH = SECONDS_PER_DAY * 31;
	
	/**
	 * Multiplying by 1000L makes the products long. The int second counts are small enough not to
	 * overflow.
	 */
	public static final long SECOND_IN_MILLIS = SECONDS_PER_SECOND * 1000L;
	public static final long MINUTE_IN_MILLIS = SECONDS_PER_MINUTE * 1000L;
	public static final long HOUR_IN_MILLIS = SECONDS_PER_HOUR * 1000L;
	public static final long DAY_IN_MILLIS = SECONDS_PER_DAY * 1000L;
	public static final long MONTH_IN_MILLIS = SECONDS_PER_MONTH * 1000L;
        
        /**
         * Formats a date to compact format
         * @param date
         * @return 
         */
        
        public static String formatCompact(Date date)
	{
		if( date == null ) return "";
		
		GregorianCalendar cal = new GregorianCalendar(Locale.US);
              
                COMPACT_FORMAT.setCalendar(cal);
		COMPACT_FORMAT.setLenient(false);
		return COMPACT_FORMAT.format(date);
	}
        
	/**
	 * re-format to local pattern
	 * @param date
	 * @param withTime - true to include the time, false for the date only
	 * @return local formatted date
	 */
	public static String formatLocalized( Date date, boolean withTime )
	{
		if( date == null ) return "";
		
		String dateStr = null;
		GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
		if( withTime )
		{
			DATE_TIME_LOCALE_FORMAT.setCalendar( cal );
			DATE_TIME_LOCALE_FORMAT.setLenient(false);
			dateStr = DATE_TIME_LOCALE_FORMAT.format(date);
		}
		else
		{
			DATE_LOCALE_FORMAT.setCalendar( cal );
			DATE_LOCALE_FORMAT.setLenient(false);
			dateStr = DATE_LOCALE_FORMAT.format(date);
		}
		
		return dateStr;
	}
        
	/**
	 * The later of two dates (either may be null), formatted with formatLocalized(date, true);
	 * "" when both are null.
	 */
	public static String formatNewest( Date first, Date second )
	{
		if( first == null || (second != null && second.after(first)) ) first = second;
		return formatLocalized( first, true );
	}

	/**
	 * Utility method to determine if a string is empty or null
	 * @param s
	 * @return true if string is empty or null
	 */
	public static boolean isBlank( String s )
	{
		if( s == null || s.length() == 0 ) return true;
		// Whitespace-only strings count as blank. The first test returns before trimming null or
		// empty input.
		if( s.trim().length() == 0 ) return true;
		return false;
	}
	
	/**
	 * Parses passed date string in format MM/dd/yyyy h:mm:ss a
	 * @param date
	 * @param strict - true means string date length must be that of MM/dd/yyyy h:mm:ss a as formatted
	 * (the hour takes one or two digits and the AM/PM marker two letters)
	 * @return Parsed date object, returns null if date string is empty, null, or fails to parse properly
	 */
	public static Date parseDateTime( String date, boolean strict )
	{
		// Blank input, including whitespace-only, yields null.
		if( isBlank(date) ) return null;
		
		date = date.trim();
		
		GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
		// perform strict parsing if possible.  Every digit must be specified
		DATE_TIME_FORMAT.setLenient(false);
		// check length of string if strict parsing was requested.
		if( strict && ( date.length() < DATE_TIME_PATTERN.length() + 1 || date.length() > DATE_TIME_PATTERN.length() + 2 ) ) return null;		

		try 
		{
			// Non-lenient parsing rejects out-of-range values such as 02/30/2020 instead of
			// rolling them into March.
			cal.setTime(DATE_TIME_FORMAT.parse(date));
		} catch (ParseException e) 
		{
			// A parse failure is printed and turned into null, so callers must check for null
			// rather than catch.
			e.printStackTrace();
			return null;
		}
		return cal.getTime();
	}
		
	/**
	 * Parses passed date string in format MM/dd/yyyy
	 * @param date
	 * @param strict - if true require exact length of pattern MM/dd/yyyy
	 * 
	 * @return Parsed date object, returns null if date string is empty, null, or fails to parse properly
	 */
	public static Date parseDate( String date, boolean strict )
	{
		if( isBlank(date) ) return null;
		
		date = date.trim();
		
		// In strict mode the trimmed input must be exactly DATE_PATTERN's 10 characters.
		// "01/05/2020" passes, while "1/5/2020" is rejected before parsing.
		GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
		
		// perform strict parsing if possible.  Every digit must be specified
		DATE_FORMAT.setLenient(false);
		// check length of string if strict parsing was requested.  If length is not equal return null
		if( strict && ( DATE_PATTERN.length() != date.length() ) ) return null;		

		try 
		{
			cal.setTime(DATE_FORMAT.parse(date));
		} catch (ParseException e) 
		{
			e.printStackTrace();
			return null;
		}
		return cal.getTime();
	}
	
	/**
	 * Parses passed date string in format MM/dd/yyyy
	 * @param date
	 * 
	 * @return Parsed date object, returns null if date string is empty, null, or fails to parse properly
	 */
	public static Date parseDate( String date )
	{
		// The one-argument form always parses strictly.
		return parseDate( date, true );
	}
		
	/**
	 * Formats a date time in "MM/dd/yyyy h:mm:ss a" format 
	 * @param date
	 * @return
	 */
	public static String formatDateTime( Date date )
	{
		if( date == null ) return "";
		GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
		DATE_TIME_FORMAT.setCalendar( cal );
		DATE_TIME_FORMAT.setLenient(false);
		
		return DATE_TIME_FORMAT.format(date);
	}
        
	/**
	 * Formats a time in "HH:mm:ss" format 
	 * @param date
	 * @return
	 */
	public static String formatTime( Date date )
	{
		if( date == null ) return "";
		GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
		DATE_FORMAT.setCalendar( cal );
                TIME_FORMAT.setLenient(false);
		
		return TIME_FORMAT.format(date);
	}
        
        
	
	/**
	 * Checks if a date is valid and properly formatted
	 * @param date
	 * @param pattern - pattern date should be formatted in     
	 *   examples:
	 *      d - day in month (number, single digit will be parsed, two digits are optional)
	 *      dd - day in month (number, two digit leading zero or month number in same format required)
	 *      M - month in year (number, single digit will be parsed, two digits are optional)
	 *      MM - month in year (number, two digit leading zero or month number in same format required)
	 *      yyyy - year (number, four digits required)
	 * @param strict - forces number of actual digits must match the digits in pattern passed
	 * @return true if valid date, false if not valid date
	 */
	public static boolean isValidDate( String date, String pattern, boolean strict ) {
		if( ( date != null ) && ( date.length() <= 0 ) ) return false;
		if( ( date == null ) || ( pattern == null ) || ( pattern.length() <= 0 ) ) return false;
		
		// A fresh formatter is built per call, using the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		
		try {
			sdf.parse(date);
		} catch (ParseException e) {
			return false;
		}
		
		// The length test runs after the parse because a non-lenient parse still accepts
		// single-digit fields. Example: "1/5/2020" against "MM/dd/yyyy" parses, but 8 is not 10,
		// so strict returns false. Without strict, trailing text such as "01/05/2020abc" also
		// passes, because parse stops where the pattern ends.
		if( strict && ( pattern.length() != date.length() ) ) return false;
		
		return true;
	}
	
        /**
         * Parses passed date string in format 'yyyy-MM-ddTHH:mm:ss'
         *
         * @param date - date string in format yyyy-MM-ddTHH:mm:ss
         * @return
         * @throws ParseException
         */
	public static Date parseIsoDateTime( String date ) throws ParseException
	{
		// Blank input returns null instead of throwing. Otherwise the formatter is lenient and
		// uses the default time zone.
		if( isBlank(date) ) return null;
		
		SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_PATTERN);
		
		return format.parse(date);
	}
        
        
        /**
         * Parses passed date string in format 'yyyy-MM-dd'
         *
         * @param date - date string in format 'yyyy-MM-dd'
         * @return
         * @throws ParseException
         */
	public static Date parseIsoDate( String date ) throws ParseException
	{
		if( isBlank(date) ) return null;
		
		SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_PATTERN);
		
		return format.parse(date);
	}
        
        /**
         * Parses the string date as a ISO datetime, if that fails try as a ISO date
         *
         * @param date
         * @return
         * @throws ParseException
         */
	public static Date parseIsoAny( String date ) throws ParseException
	{
                Date d = null;
                
                // The date-time pattern is tried first because parse ignores trailing text: the
                // date-only pattern would accept "2020-01-05T10:30:00" and drop the time. A plain
                // "2020-01-05" fails here for lack of the 'T' and falls through to the date-only
                // parse.
                try {
                   // Blank input returns null here without throwing, so it never reaches the
                   // fallback.
                   d = parseIsoDateTime(date);
                } catch (ParseException e)
                {
                    d = parseIsoDate(date);
                }
                
		return d;
	}
        
	/**
	 * Finds the acutal day end which is the previous day at 23:59:59 
	 * @param date
	 * @return day end date
	 */
	public static Date previousDayEnd( Date date )
	{
		// The passed Date is changed in place to 23:59:59 before a copy one day earlier is
		// returned. Milliseconds are left as they were, and the day is a fixed 86,400,000 ms.
		if( date == null ) return null;
		
		// set date to max day time HH:mm:ss // 23:59:59
		date.setHours(23);
		date.setMinutes(59);
		date.setSeconds(59);
		
		// set to previous day.  time will remain set
		date = new Date(date.getTime()-MILLIS_PER_DAY);
		
		return date;
	}
	
	/**
	 * Finds the next day start date by taking date parameter and setting time to 0 and changing date to next day
	 * @param date
	 * @return next day start
	 */ 
	public static Date nextDayStart( Date date )
	{
		// The passed Date is set to 00:00:00 in place, keeping its milliseconds. The next day is
		// reached by adding a fixed 86,400,000 ms.
		if( date == null ) return null;
		
		// set date to beginning of day time HH:mm:ss // 00:00:00
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		
		// set to next day.  time will remain set
		date = new Date(date.getTime()+MILLIS_PER_DAY);
		
		return date;
	}
        
	/**
	 * Returns minimum date for entire system; The date is January 26, 1957.
	 * @return min date
	 */
	public static Date minimumDate()
	{
		// Parsed on every call, so each caller gets its own Date.
		return parseDate(MIN_DATE_STRING);
	}
	
	/**
	 * Returns maximum date for entire system; The date is January 26, 2057.
	 * @return max date
	 */
	public static Date maximumDate()
	{
		return parseDate(MAX_DATE_STRING);
	}
	
	/**
	 * Compares a string date to another string date
	 * @param dateStr
	 * @param compareTo
	 * @return true if dateStr is before compareTo otherwise false
	 */
	public static boolean isBefore( String dateStr, String compareTo )
	{
		// A blank or unparseable string on either side gives false.
		if( isBlank(dateStr) ) return false;
		if( isBlank(compareTo) ) return false;
		
		Date date1 = parseDate( dateStr.trim() );
		Date date2 = parseDate( compareTo.trim() );
		
		if( date1 != null && date2 != null && date1.before(date2) ) return true;
		else return false;
	}
	
	/**
	 * Compares passed date to see if it is before compareTo date
	 * @param date
	 * @param compareTo
	 * @return true if date is before compareTo otherwise false
	 */
	public static boolean isBefore( Date date, Date compareTo )
	{
		if( date == null ) return false;
		if( compareTo == null ) return false;
		
		if( date.before(compareTo) ) return true;
		else return false;
	}
	
	/**
	 * Compares passed date string with the current date
	 * @param dateStr
	 * @return true if date is before the current date, otherwise (or when blank or unparseable) false
	 */
	public static boolean isInPast( String dateStr )
	{
		if( isBlank(dateStr) ) return false;
		
		Date date1 = parseDate(dateStr.trim());
		if( date1 != null && date1.before(new Date()) ) return true;
		else return false;
	}
	
	/**
	 * Determines if passed date is in the future
	 * @param date
	 * @return true if date is in the future otherwise false
	 */
	public static boolean isInFuture( Date date )
	{
		if( date == null ) return false;
		
		if( date.after(new Date()) ) return true;
		else return false;
	}
        
	/**
	 * Returns current date (today)
	 * @return today's date
	 */
	public static Date now()
	{
		Date now = new Date();
		now.setTime(System.currentTimeMillis());
		return now;
	}
	
        
	/**
	 * Parses duration from a string such as "{#}w {#}d {#}h {#}m" or a plain number of minutes
	 * @param duration - formatted string
	 * @return duration in seconds as a long
	 * @throws IOException - if improper format or data
	 */
	public static long parseDurationMinutes(String duration) throws IOException
	{
		// Both multipliers are seconds: 86,400 per day and 604,800 per
		// week. Example: "1w 2d 3h 4m" gives 604,800 + 172,800 + 10,800 + 240 = 788,640 seconds.
		return parseDuration(duration, SECONDS_PER_DAY, SECONDS_PER_WEEK);
	}
	
	/**
	 * A string containing a space is split on spaces and commas, and each token is summed through
	 * a recursive call. A single token is either a bare number of minutes or a number followed by
	 * one unit letter.
	 */
	private static long parseDuration(String duration, int secondsPerDay, int secondsPerWeek) throws IOException
	{
		long seconds = 0;
		if( isBlank(duration) ) return 0;
		duration = duration.trim().toLowerCase();
		
		// check for token(s) to parse
		if( duration.indexOf(" ") > 0 )
		{
			// more than one token possible
			StringTokenizer st = new StringTokenizer(duration, ", ");
			while( st.hasMoreTokens() )
			{
				seconds += parseDuration(st.nextToken(), secondsPerDay, secondsPerWeek);
			}
		}
		else
		{
			// A bare number is minutes: "90" gives 5,400 seconds. A leading minus is accepted, so
			// "-5" gives -300.
			try
			{
				// assume just an integer number of minutes
				seconds = ( Long.parseLong(duration.trim()) * 60 );
			}
			catch( Exception e )
			{
				char type = 0;
				// assume form {#}{unit}
				for( int i=0; i < duration.length(); i++ )
				{
					// The first non-digit is taken as the unit and anything after it is ignored,
					// so "10hours" counts as 10 hours. A digit run too large for a long throws
					// NumberFormatException, not IOException. An all-digit string too long for a
					// long finds no unit here, and the method returns 0.
					if( !Character.isDigit(duration.charAt(i)))
					{
						// check if digit not found, indicating type.  
						// Example: 10h, then 10 returned, then h returned
						if( i == 0 ) throw new IOException("Must have integer preceding duration type");

						// store duration for token
						long amount = Long.parseLong(duration.substring(0,i));
						type = duration.charAt(i);
						
						// calculate number
						switch( type )
						{
							case 'm':
								return amount * 60;
								
							case 'h':
								return amount * 60 * 60;
								
							case 'd':
								return amount * secondsPerDay;
								
							case 'w':
								return amount * secondsPerWeek;
								
							default:
								// Units other than m, h, d and w, such as "10s", are rejected.
								throw new IOException("Not a valid duration string");
						}
					}
				}
			}
		}			
		return seconds;			
	}
	
	/**
	 * Formats duration in seconds short duration string format '{#}w {#}d {#}h {#}m'
	 * @param duration
	 * @return duration in short format
	 */
	public static String formatShortDuration( long duration )
	{ 
		return buildShortDuration(duration, SECONDS_PER_DAY, SECONDS_PER_WEEK);
	}
        
	/**
	 * Formats duration in seconds short duration string format 
         * '{#}w {#}d {#}h {#}m'
         * 
         * If the duration is negative, a negative sign is pre-pended
         * 
	 * @param duration
	 * @return duration in short format
	 */
	public static String formatSignedShortDuration( long duration )
	{
            if (duration < 0) 
                return new StringBuffer("-").append(formatShortDuration(-duration)).toString();
            else
                return formatShortDuration(duration);
                
	}
        
        
	/**
	 * Formats duration in seconds short duration string format '{#}w {#}d {#}h {#}m'
         * Where hoursPerDay are the hours in a duration day
         * Where daysPerWeek are the days in a duration week
	 * @param duration
	 * @param hoursInADay
	 * @param hoursInAWeek
	 * @return duration in short format
	 */
	public static String formatShortDuration( long duration, int hoursInADay, int hoursInAWeek )
	{
		// convert multipliers to seconds
		hoursInADay = hoursInADay * 60 * 60;
		// After the line above, hoursInADay holds seconds, so hoursInAWeek is used as a count of
		// days. Example: 8 and 5 give a 28,800-second day and a 144,000-second week.
		hoursInAWeek = hoursInADay * hoursInAWeek;
		return buildShortDuration( duration, hoursInADay, hoursInAWeek);
	}

	/**
	 * Takes the largest unit first and carries the remainder down. Example: 788,640 becomes "1w 2d
	 * 3h 4m". Seconds below a minute are dropped, so anything under 60, including zero and
	 * negatives, yields an empty string.
	 */
	private static String buildShortDuration( long duration, int secondsPerDay, int secondsPerWeek )
	{
		StringBuffer buf = new StringBuffer();
		if( duration >= secondsPerWeek )
		{
			buf.append( duration/secondsPerWeek );
			buf.append( "w " );
			duration = duration%secondsPerWeek;
		}
		if( duration >= secondsPerDay )
		{
			buf.append( duration/secondsPerDay );
			buf.append( "d " );
			duration = duration%secondsPerDay;
		}
		if( duration >= 3600 )
		{
			buf.append( duration/3600 );
			buf.append( "h " );
			duration = duration%3600;
		}
		if( duration >= 60 )
		{
			buf.append( duration/60 );
			buf.append( "m " );
		}			
		// The trim drops the space after the last unit.
		return buf.toString().trim();
	}
	
	/**
	 * Formats duration in seconds to long format '{#} weeks, {#} days, {#} hours, {#} minutes' 
	 * @param duration
	 * @return duration in long format
	 */
	public static String formatLongDuration( long duration )
	{
		return buildLongDuration( duration, SECONDS_PER_DAY, SECONDS_PER_WEEK );
	}
	
	/**
	 * Formats duration in seconds to long format '{#} weeks, {#} days, {#} hours, {#} minutes' 
         * Where hoursPerDay are the hours in a duration day
         * Where daysPerWeek are the days in a duration week
         *
	 * @param duration in seconds
	 * @param hoursInADay - hours in a duration day
	 * @param hoursInAWeek - day in a duration week
	 * @return duration in long format
	 */
	public static String formatLongDuration( long duration, int hoursInADay, int hoursInAWeek )
	{
		// convert multipliers to seconds
		hoursInADay = hoursInADay * 60 * 60;
		hoursInAWeek = hoursInADay * hoursInAWeek;
                
		return buildLongDuration( duration, hoursInADay, hoursInAWeek);
	}

	private static String buildLongDuration( long duration, int secondsPerDay, int secondsPerWeek )
	{			
           // Zero is the only input that produces "0 minutes". A positive value under 60 still
           // returns an empty string.
           if( duration == 0 ) return "0 minutes";

           StringBuffer buf = new StringBuffer();
           if( duration >= secondsPerWeek )
           {
               long weeks = duration/secondsPerWeek;
               buf.append( weeks );
               buf.append( " week" );
               // The plural is added only above one, so 1 gives "1 week".
               if( weeks > 1 ) buf.append( "s" );
               buf.append( ", " );
               duration = duration%secondsPerWeek;
           }
           if( duration >= secondsPerDay )
           {
               long days = duration/secondsPerDay;
               buf.append( days );
               buf.append( " day" );
               if( days > 1 ) buf.append( "s" );
               buf.append( ", " );
               duration = duration%secondsPerDay;
           }
           if( duration >= 3600 )
           {
               long hours = duration/3600;
               buf.append( hours );
               buf.append( " hour" );
               if( hours > 1 ) buf.append( "s" );
               buf.append( ", " );
               duration = duration%3600;
           }
           if( duration >= 60 )
           {
               long mins = duration/60;
               buf.append( mins );
               buf.append( " minute" );
               if( mins > 1 ) buf.append( "s" );
               buf.append( ", " );
           }

           // Drops the ", " left after the last unit. Example: 90,000 seconds becomes "1 day, 1
           // hour".
           if( buf.length() > 2 )
           {
               return buf.substring(0, buf.length() - 2);
           }
           else
           {
               return buf.toString();
           }
	}
	
        /**
        *  Checks is startDateStr is before endDateStr, if either is blank it will simply return false.
        * @param startDateStr
        * @param endDateStr
        * @return
        */
        public static boolean isBeforeLenient(String startDateStr, String endDateStr)
	{
		// parse the dates			
		
		Date startDate = parseDate(startDateStr);
		Date endDate = parseDate(endDateStr);
		
		// Both strings were parsed strictly; a blank or unparseable one became null, which gives
		// false.
		if(startDate != null && endDate != null)
		return startDate.before(endDate);
		
		return false;
	}
        
        /**
        *  Finds the percent of range A that is overlapped by range B.
        *  -1.0 will be returned if startA>endA OR startB>endB
        *  0.0 will be returned if startA>endB OR endA<startB
        *  100.0 will be returned if range A lies within range B
        * @param startDateA
        * @param endDateA
        * @param startDateB
        * @param endDateB
        * @return
        */
       public static double overlapPercentage(Date startDateA, Date endDateA, Date startDateB, Date endDateB)
	{
		// parse the ranges
		double aStartL = startDateA.getTime();
		double aEndL = endDateA.getTime();
		double bStartL = startDateB.getTime();
		double bEndL = endDateB.getTime();
		double overlap = 0.0;
		
		// Equal start and end are allowed; only an end before its start yields -1.0, and null
		// arguments throw. The result is the share of A's length covered by B, in percent.
		// Example: A over 0–10 ms and B over 5–20 ms overlap by 5 ms, giving 50.0.
		if( ! endDateA.before(startDateA) && ! endDateB.before(startDateB) )
		{
			// standard checks passed, proceed with calculations
			if( endDateA.before(startDateB) || startDateA.after(endDateB) )
			{
				// no overlap at all, return 0.0
				return 0.0;
			}
			else if( endDateA.after(endDateB) )
			{
				// end A is after end B, beginning may be before or after B
				if( startDateA.before(startDateB) )
				{
					// A starts before B starts, overlap is entire range of B
					overlap = (bEndL-bStartL)/(aEndL-aStartL);
				}
				else
				{
					// a starts after B
					overlap = (bEndL-aStartL)/(aEndL-aStartL);
				}
				
				return overlap * 100.0;
			}
			else
			{
				// a ends inside b, could start before or after B
				if( startDateA.before(startDateB) )
				{
					// a starts before b, overlap is from B start to A end
					overlap = (aEndL-bStartL)/(aEndL-aStartL);
				}
				else
				{
					// a is completely contained inside b, 100% of a is overlapped
					overlap = 1.0;
				}
				
				return overlap * 100.0;
			}
		}
		else return -1.0; // return -1 to indicate incorrect required order of parameters
	}
       /**
        *  Finds the percent of range B that is overlapped by range A.
        *  -1.0 will be returned if startA>endA OR startB>endB
        *  0.0 will be returned if startA==endA OR endA<startB OR startA>endB
        *  100.0 will be returned if range A covers range B
        * @param startDateA
        * @param endDateA
        * @param startDateB
        * @param endDateB
        * @return
        */
       public static double rangePercentage(Date startDateA, Date endDateA, Date startDateB, Date endDateB)
	{
		// parse the ranges
		double aStartL = startDateA.getTime();
		double aEndL = endDateA.getTime();
		double bStartL = startDateB.getTime();
		double bEndL = endDateB.getTime();
		double overlap = 0.0;
		
		// The checks match overlapPercentage, but the share is taken of B's length. Example: A
		// over 0–10 ms and B over 5–20 ms give 5/15, about 33.3.
		if( ! endDateA.before(startDateA) && ! endDateB.before(startDateB) )
		{
			// standard checks passed, proceed with calculations
			if( endDateA.before(startDateB) || startDateA.after(endDateB) )
			{
				// no overlap at all, return 0.0
				return 0.0;
			}
			else if( endDateA.after(endDateB) )
			{
				// end A is after end B, beginning may be before or after B
				if( startDateA.before(startDateB) )
				{
					// A starts before B starts, entire range of B is overlapped
					overlap = 1.0;
				}
				else
				{
					// a starts after B
					overlap = (bEndL-aStartL)/(bEndL-bStartL);
				}
				
				return overlap * 100.0;
			}
			else
			{
				// a ends inside b, could start before or after B
				if( startDateA.before(startDateB) )
				{
					// a starts before b, overlap is from B start to A end
					overlap = (aEndL-bStartL)/(bEndL-bStartL);
				}
				else
				{
					// a is completely contained inside b, overlap is the range of a
					overlap = (aEndL-aStartL)/(bEndL-bStartL);
				}
				
				return overlap * 100.0;
			}
		}
		else return -1.0; // return -1 to indicate incorrect required order of parameters
	}
}
