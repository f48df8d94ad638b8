/*
 * Image care part of a contract product: an image care setting and the compliancy rule that the
 * contract service reports as group 15, both plain ints with no range check.
 */
package obvatia.bl.contract;

public class ContractProductImageCare extends ContractProduct {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private int imageCare;

	public ContractProductImageCare() {
	}

	public ContractProductImageCare(long id) {
		super(id);
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public int getImageCare() {
		return imageCare;
	}

	public void setImageCare(int imageCare) {
		this.imageCare = imageCare;
	}
}
