package com.ixlavio.lexicom.beans;

/**
 * A bean changed; the id says what changed.
 */
public class LexBeanChangeEvent extends java.util.EventObject {

	/**
	 * Tells listeners what changed; the values it takes are set by the bean that fires the event.
	 */
	protected int id;

	public LexBeanChangeEvent(LexBean source, int id) {
		super(source);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
