/*
 * Checked exception whose message is logged without a stack trace.
 */
package me.gallevio.ccb;

class CustomPluginException extends Exception {

	public CustomPluginException(String msg) {
		super(msg);
	}
}
