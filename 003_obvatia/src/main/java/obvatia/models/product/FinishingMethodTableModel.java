/*
 * Maps FinishingMethod objects to fourteen columns declared in the constructor, from ID, code and
 * description through wash type, price factor, sticker printing, emblem default, color, stock
 * replenishment default and chipped flag. Before the columns are added, checkModules asks the
 * server which of four modules the current plant has. Those flags gate column visibility and the
 * stock replenishment value of each row. While rows are mapped the model also remembers an emblem
 * default and a stock replenishment default method, exposed through getters and setters. Row
 * values must follow the addColumn order.
 */
package obvatia.models.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.forms.product.JFinishingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Class definition FinishingMethodTableModel
 */
public class FinishingMethodTableModel extends ABSDefaultTableModel {

    transient ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingMethod_Res");
    /**
     * Filled during mapObjectToRow: the first mapped method, then replaced by each later one
     * flagged as emblem default.
     */
    FinishingMethod fmEmblemDefault = null;
    /**
     * Chosen by the same rule from each method's own stock replenishment flag, whether or not the
     * module is present.
     */
    FinishingMethod fmStockReplenishment = null;
    /**
     * Each module flag stays false when its server check throws.
     */
    boolean hasAdvancedPurchasing;
    private boolean hasPWBBasis;
    private boolean hasScrutiny;
    private boolean hasChippingRate;

    public FinishingMethodTableModel() {
        super();
        // Must run before rows are mapped, because mapObjectToRow and isColumnSuposeToShow read
        // the flags it sets.
        checkModules();
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", res.getString("lblCode_Text"), StringAsNumber.class, true, "code");
        addColumn("COLUMN_2", res.getString("lblDescription_Text"), String.class, true, "description");
        addColumn("COLUMN_3", res.getString("lblActive"), Boolean.class, true, "active");
        addColumn("COLUMN_4", res.getString("lblSortaddres_Text"), String.class, true, "sortaddress");
        // The wash type column is declared with the radio button group class, while mapObjectToRow
        // supplies the wash type as an Integer.
        addColumn("COLUMN_5", res.getString("lblWashType_Text"), JFinishingMethod.WashTypeRBBtnGroup.class, true, "washtype");
        addColumn("COLUMN_6", res.getString("lblSystem_user"), String.class, true, null);
        addColumn("COLUMN_7", res.getString("lblTimestamp"), Timestamp.class, true, null);
        addColumn("COLUMN_8", res.getString("lblpricefactor"), Integer.class, true, null);
        addColumn("COLUMN_9", res.getString("printStickAtOutscan"), Boolean.class, true, null);
        addColumn("COLUMN_10", res.getString("lblEmblemDefault"), Boolean.class, true, null);
        // Holds a java.awt.Color built from the method's stored hex value.
        addColumn("COLUMN_11", res.getString("lblFinishingMethodColor"), Color.class, true, null);
        addColumn("COLUMN_12", res.getString("lblStockReplenishmentDefault"), Boolean.class, true, "stockReplenishmentDefault");
        addColumn("COLUMN_13", res.getString("lblChipped"), Boolean.class, true, "chipped");
    }

    /**
     * The four checks are independent: each resets its flag, queries the module for the current
     * business unit's plant code and handles its own exception, so one failure leaves the others
     * intact.
     */
    private void checkModules() {
        hasAdvancedPurchasing = false;
        try {
            hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasPWBBasis = false;
        try {
            hasPWBBasis = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasScrutiny = false;
        try {
            hasScrutiny = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasChippingRate = false;
        try {
            hasChippingRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHIPPINGRATE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected ArrayList<Object> mapObjectToRow(Object obj) {
        FinishingMethod fin = (FinishingMethod) obj;
        // The capacity of 13 is only a hint; the row ends up with 14 values.
        ArrayList<Object> row = new ArrayList<Object>(13);
        row.add(Long.valueOf(fin.getID()));
        row.add(fin.getCode());
        row.add(fin.getDescription(ABSSettings.getCurrentLanguage()));
        row.add(Boolean.valueOf(fin.isActive()));
        row.add(fin.getSortAddress());
        row.add(Integer.valueOf(fin.getWashType()));
        row.add( ProxyAppServer.getInstance().getSysUserName(fin.getSystemUserID())); 
        row.add(fin.getTimestamp());
        row.add(fin.getPriceFactor());
        row.add(fin.isPrintStickerAtOutscan());
        row.add(fin.isEmblemDefault());
        // Example: rows A (not flagged), B (flagged), C (flagged) leave A, then B, then C; if none
        // is flagged, A stays, since it was taken while the field was null.
        if (fin.isEmblemDefault() || fmEmblemDefault == null) {
            fmEmblemDefault = fin;
        }
        // A null color stays null, otherwise the hex string is converted.
        row.add(fin.getColor() != null ? ABSUtil.getColorFromHexaValue(fin.getColor()) : null);
        // Without advanced purchasing every row shows false here, whatever the object holds.
        if (hasAdvancedPurchasing) {
            row.add(fin.isStockReplenishmentDefault());
        } else {
            row.add(Boolean.FALSE);
        }
        if (fin.isStockReplenishmentDefault() || fmStockReplenishment == null) {
            fmStockReplenishment = fin;
        }
        row.add(fin.isChipped());
        return row;
    }

    public FinishingMethod getFmEmblemDefault() {
        return fmEmblemDefault;
    }

    /**
     * Replaces the remembered emblem default; a later mapObjectToRow call replaces it again if it
     * maps a flagged method.
     */
    public void setFmEmblemDefaultID(FinishingMethod fmEmblemDefault) {
        this.fmEmblemDefault = fmEmblemDefault;
    }

    public FinishingMethod getFmStockReplenishment() {
        return fmStockReplenishment;
    }

    /**
     * Replaces the remembered stock replenishment default; later mapping of a flagged method
     * overrides it.
     */
    public void setFmStockReplenishmentID(FinishingMethod fmStockReplenishment) {
        this.fmStockReplenishment = fmStockReplenishment;
    }

    @Override
    public boolean isColumnSuposeToShow(int col) {
        // Indexes follow the addColumn order: 8 is the price factor, 11 the finishing method color
        // and 12 the stock replenishment default; all others, including the chipped column at 13,
        // are always shown.
        if (col == 8) {
            return (this.hasPWBBasis || this.hasScrutiny);
        } else if (col == 11) {
            return this.hasAdvancedPurchasing;
        } else if (col == 12) {
            return this.hasChippingRate;
        }

        return true;
    }
}
