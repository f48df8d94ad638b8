/*
 * Shows a dialog for viewing and editing delivery quantities: the user picks a delivery date,
 * customer, department and distribution point, and the products table is loaded for that point and
 * date. Selection cascades from customer to department to distribution point, and each handler
 * refreshes the next combo box and recomputes the delivery date. Table loading is held back by the
 * dontPopulate flag and skipped when the point and date match the last load. The exit button saves
 * pending table edits before closing, and closing repopulates the caller's process-list and
 * batch-content tables when they were supplied.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.BatchJob;
import obvatia.forms.ABSSimpleFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class OutScanSortBatchCountFrame extends ABSSimpleFrame {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");

	private JLabel lblDeliveryDate;
	private JABSDateFieldDelivery txtDeliveryDate;
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblDepartment;
	private DepartmentComboBox cmbDepartment;
	private JLabel lblDistributionPoint;
	private DistributionPointComboBox cmbDistributionPoint;
	private CleanCountDeliveryTable productsTable;
	private BatchJob batchJob;
	private CustomerProcessListTable cplTable;
	private BatchJobContentTable bjcTable;
	private JOutscanSortBatch2 outscanScreen;
	/**
	 * While true, the products table's getCollection returns null instead of querying; callers set
	 * it through setDoNotPopulate to preset selections without loading, and forcePopulate clears
	 * it.
	 */
	private boolean dontPopulate;
	private Date plannedDeliveryDate;
	/**
	 * Captured once when the frame is built and used as the start day for every next-delivery-date
	 * query, so a dialog left open past midnight still counts from the day it opened.
	 */
	private Date currentDate = new Date(System.currentTimeMillis());
	/**
	 * Point ID and date of the last table load; -1 and null mean nothing is loaded, so the next
	 * distribution point action always reloads.
	 */
	private long lastDipID = -1;
	private Date lastDate = null;

	public OutScanSortBatchCountFrame() throws Exception {
		// With no batch job, tables or outscan screen, calculateDeliveryDate asks only for the
		// next contract delivery date, and setPlannedDeliveryDate just stores its argument.
		this(null, null, null, null);
	}

	public OutScanSortBatchCountFrame(BatchJob batchJob, CustomerProcessListTable cplTable,
									  BatchJobContentTable bjcTable, JOutscanSortBatch2 outscanScreen) throws Exception {
		// The default font is set before the components are built; actionClose switches to the
		// delivery note font when the dialog closes.
		ABSSettings.setDefaultFont();
		this.batchJob = batchJob;
		this.cplTable = cplTable;
		this.bjcTable = bjcTable;
		this.outscanScreen = outscanScreen;
		jbInit();
		setTitleDialog(res.getString("Delivery_Quantities"));
		pack();
		dontPopulate = false;
	}

	public void jbInit() throws Exception {
		super.jbInit();

		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		txtDeliveryDate = new JABSDateFieldDelivery();
		txtDeliveryDate.setOnlyDepartmentDays(true);
		// Any date change reruns the distribution point action, which reloads the table only if
		// the date differs from lastDate or the point from lastDipID.
		txtDeliveryDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				actionDistributionPointSelected();
			}
		});

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField() {
			public void setPersistentObject(PersistentObject po) {
				// When the main form exists, its list of customers already shown is passed along
				// with the selected customer.
				if (OutScanSortBatchForm.getInstance() != null)
					super.setPersistentObject(po, OutScanSortBatchForm.getInstance().getAllCustomersShown());
				else
					super.setPersistentObject(po);
				// In batch mode each customer set into the field is added to the main form's shown
				// list, which may then hold duplicates.
				if ((po != null) && (OutScanSortBatchCountFrame.this.batchJob != null)) {
					OutScanSortBatchForm.getInstance().addCustomer((Customer) po);
				}
			}
		};
		if (batchJob != null)
			srfCustomer.setShowInstructions(true, this, "OutScanSortBatch");
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		srfCustomer.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only changes to the "selectedItem" property start the cascade; other property
				// events from the search field are ignored.
				if (evt.getPropertyName().equals("selectedItem"))
					actionCustomerSelected();
			}
		});

		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setNotNull(true);
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(cmbDepartment);
		cmbDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDepartmentSelected();
			}
		});

		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setNotNull(true);
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDistributionPoint.setLabelFor(cmbDistributionPoint);
		cmbDistributionPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDistributionPointSelected();
			}
		});

		// The table override returns no rows while dontPopulate is set, and on the first edit
		// relabels the exit button as save-and-exit; the label is not switched back when
		// somethingChanged becomes false.
		productsTable = new CleanCountDeliveryTable(batchJob) {
			public Collection getCollection(SelectionCriteria conditions) throws Exception {
				if (dontPopulate)
					return null;
				else
					return super.getCollection(conditions);
			}

			public void setSomethingChanged(boolean somethingChanged) {
				super.setSomethingChanged(somethingChanged);
				if (somethingChanged) {
					ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");
					btnExit.setText(res.getString("btnSave_and_Exit"));
					btnExit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
					if (ABSSettings.isShowToolbarText())
						btnExit.setABSText();
				}
			}
		};
		productsTable.setOutscanScreen(outscanScreen);
		productsTable.setPreferredSize(new Dimension(600, 200));

		ABSGridBagPanel northPanel = new ABSGridBagPanel();

		northPanel.addComponent(lblDeliveryDate, 1, 1);
		northPanel.addComponent(txtDeliveryDate, 1, 2);

		northPanel.addComponent(lblCustomer, 2, 1);
		northPanel.addComponent(srfCustomer, 2, 2);

		northPanel.addComponent(lblDepartment, 3, 1);
		northPanel.addComponent(cmbDepartment, 3, 2);

		northPanel.addComponent(lblDistributionPoint, 4, 1);
		northPanel.addComponent(cmbDistributionPoint, 4, 2);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(northPanel, BorderLayout.WEST);

		JPanel panel2 = new JPanel(new BorderLayout()) {
			public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
				if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_I) &&
					(srfCustomer.getSelectedCustomer() != null))
					srfCustomer.showManualInfo(srfCustomer.getSelectedCustomer(), true);

				return super.processKeyBinding(ks, e, condition, pressed);
			}
		};
		panel2.add(panel, BorderLayout.NORTH);
		panel2.add(productsTable, BorderLayout.CENTER);

		getContentPane().add(panel2, BorderLayout.CENTER);

		// The inherited exit listener is replaced so that pending edits are saved first; if saving
		// is enabled and actionSave returns false, the dialog stays open.
		btnExit.removeActionListener(exitListener);
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			   if (productsTable.isBtnSaveEnabled() && !productsTable.actionSave())
				   return;
				actionClose();
			}
		});
	}

	public void setDoNotPopulate(boolean doNotPopulate) {
		dontPopulate = doNotPopulate;
	}

	private void actionCustomerSelected() {
		if (srfCustomer.getSelectedCustomer() != null) {
			// Population is suppressed while the department list refreshes, because the refresh
			// can fire department and point actions that would load the table with a half-updated
			// selection; the previous flag value is restored afterwards.
			boolean prevDontPopulate = dontPopulate;
			dontPopulate = true;
			txtDeliveryDate.setCustomerID(srfCustomer.getSelectedCustomer().getID());
			// In batch mode the department refresh also receives the current plant department ID.
			if (batchJob != null)
				cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true,
						ABSSettings.getCurrentPlantDepartment().getID());
			else
				cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
			dontPopulate = prevDontPopulate;

			calculateDeliveryDate();

			// Resetting the cache forces a reload even if the same point and date stay selected
			// for the new customer.
			lastDipID = -1;
			actionDistributionPointSelected();
		} else {
			cmbDepartment.removeAllItems();
		}
	}
	private void actionDepartmentSelected() {
		if (cmbDepartment.getSelectedItem() != null) {
			txtDeliveryDate.setDepartmentID(((Department) cmbDepartment.getSelectedItem()).getID());
			cmbDistributionPoint.refresh(((Department) cmbDepartment.getSelectedItem()).getID());
			// With exactly one point the selection may not change and so fires no action event, so
			// the table load is started explicitly.
			if (cmbDistributionPoint.getModel().getSize() == 1)
				actionDistributionPointSelected();
			calculateDeliveryDate();
		} else {
			cmbDistributionPoint.removeAllItems();
		}
	}

	/**
	 * Standalone mode uses the next contract delivery date from currentDate. Otherwise the
	 * server's planned date for the batch job, department (-1 when none) and customer is used,
	 * falling back to the next delivery date when it returns null. Any exception, including one
	 * from a missing customer, is only logged.
	 */
	private void calculateDeliveryDate() {
		try {
			if ((cplTable == null) && (bjcTable == null) && (outscanScreen == null))
				txtDeliveryDate.setDate(ABSUtil.fromLongToDate(
					ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDateWithRouteStop(
						ABSUtil.fromDateToLong(currentDate), srfCustomer.getSelectedCustomer().getID(), -1, 0, true, -1)));
			else {
				Date deliveryDate = ABSUtil.fromLongToDate(
					ProxyAppServer.getInstance().getDeliveryMgr().getPlannedDeliveryDate(batchJob.getID(),
					(cmbDepartment.getSelectedItem() != null) ? ((Department) cmbDepartment.getSelectedItem()).getID() : -1,
					srfCustomer.getSelectedCustomer().getID()));
				if (deliveryDate != null)
					txtDeliveryDate.setDate(deliveryDate);
				else
					txtDeliveryDate.setDate(ABSUtil.fromLongToDate(
						ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDateWithRouteStop(
							ABSUtil.fromDateToLong(currentDate), srfCustomer.getSelectedCustomer().getID(), -1, 0, true, -1)));
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error");
		}
	}

	/**
	 * Clears the suppress flag and the cache, so the current point and date are always reloaded.
	 */
	public void forcePopulate() {
		setDoNotPopulate(false);
		lastDipID = -1;
		actionDistributionPointSelected();
	}

	/**
	 * Links the selected point to the selected department and that department to the selected
	 * customer before loading. Loading is skipped when no date is set or the point and date equal
	 * the last load: for example, once point 7 is loaded for a date, a date event carrying the
	 * same date does nothing, while a different date reloads. Clearing the point empties the table
	 * and resets the cache.
	 */
	private void actionDistributionPointSelected() {
		if (cmbDistributionPoint.getSelectedItem() != null) {
			DistributionPoint dp = (DistributionPoint) cmbDistributionPoint.getSelectedItem();
			txtDeliveryDate.setDistributionPointID(dp.getID());
			dp.setDepartment((Department) cmbDepartment.getSelectedItem());
			if (dp.getDepartment() != null)
				dp.getDepartment().setCustomer(srfCustomer.getSelectedCustomer());
			if ((txtDeliveryDate.getSQLDate() == null) ||
				((lastDipID == dp.getID()) && (ABSUtil.compareSQLDates(txtDeliveryDate.getSQLDate(), lastDate) == 0)))
				return;
			lastDipID = dp.getID();
			lastDate = txtDeliveryDate.getSQLDate();
			productsTable.populate(dp, txtDeliveryDate.getSQLDate());
		} else {
			productsTable.getTableModel().removeAllRows();
			lastDipID = -1;
			lastDate = null;
		}
	}

	public boolean actionClose() {
		// The caller's tables are repopulated only when the close actually happens; a refused
		// close returns false and changes nothing.
		if (super.actionClose()) {
			ABSSettings.setDeliveryNoteFont();
			if (cplTable != null)
				cplTable.populate();
			if (bjcTable != null)
				bjcTable.populate();
			return true;
		} else
			return false;
	}

	/**
	 * A null department skips setting the customer but still runs both handlers, so the department
	 * list is cleared when no customer is selected.
	 */
	public void setDepartment(Department dep) {
		if(dep != null)
			srfCustomer.setPersistentObject(dep.getCustomer());
		actionCustomerSelected();
		cmbDepartment.setSelectedItem(dep);
		actionDepartmentSelected();
	}

	public void setDistributionPoint(DistributionPoint dp) {
		setDistributionPoint(dp, false);
	}

	/**
	 * When the list does not hold exactly one entry and no action is forced, only the date field
	 * learns the point ID and the table is not loaded; this branch needs dp to be non-null.
	 */
	public void setDistributionPoint(DistributionPoint dp, boolean alwaysPerformAction) {
		cmbDistributionPoint.setSelectedItem(dp);
		if ((cmbDistributionPoint.getModel().getSize() != 1) && !alwaysPerformAction)
			txtDeliveryDate.setDistributionPointID(dp.getID());
		else
			actionDistributionPointSelected();
	}

	/**
	 * In batch mode a temporary select-date field, configured with the current customer,
	 * department and point (-1 where unset) and with stop checking on, decides whether the planned
	 * date is a delivery and visit day. If it is not, the next contract delivery date is used
	 * instead. Errors here are reported through handle rather than only logged.
	 */
	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
		if ((plannedDeliveryDate == null) || ((cplTable == null) && (bjcTable == null) && (outscanScreen == null)))
			return;

		JABSSelectDeliveryDateField dfPanel = new JABSSelectDeliveryDateField(4, null);
		JABSDateFieldDelivery dfDate = dfPanel.getDateField();
		dfDate.setCustomerID(srfCustomer.getSelectedCustomer().getID());
		if (cmbDepartment.getSelectedItem() != null)
			dfDate.setDepartmentID(((Department) cmbDepartment.getSelectedItem()).getID());
		else
			dfDate.setDepartmentID(-1);
		if (cmbDistributionPoint.getSelectedItem() != null)
			dfDate.setDistributionPointID(((DistributionPoint) cmbDistributionPoint.getSelectedItem()).getID());
		else
			dfDate.setDistributionPointID(-1);
		dfDate.setCheckStops(true);
		if (dfDate.isDeliveryAndVisitDay(plannedDeliveryDate))
			txtDeliveryDate.setDate(plannedDeliveryDate);
		else
			try {
				txtDeliveryDate.setDate(ABSUtil.fromLongToDate(
					ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDateWithRouteStop(
						ABSUtil.fromDateToLong(currentDate), srfCustomer.getSelectedCustomer().getID(), -1, 0, true, -1)));
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public JABSDateField getTxtDeliveryDate() {
		return txtDeliveryDate;
	}

	/**
	 * Passes the business unit and plant department IDs to the products table for scan and count
	 * lookups, and to the customer search field as filters.
	 */
	public void setScansAndCountsParameters(long processingBusinessUnitId, long internalBusinessUnitId,
											long processingPlantDepartmentId, long internalPlantDepartmentId) {
		if (productsTable != null) {
			productsTable.setProcessingBusinessUnitId(processingBusinessUnitId);
			productsTable.setInternalBusinessUnitId(internalBusinessUnitId);
			productsTable.setProcessingPlantDepartmentId(processingPlantDepartmentId);
			productsTable.setInternalPlantDepartmentId(internalPlantDepartmentId);
		}
		if (srfCustomer != null) {
			srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(processingBusinessUnitId);
			srfCustomer.setFilterCustActivitiesInternalProcessBU(internalBusinessUnitId);
		}
	}
}
