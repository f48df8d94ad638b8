/*
 * Maps rows of DISTRIBPOINTBGPROTECTION, keyed by distribution point id, to
 * DistribPointBgProtection objects, with each protection flag stored as a "Y"/"N" string. The
 * constructor gives the inherited delegate fields their insert, update, delete, single-row select
 * and row-lock SQL. loadInfo and createOrStore bind parameters on statements passed in, in the
 * column order those SQL strings list. Further queries answer whether a customer's points, or one
 * point, carry a given protection, and push customer-level protection settings down to the
 * customer's active distribution points. They do this by bulk-updating existing rows or by
 * creating rows for points that have none.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDistribPointBgProtection extends PersistenceDelegate<DistribPointBgProtection> implements IPDDistribPointBgProtection {
	/**
	 * Each assigned field gets the SQL text built by the static helpers below, so parameter
	 * positions bound later in loadInfo and createOrStore must follow the column order written in
	 * those strings.
	 */
	public PDDistribPointBgProtection() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();

		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every protection row, narrowed by the criteria when getSQLWhere yields a clause;
	 * variables are bound only in that case, because the base query has no placeholders of its
	 * own.
	 */
	public ArrayList<DistribPointBgProtection> getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DistribPointBgProtection> al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			String where = getSQLWhere(sc);
			if (where != null) {
				// The base query ends in "where 0=0", so any clause can be joined with " AND "
				// without checking whether a WHERE already exists.
				sqlStatement = sqlStatement.concat(" AND " + where);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list still grows as rows arrive.
			al = new ArrayList<DistribPointBgProtection>(rs.getFetchSize());

			while (rs.next()) {
				// Columns are read by position in the order of getSQLSelectAll: id first, then
				// five flags, user id, timestamp and the MBYO flag last.
				int index = 1;
				long id = rs.getLong(index++);
				DistribPointBgProtection distribpointbgprotection = new DistribPointBgProtection(
						id);
				// A flag is true only when the column holds exactly "Y"; "N", null or any other
				// text gives false.
				distribpointbgprotection.setMaterialMaintenance("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setSystemUserID(rs.getLong(index++));
				distribpointbgprotection.setTimestamp(rs.getTimestamp(index++));
				distribpointbgprotection.setMBYOProtection("Y".equals(rs.getString(index++)));
				al.add(distribpointbgprotection);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Binds the object's id as the only parameter and copies the matching row's values into the
	 * same object; the column order is that of getSQLSelectOneRecord.
	 */
	public void loadInfo(PreparedStatement stmt, DistribPointBgProtection distribpointbgprotection)
			throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, distribpointbgprotection.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Reading starts at column 2 because column 1 is DISTRIBUTIONPOINT_ID, which the
				// object already holds.
				index = 2;
				distribpointbgprotection.setMaterialMaintenance("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
				distribpointbgprotection.setSystemUserID(rs.getLong(index++));
				distribpointbgprotection.setTimestamp(rs.getTimestamp(index++));
				distribpointbgprotection.setMBYOProtection("Y".equals(rs.getString(index++)));
			} else {
				// No row for the id is reported as an SQLException carrying the NO_DATA_FOUND code
				// instead of leaving the object unchanged.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	public void loadDetails(DistribPointBgProtection distribpointbgprotection)
			throws ServerArchipelException {
	}

	/**
	 * Shares the binding for insert and update, whose placeholder orders differ: the id comes
	 * first for insert and last for update. For create the id goes to 1, the flags to 2–6, the
	 * user to 7, the timestamp to 8 and MBYO to 9. For store the flags go to 1–5, the user to 6,
	 * the timestamp to 7, MBYO to 8 and the id to 9 in the WHERE clause.
	 */
	public long createOrStore(PreparedStatement stmt,
			DistribPointBgProtection distribpointbgprotection, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int rows = 0, index = 1;
		if (createOperation) {
			id = distribpointbgprotection.getID();
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, distribpointbgprotection.isMaterialMaintenance()? "Y" : "N");
		stmt.setString(index++, distribpointbgprotection.isGarmentSetup()? "Y" : "N");
		stmt.setString(index++, distribpointbgprotection.isGarmentMaintenance()? "Y" : "N");
		stmt.setString(index++, distribpointbgprotection.isGarmentLoss()? "Y" : "N");
		stmt.setString(index++, distribpointbgprotection.isGarmentRepair()? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current time, not the timestamp held on the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, distribpointbgprotection.isMBYOProtection()? "Y" : "N");
		
		if (!createOperation) {
			stmt.setLong(index++, distribpointbgprotection.getID());
		}
		rows = stmt.executeUpdate();
		// Only an update is checked for zero affected rows, which means no row exists with that
		// id; it is reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Returns the object's id for a create and 0 for a store, since id is set only on the
		// create path.
		return id;
	}

	/**
	 * Inserts with the id already set on the object; no id is generated here.
	 */
	public long create(PreparedStatement stmt,
			DistribPointBgProtection distribpointbgprotection, long sysUserID) throws Exception {
		return createOrStore(stmt, distribpointbgprotection, sysUserID, true);
	}

	public void store(PreparedStatement stmt,
			DistribPointBgProtection distribpointbgprotection, long sysUserID)
			throws Exception {
		createOrStore(stmt, distribpointbgprotection, sysUserID, false);
	}

	/**
	 * The "where 0=0" condition is always true and exists only so that getCollection can append
	 * further conditions.
	 */
	private static String getSQLSelectAll() {
		return " select DISTRIBUTIONPOINT_ID, MATERIALMAINTENANCE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPROTECTION  from DISTRIBPOINTBGPROTECTION  where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return " select DISTRIBUTIONPOINT_ID, MATERIALMAINTENANCE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPROTECTION  from DISTRIBPOINTBGPROTECTION  where DISTRIBUTIONPOINT_ID = ? ";
	}

	private static String getSQLInsert() {
		// Lists the nine columns in the order createOrStore binds them on the create path, with
		// the id first.
		return " insert into DISTRIBPOINTBGPROTECTION  (DISTRIBUTIONPOINT_ID, MATERIALMAINTENANCE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPROTECTION )  values ( "
				+ getParams(9) + " )";
	}

	private static String getSQLUpdate() {
		// DISTRIBUTIONPOINT_ID is the last placeholder, matching the final bind in createOrStore
		// on the store path.
		return " update DISTRIBPOINTBGPROTECTION  set MATERIALMAINTENANCE = ?, GARMENTSETUP = ?, GARMENTMAINTENANCE = ?, GARMENTLOSS = ?, GARMENTREPAIR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, MBYOPROTECTION = ?  where DISTRIBUTIONPOINT_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from DISTRIBPOINTBGPROTECTION where DISTRIBUTIONPOINT_ID = ? ";
	}

    private static String getLockAndGetUpdateInfo() {
        // "for update" locks the selected row until the transaction ends, and returns only the
        // user id and timestamp columns.
        return " select SYSTEMUSER_ID, TIMESTAMP from DISTRIBPOINTBGPROTECTION where DISTRIBUTIONPOINT_ID = ? for update ";
    }
    
    /**
     * True when at least one of the customer's distribution points has the chosen flag set to "Y";
     * the full list is built and loaded just to test whether it is empty.
     */
    public boolean isDistribPointBudgetProtected(long customerID, int protectionType) throws ServerArchipelException {
    	return getDistribPointBudgetProtected(customerID, protectionType).size() > 0;
    }
    
    /**
     * Joins each protection row through its distribution point and department to the customer.
     * protectionType picks the compared column: 0 material maintenance, 1 garment maintenance, 2
     * garment setup, 3 loss, 4 repair, 5 MBYO. Other values append no column.
     */
    public List<DistribPointBgProtection> getDistribPointBudgetProtected(long customerID, int protectionType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DistribPointBgProtection> al = new ArrayList<DistribPointBgProtection>();
        try {
            String sqlStatement = " select DPBP.DISTRIBUTIONPOINT_ID\n" + 
                    "  from DISTRIBPOINTBGPROTECTION DPBP, DISTRIBUTIONPOINT DIP, DEPARTMENT D\n" + 
                    " where DPBP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ?\n" + 
                    "   and DPBP.";
            switch (protectionType) {
                case 0:
                    sqlStatement += "MATERIALMAINTENANCE = ?";
                    break;
                case 1:
                    sqlStatement += "GARMENTMAINTENANCE = ?";
                    break;
                case 2:
                    sqlStatement += "GARMENTSETUP = ?";
                    break;
                case 3:
                    sqlStatement += "GARMENTLOSS = ?";
                    break;
                case 4:
                	sqlStatement += "GARMENTREPAIR = ?";
                	break;
                case 5:
                	sqlStatement += "MBYOPROTECTION = ?";
                	break;
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // The second placeholder is the flag column chosen above, compared with "Y".
            stmt.setString(2, "Y");
            rs = stmt.executeQuery();
            while (rs.next()) {
                DistribPointBgProtection distribPointBgProtection = new DistribPointBgProtection(rs.getLong(1));
                // Only the id comes from this query; the inherited load fills in the rest of each
                // object before it is added.
                load(distribPointBgProtection);
                al.add(distribPointBgProtection);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Reads one flag for a single distribution point. Only types 1 to 4 select a column here, so 0
     * (material maintenance) and 5 (MBYO) are not handled. The result is false when the point has
     * no protection row or the column is not "Y".
     */
    public boolean isDistribPointProtectedForType(long dipID, int protectionType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            String sqlStatement = "";
            String sqlStatementProtectionType = "";
            switch (protectionType) {
                case 1:
                    sqlStatementProtectionType = "GARMENTMAINTENANCE";
                    break;
                case 2:
                    sqlStatementProtectionType = "GARMENTSETUP";
                    break;
                case 3:
                    sqlStatementProtectionType = "GARMENTLOSS";
                    break;
                case 4:
                	sqlStatementProtectionType = "GARMENTREPAIR";
                	break;
            }
            sqlStatement = " select DPBP." + sqlStatementProtectionType 
                    + "  from DISTRIBPOINTBGPROTECTION DPBP where DPBP.DISTRIBUTIONPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dipID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = "Y".equals(rs.getString(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }

    /**
     * Pushes the customer's new settings to the rows of all its active distribution points. Each
     * DECODE changes a flag only where it still equals the customer's old value, so points set
     * differently keep their own value. For example, with old setup "Y" and new "N", "Y" rows
     * become "N" and "N" rows stay "N". User id and timestamp are overwritten on every matched
     * row.
     */
    public void storeAllDPBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update DISTRIBPOINTBGPROTECTION DBGP\n" + 
            		"   set DBGP.MATERIALMAINTENANCE = decode(DBGP.MATERIALMAINTENANCE, ?, ?, DBGP.MATERIALMAINTENANCE),\n" + 
            		"       DBGP.GARMENTSETUP        = decode(DBGP.GARMENTSETUP, ?, ?, DBGP.GARMENTSETUP),\n" + 
            		"       DBGP.GARMENTMAINTENANCE  = decode(DBGP.GARMENTMAINTENANCE, ?, ?, DBGP.GARMENTMAINTENANCE),\n" + 
            		"       DBGP.GARMENTLOSS         = decode(DBGP.GARMENTLOSS, ?, ?, DBGP.GARMENTLOSS),\n" + 
            		"       DBGP.GARMENTREPAIR       = decode(DBGP.GARMENTREPAIR, ?, ?, DBGP.GARMENTREPAIR),\n" + 
            		"       DBGP.MBYOPROTECTION \t\t = decode(DBGP.MBYOPROTECTION, ?, ?, DBGP.MBYOPROTECTION),\n" + 
            		"       DBGP.SYSTEMUSER_ID       = ?,\n" + 
            		"       DBGP.TIMESTAMP           = ? \n" + 
            		" where DBGP.DISTRIBUTIONPOINT_ID in \n" + 
            		"       (select DIP.DISTRIBUTIONPOINT_ID    \n" + 
            		"          from DEPARTMENT DEP, DISTRIBUTIONPOINT DIP\n" + 
            		"         where DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID\n" + 
            		"          and DIP.ACTIVE = ?\n" + 
            		"          and DEP.CUSTOMER_ID = ?)";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Parameters are bound in old/new pairs, one pair per DECODE. Material maintenance and
            // MBYO come from percentages, which count as "Y" when above 0.0, so a percentage of
            // exactly 0.0 maps to "N".
            stmt.setString(idx++, oldCustomerBGP.getMaterialMaintenacePercentage() > 0.0 ? "Y" : "N");
            stmt.setString(idx++, customerBGProtecton.getMaterialMaintenacePercentage() > 0.0 ? "Y" : "N");
            stmt.setString(idx++, oldCustomerBGP.isGarmentSetup() ? "Y" : "N");
            stmt.setString(idx++, customerBGProtecton.isGarmentSetup() ? "Y" : "N");
            stmt.setString(idx++, oldCustomerBGP.isGarmentMaintenance() ? "Y" : "N");
            stmt.setString(idx++, customerBGProtecton.isGarmentMaintenance() ? "Y" : "N");
            stmt.setString(idx++, oldCustomerBGP.isGarmentLoss() ? "Y" : "N");
            stmt.setString(idx++, customerBGProtecton.isGarmentLoss() ? "Y" : "N");
            stmt.setString(idx++, oldCustomerBGP.isGarmentRepair() ? "Y" : "N");
            stmt.setString(idx++, customerBGProtecton.isGarmentRepair() ? "Y" : "N");
            stmt.setString(idx++, oldCustomerBGP.getMBYOPercentage() > 0.0 ? "Y" : "N");
            stmt.setString(idx++, customerBGProtecton.getMBYOPercentage() > 0.0 ? "Y" : "N");
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            // Restricts the update to distribution points whose ACTIVE column is "Y".
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, customerBGProtecton.getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Creates a protection row for each active distribution point of the customer that has none
     * yet, using the customer's settings. The NOT EXISTS filter makes a repeated call skip points
     * that already have a row.
     */
    public void createAllDPBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select DIP.DISTRIBUTIONPOINT_ID\n" + 
            		"  from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP\t\t\t\n" + 
            		" where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\t\t\t\n" + 
            		"   and DIP.ACTIVE = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" + 
            		"   and DEP.CUSTOMER_ID = ?\t\t\t\t\t\t\t\t\t\t\t\t\n" + 
            		"   and not exists\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" + 
            		" (select 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" + 
            		"          from DISTRIBPOINTBGPROTECTION DBGP\n" + 
            		"         where DIP.DISTRIBUTIONPOINT_ID = DBGP.DISTRIBUTIONPOINT_ID)";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, customerBGProtecton.getID());
            rs = stmt.executeQuery();
            DistribPointBgProtection dbgp = null;
            while (rs.next()) {
                dbgp = new DistribPointBgProtection(rs.getLong(1));
                // A material maintenance or MBYO percentage above 0.0 turns the matching flag on,
                // the same rule the bulk update uses.
                dbgp.setMaterialMaintenance(customerBGProtecton.getMaterialMaintenacePercentage() > 0.0);
                dbgp.setGarmentSetup(customerBGProtecton.isGarmentSetup());
                dbgp.setGarmentMaintenance(customerBGProtecton.isGarmentMaintenance());
                dbgp.setGarmentLoss(customerBGProtecton.isGarmentLoss());
                dbgp.setGarmentRepair(customerBGProtecton.isGarmentRepair());
                dbgp.setMBYOProtection(customerBGProtecton.getMBYOPercentage() > 0.0);
                // Each row is written through the inherited single-argument create, one insert per
                // selected point.
                create(dbgp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
}
