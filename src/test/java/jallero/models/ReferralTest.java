/*
 * Checks referral codes and referrals against the test database. A code is made once per user and
 * channel, numbered 100000 plus its row id and findable by that number, and the channel sms gives
 * null. A saved Referral leads to both its owner and its referred user and is listed under the
 * owner. Fresh users keep each test's rows apart.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jallero.TestDatabase;

public class ReferralTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void referralCodeIsMadeOncePerChannel() {
		int user_id = TestDatabase.newUser().getId().intValue();
		ReferralCode code = ReferralCode.findOrCreateByUserIdAndChannel(user_id, ReferralCode.Share);
		// For example, row id 17 gives the code 100017.
		assertEquals(String.valueOf(100000L + code.getId()), code.getCode());
		// A second call for the same user and channel returns the same row rather than a new code.
		assertEquals(code.getId(), ReferralCode.findOrCreateByUserIdAndChannel(user_id, ReferralCode.Share).getId());
		ReferralCode found = ReferralCode.findByCode(code.getCode());
		assertEquals(code.getId(), found.getId());
		assertEquals(user_id, found.getUserId());
		assertNull(ReferralCode.findOrCreateByUserIdAndChannel(user_id, "sms"));
	}

	@Test
	public void referralJoinsBothUsers() {
		User owner = TestDatabase.newUser();
		User referred = TestDatabase.newUser();
		ReferralCode code = ReferralCode.findOrCreateByUserIdAndChannel(owner.getId().intValue(),
				ReferralCode.WechatFriends);
		// Every field is set by hand from the code and both users before the row is saved.
		Referral r = new Referral();
		r.setCode(code.getCode());
		r.setChannel(code.getChannel());
		r.setReferralCodeId((int) code.getId());
		r.setReferrerId(owner.getId().intValue());
		r.setReferredId(referred.getId().intValue());
		r.setReferredAt(TradeDate.timeNow());
		r.save();

		Referral found = Referral.findByReferredId(referred.getId().intValue());
		assertEquals(r.getId(), found.getId());
		assertEquals(owner.getId(), found.getReferOwnerUser().getId());
		assertEquals(referred.getId(), found.getReferredUser().getId());
		// The owner is new, so this is their only referral and the list holds exactly one.
		List<Referral> all = Referral.listAllReferralByUserId(owner.getId());
		assertEquals(1, all.size());
		assertEquals(code.getCode(), all.get(0).getCode());
	}
}
