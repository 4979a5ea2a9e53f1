package com.zallador.entirex.xml.rt;

import java.util.HashMap;

/**
 * Maintains XMLRuntimeInstances
 */
public class XMLRuntimeInstanceFactory {
    /**
     * A single map shared by the whole process. Every access synchronizes on the map object
     * itself, so lookup and insertion happen as one step.
     */
    private static HashMap<String, XMLRuntimeInstance> xmlRuntimeInstances = new HashMap<String, XMLRuntimeInstance>();

    /**
     * Returns the named instance and creates it on first use, so repeated calls with the same name
     * share one instance.
     */
    public static final XMLRuntimeInstance getInstance(String name) {
        XMLRuntimeInstance xmlRuntimeInstance = null;

        synchronized (xmlRuntimeInstances) {
            xmlRuntimeInstance = xmlRuntimeInstances.get(name);
            if (xmlRuntimeInstance == null) {
                xmlRuntimeInstance = new XMLRuntimeInstance();
                xmlRuntimeInstances.put(name, xmlRuntimeInstance);
            }
        }

        return xmlRuntimeInstance;
    }

    /**
     * creates an XMLRuntime instance with a unique name
     * If call is repeated with the same name the method fails.
     * 
     * @param name Name of the instance to be created.
     * @return the newly created instance
     */
    public static final XMLRuntimeInstance createInstance(String name) {
        // Unlike getInstance, this never returns an existing instance, so callers can be sure they
        // got a fresh one.
        XMLRuntimeInstance xmlRuntimeInstance = null;

        synchronized (xmlRuntimeInstances) {
            xmlRuntimeInstance = xmlRuntimeInstances.get(name);
            if (xmlRuntimeInstance != null) {
                throw new IllegalArgumentException("createInstance fails: instance name in use.");
            }
            xmlRuntimeInstance = new XMLRuntimeInstance();
            xmlRuntimeInstances.put(name, xmlRuntimeInstance);
        }
        return xmlRuntimeInstance;
    }

    /**
     * removes the XMLRuntime instance with the given name.
     * @param name name of this XMLRuntime instance
     */
    public static final void remove(String name) {
        // This only drops the name from the map; the instance is not shut down, and holders of it
        // can keep using it.
        synchronized (xmlRuntimeInstances) {
            if (xmlRuntimeInstances.containsKey(name)) {

                xmlRuntimeInstances.remove(name);
            }
        }
    }

    /**
     * Check if an XMLRuntimeInstance with a particular instance name is available or not
     * @param name the instance name used in the call to getInstance
     * @return true if the instance with the name is available
     */
    public static final boolean containsInstance(String name) {
        boolean exists = false;

        synchronized (xmlRuntimeInstances) {
            if (xmlRuntimeInstances.containsKey(name)) {
                exists = true;
            }
        }

        return exists;
    }
}
