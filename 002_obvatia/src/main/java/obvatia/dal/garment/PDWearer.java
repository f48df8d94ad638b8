/*
 * Stores wearers in the WEARER table and answers the wearer queries of the garment module: plain
 * loads and stores, web and handheld lists, wearer number allocation, file and stream exports, bag
 * transactions and web login lookups. The base delegate runs load, create, store and remove
 * through the SQL templates set in the constructor. It calls the overrides loadInfo, create and
 * store, whose bind order must match those templates, and the actionsBefore and actionsAfter hooks
 * around them. Every query takes its connection from Transaction, so all work joins the caller's
 * current transaction. Most query methods pass exceptions to ExceptionHandlerServer and then
 * return an empty, null, zero or -1 result.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvTransXML;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemLink;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.dto.ra.WearerInventoryDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;
import obvatia.dto.ra.GarmentIdDTO;

/**
 * Spring repository bean, a singleton by default, so every caller shares one instance. The only
 * fields declared here are the collaborating delegates below, and each method keeps its own state
 * in local variables.
 */
@Repository
public final class PDWearer extends PersistenceDelegate<Wearer> implements IPDWearer {

	/**
	 * Customer delegate. It gives the minimal customer info for the web and handheld lists and
	 * loads the web customer details in loadDetails.
	 */
	private IPDCustomer pdCustomer;

	/**
	 * Employment delegate, used for budget info, main-customer delivery points, budget and
	 * dispenser transactions and the bag employment helpers. It is handed the current wearer
	 * before that wearer's employments are stored.
	 */
	private IPDWearerEmployment pdWearerEmployment;

	/**
	 * Supplies the price valid on the route date for each inventory line in getCollectionForPDA.
	 */
	private IPDWearerInvPrice pdWearerInvPrice;

	/**
	 * Loads flag details for the web rows and resolves the automatic flag used when unique item
	 * flags are attached after a store.
	 */
	private IPDFlag pdFlag;

	/**
	 * Updates unique item links when a bag transaction is reversed and returns the inventory line
	 * ids it touched.
	 */
	private IPDUniqueItemLink pdUniqueItemLink;
	/**
	 * Creates or updates the unique item flag records of a wearer after store.
	 */
	private IPDUniqueItemFlag pdUniqueItemFlag;

	/**
	 * Supplies the work orders and their lines attached to each wearer in the route export.
	 */
	private IPDWorkOrder pdWorkOrder;
	
	/**
	 * Supplies the modifications of each inventory line in the route export.
	 */
	private IPDWearerInventory pdWearerInventory;
	
	/**
	 * Tells whether state tax is suppressed for a product's tax group in the route export.
	 */
	private IPDTaxGroup pdTaxGroup;
	/**
	 * Resolves the unique item status row that getWearerForUniqueItem compares the scanned item's
	 * status against.
	 */
	private IPDStatus pdStatus;

	/**
	 * Sets the four statement templates the base delegate prepares. Their placeholder order is the
	 * contract that createOrStore and loadInfo follow by position, so adding a column means
	 * changing both sides together.
	 */
	public PDWearer() {
		// CREATE binds wearer_id first and then the 25 data columns, 26 placeholders in all.
		CREATE = "insert into WEARER (wearer_id, customer_id, wearernumber, fullname, searchname, emblemname "
				+ "\t, customeremployeenumber, sex, dummyforpool, dateactive, dateinactive, remark "
				+ "\t, flag_id, flagstartdate, systemuser_id, timestamp, firstname, "
				+ "garmentsbudgetchangedate, webwearer, emailaddress, password, convertedpassword, language_id, "
				+ "alloworderingviaweb, emailstatus, emblemnameoption) values ("+getParams(26)+")";

		// STORE binds the same 25 data columns in the same order and puts wearer_id last as
		// placeholder 26, so createOrStore can use one binding sequence for both statements.
		STORE = "update WEARER set customer_id = ?, wearernumber = ?, fullname = ?, searchname = ?, " //  4
				+ " 	emblemname = ?, customeremployeenumber = ?, sex = ?, dummyforpool = ?, dateactive = ?, " //  9
				+ " 	dateinactive = ?, remark = ?, flag_id = ?, flagstartdate = ?, " // 13
				+ " 	systemuser_id = ?, timestamp = ?, firstname = ?, garmentsbudgetchangedate = ?," // 17
				+ " 	webwearer = ?, emailaddress = ?, password = ?, convertedpassword = ?, language_id = ?, " // 22
				+ " 	alloworderingviaweb = ?, emailstatus = ?, emblemnameoption = ? " // 25
				+ " where wearer_id = ?";

		// LOAD returns the columns in CREATE order, which loadInfo reads by position from 2 to 26.
		// Column 1 is the id the caller already has.
		LOAD = "select wearer_id, customer_id, wearernumber, fullname, searchname, emblemname "
				+ "\t, customeremployeenumber, sex, dummyforpool, dateactive, dateinactive, remark "
				+ "\t, flag_id, flagstartdate, systemuser_id, timestamp, firstname, "
				+ "garmentsbudgetchangedate, webwearer, emailaddress, password, convertedpassword, language_id, "
				+ "alloworderingviaweb, emailstatus, emblemnameoption "
				+ "from WEARER where wearer_id = ? ";

		// REMOVE names only the WEARER row by its id.
		REMOVE = "delete from WEARER where wearer_id = ?";
	}

	/**
	 * The full collection also loads each wearer's customer and all its employments.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		return getCollection(sc, true);
	}

	/**
	 * Builds a WEARER select from the criteria, with one extra pseudo-condition understood only
	 * here, and maps each row to a Wearer. With bGetAdditionalInfo false only the WEARER columns
	 * are filled. If the query fails before the list is created and the handler lets the method go
	 * on, null is returned instead of a list.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean bGetAdditionalInfo) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// Only 18 columns are read here. First name and the web login columns stay unset,
			// unlike in loadInfo, and the column positions below differ from LOAD's.
			String sqlStatement = "SELECT W.WEARER_ID, W.CUSTOMER_ID, W.WEARERNUMBER, W.FULLNAME, W.SEARCHNAME, ";
			sqlStatement = sqlStatement + " W.EMBLEMNAME, W.CUSTOMEREMPLOYEENUMBER, W.SEX, W.DUMMYFORPOOL, ";
			sqlStatement = sqlStatement
					+ " W.DATEACTIVE, W.DATEINACTIVE, W.REMARK, W.FLAG_ID, W.FLAGSTARTDATE, W.SYSTEMUSER_ID, W.TIMESTAMP, ";
			sqlStatement = sqlStatement + " W.garmentsbudgetchangedate, W.emblemnameoption ";
			sqlStatement = sqlStatement + " FROM WEARER W";
			String sqlwhereAdditional = null;
			// hasGarmentDispencer is taken out of the criteria and turned into an EXISTS over
			// employments that have a dispenser. It is removed before getSQLWhere so the generic
			// where builder never sees it. The removal changes the caller's SelectionCriteria
			// object.
			if (sc != null && sc.getConditionForField("hasGarmentDispencer") != null) {
				sqlwhereAdditional = "exists (select * from "
						+ " weareremployment we where we.wearer_id = w.wearer_id and we.garmentdispenser_id "
						+ "is not null) ";
				sc.removeCondition(sc.getConditionForField("hasGarmentDispencer"));
			}
			// getSQLWhere returns null when no condition is left. That choice decides whether the
			// dispenser clause joins with AND or opens the WHERE itself.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
				if (sqlwhereAdditional != null) {
					sqlStatement = sqlStatement + " and " + sqlwhereAdditional;
				}
			} else {
				if (sqlwhereAdditional != null) {
					sqlStatement = sqlStatement + " where " + sqlwhereAdditional;
				}
			}
			stmt = con.prepareStatement(sqlStatement);
			// Values are bound only when the generic where clause exists, because the dispenser
			// EXISTS has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The initial capacity comes from the driver fetch size, not from the row count.
			al = new ArrayList<Wearer>(rs.getFetchSize());
			Date date = null;
			while (rs.next()) {
				long id = rs.getLong(1);
				Wearer wearer = new Wearer(id);
				wearer.setCustomer(new Customer(rs.getLong(2)));
				wearer.setWearerNumber(rs.getLong(3));
				wearer.setFullName(rs.getString(4));
				wearer.setSearchName(rs.getString(5));
				wearer.setEmblemName(rs.getString(6));
				wearer.setCustomerEmployeeNumber(rs.getString(7));
				// SEX and DUMMYFORPOOL must be non-null, since charAt and equals are called on
				// them directly. Dummy-for-pool is true only for exactly Y.
				wearer.setSex(rs.getString(8).charAt(0));
				wearer.setDummyForPool(rs.getString(9).equals("Y"));
				wearer.setDateActive(rs.getDate(10));
				wearer.setDateInactive(rs.getDate(11));
				wearer.setRemark(rs.getString(12));
				// getLong returns 0 for a NULL FLAG_ID, so 0 stands for no flag.
				if (rs.getLong(13) == 0) {
					wearer.setFlag(null);
				} else {
					wearer.setFlag(new Flag(rs.getLong(13)));
				}
				date = rs.getDate(14);
				// wasNull is checked right after getDate, so a NULL start date maps to null
				// explicitly.
				if (rs.wasNull()) {
					wearer.setFlagStartDate(null);
				} else {
					wearer.setFlagStartDate(date);
				}
				wearer.setSystemUserID(rs.getLong(15));
				wearer.setTimestamp(rs.getTimestamp(16));
				wearer.setGarmentsBudgetChangeDate(rs.getDate(17));
				wearer.setEmblemNameOption(rs.getInt(18));
				// The extra info costs two more loads per row: one for the customer and one for
				// all employments.
				if (bGetAdditionalInfo) {
					genericLoadInfo(wearer.getCustomer());
					wearer.setWearerEmployments(genericLoadAll(wearer.getID(), WearerEmployment.class));
				}
				al.add(wearer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * WEB method
	 */
	@Override
	public ArrayList getCollectionForWEB(boolean allCustomers, long webUserID, SelectionCriteria sc,
			ArrayList filters, long languageID, boolean onlyCount) throws ServerArchipelException {

		// Returns one WearerEmployment per employment row the web user may see, each linked to a
		// Wearer object shared by that wearer's employments. With onlyCount the list holds a
		// single Integer count instead. The SQL is built in pieces, and every placeholder is bound
		// later in exactly the order its piece was appended.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// Read once so that each row does not ask the server about the module again.
			boolean isModuleWearerGarmentBudget = isModuleWearerGarmentBudget();

			String sqlStatement = "";
			// In count mode the select list is only COUNT(1). The language placeholder in the
			// column list therefore does not exist, and the binding below skips it in that mode.
			if (onlyCount) {
				sqlStatement = sqlStatement + " SELECT COUNT(1) ";
			} else {
				// The row loop reads this column order by position. The flag description subselect
				// is present only when a language is given, and it adds one placeholder ahead of
				// all the others.
				sqlStatement = sqlStatement
						+ "select WEMP.WEAREREMPLOYMENT_ID, WEMP.SEQUENCENUMBER, "
						+ "       W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, W.SEARCHNAME,"
						+ "W.FIRSTNAME, "
						+ "       W.EMBLEMNAME, W.CUSTOMEREMPLOYEENUMBER, W.SEX, W.DUMMYFORPOOL, "
						+ "       W.DATEACTIVE, W.DATEINACTIVE, W.garmentsbudgetchangedate, w.customer_id, "
						+ "       WEMP.DISTRIBUTIONPOINT_ID, WEMP.FLAG_ID, WEMP.FLAGSTARTDATE, "
						+ "DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, "
						+ "       DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, "
						+ "       WEMP.WEARERFUNCTION_ID, WF.CODE, WF.DESCRIPTION, "
						+ "       WEMP.LOCKER_ID, L.BANK, L.LOCKER, WEMP.EXTERNALLOCKER_ID, "
						+ "      (select ll.bank from locker ll where ll.locker_id = WEMP.EXTERNALLOCKER_ID),"
						+ "\n       (select ll.locker from locker ll where ll.locker_id = WEMP.EXTERNALLOCKER_ID),"
						+ "       WEMP.DELIVERYPOINT_ID, L.DELIVERYPOINT_ID, GD.DELIVERYPOINT_ID, "
						+ "       DIP.COSTCENTER_ID , CC.CODE, CC.DESCRIPTION ,"
						+ "       GD.GARMENTDISPENSER_ID, GD.CODE, GD.DESCRIPTION,F.CODE, "
						+ ((languageID != -1) ? "( select description from flag_desc f where f.flag_id = WEMP.flag_id and language_id = ? ), " : "")
						+ "       WEMP.dispensecredit,WEMP.cardnumber, w.remark ";
				// Two counts of items held in the employment's own name: unique items, and
				// non-unique items through the inventory lines. They only feed the
				// existUniqueItemNonPool boolean.
				sqlStatement = sqlStatement + "     , (SELECT count(1) FROM uniqueitemnonpool uin \n"
						+ "        WHERE uin.weareremployment_id = WEMP.Weareremployment_Id)\n" + "     , "
						+ "(SELECT count(1) FROM nonuniqueitem nui, wearerinventory wi \n"
						+ "        WHERE nui.wearerinventory_id = wi.wearerinventory_id \n"
						+ "              AND wi.weareremployment_id = WEMP.Weareremployment_Id) \n";
			}

			// Functions, lockers, dispensers and flags are outer joined, so employments without
			// them still appear. Distribution point, department, delivery point and cost center
			// are inner joins, so an employment whose distribution point lacks a delivery point or
			// a cost center is left out.
			sqlStatement = sqlStatement + " from WEAREREMPLOYMENT WEMP"
					+ "       LEFT OUTER JOIN WEARERFUNCTION WF ON WEMP.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID"
					+ "       LEFT OUTER JOIN LOCKER L ON WEMP.LOCKER_ID = L.LOCKER_ID"
					+ "       LEFT OUTER JOIN GARMENTDISPENSER GD ON WEMP.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID"
					+ "       LEFT OUTER JOIN FLAG F ON F.FLAG_ID = WEMP.FLAG_ID, " + " WEARER W, "
					+ " DISTRIBUTIONPOINT DIP," + "  DEPARTMENT DEP, " + "DELIVERYPOINT DP, " + " COSTCENTER CC "
					+ " where WEMP.WEARER_ID = W.WEARER_ID and "
					+ "       WEMP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and "
					+ "       DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
					+ "        AND DP.DELIVERYPOINT_ID = DIP.DELIVERYPOINT_ID AND CC.COSTCENTER_ID = DIP.COSTCENTER_ID "
					+ "\n";

			// Department access: when the web user has no department rows for the wearer's
			// customer, all its departments are visible; otherwise only the departments listed for
			// the user are. Both subqueries bind the web user id.
			sqlStatement = sqlStatement
					+ " AND (\n"
					+ "       NOT EXISTS (SELECT 1 FROM WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST \n"
					+ "                   WHERE WCUST.WEBUSER_ID = ? \n"
					+ "                         AND WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID \n"
					+ "                         AND WCUST.CUSTOMER_ID = W.CUSTOMER_ID) \n"
					+ "       OR \n"
					+ "       EXISTS (SELECT 1 FROM WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST \n"
					+ "               WHERE WDEP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n"
					+ "                     AND WCUST.WEBUSER_ID = ? \n"
					+ "                     AND WCUST.CUSTOMER_ID = DEP.CUSTOMER_ID \n"
					+ "                     AND WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) \n" + "    ) \n";

			// Limits the rows to customers linked to the web user, which adds a third web user
			// placeholder.
			if (allCustomers) {
				sqlStatement = sqlStatement
						+ " AND W.CUSTOMER_ID IN (SELECT WCUST.Customer_Id FROM WEBUSERCUSTOMER WCUST WHERE WCUST.WEBUSER_ID = ?) \n";
			}

			String extraWhereConditions = null;
			String sqlFilters = null;
			List<Object> filterValues = null;
			int filterValuesRepeat = 0;

			// filters is read as a pair of an Integer type and a comma-separated String; a list of
			// any other size is ignored. Types 1 to 4 filter by ids and type 5 by sex codes.
			if (filters != null) {
				if (filters.size() == 2) {
					int type = ((Integer) filters.get(0)).intValue();
					String idLIst = (String) filters.get(1);
					String inList = "";
					// filterValues holds one parsed value per list entry, and inList has as many
					// placeholders from getParams. For example "3, 7" gives the Longs 3 and 7 and
					// two placeholders.
					if (type >= 1 && type <= 5) {
						filterValues = getFilterValues(idLIst, type == 5);
						inList = getParams(filterValues.size());
					}
					sqlFilters = "";
					if (type == 1) { // wearer function filter set
						sqlFilters = sqlFilters + " and wf.wearerfunction_id in ( " + inList + ") ";
						filterValuesRepeat = 1;
					} else if (type == 2) { // cost center filter set
						sqlFilters = sqlFilters + " and CC.COSTCENTER_ID in ( " + inList + ") ";
						filterValuesRepeat = 1;
					} else if (type == 3) { // department filter set
						sqlFilters = sqlFilters + " and DEP.DEPARTMENT_ID in ( " + inList + ") ";
						filterValuesRepeat = 1;
					} else if (type == 4) { // delivery point filter set
						// The delivery point filter tests the same list against three columns, so
						// the placeholders appear three times. filterValuesRepeat tells the binder
						// to bind the whole list three times; with "3,7" that is six parameters in
						// the order 3,7,3,7,3,7.
						sqlFilters = sqlFilters + " and ( WEMP.DELIVERYPOINT_ID in ( " + inList
								+ ") or \n"
								+ "       L.DELIVERYPOINT_ID in (" + inList + ") or \n"
								+ "       GD.DELIVERYPOINT_ID in (" + inList + ") )";
						filterValuesRepeat = 3;
					} else if (type == 5) { // sex filter set
						sqlFilters = sqlFilters + " and W.SEX in ( " + inList + ") ";
						filterValuesRepeat = 1;
					}
				}
			}

			boolean inactiveOnly = false;
			boolean activeOnly = false;

			// wearerInactive=Y keeps wearers not active today: those starting after today or those
			// that ended on or before today. The condition is removed from the criteria in every
			// case, so getSQLWhere does not treat it as a column.
			if (sc != null && sc.getConditionForField("wearerInactive") != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("wearerInactive");
				if (co != null && co.value.equals("Y")) {
					if (extraWhereConditions == null) {
						extraWhereConditions = "";
					}
					extraWhereConditions = extraWhereConditions + " AND ( W.DATEACTIVE > ? OR ? >= W.DATEINACTIVE) ";
					inactiveOnly = true;
				}
				if (co != null) {
					sc.removeCondition(co);
				}
			}
			// wearerActive=Y is the opposite range: started on or before today and ending after
			// today. Both date placeholders receive today's date.
			if (sc != null && sc.getConditionForField("wearerActive") != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("wearerActive");
				sc.removeCondition(co);
				if (co != null && co.value.equals("Y")) {
					if (extraWhereConditions == null) {
						extraWhereConditions = "";
					}
					extraWhereConditions = extraWhereConditions + " AND ( W.DATEACTIVE <= ? AND ? < W.DATEINACTIVE) ";
					activeOnly = true;
				}
				if (co != null) {
					sc.removeCondition(co);
				}

			}
			// Keeps wearers that have at least one work order whose status is of type WO and whose
			// code is neither of the two excluded codes. The codes are written into the SQL as
			// literals, so no binds are added.
			if (sc != null && sc.getConditionForField("isWearerWithOSWorkorder") != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("isWearerWithOSWorkorder");
				sc.removeCondition(co);

				if (co != null && ((String) co.value).equals("Y")) {
					if (extraWhereConditions == null) {
						extraWhereConditions = "";
					}

					extraWhereConditions += " and exists ( select 1" + "               from workorder wo , status s"
							+ "               where wo.weareremployment_link_id =  WEMP.WEAREREMPLOYMENT_ID and"
							+ "                     s.status_id = wo.status_id and"
							+ "                     s.statustype = '" + "WO" + "' AND"
							+ "                     s.CODE != '" + "40" + "' AND"
							+ "                     s.CODE != '" + "30" + "' )";
				}
			}
			// Filters and extra conditions go in before the generic where text. This matches the
			// bind order below: filter values, then dates, then criteria values.
			if (sqlFilters != null) {
				sqlStatement = sqlStatement.concat(sqlFilters);
			}
			if (extraWhereConditions != null) {
				sqlStatement = sqlStatement.concat(extraWhereConditions);
			}

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// start tracks the next placeholder. Each block below binds in exactly the order its
			// SQL piece was appended.
			int start = 1;
			if (languageID != -1 && !onlyCount) {
				stmt.setLong(start++, languageID);
			}

			stmt.setLong(start++, webUserID);
			stmt.setLong(start++, webUserID);
			if (allCustomers) {
				stmt.setLong(start++, webUserID);
			}

			// The outer loop repeats the whole list, not each value. Longs go through setLong and
			// text through setString.
			if (filterValues != null) {
				for (int r = 0; r < filterValuesRepeat; r++) {
					for (Object value : filterValues) {
						if (value instanceof Long) {
							stmt.setLong(start++, ((Long) value).longValue());
						} else {
							stmt.setString(start++, (String) value);
						}
					}
				}
			}

			// One date object serves all comparisons, so the inactive and active checks use the
			// same day.
			Date today = new Date(System.currentTimeMillis());

			if (inactiveOnly) {
				stmt.setDate(start++, today);
				stmt.setDate(start++, today);
			}
			if (activeOnly) {
				stmt.setDate(start++, today);
				stmt.setDate(start++, today);
			}

			if (sqlWhere != null) {
				// doBindVariables starts at the running index, so the criteria values follow
				// everything bound above.
				doBindVariables(start, stmt, sc);
			}

			rs = stmt.executeQuery();
			al = new ArrayList();

			while (rs.next()) {

				// Count mode returns a list holding one Integer and stops after the first row.
				if (onlyCount) {
					int cnt = rs.getInt(1);
					al.add(Integer.valueOf(cnt));
					break;
				}

				// idx walks the columns in select order. Every branch below advances it the same
				// number of times whether a value is present or not; otherwise later reads would
				// hit the wrong column.
				int idx = 1;

				WearerEmployment wemp = new WearerEmployment(rs.getLong(idx++));
				wemp.setSequenceNumber(rs.getShort(idx++));

				long idWearer = rs.getLong(idx++);
				Wearer wearer = null;

				// al holds employments, so the wearer is found through each employment's wearer.
				// The first employment read for a wearer creates it, and later ones reuse the same
				// object. The scan is linear over all rows read so far.
				Iterator it = al.iterator();
				while (it.hasNext() && wearer == null) {
					WearerEmployment wemp1 = (WearerEmployment) it.next();
					if (wemp1.getWearer().getID() == idWearer) {
						wearer = wemp1.getWearer();
					}
				}

				// A new wearer reads 12 wearer columns, from wearer number to customer id. An
				// existing one skips those same 12 so that idx stays aligned.
				if (wearer == null) {
					wearer = new Wearer(idWearer);
					wearer.setWearerEmployments(new ArrayList());
					wearer.setWearerNumber(rs.getLong(idx++));
					wearer.setFullName(rs.getString(idx++));
					wearer.setSearchName(rs.getString(idx++));
					wearer.setFirstName(rs.getString(idx++));
					wearer.setEmblemName(rs.getString(idx++));
					wearer.setCustomerEmployeeNumber(rs.getString(idx++));
					wearer.setSex(rs.getString(idx++).charAt(0));
					wearer.setDummyForPool(rs.getString(idx++).equals("Y"));
					wearer.setDateActive(rs.getDate(idx++));
					wearer.setDateInactive(rs.getDate(idx++));
					wearer.setGarmentsBudgetChangeDate(rs.getDate(idx++));
					wearer.setCustomer(new Customer(rs.getLong(idx++)));
					// Replaces the id-only customer with its minimal info object. The budget flag
					// and sort customer checks below need that object.
					wearer.setCustomer(pdCustomer.getCustomerMinimalInfo(wearer.getCustomer().getID()));
				} else {
					idx += 12;
				}

				// Budget fields come from a separate load per employment. They are loaded only
				// when the module is on and the customer uses wearer garment budgets.
				if (isModuleWearerGarmentBudget && wearer.getCustomer() != null
						&& wearer.getCustomer().isWearerGarmentsBudget()) {
					WearerEmployment we = pdWearerEmployment.loadWEBudgetInfo(wemp.getID());
					if (we != null) {
						wemp.setActualBudget(we.getActualBudget());
						wemp.setReservedBudget(we.getReservedBudget());
						wemp.setAnnualBudgetIncrease(we.getAnnualBudgetIncrease());
						wemp.setAnnualBudgetDueDate(we.getAnnualBudgetDueDate());
					}
				}

				wemp.setWearer(wearer);
				wearer.getWearerEmployments().add(wemp);

				wemp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				// The flag is set only for a non-null id, and its details are loaded through the
				// flag delegate. The flag code and description columns further down depend on
				// this.
				long idFlag = rs.getLong(idx++);
				if (!rs.wasNull()) {
					Flag flag = new Flag(idFlag);
					wemp.setFlag(flag);
					pdFlag.loadInfo(flag);
				}
				Date date = rs.getDate(idx++);
				if (rs.wasNull()) {
					wemp.setFlagStartDate(null);
				} else {
					wemp.setFlagStartDate(date);
				}
				wemp.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				wemp.getDistributionPoint().setDescription(rs.getString(idx++));
				wemp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				wemp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
				wemp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
				wemp.setWearerFunction(new WearerFunction(rs.getLong(idx++)));
				wemp.getWearerFunction().setCode(rs.getString(idx++));
				wemp.getWearerFunction().setDescription(rs.getString(idx++));
				// Locker and external locker each take three columns. When the id is null, the two
				// text columns are skipped by hand.
				long id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					wemp.setLocker(new Locker(id));
					wemp.getLocker().setBank(rs.getString(idx++));
					wemp.getLocker().setLocker(rs.getString(idx++));
				} else {
					idx++;
					idx++;
				}
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					wemp.setExternalLocker(new Locker(id));
					wemp.getExternalLocker().setBank(rs.getString(idx++));
					wemp.getExternalLocker().setLocker(rs.getString(idx++));
				} else {
					idx++;
					idx++;
				}
				// Delivery point resolution: the employment's own point wins, then the locker's,
				// then the dispenser's, and the columns left unread are skipped. If all three are
				// null, getLong leaves 0. Example: employment NULL and locker 42 gives 42, and the
				// dispenser column is skipped.
				long delPointID = rs.getLong(idx++);
				if (rs.wasNull()) {
					delPointID = rs.getLong(idx++);
					if (rs.wasNull()) {
						delPointID = rs.getLong(idx++);
					} else {
						idx++;
					}
				} else {
					idx++;
					idx++;
				}
				wemp.setDeliveryPoint(new DeliveryPoint(delPointID));

				// A failing delivery point load is only logged, so one bad row does not stop the
				// whole list.
				try {
					genericLoadInfo(wemp.getDeliveryPoint());
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}

				// Cost center and dispenser follow the same pattern of an id and two texts, with
				// two skips when the id is null.
				long ccID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					CostCenter cc = new CostCenter(ccID);
					cc.setCode(rs.getString(idx++));
					cc.setDescription(rs.getString(idx++));
					wemp.getDistributionPoint().setCostCenter(cc);
				} else {
					idx++;
					idx++;
				}
				long gdID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					GarmentDispenser gd = new GarmentDispenser(gdID);
					gd.setCode(rs.getString(idx++));
					gd.setDescription(rs.getString(idx++));
					wemp.setGarmentDispenser(gd);
				} else {
					idx++;
					idx++;
				}
				// flag description
				if (wemp.getFlag() != null) {
					// The flag code, and the description when a language was given, are read only
					// for employments with a flag. Otherwise one or two columns are skipped to
					// match the select list.
					wemp.getFlag().setCode(rs.getString(idx++));
					DescriptionObject descObj = new DescriptionObject();
					if (languageID != -1) {
						descObj.setLanguage(new Language(languageID));
						descObj.setDescription(rs.getString(idx++));

						wemp.getFlag().addDescription(descObj);
					}
				} else {
					idx++;
					if (languageID != -1) {
						idx++;
					}
				}
				// wearerEmployment, dispense credit
				wemp.setDispenseCredit(rs.getInt(idx++));
				wemp.setCardNumber(rs.getString(idx++));
				
				//wearer remark
				wearer.setRemark(rs.getString(idx++));
				
				// A count of 0 or NULL both mean none. The flag is true when either count is
				// positive.
				long noOfUniqueItems = rs.getLong(idx++);
				if (rs.wasNull()) {
					noOfUniqueItems = 0;
				} 
				
				long noOfNonUniqueItems = rs.getLong(idx++);
				if (rs.wasNull()) {
					noOfNonUniqueItems = 0;
				} 

				wemp.setExistUniqueItemNonPool(noOfUniqueItems > 0 || noOfNonUniqueItems > 0);
				
				
				// The main-customer delivery point is looked up only when the wearer's customer
				// has a sort customer. An id of 0 or less clears it.
				if (wemp != null && wearer.getCustomer().getSortCustomer() != null) {
					long mainCustDelPoint = pdWearerEmployment.getMainCustomerDeliveryPointID(wemp.getID());
					if (mainCustDelPoint > 0) {
						wemp.setMainCustDeliveryPoint(new DeliveryPoint(mainCustDelPoint));
					} else {
						wemp.setMainCustDeliveryPoint(null);
					}
				}

				al.add(wemp);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Close failures also go to the handler instead of being dropped.
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return al;
	}

	/**
	 * Splits a comma list. For text, surrounding single quotes are stripped and doubled quotes
	 * unescaped, so 'A''B' becomes A'B, and unquoted text is kept as it is. Quoted values cannot
	 * hold commas because the split comes first. For ids, each entry must parse as a long, or
	 * Long.valueOf throws NumberFormatException.
	 */
	private List<Object> getFilterValues(String idList, boolean textValues) {
		List<Object> values = new ArrayList<Object>();
		for (String token : idList.split(",")) {
			String value = token.trim();
			if (textValues) {
				// At least two characters are needed so that a lone quote is not stripped into an
				// empty value.
				if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
					value = value.substring(1, value.length() - 1).replace("''", "'");
				}
				values.add(value);
			} else {
				values.add(Long.valueOf(value));
			}
		}
		return values;
	}

	@Override
	public ArrayList getCollectionForWEBCombo(long customerID, long webUserID) throws ServerArchipelException {

		// A light list of a customer's wearers, ordered by number, for combo boxes. webUserID -1
		// skips the access check. Otherwise a wearer is kept only if one of its employments lies
		// in a department the web user is assigned to for that customer.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, W.SEARCHNAME "
					+ "from WEARER W where W.CUSTOMER_ID = ? ";
			if (webUserID != -1) {
				sqlStatement = sqlStatement
						+ " and exists (select * from WEAREREMPLOYMENT WEMP, DISTRIBUTIONPOINT DIP, WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST, "
						+ "wearer ww "
						+ "where WEMP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = WDEP.DEPARTMENT_ID and "
						+ "ww.wearer_id = wemp.wearer_id and ww.wearer_id = w.wearer_id and "
						+ "WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = W.CUSTOMER_ID and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
			}
			sqlStatement = sqlStatement + "order by W.WEARERNUMBER";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			if (webUserID != -1) {
				stmt.setLong(2, webUserID);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<Wearer>(rs.getFetchSize());
			while (rs.next()) {
				Wearer wearer = new Wearer(rs.getLong(1));
				wearer.setWearerNumber(rs.getLong(2));
				wearer.setFullName(rs.getString(3));
				wearer.setSearchName(rs.getString(4));
				al.add(wearer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The info collection is the same query without the customer and employment loads.
	 */
	@Override
	public ArrayList getInfoCollection(SelectionCriteria sc) throws ServerArchipelException {

		return getCollection(sc, false);
	}

	/**
	 * Fills the given wearer from LOAD; the caller supplies the prepared statement, and only the
	 * id is bound here. When no row exists it raises an SQLException whose vendor code is
	 * NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Wearer po) throws Exception {

		Wearer wearer = po;
		stmt.setLong(1, wearer.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				wearer.setCustomer(new Customer(rs.getLong(2)));
				wearer.setWearerNumber(rs.getLong(3));
				wearer.setFullName(rs.getString(4));
				wearer.setSearchName(rs.getString(5));
				wearer.setEmblemName(rs.getString(6));
				wearer.setCustomerEmployeeNumber(rs.getString(7));
				wearer.setSex(rs.getString(8).charAt(0));
				wearer.setDummyForPool(rs.getString(9).equals("Y"));
				// The prev value keeps the loaded dummy-for-pool state next to the editable one.
				wearer.setPrevDummyForPool(rs.getString(9).equals("Y"));
				wearer.setDateActive(rs.getDate(10));
				wearer.setDateInactive(rs.getDate(11));
				wearer.setRemark(rs.getString(12));
				// 0 from getLong stands for a NULL flag id.
				if (rs.getLong(13) == 0) {
					wearer.setFlag(null);
				} else {
					wearer.setFlag(new Flag(rs.getLong(13)));
				}
				Date date = rs.getDate(14);
				if (rs.wasNull()) {
					wearer.setFlagStartDate(null);
				} else {
					wearer.setFlagStartDate(date);
				}
				wearer.setSystemUserID(rs.getLong(15));
				wearer.setTimestamp(rs.getTimestamp(16));
				wearer.setFirstName(rs.getString(17));
				wearer.setGarmentsBudgetChangeDate(rs.getDate(18));
				// WEBWEARER must be non-null here, since equals is called on it directly.
				wearer.setWebWearer(rs.getString(19).equals("Y"));
				wearer.setEmailAddress(rs.getString(20));
				wearer.setPassword(rs.getString(21));
				wearer.setConvertedPassword(rs.getString(22));
				wearer.setLanguageID(rs.getLong(23));
				wearer.setAllowOrderingViaWeb(rs.getLong(24));
				wearer.setEmailStatus(rs.getLong(25));
				wearer.setEmblemNameOption(rs.getInt(26));
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	// load customer details and wearer employments
	@Override
	public void loadDetails(Wearer po) throws ServerArchipelException {

		// The order matters: the customer is loaded first because its sort customer decides how
		// the employments are collected.
		Wearer wearer = po;
		genericLoadInfo(wearer.getCustomer());
		pdCustomer.loadDetailForWeb(wearer.getCustomer());
		wearer.setWearerEmployments(pdWearerEmployment.getInfoCollection(wearer.getID(), wearer.getCustomer()
				.getSortCustomer() != null, wearer.getCustomer()));
	}

	@Override
	public void loadAllWearerInfo(Wearer po) throws ServerArchipelException {
		// Loads the wearer row first, then its customer and flag, then every employment with all
		// its data through the employment delegate.
		loadInfo(po);
		Wearer wearer = po;
		genericLoadInfo(wearer.getCustomer());
		if (wearer.getFlag() != null) {
			genericLoadInfo(wearer.getFlag());
		}
		wearer.setWearerEmployments(pdWearerEmployment.loadEveryting(wearer.getID()));
	}

	@Override
	protected void actionsBeforeStorePO(Wearer obj) throws ServerArchipelException {

		Wearer wearer = obj;
		// Budget transactions are written only when the inactive date changed, the module is on
		// and the customer uses wearer budgets; the customer must be set. A date other than the
		// maximum date means the wearer quits, so each employment gets a quit transaction with web
		// user -1. Setting the date back to the maximum writes a normal budget transaction
		// instead.
		if (wearer.isChangeDateInactive() && isModuleWearerGarmentBudget() && wearer.getCustomer().isWearerGarmentsBudget()) {
			Iterator it = wearer.getWearerEmployments().iterator();
			WearerEmployment we;
			while (it.hasNext()) {
				we = (WearerEmployment) it.next();
				if (ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) != 0) {
					pdWearerEmployment.storeGarmentBudgetTransactionForQuitWearer(we, -1);
				} else {
					pdWearerEmployment.storeGarmentBudgetTransaction(we);
				}
			}
		}
	}

	@Override
	public void checkGarmentBudgetTransaction(PersistentObject obj, long webUserID) throws ServerArchipelException {
		// Web variant of the check before store. It always writes quit transactions with the web
		// user and has no branch for reactivation. The object must be a Wearer.
		Wearer wearer = (Wearer) obj;
		if (wearer.isChangeDateInactive() && isModuleWearerGarmentBudget() && wearer.getCustomer().isWearerGarmentsBudget()) {
			Iterator it = wearer.getWearerEmployments().iterator();
			WearerEmployment we;
			while (it.hasNext()) {
				we = (WearerEmployment) it.next();
				pdWearerEmployment.storeGarmentBudgetTransactionForQuitWearer(we, webUserID);
			}
		}

	}

	/**
	 * Create shares the binding with store and returns the new key.
	 */
	@Override
	public long create(PreparedStatement stmt, Wearer po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void actionsAfterCreatePO(Wearer obj) throws ServerArchipelException {

		// The employment delegate gets the wearer before its employments are stored under the new
		// id. A MUA wearer profile, if present, is created as well.
		Wearer wearer = obj;
		pdWearerEmployment.setWearer(wearer);
		this.<WearerEmployment> genericStoreAll(obj.getID(), wearer.getWearerEmployments());
		if ( wearer.getMuaWearerProfile() != null ) {
			genericCreate(wearer.getMuaWearerProfile());
		}
		
	}

	/**
	 * Store ignores the returned id, which stays 0 for updates.
	 */
	@Override
	public void store(PreparedStatement stmt, Wearer po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Binds one shared sequence for both templates. On create, the next WEARER id is taken, bound
	 * first and set on the object. On store, wearer_id is bound last. Example: on create
	 * customer_id is parameter 2 and emblemnameoption 26; on store they are 1 and 25, with the id
	 * at 26.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {

		long id = 0;
		int i = 1;
		Wearer wearer = (Wearer) po;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEARER");
			stmt.setLong(i++, id);
			po.setID(id);
		}
		stmt.setLong(i++, wearer.getCustomer().getID());
		stmt.setLong(i++, wearer.getWearerNumber());
		stmt.setString(i++, wearer.getFullName());
		// The search name is stored in upper case and must not be null.
		stmt.setString(i++, wearer.getSearchName().toUpperCase());
		stmt.setString(i++, wearer.getEmblemName());
		stmt.setString(i++, wearer.getCustomerEmployeeNumber());
		stmt.setString(i++, String.valueOf(wearer.getSex()));
		stmt.setString(i++, wearer.isDummyForPool() ? "Y" : "N");
		stmt.setDate(i++, wearer.getDateActive());
		stmt.setDate(i++, wearer.getDateInactive());
		stmt.setString(i++, wearer.getRemark());
		if (wearer.getFlag() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, wearer.getFlag().getID());
		if (wearer.getFlagStartDate() == null)
			stmt.setNull(i++, Types.DATE);
		else
			stmt.setDate(i++, wearer.getFlagStartDate());
		stmt.setLong(i++, sysUserID);
		// The timestamp and system user always come from this call, never from the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(i++, wearer.getFirstName());
		stmt.setDate(i++, wearer.getGarmentsBudgetChangeDate());

		stmt.setString(i++, wearer.isWebWearer() ? "Y" : "N");
		// For non-web wearers the four web login columns are written as NULL, whatever the object
		// holds.
		if (wearer.isWebWearer()) {
			stmt.setString(i++, wearer.getEmailAddress());
			stmt.setString(i++, wearer.getPassword());
			stmt.setString(i++, wearer.getConvertedPassword());
			stmt.setLong(i++, wearer.getLanguageID());
		} else {
			stmt.setNull(i++, Types.VARCHAR);
			stmt.setNull(i++, Types.VARCHAR);
			stmt.setNull(i++, Types.VARCHAR);
			stmt.setNull(i++, Types.NUMERIC);
		}
		stmt.setLong(i++, wearer.getAllowOrderingViaWeb());
		stmt.setLong(i++, wearer.getEmailStatus());
		stmt.setLong(i++, wearer.getEmblemNameOption());
		if (!createOperation)
			stmt.setLong(i++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that matched no row raises the same NO_DATA_FOUND error that loadInfo uses.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	protected void actionsAfterStorePO(Wearer obj) throws ServerArchipelException {
		// After the row update come the employments, then dispenser transactions, unique item
		// flags and the MUA profile, each only when the wearer marks it.
		Wearer wearer = obj;
		pdWearerEmployment.setWearer(wearer);
		this.<WearerEmployment> genericStoreAll(obj.getID(), wearer.getWearerEmployments());
		if ( wearer.isChangedWearerGD()) {
			Iterator it = wearer.getWearerEmployments().iterator();
			WearerEmployment we;
			while (it.hasNext()) {
				we = (WearerEmployment) it.next();
				// only the first employment with a garment dispenser is used
				if ( we.getGarmentDispenser() != null) {
					pdWearerEmployment.createGDTransactionsForChangeWearer(we);
					break;
				}
			}
		}
		// Collects the ids of the employments marked for flag attachment; null is passed when none
		// is marked. The flag comes from automatic flag id 21, and if that lookup fails and the
		// handler lets the method go on, -1 is passed instead.
		if (wearer.isAttachUniqueItemFlags()) {
			ArrayList changedEmployments = new ArrayList();
			Iterator it = wearer.getWearerEmployments().iterator();
			while (it.hasNext()) {
				WearerEmployment we = (WearerEmployment) it.next();
				if (we.isAttachUniqueItemFlags()) {
					changedEmployments.add(Long.valueOf(we.getID()));
				}
			}
			Flag flag = null;
			try {
				flag = pdFlag.getFlagForAutomaticFlagID(21L);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
			pdUniqueItemFlag.createOrUpdateUniqueItemFlag(wearer.getCustomer().getID(), wearer.getID(),
					(flag != null) ? flag.getID() : -1, wearer.getAttachFlagStartDate(), wearer.getAttachFlagRemark(),
					(changedEmployments.size() > 0) ? changedEmployments : null);
		}
		
		// MUA wearer profile
		if ( wearer.getMuaWearerProfile() != null ) {
			// Create is tried first. A unique constraint failure is taken to mean the profile
			// already exists, and it is stored instead.
			try {
				genericCreate(wearer.getMuaWearerProfile());
			}
			catch (UniqueConstrainedException ex) {
				// update
				genericStore(wearer.getMuaWearerProfile());
			}
		}
		
	}

	/**
	 * Next number after the customer's highest wearer number.
	 */
	@Override
	public long getMaxWearerNumber(long customerID) throws ServerArchipelException {
		return getMinMaxWearerNumber(customerID, true);
	}

	/**
	 * Lowest wearer number plus one, through the same helper.
	 */
	@Override
	public long getMinWearerNumber(long customerID) throws ServerArchipelException {
		return getMinMaxWearerNumber(customerID, false);
	}

	// boolean bMax: use max, if true, else min; the result is that number plus one
	public long getMinMaxWearerNumber(long customerID, boolean bMax) throws ServerArchipelException {

		// The result is max or min plus one. A customer with no wearers gives NULL, read as 0, so
		// 1 is returned. Example: numbers 5 to 57 give 58 with bMax and 6 without. On error 0 is
		// returned.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sMinMax;
		if (bMax)
			sMinMax = "max";
		else
			sMinMax = "min";
		long number = 0;
		try {
			String sqlStatement = "select " + sMinMax + "(WEARER.WEARERNUMBER) "
					+ "  from WEARER " + "  where WEARER.CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				number = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ++number;
	}

	/**
	 * Same search with no numbers excluded.
	 */
	@Override
	public long getFirstFreeWearerNumber(long customerID) throws ServerArchipelException {

		return getFirstFreeWearerNumber(customerID, "");
	}

	@Override
	public long getFirstFreeWearerNumber(long customerID, String wearerNrStr) throws ServerArchipelException {

		// Walks the customer's distinct wearer numbers in ascending order and returns the first
		// gap not listed in wearerNrStr, or else the first free number after the last one.
		// wearerNrStr lists excluded numbers as ,n, segments, for example ",3,,4,".
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long number = 0;
		try {
			String sqlStatement = "select distinct WEARER.WEARERNUMBER " + "  from WEARER "
					+ "  where WEARER.CUSTOMER_ID = ? ";
			sqlStatement = sqlStatement + " order by wearer.wearernumber";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			long id = -1;
			long firstFree = -1;
			while (rs.next()) {
				number = rs.getLong(1);

				// A gap after id: try id+1 upward while the candidate is excluded and still below
				// the next used number. If one fits, id is set just before it and the scan stops.
				// Example: numbers 1, 2, 5 with nothing excluded give 3.
				if (id != -1 && (number - id) > 1) {
					firstFree = id + 1;
					// we must check here if such number is already used
					while (!isValidNumber(firstFree, wearerNrStr) && (firstFree < number)) {
						firstFree++;
					} // and search for next one
					if (firstFree < number) {
						id = firstFree - 1;
						break;
					}
				} else if (id == -1 && number > 1) {
					id = 0;
					firstFree = id + 1;
					// we must check here if such number is already used
					while (!isValidNumber(firstFree, wearerNrStr) && (firstFree < number)) {
						firstFree++;
					} // and search for next one
					if (firstFree < number) {
						id = firstFree - 1;
						break;
					}
				}
				// No usable gap was found yet, so the current number becomes the last used one.
				id = number;
			}

			// A customer with no wearers starts at 1.
			if (id == -1) {
				id = 0;
			}
			// in case that at the end we find something that is already
			// registered, search from that point
			number = id + 1;
			// The final step skips excluded numbers past the last used one too. For example, last
			// used 7 with ",8," excluded gives 9.
			while (!isValidNumber(number, wearerNrStr) && number < Long.MAX_VALUE) {
				number++;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// A negative number restarts the search from 1.
		if (number < 0) {
			number = 1;
			while (!isValidNumber(number, wearerNrStr) && number < Long.MAX_VALUE) {
				number++;
			}
		}
		return number;
	}

	/**
	 * True when nothing is excluded or ,n, does not occur in the string. The commas keep 1 from
	 * matching inside ,12,.
	 */
	private boolean isValidNumber(long freeNumber, String wearerNrStr) {
		return (wearerNrStr.equals("") || (!wearerNrStr.equals("") && wearerNrStr
				.indexOf("," + freeNumber + ",") < 0)) ? true : false;
	}

	@Override
	public void setWearerInactive(Customer customer, Date inactiveDate) throws SQLException {

		// Closes all of a customer's wearers on a given day in two updates. Wearers active on that
		// day get it as their inactive date; wearers starting later get an inactive date equal to
		// their active date, which leaves an empty active span. Wearers that already ended on or
		// before the day are untouched. SQL errors go to the caller.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = "UPDATE WEARER "
					+ " SET DATEINACTIVE = ? , SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " WHERE CUSTOMER_ID = ? "
					+ "AND DATEACTIVE <= ? AND DATEINACTIVE > ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, inactiveDate);
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, timeStamp);
			stmt.setLong(4, customer.getID());
			stmt.setDate(5, inactiveDate);
			stmt.setDate(6, inactiveDate);
			stmt.execute();

			sqlStatement = "UPDATE WEARER "
					+ " SET DATEINACTIVE = DATEACTIVE , SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " WHERE CUSTOMER_ID = ? "
					+ "AND DATEACTIVE > ? ";
			// The first statement is closed before the variable is reused, because the finally
			// block closes only the last one.
			DbUtils.close(stmt);
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);
			stmt.setTimestamp(2, timeStamp);
			stmt.setLong(3, customer.getID());
			stmt.setDate(4, inactiveDate);
			stmt.execute();
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Maps criteria property names to the aliased columns that getSQLWhere writes. The aliases
	 * exist only in queries that define them: L, WF, WEMP, DIP and CC come from the web query's
	 * joins, while getCollection defines only W. The first matching branch decides, and an unknown
	 * name raises IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("customer")) {
			return "W.CUSTOMER_ID";
		} else if (property.equals("searchName")) {
			return "W.SEARCHNAME";
		} else if (property.equals("fullName")) {
			return "W.FULLNAME";
		} else if (property.equals("wearerNumber")) {
			return "W.WEARERNUMBER";
		} else if (property.equals("customerEmployeeNumber")) {
			return "W.CUSTOMEREMPLOYEENUMBER";
		} else if (property.equals("locker")) {
			return "L.LOCKER";
		} else if (property.equals("dummyForPool")) {
			return "W.DUMMYFORPOOL";
		} else if (property.equals("dateActive")) {
			return "W.DATEACTIVE";
		} else if (property.equals("dateInactive")) {
			return "W.DATEINACTIVE";
		} else if (property.equals("WGarmentsBudgetChangeDate")) {
			return "W.GARMENTSBUDGETCHANGEDATE";
		} else if (property.equals("deliveryPoint")) {
			return "WEMP.DELIVERYPOINT_ID";
		} else if (property.equals("flag")) {
			return "W.FLAG_ID";
		} else if (property.equals("bank")) {
			return "L.BANK";
		} else if (property.equals("code")) {
			return "WF.CODE";
		} else if (property.equals("description")) {
			return "WF.DESCRIPTION";
		} else if (property.equals("sex")) {
			return "W.SEX";
		} else if (property.equals("distributionpointnumber")) {
			return "DIP.DISTRIBUTIONPOINTNUMBER";
		} else if (property.equals("description")) {
			return " DIP.DESCRIPTION";
		} else if (property.equals("code")) {
			return "CC.CODE";
		} else if (property.equals("description")) {
			return "CC.DESCRIPTION";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}

	}

	@Override
	public long getWearerEmploymentForConversionUniqueItem(long customer_id, long dpoint_id, long wearer_id,
			String locker, String bank) throws ServerArchipelException {

		// Finds or makes the employment for a unique item conversion. In order it tries any
		// employment with a dispenser; then one with the given locker and bank; then a new
		// employment on that locker. With no locker given, it looks for one on the given
		// distribution point instead. Returns 0 when nothing is found or on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select we.weareremployment_id from weareremployment we where we.wearer_id = ? and we.garmentdispenser_id is not null ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearer_id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long bEId = rs.getLong(1);
				return bEId;
			}
			// Each step closes its statement before the next one reuses the variables, and the
			// finally block closes whatever is left.
			DbUtils.close(rs, stmt);
			if (locker != null && !locker.equals("")) {
				sqlStatement = "select we.weareremployment_id from weareremployment we,locker where we.wearer_id = ? and "
						+ "we.locker_id = locker.locker_id and locker.locker = ? and ";
				// A blank bank matches lockers whose bank is null or a single space, through nvl.
				if (bank != null && !bank.equals("")) {
					sqlStatement += " locker.bank = ? ";
				} else {
					sqlStatement += " nvl(locker.bank, ' ') = ' ' ";
				}
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, wearer_id);
				stmt.setString(2, locker);
				if (bank != null && !bank.equals(""))
					stmt.setString(3, bank);
				rs = stmt.executeQuery();
				if (rs.next()) {
					long bEId = rs.getLong(1);
					return bEId;
				}
				DbUtils.close(rs, stmt);
				// check if the lockerID exists
				long locker_id = 0;
				// The locker must exist for the customer. A failed lookup ends with 0 instead of
				// creating an employment.
				try {
					locker_id = HelperService.getIDByCode("LOCKER", "LOCKER_ID", "LOCKER", locker, "BANK",
							(bank != null ? (bank.equals("") ? null : bank) : null), "CUSTOMER_ID",
							Long.toString(customer_id));
				} catch (Exception e) {
					return 0;
				}

				// we must take the new record from wearer employment with the
				// sequencenr,locker,wearer
				short sequence = 0;
				// The new employment gets the next sequence number. With no employments MAX gives
				// NULL, read as 0, so it gets 1.
				sqlStatement = "select max(sequencenumber) from weareremployment  where wearer_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, wearer_id);
				rs = stmt.executeQuery();
				if (rs.next()) {
					sequence = rs.getShort(1);
				}

				DbUtils.close(rs, stmt);
				WearerEmployment we = new WearerEmployment();
				we.setLocker(new Locker(locker_id));
				we.setDistributionPoint(new DistributionPoint(dpoint_id));
				we.setWearer(new Wearer(wearer_id));
				we.setSequenceNumber((short) (sequence + 1));
				// genericCreate returns the new id, which is stored back on the employment.
				we.setID(genericCreate(we));
				// The new employment is committed through Transaction right away, before its id is
				// returned.
				Transaction.commit();
				return we.getID();
			} else {
				// Without a locker only an existing employment on the distribution point is
				// accepted; nothing is created.
				sqlStatement = "select we.weareremployment_id from weareremployment we where we.wearer_id = ? and we.distributionpoint_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, wearer_id);
				stmt.setLong(2, dpoint_id);
				rs = stmt.executeQuery();
				if (rs.next()) {
					long bEId = rs.getLong(1);
					return bEId;
				}
				DbUtils.close(rs, stmt);
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long getWearerEmploymentForConversionScan(long wearer_id, long product_id, long size_id)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Returns the first employment of the wearer with an inventory line for the product
			// and size, or 0.
			String sqlStatement = "select we.weareremployment_id "
					+ "from weareremployment we,wearerinventory wi where we.wearer_id = ? and "
					+ "we.weareremployment_id = wi.weareremployment_id and wi.product_id = ? and "
					+ "wi.sizedefinition_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearer_id);
			stmt.setLong(2, product_id);
			stmt.setLong(3, size_id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long bEId = rs.getLong(1);
				return bEId;
			}
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public void exportForLineCards(PlantProcess plantprocess) throws Exception {
		// Writes one CSV line per distinct route, stop, customer, wearer and inventory product row
		// to a fixed file under the log folder. FileOutputStream without append replaces the file
		// on each run. Success or failure is recorded in the process log.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(
				getServerResourceBundle().getString("exportForLineCards"), ABSUtil
						.getTimestampToString(new Timestamp(System.currentTimeMillis())), "", 3,
				ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes" + File.separatorChar
				+ "linecards";
		File dir = new File(path);
		// The folder chain is created when it is missing.
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		path = dir.getPath();
		String fileName = path + File.separatorChar + "Duluth_Wearers.csv";
		new File(fileName);
		BufferedWriter file = null;
		// Dates use the US medium format, which contains a comma. That comma is replaced like in
		// every text field.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
		String str = "";
		try {
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8));

			String sqlStatement = "select distinct R.DRIVINGDAY_ID, R.ROUTENUMBER, RS.STOPNUMBER, "
					+ "                C.CUSTOMERNUMBER, C.NAME, "
					+ "                A.STREET, A.STREET2, A.CITY, A.STATE, A.ZIPCODE, "
					+ "                 W.WEARERNUMBER, W.FULLNAME, W.DATEACTIVE, W.DATEINACTIVE, "
					+ "                P.CODE, "
					+ PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
					+ ", FM.CODE "
					+ "from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, CUSTOMER C, ADDRESS A, "
					+ "    ROUTE R, ROUTESTOP RS, "
					+ "    PRODUCT P, FINISHINGMETHOD FM  where WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID AND "
					+ "WE.WEARER_ID = W.WEARER_ID AND "
					+ "       W.CUSTOMER_ID = C.CUSTOMER_ID AND C.VISITADDRESS_ID = A.ADDRESS_ID     "
					+ " AND C.CUSTOMER_ID = RS.CUSTOMER_ID AND RS.ROUTE_ID = R.ROUTE_ID "
					+ "      AND WI.PRODUCT_ID = P.PRODUCT_ID AND WI.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "
					+ "      ORDER BY P.CODE	 ";

			stmt = con.prepareStatement(sqlStatement);
			// The only placeholder is expected inside the product description subselect, and it
			// takes the session language.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			String expLine = "";
			while (rs.next()) {
				expLine = "";
				expLine = expLine + rs.getLong(1) + ",";
				expLine = expLine + rs.getLong(2) + ",";
				expLine = expLine + rs.getLong(3) + ",";
				expLine = expLine + rs.getLong(4) + ",";
				// Commas inside values become spaces, so each line keeps its 17 fields, and null
				// texts become empty fields.
				str = rs.getString(5).replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(6);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(7);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(8);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(9);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(10);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				expLine = expLine + rs.getLong(11) + ",";
				str = rs.getString(12);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				Date date = rs.getDate(13);
				str = "";
				// A null date gives an empty field. A date that cannot be formatted is logged and
				// also left empty.
				if (!rs.wasNull())
					try {
						str = df.format(date);
						str = str.replace(',', ' ');
					} catch (Exception ex) {
						log.addMessageLine(getServerResourceBundle().getString("msgWrongDate") + " " + date);
						str = "";
					}
				expLine = expLine + str + ",";
				date = rs.getDate(14);
				str = "";
				if (!rs.wasNull())
					try {
						str = df.format(date);
						str = str.replace(',', ' ');
					} catch (Exception ex) {
						log.addMessageLine(getServerResourceBundle().getString("msgWrongDate") + " " + date);
						str = "";
					}
				expLine = expLine + str + ",";
				str = rs.getString(15);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(16);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str + ",";
				str = rs.getString(17);
				if (str == null)
					str = "";
				str = str.replace(',', ' ');
				expLine = expLine + str;

				file.write(expLine);
				file.newLine();
			}
			// Success is logged only after every row is written. Any failure logs the failure
			// message with the file name instead.
			log.addMessageLine(getServerResourceBundle().getString("msgSuccessLC") + " " + fileName);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			log.addMessageLine(getServerResourceBundle().getString("msgSuccessLCNot") + " " + fileName);
		} finally {
			// The writer is closed even after a failure, and a close error is only logged.
			if (file != null) {
				try {
					file.close();
				} catch ( Exception e) {
					ExceptionHandlerServer.handleWithLogOnly( e, "" );
				}
			}
			DbUtils.close(rs, stmt);
		}

	}

	@Override
	public boolean isAnyWearerEmployemtUsingLocker(long wearer_id) throws ServerArchipelException {

		// True as soon as one employment of the wearer has a locker. False when none has one, or
		// on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select we.weareremployment_id, we.locker_id "
					+ "from weareremployment we where we.wearer_id = ? and we.locker_id is not null ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearer_id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public short getMaxWearerEmploymentSeq(long wearerID) throws ServerArchipelException {
		// Highest employment sequence number of the wearer. MAX gives NULL when there are no
		// employments, and getShort reads that as 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		short maxSequenceNr = 0;
		try {
			String sqlStatement = "select max(sequencenumber) " + " from weareremployment   where wearer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, wearerID);
			rs = stmt.executeQuery();
			if (rs.next())
				maxSequenceNr = rs.getShort(1);
			else
				return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return maxSequenceNr;
	}

	@Override
	public ArrayList getWearersOfStandardInventory(long wearerFunctionID, long productID)
			throws ServerArchipelException {
		// Wearers still active today whose employment has the given function and whose inventory
		// maximum for the product equals the standard put-in-use quantity for that function and
		// product. Only the ids are filled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			String sqlStatement = "select distinct a.wearer_id from wearer a,weareremployment b, wearerinventory c, standardinventory d "
					+ "where a.wearer_id = b.wearer_id and b.wearerfunction_id = ? and b.weareremployment_id = c.weareremployment_id "
					+ "and c.product_id = ? and a.dateinactive > ? and d.wearerfunction_id = b.wearerfunction_id and d.product_id = c.product_id "
					+ "and d.putinuse = c.maxinventory ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerFunctionID);
			stmt.setLong(2, productID);
			stmt.setDate(3, new Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();

			al = new ArrayList<Wearer>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				Wearer wearer = new Wearer(id);
				al.add(wearer);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	@Override
	public boolean hasWearerInvetoriesInCirc(long wearerID, long employmentID) throws ServerArchipelException {
		// True when any inventory line of the wearer has items in circulation; a positive
		// employmentID narrows the check to that one employment.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(*) from wearerinventory wi, weareremployment we where wi.weareremployment_id = we.weareremployment_id "
					+ "      and we.wearer_id = ? and wi.circinventory > 0 ";
			if (employmentID > 0) {
				sqlStatement = sqlStatement + " and we.weareremployment_id = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerID);
			if (employmentID > 0) {
				stmt.setLong(2, employmentID);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1) > 0;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean areMultipleWearersOnSameBankLocker(long customerID) throws ServerArchipelException {
		// Counts distinct wearer numbers per locker of the customer and reports whether any locker
		// is shared. max starts at 1, so lockers with a single wearer never make it true. Example:
		// counts 1, 3, 1 give true.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(distinct a.wearernumber) from wearer a, weareremployment b "
					+ "where a.customer_id = ? and a.wearer_id = b.wearer_id and b.locker_id is not null group by b.locker_id ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			int max = 1;
			while (rs.next()) {
				if (max < rs.getInt(1)) {
					max = rs.getInt(1);
				}
			}
			return max > 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long getDeliveryPointOfEmployment(long wearer_id, int seqNr) throws ServerArchipelException {
		// Finds the delivery point of the employment with this sequence number: the locker's
		// first, then the employment's own, then the dispenser's. Returns 0 when none is set, when
		// the employment is not found, or on error. The web list uses a different order and
		// prefers the employment's own point.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select b.deliverypoint_id, c.deliverypoint_id, d.deliverypoint_id "
					+ "from weareremployment a left outer join locker b on a.locker_id = b.locker_id "
					+ "left outer join deliverypoint c on a.deliverypoint_id = c.deliverypoint_id "
					+ "left outer join garmentdispenser d on a.garmentdispenser_id = d.garmentdispenser_id "
					+ "where a.wearer_id = ? and a.sequencenumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearer_id);
			stmt.setInt(2, seqNr);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull())
					return id;
				id = rs.getLong(2);
				if (!rs.wasNull())
					return id;
				id = rs.getLong(3);
				if (!rs.wasNull())
					return id;
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public ArrayList getWearersForLindstromPoC(long custID, long wearerID) throws ServerArchipelException {

		// Handheld data for one wearer, as of today.
		Date today = new Date(System.currentTimeMillis());
		return getCollectionForPDA(today, custID, wearerID);
	}

	@Override
	public ArrayList getCollectionForPDA(Date dateRoute, long custID) throws ServerArchipelException {
		// All wearers of the customer; -1 turns off the wearer filter.
		return getCollectionForPDA(dateRoute, custID, -1);
	}

	/**
	 * Builds one WearerEmployment per wearer, from the sequence 1 employment only, with its
	 * inventory lines and their prices on the route date. A wearer counts when active after the
	 * route date, or when it ended within the 90 days before it and still holds circulating items
	 * of a product that is still listed for the customer with the size whose code is '*'.
	 */
	public ArrayList getCollectionForPDA(Date dateRoute, long custID, long wearerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		ArrayList aWI = null;
		try {
			String sqlStatement = "SELECT WEMP.WEAREREMPLOYMENT_ID,\n"
					+ "       W.WEARER_ID,\n"
					+ "       W.WEARERNUMBER,\n"
					+ "       W.FULLNAME,\n"
					+ "       W.FIRSTNAME,\n"
					+ "       W.EMBLEMNAME,\n"
					+ "       W.CUSTOMEREMPLOYEENUMBER,\n"
					+ "       W.DATEACTIVE,\n"
					+ "       W.DATEINACTIVE,\n"
					+ "       WEMP.DISTRIBUTIONPOINT_ID,\n"
					+ "       DIP.DEPARTMENT_ID,\n"
					+ "       WEMP.WEARERFUNCTION_ID,\n"
					+ "       WEMP.LOCKER_ID,\n"
					+ "       L.BANK,\n"
					+ "       L.LOCKER,\n"
					+ "       WI.WEARERINVENTORY_ID,\n"
					+ "       WI.PRODUCT_ID,\n"
					+ "       WI.SIZEDEFINITION_ID,\n"
					+ "       WI.MAXINVENTORY,\n"
					+ "       WI.CHANGESPERWEEK,\n"
					+ "       WI.EMBLEMTEMPLATE_ID,\n"
					+ "       WI.CIRCINVENTORY,\n"
					+ "       WI.FREEOFCHARGEQTY,\n"
					+ "       WI.FINISHINGMETHOD_ID,\n"
					+ "       WI.DATEINACTIVE\n"
					+ "  FROM WEAREREMPLOYMENT WEMP\n"
					+ "  LEFT OUTER JOIN WEARERFUNCTION WF\n"
					+ "    ON WEMP.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID\n"
					+ "  LEFT OUTER JOIN LOCKER L\n"
					+ "    ON WEMP.LOCKER_ID = L.LOCKER_ID\n"
					+ "  LEFT OUTER JOIN WEARERINVENTORY WI\n"
					+ "    ON WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID, WEARER W,"
					+ "\n DISTRIBUTIONPOINT DIP, DEPARTMENT DEP\n"
					+ " WHERE WEMP.WEARER_ID = W.WEARER_ID\n"
					+ "   AND WEMP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID\n"
					+ "   AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n"
					+ "   AND WEMP.SEQUENCENUMBER = 1\n"
					+ "   AND DEP.CUSTOMER_ID = W.CUSTOMER_ID\n"
					+ "      \n"
					+ "   AND ((W.DATEINACTIVE > ?) OR\n"
					+ "       (W.DATEINACTIVE <= ? AND (W.DATEINACTIVE > ? - 90) AND"
					+ " WI.CIRCINVENTORY > 0 AND EXISTS\n"
					+ "        (SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID\n"
					+ "            FROM PRODUCTLISTPERCUSTOMER PLPC, SIZEDEFINITION SD\n"
					+ "           WHERE PLPC.PRODUCT_ID = WI.PRODUCT_ID\n"
					+ "             AND PLPC.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID\n"
					+ "             AND PLPC.CUSTOMER_ID = W.CUSTOMER_ID\n"
					+ "             AND PLPC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n"
					+ "             AND SD.CODE = '*'\n"
					+ "             AND PLPC.DATEINACTIVE > ?)))\n"
					+ "   AND W.CUSTOMER_ID = ?\n";
			// Single-wearer mode adds the id filter and no ordering. List mode orders by wearer
			// number, which the grouping loop relies on.
			if (wearerID != -1) {
				sqlStatement += " and W.WEARER_ID = ? ";
			} else {
				sqlStatement += "order by W.WEARERNUMBER ";
			}
			stmt = con.prepareStatement(sqlStatement);
			// The same route date fills the four date placeholders, then come the customer and the
			// optional wearer id.
			stmt.setDate(1, dateRoute);
			stmt.setDate(2, dateRoute);
			stmt.setDate(3, dateRoute);
			stmt.setDate(4, dateRoute);
			stmt.setLong(5, custID);
			if (wearerID != -1) {
				stmt.setLong(6, wearerID);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<Wearer>(rs.getFetchSize());
			long lastWearerNumber = -1;
			WearerEmployment wemp = null;
			aWI = new ArrayList();
			Wearer wearer = null;
			while (rs.next()) {
				// A new wearer number closes the current employment: its collected inventory lines
				// are attached and it is added before the next one starts.
				if (lastWearerNumber != -1 && wemp != null && lastWearerNumber != rs.getLong(3)) {
					wemp.setWearerInventories(aWI);
					al.add(wemp);
					lastWearerNumber = rs.getLong(3);
					wemp = null;
					aWI = null;
					aWI = new ArrayList();
				}
				// Wearer and employment columns are read only on a wearer's first row; later rows
				// add inventory only.
				if (wemp == null) {
					lastWearerNumber = rs.getLong(3);
					wemp = new WearerEmployment(rs.getLong(1));
					wearer = new Wearer(rs.getLong(2));
					wearer.setWearerNumber(rs.getLong(3));
					wearer.setFullName(rs.getString(4));
					wearer.setFirstName(rs.getString(5));
					wearer.setEmblemName(rs.getString(6));
					wearer.setCustomerEmployeeNumber(rs.getString(7));
					wearer.setDateActive(rs.getDate(8));
					wearer.setDateInactive(rs.getDate(9));
					wemp.setWearer(wearer);
					wemp.setDistributionPoint(new DistributionPoint(rs.getLong(10)));
					wemp.getDistributionPoint().setDepartment(new Department(rs.getLong(11)));
					long id12 = rs.getLong(12);
					if (!rs.wasNull()) {
						wemp.setWearerFunction(new WearerFunction(id12));
					}
					long id = rs.getLong(13);

					if (!rs.wasNull()) {
						wemp.setLocker(new Locker(id));
						wemp.getLocker().setBank(rs.getString(14));
						wemp.getLocker().setLocker(rs.getString(15));
					}
				}
				// Each row adds one inventory line, with the price valid on the route date from
				// the price delegate.
				long wiID = rs.getLong(16);
				WearerInventory wi = new WearerInventory(wiID);
				wi.setCircInventory(rs.getInt(22));
				wi.setDateInActive(rs.getDate(25));
				wi.setProduct(new Product(rs.getLong(17)));
				wi.setSizeDefinition(new SizeDefinition(rs.getLong(18)));
				wi.setMaxInventory(rs.getInt(19));
				wi.setChangesPerWeek(rs.getInt(20));
				wi.setFinishingMethod(new FinishingMethod(rs.getLong(24)));
				long embID = rs.getLong(21);
				if (!rs.wasNull()) {
					wi.setEmblemTemplate(new EmblemTemplate(embID));
				}
				IPOPrice prepPrice = null;
				prepPrice = pdWearerInvPrice.getActualPrice(wiID, dateRoute);
				wi.setActualPrice(prepPrice);
				aWI.add(wi);
			}
			// The last wearer is added after the loop, because no following row triggers it.
			if (wemp != null) {
				wemp.setWearerInventories(aWI);
				al.add(wemp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public long getSumDispensCredit(long wearerID) throws ServerArchipelException {

		// Sum of dispense credits over all employments; NULL from SUM becomes 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sum = 0;
		try {

			String sqlStatement = "select sum(dispensecredit) from weareremployment we where we.wearer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				sum = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return sum;
	}

	@Override
	public ArrayList getGarmentDispensersConnectedToWearer(long wearerID) throws ServerArchipelException {

		// Distinct dispensers over the wearer's employments, ids only.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {

			String sqlStatement = "select distinct garmentdispenser_id from weareremployment where wearer_id = ? and garmentdispenser_id is not null";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerID);
			rs = stmt.executeQuery();
			al = new ArrayList<GarmentDispenser>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				GarmentDispenser gd = new GarmentDispenser(id);
				al.add(gd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Get maximum WearerNumber of active wearer in that moment
	 */
	@Override
	public long getMaxWearerActive(long customerID) throws ServerArchipelException {
		// Highest number among the wearers active today, both bounds inclusive. Returns 0 when
		// none is active, since MAX then gives NULL, and on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select max(WEARER.WEARERNUMBER) "  
					+ "  from WEARER " 
					+ "  where WEARER.CUSTOMER_ID = ? and WEARER.DATEACTIVE <= ? and WEARER.DATEINACTIVE >= ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			stmt.setDate(3, new Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long getCountActiveWearersPerCustomer(long customerID, Date dt, long costCenterID)
			throws ServerArchipelException {
		// Counts wearers active on dt, both bounds inclusive. With a cost center it counts
		// distinct wearer and department pairs whose department has that cost center, so a wearer
		// in two such departments counts twice. Without one it counts all the customer's active
		// wearers.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long returnValue = 0;
		try {
			if (costCenterID > 0) {
				stmt = con
						.prepareStatement("select count(wr2.wearer_id)\n"
								+ "from(select distinct w.wearer_id, dep.costcenter_id, dep.department_id\n"
								+ "  from wearer w, weareremployment e, distributionpoint dp, department dep\n"
								+ " where w.customer_id = ? \n" + "   and ? between w.dateactive and w.dateinactive\n"
								+ "   and e.wearer_id = w.wearer_id\n"
								+ "   and e.distributionpoint_id = dp.distributionpoint_id\n"
								+ "   and dp.department_id = dep.department_id\n" + "   and dep.costcenter_id = ? ) wr2");
			} else {
				stmt = con
						.prepareStatement("select count(wearer_id) from wearer where customer_id = ? and ? between dateactive and dateinactive");
			}
			stmt.setLong(1, customerID);
			stmt.setDate(2, dt);
			if (costCenterID > 0) {
				stmt.setLong(3, costCenterID);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				returnValue = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return returnValue;
	}

	/**
	 * Builds the overview statement for wearers of customers related to the given customer number.
	 * Type 1 means the common customer and the customers linked to it, type 2 customers sharing
	 * the debtor, and type 3 customers sharing the master account. With selectOnly false the
	 * statement becomes an EXISTS probe that returns 1. The caller owns the statement and must
	 * close it; null is returned on error.
	 */
	public PreparedStatement prepWearerOverviewStmt(long customerNumber, int custType, boolean selectOnly)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = " ";
			if (!selectOnly) {
				sqlStatement = "select 1 from dual where exists ( ";

			}
			// customers sharing the same debtor
			if (custType == 2) {
				sqlStatement += "select "
						+ (selectOnly ? " w.wearernumber, w.fullname, b.code, w.wearer_id, c1.customer_id, b.businessunit_id, w.dateactive, w.dateinactive, c1.customernumber, b.description "
								: " 1 ")
						+ "  from wearer w, customer c, customer debt, customer c1"
						+ (selectOnly ? ", businessunit b " : "")
						+ " where c.debtor_id = debt.customer_id    and debt.customer_id = c1.debtor_id "
						+ "   and c1.customer_id = w.customer_id    and c.customernumber = ? "
						+ (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");

			}

			// customers sharing the same master account
			if (custType == 3) {
				sqlStatement += "select "
						+ (selectOnly ? " w.wearernumber, w.fullname, b.code, w.wearer_id, c1.customer_id, b.businessunit_id, w.dateactive, w.dateinactive, c1.customernumber, b.description "
								: " 1 ")
						+ "  from wearer w, customer c, customer ma, customer c1"
						+ (selectOnly ? ", businessunit b " : "")
						+ " where c.masteraccount_id = ma.customer_id    and c1.masteraccount_id = ma.customer_id    "
						+ "and c1.customer_id = w.customer_id    and c.customernumber = ? "
						+ (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");

			}

			// common customer and the customers linked to it
			if (custType == 1) {
				sqlStatement += " select "
						+ (selectOnly ? " w.wearernumber, w.fullname, b.code, w.wearer_id, cc.customer_id, b.businessunit_id, w.dateactive, w.dateinactive, cc.customernumber, b.description "
								: " 1 ")
						+ "  from wearer w, customer c, customer cc"
						+ (selectOnly ? ", businessunit b " : "")
						+ " where c.commoncustomer_id = cc.customer_id  "
						+ "and cc.customer_id = w.customer_id    and c.customernumber = ?  "
						+ "and (nvl(cc.commoncustomer_id, 0) = 0 or cc.commoncustomer_id <> cc.customer_id) "
						+ (selectOnly ? "   and cc.defaultbusinessunit_id = b.businessunit_id " : "")
						+ "union all " + "select "
						+ (selectOnly ? " w.wearernumber, w.fullname, b.code, w.wearer_id, c1.customer_id, b.businessunit_id, w.dateactive, w.dateinactive, c1.customernumber, b.description "
								: " 1 ")
						+ "  from wearer w, customer c, customer cc, customer c1"
						+ (selectOnly ? ", businessunit b " : "")
						+ " where c.commoncustomer_id = cc.customer_id    and c1.commoncustomer_id = cc.customer_id    "
						+ "and c1.customer_id = w.customer_id    and c.customernumber = ? "
						+ (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
			}
			// Select mode orders by full name and then customer number; probe mode closes the
			// EXISTS bracket instead.
			sqlStatement += (selectOnly ? " order by 2, 9  " : " ) ");
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			if (custType == 2) {
				stmt.setLong(index++, customerNumber);
			}
			if (custType == 3) {
				stmt.setLong(index++, customerNumber);
			}
			// Type 1 has two halves joined by UNION ALL, each binding the customer number.
			if (custType == 1) {
				stmt.setLong(index++, customerNumber);
				stmt.setLong(index++, customerNumber);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	public ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException {
		// Maps the overview rows. Null is returned, not an empty list, when there is no row or no
		// statement.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList a = null;
		try {
			stmt = prepWearerOverviewStmt(customerNumber, custType, true);
			if (stmt == null) {
				return null;
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Wearer w = new Wearer(rs.getLong(4));
				w.setWearerNumber(rs.getLong(1));
				w.setFullName(rs.getString(2));
				w.setCustomer(new Customer(rs.getLong(5)));
				w.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(6)));
				w.getCustomer().getDefaultBU().setCode(rs.getString(3));
				w.getCustomer().getDefaultBU().setDescription(rs.getString(10));
				w.setDateActive(rs.getDate(7));
				w.setDateInactive(rs.getDate(8));
				w.getCustomer().setNumber(rs.getLong(9));
				if (a == null) {
					a = new ArrayList();
				}
				a.add(w);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return a;
	}

	@Override
	public boolean existsWearerOverview(long customerNumber, int custType) throws ServerArchipelException {
		Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		new Date(System.currentTimeMillis());
		try { 
			// Runs the full select rather than the EXISTS probe and answers true at the first row.
			stmt = prepWearerOverviewStmt(customerNumber, custType, true);
			if (stmt == null) {
				return false;
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public Wearer getWearerInfoForActive(long wearerID) throws ServerArchipelException {
		// Only the active and inactive dates are filled. Null when the wearer id does not exist.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		try {
			stmt = con.prepareStatement("SELECT C.ACTIVE, C.DATEACTIVE, C.DATEINACTIVE FROM WEARER C WHERE C.WEARER_ID = ? ");
			stmt.setLong(1, wearerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				wearer = new Wearer(wearerID);
				wearer.setDateActive(rs.getDate(2));
				wearer.setDateInactive(rs.getDate(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearer;
	}

	@Override
	public long getWearersForExportToIndaut(long plantId, OutputStreamWriter osw) throws ServerArchipelException,
			IOException {
		// Streams one line per wearer of the customers the plant handles, through the customer's
		// default business unit or a processing business unit of its activities. Only the
		// employment with the highest sequence number is used. Returns the number of lines
		// written; errors are only logged, so the count then covers the lines written before the
		// failure.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long count = 0;
		Wearer wr = null;
		WearerEmployment wre = null;
		DistributionPoint dp = null;
		ArrayList wearersEmp = null;
		WearerFunction wf = null;
		Customer cu = null;
		Locker l = null;
		Department dep = null;
		GarmentDispenser gd = null;
		Flag flag = null;
		try {
			Connection con = Transaction.getConnection();

			String sqlStatement = "select w.wearer_id, cu.customernumber, w.wearernumber, w.searchname, w.fullname, w.sex, \n"
					+ "       (select dep.departmentnumber\n"
					+ "        from department dep, distributionpoint dis\n"
					+ "        where we.distributionpoint_id= dis.distributionpoint_id\n"
					+ "        and dis.department_id =dep.department_id),\n"
					+ "        w.customeremployeenumber, \n"
					+ "         l.bank, l.locker,\n"
					+ "        wf.code , gd.code, w.dateactive, w.dateinactive, coalesce(fl1.code,fl2.code)                                                \n"
					+ "from   customer cu , wearer w inner join ( weareremployment we left outer join wearerfunction wf \n"
					+ "                                                                          on we.wearerfunction_id=wf.wearerfunction_id\n"
					+ "                                                                     left outer join garmentdispenser gd \n"
					+ "                                                                          on we.garmentdispenser_id=gd.garmentdispenser_id\n"
					+ "                                                                     left outer join flag fl2\n"
					+ "                                                                          on we.flag_id =fl2.flag_id\n"
					+ "                                                                     left outer join locker l\n"
					+ "                                                                          on l.locker_id=we.locker_id)\n"
					+ "                                                 on w.wearer_id=we.wearer_id\n"
					+ "                              left outer join flag fl1 on fl1.flag_id= w.flag_id,      businessunit dbu \n"
					+ "where cu.defaultbusinessunit_id = dbu.businessunit_id and \n"
					+ "( dbu.plant_id = ? \n"
					+ "or exists (select 1\n"
					+ "          from customeractivities cua , businessunit buproc\n"
					+ "          where cua.processbusinessunit_id = buproc.businessunit_id\n"
					+ "          and cua.customer_id=cu.customer_id\n"
					+ "          and buproc.plant_id = ? )\n"
					+ "or exists (select 1\n"
					+ "          from customeractivities cua , businessunit buinv\n"
					+ "          where cua.processbusinessunit_id = buinv.businessunit_id\n"
					+ "          and cua.customer_id=cu.customer_id\n"
					+ "          and buinv.plant_id = ? ))\n"
					+ "and w.customer_id = cu.customer_id\n"
					+ "and we.sequencenumber = (select max(wempl.sequencenumber) \n"
					+ "                         from weareremployment wempl \n"
					+ "                         where wempl.wearer_id=w.wearer_id)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantId);
			stmt.setLong(2, plantId);
			stmt.setLong(3, plantId);
			rs = stmt.executeQuery();
			int idx;
			while (rs.next()) {
				idx = 1;
				wr = new Wearer(rs.getLong(idx++));
				cu = new Customer();
				cu.setNumber(rs.getLong(idx++));
				wr.setCustomer(cu);
				wr.setWearerNumber(rs.getLong(idx++));
				wr.setSearchName(rs.getString(idx++));
				wr.setFullName(rs.getString(idx++));
				wr.setSex((rs.getString(idx++)).charAt(0));
				wre = new WearerEmployment();
				dp = new DistributionPoint();
				dep = new Department();
				dep.setNumber(rs.getLong(idx++));
				dp.setDepartment(dep);
				wre.setDistributionPoint(dp);
				wearersEmp = new ArrayList();
				wr.setCustomerEmployeeNumber(rs.getString(idx++));
				l = new Locker();
				l.setBank(rs.getString(idx++));
				l.setLocker(rs.getString(idx++));
				wre.setLocker(l);
				wf = new WearerFunction();
				wf.setCode(rs.getString(idx++));
				wre.setWearerFunction(wf);
				gd = new GarmentDispenser();
				gd.setCode(rs.getString(idx++));
				wre.setGarmentDispenser(gd);
				wr.setDateActive(rs.getDate(idx++));
				wr.setDateInactive(rs.getDate(idx++));
				flag = new Flag();
				// The flag code is the wearer's own flag, else the employment's, through the
				// COALESCE in the select.
				flag.setCode(rs.getString(idx++));
				wr.setFlag(flag);

				wearersEmp.add(wre);
				wr.setWearerEmployments(wearersEmp);

				// Each line ends in CR LF and is flushed right away.
				osw.write(InterfaceIndaut.getLineFromWearer(wr) + "\r\n");
				osw.flush();
				count += 1;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			DbUtils.close(rs, stmt);
		}
		return count;
	}

	@Override
	public ArrayList getAllWearersByDateAndPlantForInactivateOrDelete(Date refDate, long plantID, boolean forDelete)
			throws ServerArchipelException {
		// Lists wearer ids of the plant's customers. For delete: wearers inactive on or before
		// refDate. Otherwise: wearers still open to the maximum date and unchanged since refDate,
		// with no inventory line holding circulating or free items or changed after refDate, and
		// no employment changed after it.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList res = new ArrayList();
		try {
			String sqlStatement = "  select wearer_id " + "    from wearer w, customer c, businessunit bu "
					+ "   where w.customer_id = c.customer_id " + "     and bu.businessunit_id = c.defaultbusinessunit_id "
					+ "     and bu.plant_id = ? " + (forDelete ? 
							"     and w.dateinactive <= ? " 
							:
							"     and w.dateinactive = ? "
							+ "     and w.timestamp <= ? "
							+ "     and not exists("
							+ "                     select 1 "
							+ "                       from weareremployment we, wearerinventory wi" 
							+ "                      where we.wearer_id = w.wearer_id " 
							+ "                        and wi.weareremployment_id = we.weareremployment_id "
							+ "                        and (    wi.circinventory > 0 "
							+ "                              or wi.freeofchargeqty > 0 "
							+ "                              or wi.timestamp > ? "
							+ "                              or we.timestamp > ? "
							+ "                            )"
							+ "                    ) "
							
					);

			// Bind order: the plant; then, for inactivation, the maximum date and two refDates;
			// then a last refDate, which fills either the delete date test or the employment
			// timestamp test.
			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, plantID);
			if (!forDelete) {
				stmt.setDate(idx++, ABSUtil.getABSMaxDate());
				stmt.setDate(idx++, refDate);
				stmt.setDate(idx++, refDate);
			}
			stmt.setDate(idx++, refDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				res.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return res;
	}

	@Override
	public void deleteWearersWithoutEmployments(long wearerID) throws ServerArchipelException {
		// Deletes the wearer only when it has no employment. Otherwise the statement affects no
		// row and nothing is reported.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		new Timestamp(System.currentTimeMillis());

		try {

			String sqlStatement;

			sqlStatement = " DELETE FROM WEARER W_DEL " + " WHERE W_DEL.WEARER_ID = ? AND " + " NOT EXISTS ("
					+ "SELECT 1 FROM WEARER W, WEAREREMPLOYMENT WE " + "WHERE W_DEL.WEARER_ID = W.WEARER_ID "
					+ "AND WE.WEARER_ID = W.WEARER_ID) ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

	}

	@Override
	public void updateWearerEmploymentNames(long custID, long wearerNumber) throws ServerArchipelException {

		// Copies the current full name of the wearer found by customer and number into the
		// WEAREREMPLOYMENT_LINK rows of its employments, stamping time and user. Customer and
		// number are bound twice: once for the new value and once for the row filter.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = " UPDATE WEAREREMPLOYMENT_LINK WL "
					+ "SET WL.WEARERNAME = (SELECT W.FULLNAME FROM WEARER W WHERE W.CUSTOMER_ID = ? AND W.WEARERNUMBER = ?), "
					+ "WL.TIMESTAMP = ?, WL.SYSTEMUSER_ID = ? "
					+ "WHERE EXISTS (SELECT 1 FROM WEAREREMPLOYMENT WE, WEARER W "
					+ "WHERE W.CUSTOMER_ID = ? AND W.WEARERNUMBER = ? AND WE.WEARER_ID = W.WEARER_ID "
					+ "AND WE.WEAREREMPLOYMENT_ID = WL.WEAREREMPLOYMENT_ID)";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, custID);
			stmt.setLong(2, wearerNumber);
			stmt.setTimestamp(3, timeStamp);
			stmt.setLong(4, sysUserID);
			stmt.setLong(5, custID);
			stmt.setLong(6, wearerNumber);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long getFirstFreeWearerPerCustomerNumber(long custID, long wearerNumber, int defWearer,
			ArrayList wearersList) throws ServerArchipelException {
		// Returns wearerNumber itself when the customer does not use it yet. Otherwise another
		// number is chosen: defWearer 1 takes the first free number, skipping the numbers in
		// wearersList; any other value takes the highest number plus one, but above every listed
		// number. Example: highest 40 and listed maximum 45 give 46.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long wearerNr = wearerNumber;

		try {
			stmt = con.prepareStatement("select WEARER_ID, WEARERNUMBER, FULLNAME  from WEARER W \n"
					+ "     where  W.CUSTOMER_ID = ? " + "    AND W.WEARERNUMBER = ?");
			stmt.setLong(1, custID);
			stmt.setLong(2, wearerNumber);

			rs = stmt.executeQuery();
			if (rs.next()) {

				// The probe is closed at once, because the helpers below open their own
				// statements.
				DbUtils.close(rs, stmt);
				long wearerNrMax = -1;
				StringBuilder notInWearers = new StringBuilder("");
				if (wearersList != null && wearersList.size() > 0) {
					// With a list the result is reset to -1 before the choice, and the list builds
					// the ,n, exclusion string that isValidNumber reads.
					wearerNr = -1;
					for (int i = 0; i < wearersList.size(); i++) {
						InvTransXML invTrans = (InvTransXML) wearersList.get(i);
						ABSUtil.concatenateStringsToStringBuilder(notInWearers, new String[] { "," + invTrans.getWearerNr(), "," });
						if (wearerNrMax < invTrans.getWearerNr()) {
							wearerNrMax = invTrans.getWearerNr();
						}
					}
				}
				// Example for defWearer 1: existing 1, 2, 4 with ",3," listed gives 5.
				if (defWearer == 1) {
					wearerNr = getFirstFreeWearerNumber(custID, notInWearers
							.toString());

				} else {

					wearerNr = getMinMaxWearerNumber(custID, true);

					if (wearerNr <= wearerNrMax) {
						wearerNr = wearerNrMax + 1;
					}
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearerNr;
	}
	@Override
	public boolean createOrStoreWearerForLtcTransaction(long customerID,
														long wearerNumber, String productCode,
														String transactionNumber, Date deliveryDate)throws ServerArchipelException{
		// Records a bag transaction as a wearer, found by customer and wearer number. An existing
		// wearer gets the transaction number as search name and is reopened to the maximum date. A
		// new one is created with its number as full name, first name BAG, sex M and the delivery
		// date as start. The employment delegate then links the product, and its result is
		// returned.
		long wearerID = 0;
		String languageCode = this.getSession().getCurrentLanguage().getCode();
		languageCode = languageCode.toLowerCase();
		
		boolean plpcFound = false;
		//check if the wearer is already imported
		try{
			// A failed lookup is taken as not imported yet, so id 0.
			wearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", Long.valueOf(customerID),
					"WEARERNUMBER", Long.valueOf(wearerNumber));
		} catch (Exception ex){
			wearerID = 0;
		}
		Wearer wearer = new Wearer(wearerID);
		
		long productID = -1;
		
		try{
			// An unknown product code stops the import with a message from the server resource
			// bundle.
			productID = HelperService.getIDByCode("Product", "CODE", "PRODUCT_ID", productCode);
		}catch (ServerArchipelException sae){
			throw new ServerArchipelException(
					getResourceBundle("ServerMessages_Res").getString("Not_imported_Reason3"));
		}
		
		if(wearerID > 0){
			//update the wearer only with some info
			this.load(wearer);
			wearer.setSearchName(transactionNumber);
			wearer.setDateInactive(ABSUtil.getABSMaxDate());
			
			this.store(wearer);
			//update the wearer employment for the transaction
			plpcFound = this.pdWearerEmployment.updateWearerEmploymentForLctTransaction(customerID,wearerID,
											productID,
											deliveryDate,
											transactionNumber);
			
			
		} else{
			//create new wearer
			wearer.setCustomer(new Customer(customerID));
			wearer.setWearerNumber(wearerNumber);
			wearer.setFullName(String.valueOf(wearerNumber));
			wearer.setSearchName(transactionNumber);
			wearer.setDateActive(deliveryDate);
			wearer.setSex('M');
			wearer.setFirstName("BAG");
			this.create(wearer);
			
			//create a wearer employment for it
			plpcFound = this.pdWearerEmployment.createWearerEmploymentForLctTransaction(customerID,wearer,
					productID,
					deliveryDate,transactionNumber);
			
		}
		return plpcFound;
	}

	@Override
	public ArrayList getCollectionExportLCTTransaction(long packingNoteID)throws ServerArchipelException{
		// Reads the scans of one packing note that belong to bag wearers, those with first name
		// BAG. Each row becomes a five-element list: note number, delivery date, wearer search
		// name, primary id and product code. The unique item ids are collected separately and
		// appended as one last list when any exist; for example, two rows give a result of size 3.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		ArrayList dto = null;
		ArrayList uniqueIDs = new ArrayList();
		String sqlString = null;
		
		try{
			sqlString =  "select pn.notenumber, pn.deliverydate, wel.wearersearchname, ui.primaryid, p.code, ds.uniqueitem_link_id\n" +
			             "  from packingnote      pn,\n" +
			             "       deliveryscan     ds,\n" +
			             "       weareremployment we,\n" +
			             "       weareremployment_link wel,\n" +
			             "       wearer           w,\n" +
			             "       uniqueitem       ui,\n" +
			             "       product          p\n" +
			             " where pn.packingnote_id = ?\n" +
			             "   and pn.packingnote_id = ds.packingnote_id\n" +
			             "   and ds.weareremployment_link_id = we.weareremployment_id\n" +
			             "   and ds.weareremployment_link_id = wel.weareremployment_link_id\n" +
			             "   and we.wearer_id = w.wearer_id\n" +
			             "   and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
			             "   and ds.product_link_id = p.product_id\n" +
			             "   and upper(w.firstname) = 'BAG'";
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1,packingNoteID);
			
			rs = stmt.executeQuery();
			while (rs.next()){
				int index = 1;
				dto = new ArrayList();
				dto.add(Long.valueOf(rs.getLong(index++)));//0
				dto.add(rs.getDate(index++));//1
				dto.add(rs.getString(index++));//2
				dto.add(rs.getString(index++));//3
				dto.add(rs.getString(index++));//4
				uniqueIDs.add(Long.valueOf(rs.getLong(index++)));//5
				
				result.add(dto);
			}
			// Callers must tell the trailing id list from the row lists; with no rows the result
			// is simply empty.
			if(uniqueIDs.size() > 0){
				result.add(uniqueIDs);
			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	@Override
	public void updateDeleteWearerAndInventoriesLCTTransaction (ArrayList uniqueLinkIDs) throws ServerArchipelException {
		// Reverses a bag transaction for the given unique items in this order: lower the
		// circulation counts; let the unique item link delegate update its rows and return the
		// inventory lines involved; collect their employments; delete the lines left at zero;
		// finally close the wearers whose employment has no line left. The employments are read
		// before the delete, while the lines still exist.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The same IN clause is used twice, so the ids are bound twice: with 3 ids, at positions 1
		// to 3 and 4 to 6.
		String inClause = ABSUtil.prepareConditionsForSqlInSplitted("uinp.uniqueitem_id", uniqueLinkIDs.size());
		String sqlStatement = "update wearerinventory wi set wi.circinventory = wi.circinventory - (select count(*) from uniqueitemnonpool uinp where uinp.wearerinventory_id = wi.wearerinventory_id and "
		+ inClause
		+ ") where wi.wearerinventory_id in (select distinct wearerinventory_id from uniqueitemnonpool uinp where "
		+ inClause + ") ";

		try {

			stmt = con.prepareStatement(sqlStatement);

			for (int i = 0; i < uniqueLinkIDs.size(); i++) {
				stmt.setLong(i + 1, ((Long) uniqueLinkIDs.get(i)).longValue());
				stmt.setLong(i + 1 + uniqueLinkIDs.size(), ((Long) uniqueLinkIDs.get(i)).longValue());
			}

			stmt.executeUpdate();
			stmt.close();

			// delete the inventories without items in circulation and
			// inactivate the wearers whose employments have no inventories left
			ArrayList inventoryIDs = this.pdUniqueItemLink.updateForLCTTransaction(uniqueLinkIDs);

			// The inventory ids fill this clause in list order, and the same clause text is reused
			// for the delete below.
			String inClauseWI = ABSUtil.prepareConditionsForSqlInSplitted("wi.wearerinventory_id", inventoryIDs.size());
			sqlStatement = "select distinct wi.weareremployment_id from wearerinventory wi where " + inClauseWI;
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < inventoryIDs.size(); i++) {
				stmt.setLong(i + 1, ((Long) inventoryIDs.get(i)).longValue());
			}
			rs = stmt.executeQuery();
			ArrayList employmentIDs = new ArrayList();
			while (rs.next()) {
				employmentIDs.add(Long.valueOf(rs.getLong(1)));
			}

			rs.close();
			stmt.close();
			String inClauseWE = ABSUtil.prepareConditionsForSqlInSplitted("we.weareremployment_id", employmentIDs.size());

			// Only lines in the list whose circulation reached 0 are deleted.
			sqlStatement = "delete from wearerinventory wi where wi.circinventory = 0 and " + inClauseWI;
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < inventoryIDs.size(); i++) {
				stmt.setLong(i + 1, ((Long) inventoryIDs.get(i)).longValue());
			}
			stmt.executeUpdate();
			stmt.close();

			// The date takes placeholder 1, so the employment ids start at 2. Only listed
			// employments with no inventory line left close their wearer, as of today.
			sqlStatement = "update wearer w set w.dateinactive = ? where w.wearer_id in (select distinct we.wearer_id\n"
					+ "  from weareremployment we\n"
					+ " where 0 = (select count(wi.wearerinventory_id)\n"
					+ "              from wearerinventory wi\n"
					+ "             where wi.weareremployment_id = we.weareremployment_id\n" + "             ) and "
					+ inClauseWE + ")";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, new Date(System.currentTimeMillis()));
			for (int i = 0; i < employmentIDs.size(); i++) {
				stmt.setLong(i + 2, ((Long) employmentIDs.get(i)).longValue());
			}
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}
	@Override
	public Wearer validateItemForIssueBagContentsScan(ABSResourceBundle res, String IDCode)throws ServerArchipelException{
		// Finds the bag wearer by number under the fixed customer search name and checks, in
		// order, that it is still active after today, that its first name is BAG, and that at
		// least one line has a maximum above its circulation. Each failure throws a message that
		// the catch below hands to ExceptionHandlerServer.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		Date today = new Date(System.currentTimeMillis());
		try{
			String sqlStatement = "  select wearer_id, w.dateinactive, w.firstname, w.searchname, " +
					" ( select count('A') " +
					" from wearerinventory wi, weareremployment we " +
					" where we.wearer_id=w.wearer_id " +
					" and wi.weareremployment_id=we.weareremployment_id " +
					" and wi.maxinventory > wi.circinventory ) " +
					"    from wearer w, customer c " +
					"    where w.customer_id = c.customer_id " +
					"		and w.wearernumber = ? " +
					"		and c.searchname= ? ";
			stmt = con.prepareStatement(sqlStatement);
			// The scanned code is bound as text against the wearer number column.
			stmt.setString(1,IDCode);
			stmt.setString(2,"KLM");
			rs = stmt.executeQuery();
			if(rs.next()){
				wearer = new Wearer(rs.getLong(1));
				Date dateInactive =rs.getDate(2);
				wearer.setSearchName(rs.getString(4));
				if(ABSUtil.compareSQLDates(dateInactive, today) <= 0){
					// wearer is inactive 
					throw new ServerArchipelException(getResourceBundle().getString("msgNoBagContentsFound"));
				}
				if (!"BAG".equals(rs.getString(3)))  {
					// wearer is not a bag
					throw new ServerArchipelException(getResourceBundle().getString("msgWererNotRecognised"));
				}
				// A NULL or zero count means nothing is left to issue.
				int inv = rs.getInt(5);
				if (rs.wasNull() || inv ==0){
					// nothing left to issue for the bag
					throw new ServerArchipelException(getResourceBundle().getString("msgBagAlreadyIssued"));
				}
				
			} else{
				// wearer does not exists
				throw new ServerArchipelException(getResourceBundle().getString("msgBagNotFoundForCustomer"));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearer;
	}
	@Override
	public long getWearerByNumber(long customerID,long wearerNumber) throws ServerArchipelException {

		// Id of the customer's wearer with that number; -1 when absent or on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select WEARER.WEARER_ID "
					+ "  from WEARER " + "  where WEARER.CUSTOMER_ID = ? " + "  and   WEARER.WEARERNUMBER = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, wearerNumber);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				return id;
			} else {
				return -1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public Wearer getWearerByNumberGD(long customerNumber, Object personalNumber, 
			int useWearerIDField ) throws ServerArchipelException{
		// Null input returns null at once. useWearerIDField 0 matches the wearer number; any other
		// value matches the customer employee number.
		if ( personalNumber == null )  
			return null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		
		try{
			String sqlStatement = "SELECT W.WEARER_ID, W.DATEINACTIVE, W.WEARERNUMBER \n" +
				                  "  FROM WEARER W, CUSTOMER C\n" +
				                  " WHERE W.CUSTOMER_ID = C.CUSTOMER_ID\n" +
				                  ((useWearerIDField == 0) ? "   AND W.WEARERNUMBER = ?\n" : "   AND W.CUSTOMEREMPLOYEENUMBER = ?\n") +
				                  "   AND C.CUSTOMERNUMBER = ?";
			stmt = con.prepareStatement(sqlStatement);
			// A Long is bound as a number; anything else is cast to String.
			if ( personalNumber instanceof Long ) 
				stmt.setLong(1, ((Long)personalNumber).longValue());
			else 
				stmt.setString(1, (String)personalNumber );
			stmt.setLong(2, customerNumber);
			
			rs = stmt.executeQuery();
			if(rs.next()){
				wearer = new Wearer(rs.getLong(1));
				wearer.setDateInactive(rs.getDate(2));
				wearer.setWearerNumber(rs.getLong(3));
			}
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearer;
	}

	@Override
	public Wearer getWearerByEmail(String email) throws ServerArchipelException {
		// First wearer with that address, with its stored password decrypted into the object. Null
		// when none exists or on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select WEARER.WEARER_ID, WEARER.WEARERNUMBER, WEARER.PASSWORD "
					+ "  from WEARER " + "  where WEARER.emailaddress = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, email);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				Wearer wearer = new Wearer(id);
				wearer.setWearerNumber(rs.getLong(2));
				wearer.setEmailAddress(email);
				wearer.setPassword(ABSCripto.decryptPassword(rs.getString(3)));
				return wearer;
			} else {
				return null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Check if wearer garment budget module switched on
	 */
	protected boolean isModuleWearerGarmentBudget() throws ServerArchipelException {
		// False whenever the server cannot answer, after the error has gone to the handler.
		boolean moduleWearerGarmentBudget = false;
		try {
			moduleWearerGarmentBudget = AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			moduleWearerGarmentBudget = false;
		}

		return moduleWearerGarmentBudget;
	}

	@Override
	public List<Wearer> getWebWearersByEmail(String email, long customerId)
			throws ServerArchipelException {
		// Every wearer of the customer with that address, each fully loaded through loadInfo. The
		// password is then set again from this query, as stored. Null on error, an empty list when
		// none.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Wearer> wearers = new ArrayList<Wearer>();
		try {
			String sqlStatement = "select W.WEARER_ID, W.PASSWORD from WEARER w \n" +
								  " where W.EMAILADDRESS = ? \n" +
								  " and  W.CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, email);
			stmt.setLong(2, customerId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Wearer wearer = new Wearer(rs.getLong(1));
				loadInfo(wearer);
				wearer.setPassword(rs.getString(2));
				wearers.add(wearer);
			}
			return wearers;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public Wearer getWearerByLoginInfo(String email, String password)
			throws ServerArchipelException {
		// The given password is encrypted and compared with the stored value. A match also needs a
		// web wearer, a customer active now, internet options allowing web wearers on the portal,
		// and an active web user flagged for the wearer web that is linked to the customer. No
		// match throws inside the try, so it goes to the handler like any other error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select w.wearer_id from wearer w\n"
					+ "where w.emailaddress = ? \n"
					+ "and   w.password = ? \n"
					+ "and   w.webwearer = 'Y' \n"
					+ "and   exists (select 1 from customer c where c.customer_id = w.customer_id and c.dateactive <= sysdate and c.dateinactive > sysdate)\n"
					+ "and   exists (select 1 from customerinternetoptions cio where cio.customer_id = w.customer_id and cio.garmentswebportal = 'Y' and cio.allowwebwearers = 'Y')\n"
					+ "and   exists (select 1 from webuser wu where wu.useforwearerweb = 1 and wu.active = 'Y' and exists (select 1 from webusercustomer wuc \n"
					+ "              where wuc.webuser_id = wu.webuser_id and wuc.customer_id = w.customer_id))";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, email);
			// The encryption here must match what changeWearerPassword stores.
			stmt.setString(2, ABSCripto.encryptPassword(password));

			rs = stmt.executeQuery();
			if (rs.next()) {
				Wearer wearer = new Wearer(rs.getLong(1));
				load(wearer);
				return wearer;
			} else {
				throw new ExhaustedResultSetException(getResourceBundle()
						.getString("No_data_found"));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean checkForDefaultPassword(String password)
			throws ServerArchipelException {
		// True when any wearer's stored password equals both the given value and its customer's
		// web wearer default. The value is compared as passed; it is not encrypted here.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(w.wearer_id) from wearer w, customerinternetoptions cio \n"
					+ "where w.customer_id = cio.customer_id\n"
					+ "and   w.password = ?\n"
					+ "and   w.password = cio.webwearerspassword\n ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, password);

			rs = stmt.executeQuery();
			if (rs.next()) {
				return (rs.getLong(1) > 0);
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public long getWebUserByWearer(long wearerID) throws ServerArchipelException {
		// First web user flagged for the wearer web and linked to the wearer's customer; -1 when
		// none or on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select wu.webuser_id from webuser wu, webusercustomer wuc, wearer w\n" +
								  "where wu.webuser_id = wuc.webuser_id\n" +
								  "and w.customer_id = wuc.customer_id\n" +
								  "and w.wearer_id = ? \n" +
								  " and wu.useforwearerweb = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerID);
			stmt.setInt(2, 1);

			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				return id;
			} else {
				return -1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

    @Override
	public void changeWearerPassword( long wearerId, String newPassword ) throws ServerArchipelException {
		// Stores the password encrypted and stamps the time and the session user.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update wearer set password = ?, timestamp = ?, systemuser_id = ? "
					+ "where wearer_id = ?";
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			stmt.setString(idx++, ABSCripto.encryptPassword(newPassword) );
			stmt.setTimestamp(idx++, now);
			stmt.setLong(idx++, getSysUserID() );
			stmt.setLong(idx++, wearerId);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
    
    @Override
	public void changeWearerEmail( long wearerId, String newEmail ) throws ServerArchipelException {
		// Stores the address as given and stamps the time and the session user.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update wearer set emailaddress = ?, timestamp = ?, systemuser_id = ? "
					+ "where wearer_id = ?";
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			stmt.setString(idx++, newEmail );
			stmt.setTimestamp(idx++, now);
			stmt.setLong(idx++, getSysUserID() );
			stmt.setLong(idx++, wearerId);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<WearerDTO> getAllWearersAndWearerInventoriesForRA(List<Long> customerIDList, Date minRouteDate,
			long routeControl_id, int showWoForLastXDays) throws ServerArchipelException {
		
		// An empty or null customer list returns null without running a query.
		if( customerIDList == null || customerIDList.isEmpty() )	return null;
		
		// Builds route export DTOs: one WearerDTO per wearer of the listed customers, from its
		// sequence 1 employment, with work orders and one WearerInventoryDTO per inventory line. A
		// wearer qualifies when active after minRouteDate, or when it ended within the 90 days
		// before it while its employment still holds circulating items. Inventory lines follow the
		// same rule on their own dates.
		Connection con = Transaction.getConnection();
		ArrayList<WearerDTO> wearersDTO = new ArrayList<WearerDTO>();
		WearerDTO prevWearer = new WearerDTO();
		prevWearer.setWearerID(-1);
		long prevCustomerID = -1;
		Customer prevCustomer = new Customer();
		PreparedStatement stmt = null;
		ResultSet rs = null;


		try {
			// Extras per line: the highest invoice line id of type 9 on an unsettled invoice of
			// this route control for the same employment, product, size and finishing method, and
			// the replacement price from a database package as of today.
			String sqlStatement = "SELECT W.WEARER_ID,\n" +
					"       WEMP.WEAREREMPLOYMENT_ID,\n" +
					"       W.CUSTOMER_ID,\n" +
					"       W.WEARERNUMBER,\n" +
					"       W.FULLNAME,\n" +
					"       W.FIRSTNAME,\n" +
					"       W.EMBLEMNAME,\n" +
					"       W.REMARK,\n" +
					"       W.CUSTOMEREMPLOYEENUMBER,\n" +
					"       W.DATEACTIVE,\n" +
					"       W.DATEINACTIVE,\n" +
					"       DIP.DEPARTMENT_ID,\n" +
					"       WEMP.WEARERFUNCTION_ID,\n" +
					"       WEMP.LOCKER_ID,\n" +
					"       L.BANK,\n" +
					"       L.LOCKER,\n" +
					"       WI.wearerinventory_id,\n" +
					"       WI.WEAREREMPLOYMENT_ID,\n" +
					"       WI.PRODUCT_ID,\n" +
					"       WI.SIZEDEFINITION_ID,\n" +
					"       WI.FINISHINGMETHOD_ID,\n" +
					"       WI.EMBLEMTEMPLATE_ID,\n" +
					"       WI.MAXINVENTORY,\n" +
					"       WI.CIRCINVENTORY,\n" +
					"       WI.CHANGESPERWEEK,\n" +
					"       WI.DATEACTIVE,\n" +
					"       WI.DATEINACTIVE, \n" +
					"		(select max(ILP.INVOICELINE_ID)\r\n" + 
					"  		 from INVOICELINEPRODUCT ILP, INVOICELINE IL, INVOICEHEADER IH\r\n" + 
					" 		 where IH.STATUS_ID = ? --Not settled invoices  \r\n" + 
					"   	 and IH.ROUTECONTROL_ID = ?\r\n" + 
					"   	 and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\r\n" + 
					"   	 and IL.INVOICELINETYPE_ID =\r\n9\r\n" + 
					"   	 and ILP.WEAREREMPLOYMENT_LINK_ID = WEMP.WEAREREMPLOYMENT_ID\r\n" + 
					"   	 and IL.INVOICELINE_ID = ILP.INVOICELINE_ID\r\n" + 
					"   	 and ILP.PRODUCT_LINK_ID = WI.PRODUCT_ID\r\n" + 
					"   	 and ILP.SIZEDEFINITION_LINK_ID = WI.SIZEDEFINITION_ID\r\n" + 
					"   	 and ILP.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID), \r\n" + 
					"			PACK_PRICE.REPLACEMENT_PRICE(W.CUSTOMER_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, sysdate) REPLACEPRICE,\n" +
					"			WI.SPECIALGRADE_ID\n" +
					"  FROM WEAREREMPLOYMENT WEMP " +
					"  LEFT OUTER JOIN WEARERFUNCTION WF " +
					"    ON WEMP.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID " +
					"  LEFT OUTER JOIN LOCKER L " +
					"    ON WEMP.LOCKER_ID = L.LOCKER_ID " +
					"  LEFT OUTER JOIN WEARERINVENTORY WI " +
					"    ON WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID " +
					" and ((WI.DATEINACTIVE > ?) or\r\n" + 
					"        (WI.DATEINACTIVE <= ? and WI.DATEINACTIVE >= (? -90) and\r\n" + 
					"        (select sum(WI.CIRCINVENTORY)\r\n" + 
					"           from WEARERINVENTORY WI \r\n" + 
					"          where WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID) > 0)), " +
					" WEARER W, " +
					" DISTRIBUTIONPOINT DIP," +
					" DEPARTMENT DEP " +
					" WHERE WEMP.WEARER_ID = W.WEARER_ID " +
					"   AND WEMP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
					"   AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID  " +
					"   AND WEMP.SEQUENCENUMBER = 1 " +
					"    AND DEP.CUSTOMER_ID = W.CUSTOMER_ID" +
					"   AND " +
					ABSUtil.prepareConditionsForSqlInSplitted("W.CUSTOMER_ID", customerIDList,
																													customerIDList.size()) + 
					"   AND ((W.DATEINACTIVE > ?) OR\n" +
					"       (W.DATEINACTIVE <= ? " +
					" AND W.DATEINACTIVE >= (? - 90) AND \n" +
					"       (SELECT SUM(WI.CIRCINVENTORY)\n" +
					"            FROM WEARERINVENTORY WI\n" +
					"           WHERE WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID) > 0))" +
					"  GROUP BY W.WEARER_ID," +
					"           WEMP.WEAREREMPLOYMENT_ID," +
					"           W.CUSTOMER_ID," +
					"           W.WEARERNUMBER," +
					"           W.FULLNAME," +
					"           W.FIRSTNAME," +
					"           W.EMBLEMNAME," +
					"           W.REMARK," +
					"           W.CUSTOMEREMPLOYEENUMBER," +
					"           W.DATEACTIVE," +
					"           W.DATEINACTIVE," +
					"           DIP.DEPARTMENT_ID," +
					"           WEMP.WEARERFUNCTION_ID," +
					"           WEMP.LOCKER_ID," +
					"           L.BANK," +
					"           L.LOCKER," +
					"           WI.wearerinventory_id," +
					"           WI.WEAREREMPLOYMENT_ID," +
					"           WI.PRODUCT_ID," +
					"           WI.SIZEDEFINITION_ID," +
					"           WI.FINISHINGMETHOD_ID," +
					"           WI.EMBLEMTEMPLATE_ID," +
					"           WI.MAXINVENTORY," +
					"           WI.CIRCINVENTORY," +
					"           WI.CHANGESPERWEEK," +
					"           WI.DATEACTIVE," +
					"           WI.DATEINACTIVE," +
					"           WI.SPECIALGRADE_ID"+
					" ORDER BY W.WEARER_ID ASC ";
			
			// The customer IN clause is built from the list values by ABSUtil, and the binds below
			// set no customer values.
			stmt = con.prepareStatement(sqlStatement);
			
			// Bind order: the unsettled invoice status, the route control, then the route date six
			// times, three for the inventory join and three for the wearer filter.
			long unsettledStatusID = AppServer.getInstance().getStatusID("IN", "1", this.getSession().getLocale());
			int index = 1;
			stmt.setLong(index++, unsettledStatusID); 
			stmt.setLong(index++, routeControl_id);
			stmt.setDate(index++, minRouteDate);
			stmt.setDate(index++, minRouteDate);
			stmt.setDate(index++, minRouteDate);
			stmt.setDate(index++, minRouteDate);
			stmt.setDate(index++, minRouteDate);
			stmt.setDate(index++, minRouteDate);


			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1; //reset index;
				
				long wearerID = rs.getLong(index++);  
				// Rows come ordered by wearer id, so a change of id starts a new DTO and its 15
				// wearer columns are read; otherwise they are skipped by adding 15.
				if (wearerID != prevWearer.getWearerID()) {
					WearerDTO wearer = new WearerDTO();
					wearer.setWearerID(wearerID);
					wearer.setWearerEmploymentID(rs.getLong(index++));
					wearer.setCustomerID( rs.getLong(index++));					
					wearer.setWearerNumber( rs.getLong(index++));
					wearer.setFullName( rs.getString(index++));
					wearer.setFirstName( rs.getString(index++));
					wearer.setEmblemName( rs.getString(index++));
					wearer.setRemark(rs.getString(index++));
					wearer.setAdminNumber(rs.getString(index++));
					
					Date date = rs.getDate(index++);
					wearer.setDateActive( ABSUtil.fromDateToLong(date));	
					
					date = rs.getDate(index++);
					wearer.setDateInactive( ABSUtil.fromDateToLong(date));
					
					wearer.setDepartmentID( rs.getLong(index++));
					wearer.setFunctionID( rs.getLong(index++));
					wearer.setLockerID( rs.getLong(index++));
					wearer.setBankCode( rs.getString(index++));
					wearer.setLockerCode( rs.getString(index++));
					
					// Work orders are fetched once per wearer. The customer is reloaded only when
					// it differs from the previous wearer's.
					wearer.setWorkOrderList( pdWorkOrder.getAllWorkOrdersAndWOLinesForRA(wearer, showWoForLastXDays));
					
					wearersDTO.add(wearer);		
					prevWearer = wearer;
					if (prevCustomerID != wearer.getCustomerID()) {
						prevCustomer = pdCustomer.getCustomerMinimalInfoForPDA(wearer.getCustomerID());
						prevCustomerID = prevCustomer.getID();
					}
					
				}
				else index += 15;
				long wearerInventoryID = rs.getLong(index++);
				//add inventory to current wearer
				if (!rs.wasNull()) { 
					WearerInventoryDTO wi = new WearerInventoryDTO();
					wi.setWearerInventoryID( wearerInventoryID);
					wi.setCustomerID(prevWearer.getCustomerID());
					wi.setWearerID(prevWearer.getWearerID());
						wi.setWearerEmploymentID( rs.getLong(index++));
						wi.setProductID( rs.getLong(index++));
						wi.setSizeID(rs.getLong(index++));
						wi.setFinishingMethodID( rs.getLong(index++));
						wi.setEmblemTemplateID( rs.getLong(index++));
						wi.setMaxInv( rs.getInt(index++));
						wi.setCircInv( rs.getInt(index++));
						wi.setChangesPerWeek( rs.getInt(index++));
						Date activeDate = rs.getDate(index++);
						wi.setDateActive(ABSUtil.fromDateToLong(activeDate) );
						Date inactiveDate = rs.getDate(index++);
						wi.setDateInactive(ABSUtil.fromDateToLong(inactiveDate));
						// A NULL invoice line id, or a NULL emblem id above, reads as 0.
						wi.setExtLossChargeInvoiceLineID( rs.getLong(index++));
						wi.setReplacementPrice(rs.getDouble(index++));
						wi.setSpecialGradeId(rs.getLong(index++));
						
						wi.setWearerInvModifications( pdWearerInventory.getAllModificationsPerWearerInvForRA( wearerInventoryID));
						// State tax suppression is set only when the customer has both a country
						// and a state.
						if (prevCustomer.getCountry() != null && prevCustomer.getStates() != null) {
							wi.setSuppressStateTaxLoss("Y".equals(pdTaxGroup.getSuppressStateTaxForProductTaxGroup(prevCustomer.getCountry().getID(), wi.getProductID(), prevCustomer.getStates().getID())));
						}
					prevWearer.getWearerInventoriesList().add(wi);				
				}
			} //end while
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return wearersDTO;
	}
	
	@Override
	public Wearer getWearerInfoFromWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		try {
			String sqlStatement = "select w.wearer_id, w.fullname, w.wearernumber, w.customeremployeenumber\n" +
					"from weareremployment we, wearer w\n" +
					"where we.wearer_id = w.wearer_id\n" +
					"and we.weareremployment_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			rs = stmt.executeQuery();
			int idx = 1;
			if (rs.next()) {
				wearer = new Wearer(rs.getLong(idx++));
				wearer.setFullName(rs.getString(idx++));
				wearer.setWearerNumber(rs.getLong(idx++));
				wearer.setCustomerEmployeeNumber(rs.getString(idx++));
			} else {
				return null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearer;
	}
	
	/**
	 * Server messages bundle, used for the export log lines and messages.
	 */
	private ABSResourceBundle getServerResourceBundle() {
		return getResourceBundle( "ServerMessages_Res");
	}
	
	@Override
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID)  throws ServerArchipelException {
		// First wearer of the customer whose employee number is missing or shared with another
		// wearer of the same customer; null when all are present and unique.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		try {
			String sqlStatement = "select w.wearer_id, w.wearernumber\n" +
					"  from wearer w\n" +
					" where w.customer_id = ?\n" +
					"   and (w.customeremployeenumber is null \n" +
					"        or exists(select 1\n" +
					"                    from wearer w2\n" +
					"                   where w2.customer_id = w.customer_id\n" +
					"                     and w2.customeremployeenumber = w.customeremployeenumber\n" +
					"                     and w2.wearer_id <> w.wearer_id))";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			int idx = 1;
			if (rs.next()) {
				wearer = new Wearer(rs.getLong(idx++));
				wearer.setWearerNumber(rs.getLong(idx++));
			} else {
				return null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearer;
	}
	
	@Override
	public Wearer getWearerByWearerEmploymentID(long wearerEmploymentID)  throws ServerArchipelException {
		// Loads a wearer through one of its employments. Unlike LOAD, the select has no budget
		// change date, web wearer flag or web ordering column, so those stay unset. The flag is
		// null only when its id is NULL.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		try {
			String sqlStatement = "select w.wearer_id," +
					              " w.customer_id," + 
					              "  w.wearernumber," +
					              "  w.fullname," +
					              "  w.searchname," +
					              "  w.emblemname " +
					              "\t,  w.customeremployeenumber," +
					              "  w.sex," +
					              "  w.dummyforpool," +
					              "  w.dateactive," +
					              "  w.dateinactive," +
					              "  w.remark " +
					              "\t,  w.flag_id," +
					              "  w.flagstartdate," +
					              "  w.systemuser_id," +
					              "  w.timestamp," +
					              "  w.firstname," +
					              "   w. emailaddress," +
					              "  w.password," +
					              "  w.convertedpassword," +
					              "  w.language_id," +
					              " w.emailstatus," +
					              "  w.emblemnameoption " +
					              "from weareremployment we, wearer w\n" +
					              "where we.wearer_id = w.wearer_id\n" +
					              "and we.weareremployment_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			rs = stmt.executeQuery();
			int idx = 1;
			if (rs.next()) {
				wearer = new Wearer(rs.getLong(idx++));
				wearer.setCustomer(new Customer(rs.getLong(idx++)));
				wearer.setWearerNumber(rs.getLong(idx++));
				wearer.setFullName(rs.getString(idx++));
				wearer.setSearchName(rs.getString(idx++));
				wearer.setEmblemName(rs.getString(idx++));
				wearer.setCustomerEmployeeNumber(rs.getString(idx++));
				wearer.setSex(rs.getString(idx++).charAt(0));
				wearer.setDummyForPool(rs.getString(idx++).equals("Y"));
				// The prev dummy-for-pool value is copied from the value just read, as loadInfo
				// does.
				wearer.setPrevDummyForPool(wearer.isDummyForPool());
				wearer.setDateActive(rs.getDate(idx++));
				wearer.setDateInactive(rs.getDate(idx++));
				wearer.setRemark(rs.getString(idx++));
				long idFlag = rs.getLong(idx++);
				if (rs.wasNull()) {
					wearer.setFlag(null);
				} else {
					wearer.setFlag(new Flag(idFlag));
				}
				Date date = rs.getDate(idx++);
				if (rs.wasNull()) {
					wearer.setFlagStartDate(null);
				} else {
					wearer.setFlagStartDate(date);
				}
				wearer.setSystemUserID(rs.getLong(idx++));
				wearer.setTimestamp(rs.getTimestamp(idx++));
				wearer.setFirstName(rs.getString(idx++));
				wearer.setEmailAddress(rs.getString(idx++));
				wearer.setPassword(rs.getString(idx++));
				wearer.setConvertedPassword(rs.getString(idx++));
				wearer.setLanguageID(rs.getLong(idx++));
				wearer.setEmailStatus(rs.getLong(idx++));
				wearer.setEmblemNameOption(rs.getInt(idx++));
			}
		} catch (Exception e) {
			// On error the wearer as filled so far, or null, is returned.
			ExceptionHandlerServer.handle(e);
			return wearer;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearer;
	}
	
	@Override
	public List<String> getWearerFunctionForGarmentDispenserExport(long customerID, long wearerNumber)throws ServerArchipelException{
		// Reads the first row only: a two-element list of the function's export code and its code,
		// or an empty list when the wearer has no employment with a function.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> wearerFunction = new ArrayList<String>();
		try{
			String sqlStatement = "select WF.EXPORTGDCODE, WF.CODE\n" +
					"  from WEARER W\n" +
					"  join WEAREREMPLOYMENT WE\n" +
					"    on WE.WEARER_ID = W.WEARER_ID\n" +
					"  join WEARERFUNCTION WF\n" +
					"    on WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID\n" +
					" where W.CUSTOMER_ID = ?\n" +
					"   and W.WEARERNUMBER = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, wearerNumber);
			rs = stmt.executeQuery();
			if(rs.next()){
				index = 1;
				wearerFunction.add(rs.getString(index++));
				wearerFunction.add(rs.getString(index++));
			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearerFunction;
	}
	
	@Override
	public List<InactiveWearerDTO> getInactiveWearersForRA(List<Long> customerIDList,
			Date minRouteDate) throws ServerArchipelException {
		// An empty or null customer list returns null without a query.
		if( customerIDList == null || customerIDList.isEmpty() )	return null;
		
		// Lists wearers of the listed customers, through their sequence 1 employment, that ended
		// on or before minRouteDate and whose employment holds no circulating items, or holds some
		// but ended more than 90 days before that date, or has no inventory line at all. Both
		// binds are minRouteDate, and no customer values are bound.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InactiveWearerDTO inactiveWearerDTO=null;
		List<InactiveWearerDTO> inactiveWearerList = null;

		try {
			String sqlStatement = "select W.WEARER_ID, W.CUSTOMER_ID, W.WEARERNUMBER\r\n" + 
					"  from WEAREREMPLOYMENT  WEMP,\r\n" + 
					"       WEARER            W,\r\n" + 
					"       DISTRIBUTIONPOINT DIP,\r\n" + 
					"       DEPARTMENT        DEP\r\n" + 
					" where WEMP.WEARER_ID = W.WEARER_ID\r\n" + 
					"   and WEMP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID\r\n" + 
					"   and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\r\n" + 
					"   and WEMP.SEQUENCENUMBER = 1\r\n" + 
					"   and DEP.CUSTOMER_ID = W.CUSTOMER_ID\r\n" + 
					"   and " +
					ABSUtil.prepareConditionsForSqlInSplitted("W.CUSTOMER_ID", customerIDList,
																													customerIDList.size()) +
					"\r\n" + 
					"   and W.DATEINACTIVE <= ?\r\n" + 
					"   and (((select sum(WI.CIRCINVENTORY)\r\n" + 
					"            from WEARERINVENTORY WI\r\n" + 
					"           where WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID) = 0)\r\n" + 
					"       \r\n" + 
					"       or ((select sum(WI.CIRCINVENTORY)\r\n" + 
					"               from WEARERINVENTORY WI\r\n" + 
					"              where WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID) > 0 and\r\n" + 
					"       W.DATEINACTIVE < (? -90)) or\r\n" + 
					"       (not exists\r\n" + 
					"        (select 1\r\n" + 
					"            from WEARERINVENTORY W2\r\n" + 
					"           where W2.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID)))\r\n" + 
					" order by W.WEARERNUMBER asc\r\n" + 
					"";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, minRouteDate); 
			stmt.setDate(index++, minRouteDate);
			
			rs = stmt.executeQuery();
			inactiveWearerList = new ArrayList<InactiveWearerDTO>(rs.getFetchSize());
			while(rs.next()){
				 index = 1; //reset index;
				 inactiveWearerDTO= new InactiveWearerDTO();
				 inactiveWearerDTO.setId(rs.getLong(index++));
				 inactiveWearerDTO.setCustomerID(rs.getLong(index++));
				 inactiveWearerDTO.setWearerNumber(rs.getLong(index++));
				 inactiveWearerList.add(inactiveWearerDTO);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return inactiveWearerList;
	}
	
	@Override
	public List<Long> getCustListWithMaxActivePermWearersForRA(List<Long> customerIDList,
			Date minRouteDate, int maxWearersPDA) throws ServerArchipelException {
		
		// An empty or null list gives a new empty list.
		if( customerIDList == null || customerIDList.isEmpty() )	return new ArrayList<Long>();
		
		// Removes from customerIDList, in place, each customer with more than maxWearersPDA
		// qualifying sequence 1 employments, using the route export's activity rule, and returns
		// that same list. Example: with a limit of 200, a customer with 250 is dropped.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select W.CUSTOMER_ID\r\n" + 
					"  from WEARER W, WEAREREMPLOYMENT WEMP\r\n" + 
					" where " +
					ABSUtil.prepareConditionsForSqlInSplitted("W.CUSTOMER_ID", customerIDList,
					customerIDList.size()) +
					"\r\n" + 
					"   and WEMP.WEARER_ID = W.WEARER_ID\r\n" + 
					"   and WEMP.SEQUENCENUMBER = 1\r\n" + 
					"   and ((W.DATEINACTIVE > ?) or\r\n" + 
					"       (W.DATEINACTIVE <= ? and W.DATEINACTIVE >= (? -90) and\r\n" + 
					"       (select sum(WI.CIRCINVENTORY)\r\n" + 
					"            from WEARERINVENTORY WI\r\n" + 
					"           where WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID) > 0))\r\n" + 
					" having count(W.WEARER_ID) > ?\r\n" + 
					" group by W.CUSTOMER_ID\r\n" + 
					" order by W.CUSTOMER_ID asc\r\n" + 
					"";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, minRouteDate); 
			stmt.setDate(index++, minRouteDate); 
			stmt.setDate(index++, minRouteDate); 
			stmt.setInt(index++, maxWearersPDA); 
			
			rs = stmt.executeQuery();
			
			while(rs.next()){
				// Long.valueOf makes remove match by value; an int argument would remove by index.
				customerIDList.remove(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customerIDList;
	}

	@Override
	public List<DTOWearerForUI> getWearerForUniqueItem ( boolean useSecondaryId, String idCode, long customerId)
	throws ServerArchipelException {
		// Finds the wearer holding a unique item scanned by primary id, or also by secondary id
		// when asked, within the customer. The list holds at most one DTO, which records whether
		// the item's status is the in-circulation one.
		List<DTOWearerForUI> lstDtoWearerForUniqItm = new ArrayList<DTOWearerForUI>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		try {
			String sqlStatement = "with scanCodeInDb as (select UI.UNIQUEITEM_ID as UNIQUEITEM_ID, UI.STATUS_ID as STATUS_ID "    
						+ " from UNIQUEITEM UI "
						+ " where UI.PRIMARYID = ? "
						+ ((useSecondaryId) ? " union " : "" )
						+ ((useSecondaryId) ? " select UI.UNIQUEITEM_ID, UI.STATUS_ID as STATUS_ID " : "" )
						+ ((useSecondaryId) ? " from SECONDARYUNIQUEITEM SECONDUI, UNIQUEITEM UI " : "")
						+ ((useSecondaryId) ? " \twhere UI.UNIQUEITEM_ID=SECONDUI.UNIQUEITEM_ID " : "")
						+ ((useSecondaryId) ? " \tand SECONDUI.SECONDARYID = ?" : "")
						+ " ) " 
						+ " select W.WEARER_ID, W.PASSWORD, scanCodeInDb.STATUS_ID "
						+ "  from scanCodeInDb, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, WEARER W "
						+ "  where scanCodeInDb.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
						+ "   and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
						+ "   and WE.WEARER_ID = W.WEARER_ID "
						+ " and W.CUSTOMER_ID = ? ";
						
			stmt = con.prepareStatement(sqlStatement);
			int idx = 0;
			// The code is bound once, or twice when the secondary id branch is part of the SQL.
			stmt.setString(++idx, idCode);
			if(useSecondaryId) stmt.setString(++idx, idCode);
			stmt.setLong(++idx, customerId);

			rs = stmt.executeQuery();
			// only the first matching wearer is returned
			if (rs.next()) {
				// check whether the item has the in-circulation status (code 20)
				long statusID = rs.getLong(3);
				// The status row is looked up by type and code through its unique index to get its
				// id.
				Status statusInCirc = new Status();
				statusInCirc.setStatusType("UI");
				statusInCirc.setCode("20");
				pdStatus.loadByUniqueIndex(statusInCirc);
				
				wearer = new Wearer(rs.getLong(1));
				this.loadInfo(wearer);
				// The password is set from the query as stored, after loadInfo.
				wearer.setPassword(rs.getString(2));
				DTOWearerForUI dtoWearerForUI = new DTOWearerForUI();
				dtoWearerForUI.setWearer(wearer);
				dtoWearerForUI.setStatusInCircForUI(statusID == statusInCirc.getID());
				lstDtoWearerForUniqItm.add(dtoWearerForUI);
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return lstDtoWearerForUniqItm;
	}

	/* selects a wearer of the customer whose delivery load detail for the
	product and size of the unique item still has quantity left to deliver */
	@Override
	public ArrayList<Wearer> getWearersForTemporaryAssignment(long customerID, long deliveryLoadID, long uniqueItemID)
			throws ServerArchipelException {
		// Returns at most one wearer, with one employment object that holds only its id.
		ArrayList<Wearer> wearerList = new ArrayList<Wearer>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Wearer wearer = null;
		try {
			// A detail qualifies while its quantity to deliver is above the scans already recorded
			// against it.
			String sqlStatement = "select WEARER.WEARER_ID, WEARER.WEARERNUMBER, WEARER.FIRSTNAME, WE.WEAREREMPLOYMENT_ID\r\n" + 
					"  from WEARER,\r\n" + 
					"       WEAREREMPLOYMENT   WE,\r\n" + 
					"       WEARERINVENTORY    WI,\r\n" + 
					"       DELIVERYLOADDETAIL DLD,\r\n" + 
					"       UNIQUEITEM         UI\r\n" + 
					" where WEARER.CUSTOMER_ID = ?\r\n" + 
					"   and WE.WEARER_ID = WEARER.WEARER_ID\r\n" + 
					"   and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID\r\n" + 
					"   and WI.PRODUCT_ID = UI.PRODUCT_ID\r\n" + 
					"   and WI.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\r\n" + 
					"   and DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID\r\n" + 
					"   and DLD.DELIVERYLOAD_ID = ?\r\n" + 
					"   and UI.UNIQUEITEM_ID = ?\r\n" + 
					"   and DLD.TODELIVERQUANTITY >\r\n" + 
					"       (select count(DLDS.DELIVERYLOADDETAILSCAN_ID)\r\n" + 
					"          from DELIVERYLOADDETAILSCAN DLDS\r\n" + 
					"         where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID)\r\n" + 
					" order by DLD.SORTPOSITION, WEARER.WEARERNUMBER\r\n" + 
					"";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, deliveryLoadID);
			stmt.setLong(index++, uniqueItemID);
			rs = stmt.executeQuery();
			// only the first matching wearer is returned
			if (rs.next()) {
				index = 1;
				wearer = new Wearer(rs.getLong(index++)); //1
				wearer.setWearerNumber(rs.getLong(index++)); //2
				wearer.setFirstName(rs.getString(index++)); //3
				wearer.setWearerEmployments(new ArrayList());
				wearer.getWearerEmployments().add(new WearerEmployment(rs.getLong(index++))); //4
				wearerList.add(wearer);
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return wearerList;
	}

	/**
	 * @return whether a customer owned garment is issued to the wearer's employment with the given
	 *         sequence number
	 */
	@Override
	public boolean existsCustomerOwnedGarmentsPerWearer(long wearerID, short sequenceNumber) throws ServerArchipelException {
		// True when any customer-owned unique item is linked to that employment.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE "
					+ "where UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
					+ "and WE.WEARER_ID = ? and WE.SEQUENCENUMBER = ? and UI.CUSTOMEROWNED = 'Y'");
			stmt.setLong(1, wearerID);
			stmt.setShort(2, sequenceNumber);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Counts the inventory lines of the customer's wearers (through their employment's
	 * distribution point and department) with a quantity to be returned for replacement or for a
	 * decrease of the maximum or the free quantity.
	 */
	@Override
	public boolean hasGarmentsToBeReturned(long customerNumber) throws ServerArchipelException {
		// NVL treats missing quantities as 0. The result is true when the count of such lines is
		// positive.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select count(1) from WEARERINVENTORY WI, WEAREREMPLOYMENT WEMP, DISTRIBUTIONPOINT DIP, "
					+ "DEPARTMENT DEP, CUSTOMER C where WI.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID "
					+ "and WEMP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
					+ "and DEP.CUSTOMER_ID = C.CUSTOMER_ID and C.CUSTOMERNUMBER = ? "
					+ "and NVL(WI.QTYTOBERETURNEDREPLACEMENT, 0) + NVL(WI.QTYTOBERETURNEDDECREASEMAX, 0) + NVL(WI.QTYTOBERETURNEDDECREASEFREE, 0) > 0");
			stmt.setLong(1, customerNumber);
			rs = stmt.executeQuery();
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<GarmentIdDTO> getGarmentIDsForRA(List<Long> customerIDList) throws ServerArchipelException {
		// An empty or null list returns an empty result without a query.
		List<GarmentIdDTO> result = new ArrayList<GarmentIdDTO>();
		if (customerIDList == null || customerIDList.isEmpty())
			return result;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lists every non-pool unique item of the customers' wearers, ordered by customer and
			// primary id. This IN clause has placeholders, bound with the customer ids in list
			// order.
			stmt = Transaction.getConnection().prepareStatement("select UI.UNIQUEITEM_ID, UI.PRIMARYID, W.CUSTOMER_ID, UI.PRODUCT_ID, "
					+ "UI.SIZEDEFINITION_ID, UINP.WEARERINVENTORY_ID from UNIQUEITEMNONPOOL UINP "
					+ "join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
					+ "join WEAREREMPLOYMENT WEMP on WEMP.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID "
					+ "join WEARER W on W.WEARER_ID = WEMP.WEARER_ID where "
					+ ABSUtil.prepareConditionsForSqlInSplitted("W.CUSTOMER_ID", customerIDList.size())
					+ " order by W.CUSTOMER_ID, UI.PRIMARYID");
			int index = 1;
			for (Long id : customerIDList)
				stmt.setLong(index++, id.longValue());
			rs = stmt.executeQuery();
			while (rs.next()) {
				GarmentIdDTO dto = new GarmentIdDTO();
				dto.setId(rs.getLong(1));
				dto.setPrimaryID(rs.getString(2));
				dto.setCustomerID(rs.getLong(3));
				dto.setProductID(rs.getLong(4));
				dto.setSizeDefinitionID(rs.getLong(5));
				dto.setWearerInventoryID(rs.getLong(6));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
