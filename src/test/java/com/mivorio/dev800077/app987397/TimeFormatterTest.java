package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    /** The screens show m:ss; an hour or more stays in minutes. */
    @Test
    public void formatsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:01", TimeFormatter.format(61));
        // 3661 seconds is 61 minutes 1 second, with no hour field.
        assertEquals("61:01", TimeFormatter.format(3661));
    }
}
