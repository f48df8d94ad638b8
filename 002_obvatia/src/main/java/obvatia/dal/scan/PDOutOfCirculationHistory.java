/*
 * Reads and writes rows of the OUTOFCIRCULATIONHISTORY table and turns them into
 * OutOfCirculationHistory objects or flat DTOs for the other layers. Single-row create, store,
 * load and remove run on the SQL templates set in the constructor; createOrStore and loadInfo bind
 * and read their placeholders and columns strictly by position. The list queries join lookup
 * tables and pull descriptions in the session language, and the Perf variants hand a bare
 * FROM/WHERE body to persistenceDelegateHelper to build the final SQL. The invoicing queries lock
 * lines that have no invoice header yet, and setLinesToInvoiced later writes the header back onto
 * them. Across all methods a NULL residual value or packing note is held as -999, and a NULL
 * invoice header as 0.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.OutOfCirculationHistoryDTO;
import obvatia.bl.scan.OutOfCirculationRestockingHistoryDTO;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.VOutOfCirculationHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for outofcirculationhistory database table.
 * 
 */
@Repository
public final class PDOutOfCirculationHistory extends PersistenceDelegate<OutOfCirculationHistory> implements IPDOutOfCirculationHistory
{

    /**
     * Fills the inherited SQL templates; the column order in CREATE, STORE and LOAD is the
     * positional contract that createOrStore and loadInfo follow, so a column added here must be
     * added at the same position there.
     */
    public PDOutOfCirculationHistory() 
    {
        // Lists 43 columns and 43 placeholders; createOrStore binds the generated ID first and
        // then 42 values in exactly this order.
        CREATE = "insert into OUTOFCIRCULATIONHISTORY (outofcirculationhistory_id, processbusinessunit_id, forbusinessunit_id, "
                 + "uniqueitem_link_id, outofcircdate, incircdate " + "	, reasoncode_id, quantity, outofcircyear, outofcircweek, outofcircday, weeksinuseprevissue "
                 + "	, weeksinusethisissue, normlifetime, enddatefullrent, theoreticalpercentage, enteredpercentage, tobechargedpercentage "
                 + "	, ragreason_id, customer_link_id, status, weareremployment_link_id, distributionpoint_link_id, invoiceheader_id "
                 + "	, product_link_id, workstationcode, customerowned, customerrelated, qualitygrade_id, residualvalue "
                 + "	, currency_id, invoicebusinessunit_id, systemuser_id, timestamp, primaryid, sizedefinition_link_id "
                 + "	, amount, stockroom_id, chargetype, rowcode, locationcode, packingnote_id, areacode) values " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
                 + "	, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
                 + "	, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + "	, ?, ?, ?, ?, ?, ?, ?)";

        // Uses the same 42 value columns as CREATE minus the ID, with the record ID bound last for
        // the WHERE clause, which is why createOrStore appends po.getID() only when it is not
        // creating.
        STORE = "update OUTOFCIRCULATIONHISTORY set processbusinessunit_id = ?, forbusinessunit_id = ?, uniqueitem_link_id = ?, outofcircdate = ?, "
                + " " + "	incircdate = ?, reasoncode_id = ?, quantity = ?, outofcircyear = ?, outofcircweek = ?, outofcircday = ?, "
                + " " + "	weeksinuseprevissue = ?, weeksinusethisissue = ?, normlifetime = ?, enddatefullrent = ?, theoreticalpercentage = ?, enteredpercentage = ?, "
                + " "
                + "	tobechargedpercentage = ?, ragreason_id = ?, customer_link_id = ?, status = ?, weareremployment_link_id = ?, distributionpoint_link_id = ?, "
                + " " + "	invoiceheader_id = ?, product_link_id = ?, workstationcode = ?, customerowned = ?, customerrelated = ?, qualitygrade_id = ?, "
                + " " + "	residualvalue = ?, currency_id = ?, invoicebusinessunit_id = ?, systemuser_id = ?, timestamp = ?, primaryid = ?, "
                + " " + "	sizedefinition_link_id = ?, amount = ?, stockroom_id = ?, chargetype = ?, rowcode = ?, locationcode = ?, packingnote_id = ?, "
                + "       areacode = ?   where outofcirculationhistory_id = ?";

        // loadInfo reads the result strictly by position, so column 1 is the ID, 2 the process
        // business unit and so on up to areacode at 43; reordering this list silently shifts every
        // value.
        LOAD = "select outofcirculationhistory_id, processbusinessunit_id, forbusinessunit_id, uniqueitem_link_id, outofcircdate, incircdate "
               + "	, reasoncode_id, quantity, outofcircyear, outofcircweek, outofcircday, weeksinuseprevissue "
               + "	, weeksinusethisissue, normlifetime, enddatefullrent, theoreticalpercentage, enteredpercentage, tobechargedpercentage "
               + "	, ragreason_id, customer_link_id, status, weareremployment_link_id, distributionpoint_link_id, invoiceheader_id "
               + "	, product_link_id, workstationcode, customerowned, customerrelated, qualitygrade_id, residualvalue "
               + "	, currency_id, invoicebusinessunit_id, systemuser_id, timestamp, primaryid, sizedefinition_link_id "
               + "	, amount, stockroom_id, chargetype, rowcode, locationcode, packingnote_id, areacode "
               + "from OUTOFCIRCULATIONHISTORY where outofcirculationhistory_id = ? ";

        // Deletes by primary key only; no dependent rows are touched by this statement.
        REMOVE = "delete from OUTOFCIRCULATIONHISTORY where outofcirculationhistory_id = ?";
    }

    /**
     * This method is used to handle custom run-time actions that must be taken for creating persistent object
     * 
     * @param po - Persistent object being created
     * @throws ServerArchipelException
     */
    protected void actionsBeforeCreatePO(OutOfCirculationHistory po) throws ServerArchipelException
    {
        // The cast is redundant because the parameter is already typed, but it leaves the body
        // identical to the store hook below.
        OutOfCirculationHistory och = (OutOfCirculationHistory) po;

        // Derives the invoicing business unit from the product settings for this customer only
        // when both customer and product are known and no unit was set yet, so an explicitly
        // chosen unit is never overwritten.
        if (och.getCustomer() != null && och.getProduct() != null && och.getInvoicedBusinessUnit() == null) och.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
                                                                                                         och.getCustomer().getID(),
                                                                                                         och.getProduct().getID()));

        // Falls back to the session's current business unit, so after this hook the invoiced
        // business unit is set whenever either lookup gives a value; for example a record without
        // a product always ends up with the session unit.
        if (och.getInvoicedBusinessUnit() == null) och.setInvoicedBusinessUnit(getSession().getCurrentBusinessUnit());
    }

    /**
     * This method is used to handle custom run-time actions that must be taken whenever a persistent object is about to be STOREd
     * 
     * @param po The persistent object instance to be updated
     * @throws ServerArchipelException If anything goes wrong
     */
    protected void actionsBeforeStorePO(OutOfCirculationHistory po) throws ServerArchipelException
    {
        // Storing applies the same defaulting as creating, so an update that cleared the invoiced
        // business unit gets it derived again instead of writing NULL.
        this.actionsBeforeCreatePO(po);

    }

    /**
     * This method is used for getting the collection with business objects for the specified <code>OutOfCirculationHistory</code> object.
     * 
     * @param sc
     *            the <code>SelectionCriteria</code> object that specifies the where clause for the SQL statement
     * @return Collection of objects corresponding to the selected criteria
     * 
     * @throws ServerArchipelException if anything goes wrong
     */
    public ArrayList<OutOfCirculationHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // The connection belongs to the current Transaction and is not closed here; only the
        // statement and result set are released in the finally block.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null if the failure happens before the query runs; the method then returns null
        // once the exception handler returns.
        ArrayList<OutOfCirculationHistory> al = null;

        try
        {
            // The mapping loop reads this select purely by position from 1 to 74, assuming each
            // getCFsDescriptionSubSelect call adds one column; product_link, customer_link and
            // reasoncode are inner joined in the WHERE clause, so a history row lacking any of
            // them is never returned, while the other lookups are outer joins that may yield
            // NULLs.
            String sqlStatement = "select oh.outofcirculationhistory_id, oh.processbusinessunit_id, oh.forbusinessunit_id,"
                                  + " oh.uniqueitem_link_id, oh.outofcircdate, oh.incircdate, oh.reasoncode_id, "
                                  + " oh.quantity, oh.outofcircyear, oh.outofcircweek, oh.outofcircday, "
                                  + " oh.weeksinuseprevissue, oh.weeksinusethisissue, oh.normlifetime, "
                                  + " oh.enddatefullrent, oh.theoreticalpercentage, oh.enteredpercentage, "
                                  + " oh.tobechargedpercentage, oh.ragreason_id, oh.customer_link_id, oh.status, "
                                  + " oh.weareremployment_link_id, oh.distributionpoint_link_id, "
                                  + " oh.invoiceheader_id, oh.product_link_id, oh.workstationcode, "
                                  + " oh.customerowned, oh.customerrelated, oh.qualitygrade_id, oh.residualvalue, "
                                  + " oh.currency_id, oh.systemuser_id, oh.timestamp, ui.poolitem,ui.uniqueitem_id, ui.primaryid, ri.raggeditem_id, ri.primaryid , "
                                  + " cust.customer_id, cust.customernumber,cust.name , wearer.weareremployment_id, "
                                  + " wearer.wearernumber, wearer.wearername, prod.code, prod.product_link_id, "
                                  + getCFsDescriptionSubSelect("OH.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + ", oh.invoicebusinessunit_id, "
                                  + getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + ", bu.code,bu.description,oh.primaryid,oh.sizedefinition_link_id , oh.amount, reasoncode.code,oh.chargetype, size2.sizedefinition_link_id,size2.code, "
                                  + getCFsDescriptionSubSelect("SIZE2.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + ", oh.qualitygrade_id,q.code,oh.stockroom_id,s.code,oh.currency_id,currency.code,invoiceheader.invoicenumber, oh.rowcode, oh.locationcode, "
                                  + getCFsDescriptionSubSelect("oh.ragreason_id", "RAGREASON", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + ", ragreason.code , ragreason.bypasscustomerinsurance, distrpnt.distributionpointnumber , packingnote_id, areacode from outofcirculationhistory oh  "
                                  + "    left outer join "
                                  + "                (uniqueitem_link uil "
                                  + "                   left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id "
                                  + "    			   left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id ) "
                                  + "            on oh.uniqueitem_link_id = uil.uniqueitem_link_id "
                                  + "      left outer join invoiceheader on oh.invoiceheader_id = invoiceheader.invoiceheader_id  "
                                  + "       left outer join weareremployment_link wearer on oh.weareremployment_link_id = wearer.weareremployment_link_id  "
                                  + "       left outer join businessunit bu on oh.invoicebusinessunit_id = bu.businessunit_id "
                                  + "      left outer join sizedefinition_link size2 on oh.sizedefinition_link_id = size2.sizedefinition_link_id "
                                  + "      left outer join qualitygrade q on oh.qualitygrade_id = q.qualitygrade_id  "
                                  + "       left outer join stockroom s on oh.stockroom_id = s.stockroom_id  "
                                  + "       left outer join currency on oh.currency_id = currency.currency_id "
                                  + "      left outer join ragreason on oh.ragreason_id = ragreason.ragreason_id "
                                  + "      left outer join distributionpoint_link distrpnt on oh.distributionpoint_link_id = distrpnt.distributionpoint_link_id  "
                                  + "  , product_link prod, customer_link cust, reasoncode where oh.product_link_id = prod.product_link_id and "
                                  + "      oh.customer_link_id = cust.customer_link_id and " + "      oh.reasoncode_id = reasoncode.reasoncode_id ";

            // getSQLWhere turns the selection criteria into a WHERE fragment, using the column
            // names from getDBColumnByProperty, or returns null when there are no criteria.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
            {
                // The base statement already ends in a WHERE with the join conditions, so the
                // criteria are appended with AND rather than starting a new WHERE.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Variables are bound only when a fragment exists, so the number of bound values
            // matches the placeholders getSQLWhere produced.
            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // getFetchSize only sizes the list up front; the driver may report 0, which still
            // gives a valid empty list that grows as rows are added.
            al = new ArrayList<OutOfCirculationHistory>(rs.getFetchSize());

            while (rs.next())
            {
                // The ID from column 1 is the primary key, so the object is created already
                // identified and its other fields are filled from the joined columns below.
                long id = rs.getLong(1);
                OutOfCirculationHistory outofcirculationhistory = new OutOfCirculationHistory(id);
                long processBusinessUnitId = rs.getLong(2);

                // getLong returns 0 for SQL NULL, so wasNull right after each read is what tells a
                // missing reference apart from ID 0; the check must follow its own getLong with no
                // other read in between.
                if (rs.wasNull())
                {
                    outofcirculationhistory.setProcessBusinessUnit(null);
                }
                else
                {
                    outofcirculationhistory.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitId));
                }

                long forBusinessUnitId = rs.getLong(3);

                if (rs.wasNull())
                {
                    outofcirculationhistory.setForBusinessUnit(null);
                }
                else
                {
                    outofcirculationhistory.setForBusinessUnit(new BusinessUnit(forBusinessUnitId));
                }

                // Out-of-circulation date is read as a Timestamp to keep its time of day, while
                // the in-circulation date keeps only the date part.
                outofcirculationhistory.setOutOfCircDate(rs.getTimestamp(5));

                outofcirculationhistory.setInCircDate(rs.getDate(6));
                long reasonCodeId = rs.getLong(7);

                if (rs.wasNull())
                {
                    outofcirculationhistory.setReasonCode(null);
                }
                else
                {
                    outofcirculationhistory.setReasonCode(new ReasonCode(reasonCodeId));
                }
                // The description (column 47) and code (column 55) come from the reasoncode join
                // and subselect, and are attached only when a reason code ID was present.
                if (outofcirculationhistory.getReasonCode() != null)
                {
                    //description
                    outofcirculationhistory.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(47)));
                    outofcirculationhistory.getReasonCode().setCode(rs.getString(55));

                }
                outofcirculationhistory.setQuantity(rs.getInt(8));

                outofcirculationhistory.setOutOfCircYear(rs.getInt(9));

                outofcirculationhistory.setOutOfCircWeek(rs.getInt(10));

                outofcirculationhistory.setOutOfCircDay(rs.getInt(11));
                outofcirculationhistory.setWeeksInUsePrevIssue(rs.getInt(12));

                outofcirculationhistory.setWeeksInUseThisIssue(rs.getInt(13));
                outofcirculationhistory.setNormLifeTime(rs.getInt(14));

                outofcirculationhistory.setEndDateFullRent(rs.getDate(15));

                outofcirculationhistory.setTheoreticalPercentage(rs.getDouble(16));

                outofcirculationhistory.setEnteredPercentage(rs.getDouble(17));

                outofcirculationhistory.setToBeChargePercentage(rs.getDouble(18));
                // Rag reason is optional because ragreason is outer joined; its description, code
                // and bypass flag are read only when the ID is not NULL.
                long ragReasonId = rs.getLong(19);

                if (rs.wasNull())
                {
                    outofcirculationhistory.setRagReason(null);
                }
                else
                {
                    outofcirculationhistory.setRagReason(new RagReason(ragReasonId));
                }

                if (outofcirculationhistory.getRagReason() != null)
                {
                    //description
                    outofcirculationhistory.getRagReason().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(69)));
                    outofcirculationhistory.getRagReason().setCode(rs.getString(70));
                    // Column 71 is numeric; only the value 1 counts as bypassing the customer
                    // insurance, so NULL (read as 0) or any other value gives false.
                    outofcirculationhistory.getRagReason().setBypassCustomerInsurance(rs.getInt(71) == 1);

                }

                outofcirculationhistory.setStatus(rs.getInt(21));
                long distributionPointId = rs.getLong(23);

                if (rs.wasNull())
                {
                    outofcirculationhistory.setDistributionPoint(null);
                }
                else
                {
                    outofcirculationhistory.setDistributionPoint(new DistributionPoint(distributionPointId));
                }

                // A NULL invoice header becomes 0, the value createOrStore turns back into NULL,
                // so 0 means not yet invoiced.
                long invoiceHeaderId = rs.getLong(24);
                if (rs.wasNull())
                {
                    invoiceHeaderId = 0;
                }
                outofcirculationhistory.setInvoiceHeaderID(invoiceHeaderId);

                outofcirculationhistory.setWorkstationCode(rs.getString(26));

                // The flag columns hold Y/N text; anything other than exactly "Y", including NULL,
                // reads as false.
                outofcirculationhistory.setCustomerOwned("Y".equals(rs.getString(27)));
                outofcirculationhistory.setCustomerRelated("Y".equals(rs.getString(28)));
                long qualityGradeId = rs.getLong(29);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setQualityGrade(null);
                }
                else
                {
                    outofcirculationhistory.setQualityGrade(new QualityGrade(qualityGradeId));
                }

                // getDouble returns 0 for NULL, so -999 is set afterwards to keep a NULL residual
                // value distinct from a real zero; createOrStore and setLinesToInvoiced write NULL
                // again for -999.
                outofcirculationhistory.setResidualValue(rs.getDouble(30));
                if (rs.wasNull()) outofcirculationhistory.setResidualValue(-999);
                long currencyId = rs.getLong(31);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setCurrency(null);
                }
                else
                {
                    outofcirculationhistory.setCurrency(new Currency(currencyId));
                }
                outofcirculationhistory.setSystemUserID(rs.getLong(32));
                outofcirculationhistory.setTimestamp(rs.getTimestamp(33));
                // Customer data comes from the customer_link join (columns 39 to 41) instead of
                // the history's own customer_link_id, so the object also carries number and name.
                long custId = rs.getLong(39);
                if (!rs.wasNull())
                {
                    Customer cust = new Customer(custId);
                    cust.setNumber(rs.getLong(40));
                    cust.setName(rs.getString(41));
                    outofcirculationhistory.setCustomer(cust);
                }
                else
                {
                    outofcirculationhistory.setCustomer(null);
                }

                // The wearer employment gets a fresh Wearer holding only the full name (column 44)
                // and wearer number (column 43) from the joined link row.
                long wearerEmpl = rs.getLong(42);

                if (!rs.wasNull())
                {
                    WearerEmployment wel = new WearerEmployment(wearerEmpl);
                    wel.setWearer(new Wearer());
                    wel.getWearer().setFullName(rs.getString(44));
                    wel.getWearer().setWearerNumber(rs.getLong(43));
                    outofcirculationhistory.setWearerEmployment(wel);

                }
                else
                {
                    outofcirculationhistory.setWearerEmployment(null);
                }

                // The unique item link may point to a unique item, a ragged item or neither; for a
                // unique item, poolitem 1 builds a UniqueItemPool and any other value a
                // UniqueItemNonPool.
                long uiID = rs.getLong(35);
                if (!rs.wasNull())
                {
                    int poolItem = rs.getInt(34);
                    if (poolItem == 1)
                        outofcirculationhistory.setUniqueItem(new UniqueItemPool(uiID));
                    else
                        outofcirculationhistory.setUniqueItem(new UniqueItemNonPool(uiID));
                    outofcirculationhistory.getUniqueItem().setPrimaryID(rs.getString(36));
                }
                // When the link also names a ragged item, it replaces the unique item set above;
                // when neither exists the unique item is left as the constructor made it.
                long riID = rs.getLong(37);
                if (!rs.wasNull())
                {
                    outofcirculationhistory.setUniqueItem(new UniqueItemNonPool(riID));
                    outofcirculationhistory.getUniqueItem().setPrimaryID(rs.getString(38));
                }
                // Product code comes from column 45 and its description from the subselect in
                // column 49, attached in the session language.
                long prodId = rs.getLong(46);
                if (!rs.wasNull())
                {
                    Product prod = new Product(prodId);
                    prod.setCode(rs.getString(45));
                    String prodDesc = rs.getString(49);
                    prod.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), prodDesc));
                    outofcirculationhistory.setProduct(prod);
                }
                else
                    outofcirculationhistory.setProduct(null);

                // The invoiced business unit is read from column 48 and, when present, gets code
                // and description from the businessunit join in columns 50 and 51.
                long invoicedBusinessUnitId = rs.getLong(48);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setInvoicedBusinessUnit(null);
                }
                else
                {
                    outofcirculationhistory.setInvoicedBusinessUnit(new BusinessUnit(invoicedBusinessUnitId));
                    outofcirculationhistory.getInvoicedBusinessUnit().setCode(rs.getString(50));
                    outofcirculationhistory.getInvoicedBusinessUnit().setDescription(rs.getString(51));
                }

                // Column 52 is the history row's own primary ID, separate from the unique or
                // ragged item primary IDs read earlier.
                outofcirculationhistory.setPrimaryID(rs.getString(52));

                // Sets a size definition from the raw column first, which the joined size row read
                // next replaces or clears.
                outofcirculationhistory.setSizeDefinition(new SizeDefinition(rs.getLong(53)));
                outofcirculationhistory.setAmount(rs.getDouble(54));

                outofcirculationhistory.setChargeType(rs.getInt(56));
                // When the sizedefinition_link join finds no row the size is cleared to null even
                // though a raw ID was set above, so callers must expect null here.
                long sizeDefinitionId = rs.getLong(57);

                if (rs.wasNull())
                {
                    outofcirculationhistory.setSizeDefinition(null);
                }
                else
                {
                    outofcirculationhistory.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
                    outofcirculationhistory.getSizeDefinition().setCode(rs.getString(58));
                    String sizeDesc = rs.getString(59);
                    outofcirculationhistory.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), sizeDesc));

                }
                // Column 60 repeats oh.qualitygrade_id, so this replaces the grade set earlier
                // with one that also carries its code from the qualitygrade join.
                long joinedQualityGradeId = rs.getLong(60);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setQualityGrade(null);
                }
                else
                {
                    outofcirculationhistory.setQualityGrade(new QualityGrade(joinedQualityGradeId));
                    outofcirculationhistory.getQualityGrade().setCode(rs.getString(61));
                }

                // Stock room is optional; only when present is its code read from the stockroom
                // join.
                long stockRoomId = rs.getLong(62);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setStockRoom(null);
                }
                else
                {
                    outofcirculationhistory.setStockRoom(new StockRoom(stockRoomId));
                    outofcirculationhistory.getStockRoom().setCode(rs.getString(63));
                }

                // Column 64 repeats oh.currency_id, so this replaces the earlier currency with one
                // that also carries its code.
                long joinedCurrencyId = rs.getLong(64);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setCurrency(null);
                }
                else
                {
                    outofcirculationhistory.setCurrency(new Currency(joinedCurrencyId));
                    outofcirculationhistory.getCurrency().setCode(rs.getString(65));
                }

                // Invoice number comes from the outer joined invoiceheader, so an uninvoiced row
                // yields 0 here.
                outofcirculationhistory.setInvoiceNumber(rs.getLong(66));

                outofcirculationhistory.setRowCode(rs.getString(67));
                outofcirculationhistory.setLocationCode(rs.getString(68));
                // The distribution point number is copied only onto a point that was already
                // created from column 23, so a row without one keeps no point.
                if (outofcirculationhistory.getDistributionPoint() != null)
                {
                    outofcirculationhistory.getDistributionPoint().setDistributionPointNumber(rs.getLong(72));
                }

                // Like the residual value, a NULL packing note becomes -999 so that createOrStore
                // can write NULL back for it.
                long packingNoteId = rs.getLong(73);
                if (rs.wasNull())
                {
                    outofcirculationhistory.setPackingNoteID(-999);
                }
                else
                {
                    outofcirculationhistory.setPackingNoteID(packingNoteId);
                }
                outofcirculationhistory.setAreaCode(rs.getString(74));

                al.add(outofcirculationhistory);
            }
        }
        catch (SQLException e)
        {
            // Only SQLException is caught here; if the handler returns, the method goes on to
            // return whatever list was built so far.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {

            // Closing in finally releases the statement and result set on success and failure
            // alike, while the shared connection stays open.
            DbUtils.close(rs, stmt);
        }

        return al;
    } 

    /**
     * This method if used for obtaining the collection of <code>OutOfCirculationRestockingHistoryDTO</code> object
     * 
     * @param sc
     *            Selection criterion for the SQL statement
     * @return Collection DTO for <code>OutOfCirculationHistory</code>
     */
    public ArrayList getRestockingCollectionPerf(SelectionCriteria sc) throws ServerArchipelException
    {
        // Builds lightweight restocking DTOs instead of full objects, which lets the caller page
        // or count through persistenceDelegateHelper.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            // Holds only the FROM and WHERE part; the select list is passed separately so
            // prepareDynamicSql can combine them with the row-load or count form.
            String sqlStatement = "  from outofcirculationhistory oh" + "   left outer join"
                                  + "(uniqueitem_link uil" + "   left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id"
                                  + "   left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id)" + " on oh.uniqueitem_link_id = uil.uniqueitem_link_id"
                                  + "   left outer join invoiceheader on oh.invoiceheader_id = " + "                                   invoiceheader.invoiceheader_id"
                                  + "   left outer join weareremployment_link wearer on oh.weareremployment_link_id = "
                                  + "                                                  wearer.weareremployment_link_id" + "   left outer join businessunit bu on oh.invoicebusinessunit_id = "
                                  + "                                     bu.businessunit_id"
                                  + "   left outer join sizedefinition_link size2 on oh.sizedefinition_link_id = "
                                  + "                                               size2.sizedefinition_link_id"
                                  + "   left outer join ragreason on oh.ragreason_id = ragreason.ragreason_id"
                                  + "   left outer join distributionpoint_link distrpnt on oh.distributionpoint_link_id = " + "                                                     distrpnt.distributionpoint_link_id"
                                  + "   left outer join qualitygrade q on oh.qualitygrade_id = q.qualitygrade_id" + "   left outer join stockroom s on oh.stockroom_id = s.stockroom_id"
                                  + "   left outer join currency on oh.currency_id = currency.currency_id" + "     ,"
                                  + " product_link prod, " + " customer_link cust, " + " reasoncode " + " where oh.product_link_id = prod.product_link_id   "
                                  + " and oh.customer_link_id = cust.customer_link_id   " + " and oh.reasoncode_id = reasoncode.reasoncode_id ";

            // The DTO constructor and the cost center lookup read these columns by position 1 to
            // 37; the nvl prefers the history's own primary ID, then the unique item's, then the
            // ragged item's.
            String fixedColumns = " oh.outofcirculationhistory_id, " + "       oh.systemuser_id, " + "       oh.timestamp, " + "       oh.outofcircdate, "
                                  + "       cust.customernumber, " + "       cust.name, " + "       wearer.wearernumber, " + "       wearer.wearername, "
                                  + "       nvl(oh.primaryid, nvl(ui.primaryid, ri.primaryid)), " + "       prod.code prodcode, "
                                  + getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " proddesc, " + "       reasoncode.code rccode, "
                                  + getCFsDescriptionSubSelect("OH.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " rcdesc, " + "       oh.quantity, " + "       oh.incircdate, " + "       oh.outofcircyear, "
                                  + "       oh.outofcircweek, " + "       oh.outofcircday, " + "       oh.status, " + "       oh.residualvalue, "
                                  + "       bu.code bucode, " + "       bu.description budesc, "
                                  + "       oh.amount, " + "       currency.code cucode, " + "       oh.customerowned, "
                                  + "       oh.customerrelated, " + "       size2.code, "
                                  + getCFsDescriptionSubSelect("SIZE2.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " sdesc, " + "       q.code qcode, " + "       oh.workstationcode, " + "       s.code scode, "
                                  + "       invoiceheader.invoicenumber, " + "       oh.chargetype, " + "			oh.invoiceheader_id, " + "       wearer.distributionpoint_link_id we_dp_id, "
                                  + "       oh.distributionpoint_link_id oh_dp_id, " + "       oh.customer_link_id ";

            // Criteria follow the same AND pattern as getCollection, since the body already ends
            // in join conditions.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // The ID column is given as the key for the dynamic SQL, which also receives this
            // delegate, so the statement actually run depends on the criteria in sc.
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "oh.outofcirculationhistory_id", this);

            stmt = con.prepareStatement(sqlToExecute);

            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }

            // Called after the criteria are bound and in the same order in both Perf methods, so
            // any placeholders it fills follow those of the WHERE fragment.
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList();

            // For a count select the first row's first column is the count, returned as a single
            // Long; if no row comes back the method falls through to the mapping loop, which then
            // finds nothing.
            if (isCountSelect(sc))
            {
                if (rs.next())
                {
                    al.add(rs.getLong(1));
                    return al;
                }
            }

            OutOfCirculationRestockingHistoryDTO outofcirculationhistory = null;

            while (rs.next())
            {
                // Columns are passed in select-list order; columns 25 and 26 are Y/N text compared
                // without regard to case, so "y" also counts as true.
                outofcirculationhistory = new OutOfCirculationRestockingHistoryDTO(rs.getLong(1), rs.getLong(2), rs.getTimestamp(3), rs.getTimestamp(4), rs.getLong(5),
                        rs.getString(6), rs.getLong(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12), rs.getString(13),
                        rs.getInt(14), rs.getDate(15), rs.getInt(16), rs.getInt(17), rs.getInt(18), rs.getInt(19), rs.getDouble(20), rs.getString(21), rs.getString(22),
                        rs.getDouble(23), rs.getString(24), rs.getString(25).equalsIgnoreCase("Y"), rs.getString(26).equalsIgnoreCase("Y"), rs.getString(27),
                        rs.getString(28), rs.getString(29), rs.getString(30), rs.getString(31), rs.getLong(32), rs.getInt(33), rs.getLong(34));

                // The cost center is looked up by the wearer's distribution point first, then by
                // the history row's, and -1 when both are NULL; for example a row with wearer
                // point NULL and history point 812 uses 812.
                long distPointLinkID = rs.getLong(35); // wearer.distributionpoint_link_id
                if (rs.wasNull())
                {
                    distPointLinkID = rs.getLong(36); // oh.distributionpoint_link_id
                    if (rs.wasNull())
                    {
                        distPointLinkID = -1;
                    }
                }

                ArrayList cc = new ArrayList(2);
                // getHistoryCostCenter returns the code at index 0 and the description at index 1;
                // an empty list leaves both DTO fields unset.
                cc = pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(37)); // oh.customer_link_id
                if (!cc.isEmpty())
                {
                    outofcirculationhistory.setCostCenterCode((String) cc.get(0));
                    outofcirculationhistory.setCostCenterDesc((String) cc.get(1));
                }

                // ArrayList.add always returns true, so the loop ends only when the rows run out.
                if (!al.add(outofcirculationhistory))
                {
                    break;
                }
            }
        }

        catch (Exception e)
        {
            // Catches every exception, not only SQL errors, so casts or null values in the mapping
            // also go to the handler.
            ExceptionHandlerServer.handle(e);
        }

        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;

    }

    /**
     * This method if used for obtaining the collection of <code>OutOfCirculationHistoryDTO</code> object
     * 
     * @param sc
     *            Selection criterion for the SQL statement
     * @return Collection DTO for <code>OutOfCirculationHistory</code>
     */
    public ArrayList getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException
    {
        // Same flow as the restocking variant but builds OutOfCirculationHistoryDTO objects with
        // charging percentages and rag reason data.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            // Unlike the restocking body, this one has no qualitygrade, stockroom or currency
            // joins because the select list below uses none of their columns.
            String sqlStatement = "  from outofcirculationhistory oh" + "   left outer join invoiceheader on oh.invoiceheader_id = invoiceheader.invoiceheader_id"
                                  + "   left outer join"
                                  + "(uniqueitem_link uil" + "   left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id"
                                  + "   left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id)" + " on oh.uniqueitem_link_id = uil.uniqueitem_link_id"
                                  + "   left outer join weareremployment_link wearer on oh.weareremployment_link_id = "
                                  + "                                                  wearer.weareremployment_link_id" + "   left outer join businessunit bu on oh.invoicebusinessunit_id = "
                                  + "                                     bu.businessunit_id"
                                  + "   left outer join sizedefinition_link size2 on oh.sizedefinition_link_id = "
                                  + "                                               size2.sizedefinition_link_id"
                                  + "   left outer join ragreason on oh.ragreason_id = ragreason.ragreason_id"
                                  + "   left outer join distributionpoint_link distrpnt on oh.distributionpoint_link_id = " + "                                                     distrpnt.distributionpoint_link_id"
                                  + "," + "        product_link prod, " + " customer_link cust, " + " reasoncode" + "  where oh.product_link_id = prod.product_link_id    "
                                  + " and oh.customer_link_id = cust.customer_link_id   " + " and oh.reasoncode_id = reasoncode.reasoncode_id ";

            // Positions 1 to 36 are read in order by the DTO constructor and the lookups below,
            // with minimumamountcharged last at 36.
            String fixedColumns = " oh.outofcirculationhistory_id, " + "        oh.outofcircdate, " + "        cust.customernumber, " + "        cust.name, "
                                  + "        wearer.wearernumber, " + "        wearer.wearername, " + "        nvl(oh.primaryid, nvl(ui.primaryid, ri.primaryid)), "
                                  + "        prod.code prodcode,"
                                  + getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " proddesc, " + "        reasoncode.code rccode, "
                                  + getCFsDescriptionSubSelect("OH.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " rcdesc, " + "        oh.quantity, " + "        oh.theoreticalpercentage, " + "        oh.tobechargedpercentage, "
                                  + "        oh.enteredpercentage, " + "        oh.status, " + "        oh.systemuser_id, " + "        oh.timestamp, "
                                  + "        oh.enddatefullrent, " + "        oh.residualvalue, " + "        bu.code bucode, " + "        bu.description, "
                                  + "        oh.amount, " + "        oh.rowcode, " + "        oh.locationcode, "
                                  + "        oh.chargetype, " + "        ragreason.code rrcode, "
                                  + getCFsDescriptionSubSelect("oh.ragreason_id", "RAGREASON", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " rrdesc, " + "        size2.code, "
                                  + getCFsDescriptionSubSelect("SIZE2.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", String.valueOf(getSession().getCurrentLanguage().getID()))
                                  + " sdesc, " + "        distrpnt.distributionpointnumber, " + "        oh.invoiceheader_id, "
                                  + "        wearer.distributionpoint_link_id we_dp_id, " + "        oh.distributionpoint_link_id oh_dp_id, " + "        oh.customer_link_id, oh.minimumamountcharged ";

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "oh.outofcirculationhistory_id", this);

            stmt = con.prepareStatement(sqlToExecute);

            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }

            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList();

            if (isCountSelect(sc))
            {
                if (rs.next())
                {
                    al.add(rs.getLong(1));
                    return al;
                }
            }

            OutOfCirculationHistoryDTO outofcirculationhistory = null;

            while (rs.next())
            {
                // Column 36, the minimum amount charged flag, is read out of order as the last
                // constructor argument; only exactly "Y" makes it true.
                outofcirculationhistory = new OutOfCirculationHistoryDTO(rs.getLong(1), rs.getTimestamp(2), rs.getLong(3), rs.getString(4), rs.getLong(5), rs.getString(6),
                        rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11), rs.getInt(12), rs.getDouble(13), rs.getDouble(14),
                        rs.getDouble(15), rs.getInt(16), rs.getLong(17), rs.getTimestamp(18), rs.getDate(19), rs.getDouble(20), rs.getString(21), rs.getString(22), rs.getDouble(23),
                        rs.getString(24), rs.getString(25), rs.getInt(26), rs.getString(27), rs.getString(28), rs.getString(29), rs.getString(30), rs.getLong(31), rs.getLong(32), "Y".equals(rs.getString(36))); // minimumamountcharged

                // Same distribution point fallback as the restocking method, at positions 33 and
                // 34 because this select list is shorter.
                long distPointLinkID = rs.getLong(33); // wearer.distributionpoint_link_id
                if (rs.wasNull())
                {
                    distPointLinkID = rs.getLong(34); // oh.distributionpoint_link_id
                    if (rs.wasNull())
                    {
                        distPointLinkID = -1;
                    }
                }

                ArrayList cc = new ArrayList(2);
                // Column 35 is oh.customer_link_id, passed with the chosen point to fetch the cost
                // center code and description.
                cc = pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(35)); // oh.customer_link_id
                if (!cc.isEmpty())
                {
                    outofcirculationhistory.setCostCenterCode((String) cc.get(0));
                    outofcirculationhistory.setCostCenterDesc((String) cc.get(1));
                }

                if (!al.add(outofcirculationhistory))
                {
                    break;
                }
            }
        }

        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }

        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;

    }

    /**
     * This abstract method is used for loading the info into the specified <code>OutOfCirculationHistory</code> object.
     * 
     * @param stmt
     *            The prepared statement object
     * @param po
     *            The <code>OutOfCirculationHistory</code> object to be loaded with info
     */
    public void loadInfo(PreparedStatement stmt, OutOfCirculationHistory po) throws Exception
    {
        // Fills an existing object from the LOAD statement; the caller owns and closes the
        // statement, and only the result set is closed here.
        ResultSet rs = null;

        try
        {
            OutOfCirculationHistory outofcirculationhistory = (OutOfCirculationHistory) po;
            // The single placeholder of LOAD is the record ID, taken from the object being filled.
            stmt.setLong(1, outofcirculationhistory.getID());
            rs = stmt.executeQuery();

            // A missing row ends the load with NoDataFoundException instead of leaving the object
            // partly filled.
            if (rs.next() == false) throw new NoDataFoundException("", "");

            long processBusinessUnitId = rs.getLong(2);

            if (rs.wasNull())
            {
                outofcirculationhistory.setProcessBusinessUnit(null);
            }
            else
            {
                outofcirculationhistory.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitId));
            }

            long forBusinessUnitId = rs.getLong(3);

            if (rs.wasNull())
            {
                outofcirculationhistory.setForBusinessUnit(null);
            }
            else
            {
                outofcirculationhistory.setForBusinessUnit(new BusinessUnit(forBusinessUnitId));
            }
            // LOAD carries no pool flag, so any linked unique item is always built as
            // UniqueItemNonPool, holding only the link ID.
            long uniqueItemId = rs.getLong(4);

            if (rs.wasNull())
            {
                outofcirculationhistory.setUniqueItem(null);
            }
            else
            {
                outofcirculationhistory.setUniqueItem(new UniqueItemNonPool(uniqueItemId));
            }
            outofcirculationhistory.setOutOfCircDate(rs.getTimestamp(5));

            outofcirculationhistory.setInCircDate(rs.getDate(6));
            long reasonCodeId = rs.getLong(7);

            if (rs.wasNull())
            {
                outofcirculationhistory.setReasonCode(null);
            }
            else
            {
                outofcirculationhistory.setReasonCode(new ReasonCode(reasonCodeId));
            }
            outofcirculationhistory.setQuantity(rs.getInt(8));

            outofcirculationhistory.setOutOfCircYear(rs.getInt(9));

            outofcirculationhistory.setOutOfCircWeek(rs.getInt(10));

            outofcirculationhistory.setOutOfCircDay(rs.getInt(11));
            outofcirculationhistory.setWeeksInUsePrevIssue(rs.getInt(12));

            outofcirculationhistory.setWeeksInUseThisIssue(rs.getInt(13));

            outofcirculationhistory.setNormLifeTime(rs.getInt(14));

            outofcirculationhistory.setEndDateFullRent(rs.getDate(15));

            outofcirculationhistory.setTheoreticalPercentage(rs.getDouble(16));

            outofcirculationhistory.setEnteredPercentage(rs.getDouble(17));

            outofcirculationhistory.setToBeChargePercentage(rs.getDouble(18));
            long ragReasonId = rs.getLong(19);

            if (rs.wasNull())
            {
                outofcirculationhistory.setRagReason(null);
            }
            else
            {
                outofcirculationhistory.setRagReason(new RagReason(ragReasonId));
            }
            // Here the customer, wearer employment and product are built from the history's own
            // link IDs, without the names and codes that getCollection joins in.
            long customerId = rs.getLong(20);

            if (rs.wasNull())
            {
                outofcirculationhistory.setCustomer(null);
            }
            else
            {
                outofcirculationhistory.setCustomer(new Customer(customerId));
            }
            outofcirculationhistory.setStatus(rs.getInt(21));
            long wearerEmploymentId = rs.getLong(22);

            if (rs.wasNull())
            {
                outofcirculationhistory.setWearerEmployment(null);
            }
            else
            {
                outofcirculationhistory.setWearerEmployment(new WearerEmployment(wearerEmploymentId));
            }
            long distributionPointId = rs.getLong(23);

            if (rs.wasNull())
            {
                outofcirculationhistory.setDistributionPoint(null);
            }
            else
            {
                outofcirculationhistory.setDistributionPoint(new DistributionPoint(distributionPointId));
            }

            // A NULL invoice header is held as 0, matching getCollection and the reverse mapping
            // in createOrStore.
            long invoiceHeaderId = rs.getLong(24);
            if (rs.wasNull())
            {
                invoiceHeaderId = 0;
            }
            outofcirculationhistory.setInvoiceHeaderID(invoiceHeaderId);

            long productId = rs.getLong(25);
            if (rs.wasNull())
            {
                outofcirculationhistory.setProduct(null);
            }
            else
            {
                outofcirculationhistory.setProduct(new Product(productId));
            }
            outofcirculationhistory.setWorkstationCode(rs.getString(26));

            outofcirculationhistory.setCustomerOwned("Y".equals(rs.getString(27)));
            outofcirculationhistory.setCustomerRelated("Y".equals(rs.getString(28)));
            long qualityGradeId = rs.getLong(29);
            if (rs.wasNull())
            {
                outofcirculationhistory.setQualityGrade(null);
            }
            else
            {
                outofcirculationhistory.setQualityGrade(new QualityGrade(qualityGradeId));
            }
            // NULL residual value becomes -999, which createOrStore writes back as NULL, so a load
            // followed by a store keeps the column NULL.
            outofcirculationhistory.setResidualValue(rs.getDouble(30));
            if (rs.wasNull()) outofcirculationhistory.setResidualValue(-999);
            long currencyId = rs.getLong(31);
            if (rs.wasNull())
            {
                outofcirculationhistory.setCurrency(null);
            }
            else
            {
                outofcirculationhistory.setCurrency(new Currency(currencyId));
            }
            long invoicedBusinessUnitId = rs.getLong(32);
            if (rs.wasNull())
            {
                outofcirculationhistory.setInvoicedBusinessUnit(null);
            }
            else
            {
                outofcirculationhistory.setInvoicedBusinessUnit(new BusinessUnit(invoicedBusinessUnitId));
            }
            outofcirculationhistory.setSystemUserID(rs.getLong(33));
            outofcirculationhistory.setTimestamp(rs.getTimestamp(34));
            outofcirculationhistory.setPrimaryID(rs.getString(35));
            // A size definition is always set, with ID 0 when the column is NULL, because getLong
            // returns 0 for SQL NULL; createOrStore relies on it being non-null.
            outofcirculationhistory.setSizeDefinition(new SizeDefinition(rs.getLong(36)));
            outofcirculationhistory.setAmount(rs.getDouble(37));
            long stockRoomId = rs.getLong(38);

            if (rs.wasNull())
            {
                outofcirculationhistory.setStockRoom(null);
            }
            else
            {
                outofcirculationhistory.setStockRoom(new StockRoom(stockRoomId));
            }

            outofcirculationhistory.setChargeType(rs.getInt(39));

            outofcirculationhistory.setRowCode(rs.getString(40));
            outofcirculationhistory.setLocationCode(rs.getString(41));
            // NULL packing note becomes -999, the same marker used when writing.
            long packingNoteId = rs.getLong(42);
            if (rs.wasNull())
            {
                outofcirculationhistory.setPackingNoteID(-999);
            }
            else
            {
                outofcirculationhistory.setPackingNoteID(packingNoteId);
            }
            outofcirculationhistory.setAreaCode(rs.getString(43));
        }
        finally
        {
            // Only the result set is closed because the statement came from the caller.
            DbUtils.close(rs);
        }

    }

    /**
     * This abstract method is used for create or store the specified <code>OutOfCirculationHistory</code> object.
     * 
     * @param stmt
     *            The prepared statement object
     * @param po
     *            The <code>OutOfCirculationHistory</code> object
     * @param sysUserID
     *            the ID of the user who performs this action
     * @param createOperation
     *            <code>boolean</code> flag, which defines if we have create or store operation
     * @return the ID of the newly created record, if <code>createOperation</code> flag is set to <code>true</code>, 0 otherwise
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        // Binds every value in CREATE/STORE column order through a running index, so each branch
        // must advance the index exactly once whether it binds a value or NULL.
        long id = 0;
        OutOfCirculationHistory outofcirculationhistory = (OutOfCirculationHistory) po;
        int index = 1;

        if (createOperation)
        {
            // The new ID comes from getTableNextID on the transaction connection and fills the
            // first placeholder; for a store it is skipped and 0 is returned.
            id = getTableNextID(Transaction.getConnection(), "OUTOFCIRCULATIONHISTORY");
            stmt.setLong(index++, id);
        }

        // Every optional reference follows the same pattern: a null object binds SQL NULL as
        // NUMERIC, otherwise its ID.
        if (outofcirculationhistory.getProcessBusinessUnit() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getProcessBusinessUnit().getID());
        }

        if (outofcirculationhistory.getForBusinessUnit() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getForBusinessUnit().getID());
        }
        if (outofcirculationhistory.getUniqueItem() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getUniqueItem().getID());
        }
        // Date fields are bound without a null check; the driver decides how a null Timestamp or
        // Date is written.
        stmt.setTimestamp(index++, outofcirculationhistory.getOutOfCircDate());
        stmt.setDate(index++, outofcirculationhistory.getInCircDate());
        if (outofcirculationhistory.getReasonCode() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getReasonCode().getID());
        }
        stmt.setInt(index++, outofcirculationhistory.getQuantity());
        stmt.setInt(index++, outofcirculationhistory.getOutOfCircYear());
        stmt.setInt(index++, outofcirculationhistory.getOutOfCircWeek());
        stmt.setInt(index++, outofcirculationhistory.getOutOfCircDay());
        stmt.setInt(index++, outofcirculationhistory.getWeeksInUsePrevIssue());
        stmt.setInt(index++, outofcirculationhistory.getWeeksInUseThisIssue());

        stmt.setInt(index++, outofcirculationhistory.getNormLifeTime());
        stmt.setDate(index++, outofcirculationhistory.getEndDateFullRent());
        stmt.setDouble(index++, outofcirculationhistory.getTheoreticalPercentage());
        stmt.setDouble(index++, outofcirculationhistory.getEnteredPercentage());
        stmt.setDouble(index++, outofcirculationhistory.getToBeChargePercentage());
        if (outofcirculationhistory.getRagReason() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getRagReason().getID());
        }
        if (outofcirculationhistory.getCustomer() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getCustomer().getID());
        }
        stmt.setInt(index++, outofcirculationhistory.getStatus());
        if (outofcirculationhistory.getWearerEmployment() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getWearerEmployment().getID());
        }
        if (outofcirculationhistory.getDistributionPoint() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getDistributionPoint().getID());
        }
        // Invoice header ID 0 is written as NULL, the inverse of loading, so an uninvoiced line
        // keeps a NULL column that the invoicing queries find through nvl(..., 0) = 0.
        if (outofcirculationhistory.getInvoiceHeaderID() == 0)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getInvoiceHeaderID());
        }
        if (outofcirculationhistory.getProduct() == null)
        {

            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getProduct().getID());
        }

        stmt.setString(index++, outofcirculationhistory.getWorkstationCode());
        // Booleans are stored as Y/N text, the form every read in this class compares against.
        stmt.setString(index++, outofcirculationhistory.isCustomerOwned() ? "Y" : "N");
        stmt.setString(index++, outofcirculationhistory.isCustomerRelated() ? "Y" : "N");
        if (outofcirculationhistory.getQualityGrade() == null)
        {

            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getQualityGrade().getID());
        }
        // -999 is the marker for an unknown residual value and is written as NULL; any other
        // value, including 0, is stored as given.
        if (outofcirculationhistory.getResidualValue() == -999)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setDouble(index++, outofcirculationhistory.getResidualValue());
        }
        if (outofcirculationhistory.getCurrency() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getCurrency().getID());
        }

        if (outofcirculationhistory.getInvoicedBusinessUnit() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getInvoicedBusinessUnit().getID());
        }

        // The acting user comes from the argument, not from the object, so each write records who
        // performed it.
        stmt.setLong(index++, sysUserID);

        // The row timestamp is always the current server time, overriding any timestamp held by
        // the object.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, outofcirculationhistory.getPrimaryID());
        // No null check here, so the object must carry a size definition; loaded objects always
        // do.
        stmt.setLong(index++, outofcirculationhistory.getSizeDefinition().getID());
        stmt.setDouble(index++, outofcirculationhistory.getAmount());

        if (outofcirculationhistory.getStockRoom() != null)
        {
            stmt.setLong(index++, outofcirculationhistory.getStockRoom().getID());
        }
        else
        {
            stmt.setNull(index++, Types.NUMERIC);
        }

        stmt.setInt(index++, outofcirculationhistory.getChargeType());

        stmt.setString(index++, outofcirculationhistory.getRowCode());
        stmt.setString(index++, outofcirculationhistory.getLocationCode());
        // Packing note -999 is written as NULL, mirroring how a NULL is read back.
        if (outofcirculationhistory.getPackingNoteID() == -999)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, outofcirculationhistory.getPackingNoteID());
        }
        stmt.setString(index++, outofcirculationhistory.getAreaCode());

        // For a store the record ID fills the final WHERE placeholder, making 43 bound values in
        // both modes.
        if (!createOperation)
        {
            stmt.setLong(index++, po.getID());
        }

        // execute is used for both INSERT and UPDATE; the update count is not checked, so storing
        // a vanished ID raises no error here.
        stmt.execute();

        // Returns the generated ID for a create and 0 for a store.
        return id;

    }

    /**
     * This abstract method is used for creating of the specified <code>OutOfCirculationHistory</code> object.
     * 
     * @param stmt
     *            The prepared statement object
     * @param po
     *            The <code>OutOfCirculationHistory</code> object
     * @param sysUserID
     *            the ID of the user who performs this action
     * @return the ID of the newly created record
     */
    public long create(PreparedStatement stmt, OutOfCirculationHistory po, long sysUserID) throws Exception
    {
        // Creation is the create-mode path of createOrStore, returning the generated ID.
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * This abstract method is used for storing the specified <code>OutOfCirculationHistory</code> object.
     * 
     * @param stmt
     *            The prepared statement object
     * @param po
     *            The <code>OutOfCirculationHistory</code> object
     * @param sysUserID
     *            the ID of the user who performs this action
     */
    public void store(PreparedStatement stmt, OutOfCirculationHistory po, long sysUserID) throws Exception
    {
        // Storing is the store-mode path of createOrStore, and its returned 0 is dropped.
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * This method should return the corresponding DB column based on the property name for the given object
     * 
     * @param property
     *            Property Name
     * @return the DB column for the given property
     */
    public String getDBColumnByProperty(String property)
    {

        // Maps selection-criteria property names to the column expressions used with the oh and
        // invoiceheader aliases of the queries; names must match exactly, including the
        // all-lowercase chargetype key.
        if (property.equals("customer")) return "oh.customer_link_id";

        if (property.equals("invoiceHeaderID")) return "oh.INVOICEHEADER_ID";
        if (property.equals("invoicedBusinessUnit")) return "oh.INVOICEBUSINESSUNIT_ID";

        if (property.equals("status")) return "oh.status";
        if (property.equals("outOfCircDate")) return "oh.outofcircdate";

        if (property.equals("invoiceNumber")) return "invoiceheader.invoicenumber";
        if (property.equals("uniqueItem")) return "oh.UNIQUEITEM_LINK_ID";
        if (property.equals("chargetype")) return "oh.chargetype";

        // Any property not mapped above raises IllegalArgumentException, so criteria on other
        // properties cannot be used with this delegate.
        throw new IllegalArgumentException("Wrong property : " + property);

    }

    /**
     * This method is used for fetching the out of circulation history lines to invoice for a single charge type
     */
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType) throws ServerArchipelException
    {
        // Wraps the single charge type in a one-element list and delegates to the date-range
        // variant with no activity filter.
        ArrayList allowedChargeTypes = new ArrayList();
        allowedChargeTypes.add(new Integer(chargeType));
        return getLinesToInvoice(invoiceBU, customer, startDate, endDate, allowedChargeTypes);
    }

    /**
     * This method is used for fetching the out of circulation history lines to invoice for a single charge type, restricted to the given customer
     * activities
     */
    @SuppressWarnings("unchecked")
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType, ArrayList customerActivities)
            throws ServerArchipelException
    {
        // Same wrapping, passing the customer activities on so that the activity filter applies.
        ArrayList allowedChargeTypes = new ArrayList();
        allowedChargeTypes.add(new Integer(chargeType));
        return getLinesToInvoice(invoiceBU, customer, startDate, endDate, allowedChargeTypes, customerActivities);
    }

    /**
     * This method is used for fetching the out of circulation history lines to invoice for several charge types
     */
    @SuppressWarnings("unchecked")
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList allowedChargeTypes) throws ServerArchipelException
    {
        // A null activity list switches off the activity filter in the full variant.
        return getLinesToInvoice(invoiceBU, customer, startDate, endDate, allowedChargeTypes, null);

    }

    /**
     * This method is used for fetching the out of circulation history lines to invoice for several charge types, restricted to the given customer
     * activities when any are given
     */
    @SuppressWarnings("unchecked")
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList allowedChargeTypes, ArrayList customerActivities)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The activity filter applies only for a non-empty list; null and empty both leave the
        // product and product group tables out of the query.
        boolean isInvoicedPerActivity = (customerActivities != null && customerActivities.size() > 0) ? true : false;

        try
        {
            // Selects only lines with no invoice header whose out-of-circulation date falls in the
            // range; columns 17 to 22 are literals (1, 0, -1, 0, 0, null) so the rows fit the same
            // reader as the residual value query.
            String sqlStatement = "select OCH.OUTOFCIRCULATIONHISTORY_ID, OCH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID,"
                                  + " OCH.PRODUCT_LINK_ID, OCH.SIZEDEFINITION_LINK_ID, OCH.TOBECHARGEDPERCENTAGE, OCH.QUANTITY,"
                                  + " OCH.STATUS, OCH.OUTOFCIRCDATE, OCH.RESIDUALVALUE, OCH.CHARGETYPE, OCH.AMOUNT, OCH.WEAREREMPLOYMENT_LINK_ID, "
                                  + " OCH.REASONCODE_ID, RC.INVOICECATEGORY, OCH.PROCESSBUSINESSUNIT_ID, 1, 0, -1, 0, 0, null from OUTOFCIRCULATIONHISTORY OCH "
                                  + "     , DISTRIBUTIONPOINT DIP, REASONCODE RC "
                                  + ((isInvoicedPerActivity) ? ", PRODUCT PR, PRODUCTGROUP PRG "
                                                             : "")
                                  + "where "
                                  + ((isInvoicedPerActivity) ? " OCH.PRODUCT_LINK_ID = PR.PRODUCT_ID and PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and  PRG.ACTIVITY_ID in "
                                                               + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " and "
                                                             : " ")
                                  + ((invoiceBU != null) ? "OCH.INVOICEBUSINESSUNIT_ID = ? and "
                                                         : "")
                                  + "OCH.CUSTOMER_LINK_ID = ? and  TRUNC(OCH.OUTOFCIRCDATE) >= ? and "
                                  + " TRUNC(OCH.OUTOFCIRCDATE) <= ? and nvl(OCH.INVOICEHEADER_ID, 0) = 0 "
                                  + "and OCH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and OCH.REASONCODE_ID = RC.REASONCODE_ID "
                                  + "AND OCH.CHARGETYPE in (" ;

            // The charge type list must hold at least one entry: the loop adds one "?, " per type
            // except the last, and the last placeholder is appended afterwards.
            StringBuilder result = new StringBuilder(sqlStatement);
            // With three charge types the loop runs twice, giving "(?, ?, " and then "? )", which
            // is three placeholders.
            for (int i = 0; i < allowedChargeTypes.size() - 1; i++)
            {
                ABSUtil.concatenateStringsToStringBuilder(result, "?, ");
            }

            sqlStatement = result.toString();

            // Adds the last placeholder and closes the IN list.
            sqlStatement = sqlStatement + "? ) ";
            // Orders lines by process business unit and then by the reason code's invoice
            // category.
            sqlStatement = sqlStatement + " ORDER BY OCH.PROCESSBUSINESSUNIT_ID, RC.INVOICECATEGORY ";
            // FOR UPDATE locks the selected history rows in the current transaction so they stay
            // locked until it ends.
            sqlStatement = sqlStatement + " for update of OCH.OUTOFCIRCULATIONHISTORY_ID ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Binding order must follow the SQL text: activity IDs first, then the optional
            // invoice business unit, customer, the two dates and finally the charge types.
            if (isInvoicedPerActivity)
            {
                Iterator cua = customerActivities.iterator();
                while (cua.hasNext())
                {
                    stmt.setLong(index++, ((CustomerActivities) cua.next()).getActivity().getID());
                }

            }

            // Bound only when the unit clause was added to the SQL, keeping the placeholder count
            // in step.
            if (invoiceBU != null) stmt.setLong(index++, invoiceBU.getID());

            // customer is dereferenced without a check, so a null customer fails here and goes to
            // the exception handler.
            stmt.setLong(index++, customer.getID());
            stmt.setDate(index++, startDate);
            stmt.setDate(index++, endDate);

            // Binds every charge type but the last, matching the "?, " marks added above.
            for (int i = 0; i < allowedChargeTypes.size() - 1; i++)
            {
                stmt.setInt(index++, ((Integer) allowedChargeTypes.get(i)).intValue());
            }

            // An empty list fails here because get(-1) raises IndexOutOfBoundsException, which the
            // catch hands to the handler.
            stmt.setInt(index++, ((Integer) allowedChargeTypes.get(allowedChargeTypes.size() - 1)).intValue());

            rs = stmt.executeQuery();
            // Passes false so that any budget protection column would be read as the garment setup
            // flag; this query selects null there, so no protection is attached.
            return getLinesToInvoiceFromRS(invoiceBU, rs, false);

        }
        catch (Exception e)
        {
            // If the handler returns instead of rethrowing, the method returns null.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * This method is used for fetching the out of circulation history lines to invoice up to the given date for a single charge type
     */
    @SuppressWarnings("unchecked")
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate, int chargeType, boolean excludeBudgetProtection) throws ServerArchipelException
    {

        // Wraps the single charge type and passes the flag on as calculateForResidualValue.
        ArrayList allowedChargeTypes = new ArrayList();
        allowedChargeTypes.add(new Integer(chargeType));

        return getLinesToInvoice(invoiceBU, customer, endDate, allowedChargeTypes, excludeBudgetProtection);
    }

    /**
     * This method is used for fetching the out of circulation history lines to invoice up to the given date for several charge types
     */
    @SuppressWarnings("unchecked")
    public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate, ArrayList allowedChargeTypes, boolean calculateForResidualValue)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // Budget protection is excluded only when the module is enabled and the customer has a
            // protection record: garment maintenance counts for the residual value run, garment
            // setup otherwise; for example maintenance true and setup false excludes only during
            // the residual value run.
            boolean excludeBudgetProtection = (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null && ((calculateForResidualValue && customer.getCustomerBudgetProtection().isGarmentMaintenance()) || (!calculateForResidualValue && customer.getCustomerBudgetProtection().isGarmentSetup())));
            
            // Selects all uninvoiced lines up to the invoice date; WEARERINVENTORY is inner joined
            // on wearer, product and size, so lines without a matching inventory row are skipped,
            // and column 22 is the protection flag or a literal null.
            String sqlStatement = "select OCH.OUTOFCIRCULATIONHISTORY_ID, OCH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID,"
                                  + " OCH.PRODUCT_LINK_ID, OCH.SIZEDEFINITION_LINK_ID, OCH.TOBECHARGEDPERCENTAGE, OCH.QUANTITY,"
                                  + " OCH.STATUS, OCH.OUTOFCIRCDATE, OCH.RESIDUALVALUE, OCH.CHARGETYPE, OCH.AMOUNT, OCH.WEAREREMPLOYMENT_LINK_ID,"
                                  + " OCH.REASONCODE_ID, RC.INVOICECATEGORY, OCH.PROCESSBUSINESSUNIT_ID, WI.FINISHINGMETHOD_ID, RC.CHARGERESIDUALINSURANCE,"
                                  + " OCH.RAGREASON_ID, RR.CHARGERESIDUALINSURANCE, RR.BYPASSCUSTOMERINSURANCE  "
                                  + (excludeBudgetProtection ? (calculateForResidualValue ? ", DIPBP.GARMENTMAINTENANCE " : ", DIPBP.GARMENTSETUP ") : ", null ")
                                  + "from OUTOFCIRCULATIONHISTORY OCH"
                                  + " LEFT OUTER JOIN RAGREASON RR ON OCH.RAGREASON_ID = RR.RAGREASON_ID,"
                                  + " DISTRIBUTIONPOINT DIP "
                                  + (excludeBudgetProtection ? ", DISTRIBPOINTBGPROTECTION DIPBP " : "")
                                  + ", REASONCODE RC, WEARERINVENTORY WI "
                                  + " where OCH.INVOICEBUSINESSUNIT_ID = ? and  OCH.CUSTOMER_LINK_ID = ? and  TRUNC(OCH.OUTOFCIRCDATE) <= ? and"
                                  + " nvl(OCH.INVOICEHEADER_ID, 0) = 0 and OCH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and"
                                  + " OCH.REASONCODE_ID = RC.REASONCODE_ID AND OCH.WEAREREMPLOYMENT_LINK_ID = WI.WEAREREMPLOYMENT_ID"
                                  + " AND och.product_link_id = WI.product_id and \n" +
                                        "och.sizedefinition_link_id = wi.sizedefinition_id and \n"
                                  + (excludeBudgetProtection ? "DIPBP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and " : "")
                                  + "OCH.CHARGETYPE in (" ;

            // Placeholders for the charge types are built as in the date-range variant, one "?, "
            // per type except the last.
            StringBuilder result = new StringBuilder(sqlStatement);
            for (int i = 0; i < allowedChargeTypes.size() - 1; i++)
            {
                ABSUtil.concatenateStringsToStringBuilder(result, "?, ");
            }

            sqlStatement = result.toString();

            // Completes the IN list with the last placeholder and adds the row lock on the
            // selected history rows.
            sqlStatement = sqlStatement + "? )  for update of OCH.OUTOFCIRCULATIONHISTORY_ID ";
            sqlStatement = sqlStatement + " order by OCH.WEAREREMPLOYMENT_LINK_ID,  OCH.PRODUCT_LINK_ID, OCH.SIZEDEFINITION_LINK_ID, OCH.Status desc, RR.Bypasscustomerinsurance ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Here the invoicing business unit is required: it is bound without a null check,
            // unlike the date-range variant.
            stmt.setLong(index++, invoiceBU.getID());

            stmt.setLong(index++, customer.getID());
            // Only an upper bound is given; TRUNC makes a line taken out at any time on the
            // invoice date qualify.
            stmt.setDate(index++, invoiceDate);

            for (int i = 0; i < allowedChargeTypes.size() - 1; i++)
            {
                stmt.setInt(index++, ((Integer) allowedChargeTypes.get(i)).intValue());
            }

            stmt.setInt(index++, ((Integer) allowedChargeTypes.get(allowedChargeTypes.size() - 1)).intValue());

            rs = stmt.executeQuery();
            // The flag tells the reader whether column 22 holds the garment maintenance or the
            // garment setup value.
            return getLinesToInvoiceFromRS(invoiceBU, rs, calculateForResidualValue);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns after a failure.
        return null;
    }

    /**
     * Builds the out of circulation history lines to invoice from the given result set.
     * 
     * @param invoiceBU the invoicing business unit set on every line
     * @param rs the result set of one of the <code>getLinesToInvoice</code> queries
     * @param calculateForResidualValue whether the budget protection column is the garment maintenance flag (otherwise the garment setup flag)
     * @return the list of <code>OutOfCirculationHistory</code> lines
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    private ArrayList getLinesToInvoiceFromRS(BusinessUnit invoiceBU, ResultSet rs, boolean calculateForResidualValue) throws SQLException
    {
        // Reads the shared 22-column layout of both invoicing queries into bare
        // OutOfCirculationHistory objects that hold only the fields the invoicing needs.
        ArrayList al = new ArrayList(rs.getFetchSize());
        OutOfCirculationHistory och;
        while (rs.next())
        {
            och = new OutOfCirculationHistory(rs.getLong(1));
            och.setInvoicedBusinessUnit(invoiceBU);
            // The distribution point is the one stored on the history line, with its cost center
            // from the distributionpoint join in column 3.
            och.setDistributionPoint(new DistributionPoint(rs.getLong(2))); // garment distr point
            och.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
            och.setProduct(new Product(rs.getLong(4)));
            och.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
            och.setToBeChargePercentage(rs.getDouble(6));
            och.setQuantity(rs.getInt(7));
            och.setStatus(rs.getInt(8));
            och.setOutOfCircDate(rs.getTimestamp(9));
            och.setResidualValue(rs.getDouble(10));
            // NULL residual value becomes -999, which setLinesToInvoiced later writes back as
            // NULL.
            if (rs.wasNull()) och.setResidualValue(-999);
            och.setChargeType(rs.getInt(11));
            och.setAmount(rs.getDouble(12));
            long wEmplID = rs.getLong(13);
            if (!rs.wasNull())
                och.setWearerEmployment(new WearerEmployment(wEmplID));
            else
                och.setWearerEmployment(null);
            // The reason code ID is used without a NULL check because the query inner joins
            // reasoncode.
            och.setReasonCode(new ReasonCode(rs.getLong(14)));
            och.getReasonCode().setInvoiceCategory(rs.getInt(15));
            
            // The unique item gets a placeholder object with ID -1, as these queries do not fetch
            // the item.
            och.setUniqueItem(new UniqueItemNonPool(-1));

            och.setProcessBusinessUnit(new BusinessUnit(rs.getLong(16)));
            // Column 17 is the wearer inventory finishing method in the residual value query and
            // the literal 1 in the date-range query.
            och.setDummyFinishingMethodID(rs.getLong(17));

            // A reason code NULL in column 18 is read as 0 by getInt.
            och.getReasonCode().setChargeResidualInsurance(rs.getInt(18));
            // In the date-range query column 19 is the literal -1, which is not NULL, so a
            // RagReason with ID -1, residual insurance 0 and no bypass is attached.
            long ragReasonID = rs.getLong(19);
            if (!rs.wasNull())
            {
                och.setRagReason(new RagReason(ragReasonID));
                och.getRagReason().setChargeResidualInsurance(rs.getInt(20));
                
                // Only the value 1 means bypass; the outer joined ragreason gives NULL, read as 0,
                // when the line has no rag reason.
                och.getRagReason().setBypassCustomerInsurance(rs.getInt(21) == 1);
            }
            else
                och.setRagReason(null);
            
            // A NULL here means budget protection is not excluded, so no protection record is
            // attached to the point.
            String bp = rs.getString(22);
            if (!rs.wasNull())
            {
                // The protection record is keyed by the line's distribution point ID and sets only
                // the one flag the query selected; "Y" gives true, anything else false.
                DistribPointBgProtection dipbp = new DistribPointBgProtection(och.getDistributionPoint().getID());
                if (calculateForResidualValue)
                    dipbp.setGarmentMaintenance("Y".equals(bp));
                else
                    dipbp.setGarmentSetup("Y".equals(bp));
                och.getDistributionPoint().setDistributionPointBgProtection(dipbp);
            }
            al.add(och);
        }
        return al;
    }

    /**
     * Assigns the given invoice header (and its currency) to the given out of circulation lines and stores their residual value, amount, status
     * and minimum amount charged flag.
     */
    @SuppressWarnings("unchecked")
    public void setLinesToInvoiced(ArrayList outOfCircLines, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // Writes the invoice header, its currency and the computed amounts back onto each line,
        // usually the ones returned by getLinesToInvoice.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is taken before the loop so every line updated in this call carries the
        // same time.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try
        {
            // A null or empty list returns at once, before any statement is prepared.
            if (outOfCircLines == null || outOfCircLines.size() == 0)
            {
                return;
            }

            // Updates one row per executeUpdate using a single prepared statement reused for every
            // line.
            String sqlStatement = "update OUTOFCIRCULATIONHISTORY set INVOICEHEADER_ID = ?, CURRENCY_ID = ?, RESIDUALVALUE = ?, AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, STATUS = ?, MINIMUMAMOUNTCHARGED = ? "
                                  + "where OUTOFCIRCULATIONHISTORY_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            Iterator it = outOfCircLines.iterator();
            while (it.hasNext())
            {
                OutOfCirculationHistory och = (OutOfCirculationHistory) it.next();
                // All lines get the same invoice header; its currency must be set because
                // getCurrency is dereferenced for every line.
                stmt.setLong(1, invoiceHeader.getID());
                stmt.setLong(2, invoiceHeader.getCurrency().getID());
                // -999 is written back as NULL, keeping an unknown residual value distinct from
                // zero.
                if (och.getResidualValue() == -999)
                    stmt.setNull(3, Types.NUMERIC);
                else
                    stmt.setDouble(3, och.getResidualValue());
                stmt.setDouble(4, och.getAmount());                
                // The user ID comes from the delegate's session rather than from the line.
                stmt.setLong(5, getSysUserID());
                stmt.setTimestamp(6, timestamp);
                stmt.setInt(7, och.getStatus());
                // The minimum amount charged flag is stored as Y/N text, the form
                // getCollectionPerf reads.
                stmt.setString(8, och.isMinimumAmountCharged() ? "Y" : "N");
                stmt.setLong(9, och.getID()); 
                // A row count of zero is not checked, so an ID missing from the table is passed
                // over without error.
                stmt.executeUpdate();                
            }            
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Get last record based on selection criteria
     */
    public PersistentObject getLastRecord(SelectionCriteria sc) throws ServerArchipelException
    {
        // Finds the newest history row matching the criteria and returns it fully loaded, or null
        // when none matches.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // "0 = 0" gives a WHERE clause that is always true, so criteria can be appended with
            // AND whether or not any exist.
            String sqlStatement = "SELECT oh.OUTOFCIRCULATIONHISTORY_ID FROM OUTOFCIRCULATIONHISTORY oh WHERE 0 = 0 ";

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Newest out-of-circulation date first, so the first row is the most recent; rows with
            // equal dates have no defined order.
            sqlStatement = sqlStatement.concat(" order by oh.OUTOFCIRCDATE DESC");

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            // Only the first row is used; its ID is handed to load so that the whole record is
            // read through the LOAD statement.
            if (rs.next())
            {
                OutOfCirculationHistory outofcirculationhistory = new OutOfCirculationHistory(rs.getLong(1));
                this.load(outofcirculationhistory);

                return outofcirculationhistory;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Builds residual value lines of one invoice for export, merging consecutive identical rows
     * into one line whose quantity counts them.
     */
    public ArrayList getLinesRotaformExport_ResidValue(long invoiceHeaderID, Language language) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList ochList = new ArrayList();

        try
        {
            // Fixes status 0, charge type 1 and a non-zero amount; the ORDER BY sorts by category,
            // wearer name, product code, week and amount so that identical rows end up adjacent
            // for the grouping below.
            String sqlStatement = "select b.reasoncode_id, b.code, b.invoicecategory, " + "       (select x.description from reasoncode_desc x "
                                  + "                where x.reasoncode_id = a.reasoncode_id and x.language_id = ?), "
                                  + "       a.weareremployment_link_id, w.wearername, " + "       a.product_link_id, p.code, "
                                  + "       (select z.description from product_link_desc z "
                                  + "                where z.product_link_id = a.product_link_id and z.language_id = ?), "
                                  + "       a.outofcircyear, a.outofcircweek, " + "       a.amount from outofcirculationhistory a "
                                  + " left outer join weareremployment_link w on (a.weareremployment_link_id = w.weareremployment_link_id), "
                                  + " reasoncode b, product_link p where a.reasoncode_id = b.reasoncode_id " + "      and a.product_link_id = p.product_link_id "
                                  + "      and a.status = ? " + "      and a.chargetype = ? " + "      and a.invoiceheader_id = ? " + "      and a.amount <> 0 "
                                  + "order by b.invoicecategory, w.wearername, p.code, a.outofcircweek, a.amount ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // The same language ID fills both description subselects, the reason code one first
            // and the product one second.
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, language.getID());

            // Status 0 and charge type 1 are fixed values of this export, not parameters.
            stmt.setInt(idx++, 0); // Status
            stmt.setInt(idx++, 1); // ChargeType
            stmt.setLong(idx++, invoiceHeaderID); // InvoiceHeader_id

            OutOfCirculationHistory och = null;

            // The prev* values hold the key of the last line added; firstTime makes the first row
            // always start a new line.
            boolean firstTime = true;
            int prevInvCateg = -1;
            int invCateg = 0;
            String prevName = null;
            String name = " ";
            String prevProd = null;
            String prod = " ";
            int prevWeek = -1;
            int week = 0;
            double prevAmt = -1;
            double amt = 0;
            int count = 0;
            long id = -1;

            rs = stmt.executeQuery();
            while (rs.next())
            {
                idx = 1;
                invCateg = rs.getInt(3);
                name = rs.getString(6);
                // A missing wearer name becomes a single space, so rows without a wearer group
                // with each other instead of being compared against null.
                if (name == null) name = " ";
                prod = rs.getString(8);
                week = rs.getInt(11);
                amt = rs.getDouble(12);

                // consecutive rows with the same category, wearer, product, week and amount are grouped into one line
                if (!firstTime && invCateg == prevInvCateg && prevName != null && name.equals(prevName) && prevProd != null && prod.equals(prevProd) && prevWeek == week
                    && prevAmt == amt)
                {
                    // Rows with the same key only raise the quantity of the current line; for
                    // example three adjacent rows with category 2, wearer "A", product "P1", week
                    // 12 and amount 5.0 give one line with quantity 3.
                    och.setQuantity(och.getQuantity() + 1);
                    continue;
                }

                // A differing row starts a new line, filled from the current row with quantity 1.
                och = new OutOfCirculationHistory();
                och.setReasonCode(new ReasonCode(rs.getLong(1)));
                och.getReasonCode().setCode(rs.getString(2));
                och.getReasonCode().setInvoiceCategory(invCateg);
                och.getReasonCode().addDescription(new DescriptionObject('X', language, rs.getString(4)));

                // A NULL wearer employment is held as ID -1, so every line has a wearer employment
                // object to read the name from.
                id = rs.getLong(5);
                if (rs.wasNull()) id = -1;
                och.setWearerEmployment(new WearerEmployment(id));
                och.getWearerEmployment().setWearer(new Wearer());
                och.getWearerEmployment().getWearer().setFullName(rs.getString(6));

                och.setProduct(new Product(rs.getLong(7)));
                och.getProduct().setCode(prod);
                och.getProduct().addDescription(new DescriptionObject('X', language, rs.getString(9)));

                och.setOutOfCircYear(rs.getInt(10));
                och.setOutOfCircWeek(week);
                och.setAmount(amt);
                och.setQuantity(1);

                // The line is added now and may still have its quantity raised by later matching
                // rows.
                ochList.add(och);

                // The grouping key is updated only when a new line starts, which is enough because
                // matching rows leave it unchanged.
                firstTime = false;
                prevInvCateg = invCateg;
                prevName = name;
                prevProd = prod;
                prevWeek = week;
                prevAmt = amt;
            }

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return ochList;
    }

    /**
     * Builds residual value export lines for one invoice, or for all child invoices of a parent,
     * each carrying its invoice header details.
     */
    public ArrayList getLinesStralforsExport_ResidValue(long invoiceHeaderID, long parentHeaderID, Language language, int chargeType) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList ochList = new ArrayList();
        InvoiceHeader ih = null;

        try
        {
            // A positive parent header ID selects the lines of every invoice whose parent is that
            // ID, otherwise only the given invoice; rows come ordered by invoice header ID.
            String sqlStatement = "select v.productcode, v.productdesc, v.reasoncode, v.reasondesc, v.incircdate, v.outofcircdate, v.residualvalue,v.tobechargedpercentage\n"
                                  + "       ,v.outofcircyear, v.outofcircweek, v.departmentnumber,v.departmentdesc,v.wearernumber, v.wearername,v.invoiceheader_id\n"
                                  + " from v_outofcirculationhistory v \n"
                                  + "where "
                                  + ((parentHeaderID > 0) ? " v.invoiceheader_id in (select distinct h.invoiceheader_id from invoiceheader h where h.parentinvoiceheader_id = ?) \n"
                                                          : " v.invoiceheader_id  = ? ")
                                  + "      and v.chargetype = ? \n" + "      and v.residualvalue <> 0 \n" + "      and v.status = 0 \n" + "      and v.language_id = ? \n"
                                  + "order by v.invoiceheader_id";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // One ID fills the single header placeholder: the parent ID when it is positive,
            // otherwise the invoice ID, so the other ID is then ignored.
            if (parentHeaderID > 0)
                stmt.setLong(idx++, parentHeaderID);
            else
                stmt.setLong(idx++, invoiceHeaderID);
            stmt.setInt(idx++, chargeType); // ChargeType
            stmt.setLong(idx++, language.getID());

            VOutOfCirculationHistory och = null;

            // -1 matches no header, so the first row always triggers a header lookup.
            long prevInvoiceHeader_id = -1;
            rs = stmt.executeQuery();
            while (rs.next())
            {
                idx = 1;
                och = new VOutOfCirculationHistory();
                och.setProductcode(rs.getString(idx++));
                och.setProductdesc(rs.getString(idx++));
                och.setReasoncode(rs.getString(idx++));
                och.setReasondesc(rs.getString(idx++));
                och.setIncircdate(rs.getDate(idx++));
                och.setOutofcircdate(rs.getDate(idx++));
                och.setResidualvalue(rs.getDouble(idx++));
                och.setTobechargedpercentage(rs.getDouble(idx++));
                och.setYear(rs.getInt(idx++));
                och.setWeek(rs.getInt(idx++));
                och.setDepartmentNumber(rs.getLong(idx++));
                och.setDepartmentDesc(rs.getString(idx++));
                och.setWearerNumber(rs.getLong(idx++));
                och.setWearerName(rs.getString(idx++));

                // the invoice header is fetched only when the invoiceheader_id changes
                long invoiceHeader_id = rs.getLong(idx++);
                // The header is fetched only when the ID changes, which relies on the ORDER BY;
                // lines of the invoices 10, 10 and 11 cost two lookups, not three.
                if (prevInvoiceHeader_id != invoiceHeader_id)
                {
                    ih = pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(invoiceHeader_id, language);
                }
                och.setInvoiceHeader(ih);

                // The previous ID is updated after each row so the next row can reuse the same
                // header object.
                prevInvoiceHeader_id = invoiceHeader_id;
                ochList.add(och);
            }

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return ochList;
    }

    
    /**
     * Used by actionsBeforeCreatePO to find the invoicing business unit for a customer and product
     * pair.
     */
    private IPDProduct pdProduct;
    /**
     * Used by both Perf list methods to find the cost center for each DTO.
     */
    private IPDCostCenter pdCostCenter;
    /**
     * Used by the export method to fetch invoice header details per invoice.
     */
    private IPDInvoiceHeader pdInvoiceHeader;


    /**
     * Reports whether the application server has the budget protection module; any failure during
     * the check is logged and counts as not present.
     */
    private boolean hasBudgetProtection()
    {
        boolean hasBudgetProtection = false;
        try
        {
            // The module name is matched against AppServer's module list; only a true answer lets
            // the residual value query exclude budget protection.
            hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
        }
        catch(Exception ex)
        {
            // The exception is only logged, so a failed check gives false and invoicing goes on
            // without budget protection.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return hasBudgetProtection;
    }
}
