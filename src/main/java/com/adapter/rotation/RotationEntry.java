/*
 * Holds a label, how many times it was picked, and its per-round pick limit.
 */
package com.adapter.rotation;

public class RotationEntry {
	String label;
	int count;
	int limit;

	public RotationEntry(String label, int limit) {
		this.label = label;
		this.limit = limit;
	}

	public void reset(){
		count = 0;
	}
	
	void increment(){
		count ++;
	}
}
