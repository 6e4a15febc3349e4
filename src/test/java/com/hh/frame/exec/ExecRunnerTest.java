/*
 * Tests ExecRunner by running real shell scripts in temporary folders, checking combined stdout
 * and stderr, the per-run folder layout, kill, cleanup and the os.name Windows check. Each test
 * starts runs through start, then polls with waitUntil before asserting.
 */
package com.hh.frame.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecRunnerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The work directory is set before exec so the run folder lands under it.
	 */
	private ExecRunner start(String script, File workDir) throws Exception {
		ExecRunner runner = new ExecRunner(script);
		runner.setWorkDir(workDir);
		runner.exec();
		return runner;
	}

	private void waitUntil(ExecRunner runner, String text) throws Exception {
		// Null text waits for isDone, otherwise for the text in the output; after 1000 tries of 20
		// ms it gives up silently, leaving the assertions to fail.
		for (int i = 0; i < 1000 && !(text == null ? runner.isDone() : runner.getOutput().contains(text)); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void outputHoldsStdoutAndStderr() throws Exception {
		ExecRunner runner = start("echo out-line\necho err-line >&2\nno_such_cmd_hh\n", tmp.getRoot());
		waitUntil(runner, null);
		assertTrue(runner.isDone());
		String out = runner.getOutput();
		assertTrue(out, out.contains("out-line\n"));
		assertTrue(out, out.contains("err-line\n"));
		// The shell's error names the missing command, showing a failing line's stderr is kept.
		assertTrue(out, out.contains("no_such_cmd_hh"));
	}

	@Test
	public void filesLandInOneRunFolderOfWorkDir() throws Exception {
		File workDir = new File(tmp.getRoot(), "work");
		ExecRunner runner = start("true", workDir);
		waitUntil(runner, null);
		// The work directory was never created here, so the run creates it.
		File[] runDirs = workDir.listFiles();
		assertEquals(1, runDirs.length);
		String[] names = runDirs[0].list();
		// File listing order is unspecified, hence the sort.
		Arrays.sort(names);
		assertArrayEquals(new String[] {"output.txt", "run.sh"}, names);
	}

	@Test
	public void killEndsRunAndKeepsOutput() throws Exception {
		ExecRunner runner = start("echo first\nsleep 60\necho second\n", tmp.getRoot());
		// Waiting for first makes the kill land during sleep 60, so second never prints.
		waitUntil(runner, "first");
		runner.kill();
		waitUntil(runner, null);
		assertTrue(runner.isDone());
		assertEquals("first\n", runner.getOutput());
	}

	@Test
	public void cleanRemovesRunFolderOnly() throws Exception {
		ExecRunner runner = new ExecRunner("echo x");
		ExecRunner other = new ExecRunner("echo y");
		for (ExecRunner r : new ExecRunner[] {runner, other}) {
			r.setWorkDir(tmp.getRoot());
			r.exec();
		}
		waitUntil(runner, null);
		waitUntil(other, null);
		runner.clean();
		assertTrue(tmp.getRoot().isDirectory());
		assertEquals(1, tmp.getRoot().list().length);
		assertEquals("y\n", other.getOutput());
		other.clean();
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void isWinFollowsOsName() {
		String osName = System.getProperty("os.name");
		try {
			// os.name is JVM-wide, so finally restores it.
			System.setProperty("os.name", "Windows 10");
			assertTrue(SysEnv.isWin());
			System.setProperty("os.name", "Linux");
			assertFalse(SysEnv.isWin());
		} finally {
			System.setProperty("os.name", osName);
		}
	}
}
