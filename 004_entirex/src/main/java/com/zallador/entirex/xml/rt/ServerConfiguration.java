package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.base.EntireXFileLoader;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

/**
 * Internal Class representing the configuration file for the
 * EntireX XML Extender.
 * <p>
 * In addition provides internal methods to access the runtime
 * configuration settings defined in a configuration file.
 */
public final  class ServerConfiguration {

    private XMLRuntimeRepository repository = null;
    private String      locationConfigFile = null;
    private String      locationPropfile = null;
    private List<ServerDescriptor> webservices = new ArrayList<ServerDescriptor>();
    private boolean     optimizeConfiguration = false;
    private List<String> commentsBeforeRoot = null;
    private List<String> commentsInRoot = null;
    private List<String> commentsInXmlRuntime = null;
    private HashMap<String, String> commentsByKey = null;
    private Properties exxSettings = new Properties();
    /**
     * Indicates the named file paths should be relative
     * to the locations of the server descriptor file.
     */
    boolean useRelativePaths = false;
    private boolean writeBrokerInfoSection = true;

    /**
     * Holds indentation levels 0 to 4 in steps of two spaces; any other level passed to the write
     * helpers throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] INDENTATION = new String[5];

    private static String LINE_SEPARATOR_PLACEHOLDER = "__BR__";
    private static String LINE_SEPARATOR;
    private static byte[] LINE_BREAK_UTF8;

    static {
        INDENTATION[0] = "";
        INDENTATION[1] = "  ";
        INDENTATION[2] = INDENTATION[1] + INDENTATION[1];
        INDENTATION[3] = INDENTATION[2] + INDENTATION[1];
        INDENTATION[4] = INDENTATION[3] + INDENTATION[1];

        // LINE_BREAK_UTF8 stays null if UTF-8 is unsupported, and writelnUTF8String would then
        // fail on write.
        try {
            LINE_SEPARATOR = System.getProperty("line.separator");
            LINE_BREAK_UTF8 = LINE_SEPARATOR.getBytes("UTF8");
        } catch (UnsupportedEncodingException ueex) {
            Dump.log("Read server configuration: UnsupportedEncodingException for UTF-8");
        }
    }

    /**
     * Constructs a new default set of configurations settings.
     *
     */
    public ServerConfiguration() {
        this(null, null);
    }

    /**
     * Constructs a new default set of configurations settings using
     * the specified configuration file.
     *
     * @param  cfglocation Location of the configuration file.
     */
    ServerConfiguration(String cfglocation) {
        this(cfglocation, null);
    }

    /**
     * Constructs a new default set of configurations settings using
     * the specified configuration file.
     *
     * @param  cfglocation Location of the configuration file.
     * @param proplocation Location of the properties file.
     */
    ServerConfiguration(String cfglocation, String proplocation) {
        locationConfigFile = cfglocation;
        locationPropfile = proplocation;
    }

    /**
     * Read configuration file with default file name.
     *
     * @throws XMLException
     */
    public synchronized void readConfigurationFile() throws XMLException {
        readConfigurationFile(locationConfigFile, null, null, null, null, null);
    }

    /**
     * Reads the configuration file and either keeps its target servers
     * or registers them with the given runtime repository.
     *
     * @param configurationFileName the filename of the configuration file
     * @param runtimeRepository runtime repository the configuration data is copied to
     * @param serverProperties Properties for the server being generated
     * @param commandLineProps Properties passed in from Command line
     * @param propertiesFileProps Properties passed in
     *                  from the properties file (if specified)
     * @param systemProps Properties passed in from the system properties
     * @throws XMLException is thrown in case of any error occurs while
     *                       reading the configuration file
     */
    synchronized void readConfigurationFile(String configurationFileName,
                                      XMLRuntimeRepository runtimeRepository,
                                      Properties serverProperties,
                                      Properties commandLineProps,
                                      Properties propertiesFileProps,
                                      Properties systemProps)
                     throws XMLException {
        if (XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M2, 5, 25, 93);

        InputStream inputStream = null;
        try {
            EntireXFileLoader entirexFileLoader = new EntireXFileLoader(configurationFileName);
            inputStream = entirexFileLoader.getFileAsInputStream();
        } catch (java.io.IOException e) {
            if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 25, 93, e.toString());
            throw new XMLException(e);
        }

        ConfigurationFileParser configurationFileParser = new ConfigurationFileParser();

        try {
            // At first set value for parser to get comments
            configurationFileParser.setReadComments(true);

            // Call parser, read configuration settings
            configurationFileParser.parse(inputStream, configurationFileName);

            // Copy settings to new repository if initialized with runtime
            if (runtimeRepository == null) {
                // Without a runtime repository the parsed target servers replace the current list;
                // with one, they are registered there and the list is left as is.
                webservices = configurationFileParser.getTargetServer();
            } else {
                configurationFileParser.register(runtimeRepository,
                                                 serverProperties,
                                                 commandLineProps,
                                                 propertiesFileProps,
                                                 systemProps);
            }
            // The EntireX settings are always taken from the parser, so broker info written later
            // reflects the last file read.
            exxSettings = configurationFileParser.getEntireXSettings();

            // Get all comments
            commentsBeforeRoot = configurationFileParser.getComment0();
            commentsInRoot = configurationFileParser.getComment1();
            commentsInXmlRuntime = configurationFileParser.getComment2();
            commentsByKey = configurationFileParser.getComment3();
        } catch (XMLException e) {
            if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 25, 93, e.toString());
            throw e;
        } catch (IllegalArgumentException | XMLStreamException e) {
            if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 25, 93, e.toString());
            // Stream and argument errors are wrapped with code 110 so callers see one XMLException
            // type.
            throw new XMLException(110, e);
        } catch (FactoryConfigurationError e) {
            if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 25, 93, e.toString());
            throw new XMLException(110, e);
        } finally {
            // The stream is closed in every outcome; a close failure is only traced, so it never
            // hides the parse result or the exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (java.io.IOException e) {
                    if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 25, 93, e.toString());
                }
            }
        }

        // Rewrite configuration file
        if (configurationFileParser.isNonEncrytedPassword()
            || configurationFileParser.isOptimizeConfiguration()
            || optimizeConfiguration) {
            // Writing uses locationConfigFile, not configurationFileName, so the rewrite goes to
            // the configured location even if another file was read.
            writeConfigurationFile();
        }
    }

    /**
     * Writes nothing.
     */
    synchronized void writePropertiesFile() {
    }

    /**
     * Writes the runtime configuration to the configuration file,
     * keeping a backup until writing has succeeded.
     * @return success status
     */
    public synchronized boolean writeConfigurationFile() {
        boolean isSuccessful = true;
        File file = new File(locationConfigFile);
        File fileBackup = new File(locationConfigFile + ".bak");
        // The rename moves the current file aside as ".bak"; if it fails, writing still goes ahead
        // but no restore is possible on error.
        boolean bRename = file.renameTo(fileBackup);
        if (!bRename) {
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.checkpoint(Trace.CP1, 5, 55, 93, "Backuping configuration file fails.");
            }
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(locationConfigFile)) {
                writeHeader(fos);
                if (isWritingBrokerInfoSection()) {
                	writeBrokerInfo(fos);
                }
                writeWSConfiguration(fos);
                writeFooter(fos);
            }
        } catch (IOException | GeneralSecurityException | URISyntaxException ioex) {
            isSuccessful = false;
            if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 55, 93, ioex.toString());
        }

        // Cleanup depends on whether the backup exists: on success the backup is deleted, on
        // failure it is renamed back over the partly written file.
        if (bRename) {
            if (isSuccessful) {
                boolean bDelete = fileBackup.delete();
                if (!bDelete) {
                    if (XMLRuntimeTrace.bTraceOn) {
                        Trace.checkpoint(Trace.CP1, 5, 55, 93, "Deleting backup of configuration file fails.");
                    }
                }
            } else {
                if ((file != null) && fileBackup != null) {
                    // Restoring by rename can fail on platforms where renameTo does not replace an
                    // existing target, leaving both the partial file and the backup.
                    bRename = fileBackup.renameTo(file);
                    if (!bRename) {
                        if (XMLRuntimeTrace.bTraceOn) {
                            Trace.checkpoint(Trace.CP1, 5, 55, 93, "Restoring Backup configuration file fails.");
                        }
                    }
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Write string in UTF-8 to file.
     * @param os file output stream
     * @param indentation indentation
     * @param text text to write
     * @throws UnsupportedEncodingException throws if UTF-8 is not supported
     * @throws IOException throws on I/O error
     */
    static void writeUTF8String(FileOutputStream os, int indentation, String text)
                                throws UnsupportedEncodingException, IOException {
        // Text is written unescaped, so values containing quotes, "<" or "&" produce malformed
        // XML.
        os.write((INDENTATION[indentation] + text).getBytes("UTF8"));
    }

    /**
     * Write string in UTF-8 to file with line separator at end.
     * @param os file output stream
     * @param indentation indentation
     * @param text text to write
     * @throws UnsupportedEncodingException throws if UTF-8 is not supported
     * @throws IOException throws on I/O error
     */
    static void writelnUTF8String(FileOutputStream os, int indentation, String text)
                                  throws UnsupportedEncodingException, IOException {
        os.write((INDENTATION[indentation] + text).getBytes("UTF8"));
        os.write(LINE_BREAK_UTF8);
    }

    /**
     * Write the server configuration file header to file using UTF-8.
     * @param os file output stream
     * @throws IOException throws on I/O error
     */
    private void writeHeader(FileOutputStream os)
    		             throws IOException {
        // The UTF-8 byte order mark is written before the XML declaration that names utf-8.
        os.write(XMLRuntimeConstants.BOM_UTF8); // BOM
        writelnUTF8String(os, 0, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>");

        if (commentsBeforeRoot != null) {
            writeUTF8Comment(os, 0, commentsBeforeRoot
                    .toArray(new String[commentsBeforeRoot.size()]));
        }
        // Namespace
        writelnUTF8String(os, 0, "<EntireX"
                          + " xmlns="
                          + "\""
                          + "http://namespaces.zallador.com/entirex/xml/runtime/configuration"
                          + "\""
                          + " version=\""
                          + EntireXVersion.getProductVersion()
                          + "\">");

        if (commentsInRoot != null) {
            writeUTF8Comment(os, 0, commentsInRoot
                             .toArray(new String[commentsInRoot.size()]));
        }
        // XmlRuntime
        writelnUTF8String(os, 1, "<XmlRuntime Version=\""
                          + "1"
                          + "\">");

        if (commentsInXmlRuntime != null) {
            writeUTF8Comment(os, 1, commentsInXmlRuntime
                    .toArray(new String[commentsInXmlRuntime.size()]));
        }
    }

    /**
     * Write the server configuration file footer to file using UTF-8.
     * @param os file output stream
     * @throws IOException throws on I/O error
     */
    private void writeFooter(FileOutputStream os)
    		             throws IOException {
        writelnUTF8String(os, 1, "</XmlRuntime>");
        // </EntireX>
        writeUTF8String(os, 0, "</EntireX>");
    }

    /**
     * Write the broker info section of the server configuration file.
     * @param os file output stream
     * @throws UnsupportedEncodingException throws if UTF-8 is not supported
     * @throws GeneralSecurityException if security information is not correct
     * @throws IOException throws on I/O error
     */
    private void writeBrokerInfo(FileOutputStream os)
    		             throws UnsupportedEncodingException, IOException, GeneralSecurityException {
        // <Broker Info>
        writelnUTF8String(os, 2, "<BrokerInfo>");

        if (commentsByKey != null) {
            if (commentsByKey.containsKey("brokerinfo")) {
                writeUTF8Comment(os, 2, commentsByKey.get("brokerinfo"));
            }
        }
        // <BrokerId>
        String brokerid = exxSettings.getProperty("entirex.server.brokerid");
        if (!XMLRuntimeMethods.isEmptyOrNullString(brokerid)) {
            writelnUTF8String(os, 3, "<BrokerId>"
                         + brokerid
                         + "</BrokerId>");
            // Comment
            if (commentsByKey != null) {
                String comment = commentsByKey.get("brokerid");
                if (comment != null)
                    writeUTF8Comment(os, 3, comment);
            }
        }
        // <ServerAddress>
        String serveraddress = exxSettings.getProperty("entirex.server.serveraddress");
        if (!XMLRuntimeMethods.isEmptyOrNullString(serveraddress)) {
            writelnUTF8String(os, 3, "<ServerAddress>"
                         + serveraddress
                         + "</ServerAddress>");
            // Comment
            if (commentsByKey != null) {
                String comment = commentsByKey.get("serveraddress");
                if (comment != null)
                    writeUTF8Comment(os, 3, comment);
            }
        }
        // Options node
        if (!exxSettings.isEmpty()) {
            writeUTF8String(os, 3, "<Options");
            // CompressionLevel 
            if (exxSettings.containsKey("entirex.server.compresslevel")) {
                // Attributes are appended at indentation 0 so they stay on the same line as the
                // opening "<Options".
                writeUTF8String(os, 0, makeAttributeString("compressionLevel",
                                                           exxSettings.getProperty("entirex.server.compresslevel")));
            }
            // UserId  
            if (exxSettings.containsKey("entirex.server.userid")) {
                writeUTF8String(os, 0, makeAttributeString("userID",
                                                           exxSettings.getProperty("entirex.server.userid")));
            }
            // Password // Password encrypted
            if (exxSettings.containsKey("entirex.server.password")) {
                // The stored password is always written encrypted with the default method (null),
                // and marked with password-encryption="encrypt" so it is decrypted on reading.
                writeUTF8String(os, 0, makeAttributeString("password",
                                                           XMLPasswordEncrypt
                                                           .encryptPassword(exxSettings.getProperty("entirex.server.password"), null)
                                                           ));
                writeUTF8String(os, 0, makeAttributeString("password-encryption",
                                                           "encrypt"));
            }
            // EXX Use Security
            if (exxSettings.containsKey("entirex.server.security")) {
                writeUTF8String(os, 0, makeAttributeString("exx-use-security",
                                                           exxSettings.getProperty("entirex.server.security")));
            }
            // EncryptionLevel 
            if (exxSettings.containsKey("entirex.server.encryptionlevel")) {
                writeUTF8String(os, 0, makeAttributeString("encryptionLevel",
                                                           exxSettings.getProperty("entirex.server.encryptionlevel")));
            }
            // Closes the Options element and ends its line; the comment follows the element.
            writelnUTF8String(os, 0, " />");
            // Comment
            if (commentsByKey != null) {
                String comment = commentsByKey.get("options");
                if (comment != null)
                    writeUTF8Comment(os, 3, comment);
            }
        }
        // </Broker Info>
        writelnUTF8String(os, 2, "</BrokerInfo>");
    }

    /**
     * Make element attribute String.
     * @param name attribute name
     * @param value attribute value
     * @return attribute String
     */
    private String makeAttributeString(String name, String value) {
        // Example: name "port", value "P1" gives the string ` port="P1"` with a leading space to
        // separate attributes.
        return " " + name + "=\"" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace("\"", "&quot;") + "\"";
    }

    /**
     * Write the server descriptors to file.
     * @param os file output stream
     * @throws GeneralSecurityException if security information is not correct
     * @throws IOException throws on I/O error
     * @throws URISyntaxException if the file path is not correct
     */
    private void writeWSConfiguration(FileOutputStream os)
		             throws IOException, GeneralSecurityException, URISyntaxException {
        ServerDescriptor[] targets;
    	String url;
    	String basicAuth;
    	String user;
    	String password;
    	String passwordEncryption;
    	int httpConnectTimeout;

    	// Iterates a copy of the list so the loop is not affected by changes to webservices.
    	targets = webservices.toArray(new ServerDescriptor[0]);

        for (ServerDescriptor target : targets) {
            writeUTF8String(os, 2, "<TargetServer");
            // name
            url = target.getURL();
            if (!url.startsWith("http://--anonymous")) {
                writeUTF8String(os, 0, makeAttributeString("name", url));
            }
            // basicAuthentication
            basicAuth = target.getBasicAuth() > 0 ? "true" : null;
                if (basicAuth != null) {
                    writeUTF8String(os, 0, makeAttributeString("basicAuthentication",
                                                               "true"));
                }
            // HTTP User
            user = target.getHTTPUser();
            if (!XMLRuntimeMethods.isEmptyOrNullString(user)) {
            	// Write basic authentication when it is not set before
                if (basicAuth == null) {
                    writeUTF8String(os, 0, makeAttributeString("basicAuthentication",
                                                               "true"));
                }
                writeUTF8String(os, 0, makeAttributeString("user", user));
            }
            // HTTP password  encrypted
            password = target.getHTTPPassword();
            passwordEncryption = target.getDefaultPasswordEncryption();
            // The password is encrypted with the descriptor's default encryption method before
            // writing.
            if (!XMLRuntimeMethods.isEmptyOrNullString(password)) {
            	writeUTF8String(os, 0, makeAttributeString("password",
                                                           XMLPasswordEncrypt.encryptPassword(password, passwordEncryption)));
                writeUTF8String(os, 0, makeAttributeString("password-encryption",
                                                          "encrypt"));
            }
            // HTTP connection timeout
            httpConnectTimeout = target.getHTTPConnectionTimeout();
            // A timeout of 0 is treated as unset and omitted.
            if (httpConnectTimeout != 0) {
            	writeUTF8String(os, 0, makeAttributeString("httpConnectionTimeout",
                                                        Integer.toString(httpConnectTimeout)));
            }
            // HTTP transport user exit
            String httpTransportUserExit = target.getHttpTransportUserExit();
            if (!XMLRuntimeMethods.isEmptyOrNullString(httpTransportUserExit)) {
                writeUTF8String(os, 0, makeAttributeString("httpTransportUserExit",
                                                       httpTransportUserExit));
            }
            writelnUTF8String(os, 0, ">");
            // comment
            writeUTF8Comment(os, 2, target.getComment());
            // <xmms>
            writelnUTF8String(os, 3, "<xmms>");
            List<MappingFileInfo> mfis = null;
            // Without a repository the mapping infos kept in the descriptor are written; with one,
            // each XMM name is looked up there.
            if (repository == null) {
                mfis = target.getXMMs();
                if (mfis != null) {
                    for (MappingFileInfo mfi: mfis) {
                        writeXmmLine(os, mfi.getXmmPath(), mfi);
                    }
                }
            } else {
                // Get XMMs from repository
                Vector<String> xmmList = target.getXmmList();
                if (xmmList != null) {
                    for (int i = 0; i < xmmList.size(); i++) {
                        String xmmName = xmmList.get(i);
                        MappingFileInfo mfi = repository.getMappingFileInfo(xmmName);
                        // A name missing from the repository is skipped, and later XMMs
                        // of this server are still written.
                        if (mfi == null) {
                            continue;
                        }
                        writeXmmLine(os, xmmName, mfi);
                    }
                } // xmms not null
            } // repository used
            // </xmms>
            writelnUTF8String(os, 3, "</xmms>");
            // </TargetServer>
            writelnUTF8String(os, 2, "</TargetServer>");
        } // for
    }

    /**
     * Write one xmm entry.
     * @param os file output stream.
     * @param xmmName xmm name
     * @param mfi mapping file info
     * @throws UnsupportedEncodingException throws if UTF-8 is not supported
     * @throws IOException throws on I/O error
     * @throws URISyntaxException if the file path is not correct
     */
    private void writeXmmLine(FileOutputStream os, String xmmName, MappingFileInfo mfi)
            throws UnsupportedEncodingException, IOException, URISyntaxException {
       String portname;
       String wsdl;
       String service;
       String repositoryPath;
       String userNameTokenType;
       // exx-xmm node
       writeUTF8String(os, 4, "<"
                         + "exx-xmm"
                         + makeAttributeString("name", getFilePath(xmmName)));
       // SOAP Version
       int soapVersion = mfi.getSoapVersion();
       // Only SOAP versions 1 and 2 produce an attribute ("1.1" or "1.2"); other values are
       // omitted.
       if (soapVersion == 1) {
           writeUTF8String(os, 0, makeAttributeString("soapVersion", "1.1"));
       } else if (soapVersion == 2) {
           writeUTF8String(os, 0, makeAttributeString("soapVersion", "1.2"));
       }
       // Port
       portname = mfi.getWsdlPortname();
       if (!XMLRuntimeMethods.isEmptyOrNullString(portname))
           writeUTF8String(os, 0, makeAttributeString("port", portname));
       // WSDL
       wsdl = mfi.getWsdlLocation();
       if (!XMLRuntimeMethods.isEmptyOrNullString(wsdl))
           writeUTF8String(os, 0, makeAttributeString("wsdl", getFilePath(wsdl)));
       // Service
       service = mfi.getWsdlService();
       if (!XMLRuntimeMethods.isEmptyOrNullString(service))
           writeUTF8String(os, 0, makeAttributeString("service", service));
       // Repository
       repositoryPath = mfi.getWssRepository();
       if (!XMLRuntimeMethods.isEmptyOrNullString(repositoryPath))
           writeUTF8String(os, 0, makeAttributeString("repository", getFilePath(repositoryPath)));
       // UsernameToken/PasswordType
       userNameTokenType = mfi.getUTPasswordtype();
       // Unlike the other attributes, an empty token type is still written, only null is skipped.
       if (userNameTokenType != null) {
    	   writeUTF8String(os, 0, makeAttributeString("usernameToken",
                                                      userNameTokenType));
       }
       // Close entry
       writelnUTF8String(os, 0, " />");
       // Comment
       writeUTF8Comment(os, 4, mfi.getComment());
    }

    /**
     * Write comment.
     * @param os file output stream
     * @param indentation indentation
     * @param comment array of comment strings
     * @throws IOException throws on I/O error
     */
    private static void writeUTF8Comment(FileOutputStream os, int indentation, String[] comment)
                                         throws IOException {
        int index;
        int commentLen;

        if (comment != null) {
            commentLen = comment.length;
            for (index = 0; index < commentLen; index++) {
                writeUTF8Comment(os, indentation, comment[index]);
            }
        }
    }

    /**
     * Write comment.
     * @param os file output stream
     * @param indentation indentation
     * @param comment comment string
     * @throws IOException throws on I/O error
     */
    private static void writeUTF8Comment(FileOutputStream os, int indentation, String comment)
                                         throws IOException {
        if (comment != null) {
            writeUTF8String(os, indentation, "<!--");
            // Restore line breaks in comment
            String commentMod = comment.replaceAll(LINE_SEPARATOR_PLACEHOLDER, LINE_SEPARATOR);
            // Comment text is written with the same indentation as its markers, so "<!--" and the
            // text appear on one line.
            writeUTF8String(os, indentation, commentMod);
            writelnUTF8String(os, indentation, "-->");
        }
    }

    /**
     * Get location of loaded configuration XML file
     * @return location of configuration XML file
     */
    synchronized String getLocationConfigFile() {
        return locationConfigFile;
    }

    /**
     * Set location of loaded configuration XML file
     * @param location location of configuration XML file
     */
    public synchronized void setLocationConfigFile(String location) {
        locationConfigFile = location;
    }

    /**
     * Get location of loaded properties file
     * @return location of properties XML file
     */
    synchronized String getLocationPropfile() {
        return locationPropfile;
    }

    /**
     * Set location of loaded properties file
     * @param location location of properties XML file
     */
    synchronized void setLocationPropfile(String location) {
        locationPropfile = location;
    }

    /**
     * Set the runtime repository which was initialized with this configuration data
     * @param newRepository repository the configuration data was read from
     */
    void setRepository(XMLRuntimeRepository newRepository) {
        this.repository = newRepository;
    }

    /**
     * Add server description to configuration data.
     *
     * @param  service server configuration data
     * @return corresponding server configuration data
     */
    synchronized ServerDescriptor addServerDescriptor(ServerDescriptor service) {
        ServerDescriptor result = service;
        boolean notFound = true;

        int max = webservices.size();
        for (int i = 0; (i < max); i++) {
            // A matching descriptor already in the list is returned instead of the new one, and
            // optimizeConfiguration is set so the next read rewrites the file without the
            // duplicate.
            if (service.isSame(webservices.get(i))) {
                result = webservices.get(i);
                notFound = false;
                optimizeConfiguration = true;
                break;
            } // if
        } // for
        if (notFound) {
            webservices.add(service);
        }
        return result; 
    }

    /**
     * Get list of server descriptions representing the current configuration.
     *
     * @return list of server descriptions produced with configuration file
     */
    public List<ServerDescriptor> getWebservices() {
        return webservices;
    }

    /**
     * Indicates the named file paths should be relative
     * to the locations of the server descriptor file.
     * @param userelpath <code>true</code> use relative paths, <code>false</code> use absolute paths
     */
    public void setUseRelativePaths(boolean userelpath) {
        this.useRelativePaths = userelpath;
    }

    /**
     * Get relative path for a given absolute path of a file.
     * @param absolutepath absolute path of a file
     * @return relative or absolute file path
     */
    private String getFilePath(String absolutepath) throws URISyntaxException {
        String result;

        if (useRelativePaths) {
            // Paths are made relative only when a config file location is known; otherwise the
            // absolute path is written unchanged.
            String tempDir = getLocationConfigFile();
            if (tempDir != null && tempDir.replace('\\', '/').lastIndexOf('/') >= 0) {
                // URI needs slashes as separator
                tempDir = tempDir.replace('\\', '/');
                // Cut file name
                tempDir = tempDir.substring(0, tempDir.lastIndexOf('/'));
                // Form configuration URI
                URI configDir = new URI(tempDir);
                // Form file URI
                URI abslocFile = new URI(absolutepath.replace('\\', '/'));
                // Get relative path
                result = configDir.relativize(abslocFile).toString();
             } else {
                 result = absolutepath;
             }
        } else {
            result = absolutepath;
        }

        return result;
    }

    /**
     * Add server descriptor to marshal.
     *
     * @param marshal added service data
     * @throws BrokerException Broker error occurred. Details are in the exception.
     * @throws DeploymentException if the server definition is not correct
     */
    public void marshalAdd(Marshal marshal) throws BrokerException, DeploymentException {
        marshalAdd(marshal, null);
    }

    /**
     * Add server descriptor to marshal.
     *
     * @param marshal added service data
     * @param mappingRepository local repository added service is built from
     * @throws BrokerException Broker error occurred. Details are in the exception.
     * @throws DeploymentException if the server definition is not correct
     */
    public void marshalAdd(Marshal marshal, XMLRuntimeRepository mappingRepository)
    		                         throws BrokerException, DeploymentException {
        if (webservices == null) {
            webservices = new ArrayList<ServerDescriptor>();
        }
        // The count is marshalled before the entries so marshalGet knows how many descriptors to
        // read.
        marshal.addArrayIndex(webservices.size());
        ServerDescriptor[] targets = webservices.toArray(new ServerDescriptor[webservices.size()]);
        for (ServerDescriptor target: targets) {
            target.marshalAdd(marshal, mappingRepository);
        }
    }

    /**
     * Get server configuration from marshal.
     *
     * @param marshal added service data
     * @throws BrokerException Broker error occurred. Details are in the exception.
     */
    public void marshalGet(Marshal marshal) throws BrokerException {
        if (webservices == null) {
            webservices = new ArrayList<ServerDescriptor>();
        }
        // Read descriptors are appended to the existing list, not replacing it.
        int count = marshal.getArrayIndex();
        for (int i = 0; (i < count); i++) {
            ServerDescriptor descriptor = new ServerDescriptor();
            descriptor.marshalGet(marshal);
            webservices.add(descriptor);
        }
    }

    /**
     * Returns <code>true</code> if the broker info section 
     * in the server repository is written.
     * @return <code>true</code> if the broker info section 
     * in the server repository is written, <code>false</code> otherwise
     */
    private boolean isWritingBrokerInfoSection() {
		return writeBrokerInfoSection;
	}

    /**
     * Use this to define if the broker info 
     * should be written to the server repository.
     * @param writeBrokerInfoSection <code>true</code> if the broker info 
     * should be written to the server repository
     */
	public void setWritingBrokerInfoSection(boolean writeBrokerInfoSection) {
		this.writeBrokerInfoSection = writeBrokerInfoSection;
	}

}
