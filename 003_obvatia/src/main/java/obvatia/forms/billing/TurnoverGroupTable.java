/*
 * Lists turnover groups in a table panel, loading them through the billing manager and deleting by
 * id through the same manager. The tax setting read in initTableModel picks the table model and
 * decides whether an extra column appears, so initTableColumnModel must run after it. A checkbox
 * in the tool panel narrows the list to active records, and toggling it reloads the table. Adding
 * and editing open a dialog built around JTurnoverGroup.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.models.billing.TurnoverGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.TableColumnModel;

/**
 * Table component for Turnover Groups. Subclass of JABSTablePanel. It implements 
 * concrete methods for JABSTablePanel abstract methods: 
 * getCollection(), deleteRecord() and createDataEntryDialog()
 *
 */
public final class TurnoverGroupTable extends JABSTablePanel 
{

    ABSResourceBundle res = ABSResourceBundle.getBundle("TurnoverGroup_Res");

    protected JCheckBox cbOnlyShowActive;    
	/**
	 * Set from the tax setting in initTableModel and read by initTableColumnModel; it stays false
	 * until the model has been built.
	 */
	boolean bIsEU;
	
    public TurnoverGroupTable(Frame parent)
    {
        super(true, 111);
        setTitle(res.getString("TurnoverGroups"));
        // populate() reads cbOnlyShowActive, so createAddToolPanel must already have run by the
        // time this line is reached.
        populate();
    }
    
    public void deleteRecord(long id) throws Exception
    {        
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id,TurnoverGroup.class);
    }
    
    public Collection getCollection(SelectionCriteria c)
    {
        try{
        	return (Collection)ProxyAppServer.getInstance().getBillingMgr().genericGetAll(c,TurnoverGroup.class);
        }catch( Exception e ){
        	ExceptionHandler.handle(e);
        	// On any failure the error goes to ExceptionHandler and the caller receives null
        	// instead of an exception.
        	return null;
        }
    }   
    
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception 
    {
        return new TurnoverGroupDialog(getAccessLevel(),tableModel);
    }    
     
    protected IABSTableModel initTableModel() 
    {
    	// check settings for Tax 
    	this.bIsEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");   	
        return new TurnoverGroupTableModel(this.bIsEU);
    }

    protected TableColumnModel initTableColumnModel() 
    {
        TableColumnModel tcm = new javax.swing.table.DefaultTableColumnModel();
        tcm.addColumn(new javax.swing.table.TableColumn(0,75));
        tcm.addColumn(new  javax.swing.table.TableColumn(1,200));
        tcm.addColumn(new  javax.swing.table.TableColumn(7,100));                
        // The column for model index 9, 150 wide, is added only when the tax setting is exactly
        // "EU", so the same model shows four or five columns.
        if (this.bIsEU)
        	tcm.addColumn(new  javax.swing.table.TableColumn(9,150));
        tcm.addColumn(new  javax.swing.table.TableColumn(4,75));        	       
        return tcm;
    }

    
    protected void createAddToolPanel()
    {    	
        // res is set by a field initializer, and Java runs those only after the superclass
        // constructor returns; if this hook is called during super construction, res is still null
        // and is loaded here.
        if(res == null) 	        
        	res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
        
            addToolPanel = new JPanel();
			cbOnlyShowActive = new JCheckBox(res.getString("Show_only_active"));
			cbOnlyShowActive.addItemListener(new MyItemListener()); 
			addToolPanel.add(cbOnlyShowActive);
    }    
    
    public void populate()
    {
    	SelectionCriteria sc = null;
		// Unchecked leaves sc null, which is handed as is to populate(SelectionCriteria), so no
		// active filter applies.
		if (cbOnlyShowActive.isSelected()){
			sc = new SelectionCriteria();
			sc.addCondition("active", 1, Boolean.TRUE, 9);			
		}    	
    	populate(sc);
    }           
    
    private class MyItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{
			// Fires on checking and on unchecking, so every toggle reloads the table with the
			// matching filter.
			populate();
		}
	}
    
    private class TurnoverGroupDialog extends JDataEntryDialog 
    {
        public TurnoverGroupDialog(int accessLevel,IABSTableModel myModel) throws Exception
        {    
            super(accessLevel,myModel);            
            setTitleForm(res.getString("TurnoverGroup"));
        }
        
        protected JABSPresentationObject createPresentationObject()
        {
            return new JTurnoverGroup();
        }                
    }

}
