package com.zallador.entirex.brokerlog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** Manage end-user entries */
public class User {
    /**
     * Users keyed by uid$token, or by puid:uid when the token is empty, so one token groups all
     * PUIDs of a user ID.
     */
    private static HashMap<String,User> users = new HashMap<String,User>();
    private static int counter; // = 0

    private final String puid;
    private final String uid;
    private final String certUID;
    private final String token;
    private final int number;
    private String name;
    private boolean server;
    HashSet<String>services;

    /** Initialize common data */
    static void init() {
        users.clear();
        counter = 0;
    } //init

    /** Get the HashMap with the User entries */
    static HashMap<String,User> getUsers() { return users; }

    /** Get the users entry for the PUID or generate a new one if necessary */
    static User getUser(String puid, String uid, String certUID, String token, boolean ebcdic, String newPuid) {
        if (puid == null) return null;
        puid = Misc.nicePuid(puid, ebcdic);
        if (puid.equals("0")) {
            // fall back to the new puid
            puid = Misc.nicePuid(newPuid, ebcdic);
        }
        // A one-character PUID, such as "0" when newPuid is also all zeros, gives no user.
        if (puid.length() <= 1) return null;
        // use TOKEN as key if not empty
        String key;
        // Assumes token is non-null; a null token throws here.
        if (!token.isEmpty())
            key = uid+'$'+token;
        else
            key = puid+':'+uid;
        User user = users.get(key);
        if (user == null) {
            user = new User(puid, uid, certUID, token, counter);
            // Numbers are given in order of first sight and make the names C_0, C_1 and so on.
            counter++;
            users.put(key, user);
        }
        return user;
    } //getUser

    User(String puid, String userID, String certUID, String token, int number) {
        this.puid = puid;
        uid = userID;
        this.certUID = certUID;
        this.token = token;
        this.number = number;
        name = "C_"+Integer.toString(number);
        server = false;
    } //User

    boolean isServer() { return server; }

    void setServer() {
        if (server) return;
        server = true;
        // The name switches to the server form once and keeps the same number.
        name = "S_"+Integer.toString(number);
    } //setServer

    String getName() { return name; }

    String getPuid() { return puid; }

    String getUserID() { return uid; } //getUserID

    String getCertUID() { return certUID; } //getCertUID

    String getToken() { return token; }

    /** Get the services used by this user, or null if none. */
    Set<String> getServices() { return services; }

    /** Add the service of the given entry to its user and register the conversation */
    static void add(Entry entry) {
        User user = entry.user;
        String service = Misc.findService(entry);
        // Entries without a service key are ignored and register no conversation.
        if (service.isEmpty()) return;
        if (user.services == null) {
            user.services = new HashSet<String>();
        }
        user.services.add(service);
        Conv.add(service, Misc.findConvid(entry));
    } //add

 //class User
}
