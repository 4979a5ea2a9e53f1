/*
 * Reads and stores named values on caller-supplied handle objects, and creates structure handles
 * and structure arrays of one, two or three dimensions.
 */
package com.zallador.entirex.dynamicrpc;

public interface DynamicMarshallerInterface {
    Object getValue(Object handle, String name);
    void createValue(Object handle, String name, Object value);
    Object[] createStructureArray(int size);
    Object[][] createStructureArray(int size1, int size2);
    Object[][][] createStructureArray(int size1, int size2, int size3);
    Object createStructureHandle();
}
