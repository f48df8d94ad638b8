/*
 * Edits one container type: code, a per-language description, default tare weight, a disinfection
 * flag and an active flag. A new ContainerType is current from construction, and jbInit has
 * initialize build the labelled fields before placing them in a five-row grid. Mapping to the
 * screen prefers the description stored for the session language and falls back to the type's
 * plain description; mapping back writes the typed text both to the plain description and to the
 * entry for that language, adding the entry when absent. load, store and create go through the
 * delivery manager of the application server proxy.
 */
package obvatia.forms.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ContainerType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a container type: code, description, default tare weight, disinfection before delivery and active flag.
 */
public class JContainerType extends JABSPresentationObject {

	/**
	 * Loaded in initialize; every label and check box text comes from it, so it must exist before
	 * they are built.
	 */
	private ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JLabel lblCode;
	private JABSStringTextField txtDescription;
	private JLabel lblDescription;
	private JABSRealTextField txtDefaultTareWeight;
	private JLabel lblDefaultTareWeight;
	private JABSCheckBox cbDisinfectBeforeDelivery;
	private JABSCheckBox cbActive;

	public JContainerType() {
		setCurrentObject(new ContainerType());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ContainerType o = (ContainerType) po;
		txtCode.setText(o.getCode());
		// the description is stored per language: the field shows the one of the session's language
		DescriptionObject description = o.getDescription(ABSSettings.getCurrentLanguage());
		// For a type whose only description entry is in another language, getDescription(language)
		// returns null and the field shows the plain description instead.
		txtDescription.setText(description != null ? description.getDescription() : o.getDescription());
		txtDefaultTareWeight.setValue(o.getDefaultTareWeight());
		cbDisinfectBeforeDelivery.setSelected(o.isDisinfectBeforeDelivery());
		cbActive.setSelected(o.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ContainerType o = (ContainerType) po;
		o.setCode(txtCode.getText());
		// The plain description gets the same text, so the fallback used when showing stays in
		// line with what was typed.
		o.setDescription(txtDescription.getText());
		DescriptionObject description = o.getDescription(ABSSettings.getCurrentLanguage());
		// With no entry for the session language a new one is added; otherwise the existing entry
		// takes the text. Both paths leave the entry flagged 'U'.
		if (description == null)
			o.addDescription(new DescriptionObject('U', ABSSettings.getCurrentLanguage(), txtDescription.getText()));
		else {
			description.setDescription(txtDescription.getText());
			description.setDbFlag('U');
		}
		o.setDefaultTareWeight(txtDefaultTareWeight.getValue());
		o.setDisinfectBeforeDelivery(cbDisinfectBeforeDelivery.isSelected());
		o.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		// Loaded by ID through the generic loader with the ContainerType class, so the result can
		// be mapped by mapObjectToScreen.
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, ContainerType.class);
	}

	public void store() throws Exception {
		// The current object is sent without this method mapping the fields onto it, so it carries
		// whatever was last mapped.
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The key returned by genericCreate becomes the object's ID, so a following store updates
		// that record.
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ContainerType_Res");
		lblCode = new JLabel(res.getString("lblCode"));
		txtCode = new JABSStringTextField();
		// The code is mandatory and set to upper case; the description has neither rule.
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// setLabelFor ties each label to its field, so the label's mnemonic moves focus to that
		// field.
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel(res.getString("lblDescription"));
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		lblDefaultTareWeight = new JLabel(res.getString("lblDefault_Tara_Weight"));
		txtDefaultTareWeight = new JABSRealTextField();
		// Code and tare weight use the short field size, the description the long one.
		txtDefaultTareWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDefaultTareWeight.setLabelFor(txtDefaultTareWeight);
		cbDisinfectBeforeDelivery = new JABSCheckBox();
		cbDisinfectBeforeDelivery.setText(res.getString("lblDisinfectBeforeDelivery"));
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("lblActive"));
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(lblDescription, 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		panel.addComponent(lblDefaultTareWeight, 3, 1);
		panel.addComponent(txtDefaultTareWeight, 3, 2);
		// The check boxes go in column 2 only, since their own text serves as their label.
		panel.addComponent(cbDisinfectBeforeDelivery, 4, 2);
		panel.addComponent(cbActive, 5, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
