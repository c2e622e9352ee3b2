/*
 * Active-record model of the chinapnr_pnraccount table that exposes the certificate id and user
 * name and finds a user's row through ModelCache.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import java.io.Serializable;

import tools.SU;

@Table(name = "chinapnr_pnraccount")
public class PnrAccount extends Base implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	private long id;

	@Column(name = "user_id")
	private long user_id;

	@Column(name = "cert_id")
	private String cert_id;

	@Column(name = "user_name")
	private String user_name;

	public String getCertId() {
		return cert_id;
	}

	public String getUserName() {
		return user_name;
	}

	public static PnrAccount findCachedByUserId(long user_id) {
		// The key /pnr_account/user/<user_id> is filled by the lambda's query when the cache has
		// no entry; if several rows share the user id, the first one is taken.
		return ModelCache.fetch(SU.cat("/pnr_account/user/", user_id),
				key -> Model.of(PnrAccount.class).where("user_id = ?", user_id).first());
	}
}
