/*
 * Read-only table model listing container types in seven columns: code, description, default tare
 * weight, system user name, timestamp, active flag and disinfect-before-delivery flag. The
 * description is in the current language. The constructor checks whether the current business
 * unit's plant has the KNT module, and only column 6 depends on that check. Cells are read
 * straight from the row's ContainerType, except column 3, which asks the application server to
 * turn the stored user ID into a name.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * <p>ContainerType table model</p>
 *
 */
public class ContainerTypeTableModel extends ABSPOTableModel {
    
    /**
     * The bundle is loaded when the instance is created and supplies every header.
     */
    ABSResourceBundle rb        = obvatia.util.ABSResourceBundle.getBundle("ContainerType_Res");
    private boolean containerModuleActive = false;
    
    /**
     * ContainerType table model
     */
    public ContainerTypeTableModel() {
    	try {
			// Any exception along this chain leaves the flag false and hides column 6. That
			// includes a null business unit or plant, since catching Exception also catches a
			// NullPointerException.
			containerModuleActive = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
		} catch (Exception ex) {
			containerModuleActive = false;
		}
    }
    
    public Object getValueAt(int row, int col) {
        // The cast assumes each row object is a ContainerType.
        ContainerType c = (ContainerType) getObjectAt(row);
        switch (col) {
            case 0:
                return c.getCode();
            case 1:
            	return c.getDescription(ABSSettings.getCurrentLanguage());
            case 2: 
            	return c.getDefaultTareWeight();
            case 3: 
            	// This is a server call made each time the cell is read, not a cached name.
            	return ProxyAppServer.getInstance().getSysUserName(c.getSystemUserID());
            case 4: 
            	return c.getTimestamp();
            case 5: 
            	return c.isActive();
            case 6:
            	return c.isDisinfectBeforeDelivery();
            default:
                // Indexes outside 0 to 6 yield null.
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    public int getColumnCount() {
    	// This must stay one more than the last case, 6.
    	return 7;
    }
    
    public boolean isColumnSuposeToShow(int col) {
    	if (col == 6) {
    		return containerModuleActive;
    	}
    	return true;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return rb.getString("lblCode");      
            case 1: 
                return rb.getString("lblDescription");
            case 2:
            	return rb.getString("lblDefault_Tara_Weight");
            case 3: 
            	return rb.getString("lblSystem_user");
            case 4: 
                return rb.getString("lblTimestamp");
            case 5: 
            	return rb.getString("lblActive");
            case 6:
            	return rb.getString("lblDisinfectBeforeDelivery");
            default:    
                return "";
        }
    }

    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1: 
                return String.class;
            case 2:
            	return Double.class;
            case 3: 
            	return String.class;
            case 4: 
                return Timestamp.class;
            case 5: 
            	return Boolean.class;
            case 6:
            	return Boolean.class;
            default:    
                return String.class;
        }
    }
}
