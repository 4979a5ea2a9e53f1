/*
 * Stand-in for the integration-server host's binary document coder
 * (com.wm.util.coder.IDataBinCoder). Its own plain format: the entry count, then per entry the key
 * and a tag (0 null, 1 string, 2 string list, 3 document, 4 document list) with the value.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IDataBinCoder {

    public IData decode(InputStream in) throws IOException, InvalidDatatypeException {
        return read(new DataInputStream(in));
    }

    public void encode(OutputStream out, IData data) throws IOException, InvalidDatatypeException {
        DataOutputStream dos = new DataOutputStream(out);
        write(dos, data);
        dos.flush();
    }

    private IData read(DataInputStream in) throws IOException, InvalidDatatypeException {
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            int tag = in.readByte();
            Object value;
            switch (tag) {
                case 0: value = null; break;
                case 1: value = in.readUTF(); break;
                case 2: { String[] a = new String[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readUTF(); value = a; break; }
                case 3: value = read(in); break;
                case 4: { IData[] a = new IData[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = read(in); value = a; break; }
                default: throw new InvalidDatatypeException("unknown tag " + tag + " for " + key);
            }
            c.insertAfter(key, value);
        }
        c.destroy();
        return data;
    }

    private void write(DataOutputStream out, IData data) throws IOException, InvalidDatatypeException {
        IDataCursor c = data.getCursor();
        int n = 0;
        while (c.next()) {
            n++;
        }
        out.writeInt(n);
        c.destroy();
        c = data.getCursor();
        while (c.next()) {
            Object v = c.getValue();
            out.writeUTF(c.getKey());
            if (v == null) {
                out.writeByte(0);
            } else if (v instanceof String) {
                out.writeByte(1);
                out.writeUTF((String) v);
            } else if (v instanceof String[]) {
                out.writeByte(2);
                out.writeInt(((String[]) v).length);
                for (String s : (String[]) v) out.writeUTF(s);
            } else if (v instanceof IData) {
                out.writeByte(3);
                write(out, (IData) v);
            } else if (v instanceof IData[]) {
                out.writeByte(4);
                out.writeInt(((IData[]) v).length);
                for (IData d : (IData[]) v) write(out, d);
            } else {
                throw new InvalidDatatypeException("cannot code " + v.getClass().getName() + " of " + c.getKey());
            }
        }
        c.destroy();
    }
}
