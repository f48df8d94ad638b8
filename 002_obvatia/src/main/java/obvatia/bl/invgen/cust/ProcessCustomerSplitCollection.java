/*
 * Holds fourteen lists as a serializable, prototype-scoped Spring bean, each with a plain getter
 * and setter and no other logic. No field has an initializer, so every getter returns null until
 * its setter runs, and a caller has to set a list before adding to it. The setters keep the
 * caller's list itself, so later changes made through either reference are seen by both. Each
 * container lookup or injection yields a fresh instance, which keeps separate uses from sharing
 * these lists.
 */
package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import java.io.Serializable;
import java.util.ArrayList;

@Service
@Scope("prototype")
public class ProcessCustomerSplitCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList fields: element types are not checked when a list is set or added to, so a
	 * wrong element type only shows up where a reader casts it.
	 */
	private ArrayList ccDN;
	private ArrayList ccEL;
	private ArrayList ccIL;
	private ArrayList ccLEASE;
	private ArrayList ccLOSSCREDIT;
	private ArrayList ccLOSSPOOL;
	private ArrayList ccOL;
	private ArrayList ccOveruseHistory;
	private ArrayList ccRL;
	private ArrayList ccRSL;
	private ArrayList ccSHL;
	private ArrayList ccWinvCredits;
	private ArrayList ccprintQueue;
	private ArrayList ccsoil;

	public ProcessCustomerSplitCollection() {
	}

	public ArrayList getCcDN() {
		return ccDN;
	}

	public void setCcDN(ArrayList ccDN) {
		this.ccDN = ccDN;
	}

	public ArrayList getCcEL() {
		return ccEL;
	}

	public void setCcEL(ArrayList ccEL) {
		this.ccEL = ccEL;
	}

	public ArrayList getCcIL() {
		return ccIL;
	}

	public void setCcIL(ArrayList ccIL) {
		this.ccIL = ccIL;
	}

	public ArrayList getCcLEASE() {
		return ccLEASE;
	}

	public void setCcLEASE(ArrayList ccLEASE) {
		this.ccLEASE = ccLEASE;
	}

	public ArrayList getCcLOSSCREDIT() {
		return ccLOSSCREDIT;
	}

	public void setCcLOSSCREDIT(ArrayList ccLOSSCREDIT) {
		this.ccLOSSCREDIT = ccLOSSCREDIT;
	}

	public ArrayList getCcLOSSPOOL() {
		return ccLOSSPOOL;
	}

	public void setCcLOSSPOOL(ArrayList ccLOSSPOOL) {
		this.ccLOSSPOOL = ccLOSSPOOL;
	}

	public ArrayList getCcOL() {
		return ccOL;
	}

	public void setCcOL(ArrayList ccOL) {
		this.ccOL = ccOL;
	}

	public ArrayList getCcOveruseHistory() {
		return ccOveruseHistory;
	}

	public void setCcOveruseHistory(ArrayList ccOveruseHistory) {
		this.ccOveruseHistory = ccOveruseHistory;
	}

	public ArrayList getCcRL() {
		return ccRL;
	}

	public void setCcRL(ArrayList ccRL) {
		this.ccRL = ccRL;
	}

	public ArrayList getCcRSL() {
		return ccRSL;
	}

	public void setCcRSL(ArrayList ccRSL) {
		this.ccRSL = ccRSL;
	}

	public ArrayList getCcSHL() {
		return ccSHL;
	}

	public void setCcSHL(ArrayList ccSHL) {
		this.ccSHL = ccSHL;
	}

	public ArrayList getCcWinvCredits() {
		return ccWinvCredits;
	}

	public void setCcWinvCredits(ArrayList ccWinvCredits) {
		this.ccWinvCredits = ccWinvCredits;
	}

	public ArrayList getCcprintQueue() {
		return ccprintQueue;
	}

	public void setCcprintQueue(ArrayList ccprintQueue) {
		this.ccprintQueue = ccprintQueue;
	}

	public ArrayList getCcsoil() {
		return ccsoil;
	}

	public void setCcsoil(ArrayList ccsoil) {
		this.ccsoil = ccsoil;
	}
}
