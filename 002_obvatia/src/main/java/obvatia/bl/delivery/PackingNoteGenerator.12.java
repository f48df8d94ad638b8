package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class PackingNoteGenerator implements MethodObject {
	
	/*
	 * Builds one packing note from the lines of packNote, filling it up to 100 percent of the
	 * transport article. Lines or quantities taken into the new note are removed from packNote.
	 */
	private PackingNote makePackingNote(PackingNote packNote, boolean onlyBase) throws ServerArchipelException {
		PackingNote pn= (PackingNote) packNote.makeCopy();
		pn.setAllPackingNoteLines(new ArrayList<>());
		pn.setAllPNContainers(packNote.getAllPNContainers());
		
		double currentPercentage=0;		
		
		Iterator<PackingNoteLine> it= packNote.getAllPackingNoteLines().iterator();
		
		double newPerc;
		
		boolean isBase= false;
		
		PackingNoteLine prevPnl= null;
		
		while(it.hasNext()) {
			PackingNoteLine pnl= it.next();
			
			if(pnl.getProduct().getPackingProductType()== 1) {
				isBase= true;
			} else if(onlyBase) {
				// only the deferred base line may still be packed
				pnl= prevPnl;
				prevPnl= null;
				if(pnl== null) return pn;

			}
			
			PackingNoteLine pnl2= (PackingNoteLine) pnl.makeCopy();
			pnl2.setVariationAmount(pnl.getVariationAmount());
			
			int prevRejects=pnl2.getNoChargePrevRejected();
			int prevShortages=pnl2.getNoChargePrevShortage();
			pnl.setHeavySoilQty(0);
			
			int noOfNotes;
			
			double volumeFactor= pnl.isIgnoreVolumeFactorFromTransportArticle()?1:packNote.getTransportArticle().getVolumeFactor();
			
			double fillPerc= volumeFactor * packNote.getTransportArticle().getMaxFillPercentage()/100;
			
			newPerc= (((double) pnl.getToBeDeliveredAmount()/pnl.getBundleQty())*100)/(pnl.getProduct().getMaxCartQty()*(pnl.getProduct().getPackingProductType()== 1?fillPerc:volumeFactor));
			
			int maxFillPerc= packNote.getTransportArticle().getMaxFillPercentage();
			double aux= pnl.getProduct().getMaxCartQty() * volumeFactor * maxFillPerc;
			int maxFillQty= (int) aux;
			// Truncation to int could make a small positive capacity zero; forcing it to 1 keeps
			// the divisor in the next line from being zero.
			if(maxFillQty==0 && aux>0) maxFillQty=1;
			// Integer division, so this counts only whole full-capacity notes; it is 0 when the
			// line fits on less than one full transport article, which is what allows the line to
			// be deferred below.
			noOfNotes= (int)(pnl.getToBeDeliveredAmount()/(maxFillQty*pnl.getBundleQty()));
			
			// switching from base to supplement products scales the used percentage by the max fill percentage
			if(isBase) {
				if(pnl.getProduct().getPackingProductType()== 2) {
					// Example: 40 percent used on base products with a max fill percentage of 80
					// becomes 32 percent of the supplement scale.
					currentPercentage = (packNote.getTransportArticle().getMaxFillPercentage() * currentPercentage)/100;
					isBase=false;
				}
			}
			
			boolean overfill=false;
				
			if(newPerc>100) {
				// The line needs more than a whole note, so only the free remainder of this note
				// is offered to it.
				newPerc= 100-currentPercentage;
				
				int qtyToFit= (int) ((pnl.getProduct().getMaxCartQty() * pnl.getBundleQty() * newPerc * volumeFactor)/100);
				int noOfBundles= qtyToFit/pnl.getBundleQty();
				
				if(noOfBundles>0) {
					int qtyToBeDelivered= noOfBundles*pnl.getBundleQty();
					pnl2.setToBeDeliveredAmount(qtyToBeDelivered);
					overfill=(qtyToFit== qtyToBeDelivered);
					// When bundle rounding leaves room unused, the percentage shrinks in
					// proportion. Example: 45 fit, bundles of 10 give 40, so 60 percent becomes 60
					// * 40/45, about 53.3.
					newPerc= overfill?newPerc:newPerc * qtyToBeDelivered/qtyToFit;
				} else continue;
			}
			if(newPerc> 0 && (newPerc+currentPercentage)<=100) {
				if(pnl2.getDeliveredAmount() > 0) pnl2.setDeliveredAmount(pnl2.getToBeDeliveredAmount());
				if(pnl.getDeliveredCogQty() > 0) pnl2.setDeliveredCogQty(pnl2.getDeliveredAmount());
				pn.getAllPackingNoteLines().add(pnl2);
				
				// The copy takes the whole remaining quantity, so the source line is removed;
				// otherwise the quantities taken are subtracted from the source line below.
				if(pnl.getToBeDeliveredAmount() <= pnl2.getToBeDeliveredAmount()) {
					// The variation of the copy is capped so that standard plus variation never
					// exceeds the quantity delivered in the copy.
					if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
						pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
					} else {
						pnl2.setVariationAmount(pnl.getVariationAmount());
					}
					it.remove();
				} else {
					int stdQty= pnl.getStandardAmount();
					
					if(stdQty>0) {
						if(pnl2.getToBeDeliveredAmount() <= stdQty) {
							pnl2.setStandardAmount(pnl2.getToBeDeliveredAmount());
							stdQty= stdQty-pnl2.getStandardAmount();
						} else {
							pnl2.setStandardAmount(stdQty);
							pnl.setStandardAmount(0);
							stdQty= 0;
						}
					} else pnl2.setStandardAmount(0);
					
					if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
						pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
				} else {
					pnl2.setVariationAmount(pnl.getVariationAmount());
				}
					
					pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - pnl2.getToBeDeliveredAmount());
					pnl.setVariationAmount(pnl.getVariationAmount() - pnl2.getVariationAmount());
					pnl.setStandardAmount(stdQty);
				}
				
				// Free previous rejects are handed to the copy up to its quantity; any remainder
				// stays on the source line for later notes.
				if(prevRejects>0) {
					if(pnl2.getToBeDeliveredAmount() <= prevRejects) {
						pnl2.setNoChargePrevRejected(pnl2.getToBeDeliveredAmount());
						prevRejects= prevRejects-pnl2.getNoChargePrevRejected();
					} else {
						pnl2.setNoChargePrevRejected(prevRejects);
						prevRejects=0;
					}
				} else pnl2.setNoChargePrevRejected(0);
				
				if(prevShortages>0) {
					// Unlike the other branch, a copy's shortage within the remaining total keeps
					// its own value and is only subtracted from the total.
					if(pnl2.getNoChargePrevShortage() <= prevShortages) {
						prevShortages= prevShortages-pnl2.getNoChargePrevShortage();
					} else {
						pnl2.setNoChargePrevShortage(prevShortages);
						prevShortages=0;
					}
				} else pnl2.setNoChargePrevShortage(0);
				
				currentPercentage+= newPerc;
				
				pnl.setNoChargePrevRejected(prevRejects);
				pnl.setNoChargePrevShortage(prevShortages);

				// Exact comparison of doubles: the note ends only when the sum hits 100 exactly,
				// otherwise the loop tries further lines.
				if(currentPercentage==100) break;
			} else if(newPerc>0 && (newPerc+currentPercentage)>100) {
				newPerc= 100 - currentPercentage;
				
				int qtyToFit= (int) ((pnl.getProduct().getMaxCartQty() * pnl.getBundleQty() * newPerc * volumeFactor)/100);

				// the line does not fit; keep it aside and try the following lines first
				if(qtyToFit< pnl.getToBeDeliveredAmount() && noOfNotes==0 && it.hasNext()) {
					prevPnl=pnl;
					continue;
				}
				
				int noOfBundles= qtyToFit/pnl.getBundleQty();
				
				if(noOfBundles>0) {
					int qtyToBeDelivered= noOfBundles*pnl.getBundleQty();
					pnl2.setToBeDeliveredAmount(qtyToBeDelivered);
					overfill=(qtyToFit== qtyToBeDelivered);
					if(pnl2.getDeliveredAmount() > 0) pnl2.setDeliveredAmount(pnl2.getToBeDeliveredAmount());
					if(pnl.getDeliveredCogQty() > 0) pnl2.setDeliveredCogQty(pnl2.getDeliveredAmount());
					pn.getAllPackingNoteLines().add(pnl2);
					
					if(pnl.getToBeDeliveredAmount() <= pnl2.getToBeDeliveredAmount()) {
						if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
							pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
						} else {
							pnl2.setVariationAmount(pnl.getVariationAmount());
						}
						it.remove();
					} else {
						int stdQty= pnl.getStandardAmount();
						
						if(stdQty>0) {
							if(pnl2.getToBeDeliveredAmount()  <= stdQty) {
								pnl2.setStandardAmount(pnl2.getToBeDeliveredAmount());
								stdQty= stdQty-pnl2.getStandardAmount();
								// A negative variation on the copy is taken off its standard
								// amount so the two still add up to the quantity delivered.
								if(pnl2.getVariationAmount()<0) {
									pnl2.setStandardAmount(pnl2.getStandardAmount()+pnl2.getVariationAmount());
								}
							} else {
								pnl2.setStandardAmount(stdQty);
								pnl.setStandardAmount(0);
								stdQty= 0;
							}
						} else pnl2.setStandardAmount(0);
						
						if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
							pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
					} else {
						pnl2.setVariationAmount(pnl.getVariationAmount());
					}
											
						pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - pnl2.getToBeDeliveredAmount());
						pnl.setVariationAmount(pnl.getVariationAmount() - pnl2.getVariationAmount());
						pnl.setStandardAmount(stdQty);
					}
					
					if(prevRejects>0) {
						if(pnl2.getToBeDeliveredAmount() <= prevRejects) {
							pnl2.setNoChargePrevRejected(pnl2.getToBeDeliveredAmount());
							prevRejects= prevRejects-pnl2.getNoChargePrevRejected();
						} else {
							pnl2.setNoChargePrevRejected(prevRejects);
							prevRejects=0;
						}
					} else pnl2.setNoChargePrevRejected(0);
					
					if(prevShortages>0) {
						if(pnl2.getToBeDeliveredAmount() <= prevShortages) {
							pnl2.setNoChargePrevShortage(pnl2.getToBeDeliveredAmount());
							prevShortages= prevShortages-pnl2.getNoChargePrevShortage();
						} else {
							pnl2.setNoChargePrevShortage(prevShortages);
							prevShortages=0;
						}
					} else pnl2.setNoChargePrevShortage(0);
					
					pnl.setNoChargePrevRejected(prevRejects);
					pnl.setNoChargePrevShortage(prevShortages);
					
					// The copy gets at most its delivered quantity of the excess-free amount, and
					// the source line keeps the rest.
					pnl2.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() > pnl2.getToBeDeliveredAmount() ? pnl2.getToBeDeliveredAmount() : pnl.getDeliveredExclExcessQty());
					pnl.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty()-pnl2.getDeliveredExclExcessQty());					
					
					// An exact bundle fit or a zero fit quantity marks the note as full, which
					// ends it at the next check.
					currentPercentage= (overfill || qtyToFit==0)?100:currentPercentage + (newPerc * qtyToBeDelivered/qtyToFit);

					if(currentPercentage==100) break;
				}
			}
		}
		
		// A note with no lines is reported as null rather than empty.
		if(pn.getAllPackingNoteLines().isEmpty()) {
			return null;
		}
		return pn;
	}
	
	/**
	 * Moves every line whose product has a max cart quantity of 0 from packNote into pn0, creating
	 * pn0 from packNote if null. Returns null when no such line exists.
	 */
	private PackingNote addProductsWithZeroMaxCartQty(PackingNote pn0, PackingNote packNote) {
		if(pn0==null) {
			pn0= (PackingNote) packNote.makeCopy();
			pn0.setAllPackingNoteLines(new ArrayList<>());
			pn0.setAllPNContainers(packNote.getAllPNContainers());
		}
		
		Iterator it= packNote.getAllPackingNoteLines().iterator();
		while(it.hasNext()) {
			PackingNoteLine pnl= (PackingNoteLine) it.next();
			if(pnl.getProduct().getMaxCartQty()==0) {
				pn0.getAllPackingNoteLines().add(pnl);
				it.remove();
			}
		}
		
		if(pn0.getAllPackingNoteLines().isEmpty()) {
			return null;
		}
		return pn0;
	}
	
	/**
	 * Returns the first note holding a line that matches delVars, or the first note when none
	 * matches; null only for an empty list.
	 */
	private PackingNote getMatchingPackingNote(DeliveryVariations delVars, ArrayList<PackingNote> notes) {
		if(notes.isEmpty()) return null;
		
		for(PackingNote pn : notes) {
			for(PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
				if(isSameDVAndPNLProductSizeFM(delVars, pnl)) {
					return pn;
				}
			}
		}
		
		return notes.get(0);
	}
	
	/**
	 * Returns the first matching line across all notes, skipping notes without lines; null when
	 * nothing matches or the list is null or empty.
	 */
	private PackingNoteLine getMatchingPackingNoteLine(DeliveryVariations delVars, ArrayList<PackingNote> notes) {
		if(notes==null||notes.isEmpty()) return null;
		
		for(PackingNote pn : notes) {
			if(pn.getAllPackingNoteLines()==null || pn.getAllPackingNoteLines().size()<1) continue;
			
			for(PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
				if(isSameDVAndPNLProductSizeFM(delVars, pnl)) {
					return pnl;
				}
			}
		}
		
		return null;
	}

}
