package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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
public class PricesPDHelper implements IPricesPDHelper,MethodObject {

	private IPDSizeBillingGroup pdSizeBillingGroup;
	
	/**
	 * Loads every general sales price of the list for the product and size that started on or
	 * before day d, newest first. Each row is stamped with the given priority and list, so callers
	 * can rank rows from several lists.
	 */
	private ArrayList<GeneralSalesPrice> findAllGeneralSalesPrices(GeneralPriceList gpl, ProductListPerCustomer plpc, Date d, int priority) throws ServerArchipelException {


		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralSalesPrice> al = new ArrayList<GeneralSalesPrice>();
		Connection con;
		try {
			con = Transaction.getConnection();

			// The column order here must match the reads in the loop. The three ratification
			// columns are only selected when hasPriceRatification() is true, which moves
			// sizebillinggroup_id from column 9 to column 12.
			String s = "SELECT gsp.generalsalesprice_id, "
				+ "gsp.startdate, gsp.price, gsp.volumeprice, gsp.systemuser_id, "
				+ "gsp.timestamp, gsp.creationuser_id, gsp.creationtimestamp " 
				+(hasPriceRatification()?", gsp.ratificationstartdate, gsp.ratificationuser_id, gsp.ratificationtimestamp ":"")
				+", gsp.sizebillinggroup_id FROM generalsalesprice gsp "
				+"WHERE gsp.generalpricelist_id = ? AND gsp.product_id = ? "
				+"AND gsp.sizedefinition_id = ? and trunc(gsp.startdate) <= trunc(?) "+
				"ORDER BY gsp.startdate desc, gsp.volumeprice desc";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, gpl.getID());
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());
			stmt.setDate(4, d);
	
			rs = stmt.executeQuery();
			int j = 1;
			while (rs.next()) {
				// j must restart at 1 for every row, because the reads below advance it by 9 or 12
				// columns per row.
				j=1;
				GeneralSalesPrice gsp = new GeneralSalesPrice();
				gsp.setID(rs.getLong(j++));
				gsp.setStartDate(rs.getDate(j++));
				gsp.setPrice(rs.getDouble(j++));
				gsp.setVolume(rs.getInt(j++));
	
				gsp.setSystemUserID(rs.getLong(j++));
				gsp.setTimestamp(rs.getTimestamp(j++));
	
				gsp.setCreationUserID(rs.getLong(j++));
				gsp.setCreationTimestamp(rs.getTimestamp(j++));
	
				if(hasPriceRatification()){
					gsp.setRatificationStartDate(rs.getDate(j++));
					gsp.setRatificationUserID(rs.getLong(j++));
					gsp.setRatificationTimestamp(rs.getTimestamp(j++));
				}
	
				long sizeBillingGroupID = rs.getLong(j++);
	
				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell "no billing
				// group" from id 0. It must follow the getLong call directly.
				if(!rs.wasNull()){
					gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					// This loads the billing group for each row through pdSizeBillingGroup, so
					// that field must be set before this method runs.
					pdSizeBillingGroup.load(gsp.getSizeBillingGroup());
				}
	
				gsp.setPriority(priority);
				gsp.setGeneralPriceList(gpl);
				al.add(gsp);
			}
	
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns without throwing. The caller
		// then gets null instead of a list.
		return null;
	}



	/**
	 * Walks the price lists in the order given and returns the first price found, so list order
	 * decides precedence. A null or empty list gives null.
	 */
	@Override
	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, Date startDate) throws ServerArchipelException {

		if (priceLists == null || priceLists.size() == 0)
			return null;

		Iterator it = priceLists.iterator();
		while (it.hasNext()) {
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
			GenericSpecialChargePrice price = null;

			// A PriceListPerCustomer without a general price list means the customer's own prices.
			if (priceListPerCustomer.getGeneralPriceList() == null) {
				// customer
				price = findCustomerSpecialChargePrice(specialCharge, customer, startDate);
			} else {
				// algemene gewone prijs
				price = findGeneralSpecialChargePrice(priceListPerCustomer.getGeneralPriceList(), specialCharge, startDate);
			}

			if (price != null){
				// The priority comes from the list that supplied the price, not from the price
				// row.
				price.setPriority(priceListPerCustomer.getPriority());
				return price;
			}
		}

		return null;		
	}

	
	/**
	 * Always limits the search to prices that started on or before the date.
	 */
	private GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date) throws ServerArchipelException 
	{
		return findCustomerSpecialChargePrice(specialCharge, customer, date, true);	
	}
	
	
	/**
	 * Returns the newest customer price for the special charge. With searchPriorTo false the date
	 * filter is dropped: the date is ignored and the latest start date overall wins, even one in
	 * the future.
	 */
	@Override
	public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date, boolean searchPriorTo) throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try {
			Connection con = Transaction.getConnection();
	
			String s = "select CUSTOMERSPECIALCHARGEPRICE_ID, PRICE, STARTDATE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, "
				+ "SYSTEMUSER_ID, TIMESTAMP  from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? " 
					+ (searchPriorTo? "and STARTDATE <= ? ":"") + 
					"order by STARTDATE desc";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, customer.getID());
			stmt.setLong(2, specialCharge.getID());
			// Parameter 3 exists only when the STARTDATE clause was appended above; binding it
			// otherwise would fail.
			if(searchPriorTo){
				stmt.setDate(3, date);
			}
	
			rs = stmt.executeQuery();
			// Only the first row is used, which is the newest one because of the ORDER BY.
			if (rs.next()) {
				CustomerSpecialChargePrice cscp = new CustomerSpecialChargePrice(rs.getLong(1));
				cscp.setPrice(rs.getDouble(2));
				cscp.setStartDate(rs.getDate(3));
				cscp.setPercentage(rs.getDouble(4));
	
				// getDouble gives 0 for NULL, so wasNull is checked. A NULL minimum is stored as
				// -999.0 rather than 0.
				double minimumAmount = rs.getDouble(5);
				if (!rs.wasNull()) {
					cscp.setMinimumAmount(minimumAmount);
				} else {
					cscp.setMinimumAmount(-999.0);
				}
	
				double maximumAmount = rs.getDouble(6);
				if (!rs.wasNull()) {
					cscp.setMaximumAmount(maximumAmount);
				} else {
					cscp.setMaximumAmount(-999.0);
				}
	
				cscp.setCustomer(customer);
				cscp.setSpecialCharge(specialCharge);
	
				cscp.setSystemUserID(rs.getLong(7));
				cscp.setTimestamp(rs.getTimestamp(8));
	
				return cscp;
			} else {
				// geen sales price kunnen vinden
				return null;
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	
	/**
	 * Like the customer variant, but the date is always applied and is required.
	 */
	@Override
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String s = "select GENERALSPECIALCHARGEPRICE_ID, PRICE, STARTDATE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, "
					+ "SYSTEMUSER_ID, TIMESTAMP from GENERALSPECIALCHARGEPRICE where GENERALPRICELIST_ID = ? and SPECIALCHARGE_ID = ? " 
					+ "and STARTDATE <= ? order by STARTDATE desc";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, generalPriceList.getID());
			stmt.setLong(2, specialCharge.getID());
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			// No row means the list has no price for this charge on or before the date.
			if (!rs.next()) {
				// geen sales price kunnen vinden
				return null;
			} else {
				GeneralSpecialChargePrice gscp = new GeneralSpecialChargePrice(rs.getLong(1));
				gscp.setPrice(rs.getDouble(2));
				gscp.setStartDate(rs.getDate(3));
				gscp.setPercentage(rs.getDouble(4));
	
				// NULL minimum and maximum become -999.0, the same as in the customer lookup.
				double minAmount = rs.getDouble(5);
				if (rs.wasNull()) {
					gscp.setMinimumAmount(-999.0);
				} else {
					gscp.setMinimumAmount(minAmount);
				}
	
				double maxAmount = rs.getDouble(6);
				if (rs.wasNull()) {
					gscp.setMaximumAmount(-999.0);
				} else {
					gscp.setMaximumAmount(maxAmount);
				}
	
				gscp.setSystemUserID(rs.getLong(7));
				gscp.setTimestamp(rs.getTimestamp(8));
				gscp.setGeneralPriceList(generalPriceList);
				gscp.setSpecialCharge(specialCharge);
				return gscp;
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	
	/**
	 * Returns all customer prices for this special charge, with no date filter and no ordering.
	 * SPECIALCHARGE_ID is bound from csc.getID().
	 */
	public ArrayList getAllCustomerSpecialChargePrices(CustomerSpecialCharge csc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
	
		try {
			String s = "select CUSTOMERSPECIALCHARGEPRICE_ID, STARTDATE, PRICE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, "
				+ "SYSTEMUSER_ID, TIMESTAMP  from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? ";
			stmt = con.prepareStatement(s);
			stmt.setLong(1, csc.getCustomer().getID());
			stmt.setLong(2, csc.getID());
			rs = stmt.executeQuery();
			long id;
			int index;
			// getFetchSize is only a driver hint and may be 0. It sets the initial capacity and
			// never limits the rows.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				id = rs.getLong(1);
				// The column layout here differs from findCustomerSpecialChargePrice: STARTDATE is
				// column 2 and PRICE column 3.
				index = 1;
				// skip the id column, already read
				index++;
				CustomerSpecialChargePrice customerspecialchargeprice = new CustomerSpecialChargePrice(id);
	
				// Fresh Customer and SpecialCharge objects carry only the IDs, not the instances
				// passed in.
				customerspecialchargeprice.setCustomer(new Customer(csc.getCustomer().getID()));
				customerspecialchargeprice.setSpecialCharge(new SpecialCharge(csc.getID()));
				customerspecialchargeprice.setStartDate(rs.getDate(index++));
				customerspecialchargeprice.setPrice(rs.getDouble(index++));
				customerspecialchargeprice.setPercentage(rs.getDouble(index++));
	
				double minimumAmount = rs.getDouble(index++);
				if (!rs.wasNull()) {
					customerspecialchargeprice.setMinimumAmount(minimumAmount);
				} else {
					customerspecialchargeprice.setMinimumAmount(-999.0);
				}
	
				double maximumAmount = rs.getDouble(index++);
				if (!rs.wasNull()) {
					customerspecialchargeprice.setMaximumAmount(maximumAmount);
				} else {
					customerspecialchargeprice.setMaximumAmount(-999.0);
				}
				customerspecialchargeprice.setSystemUserID(rs.getLong(index++));
				customerspecialchargeprice.setTimestamp(rs.getTimestamp(index++));
				al.add(customerspecialchargeprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	
	/**
	 * Returns the prepared but unexecuted statement. The caller must execute and close it. Returns
	 * null if preparation failed and the handler did not throw.
	 */
	private PreparedStatement selectCustomerEmblemSalesPrice(EmblemTemplateLine etl, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String s = "select CUSTOMERSALESPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID from CUSTOMERSALESPRICE "
					+ "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
					"and STARTDATE <= ? ";
	
			stmt = con.prepareStatement(s);
			int index = 1;
			stmt.setLong(index++, etl.getCustomerID());
			stmt.setLong(index++, etl.getProduct().getID());
			stmt.setLong(index++, etl.getSizeDefinition().getID());
			stmt.setDate(index++, date);
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	
	/**
	 * Returns the first customer sales price row for the emblem line's product and size that
	 * started on or before the date, or null.
	 */
	public PersistentObject findCustomerEmblemSalesPrice(EmblemTemplateLine etl, Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = selectCustomerEmblemSalesPrice(etl, date);
			rs = stmt.executeQuery();
			GenericPrice po = null;
			if (!rs.next()) {
				// geen sales price kunnen vinden
				return null;
			} else {
				CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
				csp.setPrice(rs.getDouble(2));
				csp.setStartDate(rs.getDate(3));
				// The customer ID comes from the emblem template's customer, while the query was
				// bound with etl.getCustomerID().
				csp.setCustomerID(etl.getEmblemTemplate().getCustomer().getID());
				csp.setProduct(etl.getProduct());
				// Columns are read out of order: SIZEDEFINITION_ID is column 6, the user and
				// timestamp columns are 4 and 5.
				csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				csp.setSystemUserID(rs.getLong(4));
				csp.setTimestamp(rs.getTimestamp(5));
				po = csp;
			}
			return po;
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	
	/**
	 * Returns every customer sales price for the line's product and size, regardless of date.
	 */
	private ArrayList getAllCustomerSalesPrice(EmblemTemplateLine etl) throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		// Without a product or size definition no query runs, and an empty list is returned rather
		// than null.
		if(etl.getProduct()!=null&& etl.getSizeDefinition()!=null){
	
			try {
				String s = "select CUSTOMERSALESPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  "	
					+" , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n"
					+(hasPriceRatification()?", RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP ":"")
					+" , SIZEBILLINGGROUP_ID \n"
					+ "from CUSTOMERSALESPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";
	
				stmt = con.prepareStatement(s);
				stmt.setLong(1, etl.getCustomerID());
				stmt.setLong(2, etl.getProduct().getID());
				stmt.setLong(3, etl.getSizeDefinition().getID());
				rs = stmt.executeQuery();
				// byte is enough for column numbers, since at most 9 columns are read.
				byte index, idColumn, priceColumn, startDateColumn, systemUserColumn, timestampColumn
				,creationUserColumn, creationTimestampColumn
				,ratificationStartDateColumn,ratificationUserColumn,ratificationTimestampColumn
				,sizeBillingGroupColumn;
				al = new ArrayList(rs.getFetchSize());
				while (rs.next()) {
					index = 1;
					idColumn = index++;
					CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(idColumn));
					priceColumn = index++;
					csp.setPrice(rs.getDouble(priceColumn));
					startDateColumn = index++;
					csp.setStartDate(rs.getDate(startDateColumn));
					csp.setCustomerID(etl.getCustomerID());
					csp.setProduct(etl.getProduct());
					csp.setSizeDefinition(etl.getSizeDefinition());
					systemUserColumn = index++;
					csp.setSystemUserID(rs.getLong(systemUserColumn));
					timestampColumn = index++;
					csp.setTimestamp(rs.getTimestamp(timestampColumn));
					
					creationUserColumn = index++;
					csp.setCreationUserID(rs.getLong(creationUserColumn));
	
					creationTimestampColumn = index++;
					csp.setCreationTimestamp(rs.getTimestamp(creationTimestampColumn));

					if(hasPriceRatification()){
						ratificationStartDateColumn = index++;
						csp.setRatificationStartDate(rs.getDate(ratificationStartDateColumn));
		
						ratificationUserColumn = index++;
						csp.setRatificationUserID(rs.getLong(ratificationUserColumn));
		
						ratificationTimestampColumn = index++;
						csp.setRatificationTimestamp(rs.getTimestamp(ratificationTimestampColumn));
					}
					// The billing group is the last column, 7 without ratification and 10 with it.
					sizeBillingGroupColumn = index++;
					long sizeBillingGroupId = rs.getLong(sizeBillingGroupColumn);
					if(!rs.wasNull()){
						csp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupId));
						pdSizeBillingGroup.load(csp.getSizeBillingGroup());
					}
	
					al.add(csp);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}else{
			return new ArrayList<CustomerSalesPrice>();
		}
		return al;
	}

	
	/**
	 * Uses the statement from selectGeneralEmblemSalesPrice and reads only its first row.
	 */
	private GenericPrice findGeneralEmblemSalesPrice(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {

			stmt = selectGeneralEmblemSalesPrice(generalPriceList, etl, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// geen sales price kunnen vinden
				return null;
			} else {
				GenericPrice po = null;
				GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
				gsp.setPrice(rs.getDouble(2));
				gsp.setStartDate(rs.getDate(3));
				gsp.setGeneralPriceList(generalPriceList);
				gsp.setProduct(etl.getProduct());
				gsp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				gsp.setSystemUserID(rs.getLong(4));
				gsp.setTimestamp(rs.getTimestamp(5));
				po = gsp;
				return po;
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	
	private PreparedStatement selectGeneralEmblemSalesPrice(GeneralPriceList generalPriceList, EmblemTemplateLine etl, Date date) throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String s = "select GENERALSALESPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID from GENERALSALESPRICE " 
				+"where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?  "
				+ (date!=null?" and STARTDATE <= ? ":" order by STARTDATE desc");
	
			stmt = con.prepareStatement(s);
			int index = 1;
			stmt.setLong(index++, generalPriceList.getID());
			stmt.setLong(index++, etl.getProduct().getID());
			stmt.setLong(index++, etl.getSizeDefinition().getID());
			// Binds the date only when the STARTDATE clause was appended.
			if(date!=null){
				stmt.setDate(index++, date);
			}
	
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Returns all loan prices of the product list entry, regardless of date.
	 */
	@Override
	public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String s = "select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  "+
			" , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n"
			+ (hasPriceRatification()?" , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP ":"")+
			"from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ?";
	
			stmt = con.prepareStatement(s);
			stmt.setLong(1, plpc.getID());
			// type of rent 10: loan
			stmt.setInt(2, 10);
			rs = stmt.executeQuery();
			byte index, idColumn, priceColumn, startDateColumn, systemUserColumn, timestampColumn, creationUserColumn,creationTimestampColumn,
			ratificationStartDateColumn,ratificationUserColumn, ratificationTimestampColumn;
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				index = 1;
				idColumn = index++;
				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(idColumn));
	
				priceColumn = index++;
				crp.setPrice(rs.getDouble(priceColumn));
	
				startDateColumn = index++;
				crp.setStartDate(rs.getDate(startDateColumn));
	
				crp.setProductListPerCustomer(plpc);
				// Set to 10 to match the TYPEOFRENT value used in the query.
				crp.setTypeOfRent(10);
	
				systemUserColumn = index++;
				crp.setSystemUserID(rs.getLong(systemUserColumn));
	
				timestampColumn = index++;
				crp.setTimestamp(rs.getTimestamp(timestampColumn));
				
				creationUserColumn = index++;
				crp.setCreationUserID(rs.getLong(creationUserColumn));

				creationTimestampColumn = index++;
				crp.setCreationTimestamp(rs.getTimestamp(creationTimestampColumn));
				
				// The ratification reads must match the optional columns in the SELECT, or the
				// column positions shift.
				if(hasPriceRatification()){
					ratificationStartDateColumn = index++;
					crp.setRatificationStartDate(rs.getDate(ratificationStartDateColumn));
	
					ratificationUserColumn = index++;
					crp.setRatificationUserID(rs.getLong(ratificationUserColumn));
	
					ratificationTimestampColumn = index++;
					crp.setRatificationTimestamp(rs.getTimestamp(ratificationTimestampColumn));
				}
	
				al.add(crp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private boolean hasPriceRatification;

}
