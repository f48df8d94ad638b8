/*
 * Provides the form for entering or editing one Stop of a parent RouteControl. It shows the route
 * and driving date, and holds the customer, delivery point, contact person, stop number, stop
 * type, delivery fee, services and route-list instructions; with the KNT module it also holds the
 * container usage report email status and its PDF. jbInit calls initialize to build the widgets
 * and then lays out rows, some of them only when a setting or module flag allows.
 * mapObjectToScreen fills the form for mode 1 (insert) or mode 2 (edit), mapScreenToObject copies
 * it back, validateObject checks the route stop and the stop number, and create/store send the
 * Stop to the billing manager. Picking a customer refreshes the delivery point and contact combos
 * and looks up a free route stop, which prefills the stop number and instructions; the previous
 * delivery point fields stop this lookup from repeating.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.ExternalFieldFormPanel;
import obvatia.models.billing.StopsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class JStop extends JABSPresentationObject {
	private static final String SPACE = " ";

	/**
	 * res holds the RouteStatusControl_Res texts for most labels and messages; res2 holds the
	 * Route_Res texts used by the delivery fee combo and its warnings.
	 */
	ABSResourceBundle res, res2;

	protected JLabel lblDate;
	protected JABSRedisplayField txtDate;
	protected JLabel lblRoute;
	protected JABSRedisplayField txtRoute;
	protected JLabel lblCustomer;
	protected JABSCustomerSearchField srfCustomer;
	protected JLabel lblStopNumber;
	protected JABSNumberTextField txtStopNumber;
	protected JLabel lblRouteListInstructions;
	protected JLabel lblRouteListInstructions2;
	private ExternalFieldFormPanel txtRouteListInstruction;
	protected JLabel lblDeliveryFee;
	protected JABSOptionsComboBox cmbDeliveryFee;
	/**
	 * hasBDE controls the customer delivery scheme check in checkCustomer; together with
	 * allowChargeDeliveryFee it decides whether the delivery fee row is laid out, mapped and
	 * shown.
	 */
	@LicenseModuleAvailable(moduleCode = "BDE")
	private boolean hasBDE;
	/**
	 * Fee option preselected outside edit mode; the constructor sets it to 0.
	 */
	@SystemSettingValue(settingCode = "CHARGEDELIVERYFEE")
	private int chargeDeliveryFee;
	/**
	 * Filled in the constructor from the current plant's ROUTEASSISTANTPDS module; in insert mode
	 * it makes the stop number read-only when the route control's pocket PC status is 1 or 2.
	 */
	private boolean hasRouteAssitantPDS;
	/**
	 * STOPNRUNIQUE setting, 0 when it cannot be read: with 0 validateObject rejects any other stop
	 * with the same number on this route control, with 1 only one of the same customer.
	 */
	private int settingStopNrUnique;
	private JLabel lblService;
	private JRadioButton rbAllServices;
	private JRadioButton rbExcludeRegularServices;
	private ButtonGroup rgServices;
	@SystemSettingValue(settingCode = "SETTLEMENTACTIVE")
	private boolean isSettlementActive;

	/**
	 * When 1, the delivery point is required and a single available delivery point is locked in
	 * mapObjectToScreen.
	 */
	@SystemSettingValue(settingCode = "ROUTESTOPDELIVERYPOINT")
	private int routestopDeliveryPoint;
	private JLabel lblDeliveryPoint;
	private DeliveryPointComboBox cmbDeliveryPoint;
	private JLabel lblContactPerson;
	private ContactPersonComboBox cmbContactPerson;
	private JLabel lblStopType;
	private JComboBox cmbStopType;

	/**
	 * route is taken from the route control in mapObjectToScreen and is needed by the route stop
	 * lookup, so that mapping must run before a customer or delivery point is picked.
	 */
	Route route;
	/**
	 * Route stop linked to this stop: loaded from the Stop, cleared and replaced by each delivery
	 * point lookup, written back in mapScreenToObject and checked for IDs 0 and -1 in
	 * validateObject.
	 */
	RouteStop routestop;
	/**
	 * Self-reference set in the constructor and used by the stop type listener.
	 */
	protected JStop jStop;
	@SystemSettingValue(settingCode = "ALLOWCHARGEDELIVERYFEE")
	private int allowChargeDeliveryFee;
	/**
	 * Delivery point and customer recorded at the last accepted delivery point change; -1 means
	 * nothing is recorded yet.
	 */
	private long prevDeliveryPointID = -1;
	private long prevDeliveryPointCustomerID = -1;
	@LicenseModuleAvailable(moduleCode = "KNT")
	private boolean hasKNT;
	/**
	 * Email status as loaded, so that store can tell whether the user changed it.
	 */
	private int initialEmailStatusCNTUsageReport;
	private JABSFaddingLabel titleContainerRecording;
	private JLabel lblEmailStatusCNTUsageReport;
	private JABSOptionsComboBox cmbEmailStatusCNTUsageReport;
	private JLabel lblPdfDocCntRpt;
	private JABSStringTextField txtPdfDocCntRpt;
	private JABSOpenButton btnOpenPdfDocCntRpt;

	/**
	 * Module and setting lookups that fail leave hasRouteAssitantPDS false and settingStopNrUnique
	 * 0, so the form still opens.
	 */
	public JStop() {
		jStop = this;
		setCurrentObject(new Stop());
		chargeDeliveryFee = 0;
		hasRouteAssitantPDS = false;
		try {
			hasRouteAssitantPDS = ProxyAppServer.getInstance().hasModule(
			    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
			    "ROUTEASSISTANTPDS");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		try {
			settingStopNrUnique = ProxyAppServer.getInstance().getIntegerSettingValue(
			    "STOPNRUNIQUE");
		}
		catch (Exception ex) {
			settingStopNrUnique = 0;
		}
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server creates the record and returns its ID, which is set on the current object.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, Stop.class);
	}

	public void remove() throws Exception {
	}

	public void store() throws Exception {
		Stop stop = (Stop) getCurrentObject();
		// The flag is true only with KNT when the status differs from the loaded one, e.g. loaded
		// 2 and chosen 3 gives true, while loaded 2 and kept 2 gives false.
		ProxyAppServer.getInstance().getBillingMgr().updateStop(stop,
		    (hasKNT && initialEmailStatusCNTUsageReport != stop.getEmailStatusCNTUsageRpt()));
	}

	/**
	 * Services are stored as 0 for all services and 1 for excluding regular services; fee and
	 * email status are copied only when their widgets are in use.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		RouteControl rc = (RouteControl) getParentObject();
		Stop stop = (Stop) po;
		stop.setRouteControl(rc);
		stop.setCustomer(srfCustomer.getSelectedCustomer());
		stop.setStopNumber((int) txtStopNumber.getValue());
		stop.setRouteListInstructions(txtRouteListInstruction.getText());
		stop.setRouteStop(routestop);
		stop.setServices(rbAllServices.isSelected() ? 0 : 1);
		// The combo index is zero-based, so the first entry is stored as stop type 1.
		stop.setStopType(cmbStopType.getSelectedIndex() + 1);
		stop.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
		stop.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
		if (hasBDE || allowChargeDeliveryFee == 1) {
			stop.setDeliveryFee(cmbDeliveryFee.getSelectedOption());
		}
		if (hasKNT) {
			stop.setEmailStatusCNTUsageRpt(cmbEmailStatusCNTUsageReport.getSelectedOption());
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		RouteControl rc = (RouteControl) getParentObject();
		// Without a parent route control nothing can be shown, so the form stays as it is.
		if (rc == null) {
			return;
		}

		// A route control without its route is reloaded by ID; if that fails, only a log entry is
		// written and the route text is left unset.
		if (rc.getRoute() == null) {
			try {
				rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(
				    rc.getID(), RouteControl.class);
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
		}

		Stop stop = (Stop) po;
		if (rc.getRoute() != null) {
			txtRoute.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
		}
		txtDate.setText(
		    DateFormat.getDateInstance().format(rc.getDrivingDate()));
		// In edit mode the combo shows the stop's own fee; otherwise it is reset to the
		// CHARGEDELIVERYFEE setting.
		if (hasBDE || allowChargeDeliveryFee == 1) {
			cmbDeliveryFee.setSelectedOption(getMode() == 2 ? stop.getDeliveryFee() : chargeDeliveryFee);
		}
		route = rc.getRoute();
		routestop = stop.getRouteStop();

		// mode 1 = insert, mode 2 = edit
		srfCustomer.setEnabled(getMode() == 1);
		txtStopNumber.setEnabled(getMode() == 1);
		// Reverse of the +1 in mapScreenToObject, e.g. stop type 3 selects the third entry.
		cmbStopType.setSelectedIndex(stop.getStopType() - 1);
		cmbStopType.setEnabled(getMode() == 1
		    || getMode() == 2);
		rbAllServices.setEnabled(getMode() == 1);
		cmbDeliveryFee.setEnabled(getMode() == 1);
		rbExcludeRegularServices.setEnabled(getMode() == 1);
		// DeliveryPoint and ContactPerson can be updated in both INSERT and EDIT mode
		cmbContactPerson.setEnabled(getMode() == 1
		    || getMode() == 2);

		// Insert mode starts from an empty customer, stop number 0, empty instructions and all
		// services.
		if (getMode() == 1) {
			srfCustomer.setPersistentObject(null);
			txtStopNumber.setValue(0L);
			txtRouteListInstruction.setText("");
			// Pocket PC status 1 or 2 with the route assistant module locks the stop number, which
			// then only comes from the route stop lookup.
			if (hasRouteAssitantPDS && (rc.getPocketPCStatus() == 1
			    || rc.getPocketPCStatus() == 2)) {
				txtStopNumber.setEditable(false);
			}
			rbAllServices.setSelected(true);
		}

		if (getMode() == 2) {
			srfCustomer.setPersistentObject(stop.getCustomer());
			txtStopNumber.setValue(stop.getStopNumber());
			txtRouteListInstruction.setText(stop.getRouteListInstructions());
			if (stop.getServices() == 0) {
				rbAllServices.setSelected(true);
			}
			else {
				rbExcludeRegularServices.setSelected(true);
			}
			// Instructions stay editable unless compareSQLDates returns -1 for the driving date
			// against today's date.
			txtRouteListInstruction.setEnabled(
			    ABSUtil.compareSQLDates(rc.getDrivingDate(), new java.sql.Date(System.
			        currentTimeMillis())) != -1);
		}

		// Resetting here makes the first delivery point event after loading be only recorded in
		// edit mode (see isChangedDeliveryPoint).
		prevDeliveryPointID = -1;
		long custID = srfCustomer.getSelectedCustomer() == null ? -1 : srfCustomer.getSelectedCustomer().getID();
		cmbDeliveryPoint.setEnabled(getMode() == 1 || getMode() == 2);
		cmbDeliveryPoint.refresh(custID);
		cmbContactPerson.refresh(custID);
		cmbContactPerson.setSelectedItem(stop.getContactPerson());
		// A chosen customer without any contact persons leaves nothing to pick, so the combo is
		// disabled.
		if (srfCustomer.getSelectedCustomer() != null
				&& cmbContactPerson.getItemCount() == 0) {
			cmbContactPerson.setEnabled(false);
		}
		if (stop.getDeliveryPoint() != null) {
			cmbDeliveryPoint.setSelectedItem(stop.getDeliveryPoint());
		}
		// With ROUTESTOPDELIVERYPOINT at 1, a stop without a delivery point whose customer has
		// exactly one gets that choice locked and the form marked changed, so the value in the
		// combo is saved.
		if (cmbDeliveryPoint.isEnabled()
		    && stop.getDeliveryPoint() == null
		    && cmbDeliveryPoint.getItemCount() == 1
		    && routestopDeliveryPoint == 1) {
			setSomethingChanged(true);
			cmbDeliveryPoint.setEnabled(false);
		}
		// Options 0 and 3 are first made visible again, since an earlier stop may have hidden
		// them.
		if (hasKNT) {
			cmbEmailStatusCNTUsageReport.setOptionVisible(0, true);
			cmbEmailStatusCNTUsageReport.setOptionVisible(3, true);
			cmbEmailStatusCNTUsageReport.setSelectedOption(stop.
			    getEmailStatusCNTUsageRpt());
			initialEmailStatusCNTUsageReport = stop.getEmailStatusCNTUsageRpt();

			// Editable only from status 2 up; status 2 hides options 0 and 3, status 3 or more
			// hides option 0, and status 0 or 1 leaves the combo disabled with every option
			// visible.
			cmbEmailStatusCNTUsageReport.setEnabled(stop.getEmailStatusCNTUsageRpt() >= 2);
			if (stop.getEmailStatusCNTUsageRpt() == 2) {
				cmbEmailStatusCNTUsageReport.setOptionVisible(0, false);
				cmbEmailStatusCNTUsageReport.setOptionVisible(3, false);
			}
			else if (stop.getEmailStatusCNTUsageRpt() >= 3) {
				cmbEmailStatusCNTUsageReport.setOptionVisible(0, false);
			}
			txtPdfDocCntRpt.setText(stop.getPdfDocCntRpt());
			txtPdfDocCntRpt.setEnabled(false);
			// Opening the PDF needs status 2 or more and a stored document path.
			btnOpenPdfDocCntRpt.setEnabled(stop.getEmailStatusCNTUsageRpt() >= 2
				 && !ABSUtil.isEmpty(stop.getPdfDocCntRpt()));
		}
	}

	/**
	 * A cleared customer resets the stop number to 0; otherwise checkCustomer runs, and it may
	 * clear the customer again when the delivery schemes do not match.
	 */
	protected void actionCustomerSelected() {
		if (srfCustomer.getSelectedCustomer() == null) {
			txtStopNumber.setValue(0L);
		}
		else {
			checkCustomer();
		}
		// afhankelijk van de nieuwe selectie van de klant op het Stopscherm ( binnen delivery point scherm ),
		// het veld contactperson y/o delivery point leegmaken
		long custID = srfCustomer.getSelectedCustomer() == null ? -1 : srfCustomer.getSelectedCustomer().getID();
		if (custID != prevDeliveryPointCustomerID) {
			prevDeliveryPointID = -1;
		}
		cmbDeliveryPoint.refresh(custID);
		// Called directly after the refresh so the route stop lookup runs for the new customer.
		actionDeliveryPointSelected();
		cmbContactPerson.refresh(custID, true);
	}

	/**
	 * Works only when isChangedDeliveryPoint reports a real change. It then clears routestop and
	 * asks the billing manager for the first route stop without a stop for this route control,
	 * driving date, customer, delivery point (-1 when none) and route.
	 */
	protected void actionDeliveryPointSelected() {
		if (!isChangedDeliveryPoint()) {
			return;
		}

		routestop = null;
		RouteControl rc = (RouteControl) getParentObject();

		if (srfCustomer.getSelectedCustomer() != null) {
			long customerID = srfCustomer.getSelectedCustomer().getID();
			DeliveryPoint deliveryPoint = (DeliveryPoint) cmbDeliveryPoint.getSelectedItem();
			long deliveryPointID = deliveryPoint != null ? deliveryPoint.getID() : -1;
			int stopnr = 0;
			try {
                                routestop = ProxyAppServer.getInstance().getBillingMgr().getFirstRouteStopWithoutStop(
                                    rc.getID(), ABSUtil.fromDateToLong(rc.getDrivingDate()), customerID,
                                        deliveryPointID, route.getID());

				// The found route stop is used only when its active date is on or before the
				// driving date and its inactive date is after it; a driving date equal to the
				// inactive date is rejected and the stop number becomes 0.
				if (routestop != null
				    && ABSUtil.compareSQLDates(routestop.getActiveDate(), rc.getDrivingDate()) <= 0
				    && ABSUtil.compareSQLDates(rc.getDrivingDate(), routestop.getInactiveDate()) < 0) {
					stopnr = routestop.getStopNumber();
					txtRouteListInstruction.setText(routestop.getRoutListInstructions());
				}
			}
			catch (Exception e) {
				// A failed lookup is reported and the stop number is still set to 0 below.
				ExceptionHandler.handle(e);
			}
			// Without a customer the stop number is left unchanged.
			txtStopNumber.setValue(stopnr);
		}
	}

	/**
	 * Insert mode: with delivery point 42 recorded, choosing 42 again returns false, while
	 * choosing 43 records 43 and returns true. The customer is recorded too, so
	 * actionCustomerSelected can tell a new customer.
	 */
	private boolean isChangedDeliveryPoint() {
		DeliveryPoint currDeliveryPoint = (DeliveryPoint) cmbDeliveryPoint.getSelectedItem();
		long currDeliveryPointID = currDeliveryPoint != null ? currDeliveryPoint.getID() : -1;
		if (getMode() == 1 && prevDeliveryPointID != -1 && currDeliveryPointID == prevDeliveryPointID) {
			return false;
		}
		// In edit mode the first selection is only recorded as the previous delivery point. The
		// value loaded into the screen therefore never triggers a lookup that would overwrite the
		// stored stop number or instructions.
		if (getMode() == 2 && (prevDeliveryPointID == -1 || currDeliveryPointID == prevDeliveryPointID)) {
			prevDeliveryPointID = currDeliveryPointID;
			return false;
		}
		prevDeliveryPointCustomerID = srfCustomer.getSelectedCustomer() == null ? -1 : srfCustomer.getSelectedCustomer().getID();
		prevDeliveryPointID = currDeliveryPointID;
		return true;
	}

	/**
	 * Creates every widget and its listener. The KNT widgets exist only when hasKNT is set, so
	 * every other use checks hasKNT first. The delivery fee combo is always created, though it is
	 * laid out only when allowed.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		res2 = ABSResourceBundle.getBundle("Route_Res");

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		txtDate = new JABSRedisplayField();
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDate.setLabelFor(txtDate);
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute_Text1"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRoute.setLabelFor(txtRoute);
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForInactive(false);
		srfCustomer.setNotNull(true);
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected();
			}
		});

		lblCustomer.setLabelFor(srfCustomer);
		
		lblDeliveryPoint = new JLabel();
		lblDeliveryPoint.setText(res.getString("lblDeliveryPoint"));
                cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
		cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDeliveryPoint.setLabelFor(cmbDeliveryPoint);
		// Reads routestopDeliveryPoint, so that setting must be known before initialize runs.
		cmbDeliveryPoint.setNotNull(routestopDeliveryPoint==1);
		cmbDeliveryPoint.setHighlightUnavailableObject(true);
		// No row is picked on its own, so the stop's stored delivery point or the user's choice
		// decides.
		cmbDeliveryPoint.setAutoSelectFirstRow(false);
		cmbDeliveryPoint.addActionListener(ev -> actionDeliveryPointSelected());
		
		lblContactPerson = new JLabel();
		lblContactPerson.setText(res.getString("lblContactPerson_Text"));
                cmbContactPerson = ContactPersonComboBox.createComboBox(true);
		cmbContactPerson.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbContactPerson.setOptimiseCombo(false);
		cmbContactPerson.setHighlightUnavailableObject(true, false);
		lblContactPerson.setLabelFor(cmbContactPerson);
		
		lblStopNumber = new JLabel();
		lblStopNumber.setText(res.getString("lblStopNumber_Text"));
		txtStopNumber = new JABSNumberTextField();
		txtStopNumber.setNotNull(true);
		txtStopNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtStopNumber.setPositive(true);
		lblStopNumber.setLabelFor(txtStopNumber);
		
		lblStopType = new JLabel();
		lblStopType.setText(res.getString("lblStopType"));
		// The order of these entries is the stored stop type minus one.
		Vector vStopTypes = new Vector(3);
		vStopTypes.add(res.getString("Bring"));
		vStopTypes.add(res.getString("Get"));
		vStopTypes.add(res.getString("Mixed"));
		vStopTypes.add(res.getString("Incidental"));
		cmbStopType = new JComboBox(vStopTypes);
		cmbStopType.setEditable(false);
		lblStopType.setLabelFor(cmbStopType);
		cmbStopType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStopType.addActionListener(ev -> jStop.setSomethingChanged(true));
		
		lblRouteListInstructions = new JLabel();
		lblRouteListInstructions.setText(res.getString(
		    "lblRouteListInstructions_Text"));
		lblRouteListInstructions2 = new JLabel();
		lblRouteListInstructions2.setText(res.getString(
		    "lblRouteListInstructions2_Text"));

		txtRouteListInstruction = new ExternalFieldFormPanel(this);
		txtRouteListInstruction.
		    setTitleOfTheExternalDialog(res.getString("titleOfTheExternalDialog_Text"));
		lblRouteListInstructions.setLabelFor(txtRouteListInstruction);

		lblDeliveryFee = new JLabel();
		lblDeliveryFee.setText(res2.getString("lblDeliveryFee"));
                // The options come from DeliveryFeeComboModel; each change runs the customer
                // special charge check.
                cmbDeliveryFee = new DeliveryFeeComboModel().createComboBox();
		cmbDeliveryFee.addActionListener(ev -> changedDeliveryFee());


		lblService = new JLabel(res.getString("lblService"));
		rbAllServices = new JRadioButton(res.getString("lblAllServices"));
		rbExcludeRegularServices = new JRadioButton(res.getString(
		    "lblExcludeRegularServices"));
		rgServices = new ButtonGroup();
		rgServices.add(rbAllServices);
		rgServices.add(rbExcludeRegularServices);

		if(hasKNT){
			titleContainerRecording = new JABSFaddingLabel();
			titleContainerRecording.setText(res.getString("titleContainerRecording"));
			lblEmailStatusCNTUsageReport = new JLabel(res.getString("lblEmailStatusCNTUsageReport"));
			// The options and their values come from StopsTableModel's email status model; the
			// required flag keeps the combo from being left empty.
			cmbEmailStatusCNTUsageReport = new StopsTableModel.EmailStatusCNTRBBtnGroup().createComboBox();
			cmbEmailStatusCNTUsageReport.setNotNull(true);
			cmbEmailStatusCNTUsageReport.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblEmailStatusCNTUsageReport.setLabelFor(cmbEmailStatusCNTUsageReport);

			lblPdfDocCntRpt = new JLabel(res.getString("lblPdfDocCntRpt"));
			txtPdfDocCntRpt = new JABSStringTextField();
			txtPdfDocCntRpt.setEnabled(false);
			txtPdfDocCntRpt.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblPdfDocCntRpt.setLabelFor(txtPdfDocCntRpt);
			btnOpenPdfDocCntRpt = new JABSOpenButton(MainFrame.getBrowserPath());
			btnOpenPdfDocCntRpt.setPreferredSize(new Dimension(19,19));
			btnOpenPdfDocCntRpt.setTextFieldForFile(txtPdfDocCntRpt);
		}
	}

	// return true when one of the given special charges has the given frequency
	public boolean existsSpecialChargeFrequencyForCustomer(ArrayList charges,
	    int frequency) {
		// Returns true at the first charge with that frequency and false for an empty list; every
		// element has to be a CustomerSpecialCharge.
		Iterator it = charges.iterator();
		while (it.hasNext()) {
			CustomerSpecialCharge csch = (CustomerSpecialCharge) it.next();
			if (csch.getFrequency() == frequency) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Option values 0, 1 and 2 equal their indices and are the values stored as the stop's
	 * delivery fee. The texts come from res2, so the model has to be built after initialize loads
	 * it.
	 */
	private class DeliveryFeeComboModel extends ABSRBBtnGroupModel {
		DeliveryFeeComboModel() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res2.getString("noCharge");
			optionValues[1] = 1;
			optionText[1] = res2.getString("normalDeliveryCharge");
			optionValues[2] = 2;
			optionText[2] = res2.getString("specialDeliveryCharge");
		}
	}

	/**
	 * Only warns and leaves the choice in place: option 1 needs a customer special charge with
	 * frequency 7, option 2 one with frequency 8; option 0 or no customer checks nothing.
	 */
	public void changedDeliveryFee() {
		if (srfCustomer.getSelectedCustomer() != null
		    && cmbDeliveryFee.getSelectedOption() == 1) {
			try {
				ArrayList charges = ProxyAppServer.getInstance().getBillingMgr().
				    getAllCustomerSpecialCharges(
				        srfCustomer.getSelectedCustomer().getID());
				if (!existsSpecialChargeFrequencyForCustomer(charges, 7)) {
					JOptionPane.showMessageDialog(this,
					    res2.getString("msgWarnDeliveryFee"),
					    res2.getString("msgwarning"),
					    JOptionPane.WARNING_MESSAGE);
				}
			}
			catch (Exception e) {
			}
		}

		if (srfCustomer.getSelectedCustomer() != null
		    && cmbDeliveryFee.getSelectedOption() == 2) {
			try {
				ArrayList charges = ProxyAppServer.getInstance().getBillingMgr().
				    getAllCustomerSpecialCharges(
				        srfCustomer.getSelectedCustomer().getID());
				if (!existsSpecialChargeFrequencyForCustomer(charges, 8)) {
					JOptionPane.showMessageDialog(this,
					    res2.getString("msgWarnDeliveryFee"),
					    res2.getString("msgwarning"),
					    JOptionPane.WARNING_MESSAGE);
				}
			}
			catch (Exception e) {
			}
		}

	}

	/**
	 * Rows are numbered in order, and each optional block pushes later rows down. Example without
	 * fee, services or KNT rows: stop number on row 6, instruction labels on rows 7 and 8, the
	 * instructions panel placed at row 7 next to both labels, and the next free row is 9.
	 */
	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int nextRow = 1;
		gridBagPanel.addComponent(lblDate, nextRow, 1);
		gridBagPanel.addComponent(txtDate, nextRow++, 2, 1, 1);
		gridBagPanel.addComponent(lblRoute, nextRow, 1);
		gridBagPanel.addComponent(txtRoute, nextRow++, 2, 3, 1);
		gridBagPanel.addComponent(lblCustomer, nextRow, 1);
		gridBagPanel.addComponent(srfCustomer, nextRow++, 2, 3, 1);
		gridBagPanel.addComponent(lblDeliveryPoint, nextRow, 1);
		gridBagPanel.addComponent(cmbDeliveryPoint, nextRow++, 2, 3, 1);
		gridBagPanel.addComponent(lblContactPerson, nextRow, 1);
		gridBagPanel.addComponent(cmbContactPerson, nextRow++, 2, 3, 1);
		gridBagPanel.addComponent(lblStopNumber, nextRow, 1);
		gridBagPanel.addComponent(txtStopNumber, nextRow, 2);
		gridBagPanel.addComponent(lblStopType, nextRow, 3);
		gridBagPanel.addComponent(cmbStopType, nextRow++, 4);
		if (hasBDE || allowChargeDeliveryFee == 1) {
			cmbDeliveryFee.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			gridBagPanel.addComponent(lblDeliveryFee, nextRow, 1);
			gridBagPanel.addComponent(cmbDeliveryFee, nextRow++, 2, 2, 1);
		}

		if (isSettlementActive) {
			// The two service radio buttons take two rows in column 2.
			gridBagPanel.addComponent(lblService, nextRow, 1, 1, 1);
			gridBagPanel.addComponent(rbAllServices, nextRow++, 2, 1, 1);
			gridBagPanel.addComponent(rbExcludeRegularServices, nextRow++, 2, 3, 1);
		}

		gridBagPanel.addComponent(lblRouteListInstructions, nextRow++, 1);
		gridBagPanel.addAnchoredComponent(lblRouteListInstructions2, nextRow, 1,
		    GridBagConstraints.NORTHWEST);
		gridBagPanel.addFilledComponent(txtRouteListInstruction, nextRow - 1, 2,
		    4, 2, 1);
		nextRow++;

		if(hasKNT){
			gridBagPanel.addFilledComponent(titleContainerRecording, nextRow++, 1, 5, 1, 1);
			gridBagPanel.addFilledComponent(lblEmailStatusCNTUsageReport, nextRow, 1, 2, 1, 1);
			gridBagPanel.addFilledComponent(cmbEmailStatusCNTUsageReport, nextRow++, 3, 2, 1, 1);
			gridBagPanel.addFilledComponent(lblPdfDocCntRpt, nextRow, 1, 2, 1, 1);
			gridBagPanel.addFilledComponent(txtPdfDocCntRpt, nextRow, 3, 2, 1, 1);
			gridBagPanel.addComponent(btnOpenPdfDocCntRpt, nextRow++, 5);
		}

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
	}

	/**
	 * Runs the base checks first, then rejects a route stop with ID 0 or -1 using its own message,
	 * and then checks the stop number against other stops of the same route control.
	 */
	protected boolean validateObject() {
		boolean ret = super.validateObject();
		if (!ret) {
			return false;
		}

		if (routestop != null
		    && routestop.getID() == 0) {
			JOptionPane.showMessageDialog(this,
			    res.getString("msgAlreadyExistsCancelledStop"));
			return false;
		}
		if (routestop != null
		    && routestop.getID() == -1) {
			JOptionPane.showMessageDialog(this,
			    res.getString("msgAlreadyExistsStopForNull"));
			return false;
		}
		Stop stop = (Stop) getCurrentObject();
		long id;
		// Stop numbers of 0 or less skip the duplicate check.
		if (txtStopNumber.getValue() > 0) {
			try {
				id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
				    "STOP", "STOP_ID", "ROUTECONTROL_ID", getParentObject().getID(),
				    "STOPNUMBER", txtStopNumber.getValue());

				// Unique per customer: e.g. number 5 held by stop 12 for the same customer blocks
				// any other stop, while a different customer may reuse 5.
				if (settingStopNrUnique==1) {
					long id_cust = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
					    "STOP", "customer_link_id", "ROUTECONTROL_ID", getParentObject().getID(),
					    "STOPNUMBER", txtStopNumber.getValue());
					if (id > 0
					    && stop.getID() != id
					    && stop.getCustomer().getID() == id_cust) {
						JOptionPane.showMessageDialog(this,
							res.getString("msgCombination_stop_routecontrol_cust"));
						return false;
					}
				}

				// Unique per route control: e.g. number 5 held by stop 12 passes when stop 12
				// itself is edited and blocks any other stop.
				if (id > 0
					 && stop.getID() != id
					 && settingStopNrUnique==0) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgCombination_stop_routecontrol"));
					 
					  return false;
				 }
			}
			catch (ExhaustedResultSetException e) { /*Do nothing*/}

			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		return true;
	}

	/**
	 * With BDE, compares each customer delivery scheme for the route's driving day with the
	 * route's delivery scheme. The first mismatch clears the customer and names both scheme codes
	 * in an error dialog.
	 */
	public void checkCustomer() {
		if (!hasBDE) {
			return;
		}
		RouteControl rc = (RouteControl) getParentObject();
		try {
			long routeID = -1;
			// The DTO route, when present, takes precedence over the route; the route control is
			// reloaded only when both are missing, and without any route ID no check is made.
			if (rc.getRoute() != null) {
				routeID = rc.getRoute().getID();
			}
			if (rc.getDTORoute() != null) {
				routeID = rc.getDTORoute().getID();
			}
			if (routeID == -1) {
				try {
					rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().
					    genericLoad(rc.getID(), RouteControl.class);
					if (rc.getRoute() != null) {
						routeID = rc.getRoute().getID();
					}
				}
				catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
				}
			}
			if (routeID == -1) {
				return;
			}

			// Puts the fully loaded route on rc, which is the parent object itself unless it was
			// reloaded above.
			rc.setRoute( (Route) ProxyAppServer.getInstance().getDeliveryMgr().
			            genericLoad(routeID, Route.class));
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		ArrayList ar = null;
		try {
			ar = ProxyAppServer.getInstance().getCustomerMgr().
			             getCustomerDeliverySchemeForDay(srfCustomer.
					 getPersistentObject().getID(),
					 (int) rc.getRoute().getDrivingDay().getID(), false);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// The route's scheme is loaded again by ID through the contract manager before it is
		// compared.
		DeliveryScheme routeDScheme = rc.getRoute().getDeliveryScheme();
		try {
			routeDScheme = (DeliveryScheme) ProxyAppServer.getInstance().
			    getContractMgr().genericLoad(routeDScheme.getID(),
			        DeliveryScheme.class);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Without the customer's schemes there is nothing to compare.
		if (ar == null) {
			return;
		}
		Iterator it = ar.iterator();
		while (it.hasNext()) {
			DeliveryScheme dscheme = (DeliveryScheme) it.next();
			try {
				if (!ProxyAppServer.getInstance().getContractMgr()
				    .matchDeliveryScheme(routeDScheme, dscheme)) {
					srfCustomer.setPersistentObject(null);
					JOptionPane.showMessageDialog(this,
					    res.getString("msgSchemes_error1") + SPACE + dscheme.getCode() +
					    SPACE + res.getString("msgSchemes_error2") +
					    SPACE + routeDScheme.getCode() +
					    SPACE + res.getString("msgSchemes_error3"),
					    res.getString("msgError"),
					    JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, "");
			}
		}
	}


	/**
	 * Unhooks the instructions panel from this form and disposes its external dialog; the null
	 * check lets the method run more than once.
	 */
	public void actionDestroy(){
		super.actionDestroy();
		if(txtRouteListInstruction!=null){
			txtRouteListInstruction.setParent(null);
			if(txtRouteListInstruction.getDialog()!=null){
				txtRouteListInstruction.getDialog().dispose();
				txtRouteListInstruction.setDialog(null);
			}
			txtRouteListInstruction = null;
		}
	}
}
