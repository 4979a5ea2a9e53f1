/*
 * Natural-specific step that check runs after the common step: an entry with target language 'N'
 * is flagged and copied into its output slot when any of its IDL parameters, at any depth, has an
 * option starting with R=.
 */
package com.zallador.entirex.idl.svm;

/**
 * Simple Natural-specific check to verify that the SVM entries are valid.
 */
public abstract class SVMRequiredCheckNatural extends SVMRequiredCheck {

    /**
     * Constructor.
     */
    public SVMRequiredCheckNatural() {
        super();
    }

    @Override
    protected boolean specificCheck() {
        boolean result = false;

        if (loader != null) {
            int size = loader.getSize();
            String[] searchStrings = new String[] { "R=" }; //$NON-NLS-1$
            for (int i = 0; i < size; i++) {
                // Entries in any other language are skipped, so an R= option on a COBOL entry is
                // not reported here.
                boolean lineCheck = (('N' == loader.getLanguage(i)) && faBufferContains(i,
                                                                                       searchStrings));
                if (lineCheck) {
                    result = true;
                    setOutput(i, loader.getLines().get(i));
                }
            }
        }

        return result;
    }
}
