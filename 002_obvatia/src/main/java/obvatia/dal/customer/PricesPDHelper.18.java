package obvatia.dal.customer;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
	
	ABSResourceBundle resPrice = null;

	private IPDCustomerWashPrice pdCustomerWashPrice;
	private IPDCustomerRentPrice pdCustomerRentPrice;
	private IPDCustomerReplacementPrice pdCustomerReplacementPrice;
    private IPDCustomerSalesPrice pdCustomerSalesPrice;
    private IPDCustomerWeightPrice pdCustomerWeightPrice;
    private IPDCustomerImageCarePrice pdCustomerImageCarePrice;
    private IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
    private IPDWearerEmpPrice pdWearerEmpPrice;
    private IPDSysUserProfile pdSysUserProfile;
    private IPDDefaultWearerPrice pdDefaultWearerPrice;
		
	/**
	 * Raises every price of one type for a customer by perc percent from checkDate on, by creating
	 * new records that start at checkDate. The concrete type of price decides the log title, the
	 * extra date parameters, and how columns 8 and up are read. The stmt must already be prepared
	 * with the matching query.
	 */
	private void createPriceUpdateAtAnniversaryDate(PreparedStatement stmt, GenericPrice price, ProductListPerCustomer plpc,
			WeighingCategoryPerCustomer wcpc, Product product, SizeDefinition size,
			long customerID, double perc, int decimals,
			Date checkDate, ScheduledProcessLogFile log) throws ServerArchipelException {
		
		long firstID, secondID;
		double priceOld, priceNew;
		int i;
		String productCode, productDesc, sizeCode, finMethCode;
		ResultSet rs = null;
		String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
		String msgDuplicatePriceFound = resPrice.getString("msgDuplicatePriceFound");
		
		String msg = "";
		// Only one of these checks should match, because the price types are separate classes.
		if (price instanceof CustomerRentPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_4");} 
		if (price instanceof CustomerWashPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_5");} 
		if (price instanceof CustomerReplacementPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_6");} 
		if (price instanceof CustomerSalesPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_7");} 
		if (price instanceof CustomerWeightPrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_8");} 
		if (price instanceof CustomerImageCarePrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_15");} 
		if (price instanceof CustomerEasyCarePrice) {msg = resPrice.getString("msgUpdPriceAnniversaryDate_16");} 

		log.addMessageLine("");
		log.addMessageLinePlusNewLine(msg + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
		
		try {
			i = 1;
			// Parameters are bound in placeholder order. The first is the session language,
			// presumably used for translated descriptions.
			stmt.setLong(i++, getSession().getCurrentLanguage().getID()); 
			stmt.setDate(i++, checkDate); 
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			// Rent, wash, weight and easy-care queries take two more date parameters than the
			// others, so their statements have five date placeholders between the language and the
			// customer ID. Adding a price type here, or changing one of these queries, means
			// keeping this list and the placeholder count in step.
			if (price instanceof CustomerRentPrice || 
					price instanceof CustomerWashPrice || 
					price instanceof CustomerWeightPrice || 
					price instanceof CustomerEasyCarePrice) {
				stmt.setDate(i++, checkDate);
				stmt.setDate(i++, checkDate); 
			}
			stmt.setLong(i++, customerID);
			rs = stmt.executeQuery();
			
			int cnt = 0;
			while (rs.next()) {
				firstID = rs.getLong(1);
				secondID = rs.getLong(2);
				priceOld = rs.getDouble(3);
				
				productCode = rs.getString(4);
				// A null text column becomes an empty string so the log line never prints "null".
				if (rs.wasNull()) productCode = "";
				
				productDesc = rs.getString(5);
				if (rs.wasNull()) productDesc = "";
				
				sizeCode = rs.getString(6);
				if (rs.wasNull()) sizeCode = "";
				
				finMethCode = rs.getString(7);
				if (rs.wasNull()) finMethCode = "";
				
				// The new price is the old price increased by perc percent, then rounded. Example:
				// 12.50 at 3% with 2 decimals gives 12.50 + 0.375 = 12.875, which rounds to 12.88
				// or 12.87 depending on ABSUtil.round. A negative perc lowers the price.
				priceNew = ABSUtil.round(priceOld+((priceOld*perc)/100), decimals);
				//if old price equals new price (due to rounding), do not create a new price record, just add a line to the log
				//If price has changed create new record
				if (priceOld != priceNew) {
					// One price object, and one plpc, product, size or wcpc object, is reused for
					// every row. Every field the create needs must therefore be set again on each
					// pass, or values from the previous row leak into the next record.
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					// extra check if CustomerWashPrice
					if (price instanceof CustomerWashPrice) {
						// For wash, rent and easy-care prices, column 1 is the product list per
						// customer ID and column 2 is not used. Columns 8 and up hold the
						// type-specific key fields.
						plpc.setID(firstID);
						((CustomerWashPrice) price).setProductListPerCustomer(plpc);
						((CustomerWashPrice) price).setPriceType(rs.getInt(8));
						try {
							pdCustomerWashPrice.create((CustomerWashPrice) price);
						} catch (Exception ex) {
							// The lookup fields and values must match the unique key of
							// CustomerWashPrice position by position, with firstID standing for
							// the product list per customer.
							String[] fields = new String[]{"Productlistpercustomer_Id", "Startdate", "Pricetype"};
							Object[] values = new Object[]{firstID,                     checkDate, ((CustomerWashPrice) price).getPriceType()};
							long ID = HelperService.getIDByCode("CustomerWashPrice", "CustomerWashPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerWashPrice.loadInfo((CustomerWashPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);							
							throw new ServerArchipelException(ex.getMessage());
						}
					}	
					// extra check if CustomerRentPrice
					if (price instanceof CustomerRentPrice) {
						plpc.setID(firstID);
						((CustomerRentPrice) price).setProductListPerCustomer(plpc);
						((CustomerRentPrice) price).setChangesPerWeek(rs.getInt(8));
						((CustomerRentPrice) price).setTypeOfRent(rs.getInt(9));
						((CustomerRentPrice) price).setInvoiceFrequencyNumber(rs.getInt(10));
						try {
							pdCustomerRentPrice.create((CustomerRentPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"Productlistpercustomer_Id", "Startdate", "Changesperweek", "Typeofrent", "Invoicefrequencynumber"};
							Object[] values = new Object[]{firstID,                     checkDate, ((CustomerRentPrice) price).getChangesPerWeek(), ((CustomerRentPrice) price).getTypeOfRent(), ((CustomerRentPrice) price).getInvoiceFrequencyNumber()};
							long ID = HelperService.getIDByCode("CustomerRentPrice", "CustomerRentPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerRentPrice.loadInfo((CustomerRentPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);	
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerSalesPrice
					if (price instanceof CustomerSalesPrice) {
						// For sales, replacement and image-care prices, column 1 is the product ID
						// and column 2 is the size definition ID.
						product.setID(firstID);
						size.setID(secondID);
						((CustomerSalesPrice) price).setProduct(product);
						((CustomerSalesPrice) price).setSizeDefinition(size);
						((CustomerSalesPrice) price).setCustomerID(customerID);
						try {
							pdCustomerSalesPrice.create((CustomerSalesPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"customer_id", "product_id", "sizedefinition_id", "startdate"};
							Object[] values = new Object[]{customerID, firstID, secondID, checkDate};
							long ID = HelperService.getIDByCode("CustomerSalesPrice", "CustomerSalesPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerSalesPrice.loadInfo((CustomerSalesPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);	
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerReplacementPrice
					if (price instanceof CustomerReplacementPrice) {
						product.setID(firstID);
						size.setID(secondID);
						((CustomerReplacementPrice) price).setProduct(product);
						((CustomerReplacementPrice) price).setSizeDefinition(size);
						((CustomerReplacementPrice) price).setCustomerID(customerID);
						try {
							pdCustomerReplacementPrice.create((CustomerReplacementPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"customer_id", "product_id", "sizedefinition_id", "startdate"};
							Object[] values = new Object[]{customerID, firstID, secondID, checkDate};
							long ID = HelperService.getIDByCode("CustomerReplacementPrice", "CustomerReplacementPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerReplacementPrice.loadInfo((CustomerReplacementPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerWeightPrice
					if (price instanceof CustomerWeightPrice) {
						// For weight prices, column 1 is the weighing category per customer ID.
						// Column 8 is a "Y"/other flag, and a null in that column throws a
						// NullPointerException.
						wcpc.setID(firstID);
						((CustomerWeightPrice) price).setWeighingCategPercustomer(wcpc);
						((CustomerWeightPrice) price).setSoil(rs.getString(8).equals("Y")); 
						try {
							pdCustomerWeightPrice.create((CustomerWeightPrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"weighingcategpercustomer_id", "soil", "startdate"};
							Object[] values = new Object[]{firstID,                     ((CustomerWeightPrice) price).isSoil(), checkDate};
							long ID = HelperService.getIDByCode("CustomerWeightPrice", "CustomerWeightPrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerWeightPrice.loadInfo((CustomerWeightPrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerImageCarePrice
					if (price instanceof CustomerImageCarePrice) {
						product.setID(firstID);
						size.setID(secondID);
						((CustomerImageCarePrice) price).setProduct(product);
						((CustomerImageCarePrice) price).setSizeDefinition(size);
						((CustomerImageCarePrice) price).setCustomer(new Customer(customerID));
						try {
							pdCustomerImageCarePrice.create((CustomerImageCarePrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"customer_id", "product_id", "sizedefinition_id", "startdate"};
							Object[] values = new Object[]{customerID, firstID, secondID, checkDate};
							long ID = HelperService.getIDByCode("CustomerImageCarePrice", "CustomerImageCarePrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerImageCarePrice.loadInfo((CustomerImageCarePrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);							
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// extra check if CustomerEasyCarePrice
					if (price instanceof CustomerEasyCarePrice) {
						plpc.setID(firstID);
						((CustomerEasyCarePrice) price).setProductListPerCustomer(plpc);
						try {
							pdCustomerEasyCarePrice.create((CustomerEasyCarePrice) price);
						} catch (Exception ex) {
							String[] fields = new String[]{"Productlistpercustomer_Id", "startdate"};
							Object[] values = new Object[]{firstID,                     checkDate};
							long ID = HelperService.getIDByCode("CustomerEasyCarePrice", "CustomerEasyCarePrice_id", fields.length, fields, values);
							price.setID(ID);
							pdCustomerEasyCarePrice.loadInfo((CustomerEasyCarePrice) price);
							String message = msgDuplicatePriceFound + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
							log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, message);							
							throw new ServerArchipelException(ex.getMessage());
						}
					}
					// A success line is logged only after the create has returned; a failure
					// rethrows before it gets here.
					log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, priceNew);
				} else {
					log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, msgNotUpd);
				}
				cnt++;
			}
			// Rows whose price was left unchanged still count, so this message appears only when
			// the query returned no rows at all.
			if (cnt == 0) {
				log.addMessageLinePlusNewLine(resPrice.getString("msgNoPricesFound"));
				log.addMessageLinePlusNewLine(" ");
			}
	
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set is always closed, and a failure while closing goes to the handler so
			// it does not hide the original error.
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Works like the generic version, but for prices per wearer employment. The statement takes
	 * five dates followed by the customer ID.
	 */
	private void createWearerEmpPriceUpdateAtAnniversaryDate(PreparedStatement stmt, WearerEmpPrice price, WearerEmployment wearerEmp,
			long customerID, double perc, int decimals,
			Date checkDate, ScheduledProcessLogFile log) throws ServerArchipelException {
		
		double priceOld, priceNew;
		int i;
		long wearerNumber;
		String wearerName;
		ResultSet rs = null;
		String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
		
		int sequence;

		log.addMessageLine("");
		log.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_11") + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
		
		try {
			i = 1;
			// Five date placeholders, then the customer ID. This order must match the prepared
			// SQL.
			stmt.setDate(i++, checkDate); 
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setLong(i++, customerID);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				wearerEmp.setID(rs.getLong(1));
				priceOld = rs.getDouble(2);
				wearerNumber=rs.getLong(3);
				wearerName=rs.getString(4);
				sequence=rs.getInt(5);
				
				priceNew = ABSUtil.round(priceOld+((priceOld*perc)/100), decimals);
				//If price has changed create new record
				if (priceOld != priceNew) {
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					price.setWearerEmployment(wearerEmp);
					try {
						// create
						pdWearerEmpPrice.create(price);
					} catch (Exception ex) {
						String[] fields = new String[]{"weareremployment_id","startdate"};
						Object[] values = new Object[]{price.getWearerEmployment().getID(), checkDate};
						long ID = HelperService.getIDByCode("WearerEmpPrice","WearerEmpPrice_id",fields.length,fields,values);
						price.setID(ID);
						pdWearerEmpPrice.loadInfo(price);
						String message = resPrice.getString("msgDuplicatePriceFound")+" "+pdSysUserProfile.getUserNameByID(price.getSystemUserID())+" - "+price.getTimestamp();
						// The wearer number, name and sequence go in the first three log columns,
						// and the unused columns are left empty.
						log.addLinePrice(String.valueOf(wearerNumber), wearerName, String.valueOf(sequence), "", "", "", "", priceOld, message);
						throw new ServerArchipelException(ex.getMessage());
					}
					log.addLinePrice(String.valueOf(wearerNumber), wearerName, String.valueOf(sequence), "", "", "", "", priceOld, priceNew);
				} else {
					log.addLinePrice(String.valueOf(wearerNumber), wearerName, String.valueOf(sequence), "", "", "", "", priceOld, msgNotUpd);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Default price per wearer function. Unlike the other methods, the customer ID is bound first,
	 * followed by three dates.
	 */
	private void createWearerFunctionPriceUpdateAtAnniversaryDate(PreparedStatement stmt, DefaultWearerPrice price, WearerFunction wearerFunction,
			long customerID, double perc, int decimals,
			Date checkDate, ScheduledProcessLogFile log) throws ServerArchipelException {
		
		double priceOld, priceNew;
		int i;
		ResultSet rs = null;
		String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
		log.addMessageLine("");
		log.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_11") + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
		
		try {
			i = 1;
			stmt.setLong(i++, customerID);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				// The same wearerFunction object is filled in from each row, so every created
				// price refers to the current row's function.
				wearerFunction.setID(rs.getLong(1));
				priceOld = rs.getDouble(2);
				wearerFunction.setCode(rs.getString(3));
				wearerFunction.setDescription(rs.getString(4));
				
				priceNew = ABSUtil.round(priceOld+((priceOld*perc)/100), decimals);
				//If price has changed create new record
				if (priceOld != priceNew) {
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					price.setWearerFunction(wearerFunction);
					try {
						// create the wearerprice
						pdDefaultWearerPrice.create(price);
					} catch (Exception ex) {
						// The duplicate lookup key is the wearer function together with the start
						// date.
						String[] fields = new String[]{"wearerfunction_id","startdate"};
						Object[] values = new Object[]{price.getWearerFunction().getID(), checkDate};
						long ID = HelperService.getIDByCode("defaultwearerprice","defaultwearerprice_id",fields.length,fields,values);
						price.setID(ID);
						pdDefaultWearerPrice.loadInfo(price);
						String message = resPrice.getString("msgDuplicatePriceFound")+" "+pdSysUserProfile.getUserNameByID(price.getSystemUserID())+" - "+price.getTimestamp();
						// This call passes fewer columns than the success and unchanged lines
						// below it, so it goes to a different addLinePrice overload.
						log.addLinePrice("", "", "", "", priceOld, message);
						throw new ServerArchipelException(ex.getMessage());
					}
					log.addLinePrice("","","", "", "", "", "", priceOld, priceNew);
				} else {
					log.addLinePrice("","", "", "", "", "", "", priceOld, msgNotUpd);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

}
