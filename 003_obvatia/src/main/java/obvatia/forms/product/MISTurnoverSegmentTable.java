/*
 * Shows MISTurnoverSegment records in a code and description table. Reads and deletes go to the
 * product manager's genericGetAll and genericDelete with MISTurnoverSegment.class. Entry goes
 * through the inner dialog, which wraps a JMISTurnoverSegment form.
 */
package obvatia.forms.product;

import obvatia.bl.product.MISTurnoverSegment;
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

public final class MISTurnoverSegmentTable extends POCodeMLDescriptionTable
{
	public MISTurnoverSegmentTable(Frame parent)
	{
		super(parent, "");
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new MISTurnoverSegmentDialog(getAccessLevel(), tableModel);
	}
	
	public void deleteRecord(long id) throws Exception
	{
		// Deletes by ID alone; the class argument tells the generic call which record type the ID
		// belongs to.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, MISTurnoverSegment.class);
	}

	public Collection getCollection(SelectionCriteria sc)throws Exception 
	{
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, MISTurnoverSegment.class);
	}

	public final class MISTurnoverSegmentDialog extends JDataEntryDialog
	{
		/**
		 * Instance field initializers run before the constructor body, so the bundle is ready when
		 * the title is set below.
		 */
		ABSResourceBundle res =  ABSResourceBundle.getBundle("MISTurnoverSegment_Res");
		
		public MISTurnoverSegmentDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleMISTurnoverSegment"));
        }
		
        protected JABSPresentationObject createPresentationObject()
        {
        	return new JMISTurnoverSegment();
        }
	}

}
