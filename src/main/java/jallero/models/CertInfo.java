/*
 * Reads a user's real name and certificate id from payment_accounts. Agreement.createParams uses
 * them in place of the phone number when a row exists.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import java.io.Serializable;

@Table(name = "payment_accounts")
public class CertInfo extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	private long id;

	@Column(name="user_id")
	private long user_id;

	@Column(name="cert_id")
	private String cert_id;
	@Column(name="real_name")
	private String real_name;

	public CertInfo(){}
	
	public CertInfo(String name, String cert_id) {
		this.real_name = name;
		this.cert_id = cert_id;
	}
	public String getCertId() {
		return cert_id;
	}
	public String getName() {
		return real_name;
	}

	/**
	 * Ignores rows flagged deleted and returns the first remaining match for the user.
	 */
	public static CertInfo findByUserId(long id) {
		return Model.of(CertInfo.class).where("user_id = ? and deleted = false", id).first();
	}
}
