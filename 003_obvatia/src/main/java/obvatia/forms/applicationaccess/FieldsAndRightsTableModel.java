/*
 * A two-column table model that pairs each field of a dialog with its access right. Column 0 turns
 * a stored field name into a display description through a per-dialog map, and only the Customer
 * dialog has a map. Column 1 converts the stored number 0, 1 or 2 to a Right whose code is a
 * localized string, and setValueAt converts that string back. setDlg must be called before rows
 * are read, because column 0 switches on the dialog's code. Each edit flags the row for insert or
 * update and hands it back through updateObject.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.forms.customer.ICustomerComponentNames;
import obvatia.models.POSequenceTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FieldsAndRightsTableModel extends POSequenceTableModel
{

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");
    private transient ABSResourceBundle resC = ABSResourceBundle.getBundle("Customer_Res");
    private transient ABSResourceBundle resA = ABSResourceBundle.getBundle("AddressPanel_Res");
    /**
     * Keys are field names as stored in the access-right rows; values are the descriptions shown
     * in column 0.
     */
    private HashMap<String, String> hashMapCustomer = new HashMap<String, String>();
    /**
     * Must be set with setDlg before column 0 is read; while it is null, getValueAtColumn throws
     * NullPointerException.
     */
    private Dialogs dlg;

    public FieldsAndRightsTableModel()
    {
        initializeHashMaps();
    }

    private void initializeHashMaps()
    {
        // TODO: when we have more forms, initialize their hash maps here

        // TAB customerProfileTab
        hashMapCustomer.put("txtName", ICustomerComponentNames.textNameDesc);
        hashMapCustomer.put("txtLegalName", ICustomerComponentNames.textLegalNameDesc);
        hashMapCustomer.put("txtLegacyCode", ICustomerComponentNames.textLegacyCodeDesc);
        hashMapCustomer.put("srfAccountReceivable", ICustomerComponentNames.searchFieldAccountReceivableDesc);
        hashMapCustomer.put("cmbNationalAccount", ICustomerComponentNames.comboNationalAccountDesc);
        hashMapCustomer.put("txtMasterAccount", ICustomerComponentNames.textMasterAccountDesc);
        hashMapCustomer.put("txtCocNumber", ICustomerComponentNames.textCocNumberDesc);
        hashMapCustomer.put("rbPaymentMethod", ICustomerComponentNames.radioButtonPaymentMethodDesc);
        hashMapCustomer.put("btnCommentOnStatement", ICustomerComponentNames.buttonCommentOnStatementDesc);
        // TAB customerShippingTab
        hashMapCustomer.put("txtAddress1US", ICustomerComponentNames.textAddress1USDesc);
        hashMapCustomer.put("txtAddress2US", ICustomerComponentNames.textAddress2USDesc);
        hashMapCustomer.put("txtZipCodeUS", ICustomerComponentNames.textZipCodeUSDesc);
        // TAB customerTaxTab
        hashMapCustomer.put("rbTax", ICustomerComponentNames.radioButtonTaxDescription);

        hashMapCustomer.put("deliverySchemesPerStopTable", ICustomerComponentNames.tabDeliverySchemesPerStopTableDesc);
    }

    @Override
    public String getColumnName(int col)
    {
        switch (col)
        {
            case 0:
                return res.getString("Field");
            case 1:
                return res.getString("AccessRights");
        }
        return null;
    }

    @Override
    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return String.class;
            case 1:
                return Right.class;
        }
        return null;
    }

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col)
    {
        AccessRightFieldLists arfl = (AccessRightFieldLists) poChild;

        switch (col)
        {
            case 0:
                // Switching on a null code throws NullPointerException. Any code other than
                // Customer breaks out and yields null, and so does a field name with no map entry.
                switch (getDlg().getCode())
                {
                case "Customer":
                    // TODO: need changes for each screen, once we start handling more screen
                    return hashMapCustomer.get(arfl.getFieldsPerDialog().getField());

                }
                break;
            case 1:
                // 0, 1 and 2 each become a new Right wrapping the matching localized text. Any
                // other value, such as the -1 that setValueAt can store, returns null and renders
                // blank.
                switch (arfl.getAccessRight())
                {
                case 0:
                    return new Right(res.getString("FullAccessAllModes"));
                case 1:
                    return new Right(res.getString("ReadOnlyModifyFullAccessAdd"));
                case 2:
                    return new Right(res.getString("NotVisibleAllModes"));
                }
        }
        return null;
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    public static FieldsAndRightsRenderer createFieldsAndRightsRenderer()
    {
        return new FieldsAndRightsRenderer();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only the rights column is editable; the field description is read-only.
        if (columnIndex == 1)
        { // only rights
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets value for Right
     *
     * @param aValue
     * @param rowIndex
     * @param columnIndex
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        AccessRightFieldLists arfl = (AccessRightFieldLists) getObjectAt(rowIndex);
        switch (columnIndex)
        {

        // Matches the Right's code against the same localized strings used in getValueAtColumn, so
        // the value round-trips: 1 displays the read-only text, and choosing that text stores 1
        // again. A non-null code that matches none of them stores -1. A null value or code leaves
        // the right unchanged, but the steps below still run.
        case 1: //rights
            if (aValue != null)
            {
                Right r = (Right) aValue;
                if (r.getCode() != null)
                {
                    if (r.getCode().equals(res.getString("FullAccessAllModes")))
                    {
                        arfl.setAccessRight(0);
                    }
                    else if (r.getCode().equals(res.getString("ReadOnlyModifyFullAccessAdd")))
                    {
                        arfl.setAccessRight(1);
                    }
                    else if (r.getCode().equals(res.getString("NotVisibleAllModes")))
                    {
                        arfl.setAccessRight(2);
                    }
                    else
                    {
                        arfl.setAccessRight(-1);
                    }
                }
            }
            break;
        }

        // Only an 'X' flag is changed: a record with a positive ID becomes 'U' and any other
        // becomes 'I', so ID 42 gives U and ID 0 gives I. Other flags are kept.
        if (arfl.getDbFlag() == 'X')
        {
            arfl.setDbFlag((arfl.getID() > 0)
                    ? 'U'
                    : 'I');
        }

        isAnythingEdited = true;

        try
        {
            // A failure is reported through ExceptionHandler and is not rethrown to the table.
            updateObject(rowIndex, arfl, true);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
    }

    public void setDlg(Dialogs dlg)
    {
        this.dlg = dlg;
    }

    public Dialogs getDlg()
    {
        return dlg;
    }

    /**
     * The table installs this renderer only on column 1, where it shows the Right's code. A null
     * value, or any other column, renders an empty string.
     */
    private static final class FieldsAndRightsRenderer extends DefaultTableCellRenderer
    {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            if ((value != null) && (col == 1))
            {
                Right right = (Right) value;
                Component c = super.getTableCellRendererComponent(table, right.getCode(), isSelected, hasFocus, row, col);
                return c;
            }
            else
            {
                return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
            }
        }
    }
}
