/*
 * Stand-in for the integration-server host's document factory (com.wm.data.IDataFactory): creates
 * documents kept as an ordered list of key/value entries.
 */
package com.wm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IDataFactory {

    public static IData create() {
        return new Document();
    }

    private static final class Document implements IData {
        private final List<String> keys = new ArrayList<String>();
        private final List<Object> values = new ArrayList<Object>();

        public IDataCursor getCursor() {
            return new Cursor(this);
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                Object v = values.get(i);
                sb.append(keys.get(i)).append('=').append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v);
            }
            return sb.append('}').toString();
        }
    }

    private static final class Cursor implements IDataCursor {
        private final Document doc;
        private int pos = -1;

        Cursor(Document doc) {
            this.doc = doc;
        }

        public boolean first(String key) {
            int i = doc.keys.indexOf(key);
            if (i < 0) {
                return false;
            }
            pos = i;
            return true;
        }

        public boolean next() {
            if (pos + 1 >= doc.keys.size()) {
                return false;
            }
            pos++;
            return true;
        }

        public boolean hasMoreData() {
            return pos + 1 < doc.keys.size();
        }

        public String getKey() {
            return onEntry() ? doc.keys.get(pos) : null;
        }

        public Object getValue() {
            return onEntry() ? doc.values.get(pos) : null;
        }

        public void setValue(Object value) {
            if (onEntry()) {
                doc.values.set(pos, value);
            }
        }

        public void insertAfter(String key, Object value) {
            pos++;
            doc.keys.add(pos, key);
            doc.values.add(pos, value);
        }

        public boolean delete() {
            if (!onEntry()) {
                return false;
            }
            doc.keys.remove(pos);
            doc.values.remove(pos);
            pos--;
            return true;
        }

        public void destroy() {
            pos = -1;
        }

        private boolean onEntry() {
            return pos >= 0 && pos < doc.keys.size();
        }
    }
}
