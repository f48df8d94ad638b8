/*
 * Table panel listing the products assigned to the treatment check scheme that is the panel's
 * parent object. The constructor takes the title and access level from the parent presentation
 * object. populate reloads the scheme through the product manager and fills the model with its
 * products, and getCollection makes the same lookup but returns the result.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.models.ors.ProductTreatmentCheckSchemeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductTreatmentCheckSchemeTable extends JABSTablePanel
{
	public ProductTreatmentCheckSchemeTable(JABSPresentationObject parentDataEntryForm, String title)
	{
		super(false, 112);
        setTitle(title);
		// Copies the parent form's access level, so the table follows the parent's rights.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	}
	
	/**
	 * Initialize the table model
	 */
	protected IABSTableModel initTableModel()
	{
		return new ProductTreatmentCheckSchemeTableModel();
	}
	
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Unlike populate, this expects a parent scheme to be set, because its ID is read at once.
		TreatmentCheckScheme tcs = (TreatmentCheckScheme)getParentObject();
		tcs = (TreatmentCheckScheme)ProxyAppServer.getInstance().getProductMgr().genericLoad(tcs.getID(), TreatmentCheckScheme.class);
		return ProxyAppServer.getInstance().getProductMgr().getAllProductsPerTreatmentCheckScheme(tcs.getID(), sc);
	}
	
	public void populate(SelectionCriteria sc)
	{
		TreatmentCheckScheme tcs = (TreatmentCheckScheme)getParentObject();
		
		try
		{
			// Only a saved scheme with an ID above 0 is reloaded; an unsaved one with ID 0 is left
			// as is.
			if (tcs != null && tcs.getID() > 0)
			{
				tcs = (TreatmentCheckScheme)ProxyAppServer.getInstance().getProductMgr().genericLoad(tcs.getID(), TreatmentCheckScheme.class);
			}
		}
		catch (Exception e)
		{
			// A failed reload is reported, and the scheme object from the parent is used instead.
			ExceptionHandler.handle(e);
		}
		ProductTreatmentCheckSchemeTableModel tableModel = (ProductTreatmentCheckSchemeTableModel)getTableModel();
		// This stays null when there is no saved scheme or the lookup fails, and the model then
		// receives null.
		ArrayList products = null;
		try
		{
			if (tcs != null && tcs.getID() > 0)
			{
				products = ProxyAppServer.getInstance().getProductMgr().getAllProductsPerTreatmentCheckScheme(tcs.getID(), sc);
			}
			
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Replaces the model data even when products is null.
		tableModel.setDataArray(products);
	}
	
	/**
	 * Initialize the column model
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The first four columns are 75 wide and the fifth is 100 wide.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 100));
		return tcm;
	}
	
	/**
	 * Create dialog 
	 */
	protected DataEntryFormIC createDataEntryDialog()
	{
		// Returns null rather than building an entry dialog; deleteRecord below is empty as well.
		return null;
	}

	public void deleteRecord(long id)
	{
	}
}
