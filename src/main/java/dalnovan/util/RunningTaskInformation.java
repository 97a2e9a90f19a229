package dalnovan.util;

/**
 * A negative maximum marks a task that is not running. DynamicRunningTaskMerger never adds such a
 * task and drops it once it reaches the front.
 */
public interface RunningTaskInformation {

	/**
	 * Gets the current title of the running task
	 * @return the current title of the running task
	 */
	String getTaskInfoTitle();

	/**
	 * Gets the current maximum state of the running task
	 * @return the current maximum state of the running task
	 */
	int getTaskInfoMaximum();

	/**
	 * Gets the current state of the running task
	 * @return the current state of the running task
	 */
	int getTaskInfoState();

	/**
	 * Gets the priority of the task.
	 * @return the priority of the task
	 */
	int getTaskInfoPriority();

	/**
	 * Add a new listener to the running task indicator
	 * @param rtl Listener
	 */
	void addListener(RunningTaskListener rtl);

	/**
	 * Removes a listener from the running task indicator
	 * @param rtl Listener
	 */
	void removeListener(RunningTaskListener rtl);
}
