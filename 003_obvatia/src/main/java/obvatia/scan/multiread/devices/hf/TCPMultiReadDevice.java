/*
 * Adapts a TCP barcode/RFID reader to the multi-read device contract. The constructor gets the
 * reader from TCPBarcodeReaderFactory, registers itself as its listener, chooses a tag filter and
 * opens the connection using the workstation's IP, port and HF credentials. Each incoming reader
 * message becomes a TCPMultiReadScanEvent, which may be filtered, is dropped when it repeats the
 * last barcode, and then goes to scan listeners. Start, stop, output and disconnect calls are
 * forwarded to the reader, and the cached reading or connection status is updated and broadcast.
 */
package obvatia.scan.multiread.devices.hf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.comm.ABSSocketException;
import obvatia.comm.BarcodeTCPReader;
import obvatia.comm.DeviceEvent;
import obvatia.comm.DeviceListener;
import obvatia.comm.MultiReadScanEvent;
import obvatia.comm.TCPCredentials;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.devices.GeneralMultiReadDevice;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.events.TCPMultiReadScanEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningUHFTagFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.List;

public class TCPMultiReadDevice extends GeneralMultiReadDevice implements DeviceListener
{
   private BarcodeTCPReader readerTCPIP;
   private ConnectionStatus readerConnectionStatus = ConnectionStatus.DISCONNECTED;
   /**
    * Starts as ON even before startReading has been called.
    */
   private ReadingStatus readingStatus = ReadingStatus.ON;   
   private ScanningFilter scanningFilter;
   private boolean useUhfTagFilterForIPAndCOM;
   /**
    * Holds the barcode of the last event that passed the duplicate check. It is recorded even when
    * that event is then rejected as invalid, and it is cleared only by resetLastBarcodeScanned.
    */
   private String lastBarcodeScanned;
   
   public TCPMultiReadDevice()
   {
      readerTCPIP = TCPBarcodeReaderFactory.getTCPBarcodeReader();
      readerTCPIP.addBarCodeReaderListener(this);
      // The filter is chosen before the port opens, so it already exists when the connection
      // starts delivering messages to barcodeReceived.
      initScanningFilter();
      openPortBarcodeReader();
   }

   private void initScanningFilter()
   {
      ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
      try 
      {
         useUhfTagFilterForIPAndCOM = ProxyAppServer.getInstance().getBooleanSettingValue("USEUHFTAGFLTERFORIPANDCOM");
      } 
      catch (Exception ex) 
      {
         // If the setting cannot be read, the error is logged and the flag falls back to false.
         ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
         useUhfTagFilterForIPAndCOM = false;
      }         
      
      // The conditions that call the filter in barcodeReceived match these branches. If neither
      // branch holds, scanningFilter stays null, and it is then never used as long as
      // isUHFTagFiler() keeps returning the same value.
      if(useUhfTagFilterForIPAndCOM)
      {
         scanningFilter = new ScanningUniqueIDConfigurationsFilter(new ScanningUHFTagFilter(null));
      }
      else if(readerTCPIP.isUHFTagFiler())
      {
         scanningFilter = new ScanningUHFTagFilter(null);
      }
   }
   
   private void openPortBarcodeReader()
   {
      try
      {
         Workstation workstation = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
         TCPCredentials credentials = getHFCredentials(); 
         readerTCPIP.openPortBarCode(workstation.getIPAddress(), workstation.getPortNumber(),credentials);
         readerTCPIP.init("00090010\r");
         readerTCPIP.initReader();
         // Status becomes CONNECTED and listeners are told only after the open call and both init
         // calls return without an ABSSocketException.
         readerConnectionStatus = ConnectionStatus.CONNECTED;
         notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(readerConnectionStatus));
         // The GPI sensor listener is registered only when an HF reader configuration exists and
         // marks a sensor.
         if (workstation.getHfReaderConfiguration() != null && workstation.getHfReaderConfiguration().isSensor())
            readerTCPIP.addABSGPIChangeListener(this);    
      }
      catch(ABSSocketException e)
      {
         // On a socket failure the status stays DISCONNECTED and no connection event is sent.
         ExceptionHandlerFactory.getFactory().handle(e);
      }
   }

   /**
    * Credentials stay empty when the workstation has no HF reader configuration.
    */
   private TCPCredentials getHFCredentials() 
   {
      TCPCredentials credentials = new TCPCredentials();
      HFReaderConfiguration hfReaderConfiguration = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getHfReaderConfiguration();
      if (hfReaderConfiguration == null)
         return credentials;
      credentials.setUsername(hfReaderConfiguration.getUsername());
      credentials.setPassword(hfReaderConfiguration.getPassword());
      credentials.setReaderID(hfReaderConfiguration.getReaderId());
      return credentials;
   }

   @Override
   public String getDeviceInfo()
   {
      ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
      Workstation workstation = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
      // Returns the label text, a space, then the workstation IP and port joined by a colon.
      return res.getString("lblIPAddress") + " " + workstation.getIPAddress() + ":" + workstation.getPortNumber();
   }
   
   @Override
   public ConnectionStatus getReaderConnectionStatus()
   {
      return readerConnectionStatus;
   }

   @Override
   public ReadingStatus getReadingStatus()
   {
      return readingStatus;
   }

   @Override
   public void setOutputs(List<Integer> ports)
   {
      // The single-argument form always switches the given ports to true.
      this.setOutputs(ports, true);
   }

   public void setOutputs(List<Integer> ports, boolean state)
   {
      readerTCPIP.setGPOState(ports, state);
   }
   
   @Override
   public void startReading()
   {
      readerTCPIP.startReading();
      readingStatus = ReadingStatus.ON;
      notifyDeviceReadingStatusListeners(readingStatus);
   }

   @Override
   public void stopReading()
   {
      readerTCPIP.stopReading();
      readingStatus = ReadingStatus.OFF;
      notifyDeviceReadingStatusListeners(readingStatus);
   }

   @Override
   public void disconnect()
   {
      try
      {
         readerTCPIP.close();
         // The status changes and listeners are notified only if close succeeds; on an exception
         // the previous status is kept.
         readerConnectionStatus = ConnectionStatus.DISCONNECTED;
         notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(readerConnectionStatus));
      }
      catch(ABSSocketException e)
      {
         ExceptionHandlerFactory.getFactory().handle(e);
      }      
   }

   public void barcodeReceived(MultiReadScanEvent event)
   {
      boolean isUHFTagCode = isUHFTagCode(event);
      if (readerTCPIP.isUHFTagFiler() || (useUhfTagFilterForIPAndCOM && isUHFTagCode))
      {
         // The filter may return null, which drops the event entirely.
         event = scanningFilter.getValidEvent(event);
      }

      if (event != null)
      { 
         // Suppresses consecutive repeats: the barcodes A, A, B, A forward A, B, A. A null barcode
         // always passes and clears lastBarcodeScanned.
         if ( (event.getBarcode() == null) || (!event.getBarcode().equals(lastBarcodeScanned)) ) 
         {
            lastBarcodeScanned = event.getBarcode();
            // With the UHF filter setting on, only valid events reach listeners. An invalid event
            // has still updated lastBarcodeScanned, so an immediate repeat of it is dropped as
            // well.
            if ( (!useUhfTagFilterForIPAndCOM) || event.isValid())
            {
               notifyMultiReadScanListeners(event);
            }
         }
      }
   }
   
   public void barcodeReceivedAgain(MultiReadScanEvent event)
   {
     //empty
   }  
   
   @Override
   public void setOutput(Integer port, boolean state)
   {
      readerTCPIP.setGPOStateOnePort(port, state);
   }   

   private boolean isUHFTagCode(MultiReadScanEvent event)
   {
      // Only a barcode of exactly 24 characters counts as a UHF tag code; lengths of 23 or 25 do
      // not.
      return (event.getBarcode() != null) && (event.getBarcode().length() == 24);
   }

   public void stateGPIChanged(ABSGPIChangeEvent event)
   {
      // Port, state and time come from the GPI event; the remaining constructor arguments are
      // fixed values.
      notifySensorStateListeners(new SensorStateEvent(event.getPort(), event.isState(), event.getTime(), 0, false, -1));
   }

   public void receiveMessage(DeviceEvent e)
   {
      // Status messages are attached before the event enters barcodeReceived, so any filter can
      // see them. The RFID path below builds the event the same way.
      TCPMultiReadScanEvent event = new TCPMultiReadScanEvent(e.getString());
      event.setUdStatusMessagesSplitted(e.getStatus());
      barcodeReceived(event);
   }

   public void receiveMessageRFID(DeviceEvent e)
   {
      TCPMultiReadScanEvent event = new TCPMultiReadScanEvent(e.getString());
      event.setUdStatusMessagesSplitted(e.getStatus());
      barcodeReceived(event);
   }

   @Override
   public void clearBarcodeSet()
   {
      // Clears only the reader's barcode list; duplicate suppression through lastBarcodeScanned
      // continues until resetLastBarcodeScanned is called.
      readerTCPIP.resetListBarcode();
   }

   @Override
   public void resetLastBarcodeScanned()
   {
      lastBarcodeScanned = null;
   }
   
}
