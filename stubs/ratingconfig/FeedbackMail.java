// Stand-in for the rating library's feedback mail: where a rating below the threshold is sent. The
// program leaves the last two arguments null, so the stand-in reads only the address and subject.
package ratingconfig;

import android.content.Intent;
import android.net.Uri;

public class FeedbackMail {
	private final String address;
	private final String subject;

	public FeedbackMail(String address, String subject, String text, String chooserTitle) {
		this.address = address;
		this.subject = subject;
	}

	/** A mail to the address with the subject. */
	public Intent toIntent() {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
				.putExtra(Intent.EXTRA_SUBJECT, subject);
	}
}
