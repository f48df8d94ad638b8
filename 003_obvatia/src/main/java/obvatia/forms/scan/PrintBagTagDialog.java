/*
 * Drives a selection dialog that reprints a bag tag: the user picks a customer, then one of its
 * departments, then a distribution point, and each choice refreshes the next combo box. Once a
 * distribution point is set, the table loads that point's bag tags for two stays whose IDs are
 * fetched from the server once and cached in fields. On OK, the selected row is used, or the
 * server's last bag tag for the point if the table is empty. A new BagTag is created from it and
 * read back to get its assigned number, and a packing note report is printed with the number's
 * last two characters.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Stay;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JLabel;

public class PrintBagTagDialog extends ABSSelectionDialog implements ActionListener {
    private ABSResourceBundle res;
    JLabel lblCustomer;
    JABSCustomerSearchField srfCustomer;
    JLabel lblDepartment;
    DepartmentComboBox cmbDepartment;
    JLabel lblDistributionPoint;
    DistributionPointComboBox cmbDistributionPoint;
    BagTagsTable deliveredBagTags;
    /**
     * Stay IDs are filled in lazily by the two getters below. Zero means not fetched yet and -1
     * means the last lookup failed; both are at most 0, so the next getter call queries the server
     * again.
     */
    private long stayIdBagTagDelivered;
    private long stayIdBagTagScanned;
    
    public PrintBagTagDialog() throws Exception {
        this(MainFrame.getInstance());
    }

    public PrintBagTagDialog(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("lblPrintBagTag"));
    }

    /**
     * Builds the three cascading selectors and the table and lays them out in grid rows 1 to 4.
     * Each selector's listener reloads the selectors below it.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("BagTag_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        // Selecting a customer reloads the departments and, through actionDepartmentSelected, the
        // distribution points.
        srfCustomer.addActionListener( 
                new ActionListener() { 
                    public void actionPerformed(ActionEvent e) { 
                        actionCustomerSelected( true);
                    }
                } 
        ); 

        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setNotNull(true);
        cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDepartment.setLabelFor(cmbDepartment);
        cmbDepartment.addActionListener( 
                new ActionListener() { 
                    public void actionPerformed(ActionEvent e) { 
                        actionDepartmentSelected();
                    }
                } 
        ); 

        lblDistributionPoint = new JLabel();
        lblDistributionPoint.setText(res.getString("lblConsPoint_Text"));
        cmbDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbDistributionPoint.setNotNull(true);
        cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDistributionPoint.addActionListener( 
                new ActionListener() { 
                    public void actionPerformed(ActionEvent e) { 
                        actionDistributionPointSelected();
                    }
                } 
        ); 
        lblDistributionPoint.setLabelFor(cmbDistributionPoint);
        
        deliveredBagTags = new BagTagsTable();
        
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblCustomer, 1, 1);
        mainPanel.addComponent(srfCustomer, 1, 2, 2, 1);
        mainPanel.addComponent(lblDepartment, 2, 1);
        mainPanel.addComponent(cmbDepartment, 2, 2, 2, 1);
        mainPanel.addComponent(lblDistributionPoint, 3, 1);
        mainPanel.addComponent(cmbDistributionPoint, 3, 2, 2, 1);
        mainPanel.addComponent(deliveredBagTags, 4, 1, 3, 1);
    }

    /**
     * Creates and prints a new bag tag modelled on a source bag tag. The source is the selected
     * table row, mapped from view to model index so sorting doesn't pick the wrong object, or the
     * server's last bag tag for the chosen distribution point when the table holds no rows.
     */
    public boolean actionOk() {
        try {
        	DTOBagTag selectedBagTag = null;
        	int selectedRow = deliveredBagTags.getTable().getSelectedRow();
        	if(selectedRow > -1) {
        		selectedBagTag = (DTOBagTag)deliveredBagTags.getTableModel().getObjectAt(deliveredBagTags.getTable().convertViewRowToModelRow(selectedRow));
        	} else if(deliveredBagTags.getTableModel().getDataArray() == null || deliveredBagTags.getTableModel().getDataArray().size() == 0){
                SelectionCriteria sc1 = new SelectionCriteria();
                sc1.addCondition("DISTRIBUTIONPOINT_ID", 1, Long.valueOf(((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID()), 9);
                selectedBagTag = ProxyAppServer.getInstance().getDeliveryMgr().getLastBagTagForPrint(sc1);

        	}
        	// selectedBagTag is still null when the table has rows but none is selected, or when
        	// the server returns no last bag tag; then nothing is created or printed.
        	if(selectedBagTag != null) {
        		// The new primary ID is the packing note number followed by "%", e.g. 1234 gives
        		// "1234%". The final number is only known after the record is reloaded below.
        		String newBagTagNum = selectedBagTag.getPackingNoteNR()+"%";
        		BagTag newBagTag = new BagTag();
        		newBagTag.setPrimaryID(newBagTagNum);
        		newBagTag.setDeliveryDate(selectedBagTag.getDeliveryDate());
        		// A packing note is linked only for a positive packing note ID; otherwise the
        		// reference is explicitly set to null.
        		if(selectedBagTag.getPackingNoteID() > 0)
        			newBagTag.setPackingNote(new PackingNote(selectedBagTag.getPackingNoteID()));
        		else
        			newBagTag.setPackingNote(null);
        		newBagTag.setDistributionPoint(new DistributionPoint(selectedBagTag.getDistributionPointID()));
        		// If the source tag already belongs to the scanned stay, the new tag gets the
        		// scanned stay; in every other case it gets the delivered stay.
        		newBagTag.setStay(selectedBagTag.getStayID() != getStayBagTagScanned() ? new Stay(getStayBagTagDelivered()) : new Stay(getStayBagTagScanned()));
        		long bagTagID = ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(newBagTag);
        		// Reloads the stored record so that newBagTagNum holds the number the server
        		// actually saved rather than the "%" value that was sent.
        		newBagTag = (BagTag)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(bagTagID, BagTag.class);
        		newBagTagNum = newBagTag.getPrimaryID();
        		// The last two characters of the saved number are the bag suffix, e.g. a saved
        		// "123402" gives "02".
        		String bagSuffix = newBagTagNum.substring(newBagTagNum.length()-2);
        		actionPrintPackingNote(selectedBagTag.getPackingNoteNR(), bagSuffix, selectedBagTag.isExtraBag() ? "Y" : "N");
        	}
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Returns true even when an exception was handled above, so the caller sees success in
        // every case.
        return true;
    }

    /**
     * Clears or reloads the departments for the chosen customer, cascades to the distribution
     * points, and then enables or disables the customer field as the argument requests. The
     * listener above passes true.
     */
    public void actionCustomerSelected(boolean enabledCust) {
    	Customer cust = srfCustomer.getSelectedCustomer();
    	if (cust == null){
    		cmbDepartment.removeAllItems();
    	}else{
    		cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), false);
    	}
    	actionDepartmentSelected();
        srfCustomer.setEnabled(enabledCust);
    }
    
    public void actionDepartmentSelected() {
    	Department dep = (Department)cmbDepartment.getSelectedItem();
    	if(dep == null) {
    		cmbDistributionPoint.removeAllItems();
    	} else {
    		cmbDistributionPoint.refresh(((Department)cmbDepartment.getSelectedItem()).getID(), false);
    	}
		// When the refreshed list holds exactly one distribution point, it is selected
		// automatically, so the user doesn't have to pick the only choice.
		if(cmbDistributionPoint.getModel().getSize() == 1) {
			cmbDistributionPoint.setSelectedIndex(0);
		}
    }
    
	/**
	 * Returns the cached delivered-stay ID and asks the server only while the cache is at most 0.
	 * A failure stores -1 and shows an error dialog, so every later call retries and may show the
	 * dialog again.
	 */
	private long getStayBagTagDelivered(){
		if(stayIdBagTagDelivered <= 0) {
			try {    
	            stayIdBagTagDelivered = ProxyAppServer.getInstance().getAppServerMgr().getStayID(6, 40, Locale.getDefault());
	        }
	        catch (Exception e) {
	        	stayIdBagTagDelivered = -1;
	            ExceptionHandler.handleWithDialog(e, res.getString("msgDeliveredStayNot"));
	        }
		}
		return stayIdBagTagDelivered;
	}
	
	/**
	 * Same caching scheme as getStayBagTagDelivered, but for the scanned stay. On failure it shows
	 * the same message key.
	 */
	private long getStayBagTagScanned(){
		if(stayIdBagTagScanned <= 0) {
			try {    
	            stayIdBagTagScanned = ProxyAppServer.getInstance().getAppServerMgr().getStayID(6, 20, Locale.getDefault());
	        }
	        catch (Exception e) {
	        	stayIdBagTagScanned = -1;
	            ExceptionHandler.handleWithDialog(e, res.getString("msgDeliveredStayNot"));
	        }
		}
		return stayIdBagTagScanned;
	}
	
	/**
	 * Loads the table with bag tags for the selected distribution point in both stays. A null
	 * selection, e.g. after the combo box is cleared, returns without touching the table.
	 */
	public void actionDistributionPointSelected() {
		DistributionPoint dip = (DistributionPoint)cmbDistributionPoint.getSelectedItem();
		if(dip == null)
			return;
		long stayID = getStayBagTagDelivered();
		long stayIDScan = getStayBagTagScanned();
		// If either stay ID could not be fetched, the method returns early and the table keeps
		// whatever it showed before.
		if(stayID <= 0 || stayIDScan <= 0) {
			return;
		}
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("STAY", 1, Long.valueOf(stayID), 9);
        sc.addCondition("STAY", 1, Long.valueOf(stayIDScan), 9);
        sc.addCondition("DISTRIBUTIONPOINT_ID", 1, Long.valueOf(((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID()), 9);
        deliveredBagTags.populate(sc);
	}
	
	/**
	 * Prints the packing note report for one packing note number. The report reads its data
	 * through a report-run ID that is created on the server from a ReportParam holding the suffix,
	 * a localized text and the Y/N extra-bag flag.
	 */
	private void actionPrintPackingNote(long pnNumber, String newBagTagNum, String extraBag) throws Exception {
        try {
            ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
            ren.setParameter("{?PARAM_LANGUAGECODE}", ABSSettings.getCurrentLanguage().getCode());
            FormPrintConfiguration hasPrintConfiguration = PrintingEngineManager.getInstance().hasPrintConfiguration("ReceiveBags", "Packingnote.rpt", ABSSettings.getWorkstationSettings());

            boolean showPreview;
            // A preview is shown only when the workstation has a print configuration for this form
            // and report with preview enabled. With no configuration, the report goes straight to
            // the printer.
            if (hasPrintConfiguration != null) {
                showPreview = hasPrintConfiguration.isPreview();
            }
            else {
                showPreview = false;
            }
            ArrayList parameters = new ArrayList();
            ReportParam rp = new ReportParam(pnNumber);
            // Keeps the last two characters of the given suffix. For the two-character value
            // passed by actionOk, this is the whole string.
            rp.setStringValue(String.valueOf(newBagTagNum.substring(newBagTagNum.length()-2)));
            rp.setStringValue1(res.getString("msgRepair/Missing"));
            rp.setStringValue2(extraBag);
            parameters.add(rp);
            // The returned run ID is the only link between the stored parameters and the report,
            // so it must be set as a report parameter before printing.
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            if (showPreview) {
                PrintingEngineManager.getInstance().printPreview(ren);
            }
            else {
                PrintingEngineManager.getInstance().print(ren);
            }
        }
        catch (Exception e) {
            // Print errors are shown in a dialog here rather than passed back to actionOk.
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
	}
}
