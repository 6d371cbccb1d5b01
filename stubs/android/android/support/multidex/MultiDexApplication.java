package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication, which no registry here serves: a plain
 * Application, as the app needs no extra dex files in its host.
 */
public class MultiDexApplication extends Application {
}
