package obvatia.forms.garment;

import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Asks for the size and emblem template of the product a wearer's product is converted to (phase
 * in). It also finds the finishing method the conversion gives the phase-in product for the
 * finishing method of the phased-out one. Cancelled: getAction() is 0.
 */
public class ProductConversionPhaseInForm extends ABSSelectionDialog {
	transient ABSResourceBundle res;
	JABSRedisplayField txtPhaseInProduct;
	SizeDefinitionComboBox cmbSize;
	EmblemTemplateComboBox cmbEmblemTemplate;
	private long plpcID = -1;
	private long destinationFinishingMethodID = -1;

	public ProductConversionPhaseInForm(Frame f, String phaseInCode, long phaseInProductID, String phaseInDescription,
			long customerID, long phaseOutProductID, long phaseOutSizeID, long phaseOutFinishingMethodID,
			SizeDefinition phaseInSize, EmblemTemplate phaseInEmblemTemplate, long productConversionID) {
		super(f, false, true, "");
		setTitle(res.getString("titleProductConversions"));
		txtPhaseInProduct.setText(phaseInCode, phaseInDescription);
		cmbSize.refresh(phaseInProductID);
		cmbSize.setSelectedItem(phaseInSize);
		cmbEmblemTemplate.refresh(customerID);
		cmbEmblemTemplate.setSelectedItem(phaseInEmblemTemplate);
		try {
			ProductListPerCustomer plpc = ProxyAppServer.getInstance().getProductMgr().getProductListPerCustomerBasicInfo(
					System.currentTimeMillis(), customerID, phaseOutProductID, phaseOutSizeID, phaseOutFinishingMethodID);
			if (plpc != null)
				plpcID = plpc.getID();
			ArrayList<ProductConversionFM> fms = ProxyAppServer.getInstance().getCustomerMgr().genericLoadAll(productConversionID,
					ProductConversionFM.class);
			for (ProductConversionFM fm : fms) {
				if (fm.getSourceFM() != null && fm.getSourceFM().getID() == phaseOutFinishingMethodID && fm.getDestinationFM() != null)
					destinationFinishingMethodID = fm.getDestinationFM().getID();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		pack();
	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("CustomerProductConversion_Res");
		txtPhaseInProduct = new JABSRedisplayField();
		txtPhaseInProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbEmblemTemplate = EmblemTemplateComboBox.createComboBox();
		mainPanel.addComponent(new JLabel(res.getString("lblPhaseInProduct")), 1, 1);
		mainPanel.addComponent(txtPhaseInProduct, 1, 2);
		mainPanel.addComponent(new JLabel(res.getString("lblSpecialSize")), 2, 1);
		mainPanel.addComponent(cmbSize, 2, 2);
		mainPanel.addComponent(new JLabel(res.getString("lblSpecialEmblemTemplate")), 3, 1);
		mainPanel.addComponent(cmbEmblemTemplate, 3, 2);
	}

	public boolean actionOk() {
		return true;
	}

	/** 1 when the user confirmed, 0 when the dialog was cancelled. */
	public int getAction() {
		return action;
	}

	/** The size chosen for the phase-in product, -1 when none was chosen. */
	public long getSpecialSizeID() {
		SizeDefinition size = (SizeDefinition) cmbSize.getSelectedItem();
		return size == null ? -1 : size.getID();
	}

	/** The emblem template chosen for the phase-in product, null when none was chosen. */
	public EmblemTemplate getSpecialEmblemTemplate() {
		return (EmblemTemplate) cmbEmblemTemplate.getSelectedItem();
	}

	public long getSpecialEmblemID() {
		EmblemTemplate et = getSpecialEmblemTemplate();
		return et == null ? -1 : et.getID();
	}

	/** The finishing method of the phase-in product, -1 when the conversion gives none. */
	public long getDestinationFinishimgMethod() {
		return destinationFinishingMethodID;
	}

	/** The customer's product list line of the phased-out product, -1 when none was found. */
	public long getPlpcID() {
		return plpcID;
	}
}
