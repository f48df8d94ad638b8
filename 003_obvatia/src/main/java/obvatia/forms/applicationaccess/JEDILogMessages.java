/*
 * Lets the user pick a from-date and a to-date and load EDI log messages into a table below them.
 * Both date fields start at the day the panel was built. A listener on each field rejects a date
 * after that day, or one that would put the from-date after the to-date, by showing an error and
 * restoring the last accepted value. The Load button asks the table to populate from its last
 * selection criteria, and the table's own refresh is sent back through that button. getFromDate
 * and getToDate expose the current field values.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JEDILogMessages extends JABSPresentationObject {
    
   	private ABSResourceBundle    res;
    
    private JLabel               lblFromDate;
    private JABSDateField        dfFromDate;

    private JLabel               lblToDate;
    private JABSDateField        dfToDate;
    
    private JABSLoadButton       btnLoad;
   
    private EDILogMessagesTable     ediLogMessagesTable;
    
    /**
     * Captured once in jbInit and never updated, so the "no later than today" limit stays at the
     * build date.
     */
    private java.sql.Date       	   currentDate;
    private java.sql.Date       	   lastSelectedFromDate;
    private java.sql.Date       	   lastSelectedToDate;
    
    public JEDILogMessages() {
        super();
    }
    
    public JEDILogMessages(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }
    
    protected void jbInit() {
    	// Must be set before initialize, which gives both fields currentDate as their starting
    	// value.
    	currentDate   = new java.sql.Date(System.currentTimeMillis());
    	lastSelectedFromDate  = new java.sql.Date(System.currentTimeMillis());
    	lastSelectedToDate  = new java.sql.Date(System.currentTimeMillis());
        
        res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
        
        initialize(); 
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // first row
        gridBagPanel.addComponent(lblFromDate   , 1,1);
        gridBagPanel.addComponent(dfFromDate    , 1,2);
        gridBagPanel.addComponent(lblToDate     , 1,3);
        gridBagPanel.addComponent(dfToDate      , 1,4);
        gridBagPanel.addComponent(btnLoad       , 1,5);
        
        // The table takes row 2 and spans the width of the filter row above it.
        gridBagPanel.addFilledComponent(ediLogMessagesTable         , 2,1,6,6,1);
        
        setLayout(new BorderLayout());
    	add(gridBagPanel, BorderLayout.CENTER);
    }
    
	public void fillDefaults() {
		// The to-date is reset first; if setDate fires the listeners, the from-date is then never
		// compared against an older to-date.
		dfToDate.setDate(currentDate);
		dfFromDate.setDate(currentDate);
		// The restore values take the time of day of this call, not currentDate.
		lastSelectedFromDate = new java.sql.Date(System.currentTimeMillis());
	    lastSelectedToDate = new java.sql.Date(System.currentTimeMillis());
	}

	

    protected void initialize() {
    	// first row
    	lblFromDate = new JLabel();
    	lblFromDate.setText(res.getString("lblFromDate"));
    	dfFromDate = new JABSDateField();
    	dfFromDate.setDate(currentDate);
    	dfFromDate.addDateChangeListener( new DateChangeListener() {
            public void dateChanged( DateChangeEvent e ) {
                // A compareSQLDates result of 1 is treated as "first is after second." With a
                // build day of the 10th and a to-date of the 8th, choosing the 9th here fails the
                // second test, so the error shows and the from-date reverts.
                if ( ( ABSUtil.compareSQLDates( dfFromDate.getDate(), currentDate ) == 1 ) ||
                     ( (dfToDate.getDate() != null) && 
                       (ABSUtil.compareSQLDates( dfFromDate.getDate(), dfToDate.getDate() ) == 1 )
                     )
                   ) {
                    JOptionPane.showMessageDialog( JEDILogMessages.this,
                        res.getString( "msgInvalidDate" ),
                        res.getString( "Error" ),
                        JOptionPane.ERROR_MESSAGE );
                    dfFromDate.setDate( lastSelectedFromDate );                    
                } else {
                	// The accepted value becomes the one restored after the next rejected pick.
                	lastSelectedFromDate = dfFromDate.getSQLDate();
                }
            }
        });

        lblToDate = new JLabel();
    	lblToDate.setText(res.getString("lblToDate"));
    	dfToDate = new JABSDateField();
    	dfToDate.setDate(currentDate);
    	dfToDate.addDateChangeListener( new DateChangeListener() {
            public void dateChanged( DateChangeEvent e ) {
                // With a from-date of the 5th, choosing the 4th fails the second test and the
                // to-date reverts.
                if ( ( ABSUtil.compareSQLDates( dfToDate.getDate(), currentDate ) == 1 ) ||
                     ( ABSUtil.compareSQLDates( dfFromDate.getDate(), dfToDate.getDate() ) == 1 )
                   ) {
                    JOptionPane.showMessageDialog( JEDILogMessages.this,
                        res.getString( "msgInvalidDate" ),
                        res.getString( "Error" ),
                        JOptionPane.ERROR_MESSAGE );
                    dfToDate.setDate( lastSelectedToDate );                    
                } else {
                	lastSelectedToDate = dfToDate.getSQLDate();
                }
            }
        });

    	// Buttons
    	btnLoad = new JABSLoadButton();
    	// btnLoad is created before the table so that the table subclass below can call it; the
    	// table field is read only when the button is clicked.
    	btnLoad.addActionListener(new java.awt.event.ActionListener () {
            public void actionPerformed(java.awt.event.ActionEvent event) { 
            	ediLogMessagesTable.populateLastSelectionCriteria();
            }
        });

    	ediLogMessagesTable   = new EDILogMessagesTable(this) {
    		// Refreshing the grid clicks Load, so a refresh and a manual load take the same path.
    		public void actionRefreshGrid(){
    			btnLoad.doClick();
           	}
    	};
    	ediLogMessagesTable.setPreferredSize(new Dimension(400,200));
    }
    
    public java.sql.Date getFromDate() {
    	return dfFromDate.getSQLDate();
    }
    
    public java.sql.Date getToDate() {
    	return dfToDate.getSQLDate();
    }
    
    protected void mapObjectToScreen(PersistentObject po) { }
	protected void mapScreenToObject(PersistentObject po) {}
    
}
