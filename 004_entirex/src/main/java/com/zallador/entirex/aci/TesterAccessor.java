package com.zallador.entirex.aci;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds one text field of a Tester2 to the place of its value in the stub, by the field's type
 * and name:
 * <ul>
 * <li>PARAM: a parameter of the called method; the name is its position, 0 for the first;</li>
 * <li>RESULT: the value the method returns;</li>
 * <li>FIELD: a field of the stub, GETSET: a property of the stub (get/set methods); the name is
 * the member's name, or its short name without the program name in front ("items" for
 * ordersItems);</li>
 * <li>XPARAM: a field of a group object; the name is owner.field, the owner being a parameter
 * position, a stub field or property as above or else the result, or itself owner.group for a
 * group inside a group. Through an array of groups the field stands for the array of its values
 * in the groups.</li>
 * </ul>
 * getObject() takes the text of the field to the stub before the call, setObject() takes the
 * value from the stub to the text after it. The text is converted by the tester's getData and
 * addData methods, chosen by the Java type of the value; arrays are lists separated by ';'.
 */
final class TesterAccessor {

    /** The fixed bounds in a field's title: "(A8/4,2)". */
    private static final Pattern BOUNDS = Pattern.compile("/(\\d+(,\\d+)*)\\)");
    private final Tester2.TextFieldParam param;
    private final Tester2 tester;
    /** Array levels entered by read, and the values of the field's text taken in them. */
    private int depth, taken;

    /**
     * The direction is that of the call made, getObject or setObject.
     */
    TesterAccessor(Tester2.TextFieldParam param, Tester2 tester, boolean isInput) {
        this.param = param;
        this.tester = tester;
    }

    /**
     * Takes the text of the field to its place in the stub; missing groups are made on the way.
     */
    void getObject() throws Exception {
        if (param.type == Tester2.XPARAM) {
            String[] path = param.name.split("\\.");
            int type = ownerType(path[0]);
            Class<?> c = typeOf(type, path[0]);
            if (type == Tester2.RESULT) {
                return;
            }
            Object value = read(typeAt(c, path, 1));
            Object owner = get(type, path[0]);
            if (owner == null) {
                owner = newGroup(c, value);
                set(type, path[0], owner);
            }
            put(owner, path, 1, value);
        } else if (param.type != Tester2.RESULT) {
            set(param.type, param.name, read(typeOf(param.type, param.name)));
        }
    }

    /**
     * Shows the value of the field's place in the stub in the field.
     */
    void setObject() throws Exception {
        if (param.type == Tester2.XPARAM) {
            String[] path = param.name.split("\\.");
            int type = ownerType(path[0]);
            Class<?> c = typeOf(type, path[0]);
            write(typeAt(c, path, 1), valueAt(get(type, path[0]), c, path, 1));
        } else {
            write(typeOf(param.type, param.name), get(param.type, param.name));
        }
    }

    // ----- the places of values --------------------------------------------------

    private Class<?> typeOf(int type, String name) throws Exception {
        switch (type) {
            case Tester2.PARAM:
                return tester.getParamType(Integer.parseInt(name));
            case Tester2.RESULT:
                return tester.getResultType();
            case Tester2.FIELD:
                return field(name).getType();
            default:
                return getter(name).getReturnType();
        }
    }

    private Object get(int type, String name) throws Exception {
        RPCService stub = tester.getStub();
        switch (type) {
            case Tester2.PARAM:
                return tester.getParamValues()[Integer.parseInt(name)];
            case Tester2.RESULT:
                return tester.getResultValue();
            case Tester2.FIELD:
                return field(name).get(stub);
            default:
                return getter(name).invoke(stub);
        }
    }

    private void set(int type, String name, Object value) throws Exception {
        RPCService stub = tester.getStub();
        switch (type) {
            case Tester2.PARAM:
                tester.getParamValues()[Integer.parseInt(name)] = value;
                break;
            case Tester2.FIELD:
                field(name).set(stub, value);
                break;
            default:
                Method setter = member(stub.getClass().getMethods(), "set", name);
                tester.makeAccessible(setter);
                setter.invoke(stub, value);
        }
    }

    private Field field(String name) throws Exception {
        for (Field f : tester.getStub().getClass().getDeclaredFields()) {
            if (matches(f.getName(), name)) {
                tester.makeAccessible(f);
                return f;
            }
        }
        throw new NoSuchFieldException(name);
    }

    private Method getter(String name) throws Exception {
        Method getter = member(tester.getStub().getClass().getMethods(), "get", name);
        tester.makeAccessible(getter);
        return getter;
    }

    private Method member(Method[] methods, String prefix, String name) throws NoSuchMethodException {
        for (Method m : methods) {
            String n = m.getName();
            if (n.length() > prefix.length() && n.startsWith(prefix)
                    && m.getParameterTypes().length == (prefix.equals("set") ? 1 : 0)
                    && matches(Character.toLowerCase(n.charAt(prefix.length())) + n.substring(prefix.length() + 1), name)) {
                return m;
            }
        }
        throw new NoSuchMethodException(prefix + ' ' + name);
    }

    private boolean matches(String longName, String name) {
        return longName.equals(name) || name.equals(tester.getShortNameFor(longName));
    }

    private int ownerType(String owner) {
        if (Character.isDigit(owner.charAt(0))) {
            return Tester2.PARAM;
        }
        try {
            getter(owner);
            return Tester2.GETSET;
        } catch (Exception e) {
            try {
                field(owner);
                return Tester2.FIELD;
            } catch (Exception notAField) {
                return Tester2.RESULT;
            }
        }
    }

    // ----- group fields by their path ---------------------------------------------

    /**
     * The Java type of the field path[i..] in a group of class c: an array of its type for each
     * array of groups on the way.
     */
    private Class<?> typeAt(Class<?> c, String[] path, int i) throws Exception {
        if (i == path.length) {
            return c;
        } else if (c.isArray()) {
            return typeAt(c.getComponentType(), path, i).arrayType();
        }
        return typeAt(memberOfGroup(c, path[i]).getType(), path, i + 1);
    }

    private Object valueAt(Object group, Class<?> c, String[] path, int i) throws Exception {
        if (group == null || i == path.length) {
            return group;
        } else if (c.isArray()) {
            Object values = Array.newInstance(typeAt(c.getComponentType(), path, i), Array.getLength(group));
            for (int j = 0; j < Array.getLength(group); j++) {
                Object v = valueAt(Array.get(group, j), c.getComponentType(), path, i);
                if (v != null) {
                    Array.set(values, j, v);
                }
            }
            return values;
        }
        Field f = memberOfGroup(c, path[i]);
        return valueAt(f.get(group), f.getType(), path, i + 1);
    }

    private void put(Object group, String[] path, int i, Object value) throws Exception {
        if (group.getClass().isArray()) {
            for (int j = 0; j < Math.min(Array.getLength(group), Array.getLength(value)); j++) {
                if (Array.get(group, j) == null) {
                    Array.set(group, j, newGroup(group.getClass().getComponentType(), Array.get(value, j)));
                }
                put(Array.get(group, j), path, i, Array.get(value, j));
            }
            return;
        }
        Field f = memberOfGroup(group.getClass(), path[i]);
        if (i == path.length - 1) {
            f.set(group, value);
        } else {
            if (f.get(group) == null) {
                f.set(group, newGroup(f.getType(), value));
            }
            put(f.get(group), path, i + 1, value);
        }
    }

    /**
     * A new group object, or an array of groups as long as the values: an inner class of the
     * stub gets the stub as its outer instance.
     */
    private Object newGroup(Class<?> c, Object value) throws Exception {
        if (c.isArray()) {
            return Array.newInstance(c.getComponentType(), Array.getLength(value));
        }
        Constructor<?> k = tester.isGeneratedWithInnerClasses()
                ? c.getDeclaredConstructor(tester.getStub().getClass()) : c.getDeclaredConstructor();
        tester.makeAccessible(k);
        return tester.isGeneratedWithInnerClasses() ? k.newInstance(tester.getStub()) : k.newInstance();
    }

    private Field memberOfGroup(Class<?> c, String name) throws Exception {
        Field f = c.getField(name);
        tester.makeAccessible(f);
        return f;
    }

    // ----- text to value and back -------------------------------------------------

    private Object read(Class<?> type) throws Exception {
        if (type.isArray() && type != byte[].class) {
            tester.startGetArray();
            int bound = declaredBound(depth++);
            Object array = Array.newInstance(type.getComponentType(), bound >= 0 ? bound : tester.numArrayElems());
            for (int i = 0; i < Array.getLength(array); i++) {
                Array.set(array, i, read(type.getComponentType()));
            }
            depth--;
            tester.stopGetArray();
            return array;
        }
        String text = param.getText();
        if (depth > 0 && taken++ >= (text.isEmpty() ? 0 : text.split(";", -1).length)) {
            // a fixed array holds more than the field's values: the rest are empty or zero
            return type == String.class ? "" : Array.get(Array.newInstance(type, 1), 0);
        }
        if (type == String.class) {
            return tester.getDataA();
        } else if (type == byte[].class) {
            return tester.getDataB();
        } else if (Date.class.isAssignableFrom(type)) {
            return tester.getDataDT();
        } else if (type == float.class || type == Float.class) {
            return tester.getDataF4();
        } else if (type == double.class || type == Double.class) {
            return tester.getDataF8();
        } else if (type == byte.class || type == Byte.class) {
            return tester.getDataI1();
        } else if (type == short.class || type == Short.class) {
            return tester.getDataI2();
        } else if (type == int.class || type == Integer.class) {
            return tester.getDataI4();
        } else if (type == boolean.class || type == Boolean.class) {
            return tester.getDataL();
        } else if (type == BigDecimal.class) {
            return tester.getDataN();
        }
        throw new IllegalArgumentException(param.name + ": " + type.getName());
    }

    /**
     * The fixed bound of the field's array level, from its title ("1  NAMES (A8/4,2)": 4, then
     * 2); -1 where the title declares none, for a variable array.
     */
    private int declaredBound(int level) throws Exception {
        Field title = Tester2.TextFieldParam.class.getDeclaredField("title");
        title.setAccessible(true);
        Matcher m = BOUNDS.matcher((String) title.get(param));
        String[] bounds = m.find() ? m.group(1).split(",") : new String[0];
        return level < bounds.length ? Integer.parseInt(bounds[level]) : -1;
    }

    private void write(Class<?> type, Object value) {
        if (type.isArray() && type != byte[].class) {
            tester.startAddArray();
            for (int i = 0; value != null && i < Array.getLength(value); i++) {
                write(type.getComponentType(), Array.get(value, i));
            }
            tester.stopAddArray();
        } else if (type == byte[].class) {
            tester.addDataB(value == null ? new byte[0] : (byte[]) value);
        } else if (Date.class.isAssignableFrom(type)) {
            tester.addDataDT((Date) value);
        } else {
            tester.addDataA(value == null ? "" : value.toString());
        }
    }
}
