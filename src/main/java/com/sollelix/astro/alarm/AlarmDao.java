/*
 * Declares persistence operations for AlarmConfig: one-shot RxJava Single lookups, LiveData
 * streams to observe, and insert, update and delete.
 */
package com.sollelix.astro.alarm;

import androidx.lifecycle.LiveData;

import java.util.List;

import io.reactivex.Single;

public interface AlarmDao {

    Single<List<AlarmConfig>> findAll();

    LiveData<List<AlarmConfig>> observeForGroup(int group);

    Single<AlarmConfig> findById(int id);

    LiveData<AlarmConfig> observeById(int id);

    void insert(AlarmConfig alarm);

    void delete(AlarmConfig alarm);

    void update(AlarmConfig alarm);

}
