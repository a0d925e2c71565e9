/*
 * Turns a REST response body from JSON text into a string-keyed map. It also names the JSON fields
 * that hold paging information.
 */
package com.twilio.sdk.parser;

import com.twilio.sdk.TwilioRestResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonResponseParser implements ResponseParser {

	@Override
	public Map<String, Object> parse(TwilioRestResponse fromResponse) {
		return parseJson(fromResponse.getResponseText());
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> parseJson(String jsonString) {
        ObjectMapper mapper = new ObjectMapper();
        // Starts as an empty map, so any parse failure returns an empty map instead of throwing.
        Map<String, Object> ret = new HashMap<String, Object>();
        try {
            // Reads into a raw HashMap, so the unchecked warning is suppressed for this method.
            ret = mapper.readValue(jsonString, HashMap.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
	}

	@Override
	public String getPagingPropertyKey(PagingProperty prop) {
		// Stays null for any constant that the switch below does not handle.
		String key = null;
		switch (prop) {
		case NEXT_PAGE_URI_KEY:
			key = "next_page_uri";
			break;
		case START_KEY:
			key = "start";
			break;
		case END_KEY:
			key = "end";
			break;
		case PAGE_KEY:
			key = "page";
			break;
		}

		return key;
	}
}
