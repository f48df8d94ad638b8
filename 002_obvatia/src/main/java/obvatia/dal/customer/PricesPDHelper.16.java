package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dto.billing.DTOPriceUpdate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	ABSResourceBundle resPrice	=	null;
	
	private IPDContractsPerCustomer pdContractsPerCustomer;
	
	/**
	 * Processes the current row of the customer result set: either updates the prices at the
	 * anniversary date (automatic update) or writes the customer to the signal list when the
	 * anniversary date lies within the signaling weeks.
	 * 
	 * @return true when the customer was processed without errors
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(propagation = AbsPropagation.NESTED, doCommit = true)
	private boolean processCustomer (ResultSet rsCustomer, double cpiPercentage, boolean groupByRoute,
			DTOPriceUpdate dtoPriceUpdate, long plantID, ScheduledProcessLogFile logAutomaticUpdate,
			ScheduledProcessLogFile logSignalList, ContractsPerCustomer contractsPerCustomer,
			ProductListPerCustomer productListPerCustomer, Product product, SizeDefinition sizeDefinition,
			WeighingCategoryPerCustomer weighingCategoryPerCustomer, WearerEmployment wearerEmployment,
			WearerInventory wearerInventory, CustomerWashPrice customerWashPrice, CustomerRentPrice customerRentPrice,
			CustomerReplacementPrice customerReplacementPrice, CustomerSalesPrice customerSalesPrice,
			CustomerWeightPrice customerWeightPrice, CustomerImageCarePrice customerImageCarePrice,
			CustomerEasyCarePrice customerEasyCarePrice, WearerEmpPrice wearerEmploymentPrice,
			WearerInvPrice wearerInventoryPrice, DefaultWearerPrice defaultWearerPrice, WearerFunction wearerFunction,
			boolean hasImageCare, boolean hasEasyCare, boolean isWearerInvPrice, Date checkDate)
			throws ServerArchipelException {
		boolean				success					= true;
		int					index					= 1;
		PreparedStatement	stmtWash				= null;
		PreparedStatement	stmtRent				= null;
		PreparedStatement	stmtImageCare			= null;
		PreparedStatement	stmtReplacement			= null;
		PreparedStatement	stmtSales				= null;
		PreparedStatement	stmtWeight				= null;
		PreparedStatement	stmtWearerEmployment	= null;
		PreparedStatement	stmtWearerInventory		= null;
		PreparedStatement	stmtRoute				= null;
		ResultSet			rsRoute					= null;
		PreparedStatement	stmtDefaultWearer		= null;
		PreparedStatement	stmtEasyCare			= null;
		Connection			conn					= null;
		
		try {
			// Columns are read strictly by position, so the order of reads here must match the
			// select list of preparePriceUpdateAtAnniversaryDateCustomer; inserting a column there
			// shifts every index after it.
			long customerID					= rsCustomer.getLong(index++);
			int anniversaryPriceAdjustment	= rsCustomer.getInt(index++);
			Date nextDate					= rsCustomer.getDate(index++);
			// The start date of the new prices is the later of today and the next anniversary
			// date, so a price is never started in the past.
			Date startDateMax				= ABSUtil.getMaxDate(new Date(Calendar.getInstance().getTime().getTime()), nextDate);
			int signWeeks					= rsCustomer.getInt(index++);
			boolean cpiBased				= "Y".equals(rsCustomer.getString(index++));
			int decimals					= rsCustomer.getInt(index++);
			
			// fixed percentages are only used when the contract is not CPI based
			double rentPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double washPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double weightPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double replacementPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double salesPercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			double imageCarePercentage = cpiBased ? cpiPercentage : rsCustomer.getDouble(index);
			index++;
			// Easy care has no percentage column of its own and always follows the image care
			// percentage.
			double easyCarePercentage = imageCarePercentage;
			
			String customerNumber	= String.valueOf(rsCustomer.getLong(index++));
			String customerName		= rsCustomer.getString(index++);
			long contractID			= rsCustomer.getLong(index++);
			
			// garment rent specification decides which wearer prices are updated
			boolean allowWearerTotalPrice	= rsCustomer.getInt(index) == 3 || rsCustomer.getInt(index) == 5;
			boolean allowDefaultWearerPrice	= rsCustomer.getInt(index) == 7;
			index++;
			
			conn = Transaction.getConnection();
			stmtWash				= preparePriceUpdateAtAnniversaryDateWash(conn);
			stmtRent				= preparePriceUpdateAtAnniversaryDateRent(conn);
			stmtSales				= preparePriceUpdateAtAnniversaryDateSales(conn);
			stmtReplacement			= preparePriceUpdateAtAnniversaryDateRepl(conn);
			stmtWeight				= preparePriceUpdateAtAnniversaryDateWeight(conn);
			stmtWearerEmployment	= preparePriceUpdateAtAnniversaryWearerEmp(conn);
			stmtWearerInventory		= preparePriceUpdateAtAnniversaryWearerInv(conn);
			stmtDefaultWearer		= preparePriceUpdateAtAnniversaryDateWearerFunction(conn);
			if (groupByRoute) {
				stmtRoute = preparePriceUpdateAtAnniversaryDateRoute(conn);
			}
			if (hasImageCare) {
				stmtImageCare = preparePriceUpdateAtAnniversaryDateImageCare(conn);
			}
			if (hasEasyCare) {
				stmtEasyCare = preparePriceUpdateAtAnniversaryDateEasyCare(conn);
			}
			
			if (groupByRoute) {
				// The route number is only selected when grouping by route, as the last column,
				// which is why it is read after the garment rent specification and only in this
				// branch.
				dtoPriceUpdate.setRouteNumber(rsCustomer.getLong(index++));
				dtoPriceUpdate.setRouteDescription(null);
				// wasNull must be checked right after getLong, because getLong returns 0 for a
				// null route and 0 would otherwise be taken as a real route number.
				if (rsCustomer.wasNull()) {
					// -999 marks a customer without route
					dtoPriceUpdate.setRouteNumber(-999L);
					dtoPriceUpdate.setRouteNumberString(null);
				} else {
					dtoPriceUpdate.setRouteNumberString(String.valueOf(dtoPriceUpdate.getRouteNumber()));
				}
				// only look up the route description when the route changed
				if (dtoPriceUpdate.getRouteNumber() != -999L && (dtoPriceUpdate.getRouteNumber()
						!= dtoPriceUpdate.getRouteNumberOldAutomaticUpdate()
						|| dtoPriceUpdate.getRouteNumber() != dtoPriceUpdate.getRouteNumberOldSignalOnly())) {
					stmtRoute.setLong(1, dtoPriceUpdate.getRouteNumber());
					stmtRoute.setLong(2, plantID);
					rsRoute = stmtRoute.executeQuery();
					// The result of next() is not checked, so a route number without a route row
					// in this plant fails on getString and ends in the outer catch, marking the
					// customer as not processed.
					rsRoute.next();
					dtoPriceUpdate.setRouteDescription(rsRoute.getString(1));
				}
			}
			
			// Value 2 selects the automatic update; any other value only signals, and only when
			// the anniversary date falls in the window below.
			if (anniversaryPriceAdjustment == 2) {
				// automatic price update
				try {
					// A route header with blank lines above it is written only when the route
					// differs from the last route written to this log, which relies on customers
					// arriving ordered by route.
					if (groupByRoute
							&& dtoPriceUpdate.getRouteNumber() != dtoPriceUpdate.getRouteNumberOldAutomaticUpdate()) {
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLine("");
						logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_14")
								+ ": " + dtoPriceUpdate.getRouteNumberString() + " "
								+ dtoPriceUpdate.getRouteDescription());
					}
					// This is stored even without grouping by route, so the next customer compares
					// against the current one.
					dtoPriceUpdate.setRouteNumberOldAutomaticUpdate(dtoPriceUpdate.getRouteNumber());
					logAutomaticUpdate.addLinePrice(customerNumber, customerName, "", "");
					
					// All price types use the same statements, start date and decimals; each has
					// its own percentage, and a ServerArchipelException from any of them skips the
					// anniversary date move below.
					createPriceUpdateAtAnniversaryDate(stmtWash, customerWashPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, washPercentage, decimals,
							startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtRent, customerRentPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, rentPercentage, decimals,
							startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtSales, customerSalesPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, salesPercentage, decimals,
							startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtReplacement, customerReplacementPrice,
							productListPerCustomer, weighingCategoryPerCustomer, product, sizeDefinition, customerID,
							replacementPercentage, decimals, startDateMax, logAutomaticUpdate);
					createPriceUpdateAtAnniversaryDate(stmtWeight, customerWeightPrice, productListPerCustomer,
							weighingCategoryPerCustomer, product, sizeDefinition, customerID, weightPercentage,
							decimals, startDateMax, logAutomaticUpdate);
					if (allowDefaultWearerPrice) {
						createWearerFunctionPriceUpdateAtAnniversaryDate(stmtDefaultWearer, defaultWearerPrice,
								wearerFunction, customerID, rentPercentage, decimals, startDateMax, logAutomaticUpdate);
					}
					if (hasImageCare) {
						createPriceUpdateAtAnniversaryDate(stmtImageCare, customerImageCarePrice,
								productListPerCustomer, weighingCategoryPerCustomer, product, sizeDefinition,
								customerID, imageCarePercentage, decimals, startDateMax, logAutomaticUpdate);
					}
					if (hasEasyCare) {
						createPriceUpdateAtAnniversaryDate(stmtEasyCare, customerEasyCarePrice, productListPerCustomer,
								weighingCategoryPerCustomer, product, sizeDefinition, customerID, easyCarePercentage,
								decimals, startDateMax, logAutomaticUpdate);
					}
					// Wearer total price and wearer inventory price exclude each other; the total
					// price wins when the garment rent specification allows it. Both use the rent
					// percentage.
					if (allowWearerTotalPrice) {
						createWearerEmpPriceUpdateAtAnniversaryDate(stmtWearerEmployment, wearerEmploymentPrice,
								wearerEmployment, customerID, rentPercentage, decimals, startDateMax,
								logAutomaticUpdate);
					} else if (isWearerInvPrice) {
						createWearerInvPriceUpdateAtAnniversaryDate(stmtWearerInventory, wearerInventoryPrice,
								wearerInventory, customerID, rentPercentage, decimals, startDateMax, logAutomaticUpdate);
					}
					
					// move the next anniversary date one year ahead
					contractsPerCustomer.setID(contractID);
					pdContractsPerCustomer.loadInfo(contractsPerCustomer);
					logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgIncreasedNextAnniversaryDate")
							+ " " + contractsPerCustomer.getNextAnniversaryDate().toString() + " "
							+ resPrice.getString("msgwithOneYear"));
					contractsPerCustomer.setNextAnniversaryDate(ABSUtil.getDatePlusMonths(contractsPerCustomer.getNextAnniversaryDate(),
							12));
					pdContractsPerCustomer.store(contractsPerCustomer);
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handle(e);
					logAutomaticUpdate.addMessageLinePlusNewLine(resPrice.getString("msgRollbackForCustomer") + " "
							+ customerNumber + " " + customerName);
					success = false;
				}
			} else if (ABSUtil.getDatePlusWeeks(nextDate, -signWeeks).compareTo(checkDate) <= 0
					&& ABSUtil.getDatePlusWeeks(nextDate, signWeeks).compareTo(checkDate) >= 0) {
				// signal only: anniversary date within the signaling weeks
				if (groupByRoute && dtoPriceUpdate.getRouteNumber() != dtoPriceUpdate.getRouteNumberOldSignalOnly()) {
					logSignalList.addMessageLine("");
					logSignalList.addMessageLine("");
					logSignalList.addMessageLine("");
					logSignalList.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_14") + ": "
							+ dtoPriceUpdate.getRouteNumberString() + " " + dtoPriceUpdate.getRouteDescription());
					// The column header is repeated under each route heading, so every route block
					// in the signal list carries its own header.
					writeHeaderLogSign(logSignalList);
				}
				dtoPriceUpdate.setRouteNumberOldSignalOnly(dtoPriceUpdate.getRouteNumber());
				writeLineLogSign(logSignalList, customerNumber, customerName, nextDate,
						getAverageTurnoverOverLast26Weeks(customerID), cpiBased, rentPercentage, washPercentage,
						replacementPercentage, salesPercentage, weightPercentage);
			}
			dtoPriceUpdate.setRouteNumberOld(dtoPriceUpdate.getRouteNumber());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			success = false;
			return success;
		} finally {
			// Statements that were never prepared are still null here, so each close must tolerate
			// null.
			DbUtils.close(stmtWash);
			DbUtils.close(stmtRent);
			DbUtils.close(stmtReplacement);
			DbUtils.close(stmtSales);
			DbUtils.close(stmtWeight);
			DbUtils.close(stmtWearerEmployment);
			DbUtils.close(stmtWearerInventory);
			DbUtils.close(stmtDefaultWearer);
			DbUtils.close(rsRoute, stmtRoute);
			DbUtils.close(stmtImageCare);
			DbUtils.close(stmtEasyCare);
		}
		return success;
	}
	
	/**
	 * Writes the column header of the signal list.
	 * 
	 * @param ScheduledProcessLogFile log
	 * @throws ServerArchipelException
	 */
	private void writeHeaderLogSign (ScheduledProcessLogFile log) throws ServerArchipelException {
		// The ruler lines are 132 characters wide to match the combined width of the padded
		// columns below.
		log.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 132, '-'));
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(" ", 35, ' ') + " "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_22"), 12, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_24"), 15, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_26"), 5, ' ') + "  "
				+ ABSUtil.rightPad(" ", 57, ' '));
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_20"), 9, ' ')
				+ " " + ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_21"), 24, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_23"), 12, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_25"), 15, ' ') + "  "
				+ ABSUtil.rightPad(resPrice.getString("msgUpdPriceAnniversaryDate_27"), 5, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_4") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_5") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_30") + "%", 12, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_7") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_8") + "%", 7, ' ') + "  "
				+ ABSUtil.LeftPad(resPrice.getString("msgUpdPriceAnniversaryDate_31") + "%", 7, ' ') + "  ");
		log.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 132, '-'));
	}
	
	/**
	 * Writes one customer line of the signal list.
	 * 
	 * @throws ServerArchipelException
	 */
	private void writeLineLogSign (ScheduledProcessLogFile log, String customerNumber, String customerName, Date dt,
			long weeks, boolean cpiBased, double rent, double wash, double repl, double sales, double weight)
			throws ServerArchipelException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		// Column widths here must match writeHeaderLogSign so the values line up under their
		// captions; the customer name is cut to 24 characters so a long name cannot shift the
		// later columns.
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(customerNumber, 9, ' ') + " "
				+ ABSUtil.rightPadAndTrim(customerName, 24, ' ') + "  " + ABSUtil.rightPad(df.format(dt), 12, ' ')
				+ "  " + ABSUtil.LeftPad("" + weeks, 15, ' ') + "  " + ABSUtil.rightPad(cpiBased
				? resPrice.getString("msgUpdPriceAnniversaryDate_28")
				: resPrice.getString("msgUpdPriceAnniversaryDate_29"), 5, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && rent != 0.0 ? formatPercentage(rent) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && wash != 0.0 ? formatPercentage(wash) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && repl != 0.0 ? formatPercentage(repl) + "%" : " ", 12, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && sales != 0.0 ? formatPercentage(sales) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && weight != 0.0 ? formatPercentage(weight) + "%" : " ", 7, ' ') + "  "
				+ ABSUtil.LeftPad(!cpiBased && rent != 0.0 ? formatPercentage(rent) + "%" : " ", 7, ' ') + "  ");
	}
	
	/**
	 * Formats a percentage with two decimals, left padded to 5 characters.
	 * 
	 * @param double val
	 * @return String
	 */
	private String formatPercentage (double val) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// At most two integer digits are kept, so 125.5 is printed as 25.50; two fraction digits
		// always show, so 3 becomes 3.00. The decimal separator follows the default locale.
		nf.setMaximumIntegerDigits(2);
		nf.setGroupingUsed(false);
		return ABSUtil.LeftPad(nf.format(val), 5, ' ');
	}
	
	/**
	 * This method returns a prepared statement for selecting the customers for the price update at anniversary date.
	 * 
	 * @param 	conn
	 * @param 	groupByRoute
	 * @return PreparedStatement
	 * @throws 	SQLException
	 */
	private PreparedStatement preparePriceUpdateAtAnniversaryDateCustomer(Connection conn, boolean groupByRoute) throws SQLException {
		String sql = "";
		
		// Both queries take the same five parameters in the same order: plant, then the check date
		// for dateactive, nextanniversarydate, and the two dateinactive tests. Contracts with
		// anniversarypriceadj 1 are never selected.
		if (groupByRoute) {
			// The route variant adds the lowest route number of the customer in the plant as the
			// last column and sorts by it first; customers without a route get null there.
			sql = "select c.customer_id, cpc.anniversarypriceadj, cpc.nextanniversarydate,  \t\t\t\tcpc.signalingweeks, cpc.cpibased, cc.decimals,  \t\t\t\tcpc.fixedrentperc, cpc.fixedwashperc, cpc.fixedweightperc,         cpc.fixedreplaceperc, cpc.fixedsalesperc, cpc.fixedimagecareperc,         c.customernumber, c.name, cpc.contractspercustomer_id,         c.garmentrentspecification,  \t\t\t\t(select min(r.routenumber) from route r, routestop rs \t\t\t\t\twhere c.customer_id = rs.customer_id and rs.route_id = r.route_id and r.plant_id = b.plant_id) routeNumber \tfrom contractspercustomer cpc,  \t\t\t\tcustomer c,   \t\t\t\tcurrency cc, businessunit b   \twhere cpc.customer_id = c.customer_id and  \t\t\t\tc.currency_id = cc.currency_id and  \t\t\t\tc.defaultbusinessunit_id = b.businessunit_id and  \t\t\t\tb.plant_id = ? and  \t\t\t\tcpc.dateactive = (select max(y.dateactive) from contractspercustomer y   \t\t\t\t\t\t\t\t\t\t\t\twhere y.dateactive <= ? and   \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.anniversarypriceadj != 1 and   \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.nextanniversarydate <= ? and  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.customer_id = cpc.customer_id) and  \t\t\t\t( cpc.dateinactive >= ? OR ( cpc.dateinactive <= ? and cpc.continueservice = 'Y' ) )    order by routeNumber, c.customernumber ";
			return conn.prepareStatement(sql);
		}
		
		sql = "select cpc.customer_id, cpc.anniversarypriceadj, cpc.nextanniversarydate, \t\t\t\tcpc.signalingweeks, cpc.cpibased, cc.decimals, \t\t\t\tcpc.fixedrentperc, cpc.fixedwashperc, cpc.fixedweightperc,        cpc.fixedreplaceperc, cpc.fixedsalesperc, cpc.fixedimagecareperc,        c.customernumber, c.name, cpc.contractspercustomer_id,        c.garmentrentspecification \tfrom contractspercustomer cpc, customer c,  currency cc, businessunit b  \twhere cpc.customer_id = c.customer_id and \t\t\t\tc.currency_id = cc.currency_id and \t\t\t\tc.defaultbusinessunit_id = b.businessunit_id and \t\t\t\tb.plant_id = ? and \t\t\t\tcpc.dateactive = (select max(y.dateactive) from contractspercustomer y  \t\t\t\t\t\t\t\t\t\t\t\twhere y.dateactive <= ? and  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.anniversarypriceadj != 1 and  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.nextanniversarydate <= ? and \t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.customer_id = cpc.customer_id) and \t\t\t\t( cpc.dateinactive >= ? OR ( cpc.dateinactive <= ? and cpc.continueservice = 'Y' ) )   order by c.customernumber ";
		return conn.prepareStatement(sql);
	}
}
