package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * The InfoServiceWorker class allows you to request and interpret the
 * worker information returned by the broker.
 * 
 * <p>This class contains four information values per worker: the worker ID,
 * the worker status, the number of calls and the worker's idle time.
 * </p>
 *
 * @see InfoService
 */
public class InfoServiceWorker extends InfoService {

    /**
     * Constructor of the InfoServiceWorker class.
     *
     * @param cis	  object to communicate with the broker.
     * @param cisVersion version of the information service to use.
     */
    public InfoServiceWorker(BrokerService cis, short cisVersion) {
        super(cis, cisVersion);
        // The object type 8 selects worker information in the request sent by the superclass.
        objectType = 8;
    }

    /**
     * Constructor of the InfoServiceWorker class, using the information
     * service version of the broker.
     *
     * @param cis object to communicate with the broker.
     */
    public InfoServiceWorker(BrokerService cis) {
        super(cis, (short) cis.getBroker().getCISVersion());
        objectType = 8;
    }

    /**
     * Subclasses need to override this: return new instance of worker info record.
     */
    @Override
    protected InfoRecord createRecord() {
        return new InfoRecordWorker();
    }

    /**
     * Subclasses need to override this: return new array instance of worker info records.
     */
    @Override
    protected InfoRecord[] createRecords() {
        // The array is sized by the total object count reported by the broker, which may exceed
        // the number of workers in a single reply.
        return new InfoRecordWorker[getTotalNumberObjects()];
    }

    /**
     * Subclasses need to override this if they provide additional info fields.
     *
     * @throws BrokerException
     */
    @Override
    protected void parseInfoReply(byte[] reply) throws BrokerException {
        InfoRecordWorker worker;
        int i;
        // The superclass parses the header first and positions the stream 'in' on the first worker
        // entry. The reads below depend on that position.
        super.parseInfoReply(reply);
        worker = (InfoRecordWorker) getCurrentRecord();
        if (worker != null) {
            // Get number of objects in reply message
            int m = worker.getCurrentNumberObjects();
            // Read all objects given in reply
            for (i = 0; i < m; i++) {
                try {
                    // Each entry is read in this fixed order: two shorts, then two ints (12
                    // bytes). Reordering these reads would misalign every following worker.
                    worker.workerId = in.readShort();
                    worker.workerStatus = in.readShort();	
                    worker.calls=in.readInt() ;
                    worker.idleTime=in.readInt();		    		    
                } catch (IOException ex) {
                    String[] messageArgs =
                            {ex.getMessage()};
                    // A read failure, such as a reply shorter than the count promises, is rethrown
                    // as a broker exception with message 0616.
                    BrokerExceptionFactory.throwJACIBrokerException("0616",
                            messageArgs, ex);
                }
                // getNextRecord advances to the record that the next loop pass fills.
                worker = (InfoRecordWorker) getNextRecord();
            }
        }
    }
}
