package dalnovan.util;

/**
 * BasicRunningTaskInformation also calls this once as soon as the listener is added.
 */
public interface RunningTaskListener {
	/**
	 * This function is called whenever a new task starts, the current task stops,
	 * or the state of the current task changes.
	 * @param rti The RunningTaskInformation that called this method
	 */
	public void changedRunningTask(RunningTaskInformation rti);

}
