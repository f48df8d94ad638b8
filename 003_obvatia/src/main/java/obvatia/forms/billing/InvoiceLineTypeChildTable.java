package obvatia.forms.billing;

import obvatia.models.billing.PlantInvoiceLineTypeTableModel;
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

/**
 * The invoice line types a special charge applies to, chosen from the available line types and
 * stored with the special charge.
 */
public class InvoiceLineTypeChildTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialCharge_Res");
	/** set once a line type was removed from the special charge shown, until it is stored */
	private boolean specialChargeDeletedForCurrentPO;

	public InvoiceLineTypeChildTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 97);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleInvoiceLineTypes"));
		setDelFromDatabase(false);
	}

	public void setSpecialChargeForSpecialChargeDeletedForCurrentPO(boolean deleted) {
		this.specialChargeDeletedForCurrentPO = deleted;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		specialChargeDeletedForCurrentPO = true;
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableInvoiceLineTypes(getAccessLevel(), this);
	}

	/** the special charge's line types themselves, as JSpecialCharge sets and reads them as the table's data */
	protected IABSTableModel initTableModel() {
		return new PlantInvoiceLineTypeTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		return tcm;
	}
}
