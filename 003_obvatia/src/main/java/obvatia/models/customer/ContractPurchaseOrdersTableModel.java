/*
 * Supplies an 18-column table of ContractPurchaseOrder rows with headers from the Contract_Res
 * bundle. The first fifteen columns mirror the monitor table, including the invoiced percentage
 * computed from invoiced amount and value. Columns 15 and 16 show the number and name of the
 * order's customer when exactly one live customer remains. They show a "multiple" label when
 * several remain and an empty string otherwise. CloseActionRBGroup, defined here, is the
 * two-option model declared as the class of the close-action column.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ContractPurchaseOrdersTableModel extends ABSPOChildTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

    @Override
    public int getColumnCount() {
        // This count must match the 0 to 17 cases in getColumnName, getColumnClass and
        // getValueAtColumn.
        return 18;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("colStartDate");
            case 1:
                return res.getString("colPONumber");
            case 2:
                return res.getString("colExpirationDate");
            case 3:
                return res.getString("colValue");
            case 4:
                return res.getString("colInvoicedAmount");
            case 5:
                return res.getString("colWarnPercentage");
            case 6:
                return res.getString("colWarnDays");
            case 7:
                return res.getString("colBuCode");
            case 8:
                return res.getString("colBuDesc");
            case 9:
                return res.getString("colSystemUser");
            case 10:
                return res.getString("colTimestamp");
            case 11:
                return res.getString("colPercInvoicedAmount");
            case 12:
                return res.getString("colCloseAction");
            case 13:
                return res.getString("colMaxPercentage");
            case 14:
                return res.getString("colSingleCustomerPO");
            case 15:
                return res.getString("colCustomerNumber");
            case 16:
                return res.getString("colCustomerName");
            case 17:
                return res.getString("colEstWeekRemaining");
        }
        // An index outside 0 to 17 gets an empty header.
        return "";

    }

    @Override
    public Class getColumnClass(int col) {
        // An index outside 0 to 17 leaves the class null.
        Class result = null;
        switch (col) {
            case 0:
                result = String.class;
                break;
            case 1:
                result = Long.class;
                break;
            case 2:
                result = String.class;
                break;
            case 3:
                result = Double.class;
                break;
            case 4:
                result = Double.class;
                break;
            case 5:
                result = Double.class;
                break;
            case 6:
                result = Integer.class;
                break;
            case 7:
                result = String.class;
                break;
            case 8:
                result = String.class;
                break;
            case 9:
                result = String.class;
                break;
            case 10:
                result = Timestamp.class;
                break;
            case 11:
                result = Double.class; //Percentage invoiced amount
                break;
            case 12:
                result = CloseActionRBGroup.class;
                break;
            case 13:
                result = Double.class;
                break;
            case 14:
                result = Boolean.class;
                break;
            case 15:
                result = String.class;
                break;
            case 16:
                result = String.class;
                break;
            case 17:
                result = Integer.class;
                break;
        }
        return result;
    }

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        // The cast is unconditional, so every row this model holds must be a
        // ContractPurchaseOrder.
        ContractPurchaseOrder cpo = (ContractPurchaseOrder) poChild;
        switch (col) {
            case 0:
                return cpo.getStartDate();
            case 1:
                return cpo.getPurchaseOrderNumber();
            case 2:
                return cpo.getExpirationDate();
            case 3:
                return cpo.getValue();
            case 4:
                return cpo.getInvoicedAmount();
            case 5:
                return cpo.getWarnPercentage();
            case 6:
                return cpo.getWarnDays();
            case 7:
                return cpo.getBusinessUnit() != null ? cpo.getBusinessUnit().getCode() : null;
            case 8:
                return cpo.getBusinessUnit() != null ? cpo.getBusinessUnit().getDescription() : null;
            case 9:
                return ProxyAppServer.getInstance().getSysUserName(cpo.getSystemUserID());
            case 10:
                return cpo.getTimestamp();
            case 11:
                // The percentage is invoiced amount divided by value, times 100, when both are
                // positive, and 0.0 otherwise. For example, 300 of 1200 gives 25.0.
                return (cpo.getInvoicedAmount() > 0.0 && cpo.getValue() > 0.0) ? Double.valueOf((cpo.getInvoicedAmount() / cpo.getValue()) * 100.0).doubleValue() : 0.0;
            case 12:
                return cpo.getCloseAction();
            case 13:
                return cpo.getMaxPercentage();
            case 14:
                return cpo.isSingleCustomerPO();
            case 15:
                // The column index is passed on so that one helper can return either the customer
                // number (15) or the customer name (16).
                return getSingleCustomerField(cpo.getContractPOCustomers(), col);
            case 16:
                return getSingleCustomerField(cpo.getContractPOCustomers(), col);
            case 17:
                return cpo.getEstimatedWeeksRemaining();
            default:
                return null;
        }
    }

    public static class CloseActionRBGroup extends ABSRBBtnGroupModel {
        /**
         * The bundle is static here, so every instance of this radio-group model shares one copy.
         */
        static ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        /**
         * Option value 0 is labelled as closing the PO and value 1 as continuing until it expires.
         */
        public CloseActionRBGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("lbl1Close_PO"); 
            optionValues[1] = 1;
            optionText[1] = res.getString("lbl2Continue_until_expired"); 
        }
    }

    /**
     * Returns the single customer's number or name for column 15 or 16, the lblMultiple text when
     * more than one customer remains, and an empty string for a null or empty list. For example,
     * three entries with one flagged 'D' leave two, so the cell shows the multiple text. A single
     * customer combined with any other column index also falls through to the empty string.
     */
    public String getSingleCustomerField(ArrayList<DTOContractPurchaseOrderCustomers> contractPOCustomers, int columnIndex) {
        if (contractPOCustomers != null) {
            // customers flagged 'D' are left out
            List<DTOContractPurchaseOrderCustomers> actualContractPOCustomers = contractPOCustomers.stream().filter(dto -> dto.getDbFlag() != 'D').collect(Collectors.toList());
            if (actualContractPOCustomers.size() == 1) {
                switch (columnIndex) {
                    case 15:
                        // The number is converted to text because column 15 is declared as String.
                        return String.valueOf(actualContractPOCustomers.get(0).getCustomerNumber());
                    case 16:
                        return actualContractPOCustomers.get(0).getCustomerName();
                }
            } else if (actualContractPOCustomers.size() > 1) {
                return res.getString("lblMultiple");
            }
        }
        return "";
    }

}
