/*
 * Drop-down of the lines of one contract purchase order, each shown by its line number. A refresh
 * clears the model and requires positive order, product and size IDs. It then looks up the
 * SIZEDEFINITION_LINK ID whose code is "*" and adds it as a condition with operator argument 10
 * rather than the 9 used elsewhere. An optional finishing-method filter follows, and the lines are
 * fetched from the customer manager; whatever comes back, or null, goes to the model in the
 * finally block.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class ContractPurchaseOrderLineComboBox extends JABSComboBox {

    private ContractPurchaseOrderLineComboModel model;

    private ContractPurchaseOrderLineComboBox(ContractPurchaseOrderLineComboModel model) {
        super(model);
        this.model = model;
    }

    public static ContractPurchaseOrderLineComboBox createEmptyComboBox() {
        ContractPurchaseOrderLineComboModel ccTableModel = new ContractPurchaseOrderLineComboModel();
        ContractPurchaseOrderLineComboBox cmb = new ContractPurchaseOrderLineComboBox(ccTableModel);
	
        return cmb;
    }

    public void refresh(long contractPurchaseOrderId, long productId, long sizeId) {
        // Passes -1 as the finishing method, so no finishing-method filter is added.
        refresh(contractPurchaseOrderId,productId,sizeId,-1);
    }    
    
    public void refresh(long contractPurchaseOrderId, long productId, long sizeId, long finishingMethodId) {
        ArrayList<ContractPurchaseOrderLine> data = null;
        try {
            model.removeAllRows();
            // All three IDs must be positive, or the model ends up with null data.
            if (contractPurchaseOrderId > 0 && productId > 0 && sizeId > 0) {
                long sizeStarID = 0;
                // The lookup of the "*" link ID runs on every refresh. If it throws, the error is
                // reported, sizeStarID stays 0 and the fetch still goes ahead with 0 in that
                // condition.
                try {
                    sizeStarID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("SIZEDEFINITION_LINK", "CODE", "SIZEDEFINITION_LINK_ID", "*");
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("PRODUCT_LINK_ID", 1, productId, 9);
                sc.addCondition("SIZEDEFINITION", 1, sizeId, 9);
                sc.addCondition("SIZEDEFINITION_LINK_ID", 1, sizeStarID, 10);
                // A finishing-method ID of 0 or less leaves the lines unfiltered by finishing
                // method.
                if (finishingMethodId > 0){
                    sc.addCondition("FINISHINGMETHOD_ID", 1, finishingMethodId, 9);
                }
                data = ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderId, sc);
            }
        } catch (Exception ex) {
            // Reported and not rethrown, so the finally block still hands null or the partial
            // result to the model.
            ExceptionHandler.handle(ex);
        } finally {
            model.setDataArray(data);
        }
    }


    static class ContractPurchaseOrderLineComboModel extends ABSPOTableModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        @Override
        public int getColumnCount() {
            return 1;
        }

        /**
         * Column 0 is declared as Long for the line number. Any other index reports String,
         * although getColumnCount exposes only column 0.
         */
        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return Long.class;                    
                default:
                    return String.class;
            }
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("colPurchaseOrderLineNumber");
                default:
                    return null;
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Each row must be a ContractPurchaseOrderLine, or the cast fails.
            ContractPurchaseOrderLine obj = (ContractPurchaseOrderLine) getObjectAt(row);
            switch (col) {
                case 0:
                    return obj.getLineNumber();
                default:
                    return null;
            }
        }
        
    }
}
