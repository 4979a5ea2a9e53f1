/*
 * Stand-in for the integration-server host's adapter base class (com.wm.adk.WmAdapter). The host
 * registers the adapter (AdapterAdmin), asks it for its name, version, types and logger, and
 * builds its error objects from the adapter's resource bundle.
 */
package com.wm.adk;

import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.AdapterResourceBundleManager;
import com.wm.app.b2b.server.ServiceException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class WmAdapter {

    public WmAdapter() throws AdapterException {
    }

    public abstract void initialize();

    public abstract ARTLogger getLogger();

    public abstract String getAdapterName();

    public abstract String getAdapterVersion();

    public abstract int getAdapterMajorCode();

    public abstract String getAdapterJCASpecVersion();

    public abstract String getAdapterResourceBundleName();

    public abstract void fillAdapterTypeInfo(AdapterTypeInfo info, Locale locale);

    public abstract String[] getUiItemNames();

    public abstract String getUiItemUrl(String uiItemName);

    /** Called by the host when the adapter's package is unloaded. */
    public void stop() throws ServiceException {
    }

    /** The host adds no adapter-wide metadata of its own; each factory adds its templates. */
    public void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo info, Locale locale) throws AdapterException {
    }

    public AdapterResourceBundleManager getAdapterResourceBundleManager() {
        return new AdapterResourceBundleManager(getAdapterResourceBundleName());
    }

    public AdapterException createAdapterException(int number) {
        return createAdapterException(number, new String[0]);
    }

    public AdapterException createAdapterException(int number, String[] args) {
        return new AdapterException(message(number, args), code(number));
    }

    public AdapterConnectionException createAdapterConnectionException(int number, String[] args) {
        return new AdapterConnectionException(message(number, args), code(number));
    }

    private String code(int number) {
        return getAdapterMajorCode() + "." + number;
    }

    /** "[<adapter>.<major>.<number>] <bundle text with the arguments>". */
    private String message(int number, String[] args) {
        String text;
        try {
            text = MessageFormat.format(ResourceBundle.getBundle(getAdapterResourceBundleName()).getString(Integer.toString(number)), (Object[]) args);
        } catch (MissingResourceException e) {
            text = "message " + number + " " + String.join(" ", args);
        }
        return "[" + getAdapterName() + "." + code(number) + "] " + text;
    }
}
