/*
 * Lists invoice headers as statement rows with columns for date, number, status, customer, amount,
 * user, timestamp, e-mail and fax status and plant, plus a footer row. getValueAt reads every cell
 * from the InvoiceHeader at that row. getEmailFaxStatus turns numeric delivery states into
 * localized labels for columns 8 and 9, and getColumnFooterValue sums column 5 by calling
 * getValueAt for each row.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class StatementsCustomerFinDetailsTableModel extends ABSPOTableModel
{

    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

    public String getColumnName(int col)
    {
        // The bundle field is reloaded if it has been set to null, so headers can still be
        // resolved.
        if (res == null)
            res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

        switch (col)
        {
            case 0:
                return res.getString("Date");
            case 1:
                return res.getString("Statement_");
            case 2:
                return res.getString("Status");
            case 3:
                return res.getString("Customer_");
            case 4:
                return res.getString("Customer_Name");
            case 5:
                return res.getString("Amount");
            case 6:
                return res.getString("System_user");
            case 7:
                return res.getString("Timestamp");
            case 8:
                return res.getString("EmailStatus");
            case 9:
                return res.getString("FaxStatus");
            case 10:
                return res.getString("colPlantCode");
            case 11:
                return res.getString("colPlantName");
            }
        return "";
    }

    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return java.sql.Date.class;
            case 1:
                return Long.class;
            case 2:
                return String.class;
            case 3:
                return Long.class;
            case 4:
                return String.class;
            case 5:
                return Double.class;
            case 6:
                return String.class;
            case 7:
                return java.sql.Timestamp.class;
            case 8:
                return String.class;
            case 9:
                return String.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
        }
        return String.class;
    }

    public int getColumnCount()
    {
        return 12;
    }

    public Object getValueAt(int row, int col)
    {
        InvoiceHeader ih = (InvoiceHeader)getObjectAt(row);
        switch (col)
        {
            case 0:
                return ih.getInvoiceDate();
            case 1:
                // Statement Number
                return ih.getInvoiceNumber();
            case 2:
                // Status Description
                try
                {
                    // If no description exists for the current language, the NullPointerException
                    // is caught and the raw status code is shown instead.
                    return ih.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }
                catch (NullPointerException e)
                {
                    return ih.getStatus().getCode();
                }

            case 3:
                // Customer code
                if (ih.getDTODebtor() != null)
                {
                    // The DTO debtor takes precedence over the debtor. With neither, the number is
                    // null and the name column is empty.
                    return ih.getDTODebtor().getNumber();
                }
                else if (ih.getDebtor() != null)
                {
                    return ih.getDebtor().getNumber();
                }
                else
                {
                    return null;
                }

            case 4:
                // Customer Name
                if (ih.getDTODebtor() != null)
                {
                    return ih.getDTODebtor().getLegalName();
                }
                else if (ih.getDebtor() != null)
                {
                    return ih.getDebtor().getLegalName();
                }
                else
                {
                    return "";
                }

            case 5:
                // Column 5 must yield a Double, because the footer casts each value to Double when
                // summing.
                return ih.getPreBilledAmount();
            case 6:
                return ProxyAppServer.getInstance().getSysUserName(ih.getSystemUserID());
            case 7:
                return ih.getTimestamp();
            case 8:
                // Both delivery columns share the same 0/1/2 state mapping.
                return getEmailFaxStatus(ih.getEmailStatus());
            case 9:
                return getEmailFaxStatus(ih.getFaxStatus());
            case 10:
                // Plant code and name are null when the invoice has no business unit.
                if (ih.getInvoiceBusinessUnit() != null)
                {
                    return ih.getInvoiceBusinessUnit().getPlant().getCode();
                }
                else
                {
                    return null;
                }
            case 11:
                if (ih.getInvoiceBusinessUnit() != null)
                {
                    return ih.getInvoiceBusinessUnit().getPlant().getName();
                }
                else
                {
                    return null;
                }
        }
        return null;
    }

    /**
     * States 0, 1 and 2 map to not applicable, ready and sent; any other value gives an empty
     * string.
     */
    public String getEmailFaxStatus(int status)
    {
        switch (status)
        {
            case 0:
                return res.getString("Not_applicable");
            case 1:
                return res.getString("Ready");
            case 2:
                return res.getString("Sent");
        }

        return "";
    }

    public Object getColumnFooterValue(int columnIndex)
    {
        // Column 0 carries the Totals label, column 5 the sum, and every other column an empty
        // footer.
        if (columnIndex == 0)
            return res.getString("Totals");

        if (columnIndex != 5)
            return "";

        // Sums the displayed amounts row by row. For example, rows of 10.0 and 5.5 give 15.5, and
        // an empty table gives 0.0.
        double s = 0;
        int i = 0;
        int r = getRowCount();
        while(i < r)
        {
            s += ((Double)getValueAt(i++, columnIndex)).doubleValue();
        }
        return s;
    }
}
