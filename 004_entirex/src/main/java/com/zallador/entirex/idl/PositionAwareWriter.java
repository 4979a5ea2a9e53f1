package com.zallador.entirex.idl;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**  The PositionAwareWriter keeps track of the current character position
  *  while text is written, the counterpart of the {@link PositionAwareReader}.
  *  Every character written is counted, a line separator with all of its
  *  characters, starting with the given start position (0 by default).
*/

public class PositionAwareWriter extends FilterWriter {
    /**  current character position  */
        private  long lCharPosition;

    /**  main constructor  */
        public PositionAwareWriter( Writer writer ) {
            this( writer, 0 );
        }

    /**  constructor with the position of the first character to be written  */
        public PositionAwareWriter( Writer writer, int startPosition ) {
            super( writer );
            lCharPosition = startPosition;
        }

    /**  write 1 char  */
        public void write( int c ) throws IOException {
            super.write( c );
            lCharPosition++;
        }

    /**  write len chars of a char buffer  */
        public void write( char[] cbuf, int off, int len ) throws IOException {
            super.write( cbuf, off, len );
            lCharPosition += len;
        }

    /**  write len chars of a string  */
        public void write( String str, int off, int len ) throws IOException {
            super.write( str, off, len );
            lCharPosition += len;
        }

    /** returns the position of the next character to be written  */
        public long getCharPosition() {
            return lCharPosition;
        }
}
