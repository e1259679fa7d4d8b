/*
 * Maps the native library's integer result codes to constants, each read at class initialization
 * from the exported global of the quoted name. The constructors of Extract, Row and
 * TableDefinition decode a return code with enumForValue and fail unless it is SUCCESS. Their
 * other methods test the code against 0 directly.
 */
package com.elverel.DataExtract;

import com.sun.jna.NativeLibrary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Result {
	SUCCESS(getConstant("TAB_RESULT_Success")),
	OUT_OF_MEMORY(getConstant("TAB_RESULT_OutOfMemory")),
	PERMISSION_DENIED(getConstant("TAB_RESULT_PermissionDenied")),
	INVALID_FILE(getConstant("TAB_RESULT_InvalidFile")),
	FILE_EXISTS(getConstant("TAB_RESULT_FileExists")),
	TOO_MANY_FILES(getConstant("TAB_RESULT_TooManyFiles")),
	FILE_NOT_FOUND(getConstant("TAB_RESULT_FileNotFound")),
	FISK_FULL(getConstant("TAB_RESULT_DiskFull")),
	DIRECTORY_NOT_EMPTY(getConstant("TAB_RESULT_DirectoryNotEmpty")),
	NO_SUCH_DATABASE(getConstant("TAB_RESULT_NoSuchDatabase")),
	QUERY_ERROR(getConstant("TAB_RESULT_QueryError")),
	NULL_ARGUMENT(getConstant("TAB_RESULT_NullArgument")),
	DATA_ENGINE_ERROR(getConstant("TAB_RESULT_DataEngineError")),
	CANCELLED(getConstant("TAB_RESULT_Cancelled")),
	BAD_INDEX(getConstant("TAB_RESULT_BadIndex")),
	PROTOCOL_ERROR(getConstant("TAB_RESULT_ProtocolError")),
	NETWORK_ERROR(getConstant("TAB_RESULT_NetworkError")),
	INTERNAL_ERROR(getConstant("TAB_RESULT_InternalError")),
	WRONG_TYPE(getConstant("TAB_RESULT_WrongType")),
	USAGE_ERROR(getConstant("TAB_RESULT_UsageError")),
	INVALID_ARGUMENT(getConstant("TAB_RESULT_InvalidArgument")),
	BAD_HANDLE(getConstant("TAB_RESULT_BadHandle")),
	UNKNOWN_ERROR(getConstant("TAB_RESULT_UnknownError"));

	private static final Map<Integer, Result> valueToEnum;

	static {
		// A code that no constant read has no entry here, so enumForValue returns null and the
		// callers' SUCCESS comparison treats that code as failure.
		HashMap<Integer, Result> map = new HashMap<Integer, Result>();
		for (Result e : Result.values()) {
			map.put(e.getValue(), e);
		}
		valueToEnum = Collections.unmodifiableMap(map);
	}

	private int value;
	Result(int valueRef) { this.value = valueRef; }

	public int getValue() { return this.value; }
	public static Result enumForValue(int value) { return valueToEnum.get(value); }

	private static NativeLibrary nativeLib;
	/**
	 * Loads the library on the first call, during construction of the first constant, and reuses
	 * it afterwards; the int is read from the global's address.
	 */
	private static int getConstant(String name) {
		if (nativeLib == null) {
			nativeLib = NativeLibrary.getInstance("DataExtract");
		}
		return nativeLib.getGlobalVariableAddress(name).getInt(0);
	}
}
