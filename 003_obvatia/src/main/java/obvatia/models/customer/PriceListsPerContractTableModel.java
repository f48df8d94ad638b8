/*
 * Presents the price lists linked to a contract as a read-only nine-column table, computing each
 * cell on demand from the PriceListPerCustomer at that row. Column names come from a resource
 * bundle, and column classes guide rendering. Column 2 declares the nested price type group class
 * while its value is the numeric type code. The nested group builds a fixed list of nine price
 * type codes, where the label of code 9 depends on which care module the current plant has.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class PriceListsPerContractTableModel extends ABSPOTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListsPerContract_Res");
    

    @Override
    public int getColumnCount() {
        return 9;
    }
    
    @Override
    public String getColumnName(int col) {
        // Any index outside 0 to 8 gets an empty name rather than an error.
        switch (col) {
            case 0: return res.getString("colCode");
            case 1: return res.getString("colDescription");
            case 2: return res.getString("colPriceType");
            case 3: return res.getString("colPriority");
            case 4: return res.getString("colAgreed");
            case 5: return res.getString("colStartDate");
            case 6: return res.getString("colEndDate");
            case 7: return res.getString("colSystemUser");
            case 8: return res.getString("colTimestamp");
        }
        return "";
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch (col) {
            case 0: return String.class;
            case 1: return String.class;
            // Column 2 is declared as the radio-button group class although getValueAt returns the
            // int type code for it.
            case 2: return PriceTypeRBBtnGroup.class;
            case 3: return Short.class;
            case 4: return Boolean.class;
            case 5: return Date.class;
            case 6: return Date.class;
            case 7: return String.class;
            case 8: return Timestamp.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every row object is cast to PriceListPerCustomer before any column is read.
        PriceListPerCustomer plc = (PriceListPerCustomer)getObjectAt(rowIndex);
        
        switch(columnIndex){
            case 0: return plc.getGeneralPriceList()!=null?plc.getGeneralPriceList().getCode():"";
            // Without a general price list the row is a customer-specific list: empty code and a
            // localized description.
            case 1: return plc.getGeneralPriceList()!=null?plc.getGeneralPriceList().getDescription():res.getString("txtCustomerSpecific");
            case 2: return (int) plc.getPriceType();
            case 3: return plc.getPriority();
            // Agreed reads false when there is no general list or the general list has no contract
            // price list.
            case 4: return  plc.getGeneralPriceList()!=null && plc.getGeneralPriceList().getContractPriceList()!=null ? plc.getGeneralPriceList().getContractPriceList().isAgreed() : false;
            case 5: return plc.getDateActive();
            case 6: return plc.getDateInactive();
            // The user name is fetched from the application server each time this cell is read.
            case 7: return ProxyAppServer.getInstance().getSysUserName(plc.getSystemUserID());
            case 8: return plc.getTimestamp();
        }
        
        return null;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }    
    
    public static class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListsPerContract_Res");

        private boolean hasImageCare = false;
        private boolean hasEasyCare;

        /**
         * A failed module check goes to the general exception handler and leaves the flag false,
         * which lets the code 9 label fall back to EasyCare or insurance.
         */
        public PriceTypeRBBtnGroup() {
            try {
                hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
            } catch(Exception ex) {
                ExceptionHandler.handle(ex);
            }

            // Set false again before the lookup so a failing check leaves EasyCare switched off.
            hasEasyCare = false;
            try {
                hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
            } catch(Exception ex) {
                ExceptionHandler.handle(ex);
            }

            optionValues = new int[9];
            optionText = new String[9];

            optionValues[0] = 1;
            optionText[0] = res.getString("priceTypeWash");
            optionValues[1] = 2;
            optionText[1] = res.getString("priceTypeRent");
            optionValues[2] = 3;
            optionText[2] = res.getString("priceTypeReplacement");
            optionValues[3] = 4;
            optionText[3] = res.getString("priceTypeSales");
            optionValues[4] = 5;
            optionText[4] = res.getString("priceTypeWeight");
            optionValues[5] = 7;
            optionText[5] = res.getString("priceTypeEmblem");
            optionValues[6] = 6;
            optionText[6] = res.getString("priceTypeRepair");
            // ImageCare takes precedence over EasyCare for the code 9 label, and insurance is used
            // when neither is licensed.
            optionValues[7] = 9;
            if(hasImageCare) {
                optionText[7] = res.getString("priceTypeImageCare");
            } else if(hasEasyCare){
                optionText[7] = res.getString("priceTypeEasyCare");
            } else {
                optionText[7] = res.getString("priceTypeInsurance");
            }
            optionValues[8] = 10;
            optionText[8] = res.getString("priceTypeSpecialCharge");
        }
    }
}
