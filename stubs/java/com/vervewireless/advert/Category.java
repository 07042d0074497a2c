/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

/** Ad categories; any category id maps to the index page. */
public enum Category {
    INDEX_PAGE;

    public static Category valueOf(int adCategoryId) {
        return INDEX_PAGE;
    }
}
