/*
 * Maps a user's trading account row in trade_useraccount: trade password hash, trade and win
 * totals, recharge and withdraw totals, agreement names, VIP flag and frozen amount. Reads go
 * through ModelCache under "/trade_account/<user_id>", and methods that write the row call
 * expireCache afterwards so cached copies are dropped. Password checks keep a derived hash under
 * its own cache key to skip the full check on repeat calls, and a profit snapshot is kept in a
 * Redis hash until reset.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.haiwanwan.common.objectpool.Log;

import jallero.redis.RedisServer;

import java.io.Serializable;
import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;
import tools.Secure;

@Table(name = "trade_useraccount")
public class TradeAccount extends Base implements Serializable {
	private static final Logger LOG = LoggerFactory.getLogger(TradeAccount.class);
	private static final long serialVersionUID = 12L;

	@Column(name = "id")
	private long id;

	@Column(name = "password")
	private String password;

	@Column(name = "trade_count")
	private int trade_count;

	@Column(name = "win_count")
	private int win_count;

	@Column(name = "spend")
	private BigDecimal spend;

	@Column(name = "win")
	private BigDecimal win;

	@Column(name = "user_id")
	private int user_id;

	@Column(name = "recharge")
	private BigDecimal recharge;

	@Column(name = "withdraw")
	private BigDecimal withdraw;

	@Column(name = "recharge_count")
	private int recharge_count;

	@Column(name = "withdraw_count")
	private int withdraw_count;

	@Column(name = "agreements")
	private String agreements;

	@Column(name = "daily_credit")
	private int daily_credit;

	@Column(name = "vip")
	private boolean vip;

	@Column(name = "froze_amount")
	private BigDecimal froze_amount;

	@Column(name = "payment_gateway_balance")
	private BigDecimal payment_gateway_balance;

	@Column(name = "free_withdraw_count")
	private int free_withdraw_count;

	@Column(name = "order_fee")
	private BigDecimal order_fee;

	@Column(name = "pending_agreement")
	private String pending_agreement = null;

	public long getId() {
		return this.id;
	}

	public BigDecimal getSpend() {
		return this.spend;
	}

	public BigDecimal getRecharge() {
		return this.recharge;
	}

	public int getRechargeCount() {
		return this.recharge_count;
	}

	public int getTradeCount() {
		return trade_count;
	}

	public BigDecimal getWithdraw() {
		return this.withdraw;
	}

	public BigDecimal getPaymentGatewayBalance() {
		return this.payment_gateway_balance;
	}

	public void setTradeCount(int trade_count) {
		this.trade_count = trade_count;
	}

	public void setSpend(BigDecimal spend) {
		this.spend = spend;
	}

	public void setWin(BigDecimal win) {
		this.win = win;
	}

	public int getFreeWithdrawCount() {
		return this.free_withdraw_count;
	}

	/**
	 * Drops the account entry and the cached pending Agreement, using the same keys as
	 * findCachedByUserId and findPendingAgreement, before the base class clears its own cache.
	 */
	@Override
	public void expireCache() {
		Model.expireCacheKey(SU.cat("/trade_account/", this.user_id));
		Model.expireCacheKey(SU.cat("/agreement/pending/user/", getUserId()));
		super.expireCache();
	}

	public static TradeAccount findCachedByUserId(long user_id) {
		return ModelCache.fetch(SU.cat("/trade_account/", user_id),
				key -> Model.of(TradeAccount.class).where("user_id = ?", user_id).first());
	}

	/**
	 * A null or empty password also expires the password check entry and this account's cache
	 * entries, so the next lookup loads fresh state.
	 */
	public boolean hasPassword() {
		boolean has_password = this.password != null && this.password.length() > 0;
		if (!has_password) {
			String hash_cache_key = SU.cat("/tdacc/", this.user_id, "/kcache");
			Model.expireCacheKey(hash_cache_key);
			this.expireCache();
		}
		return has_password;
	}

	/**
	 * Stores generatePassword of the SHA-256 hex of the raw password, the same form create uses;
	 * the cache is expired before reload so findCachedByUserId stops serving the old hash.
	 */
	public void resetPassword(String _new_password) {
		this.set("password", Secure.generatePassword(Secure.sha256Hexdigest(_new_password))).updateAll();
		this.expireCache();
		this.reload();
	}

	public boolean isValidPassword(String _password) {
		// The cached value is SHA-256 of "<entered>:<stored hash>", so it matches only while the
		// same password meets the same stored hash; once resetPassword changes the stored hash the
		// old entry stops matching.
		String hash_cache_key = SU.cat("/tdacc/", this.user_id, "/kcache");
		String hash_password = (String) ModelCache.read_cache(hash_cache_key);
		if (hash_password != null) {
			String cal_hash = Secure.sha256Hexdigest(SU.cat(_password, ":", this.password));
			if (hash_password.equals(cal_hash)) {
				return true;
			}
		}

		// Runs on a cache miss or mismatch; only a success rewrites the entry, so a wrong password
		// never replaces a good one.
		boolean password_is_valid = Secure.checkPassword(_password, this.password);
		if (password_is_valid) {
			// update cache
			String hash_value = Secure.sha256Hexdigest(SU.cat(_password, ":", this.password));
			ModelCache.write_cache(SU.cat("/tdacc/", this.user_id, "/kcache"), hash_value);
		}
		return password_is_valid;
	}

	public boolean isVip() {
		return this.vip;
	}

	public int getDailyCredit() {
		return this.daily_credit;
	}

	public int getWinCount() {
		return this.win_count;
	}

	public BigDecimal getWin() {
		return this.win;
	}

	public int getUserId() {
		return this.user_id;
	}

	public BigDecimal getTotalOrderFee() {
		return this.order_fee;
	}

	public String getPendingAgreement() {
		return this.pending_agreement;
	}

	/**
	 * A VIP with daily_credit 2000 gets 2000; every non-VIP gets 5000.0.
	 */
	public BigDecimal getLostWarnAmount() {
		if (this.isVip()) {
			return new BigDecimal(this.daily_credit);
		}
		return new BigDecimal("5000.0");
	}

	/**
	 * agreements holds a JSON array such as ["a","b"], so a quoted name cannot start at index 0
	 * and indexOf > 0 means present. A present name returns without writing; an empty column
	 * starts a one-element array; text that fails to parse or is not an array is written back
	 * unchanged.
	 */
	private void setAgreed(String name) {
		if (this.agreements != null && this.agreements.length() > 0) {
			if (this.agreements.indexOf(SU.cat("\"", name, "\"")) > 0) {
				return;
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode tree = mapper.readTree(this.agreements);
				if (tree.isArray()) {
					ArrayNode ans = (ArrayNode) tree;
					ans.add(name);
				}
				this.agreements = tree.toString();
			} catch (Exception e) {
				Log.error("parsing agreements message error. agreement:" + agreements, e);
			}
		} else {
			this.agreements = SU.cat("[\"", name, "\"]");
		}
		Model.of(TradeAccount.class).where("id = ?", this.getId()).update_all("agreements = ?", this.agreements);
		this.expireCache();
	}

	/**
	 * Checks the loaded copy first; on a miss it reloads from the database and, if the name is now
	 * there, expires caches so cached copies see it.
	 */
	public boolean isAgreed(String agree) {
		if (agreements != null) {
			if (agreements.indexOf(SU.cat("\"", agree, "\"")) > 0) {
				return true;
			}
		}
		this.reload();
		if (agreements != null) {
			if (agreements.indexOf(SU.cat("\"", agree, "\"")) > 0) {
				expireCache();
				return true;
			}
		}

		return false;
	}

	public BigDecimal getFrozenAmount() {
		if (this.froze_amount == null)
			return BigDecimal.ZERO;
		return this.froze_amount;
	}

	/**
	 * Win minus spend plus frozen amount: win 120, spend 100 and frozen 30 give 50.
	 */
	public BigDecimal getProfit() {
		return getWin().subtract(getSpend()).add(this.getFrozenAmount());
	}

	/**
	 * With no pending name it returns null without touching the cache; otherwise it caches the
	 * latest Pending agreement of that name for this user.
	 */
	public Agreement findPendingAgreement() {
		if (this.pending_agreement == null) {
			return null;
		}
		String key = SU.cat("/agreement/pending/user/", getUserId());
		return ModelCache.fetch(key, k -> {
			return Model.of(Agreement.class).where("user_id = ? and status = ? and name = ?", user_id,
					Agreement.Pending, this.pending_agreement).last();
		});

	}

	/**
	 * Points pending_agreement at the user's first remaining Pending agreement, or clears it when
	 * none remain.
	 */
	public void cleanPendingAgreement() {
		Agreement exist_pending = Model.of(Agreement.class).where("user_id = ? and status = ? ", getUserId(),
				Agreement.Pending).first();
		if (exist_pending != null) {
			this.set("pending_agreement", exist_pending.getName()).updateAll();
		} else {
			this.set("pending_agreement", null).updateAll();
		}
		this.expireCache();
	}

	/**
	 * The first call after a reset stores the current profit in Redis hash last_profile, field
	 * user:<id>, and returns it; later calls return that snapshot even if profit changes, until
	 * resetProfileMark deletes the field.
	 */
	public BigDecimal getLastProfileMark() {
		String value = RedisServer.hget("last_profile", "user:" + getUserId());
		if (value == null) {
			BigDecimal profile = this.getProfit();
			RedisServer.hset("last_profile", "user:" + getUserId(), profile.toPlainString());
			LOG.info("set user:" + getUserId() + " last profile with:" + profile);
			return profile;
		}
		return new BigDecimal(value);
	}

	public void resetProfileMark() {
		RedisServer.hdel("last_profile", "user:" + getUserId());
	}

	public static TradeAccount findByUser(User user) {
		return TradeAccount.findCachedByUserId(user.getId());
	}

	/**
	 * Returns an existing account if found; otherwise saves a new one with zeroed totals, storing
	 * a null password as "" so hasPassword reports false.
	 */
	public static TradeAccount create(User user, String trade_password) {
		TradeAccount ta = TradeAccount.findCachedByUserId(user.getId());
		if (ta == null) {
			ta = new TradeAccount();
			if (trade_password != null) {
				ta.password = Secure.generatePassword(Secure.sha256Hexdigest(trade_password));
			} else {
				ta.password = "";
			}
			ta.trade_count = 0;
			ta.win_count = 0;
			ta.spend = BigDecimal.ZERO;
			ta.win = BigDecimal.ZERO;
			ta.recharge = BigDecimal.ZERO;
			ta.withdraw = BigDecimal.ZERO;
			ta.withdraw_count = 0;
			ta.daily_credit = 0;
			ta.recharge_count = 0;
			ta.froze_amount = BigDecimal.ZERO;
			ta.vip = false;
			ta.agreements = "";
			ta.user_id = user.getId().intValue();
			ta.free_withdraw_count = 0;
			ta.save();
		}
		return ta;
	}

	/**
	 * Manual check: two reads return one snapshot, then after a reset and zeroing win in memory
	 * the next read stores the new profit.
	 */
	public static void main(String args[]) {
		TradeAccount ta = TradeAccount.findCachedByUserId(142);
		System.out.println(ta.getLastProfileMark());
		System.out.println(ta.getLastProfileMark());
		ta.resetProfileMark();
		ta.setWin(BigDecimal.ZERO);
		System.out.println(ta.getLastProfileMark());
		System.out.println(ta.getLastProfileMark());
	}
}
