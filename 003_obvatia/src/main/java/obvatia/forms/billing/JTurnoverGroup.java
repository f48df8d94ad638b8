/*
 * Edits a turnover group: its code, its description in the current language, its sales journal
 * group, its active flag and, when the server setting TAXDEFINITION is "EU", its tax group.
 * initialize decides whether the tax group label and combo exist, and every later use in the map
 * methods and jbInit checks cmbTaxGroup for null first. mapObjectToScreen and mapScreenToObject
 * move the values between a TurnoverGroup and the fields. load, store and create go through the
 * billing manager's generic calls, and remove does nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a turnover group: code, description in the current language, its sales journal group, with the EU's tax
 * definition its tax group, and active flag.
 */
public class JTurnoverGroup extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JLabel lblCode;
	private JABSDescriptionField txtDescription;
	private JLabel lblDescription;
	private JABSCheckBox cbActive;
	private JLabel lblSalesJournalGroup;
	private SalesJournalGroupComboBox cmbSalesJournalGroup;
	/** the tax group, shown where the turnover groups' grid shows it (the EU's tax definition), else null */
	private JLabel lblTaxGroup;
	private TaxGroupComboBox cmbTaxGroup;

	public JTurnoverGroup() {
		setCurrentObject(new TurnoverGroup());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		TurnoverGroup o = (TurnoverGroup) po;
		txtCode.setText(o.getCode());
		// Only the description for the user's current language is shown, and mapScreenToObject
		// hands that one description object back through addDescription.
		txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
		cbActive.setSelected(o.isActive());
		// A group with no sales journal group selects the combo's null item; otherwise the entry
		// with the same ID is selected.
		if (o.getSalesJournalGroup() == null)
			cmbSalesJournalGroup.setSelectedNullItem();
		else
			cmbSalesJournalGroup.setSelectedItemByID(o.getSalesJournalGroup().getID());
		if (cmbTaxGroup != null) {
			// The list is refreshed with the object's own tax group before selecting, so the
			// selection by ID searches the refreshed list.
			cmbTaxGroup.refresh(o.getTaxGroup());
			if (o.getTaxGroup() == null)
				cmbTaxGroup.setSelectedNullItem();
			else
				cmbTaxGroup.setSelectedItemByID(o.getTaxGroup().getID());
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		TurnoverGroup o = (TurnoverGroup) po;
		o.setCode(txtCode.getText());
		o.addDescription(txtDescription.getDescriptionObject());
		o.setActive(cbActive.isSelected());
		o.setSalesJournalGroup((SalesJournalGroup) cmbSalesJournalGroup.getObjectSelected());
		// The tax group is written back only when the combo exists, so outside the EU setup the
		// object's tax group is left as loaded.
		if (cmbTaxGroup != null)
			o.setTaxGroup((TaxGroup) cmbTaxGroup.getObjectSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, TurnoverGroup.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server returns the new record's ID, which is set on the current object so later
		// store calls update that same record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
		lblCode = new JLabel(res.getString("Code"));
		txtCode = new JABSStringTextField();
		// The code is required and forced to upper case as it is typed.
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel(res.getString("Description"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("Active"));
		lblSalesJournalGroup = new JLabel(res.getString("Sales_journal"));
		cmbSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
		cmbSalesJournalGroup.setNotNull(true);
		cmbSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSalesJournalGroup.setLabelFor(cmbSalesJournalGroup);
		// The constant comes first, so a setting that is missing or null compares as false and the
		// tax group controls are simply not created.
		if ("EU".equals(ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION"))) {
			lblTaxGroup = new JLabel(res.getString("taxGroupCode"));
			cmbTaxGroup = TaxGroupComboBox.createComboBox();
			cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblTaxGroup.setLabelFor(cmbTaxGroup);
		}
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(lblDescription, 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		panel.addComponent(lblSalesJournalGroup, 3, 1);
		panel.addComponent(cmbSalesJournalGroup, 3, 2);
		if (cmbTaxGroup != null) {
			panel.addComponent(lblTaxGroup, 4, 1);
			panel.addComponent(cmbTaxGroup, 4, 2);
		}
		// Active stays on row 5 whatever the tax setting, so without the tax group row 4 is left
		// empty.
		panel.addComponent(cbActive, 5, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
