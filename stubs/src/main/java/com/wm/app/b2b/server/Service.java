/*
 * Stand-in for the integration-server host's service invocation (com.wm.app.b2b.server.Service).
 * Services are registered by full name ("folder.sub:service") as handlers that read their input
 * from the pipeline and write their output into it, the way the host's Java services do; invoking
 * an unregistered name throws UnknownServiceException.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {

    /** A host service: reads and writes the pipeline. */
    public interface Handler {
        void invoke(IData pipeline) throws Exception;
    }

    /** The outcome of doThreadInvoke. */
    public static final class ThreadResult {
        private final IData output;
        private final Exception error;

        ThreadResult(IData output, Exception error) {
            this.output = output;
            this.error = error;
        }

        public IData getIData() throws ServiceException {
            if (error instanceof ServiceException) {
                throw (ServiceException) error;
            }
            if (error != null) {
                throw new ServiceException(error);
            }
            return output;
        }
    }

    private static final Map<String, Handler> services = new ConcurrentHashMap<String, Handler>();

    /** Host side: makes a service invocable under its full name. */
    public static void register(String fullName, Handler handler) {
        services.put(fullName, handler);
    }

    public static void unregister(String fullName) {
        services.remove(fullName);
    }

    public static IData doInvoke(String interfaceName, String serviceName, IData input) throws Exception {
        return doInvoke(NSName.create(interfaceName + ":" + serviceName), input);
    }

    /** Runs the service on the given pipeline (a new one for null) and returns that pipeline. */
    public static IData doInvoke(NSName name, IData input) throws Exception {
        Handler h = services.get(name.getFullName());
        if (h == null) {
            throw new UnknownServiceException(name.getFullName());
        }
        IData pipeline = input == null ? IDataFactory.create() : input;
        h.invoke(pipeline);
        return pipeline;
    }

    /** Runs the service in the given session; an error surfaces from getIData(). */
    public static ThreadResult doThreadInvoke(NSName name, Session session, IData input, long timeout) {
        InvokeState state = InvokeState.getCurrentState();
        Session previous = state.getSession();
        state.setSession(session);
        try {
            return new ThreadResult(doInvoke(name, input), null);
        } catch (Exception e) {
            return new ThreadResult(null, e);
        } finally {
            state.setSession(previous);
        }
    }
}
