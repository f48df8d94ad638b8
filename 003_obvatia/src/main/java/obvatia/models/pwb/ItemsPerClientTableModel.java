/*
 * Shows unique residential items in a read-only table of 23 columns, with headers from the
 * "ItemsPerClient_Res" bundle. Each row is a UniqueResidentialItem. The product, size, finishing,
 * specific washing process and specific colour columns are filled only when the row is the
 * UniqueResidentialItemProduct subtype; for plain items they return null. Status and stay
 * descriptions come through two static caches shared by all instances, which load missing entries
 * from the delivery and garment managers. Descriptions use ABSSettings.getCurrentLanguage().
 * getValueAt, getColumnName and getColumnClass must keep the same index order.
 */
package obvatia.models.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

public class ItemsPerClientTableModel extends ABSPOTableModel
{
	/**
	 * The bundle is static, so it is loaded once for the class. It supplies the headers and the
	 * "multiple" text of the flag column.
	 */
	static ABSResourceBundle res = ABSResourceBundle.getBundle("ItemsPerClient_Res");

        public Object getValueAt(int row, int col)
        {
            UniqueResidentialItem uri = (UniqueResidentialItem)getObjectAt(row);
            // urip stays null for items that are not the product subtype. The product-based
            // columns check it first and return null.
            UniqueResidentialItemProduct urip = null;
            if (uri instanceof UniqueResidentialItemProduct)
                urip = (UniqueResidentialItemProduct)uri;
            switch(col)
            {
                // Returns the product code, or null when the item has no product.
                case 0: if (null == urip) return null;
                        return (urip.getProduct() == null) ? null : urip.getProduct().getCode();
                case 1: if (null == urip) return null;
                        Product prod = urip.getProduct();
                        if (null == prod) return null;
                        // Uses the description in the current language. When the product exists
                        // but has no description in that language, the cell gets an empty string
                        // instead of null.
                        DescriptionObject d = prod.getDescription(ABSSettings.getCurrentLanguage());
                        if (null == d) return "";
                        return d.getDescription();
                case 2: if (null == urip) return null;
                        return (urip.getSizeDefinition() == null) ? null : urip.getSizeDefinition().getCode();
                case 3: if (null == urip) return null;
                        return (urip.getFinishingMethod() == null) ? null : urip.getFinishingMethod().getCode();
                case 4: return uri.getPrimaryid();
                // The Status comes from the cache, looked up by the id of the item's status, so
                // its description is read from the cached object.
                case 5: Status status = getStatus(uri.getStatus().getID());
                        if (null == status) return null;
                        // d is the variable declared in case 1. All switch cases share one scope,
                        // so it is reassigned here without a new declaration.
                        d = status.getDescription(ABSSettings.getCurrentLanguage());
                        if (null == d) return "";
                        return d.getDescription();
                case 6: Stay stay = getStay(uri.getStay().getID());
                        if (null == stay) return null;
                        d = stay.getDescription(ABSSettings.getCurrentLanguage());
                        if (null == d) return "";
                        return d.getDescription();
                // With no flags, the cell is empty. With more than one, it shows the localized
                // "multiple" text. With exactly one, it shows that flag's code; for example, three
                // flags show "multiple".
                case 7: ArrayList flags = uri.getAllUniqueResidentialItemFlags();
                        if ( (null == flags) || (0 == flags.size()) ) return "";
                        if (1 < flags.size())
                            return res.getString("multiple");
                        else
                            return ((Flag)flags.get(0)).getCode();
                case 8: return uri.getPrintDate();
                case 9: return uri.getNumberOfWashes();
                // Shows the system user's name from the application server proxy.
                case 10: return ProxyAppServer.getInstance().getSysUserName(uri.getSystemUserID());
                case 11: return uri.getTimestamp();
                case 12: return uri.getRemark();
                case 13: return uri.getLastInScanDate();
                case 14: return uri.getLastOutScanDate();
                case 15: return uri.getLastRewashDate();
                case 16: return uri.getNumberOfRewashes();
                case 17: return uri.getNumberOfRepairs();
                case 18: return uri.getLastChangeDate();
                // Returns the specific washing process code. It is null for plain items or when no
                // process is set.
                case 19: return (urip != null && urip.getSpecificWashingProcess() != null) ? urip.getSpecificWashingProcess().getCode() : null;
                // This returns the text of the description for the current language, matching
                // the String column class.
                case 20: if (urip == null || urip.getSpecificWashingProcess() == null) return null;
                        // Returns the description text for the current language, or null when
                        // there is none.
                        d = urip.getSpecificWashingProcess().getDescription(ABSSettings.getCurrentLanguage());
                        return (null == d) ? null : d.getDescription();
                // Returns the specific colour code. It is null for plain items or when no colour
                // is set.
                case 21: return (urip != null && urip.getSpecificColor() != null) ? urip.getSpecificColor().getCode() : null;
                case 22: if (urip == null || urip.getSpecificColor() == null) return null;
                        d = urip.getSpecificColor().getDescription(ABSSettings.getCurrentLanguage());
                        return (null == d) ? null : d.getDescription();
                default: return null;
            }
        }

        /**
         * Ignores every value. Together with isCellEditable returning false, the table never
         * changes an item.
         */
        public void setValueAt(Object value, int row, int col)
        {
            return;
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        public int getColumnCount()
        {
            // The 23 columns are indices 0 to 22, and each of the three switches needs a case for
            // every one of them.
            return 23;
        }

        public String getColumnName(int col)
        {
            switch(col)
            {
                case 0: return res.getString("lblProduct_txt");
                case 1: return res.getString("lblDescription");
                case 2: return res.getString("lblSize");
                case 3: return res.getString("lblFinishing");
                case 4: return res.getString("lblIDCode");
                case 5: return res.getString("lblStatus");
                case 6: return res.getString("lblStay");
                case 7: return res.getString("lblFlag");
                case 8: return res.getString("lblPrintDate");
                case 9: return res.getString("lblNumberWashed");
                case 10: return res.getString("lblSystemUser");
                case 11: return res.getString("lblTimestamp");
                case 12: return res.getString("lblRemark");
                case 13: return res.getString("lblLastInscanDate");
                case 14: return res.getString("lblLastOutscanDate");
                case 15: return res.getString("lblLastRewashDate");
                case 16: return res.getString("lblNumberOfRewashes");
                case 17: return res.getString("lblNumberOfRepairs");
                case 18: return res.getString("lblLastChangeDate");
                case 19: return res.getString("lblSpecWashProcessCode");
                case 20: return res.getString("lblSpecWashProcessDesc");
                case 21: return res.getString("lblSpecColorCode");
                case 22: return res.getString("lblSpecColorDesc");
                default: return "";
            }
        }

        /**
         * Column classes: Date for the print, scan, rewash and last-change dates; Integer for the
         * wash, rewash and repair counts; Timestamp for column 11; String for all the rest.
         */
        public Class getColumnClass(int col)
        {
            switch(col)
            {
                case 0: return String.class;
                case 1: return String.class;
                case 2: return String.class;
                case 3: return String.class;
                case 4: return String.class;
                case 5: return String.class;
                case 6: return String.class;
                case 7: return String.class;
                case 8: return Date.class;
                case 9: return Integer.class;
                case 10: return String.class;
                case 11: return Timestamp.class;
                case 12: return String.class;
                case 13: return Date.class;
                case 14: return Date.class;
                case 15: return Date.class;
                case 16: return Integer.class;
                case 17: return Integer.class;
                case 18: return Date.class;
                case 19: return String.class;
                case 20: return String.class;
                case 21: return String.class;
                case 22: return String.class;
                default: return String.class;
            }
        }

    /**
     * Keyed by the id written as a decimal string; for example, id 12 is stored under "12". It is
     * static, so every instance shares it, and this class never removes entries.
     */
    private static Hashtable stayTable = new Hashtable();
    /**
     * A cached Stay is returned at once. Otherwise it is loaded from the garment manager and
     * stored. On any exception, ExceptionHandler.handle is called and null is returned without
     * caching, so a later call tries the load again. A null load result also ends on this path,
     * because Hashtable.put rejects a null value.
     */
    private Stay getStay(long stay_ID)
    {
        Stay stay = (Stay)stayTable.get("" + stay_ID);
        if (null != stay)
        {
            return stay;
        }
        try
        {
            stay = (Stay)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(stay_ID,Stay.class);
            stayTable.put("" + stay_ID,stay);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return null;
        }
        return stay;
    }

    /**
     * Status cache: same key format and sharing as stayTable, holding Status objects instead.
     */
    private static Hashtable statusTable = new Hashtable();
    /**
     * Works like getStay, but loads from the delivery manager. A failed load is handled, returns
     * null and is not cached.
     */
    private Status getStatus(long status_ID)
    {
        Status status = (Status)statusTable.get("" + status_ID);
        if (null != status)
        {
            return status;
        }
        try
        {
            status = (Status)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(status_ID,Status.class);
            statusTable.put("" + status_ID,status);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return null;
        }
        return status;
    }

}
