/*
 * Holds one request/reply pair from the trace. The constructor fills one side, decodes the prefix
 * into charset, offset and API level, and resolves the User, possibly marking it as a server;
 * update fills the reply side and retries user resolution. A static list collects entries through
 * add, which can lend a service from an earlier entry with the same conversation ID.
 */
package com.zallador.entirex.brokerlog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

class Entry {

    int linenoReq = 0;
    int linenoRpl = 0;
    String valueReq = null;
    String valueRpl = null;
    String binReq = null;
    String binRpl = null;
    String timeReq = "";
    String timeRpl = "";
    String tid;
    String actpuid = "";
    String charset = "";
    String date = "";
    char api = ' ';

    User user;

    /**
     * Set to 2 when prefix char 3 is '1', otherwise left at 0.
     */
    byte offset = 0;
    
    private String dateTime;

    Entry(int lineno, String puid, String prefix, String value, String bin,
            boolean isRequest, String time, boolean overview, String tid, String dateTime1, String date1) {

        if (isRequest) {
            linenoReq = lineno;
            valueReq = value;
            binReq = bin;
            timeReq = time;
            this.tid = tid;
        } else {
            linenoRpl = lineno;
            valueRpl = value;
            binRpl = bin;
            timeRpl = time;
            this.tid = tid;
        }
        dateTime = dateTime1;
        date = date1;
        boolean ebcdic = false;

        // The prefix needs at least six chars. Unknown charset codes stay as the two-char code,
        // and only 22 and 42 set ebcdic for PUID decoding. Example: prefix 800103 yields charset
        // ascii, offset 2 and api 2.
        if (prefix != null) {
            // chars 0, 1 => charset, char 3 => offset flag, char 5 => API version
            if (prefix.charAt(3) == '1') {
                offset = 2;
            }
            charset = prefix.substring(0, 2);
            ebcdic = false;
            if (charset.equals("22")) {
                charset = "ebcdic ibm";
                ebcdic = true;
            } else if (charset.equals("42")) {
                charset = "ebcdic siemens";
                ebcdic = true;
            } else if (charset.equals("80")) {
                charset = "ascii";
            } else if (charset.equals("01")) {
                charset = "ascii win";
            } else if (charset.equals("10")) {
                charset = "ascii os2";
            }

            char spfxv = prefix.charAt(5);
            // Prefix versions 1 and 2 both map to API 1, 3 to 2 and 4 to 3; anything else leaves a
            // blank.
            switch (spfxv) {
            case '1':
                api = '1';
                break;
            case '2':
                api = '1';
                break;
            case '3':
                api = '2';
                break;
            case '4':
                api = '3';
                break;
            default:
                api = ' ';
                break;
            }

        }

        actpuid = Misc.nicePuid(puid, ebcdic);

        String uid = Misc.find(value, "UID=", false);
        String certUID = Misc.find(value, "CERTUID=", false);
        String token = Misc.find(value, "TK=", false);

        // A PU= field replaces the shown PUID, while User.getUser still receives the original puid
        // along with newpuid.
        String newpuid = Misc.find(value, "PU=", false);
        if (!newpuid.isEmpty()) {
            actpuid = Misc.nicePuid(newpuid, ebcdic);
        }
        user = User.getUser(puid, uid, certUID, token, ebcdic, newpuid);

        if (user == null) return;

        // try to find out whether it's a server
        if (!user.isServer()) {
            // A user becomes a server on REGISTER, DEREGISTER, SUBSCRIBE or UNSUBSCR, on any CUID=
            // field, or on SEND with RM=; once set, this is not rechecked.
            String s = Misc.find(value, "F=", false);
            if (s.equals("REGISTER") || s.equals("DEREGISTER") ||
                    s.equals("SUBSCRIBE") || s.equals("UNSUBSCR")){
                user.setServer();
            } else if (!Misc.find(value, "CUID=", false).isEmpty()) {
                user.setServer();
            } else if (s.equals("SEND") && !Misc.find(value, "RM=", false).isEmpty()) {
                user.setServer();
            }
        }

        if (overview) {
            User.add(this);
        }
    }

    /**
     * Overwrites the reply side; dateTime and date change only when non-null, so a reply without
     * them keeps the earlier values.
     */
    void update(int lineno, String value, String bin, String time, String dateTime1, String date1) {
        linenoRpl = lineno;
        valueRpl = value;
        binRpl = bin;
        timeRpl = time;
        if (dateTime1 != null) dateTime = dateTime1;
        if (date1 != null) date = date1;

        // Retries user resolution when no user was found or its PUID has at most one char, using
        // UID, CERTUID and TK from the request, PU= from the reply, and ebcdic inferred from the
        // charset name.
        if (user == null || user.getPuid().length() <= 1) {
            String uid = Misc.find(valueReq, "UID=", false);
            String certUID = Misc.find(valueReq, "CERTUID=", false);
            String token = Misc.find(valueReq, "TK=", false);
            String newpuid = Misc.find(value, "PU=", false);
            if (!newpuid.isEmpty()) {
                actpuid = Misc.nicePuid(newpuid, charset.startsWith("ebcdic"));
            }
            user = User.getUser(newpuid, uid, certUID, token, charset.startsWith("ebcdic"), newpuid);
        }

        // try to find out whether it's a server
        if (user != null && !user.isServer() && !Misc.find(value, "CUID=", false).isEmpty()) {
            user.setServer();
        }
    }

    /**
     * Requires user to be non-null.
     */
    String getPuid() {
        return user.getPuid();
    }

    private static ArrayList<Entry> entries = new ArrayList<Entry>();

    static void init() {
        entries.clear();
    }

    // send/receive entries without a service get the service of an earlier entry with the same conversation ID
    static void add(Entry entry) {
        // Only the most recent earlier entry with the same CID that has a service is used, and its
        // service is appended to valueReq as ,SERVICE=.
        String convid = Misc.find(entry, "CID=", false);

        String function = Misc.find(entry.valueReq, "F=", true);
        if (("send".equals(function) || "receive".equals(function))
                && !convid.isEmpty() && Misc.findService(entry).isEmpty()) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (convid.equals(Misc.find(entries.get(i), "CID=", false))) {
                    String service = Misc.findService(entries.get(i));
                    if (!service.isEmpty()) {
                        entry.valueReq = entry.valueReq + ",SERVICE=" + service;
                        break;
                    }
                }
            }

        }

        entries.add(entry);
    }

    /**
     * Returns the live list, not a copy.
     */
    static ArrayList<Entry> getEntries() {
        return entries;
    }

    /**
     * Parses dateTime as yyyy-MM-dd HH:mm:ss.SSS in the default time zone, e.g. 2007-01-29
     * 11:22:15.003. A null value falls back to the current time, and so does an unparsable one
     * after the error is printed.
     */
    long getTimestamp() {
    	if (dateTime == null) return System.currentTimeMillis();
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {
			return df.parse(dateTime).getTime();
		} catch (ParseException e) {
			System.out.println("Error " + e + " for value " + dateTime);
		}
		
		return System.currentTimeMillis();
    }
}
