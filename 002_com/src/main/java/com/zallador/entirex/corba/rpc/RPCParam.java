package com.zallador.entirex.corba.rpc;

/**
 * One parameter of an RPC program or structure, as the gateway's IDL parser fills it. The
 * fields and the derivation of names, lengths and format string are those of the wrapper's
 * parameter; <code>complete</code> reports to the gateway's own RPCProgram.
 */
public class RPCParam extends com.zallador.entirex.wrapper.RPCParam
{
    public void complete(RPCProgram program, boolean oldFieldName)
    {
        int dims = complete(program.getMethodName(), oldFieldName);
        char type = getType();
        if (len1 == 0 && (type == 'A' || type == 'K' || type == 'B'))
            program.wpInfo.hasVariableOutParameter(true);
        program.updateMaxDim(dims);
        if (type == 'G')
        {
            program.hasGroup(true);
            if (numDims > 0)
                program.hasGroupWithIndex(true);
        }
    }
}
