/*
 * Combo box of batches whose factory leaves it empty, so the caller must load it with refresh or
 * refreshMinInfo and its own criteria. refresh loads Batch records through a generic query, while
 * refreshMinInfo uses getAllBatchesMinInfo instead. Either one reports a failure and empties the
 * box.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.models.pwb.BatchComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

public class BatchComboBox extends JABSComboBox {

	private BatchComboModel model;

	private BatchComboBox(BatchComboModel model) {
		super(model);
		this.model = model;
	}

	public static BatchComboBox createComboBox() {
		BatchComboModel ccTableModel = new BatchComboModel();
		BatchComboBox cmb = new BatchComboBox(ccTableModel);
		return cmb;
	}

	public void refresh(SelectionCriteria sc) {
		try {
			model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc,Batch.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}
	
	public void refreshMinInfo(SelectionCriteria sc) {
		try {
			model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().getAllBatchesMinInfo(sc));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}
}
