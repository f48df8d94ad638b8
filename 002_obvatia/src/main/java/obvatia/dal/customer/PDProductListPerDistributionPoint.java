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

/**
 * <p>Description: The persistence delegate to the table PRODUCTLISTPERDISTRIBPOINT</p>
 */

@Repository
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint>
                                                     implements IPDProductListPerDistributionPoint {
  private IPDSizeDefinition                   pdSizeDefinition;
  private IPDRentalQuantityAdjustment         pdRentalQuantityAdjustment;
  private IPDFreeOfChargeAdjustment           pdFreeOfChargeAdjustment;
  private IPDOnSiteInventoryAdjustment        pdOnSiteInventoryAdjustment;
  private IPDProductListPerCustomer           pdProductListPerCustomer;

  public PDProductListPerDistributionPoint(){
	 // Column order here must match the bind order in createOrStore. getParams(21) must equal the
	 // number of listed columns.
	 CREATE =  
			    "insert into PRODUCTLISTPERDISTRIBPOINT " +
			    "(productlistperdistribpoint_id, distributionpoint_id, product_id, sizedefinition_id, finishingmethod_id, countsequence " +
				"\t, orderingmethod, holidayusagefactor, systemuser_id, timestamp, freeqtyfrequency  " +
				", contractperiod, prolongationperiod, canceladvanceperiod, adjustCircInventory  " +
				", delqtyprevyear, prevyear, planneddelqtycurrentyear, DELIVERYPERCENTAGE, BILLINGPERCENTAGE, FREEQTYPERIOD " +
	    	    ") " +
    	        " values (" + getParams(21) + ")";
		STORE = 
      			"update PRODUCTLISTPERDISTRIBPOINT " + 
				" set distributionpoint_id = ?, product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?, " + 
				"\tcountsequence = ?, orderingmethod = ?, holidayusagefactor = ?, systemuser_id = ?, timestamp = ?, " + 
				" freeqtyfrequency = ?, contractperiod = ?, prolongationperiod = ?, canceladvanceperiod = ?, adjustCircInventory = ?, " + 
				" delqtyprevyear = ?, prevyear = ?, planneddelqtycurrentyear = ?, DELIVERYPERCENTAGE = ?, BILLINGPERCENTAGE = ?, FREEQTYPERIOD = ?  " +
				" where productlistperdistribpoint_id = ? ";
		
		// loadInfo reads all 21 columns by position, so this select list order is relied on.
		LOAD = "select productlistperdistribpoint_id, distributionpoint_id, product_id, sizedefinition_id, finishingmethod_id, countsequence " +
			       "\t, orderingmethod, holidayusagefactor, systemuser_id, timestamp " +
			       " , freeqtyfrequency, contractperiod, prolongationperiod, canceladvanceperiod, adjustCircInventory " +
			       " , delqtyprevyear, prevyear, planneddelqtycurrentyear, DELIVERYPERCENTAGE, BILLINGPERCENTAGE, FREEQTYPERIOD from PRODUCTLISTPERDISTRIBPOINT " +
                   "where productlistperdistribpoint_id = ? ";

		REMOVE = "delete from PRODUCTLISTPERDISTRIBPOINT where productlistperdistribpoint_id = ? ";
  }	

  @Override
  public ArrayList getCollection(SelectionCriteria sc)
    throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // This select lists only the first 15 columns. The yearly quantities, percentages and
      // FREEQTYPERIOD are therefore left unset on objects built by getCollection, and max-order
      // quantities are not loaded here either.
      String sqlStatement =
        "SELECT PRODUCTLISTPERDISTRIBPOINT_ID,DISTRIBUTIONPOINT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID," +
        "COUNTSEQUENCE,ORDERINGMETHOD,HOLIDAYUSAGEFACTOR,SYSTEMUSER_ID,TIMESTAMP," +
        "FREEQTYFREQUENCY, CONTRACTPERIOD, PROLONGATIONPERIOD, CANCELADVANCEPERIOD, ADJUSTCIRCINVENTORY " +
        "FROM PRODUCTLISTPERDISTRIBPOINT WHERE 0=0 ";

      AmountPerDayPDHelper pdCountAmount = new AmountPerDayPDHelper("insert into NORMSTOCKAMOUNT( PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT, PREVIOUSAMOUNT, SYSTEMUSER_ID," +
    "TIMESTAMP) values (" + getParams(6) + ") ", "delete from NORMSTOCKAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
                                                                    "select NORMSTOCKAMOUNT.DAY_ID, DAY.DAYNUMBER, NORMSTOCKAMOUNT.AMOUNT, NORMSTOCKAMOUNT.PREVIOUSAMOUNT, " +
                                                                    "NORMSTOCKAMOUNT.SYSTEMUSER_ID, NORMSTOCKAMOUNT.TIMESTAMP from NORMSTOCKAMOUNT, " +
                                                                    "DAY where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
                                                                    "and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ", getSession());

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);
      // Variables are bound only when criteria produced a where clause; otherwise the statement
      // has no placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      // getFetchSize is only a capacity hint for the list, not the row count.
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

        // Each row triggers further queries for amounts, rental and free-of-charge quantities, so
        // the cost grows with the number of rows returned.
        plpdp.setAllAmounts(pdCountAmount.loadAll(con, plpdp.getID()));
        int rentalQTY = pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID());
        plpdp.setRentalQuantity(rentalQTY);
        int freeOfChargeQuantity = pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(con, plpdp.getID());
        plpdp.setFreeOfChargeQuantity(freeOfChargeQuantity);
        
        al.add(plpdp);
      }
    }
    catch (Exception e) {
      // Errors go to the handler; if it does not throw, the method returns null or a partly filled
      // list.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    // Null when an error occurred before the list was created.
    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, ProductListPerDistributionPoint po)
    throws Exception {
    ResultSet rs = null;
    try {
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
      // A missing row is signalled as NO_DATA_FOUND instead of leaving po unchanged.
      if (rs.next() == false) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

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
      
      plpdp.setAllAmounts(pdCountAmount.loadAll(Transaction.getConnection(), plpdp.getID()));
      plpdp.setAllMaxOrderQty(pdMaxOrderQty.loadAll(Transaction.getConnection(), plpdp.getID()));

      //Always read the latest rental quantity from the table
      plpdp.setRentalQuantity(pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID()));
      //Always Read the latest info about FreeOfCharge quantity
      plpdp.setFreeOfChargeQuantity(pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(plpdp.getID()));
    }
    finally{ DbUtils.close(rs); }
  }

  @Override
  public void loadDetails(ProductListPerDistributionPoint po)
    throws ServerArchipelException {
    ProductListPerDistributionPoint plpdp = po;
    //Always read the latest on-site quantity from the table
    plpdp.setOnSiteQuantity(pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdp.getID(),
                                                                                     new Date(System.currentTimeMillis())));
    genericLoadInfo(plpdp.getProduct());
    genericLoadInfo(plpdp.getSizeDefinition());
    genericLoadInfo(plpdp.getFinishingMethod());
    //Always read the latest rental quantity from the table
    plpdp.setRentalQuantity(pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID()));
    //Always Read the latest info about FreeOfCharge quantity
    plpdp.setFreeOfChargeQuantity(pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(plpdp.getID()));
  }

/**
 * Shared body of create and store. The statement must be prepared from CREATE when createOperation
 * is true and from STORE otherwise, since the parameter layout differs.
 */
public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
		    boolean createOperation)throws Exception{

	// Stays 0 on update, so store callers get no new ID back; only a create returns the freshly
	// allocated one.
	long id = 0L;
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


	    ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint)po;
	    // idx numbers the JDBC parameters from 1. A create binds 21 of them (id plus 20 columns);
	    // an update binds 20 columns plus the id at 21. Adding a column means changing CREATE,
	    // STORE, LOAD and this sequence together, in the same order.
	    int idx = 1;
	    if (createOperation){
	    	try {
	            id = getTableNextID(Transaction.getConnection(), "PRODUCTLISTPERDISTRIBPOINT");
	    	} 
	    	catch (Exception ex) {
	            // Any failure while fetching the next ID is replaced by a generic message, so the
	            // original cause is not carried into this SQLException.
	            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	        }	 
	        po.setID(id);
	        // On create the new ID is bound first, matching the leading
	        // productlistperdistribpoint_id column of CREATE; on update it is bound last, matching
	        // the trailing where clause of STORE. Both statements therefore share one binding
	        // order for the 20 data columns in between.
	        stmt.setLong(idx++, po.getID());
	    }
	    stmt.setLong(idx++, plpdp.getDistributionPoint().getID());
	    stmt.setLong(idx++, plpdp.getProduct().getID());
	    stmt.setLong(idx++, plpdp.getSizeDefinition().getID());
	    stmt.setLong(idx++, plpdp.getFinishingMethod().getID());
	    stmt.setShort(idx++, plpdp.getCountSequence());
	    stmt.setByte(idx++, plpdp.getOrderingMethod());
	    stmt.setInt(idx++, plpdp.getHolydayUsageFactor());
	    // The acting user passed by the caller is stored, not the systemUserID held on the object.
	    stmt.setLong(idx++, sysUserID);
	    // The timestamp is always set from the server clock at write time; any timestamp held on
	    // the object is ignored.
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
	    if (plpdp.getBillingPercentage() != -999)
	    	stmt.setInt(idx++, plpdp.getBillingPercentage());
	    else
	    	stmt.setNull(idx++, Types.NUMERIC);
	    stmt.setInt(idx++, plpdp.getFreeQtyPeriod());

	    if (createOperation == false)
	      stmt.setLong(idx++, po.getID());

	    int rows = stmt.executeUpdate();
	    // An update that matched no row is reported as NO_DATA_FOUND. An insert is not checked,
	    // because executeUpdate either inserts or throws.
	    if (createOperation == false && rows == 0)
	      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

	    // The per-day rows are written only after the main row, using plpdp.getID(), so on create
	    // they depend on po.setID having run above. The helper is given the same delete statement
	    // it would use to clear old rows for this ID.
	    pdCountAmount.storeAll(Transaction.getConnection(), plpdp.getID(), plpdp.getAllAmounts());
	    // The max-order quantities go through the storeAll overload with an extra true flag,
	    // unlike the norm-stock amounts above.
	    pdMaxOrderQty.storeAll(Transaction.getConnection(), plpdp.getID(), plpdp.getAllMaxOrderQty(), true);
	  
	return id;
}	
  
  @Override
  public long create(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID)
    throws Exception {
	  return createOrStore(stmt, po, sysUserID, true);
    }

  @Override
  public void store(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID)
    throws Exception {
	  createOrStore(stmt, po, sysUserID, false);
    }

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
          // Sorts either by product code or by count sequence. COUNTSEQUENCE and CODE are selected
          // so that DISTINCT stays valid with either ordering.
          if ( orderByCode )
              sqlStatement = sqlStatement.concat(" order by PRODUCT.CODE");
          else
              sqlStatement = sqlStatement.concat(" order by A.COUNTSEQUENCE");

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, distributionpoint_id);
          stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
          rs = stmt.executeQuery();
          al = new ArrayList(rs.getFetchSize());
          while (rs.next()) {
              long id = rs.getLong(1);
              Product prod = new Product(id);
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

  @Override
  public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date,
          boolean orders, boolean stockCounts, int [] allowedTypeOfMerch) throws ServerArchipelException {
      // Same query without sorting and loading of products.
      return getAllPLPDPForInternetOrder(distributionpointID, customerID, date, orders, stockCounts, allowedTypeOfMerch, false);
  }

  @Override
  public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date,
          boolean orders, boolean stockCounts, int [] allowedTypeOfMerch, boolean sortAndLoadProduct) throws ServerArchipelException {
      // Passing -1L twice means no value for the two extra criteria of the full overload.
      return getAllPLPDPForInternetOrder(distributionpointID, customerID, date, orders, stockCounts, allowedTypeOfMerch, sortAndLoadProduct, -1L, -1L);
  }

}
