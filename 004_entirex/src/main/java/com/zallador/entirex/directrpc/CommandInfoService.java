package com.zallador.entirex.directrpc;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Handling of service class for info and command service. 
 * 
 * This is for handling BND_DATA_S structure and 
 * similar structures
 *
 */
abstract class CommandInfoService {
    
    /**
     * Put n zero bytes in the output buffer
     * @param output buffer
     * @param n number of zero bytes
     */
    void putZeros(ByteBuffer output, int n) {
       // Nothing is written when n is 0 or negative. The buffer must have n bytes free, or put()
       // throws BufferOverflowException.
       for (int i=0; i < n; i++) {
            output.put((byte)0);
       }
    }
    
    /**
     * Put string to output
     * @param output buffer
     * @param value string
     * @param maxlen maximum length in bytes
     * @param data info service data for conversion
     */
    void putString(ByteBuffer output, String value, int maxlen, InfoServiceData data) {
        EncodeDecode.stringToBytes(Util.aFixed(value, maxlen), data.charset, output);
    }
    
    /**
     * Put blanks to output buffer
     * @param output buffer
     * @param n number of bytes
     * @param data info service data for byte to blank
     */
    void putBlanks(ByteBuffer output, int n, InfoServiceData data) {
        byte blankByte = EncodeDecode.blankToByte(data.charset);
        for (int i=0; i < n; i++) {
            output.put(blankByte);
        }
    }
    
    /**
     * write the header returned by command and info service
     * see BND_DATA_S and similar
     *
     * @param buffer output buffer
     * @param numItems number of possible items 
     * @param data info service data
     * @param error error code
     */
   void writeHeader(ByteBuffer buffer, int numItems, InfoServiceData data, int error) {
      // These eight ints make up the 32-byte base that InfoServiceData.headerSize starts from. Any
      // field added here must also be counted there.
      buffer.putInt(error);
      buffer.putInt(data.totalItems);
      buffer.putInt(numItems);
      buffer.putInt(32);
      buffer.putInt(32);
      buffer.putInt(32);
      buffer.putInt(32);
      buffer.putInt(32);
      // Version 4 adds 8 bytes. Version 5 adds 4 + 8 + 40 = 52 bytes, assuming one byte per
      // character. Version 6 adds 8 more, so a version 6 header is 100 bytes.
      if (data.version >= 4) {
          putZeros(buffer, 8);
          
          if (data.version >= 5) {
              buffer.putInt(0);
              putString(buffer, "00000000", 8, data);
              putBlanks(buffer, 4 * 10, data);
          }
          if (data.version >= 6) {
              buffer.putInt(0);
              buffer.putInt(0);
          }
      }
    }
    
   /**
    * Data for managing the server commands and info services
    */
    static class InfoServiceData {
        
        // version          Brokerversion
        int version;
        
        // byte order
        boolean bigEndian;

        // total number of possible items
        int totalItems;

        // the index in the next reply
        int index;
        
        // the size of the header
        int headerSize;

        // the size of an item
        int itemSize;
        
        // service itemServices[]
        Service[] services;

        // server itemServers[]
        Server[] servers;

        // convId itemConversation[]
        Conversation[] conversations;
        
        /** charset of messages */
        Charset charset;
        
        /**
         * After an EOF no further data can be requested even if the data size for one data invocation was not reached
         */
        boolean eofProvided;
        
        int remainingItems;
       
        /**
         * headerSize must match the bytes writeHeader emits for the same version. For example,
         * version 5 gives 32 + 8 + 52 = 92.
         */
        InfoServiceData(int version, boolean bigEndian, Charset charset) {
            this.bigEndian = bigEndian;
            this.version = version;
            this.charset = charset;
            headerSize = 32;
            if (version >= 4) headerSize += 8;
            if (version >= 5) headerSize += 52;
            if (version >= 6) headerSize += 8;
        }  
    }

}
