/*
 * Edits a customer's direct-invoice settings in a modal dialog behind an external field. The
 * settings are which document kinds are invoiced directly, a minimum invoice amount, sending by
 * email and, only when the plant has the DIRECTINVOICEALLSERVICES module, an "all services"
 * option. setCustomer must run before the dialog is used, because the other methods read customer
 * without null checks. setCustomer copies the customer into the controls and writes a summary into
 * the field. openDialog decides whether "all services" may be ticked and refreshes sameCutOffDate.
 * actionOk writes the controls back to the customer and adjusts the parent JCustomer's
 * invoice-frequency combo, while actionClose reloads the controls from the customer, so unsaved
 * edits are discarded on cancel.
 */
package obvatia.forms.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.models.billing.InvoiceFrequencyComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CustomerDirectInvoiceSettingsField extends JABSExternalField {

	/**
	 * The parent presentation is cast to JCustomer in openDialog, actionOk and
	 * actionDirectInvoiceAllServices, so those paths need it to be a JCustomer.
	 */
	private JABSPresentationObject parentPresentation;
	JLabel lblCustomer;
	JABSRedisplayField txtCustomer;
	JLabel lblInclude;
	JABSCheckBox cbAllServices;
	JABSCheckBox cbDeliveryNotes;
	JABSCheckBox cbCleanWeighingTickets;
	JABSCheckBox cbSoilWeghingTickets;
	JABSCheckBox cbSalesNotes;
	JLabel lblMinInvAmount;
	JABSRealTextField txtMinInvAmount;
	JABSRedisplayField txtCurrency;
	JPanel panel;
	/**
	 * The bundle is static but is reassigned by every instance's initialize.
	 */
	static ABSResourceBundle res;
	JABSOKButton btnOk;
	JABSCancelButton btnCancel;
	Customer customer;
	/**
	 * When this flag is false, cbAllServices is never created and stays null, so every use of it
	 * is guarded by this flag or by a null check.
	 */
	boolean hasDirectInvoiceAllServices;
	/**
	 * Refreshed in openDialog and read in actionDirectInvoiceAllServices. It stays false for
	 * customers that have no ID yet.
	 */
	boolean sameCutOffDate;
	JABSCheckBox cbSendDirectInvocieByEmail;


	public CustomerDirectInvoiceSettingsField(JABSPresentationObject parentPresentation) {
		this.parentPresentation = parentPresentation;
		initialize();
	}

	// ---------------------------------------------------------------------
	private void initialize() {
		hasDirectInvoiceAllServices = false;
		// If the module lookup fails, the error is only logged and the dialog is built without the
		// "all services" option.
		try {
			hasDirectInvoiceAllServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DIRECTINVOICEALLSERVICES");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		res = ABSResourceBundle.getBundle("Customer_Res");
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblInclude = new JLabel();
		lblInclude.setText(res.getString("lblInclude"));
		if (hasDirectInvoiceAllServices) {
			cbAllServices = new JABSCheckBox();
			cbAllServices.setText(res.getString("lblAllServices"));
			cbAllServices.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionDirectInvoiceAllServices();
				}
			});
		}
		cbDeliveryNotes = new JABSCheckBox();
		cbDeliveryNotes.setText(res.getString("lblDelivery_Notes"));
		cbDeliveryNotes.addActionListener(new MyActionListener());
		cbCleanWeighingTickets = new JABSCheckBox();
		cbCleanWeighingTickets.setText(res.getString("lblClean_Weighing_Tickets"));
		cbCleanWeighingTickets.addActionListener(new MyActionListener());
		cbSoilWeghingTickets = new JABSCheckBox();
		cbSoilWeghingTickets.setText(res.getString("lblSoil_Weighing_Tickets"));
		cbSoilWeghingTickets.addActionListener(new MyActionListener());
		cbSalesNotes = new JABSCheckBox();
		cbSalesNotes.setText(res.getString("lblSalesNotes"));
		cbSalesNotes.addActionListener(new MyActionListener());
		cbSendDirectInvocieByEmail = new JABSCheckBox();
		cbSendDirectInvocieByEmail.setText(res.getString("lblSendDirectInvoiceByEmail"));
		lblMinInvAmount = new JLabel();
		lblMinInvAmount.setText(res.getString("lblMinInvAmount"));
		txtMinInvAmount = new JABSRealTextField();
		txtMinInvAmount.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		// Buttons
		btnOk = new JABSOKButton(true);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		});
		AbstractAction saveAction = new AbstractAction("save") {
			public void actionPerformed(ActionEvent event) {
				actionOk();
			}
		};
		btnOk.setTABTraverseable(false);
		// The F10 binding fires on key release anywhere in the focused window and runs the same
		// actionOk as clicking OK.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
		btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

		btnCancel = new JABSCancelButton(true);
		AbstractAction cancelAction = new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent event) {
				actionClose();
			}
		};
		btnCancel.setTABTraverseable(false);
		// Escape is bound the same way to actionClose, so it discards edits just as Cancel does.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});

		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnOk);
		listToolBar.add(btnCancel);

		JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

		panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.NORTH);

		ABSGridBagPanel fieldsPanel = new ABSGridBagPanel();
		// idx is the grid row. A label is added without incrementing, so the next component shares
		// its row. For example, "include" sits on row 2 next to "all services" (or next to
		// delivery notes when that option is absent). The label, amount and currency all share one
		// row, and the email box goes on the row after.
		int idx = 1;

		fieldsPanel.addComponent(lblCustomer, idx, 1);
		fieldsPanel.addComponent(txtCustomer, idx++, 2, 2, 1);
		fieldsPanel.addComponent(lblInclude, idx, 1);
		if (hasDirectInvoiceAllServices) {
			fieldsPanel.addComponent(cbAllServices, idx++, 2, 2, 1);
		}
		fieldsPanel.addComponent(cbDeliveryNotes, idx++, 2, 2, 1);
		fieldsPanel.addComponent(cbCleanWeighingTickets, idx++, 2, 2, 1);
		fieldsPanel.addComponent(cbSoilWeghingTickets, idx++, 2, 2, 1);
		fieldsPanel.addComponent(cbSalesNotes, idx++, 2, 2, 1);
		fieldsPanel.addComponent(lblMinInvAmount, idx, 1);
		fieldsPanel.addComponent(txtMinInvAmount, idx, 2, 1, 1);
		fieldsPanel.addComponent(txtCurrency, idx++, 3, 1, 1);
		fieldsPanel.addComponent(cbSendDirectInvocieByEmail, idx++, 2, 2, 1);

		panel.add(fieldsPanel, BorderLayout.CENTER);
	}

	// ---------------------------------------------------------------------
	/*
	 * * @see obvatia.swing.JABSExternalField#openDialog()
	 */
	public void openDialog() {
		// The dialog is built once and reused. Closing it from the window frame also runs
		// actionClose.
		if (dialog == null) {
			dialog = new JDialog(parentPresentation.getParentFrame());
			((JDialog)dialog).setModal(true);
			((JDialog)dialog).getContentPane().setLayout(new BorderLayout());
			((JDialog)dialog).getContentPane().add(panel, BorderLayout.CENTER);
			((JDialog)dialog).pack();
			((JDialog)dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
			((JDialog)dialog).setTitle(res.getString("titleDirectInvoiceSettings"));
			((JDialog)dialog).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			((JDialog)dialog).addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					actionClose();
				}
			});
		}
		// "all services" can only be checked for rent period 0 and invoice frequency 0 or 5
		if (hasDirectInvoiceAllServices && parentPresentation != null && ((JCustomer)parentPresentation).rbRentPeriod != null && ((JCustomer)parentPresentation).rbRentPeriod.getSelectedValue() == 0 && ((JCustomer)parentPresentation).cmbInvoiceFrequency != null && ((JCustomer)parentPresentation).cmbInvoiceFrequency.getSelectedItem() != null && (((InvoiceFrequency)((JCustomer)parentPresentation).cmbInvoiceFrequency.getSelectedItem()).getID() == 0L || ((InvoiceFrequency)((JCustomer)parentPresentation).cmbInvoiceFrequency.getSelectedItem()).getID() == 5L)) {
			// Example: rent period 0 with frequency ID 5 enables the box, while frequency ID 3
			// disables and unticks it. Unticking here does not change the customer until OK.
			cbAllServices.setEnabled(true);
		} else if (hasDirectInvoiceAllServices) {
			cbAllServices.setEnabled(false);
			cbAllServices.setSelected(false);
		}
		/* for an existing customer, direct invoice for all services
         * requires the same cut-off date
         */
		sameCutOffDate = false;
		// Only saved customers (ID > 0) are checked on the server. A new customer keeps false,
		// which actionDirectInvoiceAllServices does not treat as a blocker.
		try {
			if (hasDirectInvoiceAllServices && customer != null && customer.getID() > 0) {
				sameCutOffDate = ProxyAppServer.getInstance().getCustomerMgr().sameCutOffDate(customer.getID());
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		super.openDialog();
	}

	// ---------------------------------------------------------------------
	public void actionOk() {
		// The parent is marked as changed on every OK, even if nothing differs.
		parentPresentation.setSomethingChanged(true);
		if (hasDirectInvoiceAllServices) {
			customer.setDirectInvAllServices(cbAllServices.isSelected());
		} else {
			customer.setDirectInvAllServices(false);
		}
		if (parentPresentation != null && ((JCustomer)parentPresentation).cmbInvoiceFrequency.getAllFrequencies() != null && hasDirectInvoiceAllServices) {
			// A shallow copy is edited so that the combo receives a new list instead of having its
			// source list modified in place.
			ArrayList temp = (ArrayList)((JCustomer)parentPresentation).cmbInvoiceFrequency.getAllFrequencies().clone();
			InvoiceFrequency freqDirectAllServices = new InvoiceFrequency(5L);
			// contains and remove depend on how InvoiceFrequency defines equality for a new object
			// with ID 5.
			boolean contains = temp.contains(freqDirectAllServices);
			// Ticking "all services" forces frequency 5, then locks the combo and both rent-period
			// buttons so the conditions checked in openDialog cannot change.
			if (cbAllServices.isSelected()) {
				if (!contains) {
					temp.add(freqDirectAllServices);
				}
				((InvoiceFrequencyComboModel)((JCustomer)parentPresentation).cmbInvoiceFrequency.getModel()).setDataArray(temp);
				((JCustomer)parentPresentation).cmbInvoiceFrequency.setSelectedItem(freqDirectAllServices);
				JOptionPane.showMessageDialog(parentPresentation, res.getString("msgInvFreq5"));
				((JCustomer)parentPresentation).cmbInvoiceFrequency.setEnabled(false);
				((JCustomer)parentPresentation).rbRentPeriod.getRBButton(0).setEnabled(false);
				((JCustomer)parentPresentation).rbRentPeriod.getRBButton(1).setEnabled(false);
			} else if (((JCustomer)parentPresentation).cmbInvoiceFrequency.getSelectedItem() != null && ((InvoiceFrequency)((JCustomer)parentPresentation).cmbInvoiceFrequency.getSelectedItem()).getID() == 5L) {
				if (contains) {
					temp.remove(freqDirectAllServices);
				}
				((InvoiceFrequencyComboModel)((JCustomer)parentPresentation).cmbInvoiceFrequency.getModel()).setDataArray(temp);
				((JCustomer)parentPresentation).cmbInvoiceFrequency.setSelectedItem(null);
				customer.setInvoiceFrequency(null);
				((JCustomer)parentPresentation).cmbInvoiceFrequency.setEnabled(true);
				((JCustomer)parentPresentation).rbRentPeriod.getRBButton(0).setEnabled(true);
				((JCustomer)parentPresentation).rbRentPeriod.getRBButton(1).setEnabled(true);
			}
		}
		// The four document flags are saved regardless of "all services". When that option is
		// ticked, actionDirectInvoiceAllServices has already ticked all four.
		customer.setDirectInvDeliveries(cbDeliveryNotes.isSelected());
		customer.setDirectInvCleanWeights(cbCleanWeighingTickets.isSelected());
		customer.setDirectInvSoilWeights(cbSoilWeghingTickets.isSelected());
		customer.setDirectInvSalesNotes(cbSalesNotes.isSelected());
		customer.setDirectInvMinimumAmount(txtMinInvAmount.getValue());
		// The email flag lives on the debtor's billing info when the debtor is a different
		// customer, and otherwise on the customer's own billing info. If the chosen owner has no
		// billing info, the flag is not stored.
		if (customer.getDebtor() != null && !customer.getDebtor().equals(customer) && customer.getDebtor().getCustomerBillingInfo() != null) {
			customer.getDebtor().getCustomerBillingInfo().setSendDirectInvoiceByEmail(cbSendDirectInvocieByEmail.isSelected());
		} else if (customer.getCustomerBillingInfo() != null) {
			customer.getCustomerBillingInfo().setSendDirectInvoiceByEmail(cbSendDirectInvocieByEmail.isSelected());
		}
		// Reloading from the just-updated customer refreshes the summary text shown in the field.
		setCustomer(customer, false);
		actionClose();
	}

	// ---------------------------------------------------------------------
	public void actionClose() {
		// Restoring "all services" from the customer and re-running its handler resets the
		// dependent checkboxes. After OK this changes nothing, but on cancel it throws away the
		// user's unsaved ticks.
		if (hasDirectInvoiceAllServices) {
			cbAllServices.setSelected(customer.isDirectInvAllServices());
			actionDirectInvoiceAllServices();
		}
		setCustomer(customer, false);
		super.closeDialog();
	}

	// ---------------------------------------------------------------------
	public void setCustomer(Customer customer, boolean uncheckAll) {
		this.customer = customer;
		// The customer number and name are shown read-only.
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		if (hasDirectInvoiceAllServices) {
			cbAllServices.setSelected(customer.isDirectInvAllServices());
		}
		cbDeliveryNotes.setSelected(customer.isDirectInvDeliveries());
		cbCleanWeighingTickets.setSelected(customer.isDirectInvCleanWeights());
		cbSoilWeghingTickets.setSelected(customer.isDirectInvSoilWeights());
		cbSalesNotes.setSelected(customer.isDirectInvSalesNotes());
		// The email flag is read with the same debtor-or-own rule that actionOk uses to write it.
		if (customer.getDebtor() != null && !customer.getDebtor().equals(customer) && customer.getDebtor().getCustomerBillingInfo() != null) {
			cbSendDirectInvocieByEmail.setSelected(customer.getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByEmail());
		} else if (customer.getCustomerBillingInfo() != null) {
			cbSendDirectInvocieByEmail.setSelected(customer.getCustomerBillingInfo().isSendDirectInvoiceByEmail());
		}
		txtMinInvAmount.setValue(customer.getDirectInvMinimumAmount());
		if (customer.getCurrency() != null) {
			txtCurrency.setText(customer.getCurrency().getCode());
		} else {
			txtCurrency.setText("");
		}
		// call it to enable/disable MinimumInvAmount
		enableDisableMinimumInvAmount();
		String text = "";
		// Example: with "all services" on, the summary is only "<all services text>". Otherwise
		// each ticked kind is appended in a fixed order, so deliveries plus sales notes gives
		// "<Delivery notes><Sales notes>".
		text = hasDirectInvoiceAllServices && customer.isDirectInvAllServices() ? "<" + res.getString("lblAllServices_Text") + ">" : text + (customer.isDirectInvDeliveries() ? "<" + res.getString("lblDelivery_Notes") + ">" : "") + (customer.isDirectInvCleanWeights() ? "<" + res.getString("lblClean_Weighing_Tickets") + ">" : "") + (customer.isDirectInvSoilWeights() ? "<" + res.getString("lblSoil_Weighing_Tickets") + ">" : "") + (customer.isDirectInvSalesNotes() ? "<" + res.getString("lblSalesNotes") + ">" : "");
		if (text.equals("")) {
			// With nothing ticked, the summary falls back to the "None" text in angle brackets.
			text = "<" + res.getString("None") + ">";
		}
		// This sets the external field's own text, not a control inside the dialog.
		setText(text);
	}

	public void setFractionDigits(int decimals) {
		// The decimal count is passed straight to the minimum-amount field.
		txtMinInvAmount.setFractionDigits(decimals);
	}

	public void actionDirectInvoiceAllServices() {
		// Ticking the box is refused for a saved customer whose cut-off dates differ: the user is
		// warned, the box is unticked and disabled, and the four kinds are cleared. Note that
		// sameCutOffDate is only refreshed when the dialog opens.
		if (cbAllServices != null && cbAllServices.isSelected()) {
			if (!sameCutOffDate && customer.getID() > 0) {
				JOptionPane.showMessageDialog(parentPresentation, res.getString("msgInvFreq"));
				cbAllServices.setSelected(false);
				cbAllServices.setEnabled(false);
				checkDirectInvoicesCbs(false);
				return;
			} else if (customer.isSplitInvoicesPerActivity()) {
				((JCustomer)parentPresentation).cbSplitInvoicesPerActivity.setSelected(false);
				((JCustomer)parentPresentation).cbSplitInvoicesPerActivity.setEnabled(false);
			}
			// "All services" implies every document kind, so all four are ticked and locked.
			// enableDisableMinimumInvAmount then disables and clears the amount.
			checkDirectInvoicesCbs(true);
			enableDirectInvoicesCbs(false);
			enableDisableMinimumInvAmount();
		} else {
			// Unticking clears and unlocks the four kinds so they can be chosen one by one.
			checkDirectInvoicesCbs(false);
			enableDirectInvoicesCbs(true);
			enableDisableMinimumInvAmount();
		}
	}

	// ---------------------------------------------------------------------
	public void enableDisableMinimumInvAmount() {
		// The amount applies only when at least one kind is ticked and "all services" is not. Its
		// enabled state follows whether delivery notes is enabled, and an empty amount is refilled
		// from the customer.
		if ((cbDeliveryNotes.isSelected() || cbCleanWeighingTickets.isSelected() || cbSoilWeghingTickets.isSelected() || cbSalesNotes.isSelected()) && (cbAllServices == null || !cbAllServices.isSelected())) {
			txtMinInvAmount.setEnabled(cbDeliveryNotes.isEnabled());
			if (!txtMinInvAmount.isFilled()) {
				txtMinInvAmount.setValue(customer.getDirectInvMinimumAmount());
			}
			enableDirectInvoicesCbs(true);
		} else {
			// Otherwise the amount is disabled and blanked. With the module present, the four
			// kinds are enabled exactly when "all services" is unticked, for example they are
			// locked while it is ticked.
			txtMinInvAmount.setEnabled(false);
			txtMinInvAmount.setText("");
			if (hasDirectInvoiceAllServices) {
				enableDirectInvoicesCbs(cbAllServices == null || !cbAllServices.isSelected());
			}
		}
	}

	// ---------------------------------------------------------------------
	/**
	 * Enable Direct Invoices Cbs.
	 * 
	 * @param enabled
	 */
	private void enableDirectInvoicesCbs(boolean enabled) {
		cbDeliveryNotes.setEnabled(enabled);
		cbCleanWeighingTickets.setEnabled(enabled);
		cbSoilWeghingTickets.setEnabled(enabled);
		cbSalesNotes.setEnabled(enabled);
	}

	private void checkDirectInvoicesCbs(boolean check) {
		// Setting the selection in code fires no ActionEvent on a Swing button, so
		// MyActionListener does not run. Callers must refresh the minimum amount themselves.
		cbDeliveryNotes.setSelected(check);
		cbCleanWeighingTickets.setSelected(check);
		cbSoilWeghingTickets.setSelected(check);
		cbSalesNotes.setSelected(check);
	}

	/**
	 * Attached to each of the four document-kind boxes, so a user click re-evaluates the
	 * minimum-amount field.
	 */
	private class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			enableDisableMinimumInvAmount();
		}
	}
}
