package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxDefinition;
import obvatia.bl.billing.TaxGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AvailableTaxGroups extends JABSAvailableOptions {
	ABSResourceBundle res = ABSResourceBundle.getBundle("States_Res");
	private JLabel lblState;
	private JABSRedisplayField txtState;

public AvailableTaxGroups(int accessLevel, JABSTablePanel tablePanel) {
	super(accessLevel,tablePanel,true);
	setTitleForm(res.getString("titleTax_Groups"));
	setTitleAvailable(res.getString("titleAvailable_Tax_Groups"));
	setTitleSelected(res.getString("titleSelected_Tax_Groups"));
}
/**
	 * Create the ABSTableModel specific for this form.
	 */
	protected IABSTableModel initTableModel(){
		return new myTableModel();
	}
	/**
* This method has to be overwriten to return the initial Collection for the Available data.
*/
public ArrayList getInitialCollectionAvailable() {
	ArrayList allData = new ArrayList();
	// The parent object must be a States with a country; only tax groups of that country are
	// offered.
	States state = (States)getParentObject();
	try {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("country_id", 1, Long.valueOf(state.getCountry().getID()), 9);
		allData = 
			ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,TaxGroup.class);
	} catch (Exception ex){
		ex.printStackTrace();
		JOptionPane.showMessageDialog(null, ex.toString(), res.getString("titleAvailable_Tax_Groups"), JOptionPane.ERROR_MESSAGE);
	}
	return allData;
	}
/**
* This method has to be overwriten to return the Collection that is going to be populated in the Selectd list.
*/
public ArrayList getCollectionSelected() {
	// Tax definitions marked deleted are left out, so removed groups reappear in the available
	// list.
	ArrayList selectedArray = new ArrayList();
	Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
	while (it.hasNext()){
		TaxDefinition td = (TaxDefinition)it.next();
		if (td.getDbFlag() != 'D')
			selectedArray.add(td.getTaxGroup());
	}
	return selectedArray;
}
/** 
	 * Transform a selected object from the available list into an object for the table list.
	 */
	public PersistentObject selectedObject2TableObject( PersistentObject po){
		TaxGroup tg = (TaxGroup)po;
		TaxDefinition td = new TaxDefinition();
		td.setTaxGroup(tg);
		td.setStates((States)getParentObject());
		return td;
	}

public void fillHeaderPanelControls(){
	States state = (States)getParentObject();
	if ( state != null)
		txtState.setText(state.getCode(),state.getName());
	else
		txtState.setText("","");
} 

protected void createHeaderPanel(){	
	headerPanel = new ABSGridBagPanel();		
	lblState = new JLabel();
	lblState.setText(res.getString("lblState_Text"));
	txtState = new JABSRedisplayField();
	txtState.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	lblState.setLabelFor(txtState);
	// Filled here so the state shows on first display; a missing parent state shows empty text.
	fillHeaderPanelControls();
	((ABSGridBagPanel)headerPanel).addComponent(lblState,1,1);
	((ABSGridBagPanel)headerPanel).addComponent(txtState,1,2);
}
/**
* Table model for the available tax groups
*/
private class myTableModel extends ABSPOTableModel {
	public myTableModel(){
		super();
	}
	private myTableModel(ArrayList objectList){
		super(objectList);
	}
	/**
	 * Returns the number of columns in the model. A
	 * <code>JTable</code> uses this method to determine how many columns it
	 * should create and display by default.
	 *
	 * @return the number of columns in the model
	 * @see #getRowCount
	 */
	public int getColumnCount() {
		return 2;
	}
	/**
	 * Returns the name of the column at <code>column</code>.  This is used
	 * to initialize the table's column header name.  Note: this name does
	 * not need to be unique; two columns in a table can have the same name.
	 *
	 * @param column	the index of the column
	 *
	 * @return	the name of the column
	 */
	public String getColumnName(int col) {
		if (res == null)
			res = ABSResourceBundle.getBundle("States_Res");
		switch (col) {
			case 0 :
				{
					return res.getString("lblCode");
				}
			case 1 :
				{
					return res.getString("lblDescription");
				}
		}
		return null;
	}
	/**
	 * Returns the most specific superclass for all the cell values
	 * in the column.  This is used by the <code>JTable</code> to set up a
	 * default renderer and editor for the column.
	 *
	 * @param columnIndex  the index of the column
	 * @return the common ancestor class of the object values in the model.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0 :
				return String.class;
			case 1 :
				return String.class;
		}
		return null;
	}
	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param rowIndex  the row whose value is to be queried
	 * @param columnIndex 	the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int row, int col) {
		try {
			// The placeholder row compared with nullValue shows as empty cells instead of failing
			// the cast.
			if (getObjectAt(row).equals(nullValue))
				return null;
			TaxGroup tg = (TaxGroup) getObjectAt(row);
			switch (col) {
				case 0 :
					{
						return tg.getCode();
					}
				case 1 :
					{
						return tg.getDescription();
					}
			}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}
}
}
