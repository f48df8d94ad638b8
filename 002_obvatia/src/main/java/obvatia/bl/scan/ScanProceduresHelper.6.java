package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class ScanProceduresHelper extends GenericScanProcedures {
	
	
	protected void fromUniqueItemToDepositStockScanInfo(UniqueItem ui, UniqueItemScanInfo uisi) {
		
		uisi.setId(ui.getID());

		// -1 is the "none" default for these IDs. It is set before the branches so items without a
		// customer, department or finishing method keep it.
		uisi.setCustomerID(-1);
		uisi.setDepartmentID(-1);
		uisi.setRelatedCustomerID(-1);
		uisi.setFinishingMethodID(-1);
		
		if (ui.getRelatedCustomer()!=null)
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
		
		// Non-pool items take customer and department from the item itself, and must have a wearer
		// employment with a wearer, because lines 45-46 read them without a null check.
		if (ui instanceof UniqueItemNonPool) {
			
			if (ui.getCustomer()!=null) {
				uisi.setCustomerID(ui.getCustomer().getID());	
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			
			if (ui.getDepartment()!=null) {
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment().getDescription());
			}
			
			uisi.setPoolItem(false);
			uisi.setWearerConsNumber(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber());
			uisi.setWearerConsDescription(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getFullName());
			
			if (((UniqueItemNonPool) ui).getReplacementWorkOrderLine()!=null)
				uisi.setReplacementWorkOrderID(((UniqueItemNonPool) ui).getReplacementWorkOrderLine().getID());
			uisi.setDepositStockLocation(((UniqueItemNonPool) ui).getDepositStockLocation());
	
		} else if (ui instanceof UniqueItemPool) {
			
			// Stays null unless one of the distribution point branches below loads it; while null,
			// the customer fields keep their -1 and unset defaults.
			Customer cust = null;
			
			if (((UniqueItemPool) ui).getDistributionPoint()!=null) {
				
				uisi.setDepartmentID(((UniqueItemPool) ui).getDistributionPoint().getDepartment().getID());
				uisi.setDepartmentNumber(((UniqueItemPool) ui).getDistributionPoint().getDepartment().getNumber());
				uisi.setDepartmentDescription(((UniqueItemPool) ui).getDistributionPoint().getDepartment().getDescription());
				uisi.setWearerConsNumber(((UniqueItemPool) ui).getDistributionPoint().getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui).getDistributionPoint().getDescription());
				
				// If the department load throws, cust stays null. If only the customer load
				// throws, cust is already set and its fields are copied as they stand.
				try {
					pdDepartment.loadInfo(((UniqueItemPool) ui).getDistributionPoint().getDepartment());

					cust = ((UniqueItemPool) ui).getDistributionPoint().getDepartment().getCustomer();
					pdCustomer.loadInfo(cust);					
				}
				catch(Exception e) {
				}

			} else if (((UniqueItemPool) ui).getLastDistributionPoint()!=null) {
				
				// A new DistributionPoint built from the last distribution point's ID is filled by
				// the loads below, instead of using the object the item holds.
				DistributionPoint dip = new DistributionPoint(((UniqueItemPool) ui).getLastDistributionPoint().getID());
				
				if (dip!=null) {
					Department dep = null;
					
					try {
						pdDistributionPoint.loadInfo(dip);
						pdDistributionPoint.loadDepartmentInfo(dip);
						dep = dip.getDepartment();
						
						pdDepartment.load(dep);
						
						cust = dep.getCustomer();
						pdCustomer.loadInfo(cust);
					}
					catch(Exception e) {
					}
					
					uisi.setWearerConsNumber(dip.getDistributionPointNumber());
					uisi.setWearerConsDescription(dip.getDescription());
					
					uisi.setDepartmentID(dep.getID());
					uisi.setDepartmentNumber(dep.getNumber());
					uisi.setDepartmentDescription(dep.getDescription());
				}
			}
			uisi.setPoolItem(true);
			
			if (cust!=null) {
				uisi.setCustomerName(cust.getName());
				uisi.setCustomerNumber(cust.getNumber());
				uisi.setCustomerID(cust.getID());
			}
			
			try {
				// Pool items take the deposit stock location of the session's current business
				// unit, not one stored on the item. Any failure leaves it null.
				uisi.setDepositStockLocation(pdBusinessUnit.getDepositStockLocationForBU(getSession().getCurrentBusinessUnit().getID()));
			}
			catch(Exception ex) {
				uisi.setDepositStockLocation(null);
			}
		}
		
		// Product, size definition, status, stay and fixed info must be present here. Only
		// finishing method and related customer are null-checked.
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		// A missing translation for the session language gives an empty string, never null.
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		uisi.setSizeID(ui.getSizeDefinition().getID());
		
		if (ui.getFinishingMethod()!=null)			
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setStayNr(ui.getStay().getStayNr());
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj==null?"":dObj.getDescription());

		uisi.setStayChangeDate(ui.getStayChangeDate());


		uisi.setFlags(ui.getAllUniqueItemFlags());
		
		uisi.setWashes(ui.getWashesTotal());
		uisi.setRepairs(ui.getRepairsTotal());
		uisi.setEndDateFullRent(ui.getUniqueItemFixedInfo().getEndDateFullRent());
	}

	public UniqueItemNonPool getUniqueItemToSale(String IDCode, long customerID, long billToCustomerID, long masterAccountID)
			throws ServerArchipelException, ScanException {

		UniqueItemNonPool uniqueItem; 
		UniqueItem ui = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);	
		
		pdStatus.loadInfo(ui.getStatus());
		
		// Only items whose status equals code "10" can be sold; anything else is rejected with
		// msgSaleNotOnStock.
		if (!ui.getStatus().equals(getStatus("10")))
			throw new ScanException(res.getString("msgSaleNotOnStock"));
		
		uniqueItem = new UniqueItemNonPool(ui);

		if (uniqueItem.isCustomerOwned())
			throw new ScanException(res.getString("msgSaleCustomerOwned"));
		
		if (uniqueItem.getLeaseWeeks()==null)
			throw new ScanException(res.getString("msgSaleLease"));
		
		// An item with no related customer passes. Otherwise its related customer must match the
		// customer, bill-to customer or master account ID.
		if (uniqueItem.getRelatedCustomer()!=null && uniqueItem.getRelatedCustomer().getID()!=customerID &&
				uniqueItem.getRelatedCustomer().getID()!=billToCustomerID && uniqueItem.getRelatedCustomer().getID()!=masterAccountID)
				throw new ScanException(res.getString("msgSaleRelated"));
		
		// Replaces any fixed info on the item with a fresh one loaded by ID, so the quality grade
		// and stock room checks below see loaded data.
		uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
		
		if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade()!=null)
			pdQualityGrade.loadInfo(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
		
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()!=null)
			pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
	
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
		
		uniqueItem.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(uniqueItem.getID()));
		
		// Only items that passed every check above reach addUI.
		addUI(uniqueItem);
		
		return uniqueItem;
	}

	/**
	 * Accepts only an item with status code "50" and the given product and size. The work order
	 * check runs only when fixed info names an issuing work order.
	 */
	public UniqueItem getUniqueItemForReturnCreditItems(String IDCode, long productID, long sizeID, long workorderID) throws ServerArchipelException, ScanException {
		
		UniqueItem uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);
		
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.load(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		pdStatus.loadInfo(uniqueItem.getStatus());
		
		if (!uniqueItem.getStatus().equals(getStatus("50")))
			throw new ScanException(res.getString("msgItem_is_not_sold"));
		
		if (uniqueItem.getProduct().getID()!=productID)
			throw new ScanException(res.getString("msgDifferentProduct"));
			
		if (uniqueItem.getSizeDefinition().getID()!=sizeID)
			throw new ScanException(res.getString("msgDifferentSize"));
		
		if (uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder()!=null && uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID()!=workorderID)
			throw new ScanException(res.getString("msgDifferentSalesNote"));
		
		return uniqueItem;		 
	}

	protected UniqueItem getUniqueItemForMoveGarment(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		
		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		
		// always load fixed info
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		// Both the pool flag and the runtime type must say non-pool, because the cast at line 226
		// needs UniqueItemNonPool.
		if (uniqueItem.getPoolItem()==1 || !(uniqueItem instanceof UniqueItemNonPool))
			throw new ScanException(res.getString("msgScan_not_accepted0") + "\n" + res.getString("msgItemShoulBeNonPool"));
		
		if (!uniqueItem.isCustomerOwned())
			throw new ScanException(res.getString("msgScan_not_accepted0") + "\n" + res.getString("msgItemNotCustomerOwned"));
		
		// load the related info manually
		pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdStatus.loadInfo(uniqueItem.getStatus());
		pdStay.loadInfo(uniqueItem.getStay());
		
		return uniqueItem;
	}

	protected void fromUniqueItemToPickingScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi) {

		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		
		dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
		uisi.setSizeDescription(dObj==null?"":dObj.getDescription());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());
		
		// Without a quality grade, sortingInfo1 is null rather than the empty string used for
		// missing descriptions.
		if (ui.getUniqueItemFixedInfo().getQualityGrade()!=null) {
			dObj = ui.getUniqueItemFixedInfo().getQualityGrade().getDescription(getSession().getCurrentLanguage());
			uisi.setSortingInfo1(dObj==null?"":dObj.getDescription());
		} else
			uisi.setSortingInfo1(null);
		
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setStayChangeDate(ui.getStayChangeDate());
		
		uisi.setFlags(ui.getAllUniqueItemFlags());
	}

	protected void fromUnqiueItemToAssignChipScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi) {
		
		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		
		uisi.setCustomerID(-1);
		uisi.setDepartmentID(-1);
		uisi.setRelatedCustomerID(-1);
		uisi.setFinishingMethodID(-1);
		
		if (ui.getRelatedCustomer()!=null)
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
		
		if (ui instanceof UniqueItemNonPool) {
			
			if (ui.getCustomer()!=null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			
			if (ui.getDepartment()!=null) {
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment().getDescription());
			}
			
			uisi.setPoolItem(false);
			uisi.setWearerConsNumber(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber());
			uisi.setWearerConsDescription(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getFullName());
		} else {
			// Every item that is not UniqueItemNonPool is cast to UniqueItemPool, so no other
			// subtype may reach this method.
			if (((UniqueItemPool) ui).getDistributionPoint()!=null) {
				
				if (ui.getCustomer()!=null) {
					uisi.setCustomerID(ui.getCustomer().getID());
					uisi.setCustomerNumber(ui.getCustomer().getNumber());
					uisi.setCustomerName(ui.getCustomer().getName());
				}
				
				if (ui.getDepartment()!=null) {
					uisi.setDepartmentID(ui.getDepartment().getID());
					uisi.setDepartmentNumber(ui.getDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getDepartment().getDescription());
				}
				
				uisi.setWearerConsNumber(((UniqueItemPool) ui).getDistributionPoint().getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui).getDistributionPoint().getDescription());
			} else {
				
				// With no current distribution point, the last customer, department and
				// distribution point are shown instead.
				if (ui.getLastCustomer()!=null) {
					uisi.setCustomerID(ui.getLastCustomer().getID());
					uisi.setCustomerNumber(ui.getLastCustomer().getNumber());
					uisi.setCustomerName(ui.getLastCustomer().getName());
				}
				
				if (ui.getLastDepartment()!=null) {
					uisi.setDepartmentID(ui.getLastDepartment().getID());
					uisi.setDepartmentNumber(ui.getLastDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getLastDepartment().getDescription());
				}
				
				if (((UniqueItemPool) ui).getLastDistributionPoint()!=null) {
					uisi.setWearerConsNumber(((UniqueItemPool) ui).getLastDistributionPoint().getDistributionPointNumber());
					uisi.setWearerConsDescription(((UniqueItemPool) ui).getLastDistributionPoint().getDescription());	
				} else
					uisi.setWearerConsNumber(-1);
				
			}
			
			uisi.setPoolItem(true);
		}
		
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
		uisi.setSizeDescription(dObj==null?"":dObj.getDescription());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());

		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj==null?"":dObj.getDescription());
		uisi.setStayNr(ui.getStay().getStayNr());
		uisi.setStayChangeDate(ui.getStayChangeDate());
		
		// set the issuing sales note on the sorting1 property
		if (ui.getUniqueItemFixedInfo()!=null && ui.getUniqueItemFixedInfo().getIssuedByWorkOrder()!=null) {
			// The issuing work order ID travels in the replacement work order field, and -1 means
			// none.
			uisi.setReplacementWorkOrderID(ui.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID());
			uisi.setSortingInfo1("" + ui.getUniqueItemFixedInfo().getIssuedByWorkOrder().getWorkOrderNumber());
		} else {
			uisi.setReplacementWorkOrderID(-1);
			uisi.setSortingInfo1(null);
		}
	}

	protected void fromUniqueItemToAssembleORPackScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi, int scanType) throws ServerArchipelException {

		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		uisi.setStatusID(ui.getStatus().getID());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());

		ArrayList additionalInfo = pdUniqueItem.getUniqueItemInfoORSForScan(IDCode, scanType);

		// A non-empty result must hold at least five entries: the stock expiration date, three
		// treatment type strings, and the treatment type ID as a Long.
		if (additionalInfo!=null && !additionalInfo.isEmpty()) {
			uisi.setStockExpirationDate((java.sql.Date) additionalInfo.get(0));
			// Treatment type fields are copied only when the ID at index 4 is present.
			if (additionalInfo.get(4)!=null) {
				uisi.setTreatmentTypeCode(((String) additionalInfo.get(1)));
				uisi.setTreatmentTypeColor(((String) additionalInfo.get(2)));
				uisi.setTreatmentTypeDescription(((String) additionalInfo.get(3)));
				uisi.setTreatmentTypeID(((Long) additionalInfo.get(4)));
			}
		}
		
		uisi.setPoolItemValue(ui.getPoolItem());
		uisi.setProductVolumeUnits(ui.getProduct().getVolumeUnits());
		uisi.setStayID(ui.getStay().getID());

		if (ui.getPrevStay()!=null)
			uisi.setPrevStayID(ui.getPrevStay().getID());
		
		// Size definition and previous stay are optional here, unlike the stay at line 393.
		if (ui.getSizeDefinition()!=null)
			uisi.setSizeID(ui.getSizeDefinition().getID());
		
		if (ui.getFinishingMethod()!=null)
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
		
		uisi.setExpirationDate(ui.getExpirationDate());

	}
}
