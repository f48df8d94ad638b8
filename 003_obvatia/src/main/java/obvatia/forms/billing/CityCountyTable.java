/*
 * Abstract grid panel editing either the cities or the counties of a parent States object, chosen
 * by the type passed to the constructor. Rows come from the parent rather than the database:
 * populate loads the state's city or county list into the child table model and stores the model's
 * array back on the state, while deletions go straight to the billing manager. Adding or editing a
 * row opens a CityCountyDialog around a JCityCounty form, and amount columns are shown
 * right-aligned with three decimals.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.States;
import obvatia.models.billing.CityCountyTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class CityCountyTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("States_Res");
	public static final int CITY_TYPE = 1;
	public static final int COUNTY_TYPE = 2;
	/**
	 * Either CITY_TYPE or COUNTY_TYPE; any value other than CITY_TYPE is treated as county for
	 * titles and populate.
	 */
	public int type;

	private ArrayList dateStateCode;

	public CityCountyTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, CITY_TYPE);
	}

	public CityCountyTable(JABSPresentationObject parentDataEntryForm, int type) {
		super(false, 111);
		this.type = type;
		if(type == CITY_TYPE){
			setTitle(res.getString("titleCities"));	
		}else{
			setTitle(res.getString("titleCounties"));
		}
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CityCountyDialog(getAccessLevel(), tableModel);
	}

	public class CityCountyDialog extends JDataEntryDialog {
		public int typeDialog;

		public CityCountyDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			// The dialog copies the enclosing table's type when built, so its title matches the
			// grid it edits.
			typeDialog = type;
			if(type == CITY_TYPE){
				setTitleForm(res.getString("titleCity"));	
			}else{
				setTitleForm(res.getString("titleCounty"));
			}	
		}

		protected JABSPresentationObject createPresentationObject(){
			return new JCityCounty();
		}
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, CityCounty.class );
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CityCountyTableModel();    
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Only model columns 0, 1, 2, 5 and 8 get view columns; the first is 150 pixels wide and
		// the others 75.
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, (75)));
		tcm.addColumn(new TableColumn(2, (75)));
		tcm.addColumn(new TableColumn(5, (75)));
		tcm.addColumn(new TableColumn(8, (75)));

		return tcm;
	}

	protected void configureTable() {
		table.setCellRenderer(2, new AmountCellRenderer());
		table.setCellRenderer(4, new AmountCellRenderer());
		table.setCellRenderer(5, new AmountCellRenderer());
		table.setCellRenderer(7, new AmountCellRenderer());
		table.setCellRenderer(8, new AmountCellRenderer());
		table.setCellRenderer(10, new AmountCellRenderer());
	}

	public void populate() {
		States state = (States)getParentObject();
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		if(type == CITY_TYPE){
			// The state's list is handed to the child model, then the state's list is set from the
			// model's data array, so the parent holds what the grid now shows.
			poChildTM.populate(state.getAllCities());	
			state.setAllCities(poChildTM.getDataArray());
		}else{
			poChildTM.populate(state.getAllCounties());
			state.setAllCounties(poChildTM.getDataArray());
		}
		
	}

	/**
	 * Refreshes the grid from the parent object instead of the database
	 */
	public void actionRefreshGrid() {
		// A false result from actionsBeforeRefresh cancels the refresh; otherwise the grid is
		// repopulated from the parent and the after-refresh hook runs.
		if (!actionsBeforeRefresh())
			return;
		populate();
		actionsAfterRefresh();
	}

	public java.util.Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	class AmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			super.setHorizontalAlignment(RIGHT);
			// A null cell shows as blank text with no tooltip.
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row,
						col);
				super.setToolTipText(null);
				return comp;
			}
			// Any non-null value must be a Double; it is formatted in the default locale with
			// exactly three fraction digits, so 7.5 shows as 7.500.
			Double amount = (Double) value;
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(3);
			numberFormat.setMinimumFractionDigits(3);

			Component comp = super.getTableCellRendererComponent(table, numberFormat
					.format(amount.doubleValue()), isSelected, hasFocus, row, col);
			return comp;

		}

	}

	public void setParentStateCode(ArrayList dataState) {
		this.dateStateCode = dataState;
	}
	
	public ArrayList getParentStateCode() {
		return this.dateStateCode;
	}
	
	//Print
	public ArrayList getHeaderForPrint() {
		// Print header with a single row labelled with the state title and carrying the parent
		// state's code and name.
		ArrayList header = new ArrayList();
		States state = (States) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("titleState"), state.getCode(), state.getName()));
		return header;
	} 
}
