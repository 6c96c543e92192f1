/*
 * Reads and writes the user's settings in the "NaSettings" preferences file; each getter supplies
 * its own default when the key is absent, and each setter commits its single key asynchronously
 * through apply.
 */
package game.scores;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
  private final SharedPreferences prefs;

  public SettingsStore(Context context) {
    prefs = context.getSharedPreferences("NaSettings", Context.MODE_PRIVATE);
  }

  public float getSoundFxVolume() {
    // The stored volume is clamped on read to the range 0 to 1, so a stored 1.5 reads as 1.0 and
    // -0.2 as 0.0; the setter stores the value unclamped.
    float v = prefs.getFloat("soundFxVolume", 1.0F);
    if (v < 0.0F) {
      v = 0.0F;
    }

    if (v > 1.0F) {
      v = 1.0F;
    }

    return v;
  }

  public boolean isFullScreen() {
    // Full screen, notifications and isRegular default to true; showBubbleUnlockDlg and
    // softUiEffects default to false.
    return prefs.getBoolean("fullScreen", true);
  }

  public boolean isNotificationsEnabled() {
    return prefs.getBoolean("notifications", true);
  }

  public boolean isRegular() {
    return prefs.getBoolean("isRegular", true);
  }

  public boolean isShowBubbleUnlockDlg() {
    return prefs.getBoolean("showBubbleUnlockDlg", false);
  }

  public boolean isSoftUiEffects() {
    return prefs.getBoolean("softUiEffects", false);
  }

  public void setNotifications(boolean v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("notifications", v);
    editor.apply();
  }

  public void setFullScreen(boolean v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("fullScreen", v);
    editor.apply();
  }

  public void setRegular(boolean v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("isRegular", v);
    editor.apply();
  }

  public void setShowBubbleUnlockDlg(boolean v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("showBubbleUnlockDlg", v);
    editor.apply();
  }

  public void setSoftUiEffects(boolean v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("softUiEffects", v);
    editor.apply();
  }

  public void setSoundFxVolume(float v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat("soundFxVolume", v);
    editor.apply();
  }
}
