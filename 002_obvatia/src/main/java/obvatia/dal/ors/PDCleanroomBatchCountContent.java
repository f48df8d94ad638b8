/*
 * Reads and writes rows of the CLEANROOMBATCHCOUNTCONTENT table over JDBC and turns them into
 * CleanroomBatchCountContent objects. The constructor fills the inherited CREATE, STORE, REMOVE,
 * LOAD and LOCK_AND_GET_UPD_INFO SQL texts from the private static builders. create and store bind
 * values in the column order of the insert and update texts, and loadInfo reads in the column
 * order of the single-record select. The other methods each run their own statement on the
 * connection from Transaction.getConnection(), close it in a finally block and pass exceptions to
 * ExceptionHandlerServer.handle. Writes stamp SYSTEMUSER_ID and TIMESTAMP, and several updates
 * adjust quantities in SOILCOUNTLINE and DELIVERYVARIATIONS or set the sterilization run or date
 * on the count rows of a batch.
 */
package obvatia.dal.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ExceptionHandlerServer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that implements IPDCleanroomBatchCountContent on top of the generic
 * PersistenceDelegate for this entity.
 */
@Repository
public final class PDCleanroomBatchCountContent
		extends PersistenceDelegate<CleanroomBatchCountContent>
		implements IPDCleanroomBatchCountContent {
    /**
     * Assigns the five SQL texts to the inherited fields; the builders are static and return the
     * same text for every instance.
     */
    public PDCleanroomBatchCountContent() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
}
	/**
	 * Builds "select all ... where 0=0" and appends " AND " plus the clause from getSQLWhere(sc)
	 * when there is one, so the appended text always follows a valid condition. Variables are
	 * bound only when a clause was produced. Each row becomes a new object with every column
	 * filled, and al stays null until the query has run.
	 */
	@Override
	public ArrayList<CleanroomBatchCountContent> getCollection(final SelectionCriteria sc) throws ServerArchipelException {	
		long id;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchCountContent> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Binding is skipped when there is no where clause, because the select-all text then
			// holds no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// getFetchSize() only sets the starting capacity; the list still grows with every row
			// added.
			al = new ArrayList<CleanroomBatchCountContent>(rs.getFetchSize());
			while (rs.next()) {
				// Column 1 is the row ID. index is raised to 2 on the next lines so that the reads
				// continue with CLEANROOMBATCHCUSTOMER_ID, in the column order of getSQLSelectAll.
				id = rs.getLong(1);
				int index = 1;
				CleanroomBatchCountContent cleanroombatchcountcontent = new CleanroomBatchCountContent(id);
					index++;
				cleanroombatchcountcontent.setCleanroomBatchCustomer(new CleanroomBatchCustomer(rs.getLong(index++)));
				cleanroombatchcountcontent.setProductLink(new ProductLink(rs.getLong(index++)));
				cleanroombatchcountcontent.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cleanroombatchcountcontent.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				cleanroombatchcountcontent.setQuantity(rs.getInt(index++));
				cleanroombatchcountcontent.setEntryWorkstation(new Workstation(rs.getLong(index++)));
				cleanroombatchcountcontent.setProductWeight(rs.getDouble(index++));
				// wasNull is checked right after getString. On SQL NULL the setter is skipped, so
				// the new object keeps its default container.
				String customerContainer = rs.getString(index++);
				if (!rs.wasNull()) {
					cleanroombatchcountcontent.setCustomerContainer(customerContainer);
				}
				cleanroombatchcountcontent.setSoilCount(new SoilCount(rs.getLong(index++)));
				// id is reused for the nullable foreign keys. getLong returns 0 for SQL NULL, so
				// wasNull is what tells a missing delivery variation apart from ID 0.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					cleanroombatchcountcontent.setDeliveryVariations(new DeliveryVariations(id));
				}
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					cleanroombatchcountcontent.setSterilizationRun(new SterilizationRun(id));
				}
				// A NULL date sets the required sterilization date to null; otherwise the
				// java.sql.Date from the row is stored.
				java.sql.Date sterilizationDate = rs.getDate(index++);
				if (rs.wasNull()) {
					cleanroombatchcountcontent.setRequiredSterilizationDate(null);
				} else {
					cleanroombatchcountcontent.setRequiredSterilizationDate(sterilizationDate);
				}
				cleanroombatchcountcontent.setSystemUserID(rs.getLong(index++));
				cleanroombatchcountcontent.setTimestamp(rs.getTimestamp(index++));
				al.add(cleanroombatchcountcontent);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	/**
	 * Binds the object's ID as the only parameter of the LOAD statement and copies columns 2 to 15
	 * into the same object. Nullable columns are set to null explicitly, so earlier values are
	 * overwritten. If no row comes back it throws an SQLException carrying NO_DATA_FOUND. Only the
	 * result set is closed here; the statement belongs to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CleanroomBatchCountContent cleanroombatchcountcontent) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index, cleanroombatchcountcontent.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Column 1 is the ID that was just bound, so reading starts at column 2.
				index = 2;
				cleanroombatchcountcontent.setCleanroomBatchCustomer(new CleanroomBatchCustomer(rs.getLong(index++)));
				cleanroombatchcountcontent.setProductLink(new ProductLink(rs.getLong(index++)));
				cleanroombatchcountcontent.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cleanroombatchcountcontent.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				cleanroombatchcountcontent.setQuantity(rs.getInt(index++));
				cleanroombatchcountcontent.setEntryWorkstation(new Workstation(rs.getLong(index++)));
				cleanroombatchcountcontent.setProductWeight(rs.getDouble(index++));
				String customerContainer = rs.getString(index++);
				if (rs.wasNull()) {
					cleanroombatchcountcontent.setCustomerContainer(null);
				} else {
					cleanroombatchcountcontent.setCustomerContainer(customerContainer);
				}
				cleanroombatchcountcontent.setSoilCount(new SoilCount(rs.getLong(index++)));
				long id = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanroombatchcountcontent.setDeliveryVariations(null);
				} else {
					cleanroombatchcountcontent.setDeliveryVariations(new DeliveryVariations(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanroombatchcountcontent.setSterilizationRun(null);
				} else {
					cleanroombatchcountcontent.setSterilizationRun(new SterilizationRun(id));
				}
				java.sql.Date sterilizationDate = rs.getDate(index++);
				if (rs.wasNull()) {
					cleanroombatchcountcontent.setRequiredSterilizationDate(null);
				} else {
					cleanroombatchcountcontent.setRequiredSterilizationDate(sterilizationDate);
				}
				cleanroombatchcountcontent.setSystemUserID(rs.getLong(index++));
				cleanroombatchcountcontent.setTimestamp(rs.getTimestamp(index++));
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			if (rs != null)
				rs.close();
		}
	}		
	/**
	 * Fills the given object with display data from one joined query: customer, distribution
	 * point, department, product, size definition and finishing method, with their codes and
	 * descriptions. The current language ID is bound three times before the content ID, one for
	 * each description subselect in the order product, size definition, finishing method. Because
	 * all the joins are inner joins, the object stays unchanged when any linked row is missing,
	 * including a product without a parent product (the PRODUCT PP join).
	 */
	@Override
	public void loadDetails(final CleanroomBatchCountContent cleanroombatchcountcontent) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select CUSTL.CUSTOMERNUMBER, CUSTL.NAME, CUSTL.SEARCHNAME,\t\t\t"
				+ "	DPL.DISTRIBUTIONPOINTNUMBER,  DPL.DESCRIPTION,     \t\t"
				+ "P.PRODUCT_ID, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", \t\t\t"
				+ "	SD.SIZEDEFINITION_ID, SD.CODE, "  + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?")) + ", \t\t\t"
				+ "	FM.FINISHINGMETHOD_ID, FM.CODE, " + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?")) + ",        "
				+ "DEPL.DEPARTMENT_ID, DEPL.DEPARTMENTNUMBER, DEPL.DESCRIPTION,        CRBCONT.CUSTOMERCONTAINER, CRBCONT.QUANTITY  "
				+ "\tfrom CLEANROOMBATCHCOUNTCONTENT CRBCONT   \t\t\t"
				+ "join CLEANROOMBATCHCUSTOMER CRBCUST on CRBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID  \t\t\t"
				+ "join DISTRIBUTIONPOINT_LINK DPL on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID   \t\t\t"
				+ "join DEPARTMENT_LINK DEPL on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID   \t\t\t"
				+ "join CUSTOMER CUSTL on CUSTL.CUSTOMER_ID = DEPL.CUSTOMER_LINK_ID   \t\t\t"
				+ "join PRODUCT P on P.PRODUCT_ID = CRBCONT.PRODUCT_LINK_ID \t\t\t\t"
				+ "join PRODUCT PP on PP.PRODUCT_ID = P.PARENTPRODUCT_ID \t\t\t\t"
				+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = CRBCONT.SIZEDEFINITION_LINK_ID \t\t\t\t"
				+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = CRBCONT.FINISHINGMETHOD_ID  "
				+ "where CRBCONT.CLEANROOMBATCHCOUNTCONTENT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The language comes from the session, so the descriptions follow the user's current
			// language.
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroombatchcountcontent.getID());
			rs = stmt.executeQuery();
			// The ID is bound as the key, and every row found overwrites the same fields, so only
			// the last row's values remain.
			while (rs.next()) {
				index = 1;
				// The batch customer is built without an ID and holds only the joined display
				// data. It replaces the object's previous batch customer reference.
				CleanroomBatchCustomer cbc = new CleanroomBatchCustomer();
				Customer cust = new Customer();
				cust.setNumber(rs.getLong(index++));
				cust.setName(rs.getString(index++));
				cust.setSearchName(rs.getString(index++));
				DistributionPoint dp = new DistributionPoint();
				dp.setDistributionPointNumber(rs.getInt(index++));
				dp.setDescription(rs.getString(index++));
				cbc.setDistributionPoint(dp);
				cleanroombatchcountcontent.setCleanroomBatchCustomer(cbc);
				cleanroombatchcountcontent.setProductLink(new ProductLink(rs.getLong(index++)));
				cleanroombatchcountcontent.getProductLink().setCode(rs.getString(index++));
				cleanroombatchcountcontent.getProductLink().setDescription(rs.getString(index++));
				cleanroombatchcountcontent.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				cleanroombatchcountcontent.getSizeDefinitionLink().setCode(rs.getString(index++));
				cleanroombatchcountcontent.getSizeDefinitionLink().setDescription(rs.getString(index++));
				cleanroombatchcountcontent.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cleanroombatchcountcontent.getFinishingMethod().setCode(rs.getString(index++));
				cleanroombatchcountcontent.getFinishingMethod().setDescription(rs.getString(index++));
				// Builds the chain batch customer → distribution point → department → customer.
				// The Customer object is filled from the first three columns and attached last.
				cbc.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
				cbc.getDistributionPoint().getDepartment().setNumber(rs.getInt(index++));
				cbc.getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
				cbc.getDistributionPoint().getDepartment().setCustomer(cust);
				cleanroombatchcountcontent.setCustomerContainer(rs.getString(index++));
				cleanroombatchcountcontent.setQuantity(rs.getInt(index++));
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Shared binder for the insert and update statements. On create, the next table ID is fetched,
	 * written into the object and bound as parameter 1, which moves every later value one place to
	 * the right. On store, the same 14 data values are bound first and the ID is bound last for
	 * the WHERE clause. Either way 15 parameters are set, matching the fifteen-column insert and
	 * the fourteen-column update plus its key.
	 */
	public long createOrStore(PreparedStatement stmt, CleanroomBatchCountContent cleanroombatchcountcontent, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if(createOperation) {
			try{
				// Any failure to get the next ID is rethrown as an SQLException with a localized
				// message; the original exception is not kept.
				id = getTableNextID(Transaction.getConnection(), "CLEANROOMBATCHCOUNTCONTENT");
			} catch(Exception ex){
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));			
			}
			// The ID is set on the object before executeUpdate, so the object holds the new ID
			// even if the insert then fails.
			cleanroombatchcountcontent.setID(id);
			stmt.setLong(index, cleanroombatchcountcontent.getID());
			index++;
		}
		// getID is called directly on the batch customer, product, finishing method, size
		// definition and entry workstation, so each of these links must be set.
		stmt.setLong(index++, cleanroombatchcountcontent.getCleanroomBatchCustomer().getID());
		stmt.setLong(index++, cleanroombatchcountcontent.getProductLink().getID());
		stmt.setLong(index++, cleanroombatchcountcontent.getFinishingMethod().getID());
		stmt.setLong(index++, cleanroombatchcountcontent.getSizeDefinitionLink().getID());
		stmt.setInt(index++, cleanroombatchcountcontent.getQuantity());
		stmt.setLong(index++, cleanroombatchcountcontent.getEntryWorkstation().getID());
		
		stmt.setDouble(index++, cleanroombatchcountcontent.getProductWeight());
		// The nullable columns (container, delivery variation, sterilization run, required date)
		// are bound with setNull and a matching SQL type when the object holds null.
		if (cleanroombatchcountcontent.getCustomerContainer() == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, cleanroombatchcountcontent.getCustomerContainer());
		}
		// The soil count has no null check, so it must be present on both insert and update.
		stmt.setLong(index++, cleanroombatchcountcontent.getSoilCount().getID());
		if (cleanroombatchcountcontent.getDeliveryVariations() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, cleanroombatchcountcontent.getDeliveryVariations().getID());
		}
		if (cleanroombatchcountcontent.getSterilizationRun() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, cleanroombatchcountcontent.getSterilizationRun().getID());
		}
		if (cleanroombatchcountcontent.getRequiredSterilizationDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setDate(index++, cleanroombatchcountcontent.getRequiredSterilizationDate());
		}
		stmt.setLong(index++, sysUserID);
		// The time of the write and sysUserID are saved together; these are the two columns the
		// lock statement reads back.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, cleanroombatchcountcontent.getID());//Last argument is ID
		}
		int rows = stmt.executeUpdate();
		// An update that touches no rows means the ID no longer exists and is reported as
		// NO_DATA_FOUND. A create returns the new ID, and a store returns 0.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, CleanroomBatchCountContent cleanroombatchcountcontent, long sysUserID) throws Exception {
		return createOrStore(stmt, cleanroombatchcountcontent, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, CleanroomBatchCountContent cleanroombatchcountcontent, long sysUserID) throws Exception {
		createOrStore(stmt, cleanroombatchcountcontent, sysUserID, false);
	}	
	
	
	/**
	 * Column order here is the order in which getCollection reads by index. "where 0=0" lets
	 * callers append " AND " conditions.
	 */
	private static String getSQLSelectAll() {
		String sqlStatement = " select CLEANROOMBATCHCOUNTCONTENT_ID, CLEANROOMBATCHCUSTOMER_ID, PRODUCT_LINK_ID, FINISHINGMETHOD_ID, SIZEDEFINITION_LINK_ID, QUANTITY, ENTRYWORKSTATION_ID,  " +
				" PRODUCTWEIGHT, CUSTOMERCONTAINER, SOILCOUNT_ID, DELIVERYVARIATION_ID, STERILIZATIONRUN_ID, REQUIREDSTERILIZATIONDATE, SYSTEMUSER_ID, TIMESTAMP  " +
				"from CLEANROOMBATCHCOUNTCONTENT  " +
				"where 0=0";
		return sqlStatement;
	}
	
	/**
	 * Same column order as the select-all text; loadInfo binds the ID to the single placeholder
	 * and reads from column 2.
	 */
	private static String getSQLSelectOneRecord() {
		String sqlStatement =  " select CLEANROOMBATCHCOUNTCONTENT_ID, CLEANROOMBATCHCUSTOMER_ID, PRODUCT_LINK_ID, FINISHINGMETHOD_ID, SIZEDEFINITION_LINK_ID, QUANTITY, ENTRYWORKSTATION_ID,  " +
				" PRODUCTWEIGHT, CUSTOMERCONTAINER, SOILCOUNT_ID, DELIVERYVARIATION_ID, STERILIZATIONRUN_ID, REQUIREDSTERILIZATIONDATE, SYSTEMUSER_ID, TIMESTAMP  " +
				"from CLEANROOMBATCHCOUNTCONTENT  " +
				"where CLEANROOMBATCHCOUNTCONTENT_ID = ? ";
		return sqlStatement;
	}
	
	/**
	 * The fifteen placeholders come from getParams(15) and match the fifteen columns listed; the
	 * ID column comes first.
	 */
	private static String getSQLInsert() {
		String sqlStatement = " insert into CLEANROOMBATCHCOUNTCONTENT  " +
				"(CLEANROOMBATCHCOUNTCONTENT_ID, CLEANROOMBATCHCUSTOMER_ID, PRODUCT_LINK_ID, FINISHINGMETHOD_ID, SIZEDEFINITION_LINK_ID, QUANTITY, ENTRYWORKSTATION_ID,  " +
				"PRODUCTWEIGHT, CUSTOMERCONTAINER, SOILCOUNT_ID, DELIVERYVARIATION_ID, STERILIZATIONRUN_ID, REQUIREDSTERILIZATIONDATE, SYSTEMUSER_ID, TIMESTAMP )  " +
				"values ( " + getParams(15) + " )";
		return sqlStatement;
	}
	
	/**
	 * Fourteen SET placeholders followed by the ID; createOrStore binds in exactly this order when
	 * createOperation is false.
	 */
	private static String getSQLUpdate() {
		String sqlStatement = " update CLEANROOMBATCHCOUNTCONTENT  " +
				"set  CLEANROOMBATCHCUSTOMER_ID = ?, PRODUCT_LINK_ID = ?, FINISHINGMETHOD_ID = ?, SIZEDEFINITION_LINK_ID = ?, QUANTITY = ?, ENTRYWORKSTATION_ID = ?,  " +
				"PRODUCTWEIGHT = ?, CUSTOMERCONTAINER = ?, SOILCOUNT_ID = ?, DELIVERYVARIATION_ID = ?, STERILIZATIONRUN_ID = ?, REQUIREDSTERILIZATIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
				"where CLEANROOMBATCHCOUNTCONTENT_ID = ? ";
		return sqlStatement;
	}
	private static String getSQLDelete() {
		String sqlStatement = " delete from CLEANROOMBATCHCOUNTCONTENT where CLEANROOMBATCHCOUNTCONTENT_ID = ? ";
		return sqlStatement;
	}

	// get the SQL statement to lock the row and get the information about systemuserID and timestamp
	// for consistency check
	private static String getLockAndGetUpdateInfo(){
		String sqlStatement = " select SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCHCOUNTCONTENT where CLEANROOMBATCHCOUNTCONTENT_ID = ? for update ";
		return sqlStatement;
	}
	
	/**
	 * Looks up the ID of an existing row with the same product, size definition, finishing method,
	 * batch customer and container. It returns -1 for a null argument or when no row matches, and
	 * the first ID when several match.
	 */
	@Override
	public long getUnique(CleanroomBatchCountContent cleanroomBatchCountContent) throws ServerArchipelException {
		if (cleanroomBatchCountContent == null) {
			return -1;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id  = -1;
		try {
			String sqlStatement = "select CBCC.CLEANROOMBATCHCOUNTCONTENT_ID   " +
					"from CLEANROOMBATCHCOUNTCONTENT CBCC  " +
					"where CBCC.PRODUCT_LINK_ID = ?   " + 
					" and CBCC.SIZEDEFINITION_LINK_ID = ?   " +
					" and CBCC.FINISHINGMETHOD_ID = ?   " + 
					" and CBCC.CLEANROOMBATCHCUSTOMER_ID = ?   " + 
					" and CBCC.CUSTOMERCONTAINER " + ((!ABSUtil.isEmpty(cleanroomBatchCountContent.getCustomerContainer())) ? " = ? " : " is null ");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchCountContent.getProductLink().getID());
			stmt.setLong(2, cleanroomBatchCountContent.getSizeDefinitionLink().getID());
			stmt.setLong(3, cleanroomBatchCountContent.getFinishingMethod().getID());
			stmt.setLong(4, cleanroomBatchCountContent.getCleanroomBatchCustomer().getID());
			if (!ABSUtil.isEmpty(cleanroomBatchCountContent.getCustomerContainer())) {
				stmt.setString(5,  cleanroomBatchCountContent.getCustomerContainer());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return id;
	}


	/**
	 * Maps exactly two property names to the columns of the same name. Any other value, null
	 * included, throws IllegalArgumentException, since the literal's equals is used.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if("CLEANROOMBATCHCUSTOMER_ID".equals(property)) {
			return "CLEANROOMBATCHCUSTOMER_ID";
		} else if("STERILIZATIONRUN_ID".equals(property)) {
			return "STERILIZATIONRUN_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
	
	/**
	 * Returns one object per count row of the given batch customer, filled with the same joined
	 * display data as loadDetails. It also adds the row ID, the parent product's description and
	 * the required sterilization date. Four language IDs are bound, for the product, parent
	 * product, size definition and finishing method subselects, followed by the batch customer ID.
	 * The list is empty when there are no rows.
	 */
	@Override
	public List<CleanroomBatchCountContent> getCleanroomBatchCountContents(
			long cleanroomBatchCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanroomBatchCountContent> al = null;
		try {
			String sqlStatement = " select CRBCONT.CLEANROOMBATCHCOUNTCONTENT_ID, CUSTL.CUSTOMERNUMBER, CUSTL.NAME, CUSTL.SEARCHNAME,\t\t\t"
					+ "	DPL.DISTRIBUTIONPOINTNUMBER,  DPL.DESCRIPTION,     \t\t"
					+ "P.PRODUCT_ID, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", "+ getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) + ", \t\t\t"
					+ "	SD.SIZEDEFINITION_ID, SD.CODE, "  + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?")) + ", \t\t\t"
					+ "	FM.FINISHINGMETHOD_ID, FM.CODE, " + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?")) + ",        "
					+ "DEPL.DEPARTMENT_ID, DEPL.DEPARTMENTNUMBER, DEPL.DESCRIPTION,        CRBCONT.CUSTOMERCONTAINER, CRBCONT.QUANTITY, CRBCONT.REQUIREDSTERILIZATIONDATE   "  
					+ "\tfrom CLEANROOMBATCHCOUNTCONTENT CRBCONT   \t\t\t"
					+ "join CLEANROOMBATCHCUSTOMER CRBCUST on CRBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID  \t\t\t"
					+ "join DISTRIBUTIONPOINT_LINK DPL on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID   \t\t\t"
					+ "join DEPARTMENT_LINK DEPL on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID   \t\t\t"
					+ "join CUSTOMER CUSTL on CUSTL.CUSTOMER_ID = DEPL.CUSTOMER_LINK_ID   \t\t\t"
					+ "join PRODUCT P on P.PRODUCT_ID = CRBCONT.PRODUCT_LINK_ID \t\t\t\t"
					+ "join PRODUCT PP on PP.PRODUCT_ID = P.PARENTPRODUCT_ID \t\t\t\t"
					+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = CRBCONT.SIZEDEFINITION_LINK_ID \t\t\t\t"
					+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = CRBCONT.FINISHINGMETHOD_ID  "
					+ "where CRBCUST.CLEANROOMBATCHCUSTOMER_ID = ? ";
			// The list is created before the query runs, so a query with no rows returns an empty
			// list.
			al = new ArrayList<CleanroomBatchCountContent>();
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchCustomerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				CleanroomBatchCountContent cbcc = new CleanroomBatchCountContent(rs.getLong(index++));
				CleanroomBatchCustomer cbc = new CleanroomBatchCustomer();
				Customer cust = new Customer();
				cust.setNumber(rs.getLong(index++));
				cust.setName(rs.getString(index++));
				cust.setSearchName(rs.getString(index++));
				DistributionPoint dp = new DistributionPoint();
				dp.setDistributionPointNumber(rs.getInt(index++));
				dp.setDescription(rs.getString(index++));
				cbc.setDistributionPoint(dp);
				cbcc.setCleanroomBatchCustomer(cbc);
				cbcc.setProductLink(new ProductLink(rs.getLong(index++)));
				cbcc.getProductLink().setCode(rs.getString(index++));
				cbcc.getProductLink().setDescription(rs.getString(index++));
				// The legacy product code receives the language description of the parent product
				// (the subselect on P.PARENTPRODUCT_ID), not a product column.
				cbcc.getProductLink().setLegacyProductCode(rs.getString(index++));
				cbcc.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				cbcc.getSizeDefinitionLink().setCode(rs.getString(index++));
				cbcc.getSizeDefinitionLink().setDescription(rs.getString(index++));
				cbcc.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cbcc.getFinishingMethod().setCode(rs.getString(index++));
				cbcc.getFinishingMethod().setDescription(rs.getString(index++));
				cbc.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
				cbc.getDistributionPoint().getDepartment().setNumber(rs.getInt(index++));
				cbc.getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
				cbc.getDistributionPoint().getDepartment().setCustomer(cust);
				cbcc.setCustomerContainer(rs.getString(index++));
				cbcc.setQuantity(rs.getInt(index++));
				// getDate already returns null for SQL NULL, so no wasNull check is needed here.
				cbcc.setRequiredSterilizationDate(rs.getDate(index++));
				al.add(cbcc);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Returns the quantity of the first count row in the batch that matches the soil count line's
	 * soil count, product, size definition and finishing method, and the given container. It
	 * returns 0 when nothing matches. The scl getters are dereferenced directly, so every one of
	 * them must be set.
	 */
	@Override
	public int getQuantityForSoilCountLine(long cleanroomBatchID, SoilCountLine scl, String customerContainer) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int quantity = 0;
		try {
			String sqlStatement = "select CBCC.QUANTITY\n"
					+ "  from CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBC\n"
					+ " where CBCC.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID\n"
					+ "   and CBC.CLEANROOMBATCH_ID = ?\n"
					+ "   and CBCC.SOILCOUNT_ID = ?\n"
					+ "   and CBCC.PRODUCT_LINK_ID = ?\n"
					+ "   and CBCC.SIZEDEFINITION_LINK_ID = ?\n"
					+ "   and CBCC.FINISHINGMETHOD_ID = ?\n"
					+ "   and CBCC.CUSTOMERCONTAINER " 
					+ ((!ABSUtil.isEmpty(customerContainer)) ? " = ? " : " is null ");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			stmt.setLong(2, scl.getSoilCount().getID());
			stmt.setLong(3, scl.getProduct().getID());
			stmt.setLong(4, scl.getSizeDefinition().getID());
			stmt.setLong(5, scl.getFinishingMethod().getID());
			// Parameter 6 exists only in the "= ?" form of the container clause; when the
			// container is empty the clause is "is null" and nothing is bound.
			if (!ABSUtil.isEmpty(customerContainer)) {
				stmt.setString(6, customerContainer);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				quantity = rs.getInt(1);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return quantity;
	}

	/**
	 * Subtracts this row's quantity from COUNTKEYPAD on the soil count lines with the same
	 * product, size definition and finishing method. The soil count is taken from the count row
	 * itself through the subselect, so the count row must still exist when this runs. Example:
	 * quantity 5 and COUNTKEYPAD 12 give 7. Only SQLException is caught here.
	 */
	@Override
	public void deleteCleanroomBatchCountContentUpdateSoilCountLine(final CleanroomBatchCountContent cbcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdateSoilCountLine = null;
		String sqlStmtUpdateSoilCountLine = "update SOILCOUNTLINE SC "
							+ "set SC.COUNTKEYPAD = SC.COUNTKEYPAD - ? "
							+ "where SC.PRODUCT_LINK_ID=? "
							+ "and SC.SIZEDEFINITION_LINK_ID=? "
							+ "and SC.FINISHINGMETHOD_ID=? "
							+ "and SC.SOILCOUNT_ID=(select CBCC.SOILCOUNT_ID from CLEANROOMBATCHCOUNTCONTENT CBCC where CBCC.CLEANROOMBATCHCOUNTCONTENT_ID =?)";
		try {
			stmtUpdateSoilCountLine = con.prepareStatement(sqlStmtUpdateSoilCountLine);
			int index = 1;
			stmtUpdateSoilCountLine.setInt(index++, cbcc.getQuantity());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getProductLink().getID());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getSizeDefinitionLink().getID());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getFinishingMethod().getID());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getID());
			// The number of rows changed is not checked; no matching soil count line leaves the
			// data unchanged without an error.
			stmtUpdateSoilCountLine.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}  finally {
			DbUtils.close(stmtUpdateSoilCountLine);
		}
	}

	/**
	 * Deletes the delivery variations of the batch that owns this count row (found through its
	 * batch customer) that have the same product, size definition and finishing method. The
	 * subselect needs the count row, so this must run while that row still exists.
	 */
	@Override
	public void deleteCleanroomBatchCountContentUpdateDV(final CleanroomBatchCountContent cbcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdateDV = null;
		String sqlStmtUpdateDV = " delete from DELIVERYVARIATIONS DV  where DV.CLEANROOMBATCH_ID = "
				+ "(select CBC.CLEANROOMBATCH_ID from CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER "
				+ "    CBC where CBCC.CLEANROOMBATCHCOUNTCONTENT_ID =? and CBC.CLEANROOMBATCHCUSTOMER_ID = "
				+ "CBCC.CLEANROOMBATCHCUSTOMER_ID) "
				+ "and DV.PRODUCT_ID =? and DV.SIZEDEFINITION_ID=? and DV.FINISHINGMETHOD_ID=? ";
		
		try {
			stmtUpdateDV = con.prepareStatement(sqlStmtUpdateDV);
			int index = 1;
			// The content ID is bound first because the subselect comes before the product, size
			// and finishing method conditions in the SQL.
			stmtUpdateDV.setLong(index++, cbcc.getID());
			stmtUpdateDV.setLong(index++, cbcc.getProductLink().getID());
			stmtUpdateDV.setLong(index++, cbcc.getSizeDefinitionLink().getID());
			stmtUpdateDV.setLong(index++, cbcc.getFinishingMethod().getID());
			stmtUpdateDV.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmtUpdateDV);
		}
	}
	
	/**
	 * Lowers AMOUNT on the matching delivery variations by quantityOld minus quantity. Example:
	 * old 10 and new 7 subtract 3. If the new quantity is larger, the difference is negative and
	 * AMOUNT goes up; for old 4 and new 9, AMOUNT rises by 5.
	 */
	@Override
	public void updateDeliveryVariations(final CleanroomBatchCountContent cbcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdateDV = null;
		String sqlStmtUpdateDV = "update DELIVERYVARIATIONS DV "
							+ "set DV.AMOUNT = DV.AMOUNT - ? "
							+ "where DV.CLEANROOMBATCH_ID = " 
							+ "(select CBCC.SOILCOUNT_ID from CLEANROOMBATCHCOUNTCONTENT CBCC where CBCC.CLEANROOMBATCHCOUNTCONTENT_ID =?) "
							+ "and DV.PRODUCT_ID =? and DV.SIZEDEFINITION_ID=? and DV.FINISHINGMETHOD_ID=? ";
		
		try {
			int index = 1;
			stmtUpdateDV = con.prepareStatement(sqlStmtUpdateDV);
			// The quantity before the edit has to be present in quantityOld; otherwise the
			// difference is taken from whatever that field holds.
			stmtUpdateDV.setInt(index++, cbcc.getQuantityOld() - cbcc.getQuantity());
			stmtUpdateDV.setLong(index++, cbcc.getID());
			stmtUpdateDV.setLong(index++, cbcc.getProductLink().getID());
			stmtUpdateDV.setLong(index++, cbcc.getSizeDefinitionLink().getID());
			stmtUpdateDV.setLong(index++, cbcc.getFinishingMethod().getID());
			stmtUpdateDV.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmtUpdateDV);
		}
	}

	/**
	 * Applies the same quantityOld minus quantity difference to COUNTKEYPAD of the matching soil
	 * count lines. Example: old 8 and new 6 lower COUNTKEYPAD by 2. The soil count again comes
	 * from the count row through the subselect.
	 */
	@Override
	public void updateSoilCountLine(final CleanroomBatchCountContent cbcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdateSoilCountLine = null;
		String sqlStmtUpdateSoilCountLine = "update SOILCOUNTLINE SC "
							+ "set SC.COUNTKEYPAD = SC.COUNTKEYPAD - ? "
							+ "where SC.PRODUCT_LINK_ID=? "
							+ "and SC.SIZEDEFINITION_LINK_ID=? "
							+ "and SC.FINISHINGMETHOD_ID=? "
							+ "and SC.SOILCOUNT_ID=(select CBCC.SOILCOUNT_ID from CLEANROOMBATCHCOUNTCONTENT CBCC where CBCC.CLEANROOMBATCHCOUNTCONTENT_ID =?)";
		
		try {
			stmtUpdateSoilCountLine = con.prepareStatement(sqlStmtUpdateSoilCountLine);
			int index = 1;
			stmtUpdateSoilCountLine.setInt(index++, cbcc.getQuantityOld() - cbcc.getQuantity());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getProductLink().getID());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getSizeDefinitionLink().getID());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getFinishingMethod().getID());
			stmtUpdateSoilCountLine.setLong(index++, cbcc.getID());
			stmtUpdateSoilCountLine.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}  finally {
			DbUtils.close(stmtUpdateSoilCountLine);
		}
	}
	
	/**
	 * Returns lightweight objects holding only the ID, quantity, product, size definition and
	 * finishing method for every count row under any batch customer of the batch. The list is
	 * empty when there are none.
	 */
	@Override
	public List<CleanroomBatchCountContent> getCleanroomBatchCountsForSoilCount(long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanroomBatchCountContent> cleanroomBatchCounts = new ArrayList<CleanroomBatchCountContent>();
		try {
			String sqlStatement = "select CBCOUNT.CLEANROOMBATCHCOUNTCONTENT_ID, \t\t  CBCOUNT.QUANTITY,  \t\t"
				+ "CBCOUNT.PRODUCT_LINK_ID,  \t\tCBCOUNT.SIZEDEFINITION_LINK_ID, \t\t  CBCOUNT.FINISHINGMETHOD_ID   "
				+ "from CLEANROOMBATCHCUSTOMER     CBCUST,  \t\t\t"
				+ "CLEANROOMBATCHCOUNTCONTENT CBCOUNT  "
				+ "where CBCUST.CLEANROOMBATCH_ID = ?  and CBCOUNT.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				CleanroomBatchCountContent cbcc = new CleanroomBatchCountContent(rs.getLong(index++));
				cbcc.setQuantity(rs.getInt(index++));
				cbcc.setProductLink(new ProductLink(rs.getLong(index++)));
				cbcc.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				cbcc.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cleanroomBatchCounts.add(cbcc);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cleanroomBatchCounts;
	}
	
	/**
	 * Each entry is the CLEANROOMBATCHCUSTOMER_ID of a count row in the batch whose
	 * STERILIZATIONRUN_ID is null. A batch customer with several such rows appears once per row.
	 */
	@Override
	public List<Long> getCleanroomBatchCountContentWithoutSterilizationRun(long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> cleanroomBatchCountContents = new ArrayList<Long>();
		String sqlStatement = "   select CBCOUNT.CLEANROOMBATCHCUSTOMER_ID  "
				+ "from CLEANROOMBATCHCOUNTCONTENT CBCOUNT, CLEANROOMBATCHCUSTOMER CBCUST  "
				+ "where CBCOUNT.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID  "
				+ "and CBCUST.CLEANROOMBATCH_ID = ?  "
				+ "and CBCOUNT.STERILIZATIONRUN_ID is null ";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				cleanroomBatchCountContents.add(rs.getLong(1));
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cleanroomBatchCountContents;
	}
	
	/**
	 * Sets the sterilization run, user and time on the rows with the given IDs in one update. The
	 * early return for a null or empty list is required: argumentsListForSterilizationRunUpdate
	 * cannot cut its trailing ", " from an empty builder, and "in ( )" would not be valid SQL.
	 */
	@Override
	public void updateSterilizationRunForCleanroomBatchCountContentList(long sterilizationRunId, List<Long> cleanroomBatchCountContentList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		if (cleanroomBatchCountContentList == null || cleanroomBatchCountContentList.size() == 0) {
			return;
		}
		String list = argumentsListForSterilizationRunUpdate(cleanroomBatchCountContentList);
		String sqlStmtUpdate = " update CLEANROOMBATCHCOUNTCONTENT CBCOUNT   "
							 + " set CBCOUNT.STERILIZATIONRUN_ID = ?,   "
							 + " CBCOUNT.SYSTEMUSER_ID = ?,   "
							 + " CBCOUNT.TIMESTAMP = ?  "  
							 + "where CBCOUNT.CLEANROOMBATCHCOUNTCONTENT_ID in ( " + list + " ) ";		
		try {
			stmtUpdate = con.prepareStatement(sqlStmtUpdate);
			int index = 1;
			// Parameters 1 to 3 are run, user and time; the IDs follow in list order. Example:
			// three IDs are bound as parameters 4, 5 and 6 into " ?,  ?,  ?".
			stmtUpdate.setLong(index++, sterilizationRunId);
			stmtUpdate.setLong(index++, getSession().getSysUserProfile().getID());
			stmtUpdate.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			for (Long cleanroomBatchCountContent : cleanroomBatchCountContentList) {
				stmtUpdate.setLong(index++, cleanroomBatchCountContent);
			}
			stmtUpdate.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmtUpdate);
		}
	}
	
	/**
	 * Appends " ?, " once per element and then removes the last two characters, the trailing ", ".
	 * Example: two elements give " ?,  ?, ", which becomes " ?,  ?". The list must hold at least
	 * one element, or substring gets an end of -2 and throws.
	 */
	private String argumentsListForSterilizationRunUpdate(List<Long> cleanroomBatchCountContentList) {
		StringBuilder batchCountContentID = new StringBuilder();
		for (Long cleanroomBatchCountContent : cleanroomBatchCountContentList) {
			batchCountContentID.append(" ?, ");
		}
		String list = batchCountContentID.substring(0, batchCountContentID.length() - 2);
		return list;
	}

	/**
	 * Sets the sterilization run, user and time on every count row of the batch with the DTO's
	 * product, size and finishing method and the same container. A null or empty container selects
	 * rows whose container is NULL and binds no container parameter. The number of rows updated is
	 * only written to the debug log.
	 */
	@Override
	public void updateSterilizationRunForCleanroomBatchCountContent(long sterilizationRunId, long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		String sqlStmtUpdate = " update CLEANROOMBATCHCOUNTCONTENT CBCOUNT "
							 + " set CBCOUNT.STERILIZATIONRUN_ID = ?,   "
							 + " CBCOUNT.SYSTEMUSER_ID = ?,   "
							 + " CBCOUNT.TIMESTAMP = ?  "  
							 + "where CBCOUNT.CLEANROOMBATCHCOUNTCONTENT_ID in  "
							 + "(select CBCC.CLEANROOMBATCHCOUNTCONTENT_ID "
							 + " \tfrom CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBC "
							 + " \twhere CBCC.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID "
							 + " \tand CBC.CLEANROOMBATCH_ID = ? "
							 + " \tand CBCC.PRODUCT_LINK_ID = ? "
							 + " \tand CBCC.SIZEDEFINITION_LINK_ID = ? "
							 + " \tand CBCC.FINISHINGMETHOD_ID = ? "
							 + ((cleanroomBatchDetailsDto.getCustomerContainer() != null && !cleanroomBatchDetailsDto.getCustomerContainer().isEmpty())
							 ? 	" \tand CBCC.CUSTOMERCONTAINER = ?)" 
							 : 	" and CBCC.CUSTOMERCONTAINER is NULL)");
		try {
			stmtUpdate = con.prepareStatement(sqlStmtUpdate);
			int index = 1;
			stmtUpdate.setLong(index++, sterilizationRunId);
			stmtUpdate.setLong(index++, getSession().getSysUserProfile().getID());
			stmtUpdate.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(index++, cleanroomBatchId);
			stmtUpdate.setLong(index++, cleanroomBatchDetailsDto.getProductID());
			stmtUpdate.setLong(index++, cleanroomBatchDetailsDto.getSizeID());
			stmtUpdate.setLong(index++, cleanroomBatchDetailsDto.getFinishingMethodID());
			// This condition must match the one used to build the SQL above, so that the number of
			// bound parameters equals the number of placeholders.
			if (cleanroomBatchDetailsDto.getCustomerContainer() != null && !cleanroomBatchDetailsDto.getCustomerContainer().isEmpty()) {
				stmtUpdate.setString(index++, cleanroomBatchDetailsDto.getCustomerContainer());
			}
			int rows = stmtUpdate.executeUpdate();
			logger.debug("updateSterilizationRunForCleanroomBatchCountContent, updated " + rows + " rows. sterilizationRunId / cleanroomBatchId = "+ sterilizationRunId + " / "+ cleanroomBatchId);
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmtUpdate);
		}
	}

	/**
	 * Finds the sterilization run of the first count row in the batch that matches the DTO's
	 * product, size, finishing method and container, then loads it with genericLoadInfo, along
	 * with its employee when one is set. Returns null when no row matches.
	 */
	@Override
	public SterilizationRun getSterilizationRunForCleanroomBatchCountContent(long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SterilizationRun sterilizationRun = null;
		String sqlStatement = " select CBCC.STERILIZATIONRUN_ID  "
				+ "	from CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBC  "
				+ "	where CBCC.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID  "
				+ "	and CBC.CLEANROOMBATCH_ID = ?  "
				+ "	and CBCC.PRODUCT_LINK_ID = ?  "
				+ "	and CBCC.SIZEDEFINITION_LINK_ID = ?  "
				+ "	and CBCC.FINISHINGMETHOD_ID = ? "
				+ ((cleanroomBatchDetailsDto.getCustomerContainer() != null) 
				? 	" 	and CBCC.CUSTOMERCONTAINER = ?"
				: 	" and CBCC.CUSTOMERCONTAINER is NULL");
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, cleanroomBatchId);
			stmt.setLong(index++, cleanroomBatchDetailsDto.getProductID());
			stmt.setLong(index++, cleanroomBatchDetailsDto.getSizeID());
			stmt.setLong(index++, cleanroomBatchDetailsDto.getFinishingMethodID());
			if (cleanroomBatchDetailsDto.getCustomerContainer() != null) {
				stmt.setString(index++, cleanroomBatchDetailsDto.getCustomerContainer());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				sterilizationRun = new SterilizationRun(rs.getLong(1));
				genericLoadInfo(sterilizationRun);
				if (sterilizationRun.getEmployee() != null) {
					genericLoadInfo(sterilizationRun.getEmployee());
				}
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sterilizationRun;
	}

	/**
	 * Finds the batch customers of the batch whose distribution point is the one on the unique
	 * item's wearer employment and whose count rows share the item's product, size and finishing
	 * method. Only the first row, the earliest delivery date, is put into a one-entry map of date
	 * to delivery route ID. Returns null when nothing matches.
	 */
	@Override
	public Map<Date, Long> getRouteAndDateForUniqueItem(
			long cleanroomBatchId, UniqueItem uniqueItem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Date, Long> routeAndDateForUniqueItem = null;
		String sqlStmt = " select CBC.DELIVERYDATE, CBC.DELIVERYROUTE_ID  "
				+ "		from CLEANROOMBATCHCOUNTCONTENT CBCC,     CLEANROOMBATCHCUSTOMER     CBC "
				+ "		where CBCC.PRODUCT_LINK_ID = ?   "
				+ "		and CBCC.CLEANROOMBATCHCUSTOMER_ID =     CBC.CLEANROOMBATCHCUSTOMER_ID"
				+ "			and CBCC.SIZEDEFINITION_LINK_ID = ?  "
				+ "		and CBCC.FINISHINGMETHOD_ID = ? "
				+ "		and CBC.CLEANROOMBATCH_ID = ?  "
				+ "		and CBC.DISTRIBUTIONPOINT_LINK_ID =  "
				+ "(select WE.DISTRIBUTIONPOINT_ID      "
				+ "from UNIQUEITEMNONPOOL UINP,       "
				+ "WEAREREMPLOYMENT  WE  "
				+ "where UINP.UNIQUEITEM_ID = ?  "
				+ "and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID) " 
				+ "order by CBC.DELIVERYDATE asc";

		try {
			stmt = con.prepareStatement(sqlStmt);
			int index = 1;
			stmt.setLong(index++, uniqueItem.getProduct().getID());
			stmt.setLong(index++, uniqueItem.getSizeDefinition().getID());
			stmt.setLong(index++, uniqueItem.getFinishingMethod().getID());
			stmt.setLong(index++, cleanroomBatchId);
			stmt.setLong(index++, uniqueItem.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				routeAndDateForUniqueItem = new HashMap<Date, Long>();
				routeAndDateForUniqueItem.put(rs.getDate(1), rs.getLong(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeAndDateForUniqueItem;
	}

	/**
	 * Moves count rows from the old batch customer to the new one and stamps user and time. A
	 * content ID above 0 limits the move to that one row; 0 or less moves every row of the old
	 * batch customer.
	 */
	@Override
	public void updateCleanroomBatchCustomer(long oldCleanroomBatchCustomerID,
			long newCleanroomBatchCustomerID, long cleanroomBatchCountContentID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = " UPDATE CLEANROOMBATCHCOUNTCONTENT CBCC "
					+ "SET CBCC.CLEANROOMBATCHCUSTOMER_ID = ? , "
					+ "CBCC.TIMESTAMP = ?, "
					+ "CBCC.SYSTEMUSER_ID = ?  "
					+ "WHERE  CBCC.CLEANROOMBATCHCUSTOMER_ID = ? "
					+ ((cleanroomBatchCountContentID > 0) ? " AND CBCC.CLEANROOMBATCHCOUNTCONTENT_ID = ?" : "");
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, newCleanroomBatchCustomerID);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, oldCleanroomBatchCustomerID);
			if (cleanroomBatchCountContentID > 0) {
				stmt.setLong(index++, cleanroomBatchCountContentID);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Lists ID, product, finishing method, size definition, quantity and container for every count
	 * row of the given batch customer. The reads follow this select's own order, where finishing
	 * method comes before size definition.
	 */
	@Override
	public List<CleanroomBatchCountContent> getOldCleanroomBatchCounts(
			long oldCleanroomBatchCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanroomBatchCountContent> cleanroomBatchCountsList = new ArrayList<CleanroomBatchCountContent>();
		try {
			String sqlStatement = " select CBCC.CLEANROOMBATCHCOUNTCONTENT_ID, CBCC.PRODUCT_LINK_ID, " 
					+ " CBCC.FINISHINGMETHOD_ID, " 
					+ " CBCC.SIZEDEFINITION_LINK_ID, "
					+ " CBCC.QUANTITY, "
					+ " CBCC.CUSTOMERCONTAINER "
					+ "from CLEANROOMBATCHCOUNTCONTENT CBCC  "
					+ "WHERE  CBCC.CLEANROOMBATCHCUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, oldCleanroomBatchCustomerID);
			rs = stmt.executeQuery();
			int index = 1;
			while (rs.next()) {
				index = 1;
				CleanroomBatchCountContent cbcc = new CleanroomBatchCountContent(rs.getLong(index++));
				cbcc.setProductLink(new ProductLink(rs.getLong(index++)));
				cbcc.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cbcc.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				cbcc.setQuantity(rs.getInt(index++));
				cbcc.setCustomerContainer(rs.getString(index++));
				cleanroomBatchCountsList.add(cbcc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cleanroomBatchCountsList;
	}

	/**
	 * Returns the ID of the first count row under the new batch customer with the same product,
	 * size definition and finishing method, or -1. The container condition is added only when the
	 * container is not null, so a null container matches rows with any container.
	 */
	@Override
	public long getExistingCleanroomBatchCountContent(
			long newCleanroomBatchCustomerID,
			CleanroomBatchCountContent cleanroomBatchCountContent)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select CBCC.CLEANROOMBATCHCOUNTCONTENT_ID  "
					+ "from CLEANROOMBATCHCOUNTCONTENT CBCC  "
					+ "WHERE  CBCC.CLEANROOMBATCHCUSTOMER_ID = ?  " 
					+ "AND CBCC.PRODUCT_LINK_ID = ? "
					+ "AND CBCC.SIZEDEFINITION_LINK_ID = ? "
					+ "AND CBCC.FINISHINGMETHOD_ID = ?" 
					+ ((cleanroomBatchCountContent.getCustomerContainer() != null) ? " AND CBCC.CUSTOMERCONTAINER = ?" : "");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, newCleanroomBatchCustomerID);
			stmt.setLong(2, cleanroomBatchCountContent.getProductLink().getID());
			stmt.setLong(3, cleanroomBatchCountContent.getSizeDefinitionLink().getID());
			stmt.setLong(4, cleanroomBatchCountContent.getFinishingMethod().getID());
			if (cleanroomBatchCountContent.getCustomerContainer() != null) {
				stmt.setString(5, cleanroomBatchCountContent.getCustomerContainer());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Adds the given amount to the row's QUANTITY in SQL and stamps user and time. Example:
	 * QUANTITY 3 plus 4 becomes 7. The amount is bound as a long.
	 */
	@Override
	public void updateQuantityForCleanroomBatchCountContent(
			long cleanroomBatchCountContentID, long oldQuantity)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = " UPDATE CLEANROOMBATCHCOUNTCONTENT CBCC "
					+ "SET CBCC.QUANTITY = CBCC.QUANTITY + ? , "
					+ "CBCC.TIMESTAMP = ?, "
					+ "CBCC.SYSTEMUSER_ID = ?  "
					+ "WHERE  CBCC.CLEANROOMBATCHCOUNTCONTENT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, oldQuantity);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, cleanroomBatchCountContentID);		
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns true as soon as the first row of the batch customer is found. It returns false when
	 * there are none, and also after an exception that handle does not rethrow.
	 */
	@Override
	public boolean areStillRecordsForCleanroomBatchCustomer(
			long cleanroomBatchCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "  select (1) FROM CLEANROOMBATCHCOUNTCONTENT CBCC "
								+ "	where CBCC.CLEANROOMBATCHCUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchCustomerID);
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

	/**
	 * Replaces REQUIREDSTERILIZATIONDATE on the count rows of the batch that already have a date.
	 * Rows whose date is NULL keep NULL. The inner join to PRODUCT also leaves out rows whose
	 * product link has no PRODUCT row.
	 */
	@Override
	public void updateCountContentSterilizationDateForBatch(
			Date newSterilizationDate, long cleanroomBatchID) throws ServerArchipelException {
		// Update the required sterilization dates
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		String sqlStmtUpdate = "update CLEANROOMBATCHCOUNTCONTENT "
								+ "   set REQUIREDSTERILIZATIONDATE = ?, "
								+ "SYSTEMUSER_ID = ?, "
								+ "TIMESTAMP = ? "
								+ " where CLEANROOMBATCHCOUNTCONTENT_ID in "
								+ "       (select CRBCCONT.CLEANROOMBATCHCOUNTCONTENT_ID "
								+ "          from CLEANROOMBATCHCOUNTCONTENT CRBCCONT "
								+ "          join CLEANROOMBATCHCUSTOMER CRBCUST on CRBCCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID "
								+ "          join PRODUCT P on CRBCCONT.PRODUCT_LINK_ID = P.PRODUCT_ID "
								+ "         where CRBCUST.CLEANROOMBATCH_ID = ? " 
								+ "           and CRBCCONT.REQUIREDSTERILIZATIONDATE is not null)";
		try {
			stmtUpdate = con.prepareStatement(sqlStmtUpdate);
			int index = 1;
			stmtUpdate.setDate(index++, newSterilizationDate);
			stmtUpdate.setLong(index++, getSession().getSysUserProfile().getID());
			stmtUpdate.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(index++, cleanroomBatchID);
			stmtUpdate.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmtUpdate);
		}
	}
}
