/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.ArrayList;
import java.util.List;

/** A node of the section hierarchy: a menu entry, a group, a list of items or a link. */
public class DisplayBlock {
    private int id;
    private int parentId;
    private String name = "";
    private String type = "";
    private String contentType = "";
    private String iconStyle = "";
    private String xmlUrl = "";
    private int displayOrder;
    private int adCategoryId;
    private int partnerModuleId = -1;
    boolean breaking;
    boolean inlineAdunit;
    private final List<DisplayBlock> displayBlocks = new ArrayList<>();

    /** A copy of this block without its children. */
    public DisplayBlock duplicate() {
        DisplayBlock copy = new DisplayBlock();
        copy.id = id;
        copy.parentId = parentId;
        copy.name = name;
        copy.type = type;
        copy.contentType = contentType;
        copy.iconStyle = iconStyle;
        copy.xmlUrl = xmlUrl;
        copy.displayOrder = displayOrder;
        copy.adCategoryId = adCategoryId;
        copy.partnerModuleId = partnerModuleId;
        copy.breaking = breaking;
        copy.inlineAdunit = inlineAdunit;
        return copy;
    }

    public void addDisplayBlock(DisplayBlock block) {
        displayBlocks.add(block);
    }

    /** The children, in display order. */
    public List<DisplayBlock> getDisplayBlocks() {
        return displayBlocks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(String iconStyle) {
        this.iconStyle = iconStyle;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getAdCategoryId() {
        return adCategoryId;
    }

    public void setAdCategoryId(int adCategoryId) {
        this.adCategoryId = adCategoryId;
    }

    public int getPartnerModuleId() {
        return partnerModuleId;
    }

    public void setPartnerModuleId(int partnerModuleId) {
        this.partnerModuleId = partnerModuleId;
    }

    public boolean isBreaking() {
        return breaking;
    }

    public boolean isInlineAdunit() {
        return inlineAdunit;
    }
}
