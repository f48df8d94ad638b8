package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	/**
	 * Average weekly invoiced turnover (excl. VAT) of the customer over the last 26 weeks.
	 */
	public long getAverageTurnoverOverLast26Weeks(long customerID) throws ServerArchipelException {

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			con = Transaction.getConnection();

			String sqlStatement = 
				"select sum(a.totalamountexclvat) from invoiceheader a, status s" +
				" where a.status_id = s.status_id and s.statustype = ?" +
				" and s.code = ? and a.invoicedate >= ? and a.invoicedate <= ? and a.deltocustomer_link_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setString(1, "IN");
			stmt.setString(2, "2");
			// The window runs from 26 weeks before today up to today, with both ends inclusive in
			// the query.
			stmt.setDate(3, ABSUtil.getDatePlusWeeks(new java.sql.Date(System.currentTimeMillis()), -26) );
			stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()) );
			stmt.setLong(5, customerID);
			rs = stmt.executeQuery();

			// An aggregate query always returns one row, so this guard only protects against an
			// unexpected empty result.
			if (!rs.next())
				return 0;

			// Divides the 26-week sum by a fixed 26, so weeks without invoices count as zero. For
			// example, 52,000 invoiced gives 2,000 per week. A null sum reads as 0.0 through
			// getDouble.
			return Math.round(rs.getDouble(1) / 26d);
		}
		catch( Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs,  stmt );
		}

		// Reached only after the exception handler returns without rethrowing; the caller then
		// sees 0 rather than an error.
		return 0;
	}

	/**
	 * Reports whether a price list with the COG table code and price type 1 exists; the same code
	 * and type are used by all COG lookups below.
	 */
	@Override
	public boolean isWashCOGPriceDefined() throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection con = Transaction.getConnection();

			String sqlStatement = 
				" select count(*) from  GENERALPRICELIST GPL  " +
				" WHERE GPL.CODE = ? AND GPL.PRICETYPE = ? ";
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L );
			rs = stmt.executeQuery();

			if (!rs.next())
				return false;

			return rs.getInt(1) > 0;
		}
		catch( Exception e ) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );
		}

		return false;

	}

	/**
	 * Lists products with merchandise type 2 that have at least one wash price in the COG price
	 * list, ordered by code. The description column comes from the subselect in the current
	 * session language.
	 */
	@Override
	public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;
		long languageID = getSession().getCurrentLanguage().getID();

		try {
			sqlStatement =  "select distinct P.PRODUCT_ID" +
				" , P.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"P.PRODUCT_ID",
						"PRODUCT",
						String.valueOf(languageID)) + 
						" from PRODUCT P, GENERALWASHPRICE GWP, GENERALPRICELIST GPL " +
						" where " +
						" P.TYPEOFMERCHANDISE = "+String.valueOf(2) +
						" and GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID " +
						" and GWP.PRODUCT_ID = P.PRODUCT_ID " +
						" and GPL.CODE = ? " +
						" and GPL.PRICETYPE = ? ";

			// The extra placeholder is added only for VEN, so the bind code below must add its
			// parameter under the same condition to keep the indexes aligned.
			if(isVEN)
				sqlStatement += " and P.RECORDPASSIVESTOCK = ? ";

			sqlStatement += " order by P.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L);

			if(isVEN)
				stmt.setString(index++, "N"); // choose only the non passive products

			rs = stmt.executeQuery();
			// Null is returned on any failure, while an empty list means no priced products.
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode( rs.getString(2) );
				product.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
				resultArrayList.add(product);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}

	@Override
	public ArrayList getAllSizesWithCOGPrice(long productID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = new ArrayList();
		String sqlStatement = null;
		long languageID = getSession().getCurrentLanguage().getID();
		SizeDefinition sizeStar = null;

		try {
			sqlStatement =
				"select distinct SD.SIZEDEFINITION_ID" +
				" , SD.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"SD.SIZEDEFINITION_ID",
						"SIZEDEFINITION",
						String.valueOf(languageID)) +
						" from SIZEDEFINITION SD, GENERALWASHPRICE GWP, GENERALPRICELIST GPL " +
						" where " +
						" GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID " +
						" and GWP.PRODUCT_ID = ?" +
						" and SD.SIZEDEFINITION_ID = GWP.SIZEDEFINITION_ID " +
						" and GPL.CODE = ? " +
						" and GPL.PRICETYPE = ? ";

			// The first query looks only for the special "star" size among the priced sizes; its
			// result decides which branch below is taken.
			stmt = con.prepareStatement(sqlStatement + " AND SD.SIZEDEFINITION_ID = ? order by SD.CODE ");

			int index = 1;

			stmt.setLong(index++, productID);
			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, getSpecialSizeStarID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				sizeStar = new SizeDefinition(rs.getLong(1));
				sizeStar.setCode( rs.getString(2) );
				sizeStar.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
			}

			stmt.close();

			// Without size/finishing-method selection the caller gets a single size: the star size
			// if it is priced, otherwise the first priced size by code, or null if the product has
			// no priced size at all.
			if (!getSSCogSelectSizeFM()) {

				if( sizeStar != null) {
					resultArrayList.add(sizeStar);
					return resultArrayList;
				}

				stmt = con.prepareStatement(sqlStatement + " order by SD.CODE ");
				index = 1;
				stmt.setLong(index++, productID);
				stmt.setString(index++, getSSCogPriceTableCode());
				stmt.setLong(index++, 1L);
				rs = stmt.executeQuery();

				if (rs.next()) {
					SizeDefinition sd = new SizeDefinition(rs.getLong(1));
					sd.setCode(rs.getString(2));
					sd.addDescription( new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					resultArrayList.add(sd);
					return resultArrayList;
				}

				return null;
			}

			stmt = con.prepareStatement(sqlStatement + " order by SD.CODE ");
			index = 1;
			stmt.setLong(index++, productID);
			stmt.setString(index++, getSSCogPriceTableCode());
			stmt.setLong(index++, 1L);
			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				sd.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)));
				resultArrayList.add(sd);
			}

			// When the star size is priced, every size linked to the product in PRODUCTSIZE is
			// offered instead of only the priced ones, so the list built above is replaced, not
			// extended.
			if (sizeStar != null) {
				stmt.close();
				sqlStatement =
					"select distinct PS.SIZEDEFINITION_ID" +
					" , SD.CODE," +
					PersistenceDelegate.getCFsDescriptionSubSelect(
							"PS.SIZEDEFINITION_ID",
							"SIZEDEFINITION",
							String.valueOf(languageID)) +
							" from PRODUCTSIZE PS, SIZEDEFINITION SD" +
							" where " +
							" PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID order by SD.CODE ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, productID);
				rs = stmt.executeQuery();
				resultArrayList = new ArrayList(rs.getFetchSize());

				while (rs.next()) {
					SizeDefinition sd = new SizeDefinition(rs.getLong(1));
					sd.setCode(rs.getString(2));
					sd.addDescription(new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					// The contains check only removes duplicates if SizeDefinition equality is
					// defined on its fields; the query already uses distinct.
					if(!resultArrayList.contains(sd))
						resultArrayList.add(sd);
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;
	}

	@Override
	public ArrayList getAllFinMethodsWithCOGPrice(long productID,
			long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = new ArrayList();
		String sqlStatement = null;
		long languageID = getSession().getCurrentLanguage().getID();
		FinishingMethod finMethStar = null;

		try {
			sqlStatement =
				"select distinct FM.FINISHINGMETHOD_ID" +
				", FM.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"FM.FINISHINGMETHOD_ID",
						"FINISHINGMETHOD",
						String.valueOf(languageID)) +
						" from FINISHINGMETHOD FM, GENERALWASHPRICE GWP, GENERALPRICELIST GPL " +
						"  where " +
						" GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID "+
						" and GWP.PRODUCT_ID = ?  " +
						" and (GWP.SIZEDEFINITION_ID = ? or GWP.SIZEDEFINITION_ID = ?) "+
						" and FM.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID " +
						" and GPL.CODE = ? "+
						" and GPL.PRICETYPE = ? ";

			// Finds whether the special finishing method is priced for this product, for either
			// the requested size or the star size.
			stmt = con.prepareStatement(sqlStatement + " AND FM.FINISHINGMETHOD_ID = ? order by FM.CODE ");

			int index = 1;

			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, getSpecialSizeStarID());
			stmt.setString(index++, getSSCogPriceTableCode() );
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, getSpecialFinishingMethodID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				finMethStar = new FinishingMethod(rs.getLong(1));
				finMethStar.setCode( rs.getString(2) );
				finMethStar.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
			}

			stmt.close();

			// This query excludes the special finishing method and also requires the method to be
			// linked to the product through PRODUCTFINISHINGMETHOD. The bind order must follow the
			// placeholders: the product ID is bound twice, at positions 1 and 4.
			sqlStatement =
				"select distinct FM.FINISHINGMETHOD_ID" +
				", FM.CODE," +
				PersistenceDelegate.getCFsDescriptionSubSelect(
						"FM.FINISHINGMETHOD_ID",
						"FINISHINGMETHOD",
						String.valueOf(languageID)) +
						" from FINISHINGMETHOD FM, GENERALWASHPRICE GWP, GENERALPRICELIST GPL, PRODUCTFINISHINGMETHOD PFM " +
						" where GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID "+
						" and GWP.PRODUCT_ID = ? " +
						" and  (GWP.SIZEDEFINITION_ID = ? or GWP.SIZEDEFINITION_ID = ?) "+
						" and PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
						" and FM.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID "+
						" and GPL.CODE = ? and GPL.PRICETYPE = ? "+
						" and FM.FINISHINGMETHOD_ID <> ?  order by FM.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, getSpecialSizeStarID());
			stmt.setLong(index++, productID);
			stmt.setString(index++, getSSCogPriceTableCode());
			stmt.setLong(index++, 1L);
			stmt.setLong(index++, getSpecialFinishingMethodID());

			rs = stmt.executeQuery();

			// Without size/finishing-method selection a single method is returned. This is the
			// first priced non-special method by code, or else, if the special method is priced,
			// the first method linked to the product. If neither exists the result is null.
			if (!getSSCogSelectSizeFM()) {

				if (rs.next()) {
					FinishingMethod fm = new FinishingMethod(rs.getLong(1));
					fm.setCode(rs.getString(2));
					fm.addDescription(new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					resultArrayList.add(fm);
					return resultArrayList;
				}
				else if (finMethStar != null) {
					stmt.close();
					sqlStatement =
						"select distinct FM.FINISHINGMETHOD_ID" +
						", FM.CODE," +
						PersistenceDelegate.getCFsDescriptionSubSelect(
								"FM.FINISHINGMETHOD_ID",
								"FINISHINGMETHOD",
								String.valueOf(languageID)) +
								" from FINISHINGMETHOD FM, PRODUCTFINISHINGMETHOD PFM " +
								"  where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
								" order by FM.CODE ";

					stmt = con.prepareStatement(sqlStatement);
					index = 1;
					stmt.setLong(index++, productID);
					rs = stmt.executeQuery();

					if (rs.next()) {
						FinishingMethod fm = new FinishingMethod(rs.getLong(1));
						fm.setCode(rs.getString(2));
						fm.addDescription(new DescriptionObject(
								'X',
								getSession().getCurrentLanguage(),
								rs.getString(3)));
						resultArrayList.add(fm);
						return resultArrayList;
					}
				}
				return null;
			}

			// The fetch size is only a driver hint used as the initial capacity; it does not bound
			// the number of rows.
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				FinishingMethod fm = new FinishingMethod(rs.getLong(1));
				fm.setCode(rs.getString(2));
				fm.addDescription( new DescriptionObject(
						'X',
						getSession().getCurrentLanguage(),
						rs.getString(3)) );
				resultArrayList.add(fm);
			}

			// When the special method is priced, all methods linked to the product replace the
			// priced list, so a product with a star price can be finished with any of its methods.
			if (finMethStar != null) {
				stmt.close();
				sqlStatement =
					"select distinct FM.FINISHINGMETHOD_ID" +
					", FM.CODE," +
					PersistenceDelegate.getCFsDescriptionSubSelect(
							"FM.FINISHINGMETHOD_ID",
							"FINISHINGMETHOD",
							String.valueOf(languageID)) +
							" from FINISHINGMETHOD FM, PRODUCTFINISHINGMETHOD PFM " +
							"  where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
							" order by FM.CODE ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, productID);
				rs = stmt.executeQuery();
				resultArrayList = new ArrayList(rs.getFetchSize());

				while (rs.next()) {
					FinishingMethod fm = new FinishingMethod(rs.getLong(1));
					fm.setCode(rs.getString(2));
					fm.addDescription(new DescriptionObject(
							'X',
							getSession().getCurrentLanguage(),
							rs.getString(3)));
					resultArrayList.add(fm);
				}
			}
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;
	}

	@Override
	public void setWashCOGPriceSeparate(boolean b) {
		washCOGPriceSeparate = b;
	}

	/**
	 * Returns null when the price is not tied to the invoice frequency. Otherwise it returns every
	 * rent price of this product list for the current rent type.
	 */
	public ArrayList getAllCustomerInvoiceFrequencyPrices(ProductListPerCustomer plpc)
	throws ServerArchipelException {

		if (!plpc.isInvoiceFreqRelatedRentPrice()) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			String sqlStatement =
				"select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE," +
				" INVOICEFREQUENCYNUMBER, SYSTEMUSER_ID, TIMESTAMP  " +
				" , CREATIONUSER_ID \n " +
				" , CREATIONTIMESTAMP \n" +
				(hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" )+
				" , SIZEBILLINGGROUP_ID from CUSTOMERRENTPRICE " +
				" where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getID());
			stmt.setInt(2, plpc.getRentType( hasUnderUse() ) );
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				int index = 1;

				CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(index++));
				crp.setPrice( rs.getDouble( index++ ) );
				crp.setStartDate(rs.getDate(index++));
				crp.setProductListPerCustomer(plpc);
				crp.setInvoiceFrequencyNumber(rs.getInt(index++));
				crp.setTypeOfRent( (byte) plpc.getRentType( hasUnderUse()) );
				crp.setSystemUserID(rs.getLong(index++));
				crp.setTimestamp(rs.getTimestamp(index++));
				crp.setCreationUserID( rs.getLong( index++ ) );
				crp.setCreationTimestamp( rs.getTimestamp( index++ ) );

				if( hasPriceRatification() ) {
					crp.setRatificationStartDate(rs.getDate( index++ ));
					crp.setRatificationUserID( rs.getLong( index++ ) );
					crp.setRatificationTimestamp( rs.getTimestamp( index++ ) );
				}

				// getLong returns 0 for SQL NULL, so wasNull must be checked immediately after
				// this read to tell a missing size billing group from ID 0.
				long sizeBillingGroupID = rs.getLong(index++);
				if(!rs.wasNull()){
					crp.setSizeBillingGroup( new SizeBillingGroup(sizeBillingGroupID));
					pdSizeBillingGroup.load( crp.getSizeBillingGroup() );
				}

				al.add( crp );
			}
		}
		catch ( Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );
		}

		// Null here means the query failed and the handler did not rethrow.
		return al;
	}

	/**
	 * Collects the distinct dates strictly inside the period on which a price or discount list of
	 * price type 2 starts or ends, in ascending order. The union removes duplicate dates.
	 */
	@Override
	public ArrayList getAllChangingDaysForPriceLists(Customer customer,
			java.sql.Date startDate, java.sql.Date endDate, boolean price)
	throws ServerArchipelException {

		if (customer == null ) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;
		// The flag picks the table name prefix, PRICELISTPERCUSTOMER or DISCOUNTLISTPERCUSTOMER.
		// Only these two fixed strings are concatenated into the SQL.
		String text = price ? "PRICE" : "DISCOUNT";

		try {
			sqlStatement =
				"select DATEACTIVE changingDay " +
				" from " +text+"LISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and DATEACTIVE > ? and DATEACTIVE < ? " +
				" union select DATEINACTIVE changingDay from " +text+"LISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? " +
				" and DATEINACTIVE > ? and DATEINACTIVE < ? " +
				" order by 1 asc";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer.getID());
			stmt.setInt(2, 2);
			stmt.setDate(3, startDate);
			stmt.setDate(4, endDate);
			stmt.setLong(5, customer.getID());
			stmt.setInt(6, 2);
			stmt.setDate(7, startDate);
			stmt.setDate(8, endDate);
			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				resultArrayList.add(rs.getDate(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;
	}


	private boolean hasUnderUse;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private boolean washCOGPriceSeparate = false;
	private boolean hasPriceRatification;
	private boolean isVEN = false;

}
