/*
 * Serves a handheld Linen Assistant device through web service calls. The export methods resolve a
 * plant by code and a device inside that plant. They then walk the device's stock count customers,
 * days, routes, departments, consumption points and products into a nested download tree, dropping
 * any level that ends up empty. The import methods take the counts uploaded for one customer and
 * day, store department occupancy, create or reopen internet orders and their lines, run
 * allocations and count sequence changes, and can hand the orders to the stock counting service.
 * The container methods report a cart's stock levels and turn its clean counts into a packing
 * note, and every method reports its outcome as a status code. exportData4, exportData5 and
 * importData4 put a new LALogFile in the log field first, and the private lookup helpers write to
 * that field, so they must only run after it is set.
 */
package obvatia.bl.delivery;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.LinenAssist.CP;
import obvatia.bl.webservice.LinenAssist.CPU;
import obvatia.bl.webservice.LinenAssist.CleanCountStruct;
import obvatia.bl.webservice.LinenAssist.ConsPointUploadParam;
import obvatia.bl.webservice.LinenAssist.ConsumptionPointParam;
import obvatia.bl.webservice.LinenAssist.ContainerStruct;
import obvatia.bl.webservice.LinenAssist.Cust;
import obvatia.bl.webservice.LinenAssist.CustomerParam;
import obvatia.bl.webservice.LinenAssist.DayParam;
import obvatia.bl.webservice.LinenAssist.DayW;
import obvatia.bl.webservice.LinenAssist.DepartmentParam;
import obvatia.bl.webservice.LinenAssist.DepartmentUploadParam;
import obvatia.bl.webservice.LinenAssist.Dept;
import obvatia.bl.webservice.LinenAssist.DeptU;
import obvatia.bl.webservice.LinenAssist.DistributionPointStruct;
import obvatia.bl.webservice.LinenAssist.Download;
import obvatia.bl.webservice.LinenAssist.InputProcessContainer;
import obvatia.bl.webservice.LinenAssist.LinenAssistantDownload;
import obvatia.bl.webservice.LinenAssist.LinenAssistantDownloadReturnParam;
import obvatia.bl.webservice.LinenAssist.LinenParam;
import obvatia.bl.webservice.LinenAssist.PackingNoteLineStruct;
import obvatia.bl.webservice.LinenAssist.PackingNoteStruct;
import obvatia.bl.webservice.LinenAssist.PlantStruct;
import obvatia.bl.webservice.LinenAssist.Prd;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.bl.webservice.LinenAssist.ProductParam;
import obvatia.bl.webservice.LinenAssist.ProductUploadParam;
import obvatia.bl.webservice.LinenAssist.RouteParam;
import obvatia.bl.webservice.LinenAssist.RouteW;
import obvatia.bl.webservice.LinenAssist.StockLevelStruct;
import obvatia.bl.webservice.LinenAssist.Upload;
import obvatia.bl.webservice.LinenAssist.UploadInfoParam;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStockCountDevice;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring creates a new instance each time this bean is requested because of the prototype scope,
 * so the session, log and debugLevel fields belong to one instance and are not shared between
 * callers that obtain their own bean.
 */
@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class LinenAssistantPDA implements MethodObject {

	/**
	 * File version strings are compared with String.compareTo, which goes character by character:
	 * "3.5" and "4" count as at least "3", but "10" sorts before both "2" and "3" because '1' is
	 * smaller than those digits.
	 */
	private static final String FILEVERSION_1 = "1.0";
	private static final String FILEVERSION_2 = "2";
	private static final String FILEVERSION_3 = "3";

	/**
	 * Negative codes report failures after validation: most results start as STATUS_UNEXPECTED,
	 * and the other two mark a failed internet order processing run or a failed allocation call.
	 */
	public static final int STATUS_UNEXPECTED = -1;
	public static final int STATUS_ORDERSNOTPROCESSED = -4;
	public static final int STATUS_ALLOCATIONNOTPROCESSED = -5;

	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALIDPLANT = 1;
	public static final int STATUS_PDACODENOTFOUND = 2;
	public static final int STATUS_PDANOTSETUP = 3;
	public static final int STATUS_NODATAFOUND = 4;
	public static final int STATUS_UNSUPPORTEDVERSION = 5;
	public static final int STATUS_ORDERSEXIST = 6;
	public static final int STATUS_PRODNOTCURRENTBU =7;
	/**
	 * The container codes reuse the numbers 2 to 7 already taken by the export and import codes,
	 * for example 2 is both STATUS_PDACODENOTFOUND and STATUS_CONTAINERNOTFOUND, so a code can
	 * only be read together with the method that returned it.
	 */
	public static final int STATUS_CONTAINERNOTFOUND = 2;
	public static final int STATUS_CONTAINERNOTACTIVE = 3;
	public static final int STATUS_NODISTRPOINT= 4;
	public static final int STATUS_NOSTOCKEXISTS= 5;
	public static final int STATUS_EXISTPACKINGNOTE= 6;
	public static final int STATUS_PRODPROCESSID= 7;
	
	/**
	 * Captured once when the bean is constructed; the constructor, the stay and status lookups,
	 * the plant setting reads and the business unit switch in processContainerCounts all use this
	 * same session.
	 */
	private Session session = AppServer.getCurrentSession();

	private IPDPlant pdPlant;
	private IPDMobileDevice pdMobileDevice;
	private IPDStockCountDevice pdStockCountDevice;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDInternetOrder pdInternetOrder;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDLanguage pdLanguage;
	private IPDCustomer pdCustomer;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDProduct pdProduct;
	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private IPDContainer pdContainer;
	private IPDStockCountScheduleDist pdStockCountScheduleDist;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDContainerScan pdContainerScan;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDDay pdDay;
	private IPDStop pdStop;
	private IPDRouteStop pdRouteStop;
	private IPDRouteControl pdRouteControl;
	
	
	/**
	 * Per-call log file: exportData4, exportData5 and importData4 replace it at their start and
	 * close it in their finally block, while getPlant, getMobileDevice, isValidPlantCode,
	 * isValidMobileCode, createInternetOrder, createInternetOrderLines and processAllocation write
	 * to it without a null check.
	 */
	protected LALogFile log = null;
	protected ABSResourceBundle res;
	/**
	 * Set by importData4 from the plant's DEBUG_LEVEL setting; a value of 6 or more adds a log
	 * line for every allocation that succeeds.
	 */
	protected int debugLevel = 0;//default no debug
	/**
	 * Used in processContainerCounts to obtain the stop for a customer on a route control.
	 */
	private BillingService billingService;
	

	/**
	 * Receives the internet orders for processing in importData3, importData4 and importData2 when
	 * the caller confirms with "Y".
	 */
	private StockCountingService stockCountingService;

	/**
	 * Loads the web service text bundle for the session's current language code in lower case,
	 * paired with the JVM's default country; it supplies the Error_setting prefix used when a
	 * plant setting cannot be read. The session must therefore already have a current language
	 * with a code when the bean is built.
	 */
	public LinenAssistantPDA()throws ServerArchipelException {
		
		res = ABSResourceBundle.getBundle("RouteAssistantWebServices_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
	}





	/**
	 * Builds the download tree for file version 3 clients with the short-named structures.
	 * Validation runs in order: plant, device within that plant, Linen Assistant flag, stock count
	 * assignments, each failure returning its own status. A database exception in any lookup
	 * returns at once with STATUS_UNEXPECTED and whatever part of the tree is already attached.
	 * STATUS_OK is set only after the whole walk finishes.
	 */
	public LinenAssistantDownload exportData3(String plantCode, String pdaCode, String version)
			throws ServerArchipelException {
		LinenAssistantDownload returnValue = new LinenAssistantDownload();

		try {

			// Set first so that each early return after an exception reports STATUS_UNEXPECTED
			// unless a more specific code replaces it.
			returnValue.setStatusCode(STATUS_UNEXPECTED);

			boolean ok = true;
			SelectionCriteria sc = new SelectionCriteria();

			// Check if plantCode is valid
			ArrayList plants = null;
			// A null or empty code skips the query and leads to STATUS_INVALIDPLANT, as does a
			// query that returns no rows.
			if (plantCode != null && plantCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("code", 1, plantCode, 9);
					plants = pdPlant.getCollection(sc);
					if (plants == null || plants.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");  
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}
			// When several plants share the code, the first row returned is used.
			Plant plant = (Plant) plants.get(0);
			plants = null;

			// Check if pdaCode is valid
			ok = true;
			ArrayList mobileDevices = null;
			if (pdaCode != null && pdaCode.length() != 0) {
				try {
					sc.resetConditions();
					// The device is searched by code inside the resolved plant, so the same device
					// code registered under another plant is not found.
					sc.addCondition("plant", 1, plant.getID(), 9);
					sc.addCondition("code", 1, pdaCode, 9);
					mobileDevices = pdMobileDevice.getCollection(sc);
					if (mobileDevices == null || mobileDevices.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) { 
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_PDACODENOTFOUND);
				return returnValue;
			}
			MobileDevice mobileDevice = (MobileDevice) mobileDevices.get(0);
			mobileDevices = null;
			// A device that exists but is not flagged as a Linen Assistant stops the export with
			// STATUS_PDANOTSETUP before any customer data is read.
			if (!mobileDevice.isLinenAssistant()) {
				returnValue.setStatusCode(STATUS_PDANOTSETUP);
				return returnValue;
			}

			// Check if PDA exists in StockCountDevices
			ok = true;
			ArrayList stockCountDevices = null;
			try {
				// Each returned StockCountDevice leads through its stock count schedule to a
				// customer; the loop below walks these rows in the order the query returns them.
				stockCountDevices = pdStockCountDevice.getCustomers(mobileDevice.getID());
				if (stockCountDevices == null || stockCountDevices.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) { 
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				return returnValue;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_NODATAFOUND);
				return returnValue;
			}

			// Export data now, store in structure
			Download ret = new Download();
			returnValue.setLinen(ret);
			ret.setFileVersion(version);
			ret.setPlantName(plant.getName());
			ret.setPlantNumber(plant.getCode());
			// getString turns a missing street part into an empty string, so a plant with street S
			// and no second street line yields "S " with a trailing space instead of the text
			// "null".
			ret.setPlantAddress(getString(plant.getAddress().getStreet()) + " " + getString(plant.getAddress().getStreet2()));
			ret.setPlantCity(plant.getAddress().getCity());
			ret.setPlantState(getString(plant.getAddress().getState()));
			ret.setPlantZip(plant.getAddress().getZipCode());

			// Customers
			ArrayList customers = new ArrayList();
			// Holds the ID of the customer handled on the previous row. Only a repeat of the
			// immediately preceding customer is skipped, so rows must come grouped by customer:
			// rows for customers 5, 5, 8, 5 export customer 5 twice.
			long saveCust = 0;
			for (int i = 0; i < stockCountDevices.size(); i++) {
				StockCountDevice stockCountDevice = (StockCountDevice) stockCountDevices.get(i);
				Customer customer = stockCountDevice.getStockCountSchedule().getCustomer();

				Cust cp = null;

				if (saveCust != customer.getID()) {
					cp = new Cust();
					customers.add(cp);
					cp.setcustID(customer.getID());
					cp.setcustName(customer.getName());
					cp.setcustNr(customer.getNumber());
					cp.setOcc((customer.isImportOccupancyHHT()) ? "Y" : "N");
					cp.setNegStck(customer.isAllowNegativeStockCount() ? "Y" : "N");

					saveCust = customer.getID();
				} else {
					continue;
				}

				// Days
				long customerLanguageID = customer.getLanguage().getID();
				pdLanguage.loadInfo(customer.getLanguage());
				if (!customer.getLanguage().isTranslateDescription()) {
					customerLanguageID = -1;
				}

				ok = true;
				ArrayList daysArray = null;
				try {
					daysArray = pdStockCountDevice.getDays(mobileDevice.getID(), customer.getID(), customerLanguageID, plant.getLanguage().getID());
					if (daysArray == null || daysArray.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) { 
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
				if (!ok) {
					// The customer wrapper was appended just before, so removing the last element
					// drops exactly that customer when it has no days; the same
					// add-then-remove-last pattern repeats at every level below.
					customers.remove(customers.size() - 1);
					continue;
				}
				ArrayList days = new ArrayList();

				for (int d = 0; d < daysArray.size(); d++) {
					Day day = (Day) daysArray.get(d);
					DayW dp = new DayW();
					days.add(dp);
					dp.setDayID(day.getID());
					dp.setDayNr(day.getDayNumber());

					// A null description list leaves the day description empty; otherwise the day
					// takes the first description, whereas products, sizes and finishing methods
					// below take the last one.
					DescriptionObject descObj = (day.getAllDescriptions() == null) ? null : (DescriptionObject) day.getAllDescriptions().get(0);
					if (descObj == null) {
						dp.setDayDesc("");
					} else {
						dp.setDayDesc(descObj.getDescription());
					}

					// Routes
					ok = true;
					ArrayList routesArray = null;
					try {
						// Routes are fetched per device, customer and day; a day with no routes is
						// removed and the walk moves on to the next day.
						routesArray = pdStockCountDevice.getRoutes(mobileDevice.getID(), customer.getID(), day.getID());
						if (routesArray == null || routesArray.size() == 0) {
							ok = false;
						}
					} catch (Exception ex) { 
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
						return returnValue;
					}
					if (!ok) {
						days.remove(days.size() - 1);
						continue;
					}
					ArrayList routes = new ArrayList();

					for (int r = 0; r < routesArray.size(); r++) {
						StockCountSchedule route = (StockCountSchedule) routesArray.get(r);
						RouteW routeParam = new RouteW();
						routes.add(routeParam);
						routeParam.setRouteID(route.getID());
						routeParam.setRouteC(route.getCode());
						routeParam.setRouteD(route.getDescription());

						// Departments
						ok = true;
						ArrayList deptArray = null;
						try {
							// Departments are fetched per route; a route without any is removed
							// before its departments are walked.
							deptArray = pdStockCountDevice.getDepartments(route.getID());
							if (deptArray == null || deptArray.size() == 0) {
								ok = false;
							}
						} catch (Exception ex) { 
							ExceptionHandlerServer.handleWithLogOnly(ex, "");
							return returnValue;
						}
						if (!ok) {
							routes.remove(routes.size() - 1);
							continue;
						}
						ArrayList departments = new ArrayList();
						for (int dept = 0; dept < deptArray.size(); dept++) {
							Department department = (Department) deptArray.get(dept);
							Dept deptParam = new Dept();
							departments.add(deptParam);
							deptParam.setDeptID(department.getID());
							deptParam.setDeptName(department.getDescription());
							deptParam.setDeptNr(department.getNumber());
							deptParam.setOcc(department.getOccupancy());

							ArrayList distributionPointArray = null;
							try {
								// The true argument selects which of the department's distribution
								// points are listed; an empty result removes the department
								// wrapper just added.
								distributionPointArray = pdDistributionPoint.loadAll(department.getID(), true);
								if (distributionPointArray == null || distributionPointArray.size() == 0) {
									departments.remove(departments.size() - 1);
									continue;
								}
							} catch (Exception ex) { 
								ExceptionHandlerServer.handleWithLogOnly(ex, "");
								return returnValue;
							}
							// Sorting by distribution point number fixes the order in which the
							// device shows a department's points; see
							// ComparatorDistributionPoints.
							Collections.sort(distributionPointArray, new ComparatorDistributionPoints());
							ArrayList distributionPoints = new ArrayList();
							for (int x = 0; x < distributionPointArray.size(); x++) {
								DistributionPoint distributionPoint = (DistributionPoint) distributionPointArray.get(x);
								CP cpParam = new CP();
								distributionPoints.add(cpParam);
								cpParam.setcpID(distributionPoint.getID());
								cpParam.setcpNr(distributionPoint.getDistributionPointNumber());
								cpParam.setcpName(distributionPoint.getDescription());

								ArrayList pldpArray = null;
								try {
									// The result alternates a ProductListPerDistributionPoint at
									// each even position with its Double norm stock quantity at
									// the following odd position, which is why the product loop
									// steps by two.
									pldpArray = pdStockCountDevice.getDistributionPoints(cp.getcustID(), cpParam.getcpID(), dp.getDayID(), customerLanguageID,
											plant.getLanguage().getID());
									if (pldpArray == null || pldpArray.size() == 0) {
										distributionPoints.remove(distributionPoints.size() - 1);
										continue;
									}
								} catch (Exception ex) { 
									ExceptionHandlerServer.handleWithLogOnly(ex, "");
									return returnValue;
								}
								ArrayList products = new ArrayList();
								// Example: a list of six elements gives three products, taking
								// objects from positions 0, 2 and 4 and quantities from 1, 3 and
								// 5. An odd-length list would make the final get(y + 1) throw,
								// ending the export through the outer catch.
								for (int y = 0; y < pldpArray.size(); y += 2) {
									ProductListPerDistributionPoint plpd = (ProductListPerDistributionPoint) pldpArray.get(y);
									Prd productParam = new Prd();
									products.add(productParam);
									productParam.setI(plpd.getID());

									productParam.setC(plpd.getProduct().getCode());
									// The last entry of each description list is sent; an empty
									// list makes get(size - 1) throw and the export ends with
									// STATUS_UNEXPECTED through the outer catch.
									productParam.setD(((DescriptionObject) plpd.getProduct().getAllDescriptions()
											.get(plpd.getProduct().getAllDescriptions().size() - 1)).getDescription());

									productParam.setS(((DescriptionObject) plpd.getSizeDefinition().getAllDescriptions()
											.get(plpd.getSizeDefinition().getAllDescriptions().size() - 1)).getDescription());

									productParam.setF(((DescriptionObject) plpd.getFinishingMethod().getAllDescriptions()
											.get(plpd.getFinishingMethod().getAllDescriptions().size() - 1)).getDescription());

									// Ordering method 1 is sent as "N" and every other value as
									// "Y".
									productParam.setO((plpd.getOrderingMethod() == 1) ? "N" : "Y");
									Double normStockQty = (Double) pldpArray.get(y + 1);
									productParam.setN(normStockQty);
								}
								if (products.size() != 0) {
									cpParam.setPrds(products);
								} else {
									distributionPoints.remove(distributionPoints.size() - 1);
								}
								// The per-level lists are not read again after this point;
								// clearing and nulling them only releases them while the outer
								// loops continue.
								pldpArray.clear();
								pldpArray = null;
								products = null;
								cpParam = null;
								distributionPoint = null;
							}
							// Empty levels are pruned bottom-up: a department without points, a
							// route without departments, a day without routes and a customer
							// without days are each removed, so the device never receives an empty
							// branch.
							if (distributionPoints.size() != 0) {
								deptParam.setcps(distributionPoints);
							} else {
								departments.remove(departments.size() - 1);
							}
							distributionPointArray.clear();
							distributionPointArray = null;
							distributionPoints = null;
							deptParam = null;
							department = null;
						}
						if (departments.size() != 0) {
							routeParam.setDepts(departments);
						} else {
							routes.remove(routes.size() - 1);
						}
						deptArray.clear();
						deptArray = null;
						departments = null;
						routeParam = null;
					}
					if (routes.size() != 0) {
						dp.setRoutesArray(routes);
					} else {
						days.remove(days.size() - 1);
					}
					routesArray.clear();
					routesArray = null;
					routes = null;
					dp = null;
				}
				if (days.size() != 0) {
					cp.setDaysArray(days);
				} else {
					customers.remove(customers.size() - 1);
				}
				daysArray.clear();
				daysArray = null;
				cp = null;
				days = null;
			}
			// With no customer left the download carries no customer array yet still reports
			// STATUS_OK, so the device then receives plant data only.
			if (customers.size() != 0) {
				ret.setCustsArray(customers);
			}
			stockCountDevices.clear();
			stockCountDevices = null;
			customers = null;
			returnValue.setStatusCode(STATUS_OK);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error exporting data to PDA!");
		}

		return returnValue;
	}


	/**
	 * Same walk, validation and pruning as exportData3, extended with logging to an Export_ log
	 * file, the customer allocation flag, a three-argument distribution point load and the holiday
	 * usage factor on each product. The log file is closed in the finally block whatever the
	 * outcome inside the try.
	 */
	public LinenAssistantDownload exportData4(String plantCode, String pdaCode, String version)
			throws ServerArchipelException {
		LinenAssistantDownload returnValue = new LinenAssistantDownload();

		// Created before the try, so the finally block's closeFile has an instance once the try is
		// entered.
		log = new LALogFile(plantCode, pdaCode, "Export_", "Start export data Linen Assistant");

		try {

			returnValue.setStatusCode(STATUS_UNEXPECTED);

			boolean ok = true;
			SelectionCriteria sc = new SelectionCriteria();

			// Check if plantCode is valid
			ArrayList plants = null;
			if (plantCode != null && plantCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("code", 1, plantCode, 9);
					plants = pdPlant.getCollection(sc);
					if (plants == null || plants.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}
			Plant plant = (Plant) plants.get(0);
			log.write("Plant code found " + plantCode);

			plants = null;

			// Check if pdaCode is valid
			ok = true;
			ArrayList mobileDevices = null;
			if (pdaCode != null && pdaCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("plant", 1, plant.getID(), 9);
					sc.addCondition("code", 1, pdaCode, 9);
					mobileDevices = pdMobileDevice.getCollection(sc);
					if (mobileDevices == null || mobileDevices.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					log.write("Mobile code not found " + pdaCode);
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_PDACODENOTFOUND);
				return returnValue;
			}
			MobileDevice mobileDevice = (MobileDevice) mobileDevices.get(0);
			mobileDevices = null;
			if (!mobileDevice.isLinenAssistant()) {
				returnValue.setStatusCode(STATUS_PDANOTSETUP);
				return returnValue;
			}
			log.write("Mobile code found " + pdaCode);
			log.write("Export customers ");
			// Check if PDA exists in StockCountDevices
			ok = true;
			ArrayList stockCountDevices = null;
			try {
				stockCountDevices = pdStockCountDevice.getCustomers(mobileDevice.getID());
				if (stockCountDevices == null || stockCountDevices.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) {
				 
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				log.write("Customers not found per mobile device");
				return returnValue;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_NODATAFOUND);
				return returnValue;
			}

			// Export data now, store in structure
			Download ret = new Download();
			returnValue.setLinen(ret);
			ret.setFileVersion(version);
			ret.setPlantName(plant.getName());
			ret.setPlantNumber(plant.getCode());
			ret.setPlantAddress(getString(plant.getAddress().getStreet()) + " " + getString(plant.getAddress().getStreet2()));
			ret.setPlantCity(plant.getAddress().getCity());
			ret.setPlantState(getString(plant.getAddress().getState()));
			ret.setPlantZip(plant.getAddress().getZipCode());

			// Customers
			ArrayList customers = new ArrayList();
			long saveCust = 0;
			for (int i = 0; i < stockCountDevices.size(); i++) {
				StockCountDevice stockCountDevice = (StockCountDevice) stockCountDevices.get(i);
				Customer customer = stockCountDevice.getStockCountSchedule().getCustomer();

				Cust cp = null;

				if (saveCust != customer.getID()) {
					cp = new Cust();
					customers.add(cp);
					cp.setcustID(customer.getID());
					cp.setcustName(customer.getName());
					cp.setcustNr(customer.getNumber());
					cp.setOcc((customer.isImportOccupancyHHT()) ? "Y" : "N");
					cp.setNegStck(customer.isAllowNegativeStockCount() ? "Y" : "N");
					// Allocation method 2 is sent to the device as "Y", any other method as "N";
					// exportData5 does not set this flag.
					cp.setAllocYN(customer.getAllocationMethod()==2?"Y":"N");
					saveCust = customer.getID();
				} else {
					continue;
				}

				// Days
				long customerLanguageID = customer.getLanguage().getID();
				pdLanguage.loadInfo(customer.getLanguage());
				
				if (!customer.getLanguage().isTranslateDescription()) {
					customerLanguageID = -1;
				}

				ok = true;
				ArrayList daysArray = null;
				try {
					daysArray = pdStockCountDevice.getDays(mobileDevice.getID(), customer.getID(), customerLanguageID, plant.getLanguage().getID());
					if (daysArray == null || daysArray.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					 
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					log.write(ex, "Export pdStockCountDevice.getDays Error ");
					return returnValue;
				}
				if (!ok) {
					customers.remove(customers.size() - 1);
					continue;
				}

				log.write("Export Days for customer "+customer.getNumber());
				ArrayList days = new ArrayList();

				for (int d = 0; d < daysArray.size(); d++) {
					Day day = (Day) daysArray.get(d);
					DayW dp = new DayW();
					days.add(dp);
					dp.setDayID(day.getID());
					dp.setDayNr(day.getDayNumber());

					DescriptionObject descObj = (day.getAllDescriptions() == null) ? null : (DescriptionObject) day.getAllDescriptions().get(0);
					if (descObj == null) {
						dp.setDayDesc("");
					} else {
						dp.setDayDesc(descObj.getDescription());
					}
					log.write("Export Routes per day "+dp.getDayNr()+" "+dp.getDayDesc());
					// Routes
					ok = true;
					ArrayList routesArray = null;
					try {
						routesArray = pdStockCountDevice.getRoutes(mobileDevice.getID(), customer.getID(), day.getID());
						if (routesArray == null || routesArray.size() == 0) {
							ok = false;
						}
					} catch (Exception ex) { 
						ExceptionHandlerServer.handleWithLogOnly(ex, "");

						return returnValue;
					}
					if (!ok) {
						days.remove(days.size() - 1);
						continue;
					}
					ArrayList routes = new ArrayList();

					for (int r = 0; r < routesArray.size(); r++) {
						StockCountSchedule route = (StockCountSchedule) routesArray.get(r);
						RouteW routeParam = new RouteW();
						routes.add(routeParam);
						routeParam.setRouteID(route.getID());
						routeParam.setRouteC(route.getCode());
						routeParam.setRouteD(route.getDescription());

						// Departments
						ok = true;
						ArrayList deptArray = null;
						try {
							deptArray = pdStockCountDevice.getDepartments(route.getID());
							if (deptArray == null || deptArray.size() == 0) {
								ok = false;
							}
						} catch (Exception ex) { 
							ExceptionHandlerServer.handleWithLogOnly(ex, "");
							return returnValue;
						}
						if (!ok) {
							routes.remove(routes.size() - 1);
							continue;
						}
						
						log.write("Export Departments per route "+route.getCode());

						ArrayList departments = new ArrayList();
						for (int dept = 0; dept < deptArray.size(); dept++) {
							Department department = (Department) deptArray.get(dept);
							Dept deptParam = new Dept();
							departments.add(deptParam);
							deptParam.setDeptID(department.getID());
							deptParam.setDeptName(department.getDescription());
							deptParam.setDeptNr(department.getNumber());
							deptParam.setOcc(department.getOccupancy());

							ArrayList distributionPointArray = null;
							try {
								distributionPointArray = pdDistributionPoint.loadAll(department.getID(), true, false);
								if (distributionPointArray == null || distributionPointArray.size() == 0) {
									departments.remove(departments.size() - 1);
									continue;
								}
							} catch (Exception ex) { 
								ExceptionHandlerServer.handleWithLogOnly(ex, "");
								return returnValue;
							}
							Collections.sort(distributionPointArray, new ComparatorDistributionPoints());
							ArrayList distributionPoints = new ArrayList();
							for (int x = 0; x < distributionPointArray.size(); x++) {
								DistributionPoint distributionPoint = (DistributionPoint) distributionPointArray.get(x);
								CP cpParam = new CP();
								distributionPoints.add(cpParam);
								cpParam.setcpID(distributionPoint.getID());
								cpParam.setcpNr(distributionPoint.getDistributionPointNumber());
								cpParam.setcpName(distributionPoint.getDescription());

								ArrayList pldpArray = null;
								try {
									pldpArray = pdStockCountDevice.getDistributionPoints(cp.getcustID(), cpParam.getcpID(), dp.getDayID(), customerLanguageID, plant.getLanguage().getID());
									if (pldpArray == null || pldpArray.size() == 0) {
										distributionPoints.remove(distributionPoints.size() - 1);
										continue;
									}
								} catch (Exception ex) { 
									ExceptionHandlerServer.handleWithLogOnly(ex, "");
									return returnValue;
								}
								ArrayList products = new ArrayList();
								for (int y = 0; y < pldpArray.size(); y += 2) {
									ProductListPerDistributionPoint plpd = (ProductListPerDistributionPoint) pldpArray.get(y);
									Prd productParam = new Prd();
									products.add(productParam);
									productParam.setI(plpd.getID());

									productParam.setC(plpd.getProduct().getCode());
									productParam.setD(((DescriptionObject) plpd.getProduct().getAllDescriptions()
											.get(plpd.getProduct().getAllDescriptions().size() - 1)).getDescription());

									productParam.setS(((DescriptionObject) plpd.getSizeDefinition().getAllDescriptions()
											.get(plpd.getSizeDefinition().getAllDescriptions().size() - 1)).getDescription());

									productParam.setF(((DescriptionObject) plpd.getFinishingMethod().getAllDescriptions()
											.get(plpd.getFinishingMethod().getAllDescriptions().size() - 1)).getDescription());

									productParam.setO((plpd.getOrderingMethod() == 1) ? "N" : "Y");
									Double normStockQty = (Double) pldpArray.get(y + 1);
									productParam.setN(normStockQty);
									// Adds the holiday usage factor as field Q, which exportData3
									// does not send.
									productParam.setQ(plpd.getHolydayUsageFactor());
								}
								if (products.size() != 0) {
									cpParam.setPrds(products);
								} else {
									distributionPoints.remove(distributionPoints.size() - 1);
								}
								pldpArray.clear();
								pldpArray = null;
								products = null;
								cpParam = null;
								distributionPoint = null;
							}
							if (distributionPoints.size() != 0) {
								deptParam.setcps(distributionPoints);
							} else {
								departments.remove(departments.size() - 1);
							}
							distributionPointArray.clear();
							distributionPointArray = null;
							distributionPoints = null;
							deptParam = null;
							department = null;
						}
						if (departments.size() != 0) {
							routeParam.setDepts(departments);
						} else {
							routes.remove(routes.size() - 1);
						}
						deptArray.clear();
						deptArray = null;
						departments = null;
						routeParam = null;
					}
					if (routes.size() != 0) {
						dp.setRoutesArray(routes);
					} else {
						days.remove(days.size() - 1);
					}
					routesArray.clear();
					routesArray = null;
					routes = null;
					dp = null;
				}
				if (days.size() != 0) {
					cp.setDaysArray(days);
				} else {
					customers.remove(customers.size() - 1);
				}
				daysArray.clear();
				daysArray = null;
				cp = null;
				days = null;
			}
			if (customers.size() != 0) {
				ret.setCustsArray(customers);
			}
			stockCountDevices.clear();
			stockCountDevices = null;
			customers = null;
			returnValue.setStatusCode(STATUS_OK);
			log.write("End export ");
		} catch (Exception ex) {
			// An unexpected error here is written both to the log file and to the server exception
			// log, and the status stays STATUS_UNEXPECTED.
			log.write(ex, "Error exporting data to PDA!");
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error exporting data to PDA!");
		} finally {
			log.closeFile();
		}
		return returnValue;
	}
	/**
	 * Resolves a plant by code, returning null for a null or empty code, no matching row, or a
	 * query error; the error case is written to the log field, which must already exist. A match
	 * is also logged with its code.
	 */
	private Plant getPlant(String plantCode) {
		boolean ok = true;
		SelectionCriteria sc = new SelectionCriteria();
		// Check if plantCode is valid
		ArrayList plants = null;
		Plant plant = null;
		if (plantCode != null && !plantCode.equals("")) {
			try {
				sc.resetConditions();
				sc.addCondition("code", 1, plantCode, 9);
				plants = pdPlant.getCollection(sc);
				if (plants == null || plants.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) {
				log.write(ex, "Error when determine plant "+plantCode);
				return null;
			}
		} else {
			ok = false;
		}
		if (!ok) {
			return null;
		}
		plant = (Plant) plants.get(0);
		log.write("Plant code found " + plantCode);
		return plant;
	}
	/**
	 * Looks up a device by code within the given plant and returns the first match or null. plant
	 * must be non-null when the code is non-empty, and a query error is written to the log field,
	 * so callers must create log before calling.
	 */
	public MobileDevice getMobileDevice(String pdaCode, Plant plant) {
		ArrayList mobileDevices = null;
		MobileDevice mobileDevice = null;
		SelectionCriteria sc = new SelectionCriteria();
		boolean ok = true;
		if (pdaCode != null && !pdaCode.equals("")) {
			try {
				sc.resetConditions();
				sc.addCondition("plant", 1, plant.getID(), 9);
				sc.addCondition("code", 1, pdaCode, 9);
				mobileDevices = pdMobileDevice.getCollection(sc);
				if (mobileDevices == null || mobileDevices.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) {
				log.write(ex, "Mobile code not found " + pdaCode);
				return null;
			}
		} else {
			ok = false;
		}
		if (!ok) {
			return null;
		}
		mobileDevice = (MobileDevice) mobileDevices.get(0);
		return mobileDevice;
	}
	
	/**
	 * Version 5 export: validates through getPlant and getMobileDevice, builds the structures
	 * through constructors, adjusts route replenishment types by device version, and derives
	 * departments from one combined department and distribution point query per route instead of
	 * one query per department. Lookup errors are written to the log file, and only the version
	 * parse reports to the server exception handler.
	 */
	public LinenAssistantDownload exportData5(String plantCode, String pdaCode, String version) throws ServerArchipelException {

		LinenAssistantDownload returnValue = new LinenAssistantDownload();

		log = new LALogFile(plantCode, pdaCode, "Export_", "Start export data Linen Assistant");

		try {

			returnValue.setStatusCode(STATUS_UNEXPECTED);

			boolean ok = true;

			// Check if plantCode is valid
			Plant plant = getPlant(plantCode);
			if (plant == null) {
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}

			// Check if pdaCode is valid
			ok = true;
			MobileDevice mobileDevice = getMobileDevice(pdaCode,plant);
			if (mobileDevice == null) {
				returnValue.setStatusCode(STATUS_PDACODENOTFOUND);
				return returnValue;
			}
			if (!mobileDevice.isLinenAssistant()) {
				returnValue.setStatusCode(STATUS_PDANOTSETUP);
				return returnValue;
			}
			log.write("Mobile code found " + pdaCode);
			log.write("Export customers ");
			// Check if PDA exists in StockCountDevices
			ok = true;
			ArrayList stockCountDevices = null;
			try {
				stockCountDevices = pdStockCountDevice.getCustomers(mobileDevice.getID());
				if (stockCountDevices == null || stockCountDevices.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) {
				log.write(ex, "Customers not found per mobile device");
				return returnValue;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_NODATAFOUND);
				return returnValue;
			}
			
			// An unparseable version is logged and leaves 0.0, which keeps the version-dependent
			// branch below switched off. Example: "6.1" parses to 6.1 and enables the
			// replenishment type change; "6" does not.
			double versionPDA = 0.0;
			try {
				versionPDA = Double.valueOf(version);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "version number exception " + version);
			}
			
			// Export data now, store in structure
			Download ret = new Download(version, plant.getCode(),plant.getName(),
				getString(plant.getAddress().getStreet()) + " " + getString(plant.getAddress().getStreet2()),
				plant.getAddress().getCity(),getString(plant.getAddress().getState()),plant.getAddress().getZipCode());
			returnValue.setLinen(ret);

			// Customers
			ArrayList customers = new ArrayList();
			long saveCust = 0;
			for (int i = 0; i < stockCountDevices.size(); i++) {
				StockCountDevice stockCountDevice = (StockCountDevice) stockCountDevices.get(i);
				Customer customer = stockCountDevice.getStockCountSchedule().getCustomer();

				Cust cp = null;

				if (saveCust != customer.getID()) {
					// The five-argument constructor carries no allocation flag, unlike the Cust
					// built in exportData4.
					cp = new Cust(customer.getID(),customer.getNumber(),
									customer.getName(),
									(customer.isImportOccupancyHHT()) ? "Y" : "N", 
									customer.isAllowNegativeStockCount() ? "Y" : "N");
					customers.add(cp);
					saveCust = customer.getID();
				} else {
					continue;
				}

				// Days
				long customerLanguageID = customer.getLanguage().getID();
				pdLanguage.loadInfo(customer.getLanguage());
				if (!customer.getLanguage().isTranslateDescription()) {
					customerLanguageID = -1;
				}

				ok = true;
				ArrayList daysArray = null;
				try {
					daysArray = pdStockCountDevice.getDays(mobileDevice.getID(), customer.getID(), customerLanguageID, plant.getLanguage().getID());
					if (daysArray == null || daysArray.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					log.write(ex, "Export pdStockCountDevice.getDays Error ");
					return returnValue;
				}
				if (!ok) {
					customers.remove(customers.size() - 1);
					continue;
				}

				log.write("Export Days for customer "+customer.getNumber());
				ArrayList days = new ArrayList();

				for (int d = 0; d < daysArray.size(); d++) {
					Day day = (Day) daysArray.get(d);
					DayW dp = new DayW(day.getID(),day.getDayNumber());
					days.add(dp);
					
					DescriptionObject descObj = (day.getAllDescriptions() == null) ? null : (DescriptionObject) day.getAllDescriptions().get(0);
					if (descObj == null) {
						dp.setDayDesc("");
					} else {
						dp.setDayDesc(descObj.getDescription());
					}
					log.write("Export Routes per day "+dp.getDayNr()+" "+dp.getDayDesc());
					// Routes
					ok = true;
					ArrayList routesArray = null;
					try {
						routesArray = pdStockCountDevice.getRoutes(mobileDevice.getID(), customer.getID(), day.getID());
						if (routesArray == null || routesArray.size() == 0) {
							ok = false;
						}
					} catch (Exception ex) { 
						log.write(ex, "Export pdStockCountDevice.getRoutes Error ");
						return returnValue;
					}
					if (!ok) {
						days.remove(days.size() - 1);
						continue;
					}
					ArrayList routes = new ArrayList();

					for (int r = 0; r < routesArray.size(); r++) {
						StockCountSchedule route = (StockCountSchedule) routesArray.get(r);
						// For devices at version 6.1 or later, a route with replenishment type 1
						// whose customer uses allocation method 2 is sent as type 2; older devices
						// and all other combinations receive the stored type unchanged.
						int replenishType = route.getReplenishmentType();
						if (versionPDA >= 6.1 && replenishType == 1 
								&& customer.getAllocationMethod() == 2) {
							replenishType = 2;
						}
						RouteW routeParam = new RouteW(route.getID(),route.getCode(),route.getDescription(),replenishType);
						routes.add(routeParam);

						// Departments
						ok = true;
						List<DistributionPoint> deptsAndDistrPointsArray = null;
						try {
							// One query returns the route's distribution points with their
							// departments attached, so departments are derived from it; no sort by
							// point number is applied here, so points keep the query's order.
							deptsAndDistrPointsArray = pdStockCountDevice.getDepartmentAndDistributionPointForLA(route.getID());
							if (deptsAndDistrPointsArray == null || deptsAndDistrPointsArray.size() == 0) {
								ok = false;
							}
						} catch (Exception ex) { 
							log.write(ex, "Export pdStockCountDevice.getDepartments Error ");
							return returnValue;
						}
						if (!ok) {
							routes.remove(routes.size() - 1);
							continue;
						}
						
						log.write("Export Departments per route "+route.getCode());

						ArrayList<Dept> departments = new ArrayList<Dept>();
						boolean found = false;
						// Each department is handled once, at the first point that belongs to it;
						// later points of an already listed department are skipped by the ID scan.
						// Points in departments 4, 4, 9, 4 give the department list 4 then 9.
						for (DistributionPoint departmentPart : deptsAndDistrPointsArray) {
							Department department = departmentPart.getDepartment();
							Dept deptParam = new Dept(department.getID(),department.getNumber(),department.getDescription(),department.getOccupancy());
							found=false;
							//check if Department already in list 
							for (Dept dpt : departments) {
								if (dpt.getDeptID() == deptParam.getDeptID()) {
									found = true;
								}
							}
							if (found) continue;
							departments.add(deptParam);
							
							ArrayList distributionPoints = new ArrayList();
							// For the chosen department the whole combined list is scanned again
							// and only that department's points are kept, so the work grows with
							// the square of the list length.
							for (DistributionPoint distributionPoint : deptsAndDistrPointsArray) {
								if (distributionPoint.getDepartment().getID() != department.getID())continue;

								CP cpParam = new CP(distributionPoint.getID(),
										distributionPoint.getDistributionPointNumber(),
										distributionPoint.getDescription());
								distributionPoints.add(cpParam);
								
								ArrayList pldpArray = null;
								try {
										// This query's result uses the same alternating object and
										// quantity layout as the other exports, stepped by two
										// below.
										pldpArray = pdStockCountDevice.getDistributionPointsForLAPDA(cp.getcustID(),
												cpParam.getcpID(), dp.getDayID(), customerLanguageID, 
												plant.getLanguage().getID());
										if (pldpArray == null || pldpArray.size() == 0) {
											distributionPoints.remove(distributionPoints.size() - 1);
											continue;
									    }
								} catch (Exception ex) { 
								    log.write(ex, "Export pdStockCountDevice.getDistributionPoints Error ");
									return returnValue;
								}
								ArrayList products = new ArrayList();
								for (int y = 0; y < pldpArray.size(); y += 2) {
									ProductListPerDistributionPoint plpd = (ProductListPerDistributionPoint) pldpArray.get(y);
									// The constructor receives the finishing method description
									// before the size description, so any change to the argument
									// order must follow Prd's constructor.
									Prd productParam = new Prd(plpd.getID(),plpd.getProduct().getCode(),
										((DescriptionObject) plpd.getProduct().getAllDescriptions().get(plpd.getProduct().getAllDescriptions().size() - 1)).getDescription(),
										((DescriptionObject) plpd.getFinishingMethod().getAllDescriptions().get(plpd.getFinishingMethod().getAllDescriptions().size() - 1)).getDescription(),
										((DescriptionObject) plpd.getSizeDefinition().getAllDescriptions().get(plpd.getSizeDefinition().getAllDescriptions().size() - 1)).getDescription(),
										(plpd.getOrderingMethod() == 1) ? "N" : "Y");
									 products.add(productParam);
										Double normStockQty = (Double) pldpArray.get(y + 1);
										productParam.setN(normStockQty);
										productParam.setQ(plpd.getHolydayUsageFactor());
								}
								if (products.size() != 0) {
									cpParam.setPrds(products);
								} else {
									distributionPoints.remove(distributionPoints.size() - 1);
								}
								pldpArray.clear();
								pldpArray = null;
								products = null;
								cpParam = null;
								distributionPoint = null;

							}
							if (distributionPoints.size() != 0) {
								deptParam.setcps(distributionPoints);
							} else {
								departments.remove(departments.size() - 1);
							}
							distributionPoints = null;
							deptParam = null;
							department = null;
						}
						if (departments.size() != 0) {
							routeParam.setDepts(departments);
						} else {
							routes.remove(routes.size() - 1);
						}
						deptsAndDistrPointsArray.clear();
						deptsAndDistrPointsArray = null;
						departments = null;
						routeParam = null;
					}
					if (routes.size() != 0) {
						dp.setRoutesArray(routes);
					} else {
						days.remove(days.size() - 1);
					}
					routesArray.clear();
					routesArray = null;
					routes = null;
					dp = null;
				}
				if (days.size() != 0) {
					cp.setDaysArray(days);
				} else {
					customers.remove(customers.size() - 1);
				}
				daysArray.clear();
				daysArray = null;
				cp = null;
				days = null;
			}
			if (customers.size() != 0) {
				ret.setCustsArray(customers);
			}
			stockCountDevices.clear();
			stockCountDevices = null;
			customers = null;
			returnValue.setStatusCode(STATUS_OK);
			log.write("End export ");
		} catch (Exception ex) {
			// Only the log file records an unexpected error here; the status stays
			// STATUS_UNEXPECTED and the log is closed in finally.
			log.write(ex, "Error exporting data to PDA!");
		} finally {
			log.closeFile();
		}

		return returnValue;
	}

	/**
	 * Export for the older long-named LinenParam structures, returned in a
	 * LinenAssistantDownloadReturnParam. It follows exportData3's validation and pruning but
	 * creates one customer entry per stock count row without skipping repeats.
	 */
	public LinenAssistantDownloadReturnParam exportData(String plantCode, String pdaCode, String version)
			throws ServerArchipelException {
		LinenAssistantDownloadReturnParam returnValue = new LinenAssistantDownloadReturnParam();

		try {

			returnValue.setStatusCode(STATUS_UNEXPECTED);

			boolean ok = true;
			SelectionCriteria sc = new SelectionCriteria();

			// Check if plantCode is valid
			ArrayList plants = null;
			if (plantCode != null && plantCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("code", 1, plantCode, 9);
					plants = pdPlant.getCollection(sc);
					if (plants == null || plants.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}
			Plant plant = (Plant) plants.get(0);
			plants = null;

			// Check if pdaCode is valid
			ok = true;
			ArrayList mobileDevices = null;
			if (pdaCode != null && pdaCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("plant", 1, plant.getID(), 9);
					sc.addCondition("code", 1, pdaCode, 9);
					mobileDevices = pdMobileDevice.getCollection(sc);
					if (mobileDevices == null || mobileDevices.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_PDACODENOTFOUND);
				return returnValue;
			}
			MobileDevice mobileDevice = (MobileDevice) mobileDevices.get(0);
			mobileDevices = null;
			if (!mobileDevice.isLinenAssistant()) {
				returnValue.setStatusCode(STATUS_PDANOTSETUP);
				return returnValue;
			}

			// Check if PDA exists in StockCountDevices
			ok = true;
			ArrayList stockCountDevices = null;
			try {
				stockCountDevices = pdStockCountDevice.getCustomers(mobileDevice.getID());
				if (stockCountDevices == null || stockCountDevices.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) {
				
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				 
				return returnValue;
			}
			if (!ok) {
				returnValue.setStatusCode(STATUS_NODATAFOUND);
				return returnValue;
			}

			// Export data now, store in structure
			LinenParam ret = new LinenParam();
			returnValue.setLinen(ret);
			ret.setFileVersion(version);
			ret.setPlantName(plant.getName());
			ret.setPlantNumber(plant.getCode());
			ret.setPlantAddress(getString(plant.getAddress().getStreet()) + " " + getString(plant.getAddress().getStreet2()));
			ret.setPlantCity(plant.getAddress().getCity());
			ret.setPlantState(getString(plant.getAddress().getState()));
			ret.setPlantZip(plant.getAddress().getZipCode());

			// Customers
			ArrayList customers = new ArrayList();
			// No repeat check here: two stock count rows for the same customer produce two
			// customer entries, each with the same days and routes.
			for (int i = 0; i < stockCountDevices.size(); i++) {
				StockCountDevice stockCountDevice = (StockCountDevice) stockCountDevices.get(i);
				Customer customer = stockCountDevice.getStockCountSchedule().getCustomer();

				CustomerParam cp = new CustomerParam();
				customers.add(cp);
				cp.setCustomerID(customer.getID());
				cp.setCustomerName(customer.getName());
				cp.setCustomerNumber(customer.getNumber());
				cp.setRecordOccupancy((customer.isImportOccupancyHHT()) ? "Y" : "N");
				cp.setAllowNegativeStockcount(customer.isAllowNegativeStockCount() ? "Y" : "N");

				// Days
				long customerLanguageID = customer.getLanguage().getID();
				pdLanguage.loadInfo(customer.getLanguage());
				if (!customer.getLanguage().isTranslateDescription()) {
					customerLanguageID = -1;
				}

				ok = true;
				ArrayList daysArray = null;
				try {
					daysArray = pdStockCountDevice.getDays(mobileDevice.getID(), customer.getID(), customerLanguageID, plant.getLanguage().getID());
					if (daysArray == null || daysArray.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) { 
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
				if (!ok) {
					customers.remove(customers.size() - 1);
					continue;
				}
				ArrayList days = new ArrayList();

				for (int d = 0; d < daysArray.size(); d++) {
					Day day = (Day) daysArray.get(d);
					DayParam dp = new DayParam();
					days.add(dp);
					dp.setDayID(day.getID());
					dp.setDayNumber(day.getDayNumber());

					DescriptionObject descObj = (day.getAllDescriptions() == null) ? null : (DescriptionObject) day.getAllDescriptions().get(0);
					if (descObj == null) {
						dp.setDayDescription("");
					} else {
						dp.setDayDescription(descObj.getDescription());
					}

					// Routes
					ok = true;
					ArrayList routesArray = null;
					try {
						routesArray = pdStockCountDevice.getRoutes(mobileDevice.getID(), customer.getID(), day.getID());
						if (routesArray == null || routesArray.size() == 0) {
							ok = false;
						}
					} catch (Exception ex) { 
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
						return returnValue;
					}
					if (!ok) {
						days.remove(days.size() - 1);
						continue;
					}
					ArrayList routes = new ArrayList();

					for (int r = 0; r < routesArray.size(); r++) {
						StockCountSchedule route = (StockCountSchedule) routesArray.get(r);
						RouteParam routeParam = new RouteParam();
						routes.add(routeParam);
						routeParam.setRouteID(route.getID());
						routeParam.setRouteCode(route.getCode());
						routeParam.setRouteDescription(route.getDescription());

						// Departments
						ok = true;
						ArrayList deptArray = null;
						try {
							deptArray = pdStockCountDevice.getDepartments(route.getID());
							if (deptArray == null || deptArray.size() == 0) {
								ok = false;
							}
						} catch (Exception ex) { 
							ExceptionHandlerServer.handleWithLogOnly(ex, "");
							return returnValue;
						}
						if (!ok) {
							routes.remove(routes.size() - 1);
							continue;
						}
						ArrayList departments = new ArrayList();
						for (int dept = 0; dept < deptArray.size(); dept++) {
							Department department = (Department) deptArray.get(dept);
							DepartmentParam deptParam = new DepartmentParam();
							departments.add(deptParam);
							deptParam.setDeptID(department.getID());
							deptParam.setDeptName(department.getDescription());
							deptParam.setDeptNumber(department.getNumber());
							deptParam.setOccupation(department.getOccupancy());

							ArrayList distributionPointArray = null;
							try {
								distributionPointArray = pdDistributionPoint.loadAll(department.getID(), true);
								if (distributionPointArray == null || distributionPointArray.size() == 0) {
									departments.remove(departments.size() - 1);
									continue;
								}
							} catch (Exception ex) { 
								ExceptionHandlerServer.handleWithLogOnly(ex, "");
								return returnValue;
							}
							Collections.sort(distributionPointArray, new ComparatorDistributionPoints());
							ArrayList distributionPoints = new ArrayList();
							for (int x = 0; x < distributionPointArray.size(); x++) {
								DistributionPoint distributionPoint = (DistributionPoint) distributionPointArray.get(x);
								ConsumptionPointParam cpParam = new ConsumptionPointParam();
								distributionPoints.add(cpParam);
								cpParam.setConspntID(distributionPoint.getID());
								cpParam.setConspntNumber(distributionPoint.getDistributionPointNumber());
								cpParam.setConspntName(distributionPoint.getDescription());

								ArrayList pldpArray = null;
								try {
									pldpArray = pdStockCountDevice.getDistributionPoints(cp.getCustomerID(), cpParam.getConspntID(), dp.getDayID(), customerLanguageID,
											plant.getLanguage().getID());
									if (pldpArray == null || pldpArray.size() == 0) {
										distributionPoints.remove(distributionPoints.size() - 1);
										continue;
									}
								} catch (Exception ex) { 
									ExceptionHandlerServer.handleWithLogOnly(ex, "");
									return returnValue;
								}
								ArrayList products = new ArrayList();
								for (int y = 0; y < pldpArray.size(); y += 2) {
									ProductListPerDistributionPoint plpd = (ProductListPerDistributionPoint) pldpArray.get(y);
									ProductParam productParam = new ProductParam();
									products.add(productParam);
									productParam.setProductListID(plpd.getID());

									productParam.setCode(plpd.getProduct().getCode());
									productParam.setDescription(((DescriptionObject) plpd.getProduct().getAllDescriptions()
											.get(plpd.getProduct().getAllDescriptions().size() - 1)).getDescription());

									productParam.setSize(((DescriptionObject) plpd.getSizeDefinition().getAllDescriptions()
											.get(plpd.getSizeDefinition().getAllDescriptions().size() - 1)).getDescription());

									productParam.setFinMethod(((DescriptionObject) plpd.getFinishingMethod().getAllDescriptions()
											.get(plpd.getFinishingMethod().getAllDescriptions().size() - 1)).getDescription());

									productParam.setOrder((plpd.getOrderingMethod() == 1) ? "N" : "Y");
									Double normStockQty = (Double) pldpArray.get(y + 1);
									productParam.setNormStockQty(normStockQty);
								}
								if (products.size() != 0) {
									cpParam.setProducts(products);
								} else {
									distributionPoints.remove(distributionPoints.size() - 1);
								}
								pldpArray.clear();
								pldpArray = null;
								products = null;
								cpParam = null;
								distributionPoint = null;

							}
							if (distributionPoints.size() != 0) {
								deptParam.setConsumptionPoints(distributionPoints);
							} else {
								departments.remove(departments.size() - 1);
							}
							distributionPointArray.clear();
							distributionPointArray = null;
							distributionPoints = null;
							deptParam = null;
							department = null;
						}
						if (departments.size() != 0) {
							routeParam.setDepartments(departments);
						} else {
							routes.remove(routes.size() - 1);
						}
						deptArray.clear();
						deptArray = null;
						departments = null;
						routeParam = null;
					}
					if (routes.size() != 0) {
						dp.setRoutesArray(routes);
					} else {
						days.remove(days.size() - 1);
					}
					routesArray.clear();
					routesArray = null;
					routes = null;
					dp = null;
				}
				if (days.size() != 0) {
					cp.setDaysArray(days);
				} else {
					customers.remove(customers.size() - 1);
				}
				daysArray.clear();
				daysArray = null;
				cp = null;
				days = null;
			}
			if (customers.size() != 0) {
				ret.setCustomersArray(customers);
			}
			stockCountDevices.clear();
			stockCountDevices = null;
			customers = null;
			returnValue.setStatusCode(STATUS_OK);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error exporting data to PDA!");
		}

		return returnValue;
	}


	/**
	 * Imports one upload for version 3 clients and returns a status code. After the plant and
	 * device checks it computes the order date from the upload's day number, optionally stores
	 * department occupancy, and for each consumption point creates or reopens an internet order
	 * with status 2 and adds one line per product. STATUS_ORDERSEXIST is kept when some point's
	 * order already had status 3 or more; on confirmation the stock counting service is then asked
	 * to process internet orders for the customer.
	 */
	public long importData3(String plantCode, String pdaCode, String version, String confirmYN, Upload uploadInfo)
			throws ServerArchipelException {
		long returnValue = -1;

		try {

			boolean ok = true;
			SelectionCriteria sc = new SelectionCriteria();

			// Check if plantCode is valid
			ArrayList plants = null;
			if (plantCode != null && plantCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("code", 1, plantCode, 9);
					plants = pdPlant.getCollection(sc);
					if (plants == null || plants.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (ok) {
				Plant plant = (Plant) plants.get(0);
				plants = null;

				// Check if pdaCode is valid
				ok = true;
				ArrayList mobileDevices = null;
				if (pdaCode != null && pdaCode.length() != 0) {
					try {
						sc.resetConditions();
						sc.addCondition("plant", 1, plant.getID(), 9);
						sc.addCondition("code", 1, pdaCode, 9);
						mobileDevices = pdMobileDevice.getCollection(sc);
						if (mobileDevices == null || mobileDevices.size() == 0) {
							ok = false;
						}
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
						return returnValue;
					}
				} else {
					ok = false;
				}
				if (ok) {

					// The order date is the next date whose day number equals the upload's, today
					// included. Example with today at 5: day 6 is one day ahead, day 5 is today,
					// and day 2 is 7 - 5 + 2 = 4 days ahead.
					Date orderdate = null;
					Calendar cal = Calendar.getInstance();
					Date today = new Date(cal.getTimeInMillis());
					int dayNumberToday = ABSUtil.getABSDayOfWeek(today);
					if (dayNumberToday <= uploadInfo.getDayNr()) {
						cal.add(Calendar.DAY_OF_YEAR, uploadInfo.getDayNr() - dayNumberToday);
					} else {
						cal.add(Calendar.DAY_OF_YEAR, 7 - dayNumberToday + uploadInfo.getDayNr());
					}
					orderdate = new Date(cal.getTimeInMillis());
					
					//recordOccupancyFromHHT
					boolean importOccupancyHHT = false;
					// The customer is loaded once before the department loop; it supplies the
					// occupancy import flag and the language for product descriptions.
					Customer customer = new Customer(uploadInfo.getCustID());
					pdCustomer.loadInfo(customer);
					importOccupancyHHT = customer.isImportOccupancyHHT();
					
					// Process departments
					DeptU[] departments = uploadInfo.getDepts();
					for (int d = 0; departments != null && d < departments.length; d++) {

						DeptU departmentParam = departments[d];

						//store occupations
						if (importOccupancyHHT) {
							// Occupancy is stored and committed per department; a failure to load
							// or store ends the whole import with STATUS_UNEXPECTED, leaving
							// earlier departments and orders committed.
							Department dept = new Department(departmentParam.getDeptID());
							try {
								pdDepartment.load(dept);
								dept.setOccupancy(departmentParam.getOcc());
								pdDepartment.store(dept);
								Transaction.commit();
							}catch (ExhaustedResultSetException ers) {
								returnValue = STATUS_UNEXPECTED;
								return returnValue;
							}catch(ServerArchipelException sae) {
								ExceptionHandlerServer.handleWithLogOnly(sae, "");
								returnValue = STATUS_UNEXPECTED;
								return returnValue;
							}
						}
						CPU[] consPointParams = departmentParam.getcps();
						for (int c = 0; consPointParams != null && c < consPointParams.length; c++) {

							CPU consPointParam = consPointParams[c];

							// Repeat for every consumption point: Create internet order
							InternetOrder internetOrder = new InternetOrder();
							internetOrder.setDistributionPoint(new DistributionPoint(consPointParam.getcpID()));
							internetOrder.setStatus(2);
							internetOrder.setDate(orderdate);
							try {
								pdInternetOrder.create(internetOrder, false);
								Transaction.commit();
							} catch (UniqueConstrainedException uce) {
								Transaction.rollback();
								sc.resetConditions();
								sc.addCondition("date", 1, orderdate, 9);
								sc.addCondition("distributionPoint", 1, consPointParam.getcpID(), 9);
								ArrayList internetOrdersArray = pdInternetOrder.getCollection(sc);
								if (internetOrdersArray.size() != 0) {
									internetOrder = (InternetOrder) internetOrdersArray.get(0);
									if (internetOrder.getStatus() >= 3) {
										returnValue = STATUS_ORDERSEXIST;
										continue;
									}
									try {
										internetOrder.setStatus(2);
										pdInternetOrder.store(internetOrder);
										Transaction.commit();
									} catch (Exception ex2) {
										Transaction.rollback();
										ExceptionHandlerServer.handleWithLogOnly(ex2, "");
									}
								}
							} catch (Exception ex) {
								ExceptionHandlerServer.handle(ex);
								continue;
							}

							// Repeat for every product: Create internet order line
							PrdU[] productParams = consPointParam.getPrds();
							for (int p = 0; productParams != null && p < productParams.length; p++) {

								PrdU productParam = productParams[p];

								// Each uploaded product is identified by its product list per
								// distribution point ID; loading it supplies product, size and
								// finishing method, and the customer's own list entry for the
								// order date may be null. A failure on either skips only this
								// product.
								ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(productParam.getI());
								ProductListPerCustomer plpc = null;
								try {
									pdProductListPerDistributionPoint.load(plpdp);
									plpc = pdProductListPerCustomer.getProductListPerCustomer(orderdate, uploadInfo.getCustID(), plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
											plpdp.getFinishingMethod().getID());
								} catch (Exception ex3) {
									ExceptionHandlerServer.handleWithLogOnly(ex3, "");
									continue;
								}
								// Q arrives as a string; a blank or non-numeric value is logged
								// and the product skipped, so no zero-quantity line is created
								// here.
								int qty = 0;
								try {
									qty = Integer.parseInt(productParam.getQ());
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex, "Error when convert qty in order to create Internet Order Line qty = " + productParam.getQ());
									continue;
								}
								InternetOrderLine internetOrderLine = new InternetOrderLine();
								// The order's ID is placed in the line only for now;
								// addInternetOrderLine replaces it with the existing or newly
								// created line ID.
								internetOrderLine.setID(internetOrder.getID());
								internetOrderLine.setProduct(new Product(plpdp.getProduct().getID()));
								internetOrderLine.getProduct().setCode((plpc != null && plpc.getCustomCode() != null) ? plpc.getCustomCode() : plpdp.getProduct().getCode());
								// Translate description
								DescriptionObject objDesc = plpdp.getProduct().getDescription(customer.getLanguage());
								String desc = null;
								if (objDesc != null) {
									desc = objDesc.getDescription();
								}
								if (desc == null) {
									objDesc = plpdp.getProduct().getDescription(plant.getLanguage());
									if (objDesc != null) {
										desc = objDesc.getDescription();
									}
								}

								DescriptionObject descObj = new DescriptionObject('X', null,
										(plpc != null && plpc.getCustomDescription() != null) ? plpc.getCustomDescription() : desc);
								internetOrderLine.getProduct().addDescription(descObj);
								internetOrderLine.setSizeDefinition(plpdp.getSizeDefinition());
								internetOrderLine.setFinishingMethod(plpdp.getFinishingMethod());
								// "Y" in O gives line type 2 and anything else type 1; X equal to
								// "Y" marks a fixed amount.
								internetOrderLine.setType(("Y".equals(productParam.getO())) ? 2 : 1);
								internetOrderLine.setFixedAmount("Y".equals(productParam.getX()) ? true : false);
								internetOrderLine.setDeliveryVariationID(-999L);

								internetOrderLine.setQuantity(qty);

								try {
									addInternetOrderLine(internetOrder.getID(), internetOrderLine);
									// Each line is committed on its own; a failure rolls back only
									// that line and the loop continues with the next product.
									Transaction.commit();
								} catch (Exception ex) {
									Transaction.rollback();
									ExceptionHandlerServer.handle(ex);
								}
							}
						}
					}
					// This test is true for every value except STATUS_ORDERSEXIST, so
					// STATUS_UNEXPECTED and any earlier value become STATUS_OK; an occupancy
					// failure has already returned before reaching it.
					if (returnValue == STATUS_UNEXPECTED || returnValue != STATUS_ORDERSEXIST) {
						returnValue = STATUS_OK;
					}
					// Confirmation runs only when the version string compares at or above "3" and
					// confirmYN is exactly "Y"; a processing failure turns the result into
					// STATUS_ORDERSNOTPROCESSED while the imported orders stay committed.
					if ((returnValue == STATUS_ORDERSEXIST || returnValue == STATUS_OK) && version.compareTo(FILEVERSION_3) >= 0) {
						if (confirmYN.equals("Y")) {
							// Process the internet orders
							try {  
								stockCountingService.processInternetOrdersWithTrans(null, uploadInfo.getCustID(), "", -1, true,null,null);
								Transaction.commit();
							} catch (Exception e) {
								returnValue = STATUS_ORDERSNOTPROCESSED;
								ExceptionHandlerServer.handleWithLogOnly(e, "Error process internet orders");
							}
						}
					}
				} else {
					returnValue = STATUS_PDACODENOTFOUND;
				}
			} else {
				returnValue = STATUS_INVALIDPLANT;
			}
		} catch (ServerArchipelException exImport) {
			ExceptionHandlerServer.handleWithLogOnly(exImport, "Error importing data from PDA!"); 
		}

		return returnValue;
	}
	
	/**
	 * Same lookup as getPlant but without logging a match: null for a null or empty code, no row,
	 * or a query error, the error being written to the log field.
	 */
	private Plant isValidPlantCode(String plantCode) {
		boolean ok = true;
		SelectionCriteria sc = new SelectionCriteria();

		// Check if plantCode is valid
		ArrayList plants = null;
		if (plantCode != null && plantCode.length() != 0) {
			try {
				sc.addCondition("code", 1, plantCode, 9);
				plants = pdPlant.getCollection(sc);
				if (plants == null || plants.size() == 0) {
					ok = false;
				}
			} catch (Exception ex) {
				log.write(ex, "Fail to find plant code " + plantCode);
				return null;
			}
		} else {
			ok = false;
		}
		if (!ok) {
			return null;
		}
		Plant plant = (Plant) plants.get(0);
		return plant;
	}
	/**
	 * Returns the first device with this code in the plant, or null when the code is null or
	 * empty, nothing matches, or the query fails; the failure is written to the log field.
	 */
	private MobileDevice isValidMobileCode(long plantID, String mobileCode ) {
		boolean ok = true;
		ArrayList mobileDevices = null;
		SelectionCriteria sc = new SelectionCriteria();
		
		// Check if pdaCode is valid
		if (mobileCode != null && mobileCode.length() != 0) {
			try {
				sc.addCondition("plant", 1,plantID, 9);
				sc.addCondition("code", 1, mobileCode, 9);
				mobileDevices = pdMobileDevice.getCollection(sc);
				if (mobileDevices == null || mobileDevices.size() == 0) {
					return null;
				}
			} catch (Exception ex) { 
				log.write(ex," Error when determine mobile device code");
				return null;
			}
		} else {
			return null;
		}
		return (MobileDevice) mobileDevices.get(0);
	}
	/**
	 * Creates or reopens the internet order of one consumption point for countdate and reports
	 * failures through the returned order's ID: -3 when the existing order already has status 3 or
	 * higher, -2 when creating or storing fails. The point carries its department, and new and
	 * reopened orders both get status 2.
	 */
	private InternetOrder createInternetOrder(CPU consPointParam, 
			DeptU departmentParam, Date countdate,long customerID) throws ServerArchipelException {
		InternetOrder internetOrder = new InternetOrder();
		SelectionCriteria sc = new SelectionCriteria();
		String msgSkip = " Skip InternetOrder process for : Consumption Point ID  " + consPointParam.getcpID() + " / Department ID "+ departmentParam.getDeptID();
		DistributionPoint distributionPoint = new DistributionPoint(consPointParam.getcpID());
		distributionPoint.setDepartment(new Department(departmentParam.getDeptID()));
		internetOrder.setDistributionPoint(distributionPoint);
		internetOrder.setStatus(2);
		internetOrder.setDate(countdate);
		try {
			pdInternetOrder.create(internetOrder, false);
			Transaction.commit();
			log.write("\tCreate internet Order for Consumption Point ID " + consPointParam.getcpID()+" on date "+countdate+" internet order ID= "+internetOrder.getID());
		} catch (UniqueConstrainedException uce) {
			Transaction.rollback();
			sc.addCondition("date", 1, countdate,9);
			sc.addCondition("distributionPoint", 1, consPointParam.getcpID(), 9);
			ArrayList internetOrdersArray = pdInternetOrder.getCollection(countdate, customerID,-1, consPointParam.getcpID());
			if (internetOrdersArray == null)
				return internetOrder;
			if (internetOrdersArray.isEmpty())
				return internetOrder;
			internetOrder = (InternetOrder) internetOrdersArray.get(0);
			// -3 lets importData4 record STATUS_ORDERSEXIST and skip order lines for this point.
			if (internetOrder.getStatus() >= 3) {
				internetOrder.setID(-3); //already PROCESSED issue
				log.write("\tOrder internet found already processed, "+msgSkip);
				return internetOrder;
			}
			try {
				internetOrder.setStatus(2);
				pdInternetOrder.storeInfo(internetOrder);
				Transaction.commit();
				log.write("\tSave internet Order for Consumption Point ID " + consPointParam.getcpID()+" internet order ID= "+internetOrder.getID());
			} catch (Exception ex2) {
				Transaction.rollback();
				internetOrder.setID(-2); //store internet order failed
				log.write(ex2,"\tError when store internet Order, "+msgSkip);
				return internetOrder;
			}
		}catch (Exception ex) {
			// -2 also covers any error from create other than a duplicate; importData4 then writes
			// no order lines for the point.
			internetOrder.setID(-2); //create internet order failed
			log.write(ex,"\tError when create an internet order "+msgSkip);
			return internetOrder;
		}
		return internetOrder;
	}
	/**
	 * True when at least one product has a non-empty quantity string; a point with no products or
	 * only blank quantities gives false, and importData4 then creates no order for it.
	 */
	private boolean isQtyEnteredPerCP_Dept(CPU consPointParam) {
		PrdU[] productParams = consPointParam.getPrds();
		for (int p = 0; productParams != null && p < productParams.length; p++) {
			PrdU productParam = productParams[p];
			if (productParam.getQ() != null  && !productParam.getQ().equals("")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when at least one product carries a non-zero allocation quantity A, which lets
	 * importData4 still visit a point that has no order to write.
	 */
	private boolean isAllocationEnteredPerCP_Dept(CPU consPointParam) {
		PrdU[] productParams = consPointParam.getPrds();
		for (int p = 0; productParams != null && p < productParams.length; p++) {
			PrdU productParam = productParams[p];
			if (productParam.getA()!=0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Import used by version 4 and 5 clients. It validates plant and device, may save the raw
	 * upload, derives order and count dates, then per department stores occupancy and per
	 * consumption point creates an internet order when quantities were entered and the route
	 * allows orders, writes order lines, runs allocations and renumbers count sequences when the
	 * device reports a change. Only orders created or reopened in this call are passed on for
	 * processing when confirmed, and all steps are written to an Import_ log file closed in
	 * finally.
	 */
	public long importData4(String plantCode, String pdaCode, String version, String confirmYN, Upload uploadInfo) 
			throws ServerArchipelException {
		long returnValue = -1;
		long plantID = -1;
		
		try {
			this.log = new LALogFile(plantCode, pdaCode, "Import_", "Start import Linen Assistant");
			// Collects each order created or reopened without error, so confirmation later
			// processes only this upload's orders.
			ArrayList orderListCreated = new ArrayList();
			Plant plant = isValidPlantCode(plantCode);
			if (plant == null) {
				log.write("Status invalid Plant code, import stoped! ");
				returnValue = STATUS_INVALIDPLANT;
				return returnValue;
			} 
			// The plant ID is looked up again by code; a failure only adds a server log entry when
			// no ID was found, and debugLevel then keeps its previous value.
			try {
				plantID = HelperService.getIDByCode("PLANT","CODE", "PLANT_ID", plantCode);
				debugLevel = getDebugLevel(plant);
			}catch(Exception ex) {
				if (plantID==-1) 
					ExceptionHandlerServer.addToLogOnly("no plants found for plant code = " + plantCode);
			}
			// When the upload asks for it, its string form is saved under plant and device code
			// before any department is processed, so the raw upload is kept even if the import
			// fails later.
			boolean writeInXmlFiles = uploadInfo.getWriteXML();
			
			MobileDevice mobileDevice = isValidMobileCode(plant.getID(), pdaCode );
			if (mobileDevice == null) {
				log.write("Status invalid PDA Code, import stoped! ");
				returnValue = STATUS_PDACODENOTFOUND;
				return returnValue;
			} 
			
			if (writeInXmlFiles) {
				String uploadStr = uploadInfo.toString();
				LALogFile.saveXMLIntoFiles(plant.getCode(), pdaCode, uploadStr);
			}
			
			//version
			int versionMajor = -1;
			// The major version is the integer part of the version string: "5.2" gives 5 and "6"
			// gives 6; an unparseable string is logged and leaves -1, which disables the version 5
			// and 6 branches.
			try {
				versionMajor = Double.valueOf(version).intValue();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "version number exception " + version);
			}
			log.write("Version PDA LinenAssistant is " + versionMajor);
			
			Date orderdate = null,countdate=null;
			Calendar cal = Calendar.getInstance();
			Date today = new Date(cal.getTimeInMillis());
			int dayNumberToday = ABSUtil.getABSDayOfWeek(today);
			// Unlike importData3, the day just before today is taken backwards: with today at 4 an
			// upload for day 3 maps to yesterday. Other days move forward as before, so today at 4
			// and day 2 gives 7 - 4 + 2 = 5 days ahead, and a matching day keeps today.
			if (dayNumberToday != uploadInfo.getDayNr()) {
				if(( dayNumberToday - uploadInfo.getDayNr()) == 1 ) {
					cal.add(Calendar.DAY_OF_YEAR, -1);
				}else if (dayNumberToday <= uploadInfo.getDayNr()) {
					cal.add(Calendar.DAY_OF_YEAR, uploadInfo.getDayNr() - dayNumberToday);
				} else {
					cal.add(Calendar.DAY_OF_YEAR, 7 - dayNumberToday + uploadInfo.getDayNr());
				}
			}
			
			// Both dates start equal; countdate may then be replaced by the uploaded count date or
			// moved back for allocation, while orderdate is only logged.
			orderdate = new Date(cal.getTimeInMillis());
			countdate =  new Date(cal.getTimeInMillis());
			log.write("Order date is "+orderdate+", Count date is " +countdate);
			
			//set the recordOccupancyFromHHT
			boolean importOccupancyHHT = false;
			Customer customer = new Customer(uploadInfo.getCustID());
			pdCustomer.loadInfo(customer);
			
			boolean processOrdersFromPDA = false;
			// The bulk department is the customer's configured bulk delivery department or, when
			// that returns -1, the customer's first department; its first distribution point
			// becomes the bulk point passed to allocations and stays -1 when it cannot be found.
			long bulkDeptID = pdCustomer.getBulkDeliveryDepartment(uploadInfo.getCustID());
			long bulkDP = -1;
			if (bulkDeptID == -1) {
				bulkDeptID = pdDepartment.getFirstDepartmentIdForCustomer(uploadInfo.getCustID());
			}
			if (bulkDeptID != -1) {
				try {
					bulkDP = pdDistributionPoint.getFirstDistributionPointOfDepartment(bulkDeptID, false);
				} catch (Exception ex) {
					this.log.write(ex, "No bulk distribution point found! ");
				}
			}
			
			importOccupancyHHT = customer.isImportOccupancyHHT();
			boolean createInternetOrder = true;
			
			//get stockcountschedule replenishment type and check if should create internet order or delivery variation
			long stockCountScheduleID = uploadInfo.getRouteID();
			// Named sc like the selection criteria elsewhere, but here it is a stock count
			// schedule built from the upload's route ID; it is loaded only from version 6 and is
			// passed on to processAllocation.
			StockCountSchedule sc = new StockCountSchedule();
			sc.setID(stockCountScheduleID);
			
			// Both flags start from allocation method 2 on the customer. Before version 6 they
			// keep that value and orders are created whenever quantities exist; from version 6 the
			// schedule narrows them: the uploaded count date is used only with delivery day
			// determination 1, allocation also needs replenishment type 1, and orders are created
			// only for replenishment type 0.
			boolean determineCountDate = customer.getAllocationMethod()==2;
			boolean isForAllocation =  customer.getAllocationMethod()==2;
			
			if (versionMajor >= 6) {
				pdStockCountSchedule.loadInfo(sc);
				if (determineCountDate) {
					determineCountDate = sc.getDeliveryDayDetermination() == 1;
				}
				isForAllocation = isForAllocation && sc.getReplenishmentType() == 1;
				if (sc.getReplenishmentType() == 0) {
					createInternetOrder= true;
				} else createInternetOrder = false;
			}
			// The uploaded count date is read as eight characters, year in the first four, month
			// in the next two and day in the last two, with the month passed minus one to
			// ABSUtil.getDateFromYearMonthDay. A blank date keeps the computed countdate and only
			// logs a warning, and malformed text throws a runtime exception that passes the catch
			// below.
			if (determineCountDate) {
				String scountdate = uploadInfo.getCountDate();
				if (scountdate!=null && !scountdate.equals("")) {
					int year = Integer.parseInt(scountdate.substring(0, 4));
					int month = Integer.parseInt(scountdate.substring(4, 6));
					int day = Integer.parseInt(scountdate.substring(6, 8));
					countdate = ABSUtil.getDateFromYearMonthDay(year, month - 1, day);
					log.write("Countdate recalculated when allocation methid is WEB_PDA "+countdate);
				}else {
					log.write("Please check Countdate is empty !!! "+countdate);
				}
			}
			// For allocation, a count day other than today is taken as lying in the past and
			// replaces any countdate set above. Example with today at 5: day 3 is 5 - 3 = 2 days
			// back, and day 6 is 7 - 6 + 5 = 6 days back.
			if (isForAllocation && dayNumberToday != uploadInfo.getDayNr()	) {//count day lies in the past, move countdate back to it
				cal.setTime(today);
				if (dayNumberToday > uploadInfo.getDayNr()) {
					cal.add(Calendar.DAY_OF_YEAR, (dayNumberToday - uploadInfo.getDayNr()) * -1);
				}else {
					cal.add(Calendar.DAY_OF_YEAR, (7 - uploadInfo.getDayNr()+ dayNumberToday) * -1);
				}
				countdate = new Date(cal.getTimeInMillis());
			}
			// Process departments
			DeptU[] departments = uploadInfo.getDepts();
			for (int d = 0; departments != null && d < departments.length; d++) {

				DeptU departmentParam = departments[d];
				
				log.write("process department deptID "+departmentParam.getDeptID());
				//store occupations
				if (importOccupancyHHT) {
					Department dept = new Department(departmentParam.getDeptID());
					try {
						pdDepartment.loadInfo(dept);
						dept.setOccupancy(departmentParam.getOcc());
						pdDepartment.storeInfo(dept);
						log.write("Store Occupancy for department dept ID " + departmentParam.getDeptID()+" department number "+dept.getNumber());
						Transaction.commit();
					}catch (ExhaustedResultSetException ers) {
						returnValue = STATUS_UNEXPECTED;
						log.write("Error Unexpected : Store Occupancy for department dept ID " + departmentParam.getDeptID()+" department number "+dept.getNumber());
						return returnValue;
					}catch(ServerArchipelException sae) {
						returnValue = STATUS_UNEXPECTED;
						log.write(sae,"Error Unexpected : Store Occupancy for department dept ID " + departmentParam.getDeptID()+" department number "+dept.getNumber());
						return returnValue;
					}
				}
				// Each consumption point is handled and committed on its own, so a failure at one
				// point does not undo earlier points.
				CPU[] consPointParams = departmentParam.getcps();
				for (int c = 0; consPointParams != null && c < consPointParams.length; c++) {

					CPU consPointParam = consPointParams[c];
					log.write("\tProcess Consumption Point ID "+consPointParam.getcpID());
					PrdU[] productParams = consPointParam.getPrds();

					// Repeat for every consumption point: Create internet order
					InternetOrder internetOrder = null;
					boolean processInternetOrders = false;
					
					// An order is only created when some quantity was entered and the route allows
					// orders; ID -3 records STATUS_ORDERSEXIST and, like -2, leaves the point
					// without order lines, while any other order joins orderListCreated.
					if (isQtyEnteredPerCP_Dept(consPointParam)) {
						if (createInternetOrder) {
							//create a new or use an  existing internet order
							internetOrder = createInternetOrder(consPointParam,departmentParam,countdate,uploadInfo.getCustID());
							processInternetOrders = true;
							if (internetOrder.getID() == -3) {
								returnValue = STATUS_ORDERSEXIST;
								processInternetOrders = false;
							} else if (internetOrder.getID() == -2) {
								processInternetOrders = false;
							}else {
								orderListCreated.add(internetOrder);
							}
						} else {
							processInternetOrders = false;
						}
					}
					//at least one product with  stock quantites are to be inserted;
					//if not nothing will be inserted
					if ((!processInternetOrders || internetOrder==null) && !isAllocationEnteredPerCP_Dept(consPointParam))continue;
					//prepare an objectarray of iol
					ArrayList iolinesList = null;
					//iterate the products for a distributionpoint
					for (int p = 0; productParams != null && p < productParams.length; p++) {

						PrdU productParam = productParams[p];
						if (!processInternetOrders || internetOrder==null) {
							if (productParam.getA()==0) continue;
						}
						// Loading the list entry and the customer's list for countdate may fail;
						// the product is then logged and skipped, with neither an order line nor
						// an allocation.
						ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(productParam.getI());
						ProductListPerCustomer plpc = null;
						try {
							pdProductListPerDistributionPoint.load(plpdp);
							//find customer product
							plpc = pdProductListPerCustomer.getProductListPerCustomer(countdate, uploadInfo.getCustID(), plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
										plpdp.getFinishingMethod().getID());
							
						} catch (Exception ex3) {
							log.write(ex3,"Error when determine product list per customer, product is skiped "+"prodID = "+productParam.getI()+" Qty "+
									 productParam.getQ());
							continue;
						}
						
						// create internet order line
						if (processInternetOrders && internetOrder!=null) {
							InternetOrderLine iol = null;
							iol = createInternetOrderLines(internetOrder, plpdp, plpc, customer,
										plant, productParam);
							if (iolinesList!=null) {
								iolinesList.add(iol);
							} else {
								iolinesList = new ArrayList();
								iolinesList.add(iol);
							}
						}
						//create allocation or delivery before increasing the stock count sequence
						try {
							// Allocation runs per product with a non-zero A and commits on
							// success; a non-OK status rolls back and moves to the next product,
							// and any exception is logged after a rollback.
							if (isForAllocation) {
								if (productParam.getA()!=0) {
									long allocStatus = processAllocation(uploadInfo.getCustID(), productParam.getA(), countdate,
											departmentParam.getDeptID(),consPointParam.getcpID(), plpdp.getProduct().getID(),
											plpdp.getSizeDefinition().getID(),plpdp.getFinishingMethod().getID(),
											customer.getCurrency().getID(), bulkDeptID, bulkDP, sc,productParam.getQ(),plpdp.getID());
									if (allocStatus != STATUS_OK) {
										Transaction.rollback();
										this.log.write("Error when Process Allocation for CP "+consPointParam.getcpID()
												+" for product "+ plpdp.getProduct().getCode());
										continue;
									}
									Transaction.commit();
									if (debugLevel >= 6) {
										this.log.write("\t\tDelivery history created/updated for CP "+consPointParam.getcpID()
												+" for product"+ plpdp.getProduct().getCode()+" qty ="+productParam.getA());
									}
								}
							}
						} catch (Exception ex) {
							Transaction.rollback();
							this.log.write(ex, "Error when Process Allocation ");  
						}
					}
					//store an array of order lines in the order
					if (iolinesList!=null && iolinesList.size()>0) {
						// The gathered lines are attached to the order object, the same object
						// held in orderListCreated, so confirmation processing sees them with the
						// order.
						internetOrder.setInternetOrderLines(iolinesList); 
					}
					
					//Check if order has changed if so do change count sequence
					boolean orderHasChanged = false;
					for (int q = 0; q < productParams.length; q++) {
						if (productParams[q] != null && productParams[q].getH()!=null) {
							if (productParams[q].getH().equalsIgnoreCase("Y")) {
								orderHasChanged = true;
							}
						}
					}
					
					// From version 5 a reported change renumbers count sequences in one
					// transaction: the point's rows are selected with a lock, the uploaded
					// products are shifted by 5001, the point's rows are updated with 5000 and the
					// upload length plus 5001, then the uploaded products are shifted by -5000.
					// Example: 10 uploaded products give 5011 as the third argument. Any failure
					// rolls the whole renumbering back.
					if (versionMajor >= 5&& orderHasChanged) {
						try {
							//first select products in order to lock records
							pdProductListPerDistributionPoint.selectWithLockCountSequenceForDistribPoint(consPointParam.getcpID());
							pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(productParams,5001,false);
							int tryIdx = 0;
							// The middle step is tried up to three times with a one-second pause
							// after each failure; success sets tryIdx to 3 to leave the loop, and
							// three failures carry on to the final step without raising.
							while(tryIdx < 3) {
								try {
									pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(consPointParam.getcpID(),5000,productParams.length +1+5000);
									tryIdx = 3;
								}catch(Exception ex1) {
									log.write(ex1, "Error when update Count Sequence for existing products!");
									try{
										Thread.sleep(1000);
									}catch(InterruptedException oe) {}
									tryIdx++;
								}
							}
							pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(productParams,-5000,true);
							Transaction.commit();
						}catch(Exception ex) {  
							Transaction.rollback();
							this.log.write(ex, "Error when update Count Sequence!");
						}
					} else {
						// Without renumbering, the point's pending work is committed here.
						Transaction.commit();
					}
				}
			}
			log.write("confirm internet orders confirmYN = "+confirmYN );
			// Every value except STATUS_ORDERSEXIST becomes STATUS_OK at this point.
			if (returnValue == STATUS_UNEXPECTED || returnValue != STATUS_ORDERSEXIST) {
				returnValue = STATUS_OK;
			}
			// Confirmation needs a version comparing at or above "3", confirmYN equal to "Y" and
			// at least one order created in this call; the log receives the order list before the
			// service runs, and a failure gives STATUS_ORDERSNOTPROCESSED.
			if (version.compareTo(FILEVERSION_3) >= 0) {
				if (confirmYN.equals("Y") &&  orderListCreated!=null && orderListCreated.size()>0) {
					// Process the internet orders
					try {  
						log.write("Start  process Internet Orders  ");
						log.setOrderList(orderListCreated);
						stockCountingService.processInternetOrdersWithTrans(null, uploadInfo.getCustID(), "", -1, true,null,log, orderListCreated);
						log.write("End process Internet Order!");
						Transaction.commit();
					} catch (Exception e) {
						returnValue = STATUS_ORDERSNOTPROCESSED; 
						ExceptionHandlerServer.handleWithLogOnly(e, "Error process internet orders");
						log.write(e,"Error process internet orders");
					}
				}
			}
		} catch (ServerArchipelException exImport) {
			// A ServerArchipelException anywhere above yields STATUS_UNEXPECTED; the finally block
			// then writes the end line and closes the log.
			returnValue = STATUS_UNEXPECTED;
			ExceptionHandlerServer.handleWithLogOnly(exImport, "Error importing data from PDA!");
			log.write(exImport,"Error importing data from PDA!");
		}finally {
			log.write("End process Import Data!");
			log.closeFile();
		}

		return returnValue;
	}
	/**
	 * Builds, without storing, a delivery history for an allocated quantity: ordered 0 and
	 * delivered allocQty, with day number, week and year derived from delDate. The product must
	 * have a parent product, whose ID fills both parent fields.
	 */
	private DeliveryHistory getDeliveryHistory(long customerID,long idDept,long idDP,long idProd,long idSize,
			long idFinMethod,long currencyID,Date delDate,int allocQty,Product product,
			BusinessUnit buInvoice,BusinessUnit buProcess,double pieceWeight) throws ServerArchipelException {
		//CREATE delivery histories for an allocation.
		DeliveryHistory dh = new DeliveryHistory();
		dh.setCustomerLink(new CustomerLink(customerID));
		dh.setDepartmentLink(new DepartmentLink(idDept));
		dh.setDistributionPointLink(new DistributionPointLink(idDP));
		dh.setProductLink(new ProductLink(idProd));
		dh.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
		dh.setFinishingMethod(new FinishingMethod(idFinMethod));
		dh.setCurrency(new Currency(currencyID));
		dh.setDeliveryDate(delDate);
		dh.setDayNumber(ABSUtil.getABSDayOfWeek(delDate));
		dh.setWeek(ABSUtil.getWeekNumber(delDate));
		dh.setYear(ABSUtil.getYearNumberOfWeek(delDate));
		dh.setAmountOrdered(0);
		dh.setAmountDelivered(allocQty);
		dh.setProcessBusinessUnit(buProcess);
		dh.setInvoiceBusinessUnit(buInvoice);
		// Pack products get pack indication 3, all other products 1.
		dh.setPackIndication(product.isPack()?(short) 3:(short) 1);
		dh.setParentProductID(product.getParentProduct().getID());
		dh.setParentPackProductID(product.getParentProduct().getID());
		dh.setPieceWeight(pieceWeight);
		return dh;
	}
	/**
	 * Hands one product's allocation to AllocationProcessor.processReallocateWindowsPDA with
	 * on-hand and par level figures and returns 0, equal to STATUS_OK, on success or
	 * STATUS_ALLOCATIONNOTPROCESSED when that call throws. The processor bean is fetched from Main
	 * on every call.
	 */
	public long processAllocation(long customerID,int allocQty,Date delDate,long idDept,long idDP, 
			long idProd, long idSize,long idFinMethod,long currencyID,
			long bulkDeptID, long bulkDpID,StockCountSchedule sc,String onHandString,long plpdID) throws ServerArchipelException {
		long id = -1;
		long returnValue = 0;
		BusinessUnit buProcess = null;
		AllocationProcessor allocationProcessor = Main.getBean(AllocationProcessor.class);
		
		// The device's Q string is the on-hand count; null or non-numeric text counts as 0, so
		// "12" gives 12 and "" gives 0.
		int onHand = 0,parLevel=0;
		try{
			onHand = Integer.parseInt(onHandString);
		}catch(NumberFormatException  | NullPointerException e){
			onHand = 0;
		}
		//get parLevel
		try{
			// Par level is the standard delivery quantity of this list entry on the weekday of
			// delDate; only number-format and null errors default it to 0, and other exceptions
			// reach the caller's catch in importData4.
			parLevel = pdProductListPerDistributionPoint.getStandardDelQtyForPLPD(plpdID, ABSUtil.getABSDayOfWeek(delDate));
		}catch(NumberFormatException  | NullPointerException e){
			parLevel = 0;
		}
		try {
			log.write("Calling allocationProcessor.processReallocate "+idProd+" "+parLevel+" "+onHand+" "+allocQty+" "+customerID);
			// A null schedule is passed on as ID -1.
			allocationProcessor.processReallocateWindowsPDA(delDate, (sc!=null?sc.getID():-1), 
					idDP, bulkDpID, 
					idProd, idSize, idFinMethod, parLevel, onHand, allocQty, -1, customerID, true);
		} catch (Exception e1) {
			returnValue = STATUS_ALLOCATIONNOTPROCESSED;
			log.write(e1, "Error calling allocationProcessor.processReallocate");
		}
		
		return returnValue;
	}
	
	/**
	 * Version 5 uploads follow the version 4 path unchanged.
	 */
	public long importData5(String plantCode, String pdaCode, String version, String confirmYN,Upload uploadInfo)
			throws ServerArchipelException {
		return importData4(plantCode,pdaCode,version,confirmYN,uploadInfo);
	}
	
	/**
	 * Import for the older UploadInfoParam structure: same date, occupancy, order and line
	 * handling as importData3, but quantities come as integers and there is no confirmation step;
	 * importData2 adds that step.
	 */
	public long importData(String plantCode, String pdaCode, String version, UploadInfoParam uploadInfo)
			throws ServerArchipelException {
		long returnValue = -1;

		try {

			boolean ok = true;
			SelectionCriteria sc = new SelectionCriteria();

			// Check if plantCode is valid
			ArrayList plants = null;
			if (plantCode != null && plantCode.length() != 0) {
				try {
					sc.resetConditions();
					sc.addCondition("code", 1, plantCode, 9);
					plants = pdPlant.getCollection(sc);
					if (plants == null || plants.size() == 0) {
						ok = false;
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					return returnValue;
				}
			} else {
				ok = false;
			}
			if (ok) {
				Plant plant = (Plant) plants.get(0);
				plants = null;

				// Check if pdaCode is valid
				ok = true;
				ArrayList mobileDevices = null;
				if (pdaCode != null && pdaCode.length() != 0) {
					try {
						sc.resetConditions();
						sc.addCondition("plant", 1, plant.getID(), 9);
						sc.addCondition("code", 1, pdaCode, 9);
						mobileDevices = pdMobileDevice.getCollection(sc);
						if (mobileDevices == null || mobileDevices.size() == 0) {
							ok = false;
						}
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
						return returnValue;
					}
				} else {
					ok = false;
				}
				if (ok) {

					Date orderdate = null;
					Calendar cal = Calendar.getInstance();
					Date today = new Date(cal.getTimeInMillis());
					int dayNumberToday = ABSUtil.getABSDayOfWeek(today);
					// Same next-matching-day rule as importData3: today at 3 and day 1 gives 7 - 3
					// + 1 = 5 days ahead.
					if (dayNumberToday <= uploadInfo.getDayNumber()) {
						cal.add(Calendar.DAY_OF_YEAR, uploadInfo.getDayNumber() - dayNumberToday);
					} else {
						cal.add(Calendar.DAY_OF_YEAR, 7 - dayNumberToday + uploadInfo.getDayNumber());
					}
					orderdate = new Date(cal.getTimeInMillis());
					
					//recordOccupancyFromHHT
					boolean importOccupancyHHT = false;
					Customer customer = new Customer(uploadInfo.getCustomerID());
					pdCustomer.loadInfo(customer);
					importOccupancyHHT = customer.isImportOccupancyHHT();
					
					// Process departments
					DepartmentUploadParam[] departments = uploadInfo.getDepartments();
					for (int d = 0; departments != null && d < departments.length; d++) {

						DepartmentUploadParam departmentParam = departments[d];

						//store occupations
						if (importOccupancyHHT) {
							Department dept = new Department(departmentParam.getDeptID());
							try {
								pdDepartment.load(dept);
								dept.setOccupancy(departmentParam.getOccupation());
								pdDepartment.store(dept);
								Transaction.commit();
							}catch (ExhaustedResultSetException ers) {
								returnValue = STATUS_UNEXPECTED;
								return returnValue;
							}catch(ServerArchipelException sae) {
								ExceptionHandlerServer.handleWithLogOnly(sae, "");
								returnValue = STATUS_UNEXPECTED;
								return returnValue;
							}
						}
						ConsPointUploadParam[] consPointParams = departmentParam.getConsumptionPoints();
						for (int c = 0; consPointParams != null && c < consPointParams.length; c++) {

							ConsPointUploadParam consPointParam = consPointParams[c];

							// Repeat for every consumption point: Create internet order
							InternetOrder internetOrder = new InternetOrder();
							internetOrder.setDistributionPoint(new DistributionPoint(consPointParam.getConspntID()));
							internetOrder.setStatus(2);
							internetOrder.setDate(orderdate);
							try {
								// Orders follow importData3's create, reopen and skip rules:
								// status 2, a duplicate at status 3 or more skipped with
								// STATUS_ORDERSEXIST.
								pdInternetOrder.create(internetOrder, false);
								Transaction.commit();
							} catch (UniqueConstrainedException uce) {
								Transaction.rollback();
								sc.resetConditions();
								sc.addCondition("date", 1, orderdate, 9);
								sc.addCondition("distributionPoint", 1, consPointParam.getConspntID(), 9);
								ArrayList internetOrdersArray = pdInternetOrder.getCollection(sc);
								if (internetOrdersArray.size() != 0) {
									internetOrder = (InternetOrder) internetOrdersArray.get(0);
									if (internetOrder.getStatus() >= 3) {
										returnValue = STATUS_ORDERSEXIST;
										continue;
									}
									try {
										internetOrder.setStatus(2);
										pdInternetOrder.store(internetOrder);
										Transaction.commit();
									} catch (Exception ex2) {
										Transaction.rollback();
										ExceptionHandlerServer.handleWithLogOnly(ex2, "");
									}
								}
							} catch (Exception ex) {
								ExceptionHandlerServer.handle(ex);
								continue;
							}

							// Repeat for every product: Create internet order line
							ProductUploadParam[] productParams = consPointParam.getProducts();
							for (int p = 0; productParams != null && p < productParams.length; p++) {

								ProductUploadParam productParam = productParams[p];

								ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(productParam.getProductListID());
								ProductListPerCustomer plpc = null;
								try {
									pdProductListPerDistributionPoint.load(plpdp);
									plpc = pdProductListPerCustomer.getProductListPerCustomer(orderdate, uploadInfo.getCustomerID(), plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
											plpdp.getFinishingMethod().getID());
								} catch (Exception ex3) {
									ExceptionHandlerServer.handleWithLogOnly(ex3, "");
									continue;
								}

								InternetOrderLine internetOrderLine = new InternetOrderLine();
								internetOrderLine.setID(internetOrder.getID());
								internetOrderLine.setProduct(new Product(plpdp.getProduct().getID()));
								internetOrderLine.getProduct().setCode((plpc != null && plpc.getCustomCode() != null) ? plpc.getCustomCode() : plpdp.getProduct().getCode());
								// Translate description
								DescriptionObject objDesc = plpdp.getProduct().getDescription(customer.getLanguage());
								String desc = null;
								if (objDesc != null) {
									desc = objDesc.getDescription();
								}
								if (desc == null) {
									objDesc = plpdp.getProduct().getDescription(plant.getLanguage());
									if (objDesc != null) {
										desc = objDesc.getDescription();
									}
								}

								DescriptionObject descObj = new DescriptionObject('X', null,
										(plpc != null && plpc.getCustomDescription() != null) ? plpc.getCustomDescription() : desc);
								internetOrderLine.getProduct().addDescription(descObj);
								internetOrderLine.setSizeDefinition(plpdp.getSizeDefinition());
								internetOrderLine.setFinishingMethod(plpdp.getFinishingMethod());
								internetOrderLine.setType(("Y".equals(productParam.getOrder())) ? 2 : 1);
								internetOrderLine.setFixedAmount("Y".equals(productParam.getFixed()) ? true : false);
								internetOrderLine.setDeliveryVariationID(-999);

								// The quantity is already numeric here, so unlike importData3
								// there is no parsing and no skip on bad input.
								int qty = productParam.getQuantity();
								internetOrderLine.setQuantity(qty);

								try {
									addInternetOrderLine(internetOrder.getID(), internetOrderLine);
									Transaction.commit();
								} catch (Exception ex) {
									Transaction.rollback();
									ExceptionHandlerServer.handle(ex);
								}
							}
						}
					}
					if (returnValue == STATUS_UNEXPECTED || returnValue != STATUS_ORDERSEXIST) {
						returnValue = STATUS_OK;
					}
				} else {
					returnValue = STATUS_PDACODENOTFOUND;
				}
			} else {
				returnValue = STATUS_INVALIDPLANT;
			}
		} catch (Exception exImport) {
			ExceptionHandlerServer.handleWithLogOnly(exImport, "Error importing data from PDA!"); 
		}

		return returnValue;
	}

	/**
	 * Runs importData and, when it ends with STATUS_OK or STATUS_ORDERSEXIST, the version compares
	 * at or above "2" and confirmYN is "Y", asks the stock counting service to process internet
	 * orders for the customer and commits.
	 */
	public long importData2(String plantCode, String pdaCode, String version, String confirmYN, UploadInfoParam uploadInfo)
			throws ServerArchipelException {
		long returnValue = importData(plantCode, pdaCode, version, uploadInfo);
		if (returnValue == STATUS_ORDERSEXIST || returnValue == STATUS_OK) {
			if (version.compareTo(FILEVERSION_2) >= 0) {
				if (confirmYN.equals("Y")) {
					// Process the internet orders
					try {
						ArrayList all = null; 
						try {
							all = stockCountingService.processInternetOrdersWithTrans(null, uploadInfo.getCustomerID(), "", -1, true,null,null);
							Transaction.commit();
						} catch (ServerArchipelException ex) {
							throw ex;
						}

					} catch (Exception e) {
						// -4 equals STATUS_ORDERSNOTPROCESSED; the inner rethrow only passes the
						// ServerArchipelException on to this outer catch.
						returnValue = -4; 
						ExceptionHandlerServer.handleWithLogOnly(e, "Error process internet orders");
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Builds and stores one order line for importData4 and returns it, or returns null without
	 * storing when Q is null or empty. Unlike importData3 a non-numeric Q does not skip the
	 * product: it is logged and the line is stored with quantity 0.
	 */
	private InternetOrderLine createInternetOrderLines(InternetOrder internetOrder, ProductListPerDistributionPoint plpdp,
			ProductListPerCustomer plpc, Customer customer, Plant plant, PrdU productParam) 
					throws ServerArchipelException {
		InternetOrderLine internetOrderLine = null;
		if (productParam.getQ()!=null && !productParam.getQ().equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(internetOrder.getDate());
			// The weekday of the order date, converted from Calendar's numbering to the
			// application's, selects the norm stock and standard delivery amounts stored on the
			// line.
			int dayOfWeek = ABSUtil.fromJavaToABSDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
			int qty = 0;
			try { 
				qty = Integer.parseInt(productParam.getQ());
			}catch(Exception ex) {
				log.write(ex,"Error when convert qty in order to create Internet Order Line qty = "+productParam.getQ());
			}
			internetOrderLine = new InternetOrderLine();
			internetOrderLine.setID(internetOrder.getID());
			internetOrderLine.setProduct(new Product(plpdp.getProduct().getID()));
			internetOrderLine.getProduct().setCode((plpc != null && plpc.getCustomCode() != null) ? plpc.getCustomCode() : plpdp.getProduct().getCode());
			// Translate description
			DescriptionObject objDesc = plpdp.getProduct().getDescription(customer.getLanguage());
			String desc = null;
			if (objDesc != null) {
				desc = objDesc.getDescription();
			}
			if (desc == null) {
				objDesc = plpdp.getProduct().getDescription(plant.getLanguage());
				if (objDesc != null) {
					desc = objDesc.getDescription();
				}
			}
			DescriptionObject descObj = new DescriptionObject('X', null,
					(plpc != null && plpc.getCustomDescription() != null) ? plpc.getCustomDescription() : desc);
			internetOrderLine.getProduct().addDescription(descObj);
			internetOrderLine.setSizeDefinition(plpdp.getSizeDefinition());
			internetOrderLine.setFinishingMethod(plpdp.getFinishingMethod());
			internetOrderLine.setType(("Y".equals(productParam.getO())) ? 2 : 1);
			internetOrderLine.setFixedAmount("Y".equals(productParam.getX()) ? true : false);
			internetOrderLine.setDeliveryVariationID(-999L);
			//normStockAmount and standardDeliveryAmount are set here
			internetOrderLine.setNormStockAmount(pdProductListPerDistributionPoint.getNormStockQtyForPLPD(plpdp.getID(), dayOfWeek));
			internetOrderLine.setStandardDeliveryAmount(pdProductListPerDistributionPoint.getStandardDelQtyForPLPD(plpdp.getID(), dayOfWeek));
			internetOrderLine.setQuantity(qty);
			// The line is committed immediately; a failure rolls back only this line, logs it and
			// still returns the built line to the caller.
			try {
				addInternetOrderLine(internetOrder.getID(), internetOrderLine);
				Transaction.commit();		
				log.write("\t\tCreate / Save Internet Order Line for Product " + internetOrderLine.getProduct().getCode() + " Size " + internetOrderLine.getSizeDefinition().getCode()
							+ " Finishing Method " + internetOrderLine.getFinishingMethod().getCode()+" Order Line id = "+internetOrderLine.getID());
			} catch (Exception ex) {
				Transaction.rollback();
				log.write(ex,"Error when create Internet Order Line ");
			}
		}
		return internetOrderLine;
	}

	/**
	 * Stores a line as an update when one with the same order, product, size and finishing method
	 * already exists, and as a new line otherwise, so the same product uploaded twice updates one
	 * line instead of adding a second. A failed lookup is ignored and treated as no existing line.
	 */
	public void addInternetOrderLine(long internetOrderID, InternetOrderLine internetOrderLine)
			throws ServerArchipelException {

		long id = -1;
		try {
			id = HelperService.getIDByCode("INTERNETORDERLINE", "INTERNETORDERLINE_ID", 4, 
					new String[]{"INTERNETORDER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "FINISHINGMETHOD_ID"}, 
					new Object[]{internetOrderID, internetOrderLine.getProduct().getID(), internetOrderLine.getSizeDefinition().getID(), internetOrderLine.getFinishingMethod().getID()});
		} catch(ServerArchipelException e) {
			//nothing
		}

		// The ID set by the caller is overwritten in both branches: with the found ID, or with the
		// ID returned when the line is created.
		if (id > 0) {
			internetOrderLine.setID(id);
			pdInternetOrder.createOrStoreLine(internetOrderID, internetOrderLine, false);
		} else {
			internetOrderLine.setID(pdInternetOrder.createOrStoreLine(internetOrderID, internetOrderLine, true));
		}
	}

	/**
	 * Null becomes "" so address parts join without the text "null".
	 */
	static String getString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Orders distribution points by ascending number: 3 against 7 gives -1, equal numbers give 0.
	 * exportData, exportData3 and exportData4 sort each department's points with it.
	 */
	static class ComparatorDistributionPoints implements Comparator {
		public ComparatorDistributionPoints() {
		}

		public int compare(Object o1, Object o2) {
			DistributionPoint dp1 = (DistributionPoint) o1;
			DistributionPoint dp2 = (DistributionPoint) o2;
			if (dp1.getDistributionPointNumber() == dp2.getDistributionPointNumber()) {
				return 0;
			}
			return dp1.getDistributionPointNumber() < dp2.getDistributionPointNumber() ? -1 : 1;
		}
	}
	
	/**
	 * Connection test for the exchange cart device: resolves the plant by code, returns its name
	 * and address, and returns the distinct unique ID lengths from the configuration as the
	 * device's ID code ranges. Any plant lookup or load failure gives STATUS_INVALIDPLANT, and an
	 * empty length list gives STATUS_PDACODENOTFOUND.
	 */
	public PlantStruct exchangeCartAssistTestConnection(String plantCode, String version)
			throws ServerArchipelException {
		PlantStruct returnValue = new PlantStruct();

		try {

			returnValue.setStatusCode(STATUS_UNEXPECTED);

			long plantID=0;
			Plant plant=null;
			try {
				plantID = HelperService.getIDByCode("PLANT","CODE", "PLANT_ID", plantCode);
				plant = new Plant(plantID);
				pdPlant.load(plant);
			}catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}

			returnValue.setFileVersion(version);
			returnValue.setPlantCode(plant.getCode());
			returnValue.setPlantName(plant.getName());
			returnValue.setPlantAddress(getString(plant.getAddress().getStreet()) + " " + getString(plant.getAddress().getStreet2()));
			returnValue.setPlantCity(plant.getAddress().getCity());
			returnValue.setPlantState(plant.getAddress().getState());
			returnValue.setPlantZip(plant.getAddress().getZipCode());
			
			ArrayList lengthsID = pdUniqueIdConfiguration.getAllDistinctIDLengths(-1,3);
			
			if (lengthsID == null || lengthsID.size() == 0) {
				returnValue.setStatusCode(STATUS_PDACODENOTFOUND);
				return returnValue;
			}
			
			returnValue.setIDCodeRangesArray(lengthsID);
			returnValue.setStatusCode(STATUS_OK);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error exporting exchangecart assistant data to PDA!");
		}

		return returnValue;
	}
	/**
	 * Reports the stock levels for a container's distribution point on a count day. It resolves
	 * the plant, loads the container by its primary ID code, requires it to be active today, takes
	 * its current or last distribution point and that point's customer, and requires a delivery
	 * day for the count day. A container in the stay checked below gets its existing packing note;
	 * otherwise the point's stock lines are returned, or STATUS_PRODPROCESSID when the first line
	 * carries that code.
	 */
	public ContainerStruct getContainerStockInfo(String plantCode, String containerIDCode, int countDayID ,String version) throws ServerArchipelException {
		ContainerStruct returnValue = new ContainerStruct();

		try {
			returnValue.setStatusCode(STATUS_UNEXPECTED);
			returnValue.setVersion(version);
			Calendar cal = Calendar.getInstance(); 
			Date today = new Date(cal.getTimeInMillis());
					
			long plantID=0,containerID=0;
			Container container=null;
			DistributionPoint dp = null;
			try {
				plantID = HelperService.getIDByCode("PLANT","CODE", "PLANT_ID", plantCode);
			}catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}
			try {
				containerID = HelperService.getIDByCode("CONTAINER","PRIMARYID", "CONTAINER_ID", containerIDCode);
				container = new Container(containerID);
				pdContainer.loadInfo(container);
				returnValue.setContainerID(container.getID());
				// The container is inactive when its active date lies after today or its inactive
				// date is today or earlier, so a container whose inactive date is today is already
				// refused.
				if (	(ABSUtil.compareSQLDates(container.getDateActive(),today) > 0) || 
						(ABSUtil.compareSQLDates(container.getDateInactive(),today) <= 0)
					) {
					returnValue.setStatusCode(STATUS_CONTAINERNOTACTIVE);
					return returnValue;
				}
				if ((container.getDistributionPoint() == null) && (container.getLastDistributionPoint() == null)) {
						returnValue.setStatusCode(STATUS_NODISTRPOINT);
						return returnValue;
				}
				// The current distribution point wins over the last one; either is loaded fresh by
				// ID with its related data.
				if (container.getDistributionPoint() != null) {
					dp = new DistributionPoint(container.getDistributionPoint().getID());
					pdDistributionPoint.loadRelatedInfo(dp);
				}else if (container.getLastDistributionPoint() != null){
					dp = new DistributionPoint(container.getLastDistributionPoint().getID());
					pdDistributionPoint.loadRelatedInfo(dp);
				}
				// When the loaded point's department has no customer, department and customer are
				// loaded explicitly so the customer fields used below are filled.
				if ( dp != null	&& dp.getDepartment().getCustomer() == null) {
					pdDepartment.loadInfo(dp.getDepartment());
					pdCustomer.loadInfo(dp.getDepartment().getCustomer());
				}
				
				// A null result means no delivery day; otherwise the first element must be a Long,
				// and -1 there also gives STATUS_NOSTOCKEXISTS, while an empty list throws and
				// ends in STATUS_CONTAINERNOTFOUND.
				ArrayList deliveryDayResults = pdStockCountScheduleDist.getDeliveryDay(dp.getDepartment().getCustomer().getID(), countDayID, dp.getID());
				long deliveryDay = (deliveryDayResults == null) ? -1	: ((Long) deliveryDayResults.get(0)).longValue();
				if (deliveryDay == -1) {
					returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
					return returnValue;
				}
				
				// processContainerCounts moves containers into the stay obtained with these same
				// arguments after generating a packing note, and a container already in it gets
				// its last packing note returned with STATUS_EXISTPACKINGNOTE.
				Stay stayContainer  = new Stay(AppServer.getInstance().getStayID(2, 10,session.getLocale()));
				DistributionPointStruct distrPoint = new DistributionPointStruct(dp.getDepartment().getCustomer().getID(), 
						dp.getDepartment().getCustomer().getNumber(), 
						dp.getDepartment().getCustomer().getName(), 
						dp.getDepartment().getID(), 
						dp.getDepartment().getNumber(), 
						dp.getDepartment().getDescription(), 
						dp.getID(), 
						dp.getDistributionPointNumber(), 
						dp.getDescription()
					);
				returnValue.setDistrPointStruct(distrPoint);
				if (container.getStay().getID() == stayContainer.getID()) {
					try {
						PackingNoteStruct pn = pdPackingNote.getNoteNumber_PDAInfo(container.getLastNoteNumber(), container.getBusinessUnit().getID());
						if (pn != null) {
							returnValue.setPackingNote(pn);
							returnValue.setStatusCode(STATUS_EXISTPACKINGNOTE);
							return returnValue;
						}
					}catch(Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "Error determining packingNote!");
					}
				}
				// Whether the count day schedule uses allocation for this customer and point
				// changes which stock lines are returned.
				boolean allocation = pdProductListPerDistributionPoint.existsStockCountScheduleAllocation(countDayID, 
						dp.getDepartment().getCustomer().getID(), dp.getID());
				ArrayList list = pdProductListPerDistributionPoint.getStockLines(dp.getID(), countDayID, plantID,allocation);
				if (list != null && list.size()>0) {
					StockLevelStruct stock = ((StockLevelStruct) list.get(0));
					if (stock.getStatusCode() == STATUS_PRODPROCESSID) {
						returnValue.setStatusCode(STATUS_PRODPROCESSID);
						return returnValue;
					}
				}
				returnValue.setStatusCode(STATUS_OK);
				returnValue.setStockLevelsArray(list);
			}catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				returnValue.setStatusCode(STATUS_CONTAINERNOTFOUND);
				return returnValue;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error exporting exchangecart assistant data to PDA!");
		}
		return returnValue;
	}
	/**
	 * Turns the clean counts entered for a container into a packing note. With allocation on the
	 * count day schedule it writes one packing note directly, with a line for each product counted
	 * below its standard delivery amount. Otherwise it records the counts as an internet order and
	 * delivery variations, runs the packing note generator for the point and, unless the container
	 * is already in the target stay, moves the container there and logs a scan. Both paths return
	 * the note with refreshed stock lines.
	 */
	public ContainerStruct processContainerCounts(InputProcessContainer processContainer) throws ServerArchipelException {

		ContainerStruct returnValue = new ContainerStruct();

		try {
			returnValue.setStatusCode(STATUS_UNEXPECTED);
			returnValue.setVersion(processContainer.getVersion());

			Calendar cal = Calendar.getInstance(); 
			Date today = new Date(cal.getTimeInMillis());
			
			SelectionCriteria sc = new SelectionCriteria();
			
			long plantID=0,containerID=0;
			Container container=null;
			DistributionPoint dp = null;
			BusinessUnit buProcess = null;
			try {
				plantID = HelperService.getIDByCode("PLANT","CODE", "PLANT_ID", processContainer.getPlantCode());
			}catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				returnValue.setStatusCode(STATUS_INVALIDPLANT);
				return returnValue;
			}
			try {
				try {
					containerID = processContainer.getContainerID();
					container = new Container(containerID);
					pdContainer.loadInfo(container);
				}catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					returnValue.setStatusCode(STATUS_CONTAINERNOTFOUND);
					return returnValue;
				}
				returnValue.setContainerID(container.getID());
				try {
					// A point that cannot be loaded, with its department and customer, is reported
					// as STATUS_CONTAINERNOTACTIVE.
					dp = new DistributionPoint(processContainer.getDistribPointID());
					pdDistributionPoint.loadRelatedInfo(dp);
					if ( dp != null	&& dp.getDepartment().getCustomer() == null) {
						pdDepartment.loadInfo(dp.getDepartment());
						pdCustomer.loadInfo(dp.getDepartment().getCustomer());
					}
					
				}catch(Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					returnValue.setStatusCode(STATUS_CONTAINERNOTACTIVE);
					return returnValue;
				}
				// Without a norm stock amount for the count day there is nothing to compare the
				// counts against, so STATUS_NODATAFOUND is returned.
				if (!pdProductListPerDistributionPoint.existsNormStockAmount(dp.getID(),processContainer.getCountDay())) {
					returnValue.setStatusCode(STATUS_NODATAFOUND);
					return returnValue;
				}
				//determine count and delivery dates
				Date countDate = null;
				// The count date is the next date with the requested count day, today included:
				// today at 6 and count day 1 gives 7 - 6 + 1 = 2 days ahead.
				int countDay = ABSUtil.getABSDayOfWeek(today);
				if ( countDay <= processContainer.getCountDay()) {
					cal.add(Calendar.DAY_OF_YEAR,processContainer.getCountDay() -countDay);
				}else {
					cal.add(Calendar.DAY_OF_YEAR,7 -countDay + processContainer.getCountDay());
				}
				countDate = new Date(cal.getTimeInMillis());
				long deliveryDay=-1;
				Date deliveryDateVar = null;
				
				// The delivery date comes from the manual delivery day determination for this
				// point and count date; both paths deliver the packing note on it.
				deliveryDateVar = pdStockCountScheduleDist.getDeliveryDateVarManualDetermination(dp, countDate);
				returnValue.setDistrPointStruct(new DistributionPointStruct(dp.getDepartment().getCustomer().getID(), 
						dp.getDepartment().getCustomer().getNumber(), 
						dp.getDepartment().getCustomer().getName(),
						
						dp.getDepartment().getID(), 
						dp.getDepartment().getNumber(), 
						dp.getDepartment().getDescription(), 
						
						dp.getID(), 
						dp.getDistributionPointNumber(), 
						dp.getDescription()
						));
				
				
				boolean allocation = pdProductListPerDistributionPoint.existsStockCountScheduleAllocation(processContainer.getCountDay(), 
						dp.getDepartment().getCustomer().getID(), dp.getID());
				
				if (allocation) {
					if (processContainer.getCleanCounts() != null && processContainer.getCleanCounts().length > 0) {
						boolean firstTime = true;
						ProductListPerDistributionPoint plpd = null;
						BusinessUnit buInvoice = null,buInternal = null;
						PackingNote pn = null;
						Stop stop = null;
						long pnId = -1;
						
						for (int i = 0; i < processContainer.getCleanCounts().length; i++) {
							CleanCountStruct count = processContainer.getCleanCounts()[i];
							plpd = new ProductListPerDistributionPoint(count.getPlpdID());
							pdProductListPerDistributionPoint.loadInfo(plpd);
							StandardDeliveryLine sdl = pdStandardDeliveryLine.getDataForPDAExchangeCartAssistant(plpd.getID(),deliveryDateVar);
							int sdaAmount = ((AmountPerDay) sdl.getAllAmounts().get(0)).getAmount();
							// Only products whose clean count is below the first standard delivery
							// amount for the delivery date get a line; products at or above it are
							// left out of the note.
							if (count.getCleanCount() < sdaAmount) { 
								// The header is built once, from the first product that needs a
								// line; its business units come from that product and serve all
								// later lines.
								if (firstTime) {
									try {
										buProcess = pdProduct.getProcessBusinessUnit(dp.getDepartment().getCustomer().getID(), plpd.getProduct().getID());
										buInvoice = pdProduct.getInvoiceBusinessUnit(dp.getDepartment().getCustomer().getID(), plpd.getProduct().getID());
										buInternal = pdProduct.getInternalProcessingBusinessUnitForProduct(
												buProcess.getID(),dp.getDepartment().getCustomer().getID(), plpd.getProduct().getID());
										RouteControl routeControl = null;
										Route route = null;
										// A stop is looked up for the customer, delivery date and
										// delivery point. Without one, and only when the plant
										// setting ROUTECONTROLCREATION is 2 or 4, a route stop is
										// searched for the delivery point and then with -2, a
										// route control for its route and date is found or
										// created, and a stop is obtained for that control.
										stop = pdStop.getStopForCustomerForDate(dp.getDepartment().getCustomer().getID(), deliveryDateVar, false, dp.getDeliveryPoint().getID(), -1);
										if (stop == null) {
											int val = AppServer.getInstance().getIntSettingValue(session
													.getCurrentBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
											boolean createRouteControl = (val == 2) || (val == 4);
											
											if (createRouteControl) {
												RouteStop rs = pdRouteStop.getRouteStopForCustomerForDate(dp
														.getDepartment().getCustomer().getID(), deliveryDateVar,
														dp.getDeliveryPoint().getID(), buProcess.getID());
												if (rs == null) {
													rs = pdRouteStop.getRouteStopForCustomerForDate(dp.getDepartment().getCustomer().getID(), deliveryDateVar, -2, buProcess.getID());
												}
												if (rs != null)	{
													route = rs.getRoute();
												}
												if (route != null) {
													routeControl = pdRouteControl
															.getRouteControlForRouteAndDate(route.getID(),
																	deliveryDateVar);
												}
												if (route != null && routeControl == null && createRouteControl) {
													routeControl = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, route, deliveryDateVar);
												}
												if (routeControl != null) {
													stop = billingService.getStopForRouteControlAndCustomer(dp
														.getDepartment().getCustomer(), routeControl, rs);	
												}
											}
										} else {
											routeControl = stop.getRouteControl();
											route = routeControl.getRoute();
										}
										
										// The header gets today as production date, the delivery
										// date as delivery, original and end-for-use date,
										// sequence 1, and route, route control and stop when
										// found; the standard delivery line supplies plant
										// department, transport article and clean return.
										pn = new PackingNote(-1);
										pn.setProductionDate(today);
										pn.setDeliveryDate(deliveryDateVar);
										pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
										// The point's packing remark is copied only while the
										// delivery date is not after the remark's end date.
										if (ABSUtil.compareSQLDates(deliveryDateVar, dp.getPackRemarkEndDate()) <= 0) {
											pn.setRemark(dp.getRemarkOnPackingNote());
										}
										pn.setDistributionPoint(dp);
										pn.setDeliveryPoint(dp.getDeliveryPoint());
										pn.setPlantDepartment(new PlantDepartment(sdl.getStandardDelivery().getPlantDepartment().getID()));
										pn.setTransportArticle(sdl.getStandardDelivery().getTransportArticle());
										pn.setProcessBU( buProcess );
										if (route != null) {
											pn.setRoute(route);
											pn.setDeadline(route.getPackingDeadLine());
										}
										pn.setCleanReturn(sdl.getStandardDelivery().isCleanReturn());
										pn.setSequenceNumber((byte)1);
										pn.setOccupancy(dp.getDepartment().getOccupancy());
										pn.setInvoiceBU(buInvoice);
										
										if (routeControl != null) {
											pn.setRouteControl(routeControl);
										}
										pn.setOriginalDate(deliveryDateVar);
										pn.setEndDateForUse(deliveryDateVar);
										pn.setOrigin(0);
										pn.setStopNumber(stop != null ? stop.getStopNumber() : 0);
										pn.setDayNumber(ABSUtil.getABSDayOfWeek(deliveryDateVar));
										
										pn.setCorrectedNoteNumber(0);
										pn.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
										if (stop != null) {
											pn.setStop(stop);
										}
										pn.setStraightEvenReturn(false);
										pn.setNoOfGarmentsInLocker(0);
										pn.setNoOfLockers(0);
										pn.setWeek(ABSUtil.getWeekNumber(deliveryDateVar));
										pn.setYear(Integer.parseInt(ABSUtil.getYYWK(deliveryDateVar)));
										pn.setInternalProcessingBU(buInternal);
										pn.setCreationSystemUserID(AppServer.getCurrentSysUserID());
										pnId = pdPackingNote.create(pn);
									}catch (ServerArchipelException ex) {
										// A failure while building or creating the header is
										// handled here and leaves pnId at -1.
										ExceptionHandlerServer.handle(ex);
									}													
									// firstTime is cleared even when creation failed, so later
									// products do not retry and are all skipped by the pnId check.
									firstTime = false;
								}
								if (pnId <= 0) {
									continue;
								}
								PackingNoteLine pnl = new PackingNoteLine(-1);
								pnl.setPackingNote(new PackingNote(pnId));
								Product prod = sdl.getProductListPerDistrPoint().getProduct();
								pnl.setProduct(prod);
								pnl.setPackingSequence(prod.getPackingSequence());
								pnl.setStandardAmount(sdaAmount);
								// The variation is the negative clean count and the amount to
								// deliver is the shortfall: standard 20 and clean 12 give
								// variation -12 and 8 to deliver.
								pnl.setVariationAmount(-count.getCleanCount());
								pnl.setToBeDeliveredAmount(sdaAmount-count.getCleanCount());
								pnl.setSizeDefinition(sdl.getProductListPerDistrPoint().getSizeDefinition());
								pnl.setFinishingMethod(sdl.getProductListPerDistrPoint().getFinishingMethod());
								// The plant settings and modules are read again for every line; a
								// setting that cannot be read counts as 0 and a module check that
								// fails counts as absent.
								int forcePickingFromStock = 0;
								try {
									forcePickingFromStock = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FORCEPICKINGFROMSTOCK");
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_setting")
											+ " FORCEPICKINGFROMSTOCK");
									forcePickingFromStock = 0;
								}
								int fillDeliveredAmount = 0;
								try {
									fillDeliveredAmount = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FILLDELIVEREDAMOUNT");
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,
											res.getString("Error_setting") + " FILLDELIVEREDAMOUNT");
									fillDeliveredAmount = 0;
								}
								boolean hasOrderBasedSorting = false;
								try {
									hasOrderBasedSorting = AppServer.getInstance().hasModule(session
											.getCurrentBusinessUnit().getPlant().getCode(), "ORDERBASEDSORTING");
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex, "Error get module ORDERBASEDSORTING in LinenAssistantPDA");
								}
								boolean hasUniqueBundles = false;
								try {
									hasUniqueBundles = AppServer.getInstance().hasModule(session
											.getCurrentBusinessUnit().getPlant().getCode(), "UNIQUEBUNDLES");
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex, "Error get module UNIQUEBUNDLES in LinenAssistantPDA");
								}
								// The delivered amount starts at 0 for merchandise type 3 with
								// passive stock under FORCEPICKINGFROMSTOCK 1, type 2 in a METRIC
								// plant department with order based sorting, unique pool items
								// that are packs or have a packing amount under unique bundles,
								// unique pool items under FILLDELIVEREDAMOUNT 0, or under 1 when
								// the customer's list codes them uniquely, and every product under
								// FILLDELIVEREDAMOUNT 2; all other lines are prefilled with the
								// amount to deliver.
								if ((prod.getTypeOfMerchandise() == 3 && prod.isRecordPassiveStock() && forcePickingFromStock == 1) ||
										(prod.getTypeOfMerchandise() == 2 && hasOrderBasedSorting
												&& sdl.getStandardDelivery().getPlantDepartment().getCode()
														.equalsIgnoreCase("METRIC")) || 
												(hasUniqueBundles && prod.isUniquePoolItem()
														&& (prod.getPackingAmount() > 0 || prod.isPack())) ||
										(fillDeliveredAmount == 0 && prod.isUniquePoolItem()) ||
										(fillDeliveredAmount == 1 && prod.isUniquePoolItem() && sdl.getProductListPerCustomer()!=null && sdl.getProductListPerCustomer().isCodeUniquely()) ||
										(fillDeliveredAmount == 2)) {
									pnl.setDeliveredAmount(0);
								} else {
									pnl.setDeliveredAmount(pnl.getToBeDeliveredAmount());
								}
								pnl.setPrice(0);
								pnl.setDiscount((byte)0);
								pnl.setLocation(sdl.getLocation());
								
								if (sdl.getProductListPerCustomer()!=null) {
									pnl.setCustomCode(sdl.getProductListPerCustomer().getCustomCode());
									pnl.setCustomDesc(sdl.getProductListPerCustomer().getCustomDescription());
								}
								pnl.setAutoReplacementQty(0);
								pnl.setReplacementQty(0);
								pnl.setUpdateRentQty(0);
								pnl.setOrigin(0);
								pnl.setPutUpType(prod.getPutUpType());
								pnl.setNoChargeFirstIssue(0);
								pnl.setNoChargeActiveSeason(0);
								pnl.setPriceCOG(0);
								pnl.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
								pdPackingNoteLine.create(pnl);
							}
						}
						// A created header makes the note the answer, with its lines resequenced
						// and read back by getFromPackingNote; without one, because no product
						// fell short or creation failed, STATUS_NOSTOCKEXISTS is returned.
						if (pnId > 0) {
							PackingNoteVO pnVO = pn.createVO();
							Day d = null;
							try {
								d = new Day(ABSUtil.getABSDayOfWeek(deliveryDateVar));
								pdDay.loadInfo(d);
							}catch (Exception e) {
								ExceptionHandlerServer.handle(e);
							}
							Language language = buProcess.getPlant().getLanguage();
							long lgID = 0;
							try {
								// The delivery day's name uses the EN_US language when that code
								// exists and the process plant's language otherwise, while the
								// line descriptions use the plant's language.
								lgID = HelperService.getIDByCode("LANGUAGES","CODE", "LANGUAGE_ID", "EN_US");
							}catch(Exception e) {
								ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
								lgID=0;
							}
							Language lg = null;
							if (lgID!= 0)
								 lg = new Language(lgID);
							else
								 lg = language;
							
							returnValue.setPackingNote(getFromPackingNote(pnVO, dp.getID(), language, deliveryDateVar,(lg!=null ? d.getDescription(lg).getDescription() : "")));
							
							returnValue.setStockLevelsArray(pdProductListPerDistributionPoint.getStockLines(dp.getID(), processContainer.getCountDay(), plantID,false));
							returnValue.setStatusCode(STATUS_OK);
						} else {
							returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
							return returnValue;
						}
						
					} else {
						returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
						return returnValue;
					}
				} else {
					// Without allocation, the counts are recorded as an internet order for the
					// count date with status 3, and delivery variations drive a packing note
					// generation run.
					InternetOrder internetOrder = new InternetOrder();
					internetOrder.setDistributionPoint(dp);
					internetOrder.setStatus(3);
					internetOrder.setDate(countDate);
					try {
						pdInternetOrder.create(internetOrder, false);
					}catch (UniqueConstrainedException uce) {
						sc.resetConditions();
						sc.addCondition("date", 1, countDate,9);
						sc.addCondition("distributionPoint", 1, dp.getID(), 9);
						ArrayList internetOrdersArray = pdInternetOrder.getCollection(sc);
						if (!internetOrdersArray.isEmpty()) {
							internetOrder = (InternetOrder) internetOrdersArray.get(0);
							if (internetOrder.getStatus()< 3) {
								try {
									internetOrder.setStatus(3);
									pdInternetOrder.store(internetOrder);
								}catch (Exception ex2){
									ExceptionHandlerServer.handleWithLogOnly(ex2,"  internet order can not be stored with status processed ");
									returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
									return returnValue;
								}
							}
						}
					}
					// Unprocessed delivery variations of this point with the listed origins, plus
					// origin 2 for customers with allocation method 2, are marked processed before
					// new ones are written; a failure here is only logged.
					try {
						sc.resetConditions();
						sc.addCondition("distributionpoint_id",1,dp.getID(),9);
						sc.addCondition("origin",2,1,9);
						sc.addCondition("origin",2,3,9);
						sc.addCondition("origin",2,6,9);
						sc.addCondition("origin",2,7,9);
						if (dp.getDepartment().getCustomer().getAllocationMethod() == 2) {
							sc.addCondition("origin",2,2,9);
						}
						sc.addCondition("processed",1,"N",9);
					    ArrayList delVars = pdDeliveryVariations.getCollection(sc);
					    if (delVars !=  null && delVars.size()!=0) {
					    	for (Iterator itdelVars = delVars.iterator(); itdelVars.hasNext(); ) {
					    		DeliveryVariations delVar = (DeliveryVariations) itdelVars.next();
					    		delVar.setProcessed(true);
					    		pdDeliveryVariations.storeInfo(delVar);
						    }
					    }
					}catch (Exception ex) {
						 ExceptionHandlerServer.handleWithLogOnly(ex,"  update delivery variation error  ");
					}
					boolean createDelVar = false;
					if (processContainer.getCleanCounts() != null ) {
						for (int i = 0 ; i < processContainer.getCleanCounts().length; i++) {
							CleanCountStruct count = processContainer.getCleanCounts()[i];
							long plpdID = count.getPlpdID();
							ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(plpdID);
							pdProductListPerDistributionPoint.loadInfo(plpd);
							int normStock = pdProductListPerDistributionPoint.getNormStockAmount(dp.getID(), plpd.getProduct().getID(), 
									plpd.getSizeDefinition().getID(), 
									plpd.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(countDate)); 
							// Counts above the norm stock for the count date's weekday are
							// skipped; with norm 30 and 18 clean pieces the variation amount below
							// is 12.
							if (count.getCleanCount() > normStock) {
								continue;
							}
							// The process business unit comes from the first counted product that
							// yields one and is reused for all others; while it stays null,
							// products are skipped.
							if (buProcess == null) {
								try {
									buProcess = pdProduct.getProcessBusinessUnit(dp.getDepartment().getCustomer().getID(), plpd.getProduct().getID());
								}catch(Exception e) {
									ExceptionHandlerServer.handle(e);
								}
							}
							if ( buProcess == null) {
								continue;
							}
							// A product without a code is loaded so the variation and the order
							// line carry its full data.
							if ( plpd.getProduct() != null && (plpd.getProduct().getCode() == null || plpd.getProduct().getCode().equals(""))) {
								try {
									pdProduct.loadInfo(plpd.getProduct());
								}catch(Exception e) {
									ExceptionHandlerServer.handle(e);
								}
							}
							try {
								DeliveryVariations delVar = null;
								long idDevVar = -1;
								delVar = new DeliveryVariations();
								delVar.setDistributionPoint(dp);
								delVar.setProduct(plpd.getProduct());
								delVar.setSizeDefinition(plpd.getSizeDefinition());
								delVar.setFinishingMethod(plpd.getFinishingMethod());
								delVar.setPackingNote(null);
								delVar.setCauseNote(null);
								delVar.setOrigin(2);
								delVar.setDeliveryDate(deliveryDateVar);
								delVar.setAmount(normStock - count.getCleanCount());
								delVar.setFixedAmount(false);
								delVar.setReference(null);
								delVar.setProcessed(false);
								delVar.setUpdateRentQty(false);
								delVar.setAdjustmentReason(null);
								delVar.setEndDate(null);
								// When creating the variation fails, the error message is logged
								// and the ID is taken from getUnique for a matching variation.
								try {
									pdDeliveryVariations.create(delVar);
									idDevVar = delVar.getID();
								}catch(Exception e) {
									ExceptionHandlerServer.addToLog(e.getMessage());
									idDevVar = pdDeliveryVariations.getUnique(delVar);
								}
								InternetOrderLine iol = new InternetOrderLine();
								if (internetOrder != null) {
									iol.setType(plpd.getOrderingMethod());
									iol.setProduct(plpd.getProduct());
									iol.setSizeDefinition(plpd.getSizeDefinition());
									iol.setFinishingMethod(plpd.getFinishingMethod());
									iol.setFixedAmount(false);
									iol.setDeliveryVariationID(idDevVar);
								}
								int normStockcurrent = -1;
								Date startDate = today;
								// The line's norm stock is the first positive value found starting
								// today and stepping one day back per pass while getDaysBetween
								// stays under 7; if none is positive, no norm stock is set and the
								// quantity uses the last value read.
								while(normStockcurrent <=0 && ABSUtil.getDaysBetween(today, startDate) < 7) {
									normStockcurrent = pdProductListPerDistributionPoint.getNormStockAmount(dp.getID(), plpd.getProduct().getID(), 
											plpd.getSizeDefinition().getID(), 
											plpd.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(startDate));
									startDate = ABSUtil.getDatePlusDays(startDate, -1);
								}
								if (normStockcurrent > 0) {
									 iol.setNormStockAmount(normStockcurrent);
								}
								
								// The quantity is the norm stock found above minus the clean
								// count, not the count date's norm stock used for the variation
								// amount.
								iol.setQuantity(normStockcurrent-count.getCleanCount());
								try {
									String description = pdProduct.getDescription(iol.getProduct().getID(), session.getCurrentLanguage().getID());
									iol.getProduct().addDescription(new DescriptionObject('X', null, description));
									pdInternetOrder.createLine(internetOrder.getID(), iol);
								}catch(Exception ex){
									ExceptionHandlerServer.addToLog(ex.getMessage());
								}
								// Variation and line are committed together per product, and
								// success sets createDelVar; an exception rolls back only this
								// product.
								Transaction.commit();
								createDelVar = true;
							}catch (Exception e) {
								Transaction.rollback();
								ExceptionHandlerServer.handle(e);
							}
						}
					}
					// With no variation written there is nothing to generate, so
					// STATUS_NOSTOCKEXISTS is returned.
					if (!createDelVar) {
						returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
						return returnValue;
					}
					
					ArrayList<DistributionPoint> distrPoint = new ArrayList<DistributionPoint>();
					distrPoint.add(dp);
					
					// The process unit and its plant are loaded, and the session's business unit
					// is switched to it before generation and not switched back here.
					if (buProcess != null) {
						pdBusinessUnit.load(buProcess);
					}
					if ( buProcess != null && buProcess.getPlant() != null) {
						pdPlant.load(buProcess.getPlant());
					}
					
					if (buProcess != null) {
						session.setBusinessUnit(buProcess);
					}
					
					// Generation runs for this single point and the delivery date, with the
					// current date and time; buProcess is non-null here because createDelVar is
					// only set after a business unit was found.
					ArrayList packNotes = Main.getBean(PackingNoteGenerator.class).generatePackingNotes(null, buProcess.getID(), 
							distrPoint, deliveryDateVar,
							new Date(System.currentTimeMillis()),
							new Time(System.currentTimeMillis()), 
							false,true,-1,false,false
						);
					
					if (packNotes == null || packNotes.size() <= 0) {
						returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
						return returnValue;
					} else {
						try {
							
							PackingNoteVO pnVO = null;
							// Only the first generated note is returned; it may come back as a
							// value object or as a PackingNote, which is converted.
							Object pn = packNotes.get(0);
							if (pn instanceof PackingNoteVO) {
								pnVO = (PackingNoteVO) pn;
							}else if (pn instanceof PackingNote) {
								pnVO = ((PackingNote) pn).createVO();
							}
							Stay stayContainer  = new Stay(AppServer.getInstance().getStayID(2, 10,session.getLocale()));
							// Unless the container is already in the target stay, it is moved
							// there: its unit and point become the last ones, the process unit
							// becomes current, the point is cleared, stay and timestamps are
							// updated and the note number recorded, then the change is stored with
							// a scan and committed.
							if (container.getStay().getID() != stayContainer.getID()) {
								container.setLastBusinessUnit(container.getBusinessUnit());
								container.setBusinessUnit(buProcess);
								container.setLastDistributionPoint(new DistributionPointLink(dp.getID()));
								container.setDistributionPoint(null);
								container.setPrevStay(container.getStay());
								container.setStay(stayContainer);
								container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
								container.setLastInScanDate(new Timestamp(System.currentTimeMillis()));
								// Days at the customer grow by the days between now and the last
								// out-scan, added only when an out-scan exists.
								if (container.getLastOutScanDate() != null) {
									container.setNumberOfDaysAtCustPrev(container.getNumberOfDaysAtCustPrev()
											+ ABSUtil.getDaysBetween(new Date(Calendar.getInstance().getTimeInMillis()),
													new Date(container.getLastOutScanDate().getTime())));
								}
								container.setLastNoteNumber(pnVO.getNoteNumber());
								pdContainer.store(container);
								// The scan is built from the current user session and created in
								// the same transaction as the container update.
								ContainerScan containerScan = container
										.makeScan(session.toUserSession(), 511L);
								pdContainerScan.create(containerScan);
								Transaction.commit();
							}
							//PackingNoteStruct
							Day d = null;
							try {
								d = new Day(ABSUtil.getABSDayOfWeek(deliveryDateVar));
								pdDay.loadInfo(d);
							}catch (Exception e) {
								ExceptionHandlerServer.handle(e);
							}
							Language language = buProcess.getPlant().getLanguage();
							long lgID = 0;
							try {
								lgID = HelperService.getIDByCode("LANGUAGES","CODE", "LANGUAGE_ID", "EN_US");
							}catch(Exception e) {
								ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
								lgID=0;
							}
							Language lg = null;
							if (lgID!= 0)
								 lg = new Language(lgID);
							else
								 lg = language;
							// The answer takes the note with lines ordered by packing sequence and
							// the point's stock lines without the allocation filter.
							returnValue.setPackingNote(getFromPackingNote(pnVO, dp.getID(), language, deliveryDateVar,(lg!=null ? d.getDescription(lg).getDescription() : "")));
							returnValue.setStockLevelsArray(pdProductListPerDistributionPoint.getStockLines(dp.getID(), processContainer.getCountDay(), plantID,false));
							returnValue.setStatusCode(STATUS_OK);
						}catch(Exception e) {
							// An error in this block rolls back and leaves STATUS_UNEXPECTED in
							// the result.
							Transaction.rollback();
							ExceptionHandlerServer.handle(e);
						}
					}
				}
			}catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				// Errors in the outer part of either path report STATUS_NOSTOCKEXISTS.
				returnValue.setStatusCode(STATUS_NOSTOCKEXISTS);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error exporting exchangecart assistant data to PDA!");
		}

		return returnValue;
	}
	/**
	 * Converts a packing note into the device structure. Each line's packing sequence is first
	 * overwritten with the sequence of the matching product, size and finishing method on the
	 * distribution point and committed, then the lines are reloaded sorted by packing sequence, so
	 * the device receives them in that order.
	 */
	private PackingNoteStruct getFromPackingNote(PackingNoteVO pn,long dpID,Language language,Date deliveryDate,String dayDelivery) throws ServerArchipelException {
		PackingNoteStruct pnStruct = new PackingNoteStruct();
		pnStruct.setPackingNoteID(pn.getID());
		pnStruct.setPackingNoteNumber(pn.getNoteNumber());
		Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(deliveryDate.getTime());
		SimpleDateFormat df = new java.text.SimpleDateFormat ("MM/dd/yyyy");
		// The delivery date is the given day name, a space and the date as MM/dd/yyyy; the
		// timestamp below uses MM/dd/yyyy HH:mm.
		pnStruct.setDeliveryDate(dayDelivery+" "+df.format(deliveryDate));
		df = new java.text.SimpleDateFormat ("MM/dd/yyyy HH:mm");
		pnStruct.setTimestamp(df.format(pn.getTimestamp()));
		try {
			ArrayList pnlLines = pdPackingNoteLine.loadAll(pn.getID());
			if (pnlLines != null && pnlLines.size() > 0 ) {
				for (Iterator it = pnlLines.iterator(); it.hasNext(); ) {
					PackingNoteLine pnline = (PackingNoteLine)it.next();
					pnline.setPackingSequence(pdProductListPerDistributionPoint
						.getSeqPLPDP_PDA(dpID,pnline.getProduct().getID(),
								pnline.getSizeDefinition().getID(),pnline.getFinishingMethod().getID()));
					
					pdPackingNoteLine.store(pnline);
				}
			}
			Transaction.commit();
			pnlLines = pdPackingNoteLine.loadAll(pn.getID(),
					" select packingnoteline_id     from packingnoteline  where packingnote_id = ? order by packingsequence");
			ArrayList pnlLinesStruct = new ArrayList();
			if (pnlLines != null && pnlLines.size() > 0 ) {
				for (Iterator it = pnlLines.iterator(); it.hasNext(); ) {
					PackingNoteLine pnline = (PackingNoteLine)it.next();
					PackingNoteLineStruct pnlLineStruct = new PackingNoteLineStruct();
					pnlLineStruct.setID(pnline.getID());
					pnlLineStruct.setFMCode(pnline.getFinishingMethod().getCode());
					// Descriptions in the requested language fall back to empty strings when
					// missing; codes are copied as they are.
					pnlLineStruct.setFMDescription(pnline.getFinishingMethod().getDescription(language) != null ? pnline.getFinishingMethod().getDescription(language).getDescription() :"");
					pnlLineStruct.setProductCode(pnline.getProduct().getCode());
					pnlLineStruct.setProductDescription(pnline.getProduct().getDescription(language) != null ? pnline.getProduct().getDescription(language).getDescription() : "");
					pnlLineStruct.setSizeCode(pnline.getSizeDefinition().getCode());
					pnlLineStruct.setSizeDescription(pnline.getSizeDefinition().getDescription(language) != null ? pnline.getSizeDefinition().getDescription(language).getDescription() :"");
					pnlLineStruct.setToBeDeliveredAmount(pnline.getToBeDeliveredAmount());
					try {
						pnlLineStruct.setPackingSeq(pnline.getPackingSequence());
					}catch(Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					}
					pnlLinesStruct.add(pnlLineStruct);
				}
				pnStruct.setPackingNoteLinesArray(pnlLinesStruct);
			}
		}catch(Exception ex) {
			// Any error rolls back uncommitted sequence updates and returns the structure filled
			// so far, possibly without lines.
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage()+" Error when fill pnlines !");
		}
		return pnStruct;
	}
	
	/**
	 * Orders packing note line structures by ascending packing sequence, equal sequences comparing
	 * as 0.
	 */
	protected static class MyPNLComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			PackingNoteLineStruct pnl1 = (PackingNoteLineStruct) o1;
			PackingNoteLineStruct pnl2 = (PackingNoteLineStruct) o2;
			
			if (pnl1.getPackingSeq() > pnl2.getPackingSeq()) {
				return 1;
			}else if(pnl1.getPackingSeq() < pnl2.getPackingSeq())
			{
				return -1;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Reads the plant's DEBUG_LEVEL setting and falls back to 0, with a log entry, when it cannot
	 * be read; importData4 stores the result in debugLevel.
	 */
	protected int getDebugLevel(Plant plant) {
		int debug_level = 0;
		try {
			debug_level = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_setting") + " DEBUG_LEVEL");
			debug_level = 0; //no debug
		}
		return debug_level;
	}
}
