/*
 * Stand-in for the web-services stack's credentials of a request
 * (com.zallador.wsstack.commons.security), which no registry serves.
 */
package com.zallador.wsstack.commons.security;

public class CommonSecurityCredentials {

    String basicAuthUser;
    String basicAuthPassword;
    String usernameTokenUser;
    String usernameTokenPassword;

    public String getBasicAuthUser() {
        return basicAuthUser;
    }

    public String getBasicAuthPassword() {
        return basicAuthPassword;
    }

    public String getUsernameTokenUser() {
        return usernameTokenUser;
    }

    public String getUsernameTokenPassword() {
        return usernameTokenPassword;
    }
}
