/*
 * Supplies a read-only table model over private-person client records that shows 31 fixed columns
 * (0 to 30) followed by one extra column per flex field defined for the "Client" dialog. The
 * constructor reads the special-clients setting and loads the flex field definitions once. Every
 * cell, header and column class lookup switches on the column index, and any index past the fixed
 * range is turned into a position in the flex field list. When a department is set before objects
 * are added, only clients whose distribution point belongs to that department are kept.
 */
package obvatia.models.pwb;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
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

/**
 * @see         Client
 */

public class ClientPrivatePersonTableModel extends ABSPOTableModel
{
    /**
     * Resource bundle used for both the column headers and the client type labels shown in column
     * 30.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
    /**
     * Null means no department context, so addObject keeps every client.
     */
    private Department        department = null;
    /**
     * Stays 0 if reading the setting fails, which keeps column 34 hidden.
     */
    private int               settingSpecialClients;

    /**
     * Equals the number of fixed columns 0 to 30, so table column 31 maps to flex field index 0,
     * column 32 to index 1, and so on.
     */
    public static final int FIRST_COLUMN_NR_FOR_CHARS = 31;

    /**
     * Flex field definitions in column order; null when loading failed, in which case no flex
     * columns exist.
     */
    private ArrayList<Characteristic> flexFieldsList;
    /**
     * Set after the first load attempt, even a failed one, so the server is queried at most once
     * per model.
     */
    private boolean   databaseRead;

    public ClientPrivatePersonTableModel()
    {
        try
        {
            // A failure only shows an error dialog, so construction still finishes.
            settingSpecialClients = ProxyAppServer.getInstance().
                    getIntegerSettingValue("SPECIALCLIENTS");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, "Error");
        }

        // Loaded here so the column count and headers are known before the table first asks for
        // them.
        readFlexFieldsFromDatabase();
    }

    /**
     * Only affects objects added afterwards; rows already in the model are not filtered again.
     */
    public void setDepartment(Department department)
    {
        this.department = department;
    }

    /**
     * When a department is set, a client is added only if its distribution point's department ID
     * matches; other clients are silently dropped. The object must then be a ClientPrivatePerson
     * with a distribution point and department.
     */
    public void addObject(Object obj)
    {
        if(department==null) // geen context van dept
        {
            super.addObject(obj);
        }
        else
        {
            ClientPrivatePerson cpp = (ClientPrivatePerson)obj;
            if(cpp.getDistributionPoint().getDepartment().getID()==department.getID())
                super.addObject(obj);
        }
    }

    public Object getValueAt(int row, int col)
    {
        ClientPrivatePerson cpp = (ClientPrivatePerson) getObjectAt(row);
        switch(col)
        {
            case 0: return cpp.getClientNumber();
            case 1: return cpp.getName();
            case 2: return cpp.getDistributionPoint().getDepartment().getNumber();
            case 3: return cpp.getDistributionPoint().getDepartment().getDescription();
            case 4: return cpp.getDistributionPoint().getDistributionPointNumber();
            case 5: return cpp.getDistributionPoint().getDescription();
            case 6: return cpp.getLegacyCode();
            case 7: return cpp.getSearchName();
            case 8: return cpp.getFirstName();
            // Gender is returned as an Integer code, while getColumnClass reports the JClient
            // radio-button group class for this column.
            case 9: return new Integer(cpp.getGender());
            case 10:return new Integer(cpp.getBillingInfo().getSendInvoiceTo());
            case 11:return cpp.getEmail();
            case 12:return cpp.getPhoneNumber();
            case 13:return cpp.getMobilePhoneNumber();
            case 14:return cpp.getBillingInfo().getBankAccount();
            case 15:return cpp.getFlagStartDate();
            case 16:return cpp.getDateActive();
            case 17:return cpp.getDateInactive();
            case 18:return cpp.getRemark();
            case 19:return cpp.getBillingInfo().getIbanNumber();
            // Resolves the user name through the app server each time this cell is read.
            case 20:return ProxyAppServer.getInstance().getSysUserName(cpp.getSystemUserID());
            case 21:return cpp.getTimestamp();
            // Delivery point, flag and invoice category are optional, so these columns yield null
            // instead of failing when they are absent.
            case 22:return cpp.getDeliveryPoint() == null ? null : cpp.getDeliveryPoint().getCode();
            case 23:return cpp.getDeliveryPoint() == null ? null : cpp.getDeliveryPoint().getDescription();
            case 24:return cpp.getFlag() == null ? null : cpp.getFlag().getCode();
            case 25:return cpp.getFlag() == null ? null : cpp.getFlag().
              getDescription(ABSSettings.getCurrentLanguage());
            case 26:return cpp.getPresortNumber();
            case 27:return cpp.getBillingInfo() == null ||
                    cpp.getBillingInfo().getInvoiceCategory() == null ? null :
                                     cpp.getBillingInfo().getInvoiceCategory().getCode();
            case 28:return cpp.getBillingInfo() == null ||
                    cpp.getBillingInfo().getInvoiceCategory() == null ? null :
                                     cpp.getBillingInfo().getInvoiceCategory().getDescription();
            case 29:return cpp.getPublicServiceNumber();
            case 30:
                // Types 0 to 3 map to localized labels. Any other type falls to the flex field
                // lookup with column 30, which maps to index 30-31 = -1 and so returns null.
                switch (cpp.getClientType())
                {
                case 0:
                    return res.getString("lblNormalClient"); 
                case 1:
                    return res.getString("lblUnknownClient"); 
                case 2:
                    return res.getString("lblPoolClientDepartment"); 
                case 3:
                    return res.getString("lblPoolClientCustomer");
                default:
                    return getValueAtFromCharacteristics(cpp, col);
                }
            default:
                return getValueAtFromCharacteristics(cpp, col);
        }
    }

    /**
     * Intentionally empty because the model is read-only; edits are never stored.
     */
    public void setValueAt(Object value, int row, int col)
    {
    }

    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("Number1");
            case 1: return res.getString("Name1");
            case 2: return res.getString("Department_Number");
            case 3: return res.getString("Department_Description");
            case 4: return res.getString("Distribution_Point");
            case 5: return res.getString("Distribution_Point1");
            case 6: return res.getString("Legacy_Code");
            case 7: return res.getString("Search_Name");
            case 8: return res.getString("First_Name");
            case 9: return res.getString("Gender");
            case 10:return res.getString("Send_Invoice_To");
            case 11:return res.getString("Email");
            case 12:return res.getString("Phone_Number");
            case 13:return res.getString("Mobile_Phone_Number");
            case 14:return res.getString("Bank_Account");
            case 15:return res.getString("Flag_Start_Date");
            case 16:return res.getString("Date_Active");
            case 17:return res.getString("Date_Inactive");
            case 18:return res.getString("Remark");
            case 19:return res.getString("Iban_Number");
            case 20:return res.getString("System_User1");
            case 21:return res.getString("Timestamp1");
            case 22:return res.getString("Delivery_Point_Code");
            case 23:return res.getString("Delivery_Point");
            case 24:return res.getString("Flag_Code");
            case 25:return res.getString("Flag_Description");
            case 26:return res.getString("Presort");
            case 27:return res.getString("invoiceCategoryCode");
            case 28:return res.getString("invoiceCategoryDesc");
            case 29:return res.getString("lblPublicServiceNr");
            case 30:return res.getString("lblClientType_Text");
            default:
                return getColumnNameFromCharacteristics(col);
        }
    }
    
    /**
     * Column 29 has no case and falls to the default, where 29-31 = -2 is out of range, so it is
     * reported as String.
     */
    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0: return  Long.class;
            case 1: return  String.class;
            case 2: return  Long.class;
            case 3: return  String.class;
            case 4: return  Long.class;
            case 5: return  String.class;
            case 6: return  String.class;
            case 7: return  String.class;
            case 8: return  String.class;
            case 9: return JClient.GenderRBGroup.class;
            case 10:return JClient.SendInvoiceRBGroup.class;
            case 11:return String.class;
            case 12:return String.class;
            case 13:return String.class;
            case 14:return String.class;
            case 15:return Date.class;
            case 16:return Date.class;
            case 17:return Date.class;
            case 18:return String.class;
            case 19:return String.class;
            case 20:return String.class;
            case 21:return Timestamp.class;
            case 22:return String.class;
            case 23:return String.class;
            case 24:return String.class;
            case 25:return String.class;
            case 26:return Integer.class;
            case 27:return String.class;
            case 28:return String.class;
            case 30:return String.class;
            default:
                return getColumnClassFromCharacteristics(col);
        }
    }
    
    /**
     * Flex columns take their class from the characteristic's datatype; any index outside the flex
     * range defaults to String.
     */
    private Class getColumnClassFromCharacteristics(int col)
    {
        int newCol = fromTableColumnToCharacteristicColumn(col); 
        if(newCol!=-1)
        {
            return getColumnClassFromCharacteristic(
                (Characteristic)flexFieldsList.get(newCol));
        }
        return String.class;
    }
    
    private Class getColumnClassFromCharacteristic(Characteristic ch)
    {
        // Datatype 1 gives ABSDouble and 3 gives Date; 2, 5 and any other code give String. This
        // matches getValueAtFromCharacteristics, which turns type 5 into its string value.
        switch(ch.getDatatype())
        {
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
    
    /**
     * Geeft de naam van de kolom welke toegevoegd wordt a.d.h.v. dit object.
     */
    public String getColumnProperty(int col)
    {
        // Only the columns listed here have a property path; department, distribution point,
        // system user, timestamp, delivery point, flag description, invoice category, public
        // service number and all flex columns return an empty string.
        switch(col)
        {
        case 0:  return "clientNumber";
        case 1:  return "name";
        case 6:  return "legacyCode"; 
        case 7:  return "searchName";
        case 8:  return "firstName";
        case 9:  return "gender";
        case 10: return "sendInvoiceTo";
        case 11: return "email";
        case 12: return "phoneNumber";
        case 13: return "mobilePhoneNumber";
        case 14: return "bankAccountNumber";
        case 15: return "flagStartDate";
        case 16: return "dateActive";
        case 17: return "dateInactive";
        case 18: return "remark";
        case 19: return "ibanNumber";
        case 24: return "flag.code";
        case 26: return "presortNumber";
        case 30: return "clientType";
        default:
            return "";
        }
    }

    /**
     * Index 34 lies in the flex range (34-31 = 3, the fourth flex field), so that flex column is
     * shown only when the SPECIALCLIENTS setting is positive. Every other column uses the base
     * class rule.
     */
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        // alleen bij juiste ABS SETTING getoond worden
        if(columnIndex==34)
            return settingSpecialClients>0;
        else
            return super.isColumnSuposeToShow(columnIndex);
    }
    
//for flexfields    
    private String getColumnNameFromCharacteristics(int col)
    {
        // Out-of-range indexes get an empty header.
        int newCol = fromTableColumnToCharacteristicColumn(col); 
        if(newCol!=-1)
        {
            return getColumnNameFromCharacteristics(
                (Characteristic)flexFieldsList.get(newCol));
        }
        return "";
    }

    private String getColumnNameFromCharacteristics(Characteristic ch)
    {
        Language lang = ABSSettings.getCurrentLanguage();
        // A missing description translation for the current language gives null rather than an
        // error.
        String desc = 
            ch.getDescription(lang)==null ? null : ch.getDescription(lang).getDescription();

        // A blank description counts as missing, so no trailing dash is added.
        if(desc!=null && desc.trim().equals("")) desc=null;
        
        // The header is the localized flex-field label, a space, the characteristic code, and
        // "-description" when one exists; for example, code "C1" with description "Size" becomes
        // the label followed by " C1-Size".
        desc = res.getString("lblFlexField") +" "+ ch.getCode() +
                   (desc==null ? "" : "-" + desc);

        return desc;
    }
    
    private Object getValueAtFromCharacteristics(Client c, int col)
    {
        // Returns null when the column does not map to a loaded flex field.
        int newCol = fromTableColumnToCharacteristicColumn(col); 
        if(newCol!=-1)
        {
            return getValueAtFromCharacteristics(c, (Characteristic)flexFieldsList.get(newCol));
        }
        return null;
    }


    private int fromTableColumnToCharacteristicColumn(int col)
    {
        // For example, column 33 becomes index 2, which is kept only if the list holds at least
        // three entries; otherwise, and for any column below 31, the result is -1.
        int newCol = col-FIRST_COLUMN_NR_FOR_CHARS; 
        if(flexFieldsList==null || flexFieldsList.size()==0 ||
            newCol<0 || newCol>= flexFieldsList.size())
        {
            newCol=-1;
        }
        return newCol;
    }

    private Object getValueAtFromCharacteristics(Client c, Characteristic ch)
    {
        Object obj = null;
        // A client with no flex field values yields null for every flex column.
        ArrayList dffChars = c.getAllDialogFlexFields();
        if(dffChars!=null && dffChars.size()>0)
        {
            Iterator it = dffChars.iterator();
            boolean found=false; DialogFlexFields dff;
            // Linear scan that stops at the first flex field whose characteristic ID matches;
            // later entries with the same ID are ignored.
            while(it.hasNext() && !found)
            {
                dff = (DialogFlexFields)it.next();
                if(dff.getCharacteristic().getID()==ch.getID())
                {
                    found=true;
                    switch(ch.getDatatype())
                    {
                    case 1:
                        obj = dff.getFlexObject().getValue();
                        break;
                    case 3:
                        obj = dff.getFlexObject().getValue();
                        break;
                    // Predefined-value characteristics hold a CharacteristicPredefValue, which is
                    // unwrapped to its string so the cell agrees with the String column class.
                    case 5:
                        obj = ((CharacteristicPredefValue)
                                   dff.getFlexObject().getValue()).getStringValue();
                        break;
                    default:
                        obj = dff.getFlexObject().getValue();
                    }
                }
            }
        }
        return obj;
    }

    private void readFlexFieldsFromDatabase()
    {
        // The databaseRead guard makes repeated calls from the constructor and getColumnCount
        // cheap after the first one.
        if(!databaseRead)
        {
            try
            {
                flexFieldsList = ProxyAppServer.getInstance().getGarmentMgr().
                    getAllFlexFieldsForDialog("Client");
            }
            catch (Exception e) 
            {
                // Errors are handled without a dialog, and the list stays null, so the table shows
                // only the fixed columns.
                ExceptionHandler.handle(e);
            }
            databaseRead=true;
        }
    }
    /**
     * Returns 31 plus the number of loaded flex fields, for example 34 with three flex fields; it
     * calls the loader in case the list has not been read yet.
     */
    public int getColumnCount()
    {
        //count standard columns plus characteristics columns for flexfields
        readFlexFieldsFromDatabase();
        int chars = flexFieldsList==null ? 0 : flexFieldsList.size();
        return FIRST_COLUMN_NR_FOR_CHARS + chars;
    }
}
