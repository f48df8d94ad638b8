/*
 * Shows log records in a table panel, loads them with filter conditions taken from a parent
 * JAbsLog form, colours the priority column, and lets the user e-mail the selected rows. The
 * constructor reads the export charset setting and the first matching EmailSetting for the current
 * plant. refreshButtons enables the e-mail button only when that setting exists and there are rows
 * and a selection. On click, the selected model objects are gathered on the calling thread. A
 * daemon thread then writes them, with their stack traces, as a fixed-width text file in the temp
 * folder and opens the mail client with that file attached. If the mail client cannot be opened,
 * the user is offered a save dialog to copy the file.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.forms.ABSDesktopUtils;
import obvatia.forms.MainFrame;
import obvatia.models.applicationaccess.ViewAbsLogTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;
import obvatia.util.JABSProgressBar;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ViewAbsLogTable extends JABSTablePanel implements ListSelectionListener
{
	/**
	 * Re-fetched in getButtonsToolBarOthers when still null, because a call made before this
	 * class's field initializers run would see it unset.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
	private JABSButton btnEmailAbsHelpdesk;
	/**
	 * Charset for writing the export file and any copy of it, resolved from the EXPORTCHARSET
	 * system setting.
	 */
	private Charset asciiCharset;
	static final String SPACE = " ";
	static final String CR = "\r";
	static final String LF = "\n";
	/**
	 * Stays null when the server has no matching setting, which keeps the e-mail button disabled
	 * for the life of the panel.
	 */
	private EmailSetting emailSettingSendLogMessages = null;

	public ViewAbsLogTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 114, false, true, false, true);
		setTitle(res.getString("titleLogMessagesTable"));
		setAccessLevel( parentDataEntryForm.getAccessLevel() );
		setParentPresentationObject(parentDataEntryForm);

		// The modify button is relabelled as a view action with a details icon; records open
		// through createDataEntryDialog.
		if (btnModify != null)
		{
			final ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText( resButtons.getString("btnView") );
			btnModify.setToolTipText( resButtons.getString("btnView_ToolTipText") );
			if (ABSSettings.isShowToolbarText()) {
				btnModify.setABSText();
			}
		}
		// Needs both the table and btnEmailAbsHelpdesk to exist already, since refreshButtons
		// dereferences both.
		refreshButtons();
		
		int chset = 0;
		try
		{
			chset = 
				ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
		} 
		catch (Exception e) 
		{
			// If the setting cannot be read, chset falls back to 0 and ABSUtil maps that to a
			// charset name.
			ExceptionHandler.handle(e);
			chset = 0;
		}
		asciiCharset = Charset.forName(ABSUtil.getCharsetForSystemSetting(chset));
		
		//get email setting
		try
		{
			SelectionCriteria sc = new SelectionCriteria();
			// Filters on the current business unit's plant ID and a documentType of 8, with the
			// operator codes 1 and 9 passed as given.
			sc.addCondition("PLANT_ID", 1, 
				Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID())
					, 9);
			sc.addCondition("documentType", 1, 
				Long.valueOf(8L), 9);
			final ArrayList esList = ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericGetAll(sc, EmailSetting.class);
			if (esList == null || esList.size() == 0)
			{
				// With no setting, the error is only logged and the e-mail button stays disabled.
				ExceptionHandler.addToLog( res.getString("msgNoEmailSetting") );
			}
			else
			{
				//just get the first email setting
				emailSettingSendLogMessages =
					(EmailSetting)esList.get(0);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		setLoadingIntervalOnGrid();
	}

	public void setLoadingIntervalOnGrid()
	{
		refreshLoadAllBtn();
	}

	public void actionsAfterShowColumns()
	{
		populate(null);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The details dialog gets the shared table model, so it can read the rows the table holds.
		return new AbsLogDetailsDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{
	}

	protected IABSTableModel initTableModel()
	{
		return new ViewAbsLogTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0 to 5 and 7 are shown and column 6 is left out; the 730-pixel column
		// holds the message text.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 100));

		tcm.addColumn(new TableColumn(2, 125));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 730));
		tcm.addColumn(new TableColumn(7, 60));
		return tcm;
	}

	protected void configureTable()
	{
		// Column 3 holds the Integer priority, which PriorityCellRenderer turns into coloured
		// text.
		table.setCellRenderer(3, new PriorityCellRenderer());
		//sort the table
		int column = table.convertColumnIndexToView(7);
		// Sorting is set up only when model columns 7 and 0 are both visible: plant first, then
		// column 7.
		if (column >= 0)
		{
			int columnPlant = table.convertColumnIndexToView(0);
			if (columnPlant >= 0)
			{
				table.addSortCriteria(columnPlant, true, false);
				table.updateSortCriterias(column, true);
				table.updateSortCriterias(column, true);
				table.sort();
			}
		}
		
		// Multiple selection lets several log lines be e-mailed together, and the listener
		// re-evaluates the e-mail button on every selection change.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void actionRefreshGrid()
	{
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		if (sc == null)
		{
			// A null criteria becomes an empty one, so the server call always gets an object.
			sc = new SelectionCriteria();
		}
		return ProxyAppServer.getInstance().getApplicationAccessMgr().getDynamicCollection(sc);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		refreshButtons();
	}

	private void refreshButtons()
	{
		// For example, with a setting present, 12 rows and 2 selected, the button is enabled; with
		// 0 rows or no selection it is disabled.
		boolean gridFilled = tableModel.getRowCount() == 0 ? false : true;
		
		int[] selected = table.getSelectedRows();

		btnEmailAbsHelpdesk.setEnabled(emailSettingSendLogMessages != null 
			&& gridFilled
			&& 
			(selected != null
					&& 
			selected.length > 0
			));
	}	

	protected ArrayList getButtonsToolBarOthers()
	{
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("AbsLogForm_Res");
		}
		// A new button is built on every call and replaces the field, and its click runs
		// actionEmailLogLines.
		btnEmailAbsHelpdesk = new JABSButton(true);
		btnEmailAbsHelpdesk.setText( res.getString("btnEmailAbsHelpdesk") );
		btnEmailAbsHelpdesk.setToolTipText( res.getString("btnEmailAbsHelpdesk") );
		btnEmailAbsHelpdesk.setTABTraverseable(false);
		btnEmailAbsHelpdesk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emailinvoice.gif"));
		btnEmailAbsHelpdesk.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						actionEmailLogLines();
					}
				});
		// The e-mail button is added after the superclass's own extra toolbar buttons.
		ArrayList listToolBar = super.getButtonsToolBarOthers();
		listToolBar.add(btnEmailAbsHelpdesk);
		return listToolBar;
	}

	public void populate(SelectionCriteria sc, boolean loadParentSelections)
	{
		if (loadParentSelections)
		{
			SelectionCriteria parentSc = null;
			// Parent criteria are read only from a JAbsLog parent; any other parent leaves
			// parentSc null, which clears the table.
			if (getParentPresentationObject() != null
					&& getParentPresentationObject() instanceof JAbsLog)
			{
				parentSc = 
					((JAbsLog)getParentPresentationObject()).getSelectionCriteriaFromFields();
			}
			// The parent's changed flag is reset on every parent-driven load.
			getParentPresentationObject().setSomethingChanged(false);

			if (parentSc == null)
			{
				clearTable();
				return;
			}
			// Each non-null parent condition is appended to the caller's conditions, so both sets
			// apply to the query.
			if (parentSc.getConditions() != null && parentSc.getConditions().size() > 0)
			{
				if (sc == null)
				{
					sc = new SelectionCriteria();
				}
				SelectionCriteria.ConditionObject condition = null;
				for (Iterator it = parentSc.getConditions().iterator(); it.hasNext();)
				{
					condition = (SelectionCriteria.ConditionObject)it.next();
					if (condition != null)
					{
						sc.addCondition(condition);
					}
				}
			}
		}
		super.populate(sc);
	}

	public void populate(SelectionCriteria sc)
	{
		// The single-argument form always merges the parent's filter fields, including the
		// populate(null) call made after columns are shown.
		populate(sc, true);
	}

	private void actionEmailLogLines()
	{
		ArrayList selectedRows = new ArrayList();
		int[] selected = table.getSelectedRows();
		AbsLog absLog = null;
		for (int i = 0; i < selected.length; ++i)
		{
			// View rows are mapped to model rows so that a sorted table still yields the rows the
			// user actually selected.
			absLog = 
				(AbsLog)tableModel.getObjectAt
					(table.convertViewRowToModelRow(selected[i]));
			if (absLog != null)
			{
				selectedRows.add(absLog);
			}
		}

		// Null model objects are skipped, so the warning also covers a selection that resolved to
		// nothing.
		if (selectedRows == null || selectedRows.size() == 0)
		{
			JOptionPane.showMessageDialog(
				this,
				res.getString("msgThere_is_no_row"),
				res.getString("msgWarning"),
				JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		try
		{
			(new MyEmailThread(selectedRows)).start();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Daemon, so it does not keep the JVM alive; the finally block disposes the progress bar even
	 * when emailAction throws.
	 */
	private class MyEmailThread extends Thread
	{
		ArrayList selectedRows;
		JABSProgressBar progressBar;

		MyEmailThread(ArrayList selectedRows) throws RemoteException
		{
			super();
			setDaemon(true);
			this.selectedRows = selectedRows;

			// The progress bar is built in the constructor, which runs on the caller's thread
			// before start.
			progressBar = new JABSProgressBar(MainFrame.getInstance());
			progressBar.setTitle(res.getString("msgPleaseWait"));
			progressBar.setSize(new Dimension(300, 50));
			progressBar.validate();
		}

		public void run()
		{
			try
			{
				emailAction(selectedRows, progressBar);
			}
			finally
			{

				if (progressBar != null)
				{
					progressBar.dispose();
				}

			}
		}
	}
	
	private void emailAction(ArrayList absLogLines, JABSProgressBar progressBar)
	{
		if (absLogLines == null || absLogLines.size() == 0)
		{
			return;
		}
		
		// One unit per log line plus two more: one after the stack-trace section and one after the
		// streams close; 3 rows give 5 units.
		progressBar.setNoOfUnitsBar(absLogLines.size() + 2);
		
		String tempFolder = null;
		tempFolder = System.getProperty("java.io.tmpdir");
		// A blank or missing java.io.tmpdir falls back to the user's print-jobs folder.
		if (tempFolder == null || tempFolder.trim().equals(""))
		{
			tempFolder = ABSFolders.getInstance().getUserPrintJobsFolder();
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		File exportFile = null;
		StringBuffer allMessages = new StringBuffer();
		try
		{
			HelperTools.makeFolder(tempFolder);
		
			// The workstation code plus the current millisecond time make the name, for example
			// ABSLog_<code>_<millis>.log, so a new file is normally created each time.
			String exportFileName = "ABSLog_" + 
				ABSSettings.getWorkstationSettings().getCode() + 
				"_" + System.currentTimeMillis() + ".log";
			
			exportFile = new File(new File(tempFolder), exportFileName);
		
			// Opens in append mode only when a file with that name already exists.
			fos = new FileOutputStream(exportFile.getAbsolutePath(), exportFile.exists());
			osw = new OutputStreamWriter(fos, asciiCharset);
			
			AbsLog logLine = null;
			AbsLogStackTrace stack = null;
			final ArrayList stacks = new ArrayList(absLogLines.size());
			new SimpleDateFormat("");
			ViewAbsLogTableModel.LogTypeRBBtnGroup logTypeRBBtnGroup = new ViewAbsLogTableModel.LogTypeRBBtnGroup();
			Calendar cal = Calendar.getInstance();
			String msg1 = "";
			String msg = "";
			String dateTimeStr = "";
			int idx = 0;
			// Header widths are 19, 6, 10, 20 and 80, each followed by one space; the dash widths
			// 20, 7, 11, 21 and 80 include that space so the underline matches.
			String line =
				fmt(res.getString("colTimestamp"), 19) + SPACE +
				fmt(res.getString("colPlant"), 6) + SPACE + 
				fmt(res.getString("colLogType"), 10) + SPACE +
				fmt(res.getString("colSysUser"), 20) + SPACE +
				fmt(res.getString("colMessage"), 80) + CR + LF;
			osw.write(line);
			osw.flush();
			allMessages.append(line);

			line =
				fmt("-", 20, '-') +
				fmt("-", 7, '-') + 
				fmt("-", 11, '-') +
				fmt("-", 21, '-') +
				fmt("-", 80, '-') + CR + LF;
			osw.write(line);
			osw.flush();
			allMessages.append(line);
			
			
			for (Iterator it = absLogLines.iterator(); it.hasNext();)
			{
				logLine = (AbsLog)it.next();
				
				//format the timestamp as dd-MM-yyyy HH:mm:ss
				cal.setTime(new Date(logLine.getTimestamp().getTime()));
				// Calendar.MONTH is zero-based, hence the +1; fill2chars pads the two-digit parts.
				dateTimeStr = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
						+ "-" + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) + "-"
						+ String.valueOf(cal.get(Calendar.YEAR)) + " "
						+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
						+ ":" + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
						+ ":" + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));
				
				msg1 = logLine.getMessage();
				if (msg1 == null)
				{
					msg1 = "";
				}
				msg1 = msg1.trim();
				// Line breaks become spaces so that each 80-character chunk fits on one output
				// line.
				msg1 = msg1.replaceAll(CR, SPACE);
				msg1 = msg1.replaceAll(LF, SPACE);
				
				idx = 0;
				// A 170-character message yields chunks of 80, 80 and 10, each trimmed and
				// re-padded to 80. An empty message writes no row, but its stack trace is still
				// fetched.
				while (msg1.length() > 0)
				{
					if (msg1.length() > 80)
					{
						msg = msg1.substring(0, 80);
						msg1 = msg1.substring(80, msg1.length());
					}
					else
					{
						msg = msg1;
						msg1 = "";
					}
					if (msg != null)
					{
						msg = msg.trim();
					}
					// Only the first chunk carries the timestamp, plant, type and user; later
					// chunks start with 19+1+6+1+10+1+20+1 = 59 spaces so the text aligns under
					// the message column.
					line = 
						(
								idx == 0 ? 
								fmt(dateTimeStr, 19) +  SPACE + 
								fmt(logLine.getPlant() != null ? 
										logLine.getPlant().getCode() : "", 6) +  SPACE + 
								fmt(
										logTypeRBBtnGroup.getOptionText(logLine.getLogType()), 10) + 
										SPACE + 
								fmt(
										ProxyAppServer.getInstance().getSysUserName(
												logLine.getSystemUserID())
										,20) + 
										SPACE : 
								fmt("",19 + 1 + 6 + 1 + 10 + 1 + 20 + 1)
						) + 
						fmt(msg, 80) + CR + LF;

					osw.write(line);
					osw.flush();
					allMessages.append(line);
					++idx;
				}
				//get possible stack trace
				stack = (AbsLogStackTrace)ProxyAppServer.getInstance().
					getApplicationAccessMgr().getAbsLogStackTrace(logLine.getID());
				if (stack != null)
				{
					stacks.add(stack);
				}
				progressBar.increment();
			}
			if (stacks != null && stacks.size() > 0)
			{
				// allMessages mirrors the file content in memory, with two spacer lines before the
				// traces.
				allMessages.append(" \r\n");
				allMessages.append(" \r\n");
				msg = "";
				for (Iterator it = stacks.iterator(); it.hasNext();)
				{
					stack = (AbsLogStackTrace)it.next();
					if (stack.getStackTrace() != null)
					{
						msg = stack.getStackTrace().toString();
						msg = msg + CR + LF;
						osw.write(msg);
						osw.flush();
						allMessages.append(msg + CR + LF);
					}
				}
			}
			progressBar.increment();
		}
		catch (IOException e)
		{
			ExceptionHandler.handle(e);
		}
		finally
		{
			try
			{
				// The writer is closed before the stream it wraps.
				if (osw != null)
				{
					osw.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
		progressBar.increment();
		progressBar.dispose();
		
		//prepare e-mail
		try
		{
			ArrayList attList = new ArrayList();
			ArrayList toList = new ArrayList();
			ArrayList ccList = new ArrayList();
			ArrayList bccList = new ArrayList();
			
			// The attachment is added whenever the file object exists, even if writing stopped
			// early.
			if (exportFile != null)
			{
				attList.add(exportFile.getPath());
			}
				
			String email = null;
			// Each address list holds at most one entry, taken directly from the e-mail setting.
			email = emailSettingSendLogMessages != null ?
					emailSettingSendLogMessages.getToAccount() : null;
			if (email != null)
			{
				toList.add(email);	
			}
			
			email = emailSettingSendLogMessages != null ?
					emailSettingSendLogMessages.getToCC() : null;
			if (email != null)
			{
				ccList.add(email);
			}
			
			email = emailSettingSendLogMessages != null ?
					emailSettingSendLogMessages.getToBCC() : null;
			if (email != null)
			{
				bccList.add(email);
			}
			
			String subject = emailSettingSendLogMessages != null ?
					emailSettingSendLogMessages.getSubject() : null;
			if (subject == null)
			{
				subject = "";
			}
				
			String body = emailSettingSendLogMessages != null ?
					emailSettingSendLogMessages.getBody() : null;
			if (body == null)
			{
				body = "";
			}
			
			ABSDesktopUtils.openEmailClient(
				toList, ccList, bccList, 
				subject, 
				body, 
				attList);
		}
		catch (Exception e)
		{
			// If the mail client fails, an error dialog is shown only when no export file exists;
			// otherwise the user may save a copy of the file.
			ExceptionHandler.handleWithLogOnly(e, "Error openning e-mail client. Probably current system default mailer is not supported.");
			if (exportFile == null)
			{
				ExceptionHandler.handleWithDialog(
					e, res.getString("Error")
				);
			}
			else
			{
				int option = JOptionPane.showConfirmDialog(
						this, 
						res.getString("msgQuestionCopyFileContent"), 
						res.getString("Question"),
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
						{
							JFileChooser fd = 
								new JFileChooser(exportFile.getParent());
							String[] ext = {
								"log"};
							FileNameExtensionFilter filter = new FileNameExtensionFilter(
								res.getString("msgFileType")
									, ext
							);
							fd.setFileFilter(filter);
							fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
							fd.setCurrentDirectory(exportFile.getParentFile());
							fd.setSelectedFile(exportFile);
							int state = fd.showSaveDialog(this);
							File file = fd.getSelectedFile();
							if (JFileChooser.APPROVE_OPTION == state && file != null) 
							{
								try
								{
									// Copies only when the chosen path differs from the export
									// file, ignoring case, so picking the same file does not write
									// into the file being read.
									if (
										file.getCanonicalPath() == null
										|| exportFile.getCanonicalPath() == null
										|| 
										!
										exportFile.getCanonicalPath().equalsIgnoreCase(file.getCanonicalPath())
									)
									{
										copyFileContent(exportFile, file);
									}
								}
								catch (Exception ex)
								{
									ExceptionHandler.handle(ex);
								}
							}
						}
			}
		}
	}

	/**
	 * Copies character by character. The FileReader decodes with the platform default charset,
	 * while the writer encodes with asciiCharset, and it appends when the target already exists.
	 */
	private void copyFileContent(File exportFile, File newFile)
	{
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		FileReader fir = null;
		try
		{
			fos = new FileOutputStream(newFile.getAbsolutePath(), newFile.exists());
			osw = new OutputStreamWriter(fos, asciiCharset);
			fir = new FileReader(exportFile);
			int idx = 0;
			int c = -1;
			while ((c = fir.read()) != -1)
			{
				osw.write(c);
				++idx;
				// Flushes after every 1001 characters written, with a final flush after the loop.
				if (idx > 1000)
				{
					osw.flush();
					idx = 0;
				}
			}
			osw.flush();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		finally
		{
			try
			{
				if (fir != null)
				{
					fir.close();
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
			try
			{
				if (osw != null)
				{
					osw.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
	}
	
	/**
	 * Space-padded form of fmt, used for every text column.
	 */
	private String fmt(String in, int len)
	{
		return fmt(in, len, ' ');
	}

	/**
	 * Pads on the right with toFill, then cuts to exactly len; for example, fmt("abc", 5) gives
	 * "abc  ", and a null input gives len fill characters.
	 */
	private String fmt(String in, int len, char toFill)
	{
		if (in == null)
		{
			in = "";
		}
		in = ABSUtil.rightPad(in, len, toFill);

		if (in.length() > len)
		{
			in = in.substring(0, len);
		}
		return in;
	}
	
	/**
	 * Maps priorities 1 to 5 to green, orange, red, purple and blue; any other value keeps the
	 * renderer's current foreground.
	 */
	public static final class PriorityCellRenderer extends DefaultTableCellRenderer 
	{
		private static final ViewAbsLogTableModel.PriorityRBBtnGroup priorityRBBtnGroup = 
			new ViewAbsLogTableModel.PriorityRBBtnGroup();
		private static final Color COLOR_PURPLE = new Color(153, 51, 102);
	
	    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
	            boolean hasFocus, int row, int col) 
	    {
	    	Color color = getForeground();
	        if (null != value) 
	        {
	        	// Non-null values must be Integers; the number is swapped for its option text
	        	// before rendering.
	        	int priority = ((Integer)value).intValue();
	        	value = priorityRBBtnGroup.getOptionText(priority);
	        	switch (priority)
	            {
	            case 1: 
	            	color = ABSStyleProperties.NEW_GREEN_COLOR;
	            	break;
	            case 2: 
	            	color = Color.ORANGE;
	            	break;
	            case 3: 
	            	color = ABSStyleProperties.NEW_RED_COLOR;
	            	break;
	            case 4: 
	            	color = COLOR_PURPLE;
	            	break;
	            case 5: 
	            	color = Color.BLUE;
	            	break;
	            default: break;
	        	}
	        	setForeground(color);
	        }
	        // The superclass renders the replaced text value with the foreground set above.
	        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	        
	        return comp;
	    }

	}

}
