/*
 * Holds the scan batch record for the process in a lazily created singleton, and every method is
 * synchronized on that one instance. createNewMultiReadScanBatchRecord first removes any current
 * batch from the server. It then fills a new batch from the current configuration, user and
 * optional packing note, and stores the ID the server assigns. clear forgets the batch locally,
 * while deleteMultiReadScanBatchRecord also deletes it on the server.
 */
package obvatia.scan.multiread;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;

import java.sql.Timestamp;

public class MultiReadScanBatchManager {

	private MultiReadScanBatch batch;
	

	private MultiReadScanBatchManager() {
	}

	/**
	 * The holder class is loaded only when getInstance is first called, which creates the instance
	 * once without explicit locking.
	 */
	private static final class SingletonHolder {
		private static final MultiReadScanBatchManager SINGLETON = new MultiReadScanBatchManager();
	}
	
	public static MultiReadScanBatchManager getInstance() {
		return SingletonHolder.SINGLETON;
	}
	
	/**
	 * If the server create fails, the error is handled and the new batch is still kept and
	 * returned, without the ID the server would have assigned. A failed delete of the old batch
	 * does not stop the replacement.
	 */
	public synchronized MultiReadScanBatch createNewMultiReadScanBatchRecord(){
		if(batch != null)
			deleteMultiReadScanBatchRecord();
		
		try {
			batch = new MultiReadScanBatch();
			batch.setBusinessUnit(ConfigurationFactory.getConfigurationManager().getCurrentBusinessUnit());
			batch.setWorkstation(ConfigurationFactory.getConfigurationManager().getWorkstationSettings());
			batch.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
			batch.setTimestamp(new Timestamp(System.currentTimeMillis()));
			PackingNote packingNote = (PackingNote)MultiReadFixedParametersManager.getInstance().getParams().get("packingNote");
			if(packingNote != null)
				batch.setPackingNote(packingNote);
			batch.setID(ProxyAppServer.getInstance().getScanMgr().genericCreate(batch));
		} catch (ServerArchipelException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
		
		return batch;
	}
	
	public synchronized void deleteMultiReadScanBatchRecord(){
		if(batch == null)
			return;
		
		try {
			// batch is nulled only after the server delete succeeds. On failure the reference is
			// kept, so a later call can retry.
			ProxyAppServer.getInstance().getScanMgr().genericDelete(batch.getID(), MultiReadScanBatch.class);
			batch = null;
		} catch (ServerArchipelException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}
	
	/**
	 * Requires a current batch, otherwise it throws NullPointerException. The count changes only
	 * on the local object.
	 */
	public synchronized MultiReadScanBatch incrementSubatchAndGet(){
		batch.setSubatch(batch.getSubatch() + 1);
		return batch;
	}
	
	public synchronized MultiReadScanBatch get() {
		return this.batch;
	}
	
	public synchronized void clear(){
		this.batch = null;
	}
}
