/*
 * Table panel for quality test types, loaded and deleted through the product manager and edited in
 * QualityTestTypeDialog. A delete is refused with an error message while
 * countQualityTestTypesPerBU reports any use of the type. The table is reloaded after a successful
 * delete.
 */
package obvatia.forms.scan;

import obvatia.bl.product.QualityTestType;
import obvatia.forms.product.QualityTestTypeDialog;
import obvatia.models.product.QualityTestTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QualityTestTypeTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("QualityTestType_Res");

	public QualityTestTypeTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleQualityTestType"));
		populate();
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, QualityTestType.class);
	}

	protected void actionsAfterDelete() {
		populate();
	}

	/**
	 * Returning false stops the delete; a count of 2 for the chosen type, for example, shows the
	 * msgDelete error and keeps the row.
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		if (ProxyAppServer.getInstance().getProductMgr().countQualityTestTypesPerBU(
				((QualityTestType) obj).getID()) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgDelete"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new QualityTestTypeDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new QualityTestTypeTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Four columns, model indexes 0 to 3, each 75 wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The criteria are passed on unchanged, with no extra filter added.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, QualityTestType.class);
	}
}
