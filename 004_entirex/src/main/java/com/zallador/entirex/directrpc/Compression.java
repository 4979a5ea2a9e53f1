package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Support of compression/decompress
 *
 */
public class Compression {
   
    /** Logger object */
   private Logger logger;

   /**
    * Constructor
    * @param logger logger object to be used
    */
   public Compression(Logger logger) {
       this.logger = logger;
   }

   /**
    * Compress to zlib format if enabled
    * @param compressLevel negotiated compression level
    * @param uncompressedData data to be compressed
    * @return compressed data or uncompressedData, never null
    * @throws IOException compression failed 
    */
   ByteBuffer compress(int compressLevel, ByteBuffer uncompressedData) throws IOException {
       ByteBuffer dataToSend;
       // Level 0 is pass-through, and the caller's buffer itself is returned.
       if (compressLevel != 0) {
          // compress with requested level
          ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
          Deflater compresser = new Deflater(compressLevel);
          // The Deflater is supplied by the caller, so closing the stream does not end it. That is
          // why end() is called explicitly.
          try (DeflaterOutputStream out = new DeflaterOutputStream(bout, compresser)) {
             byte[] tmp = Util.getByteArray(uncompressedData);
             int uncompressedDataLength = tmp.length; // only for logging/debug 
             out.write(tmp);
             // Without finish() the tail of the deflate stream would be missing from bout.
             out.finish(); // flush all compressed data before the deflater is released
             compresser.end(); // free resources
             dataToSend = ByteBuffer.wrap(bout.toByteArray());
             if (logger.traceEnabled()) {
                logger.log("Compressing with level " + compressLevel + ", uncompressed length: " + uncompressedDataLength + ", compressed length:" + dataToSend.remaining());
                logger.dumpBytes("Compressed data: ", dataToSend, null);
             }
          } 
       } else {
          dataToSend = uncompressedData;
       }
       return dataToSend;
   }

    /**
     * Decompress from zlib format. 
     * @param decompressLevel for testing enabled 
     * @param data received data   
     * @param uncompressedDataLength expected uncompressed data length
     * @exception IOException decompress error
     * @return decompressed data or reply if not enabled, never null
     */
    public byte[] decompress(int decompressLevel, byte[] data, int uncompressedDataLength) throws IOException {
        // Level 0 returns the input array unchanged.
        if (decompressLevel != 0) {
            // A negative length is rejected before it is used as a buffer size or read limit.
            if (uncompressedDataLength < 0) {
               throw new IOException("Invalid uncompressed length: " + uncompressedDataLength);
            }
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            Inflater decompresser = new Inflater();
            try (InflaterInputStream in = new InflaterInputStream(bin, decompresser, data.length)) {
               // decompress
               int readBytes = 0;
               byte[] decompData = null;
               if (logger.traceEnabled()) {
                  logger.log("decompressing with level " + decompressLevel + ", uncompressed length: " + uncompressedDataLength + ", compressed length: " + data.length);
                  logger.dumpBytes("compressed data: ", data.clone(), null);
               }
               // grow with the data actually inflated instead of trusting the announced length
               ByteArrayOutputStream decompOut = new ByteArrayOutputStream(Math.min(uncompressedDataLength, 512));
               byte[] chunk = new byte[4096];
               int n;
               // Reading stops at the announced length or at end of stream, whichever comes first.
               // Inflated data beyond the announced length is never read, which caps memory use.
               while (readBytes < uncompressedDataLength
                     && (n = in.read(chunk, 0, Math.min(chunk.length, uncompressedDataLength - readBytes))) > 0) {
                  decompOut.write(chunk, 0, n);
                  readBytes += n;
               }
               decompData = decompOut.toByteArray();
               decompresser.end(); // free resources
               data = decompData;
               if (logger.traceEnabled()) {
                   logger.dumpBytes("decompressed data:", data.clone(), null);
                }
               // Output shorter than announced is an error. For example, 1000 bytes announced but
               // only 800 inflated throws. Output longer than announced goes undetected because
               // reading stops at the limit.
               if (readBytes != uncompressedDataLength) {
                  throw new IOException("Decompression incomplete: read " + readBytes + ", should be " + uncompressedDataLength + " bytes, buffer of " + decompData.length + " bytes allocated.");
               }
            } 
        }
        return data;
    }

}
