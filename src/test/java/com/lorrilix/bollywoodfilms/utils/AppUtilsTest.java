package com.lorrilix.bollywoodfilms.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppUtilsTest {

    @Test
    public void datesMoveBetweenTheScreensTheServersAndSocialForms() {
        assertEquals("1990-03-05", AppUtils.getUserDob("05 March 1990"));
        assertEquals("1990-03-05", AppUtils.getUserDob("03/05/1990"));
        assertEquals("", AppUtils.getUserDob(""));
        assertEquals("", AppUtils.getUserDob("31 February 1990"));
        assertEquals("05 March 1990", AppUtils.getUserFormatedDob("1990-03-05", true));
        assertEquals("05 March 1990", AppUtils.getUserFormatedDob("03/05/1990", false));
    }
}
