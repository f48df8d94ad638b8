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

/**
 * Repository over STANDARDDELIVERYLINE rows. The insert, update and delete SQL and the LOAD query
 * are fixed here, so column order must stay in step with how rows are bound and read.
 */
@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDSeason pdSeason;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartment pdDepartment;
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDTemporaryRentStop pdTemporaryRentStop;
    private IPDStockCountScheduleDist pdStockCountScheduleDist;
    private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
    private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private final NumberFormat nf0;
    private final SimpleDateFormat dateFormatLog = new SimpleDateFormat("dd-MM-yyyy");

    public PDStandardDeliveryLine() {

        // The insert lists 25 columns against getParams(25). The update sets 24 columns in the
        // same order minus the id, then binds the id last as parameter 25, so adding a column
        // means changing both statements and the count.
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

        // The derived Y/N flag sits between renewalstddeliveryline_id and recalculateminstockqty,
        // so it is column 21 of 25 read by position. Inserting a column before it shifts every
        // later index.
        LOAD
                = "select standarddeliveryline_id, standarddelivery_id, productlistperdistribpoint_id, location "
                + "\t, remarkforpackinginstructions, season_id, fixedrentquantity, dateactive, dateinactive, deliveryscheme_id "
                + "\t, productlistpercustomer_id, systemuser_id, timestamp "
                + "\t, qtyfreeofcharge, freeqtyfrequency, averagebasedstandard, renewal, renewalstartdate, renewalenddate, renewalstddeliveryline_id "
                // Y/N flag: whether another line renews this one; derived on load, not written by insert/update
                + " , (case when exists (select 1 from standarddeliveryline sdl2 where sdl2.renewalstddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id) then 'Y' else 'N' end) "
                + " , recalculateminstockqty, recalculatestddeliveryqty, minstockqty, maxstockqty "
                + "from STANDARDDELIVERYLINE where standarddeliveryline_id = ? ";
        // FOR UPDATE locks the row until the transaction ends, so the user and timestamp read here
        // cannot change before the write that follows.
        LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STANDARDDELIVERYLINE where standarddeliveryline_id = ? for update ";
        TABLENAME = "STANDARDDELIVERYLINE";
        TABLENAME_ID = "STANDARDDELIVERYLINE_ID";
        // Formats whole numbers without grouping, e.g. 1234.6 becomes "1235" rather than
        // "1,234.6". Parsing stops at the fraction.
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
     * Returns either nothing or one extra column with its own leading comma. The subquery refers
     * to the outer alias sdl, so the enclosing query must name the table sdl. A missing or
     * non-flagged customer product gives 0.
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
     * Loads all lines of one standard delivery. Only the id is set, so every other load option
     * keeps its default.
     */
    @Override
    public ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID)
            throws ServerArchipelException {
        DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
        sdlLoadDTO.setId(standardDeliveryID);
        return loadAll(sdlLoadDTO);
    }
}
