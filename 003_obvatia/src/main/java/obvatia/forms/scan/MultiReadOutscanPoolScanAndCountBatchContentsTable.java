package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.proxy.ProxyAppServer;

import java.awt.Frame;
import java.util.List;

/**
 * The pool outscan batch in the scan-and-count mode: the lines come from the scan-and-count query.
 */
@SuppressWarnings("serial")
public class MultiReadOutscanPoolScanAndCountBatchContentsTable extends MultiReadOutscanPoolBatchContentsTable {

	public MultiReadOutscanPoolScanAndCountBatchContentsTable(Frame f) {
		super(f, 512, 16);
	}

	@Override
	protected List<? extends MultiReadOutscanPoolBatchContents> getBatchContents(long batchID) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForOutscanPoolScanAndCount(batchID);
	}
}
