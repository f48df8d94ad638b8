/*
 * Runs as a background worker that, until stopped, asks LoadBalancerMgr to update the failover
 * records for the processes this application server runs, pausing 30 seconds between passes.
 * addService and removeService change the shared executedProcesses list under the write lock and
 * create or remove the matching failover record, while run passes the list on under the read lock.
 * stopUpdate sets the stop flag and wakes run through the shared monitor. However the loop ends,
 * run then removes every failover process of this server.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * update failover list of running processes; waits 30sec between updates;
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UpdateFailoverProcesses implements IUpdateFailoverProcess, IStoppableThread, Runnable {

	/**
	 * 30 * 1000 = 30000 ms, the longest pause between two update passes; stopUpdate can cut it
	 * short.
	 */
	public static final int WAIT_MILLI_SECONDS = 30 * 1000;
	/**
	 * Guards executedProcesses: run holds the read lock while handing the list to LoadBalancerMgr,
	 * and addService and removeService hold the write lock while changing it.
	 */
	protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock(); 
	private ArrayList<IPlantProcess> executedProcesses = new ArrayList<IPlantProcess>();
	private final Object monitor = new Object();
	/**
	 * stopUpdate writes this under monitor, so run, which reads it while holding monitor, sees the
	 * change when wait returns.
	 */
	private boolean shouldStop = false;
	/**
	 * May be null; every use here checks it and falls back to ExceptionHandlerServer for logging.
	 */
	private ILoadBalancerAppServer loadBalancer;
	
	
	@Override
	public void run() {
        // run keeps monitor for the whole loop; monitor.wait releases it, which is what lets
        // stopUpdate enter, set the flag and notify.
        synchronized (monitor) {
            if (loadBalancer!=null && loadBalancer.isDebugEnabled()) {
	    		loadBalancer.debug("UpdateFailoverProcesses-START");
	    	}
	    	
            // Captured once, so every update pass and the final cleanup use the same server ID.
            ApplicationServer currentApplicationServer = new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID());
            try {
	            while (!shouldStop) {
	                try {
	                	// Interruptible, so an interrupt while a writer holds the lock ends the
	                	// loop instead of blocking.
	                	executedProcessesLock.readLock().lockInterruptibly();
	                	Main.getBean(LoadBalancerMgr.class).updateExecutedFailOverProcesses(currentApplicationServer, this, loadBalancer, executedProcesses);
	                } catch (InterruptedException e) {
	                	// Leaving the loop still runs the outer finally, which clears this
	                	// server's failover processes.
	                	break;
	                } catch (ServerArchipelException e) {
	    				if(loadBalancer!=null){
	    					loadBalancer.log(e);
	    				}else{
	    					ExceptionHandlerServer.handleWithLogOnly(e, "");
	    				}
	    			} finally {
	    				// the lock is not held if acquiring it was interrupted
	    				if (executedProcessesLock.getReadHoldCount() > 0) {
	    					executedProcessesLock.readLock().unlock();
	    				}
	                }
	                
                    try {
               	    	// Skips the pause if a stop was requested during the update pass.
               	    	if (!shouldStop) {
               	    		// Returns after 30 seconds, on notify from stopUpdate, or spuriously;
               	    		// the loop condition then re-checks shouldStop.
               	    		monitor.wait(WAIT_MILLI_SECONDS);
               	    	}
               	    } catch (InterruptedException e) {
               	    	break;
               	    }
	            }
            } finally {
    			try {
					// Also runs when an unchecked exception escapes the loop, so no failover
					// entries of this server are left behind.
					Main.getBean(LoadBalancerMgr.class).removeAllFailOverProcesses(currentApplicationServer.getID(),loadBalancer);
    			} catch (ServerArchipelException e) {
    				if(loadBalancer!=null){
    					loadBalancer.log(e);
    				}else{
    					ExceptionHandlerServer.handleWithLogOnly(e, "");
    				}
    			}
            }

	    	if (loadBalancer!=null && loadBalancer.isDebugEnabled()) {
	    		loadBalancer.debug("UpdateFailoverProcesses-END");
	    	}	    			
        }     	   
	}

	@Override
	public void addService(IPlantProcess pp) {
    	if (loadBalancer!=null && loadBalancer.isDebugEnabled()) {
    		loadBalancer.debug("Add process " + pp.getID());
    	}
    	try {
			// Created before the process is listed; a failure here is only logged and the process
			// is still added below.
			Main.getBean(LoadBalancerMgr.class).createFailOverProcess(pp.getID(),loadBalancer);
		} catch (ServerArchipelException e) {
			if(loadBalancer!=null){
				loadBalancer.log(e);
			}else{
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
    	try {
			executedProcessesLock.writeLock().lock();
	    	// Removing and re-adding keeps a single entry per equal process and moves it to the
	    	// end of the list.
	    	if (executedProcesses.contains(pp)){
	    		executedProcesses.remove(pp);    		
	    	} 
			executedProcesses.add(pp);
		}finally {
			executedProcessesLock.writeLock().unlock();
		}
	}

	@Override
	public void stopUpdate() {
    	if (loadBalancer!=null && loadBalancer.isDebugEnabled()) {
    		loadBalancer.debug("UpdateFailoverProcesses-STOP");
    	}
    	
        synchronized (monitor) {
        	// notify wakes run's timed wait at once instead of after up to 30 seconds.
        	shouldStop = true;
	    	monitor.notify();            	
        }
	}

	@Override
	public void removeService(IPlantProcess pp) {
    	if (loadBalancer!=null && loadBalancer.isDebugEnabled()) {
    		loadBalancer.debug("Remove process " + pp.getID());
    	}
    	try {
			executedProcessesLock.writeLock().lock();
	    	executedProcesses.remove(pp);
    	}finally {
			executedProcessesLock.writeLock().unlock();
			// Sits in the finally, so the failover record is removed even if the list removal
			// throws; its exceptions are not caught here.
			Main.getBean(LoadBalancerMgr.class).removeFailOverProcess(pp.getID());
		}
	   	        
	}

	public void setLoadBalancer(ILoadBalancerAppServer loadBalancerSlave) {
		loadBalancer = loadBalancerSlave;
	}
	@Override
	public boolean isShouldStop()
	{
		return shouldStop;
	}
	@Override
	public void setShouldStop(boolean shouldStop)
	{
		// Writes the flag without the monitor or a notify, so a waiting run only notices it when
		// its wait next returns.
		this.shouldStop = shouldStop;
	}

}
