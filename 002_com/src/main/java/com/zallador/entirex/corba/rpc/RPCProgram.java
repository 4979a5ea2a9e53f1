/*
 * Holds one program's parameter list and, in complete, derives from it a format string, a
 * parameter count and the summed lengths of the in, in-out and out parameters. complete must run
 * with the parsed list before those getters return meaningful values. A last parameter named
 * function_result with direction 'O' is marked as the result and sets the result types. The
 * protocol and group flags live in wpInfo and are only passed through.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Vector;

public class RPCProgram {
	String progName;
	String methodName;
	String resultJavaType = "void";
	public char resultExxType = ' ';
	public boolean hasResult = false;
	RPCParam last;
	Vector params;
	private int numParams = 0;
	private int lenI = 0;
	private int lenM = 0;
	private int lenO = 0;	
	private int maxDims = 0;
	protected WrapperProtocolInfo wpInfo = new WrapperProtocolInfo();
	StringBuffer progFormat = new StringBuffer();
RPCProgram(String s, String m)
{
	progName = s;
	// Without an alias, the method name is RPCParam.javaName applied to the program name.
	if (m == null) this.methodName = RPCParam.javaName(s, false);
	else this.methodName = m;
}
void addParameter(RPCParam p)
{
	if (params == null) params = new Vector();
	params.addElement(p);
}
public void addParameterInGroupParameter(String s, RPCParam p)
{
	Vector v = new Vector();
	v.addElement(s);
	addParameterInGroupParameter(v, p);
}
public void addParameterInGroupParameter(Vector v, RPCParam p)
{

}
/**
 * Returns a list's total length and stores two values on each group: elen is the summed skipLen of
 * its fields, and skipLen is elen times every dimension. Example: fields of length 4 and 6 with
 * one dimension of 3 give elen 10 and skipLen 30. A non-group parameter's skipLen is used as
 * already set.
 */
private int calculateGroupLengths(Vector v)
{
	int length = 0;
	int su = v.size();
	for (int j=0;j<su;j++)
	{
		RPCParam p = (RPCParam)v.elementAt(j);
		if (p.getType() == 'G')
		{
			int len = calculateGroupLengths(p.fields);
			p.elen = len;
			for (int i=1;i<=p.getNumberOfDimensions();i++)
			{
				len *= p.getDim(i);
			}
			p.skipLen = len;
			length += p.skipLen;
		}
		else 
		{
			length += p.skipLen;
		}
	}
	return length;
}
private void calculateLength(Vector v)
{
	// Only the top-level list is summed, so a group counts once with its total skipLen; a
	// direction other than I, M or O adds nothing.
	int su = v.size();
	for (int j=0;j<su;j++)
	{
		RPCParam p = (RPCParam)v.elementAt(j);
		switch (p.getDirection())
		{
		case 'I': lenI += p.skipLen;break;
		case 'M': lenM += p.skipLen;break;
		case 'O': lenO += p.skipLen; break;
		}
	}
}
protected void complete(Vector v)
{
	params = v;
	// v must not be empty, because Vector.lastElement throws on an empty list.
	last = (RPCParam)(v.lastElement());
	// The name match ignores case, so FUNCTION_RESULT also counts.
	if (last.name.equalsIgnoreCase("function_result") && last.getDirection() == 'O')
	{
		last.result = true;
		resultJavaType = last.javaType;
		hasResult = true;
		resultExxType = last.getType();
	}
	generateFormat(v);
	calculateGroupLengths(v);
	calculateLength(v);
}
private void generateFormat(Vector v)
{
	// A group adds its own format, then its fields' formats, then a closing entry of direction, G,
	// level and ",0", for example "IG2,0" for an input group at level 2. A group counts as two
	// parameters in addition to its fields.
	int su = v.size();
	for (int j=0;j<su;j++)
	{
		RPCParam p = (RPCParam)v.elementAt(j);
		if (p.getType() == 'G')
		{
			String f = new String(p.getFormatString());
			progFormat.append(f);
			generateFormat(p.fields);
			String e = new String("" 
									+ p.getDirection() 
									+ "G" + p.level + "," + 0);
			progFormat.append(e);
			numParams += 2;
		}
		else
		{
			// numParams and progFormat only grow; nothing in this class resets them.
			numParams++;
			progFormat.append(p.getFormatString());
		}
	}
}

public int getCountOfMaxDimension() 
{
	return maxDims;
}

public String getFormatString() 
{
	return progFormat.toString();
}

public boolean getHasResult() 
{
	return hasResult;
}

public int getInOutParameterLength() 
{
	return lenM;
}

public int getInParameterLength() 
{
	return lenI;
}

public String getMethodName() 
{
	return methodName;
}

public int getNumberOfParameters() 
{
	return numParams;
}

public int getOutParameterLength() 
{
	return lenO;
}

public Vector getParams() 
{
	return params;
}

public String getProgramName() 
{
	return progName;
}

public int getRequiredProtocol() 
{
	return wpInfo.getRequiredProtocol();
}

public char getResultExxType()
{
  return resultExxType;
}
public String getResultJavaType() 
{
	return resultJavaType;
}

public String hasGroup()
{
  // Returns the flag as the string "true" or "false".
  return wpInfo.hasGroup() ? "true":"false";
}
public void hasGroup(boolean hasGroup)
{
  wpInfo.hasGroup(hasGroup);
}
public boolean hasGroupFlag() 
{
  return wpInfo.hasGroup();
}
public boolean hasGroupWithIndex()
{
  return wpInfo.hasGroupWithIndex();
}
public void hasGroupWithIndex(boolean useIndex)
{
  wpInfo.hasGroupWithIndex(useIndex);
}
public boolean hasKanjiFlag() 
{
	return wpInfo.hasKanji();
}
public void hasKanjiFlag(boolean hasKanjiFlag) 
{
  wpInfo.hasKanji(hasKanjiFlag);
}

public boolean hasVariableOutParameter() 
{
  return wpInfo.hasVariableOutParameter();
}
public void setRequiredProtocol(int requiredProtocol)
{
  wpInfo.setRequiredProtocol(requiredProtocol);
}
void updateMaxDim(int dim)
{
	// Keeps the largest dimension count reported so far.
	if (maxDims < dim) maxDims = dim;
}
}
