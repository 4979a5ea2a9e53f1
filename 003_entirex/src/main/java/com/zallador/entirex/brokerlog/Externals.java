/*
 * Reaches statistics and application-monitoring classes through reflection, only when internal is
 * true. Lookups fill the fields in order, so a failure part-way leaves later fields null, and each
 * method returns without effect when its field is null. Failed statistics calls are only printed,
 * while a failed data-collector call becomes a ProcessingException.
 */
package com.zallador.entirex.brokerlog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

class Externals {

    private Method outputStatistics;
    private Method checkForStatistics;
    private Object vs;
    private Method pushToDataCollector;

    Externals(boolean internal) {
        if (!internal) return;

        try {
            Class<?> vsClass = Class.forName("com.zallador.entirex.base.VS");
            vs = vsClass.newInstance();
            outputStatistics = vsClass.getMethod("outputStatistics", (Class[]) null);
            checkForStatistics = vsClass.getMethod("checkForStatistics", String.class);

            Class<?> dcClass = Class.forName("com.zallador.entirex.appmondc.ApplicationMonitoringDataCollector");
            pushToDataCollector = dcClass.getMethod("pushToDataCollector", List.class);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException e) {
            System.out.println(e);
        }
    }

    void checkForStatistics(String line) {
        // only lines carrying statistics are passed on
        if (checkForStatistics == null) return;
        if (!line.contains(" MST ") && !line.contains("MST=")) return;
        try {
            checkForStatistics.invoke(vs, line);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            System.out.println(e);
        }
    }

    void outputStatistics() {
        if (outputStatistics == null) return;
        try {
            outputStatistics.invoke(vs, (Object[]) null);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            System.out.println(e);
        }
    }

    void pushToDataCollector(List<String> msmData) throws ProcessingException {
        if (pushToDataCollector == null) return;
        try {
            // Invoked with a null target, so pushToDataCollector must be static; any failure,
            // including one thrown inside it, becomes error APPMON_DATA without a line number.
            pushToDataCollector.invoke(null, msmData);
        } catch (Exception e) {
            Error.exception(Error.ERROR_MESSAGE_APPMON_DATA, e.toString(), 0);
        }
    }

}
