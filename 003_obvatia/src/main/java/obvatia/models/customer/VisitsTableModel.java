/*
 * Presents Stop objects as a 21-column table of visit history, drawing on each stop's route
 * control, route, proof-of-visit record and driver. getColumnProperty, getColumnName,
 * getColumnClass and getValueAt are parallel switches over the same column numbers, so adding or
 * moving a column means changing all four, and getColumnCount, together. Cell values come from
 * getter chains, and a NullPointerException anywhere in a chain turns that cell into null.
 */
package obvatia.models.customer;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class VisitsTableModel extends ABSPOTableModel
{
    /**
     * Column headers come from the standard delivery resource bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

    /**
     * Maps each column to a property name of Stop. The system user and timestamp columns have no
     * property name and return null, as do unknown columns.
     */
    public String getColumnProperty(int col)
    {
        switch (col)
        {
            case 0:
                return "weekNumberOfDrivingDate"; //WeekNr
            case 1:
                return "routeNumber"; //Route Number
            case 2:
                return "routeDescription"; //Route Description
            case 3:
                return "drivingDayDescription"; //DrivingDay Code
            case 4:
                return "drivingDate"; // Driving Date
            case 5:
                return "departureTime"; //Departure Time
            case 6:
                return "reasoncodeDesc"; //reason code
            case 7:
                return "povhVisitDate"; //proof of visit date
            case 8:
                return "povhBarcode"; //proofofvisithistory.Barcode
            case 9:
                return "povhIsScanned"; //proofofvisithistory.IsScanned
            case 10:
                return "driverName"; //Rijder naam en employee number
            case 11:
                return "hasContact"; //geslaagd/niet geslaagd
            case 12:
                return "stopNumber"; //StopNumber
            case 13:
                return "routeListInstructions"; // Packing Instructions
            case 14:
                return "arrivalTime"; // Arrival Time
            case 15:
                return "travelMinutes"; // Travel Minutes
            case 16:
                return "visitMinutes"; //Visit minute
            case 17:
                return null; //System User
            case 18:
                return null; //Timestamp
            case 19: // status
                return "status";
            case 20:
                return "soilcountstartdate";
            default:
                return null;
        }
    }
    
    /**
     * Headers are looked up in the bundle on every call; unknown columns get an empty header.
     */
    public String getColumnName(int col)
    {
        switch (col)
        {
            case 0:
                return res.getString("lblWeekNr"); //WeekNr
            case 1:
                return res.getString("lblRouteNumber"); //Route Number
            case 2:
                return res.getString("lblRouteDescription"); //Route Description
            case 3:
                return res.getString("lblDrivingDateCode"); //DrivingDay Code
            case 4:
                return res.getString("lblDrivingDate1"); // Driving Date
            case 5:
                return res.getString("lblDepartureTime"); //Departure Time
            case 6:
                return res.getString("lblCancelReason"); //reason code
            case 7:
                return res.getString("lblProofOfDelivery"); //proof of visit date
            case 8:
                return res.getString("lblBarcode"); //proofofvisithistory.Barcode
            case 9:
                return res.getString("lblScanned"); //proofofvisithistory.IsScanned
            case 10:
                return res.getString("lblDriver"); // Driver Name
            case 11:
                return res.getString("lblContact"); //Geslaagd/geffaald
            case 12:
                return res.getString("StopNumber"); //StopNumber
            case 13:
                return res.getString("lblRemarkForPackingInstructions_Text"); // Packing Instructions
            case 14:
                return res.getString("Arrival_Time"); // Arrival Time
            case 15:
                return res.getString("Travel_Minutes"); // Travel Minutes
            case 16:
                return res.getString("Visit_Minutes"); //Visit minute
            case 17:
                return res.getString("lblSystem_user1"); //System User
            case 18:
                return res.getString("lblTimestamp1"); //Timestamp
            case 19: // status
                return res.getString("lblStatus");
            case 20:
                return res.getString("lblSoilCountStartDate");
            default:
                return "";
        }
    }


    /**
     * Must equal the highest case index plus one in the column switches; 21 covers columns 0 to
     * 20.
     */
    public int getColumnCount()
    {
        return 21;
    }

    /**
     * The declared classes must match what getValueAt returns for each column; for example, column
     * 1 is Long because the route number is cast to long there.
     */
    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return Integer.class;
            case 1:
                return Long.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return Date.class;
            case 5:
                return Time.class;
            case 6:
                return String.class; //Reasoncode
            case 7:
                return Timestamp.class;
            case 8:
                return String.class;
            case 9:
                return Boolean.class;
            case 10:
                return String.class;
            case 11:
                return Boolean.class;
            case 12:
                return Integer.class;
            case 13:
                return String.class;
            case 14:
                return Time.class;
            case 15:
                return Integer.class;
            case 16:
                return Integer.class;
            case 17:
                return String.class;
            case 18:
                return Timestamp.class;
            case 19:
                return Integer.class;
            case 20:
                return Date.class;
            default:
                return String.class;
        }

    }

    public Object getValueAt(int row, int col)
    {
        // Row objects are cast to Stop outside the try block, so a row of another type throws
        // ClassCastException instead of yielding null.
        Stop stop = (Stop) getObjectAt(row);
        String EMPTY = "";
        // Driving day and reason code descriptions are taken in the current UI language.
        Language l = ABSSettings.getCurrentLanguage();

        try
        {
            switch (col)
            {
                case 0:
                    // The week number is derived from the route control's driving date by
                    // ABSUtil.getWeekNumber.
                    return ABSUtil.getWeekNumber(stop.getRouteControl().getDrivingDate());
                case 1:
                    // Cast to long so the boxed value is a Long, matching getColumnClass.
                    return (long) stop.getRouteControl().getRoute().getRouteNumber();
                case 2:
                    return stop.getRouteControl().getRoute().getDescription();
                case 3:
                {
                    // A driving day without a description in the current language yields null
                    // instead of an exception.
                    String hlp = stop.getRouteControl().getRoute().getDrivingDay().getDescription(l) != null ?
                            stop.getRouteControl().getRoute().getDrivingDay().getDescription(l).getDescription() : null;
                    return hlp;
                }
                case 4:
                    return stop.getRouteControl().getDrivingDate();
                case 5:
                    return stop.getDepartureTime();
                case 6:
                {
                    // No reason code gives an empty string, while a reason code lacking a
                    // description in this language gives null.
                    if (stop.getReasonCode() != null)
                    {
                        String hlp = stop.getReasonCode().getDescription(l) != null ?
                                stop.getReasonCode().getDescription(l).getDescription() : null;
                        return hlp;
                    } else
                    {
                        return EMPTY;
                    }
                }
                case 7:
                {
                    // Without a proof-of-visit record this column shows ABSUtil.getABSMaxDate()
                    // instead of null; the barcode and scanned columns fall back to an empty
                    // string and false.
                    if (stop.getProofOfVisitHistory() != null)
                    {
                        return stop.getProofOfVisitHistory().getVisitDateTime();
                    } else
                    {
                        return ABSUtil.getABSMaxDate();
                    }
                }
                case 8:
                {
                    if (stop.getProofOfVisitHistory() != null)
                    {
                        return stop.getProofOfVisitHistory().getBarcode();
                    } else
                    {
                        return EMPTY;
                    }
                }
                case 9:
                {
                    if (stop.getProofOfVisitHistory() != null)
                    {
                        return stop.getProofOfVisitHistory().isScanned();
                    } else
                    {
                        return false;
                    }
                }
                case 10:
                {
                    if (stop.getRouteControl().getDriver() != null)
                    {
                        // Shown as employee number, then " - ", then name; a route control without
                        // a driver gives an empty string.
                        return stop.getRouteControl().getDriver().getEmployeeNumber() + " - " +
                                stop.getRouteControl().getDriver().getName();
                    } else
                    {
                        return EMPTY;
                    }
                }
                case 11:
                    return stop.isHasContact();
                case 12:
                    return stop.getStopNumber();
                case 13:
                    return stop.getRouteListInstructions();
                case 14:
                    return stop.getArrivalTime();
                case 15:
                    return stop.getTravelMinutes();
                case 16:
                    return stop.getVisitMinutes();
                case 17:
                    // Resolves the system user ID to a name through the application server proxy
                    // each time this cell is read.
                    return ProxyAppServer.getInstance().getSysUserName(stop.getSystemUserID());
                case 18:
                    return stop.getTimestamp();
                case 19:
                    return stop.getStatus();
                case 20:
                    return stop.getSoilCountStartDate();
                default:
                    return null;
            }
        } catch (NullPointerException e)
        {
            // A null anywhere in a getter chain, such as a stop without a route control or route,
            // makes only this cell null instead of failing the whole table.
            return null;
        }
    }
}
