/*
 * Stand-in for the outside RootTools library: one shell command, whose printed lines are handed to
 * output as the shell prints them.
 */
package com.stericson.RootTools.execution;

public abstract class Command {

	private final int mId;
	private final String mCommand;
	private boolean mFinished = false;

	/** Several parts run one after the other in the same shell. */
	public Command(int id, String... command) {
		mId = id;
		mCommand = String.join("\n", command);
	}

	public abstract void output(int id, String line);

	int getId() {
		return mId;
	}

	String getCommand() {
		return mCommand;
	}

	synchronized void finish() {
		mFinished = true;
		notifyAll();
	}

	/** Blocks until the shell has run the command to its end. */
	public synchronized void waitForFinish() throws InterruptedException {
		while (!mFinished)
			wait();
	}
}
