/*
 * Records a push-notification device for a user: its OS code, client id, device token, activity
 * flag and access times. create fills and saves a new active row in one call. Lookups find a
 * device by row id or client id, or list all of a user's devices.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "push_client")
public class Client extends Base implements Serializable {

	/**
	 * Codes stored in the os column.
	 */
	public static final int IOS = 1;
	public static final int ANDROID = 2;
	public static final int OTHER = 3;

	private static final long serialVersionUID = 2164862116804410692L;

	private static final Logger LOG = LoggerFactory.getLogger(Client.class.getName());
	@Column(name = "id")
	private long      id;
	@Column(name = "os")
	private int       os ;
	@Column(name = "created")
	private Timestamp created;
	@Column(name = "access")
	private Timestamp access;
	@Column(name = "client_id")
	private String    client_id;
	@Column(name = "device_token")
	private String 	  device_token;
	@Column(name = "active")
	private boolean   active;
	/**
	 * Stored as int, so create narrows the long user id it receives. Ids above Integer.MAX_VALUE
	 * would wrap to a different value.
	 */
	@Column(name = "user_id")
	private int       user_id;
	@Column(name = "user_token_id")
	private String       user_token_id;

	public int getOs() {
		return os;
	}

	public String getDeviceToken() {
		return device_token;
	}

	public int getUserId() {
		return user_id;
	}

	public String getClientId() {
		return client_id;
	}

	public static Client findCachedById(int id) {
		return Model.of(Client.class).findCachedById(id);
	}
	
	public static Client findByClientId(String client_id) {
		return Model.of(Client.class).where("client_id = ?",client_id).first();
	}

	public void setAccess(Timestamp access) {
		this.access = access;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Uses one timestamp for both created and access, and marks the client active before saving.
	 */
	public static Client create(int os,String client_id,String device_token,long user_id,String user_token) {
		Client c = new Client();
		Timestamp now = TradeDate.timeNow();
		c.access = now;
		c.created = now;
		c.os = os;
		c.client_id = client_id;
		c.device_token = device_token;
		c.user_id = (int) user_id;
		c.active = true;
		c.user_token_id = user_token;
		c.save();
		return c;
	}

	public static List<Client> findAllByUserId(long user_id) {
		return Model.of(Client.class).where("user_id = ?",user_id).list();
	}

	/**
	 * Prints the first client row the model returns.
	 */
	public static void main(String[] args) {
		Client client = Model.of(Client.class).first();
		System.out.println("client:" + client);
	}
}
