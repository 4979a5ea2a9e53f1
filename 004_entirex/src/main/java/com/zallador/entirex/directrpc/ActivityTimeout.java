package com.zallador.entirex.directrpc;

/**
 * Timeout depending on the activity
 */
abstract class ActivityTimeout implements TimeoutElement {
   
   /** expiration time in msec*/
   private long expires;
   
   /** non activity time in msec*/
   private long nonActivityTime;
   
   private TimeoutManager timeoutManager;

   /**
    * Constructor
    * @param state 
    * @param nonActivityTimeMsec time in msec 
    */
   public ActivityTimeout(State state, long nonActivityTimeMsec) {
      nonActivityTime = nonActivityTimeMsec;
      // A time of zero or less disables the timeout. The element is never registered with the
      // manager, and it expires at Long.MAX_VALUE.
      if (nonActivityTimeMsec > 0) {
         expires = System.currentTimeMillis() + nonActivityTimeMsec;
         timeoutManager = state.getTimeoutManager();
         timeoutManager.addTimeoutItem(this);
      } else {
         expires = Long.MAX_VALUE;
      }
   }
   
   /**
    * An activity occurs, disable the timeout    
    */
   public void activity() {
      // Long.MAX_VALUE keeps the element from expiring while an activity runs. noActivity()
      // restarts the countdown from the current time.
      expires = Long.MAX_VALUE;
   }

   /**
    * no activity, enable restart of timeout calculation
    */
   public void noActivity() {
      expires = System.currentTimeMillis() + nonActivityTime;
   }
   
   /**
    * @return expiration time in system time
    */
   public long getExpires() {
      return expires;
   }
   
   /**
    * timeout method
    */
   public abstract void timeout();

   /**
    * Remove the element from the timeout queue
    */
   public void removeTimeout() {
      // Only elements built with a positive time were registered, so other elements have no
      // manager to be removed from.
      if (timeoutManager != null) {
         timeoutManager.removeTimeoutItem(this);
      }
   }
}
