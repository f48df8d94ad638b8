/*
 * Opens a modal test dialog that connects to the UHF reader described by a UhfReaderConfiguration
 * and counts the RFID scan events it reports. Start opens the reader through a JIDCodeField built
 * in the constructor, registers the dialog as its scan listener, and each scanRFIDPerformed call
 * then raises the counter shown in txtConnectionScanned. Stop and Quit both go through
 * closeUhfReaderConnection, which detaches the listener, zeroes the counter and closes the reader;
 * Quit then disposes the dialog. The buttons are toggled so that Start and Stop alternate, and
 * Quit is blocked while a session is running.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanRFIDListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TestReaderConnectionDialog extends JDialog implements IScanRFIDListener
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
	private JLabel         lblConnectionScanned;
	private JABSRedisplayField txtConnectionScanned;
	private JLabel 		   lblIDCodes;
	private JABSButton     btnStart;
	private JABSButton     btnStop;
	private JABSButton     btnQuit;
	private UhfReaderConfiguration uhfReaderConfiguration;
	private JIDCodeField fakeTCPIDCodeField;
	/**
	 * Number of scan events received since the last reset; resetConnectionScanned clears it before
	 * every connect and on every close.
	 */
	private int scannedRFID;
	
	
	public TestReaderConnectionDialog(Frame parent, UhfReaderConfiguration uhfReaderConfiguration)
	{
		super(parent);
		setModal(true);
		// res can be used here because field initializers run right after super(parent) and before
		// the rest of this constructor body.
		setTitle(res.getString("titleTestUHFReaderConfiguration"));
		initializeControls();
        paintControls();
        pack();
        validate();
        setLocationRelativeTo(parent);
        this.uhfReaderConfiguration = uhfReaderConfiguration;
        initializeIDCodeField(uhfReaderConfiguration);
	}
	
	private void initializeControls()
	{
		lblConnectionScanned = new JLabel();
		lblConnectionScanned.setText(res.getString("lblConnectionScanned_Text"));
	    txtConnectionScanned = new JABSRedisplayField();	    
	    txtConnectionScanned.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    lblIDCodes = new JLabel();
	    lblIDCodes.setText(res.getString("lblIDCodes"));
	    
	    btnStart = new JABSButton(false);  
	    btnStart.setText(res.getString("btnStart_Text")); 
	    btnStart.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveRight.gif"));
	    
	    btnStart.addActionListener(new ActionListener()
		{
	      	public void actionPerformed(ActionEvent event)
	      	{	      	
		        actionStart();
		    }
		});
	    btnStart.setEnabled(true);
	    
	    btnStop = new JABSButton(false);  
	    btnStop.setText(res.getString("btnStop_Text"));
	    btnStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));
	    
	    btnStop.addActionListener(new ActionListener()
		{
	      	public void actionPerformed(ActionEvent event)
	      	{	      	
		        actionStop();
		    }
		});
	    btnStop.setEnabled(false);
	    
	    btnQuit = new JABSButton(false);  
	    btnQuit.setText(res.getString("btnQuit_Text"));
	    btnQuit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
	    
	    btnQuit.addActionListener(new ActionListener()
		{
	      	public void actionPerformed(ActionEvent event)
	      	{	      	
		        actionQuit();
		    }
		});
	    btnQuit.setEnabled(true);
	}
    
	
	private void paintControls()
	{
		ABSGridBagPanel panel = new ABSGridBagPanel();
	    
	    int line = 1;
	    panel.addComponent(lblConnectionScanned, line, 1);
	    panel.addComponent(txtConnectionScanned, line, 2);
	    // Post-increment keeps all three components on row 1, with the ID codes label in column 3;
	    // line becomes 2 afterwards but is not read again.
	    panel.addComponent(lblIDCodes, line++, 3);
	    JPanel buttonsPanel = new JPanel();
	    buttonsPanel.add(btnStart);
	    buttonsPanel.add(btnStop);
	    buttonsPanel.add(btnQuit);

	    getContentPane().setLayout(new BorderLayout());
	    getContentPane().add(panel, BorderLayout.NORTH);
	    getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
	}
	
	private void initializeIDCodeField(final UhfReaderConfiguration ufConfiguration)
	{
		 // Anonymous subclass that overrides addROSpecFailoverHook. It writes the given flag into
		 // the configuration's region with setDisableFixedFreqMode, fetches the region by name
		 // from the application server, puts the fetched region back on the configuration and
		 // saves it with genericUpdate. Nothing happens when the configuration or its region is
		 // null, and any exception goes to ExceptionHandler.handle instead of reaching the caller.
		 fakeTCPIDCodeField = new JIDCodeField(false, true)
	     {        
	         public void addROSpecFailoverHook(boolean enabledFixedFrequencyMode)
	         {
		         try
		         {
		        	if((ufConfiguration != null) && (ufConfiguration.getUhfRegion() != null))
		        	{	
		        		ufConfiguration.getUhfRegion().setDisableFixedFreqMode(enabledFixedFrequencyMode);
			        	UhfRegion region = ProxyAppServer.getInstance().getApplicationAccessMgr().getUniqueUhfRegionByName(ufConfiguration.getUhfRegion(), true);
			        	ufConfiguration.setUhfRegion(region);
			        	ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(ufConfiguration.getUhfRegion());
		        	}
		         }	
		         catch(Exception e)
			     {
			         ExceptionHandler.handle(e);
			     }
	         }        
	     };
	     fakeTCPIDCodeField.setSkipFiltersScanAnyway(true);
	}
		
	/**
	 * connect to the UHF reader using received IP address and port number
	 * and after that add current form as listener
	 * 
	 * @param ipAddress
	 * @param portNumber
	 * @param uhfreaderconfiguration
	 * 
	 * @return true if no exception occurred while connecting
	 */
	private boolean connectToTheReader(String ipAddress, int portNumber, UhfReaderConfiguration uhfreaderconfiguration)
	{
		boolean error = true;
		// Any earlier connection is closed first, which also removes this listener and zeroes the
		// counter, so a new session starts from 0 and the dialog is not registered twice.
		closeUhfReaderConnection();
		
		try
		{
			if(uhfreaderconfiguration != null)
			{
				uhfreaderconfiguration.setIpAddress(ipAddress);
				uhfreaderconfiguration.setPortNumber(portNumber);
				
				WorkstationUHFReader wsReader = new WorkstationUHFReader();
				wsReader.setUseFilter(false);// no filters, send all new tags
				wsReader.setUhfReaderConfiguration(uhfreaderconfiguration);
				// The listener is added only after openRFID and the reset succeed; if either
				// throws, the catch block runs and the dialog stays unregistered.
				fakeTCPIDCodeField.openRFID(wsReader, false);
				fakeTCPIDCodeField.resetRFIDBarcodeScanned();
				fakeTCPIDCodeField.addScanRFIDListener(this);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
		    // false is returned only when an exception occurs; a null configuration skips the try
		    // body and still returns true.
		    error = false;
		    
		    String msg = e.getMessage();
            // A non-null exception message is appended on its own line after the localized text; a
            // null message adds nothing.
            if(msg != null)
            {
            	msg = "\n" + msg;
            }
            else
            {
            	msg = "";
            }
		    JOptionPane.showMessageDialog(this, res.getString("msgReaderIsNotConnected") + msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
		return error;
	}
	
	/**
	 * close and release all parameters and variables used by UHF reader
	 */
	public void closeUhfReaderConnection()
	{
		try
		{
			if(fakeTCPIDCodeField != null)
			{
				// The listener is removed before closeRFID so that no scan event can change the
				// counter after it has been reset.
				fakeTCPIDCodeField.removeScanRFIDListener(this);
			}
			resetConnectionScanned();
			if (fakeTCPIDCodeField != null)
		    {	    	
				fakeTCPIDCodeField.closeRFID();	    	
		    }

		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrorClosingUhfReader"));
		    
		    String msg = e.getMessage();
            // Builds the message the same way as connectToTheReader.
            if(msg != null)
            {
            	msg = "\n" + msg;
            }
            else
            {
            	msg = "";
            }
		    JOptionPane.showMessageDialog(this, res.getString("msgErrorClosingUhfReader") + msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * reset all connections scanned
	 */
	private void resetConnectionScanned()
	{
		scannedRFID = 0;
		txtConnectionScanned.setText("");
	}
	
	/** 
	 * implemented the interface IScanRFIDListener method
	 */
	public void scanRFIDPerformed(ScanEvent event)
	{
		scannedRFID++;
		// Example: after three events the field shows "3".
		txtConnectionScanned.setText(String.valueOf(scannedRFID));
	}
	
	private void actionStart()
	{
		// Start and Quit are disabled before connecting. The result of connectToTheReader is not
		// checked, so Stop is enabled after a successful connection, after a failed one, and when
		// the configuration is null; actionStop then restores all three buttons.
		btnStart.setEnabled(false);
		btnQuit.setEnabled(false);
		
		if(uhfReaderConfiguration != null)
		{
			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				connectToTheReader(uhfReaderConfiguration.getIpAddress(), uhfReaderConfiguration.getPortNumber(), uhfReaderConfiguration);
		    }
			finally
		    {
				// The default cursor is restored in finally, even if the connection attempt
				// throws.
				setCursor(Cursor.getDefaultCursor());
		    }
		}
		btnStop.setEnabled(true);
	}

	private void actionStop()
	{
		closeUhfReaderConnection();
		btnStop.setEnabled(false);
		btnStart.setEnabled(true);
		btnQuit.setEnabled(true);
	}
	
	private void actionQuit()
	{
		closeUhfReaderConnection();
		// The connection is closed before dispose so that the reader is released and the dialog is
		// no longer a listener when the window goes away.
		dispose();
	}
}
