/*
 * Maps rows of the accounts_accounttype table to a model and looks up account types by their name
 * column, keeping each result in a shared model cache. The cache key is "/account_types/" followed
 * by the name. The two helper getters fetch the user main and user withdraw types through that
 * same cached lookup. The path, depth, numchild, code and name columns are exposed through
 * read-only getters, with no setters.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;

@Table(name = "accounts_accounttype")
public class UserAccountType extends Base implements Serializable {
    /**
     * These string constants are values of the name column; USER_MAIN and USER_WITHDRAW are the
     * ones the helpers below pass to findCachedByTypeName.
     */
    public static final String QIQUAN = "XiaoXiaoQiQuan";
    public static final String PROMOTION = "Promotion"; //宣传
    public static final String PRODUCT = "Product"; //产品
    public static final String QIQUAN_FEES = "XxqqFees"; //手续费
    public static final String QIQUAN_BANK = "XxqqBank"; //银行账户
    public static final String QIQUAN_FOLLOW = "XxqqFollow"; //跟投账户

    public static final String USER = "User"; //用户
    public static final String USER_MAIN = "UserMain"; // 用户主账户
    public static final String USER_BANK_CHINAPNR = "UserBankChinaPnr"; //用户托管账户
    public static final String USER_WITHDRAW = "UserWithdraw"; //用户提现账户

    public static final String GATEWAY = "Gateway"; //充值支付
    public static final String CHINAPNR = "ChinaPnr"; //汇付
    public static final String CHINAPNR_FEES = "ChinaPnrFees"; //支付手续费

    private static final long serialVersionUID = 2164862116804410692L;
    private static final Logger LOG = LoggerFactory.getLogger(UserAccountType.class.getName());

    @Column(name = "id")
    private long id;

    @Column(name = "path")
    private String path;

    @Column(name = "depth")
    private long depth;

    @Column(name = "numchild")
    private long numchild;

    @Column(name = "code")
    private String code;

    @Column(name = "name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public long getNumchild() {
        return numchild;
    }

    public String getPath() {
        return path;
    }

    public long getDepth() {
        return depth;
    }

    public static UserAccountType getUserMainAccountType() {
        return findCachedByTypeName(USER_MAIN);
    }

    public static UserAccountType getUserWithdrawAccountType() {
        return findCachedByTypeName(USER_WITHDRAW);
    }

    /**
     * Builds the cache key by concatenation, so "UserMain" becomes "/account_types/UserMain". The
     * lambda supplies the cache with a query for the first row whose name column equals the given
     * name, so the result depends on the data holding that name.
     */
    public static UserAccountType findCachedByTypeName(final String name) {
        return ModelCache.fetch(SU.cat("/account_types/", name), (key)->{
            return Model.of(UserAccountType.class).where("name = ?", name).first();
        });
    }

    /**
     * Loads the user main account type through the cache and prints it to standard output.
     */
    public static void main(String[] args) {
        UserAccountType type = UserAccountType.getUserMainAccountType();
        System.out.println(type);
    }

}
