/*
 * Edits a signal lights set: its code, its description and a table of its components.
 * mapObjectToScreen copies the set's code, description and component list into two text fields and
 * the component table, and mapScreenToObject writes them back onto the set. load, store, create
 * and remove each pass the current object, or its id with the SignalLightsSet class, to the
 * generic calls of the scan manager obtained through the app server proxy. jbInit calls initialize
 * before laying anything out, so every widget exists by the time either mapping method reads or
 * writes it.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class JSignalLightsSet extends JABSPresentationObject {
	private ABSResourceBundle res;
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	
	private ABSGridBagPanel panelMain;
	private SignalLightsSetComponentTable componentsTable;
	
	public JSignalLightsSet() {
		super();
		// The form starts with a set built with id -1, so it has a current object before anything
		// is loaded.
		setCurrentObject(new SignalLightsSet(-1));
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {

		SignalLightsSet signalLightsSet = (SignalLightsSet)po;
			txtCode.setText(signalLightsSet.getCode());
			txtDescription.setText(signalLightsSet.getDescription());
			componentsTable.populate(signalLightsSet.getAllComponents());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		SignalLightsSet signalLightsSet = (SignalLightsSet)po;
		
		signalLightsSet.setCode(txtCode.getText());
		signalLightsSet.setDescription(txtDescription.getText());
		// The table's data array replaces the set's whole component list, so rows added, edited or
		// removed in the table are all carried onto the set.
		signalLightsSet.setAllComponents(componentsTable.getTableModel().getDataArray());
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().genericLoad(oID, SignalLightsSet.class);
	}

	@Override
	public void store() throws Exception {
		PersistentObject po = getCurrentObject();
		ProxyAppServer.getInstance().getScanMgr().genericUpdate(po);
	}

	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id returned by genericCreate is written back onto the current object, so later store
		// or remove calls use that id rather than the -1 the form started with.
		po.setID(ProxyAppServer.getInstance().getScanMgr().genericCreate(po));
	}

	@Override
	public void remove() throws Exception {
		// Deletion sends only the id and the class, not the object's other fields.
		ProxyAppServer.getInstance().getScanMgr().genericDelete(getCurrentObject().getID(), SignalLightsSet.class);
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("SignalLightsSet_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode"));

		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// The code is limited to 6 characters and marked required; the description below is
		// limited to 30 and is also required.
		txtCode.setNoOfChars(6);
		txtCode.setNotNull(true);
		
		lblCode.setLabelFor(txtCode);
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));

		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDescription.setNoOfChars(30);
		txtDescription.setNotNull(true);
		
		lblDescription.setLabelFor(txtDescription);

		componentsTable = new SignalLightsSetComponentTable(this);
	}
	
	@Override
	protected void jbInit() {
		initialize();
		
		panelMain = new ABSGridBagPanel();
		panelMain.addComponent(lblCode, 1, 1);
		panelMain.addComponent(txtCode, 1, 2);

		panelMain.addComponent(lblDescription, 2, 1);
		// The description spans two grid columns and stretches horizontally, while the code field
		// keeps its preferred size in column 2.
		panelMain.addFilledComponent(txtDescription, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		
		setLayout(new BorderLayout());
		add(panelMain, BorderLayout.NORTH);
		// The header fields sit at the top and the component table fills the remaining centre
		// space.
		add(componentsTable, BorderLayout.CENTER);
	}
}
