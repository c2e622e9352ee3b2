/*
 * Maps rows of the optuser_user table and links each user to related records. It checks and hashes
 * passwords through Secure, writes lockout fields straight to the row, and lazily loads trade, PNR
 * and main accounts that it then keeps on the instance. Certificate info is cached under a key
 * built from the user id. Static factories find a user by active phone number or by id, or create
 * one with a hashed password. expireCache clears the kept trade account and the certificate cache
 * entry before the base expiry runs.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;
import tools.Secure;

@Table(name = "optuser_user")
public class User extends Base implements  Serializable {
	private static final Logger LOG = LoggerFactory.getLogger(User.class.getName());
	private static final long serialVersionUID = 3L;
	public static final String USER_ID = "USER_ID";
    public static final int ADMIN_ROLE_CODE = 0;
    public static final int COMMON_USER = 1;
    public static final int NOTIFICATION_ROLE_CODE = 2;
    public static final int OFFICIAL_ACCOUNT_ROLE_CODE =3;
    public static final int APPLICATION_USER = 4;
    public static final int MAX_LOGIN_ATTEMPS=20;


    @Column(name = "id")
	private long id;

	@Column(name = "password")
	private String password;
	
	@Column(name = "last_login")
	private Timestamp last_login;

    @Column(name = "is_superuser")
	private boolean is_superuser;

	@Column(name = "username")	
	private String username;
	
	@Column(name = "first_name")	
	private String first_name;
	
	@Column(name = "last_name")	
	private String last_name;	

	@Column(name = "email")
    private String email;
    
	@Column(name = "is_staff")
	private boolean is_staff;

	/**
	 * New instances start inactive. create sets this true, and findByPhoneNumber only matches rows
	 * stored with is_active = 1.
	 */
	@Column(name = "is_active")
	private boolean is_active =false;

	@Column(name = "date_joined")
	private Timestamp date_joined;

	@Column(name = "phonenum")
    private String phonenum;	
	
	@Column(name="nickname")
	private String nickname;
	
	
	/**
	 * Null while unlocked. lockAtNow and unLockAtNow each write this column immediately rather
	 * than waiting for a save.
	 */
	@Column(name="lock_at")
	private Timestamp lock_at;
	
	/**
	 * setFailedAttemps changes only the field, while resetFailedAttemps also writes zero to the
	 * row.
	 */
	@Column(name="failed_attemps")
	private int failed_attemps;
	
	@Column(name="bio")
	private String bio;
	
	/**
	 * Filled by the first getMainAccount call and kept for the life of this instance; expireCache
	 * does not clear it.
	 */
	UserAccount main_account=null;
	

	/**
	 * Filled by the first getPnrAccount call and kept; expireCache leaves it in place.
	 */
	private PnrAccount _pnr_account =null;
	
	public User() {};
	public User(Long _id) {
		this.id =_id;
	}
	/**
	 * The stored value is what create and resetNewPassword build: Secure.generatePassword applied
	 * to a SHA-256 hex digest. Secure.checkPassword compares the candidate against that value.
	 */
	public boolean isValidPassword( String password ){
        return (Secure.checkPassword(password,this.password));
    }
	public Long   getId(){
		return this.id;
	}
	public void  setId(long i) {
	this.id=	i;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	



	public void setLastName(String last_name) {
		this.last_name = last_name;
	}




	public void setPassword(String password) {
		this.password = password;
	}



	public String getPhoneNumber() {
		return phonenum;
	}

	public void setDateJoined(Timestamp date_joined) {
		this.date_joined = date_joined;
	}
	



	public void setFirstName(String first_name) {
		this.first_name = first_name;
	}



	public void setEmail(String email) {
		this.email = email;
	}
	public Timestamp getLockAt() {
		return lock_at;
	}

	/**
	 * Writes only the lock_at column through the base class update instead of a full save.
	 */
	public void lockAtNow() {
	 this.lock_at = TradeDate.timeNow();
	 set("lock_at",lock_at).updateAll();
	}
	public int getFailedAttemps() {
	 return failed_attemps;

	}
	public void setFailedAttemps(int failed_attemps){
		this.failed_attemps=failed_attemps;
	}
	/**
	 * Keeps the first three characters and everything from index 8, with five asterisks in
	 * between, so 13812345678 becomes 138*****678. A number shorter than 8 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getPhoneNumberMask() {
		return SU.cat(phonenum.substring(0, 3), "*****", phonenum.substring(8, phonenum.length()));
	}

	/**
	 * Falls back to the masked phone number when no nickname is stored.
	 */
	public String getNickname() {
		if (nickname !=null ) {
			return nickname;
		}
		return getPhoneNumberMask();
	}
	/**
	 * Uses the same masking as getPhoneNumberMask.
	 */
	public String  getMaskName() {
		return SU.cat(phonenum.substring(0, 3), "*****", phonenum.substring(8, phonenum.length()));
	}
	

	public Timestamp getDateJoined() {
			return date_joined;
	}



	
	//获取他的交易账户。
	 private TradeAccount  account=null;
    /**
     * Looks up the trade account by user id on the first call and keeps it. A null result is not
     * kept, so a user with no trade account causes a lookup on every call.
     */
    public TradeAccount   getTradeAccount(){
		if (account !=null)	return account;	
		account=TradeAccount.findCachedByUserId( getId());

	 return this.account;
    }


	/**
	 * Only active users match. Returns the first matching row, or null when none matches.
	 */
	public static User findByPhoneNumber( String phone_number ) {
		 return Model.of( User.class )
				.where( "phonenum = ? and is_active = 1", phone_number )
				.first();
	 }
	 public static User findCachedById( Serializable id ) {
			 
		 return getModel( User.class ).findCachedById( id );
	 }
	 
	 
	 public boolean isActive() {
		return is_active;
	 }
	 /**
	  * Loaded once by user id and kept, like the trade account; a null result is looked up again
	  * on the next call.
	  */
	 public PnrAccount getPnrAccount() {
		if (_pnr_account !=null ) return _pnr_account;

		_pnr_account =PnrAccount.findCachedByUserId(getId());
		return _pnr_account;
	 }
	 public String getBio() {
		 return bio;
	 }
	 public void setBio(String bio) {
		 this.bio=bio;
	 }
	 
	 /**
	  * Finds the open account of the user's main account type. A null result is not kept, so the
	  * next call queries again.
	  */
	 public UserAccount getMainAccount() {
		 if (main_account != null) {
			 return main_account;
		 }
		 this.main_account = UserAccount.findByUserAccountType(id, UserAccountType.getUserMainAccountType().getId());
		 return main_account;
	 }
	 
	 /**
	  * Queries on every call and works as get-or-create. When the user has no open withdraw-type
	  * account, it saves one with zero balance, status Open and this user as owner. The default
	  * constructor leaves that account with a zero credit limit.
	  */
	 public UserAccount getWithdrawAccount() {
		 UserAccount withdraw_account=null; 
		 long type_id =UserAccountType.getUserWithdrawAccountType().getId();
		 withdraw_account =UserAccount.findByUserAccountType(id,type_id);
		 if (withdraw_account == null ) {
			    UserAccount new_account = new UserAccount();
				new_account.setBalance(BigDecimal.ZERO);
				new_account.setDateCreated(new  java.sql.Timestamp(System.currentTimeMillis()));	
				new_account.setStatus("Open");
				new_account.setAccountTypeId(type_id);		
				new_account.setPrimaryUserId(getId());
				new_account.save();
				withdraw_account=new_account;					
		 }

		 return withdraw_account;
	 }
	
	 /**
	  * Hashes the same way create does and writes only the password column. The password field on
	  * this instance is not changed.
	  */
	 public void resetNewPassword(String new_password) {
		
            set("password",Secure.generatePassword(Secure.sha256Hexdigest(new_password))).updateAll();
     
	 }
	 /**
	  * Clears the counter both in memory and in the row.
	  */
	 public void resetFailedAttemps() {
		 failed_attemps=0;
		set("failed_attemps",0).updateAll();
	 }
	 public void unLockAtNow() {
		 lock_at=null;
		set("lock_at",null).updateAll();

	 }
	 /**
	  * Clears the kept trade account and the certificate cache entry. The kept PNR and main
	  * accounts are left in place.
	  */
	 @Override
	 public void expireCache() {
		this.account=null;
		
		expireCertInfoCache();
		super.expireCache();
	 }
	public void expireCertInfoCache() {
		 String key =SU.cat("/cert/user/",getId());
		 ModelCache.expire_cache(key);
	 }
	 /**
	  * Resolves in this order: the cached entry; stored cert info that has a cert id; info built
	  * from the PNR account's user name and cert id; and finally a CertInfo that uses the phone
	  * number for both values. Only the two middle cases are written to the cache, so the
	  * phone-number fallback is rebuilt on every call.
	  */
	 public CertInfo getUserCertInfo() {

		 String key =SU.cat("/cert/user/",getId());
		 CertInfo info = (CertInfo)ModelCache.read_cache(key);
		 if ( info != null ) {
			   return info;
		 }
	     info =CertInfo.findByUserId(getId());
		 if ( info != null && info.getCertId() != null )  {
			 ModelCache.write_cache(key, info);
			  return info;
		 }
		 PnrAccount pnr_acc =getPnrAccount();
		 if (pnr_acc != null && pnr_acc.getCertId() != null ) {
			 info =new CertInfo(pnr_acc.getUserName(), pnr_acc.getCertId());
			 ModelCache.write_cache(key, info);
			 return info;
		 }
		   return  new CertInfo(getPhoneNumber(),getPhoneNumber());
	 }
	 		
		public OptAuthToken createAuthToken() {
           return OptAuthToken.createForUser(this);
		}
	
		
	/**
	 * Puts the masked phone number in the map, not the raw one. trade_password is true only when a
	 * trade account exists and reports a password.
	 */
	public HashMap<String,Object> getUserInfo() {
	 HashMap<String,Object> umap =new HashMap<>();
	 umap.put("id", getId());
	 umap.put("phonenum",getPhoneNumberMask());
	 umap.put("nickname",getNickname());
	 umap.put("bio" ,  getBio()	);
	 TradeAccount ta =getTradeAccount();
	 if ( ta !=null && ta.hasPassword())
		  umap.put("trade_password" ,true	);
	 else 
		  umap.put("trade_password" ,false	);
	 return umap;
	}
	 /**
	  * Inserts an active user that is neither staff nor superuser, with empty names and email. The
	  * username equals the phone number and the join time comes from TradeDate.timeNow().
	  */
	 public static User create( String phone_number , String password) {
		      
		    User u =new User();
			u.is_active=true;
			u.is_staff=false;
			u.is_superuser=false;
			u.last_name="";
			u.first_name="";
			u.email="";
			u.phonenum=phone_number;
			u.password=Secure.generatePassword(Secure.sha256Hexdigest(password));
	        u.username=phone_number;
	        u.date_joined=TradeDate.timeNow(); 
	        u.save();

		return u;
	 }
	public static void  main(String args[]){
		  User u=User.findCachedById(142);
		  System.err.println(u);
	}

}
