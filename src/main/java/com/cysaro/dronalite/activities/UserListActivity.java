package com.cysaro.dronalite.activities;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

//A screen the dialogs and the notification card open
public class UserListActivity extends AbstractAppPauseActivity {
}
