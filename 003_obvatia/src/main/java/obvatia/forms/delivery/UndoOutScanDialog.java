/*
 * Shows one PackingNote's header (note number, customer, department, distribution and delivery
 * points, delivery date) above a UniqueORPackTable of its items, with a scan panel below that
 * reads ID codes through a JIDCodeFieldNew. Each scan goes through scanPerformed: the subclass
 * loads the item with loadScannedItem, validateIDCode checks with the server that this note has a
 * delivery scan for the code, and the subclass applies the change in actionScanOk, after which the
 * parent delivery-note grid and this table are refreshed. After each scan a Swing Timer, whose
 * delay comes from the SCANMESSAGETIME setting, fires actionPerformed to reset the field and
 * colours. The processing flag keeps that reset from clearing the field while a scan is still
 * being handled. Subclasses also supply the reader configuration and the toolbar disconnect
 * action, and may add header rows through addExtraHeaderControls. Closing the window shuts the
 * reader down and restarts reading on a parent JDeliveryNote.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The dialog is itself the ActionListener of its message timer, and its scanPerformed method is
 * handed to the ID code field as the scan consumer.
 */
public abstract class UndoOutScanDialog extends ABSSimpleDialog implements IScanListener, ActionListener
{
   // ATRIBUTOS    

    // Objetos aplicacion
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

    /**
     * Form that opened the dialog. When it is a JDeliveryNote, its lines grid is refreshed after
     * changes and its own reading is restarted when this dialog closes.
     */
    JABSPresentationObject parentDataEntryForm;

    /**
     * May be null. Header fields then stay empty and populateTable returns without querying.
     */
    PackingNote pn;
    
    private JABSRedisplayField txtNoteNumber;
    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtDepartment;
    private JABSRedisplayField txtDisPoint;
    private JABSRedisplayField txtDeliveryPoint;
    private JABSRedisplayDate txtRedisplayDate;
    /**
     * Editable delivery date, starting at today and limited to department days. txtRedisplayDate
     * mirrors it.
     */
    private JABSDateFieldDelivery dfDeliveryDate;
    
    /**
     * Besides listing the note's items, holds the DTO of the last successfully loaded scan, which
     * refreshParentGrid reads.
     */
    protected UniqueORPackTable uniqueORPackTable;
    
    // Labels
    private JABSFaddingLabel lblCustomerDetails;
    private JABSFaddingLabel lblPreviousScan;
    
    // IDCODE's
    /** Panel Identificación */
    private JPanel scanPanel;
    /** Panel Cabecera */
    protected JPanel headerPanel;
    /** Mensajes del proceso de identificación*/
    protected JTextPane txtMessageArea;
    /** Panel  para record de mensajes */
    protected JABSFaddingLabel msgAreaPanel;
    /** Lable Código asociado a la etiqueta*/
    private JIDCodeLabel IDCodeLabel;
    /** Campo idCode Cabecera.*/
    protected JIDCodeFieldNew IDCodeField;
    /** Inputs de fecha en panel de la cabecera*/
    private ABSGridBagPanel datePanel;
    
    // ID Codes :: Variables
    /** Color original de fondo canal comunicaciones*/
    protected Color savIDColor;

    /**
     * Delay of the message timer in milliseconds: the server's SCANMESSAGETIME value, or 800 when
     * reading it fails.
     */
    private int scanMessageTime;
    /**
     * Started at the end of scanPerformed and in its actionScanOk error path. On its tick,
     * actionPerformed resets the scan panel and stops it.
     */
    private Timer timer;
    /**
     * Set while scanPerformed runs its checks. actionPerformed skips clearIDCode while it is true.
     */
    private boolean processing=false;    
    
    private Date currentDate=null;
    
// ------------------------------------------
    
    public UndoOutScanDialog( Frame frame, JABSPresentationObject parentDataEntryForm, PackingNote pn )
    {
        super( frame );

        this.parentDataEntryForm = parentDataEntryForm;
        this.pn = pn;

        try    {
            // The whole layout, the reader start and the first table load happen here, before the
            // window listener and pack. An exception is only printed and construction continues.
            jbInit();
        }
        catch(Exception e)    {
            e.printStackTrace();
        }
        
        currentDate = new Date(System.currentTimeMillis());
        
        addWindowListener( new WindowAdapter()    {

            public void windowClosed( WindowEvent e )    {
                // Closing the window stops and shuts down the reader through actionDestroy.
                actionDestroy();
            }
        } );

        // Sizes the dialog from the preferred sizes set in jbInit, such as the 1000 by 300 table.
        pack();
    }

    /**
     * Builds the header grid, the item table and the scan panel, starts the reader, then loads the
     * table. Each header field is filled only when pn and the part it shows are non-null.
     */
    public void jbInit() throws Exception 
    {
        super.jbInit();
        ABSGridBagPanel northPanel = new ABSGridBagPanel();
        JLabel lblCustomer, lblNoteNumber, lblDeliveryDate, lblDepartment, lblConsumptionPoint, lblDeliveryPoint;
        SimpleAttributeSet attrs;
        // pn may be null, so the customer is read defensively and is null in that case as well.
        Customer customer = this.pn == null? null : this.pn.getCustomer();

        lblCustomer = new JLabel();
        lblNoteNumber = new JLabel();
        lblDeliveryDate = new JLabel();
        lblDepartment = new JLabel();
        lblConsumptionPoint = new JLabel();
        lblDeliveryPoint = new JLabel();
        
        lblCustomerDetails = new JABSFaddingLabel();
        lblCustomerDetails.setText( res.getString( "lblCustomerDetails_Text" ) );
        
        // create Delivery Note Number label and field, create date-field and set format
        lblNoteNumber.setText( res.getString( "lblDeliveryNoteNumber_Text" ) );
        txtNoteNumber = new JABSRedisplayField();
        if( pn != null )
            txtNoteNumber.setText( String.valueOf( pn.getNoteNumber() ) );
        txtNoteNumber.setPreferredSize( ABSGridBagPanel.SHORT_5_FIELD );
        txtNoteNumber.setRequestFocusEnabled( false );
        lblNoteNumber.setLabelFor( txtNoteNumber );

        // DELIVERY DATE
        lblDeliveryDate.setText( res.getString( "lblDeliveryDate_Text" ) );
        dfDeliveryDate = new JABSDateFieldDelivery();
        dfDeliveryDate.setNotNull( true );
        currentDate = new Date(System.currentTimeMillis());
        dfDeliveryDate.setDate(currentDate);
        // Restricts the selectable delivery dates to the department's days.
        dfDeliveryDate.setOnlyDepartmentDays( true );
        lblDeliveryDate.setLabelFor( dfDeliveryDate );
        
        // Panel
        txtRedisplayDate = new JABSRedisplayDate();
        // The redisplay date shows the value of the delivery date field
        txtRedisplayDate.setRedisplayFor( dfDeliveryDate );
        txtRedisplayDate.setEnabled( false );
        txtRedisplayDate.setPreferredSize( new Dimension( 165, 19 ) );

        datePanel = new ABSGridBagPanel();
        datePanel.setLayout( new FlowLayout() );
        datePanel.addComponent( lblDeliveryDate, 1, 1 );
        datePanel.addComponent( dfDeliveryDate, 1, 2 );
        datePanel.addComponent( txtRedisplayDate, 1, 3 );
       
        // Customer
        lblCustomer.setText( res.getString( "lblCustomer_Text" ) );
        txtCustomer = new JABSRedisplayField();
        // Customer is shown as two parts, number and name, separated by a 12-unit gap.
        txtCustomer.setSplitSeparatorWidth( 12 );
        txtCustomer.setPreferredSize( new Dimension( 320, 19 ) );
        txtCustomer.setRequestFocusEnabled( false );
        if( customer != null )    {
            txtCustomer.setText( String.valueOf( customer.getNumber() ), customer.getName() );
        }
        lblCustomer.setLabelFor( txtCustomer );

        // Department
        lblDepartment.setText( res.getString( "lblDepartment_Text" ) );     
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setRequestFocusEnabled( false );
        txtDepartment.setSplitSeparatorWidth( 12 );
        txtDepartment.setPreferredSize( new Dimension( 320, 19 ) );
        // Both pn and its department must be present. The field then shows the department number
        // and description.
        if( pn != null )
            if( pn.getDepartment() != null )    
                txtDepartment.setText( String.valueOf( pn.getDepartment().getNumber() ), pn.getDepartment().getDescription() );
        lblDepartment.setLabelFor( txtDepartment );

        // conditional_distribution_point
        lblConsumptionPoint.setText( res.getString( "lblDistributionPoint_Text1" ) );
        txtDisPoint = new JABSRedisplayField();
        txtDisPoint.setSplitSeparatorWidth( 12 );
        txtDisPoint.setPreferredSize( new Dimension( 320, 19 ) );        
        txtDisPoint.setRequestFocusEnabled( false );
        if( pn != null )
            if( pn.getDistributionPoint() != null )
                txtDisPoint.setText( pn.getDistributionPoint().getDescription() );
        lblConsumptionPoint.setLabelFor( txtDisPoint );

        // conditional_delivery_point
        lblDeliveryPoint.setText( res.getString( "lblDeliveryPoint_Text" ) );

        // Entrypoint description and code
        txtDeliveryPoint = new JABSRedisplayField();
        txtDeliveryPoint.setSplitSeparatorWidth( 12 );
        txtDeliveryPoint.setPreferredSize( new Dimension( 320, 19 ) );
        txtDeliveryPoint.setRequestFocusEnabled( false );
        // Delivery point is shown as code plus description, only when pn and its delivery point
        // exist.
        if( pn != null ) 
            if( pn.getDeliveryPoint() != null )    
                txtDeliveryPoint.setText( pn.getDeliveryPoint().getCode(), pn.getDeliveryPoint().getDescription() );
        lblDeliveryPoint.setLabelFor( txtDeliveryPoint );

        // UNIQUEORPACK TABLE
        uniqueORPackTable = new UniqueORPackTable( parentDataEntryForm )    {
            protected ArrayList getButtonsToolBarSpecial()
            {
                ArrayList listToolBar = super.getButtonsToolBarSpecial();
                btnDisconnect.addActionListener( new ActionListener()    {
                    public void actionPerformed( ActionEvent e )    {
                        try {
                            actionButtonDisconnect();        
                            // The subclass change runs first, then the parent grid, then this
                            // table is reloaded, so both views show the result of the disconnect.
                            refreshParentGrid();
                            populateTable();                    
                        }
                        catch (Exception f) {
                            // A failure anywhere in the three steps is only logged. The steps
                            // after the failing one are skipped.
                            ExceptionHandler.handleWithLogOnly( f, "Error" );
                        }                          
                    }
                } );
                return listToolBar;
            }
        };

        uniqueORPackTable.setPreferredSize( new Dimension( 1000, 300 ) );

        
        // Three bands: the previous-scan label on top, the ID code row in the centre, the message
        // area at the bottom.
        scanPanel = new JPanel();
        scanPanel.setLayout( new BorderLayout( 4, 6 ) );
        scanPanel.setBorder(BorderFactory.createEmptyBorder());

        //  ID CODES
        lblPreviousScan = new JABSFaddingLabel();
        lblPreviousScan.setText(res.getString( "lblPreviousScan_Text" ) );
        IDCodeLabel = new JIDCodeLabel();
        IDCodeField = new JIDCodeFieldNew();
        IDCodeField.setPreferredSize( ABSScanSettings.IDCODE_DIMENSION_1 );

        // TextPane
        txtMessageArea = new JTextPane();
        // Read-only; scan results and errors are written into it by code.
        txtMessageArea.setEditable( false );
        txtMessageArea.setFont( ABSScanSettings.MESSAGE_FONT );

        // RESETEAMOS LOS ATRIBUTOS PARA GARANTIZAR QUE NO HAY A NIVEL PADRE ALTERACIONES QUE AFECTEN A 
        // LA ALINEACION
        // Set text alignment
        // Modify the default set of attributes, i.e. the alignment.
        // Obtiene un SimpleAttributeSet con los atributos que tiene.    
        attrs = new SimpleAttributeSet( txtMessageArea.getCharacterAttributes() );
        // Cambio los valores de los atributos
        StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_CENTER );
        StyleConstants.setBold( attrs, true );
        StyleConstants.setFontFamily( attrs, ABSScanSettings.MESSAGE_FONT.getFamily() );
        StyleConstants.setFontSize( attrs, ABSScanSettings.MESSAGE_FONT.getSize() );
        // Adds 10 points above each paragraph so a message sits below the top edge.
        StyleConstants.setSpaceAbove( attrs, 10 );

        // Le asigno los nuevos valores
        txtMessageArea.setParagraphAttributes( attrs, true );

        msgAreaPanel = new JABSFaddingLabel();    
        // Height is fixed at 100 by equal minimum, maximum and preferred heights, while the width
        // may range from 10 to 5000.
        msgAreaPanel.setMinimumSize( new Dimension( 10, 100 ) );
        msgAreaPanel.setMaximumSize( new Dimension( 5000, 100 ) );
        msgAreaPanel.setPreferredSize( new Dimension( 700, 100 ) );
        msgAreaPanel.setLayout( new BorderLayout() );
        // 7-pixel struts above and below pad the message text inside its band.
        msgAreaPanel.add( Box.createVerticalStrut( 7 ), BorderLayout.NORTH );
        msgAreaPanel.add( txtMessageArea, BorderLayout.CENTER );
        msgAreaPanel.add( Box.createVerticalStrut( 7 ), BorderLayout.SOUTH );

        headerPanel = new JPanel();
        headerPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 4, 2 ) );
        headerPanel.setBorder(BorderFactory.createEmptyBorder());

        headerPanel.add( IDCodeLabel );
        headerPanel.add( IDCodeField );

        scanPanel.add( lblPreviousScan, BorderLayout.PAGE_START );
        scanPanel.add( headerPanel, BorderLayout.CENTER );
        scanPanel.add( msgAreaPanel, BorderLayout.PAGE_END );

        scanPanel.setVisible(true);

        // INITIALIZE + STARTUP ID CODES
        validate();
        IDCodeField.setEditable( true );   
        IDCodeField.grabFocus();

        // Scan panel's own background, kept so headerPanel and the message area can be restored to
        // it after ok or error colouring.
        savIDColor = scanPanel.getBackground();
        try    {    
            IDCodeField.setEditable( true );
            headerPanel.setBackground( savIDColor );
            IDCodeField.setText( "" );
        }
        catch( Exception ex )    {    
            ExceptionHandler.handleWithDialog( ex, res.getString( "msgCannot_open_comports" ) );
        }
        // Also switched off in actionDisconnect each time the form is prepared for scanning.
        ABSSettings.enableEnterOnOptionPane( false );

        //ID Codes Config    
        try    {
            // The subclass configures the reader before the consumer is attached and reading
            // starts. If it throws, the rest of this block, including the timer creation, is
            // skipped and the error is only logged.
            setUniqueIdConfigurations();
            // Every scan delivered by the field is handled by scanPerformed.
            IDCodeField.setScanConsumer(this::scanPerformed);

            try    {
                scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue( "SCANMESSAGETIME" );
            }
            catch( Exception ex )    {
                ExceptionHandler.handleWithLogOnly( ex, res.getString( "msgError" ) );
                // Fallback delay used when the server setting cannot be read.
                scanMessageTime = 800;
            }
            IDCodeField.setEditable( true );
            IDCodeField.initializeAndStartReading();
            IDCodeField.startReading();          
            IDCodeField.grabFocus();
            savIDColor = scanPanel.getBackground();
	        txtMessageArea.setBackground( savIDColor );   
            // A Swing Timer repeats by default, so actionPerformed stops it on its first tick,
            // giving one delay period per scan message.
            timer = new Timer( scanMessageTime, this );
        }
        catch( Exception e )    {
            ExceptionHandler.handleWithLogOnly( e, res.getString( "msgError" ) );
        }

        // Each row's last call post-increments the row counter. Traced: the fixed header uses rows
        // 1 to 6, so 7 goes to addExtraHeaderControls, and with the default it comes back as 7,
        // the table's row.
        int line = 1;

        // FIRST ROW
        northPanel.addComponent( lblNoteNumber, line, 1 );
        northPanel.addComponent( txtNoteNumber, line, 2 );
        northPanel.addComponent( datePanel, line++, 3 );

        // SECOND ROW
        northPanel.addFilledComponent( lblCustomerDetails, line++, 1, 10, 1, 2 );

        // THIRD ROW
        northPanel.addComponent( lblCustomer, line, 1 );
        northPanel.addComponent( txtCustomer, line++, 2 );

        // FOURTH ROW
        northPanel.addComponent( lblDepartment, line, 1 );
        northPanel.addComponent( txtDepartment, line++, 2 );

        // FIFTH ROW
        northPanel.addComponent( lblConsumptionPoint, line, 1 );
        northPanel.addComponent( txtDisPoint, line++, 2 );

        // SIXTH ROW
        northPanel.addComponent( lblDeliveryPoint, line, 1 );     
        northPanel.addComponent( txtDeliveryPoint, line++, 2 );        

        // SPECIAL CONTROLS
        line = addExtraHeaderControls(northPanel, line);

        // MAIN ROW
        northPanel.addFilledComponent( uniqueORPackTable, line++, 1, 8, 4, 1 );

        // Table Loading
        populateTable();
        // The north grid sits above the scan panel, and this panel fills the centre of the content
        // pane.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(northPanel,BorderLayout.NORTH);
        panel.add(scanPanel,BorderLayout.SOUTH);
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(panel,BorderLayout.NORTH);
        getContentPane().add(panel,BorderLayout.CENTER);
    }
    
    // Punto de extensión para añadir controles extra a la cabecera
    protected int addExtraHeaderControls(ABSGridBagPanel northPanel, int line) throws ServerArchipelException    {
       
        // Default adds nothing and returns the row unchanged. An override must return the next
        // free row, which the table then uses.
        return line;    
    }

    
    /** Focus on idCode
     */
    public void requestFocusOnScanField() {
        // Puts the keyboard focus on the ID code field.
        IDCodeField.requestFocus();
    }
    
    /** To call on every occasion IT PREPARES THE FORM FOR SCANNING.
     */
    public void actionDisconnect()
    {
            // ID Codes
            validate();
            // Restores the idle colours, empties the field and restarts reading. The timer handler
            // calls this on each tick, so it runs after every timed scan message.
            try {
                IDCodeField.setEditable( true );                        
                headerPanel.setBackground( savIDColor );
                txtMessageArea.setBackground(savIDColor);
                IDCodeField.setText( "" );
                IDCodeField.startReading();
            }
            catch (Exception ex) {
                // Failure to restart reading is shown in a dialog using msgCannot_open_comports.
                ExceptionHandler.handleWithDialog( ex, res.getString( "msgCannot_open_comports" ) );
            }                    
            IDCodeField.grabFocus();
            ABSSettings.enableEnterOnOptionPane( false );
    }
  
    /** Poblar la tabla con los items de la nota
     */
    public void populateTable() {
        
        // Without a note there is nothing to query and the table keeps its current rows.
        if (pn == null)
            return;

        SelectionCriteria sc = new SelectionCriteria();

        // Every query is filtered by this note's ID.
        sc.addCondition( "packingnote_id", 1, Long.valueOf( pn.getID() ), 9 );
        if (pn.getCustomer() != null)    {
            // The origin filter is added only when the note has a customer.
            // An origin value of 16 marks the note as a customer packing note for the table query.
            sc.addCondition( "customerPackingNote", 1, Boolean.valueOf( pn.getOrigin() == 16 ), 9 );            
        }
        
        // Reloads the table rows from the built criteria.
        uniqueORPackTable.populate( sc );
    }
    
// ---------------------------------
    /* IDCODE's */

    public void scanPerformed(ScanEvent se)
    {
        // Clears the previous message and marks the area with the foreground colour while this
        // scan is handled.
        txtMessageArea.setText("");
	txtMessageArea.setBackground(ABSScanSettings.COLOR_FOREGROUND);
	boolean scanOk = false;
        boolean hasEmployee = true;
        DTOUniqueItemForUndoOutScan dtoUniqueItem = null;
        try {
                       // On success the DTO becomes the table's current item, which
                       // refreshParentGrid later reads.
                       dtoUniqueItem = loadScannedItem(se);
                       uniqueORPackTable.setDTOUniqueItem( dtoUniqueItem );
                       scanOk = true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            // A load failure plays the error sound and colours the header, then continues as a
            // failed scan.
            errorScan();
            scanOk = false;
        }
        
	try{
                // From here the field is read-only and processing is set, so a timer tick
                // meanwhile does not clear the field.
                processing=true;
                IDCodeField.setEditable(false);        
                // A failed loadScannedItem keeps scanOk false even when the reader marks the scan
                // as ok.
                scanOk = scanOk && se.isScanOk();
                if (scanOk) {
                    try{ // Validacion del código de retorno.
                    // validateIDCode writes its own error text. A false result clears the field
                    // and shows error colours. An exception goes to processException, which picks
                    // the text by exception type.
                    if (!validateIDCode(se.getIDCode(), txtMessageArea)) {
                        clearIDCode();
                        txtMessageArea.setBackground( ABSScanSettings.COLOR_ERROR );
                        errorScan();
                        scanOk = false;
                    }
                    } catch (Exception ex) {
                        errorScan();
                        processException(ex);
                        scanOk = false;
                    }
                }
		if (scanOk) {                               
                   try{
                     // The subclass applies the change. A false result ends the scan here without
                     // success feedback or a timer start, and the finally block then returns
                     // before resetting processing.
                     hasEmployee = actionScanOk(dtoUniqueItem);
                     refreshParentGrid();
                    }  catch (Exception e) {
                       ExceptionHandler.handle(e);
                       errorScan();
                       txtMessageArea.setBackground( ABSScanSettings.COLOR_ERROR );
                       // The timer still starts so the error is later reset. The return skips the
                       // later start, and finally resets processing because hasEmployee is still
                       // true.
                       timer.start();
                       return;
                    }
                   if (!hasEmployee)
                       return;
                   
		   // Success feedback: good sound, ok colours and the disconnected message naming the
		   // scanned code.
		   SoundPlayer.playSound( ABSSoundsProvider.getInstance().getGoodScanningSound() );
		   headerPanel.setBackground( ABSScanSettings.COLOR_OK );    
		   txtMessageArea.setText( MessageFormat.format( res.getString( "msgIDCodeDisconnected" ), se.getIDCode() ) );
		   txtMessageArea.setBackground( ABSScanSettings.COLOR_OK );
                   // Keeps the last successful code visible in the label after the field is
                   // emptied.
                   lblPreviousScan.setText(res.getString( "lblPreviousScan_Text" ) + " " + se.getIDCode());               
                   IDCodeField.setEditable(true);
                   IDCodeField.setText("");
                   IDCodeField.requestFocus();
                   // Reloads the table so the changed item shows its new state.
                   populateTable();
		}
		else {
                    errorScan();
                    txtMessageArea.setBackground( ABSScanSettings.COLOR_ERROR );
                    // The reader's error text is shown only when the reader flagged the scan.
                    // Otherwise any text written earlier in this scan stays.
                    if (!se.isScanOk())
                        txtMessageArea.setText( se.getErrorMessage() );  
		}
	        // Every path that reaches this line starts the timer, whose tick resets the panel
	        // after scanMessageTime.
	        timer.start();
            }
            finally {
                 // Runs on every exit, including the early returns above.
                 if (!hasEmployee)
                        return;                
                processing=false;
                // The field is reset here only when the timer is not running, as when an uncaught
                // exception skipped its start. Otherwise the tick resets it.
                if (!timer.isRunning())
                    clearIDCode();
            }
    }
    
    /**
     * Any exception counts as a failed scan. The result is stored in the table for later use by
     * refreshParentGrid.
     */
    public abstract DTOUniqueItemForUndoOutScan loadScannedItem( ScanEvent scanEvent )
    throws ServerArchipelException;
    
    /**
     * Runs only after validation passed. A false return stops scanPerformed before success
     * feedback and leaves processing set.
     */
    public abstract boolean actionScanOk(DTOUniqueItemForUndoOutScan dtoUniqueItem);
    
    /**
     * Run by the table's disconnect toolbar button, before the parent grid and this table are
     * refreshed.
     */
    public abstract void actionButtonDisconnect();
    
    
    /**
     * Called in jbInit before the scan consumer is attached and reading starts.
     */
    public abstract void setUniqueIdConfigurations()throws Exception;
    
    /**
     * Returns the field and colours to idle, unlike actionDisconnect without restarting reading.
     */
    private void clearIDCode(){
        IDCodeField.setEditable(true);        
        headerPanel.setBackground( savIDColor );    
        txtMessageArea.setBackground(savIDColor);
        IDCodeField.setText("");
        IDCodeField.requestFocus();                    
    }

    /**
     * Every action event calls actionDisconnect and repaints. Only the timer's event also stops
     * the timer and, when no scan is being processed, clears the field.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        actionDisconnect();
        revalidate();
        repaint();
        headerPanel.revalidate();
        headerPanel.repaint();
        if (e.getSource() == timer) {
            if (timer.isRunning()) {
                timer.stop();
            }
            // clearIDCode is skipped while a scan is still being processed.
            if (!processing) {
                clearIDCode();
            }
        }
    }

    /** Agrupo las acciones del proceso de error identificación
    */
    private void errorScan() {    
        // Sound and header colour only. Callers set the message-area colour themselves.
        SoundPlayer.playSound( ABSSoundsProvider.getInstance().getErrorScanningSound() );
        headerPanel.setBackground( ABSScanSettings.COLOR_ERROR );
    }

    /** Para desactivar el eventListener
     */
    public void actionDestroy() {
        // The local reader is stopped and shut down before a parent JDeliveryNote starts its own
        // reading. The table is destroyed last.
        super.actionDestroy();
        IDCodeField.stopReading();
        IDCodeField.shutdown(); 
        if(parentDataEntryForm instanceof JDeliveryNote){
            ((JDeliveryNote) parentDataEntryForm).startReading();
        }
        uniqueORPackTable.actionDestroy();
    }
    
    
    // ---------------------------------------------

    /** Valida el idcode más allá de los aspectos IDBL
     *
     * @param idCode idCode escaneado
     * @param txtMessageArea Campo de texto en el que informamos.
     * @throws Exception
     * @return Boolean si todo es correcto para seguir con el proceso
     */
    public boolean validateIDCode(String idCode, JTextPane txtMessageArea ) throws Exception {

        // Stays false when the server query fails, which then reads as not scanned.
        boolean existsDeliveryScan=false;
        
        // The subclass check runs first, but its result only counts when the server confirms a
        // delivery scan.
        boolean existsUniqueItemWithIDCode = checkIDCodeExists(idCode, txtMessageArea); 

        try {
            // Asks the server whether this note has a delivery scan or scan for the code. A server
            // error is shown and the code is treated as not scanned.
            existsDeliveryScan =  ProxyAppServer.getInstance().getScanMgr().existsDeliveryScanOrScanForPackingNoteAndUniqueItem( pn.getID() , idCode );
        } catch (Exception ex) {
            ExceptionHandler.handle( ex );
        }

        // A missing scan replaces any text from checkIDCodeExists with errorItemNotScanned.
        if (!existsDeliveryScan) {    
               txtMessageArea.setText(res.getString("errorItemNotScanned"));
                return false;
        }
        
        // Here existsDeliveryScan is true, so the result equals the subclass check. For example, a
        // code scanned for the note but rejected by checkIDCodeExists returns false with whatever
        // text the subclass wrote.
        return (existsUniqueItemWithIDCode && existsDeliveryScan);
    }

    /**
     * Default accepts every code. Overrides may reject a code and write their reason into the
     * message area.
     */
    public boolean checkIDCodeExists(String idCode, JTextPane txtMessageArea) throws ServerArchipelException, Exception {
        /* Por defecto devuelve true, las implementaciones concretas
         * deberán sobreescribir este método para realizar sus comprobaciones */
        return true;
    }

        
    /** Lanza mensajes de error especificos  en función del Throwable
     */
    private void processException(Throwable thr) {

        // Picks the text by type: not-found for NoDataFoundException or NullPointerException,
        // server-not-responding for RemoteException, the exception's own message for
        // ServerArchipelException, and for any other type its message or, when that is null, its
        // toString.
        String textToDisplay = null;
// Errores factorizables
        if ((thr instanceof NoDataFoundException) || (thr instanceof NullPointerException))
            textToDisplay = res.getString("msgID_Code_not_found");
        else if ((thr instanceof RemoteException))
            textToDisplay = res.getString("msgServer_not_responding");
        else if(thr instanceof ServerArchipelException)
            textToDisplay = thr.getMessage();

// Validaciones generales
        else
            if (thr.getMessage() != null)
                textToDisplay = thr.getMessage();
            else
                textToDisplay = thr.toString();
        
        // An empty or missing message from the exception leaves the previous text in the message
        // area. The background still turns to error.
        if (textToDisplay != null && !textToDisplay.equals(""))
            txtMessageArea.setText(textToDisplay);
        
        txtMessageArea.setBackground( ABSScanSettings.COLOR_ERROR );
        // Only logged; the user sees the text in the message area.
        ExceptionHandler.handleWithLogOnly( thr, res.getString( "msgScan_Dialog" ) );
    }
    
    /**
     * Reloads from the server only the parent grid line that matches the last loaded item. The
     * parent's changed and edited flags are restored afterwards, so this refresh itself does not
     * mark the note as edited.
     */
    public void refreshParentGrid() {
        
        // Pre updateObject activity
        if (!(parentDataEntryForm instanceof JDeliveryNote))
            return;
        // Saved before updateObject and restored after it, also when the reload fails.
        boolean saveSomethingChanged = parentDataEntryForm.isSomethingChanged();
        DeliveryNoteLinesTable.DeliveryNoteLinesTableModel tableModel= (DeliveryNoteLinesTable.DeliveryNoteLinesTableModel)
                ((JDeliveryNote) parentDataEntryForm).getDeliveryNoteLinesTable()
                .getTableModel();
        boolean saveIsAnythingEdited= tableModel.isAnythingEdited();


        try { 
            DTOUniqueItemForUndoOutScan dtoUniqueItem= uniqueORPackTable.getDTOUniqueItem();
            // A line not present in the parent grid, where the index is below zero, is left alone.
            if (tableModel.getIndexOf(dtoUniqueItem.getPackingNoteLine().getID()) >= 0)    {
                PackingNoteLine packingNoteLine = (PackingNoteLine) ProxyAppServer.getInstance().getDeliveryMgr().genericLoad( dtoUniqueItem.getPackingNoteLine().getID(), PackingNoteLine.class );
                tableModel.updateObject( tableModel.getIndexOf(packingNoteLine.getID()), packingNoteLine );
            }    
        }
        catch( ServerArchipelException e )
        {
            // The error is shown with msgCouldntUpdateGrid, and the flags below are still
            // restored.
            ExceptionHandler.handle( e, res.getString( "msgCouldntUpdateGrid" ) );
        }                    
        tableModel.setIsAnythingEdited(saveIsAnythingEdited);
        parentDataEntryForm.setSomethingChanged(saveSomethingChanged);
    }
}
