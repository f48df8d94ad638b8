/*
 * Shows aggregated supplier products in a combo box backed by an AggSupplierProductsTableModel,
 * which createComboBox builds and hands to the private constructor. refresh replaces the model's
 * rows with the collection the application server's product manager returns for purchase order
 * lines matching the given criteria.
 */
package obvatia.forms.garment;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.models.product.AggSupplierProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class AggSupplierProductComboBox extends JABSComboBox 
{
	private AggSupplierProductsTableModel model;
	private AggSupplierProductComboBox( AggSupplierProductsTableModel model )
	{
		super( model );
		this.model = model;
	}
	
	public static AggSupplierProductComboBox createComboBox()
	{
		AggSupplierProductsTableModel model = new AggSupplierProductsTableModel();		
		return new AggSupplierProductComboBox( model );
	}
	
	public void refresh( SelectionCriteria sc )
	{
		ArrayList<AggSupplierProduct>	lines = null;
		
		try
		{
			lines = ProxyAppServer.getInstance().getProductMgr().getAggSupplierProductCollectionForPurchaseOrderLine( sc );
		}
		catch ( Exception ex )
		{
			ExceptionHandler.handle( ex );
			return;
		}
		finally
		{
			// The finally block also runs after the catch returns, so when the server call throws,
			// the model is passed null instead of keeping its previous rows.
			model.setDataArray( lines );
		}
	}
}
