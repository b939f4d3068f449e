/*
 * Builds four static int tables indexed by ParsedResultType ordinal, each mapping a chosen subset
 * of result types to consecutive case numbers starting at 1. The first table is created in its
 * field initializer; the other three are created and filled inside the static block, so all four
 * are ready before any switch reads them. Every entry that is not written keeps Java's default 0,
 * which a switch treats as matching no case.
 */
package com.galtevik.scanner.function.preview;

import com.google.zxing.client.result.ParsedResultType;


// Ordinal lookup tables for switches over ParsedResultType.
public final class ParsedResultTypeSwitchMap {
    /**
     * Sized from ParsedResultType.values().length, so every constant's ordinal is a valid index;
     * constants not listed below read 0.
     */
    public static final int[] $SwitchMap$com$google$zxing$client$result$ParsedResultType = new int[ParsedResultType.values().length];
    public static final int[] $SwitchMap$com$google$zxing$client$result$ParsedResultType$;
    public static final int[] $SwitchMap$com$google$zxing$client$result$ParsedResultType$$;
    public static final int[] $SwitchMap$com$google$zxing$client$result$ParsedResultType$$$;

    static {
        // Twenty types get numbers 1 through 20 in the order written, not in ordinal order; WIFI,
        // for example, reads 10 here wherever it sits in the enum.
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.ADDRESSBOOK.ordinal()] = 1;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.EMAIL_ADDRESS.ordinal()] = 2;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.PRODUCT.ordinal()] = 3;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.URI.ordinal()] = 4;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.TEXT.ordinal()] = 5;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.GEO.ordinal()] = 6;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.TEL.ordinal()] = 7;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.SMS.ordinal()] = 8;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.CALENDAR.ordinal()] = 9;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.WIFI.ordinal()] = 10;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.ISBN.ordinal()] = 11;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.VIN.ordinal()] = 12;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.INSTAGRAM.ordinal()] = 13;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.FACEBOOK.ordinal()] = 14;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.WHATSAPP.ordinal()] = 15;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.YOUTUBE.ordinal()] = 16;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.TWITTER.ordinal()] = 17;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.SPOTIFY.ordinal()] = 18;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.VIBER.ordinal()] = 19;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType[ParsedResultType.PAYPAL.ordinal()] = 20;
        // The second table covers six types, numbered 1 to 6, and others such as TEXT or URI read
        // 0; the array is allocated before the writes because the final field has no value until
        // this line.
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$ = new int[ParsedResultType.values().length];
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$[ParsedResultType.ADDRESSBOOK.ordinal()] = 1;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$[ParsedResultType.EMAIL_ADDRESS.ordinal()] = 2;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$[ParsedResultType.GEO.ordinal()] = 3;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$[ParsedResultType.SMS.ordinal()] = 4;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$[ParsedResultType.WIFI.ordinal()] = 5;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$[ParsedResultType.SPOTIFY.ordinal()] = 6;
        // Only GEO (1) and WIFI (2) are set in the third table.
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$$ = new int[ParsedResultType.values().length];
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$$[ParsedResultType.GEO.ordinal()] = 1;
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$$[ParsedResultType.WIFI.ordinal()] = 2;
        // The fourth table marks WIFI alone as 1, so across the four tables WIFI reads 10, 5, 2
        // and 1.
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$$$ = new int[ParsedResultType.values().length];
        $SwitchMap$com$google$zxing$client$result$ParsedResultType$$$[ParsedResultType.WIFI.ordinal()] = 1;
    }
}
