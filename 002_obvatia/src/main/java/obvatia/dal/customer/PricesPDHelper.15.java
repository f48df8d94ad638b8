package obvatia.dal.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTOPriceUpdate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Price management for customers
 */
@Service
@Scope(value = "prototype")
public class PricesPDHelper  implements IPricesPDHelper, MethodObject {

	/**
	 * Must be set before priceUpdateAtAnniversaryDate runs, because the log headers read messages
	 * from it.
	 */
	ABSResourceBundle resPrice = null;

	/**
	 * @see IPricesPDHelper#findWearerPrice(WearerEmployment, WearerInventory, Date, boolean)
	 */
	@Override
	public PersistentObject findWearerPrice(WearerEmployment wearerEmp, WearerInventory wearerInv, Date date, boolean searchPriorTo)
		throws ServerArchipelException {
		// Exactly one of the two must be given. It decides which table is queried and which price
		// type is returned.
		if (wearerEmp == null && wearerInv == null) {
			throw new IllegalArgumentException("Wearer employment and wearer inventory must not be both null.");
		} else if (wearerEmp != null && wearerInv != null) {
			throw new IllegalArgumentException("Wearer employment and wearer inventory must not be both NOT null.");
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PersistentObject po = null;
		String sqlStatement = "";
		long id = 0;
		try {
			if (wearerEmp != null) {
				sqlStatement = "select wearerempprice_id, startdate, price from wearerempprice p " +
									"	where p.weareremployment_id = ? ";
				id = wearerEmp.getID();
				po = new WearerEmpPrice();
				((WearerEmpPrice)po).setWearerEmployment(wearerEmp);
			}
			if (wearerInv != null) {
				sqlStatement = "select wearerinvprice_id, startdate, price from wearerinvprice p " +
					"	where p.wearerinventory_id = ? ";
				id = wearerInv.getID();
				po = new WearerInvPrice();
				((WearerInvPrice)po).setWearerInventory(wearerInv);
			}
			// Without searchPriorTo the date is neither bound nor used, and the result is the
			// price with the latest start date overall.
			if (searchPriorTo) {
				sqlStatement += "and p.startdate <= ? ";
			}
			sqlStatement += "order by p.startdate desc ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			// Parameter 2 exists only when the startdate condition was appended above.
			if (searchPriorTo) {
				stmt.setDate(2, date);
			}
			rs = stmt.executeQuery();
			// Returns null when no price row matches. po then stays unsaved and is discarded.
			if (!rs.next())
				return null;
			// The query is ordered by startdate desc, so only the first row, the newest applicable
			// price, is read.
			po.setID(rs.getLong(1));
			if (wearerEmp != null) {
				((WearerEmpPrice)po).setStartDate(rs.getDate(2));
				((WearerEmpPrice)po).setPrice(rs.getDouble(3));
			}
			if (wearerInv != null) {
				((WearerInvPrice)po).setStartDate(rs.getDate(2));
				((WearerInvPrice)po).setPrice(rs.getDouble(3));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Errors are reported to ExceptionHandlerServer and show up to the caller as null, the
			// same as "no price".
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return po;
	}

	/**
	 * Builds query for general insurance prices
	 */
	private PreparedStatement selectGeneralInsurancePrice(GeneralPriceList generalPriceList, CustomerProdSizeFM prodSizeFM, Date date) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

  	    try {
	          // The four UNION ALL branches are fallbacks in priority order, tagged 1 to 4 in
	          // column 8: exact size and finishing method, star size, special finishing method,
	          // then both special. Ordering by 8 asc, 3 desc makes the first row the most specific
	          // match with the latest start date not after the given date. The statement has 20
	          // placeholders, 5 per branch, and they are bound in this branch order below.
	          String sqlStatement = "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 1, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
	          " UNION ALL " +
	          "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 2, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
			  " UNION ALL " +
			  "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 3, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
			  " UNION ALL " +
			  "select GENERALINSURANCEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, 4, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALINSURANCEPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? " +
			  "order by 8 asc, 3 desc";

	          stmt = con.prepareStatement(sqlStatement);
	          int index = 1;
	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, prodSizeFM.getSizeDefinition().getID());
	          stmt.setLong(index++, prodSizeFM.getFinishingMethod().getID());
	          stmt.setDate(index++, date);

	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, getSpecialSizeStarID());
	          stmt.setLong(index++, prodSizeFM.getFinishingMethod().getID());
	          stmt.setDate(index++, date);

	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, prodSizeFM.getSizeDefinition().getID());
	          stmt.setLong(index++, getSpecialFinishingMethodID());
	          stmt.setDate(index++, date);

	          stmt.setLong(index++, generalPriceList.getID());
	          stmt.setLong(index++, prodSizeFM.getProduct().getID());
	          stmt.setLong(index++, getSpecialSizeStarID());
	          stmt.setLong(index++, getSpecialFinishingMethodID());
	          stmt.setDate(index++, date);

  	    }
  	    catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On failure this returns null, so the caller's executeQuery throws. That exception is
			// caught and handled there as well.
			return null;
		}
  	    return stmt;

	}
	private GenericPrice findGeneralInsurancePriceForGPL(GeneralPriceList generalPriceList, CustomerProdSizeFM prodSizeFM, Date date)
		throws ServerArchipelException{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		GenericPrice po = null;
	    GeneralInsurancePrice gip = new GeneralInsurancePrice();
        gip.setGeneralPriceList(generalPriceList);
        gip.setProduct(prodSizeFM.getProduct());
        gip.setSizeDefinition(prodSizeFM.getSizeDefinition());
        gip.setFinishingMethod(prodSizeFM.getFinishingMethod());

	    try {
          stmt = selectGeneralInsurancePrice(generalPriceList, prodSizeFM, date);
	      rs = stmt.executeQuery();
          if (!rs.next()) {
			return null;
		  }
		  else{
			  gip.setID(rs.getLong(1));
			  gip.setPrice(rs.getDouble(2));
			  gip.setStartDate(rs.getDate(3));
			  // Size and finishing method are overwritten with the matched row's values. For
			  // branches 2 to 4 these are the star size or special finishing method, not the ones
			  // of prodSizeFM.
			  gip.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
			  gip.setFinishingMethod(new FinishingMethod(rs.getLong(7)));
			  gip.setCreationTimestamp(rs.getTimestamp(9));
			  gip.setCreationUserID(rs.getLong(10));
			  po = gip;
			  po.setSystemUserID(rs.getLong(4));
			  po.setTimestamp(rs.getTimestamp(5));
		  }
	      return po;
	    }
	    catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}

	}

	private ArrayList<GenericPrice> findGeneralInsurancePriceForGPL(GeneralPriceList generalPriceList, CustomerProdSizeFM prodSizeFM, Date date, Date endDate)
			throws ServerArchipelException{
			ResultSet rs = null;
			PreparedStatement stmt = null;
			GenericPrice po = null;
			GeneralInsurancePrice gip = null;
		    try {
	          stmt = selectGeneralInsurancePrice(generalPriceList, prodSizeFM, endDate);
		      rs = stmt.executeQuery();
		      HashSet result = new HashSet();
		      boolean found = false;
		      // Rows arrive by priority, then newest start first. Rows are collected from endDate
		      // backwards until the first one starting before date. That row is added before the
		      // loop stops, so the price already in effect at date is included. If a branch has no
		      // row before date, collection carries on into the next branch. The HashSet drops the
		      // row order, so callers must not rely on the list order.
		      while (rs.next() && !found) {
		    	gip = new GeneralInsurancePrice();
		        gip.setGeneralPriceList(generalPriceList);
		        gip.setProduct(prodSizeFM.getProduct());
		        gip.setSizeDefinition(prodSizeFM.getSizeDefinition());
		        gip.setFinishingMethod(prodSizeFM.getFinishingMethod());
				gip.setID(rs.getLong(1));
				gip.setPrice(rs.getDouble(2));
				gip.setStartDate(rs.getDate(3));
				gip.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
				gip.setFinishingMethod(new FinishingMethod(rs.getLong(7)));
				gip.setCreationTimestamp(rs.getTimestamp(9));
				gip.setCreationUserID(rs.getLong(10));
				po = gip;
				po.setSystemUserID(rs.getLong(4));
				po.setTimestamp(rs.getTimestamp(5));
				result.add(po);
				if (ABSUtil.compareSQLDates(gip.getStartDate(), date) < 0) {
					found = true;
				}
			  }
		     // Returns null on error, so callers must tell null apart from an empty list, which
		     // means no matching price.
		     return new ArrayList(result);
		    }
		    catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
				return null;
		    }
			finally {
				DbUtils.close(rs, stmt);
			}
	}


	@Override
	public void priceUpdateAtAnniversaryDate(PersistentObject obj) throws ServerArchipelException {
		PlantProcess plantProcess = (PlantProcess)obj;
		Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ScheduledProcessLogFile logAutomaticUpdate = null;
        ScheduledProcessLogFile logSignalList = null;
        long plantID = 0;
        double cpiPerc = 0;
        boolean isWearerInvPrice = false;
        boolean groupByRoute = false;
        int daysInAdvance = 0;
        Date checkDate = null;

        DTOPriceUpdate dtoPriceUpdate = new DTOPriceUpdate();
		boolean hasImageCare = false;
		boolean hasEasyCare = false;
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;

		try {
			con = Transaction.getConnection();

        	if (plantProcess.getAbsLogProcessJob() != null) {
        		absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
        	}

        	plantID = plantProcess.getPlant().getID();
        	// The CPI percentage is rounded to 6 decimals before being applied to customer prices.
        	cpiPerc = ABSUtil.round(AppServer.getInstance().getFloatSettingValue(plantProcess.getPlant(), "CPI_INCREASEPERCENTAGE").floatValue(), 6);
        	isWearerInvPrice = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "WEARERINVENTPRICE");
            daysInAdvance = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "DAYSINADVANCEANNIVUPD");
            // The check date is today plus the DAYSINADVANCEANNIVUPD setting. For example, with 14
            // and today the 1st, anniversaries up to the 15th are processed.
            checkDate = ABSUtil.getDatePlusDays(new Date(Calendar.getInstance().getTime().getTime()), daysInAdvance);
            hasImageCare = AppServer.getInstance().hasModule(plantProcess.getPlant().getCode(), "IMAGECARE");
            hasEasyCare = AppServer.getInstance().hasModule(plantProcess.getPlant().getCode(), "EASYCARE");
            groupByRoute = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "GROUPBYROUTEANNIVUPD");
            settingLogDestination = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "LOGDESTINATION");
            // Both logs share the process log name with a suffix, "s" here and "SignalList" below.
            // They are stamped with the process's last run time.
            logAutomaticUpdate = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName() + "s", ABSUtil.getTimestampToString(plantProcess.getLastRun()), absLogProcessJobID, settingLogDestination);
            logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_13")+" "+checkDate+" ("+resPrice.getString("msgUpdPriceAnniversaryDate_today")+" + "+daysInAdvance+" "+resPrice.getString("msgUpdPriceAnniversaryDate_days")+")");
			logAutomaticUpdate.addMessageLine("");
            logSignalList = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName() + "SignalList", ABSUtil.getTimestampToString(plantProcess.getLastRun()), absLogProcessJobID, settingLogDestination);
            logSignalList.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_13")+" "+checkDate+" ("+resPrice.getString("msgUpdPriceAnniversaryDate_today")+" + "+daysInAdvance+" "+resPrice.getString("msgUpdPriceAnniversaryDate_days")+")");
            logSignalList.addMessageLine("");
            logSignalList.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_2"));
            logSignalList.addMessageLine("");
            // When grouping by route the header is left out here, and processCustomer is passed
            // groupByRoute.
            if (groupByRoute == false) {
            	writeHeaderLogSign(logSignalList);
            }

            // These objects are created once and passed to processCustomer for every customer row
            // instead of being created per customer.
            ContractsPerCustomer contractsPerCustomer = new ContractsPerCustomer();
            ProductListPerCustomer productListPerCustomer = new ProductListPerCustomer();
            Product product = new Product();
            SizeDefinition sizeDefinition = new SizeDefinition();
            WeighingCategoryPerCustomer weighingCategoryPerCustomer = new WeighingCategoryPerCustomer();
            WearerEmployment wearerEmployment = new WearerEmployment();
            WearerInventory wearerInventory = new WearerInventory();
            CustomerWashPrice customerWashPrice = new CustomerWashPrice();
            CustomerRentPrice customerRentPrice = new CustomerRentPrice();
            CustomerReplacementPrice customerReplacementPrice = new CustomerReplacementPrice();
            CustomerSalesPrice customerSalesPrice = new CustomerSalesPrice();
            CustomerWeightPrice customerWeightPrice = new CustomerWeightPrice();
            CustomerImageCarePrice customerImageCarePrice = new CustomerImageCarePrice();
            CustomerEasyCarePrice customerEasyCarePrice = new CustomerEasyCarePrice();
            WearerEmpPrice wearerEmpPrice = new WearerEmpPrice();
            WearerInvPrice wearerInvPrice = new WearerInvPrice();
            DefaultWearerPrice defaultWearerPrice = new DefaultWearerPrice();
			WearerFunction wearerFunction = new WearerFunction();

			stmt = preparePriceUpdateAtAnniversaryDateCustomer(con, groupByRoute);

			int index = 1;
			// The plant ID is followed by checkDate four times. This must match the placeholder
			// order of the statement built by preparePriceUpdateAtAnniversaryDateCustomer for the
			// chosen groupByRoute variant.
			stmt.setLong(index++ , plantID);
			stmt.setDate(index++ , checkDate);
			stmt.setDate(index++ , checkDate);
			stmt.setDate(index++ , checkDate);
			stmt.setDate(index++ , checkDate);

			rs = stmt.executeQuery();

			boolean success = true;
			while(rs.next()) {
				// once a customer has failed, the remaining ones are no longer processed
				try {
					// The call goes through the bean returned by Main.getBean rather than through
					// this, so processCustomer runs on a container-managed PricesPDHelper
					// instance. Because of the && short-circuit, once success is false
					// processCustomer is no longer called for the rest of the rows; the loop still
					// reads them to the end.
					success = success && ((PricesPDHelper) Main.getBean(PricesPDHelper.class)).processCustomer(rs, cpiPerc, groupByRoute, dtoPriceUpdate, plantID, logAutomaticUpdate, logSignalList, contractsPerCustomer, productListPerCustomer,
														product, sizeDefinition, weighingCategoryPerCustomer, wearerEmployment, wearerInventory, customerWashPrice,
														customerRentPrice, customerReplacementPrice, customerSalesPrice, customerWeightPrice,
														customerImageCarePrice, customerEasyCarePrice, wearerEmpPrice,
														wearerInvPrice, defaultWearerPrice,wearerFunction, hasImageCare, hasEasyCare, isWearerInvPrice, checkDate);
				}
				catch (ServerArchipelException sae) {
					// A failing customer is recorded, and because of the short-circuit above no
					// further customers are processed.
					success = false;
				}
			}
			// This exception is caught by the catch below, which rolls back and hands it to
			// ExceptionHandlerServer. It leaves this method only if the handler rethrows it.
			if(!success)
				throw new ServerArchipelException("Process Anniversary price update failed.");

		} catch(Exception ex) {
			// Any failure, including the one thrown when a customer failed, rolls back the whole
			// transaction on this connection.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);

		} finally {
			// The logs are ended even after a failure or rollback. Errors while ending them are
			// only reported, so they do not replace the original outcome.
			DbUtils.close(rs, stmt);
			try {
			    if (logAutomaticUpdate != null)
			    	logAutomaticUpdate.end();
            	if (logSignalList != null)
                	logSignalList.end();
  			} catch (Exception ex) {
  				ExceptionHandlerServer.handle(ex);
  			}
		}
	}
}
