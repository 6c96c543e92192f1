// Stand-in for the rating library's feedback mail: where a rating below the threshold is sent.
package ratingconfig;

import android.content.Intent;
import android.net.Uri;

public class FeedbackMail {
	private final String address;
	private final String subject;
	private final String text;
	private final String chooserTitle;

	public FeedbackMail(String address, String subject, String text, String chooserTitle) {
		this.address = address;
		this.subject = subject;
		this.text = text;
		this.chooserTitle = chooserTitle;
	}

	/** A mail to the address with the subject, and the text when there is one. */
	public Intent toIntent() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		return chooserTitle == null ? intent : Intent.createChooser(intent, chooserTitle);
	}
}
