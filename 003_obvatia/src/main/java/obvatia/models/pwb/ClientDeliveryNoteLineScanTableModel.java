/*
 * Presents read-only rows of scan records for a unique residential item. Each row shows the inscan
 * and outscan timestamps, with the delivery note number and batch for each side, plus the delayed
 * flag, the user, the timestamp and the packing note number. When the table origin is non-zero, it
 * also shows the item's IDs, product, size, finishing method and flags. The RESIDENTDELNOTE module
 * check made in the constructor controls the packing note column, and the table origin controls
 * columns 10–16. getValueAt derives every cell from the row's scan object, and
 * isColumnSuposeToShow hides the columns that do not apply.
 */
package obvatia.models.pwb;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

public class ClientDeliveryNoteLineScanTableModel extends ABSPOTableModel {

    /**
     * Bundle for the column headers; getColumnName reloads it if it is null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUniqueResidentialItem_Res");

    /**
     * Zero hides columns 10–16 and makes getValueAt skip reading the item's product, size,
     * finishing method and flags; any other value shows those columns and does the reads.
     */
    private int tableOrigin = 0;

    /**
     * Read once per model in the constructor; it stays false if the module lookup throws, which
     * hides column 9 and blanks its cells.
     */
    private boolean hasRESIDENTDELNOTE;

    public ClientDeliveryNoteLineScanTableModel() {
        this(0);
    }

    public ClientDeliveryNoteLineScanTableModel(int tableOrigin) {
        this.tableOrigin = tableOrigin;
        try {
            // Asks the app server whether the current business unit's plant has the
            // RESIDENTDELNOTE module, so the check is not repeated for each cell.
            hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    // <editor-fold desc="getValueAt">
    public Object getValueAt(int row, int col) {
        ClientDeliveryNoteLineScan scan = (ClientDeliveryNoteLineScan) getObjectAt(row);
        
        // A row with no scan object renders every cell empty.
        if (scan == null) {
            return null;
        }

        // These flags guard the note and batch cells, so a scan with only an inscan or only an
        // outscan shows null on the missing side instead of dereferencing a null line.
        boolean hasInscan = scan.getInscanClientDeliveryNoteLine() != null;
        boolean hasOutscan = scan.getOutscanClientDeliveryNoteLine() != null;
        // Short-circuit order matters: the packing note is only read when the module is on and an
        // outscan line exists.
        boolean hasRDN = hasRESIDENTDELNOTE && hasOutscan
                && scan.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getPackingNote() != null;

        Product prod = null;
        SizeDefinition size = null;
        FinishingMethod finMeth = null;
        ArrayList allFlags = new ArrayList();
        String prod_desc ="";
        if(tableOrigin!=0){
            // For a non-zero origin the item is cast to UniqueResidentialItemProduct; the
            // description uses the current language and stays an empty string when the product or
            // its description is missing.
            prod = ((UniqueResidentialItemProduct) scan.getUniqueResidentialItem()).getProduct();
            if(prod!=null && prod.getDescription(ABSSettings.getCurrentLanguage())!=null)
            	prod_desc =prod.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            size = ((UniqueResidentialItemProduct) scan.getUniqueResidentialItem()).getSizeDefinition();
            finMeth = ((UniqueResidentialItemProduct) scan.getUniqueResidentialItem()).getFinishingMethod();
            allFlags = scan.getUniqueResidentialItem().getAllUniqueResidentialItemFlags();
            // A null flag list is replaced with an empty one, so column 16 always returns a list,
            // including the origin-0 case where the list is never read.
            if (allFlags == null) {
                allFlags = new ArrayList();
            }
        }
        
        switch (col) {
            case 0:  return scan.getInscanTimestamp();
            case 1:  return hasInscan ? scan.getInscanClientDeliveryNoteLine().getClientDeliveryNote().getNoteNumber() : null;
            case 2:  return hasInscan ? scan.getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getBatchNumber() : null;
            case 3:  return scan.getOutscanTimestamp();
            case 4:  return hasOutscan ? scan.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getNoteNumber() : null;
            case 5:  return hasOutscan ? scan.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getBatchNumber() : null;
            case 6:  return scan.isDelayed();
            // The user name is looked up through the app server each time the cell is rendered.
            case 7:  return ProxyAppServer.getInstance().getSysUserName(scan.getSystemUserID());
            case 8:  return scan.getTimestamp();
            case 9:  return hasRDN ? scan.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getPackingNote().getNoteNumber() : null;
            //cases below are only shown for a non-zero table origin
            case 10: return scan.getUniqueResidentialItem().getPrimaryid();
            // Columns 10 and 11 read the item directly rather than through the origin branch
            // above.
            case 11: return scan.getUniqueResidentialItem().getSecondaryid();
            // Missing product, size or finishing method shows an empty string rather than null.
            case 12: return prod != null ? prod.getCode() : "";
            case 13: return prod_desc;
            case 14: return size != null ? size.getCode() : "";
            case 15: return finMeth != null ? finMeth.getCode() : "";
            case 16: return allFlags;
        }
        return null;
    }
    // </editor-fold>

    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell is read-only.
        return false;
    }

    @Override
    public int getColumnCount() {
    	// All 17 columns are always reported; isColumnSuposeToShow decides which are visible.
    	return 17;
    }

    // <editor-fold desc="getColumnName">
    @Override
    public String getColumnName(int col) {
        // Reload the bundle if it is missing, so headers can still be resolved.
        if(res==null){
            res = ABSResourceBundle.getBundle("MaintainUniqueResidentialItem_Res");
        }
        switch (col) {
            case 0:  return res.getString("colInscanTimestamp");
            case 1:  return res.getString("colInscanNoteNumber");
            case 2:  return res.getString("colInscanBatch");
            case 3:  return res.getString("colOutscanTimestamp");
            case 4:  return res.getString("colOutscanNoteNumber");
            case 5:  return res.getString("colOutscanBatch");
            case 6:  return res.getString("colDelayed");
            case 7:  return res.getString("colSystemUser");
            case 8:  return res.getString("colTimestamp");
            case 9:  return res.getString("colRdnNumber");
            case 10:  return res.getString("colPrimaryID");
            case 11:  return res.getString("lblSecondaryID_Text");
            case 12:  return res.getString("colProductCode");
            case 13:  return res.getString("colProduct");
            case 14:  return res.getString("colSizeCode");
            case 15:  return res.getString("colFinishingMethodCode");
            case 16:  return res.getString("colFlag");
        }
        return "";
    }
    // </editor-fold>
    
    // <editor-fold desc="getColumnClass">
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:  return Timestamp.class;
            case 1:  return Long.class;
            case 2:  return Long.class;
            case 3:  return Timestamp.class;
            case 4:  return Long.class;
            case 5:  return Long.class;
            case 6:  return Boolean.class;
            case 7:  return String.class;
            case 8:  return Timestamp.class;
            case 9:  return Long.class;
            case 10:  return String.class;
            case 11:  return String.class;
            case 12:  return String.class;
            case 13:  return String.class;
            case 14:  return String.class;
            case 15:  return String.class;
            case 16:  return Arrays.class;
        }
        // Unknown columns default to String.
        return String.class;
    }
    // </editor-fold>

    @Override
    public String getColumnProperty(int col) {
        // Only columns 0–6 and 9 have a property name; every other column returns null.
        switch (col) {
            case 0:return "INSCANTIMESTAMP";
            case 1:  return "INSCANCLIENTDELNOTENUMBER";
            case 2:  return "INSCANBATCHNUMBER";
            case 3:  return "OUTSCANTIMESTAMP";
            case 4:  return "OUTSCANCLIENTDELNOTENUMBER";
            case 5:  return "OUTSCANBATCHNUMBER";
            case 6:  return "DELAYED";
            case 9:  return "OUTSCANRDNNOTENUMBER";
        }
        return null;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
    	// Column 9 needs the RESIDENTDELNOTE module, and columns 10 and up need a non-zero origin;
    	// for example, origin 0 without the module shows columns 0–8 only.
    	if(columnIndex == 9){ 
    		return hasRESIDENTDELNOTE;
    	}
    	else if(columnIndex > 9)
    		return tableOrigin != 0;
    	return true;
    }

}
