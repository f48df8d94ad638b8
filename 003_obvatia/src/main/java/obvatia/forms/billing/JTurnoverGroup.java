package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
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
 * Editor of a turnover group: code, description in the current language and active flag.
 */
public class JTurnoverGroup extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JLabel lblCode;
	private JABSDescriptionField txtDescription;
	private JLabel lblDescription;
	private JABSCheckBox cbActive;

	public JTurnoverGroup() {
		setCurrentObject(new TurnoverGroup());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		TurnoverGroup o = (TurnoverGroup) po;
		txtCode.setText(o.getCode());
		txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
		cbActive.setSelected(o.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		TurnoverGroup o = (TurnoverGroup) po;
		o.setCode(txtCode.getText());
		o.addDescription(txtDescription.getDescriptionObject());
		o.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, TurnoverGroup.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
		lblCode = new JLabel(res.getString("Code"));
		txtCode = new JABSStringTextField();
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
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(lblDescription, 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		panel.addComponent(cbActive, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
