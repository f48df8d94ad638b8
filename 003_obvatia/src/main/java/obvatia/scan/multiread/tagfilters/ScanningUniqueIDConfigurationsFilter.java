/*
 * Checks a scanned barcode against unique-ID configurations, each giving a length, a format and a
 * range. Optional left padding to the shortest configured length runs first, then an optional
 * inner filter. An event stays valid when some configuration of the same length matches it in that
 * configuration's format; otherwise it is marked invalid with a message saying whether the length
 * or the code was wrong. The format field is overwritten by each same-length configuration tried,
 * so between calls it holds the last one checked.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.util.List;
import java.util.stream.Collectors;

public class ScanningUniqueIDConfigurationsFilter implements ScanningFilter {
	
	private transient ABSResourceBundle res=ABSResourceBundle.getBundle("Scan_Res");

	private ScanningFilter scanningFilter;
	private List<UniqueIdConfiguration> uniqueIDConfigurations;
	/**
	 * Format code read by doesMatchConfiguration: 1 numeric range, 2 hexadecimal range, 3
	 * alphanumeric, 4 alphanumeric range; it starts at 2.
	 */
	private int format;
	private boolean fillLeftPad;
	/**
	 * Shortest configured length, used as the padding target; 0 means none has been found yet.
	 */
	private int minLength;


	public ScanningUniqueIDConfigurationsFilter(ScanningFilter scanningFilter) {
		this.scanningFilter = scanningFilter;
		format = 2;
	}


	public void setUniqueIDConfigurations(
			List<UniqueIdConfiguration> uniqueIDConfigurations) {
		this.uniqueIDConfigurations = uniqueIDConfigurations;
		if (null != uniqueIDConfigurations) 
			findMinLenghtInIDConfiguration(uniqueIDConfigurations);
	}


	private void findMinLenghtInIDConfiguration(
			List<UniqueIdConfiguration> uniqueIDConfigurations) {
		for (UniqueIdConfiguration u : uniqueIDConfigurations) {
			// While minLength is 0, the next configuration sets it; lengths 8, 6, 10 leave it at
			// 6.
			if (u.getLength() < minLength || minLength==0 )
				 minLength = u.getLength();
		}
	}


	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {
		if(fillLeftPad) {
			//Pad the barcode with zeros if it is small.
			String IDCode = event.getBarcode();
			// With minLength 6, barcode 1A3 becomes 0001A3; the replacement event is built from
			// the padded barcode alone.
			IDCode = ABSUtil.LeftPad(IDCode, minLength, '0');
			event = new MultiReadScanEvent(IDCode);
		}
		
		if (scanningFilter != null) {
			event = scanningFilter.getValidEvent(event);
			if (!event.isValid())
				return event;
		}

		if (uniqueIDConfigurations == null || uniqueIDConfigurations.isEmpty()) // no filters active on unique ID configurations
			return event;

		boolean correctLength = false;
		for (UniqueIdConfiguration idConfiguration : uniqueIDConfigurations) {

			if (idConfiguration.getLength() == event.getBarcode().length()){

				// This sets the shared format field, which decides how doesMatchConfiguration
				// below compares the code.
				setFormat(idConfiguration.getFormat());

				if (doesMatchConfiguration(idConfiguration,event.getBarcode()))
					return event;
				// Records a length match that failed the format check, so the message below
				// reports a wrong code rather than a wrong length.
				correctLength = true;
			}
		}

		event.setValid(false);
		if (correctLength) 
			event.setMessage(res.getString("Code_does_not_match")); // lunghezze uguali, codice non corretto
		else {
			// Lists each allowed length once, in configuration order; lengths 8, 12, 8 give
			// "8,12".
			String allowedLengths = uniqueIDConfigurations.stream().map(uid -> String.valueOf(uid.getLength())).distinct().collect(Collectors.joining(","));
			event.setMessage(res.getString("msgNotCorrectLength")+" "+allowedLengths);
		}
		return event;

	}


	public void setFormat(int format) {
		this.format = format;
	}
	
	public void setFillLeftPad(boolean fillLeftPad) {
		this.fillLeftPad = fillLeftPad;
	}	

	private boolean doesMatchConfiguration(UniqueIdConfiguration uidConfiguration,String idCode) {
		if (uidConfiguration == null || idCode == null )
			return false;
		switch (format) {
		case 1: // numeric range
			// String comparison orders digit strings of equal length numerically, for example 0099
			// before 0100.
			return 
				uidConfiguration.getLength() == idCode.length() &&
				uidConfiguration.getMinimumRange().compareTo(idCode) <= 0 &&
				uidConfiguration.getMaximumRange().compareTo(idCode) >= 0 &&
				ABSUtil.containsJustDigits(idCode);
		case 2: // hexadecimal range
			if(!ABSUtil.isHexaNumeric(idCode))
				return false;
			if (uidConfiguration.getLength() != idCode.length())
				return false;
			try{
				// Parses the bounds and the code as base-16 longs; range 00A0 to 00FF accepts 00B3
				// because 179 lies between 160 and 255.
				long minRangeLong = Long.valueOf(uidConfiguration.getMinimumRange(),16);
				long maxRangeLong = Long.valueOf(uidConfiguration.getMaximumRange(),16);
				long idCodeLong = Long.valueOf(idCode,16);
				return minRangeLong <= idCodeLong && idCodeLong <= maxRangeLong;
			}catch (NumberFormatException nfe){
				// non e' stato possibile fare il controllo con parseLong, ripiega su un controllo di tipo alfanumerico
				try{//Try non-hexa strings
					// Reached on NumberFormatException, for example when a bound is not hex or a
					// value exceeds 7FFFFFFFFFFFFFFF; it then falls back to a plain string
					// comparison.
					return 
						uidConfiguration.getLength() == idCode.length() &&
						uidConfiguration.getMinimumRange().compareTo(idCode) <= 0 &&
						uidConfiguration.getMaximumRange().compareTo(idCode) >= 0;
				}catch (Exception e){
					ExceptionHandlerFactory.getFactory().handle(e,"");//log tranquillo
					return false;
				}
			}catch (Exception e){
				ExceptionHandlerFactory.getFactory().handle(e,"");//log tranquillo
				return false;
			}
		case 3: // alphanumeric
			// Only the length and the character class are checked; the ranges are ignored.
			return uidConfiguration.getLength() == idCode.length() && ABSUtil.isAlfaNumeric(idCode);
		case 4: // alphanumeric range
			// A lexicographic range check with no check on the character class.
			return 
				uidConfiguration.getLength() == idCode.length() &&
				uidConfiguration.getMinimumRange().compareTo(idCode) <= 0 &&
				uidConfiguration.getMaximumRange().compareTo(idCode) >= 0;
		default:
			return false;
		}
	}
}
