/*
 * File filter for names of the form cpu plus digits. matches must fit the whole name, so cpu12
 * passes while cpufreq and cpuidle do not.
 */
package hamburg.appbase.amioapp;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core directories cpu0, cpu1, ... under /sys/devices/system/cpu.
 */
class CpuDirFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.getName().matches("cpu[0-9]+");
	}
}
