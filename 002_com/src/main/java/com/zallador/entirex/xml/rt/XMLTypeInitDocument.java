/*
 * Defines the init file's shape. The root is "EntireXXMLInit" with Version and xmlns attributes.
 * It holds an optional adapters element that carries broker, user, service, password and buddy
 * attributes and contains repeatable exx-xml-adapter children. The parsed values come back as an
 * XMLValueInitDocument.
 */
package com.zallador.entirex.xml.rt;

/**
 * A XML type which is used for the init file.
 */

class XMLTypeInitDocument extends XMLTypeDocument {
    static final String TAG_ADAPTERS = "adapters";
    static final String TAG_ADAPTER = "adapter";

    XMLTypeInitDocument() {
        super("EntireXXMLInit");

        getAttributes().addAttribute("Version", null);
        getAttributes().addAttribute("xmlns", null);

        XMLTypeElement adapters = new XMLTypeElement(TAG_ADAPTERS, 0, 1);
        addChild(adapters);
        addAttributes(adapters);

        adapters.addChild(new XMLTypeElement("exx-xml-adapter", 0, -1));
    }

    private static void addAttributes(XMLTypeElement parent) {
        parent.addAttribute("exx-brokerID");
        parent.addAttribute("exx-userID");
        parent.addAttribute("exx-service");
        parent.addAttribute("exx-password");
        parent.addAttribute("exx-xml-buddy");
    }          

    /**
     * Parsing takes its root value from here, which is why getInitDocument can cast the result to
     * XMLValueInitDocument.
     */
    public ValueNode createValueNode() {
        return new XMLValueInitDocument(this);
    }
}
