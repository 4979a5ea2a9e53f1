package com.zallador.entirex.xml.rt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pool of XMLServlet data
 */
 class Pool {

    /**
     * Maps each pool key to a Vector of Pooled entries; one key can hold several entries.
     */
    private Hashtable pool = new Hashtable();
    private Sweeper sweeper = null;
    private int count = 0;

    public Pool() { }
    
    public Pool(int timeout) {
    	this();
		if (timeout > 0) {
			if (XMLServlet.logEnabled)
				System.out.println(new StringBuffer("Pool: starting sweeper (").append(timeout).append(")").toString());
			// The pool is passed in twice, as both outer and the pool to sweep.
			sweeper = new Sweeper(this, this, timeout);
			sweeper.setDaemon(true);
			sweeper.start();
		}
    }
    /**
     * Add Pooled data.
     */
    public synchronized void add(Pooled p) {
		if (p != null) {
			Vector v = (Vector) pool.get( p.getPoolKey());
			if (v == null) {
				v = new Vector();
				pool.put(p.getPoolKey(), v);
			}
			// count tracks entries across all keys and is what size() returns.
			count ++;
			v.addElement(p);
			// Links the entry back to this pool so that its sweep can remove it.
			p.setPool(this);
		}
    }
    /**
     * returns pooled elements
     */
    public Enumeration elements() {
		// Not synchronized; callers that need a stable view must hold the pool lock themselves.
		return new PoolElements(pool);
    }
	/**
	 * get element from pool
	 * @return pooled element or null if there is no
	 *  such a pooled element.
	 */
	public synchronized Pooled get(Object owner, String key) {
		if (key != null) {
			Vector v = (Vector) pool.get(key);
			if (v != null) {
				Pooled p;
				for (int i = 0; i < v.size(); i ++) {
					p = (Pooled) v.elementAt(i);
					// Returns the first entry that has no owner and is not marked for sweep. setOwner
					// claims it while the pool lock is held, so two callers cannot get the same entry.
					if (!p.isInUse() && !p.isSweep()) {
						p.setOwner(owner);
						return p;
					}
				}
			}
		}
		return null;
	}
    /**
     * Removes Pooled elements.
     * The elements will *NOT* be sweeped out.
     */
    public synchronized void remove(Pooled p) {
		if (p != null) {
			Vector v = (Vector) pool.get(p.getPoolKey());
			if (v != null) {
				for (int i = 0; i < v.size(); i ++) {
					if (v.elementAt(i) == p) {
						count --;
						v.remove(i);

						return ;
					}
				}
			}
		}
    }
    /**
     * Removes all pooled elements
     */
    public synchronized void removeAll() {
		// Runs under the pool lock. Each entry is unlinked first, so its sweep() does not call
		// remove() while the tables are being enumerated.
		Pooled p;
		for (Enumeration e = elements(); e.hasMoreElements(); ) {
			p = (Pooled) e.nextElement();
			p.setPool(null);
			try {	
				p.sweep();
			} catch (PooledException pe) {
				if (XMLServlet.logEnabled)
					System.out.println(new StringBuffer("Exception while removing from pool: ").append(pe.getException()).toString());
			}
		}
		// Clears the tables but leaves count unchanged.
		pool.clear();
    }
    /**
     * return the number of Pooled elements
     */
    public int size() {
		return count;
    }
    /**
     * Enumerates all elements from the pool.
     */
    private class PoolElements implements Enumeration {
		private Enumeration tables;
		private Enumeration current;
	
		/**
		 * Build up the enumeration for the specified pool.
		 */
		PoolElements( Hashtable pool ) {
			tables = pool.elements();
			current = null;
			// Moves to the first non-empty Vector so hasMoreElements is correct from the start.
			next();
		}
		public boolean hasMoreElements() {
			return current != null && current.hasMoreElements();
		}
		private void next() {
			if( (current == null || 
				 !current.hasMoreElements()) ) {
				
				while( tables.hasMoreElements() )
				{
					// Skips key Vectors that have become empty after removals.
					current = ((Vector) tables.nextElement()).elements();
		
					if( current.hasMoreElements() ) {
					  return;
					}
				}
			}
		}
		public Object nextElement() {
			// Moves ahead only after taking the element, so each element is returned exactly once.
			Object o = current.nextElement();
		   
			next();
			return o;
		}
    }
	
    /**
     * A daemon-style loop that sweeps out entries left idle for a whole period.
     */
    static class Sweeper extends Thread {

		private final Pool outer;
	    int timeout;
		Pool pool;
		Vector sweeplist;
		
		public Sweeper(Pool outer, Pool pool, int timeout) {
			super();
			this.outer = outer;
			this.timeout = timeout;
			this.pool = pool;
			sweeplist = null;
		}

		/**
		 * Sets sweeplist of pooled elements to sweep.
		 *
		 * This method loops through the pool and
		 * sets all pooled elements to sweep if it is not
		 * alive (has not been used in the time span which is defined by timeout).
		 * <p>Note, that this step is not atomic, so at this step
		 * case (3) is not covered. Class Pool will ensure,
		 * that case (3) will never eccur.
		 */
		private void getSweepList() {

			Pooled p;
			Enumeration elements;
		    // Holding the pool lock keeps the set of entries and their owners fixed while marks
		    // are checked.
		    synchronized(pool) {	
				if (XMLServlet.logEnabled) 
					System.out.println(new StringBuffer("objects in pool: ").append(pool.size()).toString());
				
				for( sweeplist	= new Vector(), 
					  	 elements = pool.elements(); elements.hasMoreElements(); ) {
					p = (Pooled) elements.nextElement();
		
		 			// An entry used since the last pass only loses its mark now; it can be swept
		 			// on a later pass.
		 			if( p.isAlive() ) {
		 				p.clearAlive();
		 				continue;
		 			}
		 
					/* REQUIREMENT: Pool ensures, that a Pooled instance is
					       owned by only one thread at one time 
						   (is in use or not as it is marked in isInUse).
					   	The pool method get() ensures, that we never get a pooled
					     	instance, which is owned and to be changed to a not-inUse state.
					*/		    
					if (!p.isInUse()) {
						if (XMLServlet.logEnabled)
							System.out.println(new StringBuffer("Sweeper: time to sweep session ").
											append(p.getPoolKey()).toString());
						// setSweep stops a later prepare() from calling onPrepare again.
						p.setSweep();
						sweeplist.addElement( p );
					}
			    }
	       	}
		}
		    
		   /**
		    * runs the sweep loop of the sweeper.
			* First of all defines sweeplist and sweeps out
			* afterwards.
			*
			* (note: since the instances of class Pool
			*   ensure, that a session will not return
			*   from sweep and run, if it is here; we have:
			*       the same object will never be swept 
			*       out and run (case 3).
			*
			* Also note, that Pool ensures that
			* Pooled will never be called for changing its state. 
			* exactly at the time when we check the condition
			* to sweep out an object. In the worst case,
			* the time slice window will slip by Pool.get()
			* setting alive to true.
			* In this case, the instance will be sweeped out
			* in the next observation period.
			*/
	   public void run() {
		
			/* Note, that if timeout is set to 2 and
			 * the server application owns a session
			 * at second 1 the session is not alive and will
			 * be sweeped out at second 2. So we should
			 * ensure to loop the sweeper
			 * twice as much
			 *    (e.g. =   timeout - timeout/2) 
			 *
			 * cases observed:
			 *   (1)  not used at sweep 1, inuse at sweep 2
			 *   (2)  not used, nothing happens
			 *   (3)  impossible because of requirement Pool
			 */
			int t = timeout - timeout/2;
			while(true) {
							
				try {
				    Thread.sleep( t );
				} catch( InterruptedException ex ) {
					return;
				}
				getSweepList();
				// Runs outside the pool lock; each sweep() takes its own entry lock and then the
				// pool lock inside remove().
				sweepOut();
			}
	   }
	   private void sweepOut() {
			for( int i = 0; i < sweeplist.size(); i ++ ) {
				Pooled p = (Pooled) sweeplist.elementAt(i);
				if (XMLServlet.logEnabled) 
					System.out.println(new StringBuffer("sweeping pooled ").append(p.getPoolKey()).toString());
				try {
					p.sweep();
				} catch (PooledException pe) {
					if (XMLServlet.logEnabled)
						System.out.println(new StringBuffer("Exception while sweeping: ").append(pe.getException()).toString());
				}
			}
			sweeplist.removeAllElements();	/* let's gc collect it */
     	   }
    }
}
