/*
 * A Swing screen that lists mounting and dismounting orders in five tabbed tables, all filtered by
 * one shared set of controls: six status check boxes, a two-option radio group, and, when a server
 * setting equals 1, a plant department combo and a stockroom combo. initialize builds the tables,
 * controls and layout, then applies defaults. The constructor then settles the radio group, and it
 * dereferences cmbStockroom and rbBU, so initialize must already have created them. Whenever a
 * table gains focus, refreshTable reads the current state of every filter control and hands it to
 * that table's populate. Status clicks and radio-group changes fan out to all five tables through
 * getTableForTabIndex.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.models.garment.MountingOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JMountingOrderStatusControl extends JABSPresentationObject {

	/**
	 * The indices match the order in which initialize adds the tabs, so a tab's selected index is
	 * also its table index. Loops over the tables run from 0 to NO_OF_TABLES - 1 and go through
	 * getTableForTabIndex.
	 */
	public static final int NO_OF_TABLES = 5;
	public static final int TABLE_IDX_ALL = 0;
	public static final int TABLE_IDX_MOUNTING = 1;
	public static final int TABLE_IDX_MOUNTING_CUST = 2;
	public static final int TABLE_IDX_DISMOUNTING = 3;
	public static final int TABLE_IDX_DISMOUNTING_CUST = 4;
	
	private ABSResourceBundle res;

	private JLabel lblShowWO;
	private ABSRBBtnGroup rbBU;
	/**
	 * Set to false only by selectShowWorkOrdersOption when it locks the radio group. setEnabled
	 * reads it so that re-enabling the screen does not unlock the two buttons again.
	 */
	private boolean enableRbBU = true;

	private JLabel lblStockroom;
	protected StockRoomComboBox cmbStockroom;
	private JLabel lblPlantDepartment;
	private PlantDepartmentComboBox cmbPlantDepartment;

	private JABSCheckBox cbStatusWaitingForApproval;
	private JABSCheckBox cbStatusNotAvailable;
	private JABSCheckBox cbStatusNew;
	private JABSCheckBox cbStatusInProgress;
	private JABSCheckBox cbStatusCompleted;
	private JABSCheckBox cbStatusCancelled;

	protected MountingOrdersStatusControlTable allTable;
	protected MountingOrdersStatusControlTable mountingTable;
	protected MountingOrdersStatusControlTable mountingCustTable;
	protected MountingOrdersStatusControlTable dismountingTable;
	protected MountingOrdersStatusControlTable dismountingCustTable;
	
	protected JTabbedPane mainPanel;
	
	private StockRoom stockroom;
	private Customer customer;
	
	/**
	 * Read from the server setting MOSTATUSCONTROLSELECTIONS and left at 0 if that read throws.
	 * Only the value 1 shows the department and stockroom row and applies their default
	 * selections.
	 */
	private int intMOStatusControlSelection;
	
	/**
	 * Kept so getParamRouteControl can return it; each table receives only its ID, or -1 when it
	 * is null.
	 */
	private RouteControl paramRouteControl;

	public JMountingOrderStatusControl() {
		super();
		selectShowWorkOrdersOption();
	}

	/**
	 * Checks the four open statuses and clears Completed and Cancelled. setSelected fires no
	 * ActionEvent, so setTableHeaderRB does not run here.
	 */
	private void fillDefault() {
		cbStatusWaitingForApproval.setSelected(true);
		cbStatusNotAvailable.setSelected(true);
		cbStatusNew.setSelected(true);
		cbStatusInProgress.setSelected(true);
		cbStatusCompleted.setSelected(false);
		cbStatusCancelled.setSelected(false);
		// With setting 1 the department is always reset to PlantDepartment(-1). The stockroom
		// falls back to the all-stockroom entry only when nothing is selected, so an existing
		// stockroom choice survives.
		if(intMOStatusControlSelection == 1) {
			cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1));
			if(cmbStockroom.getSelectedItem() == null)
				cmbStockroom.setSelectedItem(cmbStockroom.getAllStockRoom());	
		}	
		
		// Each table restores its own saved criteria. A failure is logged only at debug level,
		// with the tab index as the message, and the loop goes on with the next table.
		MountingOrdersStatusControlTable detailTable = null;
		for(int i = 0; i < NO_OF_TABLES; i ++) {
			detailTable = getTableForTabIndex(i);
			if(detailTable != null) {
				try {
					detailTable.restoreLastSelectionCriteriaFromDB();
				}
				catch(Exception e) {
					if(logger.isDebugEnabled()) {
						logger.debug("" + i, e);
					}	
				}
			}
		}
		
		// Always reopens on the first tab, whichever tab was showing before.
		mainPanel.setSelectedIndex(TABLE_IDX_ALL);
	}

	/**
	 * The passed object is ignored; the screen only resets its filters to the defaults.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		fillDefault();
	}

	public PersistentObject load(long oID) {
		return null;
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {
	}

	protected void initialize() {

		res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		
		intMOStatusControlSelection = 0;
		
		try {
			// If this call throws, the 0 set above stays, so the department and stockroom row is
			// hidden.
			intMOStatusControlSelection = ProxyAppServer.getInstance().getIntegerSettingValue("MOSTATUSCONTROLSELECTIONS"); 
		}
		catch(Exception e) {
			if(logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		
		// Each anonymous subclass picks which model columns appear and in what order.
		// TableColumn(modelIndex, width) means this table shows model columns 0–5, then 22, 20,
		// 21, 6 and 23, skipping 7–19. Passing the tab index to
		// MountingOrderStatusControlTableModel keeps each model tied to its tab.
		allTable = new MountingOrdersStatusControlTable (this, TABLE_IDX_ALL, res.getString("titleMountingTable")) {
			
			@Override
			protected ArrayList getCustomerHeaderPanelComponents() {
				return null;
			}
			
			@Override
			protected  TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(0, 100));
				tcm.addColumn(new TableColumn(1, 80));
				tcm.addColumn(new TableColumn(2, 100));
				tcm.addColumn(new TableColumn(3, 100));
				tcm.addColumn(new TableColumn(4, 100));
				tcm.addColumn(new TableColumn(5, 100));
				tcm.addColumn(new TableColumn(22, 100));
				tcm.addColumn(new TableColumn(20, 100));
				tcm.addColumn(new TableColumn(21, 60));
				tcm.addColumn(new TableColumn(6, 60));
				tcm.addColumn(new TableColumn(23, 60));
				return tcm;
			}
			
			protected void setCommonSettings() {
			}
	
			protected IABSTableModel initTableModel() {
				return new MountingOrderStatusControlTableModel(TABLE_IDX_ALL);
			}
		};
		
		// The common settings are read once through allTable and the same list is handed to all
		// five tables.
		ArrayList commonTableSettings = allTable.readCommonSettings();
		allTable.setCommonSettings(commonTableSettings);
		
		allTable.setPreferredSize(new Dimension(400, 300));
		
		// Every table reloads on focus gain with the filters as they are at that moment. Only the
		// all table also sorts after the reload.
		allTable.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshTable(TABLE_IDX_ALL);
				allTable.getTable().sort();
			}
		});	
		
		mountingTable = new MountingOrdersStatusControlTable (this, TABLE_IDX_MOUNTING, res.getString("titleMountingTable")) {
			
			@Override
			protected ArrayList getCustomerHeaderPanelComponents() {
				return null;
			}
			
			@Override
			protected  TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(0, 100));
				tcm.addColumn(new TableColumn(1, 80));
				tcm.addColumn(new TableColumn(2, 100));
				tcm.addColumn(new TableColumn(3, 100));
				tcm.addColumn(new TableColumn(4, 100));
				tcm.addColumn(new TableColumn(5, 100));
				tcm.addColumn(new TableColumn(22, 100));
				tcm.addColumn(new TableColumn(20, 100));
				tcm.addColumn(new TableColumn(21, 60));
				tcm.addColumn(new TableColumn(6, 60));
				tcm.addColumn(new TableColumn(23, 60));
				return tcm;
			}
			
			protected void setCommonSettings() {
			}
	
			protected IABSTableModel initTableModel() {
				return new MountingOrderStatusControlTableModel(TABLE_IDX_MOUNTING);
			}
		};
		
		mountingTable.setCommonSettings(commonTableSettings);
		
		mountingTable.setPreferredSize(new Dimension(400, 300));
		
		mountingTable.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshTable(TABLE_IDX_MOUNTING);
			}
		});	
		
		// Unlike the first two tables, this one keeps the customer header components and drops the
		// to-date ones instead. Its columns include model columns 7 and 8 but not 22.
		mountingCustTable = new MountingOrdersStatusControlTable (this, TABLE_IDX_MOUNTING_CUST, res.getString("titleMountingTable")) {
			
			@Override
			protected ArrayList getToDateHeaderPanelComponents() {
				return null;
			}
			
			@Override
			protected  TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(0, 100));
				tcm.addColumn(new TableColumn(1, 80));
				tcm.addColumn(new TableColumn(2, 100));
				tcm.addColumn(new TableColumn(3, 100));
				tcm.addColumn(new TableColumn(4, 100));
				tcm.addColumn(new TableColumn(5, 100));
				tcm.addColumn(new TableColumn(6, 60));
				tcm.addColumn(new TableColumn(7, 60));
				tcm.addColumn(new TableColumn(8, 60));
				tcm.addColumn(new TableColumn(20, 100));
				tcm.addColumn(new TableColumn(21, 60));
				tcm.addColumn(new TableColumn(23, 60));
				return tcm;
			}
			
			protected void setCommonSettings() {
			}
	
			protected IABSTableModel initTableModel() {
				return new MountingOrderStatusControlTableModel(TABLE_IDX_MOUNTING_CUST);
			}
		};
		
		mountingCustTable.setCommonSettings(commonTableSettings);
		
		mountingCustTable.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshTable(TABLE_IDX_MOUNTING_CUST);
			}
		});
		
		mountingCustTable.setPreferredSize(new Dimension(400, 300));
		
		// These three overrides return false whatever row is selected. This table's column list
		// has no model column 23, and column 22 is 60 wide instead of 100.
		dismountingTable = new MountingOrdersStatusControlTable (this, TABLE_IDX_DISMOUNTING, res.getString("titleDismountingTable")) {
			
			protected boolean isRowSelectedForToNotApproved() {
				return false; 
			} 
			
			protected boolean isRowSelectedForShowPO() {
				return false; 
			}
			
			protected boolean isRowSelectedForAvailability() {
				return false; 
			} 
			
			@Override
			protected ArrayList getCustomerHeaderPanelComponents() {
				return null;
			}
						
			@Override
			protected  TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(0, 100));
				tcm.addColumn(new TableColumn(1, 80));
				tcm.addColumn(new TableColumn(2, 100));
				tcm.addColumn(new TableColumn(3, 100));
				tcm.addColumn(new TableColumn(4, 100));
				tcm.addColumn(new TableColumn(5, 100));
				tcm.addColumn(new TableColumn(22, 60));
				tcm.addColumn(new TableColumn(20, 100));
				tcm.addColumn(new TableColumn(21, 60));
				tcm.addColumn(new TableColumn(6, 60));
				return tcm;
			}
			
			protected void setCommonSettings() {
			}
			
			protected IABSTableModel initTableModel() {
				return new MountingOrderStatusControlTableModel(TABLE_IDX_DISMOUNTING);
			}
		}
		;
		
		dismountingTable.setCommonSettings(commonTableSettings);
		
		dismountingTable.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshTable(TABLE_IDX_DISMOUNTING);
			}
		});
		
		dismountingTable.setPreferredSize(new Dimension(400, 300));
		
		// Like the dismounting table, the three row-selection checks return false. Like the
		// mounting-customer table, the to-date header components are hidden, and neither column 22
		// nor 23 is shown.
		dismountingCustTable = new MountingOrdersStatusControlTable (this, TABLE_IDX_DISMOUNTING_CUST, res.getString("titleDismountingTable")) {
			
			protected boolean isRowSelectedForToNotApproved() {
				return false; 
			} 
			
			protected boolean isRowSelectedForShowPO() {
				return false; 
			}
			
			protected boolean isRowSelectedForAvailability() {
				return false; 
			} 
			
			@Override
			protected ArrayList getToDateHeaderPanelComponents() {
				return null;
			}

			@Override
			protected  TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(0, 100));
				tcm.addColumn(new TableColumn(1, 80));
				tcm.addColumn(new TableColumn(2, 100));
				tcm.addColumn(new TableColumn(3, 100));
				tcm.addColumn(new TableColumn(4, 100));
				tcm.addColumn(new TableColumn(5, 100));
				tcm.addColumn(new TableColumn(6, 60));
				tcm.addColumn(new TableColumn(7, 60));
				tcm.addColumn(new TableColumn(8, 60));
				tcm.addColumn(new TableColumn(20, 100));
				tcm.addColumn(new TableColumn(21, 60));
				return tcm;
			}
			
			protected void setCommonSettings() {
			}
	
			protected IABSTableModel initTableModel() {
				return new MountingOrderStatusControlTableModel(TABLE_IDX_DISMOUNTING_CUST);
			}
		};
		
		dismountingCustTable.setCommonSettings(commonTableSettings);
		
		dismountingCustTable.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshTable(TABLE_IDX_DISMOUNTING_CUST);
			}
		});
		
		dismountingCustTable.setPreferredSize(new Dimension(400, 300));
		
		JLabel lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblShowStatus"));

		// the status filter check boxes always stay enabled
		cbStatusWaitingForApproval = new JABSCheckBox(){
			public void setEnabled(boolean b){
				super.setEnabled(true);
			}
		};
		cbStatusWaitingForApproval.setText(res.getString("cbStatusWaitingForApproval"));
		// Each status click re-evaluates the tables' rbAll radio groups and does not reload any
		// data; data reloads only on focus gain.
		cbStatusWaitingForApproval.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTableHeaderRB();
			}
		});
		cbStatusNotAvailable = new JABSCheckBox(){
			public void setEnabled(boolean b){
				super.setEnabled(true);
			}
		};
		cbStatusNotAvailable.setText(res.getString("cbStatusNotAvailable"));
		cbStatusNotAvailable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTableHeaderRB();
			}
		});
		cbStatusNew = new JABSCheckBox(){
			public void setEnabled(boolean b){
				super.setEnabled(true);
			}
		};
		cbStatusNew.setText(res.getString("cbStatusNew"));
		cbStatusNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTableHeaderRB();
			}
		});
		cbStatusInProgress = new JABSCheckBox(){
			public void setEnabled(boolean b){
				super.setEnabled(true);
			}
		};;
		cbStatusInProgress.setText(res.getString("cbStatusInProgress"));
		cbStatusInProgress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTableHeaderRB();
			}
		});
		cbStatusCompleted = new JABSCheckBox(){
			public void setEnabled(boolean b){
				super.setEnabled(true);
			}
		};;
		cbStatusCompleted.setText(res.getString("cbStatusCompleted"));
		cbStatusCompleted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTableHeaderRB();
			}
		});
		cbStatusCancelled = new JABSCheckBox(){
			public void setEnabled(boolean b){
				super.setEnabled(true);
			}
		};;
		cbStatusCancelled.setText(res.getString("cbStatusCancelled"));
		cbStatusCancelled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTableHeaderRB();
			}
		});
		
		lblPlantDepartment = new JLabel();
		lblPlantDepartment.setText(res.getString("lblPackingDept_Text"));
		cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
		cmbPlantDepartment.setNotNull(true);
		// The department list is loaded for the plant of the current business unit.
		// BURBChangeListener reloads it when the radio option changes.
		cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
		cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblPlantDepartment.setLabelFor(cmbPlantDepartment);

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(true);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		// The group's values come from BURBBtnGroup: 1 and 2. refreshTable and
		// setDefaultRetrieveDataOption send that value to the tables as a byte.
		rbBU = new BURBBtnGroup().createABSRBBtnGroup();
		
		lblStockroom.setLabelFor(cmbStockroom);
		
		lblShowWO = new JLabel();
		lblShowWO.setText(res.getString("lblShowWO"));
		
		ABSGridBagPanel panelCB = new ABSGridBagPanel();
		panelCB.addComponent(lblShowWO, 1, 1, 1, 1);
		panelCB.addComponent(rbBU.getRBButton(1), 1, 2, 2, 1);
		panelCB.addComponent(rbBU.getRBButton(2), 1, 4, 1, 1);

		panelCB.addComponent(lblStatus, 2, 1, 1, 1);
		panelCB.addComponent(cbStatusWaitingForApproval, 2, 2, 2, 1);
		panelCB.addComponent(cbStatusNotAvailable, 2, 4, 1, 1);
		panelCB.addComponent(cbStatusNew, 2, 5, 1, 1);
		panelCB.addComponent(cbStatusInProgress, 2, 6, 1, 1);
		panelCB.addComponent(cbStatusCompleted, 2, 7, 1, 1);
		panelCB.addComponent(cbStatusCancelled, 2, 8, 1, 1);
				
		JPanel panelNorth = new JPanel(new BorderLayout());
		JPanel panelCB2 = new JPanel();
		panelCB2.setLayout(new BorderLayout());
		panelCB2.add(panelCB, BorderLayout.WEST);
		panelNorth.add(panelCB2, BorderLayout.NORTH);
		
		// The combos are always created, and refreshTable always passes their selections. With any
		// setting other than 1 they are not added to the screen, so the user cannot change them.
		if(intMOStatusControlSelection == 1) {
		
			ABSGridBagPanel panel = new ABSGridBagPanel();
			panel.addComponent(lblPlantDepartment, 1, 1, 1, 1);
			panel.addFilledComponent(cmbPlantDepartment, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
			panel.addComponent(lblStockroom, 1, 5);
			panel.addFilledComponent(cmbStockroom, 1, 6, 2, 1, GridBagConstraints.HORIZONTAL);
			
			panelNorth.add(panel, BorderLayout.SOUTH);
		}
		
		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("titleAllTab"), allTable);
		mainPanel.addTab(res.getString("titleMountingTab"), mountingTable);
		mainPanel.addTab(res.getString("titleMountingCustTab"), mountingCustTable);
		mainPanel.addTab(res.getString("titleDismountingTab"), dismountingTable);
		mainPanel.addTab(res.getString("titleDismountingCustTab"), dismountingCustTable);
		
		mainPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			}
		});
		
		setLayout(new BorderLayout());
		add(panelNorth, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);

		// Defaults are applied only after every table and control exists, because fillDefault
		// touches the combos, all five tables and mainPanel.
		fillDefault();
		
		setDefaultRetrieveDataOption();
	}

	/**
	 * If Completed or Cancelled is checked, option 1 of each table's rbAll is disabled and option
	 * 2 is forced. For example, checking Cancelled disables option 1 in all five tables and
	 * selects 2. Unchecking both boxes enables option 1 again but leaves 2 selected.
	 */
	private void setTableHeaderRB() {
		MountingOrdersStatusControlTable detailTable = null;
		boolean allEnabled = !cbStatusCompleted.isSelected() && !cbStatusCancelled.isSelected(); 
		for(int i = 0; i < NO_OF_TABLES; i ++) {
			detailTable = getTableForTabIndex(i);
			if(detailTable != null) {
				detailTable.rbAll.getRBButton(1).setEnabled(allEnabled);
				if(!allEnabled){
					detailTable.rbAll.setSelectedValue(2);
				}
			}
		}
	}
	
	/**
	 * Re-applies the lock after the superclass enables or disables child components, so the two
	 * radio buttons stay disabled once the business unit has been forced to option 2.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		if(!enableRbBU){
			rbBU.getRBButton(1).setEnabled(false);
			rbBU.getRBButton(2).setEnabled(false);
		}
	}
	
	protected void populateTableForSelectedTabIndex(int tabIndex) {
		refreshTable(tabIndex);
	}
	
	protected void jbInit() {
		initialize();
	}
	
	/**
	 * Returns null until initialize has created the tabbed pane.
	 */
	public MountingOrdersStatusControlTable getTableForSelectedTabIndex() {
		if(mainPanel == null) {
			return null;
		}
		return getTableForTabIndex(mainPanel.getSelectedIndex());
	}
	
	/**
	 * Any index outside 0–4 yields null, and every caller here checks for null before using the
	 * result.
	 */
	public MountingOrdersStatusControlTable getTableForTabIndex(int tabIndex) {
		switch(tabIndex) {
			case TABLE_IDX_ALL:
				return allTable;
			case TABLE_IDX_MOUNTING:
				return mountingTable;
			case TABLE_IDX_MOUNTING_CUST:
				return mountingCustTable;
			case TABLE_IDX_DISMOUNTING:
				return dismountingTable;
			case TABLE_IDX_DISMOUNTING_CUST:
				return dismountingCustTable;
		}
		return null;
	}
	
	/**
	 * Clears the table, then fills it with the six status flags, the selected department and
	 * stockroom, and the radio value, and finally updates its counter. The combo selections are
	 * cast, so the items must be PlantDepartment and StockRoom objects. A null selection passes
	 * through as null.
	 */
	public void refreshTable(int tabIndex) {
		MountingOrdersStatusControlTable detailTable = getTableForTabIndex(tabIndex);
		if(detailTable != null) {
			detailTable.refreshAll();
			detailTable.populate(cbStatusWaitingForApproval.isSelected(), cbStatusNotAvailable.isSelected(), 
					cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), 
					(PlantDepartment) cmbPlantDepartment.getSelectedItem(), (StockRoom) cmbStockroom.getSelectedItem(), (byte) rbBU.getSelectedValue());
			detailTable.displayCounter();
		}	
	}
	
	public void openComports() throws Exception {
	}

	/**
	 * Closing is delegated to each of the five tables in turn; opening does nothing here.
	 */
	public void closeComports() {
		MountingOrdersStatusControlTable detailTable = null;
		for(int i = 0; i < NO_OF_TABLES; i ++) {
			detailTable = getTableForTabIndex(i);
			if(detailTable != null) {
				detailTable.closeComports();
			}	
		}
	}

	/**
	 * The field is stored first, and each table then receives the route control's ID, or -1 when
	 * null is passed.
	 */
	public void setParamRouteControl(RouteControl paramRouteControl) {
		this.paramRouteControl = paramRouteControl;
		MountingOrdersStatusControlTable detailTable = null;
		for(int i = 0; i < NO_OF_TABLES; i ++) {
			detailTable = getTableForTabIndex(i);
			if(detailTable != null) {
				detailTable.setCalledFromRouteStatusControl(paramRouteControl != null ? this.paramRouteControl.getID() : -1);
			}	
		}
	}

	public RouteControl getParamRouteControl() {
		return paramRouteControl;
	}

	/**
	 * All five tables receive the same current radio value, so their retrieve option always
	 * follows the shared group.
	 */
	private void setDefaultRetrieveDataOption() {
		allTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
		mountingTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
		mountingCustTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
		dismountingTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
		dismountingCustTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
	}
	
	/**
	 * Option 1 carries the lblProcessedBy text and option 2 the lblCreatedBy text. The two arrays
	 * must stay parallel and the same length.
	 */
	public class BURBBtnGroup extends ABSRBBtnGroupModel {

		BURBBtnGroup() {
			super();
			this.optionValues = new int[2];
			this.optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblProcessedBy");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblCreatedBy");
		}
	}
	
	/**
	 * Registered last in selectShowWorkOrdersOption. With value 1 both combos reload with the
	 * shorter argument lists or a false final flag; with value 2 they reload with an extra or true
	 * flag. With setting 1, empty selections fall back to the defaults, and the retrieve option is
	 * then pushed to every table.
	 */
	public class BURBChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			
			// Any value other than 1 or 2 skips both reloads but still reaches the default
			// selection and retrieve-option steps below.
			if(rbBU.getSelectedValue() == 1) {
				cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
				cmbStockroom.refreshCurrentBU(true, false);
			}
			else
			if(rbBU.getSelectedValue() == 2) {
				cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true, true);
				cmbStockroom.refreshCurrentBU(true, true);
			}
			
			if(intMOStatusControlSelection == 1) {
				if(cmbStockroom.getSelectedItem() == null)
					cmbStockroom.setSelectedItem(cmbStockroom.getAllStockRoom());	
				if(cmbPlantDepartment.getSelectedItem() == null)
					cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1));			
			}
			setDefaultRetrieveDataOption();
		}
	}
	
	private void selectShowWorkOrdersOption() {
		// This first load uses false as the second flag, and that is the list whose size decides
		// below whether option 1 stays available.
		cmbStockroom.refreshCurrentBU(true, false);
		
		rbBU.setSelectedValue(1);
		
		// with at most one stockroom of its own the business unit falls back to option 2 and the choice is locked
		if(cmbStockroom.getDataArray() == null || cmbStockroom.getDataArray().size() <= 1) {
			rbBU.setSelectedValue(2);
			rbBU.getRBButton(1).setEnabled(false);
			rbBU.getRBButton(2).setEnabled(false);
			enableRbBU = false;
			cmbStockroom.refreshCurrentBU(true, true);
			cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true, true);
			if(intMOStatusControlSelection == 1 && cmbPlantDepartment.getSelectedItem() == null)
				cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1));
			setDefaultRetrieveDataOption();
		}
		
		// The listener is added last, so the setSelectedValue calls above do not trigger a combo
		// reload or setDefaultRetrieveDataOption. The switch to option 2 above does both itself.
		rbBU.addPropertyChangeListener(new BURBChangeListener());
		
	}
}
