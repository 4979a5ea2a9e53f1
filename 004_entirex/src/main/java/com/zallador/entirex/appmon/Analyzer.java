/*
 * Parses a measurement string of comma-separated key=value pairs and keeps only the pairs whose
 * key ends in "T". Each kept pair is turned around into "value key", and the results are sorted
 * and logged one line at a time.
 */
package com.zallador.entirex.appmon;

import com.zallador.entirex.aci.Dump;

import java.util.ArrayList;
import java.util.Collections;

public class Analyzer
{
    static ArrayList<String> getTimeValuesOrdered(String in)
    {
        String[] pairs = in.split(",");
        ArrayList<String> timeValues = new ArrayList<String>();
        for (String s : pairs)
        {
            String[] keyValue = s.split("=");
            // Pieces with no '=' or with more than one '=' are skipped.
            if (keyValue.length == 2)
            {
                String key = keyValue[0];
                String value = keyValue[1];
                if (key.endsWith("T"))
                {
                    timeValues.add(value + ' ' + key);
                }
            }
        }
        // The sort compares text, so "1000 XT" comes before "999 YT"; numeric order holds only
        // when the values have the same number of digits.
        Collections.sort(timeValues);
        return timeValues;
    }

    static void dumpTimeValuesOrdered(String in, int loglevel)
    {
        for (String s : getTimeValuesOrdered(in))
        {
            Dump.log(s, loglevel);
        }
    }
}
