/*
 * Paints each table cell as a new opaque label in the shared table font, striping rows by index
 * and right-aligning Long values.
 */
package obvatia.forms.scan;

import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class MultiReadDefaultTableRenderer extends DefaultTableCellRenderer
{
	
	private Color color = ABSStyleProperties.tableAlternateColor;
	
	/**
	 * Leaves color at the style's alternate row color.
	 */
	public MultiReadDefaultTableRenderer()
	{		
	}
	
	public MultiReadDefaultTableRenderer(Color color)
	{
		super();
		if(color != null)
			this.color = color;
		else
			this.color = ABSStyleProperties.tableAlternateColor;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
		                                boolean isSelected, boolean hasFocus,
		                                int rowIndex, int vColIndex)
	{
		JLabel label = new JLabel();
		label.setText( value != null ? value.toString() : "" );
		label.setFont(getDefaultFont());
		label.setOpaque(true);			
		// Even rows get the stripe color and odd rows white, so row 0 is colored and row 1 is
		// white; selection and focus do not change the look.
		label.setBackground(rowIndex % 2 == 0 ?  color : Color.WHITE) ;		
		if(value instanceof Long)
		{
			label.setHorizontalAlignment(JLabel.RIGHT);
		}
		return label;
	}
	
	public Font getDefaultFont()
	{
		return TableDimensionsFactory.getTableDimensions().getDefaultFont();
	}
}
