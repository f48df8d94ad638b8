package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection or lookup its own instance. The helpers below read the
 * current language through getSession() on each call.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {
	/**
	 * Copy across properties of the unique item object to the scan information
	 * object, for a treatment scan.
	 * 
	 * @param IDCode
	 *            The scanned ID code, stored as the primary ID
	 * @param ui
	 *            The unique item object from server
	 * @param uisi
	 *            The scan information object to copy values into
	 */

	protected void fromUnqiueItemToTreatmentScanInfo(String IDCode,
			UniqueItem ui, UniqueItemScanInfo uisi) {
		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		// Every ID starts as -1, meaning none, and is overwritten only when the item has a value.
		// Finishing method always stays -1 for a treatment scan.
		uisi.setCustomerID(-1);
		uisi.setDepartmentID(-1);
		uisi.setRelatedCustomerID(-1);
		uisi.setFinishingMethodID(-1);
		if (ui.getRelatedCustomer() != null) {
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
		}
		// Any item that is not a UniqueItemNonPool is cast to UniqueItemPool in the else branch.
		// Another subclass would throw ClassCastException.
		if (ui instanceof UniqueItemNonPool) {
			if (ui.getCustomer() != null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			if (ui.getDepartment() != null) {
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment()
						.getDescription());
			}

			uisi.setPoolItem(false);
			// Non-pool items must have a wearer employment with a wearer here. A null at either
			// step throws NullPointerException.
			uisi.setWearerConsNumber(((UniqueItemNonPool) ui)
					.getWearerEmployment().getWearer().getWearerNumber());
			uisi.setWearerConsDescription(((UniqueItemNonPool) ui)
					.getWearerEmployment().getWearer().getFullName());
		} else {
			// A pool item on a distribution point reports its current customer and department.
			// Without one it falls back to the last customer and department it was at.
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				if (ui.getCustomer() != null) {
					uisi.setCustomerID(ui.getCustomer().getID());
					uisi.setCustomerNumber(ui.getCustomer().getNumber());
					uisi.setCustomerName(ui.getCustomer().getName());
				}
				if (ui.getDepartment() != null) {
					uisi.setDepartmentID(ui.getDepartment().getID());
					uisi.setDepartmentNumber(ui.getDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getDepartment()
							.getDescription());
				}
			} else {
				if (ui.getLastCustomer() != null) {
					uisi.setCustomerID(ui.getLastCustomer().getID());
					uisi.setCustomerNumber(ui.getLastCustomer().getNumber());
					uisi.setCustomerName(ui.getLastCustomer().getName());
				}

				if (ui.getLastDepartment() != null) {
					uisi.setDepartmentID(ui.getLastDepartment().getID());
					uisi.setDepartmentNumber(ui.getLastDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getLastDepartment()
							.getDescription());
				}
			}
			uisi.setPoolItem(true);
		}

		if ((ui.getUniqueItemRoute() != null)
				&& (ui.getUniqueItemRoute().getPlannedOutRoute() != null)) {
			uisi.setPlannedOutRouteID(ui.getUniqueItemRoute()
					.getPlannedOutRoute().getID());
			uisi.setPlannedOutStopID((ui.getUniqueItemRoute()
					.getPlannedOutStop() == null) ? -1 : ui
					.getUniqueItemRoute().getPlannedOutStop().getID());
			// For treatment the out route date is the planned out date. The rewash scan uses the
			// last actual out date instead.
			uisi.setOutRouteDate(ui.getUniqueItemRoute().getPlannedOutDate());
			uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute()
					.getPlannedOutRoute().getRouteNumber());
			String str = ui.getUniqueItemRoute().getPlannedOutRoute()
					.getDescription();
			// A null route description is stored as "" so the display field is never null.
			if (str == null) {
				str = "";
			}

			uisi.setPlannedOutRouteDescription(str);
			// The weekday name stays empty unless the planned out date is at most 6 days away. For
			// example, 3 days ahead gives a name and 10 days ahead leaves "".
			uisi.setPlannedOutDayOfWeek("");
			if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
				if (ABSUtil.getNoDaysInBetween(new Date(), ui
						.getUniqueItemRoute().getPlannedOutDate()) <= 6) {
					int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute()
							.getPlannedOutDate());
					// dayDesc is indexed by Java day-of-week numbering, so the ABS day number is
					// converted first.
					dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
					uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
				}
			}
		}

		// Product, size definition, status and stay are dereferenced unconditionally and must be
		// non-null.
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(
				getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());

		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());

		dObj = ui.getSizeDefinition().getDescription(
				getSession().getCurrentLanguage());

		uisi.setSizeDescription(dObj == null ? "" : dObj.getDescription());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? "" : dObj.getDescription());

		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
		uisi.setStayNr(ui.getStay().getStayNr());
		uisi.setStayChangeDate(ui.getStayChangeDate());

		if (ui.getWashingProcess() != null) {
			uisi.setSortingInfo1(ui.getWashingProcess().getCode());
			dObj = ui.getWashingProcess().getDescription(
					getSession().getCurrentLanguage());
			uisi.setSortingInfo2(dObj == null ? "" : dObj.getDescription());
		}

		uisi.setFlags(ui.getAllUniqueItemFlags());
	}

	/**
	 * Copy across properties of the unique item object to the scan information
	 * object, for a rewash scan.
	 * 
	 * @param ui
	 *            The unique item object from server
	 * @param uisi
	 *            The scan information object to copy values to
	 * @throws ServerArchipelException
	 */
	protected void fromUniqueItemToRewashScanInfo(UniqueItem ui, UniqueItemScanInfo uisi)
			throws ServerArchipelException {
		uisi.setId(ui.getID());

		// This block sets customer and department. The block below sets the final pool flag and
		// wearer or consumer values, so those assignments here get overwritten.
		if (ui instanceof UniqueItemPool) {
			uisi.setPoolItem(true);
			
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				DistributionPoint dip = ((UniqueItemPool) ui).getDistributionPoint();
				// A distribution point must have a department with a customer, otherwise this
				// throws NullPointerException.
				uisi.setCustomerID(dip.getDepartment().getCustomer().getID());
				uisi.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
				uisi.setCustomerName(dip.getDepartment().getCustomer().getName());
				uisi.setDepartmentID(dip.getDepartment().getID());
				uisi.setDepartmentNumber(dip.getDepartment().getNumber());
				uisi.setDepartmentDescription(dip.getDepartment().getDescription());
				uisi.setWearerConsNumber(dip.getDistributionPointNumber());
				uisi.setWearerConsDescription(dip.getDescription());
			} else if (((UniqueItemPool) ui).getLastDistributionPointLink() != null) {
				DistributionPointLink dip = ((UniqueItemPool) ui).getLastDistributionPointLink();
				uisi.setCustomerID(dip.getDepartmentLink().getCustomerLink().getID());
				uisi.setCustomerNumber(dip.getDepartmentLink().getCustomerLink().getCustomerNumber());
				uisi.setCustomerName(dip.getDepartmentLink().getCustomerLink().getName());

				uisi.setDepartmentID(dip.getDepartmentLink().getID());
				uisi.setDepartmentNumber(dip.getDepartmentLink().getDepartmentNumber());
				uisi.setDepartmentDescription(dip.getDepartmentLink().getDescription());
				
				uisi.setWearerConsNumber(dip.getDistributionPointNumber());
				uisi.setWearerConsDescription(dip.getDescription());
			} else {
				// With no distribution point at all, the related customer stands in as the
				// customer.
				if (ui.getRelatedCustomer() != null) {
					uisi.setCustomerID(ui.getRelatedCustomer().getID());
					uisi.setCustomerNumber(ui.getRelatedCustomer().getNumber());
					uisi.setCustomerName(ui.getRelatedCustomer().getName());
				} else {
					uisi.setCustomerID(-1);
				}
				uisi.setDepartmentID(-1);
				uisi.setWearerConsNumber(-1);
			}
		} else if (ui instanceof UniqueItemNonPool) {
			if (ui.getCustomer() != null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());

				if (ui.getDepartment() != null) {
					uisi.setDepartmentID(ui.getDepartment().getID());
					uisi.setDepartmentNumber(ui.getDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getDepartment().getDescription());
				} else {
					uisi.setDepartmentID(-1);
				}
			} else {
				uisi.setCustomerID(-1);
				uisi.setDepartmentID(-1);
			}
		}

		if (ui instanceof UniqueItemNonPool) {
			uisi.setPoolItem(false);
			
			if ((((UniqueItemNonPool) ui).getWearerEmployment() != null)
					&& (((UniqueItemNonPool) ui).getWearerEmployment()
							.getWearer() != null)) {
				uisi.setWearerConsNumber(((UniqueItemNonPool) ui)
						.getWearerEmployment().getWearer().getWearerNumber());
				uisi.setWearerConsDescription(((UniqueItemNonPool) ui)
						.getWearerEmployment().getWearer().getFullName());
			}

			// Non-pool items must have a finishing method here.
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
		} else {
			uisi.setPoolItem(true);
			
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				uisi.setWearerConsNumber(((UniqueItemPool) ui)
						.getDistributionPoint().getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui)
						.getDistributionPoint().getDescription());
			} else if (((UniqueItemPool) ui).getLastDistributionPointLink() != null) {
				uisi.setWearerConsNumber(((UniqueItemPool) ui)
						.getLastDistributionPointLink()
						.getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui)
						.getLastDistributionPointLink().getDescription());
			} else {
				uisi.setWearerConsNumber(-1);
			}

			if (((UniqueItemPool) ui).getRelatedCustomer() != null) {
				uisi.setRelatedCustomerID(((UniqueItemPool) ui)
						.getRelatedCustomer().getID());
			}
		}

		// Requires a business unit with a plant. The null check on the business unit further down
		// does not protect this line.
		uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());

		DescriptionObject dObj = ui.getProduct().getDescription(
				getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());

		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setImageID((ui.getProduct().getImage() == null) ? -1 : ui
				.getProduct().getImage().getID());
		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? "" : dObj.getDescription());
		uisi.setStayNr(ui.getStay().getStayNr());
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
		uisi.setStayChangeDate(ui.getStayChangeDate());
		uisi.setFlags(ui.getAllUniqueItemFlags());
		// Defaults to false and becomes true only when both a last out route and a planned out
		// route exist with equal IDs.
		uisi.setEqualOutRoute(false);
		
		if (ui.getUniqueItemRoute() != null) {
			if (ui.getUniqueItemRoute().getLastInRoute() != null) {
				uisi.setInRouteID(ui.getUniqueItemRoute().getLastInRoute().getID());
				uisi.setInRouteNumber(ui.getUniqueItemRoute().getLastInRoute().getRouteNumber());
				uisi.setInRouteDescription(ui.getUniqueItemRoute().getLastInRoute().getDescription());
			}
			
			if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
				uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
				uisi.setPlannedOutStopID((ui.getUniqueItemRoute().getPlannedOutStop() == null) ? -1
								: ui.getUniqueItemRoute().getPlannedOutStop().getID());
				uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
				uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
				if ((ui.getUniqueItemRoute().getPlannedOutDate() != null)
						&& (ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6)
						&& (ui.getUniqueItemRoute().getPlannedOutDate() != null)) {
					int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
					dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
					uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
				}
			}
			
			if (ui.getUniqueItemRoute().getLastOutRoute() != null) {
				uisi.setOutRouteID(ui.getUniqueItemRoute().getLastOutRoute().getID());
				uisi.setOutStopID((ui.getUniqueItemRoute().getLastOutStop() == null) ? -1 : ui.getUniqueItemRoute().getLastOutStop().getID());
				uisi.setOutRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
				uisi.setOutRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
				uisi.setOutRouteDate(ui.getUniqueItemRoute().getLastOutDate());
				if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
					uisi.setEqualOutRoute(ui.getUniqueItemRoute().getPlannedOutRoute().getID() == ui.getUniqueItemRoute().getLastOutRoute().getID());
				}
			}
		}

		if (ui.getBusinessUnit() != null) {
			uisi.setBusinessUnitID(ui.getBusinessUnit().getID());
		}
		
		uisi.setWashes(ui.getWashesTotal());
		uisi.setReWashes(ui.getRewashTotal());
		
		// This is a separate lookup by item ID on every call, which is one reason this method can
		// throw ServerArchipelException.
		List<Timestamp> lastThreeRewashesTimestamp = pdScan.getLastThreeRewashesForUniqueItem(ui.getID());
		uisi.setLastThreeRewashesTimestamp(lastThreeRewashesTimestamp);
		uisi.setLastOutscanDate(ui.getLastOutScanDate());
	}

	/**
	 * Copy across properties of the unique item object to the scan information
	 * object, for a bundle scan.
	 * 
	 * @param ui
	 *            The unique item object from server
	 * @param uisi
	 *            The scan information object to copy values into
	 * @throws ServerArchipelException
	 */
	protected void fromUniqueItemToUniqueBundleScanInfo(UniqueItem ui, UniqueItemScanInfo uisi) throws ServerArchipelException {
		uisi.setId(ui.getID());
		if (ui.getRelatedCustomer() != null) {
			// This replaces the related customer on the passed item itself with a minimal copy
			// loaded by ID, so the caller's item is changed. Only the related customer ID is set,
			// while number and name go into the customer fields.
			ui.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(ui.getRelatedCustomer().getID()));
			
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
			uisi.setCustomerNumber(ui.getRelatedCustomer().getNumber());
			uisi.setCustomerName(ui.getRelatedCustomer().getName());
		} else {
			uisi.setRelatedCustomerID(-1);
		}

		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(
				getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());

		uisi.setSizeID(ui.getSizeDefinition().getID());

		// The size code is right-padded to 6 with spaces, then one space and the description are
		// appended. For example, code "M" becomes "M" plus five spaces, a space, then the
		// description.
		uisi.setSortingInfo1(ABSUtil.rightPad(ui.getSizeDefinition().getCode(),
				6, ' ')
				+ " "
				+ (ui.getSizeDefinition().getDescription(
						getSession().getCurrentLanguage()) == null ? ""
						: ui.getSizeDefinition().getDescription(
								getSession().getCurrentLanguage())
								.getDescription()));

		// Finishing method is optional here. Without it the ID is -1 and sorting info 2 is left
		// unset.
		if (ui.getFinishingMethod() != null) {
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
			uisi.setSortingInfo2(ABSUtil.rightPad(ui.getFinishingMethod()
					.getCode(), 6, ' ')
					+ " "
					+ (ui.getFinishingMethod().getDescription(
							getSession().getCurrentLanguage()) == null ? ""
							: ui.getFinishingMethod().getDescription(
									getSession().getCurrentLanguage())
									.getDescription()));
		} else {
			uisi.setFinishingMethodID(-1);
		}

		uisi.setFlags(ui.getAllUniqueItemFlags());
		uisi.setPoolItemValue(ui.getPoolItem());
		uisi.setStayID(ui.getStay().getID());
		// Set to -1 when the item is not in a bundle.
		uisi.setCurrentUniqueBundleID((ui.getUniqueBundle() == null) ? -1 : ui
				.getUniqueBundle().getID());

		// allowBundleSort is left untouched when the product has no product group.
		if (ui.getProduct() != null) {
			if (ui.getProduct().getProductGroup() != null) {
				uisi.setAllowBundleSort(ui.getProduct().getProductGroup()
						.isAllowBundleSort());
			}
		}
		
		// The pool flag comes from the runtime type, while the pool item value above copies the
		// item's own field.
		uisi.setPoolItem(ui instanceof UniqueItemPool);
		if (ui.getBusinessUnit() != null) {
			if (ui.getBusinessUnit().getPlant() != null)
				uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
		}
	}
}
