/*
 * Lists MISProduct records in a code and description table. Rows load and delete through the
 * product manager's generic calls keyed on MISProduct.class. Adding or editing opens the inner
 * dialog, which builds a JMISProduct form.
 */
package obvatia.forms.product;

import obvatia.bl.product.MISProduct;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

public final class MISProductTable extends POCodeMLDescriptionTable
{
	public MISProductTable(Frame parent)
	{
		super(parent, "");
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog is an inner class, so it is created here with this table as its enclosing
		// instance, and it is handed the table's model.
		return new MISProductDialog(getAccessLevel(), tableModel);
	}
	
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, MISProduct.class);
	}

	public Collection getCollection(SelectionCriteria sc)throws Exception 
	{
		// The selection criteria are passed through unchanged, so any filtering is up to the
		// server call.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, MISProduct.class);
	}
	
	public final class MISProductDialog extends JDataEntryDialog
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("MISProduct_Res");
		
		public MISProductDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleMISProduct"));
        }
		
        protected JABSPresentationObject createPresentationObject()
        {
        	return new JMISProduct();
        }
	}
}
