/*
 * Wraps an RPCProgram as a tree node labelled with its program name; getNode returns the wrapped
 * program.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCProgram;

public class RPCProgramTreeNode {

  private RPCProgram pProgram = null;

  public RPCProgramTreeNode(RPCProgram pProgram) {
    this.pProgram = pProgram;
  }

  public RPCProgram getNode() {
    return pProgram;
  }

  public String toString() {
    return pProgram.getProgramName();
  }
}
