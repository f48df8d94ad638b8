/*
 * Table model for product lot number receipt records, one DTOProductLotNumberDetails per row
 * across 11 columns. getColumnName, getColumnClass and getValueAt share the column indexes 0 to
 * 10. Sentinel values for the supplier and purchase order numbers become null, so those cells show
 * empty.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOProductLotNumberDetails;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class ProductLotNumberReceivedTableModel extends ABSPOTableModel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
    private int receivedOrUsed = 0;

    @Override
    public int getColumnCount()
    {
        // Must match the indexes 0 to 10 used by the three switches below.
        return 11;
    }

    @Override
    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0: return Date.class;
            case 1: return Integer.class;
            case 2: return Integer.class; 
            case 3: return String.class;
            case 4: return String.class;
            case 5: return String.class; 
            case 6: return Integer.class;
            case 7: return String.class;
            case 8: return String.class;
            case 9: return String.class;
            case 10: return Date.class;
            // Indexes beyond 10 fall back to Date, not String.
            default: return Date.class;
        }
    }

    @Override
    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("lblDate");
            case 1: return res.getString("lblReceived");
            case 2: return res.getString("lblSupplier");
            case 3: return res.getString("lblName");
            case 4: return res.getString("lblStockRoomCode");
            case 5: return res.getString("lblStockRoomName");
            case 6: return res.getString("lblPurchaseOrderNumber");
            case 7: return res.getString("lblRowCode");
            case 8: return res.getString("lblLocationCode");
            case 9: return res.getString("lblUsername");
            case 10: return res.getString("lblTimestamp");
        }
        return null;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        DTOProductLotNumberDetails dto = (DTOProductLotNumberDetails) getObjectAt(row);
        // A missing row object gives null for every column instead of failing on the DTO.
        if(dto == null) {
            return null;
        }

        switch(col)
        {
            case 0: return dto.getDate();
            case 1: return dto.getQuantity();
            // Only negative supplier numbers are hidden, so 0 is still shown. For example, -1
            // gives an empty cell and 0 gives 0.
            case 2: return (dto.getSupplierNumber() >= 0) ? dto.getSupplierNumber() : null;
            case 3: return dto.getSupplierName();
            case 4: return dto.getStockRoomCode();
            case 5: return dto.getStockRoomName();
            // Purchase order numbers of 0 or less are hidden, unlike the supplier rule above. For
            // example, 0 gives an empty cell and 4711 gives 4711.
            case 6: return (dto.getPurchaseOrderNumber() > 0) ? dto.getPurchaseOrderNumber() : null;
            case 7: return dto.getRowCode();
            case 8: return dto.getLocationCode();
            case 9: return dto.getUsername();
            case 10: return dto.getTimestamp();
        }
        return null;
    }

    @Override
    public String getColumnProperty(int nrCol)
    {
            // Gives no property name for any column.
            return null;
    }

}
