package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Dump;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.adk.notification.AsyncNotificationResults;
import com.wm.adk.notification.NotificationEvent;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmAsyncListenerNotification;
import com.wm.data.IData;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * The Notification class pushes documents into the integration server.
 *
 */
public class AsyncListening extends WmAsyncListenerNotification implements EntireXAdapterConstants {

    private String eventName;
    private boolean mapToString = true;

    private String[] _outputParameterNames;
    private String[] outputFieldNames;
    private String[] outputParameterIdls, outputParameterTypes;

    /**
     * The adapter singleton and its logger are captured once, when the template instance is
     * constructed.
     */
    private EntireXAdapter instance = EntireXAdapter.getInstance();
    private ARTLogger logger = instance.getLogger();

    /**
     * Creates the AsyncListening class.
     */
    public AsyncListening() {
    }

    /**
     * get the output parameters of the outbound RPC are mapped to strings
     * @return flag .. true if the output parameters are mapped to strings not 
     * xsis:string's
     */
    public boolean getMapToString() {
        return mapToString;
    }
    
    /**
     * the output parameters of the outbound RPC are mapped to strings
     * @param flag .. true if the output parameters are mapped to strings not
     *                  xsis:string's
     */
    public void setMapToString(boolean flag) {
        try {
            mapToString = flag;
        } catch (AsyncListeningParseException e) {
        }
    }

    /**
     * Be able to set the output parameter idls.
     */
    public void setOutputParameterIdls(String[] value) {
        try {
            outputParameterIdls = value;
        } catch (AsyncListeningParseException e) {
        }
    }

    /**
     * Be able to set the output parameter types.
     */
    public void setOutputParameterTypes(String[] value) {
        try {
            outputParameterTypes = value;
        } catch (AsyncListeningParseException e) {
        }
    }

    /**
     * Be able to set the eventName for this template instance.
     */
    public void setEventName(String value) {
        try {
            eventName = value;
        } catch (AsyncListeningParseException e) {
        }
    }

    /**
     * get the eventName.
     * @return the event name
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * Be able to set the output parameter names.
     */
    public void setOutputParameterNames(String[] value) {
        try {
            _outputParameterNames = value;
        } catch (AsyncListeningParseException e) {
        }
    }

    /**
     * Get the output parameter names.
     */
    public String[] getOutputParameterNames() {
        return _outputParameterNames;
    }

    /**
     * Be able to set the output field names.
     */
    public void setOutputFieldNames(String[] value) {
        try {
            outputFieldNames = value;
        } catch (AsyncListeningParseException e) {
        }
    }

    /**
     * Get the output field names.
     */
    public String[] getOutputFieldNames() {
        return outputFieldNames;
    }

    /**
     * Get the output parameter idls.
     * @return the idls
     */
    public String[] getOutputParameterIdls() {
        return outputParameterIdls;
    }

    /**
     * Get the output parameter types.
     * @return the types
     */
    public String[] getOutputParameterTypes() {
        return outputParameterTypes;
    }

    /**
     * Fill the descriptor with the properties.
     * @param d WmTemplateDescriptor to fill
     * @param locale the current locale
     * @throws AdapterException fill descriptor failed
     */
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale locale) throws AdapterException {
        try {
            // The group fixes the order of the template fields. eventName is required but hidden,
            // so it must be filled in programmatically.
            d.createGroup("AsynchronousListening", new String[] {"eventName", "mapToString", "outputParameterNames", "outputParameterIdls", "outputParameterTypes",  "outputFieldNames"} );

            d.setRequired("eventName");
            d.setHidden("eventName");

            d.setFeatureValue("mapToString", "true");
            d.setHidden("mapToString");

            d.setHidden("outputFieldNames");
            // The field map ties each output parameter (name, idl, type) to an output field name.
            // The tuple keeps names, idls and types together row by row, so the three arrays must
            // stay the same length and order.
            d.createFieldMap(new String[] {"outputParameterNames", "outputParameterIdls", "outputParameterTypes", "outputFieldNames"}, false);
            d.createTuple(new String[] {"outputParameterNames", "outputParameterIdls", "outputParameterTypes"});

            // Lookup keys: the parameter domains depend on eventName and mapToString, so changing
            // either refreshes the parameter lists. Field names depend on parameter names and
            // types.
            d.setResourceDomain("eventName", "notificationNames", null);

            d.setResourceDomain("outputParameterNames", "outputParameterNames", new String[] {"eventName", "mapToString"});
            d.setResourceDomain("outputParameterTypes", "outputParameterTypes", new String[] {"eventName", "mapToString"});
            d.setResourceDomain("outputParameterIdls", "outputParameterIdls", new String[] {"eventName", "mapToString"});
            d.setResourceDomain("outputFieldNames", "outputFieldNames", new String[] {"outputParameterNames", "outputParameterTypes"});
            
            d.setDescriptions(instance.getAdapterResourceBundleManager(), locale);
        } catch (AsyncListeningParseException e) {
        }
    }

    /* (non-Javadoc)
     * @see com.wm.adk.notification.WmAsyncListenerNotification#supports(java.lang.Object)
     */
    public boolean supports(Object data) {
        // Only AsyncData whose event name matches this listener is accepted. Null or other classes
        // are rejected and logged with message 307.
        try {
            // check for null 
            if (data == null) {
                logger.logDebugPlus(5, 307, new String[] { eventName, "null object" });
                return false;
            }

            if (!(data instanceof AsyncData)) {
                logger.logDebugPlus(5, 307, new String[] { eventName, "wrong class: " + data.getClass().getName() });
                return false;
            }

            String eventName = ((AsyncData)data).getEventName();
            // The incoming name is trimmed and compared ignoring case. This listener's own
            // eventName is not trimmed.
            if (eventName.trim().equalsIgnoreCase(this.eventName)) {
                logger.logDebugPlus(5, 307, new String[] { this.eventName, "found" });
                return true;
            } else {
                logger.logDebugPlus(5, 307, new String[] { this.eventName, "not found: " + eventName });
                return false;
            }
        } catch (AsyncListeningParseException e) {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.wm.adk.notification.WmAsyncListenerNotification#runNotification(com.wm.adk.notification.NotificationEvent)
     */
    public NotificationResults runNotification(NotificationEvent arg0) throws ResourceException {
        // Get the connection
        EntireXAbstractListenerConnection connection = (EntireXAbstractListenerConnection)retrieveConnection();
        try {
            // Order matters: the record is pushed first, and the message is committed only after
            // doNotify returns. Any failure cancels the message instead.
            logger.logDebugPlus(5, 360, eventName);

            // convert it into a WmRecord
            WmRecord wmRecord = WmRecordFactory.getFactory().createWmRecord("NotificationOutput");

            // set the records attributes to the corresponding data members 
            AsyncData data = (AsyncData)arg0.getData();

            IData iDataRecord = data.getRecord();

            wmRecord.setIData(iDataRecord);

            logger.logDebugPlus(5, 361, iDataRecord.toString());

            // Push the data, with the message id if there is one
            String messageId = data.getMessageId();
            // Without a message id the plain doNotify is used; otherwise the id is passed along
            // with the record.
            if (messageId == null) {
                doNotify(wmRecord);
            } else {
                doNotify(wmRecord, messageId);
            }

            // Commit the message on the connection
            connection.commitMessage();

            // Success is reported for this node only after the commit.
            return new AsyncNotificationResults(nodeName(), true, null);
        } catch (ResourceException resourceException) {
            logger.logDebugPlus(5, 362, "ResourceException " + resourceException);
            // ResourceExceptions are rethrown unchanged after cancelling the message.
            connection.cancelMessage(resourceException);
            throw resourceException;
        } catch (RuntimeException runtimeException) {
            logger.logDebugPlus(5, 362, "Exception " + runtimeException);
            connection.cancelMessage(runtimeException);
            // Runtime exceptions are wrapped into an adapter exception with code 362 after
            // cancelling the message.
            throw EntireXException.createAdapterException(362, runtimeException);
        } finally {
            // The dump is flushed on every exit path, success or failure.
            Dump.flush();
        }
    }
}
