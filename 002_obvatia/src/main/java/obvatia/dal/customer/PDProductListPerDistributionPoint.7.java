package obvatia.dal.customer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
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

import org.springframework.stereotype.Repository;

/**
 * This class provides persistence for product-per-distribution-point rows. Every method takes its
 * connection from the current transaction and releases only its own statements and result sets.
 */
@Repository
@SuppressWarnings("unchecked")
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint>
                                                  implements IPDProductListPerDistributionPoint {

    /**
     * Used by the inventory tab list to fill the rental quantity per PLPD.
     */
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    /**
     * Used by the inventory tab list to fill the on-site quantity as of the current date.
     */
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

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
            // A row is produced only for standard delivery lines that are active today, on active
            // distribution points and active departments of the customer. A product without such a
            // line does not appear.
            while (rs.next()){
                // The index is reset for each row, because the columns of every row are read from
                // position 1.
                index = 1;
                prod = new LAProductsPerDistributionPointDTO();
                prod.setDistributionPointID(rs.getLong(index++));
                // If no customer product matches, getLong turns the NULL subquery value into 0
                // here, because this column is not checked with wasNull.
                prod.setCustomerProductID(rs.getLong(index++));
                prod.setCountSequence(rs.getLong(index++));
                prod.setOrderingMethod(rs.getLong(index++));
                long normStock = 0;
                long delStdQty = 0;
                
                // The seven norm stock columns are read in day order 1 to 7, followed by the seven
                // standard delivery columns. The column index keeps advancing, so the order of
                // these reads must match the select list exactly.
                normStock = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing day
                // amount, which becomes null, apart from a stored 0.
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
            // The connection belongs to the transaction and is not closed here. Only the result
            // set and the statement are released.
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
            // The consumption point id is bound as the distribution point, and the product id is
            // bound as the customer product id.
            stmt.setLong(1, countTransaction.getConsumptionPointID());
            stmt.setLong(2, countTransaction.getProductID());
            rs=stmt.executeQuery();
            // Only the first matching row is used. If nothing matches the distribution point and
            // customer product, the transaction is left unchanged.
            if(rs.next()) {
            	int idx=1;
            	countTransaction.setProductListPerDistributionPointID(rs.getLong(idx++));
            	// The difference is the entered quantity minus the summed adjustments. If no
            	// adjustment rows exist, the sum subquery yields SQL NULL, which getLong reads as
            	// 0, so the difference equals the entered quantity. For example, entered 40 with
            	// adjustments of 10 and 5 gives 25.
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
        // The same date is passed to the quantity function in the query, so every row is evaluated
        // against the moment this method started.
        Date today = new Date(System.currentTimeMillis());
        try{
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

             // The where clause built from the selection criteria is appended after the fixed
             // filter, so any placeholders it adds come after the five fixed ones. When it returns
             // null, no extra condition is added and no extra values are bound.
             String sqlWhere = getSQLWhere(sc);
             if (sqlWhere != null) {
         			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         		}
            // The placeholders are bound by position. The three language ids, the date and the
            // distribution point id take positions 1 to 5 in that order, matching the order they
            // appear in the select list and the fixed where clause.
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
      			doBindVariables(stmt, sc);
      		}
            int idx=1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setDate(idx++, today);
            stmt.setLong(idx++, distribPointID);
            
            rs = stmt.executeQuery();
            // The fetch size is used only as the initial capacity hint of the list.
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
                // Each description is stored under the current session language with type 'X'. It
                // may be null when no translation exists for that language.
                plpdp.getProduct().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(index++)));
                plpdp.getSizeDefinition().setCode(rs.getString(index++));
                plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(index++)));
                plpdp.getFinishingMethod().setCode(rs.getString(index++));
                plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(index++)));
                // The last select column is the result of the database function for this PLPD and
                // today's date, read as an int.
                plpdp.setQtyFirstDelivery(rs.getInt(index++));
               // The on-site quantity and rental quantity are looked up once per row, so each
               // product adds further queries.
               plpdp.setOnSiteQuantity(pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdp.getID(), new java.sql.Date(System.currentTimeMillis())));
                plpdp.setRentalQuantity(pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdp.getID()));
                plpdList.add(plpdp);
            }
    
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
        }finally{
           DbUtils.close(rs, stmt);
     }
     return plpdList;
    }
    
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
            // The id is a key, so at most one row is expected. If there is no row, null is
            // returned. The joins are inner joins, so a PLPD without a distribution point,
            // department or customer also yields null.
            while (rs.next()){
                int index = 1;
                plpdp = new ProductListPerDistributionPoint(plpdID);
                // The base fields are loaded first, and then the distribution point is replaced
                // with one carrying the department and customer hierarchy read from this row.
                load(plpdp);
                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                plpdp.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
                plpdp.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(index++)));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(index++));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(index++));
                plpdp.getDistributionPoint().getDepartment().getCustomer().setDateInactive(rs.getDate(index++));
                // Active flags are stored as 'Y'. Any other value, including null, maps to false.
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
             // Standard delivery lines are not filtered by their active dates here, unlike the
             // per-customer query.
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
             // Only the first matching amount is used, and 0 is returned when no line or day
             // matches. This means 0 cannot be told apart from a missing amount. A NULL amount is
             // also read as 0.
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
              // Returns 0 when the PLPD has no amount for that day, and also when the stored
              // amount is NULL.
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
	           // The planned data of every PLPD on the given standard delivery is reset to 0, but
	           // only when that standard delivery does not allow recalculation. Rows that are
	           // already all 0 are excluded by the subquery, so their user and timestamp stay
	           // unchanged.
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
        	// The binding order follows the placeholders: the user id, the current timestamp, and
        	// then the standard delivery id.
        	int idx = 1;
            stmt=con.prepareStatement(sqlStatement);
        	stmt.setLong(idx++,getSysUserID());
    		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    		stmt.setLong(idx++, standardDeliveryID);
    		stmt.executeUpdate();
        	}catch(Exception ex){
        	ExceptionHandlerServer.handle(ex);
        }finally{
        	// Only the statement is closed. The connection stays with the transaction, which
        	// decides when the update is committed.
        	DbUtils.close(stmt);
        }
    }
}
