/*
 * Wraps a request for the @OnImage handler; all fields come from CommonInput.
 */
package io.evrilor.developer.bot.input;

import io.evrilor.developer.BotRequest;

public class ImageInput extends CommonInput {

    public ImageInput() {
        
    }

    public ImageInput(BotRequest request) {
        super(request);
    }
}
