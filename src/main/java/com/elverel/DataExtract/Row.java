package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.TableauException;

/**
 * A reusable native row buffer shaped by a table definition. Fill each column, insert the row into
 * a Table, then overwrite the columns for the next row. Column numbers go straight to the library
 * and are not checked in Java.
 */
public class Row {
	static {
		// Binds this class's native methods and registers the single library shutdown hook.
		Native.register("DataExtract");
        ShutdownHook.register();
	}

	/**
	 * Create a row that will be used to insert data into a table within an extract.
	 * The row data must match the table definition in both length and type.
	 * Once inserted into a table, the Row can be re-used to insert more data.
	 *
	 * @param tableDefinition	The table definition that represents this extract row.
	 * @throws TableauException
	 */
	public Row(TableDefinition tableDefinition) throws TableauException {
		PointerByReference handleRef = new PointerByReference();
		int returnCode = TabRowCreate(handleRef, tableDefinition.getHandle());
		if (Result.enumForValue(returnCode) != Result.SUCCESS) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// The handle is set only after success, so a failed constructor leaves nothing to close.
		this.handle = handleRef.getValue();
	}

	/**
	 * Closes this row if needed.
	 * <p><blockquote><pre>{@code
	 * Row r = new Row(tableDefinition);
	 * // use r as desired
	 * r.close();
	 * }</pre></blockquote>
	 */
	public void close() {
		// Nulling the handle makes close idempotent, so a later finalize does not release the row
		// twice.
		if (this.handle != null) {
			TabRowClose(this.handle);
			this.handle = null;
		}
	}
	
	/**
	 * This is a backstop for rows never closed explicitly. It runs whenever the garbage collector
	 * chooses, or not at all.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

	/**
	 * Sets a column within a row to a null value.
	 *
	 * @param columnNumber The column number to set the value.
	 * @throws TableauException
	 */
	public void setNull(int columnNumber) throws TableauException {
		int returnCode = TabRowSetNull(this.handle, columnNumber);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets an integer value within the given row for the given column number.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param value	The value to set within the row.
	 * @throws TableauException
	 */
	public void setInteger(int columnNumber, int value) throws TableauException {
		int returnCode = TabRowSetInteger(this.handle, columnNumber, value);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a double value within the given row for the given column number.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param value	The value to set within the row.
	 * @throws TableauException
	 */
	public void setDouble(int columnNumber, double value) throws TableauException {
		int returnCode = TabRowSetDouble(this.handle, columnNumber, value);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a boolean value within the given row for the given column number.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param value	The value to set within the row.
	 * @throws TableauException
	 */
	public void setBoolean(int columnNumber, boolean value) throws TableauException {
		// JNA passes a Java boolean to native code as a 32-bit int, 1 for true and 0 for false.
		int returnCode = TabRowSetBoolean(this.handle, columnNumber, value);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a string value within the given row for the given column number.
	 * The value is supplied using wide characters. These string values are converted into UTF16 internally.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param value	The value to set within the row.
	 * @throws TableauException
	 */
	public void setString(int columnNumber, String value) throws TableauException {
		// WString is passed as a native wide-character string, whose width depends on the
		// platform. The library converts it to UTF-16.
		int returnCode = TabRowSetString(this.handle, columnNumber, new WString(value));
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a char string value within the given row for the given column number.
	 * The value is handed to the library encoded in UTF8, which it uses directly without conversion.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param value	The value to set within the row.
	 * @throws TableauException
	 */
	public void setCharString(int columnNumber, String value) throws TableauException {
		// Native.toByteArray appends a terminating zero byte. For example, "é" becomes the three
		// bytes 0xC3 0xA9 0x00.
		int returnCode = TabRowSetCharString(this.handle, columnNumber, Native.toByteArray(value, "UTF-8"));
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a date value within the given row for the column number identified.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param year	The year for this date value.
	 * @param month	The month within the year for this date value.
	 * @param day The day within the month for this date value.
	 * @throws TableauException
	 */
	public void setDate(int columnNumber, int year, int month, int day) throws TableauException {
		// No range check is done in Java. The year, month and day values are passed through
		// unchanged.
		int returnCode = TabRowSetDate(this.handle, columnNumber, year, month, day);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a datetime value within the given row for the column number identified.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param year	The year for this datetime value.
	 * @param month	The month within the year for this datetime value.
	 * @param day The day within the month for this datetime value.
	 * @param hour The hour for this datetime value.
	 * @param minute The minute for this datetime value.
	 * @param second The second for this datetime value.
	 * @param fraction The fraction of a second for this datetime value.
	 * @throws TableauException
	 */
	public void setDateTime(int columnNumber, int year, int month, int day, int hour, int minute, int second, int fraction) throws TableauException {
		// Every component, including fraction, is passed through unchanged. Its meaning is defined
		// by the library.
		int returnCode = TabRowSetDateTime(this.handle, columnNumber, year, month, day, hour, minute, second, fraction);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Sets a duration value within the given row for the column number identified.
	 *
	 * @param columnNumber The column number to set the value.
	 * @param days The days for this duration value.
	 * @param hours The hours for this duration value.
	 * @param minutes The minutes for this duration value.
	 * @param seconds The seconds for this duration value.
	 * @param fraction The fraction of a second for this duration value.
	 * @throws TableauException
	 */
	public void setDuration(int columnNumber, int days, int hours, int minutes, int seconds, int fraction) throws TableauException {
		int returnCode = TabRowSetDuration(this.handle, columnNumber, days, hours, minutes, seconds, fraction);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	private Pointer handle;
	private Object parent;
	
	public Pointer getHandle() { return this.handle; }
	/**
	 * Wraps an existing handle. The parent is held only to keep its owner reachable.
	 */
	protected Row(Pointer handle, Object parent) {
		this.handle = handle;
		this.parent = parent;
	}
	
	private static native int TabRowCreate(PointerByReference outRow, Pointer tableDefinition);
	private static native int TabRowClose(Pointer row);
	private static native int TabRowSetNull(Pointer row, int columnNumber);
	private static native int TabRowSetInteger(Pointer row, int columnNumber, int value);
	private static native int TabRowSetDouble(Pointer row, int columnNumber, double value);
	private static native int TabRowSetBoolean(Pointer row, int columnNumber, boolean value);
	private static native int TabRowSetString(Pointer row, int columnNumber, WString value);
	private static native int TabRowSetCharString(Pointer row, int columnNumber, byte[] value);
	private static native int TabRowSetDate(Pointer row, int columnNumber, int year, int month, int day);
	private static native int TabRowSetDateTime(Pointer row, int columnNumber, int year, int month, int day, int hour, int minute, int second, int fraction);
	private static native int TabRowSetDuration(Pointer row, int columnNumber, int days, int hours, int minutes, int seconds, int fraction);
	/**
	 * Native.register binds only the native methods declared in the registering class, so each
	 * wrapper declares its own copy of this function.
	 */
	public static native WString TabGetLastErrorMessage();
}
