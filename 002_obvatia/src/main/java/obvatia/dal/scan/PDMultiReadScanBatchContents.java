/*
 * Persists the lines of a multi read scan batch, one per ID code read, and builds from them the
 * views the scan screens show. Plain persistence goes through create, store, loadInfo and
 * readDataIntoObject, which share bindValues and the FIELDS column order.
 * createOrUpdateContentsForVirtualBundles reuses an existing line of the same batch and ID code
 * instead of inserting a second one. The read-only views join the lines to garments, products,
 * customers, packing notes or exchange carts by ID code, and the mapping code relies on the column
 * positions of the row arrays they return. The helpers stackLines, outscanPoolLines and
 * exchangeCartLines each serve several public methods, and descriptions use the session's current
 * language, falling back to the code.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.scan.MultiReadExchangeCartSoilInscans;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadOutscanPoolScanAndCountBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MultiReadScanBatchContents (MULTIREADSCANBATCHCONTENTS).
 */
@Repository
public class PDMultiReadScanBatchContents extends PersistenceDelegate<MultiReadScanBatchContents> implements IPDMultiReadScanBatchContents {

	/**
	 * Eight columns in the order readDataIntoObject reads them; CREATE binds the ID first and
	 * bindValues fills the remaining seven.
	 */
	private static final String FIELDS = "MULTIREADSCANBATCHCONTENTS_ID,MULTIREADSCANBATCH_ID,IDCODE,SUBBATCHNUMBER,LASTSCANTIMESTAMP,"
			+ "UNIQUEITEMBATCHNUMBER,SYSTEMUSER_ID,TIMESTAMP";

	public PDMultiReadScanBatchContents() {
		CREATE = "insert into MULTIREADSCANBATCHCONTENTS (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update MULTIREADSCANBATCHCONTENTS set MULTIREADSCANBATCH_ID = ?, IDCODE = ?, SUBBATCHNUMBER = ?, LASTSCANTIMESTAMP = ?, "
				+ "UNIQUEITEMBATCHNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCHCONTENTS_ID = ?";
		REMOVE = "delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ?";
		TABLENAME = "MULTIREADSCANBATCHCONTENTS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatchContents o, long sysUserID) throws Exception {
		// The new ID is fetched and set on o before the insert runs, so o carries it even if the
		// insert throws.
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCHCONTENTS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills indexes 2 to 8; its returned index is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatchContents o, long sysUserID) throws Exception {
		// bindValues fills indexes 1 to 7 and returns 8, which is the placeholder of the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the ID is not in the table; this is reported with the NO_DATA_FOUND
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MultiReadScanBatchContents o, long sysUserID) throws SQLException {
		// The line must have a batch set, and the batch's ID is the only part of it stored.
		stmt.setLong(idx++, o.getMultiReadScanBatch().getID());
		stmt.setString(idx++, o.getIDCode());
		stmt.setInt(idx++, o.getSubBatchNumber());
		// a line read now unless it keeps the time of its last read
		stmt.setTimestamp(idx++, new java.sql.Timestamp(o.getLastScanTimestamp() != null ? o.getLastScanTimestamp().getTime() : System.currentTimeMillis()));
		stmt.setString(idx++, o.getUniqueItemBatchNumber());
		stmt.setLong(idx++, sysUserID);
		// The row's TIMESTAMP is always the server time of the write, unlike LASTSCANTIMESTAMP
		// above.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatchContents o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An unknown ID gives no row and fails with the same NO_DATA_FOUND code as store.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, MultiReadScanBatchContents o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The row holds only the batch ID, so the batch object carries just that ID.
		o.setMultiReadScanBatch(new MultiReadScanBatch(rs.getLong(idx++)));
		o.setIDCode(rs.getString(idx++));
		o.setSubBatchNumber(rs.getInt(idx++));
		o.setLastScanTimestamp(rs.getTimestamp(idx++));
		o.setUniqueItemBatchNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<MultiReadScanBatchContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatchContents> result = new ArrayList<MultiReadScanBatchContents>();
		try {
			// When getSQLWhere gives null, no where clause is added and every line is read,
			// ordered by ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MULTIREADSCANBATCHCONTENTS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MULTIREADSCANBATCHCONTENTS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatchContents o = new MultiReadScanBatchContents();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the lines read before the error are returned, possibly an
			// empty list, never null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<MultiReadScanBatchContents> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatchContents> result = new ArrayList<MultiReadScanBatchContents>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from index 1 with setObject, so their Java types
				// decide how they are sent.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatchContents o = new MultiReadScanBatchContents();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void createOrUpdateContentsForVirtualBundles(MultiReadScanBatchContents line) throws ServerArchipelException {
		// a tag read again in the batch keeps its line: its sub-batch and the time of the read are updated
		long id = obvatia.dal.SqlHelper.queryLong(-1, "select min(MULTIREADSCANBATCHCONTENTS_ID) from MULTIREADSCANBATCHCONTENTS "
				+ "where MULTIREADSCANBATCH_ID = ? and IDCODE = ?", line.getMultiReadScanBatch().getID(), line.getIDCode());
		// When several lines share the batch and ID code, the lowest ID is taken. A result below 0
		// is taken to mean there is no line yet, and create inserts the line with a new ID.
		if (id < 0) {
			create(line);
			return;
		}
		// Only the sub-batch, read time, user and timestamp change, because the batch and ID code
		// already match. The stored LASTSCANTIMESTAMP becomes the current time and not the line's
		// own value.
		obvatia.dal.SqlHelper.execute("update MULTIREADSCANBATCHCONTENTS set SUBBATCHNUMBER = ?, LASTSCANTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MULTIREADSCANBATCHCONTENTS_ID = ?", line.getSubBatchNumber(), new java.sql.Timestamp(System.currentTimeMillis()),
				getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), id);
		// The caller's object gets the existing ID, much as create would set a new one.
		line.setID(id);
	}

	/**
	 * The stack read in the batch: a line per product, size and customer of the
	 * garments not rejected, with its number of pieces, the number of customers in the stack and the pieces of the other
	 * products, the most pieces first.
	 */
	private ArrayList<MultiReadStackCheckStackContents> stackLines(long batchID) throws ServerArchipelException {
		ArrayList<MultiReadStackCheckStackContents> result = new ArrayList<MultiReadStackCheckStackContents>();
		// Tags with no garment drop out through the inner join, and customer -1 stands for
		// garments without one. order by 6 desc, 4 sorts by the garment count and then by
		// description.
		java.util.List<Object[]> rows = obvatia.dal.SqlHelper.rows("select UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, nvl(UI.RELATEDCUSTOMER_ID, -1), "
				+ "nvl(PD.DESCRIPTION, P.CODE), C.NAME, count(distinct UI.UNIQUEITEM_ID) from MULTIREADSCANBATCHCONTENTS MC join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE "
				+ "join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
				+ "left join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID where MC.MULTIREADSCANBATCH_ID = ? "
				+ "and MC.MULTIREADEXCEPTIONREASON_ID is null group by UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, nvl(UI.RELATEDCUSTOMER_ID, -1), "
				+ "nvl(PD.DESCRIPTION, P.CODE), C.NAME order by 6 desc, 4", getSession().getCurrentLanguage().getID(), batchID);
		// A first pass is needed because every line carries totals of the whole stack: the sum of
		// pieces and the distinct customers, with -1 counting as one customer.
		int pieces = 0;
		java.util.Set<Object> customers = new java.util.HashSet<Object>();
		for (Object[] row : rows) {
			pieces += ((Number) row[5]).intValue();
			customers.add(row[2]);
		}
		for (Object[] row : rows) {
			MultiReadStackCheckStackContents line = new MultiReadStackCheckStackContents();
			line.setProductID(((Number) row[0]).longValue());
			// A garment without a size gets -1.
			line.setSizeDefinitionID(row[1] == null ? -1 : ((Number) row[1]).longValue());
			line.setCustomerID(((Number) row[2]).longValue());
			line.setProductDescription((String) row[3]);
			line.setCustomerName((String) row[4]);
			line.setNoPieces(((Number) row[5]).intValue());
			line.setProductIdentified(true);
			// mixedCustomers is the number of customers only when there are two or more, otherwise
			// 0.
			line.setMixedCustomers(customers.size() > 1 ? customers.size() : 0);
			// Example: lines of 5 and 3 pieces give a total of 8, so the first line shows 3 other
			// pieces and the second shows 5.
			line.setOtherProductsQuantity(pieces - line.getNoPieces());
			line.setTimestamp(System.currentTimeMillis());
			result.add(line);
		}
		return result;
	}

	@Override
	public ArrayList getBatchContentsForStackCheckGrouped(long multiScanBatchID) throws ServerArchipelException {
		return stackLines(multiScanBatchID);
	}

	@Override
	public ArrayList getExceptionLinesForStackCheckGrouped(long multiScanBatchID) throws ServerArchipelException {
		// the tags of the batch that were rejected, counted per reason
		ArrayList<MultiReadStackCheckStackContents> result = new ArrayList<MultiReadStackCheckStackContents>();
		// A tag read several times counts once per reason, and the reason IDs come back in
		// ascending order.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select MULTIREADEXCEPTIONREASON_ID, count(distinct IDCODE) from MULTIREADSCANBATCHCONTENTS "
				+ "where MULTIREADSCANBATCH_ID = ? and MULTIREADEXCEPTIONREASON_ID is not null group by MULTIREADEXCEPTIONREASON_ID order by 1", multiScanBatchID)) {
			MultiReadStackCheckStackContents line = new MultiReadStackCheckStackContents();
			line.setMultiReadExceptionID(((Number) row[0]).longValue());
			line.setNoPieces(((Number) row[1]).intValue());
			result.add(line);
		}
		return result;
	}

	/**
	 * The tags read in the sub-batch, a line each with its ID code, the product, size and customer of its garment (none
	 * when the tag is no garment's), the reason it was rejected, the number of customers of the stack's garments not
	 * rejected and how many of those are of another product, size or customer.
	 */
	@Override
	public ArrayList getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber) throws ServerArchipelException {
		ArrayList<MultiReadStackCheckStackContents> result = new ArrayList<MultiReadStackCheckStackContents>();
		// Left joins keep tags that match no garment. nvl turns their product into 0, their size
		// and customer into -1 and a missing reason into 0, so the number casts below never meet
		// null in those columns.
		java.util.List<Object[]> rows = obvatia.dal.SqlHelper.rows("select MC.IDCODE, nvl(UI.PRODUCT_ID, 0), nvl(UI.SIZEDEFINITION_ID, -1), "
				+ "nvl(UI.RELATEDCUSTOMER_ID, -1), nvl(PD.DESCRIPTION, P.CODE), C.NAME, nvl(MC.MULTIREADEXCEPTIONREASON_ID, 0) from MULTIREADSCANBATCHCONTENTS MC "
				+ "left join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? left join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID "
				+ "where MC.MULTIREADSCANBATCH_ID = ? and MC.SUBBATCHNUMBER = ? order by MC.MULTIREADSCANBATCHCONTENTS_ID",
				getSession().getCurrentLanguage().getID(), multiScanBatchID, subBatchNumber);
		java.util.Map<String, Integer> piecesPerGroup = new java.util.HashMap<String, Integer>();
		java.util.Set<Object> customers = new java.util.HashSet<Object>();
		int pieces = 0;
		for (Object[] row : rows) {
			// Only garments (product above 0) that were not rejected (reason 0) enter the totals,
			// keyed as product/size/customer, e.g. 12/-1/7.
			if (((Number) row[1]).longValue() > 0 && ((Number) row[6]).longValue() == 0) {
				piecesPerGroup.merge(row[1] + "/" + row[2] + "/" + row[3], 1, Integer::sum);
				customers.add(row[3]);
				pieces++;
			}
		}
		for (Object[] row : rows) {
			MultiReadStackCheckStackContents line = new MultiReadStackCheckStackContents();
			line.setIDCode((String) row[0]);
			line.setProductID(((Number) row[1]).longValue());
			line.setSizeDefinitionID(((Number) row[2]).longValue());
			line.setCustomerID(((Number) row[3]).longValue());
			line.setProductDescription((String) row[4]);
			line.setCustomerName((String) row[5]);
			line.setMultiReadExceptionID(((Number) row[6]).longValue());
			// Each line stands for one tag read, so it always counts one piece.
			line.setNoPieces(1);
			line.setProductIdentified(line.getProductID() > 0);
			line.setMixedCustomers(customers.size() > 1 ? customers.size() : 0);
			// Other pieces are the accepted total minus the count of the line's own group, and a
			// rejected or unknown tag has no group, so it gets the whole total. Example: accepted
			// tags in groups A, A and B give 3, so lines of A show 1, the line of B shows 2 and an
			// unknown tag shows 3.
			line.setOtherProductsQuantity(pieces - piecesPerGroup.getOrDefault(row[1] + "/" + row[2] + "/" + row[3], 0));
			line.setTimestamp(System.currentTimeMillis());
			result.add(line);
		}
		return result;
	}

	/**
	 * The garments of the batch counted by product (and by size when grouped by size), the tags of no garment left out.
	 */
	@Override
	public List<MultiReadInscanBatchContents> getBatchContentsForInscan(long multiScanBatchID, boolean groupBySize) throws ServerArchipelException {
		// The size column is either SD.CODE or a literal null in both the select and the group by.
		// Without grouping by size, all sizes of a product fall into one line with a null size.
		String size = groupBySize ? "SD.CODE" : "null";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MultiReadInscanBatchContents> result = new ArrayList<MultiReadInscanBatchContents>();
		try {
			// The inner joins leave out tags that match no garment or product, and every line of
			// the batch counts, rejected ones included.
			stmt = Transaction.getConnection().prepareStatement("select nvl(PD.DESCRIPTION, P.CODE), " + size + ", count(distinct C.IDCODE) "
					+ "from MULTIREADSCANBATCHCONTENTS C join UNIQUEITEM UI on UI.PRIMARYID = C.IDCODE join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
					+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
					+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where C.MULTIREADSCANBATCH_ID = ? "
					+ "group by nvl(PD.DESCRIPTION, P.CODE), " + size + " order by 1, 2");
			// Placeholder 1 is the language for the description and placeholder 2 is the batch.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, multiScanBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadInscanBatchContents line = new MultiReadInscanBatchContents();
				line.setProductDescription(rs.getString(1));
				line.setSizeDescription(rs.getString(2));
				line.setQuantity(rs.getLong(3));
				result.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long multiScanBatchID) throws ServerArchipelException {
		// the garments of the batch's tags with their product, size, customer, wearer and status
		List<MultiReadFlagScanBatchContents> result = new ArrayList<MultiReadFlagScanBatchContents>();
		long languageID = getSession().getCurrentLanguage().getID();
		// The language ID is bound twice, for the product and the status descriptions, and then
		// the batch ID. Rows are ordered by the garment's primary ID, and distinct drops the
		// identical rows that repeated reads of a tag would give.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select distinct UI.UNIQUEITEM_ID, UI.PRIMARYID, nvl(PD.DESCRIPTION, P.CODE), SD.CODE, C.NAME, W.FULLNAME, "
				+ "nvl(STD.DESCRIPTION, ST.CODE) from MULTIREADSCANBATCHCONTENTS MC join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE "
				+ "left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
				+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID left join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID "
				+ "left join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = NP.WEAREREMPLOYMENT_ID "
				+ "left join WEARER W on W.WEARER_ID = WE.WEARER_ID left join STATUS ST on ST.STATUS_ID = UI.STATUS_ID "
				+ "left join STATUS_DESC STD on STD.STATUS_ID = ST.STATUS_ID and STD.LANGUAGE_ID = ? where MC.MULTIREADSCANBATCH_ID = ? order by 2",
				languageID, languageID, multiScanBatchID)) {
			MultiReadFlagScanBatchContents line = new MultiReadFlagScanBatchContents();
			line.setUniqueItemID(((Number) row[0]).longValue());
			line.setPrimaryID((String) row[1]);
			line.setProductDescription((String) row[2]);
			line.setSizeDescription((String) row[3]);
			line.setCustomerName((String) row[4]);
			line.setWearerName((String) row[5]);
			line.setStatusDescription((String) row[6]);
			result.add(line);
		}
		return result;
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		// A packing note ID of -1 makes outscanPoolLines use the packing note of the batch.
		return outscanPoolLines(MultiReadOutscanPoolBatchContents.class, multiScanBatchID, -1);
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long packingNoteId) throws ServerArchipelException {
		// Here the batch ID is -1, and the given packing note supplies the ordered and delivered
		// figures.
		return outscanPoolLines(MultiReadOutscanPoolBatchContents.class, -1, packingNoteId);
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return outscanPoolLines(MultiReadOutscanPoolBatchContents.class, multiScanBatchID, -1);
	}

	/**
	 * The tags of the batch, the last read first, each with the product of its garment as info and the reason it was rejected
	 * (0 when it was not); every line carries the number of the batch's tags that are garments not rejected.
	 */
	@Override
	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MultiReadInscanContinuousBatchContents> result = new ArrayList<MultiReadInscanContinuousBatchContents>();
		try {
			// The scalar subquery counts the batch's distinct ID codes that are garments and were
			// not rejected, so it is the same on every row. The outer left joins keep unknown
			// tags, whose info is then null.
			stmt = Transaction.getConnection().prepareStatement("select C.LASTSCANTIMESTAMP, C.IDCODE, nvl(PD.DESCRIPTION, P.CODE), "
					+ "(select count(distinct C2.IDCODE) from MULTIREADSCANBATCHCONTENTS C2 join UNIQUEITEM UI2 on UI2.PRIMARYID = C2.IDCODE "
					+ "where C2.MULTIREADSCANBATCH_ID = C.MULTIREADSCANBATCH_ID and C2.MULTIREADEXCEPTIONREASON_ID is null), nvl(C.MULTIREADEXCEPTIONREASON_ID, 0) "
					+ "from MULTIREADSCANBATCHCONTENTS C left join UNIQUEITEM UI on UI.PRIMARYID = C.IDCODE left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
					+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? where C.MULTIREADSCANBATCH_ID = ? "
					+ "order by C.LASTSCANTIMESTAMP desc, C.IDCODE");
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, multiScanBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadInscanContinuousBatchContents line = new MultiReadInscanContinuousBatchContents();
				line.setScanTimestamp(rs.getTimestamp(1));
				line.setIDCode(rs.getString(2));
				line.setInfo(rs.getString(3));
				line.setApprovedItems(rs.getLong(4));
				// A reason of 0 comes from the nvl in the select and means the tag was not
				// rejected.
				line.setMultiReadEceptionID(rs.getLong(5));
				result.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The lines of an outscan of pool garments per product, size and finishing method: the garments read in the batch
	 * (all, and those approved: not rejected) against the lines of the packing note (the batch's, or the one given):
	 * ordered (standard and variation), delivered before and the actual delivery; the balance is what is still to
	 * deliver after the approved garments.
	 */
	private <T extends MultiReadOutscanPoolBatchContents> List<T> outscanPoolLines(Class<T> type, long batchID, long packingNoteID)
			throws ServerArchipelException {
		long languageID = getSession().getCurrentLanguage().getID();
		List<T> result = new ArrayList<T>();
		// The first part of the union counts scanned and approved garments per product, size and
		// finishing method, with the ordered figures at zero. The second part adds the packing
		// note lines with the scan figures at zero, and the outer sum merges both per description,
		// size code and finishing method code. Values are bound in text order: batch, note, note,
		// batch, language. Because and binds tighter than or, the note lines are those of the
		// given note, or those of the batch's note when the given note is -1.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select nvl(PD.DESCRIPTION, P.CODE), SD.CODE, FM.CODE, sum(T.SCANNED), sum(T.APPROVED), sum(T.ORDERED), "
				+ "sum(T.DELIVERED), sum(T.ACTUALDELIVERY) from (select UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, count(distinct UI.UNIQUEITEM_ID) SCANNED, "
				+ "count(distinct case when MC.MULTIREADEXCEPTIONREASON_ID is null then UI.UNIQUEITEM_ID end) APPROVED, 0 ORDERED, 0 DELIVERED, 0 ACTUALDELIVERY "
				+ "from MULTIREADSCANBATCHCONTENTS MC join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE where MC.MULTIREADSCANBATCH_ID = ? "
				+ "group by UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID union all select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 0, 0, "
				+ "nvl(STANDARDAMOUNT, 0) + nvl(VARIATIONAMOUNT, 0), nvl(DELIVEREDAMOUNT, 0), nvl(ACTUALDELIVERY, 0) from PACKINGNOTELINE "
				+ "where PACKINGNOTE_ID = ? or ? = -1 and PACKINGNOTE_ID = (select PACKINGNOTE_ID from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?)) T "
				+ "join PRODUCT P on P.PRODUCT_ID = T.PRODUCT_ID left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
				+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = T.FINISHINGMETHOD_ID "
				+ "group by nvl(PD.DESCRIPTION, P.CODE), SD.CODE, FM.CODE order by 1, 2, 3", batchID, packingNoteID, packingNoteID, batchID, languageID)) {
			T line;
			try {
				// The line type must have a no-argument constructor, and a reflection failure is
				// rethrown unchecked as IllegalStateException.
				line = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			line.setProductDescription((String) row[0]);
			line.setSizeDescription((String) row[1]);
			line.setFinishingMethodDescription((String) row[2]);
			line.setQuantityScanned(((Number) row[3]).longValue());
			line.setApprovedQuantity(((Number) row[4]).longValue());
			line.setQuantityOrdered(((Number) row[5]).intValue());
			line.setQuantityDelivered(((Number) row[6]).longValue());
			line.setActualDelivery(((Number) row[7]).intValue());
			// Example: 10 ordered, 4 delivered before and 3 approved leave a balance of 3. With an
			// actual delivery of 8 the second balance is 8 - 4 - 3 = 1. Both are cast to int and
			// can be negative.
			line.setBalance((int) (line.getQuantityOrdered() - line.getQuantityDelivered() - line.getApprovedQuantity()));
			line.setBalanceBasedOnActualDelivery((int) (line.getActualDelivery() - line.getQuantityDelivered() - line.getApprovedQuantity()));
			result.add(line);
		}
		return result;
	}

	@Override
	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiScanBatchID) throws ServerArchipelException {
		// the rewash reads the tags as the continuous inscan does
		return getBatchContentsForInscanContinuous(multiScanBatchID);
	}

	@Override
	public List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long multiScanBatchID, boolean scanByRoute, boolean showDepartment, boolean showWearer) throws ServerArchipelException {
		// the garments of the batch counted per customer, with the department, the wearer and (scanning by route) the
		// planned route and delivery date when asked for
		String department = showDepartment ? "D.DEPARTMENT_ID, D.DESCRIPTION" : "null, null";
		String wearer = showWearer ? "W.FULLNAME" : "null";
		// Each option puts either columns or the same number of literal nulls into both the select
		// and the group by, so the select always has ten columns and the row indexes below stay
		// fixed.
		String route = scanByRoute ? "R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, UIR.PLANNEDOUTDATE" : "null, null, null, null";
		List<MultiReadOutscanBatchContentsLine> result = new ArrayList<MultiReadOutscanBatchContentsLine>();
		// The distribution point comes from the wearer's employment, otherwise from the garment.
		// The customer comes from the department, otherwise from the garment's related customer,
		// and only lines that were not rejected are counted. order by 2, 4, 5 sorts by customer
		// name, department description and wearer.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select C.CUSTOMER_ID, C.NAME, " + department + ", " + wearer + ", " + route + ", count(distinct UI.UNIQUEITEM_ID) "
				+ "from MULTIREADSCANBATCHCONTENTS MC join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE "
				+ "left join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID "
				+ "left join WEARER W on W.WEARER_ID = WE.WEARER_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = nvl(WE.DISTRIBUTIONPOINT_ID, UI.DISTRIBUTIONPOINT_ID) "
				+ "left join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left join CUSTOMER C on C.CUSTOMER_ID = nvl(D.CUSTOMER_ID, UI.RELATEDCUSTOMER_ID) "
				+ "left join UNIQUEITEMROUTE UIR on UIR.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left join ROUTE R on R.ROUTE_ID = UIR.PLANNEDOUTROUTE_ID "
				+ "where MC.MULTIREADSCANBATCH_ID = ? and MC.MULTIREADEXCEPTIONREASON_ID is null group by C.CUSTOMER_ID, C.NAME, " + department + ", " + wearer + ", "
				+ route + " order by 2, 4, 5", multiScanBatchID)) {
			MultiReadOutscanBatchContentsLine line = new MultiReadOutscanBatchContentsLine();
			// A missing customer, department or route ID becomes -1.
			line.setCustomerID(row[0] == null ? -1 : ((Number) row[0]).longValue());
			line.setCustomerName((String) row[1]);
			line.setDepartmentID(row[2] == null ? -1 : ((Number) row[2]).longValue());
			line.setDepartmentDescription((String) row[3]);
			line.setWearerName((String) row[4]);
			line.setRouteID(row[5] == null ? -1 : ((Number) row[5]).longValue());
			// The route number is shown as the text of its whole-number value, so a numeric 12
			// becomes "12".
			line.setRouteNumber(row[6] == null ? null : String.valueOf(((Number) row[6]).longValue()));
			line.setRouteDescription((String) row[7]);
			// A date value is used as it is; any other value is cut to its first ten characters
			// and parsed in the yyyy-mm-dd form that java.sql.Date.valueOf expects.
			line.setDeliveryDate(row[8] instanceof java.util.Date ? (java.util.Date) row[8] : row[8] == null ? null : java.sql.Date.valueOf(row[8].toString().substring(0, 10)));
			line.setQuantity(((Number) row[9]).longValue());
			result.add(line);
		}
		return result;
	}

	@Override
	public void deleteContentsForBatch(Connection connection, long multiReadScanBatchId, ArrayList<String> idCodes) throws ServerArchipelException {
		// the lines of the batch, but for those of the ID codes to keep
		StringBuilder sql = new StringBuilder("delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(multiReadScanBatchId);
		// With no ID codes to keep, whether null or empty, every line of the batch is deleted.
		if (idCodes != null && !idCodes.isEmpty()) {
			// The negated condition is built for as many placeholders as there are ID codes, and
			// the codes follow the batch ID in the bound values.
			sql.append(" and not ").append(obvatia.util.ABSUtil.prepareConditionsForSqlInSplitted("IDCODE", idCodes.size()));
			values.addAll(idCodes);
		}
		obvatia.dal.SqlHelper.execute(sql.toString(), values.toArray());
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiScanBatchID) throws ServerArchipelException {
		return outscanPoolLines(MultiReadOutscanPoolBatchContents.class, multiScanBatchID, -1);
	}

	@Override
	public List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(long multiScanBatchID) throws ServerArchipelException {
		// The same query as the other outscan pool views, but each line is built as the
		// scan-and-count subclass.
		return outscanPoolLines(MultiReadOutscanPoolScanAndCountBatchContents.class, multiScanBatchID, -1);
	}

	@Override
	public List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long multiReadBatchId) throws ServerArchipelException {
		List<MultiReadExchangeCartCleanReturn> result = new ArrayList<MultiReadExchangeCartCleanReturn>();
		for (Object[] row : exchangeCartLines(multiReadBatchId)) {
			MultiReadExchangeCartCleanReturn line = new MultiReadExchangeCartCleanReturn();
			// Row columns: 0 product list line, 1 product, 2 size, 3 finishing method, 4 par, 5
			// uniquely coded mark, 6 garments read.
			line.setProductListPerDistributionPoint(((Number) row[0]).longValue());
			line.setProduct(new obvatia.bl.product.Product(((Number) row[1]).longValue()));
			line.setSizeDefinition(row[2] == null ? null : new obvatia.bl.product.SizeDefinition(((Number) row[2]).longValue()));
			line.setFinishingMethod(row[3] == null ? null : new obvatia.bl.product.FinishingMethod(((Number) row[3]).longValue()));
			line.setPar(((Number) row[4]).intValue());
			// Only the mark Y counts as uniquely coded, so the N default of a cart without a cycle
			// gives false.
			line.setCodeUniquely("Y".equals(row[5]));
			line.setScanned(((Number) row[6]).intValue());
			result.add(line);
		}
		return result;
	}

	@Override
	public List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeSoilWeighingCollection(long multiReadBatchId) throws ServerArchipelException {
		List<MultiReadExchangeCartSoilInscans> result = new ArrayList<MultiReadExchangeCartSoilInscans>();
		for (Object[] row : exchangeCartLines(multiReadBatchId)) {
			MultiReadExchangeCartSoilInscans line = new MultiReadExchangeCartSoilInscans();
			line.setProduct(new obvatia.bl.product.Product(((Number) row[1]).longValue()));
			line.setSizeDefinition(row[2] == null ? null : new obvatia.bl.product.SizeDefinition(((Number) row[2]).longValue()));
			line.setFinishingMethod(row[3] == null ? null : new obvatia.bl.product.FinishingMethod(((Number) row[3]).longValue()));
			line.setPar(((Number) row[4]).intValue());
			// The soil inscan uses the same rows without the product list line or the uniquely
			// coded mark, and the garments read become scannedIn.
			line.setScannedIn(((Number) row[6]).intValue());
			result.add(line);
		}
		return result;
	}

	/**
	 * The product lines of the distribution points of the exchange carts whose containers are read in the batch: the line,
	 * its product, size and finishing method, the par and the uniquely coded mark of the cart's latest cycle of the
	 * product (0 and N without one), and the garments of the line read in the batch.
	 */
	private static List<Object[]> exchangeCartLines(long batchID) throws ServerArchipelException {
		// The cycle fragment is shared by the par and mark subqueries. It picks the cart's cycle
		// for the line's product and size, latest delivery first and the highest cycle ID on ties,
		// and nvl with -1 lets a missing size match a missing size.
		String cycle = "from EXCHANGECARTCYCLE ECC where ECC.EXCHANGECART_ID = EC.EXCHANGECART_ID and ECC.PRODUCT_LINK_ID = PL.PRODUCT_ID "
				+ "and nvl(ECC.SIZEDEFINITION_LINK_ID, -1) = nvl(PL.SIZEDEFINITION_ID, -1) order by ECC.DELIVERYDATE desc, ECC.EXCHANGECARTCYCLE_ID desc fetch first 1 rows only";
		// The batch ID is bound twice in text order, first for the garment count and then for the
		// containers read. A cart is included when its container's primary ID is among the batch's
		// ID codes, and each product line of its distribution point gives one row.
		return obvatia.dal.SqlHelper.rows("select PL.PRODUCTLISTPERDISTRIBPOINT_ID, PL.PRODUCT_ID, PL.SIZEDEFINITION_ID, PL.FINISHINGMETHOD_ID, "
				+ "nvl((select ECC.PAR " + cycle + "), 0), nvl((select ECC.CODEUNIQUELY " + cycle + "), 'N'), "
				+ "(select count(distinct UI.UNIQUEITEM_ID) from MULTIREADSCANBATCHCONTENTS MC join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE "
				+ "where MC.MULTIREADSCANBATCH_ID = ? and UI.DISTRIBUTIONPOINT_ID = PL.DISTRIBUTIONPOINT_ID and UI.PRODUCT_ID = PL.PRODUCT_ID "
				+ "and nvl(UI.SIZEDEFINITION_ID, -1) = nvl(PL.SIZEDEFINITION_ID, -1)) "
				+ "from EXCHANGECART EC join CONTAINER CO on CO.CONTAINER_ID = EC.CONTAINER_ID "
				+ "join PRODUCTLISTPERDISTRIBPOINT PL on PL.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID "
				+ "where CO.PRIMARYID in (select IDCODE from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?) "
				+ "order by PL.PRODUCT_ID, PL.SIZEDEFINITION_ID, PL.PRODUCTLISTPERDISTRIBPOINT_ID", batchID, batchID);
	}

	@Override
	public int getNoScannedBundles(long multiScanBatchID) throws ServerArchipelException {
		// the tags of the batch that are bundles
		return (int) obvatia.dal.SqlHelper.queryLong(0, "select count(distinct C.IDCODE) from MULTIREADSCANBATCHCONTENTS C "
				+ "join UNIQUEBUNDLE B on B.PRIMARYID = C.IDCODE where C.MULTIREADSCANBATCH_ID = ?", multiScanBatchID);
	}
}
