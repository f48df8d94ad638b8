/*
 * Builds a stock inquiry table model with one row per ProductSizePerStock, listing quantities per
 * size and grade. Display settings and module checks for the current business unit's plant are
 * fetched from the application server when the model is created. Together they decide which
 * columns isColumnSuposeToShow reports and what some cells hold, such as a zeroed economic
 * quantity or blank out-of-service fields. mapObjectToRow must add its 27 values in the
 * constructor's column order.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ProductSizePerStock;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;

public class SizesInStockPerGradeTableModel extends ABSDefaultTableModel {

    private static final long serialVersionUID = 1L;
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
    boolean showGrade;
    /**
     * Each setting is read once per instance during field initialization, so a later change on the
     * server does not affect an existing model.
     */
    boolean inquiryStockShowBlocked = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWBLOCKED");
    boolean inquiryStockShowAvailable = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWAVAILABLE");
    boolean inquiryStockShowPicked = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWPICKED");
    boolean inquiryStockShowTransitIn = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWTRANSITIN");
    boolean inquiryStockShowTransit = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWTRANSIT");
    boolean inquiryStockShowService = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWSERVICE");
    boolean inquiryStockShowValue = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSHOWVALUE");

    /**
     * The module flags default to false and stay false if their lookup throws, which hides or
     * blanks the features they guard.
     */
    boolean hasApparelInterface;
    boolean hasPSPOOS;

    boolean hasAdvancedPurchasing;

    public SizesInStockPerGradeTableModel(boolean pShowGrade) {

        try {
            // The plant code of the current business unit decides which module set is checked; an
            // exception at any step is caught and only logged.
            hasApparelInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        try {
            hasPSPOOS = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        try {
           hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        }catch (Exception e){
            // Unlike the two checks above, this failure goes to printStackTrace rather than to
            // ExceptionHandler.
            e.printStackTrace();
        }


        showGrade = pShowGrade;

        // Columns 0, 1 and 12 to 14 use fixed names instead of bundle headers and hold the row
        // key, the dummy marker and the value-method data.
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", "dummy", Boolean.class, false, null);

        addColumn("COLUMN_2", res.getString("Size_Code"), String.class, true, null);
        addColumn("COLUMN_3", res.getString("Description"), String.class, true, null);
        addColumn("COLUMN_4", res.getString("Grade_code"), String.class, true, null);
        addColumn("COLUMN_5", res.getString("New_Used1"), String.class, true, null);
        addColumn("COLUMN_6", res.getString("In_Stock"), Long.class, true, null);
        addColumn("COLUMN_7", res.getString("Reserved_Qty"), Long.class, true, null);
        addColumn("COLUMN_8", res.getString("Economic_Qty"), Long.class, true, null);
        addColumn("COLUMN_9", res.getString("Min_Qty"), Long.class, true, null);
        addColumn("COLUMN_10", res.getString("Max_Qty"), Long.class, true, null);
        addColumn("COLUMN_11", res.getString("Avg_Price"), Double.class, true, null);

        addColumn("COLUMN_12", "valMethod", Integer.class, false, null);
        addColumn("COLUMN_13", "grade", String.class, false, null);
        addColumn("COLUMN_14", "gradeId", Long.class, false, null);

        addColumn("COLUMN_15", res.getString("lblBlocked"), Long.class, true, null);
        addColumn("COLUMN_16", res.getString("lblAvailable"), Long.class, true, null);
        addColumn("COLUMN_17", res.getString("lblPicked"), Long.class, true, null);
        addColumn("COLUMN_18", res.getString("lblTransitIn"), Long.class, true, null);
        addColumn("COLUMN_19", res.getString("lblTransitOut"), Long.class, true, null);
        addColumn("COLUMN_20", res.getString("lblTruck"), Long.class, true, null);

        // Product consumption ranking
        addColumn("COLUMN_21", res.getString("lblConsumptionRanking_Text"), String.class, true, null);

        // Out Of Service quantity management
        addColumn("COLUMN_22", res.getString("lblOutOfService_Text"), Boolean.class, true, null);
        addColumn("COLUMN_23", res.getString("lblOutOfServiceDate_Text"), java.sql.Date.class, true, null);
        addColumn("COLUMN_24", res.getString("lblOutOfServiceRemark_Text"), String.class, true, null);
        addColumn("COLUMN_25", res.getString("lblOutOfServiceSysUser_Text"), String.class, true, null);

        addColumn("COLUMN_26", res.getString("lblAllocations"), Long.class, true, null);
    }

    @Override
    public boolean isColumnSuposeToShow(int column) {
        // Indexes not listed are always shown. With showGrade true, index 2 is shown and index 3
        // hidden, and the reverse when it is false, so exactly one of the two appears.
        switch (column) {
            case 2:
                return showGrade;

            case 3:
                return !showGrade;

            case 8:
                return inquiryStockShowValue;

            case 9:
                return inquiryStockShowBlocked;

            case 10:
                return inquiryStockShowAvailable;

            case 11:
                return inquiryStockShowPicked;

            case 12:
                return inquiryStockShowTransitIn;

            case 13:
                return inquiryStockShowTransit;

            case 14:
                return inquiryStockShowService;

            case 17:
            case 18:
            case 19:
            case 20:
                return hasPSPOOS;
            case 21:
                return hasAdvancedPurchasing;

            default:
                return true;
        }
    }


    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        ProductSizePerStock pps = (ProductSizePerStock) obj;
        ArrayList row = new ArrayList();
        row.add(pps.getStockDefinitionPerItemID());
        row.add(pps.isDummy());

        row.add(pps.getSizeCode());
        row.add(pps.getSizeDescription());
        row.add(pps.getGradeCode());

        // New is tested first, so an item flagged both new and defect is labelled New; the letter
        // code further down follows the same order.
        String label = "";
        if (pps.isNewGarment()) {
            label = res.getString("New");
        } else if (!pps.isDefectItem()) {
            label = res.getString("Used1");
        } else {
            label = res.getString("lblDefect");
        }

        row.add(label);

        row.add(pps.getInStock());
        row.add(pps.getReservedQty());
        // With the apparel interface, every item shows its economic quantity; without it, only new
        // garments do, and used or defect items show 0.
        row.add(hasApparelInterface ? pps.getEconomicQty() : (pps.isNewGarment() ? pps.getEconomicQty() : 0L));
        row.add(pps.getMinQty());
        row.add(pps.getMaxQty());
        // The average-price cell is always 0.0 when the row is built.
        row.add(0D);

        // Without the value setting, the value-method cell is null and the condition code is
        // empty, which keeps the row the same length.
        if (inquiryStockShowValue) {
            row.add(pps.getStockValMethod());
            if (pps.isNewGarment()) {
                row.add("N");
            } else if (pps.isDefectItem()) {
                row.add("D");
            } else {
                row.add("U");
            }
        } else {
            row.add(null);
            row.add("");
        }

        row.add(pps.getQualityGradeID());

        row.add(pps.getBlocked());
        row.add(pps.getAvailable());
        row.add(pps.getPicked());
        row.add(pps.getTransitIn());
        row.add(pps.getTransitOut());
        row.add(pps.getTruck());

        // Only ranking 1 counts as a slow mover; 0, 2 or any other value shows as a fast mover.
        if (pps.getProductConsumptionRanking() == 1) {
            row.add(res.getString("SlowMover"));
        } else {
            row.add(res.getString("FastMover"));
        }

        // Out Of Service quantity management
        row.add(hasPSPOOS && pps.getOOSstockReservationPerGradeID() > 0 ? pps.getOOSstatus() == 1 : false);
        row.add(hasPSPOOS && pps.getOOSstockReservationPerGradeID() > 0 ? pps.getOOSDate() : null);
        row.add(hasPSPOOS && pps.getOOSstockReservationPerGradeID() > 0 ? pps.getOOSremark() : null);
        row.add(hasPSPOOS && pps.getOOSstockReservationPerGradeID() > 0 ? ProxyAppServer.getInstance().getSysUserName(pps.getOOSSystemUserID()) : null);
        row.add(pps.getAllocations());

        return row;
    }

    @Override
    public void updateObject(int row, Object obj) {
        // Any object that is not a ProductSizePerStock, including null, is ignored and the row
        // keeps its current data.
        if (!(obj instanceof ProductSizePerStock)) {
            return;
        }

        super.updateObject(row, obj);
    }
}
