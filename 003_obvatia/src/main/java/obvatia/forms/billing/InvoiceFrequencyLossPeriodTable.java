/*
 * Shows and edits the loss periods of the invoice frequency open in the parent form, reading them
 * from the billing manager by that frequency's ID. Each row is one period with year, period
 * number, cut-off date and end date. Rows are edited in a RowDialog with a
 * JInvoiceFrequencyLossPeriod form and deleted on the server one by one.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequencyLossPeriod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The loss periods of an invoice frequency: year, period, cut-off and end date, read for the frequency shown.
 */
public class InvoiceFrequencyLossPeriodTable extends JABSTablePanel {

	// static: the grid asks its model for the column names while the table panel is built, before the fields are set
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

	public InvoiceFrequencyLossPeriodTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleTabLossPeriods"));
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns null without asking the server while the parent has no object or its frequency
		// has no positive ID yet, as with a new frequency not yet saved; criteria() relies on
		// these checks, since it reads the parent's object with no null checks of its own.
		return getParentPresentationObject() == null || getParentPresentationObject().getObject() == null || getParentPresentationObject().getObject().getID() <= 0 ? null : ProxyAppServer.getInstance().getBillingMgr().genericGetAll(criteria(), InvoiceFrequencyLossPeriod.class);
	}

	/** A loss period is stored and deleted by itself (JInvoiceFrequencyLossPeriod), as the frequency stores none. */
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, InvoiceFrequencyLossPeriod.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RowDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Four columns of width 100 in model order: year, period, cut-off date and end date.
		for (int col = 0; col < 4; col++) {
			tcm.addColumn(new TableColumn(col, 100));
		}
		return tcm;
	}

	private SelectionCriteria criteria() {
		SelectionCriteria sc = new SelectionCriteria();
		// Keeps only the loss periods of the frequency shown in the parent form.
		sc.addCondition("invoiceFrequency", 1, Long.valueOf(getParentPresentationObject().getObject().getID()), 9);
		return sc;
	}

	private class RowDialog extends JDataEntryDialog {

		RowDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			// The edit dialog takes the same title as the tab.
			setTitleForm(res.getString("titleTabLossPeriods"));
		}

		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JInvoiceFrequencyLossPeriod();
		}
	}

	private class RowModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			// Unknown columns get an empty name rather than null.
			switch (col) {
			case 0:
				return res.getString("colYear");
			case 1:
				return res.getString("colPeriod");
			case 2:
				return res.getString("colCutOffDate");
			case 3:
				return res.getString("colEndDate");
			default:
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			// Rows that are not loss periods show empty cells.
			if (!(getObjectAt(row) instanceof InvoiceFrequencyLossPeriod)) {
				return null;
			}
			InvoiceFrequencyLossPeriod o = (InvoiceFrequencyLossPeriod) getObjectAt(row);
			switch (col) {
			case 0:
				// Year and period are boxed as Integer; the dates are passed on as the loss period
				// returns them.
				return Integer.valueOf(o.getYear());
			case 1:
				return Integer.valueOf(o.getPeriod());
			case 2:
				return o.getCutOffDate();
			case 3:
				return o.getEndDate();
			default:
				return null;
			}
		}
	}
}
