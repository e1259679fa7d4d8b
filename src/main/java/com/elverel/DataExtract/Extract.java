package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.TableauException;

/**
 * Owns one native extract handle, which is released only by close() or finalization. One instance
 * is not to be used from more than one thread.
 */
public class Extract implements AutoCloseable {
	static {
		// Binds the native methods declared below to the DataExtract library. It also ensures the
		// library is shut down when the JVM exits.
		Native.register("DataExtract");
        ShutdownHook.register();
	}

	/**
	 * Creates a new Tableau Data Extract file in a writable position within the filesystem.
	 * The APIs used to interact with an extract returned by this API are not safe for use across multiple threads.
	 * @param path A writable path within the file system to create this extract. If an extract already exists at
	 *             that location, an Exception is thrown.
	 * @throws TableauException
	 */
	public Extract(String path)  throws TableauException {
		PointerByReference handleRef = new PointerByReference();
		int returnCode = TabExtractCreate(handleRef, new WString(path));
		// An unknown code maps to null, so it is also treated as a failure here.
		if (Result.enumForValue(returnCode) != Result.SUCCESS) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// The handle is set only after success, so a failed constructor leaves nothing to close.
		this.handle = handleRef.getValue();
	}

	/**
	 * Closes this extract if needed.
	 * <p><blockquote><pre>{@code
	 * Extract e = new Extract(path);
	 * // use e as desired
	 * e.close();
	 * }</pre></blockquote>
	 */
	@Override
	public void close() {
		// Nulling the handle makes close idempotent, so a second close or a later finalize does
		// not release it twice.
		if (this.handle != null) {
			TabExtractClose(this.handle);
			this.handle = null;
		}
	}
	
	/**
	 * This is a backstop for extracts never closed explicitly. It runs whenever the garbage
	 * collector chooses, or not at all.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

	/**
	 * Adds a table for this extract.
	 * All tables must be defined and created prior to adding any data to them.
	 * Once the table is created, it can be modified through the {@link Table} API.
	 *
	 * @param tableName The incoming table name, this can be any valid UTF-8 string and is not necessarily
	 *                  limited to the Tableau table naming restrictions.
	 * @param tableDefinition	The definition of the table to add to the extract.
	 *                          The definition must have at least one column.
	 *                          How the table is created and the table name as seen by the user is up to the client application
	 *                          as well as the specific column and table names used.
	 *                          Columns within this table definition cannot be modified or re-used after creation.
	 * @throws TableauException
	 * @return	The table that was added to this extract.
	 */
	public Table addTable(String tableName, TableDefinition tableDefinition) throws TableauException {
		PointerByReference tableRef = new PointerByReference();
		int returnCode = TabExtractAddTable(this.handle, new WString(tableName), tableDefinition.getHandle(), tableRef);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// The Table keeps this Extract as its parent, so the extract stays reachable and
		// unfinalized for as long as the table is.
		return new Table(tableRef.getValue(), this);
	}

	private Pointer handle;
	private Object parent;
	
	public Pointer getHandle() { return this.handle; }
	/**
	 * Wraps an existing handle. The parent is held only to keep its owner reachable.
	 */
	protected Extract(Pointer handle, Object parent) {
		this.handle = handle;
		this.parent = parent;
	}
	
	private static native int TabExtractCreate(PointerByReference outExtract, WString path);
	private static native int TabExtractClose(Pointer extract);
	private static native int TabExtractAddTable(Pointer extract, WString tableName, Pointer tableDefinition, PointerByReference outTable);
	public static native WString TabGetLastErrorMessage();
}
