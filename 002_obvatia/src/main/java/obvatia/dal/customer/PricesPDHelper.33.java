package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.bl.contract.ContractEmbTempPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

    ABSResourceBundle resServer = null;
    
    private IPDSizeBillingGroup pdSizeBillingGroup;

    private boolean hasUnderUse;

    private IPDContractComponentGrmCharges pdContractComponentGrmCharges;
    
    public ArrayList findContractChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date, boolean checkFreq, boolean matchExactCustomerFrequency) throws ServerArchipelException {
		if(priceLists == null || priceLists.size() == 0) {
			return null;
		} else {
			// Kontrolle ob es sich um eine Produktlinie handelt, die bei dem verwendeten Kunden angehakt ist
			if (!isPriceApplicable(2, po))
				return null;
			// Only product lines selected for a changes per week or frequency related rent price are searched here
			if (po.isChangesPerWeek() || po.isRentPriceFrequency() || po.isInvoiceFreqRelatedRentPrice()) {
				Iterator it = priceLists.iterator();
				ArrayList result = new ArrayList();
				// The loop stops at the first price list that yields a non-empty result, so list
				// order sets precedence; a null result from the lookup also ends the loop and null
				// is returned to the caller.
				while(it.hasNext() && result != null && result.isEmpty()){
					GeneralPriceList priceList = (GeneralPriceList)it.next();
					// dummy entity PriceListPerCustomer holding the price list
					PriceListPerCustomer dummyPriceListPerCustmer = new PriceListPerCustomer();
					dummyPriceListPerCustmer.setCustomer(po.getCustomer());
					dummyPriceListPerCustmer.setGeneralPriceList(priceList);
					dummyPriceListPerCustmer.setPriceType((short)2);
					dummyPriceListPerCustmer.setPriority((short)1);
					// The dummy PriceListPerCustomer built above is not passed on; only the price
					// list itself and the product line reach the lookup.
					result = findContractChangesPweWeekPriceDiscount(priceList, po, true, date);
				}
				return result;
			} else
				return null;
		}
	}

	public boolean isContractProdSizeSurchargePricing(long contractID){
		boolean contractUsesSurchargePricing = false;
		try{
			 contractUsesSurchargePricing = pdContractComponentGrmCharges.isContractProdSizeSurchargePricing(contractID);
			 // True only when the contract uses size surcharge pricing and the special size charge
			 // option applies to rent prices.
			 if (PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions()) && contractUsesSurchargePricing)
				 return true;
			 else
				 return false;
			
		} catch (Exception ex){
			 // Errors are only logged; the method then returns whatever the contract check had set
			 // before the failure, false if it failed first.
			 ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
		}
		return contractUsesSurchargePricing;
	}

	public ArrayList findContractChangesPweWeekPriceDiscount(PersistentObject priceDiscountList, ProductListPerCustomer plpc, boolean price, Date endDate) throws ServerArchipelException {
		// Prices are only searched for the frequency related rent types 2 and 4
		if (price && plpc.getRentType(hasUnderUse()) != 2 && plpc.getRentType(hasUnderUse()) != 4)
			return null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		int typeOfRent = plpc.getRentType(hasUnderUse()); 
		// Discounts are always looked up with rent type 1, whatever rent type the product line
		// has.
		if (!price)
			typeOfRent = 1;
		ArrayList result = null;
		try{
			stmt = selectGeneralRentPriceDiscount(priceDiscountList, plpc, endDate, price, typeOfRent, true);
			rs = stmt.executeQuery();
			PersistentObject po = null;
			HashSet hs = new HashSet();
			while(rs.next()){
				if (price) {
					GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
					grp.setPrice(rs.getDouble(2));
					grp.setStartDate(rs.getDate(3));
					grp.setProduct(plpc.getProduct());
					grp.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
					grp.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
					grp.setCreationTimestamp(rs.getTimestamp(9));
					grp.setCreationUserID(rs.getLong(10));
					long sizeBillingGroupID = rs.getLong(11);
					// A size billing group id of 0 or less means no group, so nothing is set or
					// loaded.
					if(sizeBillingGroupID > 0) {
						grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
						pdSizeBillingGroup.load(grp.getSizeBillingGroup());
					}
					// Column 12 is read only for the frequency related rent types 2 and 4; for
					// other types the changes per week value stays unset.
					if (typeOfRent == 2 || typeOfRent == 4) 
						grp.setChangesPerWeek(rs.getInt(12));
					grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
					grp.setTypeOfRent(typeOfRent);
					po = grp;
				}else {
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
				hs.add(po);
			}
			// Rows are collected in a HashSet, so entries that compare equal are kept once and the
			// order of the result list does not follow the query order.
			result = new ArrayList(hs);	
		} catch (Exception e) {
			// After a handled exception the result stays null unless the handler throws.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return result;
	}
	
	public boolean existsGeneralReplacePriceForReleaseProduct(GeneralPriceList priceList, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try{
			// Passing -1L as the last argument; any matching row at all counts as an existing
			// replacement price.
			stmt = selectGeneralReplacementSalesPrice(priceList, plpc, date, true, -1L);
			rs = stmt.executeQuery();
			if(rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A failed lookup is reported as no replacement price.
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}		
	}	
	
	// Ermittlung aller Vertragsvorlagepreise
	private ArrayList getAllContractEmbTempPrices(ContractEmbTemp contractEmblTemp) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			String sqlStatement = "select CONTRACTEMBTEMPPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMP_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractEmblTemp.getID());
			rs = stmt.executeQuery();
				// The fetch size is only a capacity hint; the list still grows with every row
				// read.
				al = new ArrayList(rs.getFetchSize());
				while(rs.next()) {
					PersistentObject po = null;
					ContractEmbTempPrice tep = new ContractEmbTempPrice(rs.getLong(1));
					tep.setPrice(rs.getDouble(2));
					tep.setStartDate(rs.getDate(3));
					tep.setContractEmbTemp(contractEmblTemp);
					po = tep;   
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					al.add(po);
			}		
		} catch (Exception e) {
			// If an error is handled without a throw, null is returned instead of a list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return al;
	}

	// Ermittlung aller Zeilenpreise des Vertragsvorlagenpreises
	private ArrayList getAllContractEmbTempLinePrices(ContractEmbTempLine contractEmblTempLine) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			String sqlStatement = "select CONTRACTEMBTEMPLINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractEmblTempLine.getID());
			rs = stmt.executeQuery();
				al = new ArrayList(rs.getFetchSize());
				while(rs.next()) {
					ContractEmbTempLinePrice tep = new ContractEmbTempLinePrice(rs.getLong(1));
					tep.setPrice(rs.getDouble(2));
					tep.setStartDate(rs.getDate(3));
					tep.setContractEmbTempLine(contractEmblTempLine);
					tep.setSystemUserID(rs.getLong(4));
					tep.setTimestamp(rs.getTimestamp(5));
					al.add(tep);
			}		
		} catch (Exception e) {
			// If an error is handled without a throw, null is returned instead of a list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return al;
	}

	private ArrayList<GenericPrice> getAllGeneralEmblemSalesPrices(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList<GenericPrice> prices = null;
		try{
			stmt = selectGeneralEmblemSalesPrice(generalPriceList, etl, date);
			rs = stmt.executeQuery();
			prices = new ArrayList<GenericPrice>(rs.getFetchSize());
			while(rs.next()) {		
		    	GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
		    	gsp.setPrice(rs.getDouble(2));       
		    	gsp.setStartDate(rs.getDate(3));
		    	gsp.setGeneralPriceList(generalPriceList);
		    	gsp.setProduct(etl.getProduct());
		    	// The size definition comes from column 6 of the row, unlike the emblem prices
		    	// below, which take it from the template line.
		    	gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
		    	gsp.setSystemUserID(rs.getLong(4));
		    	gsp.setTimestamp(rs.getTimestamp(5));
		    	prices.add(gsp);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		// Returns null on a handled error, so callers must tell this apart from an empty list.
		return null;
		}		
		finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
		
	}
	
	// Ermittlung aller Zeilenpreise
	private ArrayList<GenericPrice> getAllGeneralEmblemPrices(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList<GenericPrice> prices = null;
		try{
			stmt = selectGeneralEmblemPrice(generalPriceList, etl, date);
			rs = stmt.executeQuery();
			prices = new ArrayList<GenericPrice>(rs.getFetchSize());
			while(rs.next()) {
		    	GeneralEmblemPrice gsp = new GeneralEmblemPrice(rs.getLong(1));
		    	gsp.setPrice(rs.getDouble(2));
		    	gsp.setStartDate(rs.getDate(3));
		    	gsp.setGeneralPriceList(generalPriceList);
		    	gsp.setProduct(etl.getProduct());
		    	// Every price gets the size definition of the template line, not one read from the
		    	// row.
		    	gsp.setSizeDefinition(etl.getSizeDefinition());
		    	gsp.setSystemUserID(rs.getLong(4));
		    	gsp.setTimestamp(rs.getTimestamp(5));
		    	prices.add(gsp);
			}
			
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Returns null on a handled error, so callers must tell this apart from an empty list.
			return null;
		}		
		finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}
	// Wenn kein Preis gefunden wurde, wird -999 zurueckgegeben, so dass andere Behandlung als einfach für preis=0
	public double getGeneralRentPriceForReleaseProduct(PersistentObject priceList, ProductListPerCustomer plpc, Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try{
			// The -999 passed here and returned below marks "no price found", so callers can tell
			// a missing price apart from a stored price of 0.
			stmt = selectGeneralRentPriceDiscount(priceList, plpc, date, true, plpc.getRentType(hasUnderUse()), orderStartDateDesc, -999, exactMatchStartDate);
			rs = stmt.executeQuery();
			if(rs.next()) {
				// Only the first row is used, so the order chosen through orderStartDateDesc
				// decides which price wins.
				return rs.getDouble(1);
			} else {
				return -999;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -999;
		} finally {
			DbUtils.close(rs, stmt);
		}	
	}
}
