/*
 * Stand-in for zxing's ParsedResultType: the app's scanner knows twenty kinds of scanned content,
 * the twelve of zxing's own list and eight of its own; the served zxing has only the twelve.
 */
package com.google.zxing.client.result;

public enum ParsedResultType {
    ADDRESSBOOK, EMAIL_ADDRESS, PRODUCT, URI, TEXT, GEO, TEL, SMS, CALENDAR, WIFI, ISBN, VIN,
    INSTAGRAM, FACEBOOK, WHATSAPP, YOUTUBE, TWITTER, SPOTIFY, VIBER, PAYPAL
}
