package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.XMLFileLoader;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

/**
 * The server configuration manager is responsible to handle the web service deployment at run time.
 * <p>
 * For the deployment several filenames are expected like the name of the Entire X properties file,
 * the absolute path to the mapping file directory or the filename of the server configuration file.
 * Examples are given in the following:
 * <ul>
 * <li> properties file name:     "c:/MyServer/deployment/conf1/entirex.cfg" <li> server configuration filename:  "c:/MyServer/deployment/conf1/config.xml" <li>
 * directory of xmm files: "c:/MyServer/deployment/conf1/"
 * </ul>
 * <p>
 * The filenames are specified in the properties of the server. <table BORDER="0" CELLSPACING="0" CELLPADDING="0">
 * <tr>
 * <td VALIGN="TOP" WIDTH="50%">
 * <b>Description</b>
 * </td>
 * <td VALIGN="TOP" WIDTH="50%">
 * <b>Properties name</b>
 * </td>
 * </tr>
 * <tr>
 * <td VALIGN="TOP" WIDTH="50%">
 * <b>name of properties file </b>
 * </td>
 * <td VALIGN="TOP" WIDTH="50%">
 * entirex.sdk.xml.runtime.properties
 * </td>
 * </tr>
 * <tr>
 * <td VALIGN="TOP" WIDTH="50%">
 * <b>Name of server configuration file </b>
 * </td>
 * <td VALIGN="TOP" WIDTH="50%">
 * entirex.sdk.xml.runtime.configurationfile
 * </td>
 * </tr>
 * </table>
 * </p>
 * The mapping file directory is always the location of the server configuration file.
 * <p>
 * The deployment is done by administration RPC calls, which return an RPC response. The 4 Deploy functions are:
 * <ul>
 * <li> <tt>ADDXMM</tt> the program uploads a new xmm file, including the parameter of the target.
 * <li> <tt>REMOVEXMM</tt> the program removes the the given xmm file and the reference to the running webservice from the current configuration.
 * <li> <tt>GETCONFIGURATION</tt> returns the XML representation of the current configuration
 * <li> <tt>MODIFYCONFIGURATION</tt> behaves similar to <tt>REMOVEXMM/ADDXMM</tt>: here the complete configuration can be replaced
 * </ul>
 * <p>
 */
public class ServerConfigurationManager {
    final static String ADMINPROG_ADDXMM = "ADDXMM"; //$NON-NLS-1$
    final static String ADMINPROG_REMOVEXMM = "REMOVEXMM"; //$NON-NLS-1$
    final static String ADMINPROG_GETCONFIGURATION = "GETCONFIGURATION"; //$NON-NLS-1$
    final static String ADMINPROG_MODIFYCONFIGURATION = "MODIFYCONFIGURATION"; //$NON-NLS-1$

    final static String WSDL_PORT = "wsdlport"; //$NON-NLS-1$
    final static String WSDL_SERVICE = "wsdlservice"; //$NON-NLS-1$
    final static String WSDL_LOCATION = "wsdllocation"; //$NON-NLS-1$
    final static String REPOSITORY_LOCATION = "repositorylocation"; //$NON-NLS-1$
    final static String SOAP_VERSION = "soapversion"; //$NON-NLS-1$

    /** if false than only <tt>GETCONFIGURATION</tt> is allowed */
    boolean allowDynamicDeployment = true;
    /** the currently active configuration */
    ServerConfiguration serverConfiguration = new ServerConfiguration();
    /** the repository */
    XMLRuntimeRepository repository;
    /** all available Entire X properties */
    Properties exxServerSetting = new Properties();
    /** List of all error messages during processing */
    ArrayList<String> errorMessages = new ArrayList<String>();
    /** Return code and messages which may be reported later back to the user */
    CallStatus callStatus = null;
    /** The name of the current configuration file */
    private String configurationFileLocation = null;
    /** The directory of where the xmm are located */
    private String xmmDirLocation = null;

    /**
     * Create the configuration manager , during creation set the reference to the repository
     * 
     * @param xmlRepository
     *            the repository
     */
    ServerConfigurationManager(XMLRuntimeRepository xmlRepository) {
        repository = xmlRepository;
        // The repository is linked back to this manager, and the configuration shares the same
        // repository.
        repository.setServerManager(this);
        serverConfiguration.setRepository(xmlRepository);
    }

    /**
     * The dispatcher for the administration call.
     *
     * @param contextInfo
     *            the context information, the name of the called program is extracted
     * @param request
     *            the RPC request message
     * @return the associated RPC response message
     * @throws DeploymentException
     *             Error during processing
     */
    synchronized RPCMessage adminCall(ContextInfo contextInfo, RPCMessage request) throws DeploymentException {
        String programName = contextInfo.getProgramName();
        // When dynamic deployment is off, every program except GETCONFIGURATION is rejected with
        // code 11. This happens before the per-call state below is reset.
        if (!allowDynamicDeployment && !ADMINPROG_GETCONFIGURATION.equalsIgnoreCase(programName)) {
            throw new DeploymentException(11);
        }

        // The error list and call status are shared fields. They are reset per call, and the
        // method is synchronized, so only one administration call uses them at a time.
        errorMessages.clear();
        callStatus = new CallStatus();
        RPCMessage response = null;

        if (ADMINPROG_ADDXMM.equalsIgnoreCase(programName)) {
            response = addXmm(request);
        } else if (ADMINPROG_REMOVEXMM.equalsIgnoreCase(programName)) {
            response = removeXmm(request);
        } else if (ADMINPROG_GETCONFIGURATION.equalsIgnoreCase(programName)) {
            response = getConfiguration(request);
        } else if (ADMINPROG_MODIFYCONFIGURATION.equalsIgnoreCase(programName)) {
            response = modifyConfiguration(request);
        } else {
            // Any program name not listed above is rejected with code 1. Names are compared
            // case-insensitively.
            throw new DeploymentException(1, programName);
        }

        return response;
    }

    /**
     * Process the <code>MODIFYCONFIGURATION</code> request. <br>
     * The received configuration is checked and compared against the current one.
     * <p>
     * All changes are gathered, checked and then applied to the configuration and the repository. Errors are reported in the call status of the response.
     *
     * @param request
     *            the arriving request, others the tag information are expected to follow
     * @return the current server configuration as XML stream
     */
    @SuppressWarnings("unchecked")
    private RPCMessage modifyConfiguration(RPCMessage request) {
        RPCMessage response = null;
        Marshal marshal = null;
        List<ServerDescriptor> removeTargets = null;

        try {
            // prepareProcessing consumes the user ID and password first. The server properties and
            // the configuration must follow in this order in the request buffer.
            marshal = prepareProcessing(request);
            // The server properties in the request are read only to move the marshal past them.
            // Their values are discarded.
            marshalGetEXXServerProperties(marshal);

            ServerConfiguration newConfig = new ServerConfiguration();
            try {
                newConfig.marshalGet(marshal);
            } catch (BrokerException brokerEx) {
                error(Messages.getString("Deploy.Msg011", brokerEx.toString())); //$NON-NLS-1$
                throw new DeploymentException(9, brokerEx.toString());
            }

            // gather all configuration information first for later processing

            // at first removal:
            removeTargets = new ArrayList<ServerDescriptor>();
            {
                // Every active web service starts as a removal candidate. Those matched by a
                // target in the request are taken out of this list below.
                Iterator<ServerDescriptor> iterator = serverConfiguration.getWebservices().iterator();
                while (iterator.hasNext()) {
                    ServerDescriptor sd = iterator.next();
                    removeTargets.add(sd);
                }
            }

            // now gather the editing targets
            ArrayList<ServerDescriptor> newTargets = new ArrayList<ServerDescriptor>();
            // The key is the currently active descriptor and the value is the matching descriptor
            // from the request. The active descriptor stays in the configuration and receives the
            // new settings and mapping files, while the request descriptor only carries the
            // received data.
            HashMap<ServerDescriptor, ServerDescriptor> editTargets = new HashMap<ServerDescriptor, ServerDescriptor>();
            {
                List<ServerDescriptor> wservices = newConfig.getWebservices();
                ServerDescriptor[] descriptors = wservices.toArray(new ServerDescriptor[wservices.size()]);
                for (ServerDescriptor item : descriptors) {
                    ServerDescriptor sd = item.findServerDescriptor(serverConfiguration.getWebservices());
                    if (sd != null) {
                        // the editing target "old/new" is added
                        editTargets.put(sd, item);
                        removeTargets.remove(sd);
                    } else {
                        newTargets.add(item);
                    }
                }
            }

            // for removeTargets: save the Mapping file list and remove the files
            // perhaps any already deleted files were used for editing?
            HashMap<String, MappingFileInfo> xmmToRemove = new HashMap<String, MappingFileInfo>();
            // Each target that is missing from the request has its mapping files marked for
            // removal. They are keyed by bare file name, so an edited or new target that names the
            // same file can take over the existing MappingFileInfo instead of losing it.
            for (ServerDescriptor item : removeTargets) {
                String[] xmmNames = item.getXmmList().toArray(new String[item.getXmmList().size()]);
                for (String xmmName : xmmNames) {
                    // Old entry: its removed from the configuration
                    MappingFileInfo mfi = repository.getMappingFileInfo(xmmName);
                    // the key from repository does not contain a directory
                    xmmToRemove.put(ServerConfigurationManager.getFilenameOnly(xmmName), mfi);
                    // This only marks the entry. The final removal happens through commitRemoving
                    // for whatever is still in xmmToRemove, and cancelRemoving undoes the mark
                    // when the file is reused.
                    mfi.prepareRemoving(repository);
                }
                serverConfiguration.getWebservices().remove(item);
            }

            // new targets are separated in 1) editing target 2) existing target, which needs to be removed 3) new target
            // for editing and existing target: check each existing mapping file
            for (Iterator<Map.Entry<ServerDescriptor, ServerDescriptor>> it = editTargets.entrySet().iterator(); it.hasNext();) {
                Map.Entry<ServerDescriptor, ServerDescriptor> entry = it.next();
                ServerDescriptor targetOld = entry.getKey();
                ServerDescriptor targetNew = entry.getValue();

                // first of all: check the current list against the new list, remove unused xmm
                Vector<String> xmmListOld = targetOld.getXmmList();
                ArrayList<MappingFileInfo> xmmListNew = targetNew.getXMMs();
                String[] xmmNames = xmmListOld.toArray(new String[xmmListOld.size()]);
                // The loop walks a copy, because removeXMM below changes the old target's list.
                for (String xmmOld : xmmNames) {
                    // Old list entries may hold a path, but names from the request are compared as
                    // bare file names. For example, "/srv/conf1/a.xmm" matches "a.xmm".
                    String xmmCompare = ServerConfigurationManager.getFilenameOnly(xmmOld);

                    boolean found = false;
                    MappingFileInfo[] infos = xmmListNew.toArray(new MappingFileInfo[xmmListNew.size()]);
                    for (MappingFileInfo xmmNew : infos) {
                        if (xmmNew.getXmmName().equals(xmmCompare)) {
                            found = true;
                            break;
                        }
                    }
                    // A mapping file that the edited target no longer lists is treated like one
                    // from a removed target. Another target in the same request can still reclaim
                    // it through xmmToRemove.
                    if (!found) {
                        MappingFileInfo mfi = repository.getMappingFileInfo(xmmOld);
                        xmmToRemove.put(ServerConfigurationManager.getFilenameOnly(xmmOld), mfi);
                        mfi.prepareRemoving(repository);
                        targetOld.removeXMM(mfi);
                    }
                }
            }

            // copy server parameter from new to old target
            for (Iterator<Map.Entry<ServerDescriptor, ServerDescriptor>> it = editTargets.entrySet().iterator(); it.hasNext();) {
                Map.Entry<ServerDescriptor, ServerDescriptor> entry = it.next();
                ServerDescriptor targetOld = entry.getKey();
                ServerDescriptor targetNew = entry.getValue();
                fillTargetServerSetting(targetNew, targetOld);

                Vector<String> xmmListOld = targetOld.getXmmList();
                ArrayList<MappingFileInfo> xmmListNew = targetNew.getXMMs();
                for (MappingFileInfo xmmNew : xmmListNew.toArray(new MappingFileInfo[xmmListNew.size()])) {
                    // When no entry matches, this variable ends as the last compared name. It is
                    // read only in the found branch.
                    String xmmOldName = null;
                    boolean found = false;
                    for (String xmmOld : xmmListOld.toArray(new String[xmmListOld.size()])) {
                        xmmOldName = xmmOld;
                        String xmmCompare = ServerConfigurationManager.getFilenameOnly(xmmOld);
                        if (xmmNew.getXmmName().equals(xmmCompare)) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        // this value has to exist, the xmm name can be different
                        MappingFileInfo mfiOld = repository.getMappingFileInfo(xmmOldName);
                        // OK, an edit target: write the new Mapping File if it exist, else fill from the old configuration
                        if ((xmmNew.getXmmFileData() == null) || (xmmNew.getXmmFileData().length == 0)) {
                            // no data: fill from the old one and remove the useless target NEW
                            fillMappingFileInfo(xmmNew, mfiOld);
                            targetNew.removeXMM(xmmNew);
                        } else {
                            // writeFile returns the full path in the mapping file directory, or
                            // null when writing failed. That value replaces the name and is used
                            // later for validation and parsing.
                            xmmNew.setXmmName(writeFile(xmmNew.getXmmName(), xmmNew.getXmmFileData()));
                        }
                    } else {
                        // this xmm name may exist in the list, except with the same data: in this case move it
                        if (xmmToRemove.containsKey(xmmNew.getXmmName())) {
                            // an existing data object was found: in case of data: save
                            // delete the xmm from the removing list, modify the new MappingFileInfo (path, wsdlName,
                            // wsdlTarget)
                            if ((xmmNew.getXmmFileData() == null) || (xmmNew.getXmmFileData().length == 0)) {
                                // a not deleted XMM was the source
                                MappingFileInfo mfi = xmmToRemove.remove(xmmNew.getXmmName());
                                // The reclaimed entry is attached to the active target, its
                                // removal mark is cancelled and the repository binding points to
                                // the active target again.
                                targetOld.addXMM(mfi);
                                fillMappingFileInfo(xmmNew, mfi);
                                mfi.cancelRemoving(repository);
                                targetNew.removeXMM(xmmNew);
                                repository.setXmlAdapterToServerDescriptor(mfi.getXmmPath(), targetOld);
                            } else {
                                xmmNew.setXmmName(writeFile(xmmNew.getXmmName(), xmmNew.getXmmFileData()));
                                repository.setXmlAdapterToServerDescriptor(xmmNew.getXmmPath(), targetOld);
                            }
                        } else {
                            xmmNew.setXmmName(writeFile(xmmNew.getXmmName(), xmmNew.getXmmFileData()));
                            repository.setXmlAdapterToServerDescriptor(xmmNew.getXmmPath(), targetOld);
                        }
                    }
                }
            }

            // process the new targets
            // keep the XMM for further processing
            ServerDescriptor[] arrayXrsTargetNew = newTargets.toArray(new ServerDescriptor[newTargets.size()]);
            // arraySdNew[i] is the live descriptor created for request target i. The validation
            // loop further down relies on this shared index.
            ServerDescriptor[] arraySdNew = new ServerDescriptor[arrayXrsTargetNew.length];
            ArrayList<String> movedAndAddedXmm = new ArrayList<String>();
            for (int i = 0; i < arrayXrsTargetNew.length; i++) {
                ServerDescriptor sdNew = new ServerDescriptor(arrayXrsTargetNew[i].getURL());
                fillTargetServerSetting(arrayXrsTargetNew[i], sdNew);
                serverConfiguration.getWebservices().add(sdNew);
                arraySdNew[i] = sdNew;

                ArrayList<MappingFileInfo> xmmListNew = arrayXrsTargetNew[i].getXMMs();

                // The loop runs backwards because reclaimed entries are removed from xmmListNew by
                // index.
                for (int j = xmmListNew.size() - 1; j >= 0; j--) {
                    String xmmName = xmmListNew.get(j).getXmmName();
                    if (xmmToRemove.containsKey(xmmName)) {
                        // an existing data object was found: in case of data: save
                        // delete the xmm from the removing list, modify the new MappingFileInfo (path, wsdlName,
                        // wsdlTarget)
                        if ((xmmListNew.get(j).getXmmFileData() == null) || (xmmListNew.get(j).getXmmFileData().length == 0)) {
                            // a not deleted XMM was the source
                            MappingFileInfo mfi = xmmToRemove.get(xmmName);
                            fillMappingFileInfo(xmmListNew.get(j), mfi);
                            sdNew.addXmmFile(mfi.getXmmPath());
                            mfi.cancelRemoving(repository);
                            xmmToRemove.remove(xmmName);
                            xmmListNew.remove(j);
                            // Reclaimed names are recorded so the validation loop for new targets
                            // does not parse them a second time.
                            movedAndAddedXmm.add(xmmName);
                            repository.setXmlAdapterToServerDescriptor(mfi.getXmmPath(), sdNew);
                        } else {
                            xmmListNew.get(j).setXmmName(writeFile(xmmListNew.get(j).getXmmName(), xmmListNew.get(j).getXmmFileData()));
                            repository.setXmlAdapterToServerDescriptor(xmmListNew.get(j).getXmmName(), sdNew);
                        }
                    } else {
                        // When there is no data and no freed file of that name, nothing is written
                        // and the entry stays in the list. The validation loop then reads the
                        // content from the entry's path on disk.
                        if ((xmmListNew.get(j).getXmmFileData() != null) && (xmmListNew.get(j).getXmmFileData().length > 0)) {
                            xmmListNew.get(j).setXmmName(writeFile(xmmListNew.get(j).getXmmName(), xmmListNew.get(j).getXmmFileData()));
                            repository.setXmlAdapterToServerDescriptor(xmmListNew.get(j).getXmmName(), sdNew);
                        }
                    }
                }
            }

            // finally: wipe out all removing flags and the old entries
            for (Iterator<MappingFileInfo> removeIter = xmmToRemove.values().iterator(); removeIter.hasNext();) {
                MappingFileInfo mfi = removeIter.next();
                mfi.commitRemoving(repository);
            }

            // validate and read the remaining XMM of the edited targets
            for (Iterator<Map.Entry<ServerDescriptor, ServerDescriptor>> it = editTargets.entrySet().iterator(); it.hasNext();) {
                Map.Entry<ServerDescriptor, ServerDescriptor> entry = it.next();
                ServerDescriptor targetOld = entry.getKey();
                ServerDescriptor targetNew = entry.getValue();

                XMMValidation validator = new XMMValidation(repository);
                // check each xmm name
                for (MappingFileInfo xmm: targetNew.getXMMs().toArray(new MappingFileInfo[0])) {
                    validator.setXMMName(xmm.getXmmName());
                    byte[] xmmBytes = xmm.getXmmFileData();
                    // The request brought no content, so the mapping file is read back from disk
                    // at its path.
                    if ((xmmBytes == null) || (xmmBytes.length == 0)) {
                        // reread the content of the xmm
                        XMLFileLoader loader = new XMLFileLoader(xmm.getXmmPath());
                        xmmBytes = loader.getFileAsbyteArray();
                    }
                    boolean isOK = validator.validate(new ByteArrayInputStream(xmmBytes), xmm.getXmmName());
                    if (isOK) {
                        // add the NEW xmm filename
                        // here the repository is populated with all imported data
                        targetOld.addXmmFile(xmm.getXmmName());

                        XMMReader xmmReader = new XMMReader(xmm.getXmmName(), repository, true);
                        xmmReader.parse(new ByteArrayInputStream(xmmBytes), xmm.getXmmName());
                        repository.setXmlAdapterToServerDescriptor(xmm.getXmmName(), targetOld);
                    } else {
                        // A validation failure is only recorded in the call status. The loop goes
                        // on with the next mapping file, and changes already made stay in place.
                        error(validator.getValidationError());
                    }
                }
            }

            // validate and read XMM of NEW targets
            for (int i = 0; i < arrayXrsTargetNew.length; i++) {
                XMMValidation validator = new XMMValidation(repository);
                // check each xmm name
                for (MappingFileInfo xmm: arrayXrsTargetNew[i].getXMMs().toArray(new MappingFileInfo[0])) {
                    String xmmName = xmm.getXmmName();
                    if (movedAndAddedXmm.contains(xmmName)) {
                        movedAndAddedXmm.remove(xmmName);
                    } else {
                        validator.setXMMName(xmmName);
                        byte[] xmmBytes = xmm.getXmmFileData();
                        if ((xmmBytes == null) || (xmmBytes.length == 0)) {
                            // reread the content of the xmm
                            XMLFileLoader loader = new XMLFileLoader(xmm.getXmmPath());
                            xmmBytes = loader.getFileAsbyteArray();
                        }
                        boolean isOK = validator.validate(new ByteArrayInputStream(xmmBytes), xmmName);
                        if (isOK) {
                            // here the repository is populated with all imported data
                            XMMReader xmmReader = new XMMReader(xmm.getXmmName(), repository, true);
                            xmmReader.parse(new ByteArrayInputStream(xmmBytes), xmmName);
                            repository.setXmlAdapterToServerDescriptor(xmmName, arraySdNew[i]);
                        } else {
                            error(validator.getValidationError());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the processing but is not rethrown. The error goes into the call
            // status, and the response still carries the configuration as far as it was changed.
            error("Processing error:" + ex.toString()); //$NON-NLS-1$
        } finally {
            // The configuration file is written in every case, also after an error, so the file on
            // disk reflects the partly applied changes.
            serverConfiguration.writeConfigurationFile();
            try {
                if (marshal == null) {
                    // The marshal is still null when prepareProcessing failed. A new one is
                    // created so that a response can still be built.
                    marshal = new Marshal(request.getRPCVersion(), request.getEncoding());
                }
                marshalCurrentServerConfiguration(marshal);
                callStatus.update();
                callStatus.add(marshal);
                response = request.createResponse(marshal.toByteArray());
            } catch (BrokerException brokerEx) {
                error("Processing error:" + brokerEx.toString()); //$NON-NLS-1$
            } catch (DeploymentException deployEx) {
                if (XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(Trace.M2, 5, 55, 115, deployEx.toString());
                }
                // On a marshalling error a null response is returned to adminCall.
                response = null;
            }

            if (removeTargets != null) {
                removeTargets.clear();
                removeTargets = null;
            }
        }

        return response;
    }

    /**
     * Fill the important server values: user-id, password, authentication and connection timeout.
     *
     * @param source
     *            the source
     * @param target
     *            the target
     */
    private void fillTargetServerSetting(ServerDescriptor source, ServerDescriptor target) {
        target.setBasicAuth(source.getBasicAuth());
        target.setHTTPUser(source.getHTTPUser());
        target.setHTTPPassword(source.getHTTPPassword());
        // The encryption mode is always set to "encrypt", whatever mode the source descriptor has.
        target.setHTTPPasswordEncryption("encrypt"); //$NON-NLS-1$
        target.setHTTPConnectionTimeout(source.getHTTPConnectionTimeout());
    }

    /**
     * Copy the relevant data from xmm to the target MappingFileInfo: path of WSDL, WSDL target if needed.
     *
     * @param xmm
     *            MappingFileInfo of the new, remote XMM
     * @param mfi
     *            MappingFileInfo of the active, available configuration
     * @param writeFile
     *            Create the file for a new xmm
     */
    private void fillMappingFileInfo(MappingFileInfo xmm, MappingFileInfo mfi, boolean writeFile) {
        String wsdlName = xmm.getWsdlName();
        if (EntireXStringUtil.isNonBlankString(wsdlName)) {
            // The WSDL location is always placed in the mapping file directory, whatever directory
            // the sent name had.
            mfi.setWsdlLocation(xmmDirLocation + File.separator + getFilenameOnly(wsdlName));
            // if the WSDL is here not defined but exists in the old configuration, no action is here required

            // Note: if wsdlName exists in the local file system, all is OK, no check here
            if (writeFile) {
                if ((xmm.getWsdlFileData() != null) && (xmm.getWsdlFileData().length > 0)) {
                    writeFile(xmm.getWsdlName(), xmm.getWsdlFileData());
                }
            }
            mfi.setWsdlPortname(xmm.getWsdlPortname());
            mfi.setWsdlService(xmm.getWsdlService());
        } else {
            // remove all
            mfi.setWsdlLocation(null);
            mfi.setWsdlPortname(null);
            mfi.setWsdlService(null);
        }
        // SOAP version, WSS repository and password type are copied in both branches.
        mfi.setSoapVersion(xmm.getSoapVersion());
        mfi.setWssRepository(xmm.getWssRepository());
        mfi.setUTPasswordType(xmm.getUTPasswordtype());
    }

    /**
     * Copy the relevant data from xmm to the target MappingFileInfo: path of WSDL, WSDL target if needed. The WSDL file is written if content is available.
     * 
     * @see #fillMappingFileInfo(MappingFileInfo, MappingFileInfo, boolean)
     */
    private void fillMappingFileInfo(MappingFileInfo xmm, MappingFileInfo mfi) {
        fillMappingFileInfo(xmm, mfi, true);
    }

    /**
     * Callback from the {@link ServerConfigurationManager} for the administration program <tt>GETCONFIGURATION</tt>. <br>
     * This functionality is independent from the allowDeployment property. It simply exports the current configuration.
     *
     * @param request
     *            the arriving request, only the user ID and the password are expected
     * @return the current server configuration as XML stream
     * @throws DeploymentException
     *             in case of processing errors
     */

    private RPCMessage getConfiguration(RPCMessage request) throws DeploymentException {
        RPCMessage response = null;
        try {
            Marshal marshal = new Marshal(request.getRPCVersion(), request.getEncoding());
            // GETCONFIGURATION reads the user ID and password itself instead of calling
            // prepareProcessing. A password that cannot be decrypted stays null and processing
            // continues.
            marshal.setBuffer(request.getRPCValuebuffer(), 0);
            String userID = marshal.getDataAV();
            String password = null;
            try {
                password = XMLPasswordEncrypt.decryptPassword(marshal.getDataAV(), "encrypt"); //$NON-NLS-1$
            } catch (GeneralSecurityException e) {
                // the password stays null
            }
            checkPermission(userID, password);

            marshalCurrentServerConfiguration(marshal);
            // A new CallStatus is used here, so messages in the shared callStatus are not sent
            // with this response.
            new CallStatus().add(marshal);
            response = request.createResponse(marshal.toByteArray());
        } catch (Exception e) {
            // Every failure, including marshalling errors, is reported as code 3.
            throw new DeploymentException(3, e.toString());
        }
        return response;
    }

    /**
     * Callback from the {@link ServerConfigurationManager} for the administration program <tt>ADDXMM</tt>.
     * <p>
     * The received XML file is checked. In case of a correctly defined Mapping File, this mapping file is added to the current configuration file. All errors detected result in no
     * changes.
     *
     * @param request
     *            the arriving request, others the tag information are expected to follow
     * @return the current server configuration as XML stream
     * @throws DeploymentException
     *             in case of fatal problems, the message can be delivered correctly to the Broker
     */
    private RPCMessage addXmm(RPCMessage request) throws DeploymentException {
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.enterMethod(Trace.M2, 5, 55, 115);
        }
        Marshal marshal = null;
        ArrayList<String> backUpFiles = new ArrayList<String>();
        RPCMessage response = null;

        boolean overwritingXMM = false;

        try {
            marshal = prepareProcessing(request);

            ServerDescriptor xrsTarget = new ServerDescriptor();
            try {
                xrsTarget.marshalGet(marshal);
            } catch (BrokerException brokerEx) {
                error(Messages.getString("Deploy.Msg011", brokerEx.toString())); //$NON-NLS-1$
                throw new DeploymentException(9, brokerEx.toString());
            }
            // This vector may contain only one value
            MappingFileInfo xrsXmm = null;
            // Exactly one mapping file is accepted per ADDXMM request; zero or more than one is
            // rejected with code 2.
            if ((xrsTarget.getNumberOfXMM() > 1) || (xrsTarget.getNumberOfXMM() == 0)) {
                error(Messages.getString("Deploy.Msg001", xrsTarget.getNumberOfXMM())); //$NON-NLS-1$
                throw new DeploymentException(2);
            }
            xrsXmm = xrsTarget.getXMMs().get(0);

            // the XMM content is required
            if ((xrsXmm.getXmmFileData() == null) || (xrsXmm.getXmmFileData().length == 0)) {
                error(Messages.getString("Deploy.Msg002")); //$NON-NLS-1$
                throw new DeploymentException(2);
            }

            // When a WSDL name is given, its content is required as well.
            if ((xrsXmm.getWsdlName() != null) && (!xrsXmm.getWsdlName().isEmpty())) {
                if ((xrsXmm.getWsdlFileData() == null) || (xrsXmm.getWsdlFileData().length == 0)) {
                    error(Messages.getString("Deploy.Msg003")); //$NON-NLS-1$
                    throw new DeploymentException(2);
                }
            }

            ServerDescriptor overwrittenSD = null;
            MappingFileInfo overwrittenMFI = null;
            String xmmName = xrsXmm.getXmmName();
            // The first repository entry with an equal mapping file name is the one being
            // overwritten. Its descriptor is looked up through the repository binding of its path.
            for (Iterator<MappingFileInfo> xmmIterator = repository.getAllMappingFileInfo(); xmmIterator.hasNext();) {
                MappingFileInfo item = xmmIterator.next();
                if (item.getXmmName().equals(xmmName)) {
                    overwrittenMFI = item;
                    overwritingXMM = true;

                    // get the target
                    overwrittenSD = repository.getXmlAdapterToServerDescriptor(item.getXmmPath());
                    break;
                }
            }
            // Create Backup of current files for possible rollback
            if (overwritingXMM) {
                // The existing entry is marked for removal, and its mapping file and WSDL are
                // renamed to backups, so a failed deployment can restore them.
                overwrittenMFI.prepareRemoving(repository);

                String backupName;
                String originalName = overwrittenMFI.getXmmPath();
                backupName = renameFile(originalName);
                if (backupName == null) {
                    // A failed backup rename only gives a warning. The deployment continues
                    // without a backup for that file.
                    warning(Messages.getString("Deploy.Msg004"), new String[] { originalName }); //$NON-NLS-1$
                } else {
                    backUpFiles.add(backupName);
                }
                if (overwrittenMFI.getWsdlLocation() != null) {
                    originalName = overwrittenMFI.getWsdlLocation();
                    backupName = renameFile(originalName);
                    if (backupName == null) {
                        warning(Messages.getString("Deploy.Msg004"), new String[] { originalName }); //$NON-NLS-1$
                    } else {
                        backUpFiles.add(backupName);
                    }
                }
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(xrsXmm.getXmmFileData());
            // validate the new XMM file
            XMMValidation xmmValidation = new XMMValidation(repository);
            xmmValidation.setXMMName(xrsXmm.getXmmName());
            boolean isOK = xmmValidation.validate(bais, xrsXmm.getXmmName());
            // On a validation failure no exception is thrown. The old entry is restored, and
            // restoreBackupFiles empties the backup list, so the deletion loop below finds nothing
            // to delete.
            if (!isOK) {
                error(xmmValidation.getValidationError());
                if (overwritingXMM) {
                    overwrittenMFI.cancelRemoving(repository);
                    restoreBackupFiles(backUpFiles);
                }
            } else {
                String newFilename = writeFile(xrsXmm.getXmmName(), xrsXmm.getXmmFileData());
                xrsXmm.setXmmName(newFilename);

                if ((xrsXmm.getWsdlName() != null) && (xrsXmm.getWsdlName().length() > 0)) {
                    newFilename = writeFile(xrsXmm.getWsdlName(), xrsXmm.getWsdlFileData());
                    xrsXmm.setWsdlName(newFilename);
                }

                ServerDescriptor usedServerDescriptor = null;
                boolean createNewWebService = true;
                List<ServerDescriptor> webservices = serverConfiguration.getWebservices();
                if (webservices != null && !webservices.isEmpty()) {
                    ServerDescriptor[] descriptors = serverConfiguration.getWebservices().toArray(new ServerDescriptor[0]);
                    for (ServerDescriptor item : descriptors) {
                        // The first active descriptor that compares equal to the request target
                        // receives the file. The overwritten entry is removed both here and from
                        // the descriptor it was bound to, which can be a different one.
                        if (xrsTarget.compare(item)) {
                            createNewWebService = false;
                            // remove the old xmm from that location
                            if (overwritingXMM) {
                                item.removeXMM(overwrittenMFI);

                                // remove the old one from the old location
                                overwrittenSD.removeXMM(overwrittenMFI);
                            }
                            item.addXMM(xrsXmm);
                            usedServerDescriptor = item;
                            break;
                        }
                    }
                }
                // When no active descriptor matches, a new web service is created with the
                // settings copied from the request.
                if (createNewWebService) {
                    ServerDescriptor sdNew = new ServerDescriptor(xrsTarget.getURL());
                    fillTargetServerSetting(xrsTarget, sdNew);
                    sdNew.addXMM(xrsXmm);

                    serverConfiguration.getWebservices().add(sdNew);
                    usedServerDescriptor = sdNew;
                }

                boolean xmmParsingOk = false;
                XMMReader xmmReader = new XMMReader(xrsXmm.getXmmName(), repository, true);
                try {
                    xmmReader.parse(new ByteArrayInputStream(xrsXmm.getXmmFileData()), xrsXmm.getXmmName());
                    xmmParsingOk = true;
                    repository.setXmlAdapterToServerDescriptor(xrsXmm.getXmmName(), usedServerDescriptor);
                } catch (XMLStreamException | FactoryConfigurationError ex) {
                    error(Messages.getString("Deploy.Msg010", new String[] { xrsXmm.getXmmName(), ex.toString() })); //$NON-NLS-1$
                } catch (XMLException ex) {
                    // Only for XMLException are backslashes in the name replaced by '/' in the
                    // message.
                    error(Messages.getString("Deploy.Msg010", new String[] { xrsXmm.getXmmName().replace('\\', '/'), ex.toString() })); //$NON-NLS-1$
                }

                // If parsing fails, the new files are deleted, the descriptor changes are undone,
                // the old entry's removal is cancelled and the backups are restored. Code 10 is
                // then caught below, and the result reaches the caller through the call status.
                if (!xmmParsingOk) {
                    String filename = xrsXmm.getXmmName();
                    File f = new File(filename);
                    boolean successful = true;

                    try {
                        // File.delete reports failure by returning false. If a SecurityException
                        // is thrown instead, successful stays true, so the warning is given only
                        // once.
                        successful = f.delete();
                    } catch (SecurityException e) {
                        warning(Messages.getString("Deploy.Msg013"), new String[] { filename }); //$NON-NLS-1$
                    }

                    if (!successful) {
                        warning(Messages.getString("Deploy.Msg013"), new String[] { filename }); //$NON-NLS-1$
                    }
                    filename = xrsXmm.getWsdlName();
                    if (EntireXStringUtil.isNonBlankString(filename)) {
                        f = new File(filename);
                        successful = true;
                        try {
                            successful = f.delete();
                        } catch (SecurityException e) {
                            warning(Messages.getString("Deploy.Msg013"), new String[] { filename }); //$NON-NLS-1$
                        }
                        if (!successful) {
                            warning(Messages.getString("Deploy.Msg013"), new String[] { filename }); //$NON-NLS-1$
                        }
                    }
                    if (createNewWebService) {
                        serverConfiguration.getWebservices().remove(usedServerDescriptor);
                    } else {
                        usedServerDescriptor.removeXMM(xrsXmm);
                        if (overwritingXMM) {
                            overwrittenSD.addXMM(overwrittenMFI);
                        }
                    }
                    if (overwritingXMM) {
                        overwrittenMFI.cancelRemoving(repository);
                    }
                    restoreBackupFiles(backUpFiles);
                    throw new DeploymentException(10);
                }
                // The mapping info is looked up under the written full path, which is now the xmm
                // name.
                MappingFileInfo mfiMod = repository.getMappingFileInfo(xrsXmm.getXmmName());
                fillMappingFileInfo(xrsXmm, mfiMod);

                // The configuration file is backed up before it is rewritten. The backup is
                // deleted in the loop below together with the others.
                String backupName = renameFile(configurationFileLocation);
                if (backupName == null) {
                    warning(Messages.getString("Deploy.Msg004"), new String[] { configurationFileLocation }); //$NON-NLS-1$
                } else {
                    backUpFiles.add(backupName);
                }

                serverConfiguration.writeConfigurationFile();
            }

            // Remove the backup files

            for (String filename : backUpFiles.toArray(new String[0])) {
                File f = new File(filename);
                boolean successful = true;
                try {
                    successful = f.delete();
                } catch (SecurityException e) {
                    warning(Messages.getString("Deploy.Msg005"), new String[] { filename }); //$NON-NLS-1$
                }
                if (!successful) {
                    warning(Messages.getString("Deploy.Msg005"), new String[] { filename }); //$NON-NLS-1$
                }

            }
        } catch (DeploymentException e) {
            // the problem is reported with the call status of the response
        } finally {
            if (marshal != null) {
                try {
                    marshalCurrentServerConfiguration(marshal);
                    callStatus.update();
                    callStatus.add(marshal);
                    response = request.createResponse(marshal.toByteArray());
                } catch (BrokerException brokerEx) {
                    if (XMLRuntimeTrace.bTraceOn) {
                        Trace.checkpoint(Trace.M2, 5, 55, 115, brokerEx.toString());
                    }
                    response = null;
                } catch (DeploymentException deployEx) {
                    if (XMLRuntimeTrace.bTraceOn) {
                        Trace.checkpoint(Trace.M2, 5, 55, 115, deployEx.toString());
                    }
                    response = null;
                }
            }
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.leaveMethod(Trace.M2, 5, 55, 115);
            }
            if (response == null) {
                throw new DeploymentException(9);
            }
        }
        return response;
    }

    /**
     * Restore the backup files
     * 
     * @param backUpFiles
     *            List of filenames
     */
    private void restoreBackupFiles(ArrayList<String> backUpFiles) {
        for (String bakfile : backUpFiles.toArray(new String[0])) {
            // The original name is the backup name without its last extension. For example,
            // "config.xml.bak0" gives "config.xml", which assumes names produced by renameFile.
            String oname = bakfile.substring(0, bakfile.lastIndexOf('.'));

            File ofile = new File(oname);
            // An existing file at the original name is deleted first, because File.renameTo may
            // fail when the target exists, depending on the platform.
            if (ofile.exists()) {
                if (!ofile.delete()) {
                    warning(Messages.getString("Deploy.Msg008"), new String[] { oname }); //$NON-NLS-1$
                }
            }

            File bfile = new File(bakfile);
            boolean success = bfile.renameTo(new File(oname));
            if (!success) {
                error(Messages.getString("Deploy.Msg007"), new String[] { bakfile }); //$NON-NLS-1$
            }
        }
        // The list is cleared so that a caller's later backup-deletion loop has nothing to delete.
        backUpFiles.clear();
    }

    /**
     * Callback from the {@link ServerConfigurationManager} for the administration program <tt>REMOVEXMM</tt>. <br>
     * The program receives the name of the XML mapping file (xmm) which has to be removed. The given name is checked against the current configuration, in case of match, the
     * configuration file is updated.
     *
     * @param request
     *            the arriving request, the name of the xmm file is expected
     * @return the current server configuration as XML stream
     * @throws DeploymentException
     *             in case of fatal problems, the message can be delivered correctly to the Broker
     */
    private RPCMessage removeXmm(RPCMessage request) throws DeploymentException {
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.enterMethod(Trace.M2, 5, 55, 115);
        }
        Marshal marshal = null;
        ArrayList<String> backUpFiles = new ArrayList<String>();
        RPCMessage response = null;

        try {
            marshal = prepareProcessing(request);

            // there is only one single string expected
            String xmmName = null;
            try {
                xmmName = marshal.getDataAV();
            } catch (BrokerException brokerEx) {
                throw new DeploymentException(9, brokerEx.toString());
            }

            ServerDescriptor searchedSD = null;
            MappingFileInfo searchedMFI = null;
            for (Iterator<MappingFileInfo> xmmIterator = repository.getAllMappingFileInfo(); xmmIterator.hasNext();) {
                MappingFileInfo item = xmmIterator.next();
                // The name is matched exactly and case-sensitively against the xmm names in the
                // repository.
                if (item.getXmmName().equals(xmmName)) {
                    searchedMFI = item;

                    // get the target
                    searchedSD = repository.getXmlAdapterToServerDescriptor(item.getXmmPath());
                    break;
                }
            }

            if (searchedMFI == null) {
                // Code 12 goes through the catch below and reaches the caller. The finally block
                // still tries to build a response first.
                throw new DeploymentException(12, xmmName);
            }

            // The repository entry is removed at once, not through prepareRemoving and
            // commitRemoving, so restoring the configuration backup does not bring it back.
            searchedMFI.remove(repository);
            searchedSD.removeXMM(searchedMFI);

            String backupName = renameFile(configurationFileLocation);
            if (backupName == null) {
                warning(Messages.getString("Deploy.Msg004"), new String[] { configurationFileLocation }); //$NON-NLS-1$
            } else {
                backUpFiles.add(backupName);
            }

            serverConfiguration.writeConfigurationFile();

            // Remove the backup files
            for (String filename : backUpFiles.toArray(new String[0])) {
                File f = new File(filename);
                boolean successful = true;
                try {
                    successful = f.delete();
                } catch (SecurityException e) {
                    warning(Messages.getString("Deploy.Msg005"), new String[] { filename }); //$NON-NLS-1$
                }
                if (!successful) {
                    warning(Messages.getString("Deploy.Msg005"), new String[] { filename }); //$NON-NLS-1$
                }

            }
        } catch (DeploymentException e) {
            restoreBackupFiles(backUpFiles);
            throw e;
        } finally {
            if (marshal != null) {
                try {
                    marshalCurrentServerConfiguration(marshal);
                    callStatus.update();
                    callStatus.add(marshal);
                    response = request.createResponse(marshal.toByteArray());
                } catch (BrokerException brokerEx) {
                    if (XMLRuntimeTrace.bTraceOn) {
                        Trace.checkpoint(Trace.M2, 5, 55, 38, brokerEx.toString());
                    }
                    response = null;
                } catch (DeploymentException deployEx) {
                    if (XMLRuntimeTrace.bTraceOn) {
                        Trace.checkpoint(Trace.M2, 5, 55, 38, deployEx.toString());
                    }
                    response = null;
                }
            }
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.leaveMethod(Trace.M2, 5, 55, 38);
            }
            if (response == null) {
                throw new DeploymentException(9);
            }
        }
        return response;
    }

    /**
     * Create/overwrite the xmm file. The filename-path is removed.
     *
     * @param filename
     *            of the sending system
     * @param fileContent
     *            Binary content
     * @return the absolute, full path name of the saved file
     */
    private String writeFile(String filename, byte[] fileContent) {
        // The directory part of the sent name is discarded, and the file is created or overwritten
        // in the mapping file directory. For example, "C:/dev/a.xmm" becomes xmmDirLocation +
        // separator + "a.xmm".
        String newName = xmmDirLocation + File.separator + getFilenameOnly(filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newName);
        } catch (FileNotFoundException e1) {
            error(Messages.getString("Deploy.Msg009"), new String[] { newName, e1.toString() }); //$NON-NLS-1$
            // A null return means the file could not be opened or written. A failed close only
            // records an error and keeps the name.
            newName = null;
        }
        if (fos != null) {
            try {
                fos.write(fileContent);
            } catch (IOException e) {
                error(Messages.getString("Deploy.Msg009"), new String[] { newName, e.toString() }); //$NON-NLS-1$
                newName = null;
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    error(Messages.getString("Deploy.Msg009"), new String[] { newName, e.toString() }); //$NON-NLS-1$
                }
            }
        }
        return newName;
    }

    /**
     * Remove the path (up to the last separator or '/') from filename
     *
     * @param filename
     *            which may contain the path
     * @return filename without path
     */
    public static String getFilenameOnly(String filename) {

        // Both the platform separator and '/' are checked, so forward-slash paths are split on
        // every platform. For example, "dir/b.xmm" gives "b.xmm", and a name without a separator
        // is returned unchanged.
        int ipos = filename.lastIndexOf(File.separator);
        ipos = Math.max(ipos, filename.lastIndexOf('/'));
        if (ipos != -1) {
            filename = filename.substring(ipos + 1);
        }
        return filename;

    }

    /**
     * Remove the path from the given name and use the given directory
     *
     * @param defaultDir
     *            The default directory
     * @param filename
     *            With or without a path
     * @return filename with full path name pointing to the default directory
     */
    public static String getDefaultFilenamepath(String defaultDir, String filename) {
        String s = getFilenameOnly(filename);
        s = defaultDir + File.separator + s;

        return s;

    }

    /**
     * During runtime only, the {@link ServerDescriptor} are added to the current configuration to make them available for later removing.
     * 
     * @param sd
     *            the ServerDescriptor
     */
    void addServerDescriptor(ServerDescriptor sd) {
        serverConfiguration.addServerDescriptor(sd);
    }

    /**
     * The filename which contains the EntireX Properties is not used.
     *
     * @param name
     *            the name
     */
    void setPropertyFilename(String name) {
    }

    /**
     * Define the filename which contains the configuration.
     *
     * @param name
     *            name of the XRS file
     */
    void setConfigurationFilename(String name) {

        // A null name leaves the previous configuration and mapping file locations unchanged.
        if (name != null) {
            File cfgFile = new File(name);
            configurationFileLocation = cfgFile.getAbsolutePath();
            serverConfiguration.setLocationConfigFile(configurationFileLocation);
            // assume that the XMMs will stay in the same directory as the config file
            int pos = configurationFileLocation.lastIndexOf(File.separatorChar);
            if (pos == -1) {
                pos = configurationFileLocation.lastIndexOf('/');
            }
            if (pos > 0) {
                xmmDirLocation = configurationFileLocation.substring(0, pos);
            } else {
                xmmDirLocation = configurationFileLocation;
            }
        }
    }

    /**
     * Return the EntireX BrokerID
     *
     * @return the BrokerID or null if not available
     */
    String getBrokerID() {
        return exxServerSetting.getProperty("entirex.server.brokerid"); //$NON-NLS-1$
    }

    /**
     * Return the EntireX server address
     *
     * @return the server address or null if not available
     */
    String getServerAddress() {
        return exxServerSetting.getProperty("entirex.server.serveraddress"); //$NON-NLS-1$
    }

    /**
     * Return the EntireX encryption level
     *
     * @return the encryption level or null if not available
     */
    String getEncrpytionLevel() {
        return exxServerSetting.getProperty("entirex.server.encryptionlevel"); //$NON-NLS-1$
    }

    /**
     * Return the level of the compression
     *
     * @return the compression level or null if not available
     */
    String getCompressionLevel() {
        return exxServerSetting.getProperty("entirex.server.compresslevel"); //$NON-NLS-1$
    }

    // ****************
    // below the user id and password for EntireX

    /**
     * Return the EntireX user id
     *
     * @return the user Id or null if not available
     */
    String getUserID() {
        return exxServerSetting.getProperty("entirex.server.userid"); //$NON-NLS-1$
    }

    /**
     * Return the EntireX password
     *
     * @return the password or null if not available
     */
    String getPassword() {
        return exxServerSetting.getProperty("entirex.server.password"); //$NON-NLS-1$
    }

    /**
     * Return the EntireX password encryption
     *
     * @return the encryption mode or null if not available
     */
    String getPasswordEncryption() {
        return exxServerSetting.getProperty("entirex.server.passwordencrypt"); //$NON-NLS-1$
    }

    /**
     * Return whether to use the EntireX security
     *
     * @return y/n or null if not available
     */
    String getUseSecruity() {
        return exxServerSetting.getProperty("entirex.server.security"); //$NON-NLS-1$
    }

    /** ************** ******* callstatus start *********** */
    /**
     * Create and return possible status and error messages.
     *
     * @param m
     *            Message
     */
    private void error(String m) {
        error(m, null);
    }

    /**
     * Create and return possible status and error messages.
     *
     * @param m
     *            Message
     * @param args
     *            Array of arguments
     */
    private void error(String m, String[] args) {
        makeCallStatusAvailable();
        callStatus.error(m, args);
    }

    /**
     * Create and return possible status and warning messages.
     *
     * @param m
     *            Message
     * @param args
     *            Array of arguments
     */
    private void warning(String m, String[] args) {
        makeCallStatusAvailable();
        callStatus.warning(m, args);
    }

    /**
     * Create the {@link #callStatus} object, if not already available.
     */
    private void makeCallStatusAvailable() {
        // error and warning may be called before adminCall has created a call status.
        if (callStatus == null) {
            callStatus = new CallStatus();
        }
    }

    /**
     * Set the system level Entire X properties: information provided by the Entire X Broker.
     * 
     * @param prop
     *            Properties to set
     */
    public synchronized void setEntireXProperties(Properties prop) {
        setPropertyFilename(prop.getProperty("entirex.sdk.xml.runtime.properties")); //$NON-NLS-1$
        setConfigurationFilename(prop.getProperty("entirex.sdk.xml.runtime.configurationfile")); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.brokerid"); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.serveraddress"); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.encryptionlevel"); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.compresslevel"); //$NON-NLS-1$

        setEntireXProperty(prop, "entirex.server.password"); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.passwordencrypt"); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.userid"); //$NON-NLS-1$
        setEntireXProperty(prop, "entirex.server.security"); //$NON-NLS-1$

        // Values other than yes, true, no or false, in any case, leave the current setting
        // unchanged. allowDynamicDeployment starts as true.
        String value = prop.getProperty("entirex.server.allowdevelopment"); //$NON-NLS-1$
        if (value != null) {
            value = value.trim();
            if ("yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
                allowDynamicDeployment = true;
            } else if ("no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
                allowDynamicDeployment = false;
            }
        }

        value = prop.getProperty("entirex.server.development.relativepaths"); //$NON-NLS-1$
        if (value != null) {
            value = value.trim();
            if ("yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
                setUseRelativePaths(true);
            } else if ("no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
                setUseRelativePaths(false);
            }
        }

        value = prop.getProperty("entirex.server.ignoreSOAPActionNamespace"); //$NON-NLS-1$
        if (value != null) {
            value = value.trim();
            if ("yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
                HttpTransportImpl.setIgnoreSoapactionNS(true);
            } else if ("no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
                HttpTransportImpl.setIgnoreSoapactionNS(false);
            }
        }

    }

    /**
     * Read the Value via key and process it.
     *
     * @param prop
     *            the properties
     * @param key
     *            the key
     */
    private void setEntireXProperty(Properties prop, String key) {
        String value = prop.getProperty(key);
        // Blank values are not stored, so an earlier value for the key stays in effect.
        if (EntireXStringUtil.isNonBlankString(value)) {
            exxServerSetting.setProperty(key, value);
        }
    }

    /**
     * Retrieve the {@link Marshal} object of the request. Read the user ID and password and check the permission.
     *
     * @param request
     *            the request RPC
     * @return the marshal object associated with this request
     * @throws DeploymentException
     *             in case of unmarshalling, password or permission errors
     */
    private Marshal prepareProcessing(RPCMessage request) throws DeploymentException {
        Marshal marshal;

        try {
            marshal = new Marshal(request.getRPCVersion(), request.getEncoding());
        } catch (BrokerException e) {
            error(Messages.getString("Deploy.Msg011", e.toString())); //$NON-NLS-1$
            throw new DeploymentException(9, e.toString());
        }
        marshal.setBuffer(request.getRPCValuebuffer(), 0);

        String userID = null;
        String password = null;

        try {
            // Every administration request starts with the user ID followed by the encrypted
            // password. A decryption failure gives code 8, and a marshalling failure gives code 9.
            userID = marshal.getDataAV();
            password = XMLPasswordEncrypt.decryptPassword(marshal.getDataAV(), "encrypt"); //$NON-NLS-1$
        } catch (GeneralSecurityException e) {
            error(Messages.getString("Deploy.Msg011", e.toString())); //$NON-NLS-1$
            throw new DeploymentException(8, e.toString());
        } catch (BrokerException e) {
            error(Messages.getString("Deploy.Msg011", e.toString())); //$NON-NLS-1$
            throw new DeploymentException(9, e.toString());
        }

        if (!checkPermission(userID, password)) {
            error(Messages.getString("Deploy.Msg012", userID)); //$NON-NLS-1$
            throw new DeploymentException(4);
        }

        return marshal;
    }

    /**
     * Check user and password
     *
     * @param user
     *            user id
     * @param password
     *            user password
     * @return true if OK
     */
    private boolean checkPermission(String user, String password) {
        // no check is done: every user is accepted
        return true;
    }

    /**
     * Read the configuration file and populate the repository.
     *
     * @param serverProperties
     *            properties from the server
     * @param commandLineProps
     *            - command line properties
     * @param properitiesProps
     *            - properties file
     * @param systemProps
     *            - system properties
     * @throws XMLException
     *             Error in XML structure
     */
    final synchronized void readConfigurationFile(Properties serverProperties, Properties commandLineProps, Properties properitiesProps, Properties systemProps)
            throws XMLException {
        // The location is null until setConfigurationFilename has received a name.
        serverConfiguration.readConfigurationFile(configurationFileLocation, repository, serverProperties, commandLineProps, properitiesProps, systemProps);
    }

    /**
     * Rename the given filename to a save version
     *
     * @param filename
     *            filename to be saved and checked
     * @return filename with extension or null
     */
    final synchronized String renameFile(String filename) {
        String backupName = null;
        File originalFile = new File(filename);
        if (originalFile != null) {
            // rename the file
            int number = 0;
            while (true) {
                // define a name
                backupName = filename + ".bak" + number; //$NON-NLS-1$
                File targetFile = new File(backupName);
                if (!targetFile.exists()) {
                    // End of loop reached
                    break;
                }
                number++;
            }

            try {
                if (backupName != null) {
                    // A failed rename returns null and records an error. Callers then only give a
                    // warning and continue.
                    if (!originalFile.renameTo(new File(backupName))) {
                        error(Messages.getString("Deploy.Msg004"), new String[] { filename }); //$NON-NLS-1$
                        backupName = null;
                    }
                }
            } catch (SecurityException e) {
                error(Messages.getString("Deploy.Msg006"), new String[] { filename, e.toString() }); //$NON-NLS-1$
                backupName = null;
            } catch (NullPointerException e) {
                error(Messages.getString("Deploy.Msg006"), new String[] { filename, e.toString() }); //$NON-NLS-1$
                backupName = null;
            }

        }
        return backupName;
    }

    /**
     * Pass the complete server configuration to the Broker.
     * <p>
     * The marshaling consists of:<br>
     * marshalling of Server properties, which are part of the Broker properties (subset of supported properties).<br>
     * Marshalling of the configuration.
     *
     * @param marshal
     *            the marshal object
     * @throws DeploymentException
     *             Errors from the deployment preparation process
     * @throws BrokerException
     *             Errors from the marshaling
     */
    public void marshalCurrentServerConfiguration(Marshal marshal) throws BrokerException, DeploymentException {
        marshalAddEXXServerProperties(marshal);
        serverConfiguration.marshalAdd(marshal, repository);
    }

    /**
     * Pass the server relevant Entire X properties to the Broker. <br>
     * The password is removed and not passed.
     *
     * @param marshal
     *            the marshal object , used to pass values
     * @throws BrokerException
     *             Errors from the marshaling
     */
    @SuppressWarnings("unchecked")
    public void marshalAddEXXServerProperties(Marshal marshal) throws BrokerException {
        if (exxServerSetting == null) {
            exxServerSetting = new Properties();
        }
        // remove password from the copy which is passed
        Properties sendSetting = (Properties) exxServerSetting.clone();
        sendSetting.remove("entirex.server.password"); //$NON-NLS-1$

        marshal.addArrayIndex(sendSetting.size());
        for (Enumeration<Object> keys = sendSetting.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = sendSetting.getProperty(key);

            marshal.addDataAV(key);
            marshal.addDataAV(value);

        }
    }

    /**
     * Read the server properties sent with the request; they are ignored.
     *
     * @param marshal
     *            the marshal object
     * @throws BrokerException
     *             Errors from the unmarshalling
     */
    public void marshalGetEXXServerProperties(Marshal marshal) throws BrokerException {
        Properties ignoreProperties = new Properties();
        // The values must be read even though they are discarded, because reading advances through
        // the request buffer. The count comes first, then one key/value pair per entry.
        int max = marshal.getArrayIndex();

        for (int i = 0; i < max; i++) {
            String key = marshal.getDataAV();
            String value = marshal.getDataAV();
            ignoreProperties.setProperty(key, value);
        }
    }

    /**
     * Set the flag, whether relative paths should be used in the configuration
     * 
     * @param useRelativePaths
     *            relative to the configuration file
     */
    public void setUseRelativePaths(boolean useRelativePaths) {
        serverConfiguration.setUseRelativePaths(useRelativePaths);
    }

}
