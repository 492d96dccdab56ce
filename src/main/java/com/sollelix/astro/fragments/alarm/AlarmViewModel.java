/*
 * Exposes alarm and notification configurations to the UI and writes changes through an injected
 * AlarmDao. Reads come back as LiveData filtered by the group's enum ordinal. Insert, update and
 * delete each wrap one DAO call in a cold Single that runs on the io scheduler and delivers on the
 * main thread. Every DAO access goes through getAlarmDao, which throws if injection has not set
 * the field.
 */
package com.sollelix.astro.fragments.alarm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.alarm.AlarmConfig;
import com.sollelix.astro.alarm.AlarmDao;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class AlarmViewModel extends ViewModel {

    public AlarmDao alarmDao;

    public final AlarmDao getAlarmDao() {
        if (alarmDao != null) {
            return alarmDao;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("alarmDao");
            throw null;
        }
    }

    /**
     * The type is stored by enum ordinal, so reordering AlarmConfig.Kind changes which rows match.
     */
    public final LiveData<List<AlarmConfig>> getAlarms() {
        return getAlarmDao().observeForGroup(AlarmConfig.Kind.ALARM.ordinal());
    }

    public final LiveData<List<AlarmConfig>> getNotifications() {
        // Same query as getAlarms with the NOTIFICATION ordinal, so it depends on the enum order
        // in the same way.
        return getAlarmDao().observeForGroup(AlarmConfig.Kind.NOTIFICATION.ordinal());
    }

    /**
     * The write runs on the io scheduler and the result is delivered on the main thread.
     * Nothing happens until the result is subscribed.
     */
    public final Single<Unit> insertAlarm(final AlarmConfig alarm) {
        return Single.fromCallable(new Callable() {
            public final void insert() {
                getAlarmDao().insert(alarm);
            }

            @Override
            public Object call() {
                this.insert();
                // The DAO call returns nothing, so Unit is emitted.
                return Unit.INSTANCE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mirrors insertAlarm: each subscription repeats the update, and an exception from the DAO
     * reaches the subscriber as an error.
     */
    public final Single<Unit> updateAlarm(final AlarmConfig alarm) {
        return Single.fromCallable(new Callable() {
            public final void update() {
                getAlarmDao().update(alarm);
            }

            @Override
            public Object call() {
                this.update();
                return Unit.INSTANCE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each subscription runs the delete again, and with no subscriber no row is removed.
     */
    public final Single<Unit> deleteAlarm(final AlarmConfig alarm) {
        return Single.fromCallable(new Callable() {
            public final void delete() {
                getAlarmDao().delete(alarm);
            }

            @Override
            public Object call() {
                this.delete();
                return Unit.INSTANCE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public AlarmViewModel() {
        // Injection happens at construction, so alarmDao is filled before any getter runs whenever
        // the component supplies it.
        AppComponentKt.getComponent().inject(this);
    }
}
