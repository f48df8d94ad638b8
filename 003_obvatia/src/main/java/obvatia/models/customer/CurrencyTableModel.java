/*
 * Backs an eight-column currency table with headers from Currency_Res. mapObjectToRow writes
 * entries in the same order the constructor declares the columns, and resolves the system user's
 * name through the application-server proxy. The constructor also reads the
 * EXCHANGERATEDETERMINATION setting once, and isColumnSuposeToShow uses it to decide whether
 * column index 2 appears.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Currency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class CurrencyTableModel extends ABSDefaultTableModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");
    /**
     * This field holds 0 by default, and keeps it if reading the setting fails.
     */
    int ssExchangeRateDetermination;
    public CurrencyTableModel(){
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", res.getString("Code"), String.class, true, "code");
        addColumn("Column_2", res.getString("Description"), String.class, true, "description");
        addColumn("Column_3", res.getString("Exchange_rate"), Double.class, true, "exchange_rate");
        addColumn("Column_4", res.getString("Decimals"), Integer.class, true, "decimals");
        addColumn("Column_5", res.getString("invoice_amount_decimals"), Integer.class, true, "invoice_amount");
        addColumn("Column_6", res.getString("System_user"), String.class, true, null);
        addColumn("Column_7", res.getString("Timestamp"), Timestamp.class, true, null);

        try {
            ssExchangeRateDetermination = ProxyAppServer.getInstance().getIntegerSettingValue("EXCHANGERATEDETERMINATION");
        }
        catch (Exception e) {
            // A failure to read the setting is only logged, so the table still builds and acts as
            // if the setting were 0.
            ExceptionHandler.handleWithLogOnly(e, "EXCHANGERATEDETERMINATION");
        }
    }
    protected ArrayList mapObjectToRow(Object obj){
        Currency c = (Currency)obj;
        // The entries must stay in the constructor's column order: ID, code, description, exchange
        // rate, decimals, invoice-amount decimals, user name, timestamp.
        ArrayList row = new ArrayList(8);
        row.add(Long.valueOf(c.getID()));
        row.add(c.getCode());
        row.add(c.getDescription());
        row.add(Double.valueOf(c.getExchangeRate()));
        row.add(Integer.valueOf(c.getDecimals()));
        row.add(Integer.valueOf(c.getInvoiceAmountDecimals()));
        row.add(ProxyAppServer.getInstance().getSysUserName(c.getSystemUserID()));
        row.add(c.getTimestamp());
        return row;
    }
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Column index 2 is shown only when the setting is 0; every other column is always shown.
        if (columnIndex == 2){
            return ssExchangeRateDetermination == 0;
        } else {
            return true;
        }
    }
}
