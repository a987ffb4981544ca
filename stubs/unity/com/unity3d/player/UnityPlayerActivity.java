package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, which a Unity game brings. It only lets the plug-in
 * compile and run without the engine; it is left out of the built jar.
 */
public class UnityPlayerActivity extends Activity {
}
