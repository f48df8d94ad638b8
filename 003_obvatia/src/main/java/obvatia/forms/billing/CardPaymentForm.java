/*
 * Shows totals for a set of selected AR transactions and open credits, and charges a user-chosen
 * amount to the customer's card on demand. setARTransactions computes and shows the figures and
 * prefills the charge with the total to pay. A listener on each field checks the charge amount and
 * enables or disables OK. actionOk sends the amount with the customer's default business unit and
 * billing profile number to the billing manager, then refreshes the parent InvoicesChargeTable,
 * which must be given through setParentTable before OK or cancel is used.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CardPaymentForm extends ABSSelectionDialog {
	ABSResourceBundle res;
	private JLabel lblInvoiceValue;
	private JABSRealTextField txtInvoiceValue;
	private JLabel lblAmountOwed;
	private JABSRealTextField txtAmountOwed;
	private JLabel lblOpenCredits;
	private JABSRealTextField txtOpenCredits;
	private JLabel lblTotalToPay;
	private JABSRealTextField txtTotalToPay;
	private JLabel lblValueToCharge;
	private JABSRealTextField txtValueToCharge;
	private InvoicesChargeTable table;
	/**
	 * Lets the focus listeners send focus to OK only the first time any field gains it.
	 */
	private boolean firstTimeOpened = true;
	private double invoiceValueSum;
	private double amountOwed;
	private double openCreditsAmount;
	private double totalToPay;
	private Customer customer;
	
	public CardPaymentForm(final Frame f, final int decimalsNo, Customer customer) throws Exception {
		super(f, false, true, "");
		this.customer = customer;
		// The five fields set here are created in initializeMainPanel, so it must already have
		// run; decimalsNo sets the fraction digits of all of them.
		txtInvoiceValue.setFractionDigits(decimalsNo);
		txtAmountOwed.setFractionDigits(decimalsNo);
		txtOpenCredits.setFractionDigits(decimalsNo);
		txtTotalToPay.setFractionDigits(decimalsNo);
		txtValueToCharge.setFractionDigits(decimalsNo);
		setTitle(res.getString("titleCardPaymentForm"));
	}
	
	public void setParentTable(InvoicesChargeTable invoicesChargeTable) {
		table = invoicesChargeTable;
	}
	
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
		
		lblInvoiceValue = new JLabel();
		lblInvoiceValue.setText(res.getString("lblInvoiceValue"));
		txtInvoiceValue = new JABSRealTextField(15);
		txtInvoiceValue.setName("txtInvoiceValue");
		txtInvoiceValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtInvoiceValue.setHorizontalAlignment(SwingConstants.RIGHT);
		// Only the charge field stays editable; the other four show computed values.
		txtInvoiceValue.setEditable(false);
		// Each field gets its own listener instance, but all of them read and write the form's
		// firstTimeOpened flag, so the focus move to OK still happens only once.
		txtInvoiceValue.addFocusListener(new CardPaymentFocusListener());
		
		lblAmountOwed = new JLabel();
		lblAmountOwed.setText(res.getString("lblAmountOwed"));
		txtAmountOwed = new JABSRealTextField(15);
		txtAmountOwed.setName("txtAmountOwed");
		txtAmountOwed.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtAmountOwed.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAmountOwed.setEditable(false);
		txtAmountOwed.addFocusListener(new CardPaymentFocusListener());
		
		lblOpenCredits = new JLabel();
		lblOpenCredits.setText(res.getString("lblOpenCredits"));
		txtOpenCredits = new JABSRealTextField(15);
		txtOpenCredits.setName("txtOpenCredits");
		txtOpenCredits.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtOpenCredits.setHorizontalAlignment(SwingConstants.RIGHT);
		txtOpenCredits.setEditable(false);
		txtOpenCredits.addFocusListener(new CardPaymentFocusListener());
		
		lblTotalToPay = new JLabel();
		lblTotalToPay.setText(res.getString("lblTotalToPay"));
		txtTotalToPay = new JABSRealTextField(15);
		txtTotalToPay.setName("txtTotalToPay");
		txtTotalToPay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtTotalToPay.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalToPay.setEditable(false);
		txtTotalToPay.addFocusListener(new CardPaymentFocusListener());
		
		lblValueToCharge = new JLabel();
		lblValueToCharge.setText(res.getString("lblValueToCharge"));
		txtValueToCharge = new JABSRealTextField(15);
		txtValueToCharge.setName("txtValueToCharge");
		txtValueToCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtValueToCharge.setHorizontalAlignment(SwingConstants.RIGHT);
		txtValueToCharge.addFocusListener(new CardPaymentFocusListener());
		
		int line = 1;
		Insets insets = new Insets(2, 10, 2, 2);
		mainPanel = new ABSGridBagPanel(insets);
		mainPanel.addComponent(lblInvoiceValue, line, 1);
		mainPanel.addComponent(txtInvoiceValue, line++, 2, 3, 1);
		mainPanel.addComponent(lblAmountOwed, line, 1);
		mainPanel.addComponent(txtAmountOwed, line++, 2, 3, 1);
		mainPanel.addComponent(lblOpenCredits, line, 1);
		mainPanel.addComponent(txtOpenCredits, line++, 2, 3, 1);
		mainPanel.addFilledComponent(new JSeparator(), line++, 1, 50, 1, 2);
		mainPanel.addComponent(lblTotalToPay, line, 1);
		mainPanel.addComponent(txtTotalToPay, line++, 2, 3, 1);
		mainPanel.addComponent(lblValueToCharge, line, 1);
		mainPanel.addComponent(txtValueToCharge, line++, 2, 3, 1);
		// Relabels the inherited OK button with the processing text.
		btnOk.setText(res.getString("btnOk_Process"));
	}
	
	private class CardPaymentFocusListener implements FocusListener{
		
		public void focusGained(FocusEvent e) {
			// The first focus that reaches any field moves on to OK, so the dialog opens with OK
			// focused.
			if (firstTimeOpened) {
				btnOk.grabFocus();
				firstTimeOpened = false;
			}
		}
		
		public void focusLost(FocusEvent e) {
			// The text is parsed on every focus loss; an empty or non-numeric value disables OK.
			try {
				double newValueToCharge = Double.parseDouble(txtValueToCharge.getText());
				// Example: with a total to pay of 100, the values 0, -5 or 100.01 disable OK and
				// 40 or 100 enable it; if open credits exceed the amount owed, the total is
				// negative and every value disables OK.
				if (newValueToCharge <= 0 || newValueToCharge > Double.parseDouble(txtTotalToPay.getText())) {
					btnOk.setEnabled(false);
				}else {
					btnOk.setEnabled(true);
				}
			} catch (NumberFormatException ex) {
				btnOk.setEnabled(false);
			}
		}
		
	}
	
	public void setARTransactions(ArrayList<ARTransaction> selectedARTransactions, ArrayList<ARTransaction> openCredits) {
		// A null or empty selection clears every field but leaves the stored totals from the
		// previous call unchanged.
		if (selectedARTransactions == null || selectedARTransactions.size() == 0) {
			 // Clear the text fields when there are no invoices
			 txtInvoiceValue.setText("");
			 txtAmountOwed.setText("");
			 txtOpenCredits.setText("");
			 txtTotalToPay.setText("");
			 txtValueToCharge.setText("");
		     return;
		}else {
			// Example: amounts of 100 and 50 with applied amounts of 30 and 0 give an invoice
			// value of 150 and an amount owed of 120; open credits of 20 make the total to pay
			// 100, which also prefills the charge.
			invoiceValueSum = selectedARTransactions.stream().mapToDouble(t -> t.getAmount()).sum();
			amountOwed = invoiceValueSum - selectedARTransactions.stream().mapToDouble(t -> t.getTotalAppliedAmount()).sum();
			openCreditsAmount = 0;
			if(openCredits != null && openCredits.size() > 0) {
				// If openCredits is empty, openCreditsAmount stays zero, since it is reset
				// just above.
				openCreditsAmount = openCredits.stream().mapToDouble(t -> t.getAmount()).sum();
			}
			totalToPay = amountOwed - openCreditsAmount;
			txtInvoiceValue.setText(String.valueOf(invoiceValueSum));
			txtAmountOwed.setText(String.valueOf(amountOwed));
			txtOpenCredits.setText(String.valueOf(openCreditsAmount));
			txtTotalToPay.setText(String.valueOf(totalToPay));
			txtValueToCharge.setText(String.valueOf(totalToPay));
		}
	}
	
	@Override
    public boolean actionOk(){
		try {
			// The amount is parsed from the charge field's text, so an empty or non-numeric value
			// throws and is only reported; the table is refreshed only when the server call
			// returns normally.
			long creditCardTransactionID = ProxyAppServer.getInstance().getBillingMgr().addCreditCardOnDemandTransaction(customer.getDefaultBU(),
					customer.getDebtor().getCustomerBillingInfo().getProfileNumber(), Double.parseDouble(txtValueToCharge.getText()));
			// A zero or negative ID shows no confirmation.
			if (creditCardTransactionID > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgCreditCardTransactionCreated"));
			}
			table.actionRefresh();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Returns true in every case, also after an error.
		return true;
    }
	
	/**
	 * Disposes this dialog first, then refreshes the parent table's toolbar.
	 */
	public void actionCancel() {
	     dispose();
	     table.refreshToolbar();
	}
}
