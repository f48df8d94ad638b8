/*
 * Builds a route editor whose fields follow the columns of a RouteTableModel. Each field is tied
 * to a grid column number and is hidden when the grid does not show that column. initialize adds
 * the route's data down a left block starting at grid column 1, then resets the row counter and
 * adds print options and flags down a right block starting at column 4. It does this through
 * addRow, checkBox and SortOrder, which share the panel, grid, row and firstColumn fields, so
 * those must be set before any row is added. The mapping methods copy every field between Route
 * and the controls, and combos are selected by ID through select.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.dto.DTOCode;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.forms.customer.RouteCodeComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.delivery.RouteTableModel;
import obvatia.models.delivery.SortBatchDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Editor of a route of the current business unit's plant: what the route grid (RouteTableModel) shows of it, each field
 * shown where the grid shows its column. Driving day and district are required.
 */
public class JRoute extends JABSPresentationObject {

	private ABSResourceBundle res;
	/** the route grid's model, which tells the columns that the plant's modules and settings show */
	private RouteTableModel grid;
	/**
	 * Filled by initialize row by row and added to the form by jbInit.
	 */
	private ABSGridBagPanel panel;
	/** the last row and the first column of the fields added: the route's data on the left, its print options on the right */
	private int row;
	private int firstColumn;
	/**
	 * The ID of the current business unit's plant; it limits the depots, trucks, districts and
	 * sort batch definitions offered.
	 */
	private long plantID;

	private DayComboBox cmbDrivingDay;
	private JABSSpinField spRouteNumber;
	private JABSStringTextField txtDescription;
	private JABSTimeField tfStartTime;
	private JABSTimeField tfEndTime;
	private DepotComboBox cmbDepot;
	private JABSEmployeeSearchField srfDriver;
	private TruckComboBox cmbTruck;
	private JABSStringTextField txtCodeOnLabel;
	private DayComboBox cmbPackingDay;
	private JABSTimeField tfPackingDeadline;
	private JABSStringTextField txtLoadingDock;
	private SortOrder putUpReportPerCustomer;
	private JABSCheckBox cbPutUpReportPerRoute;
	private JABSCheckBox cbPutUpReportPerDepot;
	private SortOrder putUpReportPerRouteStop;
	private JABSCheckBox cbPrintSoilTicket;
	private SortOrder printOrderForm;
	private SortOrder bundleTagsFlatw;
	private SortOrder bundleTagsGarm;
	private JABSCheckBox cbActive;
	private DeliverySchemeComboBox cmbDeliveryScheme;
	private DistrictComboBox cmbDistrict;
	private JABSEmployeeSearchField srfRouteManager;
	private JABSComboBox cmbSortBatchDefinition;
	private JABSCheckBox cbCommisionPayable;
	private JABSCheckBox cbSpareRoute;
	private JABSCheckBox cbSplitPerPackingDept;
	private JABSCheckBox cbPrintPickListRSC;
	private JABSCheckBox cbPrintMountingOrders;
	private JABSCheckBox cbPrintDismountingOrders;
	private JABSCheckBox cbPrintSalesNotes;
	private JABSCheckBox cbPrintTransportLabels;
	private RouteCodeComboBox cmbRouteCode;

	/** an option that is off (0) or on in normal (1) or reversed (2) order, as the grid shows it */
	private class SortOrder {
		/**
		 * These initializers read the outer res, so a SortOrder can only be created after
		 * initialize has loaded the bundle.
		 */
		final JABSCheckBox cbOn = new JABSCheckBox();
		final JABSRadioButton rbNormal = new JABSRadioButton(res.getString("rbNormal"));
		final JABSRadioButton rbReversed = new JABSRadioButton(res.getString("rbReversed"));
		/**
		 * The group maps rbNormal to 1 and rbReversed to 2, the values getValue returns when the
		 * option is on.
		 */
		final ABSRBBtnGroup order = new ABSRBBtnGroup(new int[] { 1, 2 }, new JABSRadioButton[] { rbNormal, rbReversed });

		SortOrder(String key, int column) {
			cbOn.setText(res.getString(key));
			// The check box and both radio buttons share one row in consecutive columns, and the
			// grid column hides or shows all three together.
			addRow(column, cbOn, rbNormal, rbReversed);
		}

		int getValue() {
			// Example: checked with Reversed chosen gives 2; unchecked gives 0 whichever radio is
			// chosen.
			return cbOn.isSelected() ? order.getSelectedValue() : 0;
		}

		void setValue(int value) {
			cbOn.setSelected(value != 0);
			// 0 unchecks the box but still preselects Normal, and 2 selects Reversed. Any other
			// non-zero value shows as on and Normal, so a stored 3 would come back from getValue
			// as 1.
			order.setSelectedValue(value == 2 ? 2 : 1);
		}
	}

	public JRoute() {
		setCurrentObject(new Route());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Route o = (Route) po;
		select(cmbDrivingDay, o.getDrivingDay());
		spRouteNumber.setIntValue(o.getRouteNumber());
		txtDescription.setText(o.getDescription());
		tfStartTime.setTime(o.getStartTime());
		tfEndTime.setTime(o.getEndTime());
		select(cmbDepot, o.getDepot());
		srfDriver.setPersistentObject(o.getDriver());
		select(cmbTruck, o.getTruck());
		txtCodeOnLabel.setText(o.getCodeOnLabel());
		select(cmbPackingDay, o.getPackingDay());
		tfPackingDeadline.setTime(o.getPackingDeadLine());
		txtLoadingDock.setText(o.getLoadingDock());
		putUpReportPerCustomer.setValue(o.getPutUpReportPerCustomer());
		cbPutUpReportPerRoute.setSelected(o.isPutUpReportPerRoute());
		cbPutUpReportPerDepot.setSelected(o.isPutUpReportPerDepot());
		putUpReportPerRouteStop.setValue(o.getPutUpReportPerRouteStop());
		cbPrintSoilTicket.setSelected(o.isPrintSoilTicket());
		printOrderForm.setValue(o.getPrintOrderForm());
		bundleTagsFlatw.setValue(o.getBundleTagsFlatw());
		bundleTagsGarm.setValue(o.getBundleTagsGarm());
		cbActive.setSelected(o.isActive());
		select(cmbDeliveryScheme, o.getDeliveryScheme());
		select(cmbDistrict, o.getDistrictPlant());
		srfRouteManager.setPersistentObject(o.getRouteManager());
		select(cmbSortBatchDefinition, o.getSortBatchDefinition());
		cbCommisionPayable.setSelected(o.isCommisionPayableDriver());
		cbSpareRoute.setSelected(o.isSpareRoute());
		cbSplitPerPackingDept.setSelected(o.isSplitPerPackingDept());
		cbPrintPickListRSC.setSelected(o.isPrintPickListRSC());
		cbPrintMountingOrders.setSelected(o.isPrintMoutingOrders());
		cbPrintDismountingOrders.setSelected(o.isPrintDismountingOrders());
		cbPrintSalesNotes.setSelected(o.isPrintSalesNotes());
		cbPrintTransportLabels.setSelected(o.isPrintTransportLabels());
		// The route code is matched on column 0 of the route-code combo's model rather than by ID.
		if (o.getRouteCode() == null)
			cmbRouteCode.setSelectedNullItem();
		else
			cmbRouteCode.setSelectedItemByColumn(0, o.getRouteCode());
	}

	private static void select(JABSComboBox combo, PersistentObject po) {
		// Matching by ID finds the combo's own item even when the route holds a different instance
		// with the same ID.
		if (po == null)
			combo.setSelectedNullItem();
		else
			combo.setSelectedItemByID(po.getID());
	}

	protected void mapScreenToObject(PersistentObject po) {
		Route o = (Route) po;
		// a route belongs to the plant of the current business unit, as the route table lists them
		o.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		// Each combo's selected object is cast to the type the route's setter takes; an empty
		// selection passes through as null.
		o.setDrivingDay((Day) cmbDrivingDay.getObjectSelected());
		o.setRouteNumber(spRouteNumber.getIntValue());
		o.setDescription(txtDescription.getText());
		o.setStartTime(tfStartTime.getTime());
		o.setEndTime(tfEndTime.getTime());
		o.setDepot((Depot) cmbDepot.getObjectSelected());
		o.setDriver(srfDriver.getSelectedEmployee());
		o.setTruck((Truck) cmbTruck.getObjectSelected());
		o.setCodeOnLabel(txtCodeOnLabel.getText());
		o.setPackingDay((Day) cmbPackingDay.getObjectSelected());
		o.setPackingDeadLine(tfPackingDeadline.getTime());
		o.setLoadingDock(txtLoadingDock.getText());
		o.setPutUpReportPerCustomer(putUpReportPerCustomer.getValue());
		o.setPutUpReportPerRoute(cbPutUpReportPerRoute.isSelected());
		o.setPutUpReportPerDepot(cbPutUpReportPerDepot.isSelected());
		o.setPutUpReportPerRouteStop(putUpReportPerRouteStop.getValue());
		o.setPrintSoilTicket(cbPrintSoilTicket.isSelected());
		o.setPrintOrderForm(printOrderForm.getValue());
		o.setBundleTagsFlatw(bundleTagsFlatw.getValue());
		o.setBundleTagsGarm(bundleTagsGarm.getValue());
		o.setActive(cbActive.isSelected());
		o.setDeliveryScheme((DeliveryScheme) cmbDeliveryScheme.getObjectSelected());
		o.setDistrictPlant((DistrictPlant) cmbDistrict.getObjectSelected());
		o.setRouteManager(srfRouteManager.getSelectedEmployee());
		o.setSortBatchDefinition((SortBatchDefinition) cmbSortBatchDefinition.getObjectSelected());
		o.setCommisionPayableDriver(cbCommisionPayable.isSelected());
		o.setSpareRoute(cbSpareRoute.isSelected());
		o.setSplitPerPackingDept(cbSplitPerPackingDept.isSelected());
		o.setPrintPickListRSC(cbPrintPickListRSC.isSelected());
		o.setPrintMoutingOrders(cbPrintMountingOrders.isSelected());
		o.setPrintDismountingOrders(cbPrintDismountingOrders.isSelected());
		o.setPrintSalesNotes(cbPrintSalesNotes.isSelected());
		o.setPrintTransportLabels(cbPrintTransportLabels.isSelected());
		// Only a DTOCode selection supplies a code; anything else, including no selection, saves a
		// null route code.
		Object code = cmbRouteCode.getObjectSelected();
		o.setRouteCode(code instanceof DTOCode ? ((DTOCode) code).getCode() : null);
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, Route.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	public JComponent getFocusedComponent(int mode) {
		// Focus always starts on the driving day, whatever the mode.
		return cmbDrivingDay;
	}

	/** a field of the grid's column on the next row: its label (the key's text, none for null) and its parts */
	private void addRow(int column, String key, JComponent field) {
		// With no key there is no label, and the field itself takes firstColumn. checkBox relies
		// on this because its text serves as the label.
		if (key != null) {
			JLabel label = new JLabel(res.getString(key));
			label.setLabelFor(field);
			addRow(column, label, field);
		} else {
			addRow(column, field);
		}
	}

	/** the parts on the next row, shown where the grid shows the column */
	private void addRow(int column, Component... parts) {
		// The row is advanced before placing, so the first row after a reset to 0 is row 1.
		row++;
		for (int i = 0; i < parts.length; i++) {
			// Visibility comes from the grid, column by column. Hidden fields are still filled and
			// read by the mapping methods.
			parts[i].setVisible(grid.isColumnSuposeToShow(column));
			// Example: in the left block a label goes to column 1 and its field to column 2; a
			// SortOrder in the right block uses columns 4, 5 and 6.
			panel.addComponent(parts[i], row, firstColumn + i);
		}
	}

	private JABSCheckBox checkBox(int column, String key) {
		JABSCheckBox cb = new JABSCheckBox();
		cb.setText(res.getString(key));
		addRow(column, null, cb);
		return cb;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Route_Res");
		// The grid model and the panel must exist before the first addRow, which reads both.
		grid = new RouteTableModel();
		panel = new ABSGridBagPanel();
		row = 0;
		firstColumn = 1;
		// Read before the depot, truck and district combos are refreshed with it.
		plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
		cmbDrivingDay = DayComboBox.createComboBox();
		cmbDrivingDay.setNotNull(true);
		addRow(0, "lblDrivingDay", cmbDrivingDay);
		spRouteNumber = new JABSSpinField();
		spRouteNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		addRow(1, "Number", spRouteNumber);
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		addRow(2, "Route_Description", txtDescription);
		tfStartTime = new JABSTimeField();
		addRow(3, "lblStart_Time", tfStartTime);
		tfEndTime = new JABSTimeField();
		addRow(4, "lblEnd_Time", tfEndTime);
		cmbDepot = DepotComboBox.createComboBox();
		cmbDepot.refresh(plantID);
		addRow(5, "lblDepot_Code", cmbDepot);
		srfDriver = new JABSEmployeeSearchField("Route");
		// Column numbers are the grid's own, so there are gaps; no field here uses grid column 6.
		addRow(7, "lblDriver", srfDriver);
		cmbTruck = TruckComboBox.createComboBox();
		cmbTruck.refresh(plantID);
		addRow(8, "lblTruck", cmbTruck);
		txtCodeOnLabel = new JABSStringTextField();
		addRow(9, "lblCodeOnLabel", txtCodeOnLabel);
		cmbPackingDay = DayComboBox.createComboBox();
		addRow(10, "lblPackingDay", cmbPackingDay);
		tfPackingDeadline = new JABSTimeField();
		addRow(11, "lblPackingDeadline", tfPackingDeadline);
		txtLoadingDock = new JABSStringTextField();
		addRow(12, "lblLoadingdock", txtLoadingDock);
		cmbDeliveryScheme = DeliverySchemeComboBox.createComboBox();
		addRow(24, "lblDeliveryScheme_Text", cmbDeliveryScheme);
		cmbDistrict = DistrictComboBox.createComboBox();
		cmbDistrict.refresh(plantID);
		cmbDistrict.setNotNull(true);
		addRow(26, "District_Code", cmbDistrict);
		srfRouteManager = new JABSEmployeeSearchField("Route");
		addRow(30, "AccountManager_EmployeeNumber", srfRouteManager);
		SortBatchDefinitionTableModel sortBatches = new SortBatchDefinitionTableModel();
		cmbSortBatchDefinition = new JABSComboBox(sortBatches);
		// Sort batch definitions are fetched only when column 33 is shown, using the PLANT
		// condition with this plant's ID; otherwise the combo stays empty.
		if (grid.isColumnSuposeToShow(33)) {
			try {
				sortBatches.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(
						new SelectionCriteria().addCondition("PLANT", 1, Long.valueOf(plantID), 9), SortBatchDefinition.class));
			} catch (Exception ex) {
				// On failure the error is reported and the combo keeps an empty list.
				ExceptionHandler.handle(ex);
			}
		}
		addRow(33, "lblSortBatch", cmbSortBatchDefinition);
		cmbRouteCode = RouteCodeComboBox.createComboBox();
		addRow(42, "colRouteCode", cmbRouteCode);
		// The row counter restarts at 0 so the right block begins at the top. Starting it at
		// column 4 leaves column 3 between the blocks unused.
		row = 0;
		firstColumn = 4;
		// Each SortOrder adds its own row when constructed, so its place depends on being created
		// after this reset and in this order.
		putUpReportPerCustomer = new SortOrder("lblPutUpReportsPerCustomer", 15);
		cbPutUpReportPerRoute = checkBox(16, "lblPutUpReportsPerRoute");
		cbPutUpReportPerDepot = checkBox(17, "lblPutUpReportsPerDepot");
		putUpReportPerRouteStop = new SortOrder("lblPutUpReportsPerRouteStop", 18);
		cbPrintSoilTicket = checkBox(19, "lblPrintSoilTicket");
		printOrderForm = new SortOrder("cbPrintOrderForm", 20);
		bundleTagsFlatw = new SortOrder("cbBundleTagsForNonGarments", 21);
		bundleTagsGarm = new SortOrder("cbBundleTagsForGarments", 22);
		cbActive = checkBox(23, "Active");
		cbCommisionPayable = checkBox(34, "lblCommisionPayable");
		cbSpareRoute = checkBox(35, "lblSpareRoute");
		cbSplitPerPackingDept = checkBox(36, "cbSplitPerPackingDept");
		cbPrintPickListRSC = checkBox(37, "cbPrintTruckLoadList");
		cbPrintMountingOrders = checkBox(38, "cbPrintMountingOrders");
		cbPrintDismountingOrders = checkBox(39, "cbPrintDismountOrders");
		cbPrintSalesNotes = checkBox(40, "cbPrintSalesNotes");
		cbPrintTransportLabels = checkBox(41, "cbPrintTransportLabels");
	}

	protected void jbInit() {
		// initialize has already built and filled the panel, so jbInit only adds it to the form.
		initialize();
		setLayout(new BorderLayout());
		// WEST keeps the two blocks at their preferred width on the left.
		add(panel, BorderLayout.WEST);
	}
}
