/*
 * Executes one plant process in its own nested session and publishes its progress as
 * PlantProcessStatus objects that the slave's heartbeats read. run registers the process by
 * creating a history record, adding it for failover updates and listing it in ServerMgr, then runs
 * it through TaskScheduledProcess. Its finally blocks then clean up: they update the history
 * unless the process was killed, unregister it, and store status 3 on a killed plant process. kill
 * is called from another thread and sets the volatile killed flag that this cleanup reads.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.Session;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ProcessExecutor extends TaskScheduledProcess implements
		IProcessExecutor {
	private IPlantProcess plantprocess;
	private ABSResourceBundle res;
	private PlantProcessStatus plantProcessStatus;
	private ILoadBalancerSlave loadBalancerSlave;
	/**
	 * Volatile because kill runs on a different thread from run, and run's cleanup must see the
	 * write.
	 */
	private volatile boolean killed = false;

	private PlantProcessHistory history;

	private boolean rescheduleProcess = false;

	public ProcessExecutor(ILoadBalancerSlave loadBalancerSlave,
			Timestamp startedTime, IPlantProcess plantprocess) {
		// The superclass needs a PlantProcess, so any other IPlantProcess implementation fails
		// here with ClassCastException.
		super((PlantProcess) plantprocess, null, null, null);
		this.loadBalancerSlave = loadBalancerSlave;
		this.plantprocess = plantprocess;
		history = null;
		res = ABSResourceBundle.getBundle("ServerMessages_Res");
	}

	public void run() {
		String processDescription = null;
		int debugLevel = 0;
		
		LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);

		try {
			// A status object exists from the start of run, so the catch block and heartbeats can
			// update or read it.
			plantProcessStatus = getPlantProcessStatus(1);

			// create a session for each plant process in order to be able
			// to provide session info within the server code; the session
			// is removed at the end of the execution of this block
			Session session = createSessionForProcessExecution();

			AppServer.startNestedSession(session);
			
			// set the business unit of the process on the session
			setBusinessUnitForProcess(session);

			ApplicationServer appServer = new ApplicationServer();
			appServer.setServerName(AppServer.getInstance().getHostName());
			appServer.setServerPort(AppServer.getInstance().getPortNumber());

			// create a history record for the executed plant process
			history = loadBalancerMgr.createPlantProcessHistory((PlantProcess) plantprocess, rescheduleProcess);
			
			AppServer.getInstance().addProcessForUpdateFailover(plantprocess);
			ServerMgr.getInstance().addPlantProcess(
					history.getPlantProcess().getID(),
					history.getPlantProcess().getPlant().getName(),
					history.getPlantProcess().getProcess().getDescription(),
					history.getStartTimestamp(),
					history.getEndTimestamp(), history.getStatus());
			// A DEBUG_LEVEL above 0 puts the full toString into failure messages; otherwise the
			// shorter smallInfo is used.
			debugLevel = AppServer.getInstance().getIntSettingValue(
					((PlantProcess) plantprocess).getPlant(), "DEBUG_LEVEL");
			if (debugLevel > 0) {
				processDescription = " " + ((Object) plantprocess).toString();
			} else {
				processDescription = " " + ((PlantProcess) plantprocess).smallInfo();
			}
			// execute the plant process
			super.run();
			// Exceptions that super.run captured rather than threw are rethrown here, so they
			// reach the failure handling below.
			if (super.getGeneratedException() != null)
				throw super.getGeneratedException();

			// mark the process as finished
			plantProcessStatus.setStatus(2);

		} catch (Exception ex) {
			loadBalancerSlave.log(ex, res.getString("msgFail_to_execute_process")
					+ " "
					+ (((PlantProcess) plantprocess).getProcess()).
					getDescription()
							+ "\n" + processDescription);
			// mark the process as failed
			plantProcessStatus.setStatus(3);
			// Returning from the catch still runs the finally blocks, so a failed process is
			// cleaned up like a finished one.
			return;
		
		} finally {
			try {
				// Killed processes skip the history update; an AppServerStoppedException during
				// the update is swallowed, and other ServerArchipelExceptions are logged.
				if (!killed)
					try {
						
						loadBalancerMgr.updatePlantProcessHistory(history);
					} catch (AppServerStoppedException e) {
					} catch (ServerArchipelException e) {
						loadBalancerSlave.log(e);
					}
				// A NullPointerException from the failover removal is swallowed, and the inner
				// finally removes the ServerMgr listing in every case.
				try {
					AppServer.getInstance().removeProcessForUpdateFailover(plantprocess);
				} catch (NullPointerException e){ 
				} finally {
					ServerMgr.getInstance().removePlantProcess(
							plantprocess.getID());
				}
				// A killed process has status 3 stored on the plant process itself and saved
				// through LoadBalancerMgr.
				if (killed){
					((PlantProcess)plantprocess ).setStatus(3);
					loadBalancerMgr.updatePlantProcess((PlantProcess)plantprocess, loadBalancerSlave);
				}
				loadBalancerSlave.removeProcessForMonitoring(new FailOverProcess(plantprocess.getID()));
				if (loadBalancerSlave.isDebugEnabled())
					loadBalancerSlave.debug("END " + (killed ? "(killed) " : "")
							+ "schedule process " + plantprocess);
				loadBalancerSlave.log("Process (plantProcess = "
						+ plantprocess.getID() + ") was ended" 
						+ (killed  ? " (killed)." : "."));
			
				}
			finally {
				// remove the session specific for plant process execution
				AppServer.endNestedSession();
			}
		}
	}

	public ILoadBalancerSlave getLoadBalancerSlave() {
		return this.loadBalancerSlave;
	}

	/**
	 * Before run sets the field, this returns a new status-1 object that is not stored; after that
	 * it refreshes the timestamp on the shared object and returns that same object.
	 */
	public PlantProcessStatus getPlantProcessStatus() {
		if (plantProcessStatus == null)
			return getPlantProcessStatus(1);
		plantProcessStatus.setLastUpdatedTimestamp((new Timestamp(System
				.currentTimeMillis())));
		return plantProcessStatus;
	}

	public void setPlantProcessStatus(PlantProcessStatus plantProcessStatus) {
		this.plantProcessStatus = plantProcessStatus;
	}

	/**
	 * The flag is kept here for the history record that run creates, and it is also passed to the
	 * superclass.
	 */
	public void setRescheduleProcess(boolean rescheduleProcess) {
		this.rescheduleProcess = rescheduleProcess;
		super.setRescheduleProcess(rescheduleProcess);
	}

	public PlantProcess getPlantProcess() {
		return (PlantProcess) plantprocess;
	}

	public void kill() {
		if (loadBalancerSlave.isDebugEnabled())
			loadBalancerSlave.debug("KILL schedule process "
					+ plantprocess.getID());
		// The flag that run()'s cleanup checks is set first, then execution is stopped, then the
		// status becomes 4 (killed).
		killed = true;
		super.killExecution();
		plantProcessStatus = getPlantProcessStatus(4);
	}

	/**
	 * Builds a new object on each call, so kill replaces the shared status rather than changing
	 * the object that was handed out earlier.
	 */
	public PlantProcessStatus getPlantProcessStatus(int status) {
		PlantProcessStatus pps = new PlantProcessStatus();
		pps.setPlantProcess(plantprocess);
		pps.setStatus(status);
		pps.setLastUpdatedTimestamp((new Timestamp(System.currentTimeMillis())));
		return pps;
	}
}
