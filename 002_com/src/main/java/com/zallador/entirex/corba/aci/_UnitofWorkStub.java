/*
 * Client-side proxy that forwards each UnitofWork call to a remote object through the CORBA
 * Dynamic Invocation Interface, building every request at run time. Each method follows the same
 * sequence: create a Request named after the operation, declare the return TypeCode if there is a
 * result, append the in argument if there is one, register BrokerException's TypeCode as an
 * expected user exception, invoke, and then inspect the request's environment. A reported
 * BrokerException is unwrapped and rethrown as the typed exception, and a system exception is
 * rethrown unchanged. Otherwise the result is decoded from the return-value Any. The only
 * per-instance state is the delegate installed by the constructor, and every request is created
 * through it.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Extending ObjectImpl supplies _request and the delegate plumbing, so each interface method below
 * only has to describe its operation's name, argument and result types.
 */
public class _UnitofWorkStub extends ObjectImpl implements UnitofWork
{
	/**
	 * Repository IDs reported by _ids(): the UnitofWork interface first, then CanBeNull, which
	 * this stub also answers for. Type checks compare these as plain strings, so each must match
	 * its IDL declaration exactly.
	 */
	private static final String[] _type_ids = {
		"IDL:com/zallador/entirex/corba/aci/UnitofWork:1.0",
		"IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
	};

	/**
	 * Binds the stub to one remote object. Every _request call below goes through this delegate,
	 * so it must be set before any operation is called.
	 */
	public _UnitofWorkStub(final Delegate delegate) {
		_set_delegate(delegate);
	}

	public String[] _ids() {
		// A copy is returned so that a caller modifying the array cannot change the static list
		// shared by every stub instance.
		return _type_ids.clone();
	}

	/**
	 * Fetches the remote object's string form. The checks after invoke are repeated unchanged in
	 * every operation below except isNull.
	 */
	public String asString() throws BrokerException {
		// The name given to _request is the operation name the server dispatches on. Nothing at
		// compile time checks that it matches the IDL spelling.
		final Request request = _request("asString");
		// The no-argument ORB.init() returns the shared singleton ORB, used here only as a factory
		// for the string TypeCode that tells the request how to decode the reply.
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
		// Listing BrokerException's TypeCode lets the ORB recognise that user exception in a reply
		// and report it wrapped in an UnknownUserException, instead of as an unknown failure.
		request.exceptions().add(BrokerExceptionHelper.type());
		// invoke() is synchronous and does not throw remote failures itself; it records them in
		// the request's environment, which is why the environment is read right after.
		request.invoke();
		final Exception ex = request.env().exception();
		// Only a wrapped user exception whose TypeCode matches BrokerException is rethrown as a
		// typed exception. A system exception found in the environment is thrown as it is, below;
		// any other exception is not thrown here, and execution goes on to read the return value.
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			// The wrapped Any carries the exception's TypeCode. Only an equal TypeCode makes the
			// extract call below able to decode it as a BrokerException.
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		// This is reached only when no BrokerException or system exception was reported for the call.
		return request.return_value().extract_string();
	}

	/**
	 * Backs out the unit of work remotely. No return type is set, so the request keeps a void
	 * result and the outcome is signalled only through exceptions.
	 */
	public void backout() throws BrokerException {
		final Request request = _request("backout");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Cancels the unit of work remotely. It has the same shape as backout: no arguments, a void
	 * result, and only BrokerException registered.
	 */
	public void cancel() throws BrokerException {
		final Request request = _request("cancel");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Commits the unit of work remotely. Any failure the server reports as BrokerException reaches
	 * the caller as that typed exception.
	 */
	public void commit() throws BrokerException {
		final Request request = _request("commit");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Invokes the remote commitBoth operation. It takes no arguments and has a void result, so the
	 * caller learns of failure only through the exceptions thrown below.
	 */
	public void commitBoth() throws BrokerException {
		final Request request = _request("commitBoth");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Invokes commitCancelConversation, a single remote call with no arguments, so the commit and
	 * the conversation handling happen in one round trip rather than two.
	 */
	public void commitCancelConversation() throws BrokerException {
		final Request request = _request("commitCancelConversation");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Invokes commitEndConversation in one remote call, like commitCancelConversation. It returns
	 * nothing and surfaces only the two exception kinds checked below.
	 */
	public void commitEndConversation() throws BrokerException {
		final Request request = _request("commitEndConversation");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Asks the remote object to delete the unit of work. The stub itself keeps no record, so it
	 * can still be used to send further requests afterwards.
	 */
	public void delete() throws BrokerException {
		final Request request = _request("delete");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Invokes the remote dispose operation. The delegate stays set, so the stub object is not
	 * altered by this call.
	 */
	public void dispose() throws BrokerException {
		final Request request = _request("dispose");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Ends the conversation remotely without a commit. It is the argument-free, void-result
	 * counterpart of the combined commit operations above.
	 */
	public void endConversation() throws BrokerException {
		final Request request = _request("endConversation");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * The Java int result travels as IDL long, which is 32 bits, so tk_long together with
	 * extract_long below matches the method's int return type.
	 */
	public int getAttemptedDeliveryCount() throws BrokerException {
		final Request request = _request("getAttemptedDeliveryCount");
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_long));
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		// Decoding with extract_long requires the reply's TypeCode to be tk_long, which the
		// set_return_type call above arranges.
		return request.return_value().extract_long();
	}

	/**
	 * Fetches the associated BrokerService. BrokerServiceHelper supplies both the TypeCode used to
	 * decode the reply and the extract call that produces the Java value.
	 */
	public BrokerService getBrokerService() throws BrokerException {
		final Request request = _request("getBrokerService");
		request.set_return_type(BrokerServiceHelper.type());
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return BrokerServiceHelper.extract(request.return_value());
	}

	/**
	 * Reads the lifetime as a string. It pairs with setLifetime, which sends a string in the same
	 * IDL string encoding.
	 */
	public String getLifetime() throws BrokerException {
		final Request request = _request("getLifetime");
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return request.return_value().extract_string();
	}

	/**
	 * Reads the status as an IDL string. It takes no argument and otherwise has the same request
	 * shape as getLifetime.
	 */
	public String getStatus() throws BrokerException {
		final Request request = _request("getStatus");
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return request.return_value().extract_string();
	}

	/**
	 * Reads the unit of work's identifier as a string. It needs no argument because the target
	 * object itself identifies the unit of work.
	 */
	public String getUnitofWorkID() throws BrokerException {
		final Request request = _request("getUnitofWorkID");
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return request.return_value().extract_string();
	}

	/**
	 * Reads the user data as a byte array. BinaryHelper.type() describes the reply's encoding, and
	 * BinaryHelper.extract turns the returned Any into byte[].
	 */
	public byte[] getUserData() throws BrokerException {
		final Request request = _request("getUserData");
		request.set_return_type(BinaryHelper.type());
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return BinaryHelper.extract(request.return_value());
	}

	/**
	 * Reads the user status string. It pairs with setUserStatus, and updateUserStatus is a
	 * separate argument-free operation.
	 */
	public String getUserStatus() throws BrokerException {
		final Request request = _request("getUserStatus");
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return request.return_value().extract_string();
	}

	/**
	 * Asks the remote CanBeNull operation whether the object is null. Unlike every other method
	 * here, it registers no exception TypeCode and declares no checked exception, and it reads
	 * only the boolean result.
	 */
	public boolean isNull() {
		final Request request = _request("isNull");
		request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_boolean));
		request.invoke();
		return request.return_value().extract_boolean();
	}

	/**
	 * Asks the remote side to query the unit of work and return a UnitofWork. UnitofWorkHelper
	 * decodes that result, so the value returned may be a different object from this stub.
	 */
	public UnitofWork query() throws BrokerException {
		final Request request = _request("query");
		request.set_return_type(UnitofWorkHelper.type());
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return UnitofWorkHelper.extract(request.return_value());
	}

	/**
	 * Receives a message with no wait argument. BrokerMessageHelper supplies the TypeCode used to
	 * decode the reply and converts it into a BrokerMessage.
	 */
	public BrokerMessage receive() throws BrokerException {
		final Request request = _request("receive");
		request.set_return_type(BrokerMessageHelper.type());
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return BrokerMessageHelper.extract(request.return_value());
	}

	/**
	 * Same as receive, but sends waittime as a single string in argument. Its format is
	 * interpreted only by the server.
	 */
	public BrokerMessage receiveByWaittime(final String waittime) throws BrokerException {
		final Request request = _request("receiveByWaittime");
		request.set_return_type(BrokerMessageHelper.type());
		// The return type is set before this argument, but the two are independent. In arguments
		// are sent in the order add_in_arg is called.
		request.add_in_arg().insert_string(waittime);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
		return BrokerMessageHelper.extract(request.return_value());
	}

	/**
	 * Sends msg as the sole in argument; there is no result. BrokerMessageHelper.insert writes the
	 * message into the Any that add_in_arg has just appended to the request.
	 */
	public void send(final BrokerMessage msg) throws BrokerException {
		final Request request = _request("send");
		BrokerMessageHelper.insert(request.add_in_arg(), msg);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Sends msg and commits in one remote call. Its marshalling is identical to send; only the
	 * operation name differs.
	 */
	public void sendCommit(final BrokerMessage msg) throws BrokerException {
		final Request request = _request("sendCommit");
		BrokerMessageHelper.insert(request.add_in_arg(), msg);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Sends the data persistence flag as an IDL boolean in argument; the result is void.
	 */
	public void setDataPersistence(final boolean datapers) throws BrokerException {
		final Request request = _request("setDataPersistence");
		request.add_in_arg().insert_boolean(datapers);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Sends the lifetime as a string, the same encoding getLifetime returns.
	 */
	public void setLifetime(final String lifetime) throws BrokerException {
		final Request request = _request("setLifetime");
		request.add_in_arg().insert_string(lifetime);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Sends the status persistence flag as an IDL boolean in argument. It has the same shape as
	 * setDataPersistence.
	 */
	public void setStatusPersistence(final boolean status) throws BrokerException {
		final Request request = _request("setStatusPersistence");
		request.add_in_arg().insert_boolean(status);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	public void setStatusPersistenceMultiplier(final int datapersmult) throws BrokerException {
		final Request request = _request("setStatusPersistenceMultiplier");
		// The Java int is written as a 32-bit IDL long, the same width getAttemptedDeliveryCount
		// decodes, so no value is narrowed.
		request.add_in_arg().insert_long(datapersmult);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Sends the byte array through BinaryHelper.insert, the counterpart of the extract used by
	 * getUserData.
	 */
	public void setUserData(final byte[] userdata) throws BrokerException {
		final Request request = _request("setUserData");
		BinaryHelper.insert(request.add_in_arg(), userdata);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Sends the user status as a string in argument; the result is void.
	 */
	public void setUserStatus(final String userStatus) throws BrokerException {
		final Request request = _request("setUserStatus");
		request.add_in_arg().insert_string(userStatus);
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}

	/**
	 * Invokes updateUserStatus with no argument. Whatever it uses on the server side, no value
	 * crosses the wire here.
	 */
	public void updateUserStatus() throws BrokerException {
		final Request request = _request("updateUserStatus");
		request.exceptions().add(BrokerExceptionHelper.type());
		request.invoke();
		final Exception ex = request.env().exception();
		if (ex != null && ex instanceof UnknownUserException) {
			final UnknownUserException unknownEx = (UnknownUserException)ex;
			if ((unknownEx).except.type().equals(BrokerExceptionHelper.type()))
				throw BrokerExceptionHelper.extract(unknownEx.except);
		}
		if (ex instanceof SystemException) throw (SystemException) ex;
	}
}
