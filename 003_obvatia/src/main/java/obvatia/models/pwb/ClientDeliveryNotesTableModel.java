/*
 * Read-only Swing table model that shows client delivery notes in 52 columns, one note per row.
 * getValueAt casts the row object to a ClientDeliveryNote and hands it to the static
 * getValueForObject, which other code can also call without a model instance. getColumnName and
 * getColumnClass give the header text and value type for the same column indexes, so all three
 * switches and getColumnCount must be changed together when a column is added or moved. Headers
 * and client type labels come from the MaintainClientDeliveryNotes_Res bundle, and user IDs are
 * turned into names through ProxyAppServer each time such a cell is read.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;

public class ClientDeliveryNotesTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance and loaded once when the class is initialised. getColumnName
	 * reloads it if it is ever null. getValueForObject also reads the client type labels for
	 * column 49 through it, with no such null check.
	 */
	private static ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
	
    /**
     * Rows are expected to hold ClientDeliveryNote objects; any other row object fails here with a
     * ClassCastException before a value is looked up.
     */
    @Override
	public Object getValueAt(int row, int col) {
        ClientDeliveryNote cdn = (ClientDeliveryNote)getObjectAt(row);
        return getValueForObject(cdn, col);
    }
    
    /**
     * Maps a column index to the cell value for one note, and is static so a note can be read
     * without a table. Optional references are guarded. With no batch, columns 3 to 6 and 35 to 37
     * return null. A missing invoice BU, weighing category or weight sequence number gives an
     * empty string instead. An index outside 0 to 51 returns null.
     */
    public static Object getValueForObject(ClientDeliveryNote cdn, int col){
    	switch (col) {
        case 0:
            return cdn.getProcessBU().getCode();
        case 1:
            return cdn.getInvoiceBU()!=null?cdn.getInvoiceBU().getCode():"";
        case 2:
            return cdn.getNoteNumber();
        case 3:
            return cdn.getBatch()!=null?cdn.getBatch().getBatchNumber():null;
        case 4:
            return cdn.getBatch()!=null?cdn.getBatch().getYear():null;
        case 5:
            return cdn.getBatch()!=null?cdn.getBatch().getWeek():null;
        case 6:
            // The note's own sequence number is shown only when a batch is set, so it stays blank
            // together with the batch number, year and week.
            return cdn.getBatch()!=null?cdn.getSequenceNumber():null;
        case 7:
            return cdn.getCustomer().getNumber();
        case 8:
            return cdn.getCustomer().getName();
        case 9:
           	return cdn.getClient().getClientNumber();
        case 10:
            return cdn.getClient().getName();
        case 11:
            return cdn.getName();
        case 12:
            return cdn.getStreet();
        case 13:
            return cdn.getZipCode();
        case 14:
            return cdn.getCity();
        case 15:
            return cdn.getState();
        case 16:
            return cdn.getRoomNumber();
        case 17:
            return cdn.getRoute()!=null?cdn.getRoute().getRouteNumber():null;
        case 18:
            return cdn.getStopNumber();
        case 19:
        	return cdn.getOrigin();
        case 20:
            return cdn.getWeighingCategory()!=null?cdn.getWeighingCategory().getCode():"";
         case 21:
            return cdn.getTareWeight();
        case 22:
            return cdn.getGrossWeight();
        case 23:
            return cdn.getWeightSequenceNumber()!=null?cdn.getWeightSequenceNumber():"";
        case 24:
            return cdn.getWeighingTimestamp();
        case 25:
            return cdn.getStartInscan();
        case 26:
            return cdn.getStartOutscan();
        case 27:
            return cdn.getDeliveryDate();
        case 28:
            return cdn.getCreationDate();
        case 29:
            // Columns 29, 31 and 33 go through ProxyAppServer on every call to turn a stored user
            // ID into a name, so each repaint or sort of these columns repeats the lookup.
            return ProxyAppServer.getInstance().getSysUserName(cdn.getCreationUserID());          
        case 30:
            return cdn.getClosingDate();
        case 31:
            // A note with no closing user ID skips the lookup and shows an empty string, so the
            // proxy is never asked to resolve a null ID.
            return cdn.getClosingUserID()!=null?ProxyAppServer.getInstance().getSysUserName(cdn.getClosingUserID()):"";
        case 32:
            return cdn.getBoxNumber();
        case 33:
            return ProxyAppServer.getInstance().getSysUserName(cdn.getSystemUserID());
        case 34:
            return cdn.getTimestamp();
        case 35:
        	return cdn.getBatch()!=null?cdn.getBatch().getBatchCode():null;
        case 36:
            // Both the batch and its colour must exist; if either is missing the colour number is
            // null, and column 37 applies the same two checks for the description.
            return cdn.getBatch()!=null?(cdn.getBatch().getBatchColor()!=null?cdn.getBatch().getBatchColor().getBatchColorNumber():null):null;
        case 37:
            return cdn.getBatch()!=null?(cdn.getBatch().getBatchColor()!=null?cdn.getBatch().getBatchColor().getDescription():null):null;
        case 38:
        	// With no batch or no batch colour, an empty string is passed to getColorFromHexaValue
        	// in place of a screen colour code.
        	String hexColor = "";
        	if (cdn.getBatch()!=null && cdn.getBatch().getBatchColor()!=null)
        		hexColor = cdn.getBatch().getBatchColor().getScreenColor();
            return ABSUtil.getColorFromHexaValue(hexColor);
        case 39:
        	// Decimal places default to 2. They are replaced by the invoice amount decimals of the
        	// customer's currency when both customer and currency are set. For example, a tax
        	// amount of 12.5 with a currency of 3 decimals becomes an ABSDouble of 12.5 with 3
        	// decimals.
        	int noOfDecimals = 2;
        	if (cdn.getCustomer()!=null && cdn.getCustomer().getCurrency()!=null){
        		noOfDecimals = cdn.getCustomer().getCurrency().getInvoiceAmountDecimals();
        	}
        	ABSDouble d = new ABSDouble(0d,noOfDecimals,true);
        	// A missing tax amount yields a null cell rather than a zero value, so the cell stays
        	// blank.
        	if (cdn.getTaxAmount()!=null)
        	 	d = new ABSDouble(cdn.getTaxAmount(),noOfDecimals,true);
         	else
        		d = null;
            return d;
        case 40:
            return cdn.getClient().getSearchName();
        case 41:
            return cdn.getPresortNumber();
        case 42:
            return cdn.getProcessBU().getDescription();
        case 43:
            return cdn.getInternalProcessingBU()==null?null:cdn.getInternalProcessingBU().getCode();
        case 44:
            return cdn.getInternalProcessingBU()==null?null:cdn.getInternalProcessingBU().getDescription();
        case 45:
            return cdn.getPackingNote()==null?null:cdn.getPackingNote().getNoteNumber();
        case 46:
            return cdn.getMovedFromClient()==null?null:cdn.getMovedFromClient().getClientNumber();
        case 47:
            return cdn.getMovedFromClient()==null?null:cdn.getMovedFromClient().getClientName();
        case 48:
            return cdn.getMovedDate();
        case 49:
        	// Client types 0 to 3 map to localized labels; any other type leaves the cell
        	// empty (null).
        	switch (cdn.getClient().getClientType()){
	        	case 0:return res.getString("lblNormalClient");
	        	case 1:return res.getString("lblUnknownClient");
	        	case 2:return res.getString("lblPoolClientDepartment");
	        	case 3:return res.getString("lblPoolClientCustomer");
	        	default: return null;
        	}
        case 50:
            	return cdn.getOriginalDeliveryDate();
        case 51:
        	return cdn.getCorrectionClientDelNote()!=null?cdn.getCorrectionClientDelNote().getNoteNumber():null;
        default:
            return null;
        }
    }
    
    /**
     * Every cell is read-only; no setValueAt is needed for edits.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        // Must equal the number of cases, 0 to 51, handled by the value, name and class switches.
        return 52;
    }

    @Override
    public String getColumnName(int col) {
    	// Restores the static bundle before any header is read from it.
    	if (res==null)
    		res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");        
    	switch (col) {
            case 0:
                return res.getString("colProcessBUCode");
            case 1:
                return res.getString("colInvoiceBUCode");
            case 2:
                return res.getString("colNoteNumber");
            case 3:
                return res.getString("colBatchNumber");
            case 4:
                return res.getString("colYear");
            case 5:
                return res.getString("colWeek");
            case 6:
                return res.getString("colSequenceNumber");
            case 7:
                return res.getString("colCustomerNumber");
            case 8:
                return res.getString("colCustomerName");
            case 9:
            	return res.getString("colClientNumber");
            case 10:
                return res.getString("colClientName");
            case 11:
                return res.getString("colName"); 
            case 12:
                return res.getString("colStreet");
            case 13:
                return res.getString("colZipCode");
            case 14:
                return res.getString("colCity");
            case 15:
                return res.getString("colState");
            case 16:                
                return res.getString("colRoomNumber");
            case 17:
                return res.getString("colRouteNumber");
            case 18:
                return res.getString("colStopNumber");
            case 19:
                return res.getString("colOrigin"); 
            case 20:
                return res.getString("colWeighingCategory");
            case 21:   
                return res.getString("colTareWeight");
            case 22:   
                return res.getString("colGrossWeight");
            case 23:
                return res.getString("colWeightSequenceNumber");
            case 24:
                return res.getString("colWeighingTimestamp");                
            case 25:
                return res.getString("colStartInscan"); 
            case 26:
                return res.getString("colStartOutscan"); 
            case 27:
                return res.getString("colDeliveryDate"); 
            case 28:
                return res.getString("colCreationDate");
            case 29:
                return res.getString("colCreationUser");
            case 30:
                return res.getString("colClosingDate");                
            case 31:
                return res.getString("colClosingUser");
            case 32:
                return res.getString("colBoxNumber");                
            case 33:
                return res.getString("colSystem_User");              
            case 34:
                return res.getString("colTimestamp");                
            case 35:
            	return res.getString("colBatchCode");                
            case 36:
                return res.getString("colBatchColorCode");                
            case 37:
                return res.getString("colBatchColorDesc");                
            case 38:
                return res.getString("colBatchColor");                
            case 39:
                return res.getString("colTotalAmount");                
            case 40:
                return res.getString("colClientSearchName");            
            case 41:
                return res.getString("colPresortNumber");                
            case 42:
            	return res.getString("colProcessingBusinessUnitDesc");                
            case 43:
                return res.getString("colInternalBusinessUnitCode");                
            case 44:
            	return res.getString("colInternalBusinessUnitDesc");                
            case 45:
            	return res.getString("colDeliveryNoteNumber");                
            case 46:
            	return res.getString("colMovedFromClientNumber");                  
            case 47:
            	return res.getString("colMovedFromClientName");                
            case 48:
            	return res.getString("colMovedDate");                
            case 49:
            	return res.getString("colClientType");                    
            case 50:
            	return res.getString("colOrigDelDate");
            case 51:
            	// Header for column 51, whose value is the note number of the correction note, or
            	// null when there is none.
            	return res.getString("Correction_For_Note");
            default:
                return "";
        }
    }

    /**
     * The declared type per column lets the table choose renderers and sorting, so it must match
     * what getValueForObject returns: for example Long for note numbers and Date for delivery and
     * creation dates. Column 19 is typed with the nested origin option model class, while its cell
     * value is whatever getOrigin returns.
     */
    @Override
    public Class getColumnClass(int col) {
    	switch (col) {
    	case 0:
    		return String.class;
    	case 1:
    		return String.class;
    	case 2:
    		return Long.class;
    	case 3:
    		return Long.class;
        case 4:
            return Integer.class;
        case 5:
            return Integer.class;
        case 6:
            return Integer.class;
        case 7:
            return Long.class;
        case 8:
            return String.class;
        case 9:
        	return Long.class;
        case 10:
            return String.class;
        case 11:
            return String.class;    
        case 12:
            return String.class;
        case 13:
            return String.class;
        case 14:
            return String.class;
        case 15:
            return String.class;
        case 16:
            return String.class;    
        case 17:
            return Integer.class;
        case 18:
            return Integer.class;
        case 19:
            return CDNOriginRBBtnGroupModel.class; 
        case 20:
            return String.class;
        case 21:   
            return Double.class;
        case 22:   
            return Double.class;
        case 23:   
            return String.class;
        case 24:
            return Timestamp.class;            
        case 25:
            return Date.class; 
        case 26:
            return Date.class; 
        case 27:
            return Date.class; 
        case 28:
            return Date.class;
        case 29:
            return String.class;
        case 30:
            return Date.class;              
        case 31:
            return String.class; 
        case 32:
            return Integer.class; 
        case 33:
            return String.class;             
        case 34:
            return Timestamp.class;   
        case 35:
        	return String.class;
        case 36:
        	return Integer.class;
        case 37:
        	return String.class;
        case 38:
            return Color.class;          
        case 39:
            return ABSDouble.class;
        case 40:
            return String.class;     
        case 41:
            return Integer.class;          
        case 42:
            return String.class;             
        case 43:
            return String.class;
        case 44:
            return String.class;                        
        case 45:
            return Long.class;
        case 46:
        	return Long.class;
        case 47:
            return String.class;
        case 48:
            return Date.class;
        case 49:
        	return String.class;
        case 50:
            return Date.class; 
        case 51:
        	return Long.class;
    	default:
    		// Unknown columns fall back to String, matching the empty header and null value given
    		// for them.
    		return String.class;
    	}
    }
    
	/**
	 * Option list for the delivery note origin, tied to column 19 through getColumnClass.
	 * optionValues and optionText are parallel arrays: entry i pairs stored origin value i+1 with
	 * its localized label. For example, index 0 holds origin 1 with the manual label, and index 7
	 * holds origin 8.
	 */
	public static class CDNOriginRBBtnGroupModel extends ABSRBBtnGroupModel {

		/**
		 * Field initialisers run after super() returns and before the rest of the constructor
		 * body, so the labels below can already be read from this bundle.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
	
		public CDNOriginRBBtnGroupModel() {
	    	super();
	        // Both arrays are sized for eight origins. Adding an origin means growing both arrays
	        // and filling the same index in each.
	        optionValues = new int[8];
	        optionText = new String[8];
	
	        optionValues[0] = 1;
	        optionText[0] = res.getString("originManual");
	        optionValues[1] = 2;
	        optionText[1] = res.getString("originScanWash");
	        optionValues[2] = 3;
	        optionText[2] = res.getString("originScanBulk");
	        optionValues[3] = 4;
	        optionText[3] = res.getString("originOutscan");
	        optionValues[4] = 5;
	        optionText[4] = res.getString("originConversion");
	        optionValues[5] = 6;
	        optionText[5] = res.getString("originReturnToOwner");
	        optionValues[6] = 7;
	        optionText[6] = res.getString("originGenerateLabel");
	        optionValues[7] = 8;
	        optionText[7] = res.getString("originCorrectionTiecket");
		}
	}
}
