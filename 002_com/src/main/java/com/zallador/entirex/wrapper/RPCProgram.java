package com.zallador.entirex.wrapper;

import java.util.Vector;

/**
 * Storage class for RPC programs.
 *
 * @see RPCParam
 * @see RPCStructure
 * */

public class RPCProgram
{
    String progName, methodName;
    String resultJavaType = "void";
    public char resultExxType = ' ';
    public boolean hasResult = false;
    RPCParam  last;
    Vector params;
    private int numParams = 0, lenI = 0, lenM = 0, lenO = 0;
    private int maxDims = 0;
    protected WrapperProtocolInfo wpInfo = new WrapperProtocolInfo();
    StringBuffer progFormat = new StringBuffer();

/**
 * Creates a remote program description.
 *
 * @param program Name of the remote program.
 * @param method  Name of the Java method; derived from the program name if null.
 * */

    RPCProgram ( String program, String method )
    {
        progName = program;
        if ( method == null )
        {
            methodName = RPCParam.javaName(progName, false);
        }else
        {
            methodName = method;
        }
    }

    void addParameter ( RPCParam param )
    {
        if( params == null )
        {
            params = new Vector();
        }
        params.addElement ( param );
    }

/**
 * Adds a parameter to the named group parameter.
 *
 * @param separator Name of the group parameter.
 * @param param     The RPCParam to add
 * @see RPCParam
 * */

    public void addParameterInGroupParameter(String separator,
                                             RPCParam param) 
    {
      Vector params = new Vector();
      params.addElement(separator);
      addParameterInGroupParameter(params, param);
    }

/**
 * Adds a parameter to a group parameter; does nothing.
 *
 * @param separator Names leading to the group parameter.
 * @param param     The RPCParam to add.
 * @see RPCParam
 * */

    public void addParameterInGroupParameter(Vector separator,
                                             RPCParam param){
    }

    /**
     * Returns the total byte length of the given parameter list. Group lengths are computed
     * bottom-up: the element length of a group is the sum of its fields, then it is multiplied by
     * every dimension. Example: fields of 4 and 6 bytes in a group dimensioned 3 give elen 10 and
     * skipLen 30.
     */
    private int calculateGroupLengths ( Vector params )
    {
	int i, p, size = params.size();
	RPCParam param;
	int totalSkipLen = 0;

	for( p=0; p<size; p++ )
	{
	    param = (RPCParam)params.elementAt(p);
	    if( param.getType() == 'G' )
	    {
		int skipLen = calculateGroupLengths ( param.fields );
		param.elen = skipLen;
		for( i=1; i<=param.getNumberOfDimensions(); i++ )
		{
		    skipLen *= param.getDim(i);
		}
		param.skipLen = skipLen;
		totalSkipLen += param.skipLen;
	    }else
	    {
		// Non-group parameters must already carry their skipLen; this method only sums it.
		totalSkipLen += param.skipLen;
	    }
	}
	return totalSkipLen;
    }

    /**
     * Adds each top-level parameter's skipLen to the IN, IN OUT or OUT total according to its
     * direction. Any other direction is ignored. The totals are never reset, so calling this twice
     * doubles them.
     */
    private void calculateLength ( Vector params )
    {
	int p, size = params.size();
	RPCParam param;

	for( p=0; p<size; p++ )
        {
            param = (RPCParam)params.elementAt(p);
            switch( param.getDirection() )
            {
		case 'I': lenI += param.skipLen; break;
                case 'M': lenM += param.skipLen; break;
                case 'O': lenO += param.skipLen; break;
            }
	}
    }

    /**
     * Order matters. The format is built first, group lengths are filled in before the direction
     * totals read skipLen, and the totals rely on those group values. The list must not be empty,
     * because lastElement throws on an empty Vector.
     */
    protected void complete ( Vector params )
    {
        this.params = params;
	last = (RPCParam)params.lastElement();
        // Only a trailing OUT parameter named function_result, in any case, becomes the method's
        // return value.
        if( last.name.equalsIgnoreCase("function_result")
            && last.getDirection() == 'O')
        {
            last.result = true;
            resultJavaType = last.javaType;
            hasResult = true;
            resultExxType = last.getType();
        }
	generateFormat (params);
	calculateGroupLengths (params);
	calculateLength (params);
    }

    /**
     * Appends each parameter's format recursively. A group contributes its own format, its fields,
     * and then a closing entry built from the first three characters of its format plus ",0". That
     * is why it counts as two parameters.
     */
    private void generateFormat( Vector params )
    {
        int f, fsize = params.size();
	RPCParam param;

        for( f=0; f<fsize; f++ )
        {
            param = (RPCParam)params.elementAt(f);
            if( param.getType() != 'G' )
            {
                numParams++;
                progFormat.append(param.getFormatString());
            }else // group
            {
                String start = new String( param.getFormatString() );
                // Assumes the group's format string has at least three characters; a shorter one
                // makes substring throw.
                String end   = new String(start.substring(0,3)  + ",0");
                progFormat.append(start);
                generateFormat(param.fields);
                progFormat.append(end);
                numParams+=2;
            }
        }
    }

/**
 * @return Maximal number of count for allocated strings array.
 * */

    public int getCountOfMaxDimension()
    {
     return maxDims;
    }

/**
 * @return  The format string, needed for remote program call is returned.
 * */

    public String getFormatString()
    {
        return progFormat.toString();
    }

/**
 * @return  <b>true</b>  if the remote program expects a result (function_result 
 * field in the data area) or 
 * <br>
 * <b>false</b> if no result is expected (default).
 * */

    public boolean getHasResult()
    {
        return hasResult;
    }

/**
 * @return  Length of the buffer containing "IN OUT" parameters.
 * */

    public int getInOutParameterLength()
    {
        return lenM;
    }

/**
 * @return  Length of the buffer containing "IN" parameters.
 * */

    public int getInParameterLength()
    {
        return lenI;
    }

/**
 * @return  The Java method name.
 * */

    public String getMethodName()
    {
        return methodName;
    }

/**
 * @return  Number of parameters.
 * */

    public int getNumberOfParameters()
    {
        return numParams;
    }

/**
 * @return  Length of the buffer containing "OUT" parameters. 
 * */

    public int getOutParameterLength()
    {
        return lenO;
    }

/**
 * @return  Vector of RPCParam objects.
 * */

    public Vector getParams()
    {
        return params;
    }

/**
 * @return  The remote program's name.
 * */

    public String getProgramName()
    {
        return progName;
    }

/**
 * @return  The required protocol in order to run this program.
 * */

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
        return(wpInfo.hasGroup())?"true":"false";
    }

    public void hasGroup( boolean yes )
    {
        wpInfo.hasGroup( yes );
    }

    public boolean hasGroupFlag()
    {
        return wpInfo.hasGroup();
    }

    public boolean hasGroupWithIndex()
    {
        return wpInfo.hasGroupWithIndex();
    }
    public void hasGroupWithIndex ( boolean has )
    {
        wpInfo.hasGroupWithIndex ( has );
    }

/**
 * @return  <b>true</b>  if the remote program contains Kanji fields 
 * <br>
 *          <b>false</b> otherwise.
 * */

    public boolean hasKanjiFlag()
    {
        return wpInfo.hasKanji();
    }

    public void hasKanjiFlag( boolean yes )
    {
        wpInfo.hasKanji( yes );
    }

/**
 * @return  <b>true</b>  if the remote program contains dynamic parameters which affect the 
 *                       total length of "OUT" parameters from this program.
 **/

    public boolean hasVariableOutParameter()
    {
        return wpInfo.hasVariableOutParameter();
    }

/**
 * Set the protocol required for this remote program's parameters.
 *
 * @param minimumProt The minimal protocol level required by this program.
 * */

    public void setRequiredProtocol(int minimumProt)
    {
        wpInfo.setRequiredProtocol(minimumProt);
    }

    /**
     * Keeps the largest count seen so far; smaller values are ignored.
     */
    void updateMaxDim(int num)
    {
      if ( maxDims < num)
      {
        maxDims = num;
      }
    }
}
