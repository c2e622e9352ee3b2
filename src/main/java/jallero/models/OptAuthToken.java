/*
 * Active-record model of the optuser_authtoken table; createForUser fills a row with a random hex
 * token, the current time from TradeDate and the user's id, saves it and returns it.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import java.io.Serializable;
import java.sql.Timestamp;

import tools.Secure;

@Table(name = "optuser_authtoken")
public class OptAuthToken extends Base implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	private long id;

	@Column(name = "token")
	private String token;

	@Column(name = "created")
	private Timestamp created;

	@Column(name = "user_id")
	private long user_id;

	public String getToken() {
		return token;
	}

	public static OptAuthToken createForUser(User user) {
		OptAuthToken t = new OptAuthToken();
		// randomHex(40) draws 20 random bytes, which print as exactly 40 hex characters.
		t.token = Secure.randomHex(40);
		// TradeDate.timeNow follows the mocked clock in tests, so the created time can be fixed
		// there.
		t.created = TradeDate.timeNow();
		t.user_id = user.getId();
		t.save();
		return t;
	}
}
