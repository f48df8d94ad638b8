/*
 * Combo box whose list is filled only by refresh: it queries the active general discount lists of
 * one price type and shows each one's code and description. A new box stays empty until refresh is
 * called.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo of the active general discount lists of one discount type: code and description.
 */
public class GeneralDiscountListComboBox extends JABSComboBox {

    private final GeneralDiscountListComboModel model;

    private GeneralDiscountListComboBox(GeneralDiscountListComboModel model) {
        super(model);
        this.model = model;
    }

    public static GeneralDiscountListComboBox createComboBox() {
        return new GeneralDiscountListComboBox(new GeneralDiscountListComboModel());
    }

    public void refresh(int discountType) {
        ArrayList lists = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Both conditions must hold: the list is active, and its pricetype equals the given
            // discount type, which is boxed to an Integer.
            sc.addCondition("active", 1, "Y", 9);
            sc.addCondition("pricetype", 1, discountType, 9);
            lists = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralDiscountList.class);
        } catch (Exception ex) {
            // When the query fails, lists stays null and that null is handed to the model.
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(lists);
    }

    /** code and description of each list */
    public static final class GeneralDiscountListComboModel extends ABSCodeDescriptionTableModel {
        public Object getValueAt(int row, int col) {
            Object obj = getObjectAt(row);
            if (!(obj instanceof GeneralDiscountList))
                return null;
            // Column 0 is the code, column 1 is the description, and any other column, or a row
            // that is not a GeneralDiscountList, gives null.
            return col == 0 ? ((GeneralDiscountList) obj).getCode() : col == 1 ? ((GeneralDiscountList) obj).getDescription() : null;
        }
    }
}
