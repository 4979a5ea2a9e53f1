package com.zallador.entirex.idl;

/**
 * This class is used to store information about a parameter in the IDL file.
 * These information will be used to calculate the Wrapper Protocol.
 */
class WrapperProtocolInfo
{
    /**
     * Starting protocol; incRequiredProtocol only raises it.
     */
    private int requiredProtocol = 1110;
    private boolean hasKanji = false;
    private boolean hasGroup;
    private boolean hasGroupWithIndex;
    private boolean hasVariableOutParameter;

    void setRequiredProtocol(int protocol)
    {
        requiredProtocol = protocol;
    }

/**
 * Upgrades the protocol in case that the given protocol is higher
 * @param protocol the protocol which can be higher than the actual protocol
 */
    void incRequiredProtocol(int protocol)
    {
        if (protocol > requiredProtocol)
            requiredProtocol = protocol;
    }


    int getRequiredProtocol()
    {
        return requiredProtocol;
    }

    void hasKanji(boolean b)
    {
        hasKanji = b;
    }

    boolean hasKanji()
    {
        return hasKanji;
    }

    void hasGroup(boolean b) {
        hasGroup = b;
    }

    boolean hasGroup() {
        return hasGroup;
    }
    void hasGroupWithIndex(boolean b){
        this.hasGroupWithIndex=b;
    }
    boolean hasGroupWithIndex(){
        return hasGroupWithIndex;
    }

    boolean hasVariableOutParameter(){
        return this.hasVariableOutParameter;
    }
    void hasVariableOutParameter(boolean b){
        // Once true, this flag stays true; passing false never clears it.
        this.hasVariableOutParameter=(this.hasVariableOutParameter==true || b==true);
    }
}
