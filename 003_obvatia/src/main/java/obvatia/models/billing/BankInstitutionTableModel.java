/*
 * Lists banking institutions in a table of 15 columns, one BankInstitution per row. The
 * constructor first asks the app server whether the current business unit's plant has the CLIEOP03
 * module, then declares the columns. mapObjectToRow must add values in the same order the columns
 * are declared. The module check decides whether the IBAN column is shown.
 */
package obvatia.models.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class BankInstitutionTableModel extends ABSDefaultTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("BankingInstitution_Res");
    boolean hasClieop03 = false;
    public BankInstitutionTableModel()
    {
        try
        {
            // If the business unit, the plant or the server call throws, the catch treats the
            // module as absent, which hides the IBAN column.
            hasClieop03 = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIEOP03");
        }
        catch(Exception e)
        {
            hasClieop03 = false;
        }
        // The ID column is declared with false while every other column uses true.
        addColumn("Column_0",   "ID",                      Long.class,      false,   null);
        addColumn("Column_1",   res.getString("Code"),               String.class,    true,   null);
        addColumn("Column_2",   res.getString("Name"),               String.class,    true,   null);
        addColumn("Column_3",   res.getString("lblAddress_Text"),    String.class,    true,   null);
        addColumn("Column_4",   res.getString("Zipcode"),            String.class,    true,   null);
        addColumn("Column_5",   res.getString("City"),               String.class,    true,   null);
        addColumn("Column_6",   res.getString("Country"),            String.class,    true,   null);
        addColumn("Column_7",   res.getString("InternalCode"),       String.class,    true,   null);
        addColumn("Column_8",   res.getString("LaundryAccount_"),    String.class,    true,   null);
        addColumn("Column_9",   res.getString("System_User"),        String.class,    true,   null);
        addColumn("Column_10",  res.getString("Timestamp"),          Timestamp.class, true,   null);
        addColumn("Column_11",  res.getString("LaundryBank"),        Boolean.class,   true,   null);
        addColumn("Column_12",  res.getString("DefaultLaundryBank"), Boolean.class,   true,   null);
        addColumn("Column_13",  res.getString("IBANNumber"),         String.class,   true,   null);
        addColumn("Column_14",  res.getString("11Proof"),            Boolean.class,  true,   null);
        
  
    }

    public boolean isColumnSuposeToShow(final int columnIndex)
    {
        // Column 13 is the IBANNumber column, shown only when the CLIEOP03 module is present. The
        // 11Proof column at index 14 is always shown.
        if(columnIndex == 13)
            return hasClieop03;
        return true;
    }

    protected ArrayList mapObjectToRow(Object obj)
    {
        BankInstitution bi = (BankInstitution)obj;
        ArrayList row = new ArrayList();
        row.add(bi.getID());
        row.add(bi.getIdCode());
        row.add(bi.getDescription());
        // The address is read three times for street, zip code and city, so it must not be null.
        row.add(bi.getAddress().getStreet());
        row.add(bi.getAddress().getZipCode());
        row.add(bi.getAddress().getCity());
        row.add(bi.getCountry().getDescription());
        row.add(bi.getInternalIdCode());
        row.add(bi.getLaundryBankAccount());
        row.add(ProxyAppServer.getInstance().getSysUserName(bi.getSystemUserID()));
        row.add(bi.getTimestamp());
        row.add(bi.isLaundryBank());
        row.add(bi.isDefaultLaundryBank());
        // Adds the IBAN at index 13 and the eleven-proof flag at index 14, which lines up with the
        // columns declared in the constructor.
        row.add(bi.getIbanno());
        row.add(bi.isElevenProof());
        return row;
    }
}
