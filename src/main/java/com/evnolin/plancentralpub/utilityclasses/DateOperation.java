package com.evnolin.plancentralpub.utilityclasses;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for chat rows made on the device, in the same form as the dates the server sends
 * with message history, for example "Mar 5, 2024 14:07".
 */
public class DateOperation {

    private static final String DISPLAY_FORMAT = "MMM d, yyyy HH:mm";

    public String getCurrentTime() {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(new Date());
    }
}
