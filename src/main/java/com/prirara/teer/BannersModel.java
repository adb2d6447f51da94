/*
 * Holds one element of the stored "banners" JSON array, which Gson fills by the field names image
 * and link.
 */
package com.prirara.teer;

/** One banner of the "banners" setting: its image's URL and the link a tap opens. */
public class BannersModel {
    String image;
    String link;
}
