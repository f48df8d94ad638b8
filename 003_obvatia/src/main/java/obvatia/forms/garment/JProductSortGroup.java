/*
 * Edits a product sort group's code and description in a two-row grid and passes every persistence
 * step straight to the garment manager's generic load, create, update and delete calls.
 * mapScreenToObject copies both text fields onto the current object before it is sent, and
 * mapObjectToScreen fills them back from a loaded one.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductSortGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A sort group of products: its code and description.
 */
public class JProductSortGroup extends JABSPresentationObject {
	JABSStringTextField txtCode, txtDescription;

	public JProductSortGroup() {
		setCurrentObject(new ProductSortGroup());
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductSortGroup_Res");
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		JLabel lblCode = new JLabel(res.getString("lblCode"));
		// Only the code label is bound to its field; the description label is added without
		// setLabelFor.
		lblCode.setLabelFor(txtCode);
		grid.addComponent(lblCode, 1, 1);
		grid.addComponent(txtCode, 1, 2);
		grid.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
		grid.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		// NORTH keeps the two rows at their preferred height at the top instead of stretching them
		// over the form.
		add(grid, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ProductSortGroup psg = (ProductSortGroup) po;
		txtCode.setText(psg.getCode());
		txtDescription.setText(psg.getDescription());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ProductSortGroup psg = (ProductSortGroup) po;
		psg.setCode(txtCode.getText());
		psg.setDescription(txtDescription.getText());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ProductSortGroup.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate is written onto the same object, so a later store or
		// remove addresses the row just created.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), ProductSortGroup.class);
	}
}
