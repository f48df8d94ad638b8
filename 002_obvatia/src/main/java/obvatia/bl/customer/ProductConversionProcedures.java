/*
 * Converts customers from a source product to a destination product, driven by conversion records
 * that still have status 0. convertProductsForCustomer loads those records and hands each one to
 * convertProductConversion. That method checks the record's mappings and then runs
 * convertProductsForOneCustomer for every customer it covers, committing or rolling back each
 * customer separately, and rolling everything back in a test run. For each source
 * product-list-per-customer line, the code finds or creates a destination line and copies prices.
 * It then moves either wearer inventory (product category 0) or distribution-point logistics (any
 * other category). The progress proxy, test-run flag, module and database switches and reason code
 * are run-wide fields set at the start of convertProductsForCustomer, so that method must run
 * first.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDPhaseOutCPL;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDPhaseOutWearerInventory;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean retrieval its own instance, which matters because every run
 * writes its state into the instance fields below.
 */
@Service
@Scope("prototype")
public class ProductConversionProcedures implements MethodObject {
	private static final String SPACE = " ";
	/**
	 * Indent levels for the progress log, one more tab for each level of nesting: customer, source
	 * line, destination line, then prices and logistics details.
	 */
	private static final String TAB = "\t";
	private static final String TAB2 = "\t\t";
	private static final String TAB3 = "\t\t\t";
	private static final String TAB4 = "\t\t\t\t";

	/**
	 * Passed to the progress logger as the name of the processing log file.
	 */
	private static final String PROCESSING_LOG_FILE_NAME = "ProductConversion";
	/**
	 * Price table names checked by checkPriceList, where each is paired with a price type number
	 * for getAllPrices and saveAllCustomerPrices: wash 1, rent 2, replacement 3, sales 4.
	 */
	private static final String PRICE_AND_DISCOUNT_CUSTOMERWASHPRICETABLE = "CUSTOMERWASHPRICE";
	private static final String PRICE_AND_DISCOUNT_CUSTOMERRENTPRICETABLE = "CUSTOMERRENTPRICE";
	private static final String PRICE_AND_DISCOUNT_CUSTOMERREPLACEMNTPRICETABLE = "CUSTOMERREPLACEMENTPRICE";
	private static final String PRICE_AND_DISCOUNT_CUSTOMERSALESPRICETABLE = "CUSTOMERSALESPRICE";

	private ABSResourceBundle res = null;
	/**
	 * Set per run from the MASTERACCOUNTMANAGEMENT module of the current plant. Combined with a
	 * customer contract usage of 1, it selects the stricter path, which never copies prices and
	 * fails when no destination line exists.
	 */
	private boolean hasMamModule;
	/**
	 * Captured when the instance is built, so locale and business unit come from the session that
	 * is current at that moment.
	 */
	private Session session = AppServer.getCurrentSession();

	/**
	 * Created in convertProductsForCustomer; until then the message helpers drop everything they
	 * are given.
	 */
	private ProxyCallbackProgressListenerWithLogger proxyPl = null;

	private IPDProductConversion pdProductConversion;
	private IPDProductConversionLine pdProductConversionLine;
	private IPDCustomer pdCustomer;
	private IPDProduct pdProduct;
	private IPDProductSize pdProductSize;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDWearerInventory pdWearerInventory;
	private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
	private IPDProductConvWrInventory pdProductConvWrInventory;
	private IPDProductConversionCPL pdProductConversionCPL;
	private IPDPhaseOutCPL pdPhaseOutCPL;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDPackingNote pdPackingNote;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	private IPDCustomerActivities pdCustomerActivities;

	/**
	 * Used only to format dates in log lines.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * True when the database code is SMG. It makes the reference date today, skips price copying
	 * on reused lines and forbids creating destination lines.
	 */
	private boolean isSMG;
	/**
	 * In a test run nothing is committed; the work of each conversion is rolled back at its end.
	 */
	private boolean testRun;
	/**
	 * Looked up once per conversion whose product category is not 0. Used as adjustment reason and
	 * reason code on the rental-quantity delivery variations.
	 */
	private ReasonCode reasonCodeForPhaseInOut;
	/**
	 * Value of the DELIVERYVARREASONCODE plant setting. When it is 0, the reason code on new
	 * rental-quantity variations stays null; it also stays 0 if reading the setting fails on a new
	 * instance.
	 */
	private int ssDeliveryVarReasonCode;

	/**
	 * Entry point: converts every conversion record with status 0, optionally narrowed to one
	 * customer and selection type, and reports progress through pl. Exceptions from the run go to
	 * ExceptionHandlerServer.handle, and the progress process is ended in every case once it was
	 * created.
	 */
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, boolean testRun,
			int customerSelection, long customerId) throws ServerArchipelException {
		this.testRun = testRun;

		res = ABSResourceBundle.getBundle("ProductConversionProcedures_Res", session.getLocale());

		hasMamModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
				"MASTERACCOUNTMANAGEMENT");

		// A failure to read the database code is only logged, and isSMG keeps its previous value
		// (false on a new instance).
		try {
			isSMG = "SMG".equals(AppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		// ssDeliveryVarReasonCode
		try {
			// A missing or unreadable setting is logged together with its name, and the field
			// keeps its prior value.
			ssDeliveryVarReasonCode = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"DELIVERYVARREASONCODE");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e,
					res.getString("msgErrSystemSetting") + " " + "DELIVERYVARREASONCODE");
		}

		try {
			proxyPl = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, PROCESSING_LOG_FILE_NAME, session);
			proxyPl.startProcess();

			showMessage(testRun ? res.getString("TestRun") : res.getString("FinalRun"));

			// Only records with STATUS 0 are picked; convertProductConversion sets status 1 on
			// success, so finished records drop out of later runs. A customerId of 0 or less means
			// all customers, with no selection filter.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("STATUS", 1, 0, 9);
			if (customerId > 0) {
				sc.addCondition("CUSTOMERLINK", 1, customerId, 9);
				sc.addCondition("CUSTOMERSELECTION", 1, customerSelection, 9);
			}
			ArrayList<ProductConversion> pcToConvert = pdProductConversion.getCollection(sc);
			// One bar unit per conversion plus one for the final summary, so 4 conversions give 5
			// units; the extra unit is stepped after the loop.
			proxyPl.setNoOfUnitsBar(pcToConvert != null ? pcToConvert.size() + 1 : 1);

			if (pcToConvert == null || pcToConvert.size() == 0) {
				showMessage(res.getString("msgNoData"));
				return;
			}

			int noOfCustomersConverted = 0;
			ProductConversion pc = null;

			// The count sums converted customers over all conversions, so a customer covered by
			// two conversions is counted twice.
			for (Iterator<ProductConversion> it = pcToConvert.iterator(); it.hasNext();) {
				pc = (ProductConversion) it.next();
				noOfCustomersConverted += convertProductConversion(pc);
				it.remove();
				proxyPl.incrementBar();
			}

			showMessage(res.getString("msgNoOfCustoemrs") + " " + noOfCustomersConverted);

			proxyPl.incrementBar();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			if (proxyPl != null) {
				proxyPl.endProcess(session);
			}
		}
	}

	/**
	 * Runs one conversion record across all customers it covers and returns how many converted.
	 * The record must have at least one size mapping and one finishing-method mapping, and no
	 * wearer override flagged with multiple finishing methods. For a product category other than 0
	 * it also needs a phase-in/out reason code. Any failed check returns 0 before anything is
	 * written.
	 */
	private int convertProductConversion(ProductConversion pcToConvert) throws ServerArchipelException {
		Customer selectionCustomer = pcToConvert.getCustomer();
		pdCustomer.loadCustomerShortInfo(selectionCustomer);

		pdProduct.loadInfo(pcToConvert.getDestinationProduct());

		String selectionTypeStr = "";
		// Selection types 1 and 2 have their own label keys; any other value is reported with the
		// customer label.
		switch (pcToConvert.getCustomerSelection()) {
		case 1:
			selectionTypeStr = res.getString("debtor");
			break;
		case 2:
			selectionTypeStr = res.getString("masterAccount");
			break;
		default:
			selectionTypeStr = res.getString("customer");
			break;
		}

		showMessage(SPACE);
		showMessage(selectionTypeStr + SPACE + selectionCustomer.getNumber() + SPACE + selectionCustomer.getName());
		showMessage(res.getString("sourceProduct") + SPACE + pcToConvert.getSourceProduct().getCode());
		showMessage(res.getString("destinationProduct") + SPACE + pcToConvert.getDestinationProduct().getCode());
		showMessage(res.getString("StartDate") + SPACE + sdf.format(pcToConvert.getStartDate()));
		showMessage(SPACE);

		// The selection customer and type expand into the actual customers to convert. An empty
		// result returns 0 and leaves the record's status unchanged.
		ArrayList customers = pdCustomer.getCustomersForProductConversion(pcToConvert.getCustomer().getID(),
				pcToConvert.getCustomerSelection());
		if (customers == null || customers.size() == 0) {
			showMessage(res.getString("NoCustomersFound"));
			return 0;
		}

		// The size, finishing-method and wearer-override checks below read the record after this
		// load.
		pdProductConversion.load(pcToConvert);
		if (pcToConvert.getAllProductConversionSizes() == null || pcToConvert.getAllProductConversionSizes().size() == 0) {
			showErrorMessage(res.getString("NoSizesFound"));
			return 0;
		}
		if (pcToConvert.getAllProductConversionFMs() == null || pcToConvert.getAllProductConversionFMs().size() == 0) {
			showErrorMessage(res.getString("NoFinishingMethodsFound"));
			return 0;
		}

		// Any single wearer override reporting more than one finishing method aborts the whole
		// conversion, not just that customer.
		if (pcToConvert.getAllProductConversionWearerInventories() != null
				&& pcToConvert.getAllProductConversionWearerInventories().size() > 0) {
			for (Iterator it = pcToConvert.getAllProductConversionWearerInventories().iterator(); it.hasNext();) {
				ProductConvWrInventory pcw = (ProductConvWrInventory) it.next();
				if (pcw.isFoundMultipleFM()) {
					showErrorMessage(res.getString("msgMultipleFM") + " for wearer "
							+ pcw.getDtoWearerInfo().getWearerNumber() + " .");
					return 0;
				}
			}
		}

		// The reason code is only needed for the distribution-point path, which runs for product
		// categories other than 0.
		if (pcToConvert.getProductCategory() != 0) {
			reasonCodeForPhaseInOut = getReasonCodeForPhaseInOut();
			if (reasonCodeForPhaseInOut == null) {
				showErrorMessage(res.getString("msgReasonCodeForPhaseInOutNotFound"));
				return 0;
			}
		}

		int noOfCustomersConverted = 0;
		Customer cust = null;
		// Each customer is a unit of its own: success commits, while failure or an exception rolls
		// back only that customer, so earlier customers keep their changes. Exceptions are logged
		// and shown but do not stop the loop.
		for (Iterator itCust = customers.iterator(); itCust.hasNext();) {
			cust = (Customer) itCust.next();
			boolean b = false;
			try {
				b = convertProductsForOneCustomer(cust, pcToConvert);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				String str = ex.getMessage();
				// An exception without a usable message is reported with the generic error text.
				if (str == null || str.trim().equals("")) {
					str = res.getString("msgError");
				}
				showErrorMessage(TAB + str);

				b = false;
			}

			// In a test run nothing is committed or rolled back here. The work of all customers
			// stays open and is undone by the single rollback after the loop.
			if (b) {
				noOfCustomersConverted++;
				if (!testRun) {
					Transaction.commit();
				}
			} else if (!testRun) {
				Transaction.rollback();
			}

			itCust.remove();
		}

		// Status 1 is stored only in a final run with at least one converted customer. If every
		// customer failed, the record stays at status 0 and is picked up again next run.
		if (noOfCustomersConverted > 0 && !testRun) {
			pcToConvert.setStatus(1);
			pdProductConversion.storeInfo(pcToConvert);

			Transaction.commit();

		} else if (testRun) {
			Transaction.rollback();
		}

		return noOfCustomersConverted;
	}

	/**
	 * Converts one customer and returns true on success; false makes the caller roll this customer
	 * back. Source lines are read for the source product at the conversion start date. A line with
	 * the size-star definition is handled as one line for the whole product, and the other lines
	 * are mapped size by size. When every line succeeds, any older phase-out conversion for this
	 * customer and source product is pointed at this conversion.
	 */
	private boolean convertProductsForOneCustomer(Customer cust, ProductConversion pcToConvert)
			throws ServerArchipelException {
		showMessage(res.getString("ProcessingCustomer") + SPACE + cust.getNumber() + SPACE + cust.getName());

		ArrayList sourcePlpcList = null;
		ProductListPerCustomer sourcePlpc = null;
		ProductListPerCustomer destPlpc = null;

		sourcePlpcList = pdProductListPerCustomer.getCollectionForProductConversion(cust.getID(),
				pcToConvert.getSourceProduct().getID(), -1L, -1L, pcToConvert.getStartDate());
		if (sourcePlpcList == null || sourcePlpcList.size() == 0) {
			showErrorMessage(TAB + res.getString("msgNoActivePlpcFound"));
			return false;
		}

		// SMG databases convert as of today and others as of the conversion start date. The
		// reference date drives destination-line lookups and the active date of new lines and
		// wearer inventory.
		Date referenceDate = pcToConvert.getStartDate();
		if (isSMG) {
			referenceDate = new Date(System.currentTimeMillis());
		}

		ProductConversionSize pcSize = null;
		SizeDefinition destSize = null;
		FinishingMethod destFm = null;
		ProductConversionFM pcFm = null;

		// Whether the destination product has the size-star definition decides how a star source
		// line is handled: it maps onto one star destination line, or it is spread over all size
		// mappings.
		boolean existsSizeStarForDestProduct = pdProductSize.existsProductSize(pcToConvert.getDestinationProduct().getID(),
				pdSizeDefinition.getSizeStarID());

		// Set only when a star destination line is reused. Later size lines converted to that same
		// finishing method then skip wearer inventory that processAllWearerInvetoryLines already
		// moved.
		boolean existsSizeStarDestinationPLPC = false;
		long sizeStarFinishingMethodOfDestination = -1;

		// The comparator ranks the line carrying the size-star definition ahead of every other
		// line, so the star line sorts to the front. The loop below relies on the star line being
		// seen first, because it records
		// existsSizeStarDestinationPLPC and sizeStarFinishingMethodOfDestination, which later
		// lines read to skip wearer inventory that was already converted.
		Collections.sort(sourcePlpcList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				try {
					boolean star1 = ((ProductListPerCustomer) o1).getSizeDefinition().getID() == pdSizeDefinition.getSizeStarID();
					boolean star2 = ((ProductListPerCustomer) o2).getSizeDefinition().getID() == pdSizeDefinition.getSizeStarID();
					if (star1 != star2) {
						return star1 ? -1 : 1;
					}
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}

				return 0;
			}
		});

		for (Iterator sourcePlpcIt = sourcePlpcList.iterator(); sourcePlpcIt.hasNext();) {
			sourcePlpc = (ProductListPerCustomer) sourcePlpcIt.next();

			showMessage(TAB + res.getString("SourcePLPC") + SPACE + res.getString("msgSize") + SPACE
					+ sourcePlpc.getSizeDefinition().getCode() + "," + SPACE + res.getString("FinishingMethod") + SPACE
					+ sourcePlpc.getFinishingMethod().getCode() + "," + SPACE + res.getString("DateActive") + SPACE
					+ sdf.format(sourcePlpc.getDateActive()));

			// A finishing method without a mapping converts to itself, so destFm is then the
			// source line's own method.
			pcFm = findProductConversionFM(pcToConvert.getAllProductConversionFMs(), sourcePlpc.getFinishingMethod());
			if (pcFm != null) {
				destFm = pcFm.getDestinationFM();
			} else {
				destFm = sourcePlpc.getFinishingMethod();
			}

			// Star source line: converts star to star when the destination has a star size, and is
			// otherwise spread over every size mapping by processAllProductConversionSizes.
			if (sourcePlpc.getSizeDefinition().getID() == pdSizeDefinition.getSizeStarID()) {
				if (existsSizeStarForDestProduct) {
					showMessage(TAB2 + res.getString("SourceSize") + SPACE + sourcePlpc.getSizeDefinition().getCode()
							+ "," + SPACE + res.getString("DestinationSize") + SPACE
							+ sourcePlpc.getSizeDefinition().getCode());
					showMessage(TAB2 + res.getString("SourceFinishingMethod") + SPACE
							+ sourcePlpc.getFinishingMethod().getCode() + "," + SPACE
							+ res.getString("DestinationFinishingMethod") + SPACE + destFm.getCode());

					destPlpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, cust.getID(),
							pcToConvert.getDestinationProduct().getID(), pdSizeDefinition.getSizeStarID(), destFm.getID(),
							-1, true, false);
					if (destPlpc != null) {
						existsSizeStarDestinationPLPC = true;
						sizeStarFinishingMethodOfDestination = destPlpc.getFinishingMethod().getID();
						showMessage(TAB3 + res.getString("msgReusePlpc"));
						// Both branches create the conversion line and move wearer inventory. Only
						// the non-MAM branch copies prices, and only outside SMG.
						if (hasMamModule && cust.getContractUsage() == 1) {
							this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

							processAllWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
									destPlpc.getFinishingMethod(), destPlpc.getEmblemTemplate(), referenceDate);

						} else {
							this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);
							if (!isSMG) {
								this.checkPriceList(cust, sourcePlpc, destPlpc, pcToConvert);
							}

							processAllWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
									destPlpc.getFinishingMethod(), destPlpc.getEmblemTemplate(), referenceDate);
						}

						// A destination emblem template set on the conversion replaces the reused
						// line's template when the two differ, and the line is stored again.
						if (pcToConvert.getDestinationEmblemTemplate() != null
								&& !pcToConvert.getDestinationEmblemTemplate().equals(destPlpc.getEmblemTemplate())) {
							destPlpc.setEmblemTemplate(pcToConvert.getDestinationEmblemTemplate());
							pdProductListPerCustomer.store(destPlpc);
						}

					} else {
						// A missing destination line fails the whole customer on the MAM contract
						// path and on SMG; only in other cases is a new line created.
						if (hasMamModule && cust.getContractUsage() == 1) {
							showErrorMessage(TAB3 + res.getString("msgNoActivePlpcFoundDest1"));
							return false;
						} else if (isSMG) {
							showErrorMessage(TAB3 + res.getString("msgNoActivePlpcFoundDest2"));
							return false;

						}

						destPlpc = createDestinationPlpc(sourcePlpc, pcToConvert, sourcePlpc.getSizeDefinition(),
								destFm, referenceDate);

						this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

						this.checkPriceList(cust, sourcePlpc, destPlpc, pcToConvert);

						processAllWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
								destPlpc.getFinishingMethod(), destPlpc.getEmblemTemplate(), referenceDate);
					}

				} else {
					processAllProductConversionSizes(cust, pcToConvert, sourcePlpc, destFm, referenceDate);
				}

				// Star lines never fall through to the per-size handling below.
				continue;
			}

			// A size without a mapping converts to the same size definition.
			pcSize = findProductConversionSize(pcToConvert.getAllProductConversionSizes(),
					sourcePlpc.getSizeDefinition());
			if (pcSize != null) {
				destSize = pcSize.getDestinationSizeDefinition();
			} else {
				destSize = sourcePlpc.getSizeDefinition();
			}
			showMessage(TAB2 + res.getString("SourceSize") + SPACE + sourcePlpc.getSizeDefinition().getCode() + ","
					+ SPACE + res.getString("DestinationSize") + SPACE + destSize.getCode());

			showMessage(TAB2 + res.getString("SourceFinishingMethod") + SPACE
					+ sourcePlpc.getFinishingMethod().getCode() + "," + SPACE
					+ res.getString("DestinationFinishingMethod") + SPACE + destFm.getCode());

			// The lookup tries the mapped size first. If the destination product has a star size,
			// it falls back to the destination star line: for example, source M mapped to L with
			// no L line reuses the star line.
			destPlpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, cust.getID(),
					pcToConvert.getDestinationProduct().getID(), destSize.getID(), destFm.getID(), -1, true, false);

			if (destPlpc == null && existsSizeStarForDestProduct) {
				destPlpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, cust.getID(),
						pcToConvert.getDestinationProduct().getID(), pdSizeDefinition.getSizeStarID(), destFm.getID(),
						-1, true, false);
			}

			if (destPlpc != null) {
				showMessage(TAB3 + res.getString("msgReusePlpc"));
				if (hasMamModule && cust.getContractUsage() == 1) {
					this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

					// Wearer inventory is skipped only when a reused star destination line already
					// moved it to this same finishing method; a different finishing method still
					// needs its own pass.
					if (!existsSizeStarDestinationPLPC
							|| destPlpc.getFinishingMethod().getID() != sizeStarFinishingMethodOfDestination) {
						processWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
								destPlpc.getFinishingMethod(), pcSize, destPlpc.getEmblemTemplate(), referenceDate);
					}

					// Called for every size line; the method returns at once for product category
					// 0.
					processConsumptionPointLogistics(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
							destPlpc.getFinishingMethod(), pcSize, destPlpc);
				} else {
					this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

					if (!isSMG) {
						this.checkPriceList(cust, sourcePlpc, destPlpc, pcToConvert);
					}

					if (!existsSizeStarDestinationPLPC
							|| destPlpc.getFinishingMethod().getID() != sizeStarFinishingMethodOfDestination) {
						processWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
								destPlpc.getFinishingMethod(), pcSize, destPlpc.getEmblemTemplate(), referenceDate);
					}

					processConsumptionPointLogistics(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
							destPlpc.getFinishingMethod(), pcSize, destPlpc);
				}

				if (pcToConvert.getDestinationEmblemTemplate() != null
						&& !pcToConvert.getDestinationEmblemTemplate().equals(destPlpc.getEmblemTemplate())) {
					destPlpc.setEmblemTemplate(pcToConvert.getDestinationEmblemTemplate());
					pdProductListPerCustomer.store(destPlpc);
				}

			} else {
				if (hasMamModule && cust.getContractUsage() == 1) {
					showErrorMessage(TAB3 + res.getString("msgNoActivePlpcFoundDest1"));
					return false;
				} else if (isSMG) {
					showErrorMessage(TAB3 + res.getString("msgNoActivePlpcFoundDest2"));
					return false;

				}

				destPlpc = createDestinationPlpc(sourcePlpc, pcToConvert, destSize, destFm, referenceDate);

				this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

				this.checkPriceList(cust, sourcePlpc, destPlpc, pcToConvert);

				if (!existsSizeStarDestinationPLPC
						|| destPlpc.getFinishingMethod().getID() != sizeStarFinishingMethodOfDestination) {
					processWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
							destPlpc.getFinishingMethod(), pcSize, destPlpc.getEmblemTemplate(), referenceDate);
				}

				processConsumptionPointLogistics(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
						destPlpc.getFinishingMethod(), pcSize, destPlpc);
			}
		}

		// Reached only when every source line succeeded, because any earlier false return skips
		// it.
		checkForPhaseOutProducts(cust.getID(), pcToConvert.getID(), pcToConvert.getSourceProduct().getID());

		return true;
	}

	/**
	 * Returns the first size mapping whose source size ID equals that of sourceSize. Returns null
	 * when the list is null, empty or has no match, and callers then keep the source size.
	 */
	private ProductConversionSize findProductConversionSize(ArrayList allSizes, SizeDefinition sourceSize) {
		ProductConversionSize size = null;

		if (allSizes != null && allSizes.size() > 0) {
			ProductConversionSize pcs = null;

			for (Iterator it = allSizes.iterator(); it.hasNext() && size == null;) {
				pcs = (ProductConversionSize) it.next();

				if (pcs.getSourceSizeDefinition().getID() == sourceSize.getID()) {
					return pcs;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first finishing-method mapping whose source method ID matches, or null, in which
	 * case callers keep the source method.
	 */
	private ProductConversionFM findProductConversionFM(ArrayList allFMs, FinishingMethod sourceFM) {
		if (allFMs != null && allFMs.size() > 0) {
			ProductConversionFM pcfm = null;

			for (Iterator it = allFMs.iterator(); it.hasNext();) {
				pcfm = (ProductConversionFM) it.next();

				if (pcfm.getSourceFM().getID() == sourceFM.getID()) {
					return pcfm;
				}
			}
		}

		return null;
	}

	/**
	 * Spreads a star source line over every size mapping when the destination product has no star
	 * size. Each mapping's destination size gets a reused or new destination line plus a
	 * conversion line. On the MAM contract path, a missing line only skips that mapping instead of
	 * failing the customer.
	 */
	private void processAllProductConversionSizes(Customer cust, ProductConversion pcToConvert,
			ProductListPerCustomer sourcePlpc, FinishingMethod destFm, Date referenceDate)
			throws ServerArchipelException {
		ProductConversionSize pcs = null;
		ProductListPerCustomer destPlpc = null;

		HashMap destSizes = new HashMap();

		for (Iterator itSize = pcToConvert.getAllProductConversionSizes().iterator(); itSize.hasNext();) {
			pcs = (ProductConversionSize) itSize.next();

			// Loads both size definitions so their codes can be shown in the log line below.
			pdSizeDefinition.loadInfo(pcs.getSourceSizeDefinition());
			pdSizeDefinition.loadInfo(pcs.getDestinationSizeDefinition());

			showMessage(TAB2 + res.getString("SourceSize") + SPACE + pcs.getSourceSizeDefinition().getCode() + ","
					+ SPACE + res.getString("DestinationSize") + SPACE + pcs.getDestinationSizeDefinition().getCode());
			showMessage(TAB2 + res.getString("SourceFinishingMethod") + SPACE
					+ sourcePlpc.getFinishingMethod().getCode() + "," + SPACE
					+ res.getString("DestinationFinishingMethod") + SPACE + destFm.getCode());

			destPlpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, cust.getID(),
					pcToConvert.getDestinationProduct().getID(), pcs.getDestinationSizeDefinition().getID(),
					destFm.getID(), -1, true, false);
			if (destPlpc != null) {
				showMessage(TAB3 + res.getString("msgReusePlpc"));
				this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

				// On reuse, wearer inventory runs once per destination size: destSizes remembers
				// the sizes already done, so if S and M both map to L, only the first mapping
				// moves inventory. Mappings whose source size is itself the star size are skipped
				// here.
				if (sourcePlpc.getSizeDefinition().getID() == pdSizeDefinition.getSizeStarID()
						&& pcs.getSourceSizeDefinition().getID() != pdSizeDefinition.getSizeStarID()
						&& !destSizes.containsKey(destPlpc.getSizeDefinition().getID())) {
					processWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
							destPlpc.getFinishingMethod(), pcs, destPlpc.getEmblemTemplate(), referenceDate);
					destSizes.put(destPlpc.getSizeDefinition().getID(), true);
				}

			} else {
				if (hasMamModule && cust.getContractUsage() == 1) {
					showErrorMessage(TAB3 + res.getString("msgNoActivePlpcFoundDest1"));
					continue;
				}

				destPlpc = createDestinationPlpc(sourcePlpc, pcToConvert, pcs.getDestinationSizeDefinition(), destFm,
						referenceDate);

				this.createProductConversionLine(pcToConvert, sourcePlpc, destPlpc);

				this.checkPriceList(cust, sourcePlpc, destPlpc, pcToConvert);

				// Newly created destination lines always get prices and wearer inventory, without
				// the destSizes check.
				processWearerInvetoryLines(cust, pcToConvert, sourcePlpc.getFinishingMethod(),
						destPlpc.getFinishingMethod(), pcs, destPlpc.getEmblemTemplate(), referenceDate);
			}
		}
	}

	/**
	 * Copies the source line's customer prices to the destination, table by table, and only into
	 * tables where the destination has no prices yet. Wash and rent prices are keyed by the line
	 * and saved against destPlpc. Sales and replacement prices are keyed by customer, product and
	 * size, so they are re-pointed to the destination product and size and saved without a line.
	 */
	private void checkPriceList(Customer cust, ProductListPerCustomer sourcePlpc,
			ProductListPerCustomer destPlpc, ProductConversion pcToConvert) throws ServerArchipelException {
		String priceTable;
		ArrayList prices;

		// The MAM contract path never converts prices, whichever caller reaches it.
		if (hasMamModule && cust.getContractUsage() == 1) {
			return;
		}

		priceTable = pdProductConversion.checkCustomerPriceForPlpc(PRICE_AND_DISCOUNT_CUSTOMERWASHPRICETABLE,
				destPlpc.getID(), true);

		prices = null;

		PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

		// A null table name means the destination line has no wash prices yet, so the source wash
		// prices are copied.
		if (priceTable == null) {
			prices = pdProductConversion.getAllPrices(1, sourcePlpc.getID(), -1L, -1L, -1L);
			if (prices != null && prices.size() > 0) {
				pdPrices.saveAllCustomerPrices(1, destPlpc, prices);
				showMessage(TAB4 + prices.size() + SPACE + res.getString("WashPrices") + SPACE
						+ res.getString("converted"));
			} else {
				showMessage(TAB4 + res.getString("msgNoWashPrices"));
			}
		}

		priceTable = pdProductConversion.checkCustomerPriceForPlpc(PRICE_AND_DISCOUNT_CUSTOMERRENTPRICETABLE,
				destPlpc.getID(), true);

		if (priceTable == null) {
			prices = pdProductConversion.getAllPrices(2, sourcePlpc.getID(), -1L, -1L, -1L);
			if (prices != null && prices.size() > 0) {
				pdPrices.saveAllCustomerPrices(2, destPlpc, prices);
				showMessage(TAB4 + prices.size() + SPACE + res.getString("RentPrices") + SPACE
						+ res.getString("converted"));
			} else {
				showMessage(TAB4 + res.getString("msgNoRentPrices"));
			}
		}

		priceTable = pdProductConversion.checkCustomerPriceForProductSize(PRICE_AND_DISCOUNT_CUSTOMERSALESPRICETABLE,
				cust.getID(), destPlpc.getProduct().getID(), destPlpc.getSizeDefinition().getID(), true);

		if (priceTable == null) {
			prices = pdProductConversion.getAllPrices(4, -1L, cust.getID(),
					sourcePlpc.getProduct().getID(), sourcePlpc.getSizeDefinition().getID());
			if (prices != null && prices.size() > 0) {
				CustomerSalesPrice gp = null;
				// Product and size of each loaded sales price are switched to the destination
				// before saving.
				for (Iterator priceIt = prices.iterator(); priceIt.hasNext();) {
					gp = (CustomerSalesPrice) priceIt.next();
					gp.setProduct(destPlpc.getProduct());
					gp.setSizeDefinition(destPlpc.getSizeDefinition());
				}

				pdPrices.saveAllCustomerPrices(4, null, prices);
				showMessage(TAB4 + prices.size() + SPACE + res.getString("SalesPrices") + SPACE
						+ res.getString("converted"));
			} else {
				showMessage(TAB4 + res.getString("msgNoSalesPrices"));
			}
		}

		priceTable = pdProductConversion.checkCustomerPriceForProductSize(
				PRICE_AND_DISCOUNT_CUSTOMERREPLACEMNTPRICETABLE, cust.getID(), destPlpc.getProduct().getID(),
				destPlpc.getSizeDefinition().getID(), true);

		if (priceTable == null) {
			prices = pdProductConversion.getAllPrices(3, -1L, cust.getID(),
					sourcePlpc.getProduct().getID(), sourcePlpc.getSizeDefinition().getID());
			if (prices != null && prices.size() > 0) {
				CustomerReplacementPrice gp = null;
				for (Iterator priceIt = prices.iterator(); priceIt.hasNext();) {
					gp = (CustomerReplacementPrice) priceIt.next();
					gp.setProduct(destPlpc.getProduct());
					gp.setSizeDefinition(destPlpc.getSizeDefinition());
				}

				pdPrices.saveAllCustomerPrices(3, null, prices);
				showMessage(TAB4 + prices.size() + SPACE + res.getString("ReplacementPrices") + SPACE
						+ res.getString("converted"));
			} else {
				showMessage(TAB4 + res.getString("msgNoReplacementPrices"));
			}
		} else {
			showMessage(TAB4 + res.getString("msgPricesFoundForDestinationPLPC") + SPACE
					+ res.getString("msgNoPricesConverted"));
		}
	}

	/**
	 * For product category 0 only, runs processWearerInvetoryLines once per size mapping with the
	 * star line's finishing methods. This way a reused or new star destination line picks up
	 * wearer inventory for every mapped size.
	 */
	private void processAllWearerInvetoryLines(Customer cust, ProductConversion pcToConvert, FinishingMethod sourceFm,
			FinishingMethod destFm, EmblemTemplate plpcEmblemTemplate, Date referenceDate)
			throws ServerArchipelException {
		if (pcToConvert.getProductCategory() != 0) {
			return;
		}

		ProductConversionSize pcs;
		for (Iterator pcsIt = pcToConvert.getAllProductConversionSizes().iterator(); pcsIt.hasNext();) {
			pcs = (ProductConversionSize) pcsIt.next();

			processWearerInvetoryLines(cust, pcToConvert, sourceFm, destFm, pcs, plpcEmblemTemplate, referenceDate);
		}
	}

	/**
	 * For product category 0, moves each wearer's inventory for one source size and finishing
	 * method to the destination product. For every source inventory it reuses or creates the
	 * wearer's destination inventory, then records the phase-out link between the two.
	 */
	private void processWearerInvetoryLines(Customer cust, ProductConversion pcToConvert, FinishingMethod sourceFm,
			FinishingMethod destFm, ProductConversionSize pcs, EmblemTemplate plpcEmblemTemplate, Date referenceDate)
			throws ServerArchipelException {

		if (pcToConvert.getProductCategory() != 0) {
			return;
		}

		ArrayList sourceWearerInventories = pdWearerInventory.getAllInventoriesForProductConversion(cust.getID(),
				pcToConvert.getSourceProduct().getID(), pcs.getSourceSizeDefinition().getID(), sourceFm.getID(), -1L);

		if (sourceWearerInventories == null || sourceWearerInventories.size() <= 0) {
			return;
		}

		ArrayList hlpArray = null;
		WearerInventory sourceWi = null;
		WearerInventory destWi = null;
		for (Iterator itWi = sourceWearerInventories.iterator(); itWi.hasNext();) {
			sourceWi = (WearerInventory) itWi.next();
			// An optional per-wearer override for this conversion can set the destination size and
			// emblem template.
			ProductConvWrInventory pcwi = pdProductConvWrInventory.getUnique(pcToConvert.getID(), sourceWi.getID());

			// The destination lookup uses the same wearer employment, so each wearer's source
			// inventory maps onto that wearer's own destination row; only the first match is used.
			hlpArray = pdWearerInventory.getAllInventoriesForProductConversion(cust.getID(),
					pcToConvert.getDestinationProduct().getID(),
					pcwi != null && pcwi.getDestinationWiSizeDefinition() != null
							? pcwi.getDestinationWiSizeDefinition().getID()
							: pcs.getDestinationSizeDefinition().getID(),
					destFm.getID(), sourceWi.getWearerEmployment().getID());
			destWi = null;
			if (hlpArray != null && hlpArray.size() > 0) {
				destWi = (WearerInventory) hlpArray.get(0);
			}

			boolean wiCreated = false;

			// The emblem comes from the wearer override if set, otherwise from the conversion's
			// destination emblem, which may be null.
			EmblemTemplate emblemTemplate = pcwi != null && pcwi.getDestinationWiEmblemTemplate() != null
					? pcwi.getDestinationWiEmblemTemplate()
					: pcToConvert.getDestinationEmblemTemplate();

			if (destWi != null) {
				boolean shouldUpdateWi = false;

				// An existing destination that is not active on the reference date is reactivated.
				// With reference 01-03, an active date of 15-03, or an inactive date of 01-03 or
				// earlier, both reset it to run from 01-03 to the max date.
				if ((ABSUtil.compareSQLDates(destWi.getDateActive(), referenceDate) > 0)
						|| (ABSUtil.compareSQLDates(referenceDate, destWi.getDateInActive()) >= 0)) {
					destWi.setDateActive(referenceDate);
					destWi.setDateInActive(ABSUtil.getABSMaxDate());
					shouldUpdateWi = true;
				}

				// The emblem is replaced only while the destination still carries the line's
				// template (a missing template counts as -1 on both sides), so a wearer-specific
				// emblem is kept.
				long destPlpcEtId = plpcEmblemTemplate == null ? -1 : plpcEmblemTemplate.getID();
				long wearerInvEtId = destWi.getEmblemTemplate() == null ? -1 : destWi.getEmblemTemplate().getID();
				if (destPlpcEtId == wearerInvEtId && emblemTemplate != null) {
					destWi.setEmblemTemplate(emblemTemplate);
					shouldUpdateWi = true;
				}

				if (shouldUpdateWi) {
					pdWearerInventory.store(destWi);
				}

			} else {
				// A new destination falls back to the line's emblem when neither the override nor
				// the conversion sets one.
				if (emblemTemplate == null) {
					emblemTemplate = plpcEmblemTemplate;
				}
				destWi = (WearerInventory) sourceWi.makeCopy();
				destWi.setProduct(pcToConvert.getDestinationProduct());
				destWi.setSizeDefinition(pcwi != null && pcwi.getDestinationWiSizeDefinition() != null
						? pcwi.getDestinationWiSizeDefinition()
						: pcs.getDestinationSizeDefinition());
				destWi.setEmblemTemplate(emblemTemplate);
				destWi.setFinishingMethod(destFm);

				// Quantities and counters are reset so the new inventory starts empty; the
				// inactive date is kept from the source.
				destWi.setMaxInventory(0);
				destWi.setMaxFreeOfCharge(0);
				destWi.setFreeOfChargerQty(0);
				destWi.setCircInventory(0);
				destWi.setChangesPerWeek(0);
				destWi.setDateActive(referenceDate);
				destWi.setDateInActive(sourceWi.getDateInActive());
				destWi.setReturnedQty(0);
				destWi.setQtyToBeReturnedReplacement(0);
				destWi.setQtyToBeReturnedDecreaseMax(0);

				// If an equal row already exists, its ID is taken and the object is reloaded from
				// it.
				try {
					destWi.setID(pdWearerInventory.create(destWi, false));
					wiCreated = true;
				} catch (UniqueConstrainedException e) {
					long id = pdWearerInventory.getUnique(destWi);
					destWi.setID(id);
					pdWearerInventory.loadInfo(destWi);
				}
			}

			// Links the source inventory ID to its destination and size mapping; when a link
			// already exists for the source, it is updated instead.
			PhaseOutWearerInventory powi = new PhaseOutWearerInventory(sourceWi.getID());
			powi.setPhaseInWearerInventory(destWi);
			powi.setProductConversionSize(pcs);

			try {
				pdPhaseOutWearerInventory.create(powi);
			} catch (UniqueConstrainedException e) {
				pdPhaseOutWearerInventory.store(powi);
			}
			String wearerMsg = res.getString("WearerEmployment") + SPACE
					+ sourceWi.getWearerEmployment().getWearer().getWearerNumber() + SPACE + "/" + SPACE
					+ sourceWi.getWearerEmployment().getSequenceNumber();
			showMessage(TAB3 + wearerMsg + SPACE
					+ (wiCreated ? res.getString("msgCreatedNewWearerInventory") + SPACE : "")
					+ res.getString("DateActive") + SPACE + sdf.format(destWi.getDateActive()));

			hlpArray = null;
			itWi.remove();
		}
	}

	/**
	 * For product categories other than 0, moves distribution-point logistics. For each source
	 * line per distribution point, it finds or copies the destination line and links the two as
	 * phase-out. It then moves the standard delivery line, carries over pending delivery
	 * variations and handles the new rental quantity.
	 */
	private void processConsumptionPointLogistics(Customer cust, ProductConversion pcToConvert,
			FinishingMethod sourceFm, FinishingMethod destFm, ProductConversionSize pcs,
			ProductListPerCustomer destProdListPerCust) throws ServerArchipelException {
		if (pcToConvert.getProductCategory() == 0) {
			return;
		}

		ArrayList<ProductListPerDistributionPoint> sourcePLDPs = pdProductListPerDistributionPoint.loadAllForProductConversion(
				pcToConvert.getID(), cust.getID(), pcToConvert.getSourceProduct().getID(),
				pcs.getSourceSizeDefinition().getID(), sourceFm.getID());

		if (sourcePLDPs == null || sourcePLDPs.size() <= 0) {
			return;
		}

		for (ProductListPerDistributionPoint sourcePLDP : sourcePLDPs) {

			// Packing notes still in progress after the start date only produce warnings; the
			// conversion goes on.
			checkExistingPackingNotesForPhaseOutProduct(pcToConvert, sourceFm, pcs, sourcePLDP);

			boolean destPLDPCreated = false;

			ProductListPerDistributionPoint destPLDP = pdProductListPerDistributionPoint.getUnique(
					sourcePLDP.getDistributionPoint().getID(), pcToConvert.getDestinationProduct().getID(),
					pcs.getDestinationSizeDefinition().getID(), destFm.getID());
			if (destPLDP == null) {
				destPLDP = (ProductListPerDistributionPoint) sourcePLDP.makeCopy();
				destPLDP.setProduct(pcToConvert.getDestinationProduct());
				destPLDP.setSizeDefinition(pcs.getDestinationSizeDefinition());
				destPLDP.setFinishingMethod(destFm);

				// A new line goes to the end of the distribution point's sequence: a highest
				// sequence of 7 gives 8, stored as a short.
				int seq = pdProductListPerDistributionPoint
						.getMaxSequenceForDistributionPoint(sourcePLDP.getDistributionPoint().getID()) + 1;
				destPLDP.setCountSequence((short) seq);

				try {
					destPLDP.setID(pdProductListPerDistributionPoint.create(destPLDP, false));
					destPLDPCreated = true;
				} catch (UniqueConstrainedException e) {
					long id = pdProductListPerDistributionPoint.getUnique(destPLDP);
					destPLDP.setID(id);
					pdProductListPerDistributionPoint.loadInfo(destPLDP);
				}
			}

			PhaseOutCPL phaseOutCPL = new PhaseOutCPL(sourcePLDP.getID());
			phaseOutCPL.setPhaseInPLDP(destPLDP);

			// An existing phase-out record for the source line is reloaded and pointed at the
			// destination; otherwise a new one is created.
			if (pdPhaseOutCPL.existsPhaseOutCPL(sourcePLDP.getID())) {
				pdPhaseOutCPL.load(phaseOutCPL);
				phaseOutCPL.setPhaseInPLDP(destPLDP);
				pdPhaseOutCPL.store(phaseOutCPL);
			} else {
				pdPhaseOutCPL.create(phaseOutCPL);
			}

			// The source delivery line in effect at the conversion start date; without one, no
			// delivery line is moved.
			StandardDeliveryLine sourceSDL = pdStandardDeliveryLine.getStandardDeliveryLine(sourcePLDP.getID(),
					pcToConvert.getStartDate(), false);

			boolean destSDLCreated = false;
			StandardDeliveryLine destSDL = null;

			if (sourceSDL != null) {
				Date conversionStartDateForSDL = null;
				try {
					// The destination starts at the later of the conversion start and the source
					// line's active date: start 01-03 and active 10-03 give 10-03. If the
					// comparison throws, the conversion start is used.
					conversionStartDateForSDL = ABSUtil.getMaxDate(pcToConvert.getStartDate(), sourceSDL.getDateActive());
				} catch (Exception e) {
					conversionStartDateForSDL = pcToConvert.getStartDate();
				}

				destSDL = pdStandardDeliveryLine.getStandardDeliveryLine(destPLDP.getID(),
						pcToConvert.getStartDate(), true);
				if (destSDL == null) {
					destSDL = (StandardDeliveryLine) sourceSDL.makeCopy();
					destSDL.setProductListPerDistrPoint(destPLDP);
					destSDL.setProductListPerCustomer(destProdListPerCust);

					destSDL.setDateActive(conversionStartDateForSDL);
					destSDL.setDateInactive(sourceSDL.getDateInactive());

					destSDL.setAllAmounts(sourceSDL.getAllAmounts());
					destSDL.setTemporaryDeliveryStops(sourceSDL.getTemporaryDeliveryStops());

					try {
						destSDL.setID(pdStandardDeliveryLine.create(destSDL, false));
						destSDLCreated = true;
					} catch (UniqueConstrainedException e) {
						long id = pdStandardDeliveryLine.getUnique(destSDL);
						destSDL.setID(id);
						pdStandardDeliveryLine.loadInfo(destSDL);
					}
				}

				// The source delivery lines get their inactive date from
				// conversionStartDateForSDL, the same date the destination line starts.
				pdStandardDeliveryLine.updateDateInactiveOnStandardDeliveryLines(sourcePLDP.getID(),
						pcToConvert.getStartDate(), true, conversionStartDateForSDL);
			}

			String msgCpl = res.getString("DepartmentDistributionPoint") + SPACE
					+ sourcePLDP.getDistributionPoint().getDepartment().getNumber() + SPACE + "/" + SPACE
					+ sourcePLDP.getDistributionPoint().getDistributionPointNumber();
			showMessage(TAB3 + msgCpl);

			if (destPLDPCreated) {
				showMessage(TAB4 + res.getString("msgCreatedNewPLDP"));
			}

			// When no source delivery line exists, destSDL stays null and no date is shown.
			if (destSDL != null) {
				String dateActiveAsString = sdf.format(destSDL.getDateActive());
				if (destSDLCreated) {
					showMessage(
							TAB4 + res.getString("msgCreatedNewSDL") + SPACE + res.getString("DateActive") + SPACE + dateActiveAsString);
				} else {
					showMessage(TAB4 + res.getString("DateActiveDestSDL") + SPACE + dateActiveAsString);
				}
			}

			int numberDVsForPhaseOutProduct = processDVsForPhaseOutProduct(pcToConvert, sourceFm, destFm, pcs, sourcePLDP);
			if (numberDVsForPhaseOutProduct > 0) {
				showMessage(TAB4 + res.getString("msgFound") + SPACE + numberDVsForPhaseOutProduct + SPACE
						+ res.getString("msgDVsForPhaseOutProduct"));
			}

			boolean DVsForPhaseInProductCreated = false;

			// An existing conversion record for this conversion and source line supplies the new
			// rental quantity. When none exists, one is created and no variations are made, so the
			// log reports none created.
			ProductConversionCPL productConversionCPL = pdProductConversionCPL.getUnique(pcToConvert.getID(),
					sourcePLDP.getID());
			if (productConversionCPL != null) {
				DVsForPhaseInProductCreated = createDVsForPhaseInProductForNewRQA(pcToConvert, destFm, pcs, sourcePLDP,
						productConversionCPL);
			} else {
				addProductConversionCPL(pcToConvert, sourcePLDP);
			}

			if (DVsForPhaseInProductCreated) {
				showMessage(TAB4 + res.getString("msgCreatedDVsForPhaseInProduct"));
			} else {
				showMessage(TAB4 + res.getString("msgNotCreatedDVsForPhaseInProduct"));
			}
		}
	}

	/**
	 * Copies each not-yet-processed delivery variation of the phase-out product at this
	 * distribution point, from the start date on, to the destination product, size and finishing
	 * method. Source variations are flagged processed unless their origin is 1. Returns the number
	 * of source variations found, including those with origin 1.
	 */
	public int processDVsForPhaseOutProduct(ProductConversion pcToConvert, FinishingMethod sourceFm,
			FinishingMethod destFm, ProductConversionSize pcs, ProductListPerDistributionPoint sourcePLDP)
			throws ServerArchipelException {

		ArrayList<DeliveryVariations> dvsForPhaseOutProduct = pdDeliveryVariations.getNotProcessedDeliveryVariationsForConversion(
				sourcePLDP.getDistributionPoint().getID(), pcToConvert.getSourceProduct().getID(),
				pcs.getSourceSizeDefinition().getID(), sourceFm.getID(), pcToConvert.getStartDate());

		if (dvsForPhaseOutProduct == null || dvsForPhaseOutProduct.size() == 0) {
			return 0;
		}

		for (DeliveryVariations dv : dvsForPhaseOutProduct) {
			if (dv.getOrigin() != 1) {
				pdDeliveryVariations.updateColumn("DELIVERYVARIATIONS", "PROCESSED", dv.getID(), "Y");
			}

			DeliveryVariations dvForPhaseInProduct = new DeliveryVariations();
			dvForPhaseInProduct.setDistributionPoint(sourcePLDP.getDistributionPoint());
			dvForPhaseInProduct.setProduct(pcToConvert.getDestinationProduct());
			dvForPhaseInProduct.setSizeDefinition(pcs.getDestinationSizeDefinition());
			dvForPhaseInProduct.setFinishingMethod(destFm);
			dvForPhaseInProduct.setOrigin(dv.getOrigin());
			dvForPhaseInProduct.setDeliveryDate(dv.getDeliveryDate());
			dvForPhaseInProduct.setAmount(dv.getAmount());
			dvForPhaseInProduct.setReference(dv.getReference());
			dvForPhaseInProduct.setUpdateRentQty(dv.isUpdateRentQty());
			dvForPhaseInProduct.setAdjustmentReason(dv.getAdjustmentReason());
			dvForPhaseInProduct.setReasonCode(dv.getReasonCode());
			dvForPhaseInProduct.setAddToExistingPN(dv.isAddToExistingPN());
			dvForPhaseInProduct.setProductConversionCPL(dv.getProductConversionCPL());
			dvForPhaseInProduct.setCauseNote(dv.getCauseNote());
			dvForPhaseInProduct.setChargeStartDate(dv.getChargeStartDate());
			dvForPhaseInProduct.setEndDate(dv.getEndDate());
			dvForPhaseInProduct.setFixedAmount(dv.isFixedAmount());
			dvForPhaseInProduct.setWebOrderLine(dv.getWebOrderLine());

			try {
				pdDeliveryVariations.create(dvForPhaseInProduct);
			} catch (UniqueConstrainedException ex) {
				int amountR = dvForPhaseInProduct.getAmount();
				long id = pdDeliveryVariations.getUnique(dvForPhaseInProduct);
				dvForPhaseInProduct.setID(id);
				dvForPhaseInProduct.setAmount(dvForPhaseInProduct.getAmount() + amountR);
				pdDeliveryVariations.store(dvForPhaseInProduct);
			}

		}

		return dvsForPhaseOutProduct.size();
	}

	/**
	 * When the record's new rental quantity is above 0, writes two origin 3 variations for the
	 * destination on the start date. The first has plus the quantity, is flagged to update the
	 * rental quantity and carries the phase-in/out reason; the second has minus the quantity
	 * without those. A quantity of 12 gives +12 and -12. Returns true only when they were written.
	 */
	private boolean createDVsForPhaseInProductForNewRQA(ProductConversion pcToConvert, FinishingMethod destFm,
			ProductConversionSize pcs, ProductListPerDistributionPoint sourcePLDP, ProductConversionCPL productConversionCPL)
			throws ServerArchipelException {
		boolean DVsForPhaseInProductCreated = false;

		if (productConversionCPL.getNewRentalQuantity() > 0) {
			DeliveryVariations dvRqaForPhaseInProduct = new DeliveryVariations();
			dvRqaForPhaseInProduct.setDistributionPoint(sourcePLDP.getDistributionPoint());
			dvRqaForPhaseInProduct.setProduct(pcToConvert.getDestinationProduct());
			dvRqaForPhaseInProduct.setSizeDefinition(pcs.getDestinationSizeDefinition());
			dvRqaForPhaseInProduct.setFinishingMethod(destFm);
			dvRqaForPhaseInProduct.setOrigin(3);
			dvRqaForPhaseInProduct.setDeliveryDate(pcToConvert.getStartDate());
			dvRqaForPhaseInProduct.setAmount(productConversionCPL.getNewRentalQuantity());

			String reference = res.getString("Conversion");
			// The reference is cut to 15 characters, so a 20-character text keeps its first 15.
			dvRqaForPhaseInProduct.setReference(reference.length() <= 15 ? reference : reference.substring(0, 15));
			dvRqaForPhaseInProduct.setUpdateRentQty(true);
			dvRqaForPhaseInProduct.setAdjustmentReason(reasonCodeForPhaseInOut);
			// The reason code is set only when the DELIVERYVARREASONCODE setting is not 0; the
			// adjustment reason is set in every case.
			dvRqaForPhaseInProduct.setReasonCode(ssDeliveryVarReasonCode == 0 ? null : reasonCodeForPhaseInOut);
			dvRqaForPhaseInProduct.setProductConversionCPL(productConversionCPL);

			try {
				pdDeliveryVariations.create(dvRqaForPhaseInProduct);
			} catch (UniqueConstrainedException ex) {
				int amountR = dvRqaForPhaseInProduct.getAmount();
				long id = pdDeliveryVariations.getUnique(dvRqaForPhaseInProduct);
				dvRqaForPhaseInProduct.setID(id);
				dvRqaForPhaseInProduct.setAmount(dvRqaForPhaseInProduct.getAmount() + amountR);
				pdDeliveryVariations.store(dvRqaForPhaseInProduct);
			}

			// The same object is reused for the offsetting line, with the amount negated and the
			// flags cleared.
			dvRqaForPhaseInProduct.setAmount(-productConversionCPL.getNewRentalQuantity());
			dvRqaForPhaseInProduct.setUpdateRentQty(false);
			dvRqaForPhaseInProduct.setAdjustmentReason(null);
			dvRqaForPhaseInProduct.setReasonCode(null);

			try {
				pdDeliveryVariations.create(dvRqaForPhaseInProduct);
			} catch (UniqueConstrainedException ex) {
				int amountR = dvRqaForPhaseInProduct.getAmount();
				long id = pdDeliveryVariations.getUnique(dvRqaForPhaseInProduct);
				dvRqaForPhaseInProduct.setID(id);
				dvRqaForPhaseInProduct.setAmount(dvRqaForPhaseInProduct.getAmount() + amountR);
				pdDeliveryVariations.store(dvRqaForPhaseInProduct);
			}

			DVsForPhaseInProductCreated = true;
		}
		return DVsForPhaseInProductCreated;
	}

	/**
	 * Records that this conversion touched this source line per distribution point. A failure is
	 * shown and logged but not rethrown, so the customer can still count as converted.
	 */
	public void addProductConversionCPL(ProductConversion pcToConvert,
			ProductListPerDistributionPoint sourcePLDP) {

		ProductConversionCPL newProductConversionCPL = new ProductConversionCPL();
		newProductConversionCPL.setDbFlag('I');
		newProductConversionCPL.setProductConversion(pcToConvert);
		newProductConversionCPL.setProductListPerDistributionPoint(sourcePLDP);

		try {
			pdProductConversionCPL.create(newProductConversionCPL);
		} catch (Exception e) {
			showErrorMessage(res.getString("msgCannotCreatePCCPL"));
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgCannotCreatePCCPL"));
		}
	}

	private void checkExistingPackingNotesForPhaseOutProduct(ProductConversion pcToConvert, FinishingMethod sourceFm,
			ProductConversionSize pcs, ProductListPerDistributionPoint sourcePLDP) throws ServerArchipelException {

		ArrayList<PackingNote> packingNotesInProgress = pdPackingNote.getNotesInProgressAfterDate(
				sourcePLDP.getDistributionPoint().getID(), pcToConvert.getStartDate(),
				pcToConvert.getSourceProduct().getID(), pcs.getSourceSizeDefinition().getID(), sourceFm.getID());

		if (packingNotesInProgress.size() > 0) {
			showWarningMessage(TAB3 + res.getString("msgPNExistsForPhaseOutProduct"));
			for (PackingNote pn : packingNotesInProgress) {
				showWarningMessage(TAB3 + res.getString("PackingNote") + SPACE + pn.getNoteNumber()
						+ SPACE + res.getString("DeliveryDate") + SPACE
						+ sdf.format(pn.getDeliveryDate()));
			}
		}
	}

	/**
	 * Finds a reason code flagged for phase-in/out products. When none exists, the fallback -1
	 * fails the above-0 test and null is returned, which stops the conversion in
	 * convertProductConversion.
	 */
	private ReasonCode getReasonCodeForPhaseInOut() throws ServerArchipelException {
		String sqlStatement = "select reasoncode_id from reasoncode where 1 = 1";
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("phaseinoutproducts", 1, true, 9);
		long reasonCodeId = ABSUtil.toLong(pdProductConversion.selectOneColumnGeneric(sqlStatement, sc), -1L);
		return reasonCodeId > 0 ? new ReasonCode(reasonCodeId) : null;
	}

	/**
	 * If an earlier phase-out conversion exists for this customer and source product (ID above 0),
	 * it is pointed at the new conversion.
	 */
	private void checkForPhaseOutProducts(long customerId, long newPhaseOutProductConversionId, long newSourceProductId)
			throws ServerArchipelException {

		long oldPhaseOutProductConversionId = pdProductConversion.getPhaseOutProductConversion(customerId,
				newSourceProductId);

		if (oldPhaseOutProductConversionId > 0) {
			showMessage(TAB + res.getString("msgUpdatePhaseOutProducts"));
			pdProductConversion.updatePhaseOutProductConversion(oldPhaseOutProductConversionId,
					newPhaseOutProductConversionId);
		}

	}

	/**
	 * Stores the pair of source and destination line under the conversion and returns it with its
	 * new ID.
	 */
	private ProductConversionLine createProductConversionLine(ProductConversion productConversion,
			ProductListPerCustomer sourcePlpc, ProductListPerCustomer destPlpc) throws ServerArchipelException {
		ProductConversionLine pcl = new ProductConversionLine();
		pcl.setDbFlag('I');
		pcl.setProductConversion(productConversion);
		pcl.setSourcePLPC(sourcePlpc);
		pcl.setDestinationPLPC(destPlpc);
		long id = pdProductConversionLine.create(pcl);
		pcl.setID(id);

		return pcl;
	}

	/**
	 * Builds a destination line from a copy of the source line. Product-derived attributes come
	 * from the destination product, and returned quantity, soil weight and remark are reset. The
	 * line runs from the reference date until the next active line with the same product, size and
	 * finishing method starts, or until the max date if there is none. Returns null if creating
	 * its product group and activities fails.
	 */
	private ProductListPerCustomer createDestinationPlpc(ProductListPerCustomer sourcePlpc,
			ProductConversion pcToConvert, SizeDefinition destinationSize, FinishingMethod destFinishingMethod,
			Date referenceDate) throws ServerArchipelException {
		showMessage(TAB3 + "Create new PLPC: Finishing Method: " + destFinishingMethod.getCode());

		ProductListPerCustomer destPlpc = (ProductListPerCustomer) sourcePlpc.makeCopy();
		destPlpc.setProduct(pcToConvert.getDestinationProduct());
		destPlpc.setSizeDefinition(destinationSize);
		destPlpc.setFinishingMethod(destFinishingMethod);
		destPlpc.setSoilCountMethod(pcToConvert.getDestinationProduct().getSoilCountMethod());

		destPlpc.setWashProcess(pcToConvert.getDestinationProduct().getWashingProcess());
		destPlpc.setEANNumber(pcToConvert.getDestinationProduct().getEANNumber());
		destPlpc.setFinishingCode(pcToConvert.getDestinationProduct().getFinishingCode());
		destPlpc.setMaxWashes(pcToConvert.getDestinationProduct().getMaxWashes());

		destPlpc.setQuantityReturned(0);
		destPlpc.setSoilWeight(0.);
		destPlpc.setRemark(null);

		Date startDate = referenceDate;
		Date endDate = ABSUtil.getABSMaxDate();
		Date maxEndDate = pdProductListPerCustomer.getStartDateForNextActivePlpc(destPlpc.getCustomerID(),
				destPlpc.getProduct().getID(), destPlpc.getSizeDefinition().getID(),
				destPlpc.getFinishingMethod().getID(), referenceDate);

		if (maxEndDate != null) {
			endDate = maxEndDate;
		}

		destPlpc.setDateActive(startDate);
		destPlpc.setDateInactive(endDate);

		// The stored line, with its ID set, is what createProductGroupAndCustomerActivitiesForPlpc
		// receives next.
		destPlpc.setID(pdProductListPerCustomer.create(destPlpc));

		try {
			createProductGroupAndCustomerActivitiesForPlpc(destPlpc);
		} catch (Exception ex) {
			destPlpc = null;
			ExceptionHandlerServer.handle(ex);
		}

		return destPlpc;
	}

	/**
	 * Creates the product group and customer activities for a new destination line. It throws when
	 * no business unit activity exists afterwards, which makes createDestinationPlpc return null.
	 */
	public void createProductGroupAndCustomerActivitiesForPlpc(ProductListPerCustomer destPlpc)
			throws Exception {
		pdProductGroupPerCustomer.createProductGroupForDestinationPLPC(destPlpc, AppServer.getCurrentSysUserID());
		pdCustomerActivities.createCustomerActivitiesForDestinationPLPC(destPlpc, AppServer.getCurrentSysUserID());
		boolean buActivityExists = pdProductGroupPerCustomer.doesBusinessUnitActivityExists(destPlpc);
		if (!buActivityExists) {
			throw new ServerArchipelException(res.getString("msgNoInvBU"));
		}

	}

	/**
	 * Messages sent before proxyPl is set are dropped; the other two helpers behave the same way
	 * for errors and warnings.
	 */
	private void showMessage(String msg) {
		if (proxyPl != null) {
			proxyPl.setMessage(msg);
		}
	}

	private void showErrorMessage(String msg) {
		if (proxyPl != null) {
			proxyPl.setErrorMessage(msg);
		}
	}

	private void showWarningMessage(String msg) {
		if (proxyPl != null) {
			proxyPl.setWarningMessage(msg);
		}
	}

}
