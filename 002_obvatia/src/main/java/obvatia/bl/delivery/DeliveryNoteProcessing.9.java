package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class DeliveryNoteProcessing implements MethodObject {

	private HelperService helperService;
	private String dialogCode;

	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDCleanCountDelivery pdCleanCountDelivery;
	private IPDReasonCode pdReasonCode;

	private ABSResourceBundle res;
	private boolean hasInternalCalc;
	private boolean showAllInOutscanSortBatch;

	int origin = 2;

	private PackingNote lastPN = null;

	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID,
			int counter, int counterWash, int counterWashCog, int counterCog, int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, ArrayList deliveryVariationsFromOSB, boolean createForWO,
			boolean showallOutscanSort, long processingBusinessUnitID, long internalBusinessUnitId, long processingPlantDepartmentID, long internalPlantDepartmentId,
			long uniqueItemLinkID, int counterFreeCleanChange, int chargeReturnFromCirc, long cleanroomBatchID, long cleanroomBatchCustomerID, int counterNoDeliveryCOG,
			int chargeReturnFromCircCOG, boolean isCustomerOwnedGood) throws ServerArchipelException {
		lastPN = pn;
		boolean addAll = true;
		try {
			int weekno = ABSUtil.getWeekNumber(pn.getDeliveryDate());
			addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(pn.getDeliveryDate(), pn.getCustomer().getID(), prodID, sizeID, fmID, weekno);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_checking_active"));
			addAll = true;
		}
		boolean addCog = false;
		try {
			addCog = pdProductListPerCustomer.isProductChargeWashForCog(pn.getDeliveryDate(), pn.getCustomer().getID(), prodID, sizeID, fmID);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		// A customer-owned good always counts as COG, whatever the product charge setting says.
		addCog = addCog || isCustomerOwnedGood;
		if (!addCog) {
			counterWashCog = 0;
		}
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setDbFlag('I');
		boolean packingNoteLineFound;
		// Lookup of an existing line is skipped for work orders and for packing notes without a
		// stored ID, so those always get a new 'I' line.
		if (!createForWO && pn.getID() > 0) {
			try {
				packingNoteLineFound = false;
				// Reuse an already stored line of this packing note for the same product, size and finishing method
				if (pn.getAllPackingNoteLines() != null) {
					for (PackingNoteLine packingNoteLine : (List<PackingNoteLine>) pn.getAllPackingNoteLines()) {
						if (packingNoteLine.getProduct().getID() == prodID && packingNoteLine.getSizeDefinition().getID() == sizeID
								&& packingNoteLine.getFinishingMethod().getID() == fmID) {
							// Only lines already stored (ID > 0) are reused. Unsaved lines with
							// the same key are ignored.
							if (packingNoteLine.getID() > 0) {
								pnl = packingNoteLine;
								pnl.setDbFlag('U');
								packingNoteLineFound = true;
								break;
							}
						}
					}
				}
				if (!packingNoteLineFound) {
					long id = pdPackingNoteLine.getPackingNoteLine(pn.getID(), prodID, sizeID, fmID);
					if (id > 0) {
						pnl.setID(id);
						pdPackingNoteLine.loadInfo(pnl);
						pnl.setDbFlag('U');
					}
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}
		}

		pnl.setPackingNote(pn);
		try {
			Product prod = new Product(prodID);
			prod.setCode((String) HelperService.getObjectByCode("product", "code", 1, new String[] { "product_id" }, new Object[] { prodID }));
			pnl.setProduct(prod);
			SizeDefinition size = new SizeDefinition(sizeID);
			size.setCode((String) HelperService.getObjectByCode("sizedefinition", "code", 1, new String[] { "sizedefinition_id" }, new Object[] { sizeID }));
			pnl.setSizeDefinition(size);
			FinishingMethod finMet = new FinishingMethod(fmID);
			finMet.setCode((String) HelperService.getObjectByCode("finishingmethod", "code", 1, new String[] { "finishingmethod_id" }, new Object[] { fmID }));
			pnl.setFinishingMethod(finMet);

			if (uniqueItemLinkID > 0) {
				BigDecimal substituteProduct = ((BigDecimal) HelperService.getObjectByCode("uniqueitem", "substituteforproduct_id", 1, new String[] { "uniqueitem_id" },
						new Object[] { uniqueItemLinkID }));
				pnl.setSubstituteProductID(substituteProduct != null ? substituteProduct.longValue() : -1);
				BigDecimal substituteSize = ((BigDecimal) HelperService.getObjectByCode("uniqueitem", "substituteforsizedefinition_id", 1, new String[] { "uniqueitem_id" },
						new Object[] { uniqueItemLinkID }));
				pnl.setSubstituteSizeID(substituteSize != null ? substituteSize.longValue() : -1);
			}

		} catch (ExhaustedResultSetException e) {
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// Packing sequence and origin are set only on new lines, so a reused line keeps its stored
		// values.
		if (pnl.getDbFlag() == 'I') {
			pnl.setPackingSequence(packSeq);
		}
		// Delivered, first-issue and COG amounts are added to what the line already holds. This
		// matters when an existing line is reused ('U'). The no-delivery and charge-return values
		// below are overwritten instead.
		pnl.setDeliveredAmount(pnl.getDeliveredAmount() + counter);
		pnl.setNoDeliveryAmount(counterNoDelivery);
		pnl.setNoDeliveryAmountCOG(counterNoDeliveryCOG);
		pnl.setChargeReturnFromCirc(chargeReturnFromCirc);
		pnl.setChargeReturnFromCircCOG(chargeReturnFromCircCOG);
		if (pnl.getDbFlag() == 'I') {
			pnl.setOrigin(origin);
		}
		// Counter-wash pieces are split between two fields. Customer-owned washes (counterWashCog,
		// already zeroed when addCog is false) go to the COG field, and the rest stay non-COG.
		// With counterWash 10 and counterWashCog 4, 6 go to the first field and 4 to the second.
		pnl.setNoChargeFirstIssue(pnl.getNoChargeFirstIssue() + counterWash - counterWashCog);
		pnl.setNoChargeFirstIssueCog(pnl.getNoChargeFirstIssueCog() + counterWashCog);

		// Outside an active charged-washing season, the uncharged part (counter minus counterWash)
		// is recorded as no-charge.
		if (!addAll) {
			pnl.setNoChargeActiveSeason(pnl.getNoChargeActiveSeason() + counter - counterWash);
		}
		if (addCog) {
			pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + counterCog);
		}

		boolean calledFromScansAndCountsDialog = "ComplenenessCheckScansAndCounts".equals(dialogCode);

		// Variations and clean counts are merged only when batch content is given. Otherwise the
		// line holds just the passed counters.
		if (bjc != null) {
			ArrayList soilCounts = pdDeliveryVariations.getDeliveryVariationsAmount(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), true, processingBusinessUnitID,
					internalBusinessUnitId, hasInternalCalc, processingPlantDepartmentID, internalPlantDepartmentId, calledFromScansAndCountsDialog, showAllInOutscanSortBatch,
					pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), cleanroomBatchID, cleanroomBatchCustomerID);
			if (soilCounts != null && soilCounts.size() > 0) {
				for (Iterator it = soilCounts.iterator(); it.hasNext();) {
					DeliveryVariations dv = (DeliveryVariations) it.next();
					pnl.setVariationAmount(pnl.getVariationAmount() + dv.getAmount());
					// Keeps the to-be-delivered amount at zero or above: a negative soil variation
					// can lower it but never below 0. For example, 3 plus -5 gives 0, not -2.
					pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() + dv.getAmount() > 0 ? pnl.getToBeDeliveredAmount() + dv.getAmount() : 0);
					dv.setPackingNote(pn);
					sCounts.add(dv);
				}
			}

			ArrayList cleanCounts = pdCleanCountDelivery.getAmountForCleanCount(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), calledFromScansAndCountsDialog,
					hasInternalCalc, processingBusinessUnitID, internalBusinessUnitId, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(),
					cleanroomBatchID);
			if (cleanCounts != null && cleanCounts.size() > 0) {
				for (Iterator it = cleanCounts.iterator(); it.hasNext();) {
					CleanCountDelivery ccd = (CleanCountDelivery) it.next();
					// COG clean-count quantity is always COG. Plain quantity counts as COG only
					// when addCog holds.
					pnl.setDeliveredAmount(pnl.getDeliveredAmount() + ccd.getQuantity() + ccd.getQuantityCOG());
					pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + ccd.getQuantityCOG());
					if (addCog) {
						pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + ccd.getQuantity());
					}
					ccd.setPackingNote(pn);
					cCounts.add(ccd);
				}
			}

			ArrayList notSoilCounts = pdDeliveryVariations.getDeliveryVariationsAmount(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), false, processingBusinessUnitID,
					internalBusinessUnitId, hasInternalCalc, processingPlantDepartmentID, internalPlantDepartmentId, calledFromScansAndCountsDialog, showAllInOutscanSortBatch,
					pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), cleanroomBatchID, cleanroomBatchCustomerID);

			int notSoilAmount = 0;
			int replacementAmount = 0;
			int loanAmount = 0;
			DeliveryVariations loanVar = null;

			if (notSoilCounts != null && notSoilCounts.size() > 0) {
				DeliveryVariations dv;
				for (int i = 0; i < notSoilCounts.size(); i++) {
					dv = (DeliveryVariations) notSoilCounts.get(i);
					// Origin 7 variations are counted as replacements and kept apart from the
					// other not-soil amounts.
					if (dv.getOrigin() == 7) {
						replacementAmount = replacementAmount + dv.getAmount();
					} else {
						notSoilAmount = notSoilAmount + dv.getAmount();
					}
					dv.setPackingNote(pn);
					if (dv.getAdjustmentReason() != null) {
						ReasonCode rc = dv.getAdjustmentReason();
						pdReasonCode.loadInfo(rc);
						// A loan is inventory trigger 3 on an origin-3 variation. Only the last
						// matching variation is kept in loanVar, but all of their amounts are
						// summed.
						if (rc.getInventoryTrigger() == 3 && dv.getOrigin() == 3) {
							loanAmount += dv.getAmount();
							loanVar = new DeliveryVariations(dv.getID());
							loanVar.setPackingNote(pn);
						}
					}
				}
				if (!showallOutscanSort) {

					sCounts.addAll(notSoilCounts);

					int totalCount = pnl.getDeliveredAmount();
					int soilCount = pnl.getVariationAmount();
					int toBeDel = soilCount + notSoilAmount;
					pnl.setToBeDeliveredAmount(toBeDel);
					pnl.setVariationAmount(soilCount + notSoilAmount);
					pnl.setReplacementQty(replacementAmount);

					// The not-soil and soil total exceeds what was counted. The difference becomes
					// an origin-5 line copied from the first not-soil variation. It carries no
					// packing note or ID, so it is stored as a new row.
					if (totalCount < toBeDel) { // Create a new variation line for the remaining amount
						int newDvLineAmount = toBeDel - totalCount;
						if (newDvLineAmount > 0) {
							DeliveryVariations newLine = new DeliveryVariations(((DeliveryVariations) notSoilCounts.get(0)).getID());
							pdDeliveryVariations.loadInfo(newLine);
							newLine.setAmount(newDvLineAmount);
							newLine.setPackingNote(null);
							newLine.setID(0);
							newLine.setOrigin(5);
							newLine.setDeliveryDate(pn.getDeliveryDate());
							newLine.setCauseNote(pnl.getPackingNote());
							deliveryVariationsFromOSB.add(newLine);

						}
					}
				}
			}

			if (showallOutscanSort) {

				int standardAmount = pdStandardDelivery.getAmountStandardDelivery(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), pnl.getProduct().getID(), pnl
						.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());

				int soilCount = pnl.getVariationAmount();
				int totalCount = pnl.getDeliveredAmount();

				int toBeDel = standardAmount + soilCount + notSoilAmount;
				pnl.setToBeDeliveredAmount(toBeDel);
				pnl.setVariationAmount(soilCount + notSoilAmount);
				pnl.setStandardAmount(standardAmount);

				// The standard amount alone covers what was delivered. The soil variations are
				// dropped from sCounts, and one origin-5 line is made for the shortfall. For
				// example, standard 10 and delivered 7 give 3.
				if (standardAmount >= totalCount) {
					sCounts.removeAll(soilCounts);
					if (loanAmount > 0) {
						sCounts.add(loanVar);
					}
					DeliveryVariations newLine = new DeliveryVariations();
					newLine.setAmount(standardAmount - totalCount);
					newLine.setProduct(new Product(pnl.getProduct().getID()));
					newLine.setDistributionPoint(new DistributionPoint(pn.getDistributionPoint().getID()));
					newLine.setSizeDefinition(new SizeDefinition(pnl.getSizeDefinition().getID()));
					newLine.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
					newLine.setOrigin(5);
					newLine.setDeliveryDate(pn.getDeliveryDate());
					newLine.setID(0);
					newLine.setCauseNote(pnl.getPackingNote());
					// If a matching origin-5 line is already stored, its amount is merged into the
					// new line. The old line is also handed on with this packing note, so the two
					// are not counted twice.
					long oldId = pdDeliveryVariations.getUnique(newLine);
					if (oldId > 0) {
						DeliveryVariations oldLine = new DeliveryVariations(oldId);
						pdDeliveryVariations.loadInfo(oldLine);
						oldLine.setPackingNote(pn);
						sCounts.add(oldLine);
						newLine.setAmount(newLine.getAmount() + oldLine.getAmount());
					}
					deliveryVariationsFromOSB.add(newLine);

				} else if (standardAmount + soilCount >= totalCount && soilCount > replacementAmount) {
					if (loanAmount > 0) {
						sCounts.add(loanVar);
					}

					if (soilCounts != null && soilCounts.size() > 0) {
						DeliveryVariations newLine = new DeliveryVariations(((DeliveryVariations) soilCounts.get(0)).getID());
						pdDeliveryVariations.loadInfo(newLine);
						newLine.setAmount(standardAmount + soilCount - totalCount);
						newLine.setPackingNote(null);
						newLine.setID(0);
						newLine.setOrigin(1);
						newLine.setCauseNote(pnl.getPackingNote());
						newLine.setSoilCountSubType(7);
						deliveryVariationsFromOSB.add(newLine);

					} else {
						DeliveryVariations newLine = new DeliveryVariations();
						newLine.setAmount(standardAmount + soilCount - totalCount);
						newLine.setProduct(new Product(pnl.getProduct().getID()));
						newLine.setDistributionPoint(new DistributionPoint(pn.getDistributionPoint().getID()));
						newLine.setSizeDefinition(new SizeDefinition(pnl.getSizeDefinition().getID()));
						newLine.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
						newLine.setOrigin(5);
						newLine.setDeliveryDate(pn.getDeliveryDate());
						newLine.setID(0);
						newLine.setCauseNote(pnl.getPackingNote());
						long oldId = pdDeliveryVariations.getUnique(newLine);
						if (oldId > 0) {
							DeliveryVariations oldLine = new DeliveryVariations(oldId);
							pdDeliveryVariations.loadInfo(oldLine);
							oldLine.setPackingNote(pn);
							sCounts.add(oldLine);
							newLine.setAmount(newLine.getAmount() + oldLine.getAmount());
						}
						deliveryVariationsFromOSB.add(newLine);

					}

				} else if (standardAmount + soilCount + loanAmount >= totalCount && soilCount > replacementAmount) {
					if (loanAmount > 0) {
						sCounts.add(loanVar);
					}
					pnl.setOutScanNoDelivery(totalCount - standardAmount - soilCount);
				} else {
					sCounts.addAll(notSoilCounts);
					pnl.setReplacementQty(replacementAmount);

					if (totalCount < toBeDel) { // Create a new variation line for the remaining amount
						int newDvLineAmount = toBeDel - totalCount;
						if (newDvLineAmount > 0) {
							DeliveryVariations newLine = new DeliveryVariations(((DeliveryVariations) notSoilCounts.get(0)).getID());
							pdDeliveryVariations.loadInfo(newLine);
							newLine.setAmount(newDvLineAmount);
							newLine.setPackingNote(null);
							newLine.setID(0);
							newLine.setOrigin(5);
							newLine.setDeliveryDate(pn.getDeliveryDate());
							newLine.setCauseNote(pnl.getPackingNote());
							deliveryVariationsFromOSB.add(newLine);
						}
					}
				}
				// Loaned items still open are carried over to the next day
				if (loanAmount > 0 && standardAmount + soilCount + loanAmount - totalCount > 0) {
					DeliveryVariations newLine = new DeliveryVariations(loanVar.getID());
					pdDeliveryVariations.loadInfo(newLine);
					newLine.setAmount(Math.min(loanAmount, standardAmount + soilCount + loanAmount - totalCount));
					newLine.setPackingNote(null);
					newLine.setID(0);
					newLine.setOrigin(5);
					newLine.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1));
					newLine.setCauseNote(pnl.getPackingNote());

					deliveryVariationsFromOSB.add(newLine);

				}

			}

		}

		pnl.setQtyFreeCleanChange(counterFreeCleanChange);
		return pnl;
	}
	
	/**
	 * For each clean-count delivery, builds a line and then links its variations and the clean
	 * count itself to the packing note. This linking needs pn to have a stored ID.
	 */
	public ArrayList<PackingNoteLine> createPackingNoteLinesForCCD(PackingNote pn, List<CleanCountDelivery> cleanCountDeliveries, BatchJobContent bjc) throws ServerArchipelException {
		ArrayList<PackingNoteLine> ccdPackingNoteLines = new ArrayList<>();
		for (CleanCountDelivery ccd : cleanCountDeliveries) {
			int counter = 0;
			// Only clean counts without a cleanroom batch take their counter from the delivery
			// variations. The others start at 0.
			if (ccd.getCleanroomBatch() == null)
				counter = pdDeliveryVariations.getAmountForAddToCCDPackingNoteLinesCGP(ccd);
			
			PackingNoteLine pnl = createPackingNoteLine(pn, ccd.getProduct().getID(), ccd.getProduct().getPackingSequence(), ccd.getFinishingMethod().getID(), ccd
					.getSizeDefinition().getID(), counter, 0, 0, 0, 0, bjc, new ArrayList(), new ArrayList(), null, false, false, -1L, -1L, -1L, -1L, -1L, 0, 0,
					ccd.getCleanroomBatch() != null ? ccd.getCleanroomBatch().getID() : -1L, -1L);
			ccdPackingNoteLines.add(pnl);

			pdDeliveryVariations.updateDVForCleanCountDeliveriesCGP(ccd, pn.getID());
			pdCleanCountDelivery.updateCleanCountWithPN(pn.getID(), ccd.getID());
		}
		return ccdPackingNoteLines;
	}
}
