/*
 * Lists suppliers that can serve the purchase request set as the panel's parent object, as an
 * alternative to the preferred one. getCollection queries the garment manager with the request's
 * stock room, customer, product and size definition, records the requested quantity on the shared
 * row helper, and flags every returned supplier product as an alternative. A tool panel of three
 * radio buttons (external, internal, all types) rewrites the filterOnSupplierType condition in the
 * stored conditions and repopulates the table. The column model shows nine model columns in a
 * fixed order, the table model relabels four headers, and each constructor sets the initial sort
 * from a server setting.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.product.ProductsPerSupplierTableRowHelper;
import obvatia.bl.product.SupplierProduct;
import obvatia.models.product.ProductsPerSupplierTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AlternativeProductSupplierTable extends JABSTablePanel
{
	/**
	 * Assigned only in initTableModel, not at declaration.
	 */
	ABSResourceBundle res;
	private ABSRBBtnGroup btnGroupAction;
	private SelectionCriteria conditions;
	private AlternativeSupplierForm alternativeSupplierForm = null;
	/**
	 * Stays 0 when the setting cannot be read.
	 */
	private int defPReqSupplierPriority;
	
	private ProductsPerSupplierTableRowHelper tableRowHelper = new ProductsPerSupplierTableRowHelper();
	
    public AlternativeProductSupplierTable(Frame f)
    {
		super(false,96);
		// res is set only in initTableModel, so this line depends on that method having run inside
		// the superclass constructor.
		setTitle(res.getString("titleAltSuppliers"));
		setSortingCriteria();
	}

    public AlternativeProductSupplierTable(AlternativeSupplierForm newAlternativeSupplierForm)
    {
		super(false,96);
		alternativeSupplierForm = newAlternativeSupplierForm;
		setTitle(res.getString("titleAltSuppliers"));
		setSortingCriteria();
	}
    
  	public Collection getCollection(SelectionCriteria conditions) throws Exception 
  	{
  		// The conditions parameter shadows the field of the same name; the query uses the
  		// parameter.
  		PurchaseRequest purchaseRequest = (PurchaseRequest) getParentObject();
  		
  		if(purchaseRequest == null)
  			return null;
  		
  		// Example: a requested direct issue of 5 and requested stock of 3 give a requested
  		// quantity of 8.
  		tableRowHelper.setRequestedQuantity(purchaseRequest.getRequestedDirectIssue()+purchaseRequest.getRequestedStock());
  		
  		Collection c = ProxyAppServer.getInstance().getGarmentMgr().getSupplierProductsAndPreffered( conditions, purchaseRequest.getStockRoom(), purchaseRequest.getCustomer(), purchaseRequest.getProduct(), purchaseRequest.getSizeDefinition());
  		
        Iterator it = c.iterator();

        // Every row is flagged as an alternative supplier before the collection is returned.
        while (it.hasNext()) {
        	SupplierProduct supplierProduct = (SupplierProduct)it.next();
        	supplierProduct.setAlternativeSupplier(true);
      	}
        
        return c;
  	}

    public void setFocusFields(){}

    public void deleteRecord(long id) throws Exception{}

    protected DataEntryFormIC createDataEntryDialog () throws Exception 
    {
    	return null;
    }

    // set the table model to ProductPerSupplier
	protected IABSTableModel initTableModel() 
	{
		res = ABSResourceBundle.getBundle("Purchasing_Res");
		
		// Only model columns 4, 15, 16 and 17 get headers from Purchasing_Res; every other column
		// keeps the base model's name.
		return new ProductsPerSupplierTableModel()
		{
			public String getColumnName( int col )
			{
				switch ( col )
				{
					case 4:
						return AlternativeProductSupplierTable.this.res.getString("lblMinQty");
					
					case 15:
						return AlternativeProductSupplierTable.this.res.getString("lblPrice");
						
					case 16:
						return AlternativeProductSupplierTable.this.res.getString("lblSupplier");
						
					case 17:
						return AlternativeProductSupplierTable.this.res.getString("lblName");
						
					default:
						return super.getColumnName( col );
				}
				
			}
		};
	}
	
	// set Alternative Suppliers Table columns
	protected TableColumnModel initTableColumnModel()
	{
	    // Each TableColumn takes a model index and a width, so the view shows model columns 16,
	    // 17, 19, 15, 18, 20, 4, 5 and 21 in that order.
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    tcm.addColumn(new TableColumn(16,70));
	    tcm.addColumn(new TableColumn(17,75));
	    tcm.addColumn(new TableColumn(19,60));
	    tcm.addColumn(new TableColumn(15,55));
	    tcm.addColumn(new TableColumn(18,60));
	    tcm.addColumn(new TableColumn(20,75));
	    tcm.addColumn(new TableColumn(4,60));
	    tcm.addColumn(new TableColumn(5,60));
	    tcm.addColumn(new TableColumn(21,75));
	    
	    return tcm ;
	}

	public ArrayList getHeaderForPrint()
    {
        // A new empty list on every call.
        ArrayList header=new ArrayList();
        return header;
    }
    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
    }
    
	protected void createAddToolPanel()
	{		
		addToolPanel = new JPanel();
		btnGroupAction = new SupplierTypeRBBtnGroup().createABSRBBtnGroup();
		// Starts on value 1, which SupplierTypeRBBtnGroup labels as the external-supplier option.
		btnGroupAction.setSelectedValue(1);		
		btnGroupAction.addPropertyChangeListener(new SupplierTypeChangeListener());
		addToolPanel.add(btnGroupAction.getRBButton(1));
		addToolPanel.add(btnGroupAction.getRBButton(2));
		addToolPanel.add(btnGroupAction.getRBButton(3));		
	}
	
	// reloads the table filtered on the selected supplier type
	private class SupplierTypeChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt) 
		{
			// Ignores property changes from any source other than the button group.
			if(evt.getSource() == btnGroupAction)
			{
				// Uses the conditions set through setConditions without a null check, so
				// setConditions must be called before the user changes the selection.
				SelectionCriteria sc = getConditions();            
	            SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");	            	            
	            
	            // Removing the old condition first keeps at most one filterOnSupplierType
	            // condition in the criteria.
	            if( co != null)	            	
	                sc.removeCondition(co);
	            
				// Values 1, 2 and 3 map to "Ext", "Int" and "All"; any other value leaves the
				// filter removed and does not repopulate.
				switch(btnGroupAction.getSelectedValue())
				{
					case 1:
						{							
							sc.addCondition("filterOnSupplierType", 1, "Ext", 9);
							populate(sc);
							break;
						}
					case 2:
						{							
							sc.addCondition("filterOnSupplierType", 1, "Int", 9);
							populate(sc);
							break;
						}
					case 3:
						{														
							sc.addCondition("filterOnSupplierType", 1,"All", 9);
							populate(sc);
							break;
						}
				}
			}			
		}
		
	}
	
	private class SupplierTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Loads its own bundle, because the outer res is assigned only once initTableModel has
		 * run.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
		
		SupplierTypeRBBtnGroup()
		{
			// Array positions 0 to 2 hold option values 1 to 3 and their labels.
			optionValues =  new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblExternalSupplier");			
			optionValues[1] = 2;
			optionText[1] = res.getString("lblInternalSupplier");		
								
			optionValues[2] = 3;
			optionText[2] = res.getString("lblAllTypes");		
		}
	}

	public void setBtnGroupAction(ABSRBBtnGroup btnGroupAction)
	{
		this.btnGroupAction = btnGroupAction;
	}

	public ABSRBBtnGroup getBtnGroupAction()
	{
		return btnGroupAction;
	}
	
	public void setConditions(SelectionCriteria conditions) 
	{
		this.conditions = conditions;
	}
	
	public SelectionCriteria getConditions() 
	{
		return conditions;
	}
	
	// sort by the column chosen through the DEFPREQSUPPLIERPRIORITY setting
	private void setSortingCriteria()
	{
	    try
		{
			defPReqSupplierPriority = ProxyAppServer.getInstance().getIntegerSettingValue("DEFPREQSUPPLIERPRIORITY");
		}
		catch(Exception e)
		{
			// After a failure the field keeps 0.
			ExceptionHandler.handle(e);
		}
	    
	    // The setting selects a model column: 0 or unknown values give 16 (supplier), 1 gives 15
	    // (price), 2 gives 21 (delivery days, which column 3 also holds but the column model does not
	    // show). It is then converted to its view position because the column model reorders columns.
	    int viewColumn = 0;
	    switch(defPReqSupplierPriority)
	    {
	    	case 0:
	    		viewColumn = table.convertColumnIndexToView(16);
	    		break;
	    		
	    	case 1:
	    		viewColumn = table.convertColumnIndexToView(15);
	    		break;
	    	
	    	case 2:
	    		viewColumn = table.convertColumnIndexToView(21);
	    		break;
	    		
	    	default:
	    		viewColumn = table.convertColumnIndexToView(16);
	    		break;
	    }
	    
	    // Example: setting value 1 selects model column 15, which the column model places fourth,
	    // so the sort uses view column 3.
	    table.updateSortCriterias(viewColumn,false,true);
	}
}
