package com.zallador.entirex.idl.svm;

import com.zallador.entirex.idl.IDLLibrary;
import com.zallador.entirex.idl.IDLNode;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.IDLUtilities;
import com.zallador.entirex.idl.ParserException;
import com.zallador.entirex.idl.RPCParam;
import com.zallador.entirex.idl.RPCProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Class for prepering the IDL tree for SVM generation.
 * 
 * Prepares Parameters for SVM generation:
 * <ul>
 * <li>Generates ODO indices for Unbounded Arrays</li>
 * <li>Adds "Numeric Binary" options for integer values</li>
 * <li>Marks IMS parameters on COBOL IMS BMP linkage interface</li>
 * </ul>
 *
 */
public class SVMGeneration
{
	/** COBOL Interface type for svm */
	public static final int COBOL_INTERFACE_ANY = 0;
	/** COBOL Interface type for svm */
	public static final int COBOL_INTERFACE_DFHCHANNEL = 1;
	/** COBOL Interface type for svm */
	public static final int COBOL_INTERFACE_IMSBMP_LINKAGE = 2;

	/**
	 * IDL root to process for SVM data generation.
	 */
	private final IDLRoot idlRoot;

	/**
	 * One of the {@code COBOL_INTERFACE_xxx} constants that define the interface
	 * type for COBOL SVM generation.
	 */
	private final int interfaceType;

	/**
	 * Flag that defines whether native or bridge format is used for integers
	 */
	private final boolean isNative;

	/**
	 * IMS names array
	 */
	private final String[] imsArray;

	/**
	 * Cuurent ODO Index count
	 */
	int odoIndexCount;

	/**
	 * Creates instance of SVMGeneration according to specified
	 * {@link IDLRoot}. {@link IDLRoot} passed as the input data for method
	 * {@link #prepare()}.
	 * 
	 * @param idlRoot
	 *            The input data structure for {@code prepare()} procedure.
	 */
	public SVMGeneration(IDLRoot idlRoot, int interfaceType, boolean isNative, String[] imsArray)
	{
		this.idlRoot = idlRoot;
		this.interfaceType = interfaceType;
		this.isNative = isNative;
		this.imsArray = imsArray;
	}

	/**
	 * Invokes prepare of all the programs of the {@link IDLRoot} specified in
	 * {@link SVMGeneration} constructor.
	 * 
	 * @return {@link IDLRoot} object with prepared properties for SVM creation.
	 * @throws IllegalArgumentException
	 *             If a top level parameter is not a structure on the
	 *             DFHCHANNEL interface, or ODO indices cannot be inserted
	 */
	public IDLRoot prepare() throws IllegalArgumentException, ParserException
	{
		if (idlRoot != null)
		{
			Vector<IDLLibrary> libraries = idlRoot.getLibraries();
			for (int index = 0; index < libraries.size(); index++)
			{
				IDLLibrary library = libraries.get(index);
				if (library != null)
				{
					Vector<RPCProgram> programs = library.getProgs();
					for (int i = 0; i < programs.size(); i++)
					{
						RPCProgram program = programs.get(i);
						if (program != null)
						{
							// The ODO counter restarts for each program, so index names such as
							// ODOIDX1 are only unique within one program.
							odoIndexCount = 0;
							if (interfaceType == COBOL_INTERFACE_DFHCHANNEL)
							{
								// On the DFHCHANNEL interface every top-level parameter has to be
								// a structure, and each one is prepared on its own. The first one
								// that is not a structure aborts the whole run.
								Vector<RPCParam> parameters = program
										.getParams();
								for (int j = 0; j < parameters.size(); j++)
								{
									RPCParam parameter = parameters.get(j);
									if (parameter.isStructure())
										prepare(parameter);
									else
										throw new IllegalArgumentException(
												"Parameter is not structure!");
								}
							}
							else
							{
								prepare(program);
							}
						}
					}
				}
			}
		}
		// This runs even when idlRoot is null, and then the call throws a NullPointerException
		// instead of returning.
		try
		{
			idlRoot.completeForSVM();
		}
		catch (ParserException e)
		{
			throw e;
		}
		return idlRoot;
	}

	/**
	 * Performs SVM generation preparation for specified {@link IDLNode} node.
	 * 1. Generates ODO indices for Unbounded Arrays 2. Adds "Numeric
	 * Binary" options for integer values 3. Marks IMS parameters on COBOL IMS
	 * BMP linkage interface
	 * 
	 * @param anchor
	 *            IDLNode to proccess
	 */
	private void prepare(IDLNode anchor) throws IllegalArgumentException
	{
		// The walk covers the nodes after the anchor up to its next sibling, which is exactly the
		// anchor's subtree.
		List<String> odoIndiceList = new ArrayList<String>();
		IDLNode insertNodeLocation = null;
		RPCParam parameter = null;
		final String odoBasePrefix = "ODOIDX";

		IDLNode parameterStop = anchor.getNextSibling();
		IDLNode parameterNext = anchor.getNextNode1();
		// The walk also stops at the first node that is not an RPCParam.
		while (parameterNext instanceof RPCParam && parameterNext != null
				&& parameterNext != parameterStop)
		{
			parameter = (RPCParam) parameterNext;

			if (parameter.isUnboundedArray())
			{
				insertNodeLocation = parameter;

				odoIndexCount++;
				String odoName = odoBasePrefix + odoIndexCount;
				// Each dimension of an unbounded array gets its own index name, up to three. For
				// example, a 2-dimensional array adds "1=7,ODOIDX1" and "2=7,ODOIDX2".
				parameter.addOption("1=" + getLengthCommaString(odoName));
				odoIndiceList.add(odoName);

				if (parameter.getNumberOfDimensions() > 1)
				{
					odoIndexCount++;
					odoName = odoBasePrefix + odoIndexCount;
					parameter.addOption("2=" + getLengthCommaString(odoName));
					odoIndiceList.add(odoName);
				}
				if (parameter.getNumberOfDimensions() > 2)
				{
					odoIndexCount++;
					odoName = odoBasePrefix + odoIndexCount;
					parameter.addOption("3=" + getLengthCommaString(odoName));
					odoIndiceList.add(odoName);
				}
			}

			// Set "Numeric Binary" flag for integer parameters
			if (parameter.getType() == 'I'
					&& (parameter.getSize() == 2 || parameter.getSize() == 4))
			{
				if (isNative)
					parameter.addOption("E=N");// numeric native
				else
					parameter.addOption("E=B");// numeric bridge
			}
			if (interfaceType == COBOL_INTERFACE_IMSBMP_LINKAGE
					&& parameter.isIms())
			{
				// pos is the 1-based position of the parameter's name in imsArray, compared
				// without regard to case; the value -1 means the name was not found.
				int pos = -1;
				if (parameter.getIdlName() != null && imsArray != null)
				{
					final int length = imsArray.length;
					for (int i = 0; i < length; i++)
					{
						if (parameter.getIdlName().equalsIgnoreCase(imsArray[i]))
						{
							pos = i + 1;
							break;
						}
					}
				}
				if (pos != -1)
				{
					String sPos = Integer.toString(pos);
					// The option is the length, a comma, and then the digits, so position 12 gives
					// "M=2,12".
					String sOpt = "M=" + sPos.length() + SVMConstants.COMMA + sPos;
					parameter.addOption(sOpt);
				}
				parameter.addOption("H");
				// "H" is added to the parameter and to all of its nested parameters, so the whole
				// IMS subtree is marked.
				addOptionRecursive(parameter.getParams(), "H");
			}

			parameterNext = parameterNext.getNextNode1();
		}

		// adding odo indices...
		if (odoIndiceList.size() > 0)
		{
			// A single index is inserted at the unbounded array itself. Two or more are grouped
			// and inserted at the first node of the subtree.
			if (odoIndiceList.size() > 1)
				insertNodeLocation = anchor.getNextNode1();

			if (!(insertNodeLocation instanceof RPCParam))
				throw new IllegalArgumentException(
						"IDL Node to insert ODO indices is not RPC parameter!");

			// The container is taken from the last parameter visited. It must be an RPCProgram
			// because insertPar needs one.
			IDLNode container = parameter.getContainerNode();
			if (!(container instanceof RPCProgram))
				throw new IllegalArgumentException(
						"IDL Container node is not RPC program!");

			RPCParam insertParmLocation = (RPCParam) insertNodeLocation;

			int level = insertParmLocation.getLevel();
			char direction = insertParmLocation.getDirection();
			if (odoIndiceList.size() == 1)
			{
				// add one odo index field
				String newName = odoIndiceList.get(0);
				RPCParam newParam = new RPCParam();
				newParam.setIdlName(newName);
				newParam.setDirection(direction);
				newParam.setType('I');
				newParam.setSize(4);
				newParam.setLevel(level);
				newParam.setContainerNode(container);

				newParam.addOption("H");
				newParam.addOption("I");

				// The name option uses the same length-prefixed form, for example "N=7,ODOIDX3".
				newParam.addOption("N=" + getLengthCommaString(newName));
				if (isNative)
					newParam.addOption("E=N");// numeric native
				else
					newParam.addOption("E=B");// numeric bridge

				IDLUtilities.insertPar(newParam, insertParmLocation, 0,
						(RPCProgram) container, null);
			}
			else
			{
				/*
				 * In case of DFHCHANNEL interface, existing group parameter
				 * level and direction are kept. Otherwise, the new group is
				 * placed on level 1.
				 */
				if (interfaceType != COBOL_INTERFACE_DFHCHANNEL)
				{
					level = 1;
					direction = 'M';
				}

				// create group parameter to add odo indices
				RPCParam newGroup = new RPCParam();
				newGroup.setIdlName("ODO-GROUP");
				newGroup.setDirection(direction);
				newGroup.setType('G');
				newGroup.setLevel(level);
				newGroup.addOption("H");
				newGroup.setContainerNode(container);

				// The index fields sit one level below the group, so that they become its
				// children.
				level++;
				for (int i = 0; odoIndiceList.size() > i; i++)
				{
					// new parameter
					String newName = odoIndiceList.get(i);
					RPCParam newParam = new RPCParam();
					newParam.setIdlName(newName);
					newParam.setDirection(direction);
					newParam.setType('I');
					newParam.setSize(4);
					newParam.setLevel(level);
					newParam.setContainerNode(container);

					newParam.addOption("H");
					newParam.addOption("I");

					newParam.addOption("N=" + getLengthCommaString(newName));
					if (isNative)
						newParam.addOption("E=N");// numeric native
					else
						newParam.addOption("E=B");// numeric bridge

					newGroup.addParam(newParam);
				}

				IDLUtilities.insertPar(newGroup, insertParmLocation, 0,
						(RPCProgram) container, null);
			}
		}
	}

	/**
	 * Returns the specified string leaded by number of the characters in this
	 * string.
	 * 
	 * @param s
	 *            The original string
	 * @return Result string which format is [length],[original string]
	 */
	private static String getLengthCommaString(String s)
	{
		// A null or empty string gives "0," so that the length prefix is always present.
		String sr = "0,";
		if (s != null && s.length() > 0)
			sr = s.length() + "," + s;
		return sr;
	}

	/**
	 * Adds the specified option string to the specified vector of
	 * {@link RPCParam} parameters and all the sub-parameters.
	 * 
	 * @param params
	 *            Vector of parameters which options string to assign the
	 *            specified option string
	 * @param option
	 *            Option string to add
	 */
	private static void addOptionRecursive(Vector<RPCParam> params,
			String option)
	{
		if (params != null)
		{
			final int size = params.size();
			for (int i = 0; i < size; i++)
			{
				RPCParam param = params.get(i);
				param.addOption(option);
				addOptionRecursive(param.getParams(), option);
			}
		}
	}
}
