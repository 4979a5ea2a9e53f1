package com.zallador.entirex.wrapper;

import com.zallador.entirex.aci.EntireXVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class is responsible for generating the code of the client stub, 
* server skeleton, server stub and test program.
*/

class GenerateJava {

  protected FileWriter source;
  
  protected String inputfileName;
  protected Vector libs;
  private StringBuffer classDecls;
  private PropertyFile prop;
  private String className;
  private String outFileName;
  private String fileParent; 
  private String directory;
  private File inputfile;
  private boolean fieldsPublic = false;
  private String groupOuterClass = "";
  
  static final short CLIENT = 0;
  static final short SERVER_STUB = 1;
  static final short INTERFACE = 2;
  static final short SERVER = 3;
  static final short TESTER = 4;

  private MessageWriter out;

/**
* Constructor 
* @param inputfileName Name of the IDL file
* @param out Message dialog where the parser logs it output
* @throws FileNotFoundException If file does not exist
* @throws ParseException If IDL file cannot be compiled
*/

  public GenerateJava(String inputfileName, MessageWriter out) 
  throws FileNotFoundException, ParseException {

    this.inputfileName = inputfileName;
    this.libs = null;
    this.out = out;
    FileReader infile = null;

    out.println("\nProcessing IDL file "+inputfileName+" ...");
    inputfile = new File(inputfileName);
    directory = inputfile.getParent();
    // A bare file name has no parent; empty strings keep later path concatenation relative to the
    // working directory.
    if (directory == null) {
      directory = "";
      fileParent = "";
    } else
      fileParent = directory+File.separatorChar;
    infile = new FileReader(inputfile);    

    // The property file name is the IDL name without its extension; this throws if the name
    // contains no '.'.
    prop = new PropertyFile (inputfileName.substring(0, inputfileName.lastIndexOf('.')));
    // The old-style setting also decides whether generated fields are public or private.
    boolean oldStyle = PropertyFile.getOldStyle();
    fieldsPublic = oldStyle;

    Parser parser = new Parser(new Scanner(infile), out, oldStyle);
    libs = parser.parse();

    // A failure to close the reader is ignored; the parse result is already complete.
    try { 
      infile.close(); 
    } catch (IOException ex) { 
    }  

    out.println("\nProcessing terminated.");
  } 

/** 
* Generates the code that writes the fields of a structure. It is called recursively
* if the structure contains a group. It writes the fields to the source.
* @param vector Contains a list of the data fields
* @param testTool Source being generated
*/

  private void addData(Vector vector, short testTool)
  throws IOException {
    int i;
    int vectorSize;
    RPCParam p;
    String l1, l2;
    String decode = new String("");
    
    vectorSize = vector.size();
    for (i=0; i<vectorSize; i++) {
      p = (RPCParam) vector.elementAt(i);
      if (p.getType() == 'G') {
        // recurse into the group fields
        addData (p.fields, testTool);
      } else {   
        String functionCast = "", functionEnd = "";
        l2 = Integer.toString(p.elen);
        l1 = p.defaultValue(true);
        switch (p.getType()) {
          case 'A':
          case 'K':
            if (p.isVariableSize()) {
              // A variable-size field with no maximum length passes no length argument at all,
              // since an empty l2 is skipped below.
              if (p.len1==0)
                l2 = "";
              else
                l2 = Integer.toString(p.len1);
              decode = "AV";
            } else
              decode = "A";
            break;
          case 'B':
            if (p.isVariableSize()) {
              if (p.len1==0)
                l2 = "";
              else
                l2 = Integer.toString(p.len1);
              decode = "BV";
            } else {
              // Fixed binary fields use the declared length, not the edit length.
              l2 = Integer.toString(p.len1);
              decode = "B";
            }
            break;
          case 'F':
            decode = "F";
            functionEnd = ")";
            functionCast = ((p.len1 == 4) ? "Float" : "Double")+".toString("; 
            // Float fields are written with the edit length minus 7 as the second argument, e.g.
            // elen 15 gives 8.
            l2 = Integer.toString(p.elen-7);
            break;
          case 'I':
            if (p.isUnsigned()) {
              decode = "IU";
            } else {
              decode = "I";
            }
            functionEnd = ")";
            if (p.len1 == 1)
              functionCast = "Byte.toString("; 
            else if (p.len1 == 2)
              functionCast = "Short.toString("; 
            else 
              functionCast = "Integer.toString("; 
            break;
          case 'N':
          case 'P':
            if (p.isUnsigned()) {
              decode = "NU";
            } else 
              decode = "N";
            l2 = new String(p.len1 + ", "+ p.len2);
            break;
          case 'D':
          case 'T':
            decode = "D";
            break;
          case 'L':
            decode = "A";
            // The generated expression becomes cond?"X":" ", sending a logical value as a
            // one-character string.
            functionEnd = "?\"X\":\" \"";
            break;
        }
        source.write(9);     // tab 
        // In the tester, input fields are already consumed, so only a skip is emitted to keep the
        // field index aligned.
        if ((testTool == TESTER) && (p.getDirection() == 'I')) {
          // the tester does not write back input fields
          source.write("skipData();\n");
        } else {                              
          // Nested loops use the fixed index names i0, i1, i2, which the callers declare via
          // getCountOfMaxDimension.
          if (p.dim1all > 0) {
            if (testTool == TESTER)
              source.write ("startAddArray();\n\t"); 
            source.write ("for (i0=0; i0<");
            writeInt(p.dim1all);
            source.write("; i0++) ");
          }
          if (p.dim2all > 0) {
            source.write ("for (i1=0; i1<");
            writeInt(p.dim2all);
            source.write("; i1++) ");
          }
          if (p.dim3all > 0) {
            source.write ("for (i2=0; i2<");
            writeInt(p.dim3all);
            source.write("; i2++) ");
          }
          String access = l1;
          // Which side supplies the real value depends on direction: the client sends inputs and
          // modify fields, the server side sends outputs and modify fields; the other side sends
          // the default value l1.
          switch (p.getDirection()) {
            case 'I': 
              if (testTool == CLIENT) {
                access = functionCast+p.accessName+functionEnd;
              } else {
                // On the server side the input placeholder is written only when compression is
                // off; the same holds for outputs on the client.
                if (testTool != TESTER) 
                  source.write("if (!compression) "); 
              }
              break;
            case 'M': 
             access = functionCast+p.accessName+functionEnd;
             break;
            case 'O': 
              if (testTool == CLIENT) {
                source.write("if (!compression) "); 
              } else {
                access = functionCast+p.accessName+functionEnd; 
              }
              break;
          }
          if (testTool != TESTER)
            source.write("marshal.");
          source.write("addData");
          source.write(decode);
          source.write('(');
          source.write(access);
          // The tester's addData calls take no length; only marshalling calls do.
          if (testTool != TESTER && !l2.equals(""))
            source.write(", "+l2);
          source.write(");\n");
          if ((p.dim1all > 0) && (testTool == TESTER)) {
            source.write("\tstopAddArray();\n");
          }
        }
      }  // if type == group 
    } // for (i...
  } // method

/**
* Closes the file
* @param fileSpec Description of the written file
*/
  private void closeSource(String fileSpec) 
  throws IOException {
    source.close(); 
    source = null;
    out.println(fileSpec + " " + outFileName + " written.");
  }

/**
* Class is compiled
* @param fileName Name of java file
*/
 private void compile(String fileName) {
   RunCommand.compile(fileName, prop, directory, out);
 }

/**
* Generates source from IDL file
* @param out Message window to display error or statistics
* @param testTool Source to be generated: CLIENT, SERVER_STUB, INTERFACE, SERVER, TESTER
*/

  public void generate(MessageWriter out, short testTool) {
    Enumeration enumeration; 
    RPCProgram entry; 
    IDLLibrary lib;
    String plainLibName, libEntryName;
    this.out = out;
    File sourceFile;
    long tsFile, tsIDLFile;  
    
    // The newer of the property file's timestamp and the IDL file's own modification time; a
    // target is regenerated when this is at least the target's time, so a missing target (time 0)
    // is always written.
    tsIDLFile =  Math.max(prop.getTS(), inputfile.lastModified());

    try {
      enumeration = libs.elements();
      while(enumeration.hasMoreElements()) { 
        lib = (IDLLibrary) enumeration.nextElement();
        plainLibName = lib.getLibName();
        className = lib.getClassName();
        // Group subclass declarations are collected per library before any file is opened, so both
        // the client stub and the server skeleton can append the same text at their end.
        classDecls = new StringBuffer();
        for (entry=lib.getFirst(); entry!=null; entry=lib.getNext()) {
          generateSubClasses(entry.params);
        }
        if (testTool == CLIENT) {
          // Client stub: 
          sourceFile = new File(fileParent+className+".java");
          tsFile = sourceFile.lastModified();
          if (tsIDLFile >= tsFile) {   
            newSource(fileParent+className+"Helper"); 
            writeHeader(plainLibName, INTERFACE, lib, inputfileName);
            for (entry=lib.getFirst(); entry!=null; entry=lib.getNext()) {
              writeInterface(entry);
            } 
            source.write("}\n");
            closeSource("Interface ");
            newSource(fileParent+className); 
            writeHeader(plainLibName, CLIENT, lib, inputfileName);
            for (entry=lib.getFirst(); entry!=null; entry=lib.getNext()) {
              writeClientStub(entry);
            }
            source.write(classDecls.toString());         
            source.write("}\n");
            closeSource("Client stub");
            compile(outFileName);
          } else
            out.println("Client is up to date");
        }      
        if (testTool == TESTER) {
          // Test program
          for (entry=lib.getFirst(); entry!=null; entry=lib.getNext()) {
            libEntryName = className+"T"+entry.methodName;            
            sourceFile = new File(fileParent+libEntryName+".java");
            tsFile = sourceFile.lastModified();
            if (tsIDLFile >= tsFile) {   
              newSource(fileParent+libEntryName); 
              writeHeader(plainLibName, TESTER, lib, libEntryName);
              writeClientTester(entry, libEntryName, className, lib);
              closeSource("Client test class");
              compile(outFileName);
            } else
              out.println("Test program for "+entry.methodName+" is up to date");
          }
        }
        if (testTool == SERVER) {
          sourceFile = new File(fileParent+RPCParam.javaName(lib.getLibName(), true)+"Stub.java");
          tsFile = sourceFile.lastModified();
          // The server skeleton and stub are regenerated together, driven only by the stub's
          // timestamp.
          if (tsIDLFile >= tsFile) {      
            sourceFile = new File(fileParent+className+"Server.java");
            // The skeleton counts as user-edited when it exists and its time differs from the one
            // recorded after the last generation; an edited skeleton is never overwritten.
            boolean skeletonModified = sourceFile.exists() && prop.getTesterTS() != sourceFile.lastModified();
            if (skeletonModified) {
              // keep the modified skeleton and write the new one beside it
              newSource(fileParent+className+"ServerX");
            } else
              newSource(fileParent+className+"Server");            
            writeHeader(plainLibName, SERVER, lib, inputfileName); 
            for (entry=lib.getFirst(); entry!=null; entry=lib.getNext()) {
              writeServerSkeleton(entry);
            }
            source.write(classDecls.toString());         
            source.write("}\n");
            closeSource("Server skeleton");
  
            // Only a freshly written Server.java has its timestamp recorded; recording the ServerX
            // time would make a later run treat the edited skeleton as unmodified and overwrite
            // it.
            if (!skeletonModified) {
              sourceFile = new File(fileParent+className+"Server.java");
              prop.setTesterTS(sourceFile.lastModified());
              prop.write();
            }
  
            newSource(fileParent+RPCParam.javaName(lib.getLibName(), true)+"Stub"); 
            writeHeader(plainLibName, SERVER_STUB, lib, inputfileName);
            for (entry=lib.getFirst(); entry!=null; entry=lib.getNext()) {
              writeServerStub(entry);
            }
            source.write("}\n");
            closeSource("Server stub");
            compile(outFileName);
          } else
            out.println("Server is up to date");
        }
      } // while enumeration
        
    } catch (IOException ioe) { 
      // An IO error stops generation for all remaining libraries; the finally block still closes
      // any open file.
      out.println("IO Exception on file "+ outFileName+ ": "+ioe);
    }
    finally {
      out.println("Generation completed.");
      out.flush();
      try  {
        if (source != null)
          source.close();
      } catch (IOException ioe) { 
      }  
    }
    
  }

/**
* Generates source from IDL file into the given directory
* @param out Message window to display error or statistics
* @param testTool Source to be generated
* @param javaDir Target directory
*/
  public void generate(MessageWriter out, short testTool, String javaDir) {
    this.directory = javaDir;
    // Overrides the directory taken from the IDL path; this stays in effect for later calls on the
    // same object.
    this.fileParent = javaDir+File.separator;
    generate(out, testTool);
  }

/**
* This method generates the fields of the non-input parameters and defines them
* to be public or private. For output fields it generates a get method and for
* modify fields it generates a set and a get method. It writes the fields 
* to the source.
* @param vector Contains a list of the data fields
*/
  private void generateDecls(Vector vector)
  throws IOException {
    String field;
    RPCParam entry;
    int i;
    int vectorSize;

    vectorSize = vector.size();  
    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
      field = entry.javaType;
      if ((entry.getDirection() != 'I') && !entry.result) {
          if (fieldsPublic)
	      source.write("   public ");
	  else
	      source.write("   private ");
          source.write(field);
	  source.write(entry.fieldName);
	  source.write (";\n\n");
      }
      if (entry.getDirection() == 'M') {
          source.write("   public void set");
          source.write(entry.setgetName);
          source.write ('(');
          source.write(field);
          source.write(" p) {\n\t");
          source.write(entry.fieldName);
          source.write(" = p;\n   }\n\n");
          source.write("   public ");
          source.write(field);
          source.write("get");
          source.write(entry.setgetName);
          source.write("() {\n\treturn ");
          source.write(entry.fieldName);
          source.write(";\n   }\n\n");
      } else if ((entry.getDirection() == 'O') && !entry.result) {
          source.write("   public ");
          source.write(field);
          source.write("get");
          source.write(entry.setgetName);
          source.write("() {\n\treturn ");
          source.write(entry.fieldName);
          source.write(";\n   }\n\n");
      }
    }

  }

/**
* This method generates the interface methods of the modify and output fields. 
* It generates a get method for output fields and a get and set method for modify fields.
* The result field is not generated.
* @param vector Contains a list of the data fields
*/
  private void generateInterfaceDecls(Vector vector)
    throws IOException {
    String field;
    RPCParam entry;
    int i;
    int vectorSize;

    vectorSize = vector.size();  
    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
      field = typeName(entry.getType(), entry.javaType);
      if (entry.getDirection() == 'M') {
          source.write("   public void set");
          source.write(entry.setgetName);
          source.write ('(');
          source.write(field);
          source.write(" p);\n\n");
          source.write("   public ");
          source.write(field);
          source.write("get");
          source.write(entry.setgetName);
          source.write("();\n\n");
      } else if ((entry.getDirection() == 'O') && !entry.result) {
          source.write("   public ");
          source.write(field);
          source.write("get");
          source.write(entry.setgetName);
          source.write("();\n\n");
      }
    }
  }
/**
* A group type is named through its outer class (groupOuterClass).
*/
  private String typeName(char type, String javaType) {
    return (type == 'G' ? groupOuterClass : "") + javaType;
  }

/**
* This method generates a list of the parameters of a method call.
* It omits all parameters with modify and output direction.
* @param vector Contains a list of the data fields
*/
  private void generateMethodParams(Vector vector)
  throws IOException {
    String delimiter = "";
    RPCParam entry;
    int i;
    int vectorSize;
    vectorSize = vector.size();  
    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
      if (entry.getDirection() == 'I') {
        source.write(delimiter);
        delimiter = ", ";
        source.write(typeName(entry.getType(), entry.javaType));
        source.write(entry.fieldName);
      }
    }
  }  

/**
* This method generates the server call. Modify fields are sent to the server,
* the server method is called with the input fields, and the result, output and
* modify fields are read back from the server. It writes the code to the source.
* @param vector Contains a list of the fields
* @param serverMethod Name of the server method
*/
  private void generateServerCall(Vector vector, String serverMethod)
  throws IOException {
    boolean first = true;
    RPCParam entry;
    int i;
    int vectorSize;
    vectorSize = vector.size();  
    
    source.write('\n');       
      // transfers structures to server
    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
	      
      // Modify fields must be set on the server before the call, and all non-input fields read
      // back after it.
      if (entry.getDirection() == 'M') {
        source.write("\tserver.set");
	source.write(entry.setgetName);
        source.write ('(');
        source.write(entry.fieldName);
        source.write(");\n");
      }
    }
    source.write('\t');
    // The result, if any, is taken to be the last parameter; an empty vector throws here.
    RPCParam result = (RPCParam) vector.elementAt(vectorSize-1);
    if (result.result) {
      source.write(result.fieldName);
      source.write(" = ");
    }
    source.write("server.");
    source.write(serverMethod);
    source.write('(');
    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
      if (entry.getDirection() == 'I') {
        if (first)
          first = false;
        else  
          source.write(',');
        source.write(entry.fieldName);
      }
    }
    
    source.write(");\n");
      // transfers structures from server
    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
      if ((entry.getDirection() != 'I') && !entry.result) {
        source.write("\t");
        source.write(entry.fieldName);
        source.write(" = server.get");
        source.write(entry.setgetName);
        source.write("();\n");
      }
    }        

    source.write('\n');
  }
/**
* This method generates the sub class definition for each group.
* @param vector Contains a list of the data fields
*/
  private void generateSubClasses (Vector vector) 
  throws IOException {
    RPCParam entry;
    int i,j;
    int vectorSize;

    vectorSize = vector.size();  

    for (i=0; i<vectorSize; i++) {
      entry = (RPCParam) vector.elementAt(i);
      if (entry.getType() == 'G')  {
        classDecls.append("\npublic class ");
        classDecls.append(entry.subClassName);
        classDecls.append(" {\n");
        Vector fields = entry.fields;
        int fieldsSize = fields.size();
        for (j=0; j<fieldsSize; j++) {
          RPCParam ep = (RPCParam) fields.elementAt(j);
          classDecls.append("\tpublic ");
          classDecls.append(ep.javaType);
          classDecls.append(ep.fieldName);
          classDecls.append(";\n");
        }   
        classDecls.append("}\n\n");
        generateSubClasses(fields);  // subclass can be a group again 
      }        
    } 
  } 

/** 
* Generates the code that reads the fields of a structure. It is called recursively
* if the structure contains a group. It writes the code to the source.
* @param vector Contains a list of the data fields
* @param level Value to return unless a group is skipped
* @param testTool Source being generated
* @return The given level, or 0 if a group was skipped
*/

  private int getData(Vector vector, int level, short testTool)
  throws IOException {
    int i;
    int vectorSize;
    RPCParam p=null;
    String l1;
    String decode;

    vectorSize = vector.size();

    for (i=0; i<vectorSize; i++) {
      p = (RPCParam) vector.elementAt(i);
      // declare level 01 fields, or the client's array or group result
      if ((testTool != CLIENT) && (p.level == 1) || 
          ((testTool == CLIENT) && p.result && (p.dim1 > 0 || p.getType() == 'G'))) {
            source.write(9);
            if (testTool == SERVER_STUB && p.getType() == 'G')
              source.write(groupOuterClass);
            source.write(p.javaType);
            source.write(p.fieldName);
            source.write(";\n");
      }
      if (p.getType() == 'G') 
      {
        // A group object is created on the side that receives its data: the client for outputs,
        // the server stub and tester for inputs and modify fields.
        if ((testTool == CLIENT && p.getDirection() == 'O') || 
            ((testTool == SERVER_STUB || testTool == TESTER) && p.getDirection() != 'O'))
          writeNew(p, testTool); 
        // A group the side does not receive is skipped as a whole by its skip length, and its
        // fields are not visited; level is then returned as 0.
        if (((testTool == CLIENT) && (p.getDirection() == 'I')) || 
            ((testTool == SERVER_STUB) && (p.getDirection() == 'O')) ) {
          source.write("\tif (!compression) marshal.skipData(");
          writeInt(p.skipLen);
          source.write(");\n");
          level = 0;
        } else 
          getData(p.fields, level, testTool);
      } else {
        l1 = "";
        decode = null;
        switch (p.getType()) {
          case 'A':
          case 'K': 
            if (p.isVariableSize())  
              decode = "AV";
            else {
              l1 = Integer.toString(p.len1);
              decode = "A";
            }   
            break;
          case 'L': 
            decode = "L";
            break;
          case 'B':
            if (p.isVariableSize())  
              decode = "BV";
            else {
              l1 = Integer.toString(p.len1);
              decode = "B";
            }
            break;
          case 'F':
            decode = "F"+p.len1; 
            break;
          case 'I':
            if (p.isUnsigned()) {
              decode = "IU"+p.len1; 
            } else 
              decode = "I"+p.len1; 
            break;
          case 'N':
          case 'P':
            if (p.isUnsigned())
              decode = "NU"; 
            else
              decode = "N"; 
            l1 = new String(p.len1 + ", "+p.len2);
            break;
          case 'T':
            // Timestamps are read with length 15 and dates with length 8, both through the same
            // date decoder.
            l1 = "15"; 
            decode = "D"; 
            break;
          case 'D':
            l1 = "8"; 
            decode = "D"; 
            break;
        }
        
        if ((testTool == CLIENT) && (p.getDirection() == 'I') || 
            (testTool == SERVER_STUB) && (p.getDirection() == 'O'))  
        {
            // Only level-1 fields carry a skip; nested fields are covered by their enclosing
            // group's skip.
            if (p.skipLen > 0 && p.level==1)  {
              source.write("\tif (!compression) marshal.skipData(");
              writeInt(p.skipLen);
                source.write(");\n");
            }
        } else {
          if ((testTool == TESTER) && (p.getDirection() == 'O')) { 
            // the tester does not read output fields
              source.write("\tskipData();\n");
          } else {                              
            if (p.dim1 > 0 && (((testTool == CLIENT) && (p.getDirection() == 'O')) || 
                                ((testTool == SERVER_STUB || testTool == TESTER) && (p.getDirection() != 'O')))) 
            {
              writeNew(p, testTool);
            }
            source.write('\t');
            if (p.dim1all > 0) {
              if (testTool == TESTER)
                source.write ("startGetArray();\n\t"); 
              source.write ("for (i0=0; i0<");
              writeInt(p.dim1all);
              source.write("; i0++) ");
            }
            if (p.dim2all > 0) {
              source.write ("for (i1=0; i1<");
              writeInt(p.dim2all);
              source.write("; i1++) ");
            }
            if (p.dim3all > 0) {
              source.write ("for (i2=0; i2<");
              writeInt(p.dim3all);
              source.write("; i2++) ");
            } 
              
            // A scalar client result is returned straight from the getData call; an array or group
            // result is first assigned and then returned after the loop.
            if ((testTool == CLIENT) && p.result && (p.dim1 == 0))  {// return 
              source.write("return "); 
            } else {
              source.write(p.accessName);
              source.write(" = ");
            } 
            if (testTool != TESTER) { 
              source.write("marshal.");
            }
            source.write("getData");
            source.write(decode);
            source.write('(');
            if (testTool != TESTER) {
              source.write(l1);
            }
            source.write(");\n");
            if ((p.dim1all > 0) && (testTool == TESTER)) {
              source.write("\tstopGetArray();\n");
            }
          }
        }
      }    
    } 

    // p is the last parameter here, taken to be the result; an empty vector leaves p null and this
    // line throws.
    if ((testTool == CLIENT) && p.result && (p.dim1 > 0 || p.getType() == 'G'))  {// return
      source.write("\treturn ");
      source.write(p.fieldName);
      source.write(";\n");
    }   

    return(level);
  }
  
/**
* Gets library object from IDL file
* @return Vector containing RPC libraries
*/

  public Vector getLibraries() {
    return libs;
  }

/**
* Defines the java file to be generated.
* @param str Directory and name of java file
*/

  private void newSource(String str)
  throws IOException {
    // str contains complete path and filename without extension
    File classfile = new File (str+".class");
    classfile.delete();
    outFileName = str+".java";
    File file = new File (outFileName);
    file.delete();
    source = null;
    source = new FileWriter(file);  
  }

/** 
* Writes the RPC call for the RPC program
* @param program RPC program
* @param isClient True, if client stub is written
*/

  private void writeBuildHeader(RPCProgram program, boolean isClient)
  throws IOException {

    source.write("\tbuildHeader (");
    source.write(program.getMethodName().toUpperCase());
    source.write("_FORMAT, \"");
    writeInt(program.getNumberOfParameters());
    source.write("\", ");
    writeInt(program.getInOutParameterLength());
    source.write(", ");
    writeInt(program.getOutParameterLength());
    source.write(", ");
    source.write("\"");
    source.write(program.getProgramName().toUpperCase());
    source.write("\", ");
    source.write(isClient? "true":"false");
    source.write(", ");
    source.write(Integer.toString(program.getRequiredProtocol()));
    source.write(", ");
    source.write(program.hasGroup());
    source.write(", ");
    source.write(program.hasVariableOutParameter()? "true":"false");
    source.write(");\n\n");
  }

/**
* Writes the client 
* @param program The RPC program
* @throws IOException If some writing errors occur
*/
  private void writeClientStub(RPCProgram program)
    throws IOException {
    int count;
    
    count = program.getCountOfMaxDimension();
    Vector all = program.getParams();
    
    generateDecls(all);
    writeFormatHeader(program);

    source.write("   public ");
    source.write(program.getResultJavaType());
    source.write(' ');
    source.write(program.getMethodName());
    source.write(" (");
    generateMethodParams(all);
    source.write(")\n\tthrows BrokerException {\n\n");

    // Declares the loop indices i0..iN-1 used by the generated array loops.
    if (count >0) {
        int i;
        source.write("\tint ");
        for (i=0; i<count; i++) {
        if (i > 0)
	    source.write(", ");
	source.write("i"+Integer.toString(i));
      }
      source.write(";\n");
    }
    
    if (program.hasKanjiFlag()) {
        source.write("\tsetCompression2();\n");
    }

    writeBuildHeader(program, true);
    addData(all, CLIENT);
    source.write("\n\tcallServer ();\n\n");
    getData(all, 0, CLIENT);
    source.write("   }\n\n");
  }

/**
* Writes the client test tool
* @param p An RPC program
* @param testerClassName Name of the test class
* @param serverClassName Name of the server class
* @param lib IDL library
* @throws IOException If some writing errors occur
*/
  private void writeClientTester(RPCProgram p, String testerClassName, String serverClassName, IDLLibrary lib)
    throws IOException {
    source.write("\npublic class ");
    source.write(testerClassName);
    source.write(" extends com.zallador.entirex.aci.Tester2 {\n\n");
    source.write("protected void setFields() {\n");
    writeTesterFields(p.getParams(), null);
    source.write("}\n\n");
    source.write("public static void main(String[] args) {\n\tnew ");
    source.write(testerClassName);
    source.write("().test(args, ");
    source.write(serverClassName);
    source.write(".class, \"");
    source.write(p.getMethodName());
    source.write("\");\n}\n}");
  }

/**
* Writes the format header. This header is required in the client stub and in the server stub 
* to build the RPC call. 
* @param program RPC program
*/

  private void writeFormatHeader(RPCProgram program)
    throws IOException {
    source.write("   private final static byte[] ");
    source.write (program.getMethodName().toUpperCase());
    // The format string is terminated with a '.' before being converted to bytes.
    source.write ("_FORMAT =\"");
    source.write(program.getFormatString());
    source.write(".\".getBytes();\n\n");
  }

/**
* Writes the header of the modules. This header normally contains the package name,  
* the import statement, comments and the class or interface definition.
* @param plainLibName Name of the RPC library
* @param testTool Source being generated
* @param lib IDL library
* @param inputfileName Name shown as origin of the generated file
*/

  private void writeHeader(String plainLibName, short testTool, IDLLibrary lib, String inputfileName)
    throws IOException {
    String basePackageName;
    boolean isPublic;
    boolean hasCompression;
    String server;
    String brokerID;
    String classNameWithSuffix = className + "Server";
    
    basePackageName = prop.getPackageName();   
    isPublic = prop.getPublic();   
    hasCompression = prop.getCompression(); 
    server = prop.getServer();
    brokerID = prop.getBroker();

    source.write ("/*\n");
    source.write (" *  Copyright (c) 1999 Example Corp, All Rights Reserved.\n");
    source.write (" */\n\n");
    source.write ("/**\n");
    if (testTool != SERVER)
        source.write (" ** Please don't modify this file.\n");
    source.write (" ** This file was generated by the EntireX ");
    source.write ("Java Wrapper\n");
    source.write (" ** from the IDL file ");
    source.write (inputfileName);
    source.write (".\n");
    source.write (" **\n");
    source.write (" ** @author    Example Corp\n");
    source.write (" ** @version   ");
    source.write (EntireXVersion.getVersion());
    source.write (", $Revision: 19 $\n");
    source.write (" **/\n\n");
    
    // Server skeleton and stub are written without a package statement.
    if ( basePackageName.length() > 0 && testTool != SERVER && testTool != SERVER_STUB ) {
      source.write("package ");
      source.write(basePackageName);
      source.write(";\n\n");
    }
    
    source.write("import java.util.Date;\nimport java.math.BigDecimal;\n");
    source.write("import com.zallador.entirex.aci.*;\n\n");
    
    // The group classes are nested in the client class and in the Server class, which may stand in
    // the default package: they are named through their outer class, not imported.
    groupOuterClass = (testTool == SERVER_STUB || testTool == SERVER) ? classNameWithSuffix + '.' : className + '.';

    // The tester writes its own class declaration, so the header stops after the imports.
    if (testTool == TESTER) {
        return;
    }
    
    if (isPublic || (testTool == SERVER) || (testTool == SERVER_STUB))
        source.write("public ");
    if (testTool == INTERFACE)
        source.write("interface ");
    else 
        source.write("class ");
    // This permanently replaces className for the rest of this library; the server stub is written
    // last, so earlier outputs keep the original name.
    if (testTool == SERVER_STUB) 
        className = RPCParam.javaName(lib.getLibName(), true);
    source.write(className);
    if (testTool == SERVER) {
        source.write ("Server {\n\n");
        source.write ("   public ");
        source.write (className);
        source.write ("Server () {\n\n\t// insert your initialization code here\n\n\t}\n\n");
        return;
    } 
    if (testTool == SERVER_STUB) {                 
        source.write ("Stub extends RPCService {\n\n");
        source.write ("   public ");
        source.write (className);
        source.write ("Stub (Broker broker, String server) {\n\tsuper(broker, server, \"");
        source.write(plainLibName);
        source.write("\");\n   }\n\n");
        source.write (  "   private "+classNameWithSuffix+" server = new "+classNameWithSuffix+"();\n\n");
        return;
    } 
    if (testTool == INTERFACE) {
        source.write ("Helper {\n\n");
        return;
    } 
    source.write (" extends RPCService {\n\n");
    source.write("   public static final String DEFAULT_BROKERID = \"");
    source.write(brokerID);
    source.write("\";\n");
    source.write("   public static final String DEFAULT_SERVER = \"");
    source.write(server);
    source.write("\";\n\n");

    source.write ("   public ");
    source.write (className);
    source.write (" () {\n\tthis(null);\n   }\n\n");
    source.write ("   public ");
    source.write (className);
    source.write (" (Broker broker) {\n\tthis(broker, \"");
    source.write(server);
    source.write("\"");
    source.write(");\n   }\n\n");
    source.write ("   public ");
    source.write (className);
    source.write (" (Broker broker, String serverAddr) {\n\tsuper(broker, serverAddr, \"");
    source.write(plainLibName);
    source.write("\", ");
    source.write(hasCompression? "true":"false");
    source.write(");\n   }\n\n");
  }

/**
* Writes an integer value
* @param val An integer value
* @throws IOException If some writing errors occur
*/

  private void writeInt(int val)
  throws IOException {
    source.write(Integer.toString(val));
  }

/**
* Writes an interface definition
* @param entry An RPC program
* @throws IOException If some writing errors occur
*/
  private void writeInterface(RPCProgram entry)
    throws IOException {
    Vector all = entry.getParams();
    
    generateInterfaceDecls(all);
    
    source.write("   public ");
    source.write(typeName(entry.getResultExxType(), entry.getResultJavaType()));
    source.write(' ');
    source.write(entry.getMethodName());
    source.write(" (");
    generateMethodParams(all);
    source.write(") throws BrokerException;\n\n"); 
  }

/**
* Writes the create statement for a structure or array, using the declared
* dimensions. Additionally a for loop is written if an array is detected in
* a parent structure, and the elements of a group array are created.
* @param p Parameter of a RPC program
* @param testTool Source being generated
*/

  private void writeNew(RPCParam p, short testTool)
    throws IOException {
        
    source.write(9);
    // A non-group element inside an array parent is created per parent element, using the field's
    // own dimensions as loop bounds.
    if ((p.getType() != 'G') && p.parent!=null && p.parent.dim1all > 0) {
      source.write ("for (i0=0; i0<");
      writeInt(p.dim1all);
      source.write("; i0++) ");
      if (p.parent.dim2all > 0) {
        source.write ("for (i1=0; i1<");
        writeInt(p.dim2all);
        source.write("; i1++) ");
      }
    } else if ((p.getType() == 'G') && (p.dim1all > 0) && p.parent!=null && p.parent.dim1all > 0) {
      source.write ("for (i0=0; i0<");
      writeInt(p.dim1all);
      source.write("; i0++) ");
      if (p.dim2all > 0) {
        source.write ("for (i1=0; i1<");
        writeInt(p.dim2all);
        source.write("; i1++) ");
      }
    }
    if (p.parent==null) {
      source.write(p.fieldName);
    } else {
      source.write(p.parent.accessName+'.'+p.fieldName);
    }
    source.write(" = ");
    // Single group objects in the server stub and tester are instances of a class nested in the
    // server, hence the qualification.
    if (((testTool == TESTER) || (testTool == SERVER_STUB)) && (p.getType() == 'G') && (p.dim1 == 0))  {
        source.write("server.");
    }
    source.write("new ");
    // Binary fields are byte arrays, so an array of them gets an extra [] dimension.
    if (p.getType() == 'B')
      source.write("byte");
    else {
      if (testTool == SERVER_STUB && p.getType() == 'G' && p.dim1 > 0)
        source.write(groupOuterClass);
      source.write(p.javaBaseType);
    }
    if (p.dim1 > 0) {
        source.write('[');
        writeInt(p.dim1);
        source.write(']');
        if (p.dim2 > 0) {
            source.write('[');
            writeInt(p.dim2);
            source.write(']');
        }
        if (p.dim3 > 0) {
            source.write('[');
            writeInt(p.dim3);
            source.write(']');
        }
        if (p.getType() == 'B')
            source.write("[]");
    }
    else if (p.getType() == 'G')
      source.write("()");
    source.write(";\n");
    // After allocating a group array, each element must be created too, or later field access
    // would hit null elements.
    if (((testTool == SERVER_STUB) || (testTool == TESTER) || (testTool == CLIENT)) && (p.getType() == 'G') && (p.dim1 > 0)) {
      source.write("\tfor (i0=0; i0<");
      writeInt(p.dim1all);
      source.write("; i0++) ");
      if (p.dim2all > 0) {
          source.write("for (i1=0; i1<");
          writeInt(p.dim2all);
          source.write("; i1++) ");
      }
      if (p.dim3all > 0) {
          source.write("for (i2=0; i2<");
          writeInt(p.dim3all);
          source.write("; i2++) ");
      }
      source.write(p.accessName);
      source.write(" = ");
      if ((testTool != CLIENT))  {
          source.write("server.");
      }
      source.write("new ");
      source.write(p.javaBaseType);
      source.write("()");
      source.write(";\n");
    }
  }

/**
* Writes a formal interface definition located on the server side. 
* The server skeleton contains all server side interface definitions. These
* definitions are used to generate the server stub.
* @param program An RPC program
* @throws IOException If some writing errors occur
*/
  private void writeServerSkeleton(RPCProgram program)
    throws IOException {
    Vector all = program.getParams();
    
    generateDecls(all);
        
    source.write("   public ");
    source.write(program.getResultJavaType());
    source.write(" "+program.getMethodName());
    source.write(" (");
    generateMethodParams(all);
    source.write(") {\n\n");
    source.write("\t// insert your application specific code here\n\n");
    // The skeleton returns a default so the generated method compiles before the user fills it in.
    if (program.last.result) {
      source.write("\treturn ");
      source.write(program.last.defaultValue(false));
      source.write(";\n\n");
    }
    source.write("   }\n\n"); 
  }


/**
* Writes server stub method. This method reads all parameters received from the client,
* calls the server method (see <code>writeServerSkeleton()</code>), builds the RPC header
* (created by the command buildHeader()) and sends the return parameters back to the client stub.
* @param program The RPC program
* @throws IOException If some writing errors occur
*/
  private void writeServerStub(RPCProgram program)
    throws IOException {
    int count;
    
    count = program.getCountOfMaxDimension();
    Vector all = program.getParams();
    
    writeFormatHeader(program);

    source.write("   public void ");
    source.write(RPCParam.javaName(program.getProgramName(),false));
    source.write(" ()\n\tthrows BrokerException {\n\n");
    
    if (count >0) {
        int i;
        source.write("\tint ");
        for (i=0; i<count; i++) {
          if (i > 0)
	    source.write(", ");
	  source.write("i"+Integer.toString(i));
        }
        source.write(";\n");
    }
 
    // The server stub reads inputs, calls the server, and only then builds the reply header and
    // writes outputs; the header must precede the added data.
    getData(all, 0, SERVER_STUB);
    generateServerCall(all, program.getMethodName());
    
    writeBuildHeader(program, false);
    addData(all, SERVER_STUB);
    source.write("   }\n\n"); 
  }

/** 
* Writes an addField call for each non-group field of the client test tool.
* A field names its value in the client stub: an input parameter by its position (PARAM),
* the result (RESULT), an output or modify parameter by its get/set methods (GETSET) and
* the field of a group by the group's name and its own (XPARAM).
* @param vector The vector containing all parameters
* @param owner Name of the group the fields belong to, null for the program's parameters
* @throws IOException If some writing errors occur
*/

  private void writeTesterFields(Vector vector, String owner)
  throws IOException {
    int i, inputs = 0;
    int vectorSize; 
    RPCParam p;

    vectorSize = vector.size();    
    for (i=0; i<vectorSize; i++) {
      p = (RPCParam) vector.elementAt(i);
      String kind, name;
      if (owner != null) {
        kind = "XPARAM"; name = owner + '.' + p.fieldName;
      } else if (p.result) {
        kind = "RESULT"; name = p.fieldName;
      } else if (p.getDirection() == 'I') {
        kind = "PARAM"; name = Integer.toString(inputs++);
      } else {
        kind = "GETSET"; name = Character.toLowerCase(p.setgetName.charAt(0)) + p.setgetName.substring(1);
      }
      if (p.getType() == 'G') 
        writeTesterFields(p.fields, name);
      else {
        source.write("\taddField(\"");
        writeInt(p.level);
        source.write("  ");
        source.write(p.idlName);
        source.write(" (");
        source.write(p.getType());
        // Builds a field description such as "1  NAME (A10/5,2)" for the tester; the flag says
        // whether the field is editable as input.
        if (p.isOptionSet("V")) 
          source.write('V');
        if (p.len1 > 0)
          writeInt(p.len1);
        if (p.len2 > 0) {
          source.write('.');
          writeInt(p.len2);
        }
	if (p.dim1all > 0) {
          source.write('/');
          writeInt(p.dim1all);
          if (p.dim2all > 0) {
            source.write(',');
            writeInt(p.dim2all);
          }
          if (p.dim3all > 0) {
            source.write(',');
            writeInt(p.dim3all);
          }
        }
        source.write(")\", ");
        source.write(p.getDirection() != 'O' ? "true" : "false");
        source.write(p.getDirection() != 'I' ? ", true, " : ", false, ");
        source.write(kind + ", \"" + name + "\");\n");
      }
    }
  } 

}
