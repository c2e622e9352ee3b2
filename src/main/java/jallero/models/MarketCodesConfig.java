/*
 * Holds the fixed list of market codes, each pairing a code with the code used to fetch its quotes
 * and a market type, and selects fetch codes by type.
 */
package jallero.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketCodesConfig {
	/**
	 * Arrays.asList gives a fixed-size list, so add and remove on codes throw.
	 */
	public static final List<MarketCode> codes = Arrays.asList(
			new MarketCode("000300", "sh000300", MarketCodeTypeEnum.Index), // 沪深300
			new MarketCode("000001", "sh000001", MarketCodeTypeEnum.Index), // 上证指数
			new MarketCode("510050", "sh510050", MarketCodeTypeEnum.ETF), // 上证50ETF
			new MarketCode("IF0", "CFF_RE_IF0", MarketCodeTypeEnum.IXFutures), // 沪深300股指期货
			new MarketCode("AU0", "nf_AU0", MarketCodeTypeEnum.GFuture), // 黄金期货
			new MarketCode("RB0", "nf_RB0", MarketCodeTypeEnum.GFuture)); // 螺纹钢期货

	public static List<String> getAllFetchCodes() {
		return getFetchCodesByType(Arrays.asList(MarketCodeTypeEnum.values()));
	}

	public static List<String> getGFutureFetchCodes() {
		return getFetchCodesByType(Arrays.asList(MarketCodeTypeEnum.GFuture));
	}

	public static List<String> getFetchCodesByType(List<MarketCodeTypeEnum> types) {
		List<String> fetch_codes = new ArrayList<>();
		for (MarketCode code : codes) {
			// The result follows the order of codes, not of types; for GFuture alone it is
			// [nf_AU0, nf_RB0], and an empty types list gives an empty result.
			if (types.contains(code.getType())) {
				fetch_codes.add(code.getFetchCode());
			}
		}
		return fetch_codes;
	}
}
