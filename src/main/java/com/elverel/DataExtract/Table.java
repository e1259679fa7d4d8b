package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.elverel.TableauException;

/**
 * Handle to a table inside an extract. It has no close of its own; its lifetime is tied to the
 * extract, which it keeps as its parent.
 */
public class Table {
	static {
		Native.register("DataExtract");
        ShutdownHook.register();
	}

	/**
	 * Inserts a row into the given table of an extract.
	 * The row data must match the table definition for this table both in length and type.
	 *
	 * @param row	A row that needs to be inserted into this table.
	 * @throws TableauException
	 */
	public void insert(Row row) throws TableauException {
		// The row's handle is passed as it stands. After a successful insert, the same Row may be
		// refilled and inserted again.
		int returnCode = TabTableInsert(this.handle, row.getHandle());
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	private Pointer handle;
	private Object parent;
	
	public Pointer getHandle() { return this.handle; }
	protected Table(Pointer handle, Object parent) {
		this.handle = handle;
		this.parent = parent;
	}
	
	private static native int TabTableInsert(Pointer table, Pointer row);
	/**
	 * Declared here because Native.register binds only this class's own native methods.
	 */
	public static native WString TabGetLastErrorMessage();
}
