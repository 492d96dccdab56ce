package com.sollelix.astro;

// Stands for the view ids the shrunk code reads as ViewIds.<name>: each is an R.id of the layouts.
public final class ViewIds {
    public static final int activitiesList = R.id.activities_list;
    public static final int activitiesListSecond = R.id.activities_list_second;
    public static final int addressInput = R.id.address_input;
    public static final int addressLabel = R.id.address_label;
    public static final int addressList = R.id.address_list;
    public static final int addressSearch = R.id.address_search;
    public static final int alarmRecycler = R.id.alarm_recycler;
    public static final int alarmText = R.id.alarm_text;
    public static final int anchorText = R.id.anchor_text;
    public static final int applyButton = R.id.apply_button;
    public static final int applyIcon = R.id.apply_icon;
    public static final int cbJupiter = R.id.cb_jupiter;
    public static final int cbMars = R.id.cb_mars;
    public static final int cbMercury = R.id.cb_mercury;
    public static final int cbMoon = R.id.cb_moon;
    public static final int cbSaturn = R.id.cb_saturn;
    public static final int cbSun = R.id.cb_sun;
    public static final int cbVenus = R.id.cb_venus;
    public static final int fallbackAnchor = R.id.fallback_anchor;
    public static final int feedRecycler = R.id.feed_recycler;
    public static final int feedSyncButton = R.id.fab_refresh_feed;
    public static final int hourDescriptionText = R.id.hour_description_text;
    public static final int hourPlanetText = R.id.hour_planet_text;
    public static final int hoursList = R.id.hours_list;
    public static final int latitudeLabel = R.id.latitude_label;
    public static final int lengthsText = R.id.lengths_text;
    public static final int locateButton = R.id.locate_button;
    public static final int longitudeLabel = R.id.longitude_label;
    public static final int preferenceList = R.id.preference_list;
    public static final int progressBar = R.id.progress_bar;
    public static final int saveButton = R.id.save_button;
    public static final int searchButton = R.id.search_button;
    public static final int svgLeft = R.id.tv_prev_combination;
    public static final int svgRight = R.id.tv_next_combination;
    public static final int timePeriodText = R.id.time_period_text;
    public static final int toolbar = R.id.toolbar;
    public static final int tvAddNotification = R.id.tv_setup_notification;
    public static final int tvDate = R.id.tv_selected_date;
    public static final int tvDayPlanet = R.id.master_of_the_day;
    public static final int tvHourOrder = R.id.tv_key_words;
    public static final int tvHourPeriod = R.id.tv_selected_hour_period;
    public static final int tvHourPlanet = R.id.master_of_the_hour;
    public static final int tvPeriodEnd = R.id.tv_period_end;
    public static final int tvPeriodStart = R.id.tv_period_start;
    public static final int tvSearchPeriod = R.id.tv_times_search;
    public static final int tvShowNotifications = R.id.tv_notifications_list;

    private ViewIds() {
    }
}
