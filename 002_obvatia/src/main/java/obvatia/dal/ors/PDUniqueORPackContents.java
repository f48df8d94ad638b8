/*
 * Persists pack-contents rows of a uniquely identified pack in the UNIQUEORPACKCONTENTS table, and
 * runs the assembly steps that fill such a pack. The constructor hands the inherited persistence
 * code its insert, update, delete, single-row select and lock statements; loadInfo, getCollection
 * and createOrStore read and bind the 13 columns in the same fixed order those statements use.
 * Assembly adds or increases contents rows, links scanned items through
 * UNIQUEORPACKUNIQUECONTENTS, moves each item to a new stay and records a scan, and
 * stopAssembleORPackContents undoes all of that for a whole pack. The lot-number checks and the
 * assembly overview query run against read-only views and pack definition tables, all through the
 * connection of the current Transaction.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.UniqueORPackContents;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDescription;
import obvatia.dto.ors.DTOAssemblePackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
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
 * Repository delegate typed on UniqueORPackContents; the base class runs the SQL set up in the
 * constructor and calls back into loadInfo, create and store with statements already prepared.
 */
@Repository
@SuppressWarnings({"unchecked", "cast"})
public final class PDUniqueORPackContents 
	extends PersistenceDelegate<UniqueORPackContents> 
	implements IPDUniqueORPackContents  {

	/**
	 * Instantiates a new pD unique or pack contents.
	 */
	public PDUniqueORPackContents()  {
		// These inherited fields must be set before any base-class operation runs, because the
		// base class prepares its statements from them.
		CREATE = PDUniqueORPackContents.getSQLInsert();
		STORE = PDUniqueORPackContents.getSQLUpdate();
		REMOVE = PDUniqueORPackContents.getSQLDelete();
		LOAD = PDUniqueORPackContents.getSQLSelectOneRecord();
		// Row-lock query used by the inherited update path; it reads the stored user ID and
		// timestamp of the row.
		LOCK_AND_GET_UPD_INFO =	PDUniqueORPackContents.getLockAndGetUpdateInfo();

	}
	 /**
 	  * Gets the collection.
 	  * 
 	  * @param selCrit the sel crit
 	  * 
 	  * @return the collection
 	  * 
 	  * @throws ServerArchipelException the server archipel exception
 	  */
 	@Override
 	public ArrayList getCollection(
 		SelectionCriteria selCrit)
 		throws  ServerArchipelException {
   		// The connection belongs to the current Transaction, so only the statement and result set
   		// are closed in the finally block.
   		Connection con = Transaction.getConnection();
	
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The base query ends in "where 0=0", so any extra condition can be appended with a
			// leading AND without checking whether a WHERE clause already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(selCrit);
			if (sqlWhere != null) {
				sqlStatement = 
					sqlStatement + " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when a condition was added, since the bare base query
				// has no placeholders.
				this.doBindVariables(stmt, selCrit);
			} 
			rs = stmt.executeQuery();
			// The driver's fetch size serves only as the list's starting capacity; the list still
			// grows to hold every row.
			al = new ArrayList(rs.getFetchSize());
			int index;
			long id;
			while (rs.next()) {
				// The index restarts at 1 for each row and walks the columns in the order of
				// getSQLSelectAll, so adding a column there means adding a read here at the same
				// position.
				index = 1;
				id = rs.getLong(index++);
				UniqueORPackContents uniqueorpackcontents = new UniqueORPackContents(id);
				id = rs.getLong(index++);
				// wasNull must be checked right after getLong, because getLong returns 0 for a SQL
				// NULL; a NULL foreign key becomes a null reference instead of an object with ID
				// 0.
				if (rs.wasNull()) {
					uniqueorpackcontents.setUniqueItem(null);
				} else {
					// Only the ID is filled in; the referenced item is not loaded here.
					uniqueorpackcontents.setUniqueItem(new UniqueItemNonPool(id));
				}
				uniqueorpackcontents.setPackSequence(rs.getInt(index++));
				uniqueorpackcontents.setRowNumber(rs.getInt(index++));
				uniqueorpackcontents.setPositionNumber(rs.getInt(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					uniqueorpackcontents.setProduct(null);
				} else {
					uniqueorpackcontents.setProduct(new Product(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					uniqueorpackcontents.setSizeDefinition(null);
				} else {
					uniqueorpackcontents.setSizeDefinition(new SizeDefinition(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					uniqueorpackcontents.setFinishingMethod(null);
				} else {
					uniqueorpackcontents.setFinishingMethod(new FinishingMethod(id));
				}
				uniqueorpackcontents.setRemark(rs.getString(index++));
				uniqueorpackcontents.setLotNumber(rs.getString(index++));
				uniqueorpackcontents.setQtyNonUnique(rs.getInt(index++));
				uniqueorpackcontents.setSystemUserID(rs.getLong(index++));
				uniqueorpackcontents.setTimestamp(rs.getTimestamp(index++));
				al.add(uniqueorpackcontents);
			}			
		} catch (Exception e) {
				// Failures during the query or the row mapping are passed to the shared server
				// handler rather than thrown directly.
				ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			} // finally
		} // end try - finally
		return al;
 	}
	/**
 	  * Load info.
 	  * 
 	  * @param stmt the stmt
 	  * @param po the po
 	  * 
 	  * @throws Exception the exception
 	  */
 	@Override
 	public void loadInfo( 
 		PreparedStatement stmt,
		UniqueORPackContents po)	throws Exception {
 		// Expects stmt to be the prepared LOAD statement, whose single placeholder is the row ID.
 		int index = 1;
 		long id;
   		UniqueORPackContents uniqueorpackcontents = po;
   		stmt.setLong(1, uniqueorpackcontents.getID());
   		ResultSet rs = null;
 		try {
 			rs = stmt.executeQuery();
 			if (rs.next()) {
 				// Column 1 is the ID the caller already set on po, so reading starts at column 2
 				// (UNIQUEITEM_ID) and then follows the same column order as getCollection.
 				index = 2;
 				id = rs.getLong(index++);
 				if (rs.wasNull()) {
 					uniqueorpackcontents.setUniqueItem(null);
 				} else {
 					uniqueorpackcontents.setUniqueItem(new UniqueItemNonPool(id));
 				}
 				uniqueorpackcontents.setPackSequence(rs.getInt(index++));
 				uniqueorpackcontents.setRowNumber(rs.getInt(index++));
 				uniqueorpackcontents.setPositionNumber(rs.getInt(index++));
 				id = rs.getLong(index++);
 				if (rs.wasNull()) {
 					uniqueorpackcontents.setProduct(null);
 				} else {
 					uniqueorpackcontents.setProduct(new Product(id));
 				}
 				id = rs.getLong(index++);
 				if (rs.wasNull()) {
 					uniqueorpackcontents.setSizeDefinition(null);
 				} else {
 					uniqueorpackcontents.setSizeDefinition(new SizeDefinition(id));
 				}
 				id = rs.getLong(index++);
 				if (rs.wasNull()) {
 					uniqueorpackcontents.setFinishingMethod(null);
 				} else {
 					uniqueorpackcontents.setFinishingMethod(new FinishingMethod(id));
 				}
 				uniqueorpackcontents.setRemark(rs.getString(index++));
 				uniqueorpackcontents.setLotNumber(rs.getString(index++));
 				uniqueorpackcontents.setQtyNonUnique(rs.getInt(index++));
 				uniqueorpackcontents.setSystemUserID(rs.getLong(index++));
 				uniqueorpackcontents.setTimestamp(rs.getTimestamp(index++));
 			} else {
 				// A missing row is reported as a SQLException carrying the handler's NO_DATA_FOUND
 				// code, so callers can tell a deleted row from other SQL errors.
 				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
 			} // end if
 		} finally {	
 			if (rs != null) {
 				// Closes only the result set; the statement is owned by the caller that prepared
 				// it.
 				rs.close();
 			} // end if
 		} // finally
 	}
 	/**
	  * Creates the or store.
	  * 
	  * @param stmt the stmt
	  * @param po the po
	  * @param sysUserID the sys user id
	  * @param createOperation the create operation
	  * 
	  * @return the long
	  * 
	  * @throws Exception the exception
	  */
	public long createOrStore(
		PreparedStatement stmt,
		PersistentObject po,
		long sysUserID,
		boolean createOperation)
		throws Exception {
		// Stays 0 on an update, so store callers get 0 back and only inserts return a real ID.
		long id = 0;
	  	int index = 1;
	  	UniqueORPackContents uniqueorpackcontents = (UniqueORPackContents) po;
	  	// For an insert the new ID comes first as parameter 1, so the remaining values start at 2;
	  	// for an update they start at 1 and the ID goes last as the WHERE parameter, giving 13
	  	// parameters in both cases.
	  	if (createOperation) {		
	  		try {
	  			id = getTableNextID(
	  				Transaction.getConnection(),
					"UNIQUEORPACKCONTENTS");
	  		} catch (Exception ex) {
	  			// Any failure to get the next ID is replaced by a SQLException with a localized
	  			// message, so the original cause is not kept.
	  			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); 
	  		}
			// The ID is set on the object before execution, so the caller's object carries the new
			// key even though the insert itself may still fail afterwards.
			uniqueorpackcontents.setID(id);
			stmt.setLong(1, uniqueorpackcontents.getID());
	  		index++;
	  	}
	  	if (uniqueorpackcontents.getUniqueItem() == null) {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	} else {
	  		stmt.setLong(index++, uniqueorpackcontents.getUniqueItem().getID());
	  	}	  	
	  	// Zero or negative values are stored as NULL, for example a pack sequence of 0 is written
	  	// as NULL and read back by getInt as 0, so the 0/NULL mapping survives a round trip.
	  	if (uniqueorpackcontents.getPackSequence() > 0) {
	  		stmt.setInt(index++, uniqueorpackcontents.getPackSequence());
	  	} else {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	}
		if (uniqueorpackcontents.getRowNumber() > 0) {
			stmt.setInt(index++, uniqueorpackcontents.getRowNumber());
	  	} else {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	}
		if (uniqueorpackcontents.getPositionNumber() > 0) {
			stmt.setInt(index++, uniqueorpackcontents.getPositionNumber());
	  	} else {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	}
	  	if (uniqueorpackcontents.getProduct() == null) {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	} else {
	  		stmt.setLong(index++, uniqueorpackcontents.getProduct().getID());
	  	}	  	
	  	if (uniqueorpackcontents.getSizeDefinition() == null) {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	} else {
	  		stmt.setLong(index++, uniqueorpackcontents.getSizeDefinition().getID());
	  	}	  	
	  	if (uniqueorpackcontents.getFinishingMethod() == null) {
	  		stmt.setNull(index++, Types.NUMERIC);
	  	} else {
	  		stmt.setLong(index++, uniqueorpackcontents.getFinishingMethod().getID());
	  	}		
	  	// Remark and lot number are bound as they are, so a null string becomes SQL NULL.
	  	stmt.setString(index++, uniqueorpackcontents.getRemark());
	  	stmt.setString(index++, uniqueorpackcontents.getLotNumber());
	  	stmt.setInt(index++, uniqueorpackcontents.getQtyNonUnique());
	  	// The user ID and the timestamp always come from the arguments and the current clock,
	  	// never from the object, so every write stamps who changed the row and when.
	  	stmt.setLong(index++, sysUserID);
	  	stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	  	if (!createOperation) {
	  		// Only the update statement has this 13th WHERE parameter; the insert already used
	  		// parameter 1 for the ID.
	  		stmt.setLong(index++, po.getID());
	  	}
	  	int rows = stmt.executeUpdate();
	  	if (!createOperation) {
	  		// An update that matches no row is turned into NO_DATA_FOUND, while the row count of
	  		// an insert is not checked.
	  		if (rows == 0) {
	  			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	  		}
	  	}
	  	return id;
	}
	 /**
 	  * Creates the.
 	  * 
 	  * @param stmt the stmt
 	  * @param po the po
 	  * @param sysUserID the sys user id
 	  * 
 	  * @return the long
 	  * 
 	  * @throws Exception the exception
 	  */
 	@Override
 	public long create(
		PreparedStatement stmt,
		UniqueORPackContents po,
		long sysUserID)
		throws Exception {
		// Insert path: createOrStore draws a new ID from the table sequence and assigns it to po.
		return createOrStore( 
			stmt, 
			po, 
			sysUserID,
			true);
	 }
	 /**
 	  * Store.
 	  * 
 	  * @param stmt the stmt
 	  * @param po the po
 	  * @param sysUserID the sys user id
 	  * 
 	  * @throws Exception the exception
 	  */
 	@Override
 	public void store(
		PreparedStatement stmt,
		UniqueORPackContents po,
		long sysUserID)
		throws Exception {
		// Update path: the returned 0 is ignored and a missing row raises NO_DATA_FOUND.
		createOrStore(
			stmt,
			po,
			sysUserID,
			false);
	 }
	 
	/**
 	  * Gets the sQL select all.
 	  * 
 	  * @return the sQL select all
 	  */
 	private static String getSQLSelectAll() {
	    // The column order here is the read order in getCollection; rownumber and positionnumber
	    // are in lower case but are the same columns as in the other statements.
	    return " select UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, PACKSEQUENCE, rownumber, positionnumber, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, REMARK, LOTNUMBER, QTYNONUNIQUE, SYSTEMUSER_ID, TIMESTAMP  from UNIQUEORPACKCONTENTS  where 0=0"; 
	} 

	/**
 	  * Gets the sQL select one record.
 	  * 
 	  * @return the sQL select one record
 	  */
 	private static String getSQLSelectOneRecord() {
	    // Same columns as getSQLSelectAll, limited to one ID, so loadInfo can use the same read
	    // order starting after the ID.
	    return " select UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, PACKSEQUENCE, rownumber, positionnumber, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, REMARK, LOTNUMBER, QTYNONUNIQUE, SYSTEMUSER_ID, TIMESTAMP  from UNIQUEORPACKCONTENTS  where UNIQUEORPACKCONTENTS_ID = ? "; 
	} 

	  /**
 	  * Gets the sQL insert.
 	  * 
 	  * @return the sQL insert
 	  */
 	private static String getSQLInsert() {
	    // The 13 listed columns are matched by 13 values, bound by createOrStore with the ID
	    // first.
	    return " insert into UNIQUEORPACKCONTENTS " +
			    " (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, PACKSEQUENCE, rownumber, positionnumber, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, REMARK, LOTNUMBER, QTYNONUNIQUE, SYSTEMUSER_ID, TIMESTAMP ) " +
			    " values ( " + getParams(13) + " )"; 
	}

	  /**
 	  * Gets the sQL update.
 	  * 
 	  * @return the sQL update
 	  */
 	private static String getSQLUpdate() {
	    // The twelve SET columns are bound in this order by createOrStore, and the ID comes last
	    // for the WHERE clause.
	    return " update UNIQUEORPACKCONTENTS  set " +
			    " UNIQUEITEM_ID = ?, PACKSEQUENCE = ?, rownumber = ?, positionnumber = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, REMARK = ?, LOTNUMBER = ?, QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			    " where UNIQUEORPACKCONTENTS_ID = ? "; 
	}

	  /**
 	  * Gets the sQL delete.
 	  * 
 	  * @return the sQL delete
 	  */
 	private static String getSQLDelete() {
	    return " delete from UNIQUEORPACKCONTENTS where UNIQUEORPACKCONTENTS_ID = ? "; 
	}

	/**
 	  * Gets the lock and get update info.
 	  * 
 	  * @return the lock and get update info
 	  */
 	private static String getLockAndGetUpdateInfo() {
	    
	    // FOR UPDATE keeps the selected row locked until the surrounding transaction commits or
	    // rolls back.
	    return " select SYSTEMUSER_ID, TIMESTAMP from UNIQUEORPACKCONTENTS where UNIQUEORPACKCONTENTS_ID = ? for update ";
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.ors.IPDUniqueORPackContents#addUniqueORPackContents(obvatia.bl.PersistentObject)
	 */
	@Override
	public long addUniqueORPackContents(PersistentObject po) 
	throws ServerArchipelException {
		// Either adds a quantity to a matching contents row or creates a new one, and returns the
		// ID of the row that was used.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UniqueORPackContents uorp = (UniqueORPackContents) po;
		try {
			/*
			   	Check first whether a row with this pack, sequence, row/position, product, size,
			   	finishing method and lot number exists
			   	If so: increase the qty
			   	If not: create a new row
			*/
			String sqlStatement = "" +
					"SELECT uorp.uniqueorpackcontents_id, uorp.qtynonunique \n" +
					"FROM uniqueorpackcontents uorp \n" +
					"WHERE uorp.uniqueitem_id = ? \n";
			// NULL and non-NULL values need different SQL, because "= ?" never matches NULL; a
			// non-positive pack sequence, which createOrStore stores as NULL, is therefore matched
			// with IS NULL.
			sqlStatement += (uorp.getPackSequence() > 0 
					? "      AND uorp.packsequence = ? " 
					: "      AND uorp.packsequence IS NULL ") + "\n";
			// Row and position are switched together by the row number alone, so a row number
			// above 0 binds the position as well, even when the position is 0.
			sqlStatement += (uorp.getRowNumber() > 0 
					? "      AND uorp.rownumber = ? AND uorp.positionnumber = ? " 
					: "      AND uorp.rownumber IS NULL AND uorp.positionnumber IS NULL ") + "\n";
			sqlStatement += 
					 "      AND uorp.product_id = ? \n" +
					 "      AND uorp.sizedefinition_id = ? \n" +
					 "      AND uorp.finishingmethod_id = ? \n";
			// A null or empty lot number matches only rows without a lot number; a non-empty one
			// is compared case-insensitively, so "ab12" finds a row stored as "AB12".
			if (uorp.getLotNumber() != null && uorp.getLotNumber().length() > 0) {
				sqlStatement += "      AND upper(uorp.lotnumber) = upper(?) \n";
			} else {
				sqlStatement += "      AND uorp.lotnumber is null \n";
			}
			Connection con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Placeholders are bound in the order they were appended above, so the optional ones
			// shift the later indexes; with a pack sequence and a row number set, product goes to
			// 5, size to 6, finishing method to 7 and lot number to 8.
			stmt.setLong(index++, uorp.getUniqueItem().getID());
			if (uorp.getPackSequence() > 0) {
				stmt.setInt(index++, uorp.getPackSequence());
			}
			if (uorp.getRowNumber() > 0) {
				stmt.setInt(index++, uorp.getRowNumber());
				stmt.setInt(index++, uorp.getPositionNumber());
			}
			// Product, size definition, finishing method and unique item are dereferenced without
			// null checks, so all four must be set before this call.
			stmt.setLong(index++, uorp.getProduct().getID());
			stmt.setLong(index++, uorp.getSizeDefinition().getID());
			stmt.setLong(index++, uorp.getFinishingMethod().getID());
			if (uorp.getLotNumber() != null && uorp.getLotNumber().length() > 0) {
				stmt.setString(index++, uorp.getLotNumber());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Reuses the ID of the first matching row, so later writes and the return value
				// refer to that row.
				uorp.setID(rs.getLong(1));
				int lastQty = rs.getInt(2);
				try {
					rs.close();
					stmt.close();
				} catch (SQLException sqle) {
					ExceptionHandlerServer.handle(sqle);
				}
				// The uniqueorpackcontent must be updated with a new quantity
				stmt = con.prepareStatement("update uniqueorpackcontents uorp set uorp.qtynonunique = ? where uorp.uniqueorpackcontents_id = ?");
				// Adds the new quantity to the stored one, for example a stored 3 plus a new 2
				// gives 5.
				stmt.setInt(1, lastQty + uorp.getQtyNonUnique());
				stmt.setLong(2, uorp.getID());
				stmt.executeUpdate();
			} else {
				// With no match the object goes through the inherited create, and createOrStore
				// sets the new ID on it, which is what gets returned below.
				this.create(uorp);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns the ID of the row that was increased or created.
		return uorp.getID();
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.ors.IPDUniqueORPackContents#assembleORPackContents(obvatia.bl.ors.UniqueORPackContents, obvatia.bl.scan.UniqueItemScanInfo)
	 */
	@Override
	public void assembleORPackContents(UniqueORPackContents uniqueORPackContents, UniqueItemScanInfo uniqueItemScanInfo) 
	throws ServerArchipelException {
   		// The three steps run on the same transactional connection, so they commit or roll back
   		// together.
   		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// 1. Insert into UNIQUEORPACKUNIQUECONTENTS
			// 2. Update UNIQUEITEM PREVSTAY_ID STAY_ID
			// 3. Create a scan
			Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
			// One clock reading gives both the timestamp and the date used for year, week and day,
			// so all values written belong to the same moment.
			Date currentDate = new Date(System.currentTimeMillis());
			String sqlUPUC = 
					" INSERT INTO UNIQUEORPACKUNIQUECONTENTS" +
					" (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP )" +
					" VALUES (?,?,?,?)";
			stmt = con.prepareStatement(sqlUPUC);
			stmt.setLong(1, uniqueORPackContents.getID());
			// The scanned item's ID is linked to the pack contents row; a second link for the same
			// values hits the unique constraint handled in the catch block.
			stmt.setLong(2, uniqueItemScanInfo.getId());
			stmt.setLong(3, this.getSysUserID());
			// stopAssembleORPackContents later finds the scan to delete by this timestamp, which
			// is the same value given to the scan below as its scan timestamp.
			stmt.setTimestamp(4, currentTimestamp);
			stmt.executeUpdate();
			stmt.close();
			// Update Unique Item
			// The new stay depends on the pool item value (code 30 or 35)
			long stayID = -1;
			// The stay is chosen by the pool item value; 3 selects one lookup and every other
			// value the other one.
			if (uniqueItemScanInfo.getPoolItemValue() == 3) {
				stayID = AppServer.getInstance().getStayID(3, 30, getSession().getLocale());
			} else {
				stayID = AppServer.getInstance().getStayID(1, 35, getSession().getLocale());
			}
			String sqlUpdateUniqueItem = 
					" UPDATE UNIQUEITEM SET PREVSTAY_ID = ?, STAY_ID =?, STAYCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
					(uniqueItemScanInfo.getPoolItemValue() == 1 ? " , FINISHINGMETHOD_ID = ? " : "") +
					" WHERE UNIQUEITEM_ID = ?";

			stmt = con.prepareStatement(sqlUpdateUniqueItem);
			int idx = 1;
			// The item's current stay becomes its previous stay, and the stay chosen above becomes
			// the current one.
			stmt.setLong(idx++, uniqueItemScanInfo.getStayID());
			stmt.setLong(idx++, stayID);
			stmt.setTimestamp(idx++, currentTimestamp);
			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, currentTimestamp);
			if (uniqueItemScanInfo.getPoolItemValue() == 1) {
				stmt.setLong(idx++, uniqueItemScanInfo.getFinishingMethodID());
			}
			stmt.setLong(idx++, uniqueItemScanInfo.getId());
			stmt.executeUpdate();
			stmt.close();
			// Create Scan
			uniqueItemScanInfo.setPrevStayID(uniqueItemScanInfo.getStayID());
			uniqueItemScanInfo.setStayID(stayID);
			Scan scan = new Scan();
			// BUSINESSUNIT_ID
			scan.setBusinessUnit(this.getSession().getCurrentBusinessUnit());
			// SCANSTATION_ID
			scan.setScanStation(this.getSession().getWorkstationCode());
			// PRIMARYID
			scan.setPrimaryID(uniqueItemScanInfo.getPrimaryID());
			// UNIQUEITEM_LINK_ID
			scan.setUniqueItemLink(new UniqueItemLink(uniqueItemScanInfo.getId()));
			// TIMESTAMP
			scan.setTimestamp(currentTimestamp);
			// PRODUCT_LINK_ID
			scan.setProductLink(new ProductLink(uniqueItemScanInfo.getProductID()));
			// SIZE_LINK_ID
			scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItemScanInfo.getSizeID()));
			// STATUS_ID
			scan.setStatus(new Status(uniqueItemScanInfo.getStatusID()));
			// STAY_ID
			scan.setStay(new Stay(uniqueItemScanInfo.getStayID()));				
			// PREVSTAY_ID 
			scan.setPrevStay(new Stay(uniqueItemScanInfo.getPrevStayID()));				
			// REASONCODE_ID
			scan.setReasonCode(null);
			// CUSTOMER_ID
			if (uniqueItemScanInfo.getCustomerID() > 0) {
				// A customer is linked only when the customer ID is positive; otherwise the scan
				// has no customer link.
				scan.setCustomerLink(new CustomerLink(uniqueItemScanInfo.getCustomerID()));				
			}
			// Only pool item value 2 carries the customer-owned flag, wearer and distribution
			// point; any other value is recorded as not customer owned.
			if (uniqueItemScanInfo.getPoolItemValue() == 2) {
				scan.setCustomerOwned(uniqueItemScanInfo.isCustomerOwned());
				// PERSON_ID
				scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItemScanInfo.getWearerConsID()));				
				// DISTRIBUTIONPOIN_ID
				scan.setDistributionPointLink(new DistributionPointLink(uniqueItemScanInfo.getDepartmentID()));
			} else {
				scan.setCustomerOwned(false);
			}
			// YEAR
			scan.setYear(ABSUtil.getYearNumberOfWeek(currentDate));
			// WEEK
			scan.setWeek(ABSUtil.getWeekNumber(currentDate));
			// DAYNR
			scan.setDayNo(ABSUtil.getABSDayOfWeek(currentDate));
			// SCANTIMESTAMP
			scan.setScanTimestamp(currentTimestamp);
			// TRANSACTIONTYPE_ID
			scan.setTransactionType(new TransactionType(615L));
			// The scan is stored through the generic create path of the base class.
			this.genericCreate(scan);
		} catch (Exception e) {
			// If Exception code with ORA-00001 -> 'Code was scanned!'
			if (e.getMessage().startsWith("ORA-00001")) {
				ABSResourceBundle res1 = ABSResourceBundle.getBundle("ORPack_Res", getSession().getLocale());
				throw new ServerArchipelException(res1.getString("msgID_Code_was_scanned"));
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.ors.IPDUniqueORPackContents#lotNumberDefined(long, long, long, java.lang.String)
	 */
	@Override
	public int lotNumberDefined(long packID, long productID, long sizeID, String lotNr) 
	throws ServerArchipelException {
		// Returns the quantity left for the lot number, product and size in the user's business
		// unit, after checking each step below and raising a localized exception when one fails.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int qty = 0;
		boolean productIsActive = true;
		
		try {
			ABSResourceBundle res1 = ABSResourceBundle.getBundle("ORPack_Res", getSession().getLocale());
			 // The pack ID is bound only inside the outer-join condition with the alternatives
			 // table; product, size and lot number filter the received rows.
			 String sqlStatement1 = 
				"SELECT V.BUSINESSUNIT, V.QUANTITY, B.CODE, P.ACTIVE " +
				"\tFROM V_LOTNUMBERRECEIVED V LEFT OUTER JOIN PACKCONTENTSALTERNATIVE PAC " +
				"\t\t\tON PAC.PRODUCT_ID=V.PRODUCT_LINK_ID " +
				"\t\t\t\t\tAND PAC.SIZEDEFINITION_ID = V.SIZEDEFINITION_LINK_ID    " +
    			"\t\t\tAND PAC.PACKCONTENTS_ID = ? " +
				", BUSINESSUNIT B, PRODUCT P " +
				"\tWHERE V.BUSINESSUNIT = B.BUSINESSUNIT_ID " +
				"\tAND V.PRODUCT_LINK_ID = ? " +
				"\tAND V.SIZEDEFINITION_LINK_ID = ? " +
				"\tAND LOTNUMBER = ? AND V.PRODUCT_LINK_ID = P.PRODUCT_ID";
			String sqlStatement2 = 
				"SELECT V.QUANTITY " +
                " FROM V_LOTNUMBERRECEIVED V " +
                " WHERE LOTNUMBER = ? ";
			String sqlStatement3 = 
				"SELECT V.QUANTITY, P.ACTIVE " +
				" FROM V_LOTNUMBERUSED V, PRODUCT P " +
				" WHERE V.BUSINESSUNIT_ID = ? " +
				" AND V.PRODUCT_ID = ? " +
				" AND V.SIZEDEFINITION_ID = ? " +
				" AND V.LOTNUMBER = ? AND V.PRODUCT_ID = P.PRODUCT_ID";
			stmt = con.prepareStatement(sqlStatement1);
			stmt.setLong(1, packID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setString(4, lotNr);
			rs = stmt.executeQuery();
			// With no matching received row, a second lookup by lot number alone decides between
			// "lot number does not exist" and "lot number belongs to another product or size".
			if (!rs.next()) {
				// Samengevat:
				// Als lotnummer niet bestaat in inkomend tab
				// Als lotnummer wel bestaat maar niet bij packID of PRODUCT_ID of SIZEDEFINITION_ID
				rs.close();
				stmt.close();
				stmt = con.prepareStatement(sqlStatement2);
				stmt.setString(1, lotNr);
				rs = stmt.executeQuery();
				if (!rs.next()) {
					throw new ServerArchipelException(res1.getString("msgLotNrNotExists"), "");
				} else {
					throw new ServerArchipelException(res1.getString("msgLotNrOtherPoductSize"), "");
				}
			}
			// The lot must have been received by the user's current business unit; otherwise the
			// message names the code of the business unit that did receive it.
			if (rs.getLong(1) != getSession().getCurrentBusinessUnit().getID()) {
				throw new ServerArchipelException(res1.getString("msgLotNrBU") + " " + rs.getString(3), "");
			} else {
				// Starts from the received quantity and the active flag of the product, where only
				// "Y" in any case counts as active.
				qty = rs.getInt(2);
				productIsActive = "Y".equalsIgnoreCase(rs.getString(4));
			}
			// Claim ok
			// Kijk of er niet op die combinatie al eerder geclaimd is
			rs.close();
			stmt.close();
			stmt = con.prepareStatement(sqlStatement3);
			stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setString(4, lotNr);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Subtracts the quantity already used, for example 10 received and 4 used leaves 6
				// and is returned, while 10 used leaves 0 and raises "already delivered".
				qty -= rs.getInt(1);
				if (qty <= 0) {
					throw new ServerArchipelException(res1.getString("msgLotAlreadyDelivered"), "");
				} else {
					// When a used row exists, the active flag from this query replaces the one
					// read before.
					productIsActive = "Y".equalsIgnoreCase(rs.getString(2));
				}
			}
			// The inactive check comes last, so an inactive product is reported only after the lot
			// passed the other checks.
			if (!productIsActive) {
				throw new ServerArchipelException(res1.getString("msgProductIsInactive"), res1.getString("msgProductIsInactive"));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns 0 only if the handler does not rethrow an exception that occurred above.
		return qty;
	}
	
	/**
	 * Check voor lotnummer:
	 * 		
	 * Return
	 * =
	 * qty Resterende quantity die op dit lotnummer aangemeld is voor dit product en deze maat,
	 *      nadat al de uniqueitems die al op dit lotnummer geleverd zijn in dit product en deze maat afgetrokken zijn 
	 *      (= bij gebruik oringpacksnonuniquelycoded)
	 * 
	 * @param productId
	 * @param sizeDefinitionId
	 * @param lotNr
	 * @return int qty
	 * @throws ServerArchipelException
	 */
	@Override
	public int lotNumberDefinedForPackContent(long productId, long sizeDefinitionId, String lotNr)
	throws ServerArchipelException {
		// Same checks as lotNumberDefined, but without a pack and with the product activity
		// checked before the used quantity is subtracted.
		ABSResourceBundle res1 = ABSResourceBundle.getBundle("ORPack_Res", getSession().getLocale());
		
		// A null or blank lot number is rejected before any query runs.
		if (lotNr == null || "".equals(lotNr.trim())) {
			throw new ServerArchipelException(res1.getString("msgLotNrRequired"), "");
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int quantity = 0;
		// The business unit is read once and used both for the ownership check and as the filter
		// on the used quantity.
		long currentBusinessUnitId = getSession().getCurrentBusinessUnit().getID();

		try {
			String sqlStatement = 
				"SELECT v.businessunit, b.code, p.active, v.quantity \n" +
                "FROM v_lotnumberreceived v, businessunit b, product p \n" +
                "WHERE v.lotnumber = ? \n" +
				"      AND v.Businessunit = b.businessunit_id \n" +
				"      AND v.product_link_id = p.product_id \n" +
                "      AND v.product_link_id = ? \n" +
				"      AND v.sizedefinition_link_id = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setString(idx++, lotNr);
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeDefinitionId);
			rs = stmt.executeQuery();
			// No row for this lot, product and size leads to a second lookup by lot number alone
			// that picks which error message to raise.
			if (!rs.next()) {
				// Bestaat lotnr voor product / sizedefinition ?
				rs.close();
				stmt.close();
				sqlStatement = 
					"SELECT V.QUANTITY FROM V_LOTNUMBERRECEIVED V WHERE LOTNUMBER = ?";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setString(idx++, lotNr);
				rs = stmt.executeQuery();
				if (!rs.next()) {
					// Lotnr bestaat niet
					throw new ServerArchipelException(res1.getString("msgLotNrNotExists"), "");
				} else {
					// Lotnr bestaat wel maar niet voor product / size
					throw new ServerArchipelException(res1.getString("msgLotNrOtherPoductSize"), "");
				}
			} else {
				// The columns are read by position: 1 business unit, 2 business unit code, 3
				// active flag, 4 quantity.
				idx = 1;
				// Lotnr bestaat voor product / size...
				long businessUnitId = rs.getLong(idx++);
				// ... als het voor de businessunit van de user is
				if (businessUnitId != currentBusinessUnitId) {
					// Column 2 is read only for the error message naming the business unit that
					// received the lot.
					String businessUnitCode = rs.getString(idx++);
					throw new ServerArchipelException(res1.getString("msgLotNrBU") + " " + businessUnitCode, "");
				} else {
					// Skips the code column; after reading the active flag idx is 4, which is the
					// quantity column read below.
					idx = 3;
					// ... en het product is nog actief
					boolean productIsActive = "Y".equalsIgnoreCase(rs.getString(idx++));
					if (!productIsActive) {
						throw new ServerArchipelException(res1.getString("msgProductIsInactive"), "");
					}
				}
			}
			
			// Reaches this line only when the first query returned a row, because every other
			// branch throws, and idx is 4 here.
			quantity = rs.getInt(idx++);

			// Claim ok
			// Kijk of er voor die combinatie al geleverd is
			// Zo ja, houd aantal uniqueitems af
			// --> als er hierna quantity <= 0 is, is het lot voor dit product / maat volledig geleverd
			//     en is er geen resterend aantal om voor dit lot nieuwe op te voeren
			rs.close();
			stmt.close();
			sqlStatement = 
				"SELECT v.quantity \n" +
                "FROM v_lotnumberused v \n" +
                "WHERE v.businessunit_id = ? \n" +
				"      AND v.lotnumber = ? \n" +
				"      AND v.product_id = ? \n" +
				"      AND v.sizedefinition_id = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, currentBusinessUnitId);
			stmt.setString(idx++, lotNr);
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeDefinitionId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Subtracts the quantity already used for this lot, product and size in the
				// business unit; a result of 0 or less means nothing is left, so 5 received and 5
				// used throws "already delivered".
				quantity -= rs.getInt(1);
				if (quantity <= 0) {
					throw new ServerArchipelException(res1.getString("msgLotAlreadyDelivered"), "");
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return quantity;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.ors.IPDUniqueORPackContents#stopAssembleORPackContents(long)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void stopAssembleORPackContents(long uniqueORPackID) 
	throws ServerArchipelException {
		// The argument is the pack's own unique item ID, which is stored in UNIQUEITEM_ID of every
		// contents row of that pack.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		try {
			Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
			// Holds the linked items read before deletion, because the link rows are deleted next
			// and would no longer be available.
			ArrayList upucID = new ArrayList();
			String sqlUPUCID = 
				" SELECT UPUC.UNIQUEITEM_ID, UPUC.TIMESTAMP, U.PREVSTAY_ID, U.PRIMARYID " +
				" FROM UNIQUEORPACKUNIQUECONTENTS UPUC , UNIQUEITEM U " +
				" WHERE UPUC.UNIQUEITEM_ID = U.UNIQUEITEM_ID" +
				" AND  UPUC.UNIQUEORPACKCONTENTS_ID IN " +
				"(SELECT UPC.UNIQUEORPACKCONTENTS_ID FROM UNIQUEORPACKCONTENTS UPC WHERE UPC.UNIQUEITEM_ID = ?)";
			stmt = con.prepareStatement(sqlUPUCID);
			stmt.setLong(1, uniqueORPackID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItem u = new UniqueItemNonPool();
				// Each item keeps its link timestamp, previous stay and primary ID, which are the
				// values the later update and scan delete need.
				u.setID(rs.getLong(1));
				u.setTimestamp(rs.getTimestamp(2));
				u.setPrevStay(new Stay(rs.getLong(3)));
				u.setPrimaryID(rs.getString(4));
				upucID.add(u);
			}
			rs.close();
			stmt.close();
			// First DELETE from UNIQUEORPACKUNIQUECONTENTS
			String sqlUPUC = 
				" DELETE FROM UNIQUEORPACKUNIQUECONTENTS UPUC WHERE UPUC.UNIQUEORPACKCONTENTS_ID IN " +
				"(SELECT UPC.UNIQUEORPACKCONTENTS_ID FROM UNIQUEORPACKCONTENTS UPC WHERE UPC.UNIQUEITEM_ID = ?)";
			stmt = con.prepareStatement(sqlUPUC);
			stmt.setLong(1, uniqueORPackID);
			stmt.executeUpdate();
			stmt.close();
			// Second DELETE from UNIQUEORPACKCONTENTS
			String sqlUPC = 
				" DELETE FROM UNIQUEORPACKCONTENTS UPC WHERE UPC.UNIQUEITEM_ID = ? ";
			stmt = con.prepareStatement(sqlUPC);
			stmt.setLong(1, uniqueORPackID);
			stmt.executeUpdate();
			stmt.close();
			// Third UPDATE UNIQUEITEM STAY_ID
			String sqlUpdateUniqueItem = 
					" UPDATE UNIQUEITEM SET PREVSTAY_ID = ?, STAY_ID = PREVSTAY_ID, STAYCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
					" WHERE UNIQUEITEM_ID = ?";
			stmt = con.prepareStatement(sqlUpdateUniqueItem);
			// Fourth DELETE SCAN
			String sqlDeleteScan = 
					" DELETE FROM SCAN S WHERE S.PRIMARYID = ? " +
					"AND S.BUSINESSUNIT_ID = ? " +
					"AND S.SCANTIMESTAMP = ? " +
					"AND S.TREATMENTTYPE_ID IS NULL ";
			stmt1 = con.prepareStatement(sqlDeleteScan);
			// Both statements are prepared once and run again for each linked item with new
			// parameters.
			for (Iterator it = upucID.iterator(); it.hasNext();) {
				UniqueItem u = (UniqueItem) it.next();
				stmt.setLong(1, u.getPrevStay().getID());
				stmt.setTimestamp(2, currentTimestamp);
				stmt.setLong(3, this.getSysUserID());
				stmt.setTimestamp(4, currentTimestamp);
				stmt.setLong(5, u.getID());
				stmt.executeUpdate();
				stmt1.setString(1, u.getPrimaryID());
				stmt1.setLong(2, getSession().getCurrentBusinessUnit().getID());
				stmt1.setTimestamp(3, u.getTimestamp());
				stmt1.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The second statement is closed separately because DbUtils.close here receives
				// only the first statement and the result set.
				DbUtils.close(rs, stmt);
				if (stmt1 != null) {
					stmt1.close();
				}
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}
	
	/**
	 * @param uniqueORPackId
	 * @param packProductId
	 * @param deliveryDate
	 * @return the pack contents with their assembled quantities
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<DTOAssemblePackContents> getAllPackConetntsForAssemblePack(long uniqueORPackId, long packProductId, Date deliveryDate)
	throws ServerArchipelException {
		// Returns one DTO per pack content of the pack that is active on the delivery date, with
		// the quantities already assembled in the given pack.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOAssemblePackContents> ret = null;
		try {
			// Descriptions come from subqueries in the session language; the four quantity columns
			// are filled only for the matching coding type, non-unique contents summing quantities
			// and uniquely coded contents counting distinct linked items, with and without
			// alternatives, and COALESCE turns missing sums or counts into 0.
			String sqlStatement = 
				  "SELECT pc.packcontents_id, pc.packsequence \n"
			    + "       , pc.product_id, p.code \n"
			    + "       , (SELECT pd.description FROM product_desc pd WHERE pd.product_id = p.product_id AND pd.language_id = ?) \n"
			    + "       , (SELECT pd.longdescription FROM product_desc pd WHERE pd.product_id = p.product_id AND pd.language_id = ?) \n"
			    + "       , p.lotnumberrequired \n"
			    + "       , pc.sizedefinition_id, s.code \n"
			    + "       , (SELECT sd.description FROM sizedefinition_desc sd WHERE sd.sizedefinition_id = pc.sizedefinition_id AND sd.language_id = ?) \n"
			    + "       , pc.finishingmethod_id, f.code \n"
			    + "       , (SELECT fd.description FROM Finishingmethod_Desc fd WHERE fd.finishingmethod_id = pc.finishingmethod_id AND fd.language_id = ?) \n"
			    + "       , f.color \n"
			    + "       , pc.amount, pc.remark, pc.uniquelycoded, pc.allowpackcontents, p.packtype, pc.pack_id, pc.rownumber, pc.positionnumber \n"
			    + "       , (CASE WHEN pc.uniquelycoded = 'N' THEN COALESCE( \n"
			    + "           (SELECT /*+index(upc XIF1UNIQUEORPACKCONTENTS)*/  SUM(upc.qtynonunique) \n"
			    + "            FROM Uniqueorpackcontents upc \n"
			    + "            WHERE upc.uniqueitem_id = ? \n"
			    + "                  AND ( (pc.packsequence IS NULL AND upc.packsequence IS NULL) OR (upc.packsequence = pc.packsequence) ) \n"
			    + "                  AND ( (pc.rownumber IS NULL AND upc.rownumber IS NULL) OR (upc.rownumber = pc.rownumber) ) \n"
			    + "                  AND ( (pc.positionnumber IS NULL AND upc.positionnumber IS NULL) OR (upc.positionnumber = pc.positionnumber) ) \n"
			    + "                  AND upc.product_id = pc.product_id \n"
			    + "                  AND upc.sizedefinition_id = pc.sizedefinition_id \n"
			    + "                  AND upc.finishingmethod_id = pc.finishingmethod_id), 0) \n"
			    + "          ELSE 0 END) qtyNonUniquePC \n"
			    + "       , (CASE WHEN pc.uniquelycoded = 'N' THEN COALESCE( \n"
			    + "           (SELECT /*+index(upc XIF1UNIQUEORPACKCONTENTS)*/ SUM(upc.qtynonunique) \n"
			    + "            FROM Uniqueorpackcontents upc, packcontentsalternative pca\n"
			    + "            WHERE upc.uniqueitem_id = ? \n"
			    + "                  AND ( (pc.packsequence IS NULL AND upc.packsequence IS NULL) OR (upc.packsequence = pc.packsequence) )\n"
			    + "                  AND ( (pc.rownumber IS NULL AND upc.rownumber IS NULL) OR (upc.rownumber = pc.rownumber) ) \n"
			    + "                  AND ( (pc.positionnumber IS NULL AND upc.positionnumber IS NULL) OR (upc.positionnumber = pc.positionnumber) ) \n"
			    + "                  AND pca.packcontents_id = pc.packcontents_id \n"
			    + "                  AND upc.product_id = pca.product_id \n"
			    + "                  AND upc.sizedefinition_id = pca.sizedefinition_id\n"
			    + "                  AND upc.finishingmethod_id = pc.finishingmethod_id), 0) \n"
			    + "          ELSE 0 END) qtyNonUniquePCA \n"
			    + "       , (CASE WHEN pc.uniquelycoded = 'Y' THEN COALESCE( \n"
			    + "           (SELECT /*+index(upc XIF1UNIQUEORPACKCONTENTS)*/ COUNT(DISTINCT upuc.uniqueitem_id) \n"
			    + "            FROM uniqueorpackcontents upc, uniqueorpackuniquecontents upuc \n"
			    + "            WHERE upc.uniqueorpackcontents_id = upuc.uniqueorpackcontents_id \n"
			    + "                  AND upc.uniqueitem_id = ? \n"
			    + "                  AND ( (pc.packsequence IS NULL AND upc.packsequence IS NULL) OR (upc.packsequence = pc.packsequence) )\n"
			    + "                  AND ( (pc.rownumber IS NULL AND upc.rownumber IS NULL) OR (upc.rownumber = pc.rownumber) ) \n"
			    + "                  AND ( (pc.positionnumber IS NULL AND upc.positionnumber IS NULL) OR (upc.positionnumber = pc.positionnumber) ) \n"
			    + "                  AND upc.product_id = pc.product_id \n"
			    + "                  AND upc.sizedefinition_id = pc.sizedefinition_id \n"
			    + "                  AND upc.finishingmethod_id = pc.finishingmethod_id), 0) \n"
			    + "          ELSE 0 END) qtyUniquePC \n"
			    + "       , (CASE WHEN pc.uniquelycoded = 'Y' THEN COALESCE( \n"
			    + "           (SELECT /*+index(upc XIF1UNIQUEORPACKCONTENTS)*/ COUNT(DISTINCT upuc.uniqueitem_id) \n"
			    + "            FROM uniqueorpackcontents upc, uniqueorpackuniquecontents upuc, packcontentsalternative pca \n"
			    + "            WHERE upc.uniqueorpackcontents_id = upuc.uniqueorpackcontents_id \n"
			    + "                  AND upc.uniqueitem_id = ? \n"
			    + "                  AND ( (pc.packsequence IS NULL AND upc.packsequence IS NULL) OR (upc.packsequence = pc.packsequence) ) \n"
			    + "                  AND ( (pc.rownumber IS NULL AND upc.rownumber IS NULL) OR (upc.rownumber = pc.rownumber) ) \n"
			    + "                  AND ( (pc.positionnumber IS NULL AND upc.positionnumber IS NULL) OR (upc.positionnumber = pc.positionnumber) ) \n"
			    + "                  AND pca.packcontents_id = pc.packcontents_id \n"
			    + "                  AND upc.product_id = pca.product_id \n"
			    + "                  AND upc.sizedefinition_id = pca.sizedefinition_id \n"
			    + "                  AND upc.finishingmethod_id = pc.finishingmethod_id), 0) \n"
			    + "          ELSE 0 END) qtyUniquePCA \n"
			    + "       , (SELECT MIN(pca.packcontentsalternative_id) FROM packcontentsalternative pca WHERE pca.packcontents_id = pc.packcontents_id) hasAlternatives \n"
			    + "FROM packcontents pc, product p, Sizedefinition s, finishingmethod f \n"
			    + "WHERE pc.pack_id = ? \n"
			    + "      AND pc.dateactive <= ? \n"
			    + "      AND pc.dateinactive > ? \n"
			    + "      AND pc.product_id = p.product_id \n"
			    + "      AND pc.sizedefinition_id = s.sizedefinition_id \n"
			    + "      AND pc.finishingmethod_id = f.finishingmethod_id \n"
			    + "ORDER BY pc.rownumber, pc.positionnumber \n";
			// Placeholders in order: four language IDs for the descriptions, four pack IDs for the
			// quantity subqueries, the pack product ID, and the delivery date twice for the active
			// window.
			stmt = con.prepareStatement(sqlStatement);
			long languageId = getSession().getCurrentLanguage().getID();
			int idx = 1;
			stmt.setLong(idx++, languageId);
			stmt.setLong(idx++, languageId);
			stmt.setLong(idx++, languageId);
			stmt.setLong(idx++, languageId);
			stmt.setLong(idx++, uniqueORPackId);
			stmt.setLong(idx++, uniqueORPackId);
			stmt.setLong(idx++, uniqueORPackId);
			stmt.setLong(idx++, uniqueORPackId);
			stmt.setLong(idx++, packProductId);
			// A content counts as active when dateactive is on or before the delivery date and
			// dateinactive is after it.
			stmt.setDate(idx++, deliveryDate);
			stmt.setDate(idx++, deliveryDate);
			rs = stmt.executeQuery();
			ret = new ArrayList<DTOAssemblePackContents>();
			DTOAssemblePackContents dto = null;
			while (rs.next()) {
				// The 27 columns are read in select order, and the four assembled quantities are
				// columns 23 to 26.
				idx = 1;
				dto = new DTOAssemblePackContents(rs.getLong(idx++));
				dto.setPackSequence(rs.getShort(idx++));
				// The product is built from four columns in a row: ID, code, description and long
				// description.
				dto.setProduct(new DTOCodeDescription(rs.getLong(idx++), rs.getString(idx++), rs.getString(idx++), rs.getString(idx++)));
				dto.setLotNumberRequired("Y".equals(rs.getString(idx++)));
				dto.setSizeDefinition(new DTOCode(rs.getLong(idx++), rs.getString(idx++), rs.getString(idx++)));
				dto.setFinishingMethod(new DTOCode(rs.getLong(idx++), rs.getString(idx++), rs.getString(idx++)));
				dto.setFinMethodColor(rs.getString(idx++));
				dto.setAmount(rs.getInt(idx++));
				dto.setRemark(rs.getString(idx++));
				dto.setUniquelyCoded("Y".equals(rs.getString(idx++)));
				dto.setAllowPackContents(rs.getByte(idx++));
				dto.setPackType(rs.getInt(idx++));
				dto.setPackID(rs.getLong(idx++));
				dto.setRowNumber(rs.getInt(idx++));
				dto.setPositionNumber(rs.getInt(idx++));
				dto.setQtyAssembledNonUniquePc(rs.getInt(idx++));
				dto.setQtyAssembledNonUniquePca(rs.getInt(idx++));
				dto.setQtyAssembledUniquePc(rs.getInt(idx++));
				dto.setQtyAssembledUniquePca(rs.getInt(idx++));
				// The value of the last column is discarded; MIN over alternatives is NULL when
				// none exist, so only wasNull decides the flag.
				rs.getLong(idx++);
				if (rs.wasNull()) { // Geen alternatieven
					dto.setAlternatives(false);
				} else {
					dto.setAlternatives(true);
				}
				ret.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	@Override
	public int countUniqueORPackUniqueContentsCreatedForUniqueItemInPack(short packSeqNumber, long uniqueOrPack_ID)
			throws ServerArchipelException {
   		// Counts link rows between scanned items and the contents rows of one pack that have the
   		// given pack sequence.
   		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PackContents pc = null;
		int noOfUniqueORPackUniqueContents = 0;
		try {
			String sqlStatement = 
				"SELECT COUNT(UPUC.UNIQUEITEM_ID)\n" +
				"  FROM UNIQUEORPACKCONTENTS UPC, UNIQUEORPACKUNIQUECONTENTS UPUC\n" +
				" WHERE UPUC.UNIQUEORPACKCONTENTS_ID = UPC.UNIQUEORPACKCONTENTS_ID\n" +
				"   AND UPC.Packsequence = ? \n" +
				"   AND UPC.Uniqueitem_Id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// A contents row with a NULL pack sequence never matches "= ?", so such rows are not
			// counted here.
			stmt.setShort(1, packSeqNumber);
			stmt.setLong(2, uniqueOrPack_ID);
			rs = stmt.executeQuery();
			// COUNT always returns one row, so this reads 0 when nothing is linked.
			if (rs.next()) {
				noOfUniqueORPackUniqueContents = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e1) {
				// A failure while closing sets the result back to 0 even if the count was read.
				noOfUniqueORPackUniqueContents = 0;
				ExceptionHandlerServer.handle(e1);
			}
		}
		return noOfUniqueORPackUniqueContents;
	}
}
