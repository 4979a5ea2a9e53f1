package com.zallador.entirex.aci;

/**
  This abstract class is the basis of all <i>EntireX</i> Bridge service implementations.
  <br>
  <br>
  <dfn>
  The methods of the service class correspond to the function calls in a Bridge application.
  </dfn>
  <p>
  The following table helps you to find the appropriate methods of the <b>BridgeService</b>:
  </p>
  <br />
  <div align="center"><center>
  <table border="1" cellpadding="0" cellspacing="0" width="632" style="border-collapse: collapse" bordercolor="#111111">
    <tr>
      <td width="161" bgcolor="#000080"><b><font color="#FFFFFF">Function</font></b></td>
      <td width="160" bgcolor="#000080"><b><font color="#FFFFFF">ACI</font></b></td>
      <td width="161" bgcolor="#000080"><b><font color="#FFFFFF">Java</font></b></td>
      <td width="148" bgcolor="#000080"><b><font color="#FFFFFF">EntireX</font></b></td>
    </tr>
    <tr>
      <td width="161">SET-LIBRARY</td>
      <td width="160">N/A</td>
      <td width="161">N/A</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">GET-LIBRARY</td>
      <td width="160">N/A</td>
      <td width="161">N/A</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">CALL-SERVER</td>
      <td width="160">CALL-BROKER</td>
      <td width="161">callServer</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">CLOSE-CONV</td>
      <td width="160">CLOSE-CONV</td>
      <td width="161">closeConversation</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">CLOSE-CONV</td>
      <td width="160">CLOSE-CONV</td>
      <td width="161">closeConversationCommit</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">SET-COMPRESSION</td>
      <td width="160">ACI_SET_COMPRESSION</td>
      <td width="161">setCompression</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">GET-COMPRESSION</td>
      <td width="160">ACI_GET_COMPRESSION</td>
      <td width="161">getCompression</td>
      <td width="148"> </td>
    </tr>
  </table>
  </center></div>
  <br>

  <hr>
 */
public abstract class BridgeService
  extends BrokerService
{
  /**
   * Fixed header length: 76 bytes, laid out in buildHeader as 4+3+3+2+48+4+12.
   */
  static final int HEADER_LEN = 76;
  /**
   * The return code lies in bytes 12-15 of the reply header, inside the 48-byte
   * call-broker-data-buffer area.
   */
  static final int ABEND_OFFSET = 12;
  static final int ABEND_LEN = 4;
  /**
   * Error text lies in bytes 16-55, right after the return code.
   */
  static final int ERRMSG_OFFSET = 16;
  static final int ERRMSG_LEN = 40;

  /**
    ACI marshalling support class.
   */
  protected Marshal marshal = new Marshal();

  protected boolean compression = true; // BRIDGE has always compression
  private String functionKey;
  private String row;
  private String column;
  private String transactionCode;

  /**
    Storage for buffer management.
  */
  private int sendLen;

  /**
    Storage for buffer management.
  */
  private int sendIndex;

  /**
    Storage for buffer management.
  */
  private int receiveLen;

  /**
    Storage for buffer management.
  */
  private int receiveIndex;

  /**
    Storage for buffer management.
  */
  private byte[] sendBuffer;

  /**
    Storage for buffer management.
  */
  private byte[] receiveBuffer;

  /**
   * The compression argument is accepted only for signature parity and is dropped; compression is
   * always on.
   */
  protected BridgeService( Broker broker, String clientBrokerId, String libraryName, boolean compression )
  {
    this( broker, clientBrokerId, libraryName );
  }

  protected BridgeService( Broker broker
                         , String clientBrokerId
                         , String libraryName
                         )
  {
    // libraryName is not stored; the Bridge table lists SET/GET-LIBRARY as N/A.
    super( broker, clientBrokerId);
  }

  //------------------------------------------------------
  // Stub functions; compression is always on.
  //------------------------------------------------------
  public final void setCompression( boolean compression)
  {
  }

  /**
   * Always true, whatever setCompression was given.
   */
  public final boolean getCompression()
  {
    return true;
  }

  protected final void setCompression2()
  {
  }

  public void setFunctionKey( String key)
  {
    functionKey = key;
  }

  public void setRow( String row)
  {
    this.row = row;
  }

  public void setColumn( String column)
  {
    this.column = column;
  }

  /**
   * Set the transaction code.
   */
  public void setTransactionCode( String transactionCode)
  {
    this.transactionCode = transactionCode;
  }

  /**
   * Return the transaction code.
   */
  public String getTransactionCode()
  {
    return transactionCode;
  }

  /**
    Builds the Bridge header.
    @see BrokerService#buildHeader()
  */
  protected final
    void buildHeader(
      byte buffer[],
      String ddName,
      int sendHeaderLen,
      int sendLength,
      int receiveLength,
      String apiKey,
      boolean handleErr
  ) {
    // calculate length for Bridger message
    if ( !handleErr )
    {
      // Without error handling, the header, send and receive areas all go into one send buffer.
      this.sendLen = HEADER_LEN + sendLength + receiveLength;
      this.receiveLen = this.sendLen;
      this.receiveIndex = HEADER_LEN;
    }
    else
    {
      // With error handling, send and reply each carry the 76-byte header, and the reply data is
      // read from right after it.
      this.sendLen = HEADER_LEN + sendHeaderLen + sendLength;
      this.receiveLen = HEADER_LEN + sendLength + receiveLength;
      this.receiveIndex = HEADER_LEN;
    }

    // Reallocated only on a length change, so the header written below always fits the exact size
    // callServer checks.
    if ( this.sendBuffer == null
        || this.sendBuffer != null && this.sendBuffer.length != sendLen
       )
    {
      this.sendBuffer = new byte [ sendLen ];
    }
    this.sendIndex = 0;

    // The header fields are written in order from offset 0; the offsets in the comments below must
    // add up to HEADER_LEN.
    marshal.setBuffer( this.sendBuffer, this.sendIndex);

//    call-broker-function-key     offset 0
    marshal.appendString( this.functionKey, 4); // X(04)

//    call-broker-row              offset 4
    marshal.appendString( this.row, 3);  // 9(3)

//    call-broker-column           offset 7
    marshal.appendString( this.column, 3); // 9(3)

//    call-broker-stub             offset 10
    marshal.appendBlanks( 2);      // X(2)

//    call-broker-data-buffer      offset 12
    marshal.appendBlanks( 48);     // X(48)

//    call-broker-tran-code        offset 60
    marshal.appendString( this.transactionCode, 4);    // X(4)

//    reserved                     offset 64
    marshal.appendBlanks( 12);     // X(12)

  }

  private BrokerMessage msgToSend = new BrokerMessage ();

  /**
    Sends the message to a server and waits for a reply.
    @see Broker
   */
  protected final
    void callServer() throws BrokerException
  {
    // The marshalled end must equal sendLen, covering the 76-byte header plus the caller's data.
    this.sendIndex = marshal.getIndex();
    if ( sendIndex != sendLen )
    {
      String[] msgInserts = new String [] { Integer.toString( sendIndex )
                                          , Integer.toString( sendLen ) };
      BrokerException.error( "0200", msgInserts );
    }

    msgToSend.setMessage( this.sendBuffer );
    // The reply limit is never below 4096 bytes, even when receiveLen is smaller.
    setMaxReceiveLen( Math.max(4096, receiveLen) );

    // send data to Broker

    BrokerMessage pCC = null;
    if ( this.conversationObj != null )
    {
      pCC = this.conversationObj.sendReceive( this.msgToSend );
    }
    else
    {
      pCC = this.sendReceive( this.msgToSend );
    }
    if ( pCC == null )
    {
      BrokerException.error( "0201", null );
    }
    receiveBuffer = pCC.getMessage();
    marshal.setBuffer( receiveBuffer, receiveIndex );

    // Replies shorter than the header cannot hold the return code or error text read below, so
    // they raise error 0202.
    if ( receiveBuffer.length < HEADER_LEN )
    {
      // received data incomplete
      String[] msgInserts = new String [] { Integer.toString (receiveBuffer.length) };
      BrokerException.error( "0202", msgInserts);
    }

    // check return from Bridge
    String retCode = new String( receiveBuffer, BridgeService.ABEND_OFFSET, BridgeService.ABEND_LEN ).trim();
    if ( retCode.length() != 0 && !retCode.equals( "0000"))
    {
      String errText = new String( receiveBuffer
                                 , BridgeService.ERRMSG_OFFSET
                                 , BridgeService.ERRMSG_LEN );
      String[] msgInserts = new String [] { errText, retCode };
      BrokerException.error( "0500", msgInserts);
      if ( receiveBuffer.length != receiveLen )
      {
        // received data don't match
        String[] msgInserts2 = new String [] { Integer.toString (receiveBuffer.length)
                                             , Integer.toString (receiveLen) };
        BrokerException.error( "0208", msgInserts2 );
      }
    }
  }

  private Conversation conversationObj;

  private static final String CALL_CLOSECONV  = "CB";
  private static final String CALL_COMMITCONV = "CE";

  /**
    Connects the broker object and the conversation object. Thus it is possible to use
    a broker object for more than one connection.
    @param conversationObj
    @see #setConversation
    @see #closeConversation
   */
  public final void setConversation( Conversation conversationObj)
  {
    if ( conversationObj == null )
    {
      throw new IllegalArgumentException( "setConversation: no Conversation object");
    }

    this.conversationObj = conversationObj;
  }

  private void doCloseConv( String callType)
    throws BrokerException
  {
    conversationObj.end();
    this.conversationObj = null;
  }

  /**
   Closes the connection. Message conversation and message transaction will be ended.
   @see #setConversation
   @see #closeConversationCommit
   */
  public final void closeConversation()
    throws BrokerException
  {
    doCloseConv( CALL_CLOSECONV);
  }

  /**
    Closes the connection. Message conversation and message transaction will be ended.
    @see #setConversation
    @see #closeConversation
   */
  public final void closeConversationCommit()
    throws BrokerException
  {
    doCloseConv( CALL_COMMITCONV);
  }

  //----------------------------------------------------------------------------
  //  Initialize for server
  //----------------------------------------------------------------------------
  final boolean initServerCall ( byte[] replyBuffer
                               , boolean isBridgeToServer )
  {
    // Server replies are unmarshalled from offset 0, with no header skipped.
    this.receiveBuffer = replyBuffer;
    this.receiveIndex = 0;
    marshal.setBuffer( receiveBuffer, 0);
    return true;
  }

}
