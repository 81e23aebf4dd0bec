package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {

	IabResult result;

	/**
	 * Constructor
	 *
	 * @param result the result
	 */
	public IabException(IabResult result) {
		this(result, (Exception) null);
	}

	/**
	 * Constructor with exception
	 *
	 * @param result the result
	 * @param cause the Exception
	 */
	public IabException(IabResult result, Exception cause) {
		// The message is taken from result, so result must not be null.
		super(result.getMessage(), cause);
		this.result = result;
	}

	/**
	 * Constructor with response code and message
	 *
	 * @param response the response code
	 * @param message the message
	 */
	public IabException(int response, String message) {
		// The stored message is built by IabResult, with the response description added.
		this(new IabResult(response, message));
	}

	/**
	 * Constructor with response code, message and exception
	 *
	 * @param response the response code
	 * @param message the message
	 * @param cause the Exception
	 */
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/**
	 * Getter: result
	 *
	 * @return the IabResult
	 */
	public IabResult getResult() {
		return result;
	}
}
