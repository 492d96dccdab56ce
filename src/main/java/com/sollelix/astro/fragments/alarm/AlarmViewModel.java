package com.sollelix.astro.fragments.alarm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.alarm.AlarmConfig;
import com.sollelix.astro.alarm.AlarmDao;

import java.util.List;
import java.util.concurrent.Callable;

import l.b.l_2;

import n.b0.d.j_2;
import n.v;

/**
 * Exposes alarms and notifications from the DAO and wraps writes in background calls.
 */
public final class AlarmViewModel extends ViewModel {

    public AlarmDao alarmDao;

    /**
     * Throws if injection did not set the DAO.
     */
    public final AlarmDao getAlarmDao() {
        if (alarmDao != null) {
            return alarmDao;
        } else {
            j_2.r("alarmDao");
            throw null;
        }
    }

    /**
     * The type is stored by enum ordinal, so reordering AlarmType changes which rows match.
     */
    public final LiveData<List<AlarmConfig>> getAlarms() {
        return getAlarmDao().getByType(AlarmConfig.AlarmType.ALARM.ordinal());
    }

    public final LiveData<List<AlarmConfig>> getNotifications() {
        return getAlarmDao().getByType(AlarmConfig.AlarmType.NOTIFICATION.ordinal());
    }

    /**
     * The write runs on the scheduler from l.b.x.a.c() and the result is delivered on the one from
     * l.b.q.c.a.a(). Nothing happens until the result is subscribed.
     */
    public final l_2<v> insertAlarm(final AlarmConfig alarm) {
        return l_2.h(new Callable() {
            public final void insert() {
                getAlarmDao().insert(alarm);
            }

            @Override
            public Object call() {
                this.insert();
                // The DAO call returns nothing, so the unit value v.a is emitted.
                return v.a;
            }
        }).m(l.b.x.a.c()).j(l.b.q.c.a.a());
    }

    /**
     * Same threading as insertAlarm; the work is deferred until subscription.
     */
    public final l_2<v> updateAlarm(final AlarmConfig alarm) {
        return l_2.h(new Callable() {
            public final void update() {
                getAlarmDao().update(alarm);
            }

            @Override
            public Object call() {
                this.update();
                return v.a;
            }
        }).m(l.b.x.a.c()).j(l.b.q.c.a.a());
    }

    /**
     * Same threading as insertAlarm; the work is deferred until subscription.
     */
    public final l_2<v> deleteAlarm(final AlarmConfig alarm) {
        return l_2.h(new Callable() {
            public final void delete() {
                getAlarmDao().delete(alarm);
            }

            @Override
            public Object call() {
                this.delete();
                return v.a;
            }
        }).m(l.b.x.a.c()).j(l.b.q.c.a.a());
    }

    public AlarmViewModel() {
        AppComponentKt.getComponent().inject(this);
    }
}
