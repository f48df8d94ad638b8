package obvatia.bl.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryAmntDetails;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class contains all the business logic related to delivery schemes
 * It is basically an extension of the functionality included in a DeliveryScheme domain object.
 */

@Service
@Scope("prototype")
public class DeliverySchemeProcedures implements MethodObject {
    private DeliveryScheme deliveryScheme;
    private IPDCustomer pdCustomer;
    private IPDDepartment pdDepartment;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDRoute pdRoute;
    private IPDStop pdStop;
    private IPDDeliveryScheme pdDeliveryScheme;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;

    private HelperService helperService;
    private static final int NO_OF_YEARS_IN_FUTURE_TO_SEARCH_FOR = 3;

    
    public DeliverySchemeProcedures() {
    }


    /**
     * Check if delivery scheme is valid for the given date
     *
     * @param date
     * @param delSchemes
     * @return
     */
    public boolean isDateInDelSchemeList(java.sql.Date date, ArrayList delSchemes) throws ServerArchipelException {
        if (delSchemes != null && delSchemes.size() > 0) {
            Iterator itd = delSchemes.iterator();
            DeliveryScheme ds = null;
            int year = ABSUtil.getYearNumberOfWeek(date);
            int week = ABSUtil.getWeekNumber(date);
            while (itd.hasNext()) {
                ds = (DeliveryScheme) itd.next();
                // Any one scheme that delivers in the ISO-style week of the date is enough. The
                // weekday is not checked here.
                if (this.isWeekDeliveryWeek(year, week, ds.getFrequency(), ds.getOffsetWeek()))
                    return true;
            }
        }
        return false;
    }


    public Date getNextDeliveryDate(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays) throws ServerArchipelException {
        return getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, -1);
    }

    public Date getNextDeliveryDateInclMovedInStops(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long onlyDeliverySchemeId, long deliveryPointID) throws ServerArchipelException {
        java.sql.Date nextDate = getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, onlyDeliverySchemeId);
        // A stop moved in before the next scheduled delivery comes first.
        Stop movedIn = pdRoute.getNextDateFromMovedInStops(date, nextDate, customerID, deliveryPointID);
        if (movedIn != null && movedIn.getRouteControl() != null && movedIn.getRouteControl().getDrivingDate() != null)
            return movedIn.getRouteControl().getDrivingDate();
        return nextDate;
    }

    public Date getNextDeliveryDate(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long onlyDeliverySchemeId) throws ServerArchipelException {
        return getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, onlyDeliverySchemeId, false, -1, -1, -1);
    }

    public Date getNextDeliveryDate(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long onlyDeliverySchemeId, boolean perPLPC, long productID, long sizeDefinitionID, long fmID) throws ServerArchipelException {
        return getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, onlyDeliverySchemeId, perPLPC, productID, sizeDefinitionID, fmID, false);
    }

    /**
     * This method returns the closest date - in the future - or today for a
     * certain delivery (visit).
     * <p/>
     * A valid date can be determined using the following procedure:
     * 1.  Determine all possible delivery days for the set of delivery schemes
     * associated to a department of a certain customer.
     * 2.  For every of these delivery days, the closest date is found using the
     * following rules:
     * IF day is smaller than the current day THEN visit = next week
     * IF day is larger than the current day THEN visit = this week
     * 3.  Each date is checked against a number of settings which can influence
     * the outcome of the check:<br>
     * a)  The delivery scheme defined in the BU/process settings:
     * - IF {@code scheme#frequency > 1} THEN {@code date#week} must pass the
     * {@link DeliverySchemeProceduresUtil#getFirstDeliveryWeekForYear}
     * check for the current year<br>
     * - IF {@code scheme#frequency == 1} THEN every week applies<br>
     * b)  The non-business days for a customer:
     * - IF a date is a non-business day for a customer THEN try again on
     * the next week
     *
     * @param date the current date (today)
     * @return the closest date, excluding non-business days (holidays, weekends, ..) and odd/even weeks
     * @throws ServerArchipelException
     */
    public Date getNextDeliveryDate(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long onlyDeliverySchemeId, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk) throws ServerArchipelException {

        // deliveryScheme is reset first, so it stays null after an early return or an exception.
        // Callers that check it after the call see no stale scheme from an earlier call.
        deliveryScheme = null;

        if (customerID <= 0)
            return null;

        // get the visitDays from the sdl when outscanning bulk
        ArrayList visitDays = new ArrayList();

        // Visit days are looked up in order. Bulk outscan uses the standard delivery amounts
        // first, then the PLPC delivery days, then customer visit days for merchandise type 1 when
        // the type is 3, and finally customer visit days for the given type. Each step runs only
        // while the list is still empty.
        if (isOutscanBulk) {
            visitDays = pdStandardDeliveryAmntDetails.getDeliveryDaysBasedOnSDL(customerID, productID, sizeDefinitionID, fmID);
        }

        // For PLPC, fetch Valid from PLPC if available,
        // for when there is one for specific date, we want the
        // delivery days to be fetched from there.
        if (perPLPC && visitDays.size() == 0) {
            // Don't throw error (-> true) below and return null, we will fetch the full collection first
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, fmID, -1, false, false, false, false, true);
            if (plpc != null && plpc.getDeliveryDays() != null && plpc.getDeliveryDays().size() > 0)
                for (Iterator itDays = plpc.getDeliveryDays().iterator(); itDays.hasNext(); )
                    visitDays.add(((DeliveryDay) itDays.next()).getDayNumber());
        }

        // For type 3 the type-1 visit days are tried first. The general lookup below then runs
        // with type 3 only if those are empty.
        if (visitDays.size() == 0 && typeOfMerchandise == 3)
            visitDays = pdCustomer.getVisitDaysOfCustomer(customerID, departmentID, 1);

        if (visitDays.size() == 0)   // normal
            visitDays = pdCustomer.getVisitDaysOfCustomer(customerID, departmentID, typeOfMerchandise);


        long customerNo = pdCustomer.getCustomerNumberById(customerID);
        long departmentNo = pdDepartment.getDepartmentNumberById(departmentID);


        // Having no visit days at all is treated as a configuration error, not as a null result.
        // For type 2 the message uses the garment variant of the text. The number parts are left
        // out when the lookup returned -1 or less.
        if (visitDays == null || visitDays.size() == 0) {

            ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res", AppServer.getCurrentSession().getLocale());

            String txtCustomer = res.getString("txtCustomer");
            String txtDepartment = res.getString("txtDepartment");

            String msg = txtCustomer + " " +
                    (customerNo > -1 ? " " + customerNo + " " : " ") +
                    (departmentNo > -1 ? " " + txtDepartment + " " + departmentNo + " " : " ") +
                    res.getString("msgNoVisitDays");
            if (typeOfMerchandise == 2) {
                msg = txtCustomer +
                        (customerNo > -1 ? " " + customerNo + " " : " ") +
                        (departmentNo > -1 ? " " + txtDepartment + " " + departmentNo + " " : " ") +
                        res.getString("msgNoGarmentVisitDays");
            }
            throw new ServerArchipelException(msg, msg);
        }
        // A null date means the current system time is used as the reference.
        java.util.Date currentDate = new java.util.Date((date != null ? date.getTime() : System.currentTimeMillis()));
        Integer dayno = null;
        ArrayList delSchemes = null;
        ArrayList delWeeks = null;
        ArrayList<Date> dates = null;
        int nextDelWeek = 0;
        Date visitDate = null;
        Calendar cd = Calendar.getInstance();

        TreeMap visitDatesAndSchemes = new TreeMap();
        TreeMap schemesAndVisitDates = new TreeMap();

        ArrayList nonBusinessDaysForCustomer = null;
        boolean found = false;
        boolean includeNextYear = false;
        int i = 1;

        // Get all the non-business dates for the customer for the year in which currentDate falls in
        if (checkNonBusinessDays)
            nonBusinessDaysForCustomer = pdNonBusinessDay.getNonBusinessDatesForCustomer(customerID, ABSUtil.getYearNumber(currentDate), new Date(currentDate.getTime()));

        for (Iterator it = visitDays.iterator(); it.hasNext(); ) {
            dayno = (Integer) it.next();

            delSchemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, dayno, true, onlyDeliverySchemeId);
            if (delSchemes != null && delSchemes.size() > 0) {
                Iterator itd = delSchemes.iterator();
                DeliveryScheme ds = null;
                while (itd.hasNext()) {
                    ds = (DeliveryScheme) itd.next();
                    visitDate = getVisitDate(ds, dayno, currentDate);
                    i = 1;
                    // check if visit date is still in the past, if so get visit date from next week.
                    if (ABSUtil.compareSQLDates(visitDate, currentDate) < 0) {
                        visitDate = getVisitDate(ds, dayno, ABSUtil.getDatePlusDays(new java.sql.Date(currentDate.getTime()), 7));
                        i++;
                    }

                    // use the nbd dates collection to check if the visit date
                    // is a non-business date, only required if checkNonBusinessDays == true
                    while (checkNonBusinessDays && nonBusinessDaysForCustomer != null && ABSUtil.containsDate(nonBusinessDaysForCustomer, visitDate)) {
                        visitDate = getVisitDate(ds, dayno, ABSUtil.getDatePlusDays(new java.sql.Date(currentDate.getTime()), 7 * i));
                        i++;
                    }
                    // because we select only the first element in the TreeMap (= the closest to the currentDate)
                    // we cannot select the same "visitDate" twice
                    if (visitDate != null && !visitDatesAndSchemes.containsKey(visitDate)) {
                        if (dates == null) dates = new ArrayList<>();
                        dates.add(visitDate);
                        visitDatesAndSchemes.put(visitDate, ds);
                        Long visitDateAsLong = ABSUtil.fromDateToLong(visitDate);
                        schemesAndVisitDates.put(visitDateAsLong, ds);
                    }
                }
            }
        }

        boolean firstTime = true;

        // The first pass uses the dates gathered above. Each later pass moves every scheme's date
        // forward to the next delivery week after its current one. It also skips any date already
        // held by another scheme, so one scheme's date is never dropped for a collision in the
        // TreeMap. The loop ends only by a return or an exception.
        while (!found) {
            // Get all the even and odd weeks for the next X years
            if (!firstTime) {
                visitDatesAndSchemes.clear();
                dates = null;
                Set keys = schemesAndVisitDates.keySet();
                if (keys != null && keys.size() > 0) {

                    Iterator its = keys.iterator();
                    DeliveryScheme ds = null;
                    Date cDate = null;
                    while (its.hasNext()) {
                        Long dateAsLong = (Long) its.next();
                        cDate = ABSUtil.fromLongToDate(dateAsLong);
                        ds = (DeliveryScheme) schemesAndVisitDates.get(dateAsLong);
                        boolean foundValidDateForDS = false;
                        while (!foundValidDateForDS) {

                            int dayNo = ABSUtil.getABSDayOfWeek(cDate);
                            // The week is advanced by one before the lookup, so getDeliveryWeek
                            // returns the first delivery week strictly after the date's week. A
                            // missing week list, or no later week in the year, rolls over to week
                            // 1 of the next year.
                            int week = ABSUtil.getWeekNumber(cDate) + 1;
                            int year = ABSUtil.getYearNumberOfWeek(cDate);

                            delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), year, ds.getFrequency(), ds.getOffsetWeek());
                            if (delWeeks == null || delWeeks.size() == 0) {
                                year += 1;
                                week = 1;
                                delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), year, ds.getFrequency(), ds.getOffsetWeek());
                            }
                            nextDelWeek = getDeliveryWeek(delWeeks, week);

                            if (nextDelWeek == 0) {
                                year += 1;
                                week = 1;
                                delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), year, ds.getFrequency(), ds.getOffsetWeek());
                                nextDelWeek = getDeliveryWeek(delWeeks, week);
                            }

                            if (nextDelWeek > 0) {
                                cd.set(Calendar.YEAR, year);
                                cd.set(Calendar.WEEK_OF_YEAR, nextDelWeek);
                                cd.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(dayNo));
                                visitDate = new Date(cd.getTime().getTime());

                                // because we select only the first element in the TreeMap (= the closest to the currentDate)
                                // we cannot select the same "visitDate" twice
                                if (dates == null) dates = new ArrayList<>();

                                // keys is the key set of schemesAndVisitDates, holding the dates
                                // from the previous pass. When the new date collides with one of
                                // them, or with a date already taken in this pass, cDate is set to
                                // that date and the inner loop tries the week after it.
                                if (!keys.contains((ABSUtil.fromDateToLong(visitDate))) && !visitDatesAndSchemes.containsKey(visitDate)) {
                                    visitDatesAndSchemes.put(visitDate, ds);
                                    dates.add(visitDate);
                                    foundValidDateForDS = true;
                                } else {
                                    cDate = visitDate;
                                }
                            } else {
                                // With no delivery week found, cDate takes the last visitDate.
                                // This may belong to another scheme, or be null on the very first
                                // iteration.
                                cDate = visitDate;
                            }
                        }


                    }
                    // The date-to-scheme pairs of this pass are copied back as long keys. The next
                    // pass then starts from these dates and checks collisions against them.
                    schemesAndVisitDates.clear();
                    keys = visitDatesAndSchemes.keySet();
                    Iterator itk = keys.iterator();
                    while (itk.hasNext()) {
                        visitDate = (Date) itk.next();
                        ds = (DeliveryScheme) visitDatesAndSchemes.get(visitDate);
                        Long visitDateAsLong = ABSUtil.fromDateToLong(visitDate);
                        schemesAndVisitDates.put(visitDateAsLong, ds);
                    }
                } else
                    return null;
            }

            // No usable date for any scheme is reported with customer and department numbers
            // formatted into the message as {0} and {1}.
            if (visitDatesAndSchemes.isEmpty()) {

                ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res", AppServer.getCurrentSession().getLocale());
                String msg = res.getString("msgNoDeliverySchemeForCustomer");

                MessageFormat messageFormat = new MessageFormat(msg);
                Long[] values = {customerNo, departmentNo};
                msg = messageFormat.format(values);
                
                throw new ServerArchipelException(msg, msg);
            }

            // one possible visit date which is closest to the currentDate can already be a non-business date,
            // in which case we move on to the next one
            while (!found && !visitDatesAndSchemes.isEmpty()) {
                if (nonBusinessDaysForCustomer == null || nonBusinessDaysForCustomer.size() <= 0) {
                    // The deliveryScheme field is set as a side effect.
                    // getNextRouteStopForCustomer reads it right after this call, so it must match
                    // the returned date.
                    deliveryScheme = (DeliveryScheme) visitDatesAndSchemes.get(visitDatesAndSchemes.firstKey());
                    if (ABSUtil.compareSQLDates((Date) visitDatesAndSchemes.firstKey(), new Date(System.currentTimeMillis())) >= 0) {
                        return (Date) visitDatesAndSchemes.firstKey();
                    } else {
                        visitDatesAndSchemes.remove(visitDatesAndSchemes.firstKey());
                    }
                } else {
                    visitDate = (Date) visitDatesAndSchemes.firstKey();
                    if (ABSUtil.containsDate(nonBusinessDaysForCustomer, visitDate)) {
                        visitDatesAndSchemes.remove(visitDate);
                    } else {
                        // set "this" deliveryScheme to the deliveryScheme that was found in the process
                        deliveryScheme = (DeliveryScheme) visitDatesAndSchemes.get(visitDatesAndSchemes.firstKey());
                        return visitDate;
                    }
                }
            }
            firstTime = false;
        }
        return null;
    }

    /**
     * Returns the delivery week nr. for a given list of delivery week nrs.
     * If an exact match for the delivery week can't be found, it will select
     * the nearest following week for the given week.
     *
     * @param delWeeks the delivery week list
     * @param week     the posibbly invalid delivery week nr. that should be look up.
     * @return a valid week nr.
     */
    private int getDeliveryWeek(ArrayList delWeeks, int week) {
        // delWeeks is assumed to be in ascending order. The first week not below the given week is
        // the nearest one. 0 means no such week in this list, and callers treat it as "go to next
        // year".
        int weekno = 0;
        if (delWeeks != null && delWeeks.size() > 0) {
            Iterator itw = delWeeks.iterator();
            while (itw.hasNext()) {
                weekno = (Integer) itw.next();
                if (weekno >= week)
                    return weekno;
            }
        }
        return 0;
    }

    /**
     * Returns the route and stop associated with the current date visit date.
     * Obtains the route and the stop number for the given customer
     * The method may not be called with a plant object and in that case will
     * then use the current session plant
     *
     * @param date
     * @param customerID
     * @param departmentID
     * @param typeOfMerchandise
     * @param checkNonBusinessDays
     * @return RouteStop object or null if there is no route for the given customer
     */
    public RouteStop getNextRouteStopForCustomer(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException {
        return getNextRouteStopForCustomer(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, deliveryPointID, AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID());
    }


    /**
     * Returns the route and stop associated with the current date visit date.
     * Obtains the route and the stop number for the given customer
     * The method may not be called with a plant object and in that case will
     * then use the current session plant
     *
     * @param date
     * @param customerID
     * @param departmentID
     * @param typeOfMerchandise
     * @param checkNonBusinessDays
     * @return RouteStop object or null if there is no route for the given customer
     */
    public RouteStop getNextRouteStopForCustomer(java.sql.Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID, long plantID) throws ServerArchipelException {
        Date visitDate = getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);

        // The scheme is read from the field set by getNextDeliveryDate. A null value means no date
        // was chosen.
        if (deliveryScheme == null)
            return null;

        if (visitDate == null)
            return null;

        int day = ABSUtil.getABSDayOfWeek(visitDate);

        RouteStop routeStop = pdRoute.getRouteStopForCustomerAndDeliveryScheme(plantID, customerID, deliveryScheme.getID(), day, deliveryPointID, 0, visitDate);

        return routeStop;
    }

    public DeliveryScheme getDeliveryScheme() {
        return deliveryScheme;
    }


    ///////////////////////////////////////////////////////////////////////
    //
    // these methods retrieve complete route stops for a given
    // date which falls inside a certain delivery week
    //
    ///////////////////////////////////////////////////////////////////////

    public RouteStop getRouteStopForCustomer(Date visitDate, long customerID, long deliveryPointID) throws ServerArchipelException {
        return getRouteStopForCustomer(visitDate, customerID, deliveryPointID, null, 0);
    }

    public RouteStop getRouteStopForCustomer(Date visitDate, long customerID, long deliveryPointID, long routeID) throws ServerArchipelException {
        return getRouteStopForCustomer(visitDate, customerID, deliveryPointID, null, routeID);
    }

    public RouteStop getRouteStopForCustomer(Date visitDate, long customerID, long deliveryPointID, Plant specificPlantToSearchOn, long routeID) throws ServerArchipelException {
        if (visitDate == null)
            return null;

        int day = ABSUtil.getABSDayOfWeek(visitDate);
        int week = ABSUtil.getWeekNumber(visitDate);
        int year = ABSUtil.getYearNumberOfWeek(visitDate);

        // Only schemes active for this weekday are tried. The first scheme whose week matches and
        // which has a route stop is used.
        ArrayList delSchemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, day, true);

        if (delSchemes != null && delSchemes.size() != 0) {
            Iterator it = delSchemes.iterator();
            while (it.hasNext()) {
                DeliveryScheme ds = (DeliveryScheme) it.next();
                if (isWeekDeliveryWeek(year, week, ds.getFrequency(), ds.getOffsetWeek())) {
                    RouteStop routeStop = pdRoute.getRouteStopForCustomerAndDeliveryScheme(
                            (specificPlantToSearchOn == null ?
                                    AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID() :
                                    specificPlantToSearchOn.getID()),
                            customerID,
                            ds.getID(),
                            day,
                            deliveryPointID,
                            routeID,
                            visitDate);
                    if (routeStop != null)
                        return routeStop;
                    else if (deliveryPointID != -1) {
                        routeStop = pdRoute.getRouteStopForCustomerAndDeliveryScheme(
                                (specificPlantToSearchOn == null ?
                                        AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID() :
                                        specificPlantToSearchOn.getID()),
                                customerID,
                                ds.getID(),
                                day,
                                -2,
                                routeID,
                                visitDate); // Get the route stop with deliveryPointID == NULL
                        if (routeStop != null)
                            return routeStop;
                    }
                }
            }
            return null;
        } else
            return null;
    }

    public Stop getStopForCustomerDeliveryPointDate(Date visitDate, long customerID, long deliveryPointID, long processBuID) throws ServerArchipelException {
        return pdStop.getStopForCustomerForDate(customerID, visitDate, false, deliveryPointID, processBuID);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Helper methods:
    //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Check if the given week for the given year is a delivery week for the
     * give frequency
     *
     * @param week
     * @param year
     * @param frequency
     * @return
     */
    public static boolean isWeekDeliveryWeek(int year, int week, int frequency, int offset) {
        // Frequency 1 means every week is a delivery week, so the first-week lookup is skipped.
        if (frequency == 1)
            return true;

        int firstWeek = DeliverySchemeProceduresUtil.getFirstDeliveryWeekForYear(AppServer.getInstance(), year, frequency, offset);
        // The first delivery week is moved back one whole period when it equals the frequency.
        // Stepping down by the frequency then lands on 0 for every delivery week. Example:
        // frequency 2 and first week 2 gives first week 0. Week 6 steps down 6, 4, 2, 0, which
        // matches; week 5 steps down to -1, which does not.
        if (firstWeek == frequency)
            firstWeek = 0;
        // week only shrinks by frequency, so this ends for any frequency above 0. Weeks before
        // firstWeek are never matched.
        while (week > firstWeek)
            week = week - frequency;
        if (week == firstWeek) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isDeliverySchemeActive(DeliveryScheme ds, java.sql.Date date) {
        return isWeekDeliveryWeek(ABSUtil.getYearNumberOfWeek(date),
                ABSUtil.getWeekNumber(date),
                ds.getFrequency(),
                ds.getOffsetWeek());
    }

    /**
     * Returns TRUE if the given customer should be visited/is visited in the week
     * where the date {@code visitDate} is situated in.
     *
     * @param visitDate
     * @param customerID
     * @param checkNonBusinessDays
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerVisited(java.sql.Date visitDate, long customerID, boolean checkNonBusinessDays, boolean weekOfVisitDate) throws ServerArchipelException {
        if (visitDate == null) return false;
        // Each day of the week of visitDate is checked in turn. Any exception on one day counts as
        // not visited for that day, so non-business days and days without schemes are skipped
        // rather than thrown.
        java.sql.Date date = ABSUtil.getDateFirstDayOfWeek(visitDate);
        java.sql.Date lastDate = ABSUtil.getDateLastDayOfWeek(visitDate);

        boolean visit = false;

        while (ABSUtil.compareSQLDates(date, lastDate) <= 0) {
            visit = false;
            try {
                visit = isCustomerVisited(date, customerID, checkNonBusinessDays);
            } catch (Exception ex) {
                visit = false;
            }

            if (visit) return true;

            date = ABSUtil.getDatePlusDays(date, 1);
        }

        return false;
    }

    /**
     * Returns true if the given customer is visited or has a stop moved in
     * to the visit date.
     */
    public boolean isCustomerVisitedOrHasMovedInStop(java.sql.Date visitDate, long customerID, boolean checkNonBusinessDays) throws ServerArchipelException {
        return isCustomerVisitedOrHasMovedInStop(visitDate, customerID, checkNonBusinessDays, true);
    }

    /**
     * Returns true if the given customer is visited or has a stop moved in
     * to the visit date.
     */
    public boolean isCustomerVisitedOrHasMovedInStop
    (java.sql.Date visitDate, long customerID,
     boolean checkNonBusinessDays, boolean weekCheck) throws ServerArchipelException {

        int deliveryDetermination = 0;

        try {
            // A setting that cannot be read leaves deliveryDetermination at 0. Exceptions from the
            // visit check are then rethrown and moved-in stops are not considered.
            deliveryDetermination = AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "DELIVERYDETERMINATION");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "DELIVERYDETERMINATION");
        }

        boolean isVisited = false;

        try {
            if (!weekCheck)
                isVisited = isCustomerVisited(visitDate, customerID, checkNonBusinessDays);
            else
                isVisited = isCustomerVisited(visitDate, customerID, checkNonBusinessDays, Boolean.valueOf(true).booleanValue());
        } catch (ServerArchipelException e) {
            // With DELIVERYDETERMINATION 1, a failed visit check is treated as not visited. A stop
            // moved in to the date can then still count as a visit.
            if (deliveryDetermination == 1) // check if delivery determination is set to 1, if so no need to throw the exception.
                isVisited = false;
            else
                throw e;
        }

        if (isVisited) return true;

        if (deliveryDetermination == 1) {
            Stop nextStopMovedIn = pdRoute.getNextDateFromMovedInStops(visitDate, null, customerID, -2);

            if (nextStopMovedIn != null) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns TRUE if the given customer is visited on the given date. Takes
     * into account delivery scheme, frequency and possible non-business and
     * holidays for the customer.
     *
     * @param visitDate
     * @param customerID
     * @param checkNonBusinessDays
     * @return
     * @throws ServerArchipelException
     */
    public boolean isCustomerVisited(java.sql.Date visitDate, long customerID, boolean checkNonBusinessDays) throws ServerArchipelException {
        if (visitDate == null) return false;

        // The field is cleared, but this method never sets it, so it stays null after the call.
        deliveryScheme = null;
        int visitWeek = ABSUtil.getWeekNumber(visitDate);
        int visitDay = ABSUtil.getABSDayOfWeek(visitDate);
        int visitYear = ABSUtil.getYearNumberOfWeek(visitDate);

        // check non-business days
        if (checkNonBusinessDays) {
            ArrayList<Date> dates = new ArrayList();
            dates.add(visitDate);
            ArrayList nbd = pdNonBusinessDay.areDatesNonBusinessDatesForCustomer(customerID, dates);
            // A date found in the non-business list raises an exception instead of returning
            // false. Callers that need a boolean catch it.
            if (nbd != null && nbd.size() == 1) {
                ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res", AppServer.getCurrentSession().getLocale());
                String msg = res.getString("msgNonBusinessDate");
                throw new ServerArchipelException(msg, msg);
            }
        }

        // check delivery schemes
        ArrayList delSchemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, visitDay, true);

        if (delSchemes != null && delSchemes.size() != 0) {
            Iterator itd = delSchemes.iterator();
            DeliveryScheme ds = null;
            while (itd.hasNext()) {
                ds = (DeliveryScheme) itd.next();
                if (this.isWeekDeliveryWeek(visitYear, visitWeek, ds.getFrequency(), ds.getOffsetWeek()))
                    return true;
            }
            return false;
        } else {
            ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res", AppServer.getCurrentSession().getLocale());
            String msg = res.getString("msgNoDeliverySchemeForDate");
            throw new ServerArchipelException(msg, msg);
        }
    }

    protected Date getVisitDate(DeliveryScheme ds, Integer dayno, java.util.Date currentDate) {
        int currentWeek = ABSUtil.getWeekNumber(currentDate);
        int currentDay = ABSUtil.getABSDayOfWeek(currentDate);
        int currentYear = ABSUtil.getYearNumberOfWeek(currentDate);

        int weeksInYear = ABSUtil.getWeeksInYear(currentYear);

        // compareDate1 is the reference day itself and compareDate2 is the wanted weekday in the
        // same week. When the wanted day is already past, the search starts in the next week. When
        // the week count of the year is passed, it continues in week 1 of the next year.
        int compareDay = currentDay;
        int compareWeek = currentWeek;
        int compareYear = currentYear;
        Date compareDate1 = ABSUtil.getDateFromYearWeekDay(currentYear, currentWeek, ABSUtil.fromABSToJavaDayOfWeek(compareDay));
        Date compareDate2 = ABSUtil.getDateFromYearWeekDay(currentYear, currentWeek, ABSUtil.fromABSToJavaDayOfWeek(dayno));

        // what is the closest: day in this week or the same day in the next week?
        if (ABSUtil.compareSQLDates(compareDate1, compareDate2) > 0)
            compareWeek++;

        // if next week appears in new year, move to first week of new year:
        if (compareWeek > weeksInYear) {
            compareWeek = 1;
            compareYear++;
        }
        ArrayList delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), compareYear, ds.getFrequency(), ds.getOffsetWeek());
        // A year with no delivery weeks, or no delivery week at or after compareWeek, moves on to
        // week 1 of the following year. Only one extra year is tried; after that null is returned.
        if (delWeeks == null || delWeeks.size() == 0) {
            compareYear += 1;
            compareWeek = 1;
            delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), compareYear, ds.getFrequency(), ds.getOffsetWeek());
        }
        int nextDelWeek = getDeliveryWeek(delWeeks, compareWeek);

        if (nextDelWeek == 0) {
            // Move to the next year!
            compareYear += 1;
            compareWeek = 1;
            delWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), compareYear, ds.getFrequency(), ds.getOffsetWeek());
            nextDelWeek = getDeliveryWeek(delWeeks, compareWeek);
        }

        if (nextDelWeek > 0) {
            Calendar cd = Calendar.getInstance();
            // The year, week and weekday fields are set on a Calendar that starts at the current
            // time. The time of day therefore comes from the clock, and the week numbering follows
            // the default locale of the Calendar.
            cd.set(Calendar.YEAR, compareYear);
            cd.set(Calendar.WEEK_OF_YEAR, nextDelWeek);
            cd.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(dayno));

            return new Date(cd.getTime().getTime());
        } else
            return null;
    }

    public Date getNextDeliveryDate(Date startingDate, DeliveryScheme ds, StandardDeliveryLine sdl, boolean checkNonBusinessDays, long customerID) throws ServerArchipelException {
        return getNextDeliveryDate(startingDate, ds, sdl, checkNonBusinessDays, customerID, true);
    }

    public Date getNextDeliveryDate(Date startingDate, DeliveryScheme ds, StandardDeliveryLine sdl, boolean checkNonBusinessDays, long customerID, boolean checkTempStopOnValidDate) throws ServerArchipelException {
        return getNextDeliveryDate(startingDate, ds, sdl, checkNonBusinessDays, customerID, checkTempStopOnValidDate, false);
    }


    public Date getNextDeliveryDate(Date startingDate, DeliveryScheme ds, StandardDeliveryLine sdl, boolean checkNonBusinessDays, long customerID, boolean checkTempStopOnValidDate, boolean includeStartDate) throws ServerArchipelException {
        try {
            // A line with no amounts can never deliver, so there is no date to search for.
            if (sdl.getAllAmounts() == null)
                return null;

            int startingWeek = ABSUtil.getWeekNumber(startingDate);
            int startingYear = ABSUtil.getYearNumberOfWeek(startingDate);
            int innitialStartingYear = startingYear;
            Season season = sdl.getSeason();
            ArrayList deliveryWeeks = null;
            // The search covers at most NO_OF_YEARS_IN_FUTURE_TO_SEARCH_FOR (3) years from the
            // starting week-year. Every year after the first starts at week 1. When nothing
            // passes, the result is null.
            while (startingYear - innitialStartingYear < NO_OF_YEARS_IN_FUTURE_TO_SEARCH_FOR) {
                deliveryWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), startingYear, ds.getFrequency(), ds.getOffsetWeek());
                if (deliveryWeeks != null && deliveryWeeks.size() > 0) {
                    Iterator itDeliveryWeeks = deliveryWeeks.iterator();
                    while (itDeliveryWeeks.hasNext()) {
                        int week = (Integer) itDeliveryWeeks.next();

                        // The first passing day is returned in the order of the line's amounts,
                        // not in date order within the week. A later weekday listed earlier in the
                        // amounts wins over an earlier one.
                        if (week >= startingWeek && (season == null || season.containsWeek(week))) {
                            Iterator itAmounts = sdl.getAllAmounts().iterator();
                            while (itAmounts.hasNext()) {
                                AmountPerDay apd = (AmountPerDay) itAmounts.next();
                                int day = apd.getDayNumber();

                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, startingYear);
                                cal.set(Calendar.WEEK_OF_YEAR, week);
                                cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day));

                                Date date = new Date(cal.getTime().getTime());

                                boolean isValidDate = false;

                                // includeStartDate decides whether a date equal to startingDate
                                // counts. Without it, only dates strictly after the start are
                                // accepted.
                                if (includeStartDate)
                                    isValidDate = ABSUtil.compareSQLDates(startingDate, date) <= 0;
                                else
                                    isValidDate = ABSUtil.compareSQLDates(startingDate, date) < 0;

                                if (checkTempStopOnValidDate && isValidDate)
                                    isValidDate = !sdl.hasYearWeekStop(date) && !sdl.hasWeekStop(date) && !sdl.hasDateStop(date);
                                if (isValidDate && checkNonBusinessDays) {
                                    ArrayList<Date> dates = new ArrayList();
                                    dates.add(date);
                                    ArrayList nbd = pdNonBusinessDay.areDatesNonBusinessDatesForCustomer(customerID, dates);
                                    isValidDate = isValidDate && nbd.size() <= 0;
                                }

                                if (isValidDate)
                                    return date;
                            }
                        }
                    }
                }
                startingYear++;
                startingWeek = 1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }

        return null;
    }


    /**
     * This method returns the closest date - in the future - or today for a
     * certain delivery (visit).  While the above getNextDeliveryDate() tries to find 
     * an absolute next date, this method goes through the weeks suggested by the scheme and selects within those
     * weeks the nearest day indicated by the dayscheme outscan_us.
     *
     * @param ds
     * @param plant
     * @param customerID
     * @param plpc
     * @param typeOfMerchandise
     * @return the closest date, excluding non-business days (holidays, weekends, ..) and odd/even weeks
     * @throws ServerArchipelException
     */

    public Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme ds, Plant plant, long customerID, ProductListPerCustomer plpc, int typeOfMerchandise) throws ServerArchipelException {
        return getNextDeliveryDateAccordingToDeliveryScheme(ds, plant, customerID, plpc, typeOfMerchandise, new Date(System.currentTimeMillis()));
    }


    public Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme ds, Plant plant, long customerID, ProductListPerCustomer plpc, int typeOfMerchandise, Date currentDate) throws ServerArchipelException {
        // The DELIVERYDAYS_US setting picks the source of days. When on, the PLPC exchange days of
        // type 'B' or 'D' are used, each needing a matching standard delivery line. When off, the
        // customer scheme's next delivery day is used.
        boolean deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(plant, "DELIVERYDAYS_US");

        pdDeliveryScheme.loadInfo(ds);

        int currentWeek = ABSUtil.getWeekNumber(currentDate);
        int currentYear = ABSUtil.getYearNumberOfWeek(currentDate);
        int currentDay = ABSUtil.getABSDayOfWeek(currentDate);

        // A visit date in the current week means the scheme delivers this week. Only days after
        // today are tried there. Failing that, the search moves to the delivery week found from
        // the Monday of the next week.
        java.sql.Date date = getVisitDate(ds, currentDay, currentDate);

        int year = ABSUtil.getYearNumberOfWeek(date);
        int week = ABSUtil.getWeekNumber(date);

        /* start with current week */
        if (currentWeek == week && currentYear == year) {
            // take into account delivery days
            if (deliveryDaysUS) {
                // plpc must not be null on this path; its id is read before any check.
                ArrayList days = pdProductListPerCustomer.loadDeliveryDays(plpc.getID(), false); // get exchange days
                if (days != null) {
                    Iterator it = days.iterator();
                    while (it.hasNext()) {
                        DeliveryDay dd = (DeliveryDay) it.next();
                        // all these plpc fields must exist
                        if (plpc.getProduct() != null && plpc.getSizeDefinition() != null && plpc.getFinishingMethod() != null) {
                            // check delivery days only if exists SDL for TOD
                            if (pdStandardDeliveryLine.existsStandardDeliveryForDeliverySchemeAndDayAndProduct(customerID, ds.getID(), dd.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()))
                                // and if dayno is after currentday and day exchange
                                if (dd.getDayNumber() > currentDay && (dd.getDeliveryType() == 'B' || dd.getDeliveryType() == 'D'))
                                    return ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(dd.getDayNumber()));
                        }
                    }
                }
            } else {
                int day = pdCustomerDeliveryScheme.getNextDeliveryDay(customerID, ds.getID(), typeOfMerchandise, currentDay);
                if (day > 0)
                    return ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(day));
            }
            // 7 - currentDay + 1 days from today is the first day of the next week. For example,
            // day 3 adds 5 days, moving to day 1 of the week after. getVisitDate then finds the
            // first delivery week from there.
            date = getVisitDate(ds, 1, ABSUtil.getDatePlusDays(currentDate, 7 - currentDay + 1));

            year = ABSUtil.getYearNumberOfWeek(date);
            week = ABSUtil.getWeekNumber(date);
        }
        // This branch is reached either when the scheme skips the current week or after the move
        // above. A day value of 0 asks for the first delivery day of that week.
        if (currentWeek != week || currentYear != year) {
            // take into account delivery days
            if (deliveryDaysUS) {
                ArrayList days = pdProductListPerCustomer.loadDeliveryDays(plpc.getID(), false); // get exchange days
                if (days != null) {
                    Iterator it = days.iterator();
                    while (it.hasNext()) {
                        DeliveryDay dd = (DeliveryDay) it.next();
                        // all these plpc fields must exist
                        if (plpc.getProduct() != null && plpc.getSizeDefinition() != null && plpc.getFinishingMethod() != null) {
                            // check delivery days only if exists SDL for TOD
                            if (pdStandardDeliveryLine.existsStandardDeliveryForDeliverySchemeAndDayAndProduct(customerID, ds.getID(), dd.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()))
                                // and if day exchange
                                if (dd.getDeliveryType() == 'B' || dd.getDeliveryType() == 'D')
                                    return ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(dd.getDayNumber()));

                        }
                    }
                }
            } else {
                int day = pdCustomerDeliveryScheme.getNextDeliveryDay(customerID, ds.getID(), typeOfMerchandise, 0);
                if (day > 0)
                    return ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(day));
            }
        }
        return null;
    }

    /*
     * This method returns a Hashtable with amounts per delivery week
     */

    public Hashtable getDeliveredAmountsPerWeek(int startingYear, StandardDeliveryLine sdl, boolean checkNonBusinessDays, long customerID, boolean checkTempStopOnValidDate, Hashtable weekAmounts) throws ServerArchipelException {
        try {

            // Nothing is added to weekAmounts when the line has no scheme or no amounts. The table
            // passed in is returned as given.
            DeliveryScheme ds = sdl.getDeliveryScheme();

            if (ds == null)
                return weekAmounts;

            if (sdl.getAllAmounts() == null)
                return weekAmounts;

            // Only delivery weeks of startingYear that lie inside the line's season are counted.
            // Each day adds its amount when the date falls within the active/inactive range and
            // passes the stop and non-business checks.
            int startingWeek = 1;
            Season season = sdl.getSeason();
            ArrayList deliveryWeeks = null;
            deliveryWeeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), startingYear, ds.getFrequency(), ds.getOffsetWeek());
            if (deliveryWeeks != null && deliveryWeeks.size() > 0) {
                Iterator itDeliveryWeeks = deliveryWeeks.iterator();
                int week = 0;
                while (itDeliveryWeeks.hasNext()) {
                    week = (Integer) itDeliveryWeeks.next();
                    if (week >= startingWeek && (season == null || season.containsWeek(week))) {

                        int amount = 0;
                        Iterator itAmounts = sdl.getAllAmounts().iterator();
                        while (itAmounts.hasNext()) {

                            AmountPerDay apd = (AmountPerDay) itAmounts.next();
                            int day = apd.getDayNumber();

                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, startingYear);
                            cal.set(Calendar.WEEK_OF_YEAR, week);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day));

                            Date date = new Date(cal.getTime().getTime());

                            boolean isValidDate = ABSUtil.compareSQLDates(sdl.getDateActive(), date) <= 0 && ABSUtil.compareSQLDates(sdl.getDateInactive(), date) >= 0;

                            if (checkTempStopOnValidDate && isValidDate) {
                                isValidDate = !sdl.hasYearWeekStop(date) && !sdl.hasWeekStop(date) && !sdl.hasDateStop(date);
                            }
                            if (isValidDate && checkNonBusinessDays) {
                                ArrayList<Date> dates = new ArrayList<Date>();
                                dates.add(date);
                                ArrayList nbd = pdNonBusinessDay.areDatesNonBusinessDatesForCustomer(customerID, dates);
                                isValidDate = isValidDate && nbd.size() <= 0;
                            }

                            if (isValidDate)
                                amount += apd.getAmount();
                        }

                        // Amounts are added on top of any value already stored for the week.
                        // Calling this once per line sums all lines into the same table.
                        Integer val = (Integer) weekAmounts.get(week);

                        if (val != null) amount = amount + val;

                        weekAmounts.put(week, amount);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return weekAmounts;
        }
        return weekAmounts;
    }


    //get the closest date, excluding non-business days ,holidays and weekends and even/odd weeks
    // for the given department only
    public Date getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(DeliveryScheme ds, long customerID, int typeOfMerchandise, Date currentDate, long departmentID) throws ServerArchipelException {
        pdDeliveryScheme.load(ds);
        int currentWeek = ABSUtil.getWeekNumber(currentDate);
        int currentYear = ABSUtil.getYearNumberOfWeek(currentDate);
        int currentDay = ABSUtil.getABSDayOfWeek(currentDate);

        java.sql.Date date = getVisitDate(ds, currentDay, currentDate);

        int year = ABSUtil.getYearNumberOfWeek(date);
        int week = ABSUtil.getWeekNumber(date);

        /* start with current week */
        if (currentWeek == week && currentYear == year) {
            int day = pdCustomerDeliveryScheme.getNextDeliveryDay(customerID, ds.getID(), typeOfMerchandise, currentDay, departmentID);
            if (day > 0)
                return ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(day));
            // 7 - currentDay + 1 days moves to day 1 of the next week, the same as in the method
            // above.
            date = getVisitDate(ds, 1, ABSUtil.getDatePlusDays(currentDate, 7 - currentDay + 1));
            year = ABSUtil.getYearNumberOfWeek(date);
            week = ABSUtil.getWeekNumber(date);
        }
        if (currentWeek != week || currentYear != year) {
            int day = pdCustomerDeliveryScheme.getNextDeliveryDay(customerID, ds.getID(), typeOfMerchandise, 0, departmentID);
            if (day > 0)
                return ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(day));
        }
        return null;

    }

    /**
     * This method returns a hashMap filled with a List per week of the year; each list contains 7 elements with:
     * 0 if no transport was scheduled
     * 1 if the delivery day has an active sdl
     * 2 if the delivery day has both a non-business day and an active sdl
     * 3 if the delivery day has a non-business day
     * 4 if the delivery day has a temporary stop
     * 5 if the delivery day has a permanent stop
     *
     * @param customerID
     * @param departmentID
     * @param year
     * @param stdDeliveryLine
     * @param languageID
     * @return hashMap of weeks and lists
     */

    public Map<Integer, List<Integer>> calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) {

        Map<Integer, List<Integer>> hm = new HashMap<Integer, List<Integer>>();
        
        Language language = new Language(languageID);
        // When languageID is not positive, or the load throws, the unloaded Language built from
        // the id is kept.
        try {
        	if (languageID > 0)
        		language = (Language) helperService.genericLoad(languageID, language.getClass());
        } catch (ServerArchipelException sae) {}
        
        // first fill the hash with all zeros!
        for (int j = 0; j <= 54; j++) {
            List<Integer> days = new ArrayList<Integer>();
            for (int i = 1; i <= 7; i++)
                days.add(0);
            hm.put(j, days);
        }

        if (customerID == -1) return hm;

        // first fill with the non-business days
        try {

            List<NonBusinessDay> nbdates = pdNonBusinessDay.getDepartmentCollection(customerID, departmentID, year);
            if (nbdates != null) {
                java.sql.Date date;
                int day;
                int week;
                List<Integer> days;
                int dYear;
                Iterator<NonBusinessDay> it = nbdates.iterator();
                NonBusinessDay nbd;
                while (it.hasNext()) {
                    nbd = it.next();
                    // Non-business days with close status 3 are not marked in the map.
                    if (nbd.getCloseStatus() == 3)
                        continue;

                    date = nbd.getNonBusinessDay();
                    day = ABSUtil.getABSDayOfWeek(date);
                    week = ABSUtil.getWeekNumber(date);
                    // A date in December that reports week 1 belongs to the next year's first
                    // week. It is filed under key 54 so it lands in the same slot the
                    // delivery-week pass uses for week 54.
                    if (week == 1 && ABSUtil.getMonthNumber(date) == 12) week = 54; // US problem

                    dYear = ABSUtil.getYearNumberOfWeek(date);

                    // workaround for 53 week years where the week = 0
                    if (dYear == year - 1) week = 0;

                    days = hm.get(week);
                    // The list holds days 1..7 at indices 0..6. remove then add at the same index
                    // replaces one slot and keeps the size at 7.
                    days.remove(day - 1); // support zeroindexed lists
                    days.add(day - 1, 3);

                    hm.put(week, days);

                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        List<StandardDeliveryLine> stdDeliveryLines = new ArrayList<StandardDeliveryLine>();
        // The given line plus all of its related lines are drawn together into one map. When
        // stdDeliveryLine is null, only the non-business days are marked.
        if (stdDeliveryLine != null) {
            stdDeliveryLines.add(stdDeliveryLine);
            if (stdDeliveryLine.getAllRelatedLines() != null)
                stdDeliveryLines.addAll(stdDeliveryLine.getAllRelatedLines());
        }

        Iterator<StandardDeliveryLine> it = stdDeliveryLines.iterator();
        while (it.hasNext()) {
            StandardDeliveryLine stdl = it.next();
            DeliveryScheme ds = stdl.getDeliveryScheme();
            if (ds == null) continue;

            ArrayList deliveryweeks = null;
            Season season = stdl.getSeason();

            try {

                pdDeliveryScheme.loadInfo(ds);
                deliveryweeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(), year, ds.getFrequency(), ds.getOffsetWeek());

                // US HACK: Often customers with deliveryday SU on week 0 need to do their last DW from the prev year:
                int size = deliveryweeks.size();
           
          		// first test if the first delivery week needs to be increased with the current frequency
                // Check the month number of the week of the year's first day to decide we are in an US site
                if((( (Integer) deliveryweeks.get(0)) - ds.getFrequency()) == 0 &&  ((ABSUtil.getMonthNumberOfWeek(ABSUtil.getDateFromYearMonthDay(year, 0, 1)) == 12 ) || (ABSUtil.getMonthNumberOfWeek(ABSUtil.getDateFromYearMonthDay(year, 0, 1)) == 1)))
                	deliveryweeks.add(0); // add week zero to any first delivery week

                // check if we need to add an "extra" US week 54
                if(((Integer) deliveryweeks.get(size - 1) + ds.getFrequency()) == ABSUtil.getWeeksInYear(year) + 1)
                	// First check the MonthNumber of the first week of the next year to decide we are in an US site
                	if (ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year + 1, 1, 1)) == 12 || ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year + 1, 1, 1)) == 1)
                		deliveryweeks.add(54);

                if (season != null)
                    season = (Season) helperService.genericLoad(season.getID(), season.getClass());

            } catch (Exception e) {

                // Any failure while loading the scheme, weeks or season is only printed. If
                // deliveryweeks stayed null the line is skipped below. If the season load failed,
                // the unloaded season object is used.
                e.printStackTrace();
            }

            if (deliveryweeks == null || stdl.getAllAmounts() == null)
                continue;

            Iterator it2 = stdl.getAllAmounts().iterator();
            while (it2.hasNext()) {

                AmountPerDay apd = (AmountPerDay) it2.next();

                // Negative amounts are skipped entirely. A zero amount still marks the day as
                // delivered.
                if (apd.getAmount() < 0) continue;

                int day = apd.getDayNumber();

                // again for each week where we delivery, set the day to 1 if has a valid sdl line (2 if it is also a non-business day)
                Iterator it3 = deliveryweeks.iterator();
                while (it3.hasNext()) {

                    int week = (Integer) it3.next();               
              		// Week 0 is matched against the season's last week of the previous year, and
              		// week 54 against the season's week 1, because those two pseudo-weeks stand
              		// for dates outside the asked year. Every other week is matched against the
              		// season as is. With no season, every week passes.
              		if(week == 0 ? (season == null ? true : season.containsWeek(ABSUtil.getWeeksInYear(year - 1))) : week == 54 ? (season == null ? true : season.containsWeek(1)) : (season == null ? true : season.containsWeek(week))){	

                    	// make sure today we actually deliver!
                    	Calendar cal = Calendar.getInstance();
                    	cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day));

                    	// US_HACK: Often customers with deliveryweek 54 need to handle first part of coming years as 54 weeks
                    	// and/or week 0 needs to be handle as last week of past year
                    	if (week == 54) {
                    	    cal.set(Calendar.WEEK_OF_YEAR, 1);
                    	    cal.set(Calendar.YEAR, year + 1);   // increase the year as well
                    	} else if (week == 0) {
                            cal.set(Calendar.WEEK_OF_YEAR, ABSUtil.getWeeksInYear(year - 1));
                            cal.set(Calendar.YEAR, year - 1);
                        } else {
                    		cal.set(Calendar.WEEK_OF_YEAR, week);
                            cal.set(Calendar.YEAR, year);    // normal weeks, just use the asked year
                       }


                        Date date = new Date(cal.getTime().getTime());

                        // A day only counts when it falls inside the line's active/inactive range,
                        // both ends inclusive. Outside that range the slot keeps its non-business
                        // or zero value.
                        boolean check = ABSUtil.compareSQLDates(stdl.getDateActive(), date) <= 0 && ABSUtil.compareSQLDates(stdl.getDateInactive(), date) >= 0;

                        boolean tempStop = stdl.hasYearWeekStop(date) || stdl.hasDateStop(date);
                        boolean permStop = stdl.hasWeekStop(date);

                        boolean check2 = check && !tempStop && !permStop;

                        // if permstop and check, then set day to 5
                        if (permStop && check) {
                            ArrayList days = (ArrayList) hm.get(week);
                            days.remove(day - 1);
                            days.add(day - 1, 5);
                            hm.put(week, days);
                        }
                        // else if temp and check, then set day to 4 but don't overwrite permanent stop which may have been set for another line
                        else if (tempStop && check) {
                            if (((Integer) ((ArrayList) hm.get(week)).get(day - 1)) != 5) {
                                ArrayList days = (ArrayList) hm.get(week);
                                days.remove(day - 1);
                                days.add(day - 1, 4);
                                hm.put(week, days);
                            }
                        }
                        // else if check and now passed temp or perm check, then change 3 to 2 (if its already 3 by non-business day), or change 0 to 1
                        else if (check2) {
                            if (((Integer) ((ArrayList) hm.get(week)).get(day - 1)) == 3) {
                                ArrayList days = (ArrayList) hm.get(week);
                                days.remove(day - 1);
                                days.add(day - 1, 2);
                                hm.put(week, days);
                            }

                            if (((Integer) ((ArrayList) hm.get(week)).get(day - 1)) == 0) {
                                ArrayList days = (ArrayList) hm.get(week);
                                days.remove(day - 1);
                                days.add(day - 1, 1);
                                hm.put(week, days);
                            }

                        }
                    }
                }
            }
        }
        return hm;


    }


    public Date getNextDeliveryDateForExchangeCart(List<ExchangeCartSchedule> exchangeCartSchedulesList) {
        Date currentDate = new Date(System.currentTimeMillis());
        Date nextDeliveryDate = currentDate;
        int i = 0;
        // The earliest visit date over all schedules is returned. An empty list returns today, and
        // a schedule with no delivery week gives a null date.
        for (ExchangeCartSchedule ecs : exchangeCartSchedulesList) {
            Date deliveryDate = getVisitDate(ecs.getDeliveryScheme(), (int) ecs.getDay().getDayNumber(), currentDate);
            if (i == 0)
                nextDeliveryDate = deliveryDate;
            if (ABSUtil.compareSQLDates(deliveryDate, nextDeliveryDate) < 0)
                nextDeliveryDate = deliveryDate;
            i++;
        }
        return nextDeliveryDate;
    }


}
