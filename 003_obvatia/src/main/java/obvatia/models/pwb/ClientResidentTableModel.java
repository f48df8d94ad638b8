/*
 * Feeds a read-only Swing table of client residents. Columns 0 to 34 are fixed and come from
 * resident, billing, department and flag data. Each column from 35 onward shows one flex field
 * characteristic that the application server returns for the "Client" dialog. The constructor
 * reads the self-paying module flag, the special-clients setting and the flex field list once.
 * getColumnCount, getColumnName, getColumnClass and getValueAt then share that list, turning a
 * table column into a list index by subtracting FIRST_COLUMN_NR_FOR_CHARS. An optional department
 * set through setDepartment limits which residents addObject accepts.
 */
package obvatia.models.pwb;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.forms.pwb.JClient;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class ClientResidentTableModel extends ABSPOTableModel {

    /**
     * Column headers, client-type labels and the flex field header prefix all come from the
     * Client_Res bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
    /**
     * When null, addObject accepts every resident; otherwise it accepts only residents whose room
     * belongs to this department.
     */
    private Department department = null;
    /**
     * Controls whether column 33 is shown; it stays false if the module lookup in the constructor
     * throws.
     */
    private boolean hasSELFPAYINGCLIENTS;
    /**
     * Column 34 is shown only when this is above zero; it stays 0 if reading the setting fails.
     */
    private int settingSpecialClients;
    /**
     * Table columns at or above this index map to flexFieldsList entries: column 35 is entry 0,
     * column 36 is entry 1, and so on.
     */
    public final static int FIRST_COLUMN_NR_FOR_CHARS = 35;
    /**
     * The order of this list fixes the order of the trailing columns; it stays null if loading
     * fails, and every lookup then treats it as having no flex columns.
     */
    private ArrayList<Characteristic> flexFieldsList;
    /**
     * Set after the first load attempt, whether or not it succeeded, so the server is asked for
     * flex fields at most once per model.
     */
    private boolean databaseRead;

    /**
     * Creates a new instance of ClientResidentTableModel
     */
    public ClientResidentTableModel() {
        // The two lookups sit in separate try blocks, so a failure in the first still lets the
        // setting and the flex fields load.
        try {
            hasSELFPAYINGCLIENTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SELFPAYINGCLIENTS");

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            settingSpecialClients = ProxyAppServer.getInstance().getIntegerSettingValue("SPECIALCLIENTS");
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error");
        }
        // Loading here fixes the column count before the table first asks for it.
        readFlexFieldsFromDatabase();
    }

    /**
     * Only assigns the filter, so it affects objects added afterwards; residents already in the
     * model are not filtered again.
     */
    public void setDepartment(Department department) {
        this.department = department;
    }

    @Override
    public void addObject(Object obj) {
        if (department == null) {
            super.addObject(obj);
        } else {
            ClientResident cr = (ClientResident) obj;
            // Compares the ID of the resident's room's department with the filter's ID; on a
            // mismatch the object is dropped without any error.
            if (cr.getDepartmentRoom().getDepartment().getID() == department.getID()) {
                super.addObject(obj);
            }
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Each row holds a ClientResident; columns 0 to 34 read its fields directly, and any other
        // column is resolved through the flex field list.
        ClientResident clientresident = (ClientResident) getObjectAt(row);

        switch (col) {
            case 0:
                return clientresident.getClientNumber();
            case 1:
                return clientresident.getName();
            case 2:
                return clientresident.getAdminNumber();
            case 3:
                return clientresident.getDepartmentRoom().getRoomNumber();

            case 4:
                return (clientresident.getClientCategory() == null) ? null
                        : clientresident.getClientCategory().getCategoryCode();
            case 5:
                return (clientresident.getClientCategory() == null) ? null
                        : clientresident.getClientCategory().getDescription();
            case 6:
                return clientresident.getLabelName();
            case 7:
                return clientresident.getBirthDate();
            case 8:
                return clientresident.getDeceseadDate();
            case 9:
                return clientresident.getLegacyCode();
            case 10:
                return clientresident.getSearchName();
            case 11:
                return clientresident.getFirstName();
            case 12:
                // The gender value is cast to int, so the cell holds an Integer.
                return (int) clientresident.getGender();
            case 13:
                // Billing info can be absent, so the billing columns 13, 17, 22, 30, 31 and 33
                // yield null in that case.
                return (clientresident.getBillingInfo() == null) ? null
                        : clientresident.getBillingInfo().getSendInvoiceTo();
            case 14:
                return clientresident.getEmail();
            case 15:
                return clientresident.getPhoneNumber();
            case 16:
                return clientresident.getMobilePhoneNumber();
            case 17:
                return clientresident.getBillingInfo() == null ? null : clientresident.getBillingInfo().getBankAccount();
            case 18:
                return clientresident.getFlagStartDate();
            case 19:
                return clientresident.getDateActive();
            case 20:
                return clientresident.getDateInactive();
            case 21:
                return clientresident.getRemark();
            case 22:
                return clientresident.getBillingInfo() == null ? null : clientresident.getBillingInfo().getIbanNumber();
            case 23:
                // The user name is looked up through the application server from the stored system
                // user ID each time this cell is read.
                return ProxyAppServer.getInstance().getSysUserName(clientresident.getSystemUserID());
            case 24:
                return clientresident.getTimestamp();
            case 25:
                return (clientresident.getFlag() == null) ? null : clientresident.getFlag().getCode();
            case 26:
                // The flag description is taken in the current UI language.
                return (clientresident.getFlag() == null) ? null : clientresident.getFlag().getDescription(ABSSettings
                        .getCurrentLanguage());
            case 27:
                return clientresident.getDepartmentRoom().getDepartment().getNumber();
            case 28:
                return clientresident.getDepartmentRoom().getDepartment().getDescription();
            case 29:
                return clientresident.getPresortNumber();
            case 30:
                return clientresident.getBillingInfo() != null && clientresident.getBillingInfo().getInvoiceCategory() != null
                        ? clientresident.getBillingInfo().getInvoiceCategory().getCode() : null;
            case 31:
                return clientresident.getBillingInfo() != null && clientresident.getBillingInfo().getInvoiceCategory() != null
                        ? clientresident.getBillingInfo().getInvoiceCategory().getDescription() : null;
            case 32:
                return clientresident.getPublicServiceNumber();
            case 33:
                return clientresident.getBillingInfo() != null ? clientresident.getBillingInfo().getSelfPayment() : null;
            case 34:
                // Client types 0 to 3 map to localized labels; any other type goes to the flex
                // field lookup, which returns null because column 34 is below
                // FIRST_COLUMN_NR_FOR_CHARS.
                switch (clientresident.getClientType()) {
                    case 0:
                        return res.getString("lblNormalClient");
                    case 1:
                        return res.getString("lblUnknownClient");
                    case 2:
                        return res.getString("lblPoolClientDepartment");
                    case 3:
                        return res.getString("lblPoolClientCustomer");
                    default:
                        return getValueAtFromCharacteristics(clientresident, col);
                }
            default:
                break;
        }
        // Reached for columns 35 and above. For example, with two flex fields column 36 yields the
        // second characteristic's value and column 37 yields null.
        return getValueAtFromCharacteristics(clientresident, col);

    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // No cell is editable.
        return false;
    }

    @Override
    public String getColumnName(int col) {

        switch (col) {
            case 0:
                return res.getString("Number");
            case 1:
                return res.getString("Name1");
            case 2:
                return res.getString("Admin_Number1");
            case 3:
                return res.getString("Room1");
            case 4:
                return res.getString("Client_Category");
            case 5:
                return res.getString("Client_Category1");
            case 6:
                return res.getString("Label_Name");
            case 7:
                return res.getString("Birth_Date");
            case 8:
                return res.getString("lblDeceseadDate_Text");
            case 9:
                return res.getString("Legacy_Code1");
            case 10:
                return res.getString("Search_Name");
            case 11:
                return res.getString("First_Name1");
            case 12:
                return res.getString("Gender");
            case 13:
                return res.getString("Send_Invoice_To");
            case 14:
                return res.getString("Email1");
            case 15:
                return res.getString("Phone_Number1");
            case 16:
                return res.getString("Mobile_Phone_Number");
            case 17:
                return res.getString("Bank_Account");
            case 18:
                return res.getString("Flag_Start_Date");
            case 19:
                return res.getString("Date_Active1");
            case 20:
                return res.getString("Date_Inactive");
            case 21:
                return res.getString("Remark1");
            case 22:
                return res.getString("Iban_Number");
            case 23:
                return res.getString("System_User1");
            case 24:
                return res.getString("Timestamp1");
            case 25:
                return res.getString("Flag");
            case 26:
                return res.getString("Flag_Description1");
            case 27:
                return res.getString("Department1");
            case 28:
                return res.getString("Department2");
            case 29:
                return res.getString("Presort");
            case 30:
                return res.getString("invoiceCategoryCode");
            case 31:
                return res.getString("invoiceCategoryDesc");
            case 32:
                return res.getString("lblPublicServiceNr");
            case 33:
                return res.getString("colSelfPayment");
            case 34:
                return res.getString("lblClientType_Text");
            default:
                // Columns past 34 get a generated flex field header, and columns that map to no
                // characteristic get an empty string.
                return getColumnNameFromCharacteristics(col);
        }
    }

    @Override
    public Class getColumnClass(int col) {

        switch (col) {
            case 0:
                return Long.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return Date.class;
            case 8:
                return Date.class;
            case 9:
                return String.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
            case 12:
                // Columns 12, 13 and 33 report JClient radio-button group classes as their column
                // class, not the type of the raw value.
                return JClient.GenderRBGroup.class;
            case 13:
                return JClient.SendInvoiceRBGroup.class;
            case 14:
                return String.class;
            case 15:
                return String.class;
            case 16:
                return String.class;
            case 17:
                return String.class;
            case 18:
                return Date.class;
            case 19:
                return Date.class;
            case 20:
                return Date.class;
            case 21:
                return String.class;
            case 22:
                return String.class;
            case 23:
                return String.class;
            case 24:
                return Timestamp.class;
            case 25:
                return String.class;
            case 26:
                return String.class;
            case 27:
                return String.class;
            case 28:
                return String.class;
            case 29:
                return Integer.class;
            case 30:
                return String.class;
            case 31:
                return String.class;
            case 33:
                return JClient.SelfPaymentRBGroup.class;
            case 34:
                return String.class;
            default:
                // Column 32 has no case here, so it also reaches this call; 32 is below
                // FIRST_COLUMN_NR_FOR_CHARS, so the result is String.class.
                return getColumnClassFromCharacteristics(col);
        }
    }

    /**
     * Returns the class for a flex field column, or String.class when the column maps to no loaded
     * characteristic.
     */
    private Class getColumnClassFromCharacteristics(int col) {
        int newCol = fromTableColumnToCharacteristicColumn(col);
        if (newCol != -1) {
            return getColumnClassFromCharacteristic(flexFieldsList.get(newCol));
        }
        return String.class;
    }

    private Class getColumnClassFromCharacteristic(Characteristic ch) {
        // Datatype 1 is typed as ABSDouble and datatype 3 as Date; 2, 5 and any other code are
        // typed as String.
        switch (ch.getDatatype()) {
            case 1:
                return ABSDouble.class;
            case 2:
                return String.class;
            case 3:
                return Date.class;
            case 5:
                return String.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnProperty(int col) {

        // Only columns 0, 1, 9 to 22, 25, 29 and 34 name a bean property, and column 25 uses the
        // nested path flag.code. Every other column, including each flex field column, returns an
        // empty string.
        switch (col) {
            case 0:
                return "clientNumber";
            case 1:
                return "name";
            case 9:
                return "legacyCode";
            case 10:
                return "searchName";
            case 11:
                return "firstName";
            case 12:
                return "gender";
            case 13:
                return "sendInvoiceTo";
            case 14:
                return "email";
            case 15:
                return "phoneNumber";
            case 16:
                return "mobilePhoneNumber";
            case 17:
                return "bankAccountNumber";
            case 18:
                return "flagStartDate";
            case 19:
                return "dateActive";
            case 20:
                return "dateInactive";
            case 21:
                return "remark";
            case 22:
                return "ibanNumber";
            case 25:
                return "flag.code";
            case 29:
                return "presortNumber";
            case 34:
                return "clientType";
            default:
                return "";
        }
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 33 and 34 depend on the module flag and the setting read in the constructor;
        // every other column defers to the superclass.
        if (columnIndex == 33) {
            return hasSELFPAYINGCLIENTS;
        }
        if (columnIndex == 34) {
            return (settingSpecialClients > 0);
        }
        return super.isColumnSuposeToShow(columnIndex);
    }

    /**
     * Returns the header for a flex field column, or an empty string if the column maps to no
     * loaded characteristic.
     */
    private String getColumnNameFromCharacteristics(int col) {
        int newCol = fromTableColumnToCharacteristicColumn(col);
        if (newCol != -1) {
            return getColumnNameFromCharacteristics(flexFieldsList.get(newCol));
        }
        return "";
    }

    private String getColumnNameFromCharacteristics(Characteristic ch) {
        // The header is the lblFlexField label, a space and the characteristic code, plus a hyphen
        // and the description when the current-language description is non-blank. For example,
        // code SZ with description Size gives label + " SZ-Size".
        Language lang = ABSSettings.getCurrentLanguage();
        String desc = ch.getDescription(lang) == null ? null : ch.getDescription(lang).getDescription();
        // A whitespace-only description is treated like a missing one, so no hyphen is left
        // dangling.
        if (desc != null && desc.trim().equals("")) {
            desc = null;
        }
        desc = res.getString("lblFlexField") + " " + ch.getCode()
                + ((desc != null) ? "-" + desc : "");
        return desc;
    }

    /**
     * Maps the table column to a characteristic and reads that characteristic's value from the
     * client; returns null when the column has no characteristic.
     */
    private Object getValueAtFromCharacteristics(Client c, int col) {
        int newCol = fromTableColumnToCharacteristicColumn(col);
        if (newCol != -1) {
            return getValueAtFromCharacteristics(c, flexFieldsList.get(newCol));
        }
        return null;
    }

    private int fromTableColumnToCharacteristicColumn(int col) {
        // Example: with three flex fields, column 37 becomes index 2 and column 38 gives -1. Any
        // column below 35 produces a negative index and also gives -1, as does a null or empty
        // list.
        int newCol = col - FIRST_COLUMN_NR_FOR_CHARS;
        if (flexFieldsList == null || flexFieldsList.size() <= 0 || newCol < 0 || newCol >= flexFieldsList.size()) {
            newCol = -1;
        }
        return newCol;
    }

    /**
     * Scans the client's dialog flex fields for one whose characteristic ID equals ch's ID and
     * returns its value; if none matches, or the client has none, the result is null.
     */
    private Object getValueAtFromCharacteristics(Client c, Characteristic ch) {
        Object obj = null;
        ArrayList dffChars = c.getAllDialogFlexFields();
        if (dffChars != null && dffChars.size() > 0) {
            Iterator it = dffChars.iterator();
            boolean found = false;
            DialogFlexFields dff = null;
            // The found flag ends the scan at the first match, so a later entry for the same
            // characteristic is ignored.
            while (it.hasNext() && !found) {
                dff = (DialogFlexFields) it.next();
                if (dff.getCharacteristic().getID() == ch.getID()) {
                    found = true;
                    switch (ch.getDatatype()) {
                        case 1:
                            obj = dff.getFlexObject().getValue();
                            break;
                        case 2:
                            obj = dff.getFlexObject().getValue();
                            break;
                        case 3:
                            obj = dff.getFlexObject().getValue();
                            break;
                        case 5:
                            // For datatype 5 the stored value is a CharacteristicPredefValue, so
                            // the cell shows its string value, not the object.
                            obj = ((CharacteristicPredefValue) dff.getFlexObject().getValue()).getStringValue();
                            break;
                        default:
                            obj = dff.getFlexObject().getValue();
                    }
                }
            }
        }
        return obj;
    }

    private void readFlexFieldsFromDatabase() {
        // databaseRead is set even after an exception, so a failed load is not retried and
        // flexFieldsList stays null.
        if (!databaseRead) {
            try {
                flexFieldsList = ProxyAppServer.getInstance().getGarmentMgr().getAllFlexFieldsForDialog("Client");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            databaseRead = true;
        }
    }

    @Override
    public int getColumnCount() {
        // After the constructor's load this call does nothing; it only makes sure the list has
        // been read before counting.
        readFlexFieldsFromDatabase();
        int chars = flexFieldsList != null ? flexFieldsList.size() : 0;

        // Example: with four flex fields the table has 35 + 4 = 39 columns.
        return FIRST_COLUMN_NR_FOR_CHARS + chars;
    }
}
