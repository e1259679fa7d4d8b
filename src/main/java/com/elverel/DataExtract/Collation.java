/*
 * Mirrors the native library's collation identifiers as Java constants. Each constant's int is
 * read at class initialization from an exported global variable of the quoted name, and a reverse
 * map turns ints coming back from native calls into constants. TableDefinition passes getValue()
 * to the library when setting or adding collations, and uses enumForValue() to decode the default
 * collation it reads back.
 */
package com.elverel.DataExtract;

import com.sun.jna.NativeLibrary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Collation {
	/**
	 * Enum constants are constructed first during class initialization, so every getConstant call
	 * runs before the static block below. That is why the library is loaded inside getConstant
	 * rather than in an initializer placed after the constants.
	 */
	BINARY(getConstant("TAB_COLLATION_Binary")),

	AR(getConstant("TAB_COLLATION_ar")),
	CS(getConstant("TAB_COLLATION_cs")),
	CS_CI(getConstant("TAB_COLLATION_cs_CI")),
	CS_CI_AI(getConstant("TAB_COLLATION_cs_CI_AI")),
	DA(getConstant("TAB_COLLATION_da")),
	DE(getConstant("TAB_COLLATION_de")),
	EL(getConstant("TAB_COLLATION_el")),
	EN_GB(getConstant("TAB_COLLATION_en_GB")),
	EN_US(getConstant("TAB_COLLATION_en_US")),
	EN_US_CI(getConstant("TAB_COLLATION_en_US_CI")),
	ES(getConstant("TAB_COLLATION_es")),
	ES_CI_AI(getConstant("TAB_COLLATION_es_CI_AI")),
	ET(getConstant("TAB_COLLATION_et")),
	FI(getConstant("TAB_COLLATION_fi")),
	FR_CA(getConstant("TAB_COLLATION_fr_CA")),
	FR_FR(getConstant("TAB_COLLATION_fr_FR")),
	FR_FR_CI_AI(getConstant("TAB_COLLATION_fr_FR_CI_AI")),
	HE(getConstant("TAB_COLLATION_he")),
	HU(getConstant("TAB_COLLATION_hu")),
	IS(getConstant("TAB_COLLATION_is")),
	IT(getConstant("TAB_COLLATION_it")),
	JA(getConstant("TAB_COLLATION_ja")),
	JA_JIS(getConstant("TAB_COLLATION_ja_JIS")),
	KO(getConstant("TAB_COLLATION_ko")),
	LT(getConstant("TAB_COLLATION_lt")),
	LV(getConstant("TAB_COLLATION_lv")),
	NL_NL(getConstant("TAB_COLLATION_nl_NL")),
	NN(getConstant("TAB_COLLATION_nn")),
	PL(getConstant("TAB_COLLATION_pl")),
	PT_BR(getConstant("TAB_COLLATION_pt_BR")),
	PT_BR_CI_AI(getConstant("TAB_COLLATION_pt_BR_CI_AI")),
	PT_PT(getConstant("TAB_COLLATION_pt_PT")),
	ROOT(getConstant("TAB_COLLATION_root")),
	RU(getConstant("TAB_COLLATION_ru")),
	SL(getConstant("TAB_COLLATION_sl")),
	SV_FI(getConstant("TAB_COLLATION_sv_FI")),
	SV_SE(getConstant("TAB_COLLATION_sv_SE")),
	TR(getConstant("TAB_COLLATION_tr")),
	UK(getConstant("TAB_COLLATION_uk")),
	VI(getConstant("TAB_COLLATION_vi")),
	ZH_HANS_CN(getConstant("TAB_COLLATION_zh_Hans_CN")),
	ZH_HANT_TW(getConstant("TAB_COLLATION_zh_Hant_TW"));

	private static final Map<Integer, Collation> valueToEnum;

	static {
		// Built after all constants exist; if two constants read the same int, the later one in
		// declaration order overwrites the earlier mapping.
		HashMap<Integer, Collation> map = new HashMap<Integer, Collation>();
		for (Collation e : Collation.values()) {
			map.put(e.getValue(), e);
		}
		// enumForValue looks up this map and yields null for any int that no constant read, so
		// getDefaultCollation can return null.
		valueToEnum = Collections.unmodifiableMap(map);
	}

	private int value;
	Collation(int valueRef) { this.value = valueRef; }

	/**
	 * Returns the value of this enum constant.
	 * @return the value of this enum constant
	 */
	public int getValue() { return this.value; }

	/**
	 * Returns the enum constant for this value.
	 * @param value a enum constant value
	 * @return the enum constant for this value
	 */
	public static Collation enumForValue(int value) { return valueToEnum.get(value); }

	/**
	 * Left without an initializer, so the first constant's getConstant call sees its default null,
	 * loads the library and stores it here for every later constant to reuse.
	 */
	private static NativeLibrary nativeLib;
	private static int getConstant(String name) {
		if (nativeLib == null) {
			nativeLib = NativeLibrary.getInstance("DataExtract");
		}
		// Reads a native-order int from the global's address, so the symbol holds the identifier
		// itself.
		return nativeLib.getGlobalVariableAddress(name).getInt(0);
	}
}
