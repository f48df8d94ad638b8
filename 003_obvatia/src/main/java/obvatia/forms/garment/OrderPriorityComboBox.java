/*
 * A combo box that lists order priorities. Its private model shows each priority's code and, in
 * the current language, its description. The static factories build it either empty or loaded with
 * every priority of one order type from the garment manager. The model is kept in cmbModel, so
 * refreshForOrderType can later replace the list and selectDefaultPriority can set the selection.
 * Every server call reports failures through ExceptionHandler and does not throw them.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.OrderPriority.OrderType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.util.ArrayList;

public class OrderPriorityComboBox extends JABSComboBox {
    private OrderPriorityComboModel cmbModel;

    private OrderPriorityComboBox(OrderPriorityComboModel cmbModel) {
        super(cmbModel);
        this.cmbModel = cmbModel;
    }

    /**
     * create empty combobox
     */
    public static OrderPriorityComboBox createComboBoxEmptyCombobox() {
        OrderPriorityComboModel model = new OrderPriorityComboModel(new ArrayList<> ());
        return new OrderPriorityComboBox(model);
    }

    /**
     * Loads the priorities of the given order type, optionally only active ones, and puts them
     * into the model. A null order type or a failed fetch leaves data null. The finally block
     * still passes that null to setDataArray, so the model's data is replaced on every call.
     */
    public void refreshForOrderType(OrderType orderType, boolean onlyActive) {
        ArrayList data = null;
        try {
            if (orderType != null) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("ORDER_TYPE", 1,
                        orderType.getValue(), 9);
                if (onlyActive) {
                    sc.addCondition("ACTIVE", 1, true, 9);
                }
                data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, OrderPriority.class);
            }
        } catch (Exception ex) {
            data = null;
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(data);
        }
    }
    
    /**
     * Selects the priority that getDefaultPriority returns for this order type, with false as the
     * second argument. If any step fails, op becomes null and null is selected, because the
     * selection happens in the finally block.
     */
    public void selectDefaultPriority(OrderType orderType){
         OrderPriority op = new OrderPriority();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("ORDER_TYPE", 1,
                    orderType.getValue(), 9);
             op = ProxyAppServer.getInstance().getGarmentMgr().getDefaultPriority(orderType, false);
        } catch (Exception ex) {
            op = null;
            ExceptionHandler.handle(ex);
        } finally {
           
            cmbModel.setSelectedItem(op);
        }
    }

    /**
     * Create Combobox
     */
    public static OrderPriorityComboBox createComboBox(OrderType orderType) {
        // Loads all priorities of the order type, with no active filter. On failure the exception
        // is handled and the box is still built, with null data.
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("ORDER_TYPE", 1,
                    orderType.getValue(), 9);
            data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, OrderPriority.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        OrderPriorityComboModel model = new OrderPriorityComboModel(data);
        return new OrderPriorityComboBox(model);
    }

    public void setBackGroundColor(Color c) {
        this.comboBoxEditor.txtEditor.setBackground(c);
    }

    private static class OrderPriorityComboModel extends ABSCodeDescriptionTableModel {

        /**
         * Initialize data
         *
         * @param placements
         */
        public OrderPriorityComboModel(ArrayList placements) {
            super(placements);
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Column 0 is the priority code. Column 1 is the description in the current language,
            // or "" when the priority has none for that language. Any other column gives null.
            switch (col) {
                case 0:
                    return ((OrderPriority) getObjectAt(row)).getCode();
                case 1:
                    return (((OrderPriority) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()) != null)
                            ? ((OrderPriority) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()).getDescription()
                            : ("");
            }
            return null;
        }
    }
}
