package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides static methods for the manipulation of IDL trees and libraries,
 * as well as checking for errors in the mappings and IDL programs, respectively.
 *
 **/

public class IDL
{

   /**
    * Shared by every caller in the process; setLibraries replaces the whole Vector rather than
    * copying into it, so a reference from getLibraries goes stale after a reload.
    */
   static Vector vIDLLibraries = new Vector();

/**
 * Adds a parameter to a single parameter
 *
 * @param parent parameter to add the child parameter to.
 * @param child the child parameter.
 */ 

   static void addParameter(RPCParam parent, RPCParam child)
   {
      parent.fields.addElement(child);
   }

/**
 * Adds a parameter to a program
 *
 * @param program that the parameter should be added to. If the program uses elementary
 * parameters all parameters should be added here instead of adding parameters to 
 * the parameters (and building a parameter tree) 
 * @param param parameter to be added.
 */ 


   static void addParameter(RPCProgram program, RPCParam param)
   {
      program.getParams().addElement(param);
   }

/**
 * Adds a program to a library.
 *
 * @param library that the program should be added to
 * @param program that should be added to the library.
 */


   static void addProgram(IDLLibrary library, RPCProgram program) 
   {
      library.getProgs().add(program);
   }

/**
 * This private method is used to check all IDL parameters of a program against the
 * XML tree and TaminoMapping object.
 *
 * @param problems Object of the class Vector that contains all Problem-Detail to be reported
 * after the check is completed.
 * @param library library of the checked program, used for the problem report.
 * @param mapping object of the class TaminoMapping that should be checked.
 * @return true if IDL parameters of the program are consistent with the XML tree and the
 * TaminoMapping object, otherwise false
 */

   private static boolean allIDLMapped(Vector problems, XMLTreePart part, IDLLibrary library, RPCProgram program, 
                       Vector params, char direction, TaminoMapping tamino_mapping) {
      // The result of the recursive call below is ignored, so an unmapped child adds a problem
      // entry but does not turn this return value false; only top-level misses do.
      boolean check_ok = true;
      RPCParam param;                       // Stores the parameter checked
      if (params != null) {               // if there are parameters
         for (int i=0; i < params.size(); i++) {    // loop through parameters
            // Parameters with direction 'M' are checked for both directions; any other direction
            // is checked only when it equals the one requested.
            param = (RPCParam)(params.elementAt(i));
                                            // check if the Tree is mapped to this IDL parameter
                                            // for this direction. 
                                            // If not, check if XMLInsert is present and mapped
                                            // to this IDL parameter
            if (param.getDirection() == 'M' || param.getDirection() == direction) { 
               // A parameter counts as mapped if either the XML tree or, when one is given, the
               // Tamino mapping has a part for it in this direction; only when both lack one is a
               // warning added.
               if ((part.getPartWithIDLMapping(param) == null) && 
                   (tamino_mapping == null ||
                   (tamino_mapping.getPartWithIDLMapping(direction, param)) == null))  {
               // check_ok = false, but nevertheless check all parameters by 
               // not ending this method for instance by a return 'throw',...
                  check_ok = false;
                  // The last argument is passed as 0 for every unmapped parameter; the entry
                  // carries the library, program and parameter so the report can name where the
                  // gap is.
                  problems.addElement(new CheckValidityEntry("(W) IDL parameter not mapped to XML", library, program,  param, CheckValidityEntry.CVE_WARNING));
               } 
                                            // step deeper in parameterhierarchy
                                            // check if all subtrees might also be mapped correctly
               allIDLMapped(problems, part, library, program, param.fields, direction, tamino_mapping);
            }
         }
      }
      return check_ok;
   }

/**
 * This method verifies whether all IDL parameters of the tree have been mapped 
 * against the tree
 *
 * @param problems Object of the class Vector that contains all Problem-Detail to be reported
 * after the check is completed.
 * @param tamino_mapping object of the class TaminoMapping that shall be checked.
 * @param direction Verify this direction.
 * @return  true when matching between IDLtree and XMLTree/tamino_mapping has been
 * found, otherwise false.
 */

   public static boolean allIDLMappedForSubtree(Vector problems, XMLTreePart part, char direction, TaminoMapping
 tamino_mapping) {
      boolean check_ok = true;
      RPCProgram rpc_program;
      IDLLibrary library;

      // A part with no children is treated as valid without looking at its program, and so is a
      // part whose program is null.
      if (part.getParts().size() > 0) { 
         rpc_program = part.getIDLProgram();
         // The library is looked up before the null check; it may come back null and is then
         // passed on into the problem entries.
         library = getLibraryForProgram(rpc_program);
         if (rpc_program != null) {
                                               // check for all mappings whether parameter can
                                               // be found in the IDL tree
            check_ok = allIDLMapped(problems, part, library, rpc_program, 
                                     rpc_program.getParams(), direction, tamino_mapping);
         }
      }
      return check_ok;
   }

/**
 * This method verifies whether a IDL parameter contains a parameter with
 * the name defined by the argument.
 *
 * @param param parameter to be analysed.
 * @param name parameter name to look for.
 * @return true if parameter was found, otherwise false.
 */

   static boolean duplicateNameInThisParam(RPCParam param, String name) {
      boolean name_exists;

      // Checks this parameter first, then its whole subtree depth first; once a match is found the
      // remaining children are skipped.
      name_exists = param.getIdlName().equals(name);
      if (!name_exists && param.fields != null) {
         for (int i = 0; i < param.fields.size(); i++) {
            if (!name_exists) name_exists = duplicateNameInThisParam((RPCParam)param.fields.elementAt(i), name);
         }
      }
      return name_exists;
   }

/**
 * This method verifies whether a IDL parameter tree contains a parameter with
 * the name defined by the argument
 *
 * @param program program to be analyzed
 * @param name parameter name to look for.
 * @return true if parameter was found, otherwise false.
 **/

   static boolean duplicateNameInThisTree(RPCProgram program, String name) {
      boolean name_exists;

      // The program name itself counts as a clash, so a parameter may not reuse the program's
      // name.
      name_exists = program.getProgramName().equals(name);
      if (!name_exists && program.getParams() != null) {
         for (int i=0; i < program.getParams().size(); i++) {
            if (!name_exists) name_exists = duplicateNameInThisParam((RPCParam)program.getParams().elementAt(i), name);
         }
      }
      return name_exists;
   }

/**
 * This method returns the parameter addressed by a path in a Program.
 *
 * @param program originating program.
 * @param path path to filter the local parameter.
 * @return null when no parameter was found or parameter that matches the filter.
 */

   static RPCParam getFromFullPath(RPCProgram program, String path) {
      RPCParam param = null;
      Vector list_params;
      RPCParam temp = null;
                                         // Split path into tokens
      StringTokenizer st = new StringTokenizer(path, "/");
                                         // Get the program name (first parameter)
      String rpc = st.nextToken();
      if (program != null) {
         if (rpc.equals(program.getProgramName())) {    // Parametername should match with program name
                                            // Get parameters from program
            list_params = program.getParams();
            boolean more = true;
            while (more && list_params != null && st.hasMoreTokens()) {
               String strparameter = st.nextToken();
               temp = null;
                                      // Look through all parameters
               for (int i=0; i < list_params.size(); i++) {
                  // When several siblings share a name, the last one in the list wins.
                  RPCParam p = ((RPCParam)list_params.elementAt(i));
                                      // Check if parameter names match
                  if (p.getIdlName().equals(strparameter)) {
                                      // Set temporary parameter
                     temp = p;
                  }
               }
                                      // If none of the parameters matched, stop
                                      // the search
               if (temp == null) more = false;

               list_params = (temp != null ? temp.fields : null);
            }
                                         // If no more are available and the last parameter
                                         // was found, set it
            if (!st.hasMoreTokens() && temp != null) param = temp; 
         }
      }
      return param;
   }

/**
 * This method returns a parameter path within an IDL tree for a given
 * parameter.
 *
 * @param program originating program
 * @param param parameter on which to apply the filter
 * @param with_spaces spaces added to the path for a better readability
 * @return  the path, or "???" when neither program nor parameter is given
 */

   public static String getFullPath(RPCProgram program, RPCParam param, boolean with_spaces) {
      String path;
   
      if (program == null && param == null) {
         return "???";
      } else {
         if (param == null) {
            // When param is given, program must not be null, or getProgramName throws.
            return program.getProgramName();
         } else {
            // Walks up through RPCParam parents only; the first parent that is not an RPCParam
            // ends the walk at the program name.
            if (param.parent != null && param.parent instanceof RPCParam) {
               path = getFullPath(program, (RPCParam)param.parent, with_spaces);
            } else {
               path = program.getProgramName();
            }
            if (with_spaces) {
               return path + " / " + param.getIdlName();
            } else {
               return path + "/" + param.getIdlName();
            }
         }
      }
   }

/**
 * This method returns a parameter path within an IDL tree for a given
 * parameter.
 *
 * @param program originating program
 * @param param parameter on which to apply the filter
 * @return  the path with a /* for each dimension, or "???" when neither program
 * nor parameter is given
 */

   public static String getFullPathWithIterators(RPCProgram program, RPCParam param) {
      String path;
   
      if (program == null && param == null) {
         return "???";
      } else {
         if (param == null) {
            return program.getProgramName();
         } else {
            if (param.parent != null && param.parent instanceof RPCParam) {
               path = getFullPathWithIterators(program, (RPCParam)param.parent);
            } else {
               path = program.getProgramName();
            }
            String idlName = param.getIdlName();
            int dims = param.getNumberOfDimensions();
            for (int i = 0; i < dims; i++) idlName = idlName + "/*";
            return path + "/" + idlName;            
         }
      }
   }

/**
 * returns a reference to the Vector which contains the current IDL libraries
 *
 * @return the vector of IDL libraries
 */
   public static Vector getLibraries() {
      return vIDLLibraries;
   }

/**
 * This method returns the IDL library, located at a particular position
 * in the vector, which may contain more than one IDL library.
 *
 * @param pos position for the IDL library to get.
 * @return the IDLLibrary at the requested position.
 */

   public static IDLLibrary getLibrary(int pos) {
                                                // get library from position
      return (IDLLibrary)vIDLLibraries.elementAt(pos);
   }

/**
 * Gets the IDL library for a particular program  
 *
 * @param program RPC object of the class RPCProgram of which the IDL library shall
 * be determined.
 * @return library IDLLibrary object that is assigned to the program referenced 
 * by the parameter. 
 **/

   public static IDLLibrary getLibraryForProgram(RPCProgram program) {
      IDLLibrary library = null;
      int lib_index;

      lib_index = getLibraryIndexForProgram(program);
      if (lib_index >= 0) library = getLibrary(lib_index);
      return library;
   }

/**
 * Returns the index of the library that references the program passed to the
 * method.
 *
 * @param program program to check.
 * @return  the index of the library containing the program, or -1.
 */

   public static int getLibraryIndexForProgram(RPCProgram program) {
      int i;
   
      int  found = -1;
   
      for (i = 0; i < vIDLLibraries.size(); i++) {      // cycle through libraries
         // Does not stop at the first hit, so if several libraries hold the same program the last
         // index is returned.
         if (((IDLLibrary)vIDLLibraries.elementAt(i)).getProgs().contains(program)) found = i;
      }          
      return found;
   }

/**
 * Returns the number of libraries contained in this object.
 *
 * @return  the number of libraries>0 or 0.
 */

   public static int getNumberOfLibraries() {
      return vIDLLibraries.size();
   }

/**
 * This method returns the program object with the specified {library-,programname}
 * pair from the IDL tree.
 *
 * @param lib_name library name (as defined in IDL file)
 * @param prog_name name of the desired RPC program in the IDL library
 * @return program object, if found, otherwise null
 */

   static RPCProgram getProgram(String lib_name, String prog_name) {
      RPCProgram program = null;
      Vector library_list;
      IDLLibrary temp_lib;

      for (int i=0; i < vIDLLibraries.size(); i++) {
         temp_lib = (IDLLibrary)vIDLLibraries.elementAt(i);
         // Every library with a matching name is searched, and a later match overwrites an earlier
         // one.
         if (temp_lib.getLibName().equals(lib_name)) {
            library_list = temp_lib.getProgs();
            for (int j=0; j < library_list.size(); j++) {
               RPCProgram p = (RPCProgram)library_list.elementAt(j);
               if (p.getProgramName().equals(prog_name)) {   // check if program names belong together
                  program = p;
               }
            }
         }
      }
      return program;
   }

/**
 * This method returns the index where the transferred program is located
 * in the program list of the library at the transferred position.
 *
 * @param lib_index position of the library in the library list
 * @param program program to be checked
 * @return index of the program within the library, or -1
 */

   public static int getProgramIndexForLibraryIndex(int lib_index, RPCProgram program) {
      IDLLibrary library;
   
                                            // get library from position
      library = (IDLLibrary)vIDLLibraries.elementAt(lib_index);
                                            // return index of program
      return library.getProgs().indexOf(program);
   }

/**
 * This method verifies whether any libraries are loaded
 *
 * @return true if libraries are present otherwise false.
 */

   public static boolean hasLibrary() {
      // Guards against setLibraries having been passed null.
      if (vIDLLibraries == null) {
         return false;
      } else {
         return (vIDLLibraries.size() > 0);
      }
   }

   public static boolean isValid (int check_type, Vector problems, XMLTreePart part, char
 direction, TaminoMapping tamino_mapping) {
      boolean is_valid = true;

                                 // only the inbound direction of check types 0, 1 and 15 is checked
      if (direction == 'I') {
         // Check types 0, 1 and 15 run the same check; for any other check type or direction
         // the result is true with no problems added.
         if (check_type == CheckValidity.VC_ALL_CHECKS
             || check_type == CheckValidity.VC_ALL_CHECKS_ALL_PROGS) {
            is_valid = allIDLMappedForSubtree(problems, part, direction, tamino_mapping) && is_valid;
         } else {
            if (check_type == CheckValidity.VC_ALL_IDL_MAPPED_CHECK) {
               is_valid = allIDLMappedForSubtree(problems, part, direction, tamino_mapping) && is_valid;
            }
         }
      }
      return is_valid;
   }

/**
 * This method writes the passed libraries into the class variable for later use.
 *
 * @param libraries IDL libraries as an object of the class Vector that contains
 * n objects of the IDLLibrary class.
 */

   public static void setLibraries(Vector libraries) {
      vIDLLibraries = libraries;
   }
}
