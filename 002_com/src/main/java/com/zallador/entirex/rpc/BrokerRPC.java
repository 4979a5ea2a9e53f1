/*
 * Marshals parameters into a char request buffer, exchanges it with a remote RPC server over a TCP
 * connection to a broker, and decodes the values in the reply. checkRPCstring parses the endpoint
 * text and opens the socket. Init lays out a header and starts a descriptor area at offset 192;
 * Marshal or putParameter then add one descriptor per parameter through getIndices and
 * insertLength and write the value at bufPos. Call passes the buffer to doTCPIP, which frames it
 * with a binary header and a keyword string, reads the reply and, when the EC code is all zeros,
 * replaces buffer with the reply data. getResult or Unmarshal then find a 1-based parameter by
 * walking the descriptors again (from the request copy sBuf for protocol levels 2 and 3) and
 * decode its value. Cursors, the current type letter and the buffers are unsynchronized instance
 * fields, and each step relies on the fields the previous step left behind.
 */
package com.zallador.entirex.rpc;

import com.zallador.entirex.aci.BrokerSecurity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;

/*
 * This class provides methods to communicate with a Natural RPC server
 * through the EntireX Broker using the Remote Procedure Call (in short 'RPC').
 */

public class BrokerRPC {

    /**
     * bufPos is the write cursor for parameter values during marshalling and the read cursor
     * during result extraction. index is the cursor inside the descriptor area that starts at 192.
     * getIndices and insertLength move the two together, so a new descriptor pushes the values
     * already written further right before the next value is placed at bufPos.
     */
    private int     bufPos;
    private int     index;
    /**
     * Isave receives the position just after the last number read by getanInteger or getaFloat.
     * The array forms of getResult copy it into bufPos to step to the next fixed-width element.
     */
    private int     Isave;
    /**
     * HostPort and HostName hold the values just parsed by checkRPCstring, while hostport and
     * hostname hold those of the open socket. Comparing the two pairs decides whether a new socket
     * is needed. Because hostport starts at -1, the first parse opens a socket through the
     * short-circuit test before hostname, still null, is ever dereferenced.
     */
    private int     HostPort;

    /**
     * iVersion and myVersion describe the same protocol level: one as 1..3, the other as the digit
     * character '1'..'3' that Init writes into header byte 2. setRPCversion keeps the two in step;
     * many branches compare myVersion against '1' or '3'.
     */
    private int     iVersion  = 1;
    private int     hostport  = -1;
    private char    myVersion = (char)(iVersion + 0x30);
    /**
     * myType is the descriptor type letter of the parameter being handled. Marshal and Unmarshal
     * set it from the descriptor text, and insertPAD, insertCHAR, getCHAR, isDT, iString and getDT
     * behave differently for 'B', 'T' and 'D'.
     */
    private char    myType=0x41; // 'A'

    /**
     * aLogon and aConvs record an active logon and an open conversation. setRPCstring uses them to
     * end both before switching endpoints, and loadLibrary uses aConvs to refuse a library change
     * mid-conversation.
     */
    private boolean aLogon    = false;
    private boolean aTrace    = false;
    private boolean aConvs    = false;
    private boolean sData     = false;
    /**
     * wSecurity makes doTCPIP reserve space for and append the encrypted password records and the
     * security token, and read a new token from a LOGON reply. logon sets it; logoff and opening a
     * fresh socket in checkRPCstring clear it.
     */
    private boolean wSecurity = false;

    /**
     * buffer is the request while marshalling and becomes the reply data after a successful SEND.
     * cRecv holds the raw reply as chars. saved keeps a copy of the reply data and sBuf a copy of
     * the request taken in Call; getLengthAndPosition uses both for protocol levels 2 and 3.
     */
    private char[]  buffer;
    private char[]  cRecv;
    private char[]  saved;
    private char[]  sBuf;

    /**
     * bSend is rebuilt on each exchange: first as the outgoing frame, then reallocated to hold the
     * raw reply bytes.
     */
    private byte[]  bSend;
    private byte[]  secToken;
    private byte[]  bPWord;
    /**
     * bnPWord is sized 32 because doENCRYPT copies exactly 32 bytes from it. logon replaces it
     * with the security object's new-password bytes when a new password was loaded.
     */
    private byte[]  bnPWord   = new byte[32];

    private String  tmp;
    private String  HostName;
    private String  hostname;
    private String  ServerPort;
    private String  sbuf;
    private String  mObject;
    private String  mBrokerID;
    private String  sWait;
    private String  mClass;
    private String  mServer;
    private String  mService;
    private String  mUserID;
    private String  mPassword;
    private String  nPassword;
    private String  mLibrary;
    /**
     * Conversation ID sent as the CID keyword with each SEND. It is "NONE" outside a conversation
     * and "NEW" while connecting, which makes doTCPIP take the assigned ID from the reply.
     */
    private String  mConvID = "NONE";
    private String  mToken;
    /**
     * myString accumulates the descriptor text of each marshalled parameter, up to and including
     * its ':'. Unmarshal walks it to recover type and dimensions by location, and Init resets it
     * to null.
     */
    private String  myString;
    private String  ErrCd;
    private String  ErrMsg;

    private Socket         mSocket;
    private DataInputStream  mIn;
    private DataOutputStream mOut;

    private Integer    aInt;
    private BrokerSecurity sObject;

    /**
     * Status values checked by Call on the reply data: the four chars at 13..16 must equal NAT0000
     * and the six at 0x43..0x48 must equal NC0000 for success. NO_OBJECT at 0x28..0x2F reports
     * that the requested service was not found.
     */
    final String NAT0000 = "0000";
    final String NATURAL = "*NAT";
    final String NC0000  = "NC0000";
    final String NO_OBJECT = "*NAT0082";

    /**
     * Helper instance used for dumpIt, toUP and RPCerror; this class never throws it.
     */
    private rpcException aDump = new rpcException(false);
    /**
     * When os.name equals the value tested here, both places that open a socket leave the linger
     * and no-delay options untouched.
     */
    private boolean OS390 = System.getProperty("os.name").equals("OS/390");
    /**
     * Captured once at construction. Its low bytes are written into the header of every frame
     * doTCPIP builds, so all requests from one instance carry the same value.
     */
    long uidtime = System.currentTimeMillis();
    private static final String VERSION = "Java RPC Version=5.1.1.1, Date=1999/01/25";

    // Get RPC version
    public static String getVersion() { return VERSION; }

    // Set Trace ON
    public void traceOn () { aTrace = true; }

    // Set Trace OFF
    public void traceOff() { aTrace = false; }

    // Set RPC version
    public void setRPCversion (int V) {
        // Values outside 1..3 fall back to level 1, so setRPCversion(5) stores '1'. iVersion is
        // then derived back from the char, keeping the two fields equal.
        if (V>=1 && V<=3)
            myVersion = (char)(0x30+V);
        else
            myVersion = (char)(0x31);
        iVersion = myVersion-0x30;
    }

    public int getRPCversion() { return iVersion; }

    public void setBrokerID (int brokerID) {
        // Stores the decimal text of the number, e.g. 42 becomes "42"; doTCPIP sends it as the BID
        // keyword.
        aInt = new Integer(brokerID);
        tmp = aInt.toString();
        mBrokerID = tmp;
    }

    public void setConvID   (String mConvID) { this.mConvID  = mConvID; }
    public void setBrokerID (String mBrokerID) { this.mBrokerID = mBrokerID; }

    /**
     * Null is always rejected. A different library is refused only when one was already set and a
     * conversation is open, because Connect and Disconnect build their requests from mLibrary.
     */
    public void loadLibrary (String mLibrary) throws rpcException {
        if (mLibrary == null)
            throw new rpcException("Library can't be null\n");
        if (this.mLibrary!=null && !this.mLibrary.equals(mLibrary) && aConvs)
            throw new rpcException("Library can't be changed during a conversational session\n");
        this.mLibrary = mLibrary;
    }

    public String getLibrary () { return mLibrary; }
    public void   loadServerName (String mServer) { this.mServer = mServer; }
    public void   loadServerClass (String mClass) { this.mClass = mClass;  }
    public void   loadServerService (String mService) { this.mService = mService; }
    public void   loadUserID   (String mUserID) { this.mUserID = mUserID; }
    public void   loadPassword (String mPassword) { this.mPassword = mPassword; }
    public void   loadSecurityToken (byte[] Token) { secToken = Token; }
    public void   loadNewPassword (String newPassword) { nPassword = newPassword; }
    public void   loadToken (String mToken) { this.mToken = mToken; }
    public String getToken() { return mToken; }
    public byte[] getSecurityToken () { return secToken; }

    // Set WAIT_TIME
    public void setWaitTime (int iValue) {
        // The wait time is kept as text with a seconds suffix, e.g. 30 becomes "30S", and doTCPIP
        // sends it as the W keyword on each SEND.
        aInt = new Integer(iValue);
        sWait = new String(aInt.toString()+"S");
    }

    /**
     * sgOnly is stored in sData. The object itself is used by logon, which calls it while holding
     * the object's monitor.
     */
    public void loadSecurityObject (BrokerSecurity sObj, boolean sgOnly) {
        sData = sgOnly;
        sObject = sObj;
    }

    public BrokerSecurity getSecurityObject () { return sObject; }

    // Checks RPCstring: host:port[.brokerID]@class/server/service
    private void checkRPCstring (String ss) throws rpcException {
        // Parses host:port[.brokerID]@class/server/service, scanning each segment from the
        // previous delimiter. A missing ':', port terminator or either '/' raises an exception
        // that quotes the whole string.
        int i=0, l=0, len = ss.length();
        for (i=0; i<len ; i++) {
           if( ss.charAt(i) == ':' )                 break;
        }
        if (i>=len) throw new rpcException("Invalid String:\n- '"+ss+"'");
        // Example "host1:3000.B7@C1/S1/V1": the host is "host1". The next scan stops at the first
        // '@' or '.', here the '.', so the port text is "3000".
        HostName = ss.substring(l, i);i++;l = i;
        for (; i<len; i++) {
           if( ss.charAt(i) == '@' ||
               ss.charAt(i) == '.' )                 break;
        }
        if (i>=len) throw new rpcException("Invalid String:\n- '"+ss+"'");
        tmp = ss.substring(l, i);
        // A port that is not an integer, as in "host1:abc@C1/S1/V1", is reported as an illegal
        // port number instead of a NumberFormatException.
        try {
            aInt = new Integer(tmp);
            HostPort = aInt.intValue();
        } catch(NumberFormatException e) {
            throw new rpcException("Illegal PortNumber in: "+ss);
        }
        // After a '.', the text up to '@' becomes the broker ID ("B7" in the example). If no '@'
        // follows, i reaches len, the ID is left unchanged and the class scan below then fails.
        // Without a '.', the host name doubles as broker ID.
        if (ss.charAt(i) == '.') {i++;l = i;
            for (;i<len ;i++) {
                if( ss.charAt(i) == '@' )            break;
            }
            if (i<len) {
                tmp = ss.substring(l, i);
                wSecurity=false;
                mBrokerID = tmp;
            }
        } else {
            mBrokerID = HostName;
        }
        // Skips the '@'. Class runs to the next '/', server to the one after it, and everything
        // left is the service, which must not be empty: "host1:3000@C1/S1/" is rejected.
        i++;l = i;
        for (;i<len ;i++) {
           if( ss.charAt(i) == '/' )                 break;
        }
        if (i>=len) throw new rpcException("Invalid String:\n- '"+ss+"'");
        tmp = ss.substring(l, i);
        mClass = tmp;i++;l=i;
        for (;i<len; i++) {
           if( ss.charAt(i) == '/' )                 break;
        }
        if (i>=len) throw new rpcException("Invalid String:\n- '"+ss+"'");
        tmp = ss.substring(l, i);
        mServer = tmp;i++;l=i;
        if (i>=len) throw new rpcException("Missing Service value in '"+ss+"'");
        tmp = ss.substring(l, len);
        mService = tmp;

        // A socket is opened only on the first parse or when host or port changed, so re-parsing
        // the same endpoint keeps the existing connection and its logon state. Both streams are
        // buffered at 4096 bytes, which is why doTCPIP flushes after writing.
        if (hostport != HostPort || mSocket==null || !hostname.equals(HostName)) {
        try{
          mSocket = new Socket(HostName, HostPort);
          mIn=new DataInputStream(new BufferedInputStream(mSocket.getInputStream(),4096));
          mOut=new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream(),4096));
          // A new connection starts without security records, so a secured session needs logon
          // again.
          wSecurity=false;
          if (!OS390) {
            mSocket.setSoLinger(false,0);
            mSocket.setTcpNoDelay(false);
          }

        } catch(IOException ex) {
          // Any IOException while connecting is reported as an unknown host and port.
          throw new rpcException("Unknown: '"+HostName+"', port = "+HostPort);
        } }

        // just remember current values
        hostport = HostPort;
        hostname = HostName;
        aInt = new Integer(HostPort);
        ServerPort = aInt.toString();
        return;
    }

    // Constructor
    public BrokerRPC(int waitTime, String RSTR) throws rpcException {
        // Parses and connects first, so a bad endpoint fails before anything else is set. It then
        // stores the wait time text and the default user ID and password that Init and natSec
        // read.
        checkRPCstring(RSTR);
        aInt = new Integer(waitTime);
        sWait = new String(aInt.toString()+"S");
        mPassword = "PASSWORD";
        mUserID = "JavaRPC";
    }

    // Constructor
    public BrokerRPC(String hostname, int port, int waitTime,
                  String brokerID, String classID, String serviceID)
                  throws rpcException {
        // Assembles an endpoint string without a '.' part, so checkRPCstring sets the broker ID
        // equal to the host name.
        checkRPCstring(hostname+":"+port+"@"+brokerID+"/"+classID+"/"+serviceID);
        aInt = new Integer(waitTime);
        sWait = new String(aInt.toString()+"S");
        mPassword = "PASSWORD";
        mUserID = "JavaRPC";
    }

    // Constructor
    public BrokerRPC() {}

    // Get RPCstring
    public String getRPCstring() {
        // The ".brokerID" part is left out when the broker ID equals the host name, which is how
        // checkRPCstring defaults it, so the result parses back to the same values.
        if( HostName.equals(mBrokerID))
            return new String(HostName+":"+HostPort+"@"+mClass+"/"+mServer+"/"+mService);
        return new String(HostName+":"+HostPort+"."+mBrokerID+"@"+mClass+"/"+mServer+"/"+mService);
    }

    // Set RPCstring
    public void setRPCstring(String ss) throws rpcException {
        // The old endpoint's conversation is ended and its logon undone before parsing. Both flags
        // are cleared afterwards whether or not those calls ran.
        if( aConvs )  Disconnect();
        if( aLogon ) logoff   ();
        checkRPCstring(ss);
        aConvs = false;
        aLogon = false;
    }

    // Get Server Name
    public String getServerName() { return mServer; }

    // Get Broker ID
    public String getBrokerID() { return mBrokerID; }

    // Get ConvID
    public String getConvID() { return mConvID; }

    // Get Server Service name
    public String getServerService() { return mService; }

    // Get Server Class name
    public String getServerClass() { return mClass; }

    // Prepare a RPC request record
    public void Init (int RPCseg, int SIZE, String libraryID, String RPCname)
                throws rpcException {
        // Builds a new request. Header bytes 0..191 hold fixed fields and names; the descriptor
        // area starts at 192 with a '.' terminator, and values are added later behind the
        // descriptors. Null names or a SIZE below 192 are rejected.
        int ll=0, len=0, offset = 192;
        char[] src;
        if (libraryID==null || RPCname ==null || SIZE<offset) {
            throw new rpcException("...Bad parameters");
        }
        myType = (char)(0x41); // 'A'
        // Allocating a fresh blank-filled buffer discards any earlier request or reply, so Init
        // must come before marshalling each call.
        buffer = new char[SIZE];

        for (int i=0; i<SIZE ; i++) buffer[i] = 0x20;

        // Bytes 0-1 are '1', byte 2 is the protocol level digit, bytes 3..20 and 69..72 are zero
        // digits, and bytes 0x43-0x44 hold the type pair that Call checks and that doConnect and
        // Disconnect overwrite.
        buffer[0] = buffer[1] = (char)(0x31); // '1'
        buffer[2] = myVersion;                // V1:'1', V2:'2', V3:'3'
        buffer[0x43] = 0x4E; buffer[0x44] = 0x43; // Type = "NC"

        mLibrary = libraryID;
        buffer[offset] = 0x2e; //offset:'.'
        for( int i=3; i<21;i++)  buffer[i]=0x30;
        for( int i=69; i<73;i++)  buffer[i]=0x30;
        // RPCseg is written in decimal, right-aligned so its last digit sits at byte 11; the loop
        // stops before byte 3, so at most eight digits fit. For example, 42 puts '4' at 10 and '2'
        // at 11, leaving zeros in front. Zero or a negative value leaves all zeros.
        if (RPCseg>0) {
            for( int i=11; i>3; i--) {
                buffer[i] = (char)(RPCseg%10 + 0x30);
                RPCseg /= 10;
                if (RPCseg==0)
                    break;
            }
        }

        // The library name and the RPC name are cut to 8 chars at 0x20 and 0x28, and the user ID
        // to 16 chars at 0x30; shorter values leave blanks behind them. mUserID must not be null
        // here.
        src = libraryID.toCharArray();
        ll =  8;
        len = src.length ;
        if (len > ll)   len = ll;
        ll=0x20;
        for (int ii=0; ii<len ;ii++, ll++) buffer[ll] = src[ii];

        src = RPCname.toCharArray();
        ll =  8;
        len = src.length ;
        if (len > ll)   len = ll;
        ll=0x28;
        for (int ii=0; ii<len ;ii++, ll++) buffer[ll] = src[ii];

        src = mUserID.toCharArray();
        ll = 16;
        len = src.length ;
        if (len > ll)   len = ll;
        ll=0x30;
        for (int ii=0; ii<len ;ii++, ll++) buffer[ll] = src[ii];

        // Both cursors start at 192, so the first getIndices call writes its descriptor over the
        // '.' placed there.
        bufPos=index=192;
        // mObject supplies the name in Call's "does not exist" message. Clearing myString starts a
        // fresh descriptor record for Unmarshal.
        mObject = RPCname;
        myString=null;

        return ;
    }

    /*
      Generates the NATSEC string for USER_ID, PASSWORD and Library ID
    */

    private String natSec() throws rpcException {
        // Builds the credential block that Call appends to level-3 requests and returns its text
        // part. mLibrary, mUserID and mPassword must be set.
        String ps=null;
        int i,j, L, S, I, sec=0, len;
        String Blanks = "        ";

        // A user ID and a password that both equal eight blanks mean no credentials. The text is
        // then a lead char followed by the library name, padded or cut to 8 chars.
        if ( mLibrary==null || mLibrary.equals(Blanks)) throw new rpcException("empty Library");
        if ( mUserID.equals(Blanks) && mPassword.equals(Blanks)) {
            char s[] = new char[9];
            len = mLibrary.length();
            j=0;
            for (i=1; i<9 ;i++ ) {
                if (j<len) s[i]=mLibrary.charAt(j); else s[i]=0x20;
                j++;
            }
            s[0] = 0x55;
            ps = new String(s);
         } else {
            // Exactly one of the two being blank is rejected.
            if (mUserID.equals(Blanks) ) throw new rpcException("empty UserID");
            if (mPassword.equals(Blanks)) throw new rpcException("empty Password");
            // Example at 13:47:29: (3+7*10)*10000 + (4*10+2)*100 + 9*10 + 1 = 734291 is the key
            // passed to Cipher. The same time also goes in readable form, "13:47:29", at the front
            // of the text.
            Calendar cal = Calendar.getInstance();
            L=cal.get(Calendar.MINUTE);
            S=cal.get(Calendar.SECOND);
            I=cal.get(Calendar.HOUR_OF_DAY);
            // cipher key derived from the current time
            sec = ((((I%10)+(L%10)*10)*10000) + (((L/10)*10+(S/10)) * 100) +
               ((S%10)*10)+(I/10));
            char[] hr = new char[8];
            hr[5]=hr[2]=0x3a;
            hr[0] = (char)(0x30+(I/10));
            hr[1] = (char)(0x30+(I%10));
            hr[3] = (char)(0x30+(L/10));
            hr[4] = (char)(0x30+(L%10));
            hr[6] = (char)(0x30+(S/10));
            hr[7] = (char)(0x30+(S%10));
            // Text is 8 time chars plus three 16-char Cipher results, 56 chars in all.
            ps = new String(new String(hr)+Cipher(mUserID,(long)sec)+Cipher(mPassword,(long)sec)+ Cipher(mLibrary,(long)sec));
        }

        // The block adds 58 chars: a lead char (0x43), the text, and 0xFF in the last slot; in the
        // blank-credential case the slots after the short text stay '\0'. Before appending, the
        // old sLen is written as six digits into 83..88, e.g. 250 becomes "000250".
        char[] out = new char[sLen+58];
        System.arraycopy(buffer, 0, out, 0, sLen);
        L = sLen;  //88...83
        for( j=88; j>82; j-- ,L/=10)
            out[j] = (char)(L%10 + 0x30);
        j=sLen; len=ps.length();
        out[j++] = 0x43;
        for( i=0;i<len;i++, j++ )
            out[j]=ps.charAt(i);
        out[sLen+58-1] = (char)(0xff);
        // buffer and sLen now include the block, so doTCPIP sends it as part of the request data.
        buffer = out;
        sLen += 58;
        return ps;
    }

    /**
     * Maps 0..15 to one hex digit: 0..9 to '0'..'9' and 10..15 to 'A'..'F', so 11 gives 'B'.
     */
    private char aByte(int hv) {
        if (hv<10) return (char)(0x30+hv);
        return (char)(0x41+(hv-10));
    }

    /**
     * Encodes the first 8 chars of name as 16 hex digits. Each position advances a multiplicative
     * generator modulo 2147483647 seeded with key, takes the result mod 1000 masked to 8 bits, and
     * adds the char (a..z raised to upper case) or a blank beyond the end of name.
     */
    private String Cipher(String name, long key) {
        char  inchar[] = new char[8];
        char outchar[] = new char[16];
        int   j=0,len=name.length();
        long mod  = 2147483647L;
        long mult = 455470314L;
        long modu = 1000L;
        long temp = key;
        int i=0;
        for(i=0; i<8; i++) {
            temp = ((mult*temp)%mod);
            j=(int)((temp%modu)&0xff);
            if (i<len) {
                char ch = name.charAt(i);
                if (ch>='a' && ch<='z')
                    ch &= 0xff5f; // upper case
                j+=ch;
            } else {
                j+=0x20;
            }
            inchar[i]=(char)j;
        }
        j=0;
        // Each sum becomes two hex digits, high nibble first, from bits 0..7 only, so any higher
        // bits of a sum above 255 are dropped. The output is 16 chars whatever the name length.
        for ( i=0;i<8; i++) {
            len=(inchar[i]&0xf0);
            len>>=4;
            outchar[j++]=aByte(len);
            len=(inchar[i]&0x0f);
            outchar[j++]=aByte(len);
        }
        return new String(outchar);
    }

    private char[] err = new char[8];
    private int sLen, textLen;
    private boolean dateTimeFlag;
    private char outDirection;
    private int sSize;
    private String dateTimeText;
    private int end,dim1,dim2,dim3;
    private double doubleValue;
    private int Before, After;
    private Double aDou;
    private String Parm;
    private int[] ti = new int[2];

    /**
     * Appends a 36-byte record: a 2-byte big-endian type, the bytes 0 and 32 as the length, then
     * 32 bytes of s, which must hold at least 32. It returns the offset after the record, matching
     * the 36 bytes doTCPIP reserves per record.
     */
    private int doENCRYPT(int j, int type, byte[] s) {
        int x;
        bSend[j++]=(byte)(type>>8); bSend[j++]=(byte)type;
        bSend[j++]=0; bSend[j++]=0x20;
        for(x=0; x<32; x++)     bSend[j++]=s[x];
        return j;
    }

    /**
     * Big-endian write, e.g. 300 at offset 4 gives bytes 0,0,1,44; returns offset+4 so calls can
     * be chained.
     */
    private int insertInt(byte[] s, int value, int offset) {
        s[offset++]=(byte)(value>>24);
        s[offset++]=(byte)(value>>16);
        s[offset++]=(byte)(value>>8 );
        s[offset++]=(byte)(value    );
        return offset;
    }

    /**
     * Copies each char's low 8 bits, so chars above 0xFF are truncated. Returns the next offset;
     * the caller must have sized bSend to fit.
     */
    private int ACIkeyword(String s, int offset) {
        int xLen, xKey;
        xLen = s.length();
        for (xKey = 0; xKey < xLen; xKey++) {
            bSend[offset++] = (byte)s.charAt(xKey);
        }
        return offset;
    }

    /**
     * Sends one broker exchange of the given kind (SEND, LOGON or LOGOFF in this class) and reads
     * the reply. The frame is a 4-byte length prefix, a binary header, request data for SEND, a
     * comma-separated keyword string ending in '.', and security records when secured.
     */
    private void doTCPIP(String kind) throws rpcException {
        int j, i, x, k, offset;
        boolean RPCseg = kind.equals("SEND");
        String xStr = "EBCF";
        int ll;
        int sl, rl, readLen;
        // j is the frame size: a fixed 80 plus the lengths of the variable keyword values, plus 36
        // for each encrypted record when secured.
        j = 80 + kind.length() + mBrokerID.length() + mUserID.length();
        if (wSecurity) {
            if (nPassword!=null) j+=36;
            if (bPWord!=null)    j+=36;
            j+=36;
        }

        if (RPCseg) {
            // Levels 2 and 3 send only the used part of buffer (sLen, set in Call); level 1 sends
            // the whole buffer. rl, the receive length, is the full buffer size either way.
            if (myVersion!=(char)0x31)  sl = sLen;
            else                        sl = buffer.length;
            rl = buffer.length;
            // ll starts at 6 for the digits of the SL and RL values and gains one per extra digit,
            // so sl=1200 and rl=500 give 7; another 25 is then added.
            ll = 6;
            if (sl>999) {
                ll++ ;
                if (sl>9999) ll++;
            }
            if (rl>999) {
                ll++ ;
                if (rl>9999) ll++;
            }
            ll += 25;
            j += ll + sl + mConvID.length() + sWait.length() + mClass.length() +
                    mServer.length() + mService.length();
            if (mToken!=null) j+=4+mToken.length();
        } else {
            // Non-SEND frames carry no data and ask for 100 reply bytes.
            rl=100;
            sl=0;
            j+=4;
        }
        j++;
        bSend = new byte[j];
        try {
            // The local IP address text goes into the header. If it cannot be obtained, a loopback
            // address with the port text appended is used instead.
            tmp = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            tmp = new String("127.0.0.1"+ServerPort);
        }

        // A fixed 4-byte marker at offset 0.
        ACIkeyword(xStr, 0);

        // Offset 4 holds j-sl+rl, bytes 8..11 are fixed, and the address text starts at 12,
        // followed by bytes of uidtime.
        insertInt( bSend, j-sl+rl , 4);
        bSend[8] = 0; bSend[9] = 1; bSend[10] = 0; bSend[11] = 1;
        offset=ACIkeyword(tmp, 12);
        // The byte from bits 48..55 is kept only when it is positive as a signed byte; otherwise
        // the next byte overwrites it.
        bSend[offset]=(byte)(uidtime>>48);
        if (bSend[offset]>0)  offset++;
        bSend[offset++]=(byte)(uidtime>>32);
        bSend[offset++]=(byte)(uidtime>>24);
        bSend[offset++]=(byte)(uidtime>>16);
        bSend[offset++]=(byte)(uidtime>>8 );
        bSend[offset++]=(byte)(uidtime    );
        while(offset++<56) bSend[offset]=0;
        // Fixed header bytes 40..43. insertInt at 60 returns 64, the offset where request data
        // begins.
        bSend[40] = (byte)(0x80);
        bSend[41] = 1;
        bSend[42] = 3;
        bSend[43] = 24;
        k = insertInt( bSend,j-41,60);
        // For SEND, 24 plus the data length goes at 44, and sl request chars are copied from
        // offset 64 as their low bytes. Other kinds only set byte 47.
        if (RPCseg) {
            insertInt( bSend,24+sl,44);
            bSend[51]=24;
            x = 0;
            while(x<sl) {
                bSend[k]=(byte)buffer[x++];
                k++;
            }
        } else {
            bSend[47]=24;
        }

        // Builds the keyword string, e.g.
        // "BID=B7,F=SEND,UID=JavaRPC,CID=NONE,SC=C1,SN=S1,SV=V1,W=30S,SL=250,RL=1000." for a SEND.
        // TK is included only when a token is loaded, and LOGON or LOGOFF frames stop after UID
        // and RL.
        offset=ACIkeyword("BID=",k);
        offset=ACIkeyword(mBrokerID,offset);
        offset=ACIkeyword(",F=",offset);
        offset=ACIkeyword(kind,offset);
        offset=ACIkeyword(",UID=",offset);
        offset=ACIkeyword(mUserID,offset);
        if (RPCseg) {
            offset=ACIkeyword(",CID=",offset);
            offset=ACIkeyword(mConvID,offset);
            offset=ACIkeyword(",SC=",offset);
            offset=ACIkeyword(mClass,offset);
            offset=ACIkeyword(",SN=",offset);
            offset=ACIkeyword(mServer,offset);
            offset=ACIkeyword(",SV=",offset);
            offset=ACIkeyword(mService,offset);
            if (mToken != null) {
                offset=ACIkeyword(",TK=",offset);
                offset=ACIkeyword(mToken,offset);
            }
            offset=ACIkeyword(",W=",offset);
            offset=ACIkeyword(sWait,offset);
            offset=ACIkeyword(",SL=",offset);
            String sSize=String.valueOf(sl);
            offset=ACIkeyword(sSize,offset);
        }
        if (rl>0) {
            offset=ACIkeyword(",RL=",offset);
            String sSize=String.valueOf(rl);
            offset=ACIkeyword(sSize,offset);
        }
        bSend[offset++]=0x2e;
        // When secured, the keyword end offset minus 40 is stored at 56. Then come a type-3 record
        // for a new password, a type-4 record for the password, and a type-5 token record whose
        // length field is one byte, so only the length's low 8 bits are sent.
        if (wSecurity) {
            insertInt( bSend,offset-40,56);
            if (nPassword != null)
                offset=doENCRYPT(offset,3,bnPWord);
            if (bPWord != null)
                offset=doENCRYPT(offset,4,bPWord);
            // Security Token
            if (secToken != null && secToken.length > 0) {
                bSend[offset++]=0;
                bSend[offset++]=5;
                bSend[offset++]=0;
                bSend[offset++]=(byte)secToken.length;
                System.arraycopy(secToken,0,bSend,offset,secToken.length);
                offset+=secToken.length;
            }
        }
        // The length prefix counts its own 4 bytes. If this first write fails, one reconnect to
        // the same host and port is tried and the prefix is written again; a second failure is
        // thrown.
        try {

          mOut.writeInt(j+4);

        } catch(IOException ex1) {
          try {

            mSocket = new Socket(HostName, HostPort);
            mIn=new DataInputStream(new BufferedInputStream(mSocket.getInputStream(),4096));
            mOut=new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream(),4096));
            if (!OS390) {
              mSocket.setTcpNoDelay(false);
              mSocket.setSoLinger(false,0);
            }

          } catch(IOException ex) {
            throw new rpcException("Probably Server "+HostName+" was downed...");
          }
          try {

            mOut.writeInt(j+4);

          } catch(IOException ex) {
            throw new rpcException("Unable to reconnect Server "+HostName);
          }
        }

        try {

          // flush is required because mOut is buffered; without it the frame could stay in memory
          // while the read below waits.
          mOut.write(bSend,0,j);
          mOut.flush();

        } catch(IOException ex) {
          throw new rpcException("Probably partner was downed...unable to send");
        }

        try {

            // The reply's length prefix includes its own 4 bytes, so readLen-4 body bytes follow.
            // readFully blocks until all of them arrive or the stream fails.
            readLen = mIn.readInt();

        } catch(IOException ex) {
                throw new rpcException("IOException during read Reply from server");
        }

        i = readLen-4;
        bSend = new byte[readLen];


        try {

            mIn.readFully(bSend,0,i);

        } catch(IOException ex) {
                throw new rpcException("IOException during read Reply from server");
        }

        // Get Security Token
        if (wSecurity && kind.equals("LOGON")) {
          k=32;
          k=((bSend[k++]&0xff)<<24 | (bSend[k++]&0xff)<<16 |
             (bSend[k++]&0xff)<<8  | (bSend[k++]&0xff)) + 16;
          if (k>32 && k < i) {
              while (k<i) {
                  offset=(bSend[k++]&0xff)<<8;
                  offset|=bSend[k++]&0xff;
                  x=(bSend[k++]&0xff)<<8;
                  x|=bSend[k++]&0xff;
                  if (offset==5) {
                      secToken=new byte[x];
                      System.arraycopy(bSend,k,secToken,0,x);
                      break;
                  }
                  k+=x;
              }
          }
        }

        tmp=new String(bSend);
        cRecv = new char[readLen];
        // Bytes are masked to 0..255 so the ASCII comparisons below see the same values whatever
        // the byte's sign.
        for(k=0;k<readLen;k++) cRecv[k]=(char)(bSend[k]&0xff);

        // search backwards for "EC="
        int pos = i, cPos = i-1, ePos = i-2;
        // Scans backwards so the last "EC=" in the reply is the one used; pos ends on its '=' and
        // the 8 chars after it become ErrCd. If no match exists, pos stops at 3.
        while(pos > 3) {
            if ( cRecv[ePos] == 'E' && cRecv[cPos] == 'C' &&
                 cRecv[pos] == '=' ) break;
            pos--;cPos--;ePos--;
        }
        System.arraycopy(cRecv, pos+1, err, 0, 8);

        ErrCd = new String(err);
        // All zeros is success. For SEND, the reply chars from offset 40 up to the 'E' of EC
        // replace buffer, capped at rl; e.g. 'E' at 540 with rl 1000 copies 500 chars. No chars
        // where rl is positive is an error.
        if (ErrCd.equals("00000000")) {
            if (RPCseg) {
                ePos-=40;
                if (rl>0 && ePos>0) {
                    if (rl>ePos)
                        rl=ePos;
                    buffer = new char[rl];
                    System.arraycopy(cRecv, 40, buffer, 0, rl);
                    // Levels 2 and 3 keep a copy in saved, because getLengthAndPosition points
                    // buffer at sBuf while it parses descriptors and restores the reply from
                    // saved.
                    if ( myVersion!=0x31) {
                        saved = new char[rl];
                        System.arraycopy(buffer, 0, saved, 0, rl);
                    }
                } else if (rl>0)
                    throw new rpcException("***RPC error: expected "+rl+
                                                " bytes but nothing received");
            }

            // While connecting, the code looks for "CID=" after the EC value and takes the text up
            // to ',' or '.', so ",CID=ABC123." sets mConvID to "ABC123". Without a match the ID
            // stays "NEW".
            if (mConvID.equals("NEW")) {
                for (k=pos+3 ; k < i; k++) {
                    if ((cRecv[pos]=='C') && (cRecv[pos+1]=='I') &&
                        (cRecv[pos+2]=='D')
                        && (cRecv[k]=='=')) {
                        k++;
                        x=k;
                        while (k<i) {
                            if (cRecv[k] == ',' || cRecv[k]=='.')
                                break;
                            k++;
                        }
                        mConvID = new String(cRecv,x,k-x);
                        return;
                    }
                    pos++;
                }
            }
            return;
        }
        // On failure, the message text starts 14 chars past the '=' and ends at ',' or '.'. If
        // that text is empty, a fixed note is used instead.
        pos+=14;
        x=pos;
        while(x< i) {
            if (cRecv[x] == ',' || cRecv[x]=='.')
                break;
            x++;
        }
        if (x>pos)
            tmp = new String(cRecv,pos,x-pos);
        else
            tmp = ". It isn't a RPC's error";
        throw new rpcException("Broker Error: "+ErrCd+" "+tmp);
    }

    //-- The routine that sends a RPC request to a Natural RPC Server. It waits
    //-- for the reply and immediately returns.
    public int Call() throws rpcException {
        // Sends the marshalled request and checks the reply, returning 0 on success and throwing
        // with a composed message otherwise.
        int      i;
        String   mytmp;
        String   rStr;

        // Levels 2 and 3 send only bufPos chars, set header byte 73 to '1', and keep the request
        // in sBuf so that getLengthAndPosition can read the descriptors later. Level 3 also sets
        // byte 75 and appends the natSec block; a natSec failure is rethrown with an error prefix.
        if (myVersion != (char)0x31) {
            sLen=bufPos;
            buffer[73]=0x31;
            sBuf=new char[buffer.length];
            System.arraycopy(buffer, 0, sBuf, 0, buffer.length);
            if (myVersion==(char)0x33) {
                buffer[75]=0x59;
                try {
                    natSec();
                } catch (rpcException ne){
                    throw new rpcException("***Error:\n"+ne.toString());
                }
            }
        }
        // Marshalling leaves myType at the last parameter's type; it is reset to 'A' as in Init.
        myType = (char)(0x41); // 'A'

        if (aTrace){
            aDump.dumpIt("RPC buffer to send",buffer);}

        // From here on, buffer holds the reply data rather than the request.
        doTCPIP("SEND");

        if (aTrace){
            aDump.dumpIt("Received RPC buffer",buffer);  }
        sbuf = new String(buffer);
        rStr = sbuf.substring(0x28,0x30);
        // Offsets now refer to the reply data: chars 0x28..0x2F equal to NO_OBJECT mean the
        // service was not found.
        if (rStr.equals(NO_OBJECT)) {
            throw new rpcException("Reqested Service:'"+mObject+"' does not exist...");
        }
        // rStr is the four-char code at 13..16 and mytmp the six chars at 0x43..0x48; both must
        // match their zero values for success.
        rStr = sbuf.substring(5+8,5+12);
        mytmp = sbuf.substring(0x43,0x49);

        if (rStr.equals(NAT0000) && mytmp.equals(NC0000))
            return 0;

        StringBuffer NATerr = new StringBuffer("RPC's error");
        // j marks the end of the error text. When byte 0x64 is 'Y', j is 105 plus the two-digit
        // count at 0x66-0x67, capped at 0xC0; a count of "12" gives 117, and the text runs from
        // 0x68 up to 117. The name at 0x16..0x1D is added unless it is blank.
        int j = 105;

        if (buffer[0x64] == (char)0x59) {// 'Y'
            i=(10*((int)buffer[0x66]-0x30)+((int)buffer[0x67]-0x30));
            j+=i;
            if( j>0x69) {
                if (j>0xc0) j=0xc0;
                if (! sbuf.substring(0x16,0x1e).equals("        ")) {
                    NATerr.append(" caused by: "+sbuf.substring(0x16,0x1e));
                }
            }
        } else {
            NATerr.append("...");
        }
        // A non-zero code adds its line field (17..20) and status char (0x15). A type pair other
        // than NC0000 adds the description RPCerror gives for chars 0x45..0x48.
        if (! rStr.equals(NAT0000))
            NATerr.append("\n- "+NATURAL+rStr+", line "+sbuf.substring(5+12,0x15)+
                           ", Error Status: "+sbuf.substring(0x15,0x16));
        if(j>0x69)
            NATerr.append("\n- Error Message: "+sbuf.substring(0x68,j));
        if (! mytmp.equals(NC0000)) {
            NATerr.append("\n- "+aDump.RPCerror(sbuf.substring(0x45,0x49),myVersion));
        }
        NATerr.append("\n");
        throw new rpcException(NATerr.toString());
    }

    /**
     * Requires a library, user ID, password and level 3. The request reuses Init with the library
     * as the RPC name and a 193-char buffer, so it carries no parameters, and byte 0x43 of the
     * type pair is changed before Call.
     */
    private void doConnect() throws rpcException {
        if ( mLibrary==null) throw new rpcException("Library is null\n");
        if ( mUserID==null || mPassword==null || myVersion != (char)0x33) throw new rpcException("Missing UserID or Password or invalid RPC version\n");
        Init (0, 8+185, mLibrary, mLibrary);
        // "NEW" tells doTCPIP to take the conversation ID from this reply.
        mConvID = "NEW";
        buffer[0x43]=(char)0x4f;
        Call();
    }

    //-- This routine establishes a conversational session with a
    //-- Natural RPC Server.
    public void Connect() throws rpcException {
        // aConvs is set before the request, so from this point loadLibrary refuses library changes
        // and setRPCstring will send a Disconnect first.
        aConvs=true;
        doConnect();
    }

    //-- This routine establishes a conversational session with a
    //-- Natural RPC Server.
    public void Connect(String userID, String password, String token)
               throws rpcException {
        aConvs=true;
        // The new credentials and token replace the stored ones, so later requests and logon use
        // them too.
        mUserID=userID; mPassword=password; mToken=token;
        doConnect();
    }

    //-- This routine ends a conversational session with a Natural RPC Server.
    public void Disconnect() throws rpcException {
        // Sends a parameterless request with a different type pair at 0x43-0x44. The ID is reset
        // to "NONE" only after Call returns normally.
        aConvs=false;

        Init (0, 8+185, mLibrary, mLibrary);
        buffer[0x43] = (char)0x43;
        buffer[0x44] = (char)0x45;
        Call();
        mConvID = "NONE";
    }

    //-- Logon
    public void logon() throws rpcException {

        /* Security Functions */
        if( sObject!=null ) {
            // With a security object, the user ID, password bytes, optional new-password bytes and
            // current token go to prepareLogon while holding the object's monitor. The password,
            // new password and token it returns are stored for doTCPIP. mPassword must not be null
            // here.
            byte[] newPwBytes = null;

            synchronized(sObject) {
                if (nPassword != null) {
                    newPwBytes=nPassword.getBytes();
                }

                sObject.prepareLogon(mUserID, mPassword.getBytes(),
                                       newPwBytes, secToken);
                if (nPassword != null) {
                    bnPWord = sObject.getNewpassword();
                }
                secToken= sObject.getSecurityToken();
                bPWord = sObject.getPassword();
            }

            wSecurity = true;
        }

        // With wSecurity set, doTCPIP stores the token returned by the LOGON reply. bPWord is
        // cleared only after a successful exchange, so later frames do not carry the password
        // record.
        doTCPIP("LOGON");
        bPWord = null;
        aLogon = true;
    }

    //-- Logoff
    public void logoff() throws rpcException {
        // After the LOGOFF exchange, the token, secured mode and password bytes are dropped; a
        // later logon through the security object refills them.
        doTCPIP("LOGOFF");
        secToken = null;
        aLogon = wSecurity = false;
        bPWord = bnPWord = null;
    }


    //---- Data conversion routines:
    // 'p' or 'P' : packed string, the sign is in the low nibble of the last byte
    // 'n' or 'N' : unpacked string, the sign is in the high nibble of the last byte
    public double StringToDouble (char type, String ss, int before, int after)
                 throws rpcException {
        // Decodes a packed or unpacked decimal string into a double, reading digits from the last
        // char backwards: fractional digits first, then integer digits.
        char ch, buf[];
        int  i;
        char sign = '+';
        double r, m;
        int h=0x000f, lo = 0x00f0, max, offset;
        int ll = ss.length();

        buf   = new char[ll];
        for ( i=0; i<ll ; i++) {
            buf[i]=ss.charAt(i);
        }

        // max = before+after+1. A packed string may not be longer than that; an unpacked one must
        // have at least before+after chars.
        max    = before + after + 1;  // Max no. of digits for this number
        offset = ll-1;                // set to the last char.

        // Packed example, before 3 and after 2, chars 0x12 0x34 0x5D. Sign nibble D means negative
        // and r=5; the after loop adds 4*10 and dividing by 100 gives 0.45. Because after is even,
        // 3 is added (3.45), then the before loop adds 2*10 and 1*100, giving 123.45, returned as
        // -123.45.
        if ( type=='P' || type=='p'  ) {
            if (ll>max)
                throw new rpcException("'before + after' is longer than '"+ll+"'");
            ch = (char)(buf[offset] & h);
            if ( ch==0x0d || ch==0x0b)  sign='-';// 'D' or 'B' sign is negative
            r  = (buf[offset--] & lo) >> 4;
            m  = 10.0;

            if ( after > 0 ) {            // must process digits after the period first
                for ( i=after-1; i>0; i-- ) {
                    r +=  (((char)(buf[offset] & h))*m);
                    m  *=  10;
                    if (--i==0) break;
                    r  +=  (((char)(( buf[offset] & lo)>>4))*m);
                    m  *=  10;
                    offset--;
                }
                r /= m;
                m = 1;
                // With an even number of decimals, the high nibble of the current char holds the
                // units digit, so it is taken here and before drops by one.
                if ((after%2) == 0) {
                    r  += (((char)(( buf[offset] & lo)>>4))*m);
                    m  *=  10; offset--; before--;
                }
            } else
                before--;

            // The remaining integer digits come two per char, low nibble then high, each with ten
            // times the weight of the previous one.
            for (; before > 0; before--) {
                r  += (((char)(buf[offset] & h))*m);
                if (before-- == 0) break;
                m  *=  10;
                r  += (((char)((buf[offset]  & lo)>>4))*m);
                m  *=  10;
                offset--;
            }
        } else if (type=='N' || type=='n') {
            // Unpacked example, before 3 and after 2, chars '1' '2' '3' '4' 0xD5: r=5, plus 4*10,
            // divided by 100 gives 0.45, then adding 3, 20 and 100 gives 123.45, negated by the D
            // sign. Only low nibbles are read and only before+after chars, so any extra leading
            // char, such as a sign, is ignored.
            max--;
            if (max>ll)
                throw new rpcException("'before + after' is longer than '"+ll+"'");
            ch = (char)(buf[offset] & lo);
            if ( ch==0xd0 || ch==0xb0)  sign='-';// 'D' or 'B' sign is negative

            r  = (buf[offset--] & h);

            m  = 10.0;
            if ( after > 0 ) {          // must process digits after the period first
                for (i=after-1; i>0 ; i--) {
                    r += (((char)(buf[offset] & h))*m);
                    m  *=  10;
                    offset--;
                }
                r /= m;
                m=1;
            } else
                before--;

            for (; before > 0; before--) {
                r  += (((char)(buf[offset] & h))*m);
                m  *=  10;
                offset--;
            }
        } else {
            // Types other than P and N in either case are rejected.
            throw new rpcException("Unknown '"+type+"', expected 'P' or 'N'");
        }

        if (sign == '-') {
            return -r;
        }
        return r;
    }

    // WARNING - 'OVERFLOW' is not caught !!
    public String DoubleToString(char type, double value, int before, int after)
                  throws rpcException {
        // Encodes value as a packed or unpacked decimal string with before integer and after
        // fractional digits, filling digits from the right end.
        char b, d[];
        long hi, v1, t;
        int  i, p, l, s, v2;
        double v, m;

        hi  = 0;
        s   = 0;
        // l, the number of integer digit positions, becomes before+1, unless |value| exceeds
        // 10^(before+1), in which case it stays before.
        l   = before;
        m   = 1.0;
        v   = Math.abs(value);

        if (before>0) {
            l=1;
            for (i=0; i<before; i++) {
                m*=10;
                l++;
            }
            if (m*10<v)
                l=before;
        }

        // v1 is the integer part and, for values above 1, v becomes the fraction; v2 is the total
        // digit count. Values of 1e19 or more are split into hi and a 19-digit rest, because a
        // long cannot hold them.
        v1   = (long)v;            // Get the whole no.
        v2   = l+after+1;          // final number of digits
        if (v>1) {
            if (v<1e+19) {
                v -= v1;
            } else {
                hi = (long)(v/1e+19);
                double rest = v - hi*1e+19;
                v1 = (long)rest;
                s  = l-19;
                v  = rest - v1;
                l  = 19;
            }
        }

        // Packed output has ceil(v2/2) chars. For 123.45 with before 3 and after 2, v2=7 and the
        // result is 0x00 0x12 0x34 0x5F: sign nibble F for positive, D for negative. Zero returns
        // zero chars with only the sign in the last one.
        if ( type=='P' || type=='p' ) {
            int n;
            if (v2%2 == 0)  n = v2/2;
            else n = v2/2 + 1;

            d = new char[n];
            for (i = 0; i < n; i++)
                d[i] = 0;
            p = n-1;

            b = value<0 ? (char)0x0d : (char)0x0f;
            if ( value == 0 ) {
                d[p] = b;
                return new String(d);
            }

            // The fraction is scaled to an integer by after multiplications by 10. Its last digit
            // goes in the high nibble of the sign char and the rest pair up right to left; with an
            // even after, the units digit of v1 fills the remaining high nibble.
            if ( after > 0 ) {
                for (i = 0; i<after; i++)
                    v *= 10;
                long lo = (long)v;
                d[p--] = (char)(b | (char)(lo%10*16));
                lo /=  10;
                for (i=after-1; i>0; i--) {
                    b  =   (char)(lo%10);
                    if (--i==0) break;
                    t = lo/10;
                    d[p] = (char)(b | (char)(t%10*16));
                    lo = t/10;
                    p--;
                }
                if ((after%2) == 0) {
                    d[p--] = (char)(b | (char)(v1%10*16));
                    v1 /=  10; l--;
                }
            } else if ( before > 0 ) {
                d[p--] = (char)(b | (char)(v1%10*16));
                v1 /=  10;
                before--; l--;
            }

            // Integer digits fill chars right to left, low nibble first, until l positions are
            // used; digits of v1 beyond l are not written.
            if (v1 > 0) for (; l>0; l--) {
                b = (char)(v1%10);
                if (--l==0) {
                    d[p] = b;
                    break;
                }
                t = v1/10;
                d[p] = (char)(b | (char)(t%10*16));
                v1 = t/10;
                p--;
            }
            // For values of 1e19 and more, the digits of hi follow in the same pairing, counted by
            // s.
            if (hi>0) {
                d[p--] = (char)(b | (char)(hi%10*16));
                t = hi/10;
                s--;
                for (; s>0 ; s--) {
                    char c3 = (char)(t%10);
                    if (--s==0) {
                        d[p]=c3;
                        break;
                    }
                    long t2 = t/10;
                    d[p] = (char)(c3 | (char)(t2%10*16));
                    t = t2/10;
                    p--;
                }
            }
        } else if ( type=='N' || type=='n') {
            // Unpacked output is v2 chars of '0' digits with the sign in the high nibble of the
            // last (0xF0 or 0xD0). For 123.45 with before 3 and after 2 the result is
            // '0','0','1','2','3','4',0xF5; putParameter skips its first two chars.
            i=value<0?0xd0:0xf0;
            d = new char[v2];
            for (int j = 0; j < v2; j++)
                d[j] = 0x30;
            p = v2-1;
            if ( value == 0 ) {
                d[p] = (char)i;
                return new String( d );
            }

            if ( after > 0 ) {
                for (int j = 0; j<after; j++)
                    v *= 10;
                long lo = (long)v;
                d[p--] = (char)(i | (char)(lo%10));
                lo /=  10;
                for (int j=after-1; j>0; j--) {
                    d[p] = (char)(0x30 + lo%10);
                    lo /= 10;
                    p--;
                }
            } else if ( before > 0 ) {
                d[p--] = (char)(i | (char)(v1%10));
                v1 /= 10;
                l--;
            }

            // Integer digits fill right to left for l positions; leading positions keep '0'.
            if (v1 > 0) for (; l > 0; l--)   {
                d[p] = (char)(0x30 + v1%10);
                v1 /= 10;
                p--;
            }
            if (hi > 0) for (; s > 0; s--) {
                d[p] = (char)(0x30 + hi%10);
                hi /= 10;
                p--;
            }
        } else {
            throw new rpcException("errornous '"+type+"', expected 'P' or 'N'");
        }

        return new String(d);
    }

    //-- This routine formats the current DATE value to be passed to the
    //   Natural RPC Server as a packed string.
    public String putDate () throws rpcException {
        // Splits today's yyyymmdd into year, month and day, converts them to a day number, and
        // returns it as a 6-digit packed string through a StringToDouble/DoubleToString round
        // trip.
        int j,i = getDate();
        j    = i%100;
        String packed = putDate (i/10000, (i/100)%100, j);
        return DoubleToString('P',StringToDouble('P',packed,6,0),6,0);
    }

    /**
     * The day number starts at -1 and adds 365 for each year before yyyy, with a leap day for
     * multiples of 4 from year 4 on and corrections at 100, 400, 3200 and 96000. Example: year 1,
     * month 1, day 1 gives 364 + 1 = 365; getDate(String) adds the 1 back.
     */
    public String putDate (int yyyy, int mm, int dd) throws rpcException {
        double v = -1;
        long i;

        for ( i=0;i<yyyy;i++) {
            v += 365.0;
            if (i<4) continue;
            if ((i%4)==0) { //leap year
                v++;
                if (i<100) continue;
                if ((i%100)==0) v--;
                if (i<400 ) continue;
                if ((i%400)==0) v++;
                if (i<3200 ) continue;
                if ((i%3200)==0) v--;
                if (i<96000) continue;
                if ((i%96000)==0) v++;
            }
        }

        v += dd;
        // Adds the lengths of the months before mm, with February at 29 in Gregorian leap years.
        // An mm of 13 or more reaches month 12, which has no case, and returns packed -2; mm of 0
        // or less adds nothing.
        if (mm>0) for ( i=1; i < mm ; i++ ) {
            switch((int)i) {
                case  2: v += 28;
                    if ( yyyy%4==0 && (yyyy%100>0 || yyyy%400==0) )
                        v += 1;
                    break;
                case  4: case 6: case  9: case 11: v += 30;break;
                case  1: case 3: case  5: case  7: case 8: case 10: v += 31;break;
                default:
                    return DoubleToString('P',-2,6,0);
            }
        }
        return DoubleToString('P',v,6,0);
    }

    // Converts a day number into the format yyyymmdd.
    private int isDate (int d) throws rpcException {

        // Turns a day number into yyyymmdd; numbers of 0 or less are rejected. Whole years of 365
        // or 366 days are added until the total reaches d, and adj keeps the total before the last
        // year. Example d=366: years end at 365 and 730, so yy=1 and adj=1, giving 10101.
        if (d<=0)
            throw new rpcException("..invalid date.\n- Begin: Jan.1st, 1. End: Dec.31, 2500)");
        int mm,l,adj,dd,yy=0;
        mm = 0;  l = 0;  adj = 0;

        while (l<d) {
            adj=l;
            l+=365;
            if (yy>3 && (yy%4)==0) { //leap year
                l++;
                if (yy>99) {
                    if ((yy%100)==0) l--;
                    if (yy>399 && (yy%400)==0) l++;
                }
            }
            yy++;
        }
        yy-=1;
        mm = yy*10000;
        // A d that lands exactly on a year's running total is that year's last day, Dec 31.
        if (l==d)
            return mm+1200+31;

        adj = d-adj;
        // The day within the year is walked month by month, February 28 or 29 by the Gregorian
        // rule, subtracting each month's length until the rest fits.
        l=28; if ((yy%4)==0 && ((yy%100>0) || (yy%400)==0)) l=29;
        if (adj<=31 ) return mm+100+adj;                        dd=adj-31;
        if (dd<=l   ) return mm+200+dd;                         adj=dd-l;
        if (adj<=31 ) return mm+300+adj;                        dd=adj-31;
        if (dd<=30  ) return mm+400+dd;                         adj=dd-30;
        if (adj<=31 ) return mm+500+adj;                        dd=adj-31;
        if (dd<=30  ) return mm+600+dd;                         adj=dd-30;
        if (adj<=31 ) return mm+700+adj;                        dd=adj-31;
        if (dd<=31  ) return mm+800+dd;                         adj=dd-31;
        if (adj<=30 ) return mm+900+adj;                        dd=adj-30;
        if (dd<=31  ) return mm+1000+dd;                        adj=dd-31;
        if (adj<=30 ) return mm+1100+adj;                       dd=adj-30;

        return mm+1200+dd;
    }

    //-- Get today's date as yyyymmdd.
    public int getDate() {
        // Calendar months are 0-based, hence the +1: year Y, month index 2, day 14 gives Y*10000 +
        // 314.
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR)*10000 + (cal.get(Calendar.MONTH)+1)*100 + cal.get(Calendar.DATE);
    }

    //-- Get a date in String format.
    private String gDate() {
        return new String(String.valueOf(getDate()));
    }

    //-- Returns a yyyymmdd date based on a packed string.
    public int getDate(String value) throws rpcException {
        // The +1 undoes the -1 start used by putDate, so putDate(1,1,1) = 365 decodes through
        // isDate(366) back to 10101.
        return isDate((int)(StringToDouble('P',value,6,0)+1));
    }

    //---- TIME

    public String putTime (int Hr) throws rpcException {
        // The result counts hundredths: (hour + Hr, wrapped into 0..23)*360000 + minute*6000 +
        // second*100 + current millis mod 100 + today's day number*864000, as a 12-digit packed
        // string. With the hour at 22, Hr=3 gives 1.
        Calendar cal = Calendar.getInstance();
        int i, j;
        i   =  (int)(System.currentTimeMillis()%100);
        double d = StringToDouble('P',putDate(),6,0);
        j   =  (cal.get(Calendar.HOUR_OF_DAY)+Hr);
        if (j<0)      j+=24;
        else if(j>23) j-=24;
        return DoubleToString('P', new Double(j*3600*100+(cal.get(Calendar.MINUTE)*60*100)+(cal.get(Calendar.SECOND)*100)+ (d*864000.0) +i),12,0);
    }

    /**
     * Same sum with the given hour, minute and second and no wrapping; the last two digits still
     * come from the clock's millis.
     */
    public String putTime (int Hr, int Min, int Sec) throws rpcException {
        double d = StringToDouble('P',putDate(),6,0);
        int i  =  (int)(System.currentTimeMillis()%100);

        return DoubleToString('P',i+((Hr*3600+Min*60+Sec)*100)+(d*864000.0),12,0);
    }

    /**
     * Returns hhmmsst with the last digit taken from the clock's millis mod 10. Hours are wrapped
     * only below 0 or above 24; at 14:05:09 with Hr 0 the result is 1405090 plus that digit.
     */
    public int getTime (int Hr) {
        Calendar cal = Calendar.getInstance();
        int i = (int)(System.currentTimeMillis()%10);
        int j = (cal.get(Calendar.HOUR_OF_DAY) + Hr);
        if (j<0) j+=24;
        else if (j>24) j-=24;

        return (j*100000)+(cal.get(Calendar.MINUTE)*1000)+(cal.get(Calendar.SECOND)*10) +i;
    }

    // Output format - hhmmsst
    public int getTime (String value) throws rpcException {
        // Subtracts today's midnight value, putTime(0,0,0), from the decoded value, divides by 10
        // to get seconds, adjusts by frac, and reduces hours above 24 in steps of 24 before
        // building hhmmsst with a clock digit.
        int i = (int)(System.currentTimeMillis()%10);
        long ll = (long)StringToDouble('P',putTime(0,0,0),12,0);
        long h = (long)StringToDouble('P',value,12,0);
        long frac = (h-ll)%10/10;
        long sec  = (h-ll)/10;

        if (frac<5 || frac<0) sec++;
        if (frac>49)          sec--;

        int se;
        for (se=(int)(sec/3600); se>24; se-=24) ;
        long mi = sec%3600;
        return i + (se*100000) + ((int)(mi/60))*1000 + (int)(mi%60*10);
    }

    //---- LOGICAL
    //-- This routine takes a LOGICAL value and formats it to be passed
    //   to the Natural RPC Server.
    public char putLogical (boolean value) {
        // Logical values travel as 'X' for true and a blank for false; getLogical maps only 'X'
        // back to true.
        if (value)
            return 0x58; // X
        return 0x20;     // ' '
    }

    /**
     * The array helpers convert the first l (or l1, l2, l3) elements, so the source arrays must be
     * at least that large.
     */
    private char[] putLogical(boolean[] f, int l) {
        char[] c = new char[l];
        for (int i=0; i<l ; i++)
            c[i] = putLogical(f[i]);
        return c;
    }

    private char[][] putLogical(boolean[][] f, int l1,int l2) {
        char[][] c = new char[l1][l2];
        for (int i=0; i<l1 ; i++)
            for (int j=0; j<l2 ; j++)
                c[i][j] = putLogical(f[i][j]);
        return c;
    }

    private char[][][] putLogical(boolean[][][] f,int l1,int l2,int l3) {
        char[][][] c = new char[l1][l2][l3];
        for (int i=0; i<l1 ; i++)
            for (int j=0; j<l2 ; j++)
                for (int k=0; k<l3 ; k++)
                    c[i][j][k] = putLogical(f[i][j][k]);
        return c;
    }

    //-- This routine converts a LOGICAL value received from the
    //   Natural RPC Server.
    public boolean getLogical (char value) {
        if (value==0x58)
            return true;
        return false;
    }

    private boolean[] getLogical(char[] f, int l) {

        boolean[] c = new boolean[l];
        for (int i=0; i<l ; i++)
            c[i] = getLogical(f[i]);
        return c;
    }

    private boolean[][] getLogical(char[][] f, int l1,int l2) {

        boolean[][] c = new boolean[l1][l2];
        for (int i=0; i<l1 ; i++)
            for (int j=0; j<l2 ; j++)
                c[i][j] = getLogical(f[i][j]);
        return c;
    }

    private boolean[][][] getLogical(char[][][] f,int l1,int l2,int l3) {

        boolean[][][] c = new boolean[l1][l2][l3];
        for (int i=0; i<l1 ; i++)
            for (int j=0; j<l2 ; j++)
                for (int k=0; k<l3 ; k++)
                    c[i][j][k] = getLogical(f[i][j][k]);
        return c;
    }

    //-- Formats object of the Class String for BINARY.
    public String putBinary (char[] xBin)  {
        // Binary values are passed through as chars; putParameter and getResult apply the
        // two-hex-digit encoding for type 'B'.
        return new String(xBin);
    }

    //-- Formats object of the Class String, based on char[] for BINARY.
    public char[] getBinary (String xBin)  {
        int x=0,len=xBin.length();
        char[] xBstr = new char[len];

        for (x=0; x<len; x++) {
            xBstr[x]=xBin.charAt(x);
        }

        return xBstr;
    }
    // ------------------
    //---- PRIVATES
    //
    private void insertLength(int L) {
        // Writes the decimal L followed by '.' at index and advances both cursors. A '.' just
        // before index ends the previous number and becomes ',', so one descriptor's numbers read
        // "10,0,5". A negative L, used for absent dimensions, writes nothing.
        int i,lim,offset = index-1;
        if (L<0) return;
        if (buffer[offset] == 0x2e) //'.'
            buffer[offset] = 0x2c;  //','
        lim=buffer.length;
        // i becomes the digit count minus one: L=5 gives 0, L=10 gives 1, and L of 0 or 1 gives 0.
        offset=1;i=0;
        while( offset<L )   { offset*=10; i++; } // # of digits - 1
        if ( offset > L && offset > 1) i--;
        offset     = index + i; i++;
        // Digits are written from the last position backwards; writing stops at the buffer end.
        for ( int j=i;j>0&&offset<lim;j-- )   {
            // insert chars. downward
            buffer[offset--]=(char)(0x30+(L%10L));
            L /= 10L;
        }
        // index moves past the digits and bufPos by the digits plus the '.', so the end of the
        // value area stays in step with the longer descriptor.
        index+=i;
        bufPos+=(i+1);
        buffer[index++]=0x2e; //'.'
        return;
    }

    /**
     * Writes a sign, then lim-1 digits zero-padded and right-aligned: -42 with lim 4 gives "-042".
     * Higher digits are dropped, so 12345 with lim 4 gives "+345". v is a long, so negating
     * Integer.MIN_VALUE does not overflow.
     */
    private void   insertInteger (int value, int lim)  {
        long v;
        int x, offset;
        v = value; offset=bufPos+lim-1;
        if (value<0) {
            buffer[bufPos]='-';
            v=-v;
        } else {
            buffer[bufPos]='+';
        }
        bufPos+=lim;
        for (x=1; x<lim;x++ ) {
            buffer[offset--]=(char)(0x30+(v%10L));
            v=v/10L;
        }
        return;
    }

    /**
     * Writes s chars: sign, one mantissa digit, '.', s-6 further digits padded with '0', 'E',
     * exponent sign and two exponent digits. This gives 13 chars for float and 22 for double;
     * 1234.5 with s 13 gives "+1.234500E+03".
     */
    private void insertFloat (double v, int s) {
        int x=0,N=0;
        int nSz;
        String rStr;
        char sign = '+';
        char exp  = '+';
        if (v < 0)  sign = '-';
        v=Math.abs(v);
        // Scales |v| into [1,10) and counts the steps in N; values below 1 get a '-' exponent. An
        // exponent of 100 or more does not fit in two digits.
        if(v!=0) {
            if (v<1)     {
                exp = '-';
                while ( v<1  ) { N++; v *= 10;}
            } else {
                while ( v>=10 ) { N++; v /= 10;}
            }
        }
        s-=5;

        // Digits come from Double's decimal text of the scaled value. Leading '0's and a '.' are
        // skipped to find the first significant digit.
        rStr= String.valueOf(v);
        nSz=rStr.length();

        buffer[bufPos++]=(char)sign;
        if (v!=0) {
            for (x=0; x<nSz && (rStr.charAt(x)==0x30); x++) ;
            if (rStr.charAt(x)==0x2e) {
                x++;
                for (; x<nSz;x++) if (rStr.charAt(x)!=0x30) break;
            }
            buffer[bufPos++]=rStr.charAt(x);
        } else {
            buffer[bufPos++]=0x30;  // '0'
        }
        buffer[bufPos++]=0x2e;  // '.'

        // After s-=5, x stops at s or the text's end; '.' is skipped and the 'E' of any exponent
        // text ends the copy, and the rest is padded with '0' to the same position.
        for (x++; x<nSz && x < s && rStr.charAt(x)!=0x45;x++) {
            if (rStr.charAt(x)!=0x2e) buffer[bufPos++]=rStr.charAt(x);
        }

        while (x++<s)
            buffer[bufPos++]=0x30;

        buffer[bufPos++]=0x45; //'E'
        buffer[bufPos++]=(char)exp;
        buffer[bufPos++]=(char)(0x30+(N/10));
        buffer[bufPos++]=(char)(0x30+(N%10));
        return;
    }

    /**
     * 11 is the width of an int value: a sign plus 10 digits.
     */
    private int   getanInteger (int offset) {
        return getanInteger (offset,11);
    }

    /**
     * Reads an optional sign, then up to L-1 digits from offset, stopping at the first non-digit.
     * index and Isave are left just after the digits. "+042" read with L 4 gives 42; digits are
     * summed from the rightmost one with weights rising by ten.
     */
    private int   getanInteger (int offset, int L)  {
        int j,r,i;
        int v;
        char sign;
        int  offleft;
        r = 0;v =1;j=0x30; sign='+';
        int lim=buffer.length;
        if (buffer[offset] == '-' || buffer[offset] == '+') sign = buffer[offset++];
        i = offset;L--;
        while(i<lim && buffer[i]>=0x30 && buffer[i]<=0x39 && L>0)  { i++;L--; }
        index = offleft = i;i--;
        while( i>=offset ) { // right to left
            r+=((int)buffer[i]-j)*v;
            v*=10;
            i--;
        }
        Isave=offleft;
        if (sign=='-') r=-r;
        return r;
    }

    /**
     * Reads an optional sign, the mantissa text up to 'E', an exponent sign and two digits, and
     * scales by 10^e; "+1.234500E+03" gives 1.2345 times 1000. Isave is left after the exponent.
     */
    private double getaFloat(int offset) throws rpcException {
        char sign='+';
        int limit=buffer.length;
        if (buffer[offset]=='-' || buffer[offset]=='+') sign = buffer[offset++];
        int n=0, start=offset, x;
        for (x=offset;x<limit && buffer[x]!=0x45 ;x++) n++; //find 'E'
        if (buffer[x++]!=0x45) throw new rpcException("..not a Float or Double");
        char op   = buffer[x++];
        char[] cc = new char[n];
        for (int i=0; i<n;i++)   cc[i] = buffer[start++];
        String s = new String(cc);
        try {
            double r=1.0;
            double mant=new Double(s).doubleValue();
            int e=    (10*((int)buffer[x++]-0x30)+((int)buffer[x++]-0x30));
            for (int i=0; i<e;i++) r*=10;
            double h;
            if (op==0x2d) h=mant/r;
            else          h=mant*r;
            String s1 = new Double(h).toString();
            int I = s.length();
            int mt1 = s1.length();
            char c1,c;
            c=c1='0';
            int i, j;
            // The digits of the scaled value's text are compared with the mantissa text, skipping
            // '.'. j starts at 2 to skip a leading "0." when the scaled value is below 1.
            if(h!=0&&s1.charAt(0)==0x30) {
                j=2;
            } else {
                j=0;
            }
            // compare the digits of the mantissa with the scaled value
            for (i=0;i<I && j<mt1 ; i++, j++) {
                c1=s1.charAt(j);
                c =s.charAt(i);
                if (c==0x2e) {
                    c=s.charAt(++i);
                }
                if (c1==0x2e) {
                    c1=s1.charAt(++j);
                }
                if (c!=c1 || c1==0x45) break;
            }

            double result;
            // Where the two texts diverge, a correction is built from s1's digits after the point
            // (9 minus each digit over growing powers of ten, with 1 added for the last) and added
            // to h. Otherwise s1's digits past the matched ones are set to '0' and the text is
            // parsed again.
            if((i!=I && j!=mt1) || c1!=c ) {
                double hh=0;
                double v=10;
                int k;
                for (k=0;k<mt1&& s1.charAt(k)!=0x2e;k++) ; //skip
                for (++k;k<mt1 && s1.charAt(k)!=0x39;k++)
                    v*=10;
                while(k<mt1) {
                    if (k+1<mt1) {
                        hh+=((0x39-s1.charAt(k++))/v);
                    } else {
                        hh+=((1+(0x39-s1.charAt(k++)))/v);
                    }
                    v*=10.0;
                }
                result = h+hh;
            } else {
                char[] cs1 = s1.toCharArray();
                for (int k=j; k<mt1 && cs1[k]!=0x45; k++) cs1[k]='0';
                result = new Double(new String(cs1)).doubleValue();
            }
            Isave  = x;
            return (sign=='-' ?-result:result);
        } catch(NumberFormatException ex) {
            throw new rpcException("..NumberFormatException:"+ex);
        }
    }

    // Multiplies the element length by the array dimensions that follow it
    private int totalLength (int el){
        // Multiplies the element size by up to three ','-separated dimensions that follow it, e.g.
        // size 11 followed by ",5,3" gives 165. index ends after the last number read.
        if (buffer[index]!=0x2c)
            return el;
        int i,k,j=getanInteger(++index);
        if (buffer[index]!=0x2c)
            return el*j;
        i=getanInteger(++index);
        if (buffer[index]!=0x2c)
            return el*j*i;
        k=getanInteger(++index);
        return el*j*i*k;
    }

    /**
     * Inserts the descriptor for the next parameter and tells the caller whether to write a value.
     * A descriptor is direction, type, size, a second number (decimals, else 0), then dimensions.
     * For the first parameter, direction 'I', type 'A', size 10 gives "OA10,0." at 192, with both
     * cursors ending at 199.
     */
    private boolean getIndices (char dir, char type, int size,
                            int beforeBinary, int i1,int i2,int i3) {
        int count=0;
        char ch;
        char[] rStr=null;

        int lim = buffer.length;
        if( index  >  lim ) return false;
        // For later parameters, everything after the descriptor '.' (earlier values plus trailing
        // blanks) is copied out, the new descriptor is written over the '.', and the copy is put
        // back behind it. bufPos-- offsets the '.' being replaced, because the new descriptor adds
        // its own.
        if ( index  >  192) {
            bufPos--;
            index=192;
            while (index<lim && buffer[index]!=0x2e) index++; //'.'
            count=(lim-index-1);
            rStr = new char[count];
            for (int x=index+1, y=0; x<lim; x++, y++) rStr[y]=buffer[x];
        } else index=bufPos=192;

        // Direction mapping: 'I' is stored as 'O'. Any other direction is stored as 'S' on levels
        // 2 and 3 unless it is 'B', and as 'M' otherwise. getLengthAndPosition treats a stored 'O'
        // as absent from the reply.
        if (dir=='I')  buffer[index++] = 0x4f; // 'O'
        else {if ((myVersion!=(char)0x31)&&(dir!='B')) ch=0x53/* 'S' */;else ch=0x4d/* 'M' */; buffer[index++] = ch;}
        // T and D have fixed sizes, so only "0," is written, giving descriptors such as "OD0,0.".
        if(     type=='T' || type=='D') {
            buffer[index++] = type;
            buffer[index++] = 0x30;
            buffer[index++] = 0x2c;
            bufPos += 4;
            beforeBinary=0;
        } else {
            buffer[index++] = type;
            bufPos+=2;
            insertLength(size);
        }
        insertLength(beforeBinary); //length after or binary
        insertLength(i1);
        insertLength(i2);
        insertLength(i3);

        if (count>0) {
            for (int x=index, y=0; y<count && x<lim; x++, y++)
                buffer[x] = rStr[y];
        }

        // On levels 2 and 3 an 'O' direction gets a descriptor but no value, so the callers write
        // nothing when false is returned.
        if (myVersion!=(char)0x31 && dir=='O') return false;
        return true;
    }

    /**
     * Padding for one char: type 'B' carries each char as two hex digits, so it takes "00"; other
     * types take one blank.
     */
    private void insertPAD (){
        if (myType==0x42)
            buffer[bufPos++] = buffer[bufPos++] = 0x30; //"00"
        else
            buffer[bufPos++] = 0x20; //' '
    }

    /**
     * For type 'B', the char's low byte becomes two uppercase hex digits, e.g. 0x3A gives "3A";
     * other types copy the char unchanged.
     */
    private void insertCHAR (char chr){
        byte B=0x42,H=0x09,h=0x0f,N=0x30;
        byte b,ch;

        if (myType==B) {
            ch = (byte)((chr&0xf0)>>4);
            if (ch>H)  b=(byte)(ch+0x37);
            else       b=(byte)(N+ch);
            buffer[bufPos++] = (char)b;
            ch = (byte)(chr&h);
            if (ch>H)  b=(byte)(ch+0x37);
            else       b=(byte)(N+ch);
            buffer[bufPos++] = (char)b;
        } else {
            buffer[bufPos++] = chr;
        }

        return;
    }

    //--- PUT SCALAR PARAMS:
    public boolean putParameter (char direction, char value) {

        // One char under the current myType; an output direction ('O' or 'o') writes padding
        // instead of the value.
        if (getIndices (direction, myType, 1, 0, -1,-1,-1)) {
            if ( direction=='O' || direction=='o') insertPAD();
            else insertCHAR (value);
            return true;
        }
        return false;
    }


    /**
     * Arrays write L elements, or pad them when s is null or the direction is output; the
     * bufPos<lim tests stop writing at the buffer end.
     */
    public boolean putParameter (char direction, char[] s, int L) {

        if (getIndices (direction,myType,1,0, L,-1,-1)) {
            int x,lim=buffer.length;
            for (x=0; bufPos<lim && x<L; x++)
                if (direction!='O'  && direction !='o' && s!=null) insertCHAR (s[x]);
                else                                               insertPAD();
            return true;
        }
        return false;
    }

    //--- PUT 2-dim. ARRAY PARAMS:
    //
    public boolean putParameter (char direction, char[][] s,
                              int i1, int i2) {
        int x, y, lim;

        if (getIndices (direction,myType,1, 0, i1, i2,-1)) {
            lim=buffer.length;
            for (x=0; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    if (direction!='O' && direction!='o' && s!=null) insertCHAR (s[x][y]);
                    else                                                  insertPAD ();
            return true;
        }
        return false;
    }

    //--- PUT 3-dim. ARRAY PARAMS:
    //
    public boolean putParameter (char direction, char[][][] s,
                              int i1, int i2, int i3) {
        int x, y, z, lim;

        if (getIndices (direction,myType,1, 0, i1, i2, i3)) {
            lim=buffer.length;
            for (x=0; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                        for (z=0; bufPos<lim && z<i3; z++)
                            if (direction!='O' && direction!='o' && s!=null) insertCHAR (s[x][y][z]);
                            else                                                insertPAD();
            return true;
        }
        return false;
    }

    //--- PUT BYTE PARAMS:
    public boolean putParameter (char direction, byte value) {

        // Byte values use type 'I' with size 1 and take 4 chars: a sign plus 3 digits.
        if (getIndices (direction, 'I', 1, 0, -1,-1,-1)) {
            if (direction=='O' || direction=='o')
                insertInteger (0, 4);
            else  insertInteger (value, 4);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, byte[] s, int L) {

        if (getIndices (direction, 'I', 1, 0, L,-1,-1)) {
            int x,lim=buffer.length;

            for (x=0; bufPos<lim && x<L; x++)
                if (direction!='O' && direction!='o' && s!=null)
                    insertInteger (s[x], 4);
                else
                    insertInteger (0, 4);
            return true;
        }
        return false;
    }

    //--- PUT 2-dim. ARRAY PARAMS:
    public boolean putParameter (char direction, byte[][] s,
                               int i1, int i2) {
        int x, y, lim;

        if (getIndices (direction, 'I', 1, 0, i1, i2,-1)) {
            for (x=0, lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    if (direction!='O' && direction!='o' && s!=null)
                        insertInteger (s[x][y], 4);
                    else
                        insertInteger (0, 4);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, byte[][][] s,
                               int i1, int i2, int i3) {
        int x, y, z, lim;

        if (getIndices (direction,'I',1, 0, i1, i2, i3)) {
            lim=buffer.length;
            for (x=0; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    for (z=0; bufPos<lim && z<i3; z++)
                        if (direction!='O' && direction!='o' && s!=null)
                            insertInteger (s[x][y][z], 4);
                        else
                            insertInteger (0, 4);
            return true;
        }
        return false;
    }

    //--- PUT SHORT PARAMS:
    public boolean putParameter (char direction, short value) {

        // Short values use size 2 and take 6 chars; a zero value takes the same path as output.
        if (getIndices (direction,'I',2, 0, -1,-1,-1)) {
            if (direction=='O' || direction=='o' || value==0)
                insertInteger (0, 6);
            else insertInteger ((int)value, 6);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, short[] s, int L) {

        if (getIndices (direction,'I',2, 0, L,-1,-1)) {
            int x, lim=buffer.length;

            for (x=0; bufPos<lim && x<L; x++)
                if (direction!='O' && direction!='o' && s!=null)
                    insertInteger ((int)s[x], 6);
                else insertInteger (0, 6);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, short[][] s,
                               int i1, int i2) {
        int x, y, lim;

        if (getIndices (direction,'I',2, 0, i1, i2,-1)) {
            for (x=0, lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    if (direction!='O' && direction!='o' && s!=null)
                        insertInteger ((int)s[x][y], 6);
                    else
                        insertInteger (0, 6);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction,short[][][] s,int i1,int i2,int i3) {
        int x, y, z, lim;

        if (getIndices (direction,'I',2, 0, i1, i2, i3)) {
            for (x=0, lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    for (z=0; bufPos<lim && z<i3; z++)
                        if (direction!='O' && direction!='o' && s!=null)
                            insertInteger ((int)s[x][y][z], 6);
                        else insertInteger (0, 6);
            return true;
        }
        return false;
    }

    //--- PUT INT PARAMS:
    //
    public boolean putParameter (char direction, int value) {

        // Int values use size 4 and take 11 chars, the width getLengthAndPosition expects for
        // "I4".
        if (getIndices (direction,'I',4, 0, -1,-1,-1)) {
            if (direction=='O' || direction=='o' || value==0)
                insertInteger (0, 11);
            else insertInteger (value, 11);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, int[] s, int L) {
        int x, lim;

        if (getIndices (direction,'I',4, 0, L,-1,-1)) {
            for (x=0, lim=buffer.length; bufPos<lim && x<L; x++)
                if (direction!='O' && direction!='o' && s!=null)
                    insertInteger (s[x], 11);
                else
                    insertInteger (0, 11);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, int[][] s,int i1,int i2) {
        int x, y, lim;

        if (getIndices (direction,'I',4, 0, i1, i2, -1)) {
            for (x=0, lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    if (direction!='O' && direction!='o' && s!=null)
                        insertInteger ((int)s[x][y], 11);
                    else
                        insertInteger (0, 11);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, int[][][] s,int i1,int i2,int i3) {
        int x, y, z, lim;

        if( getIndices (direction,'I',4, 0, i1, i2, i3)  ) {
            for (x=0, lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    for (z=0; bufPos<lim && z<i3; z++)
                        if (direction!='O' && direction!='o' && s!=null)
                            insertInteger (s[x][y][z], 11);
                        else     insertInteger (0, 11);
            return true;
        }
        return false;
    }

    //--- PUT FLOAT PARAMS:
    public boolean putParameter (char direction, float value) {

        // Float values use type 'F' size 4 and take 13 chars through insertFloat.
        if (getIndices (direction, 'F', 4, 0, -1,-1,-1)) {
            if( direction=='O' || direction=='o' || value==0.0)
                insertFloat (0.0, 13);
            else insertFloat ((double)value, 13);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, float[] s, int L) {
        int x, lim;
        if (getIndices (direction, 'F', 4, 0, L,-1,-1)) {
            for (lim=buffer.length, x=0; bufPos<lim && x<L; x++)
                if (direction!='O' && direction!='o' && s!=null)
                    insertFloat ((double)s[x], 13);
                else insertFloat (0.0, 13);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, float[][] s,int i1,int i2) {
        int x, y, lim;

        if (getIndices (direction,'F',4, 0, i1, i2, -1)) {
            for (lim=buffer.length, x=0; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    if (direction!='O' && direction!='o' && s!=null)
                        insertFloat (s[x][y], 13);
                    else     insertFloat (0.0, 13);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, float[][][] s,int i1,int i2,int i3) {
        int x, y, z, lim;

        if (getIndices (direction,'F',4, 0, i1, i2, i3)) {
            for (x=0,lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    for (z=0; bufPos<lim && z<i3; z++)
                        if (direction!='O' && direction!='o' && s!=null)
                            insertFloat (s[x][y][z], 13);
                        else     insertFloat (0.0, 13);
            return true;
        }
        return false;
    }

    //--- PUT DOUBLE PARAMS:
    public boolean putParameter (char direction, double value) {
        // Double values use type 'F' size 8 and take 22 chars.
        if (getIndices (direction,'F',8, 0, -1,-1,-1)) {
            if( direction=='O' || direction=='o'||value==0)
                insertFloat (0.0, 22);
            else insertFloat (value, 22);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, double[] s, int L) {
        int x, lim;

        if (getIndices (direction,'F',8, 0, L,-1,-1)) {
            for (lim=buffer.length, x=0; bufPos<lim && x<L; x++)
                if (direction!='O' && direction!='o' && s!=null)
                    insertFloat (s[x], 22);
                else insertFloat (0.0, 22);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, double[][] s,int i1,int i2) {
        int x, y, lim;

        if (getIndices (direction,'F',8, 0, i1, i2, -1)) {
            for (x=0, lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    if (direction!='O' && direction!='o' && s!=null)
                        insertFloat (s[x][y], 22);
                    else insertFloat (0.0, 22);
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, double[][][] s,int i1,int i2,int i3) {
        int x, y, z, lim;

        if (getIndices (direction,'F',8, 0, i1, i2, i3)) {
            for (x=0,lim=buffer.length; bufPos<lim && x<i1; x++)
                for (y=0; bufPos<lim && y<i2; y++)
                    for (z=0; bufPos<lim && z<i3; z++)
                        if (direction!='O' && direction!='o' && s!=null)
                            insertFloat (s[x][y][z], 22);
                        else insertFloat (0.0, 22);
            return true;
        }
        return false;
    }

    // ---------------------------------------------

    //--- PUT STRING PARAMS:
    private int isDT(int L) {
        // For T and D the text length is fixed at 15 or 8, and dateTimeText becomes today's
        // yyyymmdd (plus seven '0's for T) to fill missing parts; other types return L unchanged.
        dateTimeText=null;
        if ( myType=='T' ) {
            dateTimeFlag=true;
            dateTimeText=new String(gDate() + "0000000");
            return 15;
        }
        if ( myType=='D' ) {
            dateTimeFlag=true;
            dateTimeText=gDate();
            return 8;
        }
        dateTimeFlag=false;
        return L;
    }

    /**
     * Writes count chars for one string value. A null value takes chars from dateTimeText or
     * padding. A T value of 15 chars is copied whole; a shorter one is combined with dateTimeText.
     * D values are copied directly. Other types go through insertCHAR, with padding or date text
     * after the string ends.
     */
    private void iString(int lim, int textLen, int count, String S)  {
        int i,x=0;
        if     (myType=='D') sSize=8;
        else if (myType=='T') sSize=15;
        if (S!=null) {
            x=S.length();
        }
        for (i=0; bufPos<lim && i<count; i++) {
            if( S==null ) {
                if (dateTimeText != null) {
                    buffer[bufPos++]=dateTimeText.charAt(i);
                } else
                    insertPAD();
            } else {
                if (myType=='T')
                    if(x==15)                           buffer[bufPos++]=S.charAt(i);
                    else if (i<8 || i>textLen)          buffer[bufPos++]=dateTimeText.charAt(i);
                    else                                buffer[bufPos++]=S.charAt(i-8);
                else if (myType=='D')                   buffer[bufPos++]=S.charAt(i);
                else {
                    if (i>=count || x<=0 || i>=x)
                        if (!dateTimeFlag)      insertPAD();
                        else                    buffer[bufPos++]=dateTimeText.charAt(i);
                    else                                insertCHAR (S.charAt(i));
                }
            }
        }
        // Pads up to sSize when fewer chars were written: limit 10 with "abc" gets 3 from lString,
        // writes three chars, then seven pads.
        while(i<sSize&&count<sSize&&!dateTimeFlag&&bufPos<lim){i++;insertPAD();}
        return;
    }

    /**
     * Decides how many chars to write. Output direction keeps L. A null value without date text
     * gives 0. Otherwise the string length is used (date types keep L and add 7 to textLen),
     * capped at textLimit when that is positive. sSize is set to textLimit for iString's padding.
     */
    private int lString (int L,int textLimit, char direction,String S) {
        textLen=0;
        sSize = textLimit;

        if ( direction=='O' || direction=='o' )  outDirection='O';
        else {
            if( S==null ) {
                if ( myType=='D' && textLimit<8) outDirection='O';
                else if (myType=='T' && textLimit<7)  outDirection='O';
                if(dateTimeText==null) return 0;
            } else {
                textLen=S.length();
                if(dateTimeText==null) L=textLen;
                else textLen+=7;
            }

            if ( L > textLimit && textLimit>0 )
                return textLimit;
        }
        return L;
    }

    //--- PUT SCALAR PARAMS:
    //
    public boolean putParameter (char direction, int textLimit, String value) {

        // Scalar string: isDT fixes the length for date types, lString picks the char count, and
        // iString writes and pads.
        if (getIndices (direction,myType,textLimit,0,-1,-1,-1)) {
            outDirection=direction;
            int x,dnum=isDT(textLimit);
            x=lString (dnum, textLimit, direction, value);
            int lim=buffer.length;
            iString (lim, textLen, x, value);
            return true;
        }
        return false;
    }

    //--- PUT 1-dim. ARRAY PARAMS:
    //
    public boolean putParameter (char    direction,
            int textLimit,
            String[] value,
            int  i1) {
        int j,lim,dnum;

        if (getIndices (direction,myType,textLimit,0,i1,-1,-1)) {
            dnum = isDT(textLimit);
            for (j=0, lim=buffer.length; bufPos<lim && j<i1; j++) {
                dnum = lString (dnum, textLimit, direction, value[j]);
                iString (lim, textLen, dnum, value[j]);
            }
            return true;
        }
        return false;
    }

    //--- PUT 2-dim. ARRAY PARAMS:
    //
    public boolean putParameter (char direction, int textLimit, String[][] value, int i1, int i2) {
        int x1, y, lim,dnum=textLimit;

        if (getIndices (direction,myType,textLimit,0,i1,i2,-1)) {
            dnum=isDT(textLimit);
            for( x1=0, lim=buffer.length; bufPos<lim && x1<i1;x1++ )
                for( y=0; bufPos<lim &&  y<i2; y++) {
                    dnum=lString(dnum,textLimit,direction,value[x1][y]);
                    iString(lim,textLen,dnum,value[x1][y]);
                }
            return true;
        }
        return false;
    }

    //--- PUT 3-dim. ARRAY PARAMS:
    //
    public boolean putParameter (char direction, int textLimit, String[][][] value, int i1,int i2,int i3) {
        int x1, y, z, lim,dnum,textLen=0;

        if (getIndices (direction,myType,textLimit,0,i1, i2, i3)) {
            dnum=isDT(textLimit);
            for( x1=0, lim=buffer.length; bufPos<lim && x1<i1; x1++ )
                for( y=0; bufPos<lim && y<i2; y++)
                    for( z=0; bufPos<lim && z<i3; z++) {
                        dnum=lString(dnum,textLimit,direction,value[x1][y][z]);
                        iString(lim,textLen,dnum,value[x1][y][z]);
                    }
            return true;
        }
        return false;
    }

    // --- PUT STRING_BUFFER PARAMS: fixed length of string
    public boolean putParameter (char direction, int textLimit, StringBuffer sB) {
        // Writes exactly textLimit chars: the buffer's chars up to its length, then padding; an
        // output direction or null buffer pads the whole field.
        int i;
        int    n = textLimit;

        if (getIndices (direction,myType,textLimit,0,-1,-1,-1)) {
            int lim=buffer.length;

            if ((direction!='O') && (direction !='o') && sB!=null) {
                if (sB==null) n=0;
                else n=sB.length();

                if (n>textLimit) n=textLimit;
            } else direction='O';

            for (i=0; bufPos<lim && i<textLimit; i++) {
                if( direction!='O' && sB!=null )
                    if (i<n) insertCHAR(sB.charAt(i));
                    else      insertPAD();
                else insertPAD();
            }
        }
        return false;
    }

    //--- PUT STRING_BUFFER PARAMS: fixed length of string
    public boolean putParameter (char direction,int textLimit,StringBuffer[] sB,int i1) {
        int x,i;
        int n = textLimit;

        if (getIndices (direction,myType,textLimit,0,i1,-1,-1)) {
            int lim=buffer.length;
            for (i=0;bufPos<lim&&i<i1; i++) {
                if (direction!='O' && direction !='o' && sB[i]!=null) {
                    if (sB[i]==null) n=0;
                    else n = sB[i].length();
                    if (n>textLimit) n=textLimit;
                } else direction='O';

                for (x=0; bufPos<lim && x<textLimit; x++) {
                    if (direction!='O' && sB[i]!=null)
                        if (x<n) insertCHAR(sB[i].charAt(x));
                        else     insertPAD();
                    else     insertPAD() ;
                }
            }
        }
        return false;
    }

    //--- PUT STRING_BUFFER PARAMS: fixed length of string
    public boolean putParameter (char direction,
                               int textLimit,
                               StringBuffer[][] sB,
                               int i1, int i2) {
        int x,y;
        int n = textLimit;

        if (getIndices (direction,myType,textLimit,0,i1,i2,-1)) {
            int lim=buffer.length;
            for (x=0; bufPos<lim && x<i1; x++) {
                for (y=0; bufPos<lim && y<i2; y++) {
                    if ( direction!='O' && direction!='o' && sB[x][y]!=null) {
                        if (sB[x][y]==null) n=0;
                        else n = sB[x][y].length();
                        if (n>textLimit) n=textLimit;
                    } else direction='O';

                    for (int i=0; bufPos<lim && i<textLimit; i++) {
                        if (direction!='O'  && sB[x][y]!=null)
                            if (i<n) insertCHAR(sB[x][y].charAt(i));
                            else insertPAD();
                        else insertPAD();
                    }
                }
            }
        }
        return false;
    }

    //--- PUT STRING_BUFFER PARAMS: fixed length of string
    public boolean putParameter (char direction,
                               int textLimit,
                               StringBuffer[][][] sB,
                               int i1, int i2, int i3) {

        int x,y,z;
        int n = textLimit;

        if (getIndices (direction,myType,textLimit,0,i1,i2,i3)) {
            int lim=buffer.length;
            for (x=0; bufPos<lim && x<i1; x++) {
                for (y=0; bufPos<lim && y<i2; y++) {
                    for (z=0; bufPos<lim && z<i3; z++) {
                        if (direction!='O'  && direction!='o' && sB[x][y][z]!=null) {
                            if (sB[x][y][z]==null) n=0;
                            else n = sB[x][y][z].length();
                            if (n>textLimit) n=textLimit;
                        } else direction='O';

                        for (int i=0; bufPos<lim && i<textLimit; i++) {
                            if (direction!='O' && sB[x][y][z]!=null)
                                if (i<n) insertCHAR(sB[x][y][z].charAt(i));
                                else insertPAD();
                            else insertPAD();
                        }
                    }
                }
            }
        }
        return false;
    }

    // --- PUT PACKED / UNPACKED PARAMS:
    public boolean putParameter (char direction, char type, String value, int before, int after)
            throws rpcException {
        // Lowercase p and n are accepted. Output direction or a null value sends zero. 'P' input
        // is converted through a double into the unpacked layout of DoubleToString; 'N' input is
        // used as given, so it must already have that layout, whose first two chars are skipped.
        if (type=='p') type='P';
        if (type=='n') type='N';
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type '"+type+"', expected 'P' or 'N'");
        if (getIndices (direction,type,before,after,-1,-1,-1)) {
            if (direction!='O' && direction!='o' && value!=null) {
                if (type=='P')
                    tmp = DoubleToString('N',StringToDouble(type,value,before,after),before,after);
                else
                    tmp = value;
            } else
                tmp = DoubleToString('N',0.0,before,after);
            // Writes '+' or '-' from the high nibble of the last char, then the chars from index 2
            // on, and turns the last one into an ASCII digit: 123.45 with before 3 and after 2
            // goes out as "+12345".
            int lim=buffer.length;
            int len=tmp.length();
            if ((tmp.charAt(len-1)&0xf0)==0xf0) buffer[bufPos++]='+';
            else                               buffer[bufPos++]='-';
            for (int x=2; bufPos<lim && x<len; x++)
                buffer[bufPos++]=tmp.charAt(x);
            buffer[bufPos-1]=(char)((buffer[bufPos-1]&0x0f)+0x30);
            if (bufPos>lim)
                throw new rpcException("buffer["+lim+"] is too small for PACKED/UNPACKED string");
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, char type, String[] value, int before, int after, int i1)
            throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type '"+type+"', expected 'P' or 'N'");
        if (getIndices (direction,type,before,after,i1,-1,-1)) {
            // Every element is converted the same way. len is taken from the first element only,
            // so all elements must have the same length.
            String[] ss = new String[i1];
            if (direction!='O' && direction!='o' && value!=null) {
                if (type=='P') {
                    double[] dd = new double[i1];
                    for (int x=0; x<i1; x++) {
                        dd[x] = StringToDouble(type,value[x],before,after);
                        ss[x] = DoubleToString('N',dd[x],before,after);
                    }
                } else {
                    for (int x=0; x<i1; x++) ss[x]=value[x];
                }
            } else {
                for (int x=0; x<i1; x++) ss[x]=DoubleToString('N',0.0,before,after);
            }
            int lim=buffer.length;
            int len=ss[0].length();
            for (int x=0; x<i1; x++) {
                if ((ss[x].charAt(len-1)&0xf0)==0xf0) buffer[bufPos++]='+';
                else                                  buffer[bufPos++]='-';
                for (int k=2; bufPos<lim && k<len; k++)
                    buffer[bufPos++]=ss[x].charAt(k);
                buffer[bufPos-1]=(char)((buffer[bufPos-1]&0x0f)+0x30);
                if (bufPos>lim)
                    throw new rpcException("buffer["+lim+"] is too small for PACKED/UNPACKED string");
            }
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, char type, String[][] value, int before, int after,
            int i1, int i2) throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type '"+type+"', expected 'P' or 'N'");
        if (getIndices (direction,type,before,after,i1,i2,-1)) {
            String[][] ss = new String[i1][i2];
            if (direction!='O' && direction!='o' && value!=null) {
                if (type=='P') {
                    double[][] dd = new double[i1][i2];
                    for (int x=0; x<i1; x++)
                        for (int y=0; y<i2; y++) {
                            dd[x][y] = StringToDouble(type,value[x][y],before,after);
                            ss[x][y] = DoubleToString('N',dd[x][y],before,after);
                        }
                } else {
                    for (int x=0; x<i1; x++)
                        for (int y=0; y<i2; y++) ss[x][y]=value[x][y];
                }
            } else {
                for (int x=0; x<i1; x++)
                    for (int y=0; y<i2; y++) ss[x][y]=DoubleToString('N',0.0,before,after);
            }
            int lim=buffer.length;
            int len=ss[0][0].length();
            for (int x=0; x<i1; x++) {
                for (int y=0; y<i2; y++) {
                    if ((ss[x][y].charAt(len-1)&0xf0)==0xf0) buffer[bufPos++]='+';
                    else                                     buffer[bufPos++]='-';
                    for (int k=2; bufPos<lim && k<len; k++)
                        buffer[bufPos++]=ss[x][y].charAt(k);
                    buffer[bufPos-1]=(char)((buffer[bufPos-1]&0x0f)+0x30);
                    if (bufPos>lim)
                        throw new rpcException("buffer["+lim+"] is too small for PACKED/UNPACKED string");
                }
            }
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, char type, String[][][] value, int before, int after,
            int i1, int i2, int i3) throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type '"+type+"' for putParameter()");
        if (getIndices (direction,type,before,after,i1,i2,i3)) {
            String[][][] ss = new String[i1][i2][i3];
            if (direction!='O' && direction!='o' && value!=null) {
                if (type=='P') {
                    double[][][] dd = new double[i1][i2][i3];
                    for (int x=0; x<i1; x++)
                        for (int y=0; y<i2; y++)
                            for (int z=0; z<i3; z++) {
                                dd[x][y][z] = StringToDouble(type,value[x][y][z],before,after);
                                ss[x][y][z] = DoubleToString('N',dd[x][y][z],before,after);
                            }
                } else {
                    for (int x=0; x<i1; x++)
                        for (int y=0; y<i2; y++)
                            for (int z=0; z<i3; z++) ss[x][y][z]=value[x][y][z];
                }
            } else {
                for (int x=0; x<i1; x++)
                    for (int y=0; y<i2; y++)
                        for (int z=0; z<i3; z++) ss[x][y][z]=DoubleToString('N',0.0,before,after);
            }
            int lim=buffer.length;
            int len=ss[0][0][0].length();
            for (int x=0; x<i1; x++) {
                for (int y=0; y<i2; y++) {
                    for (int z=0; z<i3; z++) {
                        if ((ss[x][y][z].charAt(len-1)&0xf0)==0xf0) buffer[bufPos++]='+';
                        else                                        buffer[bufPos++]='-';
                        for (int k=2; bufPos<lim && k<len; k++)
                            buffer[bufPos++]=ss[x][y][z].charAt(k);
                        buffer[bufPos-1]=(char)((buffer[bufPos-1]&0x0f)+0x30);
                        if (bufPos>lim)
                            throw new rpcException("buffer["+lim+"] is too small for PACKED/UNPACKED string");
                    }
                }
            }
            return true;
        }
        return false;
    }

    public boolean putParameter (char direction, char type, StringBuffer value, int before, int after)
            throws rpcException {
        // The StringBuffer forms convert to String and reuse the String overloads.
        return putParameter(direction, type, new String(value), before, after);
    }

    public boolean putParameter (char direction, char type, StringBuffer[] value, int before, int after,
            int i1) throws rpcException {
        String[] ss = new String[i1];
        for (int x=0; x<i1; x++) ss[x] = new String(value[x]);
        return putParameter(direction, type, ss, before, after, i1);
    }

    public boolean putParameter (char direction, char type, StringBuffer[][] value, int before, int after,
            int i1, int i2) throws rpcException {
        String[][] ss = new String[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) ss[x][y] = new String(value[x][y]);
        return putParameter(direction, type, ss, before, after, i1, i2);
    }

    public boolean putParameter (char direction, char type, StringBuffer[][][] value, int before, int after,
            int i1, int i2, int i3) throws rpcException {
        String[][][] ss = new String[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) ss[x][y][z] = new String(value[x][y][z]);
        return putParameter(direction, type, ss, before, after, i1, i2, i3);
    }

    // ----------------------------------------
    // Locates parameter 'location' in the reply buffer and sets bufPos to its data
    private int getLengthAndPosition(int location) throws rpcException {
        // Walks the descriptors from 192 up to the 1-based location, adds up the data sizes of the
        // parameters before it, leaves bufPos at the target's first value char, and returns the
        // target's total length.
        int total=0, skip=1, size;
        index = 192;
        int lim = buffer.length;
        // Levels 2 and 3 read descriptors from sBuf, the request copy. buffer is pointed at it
        // because getanInteger and totalLength read buffer, and it is restored from saved
        // afterwards. Values start right at 192, and input-only parameters ('O') take no space, so
        // requesting one throws.
        if (myVersion != (char)0x31) {
            char dir = 'M';
            int slim = sBuf.length;
            int offset = 0;
            buffer = sBuf;
            for (int x=0; index<slim && x<location; x++) {
                dir = buffer[index++];
                // Sizes by type: A, K and L use the given length, B twice it, D 8, F 13 or 22, I
                // 4, 6 or 11 for 1, 2 or 4, and T 15. The index steps skip the ",0" or "n,0" that
                // follows, so "OI4,0" gives 11.
                switch (buffer[index++]) {
                    case 'A':
                    case 'K':
                    case 'L':
                        size = getanInteger(index);
                        index += 2;
                        break;
                    case 'B':
                        size = 2*getanInteger(index);
                        index += 2;
                        break;
                    case 'D':
                        size = 8;
                        index += 3;
                        break;
                    case 'F':
                        size = 13;
                        if (buffer[index]=='8') size = 22;
                        index += 3;
                        break;
                    case 'I':
                        size = 4;
                        if (buffer[index]=='2') size = 6;
                        if (buffer[index]=='4') size = 11;
                        index += 3;
                        break;
                    case 'N':
                    case 'P':
                        // N and P read before, then after, and add 1 for the sign char;
                        // getanInteger leaves index after the second number.
                        size = getanInteger(index) + (getanInteger(++index) + 1);
                        break;
                    case 'T':
                        size = 15;
                        index += 3;
                        break;
                    // An unknown type letter resets both cursors, and on levels 2 and 3 also
                    // restores buffer, before throwing.
                    default:
                        buffer = saved;
                        bufPos = 192;
                        index = 192;
                        throw new rpcException("Invalid NATURAL compressed buffer");
                }
                if (dir=='O') total = 0;
                else          total = totalLength(size);
                // Sizes of earlier parameters add up to the offset; the target's own total is the
                // return value.
                if (x+1 < location) offset += total;
            }
            buffer = saved;
            bufPos = 192 + offset;
            if (dir != 'O') return total;
            throw new rpcException("'IN' Parm is NOT included in REPLY compressed buffer");
        }
        // On level 1 the reply itself holds the descriptors; after the walk, values start past the
        // descriptor '.', which is why skip starts at 1. Stored directions are not checked here.
        for (int x=0; index<lim && x<location; x++) {
            index++;
            switch (buffer[index++]) {
                case 'A':
                case 'K':
                case 'L':
                    size = getanInteger(index);
                    index += 2;
                    break;
                case 'B':
                    size = 2*getanInteger(index);
                    index += 2;
                    break;
                case 'D':
                    size = 8;
                    index += 3;
                    break;
                case 'F':
                    size = 13;
                    if (buffer[index]=='8') size = 22;
                    index += 3;
                    break;
                case 'I':
                    size = 4;
                    if (buffer[index]=='2') size = 6;
                    if (buffer[index]=='4') size = 11;
                    index += 3;
                    break;
                case 'N':
                case 'P':
                    size = getanInteger(index) + (getanInteger(++index) + 1);
                    break;
                case 'T':
                    size = 15;
                    index += 3;
                    break;
                default:
                    bufPos = 192;
                    index = 192;
                    throw new rpcException("Unknown NATURAL type: "+buffer[index-1]);
            }
            total = totalLength(size);
            if (x+1 < location) skip += total;
        }
        while (index<lim && buffer[index]!='.') index++;
        bufPos = index + skip;
        return total;
    }

    /**
     * For type 'B', two hex digits are decoded into one char and bufPos moves by one; the caller's
     * loop adds the second step. Other types read one char without moving bufPos.
     */
    private char getCHAR() {
        if (myType=='B') {
            char c = buffer[bufPos++];
            int hi;
            if (c > '@') hi = (c-55)<<4;
            else         hi = (c-48)<<4;
            char c1 = buffer[bufPos];
            if (c1 > '@') return (char)(hi + ((c1-55)&0xf));
            return (char)(hi + ((c1-48)&0xf));
        }
        return buffer[bufPos];
    }

    //--- GET RESULTS:
    public char getResult (char value, int location) throws rpcException {
        // Single char value at the position located for this parameter.
        getLengthAndPosition(location);
        return getCHAR();
    }

    public char[] getResult (char[] value, int i1, int location) throws rpcException {
        int lim=buffer.length;
        getLengthAndPosition(location);
        char[] r = new char[i1];
        // bufPos advances once per element, which together with getCHAR's own step covers two
        // chars per element for type 'B'.
        for (int x=0; bufPos<lim && x<i1; x++, bufPos++)
            r[x] = getCHAR();
        return r;
    }

    public char[][] getResult (char[][] value, int i1, int i2, int location) throws rpcException {
        int lim=buffer.length;
        getLengthAndPosition(location);
        char[][] r = new char[i1][i2];
        for (int x=0; bufPos<lim && x<i1; x++)
            for (int y=0; bufPos<lim && y<i2; y++, bufPos++)
                r[x][y] = getCHAR();
        return r;
    }

    public char[][][] getResult (char[][][] value, int i1, int i2, int i3, int location) throws rpcException {
        int lim=buffer.length;
        getLengthAndPosition(location);
        char[][][] r = new char[i1][i2][i3];
        for (int x=0; bufPos<lim && x<i1; x++)
            for (int y=0; bufPos<lim && y<i2; y++)
                for (int z=0; bufPos<lim && z<i3; z++, bufPos++)
                    r[x][y][z] = getCHAR();
        return r;
    }

    public byte getResult (byte value, int location) throws rpcException {
        getLengthAndPosition(location);
        // The value is a sign plus 3 digits, cast to byte.
        return (byte)getanInteger(bufPos, 4);
    }

    public byte[] getResult (byte[] value, int i1, int location) throws rpcException {
        getLengthAndPosition(location);
        byte[] r = new byte[i1];
        // Isave points just after the previous value, which is where the next fixed-width value
        // starts.
        for (int x=0; x<i1; x++) {
            r[x] = (byte)getanInteger(bufPos, 4);
            bufPos = Isave;
        }
        return r;
    }

    public byte[][] getResult (byte[][] value, int i1, int i2, int location) throws rpcException {
        getLengthAndPosition(location);
        byte[][] r = new byte[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) {
                r[x][y] = (byte)getanInteger(bufPos, 4);
                bufPos = Isave;
            }
        return r;
    }

    public byte[][][] getResult (byte[][][] value, int i1, int i2, int i3, int location) throws rpcException {
        getLengthAndPosition(location);
        byte[][][] r = new byte[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) {
                    r[x][y][z] = (byte)getanInteger(bufPos, 4);
                    bufPos = Isave;
                }
        return r;
    }

    public short getResult (short value, int location) throws rpcException {
        getLengthAndPosition(location);
        // Short values are a sign plus 5 digits.
        return (short)getanInteger(bufPos, 6);
    }

    public short[] getResult (short[] value, int i1, int location) throws rpcException {
        getLengthAndPosition(location);
        short[] r = new short[i1];
        for (int x=0; x<i1; x++) {
            r[x] = (short)getanInteger(bufPos, 6);
            bufPos = Isave;
        }
        return r;
    }

    public short[][] getResult (short[][] value, int i1, int i2, int location) throws rpcException {
        getLengthAndPosition(location);
        short[][] r = new short[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) {
                r[x][y] = (short)getanInteger(bufPos, 6);
                bufPos = Isave;
            }
        return r;
    }

    public short[][][] getResult (short[][][] value, int i1, int i2, int i3, int location) throws rpcException {
        getLengthAndPosition(location);
        short[][][] r = new short[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) {
                    r[x][y][z] = (short)getanInteger(bufPos, 6);
                    bufPos = Isave;
                }
        return r;
    }

    public int getResult (int value, int location) throws rpcException {
        getLengthAndPosition(location);
        // Int values are a sign plus 10 digits.
        return getanInteger(bufPos, 11);
    }

    public int[] getResult (int[] value, int i1, int location) throws rpcException {
        getLengthAndPosition(location);
        int[] r = new int[i1];
        for (int x=0; x<i1; x++) {
            r[x] = getanInteger(bufPos, 11);
            bufPos = Isave;
        }
        return r;
    }

    public int[][] getResult (int[][] value, int i1, int i2, int location) throws rpcException {
        getLengthAndPosition(location);
        int[][] r = new int[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) {
                r[x][y] = getanInteger(bufPos, 11);
                bufPos = Isave;
            }
        return r;
    }

    public int[][][] getResult (int[][][] value, int i1, int i2, int i3, int location) throws rpcException {
        getLengthAndPosition(location);
        int[][][] r = new int[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) {
                    r[x][y][z] = getanInteger(bufPos, 11);
                    bufPos = Isave;
                }
        return r;
    }

    public float getResult (float value, int location) throws rpcException {
        getLengthAndPosition(location);
        // getaFloat reads the sign-mantissa-exponent text written by insertFloat; the result is
        // narrowed to float.
        return (float)getaFloat(bufPos);
    }

    public float[] getResult (float[] value, int i1, int location) throws rpcException {
        getLengthAndPosition(location);
        float[] r = new float[i1];
        for (int x=0; x<i1; x++) {
            r[x] = (float)getaFloat(bufPos);
            bufPos = Isave;
        }
        return r;
    }

    public float[][] getResult (float[][] value, int i1, int i2, int location) throws rpcException {
        getLengthAndPosition(location);
        float[][] r = new float[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) {
                r[x][y] = (float)getaFloat(bufPos);
                bufPos = Isave;
            }
        return r;
    }

    public float[][][] getResult (float[][][] value, int i1, int i2, int i3, int location) throws rpcException {
        getLengthAndPosition(location);
        float[][][] r = new float[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) {
                    r[x][y][z] = (float)getaFloat(bufPos);
                    bufPos = Isave;
                }
        return r;
    }

    public double getResult (double value, int location) throws rpcException {
        getLengthAndPosition(location);
        return getaFloat(bufPos);
    }

    public double[] getResult (double[] value, int i1, int location) throws rpcException {
        getLengthAndPosition(location);
        double[] r = new double[i1];
        for (int x=0; x<i1; x++) {
            r[x] = getaFloat(bufPos);
            bufPos = Isave;
        }
        return r;
    }

    public double[][] getResult (double[][] value, int i1, int i2, int location) throws rpcException {
        getLengthAndPosition(location);
        double[][] r = new double[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) {
                r[x][y] = getaFloat(bufPos);
                bufPos = Isave;
            }
        return r;
    }

    public double[][][] getResult (double[][][] value, int i1, int i2, int i3, int location) throws rpcException {
        getLengthAndPosition(location);
        double[][][] r = new double[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) {
                    r[x][y][z] = getaFloat(bufPos);
                    bufPos = Isave;
                }
        return r;
    }

    public StringBuffer getResult (StringBuffer value, int textLimit, int location) throws rpcException {
        // Text values come from getDT; a textLimit of 0 means the date or time length.
        return new StringBuffer(getDT(textLimit, location));
    }

    public StringBuffer[] getResult (StringBuffer[] value, int textLimit, int i1, int location) throws rpcException {
        String[] dt = getDT(textLimit, i1, location);
        StringBuffer[] r = new StringBuffer[i1];
        for (int x=0; x<i1; x++)
            r[x] = new StringBuffer(dt[x]);
        return r;
    }

    public StringBuffer[][] getResult (StringBuffer[][] value, int textLimit, int i1, int i2, int location)
            throws rpcException {
        String[][] dt = getDT(textLimit, i1, i2, location);
        StringBuffer[][] r = new StringBuffer[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                r[x][y] = new StringBuffer(dt[x][y]);
        return r;
    }

    public StringBuffer[][][] getResult (StringBuffer[][][] value, int textLimit, int i1, int i2, int i3, int location)
            throws rpcException {
        String[][][] dt = getDT(textLimit, i1, i2, i3, location);
        StringBuffer[][][] r = new StringBuffer[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++)
                    r[x][y][z] = new StringBuffer(dt[x][y][z]);
        return r;
    }

    // Sets the sign nibble of the last digit according to the leading sign
    private String makeString(StringBuffer sb) {
        // Turns the reply's sign-plus-digits text into the unpacked form StringToDouble expects by
        // setting the high nibble of the last char: 0xD when the text starts with '-', 0xF
        // otherwise. "-12345" ends in 0xD5; sb must not be empty.
        int i=0;
        int len = sb.length();
        char[] cs = new char[len];
        char first = sb.charAt(0);
        for (int x=0; x<len; x++, i++)
            cs[i] = sb.charAt(x);
        if (first=='-') {
            i--;
            cs[i] = (char)((cs[i] & 0xf) | 0xd0);
        } else {
            i--;
            cs[i] |= 0xf0;
        }
        return new String(cs);
    }

    public double getResult (char type, int before, int after, int location) throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type'"+type+"', expected 'P' or 'N'");
        StringBuffer sb = null;
        // Packed and unpacked values both arrive as a sign followed by before+after digits, so
        // they are read as text of that length and decoded as 'N' whichever type was asked for.
        int len = before+after+1;
        getLengthAndPosition(location);
        return StringToDouble('N', makeString(getResult(sb, len, location)), before, after);
    }

    public double[] getResult (char type, int before, int after, int i1, int location) throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        double[] dd = new double[i1];
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type'"+type+"', expected 'P' or 'N'");
        int len = before+after+1;
        getLengthAndPosition(location);
        StringBuffer[] r = getResult(new StringBuffer[i1], len, i1, location);
        for (int x=0; x<i1; x++)
            dd[x] = StringToDouble('N', makeString(r[x]), before, after);
        return dd;
    }

    public double[][] getResult (char type, int before, int after, int i1, int i2, int location)
            throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        double[][] dd = new double[i1][i2];
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type'"+type+"', expected 'P' or 'N'");
        int len = before+after+1;
        getLengthAndPosition(location);
        StringBuffer[][] r = getResult(new StringBuffer[i1][i2], len, i1, i2, location);
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                dd[x][y] = StringToDouble('N', makeString(r[x][y]), before, after);
        return dd;
    }

    public double[][][] getResult (char type, int before, int after, int i1, int i2, int i3, int location)
            throws rpcException {
        if (type=='p') type='P';
        if (type=='n') type='N';
        double[][][] dd = new double[i1][i2][i3];
        if (type!='P' && type!='N')
            throw new rpcException("Unknown type'"+type+"', expected 'P' or 'N'");
        int len = before+after+1;
        getLengthAndPosition(location);
        StringBuffer[][][] r = getResult(new StringBuffer[i1][i2][i3], len, i1, i2, i3, location);
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++)
                    dd[x][y][z] = StringToDouble('N', makeString(r[x][y][z]), before, after);
        return dd;
    }

    public String getResult (int before, int after, char type, int location) throws rpcException {
        // The String forms decode to double and encode again with DoubleToString in the requested
        // type.
        return DoubleToString(type, getResult(type, before, after, location), before, after);
    }

    public String[] getResult (int before, int after, char type, int i1, int location) throws rpcException {
        String[] ss = new String[i1];
        double[] dd = new double[i1];
        double[] r = getResult(type, before, after, i1, location);
        for (int x=0; x<i1; x++)
            ss[x] = DoubleToString(type, r[x], before, after);
        return ss;
    }

    public String[][] getResult (int before, int after, char type, int i1, int i2, int location)
            throws rpcException {
        String[][] ss = new String[i1][i2];
        double[][] dd = new double[i1][i2];
        double[][] r = getResult(type, before, after, i1, i2, location);
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                ss[x][y] = DoubleToString(type, r[x][y], before, after);
        return ss;
    }

    public String[][][] getResult (int before, int after, char type, int i1, int i2, int i3, int location)
            throws rpcException {
        String[][][] ss = new String[i1][i2][i3];
        double[][][] dd = new double[i1][i2][i3];
        double[][][] r = getResult(type, before, after, i1, i2, i3, location);
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++)
                    ss[x][y][z] = DoubleToString(type, r[x][y][z], before, after);
        return ss;
    }

    private String getDT(int textLimit, int location) throws rpcException {
        // A textLimit of 0 means 15 chars for type T and 8 otherwise.
        if (textLimit==0) {
            if (myType=='T') textLimit=15;
            else             textLimit=8;
        }
        int lim=buffer.length;
        getLengthAndPosition(location);
        char[] cs = new char[textLimit];
        for (int x=0; bufPos<lim && x<textLimit; x++, bufPos++)
            cs[x] = getCHAR();
        return new String(cs);
    }

    private String[] getDT(int textLimit, int i1, int location) throws rpcException {
        if (textLimit==0) {
            if (myType=='T') textLimit=15;
            else             textLimit=8;
        }
        int lim=buffer.length;
        char[] cs = new char[textLimit];
        String[] ss = new String[i1];
        getLengthAndPosition(location);
        // cs is reused for each element; new String copies it, so earlier results are not changed
        // by later reads.
        for (int x=0; x<i1; x++) {
            for (int k=0; bufPos<lim && k<textLimit; k++, bufPos++)
                cs[k] = getCHAR();
            ss[x] = new String(cs);
        }
        return ss;
    }

    private String[][] getDT(int textLimit, int i1, int i2, int location) throws rpcException {
        if (textLimit==0) {
            if (myType=='T') textLimit=15;
            else             textLimit=8;
        }
        int lim=buffer.length;
        char[] cs = new char[textLimit];
        getLengthAndPosition(location);
        String[][] ss = new String[i1][i2];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++) {
                for (int k=0; bufPos<lim && k<textLimit; k++, bufPos++)
                    cs[k] = getCHAR();
                ss[x][y] = new String(cs);
            }
        return ss;
    }

    private String[][][] getDT(int textLimit, int i1, int i2, int i3, int location) throws rpcException {
        if (textLimit==0) {
            if (myType=='T') textLimit=15;
            else             textLimit=8;
        }
        int lim=buffer.length;
        char[] cs = new char[textLimit];
        getLengthAndPosition(location);
        String[][][] ss = new String[i1][i2][i3];
        for (int x=0; x<i1; x++)
            for (int y=0; y<i2; y++)
                for (int z=0; z<i3; z++) {
                    for (int k=0; bufPos<lim && k<textLimit; k++, bufPos++)
                        cs[k] = getCHAR();
                    ss[x][y][z] = new String(cs);
                }
        return ss;
    }

    // ----------------------------------------
    //
    private boolean getBA(String t) throws rpcException {
        // True when the type letter at position 2 is P or N; in that case Before and After are
        // also parsed from the descriptor text.
        char c = t.charAt(2);
        if (c != 0x50 && c != 0x4e) //PN
            return false;
        getBeforeAfter(t);
        return true;
    }

    /**
     * Parses the length digits from position 3 up to ':' or ','. end is left on that delimiter for
     * the dimension or literal parsing that follows; a missing delimiter or a bad number throws.
     */
    private int getSizeOf(String t) throws rpcException {
        int j, i = t.length();
        end=3;j=3;
        while (end < i && t.charAt(end) != 0x3a && t.charAt(end) != 0x2c) end++;
        if (end==i)
            throw new rpcException("Missing ':' in:"+t);
        try {
            aInt = new Integer(t.substring(j, end));
            j = aInt.intValue();
        } catch(NumberFormatException e) {
            throw new rpcException("Invalid length in:"+t);
        }
        return j;
    }

    /**
     * Parses an integer from j up to ',', ':' or '.', returning {value, stop index}. An empty
     * field returns {0, j} and a start at or past the end returns {0, length}; a non-numeric field
     * throws.
     */
    private int[] getnext(String t, int j) throws rpcException {
        char c=' ';
        int  m;

        int i[] = new int[2];
        int length = t.length();
        if (length<=j) {
            i[1]=length;
            return i;
        }

        m=j;
        while(j<length && (c=t.charAt(j))!=0x2c &&
            c!= 0x3a && c!=0x2e ) j++;

        if (j==m && (c==0x2c || c==0x3a || c == 0x2e || j==length)) {
            i[1]=m;
            return i;
        }

        try {
            aInt = new Integer(t.substring(m, j));
        } catch(NumberFormatException ex) {
            throw new rpcException("Invalid index:"+t.substring(m, j));
        }

        i[0] =aInt.intValue();
        i[1] = j;
        return i;
    }

    /**
     * Counts the ','-separated dimensions before the ':' and stores them in dim1..dim3:
     * "..A10,5,3:" gives dim1 5 and dim2 3 and returns 2, while a scalar such as "..A10:" returns
     * 0. A third dimension must be followed by ':'.
     */
    private int getIndices (String Parm) throws rpcException{
        int lim,i = 2, j;
        dim3 = dim2 = dim1=0;
        lim = Parm.length();
        while( i <lim && (Parm.charAt(i)!=0x2c && Parm.charAt(i)!=0x3a)) i++;
        if (Parm.charAt(i)==0x3a)    return 0;

        i++; ti=getnext(Parm, i);dim1=ti[0];
        if (Parm.charAt(ti[1])==0x3a) return 1;

        ti=getnext(Parm, ++ti[1]);  dim2=ti[0];
        if (Parm.charAt(ti[1])==0x3a) return 2;

        ti=getnext(Parm, ++ti[1]);  j = ti[1];
        if (Parm.charAt(j)!=0x3a)
            throw new rpcException("COLON expected in:"+Parm);
        dim3=ti[0];
        return 3;
    }

    /**
     * "..P5.2" gives Before 5 and After 2; without a '.', After is 0. Returns the index of the
     * char after the last number.
     */
    private int getBeforeAfter(String t) throws rpcException {
        ti=getnext(t,3);Before=ti[0];
        if (t.charAt(ti[1])==0x2e /*'.'*/) {
            ti=getnext(t,++ti[1]);After=ti[0];
        } else
            After=0;
        return ti[1];
    }

    /**
     * Parses the text from i up to ',' or ':' as a double into doubleValue and returns the stop
     * index. An empty field leaves doubleValue as it was.
     */
    private int getaDouble(String t, int i) throws rpcException {
        int j,m;
        char c=' ';
        int lim = t.length();
        if (lim<=i) return lim;
        j = m = i;

        while(j<lim && (c=t.charAt(j))!=0x2c && c!=0x3a ) j++;
        if (j==m && (c==0x3a || c==0x2c || c==0x2e || j==lim))
            return m;

        try {
            aDou = new Double(t.substring(m, j));
        } catch(NumberFormatException ex) {
            throw new rpcException("Invalid Value:"+t.substring(m, j));
        }

        doubleValue = aDou.doubleValue();
        return j;
    }


    /**
     * Appends the descriptor text up to and including the first ':' to myString; a descriptor
     * without ':' is rejected.
     */
    private void createMyString(String Parm) throws rpcException {
        int i=0,j=0;
        int lim = Parm.length();
        while (i<lim && Parm.charAt(i)!=0x3a) i++;
        if (i==lim)         throw new rpcException("Missing ':' in:"+Parm);
        if (myString==null) myString = new String(Parm.substring(j,i+1));
        else                myString = new String(myString + Parm.substring(j,i+1));
    }

    private String isPacked(String s) throws rpcException {
        try {
            aInt = new Integer(s);
            return DoubleToString('P', aInt.intValue(), Before, 0);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    private StringBuffer isPacked(StringBuffer sb) throws rpcException {
        try {
            aInt = new Integer(new String(sb));
            return new StringBuffer(DoubleToString('P', aInt.intValue(), Before, 0));
        } catch (NumberFormatException e) {
            return sb;
        }
    }

    //--- MARSHALL (LOAD) A PARAMETER:
    //
    public void    Marshal (String parm, Object value) throws rpcException {
        // Marshals a parameter from its descriptor text and a Java value, dispatching on the
        // value's runtime type.
        char dir;
        int i,s;

        // A null value falls back to the descriptor-only form, which uses default values.
        if (value==null) {
            Marshal(parm);
            return;
        }


        s = 0;
        // The descriptor is normalized by toUP. Char 0 is the direction and char 2 the type
        // letter.
        Parm = aDump.toUP(parm);
        dir=Parm.charAt(0);
        if (dir!='O' && dir!='B' && dir!='I')
            throw new rpcException("Invalid direction:"+dir);
        createMyString(Parm);
        myType=Parm.charAt(2);
        // Dimensions come from the descriptor text, not from the arrays, so a passed array must be
        // at least that large in each dimension.
        s=getIndices(Parm);

        //|"IN" - LOAD
        if (value instanceof int[])
            putParameter (dir, (int[])value, dim1);
        else if (value instanceof int[][])
            putParameter (dir, (int[][])value, dim1,dim2);
        else if (value instanceof int[][][])
            putParameter (dir, (int[][][])value, dim1, dim2, dim3);
        else
            if (value instanceof short[])
                putParameter (dir, (short[])value, dim1);
        else if (value instanceof short[][])
            putParameter (dir, (short[][])value, dim1, dim2);
        else if (value instanceof short[][][])
            putParameter (dir, (short[][][])value, dim1, dim2, dim3);
        else
            if (value instanceof boolean[])
                putParameter (dir, putLogical ((boolean[])value, dim1), dim1);
        else if (value instanceof boolean[][])
            putParameter (dir, putLogical ((boolean[][])value, dim1,dim2), dim1,dim2);
        else if (value instanceof boolean[][][])
            putParameter (dir, putLogical ((boolean[][][])value, dim1, dim2, dim3), dim1, dim2, dim3);
        else
            if (value instanceof String)
                if (getBA(Parm))
                    putParameter (dir, myType, (String) value,Before,After);
                else
                    putParameter (dir, getSizeOf(Parm), (String) value);
        else if (value instanceof String[])
            if (getBA(Parm))
                putParameter (dir, myType, (String[]) value,Before, After, dim1);
            else
                putParameter (dir, getSizeOf(Parm), (String[]) value, dim1);
        else if (value instanceof String[][])
            if (getBA(Parm))
                putParameter (dir, myType, (String[][]) value,Before, After, dim1, dim2);
            else
                putParameter (dir, getSizeOf(Parm), (String[][]) value, dim1, dim2);
        else if (value instanceof String[][][])
            if (getBA(Parm))
                putParameter (dir, myType, (String[][][]) value,Before,After, dim1,dim2,dim3);
            else
                putParameter (dir, getSizeOf(Parm), (String[][][]) value, dim1, dim2, dim3);
        else
            if (value instanceof StringBuffer)
                if (getBA(Parm))
                    putParameter (dir,myType,(StringBuffer) value,Before,After);
                else
                    putParameter (dir, getSizeOf(Parm), (StringBuffer) value);
        else if (value instanceof StringBuffer[])
            if (getBA(Parm))
                putParameter (dir, myType, (StringBuffer[]) value,Before, After, dim1);
            else
                putParameter (dir, getSizeOf(Parm), (StringBuffer[]) value, dim1);
        else if (value instanceof StringBuffer[][])
            if (getBA(Parm))
                putParameter (dir, myType, (StringBuffer[][]) value,Before, After, dim1,dim2);
            else
                putParameter (dir, getSizeOf(Parm), (StringBuffer[][]) value, dim1,dim2);
        else if (value instanceof StringBuffer[][][])
            if (getBA(Parm))
                putParameter (dir, myType, (StringBuffer[][][]) value,Before,After, dim1,dim2,dim3);
            else
                putParameter (dir, getSizeOf(Parm), (StringBuffer[][][]) value, dim1,dim2,dim3);
        else if (value instanceof char[])
            putParameter (dir, (char[])value, dim1);
        else  if (value instanceof char[][])
            putParameter (dir, (char[][])value, dim1,dim2);
        else  if (value instanceof char[][][])
            putParameter (dir, (char[][][])value, dim1,dim2,dim3);
        else
            if (value instanceof byte[])
                putParameter (dir, (byte[])value, dim1);
        else    if (value instanceof byte[][])
                    putParameter (dir, (byte[][])value, dim1,dim2);
        else    if (value instanceof byte[][][])
                    putParameter (dir, (byte[][][])value, dim1,dim2,dim3);
        else {
            // Double arrays under a P or N type are first formatted with DoubleToString in that
            // type and then sent through the packed String path.
            if (value instanceof double[])  {
                if (getBA(Parm)) {
                    double[]  cm = (double[]) value;
                    String    mm[] = new String[dim1];
                    for (i=0; i<dim1; i++) mm[i]=DoubleToString(myType,cm[i],Before,After);
                    putParameter (dir, myType, mm,Before,After, dim1);
                } else {
                    putParameter (dir, (double[])value, ti[0]);
                }
            } else {
                if (value instanceof double[][])     {
                    if (getBA(Parm)) {
                        double[][] cm = (double[][]) value;
                        String mm[][] = new String[dim1][dim2];
                        for (i=0; i<dim1; i++) for (s=0;s<dim2; s++) mm[i][s]=DoubleToString(myType,cm[i][s],Before,After);
                        putParameter (dir, myType, mm,Before,After, dim1,dim2);
                    } else {
                        putParameter (dir, (double[][])value, dim1,dim2);
                    }
                } else {
                    if (value instanceof double[][][])  {
                        if (getBA(Parm)) {
                            double[][][] cm = (double[][][]) value;
                            String mm[][][] = new String[dim1][dim2][dim3];
                            for (i=0; i<dim1; i++) for (s=0;s<dim2; s++) for(int j=0;j<dim3; j++) mm[i][s][j]=DoubleToString(myType,cm[i][s][j],Before,After);
                            putParameter (dir, myType, mm,Before,After, dim1,dim2,dim3);
                        } else {
                            putParameter (dir, (double[][][])value, dim1,dim2, dim3);
                        }
                    } else {
                        // Any other value type, such as a boxed number, is appended as text after
                        // the descriptor and handled by Marshal(String), so its toString becomes
                        // the literal after ':'.
                        Marshal(Parm + value);
                    }
                }
            }
        }
    }

    //--- MARSHALL (LOAD) A PARAMETER:
    public void    Marshal (String parm) throws rpcException {
        // Marshals a parameter from descriptor text alone. Values come from a literal after ':'
        // for scalars, and from blanks, zeros, false or default dates for arrays.
        int n,size,i,s,lim;

        if (parm==null) throw new rpcException("Invalid null String: myParm");
        s = 0;
        Parm = aDump.toUP(parm);
        createMyString(Parm);
        lim=Parm.length();
        char dir=Parm.charAt(0);

        if (dir!='O' && dir!='B' && dir!='I')
            throw new rpcException("Invalid direction:"+dir);

        // Direction, one char and a type letter are the minimum; shorter text is rejected.
        if (lim<3) throw new rpcException("Invalid Parameter Item:"+Parm);
        myType=Parm.charAt(2);
        s=getIndices(Parm);

        switch(myType) {
            // L descriptors send false values, one per element for arrays.
            case 0x4c: if (s==0) putParameter (dir, putLogical(false));
                    else if (s==1) {
                        boolean[] bb = new boolean[dim1];
                        for (i=0; i<dim1; i++) bb[i] = false;
                        putParameter (dir, putLogical (bb, dim1), dim1);
                    } else if (s==2) {
                        boolean[][] bb = new boolean[dim1][dim2];
                        for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) bb[i][j] = false;
                        putParameter (dir, putLogical (bb, dim1, dim2), dim1, dim2);
                    } else {
                        boolean[][][] bb = new boolean[dim1][dim2][dim3];
                        for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) for(int k=0;k<dim3;k++) bb[i][j][k] = false;
                        putParameter (dir, putLogical (bb, dim1, dim2, dim3), dim1, dim2, dim3);
                    }
                    break;
            case 0x42:
            case 0x4b:
            // A, K and B lengths are capped at 253, or 126 for B. A scalar uses the text after ':'
            // as its value, padded to the length, so "..A5:abc" sends "abc" plus two blanks;
            // length 1 sends a single char, and no text sends a blank.
            case 0x41: size = getSizeOf(Parm);
                    if (myType!=0x42 && size>253)  throw new rpcException("Invalid Length of "+myType+size+". Max.253");
                    if (myType==0x42 && size>126)  throw new rpcException("Invalid Length of "+myType+size+". Max.126");

                    if (s==0) {
                        // getSizeOf left end on ':' for scalars, so ++end is the start of the
                        // literal.
                        if (++end < lim) {
                            if (size==1) putParameter (dir, Parm.charAt(end));
                            else         putParameter (dir, size, Parm.substring(end, lim));
                        } else {
                            if (size==1) putParameter (dir, (char)0x20);
                            else         putParameter (dir, size, " ");
                        }
                    } else if (s==1) {
                        if( size==1) {
                            char[] cc = new char[dim1];
                            for (i=0; i<dim1; i++) cc[i] = 0x20;
                            putParameter (dir, cc, dim1);
                        } else {
                            String[] ss = new String[dim1];
                            for (i=0; i<dim1; i++) ss[i] = " ";
                            putParameter (dir, size, ss, dim1);
                        }
                    } else if (s==2) {
                        if( size==1) {
                            char[][] cc = new char[dim1][dim2];
                            for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) cc[i][j] = 0x20;
                            putParameter (dir, cc, dim1,dim2);
                        } else {
                            String[][] sss = new String[dim1][dim2];
                            for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) sss[i][j] = " ";
                            putParameter (dir, size, sss, dim1,dim2);
                        }
                    } else {
                        if( size==1) {
                            char[][][] cc = new char[dim1][dim2][dim3];
                            for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) for(int k=0;k<dim3;k++) cc[i][j][k] = 0x20;
                            putParameter (dir, cc, dim1,dim2,dim3);
                        } else {
                            String[][][] sss = new String[dim1][dim2][dim3];
                            for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) for(int k=0;k<dim3;k++) sss[i][j][k] = " ";
                            putParameter (dir, size, sss, dim1,dim2,dim3);
                        }
                    }
                    break;

            case 0x54:
            // D and T default to the digit texts here. A scalar uses the text from position 5 when
            // the descriptor is long enough to hold a value of the default's length.
            case 0x44: String mys=null;
                    if (myType==0x44) mys="00000101";
                    else              mys="000001010000000";
                    if (s==0) if(lim>=5+mys.length()) putParameter (dir, 0, Parm.substring(5, lim));
                              else                    putParameter (dir, 0, mys);
                    else if (s==1) {
                        String[] sss = new String[dim1];
                        for (i=0; i<dim1; i++) sss[i]=mys;
                        putParameter (dir, 0, sss, dim1);
                    } else if (s==2) {
                        String[][] sss = new String[dim1][dim2];
                        for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) sss[i][j]=mys;
                        putParameter (dir, 0, sss, dim1,dim2);
                    } else {
                        String[][][] sss = new String[dim1][dim2][dim3];
                        for (i=0; i<dim1; i++) for(int j=0;j<dim2;j++) for(int k=0;k<dim3;k++) sss[i][j][k]=mys;
                        putParameter (dir, 0, sss, dim1,dim2,dim3);
                    }
                    break;
            case 0x4e:
            // N and P scalars parse the literal after the before.after part as a double; arrays
            // send zeros.
            case 0x50: n = getBeforeAfter(Parm);
            if (s==0) {
                getaDouble(Parm, ++n);
                tmp = DoubleToString(myType,doubleValue,Before,After);
                putParameter (dir, myType, tmp, Before, After);
            } else {
                if (s==1) {
                    String[] sss = new String[dim1];
                    for (i=0; i<dim1; ++i) sss[i]=DoubleToString(myType,0,Before,After);
                    putParameter (dir, myType, sss, Before, After,dim1);
                } else if (s==2) {
                    String[][] sss = new String[dim1][dim2];
                    for (i=0; i<dim1; ++i)
                        for (int j=0; j<dim2; ++j) sss[i][j]=DoubleToString(myType,0,Before,After);
                    putParameter (dir, myType, sss, Before, After,dim1,dim2);
                } else {
                    String[][][] sss = new String[dim1][dim2][dim3];
                    for (i=0; i<dim1; ++i)
                        for (int j=0; j<dim2; j++)
                            for (int k=0; k<dim3; ++k) sss[i][j][k]=DoubleToString(myType,0,Before,After);
                    putParameter (dir, myType, sss, Before, After,dim1,dim2,dim3);
                }
            }
            break;
            case 0x46:
                // F4 or F8 is read from position 3; a scalar literal starts at position 5.
                char c = Parm.charAt(3);
                if (c!=0x34 && c!=0x38)   throw new rpcException("Unknown Type F"+c);

                if (s==0) {
                    i=getaDouble(Parm, 5);
                    if (c==0x38) /* 8 */   putParameter (dir, doubleValue);
                    else                   putParameter (dir, (float)doubleValue);
                } else if (s==1) {
                    if (c==0x38) {/* 8 */
                        double[] oo = new double[dim1];
                        for (i=0; i<dim1; i++) oo[i] = 0;
                        putParameter (dir, oo, dim1);
                    } else {
                        float[]  oo = new float[dim1];
                        for (i=0; i<dim1; i++) oo[i] = 0;
                        putParameter (dir, oo, dim1);
                    }
                } else if (s==2) {
                    if (c==0x38) {
                        double[][] oo = new double[dim1][dim2];
                        for (i=0; i<dim1; i++)
                            for (int j=0; j<dim2; ++j) oo[i][j] = 0;
                        putParameter (dir, oo, dim1,dim2);
                    } else {
                        float[][] oo = new float[dim1][dim2];
                        for (i=0; i<dim1; i++)
                            for (int j=0; j<dim2; ++j) oo[i][j] = 0;
                        putParameter (dir, oo, dim1,dim2);
                    }
                } else {
                    if (c==0x38) {
                        double[][][]  oo = new double[dim1][dim2][dim3];
                        for (i=0; i<dim1; ++i)
                            for (int j=0; j<dim2; ++j)
                                for (int k=0; k<dim3; ++k) oo[i][j][k] = 0;
                        putParameter (dir, oo, dim1,dim2,dim3);
                    } else {
                        float[][][]  oo = new float[dim1][dim2][dim3];
                        for (i=0; i<dim1; ++i)
                            for (int j=0; j<dim2; ++j)
                                for (int k=0; k<dim3; ++k) oo[i][j][k] = 0;
                        putParameter (dir, oo, dim1,dim2,dim3);
                    }
                }
                break;
            // I1, I2 and I4 map to byte, short and int; a scalar literal is parsed by getnext from
            // position 5, and an empty one gives 0.
            case 0x49: c = Parm.charAt(3);
                if (c==0x31) c=1;// 0x31-'1' is Byte
                else if (c==0x32) c=2; // 0x32:'2' is Short
                else if (c==0x34) c=4;// 0x34:'4' is Int
                else throw new rpcException("Unknown Type I"+c);
                if (s==0) {
                    ti=getnext(Parm, 5);
                    if (c==1)      putParameter (dir, (byte)ti[0]);
                    else if (c==2) putParameter (dir, (short)ti[0]);
                    else           putParameter (dir, ti[0]);
                } else if (s==1) {
                    if (c==1) {
                        byte[] oo = new byte[dim1];
                        for (i=0; i<dim1; i++) oo[i] = 0;
                        putParameter (dir,oo,dim1);
                    } else {
                        if (c==2) {
                            short[] oo = new short[dim1];
                            for (i=0; i<dim1; i++) oo[i] = 0;
                            putParameter (dir,oo,dim1);
                        } else {
                            int[] oo = new int[dim1];
                            for (i=0; i<dim1; i++) oo[i] = 0;
                            putParameter (dir,oo,dim1);
                        }
                    }
                } else if (s==2) {
                    if (c==1) {
                        byte[][] oo = new byte[dim1][dim2];
                        for (i=0; i<dim1; i++) for (int j=0; j<dim2; ++j) oo[i][j] = 0;
                        putParameter (dir,oo,dim1,dim2);
                    } else if (c==2) {
                        short[][] oo = new short[dim1][dim2];
                        for (i=0; i<dim1; i++) for (int j=0; j<dim2; ++j) oo[i][j] = 0;
                        putParameter (dir,oo,dim1,dim2);
                    } else {
                        int[][] oo = new int[dim1][dim2];
                        for (i=0; i<dim1; i++) for (int j=0; j<dim2; ++j) oo[i][j] = 0;
                        putParameter (dir,oo,dim1,dim2);
                    }
                } else {
                    if (c==1) {
                        byte[][][] oo = new byte[dim1][dim2][dim3];
                        for (i=0; i<dim1; i++) for (int j=0; j<dim2; ++j) for (int k=0; k<dim3; ++k) oo[i][j][k] = 0;
                        putParameter (dir,oo,dim1,dim2,dim3);
                    } else {
                        if (c==2) {
                            short[][][] oo = new short[dim1][dim2][dim3];
                            for (i=0; i<dim1; i++) for (int j=0; j<dim2; ++j) for (int k=0; k<dim3; ++k) oo[i][j][k] = 0;
                            putParameter (dir,oo,dim1,dim2,dim3);
                        } else {
                            int[][][] oo = new int[dim1][dim2][dim3];
                            for (i=0; i<dim1; i++) for (int j=0; j<dim2; ++j) for (int k=0; k<dim3; ++k) oo[i][j][k] = 0;
                            putParameter (dir,oo,dim1,dim2,dim3);
                        }
                    }
                }
                break;
            default:        throw new rpcException("Unknown Type:"+Parm.charAt(2)+" in:"+Parm);
        }
    }

    //UNMARSHALL (UNLOAD) A PARAMETER:
    //
    public Object  Unmarshal (int location) throws rpcException {
        // Returns the value of a 1-based parameter from the last reply. The type and dimensions
        // come from myString, so the same instance must have marshalled the request.
        if(myString==null) throw new rpcException("Buffer wasn't marshalled before");
        int lim=myString.length();
        if(lim == 192) return null;
        int j,s,i=0;
        // Walks the ':'-terminated entries in myString; entry number location-1, counting from 0,
        // is the one decoded.
        int target = location-1;
        String s1=null;

        i=j=0;
        while(true) {
            if(i==target) {
                s=j;
                while(j<lim) {
                    if (myString.charAt(j)==0x3a ) {
                        s1=myString.substring(s, j+1);
                        break;
                    }
                    j++;
                }
                if(s1!=null) {
                    // The return type follows the type letter: boolean arrays for L, char arrays
                    // or StringBuffers for A, K and B, Strings for D and T, Double or float/double
                    // arrays for F, byte, Integer or int arrays for I, and Double or double arrays
                    // for N and P.
                    myType=s1.charAt(2);

                    switch(myType) {
                    case 0x4c:
                        if (s1.charAt(4)==0x3a) {
                            boolean bb[] = new boolean[1];
                            // A scalar logical comes back as a one-element boolean array.
                            bb[0] = getLogical(getResult('0', location));
                            return bb;
                        }
                        ti=getnext(s1, 4+1);dim1=ti[0];
                        if (s1.charAt(ti[1])==0x3a) return getLogical(getResult(new char[dim1],   dim1, location),dim1);
                        ti=getnext(s1, ++ti[1]);  dim2=ti[0];
                        if (s1.charAt(ti[1])==0x3a) return getLogical(getResult(new char[dim1][dim2],   dim1, dim2, location),dim1,dim2);
                        ti=getnext(s1, ++ti[1]);
                        dim3=ti[0];
                        return getLogical(getResult(new char[dim1][dim2][dim3], dim1, dim2, dim3, location), dim1, dim2, dim3);
                    case 0x42:
                    case 0x4b:
                    // For A, K and B, a size of 1 yields char results and a larger size yields
                    // StringBuffers; the dimensions after the size pick the array depth.
                    case 0x41: s=getSizeOf(s1);
                        if (s1.charAt(end)==0x3a) {
                            if (s==1) {
                                char OO[] = new char[1];
                                OO[0] = getResult((char)0x20, location);
                                return OO;
                            } else
                                return getResult((StringBuffer)null, s, location);
                        }
                        ti=getnext(s1, ++end);
                        dim1 = ti[0];
                        if (s1.charAt(ti[1])==0x3a) {
                            if (s==1) {
                                char OO[] = new char[dim1];
                                return getResult(OO, dim1, location);
                            } else {
                                StringBuffer[] SB = new StringBuffer[dim1];
                                return getResult(SB, s, dim1, location);
                            }
                        }
                        ti=getnext(s1, ++ti[1]);
                        dim2=ti[0];
                        if (s1.charAt(ti[1]) == 0x3a) {
                            if (s==1) {
                                char OO[][] = new char[dim1][dim2];
                                return getResult(OO, dim1, dim2, location);
                            } else {
                                StringBuffer[][] SB = new StringBuffer[dim1][dim2];
                                return getResult(SB, s, dim1, dim2, location);
                            }
                        }
                        ti=getnext(s1, ++ti[1]);
                        dim3=ti[0];
                        if (s==1) {
                            char OO[][][] = new char[dim1][dim2][dim3];
                            return getResult(OO, dim1, dim2, dim3, location);
                        } else {
                            StringBuffer[][][] SB = new StringBuffer[dim1][dim2][dim3];
                            return getResult(SB, s, dim1, dim2, dim3, location);
                        }
                    case 0x54:
                    case 0x44:
                        // Dates and times are read with textLimit 0, so they get 8 or 15 chars.
                        if (s1.charAt(4)==0x3a) return getDT(0,location);
                        ti=getnext(s1, 5);
                        dim1 = ti[0];
                        if (s1.charAt(ti[1])==0x3a) return getDT(0,dim1,location);
                        ti=getnext(s1, ++ti[1]);
                        dim2=ti[0];
                        if (s1.charAt(ti[1])==0x3a) return getDT(0,dim1,dim2,location);
                        ti=getnext(s1, ++ti[1]);
                        dim3= ti[0];
                        return getDT(0, dim1, dim2, dim3 , location);
                    case 0x46:
                        char c = s1.charAt(3);
                        // A scalar F4 value is read as float and widened; F8 is read as double.
                        // Both return Double.
                        if (s1.charAt(4)==0x3a) {
                            if (c==0x34) { float  v=getResult((float)0,  location); aDou = new Double((double)v); return aDou;}
                            double dd = getResult((double)0, location); aDou = new Double(dd); return aDou;
                        }
                        ti=getnext(s1, 4+1);dim1=ti[0];
                        if (s1.charAt(ti[1])==0x3a) {
                            if (c==0x34) return getResult(new float [dim1], dim1, location);
                            return getResult(new double[dim1], dim1, location);
                        }
                        ti=getnext(s1, ++ti[1]);  dim2=ti[0];
                        if (s1.charAt(ti[1])==0x3a) {
                            if (c==0x34) return getResult(new float [dim1][dim2], dim1, dim2, location);
                            return getResult(new double[dim1][dim2], dim1, dim2, location);
                        }

                        ti=getnext(s1, ++ti[1]);
                        dim3=ti[0];

                        if (c==0x34)
                            return getResult(new float [dim1][dim2][dim3], dim1, dim2, dim3, location);
                        return getResult(new double[dim1][dim2][dim3], dim1, dim2, dim3, location);

                    case 0x49: c = s1.charAt(3);
                        // A scalar I1 comes back as a one-element byte array, I2 and I4 as
                        // Integer.
                        if (s1.charAt(4)==0x3a) {
                            if (c==0x31) {
                                byte BY[] = new byte[1];
                                BY[0] = getResult ((byte)0,location);
                                return BY;
                            }

                            if (c==0x32) {
                                aInt = new Integer((int)getResult((short)0,location));
                                return aInt;
                            }

                            aInt = new Integer(getResult(0,location));
                            return aInt;
                        }

                        ti=getnext(s1, 5);
                        dim1=ti[0];

                        if (s1.charAt(ti[1])==0x3a) {
                            if (c==0x31)
                                return getResult (new byte[dim1], dim1, location);

                            if (c==0x32)
                                return getResult (new short[dim1], dim1, location);

                            return getResult (new int[dim1], dim1, location);
                        }

                        ti=getnext(s1, ++ti[1]);
                        dim2=ti[0];

                        if (s1.charAt(ti[1])==0x3a) {

                            if (c==0x31)
                                return getResult (new byte[dim1][dim2], dim1, dim2, location);

                            if (c==0x32)
                                return getResult (new short[dim1][dim2], dim1, dim2, location);

                            return getResult (new int[dim1][dim2], dim1, dim2, location);
                        }

                        ti=getnext(s1, ++ti[1]);
                        dim3=ti[0];

                        if (c==0x31)
                            return getResult (new byte[dim1][dim2][dim3], dim1, dim2, ti[0], location);
                        if (c==0x32)
                            return getResult (new short[dim1][dim2][dim3], dim1, dim2, ti[0], location);
                        return getResult (new int[dim1][dim2][dim3], dim1, dim2, dim3, location);

                    case 0x4e:
                    case 0x50: {
                        // ba is the position after the before.after numbers; a ':' there means a
                        // scalar, and otherwise the dimensions follow.
                        int ba = getBeforeAfter(s1);

                        if (s1.charAt(ba)==0x3a) {
                            double d = getResult (myType,Before,After, location);
                            aDou = new Double(d);
                            return aDou;
                        }

                        ti=getnext(s1, ba+1);
                        dim1=ti[0];
                        if (s1.charAt(ti[1])==0x3a) {
                            return getResult (myType,Before,After, dim1, location);
                        }

                        ti=getnext(s1, ++ti[1]);
                        dim2=ti[0];
                        if (s1.charAt(ti[1])==0x3a) {
                            return getResult (myType,Before,After, dim1, dim2, location);
                        }

                        ti=getnext(s1, ++ti[1]);
                        dim3=ti[0];
                        return getResult (myType,Before,After, dim1, dim2, dim3, location);
                    }
                    default:
                        throw new rpcException("Invalid marshalled buffer");
                    }
                }
            }
            while (j<lim && myString.charAt(j)!=0x3a) j++;
            // Moves past the current entry's ':'; a location beyond the last entry is rejected.
            if (++j>=lim ) throw new rpcException("location:"+location+" is out of boundary");
            i++;
        }
    }

}
