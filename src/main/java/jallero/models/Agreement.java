/*
 * Stores a named agreement a user must accept and renders it to HTML from a Velocity template.
 * createPending and findPedingOrCreate first save a Pending row. createHtmlAndSave then fills the
 * template with the user's name, certificate id and loss figures, and writes the parameter JSON
 * and an HTML path back to the row. findPendingAgreement, flushCache and expireCache share a
 * per-name, per-user cache flag of "T" or "F", which lets lookups skip the database when nothing
 * is pending.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import jallero.config.Settings;
import jallero.json.HashJSON;
import jallero.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;

@Table(name = "agreement_agreement")
public class Agreement extends Base implements Serializable {
	public static final int Pending = 1;
	public static final int Agreed = 2;

	private static final long serialVersionUID = 2164862116804410692L;

	/**
	 * Only names listed here are accepted by findPedingOrCreate. The LOST_10000 entry points to a
	 * file name that differs from its key.
	 */
	public static final HashMap<String,String> Templates = new HashMap<>();
	public static final String LOST_5000 = "lost_5000_v1";
	public static final String VIP_LOST = "vip_lost_v1";
	public static final String LOST_10000 = "lost_10000_v1";
	public static final String FIRST_RECHARGE = "first_recharge_v1";

	static {
		Templates.put(LOST_5000, "lost_5000_v1.html");
		Templates.put(FIRST_RECHARGE, "first_recharge_v1.html");
		Templates.put(VIP_LOST, "vip_lost_v1.html");
		Templates.put(LOST_10000, "lost_amount_v1.html");
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(Agreement.class.getName());

	@Column(name = "id")
	private long id;
	@Column(name = "name")
	private String name;
	@Column(name = "status")
	private int status;
	@Column(name = "params")
	private String params = "";
	@Column(name = "template")
	private String template;
	@Column(name = "html")
	private String html = "";
	@Column(name = "pdf")
	private String pdf = "";
	@Column(name = "created")
	private Timestamp created;
	@Column(name = "agreed")
	private Timestamp agreed;
	@Column(name = "user_id")
	private long user_id;

	public Agreement(){}

	/**
	 * Rendered HTML, kept so later calls on the same instance skip rendering.
	 */
	private String agreement_content = null;
	private User _cached_user = null;
	/**
	 * Keeps the user so createParams needs no lookup. A null user throws when getId is called.
	 */
	public Agreement(User _user){
		_cached_user = _user;
		user_id = _user.getId();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public String getHtml() {
		return html;
	}

	public void setAgreed(Timestamp agreed) {
		this.agreed = agreed;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setUserId(long user_id) {
		this.user_id = user_id;
	}

	public Timestamp getCreated() {
		return created;
	}
	
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public long getUserId() {
		return user_id;
	}

	public String getSignUrl() {
		return SU.cat("/agreement/sign/", getId(), "/");
	}

	public static Agreement findCachedByUserId(int user_id) {
		return ModelCache.fetch(SU.cat("/agreements/", user_id), key -> {
			return Model.of(Agreement.class).where("user_id = ?", user_id).first();
		});
	}

	public static Agreement findByUserIdAndName(int user_id, String agreement) {
		return Model.of(Agreement.class).where("user_id = ? and name = ?",user_id,agreement).first();
	}

	@Override
	public void expireCache(){
		String key = SU.cat("/agreement/",getName(),"/user/",user_id,"/",Agreement.Pending);
		ModelCache.expire_cache(key);

		super.expireCache();
	}

	/**
	 * 生成HTML内容
	 */
	public String createHTMLContent(){
		// Rendering happens at most once per instance. Later calls return the stored text and
		// leave params unchanged.
		if(agreement_content!=null){
			return agreement_content;
		}

		Map<String,Object> params_map = createParams();

		Properties properties = new Properties();
		properties.setProperty("resource.loader", "class");
		properties.setProperty("class.resource.loader.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		VelocityEngine ve = new VelocityEngine(properties);
		ve.init();

		String template = SU.cat("agreement/",getName(),".html");

		Template t = ve.getTemplate(template,"UTF-8");

		VelocityContext context = new VelocityContext();
		params_map.forEach((k,v) -> {
			context.put(k,v);
		});
		StringWriter writer = new StringWriter();
		t.merge(context,writer);
		writer.flush();

		// The text is kept before the writer is closed. A close failure is only logged and the
		// method goes on.
		agreement_content = writer.toString();

		try {
			writer.close();
		} catch (IOException e) {
			LOG.error("close string writer error",e);
		}

		// Serialises the same map used for the template into params, which createHtmlAndSave then
		// writes to the row.
		HashJSON hash = new HashJSON(params_map);
		params = hash.toJson();

		return agreement_content;
	}

	public boolean isLost5000Pending(){
		return LOST_5000.equals(name);
	}
	public boolean isLost10000Pending(){
		return LOST_10000.equals(name);
	}
	public boolean isVipLostPending(){
		return VIP_LOST.equals(name);
	}

	public boolean isFirstRechagePending(){
		return FIRST_RECHARGE.equals(name);
	}

	public boolean hasUnSavedOSSContent(){
		return agreement_content != null;
	}

	/**
	 * The display name starts as the phone number and the id starts empty, and certificate info
	 * replaces both when it exists. The lost value is 5000 for LOST_5000. For VIP_LOST it is the
	 * trading account's lost-warn amount, and for LOST_10000 its profit, each with exactly two
	 * decimals and no grouping, so 12345.6 becomes 12345.60. Other names get no lost entry.
	 */
	protected Map<String, Object> createParams() {
		User user = _cached_user;
		if(user == null){
			user = User.findCachedById(user_id);
		}

		String username = user.getPhoneNumber();
		String userid = "";
		CertInfo info = user.getUserCertInfo();
		if(info != null){
			username = info.getName();
			userid = info.getCertId();
		}
		Map<String,Object> context = new HashMap<>();
		context.put("username", username);
		context.put("userid", userid);
		context.put("time", TradeDate.timeNow());

		if(LOST_5000.equals(name)){
			context.put("lost", 5000);
		}else if(VIP_LOST.equals(name)){
			TradeAccount trade_account = TradeAccount.findCachedByUserId(user.getId());
			BigDecimal lost = trade_account.getLostWarnAmount();
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			df.setGroupingUsed(false);
			context.put("lost",df.format(lost));
		}else if(LOST_10000.equals(name)){
			TradeAccount trade_account = TradeAccount.findCachedByUserId(user.getId());
			BigDecimal lost = trade_account.getProfit();
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			df.setGroupingUsed(false);
			context.put("lost",df.format(lost));
		}

		// Pads the id to eight digits, so 42 becomes 00000042. createPending saves the row before
		// rendering so the id is already set.
		String agreementid = String.format("%08d",getId());
		context.put("agreementid",agreementid);

		return context;
	}

	/**
	 * The HTML path combines the branch setting, the creation date as yyyy/MM/dd and the padded
	 * id. created must therefore be set, or formatting fails.
	 */
	private void createHtmlAndSave(){
		createHTMLContent();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String time = sdf.format(getCreated());
		String htmlname = String.format("%s/%s/%s.html", Settings.branch(), time,String.format("%08d",getId()));
		updateColumns(cols -> {
			cols.set("params",params);
			cols.set("html",htmlname);
		});
	}
	public String getParams(String key){
		if(params == null){
			return null;
		}
		JSONObject objs = JSONObject.parser(params);
		return objs.getString(key);
	}
	/**
	 * Saves before rendering so the row has an id for the padded agreement number and the HTML
	 * path.
	 */
	public static Agreement createPending(User user,String name){
		Agreement agreement = new Agreement(user);
		agreement.setName(name);
		agreement.setStatus(Pending);
		agreement.setTemplate(Templates.get(name));
		agreement.setUserId(user.getId());
		agreement.setCreated(TradeDate.timeNow());
		agreement.save();

		agreement.createHtmlAndSave();

		return agreement;
	}
	/**
	 * Returns null for a name without a template, or when the user has already agreed. An existing
	 * row with an empty html column is rendered before it is returned, and if no row exists a new
	 * pending one is created.
	 */
	public static Agreement findPedingOrCreate(User user,String name){
		if(!Templates.containsKey(name)){
			return null;
		}
		Agreement ag = Model.of(Agreement.class).where("user_id = ? and name = ?",user.getId(),name).first();
		if(ag != null){
			if(ag.getStatus() == Agreed){
				return null;
			}else{
				if(ag.getHtml() == null || ag.getHtml().length() == 0){
					ag.createHtmlAndSave();
				}
				return ag;
			}
		}else{
			return createPending(user,name);
		}
	}

	public boolean isAgreed() {
		return status == Agreement.Agreed;
	}

	/**
	 * Except for FIRST_RECHARGE, a cached "F" returns null without querying. If the query finds no
	 * pending row, "F" is written for next time, and a found row writes nothing.
	 */
	public static Agreement findPendingAgreement(long user_id, String name) {
		String key = SU.cat("/agreement/",name,"/user/",user_id,"/",Pending);
		if(!FIRST_RECHARGE.equals(name)) {
			String pending = (String) ModelCache.read_cache(key);
			if(pending != null && "F".equals(pending)){
				return null;
			}
		}

		Agreement ag = Model.of(Agreement.class).where("user_id = ? and name = ? and status = ?",user_id,name,Pending).first();
		if(ag == null) {
			ModelCache.write_cache(key, "F");
		}
		return ag;
	}
	/**
	 * Sets the shared flag to "T" while pending and "F" otherwise, which decides whether
	 * findPendingAgreement queries or returns null at once.
	 */
	public void flushCache(){
		String key = SU.cat("/agreement/",getName(),"/user/",user_id,"/",Pending);
		if(getStatus() == Pending){
			ModelCache.write_cache(key,"T");
		}else{
			ModelCache.write_cache(key,"F");
		}
	}
	
    /**
     * Loads user 142, finds or creates its LOST_10000 agreement and prints the stored lost
     * parameter.
     */
    public static void main( String[] args ) {
    	User user = User.findCachedById(142);
    	Agreement agreement = Agreement.findPedingOrCreate(user, LOST_10000);
    	System.out.println(agreement.getParams("lost"));
    }
}
