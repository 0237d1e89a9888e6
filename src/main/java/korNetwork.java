/**
 * Opens a URL through the MIDlet's platformRequest and then exits, ignoring any exception;
 * canLaunchBrowser returns true unconditionally.
 */
public class korNetwork {

	public static boolean canLaunchBrowser() {
		return true;
	}
	
	public static void launchBrowser(String url) {
		try {
			kor.midlet.platformRequest(url);
			kor.exit();
		}
		catch (Exception e) {
		}
	}
	
}
