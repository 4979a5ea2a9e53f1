package com.zallador.entirex.cis;

/**
 * This class contains the information about one worker of the broker.
 **/
public class InfoRecordWorker extends InfoRecord {
	/** The worker ID */
	short workerId;
	/** The worker status */
	short workerStatus;
	/** Number of calls */
	int calls;
	/** Idle time of the worker */
	int idleTime;
}
