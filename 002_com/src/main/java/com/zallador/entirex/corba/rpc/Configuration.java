/*
 * Loads gateway settings once, at class load, from a gateway.properties resource on the system
 * class path; each getter returns the stored property or a built-in default. If the resource is
 * absent, every getter returns its default, and a read error is ignored.
 */
package com.zallador.entirex.corba.rpc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {
    
    private static Properties m_props = new Properties();
    
    static {
        InputStream in;
        
        try {
            in =  ClassLoader.getSystemResourceAsStream("gateway.properties");
            if (in != null) {
                m_props.load(in);
                in.close();
            }            
        } catch (FileNotFoundException e) {
        
        } catch (IOException e) {  
            
        }
    }
  
    public static String getDefaultModuleName() {
        
        return m_props.getProperty("gateway.corba.default_module", "");
    
    }

    public static String getNameServiceAlias() {
        
        return m_props.getProperty("gateway.corba.naming_alias", "EntireXControl");
    
    }

    public static String getNameServiceContext() {
    
        return m_props.getProperty("gateway.corba.naming_context", "ZallaDor");
    
    }

    public static String getNamingServiceIOR() {
    
        return m_props.getProperty("gateway.corba.nsIOR", "");
    
    }


    public static int getObjectsMonitorInterval() {
    
        
        // The value is in seconds; a non-numeric property makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(m_props.getProperty("gateway.corba.interval", "60"));
    
    }

    public static int getObjectsMonitorTimeout() {
    
        return Integer.parseInt(m_props.getProperty("gateway.corba.timeout", "600"));
        
    }    

    public static String getRepositoryName() {
    
        
        // The empty default leaves CORBAListener requiring the repository on the command line.
        return m_props.getProperty("gateway.xml.repository", "");    
    
    }

}
