/*
 * Reads and writes WEARERINVENTORYCREDIT rows, each a credit booked against a wearer inventory,
 * and maps their nine columns to and from WearerInventoryCredit objects. The insert, update and
 * delete SQL go to the PDPOChild constructor, and both create and store delegate to createOrStore,
 * which binds the values in column order. loadAll and load read rows by parent ID or by the
 * credit's own ID. Further queries find one uninvoiced credit, sum uninvoiced amounts, list a
 * customer's uninvoiced credits by wearer number, and compare returned with billed quantities.
 * Every method uses the connection from Transaction.getConnection and passes exceptions to
 * ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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
 * Child data access for WearerInventoryCredit, whose parent key is the WEARERINVENTORY_ID column.
 */
@Repository
final public class PDWearerInventoryCredit
    extends PDPOChild<WearerInventoryCredit>
    implements IPDWearerInventoryCredit {

	// SQL statement for loading all WearerInventoryCredits for a given Wearerinventory
	private static final String loadAll = getSQLSelectAll();
	/**
	 * Select by WEARERINVENTORYCREDIT_ID, with the same column order as loadAll so both readers
	 * use the same indices.
	 */
	private static final String LOAD = getSQLSelectOneRecord();
    public PDWearerInventoryCredit() {
        // The base class receives the insert, update and delete statements, which are built once
        // per instance.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection ();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs= null;
		ArrayList al = null;
		WearerInventoryCredit wearerinventorycredit;
		long id;
		int index = 1;
		try {
			stmtLoadAll = con.prepareStatement (loadAll);
			stmtLoadAll.setLong (1, parentID);
			rs = stmtLoadAll.executeQuery ();
			al = new ArrayList();
			while (rs.next ()) {
				// Column 1 is the credit ID, which is needed to construct the object before its
				// other fields are set.
				id= rs.getLong (index);
				index++;
				wearerinventorycredit = new WearerInventoryCredit(id);
				
				wearerinventorycredit.setWearerInventoryID (rs.getLong (index++));
				wearerinventorycredit.setReturnDate (rs.getDate (index++));
				wearerinventorycredit.setQuantity (rs.getInt (index++));
				wearerinventorycredit.setAmount (rs.getDouble (index++));
				// The id variable is reused for INVOICEHEADER_ID, and getLong returns 0 for NULL,
				// so wasNull is checked to tell a missing header apart from ID 0.
				id = rs.getLong (index++);
				if (rs.wasNull ()) {
					wearerinventorycredit.setInvoiceHeader (null);
				}else{
					wearerinventorycredit.setInvoiceHeader (new InvoiceHeader (id));
				}
				
				wearerinventorycredit.setSystemUserID (rs.getLong (index++));
				wearerinventorycredit.setTimestamp (rs.getTimestamp (index++));
                        	// No wasNull check is made here, so a NULL loss-charge column yields
                        	// an InvoiceLineProduct with ID 0 instead of null.
                        	wearerinventorycredit.setLossChargeInvoiceLine(new InvoiceLineProduct(rs.getLong (index++)));
				al.add (wearerinventorycredit);
				// The index is reset so the next row is read from column 1 again.
				index = 1;
			}
		}
		catch (Exception e) {
			// If the failure comes before the list is created, the method returns null; otherwise
			// it returns the rows read so far.
			ExceptionHandlerServer.handle (e);
		}
		finally {
			try {
				DbUtils.close (rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close ();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle (e);
			}
		}
		return al;
	}

	@Override
	public void load (WearerInventoryCredit po) throws ServerArchipelException {
		// The object passed in already carries its ID, which is bound as the only parameter.
		int index = 1;
		WearerInventoryCredit wearerinventorycredit=(WearerInventoryCredit)po;
		long id;
		Connection con = Transaction.getConnection ();
		getSysUserID ();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement (LOAD);

			stmt.setLong (index, wearerinventorycredit.getID ());
			index++;
			rs = stmt.executeQuery ();

			// A missing row becomes an SQLException carrying the NO_DATA_FOUND code, which the
			// catch block hands to the handler.
			if (!rs.next ())
				throw new SQLException ("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Reading starts at column 2 because column 1 is the ID the object already holds.
			index = 2;
			wearerinventorycredit.setWearerInventoryID (rs.getLong (index++));
			wearerinventorycredit.setReturnDate (rs.getDate (index++));
			wearerinventorycredit.setQuantity (rs.getInt (index++));
			wearerinventorycredit.setAmount (rs.getDouble (index++));
			id = rs.getLong (index++);
			if (rs.wasNull ()) {
				wearerinventorycredit.setInvoiceHeader (null);
			}else{
				wearerinventorycredit.setInvoiceHeader (new InvoiceHeader (id));
			}
			
			wearerinventorycredit.setSystemUserID (rs.getLong (index++));
			wearerinventorycredit.setTimestamp (rs.getTimestamp (index++));
                    	wearerinventorycredit.setLossChargeInvoiceLine(new InvoiceLineProduct(rs.getLong (index++)));
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle (e);
		}
		finally {
			DbUtils.close (rs, stmt);
		}
	}


	/**
	 * Binds parameters in the order of both statements: on insert the new ID is 1, the parent is 2
	 * and the loss-charge line is 9; on update the parent is 1, the loss-charge line is 8 and the
	 * ID is 9.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		WearerInventoryCredit wearerinventorycredit = (WearerInventoryCredit)po;
		int index = 1;
		if (createOperation) {
			try {
				// The next ID is fetched for this table only on insert, and any failure becomes an
				// SQLException with a localized message.
				id = getTableNextID (Transaction.getConnection (), "WEARERINVENTORYCREDIT");
			}
			catch (Exception ex) {
				throw new SQLException (getResourceBundle().getString ("msgFail_to_get_nextID"));
			}
			// The ID is set on the object before binding, so the caller's object carries its new
			// key after the insert.
			wearerinventorycredit.setID (id);
			stmt.setLong (index++, wearerinventorycredit.getID());
		}

		// The parentID argument is written, not the object's own getWearerInventoryID value.
		stmt.setLong (index++, parentID);
		stmt.setDate (index++, wearerinventorycredit.getReturnDate());
		stmt.setInt (index++, wearerinventorycredit.getQuantity());
		stmt.setDouble (index++, wearerinventorycredit.getAmount());
		// A null invoice header is stored as NULL, which the readers turn back into null through
		// wasNull.
		if (wearerinventorycredit.getInvoiceHeader () == null) {
			stmt.setNull (index, Types.NUMERIC);
		} else {
			stmt.setLong (index, wearerinventorycredit.getInvoiceHeader().getID ());
		}
		// The index advances once after either branch, because neither branch increments it.
		index++;
		stmt.setLong (index++, sysUserID);
		// The timestamp is always the current time, so any timestamp set on the object is not
		// written.
		stmt.setTimestamp (index++, new java.sql.Timestamp(System.currentTimeMillis()));

                if(wearerinventorycredit.getLossChargeInvoiceLine()==null)stmt.setNull (index++, Types.NUMERIC);
                else stmt.setLong (index++, wearerinventorycredit.getLossChargeInvoiceLine().getID());

		if (!createOperation){
			// On update the last placeholder is the WHERE key.
			stmt.setLong (index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update matching no row fails with NO_DATA_FOUND; an insert returns the new ID and an
		// update returns 0.
		if (!createOperation && rows == 0)
			throw new SQLException ("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, WearerInventoryCredit po, long sysUserID) throws SQLException {
		return(createOrStore(stmt, parentID, po, sysUserID, true));
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, WearerInventoryCredit po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	public long getParentID (PersistentObject po) {
		WearerInventoryCredit wearerinventorycredit = (WearerInventoryCredit)po;
		// The parent key comes from the object's own wearer inventory ID.
		return wearerinventorycredit.getWearerInventoryID();
	}

	@Override
	public String getErrorMessage (PersistentObject po) {
		return "formatted message here";
	}

	/**
	 * The column order here fixes the index order used in loadAll and load.
	 */
	private static String getSQLSelectAll() {
		return	"select WEARERINVENTORYCREDIT_ID, WEARERINVENTORY_ID, RETURNDATE, "
				+"QUANTITY, AMOUNT, INVOICEHEADER_ID, SYSTEMUSER_ID, "
				+"TIMESTAMP, lossChargeInvoiceLine_ID from WEARERINVENTORYCREDIT where WEARERINVENTORY_ID = ? ";
	}
	private static String getSQLSelectOneRecord() {
		return  "select WEARERINVENTORYCREDIT_ID, WEARERINVENTORY_ID, RETURNDATE, " +
				"QUANTITY, AMOUNT, INVOICEHEADER_ID, SYSTEMUSER_ID, " +
				"TIMESTAMP, lossChargeInvoiceLine_ID from WEARERINVENTORYCREDIT where WEARERINVENTORYCREDIT_ID = ?";
	}
	/**
	 * Nine columns, matching the nine placeholders from getParams(9) and the nine bindings in
	 * createOrStore.
	 */
	private static String getSQLInsert() {
		return "insert into WEARERINVENTORYCREDIT (WEARERINVENTORYCREDIT_ID, WEARERINVENTORY_ID, RETURNDATE, "
				   +"QUANTITY, AMOUNT, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP, lossChargeInvoiceLine_ID )"
				   +" values ( " + getParams(9) + " )";
	}
	/**
	 * The ID is bound last because it sits in the WHERE clause after the eight SET columns.
	 */
	private static String getSQLUpdate() {
		return "update WEARERINVENTORYCREDIT set WEARERINVENTORY_ID = ?, RETURNDATE = ?, "
				   +"QUANTITY = ?, AMOUNT = ?, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, lossChargeInvoiceLine_ID = ? " +
				   " where WEARERINVENTORYCREDIT_ID = ? ";
	}
	private static String getSQLDelete() {
		return "delete from WEARERINVENTORYCREDIT where WEARERINVENTORYCREDIT_ID = ? ";
	}

	/**
	 * Finds a credit for the inventory and return date that has no invoice header, and whose
	 * loss-charge line equals the invoiceID argument or is missing; nvl maps NULL to 0 for both
	 * tests.
	 */
	@Override
	public WearerInventoryCredit getWearerInventoryCredit(long wearerinventoryID, Date returnDate, long invoiceID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			/* select the WearerInventoryCredit that matches the necessary conditions */
			sqlStatement = "select a.wearerinventorycredit_id from wearerinventorycredit a "+
					"where a.wearerinventory_id = ? and a.returndate = ? "+
					"and nvl(a.invoiceheader_id, 0) = 0 "+
					"and (a.lossChargeInvoiceLine_id = ? or nvl(a.lossChargeInvoiceLine_id, 0) = 0 ) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerinventoryID);
			stmt.setDate(2, returnDate);
			stmt.setLong(3, invoiceID);
			rs = stmt.executeQuery();
			// Only the first match is used, and with no ORDER BY it is not defined which row comes
			// first when several match.
			if (rs.next()) {
				WearerInventoryCredit obj = new WearerInventoryCredit(rs.getLong(1));
				// Only the ID is selected, so loadInfo is called to fill in the remaining fields.
				loadInfo(obj);
				return obj;
			}else{
				return null;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Returns null both when nothing matches and when the handler returns after an error.
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	@Override
	public double getSumAmount(long wearerinventoryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			/* select the WearerInventoryCredit sum for given wearerinventory and which has not been invoiced yet */
			sqlStatement = "select sum(a.amount) from wearerinventorycredit a "+
					"where a.wearerinventory_id = ?  and nvl(a.invoiceheader_id, 0)= 0 ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerinventoryID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// SUM over no rows is NULL, which getDouble reads as 0.0, so an inventory without
				// uninvoiced credits yields 0.0.
				return rs.getDouble(1);
			}else{
				return 0.0;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0.0;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getNotCreditedWearerInventoryCredits(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList results = null;
		/* 
		 * Results will contain a list of ArrayList with 2 entries each: 
		 *  	first entry = wearer number
		 *  	second entry = wearer inventory credit (loaded only with data from WEARERINVENTORYCREDIT table)
		 *  A result row will be returned only if the customer specified as a parameter has wearer inventory credits
		 *  that were not recorded on invoices 
		 */ 
		try {
			// Joins wearer to employment to inventory to credit, keeps uninvoiced credits of the
			// customer, and sorts by wearer number and then return date.
			stmt = con.prepareStatement("select w.wearernumber, wic.wearerinventorycredit_id, wic.returndate, wic.quantity, wic.amount\n"+
					"  from wearer w, weareremployment we, wearerinventory wi, wearerinventorycredit wic\n"+
					"  where w.wearer_id = we.wearer_id and\n"+
					"        we.weareremployment_id = wi.weareremployment_id and\n"+
					"        wi.wearerinventory_id = wic.wearerinventory_id and\n"+
					"        nvl(wic.invoiceheader_id, 0) = 0 and\n"+
					"        w.customer_id = ?\n"+
					"  order by 1, 3");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The list is created only when a first row arrives, so a customer with no such
				// credits gets null, not an empty list.
				if (results==null) {
					results = new ArrayList();
				}
				long wearerNumber = rs.getLong(1);
				// These objects hold only ID, return date, quantity and amount; parent, invoice
				// and user fields are left unset.
				WearerInventoryCredit wic = new WearerInventoryCredit(rs.getLong(2));
				wic.setReturnDate(rs.getDate(3));
				wic.setQuantity(rs.getInt(4));
				wic.setAmount(rs.getDouble(5));
				/* now add the new row to the result */
				ArrayList element = new ArrayList(2);
				element.add(0, wearerNumber);
				element.add(1, wic);
				results.add(element);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return results;
	}
        
        @Override
        public boolean isNoOfReturnedItemsHigherThanNoOfBilledItemsPerWI(long wearerInventoryID, long lossChargeInvoiceLineID, double billedQty) throws ServerArchipelException {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            
            /* 
             * Get the number of returned items (WearerInventoryCredit) 
             * for a given wearer inventory and a given lossChargeInvoiceLine. 
             * Compare the sum of returned items (sum of WearerInventoryCredit's quantities) 
             * with the given billed quantity.
             */
            try {
                // Adds up the returned quantities of one inventory that are tied to one
                // loss-charge invoice line.
                stmt = con.prepareStatement("select sum(WIC.QUANTITY) \n" +
                                            "  from WEARERINVENTORYCREDIT WIC\n" +
                                            " where WIC.WEARERINVENTORY_ID = ?\n" +
                                            "   and WIC.LOSSCHARGEINVOICELINE_ID = ?\n");
                stmt.setLong(1, wearerInventoryID);
                stmt.setLong(2, lossChargeInvoiceLineID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    // For example, returned 3 and billed 2 gives true; a NULL sum reads as 0, so
                    // billed 0 also gives true.
                    if(rs.getInt(1) >= billedQty) {
                        return true;
                    } else {
                        return false;
                    }                    
                }
            }
            catch (Exception e) {
                // Errors are only logged, not rethrown, and the method then answers false.
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                return false;
            }
            finally {
                DbUtils.close(rs, stmt);
            }
            return false;
        }
        
}
