/*
 * Shows Erp_I_Customer rows from the superclass's object list as a read-only table of 22 columns.
 * The constructor asks the application server once whether the current business unit's plant has
 * the ROUTEASSISTANTANDROID module, and once for the integer setting ARAGINGMETHOD. The module
 * answer decides whether column 18 is shown, and the setting picks the header of column 20.
 * getValueAt, getColumnName, getColumnClass and getColumnProperty all switch on the same column
 * numbers, so adding or moving a column means changing every switch and getColumnCount together.
 */
package obvatia.models.erp;

import obvatia.bl.erp.Erp_I_Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class Erp_I_CustomerTableModel extends ABSPOTableModel {

    /**
     * Resource bundle for the column headers and the finance-charge labels in column 21. Being
     * transient, it is left out of Java serialization.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");
    /**
     * Set once in the constructor and read by isColumnSuposeToShow; it is false when the module
     * lookup throws.
     */
    boolean hasROUTEASSISTANTANDROID;
    /**
     * Set once in the constructor and read only for the column 20 header. If the lookup throws, it
     * keeps its default of 0.
     */
    int settingARAGINGMETHOD;

    public Erp_I_CustomerTableModel() {
        try {
            // The module is checked against the plant code of the business unit that is current
            // when the model is built, not when rows are shown.
            hasROUTEASSISTANTANDROID = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
        } catch (Exception e) {
            // A failed lookup counts as "no module", which hides column 18.
            this.hasROUTEASSISTANTANDROID = false;
            ExceptionHandler.handle(e);
        }
        try {
            // The catch does not reset this field, so a failure leaves 0 and column 20 falls back
            // to the generic finance-charge header.
            settingARAGINGMETHOD = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Each row object must be an Erp_I_Customer, or the cast throws.
        Erp_I_Customer erp_i_customer = (Erp_I_Customer) getObjectAt(row);
        switch (col) {
            case 0:
                return erp_i_customer.getCustomerNumber();
            case 1:
                return erp_i_customer.getCustomerName();
            case 2:
                return erp_i_customer.getMailAddress();
            case 3:
                return erp_i_customer.getMailAddress2();
            case 4:
                return erp_i_customer.getMailZipCode();
            case 5:
                return erp_i_customer.getMailCity();
            case 6:
                return erp_i_customer.getBusinessUnit();
            case 7:
                return erp_i_customer.getCustomerNumber_old();
            case 8:
                return erp_i_customer.getMarketSegmentCode();
            case 9:
                return erp_i_customer.getSicCode();
            case 10:
                return erp_i_customer.getID();
            case 11:
                // Only a transfer status of exactly 1 shows as checked; 0, 2 or any other value
                // shows as unchecked, matching the Boolean class of column 11.
                return erp_i_customer.getTransfer_status() == 1;
            case 12:
                return erp_i_customer.getDefaultInvBu();
            case 13:
                return erp_i_customer.getBillToCustomerNumber();
            case 14:
                return erp_i_customer.getMasterAccountNumber();
            case 15:
                return erp_i_customer.getNationalAccountCode();
            case 16:
                return erp_i_customer.getInvoiceLayoutCode();
            case 17:
                return erp_i_customer.getStatementLayoutcode();
            case 18:
                return erp_i_customer.isFullPaymentOnDelivery();
            case 19:
                // Any positive put-on code counts as having a finance charge. For example, 2 gives
                // true and 0 gives false. Column 21 spells out which code it is.
                return erp_i_customer.getFinanceChargePutOn().intValue() > 0;
            case 20:
                return erp_i_customer.getFinanceChargeDays().intValue();
            case 21:
                // Code 1 gives the invoice label and code 2 the statement label. Any other code,
                // such as 0, leaves the cell empty.
                if (erp_i_customer.getFinanceChargePutOn().intValue() == 1) {
                    return res.getString("financeInvoice");
                } else if (erp_i_customer.getFinanceChargePutOn().intValue() == 2) {
                    return res.getString("financeStatement");
                }
                return null;
        }
        // Reached only for column numbers outside 0 to 21.
        return null;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // With the module, every column is shown.
        if (hasROUTEASSISTANTANDROID) {
            return true;
        }
        // Without the module, column 18 is the only column hidden.
        if (columnIndex == 18) {// FullPaymentOnDelivery
            return false;
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // No cell in this model can be edited.
        return false;
    }

    @Override
    public int getColumnCount() {
        // Must equal the number of cases, 0 to 21, in each switch below.
        return 22;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("colCustomerNo");
            case 1:
                return res.getString("colCustomerName");
            case 2:
                return res.getString("colAddress1");
            case 3:
                return res.getString("colAddress2");
            case 4:
                return res.getString("colZipCode");
            case 5:
                return res.getString("colCity");
            case 6:
                return res.getString("colDefaultProcessingBU");
            case 7:
                return res.getString("colOldCustomerNo");
            case 8:
                return res.getString("colMarketSegment");
            case 9:
                return res.getString("colSICCode");
            case 10:
                return res.getString("colTransferId");
            case 11:
                return res.getString("colTransferStatus");
            case 12:
                return res.getString("colDefaultInvoicingBU");
            case 13:
                return res.getString("colDebtorNumber");
            case 14:
                return res.getString("colMasterAccountNumber");
            case 15:
                return res.getString("colNationalAccountCode");
            case 16:
                return res.getString("colInvoiceLayout");
            case 17:
                return res.getString("colStatementLayout");
            case 18:
                return res.getString("colFullPaymentOnDel");
            case 19:
                return res.getString("colFinanceCharge");
            case 20:
                // For example, a setting of 2 gives the months header. A setting of 0, which is
                // also what a failed lookup leaves, gives the same header as column 19.
                if (settingARAGINGMETHOD == 1) {
                    return res.getString("colFinanceChargeDays");
                } else if (settingARAGINGMETHOD == 2) {
                    return res.getString("colFinanceChargeMonths");
                } else if (settingARAGINGMETHOD == 3) {
                    return res.getString("colFinanceChargePaymentTerms");
                }
                return res.getString("colFinanceCharge");
            case 21:
                return res.getString("colPutFinanceChargeOn");
        }
        // Out-of-range columns get an empty header rather than null.
        return "";
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                // The declared class controls how the table renders and sorts each column. Columns
                // 11, 18 and 19 are Boolean and column 20 is Integer, to match the types
                // getValueAt returns for them.
                return Long.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return Long.class;
            case 8:
                return String.class;
            case 9:
                return String.class;
            case 10:
                return Long.class;
            case 11:
                return Boolean.class;
            case 12:
                return String.class;
            case 13:
                return Long.class;
            case 14:
                return Long.class;
            case 15:
                return String.class;
            case 16:
                return String.class;
            case 17:
                return String.class;
            case 18:
                return Boolean.class;
            case 19:
                return Boolean.class;
            case 20:
                return Integer.class;
            case 21:
                return String.class;
        }
        // Column numbers with no case are treated as text.
        return String.class;
    }

    @Override
    public String getColumnProperty(int col) {
        // Only columns 0, 1, 6, 7, 8 and 12 return a property name. Every other column, including
        // 15 to 21, falls through to null.
        switch (col) {
            case 0:
                return "CUSTOMERNUMBER";
            case 1:
                return "CUSTOMERNAME";
            case 2:
                return null;
            case 3:// MailAddress2
                return null;
            case 4:
                return null;
            case 5:
                return null;
            case 6:
                return "BUSINESSUNIT";
            case 7:
                return "CUSTOMERNUMBER_OLD";
            case 8:
                return "MARKETSEGMENTCODE";
            case 9:
                return null;// SicCode
            case 10:
                return null;// ID
            case 11:
                return null;// Transfer status colum
            case 12:
                return "DEFAULTINVBU";
            case 13:
                return null;// BillToCustomerNumber
            case 14:
                return null;// MasterAccountNumber
        }
        return null;
    }
}
