/*
 * Builds an ad unit ID of the form "/account/slug" from a configured slug template, the block's
 * place in the menu tree and an optional content item. generateAdUnitId picks the block whose
 * ancestors form the hierarchy and lists them from the root down. It then fills the module and
 * category tokens, cuts the slug at the first "//", and passes it to replaceCharsInName, which
 * lowercases it and applies the regex replacement rules in order.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveAppConfig;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleAdUtils {

    /**
     * Throws IllegalArgumentException for an empty account ID, a null block, an unset
     * "gad_slug_template", a malformed token or a bad replacement rule; contentItem may be null.
     */
    public static String generateAdUnitId(String account_id, DisplayBlock block, ContentItem contentItem) {
        if(account_id == null || account_id.length() == 0) throw new IllegalArgumentException("Invalid Account ID.");
        if(block == null) throw new IllegalArgumentException("Invalid DisplayBlock.");

        final String slugTemplate = VerveAppConfig.getString("gad_slug_template", "");
        if(slugTemplate.length() == 0) throw new IllegalArgumentException("Slug template not set.");
        Logger.logDebug("[Google ads] Generating AdUnitID from slug template: " + slugTemplate);

        String charReplaceRules = VerveAppConfig.getString("gad_char_replace", "");
        // Rules are "regex replacement" pairs separated by commas, applied in order to the
        // lowercased slug. By default the slug keeps its slashes and whitespace becomes "-".
        if(charReplaceRules.length() == 0) charReplaceRules = "[^a-z0-9/\\s] _, [\\t\\n\\s]+ -";

        Map<Integer, DisplayBlock> allBlocks = VerveApplication.getInstance().getCAPI().getMenuBlocks();
        DisplayBlock blockForHierarchy = block;
        // For search and content lookup blocks, the hierarchy comes from the first menu block, in
        // the map's iteration order, whose partner module ID matches the item's. If none matches,
        // the given block is kept.
        if(contentItem != null && (block.getType().equals("search") || block.getType().equals("contentlookup"))) {
            for (DisplayBlock b : allBlocks.values()) {
                if(b.getPartnerModuleId() == contentItem.getPartnerModuleId()) {
                    blockForHierarchy = b;
                    break;
                }
            }
        }

        List<DisplayBlock> hier = new ArrayList<>();
        DisplayBlock b = blockForHierarchy;
        // Follows parent IDs until one is not in the menu map, inserting at the front, so index 0
        // is the topmost ancestor and the last index is blockForHierarchy itself.
        while(b != null) {
            hier.add(0, b);
            b = allBlocks.get(b.getParentId());
        }

        // When an item is given, its module ID is used instead of the block's.
        int moduleId = contentItem != null ? contentItem.getPartnerModuleId() : blockForHierarchy.getPartnerModuleId();
        String slug = slugTemplate.replaceAll("(?i)###module###", String.valueOf(moduleId));

        // replace category tokens
        Pattern p = Pattern.compile("###cat([0-9]+)###", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(slug);
        StringBuffer sb = new StringBuffer();
        // Each "###catN###" becomes the name at level N, or an empty string when N is past the
        // hierarchy; quoteReplacement keeps "$" and "\" in names literal. This pattern needs
        // digits right after "cat", so the "###cat(...)###" form is left for the next pass.
        while(m.find()) {
            if(m.groupCount() == 0) throw new IllegalArgumentException("Invalit slug template. Not enough ranges in current match: " + m.group());
            int catLevel;
            try {
                catLevel = Integer.parseInt(m.group(1));
            } catch(NumberFormatException e) {
                throw new IllegalArgumentException("Invalit slug template. Invalid value in current match: " + m.group());
            }
            String replace = "";
            if(catLevel >= 0 && catLevel < hier.size()) replace = hier.get(catLevel).getName();
            else Logger.logDebug("[Google ads] Category level exceeds hierarchy size in current match: " + m.group());
            m.appendReplacement(sb, Matcher.quoteReplacement(replace));
        }
        m.appendTail(sb);
        slug = sb.toString();

        // replace category concat tokens
        p = Pattern.compile("###cat\\(\\s*([0-9]+)\\s*,\\s*['\"]?([^'\",]*)['\"]?\\s*(?:,\\s*([0-9]*)\\s*)?\\)###", Pattern.CASE_INSENSITIVE);
        m = p.matcher(slug);
        sb = new StringBuffer();
        // "###cat(start,'delim',end)###" joins the names from level start to level end with delim,
        // and a missing end means the last level. Example: with hierarchy [Sports, Local Teams],
        // "###cat(0,'/')###" gives "Sports/Local Teams"; an end below start gives an empty string.
        while(m.find()) {
            if(m.groupCount() < 2) throw new IllegalArgumentException("Invalit slug template. Not enough ranges in current match: " + m.group());
            String delim = m.group(2);
            int catStartLevel;
            try {
                catStartLevel = Integer.parseInt(m.group(1));
            } catch(NumberFormatException e) {
                throw new IllegalArgumentException("Invalit slug template. Invalid value in current match: " + m.group());
            }
            int catEndLevel = -1;
            if(m.groupCount() >= 3) {
                try {
                    // When the end part is left out, group(3) is null, so parseInt throws and
                    // catEndLevel stays -1.
                    catEndLevel = Integer.parseInt(m.group(3));
                } catch(NumberFormatException e) {
                    // ignore exception
                }
            }
            String replace = "";
            if(catStartLevel >= 0 && catStartLevel < hier.size()) {
                if(catEndLevel < 0 || catEndLevel >= hier.size()) catEndLevel = hier.size() - 1;
                StringBuilder cat = new StringBuilder();
                for(int i=catStartLevel; i<=catEndLevel; i++) {
                    String levelName = hier.get(i).getName();
                    cat.append(levelName);
                    if(i != catEndLevel) cat.append(delim);
                }
                replace = cat.toString();
            }
            else Logger.logDebug("[Google ads] Category start level exceeds hierarchy size in current match: " + m.group());
            m.appendReplacement(sb, Matcher.quoteReplacement(replace));
        }
        m.appendTail(sb);
        slug = sb.toString();

        // consider '//' as end of broken slug
        int endOfSlug = slug.indexOf("//");
        // An empty category leaves "//" behind: "news/###cat5###/top" with two levels becomes
        // "news//top" and is cut to "news".
        if(endOfSlug >= 0) slug = slug.substring(0, endOfSlug);

        // With the default rules, "news/Sports/Local Teams" becomes "news/sports/local-teams", so
        // account "123" gives "/123/news/sports/local-teams".
        slug = replaceCharsInName(slug, charReplaceRules);

        String adUnitId = String.format("/%s/%s", account_id, slug);
        Logger.logDebug("[Google ads] AdUnitID: " + adUnitId);
        return adUnitId;
    }

    /**
     * Rules are split on commas and each rule on a single space, so neither a pattern nor a
     * replacement can hold a comma or a space. A rule without exactly two parts, or one that
     * replaceAll rejects, raises IllegalArgumentException carrying the whole rule string; "$n" in
     * a replacement refers to a regex group.
     */
    private static String replaceCharsInName(String name, String charReplaceRules) {
        String ret = name.toLowerCase();
        String[] rules = charReplaceRules.split("\\s*,\\s*");
        for(String rule : rules) {
            String[] replacePair = rule.split(" ");
            if(replacePair.length != 2) throw new IllegalArgumentException("Invalid character replace rule: " + charReplaceRules);
            try {
                ret = ret.replaceAll(replacePair[0], replacePair[1]);
            } catch(Exception e) {
                throw new IllegalArgumentException("Invalid character replace rule: " + charReplaceRules);
            }
        }
        return ret;
    }
}
