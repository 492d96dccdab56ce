package com.sollelix.astro.utils.time;

/**
 * Splits a fractional hour value such as 23.51 into whole hours, minutes and seconds; each part
 * adds the same small offset first so all three agree.
 */
public final class TimeUtils {
    public static final Holder Companion = new Holder();

    public static final class Holder {

        /**
         * A very little float 0.0000000139 hour added before truncating a float time,
         * so that floating point error does not cut off a whole unit.
         */
        private static final double EPSILON = 1.3888888888888889e-08;

        private Holder() {
        }

        /**
         * Truncate a given float time to a whole number of hours.
         *
         * @param triggerTime float.
         * @return int hour.
         */
        public final int getHours(double triggerTime) {
            // Casting to int truncates toward zero, so 22.9999999 plus the offset becomes 23,
            // while a negative time would round toward zero rather than down.
            return (int) (triggerTime + EPSILON);
        }

        /**
         * Convert a given float time to minutes.
         * 23.50dec. - 23.5h.
         * For calculate .5 * 60 = 30min.
         *
         * @param triggerTime float.
         * @return int minute.
         */
        public final int getMinutes(double triggerTime) {
            // Float truncation+sum the offset of the epsilon, if it has been cut off.
            double time = triggerTime + EPSILON;
            // Fraction of the hour times 60, truncated: 23.5 gives 0.5 * 60 = 30 minutes.
            return (int) ((time - (int) time) * 60);
        }

        /**
         * Convert a given float time to the seconds within its minute.
         * 23.51dec. - 23.51h.
         * For calculate .51 * 60 = 30.6min, .6 * 60 = 36sec.
         *
         * @param triggerTime float.
         * @return int second.
         */
        public final int getSeconds(double triggerTime) {
            double time = triggerTime + EPSILON;
            double minutes = (time - (int) time) * 60;
            // Truncated like the minutes, so 59.6 seconds stays 59 within its minute.
            return (int) ((minutes - (int) minutes) * 60);
        }
    }
}
