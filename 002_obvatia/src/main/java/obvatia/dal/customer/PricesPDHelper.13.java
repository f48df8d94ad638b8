package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeBillingGroup;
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
@Scope(value = "prototype")
public class PricesPDHelper  implements IPricesPDHelper, MethodObject {
	private boolean hasUnderUse;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private boolean hasPriceRatification;

	/**
	 * returns prepared statement for select from GENERALRENTPRICE or GENERALRENTDISCOUNT
	 * the search is based on product, sizedefinition, finishingmethod(if exists)
	 * and date; rows for the special "*" size and finishing method are included
	 */
	private PreparedStatement selectGeneralRentPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc,Date date, boolean price, int typeOfRent, boolean orderStartDateDesc, int invoiceFrequencyNumber, boolean exactMatchStartDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		String text = null;
		if(price) text = "PRICE"; else text = "DISCOUNT";
		String changesPerWeek = "";
		if (typeOfRent == 2 || typeOfRent == 4)
			changesPerWeek = ", CHANGESPERWEEK ";
		try {
			// Four ranked branches are joined with UNION ALL, numbered in column 6: 1 is the exact
			// size and finishing method, 2 is the "*" size with the exact finishing method, 3 is
			// the exact size with the "*" finishing method, 4 is "*" for both. Ordering by column
			// 6 first puts the most specific match ahead of any wildcard row, so callers that read
			// only the first row get the most specific price.
			sqlStatement =
				"select GENERALRENT"+ text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 1, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? " +				
				" UNION ALL " +
				"select GENERALRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 2, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? " +				
				(((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? " " :
				" UNION ALL " +
				"select GENERALRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 3, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? " +						
				" UNION ALL " +
				"select GENERALRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP, 4, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CREATIONTIMESTAMP, CREATIONUSER_ID  " +
				(price ? ", nvl(SIZEBILLINGGROUP_ID,0) " : "" ) +
				changesPerWeek +
				"from GENERALRENT" + text + " " +
				"where GENERAL" + text + "LIST_ID = ? and PRODUCT_ID = ? " +
				"and SIZEDEFINITION_ID = ? and " +
				((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)  ? "" : "FINISHINGMETHOD_ID = ? and " ) +
				"TYPEOFRENT = ? " +
				((price && invoiceFrequencyNumber != -999) ? " and INVOICEFREQUENCYNUMBER = ? " : " ") +
				" and STARTDATE  " + 
				(exactMatchStartDate ? "=" : "<=")+ " ? ")
				) +
				"order by 6 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ") + (price ? ",11 asc" : "");
			// The number and order of the bind calls below must mirror the SQL text exactly. The
			// finishing-method and invoice-frequency placeholders appear only under the same
			// conditions used to build the string, so changing one condition without the other
			// shifts every later parameter.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Branch 1: list, product, own size, optional finishing method, rent type, optional
			// frequency, date.
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : plpc.getDTOSizeDefinition().getID());
			if (plpc.getFinishingMethod() != null || plpc.getDTOFinMethod() != null)
				stmt.setLong(index++,
						plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : plpc.getDTOFinMethod().getID());
			stmt.setInt(index++, typeOfRent);
			// -999 means "any invoice frequency": no INVOICEFREQUENCYNUMBER filter is added and
			// nothing is bound here.
			if(price && invoiceFrequencyNumber != -999)
			    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));    
			stmt.setDate(index++, date);
			// Branch 2 binds the same values as branch 1, but uses the special "*" size instead of
			// the product list entry's own size.
			stmt.setLong(index++, priceDiscountList.getID());
			stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
			stmt.setLong(index++, getSpecialSizeStarID());
			if (plpc.getFinishingMethod() != null || plpc.getDTOFinMethod() != null)
				stmt.setLong(index++,
						plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : plpc.getDTOFinMethod().getID());
			stmt.setInt(index++, typeOfRent);
			if(price && invoiceFrequencyNumber != -999)
			    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
			stmt.setDate(index++, date);
			// Branches 3 and 4 exist in the SQL only when a finishing method is set, so their
			// parameters are bound only then.
			if (plpc.getFinishingMethod() != null || plpc.getDTOFinMethod() != null) {
				stmt.setLong(index++, priceDiscountList.getID());
				stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
				stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : plpc.getDTOSizeDefinition().getID());
				stmt.setLong(index++, getSpecialFinishingMethodID());
				stmt.setInt(index++, typeOfRent);
				if(price && invoiceFrequencyNumber != -999)
				    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
				stmt.setDate(index++, date);
				stmt.setLong(index++, priceDiscountList.getID());
				stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
				stmt.setLong(index++, getSpecialSizeStarID());
				stmt.setLong(index++, getSpecialFinishingMethodID());
				stmt.setInt(index++, typeOfRent);
				if(price && invoiceFrequencyNumber != -999)
				    stmt.setInt(index++,InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		// Reached only after a failure has been passed to the handler, so callers that call
		// executeQuery straight away on the result will throw and end up in their own catch.
		return null;
	}
	
	/**
	 * searches for generalRentPrice/Discount according to given parameters
	 */
	private PersistentObject findGeneralRentPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc,Date date, boolean price, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
		// A single general price is never looked up for rent types 2 and 4, which are the
		// changes-per-week types that add CHANGESPERWEEK to the select. In that case null means
		// "not applicable", not "not found".
		if(price && (plpc.getRentType(hasUnderUse()) == 2 || plpc.getRentType(hasUnderUse()) == 4)) return null;
		ResultSet rs =  null;
		PreparedStatement stmt = null;
		PersistentObject po = null;
		//in case of discount is search only for rent type = 1
		int typeOfRent = plpc.getRentType(hasUnderUse());
		if(!price) typeOfRent = 1;
		try {
			// -999 means the query does not filter on invoice frequency.
			stmt = selectGeneralRentPriceDiscount(priceDiscountList, plpc, date, price, typeOfRent, orderStartDateDesc, -999, exactMatchStartDate);

			rs = stmt.executeQuery();
			// Only the first row is used: the lowest rank, then the earliest or latest start date
			// depending on orderStartDateDesc.
			if(!rs.next()){//no general price/discount found
				return null;
			}
			else {
				if(price) {
					// This single-row lookup does not read column 11, so no size billing group is
					// attached to the price here.
					po = new GeneralRentPrice(rs.getLong(1));
					((GeneralRentPrice)po).setPrice(rs.getDouble(2));
					((GeneralRentPrice)po).setStartDate(rs.getDate(3));
					((GeneralRentPrice)po).setProduct(plpc.getProduct());
					((GeneralRentPrice)po).setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					((GeneralRentPrice)po).setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					((GeneralRentPrice)po).setCreationTimestamp(rs.getTimestamp(9));
					((GeneralRentPrice)po).setCreationUserID(rs.getLong(10));
					((GeneralRentPrice)po).setGeneralPriceList((GeneralPriceList)priceDiscountList);
					((GeneralRentPrice)po).setTypeOfRent(typeOfRent);
				}
				else {
					po = new GeneralRentDiscount(rs.getLong(1));
					((GeneralRentDiscount)po).setDiscount(rs.getDouble(2));
					((GeneralRentDiscount)po).setStartDate(rs.getDate(3));
					((GeneralRentDiscount)po).setProduct(plpc.getProduct());
					((GeneralRentDiscount)po).setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					((GeneralRentDiscount)po).setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					((GeneralRentDiscount)po).setCreationTimestamp(rs.getTimestamp(9));
					((GeneralRentDiscount)po).setCreationUserID(rs.getLong(10));
					((GeneralRentDiscount)po).setGeneralDiscountList((GeneralDiscountList)priceDiscountList);
					((GeneralRentDiscount)po).setTypeOfRent((byte)typeOfRent);
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return po;
	}
	
	/**
	 * Unlike the price lookup, this check also runs for rent types 2 and 4 and passes the plpc's
	 * own rent type through unchanged.
	 */
	public boolean existsGeneralRentPriceForReleaseProduct(PersistentObject priceList, ProductListPerCustomer plpc,Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
	    
 		ResultSet rs =  null;
		PreparedStatement stmt = null;
		try {
		    // Any failure, including a null statement, is logged through the handler and reported
		    // as "no price".
		    stmt = selectGeneralRentPriceDiscount(priceList, plpc, date, true, plpc.getRentType(hasUnderUse()), orderStartDateDesc, -999, exactMatchStartDate);

			rs = stmt.executeQuery();
			if(!rs.next())//no general rent price found
				return false;
			else
				return true;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}
	
	public boolean existsGeneralReplacePriceForReleaseProduct(PersistentObject priceList, ProductListPerCustomer plpc,Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
	    
 		ResultSet rs =  null;
		PreparedStatement stmt = null;
		try {
		    stmt = selectGeneralReplacePrice(priceList, plpc, date, exactMatchStartDate);

			rs = stmt.executeQuery();
			if(!rs.next())//no general replace price found
				return false;
			else
				return true;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}	

	
	/**
	 * searches for generalRentPrice/Discount according to given parameters
	 * but unlike 'findGeneralRentPriceDiscount' here all entries up to endDate
	 * are returned, newest start date first
	 */
	private ArrayList findGeneralRentPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc,Date date, boolean price, Date endDate, boolean forContractProduct) throws ServerArchipelException {
		// Returns null both for rent types 2 and 4 and on failure, but an empty list when no rows
		// match.
		if(price && (plpc.getRentType(hasUnderUse()) == 2 || plpc.getRentType(hasUnderUse()) == 4)) return null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		PersistentObject po = null;
		boolean found = false;
		//in case of discount is search only for rent type = 1
		int typeOfRent = plpc.getRentType(hasUnderUse());
		if(!price) typeOfRent = 1;
		try {
			// Rows are read newest start date first, bounded by endDate. The scan keeps every row
			// down to and including the first one that starts before date: that row is the price
			// already in force at date. For contract products the scan never stops early.
			stmt = selectGeneralRentPriceDiscount(priceDiscountList, plpc, endDate, price, typeOfRent, true);
			rs = stmt.executeQuery();
			// Putting rows into a HashSet removes duplicates, but it also drops the query's
			// ordering, so the returned list is in no particular order.
			HashSet result = new HashSet();
			while(rs.next() && !found){
				if(price) {
					GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
					grp.setPrice(rs.getDouble(2));
					grp.setStartDate(rs.getDate(3));
					grp.setProduct(plpc.getProduct());
					grp.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grp.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grp.setCreationTimestamp(rs.getTimestamp(9));
					grp.setCreationUserID(rs.getLong(10));
					long sizeBillingGroupID = rs.getLong(11);//check whether it exists
					// The select reports a missing group as 0 through nvl, so 0 here means "no
					// size billing group".
					if(sizeBillingGroupID != 0){
						grp.setSizeBillingGroup(new SizeBillingGroup(rs.getLong(11)));
						pdSizeBillingGroup.load(grp.getSizeBillingGroup());
					}
					grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
					grp.setTypeOfRent(typeOfRent);
					//stop after the first price starting before date
					if(ABSUtil.compareSQLDates(grp.getStartDate(), date) < 0 && !forContractProduct){
						found = true;
					}
					po = grp;
				}
				else {
					// For discounts, only the first row, the most specific match, is taken unless
					// the lookup is for a contract product.
					if (!forContractProduct)
						found = true;
					GeneralRentDiscount grd = new GeneralRentDiscount(rs.getLong(1));
					grd.setDiscount(rs.getDouble(2));
					grd.setStartDate(rs.getDate(3));
					grd.setProduct(plpc.getProduct());
					grd.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grd.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grd.setCreationTimestamp(rs.getTimestamp(9));
					grd.setCreationUserID(rs.getLong(10));
					grd.setGeneralDiscountList((GeneralDiscountList)priceDiscountList);
					grd.setTypeOfRent((byte)typeOfRent);
					po = grd;
				}
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
			}
			return new ArrayList(result);
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}
	
	/**
	 * returns all customer rent prices of the given plpc for its rent type
	 */
	@Override
    public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Returns null when the plpc uses none of the changes-per-week, frequency or
		// invoice-frequency pricing modes.
		if(!plpc.isChangesPerWeek() && !plpc.isRentPriceFrequency() && !plpc.isInvoiceFreqRelatedRentPrice()) return null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			// Column positions depend on hasPriceRatification(), which adds three columns before
			// SIZEBILLINGGROUP_ID. The read loop below advances its index in the same order.
			String sqlStatement = "select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, CHANGESPERWEEK, SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER, CONTRACTCOEFFICIENT  , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" +
			(hasPriceRatification() ? ", RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " :  "") +
			" , SIZEBILLINGGROUP_ID \n" +
			"from CUSTOMERRENTPRICE " +
			"where PRODUCTLISTPERCUSTOMER_ID = ? and " +
			"TYPEOFRENT = ?" +
			(isSetPricePerChange() ? "" : " and CHANGESPERWEEK <> -1 " );
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getID());
			stmt.setInt(2, plpc.getRentType(hasUnderUse()));
			rs = stmt.executeQuery();
			// getFetchSize is only a driver hint and is used here as the initial capacity, so it
			// does not limit how many rows are read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				// A byte index is enough, because there are at most 14 columns.
				byte index = 1;
				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(index++));
				crp.setPrice(rs.getDouble(index++));
				crp.setStartDate(rs.getDate(index++));
				crp.setProductListPerCustomer(plpc);
				crp.setChangesPerWeek(rs.getShort(index++));
				crp.setTypeOfRent((byte)plpc.getRentType(hasUnderUse()));
				crp.setSystemUserID(rs.getLong(index++));
				crp.setTimestamp(rs.getTimestamp(index++));
				crp.setInvoiceFrequencyNumber(rs.getInt(index++));
				crp.setCoefficient(rs.getDouble(index++));
				crp.setCreationUserID(rs.getLong(index++));
				crp.setCreationTimestamp(rs.getTimestamp(index++));
				if (hasPriceRatification()) {
					crp.setRatificationStartDate(rs.getDate(index++));
					crp.setRatificationUserID(rs.getLong(index++));
					crp.setRatificationTimestamp(rs.getTimestamp(index++));
				}
				long sizeBillingGroupID = rs.getLong(index++);
				// SIZEBILLINGGROUP_ID is read without nvl here, so a missing group is detected
				// with wasNull rather than by comparing with 0.
				if(!rs.wasNull()){
					crp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					pdSizeBillingGroup.load(crp.getSizeBillingGroup());
				}
				al.add(crp);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// On failure the handler is called and the list built so far is returned, which may hold
		// only part of the rows, or null if the failure happened before any row was read.
		return al;
	}	
}
