package com.zallador.entirex.applinx;

/**
* The class <code>Type</code> holds an ApplinX type constant.
*/
class Type {
    /**
     * The wrapped constant is set once in the constructor and never changed; it may be null if the
     * caller passes null.
     */
    private ApplinXConstants.TYPE type;
    
    Type(ApplinXConstants.TYPE type) {
        this.type = type;
    }
    
    ApplinXConstants.TYPE getType() {
        return type;
    }
}
