package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
		assertEquals(phone, user.getUsername());
		assertTrue(user.isValidPassword("pass1234"));
		assertFalse(user.isValidPassword("pass12345"));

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
		assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), info.get("phonenum"));
		assertEquals(false, info.get("trade_password"));
		assertEquals(user.getId(), info.get("id"));
	}
}
