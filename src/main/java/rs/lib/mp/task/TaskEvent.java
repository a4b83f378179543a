/*
 * Describes one change of an AsyncTask, with its type one of the string constants. The constructor
 * sets both task and the inherited target to the task, so getTask and getTarget return the same
 * object unless target is set again.
 */
package rs.lib.mp.task;

import rs.lib.mp.event.Event;

public class TaskEvent extends Event {
	public static final String START = "start";
	public static final String FINISH = "finish";
	public static final String PROGRESS = "progress";
	public static final String ERROR = "error";
	public static final String LABEL_CHANGE = "labelChange";
	public long units;
	public long totalUnits;
	private final AsyncTask task;

	public TaskEvent(String type, AsyncTask task) {
		super(type);
		this.task = task;
		this.target = task;
	}

	public AsyncTask getTask() {
		return task;
	}

	/** The task the event is about (its target). */
	public Object getTarget() {
		return target;
	}
}
