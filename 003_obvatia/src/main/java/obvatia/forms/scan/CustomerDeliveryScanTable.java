/*
 * Shows delivery scans for one customer in a Swing table built on
 * GarmentDeliveryNoteAbstractTable. createHeaderPanel builds a customer search field, and picking
 * a customer there sets it and fires a selection change. In route-scan mode it also adds a
 * two-option radio group and a delivery date field, and getSelectedDate reads them. Toolbar
 * actions print address stickers for the selected rows' delivery points or open a completeness
 * check for the first selected row. Business-unit filters set from outside are forwarded to the
 * search field.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTOBatchDeliveryNote;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerDeliveryScanTable extends GarmentDeliveryNoteAbstractTable {
	private transient ABSResourceBundle res;
	private ABSRBBtnGroup rbAll;
	private JABSDateFieldDelivery txtRouteDate;
	private JABSCustomerSearchField srfCustomer;
	
	public CustomerDeliveryScanTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 4, false, 98);
	}
	

	@Override
	protected void createHeaderPanel() {
		headerPanel = null;
		res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
		
		JLabel lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		// With internal calculation the field filters on both the processing and the internal
		// business unit; otherwise on default-or-processing unit. -1 is the same value the filter
		// setters use for a null unit.
		if(hasInternalCalc()) {
			srfCustomer.setFilterCustActivitiesProcessingBU(-1);
			srfCustomer.setFilterCustActivitiesInternalProcessBU(-1);
		} else {
			srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(-1);
		}
		srfCustomer.setDisplayOneColumn(false);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Customer cust = srfCustomer.getSelectedCustomer();
				// A cleared search field maps to -1, so clearing an existing customer counts as a
				// change; with no current customer every action event is taken.
				if(getCustomer() == null || getCustomer().getID() != (cust != null ? cust.getID() : -1)) {
					// The customer is stored before fireSelectionChanged so listeners reloading
					// the table see the new customer.
					setCustomer(cust);
					fireSelectionChanged();
					srfCustomer.setFiringActionEvent(false);
					srfCustomer.setEnabled(true);
					refreshCustomerOnDeliveryDateField();
					CustomerDeliveryScanTable.this.requestFocus();
				}
			}
		});
		lblCustomer.setLabelFor(srfCustomer);
		srfCustomer.setShowInstructions(true, "GarmentDeliveryNote");
		srfCustomer.getAccessibleContext().setAccessibleName(res.getString("lblCustomer_Text"));
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(lblCustomer);
		headerPanel.add(srfCustomer);
		
		if(isScanByRoute()) {
			rbAll = new AllRBBtnGroup().createABSRBBtnGroup();
			// Option 2 is selected before txtRouteDate and the property listener exist, so
			// AllChangeListener cannot run against a null date field here.
			rbAll.setSelectedValue(2);
			rbAll.addPropertyChangeListener(new AllChangeListener());
			txtRouteDate = new JABSDateFieldDelivery();
			txtRouteDate.setGarmentVisitDaysOnly(true);
			txtRouteDate.addDateChangeListener(new DateChangeListener() {
				@Override
				public void dateChanged(DateChangeEvent event) {
					// With option 1 the date is ignored by getSelectedDate, so date edits only
					// trigger a reload under option 2.
					if(rbAll.getSelectedValue() == 2) {
						fireSelectionChanged();
					}
				}
			});
			
			headerPanel.add(rbAll.getRBButton(1));
			headerPanel.add(rbAll.getRBButton(2));
			headerPanel.add(txtRouteDate);
		}
	}
	
	
	/**
	 * txtRouteDate exists only in route-scan mode, hence the guard; the field gets -1 when no
	 * customer is selected.
	 */
	private void refreshCustomerOnDeliveryDateField() {
		Customer cust = srfCustomer.getSelectedCustomer();
		if(isScanByRoute()) {
			if(cust == null) {
				txtRouteDate.setCustomerID(-1);
			} else if(isScanByRoute()) {
				txtRouteDate.setCustomerID(cust.getID());
			}
		}
	}

	@Override
	protected java.sql.Date getSelectedDate() {
		// Stays null unless route-scan mode is on and option 2 is selected, e.g. option 1 gives
		// null even if the field still showed a date.
		java.sql.Date untilRouteDate = null;
		if(isScanByRoute()) {
			if(rbAll.getSelectedValue() == 2) {
				untilRouteDate = txtRouteDate.getSQLDate();
			}
		}
		return untilRouteDate;
	}
	
	
	@Override
	public void deleteRecord(long id) throws Exception {
		//not implemented
	}
	
	
	@Override
	public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		// Needs a customer to be set, since number and name are read from getCustomer() directly.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), getCustomer().getNumber()  , getCustomer().getName()));
		return header;
	}


	@Override
	protected void actionPrintAdressSticker() {
		JABSPresentationObject parent = this.getParentPresentationObject();
		if(parent instanceof JGarmentDeliveryNote) {
			Customer cust = srfCustomer.getSelectedCustomer();
			// A set, so several selected rows sharing a delivery point give one sticker entry, as
			// far as DeliveryPoint equality allows.
			HashSet<DeliveryPoint> deliveryPoints = new HashSet<DeliveryPoint>();
			int[] selectedRows = getTable().getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				// Selected rows are view indices; they are converted to model rows because sorting
				// can reorder the view.
				deliveryPoints.add(((DTODeliveryScan) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selectedRows[i]))).getDistributionPoint().getDeliveryPoint());
			}
			new PrintCustomerAddressStickerForm(parent.getParentFrame(), parent.getParentDataEntryForm().getTitle(), cust, deliveryPoints);
		}
	}
	
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// Columns 0–2 follow route-scan mode, 20 shows for out-scan-without-delivery or EUT
		// customers, 21 only for EUT, and 22–24 are always hidden here.
		switch (columnIndex) {
		case 0:
		case 1:
		case 2:
			// route columns
			return isScanByRoute();
		case 20:
			return hasOutScanNoDelivery() || isCustomerEUT();
		case 21:
			return isCustomerEUT();
		case 22:
		case 23:
		case 24:
			return false;
		default:
			return super.isColumnSuposeToShow(columnIndex);
		}
	}
	
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Fifteen columns, model indices 0–14, each given its preferred width, e.g. index 1 is 110
		// wide and index 2 is 50.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 110));
		tcm.addColumn(new TableColumn(2, 50));
		tcm.addColumn(new TableColumn(3, 50));
		tcm.addColumn(new TableColumn(4, 110));
		tcm.addColumn(new TableColumn(5, 50));
		tcm.addColumn(new TableColumn(6, 110));
		tcm.addColumn(new TableColumn(7, 50));
		tcm.addColumn(new TableColumn(8, 110));
		tcm.addColumn(new TableColumn(9, 110));
		tcm.addColumn(new TableColumn(10, 50));
		tcm.addColumn(new TableColumn(11, 50));
		tcm.addColumn(new TableColumn(12, 50));
		tcm.addColumn(new TableColumn(13, 50));
		tcm.addColumn(new TableColumn(14, 50));
		return tcm;
	}
	
	
	/**
	 * Option values 1 and 2 are the ones tested elsewhere: 1 for all, 2 for until a date.
	 */
	private class AllRBBtnGroup extends ABSRBBtnGroupModel {
		AllRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblAll");
			optionValues[1] = 2;
			optionText[1] = res.getString("All_UntilDate");
		}
	}
	
	private class AllChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			int sel = rbAll.getSelectedValue();
			// Option 1 disables and clears the date and reloads at once; option 2 enables the
			// field and sets today's date without calling fireSelectionChanged itself, so any
			// reload then comes through the date-change listener.
			if(sel == 1) {
				txtRouteDate.setEnabled(false);
				txtRouteDate.setDate(null);
				fireSelectionChanged();
			} else {
				txtRouteDate.setEnabled(true);
				txtRouteDate.setDate(new java.sql.Date(System.currentTimeMillis()));
			}
		}
	}
	
	
	@Override
	protected Customer getSelectedCustomer() {
		return srfCustomer.getSelectedCustomer();
	}
	

	public void setProcessingBusinessUnitFilter(BusinessUnit bu) {
		// A null unit becomes -1, matching the initial filter set in createHeaderPanel.
		long id = bu == null ? -1 : bu.getID();
		if(!hasInternalCalc()) {
			srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(id);	
		} else {
			srfCustomer.setFilterCustActivitiesProcessingBU(id);
		}
	}
	
	public void setInternalBusinessUnitFilter(BusinessUnit bu) {
		long id = bu == null ? -1 : bu.getID();
		srfCustomer.setFilterCustActivitiesInternalProcessBU(id);
	}
	
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private long processingBusinessUnitID;
	
	public void setProcessingBusinessUnitID(long processingBusinessUnitID) {
		this.processingBusinessUnitID = processingBusinessUnitID;
	}
	public long getProcessingBusinessUnitID() {
		return processingBusinessUnitID;
	}
	
	@Override
	protected void actionCompletenessCheck(){
		// Takes the first selected row only, so at least one row must be selected when this action
		// runs.
		DTODeliveryScan ds = (DTODeliveryScan) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(table.getSelectedRows()[0]));
		// Business-unit and plant-department IDs for the dialog come from
		// determineCompletnessCheckParams rather than from the filters on the search field.
		DTOBatchDeliveryNote dto = determineCompletnessCheckParams();
		long processingBusinessUnitId = dto.getProcessingBusinessUnitId();
		long processingPlantDepartmentId = dto.getProcessingPlantDepartmentId();
		long internalBusinessUnitId = dto.getInternalBusinessUnitId();
		long internalPlantDepartmentId = dto.getInternalPlantDepartmentId();
		int plantDepartmentSelection = dto.getPlantDepartmentSelection();
		try {
			completnessCheckDialog = new CompletnessCheckDialog(MainFrame.getInstance(), "GarmentDeliveryNote", getSelectedCustomer(), ds.getDepartment().getDepartment(), null, false, true, false, 
					ds.getNextDelDate(), true, true, null, 0, processingBusinessUnitId, processingPlantDepartmentId, internalBusinessUnitId, internalPlantDepartmentId, true, plantDepartmentSelection){
				@Override
				protected void processWindowEvent(WindowEvent e) {
					// On close the dialog reference is dropped and the toolbar refreshed, so the
					// completeness button state is recomputed after it was disabled below.
					if(e.getID() == WindowEvent.WINDOW_CLOSED){
						CustomerDeliveryScanTable.this.dialogClosed();
						CustomerDeliveryScanTable.this.completnessCheckDialog = null;
						CustomerDeliveryScanTable.this.refreshToolbar();
					}
					super.processWindowEvent(e);
					// The default font is reapplied after every window event the dialog handles.
					ABSSettings.setDefaultFont();
				}
			};
			dialogOpened();
			// Disabled while the dialog is open so a second dialog cannot be started.
			btnCompleteness.setEnabled(false);
		}
		catch (Exception ex) {
			// Any failure while building the dialog is reported in an error dialog, and
			// dialogOpened and the button change are skipped.
			ExceptionHandler.handleWithDialog(ex, res.getString("cannotOpenComplCheck"));
		}
	}
}
