package com.hh.frame.exec;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;

/**
 * 运行脚本命令
 */
public class ExecRunner {
	private String sessionName;
	private String scriptTxt; //脚本命令
	private File workDir; // 脚本所在目录
	private File tmpScriptFile;// 临时工作脚本

	private RunnerThread runThread; // 运行脚本的线程
	private static final AtomicLong lastSession = new AtomicLong();

	/**
	 * 默认工作目录位于系统临时目录下
	 * 
	 * @param scriptTxt
	 *            脚本内容
	 */
	public ExecRunner(String scriptTxt) {
		// The millisecond timestamp (one past the last if already taken) names a per-run subdirectory
		// of workDir, so the script and its output.txt get their own folder.
		sessionName = Long.toString(lastSession.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
		workDir = new File(System.getProperty("java.io.tmpdir")+"/.tmp_hh");
		this.scriptTxt = scriptTxt;
	}

	/**
	 * 设置工作目录
	 * 
	 * @param workingDir
	 *            生成脚本的目录
	 */
	public void setWorkDir(File workingDir){
		this.workDir = workingDir;		
	}

	/**
	 * 运行生成的脚本
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void exec() throws IOException, InterruptedException {
		genScript();
		runThread = new RunnerThread(tmpScriptFile);
		runThread.start();
	}

	/**
	 * 脚本是否执行完毕
	 * 
	 * @return true的时候可以用getOutput方法获得输出
	 */
	public boolean isDone() {
		// Valid only after exec, which creates runThread.
		return runThread.isDone();
	}

	/**
	 * 获取输出
	 * 
	 * @return 脚本的输出内容
	 * @throws IOException
	 */
	public String getOutput() throws IOException{
		return runThread.getOutput();
	}
	
	/**
	 * 杀掉运行中脚本所创建的进程
	 */
	public void kill() {
		runThread.kill();
	}

	/**
	 * 清理工作目录或临时文件
	 * @throws IOException
	 */
	public void clean() throws IOException{
		// Deletes the whole per-run directory, script and output.txt together. tmpScriptFile is
		// set only by exec.
		FileUtils.forceDelete(tmpScriptFile.getParentFile());
	}
	
	/**
	 * 生成适合操作系统的脚本
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void genScript() throws IOException, InterruptedException{
		if (SysEnv.isWin()) {
			tmpScriptFile = new File(workDir.getAbsolutePath() + "/" + sessionName + "/run.bat");
			FileUtils.writeStringToFile(tmpScriptFile, scriptTxt, SysEnv.sysEncoding());
		} else {
			tmpScriptFile = new File(workDir.getAbsolutePath() + "/" + sessionName + "/run.sh");
			// The file is started directly by path, so it needs the interpreter line.
			scriptTxt = "#!/bin/bash\n"+scriptTxt;
			FileUtils.writeStringToFile(tmpScriptFile, scriptTxt, SysEnv.sysEncoding());
			ProcessBuilder pb = new ProcessBuilder("chmod", "+x", tmpScriptFile.getAbsolutePath());
			// Waits for chmod to finish so the script is executable before RunnerThread launches
			// it.
			pb.start().waitFor();
		}
	}
}
