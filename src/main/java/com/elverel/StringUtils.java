package com.elverel;

import com.sun.jna.Pointer;

import java.util.ArrayList;

public class StringUtils {
    public static String TableauStringToString(Pointer stringAsUint16Array) {
        int i = 0;
        ArrayList<Character> stringAsCharArrayList = new ArrayList<Character>();
        short nextShort = stringAsUint16Array.getShort((long)i);
        int next = 2;
        while (nextShort != 0) {
            stringAsCharArrayList.add(Character.valueOf((char)nextShort));
            nextShort = stringAsUint16Array.getShort((long)next);
            next += 2;
        }
        char[] stringAsCharArray = new char[stringAsCharArrayList.size()];
        for (int j = 0; j < stringAsCharArrayList.size(); j++) {
            stringAsCharArray[j] = stringAsCharArrayList.get(j);
        }
        return new String(stringAsCharArray);
    }
}
