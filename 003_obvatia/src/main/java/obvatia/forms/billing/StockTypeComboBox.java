/*
 * Offers stock types in a combo box and narrows them for a chosen product. refresh fetches every
 * stock type from the billing manager, keeps the full list in allRows and shows it. setProduct
 * then keeps only the types for which the server reports no ledger account for that product and
 * stock type. It always filters from allRows, so calling it again for another product starts from
 * the full list rather than from the previous result.
 */
package obvatia.forms.billing;

import obvatia.bl.garment.StockType;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class StockTypeComboBox extends JABSComboBox
{
	private StockTypeComboBoxModel model;
	/**
	 * Unfiltered list that setProduct filters from. It stays null until refresh runs or the first
	 * setProduct call fills it.
	 */
	private ArrayList allRows;
	
	public StockTypeComboBox(StockTypeComboBoxModel model)
	{
		super(model);
		this.model = model;
	}

	public static StockTypeComboBox createComboBox()
	{
		StockTypeComboBoxModel stockTypeModel = new StockTypeComboBoxModel();
		return new StockTypeComboBox(stockTypeModel);
	}

	public void refresh()
	{
		ArrayList data = null;
		
		try
		{
			data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null , StockType.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// On a failed load, data is still null, so allRows becomes null and null is passed to the
		// model.
		allRows = data;
		model.setDataArray(data);
	}
	
	public void setProduct(Product prod)
	{
		// Without an earlier refresh, whatever the model holds now becomes the base list for all
		// later filtering.
		if (allRows == null)
			allRows = model.getDataArray();
		ArrayList rows = allRows;
		Iterator itRows = rows.iterator();
		ArrayList dataArrayCombo = new ArrayList();
		
		while (itRows.hasNext())
		{
			StockType stockType = (StockType ) itRows.next();
			
			try
			{
				// A failed check drops that stock type and reports the error, so a server error can
				// leave the list short or empty.
				if (!ProxyAppServer.getInstance().getBillingMgr().existLedgerAccPerProdStock(prod.getID(),stockType.getID()))
					dataArrayCombo.add(stockType);
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		model.setDataArray(dataArrayCombo);
	}
	
	public static class StockTypeComboBoxModel extends ABSCodeDescriptionTableModel
	{

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int row, int col)
		{
			// A row with no object yields null for every column.
			if (((StockType )getObjectAt(row)) == null)
				return null;
			switch (col)
			{
				case 0 :
				return Long.valueOf(((StockType ) getObjectAt(row)).getCode());
				case 1 :
				return ((StockType )getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage());
				default :
				return null;
			}
		}
	}
}
