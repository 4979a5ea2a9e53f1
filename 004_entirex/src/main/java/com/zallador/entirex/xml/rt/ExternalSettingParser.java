package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerDescriptor;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

/**
 * Caches parsed service settings per configuration file path; each file is read once and then
 * served from memory for the life of the class.
 */
public final class ExternalSettingParser {
    private static final int INDENTATION_1 = 1;
    private static final int INDENTATION_2 = 2;
    private static final String ALL_SERVICES = "*";

    /**
     * Keyed by the unresolved file path, then by service name, where "*" holds the defaults for
     * all services; guarded by the class lock through the synchronized static methods.
     */
    private static final HashMap<String, HashMap<String, Properties>> externalSettings = new HashMap<String, HashMap<String, Properties>>();
    /**
     * Indicates if any password is saved in the file not encrypted.
     */
    private boolean nonEncryptedPwd = false;

    /**
     * Constructor.
     */
    private ExternalSettingParser() {

    }

    /**
     * Checks if a configuration file is already loaded.
     * @param filepath Configuration file that will be parsed.
     * @return True if the file is already in map.
     */
    synchronized static boolean isLoaded(String filepath) {
        return externalSettings.containsKey(filepath);
    }

    /**
     * Gets a service section, by check if this file is already loaded.
     * @param filepath Configuration file that will be parsed.
     * @param resolvedFilepath Resolved configuration file path that will be parsed.
     * @param service Name for the service section that should be find.
     * @param inputStream InputStream of configuration file that will be parsed.
     * @return The section of the service, else the all-services section, else empty properties.
     */
    synchronized static Properties getPropertiesForService(String filepath, String resolvedFilepath,
                                                           String service, InputStream inputStream) {
        HashMap<String, Properties> serviceProps;
        // The stream passed in is ignored when the file is cached, and is not closed here in that
        // case.
        if (externalSettings.containsKey(filepath)) {
            serviceProps = externalSettings.get(filepath);
        } else {
            ExternalSettingParser parser = new ExternalSettingParser();
            serviceProps = new HashMap<String, Properties>();
            parser.setAllProperties(serviceProps, inputStream);
            // Stored before completeReading because completeReading and writeBack look the map up
            // by filepath.
            externalSettings.put(filepath, serviceProps);

            parser.completeReading(filepath, resolvedFilepath);
        }

        // Lookup order: exact service name, then the "*" section, then an empty Properties; the
        // returned object is the cached one, so changes to it affect later callers.
        Properties props = serviceProps.get(service);
        if (props == null) {
            props = serviceProps.get(ALL_SERVICES);
        }
        if (props == null) {
            props = new Properties();
        }

        return props;
    }

    /**
     * Read all service groups from the configuration file an put all into map.
     * @param serviceProps Result list for each service in configuration file.
     * @param inputStream InputStream of configuration file that will be parsed.
     */
    private void setAllProperties(HashMap<String, Properties> serviceProps,
                                  InputStream inputStream) {
        XMLStreamReader reader = null;
        try {
            // A parse error is only traced, leaving serviceProps with whatever services were read
            // before the error; both the reader and the caller's stream are closed in every case.
            reader = SAXParserLoader.getXMLInputFactory().createXMLStreamReader(inputStream);
            StAXOMBuilder builder = new StAXOMBuilder(reader);
            OMDocument document = builder.getDocument();
            OMElement serviceGroup = document.getOMDocumentElement();
            // Only a root element named serviceGroup with no namespace is accepted; any other root
            // yields no services. Service elements without a name attribute are skipped.
            if (serviceGroup != null && serviceGroup.getQName().equals(new QName("serviceGroup"))) {
                 Iterator<OMElement> services = serviceGroup.getChildrenWithName(
                         new QName("service"));
                 while (services.hasNext()) {
                     OMElement serviceElem = services.next();
                     String nameOfService = serviceElem.getAttributeValue(new QName("name"));
                     if (nameOfService != null) {

                         Properties props = readDetails(serviceElem);

                         serviceProps.put(nameOfService, props);
                     }
                 }
            }
        } catch (XMLStreamException e) {
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.checkpoint(Trace.M1, 5, 55, 93, e.toString());
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException e) {
                    // Swallow the exception
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Swallow the exception
                }
            }
        }
    }

    /**
     * Executes some steps after the reading of the configuration file.
     * @param filepath Configuration file that will be parsed.
     * @param resolvedFilepath Resolved configuration file path that will be parsed.
     */
    private void completeReading(String filepath, String resolvedFilepath) {
        HashMap<String, Properties> serviceProps = externalSettings.get(filepath);
        // The file is rewritten before defaults are merged, so the written file keeps each
        // service's own settings and not the copied "*" values.
        if (nonEncryptedPwd) {
            writeBack(filepath, resolvedFilepath);
            nonEncryptedPwd = false;
        }
        // Fills each named service with the "*" keys it lacks; keys the service already sets are
        // kept.
        if (serviceProps.containsKey(ALL_SERVICES)) {
            Properties allServices =  serviceProps.get(ALL_SERVICES);
            Iterator<Map.Entry<String, Properties>> entries = serviceProps.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Properties> entry = entries.next();
                if (!entry.getKey().equals(ALL_SERVICES)) {
                    completeSettings(allServices, entry.getValue());
                }
            }
        }
    }

    /**
     * Adds missing attributes to service element.
     * @param allServices Section that contains initial values for the attributes.
     * @param service Service section that has to be completed.
     */
    private void completeSettings(Properties allServices, Properties service) {

        Iterator<Map.Entry<Object, Object>> entries = allServices.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Object, Object> entry = entries.next();
            if (!service.containsKey(entry.getKey())) {
                service.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Gets all settings and information from the configuration file for each service.
     * @param serviceElement Parsed Element from configuration file for current service.
     * @return  A map structure that contains all attributes from configuration file for current service.
     */
    private Properties readDetails(OMElement serviceElement) {
        Properties props = readPropertiesOfServiceElement(serviceElement);

        // Keys are stored in lower case, so every lookup lower-cases the name. A changed broker ID
        // also forces the file to be written back.
        if (props.containsKey("exx-brokerID".toLowerCase(Locale.ENGLISH))) {
            String brokerID = props.getProperty("exx-brokerID".toLowerCase(Locale.ENGLISH));
            BrokerDescriptor brokerDesc = new BrokerDescriptor(brokerID);
            if (brokerDesc.isModifiedBrokerId()) {
                props.setProperty("exx-brokerID".toLowerCase(Locale.ENGLISH),
                                  brokerDesc.getBrokerID());
                nonEncryptedPwd = true;
            }
        }

        String passwordEnc = props.getProperty("exx-password-encryption".toLowerCase(Locale.ENGLISH));
        String password = props.getProperty("exx-password".toLowerCase(Locale.ENGLISH));
        String rpcPassword = props.getProperty("exx-rpc-password".toLowerCase(Locale.ENGLISH));
        // A password given without exx-password-encryption set to "encrypt" marks the file for
        // rewrite. The flag is shared by all services in one parse, so a single service is enough
        // to trigger it.
        if (!nonEncryptedPwd && (password != null || rpcPassword != null) &&
            (passwordEnc == null || !passwordEnc.equalsIgnoreCase("encrypt"))) {
            nonEncryptedPwd = true;
        }

        // On a security error the password keeps the value it was read with, yet line 312 still
        // marks the entry as "encrypt".
        if (password != null) {
            try {
                password = XMLPasswordEncrypt.encryptPassword(password, passwordEnc);
                props.setProperty("exx-password".toLowerCase(Locale.ENGLISH), password);
            } catch (GeneralSecurityException e) {
                if (XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(Trace.M1, 5, 55, 93, e.toString());
                }
            }
        }
        if (rpcPassword != null) {
            try {
                rpcPassword = XMLPasswordEncrypt.encryptPassword(rpcPassword, passwordEnc);
                props.setProperty("exx-rpc-password".toLowerCase(Locale.ENGLISH), rpcPassword);
            } catch (GeneralSecurityException e) {
                if (XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(Trace.M1, 5, 55, 93, e.toString());
                }
            }
        }
        if (password != null || rpcPassword != null) {
            props.setProperty("exx-password-encryption".toLowerCase(Locale.ENGLISH), "encrypt");
        }

        return props;
    }

    /**
     * Adds parsed elements to a map structure.
     * In case the attribute has no value and it is not password, the attribute will not stored.
     * @param serviceElement Parsed Element from configuration file for current service.
     * @return A map structure with all relevant attributes of current service.
     */
    private Properties readPropertiesOfServiceElement(OMElement serviceElement) {
        Properties props = new Properties();
        Iterator<OMElement> details = serviceElement.getChildElements();
        while (details.hasNext()) {
            OMElement detailItem = details.next();
            // Empty elements are dropped, except the two password keys, which are kept even when
            // empty.
            String name = detailItem.getQName().toString();
            String value = detailItem.getText();
            if (!(XMLRuntimeMethods.isEmptyOrNullString(value)) ||
                name.equalsIgnoreCase("exx-password") ||
                name.equalsIgnoreCase("exx-rpc-password")) {
                props.setProperty(name.toLowerCase(Locale.ENGLISH), value);
            }
        }
        return props;
    }

    /**
     * Writes updated configuration file.
     * @param filepath Configuration file that will be parsed.
     * @param resolvedFilepath Resolved configuration file path that will be parsed.
     */
    void writeBack(String filepath, String resolvedFilepath) {
        // Sequence: rename the original to .bak, write the new content, then delete the backup on
        // success or rename it back on failure. If the first rename fails, the write still goes
        // ahead with no backup.
        boolean isSuccessful = true;
        String targetPath;
        if (resolvedFilepath == null) {
            // Backslashes become slashes, so a Windows-style path such as C:\cfg\x.xml becomes
            // C:/cfg/x.xml.
            targetPath = filepath.replace('\\', '/');
        } else {
            targetPath = resolvedFilepath.replace('\\', '/');
        }
        File file = new File(targetPath);
        File fileBackup = new File(targetPath + ".bak");
        boolean bRename = file.renameTo(fileBackup);
        if (!bRename && XMLRuntimeTrace.bTraceOn) {
            Trace.checkpoint(
                             Trace.CP1,
                             5,
                             55,
                             93,
                             "Backuping configuration file fails.");
        }
        try (FileOutputStream fos = new FileOutputStream(targetPath)) {
            writeContent(fos, externalSettings.get(filepath));
        } catch (IOException e) {
            isSuccessful = false;
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.checkpoint(Trace.CP1, 5, 55, 93, e.toString());
            }
        }
        if (bRename) {
            if (isSuccessful) {
                boolean bDelete = fileBackup.delete();
                if (!bDelete && XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(
                                     Trace.CP1,
                                     5,
                                     55,
                                     93,
                                     "Deleting backup of configuration file fails.");
                }
            } else {
                bRename = fileBackup.renameTo(file);
                if (!bRename && XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(
                                     Trace.CP1,
                                     5,
                                     55,
                                     93,
                                     "Restoring Backup configuration file fails.");
                }
            }
        }
    }

    /**
     * Write all sections in configuration file.
     * Adds the start and end tags of configuration file.
     * @param fos Fileoutputstream of configuration file.
     * @param content All service sections from configuration file.
     * @throws IOException
     */
    private void writeContent(FileOutputStream fos, HashMap<String, Properties> content)
            throws IOException {

        // Writes a UTF-8 byte order mark, then the declaration; the "*" section is written first
        // so it precedes the named services.
        fos.write(XMLRuntimeConstants.BOM_UTF8);
        ServerConfiguration.writelnUTF8String(fos, 0, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        ServerConfiguration.writelnUTF8String(fos, 0, "<serviceGroup> ");
        if (content.containsKey(ALL_SERVICES)) {
            writeServiceSection(fos, ALL_SERVICES, content.get(ALL_SERVICES));
        }
        Iterator<Map.Entry<String, Properties>> entries = content.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Properties> entry = entries.next();
            if (!entry.getKey().equals(ALL_SERVICES)) {
                writeServiceSection(fos, entry.getKey(), entry.getValue());
            }
        }
        ServerConfiguration.writelnUTF8String(fos, 0, "</serviceGroup> ");
    }

    /**
     * Write opening tag of service section.
     * Adds all attributes and values of current service section.
     * Adds closing tag of service section.
     * @param fos Fileoutputstream of configuration file.
     * @param servicename Name of current service.
     * @param props All attributes and values of current service section.
     * @throws IOException
     */
    private void writeServiceSection(FileOutputStream fos, String servicename, Properties props) throws IOException {
        ServerConfiguration.writelnUTF8String(fos, INDENTATION_1,
            "<service name=\"" + servicename + "\"> ");
        Iterator<Map.Entry<Object, Object>> entries = props.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<Object, Object> entry = entries.next();
            String key = (String) entry.getKey();
            // Restores the case that lower-casing removed from names ending in "id", for example
            // exx-brokerid becomes exx-brokerID. Any other key is written in lower case.
            if (key.endsWith("id")) {
                key = key.substring(0, key.length() - "id".length()) + "ID";
            }
            // Values are XML-escaped as UTF8 to match the declared encoding; service names and
            // keys are written without escaping.
            String value = XMLRuntimeMethods.convertValueToXml(
                (String) entry.getValue(), -1, null, null, true, "UTF8");
            ServerConfiguration.writelnUTF8String(fos, INDENTATION_2,
                "<" + key + ">" + value + "</" + key + ">");
        }
        ServerConfiguration.writelnUTF8String(fos, INDENTATION_1,
                                              "</service> ");
    }
}
