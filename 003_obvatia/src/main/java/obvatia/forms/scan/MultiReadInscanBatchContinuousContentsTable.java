/*
 * A version of the inscan batch contents grid for continuous scanning. It loads contents with the
 * flag set to false, hides column 1 and removes the add tool panel. For screen type 2 it also sets
 * a product-totals title in bold 17-point Arial.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.util.SelectionCriteria;

import java.awt.Font;
import java.awt.Frame;
import java.util.Collection;

public class MultiReadInscanBatchContinuousContentsTable extends MultiReadInscanBatchContentsTable {
	public MultiReadInscanBatchContinuousContentsTable(Frame f, int config, int screenType) {
		super(f, config);
		// The title is set after super, which uses the inherited res to read it.
		setTableTitle(screenType);
	}
	private void setTableTitle(int screenType) {
		// Other screen types keep whatever title the superclass sets.
		if(screenType==2) {
			setTitle(res.getString("titleProductTotals"));
			setTitleFont(new Font("Arial", Font.BOLD, 17));
		}
	}
	@Override
	protected void createAddToolPanel() {}
	@Override
	public Collection<MultiReadInscanBatchContents> getCollection(SelectionCriteria conditions) throws Exception {
		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		if(batch==null) return null;
		// Same query as the parent, but with false as the second argument.
		return ProxyAppServer.getInstance().getScanMgr().getAllContentsForBatch(batch.getID(), false);
	}
	@Override
	public boolean isColumnSuposeToShow(int column) {
		// Column 1 is always hidden here; every other column follows the parent's rule.
		if(column == 1)
			return false;
		return super.isColumnSuposeToShow(column);
	}
}
