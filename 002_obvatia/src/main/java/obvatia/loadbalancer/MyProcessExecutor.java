/*
 * Wraps a ProcessExecutor in a named thread and keeps it, so the executor can be reached and
 * killed through the thread.
 */
package obvatia.loadbalancer;

/**
 * The thread that runs one ProcessExecutor.
 */
class MyProcessExecutor extends Thread {

	private final ProcessExecutor processExecutor;

	MyProcessExecutor(ProcessExecutor processExecutor, String name) {
		super(processExecutor, name);
		this.processExecutor = processExecutor;
	}

	ProcessExecutor getProcessExecutor() {
		return processExecutor;
	}

	void kill() {
		processExecutor.kill();
	}
}
