/*
 * Table panel for product rankings: it fetches every ranking matching the criteria from the
 * product manager, deletes by ID through the generic delete, and edits rows in a private dialog
 * that shows a JProductRanking form. The constructor loads the rows at once by calling populate
 * after it sets the title.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductRanking;
import obvatia.models.product.ProductRankingTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductRankingTable extends JABSTablePanel 
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("ProductRanking_Res");
	
	public ProductRankingTable(Frame f)
    {
       super(true, 127);
	   setTitle(res.getString("titleProductRankings"));
	   populate();
    }
	
    public Collection getCollection(SelectionCriteria conditions) throws Exception 
    {
		// A null argument is replaced by an empty SelectionCriteria, so the fetch never receives
		// null.
		if (conditions == null)
			conditions = new SelectionCriteria();
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, ProductRanking.class);
    } 

	public void deleteRecord(long id) throws Exception 
    {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, ProductRanking.class);
    }	
	
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog receives this panel's own table model.
        return new ProductRankingDialog(getAccessLevel(), tableModel);
    }	
	
	 protected IABSTableModel initTableModel()
    {
        return new ProductRankingTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        // Initial widths for model columns 0 to 3.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn( new TableColumn( 0, 100));
        tcm.addColumn( new TableColumn( 1, 110));
        tcm.addColumn( new TableColumn( 2, 80));
        tcm.addColumn( new TableColumn( 3, 100));
        return tcm;
    }
	
	/**
	 * Inner, non-static class, so it can read the enclosing panel's res bundle for its title.
	 */
	private class ProductRankingDialog extends JDataEntryDialog 
	{
        public ProductRankingDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            setTitleForm(ProductRankingTable.this.res.getString("titleProductRanking"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JProductRanking();
        }
    }
}
