package com.zallador.entirex.wrapper;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Storage class for RPC structures.
 *
 * @see RPCParam
 * @see RPCProgram
 * */

public class RPCStructure
{
    private String idlName, javaName;
    private Vector params;
    private StringBuffer structFormat = new StringBuffer();

/**
 * Creates a structure object.
 *
 * @param type The name of the structure.
 * */

    public RPCStructure ( String type )
    {
        idlName = new String ( type );
    }

    public void complete( Vector params )
    {
	this.params = params;
    }

    public String getFormatString()
    {
        return structFormat.toString();
    }

/**
 * @return  The structure's name taken from the idl file.
 * */

    public String getIdlName()
    {
        return idlName;
    }

/**
 * @return  The corresponding Java name to this structure type.
 * */

    public String getJavaName()
    {
        return javaName;
    }

/**
 * Looks up a nested structure.
 * 
 * @param  nestedName Name of the nested structure.
 * @return            Always null.
 * */

    public RPCStructure getStructure( String nestedName )
    {
	return null;
    }

    /**
     * Adds the IDL names of the 'S' parameters, including those inside groups, to localStructures.
     * usedStructures is not read or written here. A null list is replaced by a new one that the
     * caller cannot see, so results are kept only when a Vector is passed in.
     */
    public void structuresInUse( Vector usedStructures, Vector localStructures )
    {
	RPCParam param;
        if ( localStructures == null )
	{
          localStructures = new Vector();
	}

	// complete must have been called first; params is null until then.
	Enumeration elements = this.params.elements();
	while ( elements.hasMoreElements() )
	{
	    param = (RPCParam)(elements.nextElement());
	    if (param.getType()=='S')
	    {
		localStructures.addElement(param.getIdlName());
	    }
	    if (param.getType()=='G')
	    {
		RPCStructure group = new RPCStructure( idlName );
		group.complete( param.fields );
		group.structuresInUse( usedStructures, localStructures );
	    }
	}
    }
}
