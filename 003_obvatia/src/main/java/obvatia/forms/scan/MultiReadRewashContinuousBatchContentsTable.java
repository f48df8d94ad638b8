/*
 * Loads rewash contents for whichever multi-read scan batch MultiReadScanBatchManager currently
 * holds, ignoring the selection criteria. With no current batch it returns null without calling
 * the server, and everything else is inherited.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

public class MultiReadRewashContinuousBatchContentsTable extends MultiReadInscanContinuousBatchContentsTable {

	public MultiReadRewashContinuousBatchContentsTable(int screenType) {
		super(screenType);
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get(); 
		if (batch == null) {
			return null;
		}
		
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForRewashContinuous(batch.getID());
	}

}
