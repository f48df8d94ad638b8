/*
 * Dialog that turns a selection of packing notes into direct invoices, either through an
 * all-services run for the customer or as one combined invoice or one invoice per note.
 * initializeMainPanel must build the widgets before setDeliveryNotes loads a selection, because
 * setDeliveryNotes writes the default invoice date, selected count and action choice into those
 * widgets. setDeliveryNotes also works out invoiceAllServices and validSelectionPackingNotes,
 * which actionCheckInvoiceDate and actionOk read later. actionOk checks the invoice date and then
 * starts a background thread to generate the invoices.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class GenerateDirectInvoicesFromDeliveryNotesForm extends ABSSelectionDialog {
	ABSResourceBundle res;
	private JLabel lblSelected;
	private JABSNumberTextField txtSelected;
	private JLabel lblAction;
	private ABSRBBtnGroup btnGroupAction;
	private JLabel lblInvoiceDate;
	private JABSDateField dfInvoiceDate;
	private JABSRedisplayDate txtRedisplayInvoiceDate;
	private JABSCheckBox cbPrintAppendixes;
	/**
	 * Not used by this dialog itself; it is handed on to whichever generation thread actionOk
	 * starts.
	 */
	private String calledFromDialog;
	/**
	 * Stays false unless the customer uses all-services direct invoicing and validateSelections
	 * finds every note after the flag start date.
	 */
	private boolean invoiceAllServices;
	private boolean validSelectionPackingNotes;
	ArrayList deliveryNotes;
	Frame f;
	ABSProcessListener processListener;
	boolean differentInvoicingBU;
	boolean isCustomerDirectInvAllServices;
	long debtorID;
	
	private int tabNr;
	
	private boolean isRestrictInvoiceDate;

	/**
	 * Builds the dialog with no process listener, no calling dialog and tab number -1.
	 */
	public GenerateDirectInvoicesFromDeliveryNotesForm(Frame f) throws Exception {
		this(f,null,null, -1);
	}
	
	public GenerateDirectInvoicesFromDeliveryNotesForm(Frame f,ABSProcessListener processListener,String calledFromDialog, int tabNr) throws Exception {
		this(f,processListener,calledFromDialog, tabNr, false);
	}
	
	public GenerateDirectInvoicesFromDeliveryNotesForm(Frame f,ABSProcessListener processListener,String calledFromDialog, int tabNr, boolean isCustomerDirectInvAllServices) throws Exception {
		super(f,false);
		setTitle(res.getString("titleGenerateDirectInvoices"));
		this.processListener=processListener;
		this.f = f;
		this.calledFromDialog=calledFromDialog;
		this.isCustomerDirectInvAllServices=isCustomerDirectInvAllServices;
		this.tabNr = tabNr;
	}
	
	/**
	 * Needs initializeMainPanel to have run first, since it writes to dfInvoiceDate, txtSelected
	 * and btnGroupAction.
	 */
	public void setDeliveryNotes(ArrayList deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
		// Only all-services customers are checked; for anyone else invoiceAllServices keeps its
		// false default.
		if (isCustomerDirectInvAllServices) {
			int validateSelection=validateSelections();
			if (validateSelection>0) {
				invoiceAllServices=true;
				setValidSelectionPackingNotes(true);
			} else if (validateSelection<0) {
				invoiceAllServices=false;		
				setValidSelectionPackingNotes(true);
			} else {
				setValidSelectionPackingNotes(false);	
			}
		}
		// A single note proposes its own delivery date. Several notes on an all-services run
		// propose the latest delivery date. Any other case proposes today.
		if (deliveryNotes.size() == 1 ) {
			dfInvoiceDate.setDate(((PackingNote)deliveryNotes.get(0)).getDeliveryDate());
			// On an all-services run for one note the date is fixed to that note's delivery date.
			if (isCustomerDirectInvAllServices && invoiceAllServices) {
				dfInvoiceDate.setEnabled(false);
			} else {
				dfInvoiceDate.setEnabled(true);
			}
		} else if (isCustomerDirectInvAllServices && deliveryNotes.size()>1 && invoiceAllServices ) {			
			dfInvoiceDate.setDate(getMaxDeliveryDate());
		} else {
			dfInvoiceDate.setDate(new java.sql.Date(System.currentTimeMillis()));			
		}
		txtSelected.setValue(deliveryNotes.size());
		// Value 2 means one invoice per note and is forced when the notes belong to a different
		// invoicing business unit. Choosing is only allowed with more than one note and the same
		// unit.
		btnGroupAction.setSelectedValue(isDifferentInvoicingBU()?2:1);
		btnGroupAction.setEnabled( deliveryNotes.size() > 1 && !isDifferentInvoicingBU());
	}
	
	/**
	 * Checks if all the packing notes are after or before customer's flag start date
	 * @return int 	1 if all packing notes are after customer's flag start date, 
	 * -1 if all packing notes are before customer's flag start date
	 * 0 if some packing notes are after customer's flag start date and some are before 
	 */
	public int validateSelections(){
		// An empty list sets neither flag and so returns 1.
		Iterator it = deliveryNotes.iterator();
		PackingNote pn = null;
		boolean bigger= false;
		boolean less = false;
		while (it.hasNext()){
			pn = (PackingNote)it.next();
			// A delivery on the flag start date itself counts as before it.
			if(ABSUtil.compareSQLDates(pn.getDeliveryDate(), pn.getDistributionPoint().getDepartment().getCustomer().getAddFlagStartDate()) <= 0){
				less= true;
			}else 
				bigger= true;
		}
		
		// One note delivered on the start date and one delivered after it set both flags, giving
		// 0.
		if(less && bigger)
			return 0;
		else if (less)
			return -1;
		else
			return 1;
		
		
	}

	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
		
		isRestrictInvoiceDate = ProxyAppServer.getInstance().getBooleanSettingValue("RESTRICTINVOICEDATE");

		lblSelected = new JLabel();
		lblSelected.setText(res.getString("lblSelected"));
		txtSelected = new JABSNumberTextField();
		txtSelected.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtSelected.setEnabled(false);
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblGenerate"));
		// This class always returns false here, so the checkbox only exists when a subclass
		// overrides the method; later code checks it for null.
		if(hasInvoiceAppendixForDirectInvoice()){
			cbPrintAppendixes = new JABSCheckBox();
			cbPrintAppendixes.setText(res.getString("cbPrintAppendixes_Text"));
			cbPrintAppendixes.setSelected(true);
		}
		btnGroupAction = (new ActionRBBtnGroup()).createABSRBBtnGroup();
		// Preselects option 1, one invoice for all notes.
		btnGroupAction.getRBButton(1).setSelected(true);

		lblInvoiceDate = new JLabel();
		lblInvoiceDate.setText(res.getString("dfInvoiceDate"));
		dfInvoiceDate = new JABSDateField();
		dfInvoiceDate.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Only a change of the selected date triggers the check, not other property
				// changes of the field.
				if (evt.getPropertyName().equals("selectedItem"))
					actionCheckInvoiceDate();
			}
		});
		txtRedisplayInvoiceDate = new JABSRedisplayDate();
		txtRedisplayInvoiceDate.setRedisplayFor(dfInvoiceDate);
		txtRedisplayInvoiceDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblSelected,1,1);
		mainPanel.addComponent(txtSelected,1,2);
		mainPanel.addComponent(new JLabel(res.getString("lblDeliveryNotes")), 1,3,2,1);
		mainPanel.addComponent(lblAction, 2,1);
		mainPanel.addComponent(btnGroupAction.getRBButton(1), 2,2,3,1);
		mainPanel.addComponent(btnGroupAction.getRBButton(2), 3,2,3,1);
		mainPanel.addComponent(lblInvoiceDate,4,1);
		mainPanel.addComponent(dfInvoiceDate,4,2,2,1);
		mainPanel.addFilledComponent(txtRedisplayInvoiceDate, 4,4,1,1,GridBagConstraints.HORIZONTAL);
		if (cbPrintAppendixes!=null) mainPanel.addComponent(cbPrintAppendixes, 5, 2, 2, 1);
	}
	
	/**
	 * Public so that a subclass can turn on the print-appendixes checkbox.
	 */
	public boolean hasInvoiceAppendixForDirectInvoice() {
		return false;
	}

	public void setDifferentInvoicingBU(boolean differentInvoicingBU) {
		this.differentInvoicingBU = differentInvoicingBU;
	}
	
	
	/**
	 * Seeds the maximum with the first note, so the list must not be empty. A later note with an
	 * equal date does not replace the maximum.
	 */
	private java.sql.Date getMaxDeliveryDate(){
		Iterator it = deliveryNotes.iterator();
		PackingNote pn = null;
		Date max=((PackingNote)deliveryNotes.get(0)).getDeliveryDate();
		
		while (it.hasNext()){
			pn = (PackingNote)it.next();
			if(ABSUtil.compareSQLDates(pn.getDeliveryDate(), max)> 0)
			max= pn.getDeliveryDate();			
		}
		return max;
		
	}
	public void actionCheckInvoiceDate() {
		
		// With several notes on an all-services run, an invoice date earlier than the latest
		// delivery date is refused and OK is disabled until a valid date is chosen. Any other
		// state re-enables OK.
		if (invoiceAllServices && deliveryNotes!=null && deliveryNotes.size() >1 && ABSUtil.compareSQLDates(dfInvoiceDate.getSQLDate(), getMaxDeliveryDate())<0){
			JOptionPane.showMessageDialog(this,res.getString("msgInvoiceDate"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);			
			btnOk.setEnabled(false);
		}else{
			btnOk.setEnabled(true);
		}
	}

	public boolean isDifferentInvoicingBU() {
		return differentInvoicingBU;
	}
	
	public void setValidSelectionPackingNotes(boolean validSelectionPackingNotes) {
		this.validSelectionPackingNotes = validSelectionPackingNotes;
	}
	
	public boolean isValidSelectionPackingNotes() {
		return validSelectionPackingNotes;
	}
	
	public void setDebtorID(long debtorID){
		this.debtorID = debtorID;
	}

	/**
	 * Option 1 is stop number order and option 2 is reversed stop number order.
	 */
	private class SortOnRBBtnGroup extends ABSRBBtnGroupModel {
		SortOnRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("Stop_Number");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("Reversed_Stop_Number");

		}
	}
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Loads its own copy of the bundle when the group is created, so its texts do not rely on
		 * the dialog's res field.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

		ActionRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			// 1 means one invoice for all notes and 2 means an invoice for each; actionOk and
			// setDeliveryNotes rely on these values.
			optionValues[0] = 1;
			optionText[0] = res.getString("rbOneInvoiceForAll");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbAnInvoiceForEach");
		}
	}

	public boolean actionOk() {
		// When the RESTRICTINVOICEDATE setting is on, a filled date in a month before the current
		// one is rejected and the dialog stays open.
		if(dfInvoiceDate.isFilled() && isRestrictInvoiceDate && ABSUtil.compareSQLDateMonths(dfInvoiceDate.getSQLDate(), new Date(System.currentTimeMillis()))<0){
			JOptionPane.showMessageDialog(this, res.getString("msgInvoiceDateBeforeCurrentMonth"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// Customer number and invoice frequency come from the first note, so all notes are
			// taken to belong to one customer.
			long customerNumber = ((PackingNote)deliveryNotes.get(0)).getDistributionPoint().getDepartment().getCustomer().getNumber();
			InvoiceFrequency freq = ((PackingNote)deliveryNotes.get(0)).getDistributionPoint().getDepartment().getCustomer().getInvoiceFrequency();
			RouteControl rc=null;
			RouteStop routeStop=null;
			Stop stop=null;
			if (invoiceAllServices) {
				// A single note supplies its route control, route and stop. The stop number is
				// copied from the note onto the stop.
				if (deliveryNotes.size()==1) {
					rc=((PackingNote)deliveryNotes.get(0)).getRouteControl();
					routeStop = new RouteStop();
					routeStop.setRoute(((PackingNote)deliveryNotes.get(0)).getRoute());
					// if no stops is also null
					stop=((PackingNote)deliveryNotes.get(0)).getStop();
					if (stop!=null) {
						stop.setStopNumber(((PackingNote)deliveryNotes.get(0)).getStopNumber());
					}
				} else {					
					// Counts the notes on the latest delivery date and keeps the first of them.
					// Route details are only passed when exactly one note has that date. With two
					// notes on that date, rc, routeStop and stop stay null.
					Iterator it = deliveryNotes.iterator();
					PackingNote pn = null;
					PackingNote pnForRouteControl=null;
					Date max=getMaxDeliveryDate();		
					int i=0;
					while (it.hasNext()){
						pn = (PackingNote)it.next();
						if(ABSUtil.compareSQLDates(pn.getDeliveryDate(), max)== 0) {
							if (i==0) pnForRouteControl = pn;
							i++;
						}
					}
					if (i==1) {
						rc=pnForRouteControl.getRouteControl();						
						routeStop = new RouteStop();
						routeStop.setRoute(pnForRouteControl.getRoute());
						stop=pnForRouteControl.getStop();
						if (stop!=null) {
							stop.setStopNumber(pnForRouteControl.getStopNumber());
						}
					}				
				}
				// The invoicing business unit is also taken from the first note.
				new GenerateDirectInvoiceAllServicesDeliveryNoteThread(processListener,calledFromDialog,customerNumber, freq, dfInvoiceDate.getSQLDate(),((PackingNote)deliveryNotes.get(0)).getInvoiceBU(),rc,routeStop,stop).start();	
			} else {
				boolean defaultPreviewAppendix = false;
				if (cbPrintAppendixes!=null && cbPrintAppendixes.isSelected()){
					defaultPreviewAppendix = true;
				}
				// Passes true for a combined invoice when option 1 is selected. Returning true
				// only means the thread was started, not that invoices were generated.
				new GenerateDirectInvoicesFromDeliveryNoteThread(processListener,f,deliveryNotes,btnGroupAction.getSelectedValue() == 1 ? true : false,dfInvoiceDate.getSQLDate(),calledFromDialog,tabNr,debtorID, defaultPreviewAppendix).start();
			}
			return true;
		} catch (Exception ex) {
			// Any failure is logged with a message and false is returned.
			ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError"));
			return false;
		}
	}
}
