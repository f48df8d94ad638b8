/*
 * Shows one InvoiceHeader mostly read-only. Number, customer, date and amount go into redisplay
 * fields, the e-mail status into a combo box, the lines into an InvoiceLineTable, and the
 * foreign-currency amounts into a second tab. Only the e-mail status is written back, and store
 * sends the header to updateInvoiceHeader with the updateRCSettlementStatus flag, which callers
 * may switch off first. load passes the server's header through setDTOObjects, and refreshLines
 * reloads just the lines of the header on screen. The e-mail status seen at mapping time is kept
 * to tell whether the user changed it.
 */
package obvatia.forms.billing;

import obvatia.util.ExceptionHandler;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.EmailStatus;
import obvatia.forms.customer.EmailStatusComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Presentation object of one invoice header: its number, customer, date and amount, its e-mail
 * status, its lines and its amounts in foreign currencies.
 */
public class JMaintainInvoiceHeader extends JABSPresentationObject {

	ABSResourceBundle res;
	private JABSRedisplayField txtInvoice;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtInvoiceDate;
	private JABSRedisplayField txtAmount;
	private EmailStatusComboBox cmbEmailStatus;
	private InvoiceLineTable invoiceLineTable;
	/** the header's amounts in the other currencies it is shown in */
	private ForeignCurrenciesInvoiceHeaderTable foreignCurrenciesTable;
	/**
	 * Defaults to true and is passed unchanged to updateInvoiceHeader on every store.
	 */
	private boolean updateRCSettlementStatus = true;
	private boolean calledFromRecordLostCustomer;
	private boolean forPWBClientInvoice;
	/**
	 * Holds the header's e-mail status as it was when it was last mapped to the screen, and is -1
	 * until the first mapping.
	 */
	private int loadedEmailStatus = -1;
	private int defaultSelectedRBBtnValue;

	public JMaintainInvoiceHeader() {
		setCurrentObject(new InvoiceHeader());
	}

	public JMaintainInvoiceHeader(DataEntryFormIC dataEntryFrm) {
		super(dataEntryFrm);
		setCurrentObject(new InvoiceHeader());
	}

	/**
	 * A header loaded with its light links only gets its debtor, route control and cluster from
	 * them, so the form and later stores work with the full objects.
	 */
	public static InvoiceHeader setDTOObjects(PersistentObject po) {
		// The cast comes before the null check. A null argument still casts and returns null,
		// while an object of another type throws ClassCastException.
		InvoiceHeader ih = (InvoiceHeader) po;
		if (ih == null) {
			return null;
		}
		// Each link is filled only when it is missing, so a debtor, route control or cluster
		// already set is kept, not replaced by the DTO one.
		if (ih.getDebtor() == null) {
			ih.setDebtor(ih.getDTODebtor());
		}
		if (ih.getRouteControl() == null) {
			ih.setRouteControl(ih.getDTORouteControl());
		}
		if (ih.getCluster() == null) {
			ih.setCluster(ih.getDTOCluster());
		}
		return ih;
	}

	/** Special charge lines are created for a customer that has special charges. */
	public static boolean createSpecialChargesLine(Component parent, Customer customer) throws Exception {
		// A null customer gives false without a server call. Otherwise the result is true only
		// when the server's list is neither null nor empty.
		if (customer == null) {
			return false;
		}
		java.util.ArrayList charges = ProxyAppServer.getInstance().getBillingMgr().getAllCustomerSpecialCharges(customer.getID());
		return charges != null && !charges.isEmpty();
	}

	public InvoiceLineTable getInvoiceLineTable() {
		return invoiceLineTable;
	}

	public void setParameterUpdateRCSettlementStatus(boolean updateRCSettlementStatus) {
		this.updateRCSettlementStatus = updateRCSettlementStatus;
	}

	/** A client invoice of the PWB (client delivery notes) rather than a customer invoice. */
	public void setForPWBClientInvoice(boolean forPWBClientInvoice) {
		this.forPWBClientInvoice = forPWBClientInvoice;
	}

	public void setCalledFromRecordLostCustomer(boolean calledFromRecordLostCustomer) {
		this.calledFromRecordLostCustomer = calledFromRecordLostCustomer;
	}

	public void disableEmailComboBox() {
		cmbEmailStatus.setEnabled(false);
	}

	public int getEmailStatus() {
		// The combo holds descriptions, so the selected text is turned back into a status code
		// through EmailStatus. The cast requires the selected item to be a String.
		return EmailStatus.getEmailStatusCodeFromDescription((String) cmbEmailStatus.getSelectedItem());
	}

	public boolean isEmailStatusChanged() {
		// For example, a header mapped with status code s gives false while the combo still shows
		// s's description, and true once another description is chosen.
		return getEmailStatus() != loadedEmailStatus;
	}

	public void enableControlsForInvoicePeriodDlg(boolean enable) {
		// Enables or disables the whole form and the line table together.
		setEnabled(enable);
		invoiceLineTable.setEnabled(enable);
	}

	public void setDefaultSelectedRBBtnValue(int value) {
		this.defaultSelectedRBBtnValue = value;
	}

	/** Reloads the lines of the header from the server. */
	public void refreshLines() {
		InvoiceHeader ih = (InvoiceHeader) getCurrentObject();
		// Only a header already stored, with id above 0, is reloaded; a new header is left as it
		// is.
		if (ih != null && ih.getID() > 0) {
			try {
				// The full header is loaded again, but only its lines are copied into the current
				// object, so its other values stay. A failure goes to ExceptionHandler and leaves
				// the old lines shown.
				InvoiceHeader loaded = (InvoiceHeader) load(ih.getID());
				ih.setInvoiceLines(loaded.getInvoiceLines());
				invoiceLineTable.setInvoiceHeader(ih);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		InvoiceHeader ih = (InvoiceHeader) po;
		txtInvoice.setText(String.valueOf(ih.getInvoiceNumber()));
		// A header without a customer shows an empty field; otherwise the field shows the
		// customer's number and legal name, separated by a space.
		txtCustomer.setText(ih.getCustomer() == null ? "" : ih.getCustomer().getNumber() + " " + ih.getCustomer().getLegalName());
		txtInvoiceDate.setText(ih.getInvoiceDate() == null ? "" : String.valueOf(ih.getInvoiceDate()));
		txtAmount.setText(String.valueOf(ih.getPayThisAmount()));
		// Recorded before the combo is refreshed, so isEmailStatusChanged compares the user's
		// choice with the value the header was loaded with.
		loadedEmailStatus = ih.getEmailStatus();
		cmbEmailStatus.refreshCmbEmailStatusForMaintainInvoiceHeader(ih.getEmailStatus());
		// Without a currency, the line table keeps the fraction digits it already had, for example
		// those of the previously shown header.
		if (ih.getCurrency() != null) {
			invoiceLineTable.setPriceFractionDigits(ih.getCurrency().getDecimals());
			invoiceLineTable.setAmountFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
		}
		// The digits are set before the table receives the header.
		invoiceLineTable.setInvoiceHeader(ih);
		foreignCurrenciesTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		InvoiceHeader ih = (InvoiceHeader) po;
		// With nothing selected, the header keeps its own e-mail status; otherwise it takes the
		// code of the selected description.
		if (cmbEmailStatus.getSelectedItem() != null) {
			ih.setEmailStatus(getEmailStatus());
		}
	}

	public PersistentObject load(long id) throws Exception {
		// A null result from the server stays null. Otherwise the debtor, route control and
		// cluster are filled from the DTO links before the form uses the header.
		return setDTOObjects(ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(id));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().updateInvoiceHeader((InvoiceHeader) getCurrentObject(), updateRCSettlementStatus);
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		txtInvoice = new JABSRedisplayField();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtInvoiceDate = new JABSRedisplayField();
		txtAmount = new JABSRedisplayField();
		cmbEmailStatus = EmailStatusComboBox.createEmailStatusComboBox();
		// Both tables take this form as their owner.
		invoiceLineTable = new InvoiceLineTable(this);
		invoiceLineTable.setPreferredSize(ABSGridBagPanel.HUGE_5_FIELD);
		foreignCurrenciesTable = new ForeignCurrenciesInvoiceHeaderTable(this);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("titleInvoice")), 1, 1);
		panel.addComponent(txtInvoice, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblCustomer_Text1")), 1, 3);
		panel.addComponent(txtCustomer, 1, 4);
		panel.addComponent(new JLabel(res.getString("lblInvoiceDate")), 2, 1);
		panel.addComponent(txtInvoiceDate, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblInvoiceAmount")), 2, 3);
		panel.addComponent(txtAmount, 2, 4);
		panel.addComponent(new JLabel(res.getString("Email_Status")), 3, 1);
		panel.addComponent(cmbEmailStatus, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		// The header fields sit on top, and the lines and foreign-currency amounts share the
		// centre as two tabs.
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("lblInvoiceLine1"), invoiceLineTable);
		tabs.addTab(res.getString("titleForeignCurrencies"), foreignCurrenciesTable);
		add(tabs, BorderLayout.CENTER);
	}
}
