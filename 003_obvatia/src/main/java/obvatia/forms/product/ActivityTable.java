/*
 * Top-level grid of activities from the product manager, filled as soon as it is built, with
 * deletion through the same manager and a new ActivityDialog for editing.
 */
package obvatia.forms.product;

import obvatia.bl.product.Activity;
import obvatia.models.product.ActivityTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ActivityTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Activity_Res");

	public ActivityTable(Frame parent) {
		super(true,111);
		setTitle(res.getString("titleActivities"));
		// The grid is filled during construction, so it already holds rows when first shown.
		populate();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ActivityTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Widths 100, 520 and 40 for model columns 0 to 2, 660 pixels together.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 520));
		tcm.addColumn(new TableColumn(2, 40));
		return tcm;
	}

	

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Each call builds a new dialog bound to this table's model and the current access level.
		return new ActivityDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, Activity.class);
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Activity.class);
	}
}
