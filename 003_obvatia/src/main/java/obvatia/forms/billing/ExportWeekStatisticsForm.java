/*
 * Swing dialog that collects business units, an optional bill-to customer range, a year and week
 * and a target CSV path, then exports week statistics from the application server into that file.
 * initializeMainPanel builds and lays out the fields, registers listeners and fills defaults.
 * While listeners are registered, each property change from the business-unit field or the year
 * and week spinners rebuilds a default file name, and every change of the path re-checks that its
 * parent directory exists before OK is enabled. actionOk validates the input, turns the customer
 * range into numbers and starts a daemon MyThread, which shows a progress dialog, fetches a
 * DTOExportData through the billing manager and writes one separated line per record.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.DTOExportData;
import obvatia.bl.billing.DTOWeekExport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.DTOCodeDesc;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Acts as its own listener for the checkbox, customer fields, spinners and business-unit field;
 * addListeners and removeListeners toggle those registrations together.
 */
public class ExportWeekStatisticsForm extends ABSSelectionDialog implements ItemListener, ActionListener, PropertyChangeListener {
    
    /**
     * The i18n resource bundle.
     */    
    static ABSResourceBundle res = ABSResourceBundle.getBundle ("ExportWeekStatistics_Res"); 

    private JLabel lblBussinessUnit;
    JBusinessUnitSelectionField extBusinessUnit;

    private JLabel lblFromBillToCustomer;
    JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    JABSCustomerSearchField srfToCustomer;
    JABSCheckBox cbAllCustomers;
    
    private JLabel lblYearWeek;
    JABSSpinField spYear;
    JABSSpinField spWeek;

    private JLabel lblExportFile;
    JABSStringTextField txtExportFile;
    ABSFileChooserButton btnExportFile;

    /**
     * Assigned in the MyThread constructor and read by that thread's run, so it holds the progress
     * dialog of the most recently started export.
     */
    JGenerationProgress progressDlg;
    
    /**
     * Captured once in initializeMainPanel; fillDefaults derives the default year and week from
     * it.
     */
    Date today;
    
    /**
     * Timestamp appended to default file names: year, full month name in the default locale, day,
     * and time to the second, so two exports a second apart get different names.
     */
    static final SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy_MMMM_dd_HHmmss");
    
   /**
     * Creates new ExportWeekStatisticsForm.
     */
    public ExportWeekStatisticsForm (Frame f) throws Exception {
        super (f);
        setTitle(res.getString ("titlelExportWeekStatistics"));
    }
    
    /**
     * Starts with all customers selected, the week containing today, and only the user's current
     * business unit. It runs after addListeners, so property changes raised by these setters reach
     * propertyChange and rebuild the default path.
     */
    private void fillDefaults() {
        cbAllCustomers.setSelected(true);
        srfFromCustomer.setEnabled(false);
        srfToCustomer.setEnabled(false);
        
        // The year comes from getYearNumberOfWeek rather than from today directly, so it is paired
        // with the week number ABSUtil computed for the same date.
        int week=ABSUtil.getWeekNumber(today);
        int year=ABSUtil.getYearNumberOfWeek(today);
        spYear.setIntValue(year);
        spWeek.setIntValue(week);
        
        ArrayList currentBU=new ArrayList();
        currentBU.add(ABSSettings.getCurrentBusinessUnit());
        extBusinessUnit.setSelectedBusinessUnits(currentBU);
    }
    
    /**
     * Enables OK only when the path has a parent that exists as a directory; the file itself need
     * not exist. For example, a bare name such as report.csv has no parent, so OK stays disabled.
     * The null check covers calls that arrive before txtExportFile is assigned.
     */
    protected void checkDirectory() {
        File file = txtExportFile != null ? new File(txtExportFile.getText()) : null;
        File dir = file != null && file.getParent() != null ? new File(file.getParent()) : null;
        btnOk.setEnabled(dir != null && dir.exists() && dir.isDirectory());
        // Keeps the chooser opening at the current path, but only once that path points into an
        // existing directory.
        if (btnOk.isEnabled())
            btnExportFile.setStartedLocation(file.getAbsolutePath());
    }
    
    /**
     * Builds weekstat, then an underscore and the business-unit code only when exactly one unit is
     * selected, then year, week and timestamp, with a .csv suffix, under My Documents of the user
     * profile. Example: one unit coded AB, week 7 and year Y give weekstat_AB_Y_7_ followed by the
     * timestamp and .csv.
     */
    protected void putDefaultsForPathName() {
        String path = System.getenv("USERPROFILE") + "\\My Documents\\weekstat";
        ArrayList allBUs = extBusinessUnit.getSelectedBusinessUnits();
        if (allBUs != null && allBUs.size() == 1) {
            BusinessUnit bu = (BusinessUnit) allBUs.get(0);
            path += "_" + bu.getCode();
        }
        path += "_" + spYear.getValue() + "_" + spWeek.getValue() + "_" + dtFormat.format(Calendar.getInstance().getTime()) + ".csv";
        btnExportFile.setStartedLocation(path);
        txtExportFile.setText(path);
        checkDirectory();
    }

    /**
     * Builds every component, registers listeners before layout and defaults, and leaves OK
     * disabled until checkDirectory accepts a path.
     */
    public void initializeMainPanel () throws Exception {
        // set first: laying out the fields already builds the default path, which reads it
        today=new Date(System.currentTimeMillis());
        lblBussinessUnit = new JLabel(res.getString ("lblBussinessUnit"));
        extBusinessUnit = new JBusinessUnitSelectionField();
        extBusinessUnit.addPropertyChangeListener(this); 

        lblFromBillToCustomer = new JLabel(res.getString ("lblFromBillToCustomer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfFromCustomer.setSearchForDebtor(true);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString ("lblToCustomer"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfToCustomer.setSearchForDebtor(true);
        lblToCustomer.setLabelFor(srfToCustomer);
        cbAllCustomers = new JABSCheckBox(res.getString ("cbAllCustomers"));
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        lblYearWeek = new JLabel();
        lblYearWeek.setText(res.getString ("lblYearWeek"));
        spYear = new JABSSpinField();
        // These ranges bound the values later passed to the export: years 1950 to 2099, weeks 1 to
        // 53.
        spYear.setMinMaxValues(1950, 2099);
        lblYearWeek.setLabelFor(spYear);
        spWeek = new JABSSpinField();
        spWeek.setMinMaxValues(1, 53);
        
        lblExportFile = new JLabel();
        lblExportFile.setText(res.getString ("lblExportFile"));
        // Overriding setText makes programmatic changes, such as those from
        // putDefaultsForPathName, re-run the directory check; typed changes are covered by the key
        // listener below.
        txtExportFile = new JABSStringTextField() {
            public void setText(String s) {
                super.setText(s);
                checkDirectory();
            }
        };
        lblExportFile.setLabelFor(txtExportFile);
        txtExportFile.setNotNull(true);
        txtExportFile.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        txtExportFile.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}
            // Checked on key release, when the text already contains the typed character.
            public void keyReleased(KeyEvent e) {
                checkDirectory();
            }
        });

        btnExportFile = new ABSFileChooserButton(true) {
            public void putSelectedFile() {
                super.putSelectedFile();
            }
        };
        btnExportFile.setTitle(res.getString("btnChooseExportFile"));
        btnExportFile.setRetrievePath(true);
        // The target may be a new file; actionOk asks before an existing one is overwritten.
        btnExportFile.setFileShouldExist(false);
        // Both letter cases are listed so the filter matches .csv and .CSV.
        ArrayList filters = new ArrayList();
        filters.add("csv");
        filters.add("CSV");
        btnExportFile.setFilters(filters,"*.csv");
        btnExportFile.setSyncronizeTextField(txtExportFile);

        // Stays disabled until checkDirectory sees a valid directory; the default path set during
        // fillDefaults may enable it.
        btnOk.setEnabled(false);
        
        // Listeners must exist before fillDefaults sets values, otherwise no property change
        // reaches propertyChange.
        addListeners();
        
        // line advances only on the last component of each row, giving four rows: business unit,
        // customer range with checkbox, year and week, file path with chooser.
        int line=1;
        mainPanel = new ABSGridBagPanel ();

        mainPanel.addComponent (lblBussinessUnit, line, 1, 2, 1);
        mainPanel.addFilledComponent (extBusinessUnit, line++, 3, 7, 1, 2);												

        mainPanel.addComponent (lblFromBillToCustomer, line, 1, 2, 1);
        mainPanel.addComponent (srfFromCustomer, line, 3, 3, 1, 
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent (lblToCustomer, line, 6, 1, 1);
        mainPanel.addComponent (srfToCustomer, line, 7, 3, 1, 
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent (cbAllCustomers, line++, 10, 1, 1);

        mainPanel.addComponent(lblYearWeek, line, 1, 2, 1);
        mainPanel.addComponent(spYear, line, 3, 1, 1);
        mainPanel.addComponent(spWeek, line++, 4, 1, 1);

        mainPanel.addComponent(lblExportFile, line, 1, 2, 1);
        mainPanel.addFilledComponent(txtExportFile, line, 3, 7, 1, 2);
        mainPanel.addComponent(btnExportFile, line++, 10, 1, 1);
        
        fillDefaults();
    }
    
    /**
     * Selecting all customers clears and disables both range fields and drops their mandatory
     * flag; deselecting enables both and makes them mandatory. Item events from other sources are
     * ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == cbAllCustomers) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                srfFromCustomer.setEnabled(false);
                srfFromCustomer.setPersistentObject(null);
                srfFromCustomer.setNotNull(false);
                srfToCustomer.setEnabled(false);
                srfToCustomer.setPersistentObject(null);
                srfToCustomer.setNotNull(false);
            }
            else {
                srfFromCustomer.setEnabled(true);
                srfFromCustomer.setNotNull(true);
                srfToCustomer.setEnabled(true);
                srfToCustomer.setNotNull(true);
            }
        }
    }

    /**
     * Each registration here is undone one for one by removeListeners.
     */
    protected void addListeners() {
        srfFromCustomer.addActionListener(this);
        srfToCustomer.addActionListener(this);
        cbAllCustomers.addItemListener(this);
        spYear.addPropertyChangeListener(this);
        spWeek.addPropertyChangeListener(this);
        extBusinessUnit.addPropertyChangeListener(this); 
    }
    
    protected void removeListeners() {
        srfFromCustomer.removeActionListener(this);
        srfToCustomer.removeActionListener(this);
        cbAllCustomers.removeItemListener(this);
        spYear.removePropertyChangeListener(this);
        spWeek.removePropertyChangeListener(this);
        extBusinessUnit.removePropertyChangeListener(this); 
        
    }

    /**
     * Returns false when no business unit is selected, the overwrite is declined or the thread
     * cannot be created; true means the export thread started, not that it finished.
     */
    public boolean actionOk()  {
        // Listeners are removed first so that no property change rebuilds the default path while
        // the export starts. They are re-added on the early returns below.
        removeListeners();
        // A bound stays 0 when its customer field is empty; -1 in both marks the all-customers
        // case for the server call.
        long minCustomerNo=0;
        long maxCustomerNo=0;    
        if(extBusinessUnit.getSelectedBusinessUnits()==null || extBusinessUnit.getSelectedBusinessUnits().size()==0){
            JOptionPane.showMessageDialog(this, res.getString ("msgAtLeastOneBU"), res.getString ("msgError"), JOptionPane.ERROR_MESSAGE); 
            addListeners();
            return false;
        }
        File file = new File(txtExportFile.getText());
        // Overwrite is confirmed here; exportData later deletes and recreates the file.
        if (file.exists()) {
            if (JOptionPane.showConfirmDialog(this, res.getString ("msgFileExists"), res.getString ("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                addListeners();
                return false;
            }
        }
        if(cbAllCustomers.isSelected()){
            minCustomerNo=-1;
            maxCustomerNo=-1;
        }
        else{    
            // With the checkbox cleared both fields are mandatory, yet an unfilled one still
            // leaves its bound at 0.
            if(srfFromCustomer.isFilled()){ 
                minCustomerNo=srfFromCustomer.getSelectedCustomer().getNumber();
            }
            if(srfToCustomer.isFilled()){ 
                maxCustomerNo=srfToCustomer.getSelectedCustomer().getNumber();
            }
        }
        int year=0;
        int week=0;
 
        year=spYear.getIntValue();
        week=spWeek.getIntValue();

	    try  {
            // The constructor already shows the progress dialog and starts the callback thread
            // before start is called.
            MyThread thread = new MyThread(extBusinessUnit.getSelectedBusinessUnits(),
                    minCustomerNo, maxCustomerNo,
                    year, week,
                    txtExportFile.getText());
            thread.start();
        }
        catch(Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        
        return true;
    }
   
    /**
     * Any property change from the spinners or business-unit field regenerates the path, replacing
     * a path the user typed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        putDefaultsForPathName();
    }
    
    /**
     * Owns one export: the constructor runs on the caller's thread and sets up progress reporting,
     * and run fetches and writes the data.
     */
    private class MyThread extends Thread {

        private ArrayList allBUs;
        private long minCustomerNr;
        private long maxCustomerNr;
        private int year;
        private int week;
        private String fileName;

        private DTOExportData data;
        
        /**
         * Read from the server when MyThread is constructed: setting value 1 selects a comma, any
         * other value a semicolon. amount picks the other decimal separator, so numbers never
         * contain sep.
         */
        private String sep = 
                (ProxyAppServer.getInstance().
                getIntegerSettingValue("CSVGRIDEXPORTSEPARATOR") == 1)?
                    ",":";";
        
        private NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        
        /**
         * Casts the value to String and wraps it in double quotes only if it contains sep. Example
         * with sep ';': A;B is written quoted, AB stays AB, and null becomes an empty string.
         */
        private String safeText(Object text) {
            String theText = (text != null) ? (String) text : "";
            return theText.contains(sep) ? "\"" + theText + "\"" : theText;
        }
        
        /**
         * Formats with exactly the given number of decimals, rounding HALF_UP. Example with sep
         * ';': value 1234.5 and decimals 2 give 1234,50, since exportData turns grouping off; 0.5
         * with 0 decimals gives 1.
         */
        private String amount(double value, int decimals) {
            numberFormat.setMaximumFractionDigits(decimals);
            numberFormat.setMinimumFractionDigits(decimals);
            decimalFormatSymbols.setDecimalSeparator((sep.equals(","))?'.':',');
            DecimalFormat format = (DecimalFormat) numberFormat;
            format.setDecimalFormatSymbols(decimalFormatSymbols); 
            format.setRoundingMode(RoundingMode.HALF_UP);
            return numberFormat.format(value); 
        }
        
        /**
         * Writes one line per record, with no header, to a recreated file in the charset chosen by
         * the EXPORTCHARSET setting. Each line holds 21 descriptive fields and the price, then
         * four week pairs, thirteen period pairs and two totals, 58 values in all, each followed
         * by sep except the last.
         */
        private void exportData(DTOExportData data) throws Exception {

            // Must run before any amount call, because amount never resets grouping.
            numberFormat.setGroupingUsed(false);

            int chset = 0;
            int decimalsForKG = 2;

            // Any failure reading the setting falls back to 0, which is still handed to ABSUtil
            // for a charset name.
            try {
                chset = ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
            }
            catch (Exception ex) {
                chset = 0;
            }

            Charset asciiCharset = Charset.forName(ABSUtil.getCharsetForSystemSetting(chset));

            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;

            // Lookup maps keyed by ID: each record stores only IDs and resolves codes and
            // descriptions through them. Regions are keyed by business-unit ID, and invoice
            // frequencies map straight to text.
            HashMap regions = data.getRegions();
            HashMap bus = data.getBus();
            HashMap custs = data.getCusts();
            HashMap invoiceFreqs = data.getInvoiceFreqs();
            HashMap activities = data.getActivities();
            HashMap productGroups = data.getProductGroups();
            data.getWeighingCategories();
            HashMap invoiceLineTypes = data.getInvoiceLineTypes();

            try {
                File file = new File(fileName);
                // Deleting first and opening with append false both leave the file empty before
                // writing.
                if (file.exists())
                    file.delete();
                file.createNewFile();
                fos = new FileOutputStream(file, false);
                osw = new OutputStreamWriter(fos, asciiCharset);
                bw = new BufferedWriter(osw);

                // Records are written in the order getAllRecords returns them; year and week in
                // each line come from the dialog, not from the record.
                Iterator it = data.getAllRecords().iterator();
                while (it.hasNext()) {
                    DTOWeekExport dto = (DTOWeekExport) it.next();

                    DTOCodeDesc dtoBu = (DTOCodeDesc) bus.get(dto.getBuID());

                    DTOCodeDesc dtoBillTo = (DTOCodeDesc) custs.get(dto.getBillToCustID());
                    DTOCodeDesc dtoDellTo = (DTOCodeDesc) custs.get(dto.getDelToCustID());

                    DTOCodeDesc dtoActivity = (DTOCodeDesc) activities.get(dto.getActivityID());

                    DTOCodeDesc dtoProdGr = (DTOCodeDesc) productGroups.get(dto.getProductGroupID());

                    DTOCodeDesc dtoInLnType = (DTOCodeDesc) invoiceLineTypes.get(dto.getInvoiceLineTypeID());

                    // write body
                    bw.write (
                            safeText(regions.get(dtoBu.getID())) + sep + year + sep + week + sep + safeText(dtoBu.getCode()) + sep + safeText(dtoBu.getDescription()) + sep +
                            safeText(dtoBillTo.getCode()) + sep + safeText(dtoDellTo.getCode()) + sep + safeText(dtoDellTo.getDescription()) + sep +
                            safeText(invoiceFreqs.get(dto.getInvoiceFreqID())) + sep +
                            safeText(dtoActivity.getCode()) + sep + safeText(dtoActivity.getDescription()) + sep +
                            safeText(dtoProdGr.getCode()) + sep + safeText(dtoProdGr.getDescription()) + sep +
                            safeText(dto.getCode()) + sep + safeText(dto.getDescription()) + sep +
                            safeText(dto.getSizeCode()) + sep + safeText(dto.getSizeDescription()) + sep +
                            safeText(dto.getFinMethodCode()) + sep + safeText(dto.getFinMethodDescription()) + sep +
                            safeText(dtoInLnType.getCode()) + sep + safeText(dtoInLnType.getDescription()) + sep +
                            amount(dto.getActualPrice(),dto.getDecimals()) + sep
                    );

                    // Week columns run from index 3 down to 0 as pieces and turnover pairs. For
                    // invoice line type ID 3 or 4 pieces keep decimalsForKG (2) decimals,
                    // otherwise pieces are whole numbers; turnover always uses the record's
                    // decimals.
                    for (int i = 3; i >= 0; i--) {
                        if (dto.getInvoiceLineTypeID()==3 || dto.getInvoiceLineTypeID()==4) {
                            bw.write(amount(dto.getPiecesPerWeek(i),decimalsForKG) + sep + amount(dto.getTurnoverPerWeek(i),dto.getDecimals()) + sep);
                        }
                        else {
                            bw.write(amount(dto.getPiecesPerWeek(i),0) + sep + amount(dto.getTurnoverPerWeek(i),dto.getDecimals()) + sep);
                        }
                    }
                    // Thirteen period pairs follow in ascending index order, with the same decimal
                    // rule.
                    for (int i = 0; i < 13; i++) {
                        if (dto.getInvoiceLineTypeID()==3 || dto.getInvoiceLineTypeID()==4) {
                            bw.write(amount(dto.getPiecesPerPeriod(i),decimalsForKG) + sep + amount(dto.getTurnoverPerPeriod(i),dto.getDecimals()) + sep);
                        }
                        else {
                            bw.write(amount(dto.getPiecesPerPeriod(i),0) + sep + amount(dto.getTurnoverPerPeriod(i),dto.getDecimals()) + sep);
                        }
                    }
                    // Totals end the line; total quantity uses the record's decimals, unlike the
                    // per-week and per-period pieces.
                    bw.write(amount(dto.getTotalQty(),dto.getDecimals()) + sep + amount(dto.getTotalTurnover(),dto.getDecimals()) +	"\n");

                }
            }
            finally {
                // Closing the BufferedWriter flushes buffered text; the later closes matter when
                // an exception stopped construction before bw existed.
                if (bw != null)
                    bw.close();
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            }
        }

        /**
         * Runs on the thread that calls actionOk. Being a daemon, it does not keep the JVM alive;
         * it shows a progress dialog and starts a CallbackThread on a CallbackObject named after
         * this thread's hash code.
         */
        public MyThread(ArrayList allBUs, long minCustomerNr, long maxCustomerNr, int year, int week, String fileName) 
            throws RemoteException {
            setDaemon(true);
            
            this.minCustomerNr=minCustomerNr;
            this.maxCustomerNr=maxCustomerNr;
            this.allBUs=allBUs;         
            this.year=year;
            this.week=week;
            this.fileName=fileName;
            
            progressDlg = new JGenerationProgress(res.getString("titlelExportWeekStatistics"),false,true,true);
		    progressDlg.setSize(800, 400);
		    progressDlg.setVisible(true);
            
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        public void processStarted() {
        }

        public void processFinished() {
        }

        /**
         * Progress has two units: one after the server returns the data and one after the file is
         * written.
         */
        public void run() {
            try {
                progressDlg.startProcess();
                
                progressDlg.setNoOfUnitsBar (2);
                
                // Note the argument order: week is passed before year.
                data = ProxyAppServer.getInstance().
                    getBillingMgr().getRecordsForExportWeekStatistics(
                                    progressDlg.getCallbackObject(),
                                    allBUs, minCustomerNr, maxCustomerNr, week, year);
                progressDlg.incrementBar();
                
                exportData(data);
                progressDlg.incrementBar();
                
                progressDlg.endProcess();
                
            }
                
            catch (ProcessCancelledException pce) {
                // Cancellation ends the process normally, and if even that throws, the dialog is
                // just disposed. Other errors dispose the dialog and go to ExceptionHandler,
                // leaving any partly written file in place.
                try {
                    progressDlg.endProcess();
                }
                catch (Exception e) {
                    progressDlg.dispose();
                }
		    }
            catch (Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handle(ex);
            }
        }
        
    }
    
}
