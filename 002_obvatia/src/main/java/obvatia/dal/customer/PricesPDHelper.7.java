package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements obvatia.dal.customer.IPricesPDHelper, MethodObject {
    
    private boolean hasPriceRatification;

	private boolean washCOGPriceSeparate = false;
	
	private boolean washCOGPrice = false;
	
    @Override
    public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, 
														  Date date, 
														  boolean price,
                                                          boolean searchPriorTo,
														  boolean searchAny,
														  int priceType,
														  boolean exactMatchPLPC) throws ServerArchipelException {
		
		
        
        // Price type 5 bypasses the COG check entirely; for other types a price lookup is skipped
        // when washes are charged only for COG (1) and billing method is not 1, unless COG prices
        // are kept separate.
        if(priceType != 5){
			if (!washCOGPriceSeparate) {
				if(price && plpc.getChargeWashesOnlyForCOG() == 1 && plpc.getBillingMethod() != 1) {
					return null;
				}
			}
		} 
		
		
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerWashPriceDiscount(plpc, date, price, searchPriorTo, searchAny, priceType);
			rs = stmt.executeQuery();
			PersistentObject po = null;
            
            long plpcID;
			// Rows are assumed ordered by the select with the best candidate first; only the first
			// row that passes the exact-match filter is returned.
			while (rs.next()) {
                plpcID = rs.getLong(6);
                // With exactMatchPLPC set, rows belonging to another product list per customer are
                // skipped instead of being used as a fallback.
                if(exactMatchPLPC && plpcID != plpc.getID()){
                    continue;
                }
				if (price) {
					po = new CustomerWashPrice(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  (plpcID == plpc.getID()? 
                                            plpc:
                                            new ProductListPerCustomer(plpcID)));
					((CustomerWashPrice) po).setPriceType(priceType);
                    ((CustomerWashPrice) po).setPriority(rs.getInt(9));
				} else {
					po = new CustomerWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  (plpcID == plpc.getID()? 
                                            plpc:
                                            new ProductListPerCustomer(plpcID)));
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				return po;
			}
			// Null means no matching row, the COG rule blocked the lookup, or an error was already
			// handled above.
			return null;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
    }

	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, 
                                                  Date date, boolean price, boolean searchPriorTo, 
                                                  boolean searchAny, int priceType, Date endDate) throws ServerArchipelException {
        // Unlike the single-result overload this uses isCOGEnabled and has no washCOGPriceSeparate
        // or price-type-5 exception.
        if (price && plpc.isCOGEnabled(hasSsCogEnabled()) && plpc.getBillingMethod() != 1) {
            return null;
        }
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            // The query is bounded by endDate, so rows run from endDate backwards; collection
            // continues until the first price that starts before date, which is included as the
            // one in force at the period start.
            stmt = selectCustomerWashPriceDiscount(plpc, endDate, price, searchPriorTo, searchAny, priceType);
            rs = stmt.executeQuery();

            PersistentObject po = null;
            long plpcID = 0;
            ArrayList result = new ArrayList();
            boolean found = false;
            Date dt = null;
			Date inactivateDateOfThePlpc = null;
            // A discount stops the loop after the first row, so the list then holds at most one
            // entry.
            while (rs.next() && !found) {
                plpcID = rs.getLong(6);
                dt = rs.getDate(3);
				inactivateDateOfThePlpc = rs.getDate(7);
                if (price) {
                    po = new CustomerWashPrice(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            (plpcID == plpc.getID()
                            ? plpc
                            : new ProductListPerCustomer(plpcID)));
                    ((CustomerWashPrice) po).setPriceType(priceType);
                    
                    // Example: date 2024-03-01, rows starting 2024-05-01, 2024-04-01, 2024-02-01
                    // give three entries; the third ends the loop.
                    if(ABSUtil.compareSQLDates(dt, date) < 0){
                        found =  true;
                    }
					((CustomerWashPrice) po).setEndDate(inactivateDateOfThePlpc);
                } else {
                    found =  true;
                    po = new CustomerWashDiscount(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            (plpcID == plpc.getID()
                            ? plpc
                            : new ProductListPerCustomer(plpcID)));
                }
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                result.add(po);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
	private PreparedStatement selectGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
            ProductListPerCustomer plpc, Date date, boolean price, int priceType) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String text = (price ? "PRICE" : "DISCOUNT");
        // PRICETYPE is concatenated into the SQL rather than bound, so it adds no parameter and
        // the bind indexes below stay at five per branch. Discounts have no PRICETYPE filter.
        String addWhere = (price ? " and PRICETYPE = " + priceType : " ");

        try {
    
            // Exact size and finishing method first, then the star size, the special finishing method and both
            String sqlStatement =
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 1, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
                    " where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
                    "SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " + addWhere +
                    " UNION ALL " +
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 2, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
                    " where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
                    "SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? "  + addWhere +
                    " UNION ALL " +
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 3, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
                    " where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
                    "SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " + addWhere +
                    " UNION ALL " +
                    "select GENERALWASH" + text + "_ID, " + text + ", STARTDATE, " +
                    "SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 4, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALWASH" + text +
					" where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? and " +
					"SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " + addWhere +
					" order by 8 asc, 3 desc";
			// The connection belongs to the current transaction and is not closed here; callers
			// close only the statement and result set.
			stmt = con.prepareStatement(sqlStatement);
			// Bind order must follow the four UNION branches exactly: list, product, size,
			// finishing method, date, five parameters per branch, twenty in all.
			int index = 1;
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
            stmt.setLong(index++, plpc.getFinishingMethod().getID());
			stmt.setDate(index++, date);
			
            stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, plpc.getFinishingMethod().getID());
			stmt.setDate(index++, date);

			stmt.setLong(index++, priceDiscountList.getID());
            stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
            stmt.setLong(index++, getSpecialFinishingMethodID());
			stmt.setDate(index++, date);

            stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, getSpecialFinishingMethodID());
			stmt.setDate(index++, date);

			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
    }
    
    private PersistentObject findGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
                                                      ProductListPerCustomer plpc, 
                                                      Date date,
                                                      boolean price) throws ServerArchipelException {
        return findGeneralWashPriceDiscount(priceDiscountList, plpc, date, price, -1);
    }
        
    private PersistentObject findGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
                                                      ProductListPerCustomer plpc, 
                                                      Date date,
                                                      boolean price,
                                                      int priceType) throws ServerArchipelException {
		
		// Price lookup is skipped for COG-enabled lists unless billing method is 1, or billing
		// method is 3 with price usage 1.
		if (!washCOGPriceSeparate) {
			if (price && plpc.isCOGEnabled(hasSsCogEnabled()) && (plpc.getBillingMethod() != 1 && (plpc.getBillingMethod() != 3 || plpc.getPriceUsage() != 1))) {
				return null;
			}
		}
        
		ResultSet rs = null;
		PreparedStatement stmt = null;
        // A negative priceType means derive it from the list: 1 by default, 2 for COG-only washes
        // (3) or when washCOGPrice is set, and price usage 1 overrides both with 4.
        if(priceType < 0){
            priceType = 1;
			if ((!washCOGPriceSeparate && plpc.getChargeWashesOnlyForCOG() == 3) || washCOGPrice) {
				priceType = 2;
			}
			if(plpc.getPriceUsage() == 1){
				priceType = 4;
			}
        }
		try {
            
            // Cache
            Object cacheKey = "#GeneralWashPriceDiscount#" + priceDiscountList.getID() + "#" + plpc.getID() + "#" + date.toString() + "#" + price + "#" + priceType;
            // Only persisted lists (positive id) are cached, because an unsaved id would not
            // identify a distinct list in the key.
            if(plpc.getID() > 0){
                try{
                    if (Transaction.isCaching() && 
                            AppServer.getCurrentTransaction().getCacheManager().getCache(4).isCached(cacheKey)){ 
                        return (PersistentObject)AppServer.getCurrentTransaction().getCacheManager().getCache(4).get(cacheKey);
                    }
                }catch(Exception ex){
                    ExceptionHandlerServer.addToLogOnly(ex.toString());
                }
            }
            stmt = selectGeneralWashPriceDiscount(priceDiscountList, plpc, date, price, priceType);
			rs = stmt.executeQuery();

			// The first row is the best match thanks to the query ordering; further rows are
			// ignored.
			if (!rs.next()) {
				return null;
			}

			PersistentObject po = null;
			if (price) {
				// Size and finishing method come from the row, not the plpc, because the match may
				// be the star size or special finishing method.
				po = new GeneralWashPrice(rs.getLong(1),
										  rs.getDouble(2),
											rs.getDate(3),
											plpc.getProduct(),
											new SizeDefinition(rs.getLong(6)),
                                            new FinishingMethod(rs.getLong(7)),
											(GeneralPriceList) priceDiscountList);
                
                ((GeneralWashPrice) po).setCreationTimestamp(rs.getTimestamp(9));
                ((GeneralWashPrice) po).setCreationUserID(rs.getLong(10));
            } else {
                
                // Discounts take size and finishing method from the plpc even when a wildcard row
                // matched.
                po = new GeneralWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
                                          rs.getDate(3),
										  plpc.getProduct(),
                                          plpc.getSizeDefinition(),
                                          plpc.getFinishingMethod(),
										  (GeneralDiscountList) priceDiscountList);                
                
                ((GeneralWashDiscount) po).setCreationTimestamp(rs.getTimestamp(9));
                ((GeneralWashDiscount) po).setCreationUserID(rs.getLong(10));
            }
            po.setSystemUserID(rs.getLong(4));
            po.setTimestamp(rs.getTimestamp(5));
            
            // Cache
            try{
                if(Transaction.isCaching() && plpc.getID() > 0){
                    AppServer.getCurrentTransaction().getCacheManager().getCache(4).addToCache(cacheKey, po);
                }
                // The result is returned whether caching succeeded or not.
                return po;
            }catch(Exception ex){                
                ExceptionHandlerServer.addToLogOnly(ex.toString());
            }
			return po;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
    }
    
    private ArrayList findGeneralWashPriceDiscount(PersistentObject priceDiscountList, 
                                                      ProductListPerCustomer plpc, 
                                                      Date date,
                                                      boolean price,
                                                      Date endDate,
                                                      boolean forContractProduct) throws ServerArchipelException {
        if (price && plpc.isCOGEnabled(hasSsCogEnabled()) && (plpc.getBillingMethod() != 1 && (plpc.getBillingMethod() != 3 || plpc.getPriceUsage() != 1))) {
            return null;
        }
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // This overload picks type 2 when getChargeWashesOnlyForCOG is 1, unlike the single-result
        // overload which tests for 3.
        int priceType = 1;
        if(plpc.getChargeWashesOnlyForCOG() == 1){
            priceType = 2;
        }
        if(plpc.getPriceUsage() == 1){
            priceType = 4;
        }
        try {
			stmt = selectGeneralWashPriceDiscount(priceDiscountList, plpc, endDate, price, priceType);
            rs = stmt.executeQuery();

            PersistentObject po = null;
            // A HashSet drops duplicates per the objects' equals, so the returned list order is
            // not the query order.
            HashSet result = new HashSet();
            boolean found = false;
            Date dt = null;
            while (rs.next() && !found) {
                dt = rs.getDate(3);
                if (price) {
                    po = new GeneralWashPrice(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            plpc.getProduct(),
                            new SizeDefinition(rs.getLong(6)),
                            new FinishingMethod(rs.getLong(7)),
                            (GeneralPriceList) priceDiscountList);
                    ((GeneralWashPrice) po).setCreationTimestamp(rs.getTimestamp(9));
                    ((GeneralWashPrice) po).setCreationUserID(rs.getLong(10));
                    // For contract products every matching row up to endDate is collected;
                    // otherwise the scan stops at the first price starting before date.
                    if (ABSUtil.compareSQLDates(dt, date) < 0 && !forContractProduct) {
                        found = true;
                    }
                } else {
                    if(!forContractProduct){
                        found = true;
                    }
                    po = new GeneralWashDiscount(rs.getLong(1),
                            rs.getDouble(2),
                            dt,
                            plpc.getProduct(),
                            plpc.getSizeDefinition(),
                            plpc.getFinishingMethod(),
                            (GeneralDiscountList) priceDiscountList);

                    ((GeneralWashDiscount) po).setCreationTimestamp(rs.getTimestamp(9));
                    ((GeneralWashDiscount) po).setCreationUserID(rs.getLong(10));
                }
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                result.add(po);
            }
            return new ArrayList(result);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    public boolean existsGeneralWashPriceForReleaseContractProduct(PersistentObject priceList, ProductListPerCustomer plpc, Date date) throws ServerArchipelException{
        ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
            // True when any general price row (any size or finishing-method fallback) exists at
            // date for the list's wash price type.
            stmt = selectGeneralWashPriceDiscount(priceList, plpc, date, true, getWashPriceType(plpc));
            rs = stmt.executeQuery();
            if(!rs.next()){
                return false;
            }
            return true;
        } catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}        
    }

	/**
	 * COG takes precedence over price usage: a list that is both COG-only (3) and price usage 1
	 * gets type 2.
	 */
	public int getWashPriceType(ProductListPerCustomer plpc) {
		if ((!washCOGPriceSeparate && plpc.getChargeWashesOnlyForCOG() == 3) || washCOGPrice) {
			return 2;
		}
		if(plpc.getPriceUsage() == 1){
			return 4;
		}
		return 1;
	}
    
    private ArrayList getAllCustomerWashPriceDiscounts(ProductListPerCustomer plpc, boolean price) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String text = (price ? "PRICE" : "DISCOUNT");
        String textPriceType = (price ? ", PRICETYPE " : "");

        try {
            // Column positions shift with price: with PRICETYPE at 6 the creation user is 7,
            // without it the creation user is 6; the readers below depend on this.
            String sqlStatement =
                    "select CUSTOMERWASH" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + textPriceType + " , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" +
					(hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "") +
					"from CUSTOMERWASH" + text + " where PRODUCTLISTPERCUSTOMER_ID = ? ";
            int priceType = 0;
            // Price type 0 means no PRICETYPE filter, which happens when the list is not
            // COG-only-enabled but charges washes only for COG (1).
            if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled()) {
                priceType = 2;
            }else if(plpc.getChargeWashesOnlyForCOG() != 1){
                priceType = 1;
            }
            if(priceType != 0 && price){
                sqlStatement += " and PRICETYPE = " + priceType;
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getID());
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint used as the initial capacity, not a row count.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                PersistentObject po = null;
                if (price) {
					if (hasPriceRatification()) {
						po = new CustomerWashPrice(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(7),
										  rs.getTimestamp(8),
										  rs.getDate(9),
										  rs.getLong(10),
										  rs.getTimestamp(11));
					}else {
						po = new CustomerWashPrice(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(7),
										  rs.getTimestamp(8));
					}
					((CustomerWashPrice) po).setPriceType(rs.getInt(6));
                } else {
					if (hasPriceRatification()) {
						po = new CustomerWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(6),
										  rs.getTimestamp(7),
										  rs.getDate(8),
										  rs.getLong(9),
										  rs.getTimestamp(10));
					}else {
						po = new CustomerWashDiscount(rs.getLong(1),
										  rs.getDouble(2),
										  rs.getDate(3),
										  plpc,
										  rs.getLong(6),
										  rs.getTimestamp(7));
					}
				}
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                al.add(po);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error the rows read so far are returned; al is null if the failure happened
            // before the query ran.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
		
        return al;
    }	
    
    private GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer plpc, 
														   Date date,
														   boolean replacement) throws ServerArchipelException  {
        return findCustomerReplacementSalesPrice(plpc, date, replacement, true, true);
    }

    
    private ArrayList findCustomerImageCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny, Date endDate) throws ServerArchipelException {
        ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
            stmt = selectCustomerImageCarePrice(plpc, endDate, searchPriorTo, searchAny);
            rs = stmt.executeQuery();

			GenericPrice po = null;
            ArrayList result = new ArrayList();
            boolean found = false;
            Date dt = null;
            // Rows run from endDate backwards; the first price starting before date is kept and
            // ends the scan.
            while (rs.next() && !found) {
                dt = rs.getDate(3);
                CustomerImageCarePrice cip = new CustomerImageCarePrice(rs.getLong(1));
                cip.setPrice(rs.getDouble(2));
                cip.setStartDate(dt);
                cip.setCustomer(plpc.getCustomer());
                cip.setProduct(plpc.getProduct());
                cip.setSizeDefinition(new SizeDefinition(rs.getLong(6)));

                po = cip;
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                result.add(po);
                if(ABSUtil.compareSQLDates(dt, date) < 0){
                    found =  true;
                }
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
   
}
