/*
 * Immutable triple that pairs a unified instrument code with the code used to fetch it and its
 * market type.
 */
package jallero.models;

public class MarketCode {
	private final String unite_code;
	private final String fetch_code;
	private final MarketCodeTypeEnum type;
	public MarketCode(String unite_code,
			          String fetch_code,
			          MarketCodeTypeEnum type){

		this.unite_code = unite_code;
		this.fetch_code = fetch_code;
		this.type = type;
	}
	public String getUniteCode(){
		return unite_code;
	}
	public String getFetchCode(){
		return fetch_code;
	}
	public MarketCodeTypeEnum getType(){
		return type;
	}

}
