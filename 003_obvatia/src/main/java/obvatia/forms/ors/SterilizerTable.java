/*
 * Maintains the sterilizer list: every sterilizer matching the criteria is loaded through
 * genericGetAll when the table is built. Adding and editing open SterilizerDialog, which gets this
 * table's access level and model, and a delete removes the sterilizer on the server by its ID.
 * Column contents come from SterilizerTableModel; only their widths are set here.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.Sterilizer;
import obvatia.models.ors.SterilizerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Maintenance table for sterilizers, the form of the menu. New and edited rows go through SterilizerDialog.
 */
public class SterilizerTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Sterilizer_Res");

	public SterilizerTable() {
		super(true, 111);
		this.setTitle(res.getString("titleSterilizer"));
		// Loading in the constructor means creating the table already calls the server.
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SterilizerDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericDelete(id, Sterilizer.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SterilizerTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Five columns, with model indices 0 to 4; the model must provide each of them.
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 50));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, Sterilizer.class);
	}
}
