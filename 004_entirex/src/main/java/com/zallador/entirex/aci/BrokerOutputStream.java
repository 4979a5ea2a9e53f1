/*
 * Collects outgoing bytes in one array and sends them in a single write on flush, either to an
 * OutputStream or to the socket's NIO channel, depending on the constructor. Callers fill it with
 * write, writeInt and writeShort; nothing leaves before flush or close. Close flushes first and
 * then drops the buffer.
 */
package com.zallador.entirex.aci;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

class BrokerOutputStream {
  private static final int MIN_BUFFER_SIZE = 512;
  private OutputStream     out;
  private byte[]           buffer;
  private int              count   = 0;
  private SocketChannel    channel;

  BrokerOutputStream(OutputStream out, int buffersize) {
    this.out = out;
    // Requested sizes below 512 are raised, so 100 gives a 512-byte buffer.
    buffersize = Math.max(buffersize, MIN_BUFFER_SIZE);
    this.buffer = new byte[buffersize];
  }
  
  BrokerOutputStream(Socket socket, int buffersize) {
    this.channel = socket.getChannel();
    buffersize = Math.max(buffersize, MIN_BUFFER_SIZE);
    this.buffer = new byte[buffersize];
  }

  void setSize(int size) {
    // Only grows, and the new array does not receive the bytes already written.
    if (size > buffer.length) {
      buffer = new byte[size];
    }
  }

  void write(byte b[], int off, int len) throws IOException {
    // With 500 of 512 bytes used, writing 20 gives 520, so it throws and nothing is copied.
    if ((count + len) <= buffer.length) {
      System.arraycopy(b, off, buffer, count, len);
      count += len;
    } else {
      throw new IOException("BrokerOutputStream: Buffer overflow");
    }
  }

  void writeInt(int i) {
    // Unlike write, there is no space check here, and count advances by 4.
    BrokerImplTransport.serInt(buffer, count, i);
    count += 4;
  }

  void writeShort(int s) {
    BrokerImplTransport.serShort(buffer, count, s);
    count += 2;
  }

  void flush() throws IOException {
    // An empty buffer causes no write and no flush.
    if (count > 0) {
      if (channel == null) {
        out.write(buffer, 0, count);
        count = 0;
        out.flush();
      } else {
        channel.write(ByteBuffer.wrap(buffer, 0, count));
        count = 0;
      }
    }
  }

  void close() throws IOException {
    flush();
    if (channel == null) {
      out.close();
    } else {
      channel.close();
    }
    // After this, any write or flush fails on the null buffer.
    buffer = null;
  }
}
