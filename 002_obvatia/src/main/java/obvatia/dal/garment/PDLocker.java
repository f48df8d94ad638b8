/*
 * Reads and writes lockers in the LOCKER table and their tracking-id rows in LOCKERTRACKINGIDLINK,
 * and maps rows into Locker, WearerEmployment, Customer, DeliveryPoint and DTO objects. The SQL
 * strings set in the constructor are paired with the overridden create, loadInfo and store
 * methods, which bind and read columns by fixed position. The overridden before-create and
 * before-store hooks replace the tracking-link row, and the after-store hook deletes the
 * customer's link rows that no locker references. The collection loaders work in two phases: they
 * read the lockers, then attach the wearer employment using each locker, with an external-locker
 * lookup for customers of main customer type 2. Methods take their connection from
 * Transaction.getConnection() and route caught exceptions to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.LockerSortGroup;
import obvatia.bl.garment.LockerTrackingIdLink;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GALockerDTO;
import obvatia.dto.ra.LockerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; the base class is typed with Locker, so every hook and mapping method
 * below receives a Locker directly.
 */
@Repository
public class PDLocker extends PersistenceDelegate<Locker> implements IPDLocker  {

	/**
	 * Inserts a tracking link; the placeholders are the new link id, the locker's customer id and
	 * the tracking id text, bound in that order by createStoreLockerTrackingIdLink.
	 */
	private static final String CREATELOCKERTRACKINGLINK = "insert into LOCKERTRACKINGIDLINK(LOCKERTRACKINGIDLINK_ID, CUSTOMER_ID, LOCKERTRACKINGID) values ( ?, ?, ?) ";
	/**
	 * Rewrites the tracking id and customer of an existing link row; the link id is the third
	 * placeholder.
	 */
	private static final String STORELOCKERTRACKINGLINK = "update LOCKERTRACKINGIDLINK l\r\n" + 
			"   set l.lockertrackingid = ?, l.customer_id = ?\r\n" + 
			" where l.lockertrackingidlink_id = ? ";
	/**
	 * Reads one link row by id; loadDetails takes the customer id from column 1 and the tracking
	 * id from column 2.
	 */
	private static final String LOADLOCKERTRACKINGLINK = "select ll.customer_id, ll.lockertrackingid\r\n" + 
			"  from lockertrackingidlink ll\r\n" + 
			" where ll.lockertrackingidlink_id = ? ";
	/**
	 * Deletes one link row by its id; createStoreLockerTrackingIdLink runs it before inserting a
	 * replacement.
	 */
	private static final String REMOVELOCKERTRACKINGLINK = "delete from lockertrackingidlink ll where ll.lockertrackingidlink_id = ? ";
	
	/**
	 * Fills the inherited statement strings; the column order of each string is the bind or read
	 * order that create, loadInfo and store follow by position.
	 */
	public PDLocker() {
		// Thirteen columns are listed and getParams is given 13, matching the thirteen positions
		// bound in create(); adding a column means changing all three together.
		this.CREATE = "insert into LOCKER (" +
			"locker_id, customer_id, bank, locker, deliverypoint_id, lockerstatus " +
			"	, remark, systemuser_id, timestamp, sortaddress, keycombination, lockersortgroup_id, lockertrackingidlink_id) " +
			"values (" + getParams(13) + ")";
		// Same thirteen columns as CREATE; loadInfo reads positions 2 to 13 and leaves position 1
		// (the id) alone, because the Locker already carries it.
		this.LOAD = "select locker_id, customer_id, bank, locker, deliverypoint_id, lockerstatus " +
			"	, remark, systemuser_id, timestamp, sortaddress, keycombination," +
			"lockersortgroup_id, lockertrackingidlink_id from LOCKER where locker_id = ? ";
		// Twelve SET values followed by the locker id in the WHERE clause, so store binds the id
		// last as position 13.
		this.STORE = "update LOCKER set customer_id = ?, bank = ?, locker = ?, deliverypoint_id = ?,  " +
			"	lockerstatus = ?, remark = ?, systemuser_id = ?, timestamp = ?, sortaddress = ?, keycombination = ?," +
			"lockersortgroup_id=?, lockertrackingidlink_id = ?  where locker_id = ? ";
		// Single placeholder for the locker id.
		this.REMOVE = "delete from LOCKER where locker_id = ? ";
	}

	/**
	 * Binds the Locker's fields into STORE in SET-clause order and runs the update.
	 */
	@Override
	public void store(PreparedStatement stmt, Locker obj, long sysUserID) throws Exception {
		Locker locker = obj;
		// A running index keeps the positions in step even though the sort group and tracking link
		// each take one of two branches; both branches advance the index.
		int index = 1;

		stmt.setLong(index++, locker.getCustomer().getID());
		stmt.setString(index++, locker.getBank());
		stmt.setString(index++, locker.getLocker());
		stmt.setLong(index++, locker.getDeliveryPoint().getID());
		stmt.setShort(index++, locker.getLockerStatus());
		stmt.setString(index++, locker.getRemark());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time and the user is the caller's sysUserID, not
		// values carried on the Locker, so every store refreshes both.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, locker.getSortAddress());
		stmt.setString(index++, locker.getKeyCombination());
		// A sort group is written only when present with an id of 0 or more; a missing group or
		// one with id -1 becomes a NUMERIC NULL.
		if (locker.getLockerSortGroup() != null && locker.getLockerSortGroup().getID() > -1 ) {
			stmt.setLong(index++, locker.getLockerSortGroup().getID());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		
		// Uses the link id as it stands after createStoreLockerTrackingIdLink, which may have
		// given the link a new id or removed it from the locker; a missing link or id -1 is stored
		// as NULL.
		if (locker.getLockerTrackingIdLink() != null && locker.getLockerTrackingIdLink().getID() > -1 ) {
			stmt.setLong(index++, locker.getLockerTrackingIdLink().getID());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} 
		
		// The WHERE locker_id placeholder is the thirteenth position, bound after all twelve SET
		// values.
		stmt.setLong(index++, obj.getID());

		// Zero updated rows means no LOCKER row has this id; it is raised as a SQLException whose
		// vendor code is NO_DATA_FOUND so the error handler can tell it apart from other SQL
		// errors.
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}
	
	/**
	 * Store and create share the same link rewrite, so an edited tracking id is handled the same
	 * way as a new one.
	 */
	@Override
	protected void actionsBeforeStorePO(Locker obj) throws ServerArchipelException {
		createStoreLockerTrackingIdLink(obj);
	}
	
	@Override
	protected void actionsBeforeCreatePO(Locker obj) throws ServerArchipelException {
		createStoreLockerTrackingIdLink(obj);
	}

	/**
	 * Replaces the tracking-link row instead of updating it: an existing row (id above 0) is
	 * deleted, then a non-empty tracking id is inserted under a fresh id that is written back into
	 * the link object. An empty or null tracking id removes the link from the locker, so the later
	 * bind writes NULL. Example: a link with id 17 and text "A1" loses row 17 and gets a new row
	 * whose id comes from getTableNextID.
	 */
	protected void createStoreLockerTrackingIdLink(Locker obj) throws ServerArchipelException {
		Locker locker = obj;
		// A locker without a link object needs no link work and its LOCKER column is written as
		// NULL.
		if (locker.getLockerTrackingIdLink() == null ) {
			return;
		}
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Ids of 0 or below belong to links never saved, so there is no row to delete.
			if (locker.getLockerTrackingIdLink() != null && locker.getLockerTrackingIdLink().getID() > 0 ) {
				stmt = conn.prepareStatement(REMOVELOCKERTRACKINGLINK);
				stmt.setLong(1 , locker.getLockerTrackingIdLink().getID());
				stmt.execute();
				// The delete statement is closed here because stmt is reassigned to the insert
				// below, and the finally block closes only the last statement.
				DbUtils.close(stmt);
			}
			
			// A null or zero-length tracking id leaves no row to insert.
			if (locker.getLockerTrackingIdLink().getLockerTrackingId() != null && 
					locker.getLockerTrackingIdLink().getLockerTrackingId().length() > 0 ) {
				stmt = conn.prepareStatement(CREATELOCKERTRACKINGLINK);
				// The new id is taken from the same transaction connection, and setID happens
				// before the insert so create and store bind this id into LOCKER.
				long id = getTableNextID(conn, "LOCKERTRACKINGIDLINK");
				locker.getLockerTrackingIdLink().setID(id);
				stmt.setLong(1, id);
				// The link row is stored under the locker's customer; actionsAfterStorePO relies
				// on this customer id to find orphaned rows.
				stmt.setLong(2, locker.getCustomer().getID());
				stmt.setString(3, locker.getLockerTrackingIdLink().getLockerTrackingId());
				stmt.executeUpdate();
			} else {
				// Dropping the link makes store and create bind NULL for lockertrackingidlink_id.
				locker.setLockerTrackingIdLink(null);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * After a store, deletes every link row of the locker's customer that no LOCKER row references
	 * any more, such as the row of a link that was just removed from this locker.
	 */
	@Override
	protected void actionsAfterStorePO(Locker obj) throws ServerArchipelException {
		Locker locker = obj;
		
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
		    // The NOT EXISTS subquery keeps any link still referenced by any locker; only rows of
		    // this customer are considered.
		    stmt = conn.prepareStatement("delete from LOCKERTRACKINGIDLINK ll\r\n" + 
		    		" where ll.customer_id = ?\r\n" + 
		    		"   and not exists\r\n" + 
		    		" (select l.locker_id from locker l\r\n" + 
		    		"         where l.lockertrackingidlink_id = ll.lockertrackingidlink_id)");
		    stmt.setLong(1, locker.getCustomer().getID());
		    stmt.execute();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Lists lockers joined to their delivery point for selection lists; the inner join leaves out
	 * lockers whose delivery point row is missing, and neither sort group nor tracking link is
	 * read.
	 */
	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lockers = null;
		try {
			String sqlStatement = "SELECT LOCKER_ID, CUSTOMER_ID, BANK, LOCKER, DP.DELIVERYPOINT_ID, LOCKERSTATUS, " +
				"REMARK, SYSTEMUSER_ID, TIMESTAMP, SORTADDRESS, KEYCOMBINATION, DP.CODE, DP.DESCRIPTION " +
				"FROM LOCKER, DELIVERYPOINT DP WHERE LOCKER.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID ";
			
			// A null where clause means no extra filter; the same null check then skips binding,
			// so placeholders and bound values stay in step.
			String sqlWhere = getSQLWhere(sc);
			
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
			}

			stmt = con.prepareStatement(sqlStatement);
			
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
		
			rs = stmt.executeQuery();
			
			// The fetch size only sets the starting capacity; the list grows as rows are added,
			// and a fetch size of 0 still gives a usable list.
			lockers = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
				long id = rs.getLong(1);
				Locker locker = new Locker(id);
				// Customer and delivery point are shells that carry only their ids; the delivery
				// point's code and description are filled from columns 12 and 13 below.
				locker.setCustomer(new Customer(rs.getLong(2)));
				locker.setBank(rs.getString(3));
				locker.setLocker(rs.getString(4));
				locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(5)));
				locker.setLockerStatus(rs.getShort(6));
				locker.setRemark(rs.getString(7));
				locker.setSystemUserID(rs.getLong(8));
				locker.setTimestamp(rs.getTimestamp(9));
				locker.setSortAddress(rs.getString(10));
				locker.setKeyCombination(rs.getString(11));
				
				locker.getDeliveryPoint().setCode(rs.getString(12));
				locker.getDeliveryPoint().setDescription(rs.getString(13));
				
				lockers.add(locker);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockers;	
	}
	
	/**
	 * Variant of getCollection whose final SQL is built by
	 * persistenceDelegateHelper.prepareDynamicSql from the fixed column list and the FROM/WHERE
	 * text, and which can answer a count query instead of returning lockers.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList lockers = null;
        ArrayList lockerIds = new ArrayList();
        boolean doNotLoadAllEmployments = false;
        String sqlStatementFrom = "";
        try
        {
            // "doNotLoadAllEmployments" is a flag, not a column filter; it is removed from the
            // caller's criteria before getSQLWhere, so it never becomes SQL, and sc stays changed
            // after this call.
            SelectionCriteria.ConditionObject condition = sc.getConditionForField("doNotLoadAllEmployments");
            if(condition != null)
            {
                doNotLoadAllEmployments = true;
                sc.removeCondition(condition);
            }
            // The column order here fixes the read positions in the loop below; the aliases DPDESC
            // and LSGDESC tell the two DESCRIPTION columns apart.
            String fixedColumns = "LOCKER.LOCKER_ID, LOCKER.CUSTOMER_ID, LOCKER.BANK, LOCKER.LOCKER, LOCKER.DELIVERYPOINT_ID        , LOCKER.LOCKERSTATUS, LOCKER.REMARK, LOCKER.SYSTEMUSER_ID, LOCKER.TIMESTAMP, CUSTOMER.CUSTOMERNUMBER, CUSTOMER.NAME, CUSTOMER.maincustomertype        , DELIVERYPOINT.CODE, DELIVERYPOINT.DESCRIPTION DPDESC, LOCKER.SORTADDRESS, LOCKER.KEYCOMBINATION,  LOCKER.lockertrackingidlink_id, LOCKERTRACKINGIDLINK.lockertrackingid        , LOCKERSORTGROUP.LOCKERSORTGROUP_ID,LOCKERSORTGROUP.LOCKERSORTGROUPNUMBER,LOCKERSORTGROUP.DESCRIPTION LSGDESC, LOCKERSORTGROUP.ACTIVE ";
            // This FROM/WHERE fragment is reused by getWearersFromIds inside an EXISTS subquery,
            // so it must stay a fragment ending in a condition that " AND ..." can extend.
            sqlStatementFrom = "FROM LOCKER left outer join LOCKERSORTGROUP\r\n" + 
            		"    on LOCKERSORTGROUP.LOCKERSORTGROUP_ID = LOCKER.LOCKERSORTGROUP_ID\r\n" + 
            		"  left outer join LOCKERTRACKINGIDLINK\r\n" + 
            		"    on LOCKERTRACKINGIDLINK.lockertrackingidlink_id =\r\n" + 
            		"       LOCKER.LOCKERTRACKINGIDLINK_ID , CUSTOMER, DELIVERYPOINT WHERE CUSTOMER.CUSTOMER_ID = LOCKER.CUSTOMER_ID \n      AND DELIVERYPOINT.DELIVERYPOINT_ID = LOCKER.DELIVERYPOINT_ID";
            String sqlWhere = getSQLWhere(sc);
            String sqlStatement = sqlStatementFrom;
            if(sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" ORDER BY BANK, LOCKER ");
            // Any column ordering carried by sc is cleared before the helper builds the SQL,
            // leaving the BANK, LOCKER order appended above.
            sc.setOrderedColumns(null);
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "LOCKER.LOCKER_ID", this);
            stmt = con.prepareStatement(sqlToExecute);
            if(sqlWhere != null)
                doBindVariables(stmt, sc);
            // Called after the where binds, so any placeholders it fills come after those of the
            // where clause.
            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();
            lockers = new ArrayList(rs.getFetchSize());
            // In count mode the first column of the single row is the count; it is returned as a
            // one-element list of Long and the wearer matching below is skipped.
            if(isCountSelect(sc) && rs.next())
            {
                lockers.add(Long.valueOf(rs.getLong(1)));
                return lockers;
            }
            while(rs.next()) 
            {
                // Columns are read by a running index in the order of fixedColumns: 1 to 9 locker
                // fields, 10 to 12 customer, 13 to 14 delivery point, 15 to 16 sort address and
                // key combination, 17 to 18 link, 19 to 22 sort group.
                int idx = 1;
                Locker locker = new Locker(rs.getLong(idx++));
                locker.setCustomer(new Customer(rs.getLong(idx++)));
                locker.setBank(rs.getString(idx++));
                locker.setLocker(rs.getString(idx++));
                locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
                locker.setLockerStatus(rs.getShort(idx++));
                locker.setRemark(rs.getString(idx++));
                locker.setSystemUserID(rs.getLong(idx++));
                locker.setTimestamp(rs.getTimestamp(idx++));
                locker.getCustomer().setNumber(rs.getLong(idx++));
                locker.getCustomer().setName(rs.getString(idx++));
                locker.getCustomer().setMainCustomerType(rs.getInt(idx++));
                locker.getDeliveryPoint().setCode(rs.getString(idx++));
                locker.getDeliveryPoint().setDescription(rs.getString(idx++));
                locker.setSortAddress(rs.getString(idx++));
                locker.setKeyCombination(rs.getString(idx++));
                // wasNull separates a NULL link id from a real 0; when NULL the tracking id column
                // is skipped. Example: no link means column 17 is read, idx becomes 18 and is
                // raised to 19, so the sort group read starts at column 19.
                long lockerTrackingID = rs.getLong(idx++);
                if(!rs.wasNull())
                {
                	locker.setLockerTrackingIdLink(new LockerTrackingIdLink(lockerTrackingID));
                	locker.getLockerTrackingIdLink().setLockerTrackingId(rs.getString(idx++));
                } else {
                	idx++;
                }
                // When the sort group id is NULL its three remaining columns are skipped, taking
                // idx from 20 to 23, so the outer-join gaps never shift later reads.
                long sortgroup = rs.getLong(idx++);
                if(!rs.wasNull())
                {
                	locker.setLockerSortGroup(new LockerSortGroup(sortgroup));
                	locker.getLockerSortGroup().setLockerSortGroupNumber(rs.getInt(idx++));
                	locker.getLockerSortGroup().setDescription(rs.getString(idx++));
                	// The active flag is stored as text; only "Y" gives true, and NULL or any
                	// other value gives false.
                	locker.getLockerSortGroup().setActive("Y".equals(rs.getString(idx++)));
                } else {
                	idx++;
                	idx++;
                	idx++;
                }
                // Lockers with status 2 have their ids collected; lockers with any other status
                // get an empty employment number.
                if(locker.getLockerStatus() == 2)
                    lockerIds.add(Long.valueOf(locker.getID()));
                else
                    locker.setEmploymentNr("");
                lockers.add(locker);
            }
        }
        catch(SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Runs after the locker ResultSet is closed: one query loads the employments whose locker
        // passes the same filter, and the loop below matches them to lockers in memory instead of
        // querying once per locker.
        ArrayList wearerEmployments = getWearersFromIds(sqlStatementFrom, sc);
        for(Iterator it = lockers.iterator(); it.hasNext();)
        {
            Locker locker = (Locker)it.next();
            int noOfWearers = 0;
            // Scans all employments for this locker and stops at the second match. Example: two
            // employments on locker 5 give noOfWearers 2, so the locker shows "<multiple>" and
            // keeps the second employment as its connected one.
            for(int i = 0; i < wearerEmployments.size(); i++)
                if(((WearerEmployment)wearerEmployments.get(i)).getLocker() != null && locker.getID() == ((WearerEmployment)wearerEmployments.get(i)).getLocker().getID())
                {
                    locker.setConnectedWearerEmp((WearerEmployment)wearerEmployments.get(i));
                    if(++noOfWearers > 1)
                        break;
                }

            // The employment number is "<multiple>" for two or more matches, the single match's
            // sequence number as text for one, and for none it keeps what the row loop set.
            if(noOfWearers > 1)
                locker.setEmploymentNr("<multiple>");
            else
            if(locker.getConnectedWearerEmp() != null)
                locker.setEmploymentNr((new StringBuilder()).append("").append(locker.getConnectedWearerEmp().getSequenceNumber()).toString());
            // With no employment on the locker itself, lockers of customers of main customer type
            // 2 look for an employment that uses this locker as its external locker; full
            // employment details are loaded unless the flag was given.
            if(locker.getConnectedWearerEmp() == null && locker.getCustomer().getMainCustomerType() == 2)
            {
                // setDummyExternalLockerID records this locker's id on the employment's own locker
                // object, linking the two lockers in memory.
                locker.setConnectedWearerEmp(getConnectedWearerEmpToExternalLocker(locker.getID(), !doNotLoadAllEmployments));
                if(locker.getConnectedWearerEmp() != null)
                    locker.getConnectedWearerEmp().getLocker().setDummyExternalLockerID(locker.getID());
            }
        }

        return lockers;
    }
	
	
	/**
	 * Lists lockers matching the criteria with customer, delivery point, sort group and tracking
	 * link, ordered by bank and locker, then attaches connected wearer employments in the same two
	 * phases as dynamicGetCollection.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lockers = null;
		ArrayList lockerIds = new ArrayList();
		boolean doNotLoadAllEmployments = false;
		String sqlStatementFrom = "";
		try {
			// The flag condition is removed from sc before getSQLWhere so it is not turned into a
			// column filter; the caller's criteria stay changed.
			SelectionCriteria.ConditionObject condition = sc.getConditionForField("doNotLoadAllEmployments");
			if(condition != null) {
				doNotLoadAllEmployments = true;
				sc.removeCondition(condition);
			}
			
			// Same 22 columns in the same order as the dynamic variant, so the same positional
			// reads apply.
			String sqlColumn = "SELECT LOCKER.LOCKER_ID, LOCKER.CUSTOMER_ID, LOCKER.BANK, LOCKER.LOCKER, LOCKER.DELIVERYPOINT_ID \n" + 
					"       , LOCKER.LOCKERSTATUS, LOCKER.REMARK, LOCKER.SYSTEMUSER_ID, LOCKER.TIMESTAMP, CUSTOMER.CUSTOMERNUMBER, CUSTOMER.NAME, CUSTOMER.maincustomertype \n" + 
					"       , DELIVERYPOINT.CODE, DELIVERYPOINT.DESCRIPTION, LOCKER.SORTADDRESS, LOCKER.KEYCOMBINATION,  LOCKER.lockertrackingidlink_id, LOCKERTRACKINGIDLINK.lockertrackingid \n" + 
					"       , LOCKERSORTGROUP.LOCKERSORTGROUP_ID,LOCKERSORTGROUP.LOCKERSORTGROUPNUMBER,LOCKERSORTGROUP.DESCRIPTION, LOCKERSORTGROUP.ACTIVE \n";
            sqlStatementFrom = "FROM LOCKER left outer join LOCKERSORTGROUP\r\n" + 
            		"    on LOCKERSORTGROUP.LOCKERSORTGROUP_ID = LOCKER.LOCKERSORTGROUP_ID\r\n" + 
            		"  left outer join LOCKERTRACKINGIDLINK\r\n" + 
            		"    on LOCKERTRACKINGIDLINK.lockertrackingidlink_id =\r\n" + 
            		"       LOCKER.LOCKERTRACKINGIDLINK_ID , CUSTOMER, DELIVERYPOINT WHERE CUSTOMER.CUSTOMER_ID = LOCKER.CUSTOMER_ID \n      AND DELIVERYPOINT.DELIVERYPOINT_ID = LOCKER.DELIVERYPOINT_ID";
			
			String sqlWhere = getSQLWhere(sc);
			// Column list and FROM text are kept apart so that only the FROM text is handed to
			// getWearersFromIds later.
			String sqlStatement = sqlColumn + sqlStatementFrom;
			
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
			}
			sqlStatement = sqlStatement.concat(" ORDER BY BANK, LOCKER ");
			
			stmt = con.prepareStatement(sqlStatement);
			
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
		
			rs = stmt.executeQuery();
			
			lockers = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
				
				int idx = 1;
				Locker locker = new Locker(rs.getLong(idx++));
				locker.setCustomer(new Customer(rs.getLong(idx++)));
				locker.setBank(rs.getString(idx++));
				locker.setLocker(rs.getString(idx++));
				locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				locker.setLockerStatus(rs.getShort(idx++));
				locker.setRemark(rs.getString(idx++));
				locker.setSystemUserID(rs.getLong(idx++));
				locker.setTimestamp(rs.getTimestamp(idx++));
				locker.getCustomer().setNumber(rs.getLong(idx++));
				locker.getCustomer().setName(rs.getString(idx++));
				locker.getCustomer().setMainCustomerType(rs.getInt(idx++));
				locker.getDeliveryPoint().setCode(rs.getString(idx++));
				locker.getDeliveryPoint().setDescription(rs.getString(idx++));
				locker.setSortAddress(rs.getString(idx++));
				locker.setKeyCombination(rs.getString(idx++));
				
				// A NULL link id skips the tracking id column so the sort group columns are read
				// at their fixed positions.
				long lockerTrackingID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					locker.setLockerTrackingIdLink(new LockerTrackingIdLink(lockerTrackingID));
					locker.getLockerTrackingIdLink().setLockerTrackingId(rs.getString(idx++));
				} else {
					idx++;
				}
				
				long sortgroup = rs.getLong(idx++);
				// A NULL sort group id skips its number, description and active columns.
				if (!rs.wasNull()) {
					locker.setLockerSortGroup(new LockerSortGroup(sortgroup));
					locker.getLockerSortGroup().setLockerSortGroupNumber(rs.getInt(idx++));
					locker.getLockerSortGroup().setDescription(rs.getString(idx++));
					locker.getLockerSortGroup().setActive("Y".equals(rs.getString(idx++)));
				} else {
					idx++;
					idx++;
					idx++;
				}
				
                if (locker.getLockerStatus() == 2) {
                	lockerIds.add(locker.getID());
                } else {
                	locker.setEmploymentNr("");
                }
				lockers.add(locker);
			} 


		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// Runs after the locker statement is closed; it removes the customer_id condition from sc,
		// which is no longer needed here because the locker query already ran.
		ArrayList wearerEmployments = getWearersFromIds(sqlStatementFrom, sc);
		
		for (Iterator it = lockers.iterator(); it.hasNext();) {
			Locker locker = (Locker) it.next();
			int noOfWearers = 0;
			// Each locker is compared with every loaded employment; a null locker on an employment
			// is skipped before its id is compared.
			for (int i = 0; i < wearerEmployments.size(); i++) {
				if (((WearerEmployment) wearerEmployments.get(i)).getLocker() != null) {
					if (locker.getID() == ((WearerEmployment) wearerEmployments.get(i)).getLocker().getID()) {
						locker.setConnectedWearerEmp((WearerEmployment) wearerEmployments.get(i));
						noOfWearers++;
						if (noOfWearers > 1)
							break;
					}
				}
			}
			if (noOfWearers > 1) {
				locker.setEmploymentNr("<multiple>");
			} else if (locker.getConnectedWearerEmp() != null) {
				// A single matching employment gives its sequence number as the locker's
				// employment number.
				locker.setEmploymentNr("" + locker.getConnectedWearerEmp().getSequenceNumber());
			}
			// Falls back to an employment that uses this locker as external locker for customers
			// of main customer type 2, with employment details unless the flag was present.
			if (locker.getConnectedWearerEmp() == null && locker.getCustomer().getMainCustomerType() == 2) {
				locker.setConnectedWearerEmp(getConnectedWearerEmpToExternalLocker(locker.getID(), !doNotLoadAllEmployments));
				if (locker.getConnectedWearerEmp() != null)
					locker.getConnectedWearerEmp().getLocker().setDummyExternalLockerID(locker.getID());
			}
		}

		return lockers;	
	}
	
	/**
	 * Loads the employments of one customer's wearers whose locker column is set, filtered by an
	 * EXISTS over the locker FROM/WHERE fragment plus the criteria's remaining conditions, ordered
	 * by locker id. An empty or null fragment returns null at once.
	 */
	@Override
	public ArrayList getWearersFromIds(String sqlStatementFrom, SelectionCriteria sc) throws ServerArchipelException
	{
	    if(sqlStatementFrom == null || sqlStatementFrom.equals(""))
	        return null;
	    Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList wearerEmployments = null;
        long custNr = -1L;
        WearerEmployment wearerEmp = null;
        try
        { 
            // The customer_id condition is taken out of sc and bound as the first placeholder
            // against WEARER.CUSTOMER_ID; without it custNr stays -1 and that value is bound.
            if(sc.getConditionForField("customer_id") != null)
            {
                // The condition value must be a Long; any other type throws ClassCastException,
                // which the catch below passes to the handler.
                custNr = ((Long)sc.getConditionForField("customer_id").value).longValue();
                sc.removeCondition(sc.getConditionForField("customer_id"));
            }
        	
        	 // The EXISTS parenthesis opened here is closed only after the optional where text is
        	 // appended on the next statement.
        	 String sqlStatement = "SELECT WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID, WEAREREMPLOYMENT.SEQUENCENUMBER, WEAREREMPLOYMENT.WEARER_ID, WEARER.WEARERNUMBER, WEARER.FULLNAME, WEARER.DATEINACTIVE, WEAREREMPLOYMENT.LOCKER_ID  FROM WEARER, WEAREREMPLOYMENT  WHERE WEARER.WEARER_ID = WEAREREMPLOYMENT.WEARER_ID AND WEARER.CUSTOMER_ID = ? AND EXISTS (select 1 " + sqlStatementFrom + " AND WEAREREMPLOYMENT.LOCKER_ID IS NOT NULL ";
             
             String sqlWhere = getSQLWhere(sc);
             // The remaining conditions sit inside the subquery, and the closing parenthesis
             // follows them, so the ORDER BY applies to the outer query.
             sqlStatement = sqlStatement.concat(sqlWhere == null ? "" : (" AND " + sqlWhere)) + " ) \n ORDER BY WEAREREMPLOYMENT.LOCKER_ID "; 
             stmt = con.prepareStatement(sqlStatement);
             int idx = 1;
             // Customer id is position 1, so the where binds are started at position 2 by passing
             // idx++.
             stmt.setLong(idx++ , custNr); 
             if(sqlWhere != null)
                 doBindVariables(idx++, stmt, sc);
             rs = stmt.executeQuery();
             wearerEmployments = new ArrayList(rs.getFetchSize());
             while (rs.next()) { 
                 wearerEmp = new WearerEmployment(rs.getLong(1));
                 wearerEmp.setSequenceNumber(rs.getShort(2)); 
                 wearerEmp.setWearer(new Wearer(rs.getLong(3)));
                 wearerEmp.getWearer().setWearerNumber(rs.getLong(4));
                 wearerEmp.getWearer().setFullName(rs.getString(5));
                 wearerEmp.getWearer().setDateInactive(rs.getDate(6));
                 // The Locker carries only its id, which is all the caller's matching loop
                 // compares.
                 wearerEmp.setLocker(new Locker(rs.getLong(7)));
                 wearerEmployments.add(wearerEmp);
            } 
        }
        catch (Exception e) { 
            ExceptionHandlerServer.handle(e); 
        } 
        finally { 
            DbUtils.close(rs, stmt);
        }     
        return wearerEmployments;	    
	}

	/**
	 * Binds the id, reads columns 2 to 13 in LOAD order, and raises a NO_DATA_FOUND SQLException
	 * when no row exists.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Locker obj) throws Exception {
		Locker locker = (Locker) obj;
		stmt.setLong(1, locker.getID());

		ResultSet rs = null;

		try {
			rs = stmt.executeQuery();

			if (rs.next()) {
				locker.setCustomer(new Customer(rs.getLong(2)));
				locker.setBank(rs.getString(3));
				locker.setLocker(rs.getString(4));
				locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(5)));
				locker.setLockerStatus(rs.getShort(6));
				locker.setRemark(rs.getString(7));
				locker.setSystemUserID(rs.getLong(8));
				locker.setTimestamp(rs.getTimestamp(9));
				locker.setSortAddress(rs.getString(10));
				locker.setKeyCombination(rs.getString(11));
				// Sort group and tracking link are created only when their column is not NULL, and
				// carry only ids; loadDetails fills them in.
				long sortgroup = rs.getLong(12);
				if(!rs.wasNull()) {
					locker.setLockerSortGroup(new LockerSortGroup(sortgroup));
				}
				long lockerTrackingId = rs.getLong(13);
				if(!rs.wasNull()) {
					locker.setLockerTrackingIdLink(new LockerTrackingIdLink(lockerTrackingId));
				}
			} else {
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			// Only the ResultSet is closed here; the statement is passed in by the caller, which
			// keeps ownership of it.
			DbUtils.close(rs);
		}
	}
 
	/**
	 * Completes a loaded Locker: customer and delivery point, the connected employment, the sort
	 * group and the tracking link text.
	 */
	@Override
	public void loadDetails(Locker obj) throws ServerArchipelException {
		Locker locker = obj;
		
		// The customer is loaded first because its main customer type decides below whether the
		// external-locker lookup runs.
		genericLoadInfo(locker.getCustomer());
		genericLoadInfo(locker.getDeliveryPoint());
		// Uses the overload that also loads every employment of the found wearer.
		locker.setConnectedWearerEmp(getConnectedWearerEmp(locker.getID()));
		if (locker.getConnectedWearerEmp() == null && locker.getCustomer().getMainCustomerType() == 2) {
			locker.setConnectedWearerEmp(getConnectedWearerEmpToExternalLocker(locker.getID()));
			if (locker.getConnectedWearerEmp() != null) {
				locker.getConnectedWearerEmp().getLocker().setDummyExternalLockerID(locker.getID());
			}
		}
		if (locker.getLockerSortGroup() != null) {
			genericLoadInfo(locker.getLockerSortGroup());
		}
		
		// Only a link with an id above 0 is read from LOCKERTRACKINGIDLINK; a missing row becomes
		// NO_DATA_FOUND and goes to the handler.
		if (locker.getLockerTrackingIdLink() != null && locker.getLockerTrackingIdLink().getID() > 0) {
			Connection con = Transaction.getConnection();
			ResultSet rs = null;
			PreparedStatement stmt = null;
			String sqlStatement = LOADLOCKERTRACKINGLINK;
			try {
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, locker.getLockerTrackingIdLink().getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					locker.getLockerTrackingIdLink().setCustomer(new Customer(rs.getLong(1)));
					locker.getLockerTrackingIdLink().setLockerTrackingId(rs.getString(2));
				} else {
					throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
	}

	/**
	 * Takes a new id from getTableNextID, sets it on the Locker before binding, and binds the
	 * thirteen CREATE columns by fixed position; the new id is returned.
	 */
	@Override
	public long create(PreparedStatement stmt, Locker obj, long sysUserID)
			throws Exception {
		Locker locker = (Locker) obj;
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "LOCKER");
		stmt.setLong(1, id);
		// The id is set on the object before the insert runs, so the Locker carries it even if the
		// insert then fails.
		obj.setID(id);

		stmt.setLong(2, locker.getCustomer().getID());
		stmt.setString(3, locker.getBank());
		stmt.setString(4, locker.getLocker());
		stmt.setLong(5, locker.getDeliveryPoint().getID());
		stmt.setShort(6, locker.getLockerStatus());
		stmt.setString(7, locker.getRemark());
		stmt.setLong(8, sysUserID);
		// As in store, the timestamp is the current server time and the user comes from sysUserID.
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.setString(10, locker.getSortAddress());
		stmt.setString(11, locker.getKeyCombination());
		// Missing sort group or id -1 is stored as NULL; any id of 0 or more is bound as is.
		if (locker.getLockerSortGroup() != null && locker.getLockerSortGroup().getID() > -1 ) {
			stmt.setLong(12, locker.getLockerSortGroup().getID());
		} else {
			stmt.setNull(12, java.sql.Types.NUMERIC);
		}
		
		// Uses the id left by createStoreLockerTrackingIdLink; a removed link or id -1 is stored
		// as NULL.
		if (locker.getLockerTrackingIdLink() != null && locker.getLockerTrackingIdLink().getID() > -1 ) {
			stmt.setLong(13, locker.getLockerTrackingIdLink().getID());
		} else {
			stmt.setNull(13, java.sql.Types.NUMERIC);
		} 

		stmt.execute();

		return id;
	}

	/**
	 * Default overload that also loads all employments of the found wearer.
	 */
	@Override
	public WearerEmployment getConnectedWearerEmp(long lockerID) throws ServerArchipelException {
		return getConnectedWearerEmp(lockerID, true);
	}
	
	/**
	 * Returns the employment whose own locker is lockerID, or null when there is none. If later
	 * rows belong to a different wearer, the wearer is replaced by a placeholder with id -1,
	 * number 0 and name "<multiple>"; several employments of one wearer keep that wearer.
	 */
	public WearerEmployment getConnectedWearerEmp(long lockerID,
			boolean loadEmploymentsDetails) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		String sqlStatementWearer = "SELECT WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID, WEAREREMPLOYMENT.SEQUENCENUMBER, " +
				"WEAREREMPLOYMENT.WEARER_ID, WEARER.WEARERNUMBER, WEARER.FULLNAME, WEARER.DATEINACTIVE " +
				" FROM WEARER, WEAREREMPLOYMENT " +
				" WHERE WEARER.WEARER_ID = WEAREREMPLOYMENT.WEARER_ID AND WEAREREMPLOYMENT.LOCKER_ID = ? ";
		PreparedStatement stmtWearer = null;
		ResultSet rsWearer = null;
		WearerEmployment wearerEmp = null;
		try {
			stmtWearer = con.prepareStatement(sqlStatementWearer);
			stmtWearer.setLong(1 , lockerID);  
			
			rsWearer = stmtWearer.executeQuery();   
			if (rsWearer.next()) {
				wearerEmp = new WearerEmployment(rsWearer.getLong(1));
				wearerEmp.setSequenceNumber(rsWearer.getShort(2));
				wearerEmp.setWearer(new Wearer(rsWearer.getLong(3)));
				wearerEmp.getWearer().setWearerNumber(rsWearer.getLong(4));
				wearerEmp.getWearer().setFullName(rsWearer.getString(5));
				wearerEmp.getWearer().setDateInactive(rsWearer.getDate(6));
				// genericLoadAll runs one more load for the wearer's employments, so passing false
				// avoids that extra query.
				if (loadEmploymentsDetails) {
					wearerEmp.getWearer().setWearerEmployments(genericLoadAll(wearerEmp.getWearer().getID(), WearerEmployment.class));
				}
			}
			// The loop reads all remaining rows; after a different wearer id sets the placeholder,
			// later rows compare against -1 and set it again.
			while (rsWearer.next()) {
				long idwearer = rsWearer.getLong(3);
				if (idwearer != wearerEmp.getWearer().getID()) {
					wearerEmp.setWearer(new Wearer(-1));
					wearerEmp.getWearer().setWearerNumber(0);
					wearerEmp.getWearer().setFullName("<multiple>");
					wearerEmp.getWearer().setWearerEmployments(null);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing is wrapped in its own try so that a failure while closing also goes to the
			// handler.
			try {
				if (rsWearer != null)
					rsWearer.close();
				if (stmtWearer != null)
					stmtWearer.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return wearerEmp;
	}
	
	/**
	 * Default overload that also loads all employments of the found wearer.
	 */
	public WearerEmployment getConnectedWearerEmpToExternalLocker(long lockerID) throws ServerArchipelException {
		return getConnectedWearerEmpToExternalLocker(lockerID, true);
	}
	
	/**
	 * Returns the employment that uses lockerID as its external locker, together with its own
	 * locker, that locker's delivery point and the delivery point's customer. Several different
	 * wearers yield the "<multiple>" placeholder; no rows yield null.
	 */
	public WearerEmployment getConnectedWearerEmpToExternalLocker(long lockerID,
			boolean loadEmploymentsDetails) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		String sqlStatementWearer = "SELECT WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID, WEAREREMPLOYMENT.SEQUENCENUMBER \n" + 
				"       , WEAREREMPLOYMENT.WEARER_ID, WEARER.WEARERNUMBER, WEARER.FULLNAME, WEARER.DATEINACTIVE \n" + 
				"       , sl.locker_id, sl.deliverypoint_id, sdp.code, sdp.description \n" + 
				"       , sc.customer_id, sc.customernumber, sc.name \n" + 
				"FROM WEARER, WEAREREMPLOYMENT, locker sl, deliverypoint sdp, customer sc \n" + 
				"WHERE WEARER.WEARER_ID = WEAREREMPLOYMENT.WEARER_ID \n" + 
				"      AND WEAREREMPLOYMENT.EXTERNALLOCKER_ID = ? \n" + 
				"      AND WEAREREMPLOYMENT.Locker_Id = sl.locker_id \n" + 
				"      AND sl.deliverypoint_id = sdp.deliverypoint_id \n" + 
				"      AND sdp.customer_id = sc.customer_id ";
		PreparedStatement stmtWearer = null;
		ResultSet rsWearer = null;
		WearerEmployment wearerEmp = null;
		try {
			stmtWearer = con.prepareStatement(sqlStatementWearer);
			stmtWearer.setLong(1 , lockerID);  
			rsWearer = stmtWearer.executeQuery();   
			if (rsWearer.next()) {
			    int idx = 1;
				wearerEmp = new WearerEmployment(rsWearer.getLong(idx++));
				wearerEmp.setSequenceNumber(rsWearer.getShort(idx++));
				wearerEmp.setWearer(new Wearer(rsWearer.getLong(idx++)));
				wearerEmp.getWearer().setWearerNumber(rsWearer.getLong(idx++));
				wearerEmp.getWearer().setFullName(rsWearer.getString(idx++));
				wearerEmp.getWearer().setDateInactive(rsWearer.getDate(idx++));
				// The Locker here is the employment's own locker (sl), not the external one passed
				// in.
				wearerEmp.setLocker(new Locker(rsWearer.getLong(idx++)));
				DeliveryPoint deliveryPoint = new DeliveryPoint(rsWearer.getLong(idx++));
				deliveryPoint.setCode(rsWearer.getString(idx++));
				deliveryPoint.setDescription(rsWearer.getString(idx++));
				Customer customer = new Customer(rsWearer.getLong(idx++));
				customer.setNumber(rsWearer.getLong(idx++));
				customer.setName(rsWearer.getString(idx++));
				// The same Customer instance is set on the wearer and, below, on the locker's
				// delivery point.
				wearerEmp.getWearer().setCustomer(customer);
				if (loadEmploymentsDetails) {
					wearerEmp.getWearer().setWearerEmployments(genericLoadAll(wearerEmp.getWearer().getID(), WearerEmployment.class));
				}
				wearerEmp.getLocker().setDeliveryPoint(deliveryPoint);
				wearerEmp.getLocker().getDeliveryPoint().setCustomer(customer);
			}
			// Stops at the first row with a different wearer, since the placeholder then already
			// holds.
			while (rsWearer.next()) {
				long idwearer = rsWearer.getLong(3);
				if (idwearer != wearerEmp.getWearer().getID()) {
					wearerEmp.setWearer(new Wearer(-1));
					wearerEmp.getWearer().setWearerNumber(0);
					wearerEmp.getWearer().setFullName("<multiple>");
					wearerEmp.getWearer().setWearerEmployments(null);
					break;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rsWearer != null)
					rsWearer.close();
				if (stmtWearer != null)
					stmtWearer.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return wearerEmp;
	}

	/**
	 * Finds one locker by customer, bank and locker name, optionally narrowed by delivery point,
	 * and returns it fully loaded, or null when none matches.
	 */
	@Override
	public PersistentObject getLocker(String bank, String locker,
			long customerID, long deliveryPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Locker found = null;

		// Only "" and a single space count as blank here; the query then uses nvl(BANK, ' ') = '
		// ', so NULL and single-space banks both match.
		if (bank != null && (bank.equals("") || bank.equals(" ")))
			bank = null;

		try {
			String sqlStatement = null;
			// A delivery point id above 0 adds a fourth placeholder with a bank, or a third
			// without one. Example: bank null and delivery point 7 binds customer, locker, 7 at
			// positions 1, 2, 3.
			if (bank != null)
				sqlStatement = "select LOCKER.LOCKER_ID   from LOCKER   where LOCKER.CUSTOMER_ID = ? " + "and  " +
					"LOCKER.BANK = ? " + "and  LOCKER.LOCKER = ?  " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "");
			else
				sqlStatement = "select LOCKER.LOCKER_ID   from LOCKER   where LOCKER.CUSTOMER_ID = ? " + "and  nvl(" +
					"LOCKER.BANK, ' ') = ' ' " + "and  LOCKER.LOCKER = ?  " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "");
			stmt = con.prepareStatement(sqlStatement);

			if (bank != null) {
				stmt.setLong(1, customerID);
				stmt.setString(2, bank);
				stmt.setString(3, locker);
				if (deliveryPointID > 0)
				    stmt.setLong(4 , deliveryPointID);
			} else {
				stmt.setLong(1, customerID);
				stmt.setString(2, locker);
				if (deliveryPointID > 0)
				    stmt.setLong(3 , deliveryPointID);
			}
			rs = stmt.executeQuery();

			// Only the first matching row is used; load fills the rest of the Locker.
			if (rs.next()) {
				long id = rs.getLong(1);
				found = new Locker(id);
				load(found);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return found;
	}
	

	/**
	 * Returns a delivery point id used by lockers of this customer and bank, or -1 when there is
	 * none; with several delivery points, no ORDER BY decides which one comes first.
	 */
	@Override
	public long getBankDeliveryPoint(String bank, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id = -1;

		// Blank bank is "" or a single space, matched in SQL through nvl(BANK, ' ') = ' '.
		if (bank != null && (bank.equals("") || bank.equals(" ")))
			bank = null;
		try {
			String sqlStatement = null;
			if (bank != null)
				sqlStatement = "select distinct LOCKER.DELIVERYPOINT_ID   from LOCKER   where LOCKER.CUSTOMER_ID" + 
						" = ? " + "and  LOCKER.BANK = ? ";
			else
				sqlStatement = "select distinct LOCKER.DELIVERYPOINT_ID   from LOCKER    where LOCKER.CUSTOMER_ID" + 
						" = ? " + "and  nvl(LOCKER.BANK, ' ') = ' '  ";
			stmt = con.prepareStatement(sqlStatement);

			if (bank != null) {
				stmt.setLong(1, customerID);
				stmt.setString(2, bank);
			} else {
				stmt.setLong(1, customerID);
			}
			rs = stmt.executeQuery();

			if (rs.next())
				id = rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return id;
	}
	
	/**
	 * True when any wearer of the sub-customer has an employment whose own locker is at the
	 * sub-customer delivery point and whose external locker is at the main-customer delivery
	 * point; only whether a row exists is checked.
	 */
	@Override
	public boolean hasLockersInUseForMainCustomerDeliveryPoint(long subCustomerId, long subCustomerDeliveryPointId, long mainCustomerDeliveryPointId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasRows = false;
		try {
			String sqlStatement = "SELECT 1 \nFROM weareremployment we, wearer w, locker l, locker l2 \nWHERE we.wearer_id = w.wearer_id \n      AND w.customer_id = ? \n      AND we.locker_id = l.locker_id \n      AND l.deliverypoint_id = ? \n      AND we.externallocker_id = l2.locker_id \n      AND l2.deliverypoint_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, subCustomerId);
			stmt.setLong(2, subCustomerDeliveryPointId);
			stmt.setLong(3, mainCustomerDeliveryPointId);

			rs = stmt.executeQuery();

			hasRows = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return hasRows;
	}

	/**
	 * Distinct banks of the customer's lockers; a NULL bank is returned as a single space, the
	 * value that the bank-based lookups in this class treat as blank.
	 */
	@Override
	public ArrayList getAllBanksForCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList banks = null;
		try {
			String sqlStatement = "select distinct LOCKER.BANK    from LOCKER    where LOCKER.CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			banks = new ArrayList(rs.getFetchSize());

			String bank = "";
			while (rs.next()) {
				bank = rs.getString(1);
				if (bank == null) {
					bank = " ";
				}
				banks.add(bank);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return banks;
	}

	/**
	 * Distinct banks of the customer's lockers with status at most 2 when alsoOccupied is true,
	 * and at most 1 otherwise, optionally limited to one delivery point.
	 */
	@Override
	public ArrayList getAllBanksForCustomer(long customerID, boolean alsoOccupied, long deliveryPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList banks = null;
		try {
			String sqlStatement = "select distinct LOCKER.BANK    from LOCKER    where LOCKER.LOCKERSTATUS <= ? " + 
				"and  LOCKER.CUSTOMER_ID = ?  " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "")  ;
			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(1, alsoOccupied ? 2 : 1);
			stmt.setLong(2, customerID);
			if (deliveryPointID>0)
			    stmt.setLong(3, deliveryPointID);
			
			rs = stmt.executeQuery();
			banks = new ArrayList(rs.getFetchSize());

			String bank = "";
			while (rs.next()) {
				bank = rs.getString(1);
				if (bank == null) {
					bank = " ";
				}
				banks.add(bank);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return banks;
	}
	
	@Override
	public ArrayList getAllBanksForCustomer(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID) throws ServerArchipelException {
	    return getAllBanksForCustomer(customerID, wearerID, alsoOccupied, deliveryPointID, false);
	}

	/**
	 * Banks of lockers allowed by the status limit, plus banks of status-2 lockers tied to this
	 * wearer, through the external locker when subCustomer is true or the own locker otherwise.
	 * With alsoOccupied false, the wearer's own status-2 lockers still contribute.
	 */
	@Override
	public ArrayList getAllBanksForCustomer(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList banks = null;
		try {
			// The ORDER BY at the end applies to the whole UNION ALL result.
			String sqlStatement = "select distinct LOCKER.BANK   " + "from LOCKER  " + 
				"where LOCKER.LOCKERSTATUS" + 
				" <= ? " + "and  LOCKER.CUSTOMER_ID = ?  " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "") + 
				"union all   " + "select distinct   LOCKER.BANK   " + "from LOCKER, WEAREREMPLOYMENT" + "  " + 	
				"where LOCKER.LOCKERSTATUS" + 
				" = 2 " + "and   LOCKER.CUSTOMER_ID = ? and   " + (subCustomer ? "WEAREREMPLOYMENT.EXTERNALLOCKER_ID = LOCKER.LOCKER_ID and  " :
					"WEAREREMPLOYMENT.LOCKER_ID = LOCKER.LOCKER_ID and  ") + "WEAREREMPLOYMENT.WEARER_ID = ?  "
					+ (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "") + 
					" order by BANK";
			stmt = con.prepareStatement(sqlStatement);

			// Binds follow the two halves of the union: limit, customer, optional delivery point,
			// then customer, wearer, optional delivery point. Example: delivery point 7 fills six
			// positions, 0 fills four.
			int index = 1;
			stmt.setInt(index++, alsoOccupied ? 2 : 1);
			stmt.setLong(index++, customerID);
			if (deliveryPointID > 0)
                stmt.setLong(index++ , deliveryPointID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, wearerID);
			if (deliveryPointID > 0)
                stmt.setLong(index++ , deliveryPointID);

			rs = stmt.executeQuery();
			banks = new ArrayList(rs.getFetchSize());

			String bank = "";
			while (rs.next()) {
				bank = rs.getString(1);
				if (bank == null) {
					bank = " ";
				}
				// UNION ALL can repeat a bank, and NULL and a single space both become " ", so
				// duplicates are dropped here while the ordered sequence is kept.
				if (!banks.contains(bank))
					banks.add(bank);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return banks;
	}

	/**
	 * Distinct locker names of the customer across all banks, statuses and delivery points.
	 */
	@Override
	public ArrayList getAllLockersForCustomer(long customerID)  throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lockerNames = null;
		try {
			String sqlStatement = null;
			sqlStatement = "select distinct L.LOCKER from LOCKER L WHERE L.CUSTOMER_ID = ?"; 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			lockerNames = new ArrayList(rs.getFetchSize());
			while (rs.next())
				lockerNames.add(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockerNames;
	}
	
	/**
	 * Distinct locker names in one bank of the customer, limited by status (2 with alsoOccupied,
	 * else 1) and optionally by delivery point, in name order.
	 */
	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lockerNames = null;
		// Any whitespace-only bank counts as blank here, because it is trimmed before the
		// comparison.
		if (bank != null && bank.trim().equals(""))
			bank = null;
		try {
			String sqlStatement = null;
			if (bank == null) {
				sqlStatement = "select distinct LOCKER.LOCKER   from LOCKER    where LOCKER.LOCKERSTATUS <= ? " + 
				"and  nvl(LOCKER.BANK, ' ') = ' ' " + "and  LOCKER.CUSTOMER_ID = ?  " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "") + 
				" order by LOCKER.LOCKER";
			} else {
				sqlStatement = "select distinct LOCKER.LOCKER   from LOCKER    where LOCKER.LOCKERSTATUS <= ? " + 
				"and  LOCKER.BANK = ? " + "and  LOCKER.CUSTOMER_ID = ?  " +  (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "") + 
				" order by LOCKER.LOCKER";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, alsoOccupied ? 2 : 1);
			
			// Position 1 is the status limit; the remaining binds start at 2 and the bank
			// placeholder exists only in the non-blank branch.
			int index = 2;

			if (bank != null) {
				 
				stmt.setString(index++, bank);
				stmt.setLong(index++, customerID);
				if (deliveryPointID > 0)
	                stmt.setLong(index++, deliveryPointID);
			} else {
				stmt.setLong(index++, customerID);
				if (deliveryPointID > 0)
	                stmt.setLong(index++,  deliveryPointID);
			}

			rs = stmt.executeQuery();
			lockerNames = new ArrayList(rs.getFetchSize());

			String locker = "";
			while (rs.next()) {
				locker = rs.getString(1);
				if (!lockerNames.contains(locker))
					lockerNames.add(locker);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockerNames;
	}
	
	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID) throws ServerArchipelException {
		return getAllLockersForBankAndCustomer(customerID, bank, wearerID, alsoOccupied, deliveryPointID, false);
	}

	/**
	 * Locker names in one bank allowed by the status limit, plus status-2 lockers in that bank
	 * tied to the wearer, through the external locker when subCustomer is true; the union is
	 * ordered by its first column.
	 */
	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ArrayList lockerNames = null;
		// Only "" and a single space count as blank here; blank matches through nvl(BANK, ' ') = '
		// ' in both halves of the union.
		if (bank != null && (bank.equals(" ") || bank.equals("")))
			bank = null;

		try {
			String sqlStatement = null;
			
			if (bank == null) {
				sqlStatement = "select distinct LOCKER.LOCKER   from LOCKER  where LOCKER.LOCKERSTATUS <= ? " + "and  nvl(LOCKER.BANK, ' ') = ' ' " + "and   " +
						"LOCKER.CUSTOMER_ID = ?   " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "") + 
						"union all  select distinct LOCKER.LOCKER   from LOCKER, WEAREREMPLOYMENT   where LOCKER.LOCKERSTATUS"
					 + " = 2 " + "and   nvl(LOCKER.BANK, ' ') = ' ' " + "and  LOCKER.CUSTOMER_ID = ? "
					+ "and  " + (subCustomer ? "WEAREREMPLOYMENT.EXTERNALLOCKER_ID = LOCKER.LOCKER_ID and  " : 
						"WEAREREMPLOYMENT.LOCKER_ID = LOCKER.LOCKER_ID and  ") + "WEAREREMPLOYMENT.WEARER_ID = ?  "
						+ (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "");
			} else {
				sqlStatement = "select distinct LOCKER.LOCKER   from LOCKER  where LOCKER.LOCKERSTATUS <= ? " + 
						"and  LOCKER.BANK = ? " + "and   LOCKER.CUSTOMER_ID = ?   " + (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "") 
						+ "union all  select distinct LOCKER.LOCKER   from LOCKER, WEAREREMPLOYMENT   where LOCKER.LOCKERSTATUS" + 
						" = 2 " + "and   LOCKER.BANK = ? " + "and  LOCKER.CUSTOMER_ID = ? " + "and  " + (subCustomer ? "WEAREREMPLOYMENT.EXTERNALLOCKER_ID = " 
						+ "LOCKER.LOCKER_ID and  " : "WEAREREMPLOYMENT.LOCKER_ID = LOCKER.LOCKER_ID and  ") + "WEAREREMPLOYMENT.WEARER_ID = ?  "
						+ (deliveryPointID > 0 ? " AND LOCKER.DELIVERYPOINT_ID = ? " : "");
			}
						
			// " ORDER BY 1 " is added after the union, so it sorts the combined rows by locker
			// name.
			stmt = con.prepareStatement(sqlStatement+" ORDER BY 1 ");
			stmt.setInt(1, alsoOccupied ? 2 : 1);
			
			int index = 2;

			// With a bank the binds are limit, bank, customer, optional delivery point, bank,
			// customer, wearer, optional delivery point; without a bank both bank positions are
			// left out.
			if (bank != null) {
				stmt.setString(index++, bank);
				stmt.setLong(index++, customerID);
				if (deliveryPointID > 0)
	                stmt.setLong(index++, deliveryPointID);
				stmt.setString(index++, bank);
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, wearerID);
				if (deliveryPointID > 0)
	                stmt.setLong(index++, deliveryPointID);
			} else {
				stmt.setLong(index++, customerID);
				if (deliveryPointID > 0)
	                stmt.setLong(index++, deliveryPointID);
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, wearerID);
				if (deliveryPointID > 0)
	                stmt.setLong(index++, deliveryPointID);
			}

			rs = stmt.executeQuery();
			lockerNames = new ArrayList(rs.getFetchSize());

			String locker = "";
			while (rs.next()) {
				locker = rs.getString(1);
				if (!lockerNames.contains(locker))
					lockerNames.add(locker);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockerNames;
	}
	
	/**
	 * Lockers of the customer with status 1, plus status-2 lockers used as own locker by one of
	 * the wearer's employments, ordered by delivery point, bank and locker. The returned lockers
	 * carry no customer.
	 */
	@Override
	public ArrayList getAllLockers(long customerID, long wearerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lockers = null;
		try {
			String sqlStatement =   "select LOCKER_ID, BANK" + 
									", LOCKER, DELIVERYPOINT_ID, LOCKERSTATUS" + 
									", REMARK, SYSTEMUSER_ID, TIMESTAMP, " + 
									"SORTADDRESS, KEYCOMBINATION from LOCKER" + 
				   " where LOCKER.CUSTOMER_ID = ? and (LOCKERSTATUS" + 
				   " = 1 or (LOCKERSTATUS = 2" +
				   " and exists (select * from WEAREREMPLOYMENT WEMP where WEMP.LOCKER_ID = LOCKER.LOCKER_ID and WEMP.WEARER_ID = ?)))";
        					sqlStatement = sqlStatement + " order by DELIVERYPOINT_ID, BANK, LOCKER ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, wearerID);
			rs = stmt.executeQuery();
			lockers = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				Locker locker = new Locker(rs.getLong(1));
				locker.setBank(rs.getString(2));
				locker.setLocker(rs.getString(3));
				locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(4)));
				locker.setLockerStatus(rs.getShort(5));
				locker.setRemark(rs.getString(6));
				locker.setSystemUserID(rs.getLong(7));
				locker.setTimestamp(rs.getTimestamp(8));
				locker.setSortAddress(rs.getString(9));
				locker.setKeyCombination(rs.getString(10));

				lockers.add(locker);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockers;
	}
	
	/**
	 * Counts employments that use the locker as own or external locker; an employment using it
	 * both ways is counted once, since rows are counted. On a handled error 0 is returned.
	 */
	@Override
	public int getNoOfConnectedEmployments(long lockerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(*) from WEAREREMPLOYMENT WEMP where WEMP.LOCKER_ID = ? OR WEMP.EXTERNALLOCKER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1 , lockerID);
			stmt.setLong(2 , lockerID);
			rs = stmt.executeQuery();
			if (rs.next())  
				return rs.getInt(1);
			else {
				// A count query always returns one row, so this branch is reached only if no row
				// comes back.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Maps criteria property names to qualified LOCKER columns; both "customer_id" and "customer"
	 * map to the customer column, and any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("customer_id") || property.equals("customer"))
			return "LOCKER.CUSTOMER_ID";
		if (property.equals("bank"))
			return "LOCKER.BANK";
		if (property.equals("locker"))
			return "LOCKER.LOCKER";
		if (property.equals("deliveryPoint"))
			return "LOCKER.DELIVERYPOINT_ID";
		if (property.equals("lockerStatus"))
			return "LOCKER.LOCKERSTATUS";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Passes -1 as status, which leaves out the status filter.
	 */
	@Override
	public ArrayList getAllLockersForDeliveryPointAndCustomer(long customerID, long deliveryPointID) throws ServerArchipelException {
		return getAllLockersForDeliveryPointAndCustomer(customerID, deliveryPointID, -1);
	}
	
	/**
	 * Lockers of a customer, optionally limited to one delivery point and one status (-1 leaves
	 * either out), each status-2 locker getting its connected employment.
	 */
	@Override
	public ArrayList getAllLockersForDeliveryPointAndCustomer(long customerID, long deliveryPointID, int loackerStatus)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lockers = null;
		
		try {
			String sqlStatement = "SELECT L.LOCKER_ID, L.BANK, L.LOCKER, L.LOCKERSTATUS, L.REMARK, L.KEYCOMBINATION" + 
					"        , L.SYSTEMUSER_ID, L.TIMESTAMP, L.SORTADDRESS" + 
					"        , L.DELIVERYPOINT_ID, DP.CODE, DP.DESCRIPTION FROM LOCKER L, DELIVERYPOINT DP WHERE " +
					"L.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID AND L.CUSTOMER_ID = ? ";
					if (deliveryPointID != -1) {
						sqlStatement += " and L.DELIVERYPOINT_ID = ? ";
					}
					if (loackerStatus != -1) {
						// The status is appended as a literal; being an int it needs no quoting
						// and uses no placeholder.
						sqlStatement += "  and L.LOCKERSTATUS = " + loackerStatus;
					}
					
					// The customer is loaded once before the query so its main customer type is
					// known for every row.
					Customer cust = new Customer(customerID);
					genericLoadInfo(cust);
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;

			stmt.setLong(idx++, customerID);
            // The delivery point placeholder exists only when it is not -1, so the bind is skipped
            // in the same case.
            if (deliveryPointID != -1)
                stmt.setLong(idx++ , deliveryPointID);

            
			rs = stmt.executeQuery();
			lockers = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				
				idx = 1;
				Locker locker = new Locker(rs.getLong(idx++));
				locker.setBank(rs.getString(idx++));
				locker.setLocker(rs.getString(idx++));
				locker.setLockerStatus(rs.getShort(idx++));
				locker.setRemark(rs.getString(idx++));
				locker.setKeyCombination(rs.getString(idx++));
				locker.setSystemUserID(rs.getLong(idx++));
				locker.setTimestamp(rs.getTimestamp(idx++));
				locker.setSortAddress(rs.getString(idx++));
				locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				locker.getDeliveryPoint().setCode(rs.getString(idx++));
				locker.getDeliveryPoint().setDescription(rs.getString(idx++));
				// Status-2 lockers cost one or two extra queries each, plus the employment-details
				// load inside those lookups.
				if (locker.getLockerStatus() == 2) {
					locker.setConnectedWearerEmp(getConnectedWearerEmp(locker.getID()));
					if (locker.getConnectedWearerEmp() == null && cust.getMainCustomerType() == 2) {
						locker.setConnectedWearerEmp(getConnectedWearerEmpToExternalLocker(locker.getID()));
					}
				}
				
				lockers.add(locker); 
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockers;
	}

	/**
	 * Returns the sequence number of the employment whose own locker is lockerID, "<multiple>"
	 * when a second row exists whatever its wearer, and "" when there is none.
	 */
	public String getConnectedEmploymentNr(long lockerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		String sqlStatementWearer = "select a.sequencenumber from weareremployment a where a.locker_id = ? ";
		PreparedStatement stmtWearer = null;
		ResultSet rsWearer = null;
		String employNr = "";
		try {
			stmtWearer = con.prepareStatement(sqlStatementWearer);
			stmtWearer.setLong(1 , lockerID);  
			rsWearer = stmtWearer.executeQuery();   
			if (rsWearer.next()) {
				employNr = rsWearer.getInt(1) + "";
			}
			
			if (rsWearer.next()) {
				employNr = "<multiple>";
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rsWearer != null)
					rsWearer.close();
				if (stmtWearer != null)
					stmtWearer.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return employNr;

	}
	
	/**
	 * Ids of employments whose own locker is lockerID; external-locker use is not included, and
	 * null is returned after a handled error.
	 */
	@Override
	public ArrayList getAllEmploymentID(long lockerID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		String sqlStatementWearer = "select a.weareremployment_ID from weareremployment a where a.locker_id = ? ";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList employmentIds =null ;
		try {
			stmt = con.prepareStatement(sqlStatementWearer);
			stmt.setLong(1 , lockerID);  
			rs = stmt.executeQuery();   
			employmentIds = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				employmentIds.add(rs.getLong(1));
			}
			return employmentIds;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Sets status 1 on each locker held by this wearer's employments that no other wearer's
	 * employment holds.
	 */
	@Override
	public void releaseLockerForWS(long id) throws ServerArchipelException {
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			try {
				// The NOT IN subquery filters out NULL locker ids because a single NULL in a NOT
				// IN list makes the test match no row.
				String sqlStatement = "Update Locker lk set lk.lockerstatus=1 where lk.locker_id in (select we.locker_id from weareremployment we " +
									  "        where we.wearer_id=? " +
									  "        and we.locker_id is not null " +
									  "        and we.locker_id not in " +
									  "        (select wea.locker_id from weareremployment wea " +
									  "        where wea.wearer_id <> ? " +
									  "        and wea.locker_id is not null )) ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1 , id);
				stmt.setLong(2, id);
				stmt.executeUpdate();
				stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(stmt);
			}
		}
	/**
	 * Clears the own locker of this wearer's employments whose locker no other wearer holds, and
	 * moves them to the given delivery point. getLockerToReleaseForWearer and releaseLockerForWS
	 * find lockers through we.locker_id, so they must run before this update sets it to NULL.
	 */
	@Override
	public void releaseLockerOnWearerEmployment(long wearerID, long deliveryPoint) throws ServerArchipelException {
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			try {
				// The same NOT IN rule applies: NULL locker ids are filtered from the subquery so
				// that rows can match at all.
				String sqlStatement = "UPDATE weareremployment we" +
									 "\n   SET we.locker_id = NULL, we.deliverypoint_id = ?" +
									 "\n where we.wearer_id = ?" +
									 "\n   and we.locker_id is not null" +
									 "\n   and we.locker_id not in" +
									 "\n       (select wea.locker_id" +
									 "\n          from weareremployment wea" +
									 "\n         where wea.wearer_id <> ?" +
									 "\n           and wea.locker_id is not null)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, deliveryPoint);
			stmt.setLong(2, wearerID);
			stmt.setLong(3, wearerID);
			stmt.executeUpdate();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(stmt);
			}
		}
	
	
	/**
	 * Returns one locker held only by this wearer's employments, or -1 when there is none; with
	 * several such lockers, no ORDER BY decides which one is returned.
	 */
	@Override
	public long getLockerToReleaseForWearer(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT lk.locker_id" +
								 "\n  FROM Locker lk" +
								 "\n where lk.locker_id in" +
								 "\n       (select we.locker_id" +
								 "\n          from weareremployment we" +
								 "\n         where we.wearer_id = ?" +
								 "\n           and we.locker_id is not null" +
								 "\n           and we.locker_id not in" +
								 "\n               (select wea.locker_id" +
								 "\n                  from weareremployment wea" +
								 "\n                 where wea.wearer_id <> ?" +
								 "\n                   and wea.locker_id is not null))";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, id);
		stmt.setLong(2, id);
		rs = stmt.executeQuery();
		if (rs.next()) {
			return rs.getLong(1);
		} else
			return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Sets the sort group on every locker of the customer in the given bank; lockers whose bank is
	 * NULL never match lk.bank = ?, so a null bank argument updates nothing.
	 */
	@Override
	public void updateLockerSortGroup(long customerID, String bank, long sortGroupID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update locker lk set lk.lockersortgroup_id =?\n" + 
								 "where lk.customer_id =? \n" +
								 "and lk.bank=?";
			
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1 , sortGroupID);
		stmt.setLong(2 , customerID);
		stmt.setString(3, bank);
		stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}
	/**
	 * Passes -1 for sub-customer and wearer, so the status filter applies and no wearer condition
	 * is added.
	 */
	@Override
	public ArrayList<Locker> getAllExternalLockersForDeliveryPointAndCustomer(
			long customerID, long deliveryPointID, int lockerStatus)
			throws ServerArchipelException {
		return getAllExternalLockersForDeliveryPointAndCustomer(customerID, deliveryPointID, -1 , lockerStatus , -1);
	}

	/**
	 * Lockers of customerID at the main-customer delivery point that deliverypoint_id
	 * deliveryPointID refers to. With a sub-customer, lockerStatus is ignored and status-1 lockers
	 * plus status-2 lockers used as external locker by that wearer of that sub-customer are
	 * returned.
	 */
	@Override
	public ArrayList<Locker> getAllExternalLockersForDeliveryPointAndCustomer(long customerID,
			long deliveryPointID, long subCustomerID, int lockerStatus, long wearerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Locker> lockers = null;

		// The scalar subquery picks the main-customer delivery point of the given delivery point;
		// if it returns NULL, the equality matches no rows.
		String sqlStatement = "SELECT L.LOCKER_ID,\n" + 
				"       L.BANK,\n" + 
				"       L.LOCKER,\n" + 
				"       L.LOCKERSTATUS,\n" + 
				"       L.REMARK,\n" + 
				"       L.KEYCOMBINATION,\n" + 
				"       L.SYSTEMUSER_ID,\n" + 
				"       L.TIMESTAMP,\n" + 
				"       L.SORTADDRESS,\n" + 
				"       L.DELIVERYPOINT_ID,\n" + 
				"       DP.CODE,\n" + 
				"       DP.DESCRIPTION\n" + 
				"  FROM LOCKER L, DELIVERYPOINT DP\n" + 
				" WHERE L.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\n" + 
				"   AND L.CUSTOMER_ID = ?\n" + 
				"   AND DP.DELIVERYPOINT_ID =\n" + 
				"       (select dp2.maincustomerdeliverypoint_id\n" + 
				"          from deliverypoint dp2\n" + 
				"         where dp2.deliverypoint_id = ?) ";		
		try {
			// The status literal is added only without a sub-customer; with one, the fixed status
			// 1 or 2 condition below is used instead.
			if (lockerStatus != -1 &&  subCustomerID == -1) {
				sqlStatement +=  "  AND L.LOCKERSTATUS = " + lockerStatus;
			}
			if (subCustomerID != -1) {
				sqlStatement +=  " AND ( L.LOCKERSTATUS ="+ 1 + 
				" OR (  L.LOCKERSTATUS = "+ 2 + " "
						+ "AND  L.LOCKER_ID in (SELECT WE.EXTERNALLOCKER_ID\n" + 
						"  FROM WEAREREMPLOYMENT WE, WEARER W\n" + 
						" WHERE W.CUSTOMER_ID = ?\n" + 
						"   AND WE.WEARER_ID = W.WEARER_ID and W.WEARER_ID = ? )))  ";
			}				
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, deliveryPointID);
            // The two extra placeholders exist only in the sub-customer branch, so positions 3 and
            // 4 are bound only then.
            if (subCustomerID != -1) {
                stmt.setLong(idx++, subCustomerID);
                stmt.setLong(idx++, wearerID);
            }
                

			rs = stmt.executeQuery();
			lockers = new ArrayList<Locker>(rs.getFetchSize());

			while (rs.next()) {

				idx = 1;
				Locker locker = new Locker(rs.getLong(idx++));
				locker.setBank(rs.getString(idx++));
				locker.setLocker(rs.getString(idx++));
				locker.setLockerStatus(rs.getShort(idx++));
				locker.setRemark(rs.getString(idx++));
				locker.setKeyCombination(rs.getString(idx++));
				locker.setSystemUserID(rs.getLong(idx++));
				locker.setTimestamp(rs.getTimestamp(idx++));
				locker.setSortAddress(rs.getString(idx++));
				locker.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				locker.getDeliveryPoint().setCode(rs.getString(idx++));
				locker.getDeliveryPoint().setDescription(rs.getString(idx++));
				// Status-2 lockers here are external lockers, so the lookup goes through
				// EXTERNALLOCKER_ID and loads employment details.
				if (locker.getLockerStatus() == 2) {
					locker.setConnectedWearerEmp(getConnectedWearerEmpToExternalLocker(locker.getID()));
				}

				lockers.add(locker);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockers;
	}	
	
	/**
	 * Frees the employment's external locker: its status is set to 1 first, then the reference is
	 * cleared. The order matters because the first update finds the locker through
	 * we.externallocker_id, which the second sets to NULL; with no external locker the first
	 * update matches nothing.
	 */
	@Override
	public void resetExternalLocker(long wearerEmploymentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			
			String sqlStatement = "update locker l\n" + 
								 "   set l.lockerstatus = 1\n" + 
								 " where l.locker_id = (select we.externallocker_id\n" + 
								 "                        from weareremployment we\n" + 
								 "                       where we.weareremployment_id = ?)";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			stmt.executeUpdate();
			stmt.close();
			
			sqlStatement = "update weareremployment we\n" +
					 "   set we.externallocker_id = null\n" + 
					 " where we.weareremployment_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			stmt.executeUpdate();

			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Distinct own-locker ids of all employments that use the given external locker.
	 */
	@Override
	public ArrayList<Long> getAllLockersForExternalLocker(long externalLockerId)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> lockerIds = null;
		try {
			String sqlStatement = "SELECT DISTINCT we.locker_id FROM weareremployment we WHERE we.externallocker_id = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, externalLockerId);  
			
			rs = stmt.executeQuery();
			lockerIds = new ArrayList<Long>(rs.getFetchSize());
			while (rs.next()) {
				lockerIds.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockerIds;
	}

	/**
	 * Exact match on customer, delivery point, bank and locker; a NULL bank never matches bank =
	 * ?, and blank values are not normalized. Returns the first id, or -1.
	 */
	@Override
	public long getLockerForCustomerDelPointBanckLocker(long customerID, String bank, String locker,
			long deliveryPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = null;
			sqlStatement = "select l.locker_id\n" + 
					"from locker l\n" +
					"where l.customer_id = ?\n" +
					"and l.deliverypoint_id = ?\n" +
					"and l.bank = ? \n" +
					"and l.locker =? ";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;

			stmt.setLong(index++, customerID);
			stmt.setLong(index++, deliveryPointID);
			stmt.setString(index++, bank);
			stmt.setString(index++, locker);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				return rs.getLong(1);
			}
			return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

    /**
     * A null or empty id list returns null before any connection is used.
     */
    @Override
    public List<LockerDTO> getAllLockersForRA(List<Long> customerIDList) throws ServerArchipelException {
        if(customerIDList == null || customerIDList.isEmpty()) {
            return null;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<LockerDTO> lockers = null;
        String sqlStatement = null;
        try {
        // Only status-1 lockers are selected; the customer condition text comes from
        // ABSUtil.prepareConditionsForSqlInSplitted with the ids written into the SQL, so no
        // placeholders are bound.
        sqlStatement = "select l.locker_id,\n" + 
        		"       l.customer_id,\n" + 
        		"       l.bank,\n" + 
        		"       l.locker\n" + 
        		"from locker l\n" + 
        		"where l.lockerstatus = 1 \n" + 
        		"  and " + ABSUtil.prepareConditionsForSqlInSplitted("L.CUSTOMER_ID", customerIDList, customerIDList.size()) +"";
        
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            lockers = new ArrayList<LockerDTO>(rs.getFetchSize());
             while (rs.next()) {
            	LockerDTO lockDTO = new LockerDTO();
                 
            	lockDTO.setId(rs.getLong(1));
            	lockDTO.setCustomerID(rs.getLong(2));
            	lockDTO.setBank(rs.getString(3));
            	lockDTO.setLocker(rs.getString(4));
            	// Every returned DTO is marked active, since the query only returns status-1
            	// lockers.
            	lockDTO.setActiveYN(true);

            
            	lockers.add(lockDTO);
             }
        } catch(SQLException sqle) {
        	ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lockers;
}
	/**
	 * Lockers of the customer that have a tracking link and an employment, at delivery points
	 * whose LOCKERFEEDSCAN matches the third bind. BANKLOCKER is "bank/locker", or the locker
	 * alone when the bank is NULL, and the flag is 'Y' when the status is below the first bind.
	 * Inner joins drop lockers without a link or employment, and a locker with several employments
	 * gives one row per employment.
	 */
	@Override
	public List<GALockerDTO> getLockerDataForGA(long customerId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GALockerDTO> lockerDTOs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select L.LOCKER_ID,\r\n" + 
					"       LT.LOCKERTRACKINGID,\r\n" + 
					"       (case\r\n" + 
					"         when L.BANK is not null then\r\n" + 
					"          L.BANK || '/' || L.LOCKER\r\n" + 
					"         else\r\n" + 
					"          L.LOCKER\r\n" + 
					"       end) BANKLOCKER,\r\n" + 
					"       W.FULLNAME,\r\n" + 
					"       (case\r\n" + 
					"         when L.LOCKERSTATUS < ? then\r\n" + 
					"          'Y'\r\n" + 
					"         else\r\n" + 
					"          'N'\r\n" + 
					"       end)\r\n" + 
					"  from LOCKER               L,\r\n" + 
					"       LOCKERTRACKINGIDLINK LT,\r\n" + 
					"       WEARER               W,\r\n" + 
					"       WEAREREMPLOYMENT     WE,\r\n" + 
					"       DELIVERYPOINT        DP\r\n" + 
					" where L.LOCKERTRACKINGIDLINK_ID = LT.LOCKERTRACKINGIDLINK_ID\r\n" + 
					"   and W.WEARER_ID = WE.WEARER_ID\r\n" + 
					"   and WE.LOCKER_ID = L.LOCKER_ID\r\n" + 
					"   and L.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n" + 
					"   and DP.CUSTOMER_ID = ?\r\n" + 
					"   and DP.LOCKERFEEDSCAN = ?\r\n";
			
			
			stmt = con.prepareStatement(sqlStatement);

			// Binds, in order, the status limit for the 'Y' flag, the customer id, and the
			// LOCKERFEEDSCAN value.
			stmt.setInt(1, 3);
			stmt.setLong(2, customerId);
			stmt.setInt(3, 1);
			
			rs = stmt.executeQuery();
			lockerDTOs = new ArrayList<GALockerDTO>();

			while (rs.next()) {
				int idx = 1;
				GALockerDTO lockerDTO = new GALockerDTO();
				// The customer id comes from the argument, since the query selects no customer
				// column.
				lockerDTO.setCustomerID(customerId);
				lockerDTO.setLockerID(rs.getLong(idx++));
				lockerDTO.setLockerTrackingID(rs.getString(idx++));
				lockerDTO.setBankLocker(rs.getString(idx++));
				lockerDTO.setWearerName(rs.getString(idx++));
				// Only the literal 'Y' from the CASE gives true.
				lockerDTO.setActive("Y".equals(rs.getString(idx++)));
				lockerDTOs.add(lockerDTO);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockerDTOs;
	}
}
