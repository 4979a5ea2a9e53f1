/*
 * Splits an argument array into three groups: flags listed in singleArg, options listed in
 * doubleArg that take the next element as their value, and positional arguments. Any other
 * dash-prefixed argument, or an option with no following value, throws IllegalArgumentException
 * naming it without the dash.
 */
package com.zallador.entirex.brokerlog;

import java.util.ArrayList;
import java.util.HashMap;

/** Maintain parameter list */
class Param {
    private HashMap<String,String>doubleArgs = new HashMap<String, String>();
    private ArrayList<String>positionalArgs = new ArrayList<String>();
    private ArrayList<String>singleArgs = new ArrayList<String>();
    private int nextPositional = 0;

    /** Process the parameter list; throw Exception for unknown args. */
    Param(String[] argv, String[] singleArg, String[] doubleArg) throws IllegalArgumentException {
        int i = 0;
        while (i < argv.length) {
            String s = argv[i++];
            // Empty strings are skipped, which also keeps charAt(0) from failing.
            if (s.isEmpty()) continue;
            if (s.charAt(0) == '-') {
                s = s.substring(1);
                if (in(s, singleArg)) {
                    singleArgs.add(s);
                    continue;
                }
                if (in(s, doubleArg)) {
                    if (i < argv.length) {
                        // A repeated option keeps only its last value, because put replaces it.
                        doubleArgs.put(s, argv[i++]);
                        continue;
                    }
                    throw new IllegalArgumentException(s);
                }
                throw new IllegalArgumentException(s);
            }
            positionalArgs.add(s);
        }
    } //Param

    boolean hasParm1(String s) { return singleArgs.indexOf(s) >= 0; }

    String getParm2(String s) { return doubleArgs.get(s); }

    /**
     * Each call returns the next positional argument in order, then null once they are used up.
     */
    String getParm0() { return (nextPositional < positionalArgs.size()) ? positionalArgs.get(nextPositional++) : null; }

    private static boolean in(String s, String[] args) {
        for (int i=0; i<args.length; i++) {
            if (s.equals(args[i])) return true;
        }
        return false;
    } //in

 //class Param
}
