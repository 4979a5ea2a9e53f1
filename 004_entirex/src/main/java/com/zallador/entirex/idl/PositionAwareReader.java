package com.zallador.entirex.idl;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**  The PositionAwareReader can be used to keep track of the current line number
  *  and character position during a parser process. Counting starts
  *  with line 1 and character position 0.
  *
  *  For mark and reset, the current line number and the current character
  *  position are stored into iMarkedLineNumber resp. lMarkedCharPosition.
  *  Characters read during a preview (lookahead) are buffered, so that they
  *  are returned again by the following reads until commitPreview is called.
*/

public class PositionAwareReader extends FilterReader {
    /**  current character position  */
        private  long lCharPosition;
    /**  last character position marked with function mark  */
        private  long lMarkedCharPosition = 0;
    /**  flag. true: during preview (read chars are buffered),
      *  false: normal reading (buffered chars are returned first).
      */  
        private  boolean fPreview = false;
    /**  vector for charbuffer
      *  (needed for lookahead to avoid reading the _same_ chars
      *  twice).
      */  
        private  Vector vecBuffer;
    /**  true if a char read after a CR is kept for the next read
      */  
        private boolean hasBufferedChar;
    /**  char read after a CR, returned by the next read
      */  
        private int bufferedChar;
    /**  current line number  */
        private  int iLineNumber;
    /**  last line number marked with function mark  */
        private  int iMarkedLineNumber = 1;
       
    /**  main constructor  */
        public PositionAwareReader( Reader reader )  {
            super( reader );
            vecBuffer = new Vector();
            iLineNumber = 1;
            lCharPosition = 0;
            lMarkedCharPosition = 0;
        }  
   
    /**  read 1 char  */
        public int read() throws IOException {
            int ret = 0;
            if ( hasBufferedChar ) {
                ret = bufferedChar;
                lCharPosition++;
                hasBufferedChar = false;
            } else {
                if ( fPreview ) {
                    ret = super.read();
                    lCharPosition ++;
                    // Each char read in preview mode is stored so the next non-preview reads
                    // return the same chars in the same order.
                    vecBuffer.addElement( Integer.valueOf(ret) );
                } else {
                    if ( vecBuffer.size() > 0 ) {
                        // Replayed chars already advanced lCharPosition when they were first read
                        // during preview, so the position is not advanced again here.
                        ret = ((Integer)vecBuffer.elementAt (0)).intValue();
                        vecBuffer.removeElementAt( 0 );
                    } else { 
                        ret = super.read();
                        lCharPosition ++;
                    }
                }
              
                // now count linenumber:
                // a CR followed by LF is returned as the LF only, which counts the line;
                // a CR not followed by LF is returned as CR and the next char is kept.
        
                if ( ret == 13 ) {
                    // if next char read is 10 (LF), then this is counted
                    ret = read();
                    // A char other than LF was already read from the stream, so it is kept and
                    // returned by the next call instead of being lost.
                    if ( ret != 10 ) {
                        hasBufferedChar = true;
                        bufferedChar = ret;              
                        ret = 13;  // return the CR now, the kept char on the next read
                    }
                } else if ( ret == 10 ) {
                    iLineNumber++;
                }
            }
               
            return ret;
        }

    /**  read up to len chars into charbuffer, one char at a time.
      *  Returns the number of chars read, or -1 if none was read.
      */  
        public int read( char[] cbuf, int off, int len ) throws IOException {
            int iRet = -1;
            for ( int i = 0; i < len; i++ ) {
                int c = read();
                // End of stream stops the loop; -1 is returned only when the very first read
                // already hit the end.
                if ( c < 0 ) break;
                cbuf[ off + i ] = (char) c;
                iRet = i+1;       
            }
            return iRet;
        }

    /**  skip a given number of chars
      *  (simple read procedure).
      */  
        public long skip( long n ) throws IOException {
            char[] cdummy = new char[ (int) n ];
            return read( cdummy, 0, (int) n );
        }
       
    /**  this function keeps the current line number and char position
      *  in iMarkedLineNumber and lMarkedCharPosition, so that they can be
      *  restored with function reset.
      */  
        public void mark( int readAheadLimit )  {
            // Only the counters are stored; readAheadLimit is not used and the underlying stream
            // is not marked.
            lMarkedCharPosition = lCharPosition;
            iMarkedLineNumber = iLineNumber;
        }
       
    /**  this function restores the line number and char position
      *  that have been stored by function mark
      */  
        public void reset() {
            // Only the counters are restored; the underlying stream position and the preview
            // buffer stay as they are.
            lCharPosition = lMarkedCharPosition;
            iLineNumber = iMarkedLineNumber;
        }

    /**  discards all chars buffered during preview  */
    public void commitPreview() {
        // After this, reads no longer replay the previewed chars and take the next chars from the
        // underlying reader.
        vecBuffer = new Vector();
    }
          
    /**  close reader  */  
        public void close() throws IOException {
            // A position of -1 marks the reader as closed.
            lCharPosition = (long) -1;
            in.close();
        }
       
    /** returns the current character position  */
        public long getCharPosition() { 
            return lCharPosition; 
        }
       
    /** returns the current line number  */
        public int lineno() {
            return iLineNumber;
        }

    /**  activate/deactivate preview mode.
      *  <p>
      *  When fPreview is true, read chars are buffered for later reads.
      */  
        void setPreview( boolean b ) {
            // Turning preview off does not clear the buffer, so the buffered chars are returned by
            // the next reads.
            fPreview = b;
        }
}
