/*
 * An event that carries a type string and the TimedSequence it concerns, which getSequence
 * returns.
 */
package app.sky.sequence;

import rs.lib.mp.event.Event;

public class SequenceEvent extends Event {

	private TimedSequence sequence;
	
	public SequenceEvent (String type, TimedSequence sequence) {
		super(type);
		this.sequence = sequence;
	}

	public TimedSequence getSequence() {
		return sequence;
	}

	
}
