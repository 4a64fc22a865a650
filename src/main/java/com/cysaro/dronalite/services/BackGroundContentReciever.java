package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

//The service that fetches contents in the background
public class BackGroundContentReciever extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
