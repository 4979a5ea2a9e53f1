/*
 * Wraps an RPCProgram as a combo box entry displayed by its program name; getProgram returns the
 * wrapped program.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCProgram;

public class RPCProgramComboEntry {

  private RPCProgram pProgram = null;

  public RPCProgramComboEntry(RPCProgram pProgram) {
    this.pProgram = pProgram;
  }

  public RPCProgram getProgram() {
    return pProgram;
  }

  public String toString() {
    return pProgram.getProgramName();
  }
}
