/*
 * Holds shared string keys and turns a 24-hour HHMM number string into a 12-hour time label ending
 * in A.M or P.M.
 */
package com.galrelin.healthstorylines.netcancer.Utilities;

public class Constants {
  public static final String Routine="Routine";
public static final String Medication="Medication";
public static final String NO_REMINDERS="No-reminder";
public static final String AS_NEEDED_REMINDER="as_needed_reminder";
public static final String AS_NEEDED_MESSAGE="as_needed_message";
  public static String convertToTime(String timeOfDay){
	 String modifiedString="";
	  int time= 0;
	  try {
		  time = Integer.parseInt(timeOfDay);
		  // HHMM input: 1430 gives "2:30 P.M", 1230 gives "12:30 P.M", 30 gives "12:30 A.M".
		  int hour= (time/100>12)?(Math.abs(12-time/100)):((time/100==0)?12:(time/100));
		  // Minutes below 10 get a leading zero, so 905 gives "9:05 A.M".
		  String minute= (time%100<10)?( "0"+time%100):(""+time%100);
		  String amorpm=(time/100<12)?("A.M"):("P.M");
		  modifiedString=hour+":"+minute+" "+amorpm;
	  } catch (NumberFormatException e) {
		 // Input that Integer.parseInt rejects, such as letters or an empty string, returns this
		 // fixed text instead of a time.
		 return "hello";
	  }

	  return modifiedString;
  }
}
