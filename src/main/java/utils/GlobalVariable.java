/*
 * Holds a process-wide planState, starting at 1, in an Application subclass.
 */
package utils;

import com.daldelor.extendedcalendarview.Application;

public class GlobalVariable extends Application {
	public static int planState = 1;
}
