/*
 * COBOL-specific step that check runs after the common step. It flags entries whose target
 * language is 'O' when their IDL parameters or format area carry certain options. It depends on
 * commonCheck having created the output slots and set the MicroFocus flag.
 */
package com.zallador.entirex.idl.svm;

/**
 * Simple COBOL client-specific check to verify that the SVM entries are valid.
 */
public abstract class SVMRequiredCheckCobol extends SVMRequiredCheck {

    /**
     * Constructor.
     */
    public SVMRequiredCheckCobol() {
        super();
    }

    @Override
    protected boolean specificCheck() {
        boolean result = false;

        if (loader != null) {
            int size = loader.getSize();
            String[] searchStrings = new String[] { "I", //$NON-NLS-1$
                                                   "1=", "2=", //$NON-NLS-1$ //$NON-NLS-2$
                                                   "3=", "R=", //$NON-NLS-1$ //$NON-NLS-2$
                                                   "+=", "B" }; //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < size; i++) {
                // Only language 'O' qualifies. Such an entry is flagged when any parameter option,
                // at any depth, starts with one of the strings above, or, if entry 0 had target
                // flavour 'M', when a format-area group has an option starting with E=B.
                boolean lineCheck = (('O' == loader.getLanguage(i)) && (faBufferContains(i,
                                                                                        searchStrings) || (isInterfaceTypeMicroFocus() && faBufferContains(
                                                                                                                                                           i,
                                                                                                                                                           "E=B")))); //$NON-NLS-1$
                if (lineCheck) {
                    result = true;
                    setOutput(i, loader.getLines().get(i));
                }
            }
        }

        return result;
    }
}
