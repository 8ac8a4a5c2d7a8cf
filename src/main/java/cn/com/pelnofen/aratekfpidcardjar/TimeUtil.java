/*
 * Formats and parses dates with SimpleDateFormat, building a new formatter on each call. It also
 * turns a count of 100-ns ticks since 1601 into a year-month-day string and lists each day of a
 * range. The overloads without a pattern fall back to yyyyMMddHHmmss.
 */
package cn.com.pelnofen.aratekfpidcardjar;

import android.annotation.SuppressLint;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	public static final String TIME_FORMAT_YEAR = "yyyy";
	public static final String TIME_FORMAT_MONTH = "MM";
	public static final String TIME_FORMAT_DAY = "dd";
	public static final String TIME_FORMAT_DATE = "yyyy-MM-dd";
	public static final String TIME_FORMAT_DATE_STRING = "yyyyMMdd";
	public static final String TIME_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_FORMAT_SECOND_STRING = "yyyyMMddHHmmss";
	
	/**
	 * These current-time helpers format new Date() in the default time zone.
	 */
	public static String getYear() {
		SimpleDateFormat formatDate = new SimpleDateFormat(TIME_FORMAT_YEAR);
		return formatDate.format(new Date());
	}
	public static String getMonth() {
		SimpleDateFormat formatDate = new SimpleDateFormat(TIME_FORMAT_MONTH);
		return formatDate.format(new Date());
	}
	public static String getNewTime() {
		SimpleDateFormat formatDate = new SimpleDateFormat(TIME_FORMAT_DATE);
		return formatDate.format(new Date());
	}
	public static String getCurrentTimeString(){
		SimpleDateFormat formatDate = new SimpleDateFormat(TIME_FORMAT_SECOND);
		 return formatDate.format(new Date());
	}
	public static String getMessageTimeString(){
		SimpleDateFormat formatDate = new SimpleDateFormat(TIME_FORMAT_SECOND_STRING);
		 return formatDate.format(new Date());
	}
	public static String getTimeString(Date date){
		return TimeUtil.getTimeString(date, TIME_FORMAT_SECOND_STRING);
	}
	public static String getTimeString(Date date, String format){
		SimpleDateFormat formatDate = new SimpleDateFormat(format);
		 return formatDate.format(date);
	}
	public static Date getDate(String date) throws ParseException{
		return TimeUtil.getDate(date, TIME_FORMAT_SECOND_STRING);
	}
	public static Date getDate(String date, String format) throws ParseException{
		SimpleDateFormat formatDate = new SimpleDateFormat(format);
		 return formatDate.parse(date);
	}
	public static String getString(String date) throws ParseException{
		return TimeUtil.getString(date, TIME_FORMAT_SECOND);
	}
	/**
	 * The input is always parsed as yyyyMMddHHmmss through getDate(date); format only shapes the
	 * output, so with yyyy-MM-dd the hours, minutes and seconds are dropped.
	 */
	public static String getString(String date, String format) throws ParseException{
		SimpleDateFormat formatDate = new SimpleDateFormat(format);
		return formatDate.format(TimeUtil.getDate(date));
	}
	
	// Converts a count of 100-nanosecond units since 1601 into a year-month-day string
	public static String getNaDate(String naStr) {
		String naDate = "";
		int runNum = 0;
		// naStr must be a decimal integer, and the whole-day count must fit an int or parseInt
		// throws NumberFormatException.
		BigInteger dayNaNum = new BigInteger(naStr);
		// A day holds 86400 s times 10^7 ticks of 100 ns; the division drops any partial day.
		BigInteger dayNaSecNum = new BigInteger("864000000000");
		BigInteger dayNumBig = dayNaNum.divide(dayNaSecNum);
		int dayNum = Integer.parseInt(dayNumBig.toString());
		int newYearNum = 0;
		// This counts leap years from 1601 up to the year before the target year. A year is passed
		// while all its days, leap day included, come before the target day.
		for (int i = 1601; ; i++, newYearNum++) {
			int leapDay = ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0)) ? 1 : 0;
			if ((newYearNum + 1) * 365 + runNum + leapDay > dayNum)
				break;
			runNum += leapDay;
		}
		// Example: naStr 864000000000 gives dayNum 1. The loop stops at once with newYearNum 0, so
		// the year is 1601, surDayNum is 1, month 1 is chosen and the day prints as 2.
		int yearInt = 1601 + newYearNum;
		// surDayNum counts the whole days since January 1, so newDayNum below is one less than
		// the day of the month.
		int surDayNum = dayNum - (newYearNum * 365 + runNum);
		int newMonthNum = 0;
		int newDayNum = 0;
		int FebNum = 28;
		if ((yearInt % 4 == 0 && yearInt % 100 != 0)
				|| (yearInt % 400 == 0)) {
			FebNum = 29;
		}
		// Each branch subtracts the days of all earlier months. For example, surDayNum 59 with a
		// 28-day February fails the February test (59-28-31 = 0) and passes March (59-28-62 =
		// -31), giving newDayNum 0, printed as day 1.
		if (surDayNum - 31 < 0) {
			newMonthNum = 1;
			newDayNum = surDayNum - 31 + 31;
		} else if (surDayNum - FebNum - 31 < 0) {
			newMonthNum = 2;
			newDayNum = surDayNum - FebNum - 31 + FebNum;
		} else if (surDayNum - FebNum - 62 < 0) {
			newMonthNum = 3;
			newDayNum = surDayNum - FebNum - 62 + 31;
		} else if (surDayNum - FebNum - 92 < 0) {
			newMonthNum = 4;
			newDayNum = surDayNum - FebNum - 92 + 30;
		} else if (surDayNum - FebNum - 123 < 0) {
			newMonthNum = 5;
			newDayNum = surDayNum - FebNum - 123 + 31;
		} else if (surDayNum - FebNum - 153 < 0) {
			newMonthNum = 6;
			newDayNum = surDayNum - FebNum - 153 + 30;
		} else if (surDayNum - FebNum - 184 < 0) {
			newMonthNum = 7;
			newDayNum = surDayNum - FebNum - 184 + 31;
		} else if (surDayNum - FebNum - 215 < 0) {
			newMonthNum = 8;
			newDayNum = surDayNum - FebNum - 215 + 31;
		} else if (surDayNum - FebNum - 245 < 0) {
			newMonthNum = 9;
			newDayNum = surDayNum - FebNum - 245 + 30;
		} else if (surDayNum - FebNum - 276 < 0) {
			newMonthNum = 10;
			newDayNum = surDayNum - FebNum - 276 + 31;
		} else if (surDayNum - FebNum - 306 < 0) {
			newMonthNum = 11;
			newDayNum = surDayNum - FebNum - 306 + 30;
		} else if (surDayNum - FebNum - 337 < 0) {
			newMonthNum = 12;
			newDayNum = surDayNum - FebNum - 337 + 31;
		}
		// The parts are not zero-padded, so month 3 day 1 prints as 3-1, unlike the yyyy-MM-dd
		// patterns above.
		naDate = yearInt + "-" + newMonthNum + "-" + (newDayNum + 1);
		return naDate;
	}
	
	public static List<Calendar> getBetweenDate(String d1, String d2)
			throws Exception {
		List<Calendar> v = new ArrayList<Calendar>();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_DATE);
		Calendar gc1 = Calendar.getInstance();
		Calendar gc2 = Calendar.getInstance();

		// Both strings must match yyyy-MM-dd, or parse throws ParseException.
		gc1.setTime(sdf.parse(d1));
		gc2.setTime(sdf.parse(d2));

		// Both ends are included, and the do-while adds d1 even when it falls after d2, so the
		// list is never empty. Each entry is a clone because gc1 keeps moving forward.
		do {
			v.add((Calendar) gc1.clone());
			gc1.add(Calendar.DAY_OF_MONTH, 1);

		} while (!gc1.after(gc2));
		return v;
	}
}
