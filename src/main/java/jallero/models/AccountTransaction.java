/*
 * Maps one row of accounts_transaction: an amount and creation time booked to one account, linked
 * to the transfer it came from. Setters fill the columns, and the persistence methods inherited
 * from Base write the row.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

@Table(name = "accounts_transaction")
public class AccountTransaction extends Base implements Serializable {

	private static final long serialVersionUID = 2164862116804410692L;

	@Column(name="id")
	private long			id;

	@Column(name="amount")
	private BigDecimal		amount;

	@Column(name="date_created")
	private Timestamp		date_created;

	@Column(name="account_id")
	private long			account_id;

	@Column(name="transfer_id")
	private long			transfer_id;

	public void setAccountId(long account_id) {
		this.account_id = account_id;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setDateCreated(Timestamp now) {
		date_created = now;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTransferId(long transfer_id) {
		this.transfer_id = transfer_id;
	}
	
	/**
	 * Hands the id to the generic model's cached lookup for this table instead of running its own
	 * query.
	 */
	public static AccountTransaction findCachedById(int id) {
		return Model.of(AccountTransaction.class).findCachedById(id);
	}

}
