/*
 * Displays the lines of one InvoiceHeader in a six-column grid over InvoiceLineTableModel, with
 * separate amount renderers on the price and amount columns whose fraction digits callers set.
 * setInvoiceHeader is how rows arrive: it keeps the header and gives the model the header's lines.
 * A toolbar button, which refreshToolbar enables only while an InvoiceLine is selected, opens the
 * cost report for that line using the currency's decimals. The static updateSpecialChargesLines
 * tells callers whether the header holds any special charge line.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.forms.MainFrame;
import obvatia.models.billing.InvoiceLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lines of one invoice header, shown read-only under the header's presentation object; the lines
 * come with the header. A line's amounts per cost center are inquired in InquireCostReportDialog.
 */
public class InvoiceLineTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
	/**
	 * Set only in configureTable; the fraction digit setters below need that to have run first.
	 */
	protected AmountCellRenderer priceRenderer;
	protected AmountCellRenderer amountRenderer;
	/**
	 * Kept for the currency decimals of the cost report; null until setInvoiceHeader is called.
	 */
	protected InvoiceHeader invoiceHeader;
	private JABSButton btnInquireCostReport;

	public InvoiceLineTable(JABSPresentationObject parent) {
		super(false, 32);
		setParentPresentationObject(parent);
		setTitle(res.getString("lblInvoiceLine1"));
	}

	/** Invoice line type 16 marks a special charge line. */
	static final int SPECIAL_CHARGE_TYPE = 16;

	/**
	 * The special charge lines of the invoice follow a changed line only when the invoice holds
	 * special charge lines.
	 */
	public static boolean updateSpecialChargesLines(Component parent, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// Returns false when the header, the line or the header's line list is null, before any
		// loop runs.
		if (invoiceHeader == null || invoiceLine == null || invoiceHeader.getInvoiceLines() == null) {
			return false;
		}
		for (InvoiceLine line : invoiceHeader.getInvoiceLines()) {
			// Returns true at the first line of type 16. Example: lines of types 1, 16 and 3 give
			// true at the second line; lines of types 1 and 3 give false. A line without a type is
			// skipped.
			if (line.getInvoiceLineType() != null && line.getInvoiceLineType().getType() == SPECIAL_CHARGE_TYPE) {
				return true;
			}
		}
		return false;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
		// A null header empties the grid rather than keeping the previous header's lines.
		tableModel.setDataArray(invoiceHeader == null ? new ArrayList() : invoiceHeader.getInvoiceLines());
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, InvoiceLine.class);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new InvoiceLineTableModel(false);
	}

	protected void configureTable() {
		priceRenderer = new AmountCellRenderer();
		amountRenderer = new AmountCellRenderer();
		// Indexes 4 and 5 are the 60- and 70-wide price and amount columns of
		// initTableColumnModel.
		table.setCellRenderer(4, priceRenderer);
		table.setCellRenderer(5, amountRenderer);
	}

	public void setPriceFractionDigits(int noOfDigits) {
		priceRenderer.setFractionDigits(noOfDigits);
	}

	public void setAmountFractionDigits(int noOfDigits) {
		amountRenderer.setFractionDigits(noOfDigits);
	}

	public void refreshButtons() {
		refreshToolbar();
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		// called by the table panel's constructor, before the field's initializer
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		btnInquireCostReport = new JABSButton(true);
		btnInquireCostReport.setText(res.getString("titleInquiryCostReport"));
		// The handler runs actionInquireCostReport, which checks the selection again before
		// opening the dialog.
		btnInquireCostReport.addActionListener(e -> actionInquireCostReport());
		list.add(btnInquireCostReport);
		return list;
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// The button is null until getButtonsToolBarSpecial has created it, so this call can run
		// without it.
		if (btnInquireCostReport != null) {
			btnInquireCostReport.setEnabled(getSelectedObject() instanceof InvoiceLine);
		}
	}

	/** Shows the selected line's amounts per cost center and week, in the decimals of the invoice's currency. */
	private void actionInquireCostReport() {
		Object line = getSelectedObject();
		if (line instanceof InvoiceLine) {
			// Uses the currency's invoice amount decimals. Without a header or a currency it uses
			// 2, so a line of a header with no currency is shown with two decimals.
			int decimals = invoiceHeader != null && invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
			new InquireCostReportDialog(MainFrame.getInstance(), (InvoiceLine) line, decimals);
		}
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Six columns, indexes 0 to 5; indexes 4 and 5 are the ones that configureTable gives
		// amount renderers.
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 50));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 70));
		return tcm;
	}
}
