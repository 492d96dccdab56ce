/*
 * Rx predicate that keeps an alarm config only when its enabled flag is true; a null flag counts
 * as disabled, so that alarm is dropped.
 */
package com.sollelix.astro.receivers;

import com.sollelix.astro.alarm.AlarmConfig;

import io.reactivex.functions.Predicate;

final class ActiveAlarmFilter implements Predicate<AlarmConfig> {
    public static final ActiveAlarmFilter INSTANCE = new ActiveAlarmFilter();

    @Override
    public boolean test(AlarmConfig config) {
        Boolean enabled = config.getEnabled();
        return enabled != null ? enabled : false;
    }
}
