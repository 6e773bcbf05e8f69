package app.config;

public class AppConfig {

	/**
	 * Static flag with default true.
	 */
	public static boolean enabled = true;
	
}
