/*
 * Lists the OR packs on deposit without editing any object: load returns null, and store, create
 * and remove do nothing. getConditions builds SelectionCriteria from the current business unit and
 * the optional product. The Search button asks the table to repopulate with null criteria; the
 * table is built with this form as its parent.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The OR packs on deposit in the current business unit, optionally of one product; Search loads
 * the grid with these conditions.
 */
public class JDepositORPacks extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSProductSearchField srfProduct;
	private DepositORPacksTable packsTable;

	/** @return the conditions of the grid: the current business unit and the chosen product */
	public SelectionCriteria getConditions() {
		// Both conditions use the same operator and type codes and differ only in column and
		// value.
		SelectionCriteria sc = new SelectionCriteria();
		// The business unit condition is always added, so the list never spans business units.
		sc.addCondition("businessunit_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		PersistentObject product = srfProduct.getPersistentObject();
		// With no product chosen, the packs of every product in the unit are selected.
		if (product != null) {
			sc.addCondition("product_id", 1, Long.valueOf(product.getID()), 9);
		}
		return sc;
	}

	public PersistentObject load(long oID) throws Exception {
		return null;
	}

	public void store() throws Exception {
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");
		srfProduct = new JABSProductSearchField();
		srfProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		JButton btnSearch = new JButton(res.getString("btnSearch"));
		// packsTable is assigned a few lines below. The lambda reads the field only when clicked,
		// by which time it is set.
		btnSearch.addActionListener(e -> packsTable.populate((SelectionCriteria) null));
		packsTable = new DepositORPacksTable(this, res.getString("titleDepositORPacksForm"));
		ABSGridBagPanel header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("lblProduct")), 1, 1);
		header.addComponent(srfProduct, 1, 2);
		header.addComponent(btnSearch, 1, 3);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(packsTable, BorderLayout.CENTER);
	}
}
