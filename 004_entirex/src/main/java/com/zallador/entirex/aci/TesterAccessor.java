package com.zallador.entirex.aci;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;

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
 * position or a stub field or property as above.</li>
 * </ul>
 * getObject() takes the text of the field to the stub before the call, setObject() takes the
 * value from the stub to the text after it. The text is converted by the tester's getData and
 * addData methods, chosen by the Java type of the value; arrays are lists separated by ';'.
 */
final class TesterAccessor {

    private final Tester2.TextFieldParam param;
    private final Tester2 tester;
    private final boolean isInput;

    TesterAccessor(Tester2.TextFieldParam param, Tester2 tester, boolean isInput) {
        this.param = param;
        this.tester = tester;
        this.isInput = isInput;
    }

    /**
     * Takes the text of the field to its place in the stub.
     */
    void getObject() throws Exception {
        if (param.type == Tester2.XPARAM) {
            Field f = memberOfGroup();
            f.set(group(), read(f.getType()));
        } else if (param.type != Tester2.RESULT) {
            set(param.type, param.name, read(typeOf(param.type, param.name)));
        }
    }

    /**
     * Shows the value of the field's place in the stub in the field.
     */
    void setObject() throws Exception {
        if (param.type == Tester2.XPARAM) {
            Object group = group();
            Field f = memberOfGroup();
            write(f.getType(), group == null ? null : f.get(group));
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

    /**
     * The owner of an XPARAM field. On input a missing group object is made and put in its place:
     * an inner class of the stub gets the stub as its outer instance.
     */
    private Object group() throws Exception {
        String owner = param.name.substring(0, param.name.lastIndexOf('.'));
        int type = ownerType(owner);
        Object group = get(type, owner);
        if (group == null && isInput) {
            Class<?> c = typeOf(type, owner);
            Constructor<?> k = tester.isGeneratedWithInnerClasses()
                    ? c.getDeclaredConstructor(tester.getStub().getClass()) : c.getDeclaredConstructor();
            tester.makeAccessible(k);
            group = tester.isGeneratedWithInnerClasses() ? k.newInstance(tester.getStub()) : k.newInstance();
            set(type, owner, group);
        }
        return group;
    }

    private int ownerType(String owner) {
        if (Character.isDigit(owner.charAt(0))) {
            return Tester2.PARAM;
        }
        try {
            getter(owner);
            return Tester2.GETSET;
        } catch (Exception e) {
            return Tester2.FIELD;
        }
    }

    private Field memberOfGroup() throws Exception {
        String owner = param.name.substring(0, param.name.lastIndexOf('.'));
        Field f = typeOf(ownerType(owner), owner).getField(param.name.substring(param.name.lastIndexOf('.') + 1));
        tester.makeAccessible(f);
        return f;
    }

    // ----- text to value and back -------------------------------------------------

    private Object read(Class<?> type) {
        if (type.isArray() && type != byte[].class) {
            tester.startGetArray();
            Object array = Array.newInstance(type.getComponentType(), tester.numArrayElems());
            for (int i = 0; i < Array.getLength(array); i++) {
                Array.set(array, i, read(type.getComponentType()));
            }
            tester.stopGetArray();
            return array;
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
