/*
 * Carries an HTTP endpoint request to the @OnHttpEndPointRequest handler. It takes the bot name
 * and channel from the request context rather than from params and query as CommonInput does.
 */
package io.evrilor.developer.bot.input;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.model.HttpContext;
import io.evrilor.developer.model.HttpHeaders;
import io.evrilor.developer.model.HttpRequest;

import java.util.Map;

public class HttpEndPointRequestInput {
    public String botname;
    public String channel;
    public HttpRequest request;
    public HttpContext context;
    public HttpHeaders headers;
    public Map<String, String> params;

    public HttpEndPointRequestInput() {

    }

    public HttpEndPointRequestInput(BotRequest request) {
        // All fields are assigned by reference, so the handler sees the same objects the request
        // holds. A null request.context throws here.
        this.botname = request.context.botname;
        this.channel = request.context.channel;
        this.request = request.request;
        this.context = request.context;
        this.headers = request.headers;
        this.params = request.params;
    }
}
