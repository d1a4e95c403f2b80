/*
 * Reads and writes plain text through the text ClipboardManager obtained from the stored context,
 * implementing BQClipboardDispatcher. Reading returns null when the service or its text is
 * missing, while writing expects the service to exist.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.text.ClipboardManager;

public class BQClipboard implements BQClipboardDispatcher {

	  private Context context;

	  public BQClipboard(Context context) {
	    this.context = context;
	  }
	  public String getStringFromClipboard() {
	    String s = null;

	    ClipboardManager manager =
	          (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

	    if (manager != null && manager.getText() != null) {
	      s = manager.getText().toString();
	    }
	    return s;
	 }

	  public void setStringToClipboard(String s) {

	    ClipboardManager manager =
	          (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

	    manager.setText(s);
	  }
	}
