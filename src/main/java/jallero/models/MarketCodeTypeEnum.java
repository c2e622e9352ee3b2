/*
 * Instrument categories that MarketCode attaches to its codes.
 */
package jallero.models;

public enum MarketCodeTypeEnum {
	Index,
	GFuture,
	ETF,
	IXFutures
}
