package app.config;

public class AppConfig {

	/**
	 * True while no push on/off request runs: the settings screen clears it, the push tasks set it back.
	 */
	public static boolean pushIdle = true;
	
}
