/*
 * Lists the default inventory lines of a wearer function, with an optional price column. populate
 * loads the wearer function's default inventories into the child table model and writes the
 * model's list back onto the wearer function. For non-contract wearer functions whose customer
 * differs from the last one seen, it then sets the price renderer and removes or re-adds the price
 * column. The remembered customer also decides how rows are deleted. It lets the inner entry
 * dialog refuse to open while phased-out products are in the list.
 */
package obvatia.forms.garment;

import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StandardInventoryTable extends JABSTablePanel{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("WearerFunction_Res");
	/**
	 * Fraction digits for the price renderer. They are set through setDecimals and applied in
	 * populate when the customer changes.
	 */
	int decimals;
    AmountCellRenderer renderer;
    /**
     * Kept as a field so the price column (model index 6) can be removed from the view and added
     * back later.
     */
    TableColumn tcPrice;
    /**
     * Last price flag passed to populate; actionRefreshGrid reuses it.
     */
    private boolean price = false;
    /**
     * Customer of the wearer function from the last populate that reached the price block. It
     * stays null until then.
     */
    Customer customer;
    
	public StandardInventoryTable(JABSPresentationObject parentDataEntryForm){
		 super(false, 111);
		 setTitle(res.getString("titleDefault_Inventory"));
		 setAccessLevel(parentDataEntryForm.getAccessLevel());
	        setDelFromDatabase(true);
	        setParentPresentationObject(parentDataEntryForm);
	        ((StandardInventoryTableModel)tableModel).setParentPresentationObject(parentDataEntryForm);
	}
	
	
	
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new StandardInventoryDialog(getAccessLevel(),tableModel);
       
    }

    /**
     * Customers who use a garment dispenser go through a delete that also records a dispenser
     * transaction keyed by the wearer function code. All other customers use a plain generic
     * delete. The customer is first set in populate; until then the generic delete is used.
     */
    public void deleteRecord(long objectID) throws Exception{
    	if(customer != null && customer.isUsesGarmentDispenser()){
     		WearerFunction wf=(WearerFunction)getParentObject();
     		ProxyAppServer.getInstance().getGarmentMgr().deleteStandardInventoryWithGDTransaction(objectID, customer.getID(),wf.getCode());
     	}else{
    	ProxyAppServer.getInstance().getGarmentMgr().genericDelete(objectID,StandardInventory.class);
    	}
    }

    
    @Override
    protected  IABSTableModel initTableModel(){
  	  return new StandardInventoryTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {

        // Model columns 0 to 4 and 6 are shown; model column 5 has no view column.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 60));
        tcm.addColumn(new TableColumn(3, 60));
        tcm.addColumn(new TableColumn(4, 60));
        tcPrice = new TableColumn(6, 60);
        tcm.addColumn(tcPrice);
        return tcm;
    }

    @Override
    protected void configureTable() {
        renderer = new AmountCellRenderer();
        // The same renderer is applied again in populate after its fraction digits are set.
        if (tcPrice != null) {
            tcPrice.setCellRenderer(renderer);
        }
    }

    @Override
   public void actionRefreshGrid() {
            if (!actionsBeforeRefresh()) {
                return;
            }
       populate(price);
             actionsAfterRefresh();
    }


    public void populate(boolean price) {
        this.price=price;
        WearerFunction wf = (WearerFunction) getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(wf.getDefaultInventories());

        // Writes the model's data array back onto the wearer function after loading, so the
        // function's default inventories are whatever the model now holds.
        wf.setDefaultInventories((ArrayList<StandardInventory>) poChildTM.getDataArray());

        // Contract wearer functions skip the price handling and never set the customer field.
        if (!(wf instanceof ContractWearerFunction)){
        
         // the price column is only reconfigured when the customer changes
         if( (customer==null)||(customer.getID()!=wf.getCustomer().getID())){
	        customer= wf.getCustomer();
	        renderer.setFractionDigits(decimals);
	        if (tcPrice != null) {
	            tcPrice.setCellRenderer(renderer);
	        }
		        // When prices are not wanted, the view column for model index 6 is looked up and
		        // removed. Errors here are only logged.
		        if(tableModel.isColumnSuposeToShow(6)&& !price){
		            try{                                                   
		                TableColumnModel tcm = table.getColumnModel();
		                TableColumn tc = tcm.getColumn(getTable().convertColumnIndexToView(6));
		                if (tc != null){
		                  tcm.removeColumn(tc);
		                }
		                table.setColumnModel(tcm); 
		            }catch (Exception ex) {
		                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		            }
		        }
		        // tcPrice is only added back when it is not already in the view.
		        if (price && tcPrice != null && getTable().convertColumnIndexToView(6) < 0) {
		            try {
		                TableColumnModel tcm = table.getColumnModel();
		                tcm.addColumn(tcPrice);                    
		                table.setColumnModel(tcm);
		            } catch (Exception ex) {
		                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		            }
		        }
	        ((StandardInventoryTableModel) tableModel).setShowPrice(price);
         }
        }

	}
	
    
    /**
     * Entry dialog for one default inventory line. It uses JStandardInventory as its form and the
     * panel's table model.
     */
    public class StandardInventoryDialog extends JDataEntryDialog{
	    public StandardInventoryDialog(int accessLevel,IABSTableModel myModel) throws Exception{
	  	  super(accessLevel, myModel,true);
			 setTitleForm(res.getString("titleDefault_Inventory"));
	    }
	    @Override
	    protected JABSPresentationObject createPresentationObject() {
	        return new JStandardInventory();
	    }
	    
	    @Override
	    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject){
	    	// Before opening, the wearer function's current list is checked. If any product in it
	    	// is phased out, the dialog is not opened and false is returned.
	    	WearerFunction wf = (WearerFunction) getParentObject();
	    	if (wf != null) {
	    		ArrayList<? extends StandardInventory> stdInv = wf.getDefaultInventories();
	    		if (existOldPhaseOutProducts(stdInv)) {
	    	        		return false;
	    	        	}
	    	}
	    	boolean b= super.actionOpen(mode, tablePanel, parentPresentationObject);
	    	return b;
	    }
	    private boolean existOldPhaseOutProducts(ArrayList<? extends StandardInventory> stdInv) {
	    	// The check needs a non-empty list and a customer with a positive ID; otherwise it
	    	// reports nothing. A server error is printed and treated as if there were no
	    	// phased-out products.
	    	if (stdInv != null && stdInv.size() > 0 &&  customer!=null && customer.getID()>0) {
	    		ArrayList<ProductConversion> array = null;
	    		try {
	    			array = ProxyAppServer.getInstance().getGarmentMgr().
	    								getOldPhaseOutProductForStandardInventorys(customer.getID(), stdInv);
	    		}catch (ServerArchipelException e) {
	                e.printStackTrace();
	            }
	    		if (array != null && !array.isEmpty()) {
	    			String message = "";
	    			// Adds one line per conversion: the source product's code and description, the
	    			// destination product's code and description, and the start date, with a
	    			// closing instruction after the loop.
	    			for (ProductConversion pc : array) {
	    				message += res.getString("msgProductPhase")+ " <" + pc.getSourceProduct().getCode()+ "/" + pc.getSourceProduct().getDescription(ABSSettings.getCurrentLanguage()) +
	    					"> " + res.getString("msgisPhasedOut")  +
	    					 " <" + pc.getDestinationProduct().getCode()+ "/" +
	    					pc.getDestinationProduct().getDescription(ABSSettings.getCurrentLanguage()) + "> " +
	    					res.getString("msgSince") + " " + pc.getStartDate()+"\n";
	    			}
	    			message = message + res.getString("msgRemove");
	    			JOptionPane.showMessageDialog(this,message,res.getString("msgError"),JOptionPane.ERROR_MESSAGE );
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	 }
    
    /**
     * Builds two print header rows. The first is the customer, taken from the parent
     * presentation's parent object; the second is the wearer function's code and description.
     */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        Customer cust = (Customer) getParentPresentationObject().getParentObject();
        WearerFunction wf = (WearerFunction)getParentObject();
        
        header.add(new ABSPrintGridHeaderRow(res.getString("Customer_"), cust.getNumber(), cust.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Wearer_function_"), wf.getCode(), wf.getDescription()));
        
        return header;
    }



	/**
	 * Takes effect at the next populate that meets a new customer, because only then is the value
	 * copied into the renderer.
	 */
	public void setDecimals(int decimals) {
		 this.decimals=decimals;
	}

@Override
public Collection getCollection(SelectionCriteria sc) throws Exception {
	return null;
}

}
