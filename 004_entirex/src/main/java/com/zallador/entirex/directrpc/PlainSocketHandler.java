/*
 * Does socket I/O directly on a SocketChannel. Reads go straight to the channel, and writes send a
 * whole array of buffers in one gathering call. If any buffer still has bytes left, the array is
 * kept and the key is switched to writable interest, so writeViaSelect can resume it later. A
 * complete write switches the key back to readable.
 */
package com.zallador.entirex.directrpc;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class PlainSocketHandler
extends SocketHandler {

    private ByteBuffer[] writeBuffers;

    public PlainSocketHandler(
    SocketTransportSession socketTransportSession,
    State state,
    Selector socketSelector,
    SocketChannel socketChannel,
    String socketAddress,
    Processor processor,
    SelectionKey key,
    SocketListener socketListener) {
        super(socketTransportSession,
              state,
              socketSelector,
              socketChannel,
              socketAddress,
              processor,
              key,
              socketListener);
    }

    protected void shutdown() {}

	protected int read(ByteBuffer buffer) throws IOException {
		// Returns the count of bytes read, or -1 at end of stream, as SocketChannel.read reports
		// it.
		return socketChannel.read(buffer);
	}

	public void write(ByteBuffer[] buffers) throws IOException {
	boolean logging = logger.traceEnabled();
	if (logging) for (ByteBuffer b : buffers)
		logger.log("Buffer before write: " + b);
	long r = socketChannel.write(buffers);
	if (logging) logger.log("Write reply to SocketChannel " + socketChannel + ", written=" + r);
	// One partly sent buffer marks the whole write incomplete, so the full array is kept.
	boolean completeWrite = true;
	for (ByteBuffer b : buffers) {
		if (logging) logger.log("Buffer after write: " + b);
		if (b.hasRemaining())
			completeWrite = false;
	}
	if (completeWrite) {	
	    super.setKeyReadable();
	}
	else {
	    // keep the unwritten rest for the next writable selection
	    writeBuffers = buffers;
	    super.setKeyWritable();
	}
}

	public void writeViaSelect() throws IOException {
		ByteBuffer[] b = writeBuffers;
		// The field is cleared before resending, so only a new partial write stores buffers again.
		writeBuffers = null;
		write(b);
}

} // end of class PlainSocketHandler
