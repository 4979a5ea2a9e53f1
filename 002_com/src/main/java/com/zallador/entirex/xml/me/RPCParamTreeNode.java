/*
 * Wraps an RPCParam so a tree can display it. getNode hands back the wrapped parameter, and
 * toString builds the label from the IDL name, an optional bracketed part with type, length and
 * dimensions, and the direction.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;

public class RPCParamTreeNode {

  private RPCParam pParam = null;

  /**
   * <p>Wraps a "RPCParam" object for display as a tree node.</p>
   */
  public RPCParamTreeNode(RPCParam pParam) {
     this.pParam = pParam;
  }

  public RPCParam getNode() {
    return pParam;
  }

  public String toString() {
    String sResult = pParam.getIdlName() + "  ";

    // Dimension
    // If type is group and there are no dimensions it will be omitted
    int iNumberOfDimensions = pParam.getNumberOfDimensions();
    // A group ('G') without dimensions gets no bracketed part at all, so its label is only name
    // and direction, e.g. "ORDER  In". A group with dimensions gets brackets but no type letter.
    if ((pParam.getType() != 'G') || (iNumberOfDimensions > 0)) {
      sResult = sResult + "(";
      if (pParam.getType() != 'G') {
        sResult = sResult + pParam.getType();
        if (pParam.isUnsigned()) {
          sResult = sResult + "U";
        }
        if (pParam.isVariableSize()) {
          sResult = sResult + "V";
        }
      }
      if (pParam.len1 != 0) {
        sResult = sResult + pParam.len1;
        if (pParam.len2 != 0)
          sResult = sResult + "." + pParam.len2;
      }
      // The first dimension follows a '/', later ones a ','. A variable dimension prints as V.
      // Example: type N, len1 7, len2 2, dimensions 3 and variable give "(N7.2/3,V)".
      int cNextDelimiter = '/';
      for (int i = 1; i <= iNumberOfDimensions; i++) {
        if (pParam.isVDim(i))
          sResult = sResult + (char) cNextDelimiter + "V";
        else
          sResult = sResult + (char) cNextDelimiter + pParam.getDim(i);
        cNextDelimiter = ',';
      }
      sResult = sResult + ")" + "  ";
    }

    // Direction
    String sDirection = "In";
    // Any direction code other than 'O' or 'M' is shown as In.
    if (pParam.getDirection() == 'O')
      sDirection = "Out";
    else if (pParam.getDirection() == 'M')
      sDirection = "In Out";
    sResult = sResult + sDirection;

    return sResult;

  } // toString
} // RPCParamTreeNode class
