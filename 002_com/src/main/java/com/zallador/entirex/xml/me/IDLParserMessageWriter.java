/*
 * Collects parser message text and shows each finished message in an error dialog over the given
 * frame. println appends its text and then flushes, while print only appends until flush runs.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.MessageWriter;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class IDLParserMessageWriter implements MessageWriter
{
   private Frame fFrame;
   private String sText;
   private boolean bIgnoreProgressMessages;
   public IDLParserMessageWriter(Frame fFrame)
   {
      this.fFrame = fFrame;
      sText       = "";            
   }
   
   public void flush()
   {
      // When progress messages are ignored, text that starts with Reading after trimming is
      // dropped without a dialog. The buffer is cleared in either case.
      if (bIgnoreProgressMessages && sText.trim().startsWith("Reading"))
         ;
      else
         JOptionPane.showMessageDialog(fFrame, sText, "IDL Parser Message",  JOptionPane.ERROR_MESSAGE);
      sText = "";            
   }
   public void ignoreProgressMessages(boolean bIgnoreProgressMessages)
   {
      this.bIgnoreProgressMessages = bIgnoreProgressMessages;   
   }
   public void print(char c)
   {
      sText += c;
   }
   public void print(String s)
   {
      sText += s;
   }
   public void printStackTrace(Exception e)
   {
      e.printStackTrace();
   }
   public void println(String s)
   {
      sText += s;
      flush();
   }
}
