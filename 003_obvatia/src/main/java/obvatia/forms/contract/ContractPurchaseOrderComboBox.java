/*
 * Drop-down of contract purchase orders, each shown by its purchase order number. Instances come
 * only from createEmptyComboBox, because the constructor is private. Each refresh variant follows
 * the same path: it builds a SelectionCriteria for its case and fetches the list from the customer
 * manager through ProxyAppServer. In its finally block it hands the result to the shared model,
 * which gets null when the inputs are rejected or the fetch throws. With
 * displayInactiveHighlighted set, orders that are not active today are drawn highlighted.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public class ContractPurchaseOrderComboBox extends JABSComboBox {

    private ContractPurchaseOrderComboModel model;

    /**
     * Keeps the model in a field so that the refresh methods can clear it and replace its rows
     * later.
     */
    private ContractPurchaseOrderComboBox(ContractPurchaseOrderComboModel model) {
        super(model);
        this.model = model;
    }

    public static ContractPurchaseOrderComboBox createEmptyComboBox(boolean displayInactiveHighlighted) {
        ContractPurchaseOrderComboModel ccTableModel = new ContractPurchaseOrderComboModel();
        ContractPurchaseOrderComboBox cmb = new ContractPurchaseOrderComboBox(ccTableModel) {
            @Override
            protected boolean shouldAppearHightlighted(Object obj) {
                // When the factory was asked not to highlight inactive orders, no row is ever
                // highlighted, whatever it holds.
                if (displayInactiveHighlighted == false) {
                    return false;
                }
                if (obj != null && obj instanceof ContractPurchaseOrder) {
                    ContractPurchaseOrder co = (ContractPurchaseOrder) obj;
                    // A purchase order counts as active when compareSQLDates of its start date
                    // against today gives 0 or less and of its expiration date against today gives
                    // more than 0. If the expiration comparison gives 0, the order counts as
                    // inactive and is highlighted.
                    Date sysDate = new Date(System.currentTimeMillis());
                    boolean isActive = (ABSUtil.compareSQLDates(co.getStartDate(), sysDate) <= 0 && ABSUtil.compareSQLDates(co.getExpirationDate(), sysDate) > 0);
                    return !isActive;
                }
                // A null item or an item that is not a ContractPurchaseOrder is never highlighted.
                return false;
            }
        };
        return cmb;
    }

    public void refresh(long customerId, long productId, Date startDate, Date endDate, long invoiceLineTypeId) {
        // Passing -1 for both the size definition and the finishing method means the size and
        // finishing filters are not added.
        refresh(customerId, productId, startDate, endDate, invoiceLineTypeId, -1, -1);
    }

    /**
     * @param sizeDefID ID from SIZEDEFINITION to be used in forming filter -1 for all
     * @param fmID ID from FINISHINGMETHOD to be used in forming filter -1 for all
     */
    public void refresh(long customerId, long productId, Date startDate, Date endDate, long invoiceLineTypeId, long sizeDefID, long fmID) {
        // Stays null if the guard rejects the inputs or the server call throws, so the finally
        // block then hands null to the model.
        ArrayList<ContractPurchaseOrder> data = null;
        try {
            // Rows are cleared before any lookup, so a rejected or failed refresh does not keep
            // the previous customer's orders.
            model.removeAllRows();
            // The lookup runs only with a positive customer and product ID and a start date. The
            // end date is passed on without a null check.
            if (customerId > 0 && productId > 0 && startDate != null) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("FILTER_ON_CONTRACT_STARTDATE", 1, startDate, 9);
                sc.addCondition("FILTER_ON_CONTRACT_ENDDATE", 1, endDate, 9);
                sc.addCondition("FILTER_ON_CUST_ACTIVITIES", 1, productId, 9);
                sc.addCondition("FILTER_ON_OPEN_CONTRACT_PO", 1, Boolean.TRUE, 9);
                sc.addCondition("FILTER_ON_FILTER_ON_INVOICELINETYPE", 1, invoiceLineTypeId, 9);
                // The two filters are added as a pair only when both IDs are positive. For
                // example, sizeDefID 5 with fmID -1 adds neither filter.
                if (sizeDefID > 0 && fmID > 0) {
                    sc.addCondition("FILTER_ON_SIZEDEF", 1, sizeDefID, 9);
                    sc.addCondition("FILTER_ON_FINISHINGMETHOD", 1, fmID, 9);
                }
                data = ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrdersForCombo(customerId, sc);
            }
        } catch (Exception ex) {
            // Errors go to ExceptionHandler and are not rethrown, so callers never see a failed
            // refresh.
            ExceptionHandler.handle(ex);
        } finally {
            // Runs on success, on a rejected input and after an exception alike, so the model
            // always receives the latest result or null.
            model.setDataArray(data);
        }
    }

    /**
     * The invoice date serves as the contract start-date filter and no end-date filter is added.
     * The product filter is optional and is skipped when productId is 0 or less, and only the
     * customer ID and invoice date are required.
     */
    public void refreshForInvoice(long customerId, long productId, Date invoiceDate, long invoiceLineTypeId) {
        ArrayList<ContractPurchaseOrder> data = null;
        try {
            model.removeAllRows();
            if (customerId > 0 && invoiceDate != null) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("FILTER_ON_CONTRACT_STARTDATE", 1, invoiceDate, 9);
                if (productId > 0) {
                    sc.addCondition("FILTER_ON_CUST_ACTIVITIES", 1, productId, 9);
                }
                sc.addCondition("FILTER_ON_OPEN_CONTRACT_PO", 1, Boolean.TRUE, 9);
                sc.addCondition("FILTER_ON_FILTER_ON_INVOICELINETYPE", 1, invoiceLineTypeId, 9);
                data = ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            model.setDataArray(data);
        }
    }

    /**
     * Takes no filters and passes the contract customer object straight to the server. A null
     * contract customer skips the fetch and sets the model's data to null.
     */
    public void refreshComboForContractCustomer(ContractCustomer contractCustomer) {
        ArrayList<ContractPurchaseOrder> data = null;
        try {
            if (contractCustomer != null) {
                data = ProxyAppServer.getInstance().getCustomerMgr().getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(contractCustomer);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            model.setDataArray(data);
        }
    }

    /**
     * @param sizeDefID ID from SIZEDEFINITION
     * @param fmID ID from FINISHINGMETHOD
     */
    public void refreshForContractProductMisc(long contractID, long productId, Date startDate, Date endDate,
            long sizeDefID, long fmID) {
        ArrayList<ContractPurchaseOrder> data = null;
        try {
            model.removeAllRows();
            // Keyed on a contract ID rather than a customer ID. Unlike refresh, the size and
            // finishing-method filters are always added here, even when their IDs are 0 or
            // negative.
            if (contractID > 0 && productId > 0 && startDate != null) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("FILTER_ON_CONTRACT_PRODUCT_DATEACTIVE", 1, startDate, 9);
                sc.addCondition("FILTER_ON_CONTRACT_PRODUCT_DATEINACTIVE", 1, endDate, 9);
                sc.addCondition("FILTER_ON_CONTRACT_PRODUCT", 1, productId, 9);
                sc.addCondition("FILTER_ON_SIZEDEF", 1, sizeDefID, 9);
                sc.addCondition("FILTER_ON_FINISHINGMETHOD", 1, fmID, 9);
                data = ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            model.setDataArray(data);
        }
    }

    /**
     * Single-column model whose rows must all be ContractPurchaseOrder objects, because getValueAt
     * casts each row to that type.
     */
    static class ContractPurchaseOrderComboModel extends ABSPOTableModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return String.class;
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    // The header text comes from the lblPurchaseOrderNumber key of the
                    // ProductListPerCustomer_Res bundle.
                    return res.getString("lblPurchaseOrderNumber");
                default:
                    return null;
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            ContractPurchaseOrder obj = (ContractPurchaseOrder) getObjectAt(row);
            switch (col) {
                case 0:
                    return obj.getPurchaseOrderNumber();
                default:
                    return null;
            }
        }
    }
}
