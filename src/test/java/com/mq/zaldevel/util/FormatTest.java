/*
 * Calls the UiUtils and DateUtils static helpers and compares their text. Writers are paired with
 * readers, so a formatted value must parse back to what went in. Tests that depend on today build
 * their expectation from Calendar.getInstance at run time.
 */
package com.mq.zaldevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mq.zaldevel.base.ZaldeVelApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/**
 * Money, volume and date text as the screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void moneyIsGroupedWithTheCurrencyUnitAfterASpace() {
        assertEquals("1,500,000.5 MMK", UiUtils.formatMoney(context, 1500000.5));
    }

    @Test
    public void formattedMoneyParsesBackToTheAmount() {
        // SearchIsdnFragment and MoneyEditText read the amount back from the shown text.
        assertEquals(150000L, UiUtils.parseMoney(UiUtils.formatMoney(context, 150000)));
    }

    @Test
    public void volumesFrom1024MbAreShownInGb() {
        assertEquals("500 MB", UiUtils.formatVolume(context, 500));
        // 1536 divided by 1024 gives 1.5, so the unit changes to GB once the value reaches 1024.
        assertEquals("1.5 GB", UiUtils.formatVolume(context, 1536));
    }

    @Test
    public void serverTimesAreRewrittenForTheLists() {
        assertEquals("10:30 05/03/2024",
                DateUtils.convertDateFormat("2024-03-05 10:30:00", "yyyy-MM-dd hh:mm:ss", "hh:mm dd/MM/yyyy"));
    }

    @Test
    public void aTimeThatDoesNotParseIsShownAsReceived() {
        // A value the pattern cannot parse comes back unchanged, not as null or an exception.
        assertEquals("pending", DateUtils.convertDateFormat("pending", "yyyy-MM-dd hh:mm:ss", "dd/MM/yyyy"));
    }

    @Test
    public void aPickedDateIsWrittenSoTheDateFieldReadsItBack() {
        // DateRangeSearchDialog writes the picked date and parses the field again on focus loss.
        String text = DateUtils.formatDayMonthYear(2024, 3, 5);
        assertEquals("05/03/2024", text);
        assertEquals(text, DateUtils.formatDate(DateUtils.parseDate(text, "dd/MM/yyyy"), "dd/MM/yyyy"));
    }

    @Test
    public void aDateThatDoesNotExistIsRejected() {
        // A 31st of February must fail, so parsing is strict instead of rolling the extra days
        // into the next month.
        assertNull(DateUtils.parseDate("31/02/2024", "dd/MM/yyyy"));
    }

    @Test
    public void lastMonthRunsFromItsFirstDayToJustBeforeThisMonth() {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, -1);
        // The expected pattern hard-codes day 01 and a zero time, so only the month and year come
        // from the calendar moved back one month.
        assertEquals(DateUtils.formatDate(expected.getTime(), "01/MM/yyyy 00:00:00.000"),
                DateUtils.formatDate(DateUtils.getStartOfLastMonth(), "dd/MM/yyyy HH:mm:ss.SSS"));
        // Last month ends one millisecond before this month starts, so the two ranges meet with no
        // gap or overlap.
        assertEquals(DateUtils.getStartOfMonth().getTime() - 1, DateUtils.getEndOfLastMonth().getTime());
    }

    @Test
    public void theWeekStartsOnMondayAtMidnight() {
        Date start = DateUtils.getStartOfWeek();
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        assertEquals(Calendar.MONDAY, cal.get(Calendar.DAY_OF_WEEK));
        assertEquals("00:00:00", DateUtils.formatDate(start, "HH:mm:ss"));
        long age = System.currentTimeMillis() - start.getTime();
        // The start lies within the past seven days, so it is this week's Monday, not an earlier
        // or a later one.
        assertEquals(true, age >= 0 && age < 7L * 24 * 3600 * 1000);
    }

    @Test
    public void callDurationsAreHoursMinutesSeconds() {
        ((ZaldeVelApp) context).setLanguage("en");
        // 3725 seconds is 3600 + 120 + 5, which gives one hour, two minutes and five seconds, each
        // padded to two digits.
        assertEquals("01:02:05", DateUtils.formatDuration(context, 3725));
    }
}
