package com.zallador.entirex.xml.rt;

/**
 * Base class of the elements held in a Pool.
 */
abstract class Pooled {

	// pooled states
	private static final int STATE_CREATED  = 0;
	private static final int STATE_PREPARED = 0x0001;
	private static final int STATE_SWEEP    = 0x0002; /* set by sweeper... */
	private static final int STATE_SWEPT    = 0x0004; /* set by remove... */
	private static final int STATE_ALIVE	= 0x0008; /* set by pool user... */
	
	/* private state of pooled */
	private int state;
	/**
	 * Starts at 0; each addref must be matched by release for the last release to sweep.
	 */
	private long refcount = 0;
	private Pool pool = null;
	private Object owner = null;
	
	protected static final int TRACELEVEL = 0;
	
	/**
	 * Create a pooled element
	 */
	protected Pooled() {
		setCreated();
	}

	/**
	 * Increments the reference count.
	 */
	synchronized void addref() { 
		refcount ++;
	}
	
	/**
	 * Clears the alive mark.
	 */
	final void clearAlive() {
		// Not synchronized; state changes here can race with the synchronized methods.
		state &= ~STATE_ALIVE;
	}
	final synchronized void clearOwner() {
		owner = null;
	}
	
	/**
	 * Clears the prepared mark.
	 */
	protected final void clearPrepared() {
		state &= ~STATE_PREPARED; 
	}
	/**
	 * Clears the sweep mark.
	 */
	private final void clearSweep() { state &= ~STATE_SWEEP; }
	
	/**
		Returns the key under which this element is pooled.
	*/
	abstract String getPoolKey();
	/**
	 * Returns true if this element was marked to be alive.
	 */
	final boolean isAlive() {
			return (state & STATE_ALIVE) != 0;
	}
	/**
	 * Returns true if this element is in its initial state.
	 */
	final boolean isCreated() { 
		return state == STATE_CREATED; 
	}
	
	final synchronized boolean isInUse() {
		return owner != null;
	}
	
	/**
	 * Returns true if the pooled element has been prepared
	 */
	final boolean isPrepared() { return (state & STATE_PREPARED) != 0; }
	
	/** Returns true if the pooled element needs to be swept **/
	final boolean isSweep() { return (state & STATE_SWEEP) != 0; }
	
	/** 
	 * Returns true if this object was swept out of a pool.
	 */
	final boolean isSwept() { return (state & STATE_SWEPT) != 0; }
	
	/* Called during prepare */
	protected abstract void onPrepare() throws PooledException;
	
	/** Sweeps the pool based element */
	protected abstract void onSweep() throws PooledException;
	
	/**
	 *	Does not allow pool to remove an object while this
	 *	object is getting prepared.
	 */
	synchronized void prepare() throws PooledException {
		setAlive();
		// Prepares only once, and never once the sweeper has marked the entry.
		if (!isSweep() && !isPrepared()) {
			onPrepare();
			setPrepared();
		}
	}
	
	/** release a pooled object.
	    if it is the last on, we will
		sweep it out. (refcount == 0)
	 */
	synchronized void release() throws PooledException {
		   	/* if this was the last holder of this object, let
		   	   it get swept out */
		if (--refcount == 0)
			sweep();
	}
	/**
	 * Mark the pool element as alive
	 */
	final void setAlive() {
		state |= STATE_ALIVE;
	}
	private final void setCreated() {
		state = STATE_CREATED;
	}
	final synchronized Object setOwner(Object owner) {
		// Sets the owner only if there is none, and returns whoever owns the entry now.
		if (this.owner == null)
			this.owner = owner;
		return this.owner;
	}
	/**
	 * Set the pool
	 */
	synchronized void setPool(Pool pool) {
		this.pool = pool;
	}
	private final void setPrepared() { state |= STATE_PREPARED; }
	/**
	 * Set the element to be thrown 
	 * out of the pool by the sweeper thread of the pool.
	 */
	public final void setSweep() { state |= STATE_SWEEP; }
	private final void setSwept() { state |= STATE_SWEPT; }
	
	/** Sweeps the pool based element 
	 * <p> the element which is swept will be removed from the pool
	 * but it is not the same as method {@link #release()} because the
	 * later sweeps only out of the pool if the refcount is 0. 
	 * <p> If the element was prepared, onSweep is called and the
	 * element is no longer marked as prepared.
	 */
	synchronized void sweep() throws PooledException {
		// Makes sweep idempotent, so a second call from release or removeAll does nothing.
		if (isSwept())
			return;
		if (pool != null) {
			// Leaves the pool first, so get() cannot hand the entry out while it is being swept.
			pool.remove( this );
		}
		if (isPrepared()) {
			// onSweep runs only if onPrepare succeeded. If onSweep throws, the entry stays
			// prepared and is not marked swept.
			onSweep();
			clearPrepared();
		}
		setSwept();
	}
}
