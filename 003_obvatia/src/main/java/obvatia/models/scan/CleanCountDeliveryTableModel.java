/*
 * Lists CleanCountDelivery lines (product, size, finishing method and counts) and lets the user
 * enter delivered quantities. Exactly one of two columns is editable per row: normal delivered (5)
 * or delivered for COG (10). The choice comes from a charge code that the delivery manager returns
 * for today, the customer of the distribution point and the row's product, size and finishing
 * method; code 3 selects the COG column. setDistributionPoint must be called first, otherwise no
 * lookup runs and only column 5 is editable. A constructor flag decides whether columns 7 to 9 are
 * shown.
 */
package obvatia.models.scan;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class CleanCountDeliveryTableModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");

    /**
     * Set once by the constructor and read only by isColumnSuposeToShow.
     */
    private boolean showAditionalColumnsForOutscanSortBatch = false;
    /**
     * Null until setDistributionPoint is called; while null, isCellEditable skips the server
     * lookup.
     */
    private DistributionPoint distributionPoint;
    
    public CleanCountDeliveryTableModel(boolean show)
    {
        showAditionalColumnsForOutscanSortBatch = show;
    }
    
    
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        CleanCountDelivery ccd = (CleanCountDelivery) getObjectAt(rowIndex);
        switch (columnIndex)
        {
        case 0:
            return ccd.getProduct().getCode();
        case 1:
            return ccd.getProduct().getDescription(ABSSettings.getCurrentLanguage());
        case 2:
            return ccd.getSizeDefinition().getCode();
        case 3:
            return ccd.getFinishingMethod().getCode();
        case 4:
            return ccd.getSoilCount();
        case 5:
            return ccd.getDelivered();
        case 6:
            return ccd.getQuantity();
        case 7:
            return ccd.getNotSoilCount();
        case 8:
            return ccd.getStandardCount();
        case 9:
            // Sum of standard, not-soil and soil counts; for example 10 + 2 + 5 gives 17.
            return ccd.getStandardCount() + ccd.getNotSoilCount() + ccd.getSoilCount();
        case 10:
            return ccd.getDeliveredCOG();
        case 11:
            return ccd.getQuantityCOG();
        case 12:
            return ccd.getCirculatingInventory();
        }
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
        CleanCountDelivery ccd = (CleanCountDelivery) getObjectAt(rowIndex);
        // A null value or a missing row is ignored without changing anything.
        if (value == null || ccd == null)
            return;

        // Only the two delivered columns accept values; any other column is ignored even if called
        // directly.
        if(colIndex != 5 && colIndex != 10)
            return;
        
        // The casts rely on getColumnClass declaring these columns Integer, so the editor supplies
        // Integer values.
        if (colIndex == 5)
            ccd.setDelivered((Integer) value);
        if (colIndex == 10)
            ccd.setDeliveredCOG((Integer) value);
        // Stores the changed row back in the model, then marks the model as edited.
        updateObject(rowIndex, ccd);
        isAnythingEdited = true;
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        CleanCountDelivery ccd = (CleanCountDelivery) getObjectAt(rowIndex);
        // Stays 0 when the distribution point, its department or its customer is missing, or when
        // the lookup fails, which leaves column 5 editable and column 10 read-only.
        int plpcCOG = 0;
        try
        {
            // Runs a server call on every editability check, passing today's date converted to a
            // long by ABSUtil.
            if (ccd != null && distributionPoint != null && distributionPoint.getDepartment() != null && distributionPoint.getDepartment().getCustomer() != null)
                plpcCOG = ProxyAppServer.getInstance().getDeliveryMgr().getPLPCChargeWashOnlyForCog(ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), distributionPoint.getDepartment().getCustomer().getID(), ccd.getProduct().getID(), ccd.getSizeDefinition().getID(), ccd.getFinishingMethod().getID());
        }
        catch (ServerArchipelException e)
        {
            // After reporting the error, the method falls through with the code still 0.
            ExceptionHandler.handle(e);
        }
        // For example, code 3 makes column 5 read-only and column 10 editable; any other code
        // gives the reverse.
        if (colIndex == 5)
            return plpcCOG != 3;
        if (colIndex == 10)
            return plpcCOG == 3;
        return false;
    }

    public int getColumnCount()
    {
        return 13;
    }

    public String getColumnName(int columnIndex)
    {
        if (res == null)
            res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
        switch (columnIndex)
        {
        case 0:
            return res.getString("Product");
        case 1:
            return res.getString("Description1");
        case 2:
            return res.getString("Size");
        case 3:
            return res.getString("Fin_Method");
        case 4:
            return res.getString("Soil_Count");
        case 5:
            return res.getString("Delivered");
        case 6:
            return res.getString("Total_Delivered");
        case 7:
            return res.getString("Delivery_variations");
        case 8:
            return res.getString("Standard_delivery");
        case 9:
            return res.getString("ToBeDelivered");
        case 10:
            return res.getString("DeliveredCOG");
        case 11:
            return res.getString("Total_DeliveredCOG");
        case 12:
            return res.getString("circulatingInventory");
        }
        return "";
    }

    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12: return Integer.class;
        }
        // Columns 0 to 3 (codes and description) and unlisted indices are String.
        return String.class;
    }

    public boolean isColumnSuposeToShow(int index){
        // columns 7 to 9 are shown only when the additional columns are enabled
        if(index > 6 && index < 10)
            return showAditionalColumnsForOutscanSortBatch;
        // Every column outside 7 to 9 is shown regardless of the constructor flag.
        return true;
    }    
    
    public String getColumnProperty(int index)
    {
        // No column has a property name; null is returned for every index.
        return null;
    }
    
   
    /**
     * Should be called before cells are edited, since isCellEditable reads this value to pick the
     * editable column.
     */
    public void setDistributionPoint(DistributionPoint distributionPoint)
    {
      this.distributionPoint = distributionPoint;
    }
    
}
