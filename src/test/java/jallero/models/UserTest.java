/*
 * Covers user registration and password checks, the info map shown for a user, login tokens, and
 * the order in which sources supply a user's name and certificate id.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;

import jallero.TestDatabase;

public class UserTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void registerAndLogIn() {
		String phone = TestDatabase.newPhone();
		User.create(phone, "pass1234");
		User user = User.findByPhoneNumber(phone);
		// The phone number is also the username.
		assertEquals(phone, user.getUsername());
		assertTrue(user.isValidPassword("pass1234"));
		assertFalse(user.isValidPassword("pass12345"));

		// The new password is stored: a fresh lookup accepts only the new password.
		user.resetNewPassword("newpass");
		User again = User.findByPhoneNumber(phone);
		assertTrue(again.isValidPassword("newpass"));
		assertFalse(again.isValidPassword("pass1234"));
	}

	@Test
	public void userInfoMasksThePhone() {
		String phone = TestDatabase.newPhone();
		User user = User.create(phone, "pass1234");
		HashMap<String, Object> info = user.getUserInfo();
		// The mask keeps the first three characters and everything from the ninth on, so an
		// 11-digit number shows its first three and last three digits around five asterisks.
		assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), info.get("phonenum"));
		// A new user with no trade password set reports false here.
		assertEquals(false, info.get("trade_password"));
		assertEquals(user.getId(), info.get("id"));
	}

	@Test
	public void authTokensAreNewEachTime() {
		User user = TestDatabase.newUser();
		OptAuthToken one = user.createAuthToken();
		OptAuthToken two = user.createAuthToken();
		// Each call stores a new token row, and the earlier one stays, so there are two.
		assertNotEquals(one.getToken(), two.getToken());
		assertEquals(2L, Model.of(OptAuthToken.class).where("user_id = ?", user.getId()).queryForObject("count(*)"));
	}

	@Test
	public void certInfoFallsBackToPnrAccountThenPhone() throws Exception {
		User paid = TestDatabase.newUser();
		TestDatabase.execute("INSERT INTO payment_accounts (user_id, cert_id, real_name) VALUES (?, ?, ?)",
				paid.getId(), "110101199001011234", "张三");
		// A payment account row that is not deleted supplies the real name and the certificate id.
		assertEquals("张三", paid.getUserCertInfo().getName());
		assertEquals("110101199001011234", paid.getUserCertInfo().getCertId());

		User pnr = TestDatabase.newUser();
		TestDatabase.execute("INSERT INTO payment_accounts (user_id, cert_id, real_name, deleted) VALUES (?, ?, ?, ?)",
				pnr.getId(), "110101199001010000", "李四", true);
		TestDatabase.execute("INSERT INTO chinapnr_pnraccount (user_id, cert_id, user_name) VALUES (?, ?, ?)",
				pnr.getId(), "110101199202021111", "王五");
		// The deleted payment account is skipped, so the chinapnr_pnraccount row is used next.
		assertEquals("王五", pnr.getUserCertInfo().getName());
		assertEquals("110101199202021111", pnr.getUserCertInfo().getCertId());

		User none = TestDatabase.newUser();
		// With neither source, the phone number is returned both as the name and as the
		// certificate id.
		assertEquals(none.getPhoneNumber(), none.getUserCertInfo().getName());
		assertEquals(none.getPhoneNumber(), none.getUserCertInfo().getCertId());
	}
}
