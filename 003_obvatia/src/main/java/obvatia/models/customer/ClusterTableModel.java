/*
 * Presents Cluster objects in a nine-column table that cannot be edited cell by cell. getValueAt,
 * getColumnName, getColumnClass and getColumnProperty are parallel switches over the same indexes
 * 0 to 8. A column that is added or moved must therefore be changed in all four and in
 * getColumnCount. The INVOICEPERACTIVITY module, checked once in the constructor, decides whether
 * columns 7 and 8 (financial cluster flag and financial year start) are shown.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Cluster;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * Table Model for the cluster
 */
public class ClusterTableModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Cluster_Res");

    private boolean hasModuleINVOICEPERACTIVITY;

    public ClusterTableModel()
    {
        try
        {
            // Any failure is reported through the handler and treated as the module being absent.
            hasModuleINVOICEPERACTIVITY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            hasModuleINVOICEPERACTIVITY = false;
        }
    }


    @Override
    public Object getValueAt(int row, int col)
    {
        // Each cell is read live from the Cluster held by the parent's object list, not from a
        // prepared row.
        Cluster cluster = (Cluster)getObjectAt(row);

        switch (col)
        {
            case 0:
                return cluster.getCode();
            case 1:
                return cluster.getDescription();
            case 2:
                // Columns 2 and 6 both come from the invoice frequency and are null when the
                // cluster has none.
                return cluster.getInvoiceFrequency() == null ? null : cluster.getInvoiceFrequency().getDescription(ABSSettings.getCurrentLanguage());
            case 3:
                return cluster.isActive();
            case 4:
                // The user ID is resolved to a name through the application server on every read
                // of this cell.
                return ProxyAppServer.getInstance().getSysUserName(cluster.getSystemUserID());
            case 5:
                return cluster.getTimestamp();
            case 6:
                return cluster.getInvoiceFrequency() == null ? null : cluster.getInvoiceFrequency().getInvoiceFrequencyNumber();
            case 7:
                return cluster.isFinancialCluster();
            case 8:
                return cluster.getFinancialYearStart();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
        // HIER WORDEN GEEN VALUES DIRECT GEZET PER CELL. CUSTOM TABLE MODIFICATION...
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // All cells are read-only, which matches setValueAt ignoring every value.
        return false;
    }

    @Override
    public int getColumnCount()
    {
        // Must equal the number of columns handled by the switches in this class, indexes 0 to 8.
        return 9;
    }

    @Override
    public boolean isColumnSuposeToShow(int col)
    {
        // Columns 7 and 8 depend on the module; columns 0 to 6 are always shown.
        if(col > 6)
        {
            return hasModuleINVOICEPERACTIVITY;
        }
        return true;
    }

    @Override
    public String getColumnName(int col)
    {
        switch (col)
        {
            case 0:
                return res.getString("colCode");
            case 1:
                return res.getString("colDescription");
            case 2:
                return res.getString("colFrequency");
            case 3:
                return res.getString("colActive");
            case 4:
                return res.getString("colSystem_User_ID");
            case 5:
                return res.getString("colTimestamp");
            case 6:
                return res.getString("colFrequency_code");
            case 7:
                return res.getString("cbFinanacialCluster_Text");
            case 8:
                return res.getString("lblFinancialYearStartsIn_Text");
            default:
                return "";
        }
    }


    @Override
    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Boolean.class;
            case 4:
                return String.class;
            case 5:
                return Timestamp.class;
            case 6:
                // Columns 6 and 8 report Integer, matching the frequency number and the financial
                // year start returned by getValueAt.
                return Integer.class;
            case 7:
                return Boolean.class;
            case 8:
                return Integer.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnProperty(int col)
    {
        switch (col)
        {
            // Only columns 0, 1 and 3 have a property name. These match the code, description and
            // active values that getValueAt returns for those columns.
            case 0:
                return "code";
            case 1:
                return "description";
            case 2:
                return null;
            case 3:
                return "active";
            case 4:
                return null;
            case 5:
                return null;
            case 6:
                return null;
            case 7:
                return null;
            case 8:
                return null;
            default:
                return null;
        }
    }
}
