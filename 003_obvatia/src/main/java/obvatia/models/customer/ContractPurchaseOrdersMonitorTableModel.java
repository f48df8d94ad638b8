/*
 * Supplies a 20-column monitoring table of contract purchase orders, with headers from the
 * ContractPurchaseOrderMonitor_Res bundle and a fixed type per column. Each row is an IPOChild,
 * and getValueAtColumn picks its branch by the row's runtime type. A ContractPurchaseOrder
 * business object has some values computed on the spot. Any other row is read as a
 * DTOContractPOMonitor whose values arrive precomputed. The close-action column reuses the
 * radio-group class from ContractPurchaseOrdersTableModel, and OthersRBGroup supplies a separate
 * three-option radio-group model.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

public class ContractPurchaseOrdersMonitorTableModel extends ABSPOChildTableModel {

    /**
     * Each table instance loads its own copy of the bundle, and every header key used below must
     * exist in it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPurchaseOrderMonitor_Res");

    @Override
    public int getColumnCount() {
        // This count must stay in step with the 0 to 19 cases in getColumnName, getColumnClass and
        // both branches of getValueAtColumn.
        return 20;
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
                return res.getString("colContractCode");
            case 16:
                return res.getString("colContractDescription");
            case 17:
                return res.getString("colPercRemaining");
            case 18:
                return res.getString("colEstWeekRemaining");
            case 19:
                return res.getString("colProductPO");
        }
        // An index outside 0 to 19 gets an empty header rather than an exception.
        return "";
    }

    @Override
    public Class getColumnClass(int col) {
        // An index outside 0 to 19 leaves the class null.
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
                // The close-action column declares the radio-group model class defined in
                // ContractPurchaseOrdersTableModel, so both tables describe their column 12 with
                // the same type.
                result = ContractPurchaseOrdersTableModel.CloseActionRBGroup.class;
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
                result = Double.class;
                break;
            case 18:
                result = Integer.class;
                break;
            case 19:
                result = Boolean.class;
                break;
        }
        return result;
    }

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        // For a business object every column from 0 to 19 returns inside this switch. Only rows of
        // other types reach the DTO cast below, and a row of any third type fails that cast.
        if (poChild instanceof ContractPurchaseOrder) {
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
                    // The user ID is turned into a name through the application-server proxy each
                    // time this cell is read.
                    return ProxyAppServer.getInstance().getSysUserName(cpo.getSystemUserID());
                case 10:
                    return cpo.getTimestamp();
                case 11:
                    // The invoiced percentage is computed here only when both the invoiced amount
                    // and the value are positive, and it is 0.0 otherwise, which avoids dividing
                    // by zero. For example, invoiced 250 against a value of 1000 gives 250 / 1000
                    // * 100 = 25.0.
                    return (cpo.getInvoicedAmount() > 0.0 && cpo.getValue() > 0.0) ? Double.valueOf((cpo.getInvoicedAmount() / cpo.getValue()) * 100.0).doubleValue() : 0.0;
                case 12:
                    return cpo.getCloseAction();
                case 13:
                    return cpo.getMaxPercentage();
                case 14:
                    return cpo.isSingleCustomerPO();
                case 15:
                    // Contract code, contract description and percentage remaining (columns 15 to
                    // 17) stay empty for a business object; only the DTO branch fills them.
                    return null;
                case 16:
                    return null;
                case 17:
                    return null;
                case 18:
                    return cpo.getEstimatedWeeksRemaining();
                case 19:
                    // The product-PO flag is true when the order has at least one contract
                    // purchase-order line, as judged by ABSUtil.isEmpty.
                    return !ABSUtil.isEmpty(cpo.getContractPurchaseOrderLines());
            }
        }
        // Unlike the business-object branch, the DTO branch reads the invoiced percentage,
        // contract fields and remaining percentage straight from the DTO.
        DTOContractPOMonitor cpo = (DTOContractPOMonitor) poChild;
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
                return cpo.getPercInvoicedAmount();
            case 12:
                return cpo.getCloseAction();
            case 13:
                return cpo.getMaxPercentage();
            case 14:
                return cpo.isSingleCustomerPO();
            case 15:
                return cpo.getContractCode();
            case 16:
                return cpo.getContractDescription();
            case 17:
                return cpo.getPercentageRemaining();
            case 18:
                return cpo.getEstimatedWeeksRemaining();
            case 19:
                return cpo.isProductPO();
        }
        // An unknown column index yields null.
        return null;
    }

    /**
     * Each call returns a new OthersRBGroup, so callers never share option arrays.
     */
    public static ABSRBBtnGroupModel createOthersRBGroupModel() {
        return new OthersRBGroup();
    }

    /**
     * The three options are keyed 1, 2 and 3, and their labels are the Chain, ContractType and
     * ExternalOwnerName texts from the monitor bundle.
     */
    public static class OthersRBGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPurchaseOrderMonitor_Res");

        public OthersRBGroup() {
            // noOptions sizes both arrays and i is the running slot, so adding an option means
            // raising noOptions as well as appending a value and text pair.
            int i = 0, noOptions = 3;
            optionValues = new int[noOptions];
            optionText = new String[noOptions];

            optionValues[i] = 1;
            optionText[i] = res.getString("Chain");
            i++;
            optionValues[i] = 2;
            optionText[i] = res.getString("ContractType");
            i++;
            optionValues[i] = 3;
            optionText[i] = res.getString("ExternalOwnerName");
            i++;
        }
    }

}
