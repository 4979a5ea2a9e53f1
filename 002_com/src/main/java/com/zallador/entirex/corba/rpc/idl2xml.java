/*
 * Builds a DOM fragment describing an IDL library: toXML creates a converter bound to the caller's
 * Document, ConvertLibrary emits a "library" element, and each program becomes a "program" element
 * whose parameters become "argument" or "return" children. ConvertParamType recurses to describe
 * each parameter's shape as nested "array", "group"/"field" and "basic" elements. Every node is
 * created by the one Document, so the fragment can be attached anywhere in it.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class idl2xml {
    Document doc;

    private idl2xml(Document DomDoc) {
	doc = DomDoc;
    }

    /**
     * Names are kept as given when case_sensitive is true, otherwise passed through
     * StringUtil.stringFirstUpper; the corba-name is always the library's class name.
     */
    private Node ConvertLibrary(IDLLibrary Lib, String module, boolean case_sensitive) {
	Element element = doc.createElement("library");
	element.setAttribute("name"        , ((case_sensitive) ? Lib.getLibName(): StringUtil.stringFirstUpper(Lib.getLibName())));
	element.setAttribute("corba-name"  , Lib.getClassName());
	// A null or empty module falls back to "M" plus the class name, e.g. class "Bank" gives module
	// "MBank".
	element.setAttribute("corba-module", ( (module == null) ||
					       (module.equals(""))) ?
	                                      ("M" + Lib.getClassName()) :
	                                      module);

	for (RPCProgram p = (RPCProgram) Lib.getFirst();
	     p != null;
	     p = (RPCProgram) Lib.getNext()) {
	    element.appendChild(ConvertProgram(p, case_sensitive));
	}
	return element;
    }

    private Node ConvertParam(RPCParam param, boolean case_sensitive) {
	Element element = doc.createElement("argument");
	// Argument names are lower-cased when case_sensitive is false.
	element.setAttribute("name", ((case_sensitive) ? param.idlName : param.idlName.toLowerCase()));
	String direction;
	// Direction codes map 'M' to inout and 'O' to out; 'I' and any unrecognised code both give
	// "in".
	switch (param.getDirection()) {
	    case 'M': direction = "inout"; break;
	    case 'O': direction = "out"  ; break;
	    case 'I':
	    default : direction = "in"   ; break;
	}
	element.setAttribute("direction", direction);
	element.appendChild(ConvertParamType(param, case_sensitive));
	return element;
    }

    /**
     * Array dimensions are peeled off outermost first (dim3, then dim2, then dim1) by zeroing the
     * current one, recursing and restoring it, so the param is left unchanged on return. Example:
     * dim3=0, dim2=3, dim1=2 gives array length 3 containing array length 2 containing the group
     * or basic type.
     */
    private Node ConvertParamType(RPCParam param, boolean case_sensitive) {
	if (param.dim3 != 0) {
	    Element element = doc.createElement("array");
	    element.setAttribute("length", Integer.toString(param.dim3));
	    int dim3 = param.dim3;
	    param.dim3 = 0;
	    element.appendChild(ConvertParamType(param, case_sensitive));
	    param.dim3 = dim3;
	    return element;
	}
	else
	if (param.dim2 != 0) {
	    Element element = doc.createElement("array");
	    element.setAttribute("length", Integer.toString(param.dim2));
	    int dim2 = param.dim2;
	    param.dim2 = 0;
	    element.appendChild(ConvertParamType(param, case_sensitive));
	    param.dim2 = dim2;
	    return element;
	}
	else
	if (param.dim1 != 0) {
	    Element element = doc.createElement("array");
	    element.setAttribute("length", Integer.toString(param.dim1));
	    int dim1 = param.dim1;
	    param.dim1 = 0;
	    element.appendChild(ConvertParamType(param, case_sensitive));
	    param.dim1 = dim1;
	    return element;
	}
	else
	if (param.fields != null) {
	    Element element = doc.createElement("group");
	    element.setAttribute("name", ((case_sensitive) ? param.idlName : param.idlName.toLowerCase()));
	    for (int i = 0; i < param.fields.size(); i += 1) {
		RPCParam newParam = (RPCParam) param.fields.elementAt(i);
		Element newElement = doc.createElement("field");
		newElement.setAttribute("name", ((case_sensitive) ? newParam.idlName : newParam.idlName.toLowerCase()));
		newElement.appendChild(ConvertParamType(newParam, case_sensitive));
		element.appendChild(newElement);
	    }
	    return element;
	}
	else {
	    // Leaf case: len1 becomes "length", len2 becomes "precision", the type code is written as
	    // a single character and "varying" as "true" or "false".
	    Element element = doc.createElement("basic");
	    element.setAttribute("length"   , Integer.toString(param.len1));
	    element.setAttribute("precision", Integer.toString(param.len2));
	    element.setAttribute("type"     , new Character(param.getType()).toString());
	    element.setAttribute("varying"  , new Boolean(param.isVariableSize()).toString());
	    return element;
	}
    }

    private Node ConvertProgram(RPCProgram prog, boolean case_sensitive) {
	Vector params = prog.params;
	Element element = doc.createElement("program");
	element.setAttribute("name"       , ((case_sensitive) ? prog.progName : StringUtil.stringFirstUpper(prog.progName)));
	element.setAttribute("corba-name" , prog.methodName);
	for (int i = 0; i < params.size(); i += 1) {
	    RPCParam param = (RPCParam) (params.elementAt(i));
	    Node newNode;
	    // A parameter flagged as the result is emitted as a "return" element in place of an
	    // argument, keeping its position in the parameter order.
	    if (param.result) {
		newNode = ConvertResult(param, case_sensitive);
	    }
	    else {
		newNode = ConvertParam(param, case_sensitive);
	    }
	    element.appendChild(newNode);
	}
	return element;
    }

    private Node ConvertResult(RPCParam param, boolean case_sensitive) {
	Element element = doc.createElement("return");
	element.appendChild(ConvertParamType(param, case_sensitive));
	return element;
    }

    /**
     * The returned node is created by doc but not inserted; the caller must append it.
     */
    public static Node toXML(Document doc, IDLLibrary Lib, String module, boolean case_sensitive) {
	idl2xml converter = new idl2xml(doc);
	return converter.ConvertLibrary(Lib, module, case_sensitive);
    }
}
