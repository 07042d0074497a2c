/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** The content server's JSON, to the API's objects and back (for what the device keeps). */
final class Json {

    private Json() {
    }

    static DisplayBlock block(JSONObject o, int parentId) {
        DisplayBlock b = new DisplayBlock();
        b.setId(o.optInt("id"));
        b.setParentId(o.optInt("parentId", parentId));
        b.setName(o.optString("name"));
        b.setType(o.optString("type"));
        b.setContentType(o.optString("contentType"));
        b.setIconStyle(o.optString("iconStyle"));
        b.setXmlUrl(o.optString("xmlUrl"));
        b.setDisplayOrder(o.optInt("displayOrder"));
        b.setAdCategoryId(o.optInt("adCategoryId"));
        b.setPartnerModuleId(o.optInt("partnerModuleId", -1));
        b.breaking = o.optBoolean("breaking");
        b.inlineAdunit = o.optBoolean("inlineAdunit");
        JSONArray children = o.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            b.addDisplayBlock(block(children.optJSONObject(i), b.getId()));
        }
        Collections.sort(b.getDisplayBlocks(), new Comparator<DisplayBlock>() {
            @Override
            public int compare(DisplayBlock a, DisplayBlock c) {
                return Integer.compare(a.getDisplayOrder(), c.getDisplayOrder());
            }
        });
        return b;
    }

    static List<ContentItem> items(JSONArray a) throws JSONException {
        List<ContentItem> items = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            items.add(item(a.getJSONObject(i)));
        }
        return items;
    }

    static ContentItem item(JSONObject o) throws JSONException {
        ContentItem c = new ContentItem();
        c.guid = o.getString("guid");
        c.setExternalId(o.optString("externalId"));
        c.setTitle(opt(o, "title"));
        c.setBody(opt(o, "body"));
        c.plainBody = opt(o, "plainBody");
        c.creator = opt(o, "creator");
        c.link = opt(o, "link");
        c.pubDate = date(o.opt("pubDate"));
        c.partnerModuleId = o.optInt("partnerModuleId");
        c.partnerModuleName = opt(o, "partnerModuleName");
        c.premium = o.optBoolean("premium");
        c.sponsored = o.optBoolean("sponsored");
        c.gallery = o.optBoolean("gallery");
        c.web = o.optBoolean("web");
        JSONObject annotate = o.optJSONObject("adCelAnnotate");
        c.adCelAnnotateObject = annotate != null ? jsObject(annotate) : null;
        JSONArray media = o.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            c.getMediaItems().add(media(media.getJSONObject(i)));
        }
        return c;
    }

    static JSONObject toJson(ContentItem c) throws JSONException {
        JSONObject o = new JSONObject()
                .put("guid", c.guid).put("externalId", c.getExternalId()).put("title", c.getTitle())
                .put("body", c.getBody()).put("plainBody", c.plainBody).put("creator", c.creator).put("link", c.link)
                .put("partnerModuleId", c.partnerModuleId).put("partnerModuleName", c.partnerModuleName)
                .put("premium", c.premium).put("sponsored", c.sponsored).put("gallery", c.gallery).put("web", c.web);
        if (c.pubDate != null) {
            o.put("pubDate", c.pubDate.getTime());
        }
        if (c.adCelAnnotateObject != null) {
            o.put("adCelAnnotate", toJson(c.adCelAnnotateObject));
        }
        JSONArray media = new JSONArray();
        for (MediaItem m : c.getMediaItems()) {
            media.put(toJson(m));
        }
        return o.put("media", media);
    }

    static MediaItem media(JSONObject o) throws JSONException {
        MediaItem m = new MediaItem();
        m.url = o.optString("url");
        m.thumbUrl = opt(o, "thumbUrl");
        m.setMediaType(o.optString("mediaType"));
        m.setCaption(opt(o, "caption"));
        m.width = o.optInt("width");
        m.height = o.optInt("height");
        m.fileSize = o.optLong("fileSize");
        JSONArray group = o.optJSONArray("groupItems");
        for (int i = 0; group != null && i < group.length(); i++) {
            m.groupItems.add(media(group.getJSONObject(i)));
        }
        return m;
    }

    static JSONObject toJson(MediaItem m) throws JSONException {
        JSONArray group = new JSONArray();
        for (MediaItem g : m.groupItems) {
            group.put(toJson(g));
        }
        return new JSONObject().put("url", m.url).put("thumbUrl", m.thumbUrl).put("mediaType", m.getMediaType())
                .put("caption", m.getCaption()).put("width", m.width).put("height", m.height)
                .put("fileSize", m.fileSize).put("groupItems", group);
    }

    static JsObject jsObject(JSONObject o) {
        JsObject js = new JsObject(o.optString("name"));
        JSONArray members = o.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            Serializable member = m.has("key") ? new JsParam(m.optString("key"), m.optString("value")) : jsObject(m);
            js.getMembers().add(member);
        }
        return js;
    }

    static JSONObject toJson(JsObject js) throws JSONException {
        JSONArray members = new JSONArray();
        for (Serializable m : js.getMembers()) {
            if (m instanceof JsParam) {
                members.put(new JSONObject().put("key", ((JsParam) m).getKey()).put("value", ((JsParam) m).getValue()));
            } else {
                members.put(toJson((JsObject) m));
            }
        }
        return new JSONObject().put("name", js.getName()).put("members", members);
    }

    static LiveStreamingItem liveStreaming(JSONObject o) {
        LiveStreamingItem item = new LiveStreamingItem();
        item.available = o.optBoolean("available");
        item.deliveryMethod = o.optString("deliveryMethod");
        item.deliveryValue = o.optString("deliveryValue");
        JSONArray parts = o.optJSONArray("dayParts");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject p = parts.optJSONObject(i);
            LiveStreamingDayPart part = new LiveStreamingDayPart();
            part.day = p.optString("day");
            part.dayOfWeek = p.optInt("dayOfWeek");
            part.fromTime = p.optString("fromTime", part.fromTime);
            part.toTime = p.optString("toTime", part.toTime);
            part.gmt = p.optString("gmt", part.gmt);
            item.dayParts.add(part);
        }
        return item;
    }

    /** A string member, or null when it is absent or null. */
    private static String opt(JSONObject o, String name) {
        return o.isNull(name) ? null : o.optString(name);
    }

    /** Epoch milliseconds or ISO-8601 text. */
    private static Date date(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof String) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", java.util.Locale.US).parse((String) value);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }
}
