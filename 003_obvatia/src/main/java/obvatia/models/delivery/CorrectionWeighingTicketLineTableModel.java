/*
 * Child-row table model for correcting weighing ticket lines, with eleven columns per line. Column
 * 2 shows the net weight, computed as gross weight minus soil portion, and it is the only editable
 * cell. An edit is parsed, rounded to the number of decimals configured for manual input, and
 * turned back into a gross weight by adding the soil portion. The line is then flagged for update,
 * handed to updateObject, and isAnythingEdited is set. Cell values flow through getValueAtColumn,
 * and department, weighing category and distribution point columns show null when that reference
 * is missing.
 */
package obvatia.models.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * <p>CorrectionWeighingTicketLine table model. Only the weight column is editable; the entered net value plus the soil portion is stored as gross weight of the WeighingTicketLine.</p>
 * 
 */
public class CorrectionWeighingTicketLineTableModel extends ABSPOChildTableModel {

	ABSResourceBundle res             = obvatia.util.ABSResourceBundle.getBundle("CorrectionTicket_Res");
    /**
     * The value 1 is only an initial value, because the constructor always overwrites it with the
     * server setting.
     */
    int noOfDecimals                  = 1;

    /**
     * CorrectionWeighingTicketLine table model
     */
    public CorrectionWeighingTicketLineTableModel() {
        // The setting is read once per model instance, so a later change on the server is not
        // applied to an open model.
        noOfDecimals = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
    }

    public Object getValueAtColumn(IPOChild poChild, int col) {
        WeighingTicketLine weighingticketline = (WeighingTicketLine) poChild;
        switch (col) {
            case 0:
                return weighingticketline.getSequenceNumber();
            case 1:
                return weighingticketline.getTareWeight();
            case 2:
            	// The net weight is derived here. For example, a gross weight of 120.0 and a soil
            	// portion of 5.5 display as 114.5.
            	return weighingticketline.getGrossWeight() - weighingticketline.getSoilPortion();
            case 3: 
            	return ProxyAppServer.getInstance().getSysUserName(weighingticketline.getSystemUserID());
            case 4: 
            	return weighingticketline.getTimestamp();
            case 5: 
                // A missing department yields null in both column 5 and column 6. The number is
                // boxed as Long to match the declared column class.
                return weighingticketline.getDepartment() == null ? null : Long.valueOf(weighingticketline.getDepartment().getNumber());
            case 6: 
                return weighingticketline.getDepartment() == null ? null : weighingticketline.getDepartment().getDescription();
            case 7:
            	return weighingticketline.getWeighingCategory() == null ? null : weighingticketline.getWeighingCategory().getCode();
            case 8:
            	return weighingticketline.getWeighingCategory() == null ? null : weighingticketline.getWeighingCategory().getDescription(ABSSettings.getCurrentLanguage());
            case 9:
            	return weighingticketline.getDistributionPoint() == null ? null : Long.valueOf(weighingticketline.getDistributionPoint().getDistributionPointNumber());
            case 10:
            	return weighingticketline.getDistributionPoint() == null ? null : weighingticketline.getDistributionPoint().getDescription();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        // A null value leaves the line untouched.
        if (value == null) {
            return;
        }
        WeighingTicketLine weighingticketline = (WeighingTicketLine) getObjectAt(row);
        double doubleValue = 0;
        try {
        	// The value's string form is parsed and then rounded by ABSUtil.round to noOfDecimals
        	// places. This happens before the column check, so text that is not a number fails in
        	// any column.
        	doubleValue = ABSUtil.round(Double.parseDouble(value.toString()), noOfDecimals);
		} catch (Exception ex) {
			// A parse failure surfaces as a RuntimeException carrying the localized message, and
			// the line is not changed.
			throw new RuntimeException(res.getString("Invalid_number_"));
		}        
        if (col == 2) {
         	// The soil portion is added back so that the displayed net value stays equal to what
         	// was entered. For example, an entry of 114.5 with a soil portion of 5.5 stores a
         	// gross weight of 120.0. The cast narrows the result to float.
         	weighingticketline.setGrossWeight((float) (doubleValue + weighingticketline.getSoilPortion()));
        	
            // Only a line flagged 'X' is switched to 'U', and any other flag is kept unchanged.
            if(weighingticketline.getDbFlag() == 'X') {
            	weighingticketline.setDbFlag('U');
            }
            
            try {
				// A failure here is passed to ExceptionHandler.handle. The line object has already
				// been modified at that point, and the edited flag below is still set.
				updateObject(row, weighingticketline);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
            isAnythingEdited = true;
        }
    }
    
    public boolean isCellEditable(int row, int col) {
        // Only the net weight column accepts input, which matches the single column that
        // setValueAt writes.
        return col == 2;
    }

    public int getColumnCount() {
    	// This must stay one more than the last case, 10, in the column switches.
    	return 11;
    }

    public String getColumnName(int col) {
        // The res field is non-final and visible within the package, so it is reloaded here if it
        // has been set to null.
        if (res == null) {
            res = ABSResourceBundle.getBundle("CorrectionTicket_Res");        
        }
        switch (col) {
            case 0:
                return res.getString("Sequence_Number");
            case 1:
                return res.getString("Tare_Weight");
            case 2:
                return res.getString("Net_Weight");
            case 3: 
            	return res.getString("System_User_I_D");
            case 4: 
                return res.getString("Timestamp1");
            case 5:
                return res.getString("Department_Number");
            case 6:
                return res.getString("Department");
            case 7:
                return res.getString("Weighing_Category");
            case 8:
            	return res.getString("Weighing_Category1");
            case 9:
            	return res.getString("DistributionPoint_Number");
            case 10:
            	return res.getString("lblDistributionPoint_Text");
            default:    
                return "";
        }
    }

    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Short.class;
            case 1:
                return Double.class;
            case 2:
                return Double.class;
            case 3: 
            	return String.class;
            case 4: 
                return Timestamp.class;
            case 5:
                return Long.class;
            case 6: 
                return String.class;
            case 7: 
            	return String.class;
            case 8:
            	return String.class;
            case 9:
            	return Long.class;
            case 10:
            	return String.class;
            default:    
                return String.class;
        }
    }
    
    public String getColumnProperty(int col) {
        // Every column, including 0 through fall-through, returns null.
        switch (col) {
            case 0:
            default:    
                return null;
        }
    }
}
