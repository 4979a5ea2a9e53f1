/*
 * Converts between raw COBOL byte buffers and the bridge's request/response data. COBOL input is
 * read from the bridge machine's dynamic parameter cobolInput, and COBOL output leaves as a thrown
 * ResponseBufferHandlingException rather than a return value. init and start must run first, since
 * the dumps read the stored configuration and getInputBuffer reads the stored machine. Interface
 * type B data is a parameter list cut or joined by lengths; other types travel as one buffer.
 */
package com.zallador.entirex.cobconverter;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.cobol.ProgramRequestResponseData;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.CobolTransporter;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.ResponseBufferHandlingException;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Properties;

class CobolConverterTransporter extends CobolTransporter {

    /**
     * Cast from the init argument; used only for the encoding of the byte dumps.
     */
    private CobolConverterConfiguration configuration;
    /**
     * Its dynamic parameters hold the cobolInput buffer that getInputBuffer reads.
     */
    private BridgeMachine machine;

    @Override
    public void init(Configuration configuration) {
        super.init(configuration);
        this.configuration = (CobolConverterConfiguration) configuration;
    }
    
    @Override
    public void start(BridgeMachine machine) throws TransporterException {
    	super.start(machine);
        this.machine = machine;
    }

    // Cobol -> IData
    public RequestResponseData receiveOnly(TransporterProperties props) throws TransporterException {
        Dump.log("Cobol Converter: converting from COBOL data");
        
        byte[] bytes = getInputBuffer();
        if (bytes == null) {
            // A missing buffer is an error here, while sendReceive treats it as a request to
            // convert the other way.
            throw new TransporterException(300, "Value for " + ("BLOB_" + "cobolInput").substring("BLOB_".length()) + " misssing");
        }
        if (props.getInterfaceType() == 'B') {
            // Interface type B: no request data comes with the call, the lengths are the layout's
            FormatBufferEntries layout = props.getFormatter().getCompleteFormat();
            int[] lengths = new int[layout.size()];
            for (int i = 0; i < lengths.length; i++) {
                // Each entry's COBOL length becomes one parameter's size, in layout order.
                lengths[i] = layout.getEntry(i).getCobolLength();
            }
            return toParameters(bytes, lengths);
        }
        // Other interface types keep the whole input as one unsplit buffer.
        return new ByteBufferRequestResponseData(bytes);
    }
    
    private byte[] getInputBuffer()  throws TransporterException {
        // Get the input buffer from the dynamic parameters of the bridge machine
        Properties in = machine.getDynamicParameters();
        Object inObj = null;
        if (in != null) {
            // The five-character BLOB_ prefix is cut off, so the key is cobolInput.
            inObj = in.get(("BLOB_" + "cobolInput").substring("BLOB_".length()));
        }
        if (inObj == null) {
            // Null both when there are no dynamic parameters and when the key is absent; each
            // caller decides what that means.
            return null;
        }
        if (!(inObj instanceof byte[])) {
            throw new TransporterException(301, "Value for " + ("BLOB_" + "cobolInput").substring("BLOB_".length()) + " is not of type byte[]");
        }
        byte[] bytes = (byte[]) inObj;
        Dump.dumpBytes("Cobol Converter: COBOL input buffer ", bytes, bytes.length, 2, configuration.getEncoding());
        return bytes;
    }
    
    // IData -> Cobol
    public void sendOnly(TransporterProperties props, RequestResponseData inData) throws TransporterException {
        // idataToBlob never returns normally, so neither does this method; the COBOL output
        // reaches the caller inside the exception.
        idataToBlob(props, inData);
    }
    
    private RequestResponseData idataToBlob(TransporterProperties props, RequestResponseData inData) {
        Dump.log("Cobol Converter: converting to COBOL data");
        // Interface type B (batch linkage) comes as the program's parameter list: the COBOL buffer
        // is the parameters one after another, an output-only one as a zero area of its length.
        // Other types come as a ByteBufferRequestResponseData; for CICS interface types it starts
        // with the 12 bytes of the CICS data area header, the last of them the length of the data
        // that follow.
        byte[] bytes;
        if (inData instanceof ProgramRequestResponseData) {
            ProgramRequestResponseData program = (ProgramRequestResponseData) inData;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < program.getParameterValues().length; i++) {
                byte[] value = program.getParameterValues()[i];
                // Example: lengths {4, 3} with values {ABCD, null} give 7 bytes, the last three of
                // them zero.
                out.writeBytes(value != null ? value : new byte[program.getParameterLengths()[i]]);
            }
            bytes = out.toByteArray();
            Dump.dumpBytes("COBOL Converter: COBOL output buffer ", bytes, bytes.length, 2, configuration.getEncoding());
            // The joined bytes are handed back inside this exception rather than as a return
            // value.
            throw new ResponseBufferHandlingException(bytes);
        }
        ByteBuffer buffer = ((ByteBufferRequestResponseData) inData).getByteBuffer();
        if (props.getInterfaceType() == 'D' || props.getInterfaceType() == 'W') {
            // Skipping eight header bytes makes getInt read bytes 8 to 11 as the data length; a
            // value of 20 there copies the next 20 bytes.
            buffer.position(buffer.position() + 8);
            bytes = new byte[buffer.getInt()];
        } else {
            // Other types copy everything from the current position to the limit.
            bytes = new byte[buffer.remaining()];
        }
        buffer.get(bytes);
        Dump.dumpBytes("COBOL Converter: COBOL output buffer ", bytes, bytes.length, 2, configuration.getEncoding());         
        throw new ResponseBufferHandlingException(bytes);
   }

    // IData -> Cobol; Cobol -> IData
    public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData inData) throws TransporterException {

        // Whether cobolInput is present picks the direction: absent means IData to COBOL, present
        // means COBOL to IData.
        byte[] bytes = getInputBuffer();
        if (bytes == null) {
            // Throws ResponseBufferHandlingException with the output bytes instead of returning.
            return idataToBlob(props, inData);
        }
        Dump.log("Cobol Converter: converting from COBOL data");
        if (inData instanceof ProgramRequestResponseData) {
            // Here the request's own parameter lengths drive the split, not the formatter layout
            // that receiveOnly uses.
            return toParameters(bytes, ((ProgramRequestResponseData) inData).getParameterLengths());
        }
        return new ByteBufferRequestResponseData(bytes);
    }

    // Interface type B: the buffer is cut into the program's parameters by their lengths
    private static RequestResponseData toParameters(byte[] bytes, int[] lengths) {
        byte[][] params = new byte[lengths.length][];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < lengths.length; i++) {
            params[i] = new byte[lengths[i]];
            // ByteBuffer.get throws BufferUnderflowException when the bytes are fewer than the
            // summed lengths, and extra trailing bytes are ignored; for example, lengths {2, 3}
            // over 6 bytes give parts of 2 and 3 bytes and drop the last byte.
            buffer.get(params[i]);
        }
        return new ProgramRequestResponseData(params, null);
    }
    
    public void reliableSend(TransporterProperties props, RequestResponseData inData) throws TransporterException {
        throw new TransporterException(400, "Reliable Send not supported");
    }
    
    // conversation! not supported
    public void startSession(TransporterProperties props) throws TransporterException {
        throw new TransporterException(302, "Conversations not supported");
    }
    /**
     * Does nothing, since startSession already refuses to open a conversation.
     */
    public void commitSession(TransporterProperties props) {
        // conversation! not supported
    }
    public void abortSession(TransporterProperties props) {
        // conversation! not supported
        
    }
    
    public String ping() {
        return null;
    }
    public void shutdown() {
    }

    public void setAppMon(AppMon appMon) {
        // not supported
    }
}
