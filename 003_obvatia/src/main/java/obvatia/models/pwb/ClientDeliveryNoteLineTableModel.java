/*
 * Lists the lines of a client delivery note as children of their parent object. Each line shows
 * product, size and finishing method codes and descriptions, scanned and counted quantities in and
 * out, origin, invoice number and date, user, timestamp, price and self-payment. Only the
 * counted-in column (7) and the counted-out column (9) can be edited. setValueAt moves a line's db
 * flag from X to U on a real change and, when the FILLDEFAULTCOUNTEDOUT setting is on, carries a
 * new counted-in value into counted-out if the two were equal. The nested radio-button group
 * models map origin and self-payment codes to labels, and the module checks made in the
 * constructor decide whether column 16 is shown.
 */
package obvatia.models.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class ClientDeliveryNoteLineTableModel extends ABSPOChildTableModel {

    /**
     * Transient, so it is null after deserialization; getColumnName reloads it when needed.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

    boolean isVisibleProcessListItems = true;

    /**
     * Cached FILLDEFAULTCOUNTEDOUT value; autoCopyCountedOutRead records that it has been fetched,
     * so the setting is read from the server at most once per model.
     */
    boolean autoCopyCountedOut;
    boolean autoCopyCountedOutRead;
    
	/**
	 * Both module flags are set once in the constructor and stay false if their lookup fails;
	 * either one being true shows column 16.
	 */
	private boolean hasSELFPAYINGCLIENTS;
	private boolean hasMarkClientPaid;

    public ClientDeliveryNoteLineTableModel() {
        try {
        	hasSELFPAYINGCLIENTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SELFPAYINGCLIENTS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Kept in its own try block, so a failure in the first module check does not skip this
        // one.
        try {
        	hasMarkClientPaid = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MARKCLIENTPAID");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
    }

    // <editor-fold desc="getValueAtColumn">
    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) poChild;
        switch (col) {
            // Columns 0–5 dereference the product, size and finishing method without checks, so
            // every displayed line needs all three set.
            case 0: return cdl.getProduct().getCode();
            case 1: return cdl.getProduct().getDescription(ABSSettings.getCurrentLanguage());
            case 2: return cdl.getSizeDefinition().getCode();
            case 3: return cdl.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage());
            case 4: return cdl.getFinishingMethod().getCode();
            case 5: return cdl.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage());
            case 6: return cdl.getQtyScannedIn();
            case 7: return cdl.getQtyCountedIn();
            case 8: return cdl.getQtyScannedOut();
            case 9: return cdl.getQtyCountedOut();
            case 10:return cdl.getOrigin();

            // Null when there is no invoice line or header. A header ID above 0 shows the invoice
            // number as text; an ID of 0 or less shows the NotOnInvoice label instead.
            case 11:return cdl.getInvoiceLine()==null || cdl.getInvoiceLine().getInvoiceHeader()==null ? null : cdl.getInvoiceLine().getInvoiceHeader().getID() > 0 ? String.valueOf(cdl.getInvoiceLine().getInvoiceHeader().getInvoiceNumber()) : res.getString("NotOnInvoice");
            case 12:return cdl.getInvoiceLine()==null || cdl.getInvoiceLine().getInvoiceHeader()==null ? null : cdl.getInvoiceLine().getInvoiceHeader().getInvoiceDate();
            case 13:    return ProxyAppServer.getInstance().getSysUserName(cdl.getSystemUserID());
            case 14: return cdl.getTimestamp();
            case 15: 
            	// With an invoice line, its price is shown unless it equals -999, which shows as
            	// an empty cell; without an invoice line, the line's own price is shown.
            	return cdl.getInvoiceLine() != null ? cdl.getInvoiceLine().getPrice()!=-999d ? cdl.getInvoiceLine().getPrice() : null : cdl.getPrice();
            case 16: return cdl.getSelfPayment();
        }
        return null;
    }
    // </editor-fold>

    /**
     * return system configuration value for FILLDEFAULTCOUNTEDOUT setting.
     * In case of error the error is logged and false is returned as default value.
     */
    private boolean isAutoCopyCountedOut() {
        // The cached value is returned once the setting has been read.
        if (autoCopyCountedOutRead) {
            return autoCopyCountedOut;
        }
        try {
            autoCopyCountedOut = ProxyAppServer.getInstance().getBooleanSettingValue("FILLDEFAULTCOUNTEDOUT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrSystemSetting") + " " + "FILLDEFAULTCOUNTEDOUT");
            // Set default value false
            autoCopyCountedOut = false;
        }
        // Marked as read even after a failure, so the false default sticks and the server is not
        // asked again.
        autoCopyCountedOutRead = true;
        return autoCopyCountedOut;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Only the two editable columns are handled; values for any other column are ignored.
        if (column == 7 || column == 9) {
            ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) getObjectAt(row);
            int prevQty = (column == 7 ? cdnl.getQtyCountedIn() : cdnl.getQtyCountedOut());

            int qty=0;
            if(aValue!=null){
                // A null value counts as 0; a non-null value must be an Integer or the cast
                // throws.
                qty = (Integer)aValue;
            }


            // Re-entering the same quantity changes nothing, not even the db flag.
            if (qty == prevQty) {
                return;
            }

            /** change dbFlag X to U */
            if (cdnl.getDbFlag() == 'X') {
                // Only an X flag is changed; any other flag is kept as it is.
                cdnl.setDbFlag('U');
            }

            if (column == 7) {
                // The copy happens before counted-in is updated, so it compares the old values.
                // For example, with in 5 and out 5, entering 7 sets both to 7; with out 4, only
                // counted-in becomes 7.
                if(isAutoCopyCountedOut()){
                    if(cdnl.getQtyCountedIn()==cdnl.getQtyCountedOut()){
                        cdnl.setQtyCountedOut(qty);
                    }
                }
                cdnl.setQtyCountedIn(qty);
            } else {
                cdnl.setQtyCountedOut(qty);
            }
        }
    }

    // <editor-fold desc="isCellEditable">
    @Override
    public boolean isCellEditable(int row, int col) {
        // Counted-in (7) and counted-out (9) are the only editable columns.
        return col == 7 || col == 9;
    }
    // </editor-fold>

    @Override
    public int getColumnCount() {
        // Column 16 is always counted; isColumnSuposeToShow hides it when neither module is
        // present.
        return 17;
    }

    // <editor-fold desc="getColumnName">
    @Override
    public String getColumnName(int col) {
        // Reload the transient bundle if it is null, for example after deserialization.
        if(res==null){
            res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
        }
        switch (col) {
            case 0: return res.getString("colProductCode");
            case 1: return res.getString("colProductDesc");
            case 2: return res.getString("colSizeCode");
            case 3: return res.getString("colSizeDesc");
            case 4: return res.getString("colFinMethCode");
            case 5: return res.getString("colFinMethDesc");
            case 6: return res.getString("colQtyScannedIn");
            case 7: return res.getString("colQtyCountedIn");
            case 8: return res.getString("colQtyScannedOut");
            case 9: return res.getString("colQtyCountedOut");
            case 10:return res.getString("colLineOrigin");
            case 11:return res.getString("colInvoiceNumber");
            case 12:return res.getString("colInvoiceDate");
            case 13:return res.getString("colSystem_User");
            case 14:return res.getString("colTimestamp");
            case 15:return res.getString("colPrice");
            case 16:return res.getString("colSelfPayment");
        }
        return "";
    }
    // </editor-fold>

    @Override
    public Class getColumnClass(int col) {
        // Columns 10 and 16 map to the nested radio-button group models; unknown columns default
        // to String.
        switch (col) {
            case 0:  return String.class;
            case 1:  return String.class;
            case 2:  return String.class;
            case 3:  return String.class;
            case 4:  return String.class;
            case 5:  return String.class;
            case 6:  return Integer.class;
            case 7:  return Integer.class;
            case 8:  return Integer.class;
            case 9:  return Integer.class;
            case 10:
                return CDLOriginRBBtnGroupModel.class;
            case 11: return String.class ;
            case 12: return Long.class;
            case 13: return String.class;
            case 14: return Timestamp.class;
            case 15: return Double.class;
            case 16: return SelfPaymentRBGroup.class;
        }
        return String.class;
    }

    // <editor-fold desc="CDLOriginRBBtnGroupModel class">
    public static class CDLOriginRBBtnGroupModel extends ABSRBBtnGroupModel{
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

        public CDLOriginRBBtnGroupModel(){
            // Both arrays have the same length and are filled index by index, so each code lines
            // up with its text.
            optionValues = new int[6];
            optionText = new String[6];

            optionValues[0] = 1;
            optionText[0] = res.getString("lineOriginManual");
            optionValues[1] = 2;
            optionText[1] = res.getString("lineOriginSoilScan");
            optionValues[2] = 3;
            optionText[2] = res.getString("lineOriginSoilCount");
            optionValues[3] = 4;
            optionText[3] = res.getString("lineOriginOutscanScan");
            optionValues[4] = 5;
            optionText[4] = res.getString("lineOriginOutscanCount");
            optionValues[5] = 6;
            optionText[5] = res.getString("lineOriginConversion");
        }
    }
    // </editor-fold>

    public static class SelfPaymentRBGroup extends ABSRBBtnGroupModel{

    	/**
    	 * Maps self-payment codes 0–2 to labels from the Client_Res bundle; array index i holds
    	 * code i.
    	 */
    	private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

    	public SelfPaymentRBGroup(){
    		optionValues = new int[3];
    		optionText = new String[3];

    		optionValues[0] = 0;
    		optionText[0] = res.getString("rbCdlSelfPayment0");
    		optionValues[1] = 1;
    		optionText[1] = res.getString("rbCdlSelfPayment1");
    		optionValues[2] = 2;
    		optionText[2] = res.getString("rbCdlSelfPayment2");
    	}
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
    	// The self-payment column shows if either the SELFPAYINGCLIENTS or the MARKCLIENTPAID
    	// module is present; every other column follows the superclass rule.
    	if(columnIndex == 16){ 
    		return hasSELFPAYINGCLIENTS || hasMarkClientPaid;
    	}
    	return super.isColumnSuposeToShow(columnIndex);
    }
}
