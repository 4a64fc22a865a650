package com.cysaro.dronalite.activities;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

//The video player
public class VideoPlayerScreen extends AbstractAppPauseActivity {

    //Set when a delete dialog deleted the content
    public static boolean contentDeleted;
}
