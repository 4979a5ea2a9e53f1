/*
 * Adapts a local ACI UnitofWork to the CORBA UnitofWork interface. Each method writes a trace when
 * Agent.verbose() is on, calls the wrapped object, and turns any failure into the CORBA
 * BrokerException. Where a method catches the ACI broker exception, its error class and code are
 * kept; every other exception becomes class 13, code 650, with the exception text. Results that
 * are ACI objects come back wrapped in new servants, while strings and byte arrays pass through
 * Agent.safeReference. Incoming messages must be BrokerMessageServant instances so that the
 * wrapped ACI message can be taken out and forwarded.
 */
package com.zallador.entirex.corba.aci;

class UnitofWorkServant extends _UnitofWorkImplBase
{
	/**
	 * The ACI unit of work that every operation delegates to. It is set once in the constructor
	 * and may be null, which is what isNull reports.
	 */
	private com.zallador.entirex.aci.UnitofWork unitofWork;

	public UnitofWorkServant(com.zallador.entirex.aci.UnitofWork unitofWork)
	{
		this.unitofWork = unitofWork;
	}

	/**
	 * Exposes the wrapped ACI object so that other servants can unwrap this one, just as send and
	 * sendCommit here unwrap BrokerMessageServant arguments.
	 */
	public com.zallador.entirex.aci.UnitofWork This()
	{
		return unitofWork;
	}

	public String asString() throws BrokerException
	{
		String result;
		try
		{
			if (Agent.verbose()) Agent.trace("java.lang.Object.asString");
			// The CORBA string form is simply the wrapped object's toString(). If the wrapped
			// object is null, the NullPointerException is caught below and reported as class 13,
			// code 650.
			result = unitofWork.toString ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result",result);}
			// The result goes through Agent.safeReference before it crosses the CORBA boundary, as
			// every String and byte[] getter in this class does.
			return (Agent.safeReference(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			// This method has only a general catch, so any failure, whatever its type, is reported
			// with the fixed class 13 and code 650 and the exception's toString() as the text.
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void backout() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.backout");
			unitofWork.backout ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			// The ACI broker exception is caught before the general Exception, so broker failures
			// keep their own class and code and are not collapsed into 13/650.
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			// The error class and code are cast to int to fit the CORBA exception's constructor,
			// and the text is the ACI exception's toString().
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			// Any other exception, including a NullPointerException when no unit of work is
			// wrapped, is reported as class 13, code 650.
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void cancel() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.cancel");
			unitofWork.cancel ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void commit() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.commit");
			unitofWork.commit ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void commitBoth() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.commitBoth");
			unitofWork.commitBoth ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void commitCancelConversation() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.commitCancelConversation");
			unitofWork.commitCancelConversation ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void commitEndConversation() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.commitEndConversation");
			unitofWork.commitEndConversation ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void delete() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.delete");
			unitofWork.delete ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void dispose() throws BrokerException
	{
		try
		{
			// The trace label names BrokerCommunication rather than UnitofWork. getBrokerService,
			// getUserData and setUserData are labelled the same way, so search logs under both
			// names.
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.aci.BrokerCommunication.dispose");
			unitofWork.dispose ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void endConversation() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.endConversation");
			unitofWork.endConversation ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public int getAttemptedDeliveryCount() throws BrokerException
	{
		int result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.getAttemptedDeliveryCount");
			// Only a general catch follows. An exception from the delivery-count call is therefore
			// always reported as class 13, code 650, never with broker-specific codes.
			result = unitofWork.getAttemptedDeliveryCount ();
			// The int is turned into a string with String.valueOf because the trace call takes a
			// string value.
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result", String.valueOf(result));}
			return (result);
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public BrokerService getBrokerService() throws BrokerException
	{
		com.zallador.entirex.aci.BrokerService result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.aci.BrokerCommunication.getBrokerService");
			// Like the other getters that have only a general catch, this loses any
			// broker-specific error class and code and reports 13/650.
			result = unitofWork.getBrokerService ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result", String.valueOf(result));}
			// A new BrokerServiceServant is created on every call, even when result is null. The
			// caller therefore always receives a wrapper, never a null reference.
			return (new BrokerServiceServant(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public String getLifetime() throws BrokerException
	{
		String result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.getLifetime");
			// getLifetime, getStatus, getUnitofWorkID and getUserStatus share one pattern: fetch
			// the string, trace it, and return it through Agent.safeReference.
			result = unitofWork.getLifetime ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result",result);}
			return (Agent.safeReference(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public String getStatus() throws BrokerException
	{
		String result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.getStatus");
			result = unitofWork.getStatus ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result",result);}
			return (Agent.safeReference(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public String getUnitofWorkID() throws BrokerException
	{
		String result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.getUnitofWorkID");
			result = unitofWork.getUnitofWorkID ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result",result);}
			return (Agent.safeReference(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public byte[] getUserData() throws BrokerException
	{
		byte[] result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.aci.BrokerCommunication.getUserData");
			result = unitofWork.getUserData ();
			// The byte array is handed to the trace overload that accepts a byte[], not converted
			// to a string first.
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result",result);}
			// The returned byte array also passes through Agent.safeReference before it is handed
			// back over CORBA.
			return (Agent.safeReference(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public String getUserStatus() throws BrokerException
	{
		String result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.getUserStatus");
			result = unitofWork.getUserStatus ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result",result);}
			return (Agent.safeReference(result));
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public boolean isNull()
	{
		// Reports whether this servant was built around a null unit of work. It has no try block,
		// since it never touches the wrapped object.
		return This() == null;
	}

	public UnitofWork query() throws BrokerException
	{
		com.zallador.entirex.aci.UnitofWork result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.query");
			result = unitofWork.query ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result", String.valueOf(result));}
			// The result is a new servant around the unit of work that query returned, not this
			// servant, so the caller gets a separate CORBA object.
			return (new UnitofWorkServant(result));
		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public BrokerMessage receive() throws BrokerException
	{
		com.zallador.entirex.aci.BrokerMessage result;
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.receive");
			result = unitofWork.receive ();
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result", String.valueOf(result));}
			// A new BrokerMessageServant wraps each received ACI message. The same wrapper type is
			// what send and sendCommit later require as input.
			return (new BrokerMessageServant(result));
		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public BrokerMessage receiveByWaittime(String _wait) throws BrokerException
	{
		com.zallador.entirex.aci.BrokerMessage result;
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.receiveByWaittime");Agent.trace(1,"wait",_wait);}
			// The CORBA operation name differs from the ACI call: the wait string goes unchanged
			// to the receive(String) overload of the wrapped object.
			result = unitofWork.receive (_wait);
			if (Agent.verbose()) {Agent.trace("Returning");Agent.trace(1,"result", String.valueOf(result));}
			return (new BrokerMessageServant(result));
		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void send(BrokerMessage message) throws BrokerException
	{
		try
		{
			// The cast inside the trace runs only in verbose mode, but the same cast on the next
			// line always runs.
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.send");Agent.trace(1,"message",String.valueOf(((BrokerMessageServant)message).This()));}
			// The argument must be a BrokerMessageServant. Any other implementation causes a
			// ClassCastException, and a null argument causes a NullPointerException; the general
			// catch reports both as class 13, code 650.
			unitofWork.send (((BrokerMessageServant)message).This());

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void sendCommit(BrokerMessage message) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.sendCommit");Agent.trace(1,"message",String.valueOf(((BrokerMessageServant)message).This()));}
			// sendCommit unwraps the message the same way as send, so the same servant-type and
			// null rules apply.
			unitofWork.sendCommit (((BrokerMessageServant)message).This());

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void setDataPersistence(boolean _flag) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.setDataPersistence");Agent.trace(1,"flag",String.valueOf(_flag));}
			// The flag is forwarded as given, and any exception here is reported as class 13, code
			// 650, because there is no broker-exception catch.
			unitofWork.setDataPersistence (_flag);

		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void setLifetime(String str) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.setLifetime");Agent.trace(1,"str",str);}
			unitofWork.setLifetime (str);

		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void setStatusPersistence(boolean _flag) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.setStatusPersistence");Agent.trace(1,"flag",String.valueOf(_flag));}
			unitofWork.setStatusPersistence (_flag);

		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void setStatusPersistenceMultiplier(int lifetimeMulitplier) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.setStatusPersistenceMultiplier");Agent.trace(1,"lifetimeMulitplier",String.valueOf(lifetimeMulitplier));}
			// The int is forwarded to the int overload of setStatusPersistence on the wrapped
			// object, while setStatusPersistence above calls the boolean overload.
			unitofWork.setStatusPersistence (lifetimeMulitplier);

		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void setUserData(byte[] buffer) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.aci.BrokerCommunication.setUserData");Agent.trace(1,"buffer",buffer);}
			// The caller's buffer is passed directly to the wrapped object without going through
			// Agent.safeReference on the way in.
			unitofWork.setUserData (buffer);

		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void setUserStatus(String str) throws BrokerException
	{
		try
		{
			if (Agent.verbose()) {Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.setUserStatus");Agent.trace(1,"str",str);}
			// Only a general catch guards this call, so every failure in setting the user status
			// is reported as class 13, code 650.
			unitofWork.setUserStatus (str);

		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}

	public void updateUserStatus() throws BrokerException
	{
		try
		{
			if (Agent.verbose()) Agent.trace("com.zallador.entirex.corba.aci.UnitofWork.updateUserStatus");
			// Unlike the setters above, updateUserStatus catches the ACI broker exception
			// separately, so its broker error class and code reach the caller intact.
			unitofWork.updateUserStatus ();

		}
		catch(com.zallador.entirex.aci.BrokerException ex)
		{
			if (Agent.verbose()) Agent.trace("BrokerException caught:" + ex);
			throw new BrokerException((int)ex.getErrorClass (),(int)ex.getErrorCode (),ex.toString ());
		}
		catch(Exception ex)
		{
			if (Agent.verbose()) Agent.trace("Exception caught:" + ex);
			throw new BrokerException(13,
			                          650,
			                          ex.toString ());
		}
	}
}
