/*
 * Checks TradeAccount on the test database: one account per user, a trade password that can be
 * checked and reset, profit from win, spend and frozen amount, a lost-warning amount that takes
 * daily credit only for vip accounts, agreed names read from a JSON column, a cached password
 * check under /tdacc/<user>/kcache, and a last-profit mark kept in Redis until reset. Columns the
 * model isn't used to write are set through updateColumn.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.cache.ModelCache;

import jallero.TestDatabase;
import tools.Secure;

public class TradeAccountTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	/**
	 * The row is changed in the table, then reloaded so the held object sees the new value.
	 */
	private static void updateColumn(TradeAccount ta, String set_sql, Object value) {
		Model.of(TradeAccount.class).where("id = ?", ta.getId()).update_all(set_sql, value);
		ta.reload();
	}

	@Test
	public void tradeAccountPasswordsAndRules() {
		User user = TestDatabase.newUser();
		TradeAccount ta = TradeAccount.create(user, "123456");
		// Creating again for the same user returns the existing account, and the original password
		// stays valid.
		assertEquals(ta.getId(), TradeAccount.create(user, "000000").getId());
		assertEquals(ta.getId(), TradeAccount.findByUser(user).getId());
		assertTrue(ta.hasPassword());
		assertTrue(ta.isValidPassword("123456"));
		assertFalse(ta.isValidPassword("654321"));

		ta.resetPassword("111111");
		assertTrue(ta.isValidPassword("111111"));
		assertFalse(ta.isValidPassword("123456"));
		assertTrue(TradeAccount.findByUser(user).isValidPassword("111111"));

		// A null password leaves the new account without one.
		assertFalse(TradeAccount.create(TestDatabase.newUser(), null).hasPassword());

		ta.setWin(new BigDecimal("30.00"));
		ta.setSpend(new BigDecimal("10.00"));
		// Win 30.00 and spend 10.00, set in memory only, are expected to give 20.00.
		assertEquals(new BigDecimal("20.00"), ta.getProfit());
		updateColumn(ta, "froze_amount = ?", new BigDecimal("5.00"));
		assertEquals(new BigDecimal("5.00"), ta.getProfit());

		// compareTo is used because BigDecimal.equals also compares scale, so 5000 and 5000.00
		// would differ.
		assertEquals(0, new BigDecimal(5000).compareTo(ta.getLostWarnAmount()));
		updateColumn(ta, "daily_credit = ?", 8000);
		// daily_credit 8000 alone leaves the warning at 5000; once vip is set it becomes 8000.
		assertEquals(0, new BigDecimal(5000).compareTo(ta.getLostWarnAmount()));
		updateColumn(ta, "vip = ?", true);
		assertEquals(new BigDecimal(8000), ta.getLostWarnAmount());

		assertFalse(ta.isAgreed(Agreement.LOST_5000));
		// agreements holds a JSON array of agreed names.
		Model.of(TradeAccount.class).where("id = ?", ta.getId()).update_all("agreements = ?", "[\"lost_5000_v1\"]");
		assertTrue(ta.isAgreed(Agreement.LOST_5000));
		assertFalse(ta.isAgreed(Agreement.VIP_LOST));
	}

	@Test
	public void cachedPasswordCheck() {
		User user = TestDatabase.newUser();
		TradeAccount ta = TradeAccount.create(user, "123456");
		String key = "/tdacc/" + user.getId() + "/kcache";
		assertTrue(ta.isValidPassword("123456"));
		Object stored = Model.of(TradeAccount.class).where("id = ?", ta.getId()).queryForObject("password");
		// After a successful check the cache holds the SHA-256 hex of the password, a colon and
		// the stored hash, tying the entry to both.
		assertEquals(Secure.sha256Hexdigest("123456:" + stored), ModelCache.read_cache(key));
		assertTrue(ta.isValidPassword("123456"));
		// With the cache filled, a wrong password still fails.
		assertFalse(ta.isValidPassword("1234567"));
	}

	@Test
	public void profitMarkIsKeptInRedis() {
		TradeAccount ta = TradeAccount.create(TestDatabase.newUser(), "123456");
		// Redis isn't cleared with the database, so the mark is reset at the start and again at
		// the end.
		ta.resetProfileMark();
		ta.setWin(new BigDecimal("100.00"));
		assertEquals(new BigDecimal("100.00"), ta.getLastProfileMark());
		ta.setWin(new BigDecimal("40.00"));
		// The mark keeps the 100.00 set after the reset when win falls to 40.00, and only the next
		// reset takes the current win.
		assertEquals(new BigDecimal("100.00"), ta.getLastProfileMark());
		ta.resetProfileMark();
		assertEquals(new BigDecimal("40.00"), ta.getLastProfileMark());
		ta.resetProfileMark();
	}
}
