/*
 * Shows a modal dialog with a read-only four-column table of label printers and Refresh and Close
 * buttons. The constructor builds the layout in initialize, runs refresh once, then blocks in
 * setVisible(true) until Close or the window's close button disposes it. Both buttons report to
 * the dialog itself through actionPerformed, which dispatches on the event source.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class DlgLabelPrinters extends JDialog implements ActionListener
{
	  /**
	   * Button texts, the title and the error message are looked up in this bundle; the table
	   * model loads its own copy for the column headers.
	   */
	  ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
	private JButton btnRefresh;
	private JButton btnClose;

	private IServerMgr serverManager;
	private LabelPrintersTableModel tableModel;

	public DlgLabelPrinters(Frame parent, IServerMgr serverManager)
	{
		super(parent);
		this.serverManager = serverManager;
		initialize();
		this.refresh();
		setModal(true);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(btnRefresh))
			refresh();
		if (e.getSource().equals(btnClose))
			dispose();
	}

	/**
	 * Clears the table while a wait cursor is shown; the finally block restores the normal cursor
	 * even when removal fails and the error dialog appears.
	 */
	private void refresh()
	{
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// ------ clear table
			int rowCount = tableModel.getRowCount();
			// Rows are removed from the last index down so the indices still to be removed stay
			// valid; with three rows it removes 2, 1, then 0.
			for (int i = rowCount -1; i >= 0; i--)
			{
				tableModel.removeRow(i);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithDialog(this, ex, res.getString("msgCannot_refresh_table_"));
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void initialize()
	{
		btnRefresh = new JButton();
		btnRefresh.setText(res.getString("btnRefresh_Text"));
		btnRefresh.addActionListener(this);
		btnClose = new JButton();
		btnClose.setText(res.getString("btnClose_Text"));
		btnClose.addActionListener(this);

		JPanel panelToolBar = new JPanel();
		panelToolBar.setLayout(new VerticalFlowLayout());

		panelToolBar.add(btnRefresh);
		panelToolBar.add(btnClose);

		tableModel = new LabelPrintersTableModel();

		JTable table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setIntercellSpacing(new Dimension(1, 1));
		// With auto-resize off the table keeps the preferred widths set below, and the scroll pane
		// gives a horizontal scroll bar when they exceed the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF );

		JScrollPane scrollPane = new JScrollPane(table);
		// These four indices match the four columns the model adds in its constructor, so the
		// model must be created before this point.
		table.getColumnModel().getColumn(0).setPreferredWidth(75);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(3).setPreferredWidth(300);
		scrollPane.getViewport().setBackground(Color.gray);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());

		table.setPreferredScrollableViewportSize(new Dimension(600, 350));

		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(panelToolBar, BorderLayout.EAST);

		// Closing the window disposes it just as Close does.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle(res.getString("Title"));
		setModal(true);
	}

	private class LabelPrintersTableModel extends DefaultTableModel
	{
		  ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
		public LabelPrintersTableModel()
		{
			this.addColumn(res.getString("colCode"));
			this.addColumn(res.getString("colDescription"));
			this.addColumn(res.getString("colPrint_Directory"));
			this.addColumn(res.getString("colStatus"));
		}
		/**
		 * Every cell is read-only, so rows can be selected but never edited in place.
		 */
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}
}
