package obvatia.dal.customer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.PDPOChild;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.exceptions.LifeSpanException;
import obvatia.bl.customer.CPLTransition;
import obvatia.bl.product.Activity;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.Main;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.FileWriter;
import java.io.IOException;
import obvatia.bl.customer.TransportArticle;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.DeliveryVariations;

/**
 * Repository for StandardDeliveryLine objects whose parent is a standard delivery (see
 * getParentID). The collaborators below load or store related objects, while the two formatters
 * serve only the renewal log written by processRenewal.
 */
@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {
    /**
     * Used in actionsAfterStore to write the billing and delivery percentages of the line's
     * product list per distribution point, and in getStandardDeliveriesLines to read the norm
     * stock amount of a weekday.
     */
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    /**
     * Loads the delivery days of a customer's delivery scheme. loadAll, load, loadRelatedLines,
     * processRenewal and getStandardDeliveriesLines attach them to a line's scheme.
     */
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    /**
     * Loads the week numbers of a season, either as SeasonWeek objects or as ints through a
     * prepared statement passed in by the caller. Lines whose season lacks the wanted week are
     * skipped in several loaders.
     */
    private IPDSeason pdSeason;
    /**
     * Fills a distribution point with its related data in loadPLPDExtraInfo, which gives the
     * department whose delivery days are then loaded.
     */
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartment pdDepartment;
    /**
     * Reads temporary delivery stop rows into objects, starting at a given column, in
     * fillTmpDeliveryStop, and loads them per line in getAllSDLsFromPLPCMinimal.
     */
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDTemporaryRentStop pdTemporaryRentStop;
    /**
     * Gives the counting days of a distribution point. getStandardDeliveriesLines uses them to
     * decide whether the delivery day is a count day.
     */
    private IPDStockCountScheduleDist pdStockCountScheduleDist;
    /**
     * Creates free-of-charge adjustments after a line is created, and loads per-week adjustments
     * when getStandardDeliveryLinesFromRS receives the adjustment statement.
     */
    private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
    /**
     * Reads amount detail rows in fillStandardDeliveryAmntDetails and load, and inserts a line's
     * details in actionsAfterStore through createAll.
     */
    private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    /**
     * Supplies the ID of the star size definition. getLinesForAddAverageOrders uses it so that a
     * customer list entry with that size matches a distribution point entry of any size.
     */
    private IPDSizeDefinition pdSizeDefinition;
    /**
     * Stores the rental quantity adjustments of a line's product list per distribution point in
     * actionsAfterStore.
     */
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    /**
     * Integer-only number format without grouping separators, set up in the constructor, so 12345
     * prints as "12345". processRenewal works on a clone because NumberFormat instances are not
     * safe for concurrent use.
     */
    private final NumberFormat nf0;
    /**
     * Day-month-year format for the dates in the renewal log lines. processRenewal clones it
     * before use, because SimpleDateFormat keeps internal state and is not safe for concurrent
     * use.
     */
    private final SimpleDateFormat dateFormatLog = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Sets up the SQL strings the inherited persistence code works with, plus the table name and
     * ID column, and configures the integer formatter.
     */
    public PDStandardDeliveryLine() {

        // Insert of 25 columns with getParams(25) placeholders, update of 24 columns keyed by the
        // line ID, and delete by ID. createOrStore binds its values in exactly this column order,
        // so adding or moving a column here means changing the bind sequence there too.
        super(
                "insert into STANDARDDELIVERYLINE (standarddeliveryline_id, standarddelivery_id"
                + "  , productlistperdistribpoint_id, location "
                + "\t, remarkforpackinginstructions, season_id, fixedrentquantity, dateactive, dateinactive, deliveryscheme_id "
                + "\t, productlistpercustomer_id, systemuser_id, timestamp "
                + "\t, qtyfreeofcharge, freeqtyfrequency, averagebasedstandard "
                + ", renewal, renewalstartdate, renewalenddate, renewalstddeliveryline_id"
                + ", webuser_id"
                + "  , recalculateminstockqty, recalculatestddeliveryqty, minstockqty, maxstockqty"
                + ") values ("
                + getParams(25) + ")",
                "update STANDARDDELIVERYLINE "
                + " set standarddelivery_id = ?, productlistperdistribpoint_id = ?, location = ?, "
                + " \tremarkforpackinginstructions = ?, season_id = ?, fixedrentquantity = ?, dateactive = ?, dateinactive = ?, "
                + " \tdeliveryscheme_id = ?, productlistpercustomer_id = ?, systemuser_id = ?, timestamp = ?, "
                + " \tqtyfreeofcharge = ?, freeqtyfrequency = ?, averagebasedstandard = ? "
                + ",  renewal = ?, renewalstartdate = ? , renewalenddate = ?, renewalstddeliveryline_id = ?"
                + ", webuser_id = ?, "
                + " recalculateminstockqty = ?, recalculatestddeliveryqty = ?, minstockqty = ?, maxstockqty = ? "
                + "  where standarddeliveryline_id = ? ",
                "delete from STANDARDDELIVERYLINE where standarddeliveryline_id = ? ");

        // Single-row select used by load(). load reads it by position: 2 to 16 first, 17 to 21 for
        // the renewal fields and the derived renewal-done flag, and 22 to 25 for the stock
        // recalculation flags and the minimum and maximum stock quantities.
        LOAD
                = "select standarddeliveryline_id, standarddelivery_id, productlistperdistribpoint_id, location "
                + "\t, remarkforpackinginstructions, season_id, fixedrentquantity, dateactive, dateinactive, deliveryscheme_id "
                + "\t, productlistpercustomer_id, systemuser_id, timestamp "
                + "\t, qtyfreeofcharge, freeqtyfrequency, averagebasedstandard, renewal, renewalstartdate, renewalenddate, renewalstddeliveryline_id "
                // Y/N flag: whether another line renews this one; derived on load, not written by insert/update
                + " , (case when exists (select 1 from standarddeliveryline sdl2 where sdl2.renewalstddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id) then 'Y' else 'N' end) "
                + " , recalculateminstockqty, recalculatestddeliveryqty, minstockqty, maxstockqty "
                + "from STANDARDDELIVERYLINE where standarddeliveryline_id = ? ";
        // Selects the last user and timestamp with FOR UPDATE, which locks the row until the
        // transaction ends.
        LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STANDARDDELIVERYLINE where standarddeliveryline_id = ? for update ";
        // Table and ID column names used by the inherited generic helpers, for example when next
        // IDs or lifespans are looked up for this table.
        TABLENAME = "STANDARDDELIVERYLINE";
        TABLENAME_ID = "STANDARDDELIVERYLINE_ID";
        // Configures nf0 to print whole numbers only, with no fraction digits and no grouping, so
        // that customer and distribution point numbers in the renewal log stay plain digits.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
    }

    // Select columns for the free-of-charge quantity up to a date and the customer's invoice frequency, or zeros
    private String sqlAditionalInfo(String plpdpID, boolean loadAditional) {
        return (!loadAditional) ? " 0, 0 "
                : " (select sum(QUANTITY) "
                + "       from FREEOFCHARGEADJUSTMENT "
                + "      where PRODUCTLISTPERDISTRIBPOINT_ID = " + plpdpID
                + "         and ADJUSTMENTDATE <= ?),  NVL( (select invfreq.INVOICEFREQUENCYNUMBER "
                + "    from INVOICEFREQUENCY invfreq, CUSTOMERACTIVITIES ca, PRODUCT p, PRODUCTGROUP pg, "
                + "         PRODUCTLISTPERDISTRIBPOINT plpdp, DISTRIBUTIONPOINT dp, DEPARTMENT d "
                + "   where invfreq.INVOICEFREQUENCY_ID = ca.INVOICEFREQUENCY_ID "
                + "     and ca.CUSTOMER_ID = D.CUSTOMER_ID "
                + "     and ca.ACTIVITY_ID = pg.ACTIVITY_ID "
                + "     and plpdp.PRODUCT_ID = p.PRODUCT_ID "
                + "     and p.PRODUCTGROUP_ID = pg.PRODUCTGROUP_ID "
                + "    and plpdp.productlistperdistribpoint_id = " + plpdpID + " "
                + "     and plpdp.distributionpoint_id = dp.distributionpoint_id "
                + "     and dp.department_id = d.department_id "
                + "     and rownum = 1 ), 0) ";
    }

    /**
     * Adds one extra column, the invoice frequency number of the customer activity for the product
     * of the line's customer list entry, only where that entry's INVOICEFREQRELATEDRENTPRICE is
     * 'Y', defaulting to 0. It refers to the alias sdl, so it only works inside the loadAll
     * select.
     */
    private String sqlInvoiceFrequencyForPLPC(boolean loadInvoiceFrequencyForPLPC) {
        return (!loadInvoiceFrequencyForPLPC) ? ""
                : ", coalesce((select invfreq.INVOICEFREQUENCYNUMBER "
                + "from INVOICEFREQUENCY invfreq, CUSTOMERACTIVITIES ca, PRODUCTLISTPERCUSTOMER plpc1, PRODUCT p, PRODUCTGROUP pg "
                + "where invfreq.INVOICEFREQUENCY_ID = ca.INVOICEFREQUENCY_ID "
                + "and ca.CUSTOMER_ID = plpc1.CUSTOMER_ID "
                + "and  ca.ACTIVITY_ID = pg.ACTIVITY_ID "
                + "and plpc1.PRODUCT_ID = p.PRODUCT_ID "
                + "and p.PRODUCTGROUP_ID = pg.PRODUCTGROUP_ID "
                + "and PLPC1.INVOICEFREQRELATEDRENTPRICE='Y' "
                + "and plpc1.PRODUCTLISTPERCUSTOMER_ID = sdl.productlistpercustomer_id), 0) ";
    }

    /**
     * Loads all lines of one standard delivery by wrapping the ID in a fresh load-parameter DTO,
     * leaving its other settings at the DTO's defaults.
     */
    @Override
    public ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID)
            throws ServerArchipelException {
        DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
        sdlLoadDTO.setId(standardDeliveryID);
        return loadAll(sdlLoadDTO);
    }

    /**
     * Builds every matching line with its product list per distribution point, delivery scheme,
     * season, customer list entry, amounts, details, stops and phase-in/out codes. One wide select
     * is read row by row, and child collections are then filled by separate queries. The returned
     * list is null if a failure happens before it is created, and partial if a failure happens
     * later.
     */
    @Override
    public ArrayList<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters sdlLoadDTO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDeliveryLine> resultArrayList = null;
        String sqlStatement = null;
        // The free-of-charge setting is read once, because it decides both whether
        // sqlAditionalInfo adds a placeholder and whether a date is bound for it. Reading it twice
        // could put the SQL and the binds out of step.
        boolean isFreeOfChargeInCplPerDate = isFreeOfChargeInCplPerDate();
        // Current business unit ID, bound only when the DTO restricts the lines to activities
        // processed by this business unit.
        long currentBUId = getSession().getCurrentBusinessUnit().getID();
        boolean hasWebPlannedData = false;

        // Each module check runs in its own try, so a failing lookup is handled and leaves that
        // module's flag false without stopping the load. The three flags decide which optional
        // columns are added at the end of the select.
        try {
            hasWebPlannedData = AppServer.getInstance().hasModule("WEBPLANNEDDATA");
        } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
        }
        boolean hasAverageBasedNormStock = false;

        try {
            hasAverageBasedNormStock = AppServer.getInstance().hasModule("AVERAGEBASEDNORMSTOCK");
        } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
        }
        boolean hasAverageBasedStandards = false;

        try {
            hasAverageBasedStandards = AppServer.getInstance().hasModule("AVERAGEBASEDSTANDARDS");
        } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
        }

        try {
            // A customer ID of -1 in the DTO means it is looked up from the standard delivery or
            // customer list entry ID. findCustomerID itself returns -1 when nothing is found.
            long customerID = sdlLoadDTO.getCustID() == -1 ? findCustomerID(sdlLoadDTO.getId(), sdlLoadDTO.isLine()) : sdlLoadDTO.getCustID();

            // Columns 1 to 75 sit at fixed positions that the loop reads by number; literals such
            // as 'N', 'N' and the zeros keep that numbering. The placeholders appear in this text
            // order: four language IDs (scheme, product, size and finishing descriptions), the
            // date of f_get_rqa, the date of f_get_osia, an optional free-of-charge date, the
            // product group description language, the date of the second f_get_rqa call, the line
            // or customer list ID, optional active-date pair, and optional business unit filters.
            sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SYSTEMUSER_ID, SDL.TIMESTAMP, SDL.DELIVERYSCHEME_ID, DS.CODE, "
                    + getCFsDescriptionSubSelect("SDL.DELIVERYSCHEME_ID", "DELIVERYSCHEME")
                    + ", SDL.LOCATION, 'N', 'N', SDL.REMARKFORPACKINGINSTRUCTIONS, SDL.SEASON_ID, SEASON.CODE,"
                    + " SDL.FIXEDRENTQUANTITY, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.COUNTSEQUENCE, PLPDP.HOLIDAYUSAGEFACTOR, PLPDP.ORDERINGMETHOD, "
                    + "PLPDP.PRODUCT_ID, PROD.CODE, " + getCFsDescriptionSubSelect("PLPDP.PRODUCT_ID", "PRODUCT") + ", PROD.PACKINGSEQUENCE, PROD.PACKINGAMOUNT, PROD.OCCUPANCYRELATED, "
                    + "PLPDP.SIZEDEFINITION_ID, (select SDEF.CODE from SIZEDEFINITION SDEF where SDEF.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID), "
                    + getCFsDescriptionSubSelect("PLPDP.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", PLPDP.FINISHINGMETHOD_ID, FINMET.CODE, "
                    + getCFsDescriptionSubSelect("PLPDP.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", "
                    + (this.hasRelatedLoanBilling() ? "f_get_rqa_forRelLoanBill_plpd(SDL.PRODUCTLISTPERDISTRIBPOINT_ID, ?), "
                            : "f_get_rqa_plpd(SDL.PRODUCTLISTPERDISTRIBPOINT_ID, ?, 0), ")
                    + "SDL.STANDARDDELIVERY_ID, SDL.PRODUCTLISTPERCUSTOMER_ID, PLPDP.DISTRIBUTIONPOINT_ID, DS.OFFSETWEEK, DS.FREQUENCY, PROD.PACK, PROD.UNIQUEPOOLITEM, "
                    + "PROD.PRODUCTGROUP_ID, coalesce((select PLANTDEPARTMENT_ID from PACKINGDEPARTMENTDEFINITION where PRODUCTGROUP_ID = PROD.PRODUCTGROUP_ID and PLANT_ID = "
                    + getSession().getCurrentBusinessUnit().getPlant().getID() + "), (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where DEFAULTPLANTDEPARTMENT = 'Y' and "
                    + "PLANT_ID = " + getSession().getCurrentBusinessUnit().getPlant().getID() + ")) PLANTDEP, SEASON.SEASONTYPE_ID, "
                    + "(SELECT CODE FROM SEASONTYPE where SEASONTYPE.SEASONTYPE_ID = SEASON.SEASONTYPE_ID), 0, 0, PROD.PUTUPTYPE, 0, 0, 0, 0, "
                    + "f_get_osia_plpd(SDL.PRODUCTLISTPERDISTRIBPOINT_ID, ?) ONSIQUANTITY, PROD.maxcartqty, sdl.qtyfreeofcharge, sdl.freeqtyfrequency, sdl.averagebasedstandard, 0, "
                    + "PROD.TYPEOFMERCHANDISE, SDL.renewal, SDL.renewalstartdate, SDL.renewalenddate, SDL.renewalstddeliveryline_id, "
                    + sqlAditionalInfo("SDL.PRODUCTLISTPERDISTRIBPOINT_ID", sdlLoadDTO.isLoadAditional() && isFreeOfChargeInCplPerDate)
                    + ", PLPDP.FREEQTYFREQUENCY, PLPDP.CONTRACTPERIOD, PLPDP.PROLONGATIONPERIOD , PLPDP.CANCELADVANCEPERIOD "
                    + " , (case when exists (select 1 from standarddeliveryline sdl2 where sdl2.renewalstddeliveryline_id = sdl.standarddeliveryline_id) then 'Y' else 'N' end) "
                    + ", PROD.ACTIVE, FINMET.ACTIVE "
                    + " ,(select sum(sdld.quantity) from standarddeliveryamntdetails sdld where sdld.standarddeliveryline_id = sdl.standarddeliveryline_id) "
                    + ", PG.CODE, "
                    + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")
                    + " , PROD.PACKINGGROUP, PROD.PACKINGPRODUCTTYPE "
                    + (hasWebPlannedData ? ", plpdp.delqtyprevyear, plpdp.prevyear, plpdp.planneddelqtycurrentyear " : "")
                    + (hasAverageBasedStandards ? ", sdl.recalculatestddeliveryqty " : "")
                    + (hasAverageBasedNormStock ? ", sdl.recalculateminstockqty, sdl.minstockqty, sdl.maxstockqty " : "")
                    + ", SDL.WEBUSER_ID, (select WU.LOGINNAME from WEBUSER WU where WU.WEBUSER_ID = SDL.WEBUSER_ID) "
                    + ", f_get_rqa_plpd(SDL.PRODUCTLISTPERDISTRIBPOINT_ID, ?, 1) "
                    + ", PLPDP.billingpercentage, PLPDP.deliverypercentage "
                    + " , (SELECT COUNT('A') FROM TEMPORARYDELIVERYSTOP TDS WHERE TDS.STANDARDDELIVERYLINE_ID=SDL.STANDARDDELIVERYLINE_ID) COUNT_TEM_DEL_STOP "
                    + (!sdlLoadDTO.isLoadPLPC() ? ", plpc.bm4allowsales" : "")
                    + (!sdlLoadDTO.isLoadPLPC() ? ", plpcsd.sizedefinition_id PLPCSIZEID" : "")
                    + (!sdlLoadDTO.isLoadPLPC() ? ", plpcsd.code PLPCSIZECODE" : "")
                    + sqlInvoiceFrequencyForPLPC(!sdlLoadDTO.isLoadPLPC() && (!sdlLoadDTO.isLoadAditional() || !isFreeOfChargeInCplPerDate))
                    + " from STANDARDDELIVERYLINE SDL "
                    + " left outer join SEASON "
                    + " on SDL.SEASON_ID = SEASON.SEASON_ID " + " left outer join DELIVERYSCHEME DS"
                    + " on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID "
                    + (!sdlLoadDTO.isLoadPLPC() ? " left outer join productlistpercustomer plpc on plpc.productlistpercustomer_id = sdl.productlistpercustomer_id"
                            + " left outer join sizedefinition plpcsd on plpcsd.sizedefinition_id = plpc.sizedefinition_id"
                            : "")
                    + ", PRODUCTLISTPERDISTRIBPOINT PLPDP "
                    + ", PRODUCT PROD "
                    + ", PRODUCTGROUP PG "
                    + ", FINISHINGMETHOD FINMET "
                    + "where " + "SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND "
                    + "PLPDP.PRODUCT_ID = PROD.PRODUCT_ID AND " + "PLPDP.FINISHINGMETHOD_ID = FINMET.FINISHINGMETHOD_ID AND "
                    + "PG.PRODUCTGROUP_ID = PROD.PRODUCTGROUP_ID AND ";

            // Selects by standard delivery ID, or by customer list entry ID in line mode. The same
            // choice is repeated in getSDLSelectIn, so the child queries select the same lines.
            if (!sdlLoadDTO.isLine()) {
                sqlStatement += "SDL.STANDARDDELIVERY_ID = ? ";
            } else {
                sqlStatement += "SDL.PRODUCTLISTPERCUSTOMER_ID = ? ";
            }

            // With a date, only lines active on that day and linked to a customer list entry are
            // returned. The same two dates are bound again after the ID.
            if (sdlLoadDTO.getDate() != null) {
                sqlStatement += "AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? AND "
                        + "   SDL.PRODUCTLISTPERCUSTOMER_ID is NOT NULL ";
            }

            // Lines loaded for the web only show products that are still active.
            if (sdlLoadDTO.isFromWeb()) {
                sqlStatement += "   and PROD.ACTIVE = 'Y'  ";
            }

            // Keeps only lines whose product group activity the customer has with the current
            // business unit as processing unit. When isEndPLPC is set, the invoicing unit also
            // counts, which adds one more business unit placeholder.
            if (sdlLoadDTO.isOnlyForProcBU())
                sqlStatement += " AND exists (select 1 from customeractivities ca where ca.customer_id = ? and ca.activity_id = pg.activity_id "
                        + "and (ca.processbusinessunit_id = ?" + (sdlLoadDTO.isEndPLPC() ? " or ca.invoicebusinessunit_id = ?" : "") + ")) ";

            // Sorting by distribution point list ID puts all lines of one list entry next to each
            // other, which the loop relies on to create one shared ProductListPerDistributionPoint
            // per run. Within a run, lines with more temporary delivery stops come first.
            sqlStatement += " ORDER BY SDL.PRODUCTLISTPERDISTRIBPOINT_ID, COUNT_TEM_DEL_STOP DESC ";

            // From here the binds must follow the placeholder order of the text built above. A
            // change to any optional fragment needs the matching change in the bind block.
            stmt = con.prepareStatement(sqlStatement);

            // A web user language, when given, replaces the session language both for the bound
            // language IDs and for the Language attached to the descriptions read.
            long languageID = sdlLoadDTO.getWebUserLanguageID() > 0 ? sdlLoadDTO.getWebUserLanguageID() : getSession().getCurrentLanguage().getID();
            Language lang = getSession().getCurrentLanguage();
            if (sdlLoadDTO.getWebUserLanguageID() > 0) {
                lang = new Language(sdlLoadDTO.getWebUserLanguageID());
            }

            // Binds the four language IDs of the scheme, product, size and finishing method
            // description subselects.
            int idx = 1;
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            // The two dates feed the rental quantity function and the on-site inventory function.
            // Without a date in the DTO, today is used.
            if (sdlLoadDTO.getDate() != null) {
                stmt.setDate(idx++, sdlLoadDTO.getDate());
                stmt.setDate(idx++, sdlLoadDTO.getDate());
            } else {
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));
            }

            // Matches the extra date placeholder that sqlAditionalInfo writes only when both the
            // setting and the DTO flag are on. Free-of-charge adjustments up to today are summed.
            if (isFreeOfChargeInCplPerDate && sdlLoadDTO.isLoadAditional())
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));

            // Language of the product group description, then the date of the second f_get_rqa
            // call (the one with last argument 1), whose result becomes the first-delivery
            // quantity.
            stmt.setLong(idx++, languageID);
            if (sdlLoadDTO.getDate() != null)
                stmt.setDate(idx++, sdlLoadDTO.getDate());
            else
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));

            // The standard delivery ID or customer list entry ID that the WHERE clause selects on.
            stmt.setLong(idx++, sdlLoadDTO.getId());

            if (sdlLoadDTO.getDate() != null) {
                stmt.setDate(idx++, sdlLoadDTO.getDate());
                stmt.setDate(idx++, sdlLoadDTO.getDate());
            }

            // Customer and business unit for the activity filter, with a second business unit bind
            // only for the invoicing-unit variant.
            if (sdlLoadDTO.isOnlyForProcBU()) {
                stmt.setLong(idx++, customerID);
                stmt.setLong(idx++, currentBUId);
                if (sdlLoadDTO.isEndPLPC())
                    stmt.setLong(idx++, currentBUId);
            }

            // Runs the query that yields one row per line, in list-entry order.
            rs = stmt.executeQuery();

            // The fetch size is used only as an initial capacity hint for the result list.
            resultArrayList = new ArrayList<>(rs.getFetchSize());
            ProductListPerDistributionPoint plpdp = null;
            StandardDelivery sd = null;
            StandardDeliveryLine sdl = null;

            // Per-call caches so lines that share a delivery scheme, season or department trigger
            // only one load of their days or weeks. The scheme cache is keyed by scheme ID, the
            // season cache by season ID, and the department cache by department ID.
            HashMap<Long, ArrayList<Day>> sdlDeliveryDaysHM = new HashMap<>();
            HashMap<Long, Boolean> activeDeliverySchemeHM = new HashMap<>();
            HashMap<Long, ArrayList<SeasonWeek>> seasonHM = new HashMap<>();
            HashMap<Long, ArrayList<Day>> plpdDeliveryDaysHM = new HashMap<>();
            // Collects the distinct distribution point list IDs as SQL text, for example "(12,15,"
            // during the loop and "(12,15)" after trimming. fillPlpdAmounts and fillMaxOrderQty
            // paste it into their IN clauses.
            String plpdIds = "(";
            // Holds the first line of each list-entry run. All lines of a run share one
            // ProductListPerDistributionPoint object, so setting amounts through this line reaches
            // every line of that run.
            ArrayList<StandardDeliveryLine> sdlPLPD = new ArrayList<>();

            // Each row is one line. Rows skipped by the season check never reach the result list,
            // and their stops and amounts are ignored later because the fill methods only update
            // lines found in the list.
            while (rs.next()) {
                // A fresh StandardDelivery holder is made per row with ID -1. Its real ID is set
                // from column 33 further down.
                sd = new StandardDelivery(-1L);
                sdl = new StandardDeliveryLine(rs.getLong(1));

                sdl.setDateActive(rs.getDate(2));
                sdl.setDateInactive(rs.getDate(3));
                sdl.setSystemUserID(rs.getLong(4));
                sdl.setTimestamp(rs.getTimestamp(5));

                // A null scheme ID leaves the line without a delivery scheme. Otherwise the scheme
                // gets its code, its description in the chosen language and, through
                // loadDeliveryDaysOnSDL, its delivery days.
                long idds = rs.getLong(6);
                if (rs.wasNull())
                    sdl.setDeliveryScheme(null);
                else {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
                    sdl.getDeliveryScheme().setCode(rs.getString(7));
                    sdl.getDeliveryScheme().addDescription(new DescriptionObject('X', lang, rs.getString(8)));
                    loadDeliveryDaysOnSDL(sdlLoadDTO.getDate(), sdlLoadDTO.getWebUserLanguageID(), customerID, sdl, sdlDeliveryDaysHM, activeDeliverySchemeHM);
                }

                sdl.setLocation(rs.getString(9));
                sdl.setRemarkForPackingInstructions(rs.getString(12));

                // The season weeks are loaded once per season ID through seasonHM and shared by
                // all lines of that season.
                long idSeason = rs.getLong(13);
                if (rs.wasNull())
                    sdl.setSeason(null);
                else {
                    sdl.setSeason(new Season(idSeason));
                    sdl.getSeason().setCode(rs.getString(14));
                    Long key = idSeason;
                    ArrayList<SeasonWeek> seasons = seasonHM.get(key);
                    if (seasons == null) {
                        seasons = pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID());
                        seasonHM.put(key, seasons);
                    }
                    sdl.getSeason().setAllWeeks(seasons);
                    // With a date, a line whose season does not contain that date's week is
                    // dropped before any list-entry handling, so it does not start a new run or
                    // add to plpdIds.
                    if (sdlLoadDTO.getDate() != null && !sdl.getSeason().containsWeek(ABSUtil.getWeekNumber(sdlLoadDTO.getDate())))
                        continue;
                }

                sdl.setFixedRentQuantity(rs.getInt(15));

                // Column 16 is the distribution point list ID. A value different from the previous
                // row starts a new run.
                long newPLPDpID = rs.getLong(16);
                if (plpdp == null || plpdp.getID() != newPLPDpID) {
                    // On a new run, the list entry is built from columns 17 to 32 and 38 to 41,
                    // its ID is appended to plpdIds, and this line becomes the carrier used later
                    // for the amount fills.
                    plpdp = createPLPD(rs, lang, newPLPDpID);
                    plpdIds += String.valueOf(plpdp.getID()) + ",";
                    sdlPLPD.add(sdl);
                    // In line mode this also attaches the distribution point, with its department
                    // delivery days, to the standard delivery holder. For later rows of the same
                    // run, the following else branch copies that distribution point onto each new
                    // holder.
                    loadPLPDExtraInfo(sdlLoadDTO.isLine(), rs, plpdp, sd, sdlDeliveryDaysHM, plpdDeliveryDaysHM);
                } else if (sdlLoadDTO.isLine())
                    sd.setDistributionPoint(plpdp.getDistributionPoint());

                sdl.setProductListPerDistrPoint(plpdp);
                // Column 33 is the real standard delivery ID, set on the per-row holder after its
                // distribution point was decided.
                sd.setID(rs.getLong(33));

                sdl.setStandardDelivery(sd);

                long plpcID = rs.getLong(34);
                // -1 stands for a line without a customer list entry; createOrStore writes -1 back
                // as NULL.
                sdl.setProductListPerCustomerID(rs.wasNull() ? -1 : plpcID);
                if (sdl.getDeliveryScheme() != null) {
                    sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(36));
                    sdl.getDeliveryScheme().setFrequency(rs.getInt(37));
                }
                if (sdl.getSeason() != null) {
                    sdl.getSeason().setSeasonType(new SeasonType(rs.getLong(42)));
                    sdl.getSeason().getSeasonType().setCode(rs.getString(43));
                }
                sdl.getProductListPerDistrPoint().getProduct().setPutUpType(rs.getInt(46));
                sdl.getProductListPerDistrPoint().setOnSiteQuantity(rs.getInt(51));
                sdl.getProductListPerDistrPoint().getProduct().setMaxCartQty(rs.getInt(52));
                sdl.setQtyFreeOfCharge(rs.getInt(53));
                sdl.setFreeQtyFrequency(rs.getInt(54));
                // Flags stored as 'Y'/'N' become booleans by comparing with "Y". A NULL in such a
                // column would make equals throw here.
                sdl.setAverageBasedStandard(rs.getString(55).equals("Y"));
                sdl.getProductListPerDistrPoint().getProduct().setTypeOfMerchandise(rs.getInt(57));
                sdl.setRenewal(rs.getString(58).equals("Y"));
                sdl.setRenewalStartDate(rs.getDate(59));
                sdl.setRenewalEndDate(rs.getDate(60));
                sdl.setRenewalStandardDeliveryLineID(rs.getLong(61));
                // Column 62 is the first sqlAditionalInfo expression: the free-of-charge sum up to
                // today, or the literal 0 when that info is not loaded.
                sdl.getProductListPerDistrPoint().setFreeOfChargeQuantity(rs.getInt(62));

                // Column 63 holds the invoice frequency number, or 0. It is mapped by
                // getPriceInvoiceFreqFromInvFreq, so 120 becomes 110, 40 stays 40 and 0 becomes
                // 10.
                int n = rs.getInt(63);
                sdl.setInvFreqNo(getPriceInvoiceFreqFromInvFreq(n));

                sdl.getProductListPerDistrPoint().setFreeQtyFrequency(rs.getInt(64));
                sdl.getProductListPerDistrPoint().setContractPeriod(rs.getInt(65));
                sdl.getProductListPerDistrPoint().setProlongationPeriod(rs.getInt(66));
                sdl.getProductListPerDistrPoint().setCancelAdvancePeriod(rs.getInt(67));
                // Column 68 is 'Y' when another line names this one as its renewal source, so the
                // renewal is treated as done.
                sdl.setRenewalDone((rs.getString(68).equalsIgnoreCase("Y")));
                sdl.getProductListPerDistrPoint().getProduct().setActive((rs.getString(69).equalsIgnoreCase("Y")));
                sdl.getProductListPerDistrPoint().getFinishingMethod().setActive((rs.getString(70).equalsIgnoreCase("Y")));

                // Column 71 sums the line's amount detail quantities. A NULL sum, when there are
                // no details, reads as 0 through getInt.
                sdl.setSdlDetailsQty(rs.getInt(71));

                sdl.getProductListPerDistrPoint().getProduct().getProductGroup().setCode(rs.getString(72));
                sdl.getProductListPerDistrPoint().getProduct().getProductGroup()
                        .addDescription(new DescriptionObject('X', lang, rs.getString(73)));
                sdl.getProductListPerDistrPoint().getProduct().setPackingGroup(rs.getInt(74));
                sdl.getProductListPerDistrPoint().getProduct().setPackingProductType(rs.getInt(75));

                // the remaining columns depend on the active modules
                int index = 76;
                // Optional columns start at 76 and shift with the modules. With all three active,
                // planned data uses 76 to 78, the standard recalculation flag 79 and the stock
                // fields 80 to 82, so the web user ID is at 83.
                if (hasWebPlannedData) {
                    sdl.getProductListPerDistrPoint().setDelQtyPrevYear(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setPrevYear(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setPlannedDelQtyCurrentYear(rs.getInt(index++));
                }
                // Only present with the average-based standards module, matching the optional
                // column added to the select.
                if (hasAverageBasedStandards) {
                    sdl.setRecalculateStdDeliveryQty("Y".equals(rs.getString(index++)));
                }
                // Minimum and maximum stock stay null when the column is NULL, since getInt alone
                // would turn NULL into 0.
                if (hasAverageBasedNormStock) {
                    sdl.setRecalculateMinStockQty("Y".equals(rs.getString(index++)));
                    int minAmt = rs.getInt(index++);
                    // Minimum stock quantity from the optional norm-stock columns, kept as null
                    // when the column is NULL.
                    sdl.setMinStockQty(rs.wasNull() ? null : Integer.valueOf(minAmt));
                    int maxAmt = rs.getInt(index++);
                    sdl.setMaxStockQty(rs.wasNull() ? null : Integer.valueOf(maxAmt));
                }

                // The five columns from the web user ID to the delivery percentage are only read
                // for lines with a customer list entry. Lines without one leave index where it is,
                // which is fine because nothing after this block reads by index.
                if (sdl.getProductListPerCustomerID() > 0) {
                    sdl.setProductListPerCustomer(new ProductListPerCustomer(sdl.getProductListPerCustomerID()));
                    WEBUser webUser = new WEBUser(rs.getLong(index++));
                    webUser.setLoginName(rs.getString(index++));
                    sdl.setWebUser(webUser);
                    sdl.setQtyFirstDelivery(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setBillingPercentage(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setDeliveryPercentage(rs.getInt(index++));

                    // Sets the caller's DTO to PLPC loading before the call, so loadPLPCInfoForSDL
                    // takes its pdProductListPerCustomer.loadInfo path for this and every later
                    // row, and the flag stays set after loadAll returns.
                    sdlLoadDTO.setLoadPLPC(true);
                    // Returns the next column index after whatever the PLPC step consumed.
                    index = loadPLPCInfoForSDL(sdlLoadDTO.isLoadAditional(), sdlLoadDTO.isLoadPLPC(), rs, isFreeOfChargeInCplPerDate, sdl, index);

                    index++;
                    index++;
                    index++;

                    ProductListPerCustomer plpc = sdl.getProductListPerCustomer();
                    // Rent is shown only when the customer list entry has billing method 1 and
                    // does not change per week.
                    boolean showRent = plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek();
                    sdl.setShowRent(showRent);
                }

                // Empty stop lists are set here so fillTmpDeliveryStop and fillTmpRentStop can
                // append to them without null checks.
                sdl.setTemporaryDeliveryStops(new ArrayList<>());
                sdl.setTemporaryRentStops(new ArrayList<>());
                sdl.getProductListPerCustomer().setCustomer(new Customer(customerID));

                resultArrayList.add(sdl);
            }

            // drop the trailing comma and close the id list
            if (plpdIds.length() > 1)
                plpdIds = plpdIds.substring(0, plpdIds.lastIndexOf(',')) + ")";

            // Each fill runs its own query over the same getSDLSelectIn subselect with the same ID
            // and date binds, and attaches rows to lines by ID. Lines skipped by the season filter
            // are not in the list, so their rows are ignored.
            fillTmpDeliveryStop(resultArrayList, sdlLoadDTO.getId(), sdlLoadDTO.isLine(), sdlLoadDTO.getDate());
            // Builds the amounts query around the same line-ID subselect. fillAllAmounts closes
            // the rs and stmt passed to it (here the main query's) before preparing its own
            // statement.
            final String sqlDelAmount = getSqlDelAmount(getSDLSelectIn(sdlLoadDTO.isLine(), sdlLoadDTO.getDate()));
            fillAllAmounts(resultArrayList, con, rs, stmt, sqlDelAmount, sdlLoadDTO.getId(), sdlLoadDTO.getDate());
            fillTmpRentStop(resultArrayList, sdlLoadDTO.getId(), sdlLoadDTO.isLine(), sdlLoadDTO.getDate());
            fillStandardDeliveryAmntDetails(resultArrayList, sdlLoadDTO.getId(), sdlLoadDTO.isLine(), sdlLoadDTO.getDate());

            // Norm stock and maximum order amounts are set per distinct list entry through the
            // carrier lines, and only when at least one list entry was collected.
            if (plpdIds.length() > 1) {
                fillPlpdAmounts(sdlPLPD, plpdIds);
                fillMaxOrderQty(sdlPLPD, plpdIds);
            }

            // Phase-in/out codes need one extra query per line.
            for (final StandardDeliveryLine standardDeliveryLine : resultArrayList) {
                fillPhaseInOutInfo(standardDeliveryLine);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }


    /**
     * Loads list of Days (from CustomerDeliveryScheme) for
     * StandardDeliveryLine
     */
    private void loadDeliveryDaysOnSDL(java.sql.Date date, long webUserLanguageID, long customerID, StandardDeliveryLine sdl,
            HashMap<Long, ArrayList<Day>> sdlDeliveryDaysHM, HashMap<Long, Boolean> activeDeliverySchemeHM) throws ServerArchipelException {

        // Delivery days are only attached when no date is given or when a web user language is
        // set. Date-filtered back-office loads leave the scheme without days and without an active
        // flag.
        if (date == null || webUserLanguageID > 0) {
            
            // Days are cached per delivery scheme ID for the duration of one loadAll call.
            Long key = sdl.getDeliveryScheme().getID();
            ArrayList<Day> delDays = sdlDeliveryDaysHM.get(key);
            
            if (delDays == null) {
                // Loads the days of this scheme for this customer. A null or empty result still
                // gets cached, so it is not loaded again for the next line.
                delDays = pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID());
                sdlDeliveryDaysHM.put(key, delDays);
            }

            // A scheme counts as active when at least one of its days is an active customer
            // delivery day. With no days it stays false.
            Boolean active = false;

            if (delDays != null && !delDays.isEmpty()) {

                // For example, days Monday (inactive) and Thursday (active) make the scheme
                // active.
                active = delDays.stream().anyMatch((day) -> {
                    return day.isActiveCustomerDeliveryDay();
                });

                // The active flag is only recorded for schemes that have at least one day.
                activeDeliverySchemeHM.put(key, active);
            }

            // Sets the flag and the days on the line's own scheme object, which is created per
            // line even when lines share a scheme ID.
            sdl.getDeliveryScheme().setActive(active);
            sdl.getDeliveryScheme().setAllDays(delDays);
        }
    }

    /**
     * Runs only in line mode, where rows come from one customer list entry and may span
     * distribution points. It attaches the distribution point from column 35 with its related data
     * and its department's delivery days, and hands the distribution point to the standard
     * delivery holder.
     */
    private void loadPLPDExtraInfo(boolean line, ResultSet rs, ProductListPerDistributionPoint plpdp, StandardDelivery sd,
            HashMap<Long, ArrayList<Day>> sdlDeliveryDaysHM, HashMap<Long, ArrayList<Day>> plpdDeliveryDaysHM) throws SQLException, ServerArchipelException {

        if (line) {
            plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(35)));
            // Loads the related data of the distribution point, which provides the department used
            // as the key for the delivery days below.
            pdDistributionPoint.loadRelatedInfo(plpdp.getDistributionPoint());

            //delivery days

            Long key = plpdp.getDistributionPoint().getDepartment().getID();
            // Department delivery days are cached per department ID across the rows of one loadAll
            // call.
            ArrayList<Day> delDaysPLPD = plpdDeliveryDaysHM.get(key);

            if (delDaysPLPD == null) {
                // Loaded only when this department is not yet in the cache, then stored under its
                // department ID.
                delDaysPLPD = pdDepartment.loadDeliveryDays(plpdp.getDistributionPoint().getDepartment().getID());
                plpdDeliveryDaysHM.put(key, delDaysPLPD);
            }

            plpdp.getDistributionPoint().getDepartment().setAllDeliveryDays(delDaysPLPD);

            // Sets the same distribution point on the per-row standard delivery holder.
            sd.setDistributionPoint(plpdp.getDistributionPoint());
        }
    }

    /**
     * Builds a list entry from fixed column positions of the loadAll select: 17 to 25 for
     * counting, ordering and product fields, 26 to 31 for size and finishing method, 32 for the
     * rental quantity and 38 to 41 for product flags, group and plant department.
     */
    private ProductListPerDistributionPoint createPLPD(ResultSet rs, Language lang, long newPLPDpID) throws SQLException {
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(newPLPDpID);
        plpdp.setCountSequence(rs.getShort(17));
        plpdp.setHolydayUsageFactor(rs.getInt(18));
        plpdp.setOrderingMethod(rs.getByte(19));
        plpdp.setProduct(new Product(rs.getLong(20)));
        plpdp.getProduct().setCode(rs.getString(21));
        plpdp.getProduct().addDescription(new DescriptionObject('X', lang, rs.getString(22)));
        plpdp.getProduct().setPackingSequence(rs.getInt(23));
        plpdp.getProduct().setPackingAmount(rs.getShort(24));
        // 'Y' means true; any other value, including other letters, means false.
        plpdp.getProduct().setOccupancyRelated((rs.getString(25).equals("Y")) ? true : false);
        plpdp.getProduct().setPack((rs.getString(38).equals("Y")) ? true : false);
        plpdp.getProduct().setUniquePoolItem((rs.getString(39).equals("Y")) ? true : false);
        plpdp.getProduct().setProductGroup(new ProductGroup(rs.getLong(40)));
        // Column 41 is the packing department of the product group at the current plant, or else
        // the plant's default department. NULL, when neither exists, leaves the product group
        // without a plant department.
        long pdID = rs.getLong(41);

        if (rs.wasNull()) {
            plpdp.getProduct().getProductGroup().setPlantDepartment(null);
        } else {
            plpdp.getProduct().getProductGroup().setPlantDepartment(new PlantDepartment(pdID));
        }

        // The size code comes from a correlated subselect, so it is null when the size definition
        // row is missing.
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(26)));
        plpdp.getSizeDefinition().setCode(rs.getString(27));
        plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(28)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(29)));
        plpdp.getFinishingMethod().setCode(rs.getString(30));
        plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(31)));
        // Column 32 is the result of f_get_rqa_plpd, or of f_get_rqa_forRelLoanBill_plpd when the
        // related loan billing module is active.
        plpdp.setRentalQuantity(rs.getInt(32));
        return plpdp;
    }

    /**
     * Reads the customer list fields that loadAll adds when the DTO did not ask for a full
     * customer list entry load, or loads the entry itself when it did. The returned index points
     * past the columns consumed, so the caller's later positional reads stay aligned.
     */
    private int loadPLPCInfoForSDL(boolean loadAditional, boolean loadPLPC, ResultSet rs, boolean isFreeOfChargeInCplPerDate, StandardDeliveryLine sdl, int index) throws SQLException, ServerArchipelException {
        // The light path reads columns selected only when isLoadPLPC was false at SQL build time.
        if (!loadPLPC) {
            if (sdl.getProductListPerCustomer() == null) {

            } else {
                // Skips the COUNT_TEM_DEL_STOP column, which sits between the delivery percentage
                // and the allow-sales flag.
                index++;
                sdl.getProductListPerCustomer().setAllowSales(rs.getInt(index++));
                sdl.getProductListPerCustomer().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                sdl.getProductListPerCustomer().getSizeDefinition().setCode(rs.getString(index++));
                // Mirrors the condition under which sqlInvoiceFrequencyForPLPC added its column.
                // Reading it under any other condition would read a missing column or misplace
                // every later read.
                if (!loadAditional || !isFreeOfChargeInCplPerDate) { // with free of charge cpl information this field is not read from RS
                    sdl.setInvFreqNo(rs.getInt(index++));
                }
            }
        }

        // The full path loads the customer list entry through its own DAO and consumes no columns.
        if (loadPLPC) {
            // fill normal PLPC
            pdProductListPerCustomer.loadInfo(sdl.getProductListPerCustomer());
        }

        return index;
    }

    /**
     * Gets inner select in
     */
    private String getSDLSelectIn(boolean line, java.sql.Date date) {
        // Returns the line-ID subselect shared by the child queries of loadAll. Its placeholders
        // are the standard delivery or customer list ID, then, with a date, the date twice. Every
        // caller binds positions 1 to 3 in that order, because the subselect is the only
        // parameterised part of those statements.
        String selectIn = " select SDL.STANDARDDELIVERYLINE_ID"
                + " from STANDARDDELIVERYLINE SDL , PRODUCTLISTPERDISTRIBPOINT PLPDP , PRODUCT PROD, SIZEDEFINITION SDEF, FINISHINGMETHOD FINMET"
                + " where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID"
                + " AND PLPDP.PRODUCT_ID = PROD.PRODUCT_ID"
                + " AND PLPDP.SIZEDEFINITION_ID = SDEF.SIZEDEFINITION_ID"
                + " AND PLPDP.FINISHINGMETHOD_ID = FINMET.FINISHINGMETHOD_ID AND ";

        // Must mirror the WHERE choice in loadAll, so the child rows belong to the same lines.
        if (!line) {
            selectIn += "SDL.STANDARDDELIVERY_ID = ? ";
        } else {
            selectIn += "SDL.PRODUCTLISTPERCUSTOMER_ID = ? ";
        }

        // The same active-on-date filter as loadAll, including the requirement of a customer list
        // entry.
        if (date != null) {
            selectIn += "AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? AND SDL.PRODUCTLISTPERCUSTOMER_ID is NOT NULL  ";
        }

        return selectIn;
    }

    /* 
     * Fills TmpDeliveryStop
     */
    private void fillTmpDeliveryStop(ArrayList<StandardDeliveryLine> resultArrayList, long ID, boolean line, java.sql.Date date) throws ServerArchipelException {
        // Loads the temporary delivery stops of all lines chosen by the subselect in one query and
        // attaches each to its line.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // The generic field list must start with the stop's own columns. The loop treats
            // column 2 as the owning line ID.
            String sqlTmpDeliveryStop = "select " + getGenericTableFields(TemporaryDeliveryStop.class) + "from TEMPORARYDELIVERYSTOP "
                    + "where STANDARDDELIVERYLINE_ID in  (" + getSDLSelectIn(line, date) + ")";

            stmt = con.prepareStatement(sqlTmpDeliveryStop);
            // ID at position 1 and the optional dates at 2 and 3, matching getSDLSelectIn.
            stmt.setLong(1, ID);

            // Dates are only bound when a date was given, matching the placeholders getSDLSelectIn
            // then writes.
            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Finds the line with contains and indexOf on a line built from the row's ID, so
                // it relies on StandardDeliveryLine equality comparing IDs. Each lookup scans the
                // list, so cost grows with lines times stops.
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(2)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(2))));

                    if (sdl != null) {
                        TemporaryDeliveryStop temporarydeliverystop = new TemporaryDeliveryStop();
                        // The stop is read from column 1 onward by the stop DAO.
                        pdTemporaryDeliveryStop.readDataIntoObject(rs, temporarydeliverystop, 1);

                        sdl.getTemporaryDeliveryStops().add(temporarydeliverystop);

                    }
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* 
     * Fills TmpRentStop
     */
    private void fillTmpRentStop(ArrayList<StandardDeliveryLine> resultArrayList, long ID, boolean line, java.sql.Date date) throws SQLException, ServerArchipelException {
        // Same pattern as fillTmpDeliveryStop, for temporary rent stops. Failures are handled
        // inside, so the declared SQLException is not thrown from here.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The generic rent stop field list is expected to have the owning line ID in column 2.
            String sqlTmpRentStop = "select  " + getGenericTableFields(TemporaryRentStop.class) + "from TEMPORARYRENTSTOP "
                    + "where STANDARDDELIVERYLINE_ID in (" + getSDLSelectIn(line, date) + ")";

            stmt = con.prepareStatement(sqlTmpRentStop);
            stmt.setLong(1, ID);

            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Only stops of lines present in the result list are kept; lines dropped by the
                // season filter are not found.
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(2)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(2))));

                    if (sdl != null) {
                        TemporaryRentStop temporaryRentStop = new TemporaryRentStop();
                        pdTemporaryRentStop.readDataIntoObject(rs, temporaryRentStop, 1);

                        sdl.getTemporaryRentStops().add(temporaryRentStop);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* 
     * Fills AllAmounts
     */
    @Override
    public void fillAllAmounts(List<StandardDeliveryLine> resultArrayList, long ID) throws SQLException {
        // Loads the amounts of one line ID into the matching line of the given list. The query
        // uses "?" as the IN content, so it matches that single line.
        Connection con = Transaction.getConnection();
        // The selectIn text "?" makes the IN clause compare with one bound line ID.
        String sqlStatement = getSqlDelAmount("?");
        PreparedStatement stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, ID);
        ResultSet rs = stmt.executeQuery();
        // Passes the just-opened statement and result set. The private overload closes them at
        // once and prepares and runs the same SQL again itself.
        fillAllAmounts(resultArrayList, con, rs, stmt, sqlStatement, ID, null);
    }

    /**
     * Attaches STANDARDDELIVERYAMOUNT rows to lines in the list: column 1 line ID, 2 day ID, 3 day
     * number, 4 amount, 5 previous amount.
     */
    private void fillAllAmounts(List<StandardDeliveryLine> resultArrayList, Connection con, ResultSet rs, PreparedStatement stmt, String sql, long ID, java.sql.Date date) throws SQLException {
        // Closes whatever statement the caller passed, so the caller's previous result set is no
        // longer usable after this call.
        DbUtils.close(rs, stmt);

        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, ID);

            // Dates are bound only when the SQL came from getSDLSelectIn with a date; the public
            // overload always passes null.
            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Rows of lines absent from the list are skipped; otherwise the line is found by
                // ID equality.
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(1)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(1))));

                    if (sdl != null) {
                        // The day is built from its ID alone; the day number is set separately
                        // from column 3.
                        AmountPerDay amountPerDay = new AmountPerDay(new Day(rs.getLong(2)), rs.getInt(4));
                        amountPerDay.setDayNumber(rs.getByte(3));
                        int prevAmount = rs.getInt(5);
                        // A NULL previous amount is stored as 0, which is needed because getInt
                        // already returned 0 and wasNull tells the two cases apart.
                        amountPerDay.setPreviousAmount(rs.wasNull() ? 0 : prevAmount);

                        // The amount list is created lazily, so lines without amount rows keep a
                        // null list.
                        if (sdl.getAllAmounts() == null) {
                            sdl.setAllAmounts(new ArrayList());
                        }

                        sdl.getAllAmounts().add(amountPerDay);
                    }
                }
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Loads STANDARDDELIVERYAMNTDETAILS rows for all selected lines and appends them to their
     * lines, creating the lists lazily.
     */
    private void fillStandardDeliveryAmntDetails(ArrayList<StandardDeliveryLine> resultArrayList, long ID, boolean line, java.sql.Date date)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Column 2 is the line ID used for matching. The details DAO reads the row from column
            // 1.
            String sqlAllAmountsDetails = "select STANDARDDELIVERYAMNTDETAILS_ID,STANDARDDELIVERYLINE_ID,  ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID, SYSTEMUSER_ID, TIMESTAMP  " + "  from STANDARDDELIVERYAMNTDETAILS "
                    + "where STANDARDDELIVERYLINE_ID in (" + getSDLSelectIn(line, date) + ")";
            stmt = con.prepareStatement(sqlAllAmountsDetails);
            stmt.setLong(1, ID);
            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Lines missing from the list are skipped. For a found line, the detail is read
                // through pdStandardDeliveryAmntDetails and appended.
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(2)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(2))));
                    StandardDeliveryAmntDetails standardDeliveryAmntDetails = new StandardDeliveryAmntDetails(rs.getLong(1));
                    // The details DAO reads the whole row from column 1, including the ID already
                    // passed to the constructor.
                    pdStandardDeliveryAmntDetails.readDataIntoObject(rs, standardDeliveryAmntDetails, 1);
                    if (sdl.getAllAmountsDetails() == null) {
                        sdl.setAllAmountsDetails(new ArrayList());
                    }
                    sdl.getAllAmountsDetails().add(standardDeliveryAmntDetails);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Reads the product conversion with status 1 that covers the line's distribution point list
     * entry. Only its first row is used, giving the destination product code as phase-in, the
     * start date and the source product code as phase-out.
     */
    private void fillPhaseInOutInfo(StandardDeliveryLine sdl) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The product codes come from correlated subselects, so a missing product gives null
            // rather than dropping the row.
            String sqlPhaseInOut = "SELECT (SELECT P.CODE\n"
                    + "          FROM PRODUCT P\n"
                    + "         WHERE P.PRODUCT_ID = PC.DESTINATIONPRODUCT_ID),\n"
                    + "       PC.STARTDATE,\n"
                    + "       (SELECT P.CODE\n"
                    + "          FROM PRODUCT P\n"
                    + "         WHERE P.PRODUCT_ID = PC.SOURCEPRODUCT_ID)\n"
                    + "  FROM PRODUCTCONVERSION PC, PRODUCTCONVERSIONCPL PCCPL\n"
                    + " WHERE PC.PRODUCTCONVERSION_ID = PCCPL.PRODUCTCONVERSION_ID\n"
                    + "   AND PC.STATUS = ?\n"
                    + "   AND PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlPhaseInOut);
            // Status value 1 is bound as the first parameter and the list-entry ID as the second.
            stmt.setInt(1, 1);
            stmt.setLong(2, sdl.getProductListPerDistrPoint().getID());
            rs = stmt.executeQuery();
            // When several conversions match, the first row the database returns wins; there is no
            // ORDER BY.
            if (rs.next()) {
                sdl.setPhaseInProductCode(rs.getString(1));
                sdl.setProdConversionStartDate(rs.getDate(2));
                sdl.setPhaseOutProductCode(rs.getString(3));

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns lines of the same list entry and standard delivery, optionally restricted to one
     * delivery scheme and one season, each with its stops. -1 for dsID or sID means no restriction
     * on that column. Returns null after a handled failure.
     */
    @Override
    public ArrayList getAllOverlapSDL(long plpdID, long sdID, long dsID, long sID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
                // Scheme and season filters are appended only when given, so the parameter index
                // grows with them.
                String sqlStatement
                        = "select SDL.STANDARDDELIVERYLINE_ID \n"
                        + "        from STANDARDDELIVERYLINE SDL \n"
                        + "        where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ? and \n"
                        + "             SDL.STANDARDDELIVERY_ID = ? \n";

                // A dsID of -1 leaves the scheme out of the match, so lines of every scheme count.
                if (dsID != -1) {
                    sqlStatement += "  and SDL.DELIVERYSCHEME_ID = ? ";
                }
                if (sID != -1) {
                    sqlStatement += " and SDL.SEASON_ID = ?";
                }

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, plpdID);
                stmt.setLong(2, sdID);
                // The optional binds start at 3 and follow the order the filters were appended.
                int idx = 3;
                if (dsID != -1) {
                    stmt.setLong(idx++, dsID);
                }
                if (sID != -1) {
                    stmt.setLong(idx++, sID);
                }
                rs = stmt.executeQuery();
                ArrayList result = new ArrayList();
                while (rs.next()) {
                    StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                    // Temp deliveries
                    sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
                    // Temp rents
                    sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
                    // Each line carries only its ID and its two stop lists, loaded with two
                    // generic queries per line.
                    result.add(sdl);
                }
                // Returns from inside the try, and the outer finally still closes the statement.
                return result;

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            // Reached only after a handled exception.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Gets matching standardDeliveryLines based on plpcID, delSchemeID,
     * distrPointID and date
     */
    @Override
    public ArrayList getMatchingSDL(long plpcID, long delSchemeID, long distrPointID, java.sql.Date date) throws ServerArchipelException {
        // Delegates with isDifferentDelScheme false, so only lines with exactly that delivery
        // scheme match.
        return getMatchingSDL(plpcID, delSchemeID, distrPointID, date, false);

    }

    /**
     * Gets matching standardDeliveryLines based on plpcID, delSchemeID,
     * distrPointID and date
     */
    @Override
    public ArrayList getMatchingSDL(long plpcID, long delSchemeID, long distrPointID, java.sql.Date date, boolean isDifferentDelScheme) throws ServerArchipelException {
        // Finds lines of one customer list entry and distribution point that are active on the
        // date, with either the given delivery scheme or, when isDifferentDelScheme is true, any
        // other scheme.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The select list matches the 19-column layout read by getStandardDeliveryLinesFromRS.
            // The trailing 0 fills the return-to-stock position. The inner join with
            // DELIVERYSCHEME drops lines without a scheme.
            String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID, "
                    + "PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, "
                    + "SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID, SDL.QTYFREEOFCHARGE, SDL.FREEQTYFREQUENCY,  (select plpc.invoicefreqrelatedrentprice\n"
                    + " from productlistpercustomer plpc\n "
                    + "                            where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id), 0 \n"
                    + "from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS , PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP "
                    + "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID "
                    + "and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
                    + "and SDL.PRODUCTLISTPERCUSTOMER_ID = ? and SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ? "
                    + "and DIP.DISTRIBUTIONPOINT_ID = ? and ";

            // Switches between = and != on the scheme. Both forms leave lines without a scheme
            // out.
            if (!isDifferentDelScheme) {
                sqlStatement += "DS.DELIVERYSCHEME_ID = ? ";
            } else {
                sqlStatement += "DS.DELIVERYSCHEME_ID != ? ";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            stmt.setDate(2, date);
            stmt.setDate(3, date);
            stmt.setLong(4, distrPointID);
            stmt.setLong(5, delSchemeID);
            rs = stmt.executeQuery();
            // Builds the lines with per-line season week and stop loads.
            return getStandardDeliveryLinesFromRS(rs, null);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception.
        return null;
    }

    /**
     * Short form without prepared season-week or free-of-charge statements, without period dates
     * and with invoice frequency -1.
     */
    protected ArrayList getStandardDeliveryLinesFromRS(ResultSet rs, PreparedStatement stmtLoadAllSeasonWeeks) throws SQLException, ServerArchipelException {
        return getStandardDeliveryLinesFromRS(rs, stmtLoadAllSeasonWeeks, null, null, null, -1);
    }


    /**
     * Builds StandardDeliveryLines from rs, whose columns come in the order of the select in getSDLToInvoice
     * (line, distribution point, product, delivery scheme, dates, season, free of charge quantities,
     * invoicefreqrelatedrentprice and the return-to-stock flag).
     */ 
    protected ArrayList getStandardDeliveryLinesFromRS(ResultSet rs, PreparedStatement stmtLoadAllSeasonWeeks, PreparedStatement stmtLoadAllFreeOfChargeAdjustmentLine, Date startDate, Date endDate, int invoiceFrequencyID) throws SQLException, ServerArchipelException 
    {
        ArrayList result = new ArrayList();
        int index = 1;
        
        
        // Reads the 19-column layout by position: line, list entry, distribution point, cost
        // center, product, size, finishing method, fixed rent, scheme (ID, frequency, offset,
        // code), active and inactive dates, season, free-of-charge quantity and frequency,
        // invoice-frequency-related-rent-price flag and return-to-stock value.
        while (rs.next()) {
            // index is reset for each row, because it is also advanced inside the scheme branch.
            index = 1;
            StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(index++));
            sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));   
            sdl.setFixedRentQuantity(rs.getInt(index++));
            // A NULL scheme skips its three detail columns with index += 3, so the dates are still
            // read from the right positions.
            long dsID = rs.getLong(index++);
            if (rs.wasNull()) {                
                sdl.setDeliveryScheme(null);
                // Skipping exactly three keeps the following dates on the right columns.
                index += 3;
            }
            else {
                sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                sdl.getDeliveryScheme().setFrequency(rs.getInt(index++));
                sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(index++));
                sdl.getDeliveryScheme().setCode(rs.getString(index++));
            }
            sdl.setDateActive(rs.getDate(index++));
            sdl.setDateInactive(rs.getDate(index++));
            long idSeason = rs.getLong(index++);
            if (rs.wasNull()) {
                sdl.setSeason(null);
            }
            else {
                sdl.setSeason(new Season(idSeason));
                // With a prepared season-week statement the weeks come as ints through that
                // statement, reused for every row. Otherwise each line triggers its own
                // season-week load.
                if(stmtLoadAllSeasonWeeks==null)
                    sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
                else
                    sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeksAsInts(stmtLoadAllSeasonWeeks,sdl.getSeason().getID()));
            }
            sdl.setQtyFreeOfCharge(rs.getInt(index++));
            sdl.setFreeQtyFrequency(rs.getInt(index++));
            // Every line gets the same invoice frequency ID, -1 unless the caller passed one.
            sdl.getProductListPerDistrPoint().setFreeQtyFrequencyFromCustomerActivities(invoiceFrequencyID);
            sdl.setProductListPerCustomer(new ProductListPerCustomer());            
            // A NULL flag, when no customer list entry exists, reads as false because
            // "Y".equals(null) is false.
            sdl.getProductListPerCustomer().setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(index++)));
            // Column 19 is 1, 0 or NULL (read as 0) depending on the caller's select;
            // getSDLToInvoice fills it from the no-budget-department check.
            sdl.getProductListPerCustomer().setAllowReturnToStock(rs.getInt(index++));
            
            // Load all Collection<TemporaryDeliveryStop>
            sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));

            // Load all Collection<TemporaryRentStop>
            sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
            
            //Load all Collection<FreeOfChargeAdjustmentPerWeek>
            if(stmtLoadAllFreeOfChargeAdjustmentLine!=null){
                
                // Free-of-charge adjustments per week are loaded only when the caller passes the
                // adjustment statement, for the period from startDate to endDate.
                sdl.getProductListPerDistrPoint().setAllFreeOfChargeAdjustmentsPerWeeks(pdFreeOfChargeAdjustment.loadAllFreeOfChargeAdjustmentsPerWeeks(stmtLoadAllFreeOfChargeAdjustmentLine, sdl.getProductListPerDistrPoint().getID(), startDate, endDate));
            }
            
            // Each line also carried two stop queries; large results cost two extra queries per
            // line.
            result.add(sdl);
        }

       return result;
    }

    /**
     * Get a list of StandardDelivery lines to invoice for the given ProductListPerCustomerID.
     * @param plpcID 
     * @return ArrayList of StandardDeliveryLines
     * @throws ServerArchipelException 
     */
    @Override
    public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate) throws ServerArchipelException {
    
        // Delegates with forInAdvanceBDE false and invoiceInactiveCPLProducts 0, so no extra
        // adjustment-based lines are added.
        return getSDLToInvoice(plpcID, startDate, endDate, false, 0);
    }

    /**
     * Selects the lines of one customer list entry to invoice from startDate, in the 19-column
     * layout. forInAdvanceBDE reuses one season-week statement, keeps only active distribution
     * points and sorts by scheme code; otherwise rows are sorted by scheme frequency. Returns null
     * after a handled SQLException.
     */
    @Override
  public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate, boolean forInAdvanceBDE, int invoiceInactiveCPLProducts)
  throws ServerArchipelException {
    // Uses the shared transaction connection. The season-week statement prepared below is closed
    // in the finally.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    PreparedStatement stmtLoadAllSeasonWeeks = null;
    
    try {
      // One season-week statement is prepared up front and reused for every line, instead of one
      // query per season.
      if(forInAdvanceBDE)
        stmtLoadAllSeasonWeeks = con.prepareStatement("select WEEKNUMBER from SEASONWEEK where SEASON_ID = ? order by WEEKNUMBER");
      // A line qualifies when it is active on startDate, or starts on or after it, or (by mode)
      // when its list entry has positive non-sample rental adjustments or positive on-site
      // inventory adjustments up to the last day of endDate's week. It must also start within the
      // customer list entry's own period: on or after its start and before its end.
      String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, " +
            "SDL.PRODUCTLISTPERDISTRIBPOINT_ID, " +
            "PLPDP.DISTRIBUTIONPOINT_ID, " +
            "DIP.COSTCENTER_ID, " +
            "PLPDP.PRODUCT_ID, " +
            "PLPDP.SIZEDEFINITION_ID, " +
            "PLPDP.FINISHINGMETHOD_ID, " +
            "SDL.FIXEDRENTQUANTITY, " +
            "SDL.DELIVERYSCHEME_ID, " +
            "DS.FREQUENCY, " +
            "DS.OFFSETWEEK, " +
            "DS.CODE, " +
            "SDL.DATEACTIVE, " +
            "SDL.DATEINACTIVE, " +
            "SDL.SEASON_ID, " +
            "SDL.QTYFREEOFCHARGE, " +
            "SDL.FREEQTYFREQUENCY," +
            "(select plpc.invoicefreqrelatedrentprice\n" +
            "                             from productlistpercustomer plpc\n" +
            "                             where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id) \n" +
            (hasTextileControlling() ?
            ",(select 1 from nobudgetdepartment nb, productlistpercustomer plpc \n" +
            "                             where nb.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id\n" +
            "                             and plpc.productlistpercustomer_id = SDL.PRODUCTLISTPERCUSTOMER_ID\n" +
            "                             and nb.department_id = dip.department_id) " : ", 0 ")+
            "from STANDARDDELIVERYLINE SDL " +
            " left outer join DELIVERYSCHEME DS " +
            " on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID , " +
            "PRODUCTLISTPERDISTRIBPOINT PLPDP, " +
            "DISTRIBUTIONPOINT DIP, " +
            "department dep, " +
            "productlistpercustomer plpc "+
            "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
            "and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID  "+
            "and plpdp.product_id = plpc.product_id \n" +
            "   and (plpdp.sizedefinition_id = plpc.sizedefinition_id) \n" +
            "   and dip.department_id = dep.department_id \n" +
            "   and dep.customer_id = plpc.customer_id \n" +
            "   and plpdp.finishingmethod_id = plpc.finishingmethod_id \n" +
            "   and plpc.productlistpercustomer_id = ? " +
            " and ((SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ?) or " +
            "(SDL.DATEACTIVE >= ? ) " + 
            (invoiceInactiveCPLProducts == 1 ?  " or (select SUM(RQA.QUANTITY) from RENTALQTYADJUSTMENT " + 
                        "RQA where RQA.ADJUSTMENTDATE <= ? " + 
                        "and RQA.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID " +
                        "and RQA.SAMPLEITEM = ?) > 0 " : "") + (invoiceInactiveCPLProducts == 2 ?  
                            " or (select SUM(OSIA.QUANTITY) from ONSITEINVENTORYADJUSTMENT OSIA where OSIA.INVENTORYDATE <= ? " +  
                               "and OSIA.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID) > 0 " : "")+")"
            + " and sdl.dateactive >= plpc.dateactive and sdl.dateactive < plpc.dateinactive "
            + (forInAdvanceBDE ? "and DIP.ACTIVE = 'Y' " : "")
            + " order by " + (forInAdvanceBDE ? "DS.CODE" : "DS.FREQUENCY");
      // Binds the customer list entry ID, then startDate three times: active-on pair and
      // starts-after.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpcID);
      stmt.setDate(2, startDate);
      stmt.setDate(3, startDate);
      stmt.setDate(4, startDate);
      
      // Position 5 onward depends on the mode: date and "N" for SAMPLEITEM in mode 1, date only in
      // mode 2, nothing otherwise.
      int index = 5;
      // Mode 1 adds the date and the "N" SAMPLEITEM value, so only non-sample rental adjustments
      // are summed.
      if (invoiceInactiveCPLProducts == 1) {
        stmt.setDate(index++, ABSUtil.getDateLastDayOfWeek(endDate));
        stmt.setString(index++, "N");    
      }
      else if (invoiceInactiveCPLProducts == 2) {
        // Mode 2 binds only the date for the on-site inventory sum.
        stmt.setDate(index++, ABSUtil.getDateLastDayOfWeek(endDate));  
      }

      rs = stmt.executeQuery();
      // Column 19 is 1 when the line's department is listed as a no-budget department of the
      // entry's budget definition, NULL (read as 0) otherwise, or the literal 0 without the
      // textile or budget modules.
      return getStandardDeliveryLinesFromRS(rs, stmtLoadAllSeasonWeeks);
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      // The main statement and the optional season-week statement are closed together, and close
      // failures are handled rather than thrown.
      try {
        DbUtils.close(rs, stmt);
        if(stmtLoadAllSeasonWeeks!=null)
            stmtLoadAllSeasonWeeks.close();
      } catch(Exception e) { ExceptionHandlerServer.handle(e); }
    }
    // Reached only after a handled SQLException.
    return null;
  }

    /**
     * Returns the customer of a standard delivery (through its distribution point's department)
     * or, in line mode, of a customer list entry. Returns -1 when no row exists or a failure was
     * handled.
     */
    public long findCustomerID(long ID, boolean line) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;

        try {
            // Standard delivery mode walks distribution point to department to find the customer.
            if (!line) {
                sqlStatement="select DEPARTMENT.CUSTOMER_ID from STANDARDDELIVERY, DISTRIBUTIONPOINT, " +
                        "DEPARTMENT where STANDARDDELIVERY.STANDARDDELIVERY_ID = ? " +
                        "and STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                        "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID ";
            }
            else {
                // Line mode reads the customer directly from the customer list entry.
                sqlStatement="select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, ID);
            rs = stmt.executeQuery();
            // Only the first row matters; each path yields at most one customer per ID.
            if (rs.next()) {
                return rs.getLong(1);
            }
            else {
                return -1;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception.
        return -1;
    }

    /**
     * Criteria-based selection is not offered for these lines; callers get
     * UnsupportedOperationException.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method PDStandardDeliveryLine.getCollection() not implemented");
    }

  /**
   * Fills the insert or update statement and runs it. Create gets a new table ID first and returns
   * it, while store binds the existing ID last for the WHERE and returns 0. The parentID argument
   * is not used; the line's own standard delivery supplies the parent column.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
    long id = 0;
    int index = 1;
    StandardDeliveryLine sdl = (StandardDeliveryLine)po;
    // Only create assigns a new ID and resets the details.
    if (createOperation) {
      try {
        // Fetches the next STANDARDDELIVERYLINE ID before any value is bound, so the ID is the
        // first insert column.
        id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERYLINE");
        // Details are re-pointed at this line and given ID -1, so actionsAfterStore inserts them
        // as new rows under the new line ID.
        if(sdl.getAllAmountsDetails() != null){
          Iterator amountsIterator = sdl.getAllAmountsDetails().iterator();
          while(amountsIterator.hasNext()){
            StandardDeliveryAmntDetails sdld = (StandardDeliveryAmntDetails)amountsIterator.next();
            sdld.setStandardDeliveryLine(sdl);
            // The detail ID is reset to -1 so the details are written as new rows under the new
            // line.
            sdld.setID(-1);
          }
        }
      } catch(Exception ex) {
        // Any failure while getting the ID or resetting details becomes an SQLException with the
        // localized "fail to get next ID" text.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));}

      // The new ID is bound and also set on the object, so the after-create hooks see it.
      stmt.setLong(index++, id);
      po.setID(id);
    }
    // From here the order must match the column lists of the insert and update strings given to
    // the constructor.
    stmt.setLong(index++, sdl.getStandardDelivery().getID());
    stmt.setLong(index++, sdl.getProductListPerDistrPoint().getID());
    stmt.setString(index++, sdl.getLocation());
    stmt.setString(index++, sdl.getRemarkForPackingInstructions());
    // Optional references are written as SQL NULL: no season, no scheme, customer list ID -1,
    // renewal source 0, no web user, and null stock quantities.
    if (sdl.getSeason() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sdl.getSeason().getID());
    }
    stmt.setInt(index++, sdl.getFixedRentQuantity());
    stmt.setDate(index++, sdl.getDateActive());
    stmt.setDate(index++, sdl.getDateInactive());
    
    if (sdl.getDeliveryScheme() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sdl.getDeliveryScheme().getID());
    }
    // -1 is the in-memory marker for "no customer list entry" set by the loaders, written back as
    // NULL.
    if (sdl.getProductListPerCustomerID() == -1L) {
        stmt.setNull(index++, Types.NUMERIC);        
    }
    else {
        stmt.setLong(index++, sdl.getProductListPerCustomerID());        
    }
    
    // Last user and change time are always set from the caller and the current clock, never taken
    // from the object.
    stmt.setLong(index++, sysUserID);
    // The timestamp is the current clock time, not a value carried on the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(index++, sdl.getQtyFreeOfCharge());
    stmt.setInt(index++, sdl.getFreeQtyFrequency());
    
    // Booleans are stored as 'Y'/'N', and the loaders read them back by comparing with "Y".
    stmt.setString(index++, sdl.isAverageBasedStandard() ? "Y" : "N");//AVERAGEBASEDSTANDARD,
    stmt.setString(index++, sdl.isRenewal() ? "Y" : "N");
    stmt.setDate(index++, sdl.getRenewalStartDate());
    stmt.setDate(index++, sdl.getRenewalEndDate());
    // A renewal source ID of 0 is stored as NULL. Loaded rows with a NULL column read back as 0
    // through getLong, so the round trip is stable.
    if(sdl.getRenewalStandardDeliveryLineID() == 0)
        stmt.setNull(index++, Types.NUMERIC);
    else
        stmt.setLong(index++, sdl.getRenewalStandardDeliveryLineID());
    
    if (sdl.getWebUser() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sdl.getWebUser().getID());
    }

    // Minimum-stock flag before standard-delivery flag, the same order as the column lists.
    stmt.setString(index++, sdl.isRecalculateMinStockQty() ? "Y" : "N");
    stmt.setString(index++, sdl.isRecalculateStdDeliveryQty() ? "Y" : "N");

    // Stock quantities use null for "not set", which the loaders also produce for NULL columns.
    if (sdl.getMinStockQty() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setInt(index++, (Integer)sdl.getMinStockQty());
    }

    if (sdl.getMaxStockQty() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setInt(index++, (Integer)sdl.getMaxStockQty());
    }

    // Update only: the ID is the 25th parameter, after the 24 SET values.
    if (!createOperation)
      stmt.setLong(index++, po.getID());
    // Runs the insert or update with the values bound in column order.
    int rows = stmt.executeUpdate();
    // An update that touches no row raises SQLException with the NO_DATA_FOUND code, so a deleted
    // line is reported instead of ignored.
    if (!createOperation && rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // The new ID for create; 0 for store, since id is only set on create.
    return id;
  }

    /**
     * Creates the line through createOrStore with the insert statement prepared by the caller.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, StandardDeliveryLine po, long sysUserID) throws SQLException
    {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    /**
     * Updates the line through createOrStore with the update statement prepared by the caller.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, StandardDeliveryLine po, long sysUserID) throws SQLException
    {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Localized message text followed by the line ID.
     */
    @Override
    protected String getErrorMessage(PersistentObject po)
    {
        StandardDeliveryLine sdl = (StandardDeliveryLine) po;
        return getResourceBundle().getString("StandardDeliveryHist")+ sdl.getID();
    }

    /**
     * The standard delivery is the parent of a line.
     */
    @Override
    protected long getParentID(PersistentObject po)
    {
        StandardDeliveryLine sdl = (StandardDeliveryLine) po;
        return sdl.getStandardDelivery().getID();
    }


	/**
	 * Fully loads one line by ID: its own row, amounts, details, list entry, delivery scheme with
	 * days, season with related lines, stops, renewal and stock fields, and the first-delivery
	 * quantity. With the free-of-charge setting on, it also reads the free-of-charge sum and
	 * invoice frequency through a second query.
	 */
	public void load(StandardDeliveryLine obj) throws ServerArchipelException {
		StandardDeliveryLine sdl = (StandardDeliveryLine)obj;
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Helper for STANDARDDELIVERYAMOUNT; only loadAll is used here, which returns the amounts
        // of one line ordered by day number.
        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
        		"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,"+
                ("DAY_ID") +
                ",AMOUNT,PREVIOUSAMOUNT,"+
                ("SYSTEMUSER_ID") +
                ",TIMESTAMP) values ("+getParams(6)+")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",getSession());
        try {
        	// Binds the line ID and runs the LOAD select.
        	stmt = con.prepareStatement(LOAD);
        	stmt.setLong(1,sdl.getID());
        	rs = stmt.executeQuery();
        	// If no row is found, the result of the inherited reload(stmt, obj) takes its place.
        	if (!rs.next()) { rs = reload(stmt, obj); }
            
            // Reads from column 2 in LOAD order; the ID at column 1 is already on the object.
            int idx = 2;
            sdl.setStandardDelivery(new StandardDelivery(rs.getLong(idx++)));
            sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(idx++)));
            sdl.setLocation(rs.getString(idx++));
            sdl.setRemarkForPackingInstructions(rs.getString(idx++));
            long seasonID = rs.getLong(idx++);
            if (rs.wasNull()) {
            	sdl.setSeason(null);
            } else  { sdl.setSeason(new Season(seasonID)); }
            sdl.setFixedRentQuantity(rs.getInt(idx++));
            sdl.setDateActive(rs.getDate(idx++));
            sdl.setDateInactive(rs.getDate(idx++));
            long dsID = rs.getLong(idx++);
            if (rs.wasNull()) {
                sdl.setDeliveryScheme(null);
            } else {
            	sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
            }
            long plpcID = rs.getLong(idx++);
            sdl.setProductListPerCustomerID(rs.wasNull() ? -1 : plpcID );
            sdl.setSystemUserID(rs.getLong(idx++));
            sdl.setTimestamp(rs.getTimestamp(idx++));
            sdl.setQtyFreeOfCharge(rs.getInt(idx++));
            sdl.setFreeQtyFrequency(rs.getInt(idx++));
            sdl.setAverageBasedStandard(rs.getString(idx++).equals("Y"));
            // Amounts come ordered by day number, from the helper's select.
            sdl.setAllAmounts(pdDeliverAmount.loadAll(con,sdl.getID()));
            sdl.setAllAmountsDetails(pdStandardDeliveryAmntDetails
					.loadAllStandardDeliveryAmntDetails(sdl.getID()));

            // The list entry is read by the generic loader from its ID.
            genericLoad(sdl.getProductListPerDistrPoint());

            // The customer is looked up only when the line has a delivery scheme. loadRelatedLines
            // then receives -1 for lines that have a season but no scheme.
            long customerID = -1;
            if (sdl.getDeliveryScheme() != null) {
            	customerID = findCustomerID(sdl.getStandardDelivery().getID(), false);
            	//get da, hh, mm of delivery days
                genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
            }

            // With a season, the season, its type and the related lines (same list entry, delivery
            // and exact dates) are loaded.
            if (sdl.getSeason() != null) {
                genericLoadInfo(sdl.getSeason());
                genericLoadInfo(sdl.getSeason().getSeasonType());
                loadRelatedLines(sdl, customerID);
            }

            // Stops are loaded by line ID with generic queries.
            sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
            sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));

            // Columns 17 to 25 are read only now. The LOAD result set stays open while the generic
            // loads above run on their own statements.
            sdl.setRenewal(rs.getString(idx++).equals("Y"));
            sdl.setRenewalStartDate(rs.getDate(idx++));
            sdl.setRenewalEndDate(rs.getDate(idx++));
            sdl.setRenewalStandardDeliveryLineID(rs.getLong(idx++));
            sdl.setRenewalDone(rs.getString(idx++).equals("Y")); 
            
            // Flags are compared case-insensitively here, unlike the other flag reads in this
            // method.
            sdl.setRecalculateMinStockQty("Y"
					.equalsIgnoreCase(rs.getString(idx++)));
            sdl.setRecalculateStdDeliveryQty("Y"
            		.equalsIgnoreCase(rs.getString(idx++)));
            // NULL stock quantities become null rather than 0.
            int minAmt = rs.getInt(idx++);
            sdl.setMinStockQty(rs.wasNull() ? null : minAmt);
            int maxAmt = rs.getInt(idx++);
            sdl.setMaxStockQty(rs.wasNull() ? null : maxAmt);
            // The first-delivery quantity is the sum of QUANTITYFIRSTDELIVERY over the rental
            // adjustments of the line's list entry, with conditions added through
            // SelectionCriteria.
            String sqlFirstDelivery = " select coalesce(sum(quantityfirstdelivery), 0 ) from RENTALQTYADJUSTMENT where 1 = 1 ";
            int qtyFirstDelivery = 0;
            // Adds two conditions on the list-entry ID and the adjustment date with today, using
            // the operator and type codes shown.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition(
					  "PRODUCTLISTPERDISTRIBPOINT_ID", 
					  1,
					  Long.valueOf(sdl.getProductListPerDistrPoint().getID()), 
					  9);
            sc.addCondition(
					"ADJUSTMENTDATE",
					5, new Date(System.currentTimeMillis()),
					9);
            // A value that cannot be read as a number becomes -1.
            qtyFirstDelivery = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlFirstDelivery, sc), -1);
            sdl.setQtyFirstDelivery(qtyFirstDelivery);
        } catch(Exception e) { 
        	ExceptionHandlerServer.handle(e);
        } finally { 
            DbUtils.close(rs,stmt);
        } 
        // Runs after the first try closed its statement, so stmt is reused for the second query.
        if (isFreeOfChargeInCplPerDate()) {
        	// Wraps sqlAditionalInfo with "?" in a select over this one line, which gives four
        	// placeholders: list-entry ID, date, list-entry ID, line ID.
        	final String SQL_LOAD_PRICEADD = "select " + sqlAditionalInfo("?", true)+"from "+"STANDARDDELIVERYLINE where "+"STANDARDDELIVERYLINE"+("_ID") +" = ? ";
			ResultSet rs1 = null;
 			try {
				// Prepares the four-placeholder free-of-charge query built above.
				stmt = con.prepareStatement(SQL_LOAD_PRICEADD);
				int idx = 1;
				// The binds follow that placeholder order, with today as the cut-off for summed
				// adjustments.
				stmt.setLong(idx++,sdl.getProductListPerDistrPoint().getID());
	            stmt.setDate(idx++,new java.sql.Date(System.currentTimeMillis()));
	            stmt.setLong(idx++,sdl.getProductListPerDistrPoint().getID());
				stmt.setLong(idx++,sdl.getID());
				rs1 = stmt.executeQuery();
				// No row for the line raises an SQLException with NO_DATA_FOUND, which is handled
				// in place.
				if (!rs1.next()) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				sdl.getProductListPerDistrPoint().setFreeOfChargeQuantity(rs1.getInt(1));
				// The raw invoice frequency number is mapped the same way as in loadAll.
				sdl.setInvFreqNo(getPriceInvoiceFreqFromInvFreq(rs1.getInt(2)));
			} catch(Exception e) { 
				ExceptionHandlerServer.handle(e); 
			} finally {
				try {
					DbUtils.close(stmt);
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
        }
	}

	/**
	 * Maps an invoice frequency number to one of three values: 40 stays 40, any of the listed
	 * numbers (105, 110, 111, 115, 120, 121, 130, 131, 140, 141, 160, 161, 170, 171) gives 110,
	 * and everything else, including 0, gives 10.
	 */
	private int getPriceInvoiceFreqFromInvFreq(int invoiceFrequencyNumber) {
		// 10 is returned for every number not handled by the two checks below.
		int result = 10;
		if (invoiceFrequencyNumber == 40) {
			return 40;
		}
		// For example 131 returns 110, while 150 falls through and returns 10.
		if (invoiceFrequencyNumber == 105 ||
				invoiceFrequencyNumber == 110 ||
				invoiceFrequencyNumber == 120 ||
				invoiceFrequencyNumber == 130 ||
				invoiceFrequencyNumber == 140 || 
				invoiceFrequencyNumber == 160 || 
				invoiceFrequencyNumber == 115 || 
				invoiceFrequencyNumber == 111 ||
				invoiceFrequencyNumber == 121 ||
				invoiceFrequencyNumber == 131 ||
				invoiceFrequencyNumber == 141 ||
				invoiceFrequencyNumber == 161 ||
				invoiceFrequencyNumber == 171 ||
				invoiceFrequencyNumber == 170) {
			return 110;
		}
		return result;
	}

	/**
	 * Loads the other lines that share this line's list entry, standard delivery and exact active
	 * and inactive dates, and adds them as related lines. Each related line gets its own season
	 * weeks, scheme days, amounts and stops, but shares the parent's list entry, delivery, dates,
	 * customer list ID and season type.
	 */
	private void loadRelatedLines(StandardDeliveryLine stdDelLine,
			long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
        		"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,"+
                ("DAY_ID") +
                ",AMOUNT,PREVIOUSAMOUNT,"+
                ("SYSTEMUSER_ID") +
                ",TIMESTAMP) values ("+getParams(6)+")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",getSession());
        try {
			// Only lines with a delivery scheme qualify, because DELIVERYSCHEME is inner-joined.
			// The line itself is excluded by ID.
			sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.LOCATION, SDL.REMARKFORPACKINGINSTRUCTIONS, SDL.SEASON_ID, SEASON.CODE, "+
						   "SDL.FIXEDRENTQUANTITY, SDL.DELIVERYSCHEME_ID, DS.CODE, "+
						   getCFsDescriptionSubSelect("SDL.DELIVERYSCHEME_ID", "DELIVERYSCHEME")+", "+
						   "SDL.SYSTEMUSER_ID, SDL.TIMESTAMP, SDL.renewal, SDL.renewalstartdate, SDL.renewalenddate, SDL.renewalstddeliveryline_id "+
						   "from STANDARDDELIVERYLINE SDL left outer join "+ 
						   " SEASON on SDL.SEASON_ID = SEASON.SEASON_ID , DELIVERYSCHEME DS where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ? and "+
						   "SDL.STANDARDDELIVERY_ID = ? and SDL.DATEACTIVE = ? and SDL.DATEINACTIVE = ? and "+
						   "SDL.STANDARDDELIVERYLINE_ID != ? and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID ";

			stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is the language of the scheme description subselect, which comes before
            // the WHERE placeholders.
            stmt.setLong(1,getSession().getCurrentLanguage().getID());
            stmt.setLong(2, stdDelLine.getProductListPerDistrPoint().getID());
            stmt.setLong(3, stdDelLine.getStandardDelivery().getID());
            stmt.setDate(4, stdDelLine.getDateActive());
            stmt.setDate(5, stdDelLine.getDateInactive());
            stmt.setLong(6, stdDelLine.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
				sdl.setLocation(rs.getString(2));
				sdl.setRemarkForPackingInstructions(rs.getString(3));
				long seasonID = rs.getLong(4);
				sdl.setSeason(rs.wasNull() ? null : new Season(seasonID));
				if (sdl.getSeason() != null) { 
					sdl.getSeason().setCode(rs.getString(5));
					// Each related line loads its own season weeks; there is no cache here.
					sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
					// The season type object is shared with the parent line, which load has
					// already filled.
					sdl.getSeason().setSeasonType(stdDelLine.getSeason().getSeasonType());
				}
				sdl.setFixedRentQuantity(rs.getInt(6));
				long delSchemeID = rs.getLong(7);
				if (rs.wasNull())  {
					sdl.setDeliveryScheme(null);
				} else {
					sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(delSchemeID));
					sdl.getDeliveryScheme().setCode(rs.getString(8));
					sdl.getDeliveryScheme().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(9)));
					sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
				}
				sdl.setSystemUserID(rs.getLong(10));
				sdl.setTimestamp(rs.getTimestamp(11));
	            sdl.setRenewal(rs.getString(12).equals("Y"));
	            sdl.setRenewalStartDate(rs.getDate(13));
	            sdl.setRenewalEndDate(rs.getDate(14));
	            sdl.setRenewalStandardDeliveryLineID(rs.getLong(15));
				
	            // These are set from the parent rather than read, since the WHERE clause forces
	            // them to be equal.
	            sdl.setProductListPerDistrPoint(stdDelLine.getProductListPerDistrPoint());
	            sdl.setStandardDelivery(stdDelLine.getStandardDelivery());
	            sdl.setDateActive(stdDelLine.getDateActive());
	            sdl.setDateInactive(stdDelLine.getDateInactive());
	            sdl.setProductListPerCustomerID(stdDelLine.getProductListPerCustomerID());
	            
	            // Amounts are read per related line with the helper configured above.
	            sdl.setAllAmounts(pdDeliverAmount.loadAll(con ,sdl.getID()));
	            
	            sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
	            sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
	            
	            // Related lines are stored together with the parent in storeAll when the change
	            // flags include bit 2.
	            stdDelLine.addRelatedLine(sdl);
			}
		} catch(Exception ex) { 
			ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs,stmt);
        }
	}

	/**
	 * Runs the store follow-up first, then, when the list entry holds exactly one free-of-charge
	 * adjustment, creates it linked to the list entry and runs its dialog follow-up. Errors there
	 * are handled with the extra flags shown and do not fail the create.
	 */
	protected void actionsAfterCreate(StandardDeliveryLine po) throws ServerArchipelException {
		// Children (amounts, details, percentages, rental adjustments, stops) are written before
		// the free-of-charge step.
		this.actionsAfterStore(po);
		ProductListPerDistributionPoint plpd = po.getProductListPerDistrPoint();
		//check if this is the only CPL
		if ((plpd != null) && (plpd.getID() > 0)) { 
			// Only the case of exactly one adjustment is handled. With none or several, nothing is
			// created.
			if ((plpd.getAllFreeOfChargeAdjustments() != null) &&
					(plpd.getAllFreeOfChargeAdjustments().size() == 1)
					) {
				try {
					FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment)	plpd.getAllFreeOfChargeAdjustments().get(0);
					// The adjustment is linked to this list entry before create, so it is stored
					// under it.
					fca.setProductListPerDistributionPoint(plpd);
					pdFreeOfChargeAdjustment.create(fca);
					pdFreeOfChargeAdjustment.actionsAfterCreateFromDialog(fca);
				} catch(ServerArchipelException ex) {
					// Errors while creating the adjustment are handled in place and do not abort
					// the line create.
					ExceptionHandlerServer.handle(ex, null, null, false, false);
				}
			}
		}
	} 

	/**
	 * Writes everything that hangs off the line after its row is saved: day amounts, amount
	 * details, the list entry's billing and delivery percentages and rental adjustments, and both
	 * stop lists. Each part fails on its own through the handlers, so a later part still runs.
	 */
	protected void actionsAfterStore(StandardDeliveryLine po) throws ServerArchipelException {
		StandardDeliveryLine sdl =  po;
		
		// Configured with the insert, delete and ordered select of STANDARDDELIVERYAMOUNT;
		// storeAll uses the first two.
		AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
        		"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,"+
                ("DAY_ID") +
                ",AMOUNT,PREVIOUSAMOUNT,"+
                ("SYSTEMUSER_ID") +
                ",TIMESTAMP) values ("+getParams(6)+")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",getSession());

        // delete # store all delivery amount days/hours which are linked to the sdl
        try { 
        	pdDeliverAmount.storeAll(Transaction.getConnection(), sdl.getID(), sdl.getAllAmounts());
        } catch (SQLException sqle) { 
        	ExceptionHandlerServer.handle(sqle);
        }
        //DeliveryStandardDeliveryAmntDetails
        try { 
        	// Inserts the details through createAll. After create they carry ID -1 and the new
        	// line.
        	pdStandardDeliveryAmntDetails.createAll(Transaction.getConnection(), sdl.getID(), sdl.getAllAmountsDetails());
        } catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
        // List-entry updates run only when the line has a saved list entry with a positive ID.
        if (sdl.getProductListPerDistrPoint() != null &&
        		sdl.getProductListPerDistrPoint().getID() > 0) {
	        try {
	        	// Writes both percentages onto the list entry row, then stores its rental quantity
	        	// adjustments.
	        	pdProductListPerDistributionPoint.updatePLPDForBillingAndDeliveryPercentage(sdl.getProductListPerDistrPoint().getID(),
	        			sdl.getProductListPerDistrPoint().getBillingPercentage(),
	        			sdl.getProductListPerDistrPoint().getDeliveryPercentage());
				// Stores all rental quantity adjustments of the list entry under its ID.
				pdRentalQuantityAdjustment.storeAllForProductListPerDistribPoint(
						sdl.getProductListPerDistrPoint().getAllRentalQuantitiesAdjustment(), sdl.getProductListPerDistrPoint().getID());
	        } catch  (ServerArchipelException ex) {
	        	// Failures in either list-entry update are handled without aborting the remaining
	        	// store steps.
	        	ExceptionHandlerServer.handle(ex, null, null, false, false);
	        }
        }
        // Stops are stored with the generic helper under the line ID.
        genericStoreAll(sdl.getID(), sdl.getTemporaryDeliveryStops());
        genericStoreAll(sdl.getID(), sdl.getTemporaryRentStops());
	}

	/**
	 * Throws LifeSpanException when another line with the same list entry and standard delivery
	 * (and, when set, the same scheme and season) has a period that conflicts with this one. The
	 * message carries both dates.
	 */
	public void checkLifespan(StandardDeliveryLine sdl) throws ServerArchipelException{
		// Names of the extra WHERE columns; a line without a scheme or season is compared with
		// lines of any scheme or season.
		ArrayList addWhere = new ArrayList();
	    addWhere.add("PRODUCTLISTPERDISTRIBPOINT_ID");
	    addWhere.add("STANDARDDELIVERY_ID");
	    if (sdl.getDeliveryScheme() != null) { addWhere.add("DELIVERYSCHEME_ID"); }
	    if (sdl.getSeason() != null) { addWhere.add("SEASON_ID"); }
	    // Values in the same order as the column names above, so each name lines up with the value
	    // at the same position.
	    ArrayList addWhereBind = new ArrayList();
	    addWhereBind.add(sdl.getProductListPerDistrPoint().getID());
	    addWhereBind.add(sdl.getStandardDelivery().getID());
	    if (sdl.getDeliveryScheme() != null) { addWhereBind.add(sdl.getDeliveryScheme().getID()); }
	    if (sdl.getSeason() != null) { addWhereBind.add(sdl.getSeason().getID()); }
	    // The check excludes the line's own ID, so storing an unchanged line does not clash with
	    // itself.
	    if (!checkLifeSpan(sdl.getID(), sdl.getDateActive(), sdl.getDateInactive(), addWhere, addWhereBind)) {
	        throw new LifeSpanException(getResourceBundle().getString("There_is_another1")+"(SD = "+sdl.getDateActive()+", ED = "+sdl.getDateInactive()+")!","");
	    }
		
	}

	/**
	 * Reads the FREEOFCHARGEINCPLPERDATE setting. A failing read is only logged and counts as
	 * false.
	 */
	private boolean isFreeOfChargeInCplPerDate() {
		boolean freeOfChargeInCplPerDate = false;
		try {
			freeOfChargeInCplPerDate = AppServer.getBooleanSettingValue(
					"FREEOFCHARGEINCPLPERDATE"); 
		} catch (Exception ex) { 
			// Failures are logged only, so the method never throws and returns false.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return freeOfChargeInCplPerDate;
  }

	/**
	 * Reads the ALLOWDUPLICATECPL setting; a failing read is logged and counts as false, so the
	 * lifespan checks stay on.
	 */
	private boolean allowDuplCPL() {
		boolean allowDuplCPL = false;
		try {
			allowDuplCPL = AppServer.getBooleanSettingValue("ALLOWDUPLICATECPL"); 
    	} catch (Exception ex) { 
    		ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ALLOWDUPLICATECPL System setting");
    	}
    	return allowDuplCPL;
	}

	 /**
	  * Before insert the lifespan check runs unless duplicate customer product lines are allowed.
	  */
	 protected void actionsBeforeCreate(StandardDeliveryLine po) throws ServerArchipelException {
		  StandardDeliveryLine sdh = (StandardDeliveryLine)po;
	      if (!allowDuplCPL()) { 
	    	  this.checkLifespan(sdh); 
	      }
	 }

	/**
	 * Before update the same lifespan check runs unless duplicates are allowed.
	 */
	protected void actionsBeforeStore(StandardDeliveryLine po) throws ServerArchipelException {
		StandardDeliveryLine sdh =  po;
		if (!allowDuplCPL()) {
			this.checkLifespan(sdh); 
		}
	
	}


  /**
   * Saves all standard delivery lines from the objectList.<br/>
   * First, it stores (inserts / updates) for all children (NORMSTOCKAMOUNT and
   * MAXORDERQUANTITY) and for the parent PRODUCTLISTPERDISTRIBPOINT.<br/>
   * Then, it stores (inserts / updates) the parent STANDARDDELIVERYLINE
   * @param parentID long with the ID of the parent (PRODUCTLISTPERCUSTOMER)
   * @param objectList ArrayList with the objects to save
   */
  public void storeAll(long parentID, ArrayList<StandardDeliveryLine> objectList) throws ServerArchipelException {
    // A null or empty list does nothing.
    if (objectList == null || objectList.size() < 1) {
      return;
    }

    // first, store all children
    final AmountPerDayPDHelper pdCountAmount = new AmountPerDayPDHelper(
        "insert into NORMSTOCKAMOUNT( PRODUCTLISTPERDISTRIBPOINT_ID, " +
        "DAY_ID, AMOUNT, PREVIOUSAMOUNT, SYSTEMUSER_ID,TIMESTAMP) values (" +
        getParams(6) + ") ",
        "delete from NORMSTOCKAMOUNT where " +
        "PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
        "select NORMSTOCKAMOUNT.DAY_ID, " +
        "DAY.DAYNUMBER, " +
        "NORMSTOCKAMOUNT.AMOUNT, " +
        "NORMSTOCKAMOUNT.PREVIOUSAMOUNT, " +
        "NORMSTOCKAMOUNT.SYSTEMUSER_ID, " +
        "NORMSTOCKAMOUNT.TIMESTAMP " +
        "from NORMSTOCKAMOUNT, DAY " +
        "where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
        "and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ",
        getSession());
    // Two helpers for list-entry-level rows: norm stock amounts and maximum order quantities per
    // day, both keyed by the distribution point list ID. The max-order storeAll call passes an
    // extra true argument.
    AmountPerDayPDHelper pdMaxOrderQty = new AmountPerDayPDHelper(
        "insert into MAXORDERQUANTITY(" +
        " PRODUCTLISTPERDISTRIBPOINT_ID, " +
        "DAY_ID, QUANTITY, " +
        "PREVIOUSQUANTITY, " +
        "SYSTEMUSER_ID," +
        "TIMESTAMP)" +
        " values (" + getParams(6) + ") ",
        "delete from MAXORDERQUANTITY where " +
        "PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
        "select MAXORDERQUANTITY.DAY_ID, " +
        "DAY.DAYNUMBER, " +
        "MAXORDERQUANTITY.QUANTITY, " +
        "MAXORDERQUANTITY.PREVIOUSQUANTITY, " +
        "MAXORDERQUANTITY.SYSTEMUSER_ID, " +
        "MAXORDERQUANTITY.TIMESTAMP " +
        "from MAXORDERQUANTITY, DAY " +
        "where MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
        "and MAXORDERQUANTITY.DAY_ID = DAY.DAY_ID ",
        getSession());

    // Per line, bit 1 of the change flags stores list-entry data and bit 2 stores the line with
    // its related lines. A line can have both bits.
    for (Iterator it = objectList.iterator(); it.hasNext(); ) {
      StandardDeliveryLine sdh = (StandardDeliveryLine) it.next();

      // Bit 1: norm stock, maximum order quantities and planned delivery quantity of the list
      // entry are written, each step with its own handler.
      if ( (sdh.getChangeFlags() & 1) != 0) {
        try {
          // Writes the norm stock amounts per day of the line's list entry.
          pdCountAmount.storeAll(Transaction.getConnection(),
                                 sdh.getProductListPerDistrPoint().
                                 getID(),
                                 sdh.getProductListPerDistrPoint().
                                 getAllAmounts());
          // The maximum order quantities per day follow, with the helper's extra boolean argument
          // set to true.
          pdMaxOrderQty.storeAll(Transaction.getConnection(),
                                 sdh.getProductListPerDistrPoint().
                                 getID(),
                                 sdh.getProductListPerDistrPoint().
                                 getAllMaxOrderQty(), true);

        }
        catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        }
        try {
          // Writes the planned delivery quantity for the current year straight into the list-entry
          // row.
          updateColumn("PRODUCTLISTPERDISTRIBPOINT",
                       "PLANNEDDELQTYCURRENTYEAR",
                       sdh.getProductListPerDistrPoint().getID(),
                       Integer.valueOf(sdh.getProductListPerDistrPoint().getPlannedDelQtyCurrentYear()));
        }
        catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        }
      }

      // Bit 2: the line goes through store, which may split it into a closed and a new row in
      // history mode.
      if ( (sdh.getChangeFlags() & 2) != 0) {
        // store the line itself
        store(sdh);

        // store the list of related lines
        if (sdh.getAllRelatedLines() != null) {
          // Related lines that are also in objectList are skipped, because the outer loop stores
          // them itself.
          for (Iterator innerIt = sdh.getAllRelatedLines().iterator(); innerIt.hasNext(); ) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) innerIt.next();
            // Skipping lines already in objectList keeps them from being stored twice.
            if ( !objectList.contains(sdl)) {
              // The related line takes over the parent's flags before it is stored, so history
              // mode treats it the same way.
              sdl.setChangeFlags(sdh.getChangeFlags());
              store(sdl);
            }
          }
        }
      }
    }
  }

  /**
   * Checks if there are any standarddeliverylines for a
   * product list per customer
   * @param plpcID long with the ID of the product list per customer
   * @param checkAmount boolean used to specify if only the
   * standarddeliverylines that have standard delivery amounts are counted
   * @return boolean with true if there are standarddeliverylines
   * for the product list per customer
   */
  public boolean existsLinesForPLPC(long plpcID,
                                    boolean checkAmount) throws ServerArchipelException {
    // Counts the lines of a customer list entry, optionally only those with at least one day
    // amount row, and returns whether the count is non-zero. Returns false after a handled
    // SQLException.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
          "select count(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERCUSTOMER_ID = ? ";
      // With checkAmount, lines without any STANDARDDELIVERYAMOUNT row are not counted; a row with
      // amount 0 still counts.
      if (checkAmount) {
        sqlStatement +=
            "and exists (select * from STANDARDDELIVERYAMOUNT SDA where SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID) ";
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpcID);
      rs = stmt.executeQuery();

      // A count query always returns a row; a missing row is reported as an exception.
      if (!rs.next()) {
        throw new ExhaustedResultSetException(getResourceBundle().getString(
            "No_data_found"));
      }
      // True as soon as at least one line is counted.
      return rs.getInt(1) != 0;
    }
    catch (SQLException sqle) {
      // A handled SQLException gives false.
      ExceptionHandlerServer.handle(sqle);
      return false;
    }
    finally {
      DbUtils.close(rs, stmt);
    }

  }

  /**
   * Stores the standarddeliveryline PO in the DB
   * @param po PersistentObject with the object to store
   */
  public void store(StandardDeliveryLine po) throws ServerArchipelException {
    // Stores with today's date and without the renewal lifespan check.
    storeStandardDeliveryLine(po, new java.sql.Date(System.currentTimeMillis()), false);
  }

  /**
   * Stores the standarddeliveryline PO in the DB
   * @param sdl StandardDeliveryLine with the object to store
   * @param today Date representing the current date
   * @param checkLifeSpan boolean telling whether the lifespan of a renewed line is checked
   */
  public void storeStandardDeliveryLine(StandardDeliveryLine sdl, Date today,
                                         boolean checkLifeSpan) throws ServerArchipelException {

    // History mode is on only when the DELIVERYSTDHISTORY integer setting is 2.
    boolean deliveryStdHistory =
        AppServer.getIntSettingValue("DELIVERYSTDHISTORY") == 2;

    // A split happens only when today lies strictly between the active and inactive dates and bit
    // 2 of the change flags is set. Other cases, including a change on the line's first day, are
    // stored in place.
    if (deliveryStdHistory &&
        ABSUtil.compareSQLDates(today, sdl.getDateInactive()) < 0 &&
        ABSUtil.compareSQLDates(today, sdl.getDateActive()) > 0 &&
        (sdl.getChangeFlags() & 2) != 0) {

      // The old row keeps its start and ends yesterday, so the old and new rows do not overlap.
      Date yesterday = ABSUtil.getDatePlusDays(today, -1);
      // Writes the closed period on the old row, and also clears its renewal dates and sets
      // renewal to 'N'.
      updateDateInactive(sdl.getID(), sdl.getDateActive(), yesterday);

      // Stops are read with the old ID before the ID is reset, so they can be copied to the new
      // row.
      ArrayList stopList = genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class);
      ArrayList rentStopList = genericLoadAll(sdl.getID(), TemporaryRentStop.class);
      // oldID is kept for the route optimisation transition record below.
      long oldID = sdl.getID();
      // ID -1 turns the object into a new line for create.
      sdl.setID( -1);
      sdl.setRenewal(true);
      // The renewal dates record the original period, so they must be set before the active date
      // is moved to today. For a line that ran from day A to day B, edited on day T, the new row
      // runs from T to B with renewal dates A to B.
      sdl.setRenewalStartDate(sdl.getDateActive());
      sdl.setRenewalEndDate(sdl.getDateInactive());
      // The new row starts today.
      sdl.setDateActive(today);

      // The lifespan check for the new row only runs on request and when duplicates are not
      // allowed.
      if (checkLifeSpan && !allowDuplCPL()) {
          checkLifespan(sdl);
      }
      // Creates the new row, which also runs the create hooks.
      long newID = create(sdl);

      // Each copied stop is relinked to the new line and given ID -1, so it is inserted as a new
      // row.
      for (Iterator it = stopList.iterator(); it.hasNext(); ) {
        TemporaryDeliveryStop tStop = (TemporaryDeliveryStop) it.next();
        tStop.setStandardDeliveryLine(sdl);
        tStop.setID( -1);
        genericCreate(tStop);
      }
      for (Iterator it = rentStopList.iterator(); it.hasNext(); ) {
        TemporaryRentStop tStop = (TemporaryRentStop) it.next();
        tStop.setStandardDeliveryLine(sdl);
        tStop.setID( -1);
        genericCreate(tStop);
      }

      // With the route optimisation module, a transition record links the old row to the new row.
      if (AppServer.getInstance().hasModule("ROUTEOPTTCS")) {
        CPLTransition cplt = new CPLTransition();
        cplt.setOldStandardDeliveryLine(new StandardDeliveryLine(oldID));
        cplt.setNewStandardDeliveryLine(new StandardDeliveryLine(newID));
        cplt.setSystemUserID(getSysUserID());
        cplt.setTimestamp(new Timestamp(System.currentTimeMillis()));
        genericCreate(cplt);
      }
    }
    else {
      // The normal path updates the line in place through the inherited store.
      super.store(sdl);
    }
  }

  /**
   * Sets both dates of one line, clears its renewal dates, sets renewal to 'N' and stamps user and
   * time.
   */
  private void updateDateInactive(long ID, Date dateActive, Date dateInactive) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      String sqlStatement = "update STANDARDDELIVERYLINE set " +
          "DATEACTIVE = ?, " +
          "DATEINACTIVE = ?, " +
          "RENEWALSTARTDATE = ?, " +
          "RENEWALENDDATE = ?, " +
          "RENEWAL = ?, " +
          "SYSTEMUSER_ID = ?, " +
          "TIMESTAMP = ? " +
          "where STANDARDDELIVERYLINE_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      byte index = 1;
      stmt.setDate(index++, dateActive);
      stmt.setDate(index++, dateInactive);
      // Renewal start and end become NULL on the closed row.
      stmt.setNull(index++, Types.DATE);
      stmt.setNull(index++, Types.DATE);
      // The closed row is no longer marked as a renewal.
      stmt.setString(index++, "N");
      stmt.setLong(index++, getSysUserID());
      stmt.setTimestamp(index++, timestamp);
      stmt.setLong(index++, ID);
      stmt.executeUpdate();
    }
   catch (Exception e) {
     ExceptionHandlerServer.handle(e);
   }
   finally {
     DbUtils.close(stmt);
   }
 }

  /**
   * Helper method; forms a sql string used to select delete/update the future SDL(s).
   * Allows optional selection on a selected Activity
   * @param activity Activity with the selected activity. May be null
   * @return String with the required sql string
   */
  private String getSqlForFutureSDLofCustomer(Activity activity) {
    // Selects the lines of a customer that start strictly after a date, optionally only for
    // products whose group belongs to an activity. Placeholders are date, customer and, with an
    // activity, the activity ID.
    StringBuffer result = new StringBuffer(
      "select sdl.standarddeliveryline_id "
      + "  from standarddeliveryline sdl "
      + " where sdl.dateactive > ? "
      + "   and sdl.productlistpercustomer_id in "
      + "       (select productlistpercustomer_id "
      + "          from productlistpercustomer "
      + "         where customer_id = ? "
    );

    // The activity filter is placed inside the customer list subselect, before its closing
    // parenthesis.
    if ( activity != null) {
      //now adjust for the selected Activity
      result.append(" and product_id in " +
            "(select p.product_id from product p, productgroup pg where "
            + " p.productgroup_id = pg.productgroup_id and "
            + " pg.activity_id = ?)");
    }

    // Closes the subselect opened by "in (", after the optional activity filter.
    result.append(")");
    return result.toString();
  }

  /**
   * Deletes all future standarddeliverylines of customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   */
  public void deleteFutureSDLofCustomer(long customerID, Date selectedDate)
      throws ServerArchipelException {
    // Delegates with no activity, so future lines of all activities are deleted.
    deleteFutureSDLofCustomer( customerID, selectedDate, null);
  }

  /**
   * Deletes all future standarddeliverylines of customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   * @param activity Activity with the selected activity. May be null
   */
  public void deleteFutureSDLofCustomer(long customerID, Date selectedDate, Activity activity)
      throws ServerArchipelException {
    // Deletes the stops, then the day amounts, then the lines of the customer that start after the
    // date. Child rows go first, so the line delete leaves no stops or amounts pointing at removed
    // lines. Rent stops and amount details are not deleted here.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try {
      // delete all tds
      sqlStatement =
          " delete "
          + "   from temporarydeliverystop tds "
          + "  where tds.standarddeliveryline_id in ( "
          + getSqlForFutureSDLofCustomer(activity) + ")";

      // Every statement binds date, customer and optional activity in the order of
      // getSqlForFutureSDLofCustomer.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setDate(1, selectedDate);
      stmt.setLong(2, customerID);
      if (activity != null) {
        stmt.setLong(3, activity.getID());
      }
      stmt.executeUpdate();
      // Each statement is closed before the variable is reused for the next one.
      stmt.close();

      // delete all sda
      sqlStatement =
          " delete "
          + "   from standarddeliveryamount sda "
          + "  where sda.standarddeliveryline_id in ( "
          + getSqlForFutureSDLofCustomer(activity) + ")";

      // Day amounts are deleted second, still before the lines they belong to.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setDate(1, selectedDate);
      stmt.setLong(2, customerID);
      if (activity != null) {
        stmt.setLong(3, activity.getID());
      }
      stmt.executeUpdate();
      stmt.close();

      // delete all sdl
      sqlStatement =
          " delete "
          + "   from standarddeliveryline "
          + "  where standarddeliveryline_id in ( "
          + getSqlForFutureSDLofCustomer(activity) + ")";

      // The lines themselves are deleted last.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setDate(1, selectedDate);
      stmt.setLong(2, customerID);
      if (activity != null) {
        stmt.setLong(3, activity.getID());
      }
      stmt.executeUpdate();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);

    }
    finally {
      DbUtils.close(stmt);
    }

  }

  /**
   * Updates the end date of the validity for all standarddeliverylines of
   * customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   */
  public void updateStandardDeliveryLineEndDate(long customerID,
    Date selectedDate) throws ServerArchipelException {
    // Delegates with no activity, so lines of all activities are ended.
    updateStandardDeliveryLineEndDate( customerID, selectedDate, null);
  }

  /**
   * Updates the end date of the validity for all standarddeliverylines of
   * customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   * @param activity Activity with the selected activity. May be null
   */
  public void updateStandardDeliveryLineEndDate(long customerID,
      Date selectedDate, Activity activity) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      // Ends every line of the customer that runs on the date (starts on or before it and ends
      // after it) by setting its inactive date to the date.
      String sqlStatement =
          "update STANDARDDELIVERYLINE sdl set DATEINACTIVE = ?, " +
          "    SYSTEMUSER_ID = ?, " +
          "    TIMESTAMP = ? " +
          "where sdl.dateactive <= ? and sdl.dateinactive > ? " +
          "and sdl.productlistpercustomer_id in ( " +
          "     select productlistpercustomer_id " +
          "     from productlistpercustomer " +
          "     where customer_id = ?";

      // With an activity, only products of groups of that activity are affected.
      if (activity != null) {
        sqlStatement +=
            " and product_id in (select p.product_id from product p, productgroup pg where " +
            " p.productgroup_id = pg.productgroup_id and " +
            " pg.activity_id = ?)";
      }

      // Closes the customer list subselect.
      sqlStatement += ")";

      stmt = con.prepareStatement(sqlStatement);

      // Binds the new end date, the session user, the timestamp, the date twice for the running
      // check, the customer and the optional activity.
      int idx = 1;
      stmt.setDate(idx++, selectedDate);
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(idx++, timestamp);
      stmt.setDate(idx++, selectedDate);
      stmt.setDate(idx++, selectedDate);
      stmt.setLong(idx++, customerID);

      if (activity != null) {
        stmt.setLong(idx++, activity.getID());
      }
      stmt.executeUpdate();
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Modifies the lifespan of affected standarddeliverylines
   * @param plpcID identifier of the associated product list per customer
   * @param startDate start date
   * @param endDate end date
   */
  public void updateSDLLifespan(long plpcID, Date startDate, Date endDate) throws ServerArchipelException {
    // Fits the lines of a customer list entry into a new period: starts before startDate move to
    // startDate, ends after endDate move to endDate, and with both dates, lines left with start
    // after end are deleted.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    String sqlStatement = "";
    try {
      // For example, with a new period from day 10 to day 20, a line from day 2 to day 8 gets
      // start 10 and keeps end 8, so it is deleted in the last step.
      if (startDate != null) {
        sqlStatement = "update STANDARDDELIVERYLINE set " +
            "DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " +
            "PRODUCTLISTPERCUSTOMER_ID = ? and DATEACTIVE < ? ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setDate(1, startDate);
        stmt.setLong(2, getSysUserID());
        stmt.setTimestamp(3, timestamp);
        stmt.setLong(4, plpcID);
        stmt.setDate(5, startDate);
        stmt.executeUpdate();
        stmt.close();
      }

      // Only ends later than endDate are pulled back; earlier ends stay.
      if (endDate != null) {
        sqlStatement = "update STANDARDDELIVERYLINE set " +
            "DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " +
            "PRODUCTLISTPERCUSTOMER_ID = ? and DATEINACTIVE > ? ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setDate(1, endDate);
        stmt.setLong(2, getSysUserID());
        stmt.setTimestamp(3, timestamp);
        stmt.setLong(4, plpcID);
        stmt.setDate(5, endDate);
        stmt.executeUpdate();
        stmt.close();
      }

      // Lines can only become inverted when both limits were applied, so the delete check runs
      // only then.
      if (startDate != null && endDate != null) {
        // Locks the inverted lines first. NOWAIT makes the lock fail at once instead of waiting
        // when another session holds one of those rows.
        sqlStatement = "select STANDARDDELIVERYLINE_ID " +
            "from STANDARDDELIVERYLINE " +
            "where PRODUCTLISTPERCUSTOMER_ID = ? " +
            "  and  DATEACTIVE > DATEINACTIVE " +
            " for update OF STANDARDDELIVERYLINE_ID NOWAIT";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, plpcID);
        rs = stmt.executeQuery();
        // The delete runs only when at least one inverted line was found and locked.
        if (rs.next()) {
          // The select statement is closed before stmt is reused for the delete; its result set is
          // closed in the finally.
          DbUtils.close(stmt);
          sqlStatement = "delete from STANDARDDELIVERYLINE where " +
              "PRODUCTLISTPERCUSTOMER_ID = ? and DATEACTIVE > DATEINACTIVE ";
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, plpcID);
          stmt.executeUpdate();
        }
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Updates the location of the standarddeliverylines of the product list
   * per customer that still have the old location
   * @param plpcID long with the product list per customer ID
   * @param location String with the new location
   * @param oldLocation String with the location to replace
   */
  public void updateStandardDeliveryLineLocation(long plpcID,
      String location, String oldLocation) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      // Renames the location only on lines that still have exactly oldLocation. A NULL location
      // never equals a value in SQL, so lines without a location are not changed.
      String sqlStatement =
          "update STANDARDDELIVERYLINE sdl set LOCATION = ?, " +
          "    SYSTEMUSER_ID = ?, " +
          "    TIMESTAMP = ? " +
          "where sdl.productlistpercustomer_id = ? and sdl.location = ?";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setString(idx++, location);
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(idx++, timestamp);
      stmt.setLong(idx++, plpcID);
      stmt.setString(idx++, oldLocation);
      stmt.executeUpdate();
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Retrieves all delivery schemes for the product list per customer PO specified by plpcID.
   *
   * @param plpcID long with the product list per customer ID
   * @return ArrayList with the standarddeliverylines and their delivery schemes, or null if none
   * @throws ServerArchipelException
   */
  public ArrayList getAllDeliverySchemes(long plpcID) throws ServerArchipelException {
    // Delegates without a driving date, so lines of any end date are returned.
    return getAllDeliverySchemes( plpcID, null);
  }

  /**
   * Retrieves all delivery schemes for the product list per customer PO specified by plpcID.
   *
   * @param plpcID long with the product list per customer ID
   * @param drivingDate Date the lines must still be active on. May be null
   * @return ArrayList with the standarddeliverylines and their delivery schemes, or null if none
   * @throws ServerArchipelException
   */
  public ArrayList getAllDeliverySchemes(long plpcID, Date drivingDate)
      throws ServerArchipelException {
    // Returns the lines of a customer list entry with their delivery schemes loaded, sorted by
    // scheme frequency, or null when there are none. Only the active date and the scheme are set
    // on each line.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = null;
    StandardDeliveryLine sdl;
    CustomerDeliverySchemePerWeek ds;
    try {
      // Lines without a scheme drop out through the inner join. With a driving date, only lines
      // ending on or after it remain.
      String sqlStatement =
          "select SDL.STANDARDDELIVERYLINE_ID,SDL.DELIVERYSCHEME_ID,SDL.DATEACTIVE, SDL.DATEINACTIVE from STANDARDDELIVERYLINE SDL,DELIVERYSCHEME " +
          "where SDL.PRODUCTLISTPERCUSTOMER_ID = ? AND DELIVERYSCHEME.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID " +
          (drivingDate != null ? "AND SDL.DATEINACTIVE >= ? " : "") +
          "ORDER BY DELIVERYSCHEME.FREQUENCY ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpcID);
      if (drivingDate != null) stmt.setDate(2, drivingDate);
      rs = stmt.executeQuery();

      long id;
      while (rs.next()) {
        id = rs.getLong(1);
        sdl = new StandardDeliveryLine(id);
        ds = new CustomerDeliverySchemePerWeek(rs.getLong(2));
        // Each scheme is filled by a generic load using the DeliveryScheme class, one query per
        // line.
        genericLoadInfo(ds, DeliveryScheme.class);
        sdl.setDateActive(rs.getDate(3));
        sdl.setDeliveryScheme(ds);
        // The list is created lazily, so no rows gives null rather than an empty list.
        if (all == null) {
          all = new ArrayList();
        }
        all.add(sdl);
      }
    }
    catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // null when no rows or when the query failed.
    return all;
  }

  /**
   * Returns TRUE if there are standarddeliveries for a specific deliveryscheme for a customerID
   * @param customerID customerID for which the existance of a standarddelivery
   * must be checked
   * @param deliverySchemeID deliverSchemeID for which the existance of a
   * standarddelivery must be checked
   * @param deliveryPointID ID of the deliverypoint to limit the check.
   * Is -1 of no limiting should take place
   * @return boolean containing TRUE if there is a standarddelivery
   * for this deliveryscheme for this customer
   */
  public boolean existsStandardDeliveryForDeliveryScheme(long customerID,
      long deliverySchemeID, long deliveryPointID) throws ServerArchipelException {
    // Tells whether the customer has any line with this delivery scheme that has not ended before
    // today. A delivery point ID of -1 means no delivery point filter. Returns false after a
    // handled error.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      // Lines are tied to the customer through their customer list entry.
      sqlStatement =
          "select count(*) from standarddeliveryline a, productlistpercustomer b " +
          "where a.deliveryscheme_id = ? and " +

          "a.productlistpercustomer_id = b.productlistpercustomer_id and " +
          "b.customer_id = ? and " +
          "a.dateinactive >= ? ";
      // The delivery point filter goes through the line's standard delivery and its distribution
      // point.
      if (deliveryPointID != -1) {
        sqlStatement += "and exists (select * from standarddelivery s, distributionpoint d where " +
            "s.standarddelivery_id = a.standarddelivery_id and " +
            "s.distributionpoint_id = d.distributionpoint_id and " +
            "d.deliverypoint_id = ?)";
      }

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, deliverySchemeID);
      stmt.setLong(2, customerID);
      // Today is the cut-off; a line ending today still counts.
      stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
      if (deliveryPointID != -1) {
        stmt.setLong(4, deliveryPointID);
      }

      rs = stmt.executeQuery();

      // A count query always returns a row; a missing row is reported as an exception.
      if (!rs.next()) {
        throw new ExhaustedResultSetException(getResourceBundle().getString(
            "No_data_found"));
      }
      return rs.getLong(1) > 0;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only after a handled exception.
    return false;
  }


    /**
     * Like existsStandardDeliveryForDeliveryScheme, but a line only counts when it has a positive
     * amount on the given day.
     */
    @Override
    public boolean existsStandardDeliveryForDeliverySchemeAndDay(
        long customerID, long deliverySchemeID, long dayID, long deliveryPointID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Joins the day amounts and requires amount > 0, so lines with only zero amounts on
            // that day do not count.
            sqlStatement = "select count(*) " +
                "from standarddeliveryline a," +
                "productlistpercustomer b," +
                "standarddeliveryamount c " +
                "where a.deliveryscheme_id = ? " +
                "and c.day_id = ? " +
                "and c.amount > 0 " +
                "and c.standarddeliveryline_id = a.standarddeliveryline_id " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? ";

            if(deliveryPointID != -1)
            {
                sqlStatement += "and exists (select * from standarddelivery s, distributionpoint d where s.standarddelivery_id = a.standarddelivery_id and s.distributionpoint_id = d.distributionpoint_id and d.deliverypoint_id = ?)";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, customerID);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));

            if(deliveryPointID != -1)
            {
                stmt.setLong(5, deliveryPointID);
            }

            rs = stmt.executeQuery();

            // True when the count is above zero. A missing row is reported as an exception and
            // then handled, giving false.
            if (rs.next()) {
                return (rs.getLong(1) > 0);
            } else {
                throw new ExhaustedResultSetException(
                    getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Tells whether the line has an amount row for the day, whatever its value, zero included.
     */
    @Override
    public boolean existsStandardDeliveryForStandardDeliveryLine(long dayID, long sdLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Counts the amount rows of the line for that day only.
            sqlStatement = "select count(*) " +
                "from standarddeliveryamount c " +
                "where c.day_id = ? " +
                "and c.standarddeliveryline_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dayID);
            stmt.setLong(2, sdLineID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return (rs.getLong(1) > 0);
            } else {
                throw new ExhaustedResultSetException(
                    getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Tells whether the customer has a line with this scheme, an amount row on the day (zero
     * included) and a customer list entry for the given product, size and finishing method, still
     * running today.
     */
    @Override
    public boolean existsStandardDeliveryForDeliverySchemeAndDayAndProduct(
        long customerID, long deliverySchemeID, long dayID, long productID, long sizeID, long fmID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Matches product, size and finishing method on the customer list entry, not on the
            // distribution point list entry.
            sqlStatement = "select count(*) " +
                "from standarddeliveryline a," +
                "productlistpercustomer b," +
                "standarddeliveryamount c " +
                "where a.deliveryscheme_id = ? " +
                "and c.day_id = ? " +
                "and  c.standarddeliveryline_id = a.standarddeliveryline_id " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? " +
                "and b.product_id = ? " +
                "and b.sizedefinition_id = ? " +
                "and b.finishingmethod_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, customerID);
            // Lines that ended before today are excluded.
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));
            stmt.setLong(5, productID);
            stmt.setLong(6, sizeID);
            stmt.setLong(7, fmID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return (rs.getLong(1) > 0);
            } else {
                throw new ExhaustedResultSetException(
                    getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns the lines of the customer with this scheme that have not ended before today, each
     * filled by loadInfo, optionally limited to one delivery point. The rows are locked, so the
     * caller's transaction holds them until it ends.
     */
    @Override
    public ArrayList getStandardDeliveriesForDeliveryScheme(
        long customerID, long deliverySchemeID, long deliveryPointID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Lines are reached through their customer list entry, so lines without one do not
            // appear.
            sqlStatement = "select a.standarddeliveryline_id " +
                "from standarddeliveryline a " +
                ", productlistpercustomer b " +
                "where a.deliveryscheme_id = ? " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? ";
            if(deliveryPointID != -1)
            {
                sqlStatement += "and exists (select * from standarddelivery s, distributionpoint d where s.standarddelivery_id = a.standarddelivery_id and s.distributionpoint_id = d.distributionpoint_id and d.deliverypoint_id = ?)";
            }

            // FOR UPDATE NOWAIT locks the selected lines and fails at once if another session
            // holds any of them. Ordering by ID puts repeated IDs next to each other for the check
            // below.
            sqlStatement += " order by a.standarddeliveryline_id " +
                " for update of a.standarddeliveryline_id NOWAIT ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, customerID);
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));

            if(deliveryPointID != -1)
            {
                stmt.setLong(4, deliveryPointID);
            }

            rs = stmt.executeQuery();

            ArrayList al = new ArrayList();
            // Starts at -1 so the first row is always taken.
            long previousSdlID = -1;

            while (rs.next()) {
                long newSdlID = rs.getLong(1);

                // A line ID repeated in consecutive rows is loaded only once.
                if (previousSdlID != newSdlID) {
                    StandardDeliveryLine sdl = new StandardDeliveryLine(newSdlID);
                    // loadInfo runs one load per line while the locking result set stays open.
                    loadInfo(sdl);
                    al.add(sdl);
                }

                previousSdlID = newSdlID;
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(
        long customerID, long deliverySchemeID, long dayID, long deliveryPointID)
        throws ServerArchipelException {
        // Delegates with considerZeroAmount false, so only positive amounts on the day count.
        return getStandardDeliveriesForDeliverySchemeAndDay(customerID, deliverySchemeID, dayID, deliveryPointID, false);
    }

    /**
     * Like getStandardDeliveriesForDeliveryScheme, but only lines with an amount on the given day:
     * positive by default, or zero and above when considerZeroAmount is true.
     */
    @Override
    public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(
        long customerID, long deliverySchemeID, long dayID, long deliveryPointID, boolean considerZeroAmount)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // A line has at most one amount per day in the join, but repeated IDs are still
            // collapsed by the previous-ID check.
            sqlStatement = "select a.standarddeliveryline_id " +
                "from standarddeliveryline a " +
                ",productlistpercustomer b," +
                "standarddeliveryamount c " +
                "where a.deliveryscheme_id = ? " +
                "and c.day_id = ? " +
                "and c.amount " +(considerZeroAmount ? ">=" : ">")+ " 0 "+
                "and c.standarddeliveryline_id = a.standarddeliveryline_id " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? ";

            if (deliveryPointID != -1) {
                sqlStatement += "and exists (select * from standarddelivery s," +
                    " distributionpoint d where s.standarddelivery_id = a.standarddelivery_id and " +
                    "s.distributionpoint_id = d.distributionpoint_id and d.deliverypoint_id = ?)";
            }

            // Locks the lines without waiting and sorts by ID for the repeat check.
            sqlStatement += " order by a.standarddeliveryline_id " +
                "for update of a.standarddeliveryline_id NOWAIT ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, customerID);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));

            if (deliveryPointID != -1) {
                stmt.setLong(5, deliveryPointID);
            }

            rs = stmt.executeQuery();

            ArrayList al = new ArrayList();
            long previousSdlID = -1;

            while (rs.next()) {
                long newSdlID = rs.getLong(1);

                if (previousSdlID != newSdlID) {

                    StandardDeliveryLine sdl = new StandardDeliveryLine(newSdlID);
                    loadInfo(sdl);
                    al.add(sdl);
                }

                previousSdlID = newSdlID;
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Method to count the number of std. delivery lines
     *
     * @param plpdpID The PLPDP to count lines for
     * @throws ServerArchipelException
     * @return The number of lines
     */
    @Override
    public int getLineCountPerPLPDP(
        long plpdpID)
        throws ServerArchipelException {
        // Counts all lines of one distribution point list entry, whatever their dates; 0 after a
        // handled error.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                "select COUNT(*) from STANDARDDELIVERYLINE SDL where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(
                1,
                plpdpID);
            rs = stmt.executeQuery();

            // A missing count row is reported as an exception and then handled, giving 0.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new ExhaustedResultSetException(
                    this.getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception.
        return 0;
    }

    /**
     * Returns the lines of the customer for a product and size that are active today, with their
     * schemes and day amounts, ordered by scheme frequency. Returns null when there are none.
     */
    @Override
    public ArrayList getAllActiveForStorageScan(long customerID, long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = null;
        // Only its select, which returns a line's amounts ordered by day number, is used here.
        AmountPerDayPDHelper pdDeliverAmount =
                new AmountPerDayPDHelper("insert into STANDARDDELIVERYAMOUNT( " +
                        "STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID," +
                        "TIMESTAMP) values " +
                        "(" + getParams(6) + ")",
                        "delete from STANDARDDELIVERYAMOUNT " +
                        "where STANDARDDELIVERYLINE_ID = ? ",
                        "select STANDARDDELIVERYAMOUNT.DAY_ID, " +
                        "DAY.DAYNUMBER, " +
                        "STANDARDDELIVERYAMOUNT.AMOUNT, " +
                        "STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, " +
                        "STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, " +
                        "STANDARDDELIVERYAMOUNT.TIMESTAMP " +
                        "from STANDARDDELIVERYAMOUNT, " +
                        "DAY " +
                        "where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? " +
                        "and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  " +
                        "order by DAY.DAYNUMBER ",
                        getSession());

        try {
            // The left join keeps lines without a scheme; they get no scheme object and sort by
            // the NULL frequency.
            sqlStatement = "select b.standarddeliveryline_id, ds.deliveryscheme_id from " +
                    "standarddeliveryline b left outer join deliveryscheme ds on b.deliveryscheme_id = ds.deliveryscheme_id, " +
                    "productlistperdistribpoint c, " +
                    "department e, " +
                    "distributionpoint d " +
                    "where b.productlistperdistribpoint_id = c.productlistperdistribpoint_id " +
                    "and c.distributionpoint_id = d.distributionpoint_id " +
                    "and d.department_id = e.department_id " +
                    "and e.customer_id = ? " +
                    "and c.product_id = ? " +
                    "and c.sizedefinition_id = ? " +
                    "and b.dateactive <= ? " +
                    "and b.dateinactive >= ? " +
                    "order by ds.frequency ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(5, new java.sql.Date(System.currentTimeMillis()));

            // Runs the query once and walks the rows.
            for (rs = stmt.executeQuery(); rs.next(); ) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));

                long idds = rs.getLong(2);
                if (!rs.wasNull()) {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
                    genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                }

               // One extra query per line reads its day amounts.
               sdl.setAllAmounts(pdDeliverAmount.loadAll(con, sdl.getID()));

                // The list is created lazily, so no rows gives null.
                if (al == null) {
                    al = new ArrayList();
                }
                al.add(sdl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // After a failure the lines read so far (or null) are returned.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Sums the standard amounts of one weekday for a distribution point list entry key, over lines
     * active on the date that are in a delivery week and season week of the date and have no
     * temporary delivery stop covering that week. With applyHolidayFactor each line's amount is
     * scaled by its holiday usage factor first. Returns 0 after a handled error.
     */
    @Override
    public int getStandardAmount(
        long distributionPointID, long productID, long sizeDefinitionID,
        long finishingMethodID, Date date, boolean applyHolidayFactor)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The DeliverySchemeProcedures bean only gates the delivery-week check; if it cannot be
        // obtained, every week counts as a delivery week.
        DeliverySchemeProcedures delSchemeProcedures = null;

        // A failure to get the bean is only logged and leaves it null.
        try {
            delSchemeProcedures = Main.getBean(
                DeliverySchemeProcedures.class);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                "Cannot create DeliverySchemeProcedures");
        }
        try {
            // The join with CUSTOMERDELIVERYSCHEME requires the scheme to be set up for the
            // customer on that same day, which also means every row has a delivery scheme.
            String sqlStatement =
                "select SDL.STANDARDDELIVERYLINE_ID, " +
                "SDL.DELIVERYSCHEME_ID, " +
                "DS.CODE, " +
                "DS.OFFSETWEEK, " +
                "DS.FREQUENCY, " +
                "SDL.SEASON_ID, " +
                "SEASON.CODE, " +
                "PLPDP.HOLIDAYUSAGEFACTOR, " +
                "SDA.AMOUNT " +
                "from STANDARDDELIVERYLINE SDL  " +
                "left outer join SEASON  on SDL.SEASON_ID = SEASON.SEASON_ID  " +
                "left outer join DELIVERYSCHEME DS on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID , " +
                "PRODUCTLISTPERDISTRIBPOINT PLPDP, " +
                "DISTRIBUTIONPOINT DIP, " +
                "DEPARTMENT DEP, " +
                "STANDARDDELIVERYAMOUNT SDA, " +
                "CUSTOMERDELIVERYSCHEME CDS " +
                "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
                "AND PLPDP.DISTRIBUTIONPOINT_ID = ? " +
                "AND PLPDP.PRODUCT_ID = ? " +
                "AND PLPDP.SIZEDEFINITION_ID = ? " +
                "AND PLPDP.FINISHINGMETHOD_ID = ? " +
                "AND SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID " +
                "AND SDA.DAY_ID = ? " +
                "AND SDL.DATEACTIVE <= ? " +
                "AND SDL.DATEINACTIVE >= ? " +
                "AND SDL.PRODUCTLISTPERCUSTOMER_ID is NOT NULL " +
                "AND PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                "AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                "AND DEP.CUSTOMER_ID = CDS.CUSTOMER_ID " +
                "AND CDS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID " +
                "AND CDS.DAY_ID = SDA.DAY_ID " +
                "AND not exists (select 1 from temporarydeliverystop ws " +
                "            where ws.standarddeliveryline_id = SDL.standarddeliveryline_id and " +
                "                  ((ws.temporarystopstartweek <= ws.temporarystopendweek and " +
                "                   ? between ws.temporarystopstartweek and ws.temporarystopendweek) or " +
                "                  (ws.temporarystopstartweek > ws.temporarystopendweek and " +
                "                   (? >= ws.temporarystopstartweek or ? <= ws.temporarystopendweek))))" +
                " and not exists (select 1 from temporarydeliverystop yws " +
                "            where yws.standarddeliveryline_id = SDL.standarddeliveryline_id and " +
                "                  ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) or ? > yws.temporarystopstartyear) and " +
                "                  ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) or ? < yws.temporarystopendyear))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(
                1,
                distributionPointID);
            stmt.setLong(
                2,
                productID);
            stmt.setLong(
                3,
                sizeDefinitionID);
            stmt.setLong(
                4,
                finishingMethodID);
            // Parameter 5 is the system's day-of-week for the date, used as the DAY_ID of the
            // amounts.
            stmt.setInt(
                5,
                ABSUtil.getABSDayOfWeek(date));
            stmt.setDate(
                6,
                date);
            stmt.setDate(
                7,
                date);
            // Parameters 8 to 10 are the week number for the week-range stop test. A range from
            // week 50 to week 3 wraps the year end, so it covers week 52 and week 1 but not week
            // 20.
            stmt.setInt(
                8,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                9,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                10,
                ABSUtil.getWeekNumber(date));
            // Parameters 11 to 16 alternate year and week for the year-based stop test: the date
            // must be on or after the stop's start year-week and on or before its end year-week.
            stmt.setInt(
                11,
                ABSUtil.getYearNumberOfWeek(date));
            stmt.setInt(
                12,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                13,
                ABSUtil.getYearNumberOfWeek(date));
            stmt.setInt(14,
                ABSUtil.getYearNumberOfWeek(date));
            stmt.setInt(15,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(16,
                ABSUtil.getYearNumberOfWeek(date));
            rs = stmt.executeQuery();

            int amount = 0;

            // Season and delivery-week checks run in Java, after the SQL filters.
            while (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));

                // The scheme ID read here is never NULL for rows of this query, since the join
                // with customer delivery schemes requires it.
                long idds = rs.getLong(2);
                if (rs.wasNull()) {
                    sdl.setDeliveryScheme(null);
                } else {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
                    sdl.getDeliveryScheme().setCode(rs.getString(3));
                    sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(4));
                    sdl.getDeliveryScheme().setFrequency(rs.getInt(5));
                }

                // Skips a line whose scheme frequency and offset do not make this year-week a
                // delivery week.
                if (delSchemeProcedures != null &&
                    !DeliverySchemeProcedures.isWeekDeliveryWeek(
                        ABSUtil.getYearNumberOfWeek(date),
                        ABSUtil.getWeekNumber(date),
                        sdl.getDeliveryScheme().getFrequency(),
                        sdl.getDeliveryScheme().getOffsetWeek())) {
                    continue; // not delivery week
                }

                // A line without a season applies in every week.
                long idSeason = rs.getLong(6);
                if (rs.wasNull()) {
                    sdl.setSeason(null);
                } else {
                    sdl.setSeason(new Season(idSeason));
                    sdl.getSeason().setCode(rs.getString(7));
                    sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
                    // The season weeks are loaded per line; a date outside them drops the line.
                    if (date != null && !sdl.getSeason().containsWeek(ABSUtil.getWeekNumber(date))) {
                        continue; // date does not have this season
                    }
                }

                // A placeholder list entry with ID -1 only carries the holiday factor for the
                // calculation below.
                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(-1));
                sdl.getProductListPerDistrPoint().setHolydayUsageFactor(rs.getInt(8));

                int cAmount = rs.getInt(9);
                // For example, amount 7 with factor 80 gives 7 * 80 / 100 = 5.6, which
                // ABSUtil.roundUp turns into the integer added.
                if (applyHolidayFactor) {
                    // Apply holiday factor
                    cAmount =
                        (int) ABSUtil.roundUp((double) cAmount *
                        sdl.getProductListPerDistrPoint().getHolydayUsageFactor() /
                        100.);
                }
                // The sum covers all remaining lines of the row set.
                amount += cAmount;
            }

            return amount;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Sums the day amounts of the lines of one list entry that are active today and still active a
     * week from now; 0 when there are none.
     */
    @Override
    public int getQtyToBeDeliveredForInscan(long productListPerDistribPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date today = new Date(System.currentTimeMillis());

        try {
            // The end date must be after today plus 7 days, so lines ending within the coming week
            // are excluded.
            String sqlStatement =
                "select sum(b.amount) " +
                "from standarddeliveryline a, standarddeliveryamount b " +
                "where a.productlistperdistribpoint_id = ? " +
                "and a.standarddeliveryline_id = b.standarddeliveryline_id " +
                "and a.dateactive <= ? " +
                "and a.dateinactive > ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(
                1,
                productListPerDistribPointID);
            stmt.setDate(
                2,
                today);
            // Parameter 3 is today plus 7 days, the cut-off for the inactive date.
            stmt.setDate(
                3,
                ABSUtil.getDatePlusDays(
                    today,
                    7));
            rs = stmt.executeQuery();

            // A SUM over no rows is NULL, which getInt returns as 0.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }


	/**
	 * Returns the first line for the distribution point, product, size and finishing method active
	 * on the date, filled by loadInfo, or null. The query has no ORDER BY, so with several matches
	 * which one comes first is up to the database.
	 */
	@Override
	public StandardDeliveryLine getStandardDeliveryLine(long distributionPointID, 
			long productID, long sizeDefinitionID, long finishingMethodID, Date date) 
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Both dates are inclusive: a line ending on the date still matches.
            String sqlStatement =
                "select SDL.STANDARDDELIVERYLINE_ID " +
                "from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP " +
                "where " +
                "SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND " +
                "PLPDP.DISTRIBUTIONPOINT_ID = ? AND " +
                "PLPDP.PRODUCT_ID = ? AND " +
                "PLPDP.SIZEDEFINITION_ID = ? AND " +
                "PLPDP.FINISHINGMETHOD_ID = ? AND " +
                "SDL.DATEACTIVE <= ? AND " +
                "SDL.DATEINACTIVE >= ? ";
            stmt = con.prepareStatement(sqlStatement);
	    	stmt.setLong(1, distributionPointID);
	    	stmt.setLong(2, productID);
	    	stmt.setLong(3, sizeDefinitionID);
	    	stmt.setLong(4, finishingMethodID);
	    	stmt.setDate(5, date);
	    	stmt.setDate(6, date);
            rs = stmt.executeQuery();

            int amount = 0;

            // Only the first row is used; further matches are ignored.
            if (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                // Fills the line through the inherited loadInfo.
                loadInfo(sdl);
                return sdl;
            }

            return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}

	/**
	 * Returns the latest-starting line of the list entry that ends after the date, optionally also
	 * started on or before it, fully loaded through load(), or null.
	 */
	@Override
	public StandardDeliveryLine getStandardDeliveryLine(long productListPerDistributionPointID
			, Date date, boolean checkAlsoDateActive)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The ORDER BY on start date descending makes the first row the most recently started
            // match.
            String sqlStatement =
                "select sdl.standarddeliveryline_id\n"
                + "  from standarddeliveryline sdl\n"
                + getSQLWhereForProductConversionProcessing(checkAlsoDateActive)
                + " order by sdl.dateactive desc"
                ;
                
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productListPerDistributionPointID);
	    	stmt.setDate(idx++, date);
	    	
	    	if(checkAlsoDateActive) {
	    		stmt.setDate(idx++, date);
	    	}

            rs = stmt.executeQuery();

            // Only the first, most recently started, line is loaded.
            if (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                // load() runs its own statements while this result set is still open.
                load(sdl);
                return sdl;
            }

            return null;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}

	/**
	 * Like the single-line variant, but returns every matching line, newest start first, each
	 * fully loaded. An empty list means none, or a failure.
	 */
	@Override
	public List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long productListPerDistributionPointID
	    	, Date date, boolean checkAlsoDateActive)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<StandardDeliveryLine> sdlList = new ArrayList<StandardDeliveryLine>();

        try {
            // Same WHERE as the single-line variant, through
            // getSQLWhereForProductConversionProcessing.
            String sqlStatement =
                "select sdl.standarddeliveryline_id\n"
                + "  from standarddeliveryline sdl\n"
                + getSQLWhereForProductConversionProcessing(checkAlsoDateActive)
                + " order by sdl.dateactive desc"
                ;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productListPerDistributionPointID);
	    	stmt.setDate(idx++, date);
	    	
	    	if(checkAlsoDateActive) {
	    		stmt.setDate(idx++, date);
	    	}

            rs = stmt.executeQuery();

            // Each line gets a full load(), so large results cost many queries.
            while(rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                load(sdl);
                sdlList.add(sdl);
            }

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sdlList;
	}

	/**
	 * WHERE clause shared by the product conversion methods. Placeholders are the list-entry ID,
	 * the date for inactive > date (strict), and with checkAlsoDateActive the date again for
	 * active <= date.
	 */
	private String getSQLWhereForProductConversionProcessing(boolean checkAlsoDateActive) {
		return
    		" where sdl.productlistperdistribpoint_id = ?\n"
    		+ "   and sdl.dateinactive > ?\n"
    		+ (checkAlsoDateActive ? "   and sdl.dateactive <= ?\n" : "")
    		;
	}

	/**
	 * Sets a new end date on the lines that getSQLWhereForProductConversionProcessing selects for
	 * the list entry and check date.
	 */
	@Override
	public void updateDateInactiveOnStandardDeliveryLines(
			long productListPerDistributionPointID, Date dateForCheck
			, boolean checkAlsoDateActive
			, Date dateInactiveForUpdate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The SET placeholders come first, then the shared WHERE placeholders.
            String sqlStatement =
                "update standarddeliveryline sdl\n"
                + "   set sdl.dateinactive = ?,\n"
                + "       sdl.systemuser_id = ?,\n"
                + "       sdl.timestamp = ?\n"
                + getSQLWhereForProductConversionProcessing(checkAlsoDateActive)
                ;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Binds the new end date, the current user and the current time, then the WHERE
            // values.
            stmt.setDate(idx++, dateInactiveForUpdate);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, productListPerDistributionPointID);
	    	stmt.setDate(idx++, dateForCheck);
            if(checkAlsoDateActive) {
                stmt.setDate(idx++, dateForCheck);
            }
            stmt.executeUpdate();
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

    /**
     * Gibt alle StandardDeliveryLines zurück, die eine FreeOfCharge-Menge haben
     */
    @Override
    public ArrayList getSDLinesWithFreeOfCharge(
    		long productID, long sizeDefID, long finishingMethodID
            , long costCenterID, long distributionPointID
            , Date endDate, int invoiceFrequencyID)
            throws ServerArchipelException {
        // Returns the lines with a positive free-of-charge quantity for a product, size, finishing
        // method, cost center and distribution point that are active on endDate, ordered by their
        // free quantity frequency, in the 19-column layout.
        Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;

        try {
            StringBuffer sqlStatement = new StringBuffer();

            // hole die StandardDeliveryLines, insbesondere unter Beachtung eines möglichen FinishingMethods
            sqlStatement.append("select SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID, PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID, SDL.QTYFREEOFCHARGE, SDL.FREEQTYFREQUENCY, (select plpc.invoicefreqrelatedrentprice\n  from productlistpercustomer plpc\n       where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id) , 0\n");
            sqlStatement.append("from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS , PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP ");
            sqlStatement.append("where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID ");
            sqlStatement.append("and PLPDP.PRODUCT_ID = ? ");
            sqlStatement.append("and PLPDP.SIZEDEFINITION_ID = ? ");
            sqlStatement.append("and PLPDP.FINISHINGMETHOD_ID = ? ");
            sqlStatement.append("and SDL.DATEACTIVE <= ? ");
            sqlStatement.append("and SDL.DATEINACTIVE >= ? ");
            sqlStatement.append("and DIP.COSTCENTER_ID = ? ");
            sqlStatement.append("and DIP.DISTRIBUTIONPOINT_ID = ? ");
            // Only lines with a positive free-of-charge quantity on the line itself qualify.
            sqlStatement.append("and SDL.QTYFREEOFCHARGE > 0 ");
            // Lines come sorted by free quantity frequency.
            sqlStatement.append("order by SDL.FREEQTYFREQUENCY");

            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeDefID);
            stmt.setLong(3, finishingMethodID);
            // endDate is bound for both the start and end tests, so lines must be active on that
            // day.
            stmt.setDate(4, endDate);
            stmt.setDate(5, endDate);
            stmt.setLong(6, costCenterID);
            stmt.setLong(7, distributionPointID);
            rs = stmt.executeQuery();

            // The invoice frequency ID is set on every line's list entry.
            return getStandardDeliveryLinesFromRS(rs,null,null,null,null,invoiceFrequencyID);

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find all StandardDeliveryLines of the customer that are active at the lost date.
     * They are returned in aggregated form.
     */
    @Override
    public ArrayList getLinesToRecordLostCustomer(long customerID, Date lostDate) throws ServerArchipelException {
    	// Returns one unsaved line per product and size, carrying the summed fixed rent quantity
    	// of the customer's lines running on the lost date, sorted by product code. Returns null
    	// after a handled error.
    	Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        
        ArrayList lines = new ArrayList();
        
        try {
            // Running means started on or before the date and ending strictly after it. Lines with
            // fixed rent quantity 0 are left out.
            String sqlStatement =
            	"select PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID, SUM(SDL.FIXEDRENTQUANTITY) "+
            	"from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT, PRODUCT " +
            	"where " +
            	"SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
            	"and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
            	"and SDL.DATEACTIVE <= ? " +
            	"and SDL.DATEINACTIVE > ? " +
            	"and DIP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
            	"and DEPARTMENT.CUSTOMER_ID = ? " +
            	"and PRODUCT.PRODUCT_ID = PLPDP.PRODUCT_ID " +
            	"and SDL.FIXEDRENTQUANTITY != 0 " +
            	"group by PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID " +
            	"order by PRODUCT.CODE"
            	
                ;
            stmt = con.prepareStatement(sqlStatement);
            // The lost date is bound twice, for the start and end tests, then the customer.
            stmt.setDate(1, lostDate);
            stmt.setDate(2, lostDate);
            stmt.setLong(3, customerID);
            rs = stmt.executeQuery();
            
            while(rs.next()) {
            	// Aggregate rows carry no line ID, so the default constructor is used. For
            	// example, lines with 10 and 5 of the same product and size give one line with 15.
            	StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine();
            	standardDeliveryLine.setProductListPerDistrPoint(new ProductListPerDistributionPoint());
            	standardDeliveryLine.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(1)));
            	standardDeliveryLine.getProductListPerDistrPoint().getProduct().setCode(rs.getString(2));
            	standardDeliveryLine.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition(rs.getLong(3)));
            	// Column 4 holds the summed fixed rent quantity of the group.
            	standardDeliveryLine.setFixedRentQuantity(rs.getInt(4));
            	lines.add(standardDeliveryLine);
            }
            
            return lines;
            
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * get the amount value for a certain day from the amounts table by taking the link
     *
     * @param stdDeliveryLine_id
     * @param day_id -> for that data should be returned
     *
     * @return amount of a day
     */
    @Override
    public int getAmountForStdDeliveryLine(long stdDeliveryLine_id, long day_id)
        throws ServerArchipelException {
        // Returns the amount of one line on one day, or 0 when there is no row or after a handled
        // error.
        Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;

        try {
            String sqlStatement =
        			"select " +
        				"b.amount " +
        			"from " +
        				"standarddeliveryamount b " +
        			"where " +
        				"b.standarddeliveryline_id = ? " +
        			"and " +
        				"b.day_id = ?"
                ;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stdDeliveryLine_id);
            stmt.setLong(2, day_id);
            rs = stmt.executeQuery();

            // Stays 0 when the line has no row for that day.
            int amount = 0;

            if (rs.next()) {
                amount = rs.getInt(1);
            }

            return amount;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* Diese Methode ist zum Updaten der Standarddeliveryamounts.
    */
    @Override
    public int updateStdDelAmntForAvgCalculation(long dipID, long prodID, long sizeID, long fmID,
                                          int dayID, int amnt, Date date) throws  ServerArchipelException {
        // Sets one amount on the day amounts of every line for the distribution point, product,
        // size and finishing method that is active on the date, and returns the number of updated
        // rows. A dayID of -1 updates all days of those lines.
        Connection         m_con                             = Transaction.getConnection();
        PreparedStatement  stmt = null;
        Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

        try {
            // The optional day condition comes right after WHERE, so it shifts every later
            // placeholder by one.
            String sqlStatement =
                            ("update standarddeliveryamount " +
                            "set " +
                            "standarddeliveryamount.amount        = ?, " +
                            "standarddeliveryamount.systemuser_id = ?, " +
                            "standarddeliveryamount.timestamp     = ? " +
                            "where " +
                            ((dayID != -1) ? " standarddeliveryamount.day_id = ? and " : " ")+
                            " exists " +
                            "(select standarddeliveryline.standarddeliveryline_id "+
                            "from standarddeliveryline, productlistperdistribpoint " +
                            "where " +
                            "standarddeliveryline.standarddeliveryline_id = standarddeliveryamount.standarddeliveryline_id and " +
                            "standarddeliveryline.productlistperdistribpoint_id = productlistperdistribpoint.productlistperdistribpoint_id and " +
                            "standarddeliveryline.dateinactive >= ? and " +
                            "standarddeliveryline.dateactive <= ? and " +
                            "productlistperdistribpoint.distributionpoint_id = ? and " +
                            "productlistperdistribpoint.product_id = ? and " +
                            "productlistperdistribpoint.sizedefinition_id = ? and " +
                            "productlistperdistribpoint.finishingmethod_id = ?) ");
            stmt = m_con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setInt(index++, amnt);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, timestamp);
            // Bound only when the day condition was written.
            if(dayID != -1)  stmt.setInt(index++, dayID);
            stmt.setDate(index++, date);
            stmt.setDate(index++, date);
            stmt.setLong(index++, dipID);
            stmt.setLong(index++, prodID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, fmID);
            // Returns the number of updated amount rows; 0 is also returned after a handled error.
            int noRec = stmt.executeUpdate();

            return noRec;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return 0;
    }

    /**
     * prepares PreparedStatement for exporting of route info,
     * returns the prepared Statement. Only for certain productgroups
     * identified by their legacy product group codes.
     * @returns PreparedStatement 
     *  */
    @Override
    public PreparedStatement prepareStatementRouteStopsForRouteInfoExport(boolean isMer, boolean isSte, String[] legacyCodes) throws Exception {
    	
        // Prepares, but does not run or close, the route export query. The caller must bind the
        // legacy codes, then the customer, then minDate three times and maxDate, and must close
        // the statement. Returns null for null codes.
        if(legacyCodes == null) return null;
    	
        // create IN Statement
        String strIn =  " (";
        // Builds one placeholder per legacy code; three codes give " (?, ?, ? ) ".
        StringBuffer sbIN = new StringBuffer(strIn);
        // Each code adds "?" followed by ", " except the last, which adds a space.
        for(int i=1; i<=legacyCodes.length; i++) {
        	sbIN.append("?" + (i < legacyCodes.length ? ", " : " "));
        }
        sbIN.append(") ");
        strIn = sbIN.toString();

    	// isMer keeps only the active product group with code '30'; isSte leaves out the finishing
    	// method codes listed. A line qualifies if it is active on minDate or starts between
    	// minDate and maxDate.
    	String sqlStatement = "select " +
    		"pg.legacyproductgroupcode, SDL.STANDARDDELIVERYLINE_ID, SDL.DELIVERYSCHEME_ID, " +
    		"DS.CODE, DS.OFFSETWEEK, DS.FREQUENCY, \n" +
    		"        SDL.SEASON_ID, SEASON.CODE, \n" +
    		"        PLPD.HOLIDAYUSAGEFACTOR \n" + 
    		"        , plpd.product_id, p.code, p.productgroup_id, pg.code \n" +
    		"        , SDL.DATEACTIVE, SDL.DATEINACTIVE \n" +
    		" from standarddeliveryline sdl \n" +
    		"        left outer join SEASON  on SDL.SEASON_ID = SEASON.SEASON_ID \n" +
    		"        left outer join DELIVERYSCHEME DS on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID \n" +
    		"      , productlistperdistribpoint plpd, product p, productgroup pg, finishingmethod fm \n" +
    		"      , DISTRIBUTIONPOINT DIP, DEPARTMENT DEP \n" +
    		" where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id \n" +
            "       and plpd.product_id = p.product_id \n" +
            "       and p.productgroup_id = pg.productgroup_id \n" +
            "       and pg.legacyproductgroupcode IN " + strIn + " \n" +
            "       and plpd.finishingmethod_id = fm.finishingmethod_id \n" +
    		"       and plpd.distributionpoint_id = dip.distributionpoint_id \n" +
    		"       and dip.department_id = dep.department_id \n" +
            "       and dep.customer_id = ? \n " +
           (isMer ? " and (pg.active = 'Y' and pg.code = '30') " : " ") + " \n " +
           (isSte ? " and fm.code not in ('2', '4', '5', 'DEPOT') " : " ") + " \n" +
    		"       and ((sdl.dateactive <= ? and sdl.dateinactive >= ?) \n" +
    		"           or \n" +
    		"            (sdl.dateactive >= ? and sdl.dateactive <= ?) \n" +
    		"           )  order by pg.legacyproductgroupcode, sdl.standarddeliveryline_id ";

	    // The statement is prepared on the transaction connection and returned open.
	    PreparedStatement stmt = Transaction.getConnection().prepareStatement(sqlStatement);

	    return stmt;
    }


	/**
	 * Returns one list per legacy code, in the order of legacyCodes, holding the customer's lines
	 * of groups with that code. A code without lines leaves a null entry, and a null code array
	 * returns null.
	 */
	@Override
	public ArrayList[] getLinesForRouteInfoExport(long customerID, Date minDate, Date maxDate, boolean isMer,
			boolean isSte, String[] legacyCodes) throws ServerArchipelException {
		// A null code array gives null without touching the database.
		if (legacyCodes == null) {
			return null;
		}
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		int noOfCodes = legacyCodes.length;
		// Index i of the array belongs to legacyCodes[i].
		ArrayList[] pgList = new ArrayList[noOfCodes];
		// Only its ordered select of one line's day amounts is used here.
		AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
				"insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP) values ("
						+ getParams(6) + ")",
				"delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
				"select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  order by DAY.DAYNUMBER ",
				getSession());
		PreparedStatement stmtRouteStopsForRouteInfoExport = null;
		try {
			// the records are differentiated by LEGACY PRODUCT GROUP CODE
			stmtRouteStopsForRouteInfoExport = this.prepareStatementRouteStopsForRouteInfoExport(isMer, isSte,
					legacyCodes);
			// Binds follow the placeholder order documented on
			// prepareStatementRouteStopsForRouteInfoExport.
			int idx = 1;
			// Binds one legacy code per placeholder, in array order.
			for (int i = 1; i <= noOfCodes; i++) {
				stmtRouteStopsForRouteInfoExport.setString(idx++, legacyCodes[i - 1]);
			}
			// After the codes come the customer and the four dates.
			stmtRouteStopsForRouteInfoExport.setLong(idx++, customerID);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, minDate);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, minDate);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, minDate);
			stmtRouteStopsForRouteInfoExport.setDate(idx++, maxDate);
			rs = stmtRouteStopsForRouteInfoExport.executeQuery();
			StandardDeliveryLine sdl = null;
			long idds = -1;
			long idSeason = -1;
			String legacyProductGroup = "";
			int counter = 1;
			boolean added = false;
			// Rows come sorted by legacy code and then line ID.
			while (rs.next()) {
				idx = 1;
				legacyProductGroup = rs.getString(idx++);
				sdl = new StandardDeliveryLine(rs.getLong(idx++));
				idds = rs.getLong(idx++);
				// A NULL scheme skips its three detail columns so the season is read from the
				// right position.
				if (rs.wasNull()) {
					sdl.setDeliveryScheme(null);
					idx++;
					idx++;
					idx++;
				} else {
					sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
					sdl.getDeliveryScheme().setCode(rs.getString(idx++));
					sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(idx++));
					sdl.getDeliveryScheme().setFrequency(rs.getInt(idx++));
				}
				// A NULL season skips its code column.
				idSeason = rs.getLong(idx++);
				if (rs.wasNull()) {
					sdl.setSeason(null);
					idx++;
				} else {
					sdl.setSeason(new Season(idSeason));
					sdl.getSeason().setCode(rs.getString(idx++));
					sdl.getSeason().setAllWeeks(this.pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
				}

				// A placeholder list entry with ID -1 carries the holiday factor and the product
				// with its group.
				sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(-1));
				sdl.getProductListPerDistrPoint().setHolydayUsageFactor(rs.getInt(idx++));
				// The stops are loaded for each line with a generic query.
				sdl.setTemporaryDeliveryStops(this.genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
				sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(idx++)));
				sdl.getProductListPerDistrPoint().getProduct().setCode(rs.getString(idx++));
				sdl.getProductListPerDistrPoint().getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
				sdl.getProductListPerDistrPoint().getProduct().getProductGroup().setCode(rs.getString(idx++));
				sdl.getProductListPerDistrPoint().getProduct().getProductGroup()
						.setLegacyProductGroupCode(legacyProductGroup);

				sdl.setDateActive(rs.getDate(idx++));
				sdl.setDateInactive(rs.getDate(idx++));
				// A NULL end date is replaced by ABSUtil.getABSMaxDate(), so later comparisons
				// treat the line as open-ended.
				if (sdl.getDateInactive() == null) {
					sdl.setDateInactive(ABSUtil.getABSMaxDate());
				}

				// One extra query per line for its day amounts.
				sdl.setAllAmounts(pdDeliverAmount.loadAll(con, sdl.getID()));
				// add the line to the list of the first legacy code
				// that is equal to its legacy product group code
				added = false;
				// Puts the line into the list of the first matching code only; a duplicated code
				// gets its lines only in its first slot.
				counter = 1;
				String lpgc = "";
				// Scans the codes until the line is placed or the codes run out.
				while (!added && counter <= noOfCodes) {
					lpgc = legacyCodes[counter - 1];
					// A null group code only matches a null entry in legacyCodes, and the reverse;
					// these two checks skip the mismatched cases.
					if ((legacyProductGroup == null) && (lpgc != null)) {
						counter++;
						continue;
					}
					if ((legacyProductGroup != null) && (lpgc == null)) {
						counter++;
						continue;
					}
					// Matches when both codes are null or equal. The lists are created on first
					// use.
					if (((lpgc == null) && (legacyProductGroup == null)) || (lpgc.equals(legacyProductGroup))) {
						if (pgList[counter - 1] == null) {
							pgList[counter - 1] = new ArrayList();
						}
						pgList[counter - 1].add(sdl);
						added = true;
					}
					// Moves on to the next code slot.
					counter++;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The prepared statement and the result set are closed separately, each with its own
			// handler.
			try {
				if (stmtRouteStopsForRouteInfoExport != null) {
					stmtRouteStopsForRouteInfoExport.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// May be partly filled after a handled error.
		return pgList;
	}

	// of the transport article at the distribution point
	@Override
	public ArrayList getMinMaxDateActiveForExternalRouteOptimizationForGarments(long distributionPointID,
			long transportArticleID) throws ServerArchipelException {
		// Returns a two-element list with the earliest and latest start date of the lines of a
		// distribution point whose standard delivery uses the transport article, or null after a
		// handled error. The aggregate always returns a row, so with no lines both elements are
		// null.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList result = null;

		try {
			// The distribution point comes from the list entry and the transport article from the
			// line's standard delivery.
			sqlStatement = "select MIN(sdl.dateactive), MAX(sdl.dateactive) " + "\n"
					+ " from standarddeliveryline sdl, productlistperdistribpoint plpd, standarddelivery sd " + "\n"
					+ " where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " + "\n"
					+ "       and plpd.distributionpoint_id = ?" + "       and sdl.standarddelivery_id = sd.standarddelivery_id"
					+ "       and sd.transportarticle_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, transportArticleID);
			rs = stmt.executeQuery();

			// An aggregate without GROUP BY always returns one row.
			if (rs.next()) {
				result = new ArrayList(2);
				result.add(0, rs.getDate(1));
				result.add(1, rs.getDate(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			result = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	// date active, date inactive and frequency of the currently active line for the product
	@Override
	public ArrayList getDateActiveAndInactiveForExternalRouteOptimizationForNonGarments(long distributionPointID,
			long productID) throws ServerArchipelException {
		// Returns the start date, end date and scheme frequency of the first line of a
		// distribution point and product that is running now, or null. Running uses the database
		// clock, strictly on both sides.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList result = null;

		try {
			// Start strictly before and end strictly after the database's current time. Lines
			// without a scheme drop out through the join.
			sqlStatement = "select sdl.dateactive, sdl.dateinactive, ds.frequency" + "\n"
					+ "  from standarddeliveryline       sdl," + "\n" + "       productlistperdistribpoint plpd," + "\n"
					+ "       standarddelivery           sd," + "\n" + "       deliveryscheme ds" + "\n"
					+ " where sdl.productlistperdistribpoint_id =" + "\n" + "       plpd.productlistperdistribpoint_id"
					+ "\n" + "   and plpd.distributionpoint_id = ?" + "\n"
					+ "   and sdl.standarddelivery_id = sd.standarddelivery_id" + "\n"
					+ "   and sdl.dateactive < sysdate" + "\n" + "   and sdl.dateinactive > sysdate" + "\n"
					+ "   and plpd.product_id = ?\n" + "   and sdl.deliveryscheme_id = ds.deliveryscheme_id ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();

			// Only the first row is used; there is no ORDER BY.
			if (rs.next()) {
				result = new ArrayList(3);
				result.add(0, rs.getDate(1));
				result.add(1, rs.getDate(2));
				result.add(2, rs.getInt(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			result = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}


    /**
     * Renews renewal-marked lines whose end date falls in the date range, filtered by customer
     * number, product code, cluster code and optional invoice frequency, within the current
     * business unit. Each qualifying line gets a new line that points back to it, unless one
     * exists already or this is a test run. Progress goes to the proxy, a log line per row goes to
     * fw, and the number of created lines is returned.
     */
    @Override
    public long processRenewal(long custMin, long custMax, java.sql.Date fromDate, java.sql.Date toDate, String prodMin, String prodMax,
            String clusterMin, String clusterMax, long freqID, boolean testRun, FileWriter fw, String statusOK, String statusAlreadyExists, ProxyCallbackProgressListener proxy) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Counts only the lines created without error.
        long record = 0;	//records renewed with sucess
        PreparedStatement stmtSDL = null;
        ResultSet rsSDL = null;
        int year;
        Date newStartDate;
        Date newEndDate;
        Date customerDateInactive;
        // Clones of the shared formatters, so concurrent renewal runs do not share their internal
        // state.
        NumberFormat nf0 = (NumberFormat) this.nf0.clone();
        SimpleDateFormat dateFormatLog = (SimpleDateFormat) this.dateFormatLog.clone();
        // Used to copy the old line's day amounts onto the new one.
        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
                "insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP " +
                "from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID " +
                " order by DAY.DAYNUMBER ", getSession());
        try {
            // The count query shares sqlFrom with the main query, so its binds are the same. It
            // counts joined rows to size the progress bar.
            String sqlStatementCount = "select count(standarddeliveryline_id) ";
            // Columns used below by position: 1 renewal start, 2 line ID, 3 start date, 4 customer
            // number, 5 distribution point number, 6 to 8 product, size and finishing codes, 9 to
            // 22 line fields, 23 lowest cluster ID, 24 customer end date.
            String sqlStatement = " select sdl.renewalstartdate, sdl.standarddeliveryline_id, sdl.dateactive, c.customernumber, dp.distributionpointnumber, " +
                    " p.code,  sd.code, fm.code,  sdl.standarddelivery_id, sdl.productlistperdistribpoint_id, sdl.location, \n " +
                    "sdl.remarkforpackinginstructions, sdl.season_id, sdl.fixedrentquantity,    \n" +
                    " sdl.deliveryscheme_id, \n sdl.productlistpercustomer_id,  \n" +
                    " sdl.qtyfreeofcharge, sdl.freeqtyfrequency, sdl.averagebasedstandard ,\n " +
                    "sdl.renewalenddate, sdl.renewal, sdl.systemuser_id, min(cpc.cluster_id),  c.dateinactive";
            // The customer must belong to the current business unit by default, or have an
            // activity processed by it for the product's group. The renewal start must lie before
            // the customer's end date.
            String sqlFrom = " from customer c  left outer join(customerspercluster cpc\n" +
                    "                  left outer join customercluster cc on cc.cluster_id = cpc.cluster_id) on cpc.customer_id = c.customer_id ,\n" +
                    "  standarddeliveryline sdl, productlistperdistribpoint plpd , department d, \n" +
                    "  distributionpoint dp , product p, productgroup pg , sizedefinition sd, finishingmethod fm,   productlistpercustomer plpc  \n" +
                    " where \n" +
                    "  sdl.renewal = ? and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id and \n" +
                    "  plpd.distributionpoint_id = dp.distributionpoint_id and \n" +
                    "  dp.department_id = d.department_id and d.customer_id = c.customer_id and \n" +
                    "  p.productgroup_id = pg.productgroup_id and \n" +
                    " ( c.defaultbusinessunit_id = ? or\n" +
                    "   exists (select ca.processbusinessunit_id from customeractivities ca where \n" +
                    "     ca.customer_id = c.customer_id and ca.processbusinessunit_id = ? and pg.activity_id = ca.activity_id)) \n" +
                    "   and sdl.dateinactive >= ? and sdl.dateinactive <= ? " +
                    "   and sdl.renewalstartdate < c.dateinactive " +
                    "   and c.customernumber >= ? and c.customernumber <= ? and \n" +
                    "   p.code >= ? and p.code <= ? and \n" +
                    "   sd.sizedefinition_id = plpd.sizedefinition_id and \n" +
                    "   plpd.finishingmethod_id = fm.finishingmethod_id and " +
                    "   sdl.productlistpercustomer_id  = plpc.productlistpercustomer_id and \n" +
                    "   plpc.product_id = p.product_id and plpc.customer_id = c.customer_id and " +
                    "  ((cpc.cluster_id is not null and cc.code >= ? and cc.code <= ? " + (freqID != -1 ? " and cc.invoicefrequency_id = ? and c.invoicefrequency_id = ? ) " : " )");
            // When the cluster range is the full default range from " " to "ZZZZZZ", customers
            // without any cluster also qualify; otherwise a cluster is required.
            if (clusterMin.equals(" ") && clusterMax.equals("ZZZZZZ")) {
                sqlFrom += "  or (nvl(cpc.cluster_id, 0) = 0)) ";
            } else {
                sqlFrom += " ) ";
            }
            // Grouping over every selected line column collapses the rows produced by several
            // clusters of one customer, and keeps the lowest cluster ID.
            String sqlGroupBy = " group by sdl.renewalstartdate, sdl.standarddeliveryline_id, sdl.dateactive,\n" +
                    "       c.customernumber, dp.distributionpointnumber,\n" +
                    "       p.code, sd.code, fm.code,\n" +
                    "       sdl.standarddelivery_id, sdl.productlistperdistribpoint_id, sdl.location,\n" +
                    "       sdl.remarkforpackinginstructions, sdl.season_id, sdl.fixedrentquantity, sdl.deliveryscheme_id,\n" +
                    "       sdl.productlistpercustomer_id, sdl.qtyfreeofcharge, sdl.freeqtyfrequency,\n" +
                    "       sdl.averagebasedstandard, sdl.renewalenddate, sdl.renewal,\n" +
                    "       sdl.systemuser_id, c.dateinactive ";

            // To preload and find out the total number of records
            stmt = con.prepareStatement(sqlStatementCount + sqlFrom);
            // Binds: "Y" for renewal, business unit twice, date range, customer range, product
            // range, cluster range, and the frequency twice when given.
            stmt.setString(1, "Y");
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(4, fromDate);
            stmt.setDate(5, toDate);
            stmt.setLong(6, custMin);
            stmt.setLong(7, custMax);
            stmt.setString(8, prodMin);
            stmt.setString(9, prodMax);
            stmt.setString(10, clusterMin);
            stmt.setString(11, clusterMax);
            if (freqID != -1) {
                stmt.setLong(12, freqID);
                stmt.setLong(13, freqID);
            }
            rs = stmt.executeQuery();
            // A count of zero shows a single finished step with a "no product line" message;
            // otherwise the bar gets one unit per counted row.
            if (rs.next()) {
                // With nothing to renew, the bar is set to one unit, advanced once and given the
                // message.
                if (rs.getInt(1) == 0) {
                    proxy.setNoOfUnitsBar(1);
                    proxy.incrementBar();
                    proxy.setMessage(getResourceBundle().getString("lblNoProductLine"));
                } else {
                    proxy.setNoOfUnitsBar(rs.getInt(1));
                }
            }

            // Only the count statement is closed here; its result set variable is reassigned
            // below.
            DbUtils.close(stmt);

            // Same binds as the count query, in the same order.
            stmt = con.prepareStatement(sqlStatement + sqlFrom + sqlGroupBy);
            stmt.setString(1, "Y");
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(4, fromDate);
            stmt.setDate(5, toDate);
            stmt.setLong(6, custMin);
            stmt.setLong(7, custMax);
            stmt.setString(8, prodMin);
            stmt.setString(9, prodMax);
            stmt.setString(10, clusterMin);
            stmt.setString(11, clusterMax);
            if (freqID != -1) {
                stmt.setLong(12, freqID);
                stmt.setLong(13, freqID);
            }
            String statusStr = "";
            record = 0;
            int idx = 1;
            rs = stmt.executeQuery();
            // Finds lines that already name the current line as their renewal source. One such
            // line is enough to skip renewal.
            stmtSDL = con.prepareStatement(" select standarddeliveryline_id from standarddeliveryline " +
                    "where  renewalstddeliveryline_id = ? ");
            // One log line is written for every row, whether it was renewed, skipped or failed.
            while (rs.next()) {
                idx = 1;
                //add 52 or 53 weeks to the date active
                year = ABSUtil.getYearNumber(rs.getDate(1));
                // The new renewal period starts 52 weeks (364 days) later, or 53 weeks (371 days)
                // when the year of the old renewal start has 53 weeks.
                if (ABSUtil.getWeeksInYear(year) == 53) {
                    newStartDate = ABSUtil.getDatePlusDays(rs.getDate(1), 53 * 7);
                } else {
                    newStartDate = ABSUtil.getDatePlusDays(rs.getDate(1), 52 * 7);
                }
                // The renewal end date is shifted the same way, based on the weeks in its own
                // year.
                year = ABSUtil.getYearNumber(rs.getDate(20));
                if (ABSUtil.getWeeksInYear(year) == 53) {
                    newEndDate = ABSUtil.getDatePlusDays(rs.getDate(20), 53 * 7);
                } else {
                    newEndDate = ABSUtil.getDatePlusDays(rs.getDate(20), 52 * 7);
                }
                // Old renewal end and customer end date decide the new line's end below.
                Date renewalenddate = rs.getDate(20);
                customerDateInactive = rs.getDate(24);
                // check if lines already exist
                long id = rs.getLong(2);
                stmtSDL.setLong(1, id);
                // Starts as OK and switches to the already-exists status when a renewing line is
                // found.
                statusStr = statusOK;
                // The previous row's check result is closed before the next check runs.
                if (rsSDL != null) {
                    rsSDL.close();
                }
                rsSDL = stmtSDL.executeQuery();
                // Any row means a renewing line exists already.
                if (rsSDL.next()) {
                    statusStr = statusAlreadyExists;
                }
                // Test runs only log; nothing is created.
                if (statusStr.equals(statusOK) && !testRun) {
                    // The new line copies the old line's fields and children, then gets new dates
                    // and a link to the old line.
                    StandardDeliveryLine sdl = new StandardDeliveryLine();
                    sdl.setStandardDelivery(new StandardDelivery(rs.getLong(9)));
                    sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(10)));
                    sdl.setLocation(rs.getString(11));
                    sdl.setRemarkForPackingInstructions(rs.getString(12));

                    long seasonID = rs.getLong(13);
                    if (rs.wasNull()) {
                        sdl.setSeason(null);
                    } else {
                        sdl.setSeason(new Season(seasonID));
                    }
                    sdl.setFixedRentQuantity(rs.getInt(14));
                    long dsID = rs.getLong(15);
                    if (rs.wasNull()) {
                        sdl.setDeliveryScheme(null);
                    } else {
                        sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                    }
                    long plpcID = rs.getLong(16);
                    sdl.setProductListPerCustomerID(rs.wasNull() ? -1 : plpcID);
                    sdl.setQtyFreeOfCharge(rs.getInt(17));
                    sdl.setFreeQtyFrequency(rs.getInt(18));
                    sdl.setAverageBasedStandard(rs.getString(19).equals("Y"));
                    // Find all the Amounts per day
                    sdl.setAllAmounts(pdDeliverAmount.loadAll(con, id));
                    // Amount details are loaded from the old line and created again under the new
                    // one by the store hooks.
                    sdl.setAllAmountsDetails(pdStandardDeliveryAmntDetails.loadAllStandardDeliveryAmntDetails(id));
                    //Load The Rest of the product list per distrib point info
                    genericLoad(sdl.getProductListPerDistrPoint());

                    // Scheme days need the customer, looked up through the standard delivery;
                    // lines without a scheme pass -1 to loadRelatedLines.
                    long customerID = -1;
                    if (sdl.getDeliveryScheme() != null) {
                        //get the customer id of the standard delivery line
                        customerID = findCustomerID(sdl.getStandardDelivery().getID(), false);
                        //Load The deliveryscheme info
                        genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                        //load All the days relevant to delivery scheme
                        sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
                    }
                    // With a season, the season and its type are loaded and the related lines are
                    // attached.
                    if (sdl.getSeason() != null) {
                        //Load the season
                        genericLoadInfo(sdl.getSeason());
                        //Load the seasontype
                        genericLoadInfo(sdl.getSeason().getSeasonType());
                        loadRelatedLines(sdl, customerID);
                    }
                    // Stops are loaded from the old line and flagged for insertion under the new
                    // one.
                    ArrayList tdsList = genericLoadAll(id, TemporaryDeliveryStop.class); //load all temporary delivery stops based on standarddelivery
                    if (tdsList != null && tdsList.size() > 0) {
                        Iterator it = tdsList.iterator();
                        while (it.hasNext()) { //set the status of each object to I in order to create them on renewal
                            TemporaryDeliveryStop ts = (TemporaryDeliveryStop) it.next();
                            ts.setDbFlag('I');
                        }
                        sdl.setTemporaryDeliveryStops(tdsList);
                    }
                    //----------------------inactive date of standard delivery line 
                    sdl.setDateActive(rs.getDate(1));
                    // The new line runs from the old renewal start to the earlier of the old
                    // renewal end and the customer's end date.
                    if (ABSUtil.compareSQLDates(renewalenddate, customerDateInactive) > 0) {
                        sdl.setDateInactive(customerDateInactive);
                    } else {
                        sdl.setDateInactive(renewalenddate);
                    }
                    //----------------------renewal dates
                    sdl.setRenewalStartDate(newStartDate);
                    // The new renewal end date is the shifted one computed above.
                    sdl.setRenewalEndDate(newEndDate);
                    // Pointing back at the old line makes later runs find it through stmtSDL and
                    // report "already exists", and makes loads of the old line show its renewal as
                    // done.
                    sdl.setRenewalStandardDeliveryLineID(id);
                    // The renewal flag is copied from the old line, which is 'Y' for every
                    // selected row.
                    sdl.setRenewal(rs.getString(21).equals("Y"));

                    //-------------------timestamp and system user
                    sdl.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    // The old line's last user is kept on the new line.
                    sdl.setSystemUserID(rs.getLong(22));

                    // -1 until create succeeds, so a failed create writes no transition.
                    long newID = -1l;
                    // A failing create does not stop the run: the message becomes this row's
                    // status and the count is not increased.
                    try {
                        newID = create(sdl);
                        record++; //one more record renewed
                    } catch (Exception e) {
                        // The exception message becomes the status text of this row's log line.
                        statusStr = e.getMessage(); //the error message
                    }

                    // The transition record is written only when create succeeded.
                    if (newID != -1 && AppServer.getInstance().hasModule("ROUTEOPTTCS")) {
                        // With the route optimisation module, a transition links the old and the
                        // new line.
                        CPLTransition cplt = new CPLTransition();
                        cplt.setOldStandardDeliveryLine(new StandardDeliveryLine(id));
                        cplt.setNewStandardDeliveryLine(new StandardDeliveryLine(newID));
                        cplt.setSystemUserID(this.getSysUserID());
                        cplt.setTimestamp(new Timestamp((System.currentTimeMillis())));
                        this.genericCreate(cplt);
                    }
                }
                // The progress bar moves one step per row, whatever the status.
                proxy.incrementBar();	//update the status bar
                // Fixed-width text: customer number 15, distribution point 7, product, size and
                // finishing 15 each, old start and new renewal start 12 each, then the status.
                proxy.setMessage(ABSUtil.rightPad(nf0.format(rs.getLong(4)), 15, ' ') + //customer number
                        ABSUtil.rightPad(nf0.format(rs.getLong(5)), 7, ' ') + //dist point
                        ABSUtil.rightPad(rs.getString(6), 15, ' ') + //product code
                        ABSUtil.rightPad(rs.getString(7), 15, ' ') + //size code
                        ABSUtil.rightPad(rs.getString(8), 15, ' ') + //finishing
                        ABSUtil.rightPad(dateFormatLog.format(rs.getDate(3)), 12, ' ') +
                        ABSUtil.rightPad(dateFormatLog.format(newStartDate), 12, ' ') + statusStr);
                // The log file gets the same text as the progress message, ended by CR LF.
                fw.write(ABSUtil.rightPad(nf0.format(rs.getLong(4)), 15, ' ') + //customer number
                        ABSUtil.rightPad(nf0.format(rs.getLong(5)), 7, ' ') + //dist point
                        ABSUtil.rightPad(rs.getString(6), 15, ' ') + //product code
                        ABSUtil.rightPad(rs.getString(7), 15, ' ') + //size code
                        ABSUtil.rightPad(rs.getString(8), 15, ' ') + //finishing
                        ABSUtil.rightPad(dateFormatLog.format(rs.getDate(3)), 12, ' ') +
                        ABSUtil.rightPad(dateFormatLog.format(newStartDate), 12, ' ') + statusStr + "\r\n");
            } // loop through result set

        } catch (SQLException | IOException e) {
            // An SQL or I/O failure stops the run and returns the number renewed so far.
            ExceptionHandlerServer.handle(e);
            return record;
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (rsSDL != null) {
                    rsSDL.close();
                }
                if (stmtSDL != null) {
                    stmtSDL.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // The number of lines created without error.
        return record;
    }

    /*
     * Loads the active standard delivery lines of a customer's department and
     * distribution point for the given product code and size code.
     */
    @Override
    public ArrayList getStandardDeliveriesLines(long customerID, long deptID, String prodCode, String sizeCode, long distribPointID) throws ServerArchipelException {
        // Returns all lines, whatever their dates, of a customer's active department and active
        // distribution point for the given product and size codes, each with amounts, scheme days,
        // season, related lines and stops. Returns the list as far as built after a handled
        // SQLException.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;

        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
                "insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP " +
                "from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID " +
                " order by DAY.DAYNUMBER ", getSession());
        try {
            // Prepare the statements for the basic select Query
            sqlStatement = " select SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, \n"
                    + "       SDL.DELIVERYSCHEME_ID, SDL.SEASON_ID, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.PRODUCTLISTPERDISTRIBPOINT_ID    \n"
                    + " from  STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD,      \n"
                    + "       DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD,       \n"
                    + "       PRODUCT P, SIZEDEFINITION SZ    \n"
                    + " where \n"
                    + "       SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n"
                    + "       DIP.ACTIVE = 'Y' AND  \n"
                    + "       DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND  \n"
                    + "       DEP.ACTIVE = 'Y' AND        \n"
                    + "       DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND \n"
                    + "       SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n"
                    + "       PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND  \n"
                    + "       P.CODE = ? AND SZ.CODE = ? AND       \n"
                    + "       DIP.DISTRIBUTIONPOINT_ID = ? AND DIP.DEPARTMENT_ID = ?  AND\n"
                    + "       PLPD.PRODUCT_ID = P.PRODUCT_ID AND\n"
                    + "       PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID ";
            // Binds customer, product code, size code, distribution point and department.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setString(2, prodCode);
            stmt.setString(3, sizeCode);
            stmt.setLong(4, distribPointID);

            stmt.setLong(5, deptID);
            rs = stmt.executeQuery();
            // The fetch size is only used as an initial capacity.
            resultArrayList = new ArrayList(rs.getFetchSize());

            int idx = 1;
            StandardDeliveryLine sdl = null;

            // Each line costs several extra queries: amounts, scheme, season, related lines and
            // two stop loads.
            while (rs.next()) {
                idx = 1;
                sdl = new StandardDeliveryLine(rs.getLong(idx++));
                // ID of standarddelivery
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(idx++)));
                long dsID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sdl.setDeliveryScheme(null);
                } else {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                }
                long seasonID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sdl.setSeason(null);
                } else {
                    sdl.setSeason(new Season(seasonID));
                }
                sdl.setDateActive(rs.getDate(idx++));
                sdl.setDateInactive(rs.getDate(idx++));
                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(idx++)));

                // Find all the Amounts per day
                sdl.setAllAmounts(pdDeliverAmount.loadAll(con, sdl.getID()));

                // Scheme days are loaded for the customer given by the caller.
                if (sdl.getDeliveryScheme() != null) {
                    //Load The deliveryscheme info
                    genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                    //load All the days relevant to delivery scheme
                    sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
                }
                // Lines with a season get their season, its type and the related lines with the
                // same list entry, delivery and dates.
                if (sdl.getSeason() != null) {
                    //Load the season
                    genericLoadInfo(sdl.getSeason());
                    //Load the seasontype
                    genericLoadInfo(sdl.getSeason().getSeasonType());
                    // load clusters and pls related to season.
                    loadRelatedLines(sdl, customerID);
                }
                sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class)); //load all temporary delivery stops based on standarddelivery
                sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class)); //load all temporary rent stops based on standarddelivery
                // Each filled line is added to the result.
                resultArrayList.add(sdl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On failure the lines built so far are returned.
            return resultArrayList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }


    /**
     * Sets the given start date on the lines of a list entry whose start date is still
     * ABSUtil.getABSMaxDate(); other lines keep their start.
     */
    @Override
    public void updateStartDateForConfirmMountingOrder(long productListPerDistributionPointID, Date date)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {
            // Only rows whose DATEACTIVE equals the bound max date are changed.
            String sqlStatement = "UPDATE STANDARDDELIVERYLINE \n" +
                                   "SET DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
                                   "WHERE PRODUCTLISTPERDISTRIBPOINT_ID = ? AND DATEACTIVE = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, productListPerDistributionPointID);
            // The max date is compared exactly, so any other start date is left alone.
            stmt.setDate(idx++, ABSUtil.getABSMaxDate());

            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);

            // Handled errors end the method without rethrowing.
            return;
        }finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Finds the standard delivery to use for a mounting order, in three steps. First the delivery
     * of a line of the order's list entries; if that has no plant department, a line whose
     * delivery has one; if none was found or the department is still empty, a delivery of the
     * order's distribution point.
     */
    @Override
    public StandardDelivery getStartDeliveryForConfirmMountingOrder(long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        StandardDelivery sd = null;

        try {
            // List entries come from the rental quantity adjustments that carry this mounting
            // order ID.
            String sqlStatement = "select sd.standarddelivery_id, sd.plantdepartment_id, sd.transportarticle_id, sd.sequencenumber \n" +
                                   "from STANDARDDELIVERYLINE sdl, standardDelivery sd \n" +
                                   "WHERE sdl.PRODUCTLISTPERDISTRIBPOINT_ID in \n" +
                                   "        (select distinct r.productlistperdistribpoint_id from rentalqtyadjustment r where r.mountingorder_id = ?) \n" +
                                   "      and sdl.standarddelivery_id = sd.standarddelivery_id ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            long id = -1;

            stmt.setLong(idx++, workOrderID);

            rs = stmt.executeQuery();

            // get the StandardDelivery from the resultset
            if (rs.next()) {
                idx = 1;

                // Only the first row is used.
                sd = new StandardDelivery(rs.getLong(idx++));

                id = rs.getLong(idx++);

                // A NULL plant department is kept as null, which triggers the fallbacks below.
                if (!rs.wasNull())
                    sd.setPlantDepartment(new PlantDepartment(id));
                else
                    sd.setPlantDepartment(null);

                sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
                sd.setSequenceNumber(rs.getByte(idx++));
            }

            // if the found lines have an empty department
            // find lines with not empty department
            if ((sd != null) && (sd.getPlantDepartment() == null)) {
                // The second step repeats the first query with a non-null plant department
                // required. If it finds nothing, sd still holds the first result.
                DbUtils.close(rs, stmt);

                // Appends the non-null plant department condition to the first query.
                sqlStatement = sqlStatement + " and sd.plantdepartment_id is not null ";

                stmt = con.prepareStatement(sqlStatement);

                idx = 1;

                stmt.setLong(idx++, workOrderID);

                rs = stmt.executeQuery();

                // get the StandardDelivery from the resultset
                if (rs.next()) {
                    idx = 1;

                    sd = new StandardDelivery(rs.getLong(idx++));

                    id = rs.getLong(idx++);

                    if (!rs.wasNull())
                        sd.setPlantDepartment(new PlantDepartment(id));
                    else
                        sd.setPlantDepartment(null);

                    sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
                    sd.setSequenceNumber(rs.getByte(idx++));
                }
            }

            // if no lines found or the found lines have an empty department
            // find deliveries for the distribution points of the work order
            if ((sd == null) || (sd.getPlantDepartment() == null)) {
                // The last step looks at the deliveries of the work order's linked distribution
                // point and keeps the first one, even if its department is empty. If it finds
                // nothing, the earlier result stays.
                DbUtils.close(rs, stmt);

                // The distribution point comes from the work order row for this ID.
                sqlStatement = "select sd.standarddelivery_id, sd.plantdepartment_id, sd.transportarticle_id, sd.sequencenumber \n" +
                                "from standarddelivery sd \n" +
                                "where sd.distributionpoint_id = (select w.distributionpoint_link_id from workorder w where w.workorder_id = ?) ";

                stmt = con.prepareStatement(sqlStatement);

                idx = 1;

                stmt.setLong(idx++, workOrderID);

                rs = stmt.executeQuery();

                // get the StandardDelivery from the resultset
                if (rs.next()) {
                    idx = 1;

                    sd = new StandardDelivery(rs.getLong(idx++));

                    id = rs.getLong(idx++);

                    if (!rs.wasNull())
                        sd.setPlantDepartment(new PlantDepartment(id));
                    else
                        sd.setPlantDepartment(null);

                    sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
                    sd.setSequenceNumber(rs.getByte(idx++));
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);

            return sd;
        }finally {
            DbUtils.close(rs, stmt);
        }

        // May still be null, or have no plant department, when every step came up empty.
        return sd;
    }

    /**
     * Returns the lines of a customer's department and distribution point that run on the delivery
     * date and deliver on the day number, after season, stop and delivery-week checks. Several
     * fields carry other values here: the day's summed amount is stored through setChangeFlags,
     * the norm stock amount through setDateActiveWeek, and "Y" or "N" through setLocation for
     * whether stock is counted that day.
     */
    @Override
    public ArrayList getStandardDeliveriesLines(long customerID, long deptID, long distribPointID, int dayNo,
                                                Timestamp deliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;

        String sqlStatement = null;

        try {
            // The week number of the delivery date drives the season and delivery-week checks.
            int week = ABSUtil.getWeekNumber(deliveryDate);

            // Running means started on or before the date and ending strictly after it. Amounts
            // are summed per line over the day rows with that day number.
            sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n" +
                                "\t\t\t       SDL.SEASON_ID, P.PRODUCT_ID, P.CODE, " +
                                "            SZ.SIZEDEFINITION_ID, SZ.CODE, " +
                                "            FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, \n" +
                                "            sum(SDA.AMOUNT)\n" +
                                "\t\t\t from  STANDARDDELIVERYLINE SDL\t\n" +
                                "             left outer join deliveryscheme ds on ds.deliveryscheme_id = sdl.deliveryscheme_id ,\n" +
                                "             STANDARDDELIVERY SD, \n" +
                                "             standarddeliveryamount sda, \n" +
                                "\t\t\t        DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD ,\n" +
                                "             PRODUCT P , SIZEDEFINITION SZ, FINISHINGMETHOD FM, DAY D \t\n" +
                                "\t\t\t where \n" +
                                "\t\t\t       SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n" +
                                "\t\t\t       DIP.ACTIVE = 'Y' AND  \n" +
                                "\t\t\t       DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND \n" +
                                "\t\t\t       DEP.ACTIVE = 'Y' AND       \n" +
                                "\t\t\t       DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  \n" +
                                "\t\t\t       SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n" +
                                "\t\t\t       PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND   \t\t\n" +
                                "\t\t\t       DIP.DISTRIBUTIONPOINT_ID = ? AND DIP.DEPARTMENT_ID = ? and\n" +
                                "            SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE > ? AND\n" +
                                "            PLPD.PRODUCT_ID = P.PRODUCT_ID AND \n" +
                                "            PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND\n" +
                                "            PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND \n" +
                                "            sda.standarddeliveryline_id = sdl.standarddeliveryline_id and \n" +
                                "            sda.day_id = D.DAY_ID AND D.DAYNUMBER = ? \n" +
                                "            group by  SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n" +
                                "\t\t \t       SDL.SEASON_ID, P.PRODUCT_ID, P.CODE,  \n" +
                                "\t\t\t       SZ.SIZEDEFINITION_ID, SZ.CODE,  \n" +
                                "\t\t\t       FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK\n";

            // Binds customer, distribution point, department, the delivery date twice and the day
            // number.
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, distribPointID);
            stmt.setLong(3, deptID);
            stmt.setDate(4, new Date(deliveryDate.getTime()));
            stmt.setDate(5, new Date(deliveryDate.getTime()));
            stmt.setInt(6, dayNo);

            rs = stmt.executeQuery();

            // The fetch size is only used as an initial capacity.
            resultArrayList = new ArrayList(rs.getFetchSize());

            // The counting days of the distribution point decide whether the delivery day is a
            // count day, once for all lines.
            ArrayList dayCount = pdStockCountScheduleDist.getCountingDaysForDistribuionPoint(distribPointID);

            boolean isCountDay = false;

            // Any counting day with the same day number makes the day a count day.
            if ((dayCount != null) && (dayCount.size() > 0)) {
                Iterator it = dayCount.iterator();

                while (it.hasNext() && !isCountDay) {
                    Day day = (Day)it.next();

                    if (day.getDayNumber() == dayNo)
                        isCountDay = true;
                }
            }

            // get the Standard Delivery Lines from the resultset
            while (rs.next()) {
                // Lines start invalid; each check below either proves them valid or skips them.
                boolean sdlValid = false;

                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));

                // Column 15 is the summed amount of the day, stored through setChangeFlags.
                sdl.setChangeFlags(rs.getInt(15));

                // A line without a season is valid in every week.
                long seasonID = rs.getLong(4);

                if (rs.wasNull())
                    sdlValid = true;
                else {
                    Season s = new Season(seasonID);

                    s.setAllWeeks(pdSeason.loadAllSeasonWeeks(seasonID));

                    // The season must contain the delivery date's week.
                    sdlValid = s.containsWeek(week);

                    if (!sdlValid)
                        continue;
                }

                // A blank customer list entry carries only the product, size and finishing method
                // codes of the row.
                ProductListPerCustomer plpc = new ProductListPerCustomer();

                Product p = new Product();

                SizeDefinition sd = new SizeDefinition();

                FinishingMethod fm = new FinishingMethod();

                sdl.setProductListPerCustomer(plpc);

                sdl.getProductListPerCustomer().setProduct(p);
                sdl.getProductListPerCustomer().getProduct().setCode(rs.getString(6));

                sdl.getProductListPerCustomer().setSizeDefinition(sd);
                sdl.getProductListPerCustomer().getSizeDefinition().setCode(rs.getString(8));

                sdl.getProductListPerCustomer().setFinishingMethod(fm);
                sdl.getProductListPerCustomer().getFinishingMethod().setCode(rs.getString(10));

                //validate the date
                if (sdlValid) {
                    // Stop Check
                    sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));

                    // Any year-week, week or date stop covering the delivery date drops the line.
                    sdlValid = !sdl.hasYearWeekStop(new Date(deliveryDate.getTime())) &&
                            !sdl.hasWeekStop(new Date(deliveryDate.getTime())) &&
                            !sdl.hasDateStop(new Date(deliveryDate.getTime()));

                    if (!sdlValid)
                        continue;
                }

                // Lines without a scheme skip the delivery-week check.
                long dsID = rs.getLong(11);

                if (!rs.wasNull()) {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));

                    sdl.getDeliveryScheme().setCode(rs.getString(12));
                    sdl.getDeliveryScheme().setFrequency(rs.getInt(13));
                    sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(14));

                    // Computes the delivery weeks of the year from the scheme's frequency and
                    // offset, then looks for the delivery date's week.
                    ArrayList al = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(),
                                    ABSUtil.getYearNumber(deliveryDate), sdl.getDeliveryScheme().getFrequency(),
                                    sdl.getDeliveryScheme().getOffsetWeek());

                    Iterator it = al.iterator();

                    boolean weekFound = false;

                    // check if the current week corresponds to week in the delivery scheme
                    if (sdlValid) {
                        // Stops at the first matching week.
                        while (it.hasNext() && !weekFound) {
                            int schemeWeek = ((Integer)it.next()).intValue();
                            weekFound = schemeWeek == ABSUtil.getWeekNumber(deliveryDate);
                        }

                        // No matching week drops the line.
                        sdlValid = weekFound;
                    }
                }

                // Lines that failed any check are skipped here.
                if (!sdlValid)
                    continue;

                // The norm stock amount for the row's distribution point, product, size and
                // finishing method on the system weekday of the date is stored as the line's
                // date-active week.
                sdl.setDateActiveWeek(pdProductListPerDistributionPoint.getNormStockAmount(
                                        rs.getLong(3),  /*distributionPointID*/
                                        rs.getLong(5),  /*productID*/
                                        rs.getLong(7),  /*sizeDefinitionID*/
                                        rs.getLong(9),  /*finishingMethodID*/
                                        ABSUtil.getABSDayOfWeek(deliveryDate)
                                      )); /*dayNo*/

                // "Y" when the norm stock is non-zero and the day is a count day, otherwise "N".
                sdl.setLocation(((sdl.getDateActiveWeek() != 0) && isCountDay? "Y" : "N"));

                if (sdlValid)
                    resultArrayList.add(sdl);
            }
        } catch (Exception e) {
            // On failure the lines built so far are returned.
            ExceptionHandlerServer.handle(e);;

            return resultArrayList;
        }finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     * Like getSDLinesWithFreeOfCharge, but the free-of-charge data comes from the adjustments of
     * the list entry: only list entries with a positive adjustment qualify, and each line gets its
     * per-date adjustment sums between startDate and endDate.
     */
    @Override
    public ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productID, long sizeDefID, long finishingMethodID,
                                                            long costCenterID, long distributionPointID,
                                                Date startDate, Date endDate, int invoiceFrequencyID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        PreparedStatement stmtLoadAllFreeOfChargeAdjustmentLine = null;

        ResultSet rs = null;

        try {
                // DISTINCT collapses the repeated rows from joining several adjustments of one
                // list entry. Column 16 is the literal 0, column 17 the list entry's own free
                // quantity frequency.
                String sqlStatement = "select distinct SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, \n" +
                   "                           PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID,\n" +
                   "                           PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, \n" +
                   "                           SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE,  \n" +
                   "                           SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID,\n" +
                   "                           0 ,  PLPDP.FREEQTYFREQUENCY ,\n" +
                   "                            (select plpc.invoicefreqrelatedrentprice\n" +
                   "                             from productlistpercustomer plpc\n" +
                   "                             where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id) , 0\n" +
                   "                    from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS \n" +
                   "                         , PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP , FREEOFCHARGEADJUSTMENT FC                         \n" +
                   "                    where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and  \n" +
                   "                          SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and  \n" +
                   "                          PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and  \n" +
                   "                          PLPDP.PRODUCT_ID = ? and \n" +
                   "                          PLPDP.SIZEDEFINITION_ID = ? and \n" +
                   "                          PLPDP.FINISHINGMETHOD_ID = ? and \n" +
                   "                          SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ? and  \n" +
                   "                          DIP.COSTCENTER_ID = ? and DIP.DISTRIBUTIONPOINT_ID = ? and \n" +
                   "                          PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = fc.productlistperdistribpoint_id and\n" +
                   "                          fc.quantity > 0 \n" +
                   "                    order by PLPDP.FREEQTYFREQUENCY";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, productID);
                stmt.setLong(2, sizeDefID);
                stmt.setLong(3, finishingMethodID);
                // Lines must be active on endDate, bound to both date tests.
                stmt.setDate(4, endDate);
                stmt.setDate(5, endDate);
                stmt.setLong(6, costCenterID);
                stmt.setLong(7, distributionPointID);

                rs = stmt.executeQuery();

                // Sums adjustment quantities per adjustment date, up to a cut-off date, for one
                // list entry. It is prepared once and reused for every line.
                String sqlLoadAllFreeOfChargeAdjustmentLine = "select  sum(FC.QUANTITY), FC.ADJUSTMENTDATE \n" +
                                                              "from PRODUCTLISTPERDISTRIBPOINT PLPD, FREEOFCHARGEADJUSTMENT FC\n" +
                                                              "     where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = FC.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                                              "     and FC.ADJUSTMENTDATE <= ? \n" +
                                                              "     and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? \n" +
                                                              "group by plpd.productlistperdistribpoint_id , FC.ADJUSTMENTDATE";

                // The adjustment statement is prepared once here and closed in the finally.
                stmtLoadAllFreeOfChargeAdjustmentLine = con.prepareStatement(sqlLoadAllFreeOfChargeAdjustmentLine);

                // The period dates and invoice frequency are passed through to the per-line loads.
                return getStandardDeliveryLinesFromRS(rs, null, stmtLoadAllFreeOfChargeAdjustmentLine,
                                                     startDate, endDate, invoiceFrequencyID);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);;

            return null;
        }finally {
            // Result set, adjustment statement and main statement are closed in that order, with
            // one handler for all.
            try {
                DbUtils.close(rs);

                if (stmtLoadAllFreeOfChargeAdjustmentLine != null)
                    stmtLoadAllFreeOfChargeAdjustmentLine.close();

                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);;
            }
        }
    }


        /**
         * Returns the open-ended lines of a customer that can be cancelled: active department and
         * distribution point, list entry with a positive contract period, and product group
         * calculation type other than 0, sorted by department number, distribution point number
         * and product code. Range filters apply only when their minimum is given.
         */
        @Override
        public ArrayList getStandardDeliveriesLinesForCancellation(long custID,
         long minDepartmentCode, long maxDepartmentCode,
         long minDistPointCode, long maxDistPointCode,
         String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode,
         String minFMCode, String maxFMCode) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;

        String sqlStatement = null;

        try {
            // Product descriptions use the session language.
            Language crtLanguage = getSession().getCurrentLanguage();
            long languageID = crtLanguage.getID();
            String crtLanguageID = String.valueOf(languageID);

            // The product description subselect is built with the language ID as text, so only the
            // WHERE placeholders are bound. Only lines ending on the max date qualify.
            sqlStatement = "SELECT SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SDL.DATEACTIVE, " +
                    "SDL.PRODUCTLISTPERDISTRIBPOINT_ID,SDL.FIXEDRENTQUANTITY, " +
                    "SDL.PRODUCTLISTPERCUSTOMER_ID, PLPD.CONTRACTPERIOD, PLPD.PROLONGATIONPERIOD, PLPD.CANCELADVANCEPERIOD, " +
                    "PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, " +
                    "DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, " +
                    "P.CODE, SZ.CODE, FM.CODE , " +
                    " DEP.DESCRIPTION, DiP.DESCRIPTION, " + PDPOChild.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", crtLanguageID) +
                    " , D.DELIVERYSCHEME_ID, D.CODE " +
                    "FROM STANDARDDELIVERYLINE SDL " +
                    "LEFT OUTER JOIN DELIVERYSCHEME D ON SDL.DELIVERYSCHEME_ID = D.DELIVERYSCHEME_ID, "+
                    "STANDARDDELIVERY SD, " +
                    "DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, " +
                    "PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P, SIZEDEFINITION SZ, FINISHINGMETHOD FM, PRODUCTGROUP PG  " +
                    "WHERE SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                    "AND DIP.ACTIVE = 'Y' " +
                    "AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                    "AND DEP.ACTIVE = 'Y' " +
                    "AND  DEP.CUSTOMER_ID = ? " +
                    "AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID " +
                    "AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID " +
                    "AND PLPD.CONTRACTPERIOD > 0  " +
                    "AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND PG.CALCULATIONTYPE <> 0 " +
                    "AND PLPD.PRODUCT_ID = P.PRODUCT_ID " +
                    "AND PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID " +
                    "AND PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
                    " AND SDL.DATEINACTIVE = ? ";

            // A code range applies only when its minimum is not null and not a single space, and a
            // number range only when its minimum is above 0. The maximum is used as given.
            if (minProdCode != null && !" ".equals(minProdCode))
            {
                sqlStatement += "AND P.CODE >= ? AND P.CODE <= ? ";
            }

            if (minSizeCode != null && !" ".equals(minSizeCode))
            {
                sqlStatement += "AND SZ.CODE >= ? AND SZ.CODE <= ? ";
            }

            // Department number range.
            if (minDepartmentCode > 0)
            {
                sqlStatement += "AND DEP.DEPARTMENTNUMBER >= ? AND DEP.DEPARTMENTNUMBER <= ? ";
            }

            if (minDistPointCode > 0)
            {
                sqlStatement += "AND DIP.DISTRIBUTIONPOINTNUMBER >= ? AND DIP.DISTRIBUTIONPOINTNUMBER <= ? ";
            }

            if (minFMCode != null && !" ".equals(minFMCode))
            {
                sqlStatement += "AND FM.CODE >= ? AND FM.CODE <= ? ";
            }

            // Sorts by department, then distribution point, then product code.
            sqlStatement += " ORDER BY DEP.DEPARTMENTNUMBER," +
                    "DIP.DISTRIBUTIONPOINTNUMBER," +
                    "P.CODE";

            // Binds customer and max date, then each active range in the order the clauses were
            // appended.
            int i = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(i++, custID);

            // The max date selects the open-ended lines.
            stmt.setDate(i++, ABSUtil.getABSMaxDate());

            if (minProdCode != null && !" ".equals(minProdCode))
            {
                stmt.setString(i++, minProdCode);
                stmt.setString(i++, maxProdCode);
            }

            if (minSizeCode != null && !" ".equals(minSizeCode))
            {
                stmt.setString(i++, minSizeCode);
                stmt.setString(i++, maxSizeCode);
            }

            if (minDepartmentCode > 0)
            {
                stmt.setLong(i++, minDepartmentCode);
                stmt.setLong(i++, maxDepartmentCode);
            }

            if (minDistPointCode > 0)
            {
                stmt.setLong(i++, minDistPointCode);
                stmt.setLong(i++, maxDistPointCode);
            }

            if (minFMCode != null && !" ".equals(minFMCode))
            {
                stmt.setString(i++, minFMCode);
                stmt.setString(i++, maxFMCode);
            }

            rs = stmt.executeQuery();
            // The fetch size is only used as an initial capacity.
            resultArrayList = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                // Columns are read by an increasing index in select order.
                int j = 1;
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(j++));
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(j++)));
                sdl.setDateActive(rs.getDate(j++));

                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(j++)));
                sdl.setFixedRentQuantity(rs.getInt(j++));

                // A line without a customer list entry keeps none.
                long plpcID = rs.getLong(j++);
                if (!rs.wasNull())
                {
                    sdl.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                }

                sdl.getProductListPerDistrPoint().setContractPeriod(rs.getInt(j++));
                sdl.getProductListPerDistrPoint().setProlongationPeriod(rs.getInt(j++));
                sdl.getProductListPerDistrPoint().setCancelAdvancePeriod(rs.getInt(j++));

                sdl.getProductListPerDistrPoint().setDistributionPoint(new DistributionPoint(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().setFinishingMethod(new FinishingMethod(rs.getLong(j++)));

                sdl.getProductListPerDistrPoint().getDistributionPoint().setDepartment(new Department(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().setNumber(rs.getLong(j++));
                sdl.getProductListPerDistrPoint().getDistributionPoint().setDistributionPointNumber(rs.getLong(j++));

                sdl.getProductListPerDistrPoint().getProduct().setCode(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getSizeDefinition().setCode(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getFinishingMethod().setCode(rs.getString(j++));


                // Department and distribution point descriptions are plain columns; the product
                // description comes from the subselect.
                sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().setDescription(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getDistributionPoint().setDescription(rs.getString(j++));
                // The product description is attached in the session language.
                sdl.getProductListPerDistrPoint().getProduct().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(j++)));

                sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
                sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
                // The scheme columns are read after the stop loads; the result set stays on the
                // same row.
                long delSchemeID = rs.getLong(j++);
                if (!rs.wasNull()){
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(delSchemeID));
                    sdl.getDeliveryScheme().setCode(rs.getString(j++));
                }
                resultArrayList.add(sdl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     * Returns the line and delivery scheme ID matching a mounting order line's product, size and
     * finishing method through the order's rental adjustments. When several rows match, the last
     * row wins. Returns null when none.
     */
    @Override
    public StandardDeliveryLine getDeliverySchemeForMountingOrder(long mountingOrderLineID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StandardDeliveryLine sdl=null;
        try
        {
            // Rental adjustments of the mounting order link it to list entries; the work order
            // line chooses product, size and finishing method.
            String sqlStatement = "SELECT SDL.STANDARDDELIVERYLINE_ID, SDL.DELIVERYSCHEME_ID " +
                    "FROM RENTALQTYADJUSTMENT RQA, " +
                    "PRODUCTLISTPERDISTRIBPOINT PLPD, " +
                    "STANDARDDELIVERYLINE SDL, " +
                    "WORKORDERLINE WOL " +
                    "WHERE RQA.PRODUCTLISTPERDISTRIBPOINT_ID=PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND PLPD.PRODUCTLISTPERDISTRIBPOINT_ID=SDL.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND RQA.MOUNTINGORDER_ID = WOL.WORKORDER_ID " +
                    "AND PLPD.PRODUCT_ID = WOL.PRODUCT_LINK_ID " +
                    "AND PLPD.SIZEDEFINITION_ID =WOL.SIZEDEFINITION_LINK_ID " +
                    "AND PLPD.FINISHINGMETHOD_ID =WOL.FINISHINGMETHOD_ID " +
                    "AND WOL.WORKORDERLINE_ID = ? " ;

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, mountingOrderLineID);
            rs = stmt.executeQuery();

            // Each row overwrites the previous one, so the last row wins.
            while (rs.next())
            {
                long id = rs.getLong(1);
                sdl = new StandardDeliveryLine(id);
                CustomerDeliverySchemePerWeek ds = new CustomerDeliverySchemePerWeek(rs.getLong(2));
                sdl.setDeliveryScheme(ds);

            }

        }
        catch (SQLException sqle)
        {
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        // null when no row matched or after a handled SQLException.
        return sdl;
    }

       /**
        * Returns the lines of a customer for a product, size and finishing method that are active
        * at some point between the two dates and that have none of the listed temporary delivery
        * stops. The ids must be Long values.
        */
       @Override
       public ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long customerID,
         long productID, long sizeID, long fmID, Date tempDelStopStartDate, Date tempDelStopEndDate, ArrayList overlappingTempDelStop_ids) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        long tempDelStopID;

        String sqlStatement = null;

        try {

            // The left join to the listed stops is inserted between the line table and the rest of
            // the FROM list.
            sqlStatement = " select SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, " +
                            " \n        SDL.DATEACTIVE, SDL.DATEINACTIVE   " +
                            "  \n         from  STANDARDDELIVERYLINE SDL  ";

            // one placeholder per excluded temporary delivery stop id
            if(overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0){

            // Joins only the listed stops; a line having one of them gets a non-null stop ID and
            // is removed by the IS NULL test added further down.
            sqlStatement += " left outer join temporarydeliverystop tds on tds.standarddeliveryline_id = sdl.standarddeliveryline_id" +
                                          "\n                                           and tds.temporarydeliverystop_id in (? " ;

            // Exactly one placeholder is already written inside "in (?", so the first id is
            // skipped here and each remaining id adds ",?". Three ids give "(? ,? ,? )".
            Iterator itVar = overlappingTempDelStop_ids .iterator();

            // The first ID is consumed here without adding a placeholder, since "in (?" already
            // holds one.
            itVar.next();

            StringBuffer sbSQL = new StringBuffer(sqlStatement);
            while(itVar.hasNext()){
                itVar.next();
                sbSQL.append(",? ");
            }
            // Closes the IN list and the join condition.
            sbSQL.append(" )");

            sqlStatement = sbSQL.toString();

            }

            // The rest of the FROM list, joined by comma after the optional left join.
            sqlStatement += "               , STANDARDDELIVERY SD,       " +
                          "\n               DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD " +
                          "\n         where  " +
                          "\n               SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND   " +
                          "\n               DIP.ACTIVE = 'Y' AND   " +
                          "\n               DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND   " +
                          "\n               DEP.ACTIVE = 'Y' AND         " +
                          "\n               DEP.CUSTOMER_ID = ? AND " +
                          "SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  " +
                          "\n               SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND  " +
                          "\n               PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND         " +
                          "\n               PLPD.PRODUCT_ID = ? AND PLPD.SIZEDEFINITION_ID = ? AND PLPD.FINISHINGMETHOD_ID = ? AND" +
                          "\n               SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? " +
                          "\n ";
            // Keeps only rows with no listed stop joined.
            if(overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0){
                sqlStatement += " AND tds.temporarydeliverystop_id is null ";
            }


            // The binds follow below: the stop IDs first, then customer, product, size, finishing
            // method and the two dates.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

              if(overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0){
                    Iterator itValue = overlappingTempDelStop_ids .iterator();
                    while(itValue.hasNext()){
                        // Each ID is cast to Long, so another element type makes this throw.
                        tempDelStopID = ((Long)itValue.next()).longValue();
                        stmt.setLong(idx, tempDelStopID);
                        idx++;

                    }

            }

            // After n excluded ids the customer is parameter n+1, then product, size, finishing
            // method, end date and start date, so a line active in any part of the interval is found.
            // With no ids the customer is parameter 1.
            stmt.setLong(idx++, customerID);

            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, fmID);
            stmt.setDate(idx++, tempDelStopEndDate);
            stmt.setDate(idx++, tempDelStopStartDate);

            // Runs with all placeholders bound.
            rs = stmt.executeQuery();
            // The fetch size is only used as an initial capacity.
            resultArrayList = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(2)));
                sdl.setDateActive(rs.getDate(3));
                sdl.setDateInactive(rs.getDate(4));

                resultArrayList.add(sdl);
            }

     } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

         } finally {
             DbUtils.close(rs, stmt);
         }
         return resultArrayList ;
     }

    /**
     * Loads the norm stock amounts of all collected list entries in one query and sets each list
     * on the matching list entry. A list entry without rows gets null.
     */
    private void fillPlpdAmounts(ArrayList sdlPLPD, String plpdIds) throws SQLException, ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // plpdIds is pasted into the SQL as a list of numeric IDs, for example "(12,15)", built
        // from getID values.
        String sqlPLPDAmounts = "select NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID, NORMSTOCKAMOUNT.DAY_ID, DAY.DAYNUMBER, NORMSTOCKAMOUNT.AMOUNT, "+
                                "NORMSTOCKAMOUNT.PREVIOUSAMOUNT, NORMSTOCKAMOUNT.SYSTEMUSER_ID, "+
                                "NORMSTOCKAMOUNT.TIMESTAMP " +
                                "from NORMSTOCKAMOUNT, DAY " +
                                "where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID in " + plpdIds +
                                " and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ";

        try {   stmt = con.prepareStatement(sqlPLPDAmounts);
                rs = stmt.executeQuery();

                // Groups the rows by list-entry ID.
                HashMap hm = new HashMap();
                ArrayList result;

                while (rs.next())
                {
                    Long key = Long.valueOf(rs.getLong(1));
                    result = (ArrayList)hm.get(key);
                    if (result == null) {
                        result = new ArrayList();
                        hm.put(key, result);
                    }
                    // The amount is set from column 4 after construction with 0.
                    AmountPerDay amountPerDay = new AmountPerDay(new Day(rs.getLong(2)), 0);
                    amountPerDay.setDayNumber(rs.getByte(3));
                    amountPerDay.setAmount(rs.getInt(4));
                    int prevAmount = rs.getInt(5);
                    amountPerDay.setPreviousAmount(rs.wasNull() ? 0 : prevAmount);
                    result.add(amountPerDay);
                }

               // Setting the list through the carrier line reaches every line of that list entry,
               // since they share the object.
               for (int i=0; i < sdlPLPD.size(); i++)
                {
                    Long key = Long.valueOf(((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().getID());
                    ((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().setAllAmounts((ArrayList)hm.get(key));
                }

            } catch (SQLException e) {
             ExceptionHandlerServer.handle(e);
             return;
            } finally {
             DbUtils.close(rs, stmt);
        }
    }

        /**
         * Same as fillPlpdAmounts, for the maximum order quantities per day.
         */
        private void fillMaxOrderQty(ArrayList sdlPLPD, String plpdIds) throws SQLException, ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            // The ID list is pasted into the IN clause, as in fillPlpdAmounts.
            String sqlPLPDMaxOrderQty = "select MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID, MAXORDERQUANTITY.DAY_ID, DAY.DAYNUMBER, MAXORDERQUANTITY.QUANTITY, "+
                            "MAXORDERQUANTITY.PREVIOUSQUANTITY, MAXORDERQUANTITY.SYSTEMUSER_ID, "+
                            "MAXORDERQUANTITY.TIMESTAMP from MAXORDERQUANTITY, DAY where MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID in "
                            + plpdIds +
                            " and MAXORDERQUANTITY.DAY_ID = DAY.DAY_ID ";
            stmt = con.prepareStatement(sqlPLPDMaxOrderQty);

            rs = stmt.executeQuery();

            HashMap hm = new HashMap();
            ArrayList result;

            while (rs.next())
            {
                Long key = Long.valueOf(rs.getLong(1));
                result = (ArrayList)hm.get(key);
                if (result == null) {
                    result = new ArrayList();
                    hm.put(key, result);
                }
                AmountPerDay amountPerDay = new AmountPerDay(new Day(rs.getLong(2)), 0);
                amountPerDay.setDayNumber(rs.getByte(3));
                amountPerDay.setAmount(rs.getInt(4));
                int prevAmount = rs.getInt(5);
                amountPerDay.setPreviousAmount(rs.wasNull() ? 0 : prevAmount);
                result.add(amountPerDay);

            }

            // Each carrier's list entry gets its list, or null when it has no rows.
            for (int i=0; i < sdlPLPD.size(); i++)
                {
                    Long key = Long.valueOf(((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().getID());


                    ((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().setAllMaxOrderQty((ArrayList)hm.get(key));
                }

         } catch (SQLException e) {
             ExceptionHandlerServer.handle(e);
             return;
         } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Tells whether there is a line still active after today for a department (departmentID > 0
     * and distributionPointID < 0) or for a single distribution point (the reverse). Any other
     * combination leaves no SQL, so the call ends in the handler and returns false.
     */
    @Override
    public boolean existsActiveSDLForDepartmentDistributionPoint(long departmentID, long distributionPointID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // Department form: through the standard deliveries of the department's distribution
            // points.
            if(departmentID > 0 && distributionPointID < 0){
              sqlStatement = "SELECT COUNT(*) FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, DISTRIBUTIONPOINT DIP " +
                             "WHERE SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID " +
                             "AND SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                             "AND DIP.DEPARTMENT_ID = ? " +
                             "AND SDL.DATEINACTIVE > ? ";
            }
            // Distribution point form: through its standard deliveries.
            if(departmentID < 0 && distributionPointID > 0){
              sqlStatement = "SELECT COUNT(*) FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD " +
                             "WHERE SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID " +
                             "AND SD.DISTRIBUTIONPOINT_ID = ? " +
                             "AND SDL.DATEINACTIVE > ? " ;
            }
            // Prepares whichever statement the ID pattern selected.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, ((departmentID>0)?departmentID:distributionPointID));
            // Active means ending strictly after today.
            stmt.setDate(2, new Date(System.currentTimeMillis()));
            rs = stmt.executeQuery();

            // A count query always returns one row.
            rs.next();
            return (rs.getInt(1) > 0);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }


	/**
	 * Inactivate the active SDL records of all distribution points of a department,
	 * or of a single distribution point.
	 * 
	 * @param departmentID
	 *            the ID of the department (positive when a department is given)
	 * @param distributionPointID
	 *            the ID of the distribution point (positive when a distribution point is given)
	 * @throws ServerArchipelException
	 */
	@Override
	public void inactivateSDLForDepartmentDistributionPoint(final long departmentID, final long distributionPointID) throws ServerArchipelException {
		// Ends the lines of a department's distribution points, or of one distribution point, that
		// are still running after now. The ID rules are the same as in
		// existsActiveSDLForDepartmentDistributionPoint.
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// DECODE(GREATEST(active, now), now, now, active) ends lines that started on or before
			// now at now, and lines that start later on their own start date. For example, a line
			// starting next week gets end equal to its start.
			if (departmentID > 0 && distributionPointID < 0) { // updates SDL for all distribution point of a department
				sqlStatement = "UPDATE STANDARDDELIVERYLINE SDL " + "SET SDL.DATEINACTIVE = DECODE(GREATEST(SDL.DATEACTIVE, SYSDATE), " + "SYSDATE, SYSDATE, SDL.DATEACTIVE) " + "WHERE SDL.STANDARDDELIVERY_ID IN   "
						+ "( SELECT SD.STANDARDDELIVERY_ID FROM  STANDARDDELIVERY SD, DISTRIBUTIONPOINT DIP  " + "WHERE  SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID    "
						+ "AND DIP.DEPARTMENT_ID = ?)    " + "AND SDL.DATEINACTIVE > SYSDATE ";
			}
			// Same update, limited to one distribution point.
			if (departmentID < 0 && distributionPointID > 0) { // updates SDL for a single distribution point
				sqlStatement = "UPDATE STANDARDDELIVERYLINE SDL " + "SET SDL.DATEINACTIVE = DECODE(GREATEST(SDL.DATEACTIVE, SYSDATE), " + "SYSDATE, SYSDATE, SDL.DATEACTIVE) " + "WHERE SDL.STANDARDDELIVERY_ID IN   "
						+ "( SELECT SD.STANDARDDELIVERY_ID FROM  STANDARDDELIVERY SD  " + "WHERE  SD.DISTRIBUTIONPOINT_ID = ?)    " + "AND SDL.DATEINACTIVE > SYSDATE";
			}

			stmt = con.prepareStatement(sqlStatement);
			// The positive ID is bound, whichever form was chosen.
			stmt.setLong(1, departmentID > 0 ? departmentID : distributionPointID);

			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Tells whether the list entry has any line at all, whatever the dates; false after a handled
	 * SQLException.
	 */
	@Override
	public boolean existsLinesForProductListDistributionPoint(final long pldpID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String sqlStatement = "select count(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pldpID);
			rs = stmt.executeQuery();
			// A count query always returns a row; a missing row is reported as an exception.
			if (!rs.next()) {
				throw new ExhaustedResultSetException(this.getResourceBundle().getString("No_data_found"));
			}

			return rs.getInt(1) != 0;
		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Delegates with plpcToBeSkipped 0, so entries whose allow-sales value is 1 are left out.
	 */
	@Override
	public ArrayList<StandardDeliveryLine> getLinesForAddAverageOrders(final Date destinationDate, final long distributionPointID) throws ServerArchipelException {
		return getLinesForAddAverageOrders(destinationDate, distributionPointID, 0);
	}

	/**
	 * Returns the lines of a distribution point that run on the destination date, have an amount
	 * row for that weekday, match a customer list entry running on the date, and pass the stop,
	 * delivery scheme and season checks. plpcToBeSkipped 0 leaves out entries with allow-sales
	 * value 1; any other value keeps only those.
	 */
	@Override
	public ArrayList<StandardDeliveryLine> getLinesForAddAverageOrders(final Date destinationDate, final long distributionPointID, final int plpcToBeSkipped) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final ArrayList<StandardDeliveryLine> result = new ArrayList<StandardDeliveryLine>();
		try {
			// Column order read below: line, scheme ID, frequency, offset, season, product ID,
			// code and description, size ID and code, finishing method ID and code.
			String sqlStatement = "select sdl.standarddeliveryline_id,"
					+ "\n       sdl.deliveryscheme_id,"
					+ "\n       ds.frequency,"
					+ "\n       ds.offsetweek,"
					+ "\n       sdl.season_id,"
					+ "\n       plpd.product_id,"
					+ "\n       p.code,"
					+ "\n       pd.description,"
					+ "\n       plpd.sizedefinition_id,"
					+ "\n       sz.code,"
					+ "\n       plpd.finishingmethod_id,"
					+ "\n       f.code"
					+ "\n  from standarddeliveryline sdl"
					+ "\n  left outer join deliveryscheme ds"
					+ "\n    on sdl.deliveryscheme_id = ds.deliveryscheme_id"
					+ "\n  left outer join season s"
					+ "\n    on sdl.season_id = s.season_id,"
					+ "\n productlistperdistribpoint plpd,"
					+ "\n product p left outer join product_desc pd on p.product_id = pd.product_id and pd.language_id = ?,"
					+ "\n sizedefinition sz," + "\n finishingmethod f, productlistpercustomer plpc, distributionpoint dp, department d";
			// Running means started on or before the date and ending strictly after it.
			// getabsdaynumber(?) turns the date into the weekday used as DAY_ID.
			sqlStatement = sqlStatement + " where sdl.productlistperdistribpoint_id =" + "\n       plpd.productlistperdistribpoint_id" + "\n   and plpd.distributionpoint_id = ?"
					+ "\n   and sdl.dateactive <= ?" + "\n   and ? < sdl.dateinactive" + "\n   and plpd.product_id = p.product_id" + "\n   and plpd.sizedefinition_id = sz.sizedefinition_id"
					+ "\n   and plpd.finishingmethod_id = f.finishingmethod_id" + "\n   and exists" + "\n (select 1" + "\n          from standarddeliveryamount sda"
					+ "\n         where sda.standarddeliveryline_id = sdl.standarddeliveryline_id" + "\n           and sda.day_id = getabsdaynumber(?))";
			// The customer list entry matches on product and finishing method, and on size unless
			// its size is the star size.
			sqlStatement = sqlStatement + "   and plpd.product_id = plpc.product_id  "
					+ "  and (plpd.sizedefinition_id = plpc.sizedefinition_id OR plpc.sizedefinition_id = ?)  "
					+ "  and plpd.finishingmethod_id = plpc.finishingmethod_id  " + "  and plpc.dateactive <= ?  " + "  and plpc.dateinactive > ?  "
					+ "  and dp.distributionpoint_id = plpd.distributionpoint_id  " + "  and dp.department_id = d.department_id  " + "  and d.customer_id = plpc.customer_id ";
			// The allow-sales value bound below is always 1; only the comparison changes.
			if (plpcToBeSkipped == 0) {
				sqlStatement += "   and plpc.bm4allowsales <> ?";
			} else {
				sqlStatement += "   and plpc.bm4allowsales = ?";
			}

			// Binds language, distribution point, the date three times, star size ID, the date
			// twice and 1.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, distributionPointID);
			stmt.setDate(idx++, destinationDate);
			stmt.setDate(idx++, destinationDate);
			stmt.setDate(idx++, destinationDate);
			// The star size ID comes from pdSizeDefinition.
			stmt.setLong(idx++, pdSizeDefinition.getSizeStarID());
			stmt.setDate(idx++, destinationDate);
			stmt.setDate(idx++, destinationDate);
			// The allow-sales value compared is 1.
			stmt.setInt(idx++, 1);
			rs = stmt.executeQuery();

			StandardDeliveryLine line = null;
			ProductListPerDistributionPoint plpd = null;
			CustomerDeliverySchemePerWeek delScheme = null;
			Season season = null;
			long ID = -1L;
			// Lines are checked in the order the database returns them.
			while (rs.next()) {
				idx = 1;
				line = new StandardDeliveryLine(rs.getLong(idx++));
				// Stops are loaded first, so a stopped line can be skipped before anything else is
				// read.
				line.setTemporaryDeliveryStops(this.genericLoadAll(line.getID(), TemporaryDeliveryStop.class));
				// If the standarddeliveryline has temporary stop for this week
				// ignore it
				if ((line.getWeekStop(destinationDate) != null) || (line.getYearWeekStop(destinationDate) != null) || (line.getDateStop(destinationDate) != null)) {
					continue;
				}
				// Column 2 is the scheme ID; NULL means no scheme and no delivery-week check.
				ID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					delScheme = new CustomerDeliverySchemePerWeek(ID);
					delScheme.setFrequency(rs.getInt(idx++));
					delScheme.setOffsetWeek(rs.getInt(idx++));

					// If the deliveryscheme has an offsetweek which leads to
					// inactivity for this week, ignore it
					if (!DeliverySchemeProcedures.isDeliverySchemeActive(delScheme, destinationDate)) {
						// A scheme that is not active for the destination date drops the line.
						continue;
					}
					line.setDeliveryScheme(delScheme);
				} else {
					// Skips the frequency and offset columns when there is no scheme.
					idx++;
					idx++;
				}
				// A line without a season passes the season check.
				ID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					season = new Season(ID);
					season.setAllWeeks(pdSeason.loadAllSeasonWeeks(season.getID()));
					if ((destinationDate != null) && !season.containsWeek(ABSUtil.getWeekNumber(destinationDate))) {
						continue;
					}
					line.setSeason(season);
				}

				// A list entry without ID carries product, size and finishing method.
				plpd = new ProductListPerDistributionPoint();
				plpd.setProduct(new Product(rs.getLong(idx++)));
				plpd.getProduct().setCode(rs.getString(idx++));
				plpd.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));

				plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				plpd.getSizeDefinition().setCode(rs.getString(idx++));

				plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				plpd.getFinishingMethod().setCode(rs.getString(idx++));

				line.setProductListPerDistrPoint(plpd);
				// Only lines that passed every check are added.
				result.add(line);
			}
		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * True when either the textile controlling or the budget management invoicing module is
	 * active. Lookup failures are only logged and count as false.
	 */
	private boolean hasTextileControlling() {
		boolean hasTextileControlling = false;
		boolean hasBudgetMgmInvoicing = false;

		try {
			hasTextileControlling = AppServer.getInstance().hasModule("TEXTILECONTROLLING");
		} catch (final Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		try {
			hasBudgetMgmInvoicing = AppServer.getInstance().hasModule("BUDGETMGMTINVOICING");
		} catch (final Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		return hasTextileControlling || hasBudgetMgmInvoicing;
	}

	/**
	 * Returns the line of a list entry that runs on the delivery date and has an amount on that
	 * weekday, with its standard delivery, plant department, customer list entry and product data.
	 * Returns null when none. Only the first row is used.
	 */
	@Override
	public StandardDeliveryLine getDataForPDAExchangeCartAssistant(final long plpdId, final Date deliveryDate) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StandardDeliveryLine sdl = null;
		try {
			// Packing sequence is taken from PlantProductSettings, falling back to the product
			final String sqlStatement = "select sdl.standarddeliveryline_id," + "        sdl.location," + "        sda.amount," + "        sd.standarddelivery_id,"
					+ "        sd.sequencenumber," + "        sd.transportarticle_id," + "        sd.cleanreturn,"
					+ "        coalesce(sd.plantdepartment_id,"
					+ "                 (select pdd.plantdepartment_id"
					+ "                    from packingdepartmentdefinition pdd"
					+ "                   where pdd.productgroup_id = p.productgroup_id"
					+ "                     and pdd.plant_id = ?),"
					+ "                 (select pd.plantdepartment_id" + "                    from plantdepartment pd" + "                   where pd.defaultplantdepartment = 'Y'"
					+ "                     and pd.plant_id = ?)) plantdep," + "        (select pd.code"
					+ "           from plantdepartment pd" + "          where pd.plantdepartment_id = coalesce(sd.plantdepartment_id,"
					+ "                 (select pdd.plantdepartment_id" + "                    from packingdepartmentdefinition pdd"
					+ "                   where pdd.productgroup_id = p.productgroup_id" + "                     and pdd.plant_id = ?),"
					+ "                 (select pd.plantdepartment_id" + "                    from plantdepartment pd" + "                   where pd.defaultplantdepartment = 'Y'"
					+ "                     and pd.plant_id = ?))) plantdep_code," + "        plpc.productlistpercustomer_id," + "        plpc.codeuniquely," + "        plpc.customcode,"
					+ "        plpc.customdescription," + "        plpd.productlistperdistribpoint_id," + "        plpd.sizedefinition_id," + "        plpd.finishingmethod_id,"
					+ "        plpd.product_id," + "        coalesce((select pps.packingsequence" + "                   from plantproductsettings pps"
					+ "                  where pps.plant_id = ?" + "                    and pps.product_id = p.product_id)," + "                 p.packingsequence) packingsequence,"
					+ "        p.typeofmerchandise," + "        p.recordpassivestock," + "        p.uniquepoolitem," + "        p.pack," + "        p.packingamount,"
					+ "        coalesce(plpc.specificputuptype," + "                 (select pps.putuptype" + "                    from plantproductsettings pps"
					+ "                   where pps.plant_id = ?" + "                     and pps.product_id = p.product_id)," + "                 p.putuptype) putuptype"
					+ "   from standarddelivery           sd," + "        standarddeliveryline       sdl," + "        standarddeliveryamount     sda,"
					+ "        productlistpercustomer     plpc," + "        product                    p," + "        productlistperdistribpoint plpd"
					+ "  where sd.standarddelivery_id = sdl.standarddelivery_id" + "    and sdl.productlistperdistribpoint_id ="
					+ "        plpd.productlistperdistribpoint_id" + "    and sdl.dateactive <= ?" + "    and sdl.dateinactive >= ?"
					+ "    and sda.standarddeliveryline_id = sdl.standarddeliveryline_id" + "    and sda.day_id = ?"
					+ "    and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id" + "    and plpd.product_id = p.product_id"
					+ "    and plpd.productlistperdistribpoint_id = ? ";

			// Binds the plant ID six times (four for the plant department choice and its code, one
			// for packing sequence, one for put-up type), then the date twice, the weekday and the
			// list-entry ID.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The current business unit's plant is used for every plant-dependent lookup.
			final long plantId = this.getSession().getCurrentBusinessUnit().getPlant().getID();
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);
			stmt.setLong(idx++, plantId);

			// The line must run on the delivery date, both ends included.
			stmt.setDate(idx++, deliveryDate);
			stmt.setDate(idx++, deliveryDate);

			// The weekday of the delivery date picks the amount row.
			stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(deliveryDate));
			stmt.setLong(idx++, plpdId);

			rs = stmt.executeQuery();
			// Only the first row is used.
			if (rs.next()) {
				idx = 1;
				// Columns are read by an increasing index in select order.
				final long id = rs.getLong(idx++);
				sdl = new StandardDeliveryLine(id);
				sdl.setLocation(rs.getString(idx++));

				sdl.setAllAmounts(new ArrayList<AmountPerDay>());
				// Only the amount of the delivery day is loaded.
				sdl.getAllAmounts().add(new AmountPerDay(new Day(ABSUtil.getABSDayOfWeek(deliveryDate)), rs.getInt(idx++)));

				final StandardDelivery sd = new StandardDelivery(rs.getLong(idx++));
				sd.setSequenceNumber(rs.getByte(idx++));
				sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
				sd.setCleanReturn(rs.getString(idx++).equalsIgnoreCase("Y"));

				// The delivery's own plant department wins, then the product group's packing
				// department at the plant, then the plant's default. The code follows the same
				// choice.
				final PlantDepartment pl = new PlantDepartment(rs.getLong(idx++));
				pl.setCode(rs.getString(idx++));
				sd.setPlantDepartment(pl);

				sdl.setStandardDelivery(sd);

				// The customer list entry is inner-joined, so its ID is present on every row; the
				// else branch only keeps the index aligned.
				final long plpcId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					final ProductListPerCustomer plpc = new ProductListPerCustomer(plpcId);
					plpc.setCodeUniquely(rs.getString(idx++).equalsIgnoreCase("Y"));
					plpc.setCustomCode(rs.getString(idx++));
					plpc.setCustomDescription(rs.getString(idx++));
					sdl.setProductListPerCustomer(plpc);
				} else {
					// Skips the three customer list columns so the list-entry columns are read
					// from the right positions.
					idx += 3;
				}

				// The product comes after the list entry's own columns.
				final ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(rs.getLong(idx++));
				plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));

				// Packing sequence comes from the plant's product setting, else from the product.
				// Put-up type comes from the customer list entry, then the plant setting, then the
				// product.
				final Product prod = new Product(rs.getLong(idx++));
				prod.setPackingSequence(rs.getInt(idx++));
				prod.setTypeOfMerchandise(rs.getInt(idx++));
				prod.setRecordPassiveStock(rs.getString(idx++).equalsIgnoreCase("Y"));
				prod.setUniquePoolItem(rs.getString(idx++).equalsIgnoreCase("Y"));
				prod.setPack(rs.getString(idx++).equalsIgnoreCase("Y"));
				prod.setPackingAmount(rs.getShort(idx++));
				prod.setPutUpType(rs.getInt(idx++));
				plpd.setProduct(prod);

				sdl.setProductListPerDistrPoint(plpd);
			}

		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sdl;
	}

	/**
	 * True when at least one matching line of the customer ends on or after the delivery date, or
	 * when there is no matching line at all. False when lines exist but all ended before it, and
	 * after a handled error.
	 */
	@Override
	public boolean checkActiveSDLForPNGeneration(final long customerId, final long productId, final long sizeId, final long finishingmId, final long distributionpointId, final Date deliveryDate)
			throws ServerArchipelException {

		// Stays false on the error path.
		boolean exists = false;

		final Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// The first column counts lines ending on or after the date, the second counts all
			// matching lines.
			final String sqlStatement = "select nvl(sum(case " + "                when sdl.dateinactive >= ? then 1 " + "                else 0 " + "                end), 0) sdl_active, "
					+ "        count(sdl.standarddeliveryline_id) sdl_total" + " from standarddeliveryline sdl," + " productlistperdistribpoint plpd," + " distributionpoint dp,"
					+ " department d" + " where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id" + " and plpd.distributionpoint_id = ?"
					+ " and plpd.distributionpoint_id = dp.distributionpoint_id" + " and dp.department_id = d.department_id" + " and d.customer_id = ?" + " and plpd.product_id = ?"
					+ " and plpd.sizedefinition_id = ?" + " and plpd.finishingmethod_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			// The delivery date is bound first because it sits in the select list.
			stmt.setDate(idx++, deliveryDate);
			stmt.setLong(idx++, distributionpointId);
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeId);
			stmt.setLong(idx++, finishingmId);

			rs = stmt.executeQuery();
			// The aggregate always returns a row; this only guards the read.
			if (!rs.next()) {
				return false;
			}

			// true when at least one line is still active on the delivery date,
			// or when there are no lines at all
			return ((rs.getLong(1) > 0) || (rs.getLong(2) == 0));
		} catch (final SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);

		} finally {
			DbUtils.close(rs, stmt);
		}
		return exists;

	}

	/**
	 * Tells whether the customer has a line for the route stop's schemes that starts on
	 * prevDateActive, or that both starts and ends between newActiveDate and prevDateActive.
	 * drivingDayID is not used.
	 */
	@Override
	public boolean existsDeliveryStandardLinesStartDate(final long customerID, final long routeStopID, final long drivingDayID, final Date newActiveDate, final Date prevDateActive)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			try {
				// AND binds tighter than OR in SQL, so the condition is start = prev OR (start
				// between new and prev AND end between new and prev). The range part can only
				// match when new is on or before prev.
				final String sqlStatement = "select sdl.standarddeliveryline_id\n" + "  from standarddelivery       sd,\n" + "       standarddeliveryline   sdl,\n"
						+ "       productlistpercustomer plpc,\n" + "       routestop              rs \n" + " where sdl.standarddelivery_id = sd.standarddelivery_id\n"
						+ "   and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" + "   and (nvl(rs.deliverypoint_id, 0) = 0\n"
						+ "        or (select dp.deliverypoint_id\n" + "                from distributionpoint dp\n" + "               where dp.distributionpoint_id = sd.distributionpoint_id) =\n"
						+ "        rs.deliverypoint_id) \n" + "   and rs.routestop_id = ?\n" + "   and plpc.customer_id = ?\n"
						+ "   and sdl.deliveryscheme_id in\n" + "       (select dss.deliveryscheme_id\n"
						+ "          from deliveryschemesperstop dss\n" + "         where dss.routestop_id = rs.routestop_id\n" + "           and dss.customer_id = ?)\n"
						+ "   and ( sdl.dateactive = ? \n"
						+ "         or (sdl.dateactive <= ? and sdl.dateactive>= ?)\n"
						+ "         and (sdl.dateinactive <=? and sdl.dateinactive>=?)\n" + "       )";

				stmt = con.prepareStatement(sqlStatement);
				int idx = 1;

				// The customer is bound twice, for the customer list entry and for the delivery
				// schemes of the stop.
				stmt.setLong(idx++, routeStopID);
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, customerID);

				// Binds prev, then the prev/new pair for the start range and the prev/new pair for
				// the end range.
				stmt.setDate(idx++, prevDateActive);

				stmt.setDate(idx++, prevDateActive);
				stmt.setDate(idx++, newActiveDate);

				stmt.setDate(idx++, prevDateActive);
				stmt.setDate(idx++, newActiveDate);

				rs = stmt.executeQuery();

				// Any row at all means such a line exists.
				if (!rs.next()) {
					return false;
				}

				return true;
			} catch (final SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;

	}


    /**
     * Moves a customer's lines on a route stop from prevDateActive to newActiveDate: starts on
     * prev or between new and prev move to new (never past their end), ends on prev-1 or between
     * new and prev move to new-1 (never before their start), and lines whose start and end fall on
     * the same day lose their stops and are deleted. For example, a line ending on day prev-1 now
     * ends on new-1, and if it started on new-1 it is removed.
     */
    @Override
    public void updateAllDeliveryStandardLinesStartDate(long customerID, long routeStopID, long drivingDayID, Date newActiveDate, Date prevDateActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {            
            //Actiondatum steeds verleggen
            String sqlStatement = /*@formatter:off*/
               "update standarddeliveryline sdll\n" +
               "   set sdll.timestamp     = ?,\n" +
               "       sdll.systemuser_id = ?,\n" +
               "       sdll.dateactive    = LEAST(?, sdll.dateinactive)\n" +
               " where sdll.standarddeliveryline_id in\n" +
               "       (select sdl.standarddeliveryline_id\n" +
               "          from standarddelivery       sd,\n" +
               "               standarddeliveryline   sdl,\n" +
               "               productlistpercustomer plpc,\n" +
               "               routestop rs\n" +
               "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
               "           and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
               "           and ( nvl(rs.deliverypoint_id,0)=0 \n"+
               "                 or (select dp.deliverypoint_id from distributionpoint dp where dp.distributionpoint_id = sd.distributionpoint_id) = rs.deliverypoint_id\n"+
               "               )\n" +
               "           and rs.routestop_id = ?\n" +
               "           and plpc.customer_id = ?\n" +
               "           and sdl.deliveryscheme_id in\n" +
               "               (select dss.deliveryscheme_id\n" +
               "                  from deliveryschemesperstop dss\n" +
               "                 where dss.routestop_id = rs.routestop_id\n" +
               "                   and dss.customer_id = ?)\n" +
               "           and (sdl.dateactive = ?            or (sdl.dateactive <= ? and sdl.dateactive>= ?)))";
             /*@formatter:on*/
            stmt = con.prepareStatement(sqlStatement);
            // Binds time, user and new date, then route stop, customer twice, prev, and the
            // prev/new range.
            int idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            // LEAST with the end date keeps the new start from passing the line's end.
            stmt.setDate(idx++, newActiveDate);
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setDate(idx++, prevDateActive);
            stmt.setDate(idx++, prevDateActive);
            stmt.setDate(idx++, newActiveDate);
            stmt.executeUpdate();
            stmt.close();         
            
            //Ook inactiedatum verleggen
            sqlStatement =
             /*@formatter:off*/
            "update standarddeliveryline sdll\n" +
            "   set sdll.timestamp     = ?,\n" +
            "       sdll.systemuser_id = ?,\n" +
            "       sdll.dateinactive    = GREATEST(?, sdll.dateactive)\n" +
            " where sdll.standarddeliveryline_id in\n" +
            "       (select sdl.standarddeliveryline_id\n" +
            "          from standarddelivery       sd ,\n" +
            "               standarddeliveryline   sdl,\n" +
            "               productlistpercustomer plpc, \n" +
            "               routestop rs\n" +
            "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
            "           and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
            "           and ( nvl(rs.deliverypoint_id,0)=0 \n"+
            "                 or (select dp.deliverypoint_id from distributionpoint dp where dp.distributionpoint_id = sd.distributionpoint_id) = rs.deliverypoint_id\n"+
            "               )\n" +
            "           and rs.routestop_id = ?\n" +
            "           and plpc.customer_id = ?\n" +
            "           and sdl.deliveryscheme_id in\n" +
            "               (select dss.deliveryscheme_id\n" +
            "                  from deliveryschemesperstop dss\n" +
            "                 where dss.routestop_id = rs.routestop_id\n" +
            "                   and dss.customer_id = ?)\n" +
            "           and (sdl.dateinactive = ?           or (sdl.dateinactive <=? and sdl.dateinactive>=?)))";
             /*@formatter:on*/
            stmt = con.prepareStatement(sqlStatement);
            // The second update ends the earlier lines one day before the new start.
            idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            // GREATEST with the start date keeps the end from falling before the line's start.
            stmt.setDate(idx++, ABSUtil.getDatePlusDays(newActiveDate, -1));    
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            // Lines ending on prev-1, the day before the old start, or between new and prev are
            // moved.
            stmt.setDate(idx++, ABSUtil.getDatePlusDays(prevDateActive, -1));   
            stmt.setDate(idx++, prevDateActive);
            stmt.setDate(idx++, newActiveDate);
            stmt.executeUpdate();
            stmt.close();
                    
            //De start en einddatum zijn gelijk geworden bij het verleggen, indien de beide datums verschuld werden.
            //Verwijder in dit geval een ook al de tijdelijke rentedinges, die nu onnodig worden.
            sqlStatement = "delete from temporarydeliverystop tds\n" +
                    " where tds.standarddeliveryline_id in\n" +
                    "       (select sdl.standarddeliveryline_id\n" +
                    "          from standarddelivery       sd,\n" +
                    "               standarddeliveryline   sdl,\n" +
                    "               productlistpercustomer plpc,\n" +
                    "               routestop              rs\n" +
                    "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
                    "           and sdl.productlistpercustomer_id =\n" +
                    "               plpc.productlistpercustomer_id\n" +
                    "           and (nvl(rs.deliverypoint_id, 0) = 0 or\n" +
                    "               (select dp.deliverypoint_id\n" +
                    "                   from distributionpoint dp\n" +
                    "                  where dp.distributionpoint_id = sd.distributionpoint_id) =\n" +
                    "               rs.deliverypoint_id)\n" +
                    "           and rs.routestop_id = ?\n" +
                    "           and plpc.customer_id = ?\n" +
                    "           and sdl.deliveryscheme_id in\n" +
                    "               (select dss.deliveryscheme_id\n" +
                    "                  from deliveryschemesperstop dss\n" +
                    "                 where dss.routestop_id = rs.routestop_id\n" +
                    "                   and dss.customer_id = ?)\n" +
                    "           and trunc(sdl.dateactive) = trunc(sdl.dateinactive))";          
            // Stops of zero-length lines are deleted before the lines, for every such line of the
            // stop's schemes, not only those just moved.
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();
            
            sqlStatement = "delete from temporaryrentstop trs\n" +
                    " where trs.standarddeliveryline_id in\n" +
                    "       (select sdl.standarddeliveryline_id\n" +
                    "          from standarddelivery       sd,\n" +
                    "               standarddeliveryline   sdl,\n" +
                    "               productlistpercustomer plpc,\n" +
                    "               routestop              rs\n" +
                    "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
                    "           and sdl.productlistpercustomer_id =\n" +
                    "               plpc.productlistpercustomer_id\n" +
                    "           and (nvl(rs.deliverypoint_id, 0) = 0 or\n" +
                    "               (select dp.deliverypoint_id\n" +
                    "                   from distributionpoint dp\n" +
                    "                  where dp.distributionpoint_id = sd.distributionpoint_id) =\n" +
                    "               rs.deliverypoint_id)\n" +
                    "           and rs.routestop_id = ?\n" +
                    "           and plpc.customer_id = ?\n" +
                    "           and sdl.deliveryscheme_id in\n" +
                    "               (select dss.deliveryscheme_id\n" +
                    "                  from deliveryschemesperstop dss\n" +
                    "                 where dss.routestop_id = rs.routestop_id\n" +
                    "                   and dss.customer_id = ?)\n" +
                    "           and trunc(sdl.dateactive) = trunc(sdl.dateinactive))";
            // The rent stops of those lines follow, each statement closed before the next is
            // prepared.
            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();   
           
            sqlStatement = "delete from standarddeliveryline sdl2 where \n"+
                    "sdl2.standarddeliveryline_id in (                     \n"+
                    "        select sdl.standarddeliveryline_id\n" +
                    "  from standarddelivery       sd,\n" +
                    "       standarddeliveryline   sdl,\n" +
                    "       productlistpercustomer plpc,\n" +
                    "       routestop              rs\n" +
                    " where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
                    "   and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
                    "   and (nvl(rs.deliverypoint_id, 0) = 0 or\n" +
                    "       (select dp.deliverypoint_id\n" +
                    "           from distributionpoint dp\n" +
                    "          where dp.distributionpoint_id = sd.distributionpoint_id) =\n" +
                    "       rs.deliverypoint_id)\n" +
                    "   and rs.routestop_id = ?\n" +
                    "   and plpc.customer_id = ?\n" +
                    "   and sdl.deliveryscheme_id in\n" +
                    "       (select dss.deliveryscheme_id\n" +
                    "          from deliveryschemesperstop dss\n" +
                    "         where dss.routestop_id = rs.routestop_id\n" +
                    "           and dss.customer_id = ?)    \n" +
                    "   and trunc(sdl.dateactive) = trunc(sdl.dateinactive)\n" +               
                    ")";
            // The zero-length lines themselves are deleted last.
            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();       
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        
    }

    /**
     * True when the related loan billing module is active. A failing lookup counts as false
     * without being logged. loadAll uses it to pick the rental quantity function.
     */
    private boolean hasRelatedLoanBilling(){
        boolean hasRelatedLoanBilling = false;
        try{
            hasRelatedLoanBilling = AppServer.getInstance().hasModule("RELATEDLOANBILLING");
        }
        catch(Exception e){
            hasRelatedLoanBilling = false;
        }
        return hasRelatedLoanBilling;
    }

    /**
     * Return text (RemarkForPackingInstructions), or null if not found
     */
    @Override
    public String getPackingInstructionsForProduct(long distributionPointID, long productID,  long sizeDefinitionID, long customerID) throws ServerArchipelException {
        // Returns the first non-empty packing remark of a line for product and size running today,
        // at a given distribution point or, when distributionPointID is not positive, at any
        // distribution point of the customer. Returns null when none.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date today = new Date(System.currentTimeMillis());
        try {
            try {
                // today must lie between the start and end dates, both included.
                String sqlStatement = /*@formatter:off*/
                    "select sdl.remarkforpackinginstructions\n" +
                    "  from standarddeliveryline sdl, productlistperdistribpoint plpd\n" +
                    " where sdl.productlistperdistribpoint_id =\n" +
                    "       plpd.productlistperdistribpoint_id\n" +
                    "   and plpd.product_id = ?\n" +
                    "   and plpd.sizedefinition_id = ?\n" +
                    "   and (? between sdl.dateactive and sdl.dateinactive)";/*@formatter:on*/
                // Only one of the two filters is added, so parameter 4 is either the distribution
                // point or the customer.
                if (distributionPointID > 0){
                    sqlStatement += " and plpd.distributionpoint_id =? "; 
                }
                else{
                    //hier moet je van de customer ID distributiepointen bepalen. 
                    sqlStatement +=  /*@formatter:off*/
                    " and plpd.distributionpoint_id in\n" +
                    "       (select dp.distributionpoint_id\n" +
                    "           from distributionpoint dp\n" +
                    "          where dp.distributionpoint_id = plpd.distributionpoint_id\n" +
                    "          and dp.department_id in\n" +
                    "                (select dep.department_id\n" +
                    "                   from department dep\n" +
                    "                  where dep.customer_id = ?)) ";
                    /*@formatter:on*/
                }
              
                stmt = con.prepareStatement(sqlStatement);    
                stmt.setLong(1, productID);
                stmt.setLong(2, sizeDefinitionID);
                stmt.setDate(3, today);
                // Parameter 4 is the distribution point when given, otherwise the customer.
                if (distributionPointID > 0){
                    stmt.setLong(4, distributionPointID);    
                }
                else{
                    stmt.setLong(4, customerID);    
                }                
                rs = stmt.executeQuery();
                String instructions = null;
                // Returns at the first non-empty remark; the row order is up to the database.
                while (rs.next()) {
                   instructions =  rs.getString(1);
                   if ( instructions!= null &&  instructions.length()>0) return     instructions;      
                }      
                // No non-empty remark was found.
                return null;
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
               return null;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Day-amount select around a line-ID subselect or "?". Columns line ID, day ID, day number,
     * amount and previous amount are read by position in fillAllAmounts.
     */
    private String getSqlDelAmount(String selectIn){
        return "select STANDARDDELIVERYLINE_ID, STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT," +
                "  STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP" +
                "  from STANDARDDELIVERYAMOUNT , DAY" +
                " where   STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID AND  STANDARDDELIVERYLINE_ID in ("+  selectIn+")";
    }

    /**
     * Controleer of de SDL geactiveerd moet worden.
     */
    @Override
    public boolean isSDLOnlyNotActive(long stdDeliveryID, DeliveryVariations dv, Date deliveryDate)  throws ServerArchipelException{
        // True when, for the delivery and variation key, no line runs on the delivery date but at
        // least one line exists outside it. For example, counts 0 active and 2 inactive give true,
        // and 1 active gives false.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;        
        boolean res = false;
        try {
              //maar als er een is actief is en de andere niet, dan geef je true terug.             
            String sqlStatement =  /*@formatter:off*/
              "SELECT 1, COUNT(1) " +                   
              "  FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD " +
              " WHERE SDL.STANDARDDELIVERY_ID = ? " +
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
              "   AND PLPD.DISTRIBUTIONPOINT_ID = ? " +
              "   AND PLPD.PRODUCT_ID = ? " +
              "   AND PLPD.SIZEDEFINITION_ID = ? " +
              "   AND PLPD.FINISHINGMETHOD_ID = ? " +
              "   AND SDL.DATEACTIVE <= ? " +
              "   AND SDL.DATEINACTIVE >= ? " +
              " UNION ALL " +  
              "SELECT 2, COUNT(1) " +
              "  FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD " +
              " WHERE SDL.STANDARDDELIVERY_ID = ? " +
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
              "   AND PLPD.DISTRIBUTIONPOINT_ID = ? " +
              "   AND PLPD.PRODUCT_ID = ? " +
              "   AND PLPD.SIZEDEFINITION_ID = ? " +
              "   AND PLPD.FINISHINGMETHOD_ID = ? " +
              "   AND NOT(SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ?) " +
              " ORDER BY 1 ASC ";
               /*@formatter:on*/
                stmt = con.prepareStatement(sqlStatement);
                // The seven values are bound for the active count and again for the inactive
                // count.
                int idx = 1;
                stmt.setLong(idx++, stdDeliveryID);
                stmt.setLong(idx++, dv.getDistributionPoint().getID());  
                stmt.setLong(idx++, dv.getProduct().getID());  
                stmt.setLong(idx++, dv.getSizeDefinition().getID());  
                stmt.setLong(idx++, dv.getFinishingMethod().getID());  
                stmt.setDate(idx++, deliveryDate);
                stmt.setDate(idx++, deliveryDate);  
                
                // Second half of the UNION, with the same values in the same order.
                stmt.setLong(idx++, stdDeliveryID);
                stmt.setLong(idx++, dv.getDistributionPoint().getID());  
                stmt.setLong(idx++, dv.getProduct().getID());  
                stmt.setLong(idx++, dv.getSizeDefinition().getID());  
                stmt.setLong(idx++, dv.getFinishingMethod().getID());  
                stmt.setDate(idx++, deliveryDate);
                stmt.setDate(idx++, deliveryDate);  
                
                rs = stmt.executeQuery();
                // The active count is the first row because of ORDER BY 1; each count row is
                // always returned.
                rs.next();
                res = rs.getInt(2)==0; // zijn er 0 actieve SDL's dan kan er niets worden geactiveerd. 
                
                // Only with no active lines is the inactive count read.
                if (res){
                    rs.next();
                    res = rs.getInt(2)>0; // zijn er wel niet actieve SDL's dan moet er wel iets worden geactiveerd. 
                }                
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);   
        } finally {
            DbUtils.close(rs, stmt);
        }   
        return res;
    }

    /**
     * Fetches all SDL's of the given delivery point that are active on the given date,
     * including their product group with its description in the given language.
     * 
     * @param deliveryPointID ID of the delivery point from which you want SDLs
     * @param date date to check validity of SDLs
     * @param languageID language of the product group description
     */
    @Override
    public List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long deliveryPointID, Date date, long languageID)
            throws ServerArchipelException {
        // Returns the lines of every distribution point of the delivery point that are active on
        // the date, with scheme, season weeks, product group (code and description in the given
        // language) and stops. Returns null after a handled error.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;        
        try {
            try {
                // The product group description subselect sits in the select list, so the language
                // is the first placeholder. Lines without a scheme drop out through the join.
                String sqlStatement = "" /*@formatter:off*/
                    + " select SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, " 
                        + " PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID, "
                        + " PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, "
                        + " SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, "
                        + " SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID, " 
                        + " SDL.QTYFREEOFCHARGE, SDL.FREEQTYFREQUENCY, "
                        + " DIP.Department_ID,  "
                        + " PG.PRODUCTGROUP_ID, pg.code,   "+getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")  
                        + "from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS ," 
                        + " PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DELIVERYPOINT DEVP, " 
                        + " product p, productgroup pg where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and "
                        + " SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and " 
                        + " PLPDP.product_id = p.product_id and " 
                        + " p.productgroup_id = pg.productgroup_id and "                         
                        + " PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and "
                        + " SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ? and "
                        + " DEVP.DELIVERYPOINT_ID = ? and "
                        + " devp.deliverypoint_id=dip.deliverypoint_id";                        
                /*@formatter:on*/
                stmt = con.prepareStatement(sqlStatement);
                int idx = 1;
                // Binds the language first, then the date twice and the delivery point.
                stmt.setLong(idx++, languageID);           
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setLong(idx++, deliveryPointID);
                rs = stmt.executeQuery();
                List<StandardDeliveryLine> result = new ArrayList<StandardDeliveryLine>();
                int index = 1;
                while (rs.next()) {
                    index = 1;
                    StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(index++));
                    sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition((rs.getLong(index++))));
                    sdl.getProductListPerDistrPoint().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                    sdl.setFixedRentQuantity(rs.getInt(index++));
                    // The NULL branch keeps the index aligned by skipping three columns.
                    long dsID = rs.getLong(index++);
                    if (rs.wasNull()) {
                        sdl.setDeliveryScheme(null);
                        index += 3;
                    } else {
                        sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                        sdl.getDeliveryScheme().setFrequency(rs.getInt(index++));
                        sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(index++));
                        sdl.getDeliveryScheme().setCode(rs.getString(index++));
                    }
                    sdl.setDateActive(rs.getDate(index++));
                    sdl.setDateInactive(rs.getDate(index++));
                    long idSeason = rs.getLong(index++);
                    if (rs.wasNull()) {
                        sdl.setSeason(null);
                    } else {
                        sdl.setSeason(new Season(idSeason));
                        sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
                    }
                    sdl.setQtyFreeOfCharge(rs.getInt(index++));
                    sdl.setFreeQtyFrequency(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
                    // The product group with its code and description is set on the list entry's
                    // product.
                    ProductGroup pg = new ProductGroup(rs.getLong(index++));
                    pg.setCode(rs.getString(index++));
                    String desc = rs.getString(index++); 
                    // The description is attached with a Language built from the given ID.
                    pg.addDescription(new DescriptionObject('X', new Language(languageID), desc));
                    sdl.getProductListPerDistrPoint().getProduct().setProductGroup(pg);
                  
                    // Each line loads its two stop lists.
                    sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
                    sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
                    result.add(sdl);
                }
                return result;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Creates a line for a list entry that has none yet, from its matching customer list entry:
     * start at the earliest rental adjustment date (or the database's now), end at the customer
     * list entry's end, fixed rent 0, and the customer's scheme with the lowest frequency.
     * Failures are only written to the log.
     */
    @Override
    public void createNotExistingSDL(
            long plpdID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            // Finds the product list entry only if it has no standard delivery line yet
            String sqlStatement = "select plpd.productlistperdistribpoint_id , std.standarddelivery_id,\n" +
                    " nvl((select  min(r.adjustmentdate) \n" +
                    "from rentalqtyadjustment r\n" +
                    "where r.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id), sysdate), "+
                    "plpc.productlistpercustomer_id, plpc.dateinactive, cu.customer_id,\n" +
                    "(select cds.deliveryscheme_id\n" +
                    "      from customerdeliveryscheme cds, deliveryscheme d\n" +
                    "      where cds.deliveryscheme_id = d.deliveryscheme_id\n" +
                    "      and cds.customer_id = dep.customer_id\n" +
                    "      and d.frequency =(select min( d1.frequency)\n" +
                    "                        from customerdeliveryscheme cds1, deliveryscheme d1\n" +
                    "                        where cds1.deliveryscheme_id = d1.deliveryscheme_id\n" +
                    "                        and cds1.customer_id = cds.customer_id\n" +
                    "                        )\n" +
                    "                        and rownum = 1) \n" +

                    "  from productlistperdistribpoint plpd\n" +
                    "  left outer join standarddeliveryline sdl\n" +
                    "    on plpd.productlistperdistribpoint_id =  sdl.productlistperdistribpoint_id, \n" +
                    " productlistpercustomer plpc, distributionpoint dp, department dep,\n" +
                    " customer cu, product pr, sizedefinition sz, standarddelivery std\n" +
                    " where sdl.standarddeliveryline_id is null\n" +
                    "   and plpd.product_id = plpc.product_id\n" +
                    "   and (plpd.sizedefinition_id = plpc.sizedefinition_id or plpc.sizedefinition_id = (select sz.sizedefinition_id from sizedefinition sz where sz.code = '*'))\n" +
                    "   and plpd.finishingmethod_id = plpc.finishingmethod_id\n" +
                    "   and plpd.distributionpoint_id = dp.distributionpoint_id\n" +
                    "   and dp.department_id = dep.department_id\n" +
                    "   and dep.customer_id = cu.customer_id\n" +
                    "   and plpc.customer_id = cu.customer_id\n" +
                    "   and plpc.product_id = pr.product_id\n" +
                    "   and plpd.sizedefinition_id = sz.sizedefinition_id\n" +
                    "   and dp.distributionpoint_id = std.distributionpoint_id\n" +
                    "   and plpd.productlistperdistribpoint_id = ?\n" +
                    "   and pr.product_id = ?\n" +
                    "   and sz.sizedefinition_id = ?\n" +
                    "   and plpd.finishingmethod_id = ?\n" +

                    "   group by plpd.productlistperdistribpoint_id , std.standarddelivery_id,\n" +
                    "         plpc.productlistpercustomer_id, plpc.dateinactive, cu.customer_id , dep.customer_id " ;

            // Binds the list-entry ID, product, size and finishing method.
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, plpdID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            stmt.setLong(idx++, finishingMethodID);

            rs = stmt.executeQuery();

            // Only the first row is used; with no row nothing is created.
            if (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(-1L);
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(2)));
                sdl.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(4)));
                sdl.setProductListPerCustomerID(rs.getLong(4));
                sdl.setFixedRentQuantity(0);
                // Column 3 is the earliest rental adjustment date, or the database's current date
                // when there is none.
                sdl.setDateActive(rs.getDate( 3));
                // The end date is the customer list entry's end date.
                sdl.setDateInactive(rs.getDate(5));
                // The scheme is the customer's lowest-frequency scheme; rownum = 1 picks one when
                // several share that frequency.
                sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(rs.getLong(7)));
                sdl.setAllAmounts(new ArrayList<>());
                sdl.setAllAmountsDetails(new ArrayList<>());
                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(plpdID));
                // Creates the line through the normal create path, including its hooks.
                create(sdl);
            }
            
        } catch (Exception sqle) {
            // The error message is only logged; nothing is rethrown.
            ExceptionHandlerServer.addToLog( sqle.getMessage());
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the delivery scheme of a line whose customer list entry matches product, size and
     * finishing method, with both the entry and the line running today and the distribution point
     * belonging to the entry's customer. Returns null when none.
     */
    @Override
    public DeliveryScheme getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(
            long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID)throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DeliveryScheme deliveryScheme = null;
        try {
            // The distribution point only has to belong to the customer, through its departments;
            // the line's own list entry is not tied to it.
            String sqlStatement = "select sdl.deliveryscheme_id\n" +
                                  "  from standarddeliveryline sdl\n" +
                                  "  join productlistpercustomer plpc\n" +
                                  "    on sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
                                  "  join product p\n" +
                                  "    on plpc.product_id = p.product_id\n" +
                                  "  join sizedefinition sd\n" +
                                  "    on plpc.sizedefinition_id = sd.sizedefinition_id\n" +
                                  "  join finishingmethod fm\n" +
                                  "    on plpc.finishingmethod_id = fm.finishingmethod_id\n" +
                                  "  join customer c\n" +
                                  "    on plpc.customer_id = c.customer_id\n" +
                                  "  join department d\n" +
                                  "    on d.customer_id = c.customer_id\n" +
                                  "  join distributionpoint dp\n" +
                                  "    on dp.department_id = d.department_id\n" +
                                  " where p.product_id = ?\n" +
                                  "   and sd.sizedefinition_id = ?\n" +
                                  "   and fm.finishingmethod_id = ?\n" +
                                  "   and dp.distributionpoint_id = ?\n" +
                                  "   and plpc.dateactive <= ?\n" +
                                  "   and plpc.dateinactive > ?\n" +
                                  "   and sdl.dateactive <= ?\n" +
                                  "   and sdl.dateinactive > ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, distributionPointID);
            // Running today means start on or before today and end strictly after it, for both
            // entry and line.
            Date currentDate = new Date(System.currentTimeMillis());
            stmt.setDate(idx++, currentDate);
            stmt.setDate(idx++, currentDate);
            stmt.setDate(idx++, currentDate);
            stmt.setDate(idx++, currentDate);
            rs = stmt.executeQuery();
            // The first row's scheme is fully loaded with the generic loader.
            if (rs.next()) {
                deliveryScheme = new DeliveryScheme(rs.getLong(1));
                genericLoad(deliveryScheme);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return deliveryScheme;
    }

    /**
     * Sums, over the lines overlapping the interval, each day amount multiplied by how many times
     * that weekday occurs from fromDate to the day before toDate. For example, a Monday amount of
     * 3 over 14 days starting on a Monday gives 3 * 2 = 6. The occurrences are counted over the
     * whole interval, not over the part in which the line is active.
     */
    @Override
    public long getAllSDLAmountInInterval(long distributionPointID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date fromDate, Date toDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long amount = 0;
        try {
            // A line overlaps when it starts on or before toDate and ends on or after fromDate.
            String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDA.DAY_ID, SDA.AMOUNT \n" +
                "  from STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA, PRODUCTLISTPERDISTRIBPOINT PLPDP \n" +
                " where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
                "   and SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID \n" +
                "   and PLPDP.DISTRIBUTIONPOINT_ID = ? \n" +
                "   and PLPDP.PRODUCT_ID = ? \n" +
                "   and PLPDP.SIZEDEFINITION_ID = ? \n" +
                "   and PLPDP.FINISHINGMETHOD_ID = ? \n" +
                "   and SDL.DATEACTIVE <= ? \n" +
                "   and SDL.DATEINACTIVE >= ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, distributionPointID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            // toDate is bound for the start test and fromDate for the end test.
            stmt.setDate(index++, toDate);
            stmt.setDate(index++, fromDate);
            rs = stmt.executeQuery();
            StandardDeliveryAmntDetails sda = null;
            while (rs.next()) {
                index = 1;
                // The details object only holds the values of the row: line ID, day ID and
                // quantity.
                sda = new StandardDeliveryAmntDetails(rs.getLong(index++));
                sda.setDayID(rs.getLong(index++));
                sda.setQuantity(rs.getInt(index++));
                // Quantity per weekday times the number of times that weekday occurs in the interval
                amount += sda.getQuantity() * (ABSUtil.getWeekDayOccurrencesInInterval(
                    fromDate, ABSUtil.getDatePlusDays(toDate, -1), ABSUtil.fromABSToJavaDayOfWeek((int) sda.getDayID())).size());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return amount;
    }

    /**
     * @return the lines of the distribution point's product of that code in the size of that code,
     *         each as load reads it (amounts, delivery scheme, season and stops)
     */
    @Override
    public ArrayList<StandardDeliveryLine> getLinesOfDistributionPointProduct(long distributionPointID, String productCode, String sizeCode)
            throws ServerArchipelException {
        // Collects the line IDs of a distribution point, product code and size code, whatever
        // their dates.
        ArrayList<StandardDeliveryLine> lines = new ArrayList<StandardDeliveryLine>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Prepared on the transaction connection with a plain select of line IDs.
            stmt = Transaction.getConnection().prepareStatement("select SDL.STANDARDDELIVERYLINE_ID"
                    + "  from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP, PRODUCT P, SIZEDEFINITION SD"
                    + " where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID"
                    + "   and P.PRODUCT_ID = PLPDP.PRODUCT_ID and SD.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID"
                    + "   and PLPDP.DISTRIBUTIONPOINT_ID = ? and P.CODE = ? and SD.CODE = ?");
            stmt.setLong(1, distributionPointID);
            stmt.setString(2, productCode);
            stmt.setString(3, sizeCode);
            rs = stmt.executeQuery();
            while (rs.next())
                lines.add(new StandardDeliveryLine(rs.getLong(1)));
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Lines are loaded after the statement is closed, so load() does not run while this result
        // set is open.
        for (StandardDeliveryLine line : lines)
            load(line);
        return lines;
    }

    /**
     * Returns the lines of a customer list entry active on the date, with only their IDs, the
     * standard delivery with its distribution point, and their temporary delivery stops.
     */
    @Override
    public ArrayList<StandardDeliveryLine> getAllSDLsFromPLPCMinimal(long plpc_id, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDeliveryLine> sdls = new ArrayList<StandardDeliveryLine>();
        try {
            // The distribution point comes from a subselect on the standard delivery.
            String sqlStatement = "SELECT sdl.standarddeliveryline_id,\n" +
                       "       sdl.standarddelivery_id,\n" +
                       "       (select distributionpoint_id\n" +
                       "          from standarddelivery sd\n" +
                       "         where standarddelivery_id = sdl.standarddelivery_id) as DistrPoint\n" +
                       "  FROM standarddeliveryline sdl\n" +
                       " WHERE sdl.productlistpercustomer_id = ? \n" +
                       "   AND SDL.DATEACTIVE <= ? \n" +
                       "   AND SDL.DATEINACTIVE >= ? \n";
            stmt = con.prepareStatement(sqlStatement );
            int idx = 1;
            stmt.setLong(idx++, plpc_id);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
                StandardDelivery sd = new StandardDelivery(rs.getLong(idx++));
                // Column 3 is read by position, since idx is not advanced for it.
                sd.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
                sdl.setStandardDelivery(sd);
                // Stops are loaded through the stop DAO, one query per line.
                sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAll(sdl.getID()));
                sdls.add(sdl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sdls;
    }

    /**
     * Returns the lines of a list entry running on the date (both ends included), newest start
     * first, each fully loaded, with the percentages set again from this query.
     */
    @Override
    public List<StandardDeliveryLine> getStandardDeliveryLineList(long plpdID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<StandardDeliveryLine> sdlList = new ArrayList<StandardDeliveryLine>();
        try {
            // The billing and delivery percentages of the list entry come along with each line ID.
            String sqlStatement = " select SDL.STANDARDDELIVERYLINE_ID, PLDP.BILLINGPERCENTAGE, PLDP.DELIVERYPERCENTAGE \n" +
                                  "  from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLDP \n" +
                                  " where SDL.productlistperdistribpoint_id = PLDP.productlistperdistribpoint_id \n" +
                                  "   and PLDP.productlistperdistribpoint_id = ?\n" +
                                  "   and SDL.dateinactive >= ?\n" +
                                  "   and SDL.dateactive <= ?\n" +
                                  " order by sdl.dateactive desc";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, plpdID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            rs = stmt.executeQuery();
            while (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                // load() runs its own statements while this result set is open.
                load(sdl);
                // Overwrites the percentages on the list entry load() built.
                sdl.getProductListPerDistrPoint().setBillingPercentage(rs.getInt(2));
                sdl.getProductListPerDistrPoint().setDeliveryPercentage(rs.getInt(3));
                sdlList.add(sdl);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sdlList;
    }

    /**
     * Ends at dateInactive every line that runs past it and belongs to a list entry matching the
     * customer list entry's customer, product, size and finishing method. The size must match
     * exactly.
     */
    @Override
    public void updateSDLsForQuitPLPC(Date dateInactive, long plpcID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Lines are reached through the customer's departments and distribution points, not
        // through the line's own customer list link.
        String sqlStatement = " update STANDARDDELIVERYLINE SDL1 " +
                " set SDL1.DATEINACTIVE = ?, " +
                "			SDL1.SYSTEMUSER_ID = ?," +
                "			SDL1.TIMESTAMP = ? " +
                " where SDL1.STANDARDDELIVERYLINE_ID in " +
                "    (select SDL.STANDARDDELIVERYLINE_ID " +
                "       from PRODUCTLISTPERDISTRIBPOINT PLPD, " +
                "            STANDARDDELIVERYLINE       SDL, " +
                "            DEPARTMENT                 D, " +
                "            DISTRIBUTIONPOINT          DP, " +
                "            PRODUCTLISTPERCUSTOMER     PLPC " +
                "    where PLPC.CUSTOMER_ID = D.CUSTOMER_ID " +
                "       and DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                "       and DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID " +
                "       and PLPD.PRODUCT_ID = PLPC.PRODUCT_ID " +
                "       and PLPD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
                "       and PLPD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
                "       and SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                "       and SDL.DATEINACTIVE > ? " +
                "        and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?)";

        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The end date is bound as the new value and again as the "ends after" threshold.
            stmt.setDate(index++, dateInactive);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setDate(index++, dateInactive);
            stmt.setLong(index++, plpcID);
            stmt.executeUpdate();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * The delivered history of the product lists per distribution point of the plant that have an
     * active average based standard delivery line on the date, over the 24 weeks up to the date
     * (the period of the average delivered quantity of the standard deliveries).
     *
     * @return per product list per distribution point: distribution point, product, size and
     *         finishing method ID, delivered quantity and number of delivery dates of the
     *         distribution point
     */
    @Override
    public ArrayList<long[]> getDeliveredHistoryForAvgBasedStandards(long plantID, Date date) throws ServerArchipelException {
        // Returns, per list entry with an average-based line active on the date at a customer
        // whose default business unit is in the plant, its key IDs, the delivered quantity and the
        // number of delivery dates of its distribution point over 24 weeks up to the date.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<long[]> result = new ArrayList<long[]>();
        // 24 weeks is 168 days; both ends of the period are included.
        Date from = Date.valueOf(date.toLocalDate().minusWeeks(24));
        try {
            // DISTINCT turns several lines of one list entry into one row, since only list-entry
            // values are selected.
            stmt = con.prepareStatement("SELECT DISTINCT PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, "
                    + " (SELECT NVL(SUM(H.AMOUNTDELIVERED), 0) FROM DELIVERYHISTORY H WHERE H.DISTRIBUTIONPOINT_LINK_ID = PLPD.DISTRIBUTIONPOINT_ID "
                    + "   AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID "
                    + "   AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID AND H.DELIVERYDATE >= ? AND H.DELIVERYDATE <= ?) DELQTY, "
                    + " (SELECT COUNT(DISTINCT H.DELIVERYDATE) FROM DELIVERYHISTORY H WHERE H.DISTRIBUTIONPOINT_LINK_ID = PLPD.DISTRIBUTIONPOINT_ID "
                    + "   AND H.DELIVERYDATE >= ? AND H.DELIVERYDATE <= ?) NODELIVERIES "
                    + "FROM STANDARDDELIVERYLINE SDL "
                    + "JOIN PRODUCTLISTPERDISTRIBPOINT PLPD ON PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID "
                    + "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID "
                    + "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
                    + "JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
                    + "JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
                    + "WHERE BU.PLANT_ID = ? AND SDL.AVERAGEBASEDSTANDARD = 'Y' AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ?");
            // Binds the period twice (quantity and delivery count), then the plant and the date
            // twice.
            int idx = 1;
            stmt.setDate(idx++, from);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, from);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, plantID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Array order: distribution point, product, size, finishing method, delivered
                // quantity, number of delivery dates.
                result.add(new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5), rs.getLong(6) });
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * The standard delivery lines, active on the date, of the product list lines that stand for the
     * contract product at the customers of the contract's quantity management group (only the IDs
     * of the lines are set).
     */
    @Override
    public ArrayList<StandardDeliveryLine> getLinesForContractProductAndQMGroup(long contractProductID, long contractQMGroupID, Date date)
            throws ServerArchipelException {
        // Returns only the IDs of the lines active on the date whose customer list entry is linked
        // to the contract product and whose customer belongs to the contract's quantity management
        // group. The lines are sorted by customer and line ID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDeliveryLine> result = new ArrayList<StandardDeliveryLine>();
        try {
            // A NULL end date counts as open-ended.
            String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID "
                    + "  from STANDARDDELIVERYLINE SDL, CONTRACTPRODUCTPLPC CPLPC, PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCT CP, "
                    + "       CONTRACTCUSTOMER CC, CONTRACTCUSTOMERQMGROUP CCQ "
                    + " where CPLPC.CONTRACTPRODUCT_ID = ? "
                    + "   and SDL.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID "
                    + "   and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID "
                    + "   and CP.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID "
                    + "   and CC.CONTRACT_ID = CP.CONTRACT_ID "
                    + "   and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
                    + "   and CCQ.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID "
                    + "   and CCQ.CONTRACTQMGROUP_ID = ? "
                    + "   and SDL.DATEACTIVE <= ? "
                    + "   and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE >= ?) "
                    + " order by PLPC.CUSTOMER_ID, SDL.STANDARDDELIVERYLINE_ID";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractProductID);
            stmt.setLong(2, contractQMGroupID);
            stmt.setDate(3, date);
            stmt.setDate(4, date);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Only the ID is set; callers load more themselves.
                StandardDeliveryLine sdl = new StandardDeliveryLine();
                sdl.setID(rs.getLong(1));
                result.add(sdl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
}
