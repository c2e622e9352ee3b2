/*
 * Unchecked exception carrying an API error message up the stack.
 */
package jallero.http.api;

public class ApiError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ApiError(String message) {
		super(message);
	}
}
