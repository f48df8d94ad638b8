/*
 * Reads and writes receive-in-stock history rows: one row per stock receipt, with its stock room,
 * product, size, quality grade, quantity, purchase order references and check-out state. The
 * constructor sets the single-row insert, update, load, delete and lock SQL that the base
 * persistence delegate runs, while create, store and loadInfo bind and read those statements by
 * parameter position. The other methods run their own SQL on the connection from
 * Transaction.getConnection(): receipt numbering for export, the storage-system export marks,
 * check-in monitor lists and check-out state updates. Several methods share -999 as an "unset"
 * integer, checkedoutcompletely = 0 as "not yet checked out", and a 14-day receive-date window.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ReceiveInStockHistory. Errors inside the query methods go to
 * ExceptionHandlerServer.handle, and each method then returns its own fallback: null, false, 0 or
 * a partly filled list.
 */
@Repository
public final class PDReceiveInStockHistory extends PersistenceDelegate<ReceiveInStockHistory> implements IPDReceiveInStockHistory
{
	/**
	 * Only fills the SQL strings inherited from PersistenceDelegate, so their column order must
	 * stay in step with createOrStore and loadInfo.
	 */
	public PDReceiveInStockHistory()
	{
		// Lists 33 columns, and getParams(33) supplies the placeholders. The id is first here,
		// which is why createOrStore binds it only on create and shifts every later index by one.
		CREATE = "insert into RECEIVEINSTOCKHISTORY " +
		"(receiveinstockhistory_id, processbusinessunit_id, stockroom_id, uniqueitem_link_id, receivedate, reasoncode_id " +
		"	, quantity, product_link_id, sizedefinition_link_id, qualitygrade_id, customer_link_id, customerowned " +
		"	, receiveyear, receiveweek, receiveday, ageinweeks, numberofwashes, primaryid " +
		"	, systemuser_id, timestamp, purchaseordernumber, workstationcode, rowcode, locationcode, areacode, lotnumber, supplierdelnotenumber " +
		" , purchaseorderline_id, transactiontype_id, stockreservationpergrade_id, stockroomlocation_id, checkedoutcompletely, receiptnumber " +
		") values (" + getParams(33) + ")";

		// Same column order as CREATE without the id, which moves to the last placeholder (33) in
		// the where clause. For example, processbusinessunit_id is parameter 1 here but 2 in
		// CREATE, and receiptnumber is 32 here but 33 in CREATE.
		STORE = "update RECEIVEINSTOCKHISTORY set " +	
		"processbusinessunit_id = ?, stockroom_id = ?, uniqueitem_link_id = ?, receivedate = ?," +  
		" reasoncode_id = ?, quantity = ?, product_link_id = ?, sizedefinition_link_id = ?, qualitygrade_id = ?, customer_link_id = ?, " + 
		" customerowned = ?, receiveyear = ?, receiveweek = ?, receiveday = ?, ageinweeks = ?, numberofwashes = ?, "	+ 
		" primaryid = ?, systemuser_id = ?, timestamp = ?, purchaseordernumber = ?, workstationcode = ?, rowcode = ?, "	+
		" locationcode = ?, areacode = ?, lotnumber = ?, supplierdelnotenumber = ?, purchaseorderline_id = ?, transactiontype_id = ?, " +
		" stockreservationpergrade_id = ?, stockroomlocation_id = ?, checkedoutcompletely = ?, receiptnumber = ? " +  
		" where receiveinstockhistory_id = ? ";

		// Selects 32 columns in the exact order loadInfo reads them: the id at 1,
		// processbusinessunit_id at 2, through receiptnumber at 32.
		LOAD = "select receiveinstockhistory_id, processbusinessunit_id, stockroom_id, uniqueitem_link_id, receivedate, reasoncode_id " +
		"	, quantity, product_link_id, sizedefinition_link_id, qualitygrade_id, customer_link_id, customerowned " +
		"	, receiveyear, receiveweek, receiveday, ageinweeks, numberofwashes, primaryid " +
		"	, systemuser_id, timestamp, purchaseordernumber, workstationcode, rowcode, locationcode, areacode, supplierdelnotenumber " +
		" , purchaseorderline_id, transactiontype_id, stockreservationpergrade_id, stockroomlocation_id, checkedoutcompletely, receiptnumber " +  
		"from RECEIVEINSTOCKHISTORY where receiveinstockhistory_id = ? ";

		REMOVE = "delete from RECEIVEINSTOCKHISTORY where receiveinstockhistory_id = ?";

		// "for update" locks the row for the rest of the transaction while the user id and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select " + 
		"systemuser_id, timestamp " +
		"from RECEIVEINSTOCKHISTORY where receiveinstockhistory_id = ? "	+ " for update";

	}

	/**
	 * Builds a light list from the selection criteria, with related objects created as id-only
	 * stubs. Purchase order number, area code, purchase order line, transaction type, reservation,
	 * location, checked-out state and receipt number are not selected here, so those fields stay
	 * at their defaults.
	 */
	@Override
	public ArrayList<ReceiveInStockHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = null;
		try
		{
			// "WHERE 0=0" lets the criteria be appended with a plain " AND " whether or not
			// anything else precedes them.
			String sqlStatement = "SELECT RECEIVEINSTOCKHISTORY_ID,PROCESSBUSINESSUNIT_ID,STOCKROOM_ID,UNIQUEITEM_LINK_ID,RECEIVEDATE,REASONCODE_ID,"+
			"QUANTITY,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,QUALITYGRADE_ID,CUSTOMER_LINK_ID,CUSTOMEROWNED,RECEIVEYEAR,RECEIVEWEEK,RECEIVEDAY,"+
			"AGEINWEEKS,NUMBEROFWASHES,PRIMARYID,SYSTEMUSER_ID,TIMESTAMP,WORKSTATIONCODE, ROWCODE, LOCATIONCODE, SUPPLIERDELNOTENUMBER, LOTNUMBER "+
			"FROM RECEIVEINSTOCKHISTORY WHERE 0=0 ";

			// A null result means no criteria, and then neither the extra condition nor the ORDER
			// BY is added, so the rows come back unsorted.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere + " order by RECEIVEDATE ");
			stmt = con.prepareStatement(sqlStatement);
			// Binding is skipped when there is no where clause, because the statement then has no
			// placeholders.
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// getFetchSize() is only a capacity hint for the list and does not limit how many rows
			// are read.
			result = new ArrayList(rs.getFetchSize());
			while(rs.next()) 
			{
				long id = rs.getLong(1);
				// Column 1 is the id, already read above, so reading starts at column 2.
				int index = 1;
				index++;
				ReceiveInStockHistory receiveinstockhistory = new ReceiveInStockHistory(id);

				long relatedId;

				// getLong returns 0 for SQL NULL, so wasNull is checked right after each read to
				// store null instead of a stub with id 0.
				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setProcessBusinessUnit(null);
				else receiveinstockhistory.setProcessBusinessUnit(new BusinessUnit(relatedId));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setStockRoom(null);
				else receiveinstockhistory.setStockRoom(new StockRoom(relatedId));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setUniqueItemLink(null);
				else receiveinstockhistory.setUniqueItemLink(new UniqueItemLink(relatedId));

				receiveinstockhistory.setReceiveDate(rs.getTimestamp(index++));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setReasonCode(null);
				else receiveinstockhistory.setReasonCode(new ReasonCode(relatedId));

				receiveinstockhistory.setQuantity(rs.getLong(index++));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setProduct(null);
				else receiveinstockhistory.setProduct(new Product(relatedId));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setSizeDefinition(null);
				else receiveinstockhistory.setSizeDefinition(new SizeDefinition(relatedId));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setQualityGrade(null);
				else receiveinstockhistory.setQualityGrade(new QualityGrade(relatedId));

				relatedId = rs.getLong(index++);
				if(rs.wasNull()) receiveinstockhistory.setCustomer(null);
				else receiveinstockhistory.setCustomer(new Customer(relatedId));

				// Only the exact string "Y" maps to true; "N", NULL or anything else gives false.
				receiveinstockhistory.setCustomerOwned("Y".equals(rs.getString(index++)));

				receiveinstockhistory.setReceiveYear(rs.getInt(index++));

				receiveinstockhistory.setReceiveWeek(rs.getInt(index++));

				receiveinstockhistory.setReceiveDay(rs.getInt(index++));

				receiveinstockhistory.setAgeInWeeks(rs.getInt(index++));

				receiveinstockhistory.setNoOfWashes(rs.getInt(index++));

				receiveinstockhistory.setPrimaryId(rs.getString(index++));

				receiveinstockhistory.setSystemUserID(rs.getLong(index++));

				receiveinstockhistory.setTimestamp(rs.getTimestamp(index++));

				receiveinstockhistory.setWorkstationCode(rs.getString(index++));

				receiveinstockhistory.setRowCode(rs.getString(index++));

				receiveinstockhistory.setLocationCode(rs.getString(index++));

				receiveinstockhistory.setSupplierDelNoteNumber(rs.getString(index++));

				receiveinstockhistory.setLotNumber(rs.getString(index++));

				result.add(receiveinstockhistory);
			} 
		}
		catch(Exception e) 
		{
			// If handle returns rather than throwing, the method still returns result, which is
			// null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return (result);
	}



	/**
	 * Runs the LOAD statement for the object's id and fills the object in place, in LOAD's column
	 * order. It throws SQLException with NO_DATA_FOUND when the id has no row.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ReceiveInStockHistory po) throws Exception
	{
		int index =1;
		ReceiveInStockHistory receiveinstockhistory = po;
		// The single placeholder of LOAD is the id.
		stmt.setLong(1, receiveinstockhistory.getID());
		index++; 
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery();
			// An empty result is turned into an exception instead of leaving the object half
			// filled.
			if(!rs.next()) throw new SQLException("" , "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the id already known from the object, so reading starts at 2.
			index=2;
			// Business unit, stock room, reason code, product, size, quality grade and customer
			// are wrapped without a wasNull check, so a NULL column becomes a stub with id 0.
			receiveinstockhistory.setProcessBusinessUnit(new BusinessUnit(rs.getLong(index++)));

			receiveinstockhistory.setStockRoom(new StockRoom(rs.getLong(index++)));

			receiveinstockhistory.setUniqueItemLink(new UniqueItemLink(rs.getLong(index++)));
			// The stub is created first and then replaced by null when the column was NULL, so a
			// missing unique item reads back as null.
			if(rs.wasNull()) receiveinstockhistory.setUniqueItemLink(null);

			receiveinstockhistory.setReceiveDate(rs.getTimestamp(index++));

			receiveinstockhistory.setReasonCode(new ReasonCode(rs.getLong(index++)));

			receiveinstockhistory.setQuantity(rs.getLong(index++));

			receiveinstockhistory.setProduct(new Product(rs.getLong(index++)));

			receiveinstockhistory.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));

			receiveinstockhistory.setQualityGrade(new QualityGrade(rs.getLong(index++)));

			receiveinstockhistory.setCustomer(new Customer(rs.getLong(index++)));

			receiveinstockhistory.setCustomerOwned("Y".equals(rs.getString(index++)));

			receiveinstockhistory.setReceiveYear(rs.getInt(index++));

			receiveinstockhistory.setReceiveWeek(rs.getInt(index++));

			receiveinstockhistory.setReceiveDay(rs.getInt(index++));

			receiveinstockhistory.setAgeInWeeks(rs.getInt(index++));

			receiveinstockhistory.setNoOfWashes(rs.getInt(index++));

			receiveinstockhistory.setPrimaryId(rs.getString(index++));

			receiveinstockhistory.setSystemUserID(rs.getLong(index++));

			receiveinstockhistory.setTimestamp(rs.getTimestamp(index++));

			// getLong yields 0 for NULL, which matches createOrStore writing NULL for any number
			// not greater than 0.
			receiveinstockhistory.setPurchaseOrderNumber(rs.getLong(index++));

			receiveinstockhistory.setWorkstationCode(rs.getString(index++));

			receiveinstockhistory.setRowCode(rs.getString(index++));

			receiveinstockhistory.setLocationCode(rs.getString(index++));

			receiveinstockhistory.setAreaCode(rs.getString(index++));

			receiveinstockhistory.setSupplierDelNoteNumber(rs.getString(index++));

			// The four optional references are read with a null check, so a NULL column gives a
			// null reference and never an id-0 stub.
			long id = rs.getLong(index++);
			if(!rs.wasNull())
				receiveinstockhistory.setPurchaseOrderLine(new PurchaseOrderLine(id));
			else
				receiveinstockhistory.setPurchaseOrderLine(null);

			id = rs.getLong(index++);
			if(!rs.wasNull())
				receiveinstockhistory.setTransactionType(new TransactionType(id));
			else
				receiveinstockhistory.setTransactionType(null);

			id = rs.getLong(index++);
			if(!rs.wasNull())
				receiveinstockhistory.setStockReservationPerGrade(new StockReservationPerGrade(id));
			else
				receiveinstockhistory.setStockReservationPerGrade(null);

			id = rs.getLong(index++);
			if(!rs.wasNull())
				receiveinstockhistory.setStockRoomLocation(new StockRoomLocation(id));
			else
				receiveinstockhistory.setStockRoomLocation(null);

			// -999 marks an unset checkedoutcompletely value
			id = rs.getLong(index++);
			// This pairs with createOrStore, which writes NULL for -999, so the value survives a
			// load and store round trip.
			if(!rs.wasNull())
				receiveinstockhistory.setCheckedOutCompletely((int) id);
			else
				receiveinstockhistory.setCheckedOutCompletely(-999);

			// A NULL receipt number reads as 0, the same value getRSHForPosExport treats as "not
			// yet numbered".
			receiveinstockhistory.setReceiptNumber(rs.getLong(index++));
		
		}
		finally {DbUtils.close(rs);}
	}

	/**
	 * Shared binder for CREATE and STORE. It writes the same fields in the same order, and the
	 * only differences are where the id goes and the no-row check. It returns the new id on create
	 * and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		ReceiveInStockHistory receiveinstockhistory = (ReceiveInStockHistory) po;
		// getTableNextID allocates the id before the insert, and it is written back to the object
		// so the caller sees it without reloading.
		if(createOperation) 
		{
			id = getTableNextID(Transaction.getConnection(), "RECEIVEINSTOCKHISTORY");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		// Business unit, stock room, reason code, product, size and quality grade are dereferenced
		// without a check, so a null in any of them throws NullPointerException before the
		// statement runs.
		stmt.setLong(index++, receiveinstockhistory.getProcessBusinessUnit().getID());

		stmt.setLong(index++, receiveinstockhistory.getStockRoom().getID());

		if(receiveinstockhistory.getUniqueItemLink() == null)
			stmt.setNull(index++, Types.NUMERIC); 
		else 
			stmt.setLong(index++, receiveinstockhistory.getUniqueItemLink().getID());

		stmt.setTimestamp(index++, receiveinstockhistory.getReceiveDate());

		stmt.setLong(index++, receiveinstockhistory.getReasonCode().getID());

		stmt.setLong(index++, receiveinstockhistory.getQuantity());

		stmt.setLong(index++, receiveinstockhistory.getProduct().getID());

		stmt.setLong(index++, receiveinstockhistory.getSizeDefinition().getID());

		stmt.setLong(index++, receiveinstockhistory.getQualityGrade().getID());

		// A customer stub with id 0 is written as NULL, the same as no customer. This matches the
		// nvl(CUSTOMER_LINK_ID, 0) = 0 test in getMaxReceiveDate.
		if(receiveinstockhistory.getCustomer() == null || receiveinstockhistory.getCustomer().getID() == 0)
			stmt.setNull(index++, Types.NUMERIC); 
		else 
			stmt.setLong(index++, receiveinstockhistory.getCustomer().getID());

		stmt.setString(index++, receiveinstockhistory.isCustomerOwned() ? "Y" : "N");

		stmt.setInt(index++, receiveinstockhistory.getReceiveYear());

		stmt.setInt(index++, receiveinstockhistory.getReceiveWeek());

		stmt.setInt(index++, receiveinstockhistory.getReceiveDay());

		stmt.setInt(index++, receiveinstockhistory.getAgeInWeeks());

		stmt.setInt(index++, receiveinstockhistory.getNoOfWashes());

		stmt.setString(index++, receiveinstockhistory.getPrimaryId());

		// The user id comes from the caller, and the timestamp is the server clock at bind time.
		// Neither is taken from the object.
		stmt.setLong(index++, sysUserID);

		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		// Zero or negative purchase order numbers are stored as NULL.
		if(receiveinstockhistory.getPurchaseOrderNumber() > 0)
			stmt.setLong(index++, receiveinstockhistory.getPurchaseOrderNumber());
		else
			stmt.setNull(index++, Types.NUMERIC);

		stmt.setString(index++, receiveinstockhistory.getWorkstationCode());

		stmt.setString(index++, receiveinstockhistory.getRowCode());

		stmt.setString(index++, receiveinstockhistory.getLocationCode());

		stmt.setString(index++, receiveinstockhistory.getAreaCode());

		// A null lot number gets an explicit VARCHAR null.
		if(receiveinstockhistory.getLotNumber() != null)
			stmt.setString(index++, receiveinstockhistory.getLotNumber());
		else
			stmt.setNull(index++, Types.VARCHAR);

		stmt.setString(index++, receiveinstockhistory.getSupplierDelNoteNumber());

		if(receiveinstockhistory.getPurchaseOrderLine() != null)
			stmt.setLong(index++, receiveinstockhistory.getPurchaseOrderLine().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);

		if(receiveinstockhistory.getTransactionType() != null)
			stmt.setLong(index++, receiveinstockhistory.getTransactionType().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);

		if(receiveinstockhistory.getStockReservationPerGrade() != null)
			stmt.setLong(index++, receiveinstockhistory.getStockReservationPerGrade().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);

		if(receiveinstockhistory.getStockRoomLocation() != null)
			stmt.setLong(index++, receiveinstockhistory.getStockRoomLocation().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);

		// -999 is the in-memory "unset" value and is stored as NULL.
		if(receiveinstockhistory.getCheckedOutCompletely() != -999)
			stmt.setInt(index++, receiveinstockhistory.getCheckedOutCompletely());
		else
			stmt.setNull(index++, Types.NUMERIC);

		stmt.setLong(index++, receiveinstockhistory.getReceiptNumber());

		// On update the id fills STORE's last placeholder, 33.
		if(!createOperation) stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();
		// An update that matched no row is reported as NO_DATA_FOUND. An insert is not checked
		// this way.
		if(!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}
	/**
	 * Insert path; the returned id is also set on po.
	 */
	@Override
	public long create(PreparedStatement stmt, ReceiveInStockHistory po, long sysUserID) throws Exception
	{
		return (createOrStore(stmt, po, sysUserID, true));
	}

	/**
	 * Update path; it throws when the row no longer exists.
	 */
	@Override
	public void store(PreparedStatement stmt, ReceiveInStockHistory po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}
	/**
	 * Maps property names used in selection criteria to column names. The match is exact and
	 * case-sensitive, for example "purchaseordernumber" in lower case but "stockRoom" in camel
	 * case. Anything else throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if(property.equals("purchaseordernumber")) return "PURCHASEORDERNUMBER";
		if(property.equals("stockRoom")) return "STOCKROOM_ID";
		if(property.equals("product")) return "PRODUCT_LINK_ID";
		if(property.equals("sizeDefinition")) return "SIZEDEFINITION_LINK_ID";
		if(property.equals("primaryId")) return "PRIMARYID";
		if(property.equals("purchaseOrderLine")) return "PURCHASEORDERLINE_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Returns the latest receive date of non-unique receipts that match the reservation's stock
	 * definition (customer, customer-owned flag, stock room, product, size) and its quality grade.
	 * Errors give null.
	 */
	@Override
	public java.sql.Date getMaxReceiveDate(StockReservationPerGrade srpg) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// With no customer, the clause matches rows whose customer is NULL or 0. Unique-item
			// receipts are always excluded through nvl(UNIQUEITEM_LINK_ID, 0) = 0.
			String sqlStatement =
				"select max(RECEIVEDATE) from RECEIVEINSTOCKHISTORY where " +
				(srpg.getStockDefinitionPerItem().getCustomer() != null ?
				"CUSTOMER_LINK_ID = ? and " :
				" nvl(CUSTOMER_LINK_ID, 0) = 0 and ") +
				"nvl(UNIQUEITEM_LINK_ID, 0) = 0 and CUSTOMEROWNED = ? and STOCKROOM_ID = ? and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? AND QUALITYGRADE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;	
			// The customer placeholder exists only in the customer branch, so the statement has
			// six parameters with a customer and five without, and the later indexes shift by one.
			if(srpg.getStockDefinitionPerItem().getCustomer() != null)
				stmt.setLong(index++,srpg.getStockDefinitionPerItem().getCustomer().getID());
			stmt.setString(index++, (srpg.getStockDefinitionPerItem().isCustomerOwned() ? "Y" : "N"));
			stmt.setLong(index++,srpg.getStockDefinitionPerItem().getStockRoom().getID());
			stmt.setLong(index++,srpg.getStockDefinitionPerItem().getProduct().getID());
			stmt.setLong(index++,srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
			stmt.setLong(index++,srpg.getQualityGrade().getID());
			rs = stmt.executeQuery();
			// max() without group by returns one row, and getDate gives null when no receipt
			// matched.
			if(!rs.next()) return (null);	
			return (rs.getDate(1));
		}
		catch(Exception e) {ExceptionHandlerServer.handle(e);return(null);}
		finally {DbUtils.close(rs, stmt);}
	}

  // Gives receipt numbers to the not yet numbered receipts and returns the numbered receipts for export
  @Override
  public ArrayList getRSHForPosExport(Plant plant) throws ServerArchipelException
  {
    // Works in two phases on the same connection. It first numbers receipts that still have
    // receipt number 0, then reads back only the range of numbers it just assigned. Rows are
    // changed even if the later read fails.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtRSH = null;
    PreparedStatement updateRSH = null;
    ResultSet rs = null;
    ResultSet rsRSH = null;
    ArrayList resultRSH = new ArrayList();
    String sqlStatementPOL = "";
    try
    {
      // Candidate groups are receipts with a purchase order number, receipt number 0, a supplier
      // flagged finexport = 'Y', and a purchase order header in the same business unit. Each group
      // is one purchase order number, receive date, product, size and business unit, numbered in
      // that order.
      String sqlStatement =
        " select distinct rsh.purchaseordernumber , " +
        " rsh.receivedate, " +
        "  rsh.product_link_id, rsh.sizedefinition_link_id, " +
        " rsh.processbusinessunit_id " +
        "  from receiveinstockhistory rsh, " +
        " purchaseorderheader poh, " +
        " supplier s, " +
        " businessunit bu " +
        " where poh.purchaseordernumber = rsh.purchaseordernumber " +
        " and   poh.supplier_id = s.supplier_id " +
        " and s.finexport = 'Y' " +
				" and bu.businessunit_id =  rsh.processbusinessunit_id " +
        " and    poh.businessunit_id = rsh.processbusinessunit_id " +
        " and rsh.receiptnumber = 0 " +
				" and rsh.purchaseordernumber is not null  "  +
				" group by rsh.receiptnumber, rsh.purchaseordernumber, " +
        "  rsh.product_link_id, rsh.sizedefinition_link_id,  " +
        "  rsh.receivedate, rsh.processbusinessunit_id " + 
        " order by  1, 2, 3, 4, 5 ";
			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			long pohNr = 0;
			Timestamp receiveDate = null;

			// Reads the highest receipt number already given, ignoring 0.
			String sqlStatementRSH =
				" select max(rsh.receiptnumber) from receiveinstockhistory rsh where  rsh.receiptnumber <> 0";
			stmtRSH = con.prepareStatement(sqlStatementRSH);
			rsRSH = stmtRSH.executeQuery();
			long rsNrMax = 0;
			// getLong gives 0 when no numbered row exists. For example, with no numbers yet the
			// first group gets 200000000, and with a current max of 200000041 the next group gets
			// 200000042.
			if(rsRSH.next()) 
				rsNrMax = rsRSH.getLong(1);
			// receipt numbers start at 200000000
			if(rsNrMax < 200000000L) 
				rsNrMax = 200000000L;
			else
				rsNrMax = rsNrMax + 1L;
			
			// The max query is done, so its statement is closed before the update statement is
			// prepared.
			stmtRSH.close();
			rsRSH.close();
			
			// All receipt rows of one group get the same number, and receiptnumber = 0 in the
			// where clause keeps numbered rows untouched.
			String sqlUpdateRSH =
				" update receiveinstockhistory set receiptnumber = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? where " +
				" receiptnumber = 0 and " +
				" purchaseordernumber = ? and "	+
				" receivedate = ?  and "	+
				" product_link_id = ? and sizedefinition_link_id = ? and "	+
				" processbusinessunit_id = ? ";
			
			updateRSH = con.prepareStatement(sqlUpdateRSH);

			long receiptNrMin = 0L;
			long receiptNrMax = 0L;
      // Numbers are consecutive in the first query's order. For example, PO 500 received on two
      // different dates gives two groups and two numbers, n and n+1.
      while(rs.next())
      {
				pohNr = rs.getLong(1);
				receiveDate = rs.getTimestamp(2);
				long rshNr = rsNrMax++;
				// receiptNrMin starts at 0 as "not set", so the first assigned number is taken as
				// is.
				if(receiptNrMin == 0)
					receiptNrMin = rshNr;
				else
					receiptNrMin = Math.min(rshNr, receiptNrMin);
				receiptNrMax = Math.max(receiptNrMax, rshNr);
				updateRSH.setLong(1, rshNr);
				updateRSH.setLong(2, getSession().getSysUserProfile().getID());
				updateRSH.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				updateRSH.setLong(4, pohNr);
				updateRSH.setTimestamp(5, receiveDate);
				updateRSH.setLong(6, rs.getLong(3));
				updateRSH.setLong(7, rs.getLong(4));
				updateRSH.setLong(8, rs.getLong(5));		
				updateRSH.executeUpdate();
			}

			DbUtils.close(stmt);
			DbUtils.close(rs);
			// Both bounds still 0 means no group was numbered, so the empty list is returned and
			// the second phase is skipped.
			if(receiptNrMin == 0 && receiptNrMax == 0)
				return(resultRSH);
			
			// Sums quantity per receipt number, purchase order, supplier, product, size, day
			// (GETDATEONLY) and business unit, over the assigned range [receiptNrMin,
			// receiptNrMax].
			sqlStatement =
				"  select rsh.receiptnumber, rsh.purchaseordernumber , poh.supplier_id, s.suppliernumber,  " +
				" rsh.product_link_id, rsh.sizedefinition_link_id ," +
				" GETDATEONLY(rsh.receivedate), bu.businessunit_id, bu.code , sum(rsh.quantity) " +
				" from receiveinstockhistory rsh, purchaseorderheader poh, supplier s, businessunit bu " +
				" where poh.purchaseordernumber = rsh.purchaseordernumber " +
				" and   poh.supplier_id = s.supplier_id " +
				" and bu.businessunit_id =  rsh.processbusinessunit_id " +
				" and    rsh.receiptnumber >= ? and rsh.receiptnumber <= ?  " +
				" group by rsh.receiptnumber, rsh.purchaseordernumber, poh.supplier_id,  s.suppliernumber, " +
				" rsh.product_link_id, rsh.sizedefinition_link_id,  " +
				" GETDATEONLY(rsh.receivedate), bu.businessunit_id, bu.code " + 
				" order by rsh.receiptnumber,  rsh.product_link_id, rsh.sizedefinition_link_id ";
			stmt = con.prepareStatement(sqlStatement);
			resultRSH = new ArrayList();
			stmt.setLong(1, receiptNrMin);
			stmt.setLong(2, receiptNrMax);
			rs = stmt.executeQuery();
			
			// For one product, size, purchase order number and business unit, finds the purchase
			// order lines. The count sub-select gives each line's position within its header,
			// counting lines with an id up to its own; for example, line ids 10, 14 and 20 get
			// positions 1, 2 and 3. The description is taken in the plant's language, and with
			// several matching lines only the first by header id is used.
			sqlStatementPOL =
				" select poh.purchaseorderheader_id, pol.purchaseorderline_id, pol.supplierproductcode , pol.remark ,  " +
				" (select count(pl.purchaseorderline_id) from purchaseorderline pl, purchaseorderheader ph where " +
				"    ph.purchaseorderheader_id = pl.purchaseorderheader_id and    " +
				" ph.purchaseorderheader_id = pol.purchaseorderheader_id and   " +
				" pl.purchaseorderline_id <= pol.purchaseorderline_id), " +
				"    prl.code ,  (select pd.description from product_desc pd where pd.product_id = prl.product_id and pd.language_id = ?) " +
				"    from purchaseorderline pol   , purchaseorderheader poh, product_link prl    "  +
				" where pol.purchaseorderheader_id = poh.purchaseorderheader_id  " +
				" and   prl.product_link_id = pol.product_link_id  " +
				" and   pol.product_link_id = ? and pol.sizedefinition_link_id = ? and  " +
				" poh.purchaseordernumber = ? and poh.businessunit_id = ?" +
				" order by 1 ";

			// stmtRSH was already closed after the max query and is reused here for the line
			// lookup.
			if(stmtRSH != null)
				stmtRSH.close();
			stmtRSH = con.prepareStatement(sqlStatementPOL);
			while(rs.next())
			{
				ReceiveInStockHistory rsh = new ReceiveInStockHistory();
				rsh.setReceiptNumber(rs.getLong(1));
				rsh.setPurchaseOrderNumber(rs.getLong(2));
				// Column 4 is the supplier number, and it is carried in the systemUserID field of
				// the export object.
				rsh.setSystemUserID(rs.getLong(4));
				rsh.setProduct(new Product(rs.getLong(5)));
				rsh.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				rsh.setReceiveDate(rs.getTimestamp(7));
				rsh.setProcessBusinessUnit(new BusinessUnit(rs.getLong(8)));
				rsh.getProcessBusinessUnit().setCode(rs.getString(9));
				rsh.setQuantity(rs.getLong(10));
					
				// Each iteration closes the previous lookup result before the statement runs
				// again.
				if(rsRSH != null)
					rsRSH.close();
				// The language comes from the plant argument, not from the session.
				stmtRSH.setLong(1, plant.getLanguage().getID());
				stmtRSH.setLong(2, rsh.getProduct().getID());
				stmtRSH.setLong(3, rsh.getSizeDefinition().getID());
				stmtRSH.setLong(4, rsh.getPurchaseOrderNumber());
				stmtRSH.setLong(5, rsh.getProcessBusinessUnit().getID());
				rsRSH = stmtRSH.executeQuery();
				// A receipt whose product and size have no matching purchase order line is left
				// out of the result, although it keeps its new number.
				if(rsRSH.next())
				{
					// The line position from the count sub-select is carried in the id field.
					rsh.setID(rsRSH.getLong(5));
					String strProduct = rsRSH.getString(6) != null ? rsRSH.getString(6) : "";
					strProduct += " ";
					strProduct += rsRSH.getString(7) != null ? rsRSH.getString(7) : "";
					// The location code carries "product code + space + description", with either
					// part empty when NULL, and the row code is set to an empty string.
					rsh.setLocationCode(strProduct);
					rsh.setRowCode("");
					resultRSH.add(rsh);
				}
			}

      }
			catch(Exception e) 
			{
				ExceptionHandlerServer.handle(e);
			}
			finally 
			{
				// Closes everything opened in both phases. A close failure is passed to the
				// handler instead of hiding the result.
				try{
				DbUtils.close(rs, stmt);
				if(updateRSH != null)
					updateRSH.close();
					if(stmtRSH != null)
						stmtRSH.close();
					if(rsRSH != null)
						rsRSH.close();
				}
				catch(Exception e) {ExceptionHandlerServer.handle(e);}
			}
			return (resultRSH);
		}
	
	/**
	 * Checks the view v_lotnumberreceived for the business unit, product and size. Lot numbers are
	 * compared case-insensitively, so "ab12" matches "AB12".
	 */
	@Override
	public boolean isLotReceived(long businessUnitID, long productID, long sizeDefinitionID, String lotNumber) throws ServerArchipelException
	{
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;

  	try
  	{ 	
      stmt = con.prepareStatement("select 1 from v_lotnumberreceived v where v.businessunit = ? and v.product_link_id = ? and v.sizedefinition_link_id = ? and upper(v.lotnumber) = upper(?)");

      stmt.setLong(1, businessUnitID);
      stmt.setLong(2, productID);
      stmt.setLong(3, sizeDefinitionID);
      stmt.setString(4, lotNumber);
      
      rs = stmt.executeQuery();
      
      // Any row means the lot was received, and nothing else is read.
      if(rs.next())
      	return true;
  	}
  	catch (Exception ex)
  	{
      ExceptionHandlerServer.handle(ex);
  	}
  	finally
  	{
      try
      {
        DbUtils.close(rs, stmt);
      }
      catch (Exception ex)
      {
        ExceptionHandlerServer.handle(ex);
      }
  	}    
  	// Reached when no row matched, and also when the handler returns after an error.
  	return false;
	}

	// Adds qty to the given column, the result is never lower than 0
	@Override
	public void updateQuantity(long receiveinstockhistoryID, String column, int qty) throws ServerArchipelException
	{
    // The column name is put into the SQL text while the amount, user, time and id are bound. The
    // user id and timestamp of the row are refreshed too.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try
    {
			// the column name cannot be bound, so only plain identifiers are accepted
			if(column == null || !column.matches("[A-Za-z_][A-Za-z0-9_.]*"))
				throw new IllegalArgumentException("Wrong column : " + column);
			// For example, value 5 with qty -8 gives -3, which is not above 0, so the result is 0;
			// with qty 3 it gives 8. A NULL column value makes both tests unknown, and the case
			// then yields NULL.
			sqlStatement = " update receiveinstockhistory " +
				" set " + column + " =  (case when " +
				column + " + ? " +  " <= 0 then 0 " +
				" when " + column + " + ?" +  " > 0 then " + column + " + ? end ) , " + 
				" timestamp = ?, systemuser_id = ? " +
				" where receiveinstockhistory_id = ? ";
			DbUtils.close(stmt);
      stmt = con.prepareStatement(sqlStatement);

      // The amount is bound three times because the case expression uses it in three places.
      stmt.setInt(1, qty);
      stmt.setInt(2, qty);
      stmt.setInt(3, qty);
      stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(5, getSysUserID());
      stmt.setLong(6, receiveinstockhistoryID);

      stmt.executeUpdate();
    }
    catch(Exception e) {ExceptionHandlerServer.handle(e);}
    finally {DbUtils.close(rs, stmt);}
	}

  //checks if the	stock_room locations have the same row and loction code value
  //true if they are the same and false if not
	@Override
	public boolean checkRowLocation(long stockRoomLocationID, long receiveInStockHistoryID) throws ServerArchipelException
	{
		// -1 stays the result when the lookup returns nothing, so the method returns true only
		// when stockRoomLocationID is itself -1.
		long srlID = -1;
		// Finds the location in the receipt's stock room whose row and location codes equal the
		// receipt's. The receipt id condition comes from the SelectionCriteria.
		String sqlString = " select SRL.stockroomlocation_ID from receiveinstockhistory rsi, stockroomlocation srl\n" +
				" where  SRL.STOCKROOM_ID = RSI.STOCKROOM_ID  AND srl.rowcode=rsi.rowcode and srl.locationcode=rsi.locationcode";
		SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("RSI.RECEIVEINSTOCKHISTORY_ID", 1, Long.valueOf(receiveInStockHistoryID), 9);
    srlID =   ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
		return (srlID == stockRoomLocationID);
	}

	@Override
	public int getAvailableQtyForReceiveHistory(long receiveInStockHistoryID) throws ServerArchipelException
	{
		int qty = 0;
		// Uses the non-unique quantity when primaryid is NULL or 0, and the unique quantity
		// otherwise. Only stock definitions without a customer and with customerowned 'N' are
		// joined, at the location that matches the receipt's stock room, row code and location
		// code.
		String sqlString = " select decode(nvl(rsi.primaryid, 0), 0, sq.qtynonunique, sq.qtyunique)\n" +
			" from receiveinstockhistory    rsi,\n" +
			"      qualitygrade             qg,\n" +
			"      stockdefinitionperitem   sdi,\n" +
			"      stockreservationpergrade srg,\n" +
			"      stockquantity            sq,\n" +
			"      stockroomlocation        srl\n" +
			"\n" +
			" where rsi.qualitygrade_id = qg.qualitygrade_id\n" +
			"   and sdi.stockroom_id = rsi.stockroom_id\n" +
			"   and sdi.product_id = rsi.product_link_id\n" +
			"   and sdi.sizedefinition_id = rsi.sizedefinition_link_id\n" +
			"   \n" +
			"   and nvl(sdi.customer_id, 0) = 0\n" +
			"   and sdi.customerowned = 'N'\n" +
			"   \n" +
			"   and srg.qualitygrade_id = qg.qualitygrade_id\n" +
			"   and srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id\n" +
			"   \n" +
			"   and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id\n" +
			"   and sq.stockroomlocation_id = srl.stockroomlocation_id\n" +
			"   and srl.stockroom_id = rsi.stockroom_id\n" +
			"   and srl.rowcode = rsi.rowcode\n" +
			"   and srl.locationcode = rsi.locationcode\n" +
			" ";
		
		SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("RSI.RECEIVEINSTOCKHISTORY_ID", 1, Long.valueOf(receiveInStockHistoryID), 9);
    // Returns 0 when no stock quantity row matched.
    qty =   ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);

		return qty;
	}

	@Override
	public ArrayList getCollectionForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException
	{
		// Lists not yet exported receipts of one purchase order whose location is flagged for the
		// storage system (exporttostoragesystem = 1), summed per product, size and quality grade.
		// Errors give the list built so far.
		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = new ArrayList();
    String sqlStatement = "";
    try
    {
    	// Product and size use the legacy code when present, else the normal code. A location with
    	// no area code matches any receipt area code.
    	sqlStatement =  " select        poh.purchaseorderheader_id,\n" +
    			"       rsh.purchaseordernumber,\n " +
    			"      rsh.product_link_id,\n" +
    			"       (select case\n" +
    			"                 when (p.legacyproductcode is null) then\n" +
    			"                  p.code\n" +
    			"                 else\n" +
    			"                  p.legacyproductcode\n" +
    			"               end\n" +
    			"          from product p\n" +
    			"         where p.product_id = rsh.product_link_id),\n" +
    			"       (select pd.description\n" +
    			"          from product_desc pd\n" +
    			"         where pd.product_id = rsh.product_link_id\n" +
    			"           and pd.language_id = ?),\n" +
    			"       rsh.sizedefinition_link_id,\n" +
    			"       (select case\n" +
    			"                 when (sz.legacysizecode is null) then\n" +
    			"                  sz.code\n" +
    			"                 else\n" +
    			"                  sz.legacysizecode\n" +
    			"               end\n" +
    			"          from sizedefinition sz\n" +
    			"         where sz.sizedefinition_id = rsh.sizedefinition_link_id),\n" +
    			"       q.priority,\n" +
    			"       q.code,\n" +
    			"       (select sup.suppliernumber\n" +
    			"          from supplier sup\n" +
    			"         where sup.supplier_id = poh.supplier_id),\n" +
    			"       poh.remark,\n" +
    			"       sum(rsh.quantity)\n " +
    			"  from receiveinstockhistory rsh,\n" +
    			"       stockroomlocation     sl,\n" +
    			"       stockroom             s,\n" +
    			"       purchaseorderheader   poh,\n" +
    			"       qualitygrade          q\n" +
    			" where rsh.stockroom_id = s.stockroom_id\n" +
    			"   and sl.stockroom_id = s.stockroom_id\n" +
    			"   and rsh.purchaseordernumber = ?\n" +
    			"   and rsh.exportedtostoragesystem is null\n" +
    			"   and sl.rowcode = rsh.rowcode\n" +
    			"   and sl.locationcode = rsh.locationcode\n" +
    			"   and ((sl.areacode = rsh.areacode) or sl.areacode is null)\n" +
    			"   and sl.exporttostoragesystem = ?\n" +
    			"   and poh.purchaseordernumber = rsh.purchaseordernumber\n" +
    			"   and rsh.qualitygrade_id = q.qualitygrade_id " +
    			" group by " +
    			"          poh.purchaseorderheader_id, poh.supplier_id,\n" +
    			"          rsh.purchaseordernumber,\n" +
    			"          poh.remark,\n" +
    			"          rsh.product_link_id,\n" +
    			"          rsh.sizedefinition_link_id,\n" +
    			"          q.priority,\n" +
    			"          q.code";

			stmt = con.prepareStatement(sqlStatement);
 			int idx = 1;
			// Bind order follows the SQL text: the description language sub-select first, then the
			// purchase order number, then the export flag value 1.
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, purchaseOrderNo);
			stmt.setLong(idx++, 1);
			rs = stmt.executeQuery();
			result = new ArrayList();
			while(rs.next())
			{
 			idx = 1;
 			ReceiveInStockHistory rsh = new ReceiveInStockHistory();

 			// One header stub is built per row and holds the supplier number and remark.
 			PurchaseOrderHeader poh = new PurchaseOrderHeader(rs.getLong(idx++));

							rsh.setPurchaseOrderNumber(rs.getLong(idx++));
							rsh.setProduct(new Product(rs.getLong(idx++)));

							rsh.getProduct().setCode(rs.getString(idx++));

							// The description is stored under the session's current language, the
							// same one used in the query.
							rsh.getProduct().addDescription(new DescriptionObject('X',
										 getSession().getCurrentLanguage(), rs.getString(idx++)));

							rsh.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));

							rsh.getSizeDefinition().setCode(rs.getString(idx++));

								rsh.setQualityGrade(new QualityGrade());

								rsh.getQualityGrade().setPriority(rs.getInt(idx++));

								rsh.getQualityGrade().setCode(rs.getString(idx++));

								poh.setSupplier(new Supplier());

								poh.getSupplier().setSupplierNumber(rs.getInt(idx++));

								poh.setRemark(rs.getString(idx++));

								// The last column, sum(rsh.quantity), is stored through
								// setExportBatchnumber on the header.
								poh.setExportBatchnumber(rs.getInt(idx++));

								rsh.setPurchaseOrderHeader(poh);

								result.add(rsh);
    	}
		}
    catch(Exception e) {ExceptionHandlerServer.handle(e);}
    finally {DbUtils.close(rs, stmt);}
    return (result);
	}

	@Override
	public boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException
	{
		// True when at least one not yet exported receipt of this header sits in the header's own
		// stock room at a location flagged for the storage system. Errors give false.
		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = "";
    try
    {
    	// Unlike the export list query, a NULL location area code matches here only when the
    	// receipt's area code is NULL too.
    	sqlStatement = "select count(1)\n" +
    			"  from purchaseorderheader poh, receiveinstockhistory ris, stockroomlocation srl\n" +
    			" where ris.stockroom_id = poh.stockroom_id\n" +
    			"   and ris.purchaseordernumber = poh.purchaseordernumber\n" +
    			"   and srl.stockroom_id = ris.stockroom_id\n" +
    			"   and ((srl.areacode = ris.areacode) or\n" +
    			"       (srl.areacode is null and ris.areacode is null))\n" +
    			"   and srl.rowcode = ris.rowcode\n" +
    			"   and srl.locationcode = ris.locationcode\n" +
    			"   and srl.exporttostoragesystem = 1\n" +
    			"   and ris.exportedtostoragesystem is null\n" +
    			"   and poh.purchaseorderheader_id = ?";


			stmt = con.prepareStatement(sqlStatement);
 			int idx = 1;
			stmt.setLong(idx++, purchaseOrderID);
			rs = stmt.executeQuery();
			if(!rs.next()) return (false);	
			return(rs.getInt(1) > 0);
		}
    catch(Exception e) {ExceptionHandlerServer.handle(e);return(false);}
    finally {DbUtils.close(rs, stmt);}
	}

	@Override
	public void updateForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException
	{
		// Sets exportedtostoragesystem to the current time on every receipt of the purchase order
		// number whose mark is still NULL. Marked rows then drop out of the two export queries,
		// which both filter on that NULL.
		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try
    {
    	// The where clause filters only on purchase order number and the NULL export mark, with no
    	// location condition.
    	sqlStatement = 	"update receiveinstockhistory set exportedtostoragesystem = ?, " +
    			"systemuser_id = ?, timestamp = ? where purchaseordernumber = ? and exportedtostoragesystem is null ";

			stmt = con.prepareStatement(sqlStatement);
 			int idx = 1;
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, purchaseOrderNo);
			
			stmt.executeUpdate();
		}
    catch(Exception e) {ExceptionHandlerServer.handle(e);}
    finally {DbUtils.close(stmt);}
	}

  @Override
  public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID)
  	throws ServerArchipelException
  {
  	// Lists purchase order lines that have a receipt at the given location, grade, product and
  	// size, received in the last 14 days and not checked out completely (value 0). Errors give
  	// null.
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
  	ArrayList<DTOPurchaseOrderInformation> list = new ArrayList<DTOPurchaseOrderInformation>();
  	try
  	{

			// The three description sub-selects come before the exists clause in the text, so
			// their language parameters are bound first.
			String sqlStatement = " select " +
				" 		       pol.purchaseorderline_id, " +
				"       poh.purchaseordernumber, " +
				"       pol.uniqueitem, " + 		
				"       pol.prewashbysupplier, " +
				"				pol.modification1_id, " +
				"       (select m.code " +
				"          from modification m " +
				"         where m.modification_id = pol.modification1_id), " +
				PersistenceDelegate.getCFsDescriptionSubSelect("pol.modification1_id", "modification") + ", " +
				"				pol.modification2_id, " +
				"       (select m.code " +
				"          from modification m " +
				"         where m.modification_id = pol.modification2_id), " +
				PersistenceDelegate.getCFsDescriptionSubSelect("pol.modification2_id", "modification") + ", " +
				"				pol.modification3_id, " +
				"       (select m.code " +
				"          from modification m " +
				"         where m.modification_id = pol.modification3_id), " +
				PersistenceDelegate.getCFsDescriptionSubSelect("pol.modification3_id", "modification") + ", " +
				"       pol.timestamp, " +
				"       pol.systemuser_id " +
				"  from stockreservationpergrade srg, " +
				"       purchaseorderline        pol, " +
				"       purchaseorderheader      poh " +
				" where poh.purchaseorderheader_id = pol.purchaseorderheader_id " + 
				"   and exists " +
				" (select 1 " +
				"          from receiveinstockhistory ris " +
				"         where ris.stockroomlocation_id = ? " +
				"           and ris.stockreservationpergrade_id = " +
				"               srg.stockreservationpergrade_id " +
				"           and pol.purchaseorderline_id = ris.purchaseorderline_id " +
				"           and ris.qualitygrade_id = ? " +
				"           and ris.product_link_id = ? " +
				"           and ris.sizedefinition_link_id = ? " +
				"           and ris.checkedoutcompletely = ? " +
				"           and ris.receivedate >= ? )\n";

    	stmt = con.prepareStatement(sqlStatement);
    	
    	int index = 1;
    	// Three language binds, one for each modification description.
    	stmt.setLong(index++, getSession().getCurrentLanguage().getID());
    	stmt.setLong(index++, getSession().getCurrentLanguage().getID());
    	stmt.setLong(index++, getSession().getCurrentLanguage().getID());
    	stmt.setLong(index++, stockroomLocationID);
    	stmt.setLong(index++, qualityGradeID);
    	stmt.setLong(index++, productID);
    	stmt.setLong(index++, sizeDefinitionID);
    	// 0 is the "not checked out completely" value that createOrStore and the update methods
    	// set.
    	stmt.setInt(index++, 0);
    	// Cut-off is today minus 14 days, compared against receivedate with >=.
    	stmt.setDate(index++, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -14));
    	
    	rs = stmt.executeQuery();

    	DTOPurchaseOrderInformation line;
			while (rs.next())
			{
				index = 1;
				line = new DTOPurchaseOrderInformation();
				line.setID(rs.getLong(index++));
				line.setPurchaseOrderNumber(rs.getLong(index++));
				line.setUniqueItem("Y".equals(rs.getString(index++)));
				// Prewash is true only for the value 1, and unique item only for "Y".
				line.setPrewashedBySupplier(1 == rs.getInt(index++));
				
				// Each modification becomes a DTOCode of id, code and description. A NULL
				// modification id reads as 0.
				line.setModification1(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				line.setModification2(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				line.setModification3(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				
				line.setTimestamp(rs.getTimestamp(index++));
				line.setSystemUserID(rs.getLong(index++));
				list.add(line);
			}
			
			return list;
  	} catch (Exception sqle)
  	{
  		ExceptionHandlerServer.handle(sqle);
    }
 		finally
 		{
 			DbUtils.close(rs, stmt);
		}
  	  	
  	return null;
  }

  @Override
  public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID,
  	boolean checkLineNotComplete, boolean loadPreparedQuantity, int typeOfMerchandise) throws ServerArchipelException
  {
  	// Returns receipts at one location for one reservation and one purchase order line, oldest
  	// receive date first. The prepared quantity is added only when asked for. Errors give null.
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
  	ArrayList<DTOCheckinMonitorCorrections> list = new ArrayList<DTOCheckinMonitorCorrections>();
  	try
  	{

			// For type of merchandise 4 the emblem preparation sum is added to the work order
			// preparation sum. If either sum is NULL the total is NULL, and the prepared quantity
			// is then left unset.
			String sqlStatement = " select  " +
				"		   		   ris.receiveinstockhistory_id,  " +
				" 		 ris.receivedate, " +
				"       ris.purchaseordernumber, " +
				"       ris.supplierdelnotenumber, " +
				"       ris.receiptnumber, " +
				"       ris.quantity, " +
				"       ris.lotnumber, " +
				"       ris.timestamp, " +
				"       ris.systemuser_id " +
				(loadPreparedQuantity ? ", (select sum(wolp.qtyprepared)\r\n" + 
				" from workorderlinepreparation wolp\r\n" + 
				" where wolp.receiveinstockhistory_id = ris.receiveinstockhistory_id) \r\n" + 
				(typeOfMerchandise == 4 ? 
					" +  (select sum(wolep.qtyprepared)\r\n" + 
					"  from workorderlineemblemprep wolep\r\n" + 
					" where wolep.receiveinstockhistory_id = ris.receiveinstockhistory_id) \r\n" : "") : "") +
				" from receiveinstockhistory    ris, " +
				"       stockreservationpergrade srg, " +
				"       purchaseorderline        pol " +
				" where ris.stockroomlocation_id = ? " +
				"   and ris.stockreservationpergrade_id = srg.stockreservationpergrade_id " + 
				"   and pol.purchaseorderline_id = ris.purchaseorderline_id " +
				"   and ris.stockreservationpergrade_id = ? " + 
				"   and pol.purchaseorderline_id = ? " + (checkLineNotComplete ? "	 and ris.checkedoutcompletely = ? " : "") + " order by ris.receivedate ";

    	stmt = con.prepareStatement(sqlStatement);
    	
    	int index = 1;
    	stmt.setLong(index++, stockroomLocationID);
    	stmt.setLong(index++, stockReservationPerGradeID);
    	stmt.setLong(index++, purchaseOrderLineID);
    	// The optional filter adds one placeholder, so the bind count is three or four to match
    	// the SQL text.
    	if (checkLineNotComplete) stmt.setInt(index++, 0);

    	rs = stmt.executeQuery();

    	DTOCheckinMonitorCorrections line;
			while (rs.next())
			{
				index = 1;
				line = new DTOCheckinMonitorCorrections();
				line.setID(rs.getLong(index++));
				// getDate keeps only the date part of receivedate.
				line.setCheckinDate(rs.getDate(index++));
				line.setPurchaseOrderNumber(rs.getLong(index++));
				line.setSupplierReferenceNumber(rs.getString(index++));
				line.setReceiptNumber(rs.getLong(index++));
				line.setQTYCheckedIn(rs.getInt(index++));
				line.setLotNumber(rs.getString(index++));
				line.setTimestamp(rs.getTimestamp(index++));
				line.setSystemUserID(rs.getLong(index++));
				if (loadPreparedQuantity)
				{
					// wasNull keeps a NULL total from being stored as 0.
					int qtyPrepared = rs.getInt(index++);
					if (!rs.wasNull())
						line.setQTYPrepared(qtyPrepared);
				}
				
				// -999 marks "no correction entered yet", the same unset value used elsewhere in
				// this class.
				line.setQTYToCorrect(-999);

				list.add(line);
			}
			
			return list;
  	} catch (Exception sqle)
  	{
  		ExceptionHandlerServer.handle(sqle);
    }
 		finally
 		{
 			DbUtils.close(rs, stmt);
		}
  	  	
  	return null;
  }

  @Override
  public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID,
  	long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException
  {
  	// Lists work order lines backordered against one purchase order line that has an open receipt
  	// from the last 14 days. For type 4 it also lists emblem lines. Lines with nothing left are
  	// dropped, and errors give null.
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
  	ArrayList<DTOCheckinMonitorLinkedWOLines> list = new ArrayList<DTOCheckinMonitorLinkedWOLines>();
  	try
  	{

			// Work orders with origin 12 are excluded here, and getCheckinPutAwayLines selects
			// only that origin. Normal rows have NULL in column 4 and emblem rows NULL in column
			// 3, so union can merge both shapes.
			String sqlStatement = 
				"select wo.workorder_id,\r\n" + 
				"       wo.workordernumber,\r\n" + 
				"       wol.workorderline_id, null,\r\n" + 
				"       cu.customernumber,\r\n" + 
				"       cu.name,\r\n" + 
				"       cr.ranking,\r\n" + 
				"       wo.neededdate,\r\n" + 
				"       wo.expectedcompletedate,\r\n" + 
				"       wo.workorderprinted,\r\n" + 
				"       (boe.quantityordered - boe.quantityfilled) qtyBackorder,\r\n" + 
				"       nvl((select sum(wolp.qtyprepared - wolp.qtyfilled)\r\n" + 
				"             from workorderlinepreparation wolp, receiveinstockhistory rsh\r\n" + 
				"            where wolp.receiveinstockhistory_id =\r\n" + 
				"                  rsh.receiveinstockhistory_id\r\n" + 
				"              and rsh.purchaseorderline_id = pol.purchaseorderline_id\r\n" +
				"							and wolp.workorderline_id = wol.workorderline_id),\r\n" + 
				"           0) qtyPrepared\r\n" + 
				"  from stockreservationpergrade  srg,\r\n" + 
				"       purchaseorderline         pol,\r\n" + 
				"       BackOrderPurchaseOrderWOL bopo,\r\n" + 
				"       purchaseorderlinedetail pold,\r\n" + 
				"       BackOrderExecutionWOL   boe,\r\n" + 
				"       BackOrderWOL            bol,\r\n" + 
				"       workorderline           wol, \r\n" + 
				"       workorder wo\r\n" + 
				"  left outer join customer cu\r\n" + 
				"    on wo.customer_link_id = cu.customer_id\r\n" + 
				"  left outer join customerranking cr\r\n" + 
				"    on cu.customerranking_id = cr.customerranking_id\r\n" + 
				" where pol.purchaseorderline_id = pold.purchaseorderline_id\r\n" + 
				"   and bopo.purchaseorderlinedetail_id = pold.purchaseorderlinedetail_id\r\n" + 
				"   and boe.backorderexecutionwol_id = bopo.backorderexecutionwol_id\r\n" + 
				"   and boe.quantityordered - boe.quantityfilled >= 0\r\n" + 
				"   and bol.backorderwol_id = boe.backorderwol_id\r\n" + 
				"   and wol.workorderline_id = bol.workorderline_id\r\n" + 
				"   and wo.workorder_id = wol.workorder_id\r\n" + 
				"   and wo.origin != ?\r\n" + 
				"   and exists\r\n" + 
				"  (select 1 from receiveinstockhistory ris\r\n" + 
				"         where ris.stockroomlocation_id = ?\r\n" + 
				"      and ris.stockreservationpergrade_id = srg.stockreservationpergrade_id\r\n" + 
				"      and pol.purchaseorderline_id = ris.purchaseorderline_id\r\n" + 
				"      and ris.receivedate >= ?\r\n" + 
				"      and ris.checkedoutcompletely = ?)\r\n" + 
				"   and srg.stockreservationpergrade_id = ?\r\n" + 
				"   and pol.purchaseorderline_id = ?\r\n" +

				(typeOfMerchandise != 4 ? "" : 
					"union\r\n" + 
					"select wo.workorder_id,\r\n" + 
					"       wo.workordernumber,\r\n" + 
					"       null, wole.workorderlineemblem_id,\r\n" + 
					"       cu.customernumber,\r\n" + 
					"       cu.name,\r\n" + 
					"       cr.ranking,\r\n" + 
					"       wo.neededdate,\r\n" + 
					"       wo.expectedcompletedate,\r\n" + 
					"       wo.workorderprinted,\r\n" + 
					"       boee.quantityordered - boee.quantityfilled qtyBackorder,\r\n" + 
					"       nvl((select sum(wolep.qtyprepared - wolep.qtyfilled)\r\n" + 
					"             from workorderlineemblemprep wolep, receiveinstockhistory rsh\r\n" + 
					"            where wolep.receiveinstockhistory_id =\r\n" + 
					"                  rsh.receiveinstockhistory_id\r\n" + 
					"              and rsh.purchaseorderline_id = pol.purchaseorderline_id\r\n" +
					"							and wolep.workorderlineemblem_id = wole.workorderlineemblem_id),\r\n" + 
					"           0) qtyPrepared\r\n" + 
					"  from stockreservationpergrade  srg,\r\n" + 
					"       purchaseorderline         pol,\r\n" + 
					"       BackOrderPurchaseOrderWOLE bopoe,\r\n" + 
					"       purchaseorderlinedetail pold,\r\n" + 
					"       BackOrderExecutionWOLE   boee,\r\n" + 
					"       BackOrderWOLE            bole,\r\n" + 
					"       workorderlineemblem           wole, \r\n" + 
					"        workorderline          wol, \r\n" + 
					"       workorder wo\r\n" + 
					"  left outer join customer cu\r\n" + 
					"    on wo.customer_link_id = cu.customer_id\r\n" + 
					"  left outer join customerranking cr\r\n" + 
					"    on cu.customerranking_id = cr.customerranking_id\r\n" + 
					" where pol.purchaseorderline_id = pold.purchaseorderline_id\r\n" + 
					"   and bopoe.purchaseorderlinedetail_id = pold.purchaseorderlinedetail_id\r\n" + 
					"   and boee.backorderexecutionwole_id = bopoe.backorderexecutionwole_id\r\n" + 
					"   and boee.quantityordered - boee.quantityfilled >= 0\r\n" + 
					"   and bole.backorderwole_id = boee.backorderwole_id\r\n" + 
					"   and wole.workorderlineemblem_id = bole.workorderlineemblem_id\r\n" + 
					"   and wole.workorderline_id = wol.workorderline_id\r\n" + 
					"   and wo.workorder_id = wol.workorder_id\r\n" + 
					"   and wo.origin != ?\r\n" + 
					"   and exists\r\n" + 
					"  (select 1 from receiveinstockhistory ris\r\n" + 
					"         where ris.stockroomlocation_id = ?\r\n" + 
					"      and ris.stockreservationpergrade_id = srg.stockreservationpergrade_id\r\n" + 
					"      and pol.purchaseorderline_id = ris.purchaseorderline_id\r\n" + 
					"      and ris.receivedate >= ?\r\n" + 
					"      and ris.checkedoutcompletely = ?)\r\n" + 
					"   and srg.stockreservationpergrade_id = ?\r\n" + 
					"   and pol.purchaseorderline_id = ?");

    	stmt = con.prepareStatement(sqlStatement);
    	
    	int index = 1;
    	// The second half of the union repeats the same six placeholders, so the same values are
    	// bound again in the same order when type is 4.
    	stmt.setInt(index++, 12);
    	stmt.setLong(index++, stockroomLocationID);
    	stmt.setDate(index++, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -14));
    	stmt.setInt(index++, 0);
    	stmt.setLong(index++, stockReservationPerGradeID);
    	stmt.setLong(index++, purchaseOrderLineID);
			if (typeOfMerchandise == 4)
			{
		    	stmt.setInt(index++, 12);
		    	stmt.setLong(index++, stockroomLocationID);
		    	stmt.setDate(index++, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -14));
		    	stmt.setInt(index++, 0);
		    	stmt.setLong(index++, stockReservationPerGradeID);
		    	stmt.setLong(index++, purchaseOrderLineID);
			}
    	
    	rs = stmt.executeQuery();

    	DTOCheckinMonitorLinkedWOLines line;
			while (rs.next())
			{
				index = 1;
				line = new DTOCheckinMonitorLinkedWOLines();
				// The id field holds the work order id.
				line.setID(rs.getLong(index++));
				line.setWorkOrderNumber(rs.getLong(index++));
				// getLong turns the NULL placeholder column into 0, so an emblem row has work
				// order line id 0 and a normal row has emblem id 0.
				line.setWorkOrderLineID(rs.getLong(index++));
				line.setWorkOrderLineEmblemID(rs.getLong(index++));
				line.setCustomerNumber(rs.getLong(index++));
				line.setCustomerName(rs.getString(index++));
				line.setCustomerRanking(rs.getString(index++));
				line.setReqDeliveryDate(rs.getDate(index++));
				line.setExpDeliveryDate(rs.getDate(index++));
				line.setPrinted("Y".equals(rs.getString(index++)));

				int qtyBackorder = rs.getInt(index++);
				int qtyToPrepare = rs.getInt(index++);
				// For example, backorder 10 with 4 prepared gives 6, and backorder 3 with 5
				// prepared gives 2 because of the absolute value.
				line.setQtyOrdered(Math.abs(qtyBackorder - qtyToPrepare));
				
				line.setQtyToPrepare(-999);
				// A result of 0 means nothing left to prepare, so the line is skipped.
				if (line.getQtyOrdered() > 0)
					list.add(line);
			}
			
			return list;
  	} catch (Exception sqle)
  	{
  		ExceptionHandlerServer.handle(sqle);
    }
 		finally
 		{
 			DbUtils.close(rs, stmt);
		}
  	  	
  	return null;
  }

  @Override
  public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID)
  	throws ServerArchipelException
  {
  	// Lists work order lines of origin 12 linked through backorders to purchase order lines that
  	// have an open receipt from the last 14 days at the location, for one reservation. Errors give
  	// null.
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
  	ArrayList<DTOCheckinMonitorReplenishment> list = new ArrayList<DTOCheckinMonitorReplenishment>();
  	try
  	{

			// The receipt table is joined directly and not through exists, so a work order line is
			// returned once for each matching receipt row.
			String sqlStatement = "select wo.workorder_id,\r\n" + 
				"       wo.workordernumber,\r\n" + 
				"       wol.workorderline_id,\r\n" + 
				"       cu.customernumber,\r\n" + 
				"       cu.name,\r\n" + 
				"       cr.ranking,\r\n" + 
				"       wo.requestdate,\r\n" + 
				"       wo.customerowned,\r\n" + 
				"       wol.quantityordered,\r\n" + 
				"       wol.quantitycancelled,\r\n" + 
				"       wol.quantityfilled,\r\n" + 
				"			 wol.requestedgrade_id,\r\n" + 
				"       (select q.code\r\n" + 
				"          from qualityGrade q\r\n" + 
				"         where q.qualityGrade_id = wol.requestedgrade_id),\r\n" + 
				PersistenceDelegate.getCFsDescriptionSubSelect("wol.requestedgrade_id", "qualityGrade") + ",\r\n" + 
				"       pol.purchaseorderline_id,\r\n" + 
				"			 bopo.backorderexecutionwol_id,\r\n" + 
				"			 boe.backorderwol_id, \r\n" + 
				"			 wo.workorder_id \r\n" + 
				"  from stockreservationpergrade  srg,\r\n" + 
				"       receiveinstockhistory     ris,\r\n" + 
				"       purchaseorderline         pol,\r\n" + 
				"       BackOrderPurchaseOrderWOL bopo,\r\n" + 
				"       purchaseorderlinedetail   pold,\r\n" + 
				"       BackOrderExecutionWOL     boe,\r\n" + 
				"       BackOrderWOL              bol,\r\n" + 
				"       workorderline             wol,\r\n" + 
				"       workorder                 wo\r\n" + 
				"  left outer join customer cu\r\n" + 
				"    on wo.customer_link_id = cu.customer_id\r\n" + 
				"  left outer join customerranking cr\r\n" + 
				"    on cu.customerranking_id = cr.customerranking_id\r\n" + 
				" where pol.purchaseorderline_id = pold.purchaseorderline_id\r\n" + 
				"   and pol.purchaseorderline_id = ris.PurchaseOrderLine_ID\r\n" +
				"   and bopo.purchaseorderlinedetail_id = pold.purchaseorderlinedetail_id\r\n" + 
				"   and boe.backorderexecutionwol_id = bopo.backorderexecutionwol_id\r\n" + 
				"   and boe.quantityordered - boe.quantityfilled >= 0\r\n" + 
				"   and bol.backorderwol_id = boe.backorderwol_id\r\n" + 
				"   and wol.workorderline_id = bol.workorderline_id\r\n" + 
				"   and wo.workorder_id = wol.workorder_id\r\n" + 
				"   and wo.origin = ?\r\n" +
				"   and ris.stockroomlocation_id = ? \r\n" + 
				"   and ris.stockreservationpergrade_id = srg.stockreservationpergrade_id\r\n" + 
				"   and pol.purchaseorderline_id = ris.purchaseorderline_id\r\n" + 
				"   and ris.receivedate >= ?\r\n" + 
				"   and ris.checkedoutcompletely = ?\r\n" + 
				"   and srg.stockreservationpergrade_id = ? ";

    	stmt = con.prepareStatement(sqlStatement);
    	
    	int index = 1;
    	// The grade description sub-select precedes the other placeholders in the text, so the
    	// language is bound first.
    	stmt.setLong(index++, getSession().getCurrentLanguage().getID());
    	stmt.setInt(index++, 12);
    	stmt.setLong(index++, stockroomLocationID);
    	stmt.setDate(index++, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -14));
    	stmt.setInt(index++, 0);
    	stmt.setLong(index++, stockReservationPerGradeID);
    	
    	rs = stmt.executeQuery();

    	DTOCheckinMonitorReplenishment line;
			while (rs.next())
			{
				index = 1;
				line = new DTOCheckinMonitorReplenishment();
				line.setID(rs.getLong(index++));
				line.setWorkOrderNumber(rs.getLong(index++));
				line.setWorkOrderLineID(rs.getLong(index++));
				line.setCustomerNumber(rs.getLong(index++));
				line.setCustomerName(rs.getString(index++));
				line.setCustomerRanking(rs.getString(index++));
				line.setOrderDate(rs.getDate(index++));
				line.setCustomerOwned("Y".equals(rs.getString(index++)));
				line.setReplenishmentQty(rs.getInt(index++));
				line.setCancelledQty(rs.getInt(index++));
				line.setPutAwayQty(rs.getInt(index++));
				// -999 marks "no put-away quantity entered yet".
				line.setToPutAwayQty(-999);
				// The put-away grade is the work order line's requested grade, as id, code and
				// description.
				line.setPutAwayGrade(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				line.setPurchaseOrderLineID(rs.getLong(index++));
				line.setBackOrderExecutionWolID(rs.getLong(index++));
				line.setBackOrderWolID(rs.getLong(index++));
				// Reads the work order id a second time from the last column; the first column
				// already went into the id field.
				line.setWorkOrderID(rs.getLong(index++));

				list.add(line);
			}
			
			return list;
  	} catch (Exception sqle)
  	{
  		ExceptionHandlerServer.handle(sqle);
    }
 		finally
 		{
 			DbUtils.close(rs, stmt);
		}
  	  	
  	return null;
  }

	@Override
	public void updateCheckedOutCompletely(long receiveInStockHistoryID, int checkedOutCompletely) throws ServerArchipelException
	{
		// Sets the checked-out state of one receipt and stamps the session user and the current
		// time. An id with no row changes nothing and raises nothing.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = " update receiveinstockhistory rish " +
				"   set rish.checkedoutcompletely = ?, " +
				"       rish.systemuser_id = ?, " +
				"       rish.timestamp = ? " +
				" where rish.receiveinstockhistory_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// The int is bound with setLong, which the numeric column takes.
			stmt.setLong(1, checkedOutCompletely);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, receiveInStockHistoryID);
			stmt.executeUpdate();
		}
		catch(Exception e) {ExceptionHandlerServer.handle(e);}
		finally {DbUtils.close(stmt);}
	}

	@Override
	public void updateCheckedOutCompletelyForMoveStock(long stockRoomLocationID, long stockReservationPerGradeID,
		int newCheckedOutCompletely) throws ServerArchipelException
	{
		// Moves the checked-out state of receipts at one location and reservation from 0 to the
		// given value. Only receipts of transaction types 1000 and 1001 from the last 14 days are
		// changed.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = " update receiveinstockhistory rish " +
				"   set rish.checkedoutcompletely = ?, " +
				"       rish.systemuser_id = ?, " +
				"       rish.timestamp = ? " +
				" where rish.stockroomlocation_id = ? " +
				"   and rish.stockreservationpergrade_id = ? " +
				"   and rish.receivedate >= ? " +
				"   and rish.transactiontype_id in (?, ?) " +
				"   and rish.checkedoutcompletely = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, newCheckedOutCompletely);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, stockRoomLocationID);
			stmt.setLong(index++, stockReservationPerGradeID);
			stmt.setDate(index++, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -14));
			stmt.setLong(index++, 1000L);
			stmt.setLong(index++, 1001L);
			// Only rows still at 0 are changed, so a second call with the same arguments updates
			// nothing more.
			stmt.setInt(index++, 0);
			stmt.executeUpdate();
		}
		catch(Exception e) {ExceptionHandlerServer.handle(e);}
		finally {DbUtils.close(stmt);}
	}

	@Override
	public ReceiveInStockHistory getReceiveInStockHistoryForIssueSDO(long purchaseOrderLineID, long srgID,
		long checkInLocationID) throws ServerArchipelException
	{
		// Finds a receipt for the purchase order line, reservation and check-in location, with
		// only its id and receive date filled. It returns null when none matches or on error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ReceiveInStockHistory rish = null;
		try
		{
			String sqlStatement = "select RISH.RECEIVEINSTOCKHISTORY_ID, RISH.RECEIVEDATE \n" +
				"  from RECEIVEINSTOCKHISTORY RISH \n" +
				" where RISH.PURCHASEORDERLINE_ID = ? \n" +
				"   and RISH.STOCKRESERVATIONPERGRADE_ID = ? \n" +
				"   and RISH.STOCKROOMLOCATION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, purchaseOrderLineID);
			stmt.setLong(index++, srgID);
			stmt.setLong(index++, checkInLocationID);
			rs = stmt.executeQuery();
			// The query has no order by, so when several receipts match, the first row returned by
			// the database is used.
			if(rs.next())
			{
				index = 1;
				rish = new ReceiveInStockHistory(rs.getLong(index++));
				rish.setReceiveDate(rs.getTimestamp(index++));
			}
		}
		catch(Exception e) {ExceptionHandlerServer.handle(e);}
		finally {DbUtils.close(rs, stmt);}
		return (rish);
	}

}
