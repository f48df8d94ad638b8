package obvatia.dto.customer;

import java.io.Serializable;
import obvatia.bl.customer.Customer;

public class DTOCustomerAssembler implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOCustomerAssembler() {
	}

	/**
	 * @return the search list's DTO of the customer: the values of the visible search columns that
	 *         the persistence delegate filled, and the code of the default business unit
	 */
	public static Object createDTOCustomer(Customer customer) {
		if (customer == null) {
			return null;
		}
		DTOCustomer dto = new DTOCustomer(customer.getID());
		dto.setNumber(customer.getNumber());
		dto.setName(customer.getName());
		dto.setSearchName(customer.getSearchName());
		dto.setActive(customer.isActive());
		dto.setVisitAddress(customer.getVisitAddress());
		dto.setPhoneNo(customer.getPhoneNo());
		dto.setDebtor(customer.getDebtor());
		dto.setDateActive(customer.getDateActive());
		dto.setDateInactive(customer.getDateInactive());
		dto.setMasterAccount(customer.getMasterAccount());
		dto.setCocNumber(customer.getCocNumber());
		dto.setDefaultBU(customer.getDefaultBU());
		dto.setDefaultBUcode(customer.getDefaultBU() == null ? null : customer.getDefaultBU().getCode());
		dto.setCommonCustomer(customer.getCommonCustomer());
		dto.setSystemUserID(customer.getSystemUserID());
		dto.setTimestamp(customer.getTimestamp());
		return dto;
	}
}
