/*
 * Shows AR transaction types as eleven-column table rows: the constructor declares the columns,
 * and mapObjectToRow fills one value per column in the same order from an ARTransactionType. Usage
 * is stored as an integer whose labels come from the nested UsageRBBtnGroup.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ARTransactionTypeTableModel
    extends ABSDefaultTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("ARTransactionType_Res");

    public ARTransactionTypeTableModel()
    {
        // The column order must match the order of values added in mapObjectToRow.
        addColumn("Column_0", res.getString("ID"), Long.class, false, null);
        addColumn("Column_1", res.getString("Debit_Credit"), String.class, true, null);
        addColumn("Column_2", res.getString("Number"), Integer.class, true, null);
        addColumn("Column_3", res.getString("Short_Description"), String.class, true, null);
        addColumn("Column_4", res.getString("Description"), String.class, true, null);
        addColumn("Column_5", res.getString("Pre_defined"), Boolean.class, true, null);
        addColumn("Column_6", res.getString("Legacy_code"), String.class, true, null);
        addColumn("Column_7", res.getString("Factory_description"), String.class, true, null);
        addColumn("Column_8", res.getString("System_User"), String.class, true, null);
        addColumn("Column_9", res.getString("Timestamp"), Timestamp.class, true, null);
        addColumn("Column_10", res.getString("colUsage"), UsageRBBtnGroup.class, true, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList mapObjectToRow(Object obj)
    {
        ARTransactionType tt = (ARTransactionType) obj;

        ArrayList row = new ArrayList();

        row.add(Long.valueOf(tt.getID()));
        // Only "D" yields the debit text; every other value is shown as credit, and a null code
        // throws.
        row.add(tt.getDebitCredit().equals("D")?res.getString("Debit"):res.getString("Credit"));
        row.add(Integer.valueOf(tt.getTypeNumber()));
        row.add(tt.getCode());
        // The description is taken in the user's current language.
        row.add(tt.getDescription(ABSSettings.getCurrentLanguage()));
        row.add(Boolean.valueOf(tt.isPredefined()));
        row.add(tt.getLegacyCode());
        row.add(tt.getFactoryDescription());
        // One server call per row turns the user ID into a name.
        row.add(ProxyAppServer.getInstance().getSysUserName(tt.getSystemUserID()));
        row.add(tt.getTimestamp());
        // An Integer usage value, matching UsageRBBtnGroup's option values 0 to 5.
        row.add(Integer.valueOf(tt.getUsage()));

        return row;
    }

    /**
     * Radio button group for the transaction type usage
     */
    public static class UsageRBBtnGroup
            extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ARTransactionType_Res");

        /**
         * Six options whose values equal their array index.
         */
        public UsageRBBtnGroup()
        {
            optionValues = new int [6];
            optionText = new String [6];

            optionValues[0] = 0;
            optionText[0] = res.getString("rbUsageGeneral");

            optionValues[1] = 1;
            optionText[1] = res.getString("rbUsageNeutralizingCancelledOrRefund");

            optionValues[2] = 2;
            optionText[2] = res.getString("rbUsageNeutralizingFullRefund");

            optionValues[3] = 3;
            optionText[3] = res.getString("rbUsageDebitPartlyRefunded");

            optionValues[4] = 4;
            optionText[4] = res.getString("rbUsageIncludeReverse");

            optionValues[5] = 5;
            optionText[5] = res.getString("rbUsageNsfFee");
        }
    }
}
