package com.cysaro.dronalite.activities;

import android.graphics.Typeface;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

//The contents list; it opens the content named by activitytolaunch
public class ListActivity extends AbstractAppPauseActivity {

    //The typeface of the list's cards
    public static Typeface listTypeface;
}
