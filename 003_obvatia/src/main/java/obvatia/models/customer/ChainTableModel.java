/*
 * Maps Chain objects to seven-column rows: ID, code, name, system user, timestamp and two internal
 * calculation percentages. The constructor checks the INTERNALCALC module once. That flag decides
 * both whether mapObjectToRow fills in the percentage values and which columns
 * isColumnSuposeToShow reports.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Chain;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ChainTableModel extends ABSDefaultTableModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Chain_Res");

    boolean hasInternalCalc;

    public ChainTableModel() {
        try {
            // If the check throws, the exception goes to the handler and hasInternalCalc keeps its
            // default value of false.
            hasInternalCalc = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "INTERNALCALC");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // Column 1 is typed StringAsNumber; the last argument names a property only for code and
        // description and is null for every other column.
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", res.getString("lblCode_Text"), StringAsNumber.class, true, "code");
        addColumn("Column_2", res.getString("lblName_Text"), String.class, true, "description");
        addColumn("Column_3", res.getString("lblSystem_user"), String.class, true, null);
        addColumn("Column_4", res.getString("lblTimestamp"), Timestamp.class, true, null);
        addColumn("Column_5", res.getString("lblInternalCalcLOG"), Double.class, true, null);
        addColumn("Column_6", res.getString("lblInternalCalcCOG"), Double.class,true, null);
    }


    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Indexes 4 and 5 follow the module flag; every other column, including 6, is always
        // reported as shown.
        if (columnIndex == 4 || columnIndex == 5)
            return hasInternalCalc;
        return true;
    }



    /*++++++++++++++++++++++++++++++++++*/
    @Override
    protected ArrayList mapObjectToRow(Object obj)
    {
        Chain c = (Chain)obj;
        ArrayList row = new ArrayList (5);
        row.add(c.getID());
        row.add(c.getCode());
        row.add(c.getName());
        row.add(ProxyAppServer.getInstance().getSysUserName(c.getSystemUserID()));
        row.add(c.getTimestamp());

        if (hasInternalCalc) {
            // -999 marks an unset percentage and becomes an empty cell; any other value is wrapped
            // in an ABSDouble.
            if (c.getInternalCalcPercentageLog() == -999)
                row.add(null);
            else
                row.add(new ABSDouble(c.getInternalCalcPercentageLog(),1,false));

            if (c.getInternalCalcPercentageCog() == -999)
                row.add(null);
            else
                row.add(new ABSDouble(c.getInternalCalcPercentageCog(),1,false));
        } else {
            // The placeholders keep each row at seven entries, matching the seven declared
            // columns.
            row.add(null); //dummy
            row.add(null); //dummy
        }

        return row;
    }

}
