package it.quareza.coldchain.sensorComunication.customLib;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class CustomLibTest {

    @Test
    public void hexValuesAndTimesOfTheLoggerLines() {
        assertEquals(26, CustomLib.getDecimal("1a"));
        assertEquals(0, CustomLib.getDecimal(""));
        String line = "$:1A0000" + "676150A0" + "00" + "012C" + "00" + "01C2";
        assertEquals(new Date(0x676150A0L * 1000), CustomLib.getDateTimeFromHex(line, 8));
        assertEquals("3.0", CustomLib.getSenValue(line, 18));
        assertEquals("4.5", CustomLib.getSenValue(line, 24));
        assertEquals("676150A0", CustomLib.getHexStringDateTime(new Date(0x676150A0L * 1000 + 999)));
    }

    @Test
    public void internalAndExternalDateStrings() throws Exception {
        Date date = new Date(1797494400123L);
        String internal = CustomLib.dateToString(date);
        assertEquals("2026-12-17T08:00:00.123Z", internal);
        assertEquals(date, CustomLib.internalStringToDate(internal));
        assertEquals(new Date(1797494400000L), CustomLib.externalStringToDate("2026-12-17T08:00:00Z"));
        assertEquals(new Date(1797494400000L), CustomLib.externalStringToDate("2026-12-17T09:00:00+0100"));
    }
}
