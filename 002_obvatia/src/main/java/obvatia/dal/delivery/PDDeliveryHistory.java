/*
 * Stores delivery history rows and reads them back for allocation screens, reallocation and moving
 * deliveries to another date. A row is keyed by customer, department, distribution point, product,
 * size, finishing method, delivery date, process business unit, parent pack product and pack
 * indication. The CREATE, STORE and LOAD strings set in the constructor are bound and read by
 * create, store and loadInfo in the same column order. The pack hooks turn a pack record into
 * child rows with pack indication 2, each found or made through getUnique. The
 * getDeliveriesToAllocate family builds in-memory lists, merges query rows per product, size and
 * finishing method, and orders them with the nested comparators. Each statement prepared here uses
 * the connection from Transaction.getConnection, so all of them share the caller's transaction.
 */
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
import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DescriptionObjectPDHelper;
import java.util.Collections;
import obvatia.bl.customer.Language;
import java.util.Comparator;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.PersistentObjectDesc;
import java.util.HashMap;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.util.ABSUtil;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import java.sql.CallableStatement;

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
		// Insert with 27 placeholders. create binds the new ID at position 1 and the record's
		// fields at 2 to 27 in exactly this column order, so a column added here must also get its
		// setter call in create at the matching position.
		this.CREATE = "insert into DELIVERYHISTORY (deliveryhistory_id, deliverydate, customer_link_id, department_link_id, week, distributionpoint_link_id "
										+ "	, product_link_id, sizedefinition_link_id, year, finishingmethod_id, amountdelivered, currency_id "
										+ "	, amountshortage, price, amountordered, daynumber, internalprice, discount "
										+ "	, processbusinessunit_id, invoicebusinessunit_id, systemuser_id, timestamp, parentpackproduct_link_id, packindication "
										+ "	, parentproduct_link_id, amountstandard, pieceweight ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Update of 26 columns, with the key as the 27th placeholder. store binds with a running
		// index, so its setter calls must follow this column list one for one, and the ID must
		// come last.
		this.STORE = "update DELIVERYHISTORY set deliverydate = ?, customer_link_id = ?, department_link_id = ?, week = ?, " +
				" \tdistributionpoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, year = ?, finishingmethod_id = ?, amountdelivered = ?, " +
				" \tcurrency_id = ?, amountshortage = ?, price = ?, amountordered = ?, daynumber = ?, internalprice = ?, " +
				" \tdiscount = ?, processbusinessunit_id = ?, invoicebusinessunit_id = ?, systemuser_id = ?, timestamp = ?, parentpackproduct_link_id = ?, " +
				" \tpackindication = ?, parentproduct_link_id = ?, amountstandard = ?, pieceweight = ? " +
				"  where deliveryhistory_id = ? ";
		// Select of all 27 columns by key. loadInfo reads them by position 2 to 27, so reordering
		// this list silently swaps fields. Column 1 is the ID, which the caller already knows.
		this.LOAD = "select deliveryhistory_id, deliverydate, customer_link_id, department_link_id, week, distributionpoint_link_id "
										+ "	, product_link_id, sizedefinition_link_id, year, finishingmethod_id, amountdelivered, currency_id "
										+ "	, amountshortage, price, amountordered, daynumber, internalprice, discount "
										+ "	, processbusinessunit_id, invoicebusinessunit_id, systemuser_id, timestamp, parentpackproduct_link_id, packindication "
										+ "	, parentproduct_link_id, amountstandard, pieceweight from DELIVERYHISTORY where deliveryhistory_id = ? ";
		
		// Deletes a single record by its key. The same delivery history ID binding is used by
		// create, store and loadInfo.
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
		
		// JDBC parameters start at 1. Each setter below advances the index by one, so the order of
		// these calls alone decides which SET column gets which value.
		int index	=	1;

		stmt.setDate	( index++,	dh.getDeliveryDate());
		// Every link, business unit, currency and finishing method must be set on the record. A
		// null one fails with a NullPointerException before the update is sent.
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
		// The sysUserID argument is written, not the system user held by the record, so the stored
		// row names the user who performed this store.
		stmt.setLong	( index++,	sysUserID);
		// The timestamp is always the current time of this call. Any timestamp held in the object
		// is ignored, and the object itself is not updated with the new value.
		stmt.setTimestamp( index++,	new Timestamp(System.currentTimeMillis()));		
		stmt.setLong	( index++,	dh.getParentPackProductID());
		stmt.setShort	( index++,	dh.getPackIndication());
		stmt.setLong	( index++,	dh.getParentProductID());
		stmt.setLong	( index++,	dh.getAmountStandard());
		stmt.setDouble	( index++,	dh.getPieceWeight());
		// The record's own ID fills the WHERE placeholder, which is the 27th position after the 26
		// SET values.
		stmt.setLong	( index++,	obj.getID());
		
		int rows = stmt.executeUpdate();
		
		// A count of zero means no row had this ID. It is reported as an SQLException whose vendor
		// code is ExceptionHandlerServer.NO_DATA_FOUND, so handlers can tell "missing" apart from
		// other SQL errors.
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
		// Always throws. Delivery history lists are only available through the dedicated query
		// methods in this class.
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
		// Only the key is bound, so the object must already carry its ID. Nothing else in it is
		// read before the fields are overwritten.
		stmt.setLong(1, dh.getID());
		ResultSet rs = stmt.executeQuery();
		// Only the first row is used. When the key matches nothing, the else branch below raises
		// NO_DATA_FOUND.
		if(rs.next())
		{
			// Column positions follow LOAD. Position 1, the ID, is skipped because the object
			// already holds it.
			dh.setDeliveryDate(rs.getDate(2));
			// Links, business units, currency and finishing method are built from their IDs only;
			// codes and descriptions stay empty until loadDetails or another loader fills them.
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
			// The system user and timestamp are only read here. store and create overwrite them
			// from their own parameter and the clock.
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
			// A missing row raises the same NO_DATA_FOUND SQLException as an update that touched
			// nothing in store.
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
		// Loads the full data of the two business units and the finishing method, which loadInfo
		// leaves holding only their IDs. The customer, product and other links are not refreshed
		// here.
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

		// The next key comes from getTableNextID on the transaction's connection, so the ID is
		// known before the insert and can be returned without reading it back.
		id = getTableNextID(Transaction.getConnection(), "DELIVERYHISTORY");
		stmt.setLong(1, id);
		// The ID is set on the object before the insert runs, so the object and the returned value
		// carry the same key.
		obj.setID(id);
		// Positions 2 to 27 follow the column order of CREATE. These are the same getters as
		// store, but with fixed indices instead of a running counter.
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
		// As in store, the sysUserID argument and the current time are written, whatever the
		// object holds.
		stmt.setLong	( 21,	sysUserID);
		stmt.setTimestamp( 22,	new Timestamp(System.currentTimeMillis()));	
		stmt.setLong	( 23,	dh.getParentPackProductID());
		stmt.setShort	( 24,	dh.getPackIndication());
		stmt.setLong	( 25,	dh.getParentProductID());
		stmt.setLong	( 26,	dh.getAmountStandard());
		stmt.setDouble	( 27,	dh.getPieceWeight());
		// execute is used and its result is not checked; the new key is returned in every case
		// where no exception is thrown.
		stmt.execute();
		return id;
	}
	/**
	 * Plain lookup that delegates with lockRecord false, so the found row is read without a row
	 * lock.
	 */
	@Override
	public PersistentObject getUnique(long customerID, long departmentID, long distributionPointID, long productID,
				long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication) throws ServerArchipelException{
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

		// Looks up the single record for the full ten-part key and maps all its columns. Returns
		// null when none exists.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryHistory po = null;

		try
		{
			// The query filters on all ten key columns. The embedded hint asks the optimizer to
			// use the named index. The select list is in a different order from LOAD, so the
			// mapping below follows this statement's own positions.
			String sqlStatement = "SELECT /*+ index (deliveryhistory XAK1DELIVERYHISTORY) */ DELIVERYHISTORY_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, "
				+ "DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, CURRENCY_ID, DELIVERYDATE, "
				+ "DAYNUMBER, WEEK, YEAR, AMOUNTORDERED, AMOUNTDELIVERED, AMOUNTSHORTAGE, PRICE, DISCOUNT, INTERNALPRICE "
				+ ",PROCESSBUSINESSUNIT_ID ,INVOICEBUSINESSUNIT_ID ,SYSTEMUSER_ID ,TIMESTAMP, PARENTPACKPRODUCT_LINK_ID, PACKINDICATION, PARENTPRODUCT_LINK_ID, AMOUNTSTANDARD,PIECEWEIGHT "
				+ "FROM DELIVERYHISTORY WHERE CUSTOMER_LINK_ID = ? AND DEPARTMENT_LINK_ID = ? AND DISTRIBUTIONPOINT_LINK_ID = ? AND PRODUCT_LINK_ID = ? AND "
				+ "SIZEDEFINITION_LINK_ID = ? AND FINISHINGMETHOD_ID = ? AND DELIVERYDATE = ? AND PROCESSBUSINESSUNIT_ID = ? AND PARENTPACKPRODUCT_LINK_ID = ? AND packindication = ? ";
			// With lockRecord set, "for update" locks the matched row until the transaction ends.
			// Other writers wait, so a caller can read the row, change it and store it without it
			// being changed in between.
			if (lockRecord) sqlStatement += " for update ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, departmentID);
			stmt.setLong(3, distributionPointID);
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeDefinitionID);
			stmt.setLong(6, finishingMethodID);
			stmt.setDate(7, deliveryDate);
			stmt.setLong(8, processBusinessUnitID);
			stmt.setLong(9, parentPackProductID);
			// The pack indication is part of the key. In this class 3 marks a pack record, 2 a
			// child row made from pack contents, and 1 is used by the route-stop move for a
			// non-pack product.
			stmt.setShort(10, packIndication);
			rs = stmt.executeQuery();

			// Only the first matching row is mapped. When nothing matches, po stays null and null
			// is returned.
			if(rs.next())
			{
				// All 27 columns are filled, so the returned object can be changed and passed back
				// to store without calling loadInfo first.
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
			// Any failure, SQL or otherwise, is passed to ExceptionHandlerServer.handle. The
			// statement and result set are closed in the finally block either way.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		return po;
	}
	
	
	
	/**
	 * Supplies the aggregate pack contents of a product. The reallocation and bulk-update methods
	 * use it to rewrite child rows after changing a parent record.
	 */
	private IPDPackContents pdPackContents;
	/**
	 * Used only by the route-stop move, to find the parent product ID of a newly created
	 * destination record.
	 */
	private IPDProduct pdProduct;
	/**
	 * Supplies the customer-specific code and description that getDHFromRS prefers over the
	 * standard product code and description.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	
	/**
	 * When the contents of a pack product are known, the record is marked as a pack product (packindication = 3)
	 * and a delivery history record (packindication = 2) is created or updated for each product in the pack.
	 */
	@Override
	protected void actionsBeforeCreatePO( DeliveryHistory obj ) throws ServerArchipelException
	{		
		DeliveryHistory dh = obj;
		// The contents are looked up by the packing note line ID carried on the record, not by its
		// product. A record without such a line therefore gets no child rows.
		ArrayList contents = getPackContents(dh.getPackingNoteLineID());
		// A null or empty list means the record is not a pack. It is then left exactly as given,
		// including its pack indication.
		if ((contents==null) || (contents.size()==0)) return;
		
		// The record being created is marked as a pack before its children are written.
		dh.setPackIndication((short) 3);
		//create delivery histories according to packcontents
		try {
			DeliveryHistory dhp = null;
			Iterator it = contents.iterator();
			while (it.hasNext())
			{
				PackContents packContents = (PackContents) it.next();
				// Each content product is looked up under the same customer, department,
				// distribution point, date and process business unit. The match uses the content's
				// product, size and finishing method, this record's product as parent pack and
				// indication 2.
				dhp = null;
				//find out if there is already a deliveryhistory record
				dhp = (DeliveryHistory) getUnique(dh.getCustomerLink().getID(), dh.getDepartmentLink().getID(), 
						dh.getDistributionPointLink().getID(), packContents.getProduct().getID(), packContents.getSizeDefinition().getID(), 
						packContents.getFinishingMethod().getID(), dh.getDeliveryDate(), dh.getProcessBusinessUnit().getID(),
						dh.getProductLink().getID(), (short)2);
				//create new delivery history record for the product
				if (dhp==null)	
				{
					// A new child gets ID -1 because it is not stored yet. It receives its real
					// key when it is created below.
					dhp = new DeliveryHistory(-1L);
					// Child amounts are the pack amounts times the content quantity. For example,
					// 4 packs delivered with 6 pieces of this product per pack give a child
					// delivered amount of 24. Ordered, shortage and standard are scaled the same
					// way.
					dhp.setAmountDelivered(dh.getAmountDelivered()*packContents.getAmount());
					dhp.setAmountOrdered(dh.getAmountOrdered()*packContents.getAmount());
					dhp.setAmountShortage(dh.getAmountShortage()*packContents.getAmount());
					dhp.setAmountStandard(dh.getAmountStandard()*packContents.getAmount());
					// Currency, customer, day, date, department, discount, prices, business units,
					// week, year, user and timestamp are copied from the pack record unchanged.
					dhp.setCurrency(dh.getCurrency());
					dhp.setCustomerLink(dh.getCustomerLink());
					dhp.setDayNumber(dh.getDayNumber());
					dhp.setDeliveryDate(dh.getDeliveryDate());
					dhp.setDepartmentLink(dh.getDepartmentLink());
					dhp.setDiscount(dh.getDiscount());
					dhp.setDistributionPointLink(dh.getDistributionPointLink());
					// The finishing method and size come from the content line, not the pack, so
					// they match the key used in the lookup above.
					dhp.setFinishingMethod(packContents.getFinishingMethod());
					dhp.setInternalPrice(dh.getInternalPrice());
					dhp.setInvoiceBusinessUnit(dh.getInvoiceBusinessUnit());
					dhp.setPackIndication((short)2);
					// The parent pack is the pack record's product, which is the key value the
					// lookup matches. A later run for the same pack therefore finds this row
					// instead of adding a second one.
					dhp.setParentPackProductID(dh.getProductLink().getID());
					// The parent product comes from the content product's parent, which
					// getPackContents read through its join with the product table.
					dhp.setParentProductID(packContents.getProduct().getParentProduct().getID());
					dhp.setPrice(dh.getPrice());
					dhp.setProcessBusinessUnit(dh.getProcessBusinessUnit());
					dhp.setProductLink(new ProductLink(packContents.getProduct().getID()));
					dhp.setSizeDefinitionLink(new SizeDefinitionLink(packContents.getSizeDefinition().getID()));
					dhp.setWeek(dh.getWeek());
					dhp.setYear(dh.getYear());
					dhp.setSystemUserID(dh.getSystemUserID());
					dhp.setTimestamp(dh.getTimestamp());
					// The child is created within the same transaction as the pack record.
					create(dhp);
				}
				//update amount of the delivery history record of the product
				else{
					// An existing child has its amounts replaced, not increased. With 3 packs
					// delivered and 2 pieces per pack it ends at 6, whatever it held before.
					dhp.setAmountDelivered(dh.getAmountDelivered()*packContents.getAmount());
					dhp.setAmountOrdered(dh.getAmountOrdered()*packContents.getAmount());
					dhp.setAmountShortage(dh.getAmountShortage()*packContents.getAmount());
					dhp.setAmountStandard(dh.getAmountStandard()*packContents.getAmount());
					// Only the four amounts were changed, so store rewrites the row with the rest
					// of its loaded values, a new timestamp and the current user.
					store(dhp);
				}
			}			

		} catch (Exception e) {
			// A failure on any child lookup or write is passed to the exception handler. Children
			// written before the failure remain in the transaction.
			ExceptionHandlerServer.handle(e);
		}
	}
	
	@Override
	protected void actionsAfterStorePO( DeliveryHistory obj ) throws ServerArchipelException
	{		
		// After a store, the pack contents are fetched again by packing note line ID and the child
		// rows are brought in line with the stored amounts. Unlike the create hook, this does not
		// change the pack indication.
		DeliveryHistory dh = obj;
		ArrayList contents = getPackContents(dh.getPackingNoteLineID());
		storePackContents(dh, contents);
	}
	

    /* For each element in PackContents ArrayList insert or update a DeliveryHistory record that combines the data from
       DeliveryHistory obj and the PackContents
       *   The amount fields (delivered, ordered, shortage, standard) are multiplied with
       *     the amount field of the packcontents */
    protected void storePackContents(DeliveryHistory dh, ArrayList contents) throws ServerArchipelException {
        // No contents means nothing to write; the method returns without touching any row.
        if (contents == null || contents.size() == 0)
            return;
        PackContents packContents;
        DeliveryHistory dhp;

        try {
            Iterator it = contents.iterator();
            while (it.hasNext()) {
                // Each content line yields exactly one child row, found by the ten-part key with
                // indication 2 and the parent pack ID held by dh.
                packContents = (PackContents) it.next();
                /* Check if the DeliveryHistory record for the combination 'Department','DistributionPoint',
                   ParentPackProduct, Product, SizeDefinition, FinishingMethod, Delivery Date exists; if so
                    * Update, otherwise
                    * insert that record
                */
                dhp = (DeliveryHistory) getUnique(dh.getCustomerLink().getID(),
                        dh.getDepartmentLink().getID(),
                        dh.getDistributionPointLink().getID(),
                        packContents.getProduct().getID(),
                        packContents.getSizeDefinition().getID(),
                        packContents.getFinishingMethod().getID(),
                        dh.getDeliveryDate(),
                        dh.getProcessBusinessUnit().getID(),
                        dh.getParentPackProductID(),
                        (short) 2);
                // A new child row gets dh's product ID as its parent pack and indication 2. It
                // copies prices, dates, currency and business units from dh, and its size and
                // finishing method from the content line.
                if (dhp == null) {
                    dhp = new DeliveryHistory(-1L);
                    // For example, dh delivered 5 with a content quantity of 2 gives a child
                    // delivered amount of 10. Ordered, shortage and standard are scaled the same
                    // way.
                    dhp.setAmountDelivered(dh.getAmountDelivered() * packContents.getAmount());
                    dhp.setAmountOrdered(dh.getAmountOrdered() * packContents.getAmount());
                    dhp.setAmountShortage(dh.getAmountShortage() * packContents.getAmount());
                    dhp.setAmountStandard(dh.getAmountStandard() * packContents.getAmount());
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
                    dhp.setPackIndication((short) 2);
                    dhp.setParentPackProductID(dh.getProductLink().getID());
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
                } else {
                    // The existing child is overwritten with freshly scaled totals, so running
                    // this again after dh changes keeps child = parent × quantity instead of
                    // accumulating. If dh delivered goes from 5 to 7 with quantity 2, the child
                    // becomes 14, not 10 + 14.
                    dhp.setAmountDelivered(dh.getAmountDelivered() * packContents.getAmount());
                    dhp.setAmountOrdered(dh.getAmountOrdered() * packContents.getAmount());
                    dhp.setAmountShortage(dh.getAmountShortage() * packContents.getAmount());
                    dhp.setAmountStandard(dh.getAmountStandard() * packContents.getAmount());
                    store(dhp);
                }
            }
        } catch (Exception e) {
            // Any failure is passed to the handler. Child rows already written stay in the
            // transaction.
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Hook under the name without the PO suffix. It runs the same pack expansion as
     * actionsBeforeCreatePO, so either name leads to one implementation.
     */
    protected void actionsBeforeCreate(DeliveryHistory obj)
            throws ServerArchipelException {
        actionsBeforeCreatePO(obj);
    }

    /**
     * Hook under the name without the PO suffix. It runs the same pack-content refresh as
     * actionsAfterStorePO.
     */
    protected void actionsAfterStore(DeliveryHistory obj)
            throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }

    /**
     * Reads the pack contents recorded for one packing note line. The join with the product table
     * adds each content product's parent product ID.
     */
    private ArrayList getPackContents(long packingNoteLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        PackContents packContents = null;
        ArrayList al = null;

        try {
            sqlStatement = "select p.product_id, p.sizedefinition_id, p.finishingmethod_id, p.quantity, r.parentproduct_id";
            sqlStatement = sqlStatement + " from PACKINGNOTELINECONTENT P, product r where p.packingnoteline_id = ? and p.product_id = r.product_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                packContents = new PackContents();
                packContents.setProduct(new Product(rs.getLong(1)));
                packContents.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                packContents.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                // The quantity becomes the multiplier that the pack hooks apply to the ordered,
                // delivered, shortage and standard amounts.
                packContents.setAmount(rs.getInt(4));
                // The parent product is hung on the content product, where the pack hooks read it
                // to set the child's parent product ID.
                packContents.getProduct().setParentProduct(new Product(rs.getLong(5)));
                // The list is only created when a row exists, so a line without contents returns
                // null rather than an empty list. Every caller checks for both.
                if (al == null)
                    al = new ArrayList();
                al.add(packContents);
            }
        } catch (Exception e) {
            // On failure the handler is called and whatever was collected so far, possibly null,
            // is returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList getDeliveriesToAllocate(long customerID, java.sql.Date date, long languageID) throws ServerArchipelException {
        // Totals per product, size and finishing method for one customer and date, excluding
        // pack-content rows. Deliveries to bulk departments are reported in the shortage field,
        // all others in the delivered field.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        DeliveryHistory dh = null;
        ArrayList al = new ArrayList();

        try {
            sqlStatement = "select DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID, DH.FINISHINGMETHOD_ID, P.CODE, ";
            // Each description column comes from a sub-select. Its placeholder appears in the SQL
            // text before the WHERE clause, which is why the first three bindings below are the
            // language ID.
            sqlStatement = sqlStatement + PersistenceDelegate.getCFsDescriptionSubSelect("DH.PRODUCT_LINK_ID", "PRODUCT") + " d1, S.CODE, ";
            sqlStatement = sqlStatement + PersistenceDelegate.getCFsDescriptionSubSelect("DH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, FM.CODE, ";
            sqlStatement = sqlStatement + PersistenceDelegate.getCFsDescriptionSubSelect("DH.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3, DEP.BULKDELIVERIESDEPT, ";
            sqlStatement = sqlStatement + "sum(DH.AMOUNTORDERED), sum(DH.AMOUNTDELIVERED) from DELIVERYHISTORY DH, DEPARTMENT DEP, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD FM ";
            sqlStatement = sqlStatement + "where DH.CUSTOMER_LINK_ID = ? and DH.DELIVERYDATE = ? and ";
            sqlStatement = sqlStatement + "DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID and ";
            sqlStatement = sqlStatement + "DH.PRODUCT_LINK_ID = P.PRODUCT_ID and ";
            sqlStatement = sqlStatement + "DH.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID and ";
            sqlStatement = sqlStatement + "DH.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and ";
            sqlStatement = sqlStatement + "DH.PACKINDICATION <> 2 ";// skip pack content records
            // The bulk flag is part of the grouping, so each product combination yields at most
            // two rows, one per flag value. The ordering puts those rows next to each other so the
            // loop can fold them into one record.
            sqlStatement = sqlStatement + "group by DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID, DH.FINISHINGMETHOD_ID, P.CODE, S.CODE, FM.CODE, DEP.BULKDELIVERIESDEPT ";
            sqlStatement = sqlStatement + "order by DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID, DH.FINISHINGMETHOD_ID, DEP.BULKDELIVERIESDEPT";
            stmt = con.prepareStatement(sqlStatement);

            // Bound in textual order: the three language placeholders of the description columns
            // first, then customer and date from the WHERE clause.
            stmt.setLong(1, languageID);
            stmt.setLong(2, languageID);
            stmt.setLong(3, languageID);

            stmt.setLong(4, customerID);
            stmt.setDate(5, date);

            rs = stmt.executeQuery();

            long productID, sizeID, fmID;
            boolean bulk;
            while (rs.next()) {
                productID = rs.getLong(1);
                sizeID = rs.getLong(2);
                fmID = rs.getLong(3);
                // Column 10 is the department's bulk flag; only the exact value "Y" counts as
                // bulk.
                bulk = rs.getString(10).equals("Y");
                // start a new record for each product, size and finishing method
                if (dh == null ||
                        dh.getProductLink().getID() != productID ||
                        dh.getSizeDefinitionLink().getID() != sizeID ||
                        dh.getFinishingMethod().getID() != fmID) {
                    // A new record starts whenever the product, size or finishing method differs
                    // from the previous row. This relies on the ORDER BY keeping equal
                    // combinations together.
                    dh = new DeliveryHistory();
                    dh.setProductLink(new ProductLink(productID));
                    dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
                    dh.setFinishingMethod(new FinishingMethod(fmID));
                    dh.getProductLink().setCode(rs.getString(4));
                    String description = rs.getString(5);
                    // A null from the description sub-select falls back to
                    // DescriptionObjectPDHelper with the session's current language and locale.
                    if (description == null)
                        description = DescriptionObjectPDHelper.getDescription("PRODUCT", dh.getProductLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                    dh.getProductLink().addDescription(new DescriptionObject('X', null, description));
                    dh.getSizeDefinitionLink().setCode(rs.getString(6));
                    description = rs.getString(7);
                    if (description == null)
                        description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", dh.getSizeDefinitionLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                    dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', null, description));
                    dh.getFinishingMethod().setCode(rs.getString(8));
                    description = rs.getString(9);
                    if (description == null)
                        description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", dh.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                    dh.getFinishingMethod().addDescription(new DescriptionObject('X', null, description));
                    // All amounts start at zero and are summed over the one or two rows of the
                    // combination below. The record keeps no database ID.
                    dh.setAmountOrdered(0);
                    dh.setAmountDelivered(0);
                    dh.setAmountShortage(0);
                    dh.setDeliveryDate(date);
                    al.add(dh);
                }
                // Ordered quantities are summed from both bulk and non-bulk rows.
                dh.setAmountOrdered(dh.getAmountOrdered() + rs.getLong(11));
                // Bulk rows add their delivered sum to the shortage field, others to delivered.
                // For example, a non-bulk row ordered 10 and delivered 8, plus a bulk row ordered
                // 0 and delivered 5, give ordered 10, delivered 8 and shortage 5.
                if (bulk) dh.setAmountShortage(dh.getAmountShortage() + rs.getLong(12));
                else dh.setAmountDelivered(dh.getAmountDelivered() + rs.getLong(12));
            }
        } catch (java.sql.SQLException e) {
            // Only SQLException is caught here; any other exception propagates to the caller.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList getDeliveriesToAllocate(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date) throws ServerArchipelException {
        /* List the breakdown of a particular orderline, for addition or deletion of dis records */
        Connection con = Transaction.getConnection();
        // Lists the individual records of one product combination for one customer and date, with
        // distribution point and department numbers and descriptions. There is no pack-indication
        // filter, so rows of every indication appear.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        DeliveryHistory dh = null;
        ArrayList al = new ArrayList();

        try {
            sqlStatement = "select DH.DELIVERYHISTORY_ID, DH.DISTRIBUTIONPOINT_LINK_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, ";
            sqlStatement = sqlStatement + "DH.DEPARTMENT_LINK_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DH.AMOUNTORDERED, DH.AMOUNTDELIVERED, ";
            sqlStatement = sqlStatement + "DEP.BULKDELIVERIESDEPT ";
            sqlStatement = sqlStatement + "from DELIVERYHISTORY DH, DEPARTMENT DEP, DISTRIBUTIONPOINT DIP ";
            sqlStatement = sqlStatement + "where DH.CUSTOMER_LINK_ID = ? and DH.DELIVERYDATE = ? and DH.PRODUCT_LINK_ID = ? and ";
            sqlStatement = sqlStatement + "DH.SIZEDEFINITION_LINK_ID = ? and DH.FINISHINGMETHOD_ID = ? and ";
            sqlStatement = sqlStatement + "DH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and ";
            sqlStatement = sqlStatement + "DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID ";
            sqlStatement = sqlStatement + "order by DH.DISTRIBUTIONPOINT_LINK_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DH.DEPARTMENT_LINK_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeDefinitionID);
            stmt.setLong(5, finishingMethodID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // These records carry their real database ID, so the caller can change or remove
                // them directly.
                dh = new DeliveryHistory(rs.getLong(1));
                dh.setDistributionPointLink(new DistributionPointLink(rs.getLong(2)));
                dh.getDistributionPointLink().setDistributionPointNumber(rs.getLong(3));
                dh.getDistributionPointLink().setDescription(rs.getString(4));
                // The department is hung on the distribution point link rather than on the
                // record's own department link; MyDHComparator reads it from there.
                dh.getDistributionPointLink().setDepartmentLink(new DepartmentLink(rs.getLong(5)));
                dh.getDistributionPointLink().getDepartmentLink().setDepartmentNumber(rs.getLong(6));
                dh.getDistributionPointLink().getDepartmentLink().setDescription(rs.getString(7));
                dh.setAmountOrdered(rs.getLong(8));
                dh.setAmountDelivered(rs.getLong(9));
                // The day number is reused as a flag: -1 for a bulk department, 0 for any other.
                // The callers and the web variant test for -1.
                if (rs.getString(10).equals("Y"))
                    dh.setDayNumber(-1);
                else
                    dh.setDayNumber(0);
                al.add(dh);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList getDeliveriesToAllocate(long webUserID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date) throws ServerArchipelException {
        // Only deliveries of departments involved may be added
        Connection con = Transaction.getConnection();
        // Lists the existing records of one combination, then adds empty ones for each active
        // distribution point the web user may fill that has no record yet. New rows are only
        // offered when a bulk department already holds a record.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al;
        String sqlStatement = null;
        DeliveryHistory dh;
        DeliveryHistory bulkdh = null;
        // Starts from the plain breakdown. The extra rows are appended to this same list, which is
        // returned.
        al = getDeliveriesToAllocate(customerID, productID, sizeDefinitionID, finishingMethodID, date);
        try {

            boolean hasRecords = al != null && al.size() > 0;

            // Nothing delivered for this combination means there is no bulk record to copy, so the
            // empty or null list is returned at once.
            if (!hasRecords)
                return al;
            // find bulkdeliveries Dept
            Iterator it = al.iterator();
            boolean found = false;
            while (it.hasNext() && !found) {
                dh = (DeliveryHistory) it.next();
                // The first record flagged -1 is the bulk department's record. Its copy is loaded
                // in full with loadInfo, so the template also carries prices, currency and
                // business units that the breakdown did not fetch.
                if (dh.getDayNumber() == -1) {
                    found = true;
                    bulkdh = (DeliveryHistory) dh.makeCopy();
                    loadInfo(bulkdh);
                }
            }
            // Without a bulk record no new rows are offered; the breakdown is returned as it
            // stands.
            if (!found)
                return al;

            // Departments linked to this web user for this customer.
            sqlStatement = "select wd.department_id from webusercustomer wc, webuserdepartment wd ";
            sqlStatement = sqlStatement + "where wc.webuser_id = ? and wc.customer_id = ? and     ";
            sqlStatement = sqlStatement + "  wd.webusercustomer_id = wc.webusercustomer_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, webUserID);
            stmt.setLong(2, customerID);
            ArrayList depts = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                depts.add(rs.getLong(1));
            }
            // The first statement is closed here, because the same variables are reused for the
            // next query.
            DbUtils.close(rs, stmt);

            sqlStatement = "select DIP1.DISTRIBUTIONPOINT_ID, DIP1.DISTRIBUTIONPOINTNUMBER, DIP1.DESCRIPTION, ";
            sqlStatement = sqlStatement + "       DEP1.DEPARTMENT_ID, DEP1.DEPARTMENTNUMBER, DEP1.DESCRIPTION, DEP1.BULKDELIVERIESDEPT ";
            sqlStatement = sqlStatement + " from DEPARTMENT DEP1, DISTRIBUTIONPOINT DIP1 ";
            sqlStatement = sqlStatement + " where DIP1.DEPARTMENT_ID = DEP1.DEPARTMENT_ID ";
            sqlStatement = sqlStatement + "       AND DEP1.CUSTOMER_ID = ? and DEP1.ACTIVE = 'Y' ";
            // When the user has linked departments, an IN list restricts the result to them. The
            // Long values are concatenated straight into the SQL; departments 5 and 9 give "in ( 5
            // ,9 )". With no links, every active department of the customer qualifies.
            if (depts != null && depts.size() > 0) {
                sqlStatement = sqlStatement + "      AND DEP1.DEPARTMENT_ID in ( ";
                for (int k = 0; k < depts.size(); k++)
                    if (k == depts.size() - 1)
                        sqlStatement = sqlStatement + "" + (Long) depts.get(k);
                    else
                        sqlStatement = sqlStatement + "" + (Long) depts.get(k) + " ,";
                sqlStatement = sqlStatement + " ) ";
            }
            // NOT EXISTS drops every distribution point that already has a record of this
            // combination on this date, so only missing ones are added.
            sqlStatement = sqlStatement + "      AND NOT EXISTS           ";
            sqlStatement = sqlStatement + "( select * from DELIVERYHISTORY DH, DEPARTMENT DEP, DISTRIBUTIONPOINT DIP ";
            sqlStatement = sqlStatement + "             where DH.CUSTOMER_LINK_ID = DEP1.CUSTOMER_ID and ";
            sqlStatement = sqlStatement + "                   DH.DELIVERYDATE = ? and ";
            sqlStatement = sqlStatement + "                   DH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and ";
            sqlStatement = sqlStatement + "                   DIP.DISTRIBUTIONPOINT_ID = DIP1.DISTRIBUTIONPOINT_ID and ";
            sqlStatement = sqlStatement + "                   dh.product_link_id = ? and dh.sizedefinition_link_id = ? and dh.finishingmethod_id = ? and ";
            sqlStatement = sqlStatement + "                  DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID ";
            sqlStatement = sqlStatement + "          ) order by DIP1.DISTRIBUTIONPOINT_ID, DIP1.DISTRIBUTIONPOINTNUMBER, DIP1.DESCRIPTION, ";
            sqlStatement = sqlStatement + "      DEP1.DEPARTMENT_ID, DEP1.DEPARTMENTNUMBER, DEP1.DESCRIPTION ";
            stmt = con.prepareStatement(sqlStatement);

            // Five placeholders in textual order: the customer, then the date, product, size and
            // finishing method inside the NOT EXISTS sub-select.
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeDefinitionID);
            stmt.setLong(5, finishingMethodID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Each new row is a copy of the bulk template with ID -1, so it counts as not yet
                // stored. The distribution point and department are replaced below and all amounts
                // are set to zero.
                dh = (DeliveryHistory) bulkdh.makeCopy();
                dh.setID(-1);
                dh.setDistributionPointLink(new DistributionPointLink(rs.getLong(1)));
                dh.getDistributionPointLink().setDistributionPointNumber(rs.getLong(2));
                dh.getDistributionPointLink().setDescription(rs.getString(3));
                dh.getDistributionPointLink().setDepartmentLink(new DepartmentLink(rs.getLong(4)));
                dh.getDistributionPointLink().getDepartmentLink().setDepartmentNumber(rs.getLong(5));
                dh.getDistributionPointLink().getDepartmentLink().setDescription(rs.getString(6));
                // The department is set both on the record and on the distribution point link, so
                // both the record and the comparator see it.
                dh.setDepartmentLink(new DepartmentLink(rs.getLong(4)));
                dh.setCustomerLink(new CustomerLink(customerID));
                dh.setProductLink(new ProductLink(productID));
                dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
                dh.setFinishingMethod(new FinishingMethod(finishingMethodID));
                dh.setDeliveryDate(date);
                dh.setAmountOrdered(0);
                dh.setAmountStandard(0);
                dh.setAmountDelivered(0);
                dh.setAmountShortage(0);
                // The same bulk flag convention as in the breakdown: -1 for a bulk department, 0
                // otherwise.
                if (rs.getString(7).equals("Y"))
                    dh.setDayNumber(-1);
                else
                    dh.setDayNumber(0);
                al.add(dh);
            }

            // Existing and new rows are sorted together by department number and then distribution
            // point number, so new rows fall between the existing ones.
            Collections.sort(al, new MyDHComparator());


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


	/**
	 * Orders records by the department number on the distribution point's department link, then by
	 * the distribution point number. Both links must be set, as the breakdown methods do. Equal
	 * records compare as 0, and Collections.sort is stable, so they keep their input order.
	 */
	private static class MyDHComparator implements Comparator {
		MyDHComparator() {}
		public int compare(Object o1, Object o2) {
			DeliveryHistory dh1 = (DeliveryHistory)o1;
			DeliveryHistory dh2 = (DeliveryHistory)o2;
			long type1 = -1;
			long type2 = -1;
			type1 = dh1.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
			type2 = dh2.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
			int compValue = compareNumbers(type1, type2);
			if (compValue != 0) return compValue;
			type1 = dh1.getDistributionPointLink().getDistributionPointNumber();
			type2 = dh2.getDistributionPointLink().getDistributionPointNumber();
			compValue = compareNumbers(type1, type2);
			return compValue;
		}

		/**
		 * Three-way comparison of longs without subtraction, which avoids the overflow a
		 * difference cast to int could give.
		 */
		private int compareNumbers(long n1, long n2) {
			if (n1 == n2)
				return 0;
			else
				return n1 < n2 ? (-1) : 1;
		}
	}

	/**
	 * Get the bulk customer deliveries for any given product
	 * and individual departments being of the same customer.
	 * Simple history will get all the deliveries for individual departments
	 * Bulk deliveries records will get what is assigned to standard packs by
	 * specific customers
	 *
	 * @param customerID long parameter representing the customer ID
	 * @param isBulkDep boolean parameter which represents whether a bulk department was detected
	 * @param dipID long parameter representing the distribution point ID
	 * @param languageID long representing the language ID
	 * @param date java.sql.Date parameter representing the date for which the simple and bulk deliveries are requested
	 * @return ArrayList representing the requested simple and bulk deliveries
	 * @throws ServerArchipelException
	 */
	public ArrayList getDeliveriesToAllocate(long customerID, boolean isBulkDep, long dipID, long languageID, Date date) throws
			ServerArchipelException {
		// In bulk mode: per-combination sums for one distribution point's bulk records. Otherwise:
		// bulk sums for all of the customer's bulk departments, merged with that distribution
		// point's own records.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			// The first part sums the bulk departments' records per department and combination. It
			// puts the literal -1 in the ID column, which the loop below reads as "bulk".
			String sqlStatement = "select -1, " +
					"        sum(DH.AMOUNTORDERED), sum(DH.AMOUNTDELIVERED), dh.department_link_id, " +
					"       dh.product_link_id, P.CODE P_CODE, " + getCFsDescriptionSubSelect("DH.PRODUCT_LINK_ID", "PRODUCT") +
					" d1, " +
					"       DH.SIZEDEFINITION_LINK_ID, S.CODE S_CODE, " +
					getCFsDescriptionSubSelect("DH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
					"       DH.FINISHINGMETHOD_ID, FM.CODE F_CODE, " +
					getCFsDescriptionSubSelect("DH.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3 " +
					"from DELIVERYHISTORY DH, DEPARTMENT DEP, " +
					"     PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD FM " +
					"where DH.DELIVERYDATE = ? and ";
			// In bulk mode the bulk sums are limited to one distribution point. Otherwise they
			// cover every department of the customer.
			if (isBulkDep) {
				sqlStatement += " dh.distributionpoint_link_id = ? and ";
			}
			else {
				sqlStatement += " DEP.customer_id = ? and";
			}
			// Only bulk departments, never pack-content rows. The constant 1 in the GROUP BY does
			// not change the groups.
			sqlStatement +=
					"      DH.PRODUCT_LINK_ID = p.product_id and " +
					"       DH.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID and " +
					"       DH.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and " +
					"       DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID and " +
					"      DEP.bulkdeliveriesdept = 'Y' AND " +
					"      DH.PACKINDICATION <> 2 " +
					"group by dh.department_link_id, dh.product_link_id, P.CODE, P.PRODUCT_ID, " +
					"          dh.sizedefinition_link_id, S.CODE, S.SIZEDEFINITION_ID, " +
					"         dh.finishingmethod_id , FM.CODE, FM.FINISHINGMETHOD_ID, 1 ";
			// Outside bulk mode, the distribution point's own records are added. They are grouped
			// by record ID, so each row is one record with its real ID.
			if (!isBulkDep) {
				sqlStatement += " UNION ALL " +
						"select dh.deliveryhistory_id, " +
						"       sum(dh.amountordered), sum(dh.amountdelivered), dh.department_link_id, " +
						"       dh.product_link_id, P.CODE P_CODE, " + getCFsDescriptionSubSelect("DH.PRODUCT_LINK_ID", "PRODUCT") +
						" d1, " +
						"       dh.sizedefinition_link_id, S.CODE S_CODE, " +
						getCFsDescriptionSubSelect("DH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
						"       dh.finishingmethod_id, FM.CODE F_CODE, " +
						getCFsDescriptionSubSelect("DH.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3 " +
						"from deliveryhistory dh, " +
						"     PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD FM " +
						"where dh.deliverydate = ? and dh.distributionpoint_link_id = ? and " +
						"      DH.PRODUCT_LINK_ID = p.product_id and " +
						"       DH.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID and " +
						"       DH.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and " +
						"       DH.PACKINDICATION <> 2 " +
						"group by dh.department_link_id, dh.product_link_id, P.CODE, P.PRODUCT_ID, " +
						"          dh.sizedefinition_link_id, S.CODE, S.SIZEDEFINITION_ID, " +
						"         dh.finishingmethod_id , FM.CODE, FM.FINISHINGMETHOD_ID, dh.deliveryhistory_id ";
			}
			// Ordered by product code, size code, finishing method code, then ID. The -1 of the
			// bulk rows sorts before real IDs, so within a combination the bulk rows come first.
			sqlStatement += "order by 6, 9, 12, 1 ";
			stmt = con.prepareStatement(sqlStatement);
			// Three language placeholders from the description sub-selects, then the date, then
			// the distribution point or the customer. The UNION part repeats three languages, the
			// date and the distribution point.
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setDate(4, date);
			if (isBulkDep)
				stmt.setLong(5, dipID);
			else
				stmt.setLong(5, customerID);
			if (!isBulkDep) {
				stmt.setLong(6, languageID);
				stmt.setLong(7, languageID);
				stmt.setLong(8, languageID);
				stmt.setDate(9, date);
				stmt.setLong(10, dipID);
			}
			// Keys of the combination currently being filled, used to detect when a new group
			// starts.
			long lastProdID = -1;
			long lastSizeID = -1;
			long lastFinMethID = -1;
			// Total delivered to bulk departments for the current combination. It is written into
			// the standard amount when the group closes.
			long sumDelivered = 0;
			DeliveryHistory dh = null;
			boolean lastProductChanged = false;
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				long prodID = rs.getLong(5);
				long sizeID = rs.getLong(8);
				long finMethID = rs.getLong(11);
				lastProductChanged = false;
				// A change of product, size or finishing method closes the previous group by
				// storing its bulk total, then starts a new record.
				if (dh == null ||
						(lastProdID != prodID || lastSizeID != sizeID ||
						 lastFinMethID != finMethID)) {
					lastProductChanged = true;
					lastProdID = prodID;
					lastSizeID = sizeID;
					lastFinMethID = finMethID;
					if (dh != null)
						dh.setAmountStandard(sumDelivered);
					// The record starts with ID -1 and takes a real ID only from a non-bulk row of
					// its group.
					dh = new DeliveryHistory( -1);
					if (id != -1)
						dh.setID(id);
					dh.setAmountOrdered(0);
					dh.setAmountDelivered(0);
					dh.setAmountShortage(0);
					dh.setDeliveryDate(date);
					dh.setProductLink(new ProductLink(prodID));
					dh.getProductLink().setCode(rs.getString(6));
					String description = rs.getString(7);
					// A null description falls back to the helper. The resulting DescriptionObject
					// is then tagged with the session's language instead of languageID.
					if (description == null) {
						description = DescriptionObjectPDHelper.getDescription("PRODUCT",
								dh.getProductLink().getID(), getSession().getCurrentLanguage().getID(),
								getSession().getLocale());
						dh.getProductLink().addDescription(new DescriptionObject('X',
								getSession().getCurrentLanguage(), description));
					}
					else
						dh.getProductLink().addDescription(new DescriptionObject('X',
								new Language(languageID), description));
					dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
					dh.getSizeDefinitionLink().setCode(rs.getString(9));
					description = rs.getString(10);
					if (description == null) {
						description = DescriptionObjectPDHelper.getDescription(
								"SIZEDEFINITION",
								dh.getSizeDefinitionLink().getID(), getSession().getCurrentLanguage().getID(),
								getSession().getLocale());
						dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X',
								getSession().getCurrentLanguage(), description));
					}
					else
						dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X',
								new Language(languageID), description));
					dh.setFinishingMethod(new FinishingMethod(finMethID));
					dh.getFinishingMethod().setCode(rs.getString(12));
					description = rs.getString(13);
					if (description == null) {
						description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD",
								dh.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(),
								getSession().getLocale());
						dh.getFinishingMethod().addDescription(new DescriptionObject('X',
								getSession().getCurrentLanguage(), description));
					}
					else
						dh.getFinishingMethod().addDescription(new DescriptionObject('X',
								new Language(languageID), description));
					// Resets the bulk total for the new group; rows of this group add to it below.
					sumDelivered = 0;
					al.add(dh);
				}
				// The ID and day number reflect the last row of the group processed. Because bulk
				// rows come first, a group with both kinds ends with the distribution point's
				// record ID and day number 0.
				if (id != -1) {
					dh.setID(id);
					dh.setDayNumber(0);
				}
				else
					dh.setDayNumber( -1);
				// In bulk mode all rows are bulk, and their delivered sum counts both as delivered
				// and as shortage. The standard amount stays 0, because sumDelivered is not added
				// to here.
				if (isBulkDep) {
					dh.setAmountOrdered(dh.getAmountOrdered() + rs.getLong(2));
					dh.setAmountDelivered(dh.getAmountDelivered() + rs.getLong(3));
					dh.setAmountShortage(dh.getAmountShortage() + rs.getLong(3));
				}
				else {
					// Bulk rows add to the shortage and to the bulk total, own rows to ordered and
					// delivered. For example, bulk delivered 12 and an own record ordered 5,
					// delivered 3 give shortage 12, standard 12, ordered 5 and delivered 3.
					if (id == -1) {
						sumDelivered += rs.getLong(3);
						dh.setAmountShortage(dh.getAmountShortage() + rs.getLong(3));
					}
					else {
						dh.setAmountOrdered(dh.getAmountOrdered() + rs.getLong(2));
						dh.setAmountDelivered(dh.getAmountDelivered() + rs.getLong(3));
					}
				}
			}
			// Closes the last group after the loop. The flag is true when the last row opened a
			// new group. In that case sumDelivered was reset on that row and then possibly
			// accumulated, so it still holds the last group's total.
			if (dh != null)
				dh.setAmountStandard(sumDelivered);
		}
		catch (SQLException e) {
			// Only SQLException is caught; the list built so far is returned after the handler.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDDeliveryHistory#updateRellocatedDelivery(obvatia.bl.delivery.DeliveryHistory)
	 */
	public void updateRellocatedDelivery(DeliveryHistory dh) throws
			ServerArchipelException {
		// Moves the record's whole current shortage into delivered and recalculates the shortage.
		// For example, ordered 10, delivered 6, shortage 4 becomes delivered 10, shortage 0.
		updateRellocatedDelivery(dh, true);
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDDeliveryHistory#updateRellocatedDelivery(obvatia.bl.delivery.DeliveryHistory, boolean)
	 */
	public void updateRellocatedDelivery(DeliveryHistory dh,
			boolean updateShortages) throws ServerArchipelException {
		// Reallocates the record's current shortage, recalculating the shortage only when asked
		// to.
		updateRellocatedDelivery(dh, updateShortages, dh.getAmountShortage());
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDDeliveryHistory#updateRellocatedDeliveryForWeb(obvatia.bl.delivery.DeliveryHistory, long)
	 */
	public void updateRellocatedDeliveryForWeb(DeliveryHistory dh, long toReallocateQty) throws
			ServerArchipelException {
		// Web variant: adds the given quantity to delivered and leaves the shortage column as it
		// is.
		updateRellocatedDelivery(dh, false, toReallocateQty);
	}

	/**
	 * Adds the reallocated quantity to the delivered amount of the given delivery record.
	 * If updateShortages is true, the shortage is set to the remaining ordered quantity,
	 * or to 0 when the order is satisfied. Afterwards the record is reloaded and its
	 * pack contents are stored again.
	 *
	 * @param dh the delivery record to update
	 * @param updateShortages boolean - if true, the shortage amount is recalculated
	 * @param toReallocateQty the quantity to add to the delivered amount
	 * @throws ServerArchipelException
	 */
	private void updateRellocatedDelivery(DeliveryHistory dh, boolean updateShortages, long toReallocateQty)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Delivered is raised in SQL relative to its stored value, so the added quantity is
			// applied to whatever the row holds now.
			String sqlStatement = "update DELIVERYHISTORY " +
					"set AMOUNTDELIVERED = AMOUNTDELIVERED + ?, ";
			if (updateShortages) {
				// The test uses the amounts held in dh, not the row's current values. For example,
				// ordered 10, delivered 4, adding 3 gives 7 < 10, so the shortage becomes 3. If
				// the order is reached, or nothing was ordered, it becomes 0.
				if (dh.getAmountOrdered() > 0 &&
						dh.getAmountDelivered() + toReallocateQty < dh.getAmountOrdered()) {
					sqlStatement += "AMOUNTSHORTAGE = ?, ";
				}
				else {
					sqlStatement += "AMOUNTSHORTAGE = 0, ";
				}
			}
			sqlStatement += "SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ? where DELIVERYHISTORY_ID = ? ";
			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, toReallocateQty);
			// The same test is repeated so the shortage placeholder is bound exactly when the SQL
			// above contains it; the two must be changed together.
			if (updateShortages && dh.getAmountOrdered() > 0 &&
					dh.getAmountDelivered() + toReallocateQty < dh.getAmountOrdered()) {
				stmt.setLong(idx++, dh.getAmountOrdered() -
						(dh.getAmountDelivered() + toReallocateQty));
			}
			// The user comes from getSysUserID of this delegate, not from the record.
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, dh.getID());
			stmt.executeUpdate();
			// Reloads dh so it holds the stored amounts before the pack child rows are recomputed
			// from them.
			loadInfo(dh);
			// The contents are the product's aggregate contents, not a packing note line's.
			// storePackContents does nothing when they are null or empty.
			ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
			storePackContents(dh, contents);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Adds the standard amount of the given delivery record to its delivered amount.
	 * If the ordered quantity is still not reached, the remaining quantity is stored
	 * as shortage. Afterwards the record is reloaded and its pack contents are stored again.
	 *
	 * @param dh the delivery record to update
	 * @param updateBulkDeliveries boolean - if true, the standard amount is subtracted
	 * from the matching bulk deliveries of the customer
	 * @throws ServerArchipelException
	 */
	public void updateRellocatedDeliveryDepartment(DeliveryHistory dh,
			boolean updateBulkDeliveries) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update DELIVERYHISTORY " +
					"set AMOUNTDELIVERED = AMOUNTDELIVERED + ?, ";
			// When no shortage remains, the shortage column is left unchanged here, unlike the
			// private reallocation method, which sets it to 0.
			if (dh.getAmountOrdered() > 0 &&
					dh.getAmountDelivered() + dh.getAmountStandard() < dh.getAmountOrdered()) {
				sqlStatement += "AMOUNTSHORTAGE = ?, ";
			}
			sqlStatement += "SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ? where DELIVERYHISTORY_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// The standard amount is added to delivered. For example, ordered 10, delivered 4,
			// standard 3 gives delivered 7 and shortage 3.
			stmt.setLong(1, dh.getAmountStandard());
			// The placeholder positions differ per branch: five with the shortage column, four
			// without. The same condition must be used here as when building the SQL.
			if (dh.getAmountOrdered() > 0 &&
					dh.getAmountDelivered() + dh.getAmountStandard() < dh.getAmountOrdered()) {
				stmt.setLong(2, dh.getAmountOrdered() -
						(dh.getAmountDelivered() + dh.getAmountStandard()));
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, dh.getID());
			}
			else {
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, dh.getID());
			}
			stmt.executeUpdate();
			// The standard amount is taken back from the customer's bulk records of the same date
			// and combination by passing it as a negative quantity to updateBulkDeliveries.
			if (updateBulkDeliveries) {
				updateBulkDeliveries(dh.getCustomerLink().getID(), dh.getDeliveryDate(),
						dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(),
						dh.getFinishingMethod().getID(), -1 * dh.getAmountStandard());
			}
			// Reloads the department record and rewrites its pack child rows from the product's
			// aggregate contents.
			loadInfo(dh);
			ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
			storePackContents(dh, contents);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}


    @Override
    public long updateBulkDeliveries(long custID, Date date, long prodID, long sizeID, long finMethID, long quantity) throws ServerArchipelException {
        // Changes the delivered amount of a customer's bulk records for one date and combination
        // by the given quantity. Returns the first bulk record's ID, or -1 when there is none.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        ArrayList al = new ArrayList();
        long bulkDhID = -1;
        try {
            // Bulk-department records of the customer, excluding pack-content rows. There is no
            // ORDER BY, so which record comes first is left to the database.
            sqlStatement = "select DH.DELIVERYHISTORY_ID, DH.AMOUNTORDERED, DH.AMOUNTDELIVERED, DH.AMOUNTSHORTAGE, DH.AMOUNTSTANDARD " +
                    "from DELIVERYHISTORY DH, DEPARTMENT DEP " +
                    "where DH.DELIVERYDATE = ? and DEP.CUSTOMER_ID = ? and " +
                    "      DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID and " +
                    "       DEP.BULKDELIVERIESDEPT = 'Y' and " +
                    "       DH.PRODUCT_LINK_ID = ? and " +
                    "DH.SIZEDEFINITION_LINK_ID = ? and " +
                    "DH.FINISHINGMETHOD_ID = ? and " +
                    "       DH.PACKINDICATION <> 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date);
            stmt.setLong(2, custID);
            stmt.setLong(3, prodID);
            stmt.setLong(4, sizeID);
            stmt.setLong(5, finMethID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                DeliveryHistory dh = new DeliveryHistory(rs.getLong(1));
                // The first record's ID is kept as the return value in every branch.
                if (bulkDhID < 0) {
                    bulkDhID = dh.getID();
                }
                dh.setAmountDelivered(rs.getLong(3));
                dh.setAmountOrdered(rs.getLong(2));
                dh.setAmountShortage(rs.getLong(4));
                dh.setAmountStandard(rs.getLong(5));

                al.add(dh);
            }
            // A zero quantity only looks up the bulk record ID; nothing is updated.
            if (quantity == 0) {
                return bulkDhID;
            }
            // Without bulk records nothing is changed and -1 is returned.
            if (al != null && al.size() > 0) {
                // A positive quantity is added in full to the first bulk record.
                if (quantity > 0) {
                    DeliveryHistory dh = (DeliveryHistory) al.get(0);
                    // The select's statement and result set are closed before the update statement
                    // takes the variable.
                    DbUtils.close(stmt);
                    DbUtils.close(rs);

                    sqlStatement = "update deliveryhistory " +
                            "set amountdelivered = amountdelivered + ?, " +
                            "SYSTEMUSER_ID = ?, " +
                            "TIMESTAMP = ? " +
                            "where deliveryhistory_id = ? ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, quantity);
                    stmt.setLong(2, getSysUserID());
                    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    stmt.setLong(4, dh.getID());
                    stmt.executeUpdate();
                    // The updated record is reloaded and its pack child rows rewritten from the
                    // product's aggregate contents.
                    loadInfo(dh);
                    ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
                    storePackContents(dh, contents);
                } else {
                    // A negative quantity is spread over the records in order, taking no record
                    // below zero while further records remain.
                    long lastDhID = -1;
                    sqlStatement = "update deliveryhistory " +
                            "set amountdelivered = amountdelivered + ?, " +
                            "SYSTEMUSER_ID = ?, " +
                            "TIMESTAMP = ? " +
                            "where deliveryhistory_id = ? ";
                    long qty = quantity;
                    long toUpdate;
                    // The loop stops as soon as the whole quantity is booked or the records run
                    // out.
                    for (Iterator it = al.iterator(); it.hasNext() && qty != 0;) {
                        DeliveryHistory dh = (DeliveryHistory) it.next();

                        toUpdate = 0;

                        // If this record cannot absorb the rest, it is taken down to zero. For
                        // example, records with 5 and 4 delivered and quantity -7: the first gets
                        // -5, leaving -2, and the second then gets -2.
                        if (dh.getAmountDelivered() + qty < 0) {
                            toUpdate = -1 * dh.getAmountDelivered();
                        } else {
                            toUpdate = qty;
                        }
                        // A new statement is prepared for every record, so the previous one is
                        // closed first.
                        DbUtils.close(stmt);
                        DbUtils.close(rs);
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, toUpdate);
                        stmt.setLong(2, getSysUserID());
                        stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                        stmt.setLong(4, dh.getID());
                        stmt.executeUpdate();
                        // qty moves toward zero by the amount just booked; -7 after booking -5
                        // leaves -2.
                        qty -= toUpdate;

                        lastDhID = dh.getID();
                        loadInfo(dh);
                        ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
                        storePackContents(dh, contents);
                    }
                    // sanity check: if not all quantity is processed and there has been done
                    // at least one update: update last record
                    if (lastDhID != -1 && qty != 0) {
                        DbUtils.close(stmt);
                        DbUtils.close(rs);
                        stmt = con.prepareStatement(sqlStatement);
                        // The rest goes to the last record touched, even below zero. For example,
                        // records with 5 and 1 and quantity -8 get -5 and -1, and the remaining -2
                        // is booked on the second record.
                        stmt.setLong(1, qty);
                        stmt.setLong(2, getSysUserID());
                        stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                        stmt.setLong(4, lastDhID);
                        stmt.executeUpdate();

                        // reload the last record and store its pack contents
                        DeliveryHistory h = new DeliveryHistory(lastDhID);
                        loadInfo(h);
                        ArrayList contents = pdPackContents.getAggregateContent(h.getProductLink().getID());
                        storePackContents(h, contents);
                    }

                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Returns the first bulk record's ID found by the select, or -1 when there was none.
        return bulkDhID;
    }

    /**
     * get deliveries to allocate to the DIP
     *
     * <P><b>@param</b> custID [IN] customer
     * <b>@param</b> languageID [IN] customer language
     * <b>@param</b> date [IN] date to deliver
     * <b>@param</b> fromDipID [IN] DipID to deliver from
     * <b>@param</b> toDipID [IN] DipID to deliver to
     * <b>@param</b> replenishmentScheduleID [IN] replenishment schedule
     * <b>@return</b> list of deliveries
     * <b>@throws</b> ServerArchipelException exception
     */
    @Override
    public ArrayList getDeliveriesToAllocate(long custID, long languageID, Date date, long fromDipID, long toDipID, long replenishmentScheduleID, boolean isFromNewWeb) throws ServerArchipelException {
        // The public entry always uses the newer implementation; getDeliveriesToAllocateOld
        // remains separately callable.
        return getDeliveriesToAllocateNew(custID, languageID, date, fromDipID, toDipID, replenishmentScheduleID, isFromNewWeb);
    }

    public ArrayList getDeliveriesToAllocateOld(long custID, long languageID, Date date, long fromDepID, long toDipID) throws ServerArchipelException {
        // Builds per-combination allocation lines for moving goods to a distribution point. They
        // come from three sources: history at the target, history at the source department, and
        // standard delivery lines not yet delivered.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        ArrayList al = new ArrayList();
        int idx = 0;
        try {

            // Count sequences are taken from the lowest-numbered distribution point of the
            // target's department; getSeqNr looks them up for each line below.
            ArrayList allCountSeqNr = getAllCountSeqNumbers(toDipID); //fill the cache for this DIP

            sqlStatement = "";
            // Type 1: ordered and delivered sums per combination at the target distribution point.
            // plpdID holds the highest product-list line of the target with a standard delivery
            // line active on the date, or null when there is none.
            String sql1 = "select 1, min(h.deliveryhistory_id), " +
                    //product		
                    "       P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT") + " d1, " +
                    "       h.product_link_id, " +
                    // size		
                    "       S.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
                    "       h.sizedefinition_link_id, " +
                    //finishingmethod		
                    "       F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3, " +
                    "       h.finishingmethod_id, " +
                    //amounts		
                    "       sum(h.amountordered), sum(h.amountdelivered), 0 " +
                    //order by	
                    "       , -1 seqNr " +
                    "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD  " +
                    "          WHERE PD.DISTRIBUTIONPOINT_ID = ? " +
                    "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? " +
                    "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID " +
                    "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID " +
                    "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID " +
                    "from deliveryhistory h, " +
                    "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
                    "where h.distributionpoint_link_id = ? " +
                    "      and h.product_link_id = p.product_id " +
                    "      and h.sizedefinition_link_id = s.sizedefinition_id " +
                    "      and h.finishingmethod_id = f.finishingmethod_id " +
                    "      and h.deliverydate = ? group by h.distributionpoint_link_id, P.CODE, h.product_link_id, " +
                    "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id";

            // Type 2: the same grouping for the department passed as fromDepID. Its delivered sum
            // goes into the third amount column, which the loop adds to the shortage field.
            String sql2 = "select 2, min(h.deliveryhistory_id), " +
                    //product		
                    "       P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT") + " d1, " +
                    "       h.product_link_id, " +
                    //size		
                    "       S.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
                    "       h.sizedefinition_link_id, " +
                    //finishingmethod		
                    "       F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3, " +
                    "       h.finishingmethod_id, " +
                    //amounts		
                    "       0, 0, sum(h.amountdelivered) " +
                    //order by	
                    "       , -1 seqNr " +
                    "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD  " +
                    "          WHERE PD.DISTRIBUTIONPOINT_ID = ? " +
                    "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? " +
                    "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID " +
                    "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID " +
                    "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID " +
                    "from deliveryhistory h, " +
                    "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
                    "where h.department_link_id = ? " +
                    "      and h.product_link_id = p.product_id " +
                    "      and h.sizedefinition_link_id = s.sizedefinition_id " +
                    "      and h.finishingmethod_id = f.finishingmethod_id " +
                    "      and h.deliverydate = ? group by h.department_link_id, P.CODE, h.product_link_id, " +
                    "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id";


            // standard delivery lines, sorted by count sequence
            String sql3 = "SELECT /*+index(l XIF799STANDARDDELIVERYLINE)*/ distinct 3, -1, " +
                    //product		
                    "       (select p.code from product p where plpd.product_id = p.product_id) productcode, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.product_id", "PRODUCT") + " d1, " +
                    "       PLPD.product_id, " +
                    //size		
                    "       (select s.code from sizedefinition s where plpd.sizedefinition_id = s.sizedefinition_id) sizecode, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.sizedefinition_id", "SIZEDEFINITION") + " d2, " +
                    "       PLPD.sizedefinition_id, " +
                    //finishingmethod		
                    "       (select f.code from finishingmethod f where plpd.finishingmethod_id = f.finishingmethod_id) finishingmethodcode, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.finishingmethod_id", "FINISHINGMETHOD") + " d3, " +
                    "       PLPD.finishingmethod_id, " +
                    //amounts		
                    "       0, 0, 0 " +
                    //order by
                    "       , plpd.countsequence seqNr " +
                    "       , (case when dp.distributionpoint_id = ? then plpd.productlistperdistribpoint_id else null end) plpdID " +
                    "FROM STANDARDDELIVERYLINE L, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp, department d " +
                    "WHERE L.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "      and plpd.distributionpoint_id = dp.distributionpoint_id " +
                    "      and dp.department_id = d.department_id " +
                    "      AND D.CUSTOMER_ID = ? " +
                    "      AND l.dateactive <= ? " +
                    "      AND l.dateinactive >= ? " +
                    // exclude those where a delivery already exists
                    "      and (select  count(1) " +
                    "                       from deliveryhistory h " +
                    "                       where h.deliverydate = ? " +
                    "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID " +
                    "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID " +
                    "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID " +
                    "                         and H.PACKINDICATION <> 2 " +
                    "                         and h.department_link_id = ?) = 0 " +
                    "      and  (select count(1) " +
                    "                        from deliveryhistory h " +
                    "                       where h.deliverydate = ? " +
                    "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID " +
                    "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID " +
                    "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID " +
                    "                         and H.PACKINDICATION <> 2 " +
                    "                         and h.distributionpoint_link_id = ?) = 0";

            // The three parts are joined and sorted by product code, size code, finishing method
            // code and type, so the rows of one combination are adjacent, with type 1 before 2
            // before 3.
            sqlStatement = sql1 + " UNION ALL " + sql2 + " UNION ALL " + sql3 + "ORDER BY 3, 6, 9, 1 ";
            stmt = con.prepareStatement(sqlStatement);
            // Bound part by part in textual order. Each part has three language placeholders, then
            // its own parameters; sql3 takes the target, customer, three dates, fromDepID, a date
            // and the target again.
            idx = 1;
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, toDipID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, toDipID);
            stmt.setDate(idx++, date);

            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, toDipID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, fromDepID);
            stmt.setDate(idx++, date);

            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, toDipID);
            stmt.setLong(idx++, custID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, fromDepID);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, toDipID);

            int sqlType = 0;
            long id = -1L;
            long prodID = -1L;
            long sizeID = -1L;
            long finMethID = -1L;
            long prevProdID = -1L;
            long prevSizeID = -1L;
            long prevFinMethID = -1L;
            boolean prodChanged = true;
            long qty = 0L;
            int seqNr = -999;
            ProductListPerDistributionPoint plpd = null;
            String description = "";
            DeliveryHistory dh = null;

            rs = stmt.executeQuery();
            while (rs.next()) {
                sqlType = rs.getInt(1);

                id = rs.getLong(2);
                // The minimum ID is null when nothing was grouped; -1 then means the line has no
                // stored record.
                if (rs.wasNull()) {
                    id = -1;
                }
                prodID = rs.getLong(5);

                sizeID = rs.getLong(8);

                finMethID = rs.getLong(11);

                // The group changes only when product, size or finishing method differ from the
                // previous row; this relies on the ORDER BY above.
                if (prodID == prevProdID && sizeID == prevSizeID && finMethID == prevFinMethID) {
                    prodChanged = false;
                } else {
                    prodChanged = true;
                    prevProdID = prodID;
                    prevSizeID = sizeID;
                    prevFinMethID = finMethID;
                }

                seqNr = rs.getInt(15);

                if (prodChanged) {
                    // The first row of a combination creates the record, and its type (1, 2 or 3)
                    // becomes the day number.
                    dh = new DeliveryHistory();
                    dh.setID(id);
                    dh.setProductLink(new ProductLink(prodID));
                    dh.getProductLink().setCode(rs.getString(3));
                    description = rs.getString(4);
                    if (description == null) {
                        description = DescriptionObjectPDHelper.getDescription("PRODUCT", dh.getProductLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                        dh.getProductLink().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
                    } else {
                        dh.getProductLink().addDescription(new DescriptionObject('X', new Language(languageID), description));
                    }

                    dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
                    dh.getSizeDefinitionLink().setCode(rs.getString(6));
                    description = rs.getString(7);
                    if (description == null) {
                        description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", dh.getSizeDefinitionLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                        dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
                    } else {
                        dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', new Language(languageID), description));
                    }

                    dh.setFinishingMethod(new FinishingMethod(finMethID));
                    dh.getFinishingMethod().setCode(rs.getString(9));
                    description = rs.getString(10);
                    if (description == null) {
                        description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", dh.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                        dh.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
                    } else {
                        dh.getFinishingMethod().addDescription(new DescriptionObject('X', new Language(languageID), description));
                    }

                    dh.setDeliveryDate(date);
                    dh.setDayNumber(sqlType);
                    dh.setAmountOrdered(0L);
                    dh.setAmountDelivered(0L);
                    dh.setAmountShortage(0L);
                } else {
                    // A later row with a real ID replaces the ID and type. A combination present
                    // as type 1 with ID 100 and type 2 with ID 200 ends with ID 200 and day number
                    // 2.
                    if (id != -1) {
                        dh.setID(id);
                        dh.setDayNumber(sqlType);
                    }
                }

                long plpdid = rs.getLong(16);
                if (rs.wasNull()) {
                    plpdid = -1;
                }
                // Any row with a product-list line marks the record as coming from the list. The
                // flag is never cleared within the group.
                if (plpdid > 0) {
                    dh.setFromPlpd(true);
                }

                //process fields
                qty = rs.getLong(12);
                // A null amount counts as 0; each of the three amounts is added across all rows of
                // the combination.
                if (rs.wasNull()) {
                    qty = 0;
                }
                dh.setAmountOrdered(dh.getAmountOrdered() + qty);

                qty = rs.getLong(13);
                if (rs.wasNull()) {
                    qty = 0L;
                }
                dh.setAmountDelivered(dh.getAmountDelivered() + qty);

                qty = rs.getLong(14);
                if (rs.wasNull()) {
                    qty = 0L;
                }
                dh.setAmountShortage(dh.getAmountShortage() + qty);

                if (prodChanged) {
                    // The sequence number comes from the ProductListPerDistributionPoint of the DIP;
                    // it is looked up in the list of all count sequence numbers loaded for this DIP
                    // and stored in the system user id for sorting.
                    plpd = new ProductListPerDistributionPoint();
                    plpd.setProduct(new Product(dh.getProductLink().getID()));
                    plpd.setSizeDefinition(new SizeDefinition(dh.getSizeDefinitionLink().getID()));
                    plpd.setFinishingMethod(new FinishingMethod(dh.getFinishingMethod().getID()));
                    // Combinations missing from the sequence list get 99999, so they sort after
                    // every listed one.
                    seqNr = getSeqNr(plpd, allCountSeqNr);
                    dh.setSystemUserID(seqNr);

                    al.add(dh);
                }
            }
            if (al != null && al.size() > 0) {
                // Sorted by sequence number, then product, size and finishing method codes, then
                // type.
                Collections.sort(al, new MyDummyComparatorForDeliveryHistory());
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


  /*
   * Builds the list of deliveries to allocate by running three queries and
   * merging their rows.
   */
  public ArrayList getDeliveriesToAllocateNew(long custID, long languageID, Date date, long fromDipID, long toDipID,
      long replenishmentScheduleID, boolean isFromNewWeb) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = new ArrayList();
    try {
      // Unlike the old method, count sequences are read from the target distribution point itself.
      ArrayList allCountSeqNr = getAllCountSeqNumbersNew(toDipID);

      String sqlStatement = "";
      String sql1 = "", sql2 = "", sql3 = "";

      // New-web mode builds AllocationTransaction rows. Part 1 is standard delivery lines of the
      // target not yet in an allocation transaction of the bound type, part 2 is allocation
      // transactions from source to target, and part 3 is the target's delivery history. Each part
      // joins the customer's product-list entry for the exact size, or else for a size coded '*',
      // choosing the latest dateinactive among entries active on the date; combinations with
      // neither are dropped by the inner join.
      if (isFromNewWeb) {
        // Part 1: Prod combi's from PLPD
        sql1 = "select x.*, plpc.customcode, plpc.customdescription\r\n"
            + "  from (select distinct -1 atid,\r\n"
            + "                        null dhid,\r\n"
            + "                        plpdp.product_id,\r\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t (select p.code from product p where plpdp.product_id = p.product_id) productcode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("plpdp.product_id", "PRODUCT")
            + " d1,\r\n"
            + "                        plpdp.sizedefinition_id,\r\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t (select s.code\r\n"
            + "                            from sizedefinition s\r\n"
            + "                         where plpdp.sizedefinition_id = s.sizedefinition_id) sizecode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("plpdp.sizedefinition_id", "sizedefinition")
            + " d2,\r\n"
            + "                        plpdp.finishingmethod_id,\r\n"
            + "                        (select f.code\r\n"
            + "                             from finishingmethod f\r\n"
            + "                           where plpdp.finishingmethod_id = f.finishingmethod_id) finishingmethodcode,\r\n"
            + PersistenceDelegate.getCFsDescriptionSubSelect("plpdp.finishingmethod_id", "finishingmethod")
            + " d3,\r\n"
            + "                        null qtyusage,\r\n"
            + "                        (select sum(sda.amount)\r\n"
            + "                           from standarddeliveryamount sda\r\n"
            + "                          where sda.standarddeliveryline_id =\r\n"
            + "                                sdl.standarddeliveryline_id\r\n"
            + "                            and sda.day_id =\r\n"
            + "                                getabsdaynumber( ? ))" + " qtyparlevel,\r\n"
            + "                        null qtyonhand,\r\n"
            + "                        null qtyrequired,\r\n"
            + "                        null qtystocked,\r\n"
            + "                        null qtyemergency,\r\n"
            + "                        null qtytreturned,\r\n"
            + "                        sysdate timestamp,\r\n"
            + "                        3 recordsource,\r\n"
            + "                        plpdp.countsequence,\r\n"
            + "                        (select coalesce((select x1.productlistpercustomer_id\r\n"
            + "                                           from productlistpercustomer x1 \r\n"
            + "                                          where x1.customer_id = ? \r\n"
            + "                                            and x1.product_id = plpdp.product_id\r\n"
            + "                                            and x1.sizedefinition_id = plpdp.sizedefinition_id\r\n"
            + "                                            and x1.finishingmethod_id = plpdp.finishingmethod_id\r\n"
            + "                                            and x1.dateactive <= ? \r\n" // date
            + "                                            and x1.dateinactive = \r\n"
            + "                                                (select max(x2.dateinactive) \r\n"
            + "                                                   from productlistpercustomer x2\r\n"
            + "                                                  where x2.customer_id = ? \r\n"
            + "                                                    and x2.product_id = plpdp.product_id\r\n"
            + "                                                    and x2.sizedefinition_id = plpdp.sizedefinition_id\r\n"
            + "                                                    and x2.finishingmethod_id = plpdp.finishingmethod_id\r\n"
            + "                                                    and x2.dateactive <= ? )),\r\n" // date
            + "                                         (select x3.productlistpercustomer_id\r\n"
            + "                                            from productlistpercustomer x3,\r\n"
            + "                                                 sizedefinition         sz\r\n"
            + "                                           where x3.customer_id = ? \r\n"
            + "                                             and x3.product_id = plpdp.product_id\r\n"
            + "                                             and sz.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                             and sz.code = '*'\r\n"
            + "                                             and x3.finishingmethod_id =\r\n"
            + "                                                 plpdp.finishingmethod_id\r\n"
            + "                                             and x3.dateactive <= ? \r\n" // date
            + "                                             and x3.dateinactive = \r\n"
            + "                                                 (select max(x4.dateinactive)\r\n"
            + "                                                    from productlistpercustomer x4,\r\n"
            + "                                                         sizedefinition         s2\r\n"
            + "                                                   where x4.customer_id = ? \r\n"
            + "                                                     and x4.product_id = plpdp.product_id\r\n"
            + "                                                     and s2.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                                     and s2.code = '*'\r\n"
            + "                                                     and x4.finishingmethod_id = plpdp.finishingmethod_id\r\n"
            + "                                                     and x4.dateactive <= ? )))\r\n" // date
            + "                           from dual) productlistpercustomer_id \r\n"
            + "          from productlistperdistribpoint plpdp, standarddeliveryline sdl \r\n"
            + "         where sdl.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id\r\n"
            + "           and plpdp.distributionpoint_id = ? \r\n" // toDipID
            + "           and sdl.dateactive <= ? \r\n" // date
            + "           and sdl.dateinactive >= ? ) x,\r\n" // date
            + "       productlistpercustomer plpc \r\n"
            + " where plpc.productlistpercustomer_id = x.productlistpercustomer_id\r\n"
            + "  and not exists\r\n"
            + " (select 1\r\n"
            + "          from allocationtransaction alt\r\n"
            + "         where alt.allocationdate = ? \r\n" // date
            + (replenishmentScheduleID > 0 ? "\tand alt.stockcountschedule_link_id = ? \r\n" : "  and alt.stockcountschedule_link_id IS NULL ")
            + "           and alt.todistributionpoint_link_id = ? \r\n" // toDipID
            + "           and alt.product_link_id = plpc.product_id\r\n"
            + "           and alt.sizedefinition_link_id = plpc.sizedefinition_id\r\n"
            + "           and alt.finishingmethod_id = plpc.finishingmethod_id"
            + "           and alt.transactiontype = ?)";

        // Part 2: Prod combi's from allocation transactions
        sql2 = "select x.*, plpc.customcode, plpc.customdescription \r\n"
            + "       \t\tfrom (select min(alt.allocationtransaction_id) atid, \r\n"
            + "         \t\t\tnull dhid,                alt.product_link_id,\t\t\t\t\t\t\t\t(select p.code from product p where alt.product_link_id = p.product_id) productcode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("alt.product_link_id", "PRODUCT")
            + " d1,\r\n"
            + "              alt.sizedefinition_link_id,\r\n"
            + "\t\t\t\t\t\t\t (select s.code\r\n"
            + "                  from sizedefinition s\r\n"
            + "                 where alt.sizedefinition_link_id = s.sizedefinition_id) sizecode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("alt.sizedefinition_link_id", "sizedefinition")
            + " d2,\r\n"
            + "               alt.finishingmethod_id,\r\n"
            + "               (select f.code\r\n"
            + "                \t\tfrom finishingmethod f\r\n"
            + "                 where alt.finishingmethod_id = f.finishingmethod_id) finishingmethodcode,\r\n"
            + PersistenceDelegate.getCFsDescriptionSubSelect("alt.finishingmethod_id", "finishingmethod")
            + " d3,\r\n"
            + "\t\t\t\t\t\t\t\tnull qtyusage,\r\n"
            + "               sum(alt.parlevel) qtyparlevel,\r\n"
            + "               sum(alt.onhand) qtyonhand,\r\n"
            + "               (sum(alt.parlevel) - sum(onhand)) qtyrequired,\r\n"
            + "               sum(alt.stocked) qtystocked,\r\n"
            + "               sum(alt.emergency) qtyemergency,\r\n"
            + "               sum(alt.returned) qtyreturned,\r\n"
            + "               max(alt.timestamp) timestamp,\r\n"
            + "               2 recordsource,\r\n"
            + "               9999 countsequence,\r\n"
            + "               (select coalesce((select x1.productlistpercustomer_id\r\n"
            + "                                  from productlistpercustomer x1\r\n"
            + "                                 where x1.customer_id = ? \r\n"
            + "                                   and x1.product_id = alt.product_link_id\r\n"
            + "                                   and x1.sizedefinition_id = alt.sizedefinition_link_id\r\n"
            + "                                   and x1.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                   and x1.dateactive <= ? \r\n" // date
            + "                                   and x1.dateinactive = \r\n"
            + "                                       (select max(x2.dateinactive)\r\n"
            + "                                          from productlistpercustomer x2\r\n"
            + "                                         where x2.customer_id = ? \r\n"
            + "                                           and x2.product_id = alt.product_link_id\r\n"
            + "                                           and x2.sizedefinition_id = alt.sizedefinition_link_id\r\n"
            + "                                           and x2.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                           and x2.dateactive <= ? )),\r\n" // date
            + "                                (select x3.productlistpercustomer_id\r\n"
            + "                                   from productlistpercustomer x3,\r\n"
            + "                                        sizedefinition         sz\r\n"
            + "                                  where x3.customer_id = ? \r\n"
            + "                                    and x3.product_id = alt.product_link_id\r\n"
            + "                                    and sz.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                    and sz.code = '*'\r\n"
            + "                                    and x3.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                    and x3.dateactive <= ? \r\n" // date
            + "                                    and x3.dateinactive = \r\n"
            + "                                        (select max(x4.dateinactive)\r\n"
            + "                                           from productlistpercustomer x4,\r\n"
            + "                                                sizedefinition         s2\r\n"
            + "                                          where x4.customer_id = ? \r\n"
            + "                                            and x4.product_id = alt.product_link_id\r\n"
            + "                                            and s2.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                            and s2.code = '*'\r\n"
            + "                                            and x4.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                            and x4.dateactive <= ? )))\r\n" // date
            + "                  from dual) productlistpercustomer_id\r\n"
            + "          from allocationtransaction alt\r\n"
            + "         where alt.allocationdate = ? \r\n" // date
            + "           and alt.todistributionpoint_link_id = ? \r\n" // toDipID
            + "           and alt.fromdistributionpoint_link_id = ? \r\n" // fromDipID
            + (replenishmentScheduleID > 0 ? "\tand alt.stockcountschedule_link_id = ? \r\n" : "  and alt.stockcountschedule_link_id IS NULL ")
            + "         group by alt.product_link_id,\r\n"
            + "                  alt.sizedefinition_link_id,\r\n"
            + "                  alt.finishingmethod_id) x,\r\n"
            + "       productlistpercustomer plpc\r\n"
            + " where plpc.productlistpercustomer_id = x.productlistpercustomer_id";

        // Part 3: Prod combi's from delhist
        sql3 = "select x.*, plpc.customcode, plpc.customdescription \r\n"
            + "  from (select null atid, \r\n"
            + "               min(dh.deliveryhistory_id) dhid,\r\n"
            + "               dh.product_link_id, \t\t\t\t\t\t\t(select p.code\r\n"
            + "                  from product p\r\n"
            + "                 where dh.product_link_id = p.product_id) productcode, "
            + PersistenceDelegate.getCFsDescriptionSubSelect("dh.product_link_id", "PRODUCT")
            + " d1,\r\n"
            + "\t\t\t\t\t\t\t\tdh.sizedefinition_link_id,\r\n"
            + "               (select s.code\r\n"
            + "                  from sizedefinition s\r\n"
            + "                 where dh.sizedefinition_link_id = s.sizedefinition_id) sizecode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("dh.sizedefinition_link_id", "sizedefinition")
            + " d2,\r\n"
            + "\t\t\t\t\t\t\t\tdh.finishingmethod_id,\r\n"
            + "               (select f.code\r\n"
            + "                  from finishingmethod f\r\n"
            + "                 where dh.finishingmethod_id = f.finishingmethod_id) finishingmethodcode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("dh.finishingmethod_id", "finishingmethod")
            + " d3,\r\n"
            + "\t\t\t\t\t\t\t\tsum(dh.amountdelivered) qtyusage,\r\n"
            + "               null qtyparlevel,\r\n"
            + "               null qtyonhand,\r\n"
            + "               null qtyrequired,\r\n"
            + "               null qtystocked,\r\n"
            + "               null qtyemergency,\r\n"
            + "               null qtyreturned,\r\n"
            + "               min(dh.timestamp) timestamp,\r\n"
            + "               1 recordsource,\r\n"
            + "               9999 countsequence,\r\n"
            + "               (select coalesce((select x1.productlistpercustomer_id\r\n"
            + "                                  from productlistpercustomer x1\r\n"
            + "                                 where x1.customer_id = ? \r\n"
            + "                                   and x1.product_id = dh.product_link_id\r\n"
            + "                                   and x1.sizedefinition_id = dh.sizedefinition_link_id\r\n"
            + "                                   and x1.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                   and x1.dateactive <= ? \r\n" // date
            + "                                   and x1.dateinactive =\r\n"
            + "                                       (select max(x2.dateinactive)\r\n"
            + "                                          from productlistpercustomer x2\r\n"
            + "                                         where x2.customer_id = ? \r\n"
            + "                                           and x2.product_id = dh.product_link_id\r\n"
            + "                                           and x2.sizedefinition_id = dh.sizedefinition_link_id\r\n"
            + "                                           and x2.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                           and x2.dateactive <= ? )),\r\n" // date
            + "                                (select x3.productlistpercustomer_id\r\n"
            + "                                   from productlistpercustomer x3,\r\n"
            + "                                        sizedefinition         sz\r\n"
            + "                                  where x3.customer_id = ? \r\n"
            + "                                    and x3.product_id = dh.product_link_id\r\n"
            + "                                    and sz.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                    and sz.code = '*'\r\n"
            + "                                    and x3.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                    and x3.dateactive <= ? \r\n" // date
            + "                                    and x3.dateinactive =\r\n"
            + "                                        (select max(x4.dateinactive)\r\n"
            + "                                           from productlistpercustomer x4,\r\n"
            + "                                                sizedefinition         s2\r\n"
            + "                                          where x4.customer_id = ? \r\n"
            + "                                            and x4.product_id = dh.product_link_id\r\n"
            + "                                            and s2.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                            and s2.code = '*'\r\n"
            + "                                            and x4.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                            and x4.dateactive <=? )))\r\n" // date
            + "                  from dual) productlistpercustomer_id \r\n"
            + "          from deliveryhistory dh \r\n"
            + "         where dh.distributionpoint_link_id = ? \r\n" // toDipID
            + "           and dh.deliverydate = ? \r\n" // date
            + "           and dh.packindication <> 2 -- pack content product\r\n"
            + "         group by dh.product_link_id,\r\n"
            + "                  dh.sizedefinition_link_id,\r\n"
            + "                  dh.finishingmethod_id) x,\r\n"
            + "       productlistpercustomer plpc\r\n"
            + " where plpc.productlistpercustomer_id = x.productlistpercustomer_id";

      } else {
        // Old-web type 1: history sums at the target, without pack-content rows. It keeps a
        // combination only if its product-list line has a standard delivery line active on the
        // date, or has no standard delivery line at all.
        sql1 = "select 1, min(h.deliveryhistory_id), "
        + "       P.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT")+	" d1, "+
        "       h.product_link_id, "+
        "       S.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")+	" d2, "+
        "       h.sizedefinition_link_id, "+
        "       F.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD")+	" d3, "+
        "       h.finishingmethod_id, "+
        "       sum(h.amountordered), sum(h.amountdelivered), 0 "+
        "       , -1 seqNr "+
        "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD "+
        "          WHERE PD.DISTRIBUTIONPOINT_ID = ? "+
        "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID "+
        "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? "+
        "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID "+
        "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID "+
        "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID "+
        "from deliveryhistory h, "+
        "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F "+
        "where h.distributionpoint_link_id = ? "+
        "      and h.product_link_id = p.product_id "+
        "      and h.sizedefinition_link_id = s.sizedefinition_id "+
        "      and h.finishingmethod_id = f.finishingmethod_id "+
        "      and h.deliverydate = ? "+
        "      and h.PACKINDICATION <> 2 "+
        " and ( exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.dateactive <= ?\n"+
        "           and sd.dateinactive >= ?\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id )\n"+
        "         or not exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id \n"+
        "           )\n"+
        "       )\n"+
        "group by h.distributionpoint_link_id, P.CODE, h.product_link_id, "+
        "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id"; 

        // Old-web type 2: the same filter, for the department placeholder, with the delivered sum
        // in the third amount column.
        sql2 = "select 2, min(h.deliveryhistory_id), "
        + "       P.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT")+	" d1, "+
        "       h.product_link_id, "+
        "       S.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")+	" d2, "+
        "       h.sizedefinition_link_id, "+
        "       F.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD")+	" d3, "+
        "       h.finishingmethod_id, "+
        "       0, 0, sum(h.amountdelivered) "+
        "       , -1 seqNr "+
        "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD "+
        "          WHERE PD.DISTRIBUTIONPOINT_ID = ? "+
        "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID "+
        "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? "+
        "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID "+
        "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID "+
        "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID "+
        "from deliveryhistory h, "+
        "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F "+
        "where h.department_link_id = ? "+
        "      and h.product_link_id = p.product_id "+
        "      and h.sizedefinition_link_id = s.sizedefinition_id "+
        "      and h.finishingmethod_id = f.finishingmethod_id "+
        "      and h.deliverydate = ? "+
        "      and h.PACKINDICATION <> 2 "+
        "   and ( exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.dateactive <= ?\n"+
        "           and sd.dateinactive >= ?\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id )\n"+
        "         or not exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id \n"+
        "           )\n"+
        "       )\n"+
        "group by h.department_link_id, P.CODE, h.product_link_id, "+
        "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id"; 

        // Old-web type 3: the customer's standard delivery lines active on the date, kept only if
        // neither the department nor the target distribution point has a matching delivery under
        // the same active-line filter.
        sql3 = "SELECT /*+index(l XIF799STANDARDDELIVERYLINE)*/ distinct 3, -1, "+
        "       (select p.code from product p where plpd.product_id = p.product_id) productcode, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.product_id", "PRODUCT")+	" d1, "+
        "       PLPD.product_id, "+
        "       (select s.code from sizedefinition s where plpd.sizedefinition_id = s.sizedefinition_id) sizecode, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.sizedefinition_id", "SIZEDEFINITION")+	" d2, "+
        "       PLPD.sizedefinition_id, "+
        "       (select f.code from finishingmethod f where plpd.finishingmethod_id = f.finishingmethod_id) finishingmethodcode, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.finishingmethod_id", "FINISHINGMETHOD")+	" d3, "+
        "       PLPD.finishingmethod_id, "+
        "       0, 0, 0 "+
        "       , plpd.countsequence seqNr "+
        "       , (case when dp.distributionpoint_id = ? then plpd.productlistperdistribpoint_id else null end) plpdID "+
        "FROM STANDARDDELIVERYLINE L, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp, department d "+
        "WHERE L.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "+
        "      and plpd.distributionpoint_id = dp.distributionpoint_id "+
        "      and dp.department_id = d.department_id "+
        "      AND D.CUSTOMER_ID = ? "+
        "      AND l.dateactive <= ? "+
        "      AND l.dateinactive >= ? "+
        "      and (select count(1) from deliveryhistory h "+
        "                       where h.deliverydate = ? "+
        "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "+
        "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID "+
        "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID "+
        "                         and H.PACKINDICATION <> 2 "+
        "                         and h.department_link_id = ? "+
        "                        and (exists "+
        "                               (select 1 "+
        "                                   from STANDARDDELIVERYLINE sd, "+
        "                                      productlistperdistribpoint plpd "+
        "                                   where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                      and sd.dateactive <= ? "+
        "                                      and sd.dateinactive >= ? "+
        "                                      and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                      and plpd.product_id = h.product_link_id "+
        "                                      and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                      and plpd.finishingmethod_id = h.finishingmethod_id) or "+
        "                              not exists "+
        "                                (select 1 "+
        "                                  from STANDARDDELIVERYLINE       sd, "+
        "                                       productlistperdistribpoint plpd "+
        "                                  where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                      and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                      and plpd.product_id = h.product_link_id "+
        "                                      and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                      and plpd.finishingmethod_id = h.finishingmethod_id))) = 0 "+
        "      and (select count(1) from deliveryhistory h "+
        "                       where h.deliverydate = ? "+
        "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "+
        "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID "+
        "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID "+
        "                         and H.PACKINDICATION <> 2 "+
        "                         and h.distributionpoint_link_id = ? "+
        "                         and (exists\n"+
        "                               (select 1\n"+
        "                                   from STANDARDDELIVERYLINE sd, "+
        "                                        productlistperdistribpoint plpd "+
        "                                   where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                       and sd.dateactive <= ? "+
        "                                       and sd.dateinactive >= ? "+
        "                                       and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                       and plpd.product_id = h.product_link_id "+
        "                                       and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                       and plpd.finishingmethod_id = h.finishingmethod_id) or "+
        "                              not exists "+
        "                                 (select 1 "+
        "                                     from STANDARDDELIVERYLINE       sd, "+
        "                                          productlistperdistribpoint plpd "+
        "                                     where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                           and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                           and plpd.product_id = h.product_link_id "+
        "                                           and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                           and plpd.finishingmethod_id = h.finishingmethod_id))) = 0 ";

      }

      sqlStatement = "";
      // Holds the object of the row just read; its type depends on the mode, and the initial
      // instance is replaced by the first row.
      PersistentObject at; // AllocationTransaction or DeliveryHistory
      ProductListPerDistributionPoint plpd = null;
      if (isFromNewWeb) {
        at = new AllocationTransaction();
      } else {
        at = new DeliveryHistory();
      }
      int idx = 1;
      // descriptions already fetched, shared by every getDHFromRS call
      ArrayList productDescriptions = new ArrayList();
      ArrayList sizeDescriptions = new ArrayList();
      ArrayList finMethodDescriptions = new ArrayList();
      sqlStatement = sql1;
      stmt = con.prepareStatement(sqlStatement);
      // The three description-language placeholders come first in every part, in both modes.
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      // New-web sql1: the date for the day number, four customer and date pairs for the
      // product-list lookup, then the target and two dates for the standard lines, and the date
      // for the allocation check.
      if (isFromNewWeb) {
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setDate(idx++, date);
        // The schedule placeholder exists only when a schedule ID is given, matching the
        // conditional SQL; otherwise the query requires a null schedule.
        if (replenishmentScheduleID > 0) {
          stmt.setLong(idx++, replenishmentScheduleID);
        }

        stmt.setLong(idx++, toDipID);
        stmt.setInt(idx++, 1); // transaction type
      } else {
        // Old-web sql1: the target and two dates for plpdID, the target and date of the WHERE
        // clause, then two dates for the active-line check.
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setDate(idx++, date);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (isFromNewWeb) {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID, isFromNewWeb);
        } else {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID);
        }
        // Old-web lines are kept only when a product-list line was found for them; new-web lines
        // are always kept.
        if (isFromNewWeb || (!isFromNewWeb && ((DeliveryHistory) at).isFromPlpd()))
          al.add(at);
      }
      sqlStatement = sql2;
      // The previous statement and result set are closed before the next part is prepared.
      DbUtils.close(stmt);
      DbUtils.close(rs);
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      if (isFromNewWeb) {
        // New-web sql2: four customer and date pairs, then the date, target, source and optional
        // schedule.
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, toDipID);
        stmt.setLong(idx++, fromDipID);
        if (replenishmentScheduleID > 0) {
          stmt.setLong(idx++, replenishmentScheduleID);
        }
      } else {
        // Old-web sql2: the target and two dates for plpdID, fromDipID for the department filter
        // and the date, then two dates for the active-line check.
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, fromDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setDate(idx++, date);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (isFromNewWeb) {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID, isFromNewWeb);
        } else {
          at = getDHFromRS(con, 2, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID);
        }
        if (isFromNewWeb || (!isFromNewWeb && ((DeliveryHistory) at).isFromPlpd()))
          al.add(at);
      }

      sqlStatement = sql3;
      DbUtils.close(stmt);
      DbUtils.close(rs);
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      if (isFromNewWeb) {
        // New-web sql3: four customer and date pairs, then the target and the delivery date.
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
      } else {
        // Old-web sql3: the target for the plpdID case, the customer, three dates, fromDipID with
        // two dates, then the date, the target and two dates for the second count.
        stmt.setLong(idx++, toDipID);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, fromDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (isFromNewWeb) {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID, isFromNewWeb);
        } else {
          at = getDHFromRS(con, 3, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID);
        }
        if (isFromNewWeb || (!isFromNewWeb && ((DeliveryHistory) at).isFromPlpd()))
          al.add(at);
      }
      // Merges the lines of the three parts per combination. The result is null, not an empty
      // list, when none were kept.
      al = compressAndSortDeliveries(al, isFromNewWeb);
      // Re-apply the count sequence numbers after compression
      if (al != null && al.size() > 0) {
        int seqNr = -999;
        Iterator itd = al.iterator();
        while (itd.hasNext()) {
          if (isFromNewWeb) {
            at = (AllocationTransaction) itd.next();
            // Each merged line gets its count sequence from the list read earlier; lines not in
            // that list get 99999 and sort last.
            plpd = new ProductListPerDistributionPoint();
            plpd.setProduct(new Product(((AllocationTransaction) at).getProduct().getID()));
            plpd.setSizeDefinition(new SizeDefinition(((AllocationTransaction) at).getSizeDefinitionLink().getID()));
            plpd.setFinishingMethod(new FinishingMethod(((AllocationTransaction) at).getFinishingMethod().getID()));
            seqNr = getSeqNr(plpd, allCountSeqNr);
            at.setSystemUserID(seqNr);
          } else {
            at = (DeliveryHistory) itd.next();
            plpd = new ProductListPerDistributionPoint();
            plpd.setProduct(new Product(((DeliveryHistory) at).getProductLink().getID()));
            plpd.setSizeDefinition(new SizeDefinition(((DeliveryHistory) at).getSizeDefinitionLink().getID()));
            plpd.setFinishingMethod(new FinishingMethod(((DeliveryHistory) at).getFinishingMethod().getID()));
            seqNr = getSeqNr(plpd, allCountSeqNr);
            at.setSystemUserID(seqNr); // the system user id carries the sequence number
          }
        }
      }
      // The merge returns lines in hash-map order, so a final sort by sequence number and codes is
      // needed.
      if (al != null && al.size() > 0) {
        if (isFromNewWeb) {
          Collections.sort(al, new MyDummyComparator());
        } else {
          Collections.sort(al, new MyDummyComparatorForDeliveryHistory());
        }
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // May be null when no part produced a line.
    return al;
  }


	private ArrayList compressAndSortDeliveries(ArrayList lines, boolean isFromNewWeb)
	{
		// Sorts the lines, then folds all lines of one product, size and finishing method into the
		// first one met. Null or empty input returns null.
		if ( (lines == null)		||
			 (lines.size() == 0)		)
			return null;
		
		// The sort fixes which line of a combination is met first. In history mode all system user
		// IDs are 0 at this point, so same-combination lines are ordered by day number, that is by
		// type.
		if (isFromNewWeb)
			Collections.sort(lines, new MyDummyComparator());
		else 
			Collections.sort(lines, new MyDummyComparatorForDeliveryHistory());
		
		ArrayList	res	=	new ArrayList();

		HashMap		map	=	new HashMap();
		
		String		key = null;
		
		if (isFromNewWeb)
		{
			AllocationTransaction	at = null;
			
			AllocationTransaction	oldDh = null;
			
			for (Iterator it = lines.iterator(); it.hasNext(); )
			{
				at = (AllocationTransaction)it.next();
				
				// The key joins the three IDs with underscores; product 12, size 3 and finishing
				// method 7 give "12_3_7".
				key = at.getProduct().getID() + "_" + 
				  	  at.getSizeDefinitionLink().getID() + "_" +
				  	  at.getFinishingMethod().getID();
				
				if (map.get(key) != null)
				{
					oldDh = (AllocationTransaction)map.get(key);
					
					// A later line with a real ID gives its ID to the kept line.
					if (at.getID() != -1)
						oldDh.setID(at.getID());
					
					oldDh.setParLevel(oldDh.getParLevel() + at.getParLevel());
					
					// Each nullable count stays null only if both lines lack it; otherwise a
					// missing side counts as 0, so null + 5 gives 5.
					if ( (oldDh.getOnHand() != null) ||
						 (at.getOnHand() != null)		)
						oldDh.setOnHand((oldDh.getOnHand() != null ? oldDh.getOnHand().intValue() : 0) +
										(at.getOnHand() != null ? at.getOnHand().intValue() : 0)); 
					
					if ( (oldDh.getStocked() != null) ||
						 (at.getStocked() != null)		)
						oldDh.setStocked((oldDh.getStocked() != null ? oldDh.getStocked().intValue() : 0) +
										(at.getStocked() != null ? at.getStocked().intValue() : 0)); 

					if ( (oldDh.getEmergency() != null) ||
						 (at.getEmergency() != null)		)
						oldDh.setEmergency((oldDh.getEmergency() != null ? oldDh.getEmergency().intValue() : 0) +
										(at.getEmergency() != null ? at.getEmergency().intValue() : 0)); 
					
					if ( (oldDh.getReturned() != null) ||
						 (at.getReturned() != null)		)
						oldDh.setReturned((oldDh.getReturned() != null ? oldDh.getReturned().intValue() : 0) +
										(at.getReturned() != null ? at.getReturned().intValue() : 0)); 
					
					oldDh.setQtyUsage(oldDh.getQtyUsage() + at.getQtyUsage());
				}
				else
				  map.put(key, at);
			}
		}
		else
		{
			DeliveryHistory		dh = null;
			DeliveryHistory		oldDh = null;
			
			for (Iterator it = lines.iterator(); it.hasNext(); )
			{
				dh = (DeliveryHistory)it.next();
				
				key = dh.getProductLink().getID() + "_" + 
					  dh.getSizeDefinitionLink().getID() + "_" +
					  dh.getFinishingMethod().getID();
				
				if (map.get(key) != null)
				{
					oldDh = (DeliveryHistory)map.get(key);
					
					// A later line with a real ID also gives its type, so the kept line points at
					// the last stored record met.
					if (dh.getID() != -1)
					{
						oldDh.setID(dh.getID());
						oldDh.setDayNumber(dh.getDayNumber());
					}

					// The kept line counts as coming from the product list if either line does.
					oldDh.setFromPlpd(oldDh.isFromPlpd() || dh.isFromPlpd());
					oldDh.setAmountDelivered(oldDh.getAmountDelivered() + dh.getAmountDelivered());
					oldDh.setAmountOrdered(oldDh.getAmountOrdered() + dh.getAmountOrdered());
					oldDh.setAmountShortage(oldDh.getAmountShortage() + dh.getAmountShortage());
				}
				else
				  map.put(key, dh);
			}
		}
		
		// HashMap values come back in no set order, which is why the caller sorts the result
		// again.
		res.addAll(map.values());
		
		return res;
	}

	private AllocationTransaction getDHFromRS(Connection con, int origin, ResultSet rs, Date date, long languageID, ArrayList productDescriptions,
			   ArrayList sizeDescriptions, ArrayList finMethodDescriptions, long custID, boolean isFromNewWeb) throws SQLException, ServerArchipelException
    {
	 // Maps one new-web row to an AllocationTransaction. The IDs are at positions 3, 6 and 9, the
	 // codes at 4, 7 and 10, the descriptions at 5, 8 and 11 and the quantities from 12 on.
	 AllocationTransaction		at = new	AllocationTransaction();
	 
	 String						description 	= null;
	 
	 Language					currentLanguage	= new Language(languageID);
	 
	 long	id	=	rs.getLong(1);
	 
	 // A null ID column, as in the history and standard-line parts, becomes -1.
	 if (rs.wasNull())
		 id = -1;
	 
	 at.setID(id);
	 
	 long	prodID	 =	rs.getLong(3);
	 long	sizeID	 =	rs.getLong(6);
	 long	finMethID = rs.getLong(9);
	 
	 at.setProduct(new ProductLink(prodID));

	 // The customer's own code and description take priority: element 0 is the code and element 1
	 // the description.
	 ArrayList descriptions = pdProductListPerCustomer.getCustomDescriptions(date, custID, prodID, sizeID, finMethID);
	 
	 if (descriptions != null)
	 {
		 at.getProduct().setCode((String)descriptions.get(0));
		 
		 if (descriptions.get(1) != null)
			 at.getProduct().addDescription(new DescriptionObject('X', currentLanguage, (String)descriptions.get(1)));
	 }

	 // A null or blank custom code falls back to the standard product code.
	 if ((at.getProduct().getCode() == null) || at.getProduct().getCode().trim().isEmpty())
		 at.getProduct().setCode(rs.getString(4));
	 
	 // The description falls back from the custom one to the sub-select column, then the shared
	 // cache, then DescriptionObjectPDHelper.
	 if (at.getProduct().getDescription(currentLanguage) == null)
	 {
		 description = rs.getString(5);
		 
		 if (description == null)
		 {
			 description = getDescriptionFromList(prodID, productDescriptions, languageID);
			 
			 if (description == null)
			 {
				 description = DescriptionObjectPDHelper.getDescription("PRODUCT", at.getProduct().getID(),
						 							  languageID, getSession().getLocale());
				 
				 if (description != null)
				 {
					 ProductLink		pDesc	= new ProductLink(prodID);
					 
					 pDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
					 
					 // A description fetched from the helper is cached in the shared list, so
					 // later rows of the same product in this call skip the lookup.
					 productDescriptions.add(pDesc);
				 }
			 }
			 
			 at.getProduct().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }
		 else
			 at.getProduct().addDescription(new DescriptionObject('X', currentLanguage, description));
	 }

	 // Size and finishing method have no customer-specific override; only the sub-select, the
	 // cache and the helper are used.
	 at.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
	 at.getSizeDefinitionLink().setCode(rs.getString(7));
	 
	 description = rs.getString(8);
	 
	 if (description == null)
	 {
		 description = getDescriptionFromList(sizeID, sizeDescriptions, languageID);
		 
		 if (description == null)
		 {
		 			description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", at.getSizeDefinitionLink().getID(),
					 											languageID, getSession().getLocale());
					 
		 			if (description != null)
		 			{
				 		SizeDefinitionLink		sDesc = new SizeDefinitionLink(sizeID);
				 		
				 		sDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
				 		
				 		sizeDescriptions.add(sDesc);
		 			}
		 }
		
	     at.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));
	 }
	 else
	 	 at.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));
	 
	 at.setFinishingMethod(new FinishingMethod(finMethID));
	 at.getFinishingMethod().setCode(rs.getString(10));
	 
	 description = rs.getString(11);
	 
	 if (description == null)
	 {
		 description = getDescriptionFromList(finMethID, finMethodDescriptions, languageID);
		 
		 if (description == null)
		 {
		 		description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", at.getFinishingMethod().getID(),
				 											languageID, getSession().getLocale());
				 
		 		if (description != null)
		 		{
				 		FinishingMethod		fDesc = new FinishingMethod(finMethID);
				 		
				 		fDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
				 		
				 		finMethodDescriptions.add(fDesc);
		 		}
		 }
		
	     at.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));
	 }
	 else
	 	 at.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));

	 // JDBC getInt returns 0 for SQL NULL, so a missing usage or par level becomes 0. On hand,
	 // stocked, emergency and returned are set only when not null.
	 at.setQtyUsage(rs.getInt(12));
	 at.setAllocationDate(date);	
	 // The origin is whatever the caller passes; getDeliveriesToAllocateNew passes 1 for all three
	 // parts.
	 at.setOrigin(origin);
	 
	 at.setParLevel(rs.getInt(13));
	 
	 if (rs.getObject(14) != null)
	   at.setOnHand(rs.getInt(14));
	 
	 if (rs.getObject(16) != null)
	   at.setStocked(rs.getInt(16));
	 
	 if (rs.getObject(17) != null)
	   at.setEmergency(rs.getInt(17));
	 
	 if (rs.getObject(18) != null)
	   at.setReturned(rs.getInt(18));

	 // Zero for every row, so all lines tie on the comparator's first key until count sequences
	 // are assigned.
	 at.setSystemUserID(0);
	 
	 return at;
    }

	private DeliveryHistory getDHFromRS(Connection con, int sqlType, ResultSet rs, Date date, long languageID, ArrayList productDescriptions,
										ArrayList sizeDescriptions, ArrayList finMethodDescriptions, long custID) throws SQLException, ServerArchipelException
	{
		// Maps one old-mode row to a DeliveryHistory, with the type at 1, the ID at 2, codes and
		// descriptions at 3 to 10, the IDs at 5, 8 and 11, amounts at 12 to 14 and plpdID at 16.
		DeliveryHistory		dh = new DeliveryHistory();
		
		 String				description 	= null;
		 
		 Language			currentLanguage	= new Language(languageID);
		 
		 // A null minimum ID, or the -1 of the standard lines, gives -1.
		 long				id				= rs.getLong(2);
		 
		 if (rs.wasNull())
			 id = -1;
		 
		 dh.setID(id);
		 
		 long				prodID			= rs.getLong(5);
		 long				sizeID			= rs.getLong(8);
		 long				finMethID		= rs.getLong(11);
		 
		 rs.getInt(15);
		
		 long				qty = 0;
		 
		 dh.setProductLink(new ProductLink(prodID));

		 // The customer's custom code and description override the standard ones, as in the
		 // allocation mapping.
		 ArrayList descriptions = pdProductListPerCustomer.getCustomDescriptions(date, custID, prodID, sizeID, finMethID);
		 
		 if (descriptions != null)
		 {
			 dh.getProductLink().setCode((String)descriptions.get(0));
			 
			 if (descriptions.get(1) != null)
				 dh.getProductLink().addDescription(new DescriptionObject('X', currentLanguage, (String)descriptions.get(1)));
		 }

		 // Only a null code falls back to the standard one; an empty custom code is kept.
		 if (dh.getProductLink().getCode() == null)
		   dh.getProductLink().setCode(rs.getString(3));

		 if (dh.getProductLink().getDescription(currentLanguage) == null)
		 {
			 description = rs.getString(4);
			 
			 if (description == null)
			 {
				 description = getDescriptionFromList(prodID, productDescriptions, languageID);
				 
				 if (description == null)
				 {
					description = DescriptionObjectPDHelper.getDescription("PRODUCT", dh.getProductLink().getID(),
																 languageID, getSession().getLocale());
						 
					if (description != null)
					{
							ProductLink		pDesc = new ProductLink(prodID);
						 		
							pDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
						 		
							productDescriptions.add(pDesc);
					}
				 }
				
				 dh.getProductLink().addDescription(new DescriptionObject('X', currentLanguage, description));
			 }
			 else
		     	 dh.getProductLink().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }

		 dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
		 dh.getSizeDefinitionLink().setCode(rs.getString(6));
		 
		 description = rs.getString(7);
		 
		 if (description == null)
		 {
			 description = getDescriptionFromList(sizeID, sizeDescriptions, languageID);
			 
			 if (description == null)
			 {
			 		description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", dh.getSizeDefinitionLink().getID(),
					 											languageID, getSession().getLocale());
					 
			 		if (description != null)
			 		{
					 		SizeDefinitionLink		sDesc = new SizeDefinitionLink(sizeID);
					 		
					 		sDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
					 		
					 		sizeDescriptions.add(sDesc);
			 		}
			 }
			
		     dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }
		 else
		 	 dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));

		 dh.setFinishingMethod(new FinishingMethod(finMethID));
		 dh.getFinishingMethod().setCode(rs.getString(9));
		 
		 description = rs.getString(10);
		 
		 if (description == null)
		 {
			 description = getDescriptionFromList(finMethID, finMethodDescriptions, languageID);
			 
			 if (description == null)
			 {
			 		description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", dh.getFinishingMethod().getID(),
					 											languageID, getSession().getLocale());
					 
			 		if (description != null)
			 		{
					 		FinishingMethod		fDesc = new FinishingMethod(finMethID);
					 		
					 		fDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
					 		
					 		finMethodDescriptions.add(fDesc);
			 		}
			 }
			
		     dh.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }
		 else
		 	 dh.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));
			
		 dh.setDeliveryDate(date);
		 // The day number carries the part type 1, 2 or 3, which the merge and the history
		 // comparator use.
		 dh.setDayNumber(sqlType);
		 
		 dh.setAmountOrdered(0);
		 dh.setAmountDelivered(0);
		 dh.setAmountShortage(0);

 		 long	plpdid = rs.getLong(16);
 		 
 		 // A null plpdID becomes -1; only a positive value marks the line as coming from the
 		 // product list.
 		 if (rs.wasNull())
 			 plpdid = -1;
 		 
		 if (plpdid > 0)
			 dh.setFromPlpd(true);
 		
		 // Null amounts count as 0. The amounts start at zero above, so each one equals the row's
		 // value.
		 qty = rs.getLong(12);
		 if (rs.wasNull())
			 qty = 0;
		 
		 dh.setAmountOrdered(dh.getAmountOrdered() + qty);
		 
		 qty = rs.getLong(13);
		 if (rs.wasNull())
			 qty = 0;
 		
		 dh.setAmountDelivered(dh.getAmountDelivered() + qty);

		 qty = rs.getLong(14);
		 if (rs.wasNull())
			 qty = 0;
		 
		 dh.setAmountShortage(dh.getAmountShortage() + qty);
 		 
  		 dh.setAmountStandardWrapped(dh.getAmountStandard());

		 // Zero until the caller assigns the count sequence.
		 dh.setSystemUserID(0);

		 return dh;
	}

	private int getSeqNr(ProductListPerDistributionPoint plpd, ArrayList allPlpd)
	{
		// Linear search for the entry with the same product, size and finishing method. 99999 is
		// returned when the list is null or empty or has no match.
		int	maxSeqNr	= 99999;
		
		if ( (allPlpd == null) || 
			 ( allPlpd.size() == 0))
			return maxSeqNr;
		
		ProductListPerDistributionPoint		itp = null;
		
		for (Iterator it = allPlpd.iterator(); it.hasNext(); )
		{
			itp = (ProductListPerDistributionPoint)it.next();
		
			if ( (itp.getProduct().getID() == plpd.getProduct().getID()) &&
				 (itp.getSizeDefinition().getID() == plpd.getSizeDefinition().getID()) &&
				 (itp.getFinishingMethod().getID() == plpd.getFinishingMethod().getID())	)
				return itp.getCountSequence();
		}
		
		return maxSeqNr;
	}

	private String getDescriptionFromList(long id, ArrayList allDescObjects, long languageID)
	{
		// Linear search of the shared description cache by ID. Returns the description in the
		// given language, or null when the ID or language is not cached.
		if ((allDescObjects == null) || (allDescObjects.size() == 0))
		  return null;
		
		Iterator					it  = allDescObjects.iterator();
		
		PersistentObjectDesc		obj = null;
		
		while (it.hasNext())
		{
			obj = (PersistentObjectDesc) it.next();
			
			if ((obj != null) && (obj.getID() == id))
			  return ((obj.getDescription(new Language(languageID))) != null ? obj.getDescription(new Language(languageID)).getDescription() : null);
		}
		
		return null;
	}

	private ArrayList getAllCountSeqNumbers(long toDipID) throws ServerArchipelException
	{
		// Reads the count sequences of the lowest-numbered distribution point in the department of
		// the given one. Returns null when that department is not found or no lines qualify.
		Connection			con	= Transaction.getConnection();
		PreparedStatement 	stmt = null;
		
		ResultSet			rs = null;
		
		ArrayList			ht	= null;

		try {
		    String sqlStatement =	"select d.department_id from distributionpoint d where d.distributionpoint_id = ?";
	
		    stmt = con.prepareStatement(sqlStatement);
		    
		    stmt.setLong(1, toDipID);
		    
		    long	departmentID = -1;
		    
		    rs = stmt.executeQuery();
		    
		    if (rs.next())
		      departmentID = rs.getLong(1);
		    
		    // No distribution point row leaves the department at -1, and null is returned before
		    // the second query.
		    if (departmentID == -1)
		    	return null;
		    
			// Closes the first query before its variables are reused.
			DbUtils.close(stmt);
			DbUtils.close(rs);
		    
		    //first get list of all plpd in the 1st distributionpoint.
		    sqlStatement = "select distinct plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id, plpd.countsequence " +
		    			"from standarddeliveryline sdl, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp " +
		    			"where plpd.distributionpoint_id = dp.distributionpoint_id " +
		    			"      and dp.distributionpointnumber = (select MIN(dp1.distributionpointnumber) from distributionpoint dp1 " +
		    			"                                where dp1.department_id = ?) " +
		    			"      and dp.department_id = ? " +
		    			"      and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
		    			"      and ( ((plpd.orderingmethod = 1) " +
		    			"             and exists (select * from normstockamount n where " +
		    			"                   n.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id)) " +
    					"          or " +
    					"          (plpd.orderingmethod = 2 )" +
		    			")";
		    
		    // Product-list lines of that distribution point that have a standard delivery line,
		    // using ordering method 1 only when norm stock amounts exist, or ordering method 2.
		    // The department ID is bound twice: in the MIN sub-select and in the outer filter.
		    stmt = con.prepareStatement(sqlStatement);
		    
		    stmt.setLong(1, departmentID);
		    stmt.setLong(2, departmentID);
		    
		    ProductListPerDistributionPoint  plpd = null;
		    
		    short	cnt = 9999;
		    
		    int		idx = 1;
		    
		    rs = stmt.executeQuery();
		    
		    while (rs.next())
		    {
		    	plpd = new ProductListPerDistributionPoint();
		    	
		    	idx = 1;
		    	
		    	plpd.setProduct(new Product(rs.getLong(idx++)));
		    	plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		    	plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		    	
		    	// The count sequence is read as a short and stored on the product-list object.
		    	cnt = rs.getShort(idx++);
		    	
		    	plpd.setCountSequence(cnt);
		    	
		    	// The list is created on the first row, so null is returned when nothing
		    	// qualifies; getSeqNr then gives 99999 everywhere.
		    	if (ht == null)
		    		ht = new ArrayList();
		    	
		    	ht.add(plpd);
		    }
		
		} catch (Exception e) {
		
			// On failure, the handler runs and the entries read so far are returned.
			ExceptionHandlerServer.handle(e);
			return ht;
		
		} finally {
		
			DbUtils.close(rs, stmt);
			
		}
		
		return ht;
	}

	private ArrayList getAllCountSeqNumbersNew(long toDipID) throws ServerArchipelException
	{
		// Same as getAllCountSeqNumbers, but reads the product-list lines of the given
		// distribution point itself instead of the first one in its department.
		Connection			con	= Transaction.getConnection();
		PreparedStatement 	stmt = null;
		
		ResultSet			rs = null;
		
		ArrayList			ht	= null;

		try {
		    //get list of all plpd in the given distributionpoint.
		    String sqlStatement = "select distinct plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id, plpd.countsequence " +
		    			"from standarddeliveryline sdl, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp " +
		    			"where plpd.distributionpoint_id = dp.distributionpoint_id " +
		    			"      and dp.distributionpoint_id = ? " +
		    			"      and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
		    			"      and ( ((plpd.orderingmethod = 1) " +
		    			"             and exists (select * from normstockamount n where " +
		    			"                   n.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id)) " +
  					"          or " +
  					"          (plpd.orderingmethod = 2 )" +
		    			")";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
		    stmt.setLong(1, toDipID);
		    
		    ProductListPerDistributionPoint  plpd = null;
		    
		    short	cnt = 9999;
		    
		    int		idx = 1;
		    
		    rs = stmt.executeQuery();
		    
		    while (rs.next())
		    {
		    	plpd = new ProductListPerDistributionPoint();
		    	
		    	idx = 1;
		    	
		    	plpd.setProduct(new Product(rs.getLong(idx++)));
		    	plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		    	plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		    	
		    	cnt = rs.getShort(idx++);
		    	
		    	plpd.setCountSequence(cnt);
		    	
		    	if (ht == null)
		    		ht = new ArrayList();
		    	
		    	ht.add(plpd);
		    }
		
		} catch (Exception e) {
		
			// On failure, the handler runs and the entries read so far are returned.
			ExceptionHandlerServer.handle(e);
			return ht;
		
		} finally {
		
			DbUtils.close(rs, stmt);
			
		}
		
		return ht;
	}


    /**
     * Orders allocation lines by system user ID, which carries the count sequence, then by
     * product, size and finishing method codes.
     */
    private static class MyDummyComparator implements Comparator
    {
      public int compare(Object o1, Object o2)
      {
        AllocationTransaction h1 = (AllocationTransaction)o1;
        AllocationTransaction h2 = (AllocationTransaction)o2;

        // A lower count sequence sorts first; 99999 for unlisted combinations puts them last.
        if (h1.getSystemUserID()>h2.getSystemUserID())
          return 1;
        if (h1.getSystemUserID()<h2.getSystemUserID())
          return -1;

        int i = compareStrings(h1.getProduct().getCode(), h2.getProduct().getCode());
        if (i != 0)
          return i;

        i = compareStrings(h1.getSizeDefinitionLink().getCode(), h2.getSizeDefinitionLink().getCode());
        if (i != 0)
          return i;

        i = compareStrings(h1.getFinishingMethod().getCode(), h2.getFinishingMethod().getCode());
        if (i != 0)
          return i;

        return 0;
      }

      /**
       * A null code sorts before any non-null code, and two nulls compare equal.
       */
      private int compareStrings(String s1, String s2)
      {
        if (s1 == null && s2 == null)
          return 0;
        if (s1 == null)
          return -1;
        if (s2 == null)
          return 1;
        return s1.compareTo(s2);
      }
    }

    /**
     * Orders history lines by count sequence, then by codes, then by day number, which holds the
     * part type.
     */
    private static class MyDummyComparatorForDeliveryHistory implements Comparator
    {
      public int compare(Object o1, Object o2) 
      {
        DeliveryHistory h1 = (DeliveryHistory)o1;
        DeliveryHistory h2 = (DeliveryHistory)o2;
        
        if (h1.getSystemUserID()>h2.getSystemUserID())
          return 1;
        if (h1.getSystemUserID()<h2.getSystemUserID())
          return -1;

        int i = compareStrings(h1.getProductLink().getCode(), h2.getProductLink().getCode());
        if (i != 0)
          return i;

        i = compareStrings(h1.getSizeDefinitionLink().getCode(), h2.getSizeDefinitionLink().getCode());
        if (i != 0)
          return i;
        
        i = compareStrings(h1.getFinishingMethod().getCode(), h2.getFinishingMethod().getCode());
        if (i != 0)
          return i;
        
        // For equal codes, type 1 lines come before type 2, and type 2 before type 3.
        if (h1.getDayNumber()>h2.getDayNumber())
            return 1;
        if (h1.getDayNumber()<h2.getDayNumber())
            return -1;

        return 0;
      }
      
      /**
       * A null code sorts before any non-null code, and two nulls compare equal.
       */
      private int compareStrings(String s1, String s2)
      {
        if (s1 == null && s2 == null)
          return 0;
        if (s1 == null)
          return -1;
        if (s2 == null)
          return 1;
        return s1.compareTo(s2);
      }      
  }

  // 99999999 is returned when no count sequence is found
  private int getSeqNr(int sqlType, long toDipID, long fromDepID, long prodID, long sizeID, long finMethID) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;

    try
    {      
          // The lowest count sequence for the combination, at one distribution point or across all
          // of a department's distribution points.
          sqlStatement = "select MIN(plpd.countsequence) " +
                         "from productlistperdistribpoint plpd " +
                         "where plpd.product_id = ? " +
                         "and plpd.sizedefinition_id = ? " +
                         "and plpd.finishingmethod_id = ? " +
                         "      and plpd.distributionpoint_id ";
          
          // Type 1 matches the target distribution point directly; any other type matches every
          // distribution point of the fromDepID department.
          if (sqlType == 1)
              sqlStatement += " = ? ";
          else
              sqlStatement += " in (select dp.distributionpoint_id from distributionpoint dp where dp.department_id = ?) ";

        stmt = con.prepareStatement(sqlStatement);
        int idx=1;
        
        stmt.setLong(idx++, prodID);
        stmt.setLong(idx++, sizeID);
        stmt.setLong(idx++, finMethID);
        
        if (sqlType == 1)
            stmt.setLong(idx++, toDipID);
        else
            stmt.setLong(idx++, fromDepID);

      rs = stmt.executeQuery();

      if (rs.next())
      {
          int i = rs.getInt(1);
          // MIN over no rows still returns one row with a null value, so the wasNull branch is the
          // usual not-found case.
          if (!rs.wasNull())
              return i;
          else
              return 99999999;
      }
      else
          return 99999999;
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmt);
    }
    return 99999999;
  }

  /**
   * zoek delivery history entry op basis van:
   * @param customerID
   * @param departmentID: '-1' wildcard
   * @param dipID: '-1' wildcard
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @param date: alleen op de dag, NIET op de tijd!
   * @return null of de DeliveryHistory
   * @throws ServerArchipelException
   */
  @Override
  public DeliveryHistory findDH(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    DeliveryHistory dh;

    try
    {
      // Only top-level records count: the process business unit must be the customer's default,
      // the parent pack must equal the product, and pack-content rows are excluded.
      sqlStatement = "select /*+index(h XAK1DELIVERYHISTORY) */ h.deliveryhistory_id " +
                     "from deliveryhistory h " +
                     "where h.CUSTOMER_LINK_ID = ? " +
                     "       and h.PRODUCT_LINK_ID = ? " +
                     "      and h.SIZEDEFINITION_LINK_ID = ? " +
                     "       and h.FINISHINGMETHOD_ID = ? " +
                     "      and h.DELIVERYDATE = ? " +
                     "      and h.PROCESSBUSINESSUNIT_ID = (select c.defaultbusinessunit_id from customer c where c.customer_id = h.customer_link_id) " + 
                     "      and h.PARENTPACKPRODUCT_LINK_ID = h.product_link_id " +
                     "      and h.PACKINDICATION <> 2 ";
      // The optional filters are appended in the same order as they are bound below; -1 leaves a
      // filter out.
      if (dipID != -1)
        sqlStatement += "      and h.DISTRIBUTIONPOINT_LINK_ID = ? ";
      if (departmentID != -1)
        sqlStatement += "      and h.DEPARTMENT_LINK_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);

      // set values
      int idx=1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeDefinitionID);
      stmt.setLong(idx++, finishingMethodID);
      stmt.setDate(idx++, date);

      if (dipID != -1)
        stmt.setLong(idx++, dipID);
      if (departmentID != -1)
        stmt.setLong(idx++, departmentID);
      
      rs = stmt.executeQuery();
      
      dh = null;
      // Only the first match is used. It is then loaded in full through loadInfo, so every field
      // is filled.
      if (rs.next())
      {
        dh = new DeliveryHistory(rs.getLong(1));
        loadInfo(dh);
      }
      return dh;
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } 
    finally
    {
      DbUtils.close(rs, stmt);
    }
    // Reached only after the exception handler has run.
    return null;
  }

  @Override
  public ArrayList<Long> updateDeliveryHistoryForRouteStop(long stopID, Date destDate) throws ServerArchipelException
  {
    // For each packing note of a stop, moves the delivery history of its lines from the note's
    // delivery date to destDate. Returns the IDs of the notes that passed the first check.
    DeliveryHistory dhOrigDate;
    DeliveryHistory dhDestDate;
    PackingNoteLine pnl;
    ArrayList pnlLines;

    ArrayList<Long> ret = new ArrayList<>();
    SelectionCriteria sc = new SelectionCriteria();
    // The numeric arguments to addCondition are passed as given; the stop ID is the compared
    // value.
    sc.addCondition("stopNumber", 1, Long.valueOf(stopID), 9);
    ArrayList allPN = genericGetAll(sc, PackingNote.class);
    Iterator it1 = allPN.iterator();
    while (it1.hasNext())
    {
        PackingNote pn = (PackingNote)it1.next();
        // All lines of the note are loaded; the invoice check below uses the first one.
        pnlLines = genericLoadAll(pn.getID(), PackingNoteLine.class);
        // Only notes with invoice status 2 or 0 and at least one line are considered. Their IDs
        // are returned whether or not their history is moved below.
        if ((pn.getInvoiceStatus() == 2 || pn.getInvoiceStatus() == 0) && pnlLines != null && pnlLines.size() > 0)
        {
          ret.add(pn.getID());
          // haal tegelijkertijd de eventuele factuur op:
          PackingNoteLine pnLine = (PackingNoteLine)pnlLines.get(0);
          // The invoice header of the first line, if any, is attached to the note and loaded, so
          // its status can be tested below.
          if (pnLine.getInvoiceHeader() != null)
          {
            InvoiceHeader invoiceHeader = new InvoiceHeader(pnLine.getInvoiceHeader().getID());
            pn.setInvoiceHeaderShortCut(invoiceHeader);
          }
          
          // laadt de shortcut van dit obj
          if (pn.getInvoiceHeaderShortCut() != null)
            genericLoad(pn.getInvoiceHeaderShortCut());

          
          // History is moved only for notes with status code "30" whose invoice header is absent
          // or has a status code other than "2".
          if (pn.getStatus().getCode().equals("30") && (pn.getInvoiceHeaderShortCut() == null ||
                  pn.getInvoiceHeaderShortCut() != null && !pn.getInvoiceHeaderShortCut().getStatus().getCode().equals("2")))
          {
              // doorloop
              Iterator it2 = pnlLines.iterator();
            while (it2.hasNext())
            {
              pnl = (PackingNoteLine)it2.next();
              
              // haal de DeliveryHistory record voor de originele delivery date op
              long idCust = pn.getCustomer().getID();
              // The department, distribution point and customer come from the note, and the
              // product and size from the line.
              long idDept = pn.getDepartment().getID();
              long idDP   = pn.getDistributionPoint().getID();
              long idProd = pnl.getProduct().getID();
              long idSize = pnl.getSizeDefinition().getID();

              // The original-date record is looked up with the product as its own parent pack, and
              // indication 3 for a pack product or 1 otherwise.
              dhOrigDate = (DeliveryHistory)getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), pn.getProcessBU().getID(), idProd, (pnl.getProduct()).isPack()?(short) 3:(short) 1);
              if (dhOrigDate != null)
              {
                // Reverses this line's booking on the original date: ordered goes down by standard
                // plus variation, delivered goes down. Example: delivered 10 on the row, line
                // delivered 4, so the row keeps 6.
                dhOrigDate.setAmountOrdered(dhOrigDate.getAmountOrdered() - pnl.getStandardAmount() - pnl.getVariationAmount());
                dhOrigDate.setAmountDelivered(dhOrigDate.getAmountDelivered() - pnl.getDeliveredAmount());
                // The shortage is reduced only if the line was short. To be delivered 10 with 7
                // delivered lowers it by 3.
                if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) 
                    dhOrigDate.setAmountShortage(dhOrigDate.getAmountShortage() - pnl.getToBeDeliveredAmount() + pnl.getDeliveredAmount());
                
                // The standard amount is reduced by the line's standard amount, mirroring the
                // ordered change.
                dhOrigDate.setAmountStandard(dhOrigDate.getAmountStandard() - pnl.getStandardAmount());
                // The line ID is set because the pack hooks of this class read pack contents by
                // packing note line ID.
                dhOrigDate.setPackingNoteLineID(pnl.getID());  
                
                // A record left with nothing delivered is removed; otherwise it is stored with the
                // reduced amounts.
                if (dhOrigDate.getAmountDelivered() == 0)
                    remove(dhOrigDate.getID());
                else
                    store(dhOrigDate);
              
                // haal de destination delivery date geschiedenis op, maak een nieuwe aan indien deze niet bestaat:
                dhDestDate = (DeliveryHistory)getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), destDate, pn.getProcessBU().getID(), idProd, (pnl.getProduct()).isPack()?(short) 3:(short) 1);
                // When no record exists on the destination date, one is created from this line
                // alone.
                if (dhDestDate == null)
                {
                    long parentID;
    	              // The parent product is looked up through the product delegate.
    	              parentID = pdProduct.getParentProductId(pnl.getProduct().getID());
    	              
          	        dhDestDate = new DeliveryHistory();
          	        dhDestDate.setCustomerLink(new CustomerLink(idCust));
          	        dhDestDate.setDepartmentLink(new DepartmentLink(idDept));
          	        dhDestDate.setDistributionPointLink(new DistributionPointLink(idDP));
          	        dhDestDate.setProductLink(new ProductLink(idProd));
          	        dhDestDate.setParentPackProductID(idProd);
          	        dhDestDate.setParentProductID(parentID);
          	        dhDestDate.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
          	        dhDestDate.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
          	        dhDestDate.setCurrency(new Currency(pn.getCustomer().getCurrency().getID()));
          	        dhDestDate.setDeliveryDate(destDate);
          	        // Day, week and year are derived from destDate through ABSUtil, so the new
          	        // record files under the new date.
          	        dhDestDate.setDayNumber(ABSUtil.getABSDayOfWeek(destDate));
          	        dhDestDate.setWeek(ABSUtil.getWeekNumber(destDate)); 
          	        dhDestDate.setYear(ABSUtil.getYearNumberOfWeek(destDate));
          	        // Ordered is the line's standard plus variation amount; delivered is the
          	        // line's delivered amount.
          	        dhDestDate.setAmountOrdered(pnl.getStandardAmount() + pnl.getVariationAmount());
          	        dhDestDate.setAmountDelivered(pnl.getDeliveredAmount());
          	        if (pnl.getProduct().isPack())
          	            dhDestDate.setPackIndication((short) 3);
          	        else	        
          	            dhDestDate.setPackIndication((short) 1);
                  
          	        // Origin 3 never records a shortage. Otherwise the shortage is the undelivered
          	        // part when the delivered amount is not negative; for example 10 to deliver
          	        // with 6 delivered gives 4.
          	        if (pn.getOrigin() == 3)
          	            dhDestDate.setAmountShortage(0);
          	        else if (pnl.getDeliveredAmount() >= 0 && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount())
          	            dhDestDate.setAmountShortage(pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
          	        else
          	            dhDestDate.setAmountShortage(0);
          	        
          	        // The new record carries no prices or discount.
          	        dhDestDate.setPrice(0.0);
          	        dhDestDate.setDiscount(0.0);
          	        dhDestDate.setInternalPrice(0.0);
          	        dhDestDate.setProcessBusinessUnit(new BusinessUnit(pn.getProcessBU().getID()));
          	        dhDestDate.setInvoiceBusinessUnit(new BusinessUnit(pn.getInvoiceBU().getID()));
          	        dhDestDate.setPackingNoteLineID(pnl.getID());
          	        dhDestDate.setAmountStandard(pnl.getStandardAmount());
          	        
          	        create(dhDestDate);
                }
                else
                {
                    // An existing destination record has the line's amounts added to it, the
                    // reverse of the reduction on the original date.
                    dhDestDate.setAmountOrdered(dhDestDate.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                    dhDestDate.setAmountDelivered(dhDestDate.getAmountDelivered() + pnl.getDeliveredAmount());
                    if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) 
                        dhDestDate.setAmountShortage(dhDestDate.getAmountShortage() + pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                    
                    dhDestDate.setAmountStandard(dhDestDate.getAmountStandard() + pnl.getStandardAmount());
                    dhDestDate.setPackingNoteLineID(pnl.getID());
                    
                    store(dhDestDate);
                }				                          
              }    
            }                   
          } 
                            
        }
    }
    // IDs of the notes that passed the invoice-status and line check.
    return ret;
  }

  /** 
   * deze dummy-method verschaft de qty delivered, tussen 2 data, voor een bepaalde stop, product, sizedef en finmeth
   * @param customerID
   * @param departmentID: '-1' wildcard
   * @param dipID: '-1' wildcard
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @param dateStart
   * @param dateFin
   * @return de qty delivered, 0 als er geen data zijn binnen het tijdsbestek
   * @throws ServerArchipelException
   */
  @Override
  public int findQtyDelivered(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date dateStart, Date dateFin) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    int qty = 0;

    try
    {
      // Sums delivered amounts over an inclusive date range. There is no pack-indication filter,
      // so every kind of row is counted.
      sqlStatement = "select  SUM(h.AMOUNTDELIVERED) " +
                   "from deliveryhistory h " +
                   "where h.CUSTOMER_LINK_ID = ? " +
                   "       and h.PRODUCT_LINK_ID = ? " +
                   "      and h.SIZEDEFINITION_LINK_ID = ? " +
                   "       and h.FINISHINGMETHOD_ID = ? " +
                   "      and h.DELIVERYDATE >= ? " +
                   "      and h.DELIVERYDATE <= ? ";
      // Either wildcard of -1 leaves its filter out; the placeholders are appended in binding
      // order.
      if (dipID != -1)
        sqlStatement += "      and h.DISTRIBUTIONPOINT_LINK_ID = ? ";
      if (departmentID != -1)
        sqlStatement += "      and h.DEPARTMENT_LINK_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);

      // set values
      int idx=1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeDefinitionID);
      stmt.setLong(idx++, finishingMethodID);
      stmt.setDate(idx++, dateStart);
      stmt.setDate(idx++, dateFin);

      if (dipID != -1)
        stmt.setLong(idx++, dipID);
      if (departmentID != -1)
        stmt.setLong(idx++, departmentID);
      
      rs = stmt.executeQuery();
      
      // SUM always returns one row. When nothing matches its value is null, and getInt turns that
      // into 0.
      rs.next();
      qty = rs.getInt(1);
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } 
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return qty;
  }

  /** 
   * zoek laatst gesupplied entry voor een bepaalde stop, assortment en soort order
   * @param customerID
   * @param departmentID
   * @param dipID
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @return de laatste DeliveryHistory, of null
   * @throws ServerArchipelException
   */
  @Override
  public DeliveryHistory findLastDelivery(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    DeliveryHistory dh = null;

    try
    {
      // Newest record first by delivery date; only the ID, date and delivered amount are filled.
      sqlStatement = "SELECT DH.DELIVERYHISTORY_ID, DH.DELIVERYDATE, DH.AMOUNTDELIVERED " +
                     "FROM DELIVERYHISTORY DH " +
                     "WHERE DH.CUSTOMER_LINK_ID = ? " + 
                     "  AND DH.PRODUCT_LINK_ID = ? " +
                     " AND DH.SIZEDEFINITION_LINK_ID = ? " +
                     "  AND DH.FINISHINGMETHOD_ID = ? " +
                     " AND DH.DISTRIBUTIONPOINT_LINK_ID = ? " +
                     " AND DH.DEPARTMENT_LINK_ID = ? " +
                     " ORDER BY DH.DELIVERYDATE DESC ";  
      stmt = con.prepareStatement(sqlStatement);

      // set values
      int idx=1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeDefinitionID);
      stmt.setLong(idx++, finishingMethodID);
      stmt.setLong(idx++, dipID);
      stmt.setLong(idx++, departmentID);
      
      rs = stmt.executeQuery();
      if (rs.next())
      {
          dh = new DeliveryHistory(rs.getLong(1));
          dh.setDeliveryDate(rs.getDate(2));
          dh.setAmountDelivered(rs.getLong(3));
      }
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } 
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return dh;
  }

  /** 
   * geeft de gemiddelde afname terug van een bepaald product over een aantal deliveries (niet over een aantal dagen)
   * @param dipID
   * @param productID
   * @param sizeID
   * @param finMethID
   * @param noOfDeliveries
   * @return de gemiddelde afname, 0 als er niets gevonden is
   * @throws ServerArchipelException
   */
  @Override
  public int getAverageAmount(long dipID, long productID, long sizeID, long finMethID, int noOfDeliveries) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try
    {
      // Averages the delivered amounts of the latest records by timestamp and rounds up. The inner
      // query orders first, so rownum takes the newest ones; for example 4, 5 and 5 give 4.67,
      // which becomes 5.
      sqlStatement =  "(select ceil(avg(dha.amountdelivered)) amount\n" + 
                      "          from (select dh.amountdelivered\n" + 
                      "                  from deliveryhistory dh\n" + 
                      "                 where dh.distributionpoint_link_id = ?\n" + 
                      "                   and dh.product_link_id = ?\n" + 
                      "                   and dh.sizedefinition_link_id = ?\n" + 
                      "                   and dh.finishingmethod_id = ?\n" + 
                      "                 order by dh.timestamp desc) dha\n" + 
                      "         where rownum <= ?)";
        
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      
      stmt.setLong(idx++, dipID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeID);
      stmt.setLong(idx++, finMethID);      
      stmt.setInt(idx++, noOfDeliveries);
      
      rs = stmt.executeQuery();
      
      // With no matching records, or a count of 0, the average is null, and getInt returns 0.
      if (rs.next())
        return rs.getInt(1);
      
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmt);
    }   
    return 0;
  }


	@Override
	public void updateForClientDeliveryNotesClientResident(long clientID,
			long clientDeliveryNoteID, long customerID, Date oldDeliveryDate,
			Date newDeliveryDate) throws ServerArchipelException {

		
		// Takes a client delivery note's quantities off the resident's delivery history on the old
		// date. The department and distribution point come from the resident's department room.
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try {

			// Rows fully covered by the note's quantities are removed, the remaining ones are reduced below.
			String sqlStatement = "delete from deliveryhistory dh2 where dh2.deliveryhistory_id in (\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					"  and dh.department_link_id = (select dr.department_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select dr.distributionpoint_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered <=( cdnl.qtyscannedout + cdnl.qtycountedout ))";

			// Binds the customer, the note and the client twice, for the department and
			// distribution point look-ups, then the old date.
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();
			// The delete's statement is closed before the update reuses the variable; no result
			// set is opened.
			stmt.close();
			
			
			
			// Runs after the delete, so its "greater than" test sees the original amounts. Each
			// remaining row is reduced by the note line's scanned plus counted quantity; delivered
			// 5 with 2 scanned and 1 counted leaves 2.
			sqlStatement = "update deliveryhistory dh2 set dh2.amountdelivered = dh2.amountdelivered - \n"+
					"        (select cdl.qtyscannedout + cdl.qtycountedout\n"+
					"         from clientdeliverynoteline cdl \n"+
					"         where cdl.clientdeliverinote_id = ?\n"+
					"         and cdl.finishingmethod_id=dh2.finishingmethod_id\n"+
					"         and cdl.sizedefinition_link_id = dh2.sizedefinition_link_id\n"+
					"         and cdl.product_link_id = dh2.product_link_id \n"+
					"        )\n"+
					"where dh2.deliveryhistory_id in \n"+
					"(\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					"  and dh.department_link_id = (select dr.department_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select dr.distributionpoint_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered > ( cdnl.qtyscannedout + cdnl.qtycountedout )\n"+
					")";

			stmt = con.prepareStatement(sqlStatement);

			idx = 1;		
			// The note ID is bound twice: first for the subtracted quantity, then in the IN
			// sub-select.
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		
	}

	@Override
	public void updateForClientDeliveryNotesClientPrivatePerson(
			long clientID, long clientDeliveryNoteID, long customerID,
			Date oldDeliveryDate, Date newDeliveryDate)
			throws ServerArchipelException {
		// Same two steps as for a client resident, but the distribution point comes from the
		// private person's record and the department from that distribution point.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			// Rows fully covered by the note's quantities are removed, the remaining ones are reduced below.
			String sqlStatement = "delete from deliveryhistory dh2 where dh2.deliveryhistory_id in (\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					" and dh.department_link_id = (select dp.department_id from distributionpoint dp \n"+
					"            where dp.distributionpoint_id = (\n"+
					"            select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?)\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered <=( cdnl.qtyscannedout + cdnl.qtycountedout ))";

			// Binds the customer, the note and the client twice, then the old date.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();
			// The delete's statement is closed before the update reuses the variable.
			stmt.close();
			
			// Runs after the delete, against the rows whose delivered amount exceeds the note's
			// scanned plus counted quantity.
			sqlStatement = "update deliveryhistory dh2 set dh2.amountdelivered = dh2.amountdelivered - \n"+
					"        (select cdl.qtyscannedout + cdl.qtycountedout\n"+
					"         from clientdeliverynoteline cdl \n"+
					"         where cdl.clientdeliverinote_id = ?\n"+
					"         and cdl.finishingmethod_id=dh2.finishingmethod_id\n"+
					"         and cdl.sizedefinition_link_id = dh2.sizedefinition_link_id\n"+
					"         and cdl.product_link_id = dh2.product_link_id \n"+
					"        )\n"+
					"where dh2.deliveryhistory_id in \n"+
					"(\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					"  and dh.department_link_id = (select dp.department_id from distributionpoint dp \n"+
					"            where dp.distributionpoint_id = (\n"+
					"            select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?)\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered > ( cdnl.qtyscannedout + cdnl.qtycountedout )\n"+
					")";

			stmt = con.prepareStatement(sqlStatement);

			idx = 1;		
			// The note ID is bound twice: first for the subtracted quantity, then in the IN
			// sub-select.
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}

	@Override
	public boolean existsDHForFinMethod(long finMethodID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Any row with this finishing method counts; only whether a first row exists is
			// tested.
			String sqlStatement = "select 1 from deliveryhistory dh where dh.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, finMethodID);	
			rs = stmt.executeQuery();

			if( !rs.next())
				return false;

			return true;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	

		// Reached only after the exception handler has run.
		return false;
	}

	@Override
	public void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;

		try {
		// Runs the stored procedure with plant, plant process and user. Errors from prepare or
		// execute propagate as SQLException; a failure while closing is only logged.
		stmt = conn.prepareCall("{call processDelQtysPlannedData(?, ?, ?)}");
		int idx = 1;
		stmt.setLong(idx++, plantId);
		stmt.setLong(idx++, plantProcessId);
		stmt.setLong(idx++, systemUserId);

		stmt.execute();
		} finally {
		try {
			DbUtils.close(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		}
	}

	@Override
	public void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		AbsLogProcessJobPart absLogProcessJobPart = null;
		int err;

		try {
			
			// The job part is created first so the procedure receives its ID; without a log job of
			// the plant process (logging turned off) it gets none and logs nothing.
			absLogProcessJobPart = new AbsLogProcessJobPart(-1);
			if (plantprocess.getAbsLogProcessJob() != null) {
				absLogProcessJobPart.setAbsLogProcessJob(plantprocess.getAbsLogProcessJob());
				absLogProcessJobPart.setProcessName(plantprocess.getProcess().getDescription());
				absLogProcessJobPart = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);
			}

			// Four parameters: plant, log job part ID, user, and a numeric OUT parameter read
			// after execution.
			stmt = conn.prepareCall("{call recalculatenormstockqty(?, ?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, plantprocess.getPlant().getID());
			// When no log job exists, the part keeps ID -1 and that value is passed.
			stmt.setLong(idx++, absLogProcessJobPart.getID());
			stmt.setLong(idx++, plantprocess.getSystemUserID());
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);

			stmt.execute();
			
			// the procedure reports its error count in the out parameter
			err = stmt.getInt(4);
			if( err > 0) {
				// Any reported error sets the plant process status to 6; otherwise the status is
				// left unchanged.
				plantprocess.setStatus(6);				
			}  
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@Override
	public void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		AbsLogProcessJobPart absLogProcessJobPart = null;
		int err;

		try {
			
			// The job part is created first so the procedure receives its ID; without a log job of
			// the plant process (logging turned off) it gets none and logs nothing.
			absLogProcessJobPart = new AbsLogProcessJobPart(-1);
			if (plantprocess.getAbsLogProcessJob() != null) {
				absLogProcessJobPart.setAbsLogProcessJob(plantprocess.getAbsLogProcessJob());
				absLogProcessJobPart.setProcessName(plantprocess.getProcess().getDescription());
				absLogProcessJobPart = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);
			}
			
			// Four parameters: plant, log job part ID, user, and a numeric OUT parameter read
			// after execution.
			stmt = conn.prepareCall("{call recalculatestddeliveryqty(?, ?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, plantprocess.getPlant().getID());
			// When no log job exists, the part keeps ID -1 and that value is passed.
			stmt.setLong(idx++, absLogProcessJobPart.getID());
			stmt.setLong(idx++, plantprocess.getSystemUserID());
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);

			stmt.execute();
			
			// the procedure reports its error count in the out parameter
			err = stmt.getInt(4);
			if( err > 0) {
				// Any reported error sets the plant process status to 6; otherwise the status is
				// left unchanged.
				plantprocess.setStatus(6);				
			}  
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@Override
	public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote( long deliveryhistoryID, long packingNoteLineID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTODeliveredAmountPerStatusCode result = null;
		try {

			// Sums the delivered amount of one packing note line per packing note status code. It
			// only counts lines whose note matches the record's distribution point, product, size,
			// finishing method, date and process business unit.
			String sqlStatement = " select st.code, sum(pnl.deliveredamount)   from deliveryhistory dh, packingnote pn,  packingnoteline pnl, status st\n"+
					" where pn.packingnote_id = pnl.packingnote_id\n"+
					"   and pn.distributionpoint_id = dh.distributionpoint_link_id\n"+
					"   and pnl.product_id = dh.product_link_id\n"+
					"   and pnl.sizedefinition_id = dh.sizedefinition_link_id\n"+
					"   and pnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"   and pn.deliverydate = dh.deliverydate\n"+
					"   and pn.processbusinessunit_id = dh.processbusinessunit_id\n"+
					"   and pn.status_id = st.status_id\n"+
					" \tand dh.deliveryhistory_id = ?\n"+
					" \tand pnl.packingnoteline_id=?\n"+
					"group by st.code ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, deliveryhistoryID);
			stmt.setLong(2, packingNoteLineID);
			 rs = stmt.executeQuery();
			// Only the first status group is returned; null when nothing matches.
			if( rs.next()) {
				result = new DTODeliveredAmountPerStatusCode(rs.getString(1), rs.getLong(2));
			}

		} catch (Exception e) {
			// Errors are only logged, so the caller receives null instead of an exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "Error on getSumDeliveryHistoryForProcessingNote"+e.getMessage() );
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return result;
	}

}
