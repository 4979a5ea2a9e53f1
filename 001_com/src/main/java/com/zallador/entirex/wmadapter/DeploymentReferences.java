/*
 * Finds which namespace nodes of a given type depend on a named node, by calling the server
 * service wm.server.ns.dependency:getDependent on the caller's own pipeline. The node name is
 * placed under "node", the service is invoked, and the "referencedBy" entries are filtered by
 * type. Matching names are trimmed to their last path segment and written back as "nodeNames". Any
 * failure along the way reaches the caller as a ServiceException.
 */
package com.zallador.entirex.wmadapter;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.List;

public class DeploymentReferences {
    /**
     * Pipeline keys this class reads and writes for its own callers.
     */
    private static final String NODE_NAME = "nodeName";
    private static final String CHILD_TYPE = "childType";
    private static final String NODE_NAMES = "nodeNames";

    // for wm.server.ns.dependency:getDependent
    static final String NODE = "node";
    /**
     * Keys of the getDependent output: a "dependent" document holding a "referencedBy" array whose
     * entries carry "name" and "type".
     */
    static final String DEPENDENT = "dependent";
    static final String REFERENCED_BY = "referencedBy";
    static final String NAME = "name";
    static final String TYPE = "type";
    static final String WM_SERVER_NS_DEPENDENCY_GET_DEPENDENT = "wm.server.ns.dependency:getDependent";

    static final String ADAPTER_RUNTIME_LISTENER = "AdapterRuntimeListener";

    public static void getReferencedNodes(IData pipeline) throws ServiceException {
        try {
            // Called with both input key names before anything is read from the pipeline.
            DeploymentImpl.createXmlBinding(pipeline, new String[] { NODE_NAME, CHILD_TYPE });
            // INPUT
            IDataCursor idc = pipeline.getCursor();
            String nodeName = IDataUtil.getString(idc, NODE_NAME);
            // get the type of child to find; default is AdapterRuntimeListener
            String childType = IDataUtil.getString(idc, CHILD_TYPE);
            if (childType == null) {
                childType = ADAPTER_RUNTIME_LISTENER;
            }

            // Removes an existing "node" entry first, so that getDependent sees only this node
            // name.
            if (idc.first(NODE)) {
                idc.delete();
            }

            idc.insertAfter(NODE, nodeName);

            // call wm.server.ns.dependency:getDependent
            Service.doInvoke(NSName.create(WM_SERVER_NS_DEPENDENCY_GET_DEPENDENT), pipeline);

            // If getDependent returns no "dependent" or no "referencedBy", nodeNames is never
            // written. For example, a matching entry named "a/b/Svc" yields "Svc", and a name with
            // no '/' is kept whole.
            if (idc.first(DEPENDENT)) {
                IDataCursor idcDep = ((IData) idc.getValue()).getCursor();
                if (idcDep.first(REFERENCED_BY)) {
                    // get the service referenced by
                    IData[] referencedByNodes = (IData[]) idcDep.getValue();
                    List result = new ArrayList();
                    for (int i = 0; i < referencedByNodes.length; i++) {
                        IDataCursor idcRef = referencedByNodes[i].getCursor();
                        String name = IDataUtil.getString(idcRef, NAME);
                        if (childType.equals(IDataUtil.getString(idcRef, TYPE))) {
                            // keep only the part after the last '/'
                            int pos = name.lastIndexOf('/');
                            if (pos > -1) {
                                result.add(name.substring(pos + 1));
                            } else {
                                result.add(name);
                            }

                        }
                    }

                    // Holds an empty array when "referencedBy" exists but no entry has the
                    // requested type.
                    IDataUtil.put(idc, NODE_NAMES, result.toArray(new String[result.size()]));
                }
            }

            // Writes back the child type that was actually used, including the
            // AdapterRuntimeListener default.
            idc.insertAfter(CHILD_TYPE, childType);

            idc.destroy();

        } catch (Exception e) {
            // Wraps every exception, including failures from the invoked server service, so that
            // callers only see ServiceException.
            throw new ServiceException(e);
        }

    }
}
