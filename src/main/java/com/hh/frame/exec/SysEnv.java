/*
 * Reports whether the JVM runs on Windows, and its file-name encoding.
 */
package com.hh.frame.exec;

public class SysEnv {
	public static boolean isWin(){
		return System.getProperty("os.name").toLowerCase().startsWith("window");
	}
	
	public static String sysEncoding(){
		return System.getProperty("sun.jnu.encoding");
	}
}
