package obvatia.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * RBGroupCellRenderer.
 * 
 * Provides a renderer for displaying a set of options displayed on radio buttons.
 * Radio buttons cannot be edited. Contents provided by RBGroupDataModel
 *
 */
public class RBGroupCellRenderer extends JPanel implements TableCellRenderer {
	
	protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	
	private Color unselectedForeground; 
	private Color unselectedBackground;
	
	private JRadioButton[] rbButtons = null;
	
	/**
	 * Constructs a RBGroup renderer object. 
	 */
	public RBGroupCellRenderer() {
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque( true );
	}
	
	/**
	 * Adds the contents of the table cell.
	 * @param table - the JTable
	 * @param value - the value to assign to the radiobuttons, an instance of RBGroupDataModel
	 * @param isSelected - true if cell is selected
	 * @param hasFocus - true if cell has focus
	 * @param row - the row of the cell to render
	 * @param column - the column of the cell to render
	 */	
	public Component getTableCellRendererComponent(
			    JTable table, Object value, boolean isSelected,
			    boolean hasFocus, int row, int column) 
		{    
			  // Throws ClassCastException for any value that is not an RBGroupDataModel, and a
			  // null value fails inside setModel. The buttons are rebuilt on every call.
			  this.setModel((RBGroupDataModel)value);
			  this.setFont(table.getFont());
			        
			  // Only the buttons take the foreground; the panel keeps the background because each
			  // button is non-opaque and shows it through.
			  if (isSelected) {      
			        this.setBackground(table.getSelectionBackground());
			        setRBForeground(table.getSelectionForeground());
			  } else {
			        setRBForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
			        this.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
			  }
			        
			  if (hasFocus) {      
				  	setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));     
			        // Focus colours replace the selection or unselected colours only when the cell
			        // is editable, so the order of these two blocks matters.
			        if (table.isCellEditable(row, column)) {
			        	setRBForeground(UIManager.getColor("Table.focusCellForeground"));
			        	this.setBackground(UIManager.getColor("Table.focusCellBackground"));
			        }
			  } else {
			        this.setBorder(noFocusBorder);
			  }
			        
			  return this;
		}
		
	/**
	 * Sets the radio button model to use for the RBGroup cell renderer.
	 * @param model the RBGroupDataModel to use with the cell renderer.
	 */
	public void setModel(RBGroupDataModel model) {		
		int		i;
		
		// Removes the previous cell's buttons first, otherwise each paint would add another set to
		// the shared panel.
		if (rbButtons != null) {
			for (i=0; i!=rbButtons.length; i++) {
				remove(rbButtons[i]);
			}
		}
		
		rbButtons = new JRadioButton[model.getNoOfOptions()];
		
		for (i=0; i!=rbButtons.length; i++) {
			rbButtons[i] = new JRadioButton();
			rbButtons[i].setOpaque(false);
			rbButtons[i].setText(model.getOptionText(i));
			// A button is checked when its option value equals the selected value, so options
			// sharing a value are all checked together.
			rbButtons[i].setSelected(model.getOptionValue(i) == model.getSelectedValue());
			// New buttons do not get the current font; the caller must call setFont after
			// setModel, as getTableCellRendererComponent does.
			add(rbButtons[i]);
		}
	}
	

	/**
	 * Sets the color of the JRadioButtons.
	 */
	public void setRBForeground(Color foreground) {
		int		i;
		if(rbButtons == null)
			return;
		for (i=0; i!=rbButtons.length; i++) {
			rbButtons[i].setForeground(foreground);
		}
	}
	
	/**
	 * Forwards the font to the buttons, since the panel's own font is not applied to children
	 * already created.
	 */
	@Override
	public void setFont( Font font )
	{
        super.setFont(font);
        if (rbButtons == null)
        	return;
		for (int i=0; i!=rbButtons.length; i++) {
			rbButtons[i].setFont(font);
		}
    }
}
