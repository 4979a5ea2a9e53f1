package com.zallador.entirex.xml.rt;

import java.util.Hashtable;

class EncodedConstants {
    // define the hash table for the EncodedConstant objects
    static Hashtable<String, EncodedConstant> ht = new Hashtable<String, EncodedConstant>();
    static {
        String sCharset = null;
        sCharset = "UTF8";
        ht.put(sCharset, new EncodedConstant(sCharset));
        sCharset = System.getProperty("file.encoding");
        ht.put(sCharset, new EncodedConstant(sCharset));
    }
    // Returns the cached EncodedConstant for a charset, creating it on first use
    static EncodedConstant getInstance(String sCharsetName) {
        EncodedConstant ec = ht.get(sCharsetName);
        if (ec == null) {
            ec = new EncodedConstant(sCharsetName);
            ht.put(sCharsetName, ec);
        }
        return ec;
    }
}
