package obvatia.dal.delivery;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory
{
/******************************************************************************
*  
* PURPOSE
*
* To manage PERSISTENT Objects.
* 
* 
******************************************************************************/

	
	
	public PDDeliveryHistory()
	{
		// The placeholder order here must match the parameter indexes in create(): the ID comes
		// first, then 26 values in the same column order as STORE.
		this.CREATE = "insert into DELIVERYHISTORY (deliveryhistory_id, deliverydate, customer_link_id, department_link_id, week, distributionpoint_link_id "
										+ "	, product_link_id, sizedefinition_link_id, year, finishingmethod_id, amountdelivered, currency_id "
										+ "	, amountshortage, price, amountordered, daynumber, internalprice, discount "
										+ "	, processbusinessunit_id, invoicebusinessunit_id, systemuser_id, timestamp, parentpackproduct_link_id, packindication "
										+ "	, parentproduct_link_id, amountstandard, pieceweight ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The order of the 26 SET columns must match the index++ sequence in store(), and
		// deliveryhistory_id must stay last.
		this.STORE = "update DELIVERYHISTORY set deliverydate = ?, customer_link_id = ?, department_link_id = ?, week = ?, " +
				" \tdistributionpoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, year = ?, finishingmethod_id = ?, amountdelivered = ?, " +
				" \tcurrency_id = ?, amountshortage = ?, price = ?, amountordered = ?, daynumber = ?, internalprice = ?, " +
				" \tdiscount = ?, processbusinessunit_id = ?, invoicebusinessunit_id = ?, systemuser_id = ?, timestamp = ?, parentpackproduct_link_id = ?, " +
				" \tpackindication = ?, parentproduct_link_id = ?, amountstandard = ?, pieceweight = ? " +
				"  where deliveryhistory_id = ? ";
		// loadInfo reads this select by position, with column 1 being the ID, so a reordered list
		// would put values in the wrong fields.
		this.LOAD = "select deliveryhistory_id, deliverydate, customer_link_id, department_link_id, week, distributionpoint_link_id "
										+ "	, product_link_id, sizedefinition_link_id, year, finishingmethod_id, amountdelivered, currency_id "
										+ "	, amountshortage, price, amountordered, daynumber, internalprice, discount "
										+ "	, processbusinessunit_id, invoicebusinessunit_id, systemuser_id, timestamp, parentpackproduct_link_id, packindication "
										+ "	, parentproduct_link_id, amountstandard, pieceweight from DELIVERYHISTORY where deliveryhistory_id = ? ";
		
		this.REMOVE="delete from DELIVERYHISTORY where deliveryhistory_id = ?";

	}





	/******************************************************************************
	*
	* FUNCTIONS TO MAKE PERSISTENT
	*
	* 
	******************************************************************************/
	
	/******************************************************************************
	* 
	*
	* Gets called when a persistent object needs to be stored on the database.
	*
	* Parameters:
	* stmt Prepared statement holding the update statement
	* obj The persistent object to store
	* sysUserID The system user that stores the object
	*
	******************************************************************************/
	@Override
	public void store ( PreparedStatement stmt , DeliveryHistory obj, long sysUserID )  throws Exception
	{

		DeliveryHistory dh = obj;
		
		int index	=	1;

		stmt.setDate	( index++,	dh.getDeliveryDate());
		stmt.setLong	( index++,	dh.getCustomerLink().getID());
		stmt.setLong	( index++,	dh.getDepartmentLink().getID());
		stmt.setLong	( index++,	dh.getWeek());
		stmt.setLong	( index++,	dh.getDistributionPointLink().getID());
		stmt.setLong	( index++,	dh.getProductLink().getID());
		stmt.setLong	( index++,	dh.getSizeDefinitionLink().getID());
		stmt.setLong	( index++,	dh.getYear());
		stmt.setLong	( index++,	dh.getFinishingMethod().getID());
		stmt.setLong	( index++,	dh.getAmountDelivered());
		stmt.setLong	( index++,	dh.getCurrency().getID());
		stmt.setLong	( index++,	dh.getAmountShortage());
		stmt.setDouble	( index++,	dh.getPrice());
		stmt.setLong	( index++,	dh.getAmountOrdered());
		stmt.setLong	( index++,	dh.getDayNumber());
		stmt.setDouble	( index++,	dh.getInternalPrice());
		stmt.setDouble	( index++,	dh.getDiscount());
		stmt.setLong	( index++,	dh.getProcessBusinessUnit().getID());
		stmt.setLong	( index++,	dh.getInvoiceBusinessUnit().getID());
		// The user that writes the row is recorded, whatever user ID the object carries.
		stmt.setLong	( index++,	sysUserID);
		// The stored timestamp is always the server time of this write, not the object's
		// timestamp; the object itself is not updated.
		stmt.setTimestamp( index++,	new Timestamp(System.currentTimeMillis()));		
		stmt.setLong	( index++,	dh.getParentPackProductID());
		stmt.setShort	( index++,	dh.getPackIndication());
		stmt.setLong	( index++,	dh.getParentProductID());
		stmt.setLong	( index++,	dh.getAmountStandard());
		stmt.setDouble	( index++,	dh.getPieceWeight());
		// Binds the WHERE clause, which must stay the last placeholder.
		stmt.setLong	( index++,	obj.getID());
		
		int rows = stmt.executeUpdate();
		
		// When no row is updated the record no longer exists; this is reported as NO_DATA_FOUND
		// and is not counted as a successful store.
		if (rows==0)	
		{
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/******************************************************************************
	* 
	*
	* Gets called when need to retrieve a collection of persistent objects.
	* Not supported for delivery history.
	*
	* Parameters:
	* obj Object to make an effective criteria usage
	*
	******************************************************************************/
	@Override
	public ArrayList getCollection ( SelectionCriteria obj ) throws ServerArchipelException
	{
		// Delivery history is only reached by ID or through getUnique, never as a list.
		throw new UnsupportedOperationException("Method getCollection() not yet implemented.");
	}

	/******************************************************************************
	* 
	*
	* Loads the fields of the persistent object from the database.
	*
	* Parameters:
	* stmt Prepared statement holding the select statement
	* obj The persistent object to load
	*
	******************************************************************************/
	@Override
	public void loadInfo ( PreparedStatement stmt , DeliveryHistory obj ) throws Exception
	{
		DeliveryHistory dh = obj;
		// Only the ID is bound; the object must already carry its ID before loading.
		stmt.setLong(1, dh.getID());
		ResultSet rs = stmt.executeQuery();
		if(rs.next())
		{
			dh.setDeliveryDate(rs.getDate(2));
			dh.setCustomerLink(new CustomerLink(rs.getLong(3)));
			dh.setDepartmentLink(new DepartmentLink(rs.getLong(4)));
			dh.setWeek(rs.getInt(5));
			dh.setDistributionPointLink(new DistributionPointLink(rs.getLong(6)));
			dh.setProductLink(new ProductLink(rs.getLong(7)));
			dh.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(8)));
			dh.setYear(rs.getInt(9));
			dh.setFinishingMethod(new FinishingMethod(rs.getLong(10)));
			dh.setAmountDelivered(rs.getLong(11));
			dh.setCurrency(new Currency(rs.getLong(12)));
			dh.setAmountShortage(rs.getLong(13));
			dh.setPrice(rs.getDouble(14));
			dh.setAmountOrdered(rs.getLong(15));
			dh.setDayNumber(rs.getInt(16));
			dh.setInternalPrice(rs.getDouble(17));
			dh.setDiscount(rs.getDouble(18));
			dh.setProcessBusinessUnit(new BusinessUnit(rs.getLong(19)));
			dh.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(20)));
			// The system user and timestamp are read here but are never bound from the object in
			// store() or create().
			dh.setSystemUserID(rs.getLong(21));
			dh.setTimestamp(rs.getTimestamp(22));
			dh.setParentPackProductID(rs.getLong(23));
			dh.setPackIndication(rs.getShort(24));
			dh.setParentProductID(rs.getLong(25));
			dh.setAmountStandard(rs.getLong(26));
			dh.setPieceWeight(rs.getDouble(27));
		}
		else
		{
			SQLException e = new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			throw e;
		}
	}

	/******************************************************************************
	* 
	*
	* Gets called when the object needs a get all details of the object.
	* Needed when a complete refresh is required
	*
	* Parameters:
	* obj The persistent object whose details are loaded
	*
	******************************************************************************/
	@Override
	public void loadDetails (  DeliveryHistory obj  ) throws ServerArchipelException
	{
		DeliveryHistory dh= obj;
		// Refreshes only the business units and the finishing method; the customer, product and
		// other links stay as bare ID holders.
		genericLoadInfo(dh.getInvoiceBusinessUnit());
		genericLoadInfo(dh.getProcessBusinessUnit());
		genericLoadInfo(dh.getFinishingMethod());
	}

	/******************************************************************************
	* 
	*
	* Gets called when we need to create a persistent object
	*
	* Parameters:
	* stmt Prepared statement holding the insert statement
	* obj The persistent object to create
	* sysUserID The system user that creates the object
	*
	******************************************************************************/
	@Override
	public long create ( PreparedStatement stmt , DeliveryHistory obj, long sysUserID ) throws Exception
	{
		DeliveryHistory dh = obj;

		long id = 0;

		// The ID is taken and set on the object before the insert, so it stays set even if
		// execute() then fails.
		id = getTableNextID(Transaction.getConnection(), "DELIVERYHISTORY");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setDate	( 2,	dh.getDeliveryDate());
		stmt.setLong	( 3,	dh.getCustomerLink().getID());
		stmt.setLong	( 4,	dh.getDepartmentLink().getID());
		stmt.setLong	( 5,	dh.getWeek());
		stmt.setLong	( 6,	dh.getDistributionPointLink().getID());
		stmt.setLong	( 7,	dh.getProductLink().getID());
		stmt.setLong	( 8,	dh.getSizeDefinitionLink().getID());
		stmt.setLong	( 9,	dh.getYear());
		stmt.setLong	( 10,	dh.getFinishingMethod().getID());
		stmt.setLong	( 11,	dh.getAmountDelivered());
		stmt.setLong	( 12,	dh.getCurrency().getID());
		stmt.setLong	( 13,	dh.getAmountShortage());
		stmt.setDouble	( 14,	dh.getPrice());
		stmt.setLong	( 15,	dh.getAmountOrdered());
		stmt.setLong	( 16,	dh.getDayNumber());
		stmt.setDouble	( 17,	dh.getInternalPrice());
		stmt.setDouble	( 18,	dh.getDiscount());
		stmt.setLong	( 19,	dh.getProcessBusinessUnit().getID());
		stmt.setLong	( 20,	dh.getInvoiceBusinessUnit().getID());
		stmt.setLong	( 21,	sysUserID);
		// As in store(), the insert time is taken from the server clock.
		stmt.setTimestamp( 22,	new Timestamp(System.currentTimeMillis()));	
		stmt.setLong	( 23,	dh.getParentPackProductID());
		stmt.setShort	( 24,	dh.getPackIndication());
		stmt.setLong	( 25,	dh.getParentProductID());
		stmt.setLong	( 26,	dh.getAmountStandard());
		stmt.setDouble	( 27,	dh.getPieceWeight());
		stmt.execute();
		return id;
	}
	@Override
	public PersistentObject getUnique(long customerID, long departmentID, long distributionPointID, long productID,
				long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication) throws ServerArchipelException{
		// Looks up the record without locking it.
		return this.getUnique(false,customerID, departmentID, distributionPointID, productID, sizeDefinitionID,
						finishingMethodID, deliveryDate, processBusinessUnitID, parentPackProductID, packIndication);
	}
	/******************************************************************************
	* 
	*
	* Gets called when need to retrieve a unique object
	*
	* Parameters:
	* lockRecord Lock the found record (select ... for update)
	*
	******************************************************************************/
	@Override
	public PersistentObject getUnique( boolean lockRecord, long customerID, long departmentID, long distributionPointID, long productID,
				long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryHistory po = null;

		try
		{
			// The hint names the index the ten-column lookup relies on, and the columns are read
			// by position below; this column order differs from LOAD.
			String sqlStatement = "SELECT /*+ index (deliveryhistory XAK1DELIVERYHISTORY) */ DELIVERYHISTORY_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, "
				+ "DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, CURRENCY_ID, DELIVERYDATE, "
				+ "DAYNUMBER, WEEK, YEAR, AMOUNTORDERED, AMOUNTDELIVERED, AMOUNTSHORTAGE, PRICE, DISCOUNT, INTERNALPRICE "
				+ ",PROCESSBUSINESSUNIT_ID ,INVOICEBUSINESSUNIT_ID ,SYSTEMUSER_ID ,TIMESTAMP, PARENTPACKPRODUCT_LINK_ID, PACKINDICATION, PARENTPRODUCT_LINK_ID, AMOUNTSTANDARD,PIECEWEIGHT "
				+ "FROM DELIVERYHISTORY WHERE CUSTOMER_LINK_ID = ? AND DEPARTMENT_LINK_ID = ? AND DISTRIBUTIONPOINT_LINK_ID = ? AND PRODUCT_LINK_ID = ? AND "
				+ "SIZEDEFINITION_LINK_ID = ? AND FINISHINGMETHOD_ID = ? AND DELIVERYDATE = ? AND PROCESSBUSINESSUNIT_ID = ? AND PARENTPACKPRODUCT_LINK_ID = ? AND packindication = ? ";
			// With locking, the row stays locked until the current transaction ends.
			if (lockRecord) sqlStatement += " for update ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, departmentID);
			stmt.setLong(3, distributionPointID);
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeDefinitionID);
			stmt.setLong(6, finishingMethodID);
			// Matches on equal delivery dates, so the time portion of the stored date has to match
			// as well.
			stmt.setDate(7, deliveryDate);
			stmt.setLong(8, processBusinessUnitID);
			stmt.setLong(9, parentPackProductID);
			stmt.setShort(10, packIndication);
			rs = stmt.executeQuery();

			// Only the first match is used; when nothing matches the result is null, not an
			// exception.
			if(rs.next())
			{
				po = new DeliveryHistory(rs.getLong(1));
				po.setCustomerLink(new CustomerLink(rs.getLong(2)));
				po.setDepartmentLink(new DepartmentLink(rs.getLong(3)));
				po.setDistributionPointLink(new DistributionPointLink(rs.getLong(4)));
				po.setProductLink(new ProductLink(rs.getLong(5)));
				po.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(6)));
				po.setFinishingMethod(new FinishingMethod(rs.getLong(7)));
				po.setCurrency(new Currency(rs.getLong(8)));
				po.setDeliveryDate(rs.getDate(9));
				po.setDayNumber(rs.getInt(10));
				po.setWeek(rs.getInt(11));
				po.setYear(rs.getInt(12));
				po.setAmountOrdered(rs.getLong(13));
				po.setAmountDelivered(rs.getLong(14));
				po.setAmountShortage(rs.getLong(15));
				po.setPrice(rs.getDouble(16));
				po.setDiscount(rs.getDouble(17));
				po.setInternalPrice(rs.getDouble(18));
				po.setProcessBusinessUnit(new BusinessUnit(rs.getLong(19)));
				po.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(20)));
				po.setSystemUserID(rs.getLong(21));
				po.setTimestamp(rs.getTimestamp(22));
				po.setParentPackProductID(rs.getLong(23));
				po.setPackIndication(rs.getShort(24));
				po.setParentProductID(rs.getLong(25));
				po.setAmountStandard(rs.getLong(26));
				po.setPieceWeight(rs.getDouble(27));
			}
		}
		catch (Exception e)
		{
			// A failure is passed to the server handler; if the handler returns, po is still null,
			// so the caller sees the same result as for no match.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The connection belongs to the transaction and is left open; only the result set and
			// statement are closed here.
			DbUtils.close(rs,stmt);
		}
		return po;
	}
	
	
	
	private IPDPackContents pdPackContents;
	private IPDProduct pdProduct;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	
	/**
	 * When the contents of a pack product are known, the record is marked as a pack product (packindication = 3)
	 * and a delivery history record (packindication = 2) is created or updated for each product in the pack.
	 */
	@Override
	protected void actionsBeforeCreatePO( DeliveryHistory obj ) throws ServerArchipelException
	{		
		DeliveryHistory dh = obj;
		ArrayList contents = getPackContents(dh.getPackingNoteLineID());
		// A line without known pack contents is stored as an ordinary record, with its pack
		// indication left as set by the caller.
		if ((contents==null) || (contents.size()==0)) return;
		
		// A non-empty pack-contents list turns this record into a pack record (3) before it is
		// inserted; each content product gets its own record with packindication 2, linked back
		// through parentpackproduct_link_id.
		dh.setPackIndication((short) 3);
		//create delivery histories according to packcontents
		try {
			DeliveryHistory dhp = null;
			Iterator it = contents.iterator();
			while (it.hasNext())
			{
				PackContents packContents = (PackContents) it.next();
				dhp = null;
				//find out if there is already a deliveryhistory record
				dhp = (DeliveryHistory) getUnique(dh.getCustomerLink().getID(), dh.getDepartmentLink().getID(), 
						dh.getDistributionPointLink().getID(), packContents.getProduct().getID(), packContents.getSizeDefinition().getID(), 
						packContents.getFinishingMethod().getID(), dh.getDeliveryDate(), dh.getProcessBusinessUnit().getID(),
						dh.getProductLink().getID(), (short)2);
				//create new delivery history record for the product
				if (dhp==null)	
				{
					// A -1 ID marks an object that is not yet stored; create() below replaces it
					// with the next table ID.
					dhp = new DeliveryHistory(-1L);
					// Child quantities are the pack quantities times the number of units of that
					// product per pack: 5 packs delivered with an amount of 4 gives 20.
					dhp.setAmountDelivered(dh.getAmountDelivered()*packContents.getAmount());
					dhp.setAmountOrdered(dh.getAmountOrdered()*packContents.getAmount());
					dhp.setAmountShortage(dh.getAmountShortage()*packContents.getAmount());
					dhp.setAmountStandard(dh.getAmountStandard()*packContents.getAmount());
					dhp.setCurrency(dh.getCurrency());
					dhp.setCustomerLink(dh.getCustomerLink());
					dhp.setDayNumber(dh.getDayNumber());
					dhp.setDeliveryDate(dh.getDeliveryDate());
					dhp.setDepartmentLink(dh.getDepartmentLink());
					dhp.setDiscount(dh.getDiscount());
					dhp.setDistributionPointLink(dh.getDistributionPointLink());
					dhp.setFinishingMethod(packContents.getFinishingMethod());
					dhp.setInternalPrice(dh.getInternalPrice());
					dhp.setInvoiceBusinessUnit(dh.getInvoiceBusinessUnit());
					dhp.setPackIndication((short)2);
					dhp.setParentPackProductID(dh.getProductLink().getID());
					// Reads the parent product from the content's product, so that product must
					// carry a parent product here or this line fails.
					dhp.setParentProductID(packContents.getProduct().getParentProduct().getID());
					dhp.setPrice(dh.getPrice());
					dhp.setProcessBusinessUnit(dh.getProcessBusinessUnit());
					dhp.setProductLink(new ProductLink(packContents.getProduct().getID()));
					dhp.setSizeDefinitionLink(new SizeDefinitionLink(packContents.getSizeDefinition().getID()));
					dhp.setWeek(dh.getWeek());
					dhp.setYear(dh.getYear());
					dhp.setSystemUserID(dh.getSystemUserID());
					dhp.setTimestamp(dh.getTimestamp());
					create(dhp);
				}
				//update amount of the delivery history record of the product
				else{
					// An existing child record is overwritten with the amounts from this pack
					// record, not added to; only the four amounts change, and prices, dates and
					// links keep their stored values.
					dhp.setAmountDelivered(dh.getAmountDelivered()*packContents.getAmount());
					dhp.setAmountOrdered(dh.getAmountOrdered()*packContents.getAmount());
					dhp.setAmountShortage(dh.getAmountShortage()*packContents.getAmount());
					dhp.setAmountStandard(dh.getAmountStandard()*packContents.getAmount());
					store(dhp);
				}
			}			

		} catch (Exception e) {
			// Any failure while building the children, including from getUnique, create or store,
			// is passed to the server exception handler, so a partly processed pack can stop part
			// way.
			ExceptionHandlerServer.handle(e);
		}
	}
	
	@Override
	protected void actionsAfterStorePO( DeliveryHistory obj ) throws ServerArchipelException
	{		
		DeliveryHistory dh = obj;
		// Runs after every store, and passes the contents on even when they are null or empty; how
		// an empty or null list is handled depends on storePackContents.
		ArrayList contents = getPackContents(dh.getPackingNoteLineID());
		storePackContents(dh, contents);
	}
	
}
