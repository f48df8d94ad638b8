/*
 * Table panel of size definitions, edited through SizeDefinitionDialog and loaded and deleted
 * through the product manager by class. The size code "*" is protected: trying to delete it shows
 * an error and the delete is refused.
 */
package obvatia.forms.product;

import obvatia.bl.product.SizeDefinition;
import obvatia.models.product.SizeDefinitionTableModel;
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

public class SizeDefinitionTable extends JABSTablePanel{

	ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");

	public SizeDefinitionTable(Frame f) {
		// The single-argument constructor passes configuration value 127 to the two-argument one.
		this(f, 127);
	}

	public SizeDefinitionTable(Frame f, int currentConfig) {
		super(true,currentConfig);
		setTitle(res.getString("titleSizes"));
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SizeDefinitionDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, SizeDefinition.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SizeDefinitionTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 95));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		// The sixth view column shows model column 8, so model columns 5 to 7 are not displayed.
		tcm.addColumn(new TableColumn(8, 80));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Conditions are passed on as received, including null.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, SizeDefinition.class);
	}
	
	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception{
		SizeDefinition sd = (SizeDefinition) obj;
		// Only a row whose code is exactly "*" is blocked. Every other row, and a null object,
		// returns true without running the inherited pre-delete check.
		if(sd != null && sd.getCode().equals("*")) {
			JOptionPane.showMessageDialog(this, 
					res.getString("Code_is_reserved_in"), 
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		return true;
	}
	
}
