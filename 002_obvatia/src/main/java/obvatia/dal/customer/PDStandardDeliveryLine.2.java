package obvatia.dal.customer;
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
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {

    private IPDSeason pdSeason;

    @Override
    public ArrayList<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters sdlLoadDTO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDeliveryLine> resultArrayList = null;
        String sqlStatement = null;
        // Computed once up front because it decides both the SQL built and the parameters bound,
        // and both must agree.
        boolean isFreeOfChargeInCplPerDate = isFreeOfChargeInCplPerDate();
        long currentBUId = getSession().getCurrentBusinessUnit().getID();
        boolean hasWebPlannedData = false;

        // A failed module check is handled and treated as the module being absent, which also
        // drops its optional columns from the query.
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
            // A customer id of -1 means the caller did not supply one, so it is looked up from the
            // delivery or product-list id.
            long customerID = sdlLoadDTO.getCustID() == -1 ? findCustomerID(sdlLoadDTO.getId(), sdlLoadDTO.isLine()) : sdlLoadDTO.getCustID();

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
                            + " join sizedefinition plpcsd on plpcsd.sizedefinition_id = plpc.sizedefinition_id"
                            : "")
                    + ", PRODUCTLISTPERDISTRIBPOINT PLPDP "
                    + ", PRODUCT PROD "
                    + ", PRODUCTGROUP PG "
                    + ", FINISHINGMETHOD FINMET "
                    + "where " + "SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND "
                    + "PLPDP.PRODUCT_ID = PROD.PRODUCT_ID AND " + "PLPDP.FINISHINGMETHOD_ID = FINMET.FINISHINGMETHOD_ID AND "
                    + "PG.PRODUCTGROUP_ID = PROD.PRODUCTGROUP_ID AND ";

            if (!sdlLoadDTO.isLine()) {
                sqlStatement += "SDL.STANDARDDELIVERY_ID = ? ";
            } else {
                sqlStatement += "SDL.PRODUCTLISTPERCUSTOMER_ID = ? ";
            }

            if (sdlLoadDTO.getDate() != null) {
                sqlStatement += "AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? AND "
                        + "   SDL.PRODUCTLISTPERCUSTOMER_ID is NOT NULL ";
            }

            if (sdlLoadDTO.isFromWeb()) {
                sqlStatement += "   and PROD.ACTIVE = 'Y'  ";
            }

            if (sdlLoadDTO.isOnlyForProcBU())
                sqlStatement += " AND exists (select 1 from customeractivities ca where ca.customer_id = ? and ca.activity_id = pg.activity_id "
                        + "and (ca.processbusinessunit_id = ?" + (sdlLoadDTO.isEndPLPC() ? " or ca.invoicebusinessunit_id = ?" : "") + ")) ";

            // Ordering by PRODUCTLISTPERDISTRIBPOINT_ID groups the rows, so the loop below can
            // reuse one ProductListPerDistributionPoint object per run of equal ids. It only
            // compares each row with the previous row.
            sqlStatement += " ORDER BY SDL.PRODUCTLISTPERDISTRIBPOINT_ID, COUNT_TEM_DEL_STOP DESC ";

            stmt = con.prepareStatement(sqlStatement);

            long languageID = sdlLoadDTO.getWebUserLanguageID() > 0 ? sdlLoadDTO.getWebUserLanguageID() : getSession().getCurrentLanguage().getID();
            Language lang = getSession().getCurrentLanguage();
            if (sdlLoadDTO.getWebUserLanguageID() > 0) {
                lang = new Language(sdlLoadDTO.getWebUserLanguageID());
            }

            // Placeholders are bound in the order they appear in the SQL text, so this sequence
            // must be kept in step with the select list, the optional sqlAditionalInfo clause, the
            // date filter and the business-unit filter. Adding or moving a "?" in the statement
            // without moving the matching set call here shifts every later parameter.
            int idx = 1;
            // The first four language parameters feed the description sub-selects for delivery
            // scheme, product, size definition and finishing method, in that order in the select
            // list.
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            // These two dates go to the f_get_rqa_plpd / f_get_rqa_forRelLoanBill_plpd call and
            // f_get_osia_plpd. When no date is given, today is used so the functions still receive
            // a value.
            if (sdlLoadDTO.getDate() != null) {
                stmt.setDate(idx++, sdlLoadDTO.getDate());
                stmt.setDate(idx++, sdlLoadDTO.getDate());
            } else {
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));
            }

            // Only bound when sqlAditionalInfo was built with its flag on, which uses the same two
            // conditions; if one side changes without the other, the parameter count no longer
            // matches.
            if (isFreeOfChargeInCplPerDate && sdlLoadDTO.isLoadAditional())
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));

            stmt.setLong(idx++, languageID);
            if (sdlLoadDTO.getDate() != null)
                stmt.setDate(idx++, sdlLoadDTO.getDate());
            else
                stmt.setDate(idx++, new Date(System.currentTimeMillis()));

            // Binds either STANDARDDELIVERY_ID or PRODUCTLISTPERCUSTOMER_ID, depending on
            // isLine(), as chosen when the where clause was built.
            stmt.setLong(idx++, sdlLoadDTO.getId());

            // Matches the DATEACTIVE / DATEINACTIVE range filter, which is only appended when a
            // date is given.
            if (sdlLoadDTO.getDate() != null) {
                stmt.setDate(idx++, sdlLoadDTO.getDate());
                stmt.setDate(idx++, sdlLoadDTO.getDate());
            }

            // Customer and business unit for the customeractivities exists clause. The third value
            // is bound only when isEndPLPC() added the invoicebusinessunit_id alternative.
            if (sdlLoadDTO.isOnlyForProcBU()) {
                stmt.setLong(idx++, customerID);
                stmt.setLong(idx++, currentBUId);
                if (sdlLoadDTO.isEndPLPC())
                    stmt.setLong(idx++, currentBUId);
            }

            rs = stmt.executeQuery();

            // getFetchSize() is a driver hint, used only as the initial capacity.
            resultArrayList = new ArrayList<>(rs.getFetchSize());
            ProductListPerDistributionPoint plpdp = null;
            StandardDelivery sd = null;
            StandardDeliveryLine sdl = null;

            HashMap<Long, ArrayList<Day>> sdlDeliveryDaysHM = new HashMap<>();
            HashMap<Long, Boolean> activeDeliverySchemeHM = new HashMap<>();
            HashMap<Long, ArrayList<SeasonWeek>> seasonHM = new HashMap<>();
            HashMap<Long, ArrayList<Day>> plpdDeliveryDaysHM = new HashMap<>();
            String plpdIds = "(";
            ArrayList<StandardDeliveryLine> sdlPLPD = new ArrayList<>();

            while (rs.next()) {
                sd = new StandardDelivery(-1L);
                sdl = new StandardDeliveryLine(rs.getLong(1));

                sdl.setDateActive(rs.getDate(2));
                sdl.setDateInactive(rs.getDate(3));
                sdl.setSystemUserID(rs.getLong(4));
                sdl.setTimestamp(rs.getTimestamp(5));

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

                long idSeason = rs.getLong(13);
                if (rs.wasNull())
                    sdl.setSeason(null);
                else {
                    sdl.setSeason(new Season(idSeason));
                    sdl.getSeason().setCode(rs.getString(14));
                    Long key = idSeason;
                    // Season weeks are loaded once per season id and cached for the rest of this
                    // result set.
                    ArrayList<SeasonWeek> seasons = seasonHM.get(key);
                    if (seasons == null) {
                        seasons = pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID());
                        seasonHM.put(key, seasons);
                    }
                    sdl.getSeason().setAllWeeks(seasons);
                    // With a load date given, lines whose season does not include that date's week
                    // are skipped before any further column is read. A skipped line can still
                    // leave its plpdp id unrecorded, because the id is only added further down.
                    if (sdlLoadDTO.getDate() != null && !sdl.getSeason().containsWeek(ABSUtil.getWeekNumber(sdlLoadDTO.getDate())))
                        continue;
                }

                sdl.setFixedRentQuantity(rs.getInt(15));

                long newPLPDpID = rs.getLong(16);
                // Only the first line of each run of equal distribution-point list ids builds a
                // new plpdp, adds its id to plpdIds and goes into sdlPLPD. Later lines in the run
                // share that object. Because of this, fillPlpdAmounts and fillMaxOrderQty only see
                // the first line per list.
                if (plpdp == null || plpdp.getID() != newPLPDpID) {
                    plpdp = createPLPD(rs, lang, newPLPDpID);
                    plpdIds += String.valueOf(plpdp.getID()) + ",";
                    sdlPLPD.add(sdl);
                    loadPLPDExtraInfo(sdlLoadDTO.isLine(), rs, plpdp, sd, sdlDeliveryDaysHM, plpdDeliveryDaysHM);
                } else if (sdlLoadDTO.isLine())
                    sd.setDistributionPoint(plpdp.getDistributionPoint());

                sdl.setProductListPerDistrPoint(plpdp);
                // Every row gets its own StandardDelivery; its id comes from the row even when
                // plpdp is reused.
                sd.setID(rs.getLong(33));

                sdl.setStandardDelivery(sd);

                long plpcID = rs.getLong(34);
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
                // These flag columns are compared with "Y" on the value read, so a NULL in them
                // throws instead of mapping to false.
                sdl.setAverageBasedStandard(rs.getString(55).equals("Y"));
                sdl.getProductListPerDistrPoint().getProduct().setTypeOfMerchandise(rs.getInt(57));
                sdl.setRenewal(rs.getString(58).equals("Y"));
                sdl.setRenewalStartDate(rs.getDate(59));
                sdl.setRenewalEndDate(rs.getDate(60));
                sdl.setRenewalStandardDeliveryLineID(rs.getLong(61));
                sdl.getProductListPerDistrPoint().setFreeOfChargeQuantity(rs.getInt(62));

                int n = rs.getInt(63);
                sdl.setInvFreqNo(getPriceInvoiceFreqFromInvFreq(n));

                sdl.getProductListPerDistrPoint().setFreeQtyFrequency(rs.getInt(64));
                sdl.getProductListPerDistrPoint().setContractPeriod(rs.getInt(65));
                sdl.getProductListPerDistrPoint().setProlongationPeriod(rs.getInt(66));
                sdl.getProductListPerDistrPoint().setCancelAdvancePeriod(rs.getInt(67));
                sdl.setRenewalDone((rs.getString(68).equalsIgnoreCase("Y")));
                sdl.getProductListPerDistrPoint().getProduct().setActive((rs.getString(69).equalsIgnoreCase("Y")));
                sdl.getProductListPerDistrPoint().getFinishingMethod().setActive((rs.getString(70).equalsIgnoreCase("Y")));

                sdl.setSdlDetailsQty(rs.getInt(71));

                sdl.getProductListPerDistrPoint().getProduct().getProductGroup().setCode(rs.getString(72));
                sdl.getProductListPerDistrPoint().getProduct().getProductGroup()
                        .addDescription(new DescriptionObject('X', lang, rs.getString(73)));
                sdl.getProductListPerDistrPoint().getProduct().setPackingGroup(rs.getInt(74));
                sdl.getProductListPerDistrPoint().getProduct().setPackingProductType(rs.getInt(75));

                // the remaining columns depend on the active modules
                int index = 76;
                if (hasWebPlannedData) {
                    sdl.getProductListPerDistrPoint().setDelQtyPrevYear(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setPrevYear(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setPlannedDelQtyCurrentYear(rs.getInt(index++));
                }
                if (hasAverageBasedStandards) {
                    sdl.setRecalculateStdDeliveryQty("Y".equals(rs.getString(index++)));
                }
                if (hasAverageBasedNormStock) {
                    sdl.setRecalculateMinStockQty("Y".equals(rs.getString(index++)));
                    int minAmt = rs.getInt(index++);
                    // wasNull() reflects the getInt just before it, so a NULL min or max stock
                    // becomes null rather than 0.
                    sdl.setMinStockQty(rs.wasNull() ? null : Integer.valueOf(minAmt));
                    int maxAmt = rs.getInt(index++);
                    sdl.setMaxStockQty(rs.wasNull() ? null : Integer.valueOf(maxAmt));
                }

                // The web user, first-delivery quantity and percentage columns are read only for
                // lines that have a product list per customer. For other lines, index is left
                // pointing before them; nothing after this block reads by index.
                if (sdl.getProductListPerCustomerID() > 0) {
                    sdl.setProductListPerCustomer(new ProductListPerCustomer(sdl.getProductListPerCustomerID()));
                    WEBUser webUser = new WEBUser(rs.getLong(index++));
                    webUser.setLoginName(rs.getString(index++));
                    sdl.setWebUser(webUser);
                    sdl.setQtyFirstDelivery(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setBillingPercentage(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().setDeliveryPercentage(rs.getInt(index++));

                    // Setting loadPLPC to true mutates the caller's DTO for all following rows and
                    // any later use of it. The SQL was already built from the earlier value.
                    sdlLoadDTO.setLoadPLPC(true);
                    index = loadPLPCInfoForSDL(sdlLoadDTO.isLoadAditional(), sdlLoadDTO.isLoadPLPC(), rs, isFreeOfChargeInCplPerDate, sdl, index);

                    // Skips three columns that loadPLPCInfoForSDL does not consume. This must
                    // change if the number of product-list-per-customer columns in the select
                    // changes.
                    index++;
                    index++;
                    index++;

                    ProductListPerCustomer plpc = sdl.getProductListPerCustomer();
                    // Rent is shown only for billing method 1 when the product list does not
                    // change per week.
                    boolean showRent = plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek();
                    sdl.setShowRent(showRent);
                }

                sdl.setTemporaryDeliveryStops(new ArrayList<>());
                sdl.setTemporaryRentStops(new ArrayList<>());
                // This dereferences the product list per customer for every row, including rows
                // where no product list per customer id was set above.
                sdl.getProductListPerCustomer().setCustomer(new Customer(customerID));

                resultArrayList.add(sdl);
            }

            // drop the trailing comma and close the id list
            if (plpdIds.length() > 1)
                plpdIds = plpdIds.substring(0, plpdIds.lastIndexOf(',')) + ")";

            fillTmpDeliveryStop(resultArrayList, sdlLoadDTO.getId(), sdlLoadDTO.isLine(), sdlLoadDTO.getDate());
            final String sqlDelAmount = getSqlDelAmount(getSDLSelectIn(sdlLoadDTO.isLine(), sdlLoadDTO.getDate()));
            // Reuses the same connection, result set and statement variables; the finally block
            // closes only those still held here.
            fillAllAmounts(resultArrayList, con, rs, stmt, sqlDelAmount, sdlLoadDTO.getId(), sdlLoadDTO.getDate());
            fillTmpRentStop(resultArrayList, sdlLoadDTO.getId(), sdlLoadDTO.isLine(), sdlLoadDTO.getDate());
            fillStandardDeliveryAmntDetails(resultArrayList, sdlLoadDTO.getId(), sdlLoadDTO.isLine(), sdlLoadDTO.getDate());

            if (plpdIds.length() > 1) {
                fillPlpdAmounts(sdlPLPD, plpdIds);
                fillMaxOrderQty(sdlPLPD, plpdIds);
            }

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

}
