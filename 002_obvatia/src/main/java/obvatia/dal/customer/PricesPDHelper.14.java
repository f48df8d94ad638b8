package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.bl.product.SizeBillingGroup;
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
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private boolean hasUnderUse;
	private boolean hasPriceRatification;
	
	
	private ArrayList getAllCustomerRentPriceDiscounts(ProductListPerCustomer plpc, boolean price) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String text = price ? "PRICE" : "DISCOUNT";
		int typeOfRent = plpc.getRentType(hasUnderUse());
		boolean specialDiscount = false;
		if (!price) {
			// For rent types 7 and 1, discounts of both types are read together, so the query
			// matches TYPEOFRENT in (7, 1) and binds no type parameter. Each discount is still
			// stamped with the caller's own type below.
			specialDiscount = typeOfRent == 7 || typeOfRent == 1;
		}
		try {
			String sqlStatement = "select CUSTOMERRENT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n" + (price ? " , CONTRACTCOEFFICIENT, SIZEBILLINGGROUP_ID \n" : "") + (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "") + "from CUSTOMERRENT" + text + " where PRODUCTLISTPERCUSTOMER_ID = ? and " + (specialDiscount ? " TYPEOFRENT in (7, 1) " : " TYPEOFRENT = ? ");
			if (price) {
				// Only prices without changes per week are loaded here.
				sqlStatement = sqlStatement + " and CHANGESPERWEEK = 0";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, plpc.getID());
			// The number of bound parameters must follow the SQL text: the type placeholder exists
			// only when specialDiscount is false.
			if (!specialDiscount) {
				stmt.setInt(idx++, typeOfRent);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint; the list still grows for each row.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				PersistentObject po = null;
				if (price) {
					CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(index++));
					crp.setPrice(rs.getDouble(index++));
					crp.setStartDate(rs.getDate(index++));
					crp.setProductListPerCustomer(plpc);
					crp.setTypeOfRent((byte) typeOfRent);
					// Skips the SYSTEMUSER_ID and TIMESTAMP columns here; they are read for both
					// branches after the if, from fixed positions 4 and 5.
					index += 2;
					crp.setCreationUserID(rs.getLong(index++));
					crp.setCreationTimestamp(rs.getTimestamp(index++));
					crp.setCoefficient(rs.getDouble(index++));
					long sizeBillingGroupID = rs.getLong(index++);
					// A SQL NULL reads back from getLong as 0, so wasNull is the only way to tell
					// a missing size billing group from an ID of 0; with NULL the price keeps no
					// size billing group and nothing is loaded.
					if (!rs.wasNull()) {
						crp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
						pdSizeBillingGroup.load(crp.getSizeBillingGroup());
					}
					// These three columns follow SIZEBILLINGGROUP_ID only in the price query; the
					// column order here must match the select built above.
					if (hasPriceRatification()) {
						crp.setRatificationStartDate(rs.getDate(index++));
						crp.setRatificationUserID(rs.getLong(index++));
						crp.setRatificationTimestamp(rs.getTimestamp(index++));
					}
					po = crp;
				} else {
					// The discount query has neither CONTRACTCOEFFICIENT nor SIZEBILLINGGROUP_ID,
					// so the ratification columns start at position 8 here, not 10 as in the price
					// query.
					CustomerRentDiscount crd = new CustomerRentDiscount(rs.getLong(1));
					crd.setDiscount(rs.getDouble(2));
					crd.setStartDate(rs.getDate(3));
					crd.setProductListPerCustomer(plpc);
					crd.setTypeOfRent((byte) typeOfRent);
					crd.setCreationUserID(rs.getLong(6));
					crd.setCreationTimestamp(rs.getTimestamp(7));
					if (hasPriceRatification()) {
						crd.setRatificationStartDate(rs.getDate(8));
						crd.setRatificationUserID(rs.getLong(9));
						crd.setRatificationTimestamp(rs.getTimestamp(10));
					}
					po = crd;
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
		// Returns null when the query fails and the handler does not throw, and an empty list when
		// no rows match.
		return al;
	}
	
	
	private boolean isChangesPerWeekPriceFound(GenericRentPrice grp, ArrayList result) {
		return isChangesPerWeekPriceFound(grp, result, false, false);
	}
	
	
	private boolean isChangesPerWeekPriceFound(GenericRentPrice grp, ArrayList result, boolean checkFreq, boolean checkSizeBillingGroup) {
		Iterator it = result.iterator();
		while (it.hasNext()) {
			GenericRentPrice grp1 = (GenericRentPrice) it.next();
			// Two prices count as the same when changes per week match. With checkFreq, the
			// invoice frequency must also match, but only when the stored price has rent type 8.
			// With checkSizeBillingGroup, the size billing groups must share an ID or both be
			// null. Because of how the final "or" groups, two prices that both lack a size billing
			// group match on that test alone, even when checkSizeBillingGroup is false.
			if (grp1.getChangesPerWeek() == grp.getChangesPerWeek() && (!checkFreq || (grp1.getTypeOfRent() != 8 || grp1.getInvoiceFrequencyNumber() == grp.getInvoiceFrequencyNumber())) && (!checkSizeBillingGroup || (grp1.getSizeBillingGroup() != null && grp.getSizeBillingGroup() != null && grp1.getSizeBillingGroup().getID() == grp.getSizeBillingGroup().getID()) || (grp1.getSizeBillingGroup() == null && grp.getSizeBillingGroup() == null))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns an open statement that the caller must execute and close. It returns null if
	 * preparing fails and the handler does not throw. With a date, only prices that start on or
	 * before it are selected, newest first.
	 */
	private PreparedStatement selectGeneralEmblemPrice(GeneralPriceList generalPriceList, EmblemTemplateLine emblem, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "select GENERALEMBLEMPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from   GENERALEMBLEMPRICE where  GENERALPRICELIST_ID = ? and    PRODUCT_ID = ? and    SIZEDEFINITION_ID = ? " + (date != null ? " and STARTDATE <= ? " : "") + "order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, generalPriceList.getID());
			stmt.setLong(index++, emblem.getProduct().getID());
			stmt.setLong(index++, emblem.getSizeDefinition().getID());
			if (date != null) {
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	
	/**
	 * Returns the newest general emblem price that starts on or before date, or the newest of all
	 * when date is null. Returns null when the line has no product or no row matches.
	 */
	private GenericPrice findGeneralEmblemPrice(GeneralPriceList generalPriceList, EmblemTemplateLine emblem, Date date) throws ServerArchipelException {
		if (emblem.getProduct() == null) {
			return null;
		}
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectGeneralEmblemPrice(generalPriceList, emblem, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			GenericPrice po = null;
			GeneralEmblemPrice gep = new GeneralEmblemPrice(rs.getLong(1));
			gep.setPrice(rs.getDouble(2));
			gep.setStartDate(rs.getDate(3));
			gep.setGeneralPriceList(generalPriceList);
			gep.setProduct(emblem.getProduct());
			gep.setSizeDefinition(emblem.getSizeDefinition());
			po = gep;
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * Collects prices from newest to oldest, starting with those that begin on or before endDate.
	 * It stops after the first one that begins before date. For example, with starts 1 Mar, 1 Feb
	 * and 1 Jan, and date set to 15 Feb, it returns the 1 Mar and 1 Feb prices.
	 */
	private ArrayList findGeneralEmblemPrice(GeneralPriceList generalPriceList, EmblemTemplateLine emblem, Date date, Date endDate) throws ServerArchipelException {
		if (emblem.getProduct() == null) {
			return null;
		}
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			try {
				stmt = selectGeneralEmblemPrice(generalPriceList, emblem, endDate);
				rs = stmt.executeQuery();
				GenericPrice po = null;
				ArrayList result = new ArrayList();
				boolean found = false;
				while (rs.next() && !found) {
					GeneralEmblemPrice gep = new GeneralEmblemPrice(rs.getLong(1));
					gep.setPrice(rs.getDouble(2));
					gep.setStartDate(rs.getDate(3));
					gep.setGeneralPriceList(generalPriceList);
					gep.setProduct(emblem.getProduct());
					gep.setSizeDefinition(emblem.getSizeDefinition());
					po = gep;
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					result.add(po);
					/* stop after the first price that starts before the requested date */
					if (ABSUtil.compareSQLDates(gep.getStartDate(), date) < 0) {
						found = true;
					}
				}
				return result;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	
	private PersistentObject findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date) throws ServerArchipelException {
		return findCustomerEmblemTemplatePrice(emblem, date, true);
	}
	
	
	private ArrayList findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, Date endDate) throws ServerArchipelException {
		return findCustomerEmblemTemplatePrice(emblem, date, true, endDate);
	}
	
	/**
	 * Same contract as selectGeneralEmblemPrice. When searchPriorTo is false, the date is ignored
	 * and all prices are returned, newest first.
	 */
	private PreparedStatement selectCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try {
			String sqlStatement = "select EMBLEMTEMPLATEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATE_ID = ? ";
			if (searchPriorTo) {
				sqlStatement = sqlStatement + "and STARTDATE <= ? ";
			}
			sqlStatement = sqlStatement + "order by STARTDATE desc ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, emblem.getID());
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	/**
	 * Returns the newest template price, limited to those starting on or before date when
	 * searchPriorTo is set. Returns null when none exist. The emblem template is not set on the
	 * result.
	 */
	public PersistentObject findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerEmblemTemplatePrice(emblem, date, searchPriorTo);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			EmblemTemplatePrice po = new EmblemTemplatePrice(rs.getLong(1));
			po.setPrice(rs.getDouble(2));
			po.setStartDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * The query is bounded by endDate, and the loop stops after the first price that starts before
	 * date. The result always includes that price, which is the one in force at date, if one
	 * exists.
	 */
	public ArrayList findCustomerEmblemTemplatePrice(EmblemTemplate emblem, Date date, boolean searchPriorTo, Date endDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			try {
				stmt = selectCustomerEmblemTemplatePrice(emblem, endDate, searchPriorTo);
				rs = stmt.executeQuery();
				EmblemTemplatePrice po = null;
				ArrayList result = new ArrayList();
				boolean found = false;
				while (rs.next() && !found) {
					po = new EmblemTemplatePrice(rs.getLong(1));
					po.setPrice(rs.getDouble(2));
					po.setStartDate(rs.getDate(3));
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					result.add(po);
					/* stop after the first price that starts before the requested date */
					if (ABSUtil.compareSQLDates(po.getStartDate(), date) < 0) {
						found = true;
					}
				}
				return result;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	
	/**
	 * Returns every price of the template in no defined order, each linked to the template.
	 */
	private ArrayList getAllCustomerEmblemTemplatePrices(EmblemTemplate emblem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select EMBLEMTEMPLATEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, emblem.getID());
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PersistentObject po = null;
				EmblemTemplatePrice tep = new EmblemTemplatePrice(rs.getLong(1));
				tep.setPrice(rs.getDouble(2));
				tep.setStartDate(rs.getDate(3));
				tep.setEmblemTemplate(emblem);
				po = tep;
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	private PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date) throws ServerArchipelException {
		return findCustomerEmblemPrice(emblem, date, true);
	}
	
	
	private ArrayList findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, Date endDate) throws ServerArchipelException {
		return findCustomerEmblemPrice(emblem, date, true, endDate);
	}
	
	private PreparedStatement selectCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try {
			String sqlStatement = "select EMBLEMTEMPLATELINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = ? ";
			if (searchPriorTo) {
				sqlStatement = sqlStatement + "and STARTDATE <= ? ";
			}
			sqlStatement = sqlStatement + "order by STARTDATE desc ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, emblem.getID());
			if (searchPriorTo) {
				stmt.setDate(index++, date);
			}
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	@Override
	public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerEmblemPrice(emblem, date, searchPriorTo);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			EmblemTemplateLinePrice po = new EmblemTemplateLinePrice(rs.getLong(1));
			po.setPrice(rs.getDouble(2));
			po.setStartDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
			return po;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * Mirrors the template version: the query is bounded by endDate, and the result runs down to
	 * and includes the first price that starts before date.
	 */
	public ArrayList findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo, Date endDate) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			try {
				stmt = selectCustomerEmblemPrice(emblem, endDate, searchPriorTo);
				rs = stmt.executeQuery();
				EmblemTemplateLinePrice po = null;
				ArrayList result = new ArrayList();
				boolean found = false;
				while (rs.next() && !found) {
					po = new EmblemTemplateLinePrice(rs.getLong(1));
					po.setPrice(rs.getDouble(2));
					po.setStartDate(rs.getDate(3));
					po.setSystemUserID(rs.getLong(4));
					po.setTimestamp(rs.getTimestamp(5));
					result.add(po);
					// stop after the first price that starts before the requested date
					if (ABSUtil.compareSQLDates(po.getStartDate(), date) < 0) {
						found = true;
					}
				}
				return result;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	
	/**
	 * Returns every price of the line in no defined order, each linked to the line.
	 */
	private ArrayList getAllCustomerEmblemPrices(EmblemTemplateLine emblem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select EMBLEMTEMPLATELINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + "from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, emblem.getID());
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PersistentObject po = null;
				EmblemTemplateLinePrice tep = new EmblemTemplateLinePrice(rs.getLong(1));
				tep.setPrice(rs.getDouble(2));
				tep.setStartDate(rs.getDate(3));
				tep.setEmblemTemplateLine(emblem);
				po = tep;
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				al.add(po);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	@Override
	public int getSpecificPriceListPriority(long customerID, int priceType, Date date) throws ServerArchipelException {
		String text = "PRICE";
		return getSpecificPriceListPriority(customerID, priceType, date, text);
	}
	
	@Override
	public int getSpecificPriceListPriority(long customerID, int priceType, Date date, String text) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select PRIORITY from " + text + "LISTPERCUSTOMER where CUSTOMER_ID = ? and nvl(GENERAL" + text + "LIST_ID, 0) = 0 and DATEACTIVE <= ? and DATEINACTIVE >= ? and PRICETYPE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			stmt.setInt(4, priceType);
			rs = stmt.executeQuery();
			// -1 means that no specific list is active. If several rows match, the priority of
			// whichever row comes first is returned.
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
