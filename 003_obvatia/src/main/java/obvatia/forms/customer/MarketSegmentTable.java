/*
 * A table panel of market segments built on POCodeMLDescriptionTable. Rows are loaded and deleted
 * through the customer manager and are edited in MarketSegmentDialog. The table also keeps track
 * of the segment marked as default for internal PO. actionsBeforeDelete records the ID of a
 * default row that is about to be deleted, and actionsAfterDelete uses that ID to make another row
 * the default. setOtherLineAsDefault writes the flag straight to the DEFAULTFORINTPO column on the
 * server and mirrors it in the table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.models.customer.MarketSegmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

public final class MarketSegmentTable extends POCodeMLDescriptionTable {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res"); 
    
    /**
     * A value of -1 means the last row put up for deletion was not the default. The field is
     * rewritten on every actionsBeforeDelete.
     */
    private long prevDeletedDefaultID = -1;
    
    /**
     * Constructs the table panel and sets the title
     */
    public MarketSegmentTable(Frame parent) {
        super(parent, "");
        setTitle(res.getString("titleMarket_segments"));
    }
    
    /**
     * Define the dialog for data entry
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new MarketSegmentDialog(getAccessLevel(), tableModel);
    }
   
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // The base result is returned unchanged, and the ID is recorded whatever that result is.
        boolean ret = super.actionsBeforeDelete(obj);
        if(((MarketSegment)obj).isDefaultForInternalPO()){
            prevDeletedDefaultID = ((MarketSegment)obj).getID();
        }
        else{
            prevDeletedDefaultID = -1;
        }
        
        return ret;
    }
    
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, MarketSegment.class);
    }
    
    protected void actionsAfterDelete() {
        // Example: if row 5, the default, was deleted and rows 5 and 7 are still in the data, the
        // first row other than 5 triggers setOtherLineAsDefault(5, true). If only row 5 is left,
        // nothing is promoted.
        if(prevDeletedDefaultID > 0) {
            for (Object obj : tableModel.getDataArray()) {
                if(((MarketSegment)obj).getID() != prevDeletedDefaultID){
                    setOtherLineAsDefault(prevDeletedDefaultID, true);
                    return;
                }
            }
        }
    }
    
    /**
     * Get collection with data
     * @param sc SelectionCriteria
     * @return collection of market segments
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, MarketSegment.class);
    }
    
    /**
     * Initialize table model
     *
     * @return IABSTableModel table model
     */
    protected IABSTableModel initTableModel() {
        return new MarketSegmentTableModel();
    }

    /**
     * Returns true only if some row other than currentDefaultLine is flagged as default. For
     * example, with row 3 as the only default, passing 3 gives false and passing 4 gives true.
     */
    public boolean hasOneLineSetAsDefault(long currentDefaultLine) {
        for (Object obj : tableModel.getDataArray()) {
            if(((MarketSegment)obj).isDefaultForInternalPO() && 
                currentDefaultLine != ((MarketSegment)obj).getID())
                return true;
        }
        return false;
    }
    
    /**
     * With isDefault false, the first row flagged as default is set to N. With isDefault true, the
     * first row used for internal PO whose ID differs from previousDefaultLineID is set to Y.
     */
    public void setOtherLineAsDefault(long previousDefaultLineID, boolean isDefault) {
        for (Object obj : tableModel.getDataArray()) {
             if((!isDefault && ((MarketSegment)obj).isDefaultForInternalPO())  || 
                    (isDefault && ((MarketSegment)obj).isUseForInternalPO() && 
                    ((MarketSegment)obj).getID() != previousDefaultLineID)) {
                 try
                 {
                     // The value is written directly to the DEFAULTFORINTPO column for that row's
                     // ID as Y or N.
                     ProxyAppServer.getInstance().getHelperMgr().updateColumn("MARKETSEGMENT", "DEFAULTFORINTPO", ((MarketSegment)obj).getID(), (isDefault? "Y":"N"));
                 }
                 catch (Exception e)
                 {
                     ExceptionHandler.handle(e);
                 }
                 
                 
                 // update the memory image of the data stored on the server
                 if(tableModel.getObjectAt(tableModel.getIndexOf(((MarketSegment)obj).getID())) != null)
                     ((MarketSegment)tableModel.getObjectAt(tableModel.getIndexOf(((MarketSegment)obj).getID()))).setDefaultForInternalPO(isDefault);
                // Only the first matching row is changed. Later rows are left as they are.
                return;
            }
        }
        
    }
}
