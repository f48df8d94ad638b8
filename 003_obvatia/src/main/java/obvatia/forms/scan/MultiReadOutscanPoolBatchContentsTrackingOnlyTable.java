package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.proxy.ProxyAppServer;

import java.awt.Frame;
import java.util.List;

/**
 * The pool outscan batch where the plant only tracks the items outscanned (UHFOUTSCANTRACKINGONLY):
 * the lines come from the tracking-only query.
 */
@SuppressWarnings("serial")
public class MultiReadOutscanPoolBatchContentsTrackingOnlyTable extends MultiReadOutscanPoolBatchContentsTable {

	public MultiReadOutscanPoolBatchContentsTrackingOnlyTable(Frame f, int configuration, int screenType) {
		super(f, configuration, screenType);
	}

	@Override
	protected List<? extends MultiReadOutscanPoolBatchContents> getBatchContents(long batchID) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForOutscanPoolTrackingOnly(batchID);
	}
}
