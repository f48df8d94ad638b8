package obvatia.scan.multiread.devices.hf;

import obvatia.comm.BarcodeTCPReader;

/**
 * Makes the TCP/IP reader of the workstation's multi-read device. The reader itself does not ask
 * for the UHF tag filter: for the codes of TCP/IP readers the USEUHFTAGFLTERFORIPANDCOM setting
 * decides it (see TCPMultiReadDevice).
 */
public class TCPBarcodeReaderFactory
{
   public static BarcodeTCPReader getTCPBarcodeReader()
   {
      return new BarcodeTCPReader(false);
   }
}
