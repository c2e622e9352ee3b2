/*
 * Maps rows of accounts_account, the ledger accounts that hold balances for users and for named
 * system accounts such as fees, follow and promotion. Static finders select open accounts by id,
 * by owner and type, or by name. Several get-or-create helpers insert a zero-balance open account
 * when none matches. Totals either sum the balances of open accounts of a type or sum the transfer
 * amounts into a fee account. transfer checks the amount and available funds, writes a transfer
 * record and two transaction legs, then adjusts both balances with conditional SQL updates and
 * mirrors the changes on the passed objects.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.TransactionException;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;

import jallero.http.api.Errors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;
import tools.Secure;

@Table(name = "accounts_account")
public class UserAccount extends Base implements  Serializable {
	/**
	 * Logs under a fixed category name instead of the class name, so transfer entries can be
	 * routed apart from other logging.
	 */
	private static final Logger LOG = LoggerFactory.getLogger("transaction.TRANSFER");
	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	private long id;

	// Account name.
	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	@Column(name = "code")
	private String code;

	@Column(name = "status")
	private String status;

	/**
	 * Zero by default, so a source must hold the full amount. With balance 50 and limit 20,
	 * transfers up to 70 pass. When the limit is null, transfer skips the funds check.
	 */
	@Column(name = "credit_limit")
	private BigDecimal credit_limit = BigDecimal.ZERO;

	/**
	 * May be null in memory; getBalance reads null as zero.
	 */
	@Column(name = "balance")
	private BigDecimal balance;

	@Column(name = "start_date")
	private Timestamp start_date;

	@Column(name = "end_date")
	private Timestamp end_date;

	@Column(name = "can_be_used_for_non_products")
	private boolean can_be_used_for_non_products;

	@Column(name = "date_created")
	private Timestamp date_created;

	@Column(name = "account_type_id")
	private long account_type_id;

	/**
	 * A boxed Long so that system accounts such as Promotion can be saved with no owner.
	 */
	@Column(name = "primary_user_id")
	private Long primary_user_id;

	@Column(name = "product_range_id")
	private Integer product_range_id = null;
	
	
	public UserAccount() {
	}
	/**
	 * Passing false sets the credit limit to null, so transfer skips the funds check for this
	 * instance. Passing true keeps the zero default.
	 */
	public UserAccount(boolean credit_limit ) {
		if (!credit_limit) {
			this.credit_limit= null;
		}
	}

	public long getId() {
		return id;
	}

	public BigDecimal getBalance() {
		if (balance == null) return BigDecimal.ZERO;
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public void setDateCreated(Timestamp date_created) {
		this.date_created = date_created;
	}
	public Timestamp  getDateCreated(){
		return date_created;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}

	public void setAccountTypeId(long account_type_id) {
		this.account_type_id = account_type_id;
	}
	
	public long getAccountTypeId() {
		return account_type_id;
	}

	public void setPrimaryUserId(Long primary_user_id) {

		this.primary_user_id = primary_user_id;
	}

	/**
	 * Only open accounts are found; a closed account's id gives null.
	 */
	public static UserAccount findById(final long _id) {

		return Model.of(UserAccount.class).where("id = ? and status = 'Open'", _id).first();
	}

	/**
	 * Sums the balances of all open UserMain accounts. SQL sum over no rows yields null, which
	 * maps to zero.
	 */
	public static BigDecimal getMainAccountTotal() {
		UserAccountType  acctType =UserAccountType.findCachedByTypeName("UserMain");
		Object b= Model.of(UserAccount.class).where("status = 'Open' and account_type_id = ?", acctType.getId()).queryForObject("sum(balance)");
	    if (b == null ) return BigDecimal.ZERO;
		return (BigDecimal)b;
	}
	/**
	 * Does the same for open UserWithdraw accounts.
	 */
	public static BigDecimal getWithdrawAccountTotal() {
		UserAccountType  acctType =UserAccountType.findCachedByTypeName("UserWithdraw");
		Object b= Model.of(UserAccount.class).where("status = 'Open' and account_type_id = ?", acctType.getId()).queryForObject("sum(balance)");
	    if (b == null ) return BigDecimal.ZERO;
		return (BigDecimal)b;
	}
	/**
	 * Returns the current balance of the open ChinaPnrFees account, or zero if that account does
	 * not exist.
	 */
	public static BigDecimal getChinaPnrFeeAccountTotal() {	
		UserAccount fee_account= Model.of(UserAccount.class).where("status = 'Open' and name = ?", "ChinaPnrFees").first();
	    if (fee_account == null ) return BigDecimal.ZERO;
		return fee_account.getBalance();
	}

	/**
	 * Sums every transfer whose destination is the open XxqqFees account. Outgoing transfers are
	 * not subtracted, so this gives the total received, not the current balance. Returns zero when
	 * the account or its transfers are absent.
	 */
	public static BigDecimal getQiquanFeeAccountTotal() {
		UserAccount  fee_account= Model.of(UserAccount.class).where("status = 'Open' and name = ?", "XxqqFees").first();
		
	    if (fee_account == null ) return BigDecimal.ZERO;
		Object fee= Model.of(AccountTransfer.class).where("destination_id = ?", fee_account.getId()).queryForObject("sum(amount)");
	    if( fee ==null ) return BigDecimal.ZERO;
		return (BigDecimal)fee;
	
	}
	/**
	 * Returns the balance of the open XxqqFollow account, or zero if it does not exist.
	 */
	public static BigDecimal getQiquanFollowAccountTotal() {
		UserAccount  follow_account= Model.of(UserAccount.class).where("status = 'Open' and name = ?", "XxqqFollow").first();
	    if (follow_account == null ) return BigDecimal.ZERO;
		return follow_account.getBalance();
	
	}

	/**
	 * 得到基于用户的账户。
	 * 
	 * @param user_id
	 * @param account_type_id
	 * @return
	 */
	public static UserAccount findByUserAccountType(long user_id, long account_type_id) {


		// Returns the first open account for the user and type, or null. Closed accounts are
		// ignored.
		return Model.of(UserAccount.class)
		.where("primary_user_id = ? and account_type_id = ? and status = 'Open'",user_id,account_type_id).first();
	}
	/**
	 * Returns the open Product account of type XiaoXiaoQiQuan, or null. Nothing is created here.
	 */
	public static UserAccount getProductAccount( ) {		
		UserAccountType acctType = UserAccountType.findCachedByTypeName("XiaoXiaoQiQuan");
		return  Model.of(UserAccount.class)
		.where("name = ? and account_type_id = ? and status = 'Open'","Product",acctType.getId()).first();		
	}
	public static UserAccount getQiQuanFeeAccount() {
		UserAccountType acctType = UserAccountType.findCachedByTypeName("XiaoXiaoQiQuan");
		return  Model.of(UserAccount.class)
				.where("name = ? and account_type_id = ? and status = 'Open'","XxqqFees",acctType.getId()).first();		

	}

	/**
	 * Matches by name only, with no account type filter.
	 */
	public static UserAccount getQiQuanFollowAccount() {
		return  Model.of(UserAccount.class)
				.where("name = ? and status = 'Open'","XxqqFollow").first();		

	}
	public static UserAccount getChinaPnrFeeAccount() {
		UserAccountType acctType= UserAccountType.findCachedByTypeName("ChinaPnr");

			return  Model.of(UserAccount.class)
				.where("name = ? and account_type_id = ? and status = 'Open'","ChinaPnrFees",acctType.getId()).first();		
	}
    /**
     * Get-or-create for the user's open UserBankChinaPnr account. A freshly created instance has a
     * null credit limit, so transfer from it skips the funds check.
     */
    public static  UserAccount getUserBankChinaPnrAccount(User user) {
    	UserAccountType acctType= UserAccountType.findCachedByTypeName("UserBankChinaPnr");
    	UserAccount account_found = Model.of(UserAccount.class)
					.where("primary_user_id = ? and account_type_id = ? and status = 'Open'",
            		    user.getId(), acctType.getId()).first();
    	if (account_found == null) {
    				// Created without a credit limit.
    				UserAccount new_account = new UserAccount(false);
    				new_account.setBalance(BigDecimal.ZERO);
    				new_account.setDateCreated(new  java.sql.Timestamp(System.currentTimeMillis()));
    				new_account.setStatus("Open");
    				new_account.setAccountTypeId(acctType.getId());
    				new_account.setPrimaryUserId(user.getId());
    				new_account.save();
    				account_found=new_account;
    	}
    	return account_found;			                   
	}
    	
    	/**
    	 * Get-or-create for UserMain. A new account keeps the zero credit limit, so it must be
    	 * funded before it can act as a transfer source.
    	 */
    	public static  UserAccount createUserMainAccount(User user) {
    	UserAccountType acctType= UserAccountType.findCachedByTypeName("UserMain");
      	UserAccount account_found = Model.of(UserAccount.class)
					.where("primary_user_id = ? and account_type_id = ? and status = 'Open'",
            		    user.getId(), acctType.getId()).first();
    	if (account_found == null) {
    				UserAccount new_account = new UserAccount();
    				new_account.setBalance(BigDecimal.ZERO);
    				new_account.setDateCreated(new  java.sql.Timestamp(System.currentTimeMillis()));
    				new_account.setStatus("Open");
    				new_account.setAccountTypeId(acctType.getId());
    				new_account.setPrimaryUserId(user.getId());
    				new_account.save();
    				account_found=new_account;
        }
    	
    	 return account_found;

  }
    /**
     * Get-or-create for the Promotion account under XiaoXiaoQiQuan, saved with no owning user.
     */
    public static UserAccount getSystemPromotionAccount() {
		UserAccountType acctType= UserAccountType.findCachedByTypeName("XiaoXiaoQiQuan");
	    	UserAccount account_found=Model.of(UserAccount.class)
								.where("name = ? and account_type_id = ? and status = 'Open'","Promotion",acctType.getId()).first();
	    	if (account_found == null) {
	    			UserAccount	new_account =new UserAccount();
	    			new_account.setBalance(BigDecimal.ZERO);
					new_account.setDateCreated(new  java.sql.Timestamp(System.currentTimeMillis()));
					new_account.setStatus("Open");
					new_account.setAccountTypeId(acctType.getId());
					new_account.name = "Promotion";
					new_account.setPrimaryUserId(null);
					new_account.save();	
					account_found=new_account;
	    	}
	    	return account_found;
	} 
	/**
	 * Perform an asset transfer.
	 * 
	 * @param source
	 *            The source account.
	 * @param destination
	 *            The destination account.
	 * @param amount
	 *            The amount to transfer.
	 * @param merchant_reference
	 *            User managed identifier.
	 * @param owner
	 *            The user performing the transfer, may be null.
	 * @param description
	 *            An optional description of the transfer.
	 * @throws TransactionException
	 *             In the event of an invalid amount or insufficient balance on
	 *             the source account.
	 */
	public static void transfer(final UserAccount source, final UserAccount destination,
			
								final BigDecimal amount, final String merchant_reference,final User  owner,
								final String description) {

		// BigDecimal.compareTo returns 1 only when amount is greater than zero, so zero and
		// negative amounts are rejected.
		if ( amount.compareTo(BigDecimal.ZERO) != 1 ) {
			throw new TransactionException(Errors.ERR_AMOUNT_TOO_SMALL, SU.cat("transfer amount must great than zero"));
		}
		// Available funds are balance plus credit limit. With balance 100, limit 0 and amount 120,
		// 100 < 120 fails.
		if (source.credit_limit != null && source.getBalance().add(source.credit_limit).compareTo(amount) == -1) {
			throw new TransactionException(Errors.ERR_NOT_ENOUGH,
					SU.cat("account:", source.getId(), " not have enough blance for amount:", amount.toPlainString()));
		}

		// A single timestamp is shared by the transfer and both legs.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		 AccountTransfer transfer = new AccountTransfer();
	
				// Gets a new reference from Secure.uuidHex, kept separate from the caller's
				// merchant_reference.
				transfer.setReference(Secure.uuidHex());
				transfer.setAmount(amount);
				transfer.setMerchantReference(merchant_reference);
				transfer.setDescription(description);
				transfer.setDateCreated(now);
				transfer.setDestinationId(destination.getId());
				transfer.setSourceId(source.getId());
				// user_id is used only by the log line. Without an owner, the transfer stores an
				// empty username and no user id.
				long user_id=0;
				if ( owner != null ) {
					user_id=owner.getId();
                    transfer.setUsername(owner.getUsername());
					transfer.setUserId(owner.getId());
				}else {
					transfer.setUsername("");
				}
				
				// Saved before the legs because each leg records the transfer's id.
				transfer.save();
				if (LOG.isInfoEnabled()) {
					LOG.info(SU.cat("Transfer", transfer.getId(), " from:", source.getId(), ",to:", destination.getId(),
							",amount:", amount, ",user_id:", user_id, ",description:", description, ",mechant_reference:",
							merchant_reference));
				}
				// Save account transaction records.				
				AccountTransaction sourceTrans = new AccountTransaction();				
					sourceTrans.setAccountId(source.getId());
					// The source leg is negated, so both legs sum to zero: moving 25 records -25
					// here and +25 on the destination.
					sourceTrans.setAmount(amount.negate());
					sourceTrans.setDateCreated(now);
					sourceTrans.setTransferId(transfer.getId());
					sourceTrans.save();
				
				AccountTransaction destTrans = new AccountTransaction();
				
					destTrans.setAccountId(destination.getId());
					destTrans.setAmount(amount);
					destTrans.setDateCreated(now);
					destTrans.setTransferId(transfer.getId());
					destTrans.save();
				
				// Perform the transfer.
				int row = Model.of(UserAccount.class)
						.where("id = ?", destination.getId())
						.update_all("balance = (balance + ?)", amount);
				// The destination is credited first with a relative update that has no balance
				// condition. Zero rows means no row has that id.
				if (row == 0)
					Errors.raise(SU.cat("add amount destination account:", destination.getId(), " failed"));
					// Mirrors the credit on the passed object so the caller sees the new balance
					// without reloading.
					destination.setBalance(destination.getBalance().add(amount));

					// Updates the row only while it is still open and its balance equals the one
					// this object holds. If the object shows 100 but the row holds 90, nothing is
					// debited and row is zero.
					row = Model.of(UserAccount.class)
							.where("id = ? and balance = ? and status = 'Open'", source.getId(),
									source.getBalance())
							.update_all("balance = (balance - ?)", amount);
					if (row == 0)
						Errors.raise(SU.cat("withdraw source account:", source.getId(), " failed"));
						// Mirrors the debit in memory: balance 100 and amount 25 leave 75.
						source.setBalance(source.getBalance().subtract(amount));
						// Logs the balances held in memory, not values read back from the table.
						if (LOG.isInfoEnabled()) {
							LOG.info(SU.cat("Transfer:", transfer.getId(), " from:", source.getId(), ",to:",
									destination.getId(), ",amount:", amount, ",source blance:", source.getBalance()));
							LOG.info(SU.cat("Transfer:", transfer.getId(), " from:", source.getId(), ",to:",
									destination.getId(), ",amount:", amount, ",destination blance:",
									destination.getBalance()));
						}
	}	
}
