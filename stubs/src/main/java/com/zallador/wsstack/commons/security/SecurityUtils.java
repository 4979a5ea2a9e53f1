/*
 * Stand-in for the web-services stack's security helpers (com.zallador.wsstack.commons.security),
 * which no registry serves: the credentials of a request, from its HTTP basic authentication and
 * from the UsernameToken of its WS-Security header.
 */
package com.zallador.wsstack.commons.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

public class SecurityUtils {

    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * Fills the credentials from the request; securityResults are the results of a WS-Security
     * processing, if one ran (none here).
     */
    public static void extractCredentials(MessageContext messageContext, Vector<?> securityResults,
            CommonSecurityCredentials credentials) {
        String authorization = null;
        HttpServletRequest request = (HttpServletRequest) messageContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
        if (request != null) {
            authorization = request.getHeader("Authorization");
        } else if (messageContext.getProperty(MessageContext.TRANSPORT_HEADERS) instanceof Map) {
            authorization = (String) ((Map<?, ?>) messageContext.getProperty(MessageContext.TRANSPORT_HEADERS)).get("Authorization");
        }
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String userPassword = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = userPassword.indexOf(':');
            credentials.basicAuthUser = colon < 0 ? userPassword : userPassword.substring(0, colon);
            credentials.basicAuthPassword = colon < 0 ? null : userPassword.substring(colon + 1);
        }
        SOAPHeader header = messageContext.getEnvelope() == null ? null : messageContext.getEnvelope().getHeader();
        OMElement security = header == null ? null : header.getFirstChildWithName(new QName(WSSE, "Security"));
        OMElement token = security == null ? null : security.getFirstChildWithName(new QName(WSSE, "UsernameToken"));
        if (token != null) {
            OMElement user = token.getFirstChildWithName(new QName(WSSE, "Username"));
            OMElement password = token.getFirstChildWithName(new QName(WSSE, "Password"));
            credentials.usernameTokenUser = user == null ? null : user.getText().trim();
            credentials.usernameTokenPassword = password == null ? null : password.getText();
        }
    }
}
