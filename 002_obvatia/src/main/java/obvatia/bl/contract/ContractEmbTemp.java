package obvatia.bl.contract;

import java.util.ArrayList;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.customer.Customer;

/**
 * Contract Emb Temp of the contract domain, as its callers use it.
 */
public class ContractEmbTemp extends EmblemTemplate {

	private static final long serialVersionUID = 1L;

	private ArrayList<EmblemTemplateLine> allEmblems = new ArrayList<>();
	private String code;
	private long contractID;
	private Customer customer;
	private String description;

	public ContractEmbTemp() {
	}

	public ContractEmbTemp(long id) {
		super(id);
	}

	public ArrayList<EmblemTemplateLine> getAllEmblems() {
		return allEmblems;
	}

	public String getCode() {
		return code;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}
}
