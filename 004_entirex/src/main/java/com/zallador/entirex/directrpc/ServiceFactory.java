/*
 * Keeps a name-sorted registry of Service objects behind a read/write lock, creating each service
 * on first request and handing itself to it so the service can call back. It also stores single
 * conversation mode data, the user and conversation id of each service, in an XML properties file.
 * That file is read lazily on first access and rewritten on each change, under a separate lock
 * from the registry. Service calls the SCM getters while enabling the mode and calls updateScmData
 * when its conversation changes.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ServiceFactory {

    /**
     * A TreeMap keeps the entries ordered by service name, so getServices returns services
     * alphabetically.
     */
    private final SortedMap<String, Service> services = new TreeMap<>();

    private final State state;
    private Properties scmProperties;
    private File scmFile;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantLock scmLock = new ReentrantLock();

    /**
     * Constructor
     *
     * @param state the DirectRPC state
     */
    ServiceFactory(State state) {
        this.state = state;
    }

    /**
     * reset all services
     */
    public void reset() {
        services.clear();
    }

    /**
     * get a service
     *
     * @param service service name
     * @return a service
     */
    Service getService(String service) {
        try {
            lock.readLock().lock();
            return services.get(service);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * get a service. if missing, autocreate
     *
     * @param service service name
     * @return a service
     */
    Service getServiceAuto(String service) {
        Service s;
        try {
            lock.readLock().lock();
            s = services.get(service);
        } finally {
            lock.readLock().unlock();
        }

        // On a miss, the read lock is released before the write lock is taken, because a read lock
        // cannot be upgraded.
        if (s == null) {
            try {
                lock.writeLock().lock();
                // A second lookup is needed because another thread may have created the service
                // between the two locks. Without it, two Service objects could exist for one name,
                // and the first would be overwritten.
                s = services.get(service);
                if (s == null) {
                    s = new Service(service, state, this);
                    services.put(service, s);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
        return s;
    }

    /**
     * get all service names
     *
     * @return set with service names
     */
    Set<String> getServicesByName() {
        try {
            lock.readLock().lock();
            return services.keySet();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * get all services
     *
     * @return array with services
     */
    public Service[] getServices() {
        Service[] array = new Service[0];
        try {
            lock.readLock().lock();
            return services.values().toArray(array);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * get all running (registered) servers
     *
     * @return sorted set with registered servers
     */
    SortedSet<Server> getRunningServers() {

        // Servers come from each service's snapshot array. Their order and duplicate handling
        // follow Server's natural ordering.
        TreeSet<Server> servers = new TreeSet<>();
        try {
            lock.readLock().lock();
            for (Service s : services.values()) {
                for (Server se : s.getServers()) {
                    servers.add(se);
                }
            }
            return servers;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * create service and register UOW processor
     *
     * @param serverAddress serverAddress
     * @param processor processor
     * @param description description
     * @param scm single conversation mode
     * @param rpcFlag the RPC server flag
     * @return Service service
     * @throws DirectRPCException if DirectRPC is not active
     */
    public Service createUOWService(String serverAddress, UOWProcessor processor, String description, boolean scm, BrokerService.RPCServerFlag rpcFlag) throws DirectRPCException {
        if (!state.isRunning()) {
            throw new DirectRPCException(Errors.DIRECT_RPC_NOT_ACTIVE);
        }
        state.addUOWProcessor(processor);
        // The service is created if absent. registerUOWProcessor throws IllegalArgumentException
        // when a listener or any server is already registered for that name.
        Service service = getServiceAuto(serverAddress);
        service.registerUOWProcessor(processor, description, scm, rpcFlag);
        return service;
    }

    /**
     * remove the UOW processor of a service
     *
     * @param service the service
     */
    void deregisterUOWProcessor(Service service) {
        // Service calls this while holding its uowLock and before it clears its processor field,
        // so getUOWProcessor still returns the listener being removed.
        state.removeUOWProcessor(service.getUOWProcessor());
    }

    /**
     * Only the first call reads the file, because later calls see a non-null scmProperties. When
     * the file does not exist, an empty set is used and scmFile stays set, so the first update
     * creates the file. The path is relative to the working directory. Callers hold scmLock.
     */
    private void loadScmData() throws Exception {
        if (scmProperties == null) {
            Properties props = new Properties();
            scmFile = new File("config/wmentirex.scmdata.xml");
            if (scmFile.exists()) {
                try (FileInputStream fis = new FileInputStream(scmFile)) {
                    props.loadFromXML(fis);
                }
            }
            scmProperties = props;
        }
    }

    void updateScmData(String service, String uowUser, String convid) throws Exception {
        try {
            scmLock.lock();
            loadScmData();
            // Keys are prefixed per service; for example, service "CALC" maps to "user.CALC" and
            // "convid.CALC". The whole property set is rewritten, not just these two entries.
            scmProperties.put("user." + service, uowUser);
            scmProperties.put("convid." + service, convid);
            try (FileOutputStream fos = new FileOutputStream(scmFile)) {
                scmProperties.storeToXML(fos, "last update " + new Date());
            }
        } finally {
            scmLock.unlock();
        }
    }

    public boolean deleteScmData(String service) throws Exception {
        try {
            scmLock.lock();
            loadScmData();
            // The convid entry is removed only when a user entry existed. The file is rewritten
            // only in that case, so an unknown service returns false and leaves the file
            // untouched.
            boolean found = scmProperties.remove("user." + service) != null;
            if (found) {
                scmProperties.remove("convid." + service);
                try (FileOutputStream fos = new FileOutputStream(scmFile)) {
                    scmProperties.storeToXML(fos, "last update " + new Date());
                }
            }
            return found;
        } finally {
            scmLock.unlock();
        }
    }

    /**
     * Returns null when no user is stored. Service.setSCM treats that as unassigned and lets any
     * user enable the mode.
     */
    String getScmUser(String service) throws Exception {
        try {
            scmLock.lock();
            loadScmData();
            return scmProperties.getProperty("user." + service);
        } finally {
            scmLock.unlock();
        }
    }

    String getScmConvid(String service) throws Exception {
        try {
            scmLock.lock();
            loadScmData();
            return scmProperties.getProperty("convid." + service);
        } finally {
            scmLock.unlock();
        }
    }
}
