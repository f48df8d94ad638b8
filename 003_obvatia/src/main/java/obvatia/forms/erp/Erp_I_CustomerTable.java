/*
 * Shows imported ERP customer rows in a table and opens them in the application's customer dialog.
 * Opening a selected row is refused with an error message until both its debtor and its master
 * account exist; those two columns are tinted green when they do. The dialog turns the grid row's
 * ID into a transfer ID and loads the matching Customer. It merges the customer's ERP flex fields
 * with defaults for any template fields the ERP data lacks, then stamps the transfer ID. Every
 * save refreshes the grid.
 */
package obvatia.forms.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.erp.Erp_I_Customer;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.forms.customer.ErpSettings;
import obvatia.forms.customer.JCustomer;
import obvatia.models.erp.Erp_I_CustomerTableModel;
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
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Erp_I_CustomerTable extends ErpTable {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");

    public Erp_I_CustomerTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 10, 3);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new CustomerDialog(getAccessLevel(), tableModel);

    }

    @Override
    protected IABSTableModel initTableModel() {
        return new Erp_I_CustomerTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Ten view columns; model indexes 7 to 11 are left out, so the last three view columns
        // show model columns 12, 13 and 14.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 120));
        tcm.addColumn(new TableColumn(12, 120));
        tcm.addColumn(new TableColumn(13, 100));
        tcm.addColumn(new TableColumn(14, 100));

        return tcm;
    }

    @Override
    protected void configureTable() {
        table.setCellRenderer(13, new Erp_I_CustomerTable.MyColorCellRenderer());
        table.setCellRenderer(14, new Erp_I_CustomerTable.MyColorCellRenderer());
    }

    /**
     * Model column 13 is coloured by isDebtorExists and model column 14 by isMasterAccountExists,
     * read from the row object.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {
            // The background is reset first because this one renderer is reused across cells.
            // Without the reset, green from an earlier cell would carry over to a plain one.
            setBackground(null);
            JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;
            if (value != null && absTable != null) {
                int modelCol = table.convertColumnIndexToModel(col);

                // Column 13 turns green when the row's debtor exists and column 14 when its master
                // account exists; otherwise the reset default background stays.
                if (modelCol == 13 || modelCol == 14) {
                    int modelRow = absTable.convertViewRowToModelRow(row);
                    // The row object is taken from this table's model by model row, so a sorted
                    // view still maps to the right customer.
                    Erp_I_Customer obj = ((Erp_I_Customer) ((ABSPOTableModel) getTableModel()).getObjectAt(modelRow));
                    if (modelCol == 13) {
                        if (!obj.isDebtorExists()) {
                            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                        }
                    } else {
                        if (!obj.isMasterAccountExists()) {
                            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                        }
                    }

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

    @Override
    protected void openDialog(int mode) throws Exception {
        int row = table.getSelectedRow();

        // With no selected row the base dialog opens without checks. A selected row must pass both
        // existence checks first.
        if (row >= 0 && table.getRowCount() > 0) {
            Erp_I_Customer erp_i_customer = (Erp_I_Customer) getSelectedObject();

            // The debtor is checked before the master account, so a row missing both shows only
            // the debtor message. That message is the debtor text, the bill-to customer number and
            // the closing text, joined by spaces.
            if (erp_i_customer != null && !erp_i_customer.isDebtorExists()) {
                String msg = res.getString("msgPleaseAddFirstDebtor") + " "
                        + erp_i_customer.getBillToCustomerNumber() + " " + res.getString("msgPleaseAddFirst");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Reached only when the debtor exists. The message names the master account number
            // instead.
            if (erp_i_customer != null && !erp_i_customer.isMasterAccountExists()) {
                String msg = res.getString("msgPleaseAddFirstMasterAccount") + " "
                        + erp_i_customer.getMasterAccountNumber() + " " + res.getString("msgPleaseAddFirst");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            super.openDialog(mode);
        } else {
            super.openDialog(mode);
        }

    }

    public class CustomerDialog extends JDataEntryDialog implements IErpDataEntryDialog {

        @SuppressWarnings("synthetic-access")
        public CustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleCustomer"));
            // The size is set before centring so that the dialog is centred at its final size of
            // 1000 by 700.
            setSize(1000, 700);
            super.centerDialog();

        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // The customer form is flagged as opened from the ERP side.
            JCustomer jpo = new JCustomer();
            jpo.setCalledFromErp(true);
            return jpo;
        }

        @Override
        public boolean saveCurrentRecord() {
            // The grid is refreshed whether or not the save succeeded, and the save result is
            // returned as is.
            boolean ret = super.saveCurrentRecord();
            refreshGrid();
            return ret;
        }

        @Override
        public boolean corespondsWithSelectionCriteria(PersistentObject po) {
            // Reports every object as not matching.
            return false;
        }

        @Override
        public PersistentObject fromGridObjectToPresentationObject(PersistentObject gridObject) {

            // The grid row's ID is the transfer ID. Any exception in the lookup or in the
            // flex-field merge is reported, and whatever po holds at that point is returned.
            long transferId = gridObject.getID();
            PersistentObject po = null;
            try {
                po = ProxyAppServer.getInstance().getCustomerMgr().getAbsObjectForErpObject(transferId, 3);

                // Loads all flex-field templates for the customer dialog and the flex fields the
                // ERP data carries for this customer's number.
                ArrayList<CharacteristicsTemplate> characteristics = ProxyAppServer.getInstance().getGarmentMgr()
                        .getAllFlexFieldsPerDialog("Customer");
                ArrayList<DialogFlexFields> erpDialogFlexFields = ProxyAppServer.getInstance().getCustomerMgr()
                        .getErpFlexFieldsForCustomer(((Customer) po).getNumber());

                // The merge runs only when both lists are non-empty; otherwise the customer's flex
                // fields are left as loaded.
                if (characteristics != null && characteristics.size() != 0 && erpDialogFlexFields != null
                        && erpDialogFlexFields.size() != 0) {
                    // flex fields of the templates that the ERP data lacks, filled with their default values
                    ArrayList<DialogFlexFields> customerFlexFields = new ArrayList<DialogFlexFields>();

                    // The ERP list becomes the customer's flex-field list, and the defaults are
                    // appended after it. For example, with template lines A, B and C and an ERP
                    // field for A only, B and C get default fields and the customer ends up with
                    // A, B, C in that order.
                    characteristics.forEach(ct -> {
                        if (ct.getCharacteristicsTemplateLines() != null) {
                            ct.getCharacteristicsTemplateLines().forEach(cl -> {
                                // A template line counts as present when any ERP flex field's
                                // characteristic equals it.
                                boolean found = erpDialogFlexFields.stream()
                                        .filter(dFF -> dFF.getCharacteristic() != null
                                                && dFF.getCharacteristic().equals(cl))
                                        .findFirst().isPresent();
                                if (!found) {
                                    DialogFlexFields dff = new DialogFlexFields();
                                    FlexObject fo = new FlexObject();
                                    // The default depends on the datatype: 1 takes the number
                                    // default, 2 the string default, 3 an explicit null, and 5 the
                                    // predefined value looked up by the characteristic's ID. Any
                                    // other datatype leaves the value unset. A failed lookup for
                                    // datatype 5 is reported, and the field is still added without
                                    // a value.
                                    switch (cl.getDatatype()) {
                                    case 1:
                                        fo.setValue(cl.getDefNumberValue());
                                        break;

                                    case 2:
                                        fo.setValue(cl.getDefStringValue());
                                        break;

                                    case 3:
                                        fo.setValue(null);
                                        break;

                                    case 5:
                                        try {
                                            CharacteristicPredefValue cpv = ProxyAppServer.getInstance()
                                                    .getCustomerMgr()
                                                    .getDefaultValueForCharacteristicID(((Characteristic) cl).getID());
                                            fo.setValue(cpv);
                                        } catch (Exception e1) {
                                            ExceptionHandler.handle(e1);
                                        }

                                        break;

                                    default:
                                        break;
                                    }

                                    dff.setCharacteristic(cl);
                                    dff.setFlexObject(fo);
                                    customerFlexFields.add(dff);
                                }

                            });

                        }
                    });

                    ((Customer) po).setAllDialogFlexFields(erpDialogFlexFields);
                    ((Customer) po).getAllDialogFlexFields().addAll(customerFlexFields);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e, "");
            }
            if (po != null) {
                // With the ERP integration module the customer keeps the transfer ID; otherwise it
                // gets -1.
                if (ErpSettings.getInstance().hasErpIntegrationModule()) {
                    ((Customer) po).setTransferId(transferId);
                } else {
                    ((Customer) po).setTransferId(-1);
                }
            }
            return po;
        }
    }

}
