/*
 * Child grid of charges for one ClientInvoiceCategory, shown inside a JClientInvoiceCategory form.
 * Rows are handed in through populate(ArrayList), and deletes go to the server. Adds and edits go
 * through a private dialog. After each delete, save, or open in mode 1, the parent form's
 * checkSpecialChargesNotForAllToCustomer is run again. The three price columns share one
 * AmountCellRenderer, so setPriceFractionDigits changes the precision of all three together.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.models.pwb.ClientInvoiceCategoryChargeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientInvoiceCategoryChargeTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle
			.getBundle("ClientCategories_Res");
	/**
	 * Kept as the untyped form and cast to JClientInvoiceCategory wherever the charge checks or
	 * the invoice-to value are needed.
	 */
	private JABSPresentationObject parentDataEntryForm;
	AmountCellRenderer priceRenderer;

	public ClientInvoiceCategoryChargeTable(JABSPresentationObject parentDataEntryForm) {
		super(false,111,true,true);
		setTitle(res.getString("titleClientInvoiceCategoryCharges"));
		// With deletion going to the database, removing a row calls deleteRecord, which sends the
		// server both the parent category ID and the charge ID.
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		this.parentDataEntryForm = parentDataEntryForm;
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		populate();
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		long parentID = getParentObject().getID();
		long specialcharge_id = id;
		ProxyAppServer.getInstance().getPWBMgr().deleteClientInvoiceCategoryCharge(parentID,specialcharge_id);	
	}
	
	@Override
	protected void actionsAfterDelete() {
		  ((JClientInvoiceCategory)parentDataEntryForm).checkSpecialChargesNotForAllToCustomer();
	}

	/**
	 * Relies on the model built by initTableModel being an ABSPOChildTableModel; any other model
	 * type would throw ClassCastException here.
	 */
	public void populate(ArrayList data)
	{
	   ABSPOChildTableModel poChildTM =  (ABSPOChildTableModel)tableModel;
	    poChildTM.populate(data);
	}

	/**
	 * Returns null: this grid is filled by populate(ArrayList), not by loading rows with selection
	 * criteria.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		return null;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ClientInvoiceCategoryChargeDialog(getAccessLevel(),tableModel,parentDataEntryForm);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientInvoiceCategoryChargeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 93));
		tcm.addColumn(new TableColumn(1, 413));
		return tcm;
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();

		// Assumes the parent object is a ClientInvoiceCategory with a customer set. The header has
		// two rows: customer number and name, then category code and description.
		ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), ""+cic.getCustomer().getNumber(), cic.getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblClientInvoiceCategory_Text"), cic.getCode(), cic.getDescription()));

		return header;
	}
	

	private class ClientInvoiceCategoryChargeDialog extends JDataEntryDialog {
		private JABSPresentationObject parentDataEntryForm;
		private IABSTableModel myModel;
		
		public ClientInvoiceCategoryChargeDialog(int accessLevel, IABSTableModel myModel,JABSPresentationObject parentDataEntryForm) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("titleClientInvoiceCategoryCharge"));
			this.parentDataEntryForm = parentDataEntryForm;
			this.myModel=myModel;
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JClientInvoiceCategoryCharge();
		}
	
		
		/**
		 * The superclass save runs first, so the parent's check sees the data array as the save
		 * leaves it. The save result is returned whether or not the check changes anything.
		 */
		@Override
		public boolean actionSave() {
			boolean b=super.actionSave();
			((JClientInvoiceCategory)parentDataEntryForm).checkSpecialChargesNotForAllToCustomer(myModel.getDataArray());
			return b;
		}
		
		public synchronized boolean actionOpen(int mode,JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
		{	 boolean b = super.actionOpen(mode, tablePanel, parentPresentationObject);
		// Only mode 1 marks the presentation object as changed and reruns the parent's check;
		// other modes return the superclass result unchanged.
		if (mode == 1 ) {
		  this.getPresentationObject().setSomethingChanged(true);
		((JClientInvoiceCategory)parentDataEntryForm).checkSpecialChargesNotForAllToCustomer(myModel.getDataArray()); }
		   return b;}
		}

	protected void configureTable() {
		// One renderer instance is shared by columns 4, 5 and 6. setPriceFractionDigits therefore
		// needs configureTable to have run first, or priceRenderer is still null.
		priceRenderer = new AmountCellRenderer();
		table.setCellRenderer(4, priceRenderer);
		table.setCellRenderer(5, priceRenderer);
		table.setCellRenderer(6, priceRenderer);
	}

	public void setPriceFractionDigits(int noOfDigits) {
		priceRenderer.setFractionDigits(noOfDigits);
	}

	public void updateInvoiceToInfo() 
	{  JClientInvoiceCategory parent=((JClientInvoiceCategory)parentDataEntryForm);
     // Runs only when the parent is not split by invoice-to, has an object, and the grid has rows.
     // For example, with three charges, all three get the category's invoice-to value and DB flag
     // 'U'. When the parent is split, each charge keeps its own value.
     if(!parent.isSplitInvoiceTo()&&parent.getObject()!=null && tableModel.getDataArray()!=null && !tableModel.getDataArray().isEmpty())
    	{ tableModel.getDataArray().forEach(t-> {((ClientInvoiceCategoryCharge)t).setInvoiceTo(((ClientInvoiceCategory)parent.getObject()).getInvoiceTo());
    	                                         ((ClientInvoiceCategoryCharge)t).setDbFlag('U');});
    	return; }
                                             }
}
