/*
 * Copies a GeneralPriceList into a DTOGeneralPriceList in one static call. It follows each
 * reference to a code, name, description or ID, and maps a missing reference to null, or to -1 for
 * the authorised user.
 */
package obvatia.dto.customer;

import java.io.Serializable;

import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;

/**
 * Turns general price lists into the DTOs that the price list tables show.
 */
public class DTOGeneralPriceListAssembler implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOGeneralPriceListAssembler() {
	}

	/**
	 * gpl must not be null, since its getters are called at once; there is no null guard as in the
	 * customer assembler.
	 */
	public static DTOGeneralPriceList createDTOGeneralPriceList(GeneralPriceList gpl) {
		DTOGeneralPriceList dto = new DTOGeneralPriceList();
		dto.setID(gpl.getID());
		dto.setCode(gpl.getCode());
		dto.setDescription(gpl.getDescription());
		dto.setCurrencyCode(gpl.getCurrency() == null ? null : gpl.getCurrency().getCode());
		dto.setAutoPriceUpdate(gpl.isAutoPriceUpdate());
		dto.setActive(gpl.isActive());
		dto.setPriceIndexCode(gpl.getPriceIndexCode());
		dto.setSystemUserID(gpl.getSystemUserID());
		dto.setTimestamp(gpl.getTimestamp());
		dto.setChainName(gpl.getChain() == null ? null : gpl.getChain().getName());
		dto.setPriceUpdateLockDate(gpl.getPriceUpdateLockDate());
		ContractPriceList cpl = gpl.getContractPriceList();
		// A list without a contract price list counts as general; a contract's list gets general
		// false plus the contract's code, description, agreed flag and start date.
		dto.setGeneral(cpl == null);
		if (cpl != null) {
			// The contract itself may be null even when the contract price list exists. Code and
			// description then stay null, while the agreed flag and start date are still copied.
			dto.setContractCode(cpl.getContract() == null ? null : cpl.getContract().getCode());
			dto.setContractDescription(cpl.getContract() == null ? null : cpl.getContract().getDescription());
			dto.setAgreed(cpl.isAgreed());
			dto.setStartDate(cpl.getStartDate());
		}
		dto.setUserGroupDescription(gpl.getUserGroup() == null ? null : gpl.getUserGroup().getDescription());
		dto.setAuthorisedUserID(gpl.getAuthorisedUser() == null ? -1 : gpl.getAuthorisedUser().getID());
		dto.setDefaultPriceList(gpl.isDefaultPriceList());
		return dto;
	}
}
