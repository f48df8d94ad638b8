/*
 * Shows a read-only table of `ClientDeliveryNoteLineScan` records, fetched from the server for the
 * parent editor's object. `openFrom` picks the mode. A positive value lists the scans of a client
 * delivery note with fresh criteria. Zero or less adds a unique-residential-item filter to the
 * caller's criteria. The column model checks the plant's RESIDENTDELNOTE module each time it is
 * built and adds one more column when the module is present.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.models.pwb.ClientDeliveryNoteLineScanTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientDeliveryNoteLineScanTable extends JABSTablePanel 
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUniqueResidentialItem_Res");	
	
	private boolean calledFromItemsPerClient;
	
	private int openFrom = 0;
	
	private boolean hasRESIDENTDELNOTE;
	
	public ClientDeliveryNoteLineScanTable(JABSPresentationObject parentPresentationObject)
	{
		super(false,112,false,false,true,true);
		setParentPresentationObject(parentPresentationObject);
		setTitle(res.getString("titleDeliveryHistory"));
		// This constructor always uses item mode and the delivery-history title.
		openFrom = 0;
	}
	
    public ClientDeliveryNoteLineScanTable(JABSPresentationObject parentPresentationObject,int openFrom)
    {
        super(false,96,false,true,false,true);
        setParentPresentationObject(parentPresentationObject);
        // Only a positive value switches to the note-scans title; zero and negative values behave
        // like the item mode everywhere below.
        if (openFrom > 0)
            setTitle(res.getString("titleClientDeliveryNoteScans"));
        else
            setTitle(res.getString("titleDeliveryHistory"));            
        this.openFrom = openFrom;
    }
	
	/** stores the caller flag and repopulates with the current selection criteria */
	public void populate(boolean calledFromItemsPerClient)
	{
		this.calledFromItemsPerClient = calledFromItemsPerClient;
	    populate(getCurrentSelectionCriteria());
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		if (getParentPresentationObject()==null) return null;
		PersistentObject po = getParentObjectSimple();
		if (po==null || po.getID()==-1) return null;
		
	    SelectionCriteria sc = null;
	    // In note mode the incoming `conditions` are ignored, and only the delivery-note filter on
	    // the parent's ID applies.
	    if (openFrom > 0)
	    {
            sc = new SelectionCriteria();
            sc.addCondition("FILTER_FOR_CLIENT_DELIVERY_NOTE", 1, po.getID(), 9); 	        
	    }
	    else
	    {
    		// A non-null `conditions` object gets the item condition added to it directly, so the
    		// caller's criteria object gains that condition.
    		if (conditions == null)
    			sc = new SelectionCriteria();
    		else 
    			sc = conditions;	
    		sc.addCondition("UNIQUERESIDENTIALITEM_ID", 1, po.getID(), 9);
        }    		    
		
		return ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, ClientDeliveryNoteLineScan.class);
		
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
		return new ClientDeliveryNoteLineScanTableModel(openFrom);
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		return initTableColumnModelCustom(0);
	}
	
	protected TableColumnModel initTableColumnModelCustom(int formOrigin)
    {
		try
		{
			// On failure the exception is handled, and the flag keeps its earlier value, which is
			// false on a first build.
			hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	    
		TableColumnModel tcm=new DefaultTableColumnModel();   
		
		// A positive `formOrigin` puts model columns 10–16 first. For example, origin 1 with the
		// module gives 7 + 7 + 1 = 15 columns, and origin 0 without it gives 7.
		if (formOrigin > 0)
		{
            tcm.addColumn(new TableColumn(10,120));
            tcm.addColumn(new TableColumn(11,120));
            tcm.addColumn(new TableColumn(12,80));
            tcm.addColumn(new TableColumn(13,120));
            tcm.addColumn(new TableColumn(14,80));
            tcm.addColumn(new TableColumn(15,80));
            tcm.addColumn(new TableColumn(16,120));
		}		
		
		tcm.addColumn(new TableColumn(0,120));
		tcm.addColumn(new TableColumn(1,120));
		tcm.addColumn(new TableColumn(2,80));
		tcm.addColumn(new TableColumn(3,120));
		tcm.addColumn(new TableColumn(4,120));
        tcm.addColumn(new TableColumn(5,80));
        tcm.addColumn(new TableColumn(6,55));
        // Model column 9 goes last and only with the module; columns 7 and 8 are never added here.
        if (hasRESIDENTDELNOTE)
            tcm.addColumn(new TableColumn(9,120));
		return tcm;
    }


}
