package com.zallador.entirex.ims.extractor;

/**
 * <br>
 * <p> This abstract class is the base of all other classes that receives source code as input 
 * and parse it.</p>
 */
public abstract class MsgBased extends ImprtBase
{

    /**
     * Constructor.
     */
    public MsgBased( Str strSrcLine, String srcFileName )
    {
       // The source line and file name are handed unchanged to ImprtBase.
       super( strSrcLine, srcFileName );
    }

    /**
     * This is it the method that will interpret IMS source code.
     */
    protected abstract void parseToken( Str token );
}
