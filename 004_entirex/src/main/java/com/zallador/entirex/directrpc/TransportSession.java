package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class for a transport session (socket, secure socket, or direct transport).
 */
public abstract class TransportSession {
  /** The timestamp when this session was started. */
  private final String startDate = Long.toString(new Date().getTime());

  /** Request/reply sequence identification. */
  String seqid;

  /** Message logger. */
  protected Logger logger;

  /** Application monitoring data. */
  private AppMonData appMonData;

  /**
   * Constructor for TransportSession using Logger.
   * 
   * @param logger The Logger
   */
  public TransportSession(Logger logger) {
    this.logger = logger;
  }

  /**
   * Get application monitoring data.
   * @return AppMonData
   */
  public final AppMonData getAppMonData() {
    return appMonData;
  }

  /**
   * Set application monitoring data.
   * @param appMonData1 data
   */
  public final void setAppMonData(AppMonData appMonData1) {
    this.appMonData = appMonData1;
  }

  /**
   * Reply message.
   *  
   * @param message Message
   */
  protected abstract void reply(Message message);

  /**
   * Reply message. If the receive length is insufficient, the error MESSAGE_TRUNCATED is sent.
   * 
   * @param message Message
   * @param receiveLength maximum length of the message data the receiver accepts
   */
  public final void reply(Message message, int receiveLength) {
    Map<String, String> map = message.getReplyString();
    ByteBuffer payload = message.getData();
    // RETL always carries the full payload length, so on truncation the client learns how much
    // room it would need.
    map.put("RETL", Integer.toString(payload.remaining()));
    if (payload.remaining() > receiveLength) {
      // Copies the map before adding CID and the error keys, so the message's own reply map is not
      // changed.
      map = cloneMap(map);
      Conversation conv = message.getConversation();
      if (conv != null) {
        map.put("CID", conv.getConvid());
        // The full message is kept on the conversation, so the data stays with it after the
        // truncation error.
        conv.setConversationData(message);
      }
      replyError(map, Errors.MESSAGE_TRUNCATED, null);
    } else {
      reply(message);
    }
  }

  /**
   * Reply an error. 
   * @param number String array containing error number
   */
  public final void replyError(String[] number) {
    replyError(number, (String[]) null);
  }

  /**
   * Reply an error. 
   * @param number String array containing error number
   * @param param parameter of the text (e.g. %MISSING)
   */
  public final void replyError(String[] number, String param) {
    replyError(number, new String[] {param});
  }

  /**
   * Reply an error. 
   * @param number String array containing error number
   * @param params parameters of the text
   */
  public final void replyError(String[] number, String[] params) {
    replyError(new HashMap<String, String>(), number, params);
  }

  /**
   * Reply an error. 
   *
   * @param map the reply map
   * @param number String array containing error number
   * @param params parameters of the text
   */
  public final void replyError(Map<String, String> map, String[] number, String[] params) {
    // The map passed in is modified in place with TXT, ECC and ECN before it is sent.
    map.put("TXT", Errors.getErrorText(number, params));
    map.put("ECC", Errors.getErrorClass(number));
    map.put("ECN", Errors.getErrorNumber(number));
    reply(map);
  }

  /**
   * Reply ok.
   */
  public final void replyOkay() {
    reply(Message.createReplyOkayMap());
  }

  /**
   * Reply a message.
   * 
   * @param replyString to reply
   */
  public final void reply(Map<String, String> replyString) {
    reply(new Message(replyString));
  }

  /**
   * Create internal PUID.
   * 
   * @param state DirectRPC configuration
   * @return PUID
   */
  protected String createPuid(State state) {
    StringBuilder p = new StringBuilder(60);
    // startDate, appended twice, then counter, '-' and nanoTime; reversing puts the fast-changing
    // nanoTime digits first, and only 28 characters are kept.
    p.append(startDate).append(startDate).append(state.getPuidcounter()).append('-')
    .append(Long.toString(System.nanoTime())).reverse().setLength(28);
    return p.toString();
  }

  /**
   * Create Uowid that is used to keep track of a unit of work.
   * @param state DirectRPC configuration
   * @return uowid
   */
  protected String createUowid(State state) {
    StringBuilder p = new StringBuilder(60);
    // Same scheme as createPuid but startDate once, no dash and cut to 16 characters.
    p.append(startDate).append(state.getPuidcounter()).append(Long.toString(System.nanoTime())).reverse().setLength(16);
    return p.toString();
  }

  /**
   * Create key-value-pairs encoded as string.
   * 
   * @param forSpfx append a trailing '.'
   * @param replyStringAsMap Map of key-value-pairs
   * @param txtLen text length
   * @param puid to print
   * 
   * @return key-value-pairs encoded as string
   */
  protected String keyVal(boolean forSpfx, Map<String, String> replyStringAsMap, int txtLen, String puid) {
    StringBuilder sb = new StringBuilder(128);
    // ECC and ECN are joined into one EC value; a missing key prints as "null".
    sb.append("EC=").append(replyStringAsMap.get("ECC")).append(replyStringAsMap.get("ECN"));
    for (Map.Entry<String, String> entry : replyStringAsMap.entrySet()) {
      String key = entry.getKey();
      // TXT is left out only when txtLen is positive; ECC and ECN are always skipped because EC
      // already holds them.
      if (!key.equals("ECC") && !key.equals("ECN") && !(key.equals("TXT") && txtLen > 0)) {
        sb.append(',').append(key).append('=');
        String value = entry.getValue();
        // if 'TXT' in map entry and no max. message length, print short form with max. 40 characters
        if (key.equals("TXT") && txtLen == 0) {
          // Commas become spaces so the text cannot break the comma-separated key=value format.
          sb.append(Util.aFixed(value.replace(',', ' '), 40));
        } else {
          sb.append(value);
        }
      }
    }
    // PU is always appended after the map entries, and the trailing '.' always comes last.
    if (puid != null) {
      sb.append(",PU=").append(puid);
    }
    if (forSpfx) {
      sb.append('.');
    }
    return sb.toString();
  }

  /**
   * Clone map.
   * 
   * @param map to clone
   * @return new map
   */
  private Map<String, String> cloneMap(Map<String, String> map) {
    Map<String, String> newMap = new HashMap<>();
    newMap.putAll(map);
    return newMap;
  }

  protected abstract boolean isExternal();

  /** Clean up. */
  protected abstract void cleanup();

  /**
   * Reply to client.
   * 
   * @param service The Service which sends the reply
   */
  protected abstract void reply(Service service);

  /** Generate message id. */
  protected abstract String createMessageID();
}
