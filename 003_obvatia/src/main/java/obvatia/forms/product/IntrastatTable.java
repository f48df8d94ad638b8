/*
 * Shows Intrastat records in a table panel with two columns, loading and deleting them through the
 * product manager's generic calls for the Intrastat class. The constructor loads its resource
 * bundle before populate, because the title needs it. Records are edited one at a time in a
 * data-entry dialog built around a JIntrastat form.
 */
package obvatia.forms.product;

import obvatia.bl.product.Intrastat;
import obvatia.models.product.IntrastatTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class IntrastatTable extends JABSTablePanel {
	ABSResourceBundle res; 
	
	public IntrastatTable(Frame parent)  {
		super(true, 111);
		
		this.res = ABSResourceBundle.getBundle("Intrastat_Res");
		setTitle(res.getString("titleIntrastat"));
    	
		populate();
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new IntrastatTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Model columns 0 and 1 are shown in that order, with initial widths of 100 and 520.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 520));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new IntrastatDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletion is by record ID, carried out on the server for the Intrastat class.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, Intrastat.class);		
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The selection criteria go to genericGetAll unchanged, so any filtering they describe is
		// applied there.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Intrastat.class);
	}
	
	private final class IntrastatDialog extends JDataEntryDialog{
	
		public IntrastatDialog(int accessLevel, IABSTableModel model) throws Exception{
			super(accessLevel, model);
			
			setTitleForm(res.getString("titleIntrastat"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JIntrastat();
		}
	}
}
