package com.zallador.entirex.directrpc;

import java.util.Date;

/** single persistent server on Direct RPC. */
public class Server implements Comparable<Server> {
    private Service service;
    private ReceiverQueueElement rqe = null;
    private UserSession userSession;
    private String appName;
    private String appNode;
    private String appVersion;
    private boolean attach;
    private Date startTime;
    private String description;

    public Service getService() {
        return service;
    }

    public String getName() {
        return service.getName();
    }

    /**
     * @return Returns the userSession.
     */
    public UserSession getUserSession() {
        return userSession;
    }

    /**
     * Create a Server.
     *
     * @param service   service of the server
     * @param userSession session of the server
     * @param appName application name
     * @param appNode application node
     * @param appVersion application version
     * @param attach    true if the server is attached
     * @param description description of the server
     */
    public Server(Service service, UserSession userSession, String appName, String appNode, String appVersion, boolean attach, String description) {
        this.service = service;
        this.userSession = userSession;
        // A null value becomes "" and an empty one becomes "-", so an empty input stays
        // distinguishable from a missing one.
        this.appName = makeItNice(appName);
        this.appNode = makeItNice(appNode);
        this.appVersion = makeItNice(appVersion);
        this.attach = attach;
        // Records when this object was created, not when the service started.
        this.startTime = new Date();
        this.description = description;
    }

    private String makeItNice(String s) {
        if (s == null) {
            return "";
        } else if (s.isEmpty()) {
            return "-";
        } else {
            return s;
        }
    }

    public ReceiverQueueElement getRqe() {
        return rqe;
    }

    public void setRqe(ReceiverQueueElement rqe) {
        // Sets the back-link on the element; passing null clears only this side of the link.
        this.rqe = rqe;
        if (rqe != null) {
            rqe.setServer(this);
        }
    }

    /**
     * Human readable representation for debugging only.
     */
    public String toString() {
        // Needs a non-null userSession; getName also needs a non-null service.
        return getName() + " " + userSession.getPuid();
    }

    /**
     * @return Returns the appNode.
     */
    public String getAppNode() {
        return appNode;
    }

    public Date getStartTime() {
        return startTime;
    }


    /**
     * @return Returns the appName.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @return Returns the appVersion.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public boolean isInternal() {
        return ! service.isExternal();
    }

    /**
     * Get the unique user id for this server.
     * @return  unique user id for this server
     */
    public String getPuid() {
        return userSession.getPuid();
    }

    /**
     * Check if the server is attached.
     * @return  true if the server is attached.
     */
    public boolean isAttach() {
        return attach;
    }

    /** Get description.
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /** 
     * Implement the {@code Comparable} interface with the service name. 
     * Equal names are ordered by object identity, so distinct servers with
     * the same name are never treated as equal.
     * 
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Server o) {
        if (this == o) return 0;
        int c = this.getName().compareTo(o.getName());
        // Servers with the same name are ordered by identity hash, so both can be held in a sorted
        // set.
        if (c == 0) c = Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
        // A hash tie still returns 1, so two distinct objects never compare as 0.
        if (c == 0) c = 1;
        return c;
    }
}
