/*
 * Serves the stock-count screens of a mobile device as a chain of lookups: the device's schedules
 * with their customers, the days on which a customer is counted, the schedules that count on a
 * day, their departments and distribution points, and finally the articles with their norm stock.
 * Each method runs one SqlHelper.rows query, binding its arguments to the placeholders in order,
 * and builds objects holding only the selected columns, often just an ID. getDepartments builds on
 * getDepartmentAndDistributionPointForLA, and both distribution point methods share productLines.
 * The class keeps no state.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.StockCountDevice;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.SqlHelper;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of StockCountDevice.
 */
@Repository
public class PDStockCountDevice extends PersistenceDelegate<PersistentObject> implements IPDStockCountDevice {


	/** the schedules of the device (STOCKCOUNTDEVICE), each with its customer loaded, in customer number order */
	@Override
	public ArrayList getCustomers(long mobileDeviceID) throws ServerArchipelException {
		// The result is a raw list of StockCountDevice, each wrapping one schedule.
		ArrayList result = new ArrayList();
		// Customers are loaded through the customer delegate once per schedule row, so a customer
		// with two schedules is loaded twice.
		IPDCustomer pdCustomer = Main.getBean(IPDCustomer.class);
		for (Object[] r : SqlHelper.rows("select SCS.STOCKCOUNTSCHEDULE_ID, SCS.CUSTOMER_ID from STOCKCOUNTDEVICE SCD, STOCKCOUNTSCHEDULE SCS, CUSTOMER C"
				+ " where SCS.STOCKCOUNTSCHEDULE_ID = SCD.STOCKCOUNTSCHEDULE_ID and C.CUSTOMER_ID = SCS.CUSTOMER_ID and SCD.MOBILEDEVICE_ID = ?"
				+ " order by C.CUSTOMERNUMBER, SCS.CODE", mobileDeviceID)) {
			StockCountSchedule scs = new StockCountSchedule(((Number) r[0]).longValue());
			Customer customer = new Customer(((Number) r[1]).longValue());
			pdCustomer.loadInfo(customer);
			scs.setCustomer(customer);
			result.add(new StockCountDevice(scs));
		}
		return result;
	}

	/**
	 * the days on which the device counts for the customer (STOCKCOUNTSCHEDULEDAY of its schedules), in day order, each with its
	 * description in the customer's language (above 0) or else in the language
	 */
	@Override
	public ArrayList getDays(long mobileDeviceID, long customerID, long customerLanguageID, long languageID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// Placeholders in order are the customer language for DC, the language for DL, then the
		// device and the customer. coalesce prefers the customer-language text and falls back to
		// the other, and distinct collapses a day reached through several schedules into one row.
		for (Object[] r : SqlHelper.rows("select distinct D.DAY_ID, D.DAYNUMBER, coalesce(DC.DESCRIPTION, DL.DESCRIPTION) from STOCKCOUNTDEVICE SCD"
				+ " join STOCKCOUNTSCHEDULE SCS on SCS.STOCKCOUNTSCHEDULE_ID = SCD.STOCKCOUNTSCHEDULE_ID"
				+ " join STOCKCOUNTSCHEDULEDAY SD on SD.STOCKCOUNTSCHEDULE_ID = SCS.STOCKCOUNTSCHEDULE_ID join DAY D on D.DAY_ID = SD.DAY_ID"
				+ " left join DAY_DESC DC on DC.DAY_ID = D.DAY_ID and DC.LANGUAGE_ID = ? left join DAY_DESC DL on DL.DAY_ID = D.DAY_ID and DL.LANGUAGE_ID = ?"
				+ " where SCD.MOBILEDEVICE_ID = ? and SCS.CUSTOMER_ID = ? order by D.DAYNUMBER", customerLanguageID, languageID, mobileDeviceID, customerID)) {
			Day day = new Day(((Number) r[0]).longValue());
			day.setDayNumber(((Number) r[1]).byteValue());
			// When neither language has a text, no description is added; otherwise the added one
			// is labelled with the customer language when that ID is above 0, else with the
			// language.
			if (r[2] != null)
				day.addDescription(new DescriptionObject(' ', new Language(customerLanguageID > 0 ? customerLanguageID : languageID), (String) r[2]));
			result.add(day);
		}
		return result;
	}

	/** the device's schedules (its routes) of the customer that count on the day, in code order */
	@Override
	public ArrayList getRoutes(long mobileDeviceID, long customerID, long dayID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// The exists subquery keeps only schedules with a STOCKCOUNTSCHEDULEDAY row for the day,
		// without repeating a schedule for each matching row.
		for (Object[] r : SqlHelper.rows("select SCS.STOCKCOUNTSCHEDULE_ID, SCS.CODE, SCS.DESCRIPTION, SCS.REPLENISHMENTTYPE from STOCKCOUNTDEVICE SCD,"
				+ " STOCKCOUNTSCHEDULE SCS where SCS.STOCKCOUNTSCHEDULE_ID = SCD.STOCKCOUNTSCHEDULE_ID and SCD.MOBILEDEVICE_ID = ? and SCS.CUSTOMER_ID = ?"
				+ " and exists (select 1 from STOCKCOUNTSCHEDULEDAY SD where SD.STOCKCOUNTSCHEDULE_ID = SCS.STOCKCOUNTSCHEDULE_ID and SD.DAY_ID = ?)"
				+ " order by SCS.CODE", mobileDeviceID, customerID, dayID)) {
			StockCountSchedule scs = new StockCountSchedule(((Number) r[0]).longValue());
			scs.setCode((String) r[1]);
			scs.setDescription((String) r[2]);
			// A null replenishment type becomes 0; the customer is a stub holding only the given
			// ID.
			scs.setReplenishmentType(r[3] == null ? 0 : ((Number) r[3]).intValue());
			scs.setCustomer(new Customer(customerID));
			result.add(scs);
		}
		return result;
	}

	/** the departments of the distribution points that the schedule counts, in department number order */
	@Override
	public ArrayList getDepartments(long routeID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// The called method shares one instance per department ID, so contains finds every repeat
		// and each department is kept once, in the order first seen.
		for (DistributionPoint dp : getDepartmentAndDistributionPointForLA(routeID))
			if (!result.contains(dp.getDepartment()))
				result.add(dp.getDepartment());
		// ArrayList.sort is stable, so departments with equal numbers keep their first-seen count
		// order.
		result.sort((a, b) -> Long.compare(((Department) a).getNumber(), ((Department) b).getNumber()));
		return result;
	}

	/**
	 * The customer ID is not used; cpID is passed on as the distribution point ID.
	 */
	@Override
	public ArrayList getDistributionPoints(long custID, long cpID, long dayID, long customerLanguageID, long languageID) throws ServerArchipelException {
		return productLines(cpID, dayID, customerLanguageID, languageID);
	}

	/** the distribution points that the schedule counts (STOCKCOUNTSCHEDULEDIST) with their departments, in count sequence */
	@Override
	public List<DistributionPoint> getDepartmentAndDistributionPointForLA(long routeID) throws ServerArchipelException {
		List<DistributionPoint> result = new ArrayList<DistributionPoint>();
		// One Department per ID, so all points of a department share the same instance, which
		// getDepartments relies on to drop repeats.
		HashMap<Long, Department> departments = new HashMap<Long, Department>();
		for (Object[] r : SqlHelper.rows("select DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER,"
				+ " DEP.DESCRIPTION, DEP.OCCUPANCY from STOCKCOUNTSCHEDULEDIST SD, DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
				+ " where DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and SD.STOCKCOUNTSCHEDULE_ID = ?"
				+ " order by SD.COUNTSEQUENCE, DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER", routeID)) {
			long depID = ((Number) r[3]).longValue();
			Department dep = departments.get(depID);
			if (dep == null) {
				dep = new Department(depID);
				// A null department number or occupancy becomes 0, as does a null point number
				// below.
				dep.setNumber(r[4] == null ? 0 : ((Number) r[4]).longValue());
				dep.setDescription((String) r[5]);
				dep.setOccupancy(r[6] == null ? 0 : ((Number) r[6]).shortValue());
				departments.put(depID, dep);
			}
			DistributionPoint dp = new DistributionPoint(((Number) r[0]).longValue());
			dp.setDistributionPointNumber(r[1] == null ? 0 : ((Number) r[1]).longValue());
			dp.setDescription((String) r[2]);
			dp.setDepartment(dep);
			result.add(dp);
		}
		return result;
	}

	/**
	 * Gives the same lines as getDistributionPoints, and custID is again not used.
	 */
	@Override
	public ArrayList getDistributionPointsForLAPDA(long custID, long cpID, long dayID, long customerLanguageID, long languageID) throws ServerArchipelException {
		return productLines(cpID, dayID, customerLanguageID, languageID);
	}

	/**
	 * the articles of the distribution point with a norm stock on the day, in count sequence: each line followed by its norm
	 * stock (a Double); the product, size and finishing method carry their description in the language, then, when it has one,
	 * in the customer's language (above 0), the last one being the one to show
	 */
	private ArrayList productLines(long distributionPointID, long dayID, long customerLanguageID, long languageID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// %1$s is replaced by the table name in both the _DESC table and the ID column; max makes
		// the subquery yield a single value even when a language has several rows.
		String desc = "(select max(DESCRIPTION) from %1$s_DESC X where X.%1$s_ID = PLPD.%1$s_ID and X.LANGUAGE_ID = ?)";
		// Each description subquery appears twice, first for the language and then for the
		// customer language, so the parameters alternate languageID and customerLanguageID three
		// times before the day and the point. Columns are 0 line, 1 product, 2 code, 3 size, 4
		// finishing method, 5 ordering method, 6 amount, and 7 to 12 the description pairs. The
		// inner join keeps only lines with a norm stock row for the day.
		for (Object[] r : SqlHelper.rows("select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, P.PRODUCT_ID, P.CODE, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID,"
				+ " PLPD.ORDERINGMETHOD, NSA.AMOUNT, " + String.format(desc, "PRODUCT") + ", " + String.format(desc, "PRODUCT") + ", "
				+ String.format(desc, "SIZEDEFINITION") + ", " + String.format(desc, "SIZEDEFINITION") + ", " + String.format(desc, "FINISHINGMETHOD") + ", "
				+ String.format(desc, "FINISHINGMETHOD") + " from PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P, NORMSTOCKAMOUNT NSA"
				+ " where P.PRODUCT_ID = PLPD.PRODUCT_ID and NSA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID and NSA.DAY_ID = ?"
				+ " and PLPD.DISTRIBUTIONPOINT_ID = ? order by PLPD.COUNTSEQUENCE, P.CODE", languageID, customerLanguageID, languageID, customerLanguageID,
				languageID, customerLanguageID, dayID, distributionPointID)) {
			ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(((Number) r[0]).longValue());
			Product product = new Product(((Number) r[1]).longValue());
			product.setCode((String) r[2]);
			SizeDefinition size = new SizeDefinition(((Number) r[3]).longValue());
			FinishingMethod fm = new FinishingMethod(((Number) r[4]).longValue());
			PersistentObjectDesc[] described = { product, size, fm };
			// For i = 1 (size) the language text is r[9] and the customer text r[10]. The language
			// description is always added, as an empty string when missing; the customer one is
			// added only when its ID is above 0 and its text exists, so it comes last.
			for (int i = 0; i < 3; i++) {
				described[i].addDescription(new DescriptionObject(' ', new Language(languageID), r[7 + 2 * i] == null ? "" : (String) r[7 + 2 * i]));
				if (customerLanguageID > 0 && r[8 + 2 * i] != null)
					described[i].addDescription(new DescriptionObject(' ', new Language(customerLanguageID), (String) r[8 + 2 * i]));
			}
			plpd.setProduct(product);
			plpd.setSizeDefinition(size);
			plpd.setFinishingMethod(fm);
			plpd.setOrderingMethod(r[5] == null ? 0 : ((Number) r[5]).byteValue());
			result.add(plpd);
			// The list alternates line and norm stock, so n lines give 2n entries; a null amount
			// becomes 0.0.
			result.add(Double.valueOf(r[6] == null ? 0 : ((Number) r[6]).doubleValue()));
		}
		return result;
	}

	/**
	 * Each of the four generic operations throws UnsupportedOperationException, so this delegate
	 * works only through the query methods above.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockCountDevice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockCountDevice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDStockCountDevice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockCountDevice reads and writes with its own queries");
	}
}
