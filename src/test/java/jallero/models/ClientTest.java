/*
 * Creates an iOS and an Android push client for one fresh user, then checks lookup by client id,
 * the listing by user id, and the cached lookup by row id.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;

import jallero.TestDatabase;

public class ClientTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void pushClientsOfAUser() {
		long user_id = TestDatabase.newUser().getId();
		// Client ids built from the user id stay distinct across tests sharing the database.
		String client_id = "client-" + user_id;
		Client.create(Client.IOS, client_id, "device-a", user_id, "token-a");
		Client.create(Client.ANDROID, client_id + "-2", "device-b", user_id, "token-b");

		Client found = Client.findByClientId(client_id);
		assertEquals(user_id, found.getUserId());
		assertEquals(Client.IOS, found.getOs());
		assertEquals("device-a", found.getDeviceToken());
		assertEquals(2, Client.findAllByUserId(user_id).size());
		// The row id is read straight from the table as a Long and narrowed to int for
		// findCachedById.
		long id = (Long) Model.of(Client.class).where("client_id = ?", client_id).queryForObject("id");
		assertEquals(client_id, Client.findCachedById((int) id).getClientId());
	}
}
