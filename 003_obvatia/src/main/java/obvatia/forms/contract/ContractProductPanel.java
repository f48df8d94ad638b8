/*
 * Builds a set of labelled, read-only fields for one contract product and fills them from it. The
 * constructor takes every label text from the ContractComponents_Res bundle, ties each label to
 * its field, and disables the two date fields so nothing here can be edited. The components are
 * package-private fields, so panels in this package can lay them out directly. mapObjectToPanel
 * can be called again for each new selection, because it always starts from cleared fields.
 */
package obvatia.forms.contract;

import javax.swing.JLabel;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

/**
 * The read-only contract product header shared by the contract product tabs: contract, owner,
 * product, size / finishing method and the validity dates. Each tab places the components in its
 * own grid and calls {@link #mapObjectToPanel(ContractProduct)}.
 */
public class ContractProductPanel {
	private transient ABSResourceBundle res;

	JLabel lblContract;
	JABSRedisplayField txtContract;
	JLabel lblOwner;
	JABSRedisplayField txtOwner;
	JLabel lblProduct;
	JABSRedisplayField txtProduct;
	JLabel lblSizeFinishingMethod;
	JABSRedisplayField txtSize;
	JABSRedisplayField txtFinishingMethod;
	JLabel lblStartDate;
	JABSDateField dfStartDate;
	JLabel lblEndDate;
	JABSDateField dfEndDate;

	/**
	 * Creates the header components, all read only.
	 */
	public ContractProductPanel() {
		res = ABSResourceBundle.getBundle("ContractComponents_Res");
		lblContract = new JLabel(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblContract.setLabelFor(txtContract);
		lblOwner = new JLabel(res.getString("lblOwner"));
		txtOwner = new JABSRedisplayField();
		txtOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblOwner.setLabelFor(txtOwner);
		lblProduct = new JLabel(res.getString("lblProduct"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblProduct.setLabelFor(txtProduct);
		// One label serves both size and finishing method; setLabelFor takes a single component,
		// so it points at the size field.
		lblSizeFinishingMethod = new JLabel(res.getString("lblSize") + " / " + res.getString("lblFinishingMethod"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblSizeFinishingMethod.setLabelFor(txtSize);
		lblStartDate = new JLabel(res.getString("colStartDate"));
		dfStartDate = new JABSDateField();
		// The dates are JABSDateField rather than redisplay fields, so they are disabled to keep
		// them from being edited.
		dfStartDate.setEnabled(false);
		lblStartDate.setLabelFor(dfStartDate);
		lblEndDate = new JLabel(res.getString("colEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setEnabled(false);
		lblEndDate.setLabelFor(dfEndDate);
	}

	/**
	 * Shows the contract product in the header; null clears it.
	 */
	public void mapObjectToPanel(ContractProduct cp) {
		// Every field is cleared first, so a null product, or a null contract, product, size or
		// finishing method, leaves that field empty instead of showing the previously mapped
		// product.
		txtContract.clearField();
		txtOwner.clearField();
		txtProduct.clearField();
		txtSize.clearField();
		txtFinishingMethod.clearField();
		dfStartDate.setDate(null);
		dfEndDate.setDate(null);
		if (cp == null) {
			return;
		}
		Contract contract = cp.getContract();
		if (contract != null) {
			txtContract.setText(contract.getCode(), contract.getDescription());
			// Same owner precedence as the general tab: master agreement, owner, customer.
			if (contract.getMasterAgreement() != null) {
				txtOwner.setText(contract.getMasterAgreement().getCode(),
						contract.getMasterAgreement().getDescription());
			} else if (contract.getOwner() != null) {
				txtOwner.setText(contract.getOwner());
			} else if (contract.getCustomer() != null) {
				// The customer number is joined to an empty string to get the code text, so number
				// 1024 shows as "1024" beside the customer's name.
				txtOwner.setText(contract.getCustomer().getNumber() + "",
						contract.getCustomer().getName());
			}
		}
		if (cp.getProduct() != null) {
			txtProduct.setText(cp.getProduct().getCode(), cp.getProduct().getDescription());
		}
		if (cp.getSizeDefinition() != null) {
			txtSize.setText(cp.getSizeDefinition().getCode(), cp.getSizeDefinition().getDescription());
		}
		if (cp.getFinishingMethod() != null) {
			txtFinishingMethod.setText(cp.getFinishingMethod().getCode(), cp.getFinishingMethod().getDescription());
		}
		// The dates are set without a null check; setDate(null) is what clears them above, so a
		// missing date shows empty.
		dfStartDate.setDate(cp.getStartDate());
		dfEndDate.setDate(cp.getEndDate());
	}
}
