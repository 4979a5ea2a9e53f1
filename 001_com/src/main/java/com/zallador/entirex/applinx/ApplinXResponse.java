/*
 * Builds the bridge reply buffer from an ApplinX procedure response. readObject takes the layout
 * on top of the thread-local response stack, reads each value from the executer and appends it to
 * the Marshal in bridge form. Structs are read as child ApplinXResponse objects under a pushed
 * layout, and their bytes are appended to this one; missing structs and arrays get placeholder
 * values instead. toByteArray hands out the collected bytes and resets the Marshal. Serialization
 * is refused.
 */
package com.zallador.entirex.applinx;

import com.sabratec.applinx.binary.GXIDeserializationExecuter;
import com.sabratec.applinx.binary.GXIProcedureResponse;
import com.sabratec.applinx.binary.GXISerializationExecuter;
import com.zallador.entirex.aci.BrokerException;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Contains the information sent from the ApplinX Server
 */


public class ApplinXResponse extends ApplinXRequestResponse implements GXIProcedureResponse
{

	public ApplinXResponse()
	{
		super();
	}

	public void readObject(GXIDeserializationExecuter executer) throws IOException
	{
		// Requires addResponse to have installed the reply layout on this thread, otherwise
		// getFirst throws on the empty stack.
		final LinkedList<Type> formatsBuffer = ApplinXRequestResponse.responseData.get().getFirst();

		try {
			this.readObject(formatsBuffer, executer);
		} catch (final BrokerException e) {
			e.printStackTrace();
			throw new IOException(e.toString(), e);
		}
	}

	private void readObject(final LinkedList<Type> formatsList, GXIDeserializationExecuter executer) throws IOException, BrokerException {

		for (final Type type: formatsList) {
			switch (type.getType()) {

				case TYPE_STRING:
					marshal.addDataAV(executer.readString("?"));
					break;

				case TYPE_BYTES:
					marshal.addDataBV(executer.readBytes("?"));
					break;

				case TYPE_INT:
					final int i = executer.readInt("?");
					// Numbers are appended as text with a fixed length argument: 11 for int, 20
					// for long, 6 for float and 15 for double, e.g. 42 is passed as "42" with
					// length 11.
					marshal.addDataI(Integer.toString(i), 11);
					break;

				case TYPE_LONG:
					final long i8 = executer.readLong("?");
					marshal.addDataI(Long.toString(i8), 20);
					break;

				case TYPE_FLOAT:
					final float f = executer.readFloat("?");
					marshal.addDataF(Float.toString(f), 6);
					break;

				case TYPE_DOUBLE:
					final double value = executer.readDouble("?");
					marshal.addDataF(Double.toString(value), 15);
					break;

				case TYPE_BOOLEAN:
					// Booleans become one character: "X" for true, a blank for false.
					String l = (executer.readBoolean("?")) ? "X" : " ";
					marshal.addDataA(l, 1);
					break;

				case TYPE_DATE:
					marshal.addDataD(executer.readDate("?"), 15);
					break;

				case TYPE_ARRAY:
					final int length = executer.readArraySize("?");
					// A size of -1 is treated as no array in the reply; recording count 0 keeps
					// the buffer layout consistent with an empty array.
					if (length != -1) {
						// The count goes before the elements, the same order ApplinXRequest
						// expects when reading arrays.
						marshal.addArrayIndex(length);
						final LinkedList<Type> structList = ((ArrayType) type).getSubtype();
						for (int a = 0; a < length; a++){
							readObject(structList, executer);
						}
					} else {
						// If there is nothing in the reply, an empty array is added.
						marshal.addArrayIndex(0);
					}
					break;

				case TYPE_STRUCT:
					final LinkedList<LinkedList<Type>> responseDataList = ApplinXRequestResponse.responseData.get();
					final LinkedList<Type> structList = ((StructType) type).getSubtypes();
					// The child response is read with this pushed layout. It has its own Marshal,
					// so its bytes are appended here once it is complete.
					responseDataList.addFirst(structList);

					final ApplinXResponse response = (ApplinXResponse)executer.readChildObject("?", ApplinXResponse.class);

					if (response == null) {
						// If there is nothing in the reply, we have to get the structure of the service
						// and create empty elements matching this structure.
						this.createDefaultValues(structList);
					} else {
						this.marshal.appendBytes(response.marshal.toByteArray());
					}

					// Popping restores this object's layout for its remaining fields.
					responseDataList.removeFirst();
					break;

				default:
					throw new IOException("ApplinXResponse: unknown type " + type.getType());
			}
		}
	}

	public void writeObject(GXISerializationExecuter executer) throws IOException
	{
		throw new IOException("ApplinXResponse.writeObject invoked: should not happen");
	}

	public byte[] toByteArray()
	{
		final byte[] data = marshal.toByteArray();
		// After the reset, a second call returns only what was added since.
		marshal.reset();
		return data;
	}

	/**
	 * Appends a placeholder for each field of an absent struct, in the same order and with the
	 * same length arguments readObject uses: null values for text, binary and numbers, a blank
	 * boolean (false), an empty date, count 0 for arrays, and recursion for nested structs.
	 */
	private void createDefaultValues(final LinkedList<Type> structList) throws BrokerException, IOException {

		for (final Type type: structList) {
			createDefaultValue(type);
		}
	}

	private void createDefaultValue(final Type type) throws BrokerException, IOException {

		switch (type.getType()) {
			case TYPE_BYTES:
				marshal.addDataBV(null);
				break;

			case TYPE_STRING:
				marshal.addDataAV((String) null);
				break;

			case TYPE_INT:
				marshal.addDataI(null, 11);
				break;

			case TYPE_LONG:
				marshal.addDataI((String) null, 20);
				break;

			case TYPE_BOOLEAN:
				final String l = " ";
				marshal.addDataA(l, 1);
				break;

			case TYPE_DOUBLE:
				marshal.addDataF((String) null, 15);
				break;

			case TYPE_FLOAT:
				marshal.addDataF((String) null, 6);
				break;

			case TYPE_DATE:
				marshal.addDataD("", 15);
				break;

			case TYPE_ARRAY:
				marshal.addArrayIndex(0);
				break;

			case TYPE_STRUCT:
				final LinkedList<Type> structList = ((StructType) type).getSubtypes();
				this.createDefaultValues(structList);
				break;

			default:
				throw new IOException("ApplinXResponse: unknown type " + type.getType());
			}
		}
}
