/*
 * Maps numeric API error codes, grouped into ranges by area, to user-facing Chinese messages, and
 * renders them as JSON error bodies. A static block fills a code-to-template table, then wraps
 * each entry in an Errors instance cached by code for toError and getMessage to look up. toError
 * with arguments formats a template into a fresh instance. set attaches extra attributes to an
 * instance, and json writes the code, message and attributes as a one-element errors array. raise
 * throws ApiError for failures that have no code.
 */
package jallero.http.api;

import java.util.ArrayList;
import java.util.HashMap;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import tools.SU;

/**
 * Each instance pairs one code with its final message text, plus optional extra attributes that
 * json appends after the message.
 */
public class Errors {
    //10001-10999用户相关
    public static final int ERR_REGISTERED          	= 10001;
    public static final int ERR_INVALID_PHONE         = 10002; 
    public static final int ERR_NOT_REGISTERED = 10003; 
    public static final int ERR_SYSTEM_ERROR = 10004; 
    public static final int ERR_OBJECT_NOT_FOUND = 10005; 
//10100-10200短信验证码
    public static final int ERR_SMS_CODE		= 10101;
//10200-10300密码相关错误：password
    public static final int ERR_PASS_NOT_MATCH = 10201;     
    public static final int ERR_PASS_WEAK = 10202;     
    public static final int ERR_PASS_WRONG = 10203;     
    public static final int ERR_PHONE_PASS_NOT_MATCH = 10204;     
    public static final int ERR_PASS_NOT_6NUM = 10205;     
    public static final int ERR_PASS_NOT_SET = 10206;     
    public static final int ERR_LOGIN_ATTEMPS_TOOMUCH = 10207;     
//10300-10400用户token相关错误
    public static final int ERR_INVALID_TOKEN = 10301;
    public static final int ERR_INVALID_USER = 10302;	//必须用有效的用户ID来获取id相关信息
    public static final int ERR_USER_DISABLED = 10303;     
//10400-10500用户基本信息错误
    public static final int ERR_INVALID_NICKNAME = 10401;     
    public static final int ERR_NICKNAME_INUSE = 10402;     
    public static final int ERR_INVALID_BIO = 10403;     
//20000-21000系统相关错误
    public static final int ERR_MISSING_PARAM = 20001;
    public static final int ERR_SYSTEM_MAINTENANCE = 20002;
//30000-31000通用错误 common
    public static final int ERR_INVALID_CODE = 30001;
//40000-41000产品相关错误 products, orders
    public static final int ERR_INVALID_PRODUCT = 40001;
    public static final int ERR_PRODUCT_CLOSED = 40002;
    public static final int ERR_PRODUCT_CHANGED = 40003;
    public static final int ERR_INVALID_QUANTITY = 40004;
    public static final int ERR_EXCEED_QUANTITY = 40005;
    public static final int ERR_EXCEED_DAILY_QUANTITY = 40006;
    public static final int ERR_NOT_MEET_MIN = 40007;
    public static final int ERR_QUANTITY_BASE_NOT_MEET = 40008;
    public static final int ERR_SELL_ORDER_ID_NOT_FOUND = 40009;
    public static final int ERR_SELL_ORDER_NOT_MATCH_QUANTITY = 40010;
    public static final int ERR_SELL_ORDER_NOT_MATCH_OPTION_TYPE = 40011;
    public static final int ERR_SELL_ORDER_NOT_MATCH_STATUS = 40012;
    public static final int ERR_SELL_ORDER_TIME_CLOSED = 40013;
    public static final int ERR_INVALID_CATEGORY = 40014;
    public static final int ERR_INVALID_ONEDAY_PRODUCT_SELLTIME = 40015;
    public static final int ERR_ORDER_CLOSED = 40016;
    public static final int ERR_SIGN_NOT_VALID = 40017;
    public static final int ERR_PRODUCT_NOT_ENOUGH_QUANTITY = 40018;
//50000-52000钱包，支付相关错误 wallet, payment
    public static final int ERR_NO_VALID_BANK	= 50001;
    public static final int ERR_AMOUNT_TOO_SMALL = 50002;
    public static final int ERR_INVALID_UUID = 50003;
    public static final int ERR_INVALID_BANK = 50004;
    public static final int ERR_NOT_ENOUGH = 50005;
    public static final int ERR_ACCOUNT_CHANGED = 50006;
    public static final int ERR_GATEWAY_ERROR = 50007;
    public static final int ERR_ACCOUNT_EXISTS = 50008;
    public static final int ERR_GATEWAY_TIMEOUT = 50009;
    public static final int ERR_ACCOUNT_NOT_EXISTS = 50010;
    public static final int ERR_PAYMENT_NOT_EXISTS = 50011;
    public static final int ERR_PAYMENT_EXISTS = 50012;
    public static final int ERR_PAYMENT_ERROR = 50013;
    public static final int ERR_PAYMENT_ACCOUNT_EXISTS = 50014;
    public static final int ERR_PAYMENT_ACCOUNT_NOT_EXISTS = 50015;
    public static final int ERR_PAYMENT_CARD_BINDING_VERIFIED = 50016;
    public static final int ERR_PAYMENT_CARD_BINDING_NOT_EXISTS = 50017;
    public static final int ERR_PAYMENT_CARD_BINDING_FAILED = 50018;
    public static final int ERR_PAYMENT_PAY_PASSSWORD_ALREADY_SET = 50020;
    public static final int ERR_PAYMENT_WITHDRAW_AMOUNT_TOO_SMALL = 50021;
    public static final int ERR_PAYMENT_ORDER_CHANGED = 50022;
    public static final int ERR_PAYMENT_NOT_ENOUNGH_WITHDRAW_AMOUNT = 50023;
    public static final int ERR_PAYMENT_NOT_VALIED = 50024;
    
//60000-61000订单相关错误 order, promotions
    public static final int ERR_INVALID_ORDER = 60001;
    public static final int ERR_DUPLICATE_ORDER = 60002;
    public static final int ERR_INVALID_PROMOTION = 60003;
    public static final int ERR_NOT_ENOUGH_BUY_PROMOTION = 60004;
//70000-71000协议相关错误 agreement
    public static final int ERR_AGREEMENT_NEEDED = 70001;
//80000-81000用户跟投错误 follow
    public static final int ERR_FOLLOW_NOFOLLOW = 80001;
    public static final int ERR_FOLLOW_SELF = 80002;
    public static final int ERR_FOLLOW_MINI_TRADE_COUNT_REQUIRED = 80003;
//90000-91000金币中心 coincentre
    public static final int ERR_COINCENTRE_HAS_SIGNIN = 90001;
    public static final int ERR_COINCENTRE_INVALID_EXCHAGERULE_ID = 90002;
    public static final int ERR_COINCENTRE_NOT_ENOUGH = 90003;
    public static final int ERR_COINCENTRE_ORDER_FAILED = 90004;
//100000-100999答题 questionnaire
    public static final int ERR_INVALID_ANSWERS = 100001;
    public static final int ERR_INIT_QUESTIONS_ANSWERS_FAILED = 100002;

    /**
     * Message templates keyed by code. ERR_MISSING_PARAM and ERR_PAYMENT_ERROR hold a %s
     * placeholder that only toError(int, Object...) fills in.
     */
    private final static HashMap<Integer, String> errors = new HashMap<Integer, String>();
    /**
     * Prebuilt instances, one per key of errors, filled by the loop at the end of the static
     * block. toError(int) returns these same objects rather than copies.
     */
    private final static HashMap<Integer, Errors> _errors = new HashMap<Integer, Errors>();

    static {
    	errors.put(ERR_REGISTERED, "手机号已注册");
        errors.put(ERR_INVALID_PHONE,  "无效手机号"); 
        errors.put(ERR_NOT_REGISTERED,  "手机号未注册"); 
        errors.put(ERR_SYSTEM_ERROR,  "系统出现故障，无法完成请求，让客服MM赶紧认领问题。"); 
        errors.put(ERR_OBJECT_NOT_FOUND,  "该数据无法找到"); 

        errors.put(ERR_SMS_CODE, "短信验证码错误");

        errors.put(ERR_PASS_NOT_MATCH, "两次密码不匹配");
        errors.put(ERR_PASS_WEAK, "密码强度不足");
        errors.put(ERR_PASS_WRONG, "密码错误");
        errors.put(ERR_PHONE_PASS_NOT_MATCH, "手机号密码不匹配");
        errors.put(ERR_PASS_NOT_6NUM, "不是6位数字密码");
        errors.put(ERR_PASS_NOT_SET, "没有设置交易密码，先设置交易密码");
        // The 24-hour lockout exists only in this message text. Nothing in this class counts
        // attempts or enforces the period.
        errors.put(ERR_LOGIN_ATTEMPS_TOOMUCH, "由于登录密码错误次数过多，账号24小时内禁止登录");

        errors.put(ERR_INVALID_TOKEN, "无效token");
        errors.put(ERR_INVALID_USER,  "无效的用户id");
        errors.put(ERR_USER_DISABLED,  "用户被禁止登录"); 

        errors.put(ERR_INVALID_NICKNAME,  "无效的用户昵称"); 
        errors.put(ERR_NICKNAME_INUSE,  "用户昵称被占用"); 
        errors.put(ERR_INVALID_BIO,  "无效的个人说明"); 

        // Fill the placeholder through toError(ERR_MISSING_PARAM, name). getMessage returns the
        // raw template with %s still in it.
        errors.put(ERR_MISSING_PARAM, "缺少API参数：%s");

        errors.put(ERR_SYSTEM_MAINTENANCE, "系统维护进行中...，请不要下单购买,对由此带来的不变我们深表歉意，我们会尽快恢复系统的访问！");
        errors.put(ERR_INVALID_CODE, "无效代码");

        //40000产品相关
        errors.put(ERR_INVALID_PRODUCT,  "无效产品ID"); 
        errors.put(ERR_PRODUCT_CLOSED,  "产品已停止销售"); 
        errors.put(ERR_PRODUCT_CHANGED,  "产品信息已变更"); 
        errors.put(ERR_INVALID_QUANTITY,  "无效的购买数量"); 
        errors.put(ERR_EXCEED_QUANTITY,  "超过可购数量"); 
        errors.put(ERR_EXCEED_DAILY_QUANTITY,  "超过每日可购数量"); 
        errors.put(ERR_NOT_MEET_MIN,  "低于最小购买数量"); 
        // The multiple 10 is passed as a literal while the class loads, so this text does not
        // change with any product's real quantity base.
        errors.put(ERR_QUANTITY_BASE_NOT_MEET,  SU.cat("购买数量应为", 10, "的倍数")); 
        errors.put(ERR_SELL_ORDER_ID_NOT_FOUND, "无法查询到该订单，请检查订单的ID");
        errors.put(ERR_SELL_ORDER_NOT_MATCH_QUANTITY, "订单的卖出金额与系统记录的不相符合，请检查订单数据是否正常");
        errors.put(ERR_SELL_ORDER_NOT_MATCH_OPTION_TYPE, "该类型的订单不能进行提前结算");
        errors.put(ERR_SELL_ORDER_NOT_MATCH_STATUS, "只能卖出持有中的订单");
        // The settlement windows named here are plain text. This class does no time check.
        errors.put(ERR_SELL_ORDER_TIME_CLOSED, "结算时间已过，请在9:00-11:15或者13:00-14:45提交需要结算的订单");
        errors.put(ERR_INVALID_CATEGORY, "无效的类别代码");
        errors.put(ERR_INVALID_ONEDAY_PRODUCT_SELLTIME, "暂时无法购买一日产品，请等下午产品购买结束后再进行购买。");
        errors.put(ERR_ORDER_CLOSED, "订单已经被关闭!");
        errors.put(ERR_SIGN_NOT_VALID, "订单签名错误!");
        errors.put(ERR_PRODUCT_NOT_ENOUGH_QUANTITY, "产品剩余额度不足，请减少购买额度后再次购买！");

        //50000支付相关
        errors.put(ERR_NO_VALID_BANK, "无有效银行账号");
        // The 1.00 minimum here and the 3.00 withdrawal minimum below are stated only in the
        // messages. The amount checks that raise these codes live elsewhere.
        errors.put(ERR_AMOUNT_TOO_SMALL, "金额应不小于1.00元");
        errors.put(ERR_INVALID_UUID, "无效的uuid");
        errors.put(ERR_INVALID_BANK, "无效或不支持的银行卡");
        errors.put(ERR_NOT_ENOUGH, "账户余额不足");
        errors.put(ERR_ACCOUNT_CHANGED, "账户发生变化");
        errors.put(ERR_GATEWAY_ERROR, "充值网关错误");
        errors.put(ERR_ACCOUNT_EXISTS, "账户已经存在");
        errors.put(ERR_GATEWAY_TIMEOUT, "支付网关等待超时");
        errors.put(ERR_ACCOUNT_NOT_EXISTS, "交易账户不存在，请先创建账户");
        errors.put(ERR_PAYMENT_NOT_EXISTS, "支付卡不存在，请先绑定支付卡");
        errors.put(ERR_PAYMENT_EXISTS, "支付卡已存在，请解绑支付卡");
        errors.put(ERR_PAYMENT_ACCOUNT_EXISTS, "支付账户已经存在了，无需再次开户");
        errors.put(ERR_PAYMENT_ACCOUNT_NOT_EXISTS, "支付账户不存在了，先完成支付账户开户");
        errors.put(ERR_PAYMENT_CARD_BINDING_VERIFIED, "银行卡已经绑定");
        errors.put(ERR_PAYMENT_CARD_BINDING_NOT_EXISTS, "找不到绑定的银行卡，请重新进行绑定");
        errors.put(ERR_PAYMENT_CARD_BINDING_FAILED, "绑定银行卡失败，请核对卡信息和银行预留手机号码");
        errors.put(ERR_PAYMENT_PAY_PASSSWORD_ALREADY_SET, "支付密码已经设置，无需再次设置");
        errors.put(ERR_PAYMENT_WITHDRAW_AMOUNT_TOO_SMALL, "金额应不小于3.00元");
        errors.put(ERR_PAYMENT_ORDER_CHANGED, "订单已经发生改变");
        // Like ERR_MISSING_PARAM, this template expects one argument through toError(int,
        // Object...).
        errors.put(ERR_PAYMENT_ERROR, "支付服务调用失败: %s");
        errors.put(ERR_PAYMENT_NOT_ENOUNGH_WITHDRAW_AMOUNT, "T0取现额度已经达到今日最大额度");
        errors.put(ERR_PAYMENT_NOT_VALIED, "风控系统执行错误:数据缺失或格式异常，请稍后再试");
        
        //order可能有的错误,60000系列
        errors.put(ERR_INVALID_ORDER, "无效的订单");
        // The 30-second window is only stated in the text. This class does not detect duplicates.
        errors.put(ERR_DUPLICATE_ORDER, "请勿频繁（30秒）提交完全相同订单");
        errors.put(ERR_INVALID_PROMOTION, "优惠券无效");
        errors.put(ERR_NOT_ENOUGH_BUY_PROMOTION, "认购金额不足，优惠券无法使用");

        //agreement错误信息
        errors.put(ERR_AGREEMENT_NEEDED, "需要先签署协议");
        //follow错误信息
        errors.put(ERR_FOLLOW_NOFOLLOW, "未开放跟投");
        errors.put(ERR_FOLLOW_SELF, "不能跟投自己");
        // The minimum of 10 trades is written only in the message.
        errors.put(ERR_FOLLOW_MINI_TRADE_COUNT_REQUIRED, "需要最少交易10次才能开放跟投");

        //coincentre
        errors.put(ERR_COINCENTRE_HAS_SIGNIN, "今日已经签到");
        errors.put(ERR_COINCENTRE_INVALID_EXCHAGERULE_ID, "兑换规则id无效");
        errors.put(ERR_COINCENTRE_NOT_ENOUGH, "可用金币余额不足");
        errors.put(ERR_COINCENTRE_ORDER_FAILED, "金币订单处理失败");

        errors.put(ERR_INVALID_ANSWERS, "无效的答题结果");
        errors.put(ERR_INIT_QUESTIONS_ANSWERS_FAILED, "服务器内部错误，初始化调查问卷失败");

    	// This loop has to run after every put above it. A message added after the loop would be
    	// in errors but missing from _errors, and toError would then return null for it.
    	for(Integer key : errors.keySet()) {
    		_errors.put(key, new Errors(key, errors.get(key)));
    	}
    }

    /**
     * Numeric code written unquoted as "code" in json.
     */
    private int code;
    /**
     * Final message text after any formatting. json escapes it before writing.
     */
    private String error_message;
    /**
     * Stays null until the first set call, so json emits nothing extra for plain errors.
     */
    private ArrayList<Object[]> json_attributes = null;
    /**
     * Public, so callers can also build errors with codes or texts outside the static table. Those
     * are not registered in _errors.
     */
    public Errors(int error_code, String message) {
        code = error_code;
        error_message = message;
    }
    
    /**
     * Plain lookup in the cached table, returning the shared instance for that code. A code never
     * put in the static block yields null.
     */
    public static Errors toError(int error_code) {
    	return _errors.get(error_code);
    }

    /**
     * The return type lets callers write throw Errors.raise(msg) so the compiler sees the branch
     * end. The method itself always throws and never returns. Because no throws clause is
     * declared, ApiError must be an unchecked type.
     */
    public static ApiError raise(String message) {
        throw new ApiError(message);
    }
    
    /**
     * Formats the cached template with String.format into a new instance, so the shared one is
     * left as is. For example, toError(ERR_MISSING_PARAM, "phone") gives code 20001 with the
     * placeholder replaced by phone. Templates without %s ignore the extra arguments. The code
     * must be registered, since the cached entry is read before formatting.
     */
    public static Errors toError(int error_code, Object... args) {
        Errors err = _errors.get(error_code);
        return new Errors(err.code, String.format(err.error_message, args));
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns the unformatted template from the cached instance, so messages with %s come back
     * with the placeholder intact. The code must be registered.
     */
    public static String getMessage(int error_code) {
        Errors err = _errors.get(error_code);
        return err.getErrorMessage();
    }

    public String getErrorMessage() {
        return error_message;
    }

    /**
     * Appends a name/value pair in call order. Calling it twice with the same name keeps both
     * pairs, so the JSON then has that key twice.
     */
    public void set(String attribute, Object o) {
        if (json_attributes == null) {
            json_attributes = new ArrayList<Object[]>();
        }
        json_attributes.add(new Object[] {attribute, o});
    }

    // escapes backslashes, quotes and control characters so values stay one valid JSON string
    private static String escapeJson(String value) {
        // Null passes through unchanged instead of being encoded.
        if (value == null) {
            return null;
        }
        // quoteAsString escapes characters but adds no surrounding quotes, which is why json
        // writes the quote marks itself around each escaped value.
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }

    /**
     * Builds the body from fixed pieces. For code 10001 with set("field", "phone") the output is
     * {"errors":[{"code":10001,"message":"<escaped text>","field":"phone"}]}.
     */
    public String json() {
        String ext_json = "";
        if (json_attributes != null) {
            StringBuilder sb = new StringBuilder();
            for (Object[] attr : json_attributes) {
                // Each attribute starts with a comma because the message field is always written
                // before it inside the same object.
                sb.append(",");
                sb.append("\"").append(escapeJson(String.valueOf(attr[0]))).append("\":\"");
                // Every value is turned into text with String.valueOf and quoted, so numbers
                // become JSON strings and a null value becomes the string "null".
                sb.append(escapeJson(String.valueOf(attr[1]))).append("\"");
            }
            ext_json = sb.toString();
        }
        return SU.cat(
            "{\"errors\":[{\"code\":", code,
                ",\"message\":\"", escapeJson(error_message), "\"", ext_json,
            "}]}"
        );
	}
}
