package com.zallador.entirex.applinx;

import com.sabratec.applinx.binary.GXIDeserializationExecuter;
import com.sabratec.applinx.binary.GXISerializationExecuter;
import com.zallador.entirex.aci.Marshal;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Base class for request and reply to the ApplinX Server
 */


abstract class ApplinXRequestResponse
{
	/**
	 * A stack of formats as defined in the format buffer which describe the Data contained in the Request
	 */
	protected static final ThreadLocal<LinkedList<LinkedList<Type>>> requestData = new ThreadLocal<LinkedList<LinkedList<Type>>>(){
		// Each thread gets its own stack, so concurrent calls do not share format lists.
		protected LinkedList<LinkedList<Type>> initialValue(){
			return new LinkedList<LinkedList<Type>>();
		}
	};

	/**
	 * A stack of formats as defined in the format buffer which describe the Data contained in the Response
	 */
	protected static final ThreadLocal<LinkedList<LinkedList<Type>>> responseData = new ThreadLocal<LinkedList<LinkedList<Type>>>(){
		protected LinkedList<LinkedList<Type>> initialValue(){
			return new LinkedList<LinkedList<Type>>();
		}
	};

	protected Marshal marshal = new Marshal();

	static void addRequest(final LinkedList<Type> _aFormats)
	{
		// Clears the stack before pushing, so each call starts with exactly one top-level format
		// list and no leftovers from a failed earlier call.
		final LinkedList<LinkedList<Type>> _list = requestData.get();
		_list.clear();
		_list.addFirst(_aFormats);
	}

	static void addResponse(final LinkedList<Type> _aFormats)
	{
		final LinkedList<LinkedList<Type>> _list = responseData.get();
		_list.clear();
		_list.addFirst(_aFormats);
	}

	public abstract void readObject(GXIDeserializationExecuter executer) throws IOException;

    public abstract void writeObject(GXISerializationExecuter executer) throws IOException;
}
