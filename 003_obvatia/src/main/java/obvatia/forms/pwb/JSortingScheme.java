/*
 * Edits a sorting scheme and its details. Code and description map straight to text fields. The
 * details are shown by SortingSchemeDetailsTable, which is first handed the scheme and then
 * filled. On save, the scheme takes the table's rows as its details. Stored schemes are loaded,
 * created, updated and deleted through the application server's generic calls.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one sorting scheme: code, description and its details (the fields it sorts on, in
 * priority order).
 */
public class JSortingScheme extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSTextField txtCode;
	private JABSTextField txtDescription;
	private SortingSchemeDetailsTable detailsTable;

	public JSortingScheme() {
		super();
		setCurrentObject(new LTXSortingScheme());
	}

	/**
	 * Returns the text as typed on the screen, which can differ from the scheme's code until
	 * mapScreenToObject runs; getDescription below works the same way.
	 */
	public String getCode() {
		return txtCode.getText();
	}

	public String getDescription() {
		return txtDescription.getText();
	}

	protected void mapObjectToScreen(PersistentObject po) {
		LTXSortingScheme scheme = (LTXSortingScheme) po;
		txtCode.setText(scheme.getCode());
		txtDescription.setText(scheme.getDescription());
		// populate takes no argument, so the scheme must be set on the table before populate is
		// called.
		detailsTable.setSortingScheme(scheme);
		detailsTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		LTXSortingScheme scheme = (LTXSortingScheme) po;
		scheme.setCode(txtCode.getText());
		scheme.setDescription(txtDescription.getText());
		// The details are replaced by the table model's current rows.
		scheme.setDetails(detailsTable.getTableModel().getDataArray());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, LTXSortingScheme.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
	}

	public void remove() {
		try {
			// A failed delete goes to ExceptionHandler rather than out of remove, which declares
			// no exception.
			ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), LTXSortingScheme.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SortingScheme_Res");
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		detailsTable = new SortingSchemeDetailsTable();
		detailsTable.setParentPresentationObject(this);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		// The details table takes row 3, under the code and description rows.
		panel.addFilledComponent(detailsTable, 3, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
