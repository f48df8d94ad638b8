/*
 * Shows the alternatives of one pack content line in a non-modal grid that is filled as soon as
 * the dialog is built. Each load asks the product manager for every alternative of the line's ID
 * and stores the result on the PackContents object, and the grid shows that list. A delete goes
 * straight to the database by ID. Add and modify open a JDataEntryDialog whose form is
 * JPackContentsAlternative. The grid's access level starts from the constructor argument, and
 * setParentDataEntryForm can only lower it.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.PackContentsAlternative;
import obvatia.bl.product.PackContents;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the alternative products and sizes of one pack content line; each row is added, changed
 * or deleted through JPackContentsAlternative.
 */
public class PackContentsAlternativesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final AlternativesTable alternativesTable;
	/** the form the dialog was opened from; its access level limits the grid */
	private JABSPresentationObject parentDataEntryForm;

	/**
	 * The grid is populated inside the constructor, so building the dialog already calls the
	 * server.
	 */
	public PackContentsAlternativesDialog(Frame owner, PackContents packContents, int accessLevel) {
		// The second argument is JDialog's modal flag; false leaves the owner frame usable while
		// the dialog is open.
		super(owner, false);
		ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
		setTitle(res.getString("btnAlternativeProducts_Text"));
		alternativesTable = new AlternativesTable(packContents, accessLevel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(alternativesTable, BorderLayout.CENTER);
		alternativesTable.populate();
	}

	public void setParentDataEntryForm(JABSPresentationObject parentDataEntryForm) {
		this.parentDataEntryForm = parentDataEntryForm;
		if (parentDataEntryForm != null) {
			// Math.min means the grid never gets more access than the parent form: a grid at level
			// 3 with a parent at level 1 drops to 1. A later parent with a higher level does not
			// raise it back.
			alternativesTable.setAccessLevel(Math.min(alternativesTable.getAccessLevel(), parentDataEntryForm.getAccessLevel()));
		}
	}

	/** Closes the grid's entry dialog and lets go of the parent form before the dialog goes. */
	public void actionDestroy() {
		alternativesTable.actionDestroy();
		parentDataEntryForm = null;
	}

	private static class AlternativesTable extends JABSTablePanel {

		private static final long serialVersionUID = 1L;

		AlternativesTable(PackContents packContents, int accessLevel) {
			super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
			setAccessLevel(accessLevel);
			// A deleted row is removed through deleteRecord at once, not kept until some later
			// save.
			setDelFromDatabase(true);
			// getCollection reads this object back to find the line whose alternatives it loads.
			setParentObject(packContents);
		}

		@Override
		public Collection getCollection(SelectionCriteria conditions) throws Exception {
			// The selection criteria are ignored; the rows depend only on the parent PackContents.
			PackContents packContents = (PackContents) getParentObject();
			// The loaded list replaces the one on the PackContents object, so the object and the
			// grid hold the same rows after each load.
			packContents.setAllPackContentsAlternative(ProxyAppServer.getInstance().getProductMgr()
					.genericLoadAll(packContents.getID(), PackContentsAlternative.class));
			return packContents.getAllPackContentsAlternative();
		}

		@Override
		public void deleteRecord(long id) throws Exception {
			ProxyAppServer.getInstance().getProductMgr().genericDelete(id, PackContentsAlternative.class);
		}

		@Override
		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			// The entry dialog gets the grid's current access level and its table model.
			return new JDataEntryDialog(getAccessLevel(), tableModel) {
				@Override
				protected JABSPresentationObject createPresentationObject() {
					return new JPackContentsAlternative();
				}
			};
		}

		@Override
		protected IABSTableModel initTableModel() {
			return new ABSPOTableModel() {
				private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

				public int getColumnCount() {
					return 3;
				}

				public String getColumnName(int col) {
					// Columns 0 and 1 join two labels: column 0 is the alternative-product label
					// followed by the code label, column 1 the same label followed by the
					// description label. Column 2 is the size label alone.
					return col == 2 ? res.getString("lblAlternativeSize")
							: res.getString("lblAlternativeProduct") + " " + res.getString(col == 0 ? "colCode" : "colDescription");
				}

				public Object getValueAt(int row, int col) {
					PackContentsAlternative pca = (PackContentsAlternative) getObjectAt(row);
					// A missing row object gives an empty cell in every column.
					if (pca == null) {
						return null;
					}
					switch (col) {
					case 0:
						// An alternative without a product or size shows an empty cell instead of
						// failing.
						return pca.getProduct() != null ? pca.getProduct().getCode() : null;
					case 1:
						return pca.getProduct() != null ? pca.getProduct().getDescription() : null;
					default:
						return pca.getSizeDefinition() != null ? pca.getSizeDefinition().getCode() : null;
					}
				}
			};
		}

		@Override
		protected TableColumnModel initTableColumnModel() {
			// The three widths follow the model's column indices 0 to 2.
			TableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(0, 100));
			tcm.addColumn(new TableColumn(1, 250));
			tcm.addColumn(new TableColumn(2, 100));
			return tcm;
		}

		@Override
		protected void configureTable() {
		}
	}
}
