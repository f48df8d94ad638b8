/*
 * Shows a read-only table of the delay items recorded for the delivery note line that the parent
 * editor currently holds. The `type` field decides three things: the title, the table model, and
 * the flag sent to the server query. `getCollection` reads the parent's current object on every
 * call and asks the server for that object's ID. Deleting a row does nothing, and no edit dialog
 * is offered.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.models.pwb.ClientDeliveryNoteLineDelItemsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientDeliveryNoteLineDelItemsTable extends JABSTablePanel 
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
	
	/**
	 * Zero gives the delayed-items title and a server query flag of true; any other value gives
	 * the delivered title and false.
	 */
	private int type = 0;
	
	public ClientDeliveryNoteLineDelItemsTable(JABSPresentationObject parentPresentationObject)
	{
		// The single-argument form always means type 0.
		this (parentPresentationObject,0);
	}
	
	public ClientDeliveryNoteLineDelItemsTable(JABSPresentationObject parentPresentationObject,int type)
	{
		super(false,96,false,false,false,true);
		setParentPresentationObject(parentPresentationObject);
		if(type==0)
			setTitle(res.getString("titleDelayedItems"));
		else
			setTitle(res.getString("titleDeliveredDelayedItems"));
		this.type = type;
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		if (getParentPresentationObject()==null) return null;
		PersistentObject po = getParentPresentationObject().getCurrentObject();
		// With no parent object, or an ID of -1, the method returns null and makes no server call.
		if (po==null || po.getID()==-1) return null;
		// `type==0` becomes the boolean flag, so every non-zero type sends false.
		return ProxyAppServer.getInstance().getPWBMgr().getClientDeliveryNoteLineDelItems(po.getID(),type==0);
	}
	
	public void deleteRecord(long id) throws Exception
	{
	    //DO Nothing
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}
	
	protected IABSTableModel initTableModel()
	{ 
		return new ClientDeliveryNoteLineDelItemsTableModel(type);
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		return initTableColumnModelCustom(0);
	}
	
	/**
	 * The default column model calls this with 0 and gets four columns; any other `formOrigin`
	 * leaves out model column 3.
	 */
	protected TableColumnModel initTableColumnModelCustom(int formOrigin)
    {
		TableColumnModel tcm=new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,140));
		tcm.addColumn(new TableColumn(1,130)); 
		tcm.addColumn(new TableColumn(2,90));
		if (formOrigin==0)
		{
			tcm.addColumn(new TableColumn(3,90));
		}
		return tcm;
    }

}
