package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.StringUtils;
import com.elverel.TableauException;

/**
 * Owns a native table-definition handle. Columns are numbered in the order they are added, and Row
 * setters and getColumnName use those numbers.
 */
public class TableDefinition {
	static {
		// Binds this class's native methods and registers the single library shutdown hook.
		Native.register("DataExtract");
        ShutdownHook.register();
	}

	/**
	 * Creates a table definition for use in interacting with tables within an Extract.
	 * A table definition can be reused for more than one table or Row in a single Tableau Data Extract.
	 * All columns must be added immediately. The TableDefinition cannot be modified once pass the definition to an addTable() call.
	 *
	 * @throws TableauException
	 */
	public TableDefinition() throws TableauException {
		PointerByReference handleRef = new PointerByReference();
		int returnCode = TabTableDefinitionCreate(handleRef);
		if (Result.enumForValue(returnCode) != Result.SUCCESS) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// The handle is set only after success, so a failed constructor leaves nothing to close.
		this.handle = handleRef.getValue();
	}

	/**
	 * Closes this table definition if needed.
	 * <p><blockquote><pre>{@code
	 * TableDefinition d = new TableDefinition()
	 * // use d as desired
	 * d.close();
	 * }</pre></blockquote>
	 */
	public void close() {
		// Nulling the handle makes close idempotent, so a later finalize does not release the
		// definition twice.
		if (this.handle != null) {
			TabTableDefinitionClose(this.handle);
			this.handle = null;
		}
	}
	
	/**
	 * This is a backstop for definitions never closed explicitly. It runs whenever the garbage
	 * collector chooses, or not at all.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

	/**
	 * Get the default collation for a table.
	 * The default collation is used when no explicit collation has been set on a column.
	 *
	 * @return	The default collation for this table.
	 * @throws TableauException
	 */
	public Collation getDefaultCollation() throws TableauException {
		IntByReference collationRef = new IntByReference();
		int returnCode = TabTableDefinitionGetDefaultCollation(this.handle, collationRef);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// Returns null if the library reports a collation number that no constant carries.
		return Collation.enumForValue(collationRef.getValue());
	}

	/**
	 * Sets the default collation for a table. Any new columns added after this point will use this default collation
	 * unless a different collation is explicitly set.
	 *
	 * @param collation	The collation to use as a default for this table.
	 * @throws TableauException
	 */
	public void setDefaultCollation(Collation collation) throws TableauException {
		// Only columns added afterwards pick up this default, so call it before the addColumn
		// calls it should affect. A null collation throws NullPointerException before any native
		// call.
		int returnCode = TabTableDefinitionSetDefaultCollation(this.handle, collation.getValue());
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Adds a column to the table. The ordering of added columns is the order that these columns
	 * and data are expected to be inserted later on.
	 * Once inserted into a table, the table definition must still be alive.
	 *
	 * @param columnName	The name of the column within this table definition. Column names must be unique within a table.
	 * @param columnType	The type for this column within this table. Each column within a table can be a different type.
	 * @throws TableauException
	 */
	public void addColumn(String columnName, Type columnType) throws TableauException {
		// The column takes the current default collation. A null columnType throws
		// NullPointerException before the native call.
		int returnCode = TabTableDefinitionAddColumn(this.handle, new WString(columnName), columnType.getValue());
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Adds a column to the table with the supplied collation. The ordering of added columns is the order that these columns
	 * and data are expected to be inserted later on. This collation value will be ignored
	 * for non-string columns, the default collation is used on all non-string columns.
	 * Once inserted into a table, the table definition must still be alive.
	 *
	 * @param columnName	The name of the column within this table definition. Column names must be unique within a table.
	 * @param columnType	The type for this column within this table. Each column within a table can be a different type.
	 * @param columnCollation	The collation to be used when sorting string columns.
	 * @throws TableauException
	 */
	public void addColumnWithCollation(String columnName, Type columnType, Collation columnCollation) throws TableauException {
		// A null columnType or columnCollation throws NullPointerException before the native call.
		int returnCode = TabTableDefinitionAddColumnWithCollation(this.handle, new WString(columnName), columnType.getValue(), columnCollation.getValue());
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
	}

	/**
	 * Gets the number of columns for this table definition.
	 *
	 * @return	The number of columns in this definition.
	 * @throws TableauException
	 */
	public int getColumnCount() throws TableauException {
		IntByReference columnCountRef = new IntByReference();
		int returnCode = TabTableDefinitionGetColumnCount(this.handle, columnCountRef);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// The value is meaningful only when the call succeeded, which is checked above.
		return columnCountRef.getValue();
	}

	/**
	 * Gets the column name of the given column within a table definition. Columns
	 * are identified by their index from 0 to column count - 1, inclusive.
	 *
	 * @param columnIndex	The column index of the column within a table.
	 * @return	The column name of the given column within the table definition
	 * @throws TableauException
	 */
	public String getColumnName(int columnIndex) throws TableauException {
		PointerByReference columnNameRef = new PointerByReference();
		// Valid indexes run from 0 to getColumnCount() - 1.
		int returnCode = TabTableDefinitionGetColumnName(this.handle, columnIndex, columnNameRef);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// The name arrives as a pointer to zero-terminated 16-bit units. StringUtils copies them
		// into a Java String.
		return StringUtils.TableauStringToString(columnNameRef.getValue());
	}

	/**
	 * Gets the column type of a column within a table definition.
	 *
	 * @param columnIndex	The column index of the column within a table.
	 * @return	The column type of a column within a table
	 * @throws TableauException  
	 */
	public Type getColumnType(int columnIndex) throws TableauException {
		IntByReference columnTypeRef = new IntByReference();
		int returnCode = TabTableDefinitionGetColumnType(this.handle, columnIndex, columnTypeRef);
		if (returnCode != 0) {
			throw new TableauException(returnCode, TabGetLastErrorMessage().toString());
		}
		// Returns null if the library reports a type number that no constant carries.
		return Type.enumForValue(columnTypeRef.getValue());
	}

	private Pointer handle;
	private Object parent;

	public Pointer getHandle() { return this.handle; }
	/**
	 * Wraps an existing handle. The parent is held only to keep its owner reachable.
	 */
	protected TableDefinition(Pointer handle, Object parent) {
		this.handle = handle;
		this.parent = parent;
	}
	
	private static native int TabTableDefinitionCreate(PointerByReference outTableDefinition);
	private static native int TabTableDefinitionClose(Pointer tableDefinition);
	private static native int TabTableDefinitionGetDefaultCollation(Pointer tableDefinition, IntByReference outCollation);
	private static native int TabTableDefinitionSetDefaultCollation(Pointer tableDefinition, int collation);
	private static native int TabTableDefinitionAddColumn(Pointer tableDefinition, WString columnName, int columnType);
	private static native int TabTableDefinitionAddColumnWithCollation(Pointer tableDefinition, WString columnName, int columnType, int columnCollation);
	private static native int TabTableDefinitionGetColumnCount(Pointer tableDefinition, IntByReference outColumnCount);
	private static native int TabTableDefinitionGetColumnName(Pointer tableDefinition, int columnIndex, PointerByReference outName);
	private static native int TabTableDefinitionGetColumnType(Pointer tableDefinition, int columnIndex, IntByReference outColumnType);
	/**
	 * Declared here because Native.register binds only this class's own native methods.
	 */
	public static native WString TabGetLastErrorMessage();
}
