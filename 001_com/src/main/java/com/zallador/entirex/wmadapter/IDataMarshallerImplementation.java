package com.zallador.entirex.wmadapter;

import com.zallador.entirex.dynamicrpc.DynamicMarshallerInterface;
import com.wm.adk.log.ARTLogger;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Singleton that creates IData structures and arrays. IData values may
 * be either inserted to or retrieved from such structures or arrays
 */
final class IDataMarshallerImplementation implements DynamicMarshallerInterface {

  private final ARTLogger logger =
                   EntireXAdapter.getInstance().getLogger(); // log handler
  /**
   * Created once when the class is initialized; getInstance returns this same object on every
   * call.
   */
  private static IDataMarshallerImplementation singleton;

  /**
   * Initializes the single instance of this class.
   */

  static {
	try {
	    singleton = new IDataMarshallerImplementation();
	} catch(IDataMarshallerImplementationException e){
	}
  }

  private IDataMarshallerImplementation() {}

  /**
   * Returns the specific kind of Marshaller appropriate
   * to the current adapter implementation.
   *
   */
  static DynamicMarshallerInterface getInstance() {
    return singleton;
  }

  /**
   * Creates an array of IData values
   * @param nElement desired length of the array
   * @return array with the requested number of elements
   */
  public IData[] createStructureArray_2(final int nElement) {
    return new IData[nElement];
  }

  /**
   * Creates a 2D array of IData values
   * @param nElement1 first dimension of the array
   * @param nElement2 second dimension, or 0 for flexible sized array as column index
   * @return matrix with the requested number of elements
   */
  public IData[][] createStructureArray_3(final int nElement1, final int nElement2) {
    // When nElement2 is 0, the rows are left null so each can be given its own length later, e.g.
    // (3,0) gives three null rows.
    return nElement2 == 0 ? new IData[nElement1][] : new IData[nElement1][nElement2];
  }

  /**
   * Creates a 3D array of IData values
   * @param nElement1 first dimension of the array
   * @param nElement2 second dimension, or 0 for flexible size as column index
   * @param nElement3 third dimension, or 0 for flexible size with array index
   * @return 3-matrix with the requested number of elements
   */
  public IData[][][] createStructureArray_4(final int nElement1, final int nElement2, final int nElement3) {
	try {
      // Only the last dimension can be left open; when nElement3 is 0, (2,4,0) gives 2x4 null
      // slots.
      return nElement3 == 0 ? new IData[nElement1][nElement2][] : new IData[nElement1][nElement2][nElement3];
	} catch(IDataMarshallerImplementationException e){
		return null;
	}
  }

  /**
   * Creates a handle for an IData structure.
   * @return structure handle
   * @see com.zallador.entirex.dynamicrpc.DynamicMarshallerInterface#createStructureHandle()
   */
 public IData createStructureHandle() {
	try {
      logger.logDebugPlus(5, 444,
                          "createStructureHandle()");
      return IDataFactory.create();
	} catch(IDataMarshallerImplementationException e){
		return null;
	}
  }

  /**
   * Sets the value of a member of an IData structure
   * @param handle IData structure or cursor
   * @param name name of the new member
   * @param value object that contains the value of the new member
   */
  public void createValue(final Object handle, final String name, final Object value) {
    // The check avoids building the concatenated message string when debug logging is off.
    if (logger.isLogEnabled(5)) {
      logger.logDebugPlus(5, 444,
                          "createValue(" + handle + ", " + name + ", " + value + ')');
    }
    // A null value is skipped, so the key stays absent rather than being mapped to null.
    if (value == null)
      return;                           // null values are not stored
    if (handle instanceof IData)     {
      // A new cursor is taken from the structure on each call.
      IDataUtil.put(((IData)handle).getCursor(), name, value);
    }
    else
      IDataUtil.put((IDataCursor)handle, name, value);
  }

  /**
   * Retrieves the value of a member of an IData structure
   * @param handle IData structure or cursor
   * @param name name of the member
   * @return object that contains the value of the member
   */
  public Object getValue(final Object handle, final String name) {
	 // A null handle yields null instead of the IllegalArgumentException thrown for other
	 // unsupported types.
	 if (handle == null)
		return null;
    // The cursor case is checked first, so a handle that is both a cursor and a structure is read
    // through its own cursor.
    if (handle instanceof IDataCursor)  {
      final Object value = IDataUtil.get((IDataCursor)handle, name);
      if (logger.isLogEnabled(5)) {
        logger.logDebugPlus(5, 444,
                            "getValue(" + handle + ", " + name + ") = " + value);
      }
      return value;
    }
    if (handle instanceof IData) {
      final Object value = IDataUtil.get(((IData)handle).getCursor(), name);
      if (logger.isLogEnabled(5)) {
        logger.logDebugPlus(5, 444,
                            "getValue(" + handle + ", " + name + ") = " + value);
      }
      return value;
    }
    throw new IllegalArgumentException("IDataRPCService.getValue(): illegal argument of type "
                                       + handle.getClass().getName());
  }

/**
 * These overloads delegate to the numbered helpers and keep the same zero-dimension rules.
 */
public Object[][][] createStructureArray(int dim1, int dim2, int dim3) {
	try {
		return createStructureArray_4(dim1, dim2, dim3);
	} catch(IDataMarshallerImplementationException e){
		return null;
	}
}

public Object[][] createStructureArray(int dim1, int dim2) {
	try {
		return createStructureArray_3(dim1, dim2);
	} catch(IDataMarshallerImplementationException e){
		return null;
	}
}

public Object[] createStructureArray(int dim1) {
	try {
		return createStructureArray_2(dim1);
	} catch(IDataMarshallerImplementationException e){
		return null;
	}
}

}
