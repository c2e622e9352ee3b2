/*
 * Runs one pass over the models against whatever database they are configured for: finds or
 * registers the user by phone, opens the trade account, creates the main account and moves 100.00
 * into it from the bank account as a recharge. It then reads that user's cached transfer, finds or
 * creates the LOST_5000 agreement, and prints the balance, both transfer descriptions and the
 * agreement's html path.
 */
package jallero;

import java.math.BigDecimal;

import jallero.models.AccountTransfer;
import jallero.models.Agreement;
import jallero.models.TradeAccount;
import jallero.models.User;
import jallero.models.UserAccount;

import tools.SU;
import tools.Secure;

/**
 * A short run of the models: registers a user, opens the user's accounts, recharges 100.00 and
 * creates the lost_5000_v1 agreement.
 */
public class Example {
	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "example-password";
	private static final String TRADE_PASSWORD = "123456";

	public static void main(String[] args) {
		User user = User.findByPhoneNumber(PHONE);
		// Reusing an existing user lets main run again on the same database without registering
		// the phone a second time.
		if (user == null) {
			user = User.create(PHONE, PASSWORD);
		}
		TradeAccount.create(user, TRADE_PASSWORD);
		UserAccount main = UserAccount.createUserMainAccount(user);
		UserAccount bank = UserAccount.getUserBankChinaPnrAccount(user);
		// uuidHex gives each transfer a fresh id of 32 hex characters, a UUID without its dashes.
		UserAccount.transfer(bank, main, new BigDecimal("100.00"), Secure.uuidHex(), user, "recharge");
		// The transfer is fetched back through the cache by user id rather than returned by the
		// transfer call.
		AccountTransfer transfer = AccountTransfer.findCachedByUserId(user.getId());
		Agreement agreement = Agreement.findPedingOrCreate(user, Agreement.LOST_5000);

		System.out.println(SU.cat("main account balance: ", main.getBalance()));
		System.out.println(SU.cat("transfer: ", transfer.getDescription(), " (", transfer.getTransferDescription(), ")"));
		System.out.println(SU.cat("agreement html: ", agreement.getHtml()));
	}
}
