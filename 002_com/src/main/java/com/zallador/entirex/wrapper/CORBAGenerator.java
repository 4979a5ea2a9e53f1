/*
 * Turns the RPC libraries in the inherited libs collection into CORBA artifacts, and builds them
 * by running external compilers. generateCORBAIDL writes a shared EntireX.idl plus a project IDL
 * file with one interface per library. generateAgent writes a Java server that registers a control
 * object with the CORBA naming service and forwards each IDL operation to the library's Java
 * class. generateCORBASource and the compile methods then run the IDL-to-Java compiler and javac
 * on the output. All write helpers print to the one pwTarget field, so generateAgent,
 * generateCORBAIDL and generateJavaClient each open that writer, fill it through the helpers and
 * close it before returning. Inside each generated servant method, writeCorbaJavaCopyTo, the
 * server call and writeCorbaJavaCopyFrom are emitted in that order, so converted input values
 * exist before the call and holders are filled after it.
 */
package com.zallador.entirex.wrapper;

import com.zallador.entirex.aci.EntireXVersion;
import static com.zallador.entirex.corba.rpc.StringUtil.stringFirstUpper;
import static com.zallador.entirex.corba.rpc.StringUtil.stringOnlyFirstUpper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Subclass of GenerateJava, which supplies libs and inputfileName used below; only its constructor
 * can raise the FileNotFoundException and ParseException this class declares.
 */
class CORBAGenerator extends GenerateJava
{
	/**
	 * Kept from the constructor only to be handed to every RunCommand.runCmd call.
	 */
	private MessageWriter mw;
	/**
	 * Last path segment of the input file, extension included; the project IDL file is written
	 * under this same name inside the target directory.
	 */
	private String sEntireXIDLFileName;
	/**
	 * Single output writer shared by all write helpers; each generate method replaces it and
	 * closes it in finally, so only one generated file can be in progress per instance.
	 */
	private PrintWriter pwTarget;
	/**
	 * Input file name without directory and extension, passed through stringOnlyFirstUpper; used
	 * in the Agent and Client file and class names.
	 */
	private String sProjectName;
	/**
	 * IDL module name, which is also the Java package prefix of the generated stubs; the
	 * nameservice.module property overrides the default of "M" plus the project name.
	 */
	private String sModuleName;
	private String sPrefixName;

	public CORBAGenerator(String absFileName, MessageWriter mw)
		throws FileNotFoundException
		     , ParseException
	{
		super(absFileName, mw);
		GenerateCorba.trace.enter
			( "CORBAGenerator("
			+ absFileName + ", "
			+ mw
			+ ")"
			);
		this.mw = mw;
		GenerateCorba.trace.corbaGenerator
		  ( "Absolute IDLFileName: "
		  + absFileName
		  );
		// lastIndexOf returns -1 when the path holds no separator, so the +1 then keeps the whole
		// string; with '/' as separator, "/in/calc.idl" gives "calc.idl".
		sEntireXIDLFileName =
		    absFileName.substring(absFileName.lastIndexOf(File.separator) + 1);
		GenerateCorba.trace.corbaGenerator
		  ( "EntireXIDLFileName: "
		  + sEntireXIDLFileName
		  );
		// Takes the text between the last separator and the last '.', e.g. "calc" from
		// "/in/calc.idl"; a path with no '.' after its last separator makes substring throw
		// StringIndexOutOfBoundsException because the end index falls before the start.
		sProjectName =
			stringOnlyFirstUpper(
			absFileName.substring(
			(absFileName.lastIndexOf(File.separator) + 1),
			absFileName.lastIndexOf("."))
			);
		GenerateCorba.trace.corbaGenerator("ProjectName: " + sProjectName);
		// The property is read twice; when it is missing the prefix stays null, and every later
		// use of getPrefixName tests for that null.
		if ( GenerateCorba.wp.getProperty("entirex.wrapper.corba.nameservice.prefix") != null )
			sPrefixName =
				GenerateCorba.wp.getProperty("entirex.wrapper.corba.nameservice.prefix");
		else
			sPrefixName = null;
		GenerateCorba.trace.corbaGenerator("PrefixName(NameService): " + sPrefixName);
		// Without the module property the module name is "M" followed by the project name, so a
		// project named Calc gives the module MCalc.
		if ( GenerateCorba.wp.getProperty("entirex.wrapper.corba.nameservice.module") != null )
			sModuleName =
				GenerateCorba.wp.getProperty("entirex.wrapper.corba.nameservice.module");
		else
			sModuleName =
				new StringBuffer("M")
					.append( sProjectName )
					.toString();
		GenerateCorba.trace.corbaGenerator("ModuleName(NameService): " + sModuleName);
		GenerateCorba.trace.leave("CORBAGenerator()");
	}
	//
	// buildGroupName
	//
	private String buildGroupName(RPCParam param)
	{
		// Builds a group's IDL type name by walking the parent links outward and prefixing each
		// ancestor's idlName plus "_"; only the innermost name is lowercased. A group Addr whose
		// parent Cust has no parent yields "Cust_addr"; a top-level group yields its own idlName
		// in lowercase.
		String s=null;
		GenerateCorba.trace.enter("buildGroupName(" + param + ")");
		RPCParam p= null;
		s= param.idlName.toLowerCase();
		p=param.parent;
		while (p != null)
		{
			s= new String(p.idlName + "_" + s);
			p=p.parent;
		}
		GenerateCorba.trace.leave("buildGroupName()");
		return s;
	}
	public void compileAgent ( 	String filename
						, 	String platform
						, 	String language
						) throws WizardException
	{
		// Compiles the generated agent for the "SUN"/"JAVA" pair only; any other pair throws
		// WizardException. filename is used as a directory whose *.java files are compiled, and
		// the sibling directory "common" is added to the class path.
		String command;
		GenerateCorba.trace.enter
			( "compileAgent("
			+filename
			+File.separator
			+" for " + platform + "." + language + ")"
			);
		if ( platform.equals("SUN") &&  language.equals("JAVA") )
		{
			File f = new File ( filename );
			if ( f.exists() )
			{
				command = new String
					( GenerateCorba.wp.getProperty("entirex.wrapper.java.compiler")
					+ " -classpath \""
					+ GenerateCorba.wp.getProperty("java.class.path")
					+ ";"
					+ f.toString().substring(0,f.toString().lastIndexOf(File.separator))
					+ File.separator
					+ "common\""
					+ " "
					+ f
					+ File.separator
					+ "*.java"
					);
				// Any non-zero value returned by RunCommand.runCmd becomes a WizardException that
				// carries the full command text and that value; zero is the only success.
				int errorlevel = RunCommand.runCmd(mw, command);
				GenerateCorba.trace.corbaGenerator
					( "Command: "
					+ command
					+ " returns: "
					+ errorlevel
					);
				if ( errorlevel != 0 )
				{
					throw
						new WizardException
							( command + " failed (" + errorlevel + ")" );
				}
				else
				{
					GenerateCorba.trace.leave("compileAgent()");
					return;
				}
			}
			else
			{
				throw
					new WizardException
					( f + " doesn't exist" );

			}
		}
		else
			throw
				new WizardException
					( platform + "/" + language + " currently not supported" );
	}
	public void compileCORBASource(	String targetdir
		                     ,	String filename
	                             ,	String platform
	                             ,	String language
	                             ) throws WizardException
	{
		// Same pattern as compileAgent, but the directory to compile is targetdir joined with
		// filename, and targetdir is the only class path entry, so those sources can refer to
		// classes already under targetdir.
		GenerateCorba.trace.enter
			( "compileCORBASource("
			+targetdir
			+File.separator
			+filename
			+" for " + platform + "." + language + ")"
			);
		if ( platform.equals("SUN") &&  language.equals("JAVA") )
		{
			File f = new File ( targetdir + File.separator + filename );
			if ( f.exists() )
			{
				String command = new String
					( GenerateCorba.wp.getProperty("entirex.wrapper.java.compiler")
					+ " "
					+ "-classpath \""
					+ targetdir
					+ "\" "
					+ f
					+ File.separator
					+ "*.java"
					);
				int errorlevel = RunCommand.runCmd(mw, command);
				GenerateCorba.trace.corbaGenerator
					( "Command: "
					+ command
					+ " returns: "
					+ errorlevel
					);
				if ( errorlevel != 0 )
				{
					throw
						new WizardException
							( command + " failed (" + errorlevel + ")" );
				}
				else
				{
					GenerateCorba.trace.leave("compileCORBASource()");
					return;
				}
			}
			else
				throw
					new WizardException
						( f + " doesn't exist" );
		}
		else
			throw
				new WizardException
					( platform + "/" + language + " currently not supported" );
	}
	public void compileEntireXSource(	String targetdir
	                            ,	String platform
	                            ,	String language
	                            ) throws WizardException
	{
		String command;
		GenerateCorba.trace.enter
			( "compileEntireXSource("
			+targetdir
			+" for " + platform + "." + language + ")"
			);
		if ( platform.equals("SUN") &&  language.equals("JAVA") )
		{
			File f = new File ( targetdir );
			if ( f.exists() )
			{
				command = new String
					( GenerateCorba.wp.getProperty("entirex.wrapper.java.compiler")
					+ " "
					+ f
					+ File.separator
					+ "*.java"
					);
				int errorlevel = RunCommand.runCmd(mw, command);
				GenerateCorba.trace.corbaGenerator
					( "Command: "
					+ command
					+ " returns: "
					+ errorlevel
					);
				if ( errorlevel != 0 )
				{
					throw
						new WizardException
							( command + " failed (" + errorlevel + ")" );
				}
				else
				{
					GenerateCorba.trace.leave("compileEntireXSource()");
					return;
				}
			}
			else
				throw
					new WizardException
						( f + " doesn't exist" );
		}
		else
			throw
				new WizardException
					( platform + "/" + language + " currently not supported" );
	}
	//
	// copyGroupFrom - Copy a group from pure Java to CorbaJava
	//
	private void copyGroupFrom(	String fromPrefix
				,	String toPrefix
				,	String methodName
				,	RPCParam group
				,	Vector paramFields
				,	int leftTabs
				,	String queryExtension
				,	String sG2JCClass
				)
	{
		// Emits code that, after the server call, copies every field of a group from the cj_
		// objects into the CORBA structures, recursing into nested groups. fromPrefix and toPrefix
		// are access paths that grow by one index or field name per level. queryExtension grows by
		// "_" plus the group name, forming the nested struct class names, and leftTabs sets both
		// indentation and the number of the first loop index variable.
		GenerateCorba.trace.enter("copyGroupFrom()");
		StringBuffer sFromPrefix = new StringBuffer(fromPrefix);
		StringBuffer sToPrefix = new StringBuffer(toPrefix);
		int[] dim= new int[3];
		dim[0]=group.dim1;
		dim[1]=group.dim2;
		dim[2]=group.dim3;
		// Counts the dimensions by testing each bound for > 0, so bounds 10,0,0 give 1 and 5,4,0
		// give 2.
		int nDims = ((dim[0]>0)?1:0)+((dim[1]>0)?1:0)+((dim[2]>0)?1:0);
		int nFields = paramFields.size();

		/* build loops for arrays (if any) */
		if (nFields>0)
		{
			// Opens one loop per group dimension, indexed by "i" plus (i+leftTabs). Recursive
			// calls pass leftTabs+nDims, so a two-dimensional outer group uses i0 and i1 and its
			// nested group starts at i2. The closing loop at the end prints braces at
			// leftTabs+nDims+2 down to leftTabs+3, mirroring these openings.
			for (int i=0; i<nDims;i++)
			{
				pwTarget.println(printTab(leftTabs+3+i)+"for (int i"+(i+leftTabs)+"=0; i"+(i+leftTabs)+ " < "+dim[i]+"; i"+(i+leftTabs)+"++ )");
				pwTarget.println(printTab(leftTabs+3+i)+"{");
				sFromPrefix.append("[i");
				sFromPrefix.append(i+leftTabs);
				sFromPrefix.append("]");
				sToPrefix.append("[i");
				sToPrefix.append(i+leftTabs);
				sToPrefix.append("]");
			}
			// The '.' is appended only when fields exist, so each field name can be concatenated
			// straight onto the path, e.g. "Cust[i0]." plus "zip".
			sFromPrefix.append(".");
			sToPrefix.append(".");
		}
		for (int i=0;i<nFields;i++)
		{
			RPCParam p = (RPCParam)paramFields.elementAt(i);
			int dim1 = p.dim1;
			int dim2 = p.dim2;
			int dim3 = p.dim3;
			int n = ((dim1>0)?1:0)+((dim2>0)?1:0)+((dim3>0)?1:0);
			// Fields with direction 'O' are written into the ci-prefixed locals that
			// writeCorbaJavaCopyTo declares for out groups; other fields go to the path in
			// toPrefix.
			String sCI = ( p.getDirection() == 'O' ) ?
				new String("ci")
				:
				new String("");
			String sArr = new String();
			String sArr2 = new String();
			String sJCArr = new String();
			// sArr indexes an element with the a1..a3 loop variables and sArr2 holds allocation
			// bounds, e.g. "[3][4]" for bounds 3 and 4; with no dimensions both stay empty, so a
			// single plain assignment is emitted.
			switch (n)
			{
				case 0:
				{
					sArr = "";
					sArr2 = "";
					sJCArr = "";
					break;
				}
				case 1:
				{
					sArr= new String("[a1]");
					sArr2= new String("["+p.dim1+"]");
					sJCArr= new String("[]");
					break;
				}
				case 2:
				{
					sArr= new String("[a1][a2]");
					sArr2= new String("["+p.dim1+"]["+p.dim2+"]");
					sJCArr= new String("[][]");
					break;
				}
				case 3:
				{
					sArr= new String("[a1][a2][a3]");
					sArr2= new String("["+p.dim1+"]["+p.dim2+"]["+p.dim3+"]");
					sJCArr= new String("[][][]");
					break;
				}
			}
			// For a nested out group the struct array, when the field has dimensions, and every
			// struct element are allocated before recursing, because the recursive call only
			// assigns fields of objects that already exist.
			if (p.getType() == 'G')
			{
				// write new rpcparam group line
				if (p.getDirection() == 'O')
				{
					if ( n > 0 )
					{
						pwTarget.print(printTab(leftTabs+nDims+3));
						// The class name is the module, sG2JCClass plus "Package.", the
						// upper-first method name, queryExtension, "_" and the lowercased field
						// name; module MCalc, class Calc, queryExtension "_cust" and field Addr
						// give MCalc.CalcPackage.<method>_cust_addr.
						pwTarget.println("ci"+sToPrefix.toString()+p.idlName.toLowerCase()+" = new "+getModuleName()+"."+sG2JCClass+"Package."+stringFirstUpper(methodName)+queryExtension+"_"+p.idlName.toLowerCase()+ sArr2+";");
					}
					printLoopStart(nDims, leftTabs+4, dim1, dim2, dim3);
					pwTarget.print(printTab(leftTabs+nDims+3)+"ci"+sToPrefix.toString()+p.idlName.toLowerCase()+sArr+" = new ");
					pwTarget.println(getModuleName()+"."+sG2JCClass+"Package."+stringFirstUpper(methodName)+queryExtension+"_"+ p.idlName.toLowerCase()+"();");
					printLoopEnd(nDims, leftTabs+4);
				}
				// Recurses with the field appended to both paths and to queryExtension, and with
				// leftTabs advanced by this group's dimension count so that the nested loop
				// indices do not reuse names.
				copyGroupFrom(sFromPrefix.toString()+stringLowered(p.idlName.toLowerCase()), sToPrefix.toString()+p.idlName.toLowerCase(),methodName,p,p.fields,leftTabs+nDims,queryExtension+"_"+p.idlName.toLowerCase(),sG2JCClass);
			}
			else
			{
				// Out array fields need their CORBA array allocated first: dates and times as
				// EntireX.EntireXDate or EntireXTime, N and P as String, and every other type as
				// corbaJavaType with bReturn true, so no Holder suffix is added.
				if (p.getDirection() == 'O')
				{
					if ( n > 0 )
					{
						pwTarget.print(printTab(nDims+3));
						switch (p.getType())
						{
							case 'D':
								pwTarget.print(" ci"+sToPrefix.toString()+p.idlName.toLowerCase()+" = new EntireX.EntireXDate");
								break;
							case 'T':
								pwTarget.print(" ci"+sToPrefix.toString()+p.idlName.toLowerCase()+" = new EntireX.EntireXTime");
								break;
							case 'P':
							case 'N':
								pwTarget.print(" ci"+sToPrefix.toString()+p.idlName.toLowerCase()+" = new String");
								break;
							default:
								pwTarget.print(" ci"+sToPrefix.toString()+p.idlName.toLowerCase()+" = new " + corbaJavaType(p, true) );
								break;
						}
						pwTarget.println(sArr2 + ";");
					}
				}
				// Per-element assignment: D and T go through the converter methods that
				// writeDateConverter and writeTimeConverter add to the servant, N and P become
				// their toString text, and any other type is copied unchanged.
				printLoopStart(n, leftTabs+nDims+3, dim1, dim2, dim3);
				pwTarget.print(printTab(leftTabs+nDims+n+3)+sCI+sToPrefix.toString()+p.idlName.toLowerCase()+sArr +"=");
				switch (p.getType())
				{
					case 'D':
						pwTarget.println("convertJavaToCorbaDate( " + "cj_"+methodName+sFromPrefix.toString()+stringLowered(p.idlName.toLowerCase())+sArr+" );");
						break;
					case 'T':
						pwTarget.println("convertJavaToCorbaTime( " + "cj_"+methodName+sFromPrefix.toString()+stringLowered(p.idlName.toLowerCase())+sArr+" );");
						break;
					case 'N':
					case 'P':
						pwTarget.println("cj_"+methodName+sFromPrefix.toString()+stringLowered(p.idlName.toLowerCase())+sArr+".toString();");
						break;
					default:
						pwTarget.println("cj_"+methodName+sFromPrefix.toString()+stringLowered(p.idlName.toLowerCase())+sArr+";");
						break;
				}
				printLoopEnd(n, leftTabs+nDims+3);
			}
		}
		/* write closing braces for loops */
		if (nFields>0)
			for (int i=0; i<nDims;i++)
				pwTarget.println(printTab(leftTabs+nDims-i+2)+"}");
		GenerateCorba.trace.leave("writeCorbaJavaInit()");
		return;
	}
	//
	// copyGroupTo - Copy a group from CorbaJava to pure Java
	//
	private void copyGroupTo(	String sFromPrefix
				,	String sToPrefix
				,	String sG2JCClass
				,	RPCParam p
				,	Vector paramFields
				,	int leftTabs
				,	String sQueryExt
				,	String sClassName
				)
	{
		// Counterpart of copyGroupFrom for the way in: emits code that creates the library's group
		// objects and fills their fields from the CORBA structs before the call. When called from
		// writeCorbaJavaCopyTo, the parameter named sG2JCClass receives the method name and
		// sClassName receives the class name, so the "cj_"+sG2JCClass paths name the method-level
		// cj_ locals declared there.
		StringBuffer sFromPrefixT = new StringBuffer(sFromPrefix);
		StringBuffer sToPrefixT = new StringBuffer(sToPrefix);
		int[] dim= new int[3];
		dim[0]=p.dim1;
		dim[1]=p.dim2;
		dim[2]=p.dim3;
		int nDims = ((dim[0]>0)?1:0)+((dim[1]>0)?1:0)+((dim[2]>0)?1:0);
		int nFields = paramFields.size();
		/* build nested loops for arrays (if any) */
		if (nFields>0)
		{
			// Same loop index scheme as copyGroupFrom: "i" plus (i+leftTabs), with recursion
			// advancing leftTabs by nDims.
			for (int i=0; i<nDims;i++)
			{
				pwTarget.println(printTab(leftTabs+i+3)+"for (int i"+(i+leftTabs)+"=0; i"+(i+leftTabs)+ " < "+dim[i]+"; i"+(i+leftTabs)+"++ )");
				pwTarget.println(printTab(leftTabs+i+3)+"{");
				sFromPrefixT.append("[i");
				sFromPrefixT.append(i+leftTabs);
				sFromPrefixT.append("]");
				sToPrefixT.append("[i");
				sToPrefixT.append(i+leftTabs);
				sToPrefixT.append("]");
			}
			sFromPrefixT.append(".");
			sToPrefixT.append(".");
		}
		RPCParam fld;
		// Each field is a nested group handled by recursion, or a leaf value that is converted and
		// assigned element by element.
		for (int i=0;i<nFields;i++)
		{
			fld=(RPCParam)paramFields.elementAt(i);
			// The emitted server.new form is Java's qualified creation of an inner-class instance,
			// so each group object is created through the server object rather than with a plain
			// new.
			if (fld.getType() == 'G')
			{
				String sJavaTypeName = new String(stringOnlyFirstUpper(fld.idlName.toLowerCase()));
				String sArr="";
				String sArr2="";
				String sIDL="";
				switch (nDims)
				{
					case 1:
						sArr= new String("["+fld.dim1+"]");
						sArr2= new String("[]");
						sIDL= new String("[a1]");
						break;
					case 2:
						sArr= new String("["+fld.dim1+"]"+"["+fld.dim2+"]");
						sArr2= new String("[][]");
						sIDL= new String("[a1][a2]");
						break;
					case 3:
						sArr= new String("["+fld.dim1+"]"+"["+fld.dim2+"]"+"["+fld.dim3+"]");
						sArr2= new String("[][][]");
						sIDL= new String("[a1][a2][a3]");
						break;
					default:
						sArr2= new String("");
						sJavaTypeName= new String("");
						sIDL=new String("");
						sArr= new String("()");
						break;
				}
				// write new group (object) init
				if (nDims !=0 )
				{
					// The group array itself is allocated only when nDims is non-zero; the element
					// objects are created in the loop that follows.
					pwTarget.print(printTab(leftTabs+nDims+3)+"cj_"+sG2JCClass+sFromPrefixT.toString()+stringLowered(fld.idlName.toLowerCase()));
					pwTarget.print(" = new "+sClassName+".");
					pwTarget.println(sQueryExt+sJavaTypeName+sArr+";");
				}
				printLoopStart(nDims,leftTabs+4,fld.dim1,fld.dim2,fld.dim3);
				pwTarget.print(printTab(leftTabs+nDims+4)+"cj_"+sG2JCClass+sFromPrefix);
				for (int j=0;j<nDims;j++)
				{
					pwTarget.print("[i");
					pwTarget.print(j+leftTabs);
					pwTarget.print("]");
				}
				pwTarget.print("."+stringLowered(fld.idlName.toLowerCase())+sIDL);
				pwTarget.println(" = server.new "+sQueryExt+stringOnlyFirstUpper(fld.idlName.toLowerCase())+"();");
				printLoopEnd(nDims,leftTabs+4);
				// Recurses with the field appended to the paths and its upper-first name appended
				// to sQueryExt, which forms the next inner class name used with server.new.
				copyGroupTo(sFromPrefixT.toString()+stringLowered(fld.idlName.toLowerCase()), sToPrefixT.toString()+fld.idlName.toLowerCase(),sG2JCClass,fld,fld.fields,leftTabs+nDims,sQueryExt+stringOnlyFirstUpper(fld.idlName.toLowerCase()),sClassName);
			}
			else
			{
				// Leaf field: its own dimension count n decides whether an array is allocated and
				// how many a1..a3 loops wrap the assignment.
				int dim1 = fld.dim1;
				int dim2 = fld.dim2;
				int dim3 = fld.dim3;
				int n = ((dim1>0)?1:0)+((dim2>0)?1:0)+((dim3>0)?1:0);
				String sArr="";
				String sArr2="";
				String sIDL="";
				switch (n)
				{
					case 1:
						sArr= new String("["+fld.dim1+"]");
						sArr2= new String("[]");
						sIDL= new String("[a1]");
						break;
					case 2:
						sArr= new String("["+fld.dim1+"]"+"["+fld.dim2+"]");
						sArr2= new String("[][]");
						sIDL= new String("[a1][a2]");
						break;
					case 3:
						sArr= new String("["+fld.dim1+"]"+"["+fld.dim2+"]"+"["+fld.dim3+"]");
						sArr2= new String("[][][]");
						sIDL= new String("[a1][a2][a3]");
						break;
					default:
						sArr2= new String("");
						sArr= new String("()");
						sIDL=new String("");
						break;
				}
				// Java-side arrays use Date for T and D, BigDecimal for N and P, and corbaJavaType
				// for the rest, with the bounds taken from sArr.
				if ( n > 0 )
				{
					pwTarget.print(printTab(leftTabs+nDims+3)+"cj_"+sG2JCClass+sFromPrefixT.toString()+stringLowered(fld.idlName.toLowerCase())+" = new ");
					switch (fld.getType())
					{
						case 'T':
						case 'D':
							pwTarget.print("Date");
							break;
						case 'N':
						case 'P':
							pwTarget.print("BigDecimal");
							break;
						default:
							pwTarget.print(corbaJavaType(fld, true));
							break;
					}
					pwTarget.println(sArr+";");
				}
				printLoopStart(n, leftTabs+nDims+3, dim1, dim2, dim3);
				pwTarget.print(printTab(leftTabs+nDims+n+3)+"cj_"+sG2JCClass+sFromPrefixT.toString()+stringLowered(fld.idlName.toLowerCase())+sIDL +" = ");
				switch (fld.getType())
				{
					case 'N':
					case 'P':
						pwTarget.print("new BigDecimal( " + sToPrefixT.toString()+fld.idlName.toLowerCase());
						break;
					case 'T':
						pwTarget.print("convertCorbaToJavaTime( " + sToPrefixT.toString()+fld.idlName.toLowerCase());
						break;
					case 'D':
						pwTarget.print("convertCorbaToJavaDate( " + sToPrefixT.toString()+fld.idlName.toLowerCase());
						break;
					default:
						pwTarget.print(sToPrefixT.toString()+fld.idlName.toLowerCase());
						break;
				}
				pwTarget.print(sIDL);
				// The closing parenthesis is added only for the four wrapped types, after the
				// index is printed, so the index lands inside the call, e.g. new BigDecimal(
				// cust.amt[a1] ).
				if ((fld.getType() == 'N') || (fld.getType() == 'P') ||
				    (fld.getType() == 'D') || (fld.getType() == 'T'))
					pwTarget.print( " )");
				pwTarget.println(";");
				printLoopEnd(n, leftTabs+nDims+3);
			}
		}
		// printLoopEnd(nDims, leftTabs+3) closes the group loops with braces at leftTabs+5, +4 and
		// +3 for three dimensions, matching the openings at leftTabs+3+i.
		if (nFields>0)
		{
			printLoopEnd(nDims,leftTabs+3);
		}
	}
	//
	// corbaIdlDirection
	//
	private String corbaIdlDirection(RPCParam p)
	{
		// Maps the direction code to the IDL keyword: 'I' gives in, 'M' gives inout, 'O' gives
		// out; any other code leaves null, which prints as "null" in the concatenating callers.
		String direction=null;
		GenerateCorba.trace.enter("corbaIdlDirection()");
		switch( p.getDirection() )
		{
			case 'I':
			{
				direction = "in";
				break;
			}
			case 'M':
			{
				direction = "inout";
				break;
			}
			case 'O':
			{
				direction = "out";
				break;
			}
		}
		GenerateCorba.trace.enter("corbaIdlDirection()");
		return direction;
	}
	//
	// corbaIdlType
	//
	private String corbaIdlType(RPCParam p)
	{
		// Maps an RPC type code to the typedef names that generateCORBAIDL writes into the EntireX
		// module, so both lists must stay in step; an unknown code returns null.
		String type=null;
		GenerateCorba.trace.enter("corbaIdlType()");
		switch ( p.getType() )
		{
			case 'A':
			case 'K':
				type="EntireX::AlphaNum";
				break;
			case 'B':
				type="EntireX::Binary";
				break;
			case 'D':
				type="EntireX::EntireXDate";
				break;
			case 'F':
				// A len1 of 4 selects Float_4; every other length, 8 included, selects Float_8.
				if (p.len1 == 4 )
					type="EntireX::Float_4";
				else
					type="EntireX::Float_8";
				break;
			case 'I':
				// len1 of 1 or 2 selects the narrow typedefs; any other length falls through to
				// Integer_4.
				if (p.len1 == 1 )
					type="EntireX::Integer_1";
				else if (p.len1 == 2 )
					type="EntireX::Integer_2";
				else
					type="EntireX::Integer_4";
				break;
			case 'L':
				type="EntireX::Logical";
				break;
			case 'N':
				type="EntireX::Unpacked";
				break;
			case 'P':
				type="EntireX::Packed";
				break;
			case 'T':
				type="EntireX::EntireXTime";
				break;
			// Groups use the underscore-joined name from buildGroupName rather than an EntireX
			// typedef.
			case 'G':
				type=buildGroupName(p);
				break;
			default:
				break;
		}
		GenerateCorba.trace.leave("corbaIdlType()");
		return type;
	}
	//
	// corbaJavaType
	//
	private String corbaJavaType(RPCParam p, boolean bReturn)
	{
		// Maps an RPC type code to the Java type used in servant signatures. For input parameters,
		// or when bReturn is true, the plain type is returned; otherwise "Holder" is appended and
		// stringFirstUpper is applied, so an out logical gives stringFirstUpper("booleanHolder").
		GenerateCorba.trace.enter("corbaJavaType(" + p.name + ")");
		String direction=null;
		String type=null;
		switch ( p.getType() )
		{
			case 'A':
				// fall through
			case 'K':
				type="String";
				break;
			case 'B':
				// Binary is the only type whose plain form depends on direction: input uses byte
				// [], every other direction uses EntireX.Binary.
				if ( p.getDirection() == 'I' )
					type="byte []";
				else
					type="EntireX.Binary";
				break;
			case 'D':
				type="EntireX.EntireXDate";
				break;
			case 'F':
				if (p.len1 == 4 )
					type="float";
				else
					type="double";
				break;
			case 'G':
				type=buildGroupName(p);
				break;
			case 'I':
				if (p.len1 == 1 )
					type="byte";
				else if (p.len1 == 2 )
					type="short";
				else
					type="int";
				break;
			case 'L':
				type="boolean";
				break;
			case 'N':
			case 'P':
				type="String";
				break;
			case 'T':
				type="EntireX.EntireXTime";
				break;
			default:
				break;
		}
		if ( ( p.getDirection() == 'I' ) || ( bReturn == true ) )
		{
			direction = type;
		}
		else
		{
			// String.valueOf turns a null type from an unknown code into "null", so such a
			// parameter gets stringFirstUpper("nullHolder") instead of a NullPointerException.
			direction = stringFirstUpper(new String(String.valueOf(type)+"Holder"));
		}
		GenerateCorba.trace.leave("corbaJavaType(" + direction + ")");
		return direction;
	}
	//
	// generateAgent
	//
	public String generateAgent ( String targetdir ) throws WizardException
	{
		// Writes Agent<project>.java into targetdir, containing a header and the output of
		// writeAgent, and returns the full path of that file.
		GenerateCorba.trace.enter("generateAgent(" + targetdir + ")");
		String agentName =
			new StringBuffer("Agent")
			.append(getProjectName())
			.append(".java")
			.toString();
		String agentFileName =
			new StringBuffer(targetdir)
			.append(File.separator)
			.append(agentName)
			.toString();
		GenerateCorba.trace.corbaGenerator("Create file: " + agentFileName);
		// renameTo reports failure only through its ignored boolean; when it fails, e.g. because
		// no previous file exists, the FileWriter below simply creates or truncates the file.
		File f = new File ( agentFileName );
		// Rename old file to <file>.old
		f.renameTo( new File(new StringBuffer(agentFileName).append(".old").toString()) );
		try
		{
			f = new File(agentFileName);
			// Any IOException from opening the file is turned into a WizardException naming the
			// absolute path.
			FileWriter outFile = new FileWriter(f);
			pwTarget = new PrintWriter(outFile);
			writeHeader(f.getName());
			writeAgent();
		}
		catch (IOException e)
		{
			throw
				new WizardException
					( "Cannot create CORBA/EntireX agent sourcefile: " + f.getAbsolutePath() );
		}
		finally
		{
			// Closing in finally flushes the generated text even when writeAgent stops partway
			// through.
			pwTarget.close();
		}
		GenerateCorba.trace.leave("generateAgent(" + agentFileName + ")");
		return agentFileName;
	}
	//
	// generateCORBAIDL
	//
	public String generateCORBAIDL ( String targetdir )
		throws WizardException
	{
		// Writes two files: EntireX.idl with the shared definitions, then the project IDL file
		// named like the input file, and returns the path of the second.
		FileWriter ffCorbaIdlFile=null;
		File f = null;
		String corbaIDLFile = null;
		GenerateCorba.trace.enter("generateCORBAIDL(" + targetdir + ")");
		try
		{
			corbaIDLFile =
				new String(
					new StringBuffer(targetdir)
					.append(File.separator)
					.append(sEntireXIDLFileName)
					.toString());
			GenerateCorba.trace.corbaGenerator("Create file: " + corbaIDLFile);
			// EntireX.idl gets no .old backup, so each run overwrites it.
			f = new File (
				new String(
					new StringBuffer(targetdir)
					.append(File.separator)
					.append("EntireX.idl")
					.toString()));
			ffCorbaIdlFile = new FileWriter(f);
			pwTarget = new PrintWriter(ffCorbaIdlFile);
			writeHeader("EntireX.idl");
			pwTarget.println("#ifndef ENTIREX_IDL");
			pwTarget.println("#define ENTIREX_IDL");
			pwTarget.println("");
			pwTarget.println("module EntireX");
			pwTarget.println("{");
			pwTarget.println("");
			// These typedefs are the targets of the EntireX:: names returned by corbaIdlType, e.g.
			// EntireX::Float_4 resolves to the float typedef here.
			pwTarget.println("	typedef sequence<octet> Binary;");
			pwTarget.println("");
			pwTarget.println("	struct EntireXDate");
			pwTarget.println("	{");
			pwTarget.println("		unsigned short year;");
			pwTarget.println("		unsigned short month;");
			pwTarget.println("		unsigned short day;");
			pwTarget.println("	};");
			pwTarget.println("");
			pwTarget.println("	struct EntireXTime");
			pwTarget.println("	{");
			pwTarget.println("		unsigned short year;");
			pwTarget.println("		unsigned short month;");
			pwTarget.println("		unsigned short day;");
			pwTarget.println("		unsigned short hour;");
			pwTarget.println("		unsigned short minute;");
			pwTarget.println("		unsigned short second;");
			pwTarget.println("		unsigned short milli_second;");
			pwTarget.println("	};");
			pwTarget.println("");
			// Packed, unpacked and alphanumeric values all travel as IDL strings; the agent turns
			// the numeric ones into BigDecimal on the Java side.
			pwTarget.println("\ttypedef string  AlphaNum;");
			pwTarget.println("\ttypedef string  Packed;");
			pwTarget.println("\ttypedef string  Unpacked;");
			pwTarget.println("\ttypedef octet   Integer_1;");
			pwTarget.println("\ttypedef short   Integer_2;");
			pwTarget.println("\ttypedef long    Integer_4;");
			pwTarget.println("\ttypedef boolean Logical;");
			pwTarget.println("\ttypedef float   Float_4;");
			pwTarget.println("\ttypedef double  Float_8;");
			pwTarget.println("");
			pwTarget.println("");
			// The generated servants fill this exception with an error class, an error code and a
			// message text.
			pwTarget.println("	exception EntireXException");
			pwTarget.println("	{");
			pwTarget.println("		long lErrorClass;");
			pwTarget.println("		long lErrorCode; ");
			pwTarget.println("		string sErrorMessage;");
			pwTarget.println("	};");
			pwTarget.println("");
			pwTarget.println("");
			// Base interface of every library interface; the generated servant classes implement
			// its attributes as Library(), Broker(), Service(), User() and the Compression pair.
			pwTarget.println("	interface EntireXService");
			pwTarget.println("	{");
			pwTarget.println("		readonly attribute string Library;");
			pwTarget.println("		readonly attribute string Broker;");
			pwTarget.println("		readonly attribute string Service;");
			pwTarget.println("		readonly attribute string User;");
			pwTarget.println("");
			pwTarget.println("		attribute boolean Compression;");
			pwTarget.println("");
			pwTarget.println("		void destroy();");
			pwTarget.println("");
			pwTarget.println("");
			pwTarget.println("	};");
			// Implemented by EntireXControlServant in the agent, whose create picks the servant
			// class by the library name.
			pwTarget.println("	interface EntireXControl");
			pwTarget.println("	{");
			pwTarget.println("		EntireXService create");
			pwTarget.println("		(");
			pwTarget.println("			in string sLibrary,");
			pwTarget.println("			in string sBroker,");
			pwTarget.println("			in string sService,");
			pwTarget.println("			in string sUser,");
			pwTarget.println("			in string sPassword");
			pwTarget.println("		) raises( EntireXException );");
			pwTarget.println("	};");
			pwTarget.println("};");
			pwTarget.println("#endif // ENTIRE_X_IDL");
			pwTarget.println("");
			// Closing here flushes EntireX.idl before pwTarget is pointed at the second file; the
			// finally block then closes whichever writer is current.
			pwTarget.close();

			f = new File (corbaIDLFile);
			f.renameTo( new File(new StringBuffer(corbaIDLFile).append(".old").toString()) );					// Rename old file to <file>.old
			ffCorbaIdlFile = new FileWriter(f);
			pwTarget = new PrintWriter(ffCorbaIdlFile);
			writeHeader(f.getName());
			writeCorbaIdlHeader();
			Enumeration e1 = libs.elements();
			while ( e1.hasMoreElements() ) {
				IDLLibrary idlLib = (IDLLibrary)e1.nextElement();
				String className = idlLib.getClassName();
				pwTarget.println("");
				// One IDL interface per library, named after its class and deriving from
				// EntireX::EntireXService.
				pwTarget.println("	interface " + className+" : " + "EntireX::EntireXService");
				pwTarget.println("	{");
				RPCProgram rpcPrg = idlLib.getFirst();
				// Three passes over the programs: group structs first, then array typedefs, then
				// operations, because IDL requires names to be declared before they are used; each
				// pass restarts with getFirst and runs until getNext yields null.
				while (rpcPrg!=null) {
					writeCorbaIdlTypedef(rpcPrg.params, stringFirstUpper(rpcPrg.methodName), false);
					rpcPrg = idlLib.getNext();
				}
				rpcPrg = idlLib.getFirst();
				while (rpcPrg!=null) {
					writeCorbaIdlTypedef2(rpcPrg.params, stringFirstUpper(rpcPrg.methodName), rpcPrg.hasResult);
					rpcPrg = idlLib.getNext();
				}
				rpcPrg = idlLib.getFirst();
				while (rpcPrg!=null)
				{
					pwTarget.print("		");
					if ( rpcPrg.hasResult == false )
					{
						pwTarget.print("void ");
					}
					else
					{
						// A temporary RPCParam carries only the result type so that corbaIdlType
						// can map it.
						RPCParam param = new RPCParam();
						param.setType(rpcPrg.resultExxType);
						pwTarget.print(corbaIdlType(param)+" ");
					}
					pwTarget.println(rpcPrg.methodName);
					pwTarget.println("		(");
					// The "_"-terminated upper-first method name is the prefix that
					// writeCorbaIdlTypedef2 used for the array typedef names, so parameter types
					// line up with those typedefs.
					writeCorbaIdlParameterList(rpcPrg.params, stringFirstUpper(rpcPrg.methodName)+"_", rpcPrg.hasResult);
					pwTarget.println("		) raises( EntireX::EntireXException );");
					rpcPrg = idlLib.getNext();
				}
				pwTarget.println("	};");
			}
			pwTarget.println("};");
			writeCorbaIdlTail();
		}
		catch (SecurityException ee)
		{
			// renameTo can raise SecurityException; it is reported as a WizardException naming the
			// file that f refers to at that moment.
			throw
				new WizardException
					( "Cannot rename existing CORBA IDL file: " + f.getAbsolutePath() );

		}
		catch (IOException e)
		{
			throw
				new WizardException
					( "Cannot create CORBA IDL file: " + f.getAbsolutePath() );
		}
		finally
		{
			pwTarget.close();
		}
		GenerateCorba.trace.leave("generateCORBAIDL(" + corbaIDLFile + ")");
		return corbaIDLFile;
	}
	public void generateCORBASource(String sourcefile, String targetdir, String platform, String language) throws WizardException
	{
		// Runs the IDL-to-Java compiler, taken from the idltojava.compiler property, on
		// sourcefile; only the "SUN"/"JAVA" pair is handled.
		GenerateCorba.trace.enter
			( "generateCORBASource("
			+sourcefile
			+" "
			+targetdir
			+" for " + platform + "." + language + ")"
			);
		if ( platform.equals("SUN") &&  language.equals("JAVA") )
		{
			// For targetdir "/out" and sourcefile "/out/calc.idl" this builds <compiler> -j "/out"
			// "/out/calc.idl"; the quotes keep paths with spaces intact.
			String command = new String
				( GenerateCorba.wp.getProperty("entirex.wrapper.idltojava.compiler")
				+" -j \""
				+targetdir
				+"\" \""
				+sourcefile
				+"\""
				);
			int errorlevel = RunCommand.runCmd(mw, command);
			GenerateCorba.trace.corbaGenerator
				( "Command: "
				+ command
				+ " returns: "
				+ errorlevel
				);
			if ( errorlevel != 0 )
			{
				throw
					new WizardException
						( command + " failed (" + errorlevel + ")" );
			}
			else
			{
				GenerateCorba.trace.leave("generateCORBASource()");
				return;
			}
		}
		else
			throw
				new WizardException
					( platform + "/" + language + " currently not supported" );
	}
	//
	// generateJavaClient
	//
	public String generateJavaClient ( String targetdir )
		throws WizardException
	{
		String clientName;
		String clientFileName;
		// Writes Client<project>.java into targetdir; its body after the header is the single line
		// that writeCorbaClient prints.
		GenerateCorba.trace.enter("generateJavaClient(" + targetdir + ")");
		clientName =
			new StringBuffer("Client")
			.append(getProjectName())
			.append(".java")
			.toString();
		clientFileName =
			new StringBuffer(targetdir)
			.append(File.separator)
			.append(clientName)
			.toString();
		GenerateCorba.trace.corbaGenerator
			( "Create file: "
			+ clientFileName
			);
		// Same .old backup step as generateAgent; a failed rename is ignored.
		File f = new File ( clientFileName );
		// Rename old file to <file>.old
		f.renameTo( new File(new StringBuffer(clientFileName).append(".old").toString()) );
		try
		{
			f = new File(clientFileName);
			FileWriter clientFile = new FileWriter(f);
			pwTarget = new PrintWriter(clientFile);
			writeHeader(f.getName());
			writeCorbaClient();
		}
		catch (IOException e)
		{
			throw
				new WizardException
					( "Cannot create CORBA client sourcefile: " + f.getAbsolutePath() );
		}
		finally
		{
			pwTarget.close();
		}
		GenerateCorba.trace.leave("generateJavaClient(" + clientFileName + ")");
		return clientFileName;
	}
	public String getModuleName()
	{
		return sModuleName;
	}
	public String getPrefixName()
	{
		return sPrefixName;
	}
	public String getProjectName()
	{
		return sProjectName;
	}
	private	String guardName(String text)
	{
		// Builds a preprocessor guard name from text: it starts and ends with '_', uppercases
		// letters and turns separators into '_'. "MyFile.idl" gives "__MY_FILE_IDL_", since the
		// leading M and the inner F each follow a non-uppercase character and so get an underscore
		// first.
		GenerateCorba.trace.enter("guardName(" + text + ")");
		int i, ucnt;
		char c;
		StringBuffer s= new StringBuffer("_");
		ucnt = 0;
		for (i=0; i<text.length(); i++)
		{
			c=text.charAt(i);
			// Separator characters become '_' and set ucnt to 1, so a capital that follows a
			// separator gets no second underscore.
			if (		c=='.'
				||	c=='/'
				||	c=='\\'
				||	c==':'
				||	c==','
				||	c==';'
				||	c==' ' )
			{
				s.append('_');
				ucnt = 1;
			}
			else
			{
				if (Character.isUpperCase(c))
				{
					/* insert an underscore before an uppercase char that follows a lowercase one */
					if (ucnt==0) s.append('_');
					s.append(c);
					ucnt = 1;
				}
				else
				{
					// Lowercase letters, digits and any other character pass through toUpperCase
					// and reset ucnt, so the next capital gets an underscore.
					s.append(Character.toUpperCase(c));
					ucnt = 0;
				}
			}
		}
		s.append('_');
		GenerateCorba.trace.leave("guardName(" + s.toString() + ")");
		return s.toString();
	}
	private void printLoopEnd(int nDim, int nTabs)
	{
		// The cases fall through on purpose: for 3 it prints braces at nTabs+2, nTabs+1 and nTabs,
		// so nDim 2 with nTabs 3 gives braces at 4 and then 3 tabs. 0 or any value above 3 prints
		// nothing.
		switch(nDim)
		{
			case 3:
			{
					pwTarget.println(printTab(nTabs+2)+"}");
			}
			case 2:
			{
				pwTarget.println(printTab(nTabs+1)+"}");
			}
			case 1:
			{
				pwTarget.println(printTab(nTabs)+"}");
				break;
			}
		}
	}
	private void printLoopStart(int nDim, int nTabs, int dim1, int dim2, int dim3)
	{
		// Emits up to three nested loops over a1, a2 and a3, with the bounds written as literals;
		// the variables are not declared here, because each generated servant method declares "int
		// a1,a2,a3;" once.
		switch(nDim)
		{
			case 3:
			{
					pwTarget.println(printTab(nTabs)+"for ( a1 = 0; a1 < "+dim1+"; a1++)");
					pwTarget.println(printTab(nTabs)+"{");
					pwTarget.println(printTab(nTabs+1)+"for ( a2 = 0; a2 < "+dim2+"; a2++)");
					pwTarget.println(printTab(nTabs+1)+"{");
					pwTarget.println(printTab(nTabs+2)+"for ( a3 = 0; a3 < "+dim3+"; a3++)");
					pwTarget.println(printTab(nTabs+2)+"{");
					break;
			}
			case 2:
			{
					pwTarget.println(printTab(nTabs)+"for ( a1 = 0; a1 < "+dim1+"; a1++)");
					pwTarget.println(printTab(nTabs)+"{");
					pwTarget.println(printTab(nTabs+1)+"for ( a2 = 0; a2 < "+dim2+"; a2++)");
					pwTarget.println(printTab(nTabs+1)+"{");
					break;
			}
			case 1:
			{
					pwTarget.println(printTab(nTabs)+"for ( a1 = 0; a1 < "+dim1+"; a1++)");
					pwTarget.println(printTab(nTabs)+"{");
					break;
			}
		}
	}
	private String printTab(int i)
	{
		// Returns i tab characters; zero or a negative i gives the empty string.
		String t= new String("");
		for (;i>0;i--)
		{
			t=new String(t+"	");
		}
		return t;

	}
	private String stringFirstLower(String s)
	{
		// Lowercases only the first character; an empty string makes charAt(0) throw
		// IndexOutOfBoundsException.
		StringBuffer tmp = new StringBuffer(s);
		tmp.setCharAt(0, Character.toLowerCase(tmp.charAt(0)));
		return tmp.toString();
	}
	private String stringLowered(String s)
	{
		// Lowercases character by character with Character.toLowerCase, so the length never
		// changes and the default locale is not consulted.
		StringBuffer tmp = new StringBuffer(s);
		for ( int i=0 ; i<s.length() ; i++)
		{
			tmp.setCharAt(i, Character.toLowerCase(tmp.charAt(i)));
		}
		return tmp.toString();
	}
	private String stringUppered(String s)
	{
		// Uppercase counterpart of stringLowered with the same one-character-at-a-time rule.
		StringBuffer tmp = new StringBuffer(s);
		for ( int i=0 ; i<s.length() ; i++)
		{
			tmp.setCharAt(i, Character.toUpperCase(tmp.charAt(i)));
		}
		return tmp.toString();
	}
	//
	// writeAgent
	//
	private void writeAgent()
	{
		// Emits the agent source: the Agent<project> class with main, EntireXControlServant, and
		// one <class>Servant per library whose methods forward CORBA calls to the library's Java
		// class.
		GenerateCorba.trace.enter("writeAgent()");
		pwTarget.println("");
		pwTarget.println("import EntireX.*;");
		// The imported module package holds the stubs that the IDL-to-Java compiler creates from
		// the project IDL file.
		pwTarget.println("import "+getModuleName()+".*;");
		pwTarget.println("import com.zallador.entirex.aci.*;");
		pwTarget.println("");
		pwTarget.println("import org.omg.CosNaming.*;");
		pwTarget.println("import org.omg.CosNaming.NamingContextPackage.*;");
		pwTarget.println("import org.omg.CORBA.*;");
		pwTarget.println("");
		pwTarget.println("import java.util.*;");
		pwTarget.println("import java.math.BigDecimal;");
		pwTarget.println("");
		pwTarget.println("public class Agent"+getProjectName());
		pwTarget.println("{");
		// Broker and service defaults are written into the source as literals at generation time;
		// a missing property would appear inside the quotes as the text null.
		pwTarget.println("	private static String sBroker = new String(\""+GenerateCorba.wp.getProperty("entirex.wrapper.broker")+"\");");
		pwTarget.println("	private static String sService = new String(\""+GenerateCorba.wp.getProperty("entirex.wrapper.server")+"\");");
		// The compression property must be set, since equals is called on it; only the exact text
		// "true" enables compression.
		if ( GenerateCorba.wp.getProperty("entirex.wrapper.rpc.compression").equals("true" ) )
			pwTarget.println("	private static boolean bCompression = true;");
		else
			pwTarget.println("	private static boolean bCompression = false;");
		pwTarget.println("	public static String getDefaultBrokerId()");
		pwTarget.println("	{");
		pwTarget.println("		return Agent"+getProjectName()+".sBroker;");
		pwTarget.println("	}");
		pwTarget.println("	public static String getDefaultService()");
		pwTarget.println("	{");
		pwTarget.println("		return Agent"+getProjectName()+".sService;");
		pwTarget.println("	}");
		pwTarget.println("	public static boolean getDefaultCompression()");
		pwTarget.println("	{");
		pwTarget.println("		return Agent"+getProjectName()+".bCompression;");
		pwTarget.println("	}");
		pwTarget.println("	public static void main(String args[])");
		pwTarget.println("	{");
		// -broker and -service each take the next argument as the new default, while
		// -nocompression takes none; the same args array is then passed to ORB.init.
		pwTarget.println("		for ( int index=0; index<args.length; index++ )");
		pwTarget.println("		{");
		pwTarget.println("			if ( args[index].equals(\"-broker\") )");
		pwTarget.println("			{");
		pwTarget.println("				// Overwrite the broker default");
		pwTarget.println("				Agent"+getProjectName()+".sBroker = args[index+1];");
		pwTarget.println("			}");
		pwTarget.println("			if ( args[index].equals(\"-service\") )");
		pwTarget.println("			{");
		pwTarget.println("				// Overwrite the service default");
		pwTarget.println("				Agent"+getProjectName()+".sService = args[index+1];");
		pwTarget.println("			}");
		pwTarget.println("			if ( args[index].equals(\"-nocompression\") )");
		pwTarget.println("			{");
		pwTarget.println("				// Overwrite the compression default");
		pwTarget.println("				Agent"+getProjectName()+".bCompression = false;");
		pwTarget.println("			}");
		pwTarget.println("		}");
		pwTarget.println("");
		pwTarget.println("		try");
		pwTarget.println("		{");
		pwTarget.println("			// Create and initialize the ORB");
		pwTarget.println("			ORB orb = ORB.init(args, null);");
		pwTarget.println("			// Create the EntireXControlServant and register it with the ORB");
		pwTarget.println("			EntireXControlServant entirexcontrolRef = new EntireXControlServant();");
		// connect registers the control servant with the ORB so that its reference can be bound in
		// naming.
		pwTarget.println("			orb.connect( entirexcontrolRef );");
		pwTarget.println("			// Get the root naming context");
		pwTarget.println("			org.omg.CORBA.Object objRef = orb.resolve_initial_references(\"NameService\");");
		pwTarget.println("			NamingContext ncRef = NamingContextHelper.narrow(objRef);");
		pwTarget.println("			// Bind the context to the root context");
		pwTarget.println("			NameComponent [] path = {null};");
		pwTarget.println("			NamingContext nc = null;");
		pwTarget.println("			try");
		pwTarget.println("			{");
		// The context id is prefix.module, or only the module without a prefix; prefix "demo" and
		// module MCalc give "demo.MCalc" with kind "context".
		if ( getPrefixName() != null )
			pwTarget.println("				path[0] = new NameComponent(\""+getPrefixName()+"."+getModuleName()+"\", \"context\");");
		else
			pwTarget.println("				path[0] = new NameComponent(\""+getModuleName()+"\", \"context\");");
		pwTarget.println("				System.out.println(Thread.currentThread().getName() + \": \" + path[0].id + \" \" + path[0].kind );");
		pwTarget.println("				nc = ncRef.bind_new_context(path);");
		pwTarget.println("			}");
		// AlreadyBound means an earlier run created the context, so the agent resolves and reuses
		// it; if narrow gives null, main returns.
		pwTarget.println("			catch (AlreadyBound e)");
		pwTarget.println("			{");
		pwTarget.println("				System.out.println(Thread.currentThread().getName() + \": \" + e.toString());");
		pwTarget.println("				org.omg.CORBA.Object tmpobjRef = ncRef.resolve(path);");
		pwTarget.println("				nc= NamingContextHelper.narrow(tmpobjRef);");
		pwTarget.println("				if ( nc == null )");
		pwTarget.println("				{");
		pwTarget.println("					System.out.println(\"ERROR: naming context exist, but cannot get it\");");
		pwTarget.println("					return;");
		pwTarget.println("				}");
		pwTarget.println("			}");
		pwTarget.println("			// Bind the object reference in naming");
		pwTarget.println("			NameComponent ncEntireXControl = new NameComponent(\"EntireXControl\", \"Object\");");
		pwTarget.println("			NameComponent [] ncEntireXControlpath = {ncEntireXControl};");
		// rebind replaces any earlier binding of EntireXControl, so a restarted agent publishes
		// its new reference.
		pwTarget.println("			nc.rebind(ncEntireXControlpath, entirexcontrolRef);");
		pwTarget.println("			// Wait for invocations from clients");
		// Waiting on a private object that nothing notifies keeps main alive, so the ORB goes on
		// serving requests.
		pwTarget.println("			java.lang.Object sync = new java.lang.Object();");
		pwTarget.println("			synchronized(sync)");
		pwTarget.println("			{");
		pwTarget.println("				sync.wait();");
		pwTarget.println("			}");
		pwTarget.println("		}");
		pwTarget.println("		catch(Exception e)");
		pwTarget.println("		{");
		pwTarget.println("			System.err.println(Thread.currentThread().getName() + \": \" + e);");
		pwTarget.println("			e.printStackTrace(System.out);");
		pwTarget.println("		}");
		pwTarget.println("	}");
		pwTarget.println("}");
		pwTarget.println("");
		pwTarget.println("class EntireXControlServant extends EntireX._EntireXControlImplBase");
		pwTarget.println("{");
		pwTarget.println("	public EntireX.EntireXService create");
		pwTarget.println("	(");
		pwTarget.println("		String sLibrary,");
		pwTarget.println("		String sBroker,");
		pwTarget.println("		String sService,");
		pwTarget.println("		String sUser,");
		pwTarget.println("		String sPassword");
		pwTarget.println("	)");
		pwTarget.println("	throws EntireX.EntireXException");
		pwTarget.println("	{");
		pwTarget.println("		try");
		pwTarget.println("		{");
		// Each library adds one if branch that compares sLibrary with the class name and returns a
		// new servant for that class.
		Enumeration e = libs.elements();
		while ( e.hasMoreElements() )
		{
			IDLLibrary idlpLib = (IDLLibrary)e.nextElement();
			String className = idlpLib.getClassName();
			String baseClassName = className;
			pwTarget.println("			if (sLibrary.equals(\""+className+"\")  )");
			pwTarget.println("			{");
			pwTarget.println("				// Create the "+baseClassName+" servant");
			pwTarget.println("				"+baseClassName+"Servant "+baseClassName.toLowerCase()+ "Ref = new "+baseClassName+"Servant( sBroker, sService, sUser, sPassword );");
			pwTarget.println("				return (EntireX.EntireXService)"+baseClassName.toLowerCase()+"Ref;");
			pwTarget.println("			}");
		}
		// The else is emitted after the loop, so it closes the whole if chain; an unmatched
		// library name raises EntireXException with error class 13 and code 600.
		pwTarget.println("			else");
		pwTarget.println("			{");
		pwTarget.println("				throw new EntireX.EntireXException(13,600,\"Cannot find library: \" + sLibrary);");
		pwTarget.println("			}");
		pwTarget.println("		}");
		// BrokerException keeps its own error class and code; any other exception is reported with
		// class 13 and code 601.
		pwTarget.println("		catch (BrokerException e)");
		pwTarget.println("		{");
		pwTarget.println("			throw new");
		pwTarget.println("				EntireX.EntireXException");
		pwTarget.println("				(");
		pwTarget.println("					e.getErrorClass(),");
		pwTarget.println("					e.getErrorCode(),");
		pwTarget.println("					\"Cannot create library: \" + sLibrary + \">\" + e + \"<\"");
		pwTarget.println("				);");
		pwTarget.println("		}");
		pwTarget.println("		catch (Exception e)");
		pwTarget.println("		{");
		pwTarget.println("			throw new");
		pwTarget.println("				EntireX.EntireXException");
		pwTarget.println("				(");
		pwTarget.println("					13,");
		pwTarget.println("					601,");
		pwTarget.println("					\"Cannot create library: \" + sLibrary + \">\" + e + \"<\"");
		pwTarget.println("				);");
		pwTarget.println("		}");
		pwTarget.println("	}");
		pwTarget.println("}");
		Enumeration e1 = libs.elements();
		while ( e1.hasMoreElements() ) {
			IDLLibrary idlLib = (IDLLibrary)e1.nextElement();
			String className = idlLib.getClassName();
			String baseClassName = className;
			// The servant extends the _<class>ImplBase skeleton in the module package, which the
			// IDL-to-Java compiler produces for the library interface.
			pwTarget.println("class "+baseClassName+"Servant extends "+getModuleName()+"._"+baseClassName+"ImplBase");
			pwTarget.println("{");
			pwTarget.println("	private String sLibrary = null;");
			// Broker, service and compression start from the agent's defaults, which main may have
			// overridden from the command line.
			pwTarget.println("	private String sBroker = Agent"+getProjectName()+".getDefaultBrokerId();");
			pwTarget.println("	private String sService = Agent"+getProjectName()+".getDefaultService();");
			pwTarget.println("	private boolean bCompression = Agent"+getProjectName()+".getDefaultCompression();");
			pwTarget.println("	private String sUser = null;");
			pwTarget.println("	private "+className+" server = null;");
			pwTarget.println("	private Broker broker = null;");
			pwTarget.println("");
			pwTarget.println("	public "+baseClassName+"Servant()");
			pwTarget.println("	{");
			pwTarget.println("		System.out.println");
			pwTarget.println("		(");
			pwTarget.println("			Thread.currentThread().getName() + \": "+baseClassName+"Servant::"+baseClassName+"Servant()\"");
			pwTarget.println("		);");
			pwTarget.println("	}");
			pwTarget.println("	public "+baseClassName+"Servant");
			pwTarget.println("	(");
			pwTarget.println("		String sBroker,");
			pwTarget.println("		String sService,");
			pwTarget.println("		String sUser,");
			pwTarget.println("		String sPassword");
			pwTarget.println("	) throws Exception");
			pwTarget.println("	{");
			// An empty broker or service string keeps the default; the user is always taken as
			// given, and an empty password selects logon() without a password.
			pwTarget.println("		if ( !sBroker.equals(\"\") )");
			pwTarget.println("		{");
			pwTarget.println("			this.sBroker = sBroker;");
			pwTarget.println("		}");
			pwTarget.println("		if ( !sService.equals(\"\") )");
			pwTarget.println("		{");
			pwTarget.println("			this.sService = sService;");
			pwTarget.println("		}");
			pwTarget.println("		this.sUser = sUser;");
			pwTarget.println("		this.broker = new Broker(this.sBroker, this.sUser);");
			pwTarget.println("		if ( sPassword.equals(\"\") )");
			pwTarget.println("		{");
			pwTarget.println("			System.out.println");
			pwTarget.println("			(");
			pwTarget.println("				Thread.currentThread().getName() + \": "+baseClassName+"Servant::"+baseClassName+"Servant(\"");
			pwTarget.println("				+ sBroker");
			pwTarget.println("				+ \",\" + sService");
			pwTarget.println("				+ \",\" + sUser");
			pwTarget.println("				+ \") logon with no password to \" + this.sBroker");
			pwTarget.println("				+ \"@\" + this.sService");
			pwTarget.println("				+ \" as \" + this.sUser");
			pwTarget.println("			);");
			pwTarget.println("			this.broker.logon();");
			pwTarget.println("		}");
			pwTarget.println("		else");
			pwTarget.println("		{");
			pwTarget.println("			System.out.println");
			pwTarget.println("			(");
			pwTarget.println("				Thread.currentThread().getName() + \": "+baseClassName+"Servant::"+baseClassName+"Servant(\"");
			pwTarget.println("				+ sBroker");
			pwTarget.println("				+ \",\" + sService");
			pwTarget.println("				+ \",\" + sUser");
			pwTarget.println("				+ \") logon with password to \" + this.sBroker");
			pwTarget.println("				+ \"@\" + this.sService");
			pwTarget.println("				+ \" as \" + this.sUser");
			pwTarget.println("			);");
			pwTarget.println("			this.broker.logon(sPassword);");
			pwTarget.println("		}");
			// The library class is built on the logged-on broker and the chosen service, and then
			// gets the compression setting.
			pwTarget.println("		this.server = new "+className+"(this.broker, this.sService);");
			pwTarget.println("		this.server.setCompression(this.bCompression);");
			pwTarget.println("	}");
			// finalize logs off and disconnects the broker; destroy calls it directly and only
			// prints any exception it throws.
			pwTarget.println("	public void finalize() throws Exception");
			pwTarget.println("	{");
			pwTarget.println("		System.out.println");
			pwTarget.println("		(");
			pwTarget.println("			Thread.currentThread().getName() ");
			pwTarget.println("			+ \": \"");
			pwTarget.println("			+ \""+className+"Servant::finalize(),\"");
			pwTarget.println("			+ \" logoff \"");
			pwTarget.println("			+ this.sUser");
			pwTarget.println("			+ \" from \"");
			pwTarget.println("			+ this.sBroker");
			pwTarget.println("			+ \"@\"");
			pwTarget.println("			+ this.sService");
			pwTarget.println("		);");
			pwTarget.println("		broker.logoff();");
			pwTarget.println("		broker.disconnect();");
			pwTarget.println("	}");
			pwTarget.println("");
			pwTarget.println("	public void destroy()");
			pwTarget.println("	{");
			pwTarget.println("		try");
			pwTarget.println("		{");
			pwTarget.println("			this.finalize();");
			pwTarget.println("		}");
			pwTarget.println("		catch( Exception e )");
			pwTarget.println("		{");
			pwTarget.println("			System.out.println(\"ERROR: destroy failed \" + e);");
			pwTarget.println("		}");
			pwTarget.println("	}");
			pwTarget.println("");
			// The readonly IDL attributes become no-argument methods named after them; the
			// read-write Compression attribute becomes a getter and a setter, and the setter also
			// updates the library object.
			pwTarget.println("	public String Library()");
			pwTarget.println("	{");
			pwTarget.println("		return(this.sLibrary);");
			pwTarget.println("	}");
			pwTarget.println("	public String Broker()");
			pwTarget.println("	{");
			pwTarget.println("		return(this.sBroker);");
			pwTarget.println("	}");
			pwTarget.println("	public String Service()");
			pwTarget.println("	{");
			pwTarget.println("		return(this.sService);");
			pwTarget.println("	}");
			pwTarget.println("	public String User()");
			pwTarget.println("	{");
			pwTarget.println("		return(this.sUser);");
			pwTarget.println("	}");
			pwTarget.println("	public void Compression(boolean compression)");
			pwTarget.println("	{");
			pwTarget.println("		this.bCompression=compression;");
			pwTarget.println("		this.server.setCompression(this.bCompression);");
			pwTarget.println("	}");
			pwTarget.println("");
			pwTarget.println("	public boolean Compression()");
			pwTarget.println("	{");
			pwTarget.println("		return(this.bCompression);");
			pwTarget.println("	}");
			pwTarget.println("");
			// One servant method per RPC program, with the same name and parameters as the IDL
			// operation.
			RPCProgram rpcPrg = idlLib.getFirst();
			while (rpcPrg!=null)
			{
				pwTarget.print("	public ");
				if ( rpcPrg.hasResult == false )
				{
					pwTarget.print("void ");
				}
				else
				{
					RPCParam param = new RPCParam();
					param.setType(rpcPrg.resultExxType);
					pwTarget.print(corbaJavaType(param, true) + " ");
				}
				pwTarget.println(rpcPrg.methodName);
				pwTarget.println("	(");
				writeCorbaJavaParameterList(rpcPrg.params, stringFirstUpper(rpcPrg.methodName)+"_", className, rpcPrg.hasResult);
				pwTarget.println("	) throws EntireX.EntireXException");
				pwTarget.println("	{");
				pwTarget.println("		System.out.println(Thread.currentThread().getName() + \": "+className+"Servant::"+rpcPrg.methodName+"() \" );");
				// function_result is declared only for programs with a result, and is returned
				// after the try block.
				if ( rpcPrg.hasResult == false )
				{
					pwTarget.print("		");
				}
				else
				{
					RPCParam param = new RPCParam();
					param.setType(rpcPrg.resultExxType);
					pwTarget.println("		"+corbaJavaType(param, true)+" function_result = 0;");
				}
				pwTarget.println("");
				pwTarget.println("		try");
				pwTarget.println("		{");
				// These indices serve every loop from printLoopStart in this method body; group
				// copies declare their own i indices inside their loops.
				pwTarget.println("			int a1,a2,a3;");
				// Order matters: copy-in prepares the cj_ locals and setter calls, the call then
				// passes the input arguments, and copy-out reads them back through the getters
				// into the holders.
				writeCorbaJavaCopyTo(rpcPrg, className);
				pwTarget.print("			");
				if (rpcPrg.hasResult) pwTarget.print("function_result = ");
				pwTarget.println("server."+rpcPrg.methodName);
				pwTarget.println("			(");
				writeCorbaJavaInParamenterList(rpcPrg);
				pwTarget.println("");
				pwTarget.println("			);");
				writeCorbaJavaCopyFrom(rpcPrg, className);
				pwTarget.println("		}");
				// Broker failures inside the method become EntireXException with the broker's
				// error class and code.
				pwTarget.println("		catch(BrokerException e)");
				pwTarget.println("		{");
				pwTarget.println("			System.out.println(Thread.currentThread().getName() + \": \" + e.toString());");
				pwTarget.println("			throw new EntireX.EntireXException(e.getErrorClass(), e.getErrorCode(), e.toString());");
				pwTarget.println("		}");
				if (rpcPrg.hasResult) pwTarget.println("		return function_result;");
				pwTarget.println("	}");
				pwTarget.println("");
				rpcPrg = idlLib.getNext();
			}
			// The converters are written inside each servant class before its closing brace, so
			// every servant class carries its own copies.
			writeTimeConverter();
			writeDateConverter();
			pwTarget.println("}");
		}
		GenerateCorba.trace.leave("writeAgent()");
		return;
	}
	//
	// writeCorbaClient
	//
	private void writeCorbaClient()
	{
		// Writes only a one-line comment as the client body.
		GenerateCorba.trace.enter("writeCorbaClient()");
		pwTarget.println("// currently not supported");
		GenerateCorba.trace.leave("writeCorbaClient()");
		return;
	}
	//
	// writeCorbaIdlHeader
	//
	private void writeCorbaIdlHeader()
	{
		GenerateCorba.trace.enter("writeCorbaIdlHeader()");
		// The guard comes from guardName on the input file name, and writeCorbaIdlTail rebuilds
		// the same name for the #endif line.
		String idguard = new String(guardName(inputfileName));
		pwTarget.println("#ifndef "+idguard);
		pwTarget.println("#define "+idguard);
		pwTarget.println("");
		pwTarget.println("#include \"EntireX.idl\"");
		pwTarget.println("");
		if ( getPrefixName() != null )
		{
			pwTarget.println("#pragma prefix \""+getPrefixName()+"\"");
			pwTarget.println("");
		}
		pwTarget.println("module "+getModuleName());
		pwTarget.println("{");
		GenerateCorba.trace.leave("writeCorbaIdlHeader()");
		return;
	}
	//
	// writeCorbaIdlParameterList
	//
	private void writeCorbaIdlParameterList(Vector params, String sQueryExt, boolean bResult)
	{
		// Prints the operation's parameter list; when bResult is true the last entry, the result,
		// is skipped. With sQueryExt "Get_", an input Unpacked amt prints "in EntireX::Unpacked
		// amt" and an out integer array vals of 5 prints "out Get_vals_d5 vals".
		GenerateCorba.trace.enter("writeCorbaIdlParameterList()");
		int n = params.size() - ((bResult == true) ? 1 : 0);
		int i;
		for (i=0; i<n; i++) {

			RPCParam p= (RPCParam)params.elementAt(i);
			int nDim = ((p.dim1>0)?1:0)+((p.dim2>0)?1:0)+((p.dim3>0)?1:0);
			/* if parameter is not array and not group */
			if (  ( p.getType() != 'G' ) && ( nDim == 0 ) )
			{
				pwTarget.print("			"+corbaIdlDirection(p)+" "+corbaIdlType(p));
			}
			/* else if parameter is an array but not a group */
			else if (  ( p.getType() != 'G' )  )
			{
				// Non-group arrays use the typedef name that writeCorbaIdlTypedef2 declares:
				// prefix, lowercased name, then the dimension suffix added below.
				pwTarget.print("			"+corbaIdlDirection(p)+" "+sQueryExt+p.idlName.toLowerCase());
			}
			else /* else parameter is a group */
			{
				// For a top-level group, buildGroupName returns the lowercased name, so this
				// matches the struct, or array typedef, name declared earlier.
				pwTarget.print("			"+corbaIdlDirection(p)+" "+sQueryExt+corbaIdlType(p));
			}
			// The suffix lists every bound, e.g. bounds 3 and 4 give "_d3d4", mirroring the
			// typedef name.
			switch (nDim)
			{
				case 1:
				{
					pwTarget.print("_d" + p.dim1);
					break;
				}
				case 2:
				{
					pwTarget.print("_d" + p.dim1 + "d" + p.dim2);
					break;
				}
				case 3:
				{
					pwTarget.print("_d" + p.dim1 + "d" + p.dim2 + "d" + p.dim3);
					break;
				}
			}
			pwTarget.print(" "+p.idlName.toLowerCase().toLowerCase());
			// A comma follows every parameter except the last printed one.
			if (i+1 == n)
				pwTarget.println("");
			else
				pwTarget.println(",");
		}
		GenerateCorba.trace.leave("writeCorbaIdlParameterList()");
		return;
	}
	//
	// writeCorbaIdlTail
	//
	private void writeCorbaIdlTail()
	{
		GenerateCorba.trace.enter("writeCorbaIdlTail()");
		String idguard = new String(guardName(inputfileName));
		pwTarget.println("#endif // "+idguard);
		GenerateCorba.trace.leave("writeCorbaIdlTail()");
		return;
	}
	//
	// writeCorbaIdlTypedef
	//
	private void writeCorbaIdlTypedef(Vector params, String sQueryExt, boolean second) throws IOException
	{
		// With second false it walks the parameters and, for each group, first emits the structs
		// of its nested groups and then its own struct; with second true it prints member lines.
		// For method prefix Get, group Cust holding group Addr gives struct Get_cust_addr before
		// struct Get_cust, which contains "Get_cust_addr addr;".
		GenerateCorba.trace.enter("writeCorbaIdlTypedef()");
		int n = params.size();
		for (int i=0; i<n; i++) {
			RPCParam p= (RPCParam)params.elementAt(i);
			int nDim = ((p.dim1>0)?1:0)+((p.dim2>0)?1:0)+((p.dim3>0)?1:0);
			// Member lines write array bounds inline, e.g. "EntireX::Integer_4 qty[5]", so group
			// members need no separate typedefs.
			if (second)
			{
				pwTarget.print("			");
				if ( p.getType() == 'G' )
				{
					pwTarget.print(sQueryExt+"_");
					pwTarget.print(corbaIdlType(p).toLowerCase()+ " " + p.idlName.toLowerCase());
				}
				else
					pwTarget.print(corbaIdlType(p)+ " " + p.idlName.toLowerCase());
				switch (nDim) {
					case 1:
						pwTarget.print("["+p.dim1+"]");
						break;
					case 2:
						pwTarget.print("["+p.dim1+"]"+"["+p.dim2+"]");
						break;
					case 3:
						pwTarget.print("["+p.dim1+"]"+"["+p.dim2+"]"+"["+p.dim3+"]");
						break;
				}
				pwTarget.println(";");
			}
			else
			{
				if ( p.getType() == 'G' )
				{
					// write the struct for the group
					Vector paramFields = p.fields;
					// The recursive call comes before the struct header, so nested structs are
					// declared before the struct that uses them.
					writeCorbaIdlTypedef(paramFields,sQueryExt,false);
					pwTarget.println("		struct "+sQueryExt+"_"+corbaIdlType(p).toLowerCase());
					pwTarget.println("		{");
					writeCorbaIdlTypedef(paramFields,sQueryExt,true);
					pwTarget.println("		};");
					pwTarget.println("");
				}
			}
		}
		GenerateCorba.trace.leave("writeCorbaIdlTypedef()");
		return;
	}
	//
	// writeCorbaIdlTypedef2
	//
	private void writeCorbaIdlTypedef2(Vector params, String sQueryExt, boolean bResult) throws IOException
	{
		// Declares an array typedef for each top-level array parameter except the result; method
		// prefix Get and an integer array vals of 5 give "typedef EntireX::Integer_4
		// Get_vals_d5[5];", and a group array gives "typedef Get_cust Get_cust_d3[3];".
		GenerateCorba.trace.enter("writeCorbaIdlTypedef2()");
		int n = params.size() - ((bResult == true) ? 1 : 0);
		int i;
		for (i=0; i<n; i++) {

			RPCParam p= (RPCParam)params.elementAt(i);
			int nDim = ((p.dim1>0)?1:0)+((p.dim2>0)?1:0)+((p.dim3>0)?1:0);
			if (nDim > 0)
			{
				pwTarget.print("		typedef ");
				if ( p.getType() == 'G' )
				{
					pwTarget.print(sQueryExt+"_");
				}
				pwTarget.print(corbaIdlType(p) + " " +sQueryExt+"_"+ p.idlName.toLowerCase() + "_");
				switch (nDim) {
					case 1:
					{
						pwTarget.print("d" + p.dim1);
						pwTarget.print("["+p.dim1+"]");
						break;
					}
					case 2:
					{
						pwTarget.print("d" + p.dim1 + "d" + p.dim2);
						pwTarget.print("["+p.dim1+"]"+"["+p.dim2+"]");
						break;
					}
					case 3:
					{
						pwTarget.print("d" + p.dim1 + "d" + p.dim2 + "d" + p.dim3);
						pwTarget.print("["+p.dim1+"]"+"["+p.dim2+"]"+"["+p.dim3+"]");
						break;
					}
				}
				pwTarget.println(";");
			}
		}
		GenerateCorba.trace.leave("writeCorbaIdlTypedef2()");
		return;
	}
	//
	// writeCorbaJavaCopyFrom
	//
	private void writeCorbaJavaCopyFrom(RPCProgram rpcPrg, String sG2JCClass)
	{
		// Emits the copy-out after the server call: each out and inout parameter is read through
		// server.get<Method><Name>() and written into its holder's value, with conversion where
		// the CORBA and Java types differ.
		GenerateCorba.trace.enter("writeCorbaJavaCopyFrom()");
		int n = rpcPrg.params.size() - ((rpcPrg.hasResult == true ) ? 1 : 0);
		for ( int j=0; j<n; j++ )
		{
			RPCParam p = (RPCParam)rpcPrg.params.elementAt(j);
			int dim1 = p.dim1;
			int dim2 = p.dim2;
			int dim3 = p.dim3;
			int nDim = ((dim1>0)?1:0)+((dim2>0)?1:0)+((dim3>0)?1:0);
			boolean bInnerLoop = false;
			/* only out and inout parameters are copied back */
			if ( p.getDirection() != 'I' )
			{
				if (p.getType() != 'G')
				{
					// A scalar D parameter due becomes "due.value =
					// convertJavaToCorbaDate(server.get<Method><Due>());", with N and P using
					// toString on the fetched value.
					if ( nDim == 0 ) /* if parameter is no array and no group */
					{
						// should be no loop needed because of no array
						pwTarget.print(printTab(3));
						switch (p.getType())
						{
							case 'D':
							{
								pwTarget.print(p.idlName.toLowerCase()+".value = convertJavaToCorbaDate(");
								pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"());");
								break;
							}
							case 'T':
							{
								pwTarget.print(p.idlName.toLowerCase()+".value = convertJavaToCorbaTime(");
								pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"());");
								break;
							}
							case 'N':
							case 'P':
							{
								pwTarget.print(p.idlName.toLowerCase()+".value = ");
								pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"().toString();");
								break;
							}
							default:
								pwTarget.print(p.idlName.toLowerCase()+".value = ");
								pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"();");
								break;
						}
					}
					else /* if parameter is an array loops coming over it */
					{
						/* if parameter is an out parameter then create java object */
						if ( p.getDirection() == 'O' )
						{
							// Out arrays of converted types need both arrays allocated here; inout
							// arrays reuse the cj_ local declared by writeCorbaJavaCopyTo, which
							// is why copy-in must be emitted first in the same method.
							String sArr = "";
							String sArr2 = "";
							switch (nDim)
							{
								case 1:
								{
									sArr=new String("["+p.dim1+"]");
									sArr2=new String("[]");
									break;
								}
								case 2:
								{
									sArr=new String("["+p.dim1+"]"+"["+p.dim2+"]");
									sArr2=new String("[][]");
									break;
								}
								case 3:
								{
									sArr=new String("["+p.dim1+"]"+"["+p.dim2+"]"+"["+p.dim3+"]");
									sArr2=new String("[][][]");
									break;
								}
								default:
								{
									sArr=new String("(0)");
									sArr2=new String("");
									break;
								}
							}
							switch (p.getType())
							{
								case 'D':
								{
									pwTarget.println(printTab(3)+p.idlName.toLowerCase()+".value = new EntireX.EntireXDate "+sArr+";");
									pwTarget.println(printTab(3)+"Date cj_"+p.idlName.toLowerCase()+sArr2+" = new Date "+sArr+";");
									break;
								}
								case 'T':
								{
									pwTarget.println(printTab(3)+p.idlName.toLowerCase()+".value = new EntireX.EntireXTime "+sArr+";");
									pwTarget.println(printTab(3)+"Date cj_"+p.idlName.toLowerCase()+sArr2+" = new Date "+sArr+";");
									break;
								}
								case 'N':
								case 'P':
								{
									pwTarget.println(printTab(3)+p.idlName.toLowerCase()+".value = new String "+sArr+";");
									pwTarget.println(printTab(3)+"BigDecimal cj_"+p.idlName.toLowerCase()+sArr2+" = new BigDecimal "+sArr+";");
									break;
								}
								default:
									break;
							}
						}
						pwTarget.print(printTab(3));
						// Converted types land in the cj_ array first and are converted element by
						// element below; other array types are assigned to value as a whole.
						switch (p.getType())
						{
							case 'N':
							case 'P':
							case 'T':
							case 'D':
								pwTarget.print("cj_"+p.idlName.toLowerCase()+" = ");
								pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"();");
								/* Set inner loop flag */
								bInnerLoop=true;
								break;
							default:
								pwTarget.print(p.idlName.toLowerCase()+".value = ");
								pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"();");
								break;
						}
					}
					/* if parameter is an array build loop code for out parameter */
					if ( nDim > 0 )
					if ( bInnerLoop )
					{
						// The conversion loop runs only for N, P, D and T arrays, and writes each
						// element of value from the matching cj_ element.
						printLoopStart(nDim, 3, p.dim1, p.dim2, p.dim3);
						String sIndex = "";
						switch (nDim)
						{
							case 1:
								sIndex=new String("[a1]");
								break;
							case 2:
								sIndex=new String("[a1][a2]");
								break;
							case 3:
								sIndex=new String("[a1][a2][a3]");
								break;
						}
						switch (p.getType())
						{
							case 'N':
							case 'P':
							{
								pwTarget.print(printTab(nDim+3)+p.idlName.toLowerCase()+".value"+sIndex+" = ");
								pwTarget.println("cj_"+p.idlName.toLowerCase()+sIndex+".toString();");
								break;
							}
							case 'D':
								pwTarget.print(printTab(nDim+3)+p.idlName.toLowerCase()+".value"+sIndex+" = convertJavaToCorbaDate(");
								pwTarget.println("cj_"+p.idlName.toLowerCase()+sIndex+" );");
								break;
							case 'T':
								pwTarget.print(printTab(nDim+3)+p.idlName.toLowerCase()+".value"+sIndex+" = convertJavaToCorbaTime(");
								pwTarget.println("cj_"+p.idlName.toLowerCase()+sIndex+" );");
								break;
						}
						printLoopEnd(nDim, 3);
					}
				}
				else
				{
					// Reassigns the group local that writeCorbaJavaCopyTo declared, cj_ plus
					// method and name, from the getter before its fields are copied out.
					pwTarget.print(printTab(3)+"cj_"+rpcPrg.methodName+stringOnlyFirstUpper(p.idlName.toLowerCase())+" = ");
					pwTarget.println("server.get"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"();");
					String s1 = new String(stringOnlyFirstUpper(p.idlName.toLowerCase()));
					String s2 = new String("");
					if ( ( p.getDirection() == 'M' ) )
					{
						s2 = new String(".value");
					}
					// Inout groups copy into the holder's .value directly; out groups copy into
					// the ci local, because copyGroupFrom prefixes "ci" for out fields.
					copyGroupFrom(stringOnlyFirstUpper(s1),p.idlName.toLowerCase()+s2,rpcPrg.methodName,p,p.fields,0,new String("_"+p.idlName.toLowerCase()), sG2JCClass);
					// Only out groups need this final step that moves the filled ci structure into
					// the holder.
					if ( ( p.getDirection() == 'O' ) )
					{
						pwTarget.println(	printTab(3)
										+p.idlName.toLowerCase()
										+".value = ci"
										+p.idlName.toLowerCase()
										+";"
										);
					}
					pwTarget.println("");
				}
			}
		}
		GenerateCorba.trace.leave("writeCorbaJavaCopyFrom()");
		return;
	}
	//
	// writeCorbaJavaCopyTo
	//
	private void writeCorbaJavaCopyTo(RPCProgram rpcPrg, String sG2JCClass)
	{
		// Emits the copy-in before the server call: inout values go to the library through
		// server.set<Method><Name>, input arrays of N, P, D and T are converted into cj_ arrays,
		// and groups are built and filled; out parameters only get their group objects allocated.
		GenerateCorba.trace.enter("writeCorbaJavaCopyTo()");
		int n = rpcPrg.params.size() - ((rpcPrg.hasResult == true ) ? 1 : 0);
		for (int j=0; j<n; j++)
		{
			RPCParam p = (RPCParam)rpcPrg.params.elementAt(j);
			int dim1 = p.dim1;
			int dim2 = p.dim2;
			int dim3 = p.dim3;
			int nDim = ((dim1>0)?1:0)+((dim2>0)?1:0)+((dim3>0)?1:0);
			boolean bInnerLoop = false;
			// N, P, D and T need conversion between the CORBA string or struct and Java BigDecimal
			// or Date; this flag selects the element-by-element conversion code.
			if (  ( p.getType() == 'N' ) ||
			      ( p.getType() == 'P' ) ||
			      ( p.getType() == 'T' ) ||
			      ( p.getType() == 'D' )
			   )
			{
				bInnerLoop = true;
			}
			if ( p.getType() != 'G' ) // if parameter is no group
			{
				String sArr = "";
				String sArr2 = "";
				String sIndex = "";
				// With no dimensions sArr is "(0)", so a scalar inout date is declared as "Date
				// cj_due = new Date (0);" and then overwritten from due.value.
				switch (nDim)
				{
					case 1:
						sArr=new String("["+p.dim1+"]");
						sArr2=new String("[]");
						sIndex=new String("[a1]");
						break;
					case 2:
						sArr=new String("["+p.dim1+"]"+"["+p.dim2+"]");
						sArr2=new String("[][]");
						sIndex=new String("[a1][a2]");
						break;
					case 3:
						sArr=new String("["+p.dim1+"]"+"["+p.dim2+"]"+"["+p.dim3+"]");
						sArr2=new String("[][][]");
						sIndex=new String("[a1][a2][a3]");
						break;
					default:
						sArr=new String("(0)");
						sArr2=new String("");
						sIndex=new String("");
						break;
				}
				if ( p.getDirection() == 'M' )
				{
					switch (p.getType())
					{
						case 'T':
						case 'D':
							pwTarget.println("			Date cj_"+p.idlName.toLowerCase()+sArr2+" = new Date "+sArr+";");
							break;
						case 'N':
						case 'P':
							pwTarget.println("			BigDecimal cj_"+p.idlName.toLowerCase()+sArr2+" = new BigDecimal "+sArr+";");
							break;
						default:
							break;
					}
					if ( bInnerLoop == true )
					{
						printLoopStart(nDim, 3, p.dim1, p.dim2, p.dim3);
						switch (p.getType())
						{
							case 'D':
								pwTarget.print(printTab(nDim+3)+"cj_"+p.idlName.toLowerCase()+sIndex);
								pwTarget.println(" = convertCorbaToJavaDate( "+p.idlName.toLowerCase()+".value"+sIndex+" );");
								break;
							case 'N':
							case 'P':
								pwTarget.print(printTab(nDim+3)+"cj_"+p.idlName.toLowerCase()+sIndex);
								pwTarget.println(" = new BigDecimal("+p.idlName.toLowerCase()+".value"+sIndex+" );");
								break;
							case 'T':
								pwTarget.print(printTab(nDim+3)+"cj_"+p.idlName.toLowerCase()+sIndex);
								pwTarget.println(" = convertCorbaToJavaTime( "+p.idlName.toLowerCase()+".value"+sIndex+" );");
								break;
						}
						printLoopEnd(nDim, 3);
					}
					// Converted types pass the cj_ local to the setter; all other types pass the
					// holder's value unchanged.
					switch (p.getType())
					{
						case 'D':
								pwTarget.print("			server.set"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase()));
								pwTarget.println("( cj_"+p.idlName.toLowerCase()+" );");
								break;
						case 'N':
						case 'P':
							pwTarget.print("			server.set"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase()));
							pwTarget.println("( cj_"+p.idlName.toLowerCase()+" );");
							break;
						case 'T':
							pwTarget.print("			server.set"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase()));
							pwTarget.println("( cj_"+p.idlName.toLowerCase()+" );");
							break;
						default:
							pwTarget.print("			server.set"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase()));
							pwTarget.println("( "+p.idlName.toLowerCase()+".value);");
							break;
					}
				}
				else if ( ( p.getDirection() == 'I' ) && ( bInnerLoop == true ) )
				{
					// Only input arrays are converted here; input scalars of these types are
					// converted inline in the argument list by writeCorbaJavaInParamenterList.
					if ( nDim > 0 )
					{
						switch (p.getType())
						{
							case 'N':
							case 'P':
								pwTarget.println("			BigDecimal cj_"+p.idlName.toLowerCase()+sArr2+" = new BigDecimal "+sArr+";");
								break;
							case 'T':
							case 'D':
								pwTarget.println("			Date cj_"+p.idlName.toLowerCase()+sArr2+" = new Date "+sArr+";");
								break;
							default:
								break;
						}
						printLoopStart(nDim, 3, p.dim1, p.dim2, p.dim3);
						switch (p.getType())
						{
							case 'N':
							case 'P':
							{
								pwTarget.print(printTab(nDim+3)+"cj_"+p.idlName.toLowerCase()+sIndex);
								pwTarget.println(" = new BigDecimal("+p.idlName.toLowerCase()+sIndex+" );");
								break;
							}
							case 'T':
								pwTarget.print(printTab(nDim+3)+"cj_"+p.idlName.toLowerCase()+sIndex);
								pwTarget.println(" = convertCorbaToJavaTime( "+p.idlName.toLowerCase()+sIndex+" );");
								break;
							case 'D':
								pwTarget.print(printTab(nDim+3)+"cj_"+p.idlName.toLowerCase()+sIndex);
								pwTarget.println(" = convertCorbaToJavaDate( "+p.idlName.toLowerCase()+sIndex+" );");
								break;
							default:
						}
						printLoopEnd(nDim, 3);
					}
				}
			}
			else // parameter is a group
			{
				// Group parameter: declares the library-side object, or array, as
				// <class>.<Method><Name>, allocating the array when there are dimensions.
				String sArr2 = "";
				String sIndex = "";
				String sJavaType = "";
				switch (nDim)
				{
					case 1:
						sArr2=new String("["+p.dim1+"]");
						sJavaType=new String("[]");
						sIndex=new String("[a1]");
						break;
					case 2:
						sArr2=new String("["+p.dim1+"]"+"["+p.dim2+"]");
						sJavaType=new String("[][]");
						sIndex=new String("[a1][a2]");
						break;
					case 3:
						sArr2=new String("["+p.dim1+"]"+"["+p.dim2+"]"+"["+p.dim3+"]");
						sJavaType=new String("[][][]");
						sIndex=new String("[a1][a2][a3]");
						break;
					default:
						sArr2=new String("()");
						sJavaType=new String("");
						sIndex=new String("");
						break;
				}
				String s1 = new String(stringFirstUpper(p.idlName.toLowerCase()));
				pwTarget.print(
					printTab(3)
					+ sG2JCClass
					+ "."
					+ stringFirstUpper(rpcPrg.methodName)
					+ s1
					+ sJavaType
					+ " cj_"
					+ rpcPrg.methodName
					+ stringOnlyFirstUpper(p.idlName.toLowerCase())
					);
				if ( nDim > 0 )
				{
					pwTarget.println(
						" = new "
						+ sG2JCClass
						+ "."
						+ stringFirstUpper(rpcPrg.methodName)
						+ stringOnlyFirstUpper(p.idlName.toLowerCase())
						+ sArr2
						+ ";");

				}
				else
				{
					pwTarget.println(";");
				}
				// Out groups also get a ci local of the CORBA struct class in the <class>Package,
				// which copyGroupFrom later fills.
				if ( ( p.getDirection() == 'O' ) )
				{
					pwTarget.print(
						printTab(3)
						+getModuleName()
						+ "."
						+ sG2JCClass
						+ "Package."
						+ stringFirstUpper(rpcPrg.methodName)
						+ "_"
						+ p.idlName.toLowerCase()
						+ sJavaType
						);
					pwTarget.println(
						" ci"
						+ p.idlName.toLowerCase()
						+ " = new "
						+ getModuleName()+"."
						+ sG2JCClass
						+ "Package."
						+ stringFirstUpper(rpcPrg.methodName)
						+ "_"
						+ p.idlName.toLowerCase()
						+ sArr2
						+ ";");
				}
				// Every element object is created through server.new before its fields are set,
				// and for out groups every ci element is created as well.
				printLoopStart(nDim, 3, p.dim1, p.dim2, p.dim3);
				pwTarget.print(printTab(nDim+3)+"cj_"+rpcPrg.methodName+stringOnlyFirstUpper(p.idlName.toLowerCase())+sIndex);
				pwTarget.println(" = server.new "+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())+"();");
				if ( ( p.getDirection() == 'O' ) )
				{
					pwTarget.print(printTab(nDim+3)+" ci"+p.idlName.toLowerCase()+sIndex+" = new ");
					pwTarget.println(getModuleName() + "." + sG2JCClass+"Package."+stringFirstUpper(rpcPrg.methodName)+"_"+p.idlName.toLowerCase()+"();");
				}
				printLoopEnd(nDim, 3);
				// Only input and inout groups carry values in; inout reads from the holder's
				// .value and also hands the filled object to the library's setter.
				if ( ( p.getDirection() != 'O' ) )
				{
					String s2 = new String("");
					if ( ( p.getDirection() != 'I' ) )
					{
						s2 = new String(".value");
					}
					copyGroupTo(s1, p.idlName.toLowerCase()+s2, rpcPrg.methodName,p, p.fields, 0, new String(stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase())), sG2JCClass);
					if (p.getDirection() != 'I')
					{
						pwTarget.print(printTab(3)+"server.set"+stringFirstUpper(rpcPrg.methodName)+stringOnlyFirstUpper(p.idlName.toLowerCase()));
						pwTarget.println("( "+"cj_"+rpcPrg.methodName+stringOnlyFirstUpper(p.idlName.toLowerCase())+");");
					}
					pwTarget.println("");
				}
			}
		}
		GenerateCorba.trace.leave("writeCorbaJavaCopyTo()");
		return;
	}
	//
	// writeCorbaJavaInParameterList
	//
	private void writeCorbaJavaInParamenterList(RPCProgram rpcPrg)
	{
		// Emits the arguments of the server call, which are the input parameters only, since inout
		// and out values pass through the setters and getters.
		int n;
		{
			boolean isFirst = true;
			GenerateCorba.trace.enter("writeCorbaJavaInParameterList()");
			n = rpcPrg.params.size() - ((rpcPrg.hasResult == true ) ? 1 : 0);
			for ( int j=0; j<n; j++ )
			{
				RPCParam p = (RPCParam)rpcPrg.params.elementAt(j);
				int dim1 = p.dim1;
				int dim2 = p.dim2;
				int dim3 = p.dim3;
				int nDim = ((dim1>0)?1:0)+((dim2>0)?1:0)+((dim3>0)?1:0);
				if ( p.getDirection() == 'I' )
				{
					// A comma goes before every argument except the first, because non-input
					// parameters are skipped without printing anything.
					if ( isFirst == false ) pwTarget.println(",");
					if ( p.getType() != 'G' ) // should be a normal param with no group definition behind
					{
						pwTarget.print("				");
						// Scalar N and P are wrapped in new BigDecimal and scalar T and D in the
						// converters; arrays pass the cj_ array prepared by writeCorbaJavaCopyTo.
						switch (p.getType())
						{
							case 'N':
							case 'P':
							{
								if ( nDim <= 0 )
									pwTarget.print("new BigDecimal("+p.idlName.toLowerCase()+")");
								else
									pwTarget.print("cj_"+p.idlName.toLowerCase());
								break;
							}
							case 'T':
								if ( nDim <= 0 )
									pwTarget.print("convertCorbaToJavaTime( "+p.idlName.toLowerCase()+")");
								else
									pwTarget.print("cj_"+p.idlName.toLowerCase());
								break;
							case 'D':
								if ( nDim <= 0 )
									pwTarget.print("convertCorbaToJavaDate( "+p.idlName.toLowerCase()+")");
								else
									pwTarget.print("cj_"+p.idlName.toLowerCase());
								break;
							default:
								pwTarget.print(p.idlName.toLowerCase());
						}
					}
					else
					{
						// Groups pass the cj_ object that writeCorbaJavaCopyTo built and filled.
						pwTarget.print("				cj_" + rpcPrg.methodName+stringOnlyFirstUpper(p.idlName.toLowerCase()));
					}
					isFirst = false;
				}
			}
			GenerateCorba.trace.leave("writeCorbaJavaInParameterList()");
		}
	}
	//
	// writeCorbaJavaParameterList
	//
	private void writeCorbaJavaParameterList(Vector params, String sQueryExt, String sG2JCClass, boolean bResult)
	{
		// Prints the servant method's parameter list, skipping the last entry when bResult is
		// true. Scalars use corbaJavaType, input arrays add [] brackets, and out or inout arrays
		// and groups use the Holder class in the interface's Package; module MCalc, class Calc,
		// sQueryExt "Get_" and an out array vals of 5 give MCalc.CalcPackage.Get_vals_d5Holder
		// vals.
		GenerateCorba.trace.enter("writeCorbaJavaParameterList()");
		int n = params.size() - (bResult==true?1:0);
		for (int i=0; i<n; i++) {
			RPCParam p= (RPCParam)params.elementAt(i);
			int nDim = ((p.dim1>0)?1:0)+((p.dim2>0)?1:0)+((p.dim3>0)?1:0);
			if ( ( p.getType() != 'G' ) && ( nDim == 0 ) )
			{
				pwTarget.print("		"+corbaJavaType(p, false));
			}
			else
			{
				if ( p.getDirection() == 'I' )
				{
					if ( p.getType() != 'G' )
					{
						pwTarget.print("		"+corbaJavaType(p, false));
					}
					else
					{
						// Input groups use the struct class in the Package with plain brackets, as
						// no holder is needed for in parameters.
						pwTarget.print("		"+getModuleName()+"."+sG2JCClass+"Package."+sQueryExt+corbaJavaType(p, true));
					}
					switch (nDim) {
						case 1:
							pwTarget.print("[]");
							break;
						case 2:
							pwTarget.print("[][]");
							break;
						case 3:
							pwTarget.print("[][][]");
							break;
					}
				}
				else
				{
					if ( p.getType() != 'G' )
					{
						pwTarget.print("		"+getModuleName()+"."+sG2JCClass+"Package."+sQueryExt+p.idlName.toLowerCase());
					}
					else
					{
						pwTarget.print("		"+getModuleName()+"."+sG2JCClass+"Package."+sQueryExt+corbaJavaType(p, true));
					}
				switch (nDim) {
					case 1:
						pwTarget.print("_d" + p.dim1);
						break;
					case 2:
						pwTarget.print("_d" + p.dim1 + "d" + p.dim2);
						break;
					case 3:
						pwTarget.print("_d" + p.dim1 + "d" + p.dim2 + "d" + p.dim3);
						break;
				}
					// Holder names combine the typedef name and "Holder", e.g. Get_vals_d5Holder,
					// matching the typedefs and structs in the IDL file.
					pwTarget.print("Holder");
				}
			}
			pwTarget.print(" "+p.idlName.toLowerCase().toLowerCase());
			if (i+1 == n)
				pwTarget.println("");
			else
				pwTarget.println(",");
		}
		GenerateCorba.trace.leave("writeCorbaJavaParameterList()");
		return;
	}
	void writeDateConverter()
	{
		// Emits the date converters into the servant class; Calendar.getInstance starts at the
		// current time, so a converted date keeps the current time of day.
		pwTarget.println("");
		pwTarget.println("	Date convertCorbaToJavaDate(EntireX.EntireXDate corbaDate)");
		pwTarget.println("	{");
		pwTarget.println("		Calendar c=Calendar.getInstance();");
		pwTarget.println("		Date dJavaDate=new Date();");
		pwTarget.println("		c.set(c.YEAR, corbaDate.year);");
		pwTarget.println("		c.set(c.MONTH, corbaDate.month);");
		pwTarget.println("		c.set(c.DAY_OF_MONTH, corbaDate.day);");
		pwTarget.println("		dJavaDate=c.getTime();");
		pwTarget.println("		return dJavaDate;");
		pwTarget.println("	}");
		pwTarget.println("");
		pwTarget.println("	EntireX.EntireXDate convertJavaToCorbaDate(Date dJavaDate)");
		pwTarget.println("	{");
		pwTarget.println("		EntireX.EntireXDate corbaDate=new EntireX.EntireXDate();");
		pwTarget.println("		Calendar c=Calendar.getInstance();");
		pwTarget.println("		c.setTime(dJavaDate);");
		// The month field is copied to and from Calendar.MONTH with no offset applied in either
		// direction.
		pwTarget.println("		corbaDate.year=(short)c.get(c.YEAR);");
		pwTarget.println("		corbaDate.month=(short)c.get(c.MONTH);");
		pwTarget.println("		corbaDate.day=(short)c.get(c.DAY_OF_MONTH);");
		pwTarget.println("		return corbaDate;");
		pwTarget.println("	}");
		pwTarget.println("");
	}
	//
	// writeHeader
	//
	private void writeHeader(String fn)
	{
		// Writes a comment block at the top of each generated file with its name, the project, the
		// version string, the operating system properties and the current time.
		GenerateCorba.trace.enter("writeHeader()");
		Date today = new Date();
		pwTarget.println("//");
		pwTarget.println("// Filename      : "+fn);
		pwTarget.println("// Project       : "+getProjectName());
		pwTarget.println("// Author        : "+EntireXVersion.getVersionString());
		pwTarget.println("// Platform      : "+GenerateCorba.wp.getProperty("os.name")+" "+
		                       GenerateCorba.wp.getProperty("os.version")+" "+
		                       GenerateCorba.wp.getProperty("os.arch"));
		pwTarget.println("// Creation Date : "+today.toString());
		pwTarget.println("//");
		pwTarget.println("");
		GenerateCorba.trace.leave("writeHeader()");
		return;
	}
	void writeTimeConverter()
	{
		// Same scheme as writeDateConverter but with all seven time fields; values are cast to
		// short when copied back into the CORBA struct.
		pwTarget.println("");
		pwTarget.println("	Date convertCorbaToJavaTime(EntireX.EntireXTime corbaTime)");
		pwTarget.println("	{");
		pwTarget.println("		Calendar c=Calendar.getInstance();");
		pwTarget.println("		Date dJavaTime= new Date();");
		pwTarget.println("		c.set(c.YEAR, corbaTime.year);");
		pwTarget.println("		c.set(c.MONTH, corbaTime.month);");
		pwTarget.println("		c.set(c.DAY_OF_MONTH, corbaTime.day);");
		pwTarget.println("		c.set(c.HOUR_OF_DAY, corbaTime.hour);");
		pwTarget.println("		c.set(c.MINUTE, corbaTime.minute);");
		pwTarget.println("		c.set(c.SECOND, corbaTime.second);");
		pwTarget.println("		c.set(c.MILLISECOND, corbaTime.milli_second);");
		pwTarget.println("		dJavaTime=c.getTime();");
		pwTarget.println("		return dJavaTime;");
		pwTarget.println("	}");
		pwTarget.println("");
		pwTarget.println("	EntireX.EntireXTime convertJavaToCorbaTime(Date dJavaTime)");
		pwTarget.println("	{");
		pwTarget.println("		EntireX.EntireXTime corbaTime=new EntireX.EntireXTime();");
		pwTarget.println("		Calendar c=Calendar.getInstance();");
		pwTarget.println("		c.setTime(dJavaTime);");
		pwTarget.println("		corbaTime.year=(short)c.get(c.YEAR);");
		pwTarget.println("		corbaTime.month=(short)c.get(c.MONTH);");
		pwTarget.println("		corbaTime.day=(short)c.get(c.DAY_OF_MONTH);");
		pwTarget.println("		corbaTime.hour=(short)c.get(c.HOUR_OF_DAY);");
		pwTarget.println("		corbaTime.minute=(short)c.get(c.MINUTE);");
		pwTarget.println("		corbaTime.second=(short)c.get(c.SECOND);");
		pwTarget.println("		corbaTime.milli_second=(short)(c.get(c.MILLISECOND));");
		pwTarget.println("		return corbaTime;");
		pwTarget.println("	}");
		pwTarget.println("");
	}
}
