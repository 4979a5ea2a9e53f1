package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.idl.svm.SVMParser;

import java.util.Map;
import java.util.Properties;

/**
 * Class holds the mapping information of an RPC ACI request. It is
 * built from the parsed server mapping meta data or from an RPC message.
 * Instances are stored in and retrieved from a map under a key made of
 * library name and program name.
 */
public class MappingData {
    
    private static final int OFFSET_PROGRAM_NAME    = 7;
    private static final int OFFSET_INTERFACE_TYPE  = 17;
    private static final int OFFSET_TARGET_BUFFERTYPE = 18;
    private String formatBuffer;
    private String valueArea;
    private String programName;
    private String stringArea;
    private String metaData;
    private String svmVersion, key, channelName;
    private char   interfaceType;
    private char   bufferType;
    private char   targetLanguage;
    
    /**
     * Constructor for parsing the IDL meta data.
     * @param parser object of class SVMParser holding parsed IDL meta data
     */
    public MappingData(SVMParser parser) {
        // The default key combines library and program name in the same way as get, so an instance
        // stored by put can be found again.
        this(parser, IDLMetadata.createKey(parser.getLibraryName(),
                                           parser.getProgramName()));
    }
    
    /**
     * Creates an empty instance.
     */
    public MappingData() {
    }
    
    /**
     * Constructor for parsing the IDL meta data.
     * @param parser object of class SVMParser holding parsed IDL meta data
     * @param mappingKey key under which this mapping is stored
     */
    public MappingData(SVMParser parser, String mappingKey) {
        this.formatBuffer      = parser.getFormatAreaBuffer();
        this.valueArea         = parser.getValueAreaBuffer();
        this.programName       = parser.getCobolProgramName();
        this.bufferType        = parser.getBufferType();
        this.stringArea        = parser.getStringAreaBuffer();
        int tpIndex = stringArea.indexOf("TP=");
        if (tpIndex >= 0) {
            // "TP=<length>,<name>" overrides the program name
            int commaIndex = stringArea.indexOf(',', tpIndex);
            // Without a comma after "TP=", the COBOL program name from the parser is kept.
            if (commaIndex > 0) {
                // The digits between "TP=" and the first comma after it give the name length; a
                // non-numeric length throws NumberFormatException, and a length past the end of
                // the string area throws StringIndexOutOfBoundsException.
                int len = Integer.parseInt(stringArea.substring(tpIndex+3, commaIndex));
                programName = stringArea.substring(commaIndex + 1, commaIndex + 1 + len);
            }
        }
        this.metaData          = parser.getMetaDataPart();
        this.svmVersion        = parser.getServerMappingVersion();
        this.channelName       = parser.getChannelName();
        this.interfaceType     = parser.getSourceType();
        this.targetLanguage    = parser.getTargetLanguage();
        this.key               = mappingKey;
        // Interface type 'C' always forces buffer type 'D', whatever the parser reported.
        if (interfaceType == 'C') {
            this.bufferType    = 'D';
        }
    }
    
    /**
     *  Constructor for RPC client request
     * @param message is the RPC request
     */
    public MappingData(RPCMessage message) {
        Properties stringBufferProperties = message.getProperties();
        this.metaData = stringBufferProperties.getProperty("SM");
        this.formatBuffer = message.getRPCFormatbufferString();
        this.valueArea                       = stringBufferProperties.getProperty("VA", "");
        // The metadata must reach past the buffer type offset, so any string of at least 19
        // characters allows the three reads below; a shorter or missing SM property falls back to
        // the message's own values.
        if (metaData != null && metaData.length() > OFFSET_TARGET_BUFFERTYPE) {
            // A TP property takes priority over the program name stored in the metadata, which is
            // read from positions 7 to 14 with blanks trimmed.
            this.programName                 = stringBufferProperties.getProperty("TP",
                                                 metaData.substring(OFFSET_PROGRAM_NAME,15).trim());
            this.bufferType                  = metaData.charAt(OFFSET_TARGET_BUFFERTYPE);
            this.interfaceType               = metaData.charAt(OFFSET_INTERFACE_TYPE);   
        } else {
            this.programName                 = message.getProgramName();
            // Both the buffer type and the interface type are set to a blank when no usable
            // metadata is present.
            this.bufferType                  =  
                this.interfaceType           = ' ';
        }
        // Without an MPV property the version defaults to "SV01".
        this.svmVersion                      = stringBufferProperties.getProperty("MPV", "SV01");
        this.channelName                     = stringBufferProperties.getProperty("CN");
        // The key is built from the message's library and program names, not from a TP override,
        // so lookups by the requested program name still match.
        this.key                             = IDLMetadata.createKey(message.getLibraryName(),
                                                               message.getProgramName());
        // A message supplies no string area, so it is set empty instead of left null.
        this.stringArea                      = "";
        // As in the parser constructor, interface type 'C' forces buffer type 'D'; this check must
        // come after interfaceType is assigned in both branches.
        if (interfaceType == 'C') {
            bufferType                       = 'D';
        }
    }
    
    /**
     * Getter for formatarea 
     * @return the format buffer
     */
    public String getFormatBuffer() {
        return formatBuffer;
    }
    
    /**
     * Getter for valuearea
     * @return the value area
     */
    public String getValueArea() {
        return valueArea;
    }
    
    /**
     * Getter for programName
     * @return The name of the server program
     */
    String getProgramName() {
        return programName;
    }
    
     /**
     * Getter for buffertype
     * @return the buffer type
     */
    char getBufferType() {
        return bufferType;
    }
    
    /**
     * Getter for stringArea
     * @return the string area
     */
    public String getStringArea() {
        return stringArea;
    }
    
    /**
     * Is a string buffer containing all the information for the marshalling engine
     * in an raw format.
     * @return String metaData
     */
    public String getMetaData() {
        return metaData;
    }
    
    /**
     * Getter for the server mapping version.
     * @return the server mapping version
     */
    public String getSvmVersion() {
        return svmVersion;
    }
    
    /**
     * ChannelName
     * @return the channel name
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * Gets the interface type.
     * @return the interface type
     */
    public char getInterfaceType() {
        return interfaceType;
    }

    
    /**
     * Getter for the target language
     * @return the target language
     */
    public char getTargetLanguage() {
        return targetLanguage;
    }
    
    /**
     * Stores this instance under its key and replaces any earlier entry with the same key.
     */
    public void put(Map<String,MappingData> mapping) {
       mapping.put(key, this);
    }
    
    /**
     * Returns null when no mapping is stored for the library and program name.
     */
    public static MappingData get(Map<String,MappingData> mapping, String libraryName, String programName) {
        return mapping.get(IDLMetadata.createKey(libraryName, programName));
    }
    
}
