package com.zallador.entirex.tools;

import javax.swing.JFrame;

public class ExxTraceAboutDialog extends ExxAboutDialog {
    private static final long serialVersionUID = 1L;

    public ExxTraceAboutDialog(JFrame owner) {
        super(owner, "EntireX Trace Utility", "EntireX_32x32.gif", 2003);
    }
}
