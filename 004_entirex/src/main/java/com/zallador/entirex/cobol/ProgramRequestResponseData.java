package com.zallador.entirex.cobol;

import com.zallador.entirex.rpcbridge.RequestResponseData;

/**
 * Implementation of RequestResponseData for calling programs with parameter
 * lists.
 */


public class ProgramRequestResponseData implements RequestResponseData {

  private final byte[][] parameterValues;

  
  private final int[] parameterLengths;
  
  /**
   * Create the RequestResponseData needed to run a program.
   *
   * Holds the parameter list going out to the server and the lengths
   * of the parameters expected in the reply.
   *
   * @param params byte[][] parms to go to server
   * @param outLengths Length of the out fields from the server
   *  
   */

  public ProgramRequestResponseData (byte[][] params, int[] outLengths) {
    
    // The arrays are stored by reference. Changes made by the caller later are seen by the server
    // call.
    parameterValues = params;
    // The entries of outLengths are expected to match the reply parameters in position.
    parameterLengths = outLengths;
  }

  /**
   * Get the byte arrays which are arguments to the program.
   * RequestResponseData interface method.
   * @return byte[][] An array of byte arrays
   */

  public byte[][] getParameterValues() {
    return parameterValues;
  }

  /**
   * Get the length of each required return parameter.
   * RequestResponseData interface method.
   * @return int[] an array of parameter lengths
   */

 public int[] getParameterLengths () {
    return parameterLengths;
  }
}
