/*
 * Builds and drives the dialog that test-prints, finalizes and prints, reprints, reprints copies
 * of or exports invoices for the current business unit. Module flags and settings are read in
 * initializeMainPanel before any control is created. Listeners then keep the dependent checkboxes,
 * search fields and radio groups consistent as the action and selection mode change. actionOk
 * validates the criteria and hands them to a daemon MyThread, which fetches matching invoice
 * headers from the billing manager and prints or exports each one through the printing engine,
 * updating email, fax and print-date state.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.pwb.JABSClientSearchField;
import obvatia.newprintingengine.AbstractPrintBatch;
import obvatia.newprintingengine.OnePrintJobBatch;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Keeps every selection control in a field so listener methods and actionOk can read and rewrite
 * each other's state. The constructor uses res and the controls right after super(f), so they must
 * already exist when the superclass constructor returns. The boolean and int fields further down
 * are read once in initializeMainPanel and then used for the life of the dialog.
 */
public class PrintEUInvoicesForm extends ABSReportFormSelectionDialog {
	public static final String TAB = "\t";
	public static final String SPACE = " ";

	/**
	 * Resource bundle for labels and messages. It is assigned in initializeMainPanel, so code that
	 * runs before that point would find it null.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblInvoiceSelection;
	JABSFaddingLabel lblClientSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblInvoiceBU;
	private JABSRedisplayField txtBusinessUnit;
	private JLabel lblAction;
	/**
	 * Its selected value (1, 2, 3, 5, or 4 when ActionRBBtnGroup adds it) is read by most enable
	 * rules, by actionOk and by MyThread.run.
	 */
	private ABSRBBtnGroup btnGroupAction;
	/**
	 * For actions 2 and 3, MyThread prints each invoice as many times as the customer's
	 * invoice-copies count. A count of 0 or less is treated as 1.
	 */
	private JABSCheckBox cbUseInvoiceCopies;
	/**
	 * Placed on the panel only for EDI or NLI without invoice-per-activity. actionOk ignores it
	 * unless that same condition holds.
	 */
	private JABSCheckBox cbExportEDIFakt;
	/**
	 * Created only when hasWeekStatistics is true. Every later access checks that flag first
	 * because the field is otherwise null.
	 */
	private JABSCheckBox cbFillWeekStatistics;
	private ABSRBBtnGroup btnGroupDownPayments;
	private JLabel lblSelectInvoicesBy;
	private ABSRBBtnGroup btnGroupSelectInvoicesBy;
	private JABSCheckBox cbExcludeCustInACluster;
	/**
	 * actionOk passes the inverse of this box to MyThread as excludeManualInvoices.
	 */
	private JABSCheckBox cbIncludeManualInvoices;
	private JLabel lblCluster;
	private ClusterComboBox cmbCluster;
	private JLabel lblForFrequency;
	private InvoiceFrequencyComboBox cmbFrequency;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * When ticked, actionOk replaces the customer range with 0 to 999999999999.
	 */
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromInvoiceNumber;
	/**
	 * 18-digit positive number field in which 0 stands for an empty entry in every check.
	 */
	private JABSNumberTextField fromInvoiceNumber;
	private JLabel lblToInvoiceNumber;
	private JABSNumberTextField toInvoiceNumber;
	private JLabel lblFromInvoiceDate;
	private JABSDateField dfFromInvoiceDate;
	private JABSRedisplayDate rdFromInvoiceDate;
	private JLabel lblToInvoiceDate;
	private JABSDateField dfToInvoiceDate;
	private JABSRedisplayDate rdToInvoiceDate;
	private JLabel lblSelectInvoicesFor;
	private JABSCheckBox cbCustomers;
	/**
	 * Its selected value (1, 0 or 2) is passed to the server unchanged as pwbSelection.
	 */
	private ABSRBBtnGroup btnGroupResidentialServices;
	private JABSCheckBox cbClients;
	private JLabel lblFromClient;
	private JABSClientSearchField srfFromClient;
	private JLabel lblToClient;
	private JABSClientSearchField srfToClient;
	private JABSCheckBox cbAllClients;
	private JABSCheckBox cbDoNotPrintInvoices;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPrintAppendixes;
	private JABSCheckBox cbAppendixCopies;
	private JABSCheckBox cbPrintSeparator;
	/**
	 * Placed on the panel only for HPL, but its state is still managed by checkMentionReprint and
	 * passed to MyThread for every company.
	 */
	private JABSCheckBox cbMentionReprint;
	/**
	 * Hidden unless one of the three external export modules is active. Its selection controls
	 * which invoices with print value 2 MyThread skips.
	 */
	private JABSCheckBox cbIncludeExternalInvoices;
	private JABSCheckBox cbIncludePayByCustomerInvoices;

	/**
	 * True when the plant has the PWBBASIS module. The client rows are laid out only then, and
	 * updateClientSrf returns at once when it is false.
	 */
	boolean hasPWB;
	/**
	 * Normalized to 1 or 2. Method 2 disables copies and appendixes in the dialog and sends
	 * MyThread down the fast report path.
	 */
	int printInvoiceMethod;
	boolean printSeparatorSheet;
	/**
	 * True when the PRINTSEPARATORSHEET setting is more than a default. In that case the separator
	 * checkbox follows the setting and cannot be edited.
	 */
	boolean printSeparatorSheetIsFixed;
	/**
	 * When true, invoices with a pre-billed amount of 0 get no invoice report and no appendixes.
	 * They are also dropped from the finalize preview list.
	 */
	boolean bFinalizeZeroAmount;
	boolean isHPL;
	/**
	 * Cached result of isCustomer_UND. It turns action 4 into a date-only export layout and
	 * validation path.
	 */
	boolean isUND;
	boolean hasWeekStatistics;
	/**
	 * Default enabled and ticked state of the week-statistics box for action 2.
	 */
	boolean useTurnoverGroup;
	
	/**
	 * Set at the end of the constructor. MyThread passes it to PrintInvoiceReportNew as the dialog
	 * name.
	 */
	protected String dlgName;

	private boolean testForPrintingPurpose = false;
      /**
       * When true, finalizing rejects a from-date that lies in an earlier month than today.
       */
      private boolean isRestrictInvoiceDate;

	/**
	 * Sets the title and attaches listeners, then forces the initial client state: clients off and
	 * disabled, customers on, residential option 2. The listeners are attached before these calls,
	 * so the shared item listener can already react to the checkbox changes.
	 */
	public PrintEUInvoicesForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titlePrint_Invoices"));
		attachListeners();

		cbClients.setSelected(false);
		cbAllClients.setSelected(false);
		srfFromClient.setEnabled(false);
		srfToClient.setEnabled(false);
		cbCustomers.setSelected(true);
		btnGroupResidentialServices.setSelectedValue(2);
		
		this.dlgName = "PrintEUInvoices";
	}

	/**
	 * True only when the plant has the EDIFAKT module and the company short name matches the NMI
	 * code, ignoring case. Any exception yields false. The server is asked again on every call,
	 * and several methods call this repeatedly.
	 */
	public boolean hasEdiFakt() {
		try {
			boolean moduleActive = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				"EDIFAKT");
			boolean companyOK = CustomerCode.NMI.getCode().equalsIgnoreCase(
				ProxyAppServer.getInstance().getConfigurationMgr()
					.getCompanyShortName());
			return moduleActive && companyOK;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * First of three external export module checks. Together they decide whether the
	 * external-invoice checkboxes are shown and enabled. Any exception counts as false.
	 */
	public boolean hasExtInvoicesStralfors() {
		try {
			boolean moduleActive = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				"EXTINVOICESTRALFORS");
			return moduleActive;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Second external export module check, with the same false-on-error rule. When true, the
	 * pay-by-customer checkbox also becomes visible.
	 */
	public boolean hasExportInvoicesItella() {
		try {
			boolean moduleActive = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				"EXPORTINVOICESITELLA");
			return moduleActive;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * When true, customer fields filter by an activity-level frequency criterion and the separate
	 * EDI checkbox is not laid out. The server is queried on every call.
	 */
	public boolean hasInvoicePerActivity() {
		try {
			boolean moduleActive = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				"INVOICEPERACTIVITY");
			return moduleActive;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Third external export module check. Unlike the other two, it makes cbIncludeExternalInvoices
	 * visible but not the pay-by-customer checkbox.
	 */
	public boolean hasExportInvoicesSMG() {
		try {
			boolean moduleActive = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				"EXPORTINVOICESSMG");
			return moduleActive;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Down-payment buttons are laid out only when the DOWNPAYMENTS module is active and the
	 * billing manager reports invoice line type 32 as defined for the plant. Both must hold, and
	 * any exception counts as false.
	 */
	public boolean hasDownPayments() {
		try {
			boolean moduleActive = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"DOWNPAYMENTS");
			boolean invoiceLineTypeOK = ProxyAppServer.getInstance()
					.getBillingMgr().isInvoiceLineTypeDefinedPerPlant(32);
			return moduleActive && invoiceLineTypeOK;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Compares the server's database code, not the company short name used by hasEdiFakt, with the
	 * NLI code, ignoring case. Returns false on any error.
	 */
	protected boolean isCustomer_NLI () {
		try {
			return CustomerCode.NLI.getCode().
					equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Same database-code comparison against the UND code. initializeMainPanel caches the result in
	 * isUND.
	 */
	protected boolean isCustomer_UND () {
		try {
			return CustomerCode.UND.getCode().
					equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Builds the action options. The export option (value 4) is added when EDI applies and either
	 * invoice-per-activity is active or the database is NLI or UND. Worked through, isEdiFakt
	 * equals (hasEdiFakt and hasInvoicePerActivity) or NLI or UND, the same test
	 * initializeMainPanel uses before placing getRBButton(4). Example: the EDI module without
	 * invoice-per-activity gives four options, and EDI then appears only as cbExportEDIFakt.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PrintEUInvoicesForm_Res");

		ActionRBBtnGroup() {
			
			boolean isCustomerUND = isCustomer_UND();
			boolean isEdiFakt = hasEdiFakt() || isCustomer_NLI() || isCustomerUND;
			boolean hasInvoicePerActivit = hasInvoicePerActivity();
			// Clears the export flag when none of the three conditions holds, even if hasEdiFakt
			// was true.
			if (!hasInvoicePerActivit && !isCustomer_NLI() && !isCustomerUND) {
				isEdiFakt = false;
			}

			// Positions and values differ: index 3 holds value 5 and index 4 holds value 4, so
			// buttons are addressed by value, never by position.
			optionValues = new int[isEdiFakt ? 5 : 4];
			optionText = new String[isEdiFakt ? 5 : 4];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbActionPrint_Test_Invoices");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbActionFinalize_Print_Final");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbActionReprint_Final");
			optionValues[3] = 5;
			optionText[3] = res.getString("rbActionReprint_FinalCopies");
			if (isEdiFakt) {
				optionValues[4] = 4;
				// UND gets its own label. The value stays 4 either way, and for UND choosing it
				// calls setUNDSelection(true).
				optionText[4] = isCustomerUND ? res.getString("rbExport_Und") 
						                      : res.getString("rbExport_EDIFakt");
			}
		}
	}

	/**
	 * Three modes: 1 cluster, 2 frequency plus customer range, 3 invoice number and date range.
	 * MyRBChangeListener enables the matching inputs, and actionOk builds its criteria from the
	 * same value.
	 */
	private class SelectInvoicesByRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PrintEUInvoicesForm_Res");

		SelectInvoicesByRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSelectInvoicesCluster");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSelectInvoicesFrequency_Customer");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbSelectInvoicesInvoice_Number_Date");
		}
	}

	/**
	 * Values are laid out in the order 1, 0, 2. Value 2 is the default that several methods
	 * restore. Value 0 is forced when the single chosen customer has no residential settings.
	 */
	private class ResidentialServicesRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PrintEUInvoicesForm_Res");

		ResidentialServicesRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbResidentialOnly");
			optionValues[1] = 0;
			optionText[1] = res.getString("rbOtherOnly");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbAll");
		}
	}

	/**
	 * Two options with values 1 and 2. actionOk requests down-payment invoices only when 2 is
	 * selected.
	 */
	private class DownPaymentsRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PrintEUInvoicesForm_Res");

		DownPaymentsRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbDownPayments0");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbDownPayments1");
		}
	}

	/**
	 * Re-scopes both customer search fields to the selected frequency and pre-fills them with the
	 * lowest and highest matching customer. Does nothing when no frequency is chosen. Frequency
	 * number 200 takes its own branch, which drops the frequency filter and uses the general
	 * min/max customer lookups. A failed lookup is reported through ExceptionHandler and leaves
	 * the field empty, because the variable stays null.
	 */
	private void refreshCustomers() {
		if (cmbFrequency.getSelectedItem() == null) {
			return;
		}
		boolean hasInvoicePerActivit = hasInvoicePerActivity();

		Customer minCustomer = null;
		Customer maxCustomer = null;
		if (((InvoiceFrequency) cmbFrequency.getSelectedItem())
				.getInvoiceFrequencyNumber() == 200) {
			try {
				minCustomer = (Customer) ProxyAppServer.getInstance()
						.getCustomerMgr().getMinCustomer(false, true,
							ABSSettings.getCurrentBusinessUnit().getID(),
							false, true);
				maxCustomer = (Customer) ProxyAppServer.getInstance()
						.getCustomerMgr().getMaxCustomer(false, true,
							ABSSettings.getCurrentBusinessUnit().getID(),
							false, true);
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			// Which filter is cleared depends on the module, mirroring the two ways a frequency
			// filter is applied further down.
			if (hasInvoicePerActivit) {
				srfFromCustomer.setAdditionalSelectionCriteria(null);
				srfToCustomer.setAdditionalSelectionCriteria(null);
			}
			else {
				// Passes -1L in place of a frequency ID.
				srfFromCustomer.setFilterForInvoiceFrequency(-1L);
				srfToCustomer.setFilterForInvoiceFrequency(-1L);
			}
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);

			srfFromCustomer.setMinValue(minCustomer);
			srfToCustomer.setMinValue(maxCustomer);
			// This branch also removes any consolidated-invoice filter that an action change may
			// have set.
			srfFromCustomer.removeFilterForConsolidatedInvoice();
			srfToCustomer.removeFilterForConsolidatedInvoice();
			return;
		}

		InvoiceFrequency invoiceFrequency = (InvoiceFrequency) cmbFrequency
				.getSelectedItem();
		if (hasInvoicePerActivit) {
			// With invoice-per-activity, the frequency restriction becomes an extra
			// SelectionCriteria condition on INVOICEFREQUENCYPERACTIVITY holding the frequency ID,
			// instead of the field's own frequency filter. One criteria object is shared by both
			// fields.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("INVOICEFREQUENCYPERACTIVITY",
				1, Long.valueOf(invoiceFrequency.getID()),
				9);
			srfFromCustomer.setAdditionalSelectionCriteria(sc);
			srfToCustomer.setAdditionalSelectionCriteria(sc);
		}
		else {
			srfFromCustomer.setFilterForInvoiceFrequency(invoiceFrequency
				.getID());
			srfToCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());
		}

		try {
			// Uses the invoice-specific min/max lookups keyed by business unit and frequency ID,
			// unlike the branch above.
			minCustomer = ProxyAppServer.getInstance().getCustomerMgr()
					.getMinInvCustomer(
						ABSSettings.getCurrentBusinessUnit().getID(),
						invoiceFrequency.getID());
			maxCustomer = ProxyAppServer.getInstance().getCustomerMgr()
					.getMaxInvCustomer(
						ABSSettings.getCurrentBusinessUnit().getID(),
						invoiceFrequency.getID());
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		srfFromCustomer.setPersistentObject(minCustomer);
		srfToCustomer.setPersistentObject(maxCustomer);
		// In this branch only the from-field gets a minimum value.
		srfFromCustomer.setMinValue(minCustomer);
	}

	/**
	 * Disabling also clears the chosen cluster so that no hidden cluster stays selected. The
	 * cluster list is reloaded only when enabling.
	 */
	private void setClusterSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbCluster.clearField();
		}
		cmbCluster.setEnabled(enabled);
		if (enabled)
			cmbCluster.refresh();
	}

	/**
	 * Turns the whole frequency and customer block on or off. Disabling also clears the frequency,
	 * both customers and the All tick, so returning to this mode starts empty.
	 */
	private void setFrequencySelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFrequency.clearField();
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllCustomers.setSelected(false);
		}

		cbAllCustomers.setEnabled(enabled);
		cmbFrequency.setEnabled(enabled);
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}

	/**
	 * The invoice-number fields follow the flag. The to-date also stays enabled for action 2,
	 * because actionOk demands a maximum invoice date whenever finalizing, in every mode.
	 */
	private void setInvoiceNumberSelectionEnabled(boolean enabled) {
		if (!enabled) {
			fromInvoiceNumber.clearField();
			toInvoiceNumber.clearField();
		}

		fromInvoiceNumber.setEnabled(enabled);
		toInvoiceNumber.setEnabled(enabled);
		dfToInvoiceDate.setEnabled(enabled
				|| (btnGroupAction.getSelectedValue() == 2));
	}

	/**
	 * Offers the checkbox only for action 2 and always resets it to unticked. When from and to
	 * name the same customer, the box is pre-ticked if that customer's print-invoice value is
	 * anything but 1. Billing info not already on the customer is loaded from the server. A
	 * missing record is only logged, any other error is reported, and in both cases the box stays
	 * unticked.
	 */
	private void setDoNotPrintInvoicesEnabled() {
		cbDoNotPrintInvoices
				.setEnabled(btnGroupAction.getSelectedValue() == 2);
		cbDoNotPrintInvoices.setSelected(false);
		if (btnGroupAction.getSelectedValue() == 2
				&& srfFromCustomer.getSelectedCustomer() != null
				&& srfToCustomer.getSelectedCustomer() != null
				&& srfFromCustomer.getSelectedCustomer().equals(
					srfToCustomer.getSelectedCustomer())) {
			Customer c = srfFromCustomer.getSelectedCustomer();
			CustomerBillingInfo cbi = c.getCustomerBillingInfo();
			if (cbi == null) {
				try {
					cbi = (CustomerBillingInfo) ProxyAppServer.getInstance()
							.getCustomerMgr()
							.genericLoad(c.getID(), CustomerBillingInfo.class, false);
				} catch (NoDataFoundException ndfEx) {
					// Logs without a dialog, with timestamp, dialog title, customer and a stack
					// frame, so a customer without billing info does not interrupt the selection.
					ExceptionHandler.addToLogNoDialogMessage(
							String.format(
									"%s: '%s' dialog WARNING: No CustomerBillingInfo found for [ Customer= %s ] / [ code.Line= %s ]",
									ABSUtil.getCurrentDateTimeToString(),
									getTitle(),
									c.toString(),
									Thread.currentThread().getStackTrace()[1]));
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
			if (cbi != null)
				if (cbi.getPrintInvoice() != 1)
					cbDoNotPrintInvoices.setSelected(true);
		}
	}

	/**
	 * Resets both external-invoice boxes to disabled and unticked, then acts only when one of the
	 * three export modules is active. For actions 2 and 3 they are enabled and ticked unless
	 * do-not-print is ticked. For actions 1 and 5 they are ticked but stay disabled. For action 4
	 * they stay cleared. Example: action 3 with do-not-print unticked ends with both boxes enabled
	 * and ticked.
	 */
	private void setExtInvoiceStralforsEnabled() {
		cbIncludeExternalInvoices.setEnabled(false);
		cbIncludeExternalInvoices.setSelected(false);
		cbIncludePayByCustomerInvoices.setEnabled(false);
		cbIncludePayByCustomerInvoices.setSelected(false);

		if (hasExtInvoicesStralfors() || hasExportInvoicesItella()
				|| hasExportInvoicesSMG()) {
			if (btnGroupAction.getSelectedValue() == 2
					|| btnGroupAction.getSelectedValue() == 3) {
				cbIncludeExternalInvoices.setEnabled(!cbDoNotPrintInvoices.isSelected());
				cbIncludeExternalInvoices.setSelected(!cbDoNotPrintInvoices.isSelected());
				// Visibility is fixed in initializeMainPanel. With only the third module active,
				// the hidden pay-by-customer box therefore stays unticked after the reset above.
				if (cbIncludePayByCustomerInvoices.isVisible()) {
					cbIncludePayByCustomerInvoices.setEnabled(!cbDoNotPrintInvoices.isSelected());
					cbIncludePayByCustomerInvoices.setSelected(!cbDoNotPrintInvoices.isSelected());
				}
			}
			if (btnGroupAction.getSelectedValue() == 1
					|| btnGroupAction.getSelectedValue() == 5) {
				cbIncludeExternalInvoices.setSelected(true);
				if (cbIncludePayByCustomerInvoices.isVisible()) {
					cbIncludePayByCustomerInvoices.setSelected(true);
				}
			}
		}
	}

	/**
	 * Derives preview availability from do-not-print, the action and the selection mode.
	 * Do-not-print disables preview and copies, action 5 enables an unticked preview, and action 1
	 * enables and ticks it. Other actions allow preview only when the selection names a single
	 * customer or invoice. Every path ends with checkAppendixPrinting and
	 * refreshPrintSeparatorSheet, which read the new preview state.
	 */
	private void setPreviewEnabled() {

		if (cbDoNotPrintInvoices.isSelected()) {

			cbPreview.setSelected(false);
			cbPreview.setEnabled(false);
			cbUseInvoiceCopies.setSelected(false);
			if (cbUseInvoiceCopies.isEnabled())
				cbUseInvoiceCopies.setEnabled(false);
			checkAppendixPrinting();
			refreshPrintSeparatorSheet();
			return;
		}
		else {

			// Recomputes invoice copies for actions 2 and 3, so unticking do-not-print brings
			// copies back. Print method 2 keeps them off.
			if (btnGroupAction.getSelectedValue() == 2
					|| btnGroupAction.getSelectedValue() == 3) {
				cbUseInvoiceCopies
						.setEnabled(printInvoiceMethod != 2);
				cbUseInvoiceCopies.setSelected(cbUseInvoiceCopies.isEnabled());
			}
			if (btnGroupAction.getSelectedValue() == 5) {
				cbPreview.setSelected(false);
				cbPreview.setEnabled(true);
				checkAppendixPrinting();
				refreshPrintSeparatorSheet();
				return;
			}

			if (btnGroupAction.getSelectedValue() == 1) {
				cbPreview.setSelected(true);
				cbPreview.setEnabled(true);
			}
			else
				switch (btnGroupSelectInvoicesBy.getSelectedValue()) {
				// A cluster selection never allows preview for actions 2, 3 or 4.
				case 1:
					cbPreview.setSelected(false);
					cbPreview.setEnabled(false);
					break;
				case 2:
					// Preview is offered only for a one-customer range, and action 4 still keeps
					// it disabled. Example: customers 1001 to 1001 enable it, 1001 to 1005 disable
					// it.
					if (srfFromCustomer.getSelectedCustomer() != null
							&& srfToCustomer.getSelectedCustomer() != null
							&& srfFromCustomer.getSelectedCustomer().equals(
								srfToCustomer.getSelectedCustomer())) {
						cbPreview.setSelected(false);
						cbPreview
								.setEnabled(btnGroupAction.getSelectedValue() != 4);
					}
					else {
						cbPreview.setSelected(false);
						cbPreview.setEnabled(false);
					}
					break;
				case 3:
					// A from-number of 0 means empty, so 0 to 0 does not count. Example: 500 to
					// 500 enables preview, 500 to 510 disables it.
					if (fromInvoiceNumber.getValue() != 0
							&& fromInvoiceNumber.getValue() == toInvoiceNumber
									.getValue()) {
						cbPreview.setSelected(false);
						cbPreview.setEnabled(true);
					}
					else {
						cbPreview.setSelected(false);
						cbPreview.setEnabled(false);
					}
					break;
				default:
					break;
				}
		}
		checkAppendixPrinting();
		refreshPrintSeparatorSheet();
	}

	/**
	 * Aligns the client controls with the customer range and returns at once without PWBBASIS. The
	 * first branch covers a range or a missing customer: it re-enables Clients and the residential
	 * buttons when updateClientSelection is true, but never All clients. The second covers one
	 * customer with residential settings: it scopes both client fields to that customer. The third
	 * covers one customer without them: clients are locked off and residential option 0 is forced.
	 */
	private void updateClientSrf(boolean updateClientSelection) {
		if (!hasPWB)
			return;
		Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
		Customer toCustomer = srfToCustomer.getSelectedCustomer();

		// Customers are compared by ID here, whereas setDoNotPrintInvoicesEnabled and
		// setPreviewEnabled use equals.
		if (fromCustomer == null || toCustomer == null
				|| fromCustomer.getID() != toCustomer.getID()) {
			if (updateClientSelection) {
				cbClients.setEnabled(true);
				btnGroupResidentialServices
						.getRBButton(1)
						.setEnabled(true);
				btnGroupResidentialServices.getRBButton(0)
						.setEnabled(true);
				btnGroupResidentialServices.getRBButton(2)
						.setEnabled(true);
				btnGroupResidentialServices.setSelectedValue(2);
			}
			cbAllClients.setEnabled(false);
			// All clients mirrors the Clients tick. In frequency mode actionOk therefore sends the
			// full client range 0 to 999999999999 whenever clients are chosen for several
			// customers.
			cbAllClients.setSelected(cbClients.isSelected());
		}
		else if (fromCustomer.getCustomerResidentialSettings() != null) {
			if (cbClients.isSelected()) {
				cbAllClients.setEnabled(true);
				// Ticking Clients for a single customer defaults to all clients. The from/to
				// client fields stay disabled until All is unticked.
				cbAllClients.setSelected(true);
			}
			else {
				cbAllClients.setEnabled(false);
				cbAllClients.setSelected(false);
			}

			srfFromClient.setCustomerToFilterFor(fromCustomer);
			srfToClient.setCustomerToFilterFor(fromCustomer);
			srfFromClient.setEnabled(cbClients.isSelected()
					&& !cbAllClients.isSelected());
			srfToClient.setEnabled(cbClients.isSelected()
					&& !cbAllClients.isSelected());
			if (updateClientSelection) {
				cbClients.setEnabled(true);
				btnGroupResidentialServices
						.getRBButton(1)
						.setEnabled(true);
				btnGroupResidentialServices.getRBButton(0)
						.setEnabled(true);
				btnGroupResidentialServices.getRBButton(2)
						.setEnabled(true);
			}
		}
		else {
			cbAllClients.setEnabled(false);
			cbAllClients.setSelected(false);
			if (updateClientSelection) {
				cbClients.setEnabled(false);
				cbClients.setSelected(false);
				srfFromClient.setEnabled(false);
				srfToClient.setEnabled(false);
				btnGroupResidentialServices
						.getRBButton(1)
						.setEnabled(false);
				btnGroupResidentialServices.getRBButton(0)
						.setEnabled(true);
				btnGroupResidentialServices.getRBButton(2)
						.setEnabled(false);
				// Only option 0, the rbOtherOnly choice, stays usable and is selected, because
				// this customer has no residential settings.
				btnGroupResidentialServices.setSelectedValue(0);
			}

		}
	}

	/**
	 * Single item listener for the four customer and client checkboxes. It dispatches on the event
	 * source.
	 */
	private class MyItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getSource() == cbAllCustomers) {
				// Ticking All customers disables and empties both customer fields. Unticking
				// re-enables them without restoring earlier values.
				srfFromCustomer.setEnabled(ie.getStateChange() != ItemEvent.SELECTED);
				srfToCustomer.setEnabled(ie.getStateChange() != ItemEvent.SELECTED);
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					srfFromCustomer.setPersistentObject(null);
					srfToCustomer.setPersistentObject(null);
				}
				cbAllClients.setEnabled(false);
				cbAllClients.setSelected(cbClients.isSelected());
				// With the fields emptied, updateClientSrf sees null customers and takes its
				// multi-customer branch.
				updateClientSrf(true);
				setPreviewEnabled();
			}
			else if (ie.getSource() == cbAllClients) {
				Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
				Customer toCustomer = srfToCustomer.getSelectedCustomer();

				// From/to client fields are usable only for a single customer and only while All
				// clients is unticked. Both are emptied on every change.
				boolean oneCustomerSelected = fromCustomer != null
						&& toCustomer != null
						&& fromCustomer.getID() == toCustomer.getID();

				srfFromClient.setEnabled(oneCustomerSelected
						&& ie.getStateChange() != ItemEvent.SELECTED);
				srfToClient.setEnabled(oneCustomerSelected
						&& ie.getStateChange() != ItemEvent.SELECTED);
				srfFromClient.setPersistentObject(null);
				srfToClient.setPersistentObject(null);
			}
			else if (ie.getSource() == cbClients) {
				// Passing false leaves the residential buttons untouched, so only the client
				// controls react.
				updateClientSrf(false);
			}
			else if (ie.getSource() == cbCustomers) {
				// Unticking Customers disables all three residential buttons, though the selection
				// is still reset to 2. Client state is refreshed only on ticking.
				boolean enab = (ie.getStateChange() == ItemEvent.SELECTED);
				btnGroupResidentialServices.getRBButton(
					0).setEnabled(enab);
				btnGroupResidentialServices.getRBButton(1).setEnabled(enab);
				btnGroupResidentialServices.getRBButton(2).setEnabled(enab);
				btnGroupResidentialServices.setSelectedValue(2);
				
				if (enab) updateClientSrf(true);
			}
		}
	}
	
	/**
	 * Switches between the UND export layout (isReprint true, used for action 4) and the normal
	 * layout. The export layout relabels the from-date as an export date and forces do-not-print
	 * on. It disables every other selection: modes, cluster, frequency, invoice numbers, manual
	 * and cluster options, EDI, to-date, separator and, with PWB, all customer and client
	 * controls. The normal layout re-enables the modes and clicks mode 1.
	 */
	private void setUNDSelection (boolean isReprint) {
		if (isReprint) {
			lblFromInvoiceDate.setText(res.getString("dfExportDate"));
			
			cbUseInvoiceCopies.setEnabled(false); 
			cbUseInvoiceCopies.setSelected(false);
			
			btnGroupSelectInvoicesBy.setOptionEnabled(
					1, false);
			btnGroupSelectInvoicesBy.setOptionEnabled(
					2, false);
			btnGroupSelectInvoicesBy.setOptionEnabled(
					3, false);
			
			setClusterSelectionEnabled(false);
			setFrequencySelectionEnabled(false);
			setInvoiceNumberSelectionEnabled(false);
			
			cbIncludeManualInvoices.setEnabled(false); 
			cbIncludeManualInvoices.setSelected(false);

			cbExcludeCustInACluster.setEnabled(false);
			cbExcludeCustInACluster.setSelected(false);

			cbExportEDIFakt.setEnabled(false);
			cbExportEDIFakt.setSelected(false);

			dfToInvoiceDate.clearField();
			dfToInvoiceDate.setEnabled(false);

			// Ticked before the preview and external-invoice updates run, so both take their
			// do-not-print branches and clear preview, copies, appendixes and external options.
			cbDoNotPrintInvoices.setSelected(true);
			cbDoNotPrintInvoices.setEnabled(false);
			
			setPreviewEnabled();
			
			setExtInvoiceStralforsEnabled();
			
			cbPrintSeparator.setSelected(false);
	        cbPrintSeparator.setEnabled(false);

			if (hasPWB) {
				cbCustomers.setSelected(false);
				cbCustomers.setEnabled(false);
				btnGroupResidentialServices.setOptionEnabled(
						1, false);
				btnGroupResidentialServices.setOptionEnabled(
						0, false);
				btnGroupResidentialServices.setOptionEnabled(
						2, false);
				cbClients.setSelected(false);
				cbClients.setEnabled(false);
				srfFromClient.clearField();
				srfFromClient.setEnabled(false);
				srfToClient.clearField();
				srfToClient.setEnabled(false);
				cbAllClients.setSelected(false);
				cbAllClients.setEnabled(false);
			}

		} else {
			lblFromInvoiceDate.setText(res.getString("lblInvoice_Date"));
			
			btnGroupSelectInvoicesBy.setOptionEnabled(
    				1, true);
    		btnGroupSelectInvoicesBy.setOptionEnabled(
    				2, true);
    		btnGroupSelectInvoicesBy.setOptionEnabled(
    				3, true);
    		btnGroupSelectInvoicesBy.getRBButton(1).doClick();
    		
			// Each action case in MyRBChangeListener calls setDoNotPrintInvoicesEnabled after this
			// method, which settles the final state of this box.
			cbDoNotPrintInvoices.setSelected(false);
			cbDoNotPrintInvoices.setEnabled(true);
			
			setPreviewEnabled();
			
			setExtInvoiceStralforsEnabled();

			cbPrintSeparator.setSelected(false);
	        cbPrintSeparator.setEnabled(true);
	        
			if (hasPWB) {
				btnGroupResidentialServices.setOptionEnabled(
						1,
						true);
				btnGroupResidentialServices.setOptionEnabled(
						0,
						true);
				btnGroupResidentialServices.setOptionEnabled(
						2,
						true);
				
				cbClients.setEnabled(true);
				cbClients.setSelected(false);
				
				cbAllClients.setSelected(false);
				srfFromClient.setEnabled(false);
				srfToClient.setEnabled(false);
				
				cbCustomers.setEnabled(true);
				cbCustomers.setSelected(true);
				btnGroupResidentialServices.setSelectedValue(2);
			}
		}
	}

	/**
	 * One instance is attached to each of the three radio groups, and each reacts only to its own
	 * source. Residential group changes match neither test and do nothing here. For the action
	 * group every case resets copies, mode availability, EDI, do-not-print, preview, consolidated
	 * filters, the to-date and week statistics. After the switch, appendix, reprint-mention and
	 * external-invoice state are recomputed.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupAction) {
				switch (btnGroupAction.getSelectedValue()) {
				// Test print: cluster mode is forced, invoice-number mode disabled, EDI and copies
				// cleared, and consolidated filters removed.
				case 1:
					if (isUND) setUNDSelection(false);
					cbUseInvoiceCopies.setSelected(false);
					cbUseInvoiceCopies.setEnabled(false);
					btnGroupSelectInvoicesBy
							.setSelectedValue(1);
					btnGroupSelectInvoicesBy.setOptionEnabled(
						3, false);
					cbExportEDIFakt.setEnabled(false);
					cbExportEDIFakt.setSelected(false);

					// Do-not-print is settled before setPreviewEnabled because that method reads
					// it.
					setDoNotPrintInvoicesEnabled();

					setPreviewEnabled();
					srfFromCustomer.removeFilterForConsolidatedInvoice();
					srfToCustomer.removeFilterForConsolidatedInvoice();
					dfToInvoiceDate
							.setEnabled(btnGroupSelectInvoicesBy
									.getSelectedValue() == 3);
					if (hasWeekStatistics) {
						cbFillWeekStatistics.setSelected(false);
						cbFillWeekStatistics.setEnabled(false);
					}
					break;
					
				// Finalize: copies follow the print method, and invoice-number mode is disabled.
				// EDI is enabled, but pre-ticked only for EDI or NLI without invoice-per-activity.
				// The to-date is always enabled because actionOk requires it for action 2.
				case 2:
					if (isUND) setUNDSelection(false);
					cbUseInvoiceCopies
							.setEnabled(printInvoiceMethod != 2);
					cbUseInvoiceCopies.setSelected(cbUseInvoiceCopies.isEnabled());
					btnGroupSelectInvoicesBy
							.setSelectedValue(1);
					btnGroupSelectInvoicesBy.setOptionEnabled(
						3, false);
					cbExportEDIFakt.setEnabled(true);
					if ((hasEdiFakt() || isCustomer_NLI()) && !hasInvoicePerActivity()) {
						cbExportEDIFakt.setSelected(true);
					}

					setDoNotPrintInvoicesEnabled();

					setPreviewEnabled();
					// Without PWBBASIS, both customer fields get the consolidated-invoice filter
					// with false.
					if (!hasPWB) {
						srfFromCustomer.setFilterForConsolidatedInvoice(false);
					}
					if (!hasPWB) {
						srfToCustomer.setFilterForConsolidatedInvoice(false);
					}
					dfToInvoiceDate.setEnabled(true);
					// Week statistics are offered and ticked only when the turnover-group setting
					// is on.
					if (hasWeekStatistics) {
						cbFillWeekStatistics.setEnabled(useTurnoverGroup);
						cbFillWeekStatistics.setSelected(useTurnoverGroup);
					}
					break;

				// Reprint: invoice-number mode becomes available, and the current mode is kept
				// rather than reset to cluster.
				case 3:
					if (isUND) setUNDSelection(false);
					cbUseInvoiceCopies
							.setEnabled(printInvoiceMethod != 2);
					cbUseInvoiceCopies.setSelected(cbUseInvoiceCopies.isEnabled());
					btnGroupSelectInvoicesBy
						.setOptionEnabled(
							3, true);
					cbExportEDIFakt.setEnabled(false);
					cbExportEDIFakt.setSelected(false);
					if (!hasPWB) {
						srfFromCustomer.setFilterForConsolidatedInvoice(false);
					}
					if (!hasPWB) {
						srfToCustomer.setFilterForConsolidatedInvoice(false);
					}
					setDoNotPrintInvoicesEnabled();

					setPreviewEnabled();
					dfToInvoiceDate
							.setEnabled(btnGroupSelectInvoicesBy
									.getSelectedValue() == 3);
					if (hasWeekStatistics) {
						cbFillWeekStatistics.setSelected(false);
						cbFillWeekStatistics.setEnabled(false);
					}
					break;

				// Export: for UND the whole dialog switches to the date-only layout. Otherwise
				// copies and the EDI box are cleared and invoice-number mode is allowed. actionOk
				// still exports EDI for action 4 under the EDI condition.
				case 4:
					if (isUND) {
						setUNDSelection(true);
					} else {
					cbUseInvoiceCopies.setEnabled(false);
					cbUseInvoiceCopies.setSelected(false);
					cbExportEDIFakt.setEnabled(false);
					cbExportEDIFakt.setSelected(false);
					btnGroupSelectInvoicesBy
							.setOptionEnabled(
								3,
								true);
					
					setDoNotPrintInvoicesEnabled();

					setPreviewEnabled();
					srfFromCustomer.removeFilterForConsolidatedInvoice();
					srfToCustomer.removeFilterForConsolidatedInvoice();
					dfToInvoiceDate
							.setEnabled(btnGroupSelectInvoicesBy
									.getSelectedValue() == 3);
					
					}
					if (hasWeekStatistics) {
						cbFillWeekStatistics.setSelected(false);
						cbFillWeekStatistics.setEnabled(false);
					}
					break;

				// Reprint copies: like reprint but with copies disabled. setPreviewEnabled offers
				// an unticked preview, and checkMentionReprint ticks the reprint mention.
				case 5:
					if (isUND) setUNDSelection(false);
					cbUseInvoiceCopies.setEnabled(false);
					cbUseInvoiceCopies.setSelected(false);
					btnGroupSelectInvoicesBy
							.setOptionEnabled(
								3,
								true);
					cbExportEDIFakt.setEnabled(false);
					cbExportEDIFakt.setSelected(false);

					if (!hasPWB) {
						srfFromCustomer.setFilterForConsolidatedInvoice(false);
					}
					if (!hasPWB) {
						srfToCustomer.setFilterForConsolidatedInvoice(false);
					}
					setDoNotPrintInvoicesEnabled();

					setPreviewEnabled();
					dfToInvoiceDate
							.setEnabled(btnGroupSelectInvoicesBy
									.getSelectedValue() == 3);
					if (hasWeekStatistics) {
						cbFillWeekStatistics.setSelected(false);
						cbFillWeekStatistics.setEnabled(false);
					}
					break;

				default:
					break;
				}
				// Runs for every action value after the switch, since all three read the action
				// and the preview and do-not-print state just set.
				checkAppendixPrinting();
				checkMentionReprint();
				setExtInvoiceStralforsEnabled();
			}
			// A mode change enables exactly one input block and resets the manual and cluster
			// options. Include-manual is offered only in cluster mode and exclude-cluster only in
			// frequency mode.
			if (evt.getSource() == btnGroupSelectInvoicesBy) {
				switch (btnGroupSelectInvoicesBy.getSelectedValue()) {
				case 1:
					setClusterSelectionEnabled(true);
					setFrequencySelectionEnabled(false);
					setInvoiceNumberSelectionEnabled(false);
					cbExcludeCustInACluster.setEnabled(false);
					cbExcludeCustInACluster.setSelected(false);
					cbIncludeManualInvoices.setEnabled(true);
					cbIncludeManualInvoices.setSelected(false);
					setPreviewEnabled();
					break;

				case 2:
					setClusterSelectionEnabled(false);
					setFrequencySelectionEnabled(true);
					setInvoiceNumberSelectionEnabled(false);
					cbExcludeCustInACluster.setEnabled(true);
					cbIncludeManualInvoices.setEnabled(false);
					cbIncludeManualInvoices.setSelected(false);
					setPreviewEnabled();
					break;

				case 3:
					setClusterSelectionEnabled(false);
					setFrequencySelectionEnabled(false);
					setInvoiceNumberSelectionEnabled(true);
					cbExcludeCustInACluster.setEnabled(false);
					cbExcludeCustInACluster.setSelected(false);
					cbIncludeManualInvoices.setEnabled(false);
					cbIncludeManualInvoices.setSelected(false);
					setPreviewEnabled();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Initial state: current business unit, test-print action, and cluster mode with
	 * invoice-number mode disabled. Copies and do-not-print are off, and the frequency list is
	 * loaded for the business unit with nothing chosen. Runs last in initializeMainPanel, after
	 * every control exists.
	 */
	private void fillDefaults() {
		txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(),
			ABSSettings.getCurrentBusinessUnit().getDescription());
		btnGroupAction.setSelectedValue(1);
		btnGroupSelectInvoicesBy
				.setSelectedValue(1);
		cbUseInvoiceCopies.setSelected(false);
		cbUseInvoiceCopies.setEnabled(false);
		btnGroupDownPayments.setSelectedValue(0);
		cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(),
			1, false, true);
		cmbFrequency.setSelectedItem(null);

		btnGroupSelectInvoicesBy.setOptionEnabled(
			3, false);
		setClusterSelectionEnabled(true);

		cbDoNotPrintInvoices.setSelected(false);
		cbDoNotPrintInvoices.setEnabled(false);
		cbIncludeManualInvoices.setEnabled(true);
		cbIncludeManualInvoices.setSelected(false);
		
		checkMentionReprint();
		setExtInvoiceStralforsEnabled();
		

	}

	/**
	 * Enabled only for actions 3 and 5. Ticked by default for 5, and unticked for 3 and for every
	 * other action. Example: switching from 5 to 3 leaves it enabled but unticked.
	 */
	private void checkMentionReprint() {
		boolean enabled = ((btnGroupAction.getSelectedValue() == 3) || (btnGroupAction
				.getSelectedValue() == 5));
		if (enabled) {
			boolean selected = (btnGroupAction.getSelectedValue() == 5);
			cbMentionReprint.setSelected(selected);
		}
		else {
			cbMentionReprint.setSelected(false);
		}
		cbMentionReprint.setEnabled(enabled);
	}

	private void redisplayClusterFrequency() {
		if (cmbCluster.getSelectedItem() != null) {
			// Picking a cluster copies its invoice frequency into the frequency combo.
			Cluster cluster = (Cluster) cmbCluster.getSelectedItem();
			cmbFrequency.setSelectedItem(cluster.getInvoiceFrequency());
		}
	}

	/**
	 * Copies a non-zero from-number into the to-field, overwriting any earlier to-number. A 0
	 * leaves the to-field untouched. Example: entering 700 yields 700 to 700, which
	 * setPreviewEnabled treats as a single invoice.
	 */
	private void updateToInvoiceNumber() {
		if (fromInvoiceNumber.getValue() != 0) {
			toInvoiceNumber.setValue(fromInvoiceNumber.getValue());
		}
	}

	/**
	 * Always unticks appendix copies. They are enabled only when appendixes are printed and copies
	 * apply (copies ticked or action 2), and never under print method 2.
	 */
	private void checkAppendixCopies() {
		cbAppendixCopies.setSelected(false);
		if (cbPrintAppendixes.isSelected()
				&& (cbUseInvoiceCopies.isSelected() || btnGroupAction
						.getSelectedValue() == 2)) {
			cbAppendixCopies
					.setEnabled(printInvoiceMethod != 2);
		}
		else { // appendix copies can be selected only if invoice copies are requested
			cbAppendixCopies.setEnabled(false);
		}
	}

	/**
	 * Appendixes are possible only for actions 2 and 3 without preview and without do-not-print.
	 * When allowed, they are enabled and ticked unless the print method is 2. Example: action 3,
	 * preview off, method 1 gives ticked appendixes, and checkAppendixCopies then decides copies.
	 */
	private void checkAppendixPrinting() {
		if (cbDoNotPrintInvoices.isSelected()) {
			cbPrintAppendixes.setEnabled(false);
			cbPrintAppendixes.setSelected(false);
			checkAppendixCopies();
		}
		else if ((btnGroupAction.getSelectedValue() != 2
				&& btnGroupAction.getSelectedValue() != 3)
				|| cbPreview.isSelected()) {
			cbPrintAppendixes.setEnabled(false);
			cbPrintAppendixes.setSelected(false);
			cbAppendixCopies.setSelected(false);
			cbAppendixCopies.setEnabled(false);
			return;
		}
		else {
			cbPrintAppendixes
					.setEnabled(printInvoiceMethod != 2);
			cbPrintAppendixes
					.setSelected(printInvoiceMethod != 2);
			checkAppendixCopies();
		}
	}

	/**
	 * Order matters: do-not-print comes first because setPreviewEnabled reads it, and then the
	 * client controls follow the new customer range.
	 */
	private void checkCustomerSelection() {
		setDoNotPrintInvoicesEnabled();
		setPreviewEnabled();
		updateClientSrf(true);
	}

	/**
	 * Ticked when PRINTSEPARATORSHEET is on and preview is off. A fixed setting keeps the box
	 * disabled; otherwise it is editable outside preview. Example: setting on, not fixed, preview
	 * ticked gives an unticked, disabled box.
	 */
	private void refreshPrintSeparatorSheet() {
		if (printSeparatorSheetIsFixed) { // printSeparatorSheet is a fixed value
			cbPrintSeparator.setSelected(printSeparatorSheet && !cbPreview.isSelected());
			cbPrintSeparator.setEnabled(false);
		}
		else {
			cbPrintSeparator.setSelected(printSeparatorSheet && !cbPreview.isSelected());
			cbPrintSeparator.setEnabled(!cbPreview.isSelected());
		}
	}

	/**
	 * Wires the selection chain: a cluster sets the frequency, a frequency re-scopes and pre-fills
	 * the customer range, and any customer change recomputes do-not-print, preview and client
	 * state. Called from the constructor once the controls exist.
	 */
	protected void attachListeners() {
		cmbCluster.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				redisplayClusterFrequency();
			}
		});

		cmbFrequency.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshCustomers();
				checkCustomerSelection();
			}
		});

		srfFromCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A chosen from-customer is copied into the to-field, giving a one-customer range
				// by default. Clearing the from-field leaves the to-field unchanged.
				Customer selCustomer = srfFromCustomer.getSelectedCustomer();
				if (selCustomer != null) {
					srfToCustomer.setPersistentObject(selCustomer);
				}
				checkCustomerSelection();
			}
		});
		srfToCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		MyItemListener myItemListener = new MyItemListener();
		cbAllCustomers.addItemListener(myItemListener);
		cbCustomers.addItemListener(myItemListener);
		cbClients.addItemListener(myItemListener);
		cbAllClients.addItemListener(myItemListener);
	}

	/**
	 * Reads module flags and settings first, because the button-group models, listeners and layout
	 * conditions depend on them. It then creates every control and places them in a grid: action
	 * rows, then invoice selection, client selection (only with PWBBASIS) and miscellaneous
	 * options. fillDefaults comes last. Module-dependent controls are created or placed
	 * conditionally.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		hasPWB = ProxyAppServer.getInstance().hasModule(
			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
			"PWBBASIS");
		isHPL = CustomerCode.HPL.getCode().equalsIgnoreCase(
			ProxyAppServer.getInstance().getCompanyShortName());
		isUND = isCustomer_UND();
		hasWeekStatistics = 
			ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				"WEEKSTATISTICS");
		
		res = ABSResourceBundle.getBundle("PrintEUInvoicesForm_Res");
		bFinalizeZeroAmount = ProxyAppServer.getInstance()
				.getBooleanSettingValue("FINALIZEZEROAMTINVOICES");
    	printInvoiceMethod = ProxyAppServer.getInstance().getIntegerSettingValue("PRINTINVOICEMETHOD");
    	useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
    	// Any stored method other than 1 or 2 falls back to 1; for example 0 or 3 becomes 1.
    	if (printInvoiceMethod != 1 && printInvoiceMethod != 2) {
    		printInvoiceMethod = 1;
    	}
		printSeparatorSheet = ProxyAppServer.getInstance().getBooleanSettingValue("PRINTSEPARATORSHEET");
		// The separator choice counts as fixed whenever the setting is not used as a default.
		// refreshPrintSeparatorSheet then keeps the checkbox disabled.
		printSeparatorSheetIsFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("PRINTSEPARATORSHEET");
		isRestrictInvoiceDate = ProxyAppServer.getInstance().getBooleanSettingValue("RESTRICTINVOICEDATE");

		lblInvoiceSelection = new JABSFaddingLabel();
		lblInvoiceSelection.setText(res.getString("lblInvoice_Selection"));
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
		lblInvoiceBU = new JLabel();
		lblInvoiceBU.setText(res.getString("lblInvoice_Business_Unit"));
		txtBusinessUnit = new JABSRedisplayField();
		txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction"));
		btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
		btnGroupAction.addPropertyChangeListener(new MyRBChangeListener());
		cbExportEDIFakt = new JABSCheckBox();
		cbExportEDIFakt.setText(res.getString("rbExport_EDIFakt"));
		cbUseInvoiceCopies = new JABSCheckBox();
		cbUseInvoiceCopies.setText(res.getString("lblUse_Invoice_Copies"));
		cbUseInvoiceCopies.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkAppendixCopies();
			}
		});
		btnGroupDownPayments = new DownPaymentsRBBtnGroup().createABSRBBtnGroup();
		if (hasWeekStatistics) {
			cbFillWeekStatistics = new JABSCheckBox();
			cbFillWeekStatistics.setText(res.getString("lbFillWeekStatistics"));
			// Without the module the checkbox is never created, which is why later uses check
			// hasWeekStatistics first.
			cbFillWeekStatistics.setEnabled(useTurnoverGroup);
		}
		lblSelectInvoicesBy = new JLabel();
		lblSelectInvoicesBy.setText(res.getString("lblSelect_Invoices_by"));
		btnGroupSelectInvoicesBy = new SelectInvoicesByRBBtnGroup()
				.createABSRBBtnGroup();
		btnGroupSelectInvoicesBy.addPropertyChangeListener(new MyRBChangeListener());
		cbExcludeCustInACluster = new JABSCheckBox();
		cbExcludeCustInACluster.setText(res.getString("cbExcludeCustInACluster"));
		cbIncludeManualInvoices = new JABSCheckBox();
		cbIncludeManualInvoices
				.setText(res.getString("cbIncludeManualInvoices"));
		lblCluster = new JLabel();
		lblCluster.setText(res.getString("rbSelectInvoicesCluster"));
		cmbCluster = ClusterComboBox.createComboBox();
		cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblForFrequency = new JLabel();
		lblForFrequency.setText(res.getString("lblFor_Frequency"));
		cmbFrequency = InvoiceFrequencyComboBox.createComboBox();
		cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both customer fields filter for the invoiced business unit and the active flag, and are
		// linked as a from/to pair below.
		srfFromCustomer.setFilterForInvoicedBU(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForActiveFlag(true);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblto"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForInvoicedBU(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForActiveFlag(true);
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		lblFromInvoiceNumber = new JLabel();
		lblFromInvoiceNumber.setText(res.getString("lblFrom_Invoice_Number"));
		fromInvoiceNumber = new JABSNumberTextField(18);
		fromInvoiceNumber.setPositive(true);
		fromInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Leaving the from-field fills the to-field first, so setPreviewEnabled sees the updated
		// range.
		fromInvoiceNumber.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updateToInvoiceNumber();
				setPreviewEnabled();
			}
		});
		lblToInvoiceNumber = new JLabel();
		lblToInvoiceNumber.setText(res.getString("lblto"));
		toInvoiceNumber = new JABSNumberTextField(18);
		toInvoiceNumber.setPositive(true);
		toInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		toInvoiceNumber.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setPreviewEnabled();
			}
		});
		lblFromInvoiceDate = new JLabel();
		lblFromInvoiceDate.setText(res.getString("lblInvoice_Date"));
		dfFromInvoiceDate = new JABSDateField();
		rdFromInvoiceDate = new JABSRedisplayDate();
		rdFromInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromInvoiceDate.setRedisplayFor(dfFromInvoiceDate);
		lblToInvoiceDate = new JLabel();
		lblToInvoiceDate.setText(res.getString("lblto"));
		dfToInvoiceDate = new JABSDateField();
		linkFromToField(dfFromInvoiceDate, dfToInvoiceDate);
		rdToInvoiceDate = new JABSRedisplayDate();
		rdToInvoiceDate.setRedisplayFor(dfToInvoiceDate);
		rdToInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblClientSelection = new JABSFaddingLabel();
		lblClientSelection.setText(res.getString("titleClientSelection"));
		lblSelectInvoicesFor = new JLabel();
		lblSelectInvoicesFor.setText(res.getString("lblSelectInvoicesFor"));
		cbCustomers = new JABSCheckBox();
		cbCustomers.setText(res.getString("cbCustomers"));
		cbClients = new JABSCheckBox();
		cbClients.setText(res.getString("cbClients"));
		lblFromClient = new JLabel();
		lblFromClient.setText(res.getString("lblFromClient"));
		srfFromClient = new JABSClientSearchField();
		lblFromClient.setLabelFor(srfFromClient);
		lblToClient = new JLabel();
		srfToClient = new JABSClientSearchField();
		lblToClient.setLabelFor(srfToClient);
		cbAllClients = new JABSCheckBox();
		cbAllClients.setText(res.getString("lblAll"));

		btnGroupResidentialServices = new ResidentialServicesRBBtnGroup()
				.createABSRBBtnGroup();
		btnGroupResidentialServices
				.addPropertyChangeListener(new MyRBChangeListener());

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("lblPreview_before_Print"));
		cbPreview.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkAppendixPrinting();
				refreshPrintSeparatorSheet();
			}
		});
		cbPrintAppendixes = new JABSCheckBox();
		cbPrintAppendixes.setText(res.getString("cbPrintAppendixes_Text"));
		cbPrintAppendixes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkAppendixCopies();
			}
		});
		cbAppendixCopies = new JABSCheckBox();
		cbAppendixCopies.setText(res.getString("cbAppendixCopies_Text"));

		cbDoNotPrintInvoices = new JABSCheckBox();
		cbDoNotPrintInvoices.setText(res.getString("cbDoNotPrintInvoices_Text"));
		cbDoNotPrintInvoices.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPreviewEnabled();
				setExtInvoiceStralforsEnabled();
			}
		});

		cbIncludeExternalInvoices = new JABSCheckBox();
		cbIncludeExternalInvoices.setText(res.getString("cbIncludeExtenalPrinted"));
		// Hidden by default. It is made visible further down only for the export modules, and the
		// external-invoice update checks that visibility.
		cbIncludeExternalInvoices.setVisible(false);
		cbIncludePayByCustomerInvoices = new JABSCheckBox();
		cbIncludePayByCustomerInvoices.setText(res.getString("cbIncludePayByCustomer"));
		cbIncludePayByCustomerInvoices.setVisible(false);

		cbPrintSeparator = new JABSCheckBox();
		cbPrintSeparator.setText(res.getString("cbPrintSeparator_Text"));
		
		cbMentionReprint = new JABSCheckBox();
		cbMentionReprint.setText(res.getString("cbMentionReprint_Text"));

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblInvoiceBU, 1, 1, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(txtBusinessUnit, 1, 2, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		// The down-payment buttons sit in column 6 of the first two rows, beside the business unit
		// and the first action.
		if (hasDownPayments()) {
			mainPanel.addComponent(btnGroupDownPayments.getRBButton(1), 1, 6, 3, 1,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		}
		mainPanel.addComponent(lblAction, 2, 1, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(btnGroupAction.getRBButton(1), 2, 2, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		if (hasDownPayments()) {
			mainPanel.addComponent(btnGroupDownPayments.getRBButton(2), 2, 6, 3, 1,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		}
		mainPanel.addComponent(btnGroupAction.getRBButton(2), 3, 2, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		// Shown for EDI or NLI without invoice-per-activity. actionOk applies the same test before
		// reading this box.
		if ((hasEdiFakt() || isCustomer_NLI()) && !hasInvoicePerActivity()) {
			mainPanel.addComponent(cbExportEDIFakt, 3, 6, 3, 1,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		}
		mainPanel.addComponent(btnGroupAction.getRBButton(3), 4, 2, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbUseInvoiceCopies, 4, 6, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(btnGroupAction.getRBButton(5), 5, 2, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		if (isHPL) {
			mainPanel.addComponent(cbMentionReprint, 5, 6, 3, 1,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		}
		if (hasWeekStatistics) {
			mainPanel.addComponent(cbFillWeekStatistics, 6, 6, 3, 1,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		}
		// Same condition under which ActionRBBtnGroup creates option 4, so getRBButton(4) is
		// requested only when that option exists.
		if ((hasEdiFakt() && hasInvoicePerActivity()) || isCustomer_NLI() || isUND) {
			mainPanel.addComponent(btnGroupAction.getRBButton(4), 6, 2, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		}

		mainPanel.addFilledComponent(lblInvoiceSelection, 7, 1, 9, 1,
			GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblSelectInvoicesBy, 8, 1, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addComponent(btnGroupSelectInvoicesBy
				.getRBButton(1), 8, 2);
		mainPanel.addComponent(cmbCluster, 8, 3, 2, 1, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addComponent(btnGroupSelectInvoicesBy
				.getRBButton(2), 9, 2);
		mainPanel.addComponent(cmbFrequency, 9, 3, 2, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addAnchoredComponent(lblFromCustomer, 10, 2,
			GridBagConstraints.WEST);
		mainPanel.addComponent(srfFromCustomer, 10, 3, 2, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToCustomer, 10, 5, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(srfToCustomer, 10, 6, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllCustomers, 10, 9);

		mainPanel.addComponent(cbIncludeManualInvoices, 8, 6, 3, 1);
		mainPanel.addComponent(cbExcludeCustInACluster, 9, 6, 3, 1);

		mainPanel.addComponent(btnGroupSelectInvoicesBy
				.getRBButton(3), 11, 2);
		mainPanel.addComponent(fromInvoiceNumber, 11, 3, 2, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToInvoiceNumber, 11, 5, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(toInvoiceNumber, 11, 6, 3, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		mainPanel.addAnchoredComponent(lblFromInvoiceDate, 12, 2,
			GridBagConstraints.WEST);
		mainPanel.addComponent(dfFromInvoiceDate, 12, 3, 1, 1);
		mainPanel.addComponent(rdFromInvoiceDate, 12, 4, 1, 1);
		mainPanel.addComponent(lblToInvoiceDate, 12, 5, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(dfToInvoiceDate, 12, 6, 1, 1);
		mainPanel.addComponent(rdToInvoiceDate, 12, 7, 2, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		// Client rows are laid out only with PWBBASIS. The client controls are still created
		// otherwise and keep their default state.
		if (hasPWB) {
			mainPanel.addFilledComponent(lblClientSelection, 14, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);

			mainPanel.addComponent(lblSelectInvoicesFor, 15, 1);
			mainPanel.addComponent(cbCustomers, 15, 2);
			// Residential buttons go into one sub-panel in value order 1, 0, 2, spanning six grid
			// columns.
			JPanel myPanel = new JPanel();
			myPanel.add(btnGroupResidentialServices
					.getRBButton(1));
			myPanel.add(btnGroupResidentialServices
					.getRBButton(0));
			myPanel.add(btnGroupResidentialServices.getRBButton(2));
			mainPanel.addComponent(myPanel, 15, 3, 6, 1);

			mainPanel.addComponent(cbClients, 16, 2);
			mainPanel.addComponent(lblFromClient, 17, 2);
			mainPanel.addComponent(srfFromClient, 17, 3, 2, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
			mainPanel.addComponent(lblToClient, 17, 5, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
			mainPanel.addComponent(srfToClient, 17, 6, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
			mainPanel.addComponent(cbAllClients, 17, 9);
		}

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 18, 1, 9, 1,
			GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(cbPreview, 19, 2, 2, 1);	
		mainPanel.addComponent(cbPrintAppendixes, 19, 6, 3, 1);
		mainPanel.addComponent(cbDoNotPrintInvoices, 20, 2, 2, 1);
		mainPanel.addComponent(cbAppendixCopies, 20, 6, 3, 1);
		mainPanel.addComponent(cbPrintSeparator, 21, 6, 3, 1);
		// The visibility set here is what the external-invoice update tests. Pay-by-customer is
		// shown only for the first two export modules.
		if (hasExtInvoicesStralfors() || hasExportInvoicesItella() || hasExportInvoicesSMG()) {
			cbIncludeExternalInvoices.setVisible(true);
			mainPanel.addComponent(cbIncludeExternalInvoices, 19, 4, 2, 1);
			if (hasExtInvoicesStralfors() || hasExportInvoicesItella()) {
				cbIncludePayByCustomerInvoices.setVisible(true);
				mainPanel.addComponent(cbIncludePayByCustomerInvoices, 20, 4, 2, 1);
			}
		}

		fillDefaults();
	}

	/**
	 * Validates the form and starts MyThread. Returns false on any validation failure, a declined
	 * finalize confirmation or a failure creating the thread, and true once the thread has
	 * started. UND export needs only a from-date. Other actions check finalize dates and
	 * confirmation, resolve a language, require Customers or Clients, and build mode-specific
	 * criteria in which -1 marks an unused bound.
	 */
	@Override
	public boolean actionOk() {
		boolean useInvoiceCopies = false;
		long clusterID = -1;
		long frequencyID = -1;
		long minCustomerNumber = -1;
		long maxCustomerNumber = -1;
		long minInvoiceNumber = -1;
		long maxInvoiceNumber = -1;
		java.sql.Date minInvoiceDate = null;
		java.sql.Date maxInvoiceDate = null;
		boolean preview = false;
		boolean printAppendixes = false;
		boolean useAppendixCopies = false;
		String languageCode = "";
		boolean reprint = false;
		Language language = null;
		boolean exportEDIFakt = false;
		long minClientNumber = -1;
		long maxClientNumber = -1;

		// EDI export counts only under the same condition that places its checkbox. It is then on
		// when the box is ticked or action 4 is chosen.
		if ((hasEdiFakt() || isCustomer_NLI()) && !hasInvoicePerActivity()) {
			exportEDIFakt = cbExportEDIFakt.isSelected()
					|| btnGroupAction.getSelectedValue() == 4;
		}

		int actionType = btnGroupAction.getSelectedValue();
		int selectInvoicesBy = btnGroupSelectInvoicesBy.getSelectedValue();

		boolean doNotPrintInvoices;
		
		// UND export skips all other checks. Do-not-print is forced, while preview, copies,
		// appendixes, reprint and the language code keep their initial false and empty values.
		if (isUND && actionType == 4) {
			if (dfFromInvoiceDate.getDate() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgInvoice_date_should"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minInvoiceDate = dfFromInvoiceDate.getSQLDate();
			doNotPrintInvoices = true;
		}
		else {
			if (actionType == 2) {
				// With RESTRICTINVOICEDATE on, a finalize from-date that compareSQLDateMonths
				// places below the current month is rejected. Example: a date last month fails,
				// any day this month passes.
				if (dfFromInvoiceDate.isFilled() && 
					isRestrictInvoiceDate &&
					ABSUtil.compareSQLDateMonths(dfFromInvoiceDate.getSQLDate(), 
							new java.sql.Date(System.currentTimeMillis())) < 0) {
						JOptionPane.showMessageDialog(this, res.getString("msgInvoiceDateBeforeCurrentMonth"),
							res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
				}
				// Rejects a filled from-date later than a filled to-date, such as the 15th to the
				// 10th of one month.
				if (dfFromInvoiceDate.isFilled() && dfToInvoiceDate.isFilled() 
					&& dfFromInvoiceDate.getSQLDate().compareTo(dfToInvoiceDate.getSQLDate()) > 0) {
					JOptionPane.showMessageDialog(this, res.getString("msgInvoiceDateMinMax"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// Any answer other than "Yes" cancels finalizing.
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res
						.getString("msgAre_you_sure_you_want"), res
						.getString("msgQuestion"), JOptionPane.YES_NO_OPTION)) {
					return false;
				}
			}
			// reprint is true only for action 3. Action 5 reaches the report separately as the
			// reprint-copies flag.
			if (actionType == 3) {
				reprint = true;
			}

			// The user's language is used when it translates descriptions, otherwise the plant's
			// language. A null result stops with an error.
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			}
			else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant()
						.getLanguage();
			}

			if (language == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgNo_language_found_for"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
	        // A language object without a code is reloaded by ID before its code is read.
	        if (language.getCode() == null ) {
				try	{
				    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
				        genericLoad(language.getID(), Language.class);
				} catch (Exception e) {	
				}    			
			}
			languageCode = language.getCode();

			if (cbClients.isSelected() == false
					&& cbCustomers.isSelected() == false) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgClientOrCust"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Each mode sets the other modes' criteria to -1 and requires a from-date. The maximum
			// date is handled after the switch.
			switch (selectInvoicesBy) {
			case 1:
				if (cmbCluster.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgCluster_should_be"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else {
					clusterID = ((Cluster) cmbCluster.getSelectedItem()).getID();
					frequencyID = -1;
					minCustomerNumber = -1;
					maxCustomerNumber = -1;
					minInvoiceNumber = -1;
					maxInvoiceNumber = -1;
					minClientNumber = -1;
					maxClientNumber = -1;
					if (dfFromInvoiceDate.getDate() == null) {
						JOptionPane.showMessageDialog(this, res
								.getString("msgInvoice_date_should"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					else {
						minInvoiceDate = dfFromInvoiceDate.getSQLDate();
						maxInvoiceDate = null;
					}
				}
				break;

			case 2:
				clusterID = -1;
				if (cmbFrequency.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgInvoice_frequency"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				frequencyID = ((InvoiceFrequency) cmbFrequency
						.getSelectedItem()).getID();

				if (cbAllCustomers.isSelected() == false) {
					if (srfFromCustomer.getSelectedCustomer() == null) {
						JOptionPane.showMessageDialog(this,
							res.getString("msgMinimum_customer"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					minCustomerNumber = srfFromCustomer.getSelectedCustomer()
							.getNumber();
					if (srfToCustomer.getSelectedCustomer() == null) {
						JOptionPane.showMessageDialog(this,
							res.getString("msgMaximum_customer"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					maxCustomerNumber = srfToCustomer.getSelectedCustomer()
							.getNumber();
				}
				else {
					// All customers becomes the customer range 0 to 999999999999.
					minCustomerNumber = 0;
					maxCustomerNumber = 999999999999L;
				}

				minInvoiceNumber = -1;
				maxInvoiceNumber = -1;

				if (dfFromInvoiceDate.getDate() == null) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgInvoice_date_should"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else {
					minInvoiceDate = dfFromInvoiceDate.getSQLDate();
					maxInvoiceDate = null;
				}
				// Client ranges are read only in frequency mode with Clients ticked. Every other
				// case keeps -1.
				if (cbClients.isSelected()) {
					if (cbAllClients.isSelected() == false) {
						if (srfFromClient.getPersistentObject() == null) {
							JOptionPane.showMessageDialog(this,
								res.getString("Minimum_client"),
								res.getString("Error"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						minClientNumber = ((Client) srfFromClient
								.getPersistentObject()).getClientNumber();
						if (srfToClient.getPersistentObject() == null) {
							JOptionPane.showMessageDialog(this,
								res.getString("Maximum_client"),
								res.getString("Error"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						maxClientNumber = ((Client) srfToClient
								.getPersistentObject()).getClientNumber();
					}
					else {
						minClientNumber = 0;
						maxClientNumber = 999999999999L;
					}
				}
				break;

			case 3:
				clusterID = -1;
				frequencyID = -1;
				minCustomerNumber = -1;
				maxCustomerNumber = -1;
				if (fromInvoiceNumber.getValue() == 0) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Invoice"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				minInvoiceNumber = fromInvoiceNumber.getValue();

				if (toInvoiceNumber.getValue() == 0) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Invoice"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxInvoiceNumber = toInvoiceNumber.getValue();

				if (dfFromInvoiceDate.getDate() == null) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgMinimum_Invoice_date"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else {
					minInvoiceDate = dfFromInvoiceDate.getSQLDate();
				}
				minClientNumber = -1;
				maxClientNumber = -1;
				break;

			default:
				break;
			}

			// The maximum date is required in invoice-number mode and for finalizing. Cluster and
			// frequency modes otherwise leave it null. Example: action 2 in cluster mode needs
			// both the from-date and the to-date.
			if (selectInvoicesBy == 3 
				|| actionType == 2) {
				if (dfToInvoiceDate.getDate() == null) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgMaximum_Invoice_date"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxInvoiceDate = dfToInvoiceDate.getSQLDate();
			}

			preview = cbPreview.isSelected();
			printAppendixes = cbPrintAppendixes.isSelected();
			useAppendixCopies = cbAppendixCopies.isSelected();
			useInvoiceCopies = cbUseInvoiceCopies.isSelected();
			doNotPrintInvoices = cbDoNotPrintInvoices.isSelected();
		}
		
		// Separator, week statistics and down payments are read on every path, including UND
		// export.
		boolean separatorSheet = cbPrintSeparator.isSelected();
		boolean fillWeekStatistics = 
			hasWeekStatistics && cbFillWeekStatistics.isSelected();

		boolean downPaymentInvoices = btnGroupDownPayments.getSelectedValue() == 2;

		try {
			// The manual-invoice box is inverted into excludeManualInvoices. Clients and All
			// clients are passed in the order of the constructor's pwbClients and allClients
			// parameters.
			MyThread thr = new MyThread(actionType, useInvoiceCopies, clusterID,
					frequencyID, minCustomerNumber, maxCustomerNumber,
					minInvoiceNumber, maxInvoiceNumber, minInvoiceDate,
					maxInvoiceDate, preview, languageCode, exportEDIFakt,
					cbExcludeCustInACluster.isSelected(), printAppendixes,
					useAppendixCopies, doNotPrintInvoices, reprint,
					!cbIncludeManualInvoices.isSelected(),
					cbCustomers.isSelected(), btnGroupResidentialServices
							.getSelectedValue(), cbAllCustomers.isSelected(),
					cbClients.isSelected(), cbAllClients.isSelected(),
					minClientNumber, maxClientNumber, separatorSheet,
					cbMentionReprint.isSelected(),
					cbIncludeExternalInvoices.isSelected(),
					cbIncludePayByCustomerInvoices.isSelected(), 
					fillWeekStatistics, downPaymentInvoices);

			thr.start();
			return true;
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Reports that no invoice matched. MyThread calls it only for an empty result when no progress
	 * dialog exists.
	 */
	private void showMessage() {
		JOptionPane.showMessageDialog(this,
			res.getString("msgNo_invoice_found_that"),
			res.getString("titlePrint_Invoices"),
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Background worker that receives a copy of the dialog's criteria in its constructor and does
	 * not read those controls again. It still reads outer fields such as printInvoiceMethod,
	 * bFinalizeZeroAmount and dlgName.
	 */
	private class MyThread extends Thread {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PrintEUInvoicesForm_Res");
		boolean useInvoiceCopies;
		long clusterID;
		long frequencyID;
		long minCustomerNumber;
		long maxCustomerNumber;
		long minInvoiceNumber;
		long maxInvoiceNumber;
		java.sql.Date minInvoiceDate;
		java.sql.Date maxInvoiceDate;
		boolean excludeCustInACluster;
		boolean preview;
		String languageCode;
		int actionType;
		boolean exportEDIFakt;
		boolean printAppendixes;
		boolean useAppendixCopies;
		boolean doNotPrintInvoices;
		boolean reprint;
		boolean excludeManualInvoices;
		boolean pwbCustomers;
		int pwbSelection;
		boolean allCustomers;
		boolean allClients;
		long minClientNo;
		long maxClientNo;
		boolean pwbClients;
		boolean separatorSheet;
		boolean mentionReprint;
		boolean includeExternalInvoices;
		boolean includePayByInvoices;
		/**
		 * Progress dialog for the server-side fetch. Created only for actions 2 and 4, otherwise
		 * null.
		 */
		JGenerationProgress progress;
		/**
		 * Second progress dialog, used for the per-invoice print loop and the preview pass.
		 */
		private JGenerationProgress progressDlg2;
		boolean useExportToCSV;
		boolean hasINVOICESCRIPT;
		boolean fillWeekStatistics;
		boolean downPaymentInvoices;

		MyThread(int actionType, // 1
				boolean useInvoiceCopies, // 2
				long clusterID, long frequencyID, long minCustomerNumber,
				long maxCustomerNumber, long minInvoiceNumber,
				long maxInvoiceNumber, java.sql.Date minInvoiceDate,
				java.sql.Date maxInvoiceDate, // 10
				boolean preview, String languageCode, boolean exportEDIFakt,
				boolean excludeCustInACluster, boolean printAppendixes,
				boolean useAppendixCopies, boolean doNotPrintInvoices,
				boolean reprint, boolean excludeManualInvoices,
				boolean pwbCustomers, // 20
				int pwbSelection, boolean allCustomers, boolean pwbClients,
				boolean allClients, long minClientNo, long maxClientNo,
				boolean separatorSheet, boolean mentionReprint,
				boolean includeExternalInvoices, boolean includePayByInvoices, // 30
				boolean fillWeekStatistics, boolean downPaymentInvoices
				)
				throws RemoteException {
			// Daemon thread, so it does not keep the JVM alive on its own.
			setDaemon(true);
			this.actionType = actionType;
			this.useInvoiceCopies = useInvoiceCopies;
			this.clusterID = clusterID;
			this.frequencyID = frequencyID;
			this.minCustomerNumber = minCustomerNumber;
			this.maxCustomerNumber = maxCustomerNumber;
			this.minInvoiceNumber = minInvoiceNumber;
			this.maxInvoiceNumber = maxInvoiceNumber;
			this.minInvoiceDate = minInvoiceDate;
			this.maxInvoiceDate = maxInvoiceDate;
			this.preview = preview;
			this.languageCode = languageCode;
			this.exportEDIFakt = exportEDIFakt;
			this.excludeCustInACluster = excludeCustInACluster;
			this.printAppendixes = printAppendixes;
			this.useAppendixCopies = useAppendixCopies;
			this.doNotPrintInvoices = doNotPrintInvoices;
			this.excludeManualInvoices = excludeManualInvoices;
			this.reprint = reprint;
			this.pwbCustomers = pwbCustomers;
			this.pwbSelection = pwbSelection;
			this.allCustomers = allCustomers;
			this.allClients = allClients;
			this.minClientNo = minClientNo;
			this.maxClientNo = maxClientNo;
			this.separatorSheet = separatorSheet;
			this.mentionReprint = mentionReprint;
			this.includeExternalInvoices = includeExternalInvoices;
			this.includePayByInvoices = includePayByInvoices;
			this.pwbClients = pwbClients;
			this.fillWeekStatistics = fillWeekStatistics;
			this.downPaymentInvoices = downPaymentInvoices;
			String Hlp_Message;
			Hlp_Message = res.getString("titleFinalize_invoices");
			// Only finalize and export get a progress dialog. A CallbackThread is started with it
			// and a CallbackObject named after this thread's hash code, and that object is later
			// passed to getInvoicesToPrint.
			if (actionType == 2
				|| actionType == 4) {
				progress = new JGenerationProgress(Hlp_Message, false,
					true, true);
				CallbackObject callbackObj = new CallbackObject("" + hashCode());
				progress.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progress,
					callbackObj);
				callbackThread.start();
			}
			else
				progress = null;

		}

		/**
		 * Fetches invoice headers, then stops for action 4, an empty result, or print method 2
		 * with do-not-print. Otherwise method 2 prints everything through printInvoiceRpt_Fast.
		 * The main path loops per invoice: it loads customer and export info, decides PDF export
		 * and skipping, prints the separator, invoice and appendixes through a print batch,
		 * updates email and fax status and may run a script. Preview prints the collected list
		 * afterwards, and print dates are updated unless do-not-print is set.
		 */
		@Override
		public void run() {
			ArrayList returnData = null;
			BusinessUnit startBusinessUnit = ABSSettings.getCurrentBusinessUnit();

			AbstractPrintBatch batch = null;

			try {
				// Dates are sent as long values. The callback object is passed only when a
				// progress dialog exists.
				returnData = ProxyAppServer.getInstance().getBillingMgr()
						.getInvoicesToPrint(
							progress == null ? null : progress
									.getCallbackObject(), actionType, clusterID,
							frequencyID, minCustomerNumber, maxCustomerNumber,
							minInvoiceNumber, maxInvoiceNumber,
							ABSUtil.fromDateToLong(minInvoiceDate),
							ABSUtil.fromDateToLong(maxInvoiceDate),
							exportEDIFakt, excludeCustInACluster,
							excludeManualInvoices, pwbCustomers, pwbSelection,
							allCustomers, pwbClients, allClients, minClientNo,
							maxClientNo, false, includeExternalInvoices, includePayByInvoices,
							startBusinessUnit, "PrintEUInvoices", fillWeekStatistics, false, false,
							downPaymentInvoices
							);

				// Without a progress dialog an empty result is reported to the user. With one
				// (actions 2 and 4) the run ends silently below.
				if ((returnData == null || returnData.size() == 0)
					&& progress == null) {
					showMessage();
					return;
				}
			}
			catch (Exception ex) {
				// After a fetch failure is shown, returnData stays null and the checks below end
				// the run.
				ExceptionHandler.handleWithDialog(ex, "Error");
			}

			// Export ends after the server call, with nothing printed locally.
			if (actionType == 4)
				return;

			if (returnData == null || returnData.size() == 0)
				return;

			if (printInvoiceMethod == 2 && doNotPrintInvoices)
				return;

			// Print method 2 hands the whole list to printInvoiceRpt_Fast, sorting on customer
			// only for test prints, and skips the per-invoice loop.
			if (printInvoiceMethod == 2) {
				PrintInvoiceReportNew printInvoiceReport = 
					new PrintInvoiceReportNew(dlgName, preview);

				boolean sortOnCustomer = (actionType == 1);
				ReportEngineNew ren = new ReportEngineNew(null);
				ren.setDialogCode(getDialogName());
				printInvoiceReport.printInvoiceRpt_Fast(ren, returnData, 
					sortOnCustomer, mentionReprint);
				return;
			}

			// For reprints, headers with invoice number 0 are removed before printing.
			if (actionType == 3) {
				Iterator it = returnData.iterator();
				while (it.hasNext()) {
					InvoiceHeader currentInvoice = (InvoiceHeader) it.next();
					if (currentInvoice.getInvoiceNumber() == 0) {
						it.remove();
					}
				}
			}

			try {
				String pdfExportPath = null;
				int createPDFInvoice;

				// A failure reading PDFEXPORTPATH ends the run. The two PDF settings below fall
				// back to 0 instead.
				try {
					pdfExportPath = (String) ProxyAppServer.getInstance().getSettingValue(
							startBusinessUnit.getPlant(),
							"PDFEXPORTPATH");
					createPDFInvoice = 0;
				}
				catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}

				try {
					createPDFInvoice = (Integer) ProxyAppServer.getInstance().getSettingValue(
							startBusinessUnit.getPlant(),
							"CREATEPDFINVOICE");
				}
				catch (Exception e1) {
					createPDFInvoice = 0;
					ExceptionHandler.handle(e1);
				}

				int createInvoicePDFToEmail = 0;
				try {
					createInvoicePDFToEmail = (Integer) ProxyAppServer
							.getInstance().getSettingValue(
								startBusinessUnit.getPlant(),
								"CREATEINVOICEPDFEMAIL");
				}
				catch (Exception e1) {
					createInvoicePDFToEmail = 0;
					ExceptionHandler.handle(e1);
				}

				ArrayList invoiceArray = new ArrayList();
				Iterator it = returnData.iterator();

				long invoiceID = -1;
				String lancode = null;
				Customer cust = null;
				boolean exportToPDF = false;
				long invNr = -1;
				long debtorNr = -1;
				
				// With EXPORTTOCSV, one CSV session number is shared by every report call in this
				// run. It stays -1 when the module is absent or the lookup fails.
				try {
					useExportToCSV = ProxyAppServer.getInstance()
						.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
							"EXPORTTOCSV");
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				long csvExportSessionNo = -1;
				if (useExportToCSV) {
					try {
						csvExportSessionNo = 
							ProxyAppServer.getInstance().getBillingMgr().getCsvExportSessionNo();
					}
					catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
				}
				
				try {
					hasINVOICESCRIPT = ProxyAppServer.getInstance()
						.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
								"INVOICESCRIPT");
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				// use one single printer job for the entire batch
				boolean useOnePrinterJob = false;
				String printerForOnePrinterJob = null;
				LinkedHashSet<String> printers = new LinkedHashSet<String>();
				// One print job per invoice is used only when printing without preview, and only
				// if every report that may be produced resolves to the invoice printer. Example:
				// invoices on one printer and the separator on another disables it.
				if (!preview && !doNotPrintInvoices) {
					String printer1 = PrintingEngineManager.getPrinterNameForReport(
							"PrintEUInvoices", "Invoice.rpt", ABSSettings.getWorkstationSettings());
					useOnePrinterJob = true;
					// Appendix reports are compared only when appendixes are printed, and the
					// separator report only when separators are requested. The cover-page report
					// is compared whenever the earlier checks passed.
					if (useOnePrinterJob && printAppendixes) {
							String printer2 = PrintingEngineManager.getPrinterNameForReport(
									"PrintEUInvoices", "AppendixAcceptGiro_CH.rpt", ABSSettings.getWorkstationSettings());
							useOnePrinterJob = 
									useOnePrinterJob && isSamePrinter(printer1, printer2);
							String printer3 = PrintingEngineManager.getPrinterNameForReport(
									"PrintEUInvoices", "Appendixes.rpt", ABSSettings.getWorkstationSettings());
							useOnePrinterJob = 
									useOnePrinterJob && isSamePrinter(printer1, printer3);
							if (!useOnePrinterJob) {
								logger.debug(
										"One single printer job cannot be used since different printer configurations exists: \n"
										+ ((printer1 != null) ? ("Invoice printer: " + printer1 + "\n") : "") 
										+ ((printer2 != null) ? ("AppendixAcceptGiro printer: " + printer2 + "\n") : "") 
										+ ((printer3 != null) ? ("Appendixes.rpt printer: " + printer3 + "\n") : "") 
										);
							}
					}
					if (useOnePrinterJob && separatorSheet) {
							String printer4 = PrintingEngineManager.getPrinterNameForReport(
									"PrintEUInvoices", "Separator.rpt", ABSSettings.getWorkstationSettings());
							useOnePrinterJob = 
									useOnePrinterJob && isSamePrinter(printer1, printer4);
							if (!useOnePrinterJob) {
								logger.debug(
										"One single printer job cannot be used since different printer configurations exists: \n"
										+ ((printer1 != null) ? ("Invoice printer: " + printer1 + "\n") : "") 
										+ ((printer4 != null) ? ("Separator printer: " + printer4 + "\n") : "") 
										);
							}
					}
					if (useOnePrinterJob) {
							String printer5 = PrintingEngineManager.getPrinterNameForReport(
									"PrintEUInvoices", "InvoiceCoverPage.rpt", ABSSettings.getWorkstationSettings());
							useOnePrinterJob = 
									useOnePrinterJob && isSamePrinter(printer1, printer5);
							if (!useOnePrinterJob) {
								logger.debug(
										"One single printer job cannot be used since different printer configurations exists: \n"
										+ ((printer1 != null) ? ("Invoice printer: " + printer1 + "\n") : "") 
										+ ((printer5 != null) ? ("CoverPage printer: " + printer5 + "\n") : "") 
										);
							}
					}
					if (useOnePrinterJob) {
						logger.debug(
								"One single printer job will be used" +
								((printer1 != null) ? (" for printer " + printer1) : "") 
								);
					}
					// printer1 is kept even after a failed comparison, but it is used only while
					// useOnePrinterJob stays true.
					printerForOnePrinterJob = printer1;
				} else {
					if (preview) logger.debug(
							"One single printer job cannot be used since preview was choosen!");
					if (doNotPrintInvoices) logger.debug(
							"One single printer job cannot be used since printing of invoices was not selected!");
				}

				
				// The bar length equals the number of fetched invoices. The preview pass
				// increments it further after the loop.
				progressDlg2 = new JGenerationProgress(
						res.getString("titlePrintingInvocies"), false, true, true);
				progressDlg2.setSize(600,300);
				progressDlg2.setVisible(true);
				progressDlg2.setNoOfUnitsBar(returnData.size());
				progressDlg2.startProcess();

				// one batch covering all printers used by the invoice reports
				if (!useOnePrinterJob) {
					// The set of report printers plus the default printer backs a single batch.
					// LinkedHashSet drops duplicate names while keeping their order.
					printers.add(PrintingEngineManager.getPrinterNameForReport("PrintEUInvoices", "Invoice.rpt", ABSSettings.getWorkstationSettings()));
					printers.add(PrintingEngineManager.getPrinterNameForReport("PrintEUInvoices", "AppendixAcceptGiro_CH.rpt", ABSSettings.getWorkstationSettings()));
					printers.add(PrintingEngineManager.getPrinterNameForReport("PrintEUInvoices", "Appendixes.rpt", ABSSettings.getWorkstationSettings()));
					printers.add(PrintingEngineManager.getPrinterNameForReport("PrintEUInvoices", "Separator.rpt", ABSSettings.getWorkstationSettings()));
					printers.add(PrintingEngineManager.getPrinterNameForReport("PrintEUInvoices", "InvoiceCoverPage.rpt", ABSSettings.getWorkstationSettings()));
					printers.add(PrintingEngineManager.getInstance().getDefaultPrinterName());
					batch = PrintingEngineManager.getInstance().startBatch(printers);
				}
								
				while (it.hasNext()) {
					if (useOnePrinterJob) {
						// In single-job mode a fresh one-job batch is opened for each invoice and
						// closed at the end of that iteration or when the invoice is passed over.
						batch = PrintingEngineManager.getInstance().startOnePrintJobBatch(printerForOnePrinterJob, "PrintEUInvoices");
					}
					
					InvoiceHeader currentInvoice = (InvoiceHeader) it.next();
					invoiceID = currentInvoice.getID();
					lancode = null;

					// Every fetched invoice is collected for the preview pass, including ones
					// later skipped.
					invoiceArray.add(currentInvoice);

					try {
						cust = (Customer) ProxyAppServer.getInstance()
								.getBillingMgr().getCustomerInfoForPrint(
									new InvoiceHeader(invoiceID));
						// Outside preview, the customer's language replaces languageCode, and the
						// replacement carries over to later invoices.
						if (!preview) {
							lancode = cust.getLanguage().getCode();
							if (lancode != null)
								languageCode = lancode;
						}
					}
					catch (Exception exc) {
						cust = null;
						ExceptionHandler.handle(exc);
					}

					// Copies apply only with copies ticked and actions 2 or 3. A missing customer
					// or a count of 0 or less gives 1.
					int copies = 1;
					if (useInvoiceCopies) {
						if (actionType == 2
								|| actionType == 3) {
							if (cust != null)
								copies = cust.getInvoiceCopies();
							if (copies <= 0)
								copies = 1;
						}
					}
					// invoice has to exported to PDF after printing
					exportToPDF = false;
					invNr = -1;
					debtorNr = -1;

					boolean sendInvoiceByEmail = false;
					boolean sendInvoiceByFax = false;
					InvoiceHeader ih = null;
					// Export info is loaded for each invoice. On failure the invoice is reported
					// and the loop continues without incrementing the bar.
					try {
						ih = (InvoiceHeader) ProxyAppServer.getInstance()
								.getBillingMgr().getInvoiceInfoForExport(
									new InvoiceHeader(invoiceID));

						// PDF export is decided only when finalizing. Invoices with a client
						// header follow an email status above 0. Others start from email or fax,
						// then CREATEPDFINVOICE applies: 0 means email or fax, 1 always, 2 email,
						// fax or getSendInvoiceBy() equal to 3. CREATEINVOICEPDFEMAIL set to 1
						// turns export off again.
						if (actionType == 2) {
							if (ih.getInvoiceHeaderClient() != null) {
								exportToPDF = (ih.getEmailStatus() > 0);
							}
							else {
								exportToPDF = ih.getDebtor()
										.getCustomerBillingInfo()
										.isSendInvoiceByEmail()
										|| ih.getDebtor()
												.getCustomerBillingInfo()
												.isSendInvoiceByFax();
								switch (createPDFInvoice) {
								case 0:
									exportToPDF = ih.getDebtor()
											.getCustomerBillingInfo() != null
											&& (
												ih.getDebtor()
													.getCustomerBillingInfo()
													.isSendInvoiceByEmail()
												|| ih.getDebtor()
													.getCustomerBillingInfo()
													.isSendInvoiceByFax());
									break;
								case 1:
									exportToPDF = true;
									break;
								case 2:
									exportToPDF = ih.getDebtor()
											.getCustomerBillingInfo() != null
											&& (
												ih.getDebtor()
													.getCustomerBillingInfo()
													.isSendInvoiceByFax()
												|| ih.getDebtor()
													.getCustomerBillingInfo()
													.isSendInvoiceByEmail()
												|| ih.getDebtor()
													.getCustomerBillingInfo()
													.getSendInvoiceBy() == 3);
									break;
								}
								sendInvoiceByEmail = ih.getDebtor()
										.getCustomerBillingInfo()
										.isSendInvoiceByEmail();
								sendInvoiceByFax = ih.getDebtor()
										.getCustomerBillingInfo()
										.isSendInvoiceByFax();
								if (createInvoicePDFToEmail == 1) {
									exportToPDF = false;
								}
							}
						}
						// Debtor and customer from the export info are copied onto the header,
						// because the skip, language and number lookups below read them from
						// currentInvoice.
						currentInvoice.setDebtor(ih.getDebtor());
						currentInvoice.setCustomer(ih.getCustomer());
					}
					catch (Exception billExc) {
						ExceptionHandler.handle(billExc);
						continue;
					}

					if (actionType == 2 
						&& exportToPDF) {
						invNr = ih.getInvoiceNumber();
						debtorNr = ih.getDebtor().getNumber();
						if (cust != null)
							lancode = cust.getLanguage().getCode();
						// When the debtor's language differs from languageCode, it is replaced by
						// a new Language carrying only that code.
						if (currentInvoice.getDebtor().getLanguage() != null
							&& !currentInvoice.getDebtor().getLanguage()
									.getCode().equals(languageCode)) {
							currentInvoice.getDebtor().setLanguage(new Language());
							currentInvoice.getDebtor().getLanguage().setCode(languageCode);
						}
					}

					boolean skipInvoice = false;

					// Skipped when the debtor's print-invoice value is 0, or 2 while external
					// invoices are excluded. Also skipped when a pay-by customer exists and either
					// pay-by invoices are excluded or that customer's pay-by type is 1.
					skipInvoice = (currentInvoice.getDebtor()
							.getCustomerBillingInfo().getPrintInvoice() == 0)
							||
							(currentInvoice.getDebtor()
									.getCustomerBillingInfo().getPrintInvoice() 
										== 2
								&& !includeExternalInvoices) 
						||
						(currentInvoice.getDebtor()
								.getCustomerBillingInfo().getPayByCustomer() != null
							&& (
								!includePayByInvoices ||
								(currentInvoice.getDebtor()
									.getCustomerBillingInfo().getPayByCustomer()
										.getCustomerBillingInfo().getPayByCustomerType() 
											== 1)) );

					progressDlg2.incrementBar();
					
					
					// In preview no output happens inside the loop. Invoices are only collected
					// for the pass after it.
					if (!preview) {
						// Cancelling is checked once per invoice before any output. The catch
						// below turns it into a warning.
						if (progressDlg2.isProcessCancelled()) {
							throw new ProcessCancelledException();
						}

						if (separatorSheet && !doNotPrintInvoices) {
							ReportEngineNew ren = new ReportEngineNew(null);
							ren.setDialogCode(getDialogName());
							ren.setPrintBatch(batch);
							new PrintInvoiceReportNew(dlgName, false).printSeparatorSheet(ren);
						}
						
						ArrayList appendixes = null;
						// Appendixes are fetched when printing appendixes or exporting PDF, except
						// for zero-amount invoices when bFinalizeZeroAmount is on.
						if ((printAppendixes || exportToPDF)
								&& (!bFinalizeZeroAmount 
									|| currentInvoice.getPreBilledAmount() != 0)) {
							appendixes = ProxyAppServer.getInstance()
									.getBillingMgr()
									.getAppendixesToPrintForInvoice(
											currentInvoice.getID(), reprint,
											false);
						}

						// Nothing to print and nothing to export, for example do-not-print without
						// PDF. Single-job mode flushes and ends the open batch, then the loop
						// moves on.
						if ((doNotPrintInvoices && !exportToPDF)
								|| (!doNotPrintInvoices && skipInvoice && !exportToPDF)) {
							if (useOnePrinterJob) {
								PrintingEngineManager.getInstance().printReportsInOnePrintJob(
										(OnePrintJobBatch) batch);
								PrintingEngineManager.getInstance().endBatch(batch);
							}
							continue;
						}

						// The progress message reflects print and export, print only, or export
						// only.
						if (!doNotPrintInvoices && !skipInvoice && exportToPDF) {
							progressDlg2.setMessage(res
								.getString("msgPrintingAndExportingInvoice")
									+ " " + currentInvoice.getInvoiceNumber());
						}
						else if (!doNotPrintInvoices && !skipInvoice) {
							progressDlg2.setMessage(res
								.getString("msgPrintingInvoice")
									+ " " + currentInvoice.getInvoiceNumber());
						}
						else {
							progressDlg2.setMessage(res
								.getString("msgExportingInvoice")
								+ " " + currentInvoice.getInvoiceNumber());
						}

						ReportEngineNew ren = new ReportEngineNew(null);
						ren.setDialogCode(getDialogName());
						ren.setPrintBatch(batch);

						// EMAILPDFPREFIX is read for each invoice and stored on the engine
						// together with the invoice, debtor and customer numbers.
						int emailPdfPrefix = ProxyAppServer.getInstance()
								.getIntegerSettingValue("EMAILPDFPREFIX");
						ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(currentInvoice
								.getInvoiceNumber(), 1,
										currentInvoice.getDebtor().getNumber(),
										emailPdfPrefix,
										currentInvoice.getCustomer().getNumber()));
						

						// Except for test prints under method 1, a set debtor language becomes
						// languageCode for this and later invoices.
						if (actionType != 1
								&& (printInvoiceMethod == 1)
								&& currentInvoice.getDebtor() != null
								&& currentInvoice.getDebtor().getLanguage() != null
								&& currentInvoice.getDebtor().getLanguage().getCode() != null) {
							languageCode = currentInvoice.getDebtor().getLanguage().getCode();
						}

						// Report mode is 2 when the invoice is printed and 3 when it is only
						// exported. The export flag is passed only in the not-printed case, since
						// printed invoices are exported by the separate call below.
						if (!bFinalizeZeroAmount 
							|| currentInvoice.getPreBilledAmount() != 0) {
							(new PrintInvoiceReportNew("PrintEUInvoices",
								!doNotPrintInvoices && !skipInvoice ? 
									2 : 
									3))
								.printInvoiceRpt(
									ren,
									currentInvoice, 
									languageCode, 
									(actionType == 1),
									copies,
									!doNotPrintInvoices && !skipInvoice ? false : exportToPDF,
									invNr, 
									debtorNr, 
									pdfExportPath, 
									appendixes, 
									useAppendixCopies, 
									(actionType == 5), 
									mentionReprint,
									true,
									csvExportSessionNo,
									useOnePrinterJob);
						}

						// After printing, a separate mode-3 call exports one PDF copy without
						// appendix copies, choosing the language by the same rule as above.
						if (exportToPDF) {
							if (!doNotPrintInvoices) {
								progressDlg2.setMessage(res
									.getString("msgExportingInvoice") + " "
										+ ih.getInvoiceNumber());
								PrintInvoiceReportNew exportInvoiceReport 
									= new PrintInvoiceReportNew(dlgName,
										3);
								exportInvoiceReport.printInvoiceRpt(ren, ih,
									actionType != 1
										&& (printInvoiceMethod == 1)
										&& currentInvoice.getDebtor()
												.getLanguage() != null
										&& currentInvoice.getDebtor().getLanguage().getCode() != null ?
                                            currentInvoice.getDebtor().getLanguage().getCode() 
                                            : languageCode,
										(actionType == 1),
										1, // copies
										true, // export to PDF
										currentInvoice.getInvoiceNumber(), 
										currentInvoice.getDebtor().getNumber(),
										pdfExportPath, 
										appendixes, 
										false, // use appendix copies 
										false, // reprint copies 
										mentionReprint);
							}

							// Client-header invoices always get EMAILSTATUS 1. For others, a
							// non-zero amount to pay sets EMAILSTATUS and/or FAXSTATUS to 1 per
							// their flags, and a zero amount sets both to 0. The last argument is
							// 4 in every call.
							if (ih.getInvoiceHeaderClient() != null) {
								ProxyAppServer.getInstance().getBillingMgr()
										.updateColumn(
											"INVOICEHEADER",
											"EMAILSTATUS",
											invoiceID,
											1,
											4);
							}
							else {
								if (sendInvoiceByEmail
										&& currentInvoice.getPayThisAmount() != 0) {
									ProxyAppServer.getInstance().getBillingMgr()
											.updateColumn(
												"INVOICEHEADER",
												"EMAILSTATUS",
												invoiceID,
												1,
												4);
								}
								if (sendInvoiceByFax
										&& currentInvoice.getPayThisAmount() != 0) {
									ProxyAppServer.getInstance().getBillingMgr()
											.updateColumn(
												"INVOICEHEADER",
												"FAXSTATUS",
												invoiceID,
												1,
												4);
								}
								if (currentInvoice.getPayThisAmount() == 0) {
									ProxyAppServer.getInstance().getBillingMgr()
											.updateColumn(
												"INVOICEHEADER",
												"FAXSTATUS",
												invoiceID,
												0,
												4);
									ProxyAppServer.getInstance().getBillingMgr()
											.updateColumn(
												"INVOICEHEADER",
												"EMAILSTATUS",
												invoiceID,
												0,
												4);
								}
							}
						}
						
					}
					
					// Single-job mode sends the invoice's collected reports as one job and closes
					// the batch.
					if (!preview && useOnePrinterJob) {
						PrintingEngineManager.getInstance().printReportsInOnePrintJob(
								(OnePrintJobBatch) batch);
						PrintingEngineManager.getInstance().endBatch(batch);
					}
					
					// The script runs per invoice whenever appendixes are printed and
					// INVOICESCRIPT is active, preview included. Its result or failure only
					// changes the progress message.
					if (printAppendixes && hasINVOICESCRIPT) {
						try {
							boolean runOK =
								ProxyAppServer.getInstance().getBillingMgr().runInvoiceScript(
									null,
									currentInvoice, 
									languageCode, 
									null,
									null,
									null
								);
							progressDlg2.setMessage(runOK ? res.getString("msgScriptSuccess") : res.getString("msgScriptExecutionFailed"));
							}
						catch (Exception ex) {
							ExceptionHandler.handle(ex);
							progressDlg2.setMessage(res.getString("msgScriptExecutionFailed"));
						}
					}
					
				}
				
				// CSV export runs once after the loop, only for printed runs with appendixes and a
				// session number other than -1.
				if (printAppendixes && !doNotPrintInvoices 
					&& useExportToCSV && csvExportSessionNo != -1) {
					try {
						ProxyAppServer.getInstance().getBillingMgr().exportToCSV(csvExportSessionNo);
					}
					catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
				}

				// in preview mode the collected invoices are printed in one step afterwards
				if (preview && !doNotPrintInvoices) {

					// exportToPDF still holds the last invoice's value from the loop. Reprint
					// copies clear it.
					if (actionType == 5) {
						exportToPDF = false;
					}

					// For finalize, zero-amount invoices are removed from the preview list when
					// bFinalizeZeroAmount is on.
					if (actionType == 2) {
						Iterator it2 = invoiceArray.iterator();
						while (it2.hasNext()) {
							InvoiceHeader currentInvoice = (InvoiceHeader) it2
									.next();
							if (bFinalizeZeroAmount
									&& currentInvoice.getPreBilledAmount() == 0) {
								it2.remove();
							}
						}
					}

					PrintInvoiceReportNew printInvoiceReport = 
						new PrintInvoiceReportNew(dlgName, true);

					if (exportToPDF && invoiceArray.size() > 0) {
						ProxyAppServer.getInstance()
								.getBillingMgr().getMinSplitupInvoice(
									((InvoiceHeader) invoiceArray.get(0)).getID());
					}

					progressDlg2.incrementBar();
					if (progressDlg2.isProcessCancelled()) {
						throw new ProcessCancelledException();
					}
					// The whole remaining list is printed as one preview report, sorted on
					// customer only for test prints.
					ReportEngineNew ren = new ReportEngineNew(null);
					ren.setDialogCode(getDialogName());
					printInvoiceReport.printInvoiceRpt(ren, invoiceArray,
						languageCode,
						(actionType == 1),
						actionType == 2
							|| actionType == 3
							&& useInvoiceCopies, true,
						actionType == 5,
						mentionReprint);

					// Each listed invoice is then checked against the CREATEPDFINVOICE rule using
					// the debtor's email and fax flags. Matching invoices are exported as single
					// mode-3 copies without appendixes.
					if (exportToPDF && invoiceArray.size() > 0) {
						for (int j = 0; j < invoiceArray.size(); j++) {
							InvoiceHeader ih = (InvoiceHeader) invoiceArray
									.get(j);

							progressDlg2.incrementBar();
							if (progressDlg2.isProcessCancelled()) {
								throw new ProcessCancelledException();
							}

							boolean sendInvoiceByEmail = ih.getDebtor()
									.getCustomerBillingInfo().isSendInvoiceByEmail();
							boolean sendInvoiceByFax = ih.getDebtor()
									.getCustomerBillingInfo().isSendInvoiceByFax();
							boolean export = sendInvoiceByEmail
									|| sendInvoiceByFax;
							switch (createPDFInvoice) {
							case 0:
								export = sendInvoiceByEmail
										|| sendInvoiceByFax;
								break;
							case 1:
								export = true;
								break;
							case 2:
								export = sendInvoiceByEmail
										|| sendInvoiceByFax
										|| ih.getDebtor()
												.getCustomerBillingInfo()
												.getSendInvoiceBy() == 
							3;
								break;
							}

							if (export) {
								progressDlg2.setMessage(res
									.getString("msgExportingInvoice") + " "
										+ ih.getInvoiceNumber());
								int emailPdfPrefix = ProxyAppServer.getInstance()
										.getIntegerSettingValue("EMAILPDFPREFIX");
								ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih
										.getInvoiceNumber(), 1,
										ih.getDebtor().getNumber(),
										emailPdfPrefix,
										ih.getCustomer().getNumber()));
								PrintInvoiceReportNew exportInvoiceReport 
									= new PrintInvoiceReportNew(dlgName,
										3);
								exportInvoiceReport.printInvoiceRpt(ren, ih,
									actionType != 1
										&& (printInvoiceMethod == 1)
										&& ih.getDebtor().getLanguage() != null
										&& ih.getDebtor().getLanguage().getCode() != null
                                        ? ih.getDebtor().getLanguage().getCode() 
                                        : languageCode,
											(actionType == 1),
											1, // copies
											true, // export to PDF
											ih.getInvoiceNumber(), 
											ih.getDebtor().getNumber(),
											pdfExportPath, 
											null,
											false, // use appendix copies 
											false, // reprint copies 
											mentionReprint);

								
								// A zero amount to pay resets both statuses to 0. Otherwise only
								// the requested channels are set to 1.
								if (ih.getPayThisAmount() == 0) {
									ProxyAppServer.getInstance().getBillingMgr()
											.updateColumn(
												"INVOICEHEADER",
												"FAXSTATUS",
												ih.getID(),
												0,
												4);
									ProxyAppServer.getInstance().getBillingMgr()
											.updateColumn(
												"INVOICEHEADER",
												"EMAILSTATUS",
												ih.getID(),
												0,
												4);
								}
								else {

									if (sendInvoiceByEmail) {
										ProxyAppServer.getInstance()
												.getBillingMgr().updateColumn(
													"INVOICEHEADER",
													"EMAILSTATUS",
													ih.getID(),
													1,
													4);
									}
									if (sendInvoiceByFax) {
										ProxyAppServer.getInstance()
												.getBillingMgr().updateColumn(
													"INVOICEHEADER",
													"FAXSTATUS",
													ih.getID(),
													1,
													4);
									}
								}

							}

						}
					}
				}

				// Print dates are recorded for the whole fetched list, including skipped invoices,
				// unless do-not-print is ticked.
				if (!doNotPrintInvoices) {
					ProxyAppServer.getInstance().getBillingMgr()
							.updatePrintDate(returnData, false);
				}

			}
			catch (ProcessCancelledException pe) {
				// Shows a warning only when the user actually cancelled.
				if (progressDlg2 != null && progressDlg2.isProcessCancelled()) {
					progressDlg2.setWarningMessage(
							res.getString("msgProcessCancelledByUser"));
				}
			}
			catch (Exception e) {
				// Other failures are reported and the progress dialog disposed. The finally block
				// still calls endProcess on it.
				ExceptionHandler.handle(e);
				if (progressDlg2 != null) {
					progressDlg2.dispose();
				}
			}
			finally {
				// Runs on every exit from the printing block and ends whichever batch was last
				// started. batch may still be null when none was started.
				PrintingEngineManager.getInstance().endBatch(batch);
				if (progressDlg2 != null) {
					progressDlg2.endProcess();
					progressDlg2 = null;
				}
			}
		}

		/**
		 * Printers match when both names are null or equal ignoring case. One null name never
		 * matches a named printer. Example: "PRN1" and "prn1" match.
		 */
		private boolean isSamePrinter(String printer1, String printer2) {
			return (printer1 == null && printer2 == null)
					|| (printer1 != null && printer1.equalsIgnoreCase(printer2));
		}

	}
}
