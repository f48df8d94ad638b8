/*
 * Shows imported ERP cost-center rows in a table and opens them in a cost-center edit dialog. The
 * dialog treats each grid row's ID as a transfer ID. It asks the customer manager for the matching
 * application CostCenter, stamps the transfer ID on it, reloads its customer and makes that
 * customer the dialog's parent object. The first column is tinted green where the row's customer
 * already exists, and a successful save refreshes the grid.
 */
package obvatia.forms.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.erp.Erp_I_CostCenter;
import obvatia.forms.customer.DepartmentForm;
import obvatia.forms.customer.ErpSettings;
import obvatia.forms.customer.JCostCenter;
import obvatia.models.erp.Erp_I_CostCenterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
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

public class Erp_I_CostCenterTable extends ErpTable {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");
    /**
     * Set once in the constructor from whether the current business unit's plant has the PWBBASIS
     * module. It stays false if that lookup throws, and it is passed on whenever the cost center's
     * customer is reloaded.
     */
    private boolean usePwb;

    public Erp_I_CostCenterTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 8, 2);

        try {

            usePwb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "PWBBASIS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new CostCenterDialog(getAccessLevel(), tableModel);

    }

    @Override
    protected IABSTableModel initTableModel() {
        return new Erp_I_CostCenterTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Eight view columns for model indexes 0 to 7: the first is 78 pixels wide and the rest
        // are 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 78));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));

        return tcm;
    }

    @Override
    protected void configureTable() {
        table.setCellRenderer(0, new Erp_I_CostCenterTable.MyColorCellRenderer());
    }

    /**
     * One renderer instance paints every cell of its column, so a background set here is kept
     * across calls. DefaultTableCellRenderer applies it only to unselected cells; selected cells
     * keep the table's selection colours.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {
            JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;
            if (value != null && absTable != null) {
                // View column and row are converted to model indexes so that sorting or moved
                // columns still reach the right row object.
                int modelCol = table.convertColumnIndexToModel(col);

                if (modelCol == 0) {
                    int modelRow = absTable.convertViewRowToModelRow(row);
                    // The row object comes from this table's model by model row, not from the
                    // value passed in.
                    Erp_I_CostCenter obj = ((Erp_I_CostCenter) ((ABSPOTableModel) getTableModel()).getObjectAt(modelRow));
                    if (!obj.isCustomerExists()) {
                        // The background is reset here, so this path uses the default renderer
                        // colours.
                        setBackground(null);
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    }
                    // The row's customer exists, so the cell is painted green.
                    setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    return comp;

                } else {
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                }
            }
            // A null value, or a table that is not a JABSTable, is rendered as an empty cell.
            return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
        }
    }

    private class CostCenterDialog extends JDataEntryDialog implements IErpDataEntryDialog {

        public CostCenterDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleCostCenter"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JCostCenter();
        }

        @Override
        public boolean saveCurrentRecord() {
            // The grid is refreshed only when the base save reports success, and the save result
            // is returned unchanged.
            boolean ret = super.saveCurrentRecord();
            if (ret) {

                refreshGrid();
            }
            return ret;
        }

        @Override
        public boolean corespondsWithSelectionCriteria(PersistentObject po) {
            return false;
        }

        @Override
        public PersistentObject fromGridObjectToPresentationObject(PersistentObject gridObject) {

            // The grid row's ID is the ERP transfer ID used to find the application object. If the
            // lookup throws, the handler reports it and po stays null.
            long transferId = gridObject.getID();
            PersistentObject po = null;
            try {
                po = ProxyAppServer.getInstance().getCustomerMgr().getAbsObjectForErpObject(transferId, 2);
            } catch (Exception e) {
                ExceptionHandler.handle(e, "");
            }
            if (po != null) {
                // With the ERP integration module the cost center keeps the transfer ID; otherwise
                // it gets -1.
                if (ErpSettings.getInstance().hasErpIntegrationModule()) {
                    ((CostCenter) po).setTransferId(transferId);
                } else {
                    ((CostCenter) po).setTransferId(-1);
                }
            }

            long customerId = -1;
            if (po != null && ((CostCenter) po).getCustomer() != null) {
                customerId = ((CostCenter) po).getCustomer().getID();
            }

            Customer cust = null;

            // Only a positive customer ID is loaded, so an ID of 0 or a cost center without a
            // customer leaves cust null.
            if (customerId > 0) {

                try {
                    cust = DepartmentForm.loadCustomerInfoForDepartmentsDialog(customerId, usePwb);

                } catch (Exception e) {
                    ExceptionHandler.handle(e, "");
                }

            }

            // The cost center's customer is replaced by the reloaded one, or by null when no load
            // happened or the load failed.
            if (po != null) {
                ((CostCenter) po).setCustomer(cust);
            }

            // The parent object is the cost center's customer after that replacement, or null when
            // no cost center was found.
            setParentObject(po == null ? null : ((CostCenter) po).getCustomer());
            return po;
        }
    }
}
