/*
 * Lets an operator pick a route driver and move route data between the application server and that
 * driver's handheld transfer directory, using two tabs. The outer panel builds a MyPresentation
 * whose employee combo box feeds mapObjectToScreen. That method hands the employee to both
 * ArrivalDepartureTable instances, fills only the visible tab, and flags the other in mustPopulate
 * for the tab change listener. Each table's start button launches a MyThread, which either imports
 * uploaded routes (arrival) or exports selected routes (departure) with a progress dialog, then
 * reports back through processFinish. The arrival tab can also open an adjustment verification
 * report for one selected route on a background thread.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ConfigXML;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.models.billing.RouteAssistantTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSMarkAllButton;
import obvatia.swing.button.JABSUnmarkAllButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.DlgError;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteAssistantForm extends JDataEntryPanel
{
	private ABSResourceBundle res;
	Frame frame;

	/**
	 * Uses access type 0 for callers that have no access type to pass.
	 */
	public RouteAssistantForm(Frame f)
	{
		this(0, f);
	}

	/**
	 * When the PPCTransferDirectory property is unset, this shows an error and returns, so
	 * selectEmployee is skipped and the driver list is not loaded here; otherwise the form starts
	 * with no employee selected.
	 */
	public RouteAssistantForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		frame = f;
		res = ABSResourceBundle.getBundle("RouteAssistant_Res");
		setTitle(res.getString("Route_Assistant"));
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		String DIRECTORY = MainFrame.getPropertyValue("PPCTransferDirectory");
		if (DIRECTORY == null)
		{
			new DlgError(MainFrame.getInstance(), res.getString("Property"), res.getString("Add_the_following"));
			return;
		}
		selectEmployee(null);
	}

	public void selectEmployee(Employee employee)
	{
		((MyPresentation) absPresentationObject).selectEmployee(employee);
	}

	/**
	 * Reads the combo box selection and maps it again; mapObjectToScreen returns early when that
	 * employee's ID matches the one already shown, so an unchanged selection does not reload the
	 * tables.
	 */
	public void refreshTables()
	{
		Employee emp = ((MyPresentation) absPresentationObject).getSelectEmployee();
		((MyPresentation) absPresentationObject).mapObjectToScreen(emp);
	}

	protected void actionEnterPressed()
	{
	}

	public void firstModifiableFieldGetFocus()
	{
	}

	public void firstKeyFieldGetFocus()
	{
	}

	public void enableAllFields()
	{
		super.enableAllFields();
	}

	public void enableKeyFields()
	{
	}

	protected JABSPresentationObject createPresentationObject()
	{
		return new MyPresentation();
	}

	/**
	 * Holds the driver selector, the PDA number display and the two tabs, and keeps the last
	 * mapped employee so that selecting the same driver again is ignored.
	 */
	private class MyPresentation extends JABSPresentationObject implements ActionListener
	{
		private ABSResourceBundle res;
		protected JLabel lblRouteMan;
		protected EmployeeComboBox cmbEmployee;
		/**
		 * Per-tab flag indexed like the tabs (0 arrival, 1 departure), telling the tab listener
		 * that a tab still needs populate() after the last employee change.
		 */
		protected boolean[] mustPopulate = new boolean[2];

		protected JTabbedPane mainPanel;
		protected ArrivalDepartureTable arrivalTable;
		protected ArrivalDepartureTable departureTable;
		protected JLabel lblPDANumber;
		protected JABSRedisplayField txtPDANumber;
		private Employee employee;

		/**
		 * cmbEmployee must already exist from initialize when this runs; registering this object
		 * as its listener sends every selection through actionPerformed to mapObjectToScreen.
		 */
		public MyPresentation()
		{
			Employee employee = new Employee();
			setCurrentObject(employee);
			cmbEmployee.addActionListener(this);
		}

		/**
		 * Reloads the driver list for the current business unit's plant, then selects the given
		 * employee; passing null leaves no driver chosen.
		 */
		public void selectEmployee(Employee employee)
		{
			cmbEmployee.refreshDrivers(ABSSettings.getCurrentBusinessUnit().getPlant(), false);
			cmbEmployee.setSelectedItem(employee);
		}

		public Employee getSelectEmployee()
		{
			return (Employee) cmbEmployee.getSelectedItem();
		}

		public void actionPerformed(ActionEvent ae)
		{
			mapObjectToScreen((Employee) cmbEmployee.getSelectedItem());
		}

		/**
		 * Skips all work when the new employee has the same ID as the mapped one, such as on a
		 * repeated action event. For a real employee (ID above 0) only the visible tab is
		 * populated: with ID 42 and tab 1 showing, departureTable loads and mustPopulate becomes
		 * {true,false}, so arrival loads later when its tab is picked. With null or ID 0, both
		 * tables are repopulated without an employee and the PDA number is blanked.
		 */
		protected void mapObjectToScreen(PersistentObject po)
		{
			if (employee != null && po != null && employee.getID() == po.getID())
				return;
			employee = (Employee) po;
			arrivalTable.setEmployee(employee);
			departureTable.setEmployee(employee);

			if (employee != null && employee.getID() > 0)
			{
				txtPDANumber.setText(employee.getPDANumber() + "");
				switch (mainPanel.getSelectedIndex())
				{
					case 0:
						{
							arrivalTable.populate();
							arrivalTable.displayCounter();
							mustPopulate[0] = false;
							mustPopulate[1] = true;
							break;
						}
					case 1:
						{
							departureTable.populate();
							departureTable.displayCounter();
							mustPopulate[0] = true;
							mustPopulate[1] = false;
							break;
						}
				}
			} else
			{
				arrivalTable.populate();
				departureTable.populate();
				mustPopulate[0] = true;
				mustPopulate[1] = true;
				txtPDANumber.setText("");
			}
			// Restores the default cursor once loading is done; getRootPane is null until the
			// panel sits inside a window, hence the check.
			if (getRootPane() != null)
				getRootPane().setCursor(Cursor.getDefaultCursor());
		}
		protected void mapScreenToObject(PersistentObject po)
		{
		}

		/**
		 * This form does not load, store, create or remove records itself; its rows come from the
		 * tables and the background threads.
		 */
		public PersistentObject load(long oID)
		{
			return null;
		}
		public void store()
		{
		}

		public void create()
		{
		}

		public void remove()
		{
		}

		/**
		 * Builds the components and the tab change listener; both tables get this object as their
		 * parent, so the arrival table can call populateDeparture after an import.
		 */
		protected void initialize()
		{
			res = ABSResourceBundle.getBundle("RouteAssistant_Res");
			lblRouteMan = new JLabel();
			lblRouteMan.setText(res.getString("lblRouteMan_Text"));
			cmbEmployee = EmployeeComboBox.createComboBox();
			cmbEmployee.setNotNull(true);
			cmbEmployee.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblRouteMan.setLabelFor(cmbEmployee);

			lblPDANumber = new JLabel();
			lblPDANumber.setText(res.getString("lblPDANumber"));
			txtPDANumber = new JABSRedisplayField();
			txtPDANumber.setHorizontalAlignment(JTextField.RIGHT);
			txtPDANumber.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

			arrivalTable = new ArrivalDepartureTable(true);
			arrivalTable.setParentPresentationObject(this);

			departureTable = new ArrivalDepartureTable(false);
			departureTable.setParentPresentationObject(this);

			mainPanel = new JTabbedPane();
			mainPanel.addTab(res.getString("Arrival"), arrivalTable);
			mainPanel.addTab(res.getString("Departure"), departureTable);

			// Populate a tab lazily the first time it is shown after an employee change
			ChangeListener changeListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
					switch (index)
					{
						case 0:
							{
								if (mustPopulate[0])
								{
									arrivalTable.populate();
									mustPopulate[0] = false;
								}
								// The counter is refreshed on every tab switch, even when the
								// table was already populated.
								arrivalTable.displayCounter();
								break;
							}
						case 1:
							{
								if (mustPopulate[1])
								{
									departureTable.populate();
									mustPopulate[1] = false;
								}
								departureTable.displayCounter();
								break;
							}
					}
					if (getRootPane() != null)
						getRootPane().setCursor(Cursor.getDefaultCursor());
				}
			};
			mainPanel.addChangeListener(changeListener);
		}

		/**
		 * Called from the arrival table's processFinish so the departure list is refreshed after
		 * an arrival import finishes.
		 */
		public void populateDeparture()
		{
			departureTable.populate();
		}
		/**
		 * Calls initialize first because the layout below places the components it creates.
		 */
		protected void jbInit()
		{
			initialize();
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			JPanel northPanel = new JPanel();
			northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			northPanel.add(lblRouteMan);
			northPanel.add(cmbEmployee);
			// The blank label only adds horizontal space between the driver selector and the PDA
			// number.
			northPanel.add(new JLabel("                                   "));
			northPanel.add(lblPDANumber);
			northPanel.add(txtPDANumber);

			panel.add(northPanel, BorderLayout.NORTH);
			panel.add(mainPanel, BorderLayout.CENTER);
			JTextField txtDummy = new JTextField();
			txtDummy.setPreferredSize(new Dimension(0, 0));
			panel.add(txtDummy, BorderLayout.SOUTH);

			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}

	}

	/**
	 * One class serves both tabs, and the arrival flag selects titles, buttons and behaviour.
	 * Arrival rows come from an upload run, while departure rows come from the billing manager for
	 * the selected driver.
	 */
	private class ArrivalDepartureTable extends JABSTablePanel implements ItemListener, ActionListener, ListSelectionListener
	{
		private ABSResourceBundle res;
		private Employee employee;
		private boolean arrival;
		private JCheckBox cbShowNotExportedOnly;
		private JABSButton btnStartLoad;
		private JABSButton btnAdjVerif;
		private JABSMarkAllButton btnMarkAll;
		private JABSUnmarkAllButton btnUnMarkAll;

		public ArrivalDepartureTable(boolean arrival)
		{
			super(false, 32);
			table.getSelectionModel().addListSelectionListener(this);
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			this.arrival = arrival;

			if (arrival)
				setTitle(res.getString("Uploaded_Routes_from"));
			else
				setTitle(res.getString("Select_Routes_for"));

			if (arrival)
			{
				// Arrival has no not-exported filter and gets the verification report button;
				// departure gets the filter and the mark and unmark all buttons.
				cbShowNotExportedOnly.setVisible(false);

				btnStartLoad.setText(res.getString(" btnStartLoad_Text"));
				btnStartLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/FirstVert.gif"));
				btnAdjVerif = new JABSButton(true);
				btnAdjVerif.setText(res.getString(" btnAdjVerif_Text"));
				btnAdjVerif.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));
				btnAdjVerif.addActionListener(this);
				toolBar.addButton(btnAdjVerif);
			} else
			{
				cbShowNotExportedOnly.addItemListener(this);
				btnStartLoad.setText(res.getString(" btnStartLoad_Text1"));
				btnStartLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LastVert.gif"));
				btnMarkAll = new JABSMarkAllButton(true);
				btnMarkAll.addActionListener(this);
				toolBar.addButton(btnMarkAll);
				btnUnMarkAll = new JABSUnmarkAllButton(true);
				btnUnMarkAll.addActionListener(this);
				toolBar.addButton(btnUnMarkAll);

			}
			// Every action button starts disabled; setEmployee, valueChanged, refreshToolbar and
			// populate enable them later.
			btnStartLoad.setABSText();
			btnStartLoad.setEnabled(false);
			if (arrival)
				btnAdjVerif.setEnabled(false);
			else
			{
				btnMarkAll.setEnabled(false);
				btnUnMarkAll.setEnabled(false);
			}
		}

		/**
		 * Toggling the not-exported checkbox reloads the departure list with the new filter.
		 */
		public void itemStateChanged(ItemEvent ie)
		{
			populate();
		}

		public void actionPerformed(ActionEvent ae)
		{
			// The transfer path is Pocket_PC plus the PDA number plus " My Documents" under the
			// configured directory, so PDA number 5 gives "Pocket_PC5 My Documents". Departure
			// empties that directory first; the import or export itself runs on MyThread.
			if (ae.getSource() == btnStartLoad)
			{
				try
				{
					RouteArrivalAssistant assistant = new RouteArrivalAssistant(MainFrame.getPropertyValue("PPCTransferDirectory") + File.separator + "Pocket_PC" + employee.getPDANumber() + " My Documents");
					if (!arrival)
						assistant.emptyBeforeDeparture();
					new MyThread(employee).start();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
				}
			} else if (ae.getSource() == btnAdjVerif)
				startAdjVerificationReport();
			else if (ae.getSource() == btnMarkAll)
				table.selectAll();
			else if (ae.getSource() == btnUnMarkAll)
				table.clearSelection();
		}

		/**
		 * Reports on exactly one route, because refreshToolbar enables this button only when one
		 * row is selected. The view row is converted to a model row so that sorting does not pick
		 * the wrong route. The business unit defaults to the current one and is replaced by the
		 * one found through the route's invoice header; any failure of that lookup keeps the
		 * default.
		 */
		private boolean startAdjVerificationReport()
		{
			try
			{
				ArrayList selectedRows = new ArrayList();
				long fromRoute = 0;
				long toRoute = 0;
				int selected = table.getSelectedRow();
				RouteControl routeselected = (RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(selected));
				BusinessUnit bu = ABSSettings.getCurrentBusinessUnit();
				try
				{
					long buID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("INVOICEHEADER", "ROUTECONTROL_ID", "INVOICEBUSINESS_ID", routeselected.getID());
					bu = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(buID);
				}
				catch (Exception ex)
				{
				}

				// From and to are the same route and date, so the report covers only the selected
				// route on its driving date; route 17, for example, gives both min and max route
				// 17.
				fromRoute = routeselected.getRoute().getRouteNumber();
				java.sql.Date fromDate = routeselected.getDrivingDate();
				toRoute = fromRoute;
				java.sql.Date toDate = fromDate;

				new reportAdjVerificationThread(bu.getCode(), fromDate, toDate, fromRoute, toRoute, true, true).start();
				return true;
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
				return false;
			}
		}

		/**
		 * Runs the report off the caller's thread as a daemon, so it does not keep the application
		 * alive.
		 */
		private class reportAdjVerificationThread extends Thread
		{
			String businessUnitCode;
			java.sql.Date fromDate;
			java.sql.Date toDate;
			long fromRoute;
			long toRoute;
			boolean detail;
			boolean showSelections;
			reportAdjVerificationThread(String businessUnitCode, java.sql.Date fromDate, java.sql.Date toDate, long fromRoute, long toRoute, boolean detail, boolean showSelections) throws java.rmi.RemoteException
			{
				super();
				setDaemon(true);
				this.businessUnitCode = businessUnitCode;
				this.fromDate = fromDate;
				this.toDate = toDate;
				this.fromRoute = fromRoute;
				this.toRoute = toRoute;
				this.detail = detail;
				this.showSelections = showSelections;
			}

			/**
			 * Uses the user's language when descriptions are translated and the plant's language
			 * otherwise, then reloads it by ID from the server. Only the detail report exists, so
			 * with detail false nothing is printed. Errors go to ExceptionHandler because nothing
			 * waits on this thread.
			 */
			public void run()
			{
				try
				{
					Language language = null;
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						language = ABSSettings.getCurrentLanguage();
					else
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
					language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
					if (detail)
					{
						ReportEngineNew ren = new ReportEngineNew("AdjustmentVerificationDetailReport.rpt");
						ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
						ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
						ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
						ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
						ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
						ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
						ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
						ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
						PrintingEngineManager.getInstance().printPreview(ren);
					}
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}
		/**
		 * Called by MyThread when the progress dialog reports that the process finished. A
		 * successful departure shows a synchronize message and reloads the list, and a failed one
		 * shows an error. A successful arrival empties the transfer directory, and after any
		 * arrival the departure tab is refreshed, ignoring any error from that refresh.
		 */
		public void processFinish(boolean bOK)
		{
			try
			{
				if (!arrival)
				{
					if (bOK)
					{
						JOptionPane.showMessageDialog(this, res.getString("Please_synchronize1"), res.getString("Message"), JOptionPane.INFORMATION_MESSAGE);
						populate();
					} else
						JOptionPane.showMessageDialog(this, res.getString("There_were_errors_You"), res.getString("Message"), JOptionPane.ERROR_MESSAGE);
				} else
				{
					if (bOK)
					{
						RouteArrivalAssistant assistant = new RouteArrivalAssistant(MainFrame.getPropertyValue("PPCTransferDirectory") + File.separator + "Pocket_PC" + employee.getPDANumber() + " My Documents");
						assistant.emptyAfterArrival();
					}
					try
					{
						((MyPresentation) getParentPresentationObject()).populateDeparture();
					}
					catch (Exception ex)
					{
					}
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_copy_to"));
			}
		}

		/**
		 * Only departure ties the start button to the selection, since it exports the selected
		 * rows; requiring at least one row also keeps downloadRouteControlsToPocketPC from reading
		 * an empty list.
		 */
		public void valueChanged(ListSelectionEvent lse)
		{
			if (!arrival)
				btnStartLoad.setEnabled(table.getSelectedRowCount() > 0);

		}

		/**
		 * Adds the not-exported checkbox to the extra tool panel; the arrival constructor hides
		 * it.
		 */
		protected void createAddToolPanel()
		{
			addToolPanel = new JPanel();
			cbShowNotExportedOnly = new JCheckBox(res.getString("Show_Not_Exported"));
			addToolPanel.add(cbShowNotExportedOnly);
		}

		/**
		 * setEnabled(arrival) enables start for arrival as soon as a valid driver is set, while
		 * departure stays disabled until valueChanged sees a selection.
		 */
		public void setEmployee(Employee employee)
		{
			this.employee = employee;
			if (employee != null && employee.getID() > 0)
				btnStartLoad.setEnabled(arrival);
			else
				btnStartLoad.setEnabled(false);
		}

		/**
		 * Arrival always returns null here, because MyThread sets its rows from the upload result.
		 * Departure asks the billing manager by employee number, limited to not-exported routes
		 * when the checkbox is ticked, and returns null when no valid driver is chosen.
		 */
		public Collection getCollection(SelectionCriteria conditions) throws Exception
		{
			if (arrival)
				return null;
			else if (employee != null && employee.getID() > 0)
				return ProxyAppServer.getInstance().getBillingMgr().getRouteControlsForDriverDeparture(employee.getEmployeeNumber(), cbShowNotExportedOnly.isSelected());
			return null;
		}

		/**
		 * After a reload the verification button stays off until a new row selection, and the mark
		 * buttons are usable only when the table has rows.
		 */
		public void populate()
		{
			super.populate();
			if (arrival)
			{
				btnAdjVerif.setEnabled(false);
			} else
			{
				btnMarkAll.setEnabled(tableModel.getRowCount() > 0);
				btnUnMarkAll.setEnabled(tableModel.getRowCount() > 0);
			}
		}

		public void deleteRecord(long id) throws Exception
		{
		}

		protected DataEntryFormIC createDataEntryDialog() throws Exception
		{
			return null;
		}



		protected IABSTableModel initTableModel()
		{
			return new RouteAssistantTableModel();
		}

		/**
		 * Seven columns map to model indexes 0 to 6 with preferred widths; column 4 is the widest
		 * at 200.
		 */
		protected TableColumnModel initTableColumnModel()
		{
			TableColumnModel tcm = new DefaultTableColumnModel();

			tcm.addColumn(new TableColumn(0, 132));
			tcm.addColumn(new TableColumn(1, 75));
			tcm.addColumn(new TableColumn(2, 75));
			tcm.addColumn(new TableColumn(3, 75));
			tcm.addColumn(new TableColumn(4, 200));
			tcm.addColumn(new TableColumn(5, 75));
			tcm.addColumn(new TableColumn(6, 75));

			return tcm;
		}

		/**
		 * btnAdjVerif exists only for arrival, hence the null check, and it needs exactly one
		 * selected row.
		 */
		protected void refreshToolbar()
		{
			super.refreshToolbar();
			if (btnAdjVerif != null)
				btnAdjVerif.setEnabled(table.getSelectedRowCount() == 1);
		}
		/**
		 * Loads the bundle before the superclass builds its buttons, since btnStartLoad reads it
		 * here; the constructor later replaces this text and icon per tab.
		 */
		protected void createActionsAndButtons()
		{
			res = ABSResourceBundle.getBundle("RouteAssistant_Res");
			super.createActionsAndButtons();
			btnStartLoad = new JABSButton(true);
			btnStartLoad.setText(res.getString("btnStartLoad_Text"));
			btnStartLoad.addActionListener(this);
		}

		/**
		 * Places the start button on the special toolbar list.
		 */
		protected java.util.ArrayList getButtonsToolBarSpecial()
		{
			ArrayList tbList = new ArrayList();
			tbList.add(btnStartLoad);
			return tbList;
		}

		/**
		 * Performs one import or export run. The constructor runs on the caller's thread, opens
		 * the progress dialog and registers for its finish event; run then does the work on the
		 * new thread.
		 */
		private class MyThread extends Thread implements ABSProcessListener
		{
			private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistant_Res");
			Employee employee;
			boolean importRouteOk;
			private JGenerationProgress progressDlg;

			MyThread(Employee employee) throws RemoteException
			{
				this.employee = employee;
				progressDlg = new JGenerationProgress("", false, true, true);
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				if (arrival)
					progressDlg.setTitle(res.getString(" progressDlg_Title"));
				else
					progressDlg.setTitle(res.getString(" progressDlg_Title1"));

				// A callback object named after this thread's hash code is shared by the dialog
				// and a CallbackThread; run passes it to the server upload, tying that upload's
				// progress to this dialog.
				CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();
			}

			/**
			 * For departure, success means the dialog counted no errors; for arrival, run has
			 * already set importRouteOk.
			 */
			public void processFinished()
			{
				if (!arrival)
				{
					importRouteOk = (progressDlg.getErrorCount() == 0);
				}

				processFinish(importRouteOk);
			}

			public void processStarted()
			{
			}

			public void run()
			{
				try
				{
					res = ABSResourceBundle.getBundle("RouteAssistant_Res");

					String path = MainFrame.getPropertyValue("PPCTransferDirectory") + File.separator + "Pocket_PC" + employee.getPDANumber() + " My Documents";
					// The arrival import checks in order that the config file exists, that its
					// version is at least 10 and that the transfer is complete; any failing check
					// throws and ends the run with an error dialog.
					if (arrival)
					{

						RouteArrivalAssistant assistant = new RouteArrivalAssistant(path);
						ConfigXML configXML = assistant.importConfig(progressDlg);
						if (configXML == null)
							throw new Exception(res.getString("msgConfigNotExist") + " " + path + File.separator + "After Arrival ! " + res.getString("msgReplicateFirst"));
						String vers = configXML.getVersion();
						if (Double.parseDouble(vers) < 10)
						{
							String msg = res.getString("msgWrongConfigVersion1") + configXML.getVersion().substring(0, 2) + ".x " + res.getString("msgWrongConfigVersion2");
							throw new Exception(msg);
						}
						if (!assistant.checkCompleteTransfer())
							throw new Exception(res.getString("msgFileTransferProgress"));
						ArrayList routeControls = null;
						
						
						try
						{
							// Version 12 and above reads zipped files: "12.0" sets zip mode and
							// "11.3" does not.
							if (Double.parseDouble(vers)>=12)
								assistant.setZipVersion(true);						
							else
								assistant.setZipVersion(false);
							routeControls = assistant.importRouteControls(progressDlg);			
						}
						catch (Exception e)
						{
							// A read failure empties the transfer directory, so the routes must be
							// uploaded again from the device.
							ExceptionHandler.handleWithLogOnly(e, e.getMessage());
							assistant.emptyAfterArrival();
							throw new Exception (	"XML files possible corrupted during synchronisation, please import again from PDA, files will be deleted!");
						}
						
						// An empty import is treated as if no upload had happened.
						if (routeControls == null || routeControls.size() == 0)
							throw new Exception(res.getString("msgNoData") + " " + path + File.separator + "After Arrival ! " + res.getString("msgReplicateFirst"));
						ArrayList safety = assistant.importSafety(progressDlg);
						ArrayList garmentFlagsPerCust = null;
						ArrayList garmentToReplacePerCust = null;
						try
						{
						
							garmentFlagsPerCust = assistant.importGarmentFlags(progressDlg);
							garmentToReplacePerCust = assistant.importGarmentToReplace(progressDlg);
						}
						catch (Exception e)
						{
							ExceptionHandler.handleWithLogOnly(e, e.getMessage());
							assistant.emptyAfterArrival();
							throw new Exception (	"XML files possible corrupted during synchronisation, please import again from PDA, files will be deleted!");
						}
												
						ArrayList invTransPerCust = assistant.importInvTrans(progressDlg);
						ArrayList transactionContract = assistant.importContractTrans(progressDlg);
						int routeImported = routeControls.size();
						
						// The server returns the stored route controls, and the run succeeds only
						// when their count equals the imported count and is above zero. With 3
						// imported and 3 returned, the table fills, start is disabled, the report
						// button is enabled and the directory is emptied; with 2 returned,
						// importRouteOk stays false and the files are kept.
						routeControls = ProxyAppServer.getInstance().getBillingMgr().uploadRouteControlsFromPocketPC(progressDlg.getCallbackObject(), employee, routeControls, safety, path, configXML.getVersion(), garmentFlagsPerCust, garmentToReplacePerCust, invTransPerCust, transactionContract, null, null);
						importRouteOk = false;
						if (routeControls != null && routeControls.size() == routeImported && routeControls.size() > 0)
						{
							tableModel.setDataArray(routeControls);
							btnStartLoad.setEnabled(false);
							btnAdjVerif.setEnabled(true);
							importRouteOk = true;
							assistant.emptyAfterArrival();
						}
					} else
					{
						// Selected view rows are converted to model rows so that a sorted table
						// exports the routes the operator sees selected.
						int[] selRows = table.getSelectedRows();
						ArrayList routeControls = new ArrayList();
						int row;
						for (int i = 0; i < selRows.length; i++)
						{
							row = table.convertViewRowToModelRow(selRows[i]);
							routeControls.add(tableModel.getObjectAt(row));
						}

						downloadRouteControlsToPocketPC(progressDlg, employee, routeControls, path);
					}
				}
				catch (ProcessCancelledException e)
				{
				}
				catch (Exception ex)
				{
					// Cancellation ends the run quietly; any other error closes the progress
					// dialog before the error is shown.
					ex.printStackTrace();
					progressDlg.dispose();
					ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_perform"));
				}
			}

			/**
			 * Requires a non-empty list, because the first route drives the config export.
			 * setUsedZip(true) is called only if the first route reloads from the server;
			 * otherwise the failure is only logged. Each route is reloaded for its current status:
			 * status 2 is reported as already imported and skipped, and any other is exported
			 * along with exportZZDepartureFile and saved with status 1. Errors become a message in
			 * the progress dialog instead of being thrown.
			 */
			public void downloadRouteControlsToPocketPC(JGenerationProgress proxyPL, Employee employee, ArrayList routeControls, String directory) throws Exception
			{
				try
				{
					RouteAssistant routeAssistant = new RouteAssistant(employee, directory, ABSSettings.getCurrentBusinessUnit().getPlant());
					RouteControl rc = (RouteControl) routeControls.get(0);
					try
					{
						rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
						routeAssistant.setUsedZip(true);
					}
					catch (Exception ex)
					{
						ExceptionHandler.handleWithLogOnly(ex, "");
					}
					routeAssistant.exportAdjReasons(proxyPL, ABSSettings.getCurrentBusinessUnit().getPlant());
					routeAssistant.exportConfig(proxyPL, employee, (RouteControl) routeControls.get(0));
					Iterator it = routeControls.iterator();
					while (it.hasNext())
					{
						RouteControl routeControl = (RouteControl) it.next();
						routeControl = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(routeControl.getID(), RouteControl.class);
						if (routeControl.getPocketPCStatus() == 2)
							proxyPL.setMessage("Route " + routeControl.getRoute().getRouteNumber() + " already imported !");
						else
						{
							routeAssistant.exportRouteControl(proxyPL, routeControl);
							routeAssistant.exportZZDepartureFile();
							routeControl.setPocketPCStatus(1);
							ProxyAppServer.getInstance().getBillingMgr().updateRouteControl(routeControl);
						}
					}
				}
				catch (ProcessCancelledException e)
				{
				}
				catch (Exception ex)
				{
					proxyPL.setMessage(ex.getMessage());
				}
			}
		}
	}
	/**
	 * Only when the parent frame is exactly 300 pixels high, the scrolled panel's preferred size
	 * is cut to 710 by 200.
	 */
	protected void jbInit()
	{
		super.jbInit();
		if (this.getParentFrame().getSize().getHeight() == 300)
		{
			JPanel panel = (JPanel) this.getViewport().getView();
			panel.setPreferredSize(new Dimension(710, 200));
			this.getViewport().setView(panel);
		}
	}
}
