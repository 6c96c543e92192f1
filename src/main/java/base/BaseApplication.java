package base;

import android.app.Application;

/** The Application base of the game. */
public class BaseApplication extends Application {
}
