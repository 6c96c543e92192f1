package input;

import com.evderia.numbersAddict.free.gp.ui.EditTextBackEvent;

/** Told when the keyboard of an EditTextBackEvent is closed with Back. */
public interface EditTextListener {
	void onEditTextImeBack(EditTextBackEvent ctrl, String text);
}
