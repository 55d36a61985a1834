/*
 * An immutable pair of an xp reward and the string resource describing a task.
 */
package com.zenvavex;

// represents a task object
public class Task {

	//experience gained after the task
	public final int xp;
	
	//a descriptive string resource
	public final int resId;

	public Task(int xp, int id) {
		this.xp = xp;
		this.resId = id;
	}
}
