/*
 * Shows imported ERP delivery-point rows in a table and opens them in a delivery-point dialog
 * whose address display does nothing. The dialog treats the grid row's ID as a transfer ID, loads
 * the matching application DeliveryPoint and stamps the transfer ID on it. It then makes the
 * delivery point's customer the dialog's parent object. The first column is tinted green where the
 * row's customer exists, and a successful save refreshes the grid.
 */
package obvatia.forms.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.erp.Erp_I_DeliveryPoint;
import obvatia.forms.customer.ErpSettings;
import obvatia.forms.customer.JDeliveryPoint;
import obvatia.models.erp.Erp_I_DeliveryPointTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Erp_I_DeliveryPointTable extends ErpTable {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");

    public Erp_I_DeliveryPointTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 8, 4);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new DeliveryPointDialog(getAccessLevel(), tableModel);

    }

    @Override
    protected IABSTableModel initTableModel() {
        return new Erp_I_DeliveryPointTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Seven view columns for model indexes 0 to 6, each with a fixed pixel width.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 83));
        tcm.addColumn(new TableColumn(2, 116));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));

        return tcm;
    }

    @Override
    protected void configureTable() {
        table.setCellRenderer(0, new Erp_I_DeliveryPointTable.MyColorCellRenderer());
    }

    /**
     * One renderer instance serves every cell of its column, so a background set here sticks
     * across calls. It applies only to unselected cells.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {
            if (value != null && table instanceof JABSTable) {
                JABSTable absTable = (JABSTable) table;
                int modelCol = table.convertColumnIndexToModel(col);

                // Only model column 0 is coloured: green when the row's customer exists, the
                // default background otherwise.
                if (modelCol == 0) {
                    int modelRow = absTable.convertViewRowToModelRow(row);
                    Erp_I_DeliveryPoint obj = ((Erp_I_DeliveryPoint) ((ABSPOTableModel) getTableModel())
                            .getObjectAt(modelRow));
                    if (!obj.isCustomerExists()) {
                        setBackground(null);
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    }
                    setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    return comp;

                } else {
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                }
            }
            // Unlike the other renderers in this package, this fallback passes the value through
            // unchanged rather than rendering an empty cell.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
    }

    private class DeliveryPointDialog extends JDataEntryDialog implements IErpDataEntryDialog {

        @SuppressWarnings("synthetic-access")
        public DeliveryPointDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleDeliveryPoint"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // displayAddress is overridden with an empty body, so the form shows no address in
            // this dialog.
            return new JDeliveryPoint() {
                @Override
                public void displayAddress() {
                }
            };
        }

        @Override
        public boolean saveCurrentRecord() {
            // The grid is refreshed only when the base save reports success.
            boolean ret = super.saveCurrentRecord();
            if (ret) {

                refreshGrid();
            }
            return ret;
        }

        @Override
        public boolean corespondsWithSelectionCriteria(PersistentObject po) {
            // Reports every object as not matching.
            return false;
        }

        @Override
        public PersistentObject fromGridObjectToPresentationObject(PersistentObject gridObject) {

            // The grid row's ID is the transfer ID. A failed lookup is reported and leaves po
            // null.
            long transferId = gridObject.getID();
            PersistentObject po = null;
            try {
                po = ProxyAppServer.getInstance().getCustomerMgr().getAbsObjectForErpObject(transferId, 4);
            } catch (Exception e) {
                ExceptionHandler.handle(e, "");
            }
            if (po != null) {
                // With the ERP integration module the delivery point keeps the transfer ID;
                // otherwise it gets -1.
                if (ErpSettings.getInstance().hasErpIntegrationModule()) {
                    ((DeliveryPoint) po).setTransferId(transferId);
                } else {
                    ((DeliveryPoint) po).setTransferId(-1);
                }
            }
            // The parent object is the delivery point's customer as loaded, with no reload, or
            // null when no delivery point was found.
            setParentObject(po == null ? null : ((DeliveryPoint) po).getCustomer());
            return po;
        }
    }

}
