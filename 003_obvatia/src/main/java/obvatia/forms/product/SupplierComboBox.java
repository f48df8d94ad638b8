/*
 * Swing combo box that lists Supplier objects through a SupplierTableModel, with one refresh
 * variant per source: all suppliers, those of a stock room, of a product, of a supplier type,
 * inside a date window, or from a shared cache. Each variant builds a list and hands it to
 * model.setDataArray in a finally block, so the model is replaced even when the load fails and
 * ExceptionHandler has reported the error. Instances come only from the two static factories. The
 * highlighting factory and ColorCellRenderer both read the isSupplierDefined flag that
 * refreshForActiveAndInactiveSuppliers computes from today's date.
 */
package obvatia.forms.product;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.models.product.SupplierTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.CacheUtils;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTable;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SupplierComboBox extends JABSComboBox 
{

    /**
     * Same model passed to the base constructor, kept here so every refresh method can replace its
     * rows.
     */
    private SupplierTableModel model;

	/**
	 * Filled on the first call to refreshNotDefinedForSuppliers and reused by later calls on this
	 * instance; nothing in this class reloads it.
	 */
	private ArrayList suppliersPerProducts = null;

    /**
     * Last list loaded by several refresh methods; when optimiseCombo is set, a non-null value
     * makes refresh() and refreshForStockRoom return without going to the server again.
     */
    private List cachedData;

    /**
     * Private, so callers go through createComboBox or createComboBoxWithHightlightInactive.
     */
    private SupplierComboBox(SupplierTableModel model)
    {
        super(model);
        this.model = model;
    }
    
    public static SupplierComboBox createComboBox()
    {
    	SupplierTableModel model = new SupplierTableModel();
    	return new SupplierComboBox(model);
    }
    
    public static SupplierComboBox createComboBoxWithHightlightInactive()
    {
    	SupplierTableModel myModel = new SupplierTableModel();
    	// Anonymous subclass that highlights any Supplier whose isSupplierDefined flag is false;
    	// null and non-Supplier objects are never highlighted.
    	SupplierComboBox combo = new SupplierComboBox(myModel)
    	{
			@Override
			protected boolean shouldAppearHightlighted(Object obj) 
			{
				if(obj != null && obj instanceof Supplier)
				{
					if(!((Supplier)obj).isSupplierDefined())
					{
						return true;
					}
				}
				return false;
			}
    	};
    	combo.setHighlightUnavailableObject(true,false);
    	return combo;
    }

	public void refreshForStockRoom(long stockRoomID)
	{
		// Passing false means inactive suppliers are included as well.
		refreshForStockRoom(stockRoomID,false);
	}
	
    public void refreshForStockRoom(long stockRoomID,boolean onlyActive)
    {
    	// With optimiseCombo on, the first successful load sticks, even if a later call asks for
    	// another stock room or a different onlyActive value.
    	if(optimiseCombo && cachedData != null)
    	{
    		return ;
    	}
    	ArrayList<Supplier> lines = null;
    	
        try
        {   
            lines = ProxyAppServer.getInstance().getStockRoomMgr().getSupplierForCombo(stockRoomID,onlyActive);
            cachedData = lines;
            
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
        	// Runs after the catch's return too, so when the server call throws, lines is still
        	// null and the model is set to null rows.
        	model.setDataArray(lines);
        }
    }
    
    public void refresh()
    {
    	// Because cachedData is shared by the refresh methods, a load by any of them counts here,
    	// not only an earlier refresh().
    	if(optimiseCombo && cachedData != null)
    	{
    		return;
    	}
    	// false leaves the criteria null in refresh(boolean), so every supplier is fetched.
    	refresh(false);
    }
    /**
     * Loads the suppliers through the shared cache, keyed by the active-only flag.
     * @param onlyActiveSuppliers
     */
    public void refreshSmallInfo(boolean onlyActiveSuppliers)
    {
    	List<Supplier> lines = null;
    	SelectionCriteria sc = null;
    	
    	try
    	{
    		if(onlyActiveSuppliers)
    		{
    			sc = new SelectionCriteria();
    			sc.addEqualCondition("onlyactive", true);
    		}
    		
    		// The key carries the flag, e.g. ending in refreshSmallInfo(true) versus
    		// refreshSmallInfo(false), so the two lists are cached apart; getClass() also gives
    		// the highlighting subclass its own key, separate from the plain combo.
    		String cacheName = getClass().getName() + ".refreshSmallInfo(" + onlyActiveSuppliers + ")";
    		
    		// CacheUtils.getInstance() is shared, so once any combo has stored this key, later
    		// calls reuse that list without contacting the server.
    		List<Supplier> poCachedData = CacheUtils.getInstance().get(cacheName);
    		if(poCachedData == null)
    		{
    			lines = ProxyAppServer.getInstance().getProductMgr().getAllSuppliersForCombo(sc);
    			CacheUtils.getInstance().put(cacheName,lines);
    			// cachedData is only updated on a cache miss; a cache hit leaves it as it was.
    			cachedData = lines;
    		}
    		else
    		{
    			lines = poCachedData;
    		}
    	}
    	catch (Exception ex)
    	{
    		ExceptionHandler.handle(ex);
    		return;
    	}
    	finally
        {
            // The cast assumes the loaded or cached list is an ArrayList.
            model.setDataArray((ArrayList)lines);
        }
    }
    
    public void refresh(boolean onlyActiveSuppliers)
    {
        ArrayList lines = null;
        
        SelectionCriteria sc = null;
        
        try
        {
        	if(onlyActiveSuppliers)
        	{
        		sc = new SelectionCriteria();
        		sc.addEqualCondition("onlyactive", true);
        	}
            // A null criteria applies no filter.
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,Supplier.class);
            cachedData = lines;
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
            model.setDataArray(lines);
        }
    }
    
	   public void refreshNotDefinedForSuppliers(ArrayList productSuppliersToExclude)
	   {
	        ArrayList lines = null;
	        
	        
	        try
	        {
	        	
		        if(suppliersPerProducts == null)
	        	{
		        	suppliersPerProducts = ProxyAppServer.getInstance().getProductMgr().getSuppliersFromProductSupplier(null);
	        	}
	        	// Filtering only happens when both lists are non-empty; otherwise the full loaded
	        	// list, which may itself be null or empty, is shown.
	        	if((suppliersPerProducts != null )&&
		           (suppliersPerProducts.size() > 0)&&
		           (productSuppliersToExclude != null)&&
		           (productSuppliersToExclude.size() > 0))
	        	{
		        	//Traverse all suppliers and check if not with the product
		        	lines = new ArrayList<Supplier>();
		        	
		        	// For each supplier, scan the exclusion list by supplier ID and keep the
		        	// supplier only when nothing matches. For example, suppliers 1, 2 and 3 with
		        	// one SupplierProduct for supplier 2 give rows 1 and 3.
		        	Iterator it = suppliersPerProducts.iterator();
		        	
		        	while(it.hasNext())
		        	{
		        		Supplier supplier = (Supplier)it.next();
		        		
		        		boolean found = false;
		        		
		        		Iterator itToExclude = productSuppliersToExclude.iterator();
		        		
		        		while(!found && itToExclude.hasNext())
		        		{
		        			SupplierProduct supplierProduct = (SupplierProduct)itToExclude.next();
		        		
		        			if(supplier.getID() == supplierProduct.getSupplier().getID())
		        			{
		        				found = true;
		        			}
		        		
		        		}
		        		
		        		if(!found)
		        		{
		        			lines.add(supplier);
		        		}
		        	}	
	        	}
	        	else
	        	{
	        		lines = suppliersPerProducts;
	        	}
	        }
	        catch (Exception ex)
	        {
	            ExceptionHandler.handle(ex);
	            return;
	        }  
	        finally
	        {
	            model.setDataArray(lines);
	        }
	    }
    
    /**
     * Lists only the given supplier and selects it, for an order whose supplier is fixed.
     */
    public void refresh(obvatia.bl.product.Supplier supplier)
    {
        // With a null supplier the list stays empty and the selection is set to null.
        ArrayList lines = new ArrayList();
        if (supplier != null)
            lines.add(supplier);
        model.setDataArray(lines);
        setSelectedItem(supplier);
    }

    public void refresh(long stockRoomID, long productID)
    {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomSuppliersPerProduct(stockRoomID, productID);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }    
        finally
        {
            model.setDataArray(lines);
        }
    }
    
    public void refresh(long stockRoomID)
    {
        // A null date turns off the date filter, so every supplier of the stock room is listed.
        refresh(stockRoomID,null);
    }
    public void refresh(long stockRoomID,java.sql.Date requestedDate)
    {
        ArrayList lines = null;
        try
        {   
        	StockRoom stockroom = (StockRoom)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(stockRoomID, StockRoom.class);   
        	// lines is only created once the first supplier is seen, so a stock room without
        	// suppliers yields null rows rather than an empty list.
        	if (stockroom.getAllSuppliers() != null)
        	{
	        	Iterator it = stockroom.getAllSuppliers().iterator();
	        	while (it.hasNext())
	        	{
	        		StockRoomSupplier srs = (StockRoomSupplier)it.next();
	        		if (lines == null)
	        			lines = new ArrayList<Supplier>();
	        		
	        		if(requestedDate != null)
	        		{
	        			// The supplier is skipped when compareSQLDates(dateactive, requestedDate)
	        			// is positive, or when compareSQLDates(requestedDate, dateinactive) is
	        			// zero or more.
	        			if((ABSUtil.compareSQLDates(srs.getSupplier().getDateactive(), requestedDate) > 0) || 
	        			   (ABSUtil.compareSQLDates(requestedDate, srs.getSupplier().getDateinactive()) >=0))
	        			{
	        				continue;
	        			}
	        		}
	        		lines.add(srs.getSupplier());
	        	}
	        }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
            // If an exception occurs mid-loop, the suppliers gathered so far still reach the
            // model.
            model.setDataArray(lines);
        }
    }
    
    public void refreshForSpecificSupplierType(long stockRoomID,int supplierType)
    {
        ArrayList lines = null;
        StockRoom stockroom = null;
        try
        {  
        	// -1 skips the load, so stockroom and the rows both stay null.
        	if(stockRoomID != -1)
        	{
        		stockroom = (StockRoom)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(stockRoomID, StockRoom.class);
        	}
        	if (stockroom != null && stockroom.getAllSuppliers() != null)
        	{
	        	Iterator it = stockroom.getAllSuppliers().iterator();
	        	while (it.hasNext())
	        	{
	        		StockRoomSupplier srs = (StockRoomSupplier)it.next();
	        		if (lines == null)
	        			lines = new ArrayList<Supplier>();
	        		// Only suppliers whose type equals supplierType are kept; a stock room that
	        		// has suppliers but none of this type gives an empty list, not null.
	        		if(srs.getSupplier().getSupplierType() == supplierType)
	        		{
	        			lines.add(srs.getSupplier());
	        		}
	        	}
	        }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
            model.setDataArray(lines);
        }
    }
    

    public void refreshForActiveAndInactiveSuppliers()
    {
        SelectionCriteria sc = null;
        ArrayList<Supplier> lines = null;
        try
        {
        	java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        	
            // The criteria is null, so all suppliers are loaded, active or not.
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,Supplier.class);
            
            Iterator<Supplier> it = lines.iterator();
            
            while(it.hasNext())
            {
            	Supplier supplier = it.next();
            	
            	// A supplier counts as defined when dateactive compares at or before today and
            	// dateinactive at or after today; the highlighting factory and ColorCellRenderer
            	// mark all the others.
            	supplier.setSupplierDefined(ABSUtil.compareSQLDates(supplier.getDateactive(), currentDate) <= 0 && 
            							 ABSUtil.compareSQLDates(supplier.getDateinactive(), currentDate) >= 0);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
            model.setDataArray(lines);
        }
    }
    
    
	/**
	 * Paints a cell orange when its row's Supplier has a positive ID and isSupplierDefined is
	 * false, taking that object from the model rather than from the cell value.
	 */
	public class ColorCellRenderer extends DefaultTableCellRenderer
	{
	
	    @Override
	    public Component getTableCellRendererComponent(JTable table,
	            Object value, boolean isSelected, boolean hasFocus, int row,
	            int col)
	    {
	
	        // Reset on every call because the same renderer component is reused for each cell.
	        setBackground(null);
	        if (value == null)
	        {
	            Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
	            return comp;
	        }
	        // Converting to the model row keeps the lookup correct when the table view is sorted
	        // or filtered; model row 0 is never colored.
	        int modelRow = SupplierComboBox.this.getTable().convertViewRowToModelRow(row);
	        if(modelRow > 0)
	        {
		        Object oob = model.getDataArray().get(modelRow);
		        if(oob != null && oob instanceof Supplier)
		        {
		            if(((Supplier)oob).getID() > 0 && !((Supplier)oob).isSupplierDefined())
		            {
		                setBackground(Color.ORANGE);
		            }
		        }
		        
	        }
	        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	        // Made opaque so the background chosen above is actually painted.
	        setOpaque(true);
	        return comp;
	    }
	}

	public void setColoredStandard() 
	{
		// The same renderer type goes on columns 0 and 1, so both cells of a row take the color.
		table.setCellRenderer(0, new ColorCellRenderer());
        table.setCellRenderer(1, new ColorCellRenderer());
	}

	public void backgroundColorForTextEditor(boolean needsColoring) 
	{
		// The base coloring is applied only when needsColoring is true.
		if (!needsColoring)
		{
			return;
		}
		super.backgroundColorForTextEditor();
	}

	public SupplierTableModel getSupplierTableModel() 
	{
		return model;
	}
	
	public JABSTable getTable()
	{
		return table;
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public void refreshForSpecificSupplierTypeFromList(int supplierType, ArrayList<StockRoomSupplier> stockRoomSuppliersList) 
	{
        ArrayList lines = null;
        StockRoom stockroom = null;
        try
        {  
        	// Same type filter as refreshForSpecificSupplierType, but over a list the caller
        	// already holds; a null list gives null rows.
        	if(stockRoomSuppliersList != null)
        	{
	        	Iterator it = stockRoomSuppliersList.iterator();
	        	while (it.hasNext())
	        	{
	        		StockRoomSupplier srs = (StockRoomSupplier)it.next();
	        		if (lines == null)
	        			lines = new ArrayList<Supplier>();
	        		if(srs.getSupplier().getSupplierType() == supplierType)
	        		{
	        			lines.add(srs.getSupplier());
	        		}
	        	}
	        }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
            model.setDataArray(lines);
        }
	}
	
	@SuppressWarnings({ "unused", "unchecked" })
	public void refreshForExternalSupplierWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID) 
	{
        ArrayList lines = null;
        StockRoom stockroom = null;
        try
        {  
	        // The server chooses the external suppliers linked to the given laundry product and
	        // size; the result is cast to ArrayList.
	        lines = (ArrayList)ProxyAppServer.getInstance().getStockRoomMgr().getExternalSuppliersWithLinkedSupplierProducts(stockroomID,laundryProductID,laundrySizeID);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        }  
        finally
        {
            model.setDataArray(lines);
        }
	}


}
