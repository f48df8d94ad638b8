/*
 * Lists invoice frequency records in a four-column table panel, loaded through the billing
 * manager's generic fetch with null selection criteria when the panel is built. Editing goes
 * through a private dialog bound to the shared table model. When the superclass close succeeds,
 * the dialog repopulates the panel, and it always puts the selection back on the row index that
 * was selected before closing.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.models.billing.InvoiceFrequencyTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InvoiceFrequencyTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle
	    .getBundle("InvoiceFrequency_Res");

    public InvoiceFrequencyTable(Frame parent) {
	super(true, 98);
	setTitle(res.getString("Invoice_Frequency1"));
	populate(null);
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions)
	    throws Exception {
	return ProxyAppServer.getInstance().getBillingMgr()
		.genericGetAll(conditions, InvoiceFrequency.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
	return new InvoiceFrequencyDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
	return new InvoiceFrequencyTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
	DefaultTableColumnModel tcm = new DefaultTableColumnModel();
	// Each TableColumn pairs a model column index with a preferred width in pixels, so this maps
	// model columns 0 to 3 in order.
	tcm.addColumn(new TableColumn(0, 50));
	tcm.addColumn(new TableColumn(1, 150));
	tcm.addColumn(new TableColumn(2, 150));
	tcm.addColumn(new TableColumn(3, 75));
	return tcm;
    }

    private class InvoiceFrequencyDialog extends JDataEntryDialog {

	public InvoiceFrequencyDialog(int accessLevel, IABSTableModel myModel)
		throws Exception {
	    super(accessLevel, myModel, true);
	    setTitleForm(res.getString("Invoice_Frequency"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
	    return new JInvoiceFrequency();
	}

	@Override
	public boolean actionClose() {
	    // The view row is captured before closing because repopulating the panel rebuilds the rows
	    // and would otherwise leave the previous selection unknown.
	    int row = table.getSelectedRow();
	    boolean ret = super.actionClose();
	    if ( ret == true )
		tablePanel.populate();
	    table.setRowSelectionInterval(row, row);
	    return ret;
	}
    }

}
