package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Activity;

//The base of the app's screens; they record pauses through Utils
public abstract class AbstractAppPauseActivity extends Activity {
}
