/*
 * Combo box of product rankings ordered by ascending priority. The static factories and refresh
 * both fetch rankings from the product manager, sort them with PriorityComparator and hand the
 * list to a ProductRankingComboModel. refresh replaces the data of the existing model instead of
 * building a new box.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductRanking;
import obvatia.models.product.ProductRankingComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class ProductRankingComboBox extends JABSComboBox
{
    private ProductRankingComboModel productRankingComboModel;

    /**
     * Private, so instances come only from the factories; sorting in the table is turned off so
     * that the priority order set here is what the user sees.
     */
    private ProductRankingComboBox(ProductRankingComboModel tm)
	{
		super(tm);
		this.productRankingComboModel = (ProductRankingComboModel) tm;
		table.setSortingAllowed(false);
	}
	
    public static ProductRankingComboBox createComboBox() 
	{	
	   // Passes null criteria straight on to the fetch.
	   return createComboBox(null);
	}
		
    public static ProductRankingComboBox createComboBox(SelectionCriteria sc) 
	{	
	   Collection prodRanking = null;
		try {
			prodRanking = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductRanking.class);
			Collections.sort((ArrayList) prodRanking, new PriorityComparator());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}	
	   // If the fetch fails, the error is reported and the model is built with a null list.
	   ProductRankingComboModel prModel = new ProductRankingComboModel((ArrayList) prodRanking);
	   return new ProductRankingComboBox(prModel);
	}
	
    public void refresh(SelectionCriteria sc) 
	{
	   Collection prodRanking = null;
		try {
			prodRanking = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductRanking.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}	
		Collections.sort((ArrayList) prodRanking, new PriorityComparator());
	   productRankingComboModel.setDataArray((ArrayList) prodRanking);
	}
	
    /**
     * Orders by priority only; equal priorities give 0, so ties keep their loaded order.
     */
    private static class PriorityComparator implements Comparator  
	{  
		/**
		 * Example: priorities 3, 1, 3 sort to 1, 3, 3.
		 */
		public int compare(Object o1, Object o2)
		{  
			ProductRanking n1 = (ProductRanking) o1;  
			ProductRanking n2 = (ProductRanking) o2;  
			if (n1 == n2)
				return 0;
			else
				return n1.getPriority() < n2.getPriority() ? -1 : (n2.getPriority() < n1.getPriority() ? 1 : 0);  
		}  
	}

}
