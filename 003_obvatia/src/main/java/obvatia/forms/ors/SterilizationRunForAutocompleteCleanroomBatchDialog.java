package obvatia.forms.ors;

import java.util.List;

import obvatia.bl.ors.Sterilizer;
import obvatia.bl.product.TreatmentType;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.proxy.ProxyAppServer;

/**
 * The sterilization run entry used when a cleanroom batch is autocompleted: one run is entered for
 * all products that need sterilization, and the counts of the products to autocomplete are
 * updated with it. Saving stays off until enableAddAction is called.
 */
public class SterilizationRunForAutocompleteCleanroomBatchDialog extends SterilizationRunEntryCleanroomBatchDialog {
	private List<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired;
	private List<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete;

	public SterilizationRunForAutocompleteCleanroomBatchDialog(long cleanroomBatchId) {
		super(cleanroomBatchId, null, false);
		btnSave.setEnabled(false);
	}

	public void setProductsForAutocompleteWithSterilizationRequired(List<DTOCleanroomBatchDetails> products) {
		this.productsForAutocompleteWithSterilizationRequired = products;
	}

	public void setCleanroomBatchProductsToAutocomplete(List<DTOCleanroomBatchDetails> products) {
		this.cleanroomBatchProductsToAutocomplete = products;
	}

	public void enableAddAction() {
		btnSave.setEnabled(true);
	}

	@Override
	protected void save(Sterilizer sterilizer, TreatmentType program, String chargeNo) throws Exception {
		fillRun(sterilizer, program, chargeNo);
		ProxyAppServer.getInstance().getOrsMgr().updateSterilizationRunAndCountForAutocomplete(sterilizationRun,
				productsForAutocompleteWithSterilizationRequired, cleanroomBatchId, cleanroomBatchProductsToAutocomplete);
	}
}
