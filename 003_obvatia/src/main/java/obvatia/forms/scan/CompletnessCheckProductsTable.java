/*
 * Lists per-product counts for a completeness check, loaded from the scan manager with criteria
 * built from the customer, department, route, date, batch number, business units and plant
 * departments fixed at construction. The superclass constructor builds the header with a date
 * field. Once the fields are stored, the constructor sets that date from the route date and hooks
 * date changes to populateGrid, so picking another date reloads the grid. onlyDeliveryDays and
 * selectedStart can still change through their setters and take effect on the next load.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Route;
import obvatia.models.scan.CompletnessCheckProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The per-product counts of a completeness check of a customer (department, route) on a date:
 * what came in, what is in repair, rewash, stock and what went out.
 */
public class CompletnessCheckProductsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run only after the superclass constructor returns. createHeaderPanel runs
	 * inside that constructor, so it loads the bundle itself instead of reading this field, which
	 * is still null then.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("CompletenessCheck_Res");
	private final String parentDialogCode;
	private final Customer customer;
	private final Department department;
	private final Route route;
	private final String batchNumber;
	private final long processingBusinessUnitID;
	private final long processingPlantDepartmentId;
	private final long internalBusinessUnitID;
	private final long internalPlantDepartmentId;
	private final int plantDepartmentSelection;
	private final boolean garmentBatchSort;
	private boolean onlyDeliveryDays;
	private int selectedStart;
	/* Set while the header is built (from the superclass constructor), so no initializer. */
	private JABSDateField dfDate;

	public CompletnessCheckProductsTable(JDialog dialog, String parentDialogCode, Customer customer, Department department,
			Route route, boolean outscanConfirmChangeCust, boolean outscanConfirmChangeDept,
			boolean outscanConfirmChangeRoute, Date routeDate, boolean enableDateSelection, boolean keepRouteDate,
			String batchNumber, long processingBusinessUnitID, long processingPlantDepartmentId,
			long internalBusinessUnitID, long internalPlantDepartmentId, int plantDepartmentSelection,
			boolean garmentBatchSort) {
		// None of the final fields assigned below is set yet while the superclass constructor
		// runs, so any override it calls sees them as null or zero.
		super(false, 0);
		this.parentDialogCode = parentDialogCode;
		this.customer = customer;
		this.department = department;
		this.route = route;
		this.batchNumber = batchNumber;
		this.processingBusinessUnitID = processingBusinessUnitID;
		this.processingPlantDepartmentId = processingPlantDepartmentId;
		this.internalBusinessUnitID = internalBusinessUnitID;
		this.internalPlantDepartmentId = internalPlantDepartmentId;
		this.plantDepartmentSelection = plantDepartmentSelection;
		this.garmentBatchSort = garmentBatchSort;
		dfDate.setDate(routeDate);
		// The date can be changed only when selection is enabled and the route date is not kept.
		// For example, enableDateSelection true with keepRouteDate true leaves the field disabled.
		dfDate.setEnabled(enableDateSelection && !keepRouteDate);
		// Added after setDate, so setting the initial route date cannot reach this listener.
		dfDate.addDateChangeListener(e -> populateGrid());
		// A null customer gives just the bundle title, with no trailing space.
		setTitle(res.getString("Title") + (customer == null ? "" : " " + customer.getName()));
	}

	@Override
	protected void createHeaderPanel() {
		dfDate = new JABSDateField();
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(new JLabel(ABSResourceBundle.getBundle("CompletenessCheck_Res").getString("lblDate")));
		headerPanel.add(dfDate);
	}

	/** Hook: the columns of items not delivered are shown. */
	public boolean isShowNoDeliveryColumns() {
		// Read once, by initTableModel, so an override decides the column set only when the table
		// is created.
		return false;
	}

	/** Hook: the check may be made for the whole customer. */
	public boolean enableCustomerCompletnessOption() {
		return false;
	}

	public void setOnlyDeliveryDays(boolean onlyDeliveryDays) {
		this.onlyDeliveryDays = onlyDeliveryDays;
	}

	public void setSelectedStart(int selectedStart) {
		this.selectedStart = selectedStart;
	}

	public void setDate(Date date) {
		dfDate.setDate(date);
	}

	/** Reads the counts again. */
	public void populateGrid() {
		// A failed load is reported through ExceptionHandler rather than thrown, which also covers
		// loads started by the date listener.
		try {
			populate();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Without criteria a new empty set is used. Otherwise the caller's object is extended in
		// place, so the caller holds these conditions afterwards.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("dialogCode", 1, parentDialogCode, 9);
		// A missing customer, department or route is sent as the ID -1 rather than as null.
		sc.addConditionWithDeletePrevious("customer", 1, Long.valueOf(customer == null ? -1 : customer.getID()), 9);
		sc.addConditionWithDeletePrevious("department", 1, Long.valueOf(department == null ? -1 : department.getID()), 9);
		sc.addConditionWithDeletePrevious("route", 1, Long.valueOf(route == null ? -1 : route.getID()), 9);
		sc.addConditionWithDeletePrevious("date", 1, dfDate.getSQLDate(), 9);
		sc.addConditionWithDeletePrevious("batchNumber", 1, batchNumber, 9);
		sc.addConditionWithDeletePrevious("processingBusinessUnit", 1, Long.valueOf(processingBusinessUnitID), 9);
		sc.addConditionWithDeletePrevious("processingPlantDepartment", 1, Long.valueOf(processingPlantDepartmentId), 9);
		sc.addConditionWithDeletePrevious("internalBusinessUnit", 1, Long.valueOf(internalBusinessUnitID), 9);
		sc.addConditionWithDeletePrevious("internalPlantDepartment", 1, Long.valueOf(internalPlantDepartmentId), 9);
		sc.addConditionWithDeletePrevious("plantDepartmentSelection", 1, Integer.valueOf(plantDepartmentSelection), 9);
		sc.addConditionWithDeletePrevious("garmentBatchSort", 1, Boolean.valueOf(garmentBatchSort), 9);
		sc.addConditionWithDeletePrevious("onlyDeliveryDays", 1, Boolean.valueOf(onlyDeliveryDays), 9);
		sc.addConditionWithDeletePrevious("selectedStart", 1, Integer.valueOf(selectedStart), 9);
		// The rows come back from the scan manager ready for the model and are returned unchanged,
		// with no filtering here.
		return ProxyAppServer.getInstance().getScanMgr().getCollectionForCompletnessCheck(sc);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CompletnessCheckProductsTableModel(isShowNoDeliveryColumns());
	}
}
