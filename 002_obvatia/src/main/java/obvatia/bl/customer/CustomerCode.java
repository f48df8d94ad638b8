package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Customer Code of the customer domain, as its callers use it.
 */
public class CustomerCode implements Serializable {

	public static final String AMM = "AMM";
	public static final String ANF = "ANF";
	public static final String ANG = "ANG";
	public static final String AUS = "AUS";
	public static final String BDE = "BDE";
	public static final String BNL = "BNL";
	public static final String BOH = "BOH";
	public static final String BUB = "BUB";
	public static final String BUN = "BUN";
	public static final String CIW = "CIW";
	public static final String CLO = "CLO";
	public static final String CUS = "CUS";
	public static final String DFD = "DFD";
	public static final String ECL = "ECL";
	public static final String ELI = "ELI";
	public static final String EUT = "EUT";
	public static final String HCO = "HCO";
	public static final String HCZ = "HCZ";
	public static final String HHM = "HHM";
	public static final String HOW = "HOW";
	public static final String HPL = "HPL";
	public static final String HSC = "HSC";
	public static final String HSL = "HSL";
	public static final String HUE = "HUE";
	public static final String KLA = "KLA";
	public static final String LAV = "LAV";
	public static final String LEE = "LEE";
	public static final String LLG = "LLG";
	public static final String LST = "LST";
	public static final String LTS = "LTS";
	public static final String LVG = "LVG";
	public static final String MAL = "MAL";
	public static final String MER = "MER";
	public static final String NAF = "NAF";
	public static final String NIW = "NIW";
	public static final String NIX = "NIX";
	public static final String NLI = "NLI";
	public static final String NMI = "NMI";
	public static final String PCO = "PCO";
	public static final String PED = "PED";
	public static final String PLS = "PLS";
	public static final String POS = "POS";
	public static final String RFL = "RFL";
	public static final String RMI = "RMI";
	public static final String RUS = "RUS";
	public static final String SGS = "SGS";
	public static final String SHL = "SHL";
	public static final String SMG = "SMG";
	public static final String SRD = "SRD";
	public static final String STE = "STE";
	public static final String SWE = "SWE";
	public static final String TVN = "TVN";
	public static final String UND = "UND";
	public static final String UNI = "UNI";
	public static final String VEN = "VEN";
	public static final String VOS = "VOS";
	public static final String WMU = "WMU";

	private static final long serialVersionUID = 1L;


	public CustomerCode() {
	}
}
