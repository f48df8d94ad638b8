/*
 * Shows washing processes in a code/multilingual-description table with four extra columns: sort
 * address, a colour swatch, a standard/rewash type label and a duration. initTableModel first asks
 * the app server whether the current plant has the CLEANROOMBATCHES module. The model it returns
 * then reports 8 columns when the module is present and 7 when it is not, so the duration column
 * (index 7) only appears with that module. configureTable installs a renderer that paints Color
 * cells as plain backgrounds. Rows are loaded and deleted through the product manager, and adding
 * or editing goes through WashingProcessDialog.
 */
package obvatia.forms.product;

import obvatia.bl.product.WashingProcess;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Purpose: Table based on the custom class POCodeMLDescription table for WashingProcesss.
 * Sets the table model and defines standard Actions for WashingProcess information.
 * Specifies a MyColorCellRenderer class which offers a specific renderer for color cells.
 */
public final class WashingProcessTable extends POCodeMLDescriptionTable{

	/**
	 * Resource bundle for titles, column headers and type labels; the anonymous model below reads
	 * it and also reassigns it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("WashingProcess_Res");
	/**
	 * Masterplant has clean room production 
	 */
	protected boolean hasCleanRoom;

	public WashingProcessTable(Frame parent) {
		super(parent, "");
		setTitle(res.getString("titleWashingProcesses"));
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	protected IABSTableModel initTableModel() {
		// Starts as false so that a failed module lookup leaves the narrower 7-column layout
		// rather than an undefined state.
		hasCleanRoom = false;
		try {
			hasCleanRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
		} catch(Exception ex) {
			// The failure is only logged; the table still opens without the clean-room column.
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		}
		
		return new POCodeMLDescriptionTableModel() {
			/* (non-Javadoc)
			 * @see obvatia.models.POCodeMLDescriptionTableModel#getColumnCount()
			 */
			public int getColumnCount() {
				// Reads the outer flag at every call, so the count follows the value set just
				// before the model was built, e.g. true gives columns 0..7 and false gives 0..6.
				if (hasCleanRoom) {
					return 8;
				} else {
					return 7;
				}
			}
			/* (non-Javadoc)
			* @see obvatia.models.POCodeMLDescriptionTableModel#getColumnName(int)
			*/
			public String getColumnName(int col) {
				// Reloads the bundle into the outer field on every header request before looking
				// up the labels for columns 4 to 7; lower indexes fall through to the base model.
				res = ABSResourceBundle.getBundle("WashingProcess_Res");
				if ( col == 4)
					return  res.getString("lblSortAddress");
				else if (col == 5)
					return res.getString("Color");
				else if (col == 6)
					return res.getString("Type");
				else if (col == 7)
					return res.getString("Duration");
				return super.getColumnName(col);
			}
			/* (non-Javadoc)
			 * @see obvatia.models.POCodeMLDescriptionTableModel#getColumnClass(int)
			 */
			public Class getColumnClass(int col) {
				// Column 5 is declared as Color so that JTable selects the renderer registered for
				// Color.class in configureTable.
				if (col == 4) return String.class;
				else if (col == 5) return Color.class;
				else if (col == 6) return String.class;
				else if (col == 7) return Integer.class;
				return super.getColumnClass(col);
			}
			/* (non-Javadoc)
			 * @see obvatia.models.POCodeMLDescriptionTableModel#getValueAt(int, int)
			 */
			public Object getValueAt(int row, int col) {
				// A row with no backing object yields null for every column instead of failing on
				// the cast result.
				WashingProcess wp = (WashingProcess)getObjectAt(row);
				if ( wp == null )  return null;
				// Column 6 maps a type of 0 to the standard label and any other value to the
				// rewash label, e.g. type 2 is shown as rewash. Column 5 turns the stored hex
				// string into a Color through ABSUtil.
				if (col == 4)
					return wp.getSortAddress();
				else if (col == 5)
					return ABSUtil.getColorFromHexaValue(wp.getColor());
				else if (col == 6) return ((wp.getType() == 0) ? res.getString("typeStandard") : res.getString("typeRewash"));
				else if (col == 7) return wp.getDuration();
				return super.getValueAt(row, col);
			}
		};
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#configureTable()
	 */
	protected void configureTable(){
		// Matches the Color.class returned for column 5, so only that column gets the swatch
		// renderer.
		table.setDefaultRenderer( Color.class, new MyColorCellRenderer() );
	}
	/**
	 * Controls the data in the cell renderer
	 */
	private class MyColorCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) 		{
			// DefaultTableCellRenderer keeps this colour as its unselected background, so the
			// swatch shows unless the row is selected; a null value falls back to the table
			// background.
			setBackground((Color)value);
			// Passes an empty string instead of the Color so that the cell shows only the
			// background and no text.
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		return comp;
       }
    }
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	protected DataEntryFormIC createDataEntryDialog()throws Exception {
		// The dialog shares this table's model and access level, so edits made in it land in the
		// rows shown here.
		return new WashingProcessDialog(getAccessLevel(), tableModel);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	public void deleteRecord(long id) throws Exception{
		// Deletes by id through the product manager's generic delete for the WashingProcess type.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, WashingProcess.class);
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns every WashingProcess matching the criteria; the panel fills the model from this
		// collection.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, WashingProcess.class);		
	}
	
}
