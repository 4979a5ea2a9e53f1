package com.zallador.entirex.ims.extractor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the base for the tree structure.
 * It implements the default state of a node used in the tree.
 */

public class MisNode
{

    /**
     * protected member variables.
     */

    protected boolean                        m_bAvailable = true;	//our node is per default available
    protected String                         m_sName  = null;
	
    /**
     * Constructors.
     */
    public MisNode()
    {

    }

    public MisNode( String name )
    {

      m_sName = name;

    }

	
    public void setName(String sName)
    {
	m_sName = sName;

    }
    public String getName()
    {
	return(m_sName);
    }

    public String toString()
    {

      String name = "";
      
      // A null name is shown as an empty string.
      if ( m_sName != null )
	{
	  name = m_sName;
	}

      return( name);
    }

    public boolean getAvailable()
    {

      return( m_bAvailable );
    }

    public void setAvailable( boolean bNewState )
    {

      m_bAvailable = bNewState;
    }

    public String getObjectName()
    {

	// The base node reports an empty object name.
	return("");

    }

    private final Vector<MisNode>             childs = new Vector<MisNode>();

    /**
     * Children keep the order in which they were added, and children() enumerates them in that
     * order.
     */
    public void add(MisNode o)
    {
	childs.add(o);
    }

    public int getChildCount()
    {
	return childs.size();
    }

    public Enumeration<MisNode> children()
    {
     	return childs.elements();
    }

    public MSG getChildAt(int i)
    {

	// This cast throws if the child at index i is not an MSG.
	return( (MSG)childs.elementAt(i) );

    }
	
}
