/*
 * Shows general prices per product and size code as a fourteen-column table. Each row is a generic
 * price, also read through the product-size price interface. Module checks at construction decide
 * whether the volume column (TRADE) and the three ratification columns (PRICERATIFICATION) are
 * shown. An added price is stamped with the current user and time, and adding or removing a row
 * rebuilds the visible rows. checkDuplicate rejects a second price with the same product, size,
 * volume and start date. checkAllActive decides whether a price is the one currently in force and
 * moves the last-active flag to it.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IGeneralPSPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class GeneralPSPriceTableModel extends ABSPOActiveChildTableModel {

    /**
     * Header bundle, loaded lazily by getColumnName or checkDuplicate and not serialized.
     */
    protected transient ABSResourceBundle res;
    
    /**
     * Both flags start false and stay false when their module check throws, which hides the
     * columns they control.
     */
    protected boolean hasTrade;
    protected boolean hasPriceRatification;

    public GeneralPSPriceTableModel() {
        super();
        initializeModules();
    }

    private void initializeModules() {
        hasTrade = false;
        try {
            hasTrade = ProxyAppServer
                    .getInstance()
                    .hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant()
                                    .getCode(), "TRADE");
        } catch (Exception _ex) {
            // Failures are only logged, so construction completes even when the app server cannot
            // answer.
            ExceptionHandler.handleWithLogOnly(_ex,
                    "Cannot check module TRADE");
        }
        hasPriceRatification = false;
        try {
            hasPriceRatification = ProxyAppServer
                    .getInstance()
                    .hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant()
                                    .getCode(),
                            "PRICERATIFICATION");
        } catch (Exception _ex) {
            ExceptionHandler.handleWithLogOnly(_ex,
                    "Cannot check module PRICERATIFICATION");
        }
    }

    @Override
    public int getColumnCount() {
        return 14;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Column 8, the volume, needs TRADE; columns 11 to 13 need PRICERATIFICATION; all other
        // columns always show.
        if (columnIndex == 8)
            return hasTrade;
        else if (columnIndex == 11 || columnIndex == 12 || columnIndex == 13)
            return hasPriceRatification;
        else
            return true;
    }

    @Override
    public String getColumnName(int col) {
        if (res == null) {
            res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        }
        switch (col) {
        case 0:
            return res.getString("Code");
        case 1:
            return res.getString("Description");
        case 2:
            return res.getString("Size_Code");
        case 3:
            return res.getString("Size_Description");
        case 4:
            return res.getString("Price");
        case 5:
            return res.getString("Start_Date");
        case 6:
            return res.getString("System_user");
        case 7:
            return res.getString("Timestamp");
        case 8:
            return res.getString("VolumePrice");
        case 9:
            return res.getString("colCreationUser");
        case 10:
            return res.getString("colCreationTimestamp");
        case 11:
            return res.getString("colRatificationDate");
        case 12:
            return res.getString("colRatificationUser");
        case 13:
            return res.getString("colRatificationTimestamp");
        // Index 14 lies past getColumnCount and yields no name, like any other unknown index.
        case 14:
            return null;
        default:
            return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Price is a Double, volume an Integer, the start dates are SQL dates and the change,
        // creation and ratification times are timestamps. The other columns, including codes,
        // descriptions and user names, are Strings.
        switch (col) {
        case 4:
            return Double.class;
        case 5:
            return Date.class;
        case 7:
            return Timestamp.class;
        case 8:
            return Integer.class;
        case 10:
            return Timestamp.class;
        case 11:
            return Date.class;
        case 13:
            return Timestamp.class;
        default:
            return String.class;
        }
    }

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        // The same child is read through two types: product and size data through IGeneralPSPrice,
        // and price, dates and audit fields through GenericPrice.
        IGeneralPSPrice gPSp = (IGeneralPSPrice) poChild;
        GenericPrice gp = (GenericPrice) poChild;
        try {
            switch (col) {
            case 0:
                return gPSp.getProduct().getCode();
            case 1:
                return gPSp.getProduct().getDescription(
                        ABSSettings.getCurrentLanguage()).getDescription();
            case 2:
                return gPSp.getSizeDefinition().getCode();
            case 3:
                return gPSp.getSizeDefinition().getDescription(
                        ABSSettings.getCurrentLanguage()).getDescription();
            case 4:
                return gp.getPrice();
            case 5:
                return gp.getStartDate();
            case 6:
                // Columns 6, 9 and 12 resolve user IDs to names through the app server on each
                // read.
                return ProxyAppServer.getInstance().getSysUserName(
                        gp.getSystemUserID());
            case 7:
                return gp.getTimestamp();
            case 8:
                return gPSp.getVolume();
            case 9:
                return ProxyAppServer.getInstance().getSysUserName(gp.getCreationUserID());
            case 10:
                return gp.getCreationTimestamp();
            case 11:
                return gp.getRatificationStartDate();
            case 12:
                return ProxyAppServer.getInstance().getSysUserName(gp.getRatificationUserID());
            case 13:
                return gp.getRatificationTimestamp();
            default:
                return null;
            }
        } catch (NullPointerException _ex) {
            // a missing product, size or description leaves the cell empty
            return null;
        }
    }

    /**
     * Checking the general product size price against the whole list for
     * determining if it is the only active price.
     * 
     * @param _po
     *            to query
     * @return true if whole list is checked, false if not
     */
    @Override
    public boolean checkAllActive(Object _po) {
        IGeneralPSPrice gp = null;
        if (_po instanceof IGeneralPSPrice)
            gp = (IGeneralPSPrice) _po;
        ArrayList data = getDataArray();
        // Only the date part of currentDate matters, because the comparison below works on date
        // strings.
        Date currentDate = new Date(System.currentTimeMillis());
        Iterator it = data.iterator();
        ArrayList toClear = new ArrayList();
        // Returns false as soon as another price for the same product and size code starts later
        // than _po but not after today, meaning a newer price is already in force. Otherwise, once
        // the whole list is checked, each matching entry loses the last-active flag and _po gains
        // it. If _po is in the list it matches itself with an equal date and ends flagged true.
        // Example: _po started ten days ago and another price three days ago gives false; another
        // price starting in two days leaves _po flagged.
        while (it.hasNext()) {
            IGeneralPSPrice gwp = (IGeneralPSPrice) it.next();
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode())
                    && gwp.getSizeDefinition().getCode().equals(
                            gp.getSizeDefinition().getCode())) {
                // java.sql.Date.toString gives the year-month-day form, so string order matches
                // date order for four-digit years and the time of day is ignored.
                if ((((GenericPrice) gwp).getStartDate().toString()
                        .compareTo(((GenericPrice) gp).getStartDate()
                                .toString()) > 0)
                        && ((GenericPrice) gwp).getStartDate().toString()
                                .compareTo(currentDate.toString()) <= 0) {
                    return false;
                } else {
                    // Matching entries that do not supersede _po are collected for clearing; these
                    // include _po itself and prices that start in the future.
                    toClear.add(gwp);
                }
            }
        }
        // The flag on _po is set inside this loop, so it changes only when at least one matching
        // entry was collected; when _po sits in the list, it always matches itself.
        for (it = toClear.iterator(); it.hasNext();) {
            ((GenericPrice) it.next()).setLastActiveDefinedPrice(false);
            ((GenericPrice) gp).setLastActiveDefinedPrice(true);
        }
        return true;
    }
    
    @Override
    public void checkDuplicate(Object _po) throws TableModelConstraintException {
        // A duplicate needs the same product code, size code and volume, plus a start date that
        // compareSQLDates reports as equal. The same product and size with a different volume is
        // allowed.
        IGeneralPSPrice gp = (IGeneralPSPrice) _po;
        ArrayList data = getDataArray();
        Iterator it = data.iterator();
        while (it.hasNext()) {
            IGeneralPSPrice gwp = (IGeneralPSPrice) it.next();
            if (gwp.getProduct().getCode().equals(gp.getProduct().getCode())
                    && gwp.getSizeDefinition().getCode().equals(
                            gp.getSizeDefinition().getCode()) 
                    && gwp.getVolume() == gp.getVolume() 
                    && ABSUtil.compareSQLDates(((GenericPrice) gwp).getStartDate(), ((GenericPrice) gp).getStartDate()) == 0) {
                if (res == null) {
                    res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
                }
                // The first match stops the scan with a localized message, so the caller can
                // refuse the entry.
                throw new TableModelConstraintException(
                        res.getString("msgDuplicatePrice")); 
            }
        }
    }
    
    @Override
    public void addObject(Object _po) throws TableModelConstraintException {
        ((GenericPrice)_po).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
        ((GenericPrice)_po).setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        // The creation stamps are set before the parent stores the object. Visible rows are then
        // recomputed so the new entry can appear.
        super.addObject(_po);
        this.updateVisibleRows();
    }
    
    @Override
    public void removeRow(int _row) {
        super.removeRow(_row);
        // Visible rows are rebuilt after the removal, so the shown positions match the changed
        // list.
        updateVisibleRows();
    }
    
    @Override
    public String getColumnProperty(int col) {
        // The columns that return null have no property name: the descriptions, the last-change
        // user and time, and the volume.
        switch (col) {
        case 0:
            return "Code";
        case 1:
            return null;
        case 2:
            return "Size_Code";
        case 3:
            return null;
        case 4:
            return "Price";
        case 5:
            return "Start_Date";
        case 6:
            return null;
        case 7:
            return null;
        case 8:
            return null;
        case 9:
            return "creationuser_id";
        case 10:
            return "creationtimestamp";
        case 11:
            return "ratificationstartdate";
        case 12:
            return "ratificationuser_id";
        case 13:
            return "ratificationtimestamp";
        default:
            return null;
        }
    }

}
