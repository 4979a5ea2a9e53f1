/*
 * Loads an optional XML init file named by the servlet init parameter "exx-xml-init" and uses it
 * to set default broker, service, user and password, and to build a default XML runtime. It then
 * hands brokers and XML runtimes to sessions. Request headers override the defaults on each call.
 * getBroker and getXMLRuntime first ask a pool by session and key, and create, own and pool a new
 * object only when the pool returns none. The constructor must run getInitDocument, then the
 * hard-coded defaults, then init(), so that file values win. sweepAll empties both pools.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/**
 * This file contains the complete implemenation of the access an all resources
 * declared and handled by the init file.
 * <ul>
 * <li> XML adapter objects
 * <li> Broker objects: these are an expensive reused resource
 * </ul>
 */

class XMLSessionResources {
    /**
     * Null when no init file is named or the parsed root is not an XMLValueInitDocument; init()
     * then returns early and xmlrtDefault stays null.
     */
    private XMLValueInitDocument initdoc;

    // Pools for brokers and XML runtimes
    private Pool brokerPool;
    private Pool xmlrtPool;

    /**
     * Defaults are layered: the hard-coded constructor values first, then the info of the first
     * adapter that has any, then the attributes of the adapters element, each replacing the
     * earlier value only when non-null.
     */
    private String serverAddressDefault;
    private String brokerIDDefault;

    /**
     * Created only by init() when the init file has an adapters element; it stays in xmlrtPool
     * with an extra reference from addref().
     */
    private PooledXMLRuntime xmlrtDefault;
    private String userIDDefault;
    private String passwordDefault;

    // ------------------------------------------------------------------------
    private static final String RTKEY_DEFAULT = "#default";

    public XMLSessionResources
            (ServletConfig conf)
            throws XMLException {
        if (XMLServlet.logEnabled) {
            System.out.println("creating XMLSessionResources");
        }

        brokerPool = new Pool();
        xmlrtPool = new Pool();
        // The init document is only parsed here; its values are applied by init() after the
        // hard-coded defaults below, because assigning the defaults later would overwrite them.
        initdoc = getInitDocument(conf.getInitParameter("exx-xml-init"));

        // Defaults, may be overridden by the init file
        serverAddressDefault = "RPC/SRV1/CALLNAT";
        userIDDefault = "xmlrt";
        brokerIDDefault = "localhost:1971";
        passwordDefault = null;
        xmlrtDefault = null;

        try {
            // Logged and rethrown, so a bad init file makes construction of the resources fail.
            init();
        } catch (XMLException e) {
            if (XMLServlet.logEnabled) {
                System.out.println("XMLSessionRresources: " + e);
            }
            throw e;
        }
    }

    /**
      * Gets an ETBBroker from the pool for this session
      */
    PooledBroker getBroker(XMLSession session, HttpServletRequest request)
            throws XMLException {
        XMLServlet.out("XMLSessionResources: getBroker");

        // Each of the headers exx-brokerID, exx-userID and exx-password replaces the matching
        // default for this request only.
        String brokerID = XMLServlet.getHeader(request, "exx-brokerID");
        if (brokerID == null) {
            brokerID = brokerIDDefault;
        }
        String userID = XMLServlet.getHeader(request, "exx-userID");
        if (userID == null) {
            userID = userIDDefault;
        }
        String password = XMLServlet.getHeader(request, "exx-password");
        // The default password is used only when the effective broker is the default one. For
        // example, a header naming another broker with no password header yields a null password,
        // while no broker header yields brokerIDDefault and so passwordDefault.
        if (password == null && brokerIDDefault != null && brokerIDDefault.equals(brokerID)) {
            password = passwordDefault;
        }

        if (brokerID == null) {
            throw new XMLException(5, "no broker specified");
        }

        // The pool key combines broker, user and password, so sessions with different credentials
        // never get the same pooled broker.
        PooledBroker broker
            = (PooledBroker) brokerPool.get (session, PooledBroker.getKey(brokerID, userID, password));
        if (broker != null) {
            return broker;
        }
        // A new broker is owned by the requesting session before it enters the pool.
        broker = new PooledBroker (brokerID, userID, password);
        broker.setOwner(session);
        brokerPool.add(broker);
        return broker;
    }

    private XMLValueInitDocument getInitDocument(String inifilename)
            throws XMLException {
        if (XMLServlet.logEnabled) {
            System.out.println("getInitDocument: " + inifilename);
        }

        // A missing, empty or blank parameter means "no init file", not an error.
        if (inifilename == null || inifilename.trim().length() < 1 ) {
            return null;
        }

        // A separate runtime is loaded with the init-document type, whose createValueNode makes
        // the parsed root an XMLValueInitDocument.
        XMLRuntime rt = new XMLRuntime();
        rt.load(new XMLTypeAdapter (new XMLTypeInitDocument()));

        try {
            ValueNode node = rt.invokeXML(new FileReader(inifilename));
            if (node != null && node instanceof XMLValueInitDocument) {
                return (XMLValueInitDocument) node;
            }
        } catch (FileNotFoundException e) {
            if (XMLServlet.logEnabled) {
                System.out.println(e.toString());
            }
            throw new XMLException("xml-init-file " + 
                                                    inifilename + " can not be found!");
        } catch (IOException e) {
            if (XMLServlet.logEnabled) {
                System.out.println(e.toString());
            }
            throw new XMLException("while processing xml-init-file: " + e);        
        } catch (BrokerException e) {
            if (XMLServlet.logEnabled) {
                System.out.println(e.toString());
            }
            throw new XMLException("BrokerException while processing xml-init-file: " + e);        

        }
        // A file that parses to some other root is treated like no init file at all.
        return null;
    }

    /**
      * Gets the server address for this session
      */
    String getServerAddress(XMLSession session, HttpServletRequest request)
            throws XMLException {
        // The exx-service header wins over the configured default address.
        String serverAddress = XMLServlet.getHeader(request, "exx-service");
        if (serverAddress != null ) {
            return serverAddress;
        }

        if (serverAddressDefault == null) {
            throw new XMLException(5, "no server address specified");
        }
        return serverAddressDefault;
    }


    /**
      * Gets a PooledXMLRuntime for this session
      */
    PooledXMLRuntime getXMLRuntime(XMLSession session, HttpServletRequest request)
            throws XMLException {

        // With an exx-xml-adapter header, the runtime is pooled under a key built from that
        // adapter string and is created and owned by this session when the pool has none.
        String adapters = XMLServlet.getHeader(request, "exx-xml-adapter");
        if (adapters != null) {
            PooledXMLRuntime xmlrt = (PooledXMLRuntime) xmlrtPool.get(session, PooledXMLRuntime.getKey(adapters));
            if (xmlrt != null) {
                return xmlrt;
            }
            xmlrtPool.add(xmlrt = new PooledXMLRuntime(adapters));
            xmlrt.setOwner(session);
            return xmlrt;
        }

        // With no header and no init-file adapters there is nothing to run, so error code 5 is
        // raised.
        if (xmlrtDefault == null) {
            throw new XMLException(5, "no adapter specified");
        }

        if (xmlrtDefault != null && session != null) {
            // If setOwner hands back this session, the shared default runtime is returned as is.
            // Otherwise its XMLRuntime is cloned, wrapped under the same RTKEY_DEFAULT key, owned
            // by the session and pooled.
            if (xmlrtDefault.setOwner(session) == session) {
                return xmlrtDefault;
            }
            PooledXMLRuntime pxmlrt 
                = new PooledXMLRuntime(RTKEY_DEFAULT, xmlrtDefault.getXMLRuntime().getClone());
            pxmlrt.setOwner(session);
            xmlrtPool.add(pxmlrt);
            return pxmlrt;
        }
        // Reached only when session is null.
        return null;
    }


    private void init() throws XMLException {
        if (XMLServlet.logEnabled) {
            System.out.println("XMLSessionResources.init");
        }
        // Without an init file or its adapters element, every default keeps its hard-coded value
        // and no default runtime exists.
        if (initdoc == null ||initdoc.getAdapters() == null) {
            return;
        }
        ValueNode node = initdoc.getAdapters();
        AttributeContainer attrs = node.getAttributes();

        // All adapters listed in the file are loaded into this one runtime.
        xmlrtDefault = new PooledXMLRuntime(RTKEY_DEFAULT, new XMLRuntime());
        XMLRuntime rt = xmlrtDefault.getXMLRuntime();

        // Only the first adapter that returns non-null info may set the broker and service
        // defaults; later adapters are only loaded.
        boolean skip_attributes = false;
        for (int i = 0; i < node.getChildCount("exx-xml-adapter"); i++) {
            String adapter = ((ValueNode) node.getChild("exx-xml-adapter", i)).getValue();
            if (XMLServlet.logEnabled) {
                System.out.println("loading adapter: " + adapter);
            }
            // An empty or blank exx-xml-adapter entry aborts initialisation with error code 3.
            if (adapter == null || adapter.trim().length() < 1 ) {
                throw new XMLException(3, "exx-xml-adapter without a value in xml-init-file");
            }
            
            XMLAdapter a = XMLRuntime.createAdapter(adapter.trim());
            // An adapter that createAdapter cannot build (null) is skipped without error.
            if (a != null) {
                XMLAdapterInfo info = a.getAdapterInfo();
                if (info != null && !skip_attributes) {
                    if (info.getBrokerID() != null) {
                        brokerIDDefault = info.getBrokerID();
                    }
                    if (info.getServerAddress() != null) {
                        serverAddressDefault = info.getServerAddress();
                    }
                    skip_attributes = true;
                }
                rt.load(a);                
            }
        }
        // The default runtime is pooled only after all adapters are loaded, and addref adds one
        // more reference to it.
        xmlrtPool.add(xmlrtDefault);
        xmlrtDefault.addref();
            
        // These attributes are applied after the adapter info, so they take priority. For example,
        // adapter info broker "A" and attribute exx-brokerID "B" give a default of "B".
        if (attrs != null) {
            String brokerID = attrs.getAttributeValue("exx-brokerID");
            if (brokerID != null) {
                brokerIDDefault = brokerID;
                if (XMLServlet.logEnabled) {
                    System.out.println("brokerID: " + brokerID);
                }
            }
            String service = attrs.getAttributeValue("exx-service");
            if (service != null) {
                serverAddressDefault = service;
                if (XMLServlet.logEnabled) {
                    System.out.println("default server address: " + service);
                }
            }
            String userID = attrs.getAttributeValue("exx-userID");
            if (userID != null) {
                userIDDefault = userID;
                if (XMLServlet.logEnabled) {
                    System.out.println("userID: " + userID);
                }
            }
            String password = attrs.getAttributeValue("exx-password");
            if (password != null) {
                passwordDefault = password;
                if (XMLServlet.logEnabled) {
                    System.out.println("password!");
                }
            }
        }
    }

    /**
     * Empties both pools, runtimes first, then brokers.
     */
    void sweepAll() {
        xmlrtPool.removeAll();
        brokerPool.removeAll();
    }

}
