/*
 * Maps rows of the trade_settings table, each a name and value pair, and gives static helpers that
 * read a value by name as an int or a float with a fallback default, write a value by updating the
 * matching row or inserting a new one, and fetch a row through the shared model cache.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import java.io.Serializable;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;

@Table(name = "trade_settings")
public class TradeSetting extends Base implements Serializable {
	private static final long serialVersionUID = 2164862116804410692L;
	private static final Logger LOG = LoggerFactory.getLogger(TradeSetting.class.getName());
	
	/**
	 * Checked by getInt before the table, keyed by setting name.
	 */
	private final static HashMap<String,String> cached = new HashMap<>();

	@Column(name = "id")
	private long id;

	@Column(name = "name")
	private String name;

	@Column(name = "value")
	private String value;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Looks in the static map first. On a miss it reads the first row with a matching name while
	 * holding the map's lock. With no row it returns the default, so getInt("x", 5) gives 5 when
	 * no row named x exists. A stored value that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getInt(String name, int default_value) {
		String  value = cached.get(name);
		 if (value == null) {
			synchronized (cached) {
				TradeSetting setting = Model.of(TradeSetting.class)
						.where("name = ?", name)
						.first();
				if (setting != null) {
					value = setting.getValue();
				}
			}
		}
		if (value != null) {
			return Integer.parseInt(value);
		}
		return default_value;
	}
	/**
	 * Queries the table on every call. A non-numeric stored value makes Float.valueOf throw
	 * NumberFormatException.
	 */
	public static Float getFloat(String name, float default_value){
		 TradeSetting setting=Model.of(TradeSetting.class)
					.where("name = ?", name)
					.first();
		 if (setting != null) {	
		return Float.valueOf(setting.getValue());
		 }
		 return default_value;
	}

	/**
	 * Works as an upsert by name: an existing row gets its value replaced, otherwise a new row is
	 * inserted. The value is stored in its toString form, so a null _value throws
	 * NullPointerException before anything is saved.
	 */
	public static void setValue(String name, Object _value) {
		 TradeSetting setting =Model.of(TradeSetting.class)
				.where("name = ?", name)
				.first();
		if (setting != null) {	
			setting.value=_value.toString();
			setting.save();
		} else {
			setting =new TradeSetting();
			setting.name=name;
			setting.value=_value.toString();
			setting.save();
		}
	}

	/**
	 * Uses the ModelCache key /security/ followed by code. The loader queries the first row whose
	 * name equals code and yields null when no row matches.
	 */
	public static TradeSetting findCachedByCode(String code) {

		return ModelCache.fetch(SU.cat("/security/",code), (key) -> {
		   return Model.of(TradeSetting.class)
		    .where("name = ?",code).first();
		});
		}


	/**
	 * Test harness.
	 *
	 */


	public static void main(String[] args) {

		TradeSetting setting= findCachedByCode("000300");
		
		System.out.println(setting);



	}


}
