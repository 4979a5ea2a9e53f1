/*
 * Holds the outgoing bytes for one ApplinX procedure call and serializes them when the ApplinX
 * library asks for them. marshal loads the bridge buffer. writeObject then walks the format list
 * on top of the thread-local request stack, reading each value from the Marshal in order and
 * writing it to the executer. Structs push their field list on that stack, re-enter through
 * writeChildObject with this same object, and pop it afterwards. addRequest must have run on the
 * same thread first, and deserialization is refused.
 */
package com.zallador.entirex.applinx;

import com.sabratec.applinx.binary.GXIDeserializationExecuter;
import com.sabratec.applinx.binary.GXIProcedureRequest;
import com.sabratec.applinx.binary.GXISerializationExecuter;
import com.zallador.entirex.aci.BrokerException;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Contains the information sent to the ApplinX Server
 */


public class ApplinXRequest extends ApplinXRequestResponse implements GXIProcedureRequest
{
	/**
	 * The name of the method called
	 */
	private String methodName;

	/**
	 * The name of the service called
	 */
	private String serviceName;

	public ApplinXRequest()
	{
		super();
	}

	public String getMethodName()
	{
		return methodName;
	}

	void setMethodName(final String methodName)
	{
		this.methodName = methodName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	void setServiceName(final String serviceName)
	{
		this.serviceName = serviceName;
	}

	public void readObject(GXIDeserializationExecuter executer) throws IOException
	{
		throw new IOException("ApplinXRequest.readObject invoked: should not happen");
	}

	public void writeObject(GXISerializationExecuter executer) throws IOException
	{
		// The top of the stack is the layout of the object currently being written; getFirst
		// throws on an empty stack, so a layout must already be installed for this thread.
		LinkedList<Type> formatsBuffer = ApplinXRequestResponse.requestData.get().getFirst();

		try {
			this.writeObject(formatsBuffer, executer);
		} catch (final BrokerException e) {
			e.printStackTrace();
			// Marshal reads can raise BrokerException, but the library interface only allows
			// IOException, so it is wrapped with the original as cause.
			throw new IOException(e.toString(), e);
		}
	}

	void marshal(final byte[] _data)
	{
		// clean any old content:
		marshal.reset();
		// Reading starts at offset 0, and the values are then consumed strictly in format-list
		// order by writeObject.
		marshal.setBuffer(_data, 0);
	}

	private void writeObject(final LinkedList<Type> formatsList, GXISerializationExecuter executer) throws IOException, BrokerException {

		for (final Type type:formatsList) {

			switch (type.getType()) {
				case TYPE_BYTES:
					executer.writeBytes("?", marshal.getDataBV());
					break;

				case TYPE_INT:
					executer.writeInt("?", marshal.getDataI4());
					break;

				case TYPE_STRING:
					executer.writeString("?", marshal.getDataAV());
					break;

				case TYPE_LONG:
					// Longs are carried as a 19-digit numeric with no decimals, the only numeric
					// layout the transformer accepts, so they are read as text and parsed.
					final Long i8 = Long.parseLong(marshal.getDataNString(19, 0));
					executer.writeLong("?", i8);
					break;

				case TYPE_BOOLEAN:
					executer.writeBoolean("?", marshal.getDataL());
					break;

				case TYPE_DOUBLE:
					executer.writeDouble("?", marshal.getDataF8());
					break;

				case TYPE_FLOAT:
					executer.writeFloat("?", marshal.getDataF4());
					break;

				case TYPE_DATE:
					executer.writeDate("?", marshal.getDataT());
					break;

				case TYPE_ARRAY:
					// The element count is stored before the elements; a count of 3 writes the
					// single element layout three times, consuming three values from the buffer.
					final int length = marshal.getArrayIndex();
					executer.writeArrayStart("?", length);
					final LinkedList<Type> entry = ((ArrayType) type).getSubtype();
					for (int i = 0 ; i < length ; i ++){
						writeObject(entry, executer);
					}
					executer.writeArrayEnd("?");
					break;

				case TYPE_STRUCT:
					LinkedList<LinkedList<Type>> requestData = ApplinXRequestResponse.requestData.get();
					final LinkedList<Type> structList = ((StructType) type).getSubtypes();
					// The pushed layout is what the nested call to the public writeObject picks up
					// via getFirst. Because the child is this same object, it keeps reading from
					// the same Marshal position. Popping afterwards restores the parent layout for
					// the remaining fields.
					requestData.addFirst(structList);
					executer.writeChildObject("?", this);
					requestData.removeFirst();
					break;

				default:
					throw new IOException("ApplinXRequest: unknown type " + type.getType());
			}
		}
	}
}
