/*
 * Extends the batch contents table for direct issue from a pool. The grid shows two of the model's
 * columns, and a row turns red when its status is not the approved text. A header panel replaces
 * the title and the footer. createHeaderPanel builds the header and fills it from the shared
 * fixed-parameter map: work order, customer, product size, grade, and the to-do and short
 * quantities. refreshQuantities colors the to-do and short boxes from those two numbers, and
 * clearTable resets the short quantity to zero. The approved count comes from the row objects
 * rather than from the model.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.models.scan.MultiReadDirectIssuePoolBatchContentsTableModel;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadDirectIssuePoolBatchContentsTable extends MultiReadBatchContentsTable
{
	private JLabel lblWorkOrder;
	private JABSRedisplayField txtWorkOrder;
	protected JLabel lblToDo;
	protected JABSRedisplayDate txtToDo;
	/**
	 * To-do quantity read from the parameter map, or 0 when absent; refreshQuantities compares the
	 * short quantity against it.
	 */
	protected Long toDoQTY;
	protected JLabel lblCustomer;
	protected JABSRedisplayCustomer txtCustomer;
	protected JLabel lblProductSize;
	protected JABSRedisplayField txtProductSize;
	protected JLabel lblGrade;
	protected JABSRedisplayField txtGrade;
	protected JLabel lblShort;
	protected JABSRedisplayField txtShort;
	/**
	 * Holds the last short quantity passed to refreshQuantities.
	 */
	protected Long shortQTY;

	public MultiReadDirectIssuePoolBatchContentsTable(Frame f)
	{
		super(f, 0);
		// The title is hidden and the footer removed; the header panel built in createHeaderPanel
		// carries the heading information instead.
		titleLabel.setVisible(false);
		// Replaces the String renderer set by the superclass constructor; Long cells keep the
		// striped renderer.
		table.setDefaultRenderer(String.class, new RejectedRowsRenderer());
		removeFooter();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Only model columns 0 and 2 are shown, each 400 pixels wide; model column 1 is left out
		// of the view.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 400));
		tcm.addColumn(new TableColumn(2, 400));		
		return tcm;
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new MultiReadDirectIssuePoolBatchContentsTableModel();
	}

	@Override
	protected void createHeaderPanel()
	{
		ABSGridBagPanel headerPanelLocal = new ABSGridBagPanel();
		// res is a superclass field set by its initializer, which has not run yet if an earlier
		// constructor calls this method.
		if (res == null)
			res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		lblWorkOrder = new JLabel(res.getString("lblWorkOrder"));
		lblWorkOrder.setFont(new Font("Arial", Font.PLAIN, 13));
		txtWorkOrder = new JABSRedisplayField();
		txtWorkOrder.setFont(new Font("Arial", Font.PLAIN, 13));
		txtWorkOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblToDo = new JLabel(res.getString("lblToDo"));
		lblToDo.setFont(new Font("Arial", Font.PLAIN, 13));
		txtToDo = new JABSRedisplayDate();
		txtToDo.setFont(new Font("Arial", Font.PLAIN, 13));
		txtToDo.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtToDo.setHorizontalAlignment(JLabel.RIGHT);
		lblCustomer = new JLabel(res.getString("lblCustomer"));
		lblCustomer.setFont(new Font("Arial", Font.PLAIN, 13));
		txtCustomer = new JABSRedisplayCustomer();
		txtCustomer.setFont(new Font("Arial", Font.PLAIN, 13));
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblProductSize = new JLabel(res.getString("lblProductSize"));
		lblProductSize.setFont(new Font("Arial", Font.PLAIN, 13));
		txtProductSize = new JABSRedisplayField();
		txtProductSize.setFont(new Font("Arial", Font.PLAIN, 13));
		txtProductSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblGrade = new JLabel(res.getString("lblGrade"));
		lblGrade.setFont(new Font("Arial", Font.PLAIN, 13));
		txtGrade = new JABSRedisplayField();
		txtGrade.setFont(new Font("Arial", Font.PLAIN, 13));
		txtGrade.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblShort = new JLabel(res.getString("lblShort"));
		lblShort.setFont(new Font("Arial", Font.PLAIN, 13));
		txtShort = new JABSRedisplayField();
		txtShort.setFont(new Font("Arial", Font.PLAIN, 13));
		txtShort.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtShort.setHorizontalAlignment(JLabel.RIGHT);
		
		// To-do and short each pair a label with its box placed at the east, so both numbers sit
		// on the right of the third grid column.
		JPanel panelTodo = new JPanel(new BorderLayout());
		panelTodo.add(lblToDo, BorderLayout.CENTER);
		panelTodo.add(txtToDo, BorderLayout.EAST);
		lblToDo.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));		
		
		JPanel panelShort = new JPanel(new BorderLayout());
		panelShort.add(lblShort, BorderLayout.CENTER);
		panelShort.add(txtShort, BorderLayout.EAST);
		lblShort.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		headerPanelLocal.addComponent(lblWorkOrder, 1, 1);
		headerPanelLocal.addComponent(txtWorkOrder, 1, 2);
		headerPanelLocal.addAnchoredComponent(panelTodo, 1, 3, 1, 1, GridBagConstraints.EAST);
		headerPanelLocal.addComponent(lblCustomer, 2, 1);
		headerPanelLocal.addFilledComponent(txtCustomer, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		headerPanelLocal.addComponent(lblProductSize, 3, 1);
		headerPanelLocal.addFilledComponent(txtProductSize, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		headerPanelLocal.addComponent(lblGrade, 4, 1);
		headerPanelLocal.addComponent(txtGrade, 4, 2);
		headerPanelLocal.addAnchoredComponent(panelShort, 4, 3, GridBagConstraints.EAST);
		// The grid-bag panel goes at the north of a border layout, so it keeps its preferred
		// height.
		headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(headerPanelLocal, BorderLayout.NORTH);
		// Filling runs last because it writes into the fields created above.
		fillHeaderInfo();
	}
		
	private void fillHeaderInfo()
	{
		Map<String, Object> info = MultiReadFixedParametersManager.getInstance().getParams();
		txtWorkOrder.setText(String.valueOf(info.get(HeaderInfoKeys.WO_NUMBER.name())));
		// Values are cast to Long, so the map must store these quantities as Long; an absent entry
		// counts as 0.
		toDoQTY = info.get(HeaderInfoKeys.TO_DO_QTY.name()) != null ? (Long)info.get(HeaderInfoKeys.TO_DO_QTY.name()) : 0L;
	    txtCustomer.setCustomer((Customer)info.get(HeaderInfoKeys.CUSTOMER.name()));
		txtProductSize.setText(String.valueOf(info.get(HeaderInfoKeys.PRODUCT_SIZE_DESC.name())));
		txtGrade.setText(String.valueOf(info.get(HeaderInfoKeys.GRADE.name())));
		shortQTY = info.get(HeaderInfoKeys.SHORT_QTY.name()) != null ? (Long)info.get(HeaderInfoKeys.SHORT_QTY.name()): 0L;
		// Applies the colors for the loaded quantities at once.
		refreshQuantities(shortQTY);
	}
			
	public void refreshQuantities(long lShortQTY)
	{
		// The to-do box is reset to black on white first, so a red state from an earlier call does
		// not stay.
		txtToDo.setText(String.valueOf(toDoQTY));

		txtToDo.setBackground(Color.WHITE);
		txtToDo.setForeground(Color.BLACK);
		txtToDo.setDisabledTextColor(Color.BLACK);
		// A to-do of 0 or less shows red.
		if(toDoQTY != null && toDoQTY.longValue() <= 0)
		{
			txtToDo.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			txtToDo.setForeground(Color.WHITE);
			txtToDo.setDisabledTextColor(Color.WHITE);
		}		
		
		shortQTY = lShortQTY;
		txtShort.setText(String.valueOf(shortQTY));
		// Under the to-do: red, showing the remaining amount. For example to-do 10 with short 4
		// shows 6; a short of 0 or less shows the full to-do.
		if(shortQTY < toDoQTY)
		{
			// The label text is set back here because the over case replaces it.
			lblShort.setText(res.getString("lblShort"));
			txtShort.setText(String.valueOf(shortQTY > 0 ? (toDoQTY - shortQTY) : toDoQTY));
			txtShort.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			txtShort.setForeground(Color.WHITE);
			txtShort.setDisabledTextColor(Color.WHITE);
		}
		else 
		{			
			// This is the case where the short is at or above the to-do. Equal values show 0 in
			// green, for example 10 and 10. A larger short, for example 12 against 10, shows 12 in
			// yellow, and the label switches to the over text.
			if(shortQTY.equals(toDoQTY))
			{
				txtShort.setText(String.valueOf(toDoQTY - shortQTY));
				txtShort.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				txtShort.setForeground(Color.WHITE);
				txtShort.setDisabledTextColor(Color.WHITE);
				lblShort.setText(res.getString("lblShort"));
			}						
			else
			{				
				txtShort.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
				txtShort.setForeground(Color.BLACK);
				txtShort.setDisabledTextColor(Color.BLACK);
				lblShort.setText(res.getString("lblOver"));
			}
		}
		lblShort.repaint();
		txtShort.repaint();
	}
	
	public void clearTable()
	{		
		super.clearTable();
		// After clearing, the short is 0, so a to-do of 10 shows 10 in red.
		refreshQuantities(0);
	}

	@Override
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception
	{		
		return null;
	}

	
	public long getNoOfApprovedItems()
	{
		// Counts rows whose object reports isValidatedOK, so 3 validated rows out of 5 gives 3.
		// Every element of the data array must be a MultiReadDirectIssuePoolBatchContents, or the
		// cast fails.
		return getTableModel().getDataArray()
				.stream()
				.filter(e -> ((MultiReadDirectIssuePoolBatchContents)e).isValidatedOK())
				.count();
	}
	
	/**
	 * Left empty, so the title panel the parent would build is not created.
	 */
	@Override
	protected void createAddToolPanel()
	{	
	}

	@Override
	protected boolean isSwitchToolBarOrder()
	{
		return false;
	}

	/**
	 * Renders String cells with the usual striping, taking the stripe color from UIManager. The
	 * whole row turns red with white text when its status differs from the approved text.
	 */
	private class RejectedRowsRenderer extends DefaultTableCellRenderer
	{
		 public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int rowIndex, int vColIndex)
		{
			JLabel lbl = new JLabel();
			String strValue = ((value != null) ? value.toString() : "");
			lbl.setText(strValue);
			lbl.setFont(getDefaultFont());			
			lbl.setOpaque(true);
			lbl.setBackground(((rowIndex % 2) == 0) ? UIManager.getColor("ABSTable.alternateBackground") : Color.WHITE);
			lbl.setForeground(Color.BLACK);

			// rows whose validation status (column 2) is not "approved" are highlighted in red
			if(table.getModel().getValueAt(rowIndex, 2) != null
				&& !MultiReadDirectIssuePoolBatchContentsTable.this.res.getString("lblApproved").
				equals(table.getModel().getValueAt(rowIndex, 2)))
			{
				// A null status never reaches this branch, so such a row keeps its striped look.
				lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				lbl.setForeground(Color.WHITE);
			}		
			return lbl;
		 }
		 
		 public Font getDefaultFont()
			{
				return TableDimensionsFactory.getTableDimensions().getDefaultFont();
			}
	}
		
}
