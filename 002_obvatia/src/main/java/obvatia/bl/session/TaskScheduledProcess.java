package obvatia.bl.session;

import java.sql.Timestamp;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;

/**
 * One run of a plant process, as the server's scheduler (or a start from a client) executes it.
 * With a load balancer (the new scheduling mechanism, on the master of a cluster) the run is handed
 * to the load balancer, which picks the server that executes it. Without one the process runs
 * here: in a session of its own for the first business unit of its plant, through
 * ApplicationAccessMgr.runPlantProcess, which runs it in a transaction and stores its status.
 * <p>
 * A run never throws (a scheduled executor would stop repeating it): its failure is logged and
 * kept for getGeneratedException.
 */
public class TaskScheduledProcess implements Runnable {

	private final PlantProcess plantProcess;
	private final ILoadBalancerSlave loadBalancer;
	private final String reference;
	private final String comment;

	/** a scheduled run computes the next scheduled time; a run started by hand does not */
	private boolean rescheduleProcess = true;
	private volatile Exception generatedException;
	private volatile Thread executingThread;

	public TaskScheduledProcess(PlantProcess plantProcess, ILoadBalancerSlave loadBalancer, String reference,
			String comment) {
		this.plantProcess = plantProcess;
		this.loadBalancer = loadBalancer;
		this.reference = reference;
		this.comment = comment;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setRescheduleProcess(boolean rescheduleProcess) {
		this.rescheduleProcess = rescheduleProcess;
	}

	/** @return the failure of the last run, or null when it ended normally */
	public Exception getGeneratedException() {
		return generatedException;
	}

	@Override
	public void run() {
		generatedException = null;
		if (loadBalancer != null) {
			try {
				loadBalancer.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, false);
			} catch (Exception e) {
				fail(e);
			}
			return;
		}
		executingThread = Thread.currentThread();
		try {
			Session session = createSessionForProcessExecution();
			AppServer.startNestedSession(session);
			try {
				setBusinessUnitForProcess(session);
				Main.getBean(ApplicationAccessMgr.class).runPlantProcess(plantProcess, rescheduleProcess, reference,
						comment);
			} finally {
				AppServer.endNestedSession();
			}
		} catch (Exception e) {
			fail(e);
		} finally {
			executingThread = null;
			// a kill interrupts the thread; the flag is not left behind for the executor's next task
			Thread.interrupted();
		}
	}

	/**
	 * @return a new session of the server's system user for this run, with the plant of the
	 *         process as its plant (the business unit is set by setBusinessUnitForProcess)
	 */
	protected Session createSessionForProcessExecution() {
		return AppServer.getInstance().createDummySession(plantProcess.getPlant());
	}

	/** sets the first business unit of the process's plant on the session */
	protected void setBusinessUnitForProcess(Session session) throws ServerArchipelException {
		if (plantProcess.getPlant() == null)
			return;
		session.setBusinessUnit(Main.getBean(ApplicationAccessMgr.class).getFirstBusinessUnitOfPlant(plantProcess));
		if (session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() == null)
			session.getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
	}

	/** stops a run in progress: the thread that executes it is interrupted */
	public void killExecution() {
		Thread thread = executingThread;
		if (thread != null)
			thread.interrupt();
	}

	private void fail(Exception e) {
		generatedException = e;
		ExceptionHandlerServer.handleWithLogOnly(e, "Plant process " + plantProcess.smallInfo() + " failed");
	}
}
