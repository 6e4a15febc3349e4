/*
 * Runs a script as a child process on its own thread, merging stdout and stderr into output.txt
 * beside the script, while callers poll isDone, read that file or kill the process.
 */
package com.hh.frame.exec;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 运行脚本的线程
 */
class RunnerThread extends Thread {
	private File scriptFile;
	private File output;
	private volatile boolean isDone = true;
	private Process proc;
	private boolean killed;

	public RunnerThread(File scriptFile) throws IOException {
		isDone = false;
		this.scriptFile = scriptFile;
		output = new File(scriptFile.getParentFile().getAbsolutePath()+"/output.txt");
		FileUtils.touch(output);
	}

	@Override
	public void run() {
		ProcessBuilder pb = new ProcessBuilder(scriptFile.getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(output);
		try {
			// Sharing this lock with kill means a kill that arrives before proc is assigned still
			// destroys the process once started.
			synchronized (this) {
				proc = pb.start();
				if (killed) {
					proc.destroy();
				}
			}
			proc.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// This is reached after either caught exception too, so polling callers still see
		// completion.
		isDone = true;
	}
	
	synchronized void kill(){
		killed = true;
		if (proc != null) {
			proc.destroy();
		}
	}
	
	boolean isDone(){
		return isDone;
	}
	
	String getOutput() throws IOException{
		return FileUtils.readFileToString(output, SysEnv.sysEncoding());
	}
}
