/*
 * Maps referral_referralcode rows, each holding one user's referral code for one channel, and
 * hands out that code on request. Channels accepted by findOrCreateByUserIdAndChannel are the keys
 * of Channels, whose values are display labels, while REFERRAL_MSG holds the share title and body
 * text. A new code is created inside a store transaction: the row is saved first to get its id,
 * and the visible code is then rewritten from that id.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.StoreManager;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.Secure;

@Table(name = "referral_referralcode")
public class ReferralCode extends Base implements Serializable {
	private static final Logger LOG = LoggerFactory.getLogger(ReferralCode.class);
	private static final long serialVersionUID = -6030863127064955055L;

	public static final String WechatFriends = "wechat-friends";
	public static final String WecharMoments = "wechat-moments";
	public static final String Share = "share";

	/**
	 * Only keys present here are accepted as channels; the three string constants above are these
	 * same keys.
	 */
	public static final HashMap<String, String> Channels = new HashMap<>();
	public static final HashMap<String, String> REFERRAL_MSG = new HashMap<>();

	static {
		Channels.put("wechat-friends", "微信好友");
		Channels.put("wechat-moments", "微信朋友圈");
		Channels.put("share", "分享");

		REFERRAL_MSG.put("title", "1天最高赚5倍，小期旺喊你赚钱啦！");
        REFERRAL_MSG.put("body", "10元起买，随时提现，赚了钱记得谢我哦~");
	}

	@Column(name = "id")
	private long id;

	@Column(name = "code")
	private String code;

	@Column(name = "channel")
	private String channel;

	@Column(name = "expired_at")
	private Timestamp expired_at;

	@Column(name = "created_at")
	private Timestamp created_at;

	@Column(name = "user_id")
	private int user_id;

	public String getChannel() {
		return channel;
	}

	public long getId() {
		return id;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCreatedAt(Timestamp created_at) {
		this.created_at = created_at;
	}

	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	public int getUserId() {
		return user_id;
	}

	/**
	 * Uses last(), so when several rows share a code the last one in the query result is returned.
	 */
	public static ReferralCode findByCode(String code) {
		return Model.of(ReferralCode.class).where("code = ?", code).last();
	}

	public static ReferralCode findOrCreateByUserIdAndChannel(int user_id, String channel) {
		// An unknown channel returns null before any query runs.
		if (!Channels.containsKey(channel)) {
			return null;
		}

		ReferralCode find_ref_code = Model.of(ReferralCode.class).where("user_id = ? and channel = ?", user_id, channel)
				.last();
		if (find_ref_code == null) {
			ReferralCode ref_code = new ReferralCode();
			try {
				StoreManager.withTranscation(context -> {
					ref_code.setChannel(channel);
					ref_code.setCreatedAt(new Timestamp(System.currentTimeMillis()));
					ref_code.setUserId(user_id);
					// A random placeholder fills code for the insert, because the final value
					// depends on the id that save() assigns.
					ref_code.setCode(Secure.randomHex(8));
					ref_code.save();

					// the final code is derived from the generated id
					String code = String.valueOf(100000L + ref_code.getId());
					LOG.info("update log" + ref_code.getId());
					// An id of 42 gives the code "100042"; the row is rewritten by query and the
					// instance through setCode, so both hold the same code before commit.
					Model.of(ReferralCode.class).where("id = ?", ref_code.getId()).update_all("code = ?", code);
					ref_code.setCode(code);
					context.commitTransaction();
				});
				// Reached only when the transaction body ran without throwing.
				find_ref_code = ref_code;
			} catch (Throwable e) {
				// On any failure the error is logged and the method returns null, because
				// find_ref_code is still null.
				LOG.error("Find or create user channel code error.", e);
			}
		}

		return find_ref_code;
	}

}
