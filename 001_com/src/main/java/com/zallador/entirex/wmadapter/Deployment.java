/*
 * Static entry points that each take an IData pipeline and hand it to one helper: DeploymentImpl
 * for most calls, or EntirexExtractor, CreateConnection, DeploymentReferences or the listener
 * service class. No wrapper reads or changes the pipeline itself, so any outputs are whatever the
 * delegate writes into that same IData. A ServiceException from a delegate reaches the caller
 * unchanged. The class holds no state apart from the shared instance built when the class is first
 * loaded.
 */
package com.zallador.entirex.wmadapter;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import pub.wmentirex.listener;

public final class Deployment {

    // class initializer
    static final Deployment _instance = _newInstance();

    /**
     * Builds the shared instance during class initialization. If the constructor throws
     * DeploymentInitException, the exception is swallowed and the field is left null.
     */
    static Deployment _newInstance() {
        try {
            return new Deployment();
        } catch (DeploymentInitException e) {
        }
        return null;
    }

    /**
     * A plain cast, so a null argument yields null and an object of any other class raises
     * ClassCastException.
     */
    static Deployment _cast(Object o) {
        return (Deployment) o;
    }

    public static void addPackageDependency(IData runtime_environment) {
        DeploymentImpl.addPackageDependency(runtime_environment);
    }

    public static void canCreateNode(IData nodeArgs) throws ServiceException {
        DeploymentImpl.canCreateNode(nodeArgs);
    }

    public static void createASSettings(IData nodeArgs) throws ServiceException {
        DeploymentImpl.createASSettings(nodeArgs);
    }

    public static void createApplinXConnSettings(IData connArgs) throws ServiceException {
        DeploymentImpl.createApplinXConnSettings(connArgs);
    }

    public static void createCICSConnSettings(IData connArgs) throws ServiceException {
        DeploymentImpl.createCICSConnSettings(connArgs);
    }

    public static void createConnSettings(IData connArgs) throws ServiceException {
        DeploymentImpl.createConnSettings(connArgs);
    }

    public static void createDirectConnSettings(IData connArgs) throws ServiceException {
        DeploymentImpl.createDirectConnSettings(connArgs);
    }

    /**
     * Unlike its neighbours, this goes to EntirexExtractor.createIdlXml rather than
     * DeploymentImpl.
     */
    public static void createIDLW(IData idlArgs) throws ServiceException {
        EntirexExtractor.createIdlXml(idlArgs);
    }

    public static void createIMSConnSettings(IData connArgs) throws ServiceException {
        DeploymentImpl.createIMSConnSettings(connArgs);
    }

    public static void createCobolConverterConnSettings(IData connArgs) throws ServiceException {
        DeploymentImpl.createCobolConverterConnSettings(connArgs);
    }

    /**
     * Connection creation goes to CreateConnection instead of DeploymentImpl.
     */
    public static void createRpcConnection1(IData createArgs) throws ServiceException {
        CreateConnection.createRpcConnection1(createArgs);
    }

    public static void deleteAdapterServiceNode(IData delArgs) throws ServiceException {
        DeploymentImpl.deleteAdapterServiceNode(delArgs);
    }

    public static void getEncodings(IData getEncodingsArgs) {
        DeploymentImpl.getEncodings(getEncodingsArgs);
    }

    public static void getExxIsVersion(IData getVersionArgs) {
        DeploymentImpl.getExxIsVersion(getVersionArgs);
    }

    public static void getReferencedNodes(IData nodeArgs) throws ServiceException {
        DeploymentReferences.getReferencedNodes(nodeArgs);
    }

    public static void isNameValid(IData nameArgs) throws ServiceException {
        DeploymentImpl.isNameValid(nameArgs);
    }

    public static void listConnections(IData invokeArgs) throws ServiceException {
        DeploymentImpl.listConnections(invokeArgs);
    }

    public static void listEnabledPackages(IData packArgs) throws ServiceException {
        DeploymentImpl.listEnabledPackages(packArgs);
    }

    public static void loadAS(IData idlArgs) {
        DeploymentImpl.loadAS(idlArgs);
    }

    public static void mergePropertyFiles(IData propArgs) throws ServiceException {
        DeploymentImpl.mergePropertyFiles(propArgs);
    }

    /**
     * Delegates to the listener service class, not to a deployment helper.
     */
    public static void putDocDataToPipeline(IData value) {
        listener.putDocDataToPipeline(value);
    }

    public static void replaceInvalidNSChars(IData nameArgs) {
        DeploymentImpl.replaceInvalidNSChars(nameArgs);
    }

    public static void setConnType(IData nodeArgs) throws ServiceException {
        DeploymentImpl.setConnType(nodeArgs);
    }

    public static void getConnectionTypes(IData getArgs) {
        DeploymentImpl.getConnectionTypes(getArgs);
    }

}
