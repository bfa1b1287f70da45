/*
 * Contract for scheduling the periodic ping and clearing expired pushes.
 */
package com.pelteza.background;

import android.content.Context;

public interface BackgroundTasks {
    void scheduleDailyPing(Context context, boolean force);

    void removeExpiredPushes(Context context);
}
