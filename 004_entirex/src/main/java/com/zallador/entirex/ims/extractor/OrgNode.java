package com.zallador.entirex.ims.extractor;

/**
 * <br>
 * <p>
 * This node doesn't have to have any functionality for purely
 * organizational purposes
 */

public class OrgNode extends ImprtBase
{

    /**
     * Constructors.
     */
    public OrgNode( String sNodeName )
    {
      // The node only carries a name, used to group other nodes.
      super( sNodeName );

    }

    public OrgNode( String sNodeName, int actionConstant )
    {

      super( sNodeName );

    }


}
