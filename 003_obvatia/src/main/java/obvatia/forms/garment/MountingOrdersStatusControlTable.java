/*
 * Shows mounting and dismounting work orders in a grid, with a header filter for customer and date
 * range and a button panel for printing, cancelling, moving back to waiting for approval, showing
 * purchase orders, determining availability and confirming. The caller drives loading through
 * populate with status flags, department and stock room; populate compares them with the last
 * call, rebuilds saveSelectionCriteria and reloads, and getCollection then adds date, customer,
 * origin, route-control and retrieve-option conditions before asking the garment manager. Each
 * selection change runs refreshButtons, which enables buttons from the selected WorkOrder rows.
 * The order action dialogs report results back through the updateTableFor methods, which patch one
 * row in place using the Status objects loaded in the constructor.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.MountingOrderStatusControlTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * tableType decides which origins are listed and which buttons can apply: 1 and 2 limit the grid
 * to origin 10 (mounting), 3 and 4 to origin 11 (dismounting), and any other value, including the
 * default 0, lists both.
 */
public class MountingOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener {
	/**
	 * Values of the date radio group; getCollection filters on entryDate for CREATION, neededDate
	 * for REQUESTED and requestDate for ORDER, and adds no date condition for ALL.
	 */
	public static final int 		DATE_SELECTION_ALL = 1;
	public static final int 		DATE_SELECTION_CREATION = 2;
	public static final int 		DATE_SELECTION_REQUESTED = 3;
	public static final int 		DATE_SELECTION_ORDER = 4;

	ABSResourceBundle res;
	
	JABSButton btnMarkAll;
	JABSButton btnUnMarkAll;
	
	JABSButton btnMountingOrder;
	JABSButton btnToCancelled;
	JABSButton btnToNotApproved;
	JABSButton btnShowPO;
	
	JABSButton btnDetAvailability;
	JABSButton btnConfirm;
		
	/**
	 * Set once in the constructor and read by getCollection and by the isRowSelectedFor checks.
	 */
	private int tableType;
	/**
	 * Filled positionally by setCommonSettings from readCommonSettings; the updateTableFor methods
	 * copy these objects onto edited rows, so they stay null if loading failed.
	 */
	private Status statusWaitingForApproval;
	private Status statusNotAvailable;
	private Status statusNew;
	private Status statusInProgress;
	private Status statusInProgressWithPriority;
	private Status statusPicked;
	private Status statusCompleted;
	private Status statusCanceled;
	/**
	 * 1 marks printed orders as printed without asking, 2 asks first when any selected order is
	 * not yet printed, and any other value leaves the printed flag alone.
	 */
	private int updateWOPrinted;
	/**
	 * IDs of the orders last sent to availability determination; reselectWorkOrders reselects the
	 * rows with these IDs after the grid reloads.
	 */
	private ArrayList selected;
	private boolean refreshAll = false;
	private int linesToRefresh = 0;
	
	public ABSRBBtnGroup rbAll;
	public JABSDateField txtDateFrom;
	public JABSDateField txtDateTo;
	public JLabel lblTo;
	public JLabel lblCustomer;
	public JABSCustomerSearchField srfCustomer;
	/**
	 * Stays null until populate detects a changed selection, and while it is null getCollection
	 * returns null, so the grid stays empty.
	 */
	private SelectionCriteria saveSelectionCriteria;
	/**
	 * Snapshot of the arguments of the last populate call that caused a reload, written by
	 * setPreviousSelection and compared by isSelectionChanged.
	 */
	private boolean bStatusWaitingForApproval;
	private boolean bStatusNotAvailable;
	private boolean bStatusNew;
	private boolean bStatusInProgress;
	private boolean bStatusCompleted;
	private boolean bStatusCancelled;
	private PlantDepartment objPlantDepartment;
	private StockRoom objStockRoom;
	private Date dDateFrom; 
	private Date dDateTo;
	private int intRBValue;
	private Customer objCustomer;
	public JLabel lblRanking;
	public JABSRedisplayField txtRanking;
	
	/**
	 * Only a positive value adds a route control condition in getCollection, so the default -1
	 * leaves the grid unfiltered by route.
	 */
	private long routeControlID = -1;
	
	/**
	 * Row that populate and refreshAll restore when the grid is redrawn without a reload.
	 */
	private int saveRowSelected = 0;
	
	/**
	 * A positive id limits the listed orders to that route control from the next reload on.
	 */
	public void setCalledFromRouteStatusControl(long id){
		this.routeControlID = id;
	}
	
	public java.sql.Date currentDate;
	
	/**
	 * Uses tableType 0 and an empty title, so this grid lists both mounting and dismounting
	 * orders.
	 */
	public MountingOrdersStatusControlTable(JABSPresentationObject parentDataEntryForm){
		this(parentDataEntryForm, 0, "");
	}

	public MountingOrdersStatusControlTable(JABSPresentationObject parentDataEntryForm, int tableType, String title){
		super(true, 114, false, true,false, true);
		this.tableType = tableType; 
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm); 
		setAccessLevel(getAccessLevel());
		setTitle(title);
			
		// Several rows can be selected for printing and availability; the other actions check for
		// exactly one selected row themselves.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	// Registers this panel so valueChanged, and through it refreshButtons, runs on every
    	// selection change.
    	table.getSelectionModel().addListSelectionListener(this);
    	
    	saveSelectionCriteria = null;
    	
    	saveRowSelected = 0;
    	
    	// Loads the status objects and the print setting from the server, so each new panel makes
    	// nine server calls here.
    	setCommonSettings();
    	setOneFaddingLabel();
    	// Today's date at construction time; it is not refreshed later.
    	currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
	}	
	
	/**
	 * Reads the list by position, so its order must match readCommonSettings: eight Status objects
	 * and then the Integer print setting. If readCommonSettings failed after three entries, for
	 * example, data.get(3) throws, the exception is swallowed, the last five statuses keep their
	 * previous values and updateWOPrinted stays 0 because it was reset before the try. A null list
	 * fails the same way on the first get.
	 */
	public void setCommonSettings(ArrayList data){
		updateWOPrinted = 0;
		try{
			int idx = 0;
			
			statusWaitingForApproval = (Status) data.get(idx++);
			statusNotAvailable = (Status) data.get(idx++);
			statusNew = (Status) data.get(idx++);
			statusInProgress = (Status) data.get(idx++);
			statusInProgressWithPriority = (Status) data.get(idx++);
			statusPicked = (Status) data.get(idx++);
			statusCompleted = (Status) data.get(idx++);
			statusCanceled = (Status) data.get(idx++);
			
			// Unboxed from the Integer added last by readCommonSettings.
			updateWOPrinted = (Integer) data.get(idx++);
		}catch(Exception ex){
		}
	}

	protected void setCommonSettings(){
		updateWOPrinted = 0;
		ArrayList data = readCommonSettings();
		setCommonSettings(data);
	}
	
	/**
	 * Builds the nine-entry list that setCommonSettings(ArrayList) reads by index. If a server
	 * call fails, the handler reports it and the entries added so far are still returned.
	 */
	public ArrayList readCommonSettings(){
		ArrayList data = new ArrayList();
		try{
			// Entry order is waiting for approval (05), not available (12), new (10), in progress
			// (20), in progress with priority (25), picked (15), completed (30) and cancelled
			// (40), then the print setting.
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "05"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "12"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "10"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "20"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "25"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "15"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "30"));
			data.add(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("MO", "40"));
			data.add(Integer.valueOf(ProxyAppServer.getInstance().getIntegerSettingValue("UPDATEMOUNTINGORDPRINTED")));
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		return data;
		
	}
	/**
	 * Positional overload that assigns the settings directly without a server round trip.
	 */
	private void setCommonSettings(Status statusWaitingForApproval, Status statusNotAvailable, Status statusNew, Status statusInProgress, Status statusInProgressWithPriority, Status statusPicked, Status statusCompleted, Status statusCanceled, int updateWOPrinted){
		this.statusWaitingForApproval = statusWaitingForApproval;
		this.statusNotAvailable = statusNotAvailable;
		this.statusNew = statusNew;
		this.statusInProgress = statusInProgress;
		this.statusInProgressWithPriority = statusInProgressWithPriority;
		this.statusPicked = statusPicked;
		this.statusCompleted =  statusCompleted;
		this.statusCanceled = statusCanceled;
		this.updateWOPrinted = updateWOPrinted;
	}
		
	/**
	 * Lays the header out left to right: customer label and search field, the four date radio
	 * buttons, the from date, the to-date components, and the ranking field last.
	 */
	protected void createHeaderPanel(){
		headerPanel = null;
		
		//Initialize res bundle
		if (res == null) {
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		}
		
		//Prepare date selection radio buttons
		rbAll = new AllRBBtnGroup().createABSRBBtnGroup();
		rbAll.setSelectedValue(DATE_SELECTION_ALL);
		rbAll.addPropertyChangeListener(new AllChangeListener());
	    txtDateFrom = new JABSDateField();
	    txtDateFrom.setEnabled(false);
	    
	    //Create header panel
	    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    
	    //Customer ranking
	    lblRanking = new JLabel();
	    lblRanking.setText(res.getString("lblRanking"));
	    txtRanking = new JABSRedisplayField();
	    txtRanking.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	    lblRanking.setLabelFor(txtRanking);
	    
	    //Customer header components
	    ArrayList custComponents = getCustomerHeaderPanelComponents();
	    if (custComponents != null && custComponents.size() > 0) {
	    	for (Iterator it = custComponents.iterator(); it.hasNext(); ) {
			    headerPanel.add((Component)it.next());
	    	}
	    }
	    
	    //Date range header components
	    headerPanel.add(rbAll.getRBButton(DATE_SELECTION_ALL));
	    headerPanel.add(rbAll.getRBButton(DATE_SELECTION_CREATION));
	    headerPanel.add(rbAll.getRBButton(DATE_SELECTION_REQUESTED));
	    headerPanel.add(rbAll.getRBButton(DATE_SELECTION_ORDER));
	    headerPanel.add(txtDateFrom);
    	// If an override does not create txtDateTo, getCollection and setRB skip the upper bound
    	// and only the from date applies.
    	ArrayList toDateComponents = getToDateHeaderPanelComponents();
	    if (toDateComponents != null && toDateComponents.size() > 0) {
	    	for (Iterator it = toDateComponents.iterator(); it.hasNext(); ) {
			    headerPanel.add((Component)it.next());
	    	}
	    }
	    
	    // The ranking is filled from the selected customer, so it is shown only when the customer
	    // components are present.
	    if(custComponents != null && custComponents.size() > 0) {
	    	headerPanel.add(lblRanking);
	    	headerPanel.add(txtRanking);
	    }
	}

	/**
	 * Creates new components on every call and overwrites lblTo and txtDateTo, which
	 * getCollection, populate and setRB then read.
	 */
	protected ArrayList getToDateHeaderPanelComponents() {
		//Initialize res bundle
		if (res == null) {
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		}
		
		//lblTo
		lblTo = new JLabel();
	    lblTo.setText(res.getString("lblTo"));
	    //txtDateTo
	    txtDateTo = new JABSDateField();
	    txtDateTo.setEnabled(false);
	    
	    ArrayList components = new ArrayList(2);
	    components.add(lblTo);
	    components.add(txtDateTo);
	    return components;
	}
	
	/**
	 * Creates new components on every call and overwrites lblCustomer and srfCustomer.
	 */
	protected ArrayList getCustomerHeaderPanelComponents() {
		//Initialize res bundle
		if (res == null) {
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		}
		
		//lblCustomer
		lblCustomer = new JLabel();
	    lblCustomer.setText(res.getString("lblCustomer"));
	    //srfCustomer
	    srfCustomer = new JABSCustomerSearchField();
	    srfCustomer.setRememberLastCustomer(true);
	    srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    // Each customer action refreshes the ranking text, and an empty string is shown when no
	    // customer is selected or the customer has no ranking.
	    srfCustomer.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		txtRanking.setText((srfCustomer.getSelectedCustomer() != null && srfCustomer.getSelectedCustomer().getCustomerRanking() != null) ? srfCustomer.getSelectedCustomer().getCustomerRanking().getRanking() : "");
	    	}
	    });
	    
	    ArrayList components = new ArrayList(2);
	    components.add(lblCustomer);
	    components.add(srfCustomer);
	    return components;
	}

	
	/**
	 * Value 1 is DATE_SELECTION_ALL: the date fields are enabled only when a specific date kind is
	 * chosen.
	 */
	private void setRB () {
		
        if (rbAll.getSelectedValue() == 1) {
        	txtDateFrom.setEnabled(false);
        	if (txtDateTo != null) {
        		txtDateTo.setEnabled(false);
        	}   
		}else {
			txtDateFrom.setEnabled(true);
			if (txtDateTo != null) {
        		txtDateTo.setEnabled(true);
        	}   
		}
	}
		
	protected DataEntryFormIC createDataEntryDialog() throws Exception {	    
	 	return new MountingOrderDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Records are never deleted from this grid.
	 */
	public void deleteRecord(long id) throws Exception {
	}
	
	protected IABSTableModel initTableModel() { 
	    return new MountingOrderStatusControlTableModel(0);
	}
	
	/**
	 * Adds view columns for model columns 0 to 4, 6, 7, 9 and 13 only; model columns not listed,
	 * such as 5 and 8, have no visible column.
	 */
	protected TableColumnModel initTableColumnModel(){
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn( 0,100));
		tcm.addColumn(new TableColumn( 1, 80));
		tcm.addColumn(new TableColumn( 2,100));
		tcm.addColumn(new TableColumn( 3,100));
		tcm.addColumn(new TableColumn( 4,100));
		tcm.addColumn(new TableColumn( 6,100));
		tcm.addColumn(new TableColumn( 7,100));
		tcm.addColumn(new TableColumn( 9,100));
		
		tcm.addColumn(new TableColumn(13,60));
		
		return tcm;
	}	
	/**
	 * Returns the orders for the grid, or null when nothing should load. It layers conditions in
	 * order: the passed criteria, criteria from getSelectionCriteriaFromDB, the saved status,
	 * department and stock room filters, the date range, the customer, origin by tableType, code
	 * and type, route control, and finally the retrieve option.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		try{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			//if no selectionCriteria then create new one.
			if (sc == null)
					sc = new SelectionCriteria();
			//nothing to retrieve until a selection has been saved
			if (saveSelectionCriteria == null) {
				return null;
			}
			SelectionCriteria newSelectionCriteria = null;
			// Criteria stored for this panel are merged with the passed criteria first so the
			// later conditions can add to them.
			if(getSelectionCriteriaFromDB() != null) {
				newSelectionCriteria = new SelectionCriteria();
				newSelectionCriteria = sc.concatWithSC(getSelectionCriteriaFromDB());
				if (logger.isDebugEnabled()) { logger.debug("getSelectionCriteriaFromDB"); logger.debug(sc); }
			}
			sc.concatWithSC(newSelectionCriteria, true);
			
			if (logger.isDebugEnabled()) { logger.debug("saveSelectionCriteria"); logger.debug(saveSelectionCriteria); }
			
			// Adds the status, department and stock room conditions built by the last populate
			// that detected a change.
			if(saveSelectionCriteria != null)
				sc = sc.concatWithSC(saveSelectionCriteria, true);
			
			String strConditionField = null;
		      // define the date value
		    switch (rbAll.getSelectedValue()) {
		       case DATE_SELECTION_ALL :    strConditionField = null;        break;
		       case DATE_SELECTION_CREATION :    strConditionField = "entryDate";        break;
		       case DATE_SELECTION_REQUESTED :   strConditionField = "neededDate";       break;
		       case DATE_SELECTION_ORDER :       strConditionField = "requestDate";      break;
		       default :                    strConditionField = null;        break;
		    }
		    if (strConditionField != null) {
		    	sc.addCondition(strConditionField, 4, txtDateFrom.getSQLDate(), 9);
		    	if (txtDateTo != null) {
		    		sc.addCondition(strConditionField, 5, txtDateTo.getSQLDate(), 9);
		    	}
		    }
			
			// When the customer field exists but no customer is chosen, nothing is fetched;
			// otherwise any earlier customerLinkId condition is replaced by the chosen customer's
			// ID.
			if (srfCustomer != null) {
				if(srfCustomer.getSelectedCustomer() == null)
					return null;
				
				if(srfCustomer.getSelectedCustomer() != null)
					sc.addConditionWithDeletePrevious("customerLinkId", 1, srfCustomer.getSelectedCustomer().getID(), 9);
			}

			// tableType 1 or 2 gives one origin condition for 10 and 3 or 4 one for 11, while any
			// other type adds two origin conditions with operators 4 and 5 on 10 and 11.
			switch(tableType){
				case 1:
				case 2: sc.addCondition("origin", 1, Integer.valueOf(10), 9);	//mounting
					break;
				case 3:
				case 4: sc.addCondition("origin", 1, Integer.valueOf(11), 9); 	//dismounting
					break;
				default:sc.addCondition("origin", 4, Integer.valueOf(10), 9);	//mounting
						sc.addCondition("origin", 5, Integer.valueOf(11), 9); 	//dismounting
			}
			
			// These code and type conditions are added on every call, whatever the table type.
			sc.addCondition("code", 2, "25", 9);
			sc.addCondition("code", 2, "50", 9);
			
			sc.addCondition("type", 1, "MO", 9);
			// Replaces any route control condition that came from the saved or passed criteria.
			if(routeControlID >0)
				sc.addConditionWithDeletePrevious("routecontrol", 1, routeControlID, 9);
	
			if (logger.isDebugEnabled()) { logger.debug("sc sent to server"); logger.debug(sc); }
			// Added last as a Byte so it travels with the criteria sent to the server.
			sc.addCondition("retrieveDataOption", 1, Byte.valueOf(retrieveDataOption), 9);
			
			return ProxyAppServer.getInstance().getGarmentMgr().getAllMountingOrders(sc);
		}finally{
			// Runs on every exit, including the early null returns, so the wait cursor never stays
			// up.
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Stores the arguments that isSelectionChanged compares against, including the retrieve option
	 * as lastRetrieveDataOption.
	 */
	public void setPreviousSelection(boolean statusWaitingForApproval,boolean statusNotAvailable,boolean statusNew,
			boolean statusInProgress,boolean statusCompleted,boolean statusCancelled, PlantDepartment plantDepartment, StockRoom stockRoom, int rbValue, Date dateFrom, Date dateTo, Customer customer, byte retrieveDataOption){
		this.bStatusWaitingForApproval = statusWaitingForApproval;
		this.bStatusNotAvailable = statusNotAvailable;
		this.bStatusNew = statusNew;
		this.bStatusInProgress = statusInProgress;
		this.bStatusCompleted = statusCompleted;
		this.bStatusCancelled = statusCancelled;
		this.objPlantDepartment = plantDepartment;
		this.objStockRoom = stockRoom;
		this.intRBValue = rbValue;
		this.dDateFrom = dateFrom;
		this.dDateTo = dateTo; 
		this.objCustomer = customer;
		this.lastRetrieveDataOption = retrieveDataOption;
	}
	
	/**
	 * Returns false only when every argument matches the snapshot. A stored department or stock
	 * room of null matches any passed value, and a passed null from or to date matches any stored
	 * date. Customers match when both are null or both are set with the same number. On the first
	 * call intRBValue is still 0 while the radio group returns 1 for ALL, so the first populate
	 * always counts as a change.
	 */
	private boolean isSelectionChanged(boolean statusWaitingForApproval,boolean statusNotAvailable,boolean statusNew,
			boolean statusInProgress,boolean statusCompleted,boolean statusCancelled, PlantDepartment plantDepartment, StockRoom stockRoom, int rbValue, Date dateFrom, Date dateTo, Customer customer, byte retrieveDataOption){
		
		if(bStatusWaitingForApproval == statusWaitingForApproval && 
			bStatusNotAvailable == statusNotAvailable &&
			bStatusNew == statusNew &&
			bStatusInProgress == statusInProgress &&
			bStatusCompleted == statusCompleted &&
			bStatusCancelled == statusCancelled &&
			(objPlantDepartment == null || objPlantDepartment.equals(plantDepartment)) &&
			(objStockRoom == null || objStockRoom.equals(stockRoom)) &&
			intRBValue == rbValue &&
			(dateFrom == null || ABSUtil.compareSQLDates(dDateFrom, dateFrom) == 0) &&
			(objCustomer == null || customer != null) &&
			(objCustomer != null || customer == null) &&
			(objCustomer == null || customer == null || customer.getNumber() == objCustomer.getNumber()) &&
			(dateTo == null || ABSUtil.compareSQLDates(dDateTo, dateTo) == 0) && lastRetrieveDataOption == retrieveDataOption)
			return false;
		return true;
		
	}

	/**
	 * Reloads the grid only when the filter differs from the previous call. Otherwise it just
	 * restores the remembered row.
	 */
	public void populate( boolean statusWaitingForApproval,boolean statusNotAvailable,boolean statusNew,
			boolean statusInProgress,boolean statusCompleted,boolean statusCancelled, PlantDepartment plantDepartment, StockRoom stockRoom, byte retieveDataOption){
		
		// The toolbar is refreshed on every call, even when nothing reloads.
		refreshToolbar();
		
		Date dateTo = null;
		Customer cust = null;
		
		if (txtDateTo != null) {
			dateTo = txtDateTo.getSQLDate();
		}
		if (srfCustomer != null) {
			cust = srfCustomer.getSelectedCustomer();
		}
	
		if(isSelectionChanged(statusWaitingForApproval,statusNotAvailable,statusNew,statusInProgress,statusCompleted,statusCancelled,plantDepartment, stockRoom, rbAll.getSelectedValue(), txtDateFrom.getSQLDate(), dateTo, cust, retieveDataOption)){
			setPreviousSelection(statusWaitingForApproval,statusNotAvailable,statusNew,statusInProgress,statusCompleted,statusCancelled,plantDepartment,stockRoom, rbAll.getSelectedValue(), txtDateFrom.getSQLDate(), dateTo, cust, retieveDataOption);
			
			// A new criteria object is built each time so filters from the previous selection do
			// not carry over.
			saveSelectionCriteria = new SelectionCriteria();
			
			saveSelectionCriteria.addConditionWithDeletePrevious("statusWaitingForApproval", 1,statusWaitingForApproval, 9);
			saveSelectionCriteria.addConditionWithDeletePrevious("statusNotAvailable", 1,statusNotAvailable, 9);
			saveSelectionCriteria.addConditionWithDeletePrevious("statusnew", 1,statusNew,9);
			saveSelectionCriteria.addConditionWithDeletePrevious("statusinprogress", 1,statusInProgress,9);
			saveSelectionCriteria.addConditionWithDeletePrevious("statuscomplete", 1,statusCompleted,9);
			saveSelectionCriteria.addConditionWithDeletePrevious("statuscancelled", 1,statusCancelled,9);
			
			// A department or stock room whose code is "<All>" adds no condition, the same as
			// passing null.
			if (plantDepartment!=null && !plantDepartment.getCode().equals("<All>")) {
				saveSelectionCriteria.addConditionWithDeletePrevious("plantdeptcode", 1,plantDepartment.getID(), 9);
			}
			if (stockRoom!=null && !stockRoom.getCode().equals("<All>")) {
				saveSelectionCriteria.addConditionWithDeletePrevious("stockroomsel", 1,stockRoom.getID(), 9);
			}
			// The selected row is captured before the reload so it can be selected again
			// afterwards.
			int row = this.table.getSelectedRow();
			
			// When completed or cancelled orders are requested, the ALL date option is disabled,
			// and if it was selected the choice moves to creation date. setRB then enables the
			// date fields, so the list is always bounded by dates in that case.
			if (statusCancelled || statusCompleted) {
				int oldIdx = rbAll.getSelectedValue();
				rbAll.getRBButton(DATE_SELECTION_ALL).setEnabled(false);
				if (oldIdx == DATE_SELECTION_ALL) {
					rbAll.setSelectedValue(DATE_SELECTION_CREATION);
				}
			}else {
				rbAll.getRBButton(DATE_SELECTION_ALL).setEnabled(true);
			}
			
			setRB();
			// Reloads through the inherited populate with no extra criteria; the filters built
			// above reach the server through saveSelectionCriteria in getCollection.
			populate(null);			
			
			table.setRowSelectionInterval(row, row);
			
			// Only rows above 0 are remembered, so selecting the first row leaves saveRowSelected
			// at its earlier value.
			if(row>0)
				saveRowSelected = row;
			return ;
		}else {
			// No reload: if a row other than the first was remembered and the selection has moved,
			// the remembered row is selected again.
			int row = this.table.getSelectedRow();
			
			if(saveRowSelected > 0 && row != saveRowSelected){
				table.setRowSelectionInterval(saveRowSelected, saveRowSelected);
			}
		}
	}
	
	/**
	 * Adds mark-all and unmark-all buttons to the toolbar. Ctrl+A and Ctrl+U work from anywhere in
	 * the window and fire on key release, while clicks go through separate action listeners that
	 * run the same methods.
	 */
	protected ArrayList getButtonsToolBarSpecial(){
		
		if(res == null)
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		
		ArrayList listToolBar = new ArrayList();
		
		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMark_all"));
		btnMarkAll.setToolTipText(res.getString("btnMark_all_Ctrl_A_"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("markall") {
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		};
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A , InputEvent.CTRL_MASK, true), "markall");
		btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
		btnMarkAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		});
		
		listToolBar.add(btnMarkAll);
		
		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnmark_all"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnmark_all_Ctrl_U_"));
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		};
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U , InputEvent.CTRL_MASK, true), "unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		});
		
		listToolBar.add(btnUnMarkAll);
		
		return listToolBar;
	}
	
	/**
	 * Selects every row from 0 to the last model row and then updates the buttons.
	 */
	public void actionMarkAll(){
		table.setRowSelectionInterval(0, tableModel.getRowCount()-1);
		refreshButtons();
	}
	
	public void actionUnMarkAll(){
		table.clearSelection();
		refreshButtons();
	}
	
	public void valueChanged(ListSelectionEvent e){
		refreshButtons();
	}
	
	/**
	 * The buttons are created in jbInit, so this and refreshButtons assume jbInit has already run.
	 */
	public void disableButtons(){
		btnMountingOrder.setEnabled(false);
		btnToCancelled.setEnabled(false);
		btnToNotApproved.setEnabled(false);
		btnShowPO.setEnabled(false);
		btnDetAvailability.setEnabled(false);
		btnConfirm.setEnabled(false);
	}
	
	/**
	 * Exactly one row must be selected, and its status code must be neither 30 nor 40, the codes
	 * loaded as completed and cancelled.
	 */
	private boolean isRowSelectedForToCancelled(){
		if(table.getSelectedRowCount() != 1)
			return false;
			
		WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		boolean ok = !wo.getStatus().getCode().equalsIgnoreCase("30") && !wo.getStatus().getCode().equalsIgnoreCase("40");
		return ok;
	}

	/**
	 * Dismounting tables never allow it. Otherwise one selected row is needed, with origin 10 and
	 * status code 10, the code loaded as statusNew.
	 */
	protected boolean isRowSelectedForToNotApproved(){
		if (tableType == 3 || tableType == 4)
			return false;
		
		if(table.getSelectedRowCount() != 1)
			return false;
		
		WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		boolean isEnabled = wo != null && wo.getOrigin() == 10 && wo.getStatus().getCode().equalsIgnoreCase("10");
		return isEnabled; 
	}
	
	/**
	 * Needs one selected mounting row (origin 10) for which isExistPurchaseOrder returns true;
	 * dismounting tables never allow it.
	 */
	protected boolean isRowSelectedForShowPO(){
		if (tableType == 3 || tableType == 4)
			return false;
		
		if(table.getSelectedRowCount() != 1)
			return false;
		
		WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		boolean isEnabled = wo != null && wo.getOrigin() == 10 && wo.isExistPurchaseOrder();
		return isEnabled; 
	}

	
	/**
	 * Every selected row must qualify, so one failing row disables the button: selecting three
	 * mounting rows where one has status 30, for example, gives false. With retrieveDataOption 2
	 * each row's processing stock room must also be unset, have no managing business unit, or be
	 * managed by the current business unit.
	 */
	protected boolean isRowSelectedForAvailability(){
		if (tableType == 3 || tableType == 4)
			return false;
		if(table.getSelectedRowCount() <= 0)
			return false;
		
		int[] selectedRows = table.getSelectedRows();
		
		boolean isEnabled = true;
		for (int i = 0; i < selectedRows.length; i++) {
			WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
			isEnabled = isEnabled && wo != null && wo.getOrigin() == 10 && !wo.getStatus().getCode().equalsIgnoreCase("30") && !wo.getStatus().getCode().equalsIgnoreCase("40") &&
						(retrieveDataOption != 2 || wo.getProcessingStockRoom() == null || wo.getProcessingStockRoom().getManagedByBU() == null || wo.getProcessingStockRoom().getManagedByBU().getID() == ABSSettings.getCurrentBusinessUnit().getID());
		}
		return  isEnabled;		
	}
	
	/**
	 * Needs exactly one row. For mounting tables, and for mounting rows in a mixed table, only
	 * status codes 15 (picked) and 20 (in progress) qualify. Other rows qualify unless
	 * retrieveDataOption is 2 and their processing stock room is managed by another business unit;
	 * that business unit check does not apply to the mounting branch.
	 */
	private boolean isRowSelectedForConfirm(){
		if(table.getSelectedRowCount() != 1)
			return false;
		
		WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		
		if(tableType == 1 || tableType == 2 || (tableType == 0 && wo.getOrigin()  == 10))
			return wo.getStatus().getCode().equalsIgnoreCase("15") || wo.getStatus().getCode().equalsIgnoreCase("20");
		if (retrieveDataOption == 2 && wo.getProcessingStockRoom() != null  
				&& wo.getProcessingStockRoom().getManagedByBU() != null 
				&& wo.getProcessingStockRoom().getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Printing only needs a selection, but every other button also needs access level 0.
	 */
	public void refreshButtons(){
		boolean isFullAccess = getAccessLevel() == 0 && getAccessLevel() != 1;
		
		if(table.getSelectedRowCount() == 0){
			disableButtons();
			return;
		}
		
		btnMountingOrder.setEnabled(table.getSelectedRowCount() > 0);
		btnToCancelled.setEnabled(isFullAccess && isRowSelectedForToCancelled());
		btnToNotApproved.setEnabled(isFullAccess && isRowSelectedForToNotApproved());
		btnShowPO.setEnabled(isFullAccess && isRowSelectedForShowPO());
		btnDetAvailability.setEnabled(isFullAccess && isRowSelectedForAvailability());
		btnConfirm.setEnabled(isFullAccess && isRowSelectedForConfirm());
	}

	/**
	 * Adds the action button panel below the grid: four section titles in row 1 and the buttons in
	 * rows 2 and 3, in columns 1, 3, 5 and 6.
	 */
	protected void jbInit(){
		super.jbInit();
		
		if(res == null)
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		
		ABSGridBagPanel southPanel = new ABSGridBagPanel();
		
		JABSFaddingLabel titlePrint = new JABSFaddingLabel();
		titlePrint.setText(res.getString("titlePrint"));
		
		JABSFaddingLabel titleChangestatus = new JABSFaddingLabel();
		titleChangestatus.setText(res.getString("titleChangestatus"));
		
		JABSFaddingLabel titleOrdering = new JABSFaddingLabel();
		titleOrdering.setText(res.getString("titleOrdering"));
		
		JABSFaddingLabel titleAssigning = new JABSFaddingLabel();
		titleAssigning.setText(res.getString("titleAssigning"));
	
		
		// Each button label starts with its function key, and linkActionToButton binds that key,
		// on release, to the same action.
		btnMountingOrder = new JABSButton();
		btnMountingOrder.setText("F2 " + res.getString("btnMountingOrder"));
		btnMountingOrder.setPreferredSize(new Dimension(130, 30));
		AbstractAction workOrder = new AbstractAction("workOrder") {
			public void actionPerformed(ActionEvent e) {
				actionMountingOrder();
			}
		};
		
		linkActionToButton(workOrder,btnMountingOrder, KeyStroke.getKeyStroke(KeyEvent.VK_F2 , 0, true));
		
		btnToCancelled = new JABSButton();
		btnToCancelled.setText("F7 " + res.getString("btnToCancelled"));
		btnToCancelled.setPreferredSize(new Dimension(130, 30));
		AbstractAction cancelled = new AbstractAction("cancelled") {
			public void actionPerformed(ActionEvent e) {
				actionCancelled();
			}
		};
		linkActionToButton(cancelled,btnToCancelled, KeyStroke.getKeyStroke(KeyEvent.VK_F7 , 0, true));
		
		btnToNotApproved = new JABSButton();
		btnToNotApproved.setText("F8 " + res.getString("btnToNotApproved"));
		btnToNotApproved.setPreferredSize(new Dimension(130, 30));
		AbstractAction priority = new AbstractAction("priority") {
			public void actionPerformed(ActionEvent e) {
				actionNotApproved();
			}
		};
		linkActionToButton(priority,btnToNotApproved, KeyStroke.getKeyStroke(KeyEvent.VK_F8 , 0, true));
		
		btnShowPO = new JABSButton();
		btnShowPO.setText("F9 " + res.getString("btnShow_P_O_s"));
		btnShowPO.setPreferredSize(new Dimension(130, 30));
		AbstractAction showPO = new AbstractAction("showPO") {
			public void actionPerformed(ActionEvent e) {
				actionShowPO();
			}
		};
		linkActionToButton(showPO,btnShowPO, KeyStroke.getKeyStroke(KeyEvent.VK_F9 , 0, true));
		
		btnDetAvailability = new JABSButton();
		btnDetAvailability.setText("F10 " + res.getString("btnDetAvailability"));
		btnDetAvailability.setPreferredSize(new Dimension(130, 30));
		AbstractAction detAvailability = new AbstractAction("detAvailability") {
			public void actionPerformed(ActionEvent e) {
				actionDetAvailability();
			}
		};
		linkActionToButton(detAvailability,btnDetAvailability, KeyStroke.getKeyStroke(KeyEvent.VK_F10 , 0, true));
		
		btnConfirm = new JABSButton();
		btnConfirm.setText("F11 " + res.getString("btnConfirm"));
		btnConfirm.setPreferredSize(new Dimension(130, 30));
		AbstractAction issue = new AbstractAction("confirm") {
			public void actionPerformed(ActionEvent e) {
				actionConfirm();
			}
		};
		linkActionToButton(issue,btnConfirm, KeyStroke.getKeyStroke(KeyEvent.VK_F11 , 0, true));
				
		southPanel.addComponent(titlePrint, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.40, 0.20);
		southPanel.addComponent(titleChangestatus, 1, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.40, 0.20);
		southPanel.addComponent(titleOrdering, 1, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.40, 0.20);
		southPanel.addComponent(titleAssigning, 1, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.40, 0.20);
		
		southPanel.addComponent(btnMountingOrder, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.20, 0.20);
		southPanel.addComponent(btnToCancelled, 2, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.20, 0.20);
		southPanel.addComponent(btnShowPO, 2, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.20, 0.20);
		southPanel.addComponent(btnConfirm, 2, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.20, 0.20);
		
		southPanel.addComponent(btnToNotApproved, 3, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.20, 0.20);
		southPanel.addComponent(btnDetAvailability, 3, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.20, 0.20);
		
		add(southPanel, BorderLayout.SOUTH);
		// Every action button starts disabled until a row is selected.
		disableButtons();
	}

	/**
	 * Prints the mounting or dismounting order report for the given IDs and returns at once for a
	 * null or empty list. The IDs are stored on the server as report parameters, and the report
	 * only gets the run ID that identifies them.
	 */
	public static void actionPrintMountingDismountingOrderReport(ArrayList mountingOrderIds, boolean dismounting) throws Exception {
		ReportParam rp = null;
		if(mountingOrderIds == null || mountingOrderIds.size() == 0)
			return;
		
		ReportEngineNew ren = new ReportEngineNew(dismounting ? "DismountingOrder.rpt" : "MountingOrder.rpt");

		Language language = null;
		// The user's language is used when it translates descriptions; otherwise the language of
		// the current plant is used.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// The language is reloaded from the server by ID before its code is read.
		language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));		
		ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
	
	    Iterator it = mountingOrderIds.iterator();
	    ArrayList parameters = new ArrayList();
	    while(it.hasNext()){
	    	// Each entry must be a Long, or the cast fails and the exception goes to the caller.
	    	rp = new ReportParam(((Long)it.next()).longValue());
	    	parameters.add(rp);
	    }
	    	    
	    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	    
	    Workstation ws = ABSSettings.getWorkstationSettings();
	    // A print configuration stored for this form, report file and workstation prints directly;
	    // without one the report opens in preview.
	    if (PrintingEngineManager.getInstance().hasPrintConfiguration("MountingOrderStatusControl", ren.getReportFileName(), ws) != null) {
	    	PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "MountingOrderStatusControl", true, ren.getNoOfCopies(), ws);
	    } else {
	    	PrintingEngineManager.getInstance().printPreview(ren);
	    }
	}
	

	/**
	 * Prints the selected orders, with one report for the mounting rows and one for the
	 * dismounting rows, and then may mark them printed depending on updateWOPrinted. Rows with any
	 * other origin are skipped, and if no row qualifies nothing is printed. Errors in printing or
	 * marking are reported through ExceptionHandler.
	 */
	private void actionMountingOrder(){
		if (table.getSelectedRowCount() <= 0)
			return;
		
		try{
			int[] selectedRows = table.getSelectedRows();
			ArrayList mountingIDs = new ArrayList();
			ArrayList dismountingIDs = new ArrayList();
			boolean askQuestion = false;
			for (int i = 0; i < selectedRows.length; i++) {
				WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				if (wo.getOrigin() == 10)
					mountingIDs.add(Long.valueOf(wo.getID()));
				
				if (wo.getOrigin() == 11)
					dismountingIDs.add(Long.valueOf(wo.getID()));
				
				// The question is asked only if at least one selected order is not yet printed.
				askQuestion = askQuestion || !wo.isWorkOrderPrinted();
			}
			
			if (mountingIDs.size() <= 0 && dismountingIDs.size() <= 0)
				return;
		
			if (mountingIDs.size() > 0)
				actionPrintMountingDismountingOrderReport(mountingIDs, false);
			
			if (dismountingIDs.size() > 0)
				actionPrintMountingDismountingOrderReport(dismountingIDs, true);
			
			boolean setPrint = false;
			// The general question covers both kinds. If only mounting orders were printed, for
			// example, the mounting-specific question is shown instead.
			if (updateWOPrinted == 2 && askQuestion) {
				String question = res.getString("msgMarkPrinted");
				if (mountingIDs.size() <= 0 || dismountingIDs.size() <= 0) {
					question = mountingIDs.size() == 0 ? res.getString("msgMarkPrintedDismounting") : res.getString("msgMarkPrintedMounting");
				}
				int nRet = JOptionPane.showConfirmDialog(
						this, question, res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
				if (nRet == JOptionPane.YES_OPTION) {
					setPrint = true;
				}	
			}
			if (updateWOPrinted == 1) {
				setPrint = true;
			}
			// Each selected row goes to updateWO, which skips orders that are already printed.
			if (setPrint) {
				for (int i = 0; i < selectedRows.length; i++) {
					WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
					updateWO(wo);
				}
			}
			
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
	}
	
	
	/**
	 * Marks one order as printed in memory and then sets its column to "Y" on the server. It does
	 * nothing for already printed orders or when updateWOPrinted is neither 1 nor 2. Server
	 * failures are only logged at debug level and are not rethrown.
	 */
	private void updateWO(WorkOrder wo) {
		if (!(updateWOPrinted == 1 || updateWOPrinted == 2) || wo.isWorkOrderPrinted()) {
			return;
		}
		try {
			wo.setWorkOrderPrinted(true);
			ProxyAppServer.getInstance().getBillingMgr().updateColumn("WORKORDER", "WORKORDERPRINTED", wo.getID(), "Y", 12); 
		} catch (Exception e) {
			if (logger.isDebugEnabled()){
				logger.debug("", e);
			}
		}		
	}
	
	/**
	 * Finds the first view row with the given ID, sets its completion, mounting and confirmation
	 * dates to the given date and its status to completed, writes it back to the model and updates
	 * the buttons. If no row matches, nothing changes.
	 */
	public void updateTableForConfirm(long workOrderID, java.sql.Date date){
		if (logger.isDebugEnabled())	
		{
			logger.debug("updateTableForConfirm, workOrderID=" + workOrderID);
		}
		WorkOrder wo = null;
		for(int i=0; i<table.getRowCount(); i++){
			wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(i));
			if(wo.getID() == workOrderID){
				wo.setCompletionDate(date);
				wo.setMountingDate(date);
				wo.setConfirmationDate(date);
				
				wo.setStatus(statusCompleted);
			
				try {
					tableModel.updateObject(table.convertViewRowToModelRow(i),wo);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				refreshButtons();
				return;
			}
		}
	}

	/**
	 * The dates change only when a date is given; the status always becomes waiting for approval.
	 * If the order is no longer in the grid, only a debug message is logged.
	 */
	public void updateTableForChangeStatusToNotApproved(long workOrderID, java.sql.Date date){
		if (logger.isDebugEnabled())
		{
			logger.debug("updateTableForChangeStatusToNotApproved, workOrderID=" + workOrderID + ", date=" + date);
		}
		WorkOrder wo = null;
		for(int i=0; i<table.getRowCount(); i++){
			wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(i));
			if(wo.getID() == workOrderID){
				if (date != null) {
					wo.setExpectedMountingDate(date);
					wo.setNeededDate(date);
				}
				
				wo.setStatus(statusWaitingForApproval);
			
				try {
					tableModel.updateObject(table.convertViewRowToModelRow(i),wo);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				refreshButtons();
				return;
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("updateTableForChangeStatusToNotApproved workOrderID=" + workOrderID + " not found into grid anymore.");
		}
	}

	/**
	 * Sets the matching row to the cancelled status loaded at construction and updates the
	 * buttons; an unmatched ID only produces a debug message.
	 */
	public void updateTableForChangeStatusToCancelled(long workOrderID){
		if (logger.isDebugEnabled())
		{
			logger.debug("updateTableForChangeStatusToCancelled workOrderID=" + workOrderID);
		}
		WorkOrder wo = null;
		for(int i=0; i<table.getRowCount(); i++){
			wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(i));
			if(wo.getID() == workOrderID){
				wo.setStatus(statusCanceled);
				
				try {
					tableModel.updateObject(table.convertViewRowToModelRow(i),wo);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				refreshButtons();
				return;
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("updateTableForChangeStatusToCancelled workOrderID=" + workOrderID + " not found into grid anymore.");
		}
	}

	
	/**
	 * The dialog gets the selected order's ID, expected mounting date, deliver-from value, origin
	 * and picked flag, together with action code 900, and is disposed once its constructor
	 * returns. It reports back through updateTableForChangeStatusToCancelled on this panel.
	 */
	private void actionCancelled(){
		if (table.getSelectedRowCount() != 1)
			return;
		
		int selectedRow = table.getSelectedRow();
		
		WorkOrder wo 	 = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
		
		JDialog dlg = new ConfirmMountingOrderActionDialog(getParentFrame(), this, 900, wo.getID(), wo.getExpectedMountingDate(), wo.getDeliverFrom(), wo.getOrigin(), wo.isWorkOrderPicked());
		if(dlg != null)
			dlg.dispose();
	}

	/**
	 * Same flow as actionCancelled with action code 901; row updates arrive through
	 * updateTableForChangeStatusToNotApproved.
	 */
	private void actionNotApproved(){
		if (table.getSelectedRowCount() != 1)
			return;
		
		int selectedRow = table.getSelectedRow();
		
		WorkOrder wo 	 = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
		
		JDialog dlg = new ConfirmMountingOrderActionDialog(getParentFrame(), this, 901, wo.getID(), wo.getExpectedMountingDate(), wo.getDeliverFrom(), wo.getOrigin(), wo.isWorkOrderPicked());
		if(dlg != null)
			dlg.dispose();
	}

	/**
	 * Same flow with action code 902; row updates arrive through updateTableForConfirm.
	 */
	private void actionConfirm(){
		if (table.getSelectedRowCount() != 1)
			return;
		
		int selectedRow = table.getSelectedRow();
		
		WorkOrder wo 	 = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
		
		JDialog dlg = new ConfirmMountingOrderActionDialog(getParentFrame(), this, 902, wo.getID(), wo.getExpectedMountingDate(), wo.getDeliverFrom(), wo.getOrigin(), wo.isWorkOrderPicked());
		if(dlg != null)
			dlg.dispose();
	}

	
	/**
	 * Toolbar buttons follow the header controls, so mark-all and unmark-all are disabled together
	 * with the filter.
	 */
	protected void setHeaderControlsEnabled(boolean enabled)
	{
		super.setHeaderControlsEnabled(enabled);
		toolBar.setEnableAllButtons(enabled);
	}
	
	public void openComports() throws Exception {
        
    }
    
    public void closeComports(){
    	
    }
    
    /**
     * Column 23 gets the availability color renderer.
     */
    protected void configureTable(){
    	table.setCellRenderer(23, new AvailabilityColorCellRenderer());
    }
    
	/**
	 * Kept so that opening another purchase order view, or destroying the panel, disposes the
	 * previous dialog.
	 */
	private PurchaseOrdersPerWorkOrderDialog purchaseOrdersDialog = null;
	/**
	 * The current option is read by getCollection and the button checks; the last one is part of
	 * the populate snapshot, so changing the option forces a reload.
	 */
	private byte retrieveDataOption = 0;
	private byte lastRetrieveDataOption = 0;
	
	/**
	 * Uses the single selected row; refreshButtons enables this action only when exactly one
	 * mounting row with purchase orders is selected.
	 */
	protected void actionShowPO(){
		if(purchaseOrdersDialog != null)
			purchaseOrdersDialog.dispose();
		
		WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		
		purchaseOrdersDialog = new PurchaseOrdersPerWorkOrderDialog(getParentFrame(), wo);
		purchaseOrdersDialog.setVisible(true);
	}

	public boolean actionDestroy(boolean poolJPO){
		if(purchaseOrdersDialog != null)
			purchaseOrdersDialog.dispose();
		
		return super.actionDestroy(poolJPO);
	}
	
	/**
	 * Stores the selected IDs in selected so the same rows can be reselected after the grid
	 * reloads, then starts availability determination in the background.
	 */
	protected void actionDetAvailability(){
		try{
			int[] selectedRows = table.getSelectedRows();
			selected = new ArrayList();
			ArrayList workorders = new ArrayList();
			for(int i = 0;i < selectedRows.length;i++){
				WorkOrder wo = (WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				workorders.add(wo);
				selected.add(wo.getID());
			}
			new DetermineAvailabilityThread(workorders).start();
		}catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}

	/**
	 * Reloads only if actionsBeforeRefresh allows it, then runs actionsAfterRefresh.
	 */
	public void actionRefreshGrid() {
        if (!actionsBeforeRefresh())	return;
        
        populate(null);
        
        actionsAfterRefresh();
    }

	/**
	 * Remembers the selected row, or 0 when the first row or no row is selected, and reselects the
	 * orders stored in selected. If selected is empty, or nothing ended up selected, the
	 * remembered row is used instead.
	 */
	public void refreshAll(){
		int sav = 0;
		
		if(table.getSelectedRow()>0)
			sav = table.getSelectedRow();
		
		linesToRefresh = 0;
		refreshAll = true;
		refreshAll = false;
		
		reselectWorkOrders();
		
		if(table != null &&  (selected == null || selected.size() == 0))
			table.setRowSelectionInterval(sav, sav);
		
		if(table.getSelectedRow() < 0)
			table.setRowSelectionInterval(sav, sav);
			
		saveRowSelected = sav;
		
		refreshButtons();
	}
	
	/**
	 * Clears row 0 and then adds the view row of every model row whose ID is in selected; indices
	 * are converted because view order can differ from model order.
	 */
	public void reselectWorkOrders(){
		table.removeRowSelectionInterval(0,0);
		int rows = tableModel.getRowCount();
		for(int i=0; i<rows; i++){
			WorkOrder wo = (WorkOrder)	tableModel.getObjectAt(i);
			if(selected != null && selected.contains(wo.getID())){
				table.addRowSelectionInterval(table.convertModelRowToViewRow(i), table.convertModelRowToViewRow(i));
			}
		}
		table.repaint();
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	/**
	 * Background worker for availability determination. The constructor opens a progress dialog
	 * and a callback thread that feeds it; run calls the garment manager with the dialog's
	 * callback object, and processFinished reloads the grid and reselects the rows.
	 */
	private class DetermineAvailabilityThread extends Thread implements ABSProcessListener{
		JGenerationProgress progressDlg;
		ArrayList workorders;
		
		DetermineAvailabilityThread(ArrayList workorders) throws RemoteException {
			super();
			// Daemon, so a running determination does not keep the application alive.
			setDaemon(true);
			this.workorders = workorders;			
			progressDlg = new JGenerationProgress(res.getString("titleDetermineAvailability"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// The callback object is named after this thread's hash code, so each run gets its own
			// callback name.
			CallbackObject callbackObj = new CallbackObject (String.valueOf(hashCode()));
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}
		
		public void run() {
			try {
				ProxyAppServer.getInstance().getGarmentMgr().determineAvailability(progressDlg.getCallbackObject(), workorders, null);
			}catch(Exception ex) {
				// On failure the progress dialog is closed before the error is shown.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			}
		}
		
		public void processStarted() {
		}
		
		public void processFinished() {
			// The reload runs first, so refreshAll reselects rows in the new data.
			actionRefreshGrid();
			refreshAll();
		}
		
	}
	
	/**
	 * Does nothing when no row is selected; otherwise it reselects the same row after the
	 * inherited dialog handling and remembers it.
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		super.openDialogFromExistingRow(mode);
			
		table.setRowSelectionInterval(row, row);
		saveRowSelected = row;
	}
	
	/**
	 * Edit dialog for one mounting order row, backed by the grid's table model and showing a
	 * JMountingOrder form.
	 */
	class MountingOrderDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		
		public MountingOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleMountingOrder"));
		}
				
		protected JABSPresentationObject createPresentationObject(){
			return new JMountingOrder(true);
		}
	}
	
	/**
	 * Four options whose values are the DATE_SELECTION constants, with labels from the bundle;
	 * optionValues and optionText must stay parallel.
	 */
	public class AllRBBtnGroup extends ABSRBBtnGroupModel {
		AllRBBtnGroup() {
			
			if (res == null) {
				res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
			}
			
			optionValues = new int[4];
		    optionText = new String[4];

		    optionValues[0] = DATE_SELECTION_ALL;
		    optionText[0]=res.getString("rbAll");
		    
		    optionValues[1] = DATE_SELECTION_CREATION;
		    optionText[1]=res.getString("rbCreationDate");
		    
		    optionValues[2] = DATE_SELECTION_REQUESTED;
		    optionText[2]=res.getString("rbRequestedDate");
		    
		    optionValues[3] = DATE_SELECTION_ORDER;
		    optionText[3]=res.getString("rbOrderedDate");  
		}
	}
	
	public class AllChangeListener implements PropertyChangeListener {
	    
	    /**
	     * Any property change on the radio group reapplies the date field enabled state.
	     */
	    public void propertyChange(PropertyChangeEvent evt) {
			setRB();
	    }

	}
	/**
	 * Takes effect at the next populate, which sees the changed option as a new selection and
	 * reloads.
	 */
	public void setRetrieveDataOption(byte retrieveDataOption) {
		this.retrieveDataOption = retrieveDataOption;
	}
	public byte getRetrieveDataOption() {
		return retrieveDataOption;
	}


}
