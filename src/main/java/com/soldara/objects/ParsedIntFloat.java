/*
 * Parses the first two strings of an array into an int and a float, so {"3", "0.5"} gives 3 and
 * 0.5f; a shorter array or unparsable text throws.
 */
package com.soldara.objects;

public class ParsedIntFloat {

    public final int intValue;
    public final float floatValue;

    public ParsedIntFloat(String[] strings) {
        intValue = Integer.valueOf(strings[0]);
        floatValue = Float.valueOf(strings[1]);
    }
}
