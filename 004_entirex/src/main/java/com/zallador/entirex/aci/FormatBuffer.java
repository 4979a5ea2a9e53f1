package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds an RPC format buffer together with its elems field and can
 * transform it, e.g. by removing group entries and moving the group
 * array indices onto the contained parameters.
 */
public class FormatBuffer {

  /**
  * Encoding ByteConstants
  */
  private ByteConstants encodingConstants;

  /**
  * The buffer to keep the RPC format buffer
  */
  private byte[] buffer;
  /**
  * The elems field within RPCRequest / RPCReply for this buffer.
  */
  private String elems;


  /**
  * Helper to build up the transformed format buffer.
  */
  private List<FormatItem> vfbitems = new ArrayList<FormatItem>();
  /**
   * Stack of the indices of the groups currently open while the buffer is rebuilt.
   */
  private List<StringBuilder> varrayindex = new ArrayList<StringBuilder>();
  /**
   * Holds the rebuilt buffer text; removeGroupEntries reads it.
   */
  private StringBuilder sb = null;


  /**
  * Helper to build up the transformed format buffer and to maintain
  *  array indices.
  */
  private static class FormatItem {
    private boolean isgroup = false;
    private StringBuilder value = new StringBuilder();
    private StringBuilder index = new StringBuilder();

    /**
     * Creates a new FormatItem.
     */
    public FormatItem() {}

    /**
     * Returns true if the FormatItem is a group.
     *
     * @return True if the format item is a group
     */
    public boolean isIsgroup() {
      return isgroup;
    }

    /**
     * Sets whether this FormatItem is a group.
     *
     * @param isGroup True or false to set if this is a group
     */
    public void setIsgroup(boolean isGroup) {
      isgroup = isGroup;
    }

    /**
     * The value of this data field.
     *
     * @return The current value from the FormatItem
     */
    public StringBuilder getValue() {
      return value;
    }

    /**
     * The index of this field.
     *
     * @return the index
     */
    public StringBuilder getIndex() {
      return index;
    }
  }


  /**
   * Creates a new FormatBuffer, for the default encoding type.
   */
  public FormatBuffer() {
    encodingConstants = ByteConstants.getInstance();
  }

  /**
   * Creates a new FormatBuffer for the given encoding.
   * The charset here is used when we convert the format buffer
   * into a string.
   *
   * @param encoding  The encoding constants to be used.
   */
  public FormatBuffer(ByteConstants encoding) {
    encodingConstants = encoding;
  }



  /**
   * To set a new character encoding.
   *
   * @param encoding The encoding constants to be used.
   */
  public void setCharacterEncoding(ByteConstants encoding) {
    encodingConstants = encoding;
  }



  /*
   * Build up a C style format buffer from the information in the internal
   * vector <b>vfbitems</b>. Group entries are dropped and the indices of the
   * enclosing groups are appended to each parameter.
   */
  private void buildFormatBuffer1130() {
    int vindex = 0;
    int nparm = 0;
    FormatItem fi = null;

    sb = new StringBuilder();
    varrayindex.clear();

    for (int i = 0; i < vfbitems.size(); i++) {
      fi = vfbitems.get(i);
      if (fi.isIsgroup()) {
        // A start entry pushes its index onto the stack of open groups. An end entry pops the
        // innermost one, so start and end entries must balance or remove() throws.
        if (isStartOfGroup(fi.getValue())) {
          varrayindex.add(fi.getIndex());
          vindex++;
        }
        else {
          vindex--;
          varrayindex.remove(vindex);
        }
      }
      else {
        nparm++;
        sb.append((fi.getValue()).toString());
        // Each parameter gets the indices of all enclosing groups, outermost first, followed by
        // its own index.
        for (int j = 0; j < vindex; j++)
          sb.append(varrayindex.get(j));
        sb.append((fi.getIndex()).toString());
      }
    }
    // Elems becomes the count of non-group entries, because group entries are dropped from the
    // output.
    elems = String.valueOf(nparm);
    // The rebuilt buffer is terminated with a dot, as the input is.
    sb.append(".");
  }

  /*
   * Build up a vector <b>vfbitems</b> from the information contained in the
   * given C style format buffer elements from format buffer are copied into
   * objects FormatItem.
   */
  private void buildFormatItemVector() {
    int i = 0;
    int j = 0;
    FormatItem fi = null;

    vfbitems.clear();

    // Each pass builds one item; the loop stops before the last byte, which is taken to be the
    // closing dot.
    while (i < (buffer.length - 1)) {
      fi = new FormatItem();
      // The value runs up to the first dot or comma, so it holds the type letter and length, e.g.
      // "IG" style text before ",".
      for (; ((i < buffer.length) && (buffer[i] != encodingConstants.dot) && (buffer[i] != encodingConstants.comma)); i++)
        fi.getValue().append(new String(buffer, i, 1));

      // The comma is kept in the value so that isStartOfGroup can split on it later. At the end of
      // the buffer this reads buffer[i] without a bounds check.
      if (buffer[i] == encodingConstants.comma)
        fi.getValue().append(new String(buffer, i++, 1));

      // Only digits after the comma belong to the value; the first non-digit ends it.
      for (; ((i < buffer.length) && (buffer[i] != encodingConstants.dot) && (buffer[i] != encodingConstants.comma) && isDigit(buffer[i])); i++)
        fi.getValue().append(new String(buffer, i, 1));

      if ((i < buffer.length) && (buffer[i] == encodingConstants.comma))
        fi.getIndex().append(new String(buffer, i++, 1));

      // Up to three comma-separated index numbers are collected into the index text, together with
      // their leading commas.
      for (j = 0; j < 3; j++) {
        for (; ((i < buffer.length) && (buffer[i] != encodingConstants.dot) && (buffer[i] != encodingConstants.comma) && isDigit(buffer[i])); i++)
          fi.getIndex().append(new String(buffer, i, 1));

        if ((i < buffer.length) && (buffer[i] == encodingConstants.comma))
          fi.getIndex().append(new String(buffer, i++, 1));
      }

      // Group markers are recognised by a 'G' in the second character, so every value must hold at
      // least two characters.
      fi.setIsgroup(isGroupItem(fi.getValue()));

      vfbitems.add(fi);
    }
  }

  /**
   * Check if the given item is the begin of a group.
   *
   * @param text  a format entry
   *
   * @return True if this is the start of a group
   */
  private boolean isStartOfGroup(StringBuilder text) {
    StringTokenizer st = new StringTokenizer(new String(text), ",");

    // The first token is skipped; the second token is the text after the comma, and "1" marks a
    // group start.
    st.nextToken(); /* value */
    // This throws NoSuchElementException when the entry has no comma.
    return st.nextToken().equals("1");
  }

  /**
   * Check for digits.
   *
   * @param b a byte
   *
   * @return True if the byte is a digit
   */
  private boolean isDigit(byte b) {
    return (b >= encodingConstants.digit0) && (b <= encodingConstants.digit9);
  }

  /**
   * Check if the given item is the begin or end of a group.
   *
   * @param text  a format entry
   *
   * @return True if this is a start or end of a group
   */
  private boolean isGroupItem(StringBuilder text) {
    return text.charAt(1) == 'G';
  }

  /**
  * Sets the internal format buffer to an empty format (a single dot)
  * with no elements.
  */
  void setNoFormat() {
    buffer = new byte[1];
    buffer[0] = encodingConstants.dot;
    elems = "0";
  }


  /**
  * Adds "format" and "elems" information to an object
  *
  * @param newBuffer The new encoded format buffer
  * @param newElems The new elems field within RPCRequestMessage / RPCReplyMessage
  */
  public void setFormat(byte[] newBuffer, String newElems) {
    buffer = newBuffer;
    elems = newElems;
  }


  /**
  * Returns the current encoded format buffer
  *
  * @return  The formatBuffer
  */
  public byte[] getFormat() {
    return buffer;
  }


  /**
   * Returns the data buffer length.
   *
   * @return The current buffer length
   */
  int getLength() {
    if (buffer == null)
      return 0;

    return buffer.length;
  }

  /**
   * Returns the elems field.
   *
   * @return The elems field as string
   */
  public String getElems() {
    return elems;
  }

  /**
  * Removes the group entries from the format buffer, moving the group
  * indices onto the contained parameters, and updates the elems field.
  *
  * @return The transformed format buffer
  */
  byte[] removeGroupEntries() {
    buildFormatItemVector();
    buildFormatBuffer1130();
    return (new String(sb)).getBytes(encodingConstants.getCharset());
  }


  /**
  * Cache of transformed format buffers and their elems fields, keyed by
  * the original format buffer.
  */
  private static final Hashtable<String, byte[]> REM_GROUP_MAPPING = new Hashtable<String, byte[]>();
  private static final Hashtable<String, String> REM_GROUP_MAPPING_ELEMS = new Hashtable<String, String>();


  /**
  * Adapts the format buffer to the given RPC version. For versions below
  * 1140 with groups, the group entries are removed (results are cached).
  *
  * @param rpcVersion As an int
  * @param compression True if we are using compression
  * @param hasGroups True if the format contains groups
  */
  public void processFormat(int rpcVersion, boolean compression, boolean hasGroups) {
    if ((hasGroups) && (rpcVersion < 1140)) {
      // The cache key is the raw buffer decoded with the platform default charset, so equal
      // buffers share one transformed result.
      String sBufferKey = new String(buffer);
      byte[] newBuffer = null;

      // Both caches are read and written under one lock, so the buffer and its elems always stay
      // paired.
      synchronized (REM_GROUP_MAPPING) {
        newBuffer = REM_GROUP_MAPPING.get(sBufferKey);
        // On a cache hit this restores the elems computed for that buffer; on a miss,
        // removeGroupEntries sets elems itself.
        elems = REM_GROUP_MAPPING_ELEMS.get(sBufferKey);

        if (newBuffer == null) {
          newBuffer = removeGroupEntries();
          REM_GROUP_MAPPING.put(sBufferKey, newBuffer);
          REM_GROUP_MAPPING_ELEMS.put(sBufferKey, elems);
        }

        buffer = newBuffer;
      }
    }
    else {
      // Applies only to version 1110 without compression, where every parameter goes both ways:
      // each 'S' (out) becomes 'M' (in out) in a fresh array, so the caller's array is not shared.
      if (!compression && (rpcVersion == 1110)) {
        int len = buffer.length;
        byte[] newBuffer = new byte[len];
        for (int i = 0; i < len; i++)
          newBuffer[i] = buffer[i] == encodingConstants.s ?  encodingConstants.m : buffer[i]; 
  
        buffer = newBuffer;
      }
    }
  }


  /**
   * Parses the format buffer to retrieve the number of parameters.
   * Every 'm', 'o' or 's' outside of braces counts as one parameter.
   *
   * @return The number of parameters in the format buffer
   */
  public long getParameterCount() {
    long count = 0;
    int length = buffer.length;
    boolean bOptions = false;

    for (int i = 0; i < length; i++) {
      // Letters inside braces are options, not parameters, so they are not counted until the
      // closing brace.
      if (buffer[i] == encodingConstants.lBrace) {
        bOptions = true;
      }
      else if (!bOptions && ((buffer[i] == encodingConstants.m) || (buffer[i] == encodingConstants.o) || (buffer[i] == encodingConstants.s))) {
        count++;
      }
      else if (buffer[i] == encodingConstants.rBrace) {
        bOptions = false;
      }
    }
    return count;
  }

}
