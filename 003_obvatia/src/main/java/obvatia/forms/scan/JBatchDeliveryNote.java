/*
 * Provides a Swing screen for batch delivery-note scanning. A header of filters (processing
 * business unit, packing department, optional internal business unit and department, date and
 * route, and container-sticker count) drives tabbed tables of customers, routes, days and all
 * items. jbInit reads the SCANBYROUTE setting, builds the controls in initialize and then applies
 * defaults in headerControlDefaults, in that order. Header changes end in populateSelectedTab,
 * which reloads only the visible tab's table, after setGridParameters copies the header selections
 * into it. Header selections persist in a per-user properties file through saveSelections and
 * loadSelections, and printContainerStickers prints sticker reports.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.IAbsComponentEnable;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Screen class that owns the header controls and the tables, and listens both to its own combo
 * boxes and to selection changes inside the tables.
 */
public class JBatchDeliveryNote extends JABSPresentationObject implements ActionListener, BatchDeliveryNoteAbstractTable.ISelectionChangedListener {

	/**
	 * Property keys for the selections file; loadSelections and saveSelections must use the same
	 * names.
	 */
	private static final String PROP_NAME_BUSINESSUNIT = "cmbBusinessUnitSavedValue";
	private static final String PROP_NAME_BUSINESSUNIT_INTERNAL  = "cmbBusinessUnitInternalSavedValue";

	private static final String PROP_NAME_SHOW_BY_PLANT_TYPE = "showByPlantTypeSavedValue";
	private static final String PROP_NAME_PLANT_DEPARTMENT_SELECTION = "plantDepartmentSelectionSavedValue";

	private static final String PROP_NAME_PACKING_DEPARTMENT  = "cmbPlantDepartmentSavedIndexValue";
	private static final String PROP_NAME_PACKING_DEPARTMENT_INTERNAL = "cmbPlantDepartmentInternalSavedIndexValue";

	private static final String PROP_NAME_TAB_INDEX = "mainTabbedPanelSelectedIndex";

	/**
	 * File name only; getSaveSelFileName joins it to the user config folder.
	 */
	private static final String batchDeliveryNotesFileName = "batchDeliveryNotes.properties";

	/**
	 * Read once, when the class loads, from the workstation setting (1 turns it on). It decides
	 * whether the show-by-plant radio buttons are shown and whether the department combos offer an
	 * ALL choice.
	 */
	private static final boolean IS_SHOW_BY_PLANT_VISIBLE = ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments() == 1;

	private transient ABSResourceBundle res;

	private JTabbedPane mainPanel;

	private AllDeliveryScanTableOld allTable;
	private RouteDeliveryScanTableOld routeTable;
	private CustomerDeliveryScanTableOld customerTable;
	private DayDeliveryScanTableOld dayTable;

	private JABSDateField dfDate;
	private RouteComboBox cmbRoute;

	private JLabel lblContainerStickers;
	private JABSSpinField spContainerStickers;

	private ABSRBBtnGroup showByPlantTypeRBBtnGroup;

	private JLabel lblBusinessUnit1;
	private JLabel lblProcessing;
	private BusinessUnitComboBox cmbBusinessUnit;
	private JLabel lblPackingDepartment;
	private PlantDepartmentComboBox cmbPlantDepartment;
	private JLabel lblBusinessUnit2;
	private JLabel lblInternal;
	private BusinessUnitComboBox cmbBusinessUnitInternal;
	private PlantDepartmentComboBox cmbPlantDepartmentInternal;
	/**
	 * Created only when hasInternalCalc is true; setPlantDepartmentSelection and
	 * plantDepartmentSelectionChanged use it without a null check, so those calls are reached only
	 * on that path.
	 */
	protected ABSRBBtnGroup plantDepartmentSelectionRBBtnGroup;

	/**
	 * True when the current plant has the INTERNALCALC module. When false, the internal business
	 * unit, internal department and selection radio fields stay null.
	 */
	private boolean hasInternalCalc;

	/**
	 * Set to today in the constructor and used only as the starting value of the date field.
	 */
	private Date currentDate = null;

	/**
	 * Mirrors the show-by-plant radio group; the group offers 1 (current plant) and 2 (other
	 * plants).
	 */
	private int showByPlantType = 1;

	/**
	 * Loaded in jbInit before initialize runs, because it decides whether the route and day tabs
	 * exist.
	 */
	private boolean scanByRoute;

	/**
	 * Cached plant count; 0 means not loaded yet, so an empty or failed load is tried again on the
	 * next call.
	 */
	private int noOfPlants = 0;

	/**
	 * Cache for checkBusinessUnitPerUserGroup: the last processing/internal pair that passed the
	 * check, so the same pair is not checked again. The id list is loaded lazily on first use.
	 */
	private boolean shouldPerformCheck;
	private long prevProcessingBusinessUnitId;
	private long prevInternalBusinessUnitId;
	private ArrayList<Long> allBusinessUnitsPerUserGroup;

	/**
	 * Captures today's date as a java.sql.Date; the controls are built later, in jbInit.
	 */
	public JBatchDeliveryNote() {
		super();
		currentDate = new Date(Calendar.getInstance().getTime().getTime());
		shouldPerformCheck = true;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject persistentObject) {}

	/**
	 * After the base class toggles the component, re-applies the radio-driven enabling of the two
	 * department combos so that they match the current radio selection.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (hasInternalCalc) {
			setPlantDepartmentSelection();
		}
	}

	/**
	 * Asks only the all-items table; returns false until initialize has created it.
	 */
	public boolean hasUserInstructions(long custId) {
		boolean b = false;
		if (allTable != null) {
			b = allTable.hasUserInstructions(custId);
		}
		return b;
	}

	@Override
	protected void mapScreenToObject(PersistentObject persistentObject) {}

	@Override
	public PersistentObject load(long oID) {return null;}

	@Override
	public void store() {}

	@Override
	public void create() {}

	@Override
	public void remove() {}

	@Override
	public boolean isSomethingChanged() {return false;}

	/**
	 * Needs initialize to have run, because the tables are used without null checks; the day table
	 * is not passed the level.
	 */
	@Override
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);
		allTable.setAccessLevel(accessLevel);
		routeTable.setAccessLevel(accessLevel);
		customerTable.setAccessLevel(accessLevel);
	}

	/**
	 * Returns the spinner value, which is kept between 1 and 99.
	 */
	public int getContainerStickersNo() {
		return spContainerStickers.getIntValue();
	}

	/**
	 * Reloads routes that have route controls for the chosen date and the processing unit's plant,
	 * using -1 when no unit is chosen. A single route is selected on its own. The route is then
	 * pushed to the route table, and actionRouteSelected does nothing unless the route tab is
	 * showing.
	 */
	private void refreshRouteComboBox() {
		long plantID = -1;

		if (cmbBusinessUnit.getSelectedItem() != null) {
			plantID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getPlant().getID();
		}

		cmbRoute.refreshForRouteControls(dfDate.getSQLDate(), null, null, null, plantID, null);

		if (cmbRoute.getItemCount() == 1) {
			cmbRoute.setSelectedIndex(0);
		}

		routeTable.setRoute((Route)cmbRoute.getSelectedItem());
		actionRouteSelected();
	}

	/**
	 * Builds every control and lays it out. hasInternalCalc is computed first because it decides
	 * which internal controls get created; if the module lookup fails, it stays false.
	 */
	protected void initialize() {

		res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");

		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Each table reports row selection back through selectionChanged, which reloads that
		// table's grid.
		allTable = new AllDeliveryScanTableOld(this);
		allTable.addSelectionChangedListener(this);
		allTable.setUserInstructionsRendererParent();

		routeTable = new RouteDeliveryScanTableOld(this);
		routeTable.addSelectionChangedListener(this);
		routeTable.setUserInstructionsRendererParent();

		customerTable = new CustomerDeliveryScanTableOld(this);
		customerTable.addSelectionChangedListener(this);

		dayTable = new DayDeliveryScanTableOld(this);
		dayTable.addSelectionChangedListener(this);

		ABSGridBagPanel routeGridPanel = new ABSGridBagPanel();

		JLabel lblDate = new JLabel(res.getString("lblDate"));

		dfDate = new JABSDateField();
		dfDate.setDate(currentDate);
		// A date change reloads the route list, since routes are filtered by driving date.
		dfDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent event) {
				refreshRouteComboBox();
			}
		});

		lblDate.setLabelFor(dfDate);

		JLabel lblRoute = new JLabel(res.getString("lblRoute"));

		cmbRoute = RouteComboBox.createComboBox();
		cmbRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cmbRoute.addActionListener(this);

		lblRoute.setLabelFor(cmbRoute);

		routeGridPanel.addComponent(lblDate, 1, 1);
		routeGridPanel.addComponent(dfDate, 1, 2);
		routeGridPanel.addComponent(lblRoute, 1, 3);
		routeGridPanel.addComponent(cmbRoute, 1, 4);

		routeGridPanel.addFilledComponent(routeTable, 2, 1, 5, 7, 1);

		ABSGridBagPanel customerPanel = new ABSGridBagPanel();
		customerPanel.addFilledComponent(customerTable, 1, 1, 2, 7, 1);

		// Tab order sets the indexes used by populateSelectedTab: with scanByRoute the tabs are
		// customer 0, route 1, day 2, all 3; without it, customer 0 and all 1.
		mainPanel = new JTabbedPane();
		mainPanel.add(res.getString("lblBy_Customer"), customerPanel);
		if(scanByRoute) {
			mainPanel.add(res.getString("lblBy_Route"), routeGridPanel);
			mainPanel.add(res.getString("lblBy_Day"), dayTable);
		}
		mainPanel.add(res.getString("lblAll"), allTable);
		mainPanel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				populateSelectedTab(e);
			}
		});

		JLabel lblShow = new JLabel(res.getString("lblShow"));

		showByPlantTypeRBBtnGroup = (new ShowByPlantTypeRBBtnGroup()).createABSRBBtnGroup();
		showByPlantTypeRBBtnGroup.setSelectedValue(1);
		showByPlantTypeRBBtnGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showByPlantTypeSelectionChanged();
			}
		});

		lblShow.setVisible(IS_SHOW_BY_PLANT_VISIBLE);
		showByPlantTypeRBBtnGroup.getRBButton(1).setVisible(IS_SHOW_BY_PLANT_VISIBLE);
		showByPlantTypeRBBtnGroup.getRBButton(2).setVisible(IS_SHOW_BY_PLANT_VISIBLE);

		lblBusinessUnit1 = new JLabel();
		lblBusinessUnit1.setText(res.getString("lblBusinessUnit_Text"));

		lblProcessing = new JLabel();
		lblProcessing.setText(res.getString("lblProcessing_Text"));

		// This override ignores the argument: the combo is enabled exactly when hasInternalCalc is
		// true, so the setEnabled calls in headerControlDefaults and loadSelections cannot change
		// that.
		cmbBusinessUnit = new BusinessUnitComboBox() {
			@Override
			public void setEnabled(boolean enabled) {
				if (hasInternalCalc) {
					super.setEnabled(true);
				} else {
					super.setEnabled(false);
				}
			}
		};

		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbBusinessUnit.refresh();
		cmbBusinessUnit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processingBusinessUnitChanged();
			}
		});

		// Enable rule given to the packing department combo: enabled only when the show-by-plant
		// choice is on.
		IAbsComponentEnable componentEnableCmbPlantDepartment = new IAbsComponentEnable() {
			@Override
			public boolean shouldEnable() {
				if (!IS_SHOW_BY_PLANT_VISIBLE) {
					return false;
				}

				return true;
			}
		};

		lblPackingDepartment = new JLabel();
		lblPackingDepartment.setText(res.getString("lblPackingDepartment_Text"));

		cmbPlantDepartment = PlantDepartmentComboBox.createComboBoxEnableDependent(componentEnableCmbPlantDepartment);
		cmbPlantDepartment.setNotNull(false);
		// Starts with the departments of the current business unit's plant;
		// showByPlantTypeSelectionChanged later reloads it with the plant-type flags.
		cmbPlantDepartment.refreshForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
		cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbPlantDepartment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processingPlantDepartmentChanged();
			}
		});

		cmbPlantDepartment.getAccessibleContext().setAccessibleName(res.getString("lblPackingDepartment_Text"));

		// only when is internal calculation
		if (hasInternalCalc) {

			lblBusinessUnit2 = new JLabel();
			lblBusinessUnit2.setText(res.getString("lblBusinessUnit_Text"));

			lblInternal = new JLabel();
			lblInternal.setText(res.getString("lblInternal_Text"));

			cmbBusinessUnitInternal = new BusinessUnitComboBox();
			cmbBusinessUnitInternal.refresh();
			cmbBusinessUnitInternal.setNotNull(true);
			cmbBusinessUnitInternal.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			cmbBusinessUnitInternal.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					internalBusinessUnitChanged();
				}
			});

			lblInternal.setLabelFor(cmbBusinessUnitInternal);

			plantDepartmentSelectionRBBtnGroup = (new PlantDepartmentSelectionRBBtnGroup()).createABSRBBtnGroup();
			plantDepartmentSelectionRBBtnGroup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					plantDepartmentSelectionChanged();
				}
			});

			// The internal department combo may be enabled only when radio option 2 (internal
			// department) is chosen and the show-by-plant choice is on.
			IAbsComponentEnable componentEnableCmbPlantDepartmentInternal = new IAbsComponentEnable() {
				@Override
				public boolean shouldEnable() {
					return plantDepartmentSelectionRBBtnGroup != null && plantDepartmentSelectionRBBtnGroup.getSelectedValue() == 2 && IS_SHOW_BY_PLANT_VISIBLE;
				}
			};

			cmbPlantDepartmentInternal = PlantDepartmentComboBox.createComboBoxEnableDependent(componentEnableCmbPlantDepartmentInternal);
			// Starts with plant id -1; refreshInternalPlantDepartment reloads it for the selected
			// internal business unit's plant.
			cmbPlantDepartmentInternal.refreshForPlant(-1, true);
			cmbPlantDepartmentInternal.setNotNull(true);
			cmbPlantDepartmentInternal.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			cmbPlantDepartmentInternal.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					internalPlantDepartmentChanged();
				}
			});

			cmbPlantDepartmentInternal.getAccessibleContext().setAccessibleName(res.getString("lblPlantDepartmentInternal_Text"));
		}

		lblContainerStickers = new JLabel(res.getString("lblContainerStickers"));
		spContainerStickers = new JABSSpinField();
		spContainerStickers.setNotNull(true);
		// One to 99 stickers, default 1; getContainerStickersNo reads the value.
		spContainerStickers.setMinMaxValues(1, 99);
		spContainerStickers.setSpinStep(1);
		spContainerStickers.setIntValue(1);
		spContainerStickers.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		JLabel lblPlantDepartment = new JLabel();
		lblPlantDepartment.setText(res.getString("lblPackingDept"));

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());

		ABSGridBagPanel panel = new ABSGridBagPanel();

		// Builds the grid row by row: show-by-plant radios (only when visible), then processing
		// unit and department, then the internal row. For example, with both the radios and the
		// internal row shown, the rows are 1, 2 and 3, and the sticker panel falls to row 4.
		int row = 1;
		if (IS_SHOW_BY_PLANT_VISIBLE) {
			ABSGridBagPanel panelRb = new ABSGridBagPanel();
			panelRb.addComponent(showByPlantTypeRBBtnGroup.getRBButton(1), 1, 2);
			panelRb.addComponent(showByPlantTypeRBBtnGroup.getRBButton(2), 1, 3);
			JPanel pnl = new JPanel(new BorderLayout());
			pnl.add(panelRb, BorderLayout.WEST);
			panel.addComponent(lblShow, row, 1);
			panel.addFilledComponent(pnl, row, 3, 8, 1, 2);

			row++;
		}

		panel.addComponent(lblBusinessUnit1, row, 1, 1, 1);
		panel.addComponent(lblProcessing, row, 2, 1, 1);
		panel.addFilledComponent(cmbBusinessUnit, row, 3, 3, 1, 2);

		panel.addComponent(new JLabel(" "), row, 6, 1, 1);

		// Column 7 holds radio button 1, which stands as the packing department label, when the
		// internal choice applies; otherwise it holds a plain label.
		if (hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE) {
			panel.addComponent(plantDepartmentSelectionRBBtnGroup.getRBButton(1), row, 7, 1, 1);
		} else {
			panel.addComponent(lblPackingDepartment, row, 7, 1, 1);
		}

		panel.addFilledComponent(cmbPlantDepartment, row, 8, 3, 1, 2);

		row++;
		// Row used for the sticker panel in column 7. It moves down one when the internal row
		// fills column 7 with radio button 2.
		int rowCol2 = row;

		if (hasInternalCalc) {

			panel.addComponent(lblBusinessUnit2, row, 1, 1, 1);
			panel.addComponent(lblInternal, row, 2, 1, 1);
			panel.addFilledComponent(cmbBusinessUnitInternal, row, 3, 3, 1, 2);

			panel.addComponent(new JLabel(" "), row, 6, 1, 1);
			if (IS_SHOW_BY_PLANT_VISIBLE) {
				panel.addComponent(plantDepartmentSelectionRBBtnGroup.getRBButton(2), row, 7, 1, 1);
				panel.addFilledComponent(cmbPlantDepartmentInternal, row, 8, 3, 1, 2);

				rowCol2++;
			}

			row++;
		}

		// The sticker spinner is placed only when the workstation prints container stickers;
		// otherwise it stays at its default of 1.
		if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
			ABSGridBagPanel panelContainerSticker = new ABSGridBagPanel();
			panelContainerSticker.addComponent(lblContainerStickers, 1, 1);
			panelContainerSticker.addComponent(spContainerStickers, 1, 2);
			panel.addComponent(panelContainerSticker, rowCol2, 7, 4, 1);
		}

		northPanel.add(panel, BorderLayout.WEST);

		this.setLayout(new BorderLayout());
		this.add(northPanel, BorderLayout.NORTH);
		this.add(mainPanel, BorderLayout.CENTER);

	}

	/**
	 * Loads the route-scanning setting before initialize, because the tab set depends on it; if it
	 * fails, only the customer and all tabs are built. headerControlDefaults runs last because it
	 * needs the built controls.
	 */
	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
		try {
			scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("System_Setting"));
		}
		initialize();
		headerControlDefaults();
	}

	/**
	 * The event is not read, so header-change handlers pass null. The tab index is mapped to the
	 * matching loader, and the mapping depends on scanByRoute.
	 */
	private void populateSelectedTab(ChangeEvent evt) {
		int index = mainPanel.getSelectedIndex();

		if (scanByRoute) {
			switch (index) {
			case 0: {
				actionCustomerSelected();
				break;
			}
			case 1: {
				actionRouteSelected();
				break;
			}
			case 2: {
				populateDayGrid();
				break;
			}
			case 3: {
				actionPlantDepartmentSelected();
				break;
			}
			}
		} else {
			switch (index) {
			case 0: {
				actionCustomerSelected();
				break;
			}
			case 1: {
				actionPlantDepartmentSelected();
				break;
			}
			}
		}
	}

	/**
	 * Resets the header to defaults, then re-applies any saved selections. When no file exists or
	 * it can't be read, the defaults stay.
	 */
	@Override
	public void clearAllFields() {
		super.clearAllFields();

		headerControlDefaults();

		if (!loadSelections()) {

		}

	}

	/**
	 * Acts only on the customer tab and does nothing when no customer is selected.
	 */
	private void actionCustomerSelected() {
		if (mainPanel.getSelectedIndex() != 0) {
			return;
		}

		Customer cust = customerTable.getSelectedCustomer();
		if (cust != null) {
			customerTable.setCustomer(cust);
			populateCustomerGrid();
		}
	}

	/**
	 * Acts only when tab index 1 is selected. For a chosen route, it looks up the route control
	 * for the date, plant and route number and loads the grid from the first match; if there is no
	 * match, the table keeps what it had. Lookup errors are only logged. Without a route, the
	 * table is emptied and its route control id is reset to -1.
	 */
	private void actionRouteSelected() {
		if (mainPanel.getSelectedIndex() != 1) {
			return;
		}

		Route route = (Route)cmbRoute.getSelectedItem();
		if (route != null) {

			// Uses -1 as the plant when no processing business unit is selected, as
			// refreshRouteComboBox does.
			long plantID = -1;
			if (cmbBusinessUnit.getSelectedItem() != null) {
				plantID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getPlant().getID();
			}

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("drivingDate", 1,  dfDate.getSQLDate(), 9);
			sc.addCondition("plant", 1,  Long.valueOf(plantID), 9);
			sc.addCondition("routenr", 1, Long.valueOf(route.getRouteNumber()), 9);

			try {
				ArrayList all = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, RouteControl.class);
				if (all != null && all.size() > 0) {
					RouteControl rc = (RouteControl)all.get(0);
					if (rc != null) {
						routeTable.setRoute(route);
						routeTable.setRouteControlID(rc.getID());
						routeTable.setDate(dfDate.getSQLDate());
						populateRouteGrid();
					}
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}

		} else {

			routeTable.clearTable();
			routeTable.setRoute(null);
			routeTable.setRouteControlID(-1);

		}

		// Runs on every path past the tab guard, so the toolbar follows the current route state.
		routeTable.refreshToolbar();
	}

	private void actionPlantDepartmentSelected() {
		actionPlantDepartmentSelected(false);
	}

	/**
	 * Runs only while the all-items tab is showing (index 3 with route scanning, index 1 without).
	 * A forced refresh happens only after a plant-type change that left the department equal to a
	 * department with id -1, the one that selectDefaultPackingDep chooses.
	 */
	private void actionPlantDepartmentSelected(boolean isPlantTypeSelectionChanged) {
		if (scanByRoute && mainPanel.getSelectedIndex() != 3) {
			return;
		}
		if (!scanByRoute && mainPanel.getSelectedIndex() != 1) {
			return;
		}

		if (isPlantTypeSelectionChanged && cmbPlantDepartment.getSelectedItem() != null && cmbPlantDepartment.getSelectedItem().equals(new PlantDepartment(-1))) {
			populateAllGrid(true);
		} else {
			populateAllGrid(false);
		}
	}

	/**
	 * Prints stickers in advance. It finds the stop number (0 if not found), picks the language,
	 * and stores one report parameter row per sticker under a report run id. It then prints
	 * through a saved print setup for this form if there is one, or with the default printer path
	 * if not. Any other error is shown through ExceptionHandler.
	 */
	public void printContainerStickers(long routeID, long distributionPointID, long deliveryPointID, long customerID, Date deliveryDate, int noOfStickers) {

		try{

			ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");

			int stopNr = 0;
			try {
				// If there is no route stop for this customer, route and delivery point, it falls
				// back to a lookup by delivery date. That result holds the stop number first and
				// then a route id, which replaces the routeID argument.
				RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(customerID, routeID, deliveryPointID, false);
				if (rs != null) {
					stopNr = rs.getStopNumber();
				} else {
					ArrayList result = ProxyAppServer.getInstance().getDeliveryMgr().getStopNumberAndRouteForDelDateCustDelPoint(ABSUtil.fromDateToLong(deliveryDate), customerID, deliveryPointID);
					if (result.size() > 0) {
						stopNr = ((Integer)result.get(0)).intValue();
						routeID = ((Long)result.get(1)).longValue();
					}
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
			}

			Language language = null;
			// use the current language or the language of the plant
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

			// create report params, one per sticker
			ReportParam rp = null;
			ArrayList parameters = new ArrayList();
			// Stickers are numbered from 1. For example, noOfStickers 3 gives rows (distribution
			// point, 1), (distribution point, 2) and (distribution point, 3), each carrying the
			// route, delivery point and language code. Zero or less gives no rows.
			for (int k = 1; k <= noOfStickers; k++) {
				rp = new ReportParam(distributionPointID, k);
				rp.setNumber1Value(routeID);
				rp.setNumber4Value(deliveryPointID);
				rp.setStringValue2(language.getCode());
				parameters.add(rp);
			}

			// A null delivery date is sent as the application's maximum date, so the report still
			// gets a value.
			ren.setParameter("{?PARAM_DELIVERYDATE}", (deliveryDate != null) ? String.valueOf(deliveryDate) : String.valueOf(ABSUtil.getABSMaxDate()));
			ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
			ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
			String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
			if (phone == null) {
				phone = "";
			}
			ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
			ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

			// If saving the params fails, the error is shown and the report is not printed.
			long reportRunID = -1;
			try {
				reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			}

			// The report reads the sticker rows through this run id, so it must be set after
			// createReportParams succeeds.
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

			FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration("BatchDeliveryNote", ren.getReportFileName(), ABSSettings.getWorkstationSettings());
			if (printConfigured != null) {
				PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "BatchDeliveryNote", true, 0, ABSSettings.getWorkstationSettings());
			}else{
				PrintingEngineManager.getInstance().print(ren);
			}

		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Routes events by source; only cmbRoute is registered with this listener in initialize.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cmbRoute) {
			actionRouteSelected();
		} else if (e.getSource() == cmbPlantDepartment) {
			actionPlantDepartmentSelected();
		}
	}

	public int getShowByPlantType() {
		return showByPlantType;
	}

	/**
	 * A table that changes its own selection reloads only its own grid; the header filters are
	 * copied in again first.
	 */
	@Override
	public void selectionChanged(BatchDeliveryNoteAbstractTable.SelectionChangedEvent event) {
		if (event.getSource() == customerTable) {
			populateCustomerGrid();
		}
		if (event.getSource() == routeTable) {
			populateRouteGrid();
		}
		if (event.getSource() == allTable) {
			populateAllGrid();
		}
		if (event.getSource() == dayTable) {
			populateDayGrid();
		}
	}

	/**
	 * Options for the show-by-plant radio group: 1 shows the current plant and 2 shows other
	 * plants.
	 */
	private class ShowByPlantTypeRBBtnGroup extends ABSRBBtnGroupModel {

		ShowByPlantTypeRBBtnGroup () {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbFromCurrentPlant");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbFromOtherPlants");
		}
	}

	/**
	 * Options deciding which department filters the grid: 1 uses the packing (processing)
	 * department and 2 uses the internal department.
	 */
	private class PlantDepartmentSelectionRBBtnGroup extends ABSRBBtnGroupModel {

		PlantDepartmentSelectionRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblPackingDepartment_Text");

			optionValues[1] = 2;
			optionText[1] = res.getString("lblPlantDepartmentInternal_Text");
		}
	}

	private void selectDefaultPackingDep() {
		selectDefaultPackingDep(false);
	}

	/**
	 * Without the show-by-plant choice, the workstation's department is used. Otherwise the
	 * workstation add-outscans setting decides: 0 or 2 always picks the department with id -1, and
	 * 1 picks it only when showByPlantType is 2 or 3. For example, setting 1 with type 1 picks the
	 * workstation department, while setting 1 with type 2 picks id -1 and, after a plant-type
	 * change, forces a refresh of the all-items grid.
	 */
	private void selectDefaultPackingDep(boolean isPlantTypeSelectionChanged) {
		if (!IS_SHOW_BY_PLANT_VISIBLE) {
			cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
		} else {
			int defValue = ABSSettings.getWorkstationSettings().getAddOutscans();

			if (defValue == 0 || defValue == 2 ||
					(defValue == 1 && (showByPlantType == 2 || showByPlantType == 3))) {
				cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1));
				if (isPlantTypeSelectionChanged) {
					actionPlantDepartmentSelected(true);
				}
			} else {
				cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			}
		}
	}

	/**
	 * Counts plants once and caches the count. With exactly one plant the show-by-plant radios are
	 * disabled, since there is no other plant to choose.
	 */
	public void firstKeyFieldGetFocus() {
		try {
			if (noOfPlants == 0) {
				ArrayList allPlants = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Plant.class);
				if (allPlants != null) {
					noOfPlants = allPlants.size();
				}
			}
			if (noOfPlants == 1) {
				showByPlantTypeRBBtnGroup.setEnabled(false);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void enableKeyFields() {}

	/**
	 * Reloads the packing departments for the current plant with the other-plant flags taken from
	 * the new type, re-selects the default department, and then re-syncs the internal radio
	 * options.
	 */
	private void showByPlantTypeSelectionChanged() {
		showByPlantType = showByPlantTypeRBBtnGroup.getSelectedValue();
		cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true, false, (showByPlantType == 2), (showByPlantType == 3));
		selectDefaultPackingDep(true);
		if (hasInternalCalc) {
			setPlantDepartmentSelection();
		}

	}

	/**
	 * Loads the user group's business unit ids once; a failed load leaves the list null, returns
	 * false and is tried again next time. Returns true when either id is in the list, not only
	 * when both are.
	 */
	private boolean hasBusinessUnitPerUserGroup(long buId1, long buId2) {
		if (allBusinessUnitsPerUserGroup == null) {
			try {
				long userGroupId = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
				allBusinessUnitsPerUserGroup = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllBusinessUnitIdsPerUserGroup(userGroupId);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		if (allBusinessUnitsPerUserGroup == null) {
			return false;
		}

		for (Long id : allBusinessUnitsPerUserGroup) {
			if (id.longValue() == buId1 || id.longValue() == buId2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only when both units are chosen (ids above 0) and the pair differs from the last
	 * accepted pair. On failure it shows an error and clears the combo the user just changed
	 * (processing or internal); the stored pair is not updated.
	 */
	private void checkBusinessUnitPerUserGroup(boolean processing) {
		if (!shouldPerformCheck) {
			return;
		}

		long procBuId = -1l;
		if (cmbBusinessUnit.getSelectedItem() != null) {
			procBuId = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
		}
		long internalBuId = -1l;
		if (cmbBusinessUnitInternal != null && cmbBusinessUnitInternal.getSelectedItem() != null) {
			internalBuId = ((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID();
		}

		if (procBuId > 0 && internalBuId > 0) {
			if (prevProcessingBusinessUnitId == procBuId && prevInternalBusinessUnitId == internalBuId) {
				return;
			}
			if (!hasBusinessUnitPerUserGroup(procBuId, internalBuId)) {
				JOptionPane.showMessageDialog(this, res.getString("msgActivityPerUserGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				if (processing) {
					cmbBusinessUnit.clearField();
				} else {
					cmbBusinessUnitInternal.clearField();
				}
				return;
			}
			prevProcessingBusinessUnitId = procBuId;
			prevInternalBusinessUnitId = internalBuId;
		}
	}

	/**
	 * Checks access, filters the customer table, reloads routes for the unit's plant and then
	 * reloads the visible tab. The customer table's unit id is updated only for a non-null unit,
	 * so clearing the combo keeps the previous id.
	 */
	private void processingBusinessUnitChanged() {

		checkBusinessUnitPerUserGroup(true);

		customerTable.setProcessingBusinessUnitFilter((BusinessUnit)cmbBusinessUnit.getSelectedItem());
		if(cmbBusinessUnit.getSelectedItem()!=null){
			customerTable.setProcessingBusinessUnitID(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
		}
		refreshRouteComboBox();
		populateSelectedTab(null);
	}

	/**
	 * Checks access, applies the internal unit as the customer table filter, and reloads the
	 * internal department list for that unit's plant before the visible tab is reloaded.
	 */
	private void internalBusinessUnitChanged() {

		checkBusinessUnitPerUserGroup(false);

		customerTable.setInternalBusinessUnitFilter((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem());
		refreshInternalPlantDepartment();
		populateSelectedTab(null);
	}

	private void processingPlantDepartmentChanged() {
		populateSelectedTab(null);
	}

	private void internalPlantDepartmentChanged() {
		populateSelectedTab(null);
	}

	public PlantDepartment getProcessingPlantDepartment() {
		return ((PlantDepartment)cmbPlantDepartment.getSelectedItem());
	}

	/**
	 * Sets the processing unit to the current business unit. Without internal calculation it is
	 * added as an extra item and locked. The department is ALL or the workstation's, and the
	 * internal controls start on the current unit with radio option 1.
	 */
	private void headerControlDefaults() {

		if (hasInternalCalc) {
			cmbBusinessUnit.setEnabled(true);
			cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		} else {
			cmbBusinessUnit.refreshExtraObjectAndSelect(ABSSettings.getCurrentBusinessUnit());
			cmbBusinessUnit.setEnabled(false);
		}

		processingBusinessUnitChanged();

		if (IS_SHOW_BY_PLANT_VISIBLE) {
			cmbPlantDepartment.selectALLPlantDepartment();
			cmbPlantDepartment.setEnabled(true);
		} else {
			cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			cmbPlantDepartment.setEnabled(false);
		}

		if (hasInternalCalc) {
			cmbBusinessUnitInternal.setSelectedItem(ABSSettings.getCurrentBusinessUnit());

			internalBusinessUnitChanged();

			setPlantDepartmentSelection();
			plantDepartmentSelectionRBBtnGroup.setSelectedValue(1);
			plantDepartmentSelectionChanged();

			// Without the show-by-plant choice, the internal department ends up cleared and
			// disabled, so only the packing department filters.
			if (!IS_SHOW_BY_PLANT_VISIBLE) {
				cmbPlantDepartmentInternal.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				cmbPlantDepartmentInternal.refreshForPlant(-1, false);
				cmbPlantDepartmentInternal.clearField();
				cmbPlantDepartmentInternal.setEnabled(false);
			} else {
				cmbPlantDepartmentInternal.selectALLPlantDepartment();
				cmbPlantDepartmentInternal.setEnabled(true);
			}
		}
	}

	/**
	 * Does nothing unless the show-by-plant choice is on. Internal option 2 is available only when
	 * showing other plants; for the current plant it is disabled and a selected 2 is moved back to
	 * 1. Either way the combos are then re-synced.
	 */
	private void setPlantDepartmentSelection() {
		if (IS_SHOW_BY_PLANT_VISIBLE) {
			if (showByPlantTypeRBBtnGroup.getSelectedValue() != 1) {
				plantDepartmentSelectionRBBtnGroup.getRBButton(2).setEnabled(true);
			} else {
				int val = 0;
				if (hasInternalCalc) {
					val = plantDepartmentSelectionRBBtnGroup.getSelectedValue();
					plantDepartmentSelectionRBBtnGroup.getRBButton(2).setEnabled(false);
				}
				if (val == 2)
					plantDepartmentSelectionRBBtnGroup.setSelectedValue(1);
			}
			plantDepartmentSelectionChanged();
		}
	}

	/**
	 * Option 1 turns on the packing department (refilling it if it is empty) and empties and
	 * disables the internal department. Option 2 does the reverse and reloads the internal list.
	 * Both end by reloading the visible tab. Requires the internal controls to exist.
	 */
	private void plantDepartmentSelectionChanged() {

		int val = plantDepartmentSelectionRBBtnGroup.getSelectedValue();

		switch (val) {
		case 1 : {

			cmbPlantDepartment.setEnabled(true);
			if (cmbPlantDepartment.getSelectedItem() == null) {
				if (IS_SHOW_BY_PLANT_VISIBLE) {
					cmbPlantDepartment.selectALLPlantDepartment();
				} else {
					cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				}
			}

			cmbPlantDepartmentInternal.refreshForPlant(-1, false);
			cmbPlantDepartmentInternal.setNotNull(false);
			cmbPlantDepartmentInternal.clearField();
			cmbPlantDepartmentInternal.setEnabled(false);

			break;
		}
		case 2 : {

			cmbPlantDepartment.clearField();
			cmbPlantDepartment.setEnabled(false);
			cmbPlantDepartmentInternal.setNotNull(true);
			cmbPlantDepartmentInternal.setEnabled(true);
			refreshInternalPlantDepartment();

			break;
		}
		default : {
			break;
		}
		}

		populateSelectedTab(null);
	}

	/**
	 * Uses plant id -1 when no internal unit is chosen. An enabled combo left empty after the
	 * reload falls back to ALL.
	 */
	private void refreshInternalPlantDepartment() {

		if (cmbPlantDepartmentInternal == null) {
			return;
		}

		long plantId = (cmbBusinessUnitInternal.getSelectedItem() == null) ? -1 : (((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getPlant().getID());
		cmbPlantDepartmentInternal.refreshForPlant(plantId, true);
		if (cmbPlantDepartmentInternal.isEnabled() && cmbPlantDepartmentInternal.getSelectedItem() == null) {
			cmbPlantDepartmentInternal.selectALLPlantDepartment();
		}
	}

	/**
	 * Copies the header state into a table before each reload. The department sent is the internal
	 * one, marked as not processing, only when internal calculation, the show-by-plant choice and
	 * radio option 2 all apply; otherwise it is the packing department.
	 */
	private void setGridParameters(IBatchDeliveryNoteTable table) {

		table.setBusinessUnitProcessing((BusinessUnit)cmbBusinessUnit.getSelectedItem());

		if (hasInternalCalc) {
			table.setBusinessUnitInternal((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem());
		}

		PlantDepartment pd = (PlantDepartment)cmbPlantDepartment.getSelectedItem();
		boolean isProcessing = true;

		if (hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE) {
			if(plantDepartmentSelectionRBBtnGroup.getSelectedValue() == 2) {
				pd = (PlantDepartment)cmbPlantDepartmentInternal.getSelectedItem();
				isProcessing = false;
			}
		}

		table.setPlantDepartment(pd, isProcessing);
	}

	/**
	 * Each populate method follows the same order: set filters, reload the grid, then show the row
	 * counter.
	 */
	private void populateDayGrid() {
		setGridParameters(dayTable);
		dayTable.actionRefreshGrid(false);
		dayTable.displayCounterInFaddingLabel();
	}
	private void populateAllGrid() {
		populateAllGrid(false);
	}

	/**
	 * The force flag is passed to the table's refresh; actionPlantDepartmentSelected sets it after
	 * a plant-type change.
	 */
	private void populateAllGrid(boolean forceRefreshGrid) {
		setGridParameters(allTable);
		allTable.actionRefreshGrid(forceRefreshGrid);
		allTable.displayCounterInFaddingLabel();
	}

	private void populateRouteGrid() {
		setGridParameters(routeTable);
		routeTable.actionRefreshGrid(false);
		routeTable.displayCounterInFaddingLabel();
	}

	private void populateCustomerGrid() {
		setGridParameters(customerTable);
		customerTable.actionRefreshGrid(false);
		customerTable.displayCounterInFaddingLabel();
	}

	/**
	 * Joins the folder and the file name with no separator added.
	 */
	private String getSaveSelFileName() {
		return MainFrame.getFolders().getUserConfigFolder() + batchDeliveryNotesFileName;
	}

	public void restoreDefaultSelections() {
		loadSelections();
	}

	public void saveDefaultSelections() {
		saveSelections();
	}

	/**
	 * Returns false, changing nothing, when the file is missing or can't be read. The restore
	 * order matters, because each step reloads combos that the next step selects from: processing
	 * unit, plant type, radio option, packing department, internal unit and department, and then
	 * the tab.
	 */
	private boolean loadSelections() {

		File f = new File(getSaveSelFileName());
		boolean exists = f.isFile() && f.exists();
		if (!exists) {
			return false;
		}

		Properties props = new Properties();

		FileInputStream fio = null;
		try {
			fio = new FileInputStream(getSaveSelFileName());
			props.load(fio);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fio != null) {
					fio.close();
				}
				fio = null;
			} catch (IOException e) {
			}
		}

		long id = -1;
		id = (cmbBusinessUnit.getSelectedItem() != null) ? ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID() : -1;
		// The processing unit is restored only with internal calculation; otherwise it stays
		// locked to the current unit.
		if (hasInternalCalc) {
			cmbBusinessUnit.setSelectedItem(new BusinessUnit(readLongProperty(props, PROP_NAME_BUSINESSUNIT, id)));
		}

		if (cmbBusinessUnit.getSelectedItem() == null && cmbBusinessUnit.getSelectedIndex() >= 0) {
			cmbBusinessUnit.setSelectedIndex(cmbBusinessUnit.getSelectedIndex());
		}

		processingBusinessUnitChanged();

		if (IS_SHOW_BY_PLANT_VISIBLE) {
			showByPlantTypeRBBtnGroup.setSelectedValue(readIntProperty(props, PROP_NAME_SHOW_BY_PLANT_TYPE, 1));
			showByPlantTypeSelectionChanged();
		}

		if (hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE) {
			plantDepartmentSelectionRBBtnGroup.setSelectedValue(readIntProperty(props, PROP_NAME_PLANT_DEPARTMENT_SELECTION, 1));
			plantDepartmentSelectionChanged();
		}

		id = (cmbPlantDepartment.getSelectedItem() != null) ? ((PlantDepartment)cmbPlantDepartment.getSelectedItem()).getID() : -1;
		id = readLongProperty(props, PROP_NAME_PACKING_DEPARTMENT, id);
		// -999 is the marker that saveSelections writes when ALL was selected.
		if (id == -999) {
			cmbPlantDepartment.selectALLPlantDepartment();
		} else {
			cmbPlantDepartment.setSelectedItem(new PlantDepartment(id));
		}

		// Without internal calculation, the saved packing department is replaced: ALL when the
		// show-by-plant choice is on, otherwise the workstation department.
		if (!hasInternalCalc) {
			if (IS_SHOW_BY_PLANT_VISIBLE) {
				cmbPlantDepartment.selectALLPlantDepartment();
				cmbPlantDepartment.setEnabled(true);
			} else {
				cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				cmbPlantDepartment.setEnabled(false);
			}
		} else {
			if (!IS_SHOW_BY_PLANT_VISIBLE) {
				PlantDepartment d = ABSSettings.getWorkstationSettings().getPlantDepartment();
				if (d != null && d.getID() != id) {
					cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				}
			}
		}

		if (hasInternalCalc) {

			id = (cmbBusinessUnitInternal.getSelectedItem() != null) ? ((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID() : -1;
			cmbBusinessUnitInternal.setSelectedItem(new BusinessUnit(readLongProperty(props, PROP_NAME_BUSINESSUNIT_INTERNAL, id)));

			internalBusinessUnitChanged();

			id = (cmbPlantDepartmentInternal.getSelectedItem() != null) ? ((PlantDepartment)cmbPlantDepartmentInternal.getSelectedItem()).getID() : -1;
			// A missing key defaults to -999, so ALL is selected. Another negative value, such as
			// the -1 saved for an empty combo, clears the field.
			id = readLongProperty(props, PROP_NAME_PACKING_DEPARTMENT_INTERNAL, -999);
			if (id == -999) {
				cmbPlantDepartmentInternal.selectALLPlantDepartment();
			} else {
				if (id < 0) {
					cmbPlantDepartmentInternal.clearField();
				} else {
					cmbPlantDepartmentInternal.setSelectedItem(new PlantDepartment(id));
				}
			}
		}

		// The saved index is used only if it exists now. For example, a saved 3 is ignored when
		// route scanning is off and only 2 tabs exist.
		int savedTabIndex = readIntProperty(props, PROP_NAME_TAB_INDEX, 0);
		if (savedTabIndex >= 0 && mainPanel.getTabCount() > savedTabIndex) {
			mainPanel.setSelectedIndex(savedTabIndex);
		}

		return true;
	}

	/**
	 * Missing, blank or unparsable values give the default. The value is not trimmed before
	 * parsing, so " 12" fails to parse and also gives the default.
	 */
	private long readLongProperty(Properties props, String propertyName, long defaultValue) {
		String val = ((String)props.getProperty(propertyName));

		if (val == null || "".equalsIgnoreCase(val.trim())) {
			return defaultValue;
		}

		long lVal = defaultValue;
		try {
			lVal = Long.parseLong(val);
		} catch (Exception e) {
			lVal = defaultValue;
		}
		return lVal;
	}

	/**
	 * Same rules as readLongProperty, for int values.
	 */
	private int readIntProperty(Properties props, String propertyName, int defaultValue) {
		String val = ((String)props.getProperty(propertyName));

		if (val == null || "".equalsIgnoreCase(val.trim())) {
			return defaultValue;
		}

		int lVal = defaultValue;
		try {
			lVal = Integer.parseInt(val);
		} catch (Exception e) {
			lVal = defaultValue;
		}
		return lVal;
	}

	/**
	 * Writes the current header state to the per-user file and replaces any earlier file. Keys for
	 * hidden controls are left out, so loadSelections falls back to its defaults for them. Write
	 * errors are only printed to the error stream.
	 */
	private void saveSelections() {
		Properties props = new Properties();

		long id = -1;

		if (IS_SHOW_BY_PLANT_VISIBLE) {
			props.setProperty(PROP_NAME_SHOW_BY_PLANT_TYPE, String.valueOf(showByPlantTypeRBBtnGroup.getSelectedValue()));
		}

		if (hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE) {
			props.setProperty(PROP_NAME_PLANT_DEPARTMENT_SELECTION, String.valueOf(plantDepartmentSelectionRBBtnGroup.getSelectedValue()));
		}

		// ALL is stored as -999 and an empty combo as -1, which loadSelections reads back the same
		// way.
		if (cmbPlantDepartment.isALLSelected()) {
			id = -999;
		} else {
			id = (cmbPlantDepartment.getSelectedItem() == null) ? -1 : ((PlantDepartment)cmbPlantDepartment.getSelectedItem()).getID();
		}
		props.setProperty(PROP_NAME_PACKING_DEPARTMENT, String.valueOf(id));

		if (hasInternalCalc) {

			if (cmbPlantDepartmentInternal.isALLSelected()) {
				id = -999;
			} else {
				id = (cmbPlantDepartmentInternal.getSelectedItem() == null) ? -1 : ((PlantDepartment)cmbPlantDepartmentInternal.getSelectedItem()).getID();
			}
			props.setProperty(PROP_NAME_PACKING_DEPARTMENT_INTERNAL, String.valueOf(id));
		}

		id = (cmbBusinessUnit.getSelectedItem() == null) ? -1 : ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
		props.setProperty(PROP_NAME_BUSINESSUNIT, String.valueOf(id));

		if (hasInternalCalc) {
			id = (cmbBusinessUnitInternal.getSelectedItem() == null) ? -1 : ((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID();
			props.setProperty(PROP_NAME_BUSINESSUNIT_INTERNAL, String.valueOf(id));
			}

		// The raw tab index is stored; loadSelections checks it against the tabs that exist at
		// load time.
		props.setProperty(PROP_NAME_TAB_INDEX, String.valueOf(mainPanel.getSelectedIndex()));

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getSaveSelFileName());
			// The comment line written at the top of the file holds the save time.
			props.store(fos, "" + new Timestamp(System.currentTimeMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {if (fos != null) {fos.close();} fos = null;} catch (IOException e) {}
		}
	}
}
