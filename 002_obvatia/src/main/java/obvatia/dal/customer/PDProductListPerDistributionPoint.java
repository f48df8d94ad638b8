/*
 * Reads and writes the PRODUCTLISTPERDISTRIBPOINT rows. Each row ties a product, a size definition
 * and a finishing method to a distribution point and carries per-day norm stock and maximum order
 * quantities. The class also answers lookups around these rows for counting, ordering, allocation,
 * soil transfer, planned data and web screens. The constructor fills the CREATE, STORE, LOAD and
 * REMOVE texts that the PersistenceDelegate base prepares and passes back to create, store and
 * loadInfo, so the placeholder order in those texts and the binding order in createOrStore and
 * loadInfo must stay in step. Nearly every method runs on the transaction's connection from
 * Transaction.getConnection, and none of them commits. Rental, free-of-charge and on-site
 * quantities are read through the adjustment delegates in the fields.
 */
package obvatia.dal.customer;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSUtil;
import java.util.Hashtable;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.session.AppServer;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.webservice.LinenAssist.StockLevelStruct;
import java.util.Calendar;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import java.sql.CallableStatement;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;

/**
 * <p>Description: The persistence delegate to the table PRODUCTLISTPERDISTRIBPOINT</p>
 */

@Repository
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint>
                                                     implements IPDProductListPerDistributionPoint {
  /**
   * Supplies, through getSizeStarID, the special size id that getAllPLPDPForInternetOrder uses in
   * two ways: as a fallback match in the customer's product list, and to exclude rows of that size
   * from the result.
   */
  private IPDSizeDefinition                   pdSizeDefinition;
    /**
     * Gives the current rental quantity of a row. During a finishing method change it also moves
     * future rental adjustments from the old row to the new one.
     */
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
  /**
   * Gives the free-of-charge quantity of a row. getCollection calls the overload that takes the
   * open connection; the other methods call the one without it.
   */
  private IPDFreeOfChargeAdjustment           pdFreeOfChargeAdjustment;
    /**
     * Gives the on-site inventory quantity of a row as of a date. During a finishing method change
     * it also moves future on-site adjustments to the new row.
     */
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
  /**
   * Used only in changeFinishingMethod. It checks whether a customer product list entry has a
   * size-star root when no standard delivery line is found for the old entry.
   */
  private IPDProductListPerCustomer           pdProductListPerCustomer;

  /**
   * Fills the four statement texts the base class prepares. CREATE lists the id first and then 20
   * data columns, 21 placeholders in all. STORE sets the same 20 columns and takes the id as its
   * 21st placeholder in the where clause. That is why createOrStore binds the id first on create
   * and last on store.
   */
  public PDProductListPerDistributionPoint(){
	 CREATE =  
			    "insert into PRODUCTLISTPERDISTRIBPOINT " +
			    "(productlistperdistribpoint_id, distributionpoint_id, product_id, sizedefinition_id, finishingmethod_id, countsequence " +
				"\t, orderingmethod, holidayusagefactor, systemuser_id, timestamp, freeqtyfrequency  " +
				", contractperiod, prolongationperiod, canceladvanceperiod, adjustCircInventory  " +
				", delqtyprevyear, prevyear, planneddelqtycurrentyear, DELIVERYPERCENTAGE, BILLINGPERCENTAGE, FREEQTYPERIOD " +
	    	    ") " +
    	        " values (" + getParams(21) + ")";
		// The SET list must keep the same column order as CREATE after its id, because
		// createOrStore binds both with one sequence of calls.
		STORE = 
      			"update PRODUCTLISTPERDISTRIBPOINT " + 
				" set distributionpoint_id = ?, product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?, " + 
				"\tcountsequence = ?, orderingmethod = ?, holidayusagefactor = ?, systemuser_id = ?, timestamp = ?, " + 
				" freeqtyfrequency = ?, contractperiod = ?, prolongationperiod = ?, canceladvanceperiod = ?, adjustCircInventory = ?, " + 
				" delqtyprevyear = ?, prevyear = ?, planneddelqtycurrentyear = ?, DELIVERYPERCENTAGE = ?, BILLINGPERCENTAGE = ?, FREEQTYPERIOD = ?  " +
				" where productlistperdistribpoint_id = ? ";
		
		// LOAD returns 21 columns in the order loadInfo reads them by position, from the id at 1
		// to FREEQTYPERIOD at 21. A column added here must also be read at the matching index in
		// loadInfo.
		LOAD = "select productlistperdistribpoint_id, distributionpoint_id, product_id, sizedefinition_id, finishingmethod_id, countsequence " +
			       "\t, orderingmethod, holidayusagefactor, systemuser_id, timestamp " +
			       " , freeqtyfrequency, contractperiod, prolongationperiod, canceladvanceperiod, adjustCircInventory " +
			       " , delqtyprevyear, prevyear, planneddelqtycurrentyear, DELIVERYPERCENTAGE, BILLINGPERCENTAGE, FREEQTYPERIOD from PRODUCTLISTPERDISTRIBPOINT " +
                   "where productlistperdistribpoint_id = ? ";

		// Deletes only the main row. The per-day NORMSTOCKAMOUNT and MAXORDERQUANTITY rows that
		// createOrStore writes are not touched by this statement.
		REMOVE = "delete from PRODUCTLISTPERDISTRIBPOINT where productlistperdistribpoint_id = ? ";
  }	

  /**
   * Returns one object per row matching the criteria. Each carries the 15 basic columns, its norm
   * stock amounts per day, and its current rental and free-of-charge quantities. The yearly
   * planning and percentage columns are not selected, so those fields keep the defaults of a new
   * object. An empty list means nothing matched.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc)
    throws ServerArchipelException {
    // The connection belongs to the surrounding transaction and stays open. Only the result set
    // and statement are closed in finally.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // WHERE 0=0 lets the criteria from getSQLWhere be appended with a plain AND, so the base
      // text never needs a different form when criteria are present.
      String sqlStatement =
        "SELECT PRODUCTLISTPERDISTRIBPOINT_ID,DISTRIBUTIONPOINT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID," +
        "COUNTSEQUENCE,ORDERINGMETHOD,HOLIDAYUSAGEFACTOR,SYSTEMUSER_ID,TIMESTAMP," +
        "FREEQTYFREQUENCY, CONTRACTPERIOD, PROLONGATIONPERIOD, CANCELADVANCEPERIOD, ADJUSTCIRCINVENTORY " +
        "FROM PRODUCTLISTPERDISTRIBPOINT WHERE 0=0 ";

      // The helper holds three statements for NORMSTOCKAMOUNT: insert, delete all amounts of one
      // row, and select joined to DAY for the day number. Only its select is used here, once per
      // row with that row's id.
      AmountPerDayPDHelper pdCountAmount = new AmountPerDayPDHelper("insert into NORMSTOCKAMOUNT( PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT, PREVIOUSAMOUNT, SYSTEMUSER_ID," +
    "TIMESTAMP) values (" + getParams(6) + ") ", "delete from NORMSTOCKAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
                                                                    "select NORMSTOCKAMOUNT.DAY_ID, DAY.DAYNUMBER, NORMSTOCKAMOUNT.AMOUNT, NORMSTOCKAMOUNT.PREVIOUSAMOUNT, " +
                                                                    "NORMSTOCKAMOUNT.SYSTEMUSER_ID, NORMSTOCKAMOUNT.TIMESTAMP from NORMSTOCKAMOUNT, " +
                                                                    "DAY where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
                                                                    "and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ", getSession());

      // getSQLWhere returns null when the criteria give no condition, and then neither the AND
      // clause nor any bindings are added.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      // The base text has no placeholders of its own, so every placeholder comes from the
      // criteria, and doBindVariables is called only when a clause was added.
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only used as the list's initial capacity; it does not limit the rows
      // read.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next()) {
        long id = rs.getLong(1);
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(id);
        plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
        plpdp.setProduct(new Product(rs.getLong(3)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
        plpdp.setCountSequence(rs.getShort(6));
        plpdp.setOrderingMethod(rs.getByte(7));
        plpdp.setHolydayUsageFactor(rs.getInt(8));
        plpdp.setSystemUserID(rs.getLong(9));
        plpdp.setTimestamp(rs.getTimestamp(10));
        plpdp.setFreeQtyFrequency(rs.getInt(11));
        plpdp.setContractPeriod(rs.getInt(12));
        plpdp.setProlongationPeriod(rs.getInt(13));
        plpdp.setCancelAdvancePeriod(rs.getInt(14));
        plpdp.setAdjustCircInventory(rs.getInt(15));

        // Each row triggers three further lookups: the norm stock amounts, the rental sum and the
        // free-of-charge sum. A selection of 100 rows therefore runs 300 extra queries after the
        // main one.
        plpdp.setAllAmounts(pdCountAmount.loadAll(con, plpdp.getID()));
        int rentalQTY = pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID());
        plpdp.setRentalQuantity(rentalQTY);
        // This is the overload that takes the open connection; loadInfo and loadDetails use the
        // one without it.
        int freeOfChargeQuantity = pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(con, plpdp.getID());
        plpdp.setFreeOfChargeQuantity(freeOfChargeQuantity);
        
        al.add(plpdp);
      }
    }
    catch (Exception e) {
      // If the handler returns instead of throwing, the rows added before the failure are still
      // returned; null is returned only when the failure happened before the list was created.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Fills po from the LOAD statement that the caller prepared. po must already carry its id, which
   * is bound to the only placeholder. Afterwards po holds all 21 columns, both per-day amount
   * lists and fresh rental and free-of-charge quantities.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, ProductListPerDistributionPoint po)
    throws Exception {
    ResultSet rs = null;
    try {
      // Two helpers are built: one for norm stock amounts and one for maximum order quantities.
      // Both are keyed by the row id and joined to DAY so each amount carries its day number.
      AmountPerDayPDHelper pdCountAmount = new AmountPerDayPDHelper("insert into NORMSTOCKAMOUNT( PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT, PREVIOUSAMOUNT, SYSTEMUSER_ID," +
      "TIMESTAMP) values (" + getParams(6) + ") ", "delete from NORMSTOCKAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
                                       "select NORMSTOCKAMOUNT.DAY_ID, DAY.DAYNUMBER, NORMSTOCKAMOUNT.AMOUNT, NORMSTOCKAMOUNT.PREVIOUSAMOUNT, " +
                                       "NORMSTOCKAMOUNT.SYSTEMUSER_ID, NORMSTOCKAMOUNT.TIMESTAMP from NORMSTOCKAMOUNT, " +
                                       "DAY where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
                                       "and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ", getSession());

      AmountPerDayPDHelper pdMaxOrderQty =
          new AmountPerDayPDHelper("insert into MAXORDERQUANTITY( PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, QUANTITY, PREVIOUSQUANTITY, SYSTEMUSER_ID," +
      "TIMESTAMP) values (" + getParams(6) + ") ", "delete from MAXORDERQUANTITY where PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
                                   "select MAXORDERQUANTITY.DAY_ID, DAY.DAYNUMBER, MAXORDERQUANTITY.QUANTITY, MAXORDERQUANTITY.PREVIOUSQUANTITY, " +
                                   "MAXORDERQUANTITY.SYSTEMUSER_ID, MAXORDERQUANTITY.TIMESTAMP from MAXORDERQUANTITY, " +
                                   "DAY where MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
                                   "and MAXORDERQUANTITY.DAY_ID = DAY.DAY_ID ", getSession());

      ProductListPerDistributionPoint plpdp = po;
      stmt.setLong(1, plpdp.getID());
      rs = stmt.executeQuery();
      // A missing row is reported as an SQLException whose error code is NO_DATA_FOUND, so callers
      // can tell it apart from other database failures by that code.
      if (rs.next() == false) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

      // Reading starts at column 2, because column 1 is the id that po already carries. Each index
      // follows the LOAD column list.
      plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
      plpdp.setProduct(new Product(rs.getLong(3)));
      plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
      plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
      plpdp.setCountSequence(rs.getShort(6));
      plpdp.setOrderingMethod(rs.getByte(7));
      plpdp.setHolydayUsageFactor(rs.getInt(8));
      plpdp.setSystemUserID(rs.getLong(9));
      plpdp.setTimestamp(rs.getTimestamp(10));
      plpdp.setFreeQtyFrequency(rs.getInt(11));
      plpdp.setContractPeriod(rs.getInt(12));
      plpdp.setProlongationPeriod(rs.getInt(13));
      plpdp.setCancelAdvancePeriod(rs.getInt(14));
      plpdp.setAdjustCircInventory(rs.getInt(15));
      plpdp.setDelQtyPrevYear(rs.getInt(16));
      plpdp.setPrevYear(rs.getInt(17));
      plpdp.setPlannedDelQtyCurrentYear(rs.getInt(18));
      plpdp.setDeliveryPercentage(rs.getInt(19));
      plpdp.setBillingPercentage(rs.getInt(20));
      plpdp.setFreeQtyPeriod(rs.getInt(21));
      
      // The amount lookups run only after the row has been found, so a missing id throws before
      // any of them is issued.
      plpdp.setAllAmounts(pdCountAmount.loadAll(Transaction.getConnection(), plpdp.getID()));
      plpdp.setAllMaxOrderQty(pdMaxOrderQty.loadAll(Transaction.getConnection(), plpdp.getID()));

      //Always read the latest rental quantity from the table
      plpdp.setRentalQuantity(pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID()));
      //Always Read the latest info about FreeOfCharge quantity
      plpdp.setFreeOfChargeQuantity(pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(plpdp.getID()));
    }
    finally{ DbUtils.close(rs); }
  }

  /**
   * Extends an already loaded po. It sets the on-site quantity as of today, fully loads its
   * product, size definition and finishing method, and refreshes the rental and free-of-charge
   * quantities. po must already hold those three references, since genericLoadInfo is called on
   * each of them.
   */
  @Override
  public void loadDetails(ProductListPerDistributionPoint po)
    throws ServerArchipelException {
    ProductListPerDistributionPoint plpdp = po;
    //Always read the latest on-site quantity from the table
    plpdp.setOnSiteQuantity(pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdp.getID(),
                                                                                     new Date(System.currentTimeMillis())));
    // genericLoadInfo fills each referenced object in place, so the id-only objects that loadInfo
    // attached become complete.
    genericLoadInfo(plpdp.getProduct());
    genericLoadInfo(plpdp.getSizeDefinition());
    genericLoadInfo(plpdp.getFinishingMethod());
    //Always read the latest rental quantity from the table
    plpdp.setRentalQuantity(pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID()));
    //Always Read the latest info about FreeOfCharge quantity
    plpdp.setFreeOfChargeQuantity(pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(plpdp.getID()));
  }

/**
 * Shared body of create and store. On create it fetches the next id, sets it on po and binds it
 * first. On store it binds the id after the 20 data values, matching the where clause of STORE.
 * The user id is always sysUserID and the timestamp the current time, whatever po held. After the
 * main row, all norm stock amounts and maximum order quantities of the row are written through the
 * helpers. Returns the new id on create and 0 on store.
 */
public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
		    boolean createOperation)throws Exception{

	long id = 0L;
	// Helpers are built per call. Each owns the insert, delete and select for one per-day table,
	// keyed by the row id.
	AmountPerDayPDHelper pdCountAmount =
	    new AmountPerDayPDHelper(
	        "insert into NORMSTOCKAMOUNT( PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT, PREVIOUSAMOUNT, SYSTEMUSER_ID," +
	        "TIMESTAMP) values (" + getParams(6) + ") ",
	        "delete from NORMSTOCKAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
	        "select NORMSTOCKAMOUNT.DAY_ID, DAY.DAYNUMBER, NORMSTOCKAMOUNT.AMOUNT, NORMSTOCKAMOUNT.PREVIOUSAMOUNT, " +
	        "NORMSTOCKAMOUNT.SYSTEMUSER_ID, NORMSTOCKAMOUNT.TIMESTAMP from NORMSTOCKAMOUNT, " +
	        "DAY where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
	        "and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ", getSession());

	    AmountPerDayPDHelper pdMaxOrderQty = new AmountPerDayPDHelper("insert into MAXORDERQUANTITY( PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, QUANTITY, PREVIOUSQUANTITY, SYSTEMUSER_ID," +
	     "TIMESTAMP) values (" + getParams(6) + ") ", "delete from MAXORDERQUANTITY where PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
	                                 "select MAXORDERQUANTITY.DAY_ID, DAY.DAYNUMBER, MAXORDERQUANTITY.QUANTITY, MAXORDERQUANTITY.PREVIOUSQUANTITY, " +
	                                 "MAXORDERQUANTITY.SYSTEMUSER_ID, MAXORDERQUANTITY.TIMESTAMP from MAXORDERQUANTITY, " +
	                                 "DAY where MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
	                                 "and MAXORDERQUANTITY.DAY_ID = DAY.DAY_ID ", getSession());


	    // po arrives typed as PersistentObject and must be a ProductListPerDistributionPoint, or
	    // this cast throws ClassCastException.
	    ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint)po;
	    int idx = 1;
	    if (createOperation){
	    	// Only the create path fetches an id; on store po must already carry the id of an
	    	// existing row.
	    	try {
	            id = getTableNextID(Transaction.getConnection(), "PRODUCTLISTPERDISTRIBPOINT");
	    	} 
	    	catch (Exception ex) {
	            // Any failure while fetching the next id is replaced by an SQLException with the
	            // localized msgFail_to_get_nextID text, so the caller sees that message rather
	            // than the original cause.
	            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	        }	 
	        // The id is set on po before the insert runs, so the helpers below and the caller both
	        // work with the new id.
	        po.setID(id);
	        stmt.setLong(idx++, po.getID());
	    }
	    // From here the 20 data values are bound in the column order shared by CREATE and STORE.
	    // On create idx starts at 2, so the distribution point goes to 2 and FREEQTYPERIOD to 21.
	    // On store idx starts at 1, so they go to 1 and 20, and the id goes to 21.
	    stmt.setLong(idx++, plpdp.getDistributionPoint().getID());
	    stmt.setLong(idx++, plpdp.getProduct().getID());
	    stmt.setLong(idx++, plpdp.getSizeDefinition().getID());
	    stmt.setLong(idx++, plpdp.getFinishingMethod().getID());
	    stmt.setShort(idx++, plpdp.getCountSequence());
	    stmt.setByte(idx++, plpdp.getOrderingMethod());
	    stmt.setInt(idx++, plpdp.getHolydayUsageFactor());
	    // The user id comes from the argument and the timestamp from the clock, so the values
	    // stored on po are not written.
	    stmt.setLong(idx++, sysUserID);
	    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	    stmt.setInt(idx++, plpdp.getFreeQtyFrequency());
	    stmt.setInt(idx++, plpdp.getContractPeriod());
	    stmt.setInt(idx++, plpdp.getProlongationPeriod());
	    stmt.setInt(idx++, plpdp.getCancelAdvancePeriod());
	    stmt.setInt(idx++, plpdp.getAdjustCircInventory());
	    stmt.setInt(idx++, plpdp.getDelQtyPrevYear());
	    stmt.setInt(idx++, plpdp.getPrevYear());
	    stmt.setInt(idx++, plpdp.getPlannedDelQtyCurrentYear());
	    // -999 marks an unset percentage, stored as NULL
	    if (plpdp.getDeliveryPercentage() != -999)
	    	stmt.setInt(idx++, plpdp.getDeliveryPercentage());
	    else
	    	stmt.setNull(idx++, Types.NUMERIC);
	    // The billing percentage follows the delivery percentage, in the same order as the
	    // DELIVERYPERCENTAGE and BILLINGPERCENTAGE columns, with the same null rule.
	    if (plpdp.getBillingPercentage() != -999)
	    	stmt.setInt(idx++, plpdp.getBillingPercentage());
	    else
	    	stmt.setNull(idx++, Types.NUMERIC);
	    stmt.setInt(idx++, plpdp.getFreeQtyPeriod());

	    // Store only: the id fills the last placeholder, the one in STORE's where clause.
	    if (createOperation == false)
	      stmt.setLong(idx++, po.getID());

	    // An update that changes no rows means the id no longer exists, and that is raised as
	    // NO_DATA_FOUND. A failed insert raises its own SQLException from executeUpdate.
	    int rows = stmt.executeUpdate();
	    if (createOperation == false && rows == 0)
	      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

	    // Norm stock amounts are written first, then maximum order quantities, both with the row's
	    // id. On create this is the id just assigned. The max order call passes an extra true flag
	    // that the norm stock call does not.
	    pdCountAmount.storeAll(Transaction.getConnection(), plpdp.getID(), plpdp.getAllAmounts());
	    pdMaxOrderQty.storeAll(Transaction.getConnection(), plpdp.getID(), plpdp.getAllMaxOrderQty(), true);
	  
	return id;
}	
  
  /**
   * Runs createOrStore in create mode and returns the id it assigned.
   */
  @Override
  public long create(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID)
    throws Exception {
	  return createOrStore(stmt, po, sysUserID, true);
    }

  /**
   * Runs createOrStore in store mode. A row that no longer exists surfaces as the NO_DATA_FOUND
   * SQLException.
   */
  @Override
  public void store(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID)
    throws Exception {
	  createOrStore(stmt, po, sysUserID, false);
    }

  /**
   * Returns fully loaded Product objects, not rows of this table. A product is included when it
   * has a row at the distribution point with at least one norm stock amount, and a customer
   * product list entry active today. That entry must match on finishing method and either on size
   * or through a size whose code is '*'. DISTINCT covers product id, count sequence and code
   * together, so a product whose rows have different count sequences appears once per sequence.
   */
  @Override
  public ArrayList getAllProductListPerDistributionPoint(long distributionpoint_id,
      boolean orderByCode)
      throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      try {
          String sqlStatement = "SELECT DISTINCT A.PRODUCT_ID" +
              " ,A.COUNTSEQUENCE,PRODUCT.CODE "
              +
              " FROM PRODUCTLISTPERDISTRIBPOINT A, PRODUCT, NORMSTOCKAMOUNT, PRODUCTLISTPERCUSTOMER, " +
              " DISTRIBUTIONPOINT, DEPARTMENT ,sizedefinition" +
              " WHERE A.DISTRIBUTIONPOINT_ID = ? AND " +
              " A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND " +
              " A.PRODUCTLISTPERDISTRIBPOINT_ID = NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID AND " +
              " A.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND " +
              " DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID AND " +
              " PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID AND " +
              " PRODUCTLISTPERCUSTOMER.PRODUCT_ID = A.PRODUCT_ID AND " +
              " PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = sizedefinition.sizedefinition_id and " +
              " (PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID or sizedefinition.code = '*') AND " +
              " PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID AND " +
              " ? between PRODUCTLISTPERCUSTOMER.DATEACTIVE AND PRODUCTLISTPERCUSTOMER.DATEINACTIVE ";
          // orderByCode sorts by product code; otherwise the list follows the count sequence.
          if ( orderByCode )
              sqlStatement = sqlStatement.concat(" order by PRODUCT.CODE");
          else
              sqlStatement = sqlStatement.concat(" order by A.COUNTSEQUENCE");

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, distributionpoint_id);
          // The second placeholder is today, so only customer product list entries active today
          // qualify.
          stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
          rs = stmt.executeQuery();
          al = new ArrayList(rs.getFetchSize());
          while (rs.next()) {
              long id = rs.getLong(1);
              Product prod = new Product(id);
              // genericLoadInfo runs once per result row, so every product costs one extra load.
              genericLoadInfo(prod);
              al.add(prod);
          }
      }
      catch (Exception e) {
          ExceptionHandlerServer.handle(e);
      }
      finally {
          DbUtils.close(rs, stmt);
      }
      return al;
  }

  /**
   * Same as the next overload with sortAndLoadProduct false, so products are returned with only
   * their id and code.
   */
  @Override
  public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date,
          boolean orders, boolean stockCounts, int [] allowedTypeOfMerch) throws ServerArchipelException {
      return getAllPLPDPForInternetOrder(distributionpointID, customerID, date, orders, stockCounts, allowedTypeOfMerch, false);
  }

  /**
   * Same as the full version with -1 passed for both language ids.
   */
  @Override
  public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date,
          boolean orders, boolean stockCounts, int [] allowedTypeOfMerch, boolean sortAndLoadProduct) throws ServerArchipelException {
      return getAllPLPDPForInternetOrder(distributionpointID, customerID, date, orders, stockCounts, allowedTypeOfMerch, sortAndLoadProduct, -1L, -1L);
  }


    /**
     * Looks up the row id for a distribution point, product and size, plus the finishing method
     * when finMethID is positive. With finMethID 0 or less any finishing method matches, and the
     * first row the database returns wins. Returns -1 when nothing matches, and also -1 if a
     * failure reaches the handler and it returns.
     */
    @Override
    public long getPLPDPID(long distrPointID, long productID, long sizeDefID, long finMethID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The finishing method condition and its fourth placeholder are added under the same
            // test that guards the fourth binding below, so the two must change together.
            final String sqlStatement = "select PRODUCTLISTPERDISTRIBPOINT_ID from"
                    + " PRODUCTLISTPERDISTRIBPOINT"
                    + " where DISTRIBUTIONPOINT_ID = ? " + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + (finMethID > 0 ? "and FINISHINGMETHOD_ID = ? " : "");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distrPointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);

            if (finMethID > 0) {
                stmt.setLong(4, finMethID);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the rows of the distribution point that can be ordered or counted on date. A row
     * qualifies when its product's merchandise type is in allowedTypeOfMerch, it has a standard
     * delivery line active on date, and it has a norm stock amount for the weekday of date. Each
     * row is tied to the customer's list entry for its exact size, or failing that for the special
     * size, and that entry must be active on date. Returns null without any query when both
     * stockCounts and orders are false.
     */
    @Override
    public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID,
            long customerID, Date date, boolean orders, boolean stockCounts, int[] allowedTypeOfMerch,
            boolean sortAndLoadProduct, long languageID1, long languageID2) throws ServerArchipelException {
        if (!stockCounts && !orders) {
            return null;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ProductListPerDistributionPoint> plpdpCol = null;
        // Caches the products loaded during this call by id, so a product shared by several rows
        // is loaded once. The cache is cleared in finally.
        Hashtable products = new Hashtable();

        // allowedTypeOfMerch must hold at least one value, since element 0 is read without a
        // check. The values become a literal list: {1, 3} gives "(1,3)".
        StringBuilder builderInClause = new StringBuilder("(" + allowedTypeOfMerch[0]);
        for (int i = 1; i < allowedTypeOfMerch.length; i++) {
            ABSUtil.concatenateStringsToStringBuilder(builderInClause,
                    new String[]{",", String.valueOf(allowedTypeOfMerch[i])});
        }
        ABSUtil.concatenateStringsToStringBuilder(builderInClause, new String[]{")"});

        String inClause = builderInClause.toString();
        try {
            // The special size id is read inside the try, so a failure there goes to the handler
            // like any query failure.
            long specialSizeID = this.pdSizeDefinition.getSizeStarID();
            // customerID, distributionpointID, specialSizeID and the merchandise list go into the
            // text as literals; only dates and the weekday are placeholders. COALESCE takes the
            // exact-size entry first and the special-size entry only when the first subquery finds
            // nothing. When both are null, the row drops out at the outer join on
            // productlistpercustomer_id. dayAmount sums the row's norm stock amounts for the same
            // weekday the second EXISTS requires.
            String sqlStatement = " select x.countsequence, x.orderingmethod, x.product_id, x.sizedefinition_id, x.finishingmethod_id, "
                    + "\n        l.productlistpercustomer_id, x.code, l.customcode, l.customdescription, "
                    + "\n        x.productlistperdistribpoint_id, x.dayAmount "
                    + "\n  from   productlistpercustomer l, "
                    + "\n        (select plpdp.countsequence, plpdp.orderingmethod, plpdp.product_id, plpdp.sizedefinition_id, "
                    + "\n                 plpdp.finishingmethod_id, "
                    + "\n                (coalesce ( "
                    + "\n                   (select a.productlistpercustomer_id "
                    + "\n                           from   productlistpercustomer a "
                    + "\n                           where  a.customer_id = " + customerID + " AND "
                    + "\n                                  a.product_id = plpdp.product_id AND "
                    + "\n                                  a.sizedefinition_id = plpdp.sizedefinition_id AND "
                    + "\n                                  a.finishingmethod_id = plpdp.finishingmethod_id "
                    + "\n                                  AND a.dateactive <= ? AND a.dateinactive >= ? "
                    + "\n                                  ) "
                    + "\n                  , "
                    + "\n                   (select b.productlistpercustomer_id "
                    + "\n                      from   productlistpercustomer b "
                    + "\n                      where  b.customer_id = " + customerID + " AND "
                    + "\n                             b.product_id = plpdp.product_id AND "
                    + "\n                             b.sizedefinition_id = " + specialSizeID + " AND "
                    + "\n                             b.finishingmethod_id = plpdp.finishingmethod_id "
                    + "\n                             AND b.dateactive <= ? AND b.dateinactive >= ? "
                    + "\n                              ) "
                    + "\n                  )) productlistpercustomer_id, "
                    + "\n                  product.code, plpdp.productlistperdistribpoint_id "
                    + "\n                  , (select SUM(NSA.AMOUNT) "
                    + "\n                          from   normstockamount nsa, day "
                    + "\n                          where  nsa.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id AND "
                    + "\n                                 nsa.day_id = day.day_id AND day.daynumber = ?) dayAmount "
                    + "\n          from   productlistperdistribpoint plpdp, product "
                    + "\n          where  plpdp.distributionpoint_id = " + distributionpointID + " AND "
                    + "\n                 plpdp.product_id = product.product_id AND "
                    + "\n                 product.TYPEOFMERCHANDISE in " + inClause + " AND "
                    + "\n                 exists (select sdl.standarddeliveryline_id "
                    + "\n                          from   standarddeliveryline sdl "
                    + "\n                          where  sdl.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id AND "
                    + "\n                                 sdl.dateactive <= ? AND sdl.dateinactive >= ?) AND "
                    + "\n                 exists (select nsa.productlistperdistribpoint_id "
                    + "\n                          from   normstockamount nsa, day "
                    + "\n                          where  nsa.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id AND "
                    + "\n                                 nsa.day_id = day.day_id AND day.daynumber = ?) "
                    + "\n ";

            // ordering method 1 = stock count, 2 = order
            if (stockCounts || orders) {
                // Both flags allow ordering methods 1 and 2, and a single flag allows only its own
                // method. With orders true and stockCounts false, only method 2 rows remain. The
                // filter is added inside the inner select, which is closed below.
                if (stockCounts && orders) {
                    sqlStatement = sqlStatement + " AND PLPDP.ORDERINGMETHOD in ( "
                            + 1 + ","
                            + 2 + ") ";
                } else if (orders) {
                    sqlStatement = sqlStatement + " AND PLPDP.ORDERINGMETHOD = "
                            + 2;
                } else {
                    sqlStatement = sqlStatement + " AND PLPDP.ORDERINGMETHOD = "
                            + 1;
                }
            }

            // Closes the inner select and excludes rows whose own size is the special size. The
            // outer query keeps a row only when its chosen customer entry belongs to customerID
            // and is active on date. ORDER BY 1 sorts on the count sequence.
            sqlStatement = sqlStatement + "             AND plpdp.sizedefinition_id != " + specialSizeID + ") x "
                    + "\n  WHERE l.productlistpercustomer_id = x.productlistpercustomer_id "
                    + "\n        AND l.customer_id = " + customerID + " " + "\n        "
                    + "AND l.dateactive <= ? AND l.dateinactive >= ? " + "\n  ORDER BY 1 ";

            stmt = con.prepareStatement(sqlStatement);

            // Ten placeholders in text order: four dates for the two COALESCE subqueries, the
            // weekday for dayAmount, two dates for the standard delivery line, the weekday for the
            // second EXISTS, and two dates for the outer customer entry check.
            int idx = 1;

            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            // ABSUtil.getABSDayOfWeek gives the number compared with DAY.DAYNUMBER. The same value
            // is bound for dayAmount and for the EXISTS test, so a row always has an amount for
            // the day it is summed over.
            stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);

            Product prod = new Product();
            rs = stmt.executeQuery();
            plpdpCol = new ArrayList(rs.getFetchSize());
            String description = null;
            String customCode = null;
            String customDescription = null;
            while (rs.next()) {
                // The id is column 10, not column 1, because the select begins with the count
                // sequence used for sorting.
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(10));
                plpdp.setCountSequence(rs.getShort(1));
                plpdp.setOrderingMethod(rs.getByte(2));
                plpdp.setProduct(new Product(rs.getLong(3)));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                plpdp.setPlpcID(rs.getLong(6));
                plpdp.getProduct().setCode(rs.getString(7));
                // The custom code and description come from the customer's list entry and are null
                // when none is set there.
                customCode = rs.getString(8);
                customDescription = rs.getString(9);

                // The amounts list holds one entry for the weekday of date, carrying the summed
                // norm stock amount; other weekdays are not loaded. If that day's amount is 6, the
                // list is a single AmountPerDay of 6 for that day.
                ArrayList amts = new ArrayList();
                AmountPerDay amountPerDay = new AmountPerDay(new Day(ABSUtil.getABSDayOfWeek(date)), 0);
                amountPerDay.setDayNumber((byte) ABSUtil.getABSDayOfWeek(date));
                amountPerDay.setAmount(rs.getInt(11));
                amts.add(amountPerDay);
                plpdp.setAllAmounts(amts);

                // With sortAndLoadProduct, the id-and-code Product is replaced by a fully loaded
                // instance shared by all rows of that product, with a description object of type
                // 'X' added.
                if (sortAndLoadProduct) {
                    // Keys are the boxed product ids. They match the prod.getID() values used on
                    // put, so a later row of the same product finds the cached instance.
                    prod = (Product) products.get(plpdp.getProduct().getID());
                    if (prod == null) {
                        prod = new Product(plpdp.getProduct().getID());
                        this.genericLoadInfo(prod);
                        // A newly loaded product takes the custom code if there is one. Its added
                        // description is the custom one, or else the product's description in
                        // languageID1, or in languageID2 when the first is missing. That
                        // description can still be null.
                        if (customCode != null) {
                            prod.setCode(customCode);
                        }
                        if (customDescription != null) {
                            prod.addDescription(new DescriptionObject('X', null, customDescription));
                        } else {
                            description = prod.getDescription(new Language(languageID1)) != null
                                    ? prod.getDescription(new Language(languageID1)).getDescription()
                                    : null;

                            if (description == null) {
                                description = prod.getDescription(new Language(languageID2)) != null
                                        ? prod.getDescription(new Language(languageID2)).getDescription()
                                        : null;
                            }

                            prod.addDescription(new DescriptionObject('X', null, description));
                        }

                        products.put(prod.getID(), prod);
                    }

                    // The current row's custom code and description are applied again to the
                    // shared product. The last row read for a product therefore decides its code,
                    // and each row with a custom description adds one more description object.
                    if (customCode != null) {
                        prod.setCode(customCode);
                    }

                    if (customDescription != null) {
                        prod.addDescription(new DescriptionObject('X', null, customDescription));
                    }

                    plpdp.setProduct(prod);
                }

                plpdpCol.add(plpdp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Clearing drops only the cache's references; the products stay attached to the
            // returned rows.
            products.clear();
            DbUtils.close(rs, stmt);
        }

        // Null when a failure reached the handler before the list was created and the handler
        // returned.
        return plpdpCol;
    }

    /**
     * Returns the highest count sequence at the distribution point. With no rows MAX yields SQL
     * NULL, which getInt reads as 0; 0 is also what remains after a handled failure.
     */
    @Override
    public int getMaxSequenceForDistributionPoint(long distributionpoint_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int maxSeq = 0;
        try {
            final String sqlStatement = "SELECT MAX(COUNTSEQUENCE) "
                    + " FROM PRODUCTLISTPERDISTRIBPOINT " + " WHERE DISTRIBUTIONPOINT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionpoint_id);

            rs = stmt.executeQuery();
            if (rs.next()) {
                maxSeq = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return maxSeq;

    }

    /**
     * Sums the norm stock amounts for day_id across every row of the same product at the same
     * distribution point, whatever their size and finishing method. po supplies only those two
     * ids. Two sizes with 5 and 3 for the day give 8. Returns 0 when nothing matches, and 0 if a
     * failure reaches the handler and it returns.
     */
    @Override
    public int getTotalAmountForDay(PersistentObject po, long day_id)
            throws ServerArchipelException {

        ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select a.AMOUNT" + " from PRODUCTLISTPERDISTRIBPOINT n,"
                    + " NORMSTOCKAMOUNT a " + " where n.productlistperdistribpoint_id= a.productlistperdistribpoint_id and "
                    + " n.PRODUCT_ID = ? " + "and n.DISTRIBUTIONPOINT_ID = ? " + "and a.DAY_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdp.getProduct().getID());
            stmt.setLong(2, plpdp.getDistributionPoint().getID());
            stmt.setLong(3, day_id);

            rs = stmt.executeQuery();
            int amount = 0;
            // Adding in Java rather than with SUM makes the empty case 0 directly instead of SQL
            // NULL.
            while (rs.next()) {
                amount = amount + rs.getInt(1);
            }

            return amount;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    /**
     * Returns the first row found for the product at the distribution point, with its plain
     * columns only; no per-day amounts are loaded. Size definition and finishing method do not
     * filter, so with several such rows the database decides which comes first. Returns null when
     * nothing matches.
     */
    @Override
    public PersistentObject getNormStockForDipAndProduct(long distributionpoint_id, long product_id)
            throws ServerArchipelException {
        ProductListPerDistributionPoint plpdp = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, "
                    + " SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTSEQUENCE,  "
                    + " HOLIDAYUSAGEFACTOR, ORDERINGMETHOD, " + " SYSTEMUSER_ID, TIMESTAMP"
                    + " from PRODUCTLISTPERDISTRIBPOINT " + " where PRODUCT_ID = ? "
                    + "and DISTRIBUTIONPOINT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, product_id);
            stmt.setLong(2, distributionpoint_id);

            rs = stmt.executeQuery();
            // The select lists HOLIDAYUSAGEFACTOR before ORDERINGMETHOD, unlike LOAD, and the
            // reads below follow this query's order, not LOAD's.
            if (rs.next()) {
                plpdp = new ProductListPerDistributionPoint();
                plpdp.setID(rs.getLong(1));
                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
                plpdp.setProduct(new Product(rs.getLong(3)));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                plpdp.setCountSequence(rs.getShort(6));
                plpdp.setHolydayUsageFactor(rs.getInt(7));
                plpdp.setOrderingMethod(rs.getByte(8));
                plpdp.setSystemUserID(rs.getLong(9));
                plpdp.setTimestamp(rs.getTimestamp(10));
            }

            return plpdp;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return plpdp;
    }

    /**
     * Returns the norm stock amount of the row matching all four ids. dayNo is compared with
     * NSA.DAY_ID, a day id, not with DAY.DAYNUMBER. Returns 0 when no amount exists or after a
     * handled failure.
     */
    @Override
    public int getNormStockAmount(long distrPointID, long productID, long sizeDefID, long finMethID, int dayNo)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select NSA.AMOUNT from PRODUCTLISTPERDISTRIBPOINT PLPDP, NORMSTOCKAMOUNT NSA where PLPDP.DISTRIBUTIONPOINT_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ? and PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = NSA.PRODUCTLISTPERDISTRIBPOINT_ID and NSA.DAY_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distrPointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);
            stmt.setLong(4, finMethID);
            stmt.setInt(5, dayNo);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    /**
     * Counts the standard delivery lines that refer to the row with id ID, whatever their dates.
     * COUNT returns one row even when nothing matches, giving 0.
     */
    @Override
    public int getNoOfDependentSDL(long ID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select COUNT(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, ID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }

            // Raised only when the count query returns no row at all; it goes to the handler, and
            // if the handler returns the method yields 0.
            throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;

    }

    /**
     * Finds the customer's row for product, size and finishing method that sorts first: lowest
     * department number, and within it highest distribution point number. The result carries a
     * distribution point, department and customer filled with number and description or name, plus
     * the current rental and free-of-charge quantities. Null when there is no such row.
     */
    @Override
    public ProductListPerDistributionPoint getLastPLPDP(long customerID, long productID, long sizeDefID, long finMethID)
            throws ServerArchipelException {
        String sqlStatement = "SELECT PRODUCTLISTPERDISTRIBPOINT_ID, B.DISTRIBUTIONPOINT_ID, "
                + " B.DISTRIBUTIONPOINTNUMBER, B.DESCRIPTION, "
                + " C.DEPARTMENT_ID, C.DEPARTMENTNUMBER, C.DESCRIPTION, "
                + " D.CUSTOMERNUMBER, D.NAME from "
                + " PRODUCTLISTPERDISTRIBPOINT A, DISTRIBUTIONPOINT B, DEPARTMENT C, CUSTOMER D where "
                + " A.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID and B.DEPARTMENT_ID = C.DEPARTMENT_ID and "
                + " D.CUSTOMER_ID = C.CUSTOMER_ID and C.CUSTOMER_ID = ? and "
                + " A.PRODUCT_ID = ? and A.SIZEDEFINITION_ID = ? and A.FINISHINGMETHOD_ID = ? "
                + " order by C.DEPARTMENTNUMBER, B.DISTRIBUTIONPOINTNUMBER DESC ";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProductListPerDistributionPoint lastPLPDP = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);
            stmt.setLong(4, finMethID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                lastPLPDP = new ProductListPerDistributionPoint(rs.getLong(1));

                DistributionPoint dp = new DistributionPoint(rs.getLong(2));
                dp.setDistributionPointNumber(rs.getLong(3));
                dp.setDescription(rs.getString(4));

                Department dept = new Department(rs.getLong(5));
                dept.setNumber(rs.getLong(6));
                dept.setDescription(rs.getString(7));

                // The customer object is built from the argument id; only its number and name come
                // from the query.
                Customer cust = new Customer(customerID);
                cust.setNumber(rs.getLong(8));
                cust.setName(rs.getString(9));

                dept.setCustomer(cust);
                dp.setDepartment(dept);
                lastPLPDP.setDistributionPoint(dp);
                // The quantities are fetched only for the one row that is returned, by two extra
                // lookups.
                lastPLPDP.setRentalQuantity(this.pdRentalQuantityAdjustment.getRentAmountPerPLPDip(lastPLPDP.getID()));
                lastPLPDP.setFreeOfChargeQuantity(
                        this.pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(lastPLPDP.getID()));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return lastPLPDP;
    }

    /**
     * Sets count sequences for the rows named in productParams; each entry's getI value is used as
     * the row id.
     */
    @Override
    public void changeCountSequenceForDistribPoint(PrdU[] productParams, int seq, boolean usePrevVal)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        String s;
        try {
            // One timestamp is shared by every update of the call, so all touched rows carry the
            // same time.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();

            // With usePrevVal, every row of the first product's distribution point whose sequence
            // is at least the absolute value of seq is moved by seq. A negative seq moves them
            // down. Otherwise each product gets its own
            // consecutive value.
            if (usePrevVal) {
                s = " update PRODUCTLISTPERDISTRIBPOINT "
                        + "   set COUNTSEQUENCE =  COUNTSEQUENCE  + ?, " + "    SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                        + "where    COUNTSEQUENCE >= ? "
                        + "and DISTRIBUTIONPOINT_ID = (select DISTRIBUTIONPOINT_ID from PRODUCTLISTPERDISTRIBPOINT "
                        + "where PRODUCTLISTPERDISTRIBPOINT_ID = ?) ";
            } else {
                s = " update PRODUCTLISTPERDISTRIBPOINT "
                        + "   set COUNTSEQUENCE = ?," + "    SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                        + "where    PRODUCTLISTPERDISTRIBPOINT_ID = ?  ";
            }

            // Prepared once and executed once per entry with fresh bindings.
            stmt = con.prepareStatement(s);
            if (!usePrevVal) {
                // Entries get consecutive values in array order: seq 5 with three entries sets 5,
                // 6 and 7. A null array updates nothing.
                for (int p = 0; (productParams != null) && (p < productParams.length); p++) {
                    int index = 1;
                    stmt.setInt(index++, seq + p);
                    stmt.setLong(index++, getSysUserID());
                    stmt.setTimestamp(index++, now);
                    stmt.setLong(index++, productParams[p].getI());

                    stmt.execute();
                }
            } else {
                // productParams must hold at least one entry here, since element 0 is read without
                // a check. The threshold is the absolute value of seq, so seq 3 moves rows at 3
                // and above up by 3, and seq -2 moves rows at 2 and above down by 2.
                stmt.setInt(1, seq);
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, now);
                stmt.setLong(4, Math.abs(seq));
                stmt.setLong(5, productParams[0].getI());

                stmt.execute();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * Works like the array overload, but each entry is resolved to a row through getPLPD using its
     * consumption point, product, size and finishing method. With usePrevVal, the distribution
     * point is the first entry's consumption point id, with no lookup.
     */
    @Override
    public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> productParams, int seq, boolean usePrevVal) throws ServerArchipelException {
        PreparedStatement stmt = null;

        try {

            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();
            String s = "";

            // With usePrevVal, every row of the first entry's consumption point whose sequence is
            // at least |seq| is shifted by seq. Example: seq = -2 moves rows at 2 and above down by two.
            // Otherwise each listed row gets its own id-based update.
            if (usePrevVal) {
                s = " update PRODUCTLISTPERDISTRIBPOINT "
                        +
                        "   set COUNTSEQUENCE =  COUNTSEQUENCE  + ?, " +
                        "    SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        "where    COUNTSEQUENCE >= ? " +
                        "and DISTRIBUTIONPOINT_ID = ? " ;

            } else {
                s = " update PRODUCTLISTPERDISTRIBPOINT " +
                        "   set COUNTSEQUENCE = ?, " +
                        "   SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        "where    PRODUCTLISTPERDISTRIBPOINT_ID = ?  ";
            }

            stmt = con.prepareStatement(s);

            if (!usePrevVal) {
                for (int p = 0; productParams != null && p < productParams.size(); p++) {
                    int index = 1;
                    stmt.setInt(index++, seq + p);
                    stmt.setLong(index++, getSysUserID());
                    stmt.setTimestamp(index++, now);

                    // getPLPD returns null when nothing matches, and then reading its id throws.
                    // That ends the loop at this entry and passes the failure to the handler,
                    // while the rows already updated by earlier entries stay changed in the
                    // transaction.
                    ProductListPerDistributionPoint plpd = getPLPD(productParams.get(p).getConsumptionPointID(), productParams.get(p).getProductID(), productParams.get(p).getSizeID(), productParams.get(p).getFinishingMethodID());
                    stmt.setLong(index++, plpd.getID());

                    stmt.execute();
                }
            } else {
                // A single update moves the whole range at once, so the entries after the first
                // are not read on this path.
                stmt.setInt(1, seq);
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, now);

                stmt.setLong(4,Math.abs(seq));
                stmt.setLong(5, productParams.get(0).getConsumptionPointID());

                stmt.execute();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Adds step to the count sequence of each row at distribution point dipID whose sequence is at
     * least beginSeq. The range is capped at endSeq unless endSeq is -1, which means no upper
     * bound. With beginSeq 4, endSeq -1 and step 1, rows at 4, 5 and 6 become 5, 6 and 7; with
     * endSeq 5 only 4 and 5 move, to 5 and 6.
     */
    @Override
    public void changeCountSequenceForDistribPoint(long dipID, int beginSeq, int endSeq, int step) throws Exception {

        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();
            String sqlStatement = "  update PRODUCTLISTPERDISTRIBPOINT "
                    +
                    "     set COUNTSEQUENCE = COUNTSEQUENCE + ?, "
                    +
                    "\t\t\t\t\tSYSTEMUSER_ID = ?, TIMESTAMP = ? "
                    +
                    "   where COUNTSEQUENCE >= ? "
                    +
                    (endSeq != -1 ? "     and COUNTSEQUENCE <= ? " : "")
                    +
                    "     and DISTRIBUTIONPOINT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setInt(index++, step);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, now);
            stmt.setInt(index++, beginSeq);
            // The upper-bound placeholder exists only when endSeq is not -1, so the distribution
            // point id lands at position 5 or 6.
            if (endSeq != -1) {
                stmt.setInt(index++, endSeq);
            }
            stmt.setLong(index++, dipID);

            stmt.execute();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Unlike the other sequence overloads, this one rethrows the failure after handing it
            // to the handler, so callers such as changeFinishingMethod see it.
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Locks every row of the distribution point with SELECT ... FOR UPDATE. The locks belong to
     * the current transaction and last until it commits or rolls back, even though the result set
     * is closed at once. A renumbering done afterwards in the same transaction therefore works on
     * rows no other session can change in between.
     */
    @Override
    public void selectWithLockCountSequenceForDistribPoint(long dipID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            Connection con = Transaction.getConnection();
            stmt = con.prepareStatement("select PRODUCTLISTPERDISTRIBPOINT_ID "
                                                                + "from PRODUCTLISTPERDISTRIBPOINT "
                                                                + "  where DISTRIBUTIONPOINT_ID = ? for update ");

            int index = 1;
            stmt.setLong(index, dipID);

            // The rows are never read; running the query is what takes the locks.
            rs = stmt.executeQuery();


        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Renumbers the rows at distribution point dipID whose sequence is at most maxSeq, in their
     * current order, to consecutive values starting at stepSeq. Sequences 2, 5 and 9 with maxSeq 9
     * and stepSeq 1 become 1, 2 and 3, while a row at 12 keeps its value. Gaps below maxSeq are
     * closed this way.
     */
    @Override
    public void changeCountSequenceForDistribPoint(long dipID, int maxSeq, int stepSeq)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();
            stmt = con.prepareStatement("select PRODUCTLISTPERDISTRIBPOINT_ID "
                                                                + "from PRODUCTLISTPERDISTRIBPOINT "
                                                                + "  where DISTRIBUTIONPOINT_ID = ? "
                                                                + "and COUNTSEQUENCE <=  ? order by COUNTSEQUENCE");

            stmt.setLong(1, dipID);
            stmt.setLong(2, maxSeq);

            rs = stmt.executeQuery();

            stmtUpd = con.prepareStatement(" "
                    + "  update PRODUCTLISTPERDISTRIBPOINT  "
                    + "    set COUNTSEQUENCE = ?,  "
                    + "    SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
                    + "    where PRODUCTLISTPERDISTRIBPOINT_ID = ? ");

            // stepSeq is the running next value and grows by one after each row, following the
            // ORDER BY of the select.
            while (rs.next()) {
                stmtUpd.setInt(1, stepSeq);
                stmtUpd.setLong(2, getSysUserID());
                stmtUpd.setTimestamp(3, now);
                stmtUpd.setLong(4, rs.getLong(1));

                stmtUpd.executeUpdate();
                stepSeq++;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (stmtUpd != null) {
                    stmtUpd.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     *
     * @param plpdpID1 - id of the first product list per dp pair
     * @param plpdpID2 - id of the second product list per dp pair
     * @return if successful update information, null otherwise
     * @throws ServerArchipelException
     */
    @Override
    public POUpdateInfo swapRows(long plpdpID1, long plpdpID2) throws ServerArchipelException {
        // Swaps without recording a web user. Only a positive id adds the WEBUSER_ID column, so -1
        // leaves that column as it is.
        return swapRows(plpdpID1, plpdpID2, -1);
    }

    /**
     *
     * @param plpdpID1 - id of the first product list per dp pair
     * @param plpdpID2 - id of the second product list per dp pair
     * @param webUserId - id of the logged web user
     * @return if successful update information, null otherwise
     * @throws ServerArchipelException
     */
    @Override
    public POUpdateInfo swapRows(long plpdpID1, long plpdpID2, long webUserId) throws ServerArchipelException {
        // Exchanges the count sequences of two rows in three updates. First the first row is
        // parked at -1. Then the second row takes the first row's old value, and finally the first
        // row takes the second row's old value, so the two rows never hold the same sequence at
        // the same moment. Rows at 3 and 7 pass through -1 and 7, then -1 and 3, and end as 7 and
        // 3.
        PreparedStatement stmt = null;
        POUpdateInfo po = null;

        try {

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            ProductListPerDistributionPoint plpdp1 = new ProductListPerDistributionPoint(plpdpID1);
            ProductListPerDistributionPoint plpdp2 = new ProductListPerDistributionPoint(plpdpID2);

            // Both current sequences are read before any update, because the first update
            // overwrites row one's value in the table.
            loadInfo(plpdp1);
            loadInfo(plpdp2);

            Connection con = Transaction.getConnection();
            String sqlStatement = " update PRODUCTLISTPERDISTRIBPOINT " +
                                  " set COUNTSEQUENCE = ?, " +
                                  "     SYSTEMUSER_ID = ?, " +
                                  "     TIMESTAMP = ? ";

            // WEBUSER_ID and its placeholder, ahead of the id, are added only for a positive
            // webUserId. Each of the three binding blocks below tests the same condition to keep
            // the positions right.
            if (webUserId > 0) {
                sqlStatement += " , WEBUSER_ID = ? ";
            }

            sqlStatement += " where PRODUCTLISTPERDISTRIBPOINT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            //Move the first row to -1 temporarily
            int idx = 1;
            // -1 is used as the parking value, so the first row's stored sequence is briefly -1
            // within this transaction.
            stmt.setShort(idx++, (short) -1);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, timestamp);
            if (webUserId > 0) {
                stmt.setLong(idx++, webUserId);
            }
            stmt.setLong(idx++, plpdpID1);
            stmt.execute();

            //Give the second row the first row's sequence
            idx = 1;
            stmt.setShort(idx++, plpdp1.getCountSequence());
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, timestamp);
            if (webUserId > 0) {
                stmt.setLong(idx++, webUserId);
            }
            stmt.setLong(idx++, plpdpID2);
            stmt.execute();

            //Give the first row the second row's sequence
            idx = 1;
            stmt.setShort(idx++, plpdp2.getCountSequence());
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, timestamp);
            if (webUserId > 0) {
                stmt.setLong(idx++, webUserId);
            }
            stmt.setLong(idx++, plpdpID1);
            stmt.execute();

            // The returned info carries the system user and the timestamp written to both rows.
            po = new POUpdateInfo(getSysUserID(), timestamp);

        } catch (Exception ex) {
            // The rollback undoes the whole transaction, including work the caller did before this
            // call, and null is returned if the handler returns.
            Transaction.rollback();
            po = null;
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

        return po;
    }

    /**
     * Returns the rows per distribution point of the customer for the given product and size
     * (and finishing method, when one is given).
     */
    @Override
    public ArrayList<ProductListPerDistributionPoint> getAllPLPDP(long customerID,
                                                                  long productID,
                                                                  long sizeDefinitionID,
                                                                  long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<ProductListPerDistributionPoint> resultArrayList = null;
        String sqlStatement = null;
        // The RELATEDLOANBILLING module changes the rental part of the query from one sum to
        // three. The placeholders bound and the columns read below branch on the same flag.
        boolean hasRelatedLoanBilling = AppServer.getInstance().hasModule("RELATEDLOANBILLING");
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        try {

            //Rental Quantity SQL
            String rentalQuantitySQL = !hasRelatedLoanBilling ?
                    "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and ADJUSTMENTDATE <= ? ), " : //All rental adjustments up to today
                    "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and RENTALQTYADJUSTMENT.ORIGIN <> 2 and ADJUSTMENTDATE <= ? ), " +  //Rental adjustments not related to loans, up to today
                            "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and RENTALQTYADJUSTMENT.ORIGIN = 2 and RENTALQTYADJUSTMENT.DELIVERYVARIATIONS_ID is null and ADJUSTMENTDATE <= ? ), " + //Loan adjustments without a delivery, up to today
                            "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT, DELIVERYVARIATIONS where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and RENTALQTYADJUSTMENT.ORIGIN = 2 and RENTALQTYADJUSTMENT.DELIVERYVARIATIONS_ID = DELIVERYVARIATIONS.DELIVERYVARIATIONS_ID and DELIVERYVARIATIONS.DELIVERYDATE <= ? ), "; //Loan adjustments whose delivery date is up to today

            // Placeholder counts differ by case. Without the module and with finishingMethodID 0
            // there are six: one rental date, the on-site date, the free-of-charge date, customer,
            // product and size. With the module and a finishing method there are nine.
            sqlStatement = "select PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, " +
                    "DIP.DESCRIPTION, DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, PLPDP.COUNTSEQUENCE, PLPDP.HOLIDAYUSAGEFACTOR, " +
                    "PLPDP.ORDERINGMETHOD, " +
                    rentalQuantitySQL +
                    "PLPDP.FINISHINGMETHOD_ID, DIP.ACTIVE, DEP.ACTIVE, ( select coalesce(sum(QUANTITY),0) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and INVENTORYDATE <= ? ), ( select coalesce(sum(QUANTITY),0) from FREEOFCHARGEADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and ADJUSTMENTDATE <= ? ) from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP where PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? " +
                    (finishingMethodID > 0 ? "and PLPDP.FINISHINGMETHOD_ID = ? " : "");

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, today);     //----- RENTALQUANTITY

            if (hasRelatedLoanBilling) {
                stmt.setDate(idx++, today); //----- RENTALQUANTITY (loans without delivery)
                stmt.setDate(idx++, today); //----- RENTALQUANTITY (loans with delivery)
            }

            stmt.setDate(idx++, today); //----- OnSite Quantity
            stmt.setDate(idx++, today); //----- Free Of Charge Quantity

            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);

            if (finishingMethodID > 0) {
                stmt.setLong(idx++, finishingMethodID);
            }

            rs = stmt.executeQuery();

            resultArrayList = new ArrayList<ProductListPerDistributionPoint>(rs.getFetchSize());
            while (rs.next()) {
                idx = 1;
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
                // Product and size are taken from the arguments rather than read back, since the
                // query filters on exactly those ids.
                plpdp.setProduct(new Product(productID));

                plpdp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));

                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                plpdp.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
                plpdp.getDistributionPoint().setDescription(rs.getString(idx++));

                plpdp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
                plpdp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
                plpdp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));

                plpdp.setCountSequence(rs.getShort(idx++));
                plpdp.setHolydayUsageFactor(rs.getInt(idx++));
                plpdp.setOrderingMethod(rs.getByte(idx++));

                // With the module the three sums are added into one rental quantity: 10 from
                // adjustments outside loans, 2 from loans without a delivery and 3 from loans with
                // a delivery dated up to today give 15.
                if (!hasRelatedLoanBilling) {
                    plpdp.setRentalQuantity(rs.getInt(idx++));
                } else {
                    plpdp.setRentalQuantity(rs.getInt(idx++)+
                                                rs.getInt(idx++) +
                                                    rs.getInt(idx++));
                }

                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));

                // An active flag is true only for the exact value "Y"; null or any other value
                // gives false.
                plpdp.getDistributionPoint().setActive(("Y".equals(rs.getString(idx++))));
                plpdp.getDistributionPoint().getDepartment().setActive("Y".equals(rs.getString(idx++)));

                plpdp.setOnSiteQuantity(rs.getInt(idx++));
                plpdp.setFreeOfChargeQuantity(rs.getInt(idx++));
                resultArrayList.add(plpdp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     * Maps a sort or filter property to a column expression. The aliases D, DP, P, SD and FM must
     * exist in the query that uses the result, while distributionPoint maps to the unqualified
     * DISTRIBUTIONPOINT_ID. An unknown name raises IllegalArgumentException, and a null property
     * raises NullPointerException at equals.
     */
    @Override
    public String getDBColumnByProperty(String property) {

        if (property.equals("distributionPoint")) {
            return "DISTRIBUTIONPOINT_ID";
        } else if (property.equals("departmentNumber")) {
            return "D.DEPARTMENTNUMBER";
        } else if (property.equals("distributionPointNumber")) {
            return "DP.DISTRIBUTIONPOINTNUMBER";
        } else if (property.equals("product")) {
            return "P.CODE";
        } else if (property.equals("sizeDefinition")) {
            return "SD.CODE";
        } else if (property.equals("finishingMethod")) {
            return "FM.CODE";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Builds one record per product for the distribution point and day id. Each record is a list
     * of legacy product code, product code, description and norm stock amount, in that order.
     * Products qualify through a customer product list entry active today, matched on finishing
     * method and on size or through a size with code '*'. Rows are sorted by product code, size
     * code and finishing method code.
     */
    @Override
    public ArrayList getAllProductsForExportToEasyMobiDik(long distributionpoint_id, int day_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            getSession().getCurrentLanguage().getID();
            String sqlStatement = "SELECT DISTINCT A.PRODUCT_ID ,PRODUCT.LEGACYPRODUCTCODE,PRODUCT.CODE,"
                    + PersistenceDelegate.getCFsDescriptionSubSelect("product.PRODUCT_ID", "PRODUCT") +
                    ", S2.CODE, F.CODE,NORMSTOCKAMOUNT.AMOUNT FROM PRODUCTLISTPERDISTRIBPOINT A, PRODUCT, NORMSTOCKAMOUNT, PRODUCTLISTPERCUSTOMER, DISTRIBUTIONPOINT, DEPARTMENT ,SIZEDEFINITION S, FINISHINGMETHOD F, SIZEDEFINITION S2 WHERE A.DISTRIBUTIONPOINT_ID = ? AND NORMSTOCKAMOUNT.DAY_ID = ?"
                    + " and A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.PRODUCTLISTPERDISTRIBPOINT_ID = NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID"
                    + " AND A.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND "
                    + "DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID AND PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID AND PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
                    +
                    "= A.PRODUCT_ID AND PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND A.SIZEDEFINITION_ID = S2.SIZEDEFINITION_ID AND PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID "

                    +
                    "AND (PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID or S.CODE = '*') AND PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID AND "
                    +
                    "? between PRODUCTLISTPERCUSTOMER.DATEACTIVE AND PRODUCTLISTPERCUSTOMER.DATEINACTIVE order by PRODUCT.CODE,S2.CODE, F.CODE ";

            stmt = con.prepareStatement(sqlStatement);
            // The current language id is bound at position 1, ahead of the distribution point, the
            // day id and today. This assumes the placeholder of the sub-select from
            // getCFsDescriptionSubSelect comes first in the text.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, distributionpoint_id);
            stmt.setInt(3, day_id);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            ArrayList record;
            long prevProductID = 0;

            // Only the first row of each product is exported
            while (rs.next()) {
                long id = rs.getLong(1);
                // A record starts only when the product id differs from the previous row's. For a
                // product whose rows arrive together, only the first is kept, the one with the
                // lowest size code and then finishing method code. prevProductID starting at 0
                // lets the first row through unless a product id is 0.
                if (id != prevProductID) {

                    prevProductID = id;
                    record = new ArrayList();

                    record.add(rs.getString(2));
                    record.add(rs.getString(3));
                    record.add(rs.getString(4));
                    // Column 7 is the amount. Columns 5 and 6, the size and finishing method
                    // codes, only affect the order.
                    record.add(rs.getInt(7));
                    al.add(record);

                }
            }

            return al;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Moves the rows of product productID at distribution point dipID from sourceFinMethID to
     * destinationFinMethID; when sizeID equals sizeStarID, the size filter is dropped and every
     * size moves. For each row it can zero and re-create the rental and on-site quantities, make
     * room in the count sequences, and create the new row. It then closes the old row's current
     * and future standard delivery lines, copying the current one with its temporary stops onto
     * the new row. Returns a two-element list of rows moved and rows skipped because of a
     * duplicate index.
     */
    @Override
    public ArrayList changeFinishingMethod(long dipID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, String destinationFinMethCode, long sizeStarID, long plpcOldID, long plpcNewID, long reasonCodeID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null; // for searching the ProductListPerDistributionPointID with the selected finishing method
        PreparedStatement stmtSDL = null; // for searching the corresponding StandardDeliveryLines
        PreparedStatement stmtUpd = null;
        PreparedStatement stmtUpdSDL = null; // for closing current SDLs (set DateInactive = yesterday)
        PreparedStatement stmtMax = null;
        PreparedStatement stmtDelStop = null;
        PreparedStatement stmtRentStop = null;
        ResultSet rs = null;
        ResultSet rsSDL = null;
        ResultSet rsMax = null;
        ResultSet rsStop = null;
        int countUpdated = 0;
        int countNotUpdated = 0;
        ArrayList result = null;
        // Resource bundle for the reference text written on the on-site adjustments.
        ABSResourceBundle resPLPC = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        try {
            // Without the size condition, every size of the product with the source finishing
            // method is selected.
            String sqlStatement = "select plpdp.productlistperdistribpoint_id " +
                    "from productlistperdistribpoint plpdp " +
                    "where plpdp.distributionpoint_id = ? and " +
                    "		plpdp.product_id = ? and " +
                    ((sizeID != sizeStarID) ? "		plpdp.sizedefinition_id = ? and " : "") +
                    "		plpdp.finishingmethod_id = ?";
            stmt = conn.prepareStatement(sqlStatement);
            // Scroll-insensitive so the result can be rewound with beforeFirst after its first row
            // has been probed. It matches lines active on the given date or starting after it,
            // that is, current and future lines.
            stmtSDL = conn.prepareStatement("select standarddeliveryline_id " +
                    "  from standarddeliveryline " +
                    "where productlistperdistribpoint_id = ? and " +
                    "		productlistpercustomer_id = ? and " +
                    "		(? between dateactive and dateinactive or ? < dateactive)",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            stmtUpdSDL = conn.prepareStatement("update standarddeliveryline " +
                    "set dateinactive = ?, " +
                    "systemuser_id = ?, " +
                    "timestamp = ? " +
                    "where standarddeliveryline_id = ?");
            stmtDelStop = conn.prepareStatement("select t.temporarydeliverystop_id " +
                    " from temporarydeliverystop t where t.standarddeliveryline_id = ?");
            stmtRentStop = conn.prepareStatement("select t.temporaryrentstop_id " +
                    " from temporaryrentstop t where t.standarddeliveryline_id = ?");
            // The size placeholder exists only when sizeID differs from sizeStarID, so i moves
            // past it only in that case.
            int i = 1;
            stmt.setLong(i++, dipID);
            stmt.setLong(i++, productID);
            if (sizeID != sizeStarID)
                stmt.setLong(i++, sizeID);
            stmt.setLong(i++, sourceFinMethID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each row gets its own try, so a duplicate index error skips only that row while
                // any other failure ends the loop.
                try {
                    long plpdipOldID = rs.getLong(1);
                    ProductListPerDistributionPoint plpdip = new ProductListPerDistributionPoint(plpdipOldID);
                    // The full row is loaded, so the object later passed to create carries the old
                    // row's data with only the finishing method replaced.
                    loadInfo(plpdip);
                    // Both quantities stay 0 when reasonCodeID is 0 or less, and then no
                    // adjustment is written on either row.
                    int qty = 0, onSiteQty = 0;
                    // If the RQA-table must be updated with negative RQA's
                    if (reasonCodeID > 0) {
                        qty = pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdipOldID);
                        onSiteQty = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdipOldID, new java.sql.Date(System.currentTimeMillis()));
                    }


                    // insert negative rqa to completely zero the current ProductListPerDistributionPoint
                    if (qty > 0) {
                        RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                        rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdipOldID));
                        rqa.setReasonCode(new ReasonCode(reasonCodeID));
                        rqa.setQuantity(-qty);
                        rqa.setQuantityFirstDelivery(-qty); // set quantity first delivery to the same value
                        rqa.setQualityGrade(null);
                        rqa.setSampleItem(false); // set sample item to false
                        // ABSUtil.getABSMaxDate is used as the expiration date here and on the
                        // matching positive adjustment below, so both adjustments have the same
                        // lifetime.
                        rqa.setExpirationDate(ABSUtil.getABSMaxDate());
                        rqa.setSalesPrice(null);
                        rqa.setSalesItem(false); // set sales item to false
                        rqa.setToBeMounted(false); // set to be mounted to false
                        rqa.setStartService(false); // set start service to false
                        rqa.setAutoBillOnExpirationDate(false); // set auto bill on expiration date to false
                        rqa.setAutoProcessed(false); // set auto processed to false
                        rqa.setSalesEmployee2(null);
                        rqa.setMountingOrder(null);
                        rqa.setOrigin(0); // set origin to 0
                        genericCreate(rqa);
                    }
                    // On-site quantities move whenever they are non-zero, negative ones included,
                    // while rental quantities move only when positive. An on-site quantity of -2
                    // gives +2 on the old row and -2 on the new one.
                    if (onSiteQty != 0) {
                        OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
                        osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpdipOldID));
                        // The reference is the bundle text msgChangeFM_to passed through
                        // ABSUtil.substr with 29 minus the code's length, then a space and the
                        // destination code. For a four-character code, the length argument is 25.
                        osia.setReference(ABSUtil.substr(resPLPC.getString("msgChangeFM_to"), 29 - destinationFinMethCode.length()) + " " + destinationFinMethCode);
                        osia.setQuantity(-onSiteQty);
                        osia.setOrigin(1);
                        genericCreate(osia);
                    }

                    /*
                    The finishing method of this PLPDP changes, so the CountSequences in this DP change too
                    */
                    changeCountSequenceForDistribPoint(dipID, plpdip.getCountSequence(), -1, 1);

                    // change the finishing method ...
                    plpdip.setFinishingMethod(new FinishingMethod(destinationFinMethID));

                    // create a new PLPDP with the new finishing method. If it already exists, no quantities are moved
                    long plpdipNewID;
                    // The sequence shift just done takes the old row's own position: with the old
                    // row at 4, rows at 4, 5 and 6 become 5, 6 and 7, and the new row is created
                    // with 4, directly before it. If the new row already exists, the exception is
                    // caught below and the delivery lines are still closed and copied.
                    try {
                        plpdipNewID = create(plpdip, false);
                        // insert positive rqa to completely restore the quantity of the new ProductListPerDistributionPoint
                        if (qty > 0) {
                            RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                            rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdipNewID));
                            rqa.setReasonCode(new ReasonCode(reasonCodeID));
                            rqa.setQuantity(qty);
                            rqa.setQuantityFirstDelivery(qty); // set quantity first delivery to the same value
                            rqa.setQualityGrade(null);
                            rqa.setSampleItem(false); // set sample item to false
                            rqa.setExpirationDate(ABSUtil.getABSMaxDate());
                            rqa.setSalesPrice(null);
                            rqa.setSalesItem(false); // set sales item to false
                            rqa.setToBeMounted(false); // set to be mounted to false
                            rqa.setStartService(false); // set start service to false
                            rqa.setAutoBillOnExpirationDate(false); // set auto bill on expiration date to false
                            rqa.setAutoProcessed(false); // set auto processed to false
                            rqa.setSalesEmployee2(null);
                            rqa.setMountingOrder(null);
                            rqa.setOrigin(0); // set origin to 0
                            genericCreate(rqa);
                            // it's necessary to update the future rqa
                            pdRentalQuantityAdjustment.updateFutureRQA(plpdipOldID, plpdipNewID);
                        }
                        if (onSiteQty != 0) {
                            OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
                            osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpdipNewID));
                            osia.setReference(ABSUtil.substr(resPLPC.getString("msgChangeFM_to"), 29 - destinationFinMethCode.length()) + " " + destinationFinMethCode);
                            osia.setQuantity(onSiteQty);
                            osia.setOrigin(1);
                            genericCreate(osia);
                            // it's necessary to update the future OnSiteAdjustment
                            pdOnSiteInventoryAdjustment.updateFutureOSIA(plpdipOldID, plpdipNewID);
                        }
                    } catch (UniqueConstrainedException ux) {
                        // the PLPDP with the new finishing method already exists
                    }

                    //Also disable all standard delivery lines after updating the finishing method

                    // first retrieve the current and future StandardDeliveryLine ID's of the old PLPDP
                    stmtSDL.setLong(1, plpdipOldID);
                    // The old row's lines are first searched under plpcOldID; placeholders 3 and 4
                    // both get today.
                    stmtSDL.setLong(2, plpcOldID);
                    stmtSDL.setDate(3, new java.sql.Date(System.currentTimeMillis()));
                    stmtSDL.setDate(4, new java.sql.Date(System.currentTimeMillis()));
                    rsSDL = stmtSDL.executeQuery();
                    // When nothing is found and existsSizeStarForProductListPerCustomer returns 2,
                    // the search is repeated with the id plpcForSizeStar holds after the check.
                    // Any other result leaves the empty result in place.
                    if (!rsSDL.next()) {
                        // no results found for original ProductListPerCustomer.
                        // try it again for the size star root
                        ProductListPerCustomer plpcForSizeStar = new ProductListPerCustomer(plpcOldID);
                        genericLoadInfo(plpcForSizeStar);
                        long exists = pdProductListPerCustomer.existsSizeStarForProductListPerCustomer(plpcForSizeStar, new java.sql.Date(System.currentTimeMillis()));
                        if (exists == 2L) {
                            // replace plpc ID by the size star root ID
                            stmtSDL.setLong(2, plpcForSizeStar.getID());
                            rsSDL = stmtSDL.executeQuery();
                        }
                    }
                    // Rewinds past the row consumed by the probing next call. On a freshly re-run
                    // result set the cursor is already before the first row, so the call changes
                    // nothing.
                    rsSDL.beforeFirst();
                    //now we have a list of SDL of plpcs with the old finishing method
                    while (rsSDL.next()) {
                        //retrieve current standard deliveryline
                        long sdlOldID = rsSDL.getLong(1);
                        // The old line is loaded in full so it can serve as the template for the
                        // new line.
                        StandardDeliveryLine sdl = new StandardDeliveryLine(sdlOldID);
                        genericLoad(sdl);
                        //get yesterday date
                        java.sql.Date yesterday = ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -1);

                        //If the new SDL will insert with dateactive -> current date
                        //then the old SDL should be set 1 day in the past
                        stmtUpdSDL.setDate(1, yesterday); // dateinactive 
                        // The user written here is the session's system user profile id, where the
                        // other updates of this class use getSysUserID.
                        stmtUpdSDL.setLong(2, getSession().getSysUserProfile().getID()); // set SYSUSER_ID of current user
                        stmtUpdSDL.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                        stmtUpdSDL.setLong(4, sdlOldID);
                        // Every matched line, current or future, is closed as of yesterday. Only a
                        // line active today is copied, so a future line ends without a
                        // replacement.
                        stmtUpdSDL.executeUpdate();

                        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
                        // The dates tested are those loaded into sdl before the update, so closing
                        // the line in the table just before does not change this check.
                        if ((ABSUtil.compareSQLDates(sdl.getDateActive(), today) <= 0) &&
                                (ABSUtil.compareSQLDates(today, sdl.getDateInactive()) <= 0)) {

                            //The new sdl starts today and gets copies of the temporary stops of the old one
                            sdl.setProductListPerDistrPoint(plpdip);
                            // The same sdl object, with plpdip, the new customer entry and dates
                            // from today to the maximum date, is stored as a new line. It then
                            // becomes the parent of the copied stops.
                            sdl.setProductListPerCustomerID(plpcNewID);
                            sdl.setDateActive(new java.sql.Date(System.currentTimeMillis()));
                            sdl.setDateInactive(ABSUtil.getABSMaxDate());
                            genericCreate(sdl);

                            //Checking for TemporaryDeliveryStops
                            stmtDelStop.setLong(1, sdlOldID);
                            rsStop = stmtDelStop.executeQuery();
                            while (rsStop.next()) {
                                long tmpDelStopId = rsStop.getLong(1);
                                TemporaryDeliveryStop tds = new TemporaryDeliveryStop(tmpDelStopId);
                                // Each stop is loaded, pointed at the new line and created as a
                                // new record; the original stops stay with the closed line.
                                genericLoad(tds);
                                tds.setStandardDeliveryLine(sdl);
                                tmpDelStopId = genericCreate(tds);
                            }
                            //Checking for TemporaryRentStops
                            stmtRentStop.setLong(1, sdlOldID);
                            rsStop = stmtRentStop.executeQuery();
                            while (rsStop.next()) {
                                long tmpRentStopId = rsStop.getLong(1);
                                TemporaryRentStop trs = new TemporaryRentStop(tmpRentStopId);
                                genericLoad(trs);
                                trs.setStandardDeliveryLine(sdl);
                                tmpRentStopId = genericCreate(trs);
                            }
                        }
                    }
                    // count successful updated
                    countUpdated++;
                } catch (Exception ex) {
                    // A duplicate index error counts the row as not updated and moves on. The
                    // changes already made for that row stay in the transaction.
                    if (ex instanceof SQLException) {
                        // Dup_Val_On_Index
                        int sqlError = ((SQLException) ex).getErrorCode();
                        if (sqlError == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
                            countNotUpdated++;
                            continue;
                        }
                    }
                    // something went wrong .. close all statements & resultsets and rethrow
                    // the exception
                    DbUtils.close(stmt);
                    if (stmtSDL != null)
                        stmtSDL.close();
                    if (stmtUpd != null)
                        stmtUpd.close();
                    if (stmtUpdSDL != null)
                        stmtUpdSDL.close();
                    if (rsMax != null)
                        rsMax.close();
                    if (stmtMax != null)
                        stmtMax.close();
                    if (stmtDelStop != null)
                        stmtDelStop.close();
                    if (stmtRentStop != null)
                        stmtRentStop.close();
                    // Any other error is rethrown after the statements are closed. The outer catch
                    // hands it to the handler, and the counts are not returned.
                    throw ex;
                }
            }

            // compose ArrayList to return number successful changes and unsuccessful changes
            result = new ArrayList(2);
            // Index 0 holds the rows moved and index 1 the rows skipped.
            result.add(Integer.valueOf(countUpdated));
            result.add(Integer.valueOf(countNotUpdated));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (rsSDL != null)
                    rsSDL.close();
                if (rsStop != null)
                    rsStop.close();
                if (stmtSDL != null)
                    stmtSDL.close();
                if (stmtUpd != null)
                    stmtUpd.close();
                if (stmtUpdSDL != null)
                    stmtUpdSDL.close();
                if (rsMax != null)
                    rsMax.close();
                if (stmtMax != null)
                    stmtMax.close();
                if (stmtDelStop != null)
                    stmtDelStop.close();
                if (stmtRentStop != null)
                    stmtRentStop.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }
    /**
     * Sums the rental adjustments dated up to lostDate per product and size, across all
     * distribution points of the customer, skipping adjustments of 0, and returns one partial
     * object per pair sorted by product code. Adjustments of 10 and -4 give 6, and a pair whose
     * adjustments cancel out still appears with 0. Returns null if a failure reaches the handler
     * and it returns.
     */
    @Override
    public ArrayList getLinesToRecordLostCustomer(long customerID, java.sql.Date lostDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList lines = new ArrayList();
        ProductListPerDistributionPoint plpdp;
        try {
            String sqlStatement = "select PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID, SUM(RQA.QUANTITY) " +
                    "from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT, PRODUCT, RENTALQTYADJUSTMENT RQA " +
                    "where " +
                    "PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                    "and DIP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                    "and DEPARTMENT.CUSTOMER_ID = ? " +
                    "AND RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND RQA.ADJUSTMENTDATE <= ? " +
                    "and PRODUCT.PRODUCT_ID = PLPDP.PRODUCT_ID " +
                    "and RQA.QUANTITY != 0 " +
                    "group by PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID " +
                    "order by PRODUCT.CODE";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, lostDate);
            rs = stmt.executeQuery();
            while (rs.next()) {
                plpdp = new ProductListPerDistributionPoint();
                plpdp.setProduct(new Product(rs.getLong(1)));
                plpdp.getProduct().setCode(rs.getString(2));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                // The sum is carried in the on-site quantity field, the only quantity set on these
                // objects.
                plpdp.setOnSiteQuantity(rs.getInt(4));
                lines.add(plpdp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * Maps each size definition id of the product at the distribution point to the number of rows
     * with that size: two rows of size A and one of size B give {A=2, B=1}. The map is empty when
     * there are none or after a handled failure.
     */
    @Override
    public Map<Long, Long> getProductAllSizesListPerDistributionPoint(long productID,
                                                                      long distributionpointID) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Long, Long> sizeDefDistributionPointMap = new HashMap<Long, Long>();
        try {
            String sqlStatement =
                    "SELECT SIZEDEFINITION_ID,count(*)  FROM PRODUCTLISTPERDISTRIBPOINT  "
                            + " WHERE DISTRIBUTIONPOINT_ID = ? AND PRODUCT_ID = ?  group by SIZEDEFINITION_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionpointID);
            stmt.setLong(2, productID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                sizeDefDistributionPointMap.put(rs.getLong(1), rs.getLong(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sizeDefDistributionPointMap;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sizeDefDistributionPointMap;
    }

    /**
     * True when at least one row exists for the product and size at the distribution point, with
     * any finishing method.
     */
    @Override
    public boolean existsProductListPerDistributionPoint(long productID, long sizeID,
                                                         long distributionpointID) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "SELECT count(*)  FROM PRODUCTLISTPERDISTRIBPOINT  "
                            + " WHERE DISTRIBUTIONPOINT_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);

            rs = stmt.executeQuery();

            if (!rs.next())
                return false;
            else
                return rs.getInt(1) > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Finds the max countsequence for the given distributionpoint
    @Override
    public short getMaxCountSequence(long distributionpointID) throws ServerArchipelException {
        // For a distribution point without rows MAX returns SQL NULL, which getShort reads as 0.
        // -1 comes only from a handled failure or a missing result row.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select max(p.countsequence) from productlistperdistribpoint p where p.distributionpoint_id = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpointID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            else
                return rs.getShort(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the finishing method of the first row the database returns for the distribution
     * point, product and size. The query has no ORDER BY, so with several finishing methods which
     * one comes first is not fixed. Returns -1 when none exists; only SQLException is caught here.
     */
    @Override
    public long getFirstFinishingMethod(long distribPointID, long productID, long sizeID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select plpd.finishingmethod_id from productlistperdistribpoint plpd where "
                    + "plpd.distributionpoint_id = ? and "
                    + " plpd.product_id = ? "
                    + "and plpd.sizedefinition_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);

            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            else
                return rs.getLong(1);
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Method getProductListPerDistributionPointForImportOrdersTVNO.
     * 
     * @param date
     * @param customerID
     * @param productID
     * @param sizeID
     * @return ProductListPerDistributionPoint
     * @throws ServerArchipelException 
     */
    @Override
    public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date date, long customerID, long productID, long sizeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ProductListPerDistributionPoint plpd = null;

        try {
            int idx1 = 1;
            // Takes the first row, ordered by department number, distribution point number and
            // finishing method code. It must have a standard delivery line active on date with at
            // least one standard delivery amount, and both its distribution point and department
            // must be active. Only the id, the finishing method with its code, and the
            // distribution point with its number and department number are filled.
            String sqlStatement =
                    "select " + "sdl.productlistperdistribpoint_id, \n" 
                    + "        plpd.finishingmethod_id, fm.code, \n"
                    + "        dip.distributionpoint_id, dip.distributionpointnumber, \n"
                    + "        dep.department_id, dep.departmentnumber \n from " + 
                    "standarddeliveryline sdl, productlistperdistribpoint plpd, finishingmethod fm \n" +
                    "      , department dep, distributionpoint dip \n" +
                    " where sdl.dateactive <= ? and sdl.dateinactive >= ? \n" +
                    "       and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id \n" +
                    "       and plpd.Product_Id = ? \n" +
                    "       and plpd.SizeDefinition_ID = ? \n" +
                    "       and plpd.finishingmethod_id = fm.finishingmethod_id \n" + 
                    "       and plpd.DistributionPoint_ID = dip.distributionpoint_id \n" +
                    "       and dip.active = 'Y' \n" + 
                    "       and dip.department_id = dep.department_id \n" + 
                    "       and dep.active = 'Y' \n" + 
                    "       and dep.customer_id = ? \n" + 
                    "       and exists (select sdla.day_id from standarddeliveryamount sdla where sdla.standarddeliveryline_id = sdl.standarddeliveryline_id) \n" + 
                    " order by dep.departmentnumber asc, dip.distributionpointnumber asc, fm.code asc ";

            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setDate(idx1++, date);
            stmt.setDate(idx1++, date);
            stmt.setLong(idx1++, productID);
            stmt.setLong(idx1++, sizeID);
            stmt.setLong(idx1++, customerID);
            
            //execute the statement
            rs = stmt.executeQuery();

            if (rs.next()) {
                idx1 = 1;
                plpd = new ProductListPerDistributionPoint(rs.getLong(idx1++)); //productlistperdistribpoint_id
                plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx1++))); //finishingmethod_id
                plpd.getFinishingMethod().setCode(rs.getString(idx1++)); //code
                plpd.setDistributionPoint(new DistributionPoint(rs.getLong(idx1++))); //distributionpoint_id
                plpd.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx1++));
                plpd.getDistributionPoint().setDepartment(new Department(rs.getLong(idx1++))); // dep.department_id
                plpd.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx1++));  // dep.departmentnumber
            } 
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return plpd;
        } 
        finally {
            DbUtils.close(rs, stmt);
        }
        return plpd;
    }

    /**
     * Method existsNormStockAmount.
     * 
     * @param distrPointID
     * @param dayID
     * @return boolean
     * @throws ServerArchipelException 
     */
    @Override
    public boolean existsNormStockAmount(long distrPointID, int dayID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
          // The amounts of all rows at the distribution point for the day id are summed, and true
          // means the total is non-zero. Amounts of 3 and -3 total 0 and give false, as does a day
          // with no amounts.
          String sqlStatement = " select plpd.distributionpoint_id, nsa.day_id,  sum(nsa.amount)\n" +
                                " from productlistperdistribpoint plpd, normstockamount nsa \n" +
                                " where plpd.distributionpoint_id = ? and \n" +
                                " plpd.productlistperdistribpoint_id = nsa.productlistperdistribpoint_id and \n" +
                                " nsa.day_id = ?" +
                                "   group by  plpd.distributionpoint_id, nsa.day_id";
          stmt = con.prepareStatement(sqlStatement);
          
          stmt.setLong(1, distrPointID);
          stmt.setInt(2, dayID);
          
          rs = stmt.executeQuery();
          if (rs.next()) {
            result = (rs.getLong(3) != 0);
          }
          
          return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
                DbUtils.close(rs, stmt);
        }
    }

    /**
     * Method existsStockCountScheduleAllocation.
     * 
     * @param dayID
     * @param customerID
     * @param distribuionPointID
     * @return boolean
     * @throws ServerArchipelException 
     */
    @Override
    public boolean existsStockCountScheduleAllocation(int dayID, long customerID, long distribuionPointID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            // Only the first schedule row is checked. The result is true when its replenishment
            // type is 1, and false for any other value or when no schedule of the customer covers
            // both the day and the distribution point.
            String sqlSCSCheck =  "select scs.replenishmenttype " +
                                  "  from stockcountschedule     scs, " +
                                  "       stockcountscheduleday  scsd, " +
                                  "       stockcountscheduledist scsdep " +
                                  " where scs.customer_id = ? " +
                                  "   and scs.stockcountschedule_id = scsd.stockcountschedule_id " +
                                  "   and scsd.day_id = ? " +
                                  "   and scsdep.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "   and scsdep.distributionpoint_id = ? ";

            stmt = con.prepareStatement(sqlSCSCheck);

            stmt.setLong(1, customerID);
            stmt.setInt(2, dayID);
            stmt.setLong(3, distribuionPointID);
            
            rs = stmt.executeQuery();

            if ((rs.next()) && (rs.getInt(1) == 1)) {
                return true;
            } else {
                return false;
            }	
       } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
           return false;
       } finally {
           DbUtils.close(rs, stmt);
       }
    }

    /**
     * Method getStockLines.
     * 
     * @param distrPointID
     * @param dayID
     * @param plantID
     * @param allocation
     * @return ArrayList
     * @throws ServerArchipelException
     */
   @Override
   public ArrayList getStockLines(long distrPointID, int dayID, long plantID, boolean allocation) throws ServerArchipelException
            
    {
        Connection con= Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtProd = null;
        PreparedStatement stmtSCS = null;
        ResultSet rs = null;
        ResultSet rsProd = null;
        ResultSet rsSCS = null;
        
        ArrayList lines = new ArrayList();
        
        Calendar cal = Calendar.getInstance();
        Date today = new Date(cal.getTimeInMillis());

        try {
            // Builds one line per row at the distribution point for the day id, ordered by count
            // sequence, with codes and current-language descriptions of product, size and
            // finishing method. With allocation, the quantity is the summed standard delivery
            // amount of lines active today. Without it, the quantity is the summed norm stock
            // amount for the day, and the row also needs a standard delivery line active today.
            String sqlStatement =
                " select plpd.productlistperdistribpoint_id, p.code, pd.description, \n" +
                "    sd.code, sdd.description, \n" +
                "    fm.code,  \n" + 
                "    fmd.description,  plpd.countsequence, " + 
                (allocation ? " sum(sda.amount), " : " sum(nsa.amount), ") +
                " p.product_id " + 
                " from productlistperdistribpoint plpd, " +
                (allocation ? " standarddeliveryline sdl, standarddeliveryamount sda, " : " normstockamount nsa, ") +
                "     product p\n" +
                "     left outer join product_desc pd on pd.product_id = p.product_id and pd.language_id = ?,\n" + 
                "     sizedefinition sd\n" +
                "     left outer join sizedefinition_desc sdd on sdd.sizedefinition_id = sd.sizedefinition_id and sdd.language_id = ?,\n" +
                "     finishingmethod fm \n" +
                "     left outer join finishingmethod_desc fmd on fmd.finishingmethod_id = fm.finishingmethod_id and fmd.language_id = ?\n" +
                " where plpd.distributionpoint_id = ? and \n" +
                " plpd.productlistperdistribpoint_id = " +
                ( allocation ? " sdl.productlistperdistribpoint_id and " +
                               "sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = ? and sdl.dateactive <= ? and sdl.dateinactive >= ? and " :
                               " nsa.productlistperdistribpoint_id and nsa.day_id = ? and ") +
                " p.product_id = plpd.product_id and\n" +
                " sd.sizedefinition_id = plpd.sizedefinition_id and\n" +
                " fm.finishingmethod_id = plpd.finishingmethod_id \n" +
                (allocation ? "" : " and  exists(select sdl.standarddeliveryline_id from standarddeliveryline sdl \n" +
                                   "   where sdl.productlistperdistribpoint_id = \n" +
                                   "   plpd.productlistperdistribpoint_id and  \n" +
                                   "   sdl.dateactive <= ? and \n" +
                                   "   sdl.dateinactive >= ? )") +
                " group by  \n" +
                "    plpd.productlistperdistribpoint_id, p.code, pd.description, \n" +
                "    sd.code, sdd.description, \n" +
                "    fm.code,  \n" + 
                "    fmd.description, plpd.countsequence, p.product_id \n" +
                " order by plpd.countsequence";

            // Both variants have seven placeholders in the same order: three language ids, the
            // distribution point, the day id and today twice. One binding block therefore serves
            // either form.
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, getSession().getCurrentLanguage().getID());        
            stmt.setLong(2, getSession().getCurrentLanguage().getID());        
            stmt.setLong(3, getSession().getCurrentLanguage().getID());        
            stmt.setLong(4, distrPointID);
            stmt.setInt(5, dayID);
            stmt.setDate(6, today);
            stmt.setDate(7, today);
            
            //execute the statement
            rs = stmt.executeQuery();
            
            // This is the checking for the product.
            // This is the excecution of the second query consisting of checking for different source plants of the same product.
            String sqlStatementProd = "select p.product_id\n" +
            "  from product p, productgroup pg, customeractivities ca, businessunit bu\n" +
            " where p.product_id = ?\n" +
            "   and p.productgroup_id = pg.productgroup_id\n" +
            "   and pg.activity_id = ca.activity_id\n" +
            "   and ca.processbusinessunit_id = bu.businessunit_id\n" +
            "   and ca.customer_id =\n" +
            "       (select d.customer_id\n" +
            "          from department d, distributionpoint dp\n" +
            "         where d.department_id = dp.department_id\n" +
            "           and dp.distributionpoint_id = ?)\n" +
            "   and bu.plant_id <> ?\n";
            // Prepared once, with the distribution point and plant bound once and the product id
            // bound per row. It finds the product when the customer's activity for the product's
            // group is processed by a business unit of a plant other than plantID.
            stmtProd=con.prepareStatement(sqlStatementProd);
            stmtProd.setLong(2,distrPointID);
            stmtProd.setLong(3,plantID);
            while (rs.next()) {
                StockLevelStruct stockLevel = new StockLevelStruct();
               
                stmtProd.setLong(1,rs.getLong(10));
                // The previous result of the product check is closed before the next execution.
                if (rsProd != null) rsProd.close();
                rsProd = stmtProd.executeQuery();
                // If any listed product is processed at another plant, the lines built so far are
                // dropped. A single line carrying status code 7 is returned in their place.
                if (rsProd.next()) {
                  stockLevel.setStatusCode(7l);
                  lines.clear();
                  lines.add(stockLevel);
                  return lines;
                }  
                
                stockLevel.setPlpdID(rs.getLong(1));
                stockLevel.setProductCode(rs.getString(2));
                stockLevel.setProductDescription(rs.getString(3));
                stockLevel.setSizeCode(rs.getString(4));
                stockLevel.setSizeDescription(rs.getString(5));
                stockLevel.setFMCode(rs.getString(6));
                stockLevel.setFMDescription(rs.getString(7));
                stockLevel.setCountSeq(rs.getLong(8));
                stockLevel.setDayNumber(dayID);
                stockLevel.setNormStockAmount(rs.getInt(9));
                
                
                lines.add(stockLevel);
            }

            return lines;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (rsProd != null) rsProd.close();
                if (stmtProd != null) stmtProd.close();
                if (rsSCS != null) rsSCS.close();
                if (stmtSCS != null) stmtSCS.close();                
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Method getProdsForSoilCount.
     * 
     * @param custID
     * @param distrPoint
     * @param langID
     * @param date
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getProdsForSoilCount(long custID, long distrPoint, long langID, Date date) throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;

        ArrayList list = new ArrayList();

        String sqlStatement = null;
        ProductListPerDistributionPoint plpdp = null;
        ProductListPerCustomer plpc = null;
        Product prod = null;
        SizeDefinition sd = null;
        ProductSize prodSize = null;
        DescriptionObject des = null;
        DistributionPoint dp = null;
        WashingProcess wp = null;
        
        try {
            // Selects the rows at the distribution point whose product is in the customer's list
            // with soil count method 1 or 3, active on date and matched on finishing method. The
            // size must match, or the entry is the '*' size and no active exact-size entry with
            // such a method exists. The theoretical weight is the product-size value, or the
            // product's value when that is 0.
            sqlStatement = 
                    "SELECT DISTINCT PLPD.PRODUCTLISTPERDISTRIBPOINT_ID,   PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" +
                    "  PLPD.PRODUCT_ID, P.CODE PRODUCTCODE,\n" +
                    "  P.TYPEOFMERCHANDISE, ( SELECT DESCRIPTION FROM     PRODUCT_DESC PD  WHERE     PD.PRODUCT_ID = PLPD.PRODUCT_ID AND PD.LANGUAGE_ID = ?  ) PRODUCTDESCRIPTION,  PLPD.SIZEDEFINITION_ID,\n" +
                    "  SD.CODE SIZECODE,  (   SELECT DESCRIPTION   FROM SIZEDEFINITION_DESC SDD   WHERE   SDD.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID AND SDD.LANGUAGE_ID = ?   ) SIZEDESCRIPTION,  PLPD.FINISHINGMETHOD_ID,  " + 
                    "  PLPC.DELAYEDEVENEXCHANGE, PLPC.DEEDELIVERYSCHEME_ID,\n" +
                    "  CASE PS.THEORETICALWEIGHT " + 
                    "   WHEN 0 THEN P.THEORETICALWEIGHT\n" +
                    "    ELSE PS.THEORETICALWEIGHT " + 
                    "  END THEORETICALWEIGHT,\n" +
                    "  WP.COLOR PRODUCTCOLOR, PLPD.COUNTSEQUENCE,\n" +
                    "  DP.DELIVERYPOINT_ID " + 
                    "  FROM\n" +
                    "  PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCTLISTPERCUSTOMER PLPC,\n" + 
                    "  PRODUCT P,  SIZEDEFINITION SD, PRODUCTSIZE PS, " +  
                    " WASHINGPROCESS WP,\n" +
                    "  DISTRIBUTIONPOINT DP WHERE\n" +
                    "  PLPC.CUSTOMER_ID = ? AND PLPD.DISTRIBUTIONPOINT_ID = ? " +
                    " AND PLPD.PRODUCT_ID = P.PRODUCT_ID \n" +
                    "  AND PLPD.PRODUCT_ID = PLPC.PRODUCT_ID \n" +
                    "  AND PLPD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" +
                    "  AND P.WASHINGPROCESS_ID = WP.WASHINGPROCESS_ID\n" +
                    "  AND P.PRODUCT_ID = PS.PRODUCT_ID\n" +
                    "  AND SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID\n" +
                    "  AND DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID\n" +
                    "  AND   (\n" +
                    "  PLPD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \n" +
                    "  OR     (    PLPC.SIZEDEFINITION_ID = (SELECT SIZEDEFINITION_ID FROM SIZEDEFINITION WHERE CODE = '*') \n" +
                    "    AND NOT EXISTS  \n" +
                    "      (  SELECT PLPC_1.PRODUCTLISTPERCUSTOMER_ID\n" +
                    "      FROM PRODUCTLISTPERCUSTOMER PLPC_1  \n" +
                    "      WHERE      PLPC_1.CUSTOMER_ID = PLPC.CUSTOMER_ID\n" +
                    "        AND PLPC_1.PRODUCT_ID =  PLPC.PRODUCT_ID \n" +
                    "        AND PLPC_1.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID \n" +
                    "        AND PLPC_1.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID \n" +
                    "        AND PLPC_1.DATEACTIVE <= ? \n" +
                    "        AND PLPC_1.DATEINACTIVE >= ? \n" +
                    "        AND PLPC_1.SOILCOUNTMETHOD IN (1, 3)\n" +
                    "      )    )   ) \n" +
                    "  AND PLPD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \n" +
                    "  AND PLPC.DATEACTIVE <= ? " + 
                    " AND PLPC.DATEINACTIVE >= ? " +
                    " AND PLPC.SOILCOUNTMETHOD IN (1, 3)  \nORDER BY  PLPD.COUNTSEQUENCE";

            // Eight placeholders: the language id twice for the descriptions, customer,
            // distribution point, the date twice for the NOT EXISTS check and twice for the
            // customer entry itself.
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, langID);
            stmt.setLong(2, langID);
            stmt.setLong(3, custID);
            stmt.setLong(4, distrPoint);
            stmt.setDate(5, date);
            stmt.setDate(6, date);
            stmt.setDate(7, date);
            stmt.setDate(8, date);
            
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Each result row builds fresh objects. The customer entry, product size, washing
                // process colour and delivery point are attached only as far as these columns fill
                // them.
                plpdp = new ProductListPerDistributionPoint(rs.getLong(1));
                plpc = new ProductListPerCustomer(rs.getLong(2));
                plpdp.setPlpcID(plpc.getID());
                prod = new Product(rs.getLong(3));
                prod.setCode(rs.getString(4));
                prod.setTypeOfMerchandise(rs.getInt(5));
                des = new DescriptionObject();
                des.setDescription(rs.getString(6));
                prod.addDescription(des);
                sd = new SizeDefinition(rs.getLong(7));
                sd.setCode(rs.getString(8));
                des = new DescriptionObject();
                des.setDescription(rs.getString(9));

                plpdp.setSizeDefinition(sd);
                plpdp.getSizeDefinition().addDescription(des);
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(10)));
                plpc.setDelayedEvenExchange(rs.getInt(11));
                plpc.setDeeDeliveryScheme(new DeliveryScheme(rs.getLong(12)));

                prodSize = new ProductSize();
                prodSize.setTheoreticalWeight(rs.getDouble(13));
                plpdp.setPLPC(plpc);
                plpdp.setProdSize(prodSize);
                wp = new WashingProcess();
                wp.setColor(rs.getString(14));
                prod.setWashingProcess(wp);
                plpdp.setProduct(prod);
                plpdp.setCountSequence(rs.getShort(15));
                
                // The distribution point object carries only its delivery point, not its own id.
                dp = new DistributionPoint();
                dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(16)));
                plpdp.setDistributionPoint(dp);
                list.add(plpdp);            
            }            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return list;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return list;
    } 

    /**
     * Method getSeqPLPDP_PDA.
     * 
     * @param dpID
     * @param productID
     * @param sizeDefinitionID
     * @param finishingMethodID
     * @return int
     * @throws ServerArchipelException
     */
    @Override
    public int getSeqPLPDP_PDA(long dpID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {

        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        String sqlStatement = null;
        try {

            // Returns the count sequence of the row matching all four ids, or 0 when there is none
            // or after a handled failure.
            sqlStatement = "select PLPDP.COUNTSEQUENCE " + 
                " from PRODUCTLISTPERDISTRIBPOINT PLPDP " +
                "where PLPDP.DISTRIBUTIONPOINT_ID =  ? and PLPDP.PRODUCT_ID = ? " + 
                "and PLPDP.SIZEDEFINITION_ID = ? " + 
                "and PLPDP.FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, dpID);
            stmt.setLong(2, productID);
            stmt.setLong(3,sizeDefinitionID);
            stmt.setLong(4,finishingMethodID);
            
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }
            
            return rs.getShort(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }    


  /**
   * Calls the stored procedure undstransfersoil with the 17 inputs in order and returns the
   * integer written to the 18th parameter. A failure is only logged through handleWithLogOnly and
   * then 0 is returned. A failure and a procedure result of 0 therefore look the same to the
   * caller.
   */
  @Override
  public int transferSoil(long custID, long productID, long sizeDefinitionID, long finishingMethodID, long distrPointID, long delPointID, long plpcID, long plpdID
  , int delayedEvenExchangeVal, long deeDelSchemeID, int typeMerc, int lichtFrameCount, int keyPadCount, int absUsedCount, long systemID, long currentDate, String currentTime)
      throws ServerArchipelException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      stmt = conn.prepareCall("{ call  undstransfersoil(?, ?, ?, ?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,? ) }");
      stmt.setLong(1, custID);
      stmt.setLong(2, productID);
      stmt.setLong(3, sizeDefinitionID);
      stmt.setLong(4, finishingMethodID);
      stmt.setLong(5, distrPointID);      
      stmt.setLong(6, delPointID);
      stmt.setLong(7, plpcID);
      stmt.setLong(8, plpdID);
      stmt.setInt (9, delayedEvenExchangeVal);
      stmt.setLong(10, deeDelSchemeID);
      stmt.setInt(11, typeMerc);
      stmt.setInt(12, lichtFrameCount);
      stmt.setInt(13, keyPadCount);
      stmt.setInt(14, absUsedCount);
      stmt.setLong(15, systemID);
      stmt.setLong(16, currentDate);
      stmt.setString(17, currentTime);
      // The out parameter is registered before execution so getInt(18) can read it afterwards.
      stmt.registerOutParameter(18, java.sql.Types.INTEGER);
      stmt.executeQuery();
      return (stmt.getInt(18));

    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    } finally {
      DbUtils.close(stmt);
    }
    return 0;
  }

  /**
   * Lists the rows of the distribution point that can be sequenced on the web. Every row with
   * ordering method 2 is included, and rows with ordering method 1 only when they have at least
   * one norm stock amount. Codes and descriptions in webUserLanguageId are attached, sorted by
   * count sequence. The list is created before the query runs, so it is null only when preparing
   * fails.
   */
  @Override
  public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ProductListPerDistributionPoint> data = null;
    String sqlStatement = null;
    try {
      sqlStatement =
      " SELECT plpd.productlistperdistribpoint_id, plpd.countsequence, plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id, \n" +
      "        p.code, (SELECT pd.description FROM product_desc pd WHERE pd.product_id = p.product_id AND pd.language_id = ?), \n" +
      "        s.code, (SELECT sd.description FROM sizedefinition_Desc sd WHERE sd.sizedefinition_id = s.sizedefinition_id AND sd.language_id = ?), \n" +
      "        fm.code, (SELECT fd.description FROM finishingmethod_desc fd WHERE fd.finishingmethod_id = fm.finishingmethod_id AND fd.language_id = ?) \n" +
      " FROM productlistperdistribpoint plpd, product p, sizedefinition s, finishingmethod fm\n" +
      " WHERE plpd.distributionpoint_id = ? \n" +
      "       AND plpd.product_id = p.product_id \n" +
      "       AND plpd.sizedefinition_id = s.sizedefinition_id \n" +
      "       AND plpd.finishingmethod_id = fm.finishingmethod_id \n" +
      "       AND ( (plpd.orderingmethod = 2) OR \n" +
      "            ((plpd.orderingmethod = 1) AND \n" +
      "             (EXISTS (SELECT 1 FROM normstockamount n WHERE n.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id))) ) \n" +
      " ORDER BY plpd.countsequence ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, webUserLanguageId);
      stmt.setLong(idx++, webUserLanguageId);
      stmt.setLong(idx++, webUserLanguageId);
      stmt.setLong(idx++, distributionPointId);

      data = new ArrayList<ProductListPerDistributionPoint>();
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
        plpdp.setCountSequence(rs.getShort(idx++));
        plpdp.setProduct(new Product(rs.getLong(idx++)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        
        plpdp.getProduct().setCode(rs.getString(idx++));
        plpdp.getProduct().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getSizeDefinition().setCode(rs.getString(idx++));
        plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getFinishingMethod().setCode(rs.getString(idx++));
        plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        data.add(plpdp);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;
  }

  // For laundry Orders
  @Override
  public ArrayList getAllProductForLaudryOrder(long distributionPointId, Date deliveryDate, long webUserID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList data = null;
    String sqlStatement = null;
    String laundryCode = "";
    try {
	    // The database code decides whether the query also returns the last ordered quantity. Only
	    // "BDE" adds that column and its two date placeholders.
	    laundryCode = AppServer.getInstance().getDatabaseCode();
	    
	    // Rows qualify when they have ordering method 2, their product, department and
	    // distribution point are active, and the merchandise type is allowed for both customer and
	    // web user. They also need a standard delivery line active on deliveryDate with an amount
	    // for its weekday, and an active customer entry. ORDERED sums the web order lines for
	    // deliveryDate. maxqtytodeliver takes the customer entry's value when it is neither null
	    // nor 0, else the product's, and null or 0 there gives 0. The average uses the plant's
	    // WEBWKSAVERAGEDELIVERY setting plus one.
	    sqlStatement =
	                   "SELECT wu.language_id, "
	                  +"       pldp.productlistperdistribpoint_id, "
	                  +"       pldp.product_id, "
	                  +"       pldp.sizedefinition_id, "
	                  +"       pldp.finishingmethod_id, "
	                  +"       p.code, "
	                  +"       (SELECT pd.description "
	                  +"          FROM product_desc pd "
	                  +"         WHERE pd.product_id = p.product_id "
	                  +"           AND pd.language_id = wu.language_id), "
	                  +"       sd.code, "
	                  +"       (SELECT sdd.description "
	                  +"          FROM sizedefinition_Desc sdd "
	                  +"         WHERE sdd.sizedefinition_id = sd.sizedefinition_id "
	                  +"           AND sdd.language_id = wu.language_id), "
	                  +"       fm.code, "
	                  +"       (SELECT fd.description "
	                  +"          FROM finishingmethod_desc fd "
	                  +"         WHERE fd.finishingmethod_id = fm.finishingmethod_id "
	                  +"           AND fd.language_id = wu.language_id), "
	                  +"       (SELECT SUM(WOL.QUANTITYORDERED) "
	                  +"          FROM WEBORDER WO, WEBORDERLINE WOL "
	                  +"         WHERE WO.DELIVERYDATE = ? "
	                  +"           AND WO.WEBORDER_ID = WOL.WEBORDER_ID "
	                  +"           AND WOL.DISTRIBUTIONPOINT_LINK_ID = PLDP.DISTRIBUTIONPOINT_ID "
	                  +"           AND WOL.PRODUCT_LINK_ID = PLDP.PRODUCT_ID "
	                  +"           AND WOL.SIZEDEFINITION_LINK_ID = PLDP.SIZEDEFINITION_ID "
	                  +"           AND WOL.FINISHINGMETHOD_ID = PLDP.FINISHINGMETHOD_ID "
	                  +"           AND WOL.QUANTITYORDERED IS NOT NULL) ORDERED, "
	                  +"       (select decode(PLPC.Maxqtytodeliver, "
	                  +"                      NULL, "
	                  +"                      decode(p.maxqtytodeliver, "
	                  +"                             NULL, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             p.maxqtytodeliver), "
	                  +"                      0, "
	                  +"                      decode(p.maxqtytodeliver, "
	                  +"                             NULL, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             p.maxqtytodeliver), "
	                  +"                      PLPC.Maxqtytodeliver) "
	                  +"          from ProductListPerCustomer PLPC "
	                  +"         Where PLPC.Customer_ID = wuc.CUSTOMER_ID "
	                  +"           And PLPC.Product_ID = PLDP.Product_ID "
	                  +"           And ((PLPC.SizeDefinition_ID = PLDP.SizeDefinition_ID) Or "
	                  +"               (PLDP.SizeDefinition_ID = "
	                  +"               (select sdstar.sizedefinition_id "
	                  +"                    from sizedefinition sdstar "
	                  +"                   where sdstar.code = '*'))) "
	                  +"           And PLPC.FinishingMethod_ID = PLDP.Finishingmethod_Id "
	                  +"           And PLPC.DateActive <= ? "
	                  +"           And PLPC.DateInactive >= ?) maxqtytodeliver, "
	                  +"(GetAverageDeliveryLastWeeks(DP.DISTRIBUTIONPOINT_ID, "  
	                  +"                                     p.product_id, "  
                      +"                                     sd.sizedefinition_id, "
                      +"                                     fm.finishingmethod_id, "
                      +"                                     ?," 
                      +"                                     (select ss.value + 1 "
                      +"                                      from systemsetting ss "
                      +"                                      where ss.plant_id = wu.plant_id "
                      +"                                        and upper(ss.name) = 'WEBWKSAVERAGEDELIVERY'),"
                      +"                                     wu.language_id)) averagedeliveryweeks "                    
                      +(laundryCode.equals("BDE") ? ",(Select nvl(WOL.QuantityOrdered, 0) "
                      +"          From WebOrder WO, WebOrderLine WOL "
                      +"         Where WO.DeliveryDate < ? "
                      +"           And WO.WebOrder_ID = WOL.WebOrder_ID "
                      +"           And WOL.Distributionpoint_Link_Id = PLDP.DISTRIBUTIONPOINT_ID "
                      +"           And WOL.Product_Link_Id = PLDP.PRODUCT_ID "
                      +"           And WOL.Sizedefinition_Link_Id = PLDP.SizeDefinition_ID "
                      +"           And WOL.FinishingMethod_ID = PLDP.Finishingmethod_Id "
                      +"           And WO.WebOrderNumber = "
                      +"               (Select Max(WO2.WebOrderNumber) "
                      +"                  From WebOrder WO2, Weborderline WOL2 "
                      +"                 Where WO2.DeliveryDate < ? "
                      +"                   And WO2.WebOrder_ID = WOL2.WebOrder_ID "
                      +"                   And WOL2.Distributionpoint_Link_Id = "
                      +"                       PLDP.DISTRIBUTIONPOINT_ID)) lastordered " : " ")
                      +"  FROM CUSTOMER                   C, "
                      +"       DEPARTMENT                 DEP, "
                      +"       DISTRIBUTIONPOINT          DP, "
                      +"       WEBUSERCUSTOMER            WUC, "
                      +"       WEBUSER                    WU, "
                      +"       CustomerInternetOptions    cio, "
                      +"       product                    p, "
                      +"       productlistperdistribpoint pldp, "
                      +"       standarddeliveryline       sdl, "
                      +"       standarddeliveryamount     sda, "
                      +"       sizedefinition             sd, "
                      +"       finishingmethod            fm "
                      +" WHERE WUC.WEBUSER_ID = WU.WEBUSER_ID "
                      +"   AND C.CUSTOMER_ID = WUC.CUSTOMER_ID "
                      +"   AND DEP.CUSTOMER_ID = WUC.CUSTOMER_ID "
                      +"   AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
                      +"   AND DEP.ACTIVE = 'Y' "
                      +"   AND DP.ACTIVE = 'Y' "
                      +"   AND P.ACTIVE = 'Y' "
                      +"   AND PLDP.ORDERINGMETHOD = 2 "
                      +"   AND DP.DISTRIBUTIONPOINT_ID = ? "
                      +"   and cio.customer_id = c.customer_id "
                      +"   and p.product_id = pldp.product_id "
                      +"   and sd.sizedefinition_id = pldp.sizedefinition_id "
                      +"   and fm.finishingmethod_id = pldp.finishingmethod_id "
                      +"   and pldp.distributionpoint_id = dp.distributionpoint_id "
                      +"   And ((cio.OrderLinen = 'Y' and wu.AccessNonGarments = 'Y' and "
                      +"       P.TypeOfMerchandise = 1) Or "
                      +"       (cio.OrderGarments = 'Y' and wu.AccessGarments = 'Y' and "
                      +"       P.TypeOfMerchandise = 2) Or "
                      +"       (cio.OrderSalesItems = 'Y' and wu.AccessSalesItems = 'Y' and "
                      +"       P.TypeOfMerchandise = 3)) "
                      +"   and sdl.productlistperdistribpoint_id = "
                      +"       pldp.productlistperdistribpoint_id "
                      +"   and sdl.dateactive <= ? "
                      +"   and sdl.dateinactive >= ? "
                      +"   and sda.standarddeliveryline_id = sdl.standarddeliveryline_id "
                      +"   and sda.day_id = ? "
                      +"   and Exists "
                      +" (select 1 "
                      +"          from ProductListPerCustomer PLPC "
                      +"         Where PLPC.Customer_ID = wuc.CUSTOMER_ID "
                      +"           And PLPC.Product_ID = PLDP.Product_ID "
                      +"           And ((PLPC.SizeDefinition_ID = PLDP.SizeDefinition_ID) Or "
                      +"               (PLDP.SizeDefinition_ID = "
                      +"               (select sdstar.sizedefinition_id "
                      +"                    from sizedefinition sdstar "
                      +"                   where sdstar.code = '*'))) "
                      +"           And PLPC.FinishingMethod_ID = PLDP.Finishingmethod_Id "
                      +"           And PLPC.DateActive <= ? "
                      +"           And PLPC.DateInactive >= ? )"
                      +"   and wu.webuser_id = ? "
                      +" order by pldp.countsequence, p.code";

      stmt = con.prepareStatement(sqlStatement);
      // Placeholder order: deliveryDate for ORDERED, the two maxqtytodeliver dates and the average
      // function's date, then two more dates only for BDE. After those come the distribution
      // point, the two line dates, the weekday, the two customer entry dates and the web user.
      // That makes 11 placeholders without BDE and 13 with it.
      int idx = 1;
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      if (laundryCode.equals("BDE")){
        stmt.setDate(idx++, deliveryDate);
        stmt.setDate(idx++, deliveryDate);
      }
      stmt.setLong(idx++, distributionPointId);

      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      // The weekday of deliveryDate is compared with sda.day_id.
      stmt.setLong(idx++, ABSUtil.getABSDayOfWeek(deliveryDate));
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      stmt.setLong(idx++, webUserID);
      

      data = new ArrayList();
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        // The web user's language from column 1 is used for all three descriptions.
        long webUserLanguageId = rs.getLong(idx++);
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
        plpdp.setProduct(new Product(rs.getLong(idx++)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        plpdp.getProduct().setCode(rs.getString(idx++));
        plpdp.getProduct().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getSizeDefinition().setCode(rs.getString(idx++));
        plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getFinishingMethod().setCode(rs.getString(idx++));
        plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        // The extra columns travel in existing fields: ordered sum in the on-site quantity,
        // maximum to deliver in adjust-circ-inventory, average delivery in the free-of-charge
        // quantity, and for BDE the last ordered quantity in the holiday usage factor. Callers
        // must read them back from those fields. A null sum reads as 0.
        plpdp.setOnSiteQuantity(rs.getInt(idx++));
        plpdp.setAdjustCircInventory(rs.getInt(idx++));
        plpdp.setFreeOfChargeQuantity(rs.getInt(idx++));
        if (laundryCode.equals("BDE")){
        	plpdp.setHolydayUsageFactor(rs.getInt(idx++));
        }
        data.add(plpdp);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;
  }

  /**
   * Returns the row with the ids of its distribution point, department, customer, product, product
   * group, activity, size and finishing method. It is returned only when its distribution point
   * and department are active; otherwise the result is null.
   */
  @Override
  public ProductListPerDistributionPoint getProductListPerDistributionPointForLaudryOrder(long plpdId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ProductListPerDistributionPoint plpdp = null;
    String sqlStatement = null;
    try {
      sqlStatement =
      " SELECT PLDP.PRODUCTLISTPERDISTRIBPOINT_ID, DP.DISTRIBUTIONPOINT_ID, DEP.DEPARTMENT_ID, C.CUSTOMER_ID, "
      + "  PLDP.PRODUCT_ID, P.PRODUCTGROUP_ID, PG.ACTIVITY_ID, PLDP.SIZEDEFINITION_ID, PLDP.FINISHINGMETHOD_ID "
      + "   FROM CUSTOMER                   C, "
      + "       DEPARTMENT                 DEP, "
      + "       DISTRIBUTIONPOINT          DP, "
      + "       PRODUCT                    P, "
      + " \t\t\t PRODUCTGROUP               PG, "
      + "      PRODUCTLISTPERDISTRIBPOINT PLDP, "
      + "       SIZEDEFINITION             SD, "
      + "       FINISHINGMETHOD            FM "
      + " WHERE  "
      + " DEP.ACTIVE = 'Y' "
      + " AND DP.ACTIVE = 'Y' "
      + " AND C.CUSTOMER_ID = DEP.CUSTOMER_ID "
      + " AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
      + " AND PLDP.PRODUCTLISTPERDISTRIBPOINT_ID = ? "
      + "  AND P.PRODUCT_ID = PLDP.PRODUCT_ID "
      + " AND SD.SIZEDEFINITION_ID = PLDP.SIZEDEFINITION_ID "
      + " AND FM.FINISHINGMETHOD_ID = PLDP.FINISHINGMETHOD_ID "
      + " AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
      + " AND PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, plpdId);

      rs = stmt.executeQuery();
      if (rs.next()) {
        idx = 1;
        plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
        plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        plpdp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
        plpdp.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
        plpdp.setProduct(new Product(rs.getLong(idx++)));
        plpdp.getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
        plpdp.getProduct().getProductGroup().setActivity(new Activity(rs.getLong(idx++)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return plpdp;
  }

  /**
   * Returns the department id of the row's distribution point. selectOneColumnGeneric runs with a
   * single criterion on the row id, and ABSUtil.toInt converts the result with -1 passed as its
   * default.
   */
  @Override
  public long getDepartmentFromPLPD(long plpdID) throws ServerArchipelException{
    long depID = -1;
    String sqlString = " SELECT DEPT.DEPARTMENT_ID FROM "
        + " PRODUCTLISTPERDISTRIBPOINT PLPD, DISTRIBUTIONPOINT DP, DEPARTMENT DEPT "
        + " WHERE PLPD.DISTRIBUTIONPOINT_ID=DP.DISTRIBUTIONPOINT_ID "
        + " AND DP.DEPARTMENT_ID=DEPT.DEPARTMENT_ID ";
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PLPD.PRODUCTLISTPERDISTRIBPOINT_ID", 1, plpdID, 9);

    depID=ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

    return depID;
  }

  /**
   * Returns a partial row for the first match, holding id, adjust-circ-inventory, ordering method,
   * free quantity frequency and free quantity period. The finishing method filter applies only
   * when finMethID is positive. Null when nothing matches or after a handled failure.
   */
  @Override
  public ProductListPerDistributionPoint getPLPD(long distrPointID, long productID, long sizeDefID, long finMethID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ProductListPerDistributionPoint plpd = null;
    try {
      String sqlStatement = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, PLPD.ADJUSTCIRCINVENTORY, PLPD.ORDERINGMETHOD, PLPD.FREEQTYFREQUENCY, PLPD.FREEQTYPERIOD " +
                            "from PRODUCTLISTPERDISTRIBPOINT PLPD where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPD.PRODUCT_ID = ? and PLPD.SIZEDEFINITION_ID = ? " +
                            (finMethID > 0 ? "and PLPD.FINISHINGMETHOD_ID = ? " : "");
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, distrPointID);
      stmt.setLong(2, productID);
      stmt.setLong(3, sizeDefID);
      if (finMethID > 0) {
        stmt.setLong(4, finMethID);
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        plpd = new ProductListPerDistributionPoint(rs.getLong(1));
        plpd.setAdjustCircInventory(rs.getInt(2));
        plpd.setOrderingMethod(rs.getByte(3));
        plpd.setFreeQtyFrequency(rs.getInt(4));
        plpd.setFreeQtyPeriod(rs.getInt(5));
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return plpd;
  }


    /**
     * Get the products per distribution point of a customer, with their norm stock
     * and standard delivery quantities per day.
     * @param customerID
     * @return list of products per distribution point
     * @throws ServerArchipelException
     */
    @Override
	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long customerID) throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs= null;
        ArrayList<LAProductsPerDistributionPointDTO> plpd = new ArrayList<LAProductsPerDistributionPointDTO>();
        String sqlStatement;
        try{
        	// One result per standard delivery line that is active today by the database clock,
        	// trunc(sysdate), on active distribution points and departments of the customer. A row
        	// with two such lines yields two results. Norm stock is read for day ids 1 to 7 of the
        	// row, and standard delivery amounts for the same day ids of the line.
        	sqlStatement = 
        			"select plpd.distributionpoint_id, (select a.lacustomerproduct_id " +
					     "from lacustomerproduct " +
					    "a where a.customer_id = d.customer_id " +
					      "and a.product_id = plpd.product_id " +
					      "and a.sizedefinition_id = plpd.sizedefinition_id " +
					      "and a.finishingmethod_id = plpd.finishingmethod_id) lacustomerproduct_id, "+
					      "plpd.countsequence, "+
					      "plpd.orderingmethod, "+ 
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 1) normstockqty1, "+
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 2) normstockqty2, "+
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 3) normstockqty3, "+
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 4) normstockqty4, "+
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 5) normstockqty5, "+
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 6) normstockqty6, "+
					      "(select nsa.amount from normstockamount nsa where nsa.productlistperdistribpoint_id= plpd.productlistperdistribpoint_id and nsa.day_id = 7) normstockqty7, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 1) delstdqty1, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 2) delstdqty2, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 3) delstdqty3, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 4) delstdqty4, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 5) delstdqty5, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 6) delstdqty6, "+
					      "(select sda.amount from standarddeliveryamount sda where sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = 7) delstdqty7 " +
				  "from standarddeliveryline sdl, "+
				  	"productlistperdistribpoint plpd, "+
				  	"distributionpoint dp, "+
				  	"department d "+
				  "where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
				    "and plpd.distributionpoint_id = dp.distributionpoint_id "+
				    "and dp.department_id = d.department_id "+
				    "and sdl.dateactive <= trunc(sysdate) "+
				    "and sdl.dateinactive >= trunc(sysdate) "+
				    "and dp.active = 'Y' "+
				    "and d.active = 'Y' "+
				    "and d.customer_id = ?";
            stmt=con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            int index = 1;
            LAProductsPerDistributionPointDTO prod = null;
            while (rs.next()){
                index = 1;
                prod = new LAProductsPerDistributionPointDTO();
                prod.setDistributionPointID(rs.getLong(index++));
                // A missing customer product id comes back from getLong as 0.
                prod.setCustomerProductID(rs.getLong(index++));
                prod.setCountSequence(rs.getLong(index++));
                prod.setOrderingMethod(rs.getLong(index++));
                long normStock = 0;
                long delStdQty = 0;
                
                // wasNull separates a missing amount, kept as null in the DTO, from a stored 0.
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty1(null); else prod.setNormStockQty1(normStock);
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty2(null); else prod.setNormStockQty2(normStock);                	
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty3(null); else prod.setNormStockQty3(normStock);                	
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty4(null); else prod.setNormStockQty4(normStock);                	
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty5(null); else prod.setNormStockQty5(normStock);                	
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty6(null); else prod.setNormStockQty6(normStock);                	
                normStock = rs.getLong(index++);
                if (rs.wasNull()) prod.setNormStockQty7(null); else prod.setNormStockQty7(normStock);                	
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty1(null); else prod.setDelStdQty1(delStdQty);
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty2(null); else prod.setDelStdQty2(delStdQty);
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty3(null); else prod.setDelStdQty3(delStdQty);
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty4(null); else prod.setDelStdQty4(delStdQty);
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty5(null); else prod.setDelStdQty5(delStdQty);
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty6(null); else prod.setDelStdQty6(delStdQty);
                delStdQty = rs.getLong(index++);
                if (rs.wasNull()) prod.setDelStdQty7(null); else prod.setDelStdQty7(delStdQty);
              plpd.add(prod);
            }
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return plpd;
    }

    /**
     * Set the PLPD id of the count transaction and the difference between its
     * entered quantity and the sum of the on-site inventory adjustments.
     * @param countTransaction
     * @throws ServerArchipelException
     */
    @Override
	public void loadSumOfOnSiteQty(LACountTransactionDTO countTransaction) throws ServerArchipelException{
        Connection con=Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs= null;
        try{
        	// The transaction's product id is matched against lacustomerproduct_id. That gives the
        	// product, size and finishing method to look up at the consumption point.
        	String sqlStatement = "select p.productlistperdistribpoint_id,"+
				  "(select sum(q.quantity) "+
				  "from onsiteinventoryadjustment q "+
				  "where q.productlistperdistribpoint_id = p.productlistperdistribpoint_id)"+
				  " from productlistperdistribpoint p, "+
							"lacustomerproduct lacp "+
				  " where p.distributionpoint_id = ? "+ 
				  "and p.product_id = lacp.product_id "+
				  "and p.sizedefinition_id = lacp.sizedefinition_id "+
				  "and p.finishingmethod_id = lacp.finishingmethod_id "+
				  "and lacp.lacustomerproduct_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, countTransaction.getConsumptionPointID());
            stmt.setLong(2, countTransaction.getProductID());
            rs=stmt.executeQuery();
            if(rs.next()) {
            	int idx=1;
            	countTransaction.setProductListPerDistributionPointID(rs.getLong(idx++));
            	// The difference is the entered quantity minus the summed adjustments, with a null
            	// sum reading as 0: entered 12 against adjustments summing to 9 gives 3. Nothing
            	// is set when no row matches.
            	long mDiff = countTransaction.getEnteredQuantity()-rs.getLong(idx++);
            	countTransaction.setMDiff(mDiff);
            	
            }
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
            DbUtils.close(rs,stmt);
        }
    }

    /**
     * Get a collection of Products(PLPD),
     * by distributionpoint for the Inventory Tab.
     * @param sc
     * @param distribPointID
     * @return list of ProductListPerDistributionPoint objects
     * @throws ServerArchipelException
     */
    @Override
	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList plpdList = null;
        Date today = new Date(System.currentTimeMillis());
        try{
            // Each row carries the plain columns without the yearly and percentage ones, plus
            // codes and current-language descriptions. It also carries f_get_rqa_plpd for today,
            // with 1 as the last argument, stored as the first-delivery quantity.
            String sqlStatement = 
            	"select plpd.productlistperdistribpoint_id, "+
            		   "plpd.distributionpoint_id, "+
            		   "plpd.product_id, "+
            		   "plpd.sizedefinition_id, "+
            		   "plpd.finishingmethod_id, "+
            		   "plpd.countsequence, "+
            		   "plpd.orderingmethod, "+
            		   "plpd.holidayusagefactor, "+
            		   "plpd.systemuser_id, "+
            		   "plpd.timestamp, "+
            		   "plpd.freeqtyfrequency, "+
            		   "plpd.contractperiod, "+
            		   "plpd.prolongationperiod, "+
            		   "plpd.canceladvanceperiod, " +
            		   "pro.code, "+
            		   "(select description from product_desc where product_id = pro.product_id and language_id = ? ) pro_desc, "+
            		   "sd.code, "+
            		   "(select description from sizedefinition_desc where sizedefinition_id = sd.sizedefinition_id and language_id = ? ) sd_desc, "+
            		   "fm.code, "+
            		   "(select description from finishingmethod_desc where finishingmethod_id = fm.finishingmethod_id and language_id = ? ) fm_desc, " +
            		   "f_get_rqa_plpd(plpd.productlistperdistribpoint_id, ?, 1) ";
                   	sqlStatement += "from productlistperdistribpoint plpd, "+
                   		   "distributionpoint dp, "+
                   		   "product pro, "+
                   		   "sizedefinition sd, "+
                   		   "finishingmethod fm "+
                 "where plpd.distributionpoint_id = dp.distributionpoint_id "+
                 	   "and pro.product_id = plpd.product_id "+
                 	   "and plpd.sizedefinition_id = sd.sizedefinition_id "+
                 	   "and fm.finishingmethod_id = plpd.finishingmethod_id "+
                 	   "and dp.distributionpoint_id = ? ";

             String sqlWhere = getSQLWhere(sc);
             if (sqlWhere != null) {
         			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         		}
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
      			doBindVariables(stmt, sc);
      		}
            // doBindVariables runs first, and then the five fixed values are bound at positions 1
            // to 5: three language ids, today for f_get_rqa_plpd, and the distribution point.
            int idx=1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setDate(idx++, today);
            stmt.setLong(idx++, distribPointID);
            
            rs = stmt.executeQuery();
            plpdList = new ArrayList(rs.getFetchSize());
            while(rs.next()){
            	int index = 1;
                long id = rs.getLong(index++);
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(id);
                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                plpdp.setProduct(new Product(rs.getLong(index++)));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                plpdp.setCountSequence(rs.getShort(index++));
                plpdp.setOrderingMethod(rs.getByte(index++));
                plpdp.setHolydayUsageFactor(rs.getInt(index++));
                plpdp.setSystemUserID(rs.getLong(index++));
                plpdp.setTimestamp(rs.getTimestamp(index++));
                plpdp.setFreeQtyFrequency(rs.getInt(index++));
                plpdp.setContractPeriod(rs.getInt(index++));
                plpdp.setProlongationPeriod(rs.getInt(index++));
                plpdp.setCancelAdvancePeriod(rs.getInt(index++));
                plpdp.getProduct().setCode(rs.getString(index++));
                plpdp.getProduct().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(index++)));
                plpdp.getSizeDefinition().setCode(rs.getString(index++));
                plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(index++)));
                plpdp.getFinishingMethod().setCode(rs.getString(index++));
                plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(index++)));
                plpdp.setQtyFirstDelivery(rs.getInt(index++));
               // The on-site quantity as of now and the rental quantity each cost one more lookup
               // per row.
               plpdp.setOnSiteQuantity(pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdp.getID(), new java.sql.Date(System.currentTimeMillis())));
                plpdp.setRentalQuantity(pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID()));
                plpdList.add(plpdp);
            }
    
        }catch(SQLException sqle){
            // Only SQLException is caught here; other exceptions from the delegates reach the
            // caller.
            ExceptionHandlerServer.handle(sqle);
        }finally{
           DbUtils.close(rs, stmt);
     }
     return plpdList;
    }

    /**
     * Loads the row through load, then replaces its distribution point with one filled from this
     * query. The new object holds distribution point, department and customer with their numbers,
     * descriptions or name, active flags, and the customer's inactive date. Null when the id does
     * not exist.
     */
    @Override
	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        ProductListPerDistributionPoint plpdp = null;
        try{
        	String sqlStatement = "select " +
        							 "plpd.distributionpoint_id, " +
        							 "d.department_id, " +
        							 "c.customer_id, " +
        							 "c.customernumber, " +
        							 "c.name, " +
        							 "c.dateinactive, " +
        							 "c.active, " +
        							 "dp.distributionpointnumber, " +
        							 "dp.description, " +
        							 "dp.active, " +
        							 "d.departmentnumber, " +
        							 "d.description, " +
        							 "d.active " +
    							"from productlistperdistribpoint plpd, " +
        							 "distributionpoint dp, " +
        							 "department d, " +
        							 "customer c, " +
        							 "product pro " +
        							"where plpd.distributionpoint_id = dp.distributionpoint_id " +
        							"and dp.department_id = d.department_id " +
        							"and pro.product_id = plpd.product_id " +
        							"and c.customer_id = d.customer_id " +
        							"and plpd.productlistperdistribpoint_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdID);
            rs = stmt.executeQuery();
            while (rs.next()){
                int index = 1;
                // The id is the table key, so the body runs at most once. load runs before the
                // distribution point fields are replaced.
                plpdp = new ProductListPerDistributionPoint(plpdID);
                load(plpdp);
                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                plpdp.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
                plpdp.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(index++)));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(index++));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(index++));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setDateInactive(rs.getDate(index++));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setActive("Y".equals(rs.getString(index++)));
                plpdp.getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
                plpdp.getDistributionPoint().setDescription(rs.getString(index++));
                plpdp.getDistributionPoint().setActive("Y".equals(rs.getString(index++)));
                plpdp.getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
                plpdp.getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
                plpdp.getDistributionPoint().getDepartment().setActive("Y".equals(rs.getString(index++)));
            }
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
        }finally{
           DbUtils.close(rs, stmt);
     }
     return plpdp;
    }

    /**
     * Get standard delivery quantity for counted PLPD by dayID. 
     * @param plpdID
     * @param dayID
     * @return standard delivery quantity, 0 if none is found
     * @throws ServerArchipelException
     */
     @Override
    public int getStandardDelQtyForPLPD(long plpdID, long dayID) throws ServerArchipelException{
         Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         int standardDelQty = 0;
         try{
             // Takes the first amount for the day id from any standard delivery line of the row.
             // The line's dates are not checked, so an ended line can supply it.
             String sqlStatement = "select sda.amount " +
                                    "from standarddeliveryamount sda, " +
                                    	"standarddeliveryline sdl " +
                                    "where sda.standarddeliveryline_id = sdl.standarddeliveryline_id " +
                                    	"and sdl.productlistperdistribpoint_id = ? " +           
                                    	"and sda.day_id = ?";
             stmt = con.prepareStatement(sqlStatement);
             stmt.setLong(1, plpdID);
             stmt.setLong(2, dayID);
             rs = stmt.executeQuery();
             if (rs.next()){
            	 standardDelQty = rs.getInt(1);
             }   
         
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
        }finally{
           DbUtils.close(rs, stmt);
        }
        return standardDelQty;
    }

    /**
     * Get norm stock quantity for counted PLPD by dayID. 
     * @param plpdID
     * @param dayID
     * @return norm stock quantity, 0 if none is found
     * @throws ServerArchipelException
     */
     @Override
    public int getNormStockQtyForPLPD(long plpdID, long dayID) throws ServerArchipelException{
         Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         int normStockQty = 0;
          try{
              String sqlStatement = 
            	  "select nsa.amount " +
                      "from normstockamount nsa " +
                      "where nsa.productlistperdistribpoint_id = ? " +                      
                          "and nsa.day_id = ?";
              stmt = con.prepareStatement(sqlStatement);
              stmt.setLong(1, plpdID);
              stmt.setLong(2, dayID);
              rs = stmt.executeQuery();
              if (rs.next()){
                  normStockQty = rs.getInt(1);
              }   
          }catch(Exception ex){
              ExceptionHandlerServer.handle(ex);
          }finally{
              DbUtils.close(rs, stmt);
          }
          return normStockQty;
    }

     @Override
 	public void updatePLPDForPlannedData(long standardDeliveryID) throws ServerArchipelException {
         Connection con=Transaction.getConnection();
         PreparedStatement stmt = null;
         try{
	           // Resets the previous-year delivered quantity, the previous year and the planned
	           // current-year quantity to 0. It applies to rows linked by a line to the standard
	           // delivery, only when that delivery's allowrecalcplanneddata is 0 and at least one
	           // of the three values is non-zero. Rows already at zero keep their user and
	           // timestamp.
	           String sqlStatement = "update productlistperdistribpoint plpdp " +
					            "set plpdp.delqtyprevyear = 0, " +
					            	"plpdp.prevyear = 0, " +
					            	"plpdp.planneddelqtycurrentyear = 0, " +
					            	"plpdp.systemuser_id = ?, " +
					            	"plpdp.timestamp = ? " +
					            "where plpdp.productlistperdistribpoint_id in " +
					            "(select plpdp.productlistperdistribpoint_id " +
					             "from productlistperdistribpoint plpdp, " +
					             		"standarddelivery sd, " +
					             		"standarddeliveryline sdl " +
					             "where sd.standarddelivery_id = sdl.standarddelivery_id " +
					             "and sdl.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id " +
					             "and sd.standarddelivery_id = ? " +
					             "and sd.allowrecalcplanneddata = 0 " +
					             "and (plpdp.delqtyprevyear <> 0 " +
					             		"or plpdp.prevyear <> 0 " +
					             		"or plpdp.planneddelqtycurrentyear <> 0 " +
					             		"))";
        	int idx = 1;
            stmt=con.prepareStatement(sqlStatement);
        	stmt.setLong(idx++,getSysUserID());
    		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    		stmt.setLong(idx++, standardDeliveryID);
    		stmt.executeUpdate();
        	}catch(Exception ex){
        	ExceptionHandlerServer.handle(ex);
        }finally{
        	DbUtils.close(stmt);
        }
    }


	@Override
	public void updatePLPDForPlannedDataByCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// The same reset for every row of the customer reached through its standard
			// deliveries' distribution points. It requires allowrecalcplanneddata 0 on both the
			// customer and the standard delivery.
			String sqlStatement = "update productlistperdistribpoint plpdp\n" +
					"   set plpdp.delqtyprevyear           = 0,\n" +
					"       plpdp.prevyear                 = 0,\n" +
					"       plpdp.planneddelqtycurrentyear = 0,\n" +
					"       plpdp.systemuser_id            = ?,\n" +
					"       plpdp.timestamp                = ?\n" +
					" where plpdp.productlistperdistribpoint_id in\n" +
					"       (select plpdp.productlistperdistribpoint_id\n" +
					"          from productlistperdistribpoint plpdp,\n" +
					"               standarddelivery           sd,\n" +
					"               standarddeliveryline       sdl,\n" +
					"               distributionpoint          dp,\n" +
					"               department                 dep,\n" +
					"               customer                   c \n" +
					"         where sd.standarddelivery_id = sdl.standarddelivery_id\n" +
					"           and sdl.productlistperdistribpoint_id =\n" +
					"               plpdp.productlistperdistribpoint_id\n" +
					"           and sd.distributionpoint_id = dp.distributionpoint_id\n" +
					"           and dp.department_id = dep.department_id\n" +
					"           and dep.customer_id = c.customer_id\n" +
					"           and c.customer_id = ?\n" +
					"           and c.allowrecalcplanneddata = 0" +
					"           and sd.allowrecalcplanneddata = 0\n" +
					"           and (plpdp.delqtyprevyear <> 0 or plpdp.prevyear <> 0 or\n" +
					"               plpdp.planneddelqtycurrentyear <> 0))";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, customerID);
			stmt.executeUpdate();
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId,
			ArrayList<Long> customerIds, Date fromDate, Date toDate, ArrayList<Long> costCenterIds,
			ArrayList<Long> departmentIds, ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds,
			ArrayList<Long> productIds, ArrayList<Long> activityIds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int allowRecalcPlannedData = 1;
		int sequenceNumber = 1;
		ArrayList<ProductListPerDistributionPoint> plpdList = new ArrayList<ProductListPerDistributionPoint>();
		try{
			// Returns the planned-data values of rows whose standard delivery has sequence number
			// 1 and where both delivery and customer have allowrecalcplanneddata 1. Their lines
			// must be active on fromDate or start between fromDate and toDate. customerIds must be
			// non-empty, since its IN clause is always added. The web user sees a department when
			// it has no department restriction for that customer or is among the allowed ones.
			String sqlStatement = "select distinct PLPD.Productlistperdistribpoint_Id,\n"
                 + "       PLPD.PLANNEDDELQTYCURRENTYEAR,\n"
                 + "       PLPD.PREVYEAR,\n"
                 + "       PLPD.DELQTYPREVYEAR\n"
                 + "  from ProductListPerDistribPoint PLPD,\n"
                 + "       standarddelivery           sdy,\n"
                 + "       standarddeliveryline       sdl,\n"
                 + "       DistributionPoint          DP,\n"
                 + "       Department                 DE,\n"
                 + "       Customer                   CU,\n"
                 + "       CostCENTER                 CC,\n"
                 + "       Activity                   AC,\n"
                 + "       ProductGroup               PG,\n"
                 + "       Product                    PR,\n"
                 + "       SizeDefinition             SD,\n"
                 + "       FinishingMethod            FM,\n"
                 + "       webusercustomer            wuc,\n"
                 + "       webusersession             wus,\n"
                 + "       webuser                    wu\n"
                 + " where plpd.distributionpoint_id = dp.distributionpoint_id\n"
                 + "   and dp.department_id = de.department_id\n"
                 + "   and de.customer_id = cu.customer_id\n"
                 + "   and dp.costcenter_id = cc.costcenter_id\n"
                 + "   and cc.customer_id = cu.customer_id\n"
                 + "   and plpd.product_id = pr.product_id\n"
                 + "   and pr.productgroup_id = pg.productgroup_id\n"
                 + "   and pg.activity_id = ac.activity_id\n"
                 + "   and plpd.sizedefinition_id = sd.sizedefinition_id\n"
                 + "   and plpd.finishingmethod_id = fm.finishingmethod_id\n"
                 + "   and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id\n"
                 + "   and sdy.standarddelivery_id = sdl.standarddelivery_id\n"
                 + "   and wuc.customer_id = cu.customer_id\n"
                 + "   and wu.webuser_id = wus.webuser_id\n"
                 + "   and wuc.webuser_id = wu.webuser_id\n"
                 + "   and sdy.allowrecalcplanneddata = ?\n"
                 + "   and cu.allowrecalcplanneddata = ?\n"
                 + "   and sdy.sequencenumber = ?\n"
                 + "   and wuc.webuser_id = ?\n"
                 + "\t\tand ((sdl.dateactive <= ? and sdl.dateinactive >= ?)"
                 + "\t\tor (sdl.dateactive >= ? and sdl.dateactive <= ?))"
                 + "   and cu.customer_id in (" +  this.getParams(customerIds.size()) + ")\n" +
                 		(costCenterIds != null && costCenterIds.size() > 0 ? "   and cc.costcenter_id in (" +  this.getParams(costCenterIds.size()) + ")\n" : "") +
                 		(departmentIds != null && departmentIds.size() > 0 ? "   and dp.department_id in (" +  this.getParams(departmentIds.size()) + ")\n": "") +
                 		(distributionPointIds != null && distributionPointIds.size() > 0 ? "   and dp.distributionpoint_id in (" +  this.getParams(distributionPointIds.size()) + ")\n" : "") +
                 		(productGroupIds != null && productGroupIds.size() > 0 ? "   and pg.productgroup_id in (" +  this.getParams(productGroupIds.size()) + ")\n": "") +
                 		(productIds != null && productIds.size() > 0 ? "   and pr.product_id in (" +  this.getParams(productIds.size()) + ")\n": "") +
                 		(activityIds != null && activityIds.size() > 0 ? "   and ac.activity_id in (" +  this.getParams(activityIds.size()) + ")\n" : "") +
                 		"   and (NOT EXISTS\n" +
                         "        (SELECT 1\n" +
                         "           FROM WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST\n" +
                         "          WHERE WCUST.WEBUSER_ID = WU.WEBUSER_ID\n" +
                         "            AND WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID\n" +
                         "            AND WCUST.CUSTOMER_ID = Cu.CUSTOMER_ID) OR EXISTS\n" +
                         "        (SELECT 1\n" +
                         "           FROM WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST\n" +
                         "          WHERE WDEP.DEPARTMENT_ID = DE.DEPARTMENT_ID\n" +
                         "            AND WCUST.WEBUSER_ID = WU.WEBUSER_ID\n" +
                         "            AND WCUST.CUSTOMER_ID = Cu.CUSTOMER_ID\n" +
                         "            AND WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID))";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setInt(idx++, allowRecalcPlannedData);
			stmt.setInt(idx++, allowRecalcPlannedData);
			stmt.setInt(idx++, sequenceNumber);
			stmt.setLong(idx++, webuserId);
			// fromDate is bound three times and toDate once, matching the two date conditions on
			// the line.
			stmt.setDate(idx++, fromDate);
			stmt.setDate(idx++, fromDate);
			stmt.setDate(idx++, fromDate);
			stmt.setDate(idx++, toDate);
			// The id lists are bound in the same order as their IN clauses were added, and each
			// optional list only when it is non-empty.
			for(Long customerId: customerIds)
				stmt.setLong(idx++, customerId);
			if(costCenterIds != null && costCenterIds.size() > 0){
				for(Long costCenterId: costCenterIds)
					stmt.setLong(idx++, costCenterId);				
			}
			if(departmentIds != null && departmentIds.size() > 0){
				for(Long departmentId: departmentIds)
					stmt.setLong(idx++, departmentId);				
			}
			if(distributionPointIds != null && distributionPointIds.size() > 0){
				for(Long distributionPointId: distributionPointIds)
					stmt.setLong(idx++, distributionPointId);				
			}
			if(productGroupIds != null && productGroupIds.size() > 0){
				for(Long productGroupId: productGroupIds)
					stmt.setLong(idx++, productGroupId);				
			}
			if(productIds != null && productIds.size() > 0){
				for(Long productId: productIds)
					stmt.setLong(idx++, productId);				
			}
			if(activityIds != null && activityIds.size() > 0){
				for(Long activityId: activityIds)
					stmt.setLong(idx++, activityId);				
			}
			rs = stmt.executeQuery();
			while(rs.next()){
				int i = 1;
				ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(rs.getLong(i++));
				plpd.setPlannedDelQtyCurrentYear(rs.getInt(i++));
				plpd.setPrevYear(rs.getInt(i++));
				plpd.setDelQtyPrevYear(rs.getInt(i++));
				plpdList.add(plpd);
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			// Only the statement is closed here; under JDBC, closing a statement also closes its
			// open result set.
			DbUtils.close(stmt);
		}
		return plpdList;
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long productConversionId,
			long customerId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductListPerDistributionPoint> data = null;
		try {
			// Finds the customer's distribution points that appear in the product conversion. It
			// then returns every row at those points for the given product, size and finishing
			// method.
			String sqlStatement = "select pldp.productlistperdistribpoint_id, \n"+
								"       dp.distributionpointnumber, \n"+
								"       dep.department_id, \n"+
								"       dep.departmentnumber\n"+
								"  from productlistperdistribpoint pldp, \n"+
								"       distributionpoint dp,\n"+
								"       department dep\n"+
								" where pldp.distributionpoint_id in\n"+
								"       (select dp2.distributionpoint_id\n"+
								"          from productconversioncpl       pccpl,\n"+
								"               productlistperdistribpoint pldp2,\n"+
								"               distributionpoint          dp2,\n"+
								"               department                 dep2\n"+
								"         where pccpl.productconversion_id = ?\n"+
								"           and pccpl.productlistperdistribpoint_id = pldp2.productlistperdistribpoint_id\n"+
								"           and pldp2.distributionpoint_id = dp2.distributionpoint_id\n"+
								"           and dp2.department_id = dep2.department_id\n"+
								"           and dep2.customer_id = ?)\n"+
								"   and pldp.product_id = ?\n"+
								"   and pldp.sizedefinition_id = ?\n"+
								"   and pldp.finishingmethod_id = ?\n"+
								"   and pldp.distributionpoint_id = dp.distributionpoint_id\n"+
								"   and dp.department_id = dep.department_id";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productConversionId);
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeId);
			stmt.setLong(idx++, finishingMethodId);
			rs = stmt.executeQuery();
			data = new ArrayList<ProductListPerDistributionPoint>();
			while(rs.next()){
				idx = 1;
				ProductListPerDistributionPoint pldp = new ProductListPerDistributionPoint(rs.getLong(idx++));
				// loadInfo must run first, since the next lines call getDistributionPoint on the
				// object and fill in its number and department.
				this.loadInfo(pldp);
				pldp.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				pldp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				pldp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
				data.add(pldp);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
				DbUtils.close(rs, stmt);
			} catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;
	}

	/**
	 * Returns an object holding only the id of the row matching all four ids, or null.
	 */
	@Override
	public ProductListPerDistributionPoint getUnique(long distributionPointId, long productID, long sizeID,
			long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint ret = null;
		try{
			Connection con = Transaction.getConnection();
			String sqlStatement = "select pldp.productlistperdistribpoint_id\n" +
				 				  "  from productlistperdistribpoint pldp\n" +
								  " where pldp.distributionpoint_id = ?\n" +
								  "   and pldp.product_id = ?\n" +
								  "   and pldp.sizedefinition_id = ?\n" +
								  "   and pldp.finishingmethod_id = ?" ;
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, distributionPointId);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finishingMethodID);
			rs = stmt.executeQuery();
			if(rs.next()){
				idx = 1;
				ret = new ProductListPerDistributionPoint(rs.getLong(idx++));
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	@Override
	public int getNoOfProductsNotAllocated(Date allocationDate, long distributionPointID, long scheduleID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try{
			Connection con = Transaction.getConnection();
			// Counts rows at the distribution point with a line active on allocationDate and no
			// allocation transaction on that date to the same point for the same product, size,
			// finishing method and schedule. decode treats two nulls as equal, so a null schedule
			// matches transactions without a schedule, which a plain = would not. Each active line
			// counts once.
			String sqlStatement =  
					  "select count(1)\r\n" + 
					  "  from productlistperdistribpoint plpdp, standarddeliveryline sdl\r\n" + 
					  " where sdl.productlistperdistribpoint_id =\r\n" + 
					  "       plpdp.productlistperdistribpoint_id\r\n" + 
					  "   and plpdp.distributionpoint_id = ?\r\n" + 
					  "   and sdl.dateactive <= ?\r\n" + 
					  "   and sdl.dateinactive >= ?\r\n" + 
					  "   and not exists\r\n" + 
					  " (select 1\r\n" + 
					  "          from allocationtransaction alt\r\n" + 
					  "         where alt.allocationdate = ?\r\n" +  
					  "           and alt.todistributionpoint_link_id = ?\r\n" +
					  "           and decode(alt.stockcountschedule_link_id, ?, 1, 0) = 1\r\n" +
					  "           and alt.product_link_id = plpdp.product_id\r\n" + 
					  "           and alt.sizedefinition_link_id = plpdp.sizedefinition_id\r\n" + 
					  "           and alt.finishingmethod_id = plpdp.finishingmethod_id)"; 
			
			stmt = con.prepareStatement(sqlStatement);
			// Binding order: the distribution point, allocationDate three times, the distribution
			// point again, then the schedule.
			stmt.setLong(index++, distributionPointID);
			stmt.setDate(index++, allocationDate);
			stmt.setDate(index++, allocationDate); 
			stmt.setDate(index++, allocationDate); 
			stmt.setLong(index++, distributionPointID);
			// -999 stands for "no schedule"
			if (scheduleID != -999L)
				stmt.setLong(index++, scheduleID);
			else
				stmt.setNull(index++, Types.NUMERIC);

			rs = stmt.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}

		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public void updatePLPDForBillingAndDeliveryPercentage(long productListPerDistributionPointID, int billingPercentage,
			int deliveryPercentage) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// Writes both percentages exactly as given, with the current user and time. An id that
			// does not exist updates nothing and raises no error.
			String sqlStatement = "update PRODUCTLISTPERDISTRIBPOINT PLPDP\n" +
					"   set PLPDP.BILLINGPERCENTAGE         \t\t= ?,\n" +
					"       PLPDP.DELIVERYPERCENTAGE        \t\t= ?,\n" +
					"       PLPDP.SYSTEMUSER_ID            \t\t= ?,\n" +
					"       PLPDP.TIMESTAMP                \t\t= ?\n" +
                                        " where PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID =?\n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setInt(idx++, billingPercentage);
			stmt.setInt(idx++, deliveryPercentage);
			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, productListPerDistributionPointID);
			stmt.executeUpdate();
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(stmt);
		}
	}

	@Override
	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long plpdID) throws ServerArchipelException {
		// Returns an object with only the ordering method set, or null when the id does not exist.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint plpd = null;
		try{
			String sqlStatement = "select PLPD.ORDERINGMETHOD " +
			        "        from PRODUCTLISTPERDISTRIBPOINT PLPD " +
			     	"     where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpdID);
			rs = stmt.executeQuery();
			if(rs.next()){
				plpd = new ProductListPerDistributionPoint(plpdID);
				plpd.setOrderingMethod(rs.getByte(1));
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return plpd;
	}

	@Override
	public boolean isFreeOfChargePeriodFrequency(long distrPointID, long productID, long sizeDefID, long fmID, Date focaDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint plpd = null;
		try{
			// True when the matching row has free quantity frequency 2 and a free-of-charge
			// adjustment of type 1 or 4, with focaDate on or after the adjustment date and before
			// its expiration date.
			String sqlStatement = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
					"        from PRODUCTLISTPERDISTRIBPOINT PLPD, FREEOFCHARGEADJUSTMENT FOCA" +
					"     where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = FOCA.PRODUCTLISTPERDISTRIBPOINT_ID"+
					"        and PLPD.PRODUCT_ID = ?"+
					"        and PLPD.SIZEDEFINITION_ID = ? "+
					"        and PLPD.FINISHINGMETHOD_ID = ? and PLPD.FREEQTYFREQUENCY = ?  "+ 
					"\t\t\t and ADJUSTMENTTYPE in (1,4) and FOCA.ADJUSTMENTDATE <= ? and ? < FOCA.EXPIRATIONDATE";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, distrPointID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefID);
			stmt.setLong(idx++, fmID);
			// The frequency is fixed at 2 here; it is not an argument.
			stmt.setInt(idx++, 2);
			stmt.setDate(idx++, focaDate);
			stmt.setDate(idx++, focaDate);
			rs = stmt.executeQuery();
			if(rs.next()){
				return true;
			}
			else{
				return false;
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			return false;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ProductListPerDistributionPoint loadProductAndSizeForPLPD(long plpdID) throws ServerArchipelException {
		// Fills only product and size, each with its id and code; null when the id does not exist.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductListPerDistributionPoint plpdp = null;
		try{
			String sqlStatement = "select P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE\r\n" + 
					"  from PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P, SIZEDEFINITION SD\r\n" + 
					" where PLPD.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   and PLPD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"   and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? \r\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpdID);
			rs = stmt.executeQuery();
			if(rs.next()){
				plpdp =  new ProductListPerDistributionPoint(plpdID);
				int idx = 1;
				plpdp.setProduct(new Product(rs.getLong(idx++)));
				plpdp.getProduct().setCode(rs.getString(idx++));
				plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				plpdp.getSizeDefinition().setCode(rs.getString(idx++));
			}
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return plpdp;
	}

	@Override
	public boolean existsProductListPerDistributionPoint(long distributionPointID, long productID, long sizeID, long fmID)
			throws ServerArchipelException {
		// True when a row exists for all four ids; false when none does or after a handled
		// failure.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sqlStatement = "SELECT count(*) " +
					" FROM PRODUCTLISTPERDISTRIBPOINT " +
					" WHERE DISTRIBUTIONPOINT_ID = ? AND PRODUCT_ID = ? " +
					" AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, fmID);
			rs = stmt.executeQuery();
			if(rs.next()){
				return rs.getInt(1) > 0;
			}
			return false;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}

}
