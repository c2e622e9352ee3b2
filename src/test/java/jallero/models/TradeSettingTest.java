/*
 * Checks that trade settings are read by name with a fallback default, overwritten in place rather
 * than added again, and looked up by code, and that a user's trade count for a day is found again
 * once saved, or made fresh and unsaved for a day with no row.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;

import jallero.TestDatabase;

public class TradeSettingTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void settingsAreStoredByName() throws Exception {
		// These defaults come back only while no row with that name exists yet.
		assertEquals(7, TradeSetting.getInt("max_orders", 7));
		assertEquals(0.5f, TradeSetting.getFloat("fee_rate", 0.5f));
		TradeSetting.setValue("max_orders", 20);
		TradeSetting.setValue("fee_rate", 0.3f);
		assertEquals(20, TradeSetting.getInt("max_orders", 7));
		assertEquals(0.3f, TradeSetting.getFloat("fee_rate", 0.5f));
		TradeSetting.setValue("max_orders", 30);
		assertEquals(30, TradeSetting.getInt("max_orders", 7));
		// The second setValue updated the max_orders row instead of adding one, so exactly one row
		// has that name.
		assertEquals(1L, Model.of(TradeSetting.class).where("name = ?", "max_orders").queryForObject("count(*)"));

		assertNull(TradeSetting.findCachedByCode("000905"));
		TradeSetting.setValue("000300", 1);
		assertEquals("1", TradeSetting.findCachedByCode("000300").getValue());
		// The same code finds nothing through TradeDayCount, so a setting row is not returned by
		// the day-count lookup.
		assertNull(TradeDayCount.findCachedByCode("000300"));
	}

	@Test
	public void dayCountIsFoundOrMade() {
		User user = TestDatabase.newUser();
		Date day = Date.valueOf("2017-12-04");
		TradeDayCount made = TradeDayCount.findOrCreateByUserAndDate(user, day);
		// A day with no row gives an unsaved record: id 0, zero spend and the user's id filled in.
		assertEquals(0, made.getId());
		assertEquals(BigDecimal.ZERO, made.getSpend());
		assertEquals(user.getId().longValue(), made.getUserId());
		made.setTradeCount(3);
		made.setSpend(new BigDecimal("12.50"));
		made.save();

		TradeDayCount found = TradeDayCount.findOrCreateByUserAndDate(user, day);
		assertEquals(made.getId(), found.getId());
		assertEquals(3, found.getTradeCount());
		assertEquals(new BigDecimal("12.50"), found.getSpend());
		// The following day has no row, so again an unsaved record with id 0 comes back.
		assertEquals(0, TradeDayCount.findOrCreateByUserAndDate(user, Date.valueOf("2017-12-05")).getId());
		assertNull(TradeDayCount.findCachedByCode("000016"));
	}
}
