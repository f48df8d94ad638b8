/*
 * Lists delivery scans that have not yet been processed, fetched from the application server's
 * scan manager and narrowed by business unit, plant department and, depending on the table type, a
 * date, a route or a customer. getCollection turns the panel's current state into selection
 * criteria with buildSelectionCriteria. When those criteria equal the ones last fetched it reuses
 * the cached list; otherwise it fetches again, and in both cases filterDataOnAllUntilDate derives
 * the displayed rows. Module and system flags are read lazily, once, on first access. Toolbar
 * buttons are built in getButtonsToolBarSpecial and re-enabled in refreshToolbar on every
 * selection change. generateDeliveryNotes groups the selected scans for a GenerateGarmentDNDialog,
 * and subclasses supply the selected date, the completeness check and address sticker printing.
 */
package obvatia.forms.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dto.DTOBatchDeliveryNote;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.forms.MainFrame;
import obvatia.models.scan.GarmentDeliveryScanTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Abstract scan grid shared by the delivery note tables; it is its own list selection listener, so
 * each selection change refreshes the toolbar.
 */
public abstract class GarmentDeliveryNoteAbstractTable extends JABSTablePanel implements IGarmentDeliveryNoteTable, ListSelectionListener {
	
	/**
	 * Callback for selection changes; fireSelectionChanged passes one event object to every
	 * registered listener in registration order.
	 */
	protected interface ISelectionChangedListener {
		void selectionChanged(SelectionChangedEvent e);
	}
	
	/**
	 * Event passed to ISelectionChangedListener; it carries only the table panel that fired it.
	 */
	protected static class SelectionChangedEvent {
		private GarmentDeliveryNoteAbstractTable source;
		public SelectionChangedEvent(GarmentDeliveryNoteAbstractTable source) {
			this.source = source;
		}
		public GarmentDeliveryNoteAbstractTable getSource() {
			return source;
		}
	}
	/**
	 * Loaded in getButtonsToolBarSpecial, and in readModulesAndSystemSettings when it is still
	 * null and a setting cannot be read.
	 */
	private transient ABSResourceBundle res;
	private JABSPresentationObject parentDataEntryForm;
	/**
	 * Registered through addSelectionChangedListener and emptied by actionDestroy once the
	 * superclass destroy succeeds.
	 */
	private transient List<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();
	/**
	 * Set to true at the end of readModulesAndSystemSettings even when some reads failed, so the
	 * flags below are read at most once per instance.
	 */
	private boolean sysSettingsRead;
	private boolean isScanByRoute;
	private boolean hasInternalCalc;
	private boolean hasDispatchCardsActive;
	private boolean hasOutScanNoDelivery;	
	private boolean isCustomerSMG;
	private boolean isCustomerEUT;
	/**
	 * Selects the criteria buildSelectionCriteria adds: 2 adds a date, 3 a route and a date, 4 a
	 * customer. Types 1 and 4 are also cut by next delivery date in filterDataOnAllUntilDate, and
	 * type 2 gets no user-instruction renderer.
	 */
	protected int tableType;
	private Route route = null;
	/**
	 * Overwritten with getSelectedDate() by buildSelectionCriteria for table types 2 and 3, so
	 * getDate reports the date last used in a query.
	 */
	private Date date = null;
	private Customer customer = null;
	private BusinessUnit businessUnitProcessing;
	private BusinessUnit businessUnitInternal;
	private PlantDepartment plantDepartment;
	private boolean isProcessingPlantDepartment;
	/**
	 * Criteria of the last server fetch; getCollection compares new criteria against it to decide
	 * whether to fetch again, and DeliveryScanDialog passes it on to the detail view.
	 */
	protected SelectionCriteria prevSelCriteria;
	/**
	 * Raw result of the last fetch; it is never filtered in place, because
	 * filterDataOnAllUntilDate builds recordTableToDisplay as a separate list from it.
	 */
	protected List<DTODeliveryScan> recordTableComplete;
	protected List<DTODeliveryScan> recordTableToDisplay;
	/**
	 * Snapshot of the selected row objects, retaken on every selection change.
	 */
	private ArrayList prevSelectedRows;
	/**
	 * View index of the lead selected row, captured just before populate and restored afterwards;
	 * -1 means no row was selected.
	 */
	private int prevSelectedRow = -1;
	
	protected JABSButton btnMarkAll;
	protected JABSButton btnUnMarkAll;
	
	protected JABSButton btnCompleteness;
	protected JABSButton btnContainerSticker;
	protected JABSButton btnGenerateDeliveryNotes;
	protected JABSButton btnPrintAddressSticker;
	
	protected JABSUserInstructionButton btnUserInstruction;
	
	/**
	 * While this is non-null, refreshToolbar leaves the enabled state of btnCompleteness
	 * untouched.
	 */
	protected CompletnessCheckDialog completnessCheckDialog;
	/**
	 * When false, actionsAfterRefresh only restores the row selection and skips the superclass
	 * handling and the focus change.
	 */
	private boolean executeActionsAfterRefresh;
	/**
	 * Created in configureTable; it also reads btnUserInstruction, so it needs the toolbar to have
	 * been built.
	 */
	private UserInstructionsColorCellRenderer renderer;
	
	
	/**
	 * Registers this panel on the selection model so valueChanged runs. Multiple-interval
	 * selection lets several scans be batched into delivery notes.
	 */
	public GarmentDeliveryNoteAbstractTable(JABSPresentationObject parentDataEntryForm, int tableType, boolean master, int currentConfig) {
		super(master, currentConfig);
		this.tableType = tableType;
		this.parentDataEntryForm = parentDataEntryForm;
		this.prevSelCriteria = new SelectionCriteria();
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		this.setParentPresentationObject(parentDataEntryForm);
		table.getSelectionModel().addListSelectionListener(this);
		
		setTitle(res.getString("titlePending_Delivery_Scans"));
		setOneFaddingLabel();
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Selection after a populate is restored by actionsAfterRefresh rather than by forcing the
		// first line.
		setSelectFirstLineAfterPopulate(false);
	}
	
	// ===== REFRESH GRID ========================================================================================
	
	/**
	 * Refreshes the grid, clearing the previous selection criteria first.
	 */
	@Override
	public void actionRefreshGrid() {
		actionRefreshGrid(true);
	}
	
	/**
	 * Refreshes the grid.
	 * @param forceGridRefresh if true, the previous selection criteria are cleared before populating
	 */
	public void actionRefreshGrid(boolean forceGridRefresh) {

		// Clearing the stored criteria makes the next comparison in getCollection fail, so the
		// data is fetched again instead of only being re-filtered.
		if (forceGridRefresh) {
			clearPrevSelectionCriteria();
		}
		// A false result from actionsBeforeRefresh aborts the refresh, so neither the selection
		// nor the grid is touched.
		if (!actionsBeforeRefresh()) {
			return;
		}
		
		// Captured before populate replaces the rows, so actionsAfterRefresh can reselect the same
		// view position.
		prevSelectedRow = table.getSelectedRow();
		populate();
		
		actionsAfterRefresh();
	}
	// ===========================================================================================================
	
	@Override
	protected void configureTable() {
		renderer = new UserInstructionsColorCellRenderer();
		// Column 22 gets the highlighting renderer on every table type except 2.
		if (tableType != 2) {
			table.setCellRenderer(22, renderer);
		}
	}
	
	/**
	 * Selects the row stored in prevSelectedRow (if this is not set, selects the first row).
	 */
	@Override
	public void actionsAfterRefresh() {
		
		// Both paths reselect the saved view index, or the first row when none was saved. The
		// index is a view position, so after a reload it can point at a different scan.
		if (!executeActionsAfterRefresh) {
			if (prevSelectedRow >= 0) {
				table.setRowSelectionInterval(prevSelectedRow, prevSelectedRow);
			}
			else {
				table.setRowSelectionInterval(0, 0);
			}
			
			return;
		}

		super.actionsAfterRefresh();
		
		// Focus is moved to the grid before reselecting, so the table's keyboard bindings act on
		// the restored row.
		this.requestFocus();
		this.getTable().requestFocus();

		if (prevSelectedRow >= 0) {
			table.setRowSelectionInterval(prevSelectedRow, prevSelectedRow);
		}
		else {
			table.setRowSelectionInterval(0, 0);
		}
	}


	// ===== OTHER METHODS =======================================================================================

	public void clearPrevSelectionCriteria() {
		// Empties the stored criteria so that the next getCollection call cannot match them and
		// must fetch from the server.
		prevSelCriteria.resetConditions();
	}	

	@Override
	public void setBusinessUnitProcessing(BusinessUnit businessUnitProcessing) {
		this.businessUnitProcessing = businessUnitProcessing;
	}
	
	@Override
	public void setBusinessUnitInternal(BusinessUnit businessUnitInternal) {
		this.businessUnitInternal = businessUnitInternal;	
	}
	
	@Override
	public void setPlantDepartment(PlantDepartment plantDepartment, boolean isProcessingPlantDepartment) {
		this.plantDepartment = plantDepartment;
		this.isProcessingPlantDepartment = isProcessingPlantDepartment;
	}

	/**
	 * Returns -1 when no department is set; determineCompletnessCheckParams only uses values
	 * greater than 0.
	 */
	public long getPlantDepartmentId() {
		return (plantDepartment == null) ? -1 : plantDepartment.getID();
	}
	
	public BusinessUnit getBusinessUnitProcessing() {
		return businessUnitProcessing;
	}
	
	public BusinessUnit getBusinessUnitInternal() {
		return businessUnitInternal;
	}

	public boolean isProcessingPlantDepartment() {
		return isProcessingPlantDepartment;
	}
	
	public void setExecuteActionsAfterRefresh(boolean executeActionsAfterRefresh) {
		this.executeActionsAfterRefresh = executeActionsAfterRefresh;
	}

	public boolean isExecuteActionsAfterRefresh() {
		return executeActionsAfterRefresh;
	}
	
	/**
	 * The include-future and include-no-date flags live in the table model; getDateSelectionMode
	 * and DeliveryScanDialog.actionOpen read them back.
	 */
	@Override
	public void setIncludeFuture(boolean val) {
		((GarmentDeliveryScanTableModel) tableModel).setIncludeFuture(val);
	}

	@Override
	public void setIncludeNoDate(boolean val) {
		((GarmentDeliveryScanTableModel) tableModel).setIncludeNoDate(val);
	}

	private boolean isIncludeFuture() {
		return ((GarmentDeliveryScanTableModel) tableModel).isIncludeFuture();
	}

	private boolean isIncludeNoDate() {
		return ((GarmentDeliveryScanTableModel) tableModel).isIncludeNoDate();
	}
	
	/**
	 * Runs on every selection change, including intermediate adjusting events, so the toolbar
	 * state always follows the current selection.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshToolbar();
		prevSelectedRows = getSelectedRows();
	}

	/**
	 * Maps each view index to its model row so sorting does not matter. Rows whose model object is
	 * null are skipped, so the list can be shorter than the selection.
	 */
	protected ArrayList getSelectedRows() {
		ArrayList selectedRows = new ArrayList();
		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++) {
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (obj != null) {
				selectedRows.add(obj);
			}
		}
		return selectedRows;
	}
	
	/**
	 * Returns null while buildSelectionCriteria cannot produce criteria, for example with no
	 * department, date, route or customer chosen. The server is contacted only when the criteria
	 * differ from the previous fetch.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {

		SelectionCriteria sc = buildSelectionCriteria(conditions);
		if (sc == null) {
			return null;
		}
		
		// Same criteria: the cached result is only re-filtered against the current selected date,
		// so for types 1 and 4 a date change alone does not cause a server call.
		if (SelectionCriteria.compareSelectionCriteria(sc, prevSelCriteria)) {
			
			// no refresh
			if (hasInternalCalc) {
				setSelectFirstLineAfterPopulate(false);
			}
			
			filterDataOnAllUntilDate();
			return recordTableToDisplay;
		}

		// Resetting before concatenating leaves prevSelCriteria holding exactly the conditions of
		// sc.
		prevSelCriteria.resetConditions();
		prevSelCriteria = prevSelCriteria.concatWithSC(sc);
		
		// new refresh
		recordTableComplete = ProxyAppServer.getInstance().getScanMgr().getAllNotProcessedDeliveryScans(tableType, sc);
		
		filterDataOnAllUntilDate();
		
		return recordTableToDisplay;
	}
	
	// ================================================================
	
	private SelectionCriteria buildSelectionCriteria(SelectionCriteria conditions) {

		// Without a processing business unit, or without an internal one while internal
		// calculation is active, no query can be built.
		if ((businessUnitProcessing == null || (hasInternalCalc() && (businessUnitInternal == null)))) {
			return null;
		}

		if (plantDepartment == null) {
			return null;
		}
		
		SelectionCriteria sc = null;
		if (conditions != null) {
			// When makeCopy yields null, or no conditions were passed, the method falls back to
			// new empty criteria.
			sc = (SelectionCriteria) conditions.makeCopy();
		}
		if (sc == null) {
			sc = new SelectionCriteria();
		}

		SelectionCriteria.ConditionObject co = null;
		
		// --- current plant ------------------------
		co = sc.getConditionForField("BDN_SHOW_CURRENT_PLANT");
		if (co != null) {
			sc.removeCondition(co);
		}

		// --- Plant/BU -----------------------------
		co = sc.getConditionForField("BDN_PROCESSING_PLANT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		
		// --- plant department ---------------------
		co = sc.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
		if (co != null) {
			sc.removeCondition(co);
		}
		
		// --- internal -----------------------------
		if (hasInternalCalc()) {
			co = sc.getConditionForField("BDN_INTERNAL_PLANT_ID");
			if (co != null) {
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
			if (co != null) {
				sc.removeCondition(co);
			}
		}

		// plant type 1 -> true, 2 -> false, anything else -> no value
		Boolean showByPlantType = null;
		if (((JGarmentDeliveryNote) parentDataEntryForm).getShowByPlantType() == 1) {
			showByPlantType = true;
		} else if (((JGarmentDeliveryNote) parentDataEntryForm).getShowByPlantType() == 2) {
			showByPlantType = false;
		}
		
		long routeId = -1;
		
		// showByPlantType is added even when null, so the field is present in every criteria built
		// here.
		sc.addCondition("BDN_SHOW_CURRENT_PLANT", 1, showByPlantType, 9);

		// set current plant/BU ---
		sc.addCondition("BDN_PROCESSING_PLANT_ID", 1, businessUnitProcessing.getPlant().getID(), 9);
		sc.addCondition("BDN_PROCESSING_BUSINESSUNIT_ID", 1, businessUnitProcessing.getID(), 9);

		// set department field ---
		sc.addCondition("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING", 1, isProcessingPlantDepartment(), 9);
		sc.addCondition("BDN_PLANT_DEPARTMENT_ID", 1, plantDepartment.getID(), 9);
		
		// set internal plant/BU
		if (hasInternalCalc()) {
			sc.addCondition("BDN_INTERNAL_PLANT_ID", 1, businessUnitInternal.getPlant().getID(), 9);
			sc.addCondition("BDN_INTERNAL_BUSINESSUNIT_ID", 1, businessUnitInternal.getID(), 9);
		}
		
		// For types 2 and 3 the date, and for type 3 also the route, must be set; a missing value
		// returns null, which makes getCollection return null as well.
		switch (tableType) {
			case 2: 
				date = getSelectedDate();
				if (date == null) {
					return null;
				}

				co = sc.getConditionForField("BDN_DATE");
				if (co != null) {
					sc.removeCondition(co);
				}
				
				sc.addCondition("BDN_DATE", 1, date, 9);
				break;
				
			case 3: 
				date = getSelectedDate();
				if ((route == null) || (date == null)) {
					return null;
				}
				
				co = sc.getConditionForField("BDN_ROUTE_ID");
				if (co != null) {
					sc.removeCondition(co);
				}
				
				sc.addCondition("BDN_ROUTE_ID", 1, route.getID(), 9);
				
				co = sc.getConditionForField("BDN_DATE");
				if (co != null) {
					sc.removeCondition(co);
				}
				
				sc.addCondition("BDN_DATE", 1, date, 9);
				break;
	
			case 4: 
				if (customer == null) {
					return null;
				}

				co = sc.getConditionForField("BDN_CUSTOMER_ID");
				if (co != null) {
					sc.removeCondition(co);
				}

				sc.addCondition("BDN_CUSTOMER_ID", 1, customer.getID(), 9);
				break;
				
			default:
				// Any table type other than 2, 3 or 4 reaches this branch, which adds no
				// type-specific condition.
				assert (false);
		}

		return sc;
	}
	
	/**
	 * Rebuilds recordTableToDisplay as a copy of the complete list. Only types 1 and 4 with a
	 * selected date are narrowed: with a selected date of the 10th, a scan due on the 12th is
	 * dropped, while scans due on the 10th or earlier stay.
	 */
	private void filterDataOnAllUntilDate() {
		Date selDate = getSelectedDate();
		
		this.recordTableToDisplay = new ArrayList<DTODeliveryScan>();
		this.recordTableToDisplay.addAll(this.recordTableComplete);
		
		if ((tableType == 1 || tableType == 4) && (selDate != null)) {
			// remove scans whose next delivery date is after the selected date
			this.recordTableToDisplay.removeIf(ds -> 
				ABSUtil.compareSQLDates(selDate, ds.getNextDelDate()) == -1
			);
		}
	}

	// ================================================================
	
	public int getDateSelectionMode() {
		int ret = 2; // default

		if (!isIncludeFuture()) {
			if (!isIncludeNoDate()) {
				ret = 3;
			} else {
				ret = 1;
			}
		} else {
			if (!isIncludeNoDate()) {
				ret = 4;
			} else {
				ret = 2;
			}
		}

		return ret;
	}

	/**
	 * Returns the single next delivery date shared by all selected scans. It returns null with no
	 * error message when nothing is selected. It shows an error and returns null when a scan has
	 * no date or two dates differ; for example dates of the 5th, 5th and 6th fail at the third
	 * row.
	 */
	private Date validateDateForDS() {
		// check the date for all selected DeliveryScan   
		int[] selected = table.getSelectedRows();
		if (selected.length <= 0) {
			return null;
		}
		
		Date deliveryDate = null;

		for (int i = 0; i < selected.length; i++) {
			DTODeliveryScan ds = (DTODeliveryScan) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
			
			if (ds != null) {

				// get the delivery date
				if (ds.getNextDelDate() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgDelivery_Date_notNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return null;
				} else if (deliveryDate != null && ABSUtil.compareSQLDates(deliveryDate, ds.getNextDelDate()) != 0) {
					JOptionPane.showMessageDialog(this, res.getString("msgDelivery_Date_different"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return null;
				} else {
					deliveryDate = ds.getNextDelDate();
				}
			}
		}

		return deliveryDate;
	}

	/**
	 * Read by buildSelectionCriteria and filterDataOnAllUntilDate; null blocks loading for types 2
	 * and 3 and turns off the date filter for types 1 and 4.
	 */
	protected abstract Date getSelectedDate();
	
	public int getTableType() {
		return tableType;
	}

	public void setRoute(Route r) {
		this.route = r;
	}
	
	public Route getRoute() {
		return route;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
	
	public void setCustomer(Customer c) {
		this.customer = c;
	}
	
	public Customer getCustomer() {
		return customer;
	}
	
	/**
	 * Each flag is read in its own try block, so one failing lookup does not stop the others. Most
	 * failures are only logged and set the flag to false. Failures for internal calculation and
	 * scan-by-route go through ExceptionHandler.handle and leave the field at its prior value.
	 */
	private void readModulesAndSystemSettings() {
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			hasDispatchCardsActive = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DISPATCHCARDS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			hasDispatchCardsActive = false;
		}
		
		try {
			hasOutScanNoDelivery =ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"OUTSCANNODELIVERY");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			hasOutScanNoDelivery = false;
		}
		
		try {
			isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			isCustomerSMG = false;
		}

		try {
			isCustomerEUT = CustomerCode.EUT.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			isCustomerEUT = false;
		}

		try {
			isScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
		} catch (Exception ex) {
			// The bundle may not be loaded yet when this runs before the toolbar is built, so it
			// is fetched here to build the error text.
			if (res == null) {
				res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
			}
			ExceptionHandler.handle(ex, res.getString("msgErrorGettingSystemSetting") + " " + "SCANBYROUTE" + "!");
		}

		sysSettingsRead = true;
	}
	
	/**
	 * Each flag accessor triggers the one-time read on its first call, so the flags are never used
	 * before being loaded.
	 */
	protected boolean hasInternalCalc() {
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return hasInternalCalc;
	}

	protected boolean hasDispatchCardsActive() {
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return hasDispatchCardsActive;
	}
	
	protected boolean hasOutScanNoDelivery() {
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return hasOutScanNoDelivery;
	}
	
	protected boolean isCustomerSMG() {
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return isCustomerSMG;
	}

	protected boolean isCustomerEUT() {
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return isCustomerEUT;
	}
	
	protected boolean isScanByRoute() {
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return isScanByRoute;
	}
	
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Listeners are cleared only when the superclass reports the destroy succeeded; otherwise
		// they stay registered.
		boolean b = super.actionDestroy(poolJPO);
		if (b) {
			selectionChangedListeners.clear();
		}
		return b;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}
	
	/**
	 * Also loads the resource bundle that other methods rely on. Function keys F4, F6, F8 and F12
	 * and Ctrl+I, Ctrl+A and Ctrl+U are bound here. The container sticker button depends on a
	 * workstation setting and the address sticker button on a plant module, so both may stay null.
	 */
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
		
		btnModify.setText(res.getString("btnModify_Text"));
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setToolTipText(res.getString("btnModify_Text") + " (F2)");
		
		// The superclass may return no list, in which case a new one is started.
		ArrayList<JABSButton> list = super.getButtonsToolBarSpecial();
		if (list == null)
			list = new ArrayList<JABSButton>();

		
		//------------------CompletnessCheck button----------------------------------------------------
			btnCompleteness = new JABSButton(true);
			btnCompleteness.setText("F4 " + res.getString("btnCompleteness"));
			btnCompleteness.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/completeness.gif"));
			
			AbstractAction actionCompleteness = new AbstractAction("completnessCheck") {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionCompletenessCheck();
				}
			};
			linkActionToButton(actionCompleteness, btnCompleteness, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
			list.add(btnCompleteness);


		if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
			btnContainerSticker = new JABSButton(true);
			btnContainerSticker.setText("F6 " + res.getString("btnContainerSticker"));
			btnContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));
			
			AbstractAction actionContainerSticker = new AbstractAction("containerSticker") {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionContainerSticker();
				}
			};
			linkActionToButton(actionContainerSticker, btnContainerSticker, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));
			list.add(btnContainerSticker);
		}

		
		//-----------------Generate delivery notes from selected delivery scans button----------------
		btnGenerateDeliveryNotes = new JABSButton(true);
		btnGenerateDeliveryNotes.setTABTraverseable(false);
		btnGenerateDeliveryNotes.setText("F8 " + res.getString("btnMakeDelNote_Text"));
		btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnGenerateDeliveryNotes.setToolTipText(res.getString("btnMakeDelNote_Text"));	
		// Starts disabled; refreshToolbar enables it once the grid has rows.
		btnGenerateDeliveryNotes.setEnabled(false);
		
		AbstractAction actionGenerateDeliveryNotes = new AbstractAction("generateDeliveryNote") {
			@Override
			public void actionPerformed(ActionEvent e) {
				generateDeliveryNotes();
			}
		};
		linkActionToButton(actionGenerateDeliveryNotes, btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
		list.add(btnGenerateDeliveryNotes);
		

		//------------------User Instruction button----------------------------------------------------
		btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "GarmentDeliveryNote");
		AbstractAction actionUserInstruction = new AbstractAction("userIstructions") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows instructions for the customer shared by the whole selection;
				// getSelectedCustomer returns null for mixed or empty selections.
				btnUserInstruction.showManualInfo(getSelectedCustomer());
			}
		};
		linkActionToButton(actionUserInstruction, btnUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true));
		linkActionToTable(actionUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, false));
		list.add(btnUserInstruction);
		
		
		//-----------------Print customer address sticker button (if print address sticker module is valid)---
		try {
			// A failed module lookup is reported and the button is left out, and refreshToolbar
			// null-checks it for that reason.
			boolean hasPrintAddressSticker = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTADDRESSSTICKER");
			
			if ((hasPrintAddressSticker)) {
				btnPrintAddressSticker = new JABSButton(true);
				btnPrintAddressSticker.setTABTraverseable(false);
				btnPrintAddressSticker.setText(res.getString("btnPrintAddressSticker"));
				btnPrintAddressSticker.setToolTipText(res.getString("btnPrintAddressSticker_Tooltip"));
				btnPrintAddressSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));
				btnPrintAddressSticker.setEnabled(true);

				AbstractAction printCustomerAddressStickerAction = new AbstractAction("printAddressSticker") {
					@Override
					public void actionPerformed(ActionEvent e) {
						actionPrintAdressSticker();
					}
				};
				linkActionToButton(printCustomerAddressStickerAction, btnPrintAddressSticker, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));

				list.add(btnPrintAddressSticker);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		//-----------Buttons mark & unmark all-----------------------------------------------------
		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("markall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		};
		// The WHEN_IN_FOCUSED_WINDOW map makes Ctrl+A work wherever focus is in the window. Clicks
		// go through the ActionListener, keystrokes through the ActionMap entry.
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true), "markall");
		btnMarkAll.getActionMap().put(markAllAction.getValue(AbstractAction.NAME), markAllAction);
		btnMarkAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		});
		list.add(btnMarkAll);

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));						
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		};
		// Same wiring as mark all, with Ctrl+U clearing the selection.
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true), "unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(AbstractAction.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		});
		list.add(btnUnMarkAll);
		
		//---------------------------------------------------------------------------------
		return list;
	}

	/**
	 * Enable rules: mark and unmark need access level 0 and a non-empty grid. Completeness,
	 * container sticker and modify need exactly one selected row. Generate and address sticker
	 * follow whether the grid has rows. Access level 1 then turns modify and generate back off.
	 */
	@Override
	protected void refreshToolbar() {
		
		super.refreshToolbar();		
		
		boolean gridFilled = tableModel.getRowCount() != 0;
		boolean fullAccess = getAccessLevel() == 0;

		// btnMarkAll, btnUnMarkAll and btnGenerateDeliveryNotes are used without null checks, so
		// this must only run after getButtonsToolBarSpecial has created them.
		btnMarkAll.setEnabled(fullAccess && gridFilled);
		btnUnMarkAll.setEnabled(fullAccess && gridFilled);
		
		if (btnCompleteness != null && completnessCheckDialog == null) {
			btnCompleteness.setEnabled(table.getSelectedRows().length == 1);
		}
		
		if (btnContainerSticker != null) {
			btnContainerSticker.setEnabled(table.getSelectedRows().length == 1);
		}
		
		if (getTableModel().getRowCount() > 0) {
			btnModify.setEnabled(table.getSelectedRows().length == 1);
			// Generate is enabled even with no selected row; validateDateForDS then returns null
			// and nothing is generated.
			btnGenerateDeliveryNotes.setEnabled(true);
			
			if (btnPrintAddressSticker != null) {
				btnPrintAddressSticker.setEnabled(true);
			}

		} else {
			btnGenerateDeliveryNotes.setEnabled(false);
			
			if (btnPrintAddressSticker != null) {
				btnPrintAddressSticker.setEnabled(false);
			}
		}
		if (getAccessLevel() == 1) {
			btnModify.setEnabled(false);
			btnGenerateDeliveryNotes.setEnabled(false);
		}
				
		if (btnUserInstruction != null) {
			// Enabled only when the selection belongs to one customer who has user instructions.
			btnUserInstruction.setEnabled(gridFilled && btnUserInstruction.hasUserInstruction(getSelectedCustomer()));
		}
	}
	
	/**
	 * A new event is created per call, and listeners run synchronously on the calling thread.
	 */
	protected void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this);
		for (ISelectionChangedListener listener : selectionChangedListeners) {
			listener.selectionChanged(event);
		}
	}

	// ===== EXECUTE ACTIONS ====================================================================================
	 
	protected abstract void actionCompletenessCheck();
	protected abstract void actionPrintAdressSticker();
	
	// ===========================================================================================================
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares this panel's table model, so it works on the same rows as the grid.
		return new DeliveryScanDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		// The model is created with this panel's table type, which it keeps for its own use.
		return new GarmentDeliveryScanTableModel(tableType);
	}

	// ===========================================================================================================

	public void actionMarkAll() {
		// Selects every row through the last index; the explicit toolbar refresh follows the new
		// selection at once.
		table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
		refreshToolbar();
	}
	
	public void actionUnMarkAll() {
		// Clears the selection, so the selection-dependent buttons are disabled.
		table.clearSelection();
		refreshToolbar();
	}
	
	// ===========================================================================================================
	
	protected void setCurrentDeliveryScanInsideDialog(JDataEntryDialog dialog, DTODeliveryScan ds) {
		// A null scan leaves the dialog as it is. Otherwise the scan's route, customer,
		// department, distribution point and delivery point, plus this panel's department id, are
		// pushed into the dialog's JDeliveryScan.
		if (ds == null) {
			return;
		}
		
		((JDeliveryScan) dialog.getPresentationObject()).setRedisplayFields(
						ds.getRoute(), 
						ds.getCustomer(), 
						ds.getDepartment(), 
						ds.getDistributionPoint(), 
						getPlantDepartmentId(), 
						ds.getDeliveryPoint());		
	}
	
	// ===========================================================================================================
	
	protected class DeliveryScanDialog extends JDataEntryDialog {
		
		/**
		 * Separate bundle instance owned by the dialog, so it does not depend on the outer panel's
		 * bundle having been loaded.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");

		public DeliveryScanDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);

			setTitleForm(res.getString("lblDeliveryScan"));
		}

		@Override
		public void setMode(int dialogMode) {
			super.setMode(dialogMode);
			setTextLabel(res.getString("titleDetailedDeliveryScan"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			JDeliveryScan presentation = new JDeliveryScan(false);
			return presentation;
		}
		
		/**
		 * Gives the detail view the grid's include flags plus the criteria of the last fetch,
		 * before opening, so it filters the same way as the grid.
		 */
		@Override
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("BDN_INCLUDE_FUTURE", 1, isIncludeFuture(), 9);
			sc.addCondition("BDN_INCLUDE_NODATE", 1, isIncludeNoDate(), 9);

			sc = sc.concatWithSC(prevSelCriteria);
			
			((JDeliveryScan) getPresentationObject()).setParentSelections(tableType, sc);
			
			boolean b = super.actionOpen(mode, tablePanel, parentPresentationObject);

			return b;
		}
		
		@Override
		public synchronized boolean actionFirst() {
			
			// This and the other navigation overrides only delegate to the superclass under this
			// dialog's lock.
			boolean b = super.actionFirst();

			return b;
		}

		@Override
		public synchronized boolean actionLast() {
			boolean b = super.actionLast();

			return b;
		}

		@Override
		public synchronized boolean actionNext() {
			boolean b = super.actionNext();

			return b;
		}

		@Override
		public synchronized boolean actionPrevious() {
			boolean b = super.actionPrevious();

			return b;
		}
	}
	
	/**
	 * Paints a row in the user-info color when its customer has user instructions. setBackground
	 * on DefaultTableCellRenderer stores the unselected background, which the next super call
	 * applies, so selected rows keep the selection colors.
	 */
	public class UserInstructionsColorCellRenderer extends DefaultTableCellRenderer {
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			
			IABSTableModel model = getTableModel();
			
			if (model != null) {
				
				// The renderer is reused for every cell, so the previous cell's color is cleared
				// before the first super call.
				setBackground(null);
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				
				if (!(table instanceof JABSTable)) {
					return comp;
				}
				
				int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
				DTODeliveryScan ds = (DTODeliveryScan) model.getObjectAt(modelRow);
				
				Color color = table.getBackground();
				// Scans without a row object get -1 and, like any id of 0 or less, are never
				// highlighted.
				long custId = (ds != null) ? ds.getCustomer().getID() : -1;
				if (custId > 0 && btnUserInstruction.hasUserInstruction(custId)) {
					color = ABSSettings.COLOR_USERINFO;
				}
				
				setBackground(color);
			}

			// The second call applies the color chosen above; when there is no model, the cell is
			// rendered with no custom color.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}
	
	/**
	 * Builds the completeness-check parameters with -1 meaning none. Without internal calculation,
	 * only the current business unit is set, and the selection code is the parent's
	 * show-by-plant-type value. With it, both business units are taken from this panel, a positive
	 * department id goes into internalPlantDepartmentId, and the code becomes 6, 7, 4 or 0.
	 */
	public DTOBatchDeliveryNote determineCompletnessCheckParams() {
		long processingBusinessUnitId = -1; 
		long processingPlantDepartmentId = -1;
		long internalBusinessUnitId = -1; 
		long internalPlantDepartmentId = -1;
		int plantDepartmentSelection = ((JGarmentDeliveryNote) getParentPresentationObject()).getShowByPlantType();
		
		if (hasInternalCalc()) {
			processingBusinessUnitId = (getBusinessUnitProcessing() == null) ? -1 : getBusinessUnitProcessing().getID(); 
			internalBusinessUnitId = (getBusinessUnitInternal() == null) ? -1 : getBusinessUnitInternal().getID();
			
			long pdId = getPlantDepartmentId();
			if (pdId > 0) {
				if (hasInternalCalc()) {
					internalPlantDepartmentId = pdId;
				}
				else {
					processingPlantDepartmentId = pdId;
				}
			}

			// Example: show-by-plant-type 2, not a processing department, department id 15 gives
			// code 0; the same with no department gives 4.
			if (((JGarmentDeliveryNote) getParentPresentationObject()).getShowByPlantType() == 1) {
				plantDepartmentSelection = 6;
			}
			else 
			if (isProcessingPlantDepartment()) {
				plantDepartmentSelection = 7;
			}
			else {
				plantDepartmentSelection = (internalPlantDepartmentId == -1) ? 4 : 0;
			}
		}
		else {
			processingBusinessUnitId = ABSSettings.getCurrentBusinessUnit().getID(); 
			processingPlantDepartmentId = -1;
			internalBusinessUnitId = -1; 
			internalPlantDepartmentId = -1;
		}
		
		DTOBatchDeliveryNote dto = new DTOBatchDeliveryNote(-1, -1, processingBusinessUnitId, processingPlantDepartmentId, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection);
		return dto;
	}

	/**
	 * Reads only the first selected row; refreshToolbar enables this button only when exactly one
	 * row is selected. A missing route or distribution point is sent as -1, and the sticker count
	 * comes from the parent form.
	 */
	protected void actionContainerSticker() {
		int[] rows = table.getSelectedRows();
		int modelRow = table.convertViewRowToModelRow(rows[0]);
		DTODeliveryScan ds = (DTODeliveryScan) getTableModel().getObjectAt(modelRow);
		
		if (ds != null) {
			((JGarmentDeliveryNote) getParentPresentationObject()).printContainerStickers(
																	(ds.getRouteControl() != null) && (ds.getRouteControl().getRoute() != null) ? ds.getRouteControl().getRoute().getID() : -1,
																	(ds.getDistributionPoint() != null) ? ds.getDistributionPoint().getID() : -1,
																	ds.getDeliveryPoint().getID(),
																	ds.getCustomer().getID(),
																	((ds.getNextDelDate() != null) ? ds.getNextDelDate() : null),
																	((JGarmentDeliveryNote) getParentPresentationObject()).getContainerStickersNo()
																	);
		}
	}
	
	protected GenerateGarmentDNDialog generateDeliveryNotes() {
		// Stops unless all selected scans share one next delivery date, which is then passed to
		// the dialog.
		Date nextDelDate = validateDateForDS();
		if (nextDelDate == null) {
			return null;
		}
		
		int[] selected = table.getSelectedRows();
		// These lists collect distinct values through contains, so their equality decides what
		// counts as a duplicate.
		ArrayList<CustomerLink> customers = new ArrayList<CustomerLink>();
		ArrayList<Route> routes = new ArrayList<Route>();
		ArrayList<RouteControl> routeControls = new ArrayList<RouteControl>();
		ArrayList<DistributionPointLink> distributionPoints = new ArrayList<DistributionPointLink>();
		ArrayList<DepartmentLink> departments = new ArrayList<DepartmentLink>();
		ArrayList<DeliveryPointLink> delPoints = new ArrayList<DeliveryPointLink>();
		HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId = new HashMap<Long, HashMap<Long, ArrayList<Long>>>();
		
		for (int i = 0; i < selected.length; i++) {
			DTODeliveryScan ds = (DTODeliveryScan) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
			
			if (ds != null) {
				
				if (ds.getRoute() != null) {
					if (!routes.contains(ds.getRoute())) {
						routes.add(ds.getRoute());
					}
				}
				
				if (!customers.contains(ds.getCustomer())) {
					customers.add(ds.getCustomer());
				}
				
				if (!departments.contains(ds.getDepartment())) {
					departments.add(ds.getDepartment());
				}
				
				if (!delPoints.contains(ds.getDeliveryPoint())) {
					delPoints.add(ds.getDeliveryPoint());
				}
				
				if (ds.getDistributionPoint() != null) {
					// The scan's department link is attached to its distribution point before
					// collecting, so the dialog sees each point with its department.
					ds.getDistributionPoint().setDepartmentLink(ds.getDepartment());
					if (!distributionPoints.contains(ds.getDistributionPoint())) {
						distributionPoints.add(ds.getDistributionPoint());
					}
				}

				// group delivery points per route control and customer
				RouteControl rcKey = ds.getRouteControl();
				if (rcKey != null) {
					// A route control with a negative id but a positive route id gets the route's
					// negated id, for example route 42 gives -42. Dummies of one route then share
					// a key and different routes stay apart. This changes the scan's own route
					// control object.
					if (rcKey.getID() < 0 && rcKey.getRoute() != null && rcKey.getRoute().getID() > 0) {
						// this is a dummy route control => set a unique id for it
						rcKey.setID(-1L * rcKey.getRoute().getID());
					}
					if (!routeControls.contains(rcKey)) {
						routeControls.add(rcKey);
					}
				}

				// A row whose route control is null is not grouped. Grouping is by route control id
				// first, then customer id, then a list of delivery point ids; a delivery point is
				// appended once per selected row, so two rows for the same point give a duplicate
				// id in the list.
				if (rcKey == null) {
					continue;
				}
				HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(rcKey.getID());
				if (deliveryPointsPerCustomerId == null) {
					deliveryPointsPerCustomerId = new HashMap<Long, ArrayList<Long>>();
				}
				
				Long key = ds.getCustomer().getID();
				ArrayList<Long> delPointsOfCustomer = deliveryPointsPerCustomerId.get(key);
				if (delPointsOfCustomer == null) {
					delPointsOfCustomer = new ArrayList<Long>();
				}
				
				delPointsOfCustomer.add(ds.getDeliveryPoint().getID());
				deliveryPointsPerCustomerId.put(key, delPointsOfCustomer);
				
				deliveryPointsPerCustomerAndRouteControlId.put(rcKey.getID(), deliveryPointsPerCustomerId);
			}
		}
		
		// The delivery calendar is used only when the selection holds exactly one distinct
		// customer.
		boolean useDeliveryCalendar = (customers == null || customers.size() != 1) ? false : true;
		
		GenerateGarmentDNDialog makeDialog = new GenerateGarmentDNDialog(
																	  MainFrame.getInstance(), 
																	  getParentPresentationObject(), 
																	  useDeliveryCalendar, 
																	  0
																	  );
		// The dialog receives the grouping map and route controls, then the collected lists with
		// the shared date and the date selection mode.
		makeDialog.setParentTable(this, table.getSelectedRows());
		makeDialog.setDeliveryPointsToBeProcessed(deliveryPointsPerCustomerAndRouteControlId, routeControls);
		makeDialog.setRedisplayFields(routes, customers, departments, distributionPoints, delPoints, nextDelDate, getDateSelectionMode());
		makeDialog.setParentTable(this, table.getSelectedRows());
		
		return makeDialog;
	}
	
	/**
	 * Returns null for an empty selection or when any selected row has a different customer id
	 * than the first. Otherwise it returns the customer from the last selected row's link, whose
	 * id matches the first.
	 */
	protected Customer getSelectedCustomer() {
		
		int no = table.getSelectedRowCount();
		if (no < 1) {
			return null;
		}
		
		int[] rows = table.getSelectedRows();
		int modelRow = table.convertViewRowToModelRow(rows[0]);
		DTODeliveryScan sd = (DTODeliveryScan) getTableModel().getObjectAt(modelRow);
		long custID = sd.getCustomer().getID();

		for (int i = 1; i < no; i++) {
			modelRow = table.convertViewRowToModelRow(rows[i]);
			sd = (DTODeliveryScan) getTableModel().getObjectAt(modelRow);
			if (sd.getCustomer().getID() != custID) {
				return null;
			}
		}

		Customer cust = sd.getCustomerFromCustomerLink();
		return cust;
	}
}
