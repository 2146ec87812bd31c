/*
 * Converts between epoch-millisecond timestamps, java.util.Date and the strings yyyy-MM-dd
 * HH:mm:ss, yyyy-MM-dd, yyyy-MM and yyyyMMdd. Every conversion uses the host's default zone, so a
 * string written by one method parses back to the same instant in another. The constants count
 * milliseconds: dayTime is 86,400,000 and warningTime is 2,592,000,000. The remaining methods
 * answer questions about now: today's date, this week's Monday, the seconds left until midnight,
 * and whether a timestamp falls in the current month.
 */
package com.beldarix.depository_manage.utils;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 时间工具类，时间戳均为毫秒
 */
public class DateUtil {

    /**
     * 一天的毫秒数
     */
    public static final long dayTime = 24 * 60 * 60 * 1000L;

    /**
     * 保质期预警时长（30天）
     */
    public static final long warningTime = 30 * dayTime;

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance per pattern serves
     * every caller.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
    private static final DateTimeFormatter NOW_TIME = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * The zone is read on every call, so a change to the JVM's default zone takes effect at once.
     */
    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    /**
     * 时间戳转为 yyyy-MM-dd HH:mm:ss
     */
    public static String TimeStampToDateTime(Long timeStamp) {
        // A null Long throws NullPointerException on unboxing.
        return DATE_TIME.format(Instant.ofEpochMilli(timeStamp).atZone(zone()));
    }

    public static String TimeStampToDateTime(String timeStamp) {
        return TimeStampToDateTime(Long.valueOf(timeStamp));
    }

    /**
     * 时间戳转为 yyyy-MM-dd
     */
    public static String TimeStampToDateTimeForDay(Long timeStamp) {
        return DAY.format(Instant.ofEpochMilli(timeStamp).atZone(zone()));
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为时间戳
     */
    public static Long DateTimeToTimeStamp(String dateTime) {
        // A string that does not fit the pattern exactly, such as one without seconds, throws
        // DateTimeParseException.
        return LocalDateTime.parse(dateTime, DATE_TIME).atZone(zone()).toInstant().toEpochMilli();
    }

    /**
     * yyyy-MM-dd 转为当天零点的时间戳
     */
    public static Long DateTimeByDayToTimeStamp(String day) {
        return LocalDate.parse(day, DAY).atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    /**
     * yyyy-MM 转为当月一号零点的时间戳
     */
    public static Long DateTimeByMonthToTimeStamp(String month) {
        return YearMonth.parse(month, MONTH).atDay(1).atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return DAY.format(LocalDate.now(zone()));
    }

    /**
     * Date 转为 yyyy-MM-dd HH:mm:ss
     */
    public static String getSimpleTime(Date date) {
        return DATE_TIME.format(date.toInstant().atZone(zone()));
    }

    /**
     * 当天日期 yyyyMMdd（用于编码与按天的缓存键）
     */
    public static String getNowTime() {
        return NOW_TIME.format(LocalDate.now(zone()));
    }

    /**
     * 当前时间到第二天零点的秒数
     */
    public static long getSecondsNextEarlyMorning() {
        LocalDateTime now = LocalDateTime.now(zone());
        // Example: at 23:00:00 the next start of day is one hour away, so the result is 3600.
        return ChronoUnit.SECONDS.between(now, now.toLocalDate().plusDays(1).atStartOfDay());
    }

    /**
     * 本周一零点，格式与 TimeStampToDateTime 相同
     */
    public static String getMondayOnThisWeek() {
        // with(MONDAY) stays inside the Monday-to-Sunday week, so on a Sunday it goes back six
        // days rather than forward one.
        LocalDate monday = LocalDate.now(zone()).with(DayOfWeek.MONDAY);
        return DATE_TIME.format(monday.atStartOfDay());
    }

    /**
     * 时间戳是否在本月内
     */
    public static boolean IsMonthStartAndEnd(String timeStamp) {
        // A string that is not a whole number throws NumberFormatException.
        LocalDate day = Instant.ofEpochMilli(Long.parseLong(timeStamp)).atZone(zone()).toLocalDate();
        return YearMonth.from(day).equals(YearMonth.now(zone()));
    }
}
