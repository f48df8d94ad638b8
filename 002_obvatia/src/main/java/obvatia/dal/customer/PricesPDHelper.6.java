package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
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

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, so the hasPriceRatification flag is not
 * shared between callers.
 */
@Scope("prototype")
@Service
@SuppressWarnings("rawtypes")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
	
	/**
	 * When set, customer queries select three more columns (8 to 10), and the ratification
	 * constructors read them.
	 */
	private boolean hasPriceRatification;

	@SuppressWarnings("resource")
	public ArrayList findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo, Date endDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// Invoice methods 2 and 4 select the SOIL = 'Y' rows; every other method reads the 'N'
		// rows.
		boolean soil = weighCategPerCustomer.getInvoiceMethod() == 2 || weighCategPerCustomer.getInvoiceMethod() == 4;
		try {
			// The query is bounded by endDate, not by date; date only decides where the loop
			// stops.
			stmt = selectCustomerWeightPriceDiscount(weighCategPerCustomer, endDate, price, searchPriorTo, soil);
			rs = stmt.executeQuery();
			PersistentObject po = null;
			ArrayList result = new ArrayList();
			boolean found = false;
			Date dt = null;
			// Rows arrive newest start date first. For prices, every row starting on or after date
			// is kept, plus the first one starting before it, which was in force on date. For
			// discounts only the newest row is kept. Example: start dates 1 Mar, 1 Feb and 1 Jan
			// with date 15 Feb keep 1 Mar and 1 Feb.
			while (rs.next() && !found) {
				dt = rs.getDate(3);
				if (price) {
					if (hasPriceRatification()) {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7));
					}
					// A strict "< 0" keeps a row starting exactly on date and goes on to the next,
					// older row as well.
					if (ABSUtil.compareSQLDates(dt, date) < 0) {
						found = true;
					}
				} else {
					// Setting found before the row is added still adds this row, because the loop
					// condition is only checked on the next pass.
					found = true;
					if (hasPriceRatification()) {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCustomer, soil, rs.getLong(6), rs.getTimestamp(7));
					}
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
			}
			// An empty list means no row matched; it is not an error.
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns instead of throwing.
		return null;
	}

	/**
	 * Same as findGeneralWeightPriceDiscount, searching only entries starting
	 * on or before date.
	 */
	private PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price) throws ServerArchipelException {
		// With searchPriorTo true, the newest row starting on or before date is returned.
		return findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, date, price, true);
	}

	/**
	 * Same as findGeneralWeightPriceDiscount with an endDate, returning the
	 * entries of all start dates.
	 */
	private ArrayList findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, Date endDate) throws ServerArchipelException {
		// With searchPriorTo false, date only marks where the loop in the endDate variant stops.
		return findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, date, price, false, endDate);
	}
	
	private PreparedStatement selectGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo, boolean soil) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;		
		String text = price ? "PRICE" : "DISCOUNT";
		try {
			// The table and column names come from text, so the GENERALWEIGHTPRICE and
			// GENERALWEIGHTDISCOUNT tables need the same column layout.
			String sqlStatement = "select GENERALWEIGHT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from GENERALWEIGHT" + text 
									+ " where GENERAL" + text + "LIST_ID = ? and WEIGHINGCATEGORY_ID = ? and SOIL = ? ";
			if (searchPriorTo) {
				sqlStatement += "and STARTDATE <= ? "; 
			}
			// Newest first, so callers that read one row get the latest start date.
			sqlStatement += "order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			
			// The bind order must follow the placeholder order, with the optional date last.
			int index = 1;
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, weighCategPerCust.getWeighingCategory().getID());
			stmt.setString(index++ , soil ? "Y" : "N");
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}
	
	@Override
	public PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo) 
		throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean soil = weighCategPerCust.getInvoiceMethod() == 2 || weighCategPerCust.getInvoiceMethod() == 4;
		try {
			stmt = selectGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, date, price, searchPriorTo, soil);
			
			rs = stmt.executeQuery();
			// Only the first row is used: the newest start date that passes the filter.
			if (!rs.next()) {
				return null;
			} else {
				PersistentObject po = null;
				if (price) {
					po = new GeneralWeightPrice(rs.getLong(1), rs.getDouble(2), rs.getDate(3), weighCategPerCust.getWeighingCategory(), soil, (GeneralPriceList)priceDiscountList);
				} else {
					po = new GeneralWeightDiscount(rs.getLong(1), rs.getDouble(2), rs.getDate(3), weighCategPerCust.getWeighingCategory(), soil, (GeneralDiscountList)priceDiscountList);
				}			
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				return po;	
			}					
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@SuppressWarnings("resource")
	public ArrayList findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo, Date endDate) 
		throws ServerArchipelException {		
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean soil = weighCategPerCust.getInvoiceMethod() == 2 || weighCategPerCust.getInvoiceMethod() == 4;
		try {		
			// endDate is passed as the bound date, so with searchPriorTo the rows start on or
			// before endDate, and date only stops the loop.
			stmt = selectGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, endDate, price, searchPriorTo, soil);
			rs = stmt.executeQuery();
			PersistentObject po = null;
			ArrayList result = new ArrayList();
			boolean found = false;
			Date dt = null;
			// Same stop rule as the customer variant. Prices run back to the first row starting
			// before date, and discounts take only the newest row.
			while (rs.next() && !found) {
				dt = rs.getDate(3);
				if (price) {					
					po = new GeneralWeightPrice(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCust.getWeighingCategory(), soil, (GeneralPriceList)priceDiscountList);
					if (ABSUtil.compareSQLDates(dt, date) < 0) {
						found = true;
					}
				} else {
					found = true;
					po = new GeneralWeightDiscount(rs.getLong(1), rs.getDouble(2), dt, weighCategPerCust.getWeighingCategory(), soil, (GeneralDiscountList)priceDiscountList);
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

	private ArrayList getAllCustomerWeighPriceDiscounts(WeighingCategoryPerCustomer wCatPerCust, boolean price) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String text = price ? "PRICE" : "DISCOUNT";
		boolean soil = wCatPerCust.getInvoiceMethod() == 2 || wCatPerCust.getInvoiceMethod() == 4;
		try { 
			// The query has no ORDER BY, so rows come back in the order the database returns them.
			// Columns 8 to 10 exist only when ratification is on.
			String sqlStatement = "select CUSTOMERWEIGHT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP ".concat(" , CREATIONUSER_ID \n") 
									.concat(" , CREATIONTIMESTAMP \n") 
									.concat(	hasPriceRatification()
											? (" , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP ") 
											: "")
											
									+ "from CUSTOMERWEIGHT" + text + " where WEIGHINGCATEGPERCUSTOMER_ID = ? and SOIL = ? ";
					  
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, wCatPerCust.getID());
			stmt.setString(index++ , soil ? "Y" : "N");
			
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PersistentObject po = null;
				if (price) {
					if (hasPriceRatification()) {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightPrice(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7));
					}
				} else {
					if (hasPriceRatification()) {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7), rs.getDate(8), rs.getLong(9), rs.getTimestamp(10));
					} else {
						po = new CustomerWeightDiscount(rs.getLong(1), rs.getDouble(2), rs.getDate(3), wCatPerCust, soil, rs.getLong(6), rs.getTimestamp(7));
					}
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null is returned if the handler returns after an exception.
		return al;
	}

	@SuppressWarnings("rawtypes")
	private PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, int priceType) throws ServerArchipelException {
		// Defaults: search only on or before date and also try the wildcard size and finishing
		// method.
		return findCustomerWashPriceDiscount(plpc, date, price, true, true, priceType);
	}

	/**
	 * Same as findCustomerWashPriceDiscount with an endDate.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, int priceType, Date endDate) throws ServerArchipelException {
		return findCustomerWashPriceDiscount(plpc, date, price, true, true, priceType, endDate);
	}

	private PreparedStatement selectCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, int priceType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		String text = price ? "PRICE" : "DISCOUNT";
		try {
			// The constant in column 8 ranks each UNION branch: 1 is the exact size and finishing
			// method, 2 is any size, 3 is any finishing method, and 4 is both. The prio subquery
			// adds a second customer placeholder to each branch.
			String sqlStatement = "select CWP.CUSTOMERWASH" + text + "_ID, CWP." + text + ", CWP.STARTDATE, CWP.SYSTEMUSER_ID, CWP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 1 "
					+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
					+ " and plc.generalpricelist_id is null) prio from CUSTOMERWASH"
					+ text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " + "and PLPC.CUSTOMER_ID = ? "
					+ "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " + "and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
			if (searchPriorTo) {
				sqlStatement += "and CWP.STARTDATE <= ? ";
			}
			// Only price tables are filtered on PRICETYPE. Discounts bind no price type.
			if (price) {
				sqlStatement += "and CWP.PRICETYPE = ? ";
			}
			if (searchAny) {
				// search for any size, any finishing method, or both
				sqlStatement += " UNION ALL ";
				sqlStatement += "select CWP.CUSTOMERWASH" + text + "_ID, " + "CWP." + text + ", " + "CWP.STARTDATE, " + "CWP.SYSTEMUSER_ID, " + "CWP.TIMESTAMP, " + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 2 "
						+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
						+ " and plc.generalpricelist_id is null) prio from " + "CUSTOMERWASH" + text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
						+ "and PLPC.CUSTOMER_ID = ? " + "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " +
						"and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
				if (searchPriorTo) {
					sqlStatement += "and CWP.STARTDATE <= ? ";
				}
				if (price) {
					sqlStatement += "and CWP.PRICETYPE = ? ";
				}
				sqlStatement += " UNION ALL ";
				sqlStatement += "select CWP.CUSTOMERWASH" + text + "_ID, " + "CWP." + text + ", " + "CWP.STARTDATE, " + "CWP.SYSTEMUSER_ID, " + "CWP.TIMESTAMP, " + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 3 "
						+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
						+ " and plc.generalpricelist_id is null) prio from CUSTOMERWASH" + text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
						+ "and PLPC.CUSTOMER_ID = ? " + "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " + "and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
				if (searchPriorTo) {
					sqlStatement += "and CWP.STARTDATE <= ? ";
				}
				if (price) {
					sqlStatement += "and CWP.PRICETYPE = ? ";
				}
				sqlStatement += " UNION ALL ";
				sqlStatement += "select CWP.CUSTOMERWASH" + text + "_ID, " + "CWP." + text + ", " + "CWP.STARTDATE, " + "CWP.SYSTEMUSER_ID, " + "CWP.TIMESTAMP, " + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEINACTIVE, 4 "
						+ " , (select plc.priority from pricelistpercustomer plc where plc.customer_id = ? and plc.pricetype = " + 1
						+ " and plc.generalpricelist_id is null) prio from CUSTOMERWASH" + text + " CWP, " + "PRODUCTLISTPERCUSTOMER PLPC " + "where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
						+ "and PLPC.CUSTOMER_ID = ? " + "and PLPC.PRODUCT_ID = ? " + "and PLPC.SIZEDEFINITION_ID = ? " + "and PLPC.FINISHINGMETHOD_ID = ? " + (plpc.getID() > 0 ? "and plpc.productlistpercustomer_id = ? " : " ");
				if (searchPriorTo) {
					sqlStatement += "and CWP.STARTDATE <= ? ";
				}
				if (price) {
					sqlStatement += "and CWP.PRICETYPE = ? ";
				}
				// The order is by rank and then newest start date, so the first row is the most
				// specific match that is also the latest.
				sqlStatement += " order by 8 asc, 3 desc";
			} else {
				// Without the wildcard branches, only the exact match is searched, newest first.
				sqlStatement += " order by CWP.STARTDATE desc";
			}
			// Every bind below must follow the placeholder order above: subquery customer,
			// customer, product, size, finishing method, optional ID, optional date, optional
			// price type. Each branch repeats this order.
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, plpc.getCustomerID());
			stmt.setLong(index++, plpc.getCustomerID());
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
			stmt.setLong(index++, plpc.getFinishingMethod().getID());
			if (plpc.getID() > 0)
				stmt.setLong(index++, plpc.getID());
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			if (price) {
				stmt.setInt(index++, priceType);
			}
			if (searchAny) {
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getProduct().getID());
				// Branch 2 binds the wildcard size in place of the real one.
				stmt.setLong(index++, getSpecialSizeStarID());
				stmt.setLong(index++, plpc.getFinishingMethod().getID());
				if (plpc.getID() > 0)
					stmt.setLong(index++, plpc.getID());
				if (searchPriorTo) {
					stmt.setDate(index++, date);
				}
				if (price) {
					stmt.setInt(index++, priceType);
				}
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getProduct().getID());
				stmt.setLong(index++, plpc.getSizeDefinition().getID());
				// Branch 3 binds the wildcard finishing method.
				stmt.setLong(index++, getSpecialFinishingMethodID());
				if (plpc.getID() > 0)
					stmt.setLong(index++, plpc.getID());
				if (searchPriorTo) {
					stmt.setDate(index++, date);
				}
				if (price) {
					stmt.setInt(index++, priceType);
				}
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getCustomerID());
				stmt.setLong(index++, plpc.getProduct().getID());
				// Branch 4 binds both wildcards.
				stmt.setLong(index++, getSpecialSizeStarID());
				stmt.setLong(index++, getSpecialFinishingMethodID());
				if (plpc.getID() > 0)
					stmt.setLong(index++, plpc.getID());
				if (searchPriorTo) {
					stmt.setDate(index++, date);
				}
				if (price) {
					stmt.setInt(index++, priceType);
				}
			}

			return stmt;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, int priceType) throws ServerArchipelException {
		// The trailing false picks the overload that returns one object rather than a list.
		return findCustomerWashPriceDiscount(plpc, date, price, searchPriorTo, searchAny, priceType, false);
	}

}
