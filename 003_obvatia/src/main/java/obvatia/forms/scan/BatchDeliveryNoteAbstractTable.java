/*
 * Abstract Swing table panel that loads the not-yet-processed delivery scans for one of four table
 * types, filtered by business unit, plant department and a date, route control or customer.
 * Callers set those filters through the setters. getCollection turns them and any incoming
 * conditions into a SelectionCriteria through buildSelectionCriteria, skips the server call when
 * the result equals the criteria of the last load, and otherwise fetches from the scan manager and
 * caches the result. Module flags and system settings are read once, lazily, by whichever flag
 * getter runs first. Table selection changes refresh the toolbar and record the selected model
 * objects, and the nested DeliveryScanDialog pushes the selected row's scan into its presentation
 * after each open or navigation step.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dto.DTOBatchDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base table panel for the scanned products of the batch delivery note form; builds the selection criteria used to refresh the grid.
 */

public abstract class BatchDeliveryNoteAbstractTable extends JABSTablePanel implements IBatchDeliveryNoteTable, ListSelectionListener {

	/**
	 * Loaded lazily in readModulesAndSystemSettings only when the SCANBYROUTE lookup fails, and
	 * reloaded on every getButtonsToolBarSpecial call.
	 */
	private transient ABSResourceBundle res;
	/**
	 * buildSelectionCriteria and determineCompletnessCheckParams cast the parent to
	 * JBatchDeliveryNote, so a parent of another type fails those casts with ClassCastException.
	 */
	private JABSPresentationObject parentDataEntryForm;

	/**
	 * Notified in registration order by fireSelectionChanged; emptied only when actionDestroy
	 * succeeds.
	 */
	private transient List<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();

	/**
	 * Guards the six flags below. It is set once every lookup has been tried, even failed ones, so
	 * a failed lookup is not retried and its flag keeps its default or fallback value.
	 */
	private boolean sysSettingsRead;
	private boolean isScanByRoute;
	private boolean hasInternalCalc;
	private boolean hasDispatchCardsActive;
	private boolean hasOutScanNoDelivery;
	private boolean isCustomerSMG;
	private boolean isCustomerEUT;

	/**
	 * Chooses the filter branch in buildSelectionCriteria: 1 date optional, 2 date required, 3
	 * positive route control id required, 4 customer required; any other value reaches the assert.
	 */
	private int tableType;
	/**
	 * -1 means no route control; table type 3 yields null criteria for any value of 0 or less.
	 */
	private long routeControlID = -1;
	private Route route = null;
	/**
	 * Set by setDate; buildSelectionCriteria does not read it, because it takes the date from
	 * getSelectedDate into a local of the same name.
	 */
	private Date date = null;
	private Customer customer = null;

	private BusinessUnit businessUnitProcessing;
	private BusinessUnit businessUnitInternal;

	private PlantDepartment plantDepartment;
	private boolean isProcessingPlantDepartment;
	/**
	 * Criteria of the last server load; getCollection compares new criteria against it to decide
	 * whether to reload, and clearPrevSelectionCriteria empties it to force a reload.
	 */
	protected SelectionCriteria prevSelCriteria;
	/**
	 * Result of the last server load, returned unchanged while the criteria stay the same.
	 */
	protected Collection recordTable;

	// keep the selected rows, so to reselect them after refreshes.
	private ArrayList prevSelectedRows;
	/**
	 * A negative value makes actionsAfterRefresh select the first row instead of a remembered one.
	 */
	private int prevSelectedRow = -1;
	// whether actionsAfterRefresh also runs the parent's actions and requests the focus
	private boolean executeActionsAfterRefresh;

	/**
	 * Registers this panel on the table's selection model, so valueChanged runs on every selection
	 * change from construction on; the access level is copied from the parent form.
	 */
	public BatchDeliveryNoteAbstractTable(JABSPresentationObject parentDataEntryForm, int tableType, boolean master, int currentConfig) {
		super(master, currentConfig);
		this.tableType = tableType;
		this.parentDataEntryForm = parentDataEntryForm;
		prevSelCriteria = new SelectionCriteria();
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void actionRefreshGrid() {
		actionRefreshGrid(true);
	}

	/**
	 * A forced refresh empties prevSelCriteria so it no longer equals freshly built criteria,
	 * making getCollection ask the server instead of returning recordTable.
	 */
	public void actionRefreshGrid(boolean forceGridRefresh) {
		if (forceGridRefresh) {
			clearPrevSelectionCriteria();
		}

		// A false result from actionsBeforeRefresh aborts the refresh before populate and leaves
		// the current rows and selection as they are.
		if (!actionsBeforeRefresh()) {
			return;
		}

		populate();
		actionsAfterRefresh();
	}

	// actions to do after the refresh.
	public void actionsAfterRefresh() {
		// With the flag off, only the row reselection runs; the parent's post-refresh actions and
		// the focus requests are skipped.
		if (!executeActionsAfterRefresh) {
			// reselect the selected rows.
			if (prevSelectedRow >= 0) {
				table.setRowSelectionInterval(prevSelectedRow, prevSelectedRow);
			} else {
				table.setRowSelectionInterval(0, 0);
			}

			return;
		}

		//do the actions for the parent
		super.actionsAfterRefresh();
		// Focus goes to the panel first and then to its table, so the table ends up owning it.
		this.requestFocus();
		this.getTable().requestFocus();

		// reselect the selected rows.
		if (prevSelectedRow >= 0) {
			table.setRowSelectionInterval(prevSelectedRow, prevSelectedRow);
		} else {
			table.setRowSelectionInterval(0, 0);
		}
	}


	public void clearPrevSelectionCriteria() {
		prevSelCriteria.resetConditions();
	}

	public void setBusinessUnitProcessing(BusinessUnit businessUnitProcessing) {
		this.businessUnitProcessing = businessUnitProcessing;
	}

	public void setBusinessUnitInternal(BusinessUnit businessUnitInternal) {
		this.businessUnitInternal = businessUnitInternal;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment,
			boolean isProcessingPlantDepartment) {
		this.plantDepartment = plantDepartment;
		this.isProcessingPlantDepartment = isProcessingPlantDepartment;
	}

	public long getPlantDepartmentId() {
		// Returns -1 when no plant department has been set.
		return plantDepartment == null ? -1 : plantDepartment.getID();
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

	/**
	 * @param executeActionsAfterRefresh the executeActionsAfterRefresh to set
	 */
	public void setExecuteActionsAfterRefresh(boolean executeActionsAfterRefresh) {
		this.executeActionsAfterRefresh = executeActionsAfterRefresh;
	}

	/**
	 * @return the executeActionsAfterRefresh
	 */
	public boolean isExecuteActionsAfterRefresh() {
		return executeActionsAfterRefresh;
	}

	/**
	 * Each selection change refreshes the toolbar buttons and snapshots the selected objects into
	 * prevSelectedRows.
	 */
	public void valueChanged(ListSelectionEvent e) {
		refreshToolbar();
		prevSelectedRows = getSelectedRows();
	}

	/**
	 * Converts each selected view index to a model index, so sorting or filtering the view does
	 * not change which object is picked; null objects are skipped, so the list can be shorter than
	 * the selection, and an empty selection gives an empty list.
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
	 * Gets the date from the upper data entry form.
	 */
	protected abstract Date getSelectedDate();


	/**
	 * Returns null when the processing business unit is missing, the internal one is missing while
	 * internal calc is active, the plant department is missing, or the table type's own
	 * requirement fails. Otherwise it works on makeCopy's result rather than the passed object and
	 * removes each BDN_ condition before adding it, so repeated calls do not stack duplicates.
	 */
	private SelectionCriteria buildSelectionCriteria(SelectionCriteria conditions) {
		if (getBusinessUnitProcessing() == null || (hasInternalCalc() && getBusinessUnitInternal() == null)) {
			return null;
		}

		if (plantDepartment == null) {
			return null;
		}

		SelectionCriteria sc = null;
		if (conditions != null) {
			sc = (SelectionCriteria) conditions.makeCopy();
		}
		// Covers both no incoming conditions and makeCopy returning null.
		if (sc == null) {
			sc = new SelectionCriteria();
		}

		//remove any existing conditions with this name and add new ones:
		SelectionCriteria.ConditionObject co = null;
		co = sc.getConditionForField("BDN_SHOW_CURRENT_PLANT");
		if (co != null) {
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("BDN_PROCESSING_PLANT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
		if (co != null) {
			sc.removeCondition(co);
		}

		// Internal plant and business unit conditions are cleared and added only while internal
		// calc is active.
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


		// The parent's show-by-plant type maps 1 to true and 2 to false; any other value leaves
		// null as the condition value.
		Boolean showByPlantType = null;

		if (((JBatchDeliveryNote) parentDataEntryForm).getShowByPlantType() == 1) {
			showByPlantType = true;
		}else if (((JBatchDeliveryNote) parentDataEntryForm).getShowByPlantType() == 2) {
			showByPlantType = false;
		}

		Date date = null;
		long customerId = -1;
		long routeId = -1;

		// Add the selection conditions to the select criteria
		sc.addCondition("BDN_SHOW_CURRENT_PLANT", 1, showByPlantType,
				9);
		sc.addCondition("BDN_PROCESSING_PLANT_ID", 1, businessUnitProcessing.getPlant().getID(),
				9);
		sc.addCondition("BDN_PROCESSING_BUSINESSUNIT_ID", 1, businessUnitProcessing.getID(),
				9);
		if (hasInternalCalc()) {
			sc.addCondition("BDN_INTERNAL_PLANT_ID", 1, businessUnitInternal.getPlant().getID(),
					9);
			sc.addCondition("BDN_INTERNAL_BUSINESSUNIT_ID", 1, businessUnitInternal.getID(),
					9);
		}

		sc.addCondition("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING", 1, Boolean.valueOf(isProcessingPlantDepartment),
				9);
		sc.addCondition("BDN_PLANT_DEPARTMENT_ID", 1, plantDepartment.getID(),
				9);

		// Each branch that needs a date or key removes the old condition before adding the new
		// one.
		switch (tableType) {
			// Type 1 adds a BDN_DATE condition only for a non-null date; with none, the old one is
			// still removed.
			case 1:
				// Add the date condition if a date is selected
				date = getSelectedDate();
				//clear then add the date condition
				co = sc.getConditionForField("BDN_DATE");
				if (co != null) {
					sc.removeCondition(co);
				}
				if (date != null) {
					sc.addCondition("BDN_DATE", 1, date, 9);
				}
				break;
			// Type 2 needs a date; without one getCollection returns null and no load happens.
			case 2:
				date = getSelectedDate();
				if (date == null) {
					return null;
				}

				//clear then add the date condition
				co = sc.getConditionForField("BDN_DATE");
				if (co != null) {
					sc.removeCondition(co);
				}

				// Add the date condition
				sc.addCondition("BDN_DATE", 1, date, 9);
				break;
			// Type 3 adds BDN_DATE even when getSelectedDate returns null.
			case 3:
				routeId = routeControlID;
				if (routeId <= 0) {
					return null;
				}

				//clear then add the routecontrol condition
				co = sc.getConditionForField("BDN_ROUTE_CONTROL_ID");
				if (co != null) {
					sc.removeCondition(co);
				}

				// Add the routeId condition
				sc.addCondition("BDN_ROUTE_CONTROL_ID", 1, routeControlID,
						9);

				date = getSelectedDate();
				//clear then add the date condition
				co = sc.getConditionForField("BDN_DATE");
				if (co != null) {
					sc.removeCondition(co);
				}
				sc.addCondition("BDN_DATE", 1, date, 9);
				break;
			// Type 4 reads the date before checking the customer and adds BDN_DATE even when it is
			// null.
			case 4:
				date = getSelectedDate();
				if (customer == null) {
					return null;
				}
				customerId = customer.getID();
				//clear then add the date condition
				co = sc.getConditionForField("BDN_DATE");
				if (co != null) {
					sc.removeCondition(co);
				}
				sc.addCondition("BDN_DATE", 1, date, 9);

				//clear then add the Customer condition
				co = sc.getConditionForField("BDN_CUSTOMER_ID");
				if (co != null) {
					sc.removeCondition(co);
				}
				// Add the customer condition
				sc.addCondition("BDN_CUSTOMER_ID", 1, customer.getID(), 9);
				break;
			// The assert only fires when assertions are enabled; otherwise the criteria are
			// returned without any type-specific condition.
			default:
				assert (false);
				break;
		}

		return sc;
	}

	/**
	 * Returns all delivery scans that haven't been processed yet for the current selection. If the
	 * selection criteria did not change since the last call, the previously loaded records are returned.
	 *
	 * @return the not processed delivery scans, or null if the selection is incomplete
	 * @throws Exception
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A null result from buildSelectionCriteria passes straight through as null, so an
		// incomplete selection loads nothing.
		SelectionCriteria sc = buildSelectionCriteria(conditions);

		if (sc == null) {
			return null;
		}

		// Same criteria as the last load: the cached recordTable is returned without a server
		// call, and with internal calc active first-line selection after populate is turned off.
		if (SelectionCriteria.compareSelectionCriteria(sc, prevSelCriteria)) {
			//Do not populate the grid, because the given SelectionCriteria is the same 
			//as the one used for the current populate of the grid
			if (hasInternalCalc) {
				setSelectFirstLineAfterPopulate(false);
			}
			return recordTable;
		}

		// prevSelCriteria is emptied and rebuilt from sc, so the next call compares against
		// exactly these criteria.
		prevSelCriteria.resetConditions();
		prevSelCriteria = prevSelCriteria.concatWithSC(sc);

		// The table type goes to the server together with the criteria; the result replaces the
		// cache.
		recordTable = ProxyAppServer.getInstance().getScanMgr().getAllNotProcessedDeliveryScansOld(tableType, sc);
		return recordTable;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getRouteControlId() {
		return routeControlID;
	}

	public void setRoute(Route r) {
		route = r;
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
		customer = c;
	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Each lookup has its own try block, so one failure does not stop the others. Module flags are
	 * checked for the current business unit's plant code, and the customer flags compare the
	 * database code ignoring case. INTERNALCALC and SCANBYROUTE failures go to
	 * ExceptionHandler.handle and leave their flags unchanged; the others are only logged and
	 * reset to false.
	 */
	private void readModulesAndSystemSettings() {
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			hasDispatchCardsActive = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DISPATCHCARDS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			hasDispatchCardsActive = false;
		}

		try {
			hasOutScanNoDelivery = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANNODELIVERY");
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
			if (res == null) {
				res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
			}
			ExceptionHandler.handle(ex, res.getString("msgErrorGettingSystemSetting") + " " + "SCANBYROUTE" + "!");
		}
		sysSettingsRead = true;
	}

	/**
	 * This getter and the five below trigger the one-time read on first use, so their first call
	 * may reach the application server.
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

	//listeners management:
	public boolean actionDestroy(boolean poolJPO) {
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
	 * Relabels the inherited modify button with the bundle text and an F2 hint, and returns null
	 * rather than a list of extra buttons.
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
		btnModify.setText(res.getString("btnModify_Text"));
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setToolTipText(res.getString("btnModify_Text") + " (F2)");
		return null;
	}

	/**
	 * One event object, carrying this panel as its source, is passed to every listener in turn.
	 */
	protected void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this);

		for (ISelectionChangedListener listener : selectionChangedListeners) {
			listener.selectionChanged(event);
		}
	}

	protected abstract void setCurrentDeliveryScanInsideDialog(JDataEntryDialog dialog, DeliveryScan deliveryScan);

	protected interface ISelectionChangedListener {


		void selectionChanged(SelectionChangedEvent event);
	}

	protected class SelectionChangedEvent {

		private BatchDeliveryNoteAbstractTable source;

		public SelectionChangedEvent(BatchDeliveryNoteAbstractTable source) {
			this.source = source;
		}

		public BatchDeliveryNoteAbstractTable getSource() {
			return source;
		}
	}

	/**
	 * Modeless entry dialog over the same table model, with its presentation kept in step with the
	 * table selection.
	 */
	protected class DeliveryScanDialog extends JDataEntryDialog {

		private transient ABSResourceBundle res = ABSResourceBundle.getBundle(
				"BatchDeliveryNote_Res");

		public DeliveryScanDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);

			setTitleForm(res.getString("lblDeliveryScan"));
		}

		/**
		 * Type 4 also shows the delivery point; the presentation gets the table type and the
		 * criteria of the last load.
		 */
		protected JABSPresentationObject createPresentationObject() {
			JDeliveryScanOld presentation = new JDeliveryScanOld(false);
			if (tableType == 4) {
				presentation.showDeliveryPoint(true);
			}

			presentation.setParentSelections(tableType, prevSelCriteria);

			return presentation;
		}

		/**
		 * Reads the selected view row, converts it to a model row and casts its object to
		 * DeliveryScan. It hands the scan to the subclass hook and then refreshes the
		 * presentation's parent selections with the current prevSelCriteria.
		 */
		protected void setCurrentDeliveryScan() {
			int row = tablePanel.getTable().getSelectedRow();
			DeliveryScan ds = (DeliveryScan) tablePanel.getTableModel().getObjectAt(tablePanel.getTable().convertViewRowToModelRow(row));

			BatchDeliveryNoteAbstractTable.this.setCurrentDeliveryScanInsideDialog(this, ds);
			((JDeliveryScanOld) getPresentationObject()).setParentSelections(tableType, prevSelCriteria);

		}

		/**
		 * Each navigation action runs the superclass step first, so setCurrentDeliveryScan reads
		 * the row that step leaves selected.
		 */
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			boolean b = super.actionOpen(mode, tablePanel, parentPresentationObject);
			setCurrentDeliveryScan();
			return b;
		}

		public synchronized boolean actionFirst() {
			boolean b = super.actionFirst();
			setCurrentDeliveryScan();
			return b;
		}

		public synchronized boolean actionLast() {
			boolean b = super.actionLast();
			setCurrentDeliveryScan();
			return b;
		}

		public synchronized boolean actionNext() {
			boolean b = super.actionNext();
			setCurrentDeliveryScan();
			return b;
		}

		public synchronized boolean actionPrevious() {
			boolean b = super.actionPrevious();
			setCurrentDeliveryScan();
			return b;
		}
	}

	/**
	 * @return Creates and returns a DTOBatchDeliveryNote with the business unit, plant department and
	 *                        plant department selection parameters for the completeness check.
	 */
	public DTOBatchDeliveryNote determineCompletnessCheckParams() {

		long processingBusinessUnitId = -1;
		long processingPlantDepartmentId = -1;
		long internalBusinessUnitId = -1;
		long internalPlantDepartmentId = -1;
		int plantDepartmentSelection = ((JBatchDeliveryNote) this.getParentPresentationObject()).getShowByPlantType();

		if (hasInternalCalc()) {
			processingBusinessUnitId = this.getBusinessUnitProcessing() == null ? -1 : this.getBusinessUnitProcessing().getID();
			internalBusinessUnitId = this.getBusinessUnitInternal() == null ? -1 : this.getBusinessUnitInternal().getID();
			long pdId = this.getPlantDepartmentId();
			if (pdId > 0) {
				if (hasInternalCalc()) {
					internalPlantDepartmentId = pdId;
				} else {
					processingPlantDepartmentId = pdId;
				}
			}


			if (((JBatchDeliveryNote) this.getParentPresentationObject()).getShowByPlantType() == 1) {
				plantDepartmentSelection = 6;
			}else if (this.isProcessingPlantDepartment()) {
				plantDepartmentSelection = 7;
			}else {
				plantDepartmentSelection = (internalPlantDepartmentId == -1) ? 4 : 0;
			}

		} else {

			processingBusinessUnitId = ABSSettings.getCurrentBusinessUnit().getID();
			processingPlantDepartmentId = -1;
			internalBusinessUnitId = -1;
			internalPlantDepartmentId = -1;
		}

		DTOBatchDeliveryNote dto = new DTOBatchDeliveryNote(-1, -1, processingBusinessUnitId, processingPlantDepartmentId,
				internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection);
		return dto;
	}

}
