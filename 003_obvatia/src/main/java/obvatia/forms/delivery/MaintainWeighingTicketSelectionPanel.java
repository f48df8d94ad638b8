/*
 * Builds the filter panel for weighing tickets on one of two tabs, either all tickets or one
 * customer's tickets. It turns the panel's controls into a SelectionCriteria and asks the owning
 * JMaintainWeighingTickets to fill that tab. The constructor reads the module flag once, and that
 * flag decides whether the transfer-ticket controls exist at all. Loading first checks business
 * units, the customer and the statuses, then stores the built criteria in a field that
 * getSelectionCriteria returns. Control states can be saved to and restored from Properties, and
 * most keys carry the tab index as a suffix.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.button.JABSLoadButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MaintainWeighingTicketSelectionPanel extends JPanel {

	/**
	 * These key names serve both as Swing component names and as Properties keys in
	 * storeSelections and restoreSelections, so renaming one changes which saved values are found.
	 */
	private static final String RB_INVOICE_STATUS = "rbInvoiceStatus";

	private static final String CB_CANCELLED = "cbCancelled";

	private static final String CB_PROCESSED = "cbProcessed";

	private static final String CB_IN_PROGRESS = "cbInProgress";

	private static final String RB_TRANSFER_TICKETS = "rbTransferTickets";

	private static final String RB_TICKET_TYPE = "rbTicketType";

	private static final String DF_DATE = "dfDate";

	private static final String CMB_DATE_SELECTION = "cmbDateSelection";

	/**
	 * The two customer keys get no tab suffix, unlike the other keys, so they hold one customer
	 * per Properties object.
	 */
	private static final String CUSTOMER_CODE = "CustomerCode";

	private static final String CUSTOMER_ID = "CustomerId";

	private ABSResourceBundle res;

	private JMaintainWeighingTickets presentation;

	/**
	 * Tab CUSTOMER
	 */

	// object customer
	private JLabel lblCustomer;

	private JABSCustomerSearchField srfCustomer;

	// object Date
	private JABSOptionsComboBox cmbDateSelection;

	private JLabel lblDate;

	private JABSDateField dfDate;

	private JLabel lblTicketType;

	private ABSRBBtnGroup rbTicketType;

	private JLabel lblTransferTickets;

	private ABSRBBtnGroup rbTransferTickets;

	private JLabel lblStatus;

	private JABSCheckBox cbInProgress;

	private JABSCheckBox cbProcessed;

	private JABSCheckBox cbCancelled;

	private JLabel lblInvoiceStatus;

	private ABSRBBtnGroup rbInvoiceStatus;

	private JABSCheckBox cbOnlyInvoiceNr;

	private JABSNumberTextField txtInvoiceNr;

	private JABSLoadButton btnLoad;

	/**
	 * Either ALL_TAB or CUSTOMER_TAB; only CUSTOMER_TAB adds the customer row and customer
	 * criteria, and any other value still builds the panel but makes actionLoad populate nothing.
	 */
	private int selectedTab;

	public final static int ALL_TAB = 0;

	public final static int CUSTOMER_TAB = 1;

	/**
	 * Stays null until criteria first pass validation, then holds the criteria from the last
	 * successful build.
	 */
	private SelectionCriteria selectionCriteria;

	/**
	 * When false, lblTransferTickets and rbTransferTickets are never created, so every use of them
	 * must sit behind this flag.
	 */
	private boolean hasModuleSOILTODELIVERYNOTE = false;

	public MaintainWeighingTicketSelectionPanel(JMaintainWeighingTickets presentation, int selectedTab) {
		this.presentation = presentation;
		this.selectedTab = selectedTab;
		setLayout(new BorderLayout());
		// Must run before initPanel and layoutControls, because both create or place the
		// transfer-ticket controls only when the module flag is already set.
		readModules();
		initPanel();
		layoutControls();
	}

	private void readModules() {
		try {
			// If the server call fails, the handled exception leaves the flag false, so the panel
			// is built without transfer-ticket controls.
			hasModuleSOILTODELIVERYNOTE = ProxyAppServer.getInstance().hasModuleForCurrentPlant("SOILTODELIVERYNOTE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void fillDefaults() {
		long processingBuId = ABSSettings.getCurrentBusinessUnit().getID();
		presentation.setProcessBuValue(processingBuId);
		cmbDateSelection.setSelectedOption(1);
		dfDate.setDefaultDate();
		cbInProgress.setSelected(true);
		cbProcessed.setSelected(true);

		// Runs after setProcessBuValue so the customer search filter matches the business unit
		// just set; it also clears any chosen customer.
		processingBusinessUnitChanged(presentation.hasInternalCalc(), processingBuId);

		// Resets the invoice-number checkbox and field to match the invoice-status radio, which
		// initPanel set to ALL_NOTES.
		setEnableInvoiceNumber();
	}

	private void initPanel() {
		res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActiveFlag(false);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setName("srfCustomer");

		lblCustomer.setLabelFor(srfCustomer);

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblWeighingDate"));
		cmbDateSelection = new MaintainWeighingTicketsSelectionDateComboModel().createComboBox();
		cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbDateSelection.setName(CMB_DATE_SELECTION);
		dfDate = new JABSDateField();

		lblTicketType = new JLabel();
		lblTicketType.setText(res.getString("lblTicketType"));
		rbTicketType = new TicketTypeRBtnModel().createABSRBBtnGroup();
		// Value 3 is the combined soil-and-clean button, which getSelectionCriteriaForTicketType
		// turns into no condition at all.
		rbTicketType.setSelectedValue(3);
		rbTicketType.setName(RB_TICKET_TYPE);
		rbTicketType.getRBButton(1).setName("rbTicketType_TYPE_SOIL");
		rbTicketType.getRBButton(2).setName("rbTicketType_TYPE_CLEAN");
		rbTicketType.getRBButton(3)
				.setName("rbTicketType_SOIL_AND_CLEAN");

		if (hasModuleSOILTODELIVERYNOTE) {
			lblTransferTickets = new JLabel();
			lblTransferTickets.setText(res.getString("lblTransferTickets"));
			rbTransferTickets = new TransferTicketsRBtnModel().createABSRBBtnGroup();
			rbTransferTickets.setName(RB_TRANSFER_TICKETS);
			// Value 3 is the "all" button, which adds no transfer-ticket condition.
			rbTransferTickets.setSelectedValue(3);
			rbTransferTickets.getRBButton(1)
					.setName("rbTransferTickets_YES");
			rbTransferTickets.getRBButton(2)
					.setName("rbTransferTickets_NO");
			rbTransferTickets.getRBButton(3)
					.setName("rbTransferTickets_ALL");
		}

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		cbInProgress = new JABSCheckBox();
		cbInProgress.setText(res.getString("cbInProgress"));
		cbInProgress.setName(CB_IN_PROGRESS);

		cbProcessed = new JABSCheckBox();
		cbProcessed.setText(res.getString("cbProcessed"));
		cbProcessed.setName(CB_PROCESSED);
		cbProcessed.setSelected(true);

		cbCancelled = new JABSCheckBox();
		cbCancelled.setText(res.getString("cbCancelled"));
		cbCancelled.setName(CB_CANCELLED);

		lblInvoiceStatus = new JLabel();
		lblInvoiceStatus.setText(res.getString("lblInvoiceStatus"));
		rbInvoiceStatus = new MaintainWeighingTicketsInvoiceStatusRBtnModel().createABSRBBtnGroup();
		rbInvoiceStatus.setSelectedValue(MaintainWeighingTicketsInvoiceStatusRBtnModel.ALL_NOTES);
		rbInvoiceStatus.setName(RB_INVOICE_STATUS);
		rbInvoiceStatus.addActionListener(ev -> setEnableInvoiceNumber());
		rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.ALL_NOTES)
				.setName("rbInvoiceStatus_ALL_NOTES");
		rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.NOT_INVOICED)
				.setName("rbInvoiceStatus_NOT_INVOICED");
		rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.TEST_INVOICE)
				.setName("rbInvoiceStatus_TEST_INVOICE");
		rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.FINAL_INVOICE)
				.setName("rbInvoiceStatus_FINAL_INVOICE");

		cbOnlyInvoiceNr = new JABSCheckBox();
		cbOnlyInvoiceNr.setText(res.getString("cbOnlyInvoiceNr"));
		cbOnlyInvoiceNr.addActionListener(ev -> actionInvoiceNumberChanged());
		// Starts disabled because the invoice status starts at ALL_NOTES; setEnableInvoiceNumber
		// enables it only for FINAL_INVOICE.
		cbOnlyInvoiceNr.setEnabled(false);
		cbOnlyInvoiceNr.setName("cbOnlyInvoiceNr");
		txtInvoiceNr = new JABSNumberTextField();
		txtInvoiceNr.setEnabled(false);
		txtInvoiceNr.setName("txtInvoiceNr");
		txtInvoiceNr.setPreferredSize(new Dimension(125, 19));

		btnLoad = new JABSLoadButton(false);
		btnLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
		btnLoad.setPreferredSize(new Dimension(100, 38));
		btnLoad.setName("btnLoad");

		btnLoad.addActionListener(ev -> actionLoad());
	}

	private void actionInvoiceNumberChanged() {
		// The number field is cleared whether the box was checked or unchecked, so a stale number
		// never survives a toggle.
		txtInvoiceNr.setEnabled(cbOnlyInvoiceNr.isSelected());
		txtInvoiceNr.setText("");
	}

	private void layoutControls() {
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		// Row advances only on the row++ calls, so controls added without the increment share one
		// grid row.
		int row = 1;

		// On the customer tab every later row shifts down by one, since the customer row takes row
		// 1.
		if (selectedTab == CUSTOMER_TAB) {
			mainPanel.addComponent(lblCustomer, row, 1);
			mainPanel.addComponent(srfCustomer, row++, 2, 5, 1);
		}

		mainPanel.addComponent(lblDate, row, 1);

		mainPanel.addComponent(cmbDateSelection, row, 2, 2, 1);
		mainPanel.addComponent(dfDate, row++, 5, 2, 1);

		mainPanel.addComponent(lblTicketType, row, 1, 1, 1);
		mainPanel.addComponent(rbTicketType.getRBButton(1), row,
				2, 1, 1);
		mainPanel.addComponent(rbTicketType.getRBButton(2), row, 3, 2, 1);
		mainPanel.addComponent(rbTicketType.getRBButton(3), row, 5, 1, 1);

		mainPanel.addFilledComponent(btnLoad, row++, 7, 1, 2, 2);

		if (hasModuleSOILTODELIVERYNOTE) {
			mainPanel.addComponent(lblTransferTickets, row, 1, 1, 1);
			mainPanel.addComponent(rbTransferTickets.getRBButton(1),
					row, 2, 1, 1);
			mainPanel.addComponent(rbTransferTickets.getRBButton(2),
					row, 3, 2, 1);
			mainPanel.addComponent(rbTransferTickets.getRBButton(3),
					row++, 5, 1, 1);
		}

		// The next rows each pair one status checkbox in column 2 with one invoice-status radio in
		// column 6; the radio call carries the row++.
		mainPanel.addComponent(lblStatus, row, 1, 1, 1);
		mainPanel.addComponent(cbInProgress, row, 2, 1, 1);
		mainPanel.addComponent(lblInvoiceStatus, row, 5, 1, 1);
		mainPanel.addComponent(rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.ALL_NOTES),
				row++, 6, 1, 1);
		mainPanel.addComponent(cbProcessed, row, 2, 1, 1);
		mainPanel.addComponent(rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.NOT_INVOICED),
				row++, 6, 1, 1);

		mainPanel.addComponent(cbCancelled, row, 2, 1, 1);
		mainPanel.addComponent(rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.TEST_INVOICE),
				row++, 6, 1, 1);

		// The FINAL_INVOICE radio shares its row with the invoice-number checkbox and field, which
		// are enabled only for that option.
		mainPanel.addComponent(rbInvoiceStatus.getRBButton(MaintainWeighingTicketsInvoiceStatusRBtnModel.FINAL_INVOICE),
				row, 6, 1, 1);
		mainPanel.addComponent(cbOnlyInvoiceNr, row, 7);
		mainPanel.addComponent(txtInvoiceNr, row, 8);

		add(mainPanel, BorderLayout.WEST);
	}

	/**
	 * Criteria are rebuilt only when validation passes; otherwise the earlier criteria stay in the
	 * field untouched.
	 */
	private void actionLoad() {
		if (presentation == null)
			return;

		if (validateCriteria()) {
			selectionCriteria = prepareSelectionCriteriaForWTSelection();

			switch (selectedTab) {
			case ALL_TAB:
				presentation.populateAllTab();
				break;
			case CUSTOMER_TAB:
				presentation.populateCustomerTab();
				break;
			default:
				break;
			}
		}
	}

	private boolean validateCriteria() {
		if (presentation.hasInternalCalc()) {
			validateBU();
		}
		if (!presentation.validateBU()) {
			return false;
		}

		// For the customer tab a customer is required, because getSelectionCriteriaForCustomer
		// reads its ID without a null check; the result of showShouldFilledMessage becomes the
		// validation result.
		if (selectedTab == CUSTOMER_TAB && srfCustomer.getPersistentObject() == null) {
			return presentation.showShouldFilledMessage(srfCustomer);
		}
		// With no status checked the status list would be empty, so at least one checkbox must be
		// selected.
		if (cbInProgress.isSelected() == false && cbProcessed.isSelected() == false
				&& cbCancelled.isSelected() == false) {
			JOptionPane.showMessageDialog(this, res.getString("msgShouldSelectAtLeastOneStatus"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Passes when any business unit of the current system user matches either the processing or
	 * the internal business unit. For example, user units {5, 7} with processing 9 and internal 7
	 * match on 7. If there is no match, an error dialog is shown; if the server call fails, the
	 * exception is handled and the method returns false.
	 */
	public boolean validateBU() {
		try {
			List<BusinessUnit> buListFromSysUser = ProxyAppServer.getInstance().getPlantMgr()
					.getBusinessUnitPerSystemUser();
			boolean selectedProcessingOrInternalBuInSysUserList = buListFromSysUser.stream()
					.anyMatch(bu -> bu.getID() == presentation.getProcessBuValue()
							|| bu.getID() == presentation.getInternalBuValue());
			if (!selectedProcessingOrInternalBuInSysUserList) {
				JOptionPane.showMessageDialog(this, res.getString("msgBUNotInSysUserList"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
			}
			return selectedProcessingOrInternalBuInSysUserList;
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Without internal calculation, the customer search accepts customers whose default unit or
	 * activities match the processing unit; with it, only activities count. The customer is
	 * cleared because the earlier choice may not pass the new filter.
	 */
	public void processingBusinessUnitChanged(boolean hasInternalCalc, long processedBUId) {
		if (!hasInternalCalc) {
			srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(processedBUId);
		} else {
			srfCustomer.setFilterCustActivitiesProcessingBU(processedBUId);
		}
		srfCustomer.setPersistentObject(null);
	}

	/**
	 * Clears the customer for the same reason as a processing-unit change, since the filter now
	 * depends on the internal unit.
	 */
	public void internalBusinessUnitChanged(long internalBUId) {
		srfCustomer.setFilterCustActivitiesInternalProcessBU(internalBUId);
		srfCustomer.setPersistentObject(null);
	}

	/**
	 * Conditions are added in a fixed order: customer only on the customer tab, then date, ticket
	 * type, transfer tickets only with the module, status, invoice status and invoice number.
	 */
	private SelectionCriteria prepareSelectionCriteriaForWTSelection() {
		SelectionCriteria sc = new SelectionCriteria();
		if (selectedTab == CUSTOMER_TAB) {
			getSelectionCriteriaForCustomer(sc);
		}

		getSelectionCriteriaForWeighingDate(sc);

		getSelectionCriteriaForTicketType(sc);

		if (hasModuleSOILTODELIVERYNOTE) {
			getSelectionCriteriaForTransferTickets(sc);
		}

		getSelectionCriteriaForStatus(sc);

		getSelectionCriteriaForInvoiceStatus(sc);

		getSelectionCriteriaForInvoiceNumber(sc);

		return sc;
	}

	/**
	 * Precondition: a customer is selected, which validateCriteria ensures on the customer tab
	 * before this is reached.
	 */
	private void getSelectionCriteriaForCustomer(SelectionCriteria sc) {
		sc.addCondition("customer", 1,
				Long.valueOf(srfCustomer.getPersistentObject().getID()), 9);
	}

	private void getSelectionCriteriaForInvoiceNumber(SelectionCriteria sc) {
		// All three must hold: the FINAL_INVOICE status, the checked box and a non-empty number;
		// otherwise no invoice-number condition is added.
		if (rbInvoiceStatus.getSelectedValue() == MaintainWeighingTicketsInvoiceStatusRBtnModel.FINAL_INVOICE
				&& cbOnlyInvoiceNr.isSelected()
				&& (!txtInvoiceNr.getText().isEmpty())) {
			sc.addCondition("invoiceNumber", 1,
					Long.valueOf(txtInvoiceNr.getText()), 9);
		}
	}

	private void getSelectionCriteriaForInvoiceStatus(SelectionCriteria sc) {
		// ALL_NOTES (0) and any value not listed fall to default and add no condition, so every
		// invoice status is returned.
		switch (rbInvoiceStatus.getSelectedValue()) {
		case MaintainWeighingTicketsInvoiceStatusRBtnModel.NOT_INVOICED:
			sc.addCondition("notInvoiced", 1,
					Boolean.valueOf(true), 9);
			break;
		case MaintainWeighingTicketsInvoiceStatusRBtnModel.TEST_INVOICE:
			sc.addCondition("testInvoiced", 1,
					Boolean.valueOf(true), 9);
			break;
		case MaintainWeighingTicketsInvoiceStatusRBtnModel.FINAL_INVOICE:
			sc.addCondition("finalInvoiced", 1,
					Boolean.valueOf(true), 9);
			break;
		default:
			break;
		}
	}

	private void getSelectionCriteriaForStatus(SelectionCriteria sc) {

		// status codes: 20 = in progress, 30 = processed, 40 = cancelled
		List<String> statusesList = new ArrayList<>();
		if (cbInProgress.isSelected())
			statusesList.add("20");
		if (cbProcessed.isSelected())
			statusesList.add("30");
		if (cbCancelled.isSelected())
			statusesList.add("40");

		// The whole list goes into a single condition, and validateCriteria ensures it has at
		// least one entry.
		sc.addCondition("status", 17, statusesList,
				9);
	}

	private void getSelectionCriteriaForTransferTickets(SelectionCriteria sc) {
		// Value 3, the "all" button, hits default and adds no condition.
		switch (rbTransferTickets.getSelectedValue()) {
		case 1:
			sc.addCondition("onlyTransferTickets",
					1, Boolean.valueOf(true), 9);
			break;
		case 2:
			sc.addCondition("noTransferTickets",
					1, Boolean.valueOf(true), 9);
			break;
		default:
			break;
		}
	}

	public void getSelectionCriteriaForTicketType(SelectionCriteria sc) {
		// Both choices filter on the same soilTicket field, true for soil and false for clean;
		// value 3 adds nothing.
		switch (rbTicketType.getSelectedValue()) {
		case 1:
			sc.addCondition("soilTicket", 1,
					Boolean.valueOf(true), 9);
			break;
		case 2:
			sc.addCondition("soilTicket", 1,
					Boolean.valueOf(false), 9);
			break;
		default:
			break;
		}
	}

	public void getSelectionCriteriaForWeighingDate(SelectionCriteria sc) {
		// Options come in pairs per field: 1 and 2 use CREATIONTIMESTAMP, 3 and 4 DELIVERYDATE, 5
		// and 6 PROCESSEDTIMESTAMP. The odd option passes operator 1 and the even option operator
		// 4. For example, option 4 gives DELIVERYDATE with operator 4 and the date from dfDate.
		// Any other option adds no date condition.
		switch (cmbDateSelection.getSelectedOption()) {
		case 1: {
			sc.addCondition("CREATIONTIMESTAMP", 1,
					dfDate.getSQLDate(), 9);
			break;
		}
		case 2: {
			sc.addCondition("CREATIONTIMESTAMP", 4,
					dfDate.getSQLDate(), 9);
			break;
		}
		case 3: {
			sc.addCondition("DELIVERYDATE", 1,
					dfDate.getSQLDate(), 9);
			break;
		}
		case 4: {
			sc.addCondition("DELIVERYDATE", 4,
					dfDate.getSQLDate(), 9);
			break;
		}
		case 5: {
			sc.addCondition("PROCESSEDTIMESTAMP", 1,
					dfDate.getSQLDate(), 9);
			break;
		}
		case 6: {
			sc.addCondition("PROCESSEDTIMESTAMP", 4,
					dfDate.getSQLDate(), 9);
			break;
		}
		default:
			break;
		}
	}

	public SelectionCriteria getSelectionCriteria() {
		return selectionCriteria;
	}

	/**
	 * A missing key reads as -1. A customer is restored only if its stored number is above 0, so
	 * with no saved customer the field stays empty. Checkboxes are selected only when 1 is stored,
	 * so a missing key leaves them unchecked.
	 */
	public void restoreSelections(Properties props) {
		long longValue = -1L;

		if (selectedTab == CUSTOMER_TAB) {
			Customer customer = new Customer(ABSUtil.readLongProperty(props, CUSTOMER_ID, longValue));
			customer.setNumber(ABSUtil.readLongProperty(props, CUSTOMER_CODE, longValue));

			if (customer.getNumber() > 0)
				srfCustomer.setPersistentObject(customer);
		}

		int intValue = -1;

		// Keys carry the tab suffix, so the all-tickets tab and the customer tab keep separate
		// saved settings in the same Properties.
		cmbDateSelection
				.setSelectedOption(ABSUtil.readIntProperty(props, CMB_DATE_SELECTION + "_" + selectedTab, intValue));
		longValue = ABSUtil.readLongProperty(props, DF_DATE + "_" + selectedTab, longValue);
		Date fromLongToDate = ABSUtil.fromLongToDate(longValue);
		dfDate.setDate(fromLongToDate);

		rbTicketType.setSelectedValue(
				ABSUtil.readIntProperty(props, RB_TICKET_TYPE + "_" + selectedTab, intValue));

		// Skipped without the module, since rbTransferTickets is null then.
		if (hasModuleSOILTODELIVERYNOTE) {
			rbTransferTickets.setSelectedValue(
					ABSUtil.readIntProperty(props, RB_TRANSFER_TICKETS + "_" + selectedTab, intValue));
		}

		cbInProgress.setSelected(ABSUtil.readIntProperty(props, CB_IN_PROGRESS + "_" + selectedTab, intValue) == 1);

		cbProcessed.setSelected(ABSUtil.readIntProperty(props, CB_PROCESSED + "_" + selectedTab, intValue) == 1);

		cbCancelled.setSelected(ABSUtil.readIntProperty(props, CB_CANCELLED + "_" + selectedTab, intValue) == 1);

		rbInvoiceStatus
				.setSelectedValue(ABSUtil.readIntProperty(props, RB_INVOICE_STATUS + "_" + selectedTab, intValue));
		// Needed after restoring the invoice status so the invoice-number controls match it; the
		// number itself is never saved, so it is cleared.
		setEnableInvoiceNumber();
	}

	public void setEnableInvoiceNumber() {
		// Both branches uncheck the box and disable the field; the only difference is whether the
		// box can be checked at all.
		if (rbInvoiceStatus.getSelectedValue() == MaintainWeighingTicketsInvoiceStatusRBtnModel.FINAL_INVOICE) {
			cbOnlyInvoiceNr.setEnabled(true);
			cbOnlyInvoiceNr.setSelected(false);
			txtInvoiceNr.setEnabled(false);
		} else {
			cbOnlyInvoiceNr.setEnabled(false);
			cbOnlyInvoiceNr.setSelected(false);
			txtInvoiceNr.setEnabled(false);
		}
		txtInvoiceNr.setText("");
	}

	/**
	 * Mirrors restoreSelections: checkboxes are written as 1 or 0, and the customer keys only when
	 * a customer is selected.
	 */
	public Properties storeSelections() {
		Properties props = new Properties();

		if (srfCustomer.getPersistentObject() != null) {
			props.setProperty(CUSTOMER_ID, String.valueOf(srfCustomer.getPersistentObject().getID()));
			props.setProperty(CUSTOMER_CODE,
					String.valueOf(((Customer) srfCustomer.getPersistentObject()).getNumber()));
		}

		props.setProperty(CMB_DATE_SELECTION + "_" + selectedTab,
				String.valueOf(cmbDateSelection.getSelectedOption()));

		props.setProperty(DF_DATE + "_" + selectedTab, String.valueOf(ABSUtil.fromDateToLong(dfDate.getSQLDate())));

		props.setProperty(RB_TICKET_TYPE + "_" + selectedTab, String.valueOf(rbTicketType.getSelectedValue()));

		if (hasModuleSOILTODELIVERYNOTE) {
			props.setProperty(RB_TRANSFER_TICKETS + "_" + selectedTab, String.valueOf(rbTransferTickets.getSelectedValue()));
		}

		props.setProperty(CB_IN_PROGRESS + "_" + selectedTab, String.valueOf(cbInProgress.isSelected() ? 1 : 0));

		props.setProperty(CB_PROCESSED + "_" + selectedTab, String.valueOf(cbProcessed.isSelected() ? 1 : 0));

		props.setProperty(CB_CANCELLED + "_" + selectedTab, String.valueOf(cbCancelled.isSelected() ? 1 : 0));

		props.setProperty(RB_INVOICE_STATUS + "_" + selectedTab, String.valueOf(rbInvoiceStatus.getSelectedValue()));

		return props;
	}

	/**
	 * If validation fails, this returns the criteria from the last successful build, which is null
	 * if no build has passed yet.
	 */
	public SelectionCriteria initializeSelectionCriteriaForGetCollection() {
		if (validateCriteria()) {
			selectionCriteria = prepareSelectionCriteriaForWTSelection();
		}
		return selectionCriteria;
	}
}
