package com.sytedor.fridaybase.utils;

/**
 * A person from the server's contact list, with the server's rank as weight.
 */
public class People extends Contacts {

	private static final long serialVersionUID = 1L;

	public int weight;
}
