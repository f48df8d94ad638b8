/*
 * Lists work orders in four or five tabs (all garments, per customer, pool, stock delivery, and
 * stock replenishment when the advanced purchasing module is present). The tabs share one set of
 * status checkboxes, a processed-by/created-by radio choice, and optional plant department and
 * stockroom filters. initialize reads server settings and module flags first, then builds the
 * radio group, the tables, the filters and the tabs, and ends with fillDefault. refreshTable feeds
 * the shared filter values into whichever tables are flagged, and populateTableForSelectedType
 * maps a tab index to those flags. The radio group decides which departments and stockrooms are
 * offered and which retrieve option is pushed to the tables, while store, create and remove do
 * nothing.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWorkOrderStatusControl extends JABSPresentationObject{

	/**
	 * Resource bundle for every label; loaded at the start of initialize, before BURBBtnGroup and
	 * the tables read it.
	 */
	ABSResourceBundle res;

    private JLabel lblShowWO;
	ABSRBBtnGroup rbBU;
    private JLabel lblStockroom;
    StockRoomComboBox cmbStockroom;
    private JLabel lblPlantDepartment;
    PlantDepartmentComboBox cmbPlantDepartment;

    private JABSCheckBox cbStatusNew;
    private JABSCheckBox cbStatusInProgress;
    private JABSCheckBox cbStatusInProgressWithPriority;
    private JABSCheckBox cbStatusCompleted;
    private JABSCheckBox cbStatusCancelled;
    /**
     * Cleared by selectShowWorkOrdersOption when the business-unit choice is locked, so setEnabled
     * keeps both radio buttons disabled afterwards.
     */
    private boolean enableRbBU = true;

	/**
	 * Each table's setTableType value equals its tab index, 0 to 4, which is the index
	 * populateTableForSelectedType switches on.
	 */
	protected WorkOrdersStatusControlTable allGarmTable;
    protected WorkOrdersStatusControlTable customerGarmTable;
    protected WorkOrdersStatusControlTable poolTable;
    protected WorkOrdersStatusControlTable stockDeliveryTable;
    protected WorkOrdersStatusControlTable stockReplenishmentTable;

    JTabbedPane mainPanel;
    private StockRoom stockroom;
    private Customer customer;
    /**
     * Server setting read in initialize, 0 when the lookup fails; only the value 1 shows the plant
     * department and stockroom filters and applies their defaults.
     */
    int intWOStatusControlSelection;
    /**
     * Server setting for the starting business-unit choice, 1 when the lookup fails; the value 2
     * makes selectShowWorkOrdersOption start on "created by".
     */
    int intWOStatusControlDefBUType;
    /**
     * Server setting, 0 when the lookup fails; only the value 1 makes the customer tab's search
     * field filter by business unit.
     */
    private int woscBuFilterOnCustomer;
    /**
     * Assigned only in the WorkOrdersStatusControlTable2 constructor; refreshTable dereferences it
     * for the customer tab.
     */
    private JABSCustomerSearchField srfCustomer;
    /**
     * Purchase order number entry built in the customer table's header; only the customer table's
     * populate receives its value.
     */
    private JABSNumberTextField woPO;
    private JLabel lblWoPO;

    /**
     * Module flags for the current plant, each false when the server lookup throws.
     */
    private boolean hasTrade;
    private boolean hasAdvancedPicking;
    private boolean hasAdvancedPurchasing;
    boolean restoreSelections;

    /**
     * Runs the base constructor and then settles the business-unit choice;
     * selectShowWorkOrdersOption dereferences cmbStockroom and rbBU, which only initialize
     * assigns, so initialize must already have run by this point.
     */
    public JWorkOrderStatusControl() {
        super();
        selectShowWorkOrdersOption();
    }

	/**
	 * Same sequence as the no-argument constructor, with the mode and access level handed to the
	 * base class.
	 */
	public JWorkOrderStatusControl(int mode, int accessLevel) {

		super(mode, accessLevel);
        selectShowWorkOrdersOption();
	}

    /**
     * Resets the screen: New, In progress and In progress with priority checked, Completed and
     * Cancelled cleared, saved criteria restored for each table, and the first tab selected.
     */
    private void fillDefault(){

        cbStatusNew.setSelected(true);
        cbStatusInProgress.setSelected(true);
        cbStatusInProgressWithPriority.setSelected(true);
        cbStatusCompleted.setSelected(false);
        cbStatusCancelled.setSelected(false);

	// Department -1 and the all-stockrooms entry serve as the unfiltered choices; a stockroom that
	// is already selected is kept.
	if (intWOStatusControlSelection == 1){
	  cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1L));
	  if (cmbStockroom.getSelectedItem() == null){
	    cmbStockroom.setSelectedItem(cmbStockroom.getAllStockRoom());
          }
        }
	// Each restore sits in its own try so that one table failing to read its saved criteria still
	// lets the others restore and the remaining defaults apply.
	try{
	  allGarmTable.restoreLastSelectionCriteriaFromDB();
	} catch(Exception ex){ ex.printStackTrace();}
	try{
	  customerGarmTable.restoreLastSelectionCriteriaFromDB();
	} catch(Exception ex){ ex.printStackTrace();}
	try{
	  poolTable.restoreLastSelectionCriteriaFromDB();
	} catch(Exception ex){ ex.printStackTrace();}
	try{
	  stockDeliveryTable.restoreLastSelectionCriteriaFromDB();
	} catch(Exception ex){ ex.printStackTrace();}
	try{
	  stockReplenishmentTable.restoreLastSelectionCriteriaFromDB();
	} catch(Exception ex){ ex.printStackTrace();}

	// The four tables below share one dialog name for their reports.
	String dlgName = "WorkOrderStatusControl";

	stockDeliveryTable.setDialogNameForReport(dlgName);
	poolTable.setDialogNameForReport(dlgName);
	customerGarmTable.setDialogNameForReport(dlgName);
	allGarmTable.setDialogNameForReport(dlgName);

	// Tab 0 holds the all-garments table.
	mainPanel.setSelectedIndex(0);
    }


   /**
    * Ignores the object passed in and reapplies the defaults.
    */
   protected void mapObjectToScreen(PersistentObject o) {
       fillDefault();
   }

   public PersistentObject load(long oID) {
       return null;
   }

   /**
    * Saving, creating and removing are no-ops on this screen.
    */
   @Override
   protected void mapScreenToObject(PersistentObject o) {}

    @Override
    public void store() {}

    @Override
    public void create() {}

    @Override
    public void remove() {}

    /**
     * Always false here, so the test in filterForBU reduces to the customer-filter setting alone.
     */
    protected boolean isOpenFromSwitchboard() {
        return false;
    }


	/**
	 * Customer-tab table: builds its own header with customer, date, ranking and purchase-order
	 * fields and hands its customer search field to the enclosing form.
	 */
	public class WorkOrdersStatusControlTable2 extends WorkOrdersStatusControlTable{

	    public WorkOrdersStatusControlTable2(JABSPresentationObject parentDataEntryForm,
		    boolean intTableType, boolean isStockDelivery, String tableTitle) {
		super(parentDataEntryForm, intTableType, isStockDelivery, tableTitle);
                // Copies the table's customer search field to the enclosing form after the base
                // constructor has run; this is the only place the outer field is assigned.
                JWorkOrderStatusControl.this.srfCustomer = super.srfCustomer;

                super.srfCustomer.setFilterForActive(false);

	    }

            /**
             * Applies the business-unit filter to customer search only when the form is not opened
             * from the switchboard and woscBuFilterOnCustomer is 1; initialize reads that setting
             * before building any table, so the value is already set when the header calls this.
             */
            protected void filterForBU(){
                if (!JWorkOrderStatusControl.this.isOpenFromSwitchboard() && JWorkOrderStatusControl.this.woscBuFilterOnCustomer == 1){
                    super.srfCustomer.setFilterForProcessedOrDefaultBU(true);
                }
            }

            /**
             * Discards any base header and builds a left-aligned row of customer, date selection,
             * date-from, ranking and purchase-order fields.
             */
            protected void createHeaderPanel() {
                super.headerPanel = null;

                // The bundle is loaded on demand if it is still null when the header is built.
                if (res == null){
                    res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
                }

                lblRanking = new JLabel();
		lblRanking.setText(res.getString("lblRanking"));
		txtRanking = new JABSRedisplayField();
		txtRanking.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblRanking.setLabelFor(txtRanking);

		// Customer
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
                srfCustomer.setRememberLastCustomer(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
                // Keeps the ranking display in step with the chosen customer: it shows the ranking
                // text, or an empty string when no customer is selected or that customer has no
                // ranking.
                srfCustomer.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        txtRanking.setText((srfCustomer.getSelectedCustomer()!=null && srfCustomer.getSelectedCustomer().getCustomerRanking() != null)? srfCustomer.getSelectedCustomer().getCustomerRanking().getRanking() : "");
                    }
                });

		// Called only after the search field exists, because it configures that field.
		filterForBU();

		lblDateSelection = new JLabel(res.getString("lblDateSelection"));
		cmbDateSelection = new SelectDateRBBtnGroup().createComboBox();
		cmbDateSelection.setSelectedOption(1);
		cmbDateSelection.addActionListener(new DateSelectionListener());
		cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblDateFrom = new JLabel();
		lblDateFrom.setText(res.getString("lblFrom"));

		txtDateFrom = new JABSDateField();
		txtDateFrom.setEnabled(false);
		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));

                // Stored on the outer form rather than on this table, so refreshTable can read its
                // value when populating the customer tab.
                JWorkOrderStatusControl.this.woPO = new JABSNumberTextField(16);
                JWorkOrderStatusControl.this.woPO.setSize(10, 3);
                JWorkOrderStatusControl.this.woPO.setEnabled(true);
                JWorkOrderStatusControl.this.woPO.setEditable(true);
                // Firing an action on the number field refreshes only the customer tab, through
                // the second flag.
                JWorkOrderStatusControl.this.woPO.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        JWorkOrderStatusControl.this.refreshTable(false,true,false,false,false);
                    }
                });
                JWorkOrderStatusControl.this.lblWoPO  = new JLabel();
                JWorkOrderStatusControl.this.lblWoPO.setText(res.getString("woLinkedPo"));

                headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(lblCustomer);
		headerPanel.add(srfCustomer);
		headerPanel.add(lblDateSelection);
		headerPanel.add(cmbDateSelection);
		headerPanel.add(lblDateFrom);
		headerPanel.add(txtDateFrom);

                headerPanel.add(lblRanking);
		headerPanel.add(txtRanking);
                headerPanel.add(JWorkOrderStatusControl.this.lblWoPO);
                headerPanel.add(JWorkOrderStatusControl.this.woPO);

	    }

            /**
             * Each tab uses its own model variant: 2 for all garments, 3 here, 4 for the pool, 5
             * for stock delivery and 6 for replenishment.
             */
            protected IABSTableModel initTableModel() {
                return new WorkOrderStatusControlTableModel(3);
            }

            /**
             * Runs after the base refresh so that the Add button stays hidden whatever the base
             * toolbar sets.
             */
            protected void refreshToolbar() {
                super.refreshToolbar();
                btnAdd.setVisible(false);
            }

	    /**
	     * Adds the colour renderer to columns 64 and 65 on top of the base configuration.
	     */
	    protected void configureTable(){
		super.configureTable();

		table.setCellRenderer(64, new WorkOrdersStatusControlTable.MyColorCellRenderer3());
		table.setCellRenderer(65, new WorkOrdersStatusControlTable.MyColorCellRenderer3());
	    }
	}

	/**
	 * Builds the customer table with container-sticker printing available; this variant keeps the
	 * business-unit filter of filterForBU active.
	 */
	protected void createTable1(){
	    customerGarmTable = new WorkOrdersStatusControlTable2(this, true, false, res.getString("titleWOForGarm")){
		protected boolean isPrintContainerStickerAvailable (){
		    return Boolean.TRUE;
		}
	    };
	}

        protected void createTable2(){
	    customerGarmTable = new WorkOrdersStatusControlTable2(this, true, false, res.getString("titleWOForGarm")){
	        protected void filterForBU(){

                }
		protected boolean isPrintContainerStickerAvailable (){
		    return Boolean.TRUE;
		}
	    };
	}

        /**
         * Whatever this builds must be assigned to customerGarmTable, because initialize sizes and
         * types that table straight after the call.
         */
        protected void createTable(){
            createTable1();
        }


	/**
	 * Settings and module flags come first because the radio group, filterForBU, the stock
	 * delivery pick-list label and the replenishment tab depend on them; then the tables, filters
	 * and layout are built, and fillDefault and the retrieve option are applied last.
	 */
	protected void initialize() {

	    this.res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

	    // Falls back to 0 when the server lookup throws; the failure is swallowed without being
	    // reported.
	    intWOStatusControlSelection = 0;
	    try {
	      intWOStatusControlSelection = ProxyAppServer.getInstance().getIntegerSettingValue("WOSTATUSCONTROLSELECTIONS");
	    } catch (Exception ex) {
	    }

            intWOStatusControlDefBUType = 1;
            try {
              intWOStatusControlDefBUType = ProxyAppServer.getInstance().getIntegerSettingValue("WOSTATUSCONTROLDEFBUTYPE");
	    } catch (Exception ex) {
	    }

            // Each module lookup reports its failure through ExceptionHandler and falls back to
            // false, which hides the features that depend on that module.
            try {
                hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()  ,"TRADE");
            } catch (Exception ex) {
                hasTrade = false;
                ExceptionHandler.handle(ex);
            }

            try {
                hasAdvancedPicking = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()  ,"ADVANCEDPICKING");
            } catch (Exception ex) {
                hasAdvancedPicking = false;
                ExceptionHandler.handle(ex);
            }

            try {
              hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode() ,"ADVANCEDPURCHASING");
            } catch (Exception ex) {
                hasAdvancedPurchasing = false;
                ExceptionHandler.handle(ex);
            }

            woscBuFilterOnCustomer = 0;
	    // Read before any table is created, because filterForBU consults it while the customer
	    // header is being built.
	    try {
                woscBuFilterOnCustomer = ProxyAppServer.getInstance().getIntegerSettingValue("WOSCBUFILTERONCUSTOMERS");
	    } catch (Exception ex) {
                woscBuFilterOnCustomer = 0;
                ExceptionHandler.handle(ex);
	    }

            this.lblShowWO = new JLabel();
	    this.lblShowWO.setText(res.getString("lblShowWO"));
            // Starts on 1 (processed by); selectShowWorkOrdersOption may change this after
            // construction, and BURBChangeListener handles later property changes on the group.
            this.rbBU = new BURBBtnGroup().createABSRBBtnGroup();
            this.rbBU.setSelectedValue(1);
            this.rbBU.addPropertyChangeListener(new BURBChangeListener());

	    // All-garments table: tab 0, model 2, Add hidden, colour renderer on columns 64 and 65,
	    // and container-sticker printing available.
	    allGarmTable = new WorkOrdersStatusControlTable(this, false, false, res.getString("titleWOForGarm")){
                protected IABSTableModel initTableModel() {
                    return new WorkOrderStatusControlTableModel(2);
                }
                protected void refreshToolbar() {
                    super.refreshToolbar();
                    btnAdd.setVisible(false);
                }
		protected void configureTable(){
		    super.configureTable();

		    table.setCellRenderer(64, new WorkOrdersStatusControlTable.MyColorCellRenderer3());
		    table.setCellRenderer(65, new WorkOrdersStatusControlTable.MyColorCellRenderer3());
		}
		protected boolean isPrintContainerStickerAvailable (){
		    return Boolean.TRUE;
		}
	    };
	    allGarmTable.setTableType(0);
	    allGarmTable.setPreferredSize(new Dimension(400, 300));
	    // createTable must assign customerGarmTable before the next lines use it.
	    createTable();
	    customerGarmTable.setPreferredSize(new Dimension(400, 300));
	    customerGarmTable.setTableType(1);

	    // Pool tab: model 4 and a header holding only the date selection and a from/to range, with
	    // date option 4 hidden.
	    poolTable = new WorkOrdersStatusControlTable(this, false, false, res.getString("titleWOPool")){
                protected IABSTableModel initTableModel() {
                    return new WorkOrderStatusControlTableModel(4);
                }

        protected void createHeaderPanel() {
            super.headerPanel = null;

            if (res == null){
                res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
            }

            lblDateSelection = new JLabel(res.getString("lblDateSelection"));
            cmbDateSelection = new SelectDateRBBtnGroup().createComboBox();
            cmbDateSelection.setSelectedOption(1);
            cmbDateSelection.addActionListener(new DateSelectionListener());
            cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            cmbDateSelection.setOptionVisible(4, false);

            lblDateFrom = new JLabel(res.getString("lblFrom"));
            txtDateFrom = new JABSDateField();
            txtDateFrom.setEnabled(false);
            txtDateTo = new JABSDateField();
            txtDateTo.setEnabled(false);
            lblTo = new JLabel();
            lblTo.setText(res.getString("lblTo"));

            headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            headerPanel.add(lblDateSelection);
            headerPanel.add(cmbDateSelection);
            headerPanel.add(lblDateFrom);
            headerPanel.add(txtDateFrom);
            headerPanel.add(lblTo);
            headerPanel.add(txtDateTo);
        }
	    };
	    // The table type equals the tab index used by populateTableForSelectedType.
	    poolTable.setTableType(2);
	    poolTable.setPreferredSize(new Dimension(400, 300));

	    createStockDeliveryTable();
	    createStockReplenishmentTable();

	    JLabel lblStatus = new JLabel();
	    lblStatus.setText(res.getString("lblShowStatus"));

	    // Each status checkbox ignores the requested state and always enables itself, so disabling
	    // the form leaves the status filters usable.
	    cbStatusNew = new JABSCheckBox(){
		public void setEnabled(boolean b) {
		    super.setEnabled(true);
		}
	    };
	    cbStatusNew.setText(res.getString("cbStatusNew"));

	    cbStatusInProgress = new JABSCheckBox(){
		public void setEnabled(boolean b) {
		    super.setEnabled(true);
		}
	    };
	    cbStatusInProgress.setText(res.getString("cbStatusInProgress"));

	    cbStatusInProgressWithPriority = new JABSCheckBox(){
		public void setEnabled(boolean b) {
		    super.setEnabled(true);
		}
	    };
	    cbStatusInProgressWithPriority.setText(res.getString("cbStatusInProgressWithPriority"));

	    cbStatusCompleted = new JABSCheckBox(){
		public void setEnabled(boolean b) {
		    super.setEnabled(true);
		}
	    };
	    cbStatusCompleted.setText(res.getString("cbStatusCompleted"));
	    // Completed and Cancelled also change the date choice on other tables through
	    // setTableHeaderRB.
	    cbStatusCompleted.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		    setTableHeaderRB();
		}
	    });

	    cbStatusCancelled = new JABSCheckBox(){
		public void setEnabled(boolean b) {
		    super.setEnabled(true);
		}
	    };
	    cbStatusCancelled.setText(res.getString("cbStatusCancelled"));
	    cbStatusCancelled.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		    setTableHeaderRB();
		}
	    });

	    // Both filter combos are always built, even when the layout leaves them out, because
	    // refreshTable reads their selections for every tab.
	    cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
	    cmbPlantDepartment.setNotNull(true);
	    cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
	    cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

	    JLabel lblPlantDepartment = new JLabel();
	    lblPlantDepartment.setText(res.getString("lblPackingDept"));

	    this.lblStockroom = new JLabel();
	    lblStockroom.setText(res.getString("lblStockroom_Text"));

	    cmbStockroom = StockRoomComboBox.createComboBox();
	    cmbStockroom.setNotNull(true);

	    cmbStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

	    lblStockroom.setLabelFor(cmbStockroom);

	    ABSGridBagPanel panelCB = new ABSGridBagPanel();

	    ABSGridBagPanel panel = new ABSGridBagPanel();

	    panelCB.addComponent(lblShowWO, 1, 1);
	    panelCB.addComponent(rbBU.getRBButton(1), 1, 2);
	    panelCB.addComponent(rbBU.getRBButton(2), 1, 3);

	    panelCB.addComponent(lblStatus, 2, 1);
	    panelCB.addComponent(cbStatusNew, 2, 2);
	    panelCB.addComponent(cbStatusInProgress, 2, 3);
	    panelCB.addComponent(cbStatusInProgressWithPriority, 2, 4);
	    panelCB.addComponent(cbStatusCompleted, 2, 5);
	    panelCB.addComponent(cbStatusCancelled, 2, 6);

	    // Department and stockroom filters are laid out only when the selection setting is 1.
	    if (intWOStatusControlSelection == 1){
	      panel.addComponent(lblPlantDepartment, 2, 1);
	      panel.addFilledComponent(cmbPlantDepartment, 2, 2, 3, 1, 2);

	      panel.addComponent(lblStockroom, 2, 5);
	      panel.addFilledComponent(cmbStockroom, 2, 6, 2, 1, 2);
	    }

	    JPanel panelNorth = new JPanel(new BorderLayout());
	    panelNorth.add(panelCB, BorderLayout.WEST);
	    panelNorth.add(panel, BorderLayout.SOUTH);

	    mainPanel = new JTabbedPane();
	    mainPanel.addTab(res.getString("titleAllGarmTable"), allGarmTable);
	    mainPanel.addTab(res.getString("titleCustGarmTable"), customerGarmTable);
	    mainPanel.addTab(res.getString("titlePoolTable"), poolTable);
	    mainPanel.addTab(res.getString("titleStockDeliveryTable"), stockDeliveryTable);
	    // The replenishment tab is added only with the purchasing module; without it only four
	    // tabs exist, so tab index 4 never occurs.
	    if (hasAdvancedPurchasing){
	      mainPanel.addTab(res.getString("titleWOStockReplenishment"), stockReplenishmentTable);
            }

	    setLayout(new BorderLayout());
	    add(panelNorth, BorderLayout.NORTH);
	    add(mainPanel, BorderLayout.CENTER);

	    // Defaults come last because they touch the checkboxes, combos, tables and tabs built
	    // above.
	    fillDefault();
            setDefaultRetrieveDataOption();
	}

        /**
         * While Completed or Cancelled is checked, hides date option 1 on the all-garments, pool
         * and stock delivery tables and switches them to option 2. For example, checking Completed
         * hides option 1 and selects 2; clearing both boxes shows option 1 again but leaves option
         * 2 selected.
         */
        private void setTableHeaderRB(){

	    allGarmTable.cmbDateSelection.setOptionVisible(1, !cbStatusCompleted.isSelected() && !cbStatusCancelled.isSelected());
	    if (cbStatusCompleted.isSelected() || cbStatusCancelled.isSelected()){
		allGarmTable.cmbDateSelection.setSelectedOption(2);
	    }
	    poolTable.cmbDateSelection.setOptionVisible(1, !cbStatusCompleted.isSelected() && !cbStatusCancelled.isSelected());
	    if (cbStatusCompleted.isSelected() || cbStatusCancelled.isSelected()){
		poolTable.cmbDateSelection.setSelectedOption(2);
	    }
	    stockDeliveryTable.cmbDateSelection.setOptionVisible(1, !cbStatusCompleted.isSelected() && !cbStatusCancelled.isSelected());
	    if (cbStatusCompleted.isSelected() || cbStatusCancelled.isSelected()){
		stockDeliveryTable.cmbDateSelection.setSelectedOption(2);
	    }
	}

	/**
	 * Maps a tab index to the matching refreshTable flag so that only that tab's table is
	 * reloaded; an index outside 0 to 4 does nothing.
	 */
	protected void populateTableForSelectedType(int tabIndex){

	    switch(tabIndex){
	    case 0:
		refreshTable(true, false, false, false,false);
		break;
	    case 1:
		refreshTable(false, true, false,false,false);
		break;
	    case 2:
		refreshTable(false, false, true, false,false);
		break;
	    case 3:
		refreshTable(false, false, false, true,false);
		break;
	    case 4:
		refreshTable(false, false, false, false,true);
		break;
	    default:
		break;
	    }
	}

	protected void jbInit() {
	    initialize();
	}

	/**
	 * Reloads each flagged table with the shared filters: the five status checkboxes, department,
	 * stockroom, the customerGarm flag, a pool flag that is true only for the pool table, and the
	 * business-unit choice cast to a byte. Counters are shown only after every flagged table has
	 * been populated. For example, refreshTable(false, true, false, false, false) reloads just the
	 * customer tab, including its purchase-order value.
	 */
	public void refreshTable(boolean allGarm, boolean customerGarm, boolean pool, boolean stockDelivery,boolean stockReplenishment){

            PlantDepartment pld = ((PlantDepartment)cmbPlantDepartment.getSelectedItem());

	    if(allGarm){
		allGarmTable.refreshAll();
		allGarmTable.populate(cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusInProgressWithPriority.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), pld, (StockRoom)cmbStockroom.getSelectedItem(), customerGarm, false, (byte)rbBU.getSelectedValue());
	    }

	    if(customerGarm){
                // If a code was typed without a customer being picked, the customer is resolved
                // from the text before the table reads the field.
                if (srfCustomer.getPersistentObject() == null ){
                        srfCustomer.setPersistentObject(srfCustomer.getPersistentObjectForCode(srfCustomer.getText()));
                }
		customerGarmTable.refreshAll();
		customerGarmTable.populate(cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusInProgressWithPriority.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), pld, (StockRoom)cmbStockroom.getSelectedItem(), customerGarm, false,(byte)rbBU.getSelectedValue(),woPO.getValue());
	    }

	    if(pool){
		poolTable.refreshAll();
		poolTable.populate(cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusInProgressWithPriority.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), pld, (StockRoom)cmbStockroom.getSelectedItem(), customerGarm, true,(byte)rbBU.getSelectedValue());
	    }

	    if(stockDelivery){
		stockDeliveryTable.refreshAll();
		stockDeliveryTable.populate(cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusInProgressWithPriority.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), pld, (StockRoom)cmbStockroom.getSelectedItem(), customerGarm, false,(byte)rbBU.getSelectedValue());
	    }
	    if(stockReplenishment){
		stockReplenishmentTable.refreshAll();
		stockReplenishmentTable.populate(cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusInProgressWithPriority.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), pld, (StockRoom)cmbStockroom.getSelectedItem(), customerGarm, false,(byte)rbBU.getSelectedValue(),0L,true);
	    }


	    if(allGarm){
		allGarmTable.displayCounter();
	    }

	    if(customerGarm){
		customerGarmTable.displayCounter();
	    }

	    if(pool){
		poolTable.displayCounter();
	    }

	    if(stockDelivery){
		stockDeliveryTable.displayCounter();
	    }
	    if(stockReplenishment){
		stockReplenishmentTable.displayCounter();
	    }

	}

	/**
	 * Repopulates the customer tab without calling refreshAll first and without the purchase-order
	 * value, always passing true as the customer flag.
	 */
	public void populateCustomerTable(){
            PlantDepartment pld = ((PlantDepartment)cmbPlantDepartment.getSelectedItem());
	    customerGarmTable.populate(cbStatusNew.isSelected(), cbStatusInProgress.isSelected(), cbStatusInProgressWithPriority.isSelected(), cbStatusCompleted.isSelected(), cbStatusCancelled.isSelected(), pld, (StockRoom)cmbStockroom.getSelectedItem(), true, false,(byte)rbBU.getSelectedValue());
	    customerGarmTable.displayCounter();
	}

	public void openComports() throws Exception {
	}

	/**
	 * The null checks let this run even when a table has not been built.
	 */
	public void closeComports() {

	    if(!(allGarmTable == null)){
		allGarmTable.closeComports();
	    }

	    if(!(poolTable == null)){
		poolTable.closeComports();
	    }

	    if(!(customerGarmTable == null)){
		customerGarmTable.closeComports();
	    }

	    if(!(stockDeliveryTable == null)){
		stockDeliveryTable.closeComports();
	    }
	}

	/**
	 * Stock delivery tab: built with the stock-delivery flag set and model 5, and its pick-list
	 * button label depends on hasAdvancedPicking, which must be read before this runs.
	 */
	public void createStockDeliveryTable(){
	    stockDeliveryTable = new WorkOrdersStatusControlTable(this, false, true, res.getString("titleWOStockDeliv")){
                public void setTextOnPickList(){
                    if (res == null){
                        res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
                    }
                    if(JWorkOrderStatusControl.this.hasAdvancedPicking){
                        btnGarmentPickList.setText(res.getString("btnManual_Picklist"));
                    } else {
                        btnGarmentPickList.setText(res.getString("btnItem_Picklist"));
                    }
                }
                protected IABSTableModel initTableModel() {
                    return new WorkOrderStatusControlTableModel(5);
                }
	    };
	    stockDeliveryTable.setTableType(3);
	    stockDeliveryTable.setPreferredSize(new Dimension(400, 300));
	}

        /**
         * Pushes the current business-unit choice to four of the tables; initialize calls this at
         * its end, and BURBChangeListener calls it after every change.
         */
        private void setDefaultRetrieveDataOption(){
            allGarmTable.setRetrieveDataOption((byte)rbBU.getSelectedValue());
            customerGarmTable.setRetrieveDataOption((byte)rbBU.getSelectedValue());
            poolTable.setRetrieveDataOption((byte)rbBU.getSelectedValue());
            stockDeliveryTable.setRetrieveDataOption((byte)rbBU.getSelectedValue());
        }

        /**
         * After the base enabling, keeps the business-unit buttons disabled when
         * selectShowWorkOrdersOption has locked them, then re-enables the key filters; the status
         * checkboxes ignore this call through their own setEnabled.
         */
        public void setEnabled( boolean setEnables){
            super.setEnabled(setEnables);
            if ( !enableRbBU ) {
               rbBU.getRBButton(1).setEnabled(false);
               rbBU.getRBButton(2).setEnabled(false);
            }
            enableKeyFields();
        }
        
        
        /**
         * When the filters are shown (setting 1), the department and stockroom combos stay enabled
         * whatever the form state; the null checks cover calls made before initialize creates
         * them.
         */
        public void enableKeyFields(){
           if ( intWOStatusControlSelection == 1 ) {
               if(cmbPlantDepartment != null) cmbPlantDepartment.setEnabled(true);
               if(cmbStockroom != null) cmbStockroom.setEnabled(true);
           }
        }
        
        /*
         * 1 = processed by the current business unit, 2 = created by it.
         * With at most one stockroom the choice is fixed to "created by".
         */
        private void selectShowWorkOrdersOption() {
            // Loads stockrooms for the processed-by view first; with selection setting 1 and at
            // most one entry, reloads them for the created-by view. More than one stockroom leaves
            // both buttons enabled; otherwise the choice is forced to 2 and locked, and enableRbBU
            // records the lock. Example: default type 1 with a single stockroom ends on 2 with
            // both buttons disabled.
            cmbStockroom.refreshCurrentBU(true, false);
            
            rbBU.setSelectedValue(1);
            
            // Only the setting value 2 overrides the starting value of 1.
            if ( intWOStatusControlDefBUType == 2) {
                 rbBU.setSelectedValue(2);
            } 
            
            if( intWOStatusControlSelection == 1) {
                // A null list counts the same as an empty one.
                if(cmbStockroom.getDataArray()==null || cmbStockroom.getDataArray().size() <= 1){
                    cmbStockroom.refreshCurrentBU(true, true);
                }
            }
            
            if( cmbStockroom.getDataArray() != null && cmbStockroom.getDataArray().size() > 1){
                rbBU.getRBButton(1).setEnabled(true);
                rbBU.getRBButton(2).setEnabled(true);
            } else {
                rbBU.setSelectedValue(2);
                rbBU.getRBButton(1).setEnabled(false);
                rbBU.getRBButton(2).setEnabled(false);
                enableRbBU = false;
            }
        }
        
        /**
         * Model for the two radio options, values 1 and 2 in display order; it reads the outer
         * bundle, so res must be loaded before createABSRBBtnGroup is called.
         */
        public class BURBBtnGroup extends ABSRBBtnGroupModel {

            BURBBtnGroup(){
                optionValues = new int[2];
                optionText = new String[2];
                optionValues[0] = 1;
                optionText[0] = JWorkOrderStatusControl.this.res.getString("lblProcessedBy");
                optionValues[1] = 2;
                optionText[1]= JWorkOrderStatusControl.this.res.getString("lblCreatedBy");
            }

        }
        

        /**
         * On any property change of the radio group, reloads department and stockroom lists for
         * the selected view (value 2 passes the extra true flag), then falls back to the
         * all-stockrooms entry and department -1 when the reload leaves nothing selected, and
         * finally pushes the choice to the tables.
         */
        public class BURBChangeListener implements PropertyChangeListener {

                public void propertyChange(PropertyChangeEvent evt) {
                    if ( rbBU.getSelectedValue() == 1 ) {
                        cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
                        cmbStockroom.refreshCurrentBU(true, false);
                    }else if ( rbBU.getSelectedValue() == 2 ) {
                        cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true, true);
                        cmbStockroom.refreshCurrentBU(true, true);
                    }
                    if(cmbStockroom.getSelectedItem()==null){
                        cmbStockroom.setSelectedItem(cmbStockroom.getAllStockRoom());
                    }
                    if(cmbPlantDepartment.getSelectedItem()==null){
                        cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1L));
                    }
                    
                    setDefaultRetrieveDataOption();
                }
        }
        
        /**
         * Replenishment tab: model 6 with column 123 shown as readable text for the work order's
         * deliver-from code, and the Add button hidden.
         */
        public void createStockReplenishmentTable(){
	    stockReplenishmentTable = new WorkOrdersStatusControlTable(this, false, false, res.getString("titleWOStockReplenishment")){
                protected IABSTableModel initTableModel() {
                    
                    return new WorkOrderStatusControlTableModel(6){
                         // Column 123 is answered here from the order's deliver-from code; every
                         // other column comes from the base model.
                         public Object getValueAt(int row, int col) {
                            WorkOrder wo = (WorkOrder) getObjectAt(row);
                            
                            if( col == 123 ){
                                return JWorkOrderStatusControl.this.getDeliverFromDescription(wo.getDeliverFrom());
                            }
                            
                            return super.getValueAt(row, col);
                        }
                         
                         // Reports String for column 123 to match the text that getValueAt returns
                         // there.
                         public Class getColumnClass(int col) {
                              if( col == 123 ){
                                  return String.class;
                              }
                            
                              return super.getColumnClass(col);
                        }
                    };
                }

                protected void refreshToolbar() {
                    super.refreshToolbar();
                    btnAdd.setVisible(false);
                }
    
	    };
	    stockReplenishmentTable.setTableType(4);
	    stockReplenishmentTable.setPreferredSize(new Dimension(400, 300));
	}
        
        /**
         * Maps deliver-from codes 0 to 3 to their bundle texts, and any other code to an empty
         * string. Example: 2 returns the lblDeliverFromStock text, and 7 returns "".
         */
        private String getDeliverFromDescription(long value) {
            if ( value == 0L )
                return res.getString("lblDeliverFromNotDetermined");
            if ( value == 1L )
                return res.getString("lblDeliverFromDirectPurchase");
            if ( value == 2L )
                return res.getString("lblDeliverFromStock");
            if ( value == 3L )
                return res.getString("lblDeliverFromNotApplicable");
            return "";
        }

	public void setRestoreSelections(boolean start) {
	  restoreSelections = start;
	}
}
