/*
 * Wraps a request for the @OnFile handler; all fields come from CommonInput.
 */
package io.evrilor.developer.bot.input;

import io.evrilor.developer.BotRequest;

public class FileInput extends CommonInput {

    public FileInput() {
        
    }

    public FileInput(BotRequest request) {
        super(request);
    }

}
