package com.zallador.entirex.wrapper;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>IDLLibrary</code> is responsible for storing the
 * definitions for each library being handled.  The definitions
 * are kept within a set of <code>RPCProgram</code> and a set of
 * <code>RPCStructure</code>.
 */
public class IDLLibrary
{
  private String libName;
  private String aliasName;
  private Vector progs;
  private Vector structs;
  private int index;
  private int numProgs;

  /**
   * Construct an IDL Library with the given attributes.
   * @param libname  The name of the library for which to construct a wrapper.
   * @param aliasname    The alias which is to be used as the Java package name.
   * @param p  The Vector containing each of the <code>RPCPrograms</code>
   *           to be wrapped within this library.
   * @param s  The Vector containing each of the <code>RPCStructures</code>
   *           to be wrapped within this library.
   */
  IDLLibrary(String libname, String aliasname, Vector p, Vector s)
  {
    libName = libname;
    if (aliasname == null)
      aliasName = RPCParam.javaName(libName, true);
    else
      aliasName = aliasname;
    progs = p;
    structs = s;
    // numProgs is set at construction and kept up to date by addProgram and setProgs.
    numProgs = progs.size();
  }

  /**
   * Add a program to a library definition.
   * @param p  The program to be added.
   */
  void addProgram(RPCProgram p)
  {
    // The vector is created lazily, so a library built with null vectors can still be filled.
    if (progs == null)
      progs = new Vector();
    progs.addElement(p);
    numProgs = progs.size();
  }

  /**
   * Add a structure to a library definition.
   * @param s  The structure to be added.
   */
  void addStructure(RPCStructure s)
  {
    if (structs == null)
      structs = new Vector();
    structs.addElement(s);
  }

  /**
   * Create a copy of this 'IDLLibrary' definition.
   * @return Object  A setup IDLLibrary
   */
  public Object clone()
  {
    // The copy shares the same program and structure vectors, so adding to one library changes the
    // other.
    Object lib = new IDLLibrary(libName, aliasName, progs, structs);
    ((IDLLibrary) lib).numProgs = numProgs;
    return(lib);
  }

  /**
   * Get the Java class name.  This is typically the same as the alias
   * name.
   * @return String  The classname.
   */
  public String getClassName() { return(aliasName); }
  
  /**
   * Get the first program within the library.
   * This program is the first within the assembled vector.
   * Note: this call resets the position used by getNext().
   * @return RPCProgram  The first program parsed.
   */
  public RPCProgram getFirst()
  {
    // getNext starts at index 1 because getFirst has already returned element 0.
    index = 1;
    // With no programs this returns null while still resetting the position, so a later getNext
    // also returns null.
    if (numProgs < 1)
      return null;
    return((RPCProgram) progs.firstElement());
  }

  /**
   * Get the name of the library being handled.
   * @return String  The name of the library.
   */
  public String getLibName() { return(libName); }

  /**
   * Get the next program within a libary wrapper.
   * This will always follow use of getFirst().
   * @return RPCProgram  The next program.
   */
  public RPCProgram getNext()
  {
    // Called without getFirst, index is 0 and the first program is returned.
    if (index >= numProgs)
      return null;
    return (RPCProgram) progs.elementAt(index++);
  }

  /**
   * Indicate the number of Programs associated
   * with a library to be wrapped.
   * @return int  The number of programs.
   */
  public int getNumberOfProgs()
  {
    int i = 0;
    if (progs != null)
      i = progs.size();
    return(i);
  }
  
  /**
   * Indicate the number of Structures associated
   * with a library to be wrapped.
   * @return int  The number of structures.
   */
  public int getNumberOfStructs()
  {
    int i = 0;
    if (structs != null)
      i = structs.size();
    return(i);
  }

  /**
   * Get the program corresponding to a method name.
   * @param name  The name of the program to be retrieved.
   * @return      RPCProgram  The requested program.
   */
  RPCProgram getProgram(String name)
  {
    // Every element is visited and a later match overwrites an earlier one, so with duplicate
    // names the last program wins; no match gives null.
    RPCProgram rp = null;
    for (Enumeration e = progs.elements(); e.hasMoreElements(); )
    {
      RPCProgram r = (RPCProgram) e.nextElement();
      if (r.getMethodName().equals(name))
        rp = r;
    }
    return(rp);
  }
  
  /**
   * Get a 'Vector' of RPCPrograms.
   * @return Vector  The set of programs.
   */
  public Vector getProgs() { return(progs); }

   /**
   * Get a 'Vector' of RPCStructures.
   * @return Vector  The set of structures.
   */
  public Vector getStructs() { return(structs); }
  
  /**
   * Get the Structure corresponding to the IDL name.
   * @param name  The name of the structure to be retrieved.
   * @return      RPCStructure  The requested structure.
   */
  RPCStructure getStructure(String name)
  {
    // As with programs, the last structure with a matching IDL name is returned, or null when none
    // matches.
    RPCStructure rs = null;
    for (Enumeration e = structs.elements(); e.hasMoreElements(); )
    {
      RPCStructure r = (RPCStructure) e.nextElement();
      if (r.getIdlName().equals(name))
        rs = r;
    }
    return(rs);
  }

  /**
   * Indicate whether or not a structure has already been defined for
   * an IDL.
   * @param name The structure name to be checked.
   * @return boolean Indicates if the structure was already defined.
   */
  boolean isStructDefined(String name)
  {
    boolean b = false;
    // The whole vector is scanned even after a match; a null structure vector fails here rather
    // than returning false.
    for (Enumeration e = structs.elements(); e.hasMoreElements(); )
    {
      RPCStructure r = (RPCStructure) e.nextElement();
      if (r.getIdlName().equals(name))
        b = true;
    }
    return(b);
  }

  /**
   * Set the required alias name.
   * @param name  The name representing the alias.
   */
  public void setClassName(String name) { aliasName = new String(name); }

  /**
   * Set the name of the library being processed.
   * @param name String  The name of the library.
   */
  public void setLibName(String name) { libName = new String(name); }

  /**
   * Set the program vector.
   * @param v  The vector to represent the programs.
   */
  public void setProgs(Vector v) {  progs = (Vector) v.clone(); numProgs = progs.size(); }

  /**
   * Set the structure vector.
   * @param v  The vector to represent the structures.
   */
  public void setStructs(Vector v) { structs = (Vector) v.clone(); }

  /**
   * Validate a collection of programs.
   * Currently no checks are performed.
   * @return boolean  true if the validation has succeeded.
   */
  boolean validatePrograms()
  {
    return true;
  }
  
  /**
   * Validate a collection of structures.
   * Currently no checks are performed.
   * @return boolean  true if the validation has succeeded.
   */
  boolean validateStructures()
  {
    return true;
  }
}
