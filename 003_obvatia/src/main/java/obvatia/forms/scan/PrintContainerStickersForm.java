/*
 * A dialog that prints container stickers and order forms, either for one selected delivery note
 * or for a customer chosen through a chain of customer, department, distribution point and route.
 * Each action handler fills the next field in the chain and stores the chosen note, customer,
 * department, delivery point and stop in fields that the print methods read later. actionOk checks
 * the active mode, prints stickers and then order forms, reports what was printed and resets every
 * field. Customer stickers and both order-form paths store one parameter row per copy on the
 * server and pass the returned run ID to a report. Delivery-note stickers go through
 * PrintDeliveryNoteReport, and when the company short name matches the LST code, customer stickers
 * go through an ASCII client.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.forms.delivery.PrintASCIIContainerStickerLSTClient;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class PrintContainerStickersForm extends ABSReportFormSelectionDialog {

	/**
	 * Messages and labels are looked up in this bundle. It is assigned at the start of
	 * initializeMainPanel, before any label is built.
	 */
	private transient ABSResourceBundle res;
	
	private JLabel lblDepartment;
	private JLabel lblDistributionPoint;
	private JLabel lblRoute;
	private JLabel lblNoOfStickers;
	private JLabel lblOrderForm;
	
	private ABSRBBtnGroup btnGroupSelectDNCustomers;
	private JABSDeliveryNoteSearchField srfDeliveryNote;
	private JABSCustomerSearchField srfCustomer;
	private DepartmentComboBox cmbDepartment;
	private DistributionPointComboBox cmbDistributionPoint;
	private RouteComboBox cmbRoute;
	private JABSDateField dfDate;
	private JABSSpinField sfNoOfStickers;
	private JABSSpinField sfNoOfOrderForms;
	
	/**
	 * These hold the selections made through the handlers. cust, dept and dp are read again when
	 * customer-mode stickers and order forms are printed; pn holds the last delivery note picked.
	 */
	private Customer cust;
	private PackingNote pn;
	private Department dept;
	private DeliveryPoint dp;
	/**
	 * This is the stop number of the customer, route and delivery point. It stays -1 when no stop
	 * is found, and that value is passed to the sticker report as is.
	 */
	private long stopNr = -1;
	/**
	 * The company short name is compared with the LST customer code to choose the ASCII sticker
	 * path. It is reset to empty if the lookup fails.
	 */
	private String companyShortName = "";
	
	/**
	 * currentDate is taken once, when the form is created. It is the date the date field is reset
	 * to and the lower limit for the delivery date checked in actionOk.
	 */
	private Date currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
	
	/**
	 * These flags are true when the server's database code matches the SMG or CIW code, ignoring
	 * case. They show the delivery date field and decide which date the customer sticker report
	 * receives.
	 */
	protected boolean isCustomerSMG;
	protected boolean isCustomerCIW;
	
	/**
	 * The constructor restores the last chosen mode from the workstation settings and loads the
	 * company short name. If the workstation can print neither stickers nor order forms, it shows
	 * an error and disposes the dialog.
	 */
	public PrintContainerStickersForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titlePrintContainerStickers"));
		
		try {
			Workstation ws = ABSSettings.getWorkstationSettings();
			// This is the counterpart of EnableFieldsChangeListener, which writes the selected
			// mode back into the same workstation setting.
			btnGroupSelectDNCustomers.setSelectedValue(ws.getPrintSelectionInPrintStickers());

            // A workstation with sticker printing off and a print-order-form value of 0 has
            // nothing this dialog could print.
            if (!ws.isPrintContainerSticker() && ws.getPrintOrderForm() == 0) {
				JOptionPane.showMessageDialog(this, res.getString("workstation_cannot_print"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				dispose();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			companyShortName = ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			companyShortName = "";
		}
		
	}
	
	@Override
	protected int getKeyEventForBtnOK() {
		// F10 triggers OK; initializeMainPanel binds the same key on the OK button.
		return KeyEvent.VK_F10;
	}
	
	@Override
	public void initializeMainPanel() throws Exception {

		// The bundle must be loaded first, because every label text below comes from it.
		res = ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res");

		isCustomerSMG = false;
		// If the database code cannot be read, the flag stays false and the form behaves as for
		// any other customer.
		try {
			isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			isCustomerSMG = false;
		}
		isCustomerCIW = false;
		try {
			isCustomerCIW = CustomerCode.CIW.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			isCustomerCIW = false;
		}
		
		btnGroupSelectDNCustomers = new SelectDNCustomersRBBtnGroup().createABSRBBtnGroup();
		// Switching the mode enables one side of the form, clears the fields and presets the
		// sticker count.
		btnGroupSelectDNCustomers.addPropertyChangeListener(new EnableFieldsChangeListener());
		
		AbstractAction okPressed = new AbstractAction("okPressed"){
			@Override
		    public void actionPerformed(ActionEvent e)
		    {
				actionOkPressed();
		    }
		};
		// The third argument makes the binding fire on key release. WHEN_IN_FOCUSED_WINDOW lets
		// F10 work whichever field has focus, mapping it through the "okPressed" name to
		// actionOkPressed.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "okPressed");
		btnOk.getActionMap().put(okPressed.getValue(Action.NAME), okPressed);
		
		//Delivery Note search field
		srfDeliveryNote = new JABSDeliveryNoteSearchField();
		srfDeliveryNote.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfDeliveryNote.setFilterForBusinessUnit(true);
		// These three conditions, two on statuscode and one on statustype, limit which delivery
		// notes the search offers.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("statuscode", 4, "10", 9);
		sc.addCondition("statuscode", 5, "30", 9);
		sc.addCondition("statustype", 1, "PN", 9);
		srfDeliveryNote.setAdditionalSelectionCriteria(sc);
		// Picking a note presets the sticker count to the note's number of containers.
		srfDeliveryNote.addActionListener(e -> actionDeliveryNoteSelected() );

		// Customer search field
		SelectionCriteria scForCustomer = new SelectionCriteria();
		// The customer search compares the active flag and the dateactive and dateinactive columns
		// with today's date.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		scForCustomer.addCondition("active_YN", 1, "Y", 9);
		scForCustomer.addCondition("dateactive", 5, today, 9);
		scForCustomer.addCondition("dateinactive", 3, today, 9);

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setAdditionalSelectionCriteria(scForCustomer);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.addActionListener(e -> actionCustomerSelected() );
		
		// department combo box
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(cmbDepartment);
		// Each combo's listener refreshes the next combo in the chain: customer, then department,
		// then distribution point, then route.
		cmbDepartment.addActionListener(e -> actionDepartmentSelected() );
		
		// distributionpoint combo box
		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));
		
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDistributionPoint.addActionListener(e -> actionDistributionPointSelected() );

		// route combo box
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute_Text"));
		
		cmbRoute = RouteComboBox.createComboBox();
		cmbRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbRoute.addActionListener(e -> actionRouteSelected() );
		
		JLabel lblDate = new JLabel(res.getString("lblDeliveryDate"));
		// The date field is always created, even when it is not laid out, because enableFields,
		// actionOk and the route handler use it in every case.
		dfDate = new JABSDateField();
		dfDate.setDate(currentDate);
		lblDate.setLabelFor(dfDate);
		
		lblNoOfStickers = new JLabel();
		lblNoOfStickers.setText(res.getString("lblNoOfStickers_Text"));
		
		sfNoOfStickers = new JABSSpinField();
		// Both counts are limited to 0 through 99 copies.
		sfNoOfStickers.setMinMaxValues(0, 99);
		lblNoOfStickers.setLabelFor(sfNoOfStickers);
		sfNoOfStickers.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		Workstation ws = ABSSettings.getWorkstationSettings();
		// A workstation without sticker printing gets a read-only sticker count. The same applies
		// to order forms when getPrintOrderForm returns 0.
		if (!ws.isPrintContainerSticker()) {
			sfNoOfStickers.setEnabled(false);
		}
		
		lblOrderForm = new JLabel();
		lblOrderForm.setText(res.getString("lblOrderForm_Text"));
		
		sfNoOfOrderForms = new JABSSpinField();
		sfNoOfOrderForms.setMinMaxValues(0, 99);
		lblOrderForm.setLabelFor(sfNoOfOrderForms);
		sfNoOfOrderForms.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		if (ws.getPrintOrderForm() == 0) {
			sfNoOfOrderForms.setEnabled(false);
		}
		
		// Each row puts its label at the current line, and the field placed after it advances line
		// with line++. The two counts share the last row in columns 1 to 4.
		int line = 1;

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(btnGroupSelectDNCustomers.getRBButton(SelectDNCustomersRBBtnGroup.DELIVERYNOTE), line, 1, 1, 1);
		mainPanel.addComponent(srfDeliveryNote, line++, 2, 1, 1);
		mainPanel.addComponent(btnGroupSelectDNCustomers.getRBButton(SelectDNCustomersRBBtnGroup.CUSTOMER), line, 1, 1, 1);
		mainPanel.addComponent(srfCustomer, line++, 2, 3, 1);
		mainPanel.addComponent(lblDepartment, line, 1, 1, 1);
		mainPanel.addComponent(cmbDepartment, line++, 2, 3, 1);
		mainPanel.addComponent(lblDistributionPoint, line, 1, 1, 1);
		mainPanel.addComponent(cmbDistributionPoint, line++, 2, 3, 1);
		mainPanel.addComponent(lblRoute, line, 1, 1, 1);
		mainPanel.addComponent(cmbRoute, line++, 2, 3, 1);
		// The delivery date row exists only for SMG and CIW databases. For those customers the
		// entered date reaches the sticker report.
		if (isCustomerSMG || isCustomerCIW) {
			mainPanel.addComponent(lblDate, line, 1);
			mainPanel.addComponent(dfDate, line++, 2);
		}
		mainPanel.addComponent(lblNoOfStickers, line, 1, 1, 1);
		mainPanel.addComponent(sfNoOfStickers, line, 2, 1, 1);
		mainPanel.addComponent(lblOrderForm, line, 3, 1, 1);
		mainPanel.addComponent(sfNoOfOrderForms, line++, 4, 1, 1);
	}

	@Override
	public boolean actionOk() {
		
		// Each mode checks its required inputs, shows the first missing one as an error and
		// returns before anything is printed. Stickers are printed before order forms.
		switch (btnGroupSelectDNCustomers.getSelectedValue()) {
			case SelectDNCustomersRBBtnGroup.DELIVERYNOTE:
				if (srfDeliveryNote.getSelectedNote() == null) {
					JOptionPane.showMessageDialog(this, res.getString("DeliveryNote_must_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					// Delivery note printing reads the form fields, so it runs on the calling
					// thread before they are cleared below, as the customer branch does.
					printStickersForDelNoteOption();
					printOrderFormsForDelNote();
					break;
				}
			case SelectDNCustomersRBBtnGroup.CUSTOMER:
				if (srfCustomer.getSelectedCustomer() == null) {
					JOptionPane.showMessageDialog(this, res.getString("Customer_selection_must_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (cmbDepartment.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("Department_must_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (cmbDistributionPoint.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("DistrPoint_must_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (cmbRoute.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("Route_must_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// compareSQLDates returning -1 rejects a delivery date earlier than currentDate.
				// For example, a date the day before the form was opened fails; the same day
				// passes.
				if ((ABSUtil.compareSQLDates(dfDate.getDate(), currentDate) == -1)) {
					JOptionPane.showMessageDialog(this, res.getString("msgDeliveryDate"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					printStickersForCustomerOption();
					printOrderFormsForCustomer();
					break;
				}
			// Any other mode value prints nothing but still shows the summary and resets the form.
			default:
		}
		
		// The message names what was requested, counting only enabled fields with a value above
		// zero. For example, 3 stickers with 0 order forms shows Stickers_are_printed. When
		// neither count qualifies, no message appears.
		if ((sfNoOfStickers.isEnabled()) && (sfNoOfOrderForms.isEnabled()) && (sfNoOfStickers.getIntValue() > 0)  && (sfNoOfOrderForms.getIntValue() > 0)) {
			JOptionPane.showMessageDialog(this, res.getString("Stickers_and_order_forms_are_printed"));
		} else if ((sfNoOfStickers.isEnabled()) && (sfNoOfStickers.getIntValue() > 0)) {
			JOptionPane.showMessageDialog(this, res.getString("Stickers_are_printed"));
		} else if ((sfNoOfOrderForms.isEnabled()) && (sfNoOfOrderForms.getIntValue() > 0)) {
			JOptionPane.showMessageDialog(this, res.getString("Order_forms_are_printed"));
		}
		
		// Every field is emptied so the next selection starts from scratch.
		srfDeliveryNote.clearField();
		srfCustomer.clearField();
		cmbDepartment.removeAllItems();
		cmbDistributionPoint.removeAllItems();
		cmbRoute.removeAllItems();
		dfDate.setDate(currentDate);
		
		// Both spin fields are re-enabled as far as the workstation allows.
		// actionDistributionPointSelected disables the sticker field again when the workstation
		// cannot print stickers.
		Workstation ws = ABSSettings.getWorkstationSettings();
		sfNoOfStickers.clearField();
		sfNoOfStickers.setEnabled(ws.isPrintContainerSticker());
		sfNoOfOrderForms.clearField();
		sfNoOfOrderForms.setEnabled(ws.getPrintOrderForm() != 0);
		
		// Every path through this method returns false, including after printing.
		return false;
	}
	
	/******************************************************************************
	 MODEL CLASSES
	 *****************************************************************************/
	private class SelectDNCustomersRBBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * These values are both the option values of the radio group and the cases that actionOk
		 * and the listener switch on.
		 */
		private static final int DELIVERYNOTE	= 1;
		private static final int CUSTOMER	= 2;

		/**
		 * This inner model loads its own copy of the bundle, separate from the outer res field.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res");

		SelectDNCustomersRBBtnGroup() {
			
			// optionValues and optionText are parallel arrays, so index i pairs a mode with its
			// label.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = DELIVERYNOTE;
			optionText[0] = res.getString("lblDeliveryNote_Text");
			optionValues[1] = CUSTOMER;
			optionText[1] = res.getString("lblCustomer_Text");
			
		}
		
	}

	private class EnableFieldsChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only changes coming from the mode group itself are acted on.
			if (evt.getSource() == btnGroupSelectDNCustomers) {
				switch (btnGroupSelectDNCustomers.getSelectedValue()) {
					case SelectDNCustomersRBBtnGroup.DELIVERYNOTE:
						enableFields(false);
						// Delivery-note mode starts with one sticker and customer mode starts with
						// none. The customer count is filled in later from the distribution point.
						sfNoOfStickers.setIntValue(1);
						break;
					case SelectDNCustomersRBBtnGroup.CUSTOMER:
						enableFields(true);
						sfNoOfStickers.setIntValue(0);
						break;
					default:
				}
				// The new mode is saved to the workstation so the next opening of the dialog
				// restores it.
				Workstation ws = ABSSettings.getWorkstationSettings();
				ws.setPrintSelectionInPrintStickers(btnGroupSelectDNCustomers.getSelectedValue());
			}
			
		}
		
	}
	
	/**
	 * The delivery note field always gets the opposite state of the customer chain, so only one
	 * mode can be filled in. Every field is cleared and the date returns to currentDate whatever
	 * the state.
	 */
	private void enableFields(boolean enabled) {
		srfDeliveryNote.setEnabled(!enabled);
 		srfDeliveryNote.clearField();
		srfCustomer.setEnabled(enabled);
		srfCustomer.clearField();
		cmbDepartment.setEnabled(enabled);
		cmbDepartment.removeAllItems();
		cmbDistributionPoint.setEnabled(enabled);
		cmbDistributionPoint.removeAllItems();
		cmbRoute.setEnabled(enabled);
		cmbRoute.removeAllItems();
		dfDate.setEnabled(enabled);
		dfDate.setDate(currentDate);
	}
	
	
	/**
	 * The sticker count becomes the note's container count from the delivery manager. If the count
	 * is 0, or no note is selected, it becomes 1; a note with 4 containers gives 4. A failed
	 * lookup is only logged and leaves the count unchanged.
	 */
	private void actionDeliveryNoteSelected() {
		pn = srfDeliveryNote.getSelectedNote();
		try {
			int noOfContainers = 0;
			if (pn != null) {
				noOfContainers = ProxyAppServer.getInstance().getDeliveryMgr().getNumberOfContainersPerDeliveryNote(pn.getID());
			}
			if (noOfContainers == 0) {
				noOfContainers = 1;  // for printing is always at least one sticker or order form -- not zero!  
			}
			sfNoOfStickers.setIntValue(noOfContainers);
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
	}

	
	/**
	 * The customer's extra name and visit address are loaded onto the selected object because the
	 * LST sticker path prints them. The handler then fills the departments and sets the order-form
	 * field by communication method. Finally it clears the later selections and cascades if a
	 * department is already selected.
	 */
	private void actionCustomerSelected() {
		cust = srfCustomer.getSelectedCustomer();
		if (cust != null) {
			try {
				String extraname1 = ProxyAppServer.getInstance().getCustomerMgr().getExtraname1ByCustomerId(cust.getID());
				cust.setExtraname1(extraname1);
				Address visitAddress = ProxyAppServer.getInstance().getCustomerMgr().getVisitAddressByCustomerId(cust.getID());
				cust.setVisitAddress(visitAddress);
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
			cmbDepartment.refresh(cust.getID(),true);

			try{
				String communicationMethodCode = ProxyAppServer.getInstance().getCustomerMgr().getCommunicationMethodCodeForPrintingOrderForms(cust.getID());
				// A communication method other than ORDER fixes the order-form count at 1 and
				// locks it. ORDER leaves it editable as the workstation allows.
				if(!communicationMethodCode.equalsIgnoreCase("ORDER")) {
					sfNoOfOrderForms.setIntValue(1);
					sfNoOfOrderForms.setEnabled(false);
				} else {
					sfNoOfOrderForms.setEnabled(ABSSettings.getWorkstationSettings().getPrintOrderForm() != 0);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		} else {
			cmbDepartment.removeAllItems();
		}
		cmbDistributionPoint.removeAllItems();
		cmbRoute.removeAllItems();
		sfNoOfStickers.clearField();
		sfNoOfOrderForms.clearField();
		// When the refreshed combo already shows a department, the chain continues without waiting
		// for a user action.
		if (cmbDepartment.getSelectedItem() != null)
			actionDepartmentSelected();
	}

	
	/**
	 * The distribution points are refilled for the chosen department, the route and both counts
	 * are cleared, and the handler cascades if a distribution point ends up selected.
	 */
	private void actionDepartmentSelected() {
		dept = (Department) cmbDepartment.getSelectedItem();
		if (dept != null)  {
			cmbDistributionPoint.refresh(dept.getID(), true);
		} else {
			cmbDistributionPoint.removeAllItems();
		}
		cmbRoute.removeAllItems();
		sfNoOfStickers.clearField();
		sfNoOfOrderForms.clearField();
		if (cmbDistributionPoint.getSelectedItem() != null)
			actionDistributionPointSelected();
	}

	
	/**
	 * The delivery point is stored for the stop lookup at print time. Routes are loaded for the
	 * customer and delivery point with today's date. cust comes from actionCustomerSelected,
	 * because this combo is only filled after a department is chosen.
	 */
	private void actionDistributionPointSelected() {
		DistributionPoint dist = (DistributionPoint) cmbDistributionPoint.getSelectedItem();
		if (dist != null) {
			dp = dist.getDeliveryPoint();
			// Sorting is turned off before the refresh, and the first element is then selected, so
			// the route that appears first is the one used.
			cmbRoute.setSortingAllowed(false);
			cmbRoute.refreshForDeliveryNote(cust.getID(), -99L, dp.getID(), true, new java.sql.Date(System.currentTimeMillis()));
			cmbRoute.setSelectedItem(cmbRoute.getModel().getElementAt(0));
			if(cmbRoute.getSelectedItem()!=null)
				actionRouteSelected();
			Workstation ws = ABSSettings.getWorkstationSettings();
			// Without sticker printing the count stays locked. Otherwise it is preset to the
			// number of transport articles for this distribution point.
			if (!ws.isPrintContainerSticker()) {
				sfNoOfStickers.setEnabled(false);
			} else {
				try {
					int noOfTransportArticles = ProxyAppServer.getInstance().getDeliveryMgr().getNoOfTransportArticlesForPrintingStickers(dist.getID());
					sfNoOfStickers.setIntValue(noOfTransportArticles);
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, "");
				}
			}
		} else {
			cmbRoute.removeAllItems();
			sfNoOfStickers.clearField();
			sfNoOfOrderForms.clearField();
		}
		
		
	}

	
	/**
	 * The date field is set to the next date of the route's driving day. If the lookup throws
	 * ServerArchipelException, the error is shown and the date stays as it was.
	 */
	private void actionRouteSelected() {
		Route route = ((Route)cmbRoute.getSelectedItem());
		if (route == null) {
			return;
		}
		try {
			Date nextDelDate = getNextDeliveryDateForRouteDrivingDay(route.getDrivingDay().getID());
			dfDate.setDate(nextDelDate);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}    
	
	
	/**
	 * Stickers are printed only when the count is enabled and above zero. The customer's language
	 * is used if it translates descriptions; otherwise the plant's language is reloaded from the
	 * server. Any failure in the customer lookup leaves language null and falls back to the
	 * plant's language.
	 */
	private void printStickersForDelNoteOption()  {
		int noOfStickers = sfNoOfStickers.getIntValue();

		if ((sfNoOfStickers.isEnabled()) && (noOfStickers > 0)) {
			try {
				PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport("PrintContainerStickers",-1,0,false);
				Language language = null;
				try {
					language = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(srfCustomer.getSelectedCustomer().getID());
				} catch (Exception ex) {
					language = null;
				}
				if ((language == null)  ||  (!language.isTranslateDescription())) {
				    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage(); 
					language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				}
				// The selected note's ID and the sticker count are passed to the delivery note
				// report.
				pdr.printContainerStickerReport(null, language.getCode(), srfDeliveryNote.getSelectedNote().getID(), noOfStickers);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}
	

	// determine the stop and print the requested amount of stickers
	private void printStickersForCustomerOption() {
		// The route, distribution point and sticker count are read from the form before the stop
		// lookup, which also needs cust and dp from the selection handlers.
		Route route = null;
		long routeID = -1;
		long distrPointID = -1;
		int noOfStickers = sfNoOfStickers.getIntValue();
		distrPointID = ((DistributionPoint) cmbDistributionPoint.getSelectedItem()).getID();
		route = (Route) cmbRoute.getSelectedItem();
		routeID = route.getID();
		try {
			// stopNr is a field. A lookup that finds no stop, or that fails, leaves it at -1.
			stopNr = -1;
			RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(cust.getID(), route.getID(), dp.getID(), true);
			stopNr = rs != null ? rs.getStopNumber() : -1; 
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
		}
		if ((sfNoOfStickers.isEnabled()) && (sfNoOfStickers.getIntValue() > 0)) {
			try {
				// For LST, stickers are sent as ASCII with the route number, the stop cast to int,
				// the customer's names, number and visit address, and the department number. The
				// business unit is reloaded but not passed on.
				if (CustomerCode.LST.getCode().equalsIgnoreCase(companyShortName) == true) {//special service for LST
					BusinessUnit bu = ABSSettings.getCurrentBusinessUnit();
					try {
						bu = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().genericLoad(bu.getID(), BusinessUnit.class);
					} catch (Exception ex) {
						ExceptionHandler.handleWithLogOnly(ex, "");
					}
					PrintASCIIContainerStickerLSTClient pacs = new PrintASCIIContainerStickerLSTClient();
					pacs.printStickers(route.getRouteNumber(), (int)stopNr,cust.getName(),cust.getExtraname1(),cust.getNumber(),cust.getVisitAddress().getStreet(),cust.getVisitAddress().getStreet2(),cust.getVisitAddress().getCity(), dept.getNumber(),noOfStickers,-1L);
				} else {
				    
					try {
						Language language = determineCurrentLanguage();
						ReportParam rp = null;
						ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();

						// One parameter row is built per sticker, keyed by distribution point ID
						// and copy index k, each carrying the route ID and language code. For
						// example, 3 stickers give rows with k = 1, 2 and 3.
						for (int k=1;k<=noOfStickers;k++){
							rp = new ReportParam(distrPointID,k);
							rp.setNumber1Value(routeID);
							rp.setStringValue2(language.getCode());
							parameters.add(rp);
						}
						
						String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
						if (phone == null) {
							phone = "";
						}
						long reportRunID = -1;
						try{
							// If storing the rows fails, the error is shown and the report is not
							// printed.
							reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
						} catch (Exception e){
							ExceptionHandler.handle(e);
							return;
						}

						// SMG and CIW send the entered delivery date. All other databases send
						// ABSUtil.getABSMaxDate.
						Date deliveryDate = isCustomerSMG || isCustomerCIW ? dfDate.getSQLDate() : ABSUtil.getABSMaxDate();
						printContainerStickerInAdvanceReport(reportRunID, phone, language.getCode(), stopNr, deliveryDate);
					} catch (Exception exx) {
						ExceptionHandler.handle(exx);
					}
				}
				
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
			}
		}
	}
	
	
	/**
	 * This fills the ContainerStickersInAdvance report with the run ID, plant phone and name,
	 * business unit description, language, stop and delivery date. The delivery date becomes text
	 * through java.sql.Date.toString, in yyyy-mm-dd form.
	 */
	public static void printContainerStickerInAdvanceReport(long reportRunID, String plantPhoneNumber, String languageCode, long stopNr, Date deliveryDate) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_PLANT_PHONE_NO}", plantPhoneNumber);
		ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
		ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(deliveryDate));
		ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

		Workstation ws = ABSSettings.getWorkstationSettings();
		// A print configuration stored for this dialog name, report file and workstation takes
		// priority. Without one, the default print call is used.
		FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration("PrintContainerStickers", ren.getReportFileName(), ws);
		if (printConfigured != null){
			PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "PrintContainerStickers",true, ren.getNoOfCopies(),ws);			
		} else {
			PrintingEngineManager.getInstance().print(ren, 2);
		}
	}

	
	/**
	 * One order-form row is built per copy, keyed by customer ID and copy index, carrying the next
	 * driving-day date, the customer's TDC code, the route text and the business unit ID. The
	 * stored run ID and plant details go into the OrderForm report.
	 */
	private void printOrderFormsForCustomer() {
		int noOfOrderForms = sfNoOfOrderForms.getIntValue();
		ReportEngineNew ren = null;

		if ((sfNoOfOrderForms.isEnabled()) && (sfNoOfOrderForms.getIntValue() > 0)) {
			try {
			    Language language = determineCurrentLanguage();
				ren = new ReportEngineNew("OrderForm.rpt");

				Route route = (Route) cmbRoute.getSelectedItem();
				// The route text is the route number and description joined by a space. For
				// example, route 12 described as North gives "12 North".
				String routeNrDesc = route.getRouteNumber() + " " + route.getDescription();
				Date nextDelDate = getNextDeliveryDateForRouteDrivingDay(route.getDrivingDay().getID());
				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
				ReportParam rp = new ReportParam(0L);
				
				for (int k=1;k<=noOfOrderForms;k++){
					rp = new ReportParam(cust.getID(), k);
					rp.setDateValue1(nextDelDate);
					rp.setNumber1Value(cust.getTdcCode());
					rp.setStringValue2(routeNrDesc);
                    rp.setNumber5Value(ABSSettings.getCurrentBusinessUnit().getID());
					parameters.add(rp);
				}
				String lang = getLanguageCodeForCustomerID(language, cust.getID());
				dept = (Department)cmbDepartment.getSelectedItem();
				DistributionPoint dist = (DistributionPoint)cmbDistributionPoint.getSelectedItem();
				// Setting the minimum and maximum to the same number limits the report to the
				// selected department and distribution point.
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(dept.getNumber()));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(dept.getNumber()));
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",String.valueOf(dist.getDistributionPointNumber()));
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",String.valueOf(dist.getDistributionPointNumber()));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(lang));
				ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}",String.valueOf(dist.getID()));

				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

		        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		        ren.setParameter("{?PARAM_PLANT}",plant.getName());
		        ren.setParameter("{?PARAM_PLANT_CITY}",plant.getAddress().getCity());
		        ren.setParameter("{?PARAM_PLANT_ZIPCODE}",plant.getAddress().getZipCode());
		        ren.setParameter("{?PARAM_PLANT_STATE}",plant.getAddress().getState());

		        // A null street, phone or fax is passed as an empty string.
		        String hlpStr = "";
		        if (plant.getAddress().getStreet() != null) {hlpStr = plant.getAddress().getStreet();}
		        ren.setParameter("{?PARAM_PLANT_ADDRESS}",hlpStr);

		        hlpStr = "";
		        if (plant.getPhoneNo() != null) {hlpStr = plant.getPhoneNo();}
		        ren.setParameter("{?PARAM_PLANT_PHONE}",hlpStr);

		        hlpStr = "";
		        if (plant.getFaxNo() != null) {hlpStr = plant.getFaxNo();}
		        ren.setParameter("{?PARAM_PLANT_FAX}",hlpStr);
		        ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}",String.valueOf(false));
		        ren.setParameter("{?PARAM_PRINTDELIVERYDATE}",String.valueOf(true));

		        PrintingEngineManager.getInstance().print(ren, 2);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	
	/**
	 * Any ServerArchipelException from ABSUtil propagates to the caller.
	 */
	private Date getNextDeliveryDateForRouteDrivingDay(long drivingDayID) throws ServerArchipelException {
		return ABSUtil.getNextDateForDrivingDay(drivingDayID);
	}
	
	
	/**
	 * This builds the same OrderForm report as the customer variant, but takes the customer,
	 * delivery date, department and distribution point from the selected packing note. The route
	 * text is null when the note has no route, and no business-unit value is set on the rows.
	 */
	private void printOrderFormsForDelNote() {
		int noOfOrderForms = sfNoOfOrderForms.getIntValue();
		ReportEngineNew ren = null;

		if ((sfNoOfOrderForms.isEnabled()) && (sfNoOfOrderForms.getIntValue() > 0)) {
			try {
				Language language = determineCurrentLanguage();

				ren = new ReportEngineNew("OrderForm.rpt");

				pn = srfDeliveryNote.getSelectedNote();
				Date delDate = pn.getDeliveryDate();
				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
				ReportParam rp = new ReportParam(0L);
				
				for (int k=1; k<=noOfOrderForms; k++) {
					rp = new ReportParam(pn.getCustomer().getID(), k);
					rp.setDateValue1(delDate);
					rp.setNumber1Value(pn.getCustomer().getTdcCode());
					rp.setStringValue2(pn.getRoute() != null ? pn.getRoute().getRouteNumber() + " " + pn.getRoute().getDescription() : null);
					parameters.add(rp);
				}
				String lang = getLanguageCodeForCustomerID(language, pn.getCustomer().getID());
				// Here dept and dist are local numbers that hide the fields of the same name; the
				// dept field is not changed.
				long dept = pn.getDepartment().getNumber();
				long dist = pn.getDistributionPoint().getDistributionPointNumber();
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(dept));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(dept));
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",String.valueOf(dist));
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",String.valueOf(dist));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(lang));
				ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}",String.valueOf(pn.getDistributionPoint().getID()));

				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

		        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		        ren.setParameter("{?PARAM_PLANT}",plant.getName());
		        ren.setParameter("{?PARAM_PLANT_CITY}",plant.getAddress().getCity());
		        ren.setParameter("{?PARAM_PLANT_ZIPCODE}",plant.getAddress().getZipCode());
		        ren.setParameter("{?PARAM_PLANT_STATE}",plant.getAddress().getState());

		        String hlpStr = "";
		        if (plant.getAddress().getStreet() != null) {hlpStr = plant.getAddress().getStreet();}
		        ren.setParameter("{?PARAM_PLANT_ADDRESS}",hlpStr);

		        hlpStr = "";
		        if (plant.getPhoneNo() != null) {hlpStr = plant.getPhoneNo();}
		        ren.setParameter("{?PARAM_PLANT_PHONE}",hlpStr);

		        hlpStr = "";
		        if (plant.getFaxNo() != null) {hlpStr = plant.getFaxNo();}
		        ren.setParameter("{?PARAM_PLANT_FAX}",hlpStr);
		        ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}",String.valueOf(false));
		        ren.setParameter("{?PARAM_PRINTDELIVERYDATE}",String.valueOf(true));
				
		        PrintingEngineManager.getInstance().print(ren, 2);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
	
    /**
     * @return active language or language for plant if current language does NOT translate the descriptions
     * @throws ServerArchipelException
     */
    private Language determineCurrentLanguage() throws ServerArchipelException {
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
		// The chosen language is reloaded by ID from the customer manager, so the returned object
		// is the server copy.
		language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        return language;
    }
    
	/**
	 * This returns the customer's language code when one is found. When the lookup fails, the
	 * failure is logged only and the code of the given fallback language is returned, as it is
	 * when the customer has no language.
	 */
	private String getLanguageCodeForCustomerID(Language language, long customerID) {
		String lang = null;
		try
		{
			Language custLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(customerID);
			if (custLang != null) {lang = custLang.getCode();}
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
		}
		if (lang == null) {lang = language.getCode();}
		return lang;
	}
	
	
	/**
	 * This overload passes a null dialog name for the print setting.
	 */
	public static void printContainerStickerInAdvance(boolean printConfigured, int noOfStickers, long pnID, Language language) throws Exception{
		printContainerStickerInAdvance(printConfigured,noOfStickers, pnID,language, null);
	}
	
	/**
	 * One row is built per sticker, keyed by packing note ID and copy index. If storing the rows
	 * fails, the error is shown and nothing is printed. printConfigured chooses configured
	 * printing under the given dialog name instead of the default print.
	 */
	public static void printContainerStickerInAdvance(boolean printConfigured, int noOfStickers, long pnID, Language language, String dialognameForPrintSetting) throws Exception{
		ReportEngineNew ren = new ReportEngineNew("ContainerSticker.rpt");
		ReportParam rp = null;
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		for (int k=1; k<=noOfStickers; k++) {
			rp = new ReportParam(pnID, k);
			parameters.add(rp);
		}
		ren.setParameter("{?PARAM_LANGUAGECODE}",language.getCode());

		long reportRunID = -1L;
		try{
			reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		} catch (Exception e){
			ExceptionHandler.handle(e);
			return;
		}
        ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
		if (printConfigured) {
			Workstation ws = ABSSettings.getWorkstationSettings();
            PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, dialognameForPrintSetting,true,  ren.getNoOfCopies(), ws);
		} else {
			PrintingEngineManager.getInstance().print(ren, 2);
		}
	}
	
}
