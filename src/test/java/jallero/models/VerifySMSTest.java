/*
 * Checks SMS verification codes. Sending stores a six-digit code for a purpose and a phone, and
 * that code passes verify once. A resend inside the waiting period gives a wait time instead of a
 * new code. Sending stops once the stored retry count is 3.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;

import jallero.TestDatabase;
import jallero.actor.message.SmsMessage;

public class VerifySMSTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void sentCodeVerifiesOnce() {
		String phone = TestDatabase.newPhone();
		SmsMessage msg = VerifySMS.sendVerifySMSCode("register", phone, phone);
		assertEquals(phone, msg.getPhone());
		assertTrue(msg.getCode().matches("\\d{6}"));

		VerifySMS sms = VerifySMS.findByPhoneNumber("register", phone, phone);
		assertEquals(msg.getCode(), sms.getCode());
		Timestamp expire = (Timestamp) Model.of(VerifySMS.class).where("id = ?", sms.getId()).queryForObject("expire");
		// Integer division by 60000 turns the milliseconds into whole minutes, and the code must
		// stay valid for 11 to 12 of them after sending.
		long valid_minutes = (expire.getTime() - sms.getSent().getTime()) / 60000;
		assertTrue(valid_minutes >= 11 && valid_minutes <= 12, "valid for " + valid_minutes);

		assertTrue(VerifySMS.verify("register", phone, sms.getCode()));
		// A code that has already been used fails the second time.
		assertFalse(VerifySMS.verify("register", phone, sms.getCode()));
	}

	@Test
	public void resendWaitsAndStopsAtTheRetryCap() {
		String phone = TestDatabase.newPhone();
		String code = VerifySMS.sendVerifySMSCode("login", phone, phone).getCode();

		SmsMessage wait = VerifySMS.sendVerifySMSCode("login", phone, phone);
		// Inside the wait no code is sent, the wait is between 1 and 60 seconds, and the stored
		// code stays the same.
		assertNull(wait.getCode());
		assertTrue(wait.getSecondsToWait() > 0 && wait.getSecondsToWait() <= 60);
		assertEquals(code, VerifySMS.findByPhoneNumber("login", phone, phone).getCode());

		Model<VerifySMS> row = Model.of(VerifySMS.class).where("tonum = ?", phone);
		// Moving sent two minutes back ends the wait, so the next send stores a new code and
		// counts one retry.
		row.update_all("sent = ?", TradeDate.timeAfterNowBySeconds(-120));
		SmsMessage again = VerifySMS.sendVerifySMSCode("login", phone, phone);
		VerifySMS sms = VerifySMS.findByPhoneNumber("login", phone, phone);
		assertEquals(again.getCode(), sms.getCode());
		assertEquals(1, sms.getRetry());

		// The wrong guess is chosen so that it can never equal the real code. It fails without
		// using up the real code, which still passes at the end.
		assertFalse(VerifySMS.verify("login", phone, again.getCode().equals("100000") ? "100001" : "100000"));

		row.update_all("retry = ?", 3);
		// With retry set to 3, sending returns null instead of a message, yet the code sent before
		// still verifies.
		assertNull(VerifySMS.sendVerifySMSCode("login", phone, phone));
		assertTrue(VerifySMS.verify("login", phone, again.getCode()));
	}
}
