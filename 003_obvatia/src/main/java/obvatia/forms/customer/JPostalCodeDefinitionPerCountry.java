/*
 * Edit form for one postal code definition of the parent country. The country is shown read-only,
 * while the definition ID, postal code length, format mask and a default flag are editable.
 * Loading, storing, creating and removing all go through the customer manager's generic calls on
 * the app server proxy. After a store or create, a definition marked as default is handed to the
 * parent JCountry form.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.bl.garment.WearerEmployment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPCDTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;

public class JPostalCodeDefinitionPerCountry extends JABSPresentationObject {
	ABSResourceBundle res;
	WearerEmployment we;

	ABSGridBagPanel panelGeneral;

	JLabel lblCountry;
	JABSRedisplayField txtCountry;

	JLabel lblDefinitionID;
	JABSNumberTextField txtDefinitionID;

	JLabel lblPostalCodeLength;
	JABSSpinField spPostalCodeLength;

	JLabel lblPostalCodeFormat;
	JABSPCDTextField txtPostalCodeFormat;

	JABSCheckBox cbDefaultFormattingMask;

	/**
	 * Mask placed in the format field for a definition shown in mode 1.
	 */
	private static String DEFAULT_FORMAT = "#### ##";

	public JPostalCodeDefinitionPerCountry() {
		super();
		setCurrentObject(new PostalCodeDefinition());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		PostalCodeDefinition postalCodeDef = (PostalCodeDefinition) po;
		Country country = (Country) getParentObject();

		if (country == null) {
			return;
		}

		txtCountry.setText(country.getCode() + "", country.getDescription());

		// for new ones
		if (this.getMode() == 1) {
			try {
				// The next definition ID for this country is requested from the server; if that
				// fails, the trace is printed and the field keeps whatever value it held.
				txtDefinitionID.setValue(ProxyAppServer.getInstance().getCustomerMgr().getDefIDPerCountry(country.getID()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			txtPostalCodeFormat.setText(DEFAULT_FORMAT);
		} else {
			txtDefinitionID.setValue(postalCodeDef.getDefinitionID());
		}

		spPostalCodeLength.setIntValue(postalCodeDef.getPcLength());
		// In mode 1 the default mask set above stays unless the object already carries a mask,
		// which then replaces it; in other modes the object's mask is always shown.
		if (this.getMode() != 1 || postalCodeDef.getPcMask() != null) {
			txtPostalCodeFormat.setText(String.valueOf(postalCodeDef.getPcMask()));
		}
		cbDefaultFormattingMask.setSelected(postalCodeDef.isDefaultMask());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		PostalCodeDefinition postalCodeDef = (PostalCodeDefinition) po;
		Country country = (Country) getParentObject();
		if (country != null) {
			postalCodeDef.setCountryID(country.getID());
		}

		postalCodeDef.setDefinitionID(txtDefinitionID.getValue());
		// The spinner is limited to 1..15, so the cast to byte keeps the value unchanged.
		byte pcLength = (byte) spPostalCodeLength.getIntValue();

		postalCodeDef.setPcLength(pcLength);
		postalCodeDef.setPcMask(txtPostalCodeFormat.getText());
		postalCodeDef.setDefaultMask(cbDefaultFormattingMask.isSelected());
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, PostalCodeDefinition.class);
		return po;
	}

	@Override
	public void store() throws Exception {
		PersistentObject po = getCurrentObject();
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(po);
		updateParentForDefault((PostalCodeDefinition) po);
	}

	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate is set on the object before the parent is notified, so
		// the parent receives the definition with its new ID.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
		updateParentForDefault((PostalCodeDefinition) po);
	}

	private void updateParentForDefault(PostalCodeDefinition po) {
		// Only a definition flagged as default, whose parent presentation object is a JCountry, is
		// passed up; otherwise nothing happens.
		if (po.isDefaultMask() && getParentPresObj() != null && getParentPresObj() instanceof JCountry) {
			((JCountry) getParentPresObj()).setDefaultPostalCodeDef(po);
		}
	}

	@Override
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), PostalCodeDefinition.class);
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Country_Res");
		lblCountry = new JLabel(res.getString("lblCountry"));
		lblDefinitionID = new JLabel(res.getString("lblDefinitionID"));
		lblPostalCodeLength = new JLabel(res.getString("lblPostalCodeLength"));
		lblPostalCodeFormat = new JLabel(res.getString("lblPostalCodeFormat"));

		txtCountry = new JABSRedisplayField();
		txtCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		txtDefinitionID = new JABSNumberTextField();
		txtDefinitionID.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDefinitionID.setNotNull(true);
		txtDefinitionID.getAccessibleContext().setAccessibleName(res.getString("lblDefinitionID"));

		spPostalCodeLength = new JABSSpinField();
		// Length ranges from 1 to 15 and starts at 7.
		spPostalCodeLength.setMinMaxValues(1, 15);
		spPostalCodeLength.setIntValue(7);
		spPostalCodeLength.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);

		txtPostalCodeFormat = new JABSPCDTextField();
		txtPostalCodeFormat.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPostalCodeFormat.setNotNull(true);
		txtPostalCodeFormat.getAccessibleContext().setAccessibleName(res.getString("lblPostalCodeFormat"));
		cbDefaultFormattingMask = new JABSCheckBox(res.getString("cbDefaultFormattingMask"));
	}

	@Override
	protected void jbInit() {
		// Components are created first so the layout below has them to place.
		initialize();

		panelGeneral = new ABSGridBagPanel();
		// Each row puts the label in column 1 and its field in column 2; the checkbox takes column
		// 2 of its own row with no label.
		byte line = 1;
		panelGeneral.addComponent(lblCountry, line, 1);
		panelGeneral.addComponent(txtCountry, line, 2);
		line++;
		panelGeneral.addComponent(lblDefinitionID, line, 1);
		panelGeneral.addComponent(txtDefinitionID, line, 2);
		line++;
		panelGeneral.addComponent(lblPostalCodeLength, line, 1);
		panelGeneral.addComponent(spPostalCodeLength, line, 2);
		line++;
		panelGeneral.addComponent(lblPostalCodeFormat, line, 1);
		panelGeneral.addComponent(txtPostalCodeFormat, line, 2);
		line++;
		panelGeneral.addComponent(cbDefaultFormattingMask, line, 2);
		line++;

		this.add(panelGeneral);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling and disabling pass through only at access level 1; at any other level the call
		// is ignored and the components keep their current state.
		if (getAccessLevel() == 1) {
			super.setEnabled(enabled);
		}
	}

	@Override
	protected boolean validateObject() {

		// Only the superclass checks apply; this override adds no rule of its own.
		boolean ret = super.validateObject();
		if (!ret) {
			return ret;
		}
		return true;
	}
}
