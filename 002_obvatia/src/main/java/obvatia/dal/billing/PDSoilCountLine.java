/*
 * Maps soil count lines between the SOILCOUNTLINE table and SoilCountLine objects, each line
 * belonging to a parent soil count. The constructor gives the base class insert, update and delete
 * texts whose placeholder order createOrStore follows, and sets LOAD for load. The widest loadAll
 * assembles one select from optional parts for pricing, circulating inventory, clean room batches,
 * internal processing and washing process. It binds parameters in the order those parts were
 * appended and reads columns back in the same order. The remaining methods run targeted lookups,
 * sums and increments, each taking its connection from Transaction and passing failures to
 * ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSoilCountLine extends PDPOChild<SoilCountLine> implements IPDSoilCountLine
{	
	/**
	 * Supplies the size star ID that loadAll binds wherever a product list row defined for the
	 * star size may stand in for a specific size.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	
	/**
	 * The insert has 22 placeholders, from soilcountline_id to processedcleanreturn. The update
	 * has the same columns without the ID and moves the ID to its where clause, so createOrStore
	 * binds both with one sequence and only adds the ID at the start or the end.
	 */
	public PDSoilCountLine()
	{
		super("insert into SOILCOUNTLINE (soilcountline_id, soilcount_id, product_link_id, sizedefinition_link_id, finishingmethod_id, countconverted " +
			", countkeypad, countlightframe, countabused, soilweight, delayevenexchange, unrelatedloan " +
			" , countrejected, countshortage, countcustomer " +
			", systemuser_id, timestamp " +
			" , countheavysoil, countcleanreturn, processedsoilcount, processedheavysoil, processedcleanreturn" +
			") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
		"update SOILCOUNTLINE set soilcount_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, " +
			" countconverted = ?, countkeypad = ?, countlightframe = ?, countabused = ?, soilweight = ?, delayevenexchange = ?, " +
			" unrelatedloan = ?, countrejected = ?, countshortage = ?, countcustomer = ?, systemuser_id = ?, timestamp = ?," +
			" countheavysoil = ?, countcleanreturn = ?, processedsoilcount = ?, processedheavysoil = ?, processedcleanreturn = ? " +
			" where soilcountline_id = ?",
		"delete from SOILCOUNTLINE where soilcountline_id = ?");
		
		// LOAD lists count converted before key pad and light frame, unlike the wide loadAll
		// query, and load reads these by fixed positions, so any column change here must be
		// mirrored there.
		LOAD = "select soilcountline_id, soilcount_id, product_link_id, sizedefinition_link_id, finishingmethod_id, countconverted " +
			", countkeypad, countlightframe, countabused, soilweight, delayevenexchange, unrelatedloan " +
			" , countrejected, countshortage, countcustomer " +
			", systemuser_id, timestamp, countheavysoil, countcleanreturn " +
			" , processedsoilcount, processedheavysoil, processedcleanreturn " +
			"from SOILCOUNTLINE where soilcountline_id = ? ";
	}
	/**
	 * The shorter overloads call the wider ones with defaults: no selection criteria, no pricing
	 * data, -1 for customer and distribution point, a null date, no internal-calculation filter,
	 * no clean room batch and -1 for its IDs.
	 */
	public ArrayList loadAll(long parentID) throws ServerArchipelException
	{
		return loadAll(null, parentID);
	}
	public ArrayList loadAll(SelectionCriteria sc, long parentID) throws ServerArchipelException
	{
		return loadAll(sc, parentID, false, -1, -1, null);
	}
	/**
	 * custID, dipID and date matter mainly when loadInfoForStrEvenReturn is true, where they feed
	 * the product list join and the inventory subqueries; dipID is also used to find the customer
	 * when custID is not positive.
	 */
	public ArrayList loadAll(long parentID, boolean loadInfoForStrEvenReturn, 
		long custID, long dipID, java.sql.Date date
	) throws ServerArchipelException
	{
		return loadAll(null, parentID, loadInfoForStrEvenReturn, custID, dipID, date);
	}
	public ArrayList loadAll(SelectionCriteria sc, long parentID, boolean loadInfoForStrEvenReturn, 
		long custID, long dipID, java.sql.Date date
	) throws ServerArchipelException
	{
		return loadAll(sc, parentID, loadInfoForStrEvenReturn, custID, dipID, date, false, false, -1, -1);
	}
	/**
	 * forInternalCalc adds the filter that keeps only products whose activity the customer has
	 * assigned to the session's current business unit.
	 */
	public ArrayList loadAll(long parentID, boolean loadInfoForStrEvenReturn, 
		long custID, long dipID, java.sql.Date date,
		boolean forInternalCalc
	) throws ServerArchipelException
	{
		return loadAll(null, parentID, loadInfoForStrEvenReturn, custID, dipID, date, forInternalCalc, false, -1, -1);
	}	
	/**
	 * Builds and runs a single select whose shape depends on the flags and returns the lines of
	 * one soil count ordered by product, size and finishing method. If the handler returns after a
	 * failure, the result is the list built so far, or null when the query never produced a list.
	 */
	public ArrayList loadAll(SelectionCriteria sc, long parentID, boolean loadInfoForStrEvenReturn, 
		long custID, long dipID, java.sql.Date date,
		boolean forInternalCalc, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID
	) throws ServerArchipelException
	{
		// Fetched once so every star-size comparison in the query uses the same ID.
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// A working copy, so the customer derived from the distribution point below can replace a
		// missing custID.
		long customerID = custID;
		// A value of 2 for this setting, together with the per-consumer entry criterion, makes
		// circulating inventory come from rental quantity adjustments at the criterion's
		// distribution point.
		int settingSoilCountCirc = AppServer.getIntSettingValue("SOILCOUNTCIRC");
		
		try
		{
			// Example: custID -1 and dipID 42 select the customer of the department that owns
			// point 42; if point 42 has no row, customerID stays -1.
			if (customerID <= 0)
			{
				// no customer given: derive it from the distribution point
				stmt = con.prepareStatement(" select d.customer_id from distributionpoint dp, department d \n" +
					" where dp.distributionpoint_id = ? and dp.department_id = d.department_id ");
				stmt.setLong(1, dipID);
				rs = stmt.executeQuery();
				if (rs.next())
					customerID = rs.getLong(1);
				// Closed at once because stmt and rs are reused for the main query, and the
				// finally block only closes the last pair.
				DbUtils.close(rs, stmt);
			}
			boolean fromSoilCountEntryPerCons = false;
			long dipIDfromSCEPC = -1;
			// The fromSoilCountEntryPerCons criterion carries a distribution point ID as a Long;
			// its presence alone sets the flag, and a value of another type makes the cast fail.
			if (sc != null)
			{
				SelectionCriteria.ConditionObject co = sc.getConditionForField("fromSoilCountEntryPerCons");
				if (co != null)
				{
					dipIDfromSCEPC = ((Long)co.value).longValue();
					fromSoilCountEntryPerCons = true;
				}
			}
			// The washing process filter is tied to clean room loads; forcing -1 otherwise also
			// means the filter, which refers to PLPC, is only added when the product list join is
			// present.
			if (!calledFromCleanroomBatch)
				washingProcessID = -1;
			
			// Base column list. The binding section supplies one language ID per description
			// subselect built by getCFsDescriptionSubSelect: three here, four when the parent
			// product description is added.
			String sqlStatement = "select A.SOILCOUNTLINE_ID,A.SOILCOUNT_ID,A.PRODUCT_LINK_ID,A.SIZEDEFINITION_LINK_ID," +
				"A.FINISHINGMETHOD_ID,A.COUNTLIGHTFRAME,A.COUNTKEYPAD,A.COUNTCONVERTED," +
				"A.COUNTABUSED,A.DELAYEVENEXCHANGE,A.SOILWEIGHT, " +
				"A.SYSTEMUSER_ID,A.TIMESTAMP, A.COUNTHEAVYSOIL, A.COUNTCLEANRETURN," +
				"A.PROCESSEDSOILCOUNT, A.PROCESSEDHEAVYSOIL, A.PROCESSEDCLEANRETURN," +
				"PRODUCT.CODE, PRODUCT.COLOR_ID, PRODUCT.SIZEBREAKDOWN, " + getCFsDescriptionSubSelect("A.PRODUCT_LINK_ID", "PRODUCT") + "," +
				(calledFromCleanroomBatch ? "PRODUCT.PARENTPRODUCT_ID, " +
					"(select PARENT_PROD.CODE from PRODUCT PARENT_PROD where PARENT_PROD.PRODUCT_ID = PRODUCT.PARENTPRODUCT_ID), " +
					getCFsDescriptionSubSelect("PRODUCT.PARENTPRODUCT_ID", "PRODUCT") + ", " : "") +
				"SIZEDEFINITION.CODE," + getCFsDescriptionSubSelect("A.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + "," +
				"FINISHINGMETHOD.CODE," + getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", " +
				"A.UNRELATEDLOAN, " +
				"PRODUCT.THEORETICALWEIGHT, " +
				"A.COUNTREJECTED, A.COUNTSHORTAGE, A.COUNTCUSTOMER ";
			// CLEANROOMQTY sums the quantities already placed in the given batch for this
			// distribution point with the same soil count, product, size and finishing method; NVL
			// turns no match into 0.
			if (calledFromCleanroomBatch)
			{
				sqlStatement = sqlStatement +
					" , (SELECT NVL(SUM(CBCC.QUANTITY), 0) \n" +
					"          FROM CLEANROOMBATCHCOUNTCONTENT CBCC, \n" +
					"               CLEANROOMBATCH             CB, \n" +
					"               CLEANROOMBATCHCUSTOMER     CBC \n" +
					"         WHERE CBCC.CLEANROOMBATCHCUSTOMER_ID = \n" +
					"               CBC.CLEANROOMBATCHCUSTOMER_ID \n" +
					"           AND CB.CLEANROOMBATCH_ID = CBC.CLEANROOMBATCH_ID \n" +
					"           AND CBC.DISTRIBUTIONPOINT_LINK_ID = ?  \n" +
					"           AND CB.CLEANROOMBATCH_ID = ?  \n" +
					"           AND CBCC.PRODUCT_LINK_ID = A.PRODUCT_LINK_ID \n" +
					"           AND CBCC.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_LINK_ID \n" +
					"           AND CBCC.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID \n" +
					"           AND CBCC.SOILCOUNT_ID = A.SOILCOUNT_ID) CLEANROOMQTY ";
			}
			// Pricing part: the product list columns, the lowest customer wash price ID whose type
			// equals the bound value and the lowest whose type differs, then circulating inventory
			// and two delivery-variation aggregates.
			if (loadInfoForStrEvenReturn)
			{
				sqlStatement = sqlStatement +
					", PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.SOILCOUNTMETHOD, PLPC.BILLINGMETHOD, " +
					"PLPC.CHARGEWASHESONLYFORCOG, PRODUCT.TYPEOFMERCHANDISE, " +
					"  PLPC.Inventorybillingtype, " +
					" PLPC.PRICEUSAGE, \n" +
					"  (SELECT MIN(CWP.CUSTOMERWASHPRICE_ID) FROM CUSTOMERWASHPRICE CWP WHERE CWP.PRODUCTLISTPERCUSTOMER_ID = plpc.productlistpercustomer_id AND CWP.PRICETYPE = ?), \n" +
             " (SELECT MIN(CWP.CUSTOMERWASHPRICE_ID) FROM CUSTOMERWASHPRICE CWP WHERE CWP.PRODUCTLISTPERCUSTOMER_ID = plpc.productlistpercustomer_id AND CWP.PRICETYPE <> ?), \n";
					// Circulating inventory comes from one of two subqueries, both placed at the
					// same position in the select list so the reader finds it at one index either
					// way.
					if (settingSoilCountCirc == 2 && fromSoilCountEntryPerCons)
					{
						// Sums rental quantity adjustments up to the date at the criterion's
						// distribution point, matching the line's exact product, size and
						// finishing method.
						sqlStatement += " (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n" +
              "            WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID   \n" +
              "                  AND PLPD.DISTRIBUTIONPOINT_ID = ?  \n" +
              "                  AND PLPD.PRODUCT_ID = A.PRODUCT_LINK_ID AND PLPD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID AND PLPD.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID   \n" +
              "                  AND R.ADJUSTMENTDATE <= ?) CircInventory, ";
					}
					else
					{
						// Otherwise the value depends on the product list row: -999 when the line
						// has no product list match, a rental adjustment sum for one billing
						// method and inventory billing type, a sum of fixed rent quantities from
						// standard delivery lines active on the date for another billing method,
						// and -999 for any other. Size matches exactly or through a star-size
						// product list row.
						sqlStatement = sqlStatement +
							" (case  when plpc.PRODUCTLISTPERCUSTOMER_ID is null then -999  when PLPC.BILLINGMETHOD = ? AND PLPC.Inventorybillingtype = ? then (SELECT (coalesce(sum(RQA.QUANTITY), 0)) \n" +
							" from  RENTALQTYADJUSTMENT RQA, \n "+
							"       PRODUCTLISTPERDISTRIBPOINT PLPDP, \n" +
							"       DISTRIBUTIONPOINT DIP, \n" +
							"       DEPARTMENT DEP \n" +
							" where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
							"   and DIP.DISTRIBUTIONPOINT_ID = ? \n" +
							"   and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n" +
							"   and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n" +
							"   and DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID \n" +
							"   and PLPDP.PRODUCT_ID = PLPC.PRODUCT_ID \n" +
							"   and (PLPDP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n" +
							"   and PLPDP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \n" +
							"   and RQA.ADJUSTMENTDATE <= ?) \n" +
							" when PLPC.BILLINGMETHOD = ? then    (select (coalesce(sum(sdl.fixedrentquantity), 0)) \n" +
							"    from standarddeliveryline sdl, productlistperdistribpoint pd  \n" +
							"    where sdl.dateactive <= ? and sdl.dateinactive > ? \n" +
							"      and sdl.productlistperdistribpoint_id = pd.productlistperdistribpoint_id\n" +
							"      and pd.product_id = PLPC.PRODUCT_ID \n" + 
							"       and (pd.sizedefinition_id = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n" +
							"      and pd.finishingmethod_id = PLPC.FINISHINGMETHOD_ID \n" +
							"      and pd.distributionpoint_id = ?)  else -999  end) circulatingInventory, \n ";
					}
					// The first case sums qualifying delivery variation amounts dated before the
					// date, the second takes their highest reference; they give 0 or null unless
					// the soil count method equals the bound value. The reader stores them as src
					// charge rent and location.
					sqlStatement += " PLPC.straightevenexchange, \n" +
						"    (case when plpc.soilcountmethod = ? then (         select nvl(sum(dv.amount), 0)           from deliveryvariations dv, reasoncode rc          where dv.distributionpoint_id = ?            and dv.deliverydate < ?            and dv.product_id = plpc.product_id            and (dv.sizedefinition_id = plpc.sizedefinition_id or plpc.sizedefinition_id = ?)            and dv.finishingmethod_id = plpc.finishingmethod_id            and dv.adjustmentreason_id = rc.reasoncode_id            and rc.inventorytrigger = ?            and dv.processed = ?            and dv.amount < ?   ) else 0 end), " +
						"    (case when plpc.soilcountmethod = ? then (         select max(dv.reference)           from deliveryvariations dv, reasoncode rc          where dv.distributionpoint_id = ?            and dv.deliverydate < ?            and dv.product_id = plpc.product_id            and (dv.sizedefinition_id = plpc.sizedefinition_id or plpc.sizedefinition_id = ?)            and dv.finishingmethod_id = plpc.finishingmethod_id            and dv.adjustmentreason_id = rc.reasoncode_id            and rc.inventorytrigger = ?            and dv.processed = ?            and dv.amount < ?   ) else null end) ";
			}
			else if (fromSoilCountEntryPerCons && dipIDfromSCEPC > -1 && settingSoilCountCirc == 2)
				sqlStatement += ", (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n" +
              "            WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID   \n" +
              "                  AND PLPD.DISTRIBUTIONPOINT_ID = ?  \n" +
              "                  AND PLPD.PRODUCT_ID = A.PRODUCT_LINK_ID AND PLPD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID AND PLPD.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID   \n" +
              "                  AND R.ADJUSTMENTDATE <= ?) CircInventory ";
			// Clean room loads add three weights read later as fallbacks: the product list soil
			// weight, the size-specific theoretical weight from PRODUCTSIZE and the product's
			// theoretical weight.
			if (calledFromCleanroomBatch)
			{
				sqlStatement = sqlStatement + ", PLPC.SOILWEIGHT, " +
					"  (select PS.THEORETICALWEIGHT " +
					"     from PRODUCTSIZE PS " +
					"    where PS.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
					"      and PS.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID), " +
					" PRODUCT.THEORETICALWEIGHT ";
			}
			// The product list join is added for pricing or clean room loads, as a left outer join
			// so lines without an active row still load with null PLPC columns. It takes the
			// exact-size row active on the date, or the star-size row only when no exact-size row
			// is active, always with the same finishing method.
			sqlStatement +=
				"FROM SOILCOUNTLINE A " +
				(!loadInfoForStrEvenReturn && !calledFromCleanroomBatch ? "" :
					" left outer join PRODUCTLISTPERCUSTOMER PLPC on \n" +
					"PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = A.PRODUCT_LINK_ID and \n" +
					"(PLPC.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID or \n" +
					"  PLPC.SIZEDEFINITION_ID = ? and \n" +
					"  (not exists (select PLPCa.PRODUCTLISTPERCUSTOMER_ID from \n" +
					"                      PRODUCTLISTPERCUSTOMER PLPCa \n " +
					"               where PLPCa.CUSTOMER_ID = ? \n" +
					"                 and PLPCa.PRODUCT_ID = A.PRODUCT_LINK_ID\n" +
					"                  and PLPCa.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID \n" +
					"                  and PLPCa.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID\n" +
					"                  and PLPCa.DATEACTIVE <= ? \n" +
					"                  and PLPCa.DATEINACTIVE >= ?  ) ) ) and \n" +
					"PLPC.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID and \n" +
					"PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? \n") +
				",PRODUCT,SIZEDEFINITION, FINISHINGMETHOD " +
				"WHERE A.SOILCOUNT_ID = ? AND A.PRODUCT_LINK_ID = PRODUCT.PRODUCT_ID " +
				"AND A.SIZEDEFINITION_LINK_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
				"AND A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID ";
			// Keeps only lines whose product group activity the customer has assigned to the
			// current business unit, either for internal processing or as process business unit.
			if (forInternalCalc)
			{
				sqlStatement = sqlStatement + " and " +
					" ( exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
					" where CA.ACTIVITY_ID = PG.ACTIVITY_ID and  " +
					" PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID and  " +
					" PRODUCT.PRODUCT_ID = A.PRODUCT_LINK_ID and  " +
					" CA.CUSTOMER_ID = ? and  " +
					" (CA.INTERNALPROCESSINGBU_ID = ? OR " +
					" CA.PROCESSBUSINESSUNIT_ID = ? ))) ";
			}
			// Keeps lines whose effective washing process, the product list one or else the
			// product one, equals the given process or is registered as an alternative of it.
			if (washingProcessID > 0)
			{
				sqlStatement = sqlStatement + " and (NVL(PLPC.WASHINGPROCESS_ID, PRODUCT.WASHINGPROCESS_ID) = ? " +
					"			or exists " +
					"       (select 1 " +
					"          from WASHINGPROCESSALTERNATIVE WPA " +
					"         where WPA.WASHINGPROCESS_ID = ? " +
					"           and WPA.ALTERNATIVEWASHINGPROCESS_ID = NVL(PLPC.WASHINGPROCESS_ID, PRODUCT.WASHINGPROCESS_ID)) ) ";
			}
			sqlStatement = sqlStatement +	"ORDER BY A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID ";
			stmt = con.prepareStatement(sqlStatement);
			// parameters are bound in the order the query parts were appended above
			int index = 1;
            // Language IDs for the product, size and finishing method descriptions; since every
            // description placeholder gets the same value, the parent product's position among
            // them needs no care.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			if (calledFromCleanroomBatch)
			{
            	// The parent description's language, then the distribution point and batch used by
            	// CLEANROOMQTY, in that order.
            	stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            	stmt.setLong(index++, dipID);
            	stmt.setLong(index++, cleanroomBatchID);
			}
			if (loadInfoForStrEvenReturn)
			{
				// The same value is bound twice: the first price subquery compares with equals,
				// the second with not-equals.
				stmt.setInt(index++, 2);
				stmt.setInt(index++, 2);
				if (settingSoilCountCirc == 2 && fromSoilCountEntryPerCons)
				{
					// Only the criterion's distribution point and the date are needed by the
					// rental adjustment variant.
					stmt.setLong(index++, dipIDfromSCEPC);
					stmt.setDate(index++, date);
				}
				else
				{
					// Ten values in the order the case expression uses them: billing method,
					// inventory billing type, point, star size and date for the rental branch,
					// then billing method, date twice, star size and point for the fixed rent
					// branch.
					stmt.setInt(index++, 3);
					stmt.setInt(index++, 0);
					stmt.setLong(index++, dipID);
					stmt.setLong(index++, sizeStarID);
					stmt.setDate(index++, date);
					stmt.setInt(index++, 1);
					stmt.setDate(index++, date);
					stmt.setDate(index++, date);
					stmt.setLong(index++, sizeStarID);
					stmt.setLong(index++, dipID);
				}
				// Seven values for each delivery variation case, in the same order: soil count
				// method, point, date, star size, inventory trigger, processed flag and the amount
				// bound.
				stmt.setInt(index++, 0);
				stmt.setLong(index++, dipID);
				stmt.setDate(index++, date);
				stmt.setLong(index++, sizeStarID);
				stmt.setLong(index++, 3);
				stmt.setString(index++, "N");
				stmt.setInt(index++, 0);
				stmt.setInt(index++, 0);
				stmt.setLong(index++, dipID);
				stmt.setDate(index++, date);
				stmt.setLong(index++, sizeStarID);
				stmt.setLong(index++, 3);
				stmt.setString(index++, "N");
				stmt.setInt(index++, 0);
			}
			else if (fromSoilCountEntryPerCons && dipIDfromSCEPC > -1 && settingSoilCountCirc == 2)
			{
				// Same two values as the pricing variant, for the inventory column added without
				// pricing data.
				stmt.setLong(index++, dipIDfromSCEPC);
				stmt.setDate(index++, date);
			}
			
			if (loadInfoForStrEvenReturn || calledFromCleanroomBatch)
			{
				// Join values: customer, star size, the customer again and two dates for the
				// not-exists check, then the two dates of the outer join.
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, sizeStarID);
				stmt.setLong(index++, customerID);
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
			}
            // Bound after all select-list and join values because the WHERE clause follows them in
            // the text.
            stmt.setLong(index++, parentID);
			if (forInternalCalc)
			{
				// Customer and the current business unit twice, for the internal-processing and
				// process business unit alternatives.
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
				stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			}
			if (washingProcessID > 0)
			{
				// Bound twice, once for the direct match and once for the alternative lookup.
				stmt.setLong(index++, washingProcessID);
				stmt.setLong(index++, washingProcessID);
			}
			rs = stmt.executeQuery();
			al = new ArrayList();
			while (rs.next())
			{
				// Columns are read with a running index that mirrors the select list; each
				// optional part is read only under the same flags that appended it, or the index
				// would shift.
				int idx = 1;
				long id = rs.getLong(idx++);
				SoilCountLine soilcountline = new SoilCountLine(id);
				soilcountline.setSoilCount(new SoilCount(rs.getLong(idx++)));
				soilcountline.setProduct(new Product(rs.getLong(idx++)));
				soilcountline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				soilcountline.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				// -999 marks a count that is null in the database
				soilcountline.setCountLightFrame(rs.getInt(idx++));
				// getInt returns 0 for a null, so wasNull is needed to tell a missing count from a
				// real zero.
				if (rs.wasNull())
					soilcountline.setCountLightFrame(-999);
				soilcountline.setCountKeyPad(rs.getInt(idx++));
				if (rs.wasNull())
					soilcountline.setCountKeyPad(-999);
				soilcountline.setCountConverted(rs.getInt(idx++));
				if (rs.wasNull())
					soilcountline.setCountConverted(-999);
				// Abused, heavy soil, clean return and the processed counts have no null marker,
				// so a null there loads as 0.
				soilcountline.setCountAbused(rs.getInt(idx++));
				soilcountline.setDelayedEvenExchange(rs.getInt(idx++));
				soilcountline.setSoilWeight(rs.getDouble(idx++));
				soilcountline.setSystemUserID(rs.getLong(idx++));
				soilcountline.setTimestamp(rs.getTimestamp(idx++));
                soilcountline.setCountHeavySoil(rs.getInt(idx++));
                soilcountline.setCountCleanReturn(rs.getInt(idx++));
                soilcountline.setProcessedSoilCount(rs.getInt(idx++));
                soilcountline.setProcessedHeavySoil(rs.getInt(idx++));
                soilcountline.setProcessedCleanReturn(rs.getInt(idx++));
                soilcountline.getProduct().setCode(rs.getString(idx++));
				// Only the color ID comes from the product row; the color is passed to
				// genericLoadInfo before being attached.
				Color color = new Color(rs.getLong(idx++));
				genericLoadInfo(color);
				soilcountline.getProduct().setColor(color);
				// True only for the exact string Y; null or any other value gives false.
				soilcountline.getProduct().setSizeBreakDown("Y".equals(rs.getString(idx++)));
				soilcountline.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				if (calledFromCleanroomBatch)
				{
					soilcountline.getProduct().setParentProduct(new Product(rs.getLong(idx++)));
					soilcountline.getProduct().getParentProduct().setCode(rs.getString(idx++));
					soilcountline.getProduct().getParentProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}
				soilcountline.getSizeDefinition().setCode(rs.getString(idx++));
				soilcountline.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				soilcountline.getFinishingMethod().setCode(rs.getString(idx++));
				soilcountline.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				// Relies on UNRELATEDLOAN being non-null, since equals is called on the string
				// read.
				soilcountline.setUnrelatedLoan(rs.getString(idx++).equals("Y"));
				soilcountline.getProduct().setTheoreticalWeight(rs.getDouble(idx++));
				soilcountline.setCountRejected(rs.getInt(idx++));
				soilcountline.setCountShortage(rs.getInt(idx++));
				soilcountline.setCountCustomer(rs.getInt(idx++));
				// The CLEANROOMQTY total for this line in the given batch.
				if (calledFromCleanroomBatch)
					soilcountline.setCountInCurrentBatchQty(rs.getInt(idx++));
				if (loadInfoForStrEvenReturn)
				{
					// A null product list ID means the outer join found no row; the three method
					// columns are then skipped to keep the index aligned.
					ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(idx++));
					if (rs.wasNull())
					{
						plpc = null;
						idx += 3;
					}
					else
					{
						plpc.setSoilCountMethod(rs.getInt(idx++));
						plpc.setBillingMethod(rs.getInt(idx++));
						plpc.setChargeWashesOnlyForCOG(rs.getInt(idx++));
					}
					soilcountline.setPlpc(plpc);
					// Type of merchandise comes from PRODUCT, so it is read whether or not a
					// product list row exists.
					soilcountline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
					if (soilcountline.getPlpc() != null)
					{
						plpc.setInventoryBillingType(rs.getInt(idx++));
						soilcountline.getPlpc().setPriceUsage(rs.getInt(idx++));
						// The first price ID, the lowest with the bound type, is stored with type
						// 2; the second, the lowest with a different type, with type 1. Both go
						// under key 1: with both present the list is the first price followed by
						// the second.
						id = rs.getLong(idx++);
						if (!rs.wasNull())
						{
							ArrayList prcs = new ArrayList(1);
							GeneralWashPrice p = new GeneralWashPrice(id);
							p.setPriceType(2);
							prcs.add(p);
							soilcountline.getPlpc().setAllPrices(1, prcs);
						}
						id = rs.getLong(idx++);
						if (!rs.wasNull())
						{
							GeneralWashPrice p = new GeneralWashPrice(id);
							p.setPriceType(1);
							if (soilcountline.getPlpc().getAllPrices(1) == null)
							{
								ArrayList prcs = new ArrayList(1);
								prcs.add(p);
								soilcountline.getPlpc().setAllPrices(1, prcs);
							}
							else
							{
								ArrayList prcs = soilcountline.getPlpc().getAllPrices(1);
								prcs.add(p);
								soilcountline.getPlpc().setAllPrices(1, prcs);
							}
						}
					}
					else
						idx += 4;
					// Read for every pricing row, including the -999 given for lines without a
					// product list row.
					soilcountline.setCirculatingInventory(rs.getInt(idx++));
					if (soilcountline.getPlpc() != null)
					{
						// A null, empty or blank flag counts as N, so only Y sets straight even
						// exchange.
						String strEvEx = rs.getString(idx++);
						if (rs.wasNull() || strEvEx == null || strEvEx.trim().equals(""))
							strEvEx = "N";
						plpc.setStraightEvenExchange(strEvEx.equals("Y"));
						// The delivery variation sum becomes src charge rent and the highest
						// reference becomes the location.
						plpc.setSrcChargeRent(rs.getInt(idx++));
						plpc.setLocation(rs.getString(idx++));
					}
					else
						idx += 3;
				}
				else if (fromSoilCountEntryPerCons && dipIDfromSCEPC > -1 && settingSoilCountCirc == 2)
					soilcountline.setCirculatingInventory(rs.getInt(idx++));
					
				if (calledFromCleanroomBatch)
				{
					// The weight is stored on a product list object, so a blank one is created
					// when none was loaded; this happens on every row when pricing data was not
					// requested.
					if (soilcountline.getPlpc() == null)
						soilcountline.setPlpc(new ProductListPerCustomer());
					double plpcSoilWeight = rs.getDouble(idx++);
					double productSizeWeight = rs.getDouble(idx++);
					double productWeight = rs.getDouble(idx++);
					double itemWeight = 0;
					// getDouble returns 0 for null, so a null weight falls through like a zero.
					// Example: product list 0, size weight 1.25, product 1.4 gives 1.25; all three
					// zero gives 0.
					if (plpcSoilWeight != 0)
						itemWeight = plpcSoilWeight;
					else if (productSizeWeight != 0)
						itemWeight = productSizeWeight;
					else
						itemWeight = productWeight;
					soilcountline.getPlpc().setSoilWeight(itemWeight);
				}
				al.add(soilcountline);
			}
		}catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	/**
	 * Fills an existing line by its ID through LOAD; product, size and finishing method first get
	 * only their IDs and are then passed to genericLoadInfo. A missing row throws NO_DATA_FOUND
	 * inside the try, so it reaches the same handler as other failures.
	 */
	public void load(SoilCountLine po) throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			SoilCountLine soilcountline = (SoilCountLine)po;
			stmt.setLong(1, soilcountline.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				soilcountline.setSoilCount(new SoilCount(rs.getLong(2)));
				soilcountline.setProduct(new Product(rs.getLong(3)));
				soilcountline.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
				soilcountline.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
				soilcountline.setCountConverted(rs.getInt(6));
				if (rs.wasNull())
					soilcountline.setCountConverted(-999);
				soilcountline.setCountKeyPad(rs.getInt(7));
				if (rs.wasNull())
					soilcountline.setCountKeyPad(-999);
				soilcountline.setCountLightFrame(rs.getInt(8));
				if (rs.wasNull())
					soilcountline.setCountLightFrame(-999);
				soilcountline.setCountAbused(rs.getInt(9));
				soilcountline.setSoilWeight(rs.getDouble(10));
				soilcountline.setDelayedEvenExchange(rs.getInt(11));
				soilcountline.setUnrelatedLoan(rs.getString(12).equals("Y"));
				// From column 13 on, positions follow the LOAD text in sequence.
				int idx = 13;
				soilcountline.setCountRejected(rs.getInt(idx++));
				soilcountline.setCountShortage(rs.getInt(idx++));
				soilcountline.setCountCustomer(rs.getInt(idx++));
				soilcountline.setSystemUserID(rs.getLong(idx++));
				soilcountline.setTimestamp(rs.getTimestamp(idx++));
                soilcountline.setCountHeavySoil(rs.getInt(idx++));
                soilcountline.setCountCleanReturn(rs.getInt(idx++));
                soilcountline.setProcessedSoilCount(rs.getInt(idx++));
                soilcountline.setProcessedHeavySoil(rs.getInt(idx++));
                soilcountline.setProcessedCleanReturn(rs.getInt(idx++));
				genericLoadInfo(soilcountline.getProduct());
				genericLoadInfo(soilcountline.getSizeDefinition());
				genericLoadInfo(soilcountline.getFinishingMethod());
			}
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}finally
		{
			// Closing has its own try so a failure while closing is handled too.
			try
			{
				DbUtils.close(rs, stmt);
			}catch(Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Binds one line in the placeholder order of the constructor's insert or update text, runs it
	 * and returns the new ID on create or 0 on store. stmt must have been prepared from the
	 * matching text.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		
		SoilCountLine soilcountline = (SoilCountLine)po;
		int index = 1;
		if (createOperation)
		{
			try
			{
			    // Any failure getting the next ID becomes an SQLException carrying the localized
			    // msgFail_to_get_nextID text.
			    id = getTableNextID(Transaction.getConnection(), "SOILCOUNTLINE");
			}catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
		    stmt.setLong(index++, id);
			// The object receives its new ID before the insert executes.
			po.setID(id);
		}
		// parentID, not the line's own soil count reference, is written as soilcount_id.
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, soilcountline.getProduct().getID());
		stmt.setLong(index++, soilcountline.getSizeDefinition().getID());
		stmt.setLong(index++, soilcountline.getFinishingMethod().getID());
		// -999 is written as NULL for the three counts that loading maps from NULL, so a load and
		// store round trip keeps them null.
		if (soilcountline.getCountConverted() == -999)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setInt(index++, soilcountline.getCountConverted());
		if (soilcountline.getCountKeyPad() == -999)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setInt(index++, soilcountline.getCountKeyPad());
		if (soilcountline.getCountLightFrame() == -999)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setInt(index++, soilcountline.getCountLightFrame());
		stmt.setInt(index++, soilcountline.getCountAbused());
		stmt.setDouble(index++, soilcountline.getSoilWeight());
		stmt.setInt(index++, soilcountline.getDelayedEvenExchange());
		stmt.setString(index++, soilcountline.isUnrelatedLoan() ? "Y" : "N");
		stmt.setInt(index++, soilcountline.getCountRejected());
		stmt.setInt(index++, soilcountline.getCountShortage());
		stmt.setInt(index++, soilcountline.getCountCustomer());
		stmt.setLong(index++, sysUserID);
		// The timestamp written is the server clock at bind time, not the object's timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, soilcountline.getCountHeavySoil());
        stmt.setInt(index++, soilcountline.getCountCleanReturn());
        stmt.setInt(index++, soilcountline.getProcessedSoilCount());
        stmt.setInt(index++, soilcountline.getProcessedHeavySoil());
        stmt.setInt(index++, soilcountline.getProcessedCleanReturn());
		// On update the ID fills the final where-clause placeholder, number 22.
		if (!createOperation)
        	stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row reports NO_DATA_FOUND; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	public long create(PreparedStatement stmt, long parentID, SoilCountLine po, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}
	public void store(PreparedStatement stmt, long parentID, SoilCountLine po, long sysUserID) throws SQLException
	{
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/**
	 * The parent key is the ID of the line's soil count, which must be set.
	 */
	public long getParentID(PersistentObject po)
    {
        SoilCountLine soilcountline = (SoilCountLine)po;
        return soilcountline.getSoilCount().getID();
    }
	/**
	 * A label of the three codes joined and ended by a slash; codes not loaded appear as null.
	 */
	public String getErrorMessage(PersistentObject po)
	{
		SoilCountLine soilcountline = (SoilCountLine)po;
        return "SoilCountLine " + soilcountline.getProduct().getCode() + "/" + soilcountline.getSizeDefinition().getCode() + "/" + soilcountline.getFinishingMethod().getCode() + "/";
	}
	/**
	 * Finds the ID of a stored line with the same soil count, product, size, finishing method and
	 * unrelated loan flag. Returns -1 for a null argument, no match or a handled failure; with
	 * several matches, the first row the database returns wins.
	 */
	public long getUnique(SoilCountLine po) throws ServerArchipelException
	{
		if (po == null)
			return -1;
		SoilCountLine soilCountLine = (SoilCountLine)po;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select SOILCOUNTLINE_ID from SOILCOUNTLINE " +
				"where SOILCOUNT_ID = ? and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? " +
				"and FINISHINGMETHOD_ID = ? and UNRELATEDLOAN = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, soilCountLine.getSoilCount().getID());
			stmt.setLong(2, soilCountLine.getProduct().getID());
			stmt.setLong(3, soilCountLine.getSizeDefinition().getID());
			stmt.setLong(4, soilCountLine.getFinishingMethod().getID());
			stmt.setString(5, soilCountLine.isUnrelatedLoan() ? "Y" : "N");
			rs = stmt.executeQuery();
			if (!rs.next())
				return -1;
			return rs.getLong(1);
		} catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
	/**
	 * Writes only the key pad count with the session user and current time for each line in the
	 * list; other columns stay as they are. An empty list runs no update, and a line whose ID has
	 * no row changes nothing without an error.
	 */
	public void updateAllSCLines(ArrayList soilCountLines) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try
		{
			String sqlStatement = "update SOILCOUNTLINE set COUNTKEYPAD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				"WHERE SOILCOUNTLINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			Iterator it = soilCountLines.iterator();
			while (it.hasNext())
			{
				// Clears the previous line's values before rebinding the shared statement.
				stmt.clearParameters();
				SoilCountLine soilcountline = (SoilCountLine)it.next();
				// -999 is written back as NULL, keeping the null marker used when loading.
				if (soilcountline.getCountKeyPad() == -999)
					stmt.setNull(1, Types.NUMERIC);
				else
					stmt.setLong(1, soilcountline.getCountKeyPad());
				stmt.setLong(2, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, soilcountline.getID());
				stmt.executeUpdate();
			}
			return;
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}finally 
		{
			DbUtils.close(stmt);
		}
	}
	/**
	 * Adds qty to one count chosen by col: 0 rejected, 1 shortage, 2 customer, 3 key pad, 4
	 * abused, and stamps the session user and time. A negative qty lowers the count. The returned
	 * object carries slID and is passed to loadInfo after the update.
	 */
	public SoilCountLine updateSoilCountLine(long slID, int col, int qty) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		SoilCountLine scl = new SoilCountLine(slID);
		
		try
		{
			// col selects which count column gets qty added
			String sqlStatement = null;
			switch (col)
			{
				case 0:
					sqlStatement = " update soilcountline scl " +
						"    set scl.countrejected = scl.countrejected + ?, scl.systemuser_id = ?, scl.timestamp = ? " +
						"  where scl.soilcountline_id = ? ";
					break;
				case 1:
					sqlStatement = " update soilcountline scl " +
						"    set scl.countshortage = scl.countshortage + ?, scl.systemuser_id = ?, scl.timestamp = ? " +
						"  where scl.soilcountline_id = ? ";
					break;
				case 2:
					sqlStatement = " update soilcountline scl " +
						"    set scl.countcustomer = scl.countcustomer + ?, scl.systemuser_id = ?, scl.timestamp = ? " +
						"  where scl.soilcountline_id = ? ";
					break;
				case 3:
					// Key pad and abused start from 0 when null: a null key pad plus qty 5 becomes
					// 5. Cases 0 to 2 add to the stored value as it is.
					sqlStatement = "update soilcountline scl \n" +
						"set scl.countkeypad = coalesce(scl.countkeypad, 0) + ?, scl.systemuser_id = ?, scl.timestamp = ? \n" +
						"where scl.soilcountline_id = ? ";
					break;
				case 4:
					sqlStatement = "update soilcountline scl \n" +
						"set scl.countabused = coalesce(scl.countabused, 0) + ?, scl.systemuser_id = ?, scl.timestamp = ? \n" +
						"where scl.soilcountline_id = ? ";
					break;
			}
			stmt = con.prepareStatement(sqlStatement);
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			stmt.setInt(1, qty);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, slID);
			stmt.executeUpdate();
			stmt.close();
			loadInfo(scl);
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}finally 
		{
			DbUtils.close(stmt);
		}
		return scl;
	}
	/**
	 * Returns the line with its soil count, count date, distribution point, department and
	 * customer with their numbers, plus product, size and finishing method IDs and codes. If no
	 * row matches, the returned line holds only the given ID.
	 */
	public SoilCountLine getLineForContactManager(long slID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SoilCountLine scl = new SoilCountLine(slID);
		
		try
		{
			String sqlStatement = "select sc.soilcount_id, sc.countdate, \n" +
				"       dp.distributionpoint_id, dp.distributionpointnumber, \n" +
				"       d.department_id, d.departmentnumber, \n" +
				"       c.customer_id, c.customernumber, \n" +
				"       scl.product_link_id, p.code, \n" +
				"       scl.sizedefinition_link_id, s.code, \n" +
				"       scl.finishingmethod_id, f.code \n" + 
				"from soilcount sc, distributionpoint dp, department d, customer c \n" +
				"     , soilcountline scl, product p, sizedefinition s, finishingmethod f \n" +
				"where sc.distributionpoint_link_id = dp.distributionpoint_id \n" +
				"      and dp.department_id = d.department_id \n" +
				"      and d.customer_id = c.customer_id \n" +
				"      and scl.soilcount_id = sc.soilcount_id \n" +
				"      and scl.product_link_id = p.product_id \n" +
				"      and scl.sizedefinition_link_id = s.sizedefinition_id \n" +
				"      and scl.finishingmethod_id = f.finishingmethod_id \n" +
				"      and scl.soilcountline_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, slID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				idx = 1;
				scl.setSoilCount(new SoilCount(rs.getLong(idx++)));
				scl.getSoilCount().setCountDate(rs.getDate(idx++));
				scl.getSoilCount().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				scl.getSoilCount().getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				scl.getSoilCount().getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				scl.getSoilCount().getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
				scl.getSoilCount().getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
				scl.getSoilCount().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(idx++));
				scl.setProduct(new Product(rs.getLong(idx++)));
				scl.getProduct().setCode(rs.getString(idx++));
				scl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				scl.getSizeDefinition().setCode(rs.getString(idx++));
				scl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				scl.getFinishingMethod().setCode(rs.getString(idx++));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}finally 
		{
			DbUtils.close(rs, stmt);
		}
		return scl;
	}
	/**
	 * Finds the delivery scheme of a standard delivery line active on the date, meaning dateactive
	 * <= date < dateinactive, for the exact point, product, size and finishing method, with its
	 * description in the session language. Returns null when none matches; with several, only the
	 * first row is used.
	 */
	public DeliveryScheme getDeliverySchemeForSoilCountLine(java.sql.Date date, 
		long dipID, long prodID, long sizeID, long finMethID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryScheme ds = null;
		
		try
		{
			String sqlStatement = "select sdl.deliveryscheme_id, ds.code, \n" +
				"       (select dss.description from deliveryscheme_desc dss \n" +
				"        where dss.deliveryscheme_id = ds.deliveryscheme_id and dss.language_id = ?) \n" +
				"from standarddeliveryline sdl, productlistperdistribpoint plpd, deliveryscheme ds \n" +
				"where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id \n" +
				"      and sdl.dateactive <= ? and sdl.dateinactive > ? \n" +
				"      and plpd.distributionpoint_id = ? \n" +
				"      and plpd.product_id = ? and plpd.sizedefinition_id = ? and plpd.finishingmethod_id = ? \n" +
				"      and ds.deliveryscheme_id = sdl.deliveryscheme_id ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setDate(idx++, date);
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, dipID);
			stmt.setLong(idx++, prodID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finMethID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				idx = 1;
				ds = new DeliveryScheme(rs.getLong(idx++));
				ds.setCode(rs.getString(idx++));
				ds.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}finally 
		{
			DbUtils.close(rs, stmt);
		}
		return ds;
	}
	
	/**
	 * Sums key pad counts and processed soil counts over every line in the customer's counts on
	 * the date in the current business unit, for one product, size, finishing method and unrelated
	 * loan flag. The customer is reached through the distribution point and department link
	 * tables.
	 */
	public ArrayList getCountedAndProcessedForCustomer(long customerId, java.sql.Date countDate, 
        long productId, long sizeDefinitionId, long finishingMethodId, boolean unrelatedLoan) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
    
        try
        {
            String sqlStatement =
                "select sum(SCL.CountKeyPad),\n" +
                "       sum(SCL.ProcessedSoilCount)\n" +
                "  From SoilCountLine          SCL,\n" +
                "       SoilCount              SC,\n" +
                "       DistributionPoint_Link DP,\n" +
                "       Department_Link        DEP\n" +
                " Where SCL.SoilCount_ID = SC.SoilCount_ID\n" +
                "   And SC.DistributionPoint_Link_ID = DP.DistributionPoint_Link_ID\n" +
                "   And DP.Department_Link_ID = DEP.Department_Link_ID\n" +
                "   And DEP.Customer_Link_ID = ?\n" +
                "   And SC.ProcessBusinessUnit_ID = ?\n" +
                "   And SC.CountDate = ?\n" +
                "   And SCL.Product_Link_ID = ?\n" +
                "   And SCL.SizeDefinition_Link_ID = ?\n" +
                "   And SCL.FinishingMethod_ID = ?\n" +
                "   And SCL.Unrelatedloan = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerId);
            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(idx++, countDate);
            stmt.setLong(idx++, productId);
            stmt.setLong(idx++, sizeDefinitionId);
            stmt.setLong(idx++, finishingMethodId);
            stmt.setString(idx++, unrelatedLoan ? "Y" : "N");
            rs = stmt.executeQuery();
            // An aggregate without GROUP BY always yields one row, so a list is built whenever the
            // query runs; null is returned only after a handled failure.
            if (rs.next())
            {
                al = new ArrayList();
                // The key pad sum is left out whenever it is NULL, as when no line matches; the
                // processed sum then reads as 0, giving a one-element list [0]. Otherwise the list
                // is key pad sum then processed sum, for example [12, 9].
                int sum = rs.getInt(1);
                if (!rs.wasNull())
                    al.add(Integer.valueOf(sum));
                al.add(Integer.valueOf(rs.getInt(2)));
            }
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
