/*
 * Stores soil ticket lines in SOILTICKETLINE and keeps per-weekday SOILREASONABILITY rows in step
 * with them. The readers map a NULL in the light-frame, keypad and converted count columns to
 * -999, and createOrStore writes -999 back as NULL, so the marker survives a load and store. The
 * parent class supplies the insert, update and delete SQL given in the constructor, and
 * createOrStore binds parameters in exactly that column order. updateSoilReasonability reads the
 * row for the ticket's business unit, customer, product, size, finishing method and weekday. It
 * recomputes the current quantity and, when the pickup date moves, shifts the 13-slot history
 * before writing through createOrStoreSoilReasonability. The remaining methods run bulk updates or
 * list lines for a stop, all on the connection from Transaction.getConnection.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilReasonability;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dto.ra.SoilTicketLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Repository for soil ticket lines, each owned by a parent soil ticket; getParentID reads that
 * parent from the line itself.
 */
@Repository
public final class PDSoilTicketLine extends PDPOChild<SoilTicketLine> implements IPDSoilTicketLine
 {
	/**
	 * Read only in loadAll, and only when CHECKOVERINVWHENSOIL is 1, to fetch each line's billing
	 * method; it must be set before that path runs.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * 26 placeholders: the six key columns come first, then the same 20 data columns as
	 * STORE_SOILREAS, which is the order createOrStoreSoilReasonability binds in create mode.
	 */
	private static final String CREATE_SOILREAS = 
		"insert into SOILREASONABILITY(PROCESSBUSINESSUNIT_ID, CUSTOMER_LINK_ID,   PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DAYNUMBER, " +
		"  ROUTE_ID, CURRENTQTY, PICKUPDATE, INVENTORYQTY, PICKUPQTY1, PICKUPQTY2, PICKUPQTY3, PICKUPQTY4, " +
		"PICKUPQTY5, PICKUPQTY6, PICKUPQTY7, PICKUPQTY8,   PICKUPQTY9, PICKUPQTY10, PICKUPQTY11, PICKUPQTY12, " +
		"PICKUPQTY13, SOILTICKETNUMBER, SYSTEMUSER_ID, TIMESTAMP)   values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
		"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Same 20 data columns as CREATE_SOILREAS in the set clause, with the six key columns moved
	 * into the where clause, so in update mode the binder writes the key last.
	 */
	private static final String STORE_SOILREAS = 
		"update SOILREASONABILITY set ROUTE_ID = ?,   CURRENTQTY = ?, PICKUPDATE = ?, INVENTORYQTY = ?, " +
		"PICKUPQTY1 = ?, PICKUPQTY2 = ?, PICKUPQTY3 = ?, PICKUPQTY4 = ?,   PICKUPQTY5 = ?, PICKUPQTY6 = ?, " +
		"PICKUPQTY7 = ?, PICKUPQTY8 = ?, PICKUPQTY9 = ?, PICKUPQTY10 = ?, PICKUPQTY11 = ?,   " +
		"PICKUPQTY12 = ?, PICKUPQTY13 = ?, SOILTICKETNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
		"where PROCESSBUSINESSUNIT_ID = ? and CUSTOMER_LINK_ID = ? and  PRODUCT_LINK_ID = ? and   " +
		"SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ? and DAYNUMBER = ? ";

	/**
	 * The insert lists 18 columns with soilticketline_id first, and the update sets 17 columns and
	 * takes the id last. createOrStore depends on this layout: on create the new id is bound at
	 * position 1, on store the line id is bound at position 18.
	 */
	public PDSoilTicketLine()
	{
		super(
				"insert into SOILTICKETLINE (soilticketline_id, soilticket_id, product_id, sizedefinition_id, " +
				"finishingmethod_id, countlightframe " + 
				"\t, countkeypad, countconverted, countabused, delayedevenexchange, inventory, invoicelinenumber " + 
				"\t, soilweight, systemuser_id, timestamp, unrelatedloan, countloss, autosoilquantity) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update SOILTICKETLINE " +
				"set soilticket_id = ?, product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?,  " + 
				"\tcountlightframe = ?, countkeypad = ?, countconverted = ?, countabused = ?, " +
				"delayedevenexchange = ?, inventory = ?,  " + 
				"\tinvoicelinenumber = ?, soilweight = ?, systemuser_id = ?, timestamp = ?, unrelatedloan = ?, " +
				"countloss = ?, autosoilquantity = ?   where soilticketline_id = ?",
				"delete from SOILTICKETLINE where soilticketline_id = ?");
		
		// Selects the same 18 columns in the same order as the query in loadAll, so column numbers
		// 1 to 18 mean the same thing in load and loadAll.
		LOAD = "select soilticketline_id, soilticket_id, product_id, sizedefinition_id, finishingmethod_id, " +
		"countlightframe " + 
		"\t, countkeypad, countconverted, countabused, delayedevenexchange, inventory, invoicelinenumber " + 
		"\t, soilweight, systemuser_id, timestamp, unrelatedloan, countloss, autosoilquantity " + 
		"from SOILTICKETLINE where soilticketline_id = ? ";
	}

	/**
	 * Returns every line of soil ticket parentID in the order the query yields them, with no sort.
	 * Unlike load, it also runs genericLoadInfo on the product, size and finishing method
	 * references, and it can attach each line's billing method.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;
		
		// Starts off, so lines get no billing method unless the setting is read successfully and
		// equals 1.
		boolean settingCheckOverInvWhenSoil = false;
		
		try
		{
			// Only the value 1 turns the check on; any other value, or a failure to read the
			// setting, leaves it off.
			settingCheckOverInvWhenSoil = AppServer.getIntSettingValue("CHECKOVERINVWHENSOIL") == 1;
		}
		catch (Exception e)		{
			/** if it fails to read the configuration setting, then default its value to NO */
			settingCheckOverInvWhenSoil = false;
			ExceptionHandlerServer.handle(e);
		}

		try
		{

			String sqlStatement =
				"select " +
						"A.SOILTICKETLINE_ID,A.SOILTICKET_ID,A.PRODUCT_ID,A.SIZEDEFINITION_ID," +
						"A.FINISHINGMETHOD_ID,A.COUNTLIGHTFRAME,A.COUNTKEYPAD,A.COUNTCONVERTED," +
						"A.COUNTABUSED,A.DELAYEDEVENEXCHANGE,A.INVENTORY,A.INVOICELINENUMBER," + 
						"A.SOILWEIGHT, A.SYSTEMUSER_ID," + 
						"A.TIMESTAMP, " + 
						"A.UNRELATEDLOAN, " + 
						"A.COUNTLOSS, A.AUTOSOILQUANTITY " + 
					"FROM SOILTICKETLINE A " +
					"WHERE A.SOILTICKET_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, parentID);

			rs = stmt.executeQuery();

			al = new ArrayList();

			while (rs.next())
			{
				// The row key is taken without a null check, since it is the table's identifier.
				long lineID = rs.getLong(1); // SOILTICKETLINE_ID
				SoilTicketLine soilticketline = new SoilTicketLine(lineID);

				long soilTicketID = rs.getLong(2); // SOILTICKET_ID
				// wasNull must come right after the getLong of the same column. getLong returns 0
				// for SQL NULL, so without this check a missing parent would become SoilTicket(0).
				if (rs.wasNull())
					soilticketline.setSoilTicket(null);
				else
					soilticketline.setSoilTicket(new SoilTicket(soilTicketID));

				long productID = rs.getLong(3); // PRODUCT_ID
				if (rs.wasNull())
					soilticketline.setProduct(null);
				else
				{
					soilticketline.setProduct(new Product(productID));
					// genericLoadInfo runs only when the id is present, so a NULL column leaves
					// the reference null instead of loading id 0.
					genericLoadInfo(soilticketline.getProduct());
				}

				long sizeDefinitionID = rs.getLong(4); // SIZEDEFINITION_ID
				if (rs.wasNull())
					soilticketline.setSizeDefinition(null);
				else
				{
					soilticketline.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
					genericLoadInfo(soilticketline.getSizeDefinition());
				}

				long finishingMethodID = rs.getLong(5); // FINISHINGMETHOD_ID
				if (rs.wasNull())
					soilticketline.setFinishingMethod(null);
				else
				{
					soilticketline.setFinishingMethod(new FinishingMethod(finishingMethodID));
					genericLoadInfo(soilticketline.getFinishingMethod());
				}

				// This first getInt is made only to set wasNull, and the value is read again
				// below. A NULL becomes -999, which createOrStore turns back into NULL, while a
				// stored 0 stays 0.
				rs.getInt(6); // COUNTLIGHTFRAME
				if (rs.wasNull())
					soilticketline.setCountLightFrame(-999);
				else
					soilticketline.setCountLightFrame(rs.getInt(6));

				rs.getInt(7); // COUNTKEYPAD
				if (rs.wasNull())
					soilticketline.setCountKeyPad(-999);
				else
					soilticketline.setCountKeyPad(rs.getInt(7));

				rs.getInt(8); // COUNTCONVERTED
				if (rs.wasNull())
					soilticketline.setCountConverted(-999);
				else
					soilticketline.setCountConverted(rs.getInt(8));

				// Columns 9 to 18 get no null check. getInt, getDouble and getLong yield 0 for
				// NULL, so a NULL here loads as 0, not -999.
				soilticketline.setCountAbused(rs.getInt(9)); // COUNTABUSED
				soilticketline.setDelayedEvenExchange(rs.getInt(10)); // DELAYEDEVENEXCHANGE
				soilticketline.setInventory(rs.getInt(11)); // INVENTORY
				soilticketline.setInvoiceLineNumber(rs.getInt(12)); // INVOICELINENUMBER
				soilticketline.setSoilWeight(rs.getDouble(13)); // SOILWEIGHT
				soilticketline.setSystemUserID(rs.getLong(14)); // SYSTEMUSER_ID
				soilticketline.setTimestamp(rs.getTimestamp(15)); // TIMESTAMP
				// createOrStore writes this column as 'Y' or 'N'; only the exact string "Y" gives
				// true.
				soilticketline.setUnrelatedLoan(rs.getString(16).equals("Y") ? true : false); // UNRELATEDLOAN
				soilticketline.setCountLoss(rs.getInt(17)); // COUNTLOSS
				soilticketline.setAutoSoilQuantity(rs.getInt(18)); // AUTOSOILQUANTITY

				/** When checking over inventory on soil, load the billing method 
				 * of the product list per customer for the line */
				if (settingCheckOverInvWhenSoil)
				{
					// Loads the parent ticket so its customer and invoice date can be read. This
					// path needs the ticket, product, size and finishing method all non-null,
					// because each one is dereferenced for the lookup.
					genericLoadInfo(soilticketline.getSoilTicket());
					int billingMethodPlpc = pdProductListPerCustomer.getPLPCBillingMethod(soilticketline.getSoilTicket().getCustomer().getID(),
							                                         soilticketline.getProduct().getID(),
							                                         soilticketline.getSizeDefinition().getID(),
							                                         soilticketline.getFinishingMethod().getID(),
							                                         soilticketline.getSoilTicket().getInvoiceDate(),
							                                         true);
					soilticketline.setBillingMethodPlpc(billingMethodPlpc);
				}

				al.add(soilticketline);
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
	 * Fills an existing line by its id. Unlike loadAll, referenced objects stay as bare id
	 * holders, with no genericLoadInfo and no billing method. A missing row raises NO_DATA_FOUND,
	 * which goes to the handler like any other failure.
	 */
	@Override
	public void load(SoilTicketLine po) throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);

			SoilTicketLine soilticketline = (SoilTicketLine) po;

			stmt.setLong(1, soilticketline.getID());

			rs = stmt.executeQuery();

			if (rs.next())
			{
				long soilTicketID = rs.getLong(2); // SOILTICKET_ID
				if (rs.wasNull())
					soilticketline.setSoilTicket(null);
				else
					soilticketline.setSoilTicket(new SoilTicket(soilTicketID));

				long productID = rs.getLong(3); // PRODUCT_ID
				if (rs.wasNull())
					soilticketline.setProduct(null);
				else
					soilticketline.setProduct(new Product(productID));

				long sizeDefinitionID = rs.getLong(4); // SIZEDEFINITION_ID
				if (rs.wasNull())
					soilticketline.setSizeDefinition(null);
				else
					soilticketline.setSizeDefinition(new SizeDefinition(sizeDefinitionID));

				long finishingMethodID = rs.getLong(5); // FINISHINGMETHOD_ID
				if (rs.wasNull())
					soilticketline.setFinishingMethod(null);
				else
					soilticketline.setFinishingMethod(new FinishingMethod(finishingMethodID));

				rs.getInt(6); // COUNTLIGHTFRAME
				if (rs.wasNull())
					soilticketline.setCountLightFrame(-999);
				else
					soilticketline.setCountLightFrame(rs.getInt(6));

				rs.getInt(7); // COUNTKEYPAD
				if (rs.wasNull())
					soilticketline.setCountKeyPad(-999);
				else
					soilticketline.setCountKeyPad(rs.getInt(7));

				rs.getInt(8); // COUNTCONVERTED
				if (rs.wasNull())
					soilticketline.setCountConverted(-999);
				else
					soilticketline.setCountConverted(rs.getInt(8));

				soilticketline.setCountAbused(rs.getInt(9)); // COUNTABUSED
				soilticketline.setDelayedEvenExchange(rs.getInt(10)); // DELAYEDEVENEXCHANGE
				soilticketline.setInventory(rs.getInt(11)); // INVENTORY
				soilticketline.setInvoiceLineNumber(rs.getInt(12)); // INVOICELINENUMBER
				soilticketline.setSoilWeight(rs.getDouble(13)); // SOILWEIGHT
				soilticketline.setSystemUserID(rs.getLong(14)); // SYSTEMUSER_ID
				soilticketline.setTimestamp(rs.getTimestamp(15)); // TIMESTAMP
				soilticketline.setUnrelatedLoan(rs.getString(16).equals("Y") ? true : false); // UNRELATEDLOAN
				soilticketline.setCountLoss(rs.getInt(17)); // COUNTLOSS
				soilticketline.setAutoSoilQuantity(rs.getInt(18)); // AUTOSOILQUANTITY
			}
			else
			{
				// Reports a missing row with the NO_DATA_FOUND error code, the same code
				// createOrStore uses when an update touches no row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			// Closes the result set and then the statement; a failure while closing goes to the
			// handler instead of escaping the finally block.
			try
			{
				if (rs != null)
					rs.close();

				DbUtils.close(stmt);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Binds the parameters for either SQL string using a running index. On create the order is new
	 * id at 1, parent at 2, and so on up to autosoilquantity at 18. On store the order is parent
	 * at 1 up to autosoilquantity at 17, then the line id at 18. Returns the new id on create and
	 * 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, 
	                          long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		int index = 1;

		SoilTicketLine soilticketline = (SoilTicketLine) po;

		if (createOperation)
		{
			try
			{
				// Any failure to get the next id becomes an SQLException carrying the
				// resource-bundle message, so callers only deal with SQLException.
				id = getTableNextID(Transaction.getConnection(), "SOILTICKETLINE");
			}
			catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			stmt.setLong(index++, id);
			// The object gets its id before the insert runs, so if executeUpdate then fails the
			// line still carries that id.
			po.setID(id);
		}
		// The parent id comes from the caller, not from the line's getSoilTicket.
		stmt.setLong(index++, parentID);

		if (soilticketline.getProduct() == null)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++, soilticketline.getProduct().getID());

		if (soilticketline.getSizeDefinition() == null)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++, soilticketline.getSizeDefinition().getID());

		if (soilticketline.getFinishingMethod() == null)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++, soilticketline.getFinishingMethod().getID());

		// -999 is written as NULL, the reverse of the readers' mapping, for the three count
		// columns that readers check for null.
		if (soilticketline.getCountLightFrame() == -999)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setInt(index++, soilticketline.getCountLightFrame());

		if (soilticketline.getCountKeyPad() == -999)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setInt(index++, soilticketline.getCountKeyPad());

		if (soilticketline.getCountConverted() == -999)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setInt(index++, soilticketline.getCountConverted());

		// These counts are written as they are, with no -999 check, just as the readers load them.
		stmt.setInt(index++, soilticketline.getCountAbused());
		stmt.setInt(index++, soilticketline.getDelayedEvenExchange());
		stmt.setInt(index++, soilticketline.getInventory());
		stmt.setInt(index++, soilticketline.getInvoiceLineNumber());
		stmt.setDouble(index++, soilticketline.getSoilWeight());

		// The user and the time come from the caller and the server clock; any user id or
		// timestamp already on the line is not used.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setString(index++, soilticketline.isUnrelatedLoan() ? "Y" : "N");
		stmt.setInt(index++, soilticketline.getCountLoss());
		stmt.setInt(index++, soilticketline.getAutoSoilQuantity());

		if (!createOperation)
			stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();
		// On store, zero affected rows means no line has this id, and NO_DATA_FOUND is raised. On
		// create the row count is not checked.
		if ((!createOperation) && (rows == 0))
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID, SoilTicketLine po, long sysUserID) 
			throws SQLException
	{
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, SoilTicketLine po, long sysUserID) 
			throws SQLException
	{
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/**
	 * Requires the line to have a ticket with invoice date, process business unit, customer and
	 * route control, and also a product, size and finishing method. The row key uses the weekday
	 * number that ABSUtil.getABSDayOfWeek derives from the invoice date. The row is read with
	 * checkNull set, so NULL quantities come back as -999 and are written back as NULL.
	 */
	@Override
	public void updateSoilReasonability(PersistentObject po) throws ServerArchipelException
	{
		/** Synchronizes soil reasonability with the soil ticket line. */
		SoilTicketLine line = (SoilTicketLine)po;
		SoilTicket soilTicket = line.getSoilTicket();

		int daynumber = ABSUtil.getABSDayOfWeek(soilTicket.getInvoiceDate());
		SoilReasonability prevSoilReas = 
			getSoilReasonability(soilTicket.getProcessBusinessUnit().getID(),
		                         soilTicket.getCustomer().getID(), line.getProduct().getID(),
		                         line.getSizeDefinition().getID(), line.getFinishingMethod().getID(), 
		                         daynumber, true);
		SoilReasonability soilReas;
		// A copy is edited so prevSoilReas keeps the old values. Shifting on the same object would
		// break the history: the current quantity is already overwritten above, and each
		// setPickupQtyN would feed the next read.
		if (prevSoilReas == null) soilReas = new SoilReasonability();
		else soilReas = (SoilReasonability)prevSoilReas.makeCopy();
		
		// current quantity is the sum of the line's set counts
		soilReas.setCurrentQty(
		                       (line.getCountLightFrame() != -999 ? line.getCountLightFrame() : 0) + 
		                       (line.getCountKeyPad() != -999 ? line.getCountKeyPad() : 0) +
		                       (line.getCountConverted() != -999 ? line.getCountConverted() : 0) +
		                       (line.getCountAbused() != -999 ? line.getCountAbused() : 0) + 
		                       (line.getCountLoss() != -999 ? line.getCountLoss() : 0)
		                       );
		// The pickup date is always set to the invoice date, in both the update and the insert
		// branch.
		soilReas.setPickupDate(soilTicket.getInvoiceDate());
		if (prevSoilReas != null)
		{
			if (ABSUtil.compareSQLDates(prevSoilReas.getPickupDate(), soilTicket.getInvoiceDate()) != 0)
			{
				/** If the pickup date has changed, the route, inventory quantity and soil ticket number
				 *  are taken from the current soil ticket, the previous current quantity moves to pickup_qty1,
				 *  pickup_qty1 moves to pickup_qty2 and so on.
				 *  If the pickup date has not changed, pickup_qty1 - pickup_qty13 stay as they are. */
				soilReas.setRoute(soilTicket.getRouteControl().getRoute());
				soilReas.setInventoryQty(line.getInventory());
				soilReas.setSoilTicketNumber(soilTicket.getSoilTicketNumber());
				
				// Example: a stored row with current 7, qty1 5 and qty2 3, and a new date with a
				// sum of 9, becomes current 9, qty1 7, qty2 5 and qty3 3. The old qty13 is
				// dropped.
				soilReas.setPickupQty1(prevSoilReas.getCurrentQty());
				soilReas.setPickupQty2(prevSoilReas.getPickupQty1());
				soilReas.setPickupQty3(prevSoilReas.getPickupQty2());
				soilReas.setPickupQty4(prevSoilReas.getPickupQty3());
				soilReas.setPickupQty5(prevSoilReas.getPickupQty4());
				soilReas.setPickupQty6(prevSoilReas.getPickupQty5());
				soilReas.setPickupQty7(prevSoilReas.getPickupQty6());
				soilReas.setPickupQty8(prevSoilReas.getPickupQty7());
				soilReas.setPickupQty9(prevSoilReas.getPickupQty8());
				soilReas.setPickupQty10(prevSoilReas.getPickupQty9());
				soilReas.setPickupQty11(prevSoilReas.getPickupQty10());
				soilReas.setPickupQty12(prevSoilReas.getPickupQty11());
				soilReas.setPickupQty13(prevSoilReas.getPickupQty12());
			}
			// Updates the existing row by its six key columns. When the date is unchanged, route,
			// inventory and ticket number keep the stored values copied from prevSoilReas.
			createOrStoreSoilReasonability(soilReas, false);
		}
		else
		{
			// No row exists yet: all key columns plus route, inventory and ticket number are taken
			// from the ticket and line. The pickup quantities keep whatever a new
			// SoilReasonability holds.
			soilReas.setProcessBusinessUnit(soilTicket.getProcessBusinessUnit());
			soilReas.setCustomer(soilTicket.getCustomer());
			soilReas.setProduct(line.getProduct());
			soilReas.setSizeDefinition(line.getSizeDefinition());
			soilReas.setFinishingMethod(line.getFinishingMethod());
			soilReas.setDayNumber(daynumber);
			soilReas.setRoute(soilTicket.getRouteControl().getRoute());
			soilReas.setInventoryQty(line.getInventory());
			soilReas.setSoilTicketNumber(soilTicket.getSoilTicketNumber());
			createOrStoreSoilReasonability(soilReas, true);
		}
	}
	
	@Override
	public long getParentID(PersistentObject po)
	{
		SoilTicketLine soilticketline = (SoilTicketLine) po;
		// Requires the line's soil ticket to be set.
		return soilticketline.getSoilTicket().getID();
	}
	
	@Override
	public String getErrorMessage(PersistentObject po)
	{
		return "formatted message here";
	}

	@Override
	public SoilReasonability getSoilReasonability(long processBusinessUnitID, long customerID,
	                                              long productID, long sizeID, long finishingMethodID,
	                                              int dayNumber) throws ServerArchipelException
	{
		// Reads without the null check, so NULL quantities arrive as 0 rather than -999.
		return getSoilReasonability(processBusinessUnitID, customerID, productID, sizeID, 
		                            finishingMethodID, dayNumber, false);
	}

	/**
	 * Returns null when no row matches the six-part key. With checkNull, NULL current, inventory
	 * and pickup quantities become -999. Route, ticket number and user still read NULL as 0, so a
	 * NULL route becomes Route(0).
	 */
	public SoilReasonability getSoilReasonability(long processBusinessUnitID, long customerID,
	                                              long productID, long sizeID, long finishingMethodID,
	                                              int dayNumber, boolean checkNull) 
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = null;

		try
		{
			sqlStatement =
				"SELECT " + 
							"PROCESSBUSINESSUNIT_ID,CUSTOMER_LINK_ID,ROUTE_ID,PRODUCT_LINK_ID," +
							"SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,DAYNUMBER,CURRENTQTY," +
							"PICKUPDATE,INVENTORYQTY,PICKUPQTY1,PICKUPQTY2,PICKUPQTY3," +
							"PICKUPQTY4,PICKUPQTY5,PICKUPQTY6,PICKUPQTY7," +
							"PICKUPQTY8,PICKUPQTY9,PICKUPQTY10,PICKUPQTY11," +
							"PICKUPQTY12,PICKUPQTY13,SOILTICKETNUMBER," +
							"SYSTEMUSER_ID,TIMESTAMP " +
				"FROM SOILREASONABILITY " +
				"WHERE  PROCESSBUSINESSUNIT_ID = ? " +
				"AND CUSTOMER_LINK_ID = ? " +
				"AND PRODUCT_LINK_ID = ? " +
				"AND SIZEDEFINITION_LINK_ID = ? " +
				"AND FINISHINGMETHOD_ID = ? " + 
				"AND DAYNUMBER = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, processBusinessUnitID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, productID);
			stmt.setLong(4, sizeID);
			stmt.setLong(5, finishingMethodID);
			stmt.setInt(6, dayNumber);
			
			rs = stmt.executeQuery();
			
			// Returning from inside try still runs the finally block, so the statement and result
			// set are closed on this path too.
			if (!rs.next()) return null;  // no data for soil reasonability
			
			SoilReasonability sr = new SoilReasonability();
			sr.setProcessBusinessUnit(new BusinessUnit(rs.getLong(1)));
			sr.setCustomer(new Customer(rs.getLong(2)));
			sr.setRoute(new Route(rs.getLong(3)));
			sr.setProduct(new Product(rs.getLong(4)));
			sr.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
			sr.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
			sr.setDayNumber(rs.getInt(7));
			sr.setCurrentQty(rs.getInt(8));
			// wasNull refers to the getInt just before it, so each check must come right after its
			// own read.
			if (checkNull && rs.wasNull()) sr.setCurrentQty(-999);
			sr.setPickupDate(rs.getDate(9));
			sr.setInventoryQty(rs.getInt(10));
			if (checkNull && rs.wasNull()) sr.setInventoryQty(-999);
			sr.setPickupQty1(rs.getInt(11));
			if (checkNull && rs.wasNull()) sr.setPickupQty1(-999);
			sr.setPickupQty2(rs.getInt(12));
			if (checkNull && rs.wasNull()) sr.setPickupQty2(-999);
			sr.setPickupQty3(rs.getInt(13));
			if (checkNull && rs.wasNull()) sr.setPickupQty3(-999);
			sr.setPickupQty4(rs.getInt(14));
			if (checkNull && rs.wasNull()) sr.setPickupQty4(-999);
			sr.setPickupQty5(rs.getInt(15));
			if (checkNull && rs.wasNull()) sr.setPickupQty5(-999);
			sr.setPickupQty6(rs.getInt(16));
			if (checkNull && rs.wasNull()) sr.setPickupQty6(-999);
			sr.setPickupQty7(rs.getInt(17));
			if (checkNull && rs.wasNull()) sr.setPickupQty7(-999);
			sr.setPickupQty8(rs.getInt(18));
			if (checkNull && rs.wasNull()) sr.setPickupQty8(-999);
			sr.setPickupQty9(rs.getInt(19));
			if (checkNull && rs.wasNull()) sr.setPickupQty9(-999);
			sr.setPickupQty10(rs.getInt(20));
			if (checkNull && rs.wasNull()) sr.setPickupQty10(-999);
			sr.setPickupQty11(rs.getInt(21));
			if (checkNull && rs.wasNull()) sr.setPickupQty11(-999);
			sr.setPickupQty12(rs.getInt(22));
			if (checkNull && rs.wasNull()) sr.setPickupQty12(-999);
			sr.setPickupQty13(rs.getInt(23));
			if (checkNull && rs.wasNull()) sr.setPickupQty13(-999);
			sr.setSoilTicketNumber(rs.getLong(24));
			sr.setSystemUserID(rs.getLong(25));
			sr.setTimestamp(rs.getTimestamp(26));
			
			return sr;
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
	 * Inserts when create is true, binding the key first; otherwise it updates, binding the key
	 * last to fill the where clause. Only SQLException is caught here, so a missing route or key
	 * object throws out of the method.
	 */
	public void createOrStoreSoilReasonability(PersistentObject po, boolean create) 
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		
		try
		{
			SoilReasonability soilReas = (SoilReasonability) po;

			if (create)
				 stmt = con.prepareStatement(CREATE_SOILREAS);
			else stmt = con.prepareStatement(STORE_SOILREAS);

			int index = 1;

			if (create)
			{
				stmt.setLong(index++, soilReas.getProcessBusinessUnit().getID()); // PROCESSBUSINESSUNIT_ID
				stmt.setLong(index++, soilReas.getCustomer().getID()); // CUSTOMER_LINK_ID
				stmt.setLong(index++, soilReas.getProduct().getID()); // PRODUCT_LINK_ID
				stmt.setLong(index++, soilReas.getSizeDefinition().getID()); // SIZEDEFINITION_LINK_ID
				stmt.setLong(index++, soilReas.getFinishingMethod().getID()); // FINISHINGMETHOD_ID
				stmt.setInt(index++, soilReas.getDayNumber()); // DAYNUMBER
			}
			// A route is required, since its id is bound without a null check.
			stmt.setLong(index++, soilReas.getRoute().getID()); // ROUTE_ID

			if (soilReas.getCurrentQty() == -999) // CURRENTQTY
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getCurrentQty()); 
			
			stmt.setDate(index++, soilReas.getPickupDate());

			// Inventory is the one field where -999 is written as 0 rather than NULL.
			if (soilReas.getInventoryQty() == -999) // INVENTORYQTY
				stmt.setInt(index++, 0);
			else
				stmt.setInt(index++, soilReas.getInventoryQty()); 
			
			if (soilReas.getPickupQty1() == -999) // PICKUPQTY1
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty1()); 
			if (soilReas.getPickupQty2() == -999) // PICKUPQTY2
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty2()); 
			if (soilReas.getPickupQty3() == -999) // PICKUPQTY3
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty3()); 
			if (soilReas.getPickupQty4() == -999) // PICKUPQTY4
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty4()); 
			if (soilReas.getPickupQty5() == -999) // PICKUPQTY5
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty5()); 
			if (soilReas.getPickupQty6() == -999) // PICKUPQTY6
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty6()); 
			if (soilReas.getPickupQty7() == -999) // PICKUPQTY7
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty7()); 
			if (soilReas.getPickupQty8() == -999) // PICKUPQTY8
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty8()); 
			if (soilReas.getPickupQty9() == -999) // PICKUPQTY9
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty9()); 
			if (soilReas.getPickupQty10() == -999) // PICKUPQTY10
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty10()); 
			if (soilReas.getPickupQty11() == -999) // PICKUPQTY11
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty11()); 
			if (soilReas.getPickupQty12() == -999) // PICKUPQTY12
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty12()); 
			if (soilReas.getPickupQty13() == -999) // PICKUPQTY13
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			else
				stmt.setInt(index++, soilReas.getPickupQty13()); 

			stmt.setLong(index++, soilReas.getSoilTicketNumber()); // SOILTICKETNUMBER

			// The user id comes from the inherited getSysUserID, not from the object being stored.
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

			if (!create)
			{
				stmt.setLong(index++, soilReas.getProcessBusinessUnit().getID()); // PROCESSBUSINESSUNIT_ID
				stmt.setLong(index++, soilReas.getCustomer().getID()); // CUSTOMER_LINK_ID
				stmt.setLong(index++, soilReas.getProduct().getID()); // PRODUCT_LINK_ID
				stmt.setLong(index++, soilReas.getSizeDefinition().getID()); // SIZEDEFINITION_LINK_ID
				stmt.setLong(index++, soilReas.getFinishingMethod().getID()); // FINISHINGMETHOD_ID
				stmt.setInt(index++, soilReas.getDayNumber()); // DAYNUMBER
			}

			// The affected-row count is not checked; an update whose key matches no row changes
			// nothing.
			stmt.execute();
		}
		catch (SQLException sqle)
		{
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Moves every line on unprocessed tickets of the customer and product from the source to the
	 * destination finishing method, one row at a time. The size is also matched unless sizeID
	 * equals sizeStarID. Returns a two-element list of updated and not-updated counts; for
	 * example, 5 lines with 1 duplicate-key error gives [4, 1].
	 */
	@Override
	public ArrayList changeFinishingMethod(long customerID, long productID, long sizeID, 
			long sourceFinMethID, long destinationFinMethID, long sizeStarID) 
			throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ArrayList result = null;
		
		try
		{			
			// The size condition is added only when sizeID differs from sizeStarID, and the
			// binding below uses the same test so the placeholders line up. With equal ids, only
			// three values are bound: customer, product and source method.
			stmt = conn.prepareStatement(
					"select sl.soilticketline_id " +
					"\tfrom soilticket s, soilticketline sl " + 
					"\twhere s.soilticket_id = sl.soilticket_id and " + 
					"\t\t\t\ts.customer_id = ? and " + 
					"\t\t\t\tsl.product_id = ? and " +
					(sizeID != sizeStarID ? 
					"\t\t\t\tsl.sizedefinition_id = ? and " : "") + 
					"\t\t\t\tsl.finishingmethod_id = ? and " + 
					"\t\t\t\ts.processed = 'N'");
			// Prepared once and reused for every selected line.
			stmtUpd = conn.prepareStatement(
					"update soilticketline " + 
					"\tset finishingmethod_id = ?, systemuser_id = ?, timestamp = ? " + 
					"\twhere soilticketline_id = ?");
			
			int index = 1;
			stmt.setLong(index++, customerID);    // customer_id
			stmt.setLong(index++, productID);     // product_id
			if (sizeID != sizeStarID)
				stmt.setLong(index++, sizeID);    // sizedefinition_id
			stmt.setLong(index++, sourceFinMethID);
			
			rs = stmt.executeQuery();
			
			// update each soilticketline
			while (rs.next())
			{
				try
				{
					stmtUpd.setLong(1, destinationFinMethID);
					stmtUpd.setLong(2, getSession().getSysUserProfile().getID());  // systemuser_id
					stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));	// timestamp
					stmtUpd.setLong(4, rs.getLong(1)); // soilticketline_id
					
					stmtUpd.executeUpdate();
					countUpdated++;
				}
				catch (Exception ex)
				{
					/** A duplicate value on index is not an error here: the line is
					 * counted as not updated and the next line is processed. */ 			
					if ((ex instanceof SQLException) && 
							(((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX))
					{
						countNotUpdated++;
						continue;
					}
					else
					{
						// Any other error closes both statements and rethrows to the outer catch;
						// the finally block then closes them again.
						DbUtils.close(stmt);
						if (stmtUpd != null) stmtUpd.close();
						throw ex;
					}
				}
			}
			// The result list is built only after every row has been handled.
			result = new ArrayList(2);
			result.add(new Integer(countUpdated));
			result.add(new Integer(countNotUpdated));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtUpd);
		}
		return result;
	}

	/**
	 * For each line, adds its keypad, abused and loss counts to the stored values, with coalesce
	 * treating NULL as 0, then sets the parent ticket's count date to today. A count of 0 or -999
	 * is left out. A line with none of the three counts is skipped entirely, including the count
	 * date.
	 */
	@Override
	public boolean updateSoilTicketLine(ArrayList<SoilTicketLine> soilCounts)
	throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;

		try{
			for (SoilTicketLine stl: soilCounts){

		    	String sqlStatement =
	                "update soilticketline stl "    +
	                  "set ";			
				String sqlColumnsToBeSet = "";
				
	            // The three tests here and the three at the binding step must stay identical and
	            // in the same order. Example: keypad 3, abused 0, loss -999 builds only the keypad
	            // clause and binds 3, user, timestamp, id.
	            if (stl.getCountKeyPad() !=0 && stl.getCountKeyPad() !=-999){
	            	sqlColumnsToBeSet = sqlColumnsToBeSet 
	            	                  + " stl.countkeypad = coalesce(stl.countkeypad,0) + ?, "; 
	            }
	            if (stl.getCountAbused() !=0 && stl.getCountAbused() !=-999){
	            	sqlColumnsToBeSet = sqlColumnsToBeSet 
	            	                  + " stl.countabused = coalesce(stl.countabused,0)+ ?, "; 				 
	            }
	            if (stl.getCountLoss() !=0 && stl.getCountLoss() !=-999){
            		sqlColumnsToBeSet = sqlColumnsToBeSet
            		                  + " stl.countloss = coalesce(stl.countloss,0) + ?, ";
            	}	            
	            if (!sqlColumnsToBeSet.equals("")){
	            	sqlColumnsToBeSet = sqlColumnsToBeSet
	            	                  + " stl.systemuser_id = ?, stl.timestamp = ? ";
	            	sqlStatement = sqlStatement
	            	             + sqlColumnsToBeSet
	            	             + " where stl.soilticketline_id = ? ";           
	            	// update soilticketline
	            	stmt = con.prepareStatement(sqlStatement);
	            	
			    	int idx = 1;
			    	
			    	if (stl.getCountKeyPad() != 0 && stl.getCountKeyPad() != -999) {
	            		stmt.setInt(idx++, stl.getCountKeyPad()); // countkeypad
	            	}
			    	if (stl.getCountAbused() != 0 && stl.getCountAbused() != -999) {
		            	stmt.setInt(idx++, stl.getCountAbused()); // countabused
		            }				
			    	if (stl.getCountLoss() != 0 && stl.getCountLoss() != -999) {
	            		stmt.setInt(idx++, stl.getCountLoss()); // countloss
	            	}
			    	stmt.setLong(idx++, getSession().getSysUserProfile().getID());  // systemuser_id
			    	stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // timestamp
			    	stmt.setLong(idx++, stl.getID()); // soilticketline_id
			
			    	stmt.executeUpdate();
			    	
			    	// update soilticket count date
			    	String sqlStatement2 =
		                "update soilticket st    "    +
		                  "set st.countdate = ?, "  +
		                      " st.systemuser_id = ?, st.timestamp = ? " +
		                " where st.soilticket_id = " + 
		                      "       (select stl.soilticket_id " +
		                         "          from soilticketline stl " +
		                        "         where stl.soilticketline_id = ?) ";
		            
		            stmt2 = con.prepareStatement(sqlStatement2);
			        
		            idx = 1;
		            
		            stmt2.setDate(idx++, new java.sql.Date(System.currentTimeMillis())); // 1 - CountDate
		            stmt2.setLong(idx++, getSession().getSysUserProfile().getID());  // 2 - systemuser_id
		            stmt2.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // 3 - timestamp
		            stmt2.setLong(idx++, stl.getID()); // 4 - soilticketline_id
			        
					stmt2.executeUpdate();
			        			
			    	// A new statement is prepared on each pass, so both are closed here; finally
			    	// closes the last ones again.
			    	DbUtils.close(stmt);
			        if (stmt2 != null) stmt2.close();
	            }				
			}
			return true;
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return true;
		}
		finally{
			try
			{
				DbUtils.close(stmt);
				if (stmt2 != null) stmt2.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	/**
	 * Collects the matching line ids, then sets autosoilquantity on all of them to
	 * ABSUtil.roundUp(newValue * percentage / 100). On success it commits, and on any failure it
	 * rolls back. When no line matches, nothing is updated and nothing is committed.
	 */
	@Override
	public void recalculateAutoSoilQtyForSoilTicketLine(long customerID, long productID, long sizeID,
	                                                    long fmID, long dayID, Date startDate, 
	                                                    int newValue, double percentage) 
		throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		
		ArrayList soilTicketLineIDs = new ArrayList();

		try
		{
			// soil ticket lines of the customer invoiced since the start date for the
			// product-size-finishingmethod of an active distribution point,
			// on routes of the given driving day
			String sqlStatement =
				"select stl.soilticketline_id\n" +
				"  from soilticket                 st,\n" + 
				"       soilticketline             stl,\n" +
				"       routecontrol               rc,\n" +
				"       route                      r,\n" +
				"       productlistperdistribpoint plpd,\n" +
				"       distributionpoint          dp\n" +
				" where st.soilticket_id = stl.soilticket_id\n" +
				"   and st.customer_id = ?\n" +
				"   and st.invoicedate >= ?\n" +
				"   and stl.product_id = plpd.product_id\n" + 
				"   and stl.sizedefinition_id = plpd.sizedefinition_id\n" +
				"   and stl.finishingmethod_id = plpd.finishingmethod_id\n" +
				"   and plpd.product_id = ?\n" +
				"   and plpd.sizedefinition_id = ?\n" +
				"   and plpd.finishingmethod_id = ?\n" +
				"   and plpd.distributionpoint_id = dp.distributionpoint_id\n" +
				"   and dp.active = 'Y'\n" +
				"   and st.routecontrol_id = rc.routecontrol_id\n" +
				"   and rc.route_id = r.route_id\n" +
				"   and r.drivingday_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, startDate);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);
			stmt.setLong(index++, fmID);
			stmt.setLong(index++, dayID);
 
			rs = stmt.executeQuery();

			while (rs.next())
			{
				long stlID = rs.getLong(1); // SOILTICKETLINE_ID
				// The ids are kept because the update step builds an IN list from them.
				soilTicketLineIDs.add(new Long(stlID));
			}

			// Closed here because stmt is reused for the update below.
			rs.close();
			stmt.close();
			
			if (soilTicketLineIDs != null && soilTicketLineIDs.size() > 0) {
				String inClause = "";
				Iterator it = soilTicketLineIDs.iterator();
				StringBuilder resultInClause = new StringBuilder("");
				while (it.hasNext()) {
					long stlID = ((Long)it.next()).longValue();
					// The first id goes in without a comma and each later one is prefixed with
					// one; ids 12, 15 and 20 give "12,15,20".
					if (resultInClause.toString().equals("")) {
						ABSUtil.concatenateStringsToStringBuilder(resultInClause, 
						                                          new String []{stlID + ""});
					}
					else {
						ABSUtil.concatenateStringsToStringBuilder(resultInClause, 
						                                          new String []{"," + stlID});
					}
					    
				}
				inClause = resultInClause.toString();
				
				// The cast makes the arithmetic double, so newValue 30 and percentage 15 pass 4.5
				// to roundUp instead of an integer-truncated value. The result is spliced into the
				// SQL as text.
				sqlStatement = " update soilticketline stl \n" +
					           " set stl.autosoilquantity = \n" +
					           ABSUtil.roundUp(((double)newValue * percentage / 100)) +
					           " where stl.soilticketline_id in ( " + 
					           inClause + " )";
			
		    	stmt = con.prepareStatement(sqlStatement);
			
		    	stmt.executeUpdate();
			    
		    	// Commits the current transaction here instead of leaving it to the caller.
		    	Transaction.commit();
			}
		}
		catch (Exception e)
		{
			Transaction.rollback();
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// On success the result set was already closed after the id loop, so only the
			// statement is closed here.
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Returns null for a null stop. Otherwise it returns the lines on unprocessed tickets at that
	 * stop, which may be an empty list. NULL ids read as 0.
	 */
	@Override
	public List<SoilTicketLineDTO> getSoilTicketListForRA(Stop stop) throws ServerArchipelException {
		if(stop ==null){
			return null;
		}
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		List<SoilTicketLineDTO> soilTicketLineList = new ArrayList();

		try
		{
			
			String sqlStatement =  "select ST.STOP_ID,\r\n" +
			           "       STL.SOILTICKETLINE_ID,\r\n" + 
			           "       STL.PRODUCT_ID,\r\n" +
			           "       STL.SIZEDEFINITION_ID,\r\n" +
			           "       STL.FINISHINGMETHOD_ID,\r\n" +
			           "       STL.INVENTORY\r\n" + 
			           "  from SOILTICKET ST, SOILTICKETLINE STL\r\n" + 
			           " where ST.SOILTICKET_ID = STL.SOILTICKET_ID\r\n" +
			           "   and ST.STOP_ID = ? \r\n" + 
			           "   and ST.PROCESSED = ? \r\n";
			
			stmt = con.prepareStatement(sqlStatement);
	
			stmt.setLong(1, stop.getID());
			// Binds 'N' as a parameter, matching the processed = 'N' literal used in
			// changeFinishingMethod.
			stmt.setString(2, String.valueOf('N'));
			
			
			rs = stmt.executeQuery();
	
			while (rs.next())
			{
				// The index restarts on each row, so columns are read in select order starting at
				// STOP_ID.
				int index = 1;
				SoilTicketLineDTO soilTicketLineDTO = new SoilTicketLineDTO();
				soilTicketLineDTO.setStopId(rs.getLong(index++));
				soilTicketLineDTO.setSoilTicketLineId(rs.getLong(index++));
				soilTicketLineDTO.setProductId(rs.getLong(index++));
				soilTicketLineDTO.setSizeDefinitionId(rs.getLong(index++));
				soilTicketLineDTO.setFinMethodId(rs.getLong(index++));
				soilTicketLineDTO.setInventory(rs.getInt(index++));
				soilTicketLineList.add(soilTicketLineDTO);
			}
	
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt); // close result set
		}
	
		return soilTicketLineList;
	}
}
