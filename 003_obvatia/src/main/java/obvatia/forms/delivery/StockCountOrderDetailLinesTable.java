/*
 * Read-only table that lists the lines of one InternetOrder passed to populate, and builds a print
 * header describing that order.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.InternetOrder;
import obvatia.models.delivery.StockCountOrderDetailLinesTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockCountOrderDetailLinesTable extends JABSTablePanel 
{
	
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");
	/**
	 * Order whose lines are shown; null until populate receives an order.
	 */
	private InternetOrder internetOrder;
    
	public StockCountOrderDetailLinesTable(JABSPresentationObject parentDataEntryForm) 
	{                
		super(false, 96);
		setTitle(res.getString("lblStockCountOrderDetailsTable"));
		setParentPresentationObject(parentDataEntryForm);
		
	}
	
	/**
	 * Stores the order and loads its lines into the model. A null order is stored, but the rows
	 * already shown are left in place, and load errors only go to ExceptionHandler.
	 */
	public void populate(InternetOrder io)
	{
        this.internetOrder = io;
        try
	     {
            if (internetOrder != null) 
	    	    tableModel.setDataArray(internetOrder.getInternetOrderLines());
	     }
	     catch (Exception ex) 
	     {
		    ExceptionHandler.handle(ex);
		         
	     }

		
	}    	
    /**
     * Returns null, so no data entry dialog exists for these rows; deleteRecord likewise does
     * nothing.
     */
    protected DataEntryFormIC createDataEntryDialog() 
                                             
    {
        return null;
    }

    protected IABSTableModel initTableModel() 
    {
        return new StockCountOrderDetailLinesTableModel();
        
    }

    /**
     * Returns an empty set before any order is stored, otherwise the order's own line collection.
     */
    public Collection getCollection(SelectionCriteria conditions) 
    {
        if (null==internetOrder)
        {
			return Collections.emptySet();
		}
		return internetOrder.getInternetOrderLines();     
        
    }

    public void deleteRecord(long id) 
    {
        
    }

	/**
	 * Eight columns for model indices 0 to 7.
	 */
	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();     

		TableColumn tc = new TableColumn(0, 75);
		tcm.addColumn(tc);

		tc = new TableColumn(1, 150);
		tcm.addColumn(tc);

		tc = new TableColumn(2, 70);
		tcm.addColumn(tc);

		tc = new TableColumn(3, 70);
		tcm.addColumn(tc);

		tc = new TableColumn(4, 50);
		tcm.addColumn(tc);
	
		tc = new TableColumn(5, 75);
		tcm.addColumn(tc);
	
		tc = new TableColumn(6, 50);
		tcm.addColumn(tc);
		
		tc = new TableColumn(7, 100);
		tcm.addColumn(tc);
		
		return tcm;
	}
	/**
	 * Without an order the superclass header is used. Otherwise rows for customer, department and
	 * distribution point are added from the inside out, each only when its object exists, so a
	 * missing department also drops the customer row. The date and status rows are always added.
	 */
	public ArrayList getHeaderForPrint() 
	{
		if(internetOrder == null)
			return super.getHeaderForPrint();
		ArrayList ret = new ArrayList();
		if (null!=internetOrder.getDistributionPoint())
		{
			if (null!=internetOrder.getDistributionPoint().getDepartment()) 
			{
				if (null!=internetOrder.getDistributionPoint().getDepartment().getCustomer())
				{
					ret.add(new ABSPrintGridHeaderRow( 
								res.getString("lblCustomer"),
								Long.valueOf(internetOrder.getDistributionPoint().getDepartment().getCustomer().getNumber()),
								internetOrder.getDistributionPoint().getDepartment().getCustomer().getName()));
				}
				ret.add(new ABSPrintGridHeaderRow( 
						res.getString("lblDepartment"),
						Long.valueOf(internetOrder.getDistributionPoint().getDepartment().getNumber()),
						internetOrder.getDistributionPoint().getDepartment().getDescription()));
			}
			ret.add(new ABSPrintGridHeaderRow( 
					res.getString("lblConsPoint"),
					Long.valueOf(internetOrder.getDistributionPoint().getDistributionPointNumber()),
					internetOrder.getDistributionPoint().getDescription()));
		}
		ret.add(new ABSPrintGridHeaderRow( 
												res.getString("lblDate"),
												internetOrder.getDate()));
		ret.add(new ABSPrintGridHeaderRow( 
												res.getString("lblStatus"),
												JStockCountOrderDetails.getStatusString(internetOrder.getStatus())));
									
		return ret;
	}
	

}
