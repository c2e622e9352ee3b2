/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: the unchecked error of a refused transfer or transaction.
 */
package com.dehuinet.activerecord;

public class TransactionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int code;

	public TransactionException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
