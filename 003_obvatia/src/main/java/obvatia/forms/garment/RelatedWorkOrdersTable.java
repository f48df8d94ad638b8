/*
 * Lists the work orders related to the current object of a JDeliveryToCustomer form and generates
 * delivery notes for the selected rows with an F8 action. getCollection loads the rows through the
 * garment manager. Each selection change calls refreshButtons, which enables the generate button
 * only when every selected ShipmentListLine reports getDnGenerated() == 0.
 * actionGenerateDeliveryNotes turns the selected lines into customer, department and distribution
 * point links and opens a MakeDeliveryNoteDialog with them. refreshButtons relies on
 * getButtonsToolBarSpecial having already created the button. Add and Delete are hidden, and
 * opening a row shows a TransportUnitContentDialog.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.dto.DTONumber;
import obvatia.forms.scan.MakeDeliveryNoteDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSPrintInvoiceButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RelatedWorkOrdersTable extends JABSTablePanel implements ListSelectionListener {
	
	/**
	 * Has no initializer, so a bundle assigned by getButtonsToolBarSpecial during super() is kept;
	 * both places load it only when it is still null.
	 */
	ABSResourceBundle res;
	/**
	 * Last value read for the SCANBYROUTE setting; it starts false and stays unchanged when a
	 * lookup fails.
	 */
	private boolean isScanByRoute;
	
	private JABSButton btnGenerateDeliveryNotes;
	private AbstractAction actionGenerateDeliveryNotes = null;

	public RelatedWorkOrdersTable(JABSPresentationObject parentDataEntryForm) {
		super(true, 103, false, false, false, false);
		setParentPresentationObject(parentDataEntryForm);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		if (res == null)
			res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		this.setTitle(res.getString("titleRelatedWorkOrdersTable"));
		// Multiple selection lets one delivery-note run cover several lines, and the listener
		// keeps the F8 button in step with the selection.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTable().getSelectionModel().addListSelectionListener(this);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new TransportUnitContentDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RelatedWorkOrdersTableModel();
	}

	@Override
	public Collection getCollection(SelectionCriteria t) throws Exception {
		// Returns null only when no customer is chosen (ID -1) and the customer radio option has
		// value 2. With any other option, rows are loaded even if the customer ID is -1.
		if ((((JDeliveryToCustomer)getParentPresentationObject()).getCustomerID() == -1) && (((JDeliveryToCustomer)getParentPresentationObject()).getRbCustomerSelection()
				.getSelectedValue() == 2))
			return null;
		else {
			Collection recordTable = ProxyAppServer.getInstance().getGarmentMgr().loadRelatedWorkOrders(getParentPresentationObject().getCurrentObject().getID(),((JDeliveryToCustomer)getParentPresentationObject()).getCustomerID());
			return recordTable;
		}
	}

	/**
	 * Rows come from the server and are not added or removed here, so both buttons are hidden
	 * after the base class creates them.
	 */
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		this.btnAdd.setVisible(false);
		this.btnDelete.setVisible(false);
	}

	@Override
	public void deleteRecord(long id) {
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		return tcm;
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		if (list == null) { // the super method may return no list
			list = new ArrayList();
		}
		if (res == null)
			res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		
		// A new button and action are built on each call, and the field keeps the latest button,
		// which is the one refreshButtons toggles.
		btnGenerateDeliveryNotes = new JABSPrintInvoiceButton(true);
		btnGenerateDeliveryNotes.setTABTraverseable(false);
		btnGenerateDeliveryNotes.setText("F8 "+res.getString("titleGenerateDN"));
		btnGenerateDeliveryNotes.setToolTipText(res.getString("titleGenerateDN"));
		btnGenerateDeliveryNotes.setEnabled(true);
		actionGenerateDeliveryNotes = new GenerateDeliveryNotesAction();
		// The F8 keystroke is registered with onKeyRelease true, so the action fires when the key
		// is released.
		linkActionToButton(actionGenerateDeliveryNotes, btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
		list.add(btnGenerateDeliveryNotes);

		return list;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}
	
	/**
	 * With no selection the button is disabled. Otherwise it is enabled only if no selected line
	 * has a delivery note. For example, selecting lines with dnGenerated 0 and 1 gives false &&
	 * ... = false.
	 */
	private void refreshButtons() {
		int [] selectedRows = table.getSelectedRows();
		if(selectedRows == null || selectedRows.length == 0){
			btnGenerateDeliveryNotes.setEnabled(false);
		} else {
			boolean mayEnable = true;
			for(int i = 0; i < selectedRows.length; i++) {
				// View rows are converted to model rows, so sorting or filtering the table still
				// picks the right ShipmentListLine.
				ShipmentListLine sll = (ShipmentListLine)this.tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				mayEnable = mayEnable && (sll.getDnGenerated() == 0);
			}
			btnGenerateDeliveryNotes.setEnabled(mayEnable);		
		}
	}
	
	/**
	 * Re-reads the setting on every call so changes take effect. On failure the error is reported
	 * and the previous cached value is returned.
	 */
	protected boolean isScanByRoute() {
		try {
			isScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex,"Error Getting System Setting SCANBYROUTE!");
		}
		return isScanByRoute;
	}
	
	protected void actionGenerateDeliveryNotes() {
		try {
			int [] selectedRows = table.getSelectedRows();
			// An empty selection does nothing, even though F8 stays bound.
			if(selectedRows.length > 0){			
				ArrayList customers = new ArrayList();
				ArrayList departments = new ArrayList();
				ArrayList distributionPoints = new ArrayList();
				ArrayList routecontrols = new ArrayList();
				ArrayList woIDs = new ArrayList();
				ArrayList sllIDs = new ArrayList();			
				// Each selected line adds one entry to every list except routecontrols, so
				// customers, departments and distributionPoints stay parallel and may repeat. For
				// example, two lines of one customer add two CustomerLink objects. Route controls
				// are added only when present and are de-duplicated before being passed on.
				for(int i = 0; i < selectedRows.length; i++) {
					ShipmentListLine sll = (ShipmentListLine)this.tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
					if(sll.getWorkOrderLine().getWorkOrder().getRouteControl() != null) 
						routecontrols.add(sll.getWorkOrderLine().getWorkOrder().getRouteControl());
					CustomerLink c = new CustomerLink(sll.getWorkOrderLine().getWorkOrder().getCustomer().getID(),sll.getWorkOrderLine().getWorkOrder().getCustomer().getNumber(),sll.getWorkOrderLine().getWorkOrder().getCustomer().getName());
					customers.add(c);
					DepartmentLink dep = new DepartmentLink(sll.getDistributionPoint().getDepartment().getID());
					dep.setDepartmentNumber(sll.getDistributionPoint().getDepartment().getNumber());
					dep.setDescription(sll.getDistributionPoint().getDepartment().getDescription());
					// Links are chained distribution point to department to customer, so the
					// dialog can trace each point back to its customer.
					dep.setCustomerLink(c);
					departments.add(dep);
					DistributionPointLink dp = new DistributionPointLink(sll.getDistributionPoint().getID());
					dp.setDistributionPointNumber(sll.getDistributionPoint().getDistributionPointNumber());
					dp.setDescription(sll.getDistributionPoint().getDescription());
					dp.setDepartmentLink(dep);
					distributionPoints.add(dp);
					woIDs.add(Long.valueOf(sll.getWorkOrderLine().getWorkOrder().getID()));
					// Each entry pairs the shipment list ID with the work order ID of the same
					// line.
					DTONumber dtoSlWo = new DTONumber(sll.getShipmentList().getID(),sll.getWorkOrderLine().getWorkOrder().getID());
					sllIDs.add(dtoSlWo);
					}
				MakeDeliveryNoteDialog makeDialog = new MakeDeliveryNoteDialog(getParentFrame(), getParentPresentationObject(),0,true,this, null) {
					
				};
				makeDialog.setTitle(res.getString("titleGenerateDN"));
				makeDialog.setWithRoute(isScanByRoute());
				makeDialog.setRedisplayFields(ABSUtil.removeDuplicates(routecontrols), customers, departments, distributionPoints, null);
				makeDialog.setWoIDs(woIDs);
				makeDialog.setShipmentListLineIDs(sllIDs);
				makeDialog.pack();
				makeDialog.setResizable(false);
				makeDialog.setLocationRelativeTo(getParentFrame());
				// Distinct customers are counted on a separate copy of the customer list.
				ArrayList<CustomerLink> customersCopy = new ArrayList<CustomerLink>(customers);
				customersCopy = ABSUtil.removeDuplicates(customersCopy);
				// When the selection spans more than one distinct customer, the delivery date is
				// set to ABSUtil.getABSMaxDate(); with one customer the dialog keeps its own date.
				if(customersCopy != null)
					if(customersCopy.size() > 1)
						makeDialog.setDeliveryDate(ABSUtil.getABSMaxDate());
				makeDialog.setAllowDeliveryDatePast(false);
				// Passes the selected view row indexes, read again at this point, so the dialog
				// can refer back to the rows it was built from.
				makeDialog.setParentTable(this, table.getSelectedRows());
				makeDialog.setVisible(true);
			}
		} catch (Exception e) {
			// Failures are only logged with a stack trace and no message reaches the user.
			ExceptionHandler.addToLog("ERR: message="+e.getMessage()+"\n StTrace:"+ABSUtil.getPrintStackTrace(0,-1));
		}
	}
	
	protected class GenerateDeliveryNotesAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionGenerateDeliveryNotes();
		}
	}
	
	/**
	 * Detail dialog opened for a row; it shows JTransportUnitContent at 750 by 600.
	 */
	private class TransportUnitContentDialog extends JDataEntryDialog {		
		public TransportUnitContentDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(1, myModel, false);
			setTitleForm(RelatedWorkOrdersTable.this.res.getString("titleItemsInSL"));
			setSize(new Dimension(750, 600));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JTransportUnitContent();
		}
		
		/**
		 * Only disable requests are forwarded, so calls with true leave the save and exit buttons
		 * as they are.
		 */
		public void enableSaveExitButtons(boolean enable) {
			if (!enable)
			    super.enableSaveExitButtons(enable);
		}
		
	    /**
	     * Forces access level 1 on the dialog before opening it; the accessLevel argument is still
	     * passed unchanged to super.actionOpen.
	     */
	    public synchronized boolean actionOpen(int accessLevel, JABSTablePanel tablePanel, JABSPresentationObjectGeneric mainDataEntry) {
	    	setAccessLevel(1);
	    	return super.actionOpen(accessLevel, tablePanel, mainDataEntry);
	    }
	}
}
