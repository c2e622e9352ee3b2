/*
 * Represents one row of accounts_transfer, which moves an amount from a source account to a
 * destination account and carries a description keyword. Getters and setters map the columns. The
 * keyword controls two things: the display label and the sign the amount has from the user's side.
 * The transferring user is loaded on first request and kept in an unmapped field.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "accounts_transfer")
public class AccountTransfer extends Base implements Serializable {

	private static final Logger LOG = LoggerFactory.getLogger(AccountTransfer.class.getName());

	private static final long serialVersionUID = 1L;

	@Column(name="id")
	private long				id;

	@Column(name="reference")
	private String				reference;

	@Column(name="amount")
	private BigDecimal			amount;

	@Column(name="merchant_reference")
	private String				merchant_reference;

	@Column(name="description")
	private String				description;
	
	@Column(name="username")
	private String				username;

	@Column(name="date_created")
	private Timestamp			date_created;

	@Column(name="destination_id")
	private long				destination_id;

	@Column(name="source_id")
	private long				source_id;

	/**
	 * Boxed so it stays null until setUserId is called. getTransferUser reads it.
	 */
	@Column(name="user_id")
	private Long user_id = null;

	public long getId() {
		return id;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public Timestamp getDateCreated() {
		return date_created;
	}

	public String getDescription() {
		return description;
	}

	public String getMerchantReference() {
		return merchant_reference;
	}
	
	public String getUsername() {
		return username;
	}

	public long getDestinationId() {
		return destination_id;
	}
	
	public long getSourceId() {
		return source_id;
	}

	public String getUuid() {
		return reference;
	}
	
	/**
	 * Maps each known keyword to a fixed display label, and any other keyword gives the empty
	 * string. A null description makes the string switch throw NullPointerException.
	 */
	public String getTransferDescription(){
		String desc="";
		switch(description){
		case "buy":desc="购买产品";
		break;
		case "recharge":desc="充值";
		break;
		case "fee":desc="手续费";
		break;
		case "gain":desc="产品收益返还";
		break;
		case "followed":desc="领投收益";
		break;
		case "follower":desc="跟投";
		break;
		case "withdraw":desc="取现";
		break;
		case "withdraw success":desc="取现成功";
		break;
		case "withdraw user fee":desc="取现用户费用";
		break;
		}
		return desc;
	}

	public void setDateCreated(Timestamp date_created) {
		this.date_created = date_created;
	}

	public void setDestinationId(long destination_id) {
		this.destination_id = destination_id;
	}

	public void setSourceId(long source_id) {
		this.source_id = source_id;
	}
	
	public void setUserId(long user_id){
		this.user_id=user_id;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	
	public void setReference(String reference) {
		this.reference = reference;
	}


	public void setMerchantReference(String merchant_reference) {
		this.merchant_reference = merchant_reference;
	}
	
	/**
	 * Has no column mapping, so it is never written with the row and lives only on this instance.
	 */
	private User __user = null;
	
	/**
	 * Loads the user on the first call and returns the same object afterwards. If the lookup gives
	 * null, the next call queries again.
	 */
	public User getTransferUser() {
		if(__user == null) {
			__user = User.findCachedById(user_id);
		}
		return __user;
	}

	/**
	 * Returns just the first row whose user_id matches, in the order the query yields.
	 */
	public static AccountTransfer findCachedByUserId(long user_id) {
		return Model.of(AccountTransfer.class).where("user_id = ?", user_id).first();
	}
	
	/**
	 * Signs the amount from the user's side. Outgoing kinds (buy, fee, follower and the three
	 * withdraw keywords) are negated, while gain, recharge, followed and unknown keywords keep the
	 * stored sign. For example, a buy stored as 100.00 returns -100.00.
	 */
	public BigDecimal getTransationAmount() {
		BigDecimal _amount = getAmount();
		
		switch (description) {

			case "buy": // 买单
				_amount = _amount.negate();
				break;

			case "fee" : // 手续费
				_amount = _amount.negate();
				break;
	
			case "gain":
				break;
	
			case "recharge":
				break;
	
			case "followed":
				break;
	
			case "follower":
				_amount = _amount.negate();;
				break;
	
			case "withdraw" // 提现请求
					        :
				_amount = _amount.negate();
				break;
	
			case "withdraw success":
				_amount = _amount.negate();
				break;
			case "withdraw user fee":
				_amount = _amount.negate();
				break;
			default:
				break;

		}
		return _amount;

	}

    /**
     * Builds a query for rows with a positive user_id ordered by id, calls paginate(4, 20) on it
     * and discards the result.
     */
    public static void main( String[] args ){
    	
    	Model.of(AccountTransfer.class).where("user_id > 0").order("id").paginate(4, 20);
    	
        
        
    }
    
}
