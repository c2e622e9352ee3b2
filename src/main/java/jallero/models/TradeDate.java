/*
 * Works out trading days from a built-in set of closed dates and hands out dates and timestamps
 * relative to a "now" that can be frozen for tests. Every "now"-based helper reads the clock
 * through timeMillisNow, so after mockTimeNow succeeds they all return results built from the same
 * fixed instant. Closed days are stored as yyyyMMdd integers made by toIntDate; the inCloseDate
 * overloads turn a date into that key and look it up. nextTradeDay, getNextTradeDayEndTime and
 * remainingTradeDate build on these lookups, and the rest turn instants into day, month, hour and
 * minute boundaries in the JVM's default time zone.
 */
package jallero.models;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and shared JVM-wide, so a mocked time or a change to close_days is seen
 * by every caller.
 */
public class TradeDate {
    private static final Logger LOG = LoggerFactory.getLogger(
        TradeDate.class.getName());
    /**
     * Milliseconds since the epoch to report as "now"; 0 means no mock and the system clock is
     * used. mockTimeNow can only set a parsed value, so clearing the mock means assigning 0 here
     * directly.
     */
    public static long mock_time = 0;
    /**
     * Keys are yyyyMMdd integers from toIntDate(year, month, day) with a 1-based month, e.g.
     * 2016-01-09 is 20160109. The set is public and mutable, so callers can add or remove days at
     * run time.
     */
    final public static HashSet<Integer> close_days = new HashSet<>();
    
    static {
        // Fills the set once when the class loads. It lists days from 2016 through 2018 only; any
        // date outside that range is never found here, so it counts as open.
        close_days.add(toIntDate(2016, 1, 1));
        close_days.add(toIntDate(2016, 1, 2));
        close_days.add(toIntDate(2016, 1, 3));
        close_days.add(toIntDate(2016, 1, 9));
        close_days.add(toIntDate(2016, 1, 10));
        close_days.add(toIntDate(2016, 1, 16));
        close_days.add(toIntDate(2016, 1, 17));
        close_days.add(toIntDate(2016, 1, 23));
        close_days.add(toIntDate(2016, 1, 24));
        close_days.add(toIntDate(2016, 1, 30));
        close_days.add(toIntDate(2016, 1, 31));
        close_days.add(toIntDate(2016, 2, 6));
        close_days.add(toIntDate(2016, 2, 7));
        close_days.add(toIntDate(2016, 2, 8));
        close_days.add(toIntDate(2016, 2, 9));
        close_days.add(toIntDate(2016, 2, 10));
        close_days.add(toIntDate(2016, 2, 11));
        close_days.add(toIntDate(2016, 2, 12));
        close_days.add(toIntDate(2016, 2, 13));
        close_days.add(toIntDate(2016, 2, 14));
        close_days.add(toIntDate(2016, 2, 20));
        close_days.add(toIntDate(2016, 2, 21));
        close_days.add(toIntDate(2016, 2, 27));
        close_days.add(toIntDate(2016, 2, 28));
        close_days.add(toIntDate(2016, 3, 5));
        close_days.add(toIntDate(2016, 3, 6));
        close_days.add(toIntDate(2016, 3, 12));
        close_days.add(toIntDate(2016, 3, 13));
        close_days.add(toIntDate(2016, 3, 19));
        close_days.add(toIntDate(2016, 3, 20));
        close_days.add(toIntDate(2016, 3, 26));
        close_days.add(toIntDate(2016, 3, 27));
        close_days.add(toIntDate(2016, 4, 2));
        close_days.add(toIntDate(2016, 4, 3));
        close_days.add(toIntDate(2016, 4, 4));
        close_days.add(toIntDate(2016, 4, 9));
        close_days.add(toIntDate(2016, 4, 10));
        close_days.add(toIntDate(2016, 4, 16));
        close_days.add(toIntDate(2016, 4, 17));
        close_days.add(toIntDate(2016, 4, 23));
        close_days.add(toIntDate(2016, 4, 24));
        close_days.add(toIntDate(2016, 4, 30));
        close_days.add(toIntDate(2016, 5, 1));
        close_days.add(toIntDate(2016, 5, 2));
        close_days.add(toIntDate(2016, 5, 7));
        close_days.add(toIntDate(2016, 5, 8));
        close_days.add(toIntDate(2016, 5, 14));
        close_days.add(toIntDate(2016, 5, 15));
        close_days.add(toIntDate(2016, 5, 21));
        close_days.add(toIntDate(2016, 5, 22));
        close_days.add(toIntDate(2016, 5, 28));
        close_days.add(toIntDate(2016, 5, 29));
        close_days.add(toIntDate(2016, 6, 4));
        close_days.add(toIntDate(2016, 6, 5));
        close_days.add(toIntDate(2016, 6, 9));
        close_days.add(toIntDate(2016, 6, 10));
        close_days.add(toIntDate(2016, 6, 11));
        close_days.add(toIntDate(2016, 6, 12));
        close_days.add(toIntDate(2016, 6, 18));
        close_days.add(toIntDate(2016, 6, 19));
        close_days.add(toIntDate(2016, 6, 25));
        close_days.add(toIntDate(2016, 6, 26));
        close_days.add(toIntDate(2016, 7, 2));
        close_days.add(toIntDate(2016, 7, 3));
        close_days.add(toIntDate(2016, 7, 9));
        close_days.add(toIntDate(2016, 7, 10));
        close_days.add(toIntDate(2016, 7, 16));
        close_days.add(toIntDate(2016, 7, 17));
        close_days.add(toIntDate(2016, 7, 23));
        close_days.add(toIntDate(2016, 7, 24));
        close_days.add(toIntDate(2016, 7, 30));
        close_days.add(toIntDate(2016, 7, 31));
        close_days.add(toIntDate(2016, 8, 6));
        close_days.add(toIntDate(2016, 8, 7));
        close_days.add(toIntDate(2016, 8, 13));
        close_days.add(toIntDate(2016, 8, 14));
        close_days.add(toIntDate(2016, 8, 20));
        close_days.add(toIntDate(2016, 8, 21));
        close_days.add(toIntDate(2016, 8, 27));
        close_days.add(toIntDate(2016, 8, 28));
        close_days.add(toIntDate(2016, 9, 3));
        close_days.add(toIntDate(2016, 9, 4));
        close_days.add(toIntDate(2016, 9, 10));
        close_days.add(toIntDate(2016, 9, 11));
        close_days.add(toIntDate(2016, 9, 15));
        close_days.add(toIntDate(2016, 9, 16));
        close_days.add(toIntDate(2016, 9, 17));
        close_days.add(toIntDate(2016, 9, 18));
        close_days.add(toIntDate(2016, 9, 24));
        close_days.add(toIntDate(2016, 9, 25));
        close_days.add(toIntDate(2016, 10, 1));
        close_days.add(toIntDate(2016, 10, 2));
        close_days.add(toIntDate(2016, 10, 3));
        close_days.add(toIntDate(2016, 10, 4));
        close_days.add(toIntDate(2016, 10, 5));
        close_days.add(toIntDate(2016, 10, 6));
        close_days.add(toIntDate(2016, 10, 7));
        close_days.add(toIntDate(2016, 10, 8));
        close_days.add(toIntDate(2016, 10, 9));
        close_days.add(toIntDate(2016, 10, 15));
        close_days.add(toIntDate(2016, 10, 16));
        close_days.add(toIntDate(2016, 10, 22));
        close_days.add(toIntDate(2016, 10, 23));
        close_days.add(toIntDate(2016, 10, 29));
        close_days.add(toIntDate(2016, 10, 30));
        close_days.add(toIntDate(2016, 11, 5));
        close_days.add(toIntDate(2016, 11, 6));
        close_days.add(toIntDate(2016, 11, 12));
        close_days.add(toIntDate(2016, 11, 13));
        close_days.add(toIntDate(2016, 11, 19));
        close_days.add(toIntDate(2016, 11, 20));
        close_days.add(toIntDate(2016, 11, 26));
        close_days.add(toIntDate(2016, 11, 27));
        close_days.add(toIntDate(2016, 12, 3));
        close_days.add(toIntDate(2016, 12, 4));
        close_days.add(toIntDate(2016, 12, 10));
        close_days.add(toIntDate(2016, 12, 11));
        close_days.add(toIntDate(2016, 12, 17));
        close_days.add(toIntDate(2016, 12, 18));
        close_days.add(toIntDate(2016, 12, 24));
        close_days.add(toIntDate(2016, 12, 25));
        close_days.add(toIntDate(2016, 12, 31));
        close_days.add(toIntDate(2017, 1, 1));
        close_days.add(toIntDate(2017, 1, 2));
        close_days.add(toIntDate(2017, 1, 7));
        close_days.add(toIntDate(2017, 1, 8));
        close_days.add(toIntDate(2017, 1, 14));
        close_days.add(toIntDate(2017, 1, 15));
        close_days.add(toIntDate(2017, 1, 21));
        close_days.add(toIntDate(2017, 1, 22));
        close_days.add(toIntDate(2017, 1, 27));
        close_days.add(toIntDate(2017, 1, 28));
        close_days.add(toIntDate(2017, 1, 29));
        close_days.add(toIntDate(2017, 1, 30));
        close_days.add(toIntDate(2017, 1, 31));
        close_days.add(toIntDate(2017, 2, 1));
        close_days.add(toIntDate(2017, 2, 2));
        close_days.add(toIntDate(2017, 2, 4));
        close_days.add(toIntDate(2017, 2, 5));
        close_days.add(toIntDate(2017, 2, 11));
        close_days.add(toIntDate(2017, 2, 12));
        close_days.add(toIntDate(2017, 2, 18));
        close_days.add(toIntDate(2017, 2, 19));
        close_days.add(toIntDate(2017, 2, 25));
        close_days.add(toIntDate(2017, 2, 26));
        close_days.add(toIntDate(2017, 3, 4));
        close_days.add(toIntDate(2017, 3, 5));
        close_days.add(toIntDate(2017, 3, 11));
        close_days.add(toIntDate(2017, 3, 12));
        close_days.add(toIntDate(2017, 3, 18));
        close_days.add(toIntDate(2017, 3, 19));
        close_days.add(toIntDate(2017, 3, 25));
        close_days.add(toIntDate(2017, 3, 26));
        close_days.add(toIntDate(2017, 4, 1));
        close_days.add(toIntDate(2017, 4, 2));
        close_days.add(toIntDate(2017, 4, 3));
        close_days.add(toIntDate(2017, 4, 4));
        close_days.add(toIntDate(2017, 4, 8));
        close_days.add(toIntDate(2017, 4, 9));
        close_days.add(toIntDate(2017, 4, 15));
        close_days.add(toIntDate(2017, 4, 16));
        close_days.add(toIntDate(2017, 4, 22));
        close_days.add(toIntDate(2017, 4, 23));
        close_days.add(toIntDate(2017, 4, 29));
        close_days.add(toIntDate(2017, 4, 30));
        close_days.add(toIntDate(2017, 5, 1));
        close_days.add(toIntDate(2017, 5, 6));
        close_days.add(toIntDate(2017, 5, 7));
        close_days.add(toIntDate(2017, 5, 13));
        close_days.add(toIntDate(2017, 5, 14));
        close_days.add(toIntDate(2017, 5, 20));
        close_days.add(toIntDate(2017, 5, 21));
        close_days.add(toIntDate(2017, 5, 27));
        close_days.add(toIntDate(2017, 5, 28));
        close_days.add(toIntDate(2017, 5, 29));
        close_days.add(toIntDate(2017, 5, 30));
        close_days.add(toIntDate(2017, 6, 3));
        close_days.add(toIntDate(2017, 6, 4));
        close_days.add(toIntDate(2017, 6, 10));
        close_days.add(toIntDate(2017, 6, 11));
        close_days.add(toIntDate(2017, 6, 17));
        close_days.add(toIntDate(2017, 6, 18));
        close_days.add(toIntDate(2017, 6, 24));
        close_days.add(toIntDate(2017, 6, 25));
        close_days.add(toIntDate(2017, 7, 1));
        close_days.add(toIntDate(2017, 7, 2));
        close_days.add(toIntDate(2017, 7, 8));
        close_days.add(toIntDate(2017, 7, 9));
        close_days.add(toIntDate(2017, 7, 15));
        close_days.add(toIntDate(2017, 7, 16));
        close_days.add(toIntDate(2017, 7, 22));
        close_days.add(toIntDate(2017, 7, 23));
        close_days.add(toIntDate(2017, 7, 29));
        close_days.add(toIntDate(2017, 7, 30));
        close_days.add(toIntDate(2017, 8, 5));
        close_days.add(toIntDate(2017, 8, 6));
        close_days.add(toIntDate(2017, 8, 12));
        close_days.add(toIntDate(2017, 8, 13));
        close_days.add(toIntDate(2017, 8, 19));
        close_days.add(toIntDate(2017, 8, 20));
        close_days.add(toIntDate(2017, 8, 26));
        close_days.add(toIntDate(2017, 8, 27));
        close_days.add(toIntDate(2017, 9, 2));
        close_days.add(toIntDate(2017, 9, 3));
        close_days.add(toIntDate(2017, 9, 9));
        close_days.add(toIntDate(2017, 9, 10));
        close_days.add(toIntDate(2017, 9, 16));
        close_days.add(toIntDate(2017, 9, 17));
        close_days.add(toIntDate(2017, 9, 23));
        close_days.add(toIntDate(2017, 9, 24));
        close_days.add(toIntDate(2017, 9, 30));
        close_days.add(toIntDate(2017, 10, 1));
        close_days.add(toIntDate(2017, 10, 2));
        close_days.add(toIntDate(2017, 10, 3));
        close_days.add(toIntDate(2017, 10, 4));
        close_days.add(toIntDate(2017, 10, 5));
        close_days.add(toIntDate(2017, 10, 6));
        close_days.add(toIntDate(2017, 10, 7));
        close_days.add(toIntDate(2017, 10, 8));
        close_days.add(toIntDate(2017, 10, 14));
        close_days.add(toIntDate(2017, 10, 15));
        close_days.add(toIntDate(2017, 10, 21));
        close_days.add(toIntDate(2017, 10, 22));
        close_days.add(toIntDate(2017, 10, 28));
        close_days.add(toIntDate(2017, 10, 29));
        close_days.add(toIntDate(2017, 11, 4));
        close_days.add(toIntDate(2017, 11, 5));
        close_days.add(toIntDate(2017, 11, 11));
        close_days.add(toIntDate(2017, 11, 12));
        close_days.add(toIntDate(2017, 11, 18));
        close_days.add(toIntDate(2017, 11, 19));
        close_days.add(toIntDate(2017, 11, 25));
        close_days.add(toIntDate(2017, 11, 26));
        close_days.add(toIntDate(2017, 12, 2));
        close_days.add(toIntDate(2017, 12, 3));
        close_days.add(toIntDate(2017, 12, 9));
        close_days.add(toIntDate(2017, 12, 10));
        close_days.add(toIntDate(2017, 12, 16));
        close_days.add(toIntDate(2017, 12, 17));
        close_days.add(toIntDate(2017, 12, 23));
        close_days.add(toIntDate(2017, 12, 24));
        close_days.add(toIntDate(2017, 12, 30));
        close_days.add(toIntDate(2017, 12, 31));
        close_days.add(toIntDate(2018, 1, 1));
        close_days.add(toIntDate(2018, 1, 6));
        close_days.add(toIntDate(2018, 1, 7));
        close_days.add(toIntDate(2018, 1, 13));
        close_days.add(toIntDate(2018, 1, 14));
        close_days.add(toIntDate(2018, 1, 20));
        close_days.add(toIntDate(2018, 1, 21));
        close_days.add(toIntDate(2018, 1, 27));
        close_days.add(toIntDate(2018, 1, 28));
        close_days.add(toIntDate(2018, 2, 3));
        close_days.add(toIntDate(2018, 2, 4));
        close_days.add(toIntDate(2018, 2, 10));
        close_days.add(toIntDate(2018, 2, 11));
        close_days.add(toIntDate(2018, 2, 15));
        close_days.add(toIntDate(2018, 2, 16));
        close_days.add(toIntDate(2018, 2, 17));
        close_days.add(toIntDate(2018, 2, 18));
        close_days.add(toIntDate(2018, 2, 19));
        close_days.add(toIntDate(2018, 2, 20));
        close_days.add(toIntDate(2018, 2, 21));
        close_days.add(toIntDate(2018, 2, 24));
        close_days.add(toIntDate(2018, 2, 25));
        close_days.add(toIntDate(2018, 3, 3));
        close_days.add(toIntDate(2018, 3, 4));
        close_days.add(toIntDate(2018, 3, 10));
        close_days.add(toIntDate(2018, 3, 11));
        close_days.add(toIntDate(2018, 3, 17));
        close_days.add(toIntDate(2018, 3, 18));
        close_days.add(toIntDate(2018, 3, 24));
        close_days.add(toIntDate(2018, 3, 25));
        close_days.add(toIntDate(2018, 3, 31));
        close_days.add(toIntDate(2018, 4, 1));
        close_days.add(toIntDate(2018, 4, 5));
        close_days.add(toIntDate(2018, 4, 6));
        close_days.add(toIntDate(2018, 4, 7));
        close_days.add(toIntDate(2018, 4, 8));
        close_days.add(toIntDate(2018, 4, 14));
        close_days.add(toIntDate(2018, 4, 15));
        close_days.add(toIntDate(2018, 4, 21));
        close_days.add(toIntDate(2018, 4, 22));
        close_days.add(toIntDate(2018, 4, 28));
        close_days.add(toIntDate(2018, 4, 29));
        close_days.add(toIntDate(2018, 4, 30));
        close_days.add(toIntDate(2018, 5, 1));
        close_days.add(toIntDate(2018, 5, 5));
        close_days.add(toIntDate(2018, 5, 6));
        close_days.add(toIntDate(2018, 5, 12));
        close_days.add(toIntDate(2018, 5, 13));
        close_days.add(toIntDate(2018, 5, 19));
        close_days.add(toIntDate(2018, 5, 20));
        close_days.add(toIntDate(2018, 5, 26));
        close_days.add(toIntDate(2018, 5, 27));
        close_days.add(toIntDate(2018, 6, 2));
        close_days.add(toIntDate(2018, 6, 3));
        close_days.add(toIntDate(2018, 6, 9));
        close_days.add(toIntDate(2018, 6, 10));
        close_days.add(toIntDate(2018, 6, 16));
        close_days.add(toIntDate(2018, 6, 17));
        close_days.add(toIntDate(2018, 6, 18));
        close_days.add(toIntDate(2018, 6, 23));
        close_days.add(toIntDate(2018, 6, 24));
        close_days.add(toIntDate(2018, 6, 30));
        close_days.add(toIntDate(2018, 7, 1));
        close_days.add(toIntDate(2018, 7, 7));
        close_days.add(toIntDate(2018, 7, 8));
        close_days.add(toIntDate(2018, 7, 14));
        close_days.add(toIntDate(2018, 7, 15));
        close_days.add(toIntDate(2018, 7, 21));
        close_days.add(toIntDate(2018, 7, 22));
        close_days.add(toIntDate(2018, 7, 28));
        close_days.add(toIntDate(2018, 7, 29));
        close_days.add(toIntDate(2018, 8, 4));
        close_days.add(toIntDate(2018, 8, 5));
        close_days.add(toIntDate(2018, 8, 11));
        close_days.add(toIntDate(2018, 8, 12));
        close_days.add(toIntDate(2018, 8, 18));
        close_days.add(toIntDate(2018, 8, 19));
        close_days.add(toIntDate(2018, 8, 25));
        close_days.add(toIntDate(2018, 8, 26));
        close_days.add(toIntDate(2018, 9, 1));
        close_days.add(toIntDate(2018, 9, 2));
        close_days.add(toIntDate(2018, 9, 8));
        close_days.add(toIntDate(2018, 9, 9));
        close_days.add(toIntDate(2018, 9, 15));
        close_days.add(toIntDate(2018, 9, 16));
        close_days.add(toIntDate(2018, 9, 22));
        close_days.add(toIntDate(2018, 9, 23));
        close_days.add(toIntDate(2018, 9, 24));
        close_days.add(toIntDate(2018, 9, 29));
        close_days.add(toIntDate(2018, 9, 30));
        close_days.add(toIntDate(2018, 10, 1));
        close_days.add(toIntDate(2018, 10, 2));
        close_days.add(toIntDate(2018, 10, 3));
        close_days.add(toIntDate(2018, 10, 4));
        close_days.add(toIntDate(2018, 10, 5));
        close_days.add(toIntDate(2018, 10, 6));
        close_days.add(toIntDate(2018, 10, 7));
        close_days.add(toIntDate(2018, 10, 13));
        close_days.add(toIntDate(2018, 10, 14));
        close_days.add(toIntDate(2018, 10, 20));
        close_days.add(toIntDate(2018, 10, 21));
        close_days.add(toIntDate(2018, 10, 27));
        close_days.add(toIntDate(2018, 10, 28));
        close_days.add(toIntDate(2018, 11, 3));
        close_days.add(toIntDate(2018, 11, 4));
        close_days.add(toIntDate(2018, 11, 10));
        close_days.add(toIntDate(2018, 11, 11));
        close_days.add(toIntDate(2018, 11, 17));
        close_days.add(toIntDate(2018, 11, 18));
        close_days.add(toIntDate(2018, 11, 24));
        close_days.add(toIntDate(2018, 11, 25));
        close_days.add(toIntDate(2018, 12, 1));
        close_days.add(toIntDate(2018, 12, 2));
        close_days.add(toIntDate(2018, 12, 8));
        close_days.add(toIntDate(2018, 12, 9));
        close_days.add(toIntDate(2018, 12, 15));
        close_days.add(toIntDate(2018, 12, 16));
        close_days.add(toIntDate(2018, 12, 22));
        close_days.add(toIntDate(2018, 12, 23));
        close_days.add(toIntDate(2018, 12, 29));
        close_days.add(toIntDate(2018, 12, 30));
    }
    
    /**
     * Packs a date into one comparable integer, e.g. (2017, 12, 4) gives 2017*10000 + 12*100 + 4 =
     * 20171204. Nothing is range-checked, so (2017, 13, 40) gives 20171340, a key that never
     * matches.
     */
    public static int toIntDate(int year, int month, int date) {
        return year * 10000 + month * 100 + date;
    }
            
    /**
     * Takes a 1-based month. Only year, month and day are set, so the hour, minutes, seconds and
     * milliseconds of the current system time carry over into the result.
     */
    public static Date day(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 (January) is stored as 0.
        cal.set(year, month - 1, day);
        return new Date(cal.getTimeInMillis());
    }
    
    /**
     * Reports whether the calendar day of the given java.sql.Date, read in the default time zone,
     * is in close_days.
     */
    public static boolean inCloseDate(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1-based keys built in the
        // static block.
        int d = toIntDate(year, month + 1, date);
        return close_days.contains(d);
    }

    /**
     * Turns an epoch-millisecond instant into its yyyyMMdd key in the default time zone, e.g.
     * 2017-12-04 09:05 local gives 20171204.
     */
    public static int toIntDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        return toIntDate(year, month + 1, date);
    }

    /**
     * Encodes the local minute of an instant as yyyyMMddHHmm in a long, e.g. 2017-12-04 09:05
     * gives 2017*10^8 + 12*10^6 + 4*10^4 + 9*100 + 5 = 201712040905. A long is needed because the
     * value is larger than an int can hold.
     */
    public static long toIntDateMillis(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minu = cal.get(Calendar.MINUTE);
        // The L suffixes make the whole sum long arithmetic, so year * 100000000 cannot overflow
        // an int.
        return year * 100000000L + month * 1000000L + date * 10000L + 100L * hour + minu;
    }

    /**
     * Same layout as toIntDateMillis, but the minute digits are always 00, so every instant within
     * one local hour gives the same key, e.g. 09:05 and 09:59 on 2017-12-04 both give
     * 201712040900.
     */
    public static long toIntDateInHours(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return year * 100000000L + month * 1000000L + date * 10000L + 100L * hour;
    }
    
    /**
     * Overload for java.util.Date. A Timestamp argument resolves here, which is how
     * remainingTradeDate checks its timestamps against close_days.
     */
    public static boolean inCloseDate(java.util.Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int d = toIntDate(year, month + 1, date);
        return close_days.contains(d);
    }

    /**
     * Freezes "now" at a local time written as yyyy-MM-dd HH:mm:ss. If parsing fails, the error is
     * logged and mock_time keeps its previous value, whether that is a mock or 0.
     */
    public static void mockTimeNow(String time) {
        SimpleDateFormat parser = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
        java.util.Date t = null;
        try {
            t = parser.parse(time);
            // After this, now, timeNow, the timeAfter/Before helpers, dateStringNow and the String
            // and hour-minute-second toTimestamp overloads all use this fixed instant.
            mock_time = t.getTime();
        } catch (ParseException e) {
            LOG.error("parse exception:", e);
        }
    }

    /**
     * Single source of the current instant for the whole class, so one mock setting changes every
     * "now"-based result at once.
     */
    private static long timeMillisNow() {
        // 0 is the "no mock" marker, so a mock at exactly the epoch instant cannot be told apart
        // from no mock.
        if (mock_time != 0) return mock_time;
        return System.currentTimeMillis();
    }

    public static java.util.Date now() {
        return new java.util.Date(timeMillisNow());
    }

    public static Timestamp timeNow() {
        return new Timestamp(timeMillisNow());
    }

    /**
     * Moves by whole 24-hour blocks of milliseconds, not calendar days, e.g. 2 days adds
     * 172,800,000 ms to now.
     */
    public static Timestamp timeAfterNowByDays(int days) {
        return new Timestamp(timeMillisNow() + days * 24 * 60 * 60 * 1000L);
    }
    
    public static Timestamp timeBeforeNowByDays(int days) {
        return new Timestamp(timeMillisNow() - days * 24 * 60 * 60 * 1000L);
    }

    /**
     * Subtracts days * 86,400,000 ms from a given date rather than from now; a negative count
     * moves forward.
     */
    public static Timestamp timeBeforeCurrentDateByDays(Date d, int days) {
        return new Timestamp(d.getTime() - days * 24 * 60 * 60 * 1000L);
    }
    public static Timestamp timeBeforeCurrentDateByDays(Timestamp d, int days) {
        return new Timestamp(d.getTime() - days * 24 * 60 * 60 * 1000L);
    }

    /**
     * Adds seconds * 1000 ms to now; the long literal makes the product long arithmetic.
     */
    public static Timestamp timeAfterNowBySeconds(int seconds) {
        return new Timestamp(timeMillisNow() + seconds * 1000L);
    }

    public static Timestamp timeAfterBySeconds(Timestamp time, int seconds) {
        return new Timestamp(time.getTime() + seconds * 1000L);
    }

    /**
     * Formats now, mocked or real, in the same yyyy-MM-dd HH:mm:ss layout that mockTimeNow and
     * toTimestamp(String) parse.
     */
    public static String dateStringNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(now());
    }
    
    /**
     * Calendar.add rolls over month and year ends, e.g. 2016-12-31 becomes 2017-01-01, and the
     * time of day is kept.
     */
    public static Date nextDay(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.add(Calendar.DATE, 1);
        return new Date(cal.getTimeInMillis());
    }

    /**
     * Finds the first date not in close_days, starting from the given day or the day after it
     * depending on how now() compares with 14:45 today.
     */
    public static Date nextTradeDay(Date day) {
        SimpleDateFormat parser = new SimpleDateFormat(
            "HH:mm");
        java.util.Date tradeEnd = null;
        try {
            tradeEnd = parser.parse("14:45");
        } catch (ParseException e) {
            LOG.error("parse exception:", e);
            // If the pattern cannot be parsed, now() stands in as tradeEnd, so the check below is
            // false and the search starts from the next day.
            tradeEnd = now();
        }
        Date end = null;
        // The parsed value falls on 1970-01-01, so its hour and minute are moved onto today. When
        // now is before that the given day itself may be returned; otherwise the search starts
        // from the following day.
        Calendar endcal = Calendar.getInstance();
        endcal.setTime(tradeEnd);
        if (now().before(toTimestamp(endcal.get(Calendar.HOUR_OF_DAY), endcal.get(Calendar.MINUTE), 0))) {
            end = day;
        } else {
            end = nextDay(day);
        }
        // Skips closed days one at a time, e.g. from Friday 2017-01-27 it moves through the listed
        // days up to 2017-02-02 and returns 2017-02-03. The loop always ends because close_days
        // holds a finite number of days.
        while (inCloseDate(end)) {
            end = nextDay(end);
        }
        return end;
    }

    /**
     * Parses a yyyyMMdd string into a java.sql.Date at local midnight. A null or unparseable
     * string yields the current instant instead, so callers cannot tell a bad input from "today".
     */
    public static Date toDate(String _date) {
        if (_date == null)
            return new Date(timeMillisNow());
        SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
        try {
            java.util.Date d = parser.parse(_date);
            return new Date(d.getTime());
        } catch (ParseException e) {
            return new Date(timeMillisNow());
        }
    }
    
    /**
     * Keeps the full instant, including time of day; the Timestamp's nanoseconds beyond whole
     * milliseconds are dropped.
     */
    public static Date toDate(Timestamp _date) {
    	return new Date(_date.getTime());
    }
    
    /**
     * Parses yyyy-MM-dd HH:mm:ss in local time. Null or unparseable input falls back to now,
     * mocked or real, instead of throwing.
     */
    public static Timestamp toTimestamp(String _date) {
        if (_date == null)
            return new Timestamp(timeMillisNow());
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            java.util.Date d = parser.parse(_date);
            return new Timestamp(d.getTime());
        } catch (ParseException e) {
            return new Timestamp(timeMillisNow());
        }
    }

    /**
     * Keeps the calendar day of d in the default time zone and replaces its time of day with the
     * given values, with milliseconds set to 0.
     */
    public static Timestamp setToTimestamp(Date d, int hour, int min, int second) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(d.getTime());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Today's date, taken from the possibly mocked now, at the given hour, minute and second, e.g.
     * (15, 0, 0) gives today at 15:00:00.000.
     */
    public static Timestamp toTimestamp(int hour, int min, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillisNow());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }
    
    /**
     * Unlike day, the month here goes straight into Calendar.MONTH and is zero-based, so (2017,
     * 11, 4, ...) means 4 December 2017. The calendar starts from now, but every field is
     * overwritten, so now has no effect on the result.
     */
    public static Timestamp toTimestamp(int year, int month, int day, 
                                        int hour, int min, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillisNow());
        cal.set(Calendar.YEAR, year);
        // No 1 is subtracted here; passing 12 makes the lenient calendar roll over into January of
        // the next year.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Local midnight of the timestamp's day. Because milliseconds are cleared, two timestamps on
     * the same day give equal results, which inSameDay depends on.
     */
    public static Timestamp timestampOfCurrentDayBegin(Timestamp current) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    public static Timestamp timestampOfCurrentDayBegin(Date current) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Last millisecond of the date's local day, 23:59:59.999, so a before() check against it
     * includes the whole day.
     */
    public static Timestamp timestampOfCurrentDayEnd(Date current) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Finds the last day of the month by going to the first day of the next month and stepping
     * back one day. For example, Jan 31 plus one month is clamped to Feb 28 or 29, set to Feb 1,
     * then moved back to Jan 31 at 23:59:59.999.
     */
    public static Timestamp timestampOfCurrentMonthEnd(java.util.Date current) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current.getTime());
        // The month is moved first and the day then set to 1, so a start date of the 31st cannot
        // land past the end of the next month.
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        // Stepping back one day from the 1st gives the last day of the original month whatever its
        // length, including Feb 29 in leap years.
        cal.add(Calendar.DATE, -1);
        return new Timestamp(cal.getTimeInMillis());
    }

    public static Timestamp timestampOfCurrentDayEnd(Timestamp current) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Midnight on the first day of the month that now falls in.
     */
    public static Timestamp timestampOfCurrentMonthBegin() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillisNow());
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * The month is moved back before the day is set to 1, so a clamped day such as Mar 31 going to
     * Feb 28 does not matter; the result is Feb 1 at 00:00:00.000.
     */
    public static Timestamp timestampOfLastMonthBegin() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillisNow());
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }
    
    /**
     * Setting the day to 1 and then stepping back one day gives the previous month's last day,
     * e.g. 2018-03-15 gives 2018-02-28 23:59:59.999.
     */
    public static Timestamp timestampOfLastMonthEnd() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillisNow());
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * True when both timestamps fall on the same local calendar day; comparing their midnights
     * avoids any time-of-day difference.
     */
    public static boolean inSameDay(Timestamp one, Timestamp two) {
        return timestampOfCurrentDayBegin(one).equals(timestampOfCurrentDayBegin(two));
    }
    
    /**
     * Returns the trade day chosen by nextTradeDay at the time parsed from "14:45". Only year,
     * month and date are copied from that day, so hour and minute come from the parsed value, and
     * seconds and milliseconds are 0.
     */
    public static Timestamp getNextTradeDayEndTime(Date day) {
        Date date = nextTradeDay(day);
        SimpleDateFormat parser = new SimpleDateFormat(
            "HH:mm");
        java.util.Date tradeEnd = null;
        try {
            tradeEnd = parser.parse("14:45");
        } catch (ParseException e) {
            LOG.error("parse exception:", e);
            // On a parse failure the current time of day is used instead of 14:45.
            tradeEnd = now();
        }
        // datecal supplies only the date fields; cal starts from the parsed time so that its hour
        // and minute survive.
        Calendar datecal = Calendar.getInstance();
        datecal.setTime(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(tradeEnd);
        cal.set(Calendar.YEAR, datecal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, datecal.get(Calendar.MONTH));
        cal.set(Calendar.DATE, datecal.get(Calendar.DATE));
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Counts the days in close_days' complement from the local day of from through the local day
     * of endtime, then takes one off when both the day after that span and from are open days. It
     * returns 0 when endtime is before from or both fall on the same day.
     */
    public static int remainingTradeDate(Timestamp from, Timestamp endtime) {
        Timestamp start = timestampOfCurrentDayBegin(from);
        Timestamp end = timestampOfCurrentDayEnd(endtime);
        // Compares the day boundaries, not the raw instants, so any endtime earlier on the same
        // day as from still returns 0 here.
        if (end.getTime() - start.getTime() < 0 || inSameDay(start, end)) return 0;
        Timestamp current = start;
        System.out.println("end day:" + end);
        System.out.println("current day:" + current);
        int day_count = 0;
        // Steps through each day from start's midnight up to the end of endtime's day. For from =
        // Monday 2017-12-04 and endtime = Wednesday 2017-12-06, it counts the 4th, 5th and 6th,
        // giving 3, and leaves current at 2017-12-07 00:00.
        while (current.before(end)) {
            if (!inCloseDate(current)) {
                ++day_count;
                System.out.println("day->:" + day_count + ", current:" + current);
            }
            // Moves forward exactly 86,400,000 ms, so each step stays at the same clock time as
            // start.
            current = new Timestamp(current.getTime() + 24 * 60 * 60 * 1000);
            System.out.println("current day->:" + current);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(from.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 15);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Continuing the example, 2017-12-07 and 2017-12-04 are both outside close_days, so the
        // count drops from 3 to 2. If either day is a closed day, the count is left unchanged.
        if (!inCloseDate(current) && !inCloseDate(from)) {
            --day_count;
            System.out.println("decr day->:" + day_count + " sub oneday, !closedate:" + !inCloseDate(current));
        }
        return day_count;
    }

    /**
     * Manual check that prints a fixed end time, the open days from now until then, and an hour
     * key.
     */
    public static void main(String[] args) {
        // Zero-based month: 11 is December, so this is 2017-12-04 15:00:00.
        Timestamp end = toTimestamp(2017, 11, 4, 15, 0, 0);
        System.out.println(end);
        int r = remainingTradeDate(timeNow(), end);
        System.out.println(r);
        // With month 1 meaning February, this prints 209902010000, the hour key for 2099-02-01
        // 00:01:01; the minutes are dropped.
        System.out.println(toIntDateInHours(toTimestamp(2099, 1, 1, 0, 1, 1).getTime()));
    }
}
