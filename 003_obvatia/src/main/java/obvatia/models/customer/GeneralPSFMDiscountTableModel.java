/*
 * Presents product, size and finishing-method discounts as a fifteen-column read-only table,
 * building each cell from the discount row and its three linked objects. Descriptions come in the
 * current language, and user names are looked up through the app server by stored user ID. The
 * three ratification columns are visible only when the plant of the current business unit has the
 * PRICERATIFICATION module, which is checked once in the constructor. updateVisibleRows rebuilds
 * the list of shown row positions. When only active entries are wanted, it keeps just the latest
 * already-started discount for each product, size and finishing-method combination.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.IPSFMDiscount;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class GeneralPSFMDiscountTableModel extends ABSPOActiveChildTableModel {
    
    /**
     * Resource bundle for column headers, loaded on the first getColumnName call and reused after
     * that.
     */
    ABSResourceBundle res;
    
    /**
     * Set once at construction; it stays false when the module check throws, and the ratification
     * columns are then hidden.
     */
    protected boolean hasPriceRatification = false;
    
    public GeneralPSFMDiscountTableModel() {
        super();
        try {
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "PRICERATIFICATION");
        } catch (Exception ex) {
            // A failed check is only logged, so the table still opens, without the ratification
            // columns.
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
        }
    }
    
    @Override
    public Object getValueAtColumn(IPOChild _po, int _col) {
        // Any of the three links may be null; each code and description column guards its own
        // object and yields an empty cell instead of failing.
        IPSFMDiscount po = (IPSFMDiscount)_po;
        Product pr = po.getProduct();
        SizeDefinition sd = po.getSizeDefinition();
        FinishingMethod fm = po.getFinishingMethod();
        switch(_col) {
            case 0:
                return pr == null ? null : pr.getCode();
            case 1:
                // The description lookup runs twice, once for the null test and once for the
                // value, and a missing description for the current language also leaves the cell
                // null.
                return pr == null || pr.getDescription(
                        ABSSettings.getCurrentLanguage()) == null ? null
                        : pr.getDescription(
                        ABSSettings.getCurrentLanguage()).getDescription();
            case 2:
                return sd == null ? null : sd.getCode();
            case 3:
                return sd == null || sd.getDescription(
                        ABSSettings.getCurrentLanguage()) == null ? null
                        : sd.getDescription(
                        ABSSettings.getCurrentLanguage()).getDescription();
            case 4:
                return fm == null ? null : fm.getCode();
            case 5:
                return fm == null || fm.getDescription(
                        ABSSettings.getCurrentLanguage()) == null ? null
                        : fm.getDescription(
                        ABSSettings.getCurrentLanguage()).getDescription();
            case 6:
                return po.getDiscount();
            case 7:
                return po.getStartDate();
            case 8:
                // Columns 8, 10 and 13 turn stored user IDs into names through the app server on
                // every cell read, for the last change, the creation and the ratification
                // respectively.
                return ProxyAppServer.getInstance().getSysUserName(po.getSystemUserID());
            case 9:
                return po.getTimestamp();
            case 10:
                return ProxyAppServer.getInstance().getSysUserName(po.getCreationUserID());
            case 11:
                return po.getCreationTimestamp();
            case 12:
                return po.getRatificationStartDate();
            case 13:
                return ProxyAppServer.getInstance().getSysUserName(po.getRatificationUserID());
            case 14:
                return po.getRatificationTimestamp();
            default:
                return null;
        }
    }
    
    /**
     * The table is read-only: isCellEditable always returns false, and any value passed here is
     * ignored.
     */
    @Override
    public void setValueAt(Object _o, int _row, int _col) {
    }
    
    @Override
    public boolean isCellEditable(int _row, int _col) {
        return false;
    }
    
    @Override
    public int getColumnCount() {
        return 15;
    }
    
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 12 to 14 hold ratification data and depend on the module flag; every other
        // column is always shown.
        if(columnIndex == 12 || columnIndex == 13 || columnIndex == 14)
            return hasPriceRatification;
        else
            return true;
    }
    
    @Override
    public String getColumnName(int _col) {
        if(res == null) {
            res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        }
        switch(_col) {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Description");
            case 2:
                return res.getString("Size_Code");
            case 3:
                return res.getString("Size");
            case 4:
                return res.getString("Finishing_Method_Code");
            case 5:
                return res.getString("Finishing_Method");
            case 6:
                return res.getString("Discount");
            case 7:
                return res.getString("Start_Date");
            case 8:
                return res.getString("System_User");
            case 9:
                return res.getString("Timestamp");
            case 10:
                return res.getString("colCreationUser");
            case 11:
                return res.getString("colCreationTimestamp");
            case 12:
                return res.getString("colRatificationDate");
            case 13:
                return res.getString("colRatificationUser");
            case 14:
                return res.getString("colRatificationTimestamp");
            default:
                return "";
        }
    }
        
    @Override
    public Class getColumnClass(int _col) {
        // Discount is a Double, the start and ratification start dates are SQL dates and the three
        // audit times are timestamps; everything else, including unknown indexes, is a String.
        switch(_col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return Double.class;
            case 7:
                return Date.class;
            case 8:
                return String.class;
            case 9:
                return Timestamp.class;
            case 10:
                return String.class;
            case 11:
                return Timestamp.class;
            case 12:
                return Date.class;
            case 13:
                return String.class;
            case 14:
                return Timestamp.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnProperty(int _col) {
        // No column of this model has a property name.
        return null;
    }

    @Override
    public void updateVisibleRows() {
        // today keeps the current time of day, so a start date counts as started once it lies
        // before this moment.
        Calendar calendar = Calendar.getInstance();
        Date today = new Date(calendar.getTime().getTime());
    
        // visibleIndexes holds positions in objectList; index counts every entry, deleted ones
        // included, so the positions stay aligned with the backing list.
        visibleIndexes = new ArrayList<Integer>();
        Iterator<IPSFMDiscount> it = objectList.iterator();
        for (int index = 0; it.hasNext(); index++) {
            IPSFMDiscount gd = it.next();
            // Entries flagged 'D' are never shown.
            if (gd.getDbFlag() != 'D') {
                if (!showOnlyActive) {
                    visibleIndexes.add(index);
                }
                else {
                    // With showOnlyActive, discounts not yet started are hidden. Example: for one
                    // combination with starts ten days ago, three days ago and in two days, only
                    // the one from three days ago stays visible.
                    if (gd.getStartDate().before(today)) {
                        // maybe there is some other discount with a greater
                        // start date already in the past for the same combination
                        boolean foundOneDiscountMoreUpToDate = false;
                        // This is a second full pass over the list for each started entry: the
                        // entry is dropped as soon as a non-deleted entry for the same product,
                        // size and finishing method has a later start that is also already past.
                        Iterator<IPSFMDiscount> itBetter = objectList.iterator();
                        while (itBetter.hasNext() && !foundOneDiscountMoreUpToDate) {
                            IPSFMDiscount gdBetter = itBetter.next();
                            if (gdBetter.getDbFlag() != 'D' && gdBetter.getProduct().equals(gd.getProduct()) &&
                                    gdBetter.getSizeDefinition().equals(gd.getSizeDefinition()) &&
                                    gdBetter.getFinishingMethod().equals(gd.getFinishingMethod()) &&
                                    gdBetter.getStartDate().before(today) &&
                                            gd.getStartDate().before(gdBetter.getStartDate())) {
                                foundOneDiscountMoreUpToDate = true;
                            }
                        }
                        if (!foundOneDiscountMoreUpToDate) {
                            visibleIndexes.add(index);
                        }
                    }
                }
            }
        }
        // Listeners are told that the data changed, so the view redraws from the new index list.
        fireTableDataChanged();
    }
}
