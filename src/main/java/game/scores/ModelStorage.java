/*
 * Saves and restores one game model in the "model" preferences file, where the boolean
 * "hasSavedModel" marks whether a saved model is present.
 */
package game.scores;

import android.content.Context;
import android.content.SharedPreferences;

import com.evderia.numbersAddict.free.gp.model.NaModel;

public abstract class ModelStorage {
  public static NaModel loadModel(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("model", Context.MODE_PRIVATE);
    boolean hasSavedModel = prefs.getBoolean("hasSavedModel", false);
    if (hasSavedModel) {
      return new NaModel(prefs);
    }
    // Returns null when no model is flagged as saved, so callers must check for it.
    return null;
  }

  public static void clearModel(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("model", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Only the flag is reset; values the model wrote earlier stay stored but loadModel ignores
    // them.
    editor.putBoolean("hasSavedModel", false);
    editor.apply();
  }

  public static void saveModel(Context context, NaModel model) {
    SharedPreferences prefs = context.getSharedPreferences("model", Context.MODE_PRIVATE);
    model.save(prefs);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("hasSavedModel", true);
    editor.apply();
  }
}
