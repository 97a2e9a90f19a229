package dalnovan.util;

import java.util.Iterator;
import java.util.Vector;

/**
 * Basic implementation of a {@link RunningTaskInformation} implementation.
 * It supports listeners and can fire update events.
 *
 */
public abstract class BasicRunningTaskInformation implements RunningTaskInformation {
	Vector listeners;

	public BasicRunningTaskInformation() {
		this.listeners = new Vector();
	}

	/**
	 * The new listener is called once right away, so it sees the current state without waiting for
	 * a change.
	 */
	public void addListener(RunningTaskListener rtl) {
		listeners.add(rtl);
		//be nice, call immediate
		rtl.changedRunningTask(this);
	}

	public void removeListener(RunningTaskListener rtl) {
		listeners.remove(rtl);
	}

	/** Informs all listeners about a change in the state of the task. */
	protected void fireChanged() {
		// Iterates over a copy, so a listener may add or remove listeners during its callback
		// without breaking this loop.
		Iterator it = (new Vector(listeners)).iterator();

		while (it.hasNext()) {
			RunningTaskListener rtl = (RunningTaskListener)it.next();
			rtl.changedRunningTask(this);
		}
	}

}
