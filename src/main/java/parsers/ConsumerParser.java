/*
 * Wraps the consumer JSON object as a ConsumerDetails by passing the whole object to its
 * constructor.
 */
package parsers;

import org.json.JSONObject;

import results.ConsumerDetails;

/**
 * Reads the consumer record of a consumer response.
 */
public class ConsumerParser {
    public ConsumerDetails parse(JSONObject json) {
        return new ConsumerDetails(json);
    }
}
