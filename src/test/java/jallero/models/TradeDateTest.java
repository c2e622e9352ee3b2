/*
 * Checks TradeDate's trading calendar and clock helpers together with TradeOpenTime's market
 * windows. Time is fixed through the static TradeDate.mock_time, set by mockTimeNow and put back
 * to 0 after each test so a fixed clock can't leak into other tests. Cases cover closed days, the
 * next trade day with its 14:45 cutoff, counts of trade days between two times, day and month
 * boundaries, the printout of main, the fetch codes open at a given moment, and a table of edge
 * times for index and gold-future windows, including night sessions that run past midnight.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class TradeDateTest {

	@AfterEach
	public void clearMock() {
		TradeDate.mock_time = 0;
	}

	private static Timestamp at(String time) {
		return Timestamp.valueOf(time);
	}

	@Test
	public void calendarSkipsClosedDays() {
		// 2017-01-30 is expected closed though it is a Monday, 2017-12-04 is an open Monday and
		// 2017-12-09 is a Saturday.
		assertTrue(TradeDate.inCloseDate(TradeDate.day(2017, 1, 30)));
		assertFalse(TradeDate.inCloseDate(TradeDate.day(2017, 12, 4)));
		assertTrue(TradeDate.inCloseDate(at("2017-12-09 10:00:00")));

		// From Friday 2017-01-27 the next trade day is expected to be Friday 2017-02-03, every day
		// between being closed.
		assertEquals(Date.valueOf("2017-02-03").toString(), TradeDate.nextTradeDay(TradeDate.day(2017, 1, 27)).toString());
		TradeDate.mockTimeNow("2017-12-04 14:44:00");
		// At 14:44 the same day still counts as the next trade day; from 14:45 it moves to the
		// following day.
		assertEquals("2017-12-04", TradeDate.nextTradeDay(TradeDate.day(2017, 12, 4)).toString());
		TradeDate.mockTimeNow("2017-12-04 14:45:00");
		assertEquals("2017-12-05", TradeDate.nextTradeDay(TradeDate.day(2017, 12, 4)).toString());
		// The end time is 14:45 on the next trade day.
		assertEquals(at("2017-02-03 14:45:00"), TradeDate.getNextTradeDayEndTime(TradeDate.day(2017, 1, 27)));

		// Monday 09:00 to Wednesday 15:00 counts 2; Friday to Monday counts 1 across the weekend,
		// a Saturday start also 1, the same day 0 and an end before the start 0.
		assertEquals(2, TradeDate.remainingTradeDate(at("2017-12-04 09:00:00"), at("2017-12-06 15:00:00")));
		assertEquals(1, TradeDate.remainingTradeDate(at("2017-12-08 09:00:00"), at("2017-12-11 15:00:00")));
		assertEquals(1, TradeDate.remainingTradeDate(at("2017-12-09 09:00:00"), at("2017-12-11 15:00:00")));
		assertEquals(0, TradeDate.remainingTradeDate(at("2017-12-04 09:00:00"), at("2017-12-04 15:00:00")));
		assertEquals(0, TradeDate.remainingTradeDate(at("2017-12-06 09:00:00"), at("2017-12-04 15:00:00")));
	}

	@Test
	public void dayAndMonthBoundaries() {
		TradeDate.mockTimeNow("2018-03-15 10:20:30");
		assertEquals(at("2018-03-15 10:20:30"), TradeDate.timeNow());
		assertEquals(at("2018-03-15 09:30:00"), TradeDate.toTimestamp(9, 30, 0));
		// The month argument is zero-based, so 11 is December.
		assertEquals(at("2017-12-04 15:00:00"), TradeDate.toTimestamp(2017, 11, 4, 15, 0, 0));
		assertEquals(at("2018-03-01 00:00:00"), TradeDate.timestampOfCurrentMonthBegin());
		assertEquals(at("2018-02-01 00:00:00"), TradeDate.timestampOfLastMonthBegin());
		// Month and day ends fall on the last millisecond, .999.
		assertEquals(at("2018-02-28 23:59:59.999"), TradeDate.timestampOfLastMonthEnd());
		// 2016 is a leap year, so its February ends on the 29th.
		assertEquals(at("2016-02-29 23:59:59.999"), TradeDate.timestampOfCurrentMonthEnd(at("2016-02-10 08:00:00")));
		assertEquals(at("2018-03-15 00:00:00"), TradeDate.timestampOfCurrentDayBegin(TradeDate.timeNow()));
		assertEquals(at("2018-03-15 23:59:59.999"), TradeDate.timestampOfCurrentDayEnd(TradeDate.timeNow()));
		assertTrue(TradeDate.inSameDay(at("2018-03-15 00:00:00"), at("2018-03-15 23:59:59")));
		assertFalse(TradeDate.inSameDay(at("2018-03-15 23:59:59"), at("2018-03-16 00:00:00")));
		// Minutes are zeroed: 10:20:30 on 2018-03-15 gives 201803151000.
		assertEquals(201803151000L, TradeDate.toIntDateInHours(TradeDate.timeNow().getTime()));
	}

	@Test
	public void mainPrintsEndTimeAndRemainingDays() {
		TradeDate.mockTimeNow("2017-12-01 10:00:00");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			TradeDate.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(printed.toString().split("\\R"));
		// The .0 is the fraction Timestamp.toString always prints; only the first line and the
		// last two are checked, so lines between may change.
		assertEquals("2017-12-04 15:00:00.0", lines.get(0));
		assertEquals("1", lines.get(lines.size() - 2));
		assertEquals("209902010000", lines.get(lines.size() - 1));
	}

	@Test
	public void openFetchCodesFollowTheMarkets() {
		TradeDate.mockTimeNow("2017-12-04 10:00:00");
		// At 10:00 on a Monday every market is open.
		assertEquals(MarketCodesConfig.getAllFetchCodes(), TradeOpenTime.getNowOpenFetchCodes());
		TradeDate.mockTimeNow("2017-12-04 10:20:00");
		// getFetchCodesByType keeps the order of the config list, so the order of types here
		// doesn't affect the comparison.
		assertEquals(MarketCodesConfig.getFetchCodesByType(Arrays.asList(MarketCodeTypeEnum.ETF,
				MarketCodeTypeEnum.Index, MarketCodeTypeEnum.IXFutures)), TradeOpenTime.getNowOpenFetchCodes());
		assertFalse(TradeOpenTime.getNowOpenFetchCodes().contains("nf_AU0"));
		// At 21:30 only the gold-future codes are open, and on the Saturday below none are.
		TradeDate.mockTimeNow("2017-12-04 21:30:00");
		assertEquals(MarketCodesConfig.getGFutureFetchCodes(), TradeOpenTime.getNowOpenFetchCodes());
		assertTrue(TradeOpenTime.getNowOpenFetchCodes().contains("nf_AU0"));
		TradeDate.mockTimeNow("2017-12-09 10:00:00");
		assertTrue(TradeOpenTime.getNowOpenFetchCodes().isEmpty());
	}

	@Test
	public void windowEdgesAndClosedDays() {
		// Each row is a time and four expected flags: index legal and fetch windows, then
		// gold-future legal and fetch windows. Index legal time begins strictly after 09:30:00,
		// while fetching is already on at 09:29:30; at 10:16 futures are fetched outside legal
		// time, and at 12:30 and 15:50 nothing is open. Night-session rows show that a session
		// after Monday and after Friday still runs at 01:00 but not at 02:40, while 01:00 after
		// Sunday or Saturday has nothing open.
		String[][] cases = {
				// time, index legal, index fetch, future legal, future fetch
				{ "2017-12-04 09:29:30", "false", "true", "true", "true" },
				{ "2017-12-04 09:30:00", "false", "true", "true", "true" },
				{ "2017-12-04 09:30:01", "true", "true", "true", "true" },
				{ "2017-12-04 10:16:00", "true", "true", "false", "true" },
				{ "2017-12-04 11:32:29", "true", "true", "true", "true" },
				{ "2017-12-04 11:40:00", "false", "true", "false", "false" },
				{ "2017-12-04 12:30:00", "false", "false", "false", "false" },
				{ "2017-12-04 15:03:00", "false", "true", "false", "true" },
				{ "2017-12-04 15:50:00", "false", "false", "false", "false" },
				{ "2017-12-04 21:00:01", "false", "false", "true", "true" },
				// after Sunday no night session runs past midnight, after Monday one does
				{ "2017-12-04 01:00:00", "false", "false", "false", "false" },
				{ "2017-12-05 01:00:00", "false", "false", "true", "true" },
				{ "2017-12-05 02:40:00", "false", "false", "false", "false" },
				// Saturday after Friday's night session, then Sunday
				{ "2017-12-09 01:00:00", "false", "false", "true", "true" },
				{ "2017-12-09 10:00:00", "false", "false", "false", "false" },
				{ "2017-12-10 01:00:00", "false", "false", "false", "false" } };
		for (String[] c : cases) {
			TradeDate.mockTimeNow(c[0]);
			// timeNow reads the mocked clock, so each case is checked at exactly its row's time.
			Timestamp tm = TradeDate.timeNow();
			String got = flags(TradeOpenTime.inIndexAboutLegalTime(tm), TradeOpenTime.inIndexAboutFetchTime(tm),
					TradeOpenTime.inGFutureLegalTime(tm), TradeOpenTime.inGFutureFetchTime(tm));
			// copyOfRange(c, 1, 5) takes the four expected flags, and the time is the failure
			// message so a wrong row is named.
			assertEquals(String.join(",", Arrays.copyOfRange(c, 1, 5)), got, c[0]);
		}
	}

	/**
	 * Joins the flags in order as text such as true,false,true,true to match a table row.
	 */
	private static String flags(boolean... values) {
		StringBuilder sb = new StringBuilder();
		for (boolean v : values) {
			// A comma goes before every value but the first.
			sb.append(sb.length() > 0 ? "," : "").append(v);
		}
		return sb.toString();
	}
}
