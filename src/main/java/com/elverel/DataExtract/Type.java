/*
 * Maps the native column type identifiers to constants, each read from the exported global of the
 * quoted name when the class initializes. TableDefinition sends getValue() when adding columns and
 * decodes getColumnType results through enumForValue.
 */
package com.elverel.DataExtract;

import com.sun.jna.NativeLibrary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Type {
	INTEGER(getConstant("TAB_TYPE_Integer")),
	DOUBLE(getConstant("TAB_TYPE_Double")),
	BOOLEAN(getConstant("TAB_TYPE_Boolean")),
	DATE(getConstant("TAB_TYPE_Date")),
	DATETIME(getConstant("TAB_TYPE_DateTime")),
	DURATION(getConstant("TAB_TYPE_Duration")),
	CHAR_STRING(getConstant("TAB_TYPE_CharString")),
	UNICODE_STRING(getConstant("TAB_TYPE_UnicodeString"));

	private static final Map<Integer, Type> valueToEnum;

	static {
		HashMap<Integer, Type> map = new HashMap<Integer, Type>();
		for (Type e : Type.values()) {
			map.put(e.getValue(), e);
		}
		valueToEnum = Collections.unmodifiableMap(map);
	}

	private int value;
	Type(int valueRef) { this.value = valueRef; }

	public int getValue() { return this.value; }
	/**
	 * Returns null for an int that no constant read, so getColumnType can return null.
	 */
	public static Type enumForValue(int value) { return valueToEnum.get(value); }

	private static NativeLibrary nativeLib;
	/**
	 * Lazy library load, as in Collation and Result, each keeping its own field.
	 */
	private static int getConstant(String name) {
		if (nativeLib == null) {
			nativeLib = NativeLibrary.getInstance("DataExtract");
		}
		return nativeLib.getGlobalVariableAddress(name).getInt(0);
	}
}
