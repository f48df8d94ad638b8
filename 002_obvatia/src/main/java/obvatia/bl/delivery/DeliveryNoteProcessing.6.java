package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements  MethodObject {
  private boolean fromBatchDeliveryNote;

  private IPDDistributionPoint pdDistributionPoint;

  private IPDProductListPerCustomer pdProductListPerCustomer;

	public ArrayList<DistributionPoint> getDistinctDistributionPoints(long customerId, Date deliveryDate, long routeControlID, HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, ArrayList departments,
			ArrayList distributionPoints, long processingBusinessUnitId)
			throws ServerArchipelException {
		ArrayList<DistributionPoint> distributionPointsList = new ArrayList<>();

		DistributionPointLink dip = null;
		DistributionPoint distribPoint = null;

		if (customerDeliverypointsToBeProcessed != null) {
			Long key = customerId;
			ArrayList<DeliveryPoint> list = customerDeliverypointsToBeProcessed.get(key);
			boolean allDeliveryPoints = false;

			// A missing entry for the customer, or a single entry whose ID is zero or negative,
			// means all delivery points of the customer are taken instead of a given subset.
			if (list == null || (list.size() == 1 && list.get(0).getID() <= 0)) {
				allDeliveryPoints = true;
			}

			if (allDeliveryPoints) {
				// Load distribution point and all delivery points for
				// customer
				ArrayList distribPointsPerDelPoint = pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerId, -1L, true, false);

				if (distribPointsPerDelPoint != null && distribPointsPerDelPoint.size() > 0) {
					for (Iterator it5 = distribPointsPerDelPoint.iterator(); it5.hasNext();) {
						DistributionPoint dip5 = (DistributionPoint) it5.next();
						distribPoint = new DistributionPoint(dip5.getID());
						distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
						distribPoint.setDepartment(dip5.getDepartment());
						distribPoint.setDeliveryPoint(dip5.getDeliveryPoint());
						// Entries already present for the same distribution point and delivery
						// point are skipped, so overlapping queries add each pair once.
						if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList)) {
							distributionPointsList.add(distribPoint);
						}
					}
				}
			} else {
				for (Iterator<DeliveryPoint> itDeliverypoint = list.iterator(); itDeliverypoint.hasNext();) {

					DeliveryPoint deliveryPoint = itDeliverypoint.next();

					ArrayList distribPointsPerDelPoint = pdDistributionPoint
							.getDistributionPointForCustomerDelivPoint(customerId, deliveryPoint.getID(), true, false);

					if (distribPointsPerDelPoint != null && distribPointsPerDelPoint.size() > 0) {
						for (Iterator it5 = distribPointsPerDelPoint.iterator(); it5.hasNext();) {
							DistributionPoint dip5 = (DistributionPoint) it5.next();
							distribPoint = new DistributionPoint(dip5.getID());
							distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
							distribPoint.setDepartment(dip5.getDepartment());
							// The delivery point being iterated is stored rather than the one
							// loaded with the row, so every entry refers to the requested delivery
							// point.
							distribPoint.setDeliveryPoint(deliveryPoint);
							if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList)) {
								distributionPointsList.add(distribPoint);
							}
						}
					}

					// Also add the distribution points that have delivery scans
					distribPointsPerDelPoint = pdDistributionPoint
							.getDistributionPointForDeliveryScan(customerId, deliveryPoint.getID(), deliveryDate, routeControlID, processingBusinessUnitId);
					
					
					if (distribPointsPerDelPoint != null && distribPointsPerDelPoint.size() > 0) {
						for (Iterator it5 = distribPointsPerDelPoint.iterator(); it5.hasNext();) {
							DistributionPoint dip5 = (DistributionPoint) it5.next();
							
							distribPoint = new DistributionPoint(dip5.getID());
							distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
							distribPoint.setDepartment(dip5.getDepartment());
							distribPoint.setDeliveryPoint(deliveryPoint);

							if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList)) {
								distributionPointsList.add(distribPoint);
							}
						}
					} 
				}
			}
		} else {
			// Without a map of delivery points, the given departments and distribution point links
			// are matched by department ID; a link with no department counts as department -1.
			DepartmentLink dep = null;
			long departmentID = -1, newDepId = -1;
			Iterator itDip = null;
			for (Iterator itDep = departments.iterator(); itDep.hasNext();) {
				dep = (DepartmentLink) itDep.next();
				departmentID = dep.getID();
				// Load list of all distribution points for
				// departmentID
				
				for (itDip = distributionPoints.iterator(); itDip.hasNext();) {
					dip = (DistributionPointLink) itDip.next();
					newDepId = -1;

					if (dip.getDepartmentLink() != null) {
						newDepId = dip.getDepartmentLink().getID();
					}
					if (newDepId != departmentID) {
						continue;
					}
					distribPoint = new DistributionPoint(dip.getID());
					// This check relies on DistributionPoint equality, not the distribution point
					// and delivery point comparison used above.
					if (!distributionPointsList.contains(distribPoint)) {
						pdDistributionPoint.loadDepartmentInfo(distribPoint);
						distribPoint.setDeliveryPoint(dip.getDeliveryPoint());
						distributionPointsList.add(distribPoint);
					}
					// Links with a real ID are removed from the shared list once used, so a later
					// department or call cannot pick them up again; links with ID -1 stay.
					if (dip.getID() != -1) {
						itDip.remove();
					}
				}
				
				// Remove the entry from the department list
				
				boolean excludeCurrentDep = dep.getCustomerLink() == null
						|| (dep.getCustomerLink() != null && dep.getCustomerLink().getID() == customerId);
				if (excludeCurrentDep && (!fromBatchDeliveryNote || dep.getID() != -1)) {
					itDep.remove();
				}
			}
		}
		// Sort the list
		Collections.sort(distributionPointsList, new MyDistributionPointComparator());
		return distributionPointsList;
	}
	  
	  
	  /**
	   * Adds only scans whose product differs from every scan already in the parent list, then
	   * sorts the parent list in place.
	   */
	  private void addListDeliveryScans(List<DeliveryScan> parentlist, List<DeliveryScan> addedList) {
	    for (DeliveryScan addDs:addedList) {
	      if (!containsDeliveryScan(parentlist, addDs)) {
	        parentlist.add(addDs);
	      }
	    }
	    
	    Collections.sort(parentlist, new DeliveryScanComparator());
	    
	  } 
	  
	  /**
	   * Scans are ordered by distribution point, delivery point, product, size, finishing method,
	   * then unique item. The first two keys are used only when both scans have the link;
	   * otherwise the comparison goes on to the next key. Product, size, finishing method and
	   * unique item links must not be null.
	   */
	  private static final class DeliveryScanComparator implements Comparator, Serializable {

	    @Override
	    public int compare(Object ds1, Object ds2) {
	      if (ds1 instanceof DeliveryScan && ds2 instanceof DeliveryScan) {
	        DeliveryScan del1 = (DeliveryScan) ds1;
	        DeliveryScan del2 = (DeliveryScan) ds2;
	        
	        //DP
	        int comp1 = 0;
		    if (del1.getDistributionPointLink() != null && del2.getDistributionPointLink() != null) {
		    	comp1 = ABSUtil.compareLongs(del1.getDistributionPointLink().getID(), del2.getDistributionPointLink().getID());
			    if (comp1 != 0) {
			      return comp1;
			    }
		    }
	        
	        //delivery point
	        int comp2 = 0;
	        if (del1.getDeliveryPointLink() != null && del2.getDeliveryPointLink() != null) {
		        comp2 = ABSUtil.compareLongs(del1.getDeliveryPointLink().getID(), del2.getDeliveryPointLink().getID());
			    if (comp2 != 0) {
			      return comp2;
			    }
	        }

	        //product
	        int comp3 = ABSUtil.compareLongs(del1.getProductLink().getID(), del2.getProductLink().getID());
	        if (comp3 != 0) {
	          return comp3;
	        }
	        
	        //size
	        int comp4 = ABSUtil.compareLongs(del1.getSizeDefinitionLink().getID(), del2.getSizeDefinitionLink().getID());
	        if (comp4 != 0) {
	          return comp4;
	        }
	        
	        //finishing method
	        int comp5 = ABSUtil.compareLongs(del1.getFinishingMethod().getID(), del2.getFinishingMethod().getID());
	        if (comp5 != 0) {
	          return comp5;
	        }
	        
	        //unique item
	        int comp6 = ABSUtil.compareLongs(del1.getUniqueItemLink().getID(), del2.getUniqueItemLink().getID());
	        return comp6;
	      }
	      // When either object is not a DeliveryScan the result is always -1, even with the
	      // arguments swapped, so such lists do not sort consistently.
	      return -1;
	    }
	  }
	  
	  /**
	   * The match is by equalProductTo, so two scans for the same product at different points
	   * still count as one.
	   */
	  private boolean containsDeliveryScan(List<DeliveryScan> scans2, DeliveryScan scan) {
	    //est-ce que cela contient le meme produit que la ligne ajoute ?

	    for (int i = 0; i < scans2.size(); i++) {
	      DeliveryScan initialScan = scans2.get(i);
	     
	      if (initialScan.equalProductTo(scan)) {
	        return true;
	      }
	    }
	    
	    return false;
	  }

	  
	  private boolean processDeliveryScans(ArrayList scans, ProxyCallbackProgressListener proxyPL, long employeeID,
			  Date deliveryDate, PlantDepartment plantDepartment, RouteControl rc, long plantDepartmentID,
			  BatchJobContent bjc, ArrayList errors, boolean decrementScanTimestamp, ScanProcedures scanProcedures) throws Exception {
		  // Default arguments: show all outscan sort false, no process or internal business unit
		  // (-1), finalize packing notes true, no internal plant department (-1), one collo.
		  return processDeliveryScans(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rc, plantDepartmentID,
				  bjc, errors, decrementScanTimestamp, false, -1L, -1L, true, -1L, 1, scanProcedures);

	  }

	  private void testAndSetPutUpType(PackingNote pn, PackingNoteLine pnl) throws ServerArchipelException {
	
		// Only batch delivery notes look up the put-up type from the customer product list;
		// otherwise the value already on the line is kept. A packing note without a customer uses
		// -1 as the customer ID.
		if (fromBatchDeliveryNote) {
			  pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pn.getDeliveryDate(), pn.getCustomer() != null ? pn.getCustomer().getID() : -1L, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID()));
		}
		//else keep info of deliverynote
	  }

	  /**
	   * @return true si au moins un packing note
	   * @throws Exception
	   */
	  private boolean processDeliveryScans(ArrayList scans, ProxyCallbackProgressListener proxyPL, long employeeID,
	      Date deliveryDate, PlantDepartment plantDepartment, RouteControl rc, long plantDepartmentID,
	      BatchJobContent bjc, ArrayList errors, boolean decrementScanTimestamp, boolean showallOutscanSort,
	      long processBU, long internalBusinessUnitId, boolean finalizePackingNotes, long internalPlantDepartmentId,
	      int noOfColli, ScanProcedures scanProcedures) throws Exception {
	    // The packing note list is used only to tell whether any notes were produced.
	    ArrayList packingNotes = processDeliveryScansToPN(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rc,
	        plantDepartmentID, bjc, errors, decrementScanTimestamp, showallOutscanSort, processBU, internalBusinessUnitId,
	        finalizePackingNotes, internalPlantDepartmentId, true, noOfColli, -1L, -1L, scanProcedures);
	    
	    if (packingNotes != null && packingNotes.size() > 0) {
	      return true;
	    } else {
	      return false;
	    }
	  }

	  
	  
  }
