/*
 * Converts a zero-terminated array of 16-bit units in native memory into a Java String, as
 * TableDefinition.getColumnName does for the names the library returns.
 */
package com.elverel;

import com.sun.jna.Pointer;

import java.util.ArrayList;

public class StringUtils {
    public static String TableauStringToString(Pointer stringAsUint16Array) {
        ArrayList<Character> stringAsCharArrayList = new ArrayList<Character>();
        short nextShort = stringAsUint16Array.getShort(0);
        int next = 2;
        // Each unit becomes one char unchanged: units 0x0041, 0x0042, 0 give "AB", and a leading 0
        // gives an empty string.
        while (nextShort != 0) {
            stringAsCharArrayList.add((char)nextShort);
            nextShort = stringAsUint16Array.getShort(next);
            next += 2;
        }
        char[] stringAsCharArray = new char[stringAsCharArrayList.size()];
        for (int j = 0; j < stringAsCharArrayList.size(); j++) {
            stringAsCharArray[j] = stringAsCharArrayList.get(j);
        }
        return new String(stringAsCharArray);
    }
}
