/*
 * Edits one detail of a sorting scheme, the field number chosen in a combo box, without calling
 * the server. load returns the object already held, and create, store and remove only set its
 * priority and its 'I', 'U' or 'D' flag. setSortingScheme must be called first, since
 * mapScreenToObject links the detail to that scheme. setMymodel lets create see the grid's rows;
 * without it every new detail gets priority 1.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.models.pwb.SortingSchemeDetailsTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Screen for one detail of a sorting scheme: the field sorted on. A new detail is put last, with
 * the priority after the highest one in the grid. Details are saved with their scheme.
 */
public class JSortingSchemeDetail extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSOptionsComboBox cmbField;
	private LTXSortingScheme sortingScheme;
	private SortingSchemeDetailsTableModel mymodel;

	public JSortingSchemeDetail() {
		super();
		setCurrentObject(new LTXSortingSchemeDetail());
	}

	public void setSortingScheme(LTXSortingScheme sortingScheme) {
		this.sortingScheme = sortingScheme;
	}

	public void setMymodel(SortingSchemeDetailsTableModel mymodel) {
		this.mymodel = mymodel;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		cmbField.setSelectedOption(((LTXSortingSchemeDetail) po).getFieldNumber());
	}

	protected void mapScreenToObject(PersistentObject po) {
		LTXSortingSchemeDetail detail = (LTXSortingSchemeDetail) po;
		detail.setFieldNumber(cmbField.getSelectedOption());
		detail.setLtxSortingScheme(sortingScheme);
	}

	public PersistentObject load(long oID) throws Exception {
		// The detail lives in the grid, so the held object is returned with no server call.
		return getObject();
	}

	public void create() throws Exception {
		LTXSortingSchemeDetail detail = (LTXSortingSchemeDetail) getCurrentObject();
		// Priority is one more than the highest priority among rows not flagged 'D', or 1 with no
		// model or no such rows. For example, with rows of priority 1, 2 and 3 where 3 is flagged
		// 'D', the new detail gets 3.
		int priority = 0;
		if (mymodel != null) {
			for (Iterator it = mymodel.getDataArray().iterator(); it.hasNext();) {
				LTXSortingSchemeDetail other = (LTXSortingSchemeDetail) it.next();
				if (other.getDbFlag() != 'D') {
					priority = Math.max(priority, other.getPriority());
				}
			}
		}
		detail.setPriority(priority + 1);
		detail.setDbFlag('I');
	}

	public void store() throws Exception {
		LTXSortingSchemeDetail detail = (LTXSortingSchemeDetail) getCurrentObject();
		// A detail not yet saved keeps 'I' so that it is still inserted; any other detail becomes
		// 'U'.
		if (detail.getDbFlag() != 'I') {
			detail.setDbFlag('U');
		}
	}

	public void remove() {
		((LTXSortingSchemeDetail) getObject()).setDbFlag('D');
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SortingScheme_Res");
		cmbField = new SortingSchemeDetailsTableModel.FieldNumberRBBtnGroup().createComboBox();
		cmbField.setNotNull(true);
		cmbField.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colField")), 1, 1);
		panel.addComponent(cmbField, 1, 2);
		add(panel, BorderLayout.CENTER);
	}
}
