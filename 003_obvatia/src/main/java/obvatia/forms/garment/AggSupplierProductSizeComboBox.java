/*
 * Shows aggregated supplier product sizes in a combo box backed by an
 * AggSupplierProductSizeTableModel, which createComboBox builds and hands to the private
 * constructor. Three reload methods fill that one model from different product-manager queries on
 * the application server: every size matching the criteria, sizes for a purchase order line, and
 * the getAggSupplierProductSizesForManualPREQ query keyed by three IDs. Each method sets the
 * model's rows in a finally block.
 */
package obvatia.forms.garment;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.models.garment.AggSupplierProductSizeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AggSupplierProductSizeComboBox extends JABSComboBox 
{
	private AggSupplierProductSizeTableModel model;
	private AggSupplierProductSizeComboBox( AggSupplierProductSizeTableModel model )
	{
		super( model );
		this.model = model;
	}
	
	public static AggSupplierProductSizeComboBox createComboBox()
	{
		AggSupplierProductSizeTableModel model = new AggSupplierProductSizeTableModel();		
		return new AggSupplierProductSizeComboBox( model );
	}
	
	public void refresh( SelectionCriteria sc )
	{
		ArrayList	lines = null;
		
		try
		{
			lines = ProxyAppServer.getInstance().getProductMgr().getAllAggSupplierProductSizes( sc );
		}
		catch ( Exception ex )
		{
			ExceptionHandler.handle( ex );
			return;
		}
		finally
		{
			// Runs after the catch's return as well, so a failed query leaves the model holding
			// null.
			model.setDataArray( lines );
		}
	}
	
	public void refreshForPurchaseOrderLine( SelectionCriteria sc )
	{
		ArrayList	lines = null;
		
		try
		{
			lines = ProxyAppServer.getInstance().getProductMgr().getAggSupplierProductSizeCollectionForPurchaseOrderLine( sc );
		}
		catch ( Exception ex )
		{
			ExceptionHandler.handle( ex );
			return;
		}
		finally
		{
			model.setDataArray( lines );
		}
	}
	
	/**
	 * Overload keyed by three IDs instead of SelectionCriteria.
	 */
	public void refresh( long aggSupplierProductID, long laundryProductID, long laundrySizeID )
	{
		ArrayList<AggSupplierProductSize>	lines = null;
		
		try
		{
			List<AggSupplierProductSize> sizes = ProxyAppServer.getInstance().getProductMgr().getAggSupplierProductSizesForManualPREQ( aggSupplierProductID, laundryProductID, laundrySizeID );
			// Copies the returned List into an ArrayList so it fits the typed local; a null result
			// throws here, and the catch then passes null to the model.
			lines = sizes.stream().collect( Collectors.toCollection( ArrayList::new ) );
		}
		catch ( Exception ex )
		{
			ExceptionHandler.handle( ex );
			return;
		}
		finally
		{
			model.setDataArray( lines );
		}
	}
}
