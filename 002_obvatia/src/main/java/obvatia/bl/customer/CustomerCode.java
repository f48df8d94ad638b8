package obvatia.bl.customer;

/**
 * The short codes of the companies (laundry groups) that run the program. Company specific
 * behaviour compares the company short name of the installation with one of these codes.
 */
public enum CustomerCode {

	AMM, ANF, ANG, AUS, BDE, BNL, BOH, BUB, BUN, CIW, CLO, CUS, DFD, ECL, ELI, EUT, HCO, HCZ, HHM,
	HOW, HPL, HSC, HSL, HUE, KLA, LAV, LEE, LLG, LST, LTS, LVG, MAL, MER, NAF, NIW, NIX, NLI, NMI,
	PCO, PED, PLS, POS, RFL, RMI, RUS, SGS, SHL, SMG, SRD, STE, SWE, TVN, UND, UNI, VEN, VOS, WMU;

	/** @return the short code, as stored in the company settings */
	public String getCode() {
		return name();
	}
}
