/*
 * Lists the special charges of the WeighingCategoryPerCustomer shown by the parent presentation
 * object. getCollection reads these charges from that object. New charges are chosen through the
 * AvailableSpecialCharges dialog, which is given this panel. deleteRecord does not touch a charge
 * itself; it only sets the parent's changed flag.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.forms.customer.AvailableSpecialCharges;
import obvatia.models.billing.WCPCSpecialChargeTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WCPCSpecialChargeTable extends JABSTablePanel {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
	
	public WCPCSpecialChargeTable (JABSPresentationObject parentDataEntryForm) {
		super(false, 101);
		setTitle(res.getString("WCPCSpecialCharges"));
		setParentPresentationObject(parentDataEntryForm);
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A missing parent, or a parent with no current object, yields null. The object must be a
		// WeighingCategoryPerCustomer.
		WeighingCategoryPerCustomer wcpc =  getParentPresentationObject()==null?null:(WeighingCategoryPerCustomer)getParentPresentationObject().getObject();
		return wcpc != null ? wcpc.getAllWCPCSpecialCharges() : null;
	}
	
	public void deleteRecord(long id) throws Exception {
		// Requires a parent presentation object; the record ID is not used.
		getParentPresentationObject().setSomethingChanged(true);
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog receives this panel, not the table model, along with the access level.
		return new AvailableSpecialCharges (getAccessLevel(),this);
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new WCPCSpecialChargeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Four columns: model indexes 0 to 2 at 75 wide and index 3 at 150.
		TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,75));
        tcm.addColumn(new TableColumn(2,75));
        tcm.addColumn(new TableColumn(3,150));
        
        return tcm;
	}
}
