/*
 * Checks the rule that decides how often a beacon rule's popup or notification may show. Each case
 * builds a BeaconAttributes with a show count, a last-shown date and server values for Frequency
 * and Validity, then calls CanShowPopUpOrNotification. The tests cover the limit within one
 * period, the count starting over once a day, week or month has passed, and a last date later than
 * today.
 */
package com.obbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * How often a rule's content may show: Frequency 1/2/3 is per day/week/month, up to Validity
 * shows in each period.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconAttributesTest {

    /**
     * Returns today shifted back by the given days in dd-MM-yyyy, the format the attributes store;
     * a negative value gives a date in the future, so daysAgo(-40) is 40 days ahead.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /**
     * The first constructor argument is the number of shows already made in the current period,
     * and the map holds the server values the check reads.
     */
    private static BeaconAttributes shown(String frequency, String validity, int shows, String lastDate) {
        Map<String, String> server = new HashMap<>();
        server.put("Frequency", frequency);
        server.put("Validity", validity);
        return new BeaconAttributes(shows, false, false, lastDate, "rule", "1", "ALL", server);
    }

    @Test
    public void eachPeriodAllowsValidityShows() {
        for (String frequency : new String[]{"1", "2", "3"}) {
            // With Validity 2, one show so far is allowed and two are denied, for each of the
            // three frequencies.
            assertTrue(frequency, shown(frequency, "2", 1, daysAgo(0)).CanShowPopUpOrNotification());
            assertFalse(frequency, shown(frequency, "2", 2, daysAgo(0)).CanShowPopUpOrNotification());
        }
        // Frequency 0 allows a show even after 5 shows against a Validity of 1.
        assertTrue(shown("0", "1", 5, daysAgo(0)).CanShowPopUpOrNotification());
        // A Validity given as the text null allows the show despite 5 shows.
        assertTrue(shown("1", "null", 5, daysAgo(0)).CanShowPopUpOrNotification());
        // Frequency 7 is outside 1 to 3 and denies even with no shows yet.
        assertFalse(shown("7", "1", 0, daysAgo(0)).CanShowPopUpOrNotification());
    }

    @Test
    public void aNewDayWeekOrMonthStartsTheCountAgain() {
        // Each pair is a frequency and a number of days ago that lies past its period: 1 day for a
        // day, 8 for a week, 40 for a month.
        String[][] cases = {{"1", "1"}, {"2", "8"}, {"3", "40"}};
        for (String[] c : cases) {
            BeaconAttributes attributes = shown(c[0], "1", 1, daysAgo(Integer.parseInt(c[1])));
            assertTrue(c[0], attributes.CanShowPopUpOrNotification());
            // After a new period begins, the count is reset to 0 and the last date is moved to
            // today, and then the show is allowed.
            assertEquals(0, attributes.getValidity());
            assertEquals(daysAgo(0), attributes.getLast_date());
        }
        // Six days ago lies inside the same week, so one show against a Validity of 1 is denied.
        assertFalse(shown("2", "1", 1, daysAgo(6)).CanShowPopUpOrNotification());
    }

    @Test
    public void aStoredDateAfterTodayDeniesAndResets() {
        for (String frequency : new String[]{"1", "2", "3"}) {
            // The stored date is 40 days after today; the show is denied even though 1 show is
            // under the Validity of 5.
            BeaconAttributes attributes = shown(frequency, "5", 1, daysAgo(-40));
            assertFalse(frequency, attributes.CanShowPopUpOrNotification());
            // The future date is replaced with today.
            assertEquals(daysAgo(0), attributes.getLast_date());
        }
    }
}
