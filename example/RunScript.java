/*
 * Runs the arguments as a one-command-per-line script, killing it if unfinished, then prints its
 * output.
 */
import com.hh.frame.exec.ExecRunner;

public class RunScript {
	public static void main(String[] args) throws Exception {
		ExecRunner runner = new ExecRunner(String.join("\n", args) + "\n");
		runner.exec();
		// Polls up to 500 times at 20 ms, about ten seconds.
		for (int i = 0; i < 500 && !runner.isDone(); i++) {
			Thread.sleep(20);
		}
		if (!runner.isDone()) {
			runner.kill();
		}
		System.out.print(runner.getOutput());
		runner.clean();
	}
}
