/*
 * Four static hooks, for game create, destroy, resource setup and activity binding, all with empty
 * bodies, so calling them has no effect.
 */
package app.bitmap;

import game.scores.StatsStore;

import android.app.Activity;
import android.content.Context;

import com.evderia.numbersAddict.free.gp.GameActivity;

/** Empty lifecycle hooks. */
public abstract class GameLifecycle {

    public static void onGameCreate(GameActivity activity) {
    }

    public static void onGameDestroy(GameActivity activity) {
    }

    public static void initResources(Context context) {
    }

    public static void bindActivity(Activity activity, StatsStore stats) {
    }
}
