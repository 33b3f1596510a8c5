package com.example.dxmarketaide.service;

import android.content.Context;

/**
 * Holds the dialing screen's context for call handling; the screens create one per task.
 */
public class PhoneCallManager {
    private Context context;

    public PhoneCallManager(Context context) {
        this.context = context;
    }
}
