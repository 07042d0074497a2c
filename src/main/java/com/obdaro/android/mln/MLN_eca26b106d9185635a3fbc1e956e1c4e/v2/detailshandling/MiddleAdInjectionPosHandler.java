package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decide where to inject a middle ad in the description html.
 */
public class MiddleAdInjectionPosHandler {

	/**
	 * The html content where the middle ad shall inject.
	 */
	private String body;

	public MiddleAdInjectionPosHandler(String bodyIn){
		body = bodyIn;
	}

	/**
	 * Find a decent spot to insert the middle ad, outside of links and blockquotes.
	 */
	public int getInjectionPositionForPercentage(int desiredNum) {
		// The percentage spot is found first, then moved past an open link, then past an open
		// blockquote.
		int location;
		location = getInjectionPositionForPercentageInternal(desiredNum);
		location = getSpecificTagPosition("<a", "</a>", location);
		location = getSpecificTagPosition("<blockquote", "</blockquote>", location);
		return location;
	}
	
	/**
	 * desiredNum is a percentage of body length; below 5 gives 0 and above 95 gives the end.
	 */
	private int getInjectionPositionForPercentageInternal(int desiredNum) {
		int bodyLength = body.length();
		
		// Stop attempting and just return 0
		if(bodyLength < 10 ||  // Not enough body length for injection
			desiredNum < 5) // desiredNum too small.
			return 0;
		
		// desiredNum too large, inject at the end.
		if(desiredNum > 95)
			return bodyLength;
		
		/* Maximum distance (%) within which a paragraph may be searched for */
		int desiredMaxDiff = 10;
		
		StringRange checkRange;
		
		StringRange p = null;

		/*
		 * Try find the end-paragraphs (</p>) first, because it is nice to append the middle-ad after the paragraph ends.
		 */
		for(desiredMaxDiff = 10; desiredMaxDiff <= 50; desiredMaxDiff+=10){
			checkRange = rangeForPercentage(desiredNum, desiredMaxDiff);
			
			p = getRangeOfString(checkRange, "<[/]p>");
			
			if(p != null) {
				// Insert just after the closing paragraph tag.
				return p.location + p.length;
			}
			
		}
		// If no end-paragraph is found, search for the first paragraph
		
		for(desiredMaxDiff = 10; desiredMaxDiff <= 50; desiredMaxDiff+=10){
			// Search for a paragraph
			checkRange = rangeForPercentage(desiredNum, desiredMaxDiff);
			
			p = getRangeOfString(checkRange, "<p");
			
			if(p != null) {
				return p.location;
			}
		}
		
		
		// No paragraph found? Look for any table..
		StringRange searchRange = new StringRange(0,bodyLength);
		// Searches the whole body for the first table that opens and closes on one line, then
		// picks whichever end is nearer the target.
		StringRange table = getRangeOfString(searchRange, "<table.*<[/]table>");
		
		if(table != null){
			// Found table, find nearest to desired 
			int desiredLocation = rangeForPercentage(desiredNum, 0).location;
			
			int tableStart = table.location;
			int tableEnd = table.end;
			if(Math.abs(desiredLocation - tableStart) < Math.abs(desiredLocation - tableEnd)) {
				return tableStart;
			}
			else {
				return tableEnd;
			}
			
		}
		
		// No Table found too? look for <br> Tags.
		
		for(desiredMaxDiff = 10; desiredMaxDiff <= 50; desiredMaxDiff+=10){
            // Search for a line break
            checkRange = rangeForPercentage(desiredNum, desiredMaxDiff);
            
            p = getRangeOfString(checkRange, "<br\\s*[/]?>");
            
            if(p != null) {
                return p.location + p.length;
            }
 
    	}
		
		// No more idea... look for anywhere to insert.
		StringRange rangeRet = rangeForPercentage(desiredNum, 0);
		// Last resort is the exact percentage offset.
		if(rangeRet != null) {
			return rangeRet.location;
		}
		
		return -1;
    }
	
	/**
	 * If the next closing tag comes before the next opening tag, pos lies inside that element and
	 * moves past its closing tag. Matching is case-sensitive and -1 passes through unchanged.
	 */
	private int getSpecificTagPosition(String tagStart, String tagEnd, int pos) {

		if(pos != -1)
		{
			 int start = body.indexOf(tagStart, pos);
			 int end = body.indexOf(tagEnd, pos);

			 if(end != -1)
			 {
				 if(end < start || start == -1)
				 {
					 pos = end + tagEnd.length();
				 }
			 }
		}

		return pos;
	}
	
	private StringRange rangeForPercentage(int percentage, int desiredMaxDiff) {
		if(desiredMaxDiff < 0)
			desiredMaxDiff = 0;
		if(desiredMaxDiff > 100)
			desiredMaxDiff = 100;
		
		// The window starts half its width before the target, clamped to 0..100 percent, e.g. 50%
		// with width 10 starts at 45%.
		int percentageInt = Math.min(100, Math.max(0, (percentage - (desiredMaxDiff/2))));
		
		int bodyLength = body.length();
		int start = (int) (bodyLength * ((float) percentageInt)/100.0F);
        int length = (int) (bodyLength * ((float) desiredMaxDiff)/100.0F);
        
        // Manual safe
        start = Math.min(start, bodyLength);
        length = Math.min(bodyLength - start, length);

        return new StringRange(start, start + length);
    }
	
	private StringRange getRangeOfString(StringRange searchRange, String searchStr) {
		// "." does not match line separators here, so "<table.*<[/]table>" only matches within one line
		Pattern pattern = Pattern.compile(searchStr, Pattern.CASE_INSENSITIVE);
		
		Matcher tmpMatcher = pattern.matcher(body);
		
		Matcher regionMatcher = tmpMatcher.region(searchRange.location, searchRange.end);
		
		boolean success = regionMatcher.find();
		
		if(success){
		   return new StringRange(regionMatcher.start(), regionMatcher.end());
		}
		else
		{
			return null;
		}
	}
	
		private class StringRange {
	   
		public int location;
		public int length;
		private int end;

		/**
		 * end is exclusive, so length is end minus loc.
		 */
		public StringRange(int loc, int end) {
	     this.location = loc;
	     this.end = end;
	     this.length = end - loc;
	   }
}
}
