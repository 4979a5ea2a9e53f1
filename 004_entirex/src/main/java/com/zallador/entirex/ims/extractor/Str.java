package com.zallador.entirex.ims.extractor;

/**
 * A class that is meant to make a string manipulation package that encasulates
 * a simple string and then add simple methods to then make common
 * string manipulations a little easier.
 * 
 * Added a static Version of most methods so the client does not need to create
 * and manage class instances.
 *
 */
public class Str {
    /**
     * Public and mutable: static helpers and callers change it directly, so every method must
     * tolerate it being null after set(null).
     */
    public String sString = null;
    
    
    /**
     * Main constructor.
     */
    public Str() {
        sString = ""; // Make it easier by not having any nulls.
    }
    
    /**
     * Stores the reference as given; a null argument leaves the instance in the null state, unlike
     * the no-argument constructor.
     */
    public Str(String inString) {
        set(inString);
    }

    public void set(String inString) {
        sString = inString;
    }

    public void empty() {
        if (sString != null) {
            sString = "";
        }
    }

    public void trimR() {
        if (sString != null) {
            trimR(' ');
        }
    }

    public void trimL() {
        if (sString != null) {
            trimL(' ');
        }
    }

    public void trim() {
        if (sString != null) {
            trimR(' ');
            trimL(' ');
        }
    }

    /**
     * Strips only the given character, not general whitespace. An all-trim string such as "   "
     * becomes "", and a null string stays null.
     */
    public void trimL(char cTrim) {
        if (sString != null) {
            int iFirstCharIndx = 0;

            while (iFirstCharIndx < sString.length()) {
                if (sString.charAt(iFirstCharIndx) == cTrim) {
                    iFirstCharIndx++;
                } else {
                    break;
                }
            }
            if (iFirstCharIndx == sString.length()) {
                sString = "";
            } else {
                sString = sString.substring(iFirstCharIndx, sString.length());
            }
        }
    }

    /**
     * Walks back from the end; iLastCharIndx of -1 means every character matched, so the result is
     * "". For example "ab  " keeps substring(0, 2), "ab".
     */
    public void trimR(char cTrim) {
        if (sString != null) {
            int iLastCharIndx = sString.length()-1;

            while (iLastCharIndx >= 0) {
                if (sString.charAt(iLastCharIndx) == cTrim) {
                    iLastCharIndx--;
                } else {
                    break;
                }
            }
            if (iLastCharIndx == -1) {
                sString = "";
            } else {
                sString = sString.substring(0, iLastCharIndx+1);
            }
        }
    }

    /**
     * Right side first, then left; the order does not change the result, since each side stops at
     * the first non-matching character.
     */
    public void trim(char cTrim) {
        if (sString != null) {
            trimR(cTrim);
            trimL(cTrim);
        }
    }

    /**
     * compareTo is case-sensitive and ordinal by char value, so "a" and "A" differ. A null on
     * either side gives false, never an exception.
     */
    public boolean isEqual(String TgtStr) {
        if (sString == null || TgtStr == null) {
            return false;
        } else {
            return (sString.compareTo(TgtStr) == 0);
        }
    }

    /**
     * A non-null Str whose own sString is null makes compareTo throw a NullPointerException; only
     * the outer reference is checked.
     */
    public boolean isEqual(Str strTgt) {
        if (sString == null || strTgt == null) {
            return false;
        } else {
            return (sString.compareTo(strTgt.sString) == 0);
        }
    }
    
    public boolean isEqualIC(String TgtStr) {
        if (sString == null || TgtStr == null) {
            return false;
        } else {
            return sString.equalsIgnoreCase(TgtStr);
        }
    }

    /**
     * As with isEqual(Str), a null strTgt.sString is passed to equalsIgnoreCase, which returns
     * false for null.
     */
    public boolean isEqualIC(Str strTgt) {
        if (sString == null || strTgt == null) {
            return false;
        } else {
            return sString.equalsIgnoreCase(strTgt.sString);
        }
    }

    /**
     * False for nulls, so !isLess does not imply isGreater or isEqual when either side is null.
     */
    public boolean isLess(String TgtStr) {
        if (sString == null || TgtStr == null) {
            return false;
        } else {
            return (sString.compareTo(TgtStr) < 0);
        }
    }

    public boolean isLess(Str strTgt) {
        if (sString == null || strTgt == null) {
            return false;
        } else {
            return (sString.compareTo(strTgt.sString) < 0);
        }
    }

    public boolean isGreater(String TgtStr) {
        if (sString == null || TgtStr == null) {
            return false;
        } else {
            return (sString.compareTo(TgtStr) > 0);
        }
    }

    public boolean isGreater(Str strTgt) {
        if (sString == null || strTgt == null) {
            return false;
        } else {
            return (sString.compareTo(strTgt.sString) > 0);
        }
    }

    /**
     * Treats null as empty, so isEmpty is true both for "" and for a string set to null.
     */
    public boolean isEmpty() {
        if (sString == null) {
            return true;
        } else {
            return (sString.length() == 0);
        }
    }

    /**
     * Pads with spaces up to iColWdth; never truncates, so a longer string is left unchanged.
     */
    public void leftJust(int iColWdth) {
        if (sString != null) {
            for (int iPos = sString.length(); iPos < iColWdth; iPos++) {
                sString = sString.concat(" ");
            }
        }
    }

    /**
     * Returns the lowest index in this string of any character of targetString, or -1 when none
     * occurs or either string is null or empty. For example "hello" with "lo" gives 2.
     */
    public int findOneOf(String targetString) {
        int iSmall = -1;
        boolean bOneTgtFnd = false;

        if (sString != null && !sString.isEmpty()) {
            if (targetString != null && !targetString.isEmpty()) {
                int iTgtChar = 0;
                int iSrchChar;
                int iMax = targetString.length();
                int iInit = 0;
                
                /*
                 * Use this buffer of integers for the tracking of the 
                 * hits, if any are present. Init this as NOT FOUND!!!!
                 */
                int[] iPos = new int[iMax];
                // Each slot holds the first hit for the target character at the same index; -1
                // marks a character that never occurs.
                for (iInit = 0; iInit < iMax; iInit++) {
                    iPos[iInit] = -1;
                }

                /*
                 * Here is where we walk the target characters and try to match
                 * them up to the actual this object string. If we found anything
                 * set the indicator saying we found at least one thing and then
                 * break out of the inner loop.
                 */
                for (iTgtChar = 0; iTgtChar < targetString.length(); iTgtChar++) {
                    char cTgtChar = targetString.charAt(iTgtChar);
                    for (iSrchChar = 0; iSrchChar < sString.length(); iSrchChar++) {
                        if (sString.charAt(iSrchChar) == cTgtChar) {
                            iPos[iTgtChar] = iSrchChar;
                            bOneTgtFnd = true;
                            break;
                        }
                    }
                }

                /*
                 * if we had achieved a find from the above code the 
                 * get to work, else leave -1 and get out of Dodge.
                 */
                if (bOneTgtFnd) {
                    // Reached only when at least one slot is not -1, so the bootstrap loop below
                    // always replaces this 0.
                    iSmall = 0;
                    
                    // bootstrap the return small
                    for (int iPo: iPos) {
                        if (iPo != -1) {
                            iSmall = iPo;
                            break;
                        }
                    }
                    for (int iPo: iPos) {
                        if (iPo != -1) {
                            // Uses <= rather than <; an equal value changes nothing, so the
                            // minimum is the same.
                            if (iPo <= iSmall) {
                                iSmall = iPo;
                            }
                        }
                    }
                }
            }
        }

        return (iSmall);
    }

    /**
     * Any out-of-range index, including start greater than end, yields "" rather than an
     * exception. A null sString still throws NullPointerException.
     */
    public String mid(int iStartPos, int iEndPos) {
        try {
            return (sString.substring(iStartPos, iEndPos));
        } catch (StringIndexOutOfBoundsException sioobE) {
            return ("");
        }
    }

    /**
     * When iEndPos is past the end or negative the whole string comes back, not "".
     */
    public String left(int iEndPos) {
        try {
            return (sString.substring(0, iEndPos));
        } catch (StringIndexOutOfBoundsException sioobE) {
            return (sString); // The no position so Not able to (left)
        }
    }

    /**
     * An out-of-range start gives ""; a start equal to the length also gives "" through substring
     * itself.
     */
    public String right(int iStartPos) {
        try {
            return (sString.substring(iStartPos));
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw WARNING.
            return (""); // The no position so Not able to right, give back
                            // nothing but blank, an empty.
        }
    }

    /**
     * On a bad index the string is left unchanged, unlike cutR, which empties it.
     */
    public void cutL(int iEndPos) {
        try {
            sString = sString.substring(0, iEndPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw WARNING.
        }
    }

    /**
     * Keeps the tail from iStartPos. An out-of-range start empties the string.
     */
    public void cutR(int iStartPos) {
        try {
            sString = sString.substring(iStartPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw WARNING.
            sString = ""; // The no position so Not able to CutR, make it
                            // empty.
        }
    }

    /**
     * This method is intended to be used to insert one string into another.
     * 
     * @param iPos = The index where the next string is to be inserted.
     * @param sInsrt = The string to be inserted.
     */
    public void insert(int iPos, String sInsrt) {
        // Because left() returns the whole string and right() returns "" when iPos is past the
        // end, the text is appended at the end. A negative iPos gives the whole string followed by
        // sInsrt.
        String sLeft = left(iPos); // Push the string apart here.
        String sRight = right(iPos); // Push the string apart here.

        // Now build the string from left, to insert and then right.
        sString = sLeft;
        sString = sString.concat(sInsrt);
        sString = sString.concat(sRight);
    }

    /**
     * Returns the UTF-16 code unit at iPos, or -1 for a null or empty string or an out-of-range
     * index, so -1 cannot be confused with a real char.
     */
    public int getCharAsInt(int iPos) {
        int iRet = -1; // Preset as the return value, an invalid INTEGER.

        if (sString != null && !sString.isEmpty()) {
            try {
                iRet = sString.charAt(iPos);
            } catch (StringIndexOutOfBoundsException sioobE) {
                sioobE = null; // Just do the assign, don't do anything just do the assign,
                // so that code does not throw WARNING.
            }
        }

        return (iRet);
    }
    
    /**
     * Trims spaces in place first, so this changes the stored string as a side effect. Any
     * non-numeric text gives -1, but a valid negative number such as "-5" is also returned as is.
     */
    public int toPosInt() {
        int iRet = -1; // Preset as the return value that expresses an error.

        trim();
        if (!isEmpty()) {
            try {
                iRet = Integer.valueOf(sString);
            }
            catch (NumberFormatException nfe) {
                // no translation possible return the value of -1
            }
        }
        return iRet;
    }

    /**
     * This method returns a string containing all of the characters
     * that match the characters in the target
     * 
     * @param targetString a string containing the set of characters we want to find in this string.
     * 
     * @return a String object that contains only the characters of this string that are
     *         also contained in the targetString.
     *         
     */    
    public String spanIncluding(String targetString) {
        StringBuilder sRet = new StringBuilder();

        if (sString != null && !sString.isEmpty()) {
            if (targetString != null && !targetString.isEmpty()) {
                /*
                 * Here is where we walk this strings characters and try to match
                 * them up to the target characters. If they match add
                 * them to the return string.
                 */
                for (int iSrchChar = 0; iSrchChar < sString.length(); iSrchChar++) {
                    char cSrchChar = sString.charAt(iSrchChar);
                    for (int iTgtChar = 0; iTgtChar < targetString.length(); iTgtChar++) {
                        if (targetString.charAt(iTgtChar) == cSrchChar) {
                            sRet.append(cSrchChar);
                            break;
                        }
                    }
                }
            }
        }

        return (sRet.toString());
    }

    /**
     * Deletes every character found in targetString, e.g. "a-b_c" with "-_" becomes "abc". A null
     * or empty target leaves the string unchanged.
     */
    public void remove(String targetString) {
        StringBuilder sKeep = new StringBuilder();

        if (sString != null && !sString.isEmpty()) {
            if (targetString != null && !targetString.isEmpty()) {

                /*
                 * Here is where we walk this strings characters and try to match
                 * them up to the target characters. If they do not match keep
                 * them in the resulting string.
                 */
                for (int iSrchChar = 0; iSrchChar < sString.length(); iSrchChar++) {
                    char cSrchChar = sString.charAt(iSrchChar);
                    boolean bRemove = false;
                    for (int iTgtChar = 0; iTgtChar < targetString.length(); iTgtChar++) {
                        if (targetString.charAt(iTgtChar) == cSrchChar) {
                            bRemove = true;
                            break;
                        }
                    }
                    if (!bRemove) {
                        sKeep.append(cSrchChar);
                    }
                }

                sString = sKeep.toString();
            }
        }
    }
    
    /**
     * Removes all occurrences of cTgt; a null or empty string is left as it is.
     */
    public void remove(char cTgt) {
        StringBuilder sKeep = new StringBuilder();

        if (sString != null && !sString.isEmpty()) {
            /*
             * Here is where we walk this strings characters and compare
             * them to the target character. If they do not match keep
             * them in the resulting string.
             */
            for (int iSrchChar = 0; iSrchChar < sString.length(); iSrchChar++) {
                char cSrchChar = sString.charAt(iSrchChar);
                boolean bRemove = false;
                if (cTgt == cSrchChar) {
                    bRemove = true;
                }
                if (!bRemove) {
                    sKeep.append(cSrchChar);
                }
            }
            sString = sKeep.toString();
        }
    }

    // Note: All of the below methods are static ones, that solve the same problems as above methods.
    //
    public static String trimR(String inString) {
        // Unlike the instance form, a null input comes back as "" rather than staying null.
        String sOutString = "";
        if (inString != null) {
            sOutString = Str.trimR(inString, ' ');
        }
        return (sOutString);
    }

    public static String trimL(String inString) {
        String sOutString = "";
        if (inString != null) {
            sOutString = Str.trimL(inString, ' ');
        }
        return (sOutString);
    }

    /**
     * The char overloads map null to "", so the result is never null.
     */
    public static String trim(String inString) {
        inString = Str.trimR(inString, ' ');
        inString = Str.trimL(inString, ' ');
        return (inString);
    }

    public static String trimL(String inString, char cTrim) {
        String sOutString = "";
        if (inString != null) {
            int iFirstCharIndx = 0;

            while (iFirstCharIndx < inString.length()) {
                if (inString.charAt(iFirstCharIndx) == cTrim) {
                    iFirstCharIndx++;
                } else {
                    break;
                }
            }
            if (iFirstCharIndx == inString.length()) {
                sOutString = "";
            } else {
                sOutString = inString.substring(iFirstCharIndx, inString.length());
            }
        }
        return (sOutString);
    }

    public static String trimR(String inString, char cTrim) {
        String sOutString = "";
        if (inString != null) {
            int iLastCharIndx = inString.length()-1;

            while (iLastCharIndx >= 0) {
                if (inString.charAt(iLastCharIndx) == cTrim) {
                    iLastCharIndx--;
                } else {
                    break;
                }
            }
            if (iLastCharIndx == -1) {
                sOutString = "";
            } else {
                sOutString = inString.substring(0, iLastCharIndx+1);
            }
        }
        return (sOutString);
    }

    public static String trim(String inString, char cTrim) {
        inString = Str.trimR(inString, cTrim);
        inString = Str.trimL(inString, cTrim);
        return (inString);
    }

    /**
     * These static comparisons have no null checks; a null SrchStr throws NullPointerException,
     * unlike the instance methods.
     */
    public static boolean isEqual(String SrchStr, String TgtStr) {
        return (SrchStr.compareTo(TgtStr) == 0);
    }

    public static boolean isLess(String SrchStr, String TgtStr) {
        return (SrchStr.compareTo(TgtStr) < 0);
    }

    public static boolean isGreater(String SrchStr, String TgtStr) {
        return (SrchStr.compareTo(TgtStr) > 0);
    }

    /**
     * Throws for null, whereas the instance isEmpty() returns true for null.
     */
    public static boolean isEmpty(String inStr) {
        return (inStr.length() == 0);
    }

    public static String leftJust(String sInString, int iColWidth) {
        String sPadded = sInString;

        for (int iPos = sInString.length(); iPos < iColWidth; iPos++) {
            sPadded = sPadded.concat(" ");
        }

        return (sPadded);
    }

    /**
     * Same result as the instance findOneOf, but the first hit found seeds the minimum instead of
     * a separate bootstrap pass.
     */
    public static int findOneOf(String searchString, String targetString) {
        int iSmall = -1;

        if (searchString != null && !searchString.isEmpty()) {
            if (targetString != null && !targetString.isEmpty()) {
                int iMax = targetString.length();
                int[] iPos = new int[iMax];
        
                /*
                 * Use this buffer of integers for the tracking of the 
                 * hits, if any are present. Init this as NOT FOUND!!!!
                 */
                for (int iInit = 0; iInit < iMax; iInit++) {
                    iPos[iInit] = -1;
                }

                /*
                 * Here is where we walk the target characters and try to match
                 * them up to the actual search string. Stop on the first hit
                 * for a character in the target.
                 */
                for (int iTgtChar = 0; iTgtChar < targetString.length(); iTgtChar++) {
                    char cTgtChar = targetString.charAt(iTgtChar);
                    for (int iSrchChar = 0; iSrchChar < searchString.length(); iSrchChar++) {
                        if (searchString.charAt(iSrchChar) == cTgtChar) {
                            iPos[iTgtChar] = iSrchChar;
                            break;
                        }
                    }
                }

                /*
                 * and now calculate the smallest and return that value
                 */
                for (int iPo: iPos) {
                    if (iPo > -1) {
                        if (iSmall == -1) {
                            iSmall = iPo;
                        }
                        else if (iPo < iSmall) {
                            iSmall = iPo;
                        }
                    }
                }
            }
        }
        
        return iSmall;
    }

    public static String mid(String inString, int iStartPos, int iEndPos) {
        String sOutString = "";

        try {
            sOutString = inString.substring(iStartPos, iEndPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw
            // WARNING.
            sOutString = ""; // The no positions so not able to mid, give back
            // nothing but blank, an empty.
        }
        return (sOutString);
    }

    /**
     * An out-of-range end returns the whole input, matching the instance left().
     */
    public static String left(String inString, int iEndPos) {
        String sOutString = "";

        try {
            sOutString = inString.substring(0, iEndPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw
            // WARNING.
            sOutString = inString; // The no positions so Not able to
            // (left)
        }
        return (sOutString);
    }

    /**
     * An out-of-range start leaves the preset "" as the result.
     */
    public static String right(String inString, int iStartPos) {
        String sOutString = "";

        try {
            sOutString = inString.substring(iStartPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw
            // WARNING.
        }
        return (sOutString);
    }

    /**
     * No null or empty check here; a null input throws NullPointerException, and only index errors
     * give -1.
     */
    public static int getCharAsInt(String inString, int iPos) {
        int iRet = -1; // Preset as the return value, an invalid INTEGER.

        try {
            iRet = inString.charAt(iPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign, don't do anything just do the assign,
            // so that code does not throw WARNING.
        }

        return (iRet);
    }

    public static void empty(Str inStr) {
        if (inStr.sString != null) {
            inStr.sString = "";
        }
    }

    public static void trimR(Str inStr) {
        if (inStr.sString != null) {
            trimR(inStr, ' ');
        }
    }

    public static void trimL(Str inStr) {
        if (inStr.sString != null) {
            trimL(inStr, ' ');
        }
    }

    /**
     * Delegates without the null guard the other Str forms use, but the char overloads check
     * sString themselves.
     */
    public static void trim(Str inStr) {
        trimR(inStr, ' ');
        trimL(inStr, ' ');
    }

    public static void trimL(Str inStr, char cTrim) {
        if (inStr.sString != null) {
            int iFirstCharIndx = 0;

            while (iFirstCharIndx < inStr.sString.length()) {
                if (inStr.sString.charAt(iFirstCharIndx) == cTrim) {
                    iFirstCharIndx++;
                } else {
                    break;
                }
            }
            if (iFirstCharIndx == inStr.sString.length()) {
                inStr.sString = "";
            } else {
                inStr.sString = inStr.sString.substring(iFirstCharIndx, inStr.sString.length());
            }
        }
    }

    public static void trimR(Str inStr, char cTrim) {
        if (inStr.sString != null) {
            int iLastCharIndx = inStr.sString.length()-1;

            while (iLastCharIndx >= 0) {
                if (inStr.sString.charAt(iLastCharIndx) == cTrim) {
                    iLastCharIndx--;
                } else {
                    break;
                }
            }
            if (iLastCharIndx == -1) {
                inStr.sString = "";
            } else {
                inStr.sString = inStr.sString.substring(0, iLastCharIndx+1);
            }
        }
    }

    public static void trim(Str inStr, char cTrim) {
        trimR(inStr, cTrim);
        trimL(inStr, cTrim);
    }

    /**
     * A null Str or null sString on either side throws; there are no guards here.
     */
    public static boolean isEqual(Str SrchStr, Str TgtStr) {
        return (SrchStr.sString.compareTo(TgtStr.sString) == 0);
    }

    public static boolean isLess(Str SrchStr, Str TgtStr) {
        return (SrchStr.sString.compareTo(TgtStr.sString) < 0);
    }

    public static boolean isGreater(Str SrchStr, Str TgtStr) {
        return (SrchStr.sString.compareTo(TgtStr.sString) > 0);
    }

    public static boolean isEmpty(Str inStr) {
        return (inStr.sString.length() == 0);
    }

    public static void leftJust(Str inStr, int iSpace) {
        for (int iPos = inStr.sString.length(); iPos < iSpace; iPos++) {
            inStr.sString = inStr.sString.concat(" ");
        }
    }

    /**
     * Guards sString for null but not the Str references themselves.
     */
    public static int findOneOf(Str SrchStr, Str TgtStr) {
        int iSmall = -1;

        if (SrchStr.sString != null && TgtStr.sString != null) {
            if (!SrchStr.sString.isEmpty() && !TgtStr.sString.isEmpty()) {
                int iMax = TgtStr.sString.length();
                int[] iPos = new int[iMax];
        
                /*
                 * Use this buffer of integers for the tracking of the 
                 * hits, if any are present. Init this as NOT FOUND!!!!
                 */
                for (int iInit = 0; iInit < iMax; iInit++) {
                    iPos[iInit] = -1;
                }

                /*
                 * Here is where we walk the target characters and try to match
                 * them up to the actual search string. Stop on the first hit
                 * for a character in the target.
                 */
                for (int iTgtChar = 0; iTgtChar < TgtStr.sString.length(); iTgtChar++) {
                    char cTgtChar = TgtStr.sString.charAt(iTgtChar);
                    for (int iSrchChar = 0; iSrchChar < SrchStr.sString.length(); iSrchChar++) {
                        if (SrchStr.sString.charAt(iSrchChar) == cTgtChar) {
                            iPos[iTgtChar] = iSrchChar;
                            break;
                        }
                    }
                }

                /*
                 * and now calculate the smallest and return that value
                 */
                for (int iPo: iPos) {
                    if (iPo > -1) {
                        if (iSmall == -1 || iPo < iSmall) {
                            iSmall = iPo;
                        }
                    }
                }
            }
        }
        
        return iSmall;
    }

    public static String mid(Str inStr, int iStartPos, int iEndPos) {
        String sOutString = "";

        try {
            sOutString = inStr.sString.substring(iStartPos, iEndPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw
            // WARNING.
            sOutString = ""; // The no positions so not able to mid, give back
            // nothing but blank, an empty.
        }
        return (sOutString);
    }

    public static String left(Str inStr, int iEndPos) {
        String sOutString = "";

        try {
            sOutString = inStr.sString.substring(0, iEndPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw
            // WARNING.
            sOutString = inStr.sString; // The no positions so Not able to
            // (left)
        }
        return (sOutString);
    }

    public static String right(Str inStr, int iStartPos) {
        String sOutString = "";

        try {
            sOutString = inStr.sString.substring(iStartPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign so code does not throw
            // WARNING.
        }
        return (sOutString);
    }

    public static int getCharAsInt(Str inStr, int iPos) {
        int iRet = -1; // Preset as the return value, an invalid INTEGER.

        try {
            iRet = inStr.sString.charAt(iPos);
        } catch (StringIndexOutOfBoundsException sioobE) {
            sioobE = null; // Just do the assign, don't do anything just do the assign,
            // so that code does not throw WARNING.
        }

        return (iRet);
    }

    /**
     * Can return null when the stored string was set to null.
     */
    public String toString() {
    	return sString;
    }
}
