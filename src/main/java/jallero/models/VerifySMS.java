/*
 * Stores SMS verification codes in sms_verifysms, then issues and checks them. sendVerifySMSCode
 * first marks stale active rows for the same source, sender and recipient as expired. It then
 * reuses the latest still-valid row or inserts a new one, applying a resend cap and a one-minute
 * gap. It returns an SmsMessage for the caller to deliver. verify compares a code against a live
 * active row and sets that row to VERIFIED, so later checks no longer find it.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import jallero.actor.message.SmsMessage;
import jallero.config.Config;

import java.io.Serializable;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.Secure;

@Table(name = "sms_verifysms")
public class VerifySMS extends Base implements Serializable {
    /**
     * When the send_test_sms_code setting is true, every issued code is "666666"; when it is false
     * or absent, codes are random.
     */
    private static final boolean SEND_TEST_SMS_CODE = Config.getBooleanValue("send_test_sms_code", false);

    /**
     * Values of the status column; every lookup in this class filters on ACTIVE.
     */
    public static final int ACTIVE = 0;
    public static final int VERIFIED = 1;
    public static final int EXPIRED = 2;

    private static final Logger LOG = LoggerFactory.getLogger(VerifySMS.class.getName());
    private static final long serialVersionUID = 1L;

    @Column(name = "id")
    private long id;

    @Column(name = "source")
    private String source;

    @Column(name = "code")
    private String code;

    @Column(name = "status")
    private int status;

    @Column(name = "fromnum")
    private String fromnum;

    @Column(name = "tonum")
    private String tonum;

    @Column(name = "sent")
    private Timestamp sent;

    @Column(name = "expire")
    private Timestamp expire;

    @Column(name = "retry")
    private int retry;

    @Column(name = "lastcode")
    private String lastcode;

    public Long getId() {
        return id;
    }

    public Timestamp getSent() {
        return sent;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSent(Timestamp sent) {
        this.sent = sent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTonum(String tonum) {
        this.tonum = tonum;
    }

    public void setFromnum(String fromnum) {
        this.fromnum = fromnum;
    }

    public void setExpire(Timestamp expire) {
        this.expire = expire;
    }

    public void setLastcode(String lastcode) {
        this.lastcode = lastcode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getRetry() {
        return retry;
    }

    public String getCode() {
        return code;
    }

    public String getTonum() {
        return tonum;
    }

    /**
     * Returns the last active row for this source, sender and recipient, without checking whether
     * it has expired.
     */
    public static VerifySMS findByPhoneNumber(String source, String from_number, String phone_number) {
        return Model.of(VerifySMS.class).where("source= ? and fromnum = ? and tonum = ? and status = ?",
                source, from_number, phone_number, ACTIVE).last();
    }

    /**
     * 发验证码短信
     */
    public static SmsMessage sendVerifySMSCode(String type, String from_number, String to_number) {
        final Timestamp now = TradeDate.timeNow();
        // Marks expired rows before the lookup below, so only unexpired rows are reused. After
        // expiry a fresh row is created, and its retry count starts again.
        Model.of(VerifySMS.class).where("source = ? and fromnum = ? and tonum = ? and status = ? and expire < ?",
                type, from_number, to_number, ACTIVE, now).update_all(
                "status = ?", EXPIRED);
        VerifySMS current = Model.of(VerifySMS.class).where("source = ? and fromnum = ? and tonum = ? and status = ? and expire > ?",
                type, from_number, to_number, ACTIVE, now)
                .last();
        // Expiry is 12 minutes ahead: 12 × 60 × 1000 = 720000 ms.
        final Timestamp expire_at = new Timestamp(System.currentTimeMillis() + 12 * 60 * 1000L);
        // A row with retry 3 or more gets no new code, and the method returns null, which callers
        // must handle. Each blocked attempt still adds 1 to retry and pushes expiry out another 12
        // minutes, so repeated attempts keep the block in place.
        if (current != null && current.getRetry() > 2) {
            LOG.warn("is attack? user 2 times lost sms. phone:"+to_number);
            Model.of(VerifySMS.class).where("id = ?", current.getId())
                    .update_all("retry = (retry + 1),expire = ?", expire_at);
            return null;
        }
        String sms_code = null;
        // The code is chosen before the one-minute check, so a rate-limited call discards it
        // unused.
        if (SEND_TEST_SMS_CODE) {
            sms_code = "666666";
        } else {
            sms_code = String.valueOf(Secure.randomInteger(100000, 999999));
        }

        if (current != null) {
            long sent_interval = System.currentTimeMillis() - current.getSent().getTime();
            // Example: the last send was 45 s ago, so the interval is 45000 ms, and the method
            // returns SmsMessage.create(15), a wait of 15 seconds. The row is left unchanged.
            if (sent_interval < 60000L) { // 一分钟内只能发一条
                return SmsMessage.create((int)(60000L - sent_interval)/1000);
            }
            // A resend stores a new code and fresh sent and expire times, and adds 1 to retry. The
            // retry field starts at 0 on a new row, so three resends bring it to 3, after which
            // the cap above blocks any further sends.
            current.set("retry", current.retry + 1).set("expire", expire_at).set("sent", now).set("code", sms_code).updateAll();
        } else {
            current = new VerifySMS();
            current.setSource(type);
            current.setFromnum(from_number);
            current.setTonum(to_number);
            current.setStatus(ACTIVE);
            current.setSent(new Timestamp(System.currentTimeMillis()));
            current.setExpire(expire_at); // 12分钟有效
            current.setCode(sms_code);
            current.save();
        }
        // Hands back the recipient and code for the caller to send.
        return SmsMessage.create(current.getTonum(), current.getCode());
    }

    /**
     * 验证短信验证码
     */
    public static boolean verify(String source, String phone_number, String code) {
        // phone_number is used as both fromnum and tonum, so only codes issued with matching
        // sender and recipient numbers can be verified here. Only rows whose expire time is still
        // in the future are considered.
        VerifySMS sms = Model.of(VerifySMS.class).where("source = ? and fromnum = ? and tonum = ? and status = ? and expire > ?",
                source, phone_number, phone_number, ACTIVE, new Timestamp(System.currentTimeMillis())).first();
        // A wrong code returns false and leaves the row active. A match sets VERIFIED, so the same
        // code cannot pass twice.
        if (sms != null && sms.getCode().equals(code)) {
            Model.of(VerifySMS.class).where("id = ?", sms.getId()).update_all("status = ?", VERIFIED);
            return true;
        } else {
            return false;
        }
    }

}
