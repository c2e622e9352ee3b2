/*
 * Maps rows of referral_referral, each linking a referrer user id, a referred user id, the
 * referral code row and channel used, and the time of the referral. Rows are read through the
 * activerecord Model query builder, and the two user ids are turned into User objects through
 * User.findCachedById. Each of the three id columns and referred_at has both a snake_case and a
 * camelCase setter that write the same field.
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

@Table(name = "referral_referral")
public class Referral extends Base implements Serializable {
	private static final long serialVersionUID = 2164862116804410692L;
	private static final Logger LOG = LoggerFactory.getLogger(Referral.class.getName());

	@Column(name = "id")
    private long id;

	@Column(name = "code")
	private String code;
	
	@Column(name = "channel")
	private String channel;
	
	@Column(name = "referred_at")
	private Timestamp referred_at;
	
	@Column(name = "referral_code_id")
	private int referral_code_id;
	
	@Column(name = "referred_id")
	private int referred_id;
	
	@Column(name = "referrer_id")
	private int referrer_id;


	public void setId(long id) {
		this.id = id;
	}

	public void setReferred_at(Timestamp referred_at) {
		this.referred_at = referred_at;
	}

	public void setReferral_code_id(int referral_code_id) {
		this.referral_code_id = referral_code_id;
	}

	public void setReferred_id(int referred_id) {
		this.referred_id = referred_id;
	}

	public void setReferrer_id(int referrer_id) {
		this.referrer_id = referrer_id;
	}

    public long getId() {
		return id;
	}

	public String getChannel() {
		return channel;
	}
	
	
	public String getCode() {
		return code;
	}

	public int getReferrerId() {
		return referrer_id;
	}

	public int getReferredId() {
		return referred_id;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setReferralCodeId(int referral_code_id) {
		this.referral_code_id = referral_code_id;
	}

	public void setReferredAt(Timestamp referred_at) {
		this.referred_at = referred_at;
	}

	public void setReferrerId(int referrer_id) {
		this.referrer_id = referrer_id;
	}

	public void setReferredId(int referred_id) {
		this.referred_id = referred_id;
	}

	/**
	 * Looks up referred_id in the User cache on every call; this instance keeps no reference to
	 * the User.
	 */
	public User getReferredUser() {
		return User.findCachedById(this.referred_id);
	}
	
	public User getReferOwnerUser() {
		return User.findCachedById(this.referrer_id);
	}
	
	/**
	 * Takes the first matching row, so if several referrals name the same referred user only one
	 * of them is returned.
	 */
	public static Referral findByReferredId(int referred_id) {
		return Model.of(Referral.class).where("referred_id =? ", referred_id).first();
	}
	
	/**
	 * Returns every referral made by the given user; the long argument is bound against the int
	 * referrer_id column.
	 */
	public static List<Referral> listAllReferralByUserId(long user_id){
		return Model.of(Referral.class).where("referrer_id = ?", user_id).list(); 
	}
	
	
	/**
	 * Manual check that prints each referral made by user 5 using the default toString.
	 */
	public static void main(String[] args) {
		List<Referral> all = listAllReferralByUserId(5L);
		for(Referral r : all) {
			System.out.println("r:"+r);
		}
	}
	
	
	
	
}
