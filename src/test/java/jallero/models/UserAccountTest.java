/*
 * Exercises the account ledger. User and system accounts are made once and found again on later
 * calls. transfer moves an amount between two accounts and updates both balances, in memory and in
 * the table. It records one transfer with a debit and a credit row, and the system-wide totals
 * follow it. Refused transfers throw a TransactionException carrying a code, and leave balances
 * and transfer records unchanged.
 */
package jallero.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.TransactionException;

import jallero.TestDatabase;

public class UserAccountTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	/**
	 * Reads the account again by id, so a check covers the stored balance and not only the object
	 * that transfer changed.
	 */
	private static BigDecimal storedBalance(UserAccount account) {
		return UserAccount.findById(account.getId()).getBalance();
	}

	@Test
	public void userAndSystemAccounts() {
		User user = TestDatabase.newUser();
		UserAccount main = UserAccount.createUserMainAccount(user);
		// A second create for the same user returns the same account, so creation finds an
		// existing main account first.
		assertEquals(main.getId(), UserAccount.createUserMainAccount(user).getId());
		assertEquals(main.getId(), user.getMainAccount().getId());
		assertEquals(UserAccountType.getUserMainAccountType().getId(), main.getAccountTypeId());

		UserAccount withdraw = user.getWithdrawAccount();
		assertEquals(withdraw.getId(), user.getWithdrawAccount().getId());
		assertEquals(UserAccountType.getUserWithdrawAccountType().getId(), withdraw.getAccountTypeId());

		UserAccount bank = UserAccount.getUserBankChinaPnrAccount(user);
		assertEquals(bank.getId(), UserAccount.getUserBankChinaPnrAccount(user).getId());
		// The query matches only when the bank account's credit_limit column is null.
		assertNotNull(Model.of(UserAccount.class).where("id = ? and credit_limit is null", bank.getId()).first());

		UserAccount promotion = UserAccount.getSystemPromotionAccount();
		assertEquals(promotion.getId(), UserAccount.getSystemPromotionAccount().getId());
		// Two lookups still leave exactly one account named Promotion.
		assertEquals(1L, Model.of(UserAccount.class).where("name = ?", "Promotion").queryForObject("count(*)"));

		assertNotNull(UserAccount.getProductAccount());
		assertNotNull(UserAccount.getQiQuanFeeAccount());
		assertNotNull(UserAccount.getQiQuanFollowAccount());
		assertNotNull(UserAccount.getChinaPnrFeeAccount());
	}

	@Test
	public void rechargeMovesTheAmount() {
		User user = TestDatabase.newUser();
		UserAccount bank = UserAccount.getUserBankChinaPnrAccount(user);
		UserAccount main = UserAccount.createUserMainAccount(user);
		// The database is shared with the other tests, so only the change in the total is
		// asserted.
		BigDecimal main_total = UserAccount.getMainAccountTotal();

		UserAccount.transfer(bank, main, new BigDecimal("100.00"), "order-1", user, "recharge");

		assertEquals(new BigDecimal("100.00"), main.getBalance());
		// Recharging draws the bank account negative by the same amount that the main account
		// gains.
		assertEquals(new BigDecimal("-100.00"), bank.getBalance());
		assertEquals(new BigDecimal("100.00"), storedBalance(main));
		assertEquals(new BigDecimal("-100.00"), storedBalance(bank));
		assertEquals(main_total.add(new BigDecimal("100.00")), UserAccount.getMainAccountTotal());

		AccountTransfer transfer = AccountTransfer.findCachedByUserId(user.getId());
		// The transfer's uuid must be 32 lowercase hex characters with no dashes.
		assertTrue(transfer.getUuid().matches("[0-9a-f]{32}"));
		assertEquals(user.getUsername(), transfer.getUsername());
		assertEquals(user.getId(), transfer.getTransferUser().getId());
		assertEquals("order-1", transfer.getMerchantReference());
		// The recharge key is shown as the Chinese word for recharge, and a recharge amount keeps
		// its positive sign.
		assertEquals("充值", transfer.getTransferDescription());
		assertEquals(new BigDecimal("100.00"), transfer.getTransationAmount());

		Model<AccountTransaction> rows = Model.of(AccountTransaction.class).where("transfer_id = ?", transfer.getId());
		// One transfer writes two rows, one per account: -100.00 on the bank and +100.00 on main,
		// so together they sum to zero.
		assertEquals(2L, rows.queryForObject("count(*)"));
		assertEquals(new BigDecimal("-100.00"), Model.of(AccountTransaction.class)
				.where("transfer_id = ? and account_id = ?", transfer.getId(), bank.getId()).queryForObject("sum(amount)"));
		assertEquals(new BigDecimal("100.00"), Model.of(AccountTransaction.class)
				.where("transfer_id = ? and account_id = ?", transfer.getId(), main.getId()).queryForObject("sum(amount)"));
		// The cast assumes that min(id) comes back from the driver as a Long.
		long row_id = (Long) rows.queryForObject("min(id)");
		assertNotNull(AccountTransaction.findCachedById((int) row_id));
	}

	@Test
	public void systemTotalsFollowTransfers() {
		User user = TestDatabase.newUser();
		UserAccount main = UserAccount.createUserMainAccount(user);
		UserAccount.transfer(UserAccount.getUserBankChinaPnrAccount(user), main, new BigDecimal("50.00"), "r", user,
				"recharge");
		// The totals are read after the recharge and before the four payments, so each expected
		// total is its baseline plus one payment.
		BigDecimal fees = UserAccount.getQiquanFeeAccountTotal();
		BigDecimal follow = UserAccount.getQiquanFollowAccountTotal();
		BigDecimal pnr_fees = UserAccount.getChinaPnrFeeAccountTotal();
		BigDecimal withdraw = UserAccount.getWithdrawAccountTotal();

		UserAccount.transfer(main, UserAccount.getQiQuanFeeAccount(), new BigDecimal("1.50"), "f", user, "fee");
		UserAccount.transfer(main, UserAccount.getQiQuanFollowAccount(), new BigDecimal("2.00"), "g", user, "follower");
		UserAccount.transfer(main, UserAccount.getChinaPnrFeeAccount(), new BigDecimal("3.00"), "p", user, "fee");
		UserAccount.transfer(main, user.getWithdrawAccount(), new BigDecimal("4.00"), "w", user, "withdraw");

		assertEquals(fees.add(new BigDecimal("1.50")), UserAccount.getQiquanFeeAccountTotal());
		assertEquals(follow.add(new BigDecimal("2.00")), UserAccount.getQiquanFollowAccountTotal());
		assertEquals(pnr_fees.add(new BigDecimal("3.00")), UserAccount.getChinaPnrFeeAccountTotal());
		assertEquals(withdraw.add(new BigDecimal("4.00")), UserAccount.getWithdrawAccountTotal());
		// Main received 50.00 and paid 1.50 + 2.00 + 3.00 + 4.00 = 10.50, which leaves 39.50.
		assertEquals(new BigDecimal("39.50"), storedBalance(main));

		AccountTransfer buy = new AccountTransfer();
		buy.setAmount(new BigDecimal("8.00"));
		buy.setDescription("buy");
		// An unsaved transfer described as buy reports its 8.00 as -8.00, and shows its
		// description as the Chinese for buying a product.
		assertEquals(new BigDecimal("-8.00"), buy.getTransationAmount());
		assertEquals("购买产品", buy.getTransferDescription());
	}

	@Test
	public void refusedTransfersChangeNothing() {
		User user = TestDatabase.newUser();
		UserAccount main = UserAccount.createUserMainAccount(user);
		UserAccount withdraw = user.getWithdrawAccount();

		// A zero amount is refused with code 50002, and a negative amount is refused as well.
		TransactionException zero = assertThrows(TransactionException.class,
				() -> UserAccount.transfer(main, withdraw, BigDecimal.ZERO, "z", user, "withdraw"));
		assertEquals(50002, zero.getCode());
		assertThrows(TransactionException.class,
				() -> UserAccount.transfer(main, withdraw, new BigDecimal("-1.00"), "n", user, "withdraw"));
		TransactionException poor = assertThrows(TransactionException.class,
				() -> UserAccount.transfer(main, withdraw, new BigDecimal("10.00"), "p", user, "withdraw"));
		// Paying 10.00 from an empty main account is refused with code 50005.
		assertEquals(50005, poor.getCode());
		// The credit limit is written straight to the row, and reload brings it into the main
		// object that is passed to transfer. The account may then go down to -5.00: 5.01 fails
		// with 50005, while 5.00 later succeeds.
		Model.of(UserAccount.class).where("id = ?", main.getId()).update_all("credit_limit = ?", new BigDecimal("5.00"));
		main.reload();
		assertEquals(50005, assertThrows(TransactionException.class,
				() -> UserAccount.transfer(main, withdraw, new BigDecimal("5.01"), "c", user, "withdraw")).getCode());

		// After the four refusals both balances are still zero, and no transfer was recorded for
		// this user.
		assertEquals(0, storedBalance(main).signum());
		assertEquals(0, storedBalance(withdraw).signum());
		assertNull(AccountTransfer.findCachedByUserId(user.getId()));
		UserAccount.transfer(main, withdraw, new BigDecimal("5.00"), "c", user, "withdraw");
		assertEquals(new BigDecimal("-5.00"), storedBalance(main));
	}
}
