/*
 * Stand-in for the integration-server host's error with several reasons
 * (com.wm.pkg.art.error.MultiReasonException): a detail text and the reasons as a document.
 */
package com.wm.pkg.art.error;

import com.wm.data.IData;

public class MultiReasonException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String detail;
    private final IData reasons;

    public MultiReasonException(String detail, IData reasons) {
        super(detail);
        this.detail = detail;
        this.reasons = reasons;
    }

    public String getDetail() {
        return detail;
    }

    public IData getReasons() {
        return reasons;
    }
}
