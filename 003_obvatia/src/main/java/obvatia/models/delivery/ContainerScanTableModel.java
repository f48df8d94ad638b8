/*
 * Shows container scan records as a 22-column read-only table. Descriptions are taken in the
 * current language, stay and transaction type fall back to factory descriptions, user names are
 * resolved through the app server, and customer and department cells are guarded for scans with no
 * distribution point. Column 20 wraps the scan timestamp together with the scan ID in
 * TimestampWrapper. A row sorter can then order that column by time with the ID as tie-breaker,
 * while the cell shows formatted text.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;

public class ContainerScanTableModel extends ABSPOTableModel {

    /**
     * Supplies the header text by key; an unknown column index gets an empty header.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");

    @Override
    public Object getValueAt(int row, int col) {
        // Each row must be a ContainerScan.
        ContainerScan containerscan = (ContainerScan) getObjectAt(row);

        switch (col) {
            case 0: return containerscan.getPrimaryID();
            case 1: return containerscan.getSecondaryID();
            case 2: return containerscan.getScanStation();
            case 3: return containerscan.isCustomerOwned();
            case 4: return containerscan.getYear();
            case 5: return containerscan.getWeek();
            case 6: return containerscan.getDayNo();
            case 7: 
                // When the container type has no description in the current language the cell is
                // empty; there is no factory fallback for this column.
                if (containerscan.getContainerType().getDescription(ABSSettings.getCurrentLanguage()) != null)
                    return containerscan.getContainerType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                return "";
            case 8: return containerscan.getTareWeight();
            case 9: return ProxyAppServer.getInstance().getSysUserName(containerscan.getSystemUserID());
            case 10: return containerscan.getTimestamp();
            case 11: return containerscan.getBusinessUnit().getCode();
            case 12: 
                // A scan without a distribution point has no customer, so this Long column shows
                // null.
                if (containerscan.getDistributionPoint() != null)
                    return containerscan.getDistributionPoint().getDepartment().getCustomer().getNumber();
                else
                    return null;
            case 13: return containerscan.getContainerType().getCode();
            case 14: 
                // The language description is used only when it exists and is not blank. For
                // example, a description of "  " falls back to the stay's factory description.
                if (containerscan.getStay().getDescription(ABSSettings.getCurrentLanguage()) != null && containerscan.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null && !containerscan.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().equals(""))
                    return containerscan.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                else
                    return containerscan.getStay().getFactoryDescription();
            case 15: 
                // The department number is null when the scan has no distribution point.
                if (containerscan.getDistributionPoint() != null)
                    return containerscan.getDistributionPoint().getDepartment().getNumber();
                else
                    return null;
            case 16: 
                // The String columns that depend on the distribution point show an empty string
                // instead of null when it is missing.
                if (containerscan.getDistributionPoint() != null)
                    return containerscan.getDistributionPoint().getDepartment().getCustomer().getName();
                else
                    return "";
            
            case 17: 
                if (containerscan.getDistributionPoint() != null)
                    return containerscan.getDistributionPoint().getDepartment().getDescription();
                else
                    return "";
                
            case 18:
                // A previous stay is optional and shows empty when absent.
                if (containerscan.getPrevStay() != null)
                {
                    return containerscan.getPrevStay().getFactoryDescription();
                }
                else
                {
                    return "";
                }
                
            case 19:
                return containerscan.getBusinessUnit().getDescription();
            case 20:
                // A new wrapper is built on every read. It pairs the scan time with the scan ID so
                // that sorting stays stable for equal times.
                return new TimestampWrapper(containerscan.getID(), containerscan.getScanTimestamp());
            case 21:
                // Same rule as for the stay: a blank or missing language description falls back to
                // the transaction type's factory description.
                if (containerscan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()) != null && containerscan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription()!= null && !containerscan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().equals(""))
                    return containerscan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                else
                    return containerscan.getTransactionType().getFactoryDescription();
            
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        // This count must match the cases in getValueAt, getColumnName and getColumnClass.
        return 22;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0: return res.getString("lblPrimaryID");
            case 1: return res.getString("lblSecondaryID");
            case 2: return res.getString("lblScanStation");
            case 3: return res.getString("lblCustomerOwned");
            case 4: return res.getString("lblYear");
            case 5: return res.getString("lblWeek");
            case 6: return res.getString("lblDayNo");
            case 7: return res.getString("lblContainerTypeDesc");
            case 8: return res.getString("lblTareWeight");
            case 9: return res.getString("lblSystemUserID");
            case 10: return res.getString("lblTimestamp");
            case 11: return res.getString("lblBusinessUnit");
            case 12: return res.getString("lblCustomer");
            case 13: return res.getString("lblContainerType");
            case 14: return res.getString("lblStay");
            case 15: return res.getString("lblDepartment_Text");
            case 16: return res.getString("lblCustomerName");
            case 17: return res.getString("lblDepartmentDesc");
            case 18: return res.getString("lblPrevStay");
            case 19: return res.getString("lblBusinessUnitDesc");
            case 20: return res.getString("lblScanTimeStamp");
            case 21: return res.getString("lblTransactionType");
        }
        return "";
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return Boolean.class;
            case 4: return Integer.class;
            case 5: return Integer.class;
            case 6: return Integer.class;
            case 7: return String.class;
            case 8: return Double.class;
            case 9: return String.class;
            case 10: return java.sql.Timestamp.class;
            case 11: return String.class;
            case 12: return Long.class;
            case 13: return String.class;
            case 14: return String.class;
            case 15: return Long.class;
            case 16: return String.class;
            case 17: return String.class;
            case 18: return String.class;
            case 19: return String.class;
            // Declaring the wrapper class lets a row sorter compare this column through
            // TimestampWrapper.compareTo instead of as strings.
            case 20: return TimestampWrapper.class;
            case 21: return String.class;
        }
        return String.class;
    }

    @Override
    public String getColumnProperty(int col) {
        // Property names exist only for columns read straight from a scan field; derived columns
        // such as 7, 9 and 10, and all indexes from 11 up, return null.
        switch (col) {
            case 0: return "primaryID";
            case 1: return "secondaryID";
            case 2: return "scanStation";
            case 3: return "customerOwned";
            case 4: return "year";
            case 5: return "week";
            case 6: return "dayNo";
            case 7: return null;
            case 8: return "tareWeight";
            case 9: return null;
            case 10: return null;
        }
        return null;
    }

    /**
     * A single immutable formatter shared by every wrapper; its pattern gives second precision
     * with a 24-hour clock.
     */
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * This is a non-static inner class, so each wrapper keeps a reference to its model. It is
     * comparable only with other wrappers.
     */
    public class TimestampWrapper implements Comparable<TimestampWrapper> {

        private long id;
        private Timestamp timestamp;

        public TimestampWrapper(long id, Timestamp timestamp) {
            this.id = id;
            this.timestamp = timestamp;
        }

        @Override
        public int compareTo(TimestampWrapper o) {
            // If the other value is null, the result is 0. A missing time sorts before any present
            // time, and two missing times are ordered by ID.
            if (o != null) {
                if (this.timestamp == null || o.timestamp == null) {
                    if (this.timestamp != null) {
                        return 1;
                    } else if (o.timestamp != null) {
                        return -1;
                    }
                    return Long.compare(this.id, o.id);
                }
                // When both times have the same millisecond, the IDs decide the order. For
                // example, IDs 5 and 9 at the same time give -1.
                if (this.timestamp.getTime() == o.timestamp.getTime()) {
                    if (this.id > o.id) {
                        return 1;
                    } else if (this.id < o.id) {
                        return -1;
                    }
                }
                // Times are compared by getTime milliseconds, so differences below a millisecond
                // count as equal. The final 0 is reached only for equal times and equal IDs.
                if (this.timestamp.getTime() < o.timestamp.getTime()) {
                    return -1;
                } else if (this.timestamp.getTime() > o.timestamp.getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            // A missing scan time shows as an empty cell, although it still takes part in sorting.
            if (timestamp == null) {
                return "";
            }
            // The timestamp is turned into local date-time and formatted with the shared
            // year-month-day hour-minute-second pattern.
            return timestamp.toLocalDateTime().format(formatter);
        }
    }
}
