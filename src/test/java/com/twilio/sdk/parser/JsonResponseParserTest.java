/*
 * Checks three things about a Twilio REST response marked as JSON: it is read into a map,
 * malformed JSON yields an empty map without throwing, and the parser names the JSON key for each
 * paging property.
 */
package com.twilio.sdk.parser;

import com.twilio.sdk.TwilioRestResponse;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JsonResponseParserTest {

    @Test
    public void twilioAnswersAreReadThroughTheProjectsParser() {
        TwilioRestResponse response = new TwilioRestResponse("/Messages.json", "{\"sid\":\"SM1\",\"status\":\"queued\",\"num_pages\":2}", 201);
        // The content type is set before toMap, since it marks the body as JSON for parsing.
        response.setContentType("application/json");
        Map<String, Object> message = response.toMap();
        assertEquals("SM1", message.get("sid"));
        // The JSON number 2 must come back as an Integer, because assertEquals compares it with a
        // boxed int and would fail on a Long or Double.
        assertEquals(2, message.get("num_pages"));

        // Truncated text that is not valid JSON, used to check the failure case.
        response.setResponseText("{\"sid\": ");
        assertTrue(response.toMap().isEmpty());
    }

    @Test
    public void pagingPropertiesHaveTheirJsonKeys() {
        JsonResponseParser parser = new JsonResponseParser();
        assertEquals("next_page_uri", parser.getPagingPropertyKey(ResponseParser.PagingProperty.NEXT_PAGE_URI_KEY));
        assertEquals("start", parser.getPagingPropertyKey(ResponseParser.PagingProperty.START_KEY));
        assertEquals("end", parser.getPagingPropertyKey(ResponseParser.PagingProperty.END_KEY));
        assertEquals("page", parser.getPagingPropertyKey(ResponseParser.PagingProperty.PAGE_KEY));
    }
}
