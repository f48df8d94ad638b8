/*
 * Shows the work orders linked to one purchase order line in a table panel, with a toolbar button
 * for printing a work order. populate(PurchaseOrderLine) stores the line and reloads the rows.
 * getCollection picks the server query by whether the current plant has the advanced purchasing
 * module, which the constructor checks once. Opening a row shows a work order dialog whose
 * presentation object loads the row's parent work order instead of the row itself. Rows cannot be
 * deleted from here, and setWorkOrder decides whether the print button is enabled.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.models.garment.PurchaseWorkOrderLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseWorkOrderLinesTable extends JABSTablePanel
{
	/**
	 * Purchase order line whose work orders are listed; while it is null or has an ID of zero or
	 * less, getCollection returns null instead of querying.
	 */
	PurchaseOrderLine pol;

	protected JABSPrintWOButton btnPrintWO;
	protected JABSButton btnViewWO;
	/**
	 * Source of the warning texts used by setWorkOrder. getButtonsToolBarOthers fetches it again
	 * when it is still null, as it would be if that method ran before this field's initializer.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
	
	/** - - - - - Work Order dialog - - - - -*/
	private WorkOrderDialog workOrderDialog;
	/**
	 * Work order last passed to setWorkOrder with a non-null value; it also becomes the panel's
	 * parent object.
	 */
	private WorkOrder currentWO;
	
	/**
	 * Stays false when the module lookup in the constructor throws, so getCollection then uses the
	 * garment manager query.
	 */
	private boolean hasAdvancedPurchasing;

  public PurchaseWorkOrderLinesTable(JABSPresentationObject parentDataEntryForm)
  {
		super(false, 114);
		setTitle("Work orders");
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		// rename buttons
		if (btnModify != null)
		{
  		ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
                btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
  		btnModify.setText(resButtons.getString("btnView"));
  		btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			if (ABSSettings.isShowToolbarText())
			{
				btnModify.setABSText();
			}
		}
		try
		{
			// The module is looked up by the plant code of the current business unit; any failure
			// goes to ExceptionHandler and the flag keeps its default.
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
  }
	
	/** View modified */
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {  	
    return new WorkOrderDialog(getAccessLevel(),tableModel,7)
    {
			// if work order manually entered (like TESTWOP.00.01) it is bad and we must load parent work order
			@Override
			protected void updatePresentationObject(int modelIndex) throws Exception
			{
				// The row's ID goes to the overridden load below, so the object set on the form is
				// the parent work order, not the row's own one.
				PersistentObject po = absPresentationObject.load(tableModel.getRowID(modelIndex));
				absPresentationObject.setCurrentObject(po);
			}

			@Override
			protected JABSPresentationObject createPresentationObject()
			{
				return new JWorkOrder(startedFrom, workOrderStatusControlTabNo)
				{					
					@Override
					public PersistentObject load(long id) throws Exception
					{
						// Two server calls: the row's ID is first mapped to its parent work order
						// ID, then that work order is fetched. Its DTOs are set, its deliverFrom
						// is kept as prevDeliverFrom, and loadedSalesNote becomes true only when
						// its origin equals 6.
						long parentWO_ID = ProxyAppServer.getInstance().getGarmentMgr().getParentWOID(id);
						PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(parentWO_ID);
						WorkOrder wo = (WorkOrder)po;
						super.setDTOObjects(wo);
						prevDeliverFrom = wo.getDeliverFrom();
						loadedSalesNote = (wo.getOrigin() == 6);
						return po;
					}
				};
			}
			
			/**
			 * On unblock in update mode, updates the issue-at-workstation
			 * state of the work order in JSalesOrder.
			 */
			@Override
			public void actionRecordUnblock()
			{
				WorkOrder wo = (WorkOrder)absPresentationObject.getCurrentObject();
				// Only in mode 2 is the issue-at-workstation update passed on, always with true;
				// in other modes unblocking does nothing here.
				if (getMode() == 2)
					{
					JSalesOrder.updateIssueAtWorkstation(wo, true);
				}
			}
		};
  }

  /**
   * Left empty, so a delete action on this panel removes nothing on the server.
   */
  @Override
	public void deleteRecord(long id) throws Exception
	{
	  //do not delete
  }
	 
  @Override
  protected IABSTableModel initTableModel()
  {
	return new PurchaseWorkOrderLinesTableModel();
  }

  @Override
  protected TableColumnModel initTableColumnModel()
  {
		// Seven columns for model indexes 0 to 6, each 100 pixels wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 100));
		return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
	if (pol != null && pol.getID() > 0)
		{
		// The advanced purchasing query takes only the line ID and ignores the selection criteria;
		// the other query passes them on.
		if (!this.hasAdvancedPurchasing)
			{
		return ProxyAppServer.getInstance().getGarmentMgr().getPurchaseWorkOrderLines(
				pol.getID(), false, true, 1, sc);
	}
		else
			{
			return ProxyAppServer.getInstance().getStockRoomMgr().getWorkOrderLinesForAdvancedPurchasingPO(pol.getID());
			}
		}
	else
		{
		return null;
		}
  }

	public void populate(PurchaseOrderLine pol)
	{
		// Stores the line that getCollection reads before the table is filled again.
		this.pol = pol;
		populate();
	}
    
    	/** This is used for printing */
	public ArrayList getHeaderForPrint ()
	{
		ArrayList header = new ArrayList();
		// Header rows come from the parent object read as a purchase order line: stockroom, order
		// number, supplier, product and size. Product and size descriptions use the current
		// language.
		PurchaseOrderLine pol = (PurchaseOrderLine)getParentObject();
		header.add(new ABSPrintGridHeaderRow(
				"Stockroom", 
				pol.getPurchaseOrderHeader().getStockRoom().getCode(), 
				pol.getPurchaseOrderHeader().getStockRoom().getName()));
		header.add(new ABSPrintGridHeaderRow(
				"Order number",
				pol.getPurchaseOrderHeader().getPurchaseOrderNumber(),
				""));
		header.add(new ABSPrintGridHeaderRow(
				"Supplier",
				pol.getPurchaseOrderHeader().getSupplier().getSupplierNumber(),
				pol.getPurchaseOrderHeader().getSupplier().getName()));
		header.add(new ABSPrintGridHeaderRow(
				"Product",
				pol.getProduct().getCode(),
				pol.getProduct().getDescription(ABSSettings.getCurrentLanguage())));
		header.add(new ABSPrintGridHeaderRow(
				"Size",
				pol.getSizeDefinition().getCode(),
				pol.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())));
		return header;
	}
	
	protected ArrayList getButtonsToolBarOthers()
    {
		if(res == null) res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		ArrayList toolBarBtns = super.getButtonsToolBarOthers();
		/** Button print Work order */
		btnPrintWO =  new JABSPrintWOButton(true);
		toolBarBtns.add(btnPrintWO);
		return toolBarBtns;
  }
    
    public void actionViewWO()
     {
  	 try
       {
         // Any earlier dialog is destroyed and disposed first, so this panel holds only one such
         // dialog at a time.
         if (workOrderDialog != null)
           {
                  workOrderDialog.actionDestroy();
                  workOrderDialog.dispose();
              }
 
           	workOrderDialog = new WorkOrderDialog(getAccessLevel(),tableModel,4);
            workOrderDialog.setVisible(true);
            workOrderDialog.requestFocus();
        }   
 	catch (Exception e)
       {
     	  ExceptionHandler.handle(e);
       }  	  
    }
 
	public void setWorkOrder(WorkOrder wo)
  {
      // A non-null work order enables printing, hands the order to the button and becomes the
      // parent object. A null one disables the button and shows a warning from the purchase order
      // bundle.
      if (wo != null)
         {
  	    	btnPrintWO.setEnabled(true);   	    	
  	    	btnPrintWO.setWorkOrder(wo);
  	    	currentWO = wo; 
  	    	
  	    	setParentObject(currentWO);
  	   }
  	   else
  	    {
  	    	btnPrintWO.setEnabled(false);
             
  	    	JOptionPane.showMessageDialog(getParentFrame(),
  	    			res.getString("msgThere_is_no_row"),
  	    		    res.getString("msgWarning"),
  	    		    JOptionPane.WARNING_MESSAGE);        
    	}
  }

  
 
}
