package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.MessageWriter;
import com.zallador.entirex.wrapper.Parser;
import com.zallador.entirex.wrapper.Scanner;

import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JOptionPane;

 /**
 * This class has the task to load an IDL file.
 *
 * IDLLoader is the application part, that uses the class IDLScanner / Parser to load an
 * IDL file and install it into the application. Also any parser error is printed here.
 *
 **/

public class IDLLoader {

   private File fLoadIDL;
   /**
    * Static, so each new loader replaces the writer used by every instance, including those still
    * loading.
    */
   private static MessageWriter mwWriter=null;

   public IDLLoader(File fLoadIDL, MessageWriter writer) {
      this.fLoadIDL = fLoadIDL;

      if (writer != null)
         this.mwWriter = writer;
      else {
         // Without a caller-supplied writer, errors go to a dialog with no owner frame and
         // "Reading" progress lines are dropped.
         IDLParserMessageWriter error_writer = new IDLParserMessageWriter(null);
         error_writer.ignoreProgressMessages(true);
         this.mwWriter = error_writer;
      }
   }

 /**
  * This method tries to load an IDL file from the path passed as a method param.
  * If this is successful, then it installs the IDL file as the current IDL tree and returns
  * true.  If the method fails for some reason, it returns false.
  *
  * @param parent Main frame which is a superclass for all frames.
  * @param fpath IDL file to load as an object of the File class.
  * @param compatible_mapping true if IDL file to load shall be checked for compatibility
  * with first mapping within the file
  * @param mwWriter object of the class MessageWriter that receives the parser messages.
  * @return  active IDL file has be successfully replaced.
  */

   public static boolean loadAndInstallIDL(Frame parent, File fpath, boolean compatible_mapping,
                                            MessageWriter mwWriter) {
      boolean idl_file_read = false;
      
      // The current XML structure is cleared before parsing, so it is gone even if the load fails
      // and the old libraries stay installed.
      XMLStructure.removeAll();
      IDLLoader idl_loader = new IDLLoader(fpath, mwWriter);
      Vector v_libs;

      v_libs = idl_loader.loadIDL(compatible_mapping);
      if (v_libs != null)    {
         // A file that parses but holds no library is reported and not installed.
         if (v_libs.size() < 1) {
            JOptionPane.showMessageDialog(parent,
               "IDL file " + fpath.getName() + " did not contain an IDL library!",
               "IDL Parser error", JOptionPane.ERROR_MESSAGE);
         } else {
            idl_file_read = true;
            IDL.setLibraries(v_libs);
         }
      }
      return idl_file_read;
   }

/**
 * Loads an IDL file and returns a list with the libraries that were loaded through 
 * this file pathname.
 *
 * @return  the Vector with the read IDL libraries, or null on failure.
 */

   public Vector loadIDL(boolean compatible_mapping) {
      FileReader fileIDL;
      Parser parser;
      Scanner scanner;
      Vector libraries = null;
      
      try { 
         //Reading the IDL file
         fileIDL = new FileReader(fLoadIDL);
         scanner = new Scanner(fileIDL);
         parser = new Parser(scanner, mwWriter, compatible_mapping);
         libraries = parser.parse(); 
                                                    // Exception -> IDL File erroneous
      } catch (ParseException e){  
         // String.valueOf keeps a null message from throwing, printing "null" instead.
         mwWriter.println(String.valueOf(e.getMessage()));
                                                    // Exception -> Failed to load the IDL file
      }  catch (IOException e) {   
         mwWriter.println("IDL Parser Load Error: " + e.getMessage());
      }
      // Null on parse or I/O failure; the FileReader is never closed here.
      return libraries;
   }
}
