/*
 * Turns a container and a column index into the value one grid cell shows. getValueAtColumn first
 * walks from the container's previous and current distribution points to their departments and
 * customers. A switch over columns 0 to 34 then picks one value, and any other index or a null
 * container gives null. Every step of a chain is null-guarded, so a missing point, department,
 * customer, business unit or stay yields a null cell rather than an exception. Primitives are
 * boxed to Double, Long or Boolean, and the three private helpers hold the repeated null checks
 * for business unit code, business unit description and stay description.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.garment.Stay;

/**
 * The cells of a container in the container grid, by column: codes, weights, dates and counters
 * of the container, then its owner, its previous and current customer, business unit, stay and
 * department.
 */
public class ContainerRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	public ContainerRowHelper(Language language) {
	}

	/**
	 * The derived points, departments, link and customers below are computed on every call,
	 * whatever column is asked for.
	 */
	public Object getValueAtColumn(Container container, int column) {
		if (container == null) {
			return null;
		}
		DistributionPoint prevDp = container.getLastDistributionPoint();
		DistributionPoint dp = container.getDistributionPoint();
		Department prevDept = prevDp != null ? prevDp.getDepartment() : null;
		Department dept = dp != null ? dp.getDepartment() : null;
		// the delegate reads the previous point's department and customer as links
		DepartmentLink prevLink = prevDept != null ? prevDept : prevDp != null ? prevDp.getDepartmentLink() : null;
		// The previous customer comes from the department when there is one, otherwise from the
		// link; for example a previous point with no department but with a link gives the link's
		// customer here and, in column 28, the link's department number.
		Customer prevCustomer = prevDept != null ? prevDept.getCustomer() : prevLink != null ? prevLink.getCustomerLink() : null;
		// The current customer has no link fallback, so a current point without a department
		// leaves columns 22, 23, 30 and 31 null.
		Customer customer = dept != null ? dept.getCustomer() : null;
		switch (column) {
		case 0:
			return container.getPrimaryID();
		case 1:
			return Double.valueOf(container.getTareWeight());
		case 2:
			return Boolean.valueOf(container.isUsedByOtherBU());
		case 3:
			return container.getStayChangeDate();
		case 4:
			return container.getLastInScanDate();
		case 5:
			return container.getLastOutScanDate();
		case 6:
			return container.getLastDisinfectionDate();
		case 7:
			return Long.valueOf(container.getLastNoteNumber());
		case 8:
			return Long.valueOf(container.getNumberOfDesinfections());
		case 9:
			return Long.valueOf(container.getNumberOfShipments());
		case 10:
			return Long.valueOf(container.getNumberOfDaysAtCustPrev());
		case 11:
			return container.getDateActive();
		case 12:
			return container.getDateInactive();
		case 13:
			return container.getSecondaryID();
		case 14:
			return String.valueOf(container.getSystemUserID());
		case 15:
			return container.getTimestamp();
		case 16:
			return container.getContainerType() != null ? container.getContainerType().getCode() : null;
		case 17:
			// The owner is the owner customer's name if set, otherwise the owner business unit's
			// code, otherwise null.
			return container.getOwnerCustomer() != null ? container.getOwnerCustomer().getName()
					: container.getOwnerBusinessUnit() != null ? container.getOwnerBusinessUnit().getCode() : null;
		case 18:
			return prevCustomer != null ? prevCustomer.getName() : null;
		case 19:
			return prevCustomer != null ? Long.valueOf(prevCustomer.getNumber()) : null;
		case 20:
			return code(container.getLastBusinessUnit());
		case 21:
			return description(container.getLastBusinessUnit());
		case 22:
			return customer != null ? customer.getName() : null;
		case 23:
			return customer != null ? Long.valueOf(customer.getNumber()) : null;
		case 24:
			return code(container.getBusinessUnit());
		case 25:
			return description(container.getBusinessUnit());
		case 26:
			return stay(container.getPrevStay());
		case 27:
			return stay(container.getStay());
		case 28:
			return prevDept != null ? Long.valueOf(prevDept.getNumber()) : prevLink != null ? Long.valueOf(prevLink.getDepartmentNumber()) : null;
		case 29:
			// prevLink is the department itself when the previous point has one, so in that case
			// this is the department's description.
			return prevLink != null ? prevLink.getDescription() : null;
		case 30:
			return dept != null ? Long.valueOf(dept.getNumber()) : null;
		case 31:
			return dept != null ? dept.getDescription() : null;
		case 32:
			// Column 27 shows the current stay's description, this one its number.
			return container.getStay() != null ? Long.valueOf(container.getStay().getStayNr()) : null;
		case 33:
			return Boolean.valueOf(container.isExchangeCart());
		case 34:
			return Boolean.valueOf(container.isExchangeCartReplacement());
		default:
			return null;
		}
	}

	private static String code(BusinessUnit bu) {
		return bu != null ? bu.getCode() : null;
	}

	private static String description(BusinessUnit bu) {
		return bu != null ? bu.getDescription() : null;
	}

	private static String stay(Stay stay) {
		return stay != null ? stay.getDescription() : null;
	}
}
