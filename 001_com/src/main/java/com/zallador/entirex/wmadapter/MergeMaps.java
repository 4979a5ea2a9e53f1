package com.zallador.entirex.wmadapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * List of strings to create a configuration map out of combination
 * of program list and program map.
 */
public final class MergeMaps {

    /**
     * Variable for an empty string.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Variable for blank
    */
    private static final String BLANK = " ";
    
    
    /** 
     * Merge two different programs and services structures.
     * 
     * @param programStrNames - program names
     * @param programStrVals - program values
     * @param serviceStrNames - service names
     * @param serviceStrVals - service values
     * @return attStrNames and attStrVals
     */
    public static String[] mergeProgramsServices(
            String programStrNames, String programStrVals,
            String serviceStrNames, String serviceStrVals) {
        try {
            // Null or empty input gives a single empty key and value, so two empty inputs merge to
            // one entry with key "".
            Map<String, String> programMap =
                    stringToMap(programStrNames, programStrVals);
            Map<String, String> serviceMap =
                    stringToMap(serviceStrNames, serviceStrVals);
            // The result holds the merged keys as one blank-separated string and the values as a
            // second, in the same order.
            return mapToStrings(mergeMaps(programMap, serviceMap));
        } catch (MergeMaps$ParseException MMPE) {
            return null;
        }
    }

    // -----------------------------------------
    /**
     * Private constructor to avoid the instance creation.
     */
    private MergeMaps() { }
    // -----------------------------------------

    /**
     * Merge two maps.
     *
     * @param mapA
     *     Map A to merge with second given map.
     * @param mapB
     *     Map B to merge with first given map.
     * @return
     *     Merged maps.
     */
    public static Map<String, String>
        mergeMaps(
            Map<String, String> mapA,
            Map<String, String> mapB
        ) {
        try {
            // A TreeMap sorts keys, so output order is alphabetical whatever order the inputs had.
            Map<String, String> program = new TreeMap<String, String>();
            program.putAll(mapA);
            // mapB is put last, so on a duplicate key its value replaces the one from mapA.
            program.putAll(mapB);
            return program;
        } catch (MergeMaps$ParseException MMPE) {
            return null;
        }
    } // mergeMaps()

    // -----------------------------------------

    /**
     * Combine program and service arrays to one map.
     *
     * @param programStr
     *     All program names.
     * @param programVal
     *     All program values.
     * @param serviceStr
     *     All service names.
     * @param serviceVal
     *     All service values.
     * @return
     *     A map with all attributes of given program and service lists.
     */
    public static Map<String, String>
        mergeProgramsServices(
            final String[] programStr, final String[] programVal,
            final String[] serviceStr, final String[] serviceVal
        ) {
        try {
            Map<String, String> programMap =
                stringArrayToMap(programStr, programVal);
            Map<String, String> serviceMap =
                stringArrayToMap(serviceStr, serviceVal);
            // Service entries win over program entries that share a name.
            return mergeMaps(programMap, serviceMap);
        } catch (MergeMaps$ParseException MMPE) {
            return null;
        }
    }

    /**
     * Map to string arrays.
     * @param map map with keys and values
     * @return string arrays
     */

    public static String[][] mapToStringArrays(
            Map<String, String> map) {
        Set<Map.Entry<String, String>> entrySet =
                map.entrySet();
        // Both arrays are sized from one entry set, so index i pairs a key with its value.
        String[] resultStr = new String[entrySet.size()];
        String[] resultVal = new String[entrySet.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : entrySet) {
                resultStr[i] = entry.getKey();
                resultVal[i] = entry.getValue();
                i += 1;
        }
        // Row 0 holds the keys and row 1 the values.
        return new String[][]{resultStr, resultVal};
    }

    /**
     * Combine two arrays (strings and values) to map.
     *
     * @param attStr Array of Strings
     * @param attVal Array of Strings
     * @return map of the keys to the values
     */
    public static Map<String, String> stringArrayToMap(String[] attStr,
            String[] attVal) {
        try {
            Map<String, String> result =
                    new HashMap<String, String>();
            // Arrays of unequal length are rejected with IllegalArgumentException; the catch below
            // does not handle it, so it reaches the caller.
            if (attStr.length == attVal.length) {
                for (int i = 0; i < attStr.length; i++) {
                    // A repeated key keeps only its last value.
                    result.put(attStr[i], attVal[i]);
                }
                return result;
            } else {
                throw new IllegalArgumentException(
                        "stringArrayToMap: different number of items for map:"
                                + BLANK + attStr.length + " keys, "
                                + attVal.length + " values."
                        );
            }
        } catch (MergeMaps$ParseException MMPE) {
            return null;
        }
    }

    /**
     * Map to list of strings.
     *
     * @return attStrNames and attStrVals
     */
    private static String[] mapToStrings(
            Map<String, String> map) {
        try {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            StringBuilder attStrNames = new StringBuilder();
            StringBuilder attStrVals = new StringBuilder();
            for (Map.Entry<String, String> entry : entrySet) {
                // Keys and values are joined with one blank each, so a key or value that holds a
                // blank splits into two items when read back.
                attStrNames.append(entry.getKey());
                attStrNames.append(' ');
                attStrVals.append(entry.getValue());
                attStrVals.append(' ');
            }
            // Trim drops the trailing blank; an empty map gives two empty strings.
            return new String[]{
                attStrNames.toString().trim(),
                attStrVals.toString().trim()};
        } catch (MergeMaps$ParseException MMPE) {
            return null;
        }
    }

    /**
     * Combine two strings to map.
     *
     * @param pgmsServStr blank separated keys
     * @param pgmsServVal blank separated values
     * @return map of the keys to the values
     */
    private static Map<String, String> stringToMap(
            String pgmsServStr, String pgmsServVal) {
        try {
            if (pgmsServStr == null) {
                pgmsServStr = EMPTY_STRING;
            }
            if (pgmsServVal == null) {
                pgmsServVal = EMPTY_STRING;
            }
            // Splitting on a single blank keeps empty items between doubled blanks, so "A  B"
            // yields three keys, one of them empty.
            String attStr[] = pgmsServStr.split(BLANK);
            String attVal[] = pgmsServVal.split(BLANK);
            Map<String, String> result = new HashMap<String, String>();
            // Unequal counts, e.g. three names and two values, throw IllegalArgumentException to
            // the caller.
            if (attStr.length == attVal.length) {
                for (int i = 0; i < attStr.length; i++) {
                    result.put(attStr[i], attVal[i]);
                }
                return result;
            } else {
                throw new IllegalArgumentException(
                    "stringToMap: different number of items for map: "
                    + attStr.length + " keys, "
                    + attVal.length + " values."
                );
            }
        } catch (MergeMaps$ParseException MMPE) {
            return null;
        }
    }

}/*MergeMaps*/
