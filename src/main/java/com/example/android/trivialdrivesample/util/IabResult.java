package com.example.android.trivialdrivesample.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {

	String message;

	int responseCode;

	/**
	 * Constructor
	 *
	 * @param responseCode the response code
	 * @param message the message
	 */
	public IabResult(int responseCode, String message) {
		this.responseCode = responseCode;
		// Null or blank messages are replaced by the description alone. Otherwise the description
		// is appended, as in "Timeout (response: <description>)".
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(responseCode);
		} else {
			this.message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
		}
	}

	/**
	 * Get the message
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get the response code
	 *
	 * @return the response code
	 */
	public int getResponse() {
		return responseCode;
	}

	/**
	 * Indicate whether the operation was failure
	 *
	 * @return {@code true} if the operation was failure
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Indicate whether the operation was success
	 *
	 * @return {@code true} if the operation was success
	 */
	public boolean isSuccess() {
		// Only code 0 counts as success; every other value, negative ones included, is a failure.
		return responseCode == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
