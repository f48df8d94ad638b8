/*
 * A screen for one line of a contract emblem template, built on the garment emblem screen, that
 * loads, updates and creates the line through the contract manager's generic calls. The caller
 * sets the owning template with setContractEmbTemp before store or create, because both write it
 * onto the line before the server call. The embroidery colour grid is swapped for a
 * contract-specific table.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.forms.garment.JEmblem;
import obvatia.proxy.ProxyAppServer;

import java.awt.Dimension;

/**
 * Screen for one line of a contract's emblem template: the emblem screen of the garment area,
 * kept through the contract manager.
 */
public class JContractEmbTempLine extends JEmblem {

	private static final long serialVersionUID = 1L;

	/**
	 * The template the line belongs to; store and create put it on the line, so it must be set
	 * before either is called.
	 */
	private ContractEmbTemp contractEmbTemp;
	private Contract contract;

	public JContractEmbTempLine(int mode) {
		super(mode);
		// Starts with an empty line so the inherited screen has an object to work on.
		setCurrentObject(new ContractEmbTempLine());
	}

	/** The line's embroidery colours are the contract's, kept through the contract manager. */
	protected void initialize() {
		super.initialize();
		ContractEmbroideryColorTable colors = new ContractEmbroideryColorTable(this);
		// A fixed preferred size of 558 by 200 pixels for the colour grid.
		colors.setPreferredSize(new Dimension(558, 200));
		setEmbroideryColorTable(colors);
	}

	public void setContractEmbTemp(ContractEmbTemp contractEmbTemp) {
		this.contractEmbTemp = contractEmbTemp;
	}

	public ContractEmbTemp getContractEmbTemp() {
		return contractEmbTemp;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

	public PersistentObject load(long id) throws Exception {
		// Loads by ID and class through the generic manager call.
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractEmbTempLine.class);
	}

	public void store() throws Exception {
		((ContractEmbTempLine) getCurrentObject()).setContractEmbTemp(contractEmbTemp);
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		ContractEmbTempLine line = (ContractEmbTempLine) getCurrentObject();
		line.setContractEmbTemp(contractEmbTemp);
		// The ID returned by genericCreate is written back onto the line, so a later store updates
		// this same record instead of lacking an ID.
		line.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(line));
	}
}
