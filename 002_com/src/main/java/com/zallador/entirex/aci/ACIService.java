package com.zallador.entirex.aci;

/**
  This abstract class is the basis of all <i>EntireX</i> ACI service implementations.
  <br>
  <br>
  <dfn>
  The methods of the service class correspond to the function calls in an ACI application.
  </dfn>
  <p>
  The following table helps you to find the appropriate methods of the <b>ACIService</b>:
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
      <td width="160">ACI_SET_LIBRARY</td>
      <td width="161">setLibraryName</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">GET-LIBRARY</td>
      <td width="160">ACI_GET_LIBRARY</td>
      <td width="161">getLibraryName</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">CALL-SERVER</td>
      <td width="160">ACI_CALL_SERVER</td>
      <td width="161">callServer</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">CLOSE-CONV</td>
      <td width="160">ACI_CLOSE_CONV</td>
      <td width="161">closeConversation</td>
      <td width="148"> </td>
    </tr>
    <tr>
      <td width="161">CLOSE-CONV</td>
      <td width="160">ACI_CLOSE_CONV</td>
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
public abstract class ACIService
  extends BrokerService
{
  /**
   * Zero, so ACI messages carry no fixed header ahead of the payload in the length sums below.
   */
  static final int HEADER_LEN = 0;

  /**
    ACI marshalling support class.
   */
  protected Marshal marshal = new Marshal();

  /**
    The library name used for the ACI access.
   */
  private String libraryName;

  /**
    Internal flag to indicate compression. Compression cannot be switched off by the user,
    if a conversation was data compressed.
   */
  protected boolean compression;

  /**
    Internal flag to indicate "conversation level compression".
   */
  private boolean compression2;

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

  protected ACIService( Broker broker
                      , String clientBrokerId
                      , String libraryName
                      , boolean compression
                      )
  {
    super( broker, clientBrokerId);
    this.libraryName = libraryName;
    this.compression = compression;
  }


  /**
    @param broker Broker Object.
    @param clientBrokerId client broker ID
                          <br>
    @param libraryName name of the current EntireX Server library
   */
  protected ACIService( Broker broker
                      , String clientBrokerId
                      , String libraryName
                      )
  {
    super( broker, clientBrokerId);
    this.libraryName = libraryName;
  }

  /**
    Sets the library name to be used in the services fully qualified name.
    @param libraryName name of the current EntireX Server library
   */
  public final void setLibraryName( String libraryName)
  {
    this.libraryName = libraryName;
  }

  /**
    @return name of the current EntireX Server library
   */
  public final String getLibraryName()
  {
    return libraryName;
  }

  /**
    Sets compression for a message.
    @param compression boolean value
    @see #getCompression
   */
  public final void setCompression( boolean compression)
  {
    // Conversation-level compression locks compression on; the user cannot switch it off
    // mid-conversation.
    if ( this.compression2 )
    {
      return;
    }
    this.compression = compression;
    this.compression2 = false;
  }

  /**
    @return compression status
    @see #setCompression
   */
  public final boolean getCompression()
  {
    return this.compression;
  }

  /**
    Switches on conversation level compression.
   */
  protected final void setCompression2()
  {
    this.compression = true;
    this.compression2 = true;
  }

  /**
    Builds the ACI header.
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
    // calculate length for compressed/uncompressed
    if ( !handleErr )
    {
      // Without error handling, the send buffer holds send and receive areas together. The send
      // header is counted only when compression is off.
      sendLen = HEADER_LEN + sendLength + receiveLength;
      if ( !compression )
      {
        sendLen += sendHeaderLen;
      }
      receiveLen = sendLen;
      this.receiveIndex = HEADER_LEN;
    }
    else
    {
      // With compression, only the send side is sent, and the reply is sized separately.
      if ( this.compression )
      {
        sendLen = HEADER_LEN + sendHeaderLen + sendLength;
        if ( this.compression2 )
        {
          // Conversation-level compression expects the reply to start after HEADER_LEN; plain
          // compression reads from offset 0.
          receiveLen = HEADER_LEN + sendLength + receiveLength;
          this.receiveIndex = HEADER_LEN;
        }
        else
        {
          receiveLen = sendLength + receiveLength;
          this.receiveIndex = 0;
        }
      }
      else
      {
        // Uncompressed requests and replies share the full layout, so receiveLen equals sendLen.
        // For example, header 10, send 20 and receive 30 give 60 each.
        sendLen = HEADER_LEN + sendHeaderLen + sendLength + receiveLength;
        receiveLen = sendLen;
        this.receiveIndex = HEADER_LEN;
      }
    }

    // allocated send buffer
    if ( this.sendBuffer == null
        || this.sendBuffer != null && this.sendBuffer.length != sendLen
       )
    {
      this.sendBuffer = new byte [ sendLen ];
    }
    this.sendIndex = 0;

    // Marshalling for the request must start from here after every buildHeader call.
    marshal.setBuffer(this.sendBuffer, this.sendIndex);

  }

  private BrokerMessage msgToSend = new BrokerMessage ();

  /**
    Sends the message to a server and waits for a reply.
    @see Broker
   */
  protected final
    void callServer() throws BrokerException
  {
    // The marshalled end must fill sendLen exactly; a short or long request is reported as error
    // 0200 before anything is sent.
    this.sendIndex = marshal.getIndex();
    if ( sendIndex != sendLen )
    {
      String[] msgInserts = new String [] { Integer.toString( sendIndex )
                                          , Integer.toString( sendLen ) };
      BrokerException.error( "0200", msgInserts );
    }

    msgToSend.setMessage( this.sendBuffer );
    // The reply limit is set from the receiveLen worked out in buildHeader.
    setMaxReceiveLen( receiveLen );
    BrokerMessage pCC = null;
    // An attached conversation routes the call through it; otherwise the service sends on its own.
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
    // The reply is read from receiveIndex, which skips the header when the layout has one.
    marshal.setBuffer( receiveBuffer, receiveIndex );

    // The reply must be exactly receiveLen bytes, or error 0208 is raised.
    if ( receiveBuffer.length != receiveLen )
    {
      String[] msgInserts = new String [] { Integer.toString( receiveBuffer.length ),
                                            Integer.toString( receiveLen ) };
      BrokerException.error( "0208", msgInserts);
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
      // Null is rejected here, so doCloseConv can dereference conversationObj once this has been
      // called.
      throw new IllegalArgumentException( "setConversation: no Conversation object");
    }

    this.conversationObj = conversationObj;
  }

  /**
   * Ends the attached conversation and detaches it, so later calls go through sendReceive
   * directly. It requires setConversation to have been called first.
   */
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
                               , boolean handleBal )
  {
    // Server-side calls always start compressed at message level, with conversation-level
    // compression cleared.
    this.compression = true;
    this.compression2 = false;

    this.receiveBuffer = replyBuffer;

    // Incoming server data is unmarshalled from offset 0.
    this.receiveIndex = 0;

    marshal.setBuffer( receiveBuffer
                     , receiveIndex );

    return true;
  }

}
