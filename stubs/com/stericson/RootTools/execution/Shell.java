/*
 * Stand-in for the outside RootTools library: runs each added command in a real shell process on
 * its own thread, through su -c for a root shell.
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Shell {

	private final boolean mRoot;

	public Shell(boolean root) {
		mRoot = root;
	}

	/** Starts the command and returns it; its waitForFinish blocks until it has ended. */
	public Command add(final Command command) {
		// Each command gets its own process and thread, so commands may overlap. The library's one
		// shell runs them in turn.
		new Thread(() -> run(command)).start();
		return command;
	}

	private void run(Command command) {
		ProcessBuilder builder = mRoot ? new ProcessBuilder("su", "-c", command.getCommand())
				: new ProcessBuilder("sh", "-c", command.getCommand());
		builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		try {
			Process process = builder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null)
					command.output(command.getId(), line);
			}
			process.waitFor();
		} catch (Exception e) {
			// The command ends here; what it printed so far has been handed on.
		} finally {
			command.finish();
		}
	}
}
