/*
 * Builds and runs a Swing form that lists garment delivery scans in tabbed tables (by customer,
 * and with the SCANBYROUTE setting also by route and by day, plus all scans), filtered by a header
 * of business unit, plant department and date-inclusion controls. jbInit must read SCANBYROUTE
 * before initialize builds the tabs, because the tab set decides which index means which view;
 * headerControlDefaults then sets the header. Every header change ends in populateSelectedTab,
 * which copies the header filters into the visible table through setGridParameters and reloads
 * only that table. The header choices can be saved to and restored from a properties file in the
 * user config folder, and container stickers can be printed through the report engine.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.exceptions.ServerArchipelException;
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
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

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
 * Listens to the route and packing department combos and to each table's selection changes, so a
 * change reloads only the grid it affects.
 */
public class JGarmentDeliveryNote extends JABSPresentationObject 
							implements ActionListener, GarmentDeliveryNoteAbstractTable.ISelectionChangedListener 
{
	/**
	 * Keys of the saved-selections file; the two department keys hold -999 for the "all
	 * departments" entry and -1 for an empty combo.
	 */
	private final static String PROP_NAME_BUSINESSUNIT = "cmbBusinessUnitSavedValue";
	private final static String PROP_NAME_BUSINESSUNIT_INTERNAL = "cmbBusinessUnitInternalSavedValue";
	private final static String PROP_NAME_SHOW_BY_PLANT_TYPE = "showByPlantTypeSavedValue";
	private final static String PROP_NAME_PLANT_DEPARTMENT_SELECTION = "plantDepartmentSelectionSavedValue";
	private final static String PROP_NAME_PACKING_DEPARTMENT = "cmbPlantDepartmentSavedIndexValue";
	private final static String PROP_NAME_PACKING_DEPARTMENT_INTERNAL = "cmbPlantDepartmentInternalSavedIndexValue";
	private final static String PROP_NAME_TAB_INDEX = "mainTabbedPanelSelectedIndex";
	private final static String PROP_NAME_INCLUDE_FUTURE_DATES = "cbIncludeFutureDateSavedValue";
	private final static String PROP_NAME_INCLUDE_NO_DATES = "cbIncludeNoDateSavedValue";
	/**
	 * Joined directly to the user config folder path by getSaveSelFileName.
	 */
	private final static String garmentDeliveryNotesFileName = "garmentDeliveryNotes.properties";
	
	private transient ABSResourceBundle res;
	private JTabbedPane mainPanel;
	private AllDeliveryScanTable allTable;
	private RouteDeliveryScanTable routeTable;
	private CustomerDeliveryScanTable customerTable;
	private DayDeliveryScanTable dayTable;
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
	protected ABSRBBtnGroup plantDepartmentSelectionRBBtnGroup;
	private Date currentDate = null;
	/**
	 * Set in initialize from the INTERNALCALC module check for the current plant; while false, the
	 * internal business unit and department controls and their radio group are never created and
	 * stay null.
	 */
	private boolean hasInternalCalc;
	private int showByPlantType = 1; // 1 from current plant; 2 from other plants.
	/**
	 * Read in jbInit; with it the tabs are 0 Customer, 1 Route, 2 Day, 3 All, without it only 0
	 * Customer and 1 All, and every index switch below depends on this.
	 */
	private boolean scanByRoute;
	/**
	 * Cached plant count; 0 means not loaded yet, so the lookup in firstKeyFieldGetFocus runs
	 * again until it returns a list.
	 */
	private int noOfPlants = 0;
	/**
	 * Stays false until the constructor body runs, so header changes made while the superclass
	 * constructor is still building the form skip checkBusinessUnitPerUserGroup.
	 */
	private boolean shouldPerformCheck;
	/**
	 * Last processing and internal business unit pair that passed the user-group check; an
	 * unchanged pair is not checked again.
	 */
	private long prevProcessingBusinessUnitId;
	private long prevInternalBusinessUnitId;
	/**
	 * Loaded lazily on the first user-group check and kept for the life of the form; null until a
	 * lookup succeeds.
	 */
	private ArrayList<Long> allBusinessUnitsPerUserGroup;
	private JLabel lblIncludeForDel;
	private JABSCheckBox cbIncludeFutureDate;
    private JABSCheckBox cbIncludeNoDate;
	
	/**
	 * Read once when the class loads; when true the show-by-plant radios, the selectable packing
	 * department combo and the packing/internal department radio pair are shown.
	 */
	private final static boolean IS_SHOW_BY_PLANT_VISIBLE = 
			ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments()==1;

	/**
	 * constructor method
	 */
	public JGarmentDeliveryNote() {
		shouldPerformCheck = true;
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	/**
	 * After the base class changes the enabled state, the department radio rules are applied
	 * again; setPlantDepartmentSelection touches the internal radio group, which exists only with
	 * internal calculation.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		
		if (hasInternalCalc){
			setPlantDepartmentSelection();
		}
	}

	protected void mapScreenToObject(PersistentObject o) {
	}

	public PersistentObject load(long oID) {
		return null;
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {

	}

	public boolean isSomethingChanged() {
		return false;
	}

	/**
	 * Forwards the level to the all, route and customer tables.
	 */
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);

		allTable.setAccessLevel(accessLevel);
		routeTable.setAccessLevel(accessLevel);
		customerTable.setAccessLevel(accessLevel);
	}
	
	/**
	 * The spinner is limited to 1..99 and starts at 1, so the value is 1 even when the sticker
	 * controls are not shown.
	 */
	public int getContainerStickersNo(){
		return spContainerStickers.getIntValue();
	}

	/**
	 * Routes are listed for the chosen date and for the plant of the processing business unit, or
	 * -1 when none is chosen; a single route is selected automatically, and actionRouteSelected
	 * reloads the grid only while tab index 1 is selected.
	 */
	private void refreshRouteComboBox(){
		long plantID = -1;
		if (cmbBusinessUnit.getSelectedItem() != null) {
			plantID = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant().getID();
		}
		cmbRoute.refreshForRouteControls(dfDate.getSQLDate(), 
				null, null, null, plantID, null);
		if (cmbRoute.getItemCount() == 1) {
			cmbRoute.setSelectedIndex(0);
		}
		routeTable.setRoute((Route) cmbRoute.getSelectedItem());
		actionRouteSelected();
	}
	
	/**
	 * Builds the tables, tabs and header controls; scanByRoute must already be set, since it
	 * decides whether the Route and Day tabs are added.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
		
		// If the module lookup fails the error is reported and hasInternalCalc stays false, so no
		// internal controls are built below.
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			// Duplicate delivery scans that are not yet processed are removed on the server for
			// the current business unit before any table is loaded.
			ProxyAppServer.getInstance().getScanMgr().deleteDuplicateNotProcessedDeliveryScans(ABSSettings.getCurrentBusinessUnit().getID());
		} catch (ServerArchipelException e1) {
			ExceptionHandler.handle(e1);
		}
		// Each table reports its own selection changes back to selectionChanged, which reloads
		// that table with the current header filters.
		allTable = new AllDeliveryScanTable(this);
		allTable.addSelectionChangedListener(this);
		routeTable = new RouteDeliveryScanTable(this);
		routeTable.addSelectionChangedListener(this);
		customerTable = new CustomerDeliveryScanTable(this);
		customerTable.addSelectionChangedListener(this);
		dayTable = new DayDeliveryScanTable(this);
		dayTable.addSelectionChangedListener(this);
		
		// route view
		ABSGridBagPanel routeGridPanel = new ABSGridBagPanel();
		JLabel lblDate = new JLabel(res.getString("lblDate"));
		// today, the initial route date (set here, as the super constructor builds the form before this constructor runs)
		currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		// Changing the date reloads the route list for that date.
		dfDate = new JABSDateField();
		dfDate.setDate(currentDate);
		dfDate.addDateChangeListener(new DateChangeListener(){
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
		// correct position of route date and name fields
		routeGridPanel.addComponent(lblDate, 1, 1);
		routeGridPanel.addComponent(dfDate, 1, 2);
		routeGridPanel.addComponent(lblRoute, 1, 3);
		routeGridPanel.addComponent(cmbRoute, 1, 4);
		routeGridPanel.addFilledComponent(routeTable, 2, 1, 5, 7, 1);
		
		// customer view
		ABSGridBagPanel customerPanel = new ABSGridBagPanel();
		customerPanel.addFilledComponent(customerTable, 1, 1, 2, 7, 1);

		// The order of adds fixes the tab indices used by populateSelectedTab,
		// actionIncludeSelected and the saved tab index.
		mainPanel = new JTabbedPane();
		mainPanel.add(res.getString("lblBy_Customer"), customerPanel);
		if (scanByRoute) {
			mainPanel.add(res.getString("lblBy_Route"), routeGridPanel);
			mainPanel.add(res.getString("lblBy_Day"), dayTable);
		}
		mainPanel.add(res.getString("lblAll"), allTable);
		// Tables are loaded only when their tab becomes visible.
		mainPanel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				populateSelectedTab(e);
		}});
		
		//Header controls
		JLabel lblShow = new JLabel(res.getString("lblShow"));
		// Starts at value 1, matching the initial showByPlantType.
		showByPlantTypeRBBtnGroup = new ShowByPlantTypeRBBtnGroup().createABSRBBtnGroup();
		showByPlantTypeRBBtnGroup.setSelectedValue(1);
		showByPlantTypeRBBtnGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	showByPlantTypeSelectionChanged();
            }
        });
		lblShow.setVisible(IS_SHOW_BY_PLANT_VISIBLE);
		showByPlantTypeRBBtnGroup.getRBButton(1).setVisible(IS_SHOW_BY_PLANT_VISIBLE);
		showByPlantTypeRBBtnGroup.getRBButton(2).setVisible(IS_SHOW_BY_PLANT_VISIBLE);
		
		lblBusinessUnit1 = new javax.swing.JLabel();
		lblBusinessUnit1.setText(res.getString("lblBusinessUnit_Text"));
		lblProcessing = new javax.swing.JLabel();
		lblProcessing.setText(res.getString("lblProcessing_Text"));
		// The override ignores its argument: the processing business unit can be changed only when
		// internal calculation is available, whatever setEnabled value callers pass.
		cmbBusinessUnit = new BusinessUnitComboBox() {
			@Override
			public void setEnabled(boolean b){
				if (hasInternalCalc)
					super.setEnabled(true);
				else
					super.setEnabled(false);
			}
		};
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbBusinessUnit.refresh();
		cmbBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	processingBusinessUnitChanged();
            }
        });
		
		// Enable rule handed to the department combo; it allows enabling only when the
		// show-by-plant controls are shown.
		IAbsComponentEnable componentEnableCmbPlantDepartment = new IAbsComponentEnable(){
			@Override
			public boolean shouldEnable() {
				if(!IS_SHOW_BY_PLANT_VISIBLE){
					return false;
				}
				return true;
			}
		
		};
		
		lblPackingDepartment = new javax.swing.JLabel();
		lblPackingDepartment.setText(res.getString("lblPackingDepartment_Text"));
		cmbPlantDepartment = PlantDepartmentComboBox.createComboBoxEnableDependent(componentEnableCmbPlantDepartment);
		cmbPlantDepartment.setNotNull(false);
		// Lists the departments of the current plant; setNotNull(false) lets the combo stay empty,
		// as option 2 of the department radio requires.
		cmbPlantDepartment.refreshForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
		cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbPlantDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	processingPlantDepartmentChanged();
            }
        });
		cmbPlantDepartment.getAccessibleContext().setAccessibleName(res.getString("lblPackingDepartment_Text"));
		// The second header row (internal business unit and internal department) is created only
		// with internal calculation.
		if (hasInternalCalc) {
			lblBusinessUnit2 = new javax.swing.JLabel();
			lblBusinessUnit2.setText(res.getString("lblBusinessUnit_Text"));
			lblInternal = new javax.swing.JLabel();
			lblInternal.setText(res.getString("lblInternal_Text"));
			cmbBusinessUnitInternal = new BusinessUnitComboBox();
			cmbBusinessUnitInternal.refresh();
			cmbBusinessUnitInternal.setNotNull(true);
			cmbBusinessUnitInternal.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			cmbBusinessUnitInternal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	internalBusinessUnitChanged();
                }
            });
			lblInternal.setLabelFor(cmbBusinessUnitInternal);
			// Value 1 filters by the packing department combo, value 2 by the internal department
			// combo; setGridParameters reads it.
			plantDepartmentSelectionRBBtnGroup = new PlantDepartmentSelectionRBBtnGroup().createABSRBBtnGroup();
			plantDepartmentSelectionRBBtnGroup.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	plantDepartmentSelectionChanged();
	            }
	        });
			
			// The internal department combo may be enabled only while radio value 2 is chosen and
			// the show-by-plant controls are shown.
			IAbsComponentEnable componentEnableCmbPlantDepartmentInternal = new IAbsComponentEnable(){
				@Override
				public boolean shouldEnable() {
					return (plantDepartmentSelectionRBBtnGroup!=null
							&& plantDepartmentSelectionRBBtnGroup.getSelectedValue()==2
							&& IS_SHOW_BY_PLANT_VISIBLE);
				}
			};
			
			cmbPlantDepartmentInternal = PlantDepartmentComboBox.createComboBoxEnableDependent(componentEnableCmbPlantDepartmentInternal);
			// Starts with plant -1; refreshInternalPlantDepartment reloads it for the plant of the
			// chosen internal business unit.
			cmbPlantDepartmentInternal.refreshForPlant(-1, true);
			cmbPlantDepartmentInternal.setNotNull(true);
			cmbPlantDepartmentInternal.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			cmbPlantDepartmentInternal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	internalPlantDepartmentChanged();
                }
            });
			// This sets the accessible name of cmbPlantDepartmentInternal.
			cmbPlantDepartmentInternal.getAccessibleContext().setAccessibleName(res.getString("lblPlantDepartmentInternal_Text"));
		}
		lblContainerStickers = new JLabel(res.getString("lblContainerStickers"));
		spContainerStickers = new JABSSpinField();
		spContainerStickers.setNotNull(true);
		spContainerStickers.setMinMaxValues(1, 99);
		spContainerStickers.setSpinStep(1);
		spContainerStickers.setIntValue(1);
		spContainerStickers.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		JLabel lblPlantDepartment = new javax.swing.JLabel();
		lblPlantDepartment.setText(res.getString("lblPackingDept"));
		
		lblIncludeForDel = new JLabel(res.getString("lblIncludeForDel"));
				
		// Both checkboxes reload the visible tab, since setGridParameters passes their states to
		// the table.
		cbIncludeFutureDate = new JABSCheckBox();
		cbIncludeFutureDate.setText(res.getString("cbIncludeFutureDate_Text"));
		cbIncludeFutureDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbIncludeFutureDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionIncludeSelected();
			}
		});
		
		cbIncludeNoDate = new JABSCheckBox();
		cbIncludeNoDate.setText(res.getString("cbIncludeNoDate_Text"));
		cbIncludeNoDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbIncludeNoDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionIncludeSelected();
			}
		});
		
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		
		// The row counter lets optional rows be left out without gaps; for example with neither
		// the show-by-plant row nor internal calculation, the business unit row is 1 and the
		// include row is 2 when stickers are not printed.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int row = 1;
		if (IS_SHOW_BY_PLANT_VISIBLE){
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
		panel.addComponent(new javax.swing.JLabel(" "), row, 6, 1, 1);
		// With the radio pair shown, radio button 1 takes the place of the packing department
		// label as the caption of that combo.
		if(hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE)
			panel.addComponent(plantDepartmentSelectionRBBtnGroup.getRBButton(1), row, 7, 1, 1);
		else
			panel.addComponent(lblPackingDepartment, row, 7, 1, 1);
		panel.addFilledComponent(cmbPlantDepartment, row, 8, 3, 1, 2);
		row++;
		if (hasInternalCalc) {
			panel.addComponent(lblBusinessUnit2, row, 1, 1, 1);
			panel.addComponent(lblInternal, row, 2, 1, 1);
			panel.addFilledComponent(cmbBusinessUnitInternal, row, 3, 3, 1, 2);
			panel.addComponent(new javax.swing.JLabel(" "), row, 6, 1, 1);
			if (IS_SHOW_BY_PLANT_VISIBLE){
				panel.addComponent(plantDepartmentSelectionRBBtnGroup.getRBButton(2), row, 7, 1, 1);
				panel.addFilledComponent(cmbPlantDepartmentInternal, row, 8, 3, 1, 2);
			}
			row++;
		}
		// The sticker count field is shown only when the workstation prints container stickers.
		if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
			ABSGridBagPanel panelContainerSticker = new ABSGridBagPanel();
			panelContainerSticker.addComponent(lblContainerStickers, 1, 1);
			panelContainerSticker.addComponent(spContainerStickers, 1, 2);
			panel.addComponent(panelContainerSticker, row, 7, 4, 1);
			row++;
		}
		
		ABSGridBagPanel panelIncludeForDelivery = new ABSGridBagPanel();
		panelIncludeForDelivery.addComponent(cbIncludeFutureDate, 1, 1);
		panelIncludeForDelivery.addComponent(cbIncludeNoDate, 1, 2);
		panel.addComponent(lblIncludeForDel, row, 1, 2, 1);
		panel.addFilledComponent(panelIncludeForDelivery, row, 3, 8, 1, 2);
		
		northPanel.add(panel, BorderLayout.WEST);
		
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
	}
	
	/**
	 * SCANBYROUTE is read first because initialize decides the tabs from it; if the read fails the
	 * error is reported and only the Customer and All tabs are built.
	 */
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
		try {
			scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("System_Setting"));
		}
		initialize();
		headerControlDefaults();
	}
	
	/**
	 * Maps the selected tab to its loader for the current layout; the event argument is not read,
	 * so callers pass null.
	 */
	private void populateSelectedTab(ChangeEvent evt){
		int index = mainPanel.getSelectedIndex();
		if (scanByRoute) {
			switch (index) {
				case 0:	
					actionCustomerSelected();
					break;
				case 1:	
					actionRouteSelected();
					break;
				case 2:
					populateDayGrid();
					break;
				case 3:	
					actionPlantDepartmentSelected();
					break;
				default: break;
			}
		} else {
			switch (index) {
				case 0: 
					actionCustomerSelected();
					break;
				case 1:	
					actionPlantDepartmentSelected();
					break;
				default: break;
			}
		}
	}
	
	/**
	 * Defaults are set first, then the saved selections, when the file exists, override them.
	 */
	public void clearAllFields() {
		super.clearAllFields();
		
		headerControlDefaults();
		loadSelections();
	}
	
	/**
	 * Works only while the Customer tab is shown and only when the customer table has a selected
	 * customer; otherwise the grid is left as is.
	 */
	private void actionCustomerSelected() {
		if (mainPanel.getSelectedIndex() != 0) {
			return;
		}
		Customer cust = ((Customer)customerTable.getSelectedCustomer());
		if (cust != null) {
			customerTable.setCustomer(cust);
			populateCustomerGrid();
		}
	}
	
	/**
	 * The indices here follow the scanByRoute layout. Without scanByRoute the All tab is index 1,
	 * so index 1 refreshes the All grid in that case.
	 */
	private void actionIncludeSelected() {
		int index = mainPanel.getSelectedIndex();
		switch (index) {
			case 0: 
				populateCustomerGrid();
				break;
			case 1: 
				if (scanByRoute)
					populateRouteGrid();
				else
					populateAllGrid();
				break;
			case 2: 
				populateDayGrid();
				break;
			case 3:	
				populateAllGrid();
				break;
			default: break;
		}
	}
	
	/**
	 * Works only while tab index 1 is selected; with no route chosen the table is emptied and its
	 * route cleared, and the toolbar is refreshed in both cases.
	 */
	private void actionRouteSelected() {
		if (mainPanel.getSelectedIndex() != 1) {
			return;
		}
		Route route = ((Route)cmbRoute.getSelectedItem());
		if (route != null) {
			routeTable.setRoute(route);
			routeTable.setDate(dfDate.getSQLDate());
			populateRouteGrid();
		} else {
			//clear table
			routeTable.clearTable();
			routeTable.setRoute(null);
		}
		routeTable.refreshToolbar();
	}
	
	private void actionPlantDepartmentSelected() {
		actionPlantDepartmentSelected(false);
	}
	
	
	/**
	 * Returns unless the All tab is shown (index 3 with route tabs, 1 without). A forced reload
	 * happens only after a plant type change that left the "-1" department entry selected, the
	 * value selectDefaultPackingDep sets in that case.
	 */
	private void actionPlantDepartmentSelected(boolean isPlantTypeSelectionChanged) {
		if (scanByRoute && mainPanel.getSelectedIndex() != 3) {
			return;
		}
		if (!scanByRoute && mainPanel.getSelectedIndex() != 1) {
			return;
		}
		if(isPlantTypeSelectionChanged && cmbPlantDepartment.getSelectedItem() != null && cmbPlantDepartment.getSelectedItem().equals(new PlantDepartment(-1))){
			populateAllGrid(true);
		} else {
			populateAllGrid(false);
		}
	}
	
	/**
	 * Prints noOfStickers container stickers ahead of delivery; any error outside the stop lookup
	 * is reported and stops the print.
	 */
	public void printContainerStickers(long routeID, long distributionPointID, long deliveryPointID, long customerID,
			java.sql.Date deliveryDate, int noOfStickers){
		try{
			ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");
						
			int stopNr = 0;
			// The stop number comes from the route stop of this customer, route and delivery
			// point; otherwise from a lookup by delivery date that also replaces routeID. If both
			// fail, the error is only logged and the stop number stays 0.
			try{
				RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr()
												.getRouteStopForCustRouteDelPoint(customerID, routeID, deliveryPointID, false);
				if(rs != null){
					stopNr = rs.getStopNumber();
				}else{
					// The result holds the stop number as an Integer at index 0 and the route id
					// as a Long at index 1.
					java.util.ArrayList result = ProxyAppServer.getInstance()
							.getDeliveryMgr().getStopNumberAndRouteForDelDateCustDelPoint(
									ABSUtil.fromDateToLong(deliveryDate), customerID, deliveryPointID);
					if(result.size()>0){
						stopNr = ((Integer)result.get(0)).intValue();
						routeID = ((Long)result.get(1)).longValue();
					}
				}					
			}catch(Exception ex){
				ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
			}
			// The current language is used when it translates descriptions, otherwise the plant's
			// language; it is then reloaded from the server before its code is read.
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
				genericLoad(language.getID(), Language.class);
			ReportParam rp = null;
			java.util.ArrayList parameters = new java.util.ArrayList();
			// One parameter row per sticker, numbered from 1; for 3 stickers the rows are 1, 2 and
			// 3, each with the same route, delivery point and language code.
			for(int k=1; k<=noOfStickers; k++){
				rp = new ReportParam(distributionPointID, k);
				rp.setNumber1Value(routeID);
				rp.setNumber4Value(deliveryPointID);
				rp.setStringValue2(language.getCode());
				parameters.add(rp);
			}
			
			// A missing delivery date is sent as the ABS maximum date.
			ren.setParameter("{?PARAM_DELIVERYDATE}", 
					deliveryDate != null ? String.valueOf(deliveryDate) : 
						String.valueOf(ABSUtil.getABSMaxDate()));
			ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
			ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
			String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
			if (phone == null) phone = "";
			ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
			ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
			
			// The parameter rows are stored on the server and the report reads them through the
			// returned run id.
			long reportRunID = -1;
			try {
				// If the parameter rows cannot be stored, the error is shown and the report is not printed.
				reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			} catch(Exception e){
				ExceptionHandler.handle(e);
				return;
			}
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			
			// A print configuration for this form and report file is used when one exists;
			// otherwise the report goes to the default print path.
			FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration
					("GarmentDeliveryNote", ren.getReportFileName(), ABSSettings.getWorkstationSettings());
			if(printConfigured != null){
				PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0,"GarmentDeliveryNote", true, 0, ABSSettings.getWorkstationSettings());
			}else{	
				PrintingEngineManager.getInstance().print(ren);
			}
		}catch (Exception e){
			ExceptionHandler.handle(e);
		} 
 	}

	/**
	 * The packing department combo also has its own listener calling
	 * processingPlantDepartmentChanged, so both run on its change.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getSource() == cmbRoute) {
			actionRouteSelected();
		} else if (e.getSource() == cmbPlantDepartment) {
			actionPlantDepartmentSelected();
		}
	}

	/**
	 * Holds the value of the show-by-plant radios: 1 from the current plant, 2 from other plants.
	 */
	public int getShowByPlantType(){
		return showByPlantType;
	}

	@Override
	public void selectionChanged(GarmentDeliveryNoteAbstractTable.SelectionChangedEvent event) {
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
	 * Radio model with values 1 (packing department) and 2 (internal department).
	 */
	private class PlantDepartmentSelectionRBBtnGroup extends ABSRBBtnGroupModel{
		PlantDepartmentSelectionRBBtnGroup(){
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("lblPackingDepartment_Text");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("lblPlantDepartmentInternal_Text");
		}
	}
	
	/**
	 * Radio model with values 1 (from current plant) and 2 (from other plants).
	 */
	private class ShowByPlantTypeRBBtnGroup extends ABSRBBtnGroupModel{

		ShowByPlantTypeRBBtnGroup(){
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbFromCurrentPlant");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbFromOtherPlants");
		}
	}
	
	/**
	 * Chooses the packing department after the department list is reloaded. With the show-by-plant
	 * controls hidden the workstation department is used. Otherwise, with the workstation
	 * add-outscans value defValue: defValue 3 gives the workstation department; defValue 1 gives
	 * it while showByPlantType is 1; defValue 0 or 2, or defValue 1 with showByPlantType 2, gives
	 * the -1 entry and, after a plant type change, a forced All-grid reload.
	 */
	private void selectDefaultPackingDep(boolean isPlantTypeSelectionChanged){
		if(!IS_SHOW_BY_PLANT_VISIBLE){
			cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
		}
		else{
			int defValue = ABSSettings.getWorkstationSettings().getAddOutscans();
			if(defValue != 0 && defValue != 2
					&& (defValue != 1 || (showByPlantType != 2 && showByPlantType != 3))){
				cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			}else{
				cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1));
				if(isPlantTypeSelectionChanged){
					actionPlantDepartmentSelected(true);
				}
			}
		}
	
	}
	
	/**
	 * Counts plants once; with exactly one plant there is nothing to choose between, so the
	 * show-by-plant radios are disabled.
	 */
	public void firstKeyFieldGetFocus(){
		try {
			if(noOfPlants == 0){
				ArrayList allPlants = ProxyAppServer.getInstance().
					getPlantMgr().genericGetAll(null, Plant.class);
				if(allPlants != null){
					noOfPlants = allPlants.size();
				}
			}
			if(noOfPlants == 1){
				showByPlantTypeRBBtnGroup.setEnabled(false);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Left empty; the key fields need no enabling on this form.
	 */
	public void enableKeyFields(){
		
	}
	
	/**
	 * Reloads the packing department list for the current plant with the other-plants flag set for
	 * value 2, then picks the default department; the radio rules are applied again only with
	 * internal calculation, where the radio group exists.
	 */
	private void showByPlantTypeSelectionChanged(){
		showByPlantType = showByPlantTypeRBBtnGroup.getSelectedValue();
		cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 
				true, false, showByPlantType==2, showByPlantType==3);
		selectDefaultPackingDep(true);
		if(hasInternalCalc){
			setPlantDepartmentSelection();
		}
	}

	/**
	 * Returns true when either id, not necessarily both, is among the user group's business units;
	 * for example a list of [5] with ids 5 and 9 gives true.
	 */
	private boolean hasBusinessUnitPerUserGroup(long buId1, long buId2) {
		if (allBusinessUnitsPerUserGroup == null) {
			try {
				long userGroupId = ProxyAppServer.getInstance().
					getSysUserProfile().getUserGroup().getID();
				allBusinessUnitsPerUserGroup = ProxyAppServer.getInstance().
					getApplicationAccessMgr().getAllBusinessUnitIdsPerUserGroup(userGroupId);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		// If the lookup above failed, the list is still null and no id matches. The id values
		// are compared after unboxing, so equal ids match.
		if (allBusinessUnitsPerUserGroup == null) {
			return false;
		}
		for (Long id : allBusinessUnitsPerUserGroup) {
			if (id == buId1 || id == buId2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks only when both business units are chosen (ids above 0) and the pair differs from the
	 * last accepted one. On a failed check the error is shown and the combo just changed is
	 * cleared; the stored pair is not updated, so the next choice is checked again.
	 */
	private void checkBusinessUnitPerUserGroup(boolean processing) {
		
		if (!shouldPerformCheck) {
			return;
		}
		
		long procBuId = -1;
		if (cmbBusinessUnit.getSelectedItem() != null) {
			procBuId = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
		}
		long internalBuId = -1;
		if (cmbBusinessUnitInternal != null && cmbBusinessUnitInternal.getSelectedItem() != null) {
			internalBuId = ((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID();
		}
		if (procBuId > 0 && internalBuId > 0) {
			if (prevProcessingBusinessUnitId == procBuId
					&& prevInternalBusinessUnitId == internalBuId) {
				//do nothing
				return;
			}
			if (!hasBusinessUnitPerUserGroup(procBuId, internalBuId)) {
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgActivityPerUserGroup"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE
				);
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
	 * Runs the check first, then passes the processing business unit to the customer table,
	 * reloads routes for its plant and reloads the visible tab.
	 */
	private void processingBusinessUnitChanged() {
		checkBusinessUnitPerUserGroup(true);
		customerTable.setProcessingBusinessUnitFilter((BusinessUnit)cmbBusinessUnit.getSelectedItem());
		if (cmbBusinessUnit.getSelectedItem() != null) {
			customerTable.setProcessingBusinessUnitID(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
		}
		refreshRouteComboBox();
		populateSelectedTab(null);
	}
	
	/**
	 * Runs the check, passes the internal business unit to the customer table, reloads the
	 * internal departments for its plant, then reloads the visible tab.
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
	
	/**
	 * May return null when the combo is empty.
	 */
	public PlantDepartment getProcessingPlantDepartment(){
		return (PlantDepartment)cmbPlantDepartment.getSelectedItem();
	}
	
	/**
	 * Sets the header to its starting state. The processing business unit is the current one,
	 * selectable only with internal calculation. The packing department is "all" and enabled when
	 * the show-by-plant controls are shown, otherwise the workstation department and disabled.
	 * With internal calculation the internal business unit is also the current one and the
	 * department radio starts at 1.
	 */
	private void headerControlDefaults(){
		if(hasInternalCalc){
			cmbBusinessUnit.setEnabled(true);
			cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		}
		else{
			cmbBusinessUnit.refreshExtraObjectAndSelect(ABSSettings.getCurrentBusinessUnit());
			cmbBusinessUnit.setEnabled(false);
		}
		// Called directly so the customer table filter and the route list follow the new
		// processing business unit.
		processingBusinessUnitChanged();
		
		if(IS_SHOW_BY_PLANT_VISIBLE){
			cmbPlantDepartment.selectALLPlantDepartment();
			cmbPlantDepartment.setEnabled(true);
		}
		else{
			cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			cmbPlantDepartment.setEnabled(false);
		}
		if(hasInternalCalc){
			cmbBusinessUnitInternal.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			internalBusinessUnitChanged();
			
			setPlantDepartmentSelection();
			plantDepartmentSelectionRBBtnGroup.setSelectedValue(1);
			plantDepartmentSelectionChanged();
			
			// With the show-by-plant controls hidden, the internal department combo ends empty and
			// disabled.
			if(!IS_SHOW_BY_PLANT_VISIBLE){
				cmbPlantDepartmentInternal.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				cmbPlantDepartmentInternal.refreshForPlant(-1, false);
				cmbPlantDepartmentInternal.clearField();
				cmbPlantDepartmentInternal.setEnabled(false);
			}
			else{
				cmbPlantDepartmentInternal.selectALLPlantDepartment();
				cmbPlantDepartmentInternal.setEnabled(true);
			}
		}
	}

	/**
	 * Callers run this only with internal calculation, because it uses the internal department
	 * radio group. With "from other plants", radio 2 is enabled; with "from current plant", radio
	 * 2 is disabled and a selected 2 falls back to 1. The radio change is then applied, which also
	 * reloads the visible tab.
	 */
	private void setPlantDepartmentSelection() {
		if(IS_SHOW_BY_PLANT_VISIBLE){
			if(showByPlantTypeRBBtnGroup.getSelectedValue()!= 1){
				plantDepartmentSelectionRBBtnGroup.getRBButton(2).setEnabled(true);
			}else{
				int val = 0;
				if(hasInternalCalc){
					val = plantDepartmentSelectionRBBtnGroup.getSelectedValue();
					plantDepartmentSelectionRBBtnGroup.getRBButton(2).setEnabled(false);
				}
				if(val==2){
					plantDepartmentSelectionRBBtnGroup.setSelectedValue(1);
				}
					
			}
			plantDepartmentSelectionChanged();
		}
	}
	
	/**
	 * Value 1 enables the packing department, filling it with "all" or the workstation department
	 * when empty, and empties and disables the internal combo. Value 2 empties and disables the
	 * packing department and makes the internal department required and enabled for the internal
	 * plant. Needs internal calculation, since the internal combo is used.
	 */
	private void plantDepartmentSelectionChanged() {
		int val = plantDepartmentSelectionRBBtnGroup.getSelectedValue();
		switch(val){
			case 1:{
				cmbPlantDepartment.setEnabled(true);
				if(cmbPlantDepartment.getSelectedItem()==null){
					if(IS_SHOW_BY_PLANT_VISIBLE)
						cmbPlantDepartment.selectALLPlantDepartment();
					else
						cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				}
				cmbPlantDepartmentInternal.refreshForPlant(-1, false);
				cmbPlantDepartmentInternal.setNotNull(false);
				cmbPlantDepartmentInternal.clearField();
				cmbPlantDepartmentInternal.setEnabled(false);
				break;
			}
			case 2:{
				cmbPlantDepartment.clearField();
				cmbPlantDepartment.setEnabled(false);
				
				cmbPlantDepartmentInternal.setNotNull(true);
				cmbPlantDepartmentInternal.setEnabled(true);
				refreshInternalPlantDepartment();
				break;
			}
		}
		populateSelectedTab(null);
	}
	
	/**
	 * Returns early without internal calculation, where the combo is null; reloads the list for
	 * the plant of the internal business unit, or -1 when none is chosen, and selects "all" when
	 * the enabled combo is left empty.
	 */
	private void refreshInternalPlantDepartment() {
		if(cmbPlantDepartmentInternal==null)
			return;
		long plantId = (cmbBusinessUnitInternal.getSelectedItem()==null ? -1 :
			((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getPlant().getID());
		cmbPlantDepartmentInternal.refreshForPlant(plantId, true);
		if (cmbPlantDepartmentInternal.isEnabled() && cmbPlantDepartmentInternal.getSelectedItem() == null) {
			cmbPlantDepartmentInternal.selectALLPlantDepartment();
		}
	}
	
	/**
	 * Copies the header filters into a table before it reloads. The internal business unit is
	 * passed only with internal calculation. The department is the internal one with isProcessing
	 * false only when internal calculation and the show-by-plant controls are both on and radio
	 * value 2 is chosen; otherwise it is the packing department with isProcessing true.
	 */
	private void setGridParameters(IGarmentDeliveryNoteTable inst) {
		inst.setBusinessUnitProcessing(
				(BusinessUnit)cmbBusinessUnit.getSelectedItem());
		if (hasInternalCalc) {
			inst.setBusinessUnitInternal(
				(BusinessUnit)cmbBusinessUnitInternal.getSelectedItem());
		}
		PlantDepartment pd = (PlantDepartment)cmbPlantDepartment.getSelectedItem();
		boolean isProcessing = true;
		if(hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE){
			if(plantDepartmentSelectionRBBtnGroup.getSelectedValue()==2){
				pd = (PlantDepartment)cmbPlantDepartmentInternal.getSelectedItem(); 
				isProcessing = false;
			}
		}
		inst.setPlantDepartment(pd, isProcessing);
		//include future dates and scans without delivery date
		inst.setIncludeFuture(cbIncludeFutureDate.isSelected());
		inst.setIncludeNoDate(cbIncludeNoDate.isSelected());
	}
	
	/**
	 * Each populate method passes the filters, reloads the grid and then shows its row counter.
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
	 * forceRefreshGrid is true only after a plant type change that left the -1 department entry
	 * selected.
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

	
	private String getSaveSelFileName(){
		return MainFrame.getFolders().getUserConfigFolder() + garmentDeliveryNotesFileName;
	}
	
	public void restoreDefaultSelections(){
		loadSelections();
	}
	
	public void saveDefaultSelections(){
		saveSelections();
	}
	
	/**
	 * Restores the saved header; returns false and leaves the current state when the file is
	 * missing or cannot be read. The order matters: the processing business unit comes first, then
	 * plant type, which reloads the department list, then the department radio, then departments,
	 * and the internal business unit before its department, since internalBusinessUnitChanged
	 * reloads that list.
	 */
	private boolean loadSelections(){
		boolean exists = false;
		File f = new File(getSaveSelFileName());
		exists = f.isFile() && f.exists();
		if(!exists)
			return false;
		
		Properties props = new Properties();
		FileInputStream fio = null;
		long id = -1;
		try{
			fio = new java.io.FileInputStream(getSaveSelFileName());
			props.load(fio);
		}catch(Exception ex){
			return false;
		} finally{
			try {
				// If the FileInputStream constructor throws, fio is still null here and is not
				// closed.
				if (fio != null)
					fio.close();
				fio = null;
			} catch (IOException e) {
			}
			
		}
		// The current selection is the default; the processing business unit is restored only with
		// internal calculation, otherwise it stays the current business unit.
		id = -1;
		id = (cmbBusinessUnit.getSelectedItem()!=null ? ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID() : -1);
		if(hasInternalCalc)
			cmbBusinessUnit.setSelectedItem(new BusinessUnit(readLongProperty(props, PROP_NAME_BUSINESSUNIT, id)));
		if (cmbBusinessUnit.getSelectedItem() == null && cmbBusinessUnit.getSelectedIndex()>=0) {
			cmbBusinessUnit.setSelectedIndex(cmbBusinessUnit.getSelectedIndex());
		}
		processingBusinessUnitChanged();
		
		if(IS_SHOW_BY_PLANT_VISIBLE){
			showByPlantTypeRBBtnGroup.setSelectedValue(readIntProperty(props, PROP_NAME_SHOW_BY_PLANT_TYPE, 1));
			showByPlantTypeSelectionChanged();
		}
		if(hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE){
			plantDepartmentSelectionRBBtnGroup.setSelectedValue(readIntProperty(props, PROP_NAME_PLANT_DEPARTMENT_SELECTION, 1));
			plantDepartmentSelectionChanged();
		}
		
		// -999 stands for "all plant departments"
		id = readLongProperty(props, PROP_NAME_PACKING_DEPARTMENT, (cmbPlantDepartment.getSelectedItem()!=null ? ((PlantDepartment)cmbPlantDepartment.getSelectedItem()).getID() : -1));
		if (id == -999) {
			cmbPlantDepartment.selectALLPlantDepartment();
		} else {
			cmbPlantDepartment.setSelectedItem(new PlantDepartment(id));
		}
		// Without internal calculation the restored department is overridden: "all" when the
		// show-by-plant controls are shown, else the workstation department, disabled. With
		// internal calculation but hidden controls, a differing workstation department wins.
		if(!hasInternalCalc){
			if(IS_SHOW_BY_PLANT_VISIBLE){
				cmbPlantDepartment.selectALLPlantDepartment();
				cmbPlantDepartment.setEnabled(true);
			}else{
				cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
				cmbPlantDepartment.setEnabled(false);
			}
		}
		else if(!IS_SHOW_BY_PLANT_VISIBLE){
			PlantDepartment d = ABSSettings.getWorkstationSettings().getPlantDepartment();
			if(d!=null && d.getID()!=id){
				cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			}
		}
		
		if(hasInternalCalc){
			id = (cmbBusinessUnitInternal.getSelectedItem()!=null ? ((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID() : -1);
			cmbBusinessUnitInternal.setSelectedItem(new BusinessUnit(readLongProperty(props, PROP_NAME_BUSINESSUNIT_INTERNAL, id)));
			internalBusinessUnitChanged();
			
			id = (cmbPlantDepartmentInternal.getSelectedItem()!=null ? ((PlantDepartment)cmbPlantDepartmentInternal.getSelectedItem()).getID() : -1);
			// A missing key gives -999 and so "all"; -1, saved for an empty combo, clears it.
			id = readLongProperty(props, PROP_NAME_PACKING_DEPARTMENT_INTERNAL, -999);
			if (id == -999) {
				cmbPlantDepartmentInternal.selectALLPlantDepartment();
			} else if (id < 0) {
				cmbPlantDepartmentInternal.clearField();
			} else {
				cmbPlantDepartmentInternal.setSelectedItem(new PlantDepartment(id));
			}
		}
		//set tab index
		int savedTabIndex = readIntProperty(props, PROP_NAME_TAB_INDEX, 0);
		// A saved index outside the current tabs is ignored; for example index 3 saved with the
		// route tabs is skipped when only 2 tabs exist.
		if (savedTabIndex >= 0 && mainPanel.getTabCount() > savedTabIndex) {
			mainPanel.setSelectedIndex(savedTabIndex);
		}
		
		//include future dates and scans without delivery date
		cbIncludeFutureDate.setSelected(readIntProperty(props, PROP_NAME_INCLUDE_FUTURE_DATES, 0) > 0);
		cbIncludeNoDate.setSelected(readIntProperty(props, PROP_NAME_INCLUDE_NO_DATES, 0) > 0);
		return true;
	}
	
	/**
	 * A missing, blank or unparsable value gives defaultValue; readIntProperty below follows the
	 * same rule for ints.
	 */
	private long readLongProperty(Properties props, String propertyName, long defaultValue) {
		String val = props.getProperty(propertyName);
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
	
	private int readIntProperty(Properties props, String propertyName, int defaultValue) {
		String val = props.getProperty(propertyName);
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
	 * Writes the header state, replacing the whole file; radio keys are written only when their
	 * radios are shown and internal keys only with internal calculation, so loadSelections falls
	 * back to its defaults for keys left out.
	 */
	private void saveSelections(){
		Properties props = new Properties();
		long id = -1;
		
		//save the showByPlantType radio button
		if(IS_SHOW_BY_PLANT_VISIBLE){
			props.setProperty(PROP_NAME_SHOW_BY_PLANT_TYPE, String.valueOf(showByPlantTypeRBBtnGroup.getSelectedValue()));
		}
		if(hasInternalCalc && IS_SHOW_BY_PLANT_VISIBLE){
			props.setProperty(PROP_NAME_PLANT_DEPARTMENT_SELECTION, String.valueOf(plantDepartmentSelectionRBBtnGroup.getSelectedValue()));
		}
		
		//save the packing department
		if (cmbPlantDepartment.isALLSelected()) {
			id = -999;
		} else {
			id = (cmbPlantDepartment.getSelectedItem()==null ? -1 : ((PlantDepartment)cmbPlantDepartment.getSelectedItem()).getID());
		}
		props.setProperty(PROP_NAME_PACKING_DEPARTMENT, String.valueOf(id));
		
		//save the packing department internal selection
		if(hasInternalCalc){
			if (cmbPlantDepartmentInternal.isALLSelected()) {
				id = -999;
			} else {
				id = (cmbPlantDepartmentInternal.getSelectedItem()==null ? -1 : ((PlantDepartment)cmbPlantDepartmentInternal.getSelectedItem()).getID());
			}
			props.setProperty(PROP_NAME_PACKING_DEPARTMENT_INTERNAL, String.valueOf(id));
		}
		
		//save the businessUnit
		id = (cmbBusinessUnit.getSelectedItem()==null ? -1 : ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
		props.setProperty(PROP_NAME_BUSINESSUNIT, String.valueOf(id));
		
		if(hasInternalCalc){
			//save the businessUnitInternal
			id = (cmbBusinessUnitInternal.getSelectedItem()==null ? -1 : ((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID());
			props.setProperty(PROP_NAME_BUSINESSUNIT_INTERNAL, String.valueOf(id));
		}
				
		//save tab index
		props.setProperty(PROP_NAME_TAB_INDEX, String.valueOf(mainPanel.getSelectedIndex()));
		
		//include future dates and scans without delivery date
		props.setProperty(PROP_NAME_INCLUDE_FUTURE_DATES, (cbIncludeFutureDate.isSelected()? "1" : "0"));
		props.setProperty(PROP_NAME_INCLUDE_NO_DATES, (cbIncludeNoDate.isSelected()? "1" : "0"));
		
		FileOutputStream fos = null;
		// The stored file starts with a comment line holding the save time; a failed write only
		// prints the stack trace, so the user gets no message.
		try{
			fos = new FileOutputStream(getSaveSelFileName());
			props.store(fos, ""+new Timestamp(System.currentTimeMillis()));
		}catch(Exception ex){
			ex.printStackTrace();
		} finally{
			try {
				// If the FileOutputStream constructor throws, fos is still null here and is not
				// closed.
				if (fos != null)
					fos.close();
				fos = null;
			} catch (IOException e) {
			}
		}
	}
	
}
