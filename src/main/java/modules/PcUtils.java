/*
 * Static helpers with no shared state: they give today's date at midnight, turn an ISO date string
 * into another format, spot placeholder empty dates, hide the soft keyboard, and build random
 * strings of letters or digits.
 */
package modules;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class PcUtils {
    private static final String rChar = "QWERTYUIOPASDFGHJKLZXCVBNM";
    private static final String rNumb = "0123456789";

    /**
     * Cuts the current local time down to midnight by zeroing every field from milliseconds up to
     * hour of day, so 14:37:05.120 becomes 00:00:00.000 on the same day.
     */
    public static Date getToday() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTime();
    }

    /**
     * Input is read as yyyy-MM-dd, so "2020-03-07" with a dd/MM/yyyy format gives "07/03/2020". If
     * parsing fails, the error is logged and the input comes back unchanged.
     */
    public static String getFortmatDate(String date, SimpleDateFormat format) {
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");

        try {
            date = format.format(parser.parse(date));
        } catch (ParseException e) {
            Log.e("PC_new", "getFortmatDate", e);
        }

        return date;
    }

    /**
     * The blank string and the all-zero slash and dash forms all mean no date. A null argument
     * throws here.
     */
    public static boolean isEmptyDate(String date) {
        return date.equals("") || date.equals("00/00/0000") || date.equals("0000-00-00");
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void hideKeyboard(Activity activity, EditText focusET) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();

        // With nothing focused, it falls back to the given EditText or to a new View, so there is
        // still a view whose window token can be passed.
        if (currentFocusedView == null) {
            currentFocusedView = focusET == null ? new View(activity) : focusET;
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Each of the len characters is drawn uniformly from the 26 uppercase letters. A len of zero
     * or less gives "".
     */
    public static String getRandomChars(int len) {
        Random rand = new Random();
        String s = "";

        for (int i = 0; i < len; ++i) {
            s = s + rChar.charAt(rand.nextInt(rChar.length()));
        }

        return s;
    }

    /**
     * Appends count digits from 0 to 9, so leading zeros are kept; for example, count 3 may give
     * "047".
     */
    public static String getRabdinNumbers(int count) {
        Random in = new Random();
        String res = "";

        for (int i = 0; i < count; ++i) {
            res = res + in.nextInt(10);
        }

        return res;
    }
}
