/*
 * Decides from a timestamp whether market data may be fetched or trading is allowed, with separate
 * windows for commodity futures and for index-related products. Every bound is exclusive, since
 * each test uses after and before against times built by TradeDate.toTimestamp, and closed dates
 * come from TradeDate.inCloseDate. The fetch windows run a little wider than the matching legal
 * windows. getNowOpenFetchCodes combines the two fetch checks for the current time into the list
 * of codes to fetch.
 */
package jallero.models;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TradeOpenTime {
	
	/**
	 * On a closed date only times before 02:32:30 pass, and only when the previous day was open,
	 * which covers a night session carried past midnight. The day windows end at 10:17:30,
	 * 11:35:30 and 15:05:30, a few minutes past the legal ends in inGFutureLegalTime.
	 */
	public static boolean inGFutureFetchTime(Timestamp tm) {
		if(TradeDate.inCloseDate(tm)) {
			if(!TradeDate.inCloseDate(TradeDate.timeBeforeCurrentDateByDays(new Date(tm.getTime()),1)) && tm.before(TradeDate.toTimestamp(2,32,30))) {
				return true;
			}else {
				return false;
			}
		}
		
		if((tm.after(TradeDate.toTimestamp(21,0,0)) && tm.before(TradeDate.toTimestamp(23,59,59)))
				|| ((!TradeDate.inCloseDate(TradeDate.timeBeforeCurrentDateByDays(new Date(tm.getTime()),1))) && tm.after(TradeDate.toTimestamp(0, 0, 0)) && tm.before(TradeDate.toTimestamp(2, 32, 30)))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(9,0,0)) && tm.before(TradeDate.toTimestamp(10,17,30))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(10,30,0)) && tm.before(TradeDate.toTimestamp(11,35,30))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(13,30,0)) && tm.before(TradeDate.toTimestamp(15,5,30))) {
			return true;
		}
		return false;
	}
	
	// true 预取指数的时间数据
	public static boolean inIndexAboutFetchTime(Timestamp tm) {
		if(TradeDate.inCloseDate(tm)) {
			return false;
		}
		// These windows open a minute before and close well after the legal ones, for example
		// 09:29:00 to 11:55:30 against 09:30:00 to 11:32:30.
		if(tm.after(TradeDate.toTimestamp(9,29,0)) && tm.before(TradeDate.toTimestamp(11,55,30))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(12,59,0)) && tm.before(TradeDate.toTimestamp(15,45,30))) {
			return true;
		}
		return false;
	}
	
	// 判断期货合法时间
	public static boolean inGFutureLegalTime(Timestamp tm) {
		if(TradeDate.inCloseDate(tm)) {
			if(!TradeDate.inCloseDate(TradeDate.timeBeforeCurrentDateByDays(new Date(tm.getTime()),1)) && tm.before(TradeDate.toTimestamp(2,32,30))) {
				return true;
			}else {
				return false;
			}
		}
		
		// Times after 21:00:00 pass, as do times before 02:32:30 when the previous day was open,
		// so 01:00 after an open day is legal.
		if((tm.after(TradeDate.toTimestamp(21,0,0)) && tm.before(TradeDate.toTimestamp(23,59,59)))
				|| ((!TradeDate.inCloseDate(TradeDate.timeBeforeCurrentDateByDays(new Date(tm.getTime()),1))) && tm.after(TradeDate.toTimestamp(0, 0, 0)) && tm.before(TradeDate.toTimestamp(2, 32, 30)))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(9,0,0)) && tm.before(TradeDate.toTimestamp(10,15,30))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(10,30,0)) && tm.before(TradeDate.toTimestamp(11,32,30))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(13,30,0)) && tm.before(TradeDate.toTimestamp(15,2,30))) {
			return true;
		}
		return false;
	}
	
	// 判断指数商品合法时间
	public static boolean inIndexAboutLegalTime(Timestamp tm) {
		if(TradeDate.inCloseDate(tm)) {
			return false;
		}
		if(tm.after(TradeDate.toTimestamp(9,30,0)) && tm.before(TradeDate.toTimestamp(11,32,30))) {
			return true;
		}
		if(tm.after(TradeDate.toTimestamp(13,0,0)) && tm.before(TradeDate.toTimestamp(15,2,30))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断 现在属于允许抓取的时间段,返回可以抓取的商品代码
	 */
	public static List<String> getNowOpenFetchCodes(){
		Timestamp now = TradeDate.timeNow();
		// 10:00 on an open day passes both checks, so every fetch code is returned.
		if(TradeOpenTime.inGFutureFetchTime(now) && TradeOpenTime.inIndexAboutFetchTime(now)) {
			return MarketCodesConfig.getAllFetchCodes();
		}else if(TradeOpenTime.inGFutureFetchTime(now)) {
			return MarketCodesConfig.getGFutureFetchCodes();
		}else if(TradeOpenTime.inIndexAboutFetchTime(now)) {
			// 11:45 on an open day passes only the index check, so fetching is limited to ETF,
			// Index and IXFutures codes.
			return MarketCodesConfig.getFetchCodesByType(Arrays.asList(MarketCodeTypeEnum.ETF,MarketCodeTypeEnum.Index,MarketCodeTypeEnum.IXFutures));
		}
		// A new empty list is returned when neither window is open, for example at 12:30.
		return new ArrayList<String>();
	}

}
