/*
 * Adds two checks that test whether the normalized message text names a particular event.
 */
package io.evrilor.developer.bot.input;

import io.evrilor.developer.BotRequest;

public class EventInput extends CommonInput {

    public EventInput() {
        
    }
    
    public EventInput(BotRequest request) {
        super(request);
    }

    public Condition isBotMappedEvent = () -> {
        // The comparison uses the lowercased, trimmed text, so " BotMappedEvent " also matches.
        return getMessage().equals("botmappedevent");
    };

    public Condition isStartChattingEvent = () -> {
        return getMessage().equals("startchattingevent");
    };

}
