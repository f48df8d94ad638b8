package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Class for doing selection of products and sizes on different supplier
 * 
 */
@Service
@Scope("prototype")
public class SelectPurchaseRequisitionAlternativeSupplierProcessing implements MethodObject {

	private Session session = AppServer.getCurrentSession();
	private ABSResourceBundle res;

	private IPDPurchaseRequisition pdPurchaseRequisition;
	private IPDAggSupplierProductSize pdAggSupplierProductSize;
	private IPDBackOrderRequisitionWOL pdBackOrderRequisitionWOL;
	private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
	private IPDBackOrderExecutionWOLE pdBackOrderExecutionWOLE;
	private IPDBackOrderRequisitionWOLE pdBackOrderRequisitionWOLE;


	private static final int LOG_CREATED = 0;
	private static final int LOG_UPDATED = 1;
	private static final int LOG_SKIPPED_MANUAL_PREQ = 2;
	private static final int LOG_SKIPPED_NO_SUPPLIER_PRODUCT = 3;
	private static final int LOG_SKIPPED_ALREADY_EXISTS = 4;
	private static final int LOG_SKIPPED_SAME_SUPPLIER = 5;

	private static final String SPACE = " ";
	private static final String NEWLINE = "\r\n";

	private static final String PROCESSING_FILE_NAME = "SelectPurchaseRequisitionAlternativeSupplier";

	private BufferedWriter logProcessing = null;
	private static String lastLogMask = "";

	IPurchaseRequisitionPriceFinder priceFinder;

	@PostConstruct
	private void initialize() {
		priceFinder = PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();
		res = ABSResourceBundle.getBundle("PurchaseRequisition_Res",
				ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	}

	/**
	 * Method for selecting articles on different supplier
	 * 
	 * @param pl                   - Callback object
	 * @param purchaseRequisitions - Selected purchase requisitions
	 * @param supplier             - Alternative supplier
	 * @throws ServerArchipelException
	 */
	public void selectPurchaseRequisitionAlternativeSupplier(CallbackObject pl,
			List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		// Flow: filter into buckets, create the new requisitions, then log each group that was
		// skipped. Every outcome is written to a timestamped log file as well as to the progress
		// listener.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();

			Path path = createLogFile(PROCESSING_FILE_NAME);
			logProcessing = Files.newBufferedWriter(path, Charset.defaultCharset());

			Map<Integer, ArrayList<PurchaseRequisition>> result = filterPurchaseRequisitions(proxyPL,
					purchaseRequisitions, supplier);

			ArrayList<PurchaseRequisition> purchaseRequisitionsToBeCreated = result.get(LOG_CREATED);
			ArrayList<PurchaseRequisition> skippedPREQManual = result.get(LOG_SKIPPED_MANUAL_PREQ);
			ArrayList<PurchaseRequisition> skippedPREQNoSupplierProduct = result.get(LOG_SKIPPED_NO_SUPPLIER_PRODUCT);
			ArrayList<PurchaseRequisition> skippedPREQAlreadyExist = result.get(LOG_SKIPPED_ALREADY_EXISTS);
			ArrayList<PurchaseRequisition> skippedPREQSameSupplier = result.get(LOG_SKIPPED_SAME_SUPPLIER);

			// The bar counts only created and skipped requisitions, because updates were already
			// done during filtering.
			proxyPL.setNoOfSubunitsBar(purchaseRequisitionsToBeCreated.size() + skippedPREQManual.size()
					+ skippedPREQNoSupplierProduct.size() + skippedPREQAlreadyExist.size()
					+ skippedPREQSameSupplier.size());

			for (PurchaseRequisition pr : purchaseRequisitionsToBeCreated) {
				createPurchaseRequisition(proxyPL, pr, supplier);
			}

			if (!skippedPREQManual.isEmpty()) {
				displaySkippedPurchaseRequisitions(proxyPL, skippedPREQManual, LOG_SKIPPED_MANUAL_PREQ);
			}

			if (!skippedPREQNoSupplierProduct.isEmpty()) {
				displaySkippedPurchaseRequisitions(proxyPL, skippedPREQNoSupplierProduct,
						LOG_SKIPPED_NO_SUPPLIER_PRODUCT);
			}

			if (!skippedPREQAlreadyExist.isEmpty()) {
				displaySkippedPurchaseRequisitions(proxyPL, skippedPREQAlreadyExist, LOG_SKIPPED_ALREADY_EXISTS);
			}

			if (!skippedPREQSameSupplier.isEmpty()) {
				displaySkippedPurchaseRequisitions(proxyPL, skippedPREQSameSupplier, LOG_SKIPPED_SAME_SUPPLIER);
			}

		} catch (ProcessCancelledException ex) {

			// A cancel returns quietly, and the finally block still closes the log and ends the
			// process.
			return;

		} catch (RecordChangedException rcex) {
			String msg = res.getString("recChanged");
			if (rcex.getPOUpdateInfo() != null) {
				String sysUserName = AppServer.getInstance().getSysUserName(rcex.getPOUpdateInfo().getSystemUserID());
				String timeStr = "" + new Date(rcex.getPOUpdateInfo().getTimestamp().getTime());
				msg += " " + res.getString("recChangedBy") + " " + sysUserName + " " + res.getString("recChangedAt")
						+ " " + timeStr;
			}
			ExceptionHandlerServer.handleWithLogOnly(rcex, msg);
			showErrorMessage(proxyPL, msg);
			return;

		} catch (ResourceBusyException rbe) {
			proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage2") + rbe.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(rbe,
					res.getString("Select_PurchaseRequisition_AlternativeSupplier"));
			return;

		} catch (Exception ex) {
			proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage1") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex,
					res.getString("Select_PurchaseRequisition_AlternativeSupplier"));
			return;

		} finally {
			// The log is closed and the process is ended on every path, including errors.
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}

			proxyPL.endProcess(session);
		}

	}

	/**
	 * Filter purchase requisitions based on selected supplier
	 * 
	 * @param proxyPL              - Callback object
	 * @param purchaseRequisitions - Purchase requisitions for selected articles by
	 *                             user
	 * @param supplier             - Alternative supplier
	 * @return - Filtered purchase requisitions which will be based on supplier
	 *         defined for selected articles
	 * @throws ServerArchipelException
	 */
	private Map<Integer, ArrayList<PurchaseRequisition>> filterPurchaseRequisitions(
			ProxyCallbackProgressListener proxyPL, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier)
			throws ServerArchipelException {
		ArrayList<PurchaseRequisition> purchaseRequisitionsToBeCreated = new ArrayList<PurchaseRequisition>();
		ArrayList<PurchaseRequisition> skippedPREQManual = new ArrayList<PurchaseRequisition>();
		ArrayList<PurchaseRequisition> skippedPREQNoSupplierProduct = new ArrayList<PurchaseRequisition>();
		ArrayList<PurchaseRequisition> skippedPREQAlreadyExist = new ArrayList<PurchaseRequisition>();
		ArrayList<PurchaseRequisition> skippedPREQSameSupplier = new ArrayList<PurchaseRequisition>();
		Map<Integer, ArrayList<PurchaseRequisition>> result = new HashMap<Integer, ArrayList<PurchaseRequisition>>();

		for (PurchaseRequisition pr : purchaseRequisitions) {
			// Rules are applied in order, and the first one that matches decides the bucket. A
			// requisition already on the target supplier is never checked for quantity or product.
			if (pr.getSupplier().getID() == supplier.getID()) {
				skippedPREQSameSupplier.add(pr);
				continue;
			}

			// A requested quantity of zero counts as a manually entered requisition and is not
			// moved.
			if (pr.getQtyRequested() == 0) {
				skippedPREQManual.add(pr);
				continue;
			}

			long newSupplierProductSizeID = pdAggSupplierProductSize.getAggSupplierProductSizesForSupplier(
					supplier.getID(), pr.getProduct().getID(), pr.getSizeDefinition().getID());

			// Article cannot be ordered from selected supplier
			if (newSupplierProductSizeID <= 0 && supplier.getSupplierType() == 0) {
				skippedPREQNoSupplierProduct.add(pr);
				continue;
			}

			// Without a supplier product the requisition keeps no product size link
			if (newSupplierProductSizeID > 0) {
				// This mutates the caller's requisition, and the later copy and the lookup for an
				// existing requisition rely on it.
				pr.setAggSupplierProductSize(new AggSupplierProductSize(newSupplierProductSizeID));
			} else {
				pr.setAggSupplierProductSize(null);
			}

			filterPurchaseRequisitionsWithSupplierProduct(proxyPL, purchaseRequisitionsToBeCreated,
					skippedPREQAlreadyExist, pr, supplier);

		}

		result.put(LOG_CREATED, purchaseRequisitionsToBeCreated);
		result.put(LOG_SKIPPED_MANUAL_PREQ, skippedPREQManual);
		result.put(LOG_SKIPPED_NO_SUPPLIER_PRODUCT, skippedPREQNoSupplierProduct);
		result.put(LOG_SKIPPED_ALREADY_EXISTS, skippedPREQAlreadyExist);
		result.put(LOG_SKIPPED_SAME_SUPPLIER, skippedPREQSameSupplier);

		return result;
	}

	/**
	 * Decide whether the requisition for the alternative supplier is created,
	 * merged into an already existing one or skipped.
	 * 
	 * @param proxyPL                         - Callback object
	 * @param purchaseRequisitionsToBeCreated
	 * @param skippedPREQAlreadyExist
	 * @param pr                              - Selected purchase requisitions by
	 *                                        supplier
	 * @param supplier                        - Alternative supplier
	 * 
	 * @throws ServerArchipelException
	 */
	private void filterPurchaseRequisitionsWithSupplierProduct(ProxyCallbackProgressListener proxyPL,
			ArrayList<PurchaseRequisition> purchaseRequisitionsToBeCreated,
			ArrayList<PurchaseRequisition> skippedPREQAlreadyExist, PurchaseRequisition pr, Supplier supplier)
			throws ServerArchipelException {
		PurchaseRequisition alreadyExistingPREQ = getAlreadyExistingPREQ(pr, supplier);

		// ID 0 or below means no match was found, because the lookup returns a blank requisition.
		// A match with the requisition itself is treated as a new creation and not as a merge.
		if (alreadyExistingPREQ.getID() > 0 && alreadyExistingPREQ.getID() != pr.getID()) {
			// Merging into another user's requisition needs the override privilege, shown by the
			// flag value 1.
			if (alreadyExistingPREQ.getCreationUser() != session.getSysUserProfile().getID()
					&& session.getSysUserProfile().getOverridePreqOtherUsers() != 1) {
				// skip it - it is made by someone else without privilege to override
				skippedPREQAlreadyExist.add(pr);
			} else {
				// The update runs right away during filtering, before the progress bar size is
				// set, while creations wait until after filtering.
				updatePurchaseRequisition(proxyPL, alreadyExistingPREQ, pr, supplier);
			}
		} else {
			purchaseRequisitionsToBeCreated.add(pr);
		}

	}

	/**
	 * Get already existing purchase requisition.
	 * 
	 * @param pr       - Selected purchase requisition
	 * @param supplier - Alternative supplier
	 * @return Already existing purchase requisitions
	 * @throws ServerArchipelException
	 */
	private PurchaseRequisition getAlreadyExistingPREQ(PurchaseRequisition pr, Supplier supplier)
			throws ServerArchipelException {
		PurchaseRequisition alreadyExistingPREQ = new PurchaseRequisition();
		SelectionCriteria sc = new SelectionCriteria();
		// Candidates are limited to the same stock room. Matching then relies on equals of a copy
		// whose supplier is replaced by the target supplier.
		sc.addCondition("stockRoom", 1, Long.valueOf(pr.getStockRoom().getID()), 9);

		ArrayList<PurchaseRequisition> existingPREQList = pdPurchaseRequisition.getExistingPurchaseRequisitionsWOL(sc);

		PurchaseRequisition purchaseRequisitionClone = (PurchaseRequisition) pr.makeCopy();
		purchaseRequisitionClone.setSupplier(supplier);

		int index = existingPREQList.indexOf(purchaseRequisitionClone);
		if (index >= 0) {
			alreadyExistingPREQ = existingPREQList.get(index);
		}
		return alreadyExistingPREQ;
	}

	/**
	 * Create new purchase requisition based on selected supplier and article
	 * 
	 * @param proxyPL  - Callback object
	 * @param pr       - Selected purchase requisition
	 * @param supplier - Alternative supplier
	 * @throws ServerArchipelException
	 */
	private void createPurchaseRequisition(ProxyCallbackProgressListener proxyPL, PurchaseRequisition pr,
			Supplier supplier) throws ServerArchipelException {
		PurchaseRequisition newPurchaseRequisition = (PurchaseRequisition) pr.makeCopy();
		// ID -1 marks an unsaved record. Supplier-specific terms, prices and quantities are reset
		// so they are filled again for the new supplier.
		newPurchaseRequisition.setID(-1);
		newPurchaseRequisition.setSupplier(supplier);
		newPurchaseRequisition.setQtyCalculated(0);
		newPurchaseRequisition.setQtyToOrder(0);
		newPurchaseRequisition.setExpectedDeliveryDate(ABSUtil.getABSMaxDate());
		newPurchaseRequisition.setSupplierOrderingTerms(null);
		newPurchaseRequisition.setSupplierPriceTerms(null);
		newPurchaseRequisition.setPurchasePrice(0);
		newPurchaseRequisition.setCodeUniquelyBySupplier(0);
		newPurchaseRequisition.setPreWashBySupplier(0);
		newPurchaseRequisition.setSupplierdeliverydays(1);
		newPurchaseRequisition.setRecalcNeeded(1);

		// With a product size, terms, quantities and price come from the supplier product. Without
		// one, type-1 suppliers take the requested quantity as is and inherit the prewash and
		// unique coding flags.
		if (newPurchaseRequisition.getAggSupplierProductSize() != null) { // null when the supplier has no product size
			fillSuplierProductSizeInfo(newPurchaseRequisition);
		} else {
			if (newPurchaseRequisition.getPreWash() == 1
					&& newPurchaseRequisition.getSupplier().getSupplierType() == 1) {
				newPurchaseRequisition.setPreWashBySupplier(1);
			}

			if (newPurchaseRequisition.isCodeUniquely()
					&& newPurchaseRequisition.getSupplier().getSupplierType() == 1) {
				newPurchaseRequisition.setCodeUniquelyBySupplier(1);
			}

			if (newPurchaseRequisition.getSupplier().getSupplierType() == 1) {
				newPurchaseRequisition.setQtyToOrder(newPurchaseRequisition.getQtyRequested());
				newPurchaseRequisition.setQtyCalculated(newPurchaseRequisition.getQtyRequested());
			}
		}

		long newPurchaseRequisitionID = pdPurchaseRequisition.create(newPurchaseRequisition);
		writeLog(proxyPL, LOG_CREATED, newPurchaseRequisitionID);

		// The linked executions are moved before the source requisition is removed, because they
		// are looked up by its ID.
		processBOEWOLLinkedToPREQ(pr, supplier, newPurchaseRequisitionID);
		processBOEWOLELinkedToPREQ(pr, supplier, newPurchaseRequisitionID);

		pdPurchaseRequisition.remove(pr.getID());
	}

	/**
	 * Update already existing purchase requisition
	 * 
	 * @param proxyPL      - Callback object
	 * @param existingPREQ - Already existing purchase requisition
	 * @param pr           - Selected purchase requisition by user
	 * @param supplier     - Alternative supplier
	 * @throws ServerArchipelException
	 */
	private void updatePurchaseRequisition(ProxyCallbackProgressListener proxyPL, PurchaseRequisition existingPREQ,
			PurchaseRequisition pr, Supplier supplier) throws ServerArchipelException {
		// The database quantities are merged first, and then the in-memory copy is summed to
		// match. For example, 10 existing plus 4 selected gives 14.
		pdPurchaseRequisition.updateQuantitiesForPREQ(existingPREQ.getID(), pr);
		existingPREQ.setQtyRequested(existingPREQ.getQtyRequested() + pr.getQtyRequested());

		if (existingPREQ.getAggSupplierProductSize() != null) {
			updateSuplierProductSizeInfo(existingPREQ);
		} else if (supplier.getSupplierType() == 1) {
			existingPREQ.setQtyToOrder(existingPREQ.getQtyRequested());
			existingPREQ.setQtyCalculated(existingPREQ.getQtyRequested());
		}

		writeLog(proxyPL, LOG_UPDATED, existingPREQ.getID());

		processBOEWOLLinkedToPREQ(pr, supplier, existingPREQ.getID());
		processBOEWOLELinkedToPREQ(pr, supplier, existingPREQ.getID());

		pdPurchaseRequisition.remove(pr.getID());
	}

	/**
	 * Fill new purchase requisition additional fields
	 * 
	 * @param pr - New purchase requisition
	 * @throws ServerArchipelException
	 */
	public void fillSuplierProductSizeInfo(PurchaseRequisition pr) throws ServerArchipelException {
		PurchaseRequisitionProcessing purchaseRequisitionProcessing = Main
				.getBean(PurchaseRequisitionProcessing.class);

		purchaseRequisitionProcessing.loadAggSupplierProductSizeInfo(pr);
		purchaseRequisitionProcessing.fillSupplierPurchaseRequisionInfo(pr);
		purchaseRequisitionProcessing.fillQtyPurchaseRequisionInfo(pr);
		priceFinder.fillPrice(pr);
	}

	/**
	 * Update purchase requisition with new qty and price if needed
	 * 
	 * @param pr - Already existing purchase requisition
	 * @throws ServerArchipelException
	 */
	private void updateSuplierProductSizeInfo(PurchaseRequisition pr) throws ServerArchipelException {
		PurchaseRequisitionProcessing purchaseRequisitionProcessing = Main
				.getBean(PurchaseRequisitionProcessing.class);

		purchaseRequisitionProcessing.loadAggSupplierProductSizeInfo(pr);
		purchaseRequisitionProcessing.fillQtyPurchaseRequisionInfo(pr);
		// The price is filled again only at ordering terms level 3. Otherwise the existing price
		// is kept.
		if (pr.getSupplierOrderingTerms().getOrderTermsLevel() == 3) {
			priceFinder.fillPrice(pr);
		}
	}

	/**
	 * Process of BOE/W(OL) linked to purchase requisition (before the selected
	 * purchase requisition is removed).
	 * 
	 * @param pr                       - Selected purchase requisitions
	 * @param supplier                 - Alternative supplier
	 * @param newPurchaseRequisitionID - New purchase requisition ID
	 * @throws ServerArchipelException
	 */
	private void processBOEWOLLinkedToPREQ(PurchaseRequisition pr, Supplier supplier, long newPurchaseRequisitionID)
			throws ServerArchipelException {
		List<BackOrderExecutionWOL> boeLinkedToPREQList = pdBackOrderExecutionWOL
				.getBOExecutionForPurchaseRequisition(pr.getID());

		if (boeLinkedToPREQList == null || boeLinkedToPREQList.isEmpty()) {
			return;
		}

		// The old executions are deleted before the replacements are created, so from this point a
		// failure leaves the requisition without linked executions.
		pdBackOrderExecutionWOL.deleteBackOrderExecutionsLinkedToPREQ(pr.getID());

		BackOrderExecutionWOL newBOE = null;
		BackOrderExecutionWOL previousBOESameSupplier = null;

		StringBuilder boeIDList = new StringBuilder();

		for (BackOrderExecutionWOL boeLinkedToPREQ : boeLinkedToPREQList) {
			// Consecutive executions for the same back order are merged into one new execution
			// whose quantities are summed. Only adjacent entries merge, so the grouping relies on
			// the order the list is returned in.
			if (previousBOESameSupplier != null
					&& previousBOESameSupplier.getBackOrderWOL().getID() == boeLinkedToPREQ.getBackOrderWOL().getID()) {
				newBOE.setQuantityOrdered(newBOE.getQuantityOrdered() + boeLinkedToPREQ.getQuantityOrdered());
			} else {
				if (newBOE != null) {
					newBOE.setID(pdBackOrderExecutionWOL.create(newBOE));
					boeIDList.append(newBOE.getID() + ",");
				}

				newBOE = (BackOrderExecutionWOL) boeLinkedToPREQ.makeCopy();
				newBOE.setID(-1);
				newBOE.setSupplier(supplier);
				newBOE.setExecutionType(supplier.getSupplierType());
				newBOE.setShipTo(pr.getShipTo());
				newBOE.setShipToStockroom(pr.getShipToStockroom());
				newBOE.setDeliveryPoint(pr.getDeliveryPoint());
				newBOE.setQuantityFilled(0);
				newBOE.setBillToCompany(pr.getBillToCompany());
				// The sequence is fetched before this copy is created, and each back order gets
				// the next free number.
				newBOE.setSequenceNumber(
						pdBackOrderExecutionWOL.getNextBOExecutionSequence(newBOE.getBackOrderWOL().getID()));
				newBOE.setAggSupplierProductSize(pr.getAggSupplierProductSize());
				// The pending copy is written only when the next group starts or after the loop,
				// so the last group is created by the check after the loop.
				previousBOESameSupplier = boeLinkedToPREQ;
			}
		}

		// The ID check stops the last pending execution from being created twice. It is still -1
		// here unless it was already written.
		if (newBOE != null && newBOE.getID() <= 0) {
			newBOE.setID(pdBackOrderExecutionWOL.create(newBOE));
			boeIDList.append(newBOE.getID() + ",");
		}

		// Drops the trailing comma from the ID list. The list is never empty here, because a
		// non-empty execution list always leaves at least one created execution.
		String boeIDListString = boeIDList.substring(0, boeIDList.length() - 1);

		pdBackOrderRequisitionWOL.createBackOrderRequisitionWOLForPReqExecutionList(newPurchaseRequisitionID,
				boeIDListString);
	}

	/**
	 * Process of BOE/W(OLE) linked to purchase requisition (before the selected
	 * purchase requisition is removed).
	 * 
	 * @param pr                       - Selected purchase requisitions
	 * @param supplier                 - Alternative supplier
	 * @param newPurchaseRequisitionID - New purchase requisition ID
	 * @throws ServerArchipelException
	 */
	private void processBOEWOLELinkedToPREQ(PurchaseRequisition pr, Supplier supplier, long newPurchaseRequisitionID)
			throws ServerArchipelException {
		List<BackOrderExecutionWOLE> boeLinkedToPREQList = pdBackOrderExecutionWOLE
				.getBOExecutionForPurchaseRequisition(pr.getID());

		if (boeLinkedToPREQList == null || boeLinkedToPREQList.isEmpty()) {
			return;
		}

		pdBackOrderExecutionWOLE.deleteBackOrderExecutionsLinkedToPREQ(pr.getID());

		BackOrderExecutionWOLE newBOE = null;
		BackOrderExecutionWOLE previousBOESameSupplier = null;

		StringBuilder boeIDList = new StringBuilder();

		for (BackOrderExecutionWOLE boeLinkedToPREQ : boeLinkedToPREQList) {
			// Merges adjacent executions of the same back order into one summed execution, the
			// same as in the WOL variant.
			if (previousBOESameSupplier != null
					&& previousBOESameSupplier.getBackOrderWOLE().getID() == boeLinkedToPREQ.getBackOrderWOLE()
							.getID()) {
				newBOE.setQuantityOrdered(newBOE.getQuantityOrdered() + boeLinkedToPREQ.getQuantityOrdered());
			} else {
				if (newBOE != null) {
					newBOE.setID(pdBackOrderExecutionWOLE.create(newBOE));
					boeIDList.append(newBOE.getID() + ",");
				}

				newBOE = (BackOrderExecutionWOLE) boeLinkedToPREQ.makeCopy();
				newBOE.setID(-1);
				newBOE.setSupplier(supplier);
				newBOE.setExecutionType(supplier.getSupplierType());
				newBOE.setShipTo(pr.getShipTo());
				newBOE.setShipToStockroom(pr.getShipToStockroom());
				newBOE.setDeliveryPoint(pr.getDeliveryPoint());
				newBOE.setQuantityFilled(0);
				newBOE.setBillToCompany(pr.getBillToCompany());
				// This asks the WOL data object for the next sequence, passing the WOLE back order
				// ID.
				newBOE.setSequenceNumber(
						pdBackOrderExecutionWOL.getNextBOExecutionSequence(newBOE.getBackOrderWOLE().getID()));
				newBOE.setAggSupplierProductSize(pr.getAggSupplierProductSize());
				previousBOESameSupplier = boeLinkedToPREQ;
			}
		}

		if (newBOE != null && newBOE.getID() <= 0) {
			newBOE.setID(pdBackOrderExecutionWOLE.create(newBOE));
			boeIDList.append(newBOE.getID() + ",");
		}

		// Same trimming as for the WOL list. At least one execution is always created when the
		// list is non-empty.
		String boeIDListString = boeIDList.substring(0, boeIDList.length() - 1);

		pdBackOrderRequisitionWOLE.createBackOrderRequisitionWOLEForPReqExecutionList(newPurchaseRequisitionID,
				boeIDListString);
	}

	/**
	 * Method for printing a message
	 * 
	 * @param proxyPL - Callback object
	 * @param message - Message for printing
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, String message) {
		proxyPL.setMessage(message);
		if (logProcessing != null) {
			try {
				addToLog(logProcessing, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Method for printing an error message
	 * 
	 * @param proxyPL - Callback object
	 * @param message - Error message for printing
	 */
	private void showErrorMessage(ProxyCallbackProgressListener proxyPL, String message) {
		proxyPL.setErrorMessage(message);
		if (logProcessing != null) {
			try {
				addToLog(logProcessing, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Method for building the log file path, creating its folder if needed
	 * 
	 * @param fileName - Base name of the log file
	 * @return Path of the log file
	 */
	private synchronized Path createLogFile(String fileName) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		// Log names have minute precision. If a run starts in the same minute as the previous one,
		// the stamp is pushed forward a minute until it is later than the last one. For example, a second run at
		// 20240101_10h05 gets 20240101_10h06. The method is synchronized and the last stamp is
		// static, so concurrent instances do not share a file.
		while (logMask.compareTo(lastLogMask) <= 0) {
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		lastLogMask = logMask;
		fileName = fileName + "_" + logMask + ".log";
		String folder = null;
		// An empty configured log folder falls back to a StockRoom folder relative to the working
		// directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "StockRoom";
		} else {
			folder = "StockRoom";
		}
		HelperTools.makeFolder(folder);
		return Paths.get(folder, fileName);
	}

	/**
	 * Method for writing a message to file
	 * 
	 * @param fw      - Writer of the log file
	 * @param message - Message you want to write to file
	 * @throws IOException
	 */
	private void addToLog(BufferedWriter fw, String message) throws IOException {
		fw.write(message + NEWLINE);
	}

	/**
	 * Write log for created, updated or skipped purchase requisitions
	 * 
	 * @param proxyPL - Callback object
	 * @param logType - Type of Log for displaying
	 * @param pReqID  - Purchase requisition ID
	 * @throws ServerArchipelException
	 */
	private void writeLog(ProxyCallbackProgressListener proxyPL, int logType, long pReqID)
			throws ServerArchipelException {
		// The requisition is reloaded by ID so the log shows its stored state, such as the merged
		// quantity after an update.
		PurchaseRequisition pReq = pdPurchaseRequisition.getDetailedPurchaseRequisition(pReqID);
		String purchaseRequisitionLogMessage = res.getString("lblSupplierName") + SPACE + ":" + SPACE
				+ pReq.getSupplier().getName() + ", " + res.getString("lblProductCode") + SPACE + ":" + SPACE
				+ pReq.getProduct().getCode() + ", " + res.getString("lblSizeCode") + SPACE + ":" + SPACE
				+ pReq.getSizeDefinition().getCode() + ", " + res.getString("lblGradeCode") + SPACE + ":" + SPACE
				+ pReq.getRequestedGrade().getCode() + ", " + res.getString("lblUniquelyCoded") + SPACE + ":" + SPACE
				+ (pReq.isCodeUniquely() ? "Y" : "N") + ", " + res.getString("lblPrewash") + SPACE + ":" + SPACE
				+ (pReq.getPreWash() == 1 ? "Y" : "N") + ", " + res.getString("lblModification1") + SPACE + ":" + SPACE
				+ (pReq.getModification1() != null ? pReq.getModification1().getCode() : "") + ", "
				+ res.getString("lblModification2") + SPACE + ":" + SPACE
				+ (pReq.getModification2() != null ? pReq.getModification2().getCode() : "") + ", "
				+ res.getString("lblModification3") + SPACE + ":" + SPACE
				+ (pReq.getModification3() != null ? pReq.getModification3().getCode() : "") + ", "
				+ res.getString("lblQtyRequested") + SPACE + ":" + SPACE + pReq.getQtyRequested();

		// Unknown log types write nothing.
		switch (logType) {
		case LOG_CREATED:
			showMessage(proxyPL, res.getString("msgCreationOfPurchaseRequisition") + SPACE + purchaseRequisitionLogMessage + NEWLINE);
			break;
			
		case LOG_UPDATED:
			showMessage(proxyPL, res.getString("msgUpdateOfPurchaseRequisition") + SPACE + purchaseRequisitionLogMessage + NEWLINE);
			break;

		case LOG_SKIPPED_MANUAL_PREQ:
			showErrorMessage(proxyPL, res.getString("msgSkippedPurchaseRequisition") + SPACE
					+ purchaseRequisitionLogMessage + SPACE + res.getString("msgManualPREQSkipped") + NEWLINE);
			break;

		case LOG_SKIPPED_NO_SUPPLIER_PRODUCT:
			showErrorMessage(proxyPL, res.getString("msgSkippedPurchaseRequisition") + SPACE
					+ purchaseRequisitionLogMessage + SPACE + res.getString("msgSkippedPREQNoSupplierProduct")
					+ NEWLINE);
			break;

		case LOG_SKIPPED_ALREADY_EXISTS:
			showErrorMessage(proxyPL, res.getString("msgSkippedPurchaseRequisition") + SPACE
					+ purchaseRequisitionLogMessage + SPACE + res.getString("msgAlreadExists")
					+ AppServer.getInstance().getSysUserName(pReq.getCreationUser()) + NEWLINE);
			break;

		case LOG_SKIPPED_SAME_SUPPLIER:
			showErrorMessage(proxyPL, res.getString("msgSkippedPurchaseRequisition") + SPACE
					+ purchaseRequisitionLogMessage + SPACE
					+ res.getString("msgLinkPreqToReplenishmentSkippedSameSupplier") + NEWLINE);
			break;
		}
	}

	/**
	 * Display skipped purchase requisitions
	 * 
	 * @param proxyPL                    - Callback object
	 * @param skippedPurchaseRequsitions - Skipped purchase requisitions
	 * @param logType                    - Type of Log for displaying
	 * @throws ServerArchipelException
	 */
	private void displaySkippedPurchaseRequisitions(ProxyCallbackProgressListener proxyPL,
			List<PurchaseRequisition> skippedPurchaseRequsitions, int logType) throws ServerArchipelException {
		// The bar is resized for each skipped group. The process is restarted if an earlier step
		// ended it.
		proxyPL.setNoOfSubunitsBar(skippedPurchaseRequsitions.size());
		if (!proxyPL.isProcessStarted()) {
			proxyPL.startProcess();
		}

		PurchaseRequisition pReq;
		Iterator<PurchaseRequisition> it = skippedPurchaseRequsitions.iterator();
		while (it.hasNext()) {
			pReq = it.next();
			writeLog(proxyPL, logType, pReq.getID());
		}

	}

}
