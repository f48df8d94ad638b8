/*
 * Shows one AR transaction in a data entry form. The header fields only redisplay values, and the
 * detail lines sit in an ARTransactionDetailsTable. jbInit calls initialize to build the widgets
 * and then places them on a grid, so no mapping method may run before jbInit. mapObjectToScreen
 * fills the header and hands the detail list to the table, mapScreenToObject copies the table's
 * list back, and store sends the current object to the billing manager. A computed amount is
 * refreshed on load and on each change, and validation passes only when it equals the invoice
 * amount.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSInvoiceField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JARTransaction extends JABSPresentationObject {

	ABSResourceBundle res;

	private JLabel lblInvoiceDate;
	private JABSRedisplayDate dfInvoiceDate;
	private JLabel lblInvoice;
	private JABSRedisplayField txtInvoice;
	private JLabel lblCurrency;
	private JABSRedisplayField txtCurrency;
	private JLabel lblBillToCustomer;
	private JABSRedisplayField txtBillToCustomer;
	private JLabel lblDelToCustomer;
	private JABSRedisplayField txtDelToCustomer;
	private JLabel lblInvoiceAmount;
	private JABSRealRedisplayField txtInvoiceAmount;
	private JLabel lblComputedAmount;
	private JABSInvoiceField txtComputedAmount;
	private ARTransactionDetailsTable detailsTable;
	private int numberOfDecimals;

	public JARTransaction() {
		this(null);
	}

	public JARTransaction(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		// Starts with an empty ARTransaction so the form has an object before anything is loaded.
		setCurrentObject(new ARTransaction());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ARTransaction arTransaction = (ARTransaction)po;
		// A null object leaves every field as it was.
		if (arTransaction==null)
			return;
		// Exported AR Invoices can only be viewed
		if (arTransaction.getExportStatus() == 2) {
			// The cast below needs the parent form to be a JDataEntryDialog; status 2 sets access
			// level 1 before any field is filled.
			setAccessLevel(1);
			((JDataEntryDialog)getParentDataEntryForm()).setTitleForm(res.getString("titleARInvoice"));
		}
		dfInvoiceDate.setDate(arTransaction.getArtransactionDate());
		txtInvoice.setText(String.valueOf(arTransaction.getInvoiceNumber()));
		if (arTransaction.getCurrency() != null) {
			txtCurrency.setText(arTransaction.getCurrency().getCode());
			// The amount fields and the table take the currency's invoice decimals; without a
			// currency they keep the digits they had before.
			setFractionDigits(arTransaction.getCurrency());
		} else {
			txtCurrency.setText("");
		}
		// Without a client link both boxes show customer links under the customer labels; with
		// one, the boxes are filled from the invoice header's client.
		if (arTransaction.getClientLink() == null) {
			lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
			lblDelToCustomer.setText(res.getString("lblDelToCustomer_Text"));
			CustomerLink billToCustLink = arTransaction.getBillToCustomerLinK();
			if (billToCustLink != null) {
				txtBillToCustomer.setText(String.valueOf(billToCustLink.getCustomerNumber()),billToCustLink.getName());
			} else {
				txtBillToCustomer.setText("");
			}
			CustomerLink delToCustLink = arTransaction.getDelToCustomerLink();
			if (delToCustLink != null) {
				txtDelToCustomer.setText(String.valueOf(delToCustLink.getCustomerNumber()),delToCustLink.getName());
			} else {
				txtDelToCustomer.setText("");
			}
		}
		else {
			if ((arTransaction.getInvoiceHeader() != null) && (arTransaction.getInvoiceHeader().getInvoiceHeaderClient() != null)) {
				// The send-invoice-to value picks the bill-to box: 2 shows the header client, 1
				// the header contact person, and any other value the bill-to customer link.
				if (arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getSendInvoiceTo() == 2) {
					lblBillToCustomer.setText(res.getString("lblClient"));
					txtBillToCustomer.setText(String.valueOf(arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getClientNumber()),
											  arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getName());
				}
				else if (arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getSendInvoiceTo() == 1)
				{
					lblBillToCustomer.setText(res.getString("lblInvoiceContactPerson"));
					if (arTransaction.getInvoiceHeader().getContactPerson() != null)
					{
						txtBillToCustomer.setText(arTransaction.getInvoiceHeader().getContactPerson().getName());
					} else {
						txtBillToCustomer.setText("");
					}
				} else {
					lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
					CustomerLink billToCustLink = arTransaction.getBillToCustomerLinK();
					if (billToCustLink != null) {
						txtBillToCustomer.setText(String.valueOf(billToCustLink.getCustomerNumber()),billToCustLink.getName());
					} else {
						txtBillToCustomer.setText("");
					}
				}
				// In every header-client case the delivery box shows the header client's number
				// and name, whatever the bill-to box shows.
				txtDelToCustomer.setText(String.valueOf(arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getClientNumber()),
									 arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getName());
			} else {
				// Without a header or header client, the bill-to box and the delivery box are cleared.
				lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
				txtBillToCustomer.setText("");
				txtDelToCustomer.setText("");
			}
			// The delivery label switches to the client text in both client-link branches, even
			// when the boxes were just cleared.
			lblDelToCustomer.setText(res.getString("lblDelToClient"));
		}
		txtInvoiceAmount.setValue(arTransaction.getAmount());
        // The table must get the list before calculateSumAmounts, because the sum is read from the
        // table's rows.
        detailsTable.getTableModel().setDataArray(arTransaction.getAllARTransactionDetails());
		calculateSumAmounts();
	}

    // sum up the amounts of all artransaction details (except deleted ones) and the amounts of the child records
    public void calculateSumAmounts() {
		double sum=0;
		// Sums the table's rows, not the transaction's list, which is only checked for null; rows
		// flagged 'D' are skipped. Example: rows of 100, 50 flagged 'D' and 25 with child records
		// of 10 give 135.
		ARTransaction arTransaction = (ARTransaction)getObject();
		if (arTransaction.getAllARTransactionDetails()!= null) {
			for (Iterator it = detailsTable.getTableModel().getDataArray().iterator(); it.hasNext();) {
				ARTransactionDetail arDetail = (ARTransactionDetail)it.next();
				if (arDetail.getDbFlag() != 'D')
					sum += arDetail.getAmount();
			}
		}
		txtComputedAmount.setValue(sum + arTransaction.getAmountChildRecords());
    }

	protected void mapScreenToObject(PersistentObject po) {
		ARTransaction arTransaction = (ARTransaction)po;
		if (arTransaction==null)
			return;
        // The table's whole list goes back to the transaction, including rows flagged 'D', so
        // deletions travel with it.
        arTransaction.setAllARTransactionDetails(detailsTable.getTableModel().getDataArray());
	}
	public PersistentObject load(long id) throws Exception {
		// Loads the transaction by id through the billing manager.
		return 	ProxyAppServer.getInstance().getBillingMgr().genericLoad(id,ARTransaction.class);
	}
	public void store() throws Exception {
		// Only updates are sent; create is empty, so this form never makes a new transaction on
		// the server.
		ProxyAppServer.getInstance().getBillingMgr().updateARTransaction(getCurrentObject());
	}
	public void create() throws Exception {}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
		lblInvoiceDate = new JLabel();
		lblInvoiceDate.setText(res.getString("lblInvoiceDate_Text"));
		dfInvoiceDate = new JABSRedisplayDate(4);
		dfInvoiceDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblInvoiceDate.setLabelFor(dfInvoiceDate);

        lblBillToCustomer = new JLabel();
		lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
		txtBillToCustomer = new JABSRedisplayField();
 		txtBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblBillToCustomer.setLabelFor(txtBillToCustomer);

		lblDelToCustomer = new JLabel();
		lblDelToCustomer.setText(res.getString("lblDelToCustomer_Text"));
		txtDelToCustomer = new JABSRedisplayField();
		txtDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDelToCustomer.setLabelFor(txtDelToCustomer);

		lblInvoice = new JLabel();
		lblInvoice.setText(res.getString("lblInvoice_Text"));
		// Every setEnabled call is turned into a disable, so form-wide enabling can't make the
		// invoice number editable.
		txtInvoice = new JABSRedisplayField() {
			// Always disable the textfield, but show it with highlighted colors
			public void setEnabled(boolean b) {
				super.setEnabled(false);
				this.setBackground(new Color(0,0,128));
				this.setForeground(Color.white);
			}
		};
		txtInvoice.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblInvoice.setLabelFor(txtInvoice);

		lblCurrency = new JLabel();
		lblCurrency.setText(res.getString("lblCurrency_Text"));
		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblCurrency.setLabelFor(txtCurrency);

		lblInvoiceAmount = new JLabel();
		lblInvoiceAmount.setText(res.getString("lblInvoiceAmount_Text"));
        // The fraction digits can change later, in setFractionDigits, once a currency is known.
        txtInvoiceAmount = new JABSRealRedisplayField(14,4);
        txtInvoiceAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblInvoiceAmount.setLabelFor(txtInvoiceAmount);

		lblComputedAmount= new JLabel();
		lblComputedAmount.setText(res.getString("lblComputedAmount_Text"));
        txtComputedAmount = new JABSInvoiceField(14,4,txtInvoiceAmount);
		txtComputedAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblComputedAmount.setLabelFor(txtComputedAmount);

	    detailsTable = new ARTransactionDetailsTable(this);
	    detailsTable.setPreferredSize(ABSGridBagPanel.HUGE_5_FIELD);
	 }
	 protected void jbInit() {
		// initialize has to build the widgets before any of them is placed on the panel.
		initialize();
 		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblInvoiceDate,1,1);
		panel.addComponent(dfInvoiceDate,1,2);
		panel.addComponent(lblInvoice,1,3);
		panel.addFilledComponent(txtInvoice,1,4,2);
		panel.addComponent(lblCurrency,1,5);
		panel.addFilledComponent(txtCurrency,1,6,2);
		panel.addComponent(lblBillToCustomer,2,1);
		panel.addFilledComponent(txtBillToCustomer,2,2,3,1,2);
		panel.addComponent(lblInvoiceAmount,2,5);
		panel.addComponent(txtInvoiceAmount,2,6);
		panel.addComponent(lblDelToCustomer,3,1);
		panel.addFilledComponent(txtDelToCustomer,3,2,3,1,2);
		panel.addComponent(lblComputedAmount,3,5);
		panel.addComponent(txtComputedAmount,3,6);
		// The details table takes the fourth row across all six columns.
		panel.addFilledComponent(detailsTable,4,1,6,2,1);
		this.setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
	}

	// set the fraction digits for the amounts
	private void setFractionDigits(Currency currency) {
		txtInvoiceAmount.setFractionDigits(currency.getInvoiceAmountDecimals());
		txtComputedAmount.setFractionDigits(currency.getInvoiceAmountDecimals());
		detailsTable.setAmountFractionDigits(currency.getInvoiceAmountDecimals());
	}

    // The sum of all invoiceDetails amounts should be the same as the invoice amount when entering data
    protected boolean validateObject() {
    	// first do the normal validation on all fields
        if (!super.validateObject())
        	return false;
    	// Check if the sum of all invoiceDetails amounts is the same as the invoice amount
        if (txtComputedAmount.getValue() != txtInvoiceAmount.getValue()) {
            // Any difference at all between the two values rejects the object after the error
            // dialog.
            JOptionPane.showMessageDialog(this,res.getString("msgComputed_Amount_and"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void setSomethingChanged(boolean somethingChanged) {
		// A false flag leaves the computed amount as it was.
		super.setSomethingChanged(somethingChanged);
		// If something changed then recalculate the sum of the invoice details amounts
		if (somethingChanged)
			calculateSumAmounts();
    }
}
