/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.location.Location;

import java.util.Hashtable;
import java.util.List;

/** The parameters of one ad request. */
public class AdRequest {
    private int displayBlockId;
    private Category category;
    private List<Category> categories;
    private String partnerModuleId;
    private String position;
    private String postal;
    private Location location;
    private Hashtable<String, String> extraInfoParams;

    public void setDisplayBlockId(int displayBlockId) {
        this.displayBlockId = displayBlockId;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setPartnerModuleId(String partnerModuleId) {
        this.partnerModuleId = partnerModuleId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setExtraInfoParams(Hashtable<String, String> extraInfoParams) {
        this.extraInfoParams = extraInfoParams;
    }
}
