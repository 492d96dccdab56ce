/*
 * Rx error consumer that logs, under the alert receiver's tag, which alarm id failed to load; the
 * throwable itself is not recorded.
 */
package com.sollelix.astro.receivers;

import com.sollelix.astro.utils.AndroidUtilsKt;

import io.reactivex.functions.Consumer;

final class AlarmErrorLogger implements Consumer<Throwable> {
    final int alarmId;

    AlarmErrorLogger(int alarmId) {
        this.alarmId = alarmId;
    }

    @Override
    public void accept(Throwable t) {
        AndroidUtilsKt.logCrash(AlarmAlertBroadcastReceiver.getTag() + ": error getting alarm " + alarmId);
    }
}
