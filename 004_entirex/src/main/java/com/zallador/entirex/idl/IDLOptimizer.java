package com.zallador.entirex.idl;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Provides functionality to modify a given RPC structure based on a given
 * optimization type.
 */
public class IDLOptimizer
{

  /** OptimizationType: How to handle groups (flat notation) */
  public enum OptimizationType {
    FLAT,
    COMMON_GROUPS,
    FLAT_PROGRAM
  } 

  /** InvocationEnvironment: How generated code accesses parameters */
  public enum InvocationEnvironment {
    SOURCE_GENERATION,
    IDL_OPTIMIZATION
  }

  /**
   * FLAT is the default, so every group is turned into a structure unless another type is set
   * before optimize is called.
   */
  private OptimizationType optType = OptimizationType.FLAT;
  private InvocationEnvironment invEnv = InvocationEnvironment.SOURCE_GENERATION;
  
  // Variables for usage in optimize
  
  /** Keeps all used names. Value is the structure identifier, if one was created.<p>
   *  Cell: key = used name, value = structure ID */ 
  private final Map<String, String> usedNames = new HashMap<String, String>();
  /** All structure IDs with the corresponding structure as value<p>
   *  Cell: key = structure ID, value = structure */
  private final Map<String, RPCStructure> knownStructures = new HashMap<String, RPCStructure>();
  /** Structures created by the IDLOptimizer and their ID (so that it is easy 
   *  to assign a new name to this structure)
   *  Cell: key = RPCStructure, value = structure ID */
  private final Map<RPCStructure, String> createdStructures2Id = new HashMap<RPCStructure, String>();
  /** Group identifier and list of all groups with the same identifier<p>
   *  Cell: key = group ID, value = All groups according to the cell's key */
  private final Map<String, List<RPCParam>> groups = new HashMap<String, List<RPCParam>>();
  /** Group list in order of appearance. Needed for the renaming procedure. */
  private final List<RPCParam> orderedGroups = new ArrayList<RPCParam>();
  /** List of all new structures. Needed to add the new structures to the library. */
  private final List<RPCStructure> newStructures = new ArrayList<RPCStructure>();
  /** Which group is handled by which structure. */
  private final Map<RPCParam, RPCStructure> group2Structure = new HashMap<RPCParam, RPCStructure>();
  /** Flag if the IDL was changed by the last optimization. */
  private boolean isOptimized = false;
  /** Current library. */
  private IDLLibrary currentLib;
  
  /** Mapping of Program name to name of generated flat structure for that Program 
   *  as used when OptimizationType.FLAT_PROGRAM is specified */
  private Map<String,String> fpMapping;
  

  /** Setter for optimization type. */
  public void setOptimizationType(OptimizationType type)
  {
    optType = type;
  }


  /** Setter for invocation environment or accessor method generation. */
  public void setInvocationEnvironment(InvocationEnvironment env)
  {
    invEnv = env;
  }


  /** Setter for external Program name definitions needed for FLAT_PROGRAM optimization. */
  public void setFlatProgramNameMapping(Map<String,String> mapping)
  {
    // Only read in FLAT_PROGRAM mode. When it is null, groups keep their own name and go through
    // the unique renaming pass. When it is set, the mapped names are used unchanged and the
    // renaming pass is skipped.
    fpMapping = mapping;
  }
  
  
  /** Optimizes the IDLRoot instance of a given filename. 
   * 
   *  @return Optimized IDLRoot instance */
  public synchronized IDLRoot optimize(String idlFile) throws IDLOptimizerException
  {
    if (idlFile == null)
    {
      throw new IDLOptimizerException(IDLMessages.getString("IDLOptimizer.null.file"));
    }
    Reader rdr = null;
    try
    {
      rdr = new FileReader(idlFile);
      // Parsing here already validates the input, so the call below passes isChecked = true and
      // the per-library validation is skipped.
      IDLRoot r = IDLRoot.parse((PrintStream) null, rdr, false);
      return optimize(r, true);
    }
    catch (ParserException e)
    {
      throw new IDLOptimizerException(IDLMessages.get("IDLOptimizer.invalid.idl", idlFile, e.getMessage()));
    }
    catch (FileNotFoundException fnf)
    {
      throw new IDLOptimizerException(IDLMessages.get("IDLOptimizer.idl.not.found", idlFile));
    }
    finally
    {
      if (rdr != null)
      {
        try
        {
          rdr.close();
        }
        catch (IOException e)
        {
          // cannot recover
        }
      }
    }
  }


  /** Optimizes the IDLRoot instance of a given IDLRoot.
   * 
   *  @return Optimized IDLRoot instance */
  public synchronized IDLRoot optimize(IDLRoot idlRoot) throws IDLOptimizerException
  {
    if (idlRoot == null)
    {
      throw new IDLOptimizerException(IDLMessages.getString("IDLOptimizer.null.root"));
    }
    // A caller-supplied root has not been validated yet, so each library is checked before it is
    // processed.
    return optimize(idlRoot, false);
  }

  /** Check if the IDLRoot of this IDLOptimizer was changed by the last optimization. */
  public boolean isOptimized()
  {
    return isOptimized;
  }


  /** Optimizes the IDLRoot instance. 
   * 
   *  @return Optimized IDLRoot instance */
  private IDLRoot optimize(IDLRoot idlRoot, boolean isChecked) throws IDLOptimizerException
  {
    Vector<IDLLibrary> libraries = idlRoot.getLibraries();
    isOptimized = false;
    if (libraries != null) // Do optimization only in case of LIBRARY node
    {
      String faultLib = null;
      try
      {
        for (IDLLibrary idlLibrary : libraries)
        {
          if (!isChecked)
          {
            // Records the library being validated, so a ParserException can name it. It stays null
            // when isChecked is true, but validation does not run in that case.
            faultLib = idlLibrary.getIdlName();
            idlLibrary.validateStructures();
            idlLibrary.validatePrograms();
          }
          processLibrary(idlLibrary);
        }
      }
      catch (ParserException e) // Validation checks
      {
        throw new IDLOptimizerException(IDLMessages.get("IDLOptimizer.invalid.library", faultLib));
      }
    }
    // Reset and clear some fields
    usedNames.clear();
    return idlRoot;
  }


  /** Processing of a library and perform processing based on the configured optimization type. */
  private void processLibrary(IDLLibrary idlLibrary)
  {
    currentLib = idlLibrary;

    Vector<RPCStructure> structs = idlLibrary.getStructs();
    // FLAT_PROGRAM leaves existing structures untouched: no renaming and no structure identifiers.
    // A program group can then never be matched to an existing structure.
    if (structs != null && !optType.equals(OptimizationType.FLAT_PROGRAM))
    {
      
      // 1) Rename structs (structs with the same name), only for source generation
      if (invEnv.equals(InvocationEnvironment.SOURCE_GENERATION))
      {
        for (RPCStructure s: structs)
        {
          // Names are compared case-insensitively through the English lower-case form, so "Person"
          // and "PERSON" clash.
          String key = s.getIdlName().toLowerCase(Locale.ENGLISH);
          if (usedNames.containsKey(key))
          {
            // getNameFor prefixes the parent's name, or appends a counter, until the lower-cased
            // name is unused.
            String newName = getNameFor(s);
            IDLUtilities.renameStructRef(idlLibrary, s.getIdlName(), newName);
            s.setIdlName(newName); // rename structure inside of the structure definition
            // The value is left null so that step 3 still creates an identifier under the new
            // name.
            usedNames.put(newName.toLowerCase(Locale.ENGLISH), null); // Add new structure name
            isOptimized = true; // Data structure renamed
          }
          else
          {
            usedNames.put(key, null); // Add structure name
          }
        }
      }

      // 2) Put all programm names in map
      Vector<RPCProgram> progs = idlLibrary.getProgs();
      // Program and alias names are reserved before any group is turned into a structure, so a
      // generated structure never takes a program's name.
      for (RPCProgram prog: progs != null ? progs : new Vector<RPCProgram>())
      {
        usedNames.put(prog.getIdlName().toLowerCase(Locale.ENGLISH), null);
        if (prog.getIdlAliasName() != null) // Add the alias program name only if exists
        {
          usedNames.put(prog.getIdlAliasName().toLowerCase(Locale.ENGLISH), null);
        }
      }
      
      // 3) Create identifiers for structures
      for (RPCStructure s: structs)
      {
        String key = s.getIdlName().toLowerCase(Locale.ENGLISH);
        // Duplicate names were renamed in step 1, so normally each structure gets exactly one
        // identifier. In IDL_OPTIMIZATION mode, structures sharing a lower-cased name keep only
        // the first identifier.
        if (usedNames.get(key) == null) // No identifier created yet
        {
          String id = createStructIdentifier(s); // Put structure identifier into map
          usedNames.put(key, id); 
        }
      }
    }
    
    // 4) Create identifiers for groups
    Vector<RPCProgram> progs = idlLibrary.getProgs();
    if (progs != null)
    {
      for (RPCProgram program : progs)
      {
        Vector<RPCParam> params = program.getParams();
        for (RPCParam p : params)
        {
          // Only top-level inline groups are registered here. Nested groups are registered
          // recursively while their parent's identifier is built, so orderedGroups lists inner
          // groups before outer ones.
          if (p.getType() == 'G' && !p.isStructure())
          {
            createGroupIdentifier(p); // Group identifier placed in group map and rename group is decided in following processing
          }
        }
      }
    }
    
    // 5) Convert groups to structures
    if ( optType.equals(OptimizationType.COMMON_GROUPS) )
    {
      Set<String> ids = groups.keySet();
      for (String id : ids)
      {
        List<RPCParam> gList = groups.get(id);
        // A group shape that occurs only once stays inline in COMMON_GROUPS mode, unless an
        // existing structure with the same shape was found.
        if (gList.size() > 1)
        {
          for (RPCParam g : gList)
          {
            // Every group with this id resolves to one shared structure. moveGroupToStruct returns
            // the cached one after the first call.
            RPCStructure s = moveGroupToStruct(g, id);
            g.setReferenceStructure(s);
          }
          isOptimized = true; // Structures created
        }
      }
    }
    else if ( optType.equals(OptimizationType.FLAT) )
    {
      Set<String> ids = groups.keySet();
      for (String id : ids)
      {
        List<RPCParam> gList = groups.get(id);
        for (RPCParam g : gList)
        {
          RPCStructure s = moveGroupToStruct(g, id);
          g.setReferenceStructure(s);
        }
      }
      // Set whenever at least one group was found, even if every group was matched to an already
      // existing structure.
      if (!ids.isEmpty())
      {
        isOptimized = true; // Structures created
      }
    }
    // OptimizationType.FLAT_PROGRAM
    else
    {
      Set<String> ids = groups.keySet();
      for (String id : ids)
      {
        List<RPCParam> gList = groups.get(id);
        for (RPCParam group : gList)
        {
          if (group.getParent() instanceof RPCProgram) // Only Program groups must be converted
          {
            // Get data structure name for mapping
            String sName = null;
            String dName = fpMapping != null ? fpMapping.get(group.getParent().getIdlName()) : null;
            if (dName != null)
            {
              sName = dName;
            }
            else
            {
              sName = group.getIdlName(); // No mapped name: Name of structure is equal to the name of the group
            }
            // Program groups are never merged in this mode: each gets its own structure, even when
            // the identifiers are equal.
            RPCStructure s = createStructure(sName, group.fields);
            // Adjust usedNames map in order to be consistent with Program name processing above
            if (fpMapping != null) // <progName, dataStrName>
            {
              // With a mapping, the structure keeps its mapped name, so that name is reserved
              // here. Without a mapping, the renaming pass below reserves it instead.
              usedNames.put(s.getIdlName().toLowerCase(Locale.ENGLISH), id);
            }
            // Add structures and groups to local collections
            newStructures.add(s);
            knownStructures.put(id, s);
            group2Structure.put(group, s);
            createdStructures2Id.put(s, id);
            // This second put is redundant: it stores the same mapping as the line above.
            group2Structure.put(group, s);
            // Move the children parameters to the new structure
            group.fields.clear(); // Don't add fields because the parents must be changed too
            group.setReferenceStructure(s);
            isOptimized = true; // Structures created
          }
        }
      }
    }

    // Give the created structures unique IDL names
    if ( optType.equals(OptimizationType.FLAT) || optType.equals(OptimizationType.COMMON_GROUPS) ||
        (optType.equals(OptimizationType.FLAT_PROGRAM) && fpMapping == null) )
    {
      Map<String, List<String>> usedGroupNames = new HashMap<String, List<String>>();
      // Just checking the usage
      for (RPCParam groupParam: orderedGroups)
      {
        List<String> idList;
        // The first pass maps each lower-cased group name to the distinct created-structure ids
        // that carry that name. It decides whether the name can stay as it is.
        if (usedGroupNames.containsKey(groupParam.getIdlName().toLowerCase(Locale.ENGLISH)))
        {
          idList = usedGroupNames.get(groupParam.getIdlName().toLowerCase(Locale.ENGLISH));
        }
        else
        {
          idList = new ArrayList<String>();
          usedGroupNames.put(groupParam.getIdlName().toLowerCase(Locale.ENGLISH), idList);
        }
        
        RPCStructure rpcStructure = group2Structure.get(groupParam);
        if (rpcStructure != null && createdStructures2Id.containsKey(rpcStructure))
        {
          String id = createdStructures2Id.get(rpcStructure);
          if (!idList.contains(id))
          {
            idList.add(id);
          }
        }
      }

      // Rename
      for (RPCParam groupParam: orderedGroups)
      {
        RPCStructure rpcStructure = group2Structure.get(groupParam);
        if (rpcStructure != null)
        {
          String structId = createdStructures2Id.get(rpcStructure);
          if (structId != null)
          {
            List<String> list = usedGroupNames.get(groupParam.getIdlName().toLowerCase(Locale.ENGLISH));
            if (list != null && !list.isEmpty())
            {
              // The group name is kept only if exactly one created structure uses it and it
              // clashes with no structure or program name. Otherwise a parent-prefixed name is
              // forced. Example: group ADDR inside program CUST becomes CUSTADDR.
              if (!(list.size() == 1 && !usedNames.containsKey(groupParam.getIdlName().toLowerCase(Locale.ENGLISH)))) // Don't change name if only this structure uses this structure name
              {
                String nameFor = getNameFor(groupParam, true);
                rpcStructure.setIdlName(nameFor);
              }
              usedNames.put(rpcStructure.getIdlName().toLowerCase(Locale.ENGLISH), null); // Store replaced name
              // Removing the structure ensures that other groups sharing it do not rename it
              // again.
              createdStructures2Id.remove(rpcStructure); // No further action for this strucutre
            }
          }
        }
      }

      for (RPCParam groupParam: orderedGroups)
      {
        groupParam.updateStructureFlag();
      }
    }
    
    // 6) Add new structures to the library
    if (!newStructures.isEmpty())
    {
      isOptimized = true; // Structures created
      IDLNode firstProgram = idlLibrary.getFirstProgram();
      // Structures are inserted in group order, ahead of the first program, so that they are
      // defined before they are referenced. A shared structure is added only once, through the one
      // group that created it.
      for (RPCParam groupParam : orderedGroups)
      {
        RPCStructure structFromGroup = group2Structure.get(groupParam);
        if (structFromGroup != null && newStructures.contains(structFromGroup))
        {
          idlLibrary.addNode(structFromGroup, firstProgram);
        }
      }
    }

    reset();
  }


  /** Create identifier for structures. These identifiers are used to determine if
   *  if there is a new candidate structure. */
  private String createStructIdentifier(RPCStructure struct)
  {
    // A structure with no parameters gets a null id, and nothing is registered in knownStructures
    // for it.
    Vector<RPCParam> params = struct.getParams(); // Returns null if no params are present
    String id = null;
    if (params != null)
    {
      StringBuilder sb = new StringBuilder(30);
      for (RPCParam p : params)
      {
        sb = createParamIdentifier(p, sb);
      }
      id = sb.toString();
      // The first structure with a given shape wins. Later structures with identical fields do not
      // replace it.
      if (knownStructures.get(id) == null)
      {
        knownStructures.put(id, struct);
      }
    }
    return id;
  }


  /** Create identifier for groups. These identifiers are used to classify the different chunks
   *  of groups. Groups with the same identifier are the same and should only be generated once
   *  as structure. */
  private String createGroupIdentifier(RPCParam group)
  {
    // An identifier is the concatenation of each member's name, type and a trailing space.
    // Example: fields NAME A10 and AGE I4 give "NAMEA10 AGEI4 ". Groups with equal ids therefore
    // have identical member names and types.
    Vector<RPCParam> params = group.getParams();
    String id = null;
    StringBuilder sb = new StringBuilder(30);
    for (RPCParam par : params)
    {
      sb = createParamIdentifier(par, sb);
    }
    id = sb.toString();
    addGroupIdentifier(id, group);
    return id;
  }


  private StringBuilder createParamIdentifier(RPCParam p, StringBuilder sb)
  {
    String id;
    if (p.getType() == 'G')
    {
      if (!p.isStructure())
      {
        id = createGroupIdentifier(p);
      }
      else
      {
        String ref = p.getTypeName();
        // A structure reference contributes that structure's own identifier, so a group
        // referencing a structure can match one that embeds the same fields.
        id = usedNames.get(ref.toLowerCase(Locale.ENGLISH));
        if (id == null) // Create new identifier because structure exists at the library but not in used names
        {
          RPCStructure s = currentLib.getStructureByIdlName(ref);
          if (s != null)
          {
            id = createStructIdentifier(s);
            usedNames.put(s.getIdlName().toLowerCase(Locale.ENGLISH), id);
          }
        }
      }
    }
    else
    {
      id = p.getFB();
    }
    // If the referenced structure is not found, id is null and the text "null" is appended.
    sb.append(p.getIdlName()).append(id).append(" ");
    return sb;
  }


  private void addGroupIdentifier(String id, RPCParam group)
  {
    List<RPCParam> list = groups.get(id);
    if (list == null)
    {
      list = new ArrayList<RPCParam>();
      groups.put(id, list);
    }
    list.add(group);
    orderedGroups.add(group);
  }


  private RPCStructure moveGroupToStruct(RPCParam group, String id)
  {
    RPCStructure s = knownStructures.get(id);
    RPCStructure newStruct;
    if (s != null) // Structure with these fields already created
    {
      newStruct = s;
    }
    else
    {
      newStruct = createStructure(group.getIdlName(), group.fields);
      // Add structures and groups to local collections
      newStructures.add(newStruct);
      knownStructures.put(id, newStruct);
      createdStructures2Id.put(newStruct, id);
      group2Structure.put(group, newStruct);
    }

    // Move the children parameters to the new structure
    group.fields.clear(); // Don't add fields because the parents must be changed too

    return newStruct;
  }


  private RPCStructure createStructure(String sName, List<RPCParam> params)
  {
    RPCStructure newStruct = new RPCStructure(sName);
    if (params != null)
    {
      for (RPCParam p : params)
      {
        newStruct.addParameter(p);
        // Reset the flag for parent and children
        p.isMemberOfGroup(false);
        p.setRootNode(newStruct);
        p.isChildOfStructure(true);
      }
    }
    return newStruct;
  }


  private String getNameFor(IDLNode node)
  {
    return getNameFor(node, false);
  }


  /** Returns unique name for node. If name is already used, uses parent name as prefix. */
  private String getNameFor(IDLNode node, boolean forceNewName)
  {
    String name = node.getIdlName();
    int index = 0;
    // With forceNewName set, at least one prefix step is taken even if the name is free. Once the
    // root is reached, numbers are appended instead (for example X1, X12), because index is
    // appended to the already extended name.
    while (forceNewName || usedNames.containsKey(name.toLowerCase(Locale.ENGLISH)))
    {
      if (node != null)
      {
        node = node.getParent();
      }
      if (node != null)
      {
        name = node.getIdlName() + name;
      }
      else // Fallback if no parent node exists
      {
        name = name + ++index;
      }
      forceNewName = false;
    }
    return name;
  }


  private void reset()
  {
    currentLib = null;
    knownStructures.clear();
    newStructures.clear();
    groups.clear();
    orderedGroups.clear();
    group2Structure.clear();
    createdStructures2Id.clear();
  }

}
