/*
 * Shows scanned batch contents in a grid backed by a MultiReadBatchContentsTableModel, with a
 * localized title and a footer. The constructor adds header, cell and footer renderers on top of
 * the superclass setup. The footer renderer is handed this panel, and the footer value and
 * approved-count methods answer from the model. Both destroy paths store grid info after the
 * superclass teardown, and refreshing the grid view reinstalls the footer renderer.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.GridView;
import obvatia.models.scan.MultiReadBatchContentsTableModel;
import obvatia.scan.multiread.view.table.BatchTableRowInfo;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.ISortGridLastView;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings({"serial"})
public class MultiReadBatchContentsTable extends JABSTablePanel implements IMultiReadBatchContentsTable, ISortGridLastView
{
	
	// Because this field is transient, default serialization does not restore it;
	// createAddToolPanel reloads it when it is null.
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	
	protected Color color;
	    	
	public MultiReadBatchContentsTable(Frame f,int configuration)
	{
		this(f, configuration, (Color)null);
	}

	public MultiReadBatchContentsTable(Frame f,int configuration, Color color)
	{
		super(true, configuration);
		table.setRowHeight(TableDimensionsFactory.getTableDimensions().getRowHeight());
		table.getTableHeader().setDefaultRenderer(new MultiReadTableHeaderCellRenderer());		
		// String and Long cells share the striped renderer; when color is null the renderer falls
		// back to the style's alternate row color.
		table.setDefaultRenderer(String.class, new MultiReadDefaultTableRenderer(color));
		table.setDefaultRenderer(Long.class, new MultiReadDefaultTableRenderer(color));
		setTitle(res.getString("MultiReadScanBatchContentProductAndSizes"));
		addFooter();
		footer.setDefaultRenderer(new MultiReadTableFooterRenderer(this));
		
		// Cells cannot take focus and rows cannot be selected, so the grid only displays data.
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);

	}

	@Override
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception
	{
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
	}

	@Override
	protected IABSTableModel initTableModel()
	{		
		return new MultiReadBatchContentsTableModel();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}
	
	protected JLabel getBatchcontentsTitleLabel()
	{
		JLabel lblTitle = new JLabel(res.getString("MultiReadScanBatchContentProductAndSizes"));
		lblTitle.setFont(new Font("Arial", Font.PLAIN, 22));
		return lblTitle;
	}
	
	@Override
	protected void createAddToolPanel()
	{
		// If the superclass constructor calls this override, this class's field initializers have
		// not run yet and res is still null, so the bundle is loaded here.
		if(res == null)
			res = ABSResourceBundle.getBundle("MultiReadScan_Res");;
		addToolPanel = new JPanel();
		addToolPanel.add(getBatchcontentsTitleLabel());
	}

	@Override
	protected boolean isSwitchToolBarOrder()
	{
		return true;
	}
	
	@Override
	public long getNoOfApprovedItems()
	{
		// The cast requires getTableModel to return the model built by initTableModel; a subclass
		// that uses another model has to override this method as well.
		return ((MultiReadBatchContentsTableModel) getTableModel()).getNoOfApprovedItems();
	}

	@Override
	public Object getColumnFooterValueFromSelectedRows(int columnIndex)
	{		
		// Row selection plays no part here, since the constructor turns it off; the value comes
		// from the model for the whole column.
		return ((MultiReadBatchContentsTableModel) getTableModel()).getColumnFooterValue(columnIndex);
	}

	
	public boolean actionDestroy()
	{
		// The superclass result is saved first and returned afterwards, so grid info is stored
		// whatever the superclass returns.
		boolean superDestroy = super.actionDestroy();
		storeDefaultGridInfo();
		return superDestroy;
	}
	
	public boolean actionDestroy(boolean poolJPO)
	{
		boolean superDestroy = super.actionDestroy(poolJPO);		
		storeDefaultGridInfo();
		return superDestroy;
	}
	
	protected void createJustGrid()
	{
		// The grid is built as an anonymous JABSTable, so bold rows follow isRowShowInBold and
		// both search methods always return 0.
		table = new JABSTable(tableModel, tableColumnModel) 
		{
			@Override
            protected boolean shouldRowUseBoldFont(int row)
            {
				return MultiReadBatchContentsTable.this.isRowShowInBold(row);
            }

			@Override
			public int simpleSearch(String searchmask)
			{
				return 0;
			}

			@Override
			public int multipleSearch()
			{
				return 0;
			}
		};
	}
	
	public void refreshGridView(GridView gv)
	{
		super.refreshGridView(gv);	
		// Sets the same footer renderer the constructor installs, after the superclass has
		// refreshed the view.
		footer.setDefaultRenderer(new MultiReadTableFooterRenderer(this));
	}

	@Override
	public BatchTableRowInfo getTableRowInfo()
	{
		return null;
	}

	@Override
	public void init(Object rtm)
	{		
		
	}
}
