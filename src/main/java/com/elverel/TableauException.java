package com.elverel;

/**
 * Thrown when a call into the native DataExtract library fails.
 * Its message is the library's own message for the failure.
 */
public class TableauException extends Exception {
	/**
	 * Kept as a raw int. Map it back with Result.enumForValue, as the tests do.
	 */
	private final int resultCode;

	/**
	 * @param resultCode	The result code that the native library returned.
	 * @param message	The native library's message for the failure.
	 */
	public TableauException(int resultCode, String message) {
		super(message);
		this.resultCode = resultCode;
	}

	/**
	 * @return	The result code that the native library returned, one of the values of {@link com.elverel.DataExtract.Result}.
	 */
	public int getResultCode() { return this.resultCode; }
}
