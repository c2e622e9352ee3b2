package jallero.actor.message;

/**
 * An SMS to send: a verify code for a phone, or the seconds to wait before another may be sent.
 */
public class SmsMessage {
	private String phone;
	private String code;
	private int seconds_to_wait;

	public static SmsMessage create(int seconds_to_wait) {
		SmsMessage message = new SmsMessage();
		message.seconds_to_wait = seconds_to_wait;
		return message;
	}

	public static SmsMessage create(String phone, String code) {
		SmsMessage message = new SmsMessage();
		message.phone = phone;
		message.code = code;
		return message;
	}

	public String getPhone() {
		return phone;
	}

	public String getCode() {
		return code;
	}

	public int getSecondsToWait() {
		return seconds_to_wait;
	}
}
