/*
 * Shows the wearer inventories of a product conversion and lets the user pick each row's new size
 * (model column 1) and new emblem template (model column 6) from combo boxes. The caller fills the
 * size list per product with refreshForProduct, which also clears every row's chosen size, and
 * fills the emblem list per customer with refreshForCustomer. Whether those cells can be edited
 * depends on two flags that the anonymous table model reads on each query, so the setters act
 * without rebuilding the model. Four renderers colour cells: red when a wearer appears in more
 * than one row, and yellow when an inventory went inactive before today or when the model flags
 * the row. The panel itself queries, deletes and edits nothing.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.forms.garment.EmblemTemplateComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.customer.ProductConversionWearerInventoriesTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * List with the wearerInventories for a customer.
 */
public class ProductConversionWearerInventoriesTable extends JABSTablePanel
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerProductConversion_Res");
	private SizeDefinitionComboBox sizeDefinitionComboBox;
	private EmblemTemplateComboBox emblemTemplateComboBox;
	private boolean emblemTemplateEditable;
	private boolean cellsEditable;
	/**
	 * Allowed emblem templates for the selected conversion; the same list is handed to the table
	 * model, which owns the validity check.
	 */
	private List<DTOPlpcEmblemTemplateInfo> emblemTemplates;
	

    public ProductConversionWearerInventoriesTable()
	{
		// The sort specification is read right after the base constructor, so any sort order the
		// base panel restored takes precedence over the default below.
		super(true, 96, false, false);
		

		//---------------------------------------------------
		// When no sort order is stored, sort by model column 15.
		//---------------------------------------------------
		String str = table.getSortedColumnsSpecification();
		
		if (str == null || "".equals(str.trim()))
		{
			table.updateSortCriteriasForModelColumn(15, false, false);
		}

		setTitle(res.getString("lblProductConversionWI"));
		
		populate();
	}
    
	
	/**
	 * 
	 * @param emblTempls List of emblemtemplates that are allowed for this selected productconversion.
	 * This is needed to select invalid emblemtemplate-values in the tablemodel.
	 */
	public void setAllowedEmblemTemplates(List<DTOPlpcEmblemTemplateInfo> emblTempls)
	{
		// The list is kept here and also pushed into the current model, so it has to be set again
		// if the model is ever replaced.
		this.emblemTemplates = emblTempls;
			
		((ProductConversionWearerInventoriesTableModel)getTableModel()).setAllowedEmblemTemplates(emblemTemplates);
	}
	

	public boolean shouldYellow(ProductConvWrInventory p)
	{
		// Delegates to the model so that the yellow colouring of columns 5 and 13 and any other
		// caller use the same rule.
		return ((ProductConversionWearerInventoriesTableModel)getTableModel()).shouldYellow(p);
	}
	
	
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) 
	{
		// Every column index is reported as visible, whatever the column.
		return true;
	}

	
	/**
	 * Returns the size definitions currently loaded in the size combo box.
	 */
	public ArrayList getProductConversions()
	{
		// Despite its name, this returns the rows of the size combo box model, which is cast to
		// POCodeMLDescriptionTableModel.
		return ((POCodeMLDescriptionTableModel)sizeDefinitionComboBox.getModel()).getDataArray();
	}

	
	/**
	 * Given a product ID, all sizedefinitions for this selected product will be shown.
	 * The chosen destination sizes of all rows are cleared.
	 */
	public ArrayList refreshForProduct(long productID)
	{
		// Reloads the size list for the given product; the two boolean flags are passed through to
		// the combo box unchanged.
		sizeDefinitionComboBox.refresh(productID, false, true);

		
		// Sizes picked earlier came from the previous product's list, so each row's destination
		// size is reset to null. A null data array skips the loop.
		ArrayList data = getTableModel().getDataArray();
		
		if (data != null)
		{
			ProductConvWrInventory productConvWrInventory = null;
			
			Iterator it = data.iterator();

			while (it.hasNext())
			{
				productConvWrInventory = (ProductConvWrInventory) it.next();
				
				productConvWrInventory.setDestinationWiSizeDefinition(null);
			}
		}
		
		// Returns the freshly loaded size list, reading the same combo model through the
		// ABSPOTableModel type.
		return ((ABSPOTableModel)sizeDefinitionComboBox.getModel()).getDataArray();
	}
	
	
	/**
	 * The emblemtemplates amongst the customer 'CustomerId' will be shown.
	 */
	public void refreshForCustomer(long customerId)
	{
		emblemTemplateComboBox.refresh(customerId);
	}
	
	
	@Override
	protected void configureTable() 
	{
		// The null checks keep a single combo box instance per panel if configureTable runs more
		// than once. The size list gets an unfiltered refresh here, while the emblem list stays
		// empty until refreshForCustomer is called.
		if (sizeDefinitionComboBox == null)
		{
			sizeDefinitionComboBox = SizeDefinitionComboBox.createComboBox();
			sizeDefinitionComboBox.refresh();
		}
		
		
		if (emblemTemplateComboBox == null)
		{
			emblemTemplateComboBox = EmblemTemplateComboBox.createComboBox();
		}
		
		// Columns are looked up by model index, and getDataModelColumn can return null, so each
		// setup is guarded.
		TableColumn tcSize = table.getDataModelColumn(1);
		
		// Column 'New size' has a combo box.
		if (tcSize != null)
		{
			tcSize.setMinWidth(100);
			// The combo box is shared by every row of the column, because a JTable uses one editor
			// instance per column.
			MyComboBoxCellEditor editor = new MyComboBoxCellEditor(sizeDefinitionComboBox, false);
			tcSize.setCellEditor(editor);
			tcSize.setCellRenderer(new SizeRenderer());
		}

		TableColumn tcEmblemTemplate = table.getDataModelColumn(6);
		
		// Column 'New emblemTemplate' has a combo box.
		if (tcEmblemTemplate != null)
		{
			tcEmblemTemplate.setMinWidth(100);
			MyComboBoxCellEditor editor = new MyComboBoxCellEditor(emblemTemplateComboBox, false);
			tcEmblemTemplate.setCellEditor(editor);
			tcEmblemTemplate.setCellRenderer(new EmblemTemplateRenderer());
		}

		
		// The colour renderers are bound by model column: 0 gets the duplicate-wearer check, 2 the
		// inactivity-date check, and 5 and 13 the model's shouldYellow rule.
		table.setCellRenderer(0,new MyColorredSizeCellRenderer());
		table.setCellRenderer(2,new MyColorredWearerCellRenderer());
		
		table.setCellRenderer(5, new MyColorCellRenderer());
		table.setCellRenderer(13, new MyColorCellRenderer());
		
	}
	

	/**
	 * Read live by the table model's isEmblemTemplateEditableInModel. The default is false, so
	 * emblem cells stay read-only until this is set.
	 */
	public void setEmblemTemplateEditable(boolean emblemTemplateEditable) {
		this.emblemTemplateEditable = emblemTemplateEditable;
	}

	public boolean isEmblemTemplateEditable() {
		return emblemTemplateEditable;
	}

	/**
	 * Read live by areSizeAndEmblemCellsEditable. The default is false, so the size and emblem
	 * cells stay read-only until this is set.
	 */
	public void setCellsEditable(boolean cellsEditable) {
		this.cellsEditable = cellsEditable;
	}

	public boolean isCellsEditable() {
		return cellsEditable;
	}
	
	
	@Override
	public void actionRefresh() {
		
		super.actionRefresh();
	}

	@Override
	public void actionRefreshGrid() {
		super.actionRefreshGrid();

	}

	@Override
	public boolean actionsBeforeRefresh() {
		// The base checks run, but their result is discarded and false is returned in every case.
		super.actionsBeforeRefresh();
	
		
		return false;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		// No query is made: any conditions yield null.
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		//Never used to delete an object.
	}


	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No data entry dialog exists for this panel.
		return null;
	}


	@Override
	protected IABSTableModel initTableModel() {
		
		// The anonymous subclass reads the outer fields on each call rather than copying them, so
		// later calls to setEmblemTemplateEditable or setCellsEditable take effect at once.
		return new ProductConversionWearerInventoriesTableModel()
		{
			public boolean isEmblemTemplateEditableInModel()
			{
				return ProductConversionWearerInventoriesTable.this.emblemTemplateEditable;
			}
			
			public boolean areSizeAndEmblemCellsEditable()
			{
				return ProductConversionWearerInventoriesTable.this.cellsEditable;
			}
		};
		
	}


	@Override
	protected TableColumnModel initTableColumnModel() {
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();
       
		// The view order differs from model order: the visible columns show model columns 2, 3, 4,
		// 0, 5, 1, 6. For example, the first visible column is model column 2, 50 pixels wide, and
		// the size combo (model 1) is sixth.
		tcm.addColumn(new TableColumn(2,  50));
		tcm.addColumn(new TableColumn(3,  75));
		tcm.addColumn(new TableColumn(4,  50));
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(6, 100));

       	return tcm;
	}
	
	
	private static final class SizeRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// The cell value must be a SizeDefinition. Only its code is shown, and a null value
			// renders blank.
			if (value != null)
			{
				SizeDefinition size = (SizeDefinition) value;

				return super.getTableCellRendererComponent(table, size.getCode(), isSelected, hasFocus, row, col);
			}
			else
			{
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
			}
		}
	}
	
	
	private static final class EmblemTemplateRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (value != null)
			{
				// The cell value must be an EmblemTemplate. Only its code is rendered.
				EmblemTemplate emblemTemplate = (EmblemTemplate) value;

				return super.getTableCellRendererComponent(table, emblemTemplate.getCode(), isSelected, hasFocus, row, col);
			}
			else
			{
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
			}
		}
	}
	
	
	/**
	 * Colors the cell red when another row in the table belongs to the same wearer.
	 */
	private final class MyColorredSizeCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (value == null)
			{
				// A null value renders as empty text, skipping the wearer lookup.
				Component comp = super.getTableCellRendererComponent(table,"", isSelected, hasFocus, row, col);

				return comp;
			}
			else
				if (!(table instanceof JABSTable))
				{
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

					return comp;
				}
			
			JABSTable absTable = (JABSTable) table;
			//la table peut ne pas etre triee ,
			//donc il faut convertir l'index recu ( row ) en index
			//qui correspond à l'objet dans la table du modele
			int modelRow = absTable.convertViewRowToModelRow(row);
			
			ProductConvWrInventory p = (ProductConvWrInventory) getTableModel().getObjectAt(modelRow);
			
			// The other rows are compared by wearer ID, and the scan stops at the first match. For
			// example, if model rows 0 and 3 both have wearer 42, both rows show red. Each render
			// scans the whole model, so a full repaint costs rows × rows comparisons.
			long wEmplId = p.getDtoWearerInfo().getID();
			boolean shouldYellow = false;
			ProductConvWrInventory p1 = null;
			IABSTableModel tm = getTableModel();
			for (int i=0; i < tm.getRowCount(); i++)
			{
				if (i != modelRow)
				{
					p1 = (ProductConvWrInventory) getTableModel().getObjectAt(i);
				
					shouldYellow = p1.getDtoWearerInfo().getID() == wEmplId; 
					if (shouldYellow)
						break;
				}
			}
			
			Color color = getBackground();

			if (shouldYellow)
			{
				// setBackground on a DefaultTableCellRenderer sets the colour for unselected
				// cells, so a selected row still shows the selection colour. Setting null falls
				// back to the table's background.
				setBackground(ABSStyleProperties.NEW_RED_COLOR);
			}
			else
			{
				setBackground(null);
			}

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return comp;
		}

	}
	
	
	/**
	 * Colors the cell yellow when the wearer inventory became inactive before today.
	 */
	private final class MyColorredWearerCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (value == null)
			{
				Component comp = super.getTableCellRendererComponent(table,"", isSelected, hasFocus, row, col);

				return comp;
			}
			else
				if (!(table instanceof JABSTable))
				{
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

					return comp;
				}
			
			JABSTable absTable = (JABSTable) table;
			//la table peut ne pas etre triee ,
			//donc il faut convertir l'index recu ( row ) en index
			//qui correspond à l'objet dans la table du modele
			int modelRow = absTable.convertViewRowToModelRow(row);
			
			ProductConvWrInventory p = (ProductConvWrInventory) getTableModel().getObjectAt(modelRow);
			
			boolean shouldYellow = false;
		
			// Date.valueOf(LocalDate.now()) is today at midnight. An inactive date of yesterday
			// turns the cell yellow, but an inactive date of today does not.
			shouldYellow = p.getWearerInventory().getDateInActive().before(Date.valueOf(LocalDate.now()));
			
			Color color = getBackground();

			if (shouldYellow)
			{
				setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
			}
			else
			{
				setBackground(null);
			}

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return comp;
		}

	}

	
	
	/**
	 * Colors the cell yellow when the table model marks the row through shouldYellow.
	 */
	private final class MyColorCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{

			if (value == null)
			{
				Component comp = super.getTableCellRendererComponent(table,"", isSelected, hasFocus, row, col);

				return comp;
			}
			else
				if (!(table instanceof JABSTable))
				{
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

					return comp;
				}
			
			JABSTable absTable = (JABSTable) table;
			//la table peut ne pas etre triee ,
			//donc il faut convertir l'index recu ( row ) en index
			//qui correspond à l'objet dans la table du modele
			int modelRow = absTable.convertViewRowToModelRow(row);
			
			ProductConvWrInventory p = (ProductConvWrInventory) getTableModel().getObjectAt(modelRow);
			
			// The outer panel's shouldYellow is called, which asks the current table model.
			boolean shouldYellow = shouldYellow(p);

			Color color = getBackground();

			if (shouldYellow)
			{
				setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
			}
			else
			{
				setBackground(null);
			}

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return comp;
		}

	}
}
