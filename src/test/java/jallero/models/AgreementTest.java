/*
 * Exercises Agreement against the test database. Each template is made pending once per user and
 * rendered to HTML holding the user's phone and eight-digit id, stored at
 * branch/yyyy/MM/dd/id.html, and repeat lookups return the same row and path. The lost parameter
 * differs by template, unknown names and agreed agreements give null, and a cached pending mark
 * plus TradeAccount's pending-agreement field follow status changes. Each test makes its own user
 * so rows from other tests can't interfere.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.cache.ModelCache;

import jallero.TestDatabase;
import jallero.config.Settings;

public class AgreementTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void pendingAgreementsAreRenderedOnce() {
		User user = TestDatabase.newUser();
		TradeAccount.create(user, "123456");
		for (String name : Agreement.Templates.keySet()) {
			Agreement ag = Agreement.findPedingOrCreate(user, name);
			// Ids are zero-padded to eight digits, so 42 becomes 00000042, the form expected in
			// both the HTML and the path.
			String id = String.format("%08d", ag.getId());
			assertEquals(Agreement.Pending, ag.getStatus());
			String html = ag.createHTMLContent();
			assertTrue(html.contains(user.getPhoneNumber()), html);
			assertTrue(html.contains(id), html);
			// The path's date is the agreement's creation day rather than today, so a run crossing
			// midnight still matches.
			String day = new SimpleDateFormat("yyyy/MM/dd").format(ag.getCreated());
			assertEquals(Settings.branch() + "/" + day + "/" + id + ".html", ag.getHtml());

			// A second lookup must hand back the same pending row and path instead of creating or
			// rendering another.
			Agreement again = Agreement.findPedingOrCreate(user, name);
			assertEquals(ag.getId(), again.getId());
			assertEquals(ag.getHtml(), again.getHtml());
			assertEquals(user.getPhoneNumber(), again.getParams("username"));
			assertEquals(id, again.getParams("agreementid"));
		}
		Agreement lost = Agreement.findByUserIdAndName(user.getId().intValue(), Agreement.LOST_5000);
		// LOST_5000 stores a bare 5000, VIP_LOST 5000.00, LOST_10000 0.00, and FIRST_RECHARGE has
		// no lost parameter at all.
		assertEquals("5000", lost.getParams("lost"));
		assertTrue(Agreement.findPedingOrCreate(user, Agreement.LOST_5000).createHTMLContent().contains("5000"));
		assertEquals("5000.00", Agreement.findPedingOrCreate(user, Agreement.VIP_LOST).getParams("lost"));
		assertEquals("0.00", Agreement.findPedingOrCreate(user, Agreement.LOST_10000).getParams("lost"));
		assertNull(Agreement.findPedingOrCreate(user, Agreement.FIRST_RECHARGE).getParams("lost"));
	}

	@Test
	public void unknownAndAgreedGiveNull() {
		User user = TestDatabase.newUser();
		// A name with no template gives null instead of an agreement.
		assertNull(Agreement.findPedingOrCreate(user, "lost_1_v1"));
		Agreement ag = Agreement.findPedingOrCreate(user, Agreement.FIRST_RECHARGE);
		// The status is written straight to the table, so the next lookup has to read the row
		// rather than a held object.
		Model.of(Agreement.class).where("id = ?", ag.getId()).update_all("status = ?", Agreement.Agreed);
		// Once agreed, the test expects no new pending agreement for the same name.
		assertNull(Agreement.findPedingOrCreate(user, Agreement.FIRST_RECHARGE));
	}

	@Test
	public void pendingMarksAndTradeAccountPending() {
		User user = TestDatabase.newUser();
		long user_id = user.getId();
		TradeAccount ta = TradeAccount.create(user, "123456");
		assertNull(ta.findPendingAgreement());

		String key = "/agreement/" + Agreement.LOST_5000 + "/user/" + user_id + "/" + Agreement.Pending;
		assertNull(Agreement.findPendingAgreement(user_id, Agreement.LOST_5000));
		// A miss is remembered as F under /agreement/<name>/user/<id>/<status>.
		assertEquals("F", ModelCache.read_cache(key));
		Agreement ag = Agreement.findPedingOrCreate(user, Agreement.LOST_5000);
		assertEquals(ag.getId(), Agreement.findPendingAgreement(user_id, Agreement.LOST_5000).getId());
		// Flushing the now-pending agreement turns the mark into T.
		ag.flushCache();
		assertEquals("T", ModelCache.read_cache(key));

		Agreement first = Agreement.findPedingOrCreate(user, Agreement.FIRST_RECHARGE);
		first.setStatus(Agreement.Agreed);
		first.flushCache();
		// Only the object was marked agreed while the row stays pending, and the test expects the
		// lookup to still find it.
		assertEquals(first.getId(), Agreement.findPendingAgreement(user_id, Agreement.FIRST_RECHARGE).getId());
		// Now the row itself is agreed, leaving LOST_5000 as the only pending agreement for the
		// recompute below.
		Model.of(Agreement.class).where("id = ?", first.getId()).update_all("status = ?", Agreement.Agreed);

		ta.cleanPendingAgreement();
		assertEquals(Agreement.LOST_5000, ta.getPendingAgreement());
		assertEquals(ag.getId(), ta.findPendingAgreement().getId());

		// Both the row and the cache are updated before LOST_5000 is expected to read as not
		// pending.
		Model.of(Agreement.class).where("id = ?", ag.getId()).update_all("status = ?", Agreement.Agreed);
		ag.setStatus(Agreement.Agreed);
		ag.flushCache();
		assertNull(Agreement.findPendingAgreement(user_id, Agreement.LOST_5000));
		ta.cleanPendingAgreement();
		// With nothing pending, the trade account's field and its lookup both give null.
		assertNull(ta.getPendingAgreement());
		assertNull(ta.findPendingAgreement());
	}
}
