/*
 * Base class for the adapter's connection factories. It takes the adapter singleton when it is
 * constructed. When metadata is requested, it lets the adapter fill in the shared resource adapter
 * info and then adds the service template that the subclass supplies.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;

import java.util.Locale;

public abstract class EntireXAbstractServiceConnectionfactory extends WmManagedConnectionFactory {

	private static final long serialVersionUID = 1L;

	private EntireXAdapter instance;

    public EntireXAbstractServiceConnectionfactory() {
        super();
        // getInstance returns null until the adapter has been created or initialized, so a factory
        // built before that holds null here.
        instance = EntireXAdapter.getInstance();
    }

    public void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo info, Locale locale) throws AdapterException {
        instance.fillResourceAdapterMetadataInfo(info,locale);
        info.addServiceTemplate(getServiceTemplate());
    }

	protected abstract String getServiceTemplate();

    protected final void setDetailedSVMError(DynamicLibrary error) {
        error.setDetailedSVMError("Regeneration of adapter connection "+getNodeName()+" necessary");
    }
}
