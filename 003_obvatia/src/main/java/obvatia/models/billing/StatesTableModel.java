/*
 * Shows tax states as table rows. The constructor registers seventeen columns with localized
 * headers. mapObjectToRow turns one States object into a list of cells in the same column order.
 * Each of the three tax-rate slots fills three cells: new rate, start date and old rate. Because
 * of this, a row always has seventeen entries, even when a slot or the turnover group is missing.
 */
package obvatia.models.billing;

import obvatia.bl.billing.States;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class StatesTableModel extends ABSDefaultTableModel{
    /**
     * Instance fields are initialized before the constructor body runs, so the bundle is ready
     * when the header labels are looked up below.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("States_Res");

    public StatesTableModel() {
        //row[0] = ID - nu este editabila
        addColumn("Column_0","ID",Long.class,false,null);
        addColumn("Column_1",res.getString("lblCode"),String.class,true,null);
        addColumn("Column_2",res.getString("lblName"),String.class,true,null);
        addColumn("Column_3",res.getString("lblAuthority_Code"),String.class,true,null);
        // Columns 4 to 12 form three groups of rate, start date and old rate. mapObjectToRow fills
        // them from getTaxRate(1), (2) and (3) in that order, so reordering these columns means
        // reordering the row code too.
        addColumn("Column_4",res.getString("lblSales_Taxe_Rate"),Double.class,true,null);
        addColumn("Column_5",res.getString("lblStartDateSalesTaxRate"),Date.class,true,null);
        addColumn("Column_6",res.getString("lblOld_Sales_Taxe_Rate"),Double.class,true,null);
        addColumn("Column_7",res.getString("lblRent_Taxe_Rate"),Double.class,true,null);
        addColumn("Column_8",res.getString("lblStartDateRentTaxRate"),Date.class,true,null);
        addColumn("Column_9",res.getString("lblOld_Rent_Taxe_Rate"),Double.class,true,null);
        addColumn("Column_10",res.getString("lblMisc_Taxe_Rate"),Double.class,true,null);
        addColumn("Column_11",res.getString("lblStartDateMiscTaxRate"),Date.class,true,null);
        addColumn("Column_12",res.getString("lblOld_Misc_Taxe_Rate"),Double.class,true,null);
        addColumn("Column_13",res.getString("lblSplitTaxOnInvoice"),Boolean.class,true,null);
        addColumn("Column_14",res.getString("lblTurnoverGroup"),String.class,true,null);
        addColumn("Column_15",res.getString("lblSystem_user"),String.class,true,null);
        addColumn("Column_16",res.getString("lblTimestamp"),Timestamp.class,true,null);
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        // Any object that is not a States instance makes this cast throw a ClassCastException.
        States states = (States)obj;
        ArrayList row = new ArrayList();
        row.add(states.getID());
        row.add(states.getCode());
        row.add(states.getName());
        row.add(states.getTaxAuthorityCode());
        // A missing slot still adds three nulls so that later cells keep their positions. For
        // example, with no slot 2, cells 7 to 9 are null and the split-tax flag still lands in
        // cell 13.
        if (states.getTaxRate(1) !=null) {
            row.add(states.getTaxRate(1).getNewTaxRate());
            row.add(states.getTaxRate(1).getStartDateTaxRate());
            row.add(states.getTaxRate(1).getOldTaxRate());
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }
        if (states.getTaxRate(2) !=null) {
            row.add(states.getTaxRate(2).getNewTaxRate());
            row.add(states.getTaxRate(2).getStartDateTaxRate());
            row.add(states.getTaxRate(2).getOldTaxRate());
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }
        if (states.getTaxRate(3) !=null) {
            row.add(states.getTaxRate(3).getNewTaxRate());
            row.add(states.getTaxRate(3).getStartDateTaxRate());
            row.add(states.getTaxRate(3).getOldTaxRate());
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }
        row.add(states.isSplitTaxOnInvoice() );
        // A missing turnover group gives an empty string in column 14 rather than null.
        if (states.getTurnoverGroup() != null) {
            row.add(states.getTurnoverGroup().getCode());
        } else {
            row.add("");
        }
        // The user name is looked up on the application server each time a row is mapped.
        row.add(ProxyAppServer.getInstance().getSysUserName(states.getSystemUserID()));
        row.add(states.getTimestamp());
        return row;
    }

}
