/*
 * Generates Integration Server assets from IDL metadata: flow services and document types whose
 * fields mirror each program's format buffer. createFlows and createDocTypes walk the program
 * names of an IDLMetadata and build input and output records with createNSSignature and the
 * recursive processParam. They register the results through ServerAPI and then call unLockNode,
 * because registration leaves the node locked. getMetaDataFromConnection loads the IDLMetadata
 * named by a WmEntireX adapter connection, which it fetches through getConnectionObject.
 * createServiceNamesMapFromListenerProperties supplies the program-to-service map that createFlows
 * expects.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.idl.IDLMetadata;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.pkg.art.ns.ConnectionDataNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateAssets
{
  static final String KEY_NODE_NAME = "node_nsName";

  /**
   * The service invoked by unLockNode.
   */
  private static final String SRV_UNLOCK_NODE = "wm.server.ns:unLockNode";

  /**
   * Pairs two space-separated lists by position, e.g. programNames "P1 P2" and serviceNames "a:s1
   * a:s2" give {P1→a:s1, P2→a:s2}. A null cursor, a missing list or unequal counts give an empty
   * map. A repeated program name keeps its last service.
   */
  public static Map<String, String> createServiceNamesMapFromListenerProperties(IDataCursor pCursor)
  {
    Map<String, String> serviceNamesMap = new HashMap<String, String>();

    if (pCursor != null)
    {
      String[] serviceNames = null;

      String[] programNames = null;

      String serviceNamesString = IDataUtil.getString(pCursor, "serviceNames");

      if (serviceNamesString != null)
      {
        // split(" ") turns consecutive spaces into empty entries, and these still take up a
        // position in the pairing.
        serviceNames = serviceNamesString.split(" ");
      }

      String programNamesString = IDataUtil.getString(pCursor, "programNames");

      if (programNamesString != null)
      {
        programNames = programNamesString.split(" ");
      }

      if ((serviceNames != null) && (programNames != null) && (serviceNames.length == programNames.length))
      {
        for (int index = 0; index < serviceNames.length; ++index)
        {
          String programName = programNames[index];

          String serviceName = serviceNames[index];

          serviceNamesMap.put(programName, serviceName);
        }
      }
    }

    return serviceNamesMap;
  }

  /**
   * Passes the node name to wm.server.ns:unLockNode. Exceptions from the invoke propagate; the
   * catch covers only the memberless exception type.
   */
  public static void unLockNode(String node_nsName) throws Exception
  {
    try
    {
      IData pipeline = IDataFactory.create();
      IDataCursor pipelineCursor = pipeline.getCursor();

      IDataUtil.put(pipelineCursor, "node_nsName", node_nsName);
      pipelineCursor.destroy();
      NSName serviceNSName = NSName.create(SRV_UNLOCK_NODE);
      Service.doInvoke(serviceNSName, pipeline);

    }
    catch (CreateAssets$NullPointerException e)
    {
    }

  }

  // Creates a flow service for each program that has a service name in nameMap
  // and does not exist yet.
  // Returns:
  //   the number of flow services created
  public static int createFlows(IDLMetadata parser, String packageName, boolean createDummy, NSName serviceNamespace, Map<String, String> nameMap)
  throws Exception
  {
    int count = 0;

    ArrayList<String> programNames = parser.getProgramNames();

    Namespace ns = Namespace.current();

    for (String programName : programNames)
    {
      // Programs with no entry in nameMap are logged, skipped and not counted.
      String serviceName = nameMap.get(programName);

      if (serviceName == null)
      {
        Dump.log("No service for program " + programName + " specified");
        continue;
      }

      NSName serviceNSName = NSName.create(serviceName);

      // A service that already exists is left unchanged and not counted.
      if (ns.nodeExists(serviceNSName))
      {
        Dump.log("Flow " + serviceNSName + " not changed");
      }
      else if (createDummy)
      {
        // The input signature is a record "dummy" holding one nested record field named namespace
        // + program + "PublishDocument"; the output signature is null.
        NSRecord docRecord = (NSRecord) NSRecordUtil.createField("dummy", 2, 0, Namespace.current(), null);
        NSField publishDocField = NSRecordUtil.createField(serviceNamespace +programName+ "PublishDocument", 4, 0, Namespace.current(), serviceNamespace +programName+ "PublishDocument");

        docRecord.addField((NSRecord)publishDocField);

        // Register the service in the Integration Server
        ServerAPI.registerFlowService(packageName, serviceNSName, new FlowRoot(IDataFactory.create()), new NSSignature(docRecord, null));
        
        // count of the services created
        count++;
        // Unlock the node as it is Locked after Registering 
        unLockNode(serviceNSName.toString());
                
        Dump.log("Flow "+serviceNSName +" created");
      }
      else
      {
        // Create the signature from the format buffer
        NSSignature sig = createNSSignature(programName, parser);

        // Register the service in the Integration Server
        ServerAPI.registerFlowService(packageName, serviceNSName, new FlowRoot(IDataFactory.create()), sig);
        // count of the services created
        count++;
        // Unlock the node as it is Locked after Registering 
        unLockNode(serviceNSName.toString());
                
        Dump.log("Flow "+serviceNSName +" created");
      }
    }

    return count;
  }
  
  /**
   * Builds both records by walking the format-buffer entries in order. Each entry goes to the
   * input record, the output record, or both, depending on its direction.
   */
  private static NSSignature createNSSignature(String programName, IDLMetadata parser)
  throws Exception
{
  try
  {
    NSRecord inputRecord;
    NSRecord outputRecord;
    FormatBufferEntry param;
    FormatBufferEntries params;

    inputRecord = new NSRecord(Namespace.current(), programName+"Request", 0);
    outputRecord = new NSRecord(Namespace.current(), programName+"Response", 0);
    params = parser.getFormatBufferEntries(programName);

    for (int j=0; j < params.size(); j ++)
    {
      param = params.getEntry(j);
      processParam(param, inputRecord, outputRecord);
     
    }
    return new NSSignature(inputRecord, outputRecord);

  } catch (CreateAssets$NullPointerException ex) {
  
    return null;
  
  }

}

  /**
   * A null program selects every program; otherwise the name is matched case-insensitively. Each
   * record that has fields is registered as namespacePrefix + ":" + name, e.g. prefix "my.docs"
   * and program "CALC" give "my.docs:CALCRequest". The count is therefore at most two per matched
   * program.
   */
  public static int createDocTypes(IDLMetadata parser, String program, String packageName, String namespacePrefix)
  throws Exception
  { 

    int count = 0;
    
    ArrayList<String> programNames = parser.getProgramNames();
    for (String programName : programNames)
    {
      if (program == null ||  program.equalsIgnoreCase(programName))
      {
        // Create the signature from the format buffer
        NSSignature sig = createNSSignature(programName, parser);
        NSRecord inputRecord = sig.getInput();

        // If there is anything to write into the IS register service
        if (inputRecord.getFieldCount() > 0)
        {
        	
          // Registration leaves the node locked, so unLockNode must follow each registration.
          ServerAPI.registerNSRecord(packageName, NSName.create(namespacePrefix+":"+inputRecord.getName()), inputRecord);
          // Unlock the node as it is Locked while registering.
          unLockNode(namespacePrefix+":"+inputRecord.getName());
          count++;
        }
        NSRecord outputRecord = sig.getOutput();
        if (outputRecord.getFieldCount() > 0)
        {
          ServerAPI.registerNSRecord(packageName, NSName.create(namespacePrefix+":"+outputRecord.getName()), outputRecord);
          // Unlock the node as it is Locked while registering.
          unLockNode(namespacePrefix+":"+outputRecord.getName());
         count++;
        }
      }
    }  
    
    return count;
  
    
  }

  /**
   * Loads the connection node and rejects any adapter type other than "WmEntireX". The metadata
   * file comes from "propertyFile", and falls back to "metadataInformation" when that is null or
   * empty.
   */
  public static IDLMetadata getMetaDataFromConnection(String connectionAlias)
  throws ServiceException, MetaDataException
  {
    ConnectionDataNode connData = null;
    IDataCursor pipelineCursor = null;
    String metadataFile = null;
    connData = getConnectionObject(connectionAlias);
    if ( !"WmEntireX".equals(connData.getAdapterTypeName())  )
	{
    	throw new ServiceException("  "+connectionAlias + " is not a WmEntireX Adapter Connection");
	}
    pipelineCursor = connData.getConnectionProperties().getCursor();
    metadataFile = IDataUtil.getString(pipelineCursor,"propertyFile");
    if (metadataFile == null || metadataFile.isEmpty()) {
    	metadataFile = IDataUtil.getString(pipelineCursor,"metadataInformation");
    }
    pipelineCursor.destroy();
    pipelineCursor = null;
    return new IDLMetadata(  metadataFile, (String)null );
  }

  /**
   * Hidden entries are skipped. An entry that is both input and output adds the same NSField
   * object to both records.
   */
  private static void processParam(FormatBufferEntry param, NSRecord inputRecord, NSRecord outputRecord)
  throws NSException
  {
    NSField nsfield;
    if ( !param.isHidden() )
    {
      nsfield = processParam(param);
      if (param.isIn())
      {
        inputRecord.addField(nsfield);
      }
      if (param.isOut())
      {
        outputRecord.addField(nsfield);
      }
    }
  }

  /**
   * Maps one format-buffer entry to an NSField, recursing into groups.
   */
  private static NSField processParam(FormatBufferEntry param)
  throws NSException
  {
    try
    {
      // if this is the redefine field, then
      // we only want the first visible inner field.
      if (param.isRedefineGroup())
      {
        // A redefine group is replaced by its first non-hidden element. If every element is
        // hidden, the entry falls through to the handling below.
        FormatBufferEntries groupElements = param.getGroupElements();
        for (int k = 0; k < groupElements.size(); k ++)
        {
          if ( !groupElements.getEntry(k).isHidden())
          {
            return processParam(groupElements.getEntry(k));
          }
        }
      }
      NSField nsfield = null;
      int type;
      if (param.isGroup())
      {
        // Type 2 is required for groups, because the field is cast to NSRecord further down.
        type = 2;
      }
      else if ( (param.getType() == FormatBufferEntry.T_B) || (param.getType() == FormatBufferEntry.T_BV) )
      {
        type = 3;
      }
      else
      {
        type = 1;
      }
      // The field is created with the entry's number of dimensions, and no reference name.
      nsfield = NSRecordUtil.createField(param.getName(), type, param.getNumberDimensions(), Namespace.current(), (String)null);
  
  		// Set the content type and constraints based on the parameter type
      if (param.isGroup())
      {
        NSRecord rec = (NSRecord)nsfield;
        FormatBufferEntries groupElements = param.getGroupElements();
        NSField nestedField;
        for (int k = 0; k < groupElements.size(); k ++)
        {
          // Every group element, hidden or not, is converted by this overload and added to the
          // record.
          nestedField = processParam(groupElements.getEntry(k));
          rec.addField(nestedField);
        }
      }
      else if (type == 1)
      {
        String typeName = null;
        Datatype datatype = null;
        Constraint[] constraints = null;
        boolean inclusive = true;
        switch (param.getType())
        {
          // Fixed-length string types get constraint kind 0 with the length, e.g. length 10 gives
          // "10". A length of 0 or less adds no constraint.
          case FormatBufferEntry.T_A:
          case FormatBufferEntry.T_K:
          case FormatBufferEntry.T_U:

              typeName = "string";
              inclusive = true;
              datatype = Datatype.create(typeName);
              int length = param.getLength();
              String strLength = Integer.toString(length);
              if (length > 0)
                constraints = new Constraint[]{Constraint.create(0, new String[]{strLength}, inclusive)};
              break;
          // Variable-length string types use constraint kind 2 with the length instead.
          case FormatBufferEntry.T_AV:
          case FormatBufferEntry.T_KV:
          case FormatBufferEntry.T_UV:

              typeName = "string";
              inclusive = true;

              datatype = Datatype.create(typeName);
              length = param.getLength();
              strLength = Integer.toString(length);
              if (length > 0)
                constraints = new Constraint[]{Constraint.create(2, new String[]{strLength}, inclusive)};
              break;
          // Kind 9 takes the total digits and kind 10 the fraction digits, e.g. lengthBefore 7 and
          // lengthAfter 2 give "9" and "2".
          case FormatBufferEntry.T_N:
          case FormatBufferEntry.T_P:

              typeName = "decimal";
              inclusive = true;
              int lenBefore = param.getLengthBefore();
              int lenAfter = param.getLengthAfter();
              String totDigits = Integer.toString(lenBefore + lenAfter);
              String frDigits = Integer.toString(lenAfter);
              constraints = new Constraint[]{Constraint.create(9, new String[]{totDigits}, inclusive), Constraint.create(10, new String[]{frDigits}, inclusive)};

              datatype = Datatype.create(typeName);
              break;
          // The integer types get bounds with kinds 5 and 7, matching the signed 8-, 16- and
          // 32-bit ranges.
          case FormatBufferEntry.T_I1:
              typeName = "decimal";
              inclusive = true;
              datatype = Datatype.create(typeName);
              constraints = new Constraint[]{Constraint.create(5, new String[]{"-128"}, inclusive), Constraint.create(7, new String[]{"127"}, inclusive)};
          break;
          case FormatBufferEntry.T_I2:
              typeName = "decimal";
              inclusive = true;
              datatype = Datatype.create(typeName);
              constraints = new Constraint[]{Constraint.create(5, new String[]{"-32768"}, inclusive), Constraint.create(7, new String[]{"32767"}, inclusive)};
          break;
          case FormatBufferEntry.T_I4:
              typeName = "decimal";
              inclusive = true;
              datatype = Datatype.create(typeName);
              constraints = new Constraint[]{Constraint.create(5, new String[]{"-2147483648"}, inclusive), Constraint.create(7, new String[]{"2147483647"}, inclusive)};
          break;
          // Float, double and boolean types get a datatype but no constraints.
          case FormatBufferEntry.T_F4:

              typeName = "float";
              inclusive = true;
              datatype = Datatype.create(typeName);
          break;
          case FormatBufferEntry.T_F8:

              typeName = "double";
              inclusive = true;
              datatype = Datatype.create(typeName);
          break;
          case FormatBufferEntry.T_L:

              typeName = "boolean";
              inclusive = true;
              datatype = Datatype.create(typeName);
          break;
        }
        // Types not listed in the switch leave datatype null, so the field gets no content type.
        if (datatype != null)
        {
          if (constraints != null)
          {
            datatype.setConstraints(constraints);
          }
          nsfield.setContentType(datatype);
        }
      }
      else if (type == 3)
      {
        // Type 3 fields get Java wrapper type 10 instead of a content type.
        nsfield.setJavaWrapperType(10);
      }
      return nsfield;
    }
    catch (CreateAssets$NullPointerException e)
    {
      return null;
    }

  }

  /**
   * Invokes wm.server.ns getNode with "name" and returns the node when it is a ConnectionDataNode.
   * A missing node gives "cannot be found", and any other node type gives "is not an Adapter
   * Connection".
   */
  public static ConnectionDataNode getConnectionObject(String node_nsName)
  throws ServiceException
  {
    IData pipeline = IDataFactory.create();
    IDataCursor pipelineCursor = pipeline.getCursor();
    IDataUtil.put(pipelineCursor, "name", node_nsName);
    pipelineCursor.destroy();
    pipelineCursor = null;

    IDataFactory.create();

    try
    {
      pipeline = Service.doInvoke("wm.server.ns", "getNode", pipeline);
    }
    catch (Exception ex)
    {
      // Any invoke failure is wrapped in a ServiceException.
      throw new ServiceException(ex);
    }

    pipelineCursor = pipeline.getCursor();
    Object notGenericReturn = IDataUtil.get(pipelineCursor, "node");
    pipelineCursor.destroy();
    if (notGenericReturn instanceof ConnectionDataNode)
    {
      return (ConnectionDataNode)notGenericReturn;
    }
    if (notGenericReturn == null)
    {
      throw new ServiceException("  "+node_nsName + " cannot be found");
    }
    throw new ServiceException("  "+node_nsName + " is not an Adapter Connection");
    

  }
}
