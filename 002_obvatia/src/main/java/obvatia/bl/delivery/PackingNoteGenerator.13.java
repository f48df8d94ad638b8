package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {
	protected Logger logger = Logger.getLogger(this.getClass());

	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPackingNoteLine pdPackingNoteLine;

	private boolean createPnlLinePerDelScheme;
	private boolean hasROUTEOPTTCS;
	private boolean isCalledFromDeliveryVarForm;
	private boolean hasPackers;
	private boolean isCustomerANG;
	private boolean isCustomerSHL;
	private int settingALWAYSCONSIDERDELSTOPCPL;

	private ABSUtil.MyBoolean hasSDLTemporaryStop = new ABSUtil.MyBoolean();

	/**
	 * Pairs a date with a close status, passed in a list to the amount calculation.
	 */
	public static class HelperDay {
		HelperDay(Date date, int closeStatus) {
			this.date = date;
			this.closeStatus = closeStatus;
		}

		public Date date;
		public int closeStatus;
	}

	/**
	 * Builds the lines of one packing note in three passes: standard delivery lines, then the
	 * remaining delivery variations, then an optional line for plpcCreator. Lines go to
	 * packingNote or to packingNoteStr depending on straight even exchange and put-up type. It
	 * returns every delivery variation that addLineToPackNote reported as processed across all
	 * three passes.
	 */
	private ArrayList<DeliveryVariations> addLinesToPackingNote(ProxyCallbackProgressListener pl, PackingNote packingNote, PackingNote packingNoteStr,
			ArrayList<StandardDeliveryLine> stdDelLines, ArrayList<DeliveryVariations> delVarLines, boolean generateZeroLines, ArrayList<HelperDay> helperDates,
			boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek, boolean includeHolidayUsageFactor, ProductListPerCustomer plpcCreator, long stdDeliveryID,
			boolean fromExchangeCart) throws ServerArchipelException {
		ArrayList<DeliveryVariations> processedDelVars = new ArrayList<DeliveryVariations>();
		PackingNoteLinePerDelScheme pnlds = null;
		boolean statusMovedIn = false;
		HashMap shouldIgnorePLPC = new HashMap();
		HashMap shouldIgnorePLPCforDV = new HashMap();
		// A stop with status 3 switches several date choices below from the delivery date to the
		// original date.
		if ((packingNote.getStop() != null) && (packingNote.getStop().getStatus() == 3)) {
			statusMovedIn = true;
		}

		Set<String> existsDVPositiveRQA = new HashSet<String>();

		boolean delVarLinesAvailable = false;
		if ((delVarLines != null) && (delVarLines.size() > 0)) {
			for (DeliveryVariations dv : delVarLines) {
				// Variations that update the rent quantity with an amount of zero or less neither
				// make the variation pass run nor count as a positive rent quantity. Only positive
				// rent quantity updates are recorded by product, size and finishing method.
				if ((dv.isUpdateRentQty()) && (dv.getAmount() <= 0)) {
					continue;
				} else {
					delVarLinesAvailable = true;
				}
				if (dv.isUpdateRentQty() && (dv.getAmount() > 0)) {
					existsDVPositiveRQA.add(buildKeyForSetExistsDVPositiveRQA(dv.getProduct(), dv.getSizeDefinition(), dv.getFinishingMethod()));
				}
			}
		}
		logger.debug("-addLinesToPackingNote. stdDelLines=" + stdDelLines);
		if (stdDelLines != null) {
			// The caller's stdDelLines list is consumed. Each pass takes the head, and the inner
			// loop removes every later line with the same product, size and finishing method, so
			// the list is empty afterwards.
			while (stdDelLines.size() > 0) {
				packingNote.setStandardDeliveryIncluded(1);
				PackingNoteLine packNoteLine;
				StandardDeliveryLine stdDelHistLine = stdDelLines.get(0);
				stdDelLines.remove(0);
				logger.debug("--addLinesToPackingNote.stdDelHistLine.getTemporaryDeliveryStops()=" + stdDelHistLine.getTemporaryDeliveryStops());
				if (shouldIgnoreSDL(stdDelHistLine, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn)) {
					logger.debug("---addLinesToPackingNote.shouldIgnoreSDL=" + stdDelHistLine);
					// This stores the value hasSDLTemporaryStop holds right after shouldIgnoreSDL
					// ran for this line. The mark makes cleanDVForStoppedSDL drop variations of
					// this PLPC.
					shouldIgnorePLPC.put(stdDelHistLine.getProductListPerCustomerID(), hasSDLTemporaryStop());
					continue;
				}

				// a line of the same PLPC that is not stopped clears the ignore mark
				if (shouldIgnorePLPC.containsKey(stdDelHistLine.getProductListPerCustomerID())
						&& (!shouldIgnoreSDL(stdDelHistLine, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn))) {
					shouldIgnorePLPC.remove(stdDelHistLine.getProductListPerCustomerID());
				}

				String key = buildKeyForSetExistsDVPositiveRQA(stdDelHistLine.getProductListPerDistrPoint().getProduct(), stdDelHistLine
						.getProductListPerDistrPoint().getSizeDefinition(), stdDelHistLine.getProductListPerDistrPoint().getFinishingMethod());
				// Without a positive rent quantity variation for the same product, size and
				// finishing method, a line that noDeliveryWithoutRQA rejects is dropped. Lines
				// merged into it later are never reached.
				if (!existsDVPositiveRQA.contains(key)
						&& (noDeliveryWithoutRQA(pl, stdDelHistLine.getProductListPerCustomer(), stdDelHistLine.getProductListPerDistrPoint(),
								packingNote.getDeliveryDate()))) {
					continue;
				}
				packNoteLine = new PackingNoteLine();
				packNoteLine.setDetPlantProductSettings(false);
				packNoteLine.setProduct(stdDelHistLine.getProductListPerDistrPoint().getProduct());
				packNoteLine.setSizeDefinition(stdDelHistLine.getProductListPerDistrPoint().getSizeDefinition());
				packNoteLine.setFinishingMethod(stdDelHistLine.getProductListPerDistrPoint().getFinishingMethod());
				packNoteLine.setLocation(stdDelHistLine.getLocation());
				packNoteLine.setRemarkForPackingInstructions(stdDelHistLine.getRemarkForPackingInstructions());

				packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, packingNote.getDistributionPoint().getID());

				// The maximum cart quantity is not set when the customer flag is ANG or SHL.
				if (!isCustomerANG && !isCustomerSHL) {
					setMaxCartQty(packNoteLine, packingNote, fromExchangeCart);
				}

				ProductListPerCustomer plpc = stdDelHistLine.getProductListPerCustomer();

				// When the stop has status 3, amounts and the weekday are computed from the
				// original date instead of the delivery date.
				Date dataDelivery = statusMovedIn ? packingNote.getOriginalDate() : packingNote.getDeliveryDate();
				boolean delSchemeOk = calculateStdAmounts(packNoteLine, stdDelHistLine, dataDelivery, packingNote.getDistributionPoint().getDepartment(),
						helperDates, includeHolidayUsageFactor, plpc);
				int totalAmount = packNoteLine.getStandardAmount();

				int dayNR = ABSUtil.getABSDayOfWeek(dataDelivery);
				createPackingNoteLineDetails(packNoteLine, stdDelHistLine, dayNR);

				// With this flag on, the packing note line keeps references to every standard line
				// merged into it.
				if (hasROUTEOPTTCS) {
					packNoteLine.addStandardDeliveryLine(stdDelHistLine);
				}
				// straight even exchange lines and, when enabled, all other lines get a line per delivery scheme
				if (plpc.isStraightEvenExchange()) {
					createPNLPerDelScheme(packNoteLine, stdDelHistLine);
				} else if (createPnlLinePerDelScheme) {
					if (stdDelHistLine.getDeliveryScheme() == null) {
						ExceptionHandlerServer.addToLog("PnLinePerDelSchemeNonSee not created because DeliveryScheme is null");
					} else {
						createPNLPerDelSchemeNonSee(packNoteLine, stdDelHistLine);
					}
				}
				// Later lines with the same product, size definition and finishing method merge
				// into this one packing note line. Each is removed from the list whether it is
				// stopped or not, so it is never processed as a head of its own.
				Iterator<StandardDeliveryLine> it = stdDelLines.iterator();
				while (it.hasNext()) {
					StandardDeliveryLine sdl = it.next();
					if ((sdl.getProductListPerDistrPoint().getProduct().getID() == stdDelHistLine.getProductListPerDistrPoint().getProduct().getID())
							&& (sdl.getProductListPerDistrPoint().getSizeDefinition().getID() == stdDelHistLine.getProductListPerDistrPoint()
									.getSizeDefinition().getID())
							&& (sdl.getProductListPerDistrPoint().getFinishingMethod().getID() == stdDelHistLine.getProductListPerDistrPoint()
									.getFinishingMethod().getID())) {
						if (!shouldIgnoreSDL(sdl, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn)) {
							if (packNoteLine.getLocation() == null) {
								packNoteLine.setLocation(sdl.getLocation());
							}
							if (packNoteLine.getRemarkForPackingInstructions() == null) {
								packNoteLine.setRemarkForPackingInstructions(sdl.getRemarkForPackingInstructions());
							}
							// The standard amount is reset so the next call yields only this
							// line's share, which is then summed. For example, a head line gives
							// 10 and a merged line gives 6, so totalAmount is 16, which is written
							// back below.
							packNoteLine.setStandardAmount(0);
							boolean delSchemeOk1 = calculateStdAmounts(packNoteLine, sdl, dataDelivery, packingNote.getDistributionPoint().getDepartment(),
									helperDates, includeHolidayUsageFactor, plpc);
							// The delivery scheme counts as ok if any merged line produced an ok
							// result.
							delSchemeOk = delSchemeOk || delSchemeOk1;
							totalAmount += packNoteLine.getStandardAmount();
							createPackingNoteLineDetails(packNoteLine, sdl, dayNR);
							if (hasROUTEOPTTCS) {
								packNoteLine.addStandardDeliveryLine(sdl);
							}
							if (plpc.isStraightEvenExchange()) {
								createPNLPerDelScheme(packNoteLine, sdl);
							} else if (createPnlLinePerDelScheme) {
								createPNLPerDelSchemeNonSee(packNoteLine, sdl);
							}
						} else {
							// A stopped merged line marks the PLPC of the head line, not of its
							// own line.
							shouldIgnorePLPC.put(stdDelHistLine.getProductListPerCustomerID(), hasSDLTemporaryStop());
							logger.debug("----addLinesToPackingNote shouldIgnoreSDL=" + stdDelHistLine);
						}
						it.remove();
					}
				}
				packNoteLine.setStandardAmount(totalAmount);

				// Packers working from the delivery variation form always get put-up type 3,
				// regardless of the PLPC.
				if (hasPackers && isCalledFromDeliveryVarForm) {
					packNoteLine.setPutUpType(3);
				} else {
					packNoteLine.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpc, packNoteLine.getProduct().getID()));
				}

				PackingNote pn = ((!plpc.isStraightEvenExchange()) && (packNoteLine.getPutUpType() != 2)
						&& (packNoteLine.getPutUpType() != 4) && (packNoteLine.getPutUpType() != 5)) ? packingNote : packingNoteStr;

				// The variations are cleaned on every pass with the marks collected so far. A PLPC
				// marked by a later head line only affects later passes.
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPC, delVarLines, packingNote, stdDeliveryID);
				// The rent quantity is read before the line is added so the stand reduction check
				// can compare it with the value after the add.
				int previousRQA = getRQA(packNoteLine, pn);
				// Zero lines are generated only when the setting allows them and at least one
				// merged line had an ok delivery scheme.
				ArrayList<DeliveryVariations> currProcessedDelVars = addLineToPackNote(pl, pn, packNoteLine, delVarLines, delSchemeOk && generateZeroLines,
						stdDelHistLine.getProductListPerDistrPoint().getRentalQuantity(), firstDeliveryOfWeek, lastDeliveryOfWeek, plpc, false);
				checkAndProcessStandReductionForPNL(pl, packNoteLine, pn, previousRQA);
				if ((currProcessedDelVars != null) && (currProcessedDelVars.size() > 0)) {
					processedDelVars.addAll(currProcessedDelVars);
					logger.debug("------addLinesToPackingNote processedDelVars=" + processedDelVars);
					// Processed variations with origin 3 and a delivery scheme get their own
					// per-scheme entry flagged 'I'. This applies when they have no reason code or
					// a reason code whose inventory trigger is not 11.
					for (DeliveryVariations dv : currProcessedDelVars) {
						// dali novoto dv pravi promeni na delivery scheme
						if ((dv.getOrigin() == 3)
								&& ((dv.getReasonCode() != null && dv.getReasonCode().getInventoryTrigger() != 11) || (dv
										.getReasonCode() == null)) && (dv.getDeliveryScheme() != null)) {
							pnlds = new PackingNoteLinePerDelScheme();
							pnlds.setPackingNoteLine(packNoteLine);
							pnlds.setDeliveryScheme(dv.getDeliveryScheme());
							pnlds.setStartDate(dv.getDeliveryDate());
							pnlds.setDeliveredQty(dv.getAmount());
							pnlds.setToBeDeliveredQty(dv.getAmount());
							pnlds.setDbFlag('I');
							logger.debug("---.addLinesToPackingNote dv=" + dv);
							packNoteLine.addPackingNoteLinePerDeliveryScheme(pnlds);
						}
					}
				}
				checkCOGandSetDelCOGQty(packNoteLine, plpc);
			}
		}

		if ((delVarLines != null) && (delVarLines.size() > 0) && delVarLinesAvailable) {
			DeliveryVariations delVarLine = null;
			PackingNoteLine packNoteLine = null;
			ProductListPerCustomer plpc = null;
			ArrayList<StandardDeliveryLine> stdDelLinesForStoppedDV;

			// With this setting at 1, the standard lines are reloaded to find stopped PLPCs for
			// the variation pass. The marks from the first pass are not reused here.
			if (settingALWAYSCONSIDERDELSTOPCPL == 1) {
				DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
				sdlLoadDTO.setId(stdDeliveryID);
				sdlLoadDTO.setDate(packingNote.getDeliveryDate());
				sdlLoadDTO.setCustID(packingNote.getCustomer().getID());
				sdlLoadDTO.setOnlyForProcBU(true);
				stdDelLinesForStoppedDV = pdStandardDeliveryLine.loadAll(sdlLoadDTO);
				if (stdDelLinesForStoppedDV != null && stdDelLinesForStoppedDV.size() > 0) {

					for (StandardDeliveryLine stdDelHistLineStoppedDV : stdDelLinesForStoppedDV) {

						if (shouldIgnoreSDL(stdDelHistLineStoppedDV, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn)) {

							logger.debug("--- deliveryVar only.  addLinesToPackingNote.shouldIgnoreSDL=" + stdDelHistLineStoppedDV);
							shouldIgnorePLPCforDV.put(stdDelHistLineStoppedDV.getProductListPerCustomerID(), hasSDLTemporaryStop());
							continue;
						}

						// a line of the same PLPC that is not stopped clears the ignore mark
						if (shouldIgnorePLPCforDV.containsKey(stdDelHistLineStoppedDV.getProductListPerCustomerID())
								&& (!shouldIgnoreSDL(stdDelHistLineStoppedDV, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn))) {
							shouldIgnorePLPCforDV.remove(stdDelHistLineStoppedDV.getProductListPerCustomerID());
						}
					}
				}
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPCforDV, delVarLines, packingNote, stdDeliveryID);
			}

			logger.debug("-.addLinesToPackingNote.delVarLines=" + delVarLines);
			// This loop ends only when delVarLines is empty. The only removal done here is the
			// skip branch, so every other pass must shrink the list through cleanDVForStoppedSDL
			// or addLineToPackNote.
			while (delVarLines.size() > 0) {
				delVarLine = delVarLines.get(0);
				plpc = pdProductListPerCustomer.getPLPCForPNGeneration(packingNote.getDeliveryDate(),
						packingNote.getDistributionPoint().getDepartment().getCustomer().getID(), delVarLine.getProduct().getID(), delVarLine
								.getSizeDefinition().getID(), delVarLine.getFinishingMethod().getID());
				logger.debug("-.addLinesToPackingNote.plpc=" + plpc);
				ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
				plpd.setDistributionPoint(delVarLine.getDistributionPoint());
				plpd.setProduct(delVarLine.getProduct());
				plpd.setSizeDefinition(delVarLine.getSizeDefinition());
				plpd.setFinishingMethod(delVarLine.getFinishingMethod());
				String key = buildKeyForSetExistsDVPositiveRQA(delVarLine.getProduct(), delVarLine.getSizeDefinition(), delVarLine.getFinishingMethod());

				if ((delVarLine.getProductConversionCPL() == null)
						&& (!existsDVPositiveRQA.contains(key))
						&& (noDeliveryWithoutRQA(pl, plpc, plpd, packingNote.getDeliveryDate()))) {
					delVarLines.remove(delVarLine);
					continue;
				}
				packNoteLine = new PackingNoteLine();
				packNoteLine.setDetPlantProductSettings(false);
				packNoteLine.setProduct(delVarLine.getProduct());
				packNoteLine.setSizeDefinition(delVarLine.getSizeDefinition());
				packNoteLine.setFinishingMethod(delVarLine.getFinishingMethod());
				packNoteLine.setLocation(null);
				packNoteLine.setRemarkForPackingInstructions(null);
				packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, packingNote.getDistributionPoint().getID());

				if (!isCustomerANG && !isCustomerSHL) {
					setMaxCartQty(packNoteLine, packingNote, fromExchangeCart);
				}

				packNoteLine.setStandardAmount(0);
				packNoteLine.setDeliveredAmount(0);
				packNoteLine.setReasonCode(delVarLine.getReasonCode());
				if (hasPackers && isCalledFromDeliveryVarForm) {
					packNoteLine.setPutUpType(3);
				} else {
					packNoteLine.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpc, packNoteLine.getProduct().getID()));
				}

				// Here plpc may be null, and a null plpc sends the line to packingNote unless the
				// put-up type is 2, 4 or 5. The standard-line pass calls isStraightEvenExchange on
				// plpc without this check.
				PackingNote pn = ((plpc != null) && (plpc.isStraightEvenExchange())) || (packNoteLine.getPutUpType() == 2)
						|| (packNoteLine.getPutUpType() == 4) || (packNoteLine.getPutUpType() == 5) ? packingNoteStr : packingNote;

				// drop the delivery variations of PLPCs whose standard delivery is stopped
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPCforDV, delVarLines, packingNote, stdDeliveryID);

				int previousRQA = getRQA(packNoteLine, pn);
				ArrayList<DeliveryVariations> currProcessedDelVars = addLineToPackNote(pl, pn, packNoteLine, delVarLines, generateZeroLines,
						getAllRentalQtyFromAllPLPDForPLPC(plpc), firstDeliveryOfWeek, lastDeliveryOfWeek, plpc, true);
				checkAndProcessStandReductionForPNL(pl, packNoteLine, pn, previousRQA);
				if ((currProcessedDelVars != null) && (currProcessedDelVars.size() > 0)) {
					processedDelVars.addAll(currProcessedDelVars);
					logger.debug("--.addLinesToPackingNoteprocessedDelVars=" + processedDelVars);
					for (DeliveryVariations dv : currProcessedDelVars) {
						// dali novoto dv pravi promeni na delivery scheme
						if ((dv.getOrigin() == 3)
								&& ((dv.getReasonCode() != null && dv.getReasonCode().getInventoryTrigger() != 11) || (dv
										.getReasonCode() == null)) && (dv.getDeliveryScheme() != null)) {
							pnlds = new PackingNoteLinePerDelScheme();
							pnlds.setPackingNoteLine(packNoteLine);
							pnlds.setDeliveryScheme(dv.getDeliveryScheme());
							pnlds.setStartDate(dv.getDeliveryDate());
							pnlds.setDeliveredQty(dv.getAmount());
							pnlds.setToBeDeliveredQty(dv.getAmount());
							pnlds.setDbFlag('I');
							logger.debug("---.addLinesToPackingNote dv=" + dv);
							packNoteLine.addPackingNoteLinePerDeliveryScheme(pnlds);
						}
					}
				}
			}
		}

		if (plpcCreator != null) {
			PackingNoteLine packNoteLine = null;
			ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
			plpd.setDistributionPoint(packingNote.getDistributionPoint());
			plpd.setProduct(plpcCreator.getProduct());
			plpd.setSizeDefinition(plpcCreator.getSizeDefinition());
			plpd.setFinishingMethod(plpcCreator.getFinishingMethod());
			String key = buildKeyForSetExistsDVPositiveRQA(plpcCreator.getProduct(), plpcCreator.getSizeDefinition(), plpcCreator.getFinishingMethod());
			// The creator line is added only when noDeliveryWithoutRQA is false. This is the
			// reverse of the other passes, which skip when it is true.
			if (!existsDVPositiveRQA.contains(key) && !noDeliveryWithoutRQA(pl, plpcCreator, plpd, packingNote.getDeliveryDate())) {
				packNoteLine = new PackingNoteLine();
				packNoteLine.setDetPlantProductSettings(false);
				packNoteLine.setProduct(plpcCreator.getProduct());
				packNoteLine.setSizeDefinition(plpcCreator.getSizeDefinition());
				packNoteLine.setFinishingMethod(plpcCreator.getFinishingMethod());
				packNoteLine.setLocation(null);
				packNoteLine.setRemarkForPackingInstructions(null);
				packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, packingNote.getDistributionPoint().getID());

				if (!isCustomerANG && !isCustomerSHL) {
					setMaxCartQty(packNoteLine, packingNote, fromExchangeCart);
				}

				packNoteLine.setStandardAmount(0);
				packNoteLine.setDeliveredAmount(0);
				if (hasPackers && isCalledFromDeliveryVarForm) {
					packNoteLine.setPutUpType(3);
				} else {
					packNoteLine.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpcCreator, packNoteLine.getProduct().getID()));
				}

				PackingNote pn = ((!plpcCreator.isStraightEvenExchange()) && (packNoteLine.getPutUpType() != 2)
						&& (packNoteLine.getPutUpType() != 4) && (packNoteLine.getPutUpType() != 5)) ? packingNote : packingNoteStr;

				// drop the delivery variations of PLPCs whose standard delivery is stopped
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPCforDV, delVarLines, packingNote, stdDeliveryID);

				int previousRQA = getRQA(packNoteLine, pn);
				ArrayList currProcessedDelVars = addLineToPackNote(pl, pn, packNoteLine, delVarLines, generateZeroLines,
						getAllRentalQtyFromAllPLPDForPLPC(plpcCreator), firstDeliveryOfWeek, lastDeliveryOfWeek, plpcCreator, true);
				checkAndProcessStandReductionForPNL(pl, packNoteLine, pn, previousRQA);
				if ((currProcessedDelVars != null) && (currProcessedDelVars.size() > 0)) {
					processedDelVars.addAll(currProcessedDelVars);
				}
			}
		}

		logger.debug("----.addLinesToPackingNote processedDelVars=" + processedDelVars);
		return processedDelVars;
	}

}
