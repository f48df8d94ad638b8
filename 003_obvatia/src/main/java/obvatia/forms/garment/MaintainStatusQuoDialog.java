/*
 * Asks for a date and then moves a status quo header to that date or duplicates it there,
 * depending on the move flag. actionOk checks that a date is chosen and, for a non-zero subtype,
 * that it is a month's last day. It asks for confirmation if the date is in the future and refuses
 * it if the garment manager reports an existing run for that date. If every check passes, a daemon
 * thread sets the header's date fields, saves the header or copies it, updates the given table and
 * records the date as the last run.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MaintainStatusQuoDialog extends ABSSelectionDialog {
	//~ Private Attributes --------------------------------------------------------------------------

	ABSResourceBundle res;

	JLabel lblDate;
	JABSDateField dfDate;
	int type;
	StatusQuoHeader sqHeader;
	IABSTableModel tableModel;
	JABSTablePanel table;
	int currentIndex;
	boolean move;

	//~ Constructors ----------------------------------------

	public MaintainStatusQuoDialog() {
		this(MainFrame.getInstance(), "", -1, null, null, -1, false); //$NON-NLS-1$
	}

	public MaintainStatusQuoDialog(Frame frame, String title, int type, StatusQuoHeader obj, JABSTablePanel table, int currentIndex, boolean move) {
		super(frame);
		setTitle(title);
		this.type = type;
		sqHeader = obj;
		this.table = table;
		if (table != null) {
            // The table model is only taken when a table is given, and it stays null otherwise.
            tableModel = table.getTableModel();
        }
		this.currentIndex = currentIndex;
		this.move = move;

		// dfDate is used here, so initializeMainPanel must already have created it. For a non-zero
		// subtype the field starts on the last day of the current month, for example day 30 in a
		// 30-day month.
		if ((sqHeader != null) && (sqHeader.getSubType() != 0)) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			dfDate.setDate(new java.sql.Date(c.getTime().getTime()));
		}
	}

	/**
	 * Creates the bundle and the date field that the constructor and actionOk rely on.
	 */
	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("MaintainStatusQuo_Res"); //$NON-NLS-1$

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text")); //$NON-NLS-1$
		dfDate = new JABSDateField();

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblDate, 1, 1);
		mainPanel.addComponent(dfDate, 1, 2);
	}

	public boolean actionOk() {
		// check if the date is selected
		if (dfDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a"), //$NON-NLS-1$
				res.getString("msgError1"), //$NON-NLS-1$
				JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A non-zero subtype needs a month end: picking day 15 of a 31-day month gives a computed
		// day 31, which differs from the chosen date, so the dialog refuses it.
		if (sqHeader.getSubType() != 0) {
			Calendar c = Calendar.getInstance();
			c.setTime(dfDate.getSQLDate());
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			java.sql.Date theDate = new java.sql.Date(c.getTime().getTime());
			if (ABSUtil.compareSQLDates(theDate, dfDate.getSQLDate()) != 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgLast_day_of_the_month"), //$NON-NLS-1$
					res.getString("msgError1"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		try {
			java.sql.Date date = dfDate.getSQLDate();
			
			// if the date is in the future, ask for confirmation - answering
			// no cancels the action
			if (ABSUtil.compareSQLDates(new java.sql.Date(System.currentTimeMillis()), date) < 0) {
				int op = JOptionPane.showConfirmDialog(this, 
					res.getString("msgDate_is_in_future_Are"), //$NON-NLS-1$
					res.getString("msgWarning"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION);
				// Only an explicit No stops the action, so closing the confirmation proceeds as if
				// Yes had been chosen.
				if (op == JOptionPane.NO_OPTION) {
					return false;
				}
			}
			
			// refuse if a status quo run already exists for this date
			long sqHeaderID = -1;
			if (move) {
				sqHeaderID = sqHeader.getID();
			}
			boolean runExists = ProxyAppServer.getInstance().getGarmentMgr().existsSQRunForDate(
				ABSUtil.fromDateToLong(dfDate.getSQLDate()),
				type, 
				sqHeader.getInvoiceBusinessUnit().getID(),
				sqHeader.getProcessBusinessUnit().getID(),
				sqHeaderID,
				sqHeader.getSubType());
			if (runExists) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgThere_is_already_a"),
					res.getString("msgError1"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The server work runs on a separate thread, so the dialog returns true and can close
			// before that work ends.
			new MyThread(date, sqHeader, move, table, currentIndex).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**Inner class*/
	private class MyThread extends Thread {
		
		Date date;
		StatusQuoHeader sqHeader;
		boolean move;
		JABSTablePanel table;
		int currentIndex;
		
		/**
		 * @throws RemoteException 
		 * 
		 */
		MyThread(Date date, StatusQuoHeader sqHeader, boolean move, JABSTablePanel table, int currentIndex) throws RemoteException {
			// As a daemon, the thread does not keep the JVM running.
			this.setDaemon(true);
			this.date = date;
			this.sqHeader = sqHeader;
			this.move = move;
			this.table = table;
			this.currentIndex = currentIndex;
		}
		
		public void run() {
			try {
				table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				sqHeader.setStatusQuoDate(date);
				// Fills the year from the date's week-based year, then fills the week and month
				// numbers.
				sqHeader.setYear(ABSUtil.getYearNumberOfWeek(date));
				sqHeader.setWeek(ABSUtil.getWeekNumber(date));
				sqHeader.setMonth(ABSUtil.getMonthNumber(date));
				
				if (move) {
					// A move updates the stored header. The user and timestamp are then set
					// locally, the row at currentIndex is replaced and the table is re-sorted.
					ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(sqHeader);
					sqHeader.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
					sqHeader.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
					table.getTableModel().updateObject(currentIndex, sqHeader);
					table.getTable().sort();
				} else {
					// Duplicating returns a new ID, which is set on this same header object. The
					// header is then appended and selected as the last row, and the date is saved
					// as the last run on the MaintainStatusQuoTable.
					long id = ProxyAppServer.getInstance().getGarmentMgr().duplicateStatusQuoHeader(sqHeader);
					sqHeader.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
					sqHeader.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
					sqHeader.setID(id);
					table.getTableModel().addObject(sqHeader);
					table.getTable().setRowSelectionInterval(table.getTableModel().getRowCount()-1, table.getTableModel().getRowCount()-1);
				}

				((MaintainStatusQuoTable)table).saveLastRun(date);
				
			} catch (Exception e) {
				// The error text is built from pieces, with a move or duplicate word chosen by the
				// flag.
				ExceptionHandler.handleWithDialog(e, res.getString("msgCannot") + //$NON-NLS-1$
					((move) ? res.getString("msgmove") : res.getString("msgduplicate")) + " " +
					res.getString("msgselected_status_quo_"));
			} finally {
				// The wait cursor is cleared whether the work succeeded or failed.
				table.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
}
