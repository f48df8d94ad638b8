/*
 * A Swing table panel that lists the delivery notes of one work order, filtered by production or
 * delivery date and by invoice state, and launches printing, e-mailing and invoicing for the
 * selected notes. The header controls feed getExtendedSelectionCriteria, whose result
 * getCollection passes to the delivery manager. On focus, the grid reloads only when
 * shouldPopulateGrid sees a changed filter or work order and the date listener has accepted the
 * date. Selection changes run refreshButtons, which rebuilds the shared selectedRows list and
 * enables the toolbar buttons. E-mailing notes and printing appendixes run on daemon threads
 * behind progress dialogs, and the filter choices are saved to a per-user properties file on
 * destroy and restored when the dialog opens.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;
import obvatia.forms.MainFrame;
import obvatia.forms.billing.AvailablePrintInvoiceAppendix;
import obvatia.forms.billing.GenerateDirectInvoicesFromDeliveryNotesForm;
import obvatia.forms.billing.IPrintAppendixesControl;
import obvatia.forms.billing.PrintAppendixesReports;
import obvatia.forms.billing.PrintInvoiceReportNew;
import obvatia.forms.billing.SendReports;
import obvatia.forms.delivery.JDeliveryNote;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.models.garment.DeliveriesTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSPrintInvoiceButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Besides the grid, the panel acts as a process listener, so the grid is repopulated when a
 * process finishes, and as a list selection listener, so buttons follow the selection. It is also
 * the IPrintAppendixesControl for the appendix selection dialog, which hands the chosen appendixes
 * back through getAppendixes and setAppendixes.
 */
public class DeliveriesTable extends JABSTablePanel 
implements ABSProcessListener,  ListSelectionListener,IPrintAppendixesControl {
	
	/** File name for the saved filter selections */
	protected static final String saveSelFileName =  "deliveriesTable.properties";

	/**
	 * Report name used only to look up the workstation's print configuration for delivery notes,
	 * which decides whether reprinting shows a preview.
	 */
	private static final String reportName = "DeliveryNote.rpt";
	
	/**
	 * Both bundles are transient, so createHeaderPanel reloads them when they are null before
	 * reading any text.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Deliveries_Res");
	transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

	/**
	 * Prefix used to indent appendix lines under their invoice line in the appendix progress
	 * dialog; two of them mark an appendix that had no data.
	 */
	String TAB = "\t";
	
	private JLabel lblDate;
	private JABSDateField dfDate;
	JABSOptionsComboBox cmbDateSelection;
	
	private JLabel lblInvoiceStatus;
	
	private ABSRBBtnGroup btnGroupInvoice;
	private JABSCheckBox cbOnlyInvoice;
	protected JABSNumberTextField txtInvoiceNumber;
	
	private JABSButton btnInvoice;
	private JABSButton btnReprintNote;
	private JABSButton btnEmailDN;
	
	private JABSButton btnPrintAppendixes;
	private JABSButton btnEmailInvoice;
	
	JABSPrintInvoiceButton btnPrintInvoice;
	
	/**
	 * Appendixes chosen in the selection dialog; openAppendixesSelectionDlg resets this to an
	 * empty list before each dialog, and refreshAfterSelectingAppendixes prints only when it holds
	 * at least one entry.
	 */
	ArrayList invoiceAppendixes = null;
	ArrayList appendixes = null;
	
	/**
	 * Appendix selection dialog currently open; a new request disposes the previous one first, so
	 * at most one is held.
	 */
	AvailablePrintInvoiceAppendix frame;
	
	protected GenerateDirectInvoicesFromDeliveryNotesForm invoiceGenerationForm ;
	
	protected Customer customer;
	
	/**
	 * Set only in getButtonsToolBarSpecial from the plant's DIRECTINVOICEALLSERVICES module;
	 * isCustomerDirectInvAllServices reads it, so it stays false until the toolbar has been built.
	 */
	private boolean hasDirectInvoiceAllServices;
	
	/**
	 * Snapshot of the selected notes shared by the toolbar actions; refreshButtons fills it with
	 * the table's PackingNote objects, while refreshToolbar refills it with DTOPackingNote objects
	 * built from them.
	 */
	ArrayList selectedRows;
    
	WorkOrder workOrder;
	
	/**
	 * Recomputed by refreshButtons only when the work order has a status; otherwise it keeps its
	 * previous value.
	 */
	boolean validWOStatus ;
	
	/**
	 * Read once from the application server; printInvoices uses it to split invoices into the two
	 * direct-invoice groups.
	 */
	protected boolean isSettlementActive;
	
	/**
	 * Workstation rule for how far back delivery-date filters may go: 1 allows only today or
	 * later, 2 allows the last seven days. Any other value, including the 0 left when loading
	 * fails, applies no limit.
	 */
	private int settingDelNoteHistoryConsult ;
	
	//The following data are needed to be sure if we need to populate the grid
	private int lastDateSelection;
	/**
	 * Starts null and is filled by fillLastValue, so the first comparison in shouldPopulateGrid
	 * depends on how compareSQLDates treats null.
	 */
	private Date lastDate;
	private int lastInvoiceOprion;
	private boolean lastOnlyInvoice;
	private long lastInvoiceNumber;
	
	/**
	 * Cleared by the date listener when the chosen delivery date is older than the history setting
	 * allows; while false, gaining focus does not repopulate the grid.
	 */
	private boolean validDate;
	
	/**
	 * Work order ID used at the last population; compared with the current work order so that
	 * switching orders forces a reload.
	 */
	private long lastWO_ID;
	
	/**
	 * True only when every selected note has status code "30"; refreshButtons recomputes it and it
	 * gates e-mailing notes and generating invoices.
	 */
	private boolean allSelectedAreCompleted = false;

    /**
     * True when the database code matches CustomerCode.BUB, ignoring case; exportDeliveryNote uses
     * it to choose the airplane tag report.
     */
    protected boolean isCustomerBUB;
    
    protected boolean isCustomerSRD;
	
    
	/**
	 * Grid selection allows multiple intervals (mode 2 of ListSelectionModel), so every action
	 * works on a set of notes. Failures while reading the settlement flag or the history setting
	 * are reported, leaving the history setting at 0.
	 */
	public DeliveriesTable(){
		super(true,114);
		setTitle(res.getString("titleDeliveries"));
		table.getSelectionModel().addListSelectionListener(this);
		table.setSelectionMode(2);
		isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
		try {
			settingDelNoteHistoryConsult = ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult();
		}catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("msgError_getting_settingDelNoteHistoryConsult"));
		}
		table.updateSortCriterias(1, true);
		
		isCustomerBUB = false;
		try {
		 // Any failure while fetching the database code leaves the flag false rather than aborting
		 // construction; the SRD check below follows the same pattern.
		 isCustomerBUB =  CustomerCode.BUB.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			isCustomerBUB = false;
		}
        isCustomerSRD = false;
        try {
            isCustomerSRD =  CustomerCode.SRD.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            isCustomerSRD = false;
        }
		
		
	}
	
	/**
	 * The customer is needed only by isCustomerDirectInvAllServices when generating invoices; it
	 * can also be replaced later through setCustomer.
	 */
	public DeliveriesTable(Customer customer){
		this();
		this.customer = customer;
	}
	
	
	/**
	 * Updates the stored title and any labels already created, and does nothing when the title is
	 * unchanged; each label is null-checked because it may not exist yet when the title is set.
	 */
	@Override
	public void setTitle(String title) {
		if (this.title == null || !this.title.equals(title)){
			this.title = title;
			if (titleLabel != null)
				titleLabel.setText(title);	
			if (innerTitleLabel != null)
				innerTitleLabel.setText(title);	
		}
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	/**
	 * Restores the saved filter choices each time the dialog opens; a missing or unreadable file
	 * leaves the defaults chosen in createHeaderPanel.
	 */
	@Override
	public void dialogOpened() {
		super.dialogOpened();
		loadSelections();
	}
	
	/**
	 * Saves the current filter choices before the base class tears the panel down, while the
	 * header controls still exist.
	 */
	@Override
	public boolean actionDestroy() {
		saveSelections();
		return super.actionDestroy();
	}
	
	@Override
	protected void createHeaderPanel() {
		headerPanel = new JPanel();
		// The bundle is reloaded if this runs before this class's field initializers, for example
		// from the superclass constructor, when res is still null.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Deliveries_Res");
		}
		validDate = true;
		table.updateSortCriterias(1, true);
		
		// Repopulation is tied to focus rather than to every control change, and
		// shouldPopulateGrid keeps repeated focus gains from reloading unchanged data.
		getTable().addFocusListener(new FocusAdapter() {
			@Override
            public void focusGained(FocusEvent e) {
				// validDate is set to false by the date listener when the date is outside the
				// allowed history window, and reset to true by the listener on each date change.
				if(validDate && shouldPopulateGrid()) {
					populate();
				}
			}
		});
		
		if (resButtons == null) {
			resButtons = ABSResourceBundle.getBundle("Buttons_Res");
		}
		// The modify button starts as a view button; refreshButtons swaps its icon and text
		// depending on the status of the first selected note.
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		btnModify.setText(resButtons.getString("btnView"));
		btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
		if (ABSSettings.isShowToolbarText()){
			btnModify.setABSText();	
		}
		lblInvoiceStatus = new JLabel();
		lblInvoiceStatus.setText(res.getString("lblInvoiceStatus_Text"));
		
		// Option values 1 to 4 are all notes, not invoiced, test invoice and final invoice, as set
		// up by InvoiceRBBtnGroup; getExtendedSelectionCriteria and actionBtnInvoice test these
		// values.
		btnGroupInvoice = new InvoiceRBBtnGroup().createABSRBBtnGroup();
		btnGroupInvoice.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				actionBtnInvoice();
			}
		});
		btnGroupInvoice.setSelectedValue(1); // all notes
		
		cbOnlyInvoice = new JABSCheckBox();
		cbOnlyInvoice.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				actionOnlyInvoiceNo();
			}
		});
		
		cbOnlyInvoice.setText(res.getString("lblOnlyInvoice_Text"));
		// The invoice number filter starts disabled and is enabled by actionBtnInvoice only when
		// the final-invoice option (value 4) is chosen.
		cbOnlyInvoice.setEnabled(false);
		
		txtInvoiceNumber = new JABSNumberTextField();
		txtInvoiceNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtInvoiceNumber.setPositive(true);
		txtInvoiceNumber.setEnabled(false);
		lblDate = new JLabel();
		
		lblDate.setText(res.getString("lblDeliveryDate"));
		
		dfDate = new JABSDateField();
		dfDate.setNotNull(true);
		
		// The listener reads cmbDateSelection when an event fires, so the history check follows
		// whichever date option is selected at that moment.
		dfDate.addDateChangeListener(new DateChangeListener() {
			@Override
            @SuppressWarnings("deprecation")
			public void dateChanged(DateChangeEvent evt) {
				// validDate is reset on every change and only cleared again by a failed check.
				// Example: with setting 2 and the "from delivery date" option, a date ten days
				// before today is earlier than today minus seven, so the error dialog shows and
				// the grid is not reloaded on focus.
				validDate = true;
				Date today = new Date(System.currentTimeMillis());
				Date dateWeekBack = ABSUtil.getDatePlusDays(today, -7);
				
				// Options 3 and 4 filter by delivery date; production-date options 1 and 2 are
				// never limited by the history setting.
				if(cmbDateSelection.getSelectedOption() == 3 || cmbDateSelection.getSelectedOption() == 4) { //selection by delivery date
					if (settingDelNoteHistoryConsult == 1) { //consult only deliveries notes from today
						if (ABSUtil.compareSQLDates(dfDate.getSQLDate(), today) < 0 ) { //selected date is eariler than today
							JOptionPane.showMessageDialog(getParent(), res.getString("msgDeliveryDateOld"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							validDate = false;
						}
					}
					if (settingDelNoteHistoryConsult == 2) { //consult only deliveries notes for last week
						if (ABSUtil.compareSQLDates(dfDate.getSQLDate(), dateWeekBack) < 0 ) { //selected date is eariler than today - 7days
							JOptionPane.showMessageDialog(getParent(), res.getString("msgDeliveryDateOneWeekOld"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							validDate = false;
						}
					}
				}
			}
		});
		
		// SelectionDateComboModel gives option values 1 to 4; the default 4 filters on delivery
		// date onward.
		cmbDateSelection = new SelectionDateComboModel().createComboBox();
		cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbDateSelection.setSelectedOption(4); // from delivery date
		
		// The four invoice radio buttons sit in a two-by-two block, with the invoice number check
		// box and field following the final-invoice button on the second row.
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblDate, 1, 1);
		
		gridBagPanel.addComponent(cmbDateSelection, 1, 2, 1, 1);
		gridBagPanel.addComponent(dfDate, 1, 3, 1, 1);
		
		gridBagPanel.addComponent(lblInvoiceStatus, 1, 4, 1, 1);
		gridBagPanel.addComponent(btnGroupInvoice.getRBButton(1), 1, 5, 1, 1);
		gridBagPanel.addComponent(btnGroupInvoice.getRBButton(3), 1, 6, 1, 1);
		gridBagPanel.addComponent(btnGroupInvoice.getRBButton(2), 2, 5, 1, 1);
		gridBagPanel.addComponent(btnGroupInvoice.getRBButton(4), 2, 6, 1, 1);
		gridBagPanel.addComponent(cbOnlyInvoice, 2, 7, 1, 1);
		gridBagPanel.addComponent(txtInvoiceNumber, 2, 8, 1, 1);
		
	
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(gridBagPanel, BorderLayout.WEST);		
	}
	
	
	
	/**
	 * Called when a process the panel listens to ends; it repopulates the grid on the event
	 * dispatch thread, running it directly when already there.
	 */
	@Override
	public void processFinished() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				populate();
			}
		};

		// Swing components may only be touched on the event dispatch thread, so calls from a
		// worker thread are queued with invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}

	}
	
	/**
	 * Disables invoice generation while a process runs; the button comes back only through a later
	 * refreshButtons.
	 */
	@Override
	public void processStarted() {
		btnInvoice.setEnabled(false);
	}
	
	/**
	 * Builds the extra toolbar buttons in display order: reprint note, e-mail note, generate
	 * invoice, print invoice, e-mail invoice and print appendixes. It also records whether the
	 * plant has the DIRECTINVOICEALLSERVICES module; if that check fails the flag stays false.
	 */
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		hasDirectInvoiceAllServices = false;
		try {
			hasDirectInvoiceAllServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode() , "DIRECTINVOICEALLSERVICES");
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		ArrayList listToolBar = new ArrayList();
		
		
		// Opens the direct-invoice generation form for the selected notes.
		btnInvoice = new JABSButton(true);
		btnInvoice.setText(res.getString("btnInvoice_Text"));
		btnInvoice.setToolTipText(res.getString("btnInvoice_Text"));
		btnInvoice.setTABTraverseable(false);
		btnInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));	
		btnInvoice.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				actionGenerateAndPrintInvoices();
			}
		});
		
		btnReprintNote = new JABSButton(true);
		btnReprintNote.setText(res.getString("btnReprintNote_Text"));
		btnReprintNote.setToolTipText(res.getString("btnReprintNote_ToolTipText"));
		btnReprintNote.setTABTraverseable(false);
		btnReprintNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));	
		btnReprintNote.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				actionPrintDeliveryNote();
			}
		});
		
		btnEmailDN = new JABSButton(true);
		btnEmailDN.setText("F3 " + res.getString("btnEmailDN"));
		btnEmailDN.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emailinvoice.gif"));
		// F3 triggers the same e-mail action as the button; the button also has a plain action
		// listener calling actionEmailDN.
		AbstractAction actionEmailDeliveryNote = new AbstractAction("EmailDeliveryNote ") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEmailDN();
			}
		};
		linkActionToButton(actionEmailDeliveryNote, btnEmailDN, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));
		
		btnEmailDN.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				actionEmailDN();
			}
		});
		
		// F8 prints the invoices of the selected notes through printInvoices.
		btnPrintInvoice = new JABSPrintInvoiceButton(true);
		btnPrintInvoice.setText(res.getString("btnPrint_Text"));
		btnPrintInvoice.setToolTipText(res.getString("btnPrintInvoice_ToolTipText") + " (F8)");
		
		AbstractAction actionPrintInvoice = new AbstractAction("PrintInvoice ") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				printInvoices();
			}
		};
		linkActionToButton(actionPrintInvoice, btnPrintInvoice, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
		
		btnPrintAppendixes = new JABSButton(true);
		btnPrintAppendixes.setText(res.getString("btnPrintAppendixes"));
		btnPrintAppendixes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/invoiceapendix.gif"));
		// The A key opens the appendix selection dialog, which first warns when no row is
		// selected.
		PrintAppendixesAction actionPrintAppendixes = new PrintAppendixesAction ();
		linkActionToButton(actionPrintAppendixes, btnPrintAppendixes, KeyStroke.getKeyStroke(KeyEvent.VK_A, 0, true));
		
		btnEmailInvoice = new JABSButton(true);
		btnEmailInvoice.setText(res.getString("btnEmailInvoice"));
		btnEmailInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emailinvoice.gif"));

		btnEmailInvoice.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				actionEmailInvoice();
			}
		});
		
		listToolBar.add(btnReprintNote);
		listToolBar.add(btnEmailDN);
		listToolBar.add(btnInvoice);
		listToolBar.add(btnPrintInvoice);
		listToolBar.add(btnEmailInvoice);
		listToolBar.add(btnPrintAppendixes);
		
		// All action buttons start disabled; refreshButtons enables them once a selection exists.
		btnModify.setEnabled(false);
		btnReprintNote.setEnabled(false);
		btnEmailDN.setEnabled(false);
		btnInvoice.setEnabled(false);
		btnPrintInvoice.setEnabled(false);
		btnEmailInvoice.setEnabled(false);
		btnPrintAppendixes.setEnabled(false);
	
		return listToolBar;
	}
	
	/**
	 * Stops if actionsBeforeRefresh vetoes the refresh. Otherwise it populates with the criteria
	 * built from the header controls and then ensures a row is selected.
	 */
	@Override
	public void actionRefreshGrid() {
		if (!actionsBeforeRefresh())
			return;

		populate(getExtendedSelectionCriteria(null));
		actionsAfterRefresh();

	}
	
	/**
	 * Selecting the first row when nothing is selected fires valueChanged, so refreshButtons runs
	 * and the toolbar reflects that row.
	 */
	@Override
	public void actionsAfterRefresh() {
		if (getTable().getSelectionModel().isSelectionEmpty() 
				&& tableModel.getRowCount() > 0) {
			getTable().getSelectionModel().setSelectionInterval(0, 0);			
		}
	}
	
	/**
	 * A null criteria means there is no work order, no date or a missing required invoice number;
	 * null is then returned without calling the server.
	 */
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		sc = getExtendedSelectionCriteria(sc);
		if (sc == null) {
			return null;
		}
		return ProxyAppServer.getInstance().getDeliveryMgr().getCollectionForSalesOrders(sc);
}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new DeliveriesTableModel();
	}

	/**
	 * Deletion is a no-op here; notes cannot be removed from this grid.
	 */
	@Override
	public void deleteRecord(long id) throws Exception {
		// no delete for this table
	}

	/**
	 * Nine columns with fixed preferred widths; the model indexes 0 to 8 address the columns of
	 * DeliveriesTableModel.
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 180));
		tcm.addColumn(new TableColumn(4, 70));
		tcm.addColumn(new TableColumn(5, 70));
		tcm.addColumn(new TableColumn(6, 70));
		tcm.addColumn(new TableColumn(7, 100));
		tcm.addColumn(new TableColumn(8, 100));

		return tcm;
	}

	/**
	 * Opens the note editor with access level 1; the dialog's own getAccessLevel then grants full
	 * access when the selected note's status code is not "30".
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new DeliveryNoteDialog(1,tableModel);
	}
	
	/**
	 * Only the first selected row decides the access level: a note with status code "30" forces
	 * level 1 (read-only), otherwise the base level applies.
	 */
	@Override
	public int getAccessLevel(){
		int selectedRowsCount = table.getSelectedRowCount();
		if (selectedRowsCount == 0) {
			return super.getAccessLevel();
		}
		
		int[] selected = table.getSelectedRows();
		PackingNote pn = (PackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));

	
		if (pn.getStatus().getCode().equals("30")) {
			return 1; // read-only access
		}
		return super.getAccessLevel();
	}
		
	/**
	 * Editing is re-enabled on the grid after every access level change, whatever level was set.
	 */
	@Override
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);
		table.setEditingAllowed(true);
	}
	
	/**
	 * With no selection the base access level is returned; otherwise the first selected note
	 * decides between view mode 3 (status code "30") and modify mode 2.
	 */
	@Override
	public int getMode() {
		//if not selected - check Create access
		int selectedRowsCount = table.getSelectedRowCount();
		if (selectedRowsCount == 0) {
			return super.getAccessLevel();
		}
		
		int[] selected = table.getSelectedRows();
		PackingNote pn = (PackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));

	
		if (pn.getStatus().getCode().equals("30")) {
			return 3; // view mode
		}
		return 2; // modify mode
	}
	
	/**
	 * Editor dialog for a single delivery note. It always shows the save button and derives its
	 * access level from the first selected row of the outer grid.
	 */
	private class DeliveryNoteDialog extends JDataEntryDialog {
		private static final long serialVersionUID = 1L;

		public DeliveryNoteDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(DeliveriesTable.this.res.getString("titleDeliveryNote"));
		}
		
		/**
		 * The presentation is told it is opened from the grid, which changes how JDeliveryNote
		 * behaves for this entry point.
		 */
		@Override
		protected JABSPresentationObject createPresentationObject() {
			JDeliveryNote presentation = new JDeliveryNote();
			presentation.setCalledFromGrid(true);
			return presentation;
		}		
		
		
		/**
		 * The save button is forced visible after the base refresh, whatever the access level.
		 */
		@Override
		public void refreshToolbar(int accessLevel) {
			super.refreshToolbar(accessLevel);
			btnSave.setVisible(true);			
		}
		
		/**
		 * Reads selected[0], so it relies on a row being selected while the dialog queries its
		 * access. It returns 0 for any status other than "30" and 1 for "30" or when the table or
		 * model is absent.
		 */
		@Override
		public int getAccessLevel() {
			
			if (table != null && tableModel != null){
				
				int[] selected = table.getSelectedRows();
				PackingNote pn = (PackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));

			
				if (!pn.getStatus().getCode().equals("30")) {
					return 0; // full access
				}
				return 1;
			}
			return 1; // read-only access
		}
	}
	
	/**
	 * Adds conditions to the given criteria, or to a new one when null. It returns null when there
	 * is no usable work order, no date, or the only-invoice filter is checked with an empty
	 * number. The work order condition is added before the date check, so a caller's criteria
	 * object is changed even when null comes back.
	 */
	public SelectionCriteria getExtendedSelectionCriteria(SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		
		if (workOrder == null || workOrder.getID() <=0 ) {			
			return null;
		}
		
		// Every query is restricted to the current work order's ID.
		sc.addCondition("WORKORDER_ID", 1, Long.valueOf(workOrder.getID()), 9);
		
		if (dfDate.getSQLDate() == null){
			return null;
		}
		
		// Options 1 and 2 use productionDate, 3 and 4 use deliveryDate; the "on" and "from"
		// variants differ only in the operator argument (1 or 4).
		switch (cmbDateSelection.getSelectedOption()){
			case 1: // on production date
				sc.addCondition("productionDate", 1, dfDate.getSQLDate(), 9);
				break;
			case 2: // from production date
				sc.addCondition("productionDate", 4, dfDate.getSQLDate(), 9);
				break;
			case 3: // on delivery date
				sc.addCondition("deliveryDate", 1, dfDate.getSQLDate(), 9);
				break;
			case 4: // from delivery date
				sc.addCondition("deliveryDate", 4, dfDate.getSQLDate(), 9);
				break;
			default:
				break;
		}

		// The invoice group options add independent conditions; "all notes" (value 1) adds none.
		if (btnGroupInvoice.getSelectedValue() == 2){ // not invoiced
			sc.addCondition("INVOICESTATUS", 1, Integer.valueOf(0), 9);					
		}
		
		if (btnGroupInvoice.getSelectedValue() == 3){ // test invoice
			sc.addCondition("testinvoice", 1, null, 9);			
		}
		
		if (btnGroupInvoice.getSelectedValue() == 4){ // final invoice
			sc.addCondition("finalinvoice", 1, null, 9);			
		}
		
		// The final-invoice option also adds an INVOICESTATUS condition with operator 2 against 0.
		// Example: final invoice with only-invoice checked and number 1234 adds finalinvoice, that
		// status condition and invoiceNumberForPackingNote = 1234.
		if (btnGroupInvoice.getSelectedValue() == 4){
			sc.addCondition("INVOICESTATUS", 2, Integer.valueOf(0), 9);
			if (cbOnlyInvoice.isSelected()){
				if (!txtInvoiceNumber.isFilled()){
					return null;
				}
				sc.addCondition("invoiceNumberForPackingNote", 1, Long.valueOf(txtInvoiceNumber.getValue()), 9);
			}
		}
		
		
		return sc;
	}

	/**
	 * Every selection change re-evaluates the buttons and rebuilds selectedRows.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}
	
	/**
	 * Derives each button's enabled state from the selection and the work order. One selected note
	 * without an invoice is enough to disable the invoice print, e-mail and appendix buttons,
	 * while it allows invoice generation if the other checks pass. E-mailing notes requires every
	 * selected note to allow e-mail and to have status code "30".
	 */
	public void refreshButtons() {
		// The work order status must be one of 15, 20, 25 or 30 and of type "WO"; a missing status
		// leaves validWOStatus unchanged.
		if (workOrder != null && workOrder.getStatus() != null){
			validWOStatus = (workOrder.getStatus().getCode().equals("15") 
					|| workOrder.getStatus().getCode().equals("20") 
					|| workOrder.getStatus().getCode().equals("25") 
					|| workOrder.getStatus().getCode().equals("30")) 
					&& workOrder.getStatus().getStatusType().equals("WO");
		}
		boolean isDirectInvoice = workOrder != null && workOrder.isDirectInvoice();
		boolean isBlockedForInvoicing = workOrder != null && workOrder.isBlockedForInvoicing();
		int selectedRowsCount = table.getSelectedRowCount();
		int[] selected = table.getSelectedRows();	
		
		boolean sendByEmail = true;
		boolean notInvoice = false;
		
		// Rebuilt from scratch on every call, holding the model objects in selection order.
		selectedRows = new ArrayList();
		allSelectedAreCompleted = true;
		for(int i = 0; i<selected.length; i++) {
			PackingNote pn = (PackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			
			if (!pn.getStatus().getCode().equals("30")){
				allSelectedAreCompleted = false;
			}
			
			if (!pn.isEmailMayBeSent()){
				sendByEmail = false;
			}
			if (pn.getInvoiceHeaderShortCut() == null){
				notInvoice = true;
			}
			selectedRows.add(pn);
		}
				
		// Only the first selected note decides whether the modify button reads Modify or View.
		if (selectedRows.size() > 0){
			
			PackingNote packingNote = (PackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));
			
			if (!packingNote.getStatus().getCode().equals("30")) {
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
				btnModify.setText(resButtons.getString("btnModify"));
				btnModify.setABSText();
				btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
			}
			else {
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
				btnModify.setText(resButtons.getString("btnView"));
				btnModify.setABSText();
				btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			}
			
		}
		
		btnModify.setEnabled(selectedRowsCount >= 1);
		btnReprintNote.setEnabled(selectedRowsCount >= 1);
		btnEmailDN.setEnabled(selectedRowsCount >= 1 && sendByEmail && allSelectedAreCompleted);
		
		btnEmailInvoice.setEnabled(selectedRowsCount >= 1 && validWOStatus && !notInvoice);
		btnPrintInvoice.setEnabled(selectedRowsCount >= 1 && validWOStatus && !notInvoice);
		btnPrintAppendixes.setEnabled(selectedRowsCount >= 1 && validWOStatus && !notInvoice);
		// Invoice generation requires a direct-invoice, unblocked work order, a valid status, at
		// least one uninvoiced note and all selected notes with status code "30".
		btnInvoice.setEnabled(selectedRowsCount >= 1 && validWOStatus && notInvoice && isDirectInvoice && !isBlockedForInvoicing && allSelectedAreCompleted);
	}
	
	/**
	 * The thread constructor reads settings and shows the progress dialog, throwing a
	 * RuntimeException when a setting is missing; that failure is shown in an error dialog and no
	 * thread starts.
	 */
	private void actionEmailDN() {
		try {
			new SendDeliveryNotesThread(selectedRows).start();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}
	
	/**
	 * Only notes that already carry an invoice contribute; when none does, nothing is sent and no
	 * message is shown.
	 */
	protected void actionEmailInvoice() {
		try {
			ArrayList selectedInvoices = getSelectedInvoicesArray();
			if (selectedInvoices != null && selectedInvoices.size()> 0){ //there is an invoice
				 new SendReports(this).sendEmail(selectedInvoices);
			} 
		}catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}
	
	/**
	 * Collects the invoice header of each selected note whose invoice ID is positive, in selection
	 * order. The same invoice appears once per note that refers to it, and an empty list means no
	 * selected note is invoiced.
	 */
	public ArrayList getSelectedInvoicesArray(){
		ArrayList selectedInvoices = new ArrayList();
		int[] selected = table.getSelectedRows();
		for (int i = 0; i<selected.length; i++){
			PackingNote pn = (PackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (pn.getInvoiceHeaderShortCut() != null && pn.getInvoiceHeaderShortCut().getID() >0){ //there is an invoice
				selectedInvoices.add(pn.getInvoiceHeaderShortCut());
			}
		}
		return selectedInvoices;
	}
	
	/**
	 * Exports each delivery note to PDF on the report server, then asks the delivery manager to
	 * mail them all. Progress is reported through a dialog fed by a callback thread. When it ends,
	 * processFinished queues a grid refresh and button update on the event dispatch thread.
	 */
	public class SendDeliveryNotesThread extends Thread implements ABSProcessListener {
		private JGenerationProgress progressDlg = null;
		private Language language = null;
		private String pdfExportPath = null;
		private ArrayList deliveryNotes;
		/**
		 * Default report server RMI port, replaced by the NSReportServerRMIPort client property
		 * when present.
		 */
		private int rmiPortReportServer = 2004;

		/**
		 * Reads the report server settings and opens the progress dialog.
		 * 
		 * @param deliveryNotes the delivery notes to send
		 */
		SendDeliveryNotesThread(ArrayList deliveryNotes) throws Exception{
			this.deliveryNotes = deliveryNotes;
			
			setDaemon(true);

			// The client properties file must be readable, otherwise construction fails with a
			// RuntimeException.
			Properties prop = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(MainFrame.getPropertyFileName());
				prop.load(fis);
			} catch (Exception ex) {
				throw new RuntimeException(
						"Cannot Load absclient.properties.");

			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}
			}
			// The nested lookup reads the same key twice, so the effective fallback is "2004"; a
			// non-numeric value fails construction.
			try {
				rmiPortReportServer = Integer.parseInt(prop.getProperty(
						"NSReportServerRMIPort", prop.getProperty(
								"NSReportServerRMIPort", "2004")));
			} catch (Exception ex) {
				throw new RuntimeException(
						"Cannot Read NSReportServerRMIPort.");
			}
		
			// PDFEXPORTPATH is the server folder the reports are exported to; a missing or blank
			// value stops construction.
			pdfExportPath = ProxyAppServer.getInstance().getStringSettingValue("PDFEXPORTPATH");		
			if (pdfExportPath == null || pdfExportPath.trim().length()== 0){
				throw new RuntimeException(
						"PDFEXPORTPATH not found");
			}
			
			// The report language is the user's language when it translates descriptions, else the
			// plant's language, and it is reloaded in full from the server so its code is
			// available.
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant()
						.getLanguage();
			}
			language = (Language) ProxyAppServer.getInstance()
					.getCustomerMgr().genericLoad(language.getID(),
							Language.class);
			
			// The dialog is shown before the thread starts; the callback object, named after this
			// thread's hash code, is handed to the server call so its progress messages reach the
			// dialog through the callback thread.
			progressDlg = new JGenerationProgress(res.getString("Send_Delivery_Notes"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.addABSProcessListener(this);
			progressDlg.setVisible(true);
			CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
			
		}

		/** Thread runner (not to be used externally) */
		@Override
		public void run() {

			// The main bar has three units: preparation, exporting and mailing. Each exported note
			// advances a sub-unit.
			try {
				progressDlg.startProcess();
				progressDlg.setNoOfUnitsBar(3);		
				progressDlg.incrementBar();
				
				// exportDeliveryNote reports its own failures, so each visited note's ID is added
				// whether or not its export succeeded. Cancelling stops the loop, and only the
				// notes visited so far are mailed.
				ArrayList delveryNotesIds = new ArrayList(deliveryNotes.size());
				if (deliveryNotes.size()>0){
					progressDlg.setNoOfSubunitsBar(deliveryNotes.size());
					String logName = null;
					String msg = "Prepare notes to e-mail..";	
					progressDlg.setMessage(msg);
					 
					Iterator it = deliveryNotes.iterator();
					PackingNote po;
					
					while (it.hasNext() && !progressDlg.isProcessCancelled()) {
						po = (PackingNote) it.next();
						exportDeliveryNote(po);
						progressDlg.incrementSubUnitsBar();
						delveryNotesIds.add(Long.valueOf(po.getID()));
					}
				}
								
				progressDlg.incrementBar();
				
				// The mail call runs only when there were notes, so an empty selection just
				// finishes the bar.
				if (deliveryNotes.size()>0){
					ProxyAppServer.getInstance().getDeliveryMgr().sendDeliveryNotesByMail(progressDlg.getCallbackObject(), delveryNotesIds);
				}
				
				progressDlg.incrementBar();
				
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_send"));
			} finally {
				// The dialog is disposed and the grid refreshed even when exporting or mailing
				// throws.
				progressDlg.dispose();
				processFinished();
			}
		}
		
		/**
		 * Picks the report for one note, registers its parameters on the server under a report run
		 * ID and exports it to the PDF path. It then sets the note's EMAILSTATUS column and logs
		 * success; any failure is logged to the dialog and the loop continues.
		 */
		private void exportDeliveryNote(PackingNote pn) {
			try {
				ReportEngineNew ren = null;
				ReportParam rp = null;
                ArrayList parameters = new ArrayList();
				// Correction notes (origin 3) use the correction ticket keyed by note ID; every
				// other note is keyed by note number plus language code.
				if(pn.getOrigin() == 3){ // correction
					ren = new ReportEngineNew("CorrectionTicket.rpt");
					rp = new ReportParam(pn.getID(), 1);
				} else {

		            // For a BUB database, notes of any origin except 2 use the airplane tag. The
		            // SRD check below overrides either choice. Example: an SRD note whose customer
		            // has load optimizer document 1 gets the airplane tag even after DeliveryNote
		            // was picked.
		            if(isCustomerBUB && pn.getOrigin() != 2){
		                ren = new ReportEngineNew("AirplaneTag.rpt");
		            } else {
		                ren = new ReportEngineNew("DeliveryNote.rpt");
		            }
                    if(isCustomerSRD && pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        ren = new ReportEngineNew("AirplaneTag.rpt");
                    }
					rp = new ReportParam(pn.getNoteNumber(), 1, String.valueOf(language.getCode()));
					rp.setStringValue1("N");
					rp.setNumber1Value(0L);
					
					long pnNumber = pn.getNoteNumber();
					long custNumber = pn.getCustomer().getNumber();
					
					// Invoice info with the note number and customer number is given to the report
					// engine for non-correction notes only.
					ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(pnNumber , 4 , custNumber));
					ren.setParameter("{?REPRINT}", String.valueOf(false));
					ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(true));
				}

	            parameters.add(rp);
	            // The parameter list is stored on the server first; the report receives only the
	            // returned run ID plus the language code.
	            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(language.getCode()));
				
				// The port is set before connecting, so the connection uses the value read in the
				// constructor.
				PrintingEngineManager.getInstance().setReportServerRMIport(rmiPortReportServer);
				
				ren.setPdfExportPath(pdfExportPath);
				PrintingEngineManager.getInstance().connectReportServer();
				PrintingEngineManager.getInstance().exportReportOnServer(
						ren, ABSSettings.getWorkstationSettings().getCode(), false);

				ProxyAppServer.getInstance().getBillingMgr().updateColumn("PACKINGNOTE", "EMAILSTATUS", pn.getID() , 1, 4);
				progressDlg.setMessage(res.getString("lblNoteNumber") + " " + pn.getNoteNumber() + " " + res.getString("msgSuccessfully_exported"));
			} catch (Exception e) {
				// The note number is included so the user can tell which export failed while the
				// rest continue.
				progressDlg.setErrorMessage(res.getString("msgCannot_export_note") + " " + pn.getNoteNumber());
				ExceptionHandler.handle(e);
			} 
		}

		@Override
		public void processStarted() {
		}

		/**
		 * Called from run's finally block on the worker thread; the refresh is queued onto the
		 * event dispatch thread because it touches Swing components.
		 */
		@Override
		public void processFinished() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					actionRefreshGrid();
					refreshButtons();
				}
			});
		}
	}
	
	/**
	 * Reloads each selected note from the server and prints them in one batch. Preview is on
	 * unless the workstation has a print configuration for this report that turns it off.
	 */
	public void actionPrintDeliveryNote() {
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("SalesOrder",DeliveriesTable.reportName, ABSSettings.getWorkstationSettings());
		boolean preview = true;
		
		if (fpc != null){
			preview = fpc.isPreview();
		}
		
		ArrayList<PackingNote> otherNotes = null;
		
		// selectedRows may hold DTOPackingNote, PackingNoteVO or PackingNote entries; only the ID
		// is taken. An entry of another type keeps ID 0 and is looked up as such.
		Iterator itnotes = selectedRows.iterator();
		while (itnotes.hasNext() ) {
			Object pnObj = itnotes.next();
			long id = 0;
			
			if (pnObj instanceof DTOPackingNote){
				id = ((DTOPackingNote) pnObj).getID();
			}else if (pnObj instanceof PackingNoteVO){
				id = ((PackingNoteVO) pnObj).getID();
			}else if (pnObj instanceof PackingNote){
				id = ((PackingNote) pnObj).getID();
			}
			
			PackingNote pn = null;
			try {
				// A note that fails to load is logged and skipped, so one bad note does not stop
				// the others from printing.
				pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id ,false,false,false);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if (pn == null){
				continue;
			}
			
			if (otherNotes == null){
				otherNotes = new ArrayList();
			}
			otherNotes.add(pn);	
		}
			
		
		// Nothing is printed when no note could be loaded.
		if (otherNotes == null || otherNotes.isEmpty()){
			return;
		}
		PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport("SalesOrder",-1,0,true);
		try {
			pdr.printDeliveryNotes(null, otherNotes , preview, false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Bound to the appendix button and the A key. It warns when no row is selected; otherwise it
	 * opens the appendix selection dialog.
	 */
	protected class PrintAppendixesAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			int[] selected = table.getSelectedRows();
			if(selected.length == 0){
				JOptionPane.showMessageDialog(
						getParentFrame(),res.getString("msgThere_is_no_row"),
						res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
				return;
			}
			openAppendixesSelectionDlg();
		}
	}
	
	/**
	 * Resets the appendix list and replaces any previous selection dialog with a new one. The new
	 * dialog is given this panel as its IPrintAppendixesControl.
	 */
	protected void openAppendixesSelectionDlg (){
		
		setAppendixes(new ArrayList());
		
		if (frame != null){
			frame.dispose();
			frame = null;
		}
		
		frame = new AvailablePrintInvoiceAppendix(this);

		frame.pack();
		frame.setVisible(true);
		frame.setVisible(true);
	}
	
	/**
	 * Starts a print thread only when at least one appendix was chosen and at least one selected
	 * note carries an invoice; otherwise it does nothing.
	 */
	@Override
	public void refreshAfterSelectingAppendixes() {
		ArrayList selectedInvoices = getSelectedInvoicesArray();
		
		try{
			if (appendixes != null && appendixes.size() >= 1
					&& selectedInvoices != null
					&& selectedInvoices.size() >= 1) {

				new MyPrintAppendixesThread(appendixes, selectedInvoices)
						.start();
			}
		} catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex, "");
			return;
		}
	}
	
	@Override
	public ArrayList getAppendixes() {
		return appendixes;
	}
	
	@Override
	public void setAppendixes(ArrayList appendixes) {
		this.appendixes = appendixes;
	}
	
	/**
	 * Asks the billing manager for the invoices and appendixes to print, prints each appendix and
	 * optionally exports the session to CSV. The panel shows a wait cursor throughout, and the
	 * final message reports how many appendixes were printed.
	 */
	private class MyPrintAppendixesThread extends Thread {

        ArrayList appendixes;
        ArrayList invoices;
        JGenerationProgress progress;

        MyPrintAppendixesThread(ArrayList appendixes, ArrayList invoices) throws RemoteException {
            setDaemon(true);
            this.appendixes = appendixes;
            this.invoices = invoices;

            progress = new JGenerationProgress(res.getString("Print_InvoiceApp"), true);
            progress.setVisible(true);
            progress.setVisible(true);
        }

        @Override
        public void run() {
            ArrayList returnData = null;
            InvoiceAppendix ia;
            InvoiceHeader ih;
            int nrPrinted = 0;

            try {
                DeliveriesTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // The server returns one list in which an InvoiceHeader is followed by the
                // appendixes to print for it; an empty or null result ends with a "no appendix"
                // message.
                returnData = ProxyAppServer.getInstance().getBillingMgr().getInvoiceAppendixesToPrint(appendixes, invoices);
                if (returnData == null || returnData.size() == 0) {
                    
                    try{
                        progress.setMessage(res.getString("msgNoInvoiceApp"));
                        progress.setMessage(" ");
                        progress.endProcess();
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }    
                    return;
                }
                
                Iterator it = returnData.iterator();
                ia = null;
                ih = null;
                progress.setMessage("\r\n");
                
                // CSV export is used only when the plant has the EXPORTTOCSV module; if the module
                // check or the session number lookup fails, the session stays -1.
                boolean useExportToCSV = false;
            	try {
            		useExportToCSV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode() , "EXPORTTOCSV");
            	} catch (Exception e) {
            		ExceptionHandler.handle(e);
            	}
                
            	PrintAppendixesReports par = null;
                long csvExportSessionNo = -1;
                
                if(useExportToCSV){
                	try {
                		csvExportSessionNo = ProxyAppServer.getInstance().getBillingMgr().getCsvExportSessionNo();
            		} catch (Exception ex) {
            			ExceptionHandler.handle(ex);
            		}
                }
                
                // A single invoice uses the three-argument report constructor; several invoices
                // use the two-argument one.
                if(invoices.size() == 1){
                    par = new PrintAppendixesReports(null, csvExportSessionNo,1);
                }	
        		else {
        			 par = new PrintAppendixesReports(null, csvExportSessionNo);
        		}
                
                
                while (it.hasNext()) {
                    Object obj = it.next();

                    // Only objects whose exact class is InvoiceHeader change the current invoice;
                    // every other object is cast to InvoiceAppendix and printed against the last
                    // header seen.
                    if (obj.getClass() == InvoiceHeader.class) {
                        ih = (InvoiceHeader) obj;
                        progress.setMessage(res.getString("msgPrintInvoice") + ih.getInvoiceNumber());
                    } else {
                        ia = (InvoiceAppendix) obj;
                        progress.setMessage(TAB + res.getString("msgPrintAppendix") + ia.getCode() + " " + ia.getReportName());

                        // Only appendixes that actually printed are counted; the others get an
                        // indented "no data" line.
                        if (par.doPrintAppendix(ih, ia)){
                            nrPrinted++;
                        }else{
                        	progress.setMessage(TAB + TAB + res.getString("msgNoDataForAppendix"));
                        }

                    }

                }
                
                // Export to CSV runs only when the printer still reports a session number other
                // than -1.
                if(useExportToCSV){
                	if (par.getCsvExportSessionNo() != -1){
                    	try {
                			ProxyAppServer.getInstance().getBillingMgr().exportToCSV(par.getCsvExportSessionNo());
                		} catch (Exception ex) {
                			ExceptionHandler.handle(ex);
                		}
                    }
                }
                
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "");
            } finally  {
                // Runs after the early return too, so the count message, endProcess and the cursor
                // reset always happen; failures here are only logged.
                try{
                    progress.setMessage(nrPrinted + " " + res.getString("msgInvoiceA"));
                    progress.endProcess();
                    DeliveriesTable.this.setCursor(Cursor.getDefaultCursor());
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }  
            }
        }
    }
	
	/**
	 * Radio group model for the invoice filter. Values 1 to 4 are checked in
	 * getExtendedSelectionCriteria and actionBtnInvoice, and value 4 (final invoice) is the only
	 * one that enables the invoice number filter.
	 */
	private class InvoiceRBBtnGroup extends ABSRBBtnGroupModel {
		InvoiceRBBtnGroup() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = DeliveriesTable.this.res.getString("All_Notes");

			optionValues[1] = 2;
			optionText[1] = DeliveriesTable.this.res.getString("Not_Invoiced");

			optionValues[2] = 3;
			optionText[2] = DeliveriesTable.this.res.getString("Test_Invoice");

			optionValues[3] = 4;
			optionText[3] = DeliveriesTable.this.res.getString("Final_Invoice");

		}
	}
	
	/**
	 * Options for the date filter. Values 1 and 2 select production dates, 3 and 4 delivery dates,
	 * and the "on" and "from" variants match the switch in getExtendedSelectionCriteria. Index
	 * order follows value order, which is what the saved combo index relies on.
	 */
	private class SelectionDateComboModel extends ABSRBBtnGroupModel {
		
		SelectionDateComboModel() {

			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = DeliveriesTable.this.res.getString("On_Production_Date");

			optionValues[1] = 2;
			optionText[1] = DeliveriesTable.this.res.getString("From_Production_Date");

			optionValues[2] = 3;
			optionText[2] = DeliveriesTable.this.res.getString("On_Delivery_Date");

			optionValues[3] = 4;
			optionText[3] = DeliveriesTable.this.res.getString("From_Delivery_Date");

		}
	}
	
	/**
	 * Updates the base toolbar buttons on the event dispatch thread, then rebuilds selectedRows
	 * from the current selection as DTOPackingNote objects in the current language.
	 */
	@Override
	protected void refreshToolbar(){
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Bits of currentConfig mark which base buttons exist; each button is only touched
				// when its bit is set. Add, delete, duplicate and delete-all need access level 0,
				// and the delete-type buttons and print also need rows.
				boolean fullAccess = getAccessLevel() == 0;
				boolean gridFilled = tableModel.getRowCount() != 0;

				
				if ((currentConfig & 1) != 0)
					btnAdd.setEnabled(fullAccess);	
				if ((currentConfig & 4) != 0)
					btnDelete.setEnabled(fullAccess && gridFilled);
				if ((currentConfig & 8) != 0)
					btnDuplicate.setEnabled(fullAccess
							&& gridFilled);
				
				if ((currentConfig & 0x40) != 0)
					btnPrint.setEnabled(gridFilled);
				
				if ((currentConfig & 0x20) != 0)
					btnShowColumns.setEnabled(true);
				
				if ((currentConfig & 0x80) != 0)
					btnDeleteAll.setEnabled(fullAccess && gridFilled);
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}			

		
		// This runs right away on the calling thread, even when the button update was queued.
		selectedRows = new ArrayList();		
		
		int []selected = table.getSelectedRows();
		
		for (int i = 0 ; i< selected.length ; i++){
			Object pn = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			
			// Model rows that are PackingNote objects are converted to DTOs; null conversions are
			// left out of the list.
			if (pn instanceof PackingNote){
				pn = DTOPackingNoteAssembler.createDTOPackingNote((PackingNote)pn, ABSSettings.getCurrentLanguage().getID());
			}else{
				pn = (DTOPackingNote) pn;
			}
			
			if (pn != null){
				selectedRows.add(pn);
			}
		}
	}

	/**
	 * True only when the plant module flag is set, a customer is assigned, that customer invoices
	 * all services directly and its invoice frequency has ID 5.
	 */
	public boolean isCustomerDirectInvAllServices() {
		return hasDirectInvoiceAllServices 
			&& customer != null 
			&& customer.isDirectInvAllServices()
			&& customer.getInvoiceFrequency() != null 
			&& customer.getInvoiceFrequency().getID() == 5L;
	}
	
	/**
	 * Checks the selection and the work order, loads full notes, and opens the direct-invoice
	 * generation form. It records whether the selected notes are invoiced by different business
	 * units and passes the work order's debtor, or -999 when it has none.
	 */
	protected void actionGenerateAndPrintInvoices (){
		try {
			// Evaluated first so the same value drives both how the notes are loaded and the
			// validity check at the end.
			boolean isCustomerDirectInvAllServices = isCustomerDirectInvAllServices();
			
			if (selectedRows == null || selectedRows.size() <= 0) {
				return;
			}
			
			if (!validateBeforeInvoicing()){
				return;
			}
			
			// Decided once, from the customer of the first selected note, and captured by the
			// anonymous form below.
			final boolean hasInvoiceAppendixForDirectInvoice ;
			if(selectedRows != null && selectedRows.size()>0){
				hasInvoiceAppendixForDirectInvoice = ProxyAppServer.getInstance().getBillingMgr().hasInvoiceAppendixesForSalesNote(((PackingNote)selectedRows.get(0)).getCustomer().getID());
			} else{
				hasInvoiceAppendixForDirectInvoice = false;
			}
			
			// The subclass exposes the precomputed appendix flag through the form's
			// hasInvoiceAppendixForDirectInvoice.
			invoiceGenerationForm = new GenerateDirectInvoicesFromDeliveryNotesForm(getParentFrame(), this,"SalesOrder", -1 , isCustomerDirectInvAllServices ){
				private static final long serialVersionUID = 1L;
				@Override
				public boolean hasInvoiceAppendixForDirectInvoice(){
					return hasInvoiceAppendixForDirectInvoice;
				}
			};
			
			ArrayList rowsPN = new ArrayList();
			boolean differentInvoicingBU = false;
			if (selectedRows != null && selectedRows.size() > 0) {
				Iterator it = selectedRows.iterator();
				BusinessUnit bu = null;
				// DTO entries are always reloaded with their lines; PackingNote entries are
				// reloaded only when their lines are missing. The business unit comparison happens
				// only for DTO entries.
				while (it.hasNext()) {
					Object pn = it.next();				
					if (pn instanceof DTOPackingNote){
						try {
							
							pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(((DTOPackingNote)pn).getID(), true,isCustomerDirectInvAllServices,false);							
							
							// The first note's invoicing business unit is the reference; the flag
							// is set when a later note differs.
							if (bu == null){
								bu = ((PackingNote)pn).getInvoiceBU();
							}
							
							if (!differentInvoicingBU && !bu.equals(((PackingNote)pn).getInvoiceBU())){
								differentInvoicingBU = true;
							}
						} catch (Exception e) {
							ExceptionHandler.handle(e);
						}
					}else{
						if (((PackingNote)pn).getAllPackingNoteLines() == null) {
							pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(((PackingNote)pn).getID(), true,isCustomerDirectInvAllServices,false);
						}					
					}
					rowsPN.add(pn);
				}
				
			}
			
			invoiceGenerationForm.setDifferentInvoicingBU(differentInvoicingBU);
			invoiceGenerationForm.setDeliveryNotes(rowsPN);
			invoiceGenerationForm.setDebtorID(workOrder.getDebtor()!=null?workOrder.getDebtor().getID():-999L);
			
			// When invoicing all services, an invalid combination of notes is rejected with an
			// error before the form is shown.
			if(isCustomerDirectInvAllServices && !invoiceGenerationForm.isValidSelectionPackingNotes() ){
				JOptionPane.showMessageDialog(DeliveriesTable.this, res.getString("msgInvalidSelecion"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			invoiceGenerationForm.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,"");
		} 
	}
	
	/**
	 * Prints the invoice of each selected note, grouped by invoice kind, in a language chosen from
	 * the customer, user or plant. Each group is printed and then has its print date updated. One
	 * try block covers all four groups, so an error stops the remaining groups.
	 */
	protected void printInvoices(){
		int[] selected = table.getSelectedRows();
		
		// The customer's language is preferred; if it is null, or no customer exists and the user
		// language does not translate, the plant language is loaded in full. A lookup error aborts
		// printing.
		Language language = null;
		try {
			
			if (workOrder != null && workOrder.getCustomer() != null) {
				language = ProxyAppServer.getInstance().getCustomerMgr()
						.getLanguageForCustomer(workOrder.getCustomer().getID());
			} else if (ABSSettings.getCurrentLanguage()
					.isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			}
			if (language == null) {
				language = ABSSettings.getCurrentBusinessUnit().getPlant()
						.getLanguage();
				language = (Language) ProxyAppServer.getInstance()
						.getCustomerMgr().genericLoad(language.getID(),
								Language.class);
			}

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		
			
		ArrayList consolidatedInvoices = new ArrayList();
		ArrayList directInvoicesUS = new ArrayList();
		ArrayList directInvoicesEU = new ArrayList();
		ArrayList notDirectInvoices = new ArrayList();
		
		// Each selected row must carry an invoice header; the print button is enabled only in that
		// case.
		for (int i = 0 ; i < selected.length ; i ++){
			int row = table.convertViewRowToModelRow(selected[i]);
			PackingNote pn = (PackingNote)tableModel.getObjectAt(row);
			
			InvoiceHeader invoiceHeader = pn.getInvoiceHeaderShortCut();			
			
			// An invoice whose parent ID is set (not -999) and equals its own ID is a consolidated
			// invoice and goes to its own group.
			if (invoiceHeader.getParentInvoiceHeaderID() != -999 && invoiceHeader.getID() == invoiceHeader.getParentInvoiceHeaderID()){
				consolidatedInvoices.add(invoiceHeader);
			}else{
				// frequency numbers 0 and 200 are direct invoicing
				boolean printDirect = isSettlementActive && 
					(invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0 
							|| invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 200);				  
				
				// With settlement active, frequencies 0 and 200 go to the US direct group. Without
				// settlement only frequency 0 goes to the EU group. Example: no settlement and
				// frequency 200 falls through to the non-direct group.
				if (printDirect){
					directInvoicesUS.add(invoiceHeader);	

				}else{
				
					if (!isSettlementActive 
							&& invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0) { //EU
							directInvoicesEU.add(invoiceHeader);
					}else{
						notDirectInvoices.add(invoiceHeader);
					}
				}
			}
		}
		try{
			// One report engine is shared by all four print calls; they differ in the mode number
			// passed (0, 2, 1 or 3).
			ReportEngineNew ren = new ReportEngineNew(null); 
			if (consolidatedInvoices.size() >=1){
				new PrintInvoiceReportNew(getFormName() , 1).printInvoice(ren,0,consolidatedInvoices, language,getParentFrame());
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(consolidatedInvoices, false);
			}
			if (directInvoicesUS.size() >=1){
				new PrintInvoiceReportNew(getFormName() , 1).printInvoice(ren,2,directInvoicesUS, language,getParentFrame());
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(directInvoicesUS, false);
			}
			if (directInvoicesEU.size() >=1){
				new PrintInvoiceReportNew(getFormName() , 1).printInvoice(ren,1,directInvoicesEU, language,getParentFrame());
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(directInvoicesEU, false);
			}
			if (notDirectInvoices.size() >=1){
				new PrintInvoiceReportNew(getFormName() , 1).printInvoice(ren,3,notDirectInvoices, language,getParentFrame());
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(notDirectInvoices, false);
			}
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}	
	}
	
	/**
	 * Writes the filter state to the user's config folder: the combo by index, the date as a long,
	 * the invoice option by value, the check box as "1" or "0" and the invoice number as text.
	 * Write errors are only printed, so the panel still closes.
	 */
	private void saveSelections() {
		Properties props = new Properties();
		props.setProperty("cmbDateSelection", String.valueOf(cmbDateSelection
				.getSelectedIndex()));
		props.setProperty("dfDate", String.valueOf(ABSUtil
				.fromDateToLong(dfDate.getSQLDate())));
		props.setProperty("btnGroupInvoice", String.valueOf(btnGroupInvoice
				.getSelectedValue()));
		props.setProperty("cbOnlyInvoice", cbOnlyInvoice.isSelected() ? "1"
				: "0");
		props.setProperty("txtInvoiceNumber", txtInvoiceNumber.getText());

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getSaveSelFileName());
			props.store(fos, null);
			props = null;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				fos = null;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The file name is appended directly to the user config folder path.
	 */
	private String getSaveSelFileName() {
		return MainFrame.getFolders().getUserConfigFolder() + saveSelFileName;
	}

	/**
	 * Returns false without changing anything when the file is missing or cannot be read;
	 * otherwise every control is set from the file and true is returned.
	 */
	private boolean loadSelections() {
		File f = new File(getSaveSelFileName());
		boolean exists = f.isFile() && f.exists();
		f = null;

		if (!exists)
			return false;
		Properties props = new Properties();

		FileInputStream fio = null;
		try {
			fio = new FileInputStream(getSaveSelFileName());

			props.load(fio);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fio != null) {
					fio.close();
				}
				fio = null;
			} catch (IOException e) {
			}
		}
		
		// Missing keys fall back to 0, which is the first combo index but not a valid option
		// value for the radio group. The combo is restored by index, as saveSelections stores it.
		cmbDateSelection.setSelectedIndex(Integer.parseInt(props.getProperty(
				"cmbDateSelection", "0")));
		dfDate.setDate(ABSUtil.fromLongToDate(Long.parseLong(props
				.getProperty("dfDate", "0"))));
		btnGroupInvoice.setSelectedValue(Integer.parseInt(props.getProperty(
				"btnGroupInvoice", "0")));
		cbOnlyInvoice
				.setSelected(props.getProperty("cbOnlyInvoice", "0").equals(
						"1"));
		txtInvoiceNumber.setText(props.getProperty("txtInvoiceNumber", "0"));

		props = null;
		return true;
	}
	
	/**
	 * Runs when the invoice option changes. Leaving the final-invoice option unchecks and disables
	 * the only-invoice box, and the number field is cleared whenever the box is unchecked, so a
	 * stale number never reaches the query.
	 */
	private void actionBtnInvoice() {
		// the invoice number filter only applies to final invoices
		cbOnlyInvoice.setEnabled(btnGroupInvoice.getSelectedValue() == 4);
		txtInvoiceNumber.setEnabled(cbOnlyInvoice.isSelected());
		if(btnGroupInvoice.getSelectedValue() != 4){
			cbOnlyInvoice.setSelected(false);
		}
		if (!cbOnlyInvoice.isSelected()){
			txtInvoiceNumber.clearField();
		}
	}

	/**
	 * Keeps the number field enabled only while the box is checked and clears it when unchecked.
	 */
	private void actionOnlyInvoiceNo() {
		txtInvoiceNumber.setEnabled(cbOnlyInvoice.isSelected());
		if (!cbOnlyInvoice.isSelected()){
			txtInvoiceNumber.clearField();
		}
	}
	
	/**
	 * Returns false only when all filters and the work order ID equal the values stored at the
	 * last population; otherwise it stores the current values and returns true. With no work order
	 * it always returns true and fills the stored values again.
	 */
	private boolean shouldPopulateGrid(){
		if(lastDateSelection == cmbDateSelection.getSelectedIndex() 
				&& ABSUtil.compareSQLDates(lastDate, dfDate.getSQLDate()) == 0
				&& lastInvoiceOprion == btnGroupInvoice.getSelectedValue()
				&& (lastInvoiceNumber == txtInvoiceNumber.getValue())
				&& lastOnlyInvoice == cbOnlyInvoice.isSelected()
				&& workOrder != null && lastWO_ID == workOrder.getID()){
			return false;
		}
		
		fillLastValue();
		return true;
	}

	/**
	 * Called only when shouldPopulateGrid decides to reload, so the stored values describe the
	 * last accepted query; the work order ID is kept when there is no work order.
	 */
	private void fillLastValue() {
		lastDateSelection = cmbDateSelection.getSelectedIndex(); 
		lastDate = dfDate.getSQLDate();
		lastInvoiceOprion = btnGroupInvoice.getSelectedValue();
		lastOnlyInvoice = cbOnlyInvoice.isSelected();
		lastInvoiceNumber = txtInvoiceNumber.getValue();
		if(workOrder != null){
			lastWO_ID = workOrder.getID();
		}
		
	}
	
	/**
	 * Returns true when there is no work order. A sample sales note asks for confirmation, and a
	 * work order that does not allow partial invoicing must have status "30" of type "WO".
	 */
	protected boolean validateBeforeInvoicing() {
		if(workOrder == null){
			return true;
		}
		// sample sales note
		if (workOrder.getOrigin() == 6 && workOrder.getSubType() == 2){
			int option =  JOptionPane.showConfirmDialog(DeliveriesTable.this, res.getString("Do_you_want_to_invoice_sample_sales_note_anyway"),
					res.getString("Question"), JOptionPane.YES_NO_OPTION);
			 	if (option == JOptionPane.NO_OPTION){
			 		return false;
			 	}
		}
		
		boolean isWoStatusCompleted = workOrder.getStatus().getCode().equals("30") && workOrder.getStatus().getStatusType().equals("WO");
		if ( !workOrder.isAllowPartialInvoicing() && !isWoStatusCompleted){
			JOptionPane.showMessageDialog(DeliveriesTable.this, res.getString("Invoice_cannot_be_created"));
			return false;
		}
		
		return true;
	}
	
	
}
