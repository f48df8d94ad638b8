/*
 * Shows the runs of plant processes in a read-only table, and its refresh button asks the server
 * manager to refresh. The add, update, remove and clear methods may be called from any thread:
 * each hands its change to the Swing event thread with invokeLater, so the row list is only
 * changed on the thread that paints the table, and the changes apply in the order they were
 * queued. Rows are found by execution ID.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The processes page of the server window (FrameServer): the plant processes that the server
 * runs, one row a run, added, updated and removed as the server reports them.
 */
@SuppressWarnings("serial")
public class ServerPage3Processes extends JPanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
	private final JButton btnRefresh = new JButton(res.getString("btnRefresh"));
	private final ProcessesTableModel tableModel = new ProcessesTableModel();
	private transient IServerMgr serverManager;
	private transient CallbackThreadFrameServer callbackThreadFrameServer;

	public ServerPage3Processes() {
		JTable grid = new JTable(tableModel);
		grid.setBackground(Color.white);
		grid.setBorder(BorderFactory.createEtchedBorder());
		grid.setGridColor(Color.black);
		grid.setPreferredScrollableViewportSize(new Dimension(250, 70));
		JScrollPane centerPane = new JScrollPane(grid);
		centerPane.getViewport().setBackground(Color.white);

		btnRefresh.addActionListener(e -> btnRefresh_actionPerformed());
		JPanel topPane = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5, true, true));
		topPane.add(btnRefresh);
		JPanel eastPane = new JPanel(new VerticalFlowLayout());
		eastPane.add(topPane, 0);

		setLayout(new BorderLayout());
		add(centerPane, BorderLayout.CENTER);
		add(eastPane, BorderLayout.EAST);
	}

	public String getPageName() {
		return res.getString("titleProcesses");
	}

	/** null on a remote console, which gets the processes from the callback thread */
	public void setServerManager(IServerMgr serverManager) {
		this.serverManager = serverManager;
	}

	/** the thread that brings the changes of the processes to a remote console */
	public void setCallbackThreadFrameServer(CallbackThreadFrameServer callbackThreadFrameServer) {
		this.callbackThreadFrameServer = callbackThreadFrameServer;
	}

	public void enableButtons(boolean enable) {
		btnRefresh.setEnabled(enable);
	}

	private void btnRefresh_actionPerformed() {
		// Without a manager the click is ignored rather than failing.
		if (serverManager == null)
			return;
		try {
			serverManager.refresh();
		} catch (Exception e) {
			// Errors are shown in a dialog over the server window, so none escapes the button's
			// listener.
			ExceptionHandlerServer.handleWithDialog(FrameServer.getInstance(), e, res.getString("msgRefreshFailed2"));
		}
	}

	public void addPlantProcess(long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp,
			Timestamp endTimestamp, int status) {
		// The row is built on the calling thread; only the list change and the table event run
		// later on the event thread.
		PlantProcessUI process = new PlantProcessUI(executionId, plant, plantProcessDescription, startTimestamp, endTimestamp, status);
		SwingUtilities.invokeLater(() -> {
			// There is no check for an existing execution ID: a run added twice gets two rows, and
			// update and remove then act only on the first.
			tableModel.rows.add(process);
			tableModel.fireTableDataChanged();
		});
	}

	/** the run has ended or changed its status */
	public void updatePlantProcess(long executionId, Timestamp endTimestamp, int status) {
		SwingUtilities.invokeLater(() -> {
			// The index is looked up when the task runs, after earlier queued adds; an ID not in
			// the table, for example one already removed, leaves the table unchanged.
			int i = tableModel.indexOf(executionId);
			if (i < 0)
				return;
			PlantProcessUI old = tableModel.rows.get(i);
			// Rows are immutable, so the row is replaced by a copy that keeps plant, description
			// and start and takes the new end and status.
			tableModel.rows.set(i, new PlantProcessUI(executionId, old.getPlant(), old.getPlantProcessDescription(),
					old.getStartTimestamp(), endTimestamp, status));
			tableModel.fireTableRowsUpdated(i, i);
		});
	}

	public void removePlantProcess(long executionId) {
		SwingUtilities.invokeLater(() -> {
			int i = tableModel.indexOf(executionId);
			if (i < 0)
				return;
			// i is an int, so this is ArrayList.remove(int), which removes by position, not by
			// value.
			tableModel.rows.remove(i);
			tableModel.fireTableRowsDeleted(i, i);
		});
	}

	/** the server stopped or the console lost it */
	public void removeAllProcesses() {
		SwingUtilities.invokeLater(() -> {
			tableModel.rows.clear();
			tableModel.fireTableDataChanged();
		});
	}

	/** one row a run: execution ID, plant, process, start, end, status */
	private class ProcessesTableModel extends AbstractTableModel {
		private final ArrayList<PlantProcessUI> rows = new ArrayList<PlantProcessUI>();
		private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

		/**
		 * A linear search giving the first row with that ID, or -1 when there is none.
		 */
		int indexOf(long executionId) {
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i).getExecutionId() == executionId)
					return i;
			return -1;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			// Must match the cases of getValueAt: 0 to 4, and the default for 5.
			return 6;
		}

		@Override
		public String getColumnName(int column) {
			// The headers come from the keys titleProcessColumn0 to titleProcessColumn5.
			return res.getString("titleProcessColumn" + column);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PlantProcessUI p = rows.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return p.getExecutionId();
			case 1:
				return p.getPlant();
			case 2:
				return p.getPlantProcessDescription();
			case 3:
				// A missing time gives null, which the table shows as an empty cell.
				return p.getStartTimestamp() == null ? null : dateFormat.format(p.getStartTimestamp());
			case 4:
				return p.getEndTimestamp() == null ? null : dateFormat.format(p.getEndTimestamp());
			// Column 5, and any other index, falls here; status 2, for example, reads the key
			// msgProcessStatus2.
			default:
				// the statuses of PlantProcess: 0 new, 1 in progress, 2 done, 3 failed, 5 post-script failed, 6 stopped
				return res.getString("msgProcessStatus" + p.getStatus());
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
}
