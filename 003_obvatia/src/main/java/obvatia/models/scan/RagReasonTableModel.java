/*
 * Supplies a read-only, 11-column table model over RagReason objects and reads each cell straight
 * from getters on the row object. The constructor reads a PROCESSLOSSINSETTLEMENT setting, where a
 * value greater than 0 makes column 8 visible. It also runs an EASYCARE module lookup whose
 * failure is only logged.
 */
package obvatia.models.scan;

import obvatia.bl.scan.RagReason;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * This class represents model for the table of ragreason(s).
 *
 */
public class RagReasonTableModel extends ABSPOTableModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");
    /**
     * Decides whether column 8 is visible. The constructor first sets it to true, then overwrites
     * it with the setting lookup.
     */
    boolean isVisibleProcessListItems;
    boolean hasEasyCare;
    
    /** Creates a new instance of RagReasonTableModel */
    public RagReasonTableModel() {
        super();
        isVisibleProcessListItems = true;
        hasEasyCare = false; 
        
        // A setting value of 0 or less hides the process-lost-items column. This call sits outside
        // the try block, so an exception here leaves the constructor.
        isVisibleProcessListItems = (ProxyAppServer.getInstance().getIntegerSettingValue("PROCESSLOSSINSETTLEMENT") > 0);
        
        try {
        	hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch(Exception e) {
            // Failures are only logged, and hasEasyCare keeps its initial false.
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }
    
    public Object getValueAt(int row, int col) {
        RagReason ragreason = (RagReason) getObjectAt(row);
        
        switch(col) {
            case 0: return ragreason.getCode();
            // The language is read on every call, so the description follows whatever language is
            // current when the cell is drawn.
            case 1: return ragreason.getDescription(ABSSettings.getCurrentLanguage());
            case 2: return ragreason.isActive();
            case 3: return ragreason.isChargeResidualValue();
            // The stored user ID is turned into a name through the server proxy on every cell
            // read.
            case 4: return ProxyAppServer.getInstance().getSysUserName(ragreason.getSystemUserID());
            case 5: return ragreason.getTimestamp();
            case 6: return ragreason.isAllowReIssue();
            case 7: return ragreason.isDefaultReasonUndoReceivePO();
            case 8: return ragreason.isProcessLostItems();
            case 9: return ragreason.isOrContentsItems();
            case 10: return ragreason.isBypassCustomerInsurance();
        }
        // Indices outside 0 to 10 return null.
        return null;
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    public int getColumnCount() {
        return 11;
    }
    
    @Override
    public boolean isColumnSuposeToShow(int col) {
        if(col==8) {
            return this.isVisibleProcessListItems;
        }
        return true;
    }
    
    public String getColumnName(int col) {
        
        // Reloads the bundle if the field has been cleared; the field initializer normally sets it
        // before the constructor body runs.
        if(res == null)
            res = ABSResourceBundle.getBundle("RagReason_Res");
        
        switch(col) {
            case 0: return res.getString("lblCode");
            case 1: return res.getString("lblDescription");
            case 2: return res.getString("lblActive");
            case 3: return res.getString("lblCharge_Residual_Value");
            case 4: return res.getString("lblSystem_User");
            case 5: return res.getString("lblTimestamp");
            case 6: return res.getString("lblAllowReissue");
            case 7: return res.getString("colDefaultForUndo");
            case 8: return res.getString("cbProcessLostItems");
            case 9: return res.getString("cbORContentsItems");
            case 10: return res.getString("lblByPassCustomerInsurance");
        }
        return "";
    }
    
    public Class getColumnClass(int col) {
        switch(col) {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return Boolean.class;
            case 3: return Boolean.class;
            case 4: return String.class;
            case 5: return Timestamp.class;
            case 6: return Boolean.class;
            case 7: return Boolean.class;
            case 8: return Boolean.class;
            case 9: return Boolean.class;
            case 10: return Boolean.class;
        }
        return String.class;
    }
}
