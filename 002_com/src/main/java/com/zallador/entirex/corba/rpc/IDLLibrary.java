package com.zallador.entirex.corba.rpc;

import java.util.Enumeration;
import java.util.Vector;

/** <p>Data model of a Library entry in a CORBA repository</p>
*
*/
public class IDLLibrary {

  private   String    libName;
  private   String    aliasName;        /* component_01_*/
  private   Vector    progs;
  private   Vector    structs;
  private   int       numProgs;
  private   int       index;

  /**
   * A null alias is derived from the library name; numProgs is set here and p must not be null.
   */
  IDLLibrary (String name, String alias, Vector p, Vector s) {
    libName = name;
    if (alias == null) {
      aliasName = RPCParam.javaName(libName, true);
    } else {
      aliasName = alias;
    }
    progs = p;
    structs = s;
    numProgs = progs.size();
  }
  
  /**
   * Programs added after construction are counted in numProgs, so getFirst/getNext return them.
   */
  void addProgram (RPCProgram prg)
  {
    if (progs == null) {
      progs = new Vector();
    }

    progs.addElement(prg);
    numProgs = progs.size();
  }
  
  void addStructure(RPCStructure s)
  {
    if (structs == null) {
      structs = new Vector();
    }

    structs.addElement(s);
  }  
    

  /**
   * The clone shares the program and structure vectors with this library, so changes through one
   * are visible in the other.
   */
  public Object clone () {
    IDLLibrary idlLibrary = new IDLLibrary(libName, aliasName, progs, structs);
    idlLibrary.numProgs = numProgs;
    return idlLibrary;
  }

  public String getClassName () {
    return aliasName;
  }

  /**
   * Resets the cursor so the next getNext returns the second program.
   */
  public RPCProgram getFirst () {
    index = 1;
    if (numProgs < 1) {
      return null;
    }
    return (RPCProgram) progs.firstElement();
  }

  public String getLibName () {
    return libName;
  }

  /**
   * Walks only the first numProgs entries; with 3 programs, getNext returns elements 1 and 2, then
   * null.
   */
  public RPCProgram getNext () {
    if (index >= numProgs) {
      return null;
    }
    return (RPCProgram) progs.elementAt(index++);
  }

  public int getNumberOfProgs()
  {
    int li;

    li = 0;
    if (progs != null) {
      li = progs.size();
    }

    return li;
  }

  public int getNumberOfStructs()
  {
    int li;

    li = 0;
    if (structs != null) {
      li = structs.size();
    }

    return li;
  }

  /**
   * When several programs share a method name, the last match is returned; null if none matches.
   */
  RPCProgram getProgram (String progName) {
    RPCProgram    prg;
    RPCProgram    result = null;

    Enumeration e = progs.elements();
    while(e.hasMoreElements()) {
         prg = (RPCProgram) e.nextElement();
         if (prg.getMethodName().equals(progName)) {
            result = prg;
         }
    }
    return result;
  }

  public Vector getProgs()
  {
    return progs;
  }
  
  public Vector getStructs() {
    return structs;
  }

  /**
   * Returns the last structure whose IDL name matches; null if none does.
   */
  RPCStructure getStructure(String structName) {
    RPCStructure    s;
    RPCStructure    result = null;

    Enumeration e = structs.elements();
    while(e.hasMoreElements()) {
         s = (RPCStructure) e.nextElement();
         if (s.getIdlName().equals(structName)) {
            result = s;
         }
    }
    return result;
  }
  
  boolean isStructDefined(String structName) {
    RPCStructure    s;
    boolean         result = false;

    Enumeration e = structs.elements();
    while(e.hasMoreElements()) {
         s = (RPCStructure) e.nextElement();
         if (s.getIdlName().equals(structName)) {
            result = true;
         }
    }
    return result;
  }

  public void setClassName (String name)
  {
    aliasName = new String(name);
  }

  public void setLibName (String name) {
    libName = new String(name);
  }

  public void setProgs (Vector progIn) {
    // Keeps a shallow copy, so later changes to the caller's vector are not seen here.
    progs = (Vector) progIn.clone();
    numProgs = progs.size();
  }

  public void setStructs(Vector structIn)
  {
    // Keeps a shallow copy of the caller's vector.
    structs = (Vector)structIn.clone();
  }


  /** always reports the program definitions as valid
  */ 
  boolean validatePrograms() {
    return true;
  }
  
  /** always reports the structure definitions as valid
  */ 
  boolean validateStructures() {
    return true;
  }

}
