package dalnovan.util;

import java.util.Vector;

/**
 * Reports, as its own state, the first entry of a list of tasks sorted by priority. Its own
 * priority is fixed at construction.
 */
public class DynamicRunningTaskMerger extends BasicRunningTaskInformation implements RunningTaskListener {
	Vector sortedTasks;
	int currentTaskMax;
	int currentTaskValue;
	String currentTaskLabel;
	int priority;

	public DynamicRunningTaskMerger(int priority) {
		super();
		sortedTasks = new Vector();
		currentTaskMax = -1;
		currentTaskValue = -1;
		currentTaskLabel = "";
		this.priority = priority;
	}

	public synchronized void changedRunningTask(RunningTaskInformation rti) {
		int index = sortedTasks.indexOf(rti);
		if (index < 0) {
			//if a running task has no max, than it is not running
			//(it is not only the state that indicates an activity, the max is the flag)
			if (rti.getTaskInfoMaximum() < 0)
				return;
			index = 0;
			int prio = rti.getTaskInfoPriority();
			// A new task goes before the first task with a greater priority value. Lower values
			// therefore come first, and equal values keep their arrival order.
			for (; index < sortedTasks.size(); index++) {
				RunningTaskInformation queued = (RunningTaskInformation)sortedTasks.get(index);
				if (queued.getTaskInfoPriority() > prio)
					break;
			}
			if (index < sortedTasks.size())
				sortedTasks.insertElementAt(rti, index);
			else
				sortedTasks.add(rti);
		}
		// Only a change of the first entry is passed on. Later entries are not checked until they
		// move to the front.
		if (index == 0) { //top of the stack changed
			//find top of stack
			int max = -1;
			// Finished tasks (maximum below 0) are dropped from the front until a running one is
			// found or the list is empty.
			while (max < 0 && sortedTasks.size() > 0) {
				rti = (RunningTaskInformation)sortedTasks.get(0);
				max = rti.getTaskInfoMaximum();
				if (max >= 0)
					break;
				//a task without a maximum has finished, remove it from the stack.
				sortedTasks.remove(0);
			}

			if (max < 0) { //no running task, write "empty" state
				currentTaskLabel = "";
				currentTaskMax = -1;
				changedRunningTask("", -1);
				currentTaskValue = -1;
				changedRunningTaskState(-1);
				fireChanged();
				return;
			}

			String label = rti.getTaskInfoTitle();
			currentTaskValue = rti.getTaskInfoState();

			// The title/maximum hook fires only when either of them differs. The state hook and
			// the listeners fire on every change of the front task.
			if ((max != currentTaskMax) ||
					(currentTaskLabel != null && !currentTaskLabel.equals(label)) ||
					(currentTaskLabel == null && label != null)) {
				currentTaskLabel = label;
				currentTaskMax = max;
				changedRunningTask(label, max);
			}
			changedRunningTaskState(currentTaskValue = rti.getTaskInfoState());
			fireChanged();
		}
	}

	protected void changedRunningTask(String label, int max) {
	}
	protected void changedRunningTaskState(int value) {
	}

	public String getTaskInfoTitle() {
		return currentTaskLabel;
	}

	public int getTaskInfoMaximum() {
		return currentTaskMax;
	}

	public int getTaskInfoState() {
		return currentTaskValue;
	}

	public int getTaskInfoPriority() {
		return priority;
	}
}
